/*
 * Shows two help pages, print information and price information, as swipeable tabs whose content
 * URLs come from the server. onCreate picks the starting tab from the intent, builds the pager and
 * paints the tab header. The pager adapter inflates a WebView for each page and starts a
 * background request for it. Each result is parsed on the UI thread and the chosen URL is loaded
 * into that page's WebView, while a failure shows a message and closes the screen. m_nSelTab is
 * shared by the header clicks, the pager's page listener and drawTab, and m_taskList tracks
 * running requests so onDestroy can cancel them and close their dialogs.
 */
package com.alleno.photo.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfosHelpActivity extends BaseActivity {
    /**
     * Assigned by the pager adapter when each page is inflated, just before that page's request
     * starts, so the request always finds its target WebView set.
     */
    WebView m_webPrintInfo, m_webPriceInfo;

    /**
     * These tab indexes equal the pager positions, so m_nSelTab can be passed straight to
     * setCurrentItem.
     */
    final int TAB_PRINT_INFO = 0;
    final int TAB_PRICE_INFO = 1;
    int m_nSelTab = 0;
    int m_nSelAction = 0;

    private ViewPager mPager;
    /**
     * Requests add themselves in onPreExecute and remove themselves in onPostExecute, so whatever
     * is still listed at destroy time has not finished.
     */
    private final List<TaskGetPrintInfo> m_taskList = new ArrayList<>();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//calls onCreate() of super class
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_tab_wrapper);

        // Action code 31 opens on the price tab, and any other value, including a missing extra
        // read as 0, opens on the print tab. For example, key_action 31 gives m_nSelTab 1, so
        // drawTab highlights the right tab and moves the pager to page 1.
        m_nSelAction = getIntent().getIntExtra("key_action", 0);
        if(m_nSelAction == 31)
            m_nSelTab = TAB_PRICE_INFO;
        else
            m_nSelTab = TAB_PRINT_INFO;
        // InitView must run first because drawTab calls setCurrentItem on mPager, which is only
        // assigned there.
        InitView();
        drawTab();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt a network call already in progress, but a cancelled
        // AsyncTask never reaches onPostExecute, so its dialog has to be dismissed here instead.
        for (TaskGetPrintInfo task : m_taskList) {
            task.cancel(false);
            if (task.m_dlgWait != null)
                task.m_dlgWait.dismiss();
            task.m_dlgWait = null;
        }
        m_taskList.clear();
        super.onDestroy();
    }

    private void InitView()
    {
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfosHelpActivity.this.finish();
            }
        });

        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_help);
        mPager = (ViewPager) findViewById(R.id.pager);
        PagerAdapterClass mViewPagerAdapter = new PagerAdapterClass(getApplicationContext());
        mPager.setAdapter(mViewPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swiping updates the selected index and repaints the header, so the highlighted
                // tab follows the page.
                m_nSelTab = arg0;
                drawTab();
            }
        });
    }
    // Tab 그리기
    private void drawTab(){

        TextView txtTabLeft = (TextView) findViewById(R.id.txtTabLeft);
        TextView txtTabRight = (TextView) findViewById(R.id.txtTabRight);

        txtTabLeft.setText(R.string.tab_print_info);
        txtTabRight.setText(R.string.tab_price_info);

        // The active tab gets the on colour and background and loses its click listener. The other
        // tab gets a listener that sets m_nSelTab and repaints, which in turn moves the pager.
        if(m_nSelTab == TAB_PRINT_INFO){
            txtTabLeft.setTextColor(getResources().getColor(R.color.tab_text_on));
            txtTabLeft.setBackgroundResource(R.drawable.top_tab_on);
            txtTabLeft.setOnClickListener(null);

            txtTabRight.setTextColor(getResources().getColor(R.color.tab_text_off));
            txtTabRight.setBackgroundResource(R.drawable.top_tab);
            txtTabRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_nSelTab = TAB_PRICE_INFO;
                    drawTab();
                }
            });
        }else if(m_nSelTab == TAB_PRICE_INFO){
            txtTabLeft.setTextColor(getResources().getColor(R.color.tab_text_off));
            txtTabLeft.setBackgroundResource(R.drawable.top_tab);
            txtTabLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    m_nSelTab = TAB_PRINT_INFO;
                    drawTab();
                }
            });

            txtTabRight.setTextColor(getResources().getColor(R.color.tab_text_on));
            txtTabRight.setBackgroundResource(R.drawable.top_tab_on);
            txtTabRight.setOnClickListener(null);
        }
        // Moving the pager to a different page fires onPageSelected, which repaints once more with
        // the same index.
        mPager.setCurrentItem(m_nSelTab);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView(WebView target, String url)
    {
        // Zoom uses the built-in controls. Below API 11 the on-screen zoom buttons are hidden
        // through getZoomButtonsController, looked up by reflection, and any failure there is
        // ignored so the page still loads.
        target.getSettings().setSupportZoom(true);
        target.getSettings().setBuiltInZoomControls(true);
        if (android.os.Build.VERSION.SDK_INT < 11) {
            try {
                Method method = target.getClass().getMethod(
                        "getZoomButtonsController");
                ZoomButtonsController zoom_controller = (ZoomButtonsController) method
                        .invoke(target, (Object[]) null);
                zoom_controller.getContainer().setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        target.getSettings().setJavaScriptEnabled(true);
        target.loadUrl(url);

        target.setWebViewClient(new WebViewClientClass());
    }

    /**
     * Each page gets its own request. Kind 1 is print info and kind 2 is price info, matching
     * pager positions 0 and 1. m_strRep holds the raw response text and m_bIsFailed records
     * whether the network call threw.
     */
    private class TaskGetPrintInfo extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        int m_nFocusedInfoKind;
        List<NameValuePair> m_paramList;

        String m_strRep;

        public TaskGetPrintInfo(int pageKind) {
            m_nFocusedInfoKind = pageKind;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            // The user cannot dismiss this blocking dialog; only onPostExecute or onDestroy closes
            // it.
            m_dlgWait = new ProgressDialog(InfosHelpActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            m_taskList.add(this);

            m_paramList = new ArrayList<>();
            // The app version is the only request parameter.
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(InfosHelpActivity.this)));
            m_bIsFailed = false;

        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Kind 1 posts to the print-info endpoint and kind 2 to the cost endpoint.
                if(m_nFocusedInfoKind == 1) {
                    m_strRep = Utils.postHttpSSL_euckr(InfosHelpActivity.this, "https://app.service.example:8443/API2/InfoPrint.asp", m_paramList);
                }else if(m_nFocusedInfoKind == 2){
                    m_strRep = Utils.postHttpSSL_euckr(InfosHelpActivity.this, "https://app.service.example:8443/API2/InfoCost.asp", m_paramList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is only flagged here, because the Toast and finish must run on the
                // UI thread in onPostExecute.
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;
            // The task is removed before any early return below, so onDestroy never touches a
            // finished task.
            m_taskList.remove(this);

            if(m_bIsFailed){
                Toast.makeText(InfosHelpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                // A failed request closes the whole screen, even if the other tab has already
                // loaded.
                InfosHelpActivity.this.finish();
                return;
            }

            JSONObject jobRes = null;
            String retText = "";
            try {
                // The expected shape is an object with paramset, whose rt is success and whose
                // info array holds htmlgb plus htmlurl or imgurl. A missing key throws and ends in
                // the generic error branch at the bottom.
                jobRes = new JSONObject(m_strRep).getJSONObject("paramset");
                retText = jobRes.getString("rt");
                if (retText.equals("success")) {
                    JSONArray jobPriceInfos = jobRes.getJSONArray("info");
                    String url = "";
                    // Only the first info entry is used. An empty array leaves url empty, so
                    // nothing is loaded and the screen stays open on a blank page.
                    if(jobPriceInfos.length() > 0) {
                        String htmlGb = jobPriceInfos.getJSONObject(0).getString("htmlgb");//Y : url, N : img
                        if(htmlGb.equals("Y")){
                            url = jobPriceInfos.getJSONObject(0).getString("htmlurl");
                        }else{
                            url = jobPriceInfos.getJSONObject(0).getString("imgurl");
                        }
                    }
                    if(url.length() > 0) {
                        if(m_nFocusedInfoKind == 1)
                            showWebView(m_webPrintInfo, url);
                        else if(m_nFocusedInfoKind == 2)
                            showWebView(m_webPriceInfo, url);
                        else{
                            Toast.makeText(InfosHelpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                            InfosHelpActivity.this.finish();
                            return;
                        }

                    }
                } else {
                    // On any rt other than success, the server's rtmsg is shown as-is before
                    // closing.
                    retText = jobRes.getString("rtmsg");
                    Toast.makeText(InfosHelpActivity.this, retText, Toast.LENGTH_SHORT).show();
                    InfosHelpActivity.this.finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(InfosHelpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                InfosHelpActivity.this.finish();
            }
        }
   }


    private class PagerAdapterClass extends PagerAdapter{

        private LayoutInflater mInflater;

        public PagerAdapterClass(Context c){
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public void startUpdate(View arg0) {
        }

        /**
         * Each call inflates the same layout, stores its WebView in the field for that position
         * and starts a new request, so a page the pager re-creates fetches again. Position 0 is
         * print info, and every other position is price info.
         */
        public Object instantiateItem(View pager, int position) {
            View v = null;
            if(position == 0){
                v = mInflater.inflate(R.layout.sub_infoweb, null);
                m_webPrintInfo = (WebView) v.findViewById(R.id.webView);
                new TaskGetPrintInfo(1).execute();
            }else{
                v = mInflater.inflate(R.layout.sub_infoweb, null);
                m_webPriceInfo = (WebView) v.findViewById(R.id.webView);
                new TaskGetPrintInfo(2).execute();
            }
            ((ViewPager)pager).addView(v, 0);

            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager)pager).removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages, matching the two header tabs.
            return 2;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
    }

    /**
     * Returning true after loading the link in the same view keeps navigation inside this WebView
     * instead of handing the link to another app.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
