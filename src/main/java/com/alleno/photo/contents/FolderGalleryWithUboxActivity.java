/*
 * Acts as a router around the photo gallery and has no screen of its own, since no content view is
 * set. onCreate reads the caller's extras into fields. It clears or keeps the shared static
 * selection lists (PrintContents.lstPrintFiles, AlbumContents.selectedFiles) depending on where
 * the caller came from, then launches GalleryAllActivity for a result. When the gallery returns,
 * onActivityResult either calls goPrintSetting or falls back to onBackPressed. goPrintSetting uses
 * m_nFromWhere to choose the next product screen, or to return a result to the caller, and then
 * finishes. A broadcast receiver registered in onCreate and unregistered in onDestroy can also
 * finish the activity early.
 */
package com.alleno.photo.contents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumContents;
import com.alleno.photo.calendar.LandCalendarActivity;
import com.alleno.photo.flipbook.album.AlbumThemeActivity;
import com.alleno.photo.frame.FramePrintSettingActivity;
import com.alleno.photo.gallery.GalleryAllActivity;
import com.alleno.photo.gallery.utils.GalleryGlobalData;
import com.alleno.photo.print.giftpack.GiftPackActivity;
import com.alleno.photo.print.identification.IdentificationEditActivity;
import com.alleno.photo.print.mcalendar.MCalendarActivity;
import com.alleno.photo.print.polariodpack.PolariodPackActivity;
import com.alleno.photo.print.print.NewPrintSizeSettingActivity;
import com.alleno.photo.print.print.PrintSizeSettingActivity;
import com.alleno.photo.print.squarepack.SquarePackActivity;
import com.alleno.photo.print.sticker.StickerFrameActivity;

public class FolderGalleryWithUboxActivity extends BaseActivity {
    /**
     * Request code for the gallery launch; onActivityResult ignores every other code.
     */
    public static final int REQ_CODE_SEL_FOLDER = 1;
    public static int gSelDirId = -1;
    public static int gFileIndexForRepleac = -1;
    ProgressDialog m_dlgWait = null;

    int m_nPidx = -1;
    int m_nTidx;
    int m_nSizeId = -1;
    int m_nLimitType;
    /**
     * Origin code from key_from_where. It decides which selection lists onCreate clears and which
     * screen goPrintSetting opens; it is -1 when the extra is absent.
     */
    int m_nFromWhere = -1;
    int m_nMaxCount;
    /**
     * Returned unchanged in the one-select result so the caller can match the picked photo to its
     * own file slot.
     */
    int m_nFileIdx;

    int m_nLimitCount;
    int m_nSelPosition;

    boolean m_bIsCollage;
    /**
     * When true, the shared selection lists are left as they are and the gallery's pick is
     * returned to the caller instead of opening a product screen.
     */
    boolean m_bIsOneSelect;

    String m_sProductName = "";

    /**
     * Passed through to the gallery and to the print-size screens as key_databse_id.
     */
    long mDatabaseId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        Intent intent = getIntent();

        m_nFromWhere = intent.getIntExtra("key_from_where", -1);
        m_nPidx = intent.getIntExtra("key_pidx", -1);
        m_nTidx = intent.getIntExtra("key_tidx", 0);
        m_nSizeId = intent.getIntExtra("key_size_id", -1);

        m_nLimitCount = intent.getIntExtra("key_count", 0);
        m_nLimitType = intent.getIntExtra("limit_type", 0);

        m_bIsCollage = intent.getBooleanExtra("key_is_collage", false);
        m_bIsOneSelect = intent.getBooleanExtra("key_one_select", false);

        m_nSelPosition = intent.getIntExtra("key_selposition", 0);

        m_nFileIdx = intent.getIntExtra("key_file_idx", -1);
        m_nMaxCount = intent.getIntExtra("key_max_count", -1);
        m_sProductName = intent.getStringExtra("key_album_name");
        mDatabaseId = intent.getLongExtra("key_databse_id", -1);

