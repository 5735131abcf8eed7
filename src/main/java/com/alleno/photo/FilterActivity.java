/*
 * Hosts a photo editor that either rotates and mirrors an image or applies GPU filters to it,
 * chosen by the "type" extra: 1 shows the rotate menu, 2 shows the filter list and exposure bar.
 * The source bitmap is shown in a GPUImageView whose filter group is rebuilt by setFilter. A
 * rotate or mirror animates a plain ImageView overlay, then swaps in a new GPUImageView holding
 * the transformed bitmap. The mSelAngle and mSelInvert sentinels block new transforms and saving
 * until a delayed handler clears them. Saving captures the filtered render to the destination path
 * and returns that path and the file index.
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

public class FilterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
	/**
	 * Filter category code: 41 is the people tab, 42 art and 43 fun. The mHandler and
	 * onCheckedChanged switches map these codes to radio buttons.
	 */
	private int FilterCateMode = 41;
	private int preFilterCateMode = 41;

	private EditFilterAdapter fAdapter;

	int mFilterMode = 0;
	GPUImageView mGpuImageView;

	ImageView mSelImageView;

	HorizontalListView mListFilterView;
	LinearLayout mSubMenuRotate;

	RelativeLayout mLayoutWork;
	RelativeLayout mLayoutFrame;

	Bitmap mBitmap;

	private String srcpath;
	private String dstpath;
	private int m_nFileIdx;

	/**
	 * Any value other than 1 or 2 wires no menu at all in onCreate.
	 */
	int mType = 1;

	private GestureDetector mGestureDetector;

    private RadioGroup rg_filter;
    private RadioButton rb_filter_people, rb_filter_art, rb_filter_light;

    private GPUImageExposureFilter ex;
    private GPUImageVignetteFilter vfilter;

    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private VerticalSeekBar sb_exposure;

	/**
	 * Tapping any category button, even the one already checked, shows the list and restarts the 5
	 * s hide timer. Re-checking the same button fires no checked-change event.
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
	 * Turns a list position into a filter number by tab: people uses position + 200, while art and
	 * fun pass position + 400 or + 300 through the adapter's mapping. On art and fun, position 0
	 * is ignored. The filter is rebuilt only when the number differs from the adapter's current
	 * selection.
	 */
	AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            switch (rg_filter.getCheckedRadioButtonId()) {
                case R.id.rbtn_cate_people:
                    mFilterMode = position + 200;
                    if(fAdapter.getFilterSelPosition() != mFilterMode) {
                        fAdapter.setFilterSelPosition(mFilterMode);
                        fAdapter.notifyDataSetChanged();
                        setFilter(mFilterMode);
                    }
                    break;
                case R.id.rbtn_cate_art:
					if(position == 0) {
						break;
					}
                    mFilterMode = fAdapter.convertRToVPos(FilterCateMode,position + 400);
                    if(fAdapter.getFilterSelPosition() != mFilterMode) {
                        fAdapter.setFilterSelPosition(mFilterMode);
                        fAdapter.notifyDataSetChanged();
                        setFilter(mFilterMode);
                    }
                    break;
                case R.id.rbtn_cate_fun:
					if(position == 0) {
						break;
					}
                    mFilterMode = fAdapter.convertRToVPos(FilterCateMode,position + 300);
                    if(fAdapter.getFilterSelPosition() != mFilterMode) {
                        fAdapter.setFilterSelPosition(mFilterMode);
                        fAdapter.notifyDataSetChanged();
                        setFilter(mFilterMode);
                    }
                    break;
            }

			mTabHideHandler.removeMessages(0);
			mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };

	/**
	 * Size of the layout frame, set once by mHandler after layout. Until then both are 0, so
	 * fixLayoutSize must not run before that.
	 */
	float screenWidth, screenHeight;
	/**
	 * Sentinels: -1 angle and 0 invert mean no transform is running. rotate and invert store their
	 * argument here until mHandlerRemove resets them.
	 */
	float mSelAngle = -1.0f;
	float mSelInvert = 0.0f;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_collageedit);

		mGpuImageView = (GPUImageView)findViewById(R.id.imgMain);

		// The "data" extra is read but its value is dropped.
		getIntent().getStringExtra("data");
		mType = getIntent().getIntExtra("type", 0);

		mFilterMode = 200;

		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		// Loads the source through the shared helper, passing 3 * 640 * 480 as its size argument.
		// mBitmap is the bitmap that later rotates, mirrors and fixLayoutSize work on.
		mBitmap = CommonUtils.getBitmap(Uri.parse(srcpath), this, 3 * 640 * 480);

		mGpuImageView.setImage(mBitmap);

		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_filter);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonBack(v);
			}
		});

		TextView txtTopRight = (TextView) findViewById(R.id.btnTopRight);
		txtTopRight.setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSave(v);
			}
		});

		mListFilterView = (HorizontalListView)findViewById(R.id.subMenuFilter);
		mSubMenuRotate = (LinearLayout)findViewById(R.id.subMenuRotate);

		mLayoutWork = (RelativeLayout)findViewById(R.id.layoutWork);
		mLayoutFrame = (RelativeLayout)findViewById(R.id.linearLayoutMain);

	    float res1, res2, res3;
	    res1 = 0.3f;
	    res2 = 0.3f;
	    res3 = 0.3f;
		// Vignette centered at (0.5, 0.5) with a 0.3 gray color, from 0.3 to 0.75. The setFilter
		// call below replaces this adjuster with the exposure one before onCreate returns.
		vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
				new float[] { res1, res2, res3 }, 0.3f, 0.75f);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);

		sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);
		sb_exposure.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						// Only drags by the user change the filter. Programmatic moves such as
						// setProgressAndThumb(10) are skipped by the fromUser check.
						if (mFilterAdjuster != null) {
							if (fromUser && mGpuImageView != null) {
								mFilterAdjuster.adjust(progress);
								mGpuImageView.requestRender();
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		sb_exposure.setProgressAndThumb(10);

		fAdapter = new EditFilterAdapter(this);
		mListFilterView.setAdapter(fAdapter);
		// 200 is the first people-tab filter (position 0 + 200), matching mFilterMode above.
		fAdapter.setFilterSelPosition(200);
		mListFilterView.setOnItemClickListener(item_filter);

		if(mType == 1) {
			onButtonRotate(null);
			findViewById(R.id.rg_filter).setVisibility(View.GONE);
			sb_exposure.setVisibility(View.GONE);
		}
        else if (mType == 2) {
            onButtonFilter(null);
            sb_exposure.setVisibility(View.VISIBLE);
        }

		gFilter = new GPUImageFilterGroup();
		setFilter(mFilterMode);

		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		// Consumes every touch on the frame so all gestures reach MyGestureDetector.
		mLayoutFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector != null){
					mGestureDetector.onTouchEvent(event);
				}
				return true;
			}
		});

		mListFilterView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(ScrollState state) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});

		// Layout sizes are still 0 during onCreate, so sizing is deferred to mHandler, which polls
		// every 100 ms.
		mHandler.sendEmptyMessageDelayed(0, 100);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Toggles the rotate menu. Both branches first hide every menu and cancel the pending
	 * auto-hide.
	 */
	public void onButtonRotate(View v)
	{
		if(mSubMenuRotate.getVisibility() == View.VISIBLE)
		{
			hideTabMenu();
		}
		else
		{
			hideTabMenu();
			mSubMenuRotate.setVisibility(View.VISIBLE);
		}
	}

	public void onButtonFilter(View v)
	{
		if(mListFilterView.getVisibility() == View.VISIBLE)
		{
			hideTabMenu();
		}
		else
		{
			hideTabMenu();
			mListFilterView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns a new bitmap turned by angle with filtering on, or null if creation throws. A 90 or
	 * -90 angle swaps width and height.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle)
	{
		Bitmap retVal = null;
		try {
			// Matrix 객체 생성
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}
		catch (Exception e) {
			Log.e("error", "rotate error");
		}

		return retVal;
	}

	/**
	 * An invert of -1 mirrors left-right via scale (-1, 1). Any other value flips top-bottom via
	 * scale (1, -1).
	 */
	public Bitmap InvertBitmap(Bitmap source, float invert)
	{
		Bitmap retVal = null;
		try {
			// Matrix 객체 생성
			Matrix matrix = new Matrix();

			if(invert == -1)  //hor
				matrix.setScale(-1, 1);
			else
				matrix.setScale(1, -1);

			retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}
		catch (Exception e) {
			Log.e("error", "rotate error");
		}

		return retVal;
	}

	/**
	 * Runs a 1.5 s rotate-and-scale animation on an overlay copy of the image, then swaps in a
	 * rotated bitmap. Calls while any transform is pending are ignored.
	 */
	private void rotate(float angle)
	{
		if(mSelAngle != -1.0f || mSelInvert != 0.0f)
			return;
		mSelAngle = angle;

		mSelImageView = new ImageView(this);

		// The GPU view sits inside mLayoutWork, so its frame position adds both offsets. The
		// overlay is then placed exactly over it.
		int xPosition = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int yPosition = mGpuImageView.getTop() + mLayoutWork.getTop();

		int width = mGpuImageView.getWidth();
		int height = mGpuImageView.getHeight();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = xPosition;
		layoutParams.topMargin = yPosition;

		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, layoutParams);

		// the rotated image swaps width and height, so scale it to fit the frame
		float scale;
		// Picks the scale whose rotated side fills the frame. For an 800x600 view in a 1000x700
		// frame, 0.75 is not above 1.43, so scale = 700 / 800 = 0.875. The rotated image is then
		// 525x700 and fits the frame height.
		if((float)height / width > screenWidth / screenHeight)
			scale = screenWidth / height;
		else
			scale = screenHeight / width;

		ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, angle, 0.0f, 0.0f, scale, scale);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override public void onAnimationStart(Animation animation)
			{
				// The GPU view is removed while the overlay animates, so only the overlay is
				// visible.
				mLayoutWork.removeView(mGpuImageView);
			}
			@Override public void onAnimationEnd(Animation animation)
			{
				// The old bitmap is recycled only once the overlay showing it has been removed.
				Bitmap oldBitmap = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = RotateBitmap(mBitmap, mSelAngle);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());

				// A fresh GPUImageView is built for the new bitmap. It is resized to the rotated
				// ratio by fixLayoutSize and given the current filter.
				mGpuImageView = new GPUImageView(FilterActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();
				setFilter(mFilterMode);

				// Overlay removal and recycling of the pre-rotation bitmap are deferred 100 ms,
				// giving the new view time to draw first.
				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, oldBitmap), 100);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		animation.setDuration(1500);

		mSelImageView.startAnimation(animation);
	}

	/**
	 * Same overlay flow as rotate, but the animation only scales to (-1, 1) or (1, -1). On
	 * completion it keeps the current size and mirrors the bitmap with InvertBitmap.
	 */
	private void invert(float invert)
	{
		if(mSelAngle != -1.0f || mSelInvert != 0.0f)
			return;
		mSelInvert = invert;

		mSelImageView = new ImageView(this);

		int xPosition = mGpuImageView.getLeft() + mLayoutWork.getLeft();
		int yPosition = mGpuImageView.getTop() + mLayoutWork.getTop();

		int width = mGpuImageView.getWidth();
		int height = mGpuImageView.getHeight();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = xPosition;
		layoutParams.topMargin = yPosition;

		mSelImageView.setImageBitmap(mBitmap);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutFrame.addView(mSelImageView, layoutParams);

		float scaleX, scaleY;
		if(invert == -1) scaleX = -1; else scaleX = 1;
		if(invert == -1) scaleY = 1; else scaleY = -1;

		ViewRotateTranslateThenScaleAnimation animation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0.0f, 0.0f, 0.0f, scaleX, scaleY);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override public void onAnimationStart(Animation animation)
			{
				mLayoutWork.removeView(mGpuImageView);
			}
			@Override public void onAnimationEnd(Animation animation)
			{
				Bitmap oldBitmap = mBitmap;
				Log.e("image", mBitmap.getWidth() + ", " + mBitmap.getHeight());
				mBitmap = InvertBitmap(mBitmap, mSelInvert);
				Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());

				mGpuImageView = new GPUImageView(FilterActivity.this);
				mGpuImageView.setImage(mBitmap);
				mLayoutWork.addView(mGpuImageView);
				fixLayoutSize();

				mHandlerRemove.sendMessageDelayed(mHandlerRemove.obtainMessage(0, oldBitmap), 100);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
		animation.setDuration(1500);

		mSelImageView.startAnimation(animation);
	}

	/**
	 * Finishes a transform. It drops the overlay, recycles the old bitmap passed as msg.obj, and
	 * resets both sentinels so new transforms and saves are accepted. It then reapplies the
	 * filter.
	 */
	Handler mHandlerRemove = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mLayoutFrame.removeView(mSelImageView);
			if (msg.obj instanceof Bitmap)
				((Bitmap) msg.obj).recycle();
			mSelAngle = -1.0f;
			mSelInvert = 0.0f;

			setFilter(mFilterMode);
		}
	};

	/**
	 * Each rotate and mirror button restarts the 5 s auto-hide countdown after starting its
	 * transform.
	 */
	public void onButtonRotateLeft(View v)
	{
		rotate(-90.f);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonRotateRight(View v)
	{
		rotate(90.f);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonInvertHor(View v)
	{
		invert(-1.0f);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonInvertVer(View v)
	{
		invert(1.0f);

		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onButtonBack(View v)
	{
		finish();
	}

	/**
	 * Ignored while a transform is pending. Otherwise it writes the GPU view's filtered capture as
	 * a quality-100 JPEG to dstpath and sets RESULT_OK with the path and file index.
	 */
	public void onButtonSave(View v)
	{
		if(mSelAngle != -1.0f || mSelInvert != 0.0f)
			return;

		try
		{
			Bitmap capture = mGpuImageView.capture();
			FileOutputStream out = new FileOutputStream(new File(dstpath));
			try {
				capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			capture.recycle();

			Intent intent = new Intent();
			intent.putExtra("key_dst_path", dstpath);
			intent.putExtra("key_file_idx", m_nFileIdx);
			setResult(RESULT_OK, intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mBitmap.recycle();

		finish();
	}

	/**
	 * After the 5 s delay it fades out only the rotate menu. The filter list is hidden only by
	 * hideTabMenu, a downward fling or a menu toggle.
	 */
	Handler mTabHideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(mSubMenuRotate.getVisibility() == View.VISIBLE)
			{
				mSubMenuRotate.setAnimation(AnimationUtils.loadAnimation(FilterActivity.this, R.anim.alpha_disappear));
				mSubMenuRotate.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Also cancels any pending auto-hide, so a later show must restart the timer itself.
	 */
	public void hideTabMenu()
	{
		mListFilterView.setVisibility(View.GONE);
		mSubMenuRotate.setVisibility(View.GONE);

		mTabHideHandler.removeMessages(0);
	}

	/**
	 * Fits the bitmap's aspect ratio inside the frame, using the full width or the full height.
	 * For a 1200x800 bitmap in a 1000x700 frame, 1.5 > 1.43, so the size is 1000 x 666.
	 */
	public void fixLayoutSize()
	{
		float pictureRatio = (float)mBitmap.getWidth() / mBitmap.getHeight();
		float workRatio = screenWidth / screenHeight;

		float sWidth, sHeight;

		if(pictureRatio > workRatio)
		{
			sWidth = screenWidth;
			sHeight = sWidth / pictureRatio;
		}
		else
		{
			sHeight = screenHeight;
			sWidth = sHeight * pictureRatio;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLayoutWork.getLayoutParams();
		layoutParams.width = (int)sWidth;
		layoutParams.height = (int)sHeight;
		mLayoutWork.setLayoutParams(layoutParams);

		// The GPU view's params are cast to RelativeLayout ones, which holds while it is a child
		// of the RelativeLayout mLayoutWork.
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)mGpuImageView.getLayoutParams();
		layoutParams2.width = (int)sWidth;
		layoutParams2.height = (int)sHeight;
		mGpuImageView.setLayoutParams(layoutParams2);
	}

	// waits until the frame is laid out, then sizes the work area and sets up the filter tabs
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A width of 0 means layout has not happened yet, so the handler reposts itself 100 ms
			// later.
			if(mLayoutFrame.getWidth() > 0) {
				screenWidth = mLayoutFrame.getWidth();
				screenHeight = mLayoutFrame.getHeight();

				fixLayoutSize();
				mGpuImageView.setImage(mBitmap);

				if(mType == 2) {
					rg_filter = (RadioGroup) findViewById(R.id.rg_filter);
					rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
					rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
					rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun);

					int check_id = R.id.rbtn_cate_people;

					// This value is not read anywhere in this class.
					preFilter = 200;
					switch (FilterCateMode) {
						case 42:
							check_id = R.id.rbtn_cate_art;
							break;
						case 43:
							check_id = R.id.rbtn_cate_fun;
							break;
					}
					// The tab is checked before the listener is attached below, so this initial
					// check does not trigger onCheckedChanged.
					rg_filter.check(check_id);

					rb_filter_people.setText(getString(R.string.filter_common));
					rb_filter_art.setText(getString(R.string.filter_art));
					rb_filter_light.setText(getString(R.string.filter_light));
					rb_filter_people.setOnClickListener(tabClick);
					rb_filter_art.setOnClickListener(tabClick);
					rb_filter_light.setOnClickListener(tabClick);

					rg_filter.setOnCheckedChangeListener(FilterActivity.this);
				}
			}
			else
				mHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * Reads only the image bounds first, then halves the size while both halves stay at least 800.
	 * For a 4000x3000 image, one step gives 2000x1500. The next halving gives 750 < 800, so
	 * inSampleSize is 2. It returns null if the file is missing or reading fails.
	 */
	private Bitmap decodeFile(File f){
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1,null,o);
			stream1.close();

			//Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE=800;
			int width_tmp=o.outWidth, height_tmp=o.outHeight;
			int scale=1;
			while(true){
				if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
					break;
				width_tmp/=2;
				height_tmp/=2;
				scale*=2;
			}

			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			FileInputStream stream2=new FileInputStream(f);
			Bitmap bitmap=BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getFilterFromNumber fills gFilter for the given mode. The exposure filter is then added to
	 * the group, which is finally set on the current GPU view.
	 */
	public void setFilter(int mode) {
        getFilterFromNumber(mode);

        // The first call creates the exposure filter at 0 along with its adjuster. Later calls
        // reuse the same instance and reset the bar and the exposure to 10.
        if(ex != null) {
            sb_exposure.setProgressAndThumb(10);
            mFilterAdjuster.adjust(10);
        } else {
            ex = new GPUImageExposureFilter(0.0f);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
        }

        gFilter.addFilter(ex);

        mGpuImageView.setFilter(gFilter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Saves the list's scroll offset under the category being left. Each category's offset
		// starts at 0.
		preFilterCateMode = FilterCateMode;
		switch(preFilterCateMode) {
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
		switch(checkedId) {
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

        // A fresh adapter is built for the new category, keeping the current filter number as its
        // selection.
        fAdapter = new EditFilterAdapter(this);
        fAdapter.setCATE_MODE(FilterCateMode);
        fAdapter.setFilterSelPosition(mFilterMode);
        mListFilterView.setAdapter(fAdapter);

		// Restores the scroll offset saved the last time this category was left.
		switch(checkedId) {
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
	 * Per-category scroll offsets used by onCheckedChanged. They start at 0.
	 */
	private int scrollPeople, scrollArt, scrollLight, preFilter;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getX() - e2.getX()) > 120) {
				}
				else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 100) {
					if(mType == 1)
						mSubMenuRotate.setVisibility(View.VISIBLE);
					else if(mType == 2)
						mListFilterView.setVisibility(View.VISIBLE);

					mTabHideHandler.removeMessages(0);
					mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
				}
				else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 100) {
					if(mType == 1)
						mSubMenuRotate.setVisibility(View.GONE);
					else if(mType == 2)
						mListFilterView.setVisibility(View.GONE);

					mTabHideHandler.removeMessages(0);
				}
			} catch (Exception e) {

			}

			// Returns false, so the fling is not reported as handled.
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops a pending auto-hide so it cannot run against the destroyed views.
		mTabHideHandler.removeMessages(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A RESULT_OK for request code 1234 makes the adapter reload its items and redraw the
		// list.
		if(resultCode == RESULT_OK && requestCode == 1234) {
			fAdapter.updateRefresh();
			fAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
