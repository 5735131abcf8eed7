/*
 * Hosts the app's home screen: a WebView showing the server's main page inside a drawer layout
 * whose side menu opens native screens. Links the page asks to load pass through MyBrowser, which
 * turns links with the app's own scheme prefix into native screen launches and loads all other
 * links in the same WebView. Print-size links may first run TaskGetPrintSizeInfo, which refreshes
 * the size tables held in GlobalStat at most once per day and then opens the gallery. The side
 * menu's feedback item shows a submenu positioned next to it, and any other touch or scroll hides
 * it. Back presses close the drawer, walk WebView history, or need a second press within two
 * seconds before the app exits.
 */
package com.alleno.photo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.album.AlbumTemplateSelectActivity;
import com.alleno.photo.calendar.CalendarDetailActivity;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.flipbook.album.AlbumFPSizeSettingActivity;
import com.alleno.photo.frame.FrameDetailActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.CouponListActivity;
import com.alleno.photo.info.CustomerCenterActivity;
import com.alleno.photo.info.FeedbackActivity;
import com.alleno.photo.info.LoginActivity;
import com.alleno.photo.info.MyPageActivity;
import com.alleno.photo.info.NoticeListActivity;
import com.alleno.photo.info.OrderHistActivity;
import com.alleno.photo.info.PrdDetailActivity;
import com.alleno.photo.info.QuestionWriteActivity;
import com.alleno.photo.info.SaveboxActivity;
import com.alleno.photo.info.SettingActivity;
import com.alleno.photo.info.SignUpActivity;
import com.alleno.photo.phonecase.CaseDetailActivity;
import com.alleno.photo.print.collage.CollageActivity;
import com.alleno.photo.print.identification.IdentificationListActivity;
import com.alleno.photo.print.mcalendar.MCalendarListActivity;
import com.alleno.photo.print.sticker.StickerFrameListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each side-menu click goes through onClick, so menu views only need this activity as their
 * listener rather than separate listener objects.
 */
public class MainMenuActivity extends FragmentActivity implements View.OnClickListener {

