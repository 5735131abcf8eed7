/*
 * Shows the usage terms and the personal-information policy as two swipeable pages under a two-tab
 * bar. onCreate builds the views through InitView and then calls drawTab. drawTab highlights the
 * tab for m_nSelTab, gives only the other tab a click listener and moves the pager to that page.
 * Swiping calls drawTab again through the page-change listener, so tabs and pager stay in step
 * through the shared m_nSelTab. PagerAdapterClass inflates one WebView per page and loads each
 * page's URL; TaskGetInfo can instead post the app version, read both documents as HTML from a
 * JSON reply and hand them to showWebView.
 */
package com.alleno.photo.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SettingUsageActivity extends BaseActivity
{
	/**
	 * Set in instantiateItem when the pager builds each page, so both are null until then;
	 * anything that loads content into them, such as showWebView from TaskGetInfo, depends on the
	 * pages already existing.
	 */
	WebView m_webUsageInfo;
	WebView m_webPersonInfo;
	
	/**
	 * HTML texts taken from the Usage and Policy keys of TaskGetInfo's reply; they stay empty
	 * until a successful response arrives.
	 */
	String usage = "";	
	String person = "";
	
	// for Loading Dialog
	LoadingDialog dlgLoading;
	
	private ViewPager mPager;
	
	/**
	 * Tab ids double as ViewPager page indices: 0 is the left tab and first page, 1 the right tab
	 * and second page, which is why drawTab passes m_nSelTab straight to setCurrentItem.
	 */
	final int TAB_USAGE = 0;
	final int TAB_PERSON = 1;
	
	int m_nSelTab = TAB_USAGE;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ( Build.VERSION.SDK_INT >= 21 ) {
		    Window window = this.getWindow();
		    window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_tab_wrapper);
		m_nSelTab = TAB_USAGE;
		
		// InitView must run first because it creates mPager, which drawTab dereferences at its
		// end.
		InitView();
		
		drawTab();
		
	}	//end  of onCreate
	
	private void InitView()
	{
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		((View)findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.usage_policy); 

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapterClass(getApplicationContext()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int postion) 
            {
            	// A swipe records the new page as the selected tab and redraws; drawTab's
            	// setCurrentItem then targets the page that is already shown.
            	m_nSelTab = postion;
    			drawTab();
            }
        });
	}
	
	/**
	 * Repaints both tabs from m_nSelTab and syncs the pager. Each call swaps listeners: the
	 * selected tab gets none, so tapping it does nothing, while the other tab gets a listener that
	 * flips m_nSelTab and calls drawTab again. For example, with m_nSelTab equal to TAB_PERSON the
	 * right tab is drawn as on, the left as off and clickable, and the pager moves to page 1.
	 */
	private void drawTab()
	{
		TextView tabLeft = (TextView) findViewById(R.id.txtTabLeft);
        TextView tabRight = (TextView) findViewById(R.id.txtTabRight);
        
        //set Name tabs
        tabLeft.setText(R.string.tab_usage_policy); 
        tabRight.setText(R.string.tab_personal_info);
        
		if (m_nSelTab == TAB_USAGE)
        {
        	tabLeft.setTextColor(getResources().getColor( R.color.tab_text_on ));
        	tabLeft.setBackgroundResource(R.drawable.top_tab_on);
        	tabLeft.setOnClickListener(null);
        	
        	tabRight.setTextColor(getResources().getColor( R.color.tab_text_off ));
        	tabRight.setBackgroundResource(R.drawable.top_tab);
        	tabRight.setOnClickListener(new View.OnClickListener (){
				@Override
				public void onClick(View v)
				{
					m_nSelTab = TAB_PERSON;
					drawTab();
				}
        	});
        } 
        else if (m_nSelTab == TAB_PERSON)
        {
        	tabLeft.setTextColor(getResources().getColor( R.color.tab_text_off ));
        	tabLeft.setBackgroundResource(R.drawable.top_tab);
        	tabLeft.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					m_nSelTab = TAB_USAGE;
					drawTab();
				}
        	});
        	
        	tabRight.setTextColor(getResources().getColor( R.color.tab_text_on ));
        	tabRight.setBackgroundResource(R.drawable.top_tab_on);
        	tabRight.setOnClickListener(null);         	
        }
				
		mPager.setCurrentItem(m_nSelTab);
	}
	
	/**
	 * Loads an HTML string into the given WebView with zoom enabled. Below API level 11 it reaches
	 * the zoom buttons controller by reflection and hides its container; any exception there is
	 * ignored so the content still loads. The WebViewClientClass set here keeps followed links
	 * inside the same view. With a null base URL, relative links in the HTML have no base to
	 * resolve against.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView(WebView wv, String text)
	{
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		
		if(Build.VERSION.SDK_INT < 11 ) {
			try {
				ZoomButtonsController zoom_control = (ZoomButtonsController) wv.getClass().getMethod("getZoomButtonsController").invoke(wv, null);
				zoom_control.getContainer().setVisibility( View.GONE );
			} catch (Exception e) {}
		}
		
		wv.getSettings().setJavaScriptEnabled(true);

		wv.setWebViewClient(new WebViewClientClass()); 
		wv.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
	}
	
	/**
	 * Fetches both policy documents in one request. onPreExecute shows a non-cancelable progress
	 * dialog and builds the form parameters, which hold only the app version. doInBackground posts
	 * them and keeps the raw reply in m_strRep, recording any exception in m_bIsFailed instead of
	 * throwing. onPostExecute closes the dialog and either shows the documents or shows a toast
	 * and finishes the activity.
	 */
	private class TaskGetInfo extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed;
		public TaskGetInfo()
		{
			m_bIsFailed = false;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if ( m_dlgWait != null )
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(SettingUsageActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();
	        m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(SettingUsageActivity.this)));
	        
	        m_bIsFailed = false;
		}


		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// Runs on the worker thread; the reply string is only read later, on the UI
				// thread, in onPostExecute.
				m_strRep = Utils.postHttpSSL_euckr(SettingUsageActivity.this, "https://app.printshop.example:8443/API2/AccessTerms.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if ( m_dlgWait != null )
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			// After a network failure m_strRep was never set, so the task stops here instead of
			// parsing.
			if ( m_bIsFailed == true )
			{
				Toast.makeText(SettingUsageActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				
				finish();
			}
			else
			
			try {
				// Expected reply shape:
				// {"ParamSet":{"Rt":"Success","Usage":"<html>…","Policy":"<html>…"}}. With that
				// reply both strings are saved and loaded into the two WebViews. With Rt set to
				// anything else, the server text under rtmsg is toasted and the activity closes. A
				// missing key or malformed JSON lands in the catch below.
				JSONObject rootCont = new JSONObject(m_strRep);
				JSONObject repMsg = rootCont.getJSONObject("ParamSet");
				
				if ( repMsg.getString("Rt").equals("Success") == true )
				{
					usage = repMsg.getString("Usage");
					person = repMsg.getString("Policy");
					
					// Only the usage text is checked for emptiness: an empty Usage closes the
					// activity, while an empty Policy is still loaded as a blank page.
					if ( usage.length() > 0)
					{
						showWebView(m_webUsageInfo, usage);
						showWebView(m_webPersonInfo, person);
					}
					else
					{
						Toast.makeText(SettingUsageActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				else
				{
					String rtMsg = repMsg.getString("rtmsg");
					Toast.makeText(SettingUsageActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				// Any parse or key lookup failure is reported as a response error and ends the
				// activity.
				e.printStackTrace();
				Toast.makeText(SettingUsageActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Serves exactly two pages, each a fresh inflation of sub_infoweb whose WebView is stored in
	 * the activity field for that page. instantiateItem and destroyItem add pages to and remove
	 * them from the ViewPager directly, and the inflated view itself serves as the page key.
	 */
	private class PagerAdapterClass extends PagerAdapter 
	{
	    private LayoutInflater mInflater;
	    
	    public PagerAdapterClass(Context c)
	    {
	        super();
	        mInflater = LayoutInflater.from(c);
	    }
	 
	    @Override
	    public int getCount() 
	    {        
	        return 2;
	    }
	 
	    /**
	     * Position 0 builds the usage page and any other position builds the personal-info page;
	     * each WebView starts loading its URL as soon as it is created, before the view is
	     * attached to the pager.
	     */
	    @Override
	    public Object instantiateItem(View pager, int position)
	    { 
	        View v = null;
	    	if(position == 0)
	        {
	        	
	            v = mInflater.inflate(R.layout.sub_infoweb, null);
	            m_webUsageInfo = (WebView)v.findViewById(R.id.webView);
	            m_webUsageInfo.setVerticalScrollbarOverlay(true);
	            m_webUsageInfo.getSettings().setJavaScriptEnabled(true);
	            m_webUsageInfo.getSettings().setBuiltInZoomControls(true);
        		
	            m_webUsageInfo.setWebViewClient(new WebViewClient(){
	            	@Override
	        		public void onPageStarted(WebView view, String url,
	        				Bitmap favicon) 
	            	{
	            		// Only the usage page drives dlgLoading. A dialog still showing from an
	            		// earlier load is dismissed before a new one replaces it, so the field
	            		// never leaves two visible; onPageFinished and onReceivedError close it.
	            		if ( dlgLoading != null && dlgLoading.isShowing() )
	            		{
	            			dlgLoading.dismiss();
	            		}
	            		dlgLoading = new LoadingDialog(SettingUsageActivity.this);
	            		dlgLoading.show();
	            		super.onPageStarted(view, url, favicon);
	            		
	            	}
	            	
	            	@Override
	            	public void onPageFinished(WebView view, String url)
	            	{
	            		if ( dlgLoading != null )
	            		{
	            			if ( dlgLoading.isShowing() )
	            			{
	            				dlgLoading.dismiss();
	            			}
	            		}
	            		super.onPageFinished(view, url);
	            	}
	            	
	            	@Override
	            	public void onReceivedError(WebView view, int errorCode,
	            			String description, String failingUrl)
	            	{
	            		if ( dlgLoading != null )
	            		{
	            			if ( dlgLoading.isShowing() )
	            			{
	            				dlgLoading.dismiss();
	            			}
	            		}
	            		super.onReceivedError(view, errorCode, description, failingUrl);
	            	}
	            });
	            
	            m_webUsageInfo.loadUrl("https://app.printshop.example:8443/API2/AccessTerms.asp");	            
	        }
	        else
	        {
	        	v = mInflater.inflate(R.layout.sub_infoweb, null);
	            m_webPersonInfo = (WebView)v.findViewById(R.id.webView);
	            m_webPersonInfo.setVerticalScrollbarOverlay(true);
	            m_webPersonInfo.getSettings().setJavaScriptEnabled(true);
	            m_webPersonInfo.getSettings().setBuiltInZoomControls(true);
	            
	            // The personal-info client only delegates to WebViewClient, so this page loads
	            // without a loading dialog.
	            m_webPersonInfo.setWebViewClient(new WebViewClient() {
	            	@Override
	            	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	            	{
	            		
	            		super.onPageStarted(view, url, favicon);
	            		
	            	}
	 
	                @Override
	                public void onPageFinished(WebView view, String url) 
	                {
	                	super.onPageFinished(view, url);
	                }
	 
	                @Override
	                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	                {
	                	super.onReceivedError(view, errorCode, description, failingUrl);                
	                }
	            });
	             
	            m_webPersonInfo.loadUrl("https://app.printshop.example:8443/API2/PersonalInfo.asp");	            
	        }
	        
	    	((ViewPager) pager).addView(v, 0);
	 
	        return v;
	    }
	
	    @Override
	    public void destroyItem(View pager, int position, Object view)
	    {
	        ((ViewPager)pager).removeView((View)view);
	    }
	    
	    /**
	     * Despite its name, the first parameter is the page view being checked; it matches only
	     * the exact view instantiateItem returned, since that view is its own key.
	     */
	    @Override
	    public boolean isViewFromObject(View pager, Object obj) 
	    {
	        return (pager == obj);
	    }

	    /**
	     * These overrides keep the adapter stateless: nothing is saved or restored, and the update
	     * hooks do nothing.
	     */
	    @Override public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	    @Override public Parcelable saveState() { return null; }
	    @Override public void startUpdate(View arg0) {}
	    @Override public void finishUpdate(View arg0) {}	 
	}
	
	/**
	 * Keeps navigation inside the WebView: the same view loads each clicked link, and returning
	 * true tells the WebView the URL was handled.
	 */
	private class WebViewClientClass extends WebViewClient 
	 {
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView view, String url) 
	     {
	     	view.loadUrl(url);
	     	return true;
	     }
	 }
	

}
