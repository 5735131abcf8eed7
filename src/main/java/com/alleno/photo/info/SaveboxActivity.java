/*
 * Lists saved print and photobook drafts from the local SQLite database and lets the user select,
 * re-edit, delete or order one. onResume reloads the SaveItem list and clears the selection.
 * showList then rebuilds both sections from that list and wires per-row handlers; each handler
 * changes the list or the selection and calls showList again. The cart button runs gotoUpload,
 * which for a print opens the print upload screen. For a book it loads the pages and runs an
 * AsyncTask that writes the book as JSON into SharedPreferences, then opens the size/count screen.
 * mItemList and mSelectedIndex are the shared state, and mSelectedIndex must be -1 or a valid
 * index into mItemList.
 */
package com.alleno.photo.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumBunHalEditActivity;
import com.alleno.photo.album.AlbumSimpleEditActivity;
import com.alleno.photo.album.AlbumSizeCountActivity;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.item.SaveItem;
import com.alleno.photo.print.print.NewPrintSizeSettingActivity;
import com.alleno.photo.print.print.PrintUploadActivity;
import com.alleno.photo.utils.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveboxActivity extends Activity implements OnClickListener {

    private LinearLayout layoutBook, layoutBookContainer;
    private LinearLayout layoutPrint, layoutPrintContainer;
    private LinearLayout layoutBottom;
    private TextView txtEmpty;
    /**
     * Entries loaded in onResume. Each row's click targets carry their index into this list as a
     * tag, so any change to the list must be followed by showList to rebuild and retag the rows.
     */
    private ArrayList<SaveItem> mItemList;
    /**
     * Recomputed by showList whenever the list is non-empty, and used only to decide whether the
     * print section is hidden.
     */
    private int mPrintCount = 0;
    /**
     * Counterpart of mPrintCount for book entries (types 11 and 12), used only to hide the book
     * section.
     */
    private int mBookCount = 0;
    /**
     * Index into mItemList of the one selected entry, or -1 when nothing is selected. The
     * selection handler, the delete handler and onResume keep it in step with the entries'
     * mSelected flags.
     */
    private int mSelectedIndex = -1;
    private GlobalStat globalStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_savebox);

        // Runs after setContentView because the findViewById lookups in initView need the inflated
        // layout.
        initView();
    }

    private void initView() {
        // Singleton that receives the selected photobook info before an editor screen or a save
        // task runs.
        globalStat = GlobalStat.getInstance();

        layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
        layoutBook = (LinearLayout)findViewById(R.id.layoutBook);
        layoutBookContainer = (LinearLayout)findViewById(R.id.layoutBookContainer);
        layoutPrint = (LinearLayout)findViewById(R.id.layoutPrint);
        layoutPrintContainer = (LinearLayout)findViewById(R.id.layoutPrintContainer);
        txtEmpty = (TextView)findViewById(R.id.txtEmpty);
        findViewById(R.id.imgClose).setOnClickListener(this);
        findViewById(R.id.txtCancel).setOnClickListener(this);
        findViewById(R.id.txtShoppingCart).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so entries changed or removed by other screens show up. Each
        // database use in this class opens and closes its own connection.
        DatabaseHelper helper = new DatabaseHelper(this, "fdiplus_database", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        mItemList = helper.getAllMain(db);
        db.close();
        // Cleared so the index can never point into the list that was just replaced.
        mSelectedIndex = -1;
        showList();
    }

    private void showList() {
        // showList runs again after every toggle and delete, so both containers are emptied first;
        // without this, rows would be added twice.
        layoutBookContainer.removeAllViews();
        layoutPrintContainer.removeAllViews();
        if (mItemList.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            layoutBook.setVisibility(View.GONE);
            layoutPrint.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
        } else
        {
            mPrintCount = 0;
            mBookCount = 0;
            // Counting pass: types 1 and 2 are prints and types 11 and 12 are books; any other
            // type is counted in neither. For example, types [1, 11, 12] give mPrintCount 1 and
            // mBookCount 2.
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).mType == 1 || mItemList.get(i).mType == 2) {
                    mPrintCount++;
                } else if (mItemList.get(i).mType == 11 || mItemList.get(i).mType == 12) {
                    mBookCount++;
                }
            }

            if (mBookCount == 0) layoutBook.setVisibility(View.GONE);
            if (mPrintCount == 0) layoutPrint.setVisibility(View.GONE);

            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflates one row per entry. A row whose type matches neither group still gets its
            // handlers but is never added to a container.
            for (int i = 0; i < mItemList.size(); i++) {
                LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.item_savebox, null);
                SaveItem item = mItemList.get(i);
                if (item.mType == 1 || item.mType == 2) {
                    // Print rows hide the name and show only the date. Book rows below show both.
                    layout.findViewById(R.id.txtName).setVisibility(View.GONE);
                    TextView txtDate = (TextView)layout.findViewById(R.id.txtDate);
                    txtDate.setText(item.mDay);
                    layoutPrintContainer.addView(layout);
                } else if (item.mType == 11 || item.mType == 12) {
                    TextView txtName = (TextView)layout.findViewById(R.id.txtName);
                    txtName.setText(item.mName);
                    TextView txtDate = (TextView)layout.findViewById(R.id.txtDate);
                    txtDate.setText(item.mDay);
                    layoutBookContainer.addView(layout);
                }

                // The radio image mirrors the entry's mSelected flag, which the selection handler
                // below sets.
                if (item.mSelected) {
                    ((ImageView)layout.findViewById(R.id.imgSelect)).setImageResource(R.drawable.black_radio_on);
                } else {
                    ((ImageView)layout.findViewById(R.id.imgSelect)).setImageResource(R.drawable.black_radio_off);
                }

                // The tag stores the list index, and each handler reads it back with getTag. The
                // loop variable i is not effectively final, so the anonymous listener cannot
                // capture it.
                layout.findViewById(R.id.imgSelect).setTag(i);
                layout.findViewById(R.id.imgSelect).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag was stored as an autoboxed Integer, so this cast unboxes it.
                        int pos = (int)(v.getTag());
                        // Toggle the tapped item and clear every other selection
                        for (int i = 0; i < mItemList.size(); i++) {
                            // Only one entry can be selected. Tapping another entry moves the
                            // selection, and tapping the selected entry again turns it off.
                            if (pos == i) {
                                mItemList.get(i).mSelected = !mItemList.get(i).mSelected;
                            } else {
                                mItemList.get(i).mSelected = false;
                            }
                        }

                        // For example, with entry 0 selected, tapping entry 2 clears 0 and sets 2,
                        // so the index becomes 2. Tapping entry 2 again flips it to false and the
                        // index goes back to -1.
                        if (mItemList.get(pos).mSelected) {
                            mSelectedIndex = pos;
                        } else {
                            mSelectedIndex = -1;
                        }
                        // Redraws every row so the radio images match the new flags.
                        showList();
                    }
                });

                layout.findViewById(R.id.imgReedit).setTag(i);
                layout.findViewById(R.id.imgReedit).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)(v.getTag());
                        DatabaseHelper helper = new DatabaseHelper(SaveboxActivity.this, "fdiplus_database", null, 1);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        GlobalStat.SelectPhotoBookInfo info;

                        if (mItemList.get(pos).mType == 1) {
                            // The next lines read the size id from the first entry of
                            // PrintContents.lstPrintFiles, so that list must be non-empty once
                            // this call returns.
                            helper.getPrintByMainId(db, mItemList.get(pos).mId);
                            Intent intent = new Intent(SaveboxActivity.this, NewPrintSizeSettingActivity.class);
                            intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
                            intent.putExtra("key_size_id", PrintContents.lstPrintFiles.get(0).m_nSizeId);
                            intent.putExtra("key_databse_id", mItemList.get(pos).mId);
                            startActivity(intent);
                        } else {
                            // A type-2 entry reaches the else branch but matches neither book
                            // type, so no screen is started before the connection closes and the
                            // activity finishes.
                            if (mItemList.get(pos).mType == 11 || mItemList.get(pos).mType == 12) {
                                info = helper.getPhotobookByMainId(db, mItemList.get(pos).mId);
                                // Puts the loaded book info into the GlobalStat singleton before
                                // the editor screen starts.
                                globalStat.setBunhalSelectBookInfo(info);
                                Intent uploadIntent;

                                // Type 11 opens the simple editor with WHERE_SIMPLE_BOOK, and type
                                // 12 opens the bunhal editor with WHERE_ALBUM.
                                if (mItemList.get(pos).mType == 11) {
                                    uploadIntent = new Intent(SaveboxActivity.this, AlbumSimpleEditActivity.class);
                                } else {
                                    uploadIntent = new Intent(SaveboxActivity.this, AlbumBunHalEditActivity.class);
                                }
                                if (mItemList.get(pos).mType == 11) {
                                    uploadIntent.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
                                } else {
                                    uploadIntent.putExtra("key_from_where", GlobalConst.WHERE_ALBUM);
                                }

                                // The extras carry the ids from the loaded book info, not the
                                // SaveItem's mId.
                                uploadIntent.putExtra("key_databse_id", info.databaseId);
                                uploadIntent.putExtra("key_main_id", info.mainId);
                                uploadIntent.putExtra("key_which_type", 1);
                                startActivity(uploadIntent);
                            }
                        }

                        db.close();
                        // Finishing removes this screen from the back stack, so leaving the editor
                        // does not come back here.
                        finish();
                    }
                });

                layout.findViewById(R.id.imgDelete).setTag(i);
                layout.findViewById(R.id.imgDelete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int)(v.getTag());
                        DatabaseHelper helper = new DatabaseHelper(SaveboxActivity.this, "fdiplus_database", null, 1);
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // The row is deleted from the database by its main id first, then from
                        // memory, so the list matches what onResume would reload.
                        helper.deleteMain(db, mItemList.get(pos).mId);
                        db.close();
                        mItemList.remove(pos);
                        // Keeps the selection on the same entry after removal. For example, if
                        // entry 3 is selected, deleting entry 1 shifts it to 2, deleting entry 3
                        // clears it to -1, and deleting entry 5 leaves it at 3.
                        if (mSelectedIndex == pos) {
                            mSelectedIndex = -1;
                        } else if (mSelectedIndex > pos) {
                            mSelectedIndex--;
                        }
                        showList();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close and cancel both just finish. The cart button is the only path to ordering.
        switch (v.getId()) {
            case R.id.imgClose:
                finish();
                break;
            case R.id.txtCancel:
                finish();
                break;
            case R.id.txtShoppingCart:
                gotoUpload();
                break;
        }
    }

    private void gotoUpload() {
        // With no selection, only a toast is shown and the database is not opened.
        if (mSelectedIndex == -1) {
            Toast.makeText(this, "업로드할 항목을 선택하십시오.", Toast.LENGTH_SHORT).show();
        } else {
            DatabaseHelper helper = new DatabaseHelper(this, "fdiplus_database", null, 1);
            SQLiteDatabase db = helper.getWritableDatabase();
            GlobalStat.SelectPhotoBookInfo info;
            Intent intent;

            if (mItemList.get(mSelectedIndex).mType == 1) {
                // As in the re-edit handler, this call must leave at least one entry in
                // PrintContents.lstPrintFiles for the size id read below.
                helper.getPrintByMainId(db, mItemList.get(mSelectedIndex).mId);
                intent = new Intent(this, PrintUploadActivity.class);
                intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
                intent.putExtra("key_size_id", PrintContents.lstPrintFiles.get(0).m_nSizeId);
                overridePendingTransition(0, 0);
                startActivity(intent);
            } else if (mItemList.get(mSelectedIndex).mType == 11) {
                info = helper.getPhotobookByMainId(db, mItemList.get(mSelectedIndex).mId);
                globalStat.setBunhalSelectBookInfo(info);
                ArrayList<AlbumPageItem> arrayBook = helper.getPhotobookPageAndImage(db, info.databaseId);
                TaskSaveSimpleBook taskSaveSimpleBook = new TaskSaveSimpleBook(info, arrayBook);
                taskSaveSimpleBook.execute();
            } else if (mItemList.get(mSelectedIndex).mType == 12) {
                info = helper.getPhotobookByMainId(db, mItemList.get(mSelectedIndex).mId);
                globalStat.setBunhalSelectBookInfo(info);
                ArrayList<AlbumPageItem> arrayBook = helper.getPhotobookPageAndImage(db, info.databaseId);
                TaskSaveDesignBook taskSaveDesignBook = new TaskSaveDesignBook(info, arrayBook);
                taskSaveDesignBook.execute();
            }
            // Closing right after execute is possible because each task receives data that was
            // already loaded and never touches the database.
            db.close();
        }
    }

    /**
     * Background task that builds a JSON record of a simple book and merges it into
     * SharedPreferences. On the way, it crops untrimmed original images into cache files.
     * m_bIsFailed is written in doInBackground and read in onPostExecute; AsyncTask orders these
     * two steps.
     */
    private class TaskSaveSimpleBook extends AsyncTask<Void, Void, Void> {
        public GlobalStat.SelectPhotoBookInfo curBookInfo;
        public ArrayList<AlbumPageItem> arrayBook;
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;

        public TaskSaveSimpleBook(GlobalStat.SelectPhotoBookInfo selectBookInfo, ArrayList<AlbumPageItem> arrBook) {
            curBookInfo = selectBookInfo;
            arrayBook = arrBook;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh task instance starts with a null dialog, so this dismiss only matters if the
            // same instance prepares twice.
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(SaveboxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려 주세요…");
            // Not cancelable, so the user cannot dismiss the dialog while the background work
            // writes files and preferences.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            try {
                // Sleeps the UI thread for 100 ms after showing the dialog; an interruption is
                // ignored.
                Thread.sleep(100);
            } catch (Exception e) {

            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Book-level fields are copied from the selected info. This task also stores
                // "cover", which TaskSaveDesignBook does not.
                JSONObject objBook = new JSONObject();
                objBook.put("size", curBookInfo.getSize());
                objBook.put("price", curBookInfo.getPrice());
                objBook.put("addPrice", curBookInfo.getAddPrice());
                objBook.put("code", curBookInfo.getCode());
                objBook.put("albumName", curBookInfo.getAlbumName());
                objBook.put("albumId", curBookInfo.getAlbumId());
                objBook.put("width", curBookInfo.getWidth());
                objBook.put("height", curBookInfo.getHeight());
                objBook.put("minPage", curBookInfo.getMinPage());
                objBook.put("maxPage", curBookInfo.getMaxPage());
                objBook.put("addPage", curBookInfo.getAddPage());
                objBook.put("pIdx", curBookInfo.getPidx());
                objBook.put("glossary", curBookInfo.isGlossary());
                objBook.put("category", curBookInfo.getCategory());
                objBook.put("cover", curBookInfo.getCover());

                JSONArray arrBookContent = new JSONArray();

                // One JSON object per page holds its image objects under "arrImg", and "imgcnt"
                // holds their count.
                for (int i = 0; i < arrayBook.size(); i++) {
                    AlbumPageItem pageItem = arrayBook.get(i);
                    JSONObject objType = new JSONObject();
                    objType.put("pageType", pageItem.getPageType());
                    objType.put("type", pageItem.getType());
                    objType.put("code", pageItem.getCode());
                    objType.put("imgPath", pageItem.getImgPath());
                    objType.put("imgBackPath", pageItem.getImgBackPath());
                    objType.put("img", pageItem.getImg());
                    objType.put("imgback", pageItem.getImgBack());
                    objType.put("imgcnt", pageItem.getPageImageList().size());
                    objType.put("pageMPath", pageItem.getPageImgMPath());
                    objType.put("pageSPath", pageItem.getPageImgSPath());

                    JSONArray arrType = new JSONArray();
                    for (int j = 0; j < pageItem.getPageImageList().size(); j++) {
                        AlbumImageItem pageImage = (AlbumImageItem)pageItem.getPageImageList().get(j);
                        JSONObject objImage = new JSONObject();
                        objImage.put("m_lLocalThumbId", pageImage.m_lLocalThumbId);
                        // JSONObject.put with a null value removes the key, so null strings are
                        // stored as "" to keep every key present.
                        if (pageImage.m_strExternalId == null) {
                            objImage.put("m_strExternalId", "");
                        } else {
                            objImage.put("m_strExternalId", pageImage.m_strExternalId);
                        }
                        objImage.put("m_nPageIndex", pageImage.m_nPageIndex);

                        // Untrimmed original: write the rotated and trimmed image to a cache file
                        if (!pageImage.haveEdge && pageImage.m_strFullPath.equals(pageImage.m_strLocalPath)) {
                            String filePath = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, "temp" + System.currentTimeMillis());
                            Uri imgUri = Uri.fromFile(new File(pageImage.getFullPath()));
                            Bitmap bitmap = CommonUtils.getBitmap(imgUri, SaveboxActivity.this);
                            if (pageImage.getRotation() != 0) {
                                bitmap = imgRotate(bitmap, pageImage.getRotation());
                            }
                            // The trim rectangle must fit inside the rotated bitmap, or
                            // createBitmap throws and the task is marked failed. For example, a
                            // 4000x3000 photo rotated 90 degrees becomes 3000x4000, so a trim of x
                            // 0, y 500, width 3000, height 3000 fits.
                            Bitmap trimBitmap = Bitmap.createBitmap(bitmap, pageImage.getTrimX(), pageImage.getTrimY(), pageImage.getTrimWidth(), pageImage.getTrimHeight());
                            FileOutputStream fos = new FileOutputStream(new File(filePath));
                            try {
                                trimBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } finally {
                                fos.close();
                            }
                            ((AlbumImageItem)arrayBook.get(i).getPageImageList().get(j)).m_strLocalPath = filePath;
                            pageImage.m_strLocalPath = filePath;
                        }
                        if (pageImage.m_strLocalPath == null) {
                            objImage.put("m_strLocalPath", "");
                        } else {
                            objImage.put("m_strLocalPath", pageImage.m_strLocalPath);
                        }
                        if (pageImage.m_strFullPath == null) {
                            objImage.put("m_strOriginLocalPath", "");
                        } else {
                            // The original full path is stored under "m_strOriginLocalPath" here,
                            // while the design-book task stores it under "m_strFullPath".
                            objImage.put("m_strOriginLocalPath", pageImage.m_strFullPath);
                        }

                        objImage.put("pageType", pageImage.getPageType());
                        objImage.put("pageNum", pageImage.getPageNum());
                        objImage.put("posType", pageImage.getPosType());
                        objImage.put("haveImage", pageImage.haveImage());
                        objImage.put("imageNum", pageImage.getImageNum());
                        objImage.put("x", pageImage.getX());
                        objImage.put("y", pageImage.getY());
                        objImage.put("w", pageImage.getW());
                        objImage.put("h", pageImage.getH());
                        objImage.put("trimX", pageImage.getTrimX());
                        objImage.put("trimY", pageImage.getTrimY());
                        objImage.put("trimWidth", pageImage.getTrimWidth());
                        objImage.put("trimHeight", pageImage.getTrimHeight());
                        objImage.put("isTrimming", pageImage.isTrimming());
                        objImage.put("rotation", pageImage.getRotation());
                        arrType.put(objImage);
                    }

                    objType.put("arrImg", arrType);
                    arrBookContent.put(objType);
                }

                objBook.put("arrBook", arrBookContent);

                // Books with category 200 go under "key_album_bunhal" and all others under
                // "key_album_advance". Each value is a JSON object holding an "Albums" array.
                SharedPreferences pref = getSharedPreferences("stylephoto", Activity.MODE_PRIVATE);
                JSONObject objAlbums;
                String albumKey;
                if (curBookInfo.getCategory() == 200) {
                    albumKey = "key_album_bunhal";
                } else {
                    albumKey = "key_album_advance";
                }

                // A missing key yields "{}", which has no "Albums" and so takes the branch that
                // creates a new array.
                objAlbums = new JSONObject(pref.getString(albumKey, "{}"));

                if (!objAlbums.isNull("Albums")) {
                    JSONArray arrAlbums = objAlbums.getJSONArray("Albums");

                    boolean bFind = false;
                    JSONObject objAlbum = null;

                    // Linear search by albumId; stored entries without an albumId are skipped.
                    for (int i = 0; i < arrAlbums.length(); i++) {
                        objAlbum = arrAlbums.getJSONObject(i);

                        if (!objAlbum.isNull("albumId")) {
                            if (objAlbum.getLong("albumId") == curBookInfo.getAlbumId()) {
                                bFind = true;
                                break;
                            }
                        }
                    }

                    // A match only has its "arrBook" replaced, and its other stored fields stay as
                    // they were. Otherwise the whole new record is appended. For example, with
                    // stored ids 5 and 7, saving 7 replaces its pages, while saving 9 makes the
                    // array three long.
                    if (bFind) {
                        objAlbum.put("arrBook", arrBookContent);
                    } else {
                        arrAlbums.put(objBook);
                    }
                } else {
                    JSONArray arrAlbums = new JSONArray();
                    arrAlbums.put(objBook);
                    objAlbums.put("Albums", arrAlbums);
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.putString(albumKey, objAlbums.toString());
                // commit writes synchronously, which is acceptable here because doInBackground
                // runs off the UI thread.
                editor.commit();

            } catch (Exception e) {
                // Any exception sets the failure flag. Cache files already written remain on disk,
                // but the preferences are unchanged because the commit comes last.
                e.printStackTrace();
                m_bIsFailed = true;
            } catch (OutOfMemoryError e) {
                // Decoding full-size photos can exhaust memory, so OutOfMemoryError is caught as
                // well and treated as a failure.
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
            // On failure a toast is shown and this screen stays open. On success the size/count
            // screen opens with WHERE_SIMPLE_BOOK and this activity finishes.
            if (m_bIsFailed == true) {
                Toast.makeText(SaveboxActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
            } else {
                Intent intentMain = new Intent(SaveboxActivity.this, AlbumSizeCountActivity.class);
                intentMain.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
                startActivity(intentMain);
                finish();
            }
        }
    }

    /**
     * Same flow as TaskSaveSimpleBook with three differences: it stores no "cover", it never crops
     * images, and it writes each path as stored, with the full path under "m_strFullPath". The
     * preference key choice and the merge by albumId are identical.
     */
    private class TaskSaveDesignBook extends AsyncTask<Void, Void, Void> {
        public GlobalStat.SelectPhotoBookInfo curBookInfo;
        public ArrayList<AlbumPageItem> arrayBook;
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;

        public TaskSaveDesignBook(GlobalStat.SelectPhotoBookInfo selectBookInfo, ArrayList<AlbumPageItem> arrBook) {
            curBookInfo = selectBookInfo;
            arrayBook = arrBook;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(SaveboxActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            // Both tasks set the dialog non-cancelable and sleep 100 ms, and reset the failure
            // flag before the background work starts.
            m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            try {
                Thread.sleep(100);
            } catch (Exception e) {

            }
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                JSONObject objBook = new JSONObject();
                objBook.put("size", curBookInfo.getSize());
                objBook.put("price", curBookInfo.getPrice());
                objBook.put("addPrice", curBookInfo.getAddPrice());
                objBook.put("code", curBookInfo.getCode());
                objBook.put("albumName", curBookInfo.getAlbumName());
                objBook.put("albumId", curBookInfo.getAlbumId());
                objBook.put("width", curBookInfo.getWidth());
                objBook.put("height", curBookInfo.getHeight());
                objBook.put("minPage", curBookInfo.getMinPage());
                objBook.put("maxPage", curBookInfo.getMaxPage());
                objBook.put("addPage", curBookInfo.getAddPage());
                objBook.put("pIdx", curBookInfo.getPidx());
                objBook.put("glossary", curBookInfo.isGlossary());
                objBook.put("category", curBookInfo.getCategory());
                JSONArray arrBookContent = new JSONArray();

                for (int i = 0; i < arrayBook.size(); i++) {
                    AlbumPageItem pageItem = arrayBook.get(i);
                    JSONObject objType = new JSONObject();
                    objType.put("pageType", pageItem.getPageType());
                    objType.put("type", pageItem.getType());
                    objType.put("code", pageItem.getCode());
                    objType.put("imgPath", pageItem.getImgPath());
                    objType.put("imgBackPath", pageItem.getImgBackPath());
                    objType.put("img", pageItem.getImg());
                    objType.put("imgback", pageItem.getImgBack());
                    objType.put("imgcnt", pageItem.getPageImageList().size());
                    objType.put("pageMPath", pageItem.getPageImgMPath());
                    objType.put("pageSPath", pageItem.getPageImgSPath());
                    JSONArray arrType = new JSONArray();
                    for (int j = 0; j < pageItem.getPageImageList().size(); j++) {
                        AlbumImageItem pageImage = (AlbumImageItem)pageItem.getPageImageList().get(j);
                        JSONObject objImage = new JSONObject();
                        objImage.put("m_lLocalThumbId", pageImage.m_lLocalThumbId);
                        if (pageImage.m_strExternalId == null) {
                            objImage.put("m_strExternalId", "");
                        } else {
                            objImage.put("m_strExternalId", pageImage.m_strExternalId);
                        }
                        objImage.put("m_nPageIndex", pageImage.m_nPageIndex);
                        // Paths are written as loaded, with no cache file created, so this task
                        // touches no image data.
                        if (pageImage.m_strLocalPath == null) {
                            objImage.put("m_strLocalPath", "");
                        } else {
                            objImage.put("m_strLocalPath", pageImage.m_strLocalPath);
                        }
                        if (pageImage.m_strFullPath == null) {
                            objImage.put("m_strFullPath", "");
                        } else {
                            objImage.put("m_strFullPath", pageImage.m_strFullPath);
                        }
                        objImage.put("pageType", pageImage.getPageType());
                        objImage.put("pageNum", pageImage.getPageNum());
                        objImage.put("posType", pageImage.getPosType());
                        objImage.put("haveImage", pageImage.haveImage());
                        objImage.put("imageNum", pageImage.getImageNum());
                        objImage.put("x", pageImage.getX());
                        objImage.put("y", pageImage.getY());
                        objImage.put("w", pageImage.getW());
                        objImage.put("h", pageImage.getH());
                        objImage.put("trimX", pageImage.getTrimX());
                        objImage.put("trimY", pageImage.getTrimY());
                        objImage.put("trimWidth", pageImage.getTrimWidth());
                        objImage.put("trimHeight", pageImage.getTrimHeight());
                        objImage.put("isTrimming", pageImage.isTrimming());
                        objImage.put("rotation", pageImage.getRotation());
                        arrType.put(objImage);
                    }
                    objType.put("arrImg", arrType);
                    arrBookContent.put(objType);
                }

                objBook.put("arrBook", arrBookContent);

                SharedPreferences pref = getSharedPreferences("stylephoto", Activity.MODE_PRIVATE);
                JSONObject objAlbums;
                String albumKey;
                if (curBookInfo.getCategory() == 200) {
                    albumKey = "key_album_bunhal";
                } else {
                    albumKey = "key_album_advance";
                }

                // A missing key yields "{}" and takes the new-array branch below, exactly as in
                // the simple-book task.
                objAlbums = new JSONObject(pref.getString(albumKey, "{}"));

                if (!objAlbums.isNull("Albums")) {
                    JSONArray arrAlbums = objAlbums.getJSONArray("Albums");

                    boolean bFind = false;
                    JSONObject objAlbum = null;

                    for (int i = 0; i < arrAlbums.length(); i++) {
                        objAlbum = arrAlbums.getJSONObject(i);

                        if (!objAlbum.isNull("albumId")) {
                            if (objAlbum.getLong("albumId") == curBookInfo.getAlbumId()) {
                                bFind = true;
                                break;
                            }
                        }
                    }

                    // A matching albumId only has its "arrBook" replaced; otherwise the full
                    // record with all book fields is appended.
                    if (bFind) {
                        objAlbum.put("arrBook", arrBookContent);
                    } else {
                        arrAlbums.put(objBook);
                    }


                } else {
                    JSONArray arrAlbums = new JSONArray();
                    arrAlbums.put(objBook);
                    objAlbums.put("Albums", arrAlbums);
                }

                SharedPreferences.Editor editor = pref.edit();
                editor.putString(albumKey, objAlbums.toString());
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
            // On failure a toast is shown; on success the size/count screen opens with WHERE_ALBUM
            // and this activity finishes.
            if (m_bIsFailed == true) {
                Toast.makeText(SaveboxActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
            } else {
                Intent intentMain = new Intent(SaveboxActivity.this, AlbumSizeCountActivity.class);
                intentMain.putExtra("key_from_where", GlobalConst.WHERE_ALBUM);
                startActivity(intentMain);
                finish();
            }
        }
    }

    /**
     * Rotates by angle degrees with a Matrix. createBitmap sizes the result to the rotated bounds,
     * so 90 or 270 degrees swaps width and height, and the filter flag smooths the result.
     */
    private Bitmap imgRotate(Bitmap bmp, int angle) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

        // The input is recycled, so callers must use only the returned bitmap; the save task does
        // this by reassigning its variable.
        bmp.recycle();

        return resizeBitmap;
    }
}