        // The lists are reset before the gallery opens, because the gallery and the product
        // screens read these shared static lists rather than intent extras.
        if (!m_bIsOneSelect) {
            if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING) {
                // Runs before AlbumContents.selectedFiles is cleared, and lstPrintFiles is not
                // cleared here, so print-setting origins return with their earlier prints intact.
                PrintContents.calSelectedFilesByAllDirs();   //이미 선택된 사진을 유지한다.
                AlbumContents.selectedFiles.clear();
            } else if (m_nFromWhere == 19) {
                PrintContents.lstPrintFiles.clear();
                AlbumContents.selectedFiles.clear();
            } else if (m_nFromWhere == 16 || m_nFromWhere == GlobalConst.WHERE_COLLAGE) {
                // 이동할때 이전 정보를 그대로 넘어가게 하기위함
            } else {
                PrintContents.lstPrintFiles.clear();
                AlbumContents.selectedFiles.clear();
            }
        }

        // Close this screen once the photobook upload has finished
        IntentFilter inf = new IntentFilter();
        // Must stay paired with unregisterReceiver in onDestroy.
        inf.addAction("com.inity.lguplusprint.photobook_upload_finished");
        registerReceiver(myReceiver, inf);

        // The gallery receives only the selection limits and mode. The origin, size id and product
        // ids stay in this activity for routing afterwards.
        intent = new Intent(this, GalleryAllActivity.class);
        intent.putExtra("key_count", m_nLimitCount);
        intent.putExtra("limit_type", m_nLimitType);
        intent.putExtra("key_selposition", m_nSelPosition);
        intent.putExtra("key_one_select", m_bIsOneSelect);
        intent.putExtra("key_is_collage", m_bIsCollage);
        intent.putExtra("key_max_count", m_nMaxCount);
        intent.putExtra("key_databse_id", mDatabaseId);

        // Suppresses the transition animation so this invisible router is not noticed.
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_SEL_FOLDER);
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SEL_FOLDER) {
            // Any result other than RESULT_OK, including the user backing out of the gallery, is
            // handled like a back press.
            if (resultCode == Activity.RESULT_OK) {
                goPrintSetting(data);
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Print-setting origins go back to the size screen through goPrintSetting(null) even on
        // cancel. Unless one-select is on, null data is not read, and the flow reaches the
        // empty-list check.
        if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING) {
            goPrintSetting(null);
        } else if (m_nFromWhere == 20) {
            // Origin value 20 reports the cancel explicitly to its caller.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            this.finish();
        }
    }

    /**
     * Opens the next screen for m_nFromWhere, or sets a result, and finishes this activity.
     * Selected photos travel through the shared static lists, not through data, except in
     * one-select mode.
     */
    private void goPrintSetting(Intent data) {
        if (m_bIsOneSelect) {
            // Reached from a back press. Finishing without setResult leaves the caller with
            // RESULT_CANCELED.
            if (data == null) {
                finish();
                return;
            }
            String originPath = data.getStringExtra("key_dst_path");
            // Defaults to 0 when the gallery omits the thumbnail id.
            long thumbid = data.getLongExtra("key_thumbid", 0L);
            String folderid = data.getStringExtra("key_folderid");

            Intent intent = new Intent();
            intent.putExtra("key_thumbid", thumbid);
            intent.putExtra("key_folderid", folderid);
            intent.putExtra("key_file_idx", m_nFileIdx);         //파일 인덱스보관
            intent.putExtra("key_dst_path", originPath);         //작업을 진행한 후의 경로
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // With nothing selected, print-setting origins still return to PrintSizeSettingActivity.
        // Every other origin only shows a toast and leaves this activity open.
        if (PrintContents.lstPrintFiles.size() < 1) {
            if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING) {
                Intent intent = new Intent(this, PrintSizeSettingActivity.class);
                overridePendingTransition(0, 0);
                intent.putExtra("key_from_where", m_nFromWhere);
                intent.putExtra("key_size_id", m_nSizeId);
                intent.putExtra("key_tidx", m_nTidx);
                intent.putExtra("key_databse_id", mDatabaseId);
                startActivity(intent);
                this.finish();
            } else {
                Toast.makeText(FolderGalleryWithUboxActivity.this, R.string.msg_err_no_select_photo, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING) {  // 프린트팩
            Intent intent = new Intent(this, NewPrintSizeSettingActivity.class);
            overridePendingTransition(0, 0);
            // Fills in only files without a size (-1) with the requested size. For example, sizes
            // [-1, 3] with m_nSizeId 5 become [5, 3].
            for (int index = 0; index < PrintContents.lstPrintFiles.size(); index++) {
                if (PrintContents.lstPrintFiles.get(index).m_nSizeId == -1) {
                    PrintContents.lstPrintFiles.get(index).m_nSizeId = m_nSizeId;
                }
            }
            intent.putExtra("key_from_where", m_nFromWhere);
            intent.putExtra("key_size_id", m_nSizeId);
            intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_databse_id", mDatabaseId);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING) {
            // Same size fill-in as above, but this route goes to the older size screen and does
            // not pass the database id.
            Intent intent = new Intent(this, PrintSizeSettingActivity.class);
            overridePendingTransition(0, 0);
            for (int index = 0; index < PrintContents.lstPrintFiles.size(); index++) {
                if (PrintContents.lstPrintFiles.get(index).m_nSizeId == -1) {
                    PrintContents.lstPrintFiles.get(index).m_nSizeId = m_nSizeId;
                }
            }
            intent.putExtra("key_from_where", m_nFromWhere);
            intent.putExtra("key_size_id", m_nSizeId);
            intent.putExtra("key_tidx", m_nTidx);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_SQUARE_PACK || m_nFromWhere == GlobalConst.WHERE_SQUARE_SETTING) {//스퀘어 팩일때
            Intent intent = new Intent(this, SquarePackActivity.class);
            intent.putExtra("key_size_id", m_nSizeId);
            intent.putExtra("key_pidx", m_nPidx);
            intent.putExtra("key_tidx", m_nTidx);
            overridePendingTransition(0, 0);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_POLARIOD_PACK || m_nFromWhere == GlobalConst.WHERE_POLARIOD_SETTING) {//폴라로이드 팩일때
            Intent intent = new Intent(this, PolariodPackActivity.class);
            intent.putExtra("key_size_id", m_nSizeId);
            intent.putExtra("key_pidx", m_nPidx);
            intent.putExtra("key_tidx", m_nTidx);
            overridePendingTransition(0, 0);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_IDENTIFICATION) {   //증명사진
            // Only the first selected file is used. For /a/b/photo.v2.jpg the name splits into
            // [photo, v2, jpg], tmpPrint is photo and the suffix is .v2, giving srcPath
            // PRINTTEMP_DIR/photo.v2_dst.
            String realPrintPath = PrintContents.lstPrintFiles.get(0).getRealPrintFilePath();
            String[] strTemp = realPrintPath.split("/");
            String tmpPrint = strTemp[strTemp.length - 1].split("\\.")[0];    //filename
            String tmpPrintSuffix = "";
            if (strTemp[strTemp.length - 1].split("\\.").length > 2) {
                for (int i = 1; i < strTemp[strTemp.length - 1].split("\\.").length - 1; i++) {
                    tmpPrintSuffix = tmpPrintSuffix + "." + strTemp[strTemp.length - 1].split("\\.")[i];
                }
            }
            String srcPath = GlobalConst.PRINTTEMP_DIR + "/" + tmpPrint + tmpPrintSuffix + "_dst";

            // The extension is the last dot segment (.jpg in the example above), so destPath
            // becomes PRINTTEMP_DIR/photo.v2_dst.jpg.
            String exp_name = "." + strTemp[strTemp.length - 1].split("\\.")[strTemp[strTemp.length - 1].split("\\.").length - 1];
            String destPath = srcPath + exp_name;

            Intent intent = new Intent(this, IdentificationEditActivity.class);
            intent.putExtra("type", m_nSizeId);
            intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_src_path", realPrintPath);
            intent.putExtra("key_dst_path", destPath);

            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_FRAME) {   // 액자
            // The frame screen receives product, template and size ids.
            Intent intent = new Intent(this, FramePrintSettingActivity.class);
            intent.putExtra("key_pidx", m_nPidx);
            intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_size_id", m_nSizeId);
            overridePendingTransition(0, 0);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_GIFT_PACK || m_nFromWhere == GlobalConst.WHERE_GIFT_PACK_SETTING) { //선물팩일때
            Intent intent = new Intent(this, GiftPackActivity.class);
            intent.putExtra("key_size_id", m_nSizeId);
            intent.putExtra("key_pidx", m_nPidx);
            intent.putExtra("key_tidx", m_nTidx);
            overridePendingTransition(0, 0);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_MCALENDAR) {//타이머 달력일때
            Intent intent = new Intent(this, MCalendarActivity.class);
            // The size id is sent under key_cidx here.
            intent.putExtra("key_cidx", m_nSizeId);
            intent.putExtra("key_tidx", m_nTidx);
            overridePendingTransition(0, 0);
            startActivity(intent);
            this.finish();
        } else if (m_nFromWhere == GlobalConst.WHERE_CALENDAR) {//가로캘린더 일때
            Intent intent = new Intent(this, LandCalendarActivity.class);
            // Unlike the timer calendar, this route sends the product index under key_cidx and
            // keeps the default transition.
            intent.putExtra("key_cidx", m_nPidx);
            intent.putExtra("FROM_RESOURCE", true);
            startActivity(intent);
            this.finish();
        } else {
            if (m_nFromWhere == GlobalConst.WHERE_PRINT_STICKER_FRAME) {   // 스티커 일때
                Intent intent = new Intent(this, StickerFrameActivity.class);
                intent.putExtra("key_pidx", m_nPidx);
                intent.putExtra("key_tidx", m_nTidx);
                overridePendingTransition(0, 0);
                startActivity(intent);
                this.finish();
            } else if (m_nFromWhere == 16 || m_bIsCollage) { //콜라쥬일때
                // No data is attached. The caller reads the shared lists, which onCreate left
                // untouched for these origins.
                setResult(Activity.RESULT_OK);
                finish();
            } else if (m_nFromWhere == 20) {
                // 아무것도 하지 않는다
            } else if (m_nFromWhere == GlobalConst.WHERE_FLIP_BOOK) {  // 포토북일때
                Intent intent = new Intent(FolderGalleryWithUboxActivity.this, AlbumThemeActivity.class);
                intent.putExtra("key_size_id", m_nSizeId);
                intent.putExtra("key_album_name", m_sProductName);
                // The photobook theme screen gets the selection as an extra taken from
                // GalleryGlobalData, along with the size and album name.
                intent.putExtra("key_param_array", GalleryGlobalData.stSelectedFiles);
                startActivity(intent);
                finish();
            } else if (m_nFromWhere == GlobalConst.WHERE_FLIP_BOOK_ADD_PAGE) {  // 포토북 사진 교체일때
                Intent intent = new Intent();
                // Returns the same GalleryGlobalData selection to the caller instead of opening a
                // new screen.
                intent.putExtra("key_param_array", GalleryGlobalData.stSelectedFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // Other origins just report success. The selection is left in the shared lists.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    // Finishes this screen when the photobook upload has finished
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored. Comparing from the literal side keeps a null action from
            // throwing.
            if (intent == null) return;
            if ("com.inity.lguplusprint.photobook_upload_finished".equals(intent.getAction())) {
                // Uploading is finished
                finish();
            }
        }
    };
}
