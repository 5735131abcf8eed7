/*
 * Lets the user set one print size, copy count, border and print type for every photo in
 * PrintContents.lstPrintFiles at once, while paging through those photos as a preview. The
 * "key_from_where" extra picks which GlobalStat size table is used (plain, polaroid or square),
 * and "key_size_id" picks the starting size in it. The size and count buttons and the two option
 * dialogs change only this activity's fields. Nothing in the shared file list changes until the
 * top-right button copies those fields into each entry and returns RESULT_OK. Back returns
 * RESULT_CANCELED and leaves the list as it was.
 */
package com.alleno.photo.print.print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.PrintContents;

import java.util.ArrayList;

public class PrintSizeSettingTotalActivity extends BaseActivity implements View.OnClickListener {
    GlobalStat globalStat;
    GlobalStat.PrintSizeInfo m_infoPrintSize;
    /**
     * Size of the file list, taken once in onCreate; it bounds preview paging and the loop that
     * applies the settings.
     */
    int m_nSelFileCnt = 0;
    /**
     * Index into lstPrintFiles of the previewed photo; the next and previous handlers keep it
     * within 0 to m_nSelFileCnt - 1.
     */
    int m_nSelFileIndex = 0;

    /**
     * Origin code from the intent; it selects the size table in onCreate and in both size buttons.
     * A value that matches no case (including the default -1) leaves m_infoPrintSize null, and the
     * screen closes.
     */
    int m_nFromWhere = -1;

    // 이미지 표시관련...
    Bitmap m_bmpPhoto = null;
    int m_nCurPhotoWidth;
    int m_nCurPhotoHeight;
    /**
     * Currently chosen size id. It starts from the intent, the size up and down buttons change it,
     * and it is written to every file on finish.
     */
    int m_nSizeId;

    int m_nPrintSizeIndex = 0;
    /**
     * Copies per photo. The down button keeps it at 1 or more; the up button has no upper limit.
     */
    int m_nPrintCount = 1;
    int m_nPrintOption = 0;
    int m_nPrintLightIndex = 0;

