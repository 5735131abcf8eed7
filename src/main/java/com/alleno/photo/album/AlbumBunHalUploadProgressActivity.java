/*
 * Uploads every image of one saved photo book to a server, then runs a closing call that returns
 * prices and opens a cart screen. onCreate loads the book from shared preferences into a flat
 * upload queue, and one first task uploads item 0 to obtain a cart number. When that succeeds, up
 * to three AsyncTask slots upload in parallel, and each slot takes the next free item when it
 * finishes. The tasks share the activity's byte counters, overall status, cart number and per-item
 * status (1 uploading, 2 done, -1 failed). Once the last running task sees every item done,
 * procCancel starts the end call, whose success opens the cart; a failure turns the bottom button
 * into a retry.
 */
package com.alleno.photo.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both the upload queue and the progress screen; the nested tasks read and write the fields
 * below directly.
 */
public class AlbumBunHalUploadProgressActivity extends BaseActivity {

    private GlobalStat globalStat;

    /**
     * Taken from the application object in onCreate; loadAlbum and InitView read the album id and
     * category from it, so it must be set before either runs.
     */
    private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    /**
     * WHERE_ALBUM sends page code, trim and rotation of each image's full path to one endpoint;
     * any other value sends border and cover/prologue/epilogue flags of the local path to another.
     */
    private int m_nFromWhere;       //넘어온 경로
    private String m_strSizeId;
    /**
     * Order quantity from the intent, default 1; sent as OrdCnt in the end call and passed on to
     * the cart.
     */
    int m_nCount = 1;

    //멀티스레드버전
    boolean isRunFirst = false;
    /**
     * Each flag is true from when its runTask method starts a task in that slot until that task's
     * onPostExecute; all three false means no upload is in flight.
     */
    boolean isRunSecond = false;
    boolean isRunThird = false;

    /**
     * Counts pages of type 3 while loading; it gives "page" items their PageNum and is passed to
     * the cart as the page count.
     */
    int m_nPageCount = 0;
    int m_nAlbumPhotoCnt = 0;
    /**
     * Sum in bytes of the file lengths of all queued items, measured at load time; it is the
     * denominator of the percent shown.
     */
    long m_lTotalSize = 0;
    /**
     * Bytes written so far by all tasks, capped at m_lTotalSize by the counting stream and rolled
     * back to getUploadedSize after a failure.
     */
    long m_lUploadSize = 0;
    int m_nUploadFileCnt = 0;
    /**
     * Set to 1 by the first background upload, to 2 when a success leaves no unfinished item, and
     * to -1 on a server failure; onProgressUpdate picks its message from it.
     */
    int m_nUploadStatus;           //0:ready, 1:uploading, 2:complete, -1:error
    int m_nTidx;

    long m_lAlbumPrice = 0;
    long m_lAddPrice = 0;
    String m_strUpLoadUrl = "";
    String m_strCoverName = "";

    View m_viewUploadProgress;

    /**
     * Set only when every item is done; it tells procCancel to send the end call instead of just
     * closing, and procCancel clears it again.
     */
    boolean m_bComplete = false;
    /**
     * Null until a successful upload returns one; later uploads and the end call send it as
     * CartNo, and the retry button uses null to decide whether to restart from item 0.
     */
    String m_strCartNo = null;
    Button m_btnBottom;
    TaskOnePrintUpload m_taskFirst;
    TaskOnePrintUpload m_taskSecond;
    TaskOnePrintUpload m_taskThird;


    /**
     * True after a failure switched the bottom button to retry; the click handler reads it to
     * choose retry over the cancel dialog.
     */
    boolean m_bCancelByOther = false;
    /**
     * Set in procCancel; task callbacks that run afterwards return early so that no new upload
     * starts.
     */
    boolean m_bIsCanceled = false;      //콜백 일괄처리용

    /**
     * FIRST marks the single opening upload, whose success fans out to three slots and whose
     * failure drops the cart number; NORMAL tasks each continue in their own slot.
     */
    public static final int TYPE_UPLOAD_FIRST = 0;
    public static final int TYPE_UPLOAD_NORMAL = 1;
    /**
     * Slot ids; a task's slot decides which run flag it clears and in which slot its successor
     * starts.
     */
    public static final int ORDER_FIRST = 1;
    public static final int ORDER_SECOND = 2;
    public static final int ORDER_THIRD = 3;

