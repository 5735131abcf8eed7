/*
 * Shows the detail screen for one frame or accessory product, then puts the chosen options and
 * quantity into the cart, or goes straight from the cart to an order. onCreate reads the intent
 * extras, wires the buttons in initView and starts TaskGetFrameDetail. That task fills the shared
 * fields on a background thread: it downloads banner images to local files and collects option
 * lists. It calls showInfo once when the first image is saved, and again when it finishes.
 * showInfo builds the gallery, its five-second autoplay handler and the option spinners. The cart
 * buttons run saveToCart, which chains TaskAccessoryToCart and, for direct orders,
 * TaskCartToOrderDirectly.
 */
package com.alleno.photo.frame;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.dajodi.clock.ui.FlipClock;
import com.alleno.photo.AccessoryDetailActivity;
import com.alleno.photo.AccessoryPrintActivity;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.fragment.AccessoryDetailFragment1;
import com.alleno.photo.fragment.AccessoryDetailFragment2;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.sliding.GalleryNavigator;
import com.alleno.photo.sliding.OneFlingGallery;
import com.alleno.photo.sliding.RecycleUtils;
import com.alleno.photo.ui.LoginDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FrameDetailActivity extends BaseActivity {
	GlobalStat globalStat;
	/**
	 * Decides which server endpoint is used, which option map is created, the title and whether
	 * the quantity row shows. It defaults to WHERE_ACCESSORY_MAIN when the extra is absent.
	 */
	int m_nFromWhere; // 1: 액자 정보, 2, 3: 액세서리 정보

	/**
	 * Read from "key_pidx" with a default of -1, so a missing or negative value ends the activity
	 * in onCreate. It is sent to the server as PIdx and is part of every local banner image path.
	 */
	int m_nPidx;

	/**
	 * Zero means no time sale. A nonzero value triggers the time-sale lookup, the countdown clock,
	 * the Tidx request parameter and the time-sale prices in TaskGetFrameDetail.
	 */
	int m_nTidx;

	String m_strAccCateUrl = "";

	String m_strPrdImageUrl = "";

	String m_strPrdName = "";

	String m_strPrice = "";
	String m_strDiscountRate = "";
	String m_strDiscountPrice = "";
	/**
	 * Set from the server's "prddetailimg". It is handed to the detail fragment and to
	 * AccessoryDetailActivity.
	 */
	String m_strPrdDetailImg = "";

	/**
	 * Holds the server image indices whose files exist locally, in download order. A failed
	 * download leaves a gap, so gallery position p maps to elementAt(p), not to p. Filled on the
	 * background thread and read on the UI thread; Vector synchronizes each call.
	 */
	Vector<Integer> m_vtBannerImageIdxs;

	int m_category;

	String m_strSelectedOption = "";

	/**
	 * Stays false while the detail request runs. It keeps the adapter count at 1 and the slideshow
	 * idle until onPostExecute sets it.
	 */
	boolean m_bBannerLoaded = false;
	boolean m_bDestroyed = false;

	/**
	 * Starts at 1; the minus button never takes it below 1. Frames hide the quantity row, so frame
	 * orders send 1 unless the count was changed elsewhere.
	 */
	int m_nOrderCount = 1;

	boolean m_bOptionSelected = false;

	/**
	 * Set to true only for frames. showInfo uses it to choose between the
	 * DetailLayout/bottomLayout1 pair and the DetailLayout1/bottomLayout pair.
	 */
	boolean m_bRequireImages = false;

	/**
	 * Chooses OrderGB "Y" in the cart request and, on success, chains TaskCartToOrderDirectly
	 * instead of opening the cart list.
	 */
	boolean m_bDirectlyOrder = false;

	/**
	 * onCreate creates only one of these two maps, matching m_nFromWhere; the other stays null.
	 * Insertion order matters: saveToCart pairs spinner i with the i-th value list.
	 */
	LinkedHashMap<String, ArrayList<String>> m_hashAccOptionList;
	LinkedHashMap<String, ArrayList<GlobalStat.FrameOptionInfo>> m_hashFrameOptionList;
	/**
	 * Reassigned for each frame option list in showInfo, so it ends up pointing at the last frame
	 * spinner created. btnSelect reads its selection.
	 */
	OptionSpinner spinnerType;

	private GalleryAdapter mAdapter;
	OneFlingGallery m_gallery;

	/**
	 * The gallery's current position, updated by onItemSelected. The slideshow animation listener
	 * reads it to redraw the background.
	 */
	int m_nCurPageIndex = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Stays null unless m_nTidx is nonzero and GlobalStat returns a match. initView, onStart and
	 * the price parsing all check or rely on it.
	 */
	GlobalStat.TimeSaleInfo mTimeSaleInfo;

	FlipClock flipClock;

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// Now, setting system bar color
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_frame_detail);
		// Cleared before the intent is read, so only a nonzero tidx that resolves in GlobalStat
		// enables the countdown.
		mTimeSaleInfo = null;
		globalStat = (GlobalStat) getApplication();
		m_nPidx = getIntent().getIntExtra("key_pidx", -1);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_category = getIntent().getIntExtra("key_category", -1);
		if (m_nPidx < 0) {
			Toast.makeText(this, "잘못된 액자입니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if(m_nTidx != 0){
			mTimeSaleInfo = globalStat.getTimeSaleByTidx(m_nTidx);
		}
		// Must be set before initView, which picks the title and hides rows based on it.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_MAIN);
		if (getIntent().hasExtra("key_url"))
			m_strAccCateUrl = getIntent().getStringExtra("key_url");
		if (getIntent().hasExtra("key_image_url"))
			m_strPrdImageUrl = getIntent().getStringExtra("key_image_url");

		m_vtBannerImageIdxs = new Vector<Integer>();
		m_OptionList = new LinkedHashMap<String, ArrayList<String>>();
		m_OptionSpinnerArray = new ArrayList<OptionSpinner>();
		// Created before TaskGetFrameDetail starts, because the background thread locks and fills
		// the map for the current mode.
		if (m_nFromWhere == GlobalConst.WHERE_FRAME)
			m_hashFrameOptionList = new LinkedHashMap<String, ArrayList<GlobalStat.FrameOptionInfo>>();
		else
			m_hashAccOptionList = new LinkedHashMap<String, ArrayList<String>>();

		// Runs after m_nFromWhere and mTimeSaleInfo are known, because it branches on both and may
		// start the countdown.
		initView();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The options built just above are not used anywhere in this class. Gallery images are
		// decoded directly from files instead.
		new TaskGetFrameDetail().execute();
		if (m_nFromWhere == GlobalConst.WHERE_FRAME) {
			setGoogleAnalytics("액자 정보");
		} else if (m_nFromWhere == GlobalConst.WHERE_ACCESSORY_MAIN) {
			setGoogleAnalytics("액세서리 정보");
		}else if (m_nFromWhere == GlobalConst.WHERE_ACCESSORY_SUB) {
			setGoogleAnalytics("액세서리 정보");
		}
		// Either broadcast closes this screen, so the product page does not stay on the back stack
		// after an order flow finishes elsewhere. It is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.inity.lguplusprint.directOrder_Verify_Finish");
		filter.addAction("com.inity.lguplusprint.payment_Finish");

		registerReceiver(myReceiver, filter);
	}
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null)
				return;

			Log.e("JN", "UBox Boradcast Received");
			String strAction = intent.getAction();

			if("com.inity.lguplusprint.directOrder_Verify_Finish".equals(strAction)
					||"com.inity.lguplusprint.payment_Finish".equals(strAction)){
				finish();
			}
		}
	};
	/**
	 * Assigned by the background task and read on the UI thread by onPostExecute and
	 * selectFrag(1). It is null until the response's "detailinfo" has been parsed.
	 */
	JSONArray detailInfoArray = null;

	/**
	 * Inflates one title/content row per array element and appends it to detailInfoLayout. An
	 * element without "title" or "content" is logged and skipped, and the loop continues. For
	 * example, three elements where the second lacks "content" produce two rows.
	 */
	public void setDetailLayout(JSONArray dataArray) {
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.detailInfoLayout);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int j = 0; j < dataArray.length(); j++) {
			try {
				String title = dataArray.getJSONObject(j).getString("title");
				String content = dataArray.getJSONObject(j).getString("content");
				View childView = inflater.inflate(
						R.layout.accessory_detail_info_item, null);
				((TextView) childView.findViewById(R.id.lblTitle)).setText(title);
				((TextView) childView.findViewById(R.id.lblContent))
						.setText(content);
				parentLayout.addView(childView);

			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}
	Fragment mCurrentFragment = null;

	/**
	 * Any argument other than 1 selects the feedback fragment, which receives pidx and category.
	 * Argument 1 selects the detail fragment, which receives the detail array and image. The tab
	 * backgrounds are swapped to match, and replace swaps whatever sits in fragment_place. The
	 * first showInfo call can run before "detailinfo" is parsed, so that fragment may get a null
	 * array; the later showInfo call builds a new one.
	 */
	public void selectFrag(int nleft) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (mCurrentFragment != null) {
			fragmentManager.beginTransaction().remove(mCurrentFragment);
			mCurrentFragment = null;
		}

		switch (nleft) {
		case 1:
			AccessoryDetailFragment1 fragment1 = new AccessoryDetailFragment1();
			fragment1.detailInfoArray = this.detailInfoArray;
			fragment1.m_strPrdDetailImg = this.m_strPrdDetailImg;
			fragment1.m_Activity = this;
			mCurrentFragment = fragment1;
			findViewById(R.id.btn_detail).setBackgroundResource(
					R.drawable.tabselect);
			findViewById(R.id.btn_feedback).setBackgroundColor(
					Color.parseColor("#ffffff"));
			break;
		default:
			AccessoryDetailFragment2 fragment2 = new AccessoryDetailFragment2();
			fragment2.m_nPidx = this.m_nPidx;
			fragment2.m_category = this.m_category;
			mCurrentFragment = fragment2;
			findViewById(R.id.btn_feedback).setBackgroundResource(
					R.drawable.tabselect);
			findViewById(R.id.btn_detail).setBackgroundColor(
					Color.parseColor("#ffffff"));
			break;
		}
		fragmentTransaction.replace(R.id.fragment_place, mCurrentFragment);

		fragmentTransaction.commit();

	}

	private void initView() {
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		// The string resource holds HTML markup, so it is parsed with Html.fromHtml before it is
		// displayed.
		String strTodaySale = getString(R.string.today_sale);
		((TextView) findViewById(R.id.tvTodaySale)).setText(Html.fromHtml(strTodaySale));

		TextView tvTitle = (TextView) findViewById(R.id.txtTopTitle);
		if (m_nFromWhere == GlobalConst.WHERE_FRAME) {
			tvTitle.setText(R.string.title_frame_info);
			// Frames hide the quantity row.
			findViewById(R.id.re_count).setVisibility(View.GONE);
		} else {
			tvTitle.setText(R.string.title_accessory_info);
		}
		// The option toggle button starts hidden. showInfo shows or hides optionLayout directly
		// instead.
		findViewById(R.id.btnOptionSelect).setVisibility(View.GONE);
		findViewById(R.id.btn_Plus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No upper limit is enforced on the quantity.
						m_nOrderCount++;
						((TextView) findViewById(R.id.text_OrderCount))
								.setText(String.valueOf(m_nOrderCount));
					}
				});

		findViewById(R.id.btn_Minus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keeps the quantity at least 1.
						if (m_nOrderCount < 2)
							return;
						m_nOrderCount--;
						((TextView) findViewById(R.id.text_OrderCount))
								.setText(String.valueOf(m_nOrderCount));
					}
				});

		findViewById(R.id.btnOptionSelect).setOnClickListener(
				new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						m_bOptionSelected = !m_bOptionSelected;

						if (m_bOptionSelected) {
							findViewById(R.id.optionLayout).setVisibility(
									View.VISIBLE);
							((Button) findViewById(R.id.btnOptionSelect))
									.setCompoundDrawablesWithIntrinsicBounds(0,
											0, R.drawable.optionselect_up, 0);
						} else {
							findViewById(R.id.optionLayout).setVisibility(
									View.GONE);
							((Button) findViewById(R.id.btnOptionSelect))
									.setCompoundDrawablesWithIntrinsicBounds(0,
											0, R.drawable.optionselect_down, 0);
						}
					}
				});

		findViewById(R.id.btn_showDetail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDetailActivity();
					}
				});

		findViewById(R.id.btnSaveCart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_bDirectlyOrder = false;
						saveToCart();
					}
				});

		findViewById(R.id.btnGoOrder).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_bDirectlyOrder = true;
						// A login type other than 1 shows LoginDialog first. Only a dismissal
						// whose DISMISS_TYPE is 4 goes on to saveToCart; any other dismissal drops
						// the order. The dialog is built once and reused, and its dismiss listener
						// is replaced on every click.
						int loginType = UtilsMe.getUserLoginType(FrameDetailActivity.this);
						if (loginType != 1){
							if (loginDialog == null){
								loginDialog = new LoginDialog(FrameDetailActivity.this);
							}
							loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									LoginDialog alertDialog = (LoginDialog) dialog;
									if(alertDialog.DISMISS_TYPE == 4){
										saveToCart();
									}
								}
							});
							loginDialog.show();
						}
						else
							saveToCart();
					}
				});

		findViewById(R.id.btnSelect).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_nFromWhere == GlobalConst.WHERE_FRAME) {
							// OptionSpinner starts with its selection forced to -1. Until the user
							// picks a frame option, this toast stops the flow.
							if (spinnerType.getSelectedItemPosition() == -1) {
								Toast.makeText(FrameDetailActivity.this,
										"옵션을 선택해주십시오.", Toast.LENGTH_SHORT)
										.show();
								return;
							}

							Intent intent = new Intent(
									FrameDetailActivity.this,
									FolderGalleryWithUboxActivity.class);
							intent.putExtra("key_pidx", m_nPidx);
							// The selected spinner position is passed on as "key_size_id",
							// together with pidx, tidx and the frame origin. This screen then
							// finishes.
							intent.putExtra("key_size_id",
									spinnerType.getSelectedItemPosition()); // 선택된 옵션 전달
							intent.putExtra("key_tidx", m_nTidx);
							intent.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
							overridePendingTransition(0, 0);
							startActivity(intent);
							finish();
						} else {
							// Accessories skip option checks here and hand pidx, tidx and the
							// product image URL to the print screen.
							Intent intent = new Intent(
									FrameDetailActivity.this,
									AccessoryPrintActivity.class);
							intent.putExtra("key_pidx", m_nPidx);
							intent.putExtra("key_tidx", m_nTidx);
							intent.putExtra("key_image_url", m_strPrdImageUrl);

							overridePendingTransition(0, 0);
							startActivity(intent);
							finish();
						}
					}
				});

		findViewById(R.id.btn_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectFrag(1);
					}
				});

		findViewById(R.id.btn_feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectFrag(2);
					}
				});

		// Draws the remaining time at once, then updates it every second through timerRunnable.
		if(mTimeSaleInfo != null) {
			findViewById(R.id.time_sale_container).setVisibility(View.VISIBLE);
			setFlipClock();
			timerHandler.postDelayed(timerRunnable, 1000);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Set first, so that a showInfo call arriving after destruction does not restart the
		// slideshow.
		m_bDestroyed = true;
		// All cleanup steps sit in one try and run in order. An exception from any step, such as a
		// null gallery when showInfo never ran, skips the steps after it.
		try {
			handler.removeCallbacks(runnable);
			unregisterReceiver(myReceiver);
			m_gallery.clearAnimation();
			m_imgBehind.clearAnimation();
			mAdapter.recycle();
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStart(){
		super.onStart();
		if(mTimeSaleInfo != null) {
			// Removes any pending tick before posting one. onCreate already posts a tick through
			// initView, and onStart follows it, so without this removal two self-reposting chains
			// would tick.
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler.postDelayed(timerRunnable, 1000);
		}
	}

	@Override
	public void onStop(){
		super.onStop();
		// Stops the countdown while the screen is not visible; onStart resumes it.
		timerHandler.removeCallbacks(timerRunnable);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 5, 1 and 3 all lead to the same direct-order path through saveToCart. Other
		// codes and non-OK results do nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 5) {
				m_bDirectlyOrder = true;
				saveToCart();
			}
			else if (requestCode == 1) {
				m_bDirectlyOrder = true;
				saveToCart();
			}
			else if (requestCode == 3) {
				m_bDirectlyOrder = true;
				saveToCart();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses the sale's start and end as yyyyMMddHHmm and updates the clock only when the current
	 * time lies strictly between them. Hours are taken modulo 24, so whole days are dropped. For
	 * example, 1 day 2 h 3 min 4 s remaining is 93,784,000 ms, giving seconds 4, minutes 3 and
	 * hours 26 % 24 = 2, so the clock shows 02:03:04. A parse error is only logged.
	 */
	private void setFlipClock(){
		flipClock = (FlipClock)findViewById(R.id.cwClock);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		Calendar calendar = Calendar.getInstance();
		try {
			Date beginDate = format.parse(mTimeSaleInfo.getSdate());
			Date endDate = format.parse(mTimeSaleInfo.getEdate());
			Date today = calendar.getTime();
			if(today.after(beginDate) && today.before(endDate)){ // 현재 시간이 시작시각보다 크고 종료시각보다 작으면!
				long diff =endDate.getTime() - today.getTime();
				int seconds = (int) (diff / 1000) % 60 ;
				int minutes = (int) ((diff / (1000*60)) % 60);
				int hours   = (int) ((diff / (1000*60*60)) % 24);

				Time time = new Time();
				time.hour = hours;
				time.minute = minutes;
				time.second = seconds;
				flipClock.onTimeChanged(time);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called with true from onProgressUpdate once the first banner file exists, and with false
	 * from onPostExecute. Each call creates a new adapter and clears and rebuilds the option
	 * spinners, so repeated calls do not duplicate views. Only the later call sees the full image
	 * list and the parsed options.
	 */
	private void showInfo(boolean bFirst) {
		m_imgBehind = (ImageView) findViewById(R.id.imgBg);
		m_imgBehind.setVisibility(View.VISIBLE);

		m_gallery = (OneFlingGallery) findViewById(R.id.gallery);
		m_gallery.setVisibility(View.VISIBLE);

		LinearLayout optionLayout = (LinearLayout) findViewById(R.id.optionLayout);

		findViewById(R.id.imgZoom).setVisibility(View.VISIBLE);
		findViewById(R.id.imgZoom).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startDetailActivity();
					}
				});

		selectFrag(1);

		mAdapter = new GalleryAdapter();

		final GalleryNavigator navi = (GalleryNavigator) findViewById(R.id.navi);
		// The indicator takes the vector's size at call time. On the first call that is 1, and the
		// second call resets it to the final count.
		navi.setSize(m_vtBannerImageIdxs.size());
		m_gallery.setAdapter(mAdapter);
		m_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						navi.setPosition(position);
						navi.invalidate();

						m_nCurPageIndex = position;

						// The background is set from the image one slot before the selected one.
						// At position 0 the background stays unchanged. Each selection decodes the
						// file from disk on the UI thread.
						if (m_nCurPageIndex > 0) {
							final String strUrl = UtilsMe.getBannerImgLocalPath(
									m_nPidx, m_vtBannerImageIdxs
											.elementAt(m_nCurPageIndex - 1));

							int maxWidth = Utils.getScreenWidth(FrameDetailActivity.this);
							Bitmap original = Utils.getSafeDecodeBitmap(strUrl, 1024);
							Bitmap blurImage = Utils.zoomBitmapByWidth(original, maxWidth);
							m_imgBehind.setImageBitmap(blurImage);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		m_gallery.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch pauses autoplay, and releasing or cancelling resumes it after 5 seconds.
				// Returning false lets the gallery still handle the fling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.removeCallbacks(runnable);
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(runnable, 5000);
					break;
				case MotionEvent.ACTION_CANCEL:
					handler.postDelayed(runnable, 5000);
					break;
				}
				return false;
			}
		});
		// Autoplay is armed only after the full load, so the first showInfo call (with
		// m_bBannerLoaded false) never starts it.
		if (m_bBannerLoaded && !m_bDestroyed)
			handler.postDelayed(runnable, 5000);

		((TextView) findViewById(R.id.txtName)).setText(m_strPrdName);
		((TextView) findViewById(R.id.txtPrice)).setText(m_strDiscountPrice);

		if (bFirst) {
			// Index 0 exists here, because the first call only happens after publishProgress,
			// which fires when the vector reaches one element.
			String url = UtilsMe.getBannerImgLocalPath(m_nPidx, m_vtBannerImageIdxs.elementAt(0));

			Bitmap original = Utils.getSafeDecodeBitmap(url, 1024);

			if (original != null) {
				int maxwidth = Utils.getScreenWidth(FrameDetailActivity.this);
				Bitmap zoomImg = Utils.zoomBitmapByWidth(original, maxwidth);
				m_imgBehind.setImageBitmap(zoomImg);

			}
		}

		// Clears the earlier spinners, so the spinner list stays index-aligned with the option
		// map.
		optionLayout.removeAllViews();
		m_OptionSpinnerArray.clear();

		if (m_nFromWhere == GlobalConst.WHERE_FRAME) {

			// Locks the same map the background task locks while inserting options.
			synchronized (m_hashFrameOptionList) {
			Iterator<ArrayList<GlobalStat.FrameOptionInfo>> tk = m_hashFrameOptionList
					.values().iterator();

			while (tk.hasNext()) {
				// Frames put a single entry into this map, so one spinner is created and
				// spinnerType refers to it.
				spinnerType = new OptionSpinner(this);

				ArrayList<GlobalStat.FrameOptionInfo> spinnerList = tk.next();

				FrameOptionAdapter spinnerTypeAdapter = new FrameOptionAdapter(
						this, spinnerList);

				spinnerType.setAdapter(spinnerTypeAdapter);
				spinnerType.setPrompt("옵션 선택");

				optionLayout.addView(spinnerType);

				m_OptionSpinnerArray.add(spinnerType);
			}
			}

			if (m_hashFrameOptionList.size() > 0) {
				findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
			}
		} else {
			synchronized (m_hashAccOptionList) {
			Iterator<String> tk = m_hashAccOptionList.keySet().iterator();

			while (tk.hasNext()) {
				final String strTitle = tk.next();
				OptionSpinner spinnerType = new OptionSpinner(this);

				ArrayList<String> spinnerList = m_hashAccOptionList
						.get(strTitle);
				// Accessory spinners use a plain string adapter. OptionSpinner wraps it so the
				// title shows as the prompt while nothing is selected.
				ArrayAdapter<String> spinnerTypeAdapter = new ArrayAdapter<String>(
						this, R.layout.option_spinner_item, spinnerList);
				spinnerTypeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerType.setAdapter(spinnerTypeAdapter);
				spinnerType.setPrompt(strTitle);
				m_OptionSpinnerArray.add(spinnerType);
				optionLayout.addView(spinnerType);
			}
			}

		}

		// An empty option map hides optionLayout. For accessories, a non-empty map shows it again,
		// because an earlier call may have hidden it.
		if (m_nFromWhere == GlobalConst.WHERE_FRAME) {
			if (m_hashFrameOptionList.size() == 0) {
				findViewById(R.id.optionLayout).setVisibility(View.GONE);
			}
		} else {
			if (m_hashAccOptionList.size() == 0) {
				findViewById(R.id.optionLayout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.optionLayout).setVisibility(View.VISIBLE);
			}
		}

		// Frames, which set m_bRequireImages, get the DetailLayout/bottomLayout1 pair, which holds
		// the image-selection button. Others get the pair with the cart buttons.
		if (m_bRequireImages) {
			findViewById(R.id.DetailLayout1).setVisibility(View.GONE);
			findViewById(R.id.bottomLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.DetailLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.DetailLayout).setVisibility(View.GONE);
			findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.DetailLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.bottomLayout1).setVisibility(View.GONE);
		}
	}

	private void startDetailActivity() {

		Intent intent = new Intent(this, AccessoryDetailActivity.class);
		intent.putExtra("key_image_url", m_strPrdDetailImg);
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	ImageView m_imgBehind;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	/**
	 * Reposts itself every 5 seconds from its first post, and advances slides only after loading.
	 * Only removeCallbacks stops it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (m_bBannerLoaded)
				slideShow();
			handler.postDelayed(this, 5000);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler timerHandler = new Handler();

	/**
	 * Redraws the countdown once per second. onStop stops it, and onStart or initView restart it.
	 */
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			setFlipClock();
			timerHandler.postDelayed(this, 1000);
		}
	};

	private void slideShow() {
		if (m_vtBannerImageIdxs.isEmpty())
			return;
		// Moves to the next slide and wraps to the first at the end. For example, with 3 images
		// and position 2 selected, n becomes 3 and resets to 0.
		int n = m_gallery.getSelectedItemPosition() + 1;

		if (n >= m_vtBannerImageIdxs.size())
			n = 0;

		// The gallery slides in from one view-width to the right. When the animation ends,
		// animListener reloads the background.
		TranslateAnimation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(500);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		outAnimation.setAnimationListener(animListener);
		m_gallery.startAnimation(outAnimation);

		m_gallery.setSelection(n);

		// The old background slides one width to the left. It is hidden straight after the
		// animation starts, and the listener redraws it.
		TranslateAnimation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
				-1.0F, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.setDuration(500);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		m_imgBehind.setVisibility(View.VISIBLE);
		m_imgBehind.startAnimation(inAnimation);
		m_imgBehind.setVisibility(View.GONE);
	}

	Animation.AnimationListener animListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Reads m_nCurPageIndex, which onItemSelected keeps in step with the gallery, to
			// decode and scale the matching file as the new background.
			String strUrl = UtilsMe.getBannerImgLocalPath(
					m_nPidx,
					m_vtBannerImageIdxs.elementAt(m_nCurPageIndex));

			int maxWidth = Utils.getScreenWidth(FrameDetailActivity.this);
			Bitmap original = Utils.getSafeDecodeBitmap(strUrl, 1024);
			Bitmap blurImage = Utils.zoomBitmapByWidth(original, maxWidth);
			m_imgBehind.setImageBitmap(blurImage);
			m_imgBehind.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	};

	/**
	 * Filled in the same order as the option map's values, which saveToCart relies on to pair each
	 * spinner with its list.
	 */
	ArrayList<OptionSpinner> m_OptionSpinnerArray;
	LinkedHashMap<String, ArrayList<String>> m_OptionList;

	/**
	 * Joins the selected option texts with "|" in spinner order. For example, spinners with
	 * selections "Red" and "L" produce "Red|L". Any spinner still at -1 shows a toast and sends
	 * nothing. With no spinners the option string is empty. Values are read from
	 * m_hashAccOptionList, so this path expects that map to exist.
	 */
	private void saveToCart() {
		m_strSelectedOption = "";
		List<ArrayList<String>> spinnerOptionList = new ArrayList<ArrayList<String>>(
				m_hashAccOptionList.values());

		for (int i = 0; i < m_OptionSpinnerArray.size(); i++) {
			if (i != 0)
				m_strSelectedOption += "|";

			OptionSpinner spinner = m_OptionSpinnerArray.get(i);
			ArrayList<String> spinnerList = spinnerOptionList.get(i);

			int idx = spinner.getSelectedItemPosition();

			if (idx == -1) {
				Toast.makeText(this, "옵션을 선택해주십시오.", Toast.LENGTH_SHORT).show();
				return;
			}

			String str = spinnerList.get(idx);

			m_strSelectedOption += str;
		}

		new TaskAccessoryToCart().execute();
	}

	private void goBack() {

	}

	/**
	 * Adds the product to the cart. Parameters are built in onPreExecute on the UI thread from the
	 * activity's fields, and doInBackground only posts them. The wait dialog cannot be cancelled.
	 */
	private class TaskAccessoryToCart extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed;
		String m_strRep;
		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		{
			m_bIsFailed = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FrameDetailActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));

			// UserId is sent only for login type 1, and Tidx only when a time sale is active.
			int loginType = UtilsMe.getUserLoginType(FrameDetailActivity.this);
			if (loginType == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(FrameDetailActivity.this)));

			if(m_nTidx != 0)
				m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
			// OrderGB "Y" marks a direct order; the cart number in the reply is then turned into
			// an order.
			if(m_bDirectlyOrder)
				m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			else
				m_paramList.add(new BasicNameValuePair("OrderGB", "N"));
			m_paramList
					.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
			m_paramList.add(new BasicNameValuePair("OrdCnt", String
					.valueOf(m_nOrderCount)));
			m_paramList.add(new BasicNameValuePair("Option",
					String.valueOf(m_strSelectedOption)));

			m_bIsFailed = false;

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String api_url = "https://app.printstore.example:8443/API2/ShopToCart.asp";

				m_strRep = Utils.postHttpSSL_euckr(FrameDetailActivity.this,
						api_url, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the post, such as a network failure, marks the task failed;
				// onPostExecute then shows an error and closes the screen.
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {
			super.onPostExecute(_result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(FrameDetailActivity.this, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject jsonroot = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String rt = jsonroot.getString("rt");

				// A direct order chains TaskCartToOrderDirectly with the returned cart number.
				// Otherwise the server's message is shown and the cart list opens. A reply whose
				// rt is not "success" does nothing visible, and the screen stays open.
				if (rt.equals("success")) {
					if (m_bDirectlyOrder) {
						String cartNo = jsonroot.getString("cartno");
						new TaskCartToOrderDirectly(FrameDetailActivity.this,cartNo).execute();
					} else {
						String rtmsg = jsonroot.getString("rtmsg");
						Toast.makeText(FrameDetailActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FrameDetailActivity.this, CartListNewActivity.class);
						overridePendingTransition(0, 0);
						startActivity(intent);
						finish();
					}
				}
			} catch (Exception e) {
				// A reply that is not the expected JSON, or lacks a required key, shows a response
				// error and closes the screen.
				e.printStackTrace();

				Toast.makeText(FrameDetailActivity.this, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	/**
	 * Loads product details, images and options for the current pidx. The wait dialog can be
	 * cancelled, which only hides it.
	 */
	private class TaskGetFrameDetail extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed;
		String m_strRep;
		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		{
			m_bIsFailed = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(FrameDetailActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(true);
			m_dlgWait.show();

			// Reset so the gallery shows a single page and the slideshow stays idle until this
			// task ends.
			m_bBannerLoaded = false;

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList
					.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String api_url;

				// Frames and accessories use different detail endpoints but send the same PIdx
				// parameter.
				if (m_nFromWhere == GlobalConst.WHERE_FRAME) {
					api_url = "https://app.printstore.example:8443/API2/FrameDetail.asp";
				}else{
					api_url = "https://app.printstore.example:8443/API2/ShopDetail.asp";
				}

				m_strRep = Utils.postHttpSSL_euckr(FrameDetailActivity.this,
						api_url, m_paramList);

				// Groups thousands, e.g. 12345 becomes "12,345". The time-sale branch instead
				// appends "원" to the raw number without grouping, and "원~" to the discount price.
				// Without a time sale, both prices take the server price and the rate is fixed at
				// "0%".
				DecimalFormat format = new DecimalFormat("#,##0");
				
				JSONObject jsonroot = new JSONObject(m_strRep).getJSONObject("paramset");
				String rt = jsonroot.getString("rt");

				if (rt.equals("success")) {
					m_strPrdName = jsonroot.getString("prdname");

					if(m_nTidx != 0){
						m_strPrice = String.valueOf(mTimeSaleInfo.getPrice()) + "원";
						m_strDiscountPrice = String.valueOf(mTimeSaleInfo.getDiscountprice()) + "원~";
					} else {
						m_strPrice = format.format(jsonroot.getLong("price"));
						m_strDiscountPrice = format.format(jsonroot.getLong("price"));
						m_strDiscountRate = "0%";
					}

					m_strPrdDetailImg = jsonroot.getString("prddetailimg");
					JSONArray prdImgInfoArray = jsonroot
							.getJSONArray("prdimginfo");

					int nImgCnt = jsonroot.getInt("prdimgcnt");
					// Iterates "prdimgcnt" times over "prdimginfo". An image whose file already
					// exists is reused without a download. A new download is scaled to the screen
					// width and saved over itself as JPEG. A failed download is skipped, so its
					// index is missing from the vector.
					for (int i = 0; i < nImgCnt; i++) {
						String url = prdImgInfoArray.getJSONObject(i)
								.getString("img");
						String localPath = UtilsMe.getBannerImgLocalPath(
								m_nPidx, i);
						boolean ret = false;
						if (new File(localPath).exists()){
							ret = true;
						}
						else{
							ret = Utils.downloadImage_with_Get(url, localPath);
							if(ret){
								//이미지 파일크기를 축소한다.
								int maxWidth = Utils.getScreenWidth(FrameDetailActivity.this);
								Bitmap original = Utils.getSafeDecodeBitmap(localPath, 1024);
								Bitmap resizeImage = Utils.zoomBitmapByWidth(original, maxWidth);
								Utils.saveBitmap2File(resizeImage, localPath, Bitmap.CompressFormat.JPEG);
								resizeImage.recycle();
							}
						}
						if (ret) {
							m_vtBannerImageIdxs.add(i);

							// Publishes only when the first image has been added, so the UI
							// appears early once and later images wait for onPostExecute.
							if (m_vtBannerImageIdxs.size() == 1)
								publishProgress();
						}
					}

					JSONArray detailInfoArray = jsonroot.getJSONArray("detailinfo");
					// Stored on the activity field; the local variable of the same name would
					// otherwise hide it.
					FrameDetailActivity.this.detailInfoArray = detailInfoArray; 
						
					JSONArray optionArray = jsonroot.getJSONArray("optinfo");

					// Frame options go through GlobalStat as a JSON string and come back as
					// FrameOptionInfo objects under one key. Accessories get one string list,
					// keyed by "optname", only when "optgb" is "Y", with "optcnt" entries read
					// from "optinfo".
					if (m_nFromWhere == GlobalConst.WHERE_FRAME) {
						globalStat.setFrameOptions(optionArray.toString());
						ArrayList<GlobalStat.FrameOptionInfo> optionList = globalStat.getFrameOptions();
						m_bRequireImages = true;
						synchronized (m_hashFrameOptionList) {
							m_hashFrameOptionList.put("옵션 선택", optionList);
						}
					} else {
						String optGB = jsonroot.getString("optgb");
						if (optGB.equals("Y")) {
							String optName = jsonroot.getString("optname");
							ArrayList<String> spinnerList = new ArrayList<String>();

							int optCnt = jsonroot.getInt("optcnt");
							for (int j = 0; j < optCnt; j++) {
								String strOpt = optionArray
										.getJSONObject(j).getString("opt");
								spinnerList.add(strOpt);
							}

							synchronized (FrameDetailActivity.this.m_hashAccOptionList) {
								FrameDetailActivity.this.m_hashAccOptionList.put(
										optName, spinnerList);
							}
						}
					}

				}
			} catch (Exception e) {
				
				// Any exception (network, JSON, missing key or an index past the array) marks
				// failure; the raw response is logged to help trace it.
				SMLog.e("DEBUG", e);
				Log.e("Failed", String.format("Exception:%s", m_strRep));				
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			// Runs on the UI thread, so the first image can be shown while the remaining downloads
			// continue.
			showInfo(true);
		}

		@Override
		protected void onPostExecute(Void _result) {
			super.onPostExecute(_result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(FrameDetailActivity.this, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				// Set before showInfo, so the adapter counts every loaded image and the autoplay
				// handler is armed.
				m_bBannerLoaded = true;
				
				if (detailInfoArray != null)
					setDetailLayout(detailInfoArray);

				showInfo(false);
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(FrameDetailActivity.this, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	// 이미지 보여주는 GalleryImage
	private class GalleryAdapter extends BaseAdapter {

		/**
		 * Holds weak references to every view returned by getView, including reused ones, so
		 * recycle and recycleHalf can free their bitmaps without keeping the views alive.
		 */
		private List<WeakReference<View>> mRecycleList;

		public GalleryAdapter() {
			mRecycleList = new ArrayList<WeakReference<View>>();
		}

		@Override
		public int getCount() {
			// Reports one page before loading ends, which is the first image available at the
			// early showInfo call. After that it reports every saved image.
			int nCnt = 1;

			if (m_bBannerLoaded)
				nCnt = m_vtBannerImageIdxs.size();

			return nCnt;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void recycle() {
			RecycleUtils.recursiveRecycle(mRecycleList);
		}

		public void recycleHalf() {
			// Frees the oldest half, rounding down. For example, 7 tracked views free the first 3
			// and leave 4; the removal loop drops the front element each time, matching the
			// sublist already recycled.
			int nListSize = mRecycleList.size() / 2;
			List<WeakReference<View>> views = mRecycleList.subList(0,
					nListSize);
			RecycleUtils.recursiveRecycle(views);
			for (int i = 0; i < nListSize; i++) {
				mRecycleList.remove(0);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = (ImageView) getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);
			}
			try {
				// The position indexes the vector of saved images, which keeps gallery pages
				// aligned with existing files when downloads were skipped.
				final String strUrl = UtilsMe.getBannerImgLocalPath(m_nPidx, m_vtBannerImageIdxs.elementAt(position));
				Bitmap bitmap = Utils.getSafeDecodeBitmap(strUrl, 0);
				iv.setImageBitmap(bitmap);
			} catch (OutOfMemoryError error) {
				// If no more views are tracked than the gallery currently shows, or fewer than two
				// (half of one is none), there is nothing spare to free, so the error is rethrown.
				// Otherwise half are freed and the call retries. Each retry halves the list, so the
				// recursion ends.
				if (mRecycleList.size() <= parent.getChildCount() || mRecycleList.size() < 2) {
					throw error;
				} else {
					Log.w("" + this, error.toString());
					recycleHalf();
					System.gc();
					return getView(position, convertView, parent);
				}
			}
			// Tracked only after a successful decode, so a retried call adds its view once.
			mRecycleList.add(new WeakReference<View>(iv));
			return (iv);
		}
	}

	/**
	 * Renders FrameOptionInfo entries by their getOpt text. The closed spinner uses
	 * option_spinner_item's text_title, and the open list uses the dropdown layout's
	 * CheckedTextView. Resource 0 is passed because both views are inflated here.
	 */
	public class FrameOptionAdapter extends
			ArrayAdapter<GlobalStat.FrameOptionInfo> implements
			SpinnerAdapter {
		public FrameOptionAdapter(Context context,
				ArrayList<GlobalStat.FrameOptionInfo> list) {
			super(context, 0, list);

		}

		/**
		 * Builds drop-down rows, inflating the dropdown layout only when there is no view to
		 * reuse.
		 */
		private View initView(int position, View convertView) {
			GlobalStat.FrameOptionInfo info = getItem(position);

			if (convertView == null)
				convertView = View.inflate(FrameDetailActivity.this,
						R.layout.item_frame_spinner_dropdown_item, null);

			CheckedTextView textView = (CheckedTextView) convertView
					.findViewById(android.R.id.text1);
			textView.setText(info.getOpt());
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalStat.FrameOptionInfo info = getItem(position);

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.option_spinner_item,
						parent, false);
			}

			TextView txt = (TextView) convertView
					.findViewById(R.id.text_title);
			txt.setText(info.getOpt());

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return initView(position, convertView);
		}
	}

	/**
	 * A spinner sized to full width and 40 dp high (converted to pixels). It starts with no
	 * selection and shows its prompt as the closed-state text.
	 */
	public class OptionSpinner extends Spinner {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public OptionSpinner(Context context) {
			super(context);
			setBackgroundResource(R.drawable.option_spinner);
			setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, CommonUtils.convertDipToPixels(FrameDetailActivity.this, 40)));
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		public void setAdapter(SpinnerAdapter orig) {
			// The adapter is wrapped first, so a position of -1 can be rendered as the prompt.
			final SpinnerAdapter adapter = newProxy(orig);

			super.setAdapter(adapter);

			// Forces both the next and the current selected position to -1 through AdapterView
			// methods found with getDeclaredMethod and opened with setAccessible. The spinner then
			// shows no preselected item, and getSelectedItemPosition returns -1 until the user
			// chooses. Any reflection failure becomes a RuntimeException.
			try {
				final Method m = AdapterView.class
						.getDeclaredMethod("setNextSelectedPositionInt",
								int.class);
				m.setAccessible(true);

				m.invoke(this, -1);

				final Method n = AdapterView.class.getDeclaredMethod(
						"setSelectedPositionInt", int.class);
				n.setAccessible(true);
				n.invoke(this, -1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Builds a dynamic proxy that implements only SpinnerAdapter and sends every call through
		 * SpinnerAdapterProxy.
		 */
		protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
			return (SpinnerAdapter) Proxy.newProxyInstance(
					obj.getClass().getClassLoader(),
					new Class[] { SpinnerAdapter.class }, new SpinnerAdapterProxy(
							obj));
		}

		/**
		 * Intercepts getView calls with a negative position and forwards every other call
		 * unchanged to the wrapped adapter.
		 */
		protected class SpinnerAdapterProxy implements InvocationHandler {

			protected SpinnerAdapter obj;
			protected Method getView;

			protected SpinnerAdapterProxy(SpinnerAdapter obj) {
				this.obj = obj;
				this.getView = null;

				try {
					// Looked up once, so invoke can recognise getView calls by comparing Method
					// objects.
					this.getView = SpinnerAdapter.class.getMethod("getView",
							int.class, View.class, ViewGroup.class);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public Object invoke(Object proxy, Method m, Object[] args)
					throws Throwable {
				try {
					return m.equals(getView)
							&& (Integer) (args[0]) < 0 ? getView(
							(Integer) (args[0]), (View) args[1], (ViewGroup) (args[2]))
							: m.invoke(obj, args);
				} catch (InvocationTargetException e) {
					// Unwraps the adapter's own exception, so callers see it as if there were no
					// proxy.
					throw e.getTargetException();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			// Shows the prompt text while nothing is selected
			@SuppressLint("InflateParams")
			protected View getView(int position, View convertView,
					ViewGroup parent) throws IllegalAccessException {
				if (position < 0) {
					// The root of option_spinner_item is cast to TextView and given the spinner's
					// prompt as its text.
					final TextView v = (TextView) ((LayoutInflater) getContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.option_spinner_item, parent, false);
					v.setText(getPrompt());
					return v;
				}

				return obj.getView(position, convertView, parent);
			}
		}
	}
	
	/**
	 * Turns a cart number into an order. On success it opens the delivery input screen with the
	 * order number. On failure it only shows a toast and leaves this screen open. This screen
	 * closes when the order-flow broadcasts reach myReceiver.
	 */
	public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed;
		String m_strRep;
		String m_strCartNo;
		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		Context context;

		public TaskCartToOrderDirectly(Context context, String cartno) {
			
			m_bIsFailed = false;
			m_strCartNo = cartno;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The session key and cart number are always sent; UserId is sent only for login type
			// 1, as in the cart request.
			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));
			
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			int loginType = UtilsMe.getUserLoginType(context);
			if (loginType == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String api_url = "https://app.printstore.example:8443/API2/CartToOrder.asp";

				m_strRep = Utils.postHttpSSL_euckr(context, api_url, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {
			super.onPostExecute(_result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(context, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonroot = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String rt = jsonroot.getString("rt");

				// Only a "success" reply opens InputCarryInfoActivity with "key_order_no". Any
				// other rt shows the server's rtmsg.
				if (rt.equals("success")) {
					String strOrdNo = jsonroot.getString("ordno");

					Intent intent = new Intent(context,
							InputCarryInfoActivity.class);
					intent.putExtra("key_order_no", strOrdNo);
					overridePendingTransition(0, 0);
					startActivity(intent);
				} else {
					String rtmsg = jsonroot.getString("rtmsg");
					Toast.makeText(context, rtmsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(context, R.string.msg_err_response,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

    /**
     * Created on the first order click by a user whose login type is not 1, and reused on later
     * clicks.
     */
    LoginDialog loginDialog = null;
}
