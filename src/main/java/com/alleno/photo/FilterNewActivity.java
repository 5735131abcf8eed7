/*
 * Loads an image from the source URI in the intent and shows it in a GPU image view. Depending on
 * the "type" extra, the user either rotates and mirrors the picture (1) or picks filters by
 * category and tunes exposure with a vertical slider (2). Apply captures the rendered view, writes
 * it as a JPEG to the destination path, and returns that path and the file index. mHandler waits
 * until the frame has been measured before sizing the work area. mTabHideHandler hides the rotate
 * submenu after five idle seconds. mSelAngle and mSelInvert act as busy flags from the start of an
 * animation until mHandlerRemove clears them.
 */
package com.alleno.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.alleno.photo.filtercamera.EditFilterAdapter;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.filtercamera.utils.GPUImageFilterTools;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class FilterNewActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Offset added to a people-tab list position to form a filter mode, so position 0 gives 200,
	 * the mode onCreate starts with.
	 */
	private static final int FILTER_CATE_PEOPLE = 200;

	/**
	 * Current filter tab: 41 people, 42 art, 43 fun/light; the same values are mapped to radio ids
	 * in mHandler and onCheckedChanged.
	 */
	private int FilterCateMode = 41;
	private int preFilterCateMode = 41;
	private int preFilter;
	
	
	private RadioButton rb_filter_people;
	private RadioButton rb_filter_art;
	private RadioButton rb_filter_light;
	private RadioGroup rg_filter;
	
	private EditFilterAdapter fAdapter;
	
	/**
	 * Horizontal scroll offsets saved per tab by onCheckedChanged, so switching back to a tab
	 * restores where its list was left.
	 */
	private int scrollPeople;
	private int scrollLight;
	private int scrollArt;

	private GestureDetector mGestureDetector;
	float screenWidth, screenHeight;

	RelativeLayout mLayoutFrame;
	RelativeLayout mLayoutWork;
	GPUImageView mGpuImageView;
	HorizontalListView mListFilterView;
	LinearLayout mSubMenuRotate;

	Bitmap mBitmap;
	/**
	 * mFilterMode is the filter code passed to setFilter; mType is 1 for rotate/mirror mode and 2
	 * for filter mode, read from the intent.
	 */
	int mFilterMode = 0;
	int mType = 1;

	private String dstpath;
	private String srcpath;
	private int m_nFileIdx;

	private GPUImageVignetteFilter vfilter;
	private GPUImageExposureFilter ex;
	private VerticalSeekBar sb_exposure;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	
	/**
	 * Any tab button click reopens the filter list and restarts the five-second hide timer.
	 */
	View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListFilterView.setVisibility(View.VISIBLE);
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};
	
	/**
	 * Turns a tapped list position into a filter code for the checked tab and applies it only when
	 * it differs from the adapter's current selection, so tapping the selected item again does no
	 * work.
	 */
	AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos,
				long id) {

			switch (rg_filter.getCheckedRadioButtonId()) {
			case R.id.rbtn_cate_people:
				// People positions map straight onto codes, e.g. position 3 gives 203.
				mFilterMode = pos + FILTER_CATE_PEOPLE;
				if (fAdapter.getFilterSelPosition() != mFilterMode) {
					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
				}
				break;

			case R.id.rbtn_cate_art:
				// In the art and fun tabs position 0 is ignored; other positions are offset by 400
				// or 300 and passed through the adapter's convertRToVPos with the current tab.
				if (pos == 0) {
					break;
				}
				mFilterMode = fAdapter.convertRToVPos(FilterCateMode, pos + 400);
				if (fAdapter.getFilterSelPosition() != mFilterMode) {
					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
				}
				break;
			case R.id.rbtn_cate_fun:
				if (pos == 0) {
					break;
				}
				mFilterMode = fAdapter.convertRToVPos(FilterCateMode, pos + 300);
				if (fAdapter.getFilterSelPosition() != mFilterMode) {
					fAdapter.setFilterSelPosition(mFilterMode);
					fAdapter.notifyDataSetChanged();
					setFilter(mFilterMode);
				}
				break;
			}

			// Runs for every tap, including ignored ones, so any interaction postpones auto-hide.
			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};

	/**
	 * mSelAngle -1 and mSelInvert 0 mean no rotate or mirror animation is running; rotate, invert
	 * and onButtonSave return early otherwise.
	 */
	float mSelAngle = -1;
	float mSelInvert = 0;
	ImageView mSelImageView;
	
	
	/**
	 * Runs shortly after an animation ends: removes the overlay image, recycles the bitmap from
	 * before the transform carried in msg.obj, clears both busy flags, and reapplies the current
	 * filter to the new view.
	 */
	Handler mHandlerRemove = new Handler() {
		public void handleMessage(Message msg) {
			mLayoutFrame.removeView(mSelImageView);
			if (msg.obj instanceof Bitmap)
				((Bitmap) msg.obj).recycle();

			mSelAngle = -1;
			mSelInvert = 0;
			setFilter(mFilterMode);
		}
	};

	/**
	 * Polls every 100 ms until the frame has a nonzero width, then stores its size as the fitting
	 * area, sizes the work layout, and loads the bitmap.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLayoutFrame.getWidth() > 0) {
				screenWidth = mLayoutFrame.getWidth();
				screenHeight = mLayoutFrame.getHeight();
				fixLayoutSize();
				mGpuImageView.setImage(mBitmap);
				if(mType==2) {
					rg_filter = (RadioGroup) findViewById(R.id.rg_filter );
					rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
					rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
					rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun );

					preFilter = FILTER_CATE_PEOPLE;

					// Checks the radio button matching FilterCateMode; 41 is the fallback when the
					// mode matches no case.
					int idCate = R.id.rbtn_cate_people;
					switch (FilterCateMode) {
					case 41:
						idCate = R.id.rbtn_cate_people;
						break;
					case 42:
						idCate = R.id.rbtn_cate_art;
						break;
					case 43:
						idCate = R.id.rbtn_cate_fun;
						break;
					}
					rg_filter.check(idCate);

					rb_filter_people.setText(getString(R.string.filter_common));
					rb_filter_art.setText(getString(R.string.filter_art));
					rb_filter_light.setText(getString(R.string.filter_light));

					rb_filter_people.setOnClickListener(tabClick);
					rb_filter_art.setOnClickListener(tabClick);
					rb_filter_light.setOnClickListener(tabClick);

					// Attached after check() so the initial selection does not run
					// onCheckedChanged and rebuild the adapter.
					rg_filter.setOnCheckedChangeListener(FilterNewActivity.this);	
				}
			} else {
				// Frame not laid out yet; try again in 100 ms.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	/**
	 * Only the rotate submenu is faded out here; hideTabMenu and a downward fling hide the filter
	 * list.
	 */
	Handler mTabHideHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mSubMenuRotate.getVisibility() == View.VISIBLE)
			{
				mSubMenuRotate.setAnimation(AnimationUtils.loadAnimation(FilterNewActivity.this, R.anim.alpha_disappear));
				mSubMenuRotate.setVisibility(View.GONE);				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(
					ContextCompat.getColor(FilterNewActivity.this,
							R.color.color_status_bar));
		}
		setContentView(R.layout.activity_collageedit);

		mGpuImageView = (GPUImageView) findViewById(R.id.imgMain);

		getIntent().getStringExtra("data");
		// A missing "type" extra gives 0, which matches neither mode branch below.
		mType = getIntent().getIntExtra("type", 0);

		mFilterMode = 200;

		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		
		mBitmap = CommonUtils.getBitmap(Uri.parse(srcpath),
				FilterNewActivity.this, 921600);

		mGpuImageView.setImage(mBitmap);
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTitle.setText(R.string.title_filter);

		View btn = findViewById(R.id.imgBtnBack);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonBack(v);
			}
		});

		btn = findViewById(R.id.btnTopRight);
		((TextView) btn).setText(R.string.btn_apply);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSave(v);
			}
		});

		mListFilterView = (HorizontalListView) findViewById(R.id.subMenuFilter);

		mSubMenuRotate = (LinearLayout) findViewById(R.id.subMenuRotate);

		mLayoutWork = (RelativeLayout) findViewById(R.id.layoutWork);
		mLayoutFrame = (RelativeLayout) findViewById(R.id.linearLayoutMain);
		
		vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
				new float[] { 0.3f, 0.3f, 0.3f }, 0.3f, 0.75f);
		// Exposure starts at 0 and is the view's only filter until setFilter installs the group;
		// the adjuster is what the slider drives.
		ex = new GPUImageExposureFilter(0.0f);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
		mGpuImageView.setFilter(ex);
		
		sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			// Only user drags change exposure, so setProgressAndThumb calls made in code do not
			// re-adjust the filter here.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if (mFilterAdjuster != null && fromUser && mGpuImageView != null) {
					mFilterAdjuster.adjust(progress);
					mGpuImageView.requestRender();
				}
			}
		});
		
		sb_exposure.setProgressAndThumb(10);

		fAdapter = new EditFilterAdapter(FilterNewActivity.this);

		mListFilterView.setAdapter(fAdapter);
		// Highlights the first people item, matching mFilterMode 200 set above.
		fAdapter.setFilterSelPosition(200);
		mListFilterView.setOnItemClickListener(item_filter);

		// Type 1 opens the rotate submenu and hides the category tabs and slider; type 2 opens the
		// filter list and shows the slider.
		if (mType == 1) {
			onButtonRotate(null);
			findViewById(R.id.rg_filter).setVisibility(View.GONE);
			sb_exposure.setVisibility(View.GONE);
		} else if (mType == 2) {
			onButtonFilter(null);
			sb_exposure.setVisibility(View.VISIBLE);
		}
		
		gFilter = new GPUImageFilterGroup();
		
		mGestureDetector = new GestureDetector(FilterNewActivity.this, new MyGestureDetector());		
		// Returning true consumes every event, including ACTION_DOWN, so the gesture detector
		// keeps receiving the later events it needs to detect a fling.
		mLayoutFrame.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(mGestureDetector != null)
					mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		mListFilterView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {			
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);				
			}
		});
		
		// Starts the layout poll and the first auto-hide countdown.
		mHandler.sendEmptyMessageDelayed(0, 100);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Toggles the rotate submenu; hideTabMenu closes both menus first, so at most one is open.
	 */
	public void onButtonRotate(View v) {
		if(mSubMenuRotate.getVisibility() == View.VISIBLE)
			hideTabMenu();
		else
		{
			hideTabMenu(); 
			mSubMenuRotate.setVisibility(View.VISIBLE);
		}
	}
	
	public void onButtonFilter(View v) {
		if(mListFilterView.getVisibility() == View.VISIBLE)
			hideTabMenu();
		else
		{
			hideTabMenu();
			mListFilterView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns a new rotated bitmap and leaves the source untouched; returns null if creation
	 * throws.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle)
	{
		Bitmap dest = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			dest = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}
		catch(Exception ex)	{
			Log.e("error", "rotate error");			
		}
		
		return dest;
	}
	
	/**
	 * A type of -1 mirrors left-right, any other value mirrors top-bottom; returns null if
	 * creation throws.
	 */
	public Bitmap InvertBitmap(Bitmap source, float type)
	{
		Bitmap dest = null;
		try {
			Matrix matrix = new Matrix();			
			if(type==-1)
				matrix.setScale(-1, 1);
			else
				matrix.setScale(1, -1);
			dest = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}
		catch(Exception ex)	{
			Log.e("error", "rotate error");			
		}
		
		return dest;
	}
	
	/**
	 * Animates an overlay copy of the image rotating and scaling, then replaces the GPU view with
	 * a fresh one holding the rotated bitmap.
	 */
	private void rotate(float angle)
	{
		// Ignores the request while any rotate or mirror is in progress.
		if(mSelAngle != -1 || mSelInvert != 0)
			return;
		
		mSelAngle = angle;

		mSelImageView = new ImageView(FilterNewActivity.this);
		
		// Places the overlay exactly over the GPU view inside the frame by adding the work
		// layout's offset to the view's own position.
		int nX = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int nY = mGpuImageView.getTop() + mLayoutWork.getTop();
		
		int nWidth = mGpuImageView.getWidth();
		int nHeight = mGpuImageView.getHeight();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
        lp.leftMargin = nX;
        lp.topMargin = nY;
		
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, lp);
		
		// Picks a scale so that the view, once turned 90 degrees, fits the screen. Example: view
		// 1080x720 and screen 1080x1500 give ratioScale 0.667, not above ratioPlace 0.72, so scale
		// = 1500 / 1080, about 1.39; the rotated height of 1080 becomes 1500 and the width of 720
		// becomes 1000.
		float ratioScale = Float.valueOf(nHeight) / nWidth;
		float ratioPlace = screenWidth / screenHeight;
		float scale = (ratioScale > ratioPlace) ? (screenWidth / Float.valueOf(nHeight)) : (screenHeight / Float.valueOf(nWidth));
		
		ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, mSelAngle, 0, 0, scale, scale);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The GPU view is removed as the animation starts, leaving only the overlay
				// visible.
				mLayoutWork.removeView(mGpuImageView);								
			}					
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the old bitmap in tmp so it can be recycled after the new view shows the
				// rotated copy; fixLayoutSize then refits the area to the swapped width and
				// height.
				Bitmap tmp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = RotateBitmap(tmp, mSelAngle);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				
				mGpuImageView = new GPUImageView(FilterNewActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();
				
				setFilter(mFilterMode);
				// The 100 ms delay lets the new view be added before the overlay goes and tmp is
				// recycled.
				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, tmp), 100);
			}
		});
        anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
    	anim.setDuration(1500);
        mSelImageView.startAnimation(anim);
	}
	
	/**
	 * Same flow as rotate but mirrors; angle is -1 for horizontal and 1 for vertical, and is
	 * stored in mSelInvert for the end callback.
	 */
	private void invert(float angle)
	{
		if(mSelAngle != -1 || mSelInvert != 0)
			return;
		
		mSelInvert = angle;

		mSelImageView = new ImageView(FilterNewActivity.this);
		
		int nX = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int nY = mGpuImageView.getTop() + mLayoutWork.getTop();
		
		int nWidth = mGpuImageView.getWidth();
		int nHeight = mGpuImageView.getHeight();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
        lp.leftMargin = nX;
        lp.topMargin = nY;
		
		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, lp);
		
		// A scale of -1 on one axis draws the overlay mirrored on that axis.
		float sx, sy;
		if(angle == -1)
		{
			sx = -1;
			sy = 1;
		}
		else
		{
			sx = 1;
			sy = -1;
		}
		
		ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, sx, sy);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mLayoutWork.removeView(mGpuImageView);								
			}					
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Bitmap tmp = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = InvertBitmap(tmp, mSelInvert);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				
				mGpuImageView = new GPUImageView(FilterNewActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();				
				// The filter is reapplied by mHandlerRemove once the overlay is removed.
				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, tmp), 100);
			}
		});
        anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
    	anim.setDuration(1500);
        mSelImageView.startAnimation(anim);
	}
	
	/**
	 * Each rotate or mirror button also restarts the auto-hide timer, even when the request is
	 * ignored as busy.
	 */
	public void onButtonRotateLeft(View v) {
		rotate(-90);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	public void onButtonRotateRight(View v) {
		rotate(90);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	public void onButtonInvertHor(View v) {
		invert(-1);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	public void onButtonInvertVer(View v) {
		invert(1);
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonBack(View v) {
		finish();
	}

	/**
	 * Ignored while an animation is running, since the GPU view may be detached or replaced then.
	 */
	public void onButtonSave(View v) {
		if(mSelAngle != -1 || mSelInvert != 0)
			return;
		
		try {
			// Captures the filtered rendering rather than mBitmap, so the saved JPEG (quality 100)
			// includes the filter and exposure.
			Bitmap dst = mGpuImageView.capture();
			FileOutputStream fos = new FileOutputStream(new File(dstpath));
			try {
				dst.compress(Bitmap.CompressFormat.JPEG,  100, fos);
			} finally {
				fos.close();
			}
			
			dst.recycle();

			Intent intent = new Intent();
			intent.putExtra("key_dst_path", dstpath);
			intent.putExtra("key_file_idx", m_nFileIdx);
			setResult(RESULT_OK, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The source bitmap is recycled whether or not saving succeeded, just before the activity
		// closes.
		mBitmap.recycle();
		finish();
	}
	
	/**
	 * Also cancels a pending auto-hide, since both menus are already hidden.
	 */
	public void hideTabMenu()
	{
		mListFilterView.setVisibility(View.GONE);
		mSubMenuRotate.setVisibility(View.GONE);
		mTabHideHandler.removeMessages(0);
	}
	
	/**
	 * Fits the bitmap's aspect ratio inside the stored screen area and gives that size to both the
	 * work layout and the GPU view. Example: bitmap 1200x800 (1.5) in 1080x1500 (0.72): 1.5 >
	 * 0.72, so width 1080 and height 1080 / 1.5 = 720.
	 */
	public void fixLayoutSize() {
		float ratioScale = Float.valueOf(mBitmap.getWidth()) / mBitmap.getHeight();
		float ratioPlace = screenWidth / screenHeight;

		float nWidth, nHeight;
		if (ratioScale > ratioPlace) {
			nWidth = screenWidth;
			nHeight = screenWidth / ratioScale;
		} else {
			nHeight = screenHeight;
			nWidth = screenHeight * ratioScale;
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutWork.getLayoutParams();
		lp.width = (int) nWidth;
		lp.height = (int) nHeight;
		mLayoutWork.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) mGpuImageView.getLayoutParams();
		lp.width = (int) nWidth;
		lp.height = (int) nHeight;
		mGpuImageView.setLayoutParams(lp);
	}
	
	/**
	 * Only flings act; single taps are not consumed.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A horizontal move over 120 px is matched first and does nothing, so only mostly
				// vertical flings reach the branches below.
				if ((Math.abs(e1.getX() - e2.getX()) > 120)
						|| (Math.abs(e2.getX() - e1.getX()) > 120)) {
				}
				// bottom to top
				else if (e1.getY() - e2.getY() > 120
						&& Math.abs(velocityY) > 100) {
					// An upward fling of over 120 px at more than 100 px/s opens the menu for the
					// current mode and restarts auto-hide.
					if(mType == 1)
						mSubMenuRotate.setVisibility(View.VISIBLE);
					else if(mType == 2)
						mListFilterView.setVisibility(View.VISIBLE);
					mTabHideHandler.removeMessages(0);
					mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
				}
				// top to bottom
				else if (e2.getY() - e1.getY() > 120
						&& Math.abs(velocityY) > 100) {
					// A downward fling closes that menu and cancels the pending hide.
					if(mType == 1)
						mSubMenuRotate.setVisibility(View.GONE);
					else if(mType == 2)
						mListFilterView.setVisibility(View.GONE);
					mTabHideHandler.removeMessages(0);
				}
			} catch (Exception e) {
			}
			return false;
		}

	}

	/**
	 * Reads only the image bounds first, then decodes with a power-of-two sample size; returns
	 * null if the file is missing or reading fails.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;

		FileInputStream fis;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			int scale = 1;
			o.inJustDecodeBounds = true;

			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			// Halve the size while both sides stay at least 800 pixels
			int width = o.outWidth;
			int height = o.outHeight;
			// Example: 3264x2448 halves once to 1632x1224; halving again gives 612 < 800, so
			// inSampleSize is 2.
			while (width / 2 >= 800 && height / 2 >= 800) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			return b;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The exposure filter is made once, normally in onCreate, and appended last to the group; the
	 * slider adjusts it.
	 */
	public void setFilter(int nMode) {
		// Each filter change resets the exposure slider and adjuster to 10, then appends the
		// exposure filter to gFilter and sets the group on the current GPU view.
		getFilterFromNumber(nMode);
		if(ex != null){
			sb_exposure.setProgressAndThumb(10);
			mFilterAdjuster.adjust(10);
		}else{
			ex = new GPUImageExposureFilter(0.0f);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
		}
		gFilter.addFilter(ex);
		mGpuImageView.setFilter(gFilter);
	}
	/**
	 * Switches filter tabs: saves the old tab's scroll offset, maps the checked id to 41/42/43,
	 * rebuilds the adapter for that tab with the current selection, and restores the new tab's
	 * saved offset.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Read before FilterCateMode is overwritten so the offset is stored under the tab being
		// left.
		preFilterCateMode = FilterCateMode;

		switch (preFilterCateMode) {
		case 41:
			scrollPeople = mListFilterView.getmCurrentX();
			break;
		case 42:
			scrollArt = mListFilterView.getmCurrentX();
			break;
		case 43:
			scrollLight = mListFilterView.getmCurrentX();
			break;
		}

		switch (checkedId) {
		case R.id.rbtn_cate_people:
			FilterCateMode = 41;
			break;
		case R.id.rbtn_cate_art:
			FilterCateMode = 42;
			break;
		case R.id.rbtn_cate_fun:
			FilterCateMode = 43;
			break;
		}

		// A new adapter is built per switch; setting it resets the list, which is why the scroll
		// offset is restored after it.
		fAdapter = new EditFilterAdapter(this);
		fAdapter.setCATE_MODE(FilterCateMode);
		fAdapter.setFilterSelPosition(mFilterMode);
		mListFilterView.setAdapter(fAdapter);

		switch (checkedId) {
		case R.id.rbtn_cate_people:
			mListFilterView.scrollTo(scrollPeople);
			break;
		case R.id.rbtn_cate_art:
			mListFilterView.scrollTo(scrollArt);
			break;
		case R.id.rbtn_cate_fun:
			mListFilterView.scrollTo(scrollLight);
			break;
		}

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
		mListFilterView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Drops any pending hide message so it does not run on views of a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mTabHideHandler.removeMessages(0);
	}

	/**
	 * A successful result for request 1234 refreshes the filter adapter's data and redraws the
	 * list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		if (resultCode == RESULT_OK && requestCode == 1234) {
			fAdapter.updateRefresh();
			fAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
}