    /**
     * Index into GlobalConst.PRINT_BORDER_OPTIONS. On save it is combined with m_typePosition as
     * type * 2 + border, so type 1 with border 1 gives option 3.
     */
    int m_borderPosition = 0;
    /**
     * Index into GlobalConst.PRINT_TYPE_OPTIONS; it is the high part of the stored print option.
     */
    int m_typePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(
                            this,
                            R.color.color_status_bar
                    )
            );
        }

        setContentView(R.layout.activity_print_size_setting_total);

        // A missing size id yields -1 and is rejected just below with a toast and finish().
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
        if (m_nSizeId < 0) {
            Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        globalStat = (GlobalStat) getApplication();

        // Both the SIZE and SETTING origin of each kind share one table, so only the table kind
        // matters here.
        switch (m_nFromWhere) {
            case GlobalConst.WHERE_PRINT_SIZE:
            case GlobalConst.WHERE_PRINT_SETTING:
                m_infoPrintSize = globalStat.getPrintSizeInfoBySizeId(m_nSizeId);
                break;

            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                m_infoPrintSize = globalStat.getPrintPolaroidSizeInfoBySizeId(m_nSizeId);
                break;

            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                m_infoPrintSize = globalStat.getPrintSqaureSizeInfoBySizeId(m_nSizeId);
                break;
        }

        // Null when the origin matched no case or the id is not in the chosen table; the return
        // stops InitView from reading it.
        if (m_infoPrintSize == null) {
            Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Get params.
        m_nSelFileCnt = PrintContents.lstPrintFiles.size();
        // The preview starts at the first photo. m_bmpPhoto is null, so showPhoto decodes that
        // photo.
        m_nSelFileIndex = 0;
        m_bmpPhoto = null;
        m_nPrintOption = 2;

        // InitView ends in showPhoto, which reads entry 0 of lstPrintFiles, so the list must hold
        // at least one file here.
        InitView();
        setGoogleAnalytics("사진인화 설정");
    }

    /**
     * Wires the title-bar, paging and option rows to this activity's onClick. The size and count
     * steppers get their own listeners. Labels start from the current indices and from
     * m_infoPrintSize.m_strSize.
     */
    private void InitView() {
        // top title
        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_setting_all);
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        TextView btnSave = (TextView) findViewById(R.id.btnTopRight);
        btnSave.setText(R.string.btn_setting_finish);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);

        // 이전, 다음 버튼
        findViewById(R.id.imgBtnNextPhoto).setOnClickListener(this);
        findViewById(R.id.imgBtnPrevPhoto).setOnClickListener(this);

        // 테두리여백
        findViewById(R.id.layoutBorder).setOnClickListener(this);
        // 인화타입
        findViewById(R.id.layoutType).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtBorder)).setText(GlobalConst.PRINT_BORDER_OPTIONS[m_borderPosition]);
        ((TextView) findViewById(R.id.txtType)).setText(GlobalConst.PRINT_TYPE_OPTIONS[m_typePosition]);


        // 인화크기
        ((TextView) findViewById(R.id.txtPrintSize)).setText(m_infoPrintSize.m_strSize);
        // 인화크기 선택 up
        findViewById(R.id.imgBtnPrintSizeUp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps to the next entry of the origin's size table. Only m_nSizeId and the label
                // change; m_infoPrintSize keeps the starting size.
                ArrayList<GlobalStat.PrintSizeInfo> printSizeArray = null;

                switch (m_nFromWhere) {
                    case GlobalConst.WHERE_PRINT_SIZE:
                    case GlobalConst.WHERE_PRINT_SETTING:
                        printSizeArray = globalStat.getPrintSizeInfo();
                        break;

                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        printSizeArray = globalStat.getPrintPolaroidSizeInfo();
                        break;

                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        printSizeArray = globalStat.getPrintSqaureSizeInfo();
                        break;
                }

                // If the current id is not in the table, nSelIndex stays 0 and "up" moves to the
                // second entry.
                int nSelIndex = 0;
                for (int i = 0; i < printSizeArray.size(); i++) {
                    if (m_nSizeId == printSizeArray.get(i).m_nSizeId) {
                        nSelIndex = i;
                        break;
                    }
                }
                // With table ids [10, 20, 30] and current id 20, index 1 moves to id 30. At 30 the
                // index is 2, which equals size - 1, so nothing changes.
                if (nSelIndex < printSizeArray.size() - 1) {
                    m_nSizeId = printSizeArray.get(nSelIndex + 1).m_nSizeId;
                    ((TextView) findViewById(R.id.txtPrintSize)).setText(printSizeArray.get(nSelIndex + 1).m_strSize);
                }
            }
        });
        // 인화크기 선택 down
        findViewById(R.id.imgBtnPrintSizeDown).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the up button: it steps to the previous table entry.
                ArrayList<GlobalStat.PrintSizeInfo> printSizeArray = null;

                switch (m_nFromWhere) {
                    case GlobalConst.WHERE_PRINT_SIZE:
                    case GlobalConst.WHERE_PRINT_SETTING:
                        printSizeArray = globalStat.getPrintSizeInfo();
                        break;

                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        printSizeArray = globalStat.getPrintPolaroidSizeInfo();
                        break;

                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        printSizeArray = globalStat.getPrintSqaureSizeInfo();
                        break;
                }

                int nSelIndex = 0;
                for (int i = 0; i < printSizeArray.size(); i++) {
                    if (m_nSizeId == printSizeArray.get(i).m_nSizeId) {
                        nSelIndex = i;
                        break;
                    }
                }
                // At index 0 nothing changes. This also covers an id that is not found, because
                // the search then leaves the index at 0.
                if (nSelIndex > 0) {
                    m_nSizeId = printSizeArray.get(nSelIndex - 1).m_nSizeId;
                    ((TextView) findViewById(R.id.txtPrintSize)).setText(printSizeArray.get(nSelIndex - 1).m_strSize);
                }
            }
        });

        // 인화매수 선택 up
        ((TextView) findViewById(R.id.txtPrintCount)).setText(String.valueOf(m_nPrintCount));
        findViewById(R.id.imgBtnPrintCountUp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_nPrintCount++;
                ((TextView) findViewById(R.id.txtPrintCount)).setText(String.valueOf(m_nPrintCount));
            }
        });
        // 인화매수 선택 down
        findViewById(R.id.imgBtnPrintCountDown).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clamps at 1: from 1, a press keeps 1; from 3, it gives 2.
                m_nPrintCount = (m_nPrintCount > 1) ? (m_nPrintCount - 1) : 1;
                ((TextView) findViewById(R.id.txtPrintCount)).setText(String.valueOf(m_nPrintCount));
            }
        });


        // 샘플사진표시
        showPhoto();
    }

    /**
     * Shows lstPrintFiles[m_nSelFileIndex]. It reuses m_bmpPhoto when it is not null, so a caller
     * that changes the index must null the bitmap first, as the next and previous handlers do.
     */
    private void showPhoto() {
        ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(m_nSelFileIndex);
        m_nCurPhotoWidth = printFile.m_nWidth;
        m_nCurPhotoHeight = printFile.m_nHeight;

        // Decoding goes through Utils.getSafeDecodeBitmap with a bound of 1000, not the file's
        // full size.
        if (m_bmpPhoto == null)
            m_bmpPhoto = Utils.getSafeDecodeBitmap(printFile.m_strFullPath, 1000);

        imgPhoto.setImageBitmap(m_bmpPhoto);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnBack:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btnTopRight:
                // Overwrites count, size id and option on every entry up to the count taken in
                // onCreate. Per-file values set earlier are replaced.
                for (int i = 0; i < m_nSelFileCnt; i++) {
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
                    printFile.m_nPrintCount = m_nPrintCount;
                    printFile.m_nSizeId = m_nSizeId;
                    // For example, type index 0 with border index 1 stores option 1.
                    printFile.m_nPrintOption = m_typePosition * 2 + m_borderPosition;
                }
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.imgBtnNextPhoto:
                if (m_nSelFileIndex < m_nSelFileCnt - 1) {
                    m_nSelFileIndex++;
                    // The old preview is recycled before the new photo is decoded, so only one
                    // preview bitmap is held. Setting it to null below makes showPhoto decode the
                    // new index.
                    if (m_bmpPhoto != null)
                        try {
                            m_bmpPhoto.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    m_bmpPhoto = null;
                    showPhoto();
                }
                break;
            case R.id.imgBtnPrevPhoto:
                if (m_nSelFileIndex > 0) {
                    m_nSelFileIndex--;
                    // Same release-and-reload step as the next button, for the previous photo.
                    if (m_bmpPhoto != null)
                        try {
                            m_bmpPhoto.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    m_bmpPhoto = null;
                    showPhoto();
                }
                break;

            case R.id.layoutBorder:
                // The choice only updates m_borderPosition and its label; it reaches the files
                // only when the top-right button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("옵션 선택");
                builder.setItems(GlobalConst.PRINT_BORDER_OPTIONS, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_borderPosition = which;
                        ((TextView) findViewById(R.id.txtBorder)).setText(GlobalConst.PRINT_BORDER_OPTIONS[m_borderPosition]);
                    }
                });
                AlertDialog cusDialog = builder.create();
                cusDialog.show();
                break;

            case R.id.layoutType:
                // Same flow as the border dialog, for the print type index.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder1.setTitle("옵션 선택");
                builder1.setItems(GlobalConst.PRINT_TYPE_OPTIONS, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_typePosition = which;
                        ((TextView) findViewById(R.id.txtType)).setText(GlobalConst.PRINT_TYPE_OPTIONS[m_typePosition]);
                    }
                });
                AlertDialog cusDialog1 = builder1.create();
                cusDialog1.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the back button: RESULT_CANCELED, with lstPrintFiles untouched.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
