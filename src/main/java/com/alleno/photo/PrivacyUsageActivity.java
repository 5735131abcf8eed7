/*
 * Shows one of two server-provided text documents in a WebView, chosen by the "IsUsage" extra,
 * with "Title" as the heading. onCreate reads both extras, then InitView wires the close button
 * and WebView and starts GetUsagePolicyTask. The task posts to one of two endpoints, reads the
 * "paramset" JSON object and keeps the text in strHtml. onPostExecute either shows a toast with
 * the returned message or wraps the text in HTML and loads it. The task and the WebViewClient
 * callbacks share dlgLoading for the progress dialog.
 */
package com.alleno.photo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PrivacyUsageActivity extends BaseActivity implements View.OnClickListener{
	
	private WebView mWebView;
	String m_strTitle;
	/**
	 * True selects the access-terms endpoint and the "accessterms" key; false, also the default
	 * when the extra is absent, selects the personal-info endpoint and key.
	 */
	boolean m_bIsUsage;
	
	/**
	 * The task and each page start both create a new dialog here, so this field only ever refers
	 * to the latest one.
	 */
	LoadingDialog dlgLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window.setStatusBarColor exists only from API 21, so older devices keep the theme
		// colour.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}
		setContentView(R.layout.activity_privacy_usage);
		
		m_strTitle = getIntent().getStringExtra("Title");
		m_bIsUsage = getIntent().getBooleanExtra("IsUsage", false);
		
		InitView();
	}
	
	private void InitView()
	{
		TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTitle.setText(m_strTitle);
		
		findViewById(R.id.img_close).setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setVerticalScrollbarOverlay(true);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);

		mWebView.setWebViewClient(new WebViewClient(){
	       	@Override
	       	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	       		// Every page start replaces the shared dlgLoading reference with a new dialog,
	       		// so one still showing from an earlier load is dismissed first.
	       		if(dlgLoading != null && dlgLoading.isShowing())
	       		{
	       			dlgLoading.dismiss();
	       		}
	       		dlgLoading = new LoadingDialog(PrivacyUsageActivity.this);
	       		dlgLoading.show();
	       		
	       		super.onPageStarted(view, url, favicon);
	       	}
       		
	       	@Override
	       	public void onPageFinished(WebView view, String url) {
	       		if(dlgLoading != null && dlgLoading.isShowing())
	       		{
	       			dlgLoading.dismiss();
	       		}
	       		
	       		super.onPageFinished(view, url);
	       	}
	          
	       	@Override
	       	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	       		if(dlgLoading != null && dlgLoading.isShowing())
	       		{
	       			dlgLoading.dismiss();
	       		}
	       		
	       		super.onReceivedError(view, errorCode, description, failingUrl);
	       	}
		});

		
		// The task starts only after the WebViewClient is set, so the later loadDataWithBaseURL
		// call also passes through onPageStarted and onPageFinished.
		new GetUsagePolicyTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.img_close:
			finish();
			break;
		}
	}
	
	/*
	 * class GetUsagePolicyTask - 이용약관 또는 개인정보 처리방침 조회 작업
	 * */
	class GetUsagePolicyTask extends AsyncTask<String, String, String> {

		/**
		 * This stays empty unless the server reports success, and onPostExecute uses that
		 * emptiness to choose between a toast and loading the page.
		 */
		String strHtml = "";
		
		@Override
		protected void onPreExecute() {
			dlgLoading = new LoadingDialog(PrivacyUsageActivity.this);
			dlgLoading.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String strResultData = "";
            
            try {
            	String urlAccess = "https://api.imageshop.example:8443/API2/AccessTerms.asp";
            	String urlPerson = "https://api.imageshop.example:8443/API2/PersonalInfo.asp";
            	
            	// Both requests send an empty parameter list; only the URL and the JSON key differ
            	// between the two documents.
            	if(m_bIsUsage)
            		strResultData = Utils.postHttpSSL_euckr(PrivacyUsageActivity.this, urlAccess, nameValuePairs);
            	else
            		strResultData = Utils.postHttpSSL_euckr(PrivacyUsageActivity.this, urlPerson, nameValuePairs);
                
            	JSONObject jsonObject = new JSONObject(strResultData);
            	JSONObject jsonObject2 = jsonObject.getJSONObject("paramset");
            	
            	// When "rt" is not "success", the server's "rtMsg" is returned and becomes the
            	// toast text.
            	if(!jsonObject2.getString("rt").equals("success"))
            	{
            		return jsonObject2.getString("rtMsg");
            	}
            	else
            	{
            		if(m_bIsUsage)
            			strHtml = jsonObject2.getString("accessterms");
            		else
            			strHtml = jsonObject2.getString("personalinfo");
            	}
            }
            catch (Exception e) {
            	e.printStackTrace();
            	return "네트워크상태가 원활하지 못합니다. WIFI상태를 체크해주세요";
            }
            
            // Null means success; onPostExecute then ignores the result and uses strHtml.
            return null;
    	}

		@Override
		protected void onPostExecute(String strResult) {
			if(dlgLoading != null && dlgLoading.isShowing())
			{
				dlgLoading.dismiss();
			}
			
			if(strHtml.equals(""))
			{
				Toast.makeText(PrivacyUsageActivity.this, strResult, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Only CRLF pairs become line breaks, so "A\r\nB" turns into "A<br/>B", but a bare
				// "\n" stays as it is.
				strHtml = "<html><body style='padding:10px; background-color:rgb(192,192,192)'>" + strHtml.replace("\r\n", "<br/>") + "</body></html>";
				mWebView.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
			}
				
			super.onPostExecute(strResult);
		}
	}
}
