/*
 * Shows the event popup that IntroActivity prepared: either the downloaded body image scaled to
 * the screen width, or a web page in a WebView. Closing with the button or with back stores the
 * checkbox choice and the current time in the "stylephoto" preferences, which IntroActivity reads
 * to skip the popup for a day. When the image cannot be decoded, the activity closes without
 * saving, and IntroActivity then moves on to its main menu.
 */
package com.alleno.photo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import java.util.Date;

public class PopupActivity extends BaseActivity {

	ProgressBar Pbar;
	int m_nEventPopupIdx = -1;
	String m_strPopupUrl = "";
	/**
	 * Mirrors the checkbox and is saved as today_noshow when the popup closes.
	 */
	boolean m_bNoShowToday = false;
	WebView m_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
		setContentView(R.layout.activity_popup);
		
		m_nEventPopupIdx = getIntent().getIntExtra("key_popup_idx", -1);
		// For image popups this holds the image URL and goes unused; only the web branch loads it.
		m_strPopupUrl = getIntent().getStringExtra("key_popup_url");
		
		Pbar = (ProgressBar)findViewById(R.id.progressBar);  
		
		CheckBox chkNoShow3day = (CheckBox)findViewById(R.id.chkNoShow3day);
		chkNoShow3day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_bNoShowToday = isChecked;
			}
		});
		
		findViewById(R.id.txtBtnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doFinish(true);
			}
		});
		
		if (getIntent().getBooleanExtra("key_popup_is_image", false)) {
			findViewById(R.id.scrollImageView).setVisibility(View.VISIBLE);
			// Decodes the file IntroActivity saved under the body prefix and the same index.
			Bitmap bitmap = Utils.getSafeDecodeBitmap(String.format("%s%d.jpg", GlobalConst.EVENT_POPUP_BODY, m_nEventPopupIdx), 0);
			if (bitmap == null) {
				doFinish(false);
				return;
			}
			Bitmap resizedBitmap = zoomBitmapByWidth(bitmap, Utils.getScreenWidth(PopupActivity.this));
			ImageView imgPopup = (ImageView)findViewById(R.id.imgPopup);
			imgPopup.setImageBitmap(resizedBitmap);
			
			if (resizedBitmap != bitmap) bitmap.recycle();
			Pbar.setVisibility(View.GONE);
		} else {
			findViewById(R.id.webView).setVisibility(View.VISIBLE);
			findViewById(R.id.scrollImageView).setVisibility(View.GONE);
			showWebView(m_strPopupUrl);
		}
	}
	
	/**
	 * Records the choice only when bSaveEvent is true, and an unchecked box stores false, clearing
	 * an earlier choice. Date.getYear counts from 1900 and getMonth from 0, hence the additions in
	 * the formatted date.
	 */
	private void doFinish(boolean bSaveEvent) {
		if (bSaveEvent) {
			SharedPreferences shortcutPrefs = getSharedPreferences("stylephoto", 0);
			long curr_date = System.currentTimeMillis();
			Date date = new Date(curr_date);
			
			String strToday = String.format("%4d-%02d-%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());
			
			SharedPreferences.Editor shortcutEditor = shortcutPrefs.edit();
			shortcutEditor.putBoolean("today_noshow", m_bNoShowToday);
			shortcutEditor.putString("noshow_date", strToday);
			shortcutEditor.putLong("noshow_date_start", curr_date);
			shortcutEditor.commit();
		}
		overridePendingTransition(0,0);
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// super already finishes the activity; doFinish still records the choice.
		super.onBackPressed();
		
		doFinish(true);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView(String uri){
		m_webView = (WebView)findViewById(R.id.webView);
		m_webView.getSettings().setSupportZoom(true);
		m_webView.getSettings().setBuiltInZoomControls(true);
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The Runnable is called directly, so it runs at once on this thread. Before Honeycomb the
		// zoom buttons are hidden through reflection, and any failure there is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					m_webView.getSettings().setDisplayZoomControls(false);		
				}
			};
			runnable.run();
		}
		else {
			try {
				java.lang.reflect.Method m = m_webView.getClass().getMethod("getZoomButtonsController");
				ZoomButtonsController z = (ZoomButtonsController) m.invoke(m_webView, null);
				z.getContainer().setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
		
		m_webView.getSettings().setJavaScriptEnabled(true);	
		m_webView.loadUrl(uri);		
	 
		m_webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress){
				
				// The bar is shown again whenever a load reports less than 100 and is hidden at
				// 100.
				if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE){
		        	Pbar.setVisibility(ProgressBar.VISIBLE);    
				}
				
		        Pbar.setProgress(progress);
		 
		        if (progress == 100) {
		        	Pbar.setVisibility(ProgressBar.GONE);
		        }
			}
		});
	}
	
	
	// 사진을 가로길이에 맞춰서 확대하는 함수 
	private Bitmap zoomBitmapByWidth(Bitmap bitmap, int widthPixels) {
		int nOrgWidth = bitmap.getWidth();
		int nOrgHeight = bitmap.getHeight();
				
		float fResizeWidth = (float)nOrgWidth;
		float fResizeHeight = (float)nOrgHeight;
		
		float scale = (float)widthPixels / fResizeWidth;
	    
		Matrix matrix = new Matrix();
		// Both scale factors reduce to widthPixels divided by the source width, so the aspect
		// ratio is kept; for example, a 360 by 600 image on a 720 pixel wide screen scales by 2 to
		// 720 by 1200.
		matrix.postScale(scale, (float)widthPixels / (fResizeWidth / fResizeHeight) / fResizeHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, nOrgWidth, nOrgHeight, matrix, true);
		
		// createBitmap can return the source itself, so the source is recycled only when a new
		// bitmap was made.
		if (resizedBitmap != bitmap) bitmap.recycle();
		return resizedBitmap;		
	}	
}
