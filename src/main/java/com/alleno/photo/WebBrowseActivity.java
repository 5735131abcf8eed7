/*
 * Shows either a web page or server-provided HTML in a WebView, under a title bar with a back
 * button. onCreate reads the link, title and usage flag from the launching intent, then InitView
 * either loads the link or, when no link was passed, runs GetUsagePolicyTask to fetch the HTML.
 * The WebViewClient callbacks and the task share the dlgLoading field: a page start or a fetch
 * shows a loading dialog, and a page finish, an error or the task's post-execute dismisses it.
 */
package com.alleno.photo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.dialog.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class WebBrowseActivity extends BaseActivity implements View.OnClickListener {
    String m_strUrlLink;
    String m_strTitle;
    boolean m_bFromAlbum = false;
    LoadingDialog dlgLoading;
    boolean m_bIsUsage;
    private final Handler handler = new Handler();
    private WebView mWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color can only be set from API 21 on, so older devices keep the theme's
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
        }
        setContentView(R.layout.activity_web_browse);
        m_strUrlLink = getIntent().getStringExtra("Link_Url");
        m_strTitle = getIntent().getStringExtra("Title");
        // Chooses which field the policy task reads: true selects "Usage", while false, which is
        // also the default when the extra is absent, selects "Policy".
        m_bIsUsage = getIntent().getBooleanExtra("Usage", false);
        InitView();

    }

    private void InitView() {
        ((TextView)findViewById(R.id.txtTopTitle)).setText(m_strTitle);
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);

        mWebView = (WebView)findViewById(R.id.web_view);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.getSettings().setJavaScriptEnabled(true); // javascript enabled!!
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect or new navigation can start while the previous dialog is still
                // showing, and the field is overwritten below, so dismissing first keeps only one
                // dialog on screen.
                if (dlgLoading != null && dlgLoading.isShowing()) {
                    dlgLoading.dismiss();
                }
                dlgLoading = new LoadingDialog(WebBrowseActivity.this);
                dlgLoading.show();
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dlgLoading != null && dlgLoading.isShowing()) {
                    dlgLoading.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (dlgLoading != null && dlgLoading.isShowing()) {
                    dlgLoading.dismiss();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // A null link means the caller expects HTML from the server instead of a URL.
        if (m_strUrlLink != null){
            mWebView.loadUrl(m_strUrlLink);
        }
        else {
            new GetUsagePolicyTask().execute();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBtnBack){
            finish();
        }
    }


    /**
     * Runs the POST off the UI thread. On success doInBackground stores the HTML in strHtml and
     * returns null; otherwise it returns a message for onPostExecute to toast.
     */
    class GetUsagePolicyTask extends AsyncTask<String, String, String> {

        String strHtml = "";
        @Override
        protected void onPreExecute() {
            dlgLoading = new LoadingDialog(WebBrowseActivity.this);
            dlgLoading.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response_contents;
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                response_contents = Utils.postHttpSSL_euckr(WebBrowseActivity.this,"", nameValuePairs);
                JSONObject rootaray = new JSONObject(response_contents);
                JSONObject Params = rootaray.getJSONObject("ParamSet");
                String strResult = Params.getString("Rt");
                // The reply must hold a ParamSet object with an Rt key. If either is missing, a
                // JSONException is thrown and handled by the catch below.
                if(strResult.equals("Success"))
                {
                    if (m_bIsUsage) strHtml = Params.getString("Usage");
                    else strHtml = Params.getString("Policy");
                    return null;
                }
                else
                {
                    // On a non-success result, the server's own message is passed on to be
                    // toasted.
                    return Params.getString("RtMsg");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parse failure returns this fixed message for the toast.
                return "네트워크상태가 원활하지 못합니다. WIFI상태를 체크해주세요";
            }
        }
        protected void onPostExecute(String result) {
            if (dlgLoading !=null && dlgLoading.isShowing())dlgLoading.dismiss();
            // strHtml stays empty unless the fetch succeeded, so an empty value means result holds
            // the text to show.
            if (strHtml.equals("")){
                Toast.makeText(WebBrowseActivity.this,result, Toast.LENGTH_LONG).show();
            }
            else {
                // With a null base URL, the HTML is loaded as plain data and relative links in it
                // resolve against about:blank.
                mWebView.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
            }
            super.onPostExecute(result);
        }

    }

}
