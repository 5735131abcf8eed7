/*
 * Uploads a set of composed calendar page images to a server one file at a time while showing
 * byte-level progress, then opens the cart screen on success or the calendar viewer otherwise.
 * onCreate reads the calendar id and image paths, and loadAlbum totals the file sizes and reads
 * per-month metadata from preferences before the background task starts. The task posts each image
 * as a multipart request carrying the session key, cart number, calendar id and month index. A
 * counting stream adds written bytes to a shared counter, and a shared status code tells
 * onProgressUpdate which message or progress bar to show.
 */
package com.alleno.photo.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarUploadProgressActivity extends BaseActivity {
    ProgressDialog m_dlgWait = null;

    private JSONObject jsonCalendarCoverInfo;
    /**
     * Array of per-month entries, each read for its "midx" and "monthnm" strings; file index i
     * uses entry i-2.
     */
    private JSONArray jsonCalendarSubInfo;

    View m_viewUploadProgress;

    /**
     * Upload state shared between threads: 0 waiting, 1 uploading, 2 done, -1 failed; written by
     * doInBackground and read by onProgressUpdate.
     */
    int m_nUploadStatus;
    PostPrintUpload m_postPrintUpload;

    /**
     * Set only in onPostExecute after a run with no failure; it decides which screen runFinish
     * opens.
     */
    boolean m_bComplete = false;

    private int m_nSelFileCnt = 0;

    private long m_nCalendarId = -1;
    private int m_lAlbumPrice = 0;
    /**
     * Stays null until the first successful response supplies a cart number, which every later
     * request then sends.
     */
    private String m_strCartNo = null;

    /**
     * Sum of the sizes of the first 13 files; m_lUploadSize counts bytes written across all pages
     * and is never reset between files.
     */
    long m_lTotalSize = 0;
    long m_lUploadSize = 0;
    int m_nUploadFileCnt = 0;

    /**
     * onCreate replaces this array with the one from the intent, so these 14 slots are not used
     * once the activity starts.
     */
    public String[] m_arrAlbumFiles = new String[14]; // 커버1 + 달력12 + 남은페이지 1

    final int LOAD_ERR_MISSEDPHOTO = -2;
    final int LOAD_ERR_UNKNOWN = -1;
    final int LOAD_OK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.album_print_upload_progress);

        Intent intent = getIntent();
        m_nCalendarId = intent.getLongExtra("key_album_id", -1);
        m_arrAlbumFiles = intent.getStringArrayExtra("ComposePath");

        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_calendar_upload);

        // The null check must come first because loadAlbum reads the array; short-circuiting skips
        // it for a null array.
        if (m_arrAlbumFiles == null || !loadAlbum() || m_nCalendarId < 0 ) {
            Toast.makeText(this, "상품정보가 잘못되었습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The task is started only after validation; its onPreExecute builds the progress row on
        // the UI thread.
        m_postPrintUpload = new PostPrintUpload();
        m_postPrintUpload.execute();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runCancel();
            }
        });
        setGoogleAnalytics("포토달력 업로드");
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog instead of closing the screen directly.
        runCancel();
    }

    /**
     * Resets the counters and returns true only when the saved cover info holds a "calendarinfo"
     * array.
     */
    public boolean loadAlbum() {
        m_lTotalSize = 0;
        // Indexes 0 to 12 are read, so the array needs at least 13 entries; a missing file adds 0
        // because File.length returns 0.
        for (int i = 0; i < 13; i++) {
            File file = new File(m_arrAlbumFiles[i]);
            long len = file.length();
            m_lTotalSize += len;
        }

        m_lUploadSize = 0;
        m_nUploadFileCnt = 0;
        m_nUploadStatus = 0; // waiting
        // Every path in the array is uploaded, including any beyond the 13 whose sizes were
        // summed.
        m_nSelFileCnt = m_arrAlbumFiles.length ;

        SharedPreferences spre = getSharedPreferences("stylephoto", MODE_PRIVATE);
        try {
            // The "{}" default makes an absent preference parse to an empty object, so isNull is
            // true and loadAlbum returns false.
            jsonCalendarCoverInfo = new JSONObject(spre.getString("CALENDAR_COVERPOS", "{}"));
            if( !jsonCalendarCoverInfo.isNull("calendarinfo") ) {
                jsonCalendarSubInfo = jsonCalendarCoverInfo.getJSONArray("calendarinfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (jsonCalendarSubInfo != null);
    }

    /**
     * Builds a single progress row for the whole upload, showing the cover image as its thumbnail
     * and the "preparing" text.
     */
    private void InitView()
    {
        LinearLayout lnLayout = (LinearLayout) findViewById(R.id.layoutProgreeItems);
        m_viewUploadProgress = getLayoutInflater().inflate(R.layout.item_upload, null);
        lnLayout.addView(m_viewUploadProgress);

        ImageView imgThumbnail = (ImageView)m_viewUploadProgress.findViewById(R.id.imgPhoto);
        imgThumbnail.setImageBitmap(Utils.getSafeDecodeBitmap(Utils.getCalendarCoverComposePath(), 256));

        findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
        findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
        ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");

        ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(com.alleno.photo.Utils.formatSize(m_lTotalSize) + " / " + com.alleno.photo.Utils.formatSize(m_lUploadSize));
    }

    /**
     * Asks for confirmation; "yes" cancels the task and leaves at once, and because m_bComplete is
     * still false the calendar viewer is opened.
     */
    private void runCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        builder.setMessage("업로드를 취소하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Passing true interrupts the worker thread; the counting stream also
                        // checks isCancelled and aborts the POST in progress.
                        m_postPrintUpload.cancel(true);

                        runFinish();
                    }
                })
                .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void runFinish() {
        if (m_bComplete) {
            Intent intent = new Intent(this, CalendarCartActivity.class);
            intent.putExtra("key_cart_no", m_strCartNo);
            intent.putExtra("key_album_id", m_nCalendarId);
            intent.putExtra("key_album_price", m_lAlbumPrice);

            startActivity(intent);
            finish();

            // Called after startActivity and finish so the switch to the cart screen has no
            // animation.
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(this, CalendarCurlActivity.class);
            intent.putExtra("CALENDAR_ID", m_nCalendarId);
            startActivity(intent);

            finish();
        }
    }

    private class PostPrintUpload extends AsyncTask<Void, Void, Void> {

        List<NameValuePair> paramList;
        GlobalStat m_globalStat;

        String m_strRep = "";
        /**
         * Becomes true on a server rejection or any exception in the loop; onPostExecute reads it
         * to choose failure or success.
         */
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            InitView();

            paramList = new ArrayList<NameValuePair>();
            // The application object supplies the session key sent as "PrivateKey" with each page.
            m_globalStat = ((GlobalStat) getApplication());

            m_bIsFailProc = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

            switch (m_nUploadStatus) {
                case 0: // waiting
                    findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
                    break;

                case 1: // uploading
                    findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.GONE);
                    // Example: 1,250,000 of 5,000,000 bytes gives 1,250,000 * 100 / 5,000,000 =
                    // 25, shown as "25%".
                    int percentage = (int) (m_lUploadSize * 100 / m_lTotalSize);
                    ((ProgressBar) m_viewUploadProgress.findViewById(R.id.progressBar)).setProgress(percentage);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtPercent)).setText(String.format("%d%%", percentage));
                    break;

                case 2: // done
                    findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 완료하였습니다.");
                    break;

                case -1: // failed
                    findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("오류가 발생하였습니다.");
                    break;
            }
            ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(com.alleno.photo.Utils.formatSize(m_lTotalSize) + " / " + com.alleno.photo.Utils.formatSize(m_lUploadSize));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                for (int i = 0; i < m_nSelFileCnt; i++) {
                    // Cancellation is checked before each page so no new request starts after the
                    // user cancels.
                    if (isCancelled()) {
                        break;
                    }

                    // Only moves from waiting, so a -1 set by an earlier rejected page is kept for
                    // the remaining pages.
                    if (m_nUploadStatus == 0) {

                        m_nUploadStatus = 1;
                    }
                    // The list is reused, so it is cleared to keep one page's parameters out of
                    // the next request.
                    paramList.clear();
                    paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
                    if (m_strCartNo != null) {
                        paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
                    }
                    else {
                        // The first request sends an empty cart number; the server's reply
                        // supplies the one used afterwards.
                        paramList.add(new BasicNameValuePair("CartNo", ""));
                    }
                    paramList.add(new BasicNameValuePair("CIdx", ""+m_nCalendarId));
                    // Index 0 is the cover (MIdx 0), index 1 the total page (MIdx 13), and index i
                    // from 2 maps to calendarinfo entry i-2, e.g. i=2 reads entry 0 and i=13 reads
                    // entry 11.
                    if (i == 0) { // 0 = cover
                        paramList.add(new BasicNameValuePair("MIdx", "0"));
                        paramList.add(new BasicNameValuePair("MonthNm", "cover"));
                    }
                    else if (i == 1) { // 1= total
                        paramList.add(new BasicNameValuePair("MIdx", "13"));
                        paramList.add(new BasicNameValuePair("MonthNm", "total"));
                    }
                    else {
                        paramList.add(new BasicNameValuePair("MIdx", jsonCalendarSubInfo.getJSONObject(i-2).getString("midx")));
                        paramList.add(new BasicNameValuePair("MonthNm", jsonCalendarSubInfo.getJSONObject(i-2).getString("monthnm")));
                    }
                    // the session key (first entry) is left out of the log
                    Log.d("Request", "PostHttpImg : " + paramList.subList(1, paramList.size()).toString());
                    // postHttpImg returns "" after any transport error, which makes the JSON parse
                    // below throw and ends the run as failed.
                    m_strRep = postHttpImg("https://upload.example:8443/API2/CalendarUpload.asp", paramList, "FileName", m_arrAlbumFiles[i], i);

                    // An aborted request also yields "", so leaving here skips parsing it.
                    if (isCancelled()) {
                        return null;
                    }

                    // The reply is expected to hold a "paramset" object with "rt", and either
                    // "cartno" on success or "rtmsg" on rejection.
                    JSONObject json = new JSONObject(m_strRep);
                    JSONObject jsonPslist = json.getJSONObject("paramset");
                    if (jsonPslist.getString("rt").equals("success")) {
                        if (m_strCartNo == null) {
                            m_strCartNo = jsonPslist.getString("cartno");
                        }
                         // Done is set only when the last file succeeds and no page failed.
                         if (i == m_nSelFileCnt - 1 && !m_bIsFailProc)
                            m_nUploadStatus = 2;
                    } else {
                        // A server-side rejection does not stop the loop; the remaining pages are
                        // still sent, but the upload ends as failed. The server's message is shown
                        // on the UI thread.
                        m_nUploadStatus =  -1;
                        m_bIsFailProc = true;
                        final String strMsg = jsonPslist.getString("rtmsg");
                        // Toast must be shown on the UI thread, so it is posted from this
                        // background thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(CalendarUploadProgressActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // One update per page, so the status set from this page's response is shown.
                    publishProgress();
                }
            } catch (Exception e) {
                Log.e("error", e.getLocalizedMessage());
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // An exception in the loop or a page the server rejected counts as failure here, and
            // the cart is not opened.
            if (m_bIsFailProc) {

                Toast.makeText(CalendarUploadProgressActivity.this, "서버요청에 실패하였습니다", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CalendarUploadProgressActivity.this, "업로드 완료 하였습니다.", Toast.LENGTH_SHORT).show();

                m_bComplete = true;
                runFinish();
            }
        }

        /**
         * Sends one multipart POST with a fresh client: each parameter becomes a text part in
         * euc-kr, then the file goes in the part named by fileName. Returns the body decoded as
         * euc-kr, or "" after any exception.
         */
        public String postHttpImg(String url, List<NameValuePair> params, String fileName, String fileDir, int nPageSeq) throws Exception{
            String result = "";
            HttpClient httpClient = null;

            /* Data transfer */
            try{
                /* Create HTTP Client */
                httpClient = new DefaultHttpClient();
                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);

                ProgressBarListener progressBarListener = new ProgressBarListener(nPageSeq);

                MultipartEntityWithProgressBar multipartEntity = new MultipartEntityWithProgressBar(
                        HttpMultipartMode.BROWSER_COMPATIBLE, progressBarListener, httpPost);


                for(int i=0; i<params.size(); i++){
                    NameValuePair nameValuePair = params.get(i);
                    multipartEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), "text/plain", Charset.forName("euc-kr")));
                }

                File uplodFile = new File(fileDir);

                multipartEntity.addPart(fileName, new FileBody(uplodFile));

                httpPost.setEntity(multipartEntity);

                // Writing the entity happens inside execute, so the counting stream updates
                // progress during this call.
                HttpResponse httpResponse = httpClient.execute(httpPost, localContext);

                if(httpResponse != null) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    result = Utils.convertStreamToString(inputStream, "euc-kr");
                    Log.d("log", "result = " + result);
                }
            }catch(Exception e){
                Log.v("myApp", "Some error came up");
            }finally{
                if(httpClient != null) {
                    // The client is created per call, so its connections are released here whether
                    // the request succeeded or not.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return result;
        }

        /**
         * Each call publishes progress, queueing a UI refresh that reads the shared status and
         * byte counters; the arguments are not used.
         */
        public class ProgressBarListener {
            public ProgressBarListener(int nPageSeq) {
            }

            public void updateTransferred(long num) {
                publishProgress();
            }
        }

        /**
         * Multipart entity whose body is written through a counting stream, giving progress and
         * cancellation per write.
         */
        public class MultipartEntityWithProgressBar extends MultipartEntity {
            private final ProgressBarListener listener;
            private HttpPost m_httpPost;

            public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost post) {
                super(mode);
                this.listener = listener;
                this.m_httpPost = post;
            }

            @Override
            public void writeTo(OutputStream outstream) throws IOException {
                super.writeTo(new CountingOutputStream(outstream, this.listener));
            }

            public class CountingOutputStream extends FilterOutputStream {
                private final ProgressBarListener listener;
                private long transferred;

                public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
                    super(out);
                    this.listener = listener;
                    this.transferred = 0;
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    // Writing the whole chunk to the wrapped stream at once avoids
                    // FilterOutputStream's default of one write per byte.
                    out.write(b, off, len);
                    this.transferred += len;
                    synchronized (CalendarUploadProgressActivity.this) {
                        // Counted bytes include multipart headers and text parts, so they can pass
                        // the sum of file sizes; the cap keeps the percent at or below 100.
                        // Example: 9,999,900 of 10,000,000 plus 4,096 stores 10,000,000.
                        m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + len);
                    }
                    this.listener.updateTransferred(this.transferred);
                    if( isCancelled() ) {
                        // Aborting makes execute throw, which postHttpImg catches, and
                        // doInBackground then returns at its cancellation check.
                        m_httpPost.abort();
                        return;
                    }
                }

                public void write(int b) throws IOException {
                    out.write(b);
                    this.transferred++;
                    synchronized (CalendarUploadProgressActivity.this) {
                        // Same capped, synchronized update as the chunked write, one byte at a
                        // time.
                        m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + 1);
                    }
                    this.listener.updateTransferred(this.transferred);
                    if( isCancelled() ) {
                        m_httpPost.abort();
                        return;
                    }
                }
            }
        }
    }
}
