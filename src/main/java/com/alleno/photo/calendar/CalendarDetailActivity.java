/*
 * Shows the details of one calendar product, chosen by the integer extra "key_pidx", and downloads
 * what is needed to start making it. onCreate reads the id and builds the views, then starts
 * TaskGetSizeDetail. That task posts the id, parses price, size, name and spec into fields, and
 * caches up to four banner images. showInfo then copies those fields into text views and builds a
 * pager with one fragment per banner. The select button starts TaskGetCalendarData, which keeps
 * the response JSON in the application object and downloads the template images. It then opens the
 * gallery screen for 13 photos and closes this one.
 */
package com.alleno.photo.calendar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.sliding.HorizontalViewPager;
import com.alleno.photo.sliding.RecycleUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarDetailActivity extends BaseActivity{
    int m_nCurPageIndex = 0;

    /**
     * These strings are written by TaskGetSizeDetail on its worker thread and read by showInfo on
     * the UI thread; the empty defaults are what the views show until a response is parsed.
     */
    String m_strSizeTitle = "";
    String m_strType = "";
    String m_strPrice = "";
    String m_strName = "";
    String m_strRealSize = "";
    String m_strPhotoCnt;
    String m_strResolution = "";
    String m_strSpec = "";

    /**
     * Holds the 1-based slot numbers (1 to 4) of banners that exist locally; its size reaching 1
     * triggers the first early display.
     */
    Vector<Integer> m_vtBannerImageIdxs;
    private HorizontalViewPager mViewPager;

    JSONObject jsonParams;
    /**
     * Banner URLs, kept in the same order as m_vtBannerImageIdxs; each entry becomes one pager
     * page, and the size also bounds the next button and the page label.
     */
    Vector<String> m_vBannerServerPaths;
    /**
     * Set true only after the detail task succeeds, just before the final showInfo call.
     */
    boolean m_bBannerLoaded = false;

    /**
     * Product id sent as the CIdx parameter by both tasks and passed on to the gallery screen; -1
     * means the extra was absent.
     */
    int m_nCalendarId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_calendar_size_detail);

        m_nCalendarId = getIntent().getIntExtra("key_pidx", -1);
        // Any negative id, including the -1 default, closes the screen before any request is made.
        if(m_nCalendarId < 0){
            Toast.makeText(this, "잘못된 캘린더 정보입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            // finish() does not end onCreate, so this return keeps the views and task from being
            // set up for a closing activity.
            return;
        }

        m_strType = getIntent().getStringExtra("Type");

        m_strSizeTitle = getIntent().getStringExtra("Name");

        // Both vectors must exist before the task starts, because its worker thread appends to
        // them.
        m_vtBannerImageIdxs = new Vector<Integer>();
        m_vBannerServerPaths = new Vector<String>();

        // initView runs before the task so that mViewPager is assigned before showInfo uses it.
        initView();

        new TaskGetSizeDetail().execute();
        setGoogleAnalytics("포토달력 정보");
    }

    private void initView(){
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.imagePrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page the click does nothing, so the index never goes below 0.
                if (mViewPager.getCurrentItem() == 0) {

                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });
        findViewById(R.id.imageNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 4 banners the last index is 3, so a click there does nothing; otherwise it
                // moves one page forward.
                if (mViewPager.getCurrentItem() == m_vBannerServerPaths.size() - 1) {

                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTitle.setText(R.string.title_product_info);

        //여기서 선택버튼을 눌렀을때,
        findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs a new download task, which ends by opening the gallery screen or
                // by closing this one on failure.
                new TaskGetCalendarData().execute();
            }
        });
        // Assigned after the listeners are attached; they read mViewPager only when clicked.
        mViewPager = (HorizontalViewPager) findViewById(R.id.viewpager_container);
    }



    @Override
    public void onBackPressed() {
        // goBack already calls finish(), and the default back handling then runs as well.
        goBack();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try{
            // Walks the window's view tree through RecycleUtils; any exception is caught so that
            // super.onDestroy still runs.
            RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        }catch(Exception e){e.printStackTrace();}

        System.gc();

        super.onDestroy();
    }

    private void goBack(){finish();}

    private void showInfo(boolean fast){
        TextView txt;
        txt = (TextView) findViewById(R.id.txtType);
        txt.setText(m_strName);

        txt = (TextView) findViewById(R.id.txtCost);
        txt.setText(m_strPrice);

        txt = (TextView) findViewById(R.id.txtRealSize);
        txt.setText(m_strRealSize);

        txt = (TextView) findViewById(R.id.txtSpec);
        txt.setText(m_strSpec);

        // Builds a new adapter from whatever paths are collected at the moment of the call. It
        // runs once early from onProgressUpdate and again in onPostExecute with the full list, so
        // the second adapter replaces the first.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < m_vBannerServerPaths.size(); i++) {
            adapter.addFragment(CalendarBannerFragment.newInstance(m_vBannerServerPaths.elementAt(i)));
        }
        mViewPager.setAdapter(adapter);
        // Setting the limit to the page count keeps every banner fragment loaded rather than only
        // the neighbours.
        mViewPager.setOffscreenPageLimit(m_vBannerServerPaths.size());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                TextView txt = (TextView) findViewById(R.id.txtPage);
                // Example: selecting index 0 of 4 banners shows "1 / 4".
                txt.setText((arg0 + 1) + " / " + m_vBannerServerPaths.size());

                // The prev arrow is hidden on the first page and the next arrow on the last; with
                // a single banner both are hidden.
                if (arg0 == 0) {
                    findViewById(R.id.imagePrev).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imagePrev).setVisibility(View.VISIBLE);
                }

                if (arg0 == m_vBannerServerPaths.size() - 1) {
                    findViewById(R.id.imageNext).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imageNext).setVisibility(View.VISIBLE);
                }
            }

        });
        // The label is set directly because onPageSelected does not fire for the initial page.
        txt = (TextView) findViewById(R.id.txtPage);
        txt.setText("1 / " + m_vBannerServerPaths.size());
    }

    /*캘린더 상세 정보와 배너 이미지를 받아옴*/
    private class TaskGetSizeDetail extends AsyncTask<Void, Void, Void>{
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait != null){
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(CalendarDetailActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            // Not cancelable, so the user waits until the detail request finishes or fails.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();

            m_paramList.add(new BasicNameValuePair("CIdx", m_nCalendarId + ""));
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Posts CIdx over HTTPS through the Utils helper and logs the raw response.
                m_strRep = Utils.postHttpSSL_euckr(CalendarDetailActivity.this, "https://app.calendar-shop.example:8443/API2/CalendarDetail.asp", m_paramList);
                Log.e("Result:", m_strRep);
                JSONObject rootObj = new JSONObject(m_strRep);
                JSONObject obj = rootObj.getJSONObject("paramset");
                // Any rt value other than "success" marks failure, and no fields are filled.
                if (obj.getString("rt").equals("success")) {
                    // Groups thousands with commas: a price of 12000 becomes "12,000" followed by
                    // the won suffix.
                    DecimalFormat df = new DecimalFormat("#,##0");
                    m_strPrice = df.format(obj.getLong("price")) + "원";
                    // A size of "20x30" is shown as "20 X 30".
                    m_strRealSize = obj.getString("size").replace("x", " X ");
                    m_strName = obj.getString("prdnm");
                    m_strPhotoCnt = obj.getString("resolution");
                    m_strSpec = obj.getString("pageinfo");

                    // Checks the four fixed keys img1 to img4 in order.
                    for (int i = 0; i < 4; i++) {
                        boolean bExist = false;
                        // The cache file name comes from the URL string's hashCode, so the same
                        // URL reuses the file already on disk.
                        String strTmpPath = UtilsMe.getCalendarSizeImgLocalPath("" + obj.getString("img" + (i + 1)).hashCode());
                        if (new File(strTmpPath).exists()) {
                            bExist = true;
                        } else {
                            // Downloads only when the file is missing. The image is then decoded
                            // with a 1024 limit, scaled to the screen width and written back as
                            // JPEG over the same path.
                            bExist = Utils.downloadImage_with_Get(obj.getString("img" + (i + 1)), strTmpPath );
                            if(bExist){
                                Bitmap bm = Utils.getSafeDecodeBitmap(strTmpPath, 1024);
                                int nWidth = Utils.getScreenWidth(CalendarDetailActivity.this);
                                bm = Utils.zoomBitmapByWidth(bm, nWidth);
                                Utils.saveBitmap2File(bm, strTmpPath, Bitmap.CompressFormat.JPEG);
                                bm.recycle();
                            }
                        }

                        // Slots that fail to download are skipped, so if only img1 and img3 load
                        // the indices are [1, 3] and the pager has two pages.
                        if(bExist){
                            m_vtBannerImageIdxs.add(i + 1);
                            m_vBannerServerPaths.add(obj.getString("img" + (i + 1)));

                            // Publishes after the first usable banner so the details appear while
                            // the remaining images are still downloading.
                            if(m_vtBannerImageIdxs.size() == 1){
                                publishProgress();
                            }
                        }
                    }
                } else {
                    m_bIsFailed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Missing JSON keys, a bad number or a network error all end here and count as
                // failure.
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            showInfo(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait != null){
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // On failure the screen shows an error toast and closes instead of displaying partial
            // data.
            if(m_bIsFailed){
                Toast.makeText(CalendarDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try{
                // A failure inside showInfo is reported with a separate response-error message
                // before the screen closes.
                m_bBannerLoaded = true;
                showInfo(false);
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(CalendarDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    //캘린더 템플릿 이미지 다운로드를 위한 Task
    private class TaskGetCalendarData extends AsyncTask<Void, Void, Void>{
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait != null){
                m_dlgWait.dismiss();
            }

            m_dlgWait = new ProgressDialog(CalendarDetailActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("템플릿  다운로드중입니다. 다운로드는 몇분정도 걸릴수 있습니다.");
            // Cancelling the dialog cancels the task. The worker checks isCancelled between
            // downloads, and AsyncTask does not run onPostExecute for a cancelled task, so no
            // gallery screen opens.
            m_dlgWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    TaskGetCalendarData.this.cancel(true);
                }
            });
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("CIdx", m_nCalendarId + ""));
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                m_strRep = Utils.postHttpSSL_euckr(CalendarDetailActivity.this, "https://app.calendar-shop.example:8443/API2/CalendarData.asp", m_paramList);
                JSONObject rootObj = new JSONObject(m_strRep);
                JSONObject obj = rootObj.getJSONObject("paramset");
                if (obj.getString("rt").equals("success")) {

                  ((GlobalStat)getApplication()).setCalendarCoverPos(obj.toString());

                    // The whole paramset JSON has already been stored in the application object
                    // before this first cancellation check.
                    if(isCancelled())
                        return null;

                    //표지 이미지 다운로드

                    String url = obj.getString("cover");
                    // Each file is saved at a path derived from its URL; a failed cover download
                    // stops the task and skips the remaining files.
                    boolean bRet = Utils.downloadImage_with_Get(url,  Utils.getCalendarSDCardFullPath( url));
                    if(!bRet)  {
                        m_bIsFailed = true;
                        return null;
                    }

                    if(isCancelled())
                        return null;

                    //캘린더 빈장 다운로드
                    url = obj.getString("background");
                    bRet = Utils.downloadImage_with_Get(url,  Utils.getCalendarSDCardFullPath(url) );
                    if(!bRet){
                        m_bIsFailed = true;
                        return null;
                    }

                    if(isCancelled())
                        return null;

                    //달력전용 이미지 다운로드
                    url = obj.getString("totalmonth");
                    // The month image path is computed first and the cancellation check comes
                    // before the download.
                    String str = Utils.getCalendarSDCardFullPath(url);
                    if(isCancelled())
                        return null;

                    bRet = Utils.downloadImage_with_Get(url, str);
                    if(!bRet){
                        m_bIsFailed = true;
                        return null;
                    }

                    if(isCancelled())
                        return null;

                    //각페이지별 힌트 다운로드
                    JSONArray arr = obj.getJSONArray("calendarinfo");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        url = obj.getString("img");
                        str = Utils.getCalendarSDCardFullPath(url);
                        bRet = Utils.downloadImage_with_Get(url, str);
                        if(!bRet){
                            m_bIsFailed = true;
                            return null;
                        }

                        if(isCancelled())
                            return null;
                    }
                } else {
                    m_bIsFailed = true;
                }
            } catch (Throwable  e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait != null){
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            if(m_bIsFailed){
                Toast.makeText(CalendarDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            //달력은  13장임
            int num = 13;
            Intent intent = new Intent(CalendarDetailActivity.this, FolderGalleryWithUboxActivity.class);
            // The gallery screen receives the calendar origin flag, photo count, limit type 2 and
            // the same product id.
            intent.putExtra("key_from_where", GlobalConst.WHERE_CALENDAR);
            intent.putExtra("key_count", num );
            intent.putExtra("limit_type", 2);
            intent.putExtra("key_pidx", m_nCalendarId);
            // Turns off the transition animation for the switch to the gallery screen.
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }

}