    /**
     * arrayUploadImage is the upload queue indexed by each task's pos, in page order, with the
     * cover thumbnail appended last in album mode.
     */
    private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
    private ArrayList<AlbumImageItem> arrayUploadImage = new ArrayList<AlbumImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.album_print_upload_progress);
        // Read before loadAlbum, which queues the cover thumbnail only in album mode.
        m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_strSizeId = getIntent().getStringExtra("key_size_id");
        m_strCoverName = getIntent().getStringExtra("key_cover_name");
        m_nCount = getIntent().getIntExtra("key_count",1);

        globalStat = (GlobalStat) getApplication();
        // Must precede loadAlbum, which reads category and album id from this object.
        curBookInfo = globalStat.getBunhalSelectBookInfo();


        TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
        txtTitle.setText(R.string.title_album_bunhal_upload);

        loadAlbum();

        // An empty page list or an empty queue, for example when no saved album matches the id or
        // parsing failed, closes the screen before any task starts; the return also skips the
        // button setup.
        if(arrayBook.size() < 1 || arrayUploadImage.size() < 1){
            Toast.makeText(this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();
            goback();
            return;
        }

        // Only item 0 goes first; the cart number in its reply is sent with all the parallel
        // uploads that follow.
        runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);

        m_btnBottom = (Button) findViewById(R.id.btnCancel);
        m_btnBottom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry: with no cart number the whole flow restarts from item 0 as a first
                // upload; otherwise three normal slots resume from items that are neither
                // uploading nor done, which includes failed items.
                if(m_bCancelByOther){ //다시시도
                    m_bCancelByOther = false;
                    m_btnBottom.setText(R.string.btn_cancel);

                    if(m_strCartNo == null )
                        runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
                    else
                        runTaskThree();
                }else{
                    showCancelDialog();
                }
            }
        });

        setGoogleAnalytics("디자인포토북 업로드");
    }

    @Override
    public void onBackPressed() {
        // Back asks for the same confirmation as the cancel button instead of closing at once.
        showCancelDialog();
    }


    /**
     * Rebuilds the page list and the upload queue from the album JSON stored in preferences. It
     * finds the album whose albumId equals the selected book's, turns each arrBook element into a
     * page and queues every image that has one, tagged with upload type, page number, page code
     * and page type. Any exception, such as a missing "Albums" array, is caught and leaves the
     * lists as filled up to that point.
     */
    public void loadAlbum(){
        arrayBook.clear();
        arrayUploadImage.clear();
        m_nAlbumPhotoCnt = 0;
        m_lTotalSize = 0;

        SharedPreferences setting = getSharedPreferences("stylephoto", 0);
        try {
            String curAlbumJSON = "";
            // Category 200 reads key_album_bunhal; any other category reads key_album_advance.
            if(curBookInfo.getCategory()== 200)
                curAlbumJSON = "key_album_bunhal";
            else
                curAlbumJSON = "key_album_advance";

            JSONObject jsonOutSide = new JSONObject(setting.getString(curAlbumJSON,"{}"));
            JSONArray jsonArrayAlbums = jsonOutSide.getJSONArray("Albums");
            for(int i=0; i<jsonArrayAlbums.length(); i++){
                JSONObject item = jsonArrayAlbums.getJSONObject(i);
                // Only the first album with a matching id is used; the break after its pages ends
                // the search.
                if(!item.isNull("albumId") && item.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId() ){
                    //앨범정보 읽어온다.
                    JSONArray jsonArrayBook = (JSONArray) item.get("arrBook");
                    for(int m=0; m<jsonArrayBook.length(); m++){
                        AlbumPageItem pageItem = new AlbumPageItem((JSONObject) jsonArrayBook.get(m));
                        arrayBook.add(pageItem);

                        // Counted before the page's images are tagged, so with page types 1, 2, 3,
                        // 3 the images on the two type-3 pages get PageNum 1 and 2.
                        if(pageItem.getPageType() == 3)
                            m_nPageCount++;

                        for(int k=0; k<pageItem.getPageImageList().size(); k++){ //업로드할 사진아이템 셋팅
                            AlbumImageItem iItem = pageItem.getPageImageList().get(k);
                            if(iItem.haveImage()){
                                // Cover, prologue and epilogue images get page number 1, images on
                                // pages of type 6, 8 or 9 are neither queued nor counted, and
                                // every other type is sent as "page" with the current page count.
                                if(pageItem.getPageType() == 1 ){
                                    iItem.m_strUploadType = "cover";
                                    iItem.setPageNume(1);
                                }else if(pageItem.getPageType() == 2){
                                    iItem.m_strUploadType = "prol";
                                    iItem.setPageNume(1);
                                }else if(pageItem.getPageType() == 4) {
                                    iItem.m_strUploadType = "epil";
                                    iItem.setPageNume(1);
                                }else if(pageItem.getPageType() == 6
                                        || pageItem.getPageType() == 8
                                        || pageItem.getPageType() == 9){
                                    continue;
                                }else {
                                    iItem.m_strUploadType = "page";
                                    iItem.setPageNume(m_nPageCount);
                                }
                                iItem.m_strPageCode = pageItem.getCode();
                                iItem.setPageType( pageItem.getPageType());
                                arrayUploadImage.add(iItem);
                                // File.length gives 0 for a missing file, so such an item adds
                                // nothing to the total.
                                long len = new File(pageItem.getPageImageList().get(k).getPath()).length();
                                m_lTotalSize+=len;
                                m_nAlbumPhotoCnt++;
                            }
                        }
                    }
                    break;
                }
            }
            Log.d("AAA", String.valueOf(m_nAlbumPhotoCnt));

            //표지 파일을 업로드한다.
            if(m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                // In album mode the rendered cover PNG named after the album id goes last as a
                // "thum" item with page and image number 1 and the code of the second page; this
                // needs at least two pages, since otherwise get(1) throws and the catch below
                // leaves the thumbnail out.
                AlbumImageItem coverItem = new AlbumImageItem();
                String coverBookFile = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN,String.valueOf(curBookInfo.getAlbumId()));
                coverItem.m_strLocalPath = coverBookFile;
                coverItem.m_strFullPath = coverBookFile;
                coverItem.m_strUploadType = "thum";
                coverItem.setPageNume(1);
                coverItem.setImageNum(1);
                coverItem.m_strPageCode = arrayBook.get(1).getCode();
                arrayUploadImage.add(coverItem);
                long len = new File(coverBookFile).length();
                m_lTotalSize+=len;
                m_nAlbumPhotoCnt++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset after the try as well, so even a failed load starts from the ready state with
        // nothing counted as sent.
        m_lUploadSize = 0;
        m_nUploadFileCnt = 0;
        m_nUploadStatus = 0;           //0:ready, 1:uploading, 2:complete, -1:error
    }

    /**
     * Builds the one progress row for the whole book with cover image, album name, ready text and
     * total/uploaded size; removeAllViews keeps a rebuild from adding a second row.
     */
    private void InitView()
    {
        LinearLayout layoutItems = (LinearLayout)findViewById(R.id.layoutProgreeItems);
        layoutItems.removeAllViews();

        m_viewUploadProgress = getLayoutInflater().inflate(R.layout.item_album_upload, null);
        layoutItems.addView(m_viewUploadProgress);

        ImageView imgView = (ImageView) m_viewUploadProgress.findViewById(R.id.imgPhoto);
        // 표지 이미지로 썸네일 셋팅
        String coverBookFile = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN,String.valueOf(curBookInfo.getAlbumId()));
        imgView.setImageBitmap(Utils.getSafeDecodeBitmap( coverBookFile, 256));

        TextView txtFileName = (TextView) m_viewUploadProgress.findViewById(R.id.txtFileName);
        txtFileName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
        findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
        TextView txtProgress = (TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText);
        txtProgress.setText("업로드 준비중입니다.");
        TextView txtProgress2 = (TextView) m_viewUploadProgress.findViewById(R.id.txtProgressSize);
        String str = Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize);
        txtProgress2.setText(str);
    }

    private void goback() {
        finish();
    }


    /**
     * Broadcasts the end of the upload, then opens the cart with the cart number, the prices from
     * the end call, the page count and the upload settings; goback finishes this screen so it is
     * not left beneath the cart.
     */
    private void goToAlbumCart() {
        sendBroadcast(new Intent("com.inity.lguplusprint.photobook_upload_finished"));
        Intent intent =  new Intent(this, AlbumBunHalPrintCartActivity.class);
        intent.putExtra("key_cart_no", m_strCartNo);
        intent.putExtra("key_tidx", m_nTidx);
        intent.putExtra("key_from_where", m_nFromWhere);
        intent.putExtra("key_album_price", m_lAlbumPrice);
        intent.putExtra("key_album_add_price", m_lAddPrice);
        intent.putExtra("key_album_page_cnt", m_nPageCount);
        intent.putExtra("key_album_upload_url", m_strUpLoadUrl);
        intent.putExtra("key_size_id", m_strSizeId);
        intent.putExtra("key_count", m_nCount);
        startActivity(intent);
        goback();
    }

    //아직 업로드되지 않은 항목 최대 3개를 찾아 각각 태스크를 실행한다.
    private void runTaskThree(){
        // Scans in queue order for the first three items whose status is neither 1 nor 2, so both
        // 0 and -1 qualify, and starts one normal task per slot. Items are not marked 1 here; each
        // task's doInBackground does that. Example: statuses [2, 2, -1, 0, 0, 0] start slots 1, 2
        // and 3 on items 2, 3 and 4, and fewer free items leave later slots unstarted.
        int firtstIndex = -1;
        int secondIndex = -1;
        int thirdIndex = -1;
        for(int i=0; i<arrayUploadImage.size(); i++){
            AlbumImageItem iItem = arrayUploadImage.get(i);

            // Checked before the status test, so the loop ends on the item after the third index
            // is found.
            if(thirdIndex != -1) break;
            if(iItem.m_nUploadStatus != 1 && iItem.m_nUploadStatus != 2 ) {
                if(firtstIndex == -1){
                    firtstIndex = i;
                }else if(secondIndex == -1){
                    secondIndex = i;
                }else if(thirdIndex == -1){
                    thirdIndex = i;
                }
            }
        }

        if(firtstIndex != -1)
            runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, firtstIndex);

        if(secondIndex != -1)
            runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, secondIndex);

        if(thirdIndex != -1)
            runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, thirdIndex);

    }

    //아직 업로드되지 않은 첫 항목을 해당 순번의 태스크로 실행한다.
    private void runTaskNext(int id){
        // Marks the chosen item 1 on the main thread before starting its task, so another slot
        // finishing right after cannot choose the same item; when none is free the slot stays idle
        // and the last running task detects completion.
        int index = -1;
        for(int i=0; i<arrayUploadImage.size(); i++){
            AlbumImageItem pItem = arrayUploadImage.get(i);
            if(pItem.m_nUploadStatus != 1 && pItem.m_nUploadStatus != 2 ) {
                index = i;
                pItem.m_nUploadStatus = 1;
                break;
            }
        }

        if(index == -1) return; //전부다 업로드된 상태면 리턴

        if( id == ORDER_FIRST)
            runTaskFirst(TYPE_UPLOAD_NORMAL, id, index);
        else if(id == ORDER_SECOND)
            runTaskSecond(TYPE_UPLOAD_NORMAL, id, index);
        else if(id == ORDER_THIRD)
            runTaskThird(TYPE_UPLOAD_NORMAL, id, index);
    }

    /**
     * The three runTask methods differ only in slot field and flag; each replaces the slot's task
     * reference, so procCancel cancels only the latest task per slot. On API 11 and up plain
     * execute runs AsyncTasks one at a time, so the thread pool executor is needed for the slots
     * to upload in parallel.
     */
    private void runTaskFirst(int type, int id, int index){
        m_taskFirst = new TaskOnePrintUpload(type, id, index);
        if (Build.VERSION.SDK_INT >= 11)
            m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskFirst.execute();
        isRunFirst = true;
    }

    private void runTaskSecond(int type, int id, int index){
        m_taskSecond = new TaskOnePrintUpload(type, id, index);
        if (Build.VERSION.SDK_INT >= 11)
            m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskSecond.execute();
        isRunSecond = true;
    }

    private void runTaskThird(int type, int id, int index){
        m_taskThird = new TaskOnePrintUpload(type, id, index);
        if (Build.VERSION.SDK_INT >= 11)
            m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskThird.execute();
        isRunThird = true;
    }

    /**
     * Returns 1 as soon as one item is not done and 0 when all items are 2 or the queue is empty;
     * callers only compare the result with 0.
     */
    private int getNotFinishedCount()
    {
        int nCount = 0;

        for(int i=0; i<arrayUploadImage.size(); i++) {
            if(arrayUploadImage.get(i).m_nUploadStatus != 2) {
                nCount = 1;
                break;
            }
        }
        return nCount;
    }

    /**
     * Sums the local-path file lengths of done items; used after a failure to drop the bytes
     * counted for uploads that did not complete.
     */
    private int getUploadedSize()
    {
        int nSize = 0;
        AlbumImageItem iItem;
        File file;
        for(int i=0; i<arrayUploadImage.size(); i++) {
            iItem = arrayUploadImage.get(i);
            if(iItem.m_nUploadStatus == 2) {
                file = new File(iItem.m_strLocalPath);
                nSize += file.length();
            }
        }

        return nSize;
    }

    private void procCancel()
    {
        // Set before the tasks are cancelled so any task callback still to run returns without
        // starting more uploads; cancel(true) also makes the counting stream throw on its next
        // write.
        m_bIsCanceled = true;

        //태스크 종료
        if(m_taskFirst!=null)
            m_taskFirst.cancel(true);
        if(m_taskSecond != null)
            m_taskSecond.cancel(true);
        if(m_taskThird != null)
            m_taskThird.cancel(true);

        // On completion the end call runs, and its onPostExecute opens the cart when it succeeds.
        // Otherwise the activity just closes.
        if(m_bComplete ) {
            // Cleared so that a later call, such as a cancel confirmed while the end call runs,
            // only finishes the screen.
            m_bComplete = false;
            new TaskPrintUploadResult().execute();
            return;
        }

        finish();
    }

    //업로드 취소
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("업로드를 취소하시겠습니까?").setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        procCancel();
                    }
                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //JPEG, PNG가 아닌 파일은 JPEG 임시파일로 변환해서 업로드 경로를 바꾼다.
    private boolean ConvertImageMimeType(AlbumImageItem imageItem)
    {
        // Reads the first four bytes of the item's path for the current mode; a file in either
        // accepted format is left as it is, anything else is decoded through CommonUtils.getBitmap
        // and rewritten as a quality-100 JPEG in the cache directory, and the item's path for that
        // mode is pointed at the new file. Any exception returns false and leaves the path
        // unchanged.
        String strPath = (m_nFromWhere==GlobalConst.WHERE_ALBUM)?imageItem.m_strFullPath:imageItem.m_strLocalPath;

        try {
            File file = new File (strPath);
            byte[] buff = new byte[4];
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
            is.read(buff, 0, 4);
            is.close();

            // JPEG 또는 PNG 파일이면 변환하지 않는다.
            if ((buff[0] ==  (byte) 0xFF) && (buff[1] ==  (byte) 0xD8) && (buff[2] ==  (byte) 0xFF) ||
            (buff[0] ==  (byte) 0x89) && (buff[1] ==  (byte) 0x50) && (buff[2] ==  (byte) 0x4E) && (buff[3] ==  (byte) 0x47))
            {
                return true;
            }

            //임시파일 생성후 JPEG 형태로 converting해준다.
            String strFullPath = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR,   "temp" + System.currentTimeMillis());
            Uri photoUri = Uri.fromFile(new File(strPath));
            FileOutputStream fos = new FileOutputStream (new File (strFullPath));
            try {
                CommonUtils.getBitmap(photoUri, this).compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            if(m_nFromWhere== GlobalConst.WHERE_ALBUM)
                imageItem.setFullPath(strFullPath);
            else
                imageItem.setLocalPath(strFullPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Uploads the one queue item at pos as a multipart POST; type and orderNum decide what
     * onPostExecute starts next, and the counting stream publishes progress while the body is
     * written.
     */
    private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>
    {
        GlobalStat m_globalStat;
        List<NameValuePair> paramList;

        String m_strRep = "";
        boolean m_bIsFailProc = false;
        int type;
        int orderNum;
        int pos;


        public TaskOnePrintUpload(int type, int orderNum, int pos) {
            this.type = type;
            this.orderNum = orderNum;
            this.pos = pos;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a first upload of item 0 builds the progress row, so every fresh start,
            // including a retry without a cart number, rebuilds it while normal tasks reuse it.
            if(type == TYPE_UPLOAD_FIRST && pos == 0)
                InitView();

            paramList = new ArrayList<>();
            m_globalStat = (GlobalStat) getApplication();
            m_bIsFailProc = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Uses the activity-wide status rather than this task's, so any running task redraws
            // the same row; onPostExecute also calls this directly after a failure.
            switch(m_nUploadStatus) {
                case 0:
                    findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    TextView txtReadyUpload = (TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText);
                    txtReadyUpload.setText("업로드 준비중입니다.");
                    break;

                case -1:
                    findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    TextView txtErrorUpload = (TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText);
                    txtErrorUpload.setText("오류가 발생하였습니다.");
                    break;

                case 1:
                    findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    TextView txtProgress = (TextView) findViewById(R.id.txtProgressText);
                    txtProgress.setText("사진을 업로드 중입니다. 잠시만 기다려 주세요.");

                    // Multiplying before dividing keeps the integer percent exact: 3,000,000 of
                    // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                    int nPercent = (int) ((m_lUploadSize * 100) / m_lTotalSize);
                    ProgressBar progressBar = (ProgressBar) m_viewUploadProgress.findViewById(R.id.progressBar);
                    progressBar.setProgress(nPercent);
                    TextView txtPercent = (TextView) m_viewUploadProgress.findViewById(R.id.txtPercent);
                    txtPercent.setText(String.format("%d%%", nPercent));
                    break;

                case 2:
                    findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    TextView txtFinished = (TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText);
                    txtFinished.setText("업로드 완료 하였습니다.");
                    break;
            }

            TextView txtProgress2 = (TextView) m_viewUploadProgress.findViewById(R.id.txtProgressSize);
            String str = Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize);
            txtProgress2.setText(str);
        }



        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Conversion may replace the path that is uploaded; cancellation is checked right
                // after, so a cancelled task sends nothing. The shared status moves from ready to
                // uploading only once, and a 2 or -1 already set is kept.
                AlbumImageItem iItem = arrayUploadImage.get(pos);
                ConvertImageMimeType(iItem);
                if(isCancelled()) return null;
                // 파일업로드 전송
                if (m_nUploadStatus == 0)
                    m_nUploadStatus = 1;

                paramList.clear();
                // A done item sends no request and publishes nothing; onPostExecute then treats
                // the task as a success and moves on.
                if( iItem.m_nUploadStatus == 2) { //이미 업로드 완료면 통과
                }else{
                    iItem.m_nUploadStatus = 1;
                    paramList.clear();
                    // The first upload has no cart number yet; the server's reply supplies it.
                    if(m_strCartNo!=null && !m_strCartNo.equals(""))
                        paramList.add(new BasicNameValuePair("CartNo", m_strCartNo ));

                    paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
                    paramList.add(new BasicNameValuePair("PIdx", String.valueOf(curBookInfo.getPidx())));
                    //DESIGN: Tidx
                    if(m_nTidx != 0 )
                        paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));

                    // In album mode ImgNum is the stored image number plus one. In the other mode
                    // Page is pos + 1, CoverGB is Y for pos 0, PrologueGB for pos 1 and EpilogueGB
                    // for the last counted item; with 10 queued items, pos 9 is the epilogue.
                    if(m_nFromWhere == GlobalConst.WHERE_ALBUM)
                    {
                        paramList.add(new BasicNameValuePair("Code", iItem.m_strPageCode));
                        paramList.add(new BasicNameValuePair("Type", iItem.m_strUploadType));
                        paramList.add(new BasicNameValuePair("PageNum", String.valueOf(iItem.getPageNum())));
                        paramList.add(new BasicNameValuePair("ImgNum", String.valueOf(iItem.getImageNum()+1)));
                        paramList.add(new BasicNameValuePair("Rotation", String.valueOf(iItem.getRotation())));
                        paramList.add(new BasicNameValuePair("TrimX", String.valueOf(iItem.getTrimX())));
                        paramList.add(new BasicNameValuePair("TrimY", String.valueOf(iItem.getTrimY())));
                        paramList.add(new BasicNameValuePair("TrimWidth", String.valueOf(iItem.getTrimWidth())));
                        paramList.add(new BasicNameValuePair("TrimHeight", String.valueOf(iItem.getTrimHeight())));
                    }else{ //SM
                        if(iItem.haveEdge)
                            paramList.add(new BasicNameValuePair("Border", "Y"));
                        else
                            paramList.add(new BasicNameValuePair("Border", "N"));
                        paramList.add(new BasicNameValuePair("Page", String.valueOf(pos + 1)));
                        if( pos == 0 )
                            paramList.add(new BasicNameValuePair("CoverGB", "Y"));
                        else
                            paramList.add(new BasicNameValuePair("CoverGB", "N"));

                        if(pos == 1)
                            paramList.add(new BasicNameValuePair("PrologueGB", "Y"));
                        else
                            paramList.add(new BasicNameValuePair("PrologueGB", "N"));

                        if(pos == m_nAlbumPhotoCnt-1 )
                            paramList.add(new BasicNameValuePair("EpilogueGB", "Y"));
                        else
                            paramList.add(new BasicNameValuePair("EpilogueGB", "N"));

                        paramList.add(new BasicNameValuePair("Size", m_strSizeId));
                    }

                    Log.i("Request", "No : " + String.valueOf(pos) + ", threadNum: " + String.valueOf(orderNum) + " PageNum: " + String.valueOf(iItem.getPageNum()) + ", ImgNum: " + String.valueOf(iItem.getImageNum()+1)  + " FileName: "  + iItem.m_strLocalPath );
                    //파일업로드 및 서버에서 응답이 넘어올때까지 대기함
                    if(m_nFromWhere == GlobalConst.WHERE_ALBUM)
                        m_strRep = postHttpImg("https://upload.example:8443/API2/DSBookUpload.asp", paramList, "FileName", iItem.m_strFullPath,  pos);
                    else
                        m_strRep = postHttpImg("https://upload.example:8443/API2/SMBookUpload.asp", paramList, "FileName", iItem.m_strLocalPath,  pos);

                    // Checked again after the reply so a cancelled task changes no status.
                    if(isCancelled()) return null;
                    //성공시 카트번호 받으면 저장함
                    JSONObject jResult = new JSONObject(m_strRep);
                    JSONObject jResultData = jResult.getJSONObject("paramset");
                    if (jResultData.getString("rt").equals("success")){
                        m_strCartNo = jResultData.getString("cartno");
                        iItem.m_nUploadStatus = 2;
                        // The shared status becomes complete only when no item remains unfinished.
                        if(getNotFinishedCount() == 0)
                            m_nUploadStatus = 2;
                    }else{
                        Log.d("Request", "Fail: Pos-" + String.valueOf(pos));
                        iItem.m_nUploadStatus = -1;
                        m_nUploadStatus = -1;
                        m_bIsFailProc = true;
                    }
                    //업로드 상태에 맞게 화면 갱신
                    publishProgress();
                }
            } catch (Exception e) {
                // The item keeps status 1 here; onPostExecute sets it to -1.
                Log.i("Request", "Exception-Fail: Pos-" + String.valueOf(pos));
                Log.e("error", e.getLocalizedMessage());
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The slot's flag is cleared before any early return so the run flags stay accurate.
            if(orderNum==ORDER_FIRST) isRunFirst = false;    else    if(orderNum==ORDER_SECOND) isRunSecond = false;    else    if(orderNum==ORDER_THIRD) isRunThird = false;

            if(isCancelled() || m_bIsCanceled) return;
            // A failed task starts no successor, so its slot stays idle, while its item at -1
            // stays eligible for runTaskNext in slots still running; bytes are rolled back to the
            // completed files and the row is redrawn.
            if(m_bIsFailProc) { //전송실패일때
                ((AlbumImageItem)arrayUploadImage.get(pos)).m_nUploadStatus = -1;
                m_lUploadSize = getUploadedSize();
                onProgressUpdate();

                //모든 태스크가 끝났거나 첫 업로드에서 실패하면 재전송 상태로 바꾼다.
                if(!isRunFirst && !isRunSecond && !isRunThird ||  type == TYPE_UPLOAD_FIRST){  //기본값 업로드는 무조건 취소시킨다.

                    if(type == TYPE_UPLOAD_FIRST) //첫 업로드에서 실패하면 카트번호를 지우고 처음부터 다시 요청한다.
                        m_strCartNo = null;

                    //실패처리
                    Toast.makeText(AlbumBunHalUploadProgressActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
                    m_btnBottom.setText(R.string.btn_re_upload);
                    m_bCancelByOther = true;
                    TextView txtProgress = (TextView) findViewById(R.id.txtProgressText);
                    txtProgress.setText("올리기중 오류가 발생하였습니다.");
                }
                return;
            }

            // Completion is checked only by the last task to finish; a task finishing while others
            // run just takes the next item.
            if(!isRunFirst && !isRunSecond && !isRunThird){
                //모든 파일 업로드 완료 확인
                if (getNotFinishedCount() == 0) {
                    m_bComplete = true;
                    procCancel();        //업로드 완료 처리
                    return;
                }
            }
            //전송 성공시
            m_nUploadStatus = 1;
            // After resetting the shared status to uploading, a successful first upload fans out
            // to three slots, and a normal task continues in its own slot.
            if(type==TYPE_UPLOAD_FIRST)
                runTaskThree();
            else
                runTaskNext(orderNum);
        }

        /**
         * Sends each pair as a euc-kr text part and the file as part strFile, with 5 s connect and
         * 10 s read timeouts, and reads the reply as euc-kr. Any exception, including the one the
         * counting stream throws on cancel, is caught, so the result stays ""; the client is shut
         * down in every case.
         */
        public String postHttpImg(String newUrl, List<NameValuePair> pairs, String strFile, String strFileName, int pos) throws Exception {
            String result = "";
            HttpResponse response = null;
            HttpClient client = null;
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                client = new DefaultHttpClient(httpParams);
                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(newUrl);

                ProgressBarListener listener = new ProgressBarListener(pos);
                MultipartEntityWithProgressBar mpEntity = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);

                for(int i=0; i<pairs.size(); i++) {
                    NameValuePair pair = pairs.get(i);
                    mpEntity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("euc-kr")));
                }

                mpEntity.addPart(strFile, new FileBody(new File(strFileName)));

                httpPost.setEntity(mpEntity);
                response = client.execute(httpPost, localContext);
                if(response != null){
                    result = Utils.convertStreamToString( response.getEntity().getContent(), "euc-kr" );
                    Log.d("log", "result = " + result);
                }

                else {
                    result = "";
                }

            } catch (Exception e) {
                Log.v("myApp", "Some error came up");
            } finally {
                if(client != null)
                    client.getConnectionManager().shutdown();
            }
            return result;
        }

        /**
         * Wraps the output stream so every byte written for the request body passes through the
         * counting stream.
         */
        public class MultipartEntityWithProgressBar extends MultipartEntity {
            private final ProgressBarListener listener;
            public MultipartEntityWithProgressBar(final HttpMultipartMode mode, final ProgressBarListener listener, final HttpPost httpPost ) {
                super(mode);
                this.listener = listener;
            }

            @Override
            public void writeTo(OutputStream outstream) throws IOException {
                super.writeTo(new CountingOutputStream(outstream, listener ));
            }

            /**
             * transferred counts this request only, while m_lUploadSize is shared by all three
             * tasks, so it is changed under the activity's lock and capped at the total.
             */
            public class CountingOutputStream extends FilterOutputStream {

                private final ProgressBarListener listener;
                private long transferred;

                public CountingOutputStream( OutputStream out, ProgressBarListener listener ) {
                    super(out);
                    this.listener = listener;
                    this.transferred = 0;
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Overridden because FilterOutputStream's array write would otherwise go
                    // through write(int) one byte at a time.
                    out.write(b, off, len);
                    this.transferred += len;
                    synchronized (AlbumBunHalUploadProgressActivity.this) {
                        m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + len);
                    }
                    this.listener.updateTransferred(this.transferred );

                    // Throwing aborts the request body as soon as the task is cancelled.
                    if(isCancelled()) throw new IOException("Upload cancelled");
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    this.transferred++;
                    synchronized (AlbumBunHalUploadProgressActivity.this) {
                        m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + 1);
                    }
                    this.listener.updateTransferred(this.transferred );

                    if(isCancelled()) throw new IOException("Upload cancelled");
                }
            }
        }

        /**
         * Ignores both position and byte count; each call just publishes progress, and
         * onProgressUpdate redraws from the shared fields.
         */
        public class ProgressBarListener {
            public ProgressBarListener(int position){
            }

            public void updateTransferred(long transferred ) {
                publishProgress();
            }
        }
    }



    /**
     * Closes the upload after every item is done, sending cart number, session key, user id (empty
     * unless login type is 1), Tidx when nonzero, size, cover name and order count; a success
     * stores price and addprice for goToAlbumCart.
     */
    private class TaskPrintUploadResult extends AsyncTask<Void, Void, Void>
{
    GlobalStat m_globalStat;
    List<NameValuePair> paramList;

