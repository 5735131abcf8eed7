/*
 * Loads one kind of information page into a WebView, with the address supplied by the server. The
 * caller passes the request URL and an info kind in the intent; the kind chooses the title and
 * which app version is posted. TaskGetPrintInfo posts the version, collects one URL per entry of
 * the JSON reply, and loads the first one. A failed request, an error reply, an empty list or an
 * unparsable reply shows a toast and finishes the activity. onDestroy cancels the task and
 * dismisses its dialog.
 */
package com.alleno.photo.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfosActivity extends BaseActivity
{
	WebView m_webView;
	
	/**
	 * 서버로 부터 받을 결과 url
	 * */
	String m_strResultUrl;
	
	/**
	 * 안내 종류
	 * 1 : 포토 인화 안내
	 * 2 : 가격 정보
	 * 3 : 나의 센터 안내
	 * 4 : 모바일 앨범 인화 주의사항
	 * 5 : 모바일 앨범 상품 안내
	 * */
	int m_nInfoKind = -1;
	
	/**
	 * 서버로 부터 받은 자료 리스트
	 * */
	Vector<String> m_vtUrls;
	
	/**
	 * Kept so onDestroy can cancel the running request and dismiss its dialog.
	 */
	TaskGetPrintInfo m_task;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// set status bar's color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_infos);
		
		// The server endpoint comes from the caller. If the extra is missing, null is passed as
		// the address to the post call.
		m_strResultUrl = getIntent().getStringExtra("key_request_url");
		// With the default -1 no switch case matches, so the title keeps its layout text.
		m_nInfoKind = getIntent().getIntExtra("key_info_kind", -1);
		
		InitView();
		
		// Created before the task starts, because onPostExecute appends the parsed URLs to it.
		m_vtUrls = new Vector<String>();
		
		m_task = new TaskGetPrintInfo();
		m_task.execute();
	}
	
	@Override
	protected void onDestroy()
	{
		if (m_task != null) {
			// After cancel, AsyncTask does not call onPostExecute, so the dialog would stay on
			// screen unless it is dismissed here.
			m_task.cancel(true);
			if (m_task.m_dlgWait != null)
				m_task.m_dlgWait.dismiss();
			m_task.m_dlgWait = null;
		}
		super.onDestroy();
	}
	
	private void InitView() {
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView)findViewById(R.id.txtTopTitle);
		
		// Kinds 4 and 5 share the album-product title.
		switch(m_nInfoKind) {
		case 1:
			title.setText(R.string.title_photo_print_info);
			break;
		case 2:
			title.setText(R.string.title_price_info);
			break;
		case 3:
			title.setText(R.string.title_center_info);
			break;
		case 4:
			title.setText(R.string.title_album_product);
			break;
		case 5:
			title.setText(R.string.title_album_product);
			break;
		}
	}
	
	private class WebViewClientClass extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Opens followed links inside this WebView instead of an external browser. Returning
			// true tells the WebView the load was handled here.
			view.loadUrl(url);
			return true;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView(String strUrl)
	{
		m_webView = (WebView) findViewById(R.id.webView);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setBuiltInZoomControls(true);
		
		// Before Honeycomb, the zoom buttons are hidden through reflection. Any failure is ignored
		// and the buttons stay visible.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			try{
				Class<?> clazz = m_webView.getClass();
				Method method = clazz.getMethod("getZoomButtonsController");
				ZoomButtonsController zoomButtonsController = (ZoomButtonsController)method.invoke(m_webView, null);
				zoomButtonsController.getContainer().setVisibility(View.GONE);
			}catch (Exception e) {
			}

		}
			
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.loadUrl(strUrl);
			m_webView.setWebViewClient(new WebViewClientClass()); // 새위창 안열리게
	}
	
	private class TaskGetPrintInfo extends AsyncTask<Void, Void, Void>
	{
		boolean m_bIsFailed = false;
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(InfosActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();
			
			// Kind 4 reports the album app version. Every other kind reports the main app version.
			if(m_nInfoKind == 4) {
				m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion_album(InfosActivity.this)));
			}
			else {
				m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(InfosActivity.this)));
			}
			
			
			
			m_bIsFailed = false;
		}
		String m_strRep;
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				m_strRep = Utils.postHttpSSL_euckr(InfosActivity.this, m_strResultUrl, m_paramList);
			}catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailed)
			{
				Toast.makeText(InfosActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				try
				{
					JSONObject jObj = new JSONObject(m_strRep);
					jObj = jObj.getJSONObject("paramset");
					String rt = jObj.getString("rt");	// 응답받은 결과가 성공(success) Or 실패(failure) 체크
					
					// success 일경우 데이터 분석
					if(rt.equals("success"))
					{
						JSONArray infos = jObj.getJSONArray("info");
						for(int i = 0; i < infos.length(); i ++)
						{
							// Entries flagged htmlgb "Y" contribute their page URL, and all others
							// their image URL. The WebView loads either kind.
							if(infos.getJSONObject(i).getString("htmlgb").equals("Y"))
								m_vtUrls.add(infos.getJSONObject(i).getString("htmlurl"));
							else
								m_vtUrls.add(infos.getJSONObject(i).getString("imgurl"));
						}
						
						// Only the first URL is displayed; the rest are collected but not shown.
						if(m_vtUrls.size() > 0)
							showWebView(m_vtUrls.elementAt(0));
						else
						{
							Toast.makeText(InfosActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					else
					{
						// When rt is anything but success, the server's own message is shown
						// before the screen closes.
						String rtmsg = jObj.getString("rtmsg");// 오류메세지
						Toast.makeText(InfosActivity.this, rtmsg,Toast.LENGTH_SHORT).show();
						
						finish();
					}
				}catch (Exception e) {
					e.printStackTrace();
					
					Toast.makeText(InfosActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
}