	public static final String BROADCAST_SHOWED_BOTTOMVIEW = "com.inity.lguplusprint.showed_bottomview";
	LinearLayout loggedinLayout, loginLayout;
	RelativeLayout mLayoutDrawer;
	/**
	 * The loader is a process-wide singleton, so the cache clearing done on exit affects every
	 * screen that uses it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate with disc caching on; used for the member-class image in the drawer
	 * header.
	 */
	DisplayImageOptions options;
	/**
	 * Length in milliseconds of the window for the second back press. procFinalFinish compares
	 * elapsed time against it, and startTimer resets the pending flag after it passes.
	 */
	private static final int BACKEY_TIMEOUT = 2000;
	private WebView mContentView;
	private DrawerLayout mDrawerLayout;
	private GlobalStat m_globalStat;
	/**
	 * True between a first back press at the task root and either the second press or the timer
	 * expiry. It decides which branch procFinalFinish takes.
	 */
	private boolean mIsBackKeyPressed = false;
	/**
	 * Wall-clock time of the first back press, checked when the second press arrives.
	 */
	private long mCurrentTimeInMillis = 0;
	private static final int MSG_TIMER_EXPIRED = 1;
	int m_nSelTab = 0;
	/**
	 * Seeded from the "key_action" extra in onCreate. Each start* helper resets it to 0 after
	 * launching its screen.
	 */
	public int m_nSelAction = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects window feature requests
		// once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		// setStatusBarColor exists only from API 21, so older devices keep the theme's default
		// status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			// Set the status bar color
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_mainmenu);
		
	    Utils.getScreenWidth(this);
	    
		// When the extra is absent, 0 is stored, which is the same value the launch helpers leave
		// behind.
		m_nSelAction = getIntent().getIntExtra("key_action", 0);
	    
	    this.m_globalStat = (GlobalStat)getApplication();
		options = (new DisplayImageOptions.Builder()).cacheOnDisc(true).build();
		
	    // Marks the main activity as started. onDestroy clears the same flag, so the two calls
	    // bracket this activity's lifetime.
	    UtilsMe.setMainActivityStart(this, true);
	    // Must run before any drawer call, because it assigns mDrawerLayout and mLayoutDrawer,
	    // which slideLeft, slideOff and onBackPressed use without null checks.
	    initLeftMenu();
	    initContentView();
		
	    // The header menu button toggles the drawer rather than only opening it, so a second tap
	    // closes it.
	    findViewById(R.id.imgBtnMenu).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				slideLeft();
			}
	    });
	    
	    // Opens the same cart screen as the drawer's cart item, but leaves m_nSelAction untouched.
	    findViewById(R.id.imgBtnCart).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, CartListNewActivity.class);
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
	    });
	    
		
	}

	@SuppressLint("JavascriptInterface")
	private void initContentView()
	{
		mContentView = (WebView)findViewById(R.id.content_frame);
		mContentView.setWebViewClient(new MyBrowser());
		
		try
		{
			m_globalStat = (GlobalStat)getApplication();
			// The session key is URL-encoded as EUC-KR before being appended, so non-ASCII
			// characters reach the server in that charset.
			mContentView.loadUrl("https://app.printshop.example:8443/main/index.asp?PrivateKey=" + URLEncoder.encode(m_globalStat.getSessionKey(), "EUC-KR"));		
		    mContentView.getSettings().setJavaScriptEnabled(true);
		    mContentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loggedinLayout = (LinearLayout)findViewById(R.id.mnu_top_layout1);
		loginLayout = (LinearLayout)findViewById(R.id.mnu_top_layout2);
		if(UtilsMe.getUserLoginType(getApplicationContext()) == 1) {
			loginLayout.setVisibility(View.GONE);
			loadLoggedinLayout();
		} else {
			loggedinLayout.setVisibility(View.GONE);	
			findViewById(R.id.mnuMyPageLayout).setVisibility(View.GONE);		
			loginLayout.setVisibility(View.VISIBLE);
		}
		SetCartNoticeCount();
	}

	/**
	 * Every start* helper below follows the same pattern: build an explicit intent, add the extras
	 * the target reads, start it, and reset m_nSelAction to 0.
	 */
	private void startMyPageActivity() {
		Intent intent = new Intent(this, MyPageActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("key_from_where", 10);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}

	private void startSignUpActivity() {
		Intent intent = new Intent(this, SignUpActivity.class);
		intent.putExtra("key_from_where", 10);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}

	private void startOrderHistActivity() {
		Intent intent = new Intent(this, OrderHistActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}

	private void startCartActivity() {
		Intent intent = new Intent(this, CartListNewActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}	
	
	private void startSaveboxActivity() {
		Intent intent = new Intent(this, SaveboxActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}	
	
	private void startCouponListActivity() {
		Intent intent = new Intent(this, CouponListActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}	

	private void startQuestionWriteActivity() {
		Intent intent = new Intent(this, QuestionWriteActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}
	
	/**
	 * category selects the feedback topic and arrives from onClick as 0, 100, 200, 300 or 400, one
	 * value per feedback submenu row.
	 */
	private void startFeedbackActivity(int category) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("key_category", category);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}

	private void startCustomerCenterActivity() {
		Intent intent = new Intent(this, CustomerCenterActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}	
	
	private void startNoticeActivity() {
		Intent intent = new Intent(this, NoticeListActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}		
	
	/**
	 * startPrivacyActivity and startUsageActivity open the same screen; the IsUsage flag and Title
	 * extra pick which document it shows. Neither one overrides the transition animation.
	 */
	private void startPrivacyActivity() {
		Intent intent = new Intent(this, PrivacyUsageActivity.class);
		intent.putExtra("IsUsage", false);
		intent.putExtra("Title", "개인정보 보호정책");
		startActivity(intent);
		m_nSelAction = 0;
	}			
	
	private void startUsageActivity() {
		Intent intent = new Intent(this, PrivacyUsageActivity.class);
		intent.putExtra("IsUsage", true);
		intent.putExtra("Title", "서비스 이용약관");
		startActivity(intent);
		m_nSelAction = 0;
	}				
	private void startSettingActivity() {
		Intent intent = new Intent(this, SettingActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		m_nSelAction = 0;
	}	

	/**
	 * Toggles the drawer and always hides the feedback submenu, so the submenu never stays open
	 * after the drawer is reopened.
	 */
	public void slideLeft()
	{
		if (mDrawerLayout.isDrawerOpen(mLayoutDrawer))
		{
			mDrawerLayout.closeDrawer(mLayoutDrawer);
		}
		else
		{
			mDrawerLayout.openDrawer(mLayoutDrawer);
		}
		hideFeedbackLayout();
	}
	
	/**
	 * Only closes the drawer, so calling it when the drawer is already shut does nothing. It is
	 * used by onPause, onBackPressed and TabToEvent.
	 */
	private void slideOff()
	{
		if (mDrawerLayout.isDrawerOpen(mLayoutDrawer))
		{
			mDrawerLayout.closeDrawer(mLayoutDrawer);
		}
	}
			
	/**
	 * Fills the logged-in header from stored user data. The point value is parsed as an integer
	 * and grouped with "#,##0", so a stored "12345" shows as 12,345. A value that does not parse
	 * as an integer throws here.
	 */
	private void loadLoggedinLayout() {
		ImageView mclassimg = (ImageView)loggedinLayout.findViewById(R.id.ivMclassimg);
		imageLoader.displayImage(UtilsMe.getUserMclassimg(getApplicationContext()), mclassimg, options);
		TextView userName = (TextView)loggedinLayout.findViewById(R.id.textName);
		userName.setText(UtilsMe.getUserName(getApplicationContext()) + "님 반갑습니다");
		TextView bottomText = (TextView)loggedinLayout.findViewById(R.id.bottomText);		
		String strValue = String.format("쿠폰 : %d장 | 마일리지 : %sp", UtilsMe.getCouponCount(), new DecimalFormat("#,##0").format(Integer.valueOf(UtilsMe.getUserPoint(this))));
		bottomText.setText(strValue);
		loggedinLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.mnuMyPageLayout).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		// Closes the drawer before pausing, so it is shut whenever the user comes back to this
		// screen.
		slideOff();
		super.onPause();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		UtilsMe.setMainActivityStart(this, false);
		Log.e ("PhotoApp", "--- end ---");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
		
	@Override
	public void onBackPressed() { 
		
		// With the drawer open, the back press is consumed and the drawer closes after a 50 ms
		// delay instead of at once.
		if (mDrawerLayout.isDrawerOpen(mLayoutDrawer))
		{
			Handler hander = new Handler();
			hander.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					slideOff();
				}
			}, 50);
			
			return;
		}
		else if(mContentView.canGoBack())
		{
			mContentView.goBack();
		}
		else
		{
			// At the task root, exit goes through the two-press confirmation. Otherwise the
			// default back handling runs, followed by an explicit finish.
			if (isTaskRoot())
				procFinalFinish();
			else
			{
				super.onBackPressed();
				finish();
			}
		}
	}
	
	/**
	 * Closes the drawer and loads the event list page into the main WebView instead of starting a
	 * new screen.
	 */
	public void TabToEvent()
	{
		slideOff();
		mContentView.loadUrl("https://app.printshop.example:8443/Event/EventList.asp");
		
	}
	
	
	
	/**
	 * Two-press exit. The first press sets the flag, records the time, shows a toast and starts
	 * the reset timer. A second press at t=1500 ms passes the 2000 ms check, clears the image
	 * memory and disc caches, and finishes the activity. A press at t=2500 ms finds the flag
	 * already cleared by the timer at 2000 ms, so it counts as a new first press.
	 */
	private void procFinalFinish()
    {
    	if (mIsBackKeyPressed == false)
    	{
    		mIsBackKeyPressed = true;
    		
			mCurrentTimeInMillis = Calendar.getInstance().getTimeInMillis();
    		
			String msg = "'뒤로가기'를 한번 더 눌러 종료하십시요.";
			Toast.makeText(MainMenuActivity.this, msg, Toast.LENGTH_SHORT).show();
			
			startTimer();
    	}
    	else
    	{
    		// The flag is cleared on both branches, so a late second press always begins a new
    		// cycle.
    		mIsBackKeyPressed = false;
			if (Calendar.getInstance().getTimeInMillis() > mCurrentTimeInMillis + BACKEY_TIMEOUT)
				return;
			else
			{
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				finish();
			}
    	}
    }
    
    /**
     * Posts a delayed message on a new main-thread Handler that clears mIsBackKeyPressed after
     * BACKEY_TIMEOUT. That way a first press left without a follow-up expires by itself.
     */
    private void startTimer()
    {
    	Handler exitTimerHander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == MSG_TIMER_EXPIRED)
				{
					mIsBackKeyPressed = false;
				}
			}
		};
    	
		exitTimerHander.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, BACKEY_TIMEOUT);
    }
    
    /**
     * Wires every drawer row to onClick, and every row except the feedback row to a touch listener
     * that hides the feedback submenu. The feedback row shows the submenu on touch instead. All of
     * these touch listeners return false, so the touch still reaches the click handling.
     */
    private void initLeftMenu()
    {
    	mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    	mLayoutDrawer = (RelativeLayout)findViewById(R.id.layoutDrawer);
    	
    	findViewById(R.id.btn_login).setOnClickListener(this);
    	findViewById(R.id.btn_signup).setOnClickListener(this);
    	findViewById(R.id.mnuCartLayout).setOnClickListener(this);
    	findViewById(R.id.mnuSaveboxLayout).setOnClickListener(this);
    	findViewById(R.id.mnuCoupon).setOnClickListener(this);
    	findViewById(R.id.mnuCustomerCenter).setOnClickListener(this);
    	findViewById(R.id.mnuEvent).setOnClickListener(this);
    	findViewById(R.id.mnuInviteFriend).setOnClickListener(this);
    	findViewById(R.id.mnuFeedback).setOnClickListener(this);
    	findViewById(R.id.mnuQuestion).setOnClickListener(this);
    	findViewById(R.id.mnuMyPage).setOnClickListener(this);
    	findViewById(R.id.mnuNoticeLayout).setOnClickListener(this);
    	findViewById(R.id.mnuPrivacyLayout).setOnClickListener(this);
    	findViewById(R.id.mnuUsageLayout).setOnClickListener(this);
    	findViewById(R.id.mnuOrderHist).setOnClickListener(this);
    	findViewById(R.id.mnuSetting).setOnClickListener(this);
    	findViewById(R.id.mnu_Feedback_Print).setOnClickListener(this);
    	findViewById(R.id.mnu_Feedback_All).setOnClickListener(this);
    	findViewById(R.id.mnu_Feedback_Album).setOnClickListener(this);
    	findViewById(R.id.mnu_Feedback_Frame).setOnClickListener(this);
    	findViewById(R.id.mnu_Feedback_Accessory).setOnClickListener(this);
    	
    	// Hiding happens on touch down, before the click fires, so the submenu disappears even
    	// when the touched row then opens another screen.
    	findViewById(R.id.mnuMyPage).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuCartLayout).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuSaveboxLayout).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuCoupon).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuCustomerCenter).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuEvent).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuInviteFriend).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuQuestion).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuNoticeLayout).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuPrivacyLayout).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuUsageLayout).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuOrderHist).setOnTouchListener(hideFeedbackListener);
    	findViewById(R.id.mnuSetting).setOnTouchListener(hideFeedbackListener);
    	
    	findViewById(R.id.mnuFeedback).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showFeedbackLayout();
				return false;
			}
		});
    	// The submenu's offset is computed from screen positions at the moment it is shown, so any
    	// scroll would misalign it. Hiding it on scroll avoids that.
    	ScrollView sv = (ScrollView)findViewById(R.id.mnuScrollView);
    	sv.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				hideFeedbackLayout();
			}
		});
    	// The drawer starts with the submenu hidden and the feedback row in its unhighlighted
    	// colours.
    	hideFeedbackLayout();
    }
    
    /**
     * Copies the cart count into both the drawer badge and the title-bar badge, and the notice
     * count into the notice badge. A badge is hidden when its count is zero or negative, so a
     * badge showing 0 is never visible.
     */
    private void SetCartNoticeCount() {
    	TextView Text_Cart_Number = (TextView)findViewById(R.id.text_Cart_Number);
    	TextView Text_TitleCart_Number = (TextView)findViewById(R.id.tv_cartno);
    	TextView Text_Notice_Number = (TextView)findViewById(R.id.text_Notice_Number);
    	int cart_cnt =  UtilsMe.getNewCartCount();
    	int notice_cnt = UtilsMe.getNoticeCount();
    	
    	Text_Cart_Number.setText(String.format("%d", cart_cnt));
    	Text_TitleCart_Number.setText(String.format("%d", cart_cnt));
    	Text_Notice_Number.setText(String.format("%d", notice_cnt));
    	
    	if (cart_cnt <= 0) {
    		Text_Cart_Number.setVisibility(View.GONE);
    		Text_TitleCart_Number.setVisibility(View.GONE);
    	} else {
    		Text_Cart_Number.setVisibility(View.VISIBLE);
    		Text_TitleCart_Number.setVisibility(View.VISIBLE);
    	}
    	if (notice_cnt <= 0)
    		Text_Notice_Number.setVisibility(View.GONE);
    	else
    		Text_Notice_Number.setVisibility(View.VISIBLE);
    	
    }
    
    @Override
	public void onClick(View v) {
		// Dispatches drawer rows to their screens by view id. Event reloads the WebView, and
		// invite opens the system share sheet. Ids that are not listed fall through with no
		// action.
		switch(v.getId())
		{
		case R.id.btn_login:
			startLoginActivity();
			break;
		case R.id.btn_signup:
			startSignUpActivity();
			break;
		case R.id.mnuMyPage:
			startMyPageActivity();
			break;
		case R.id.mnuOrderHist:
			startOrderHistActivity();
			break;
		case R.id.mnuCartLayout:
			startCartActivity();
			break;
		case R.id.mnuSaveboxLayout:
			startSaveboxActivity();
			break;
		case R.id.mnuCoupon:
			startCouponListActivity();	
			break;
		case R.id.mnuQuestion:
			startQuestionWriteActivity();
			break;
		case R.id.mnuSetting:
			startSettingActivity();
			break;
		case R.id.mnuNoticeLayout:
			startNoticeActivity();
			break;
		case R.id.mnuPrivacyLayout:
			startPrivacyActivity();
			break;
		case R.id.mnuUsageLayout:
			startUsageActivity();
			break;
		case R.id.mnuCustomerCenter:
			startCustomerCenterActivity();
			break;
		case R.id.mnuEvent:
			TabToEvent();
			break;
		case R.id.mnuInviteFriend:
			// Shares plain text made of a store listing link built from this app's package name
			// plus a promotional line. The user picks the receiving app from the chooser.
			Intent email = new Intent();
			email.setAction(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName() + "\n포토북, 사진인화는 프린트샵과 함께~");
			email.setType("text/plain");
			startActivity(email);
			break;
		case R.id.mnu_Feedback_All:
			startFeedbackActivity(0);
			break;
		case R.id.mnu_Feedback_Print:
			startFeedbackActivity(100);
			break;
		case R.id.mnu_Feedback_Album:
			startFeedbackActivity(200);
			break;
		case R.id.mnu_Feedback_Frame:
			startFeedbackActivity(300);
			break;
		case R.id.mnu_Feedback_Accessory:
			startFeedbackActivity(400);
			break;
		// The touch listener has already shown the submenu, so this branch only acts if it is
		// still invisible when the click arrives.
		case R.id.mnuFeedback:
			if (findViewById(R.id.layoutFeedback).getVisibility() == View.INVISIBLE) {
				showFeedbackLayout();			
			}
			break;
			
		}
		
	}

    /**
     * A single listener instance is shared by every non-feedback drawer row.
     */
    View.OnTouchListener hideFeedbackListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideFeedbackLayout();
			return false;
		}
	};
    /**
     * Highlights the feedback row, then pads the submenu so that its top lines up with the row.
     * The row's screen y minus the scroll view's screen y gives the padding: a row at 640 inside a
     * scroll view at 200 gets 440 px of top padding. If either position is negative (off screen
     * above), the row keeps its highlight but the submenu is not shown.
     */
    private void showFeedbackLayout() {
		((TextView)findViewById(R.id.mnuFeedback)).setBackgroundResource(R.color.mnugray);
		((TextView)findViewById(R.id.mnuFeedback)).setTextColor(Color.WHITE);

		int location[] = { 0, 0 };
		int top1 = 0;
		((TextView)findViewById(R.id.mnuFeedback)).getLocationOnScreen(location);
		top1 = location[1];
		if(top1 < 0)
			return;
		((ScrollView)findViewById(R.id.mnuScrollView)).getLocationOnScreen(location);
		if(location[1] < 0)
			return;
		// Align the feedback submenu with the feedback item inside the scroll view
		int gap = top1 - location[1];
		findViewById(R.id.layoutFeedback).setPadding(0, gap, 0, 0);
		findViewById(R.id.layoutFeedback).setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Restores the row's white background and black text, and makes the submenu INVISIBLE rather
	 * than GONE. The click branch in onClick relies on that exact state.
	 */
	private void hideFeedbackLayout() {
		((TextView)findViewById(R.id.mnuFeedback)).setBackgroundColor(Color.WHITE);
		((TextView)findViewById(R.id.mnuFeedback)).setTextColor(Color.BLACK);
		findViewById(R.id.layoutFeedback).setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Fetches print size tables from the server and stores them in GlobalStat, then, when run in
	 * the foreground, opens the gallery for the chosen size. nSizeid and mWherefrom are passed
	 * through to the gallery unchanged.
	 */
	private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Only created for foreground runs, and dismissed and nulled in onPostExecute.
		 */
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		/**
		 * Controls both the wait dialog and whether the gallery opens afterwards.
		 */
		boolean isForeground = true;
		int nSizeid = 0;
		int mWherefrom = -1;
		GlobalStat globalStat;

		public TaskGetPrintSizeInfo(boolean bIsForeground, int ns, int in) {
			isForeground = bIsForeground;
			nSizeid = ns;
			mWherefrom = in;
			globalStat = (GlobalStat)getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			
			if (isForeground)
			{
				m_dlgWait = new ProgressDialog(MainMenuActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			

			m_paramList = new ArrayList<NameValuePair>();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				m_strRep = Utils.postHttpSSL_euckr(MainMenuActivity.this, "https://app.printshop.example:8443/API2/SizeInfo.asp", m_paramList);
				JSONObject jsonResult = new JSONObject(m_strRep);
				jsonResult = jsonResult.getJSONObject("paramset");
				String strResult = jsonResult.getString("rt");
				// Any rt other than "success" leaves the stored size info unchanged and sets
				// m_bIsFailed.
				if (strResult.equals("success")) {
					JSONArray jsonArray = jsonResult.getJSONArray("printinfo");
					globalStat.setPrintSizeInfo(jsonArray.toString());
					jsonArray = jsonResult.getJSONArray("polaroidinfo");
					globalStat.setPrintPolaroidSizeInfo(jsonArray.toString());
					jsonArray = jsonResult.getJSONArray("squareinfo");
					globalStat.setPrintSqaureSizeInfo(jsonArray.toString());
				}
				else {
					m_bIsFailed = true;
				}
					
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}			

			return null;
		}

		@Override
		protected void onPostExecute(Void xml) {
			super.onPostExecute(xml);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (m_bIsFailed)
			{
				if (isForeground)
				{
					Toast.makeText(MainMenuActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			try {
				
				Utils.setTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE");
				
				if (isForeground) {
					Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
					overridePendingTransition(0, 0);
					intent.putExtra("key_size_id", nSizeid);
					intent.putExtra("key_from_where", mWherefrom);
					startActivity(intent); 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Intercepts each link the main page navigates to. Links with the app's scheme prefix are
	 * parsed into native screen launches, and any other URL is loaded into the same WebView. The
	 * method always returns true, so the WebView never handles a navigation on its own.
	 */
	private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("stylephotoapp")) {
                // Product detail links use the parameter GroupCode with a capital G, and either
                // Category or category. The page URL is rebuilt from the two parsed integers and
                // handed to the detail screen.
                if (url.contains("prddetail")) {
                    int GroupCode = Integer.valueOf(Uri.parse(url).getQueryParameter("GroupCode"));
                    String strCategory = Uri.parse(url).getQueryParameter("Category");
                    if (strCategory == null)
                        strCategory = Uri.parse(url).getQueryParameter("category");
                    // Integer.valueOf throws NumberFormatException when the parameter is absent or
                    // not numeric, and nothing here catches it.
                    int category = Integer.valueOf(strCategory);
                    Intent intent = new Intent(MainMenuActivity.this, PrdDetailActivity.class);
                    overridePendingTransition(0, 0);
                    intent.putExtra("key_url", "https://app.printshop.example:8443/Main/PrdDetail.asp?groupcode=" + String.valueOf(GroupCode) + "&category=" + String.valueOf(category));
                    startActivity(intent);
                }
                else {
                    // All other app links use lowercase groupcode and category: groupcode picks
                    // the product family and category the screen within it. Unlisted combinations
                    // match a default branch and do nothing.
                    int groupcode = Integer.valueOf(Uri.parse(url).getQueryParameter("groupcode"));
                    int category = Integer.valueOf(Uri.parse(url).getQueryParameter("category"));
                    switch (groupcode) {
                        case 100:   // 현상/프린트
                            switch (category) {
                                case 100:
                                    int sizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));
                                    // Size tables are refreshed through the task at most once per
                                    // day. The first tap of the day waits for the download, and
                                    // later taps open the gallery straight away.
                                    if (!Utils.isTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE")) {
                                        new TaskGetPrintSizeInfo(true, sizeid, GlobalConst.WHERE_PRINT_SIZE).execute();
                                    } else {
                                        Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                        overridePendingTransition(0, 0);
                                        intent.putExtra("key_size_id", sizeid);
                                        intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
                                        startActivity(intent);
                                    }
                                    break;
                                case 200:
                                    sizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));
                                    if (!Utils.isTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE")) {
                                        new TaskGetPrintSizeInfo(true, sizeid, GlobalConst.WHERE_PRINT_POLARIOD_SIZE).execute();
                                    } else {
                                        Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                        overridePendingTransition(0, 0);
                                        intent.putExtra("key_size_id", sizeid);
                                        intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SIZE);
                                        startActivity(intent);
                                    }
                                    break;
                                case 300:
                                    sizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));
                                    if (!Utils.isTodayUpdateInMainPage(MainMenuActivity.this, "PRINT_UPDATE")) {
                                        new TaskGetPrintSizeInfo(true, sizeid, GlobalConst.WHERE_PRINT_SQUARE_SIZE).execute();
                                    } else {
                                        Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                        overridePendingTransition(0, 0);
                                        intent.putExtra("key_size_id", sizeid);
                                        intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SIZE);
                                        startActivity(intent);
                                    }
                                    break;
                                case 400:       // 증명사진
                                    Intent intent1 = new Intent(MainMenuActivity.this, IdentificationListActivity.class);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent1);
                                    break;
                                case 500:       // 콜라주인화
                                    sizeid = Integer.valueOf(Uri.parse(url).getQueryParameter("sizeid"));
                                    intent1 = new Intent(MainMenuActivity.this, CollageActivity.class);
                                    overridePendingTransition(0, 0);
                                    intent1.putExtra("key_size_id", sizeid);
                                    startActivity(intent1);
                                    break;
                                case 600:
                                    intent1 = new Intent(MainMenuActivity.this, MCalendarListActivity.class);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent1);
                                    break;
                                case 700:
                                    // Categories 700 through 802 open the gallery with fixed
                                    // extras instead of reading sizeid from the link: key_count 30
                                    // (50 for 802), limit_type 2, and a hard-coded key_size_id per
                                    // category.
                                    Intent intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 20);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;
                                case 701:
                                    intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 24);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;
                                case 800:
                                    intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 22);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;
                                case 801:
                                    intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 30);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 25);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;
                                case 802:
                                    intent = new Intent(MainMenuActivity.this, FolderGalleryWithUboxActivity.class);
                                    intent.putExtra("key_count", 50);
                                    intent.putExtra("limit_type", 2);
                                    intent.putExtra("key_size_id", 26);
                                    intent.putExtra("key_from_where", GlobalConst.WHERE_GIFT_PACK);
                                    startActivity(intent);
                                    break;
                                case 803:
                                    intent1 = new Intent(MainMenuActivity.this, StickerFrameListActivity.class);
                                    intent1.putExtra("key_from_where", 11);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent1);
                                    break;

                                default:
                                    break;
                            }
                            break;
                        case 200:   // 액자
                            // Frame links carry pidx, and the detail screen always receives
                            // category 100 regardless of the link's category.
                            int pidx = Integer.valueOf(Uri.parse(url).getQueryParameter("pidx"));
                            Intent intent1 = new Intent(MainMenuActivity.this, FrameDetailActivity.class);
                            intent1.putExtra("key_pidx", pidx);
                            intent1.putExtra("key_category", 100);
                            intent1.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
                            overridePendingTransition(0, 0);
                            startActivity(intent1);
                            break;

                        case 300:   // 악세서리
                            // Accessory links pass the link's category through as key_category.
                            intent1 = new Intent(MainMenuActivity.this, AccessorySubListActivity.class);
                            intent1.putExtra("key_category", category);
                            overridePendingTransition(0, 0);
                            startActivity(intent1);
                            break;

                        case 400:   // 앨범
                            switch (category) {
                                // Categories 100 and 200 share the template selection screen,
                                // which receives the category itself as key_which_type. Category
                                // 300 opens a different settings screen with no extras.
                                case 100:
                                case 200:
                                    Intent intent = new Intent(MainMenuActivity.this, AlbumTemplateSelectActivity.class);
                                    intent.putExtra("key_which_type", category);
                                    overridePendingTransition(0, 0);
                                    startActivity(intent);
                                    break;

                                case 300:
                                    intent = new Intent(MainMenuActivity.this, AlbumFPSizeSettingActivity.class);
                                    startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                            break;

                        case 500:   // 달력
                            // Calendar links name the parameter cidx, but the value is sent under
                            // the key_pidx extra.
                            pidx = Integer.valueOf(Uri.parse(url).getQueryParameter("cidx"));
                            intent1 = new Intent(MainMenuActivity.this, CalendarDetailActivity.class);
                            intent1.putExtra("key_pidx", pidx);
                            intent1.putExtra("key_from_where", GlobalConst.WHERE_CALENDAR);
                            overridePendingTransition(0, 0);
                            startActivity(intent1);
                            break;

                        case 600:   // 핸드폰 케이스
                            // Phone case links pass only the category, without reading any other
                            // parameter.
                            Intent intent2 = new Intent(MainMenuActivity.this, CaseDetailActivity.class);
                            intent2.putExtra("key_category", category);
                            startActivity(intent2);
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // Non-app URLs stay inside this WebView, which keeps them in the history that
                // onBackPressed walks back through.
                view.loadUrl(url);
            }
            return true;
        }
    }


}