    String m_strRep = "";
    boolean m_bIsFailProc = false;

    public TaskPrintUploadResult() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        paramList = new ArrayList<>();
        m_globalStat = (GlobalStat) getApplication();
        m_bIsFailProc = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if(m_strCartNo != null && !m_strCartNo.equals(""))
                paramList.add(new BasicNameValuePair("CartNo", m_strCartNo ));
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            if(UtilsMe.getUserLoginType(AlbumBunHalUploadProgressActivity.this) == 1)
                paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(AlbumBunHalUploadProgressActivity.this)));
            else
                paramList.add(new BasicNameValuePair("UserID", ""));

            //DESIGN: Tidx
            if(m_nTidx != 0)
                paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));

            paramList.add(new BasicNameValuePair("Size", m_strSizeId));
            paramList.add(new BasicNameValuePair("CoverNM", m_strCoverName));
            paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nCount)));

            String url;
            if(m_nFromWhere == GlobalConst.WHERE_ALBUM)
                url ="https://upload.example:8443/API2/DSBookUploadEnd.asp";
            else
                url ="https://upload.example:8443/API2/SMBookUploadEnd.asp";

            // The reply is parsed in the same paramset/rt shape as each file upload; any
            // exception, including an unparsable reply, marks the call failed.
            m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalUploadProgressActivity.this, url, paramList);

            Log.d("log","CartNo = " + m_strCartNo + " result = " + m_strRep);

            JSONObject jResult = new JSONObject(m_strRep);
            JSONObject jResultData = jResult.getJSONObject("paramset");
            //데이터가 제대로 넘어왔을때
            if (jResultData.getString("rt").equals("success")){
                m_lAlbumPrice = jResultData.getLong("price");
                m_lAddPrice = jResultData.getLong("addprice");
            }else{
                m_bIsFailProc = true;
            }
        }catch (Exception e) {
            Log.e("error", e.getLocalizedMessage());
            m_bIsFailProc = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The cart opens only when the end call succeeded. Otherwise the screen shows the error
        // and closes, as a cancel does.
        if (m_bIsFailProc) {
            Toast.makeText(AlbumBunHalUploadProgressActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
            goback();
            return;
        }
        goToAlbumCart();
    }
}

}
