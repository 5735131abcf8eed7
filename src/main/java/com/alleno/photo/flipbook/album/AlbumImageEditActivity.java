/*
 * Lets the user rotate, mirror or filter one image file, then returns the saved file to the
 * caller. onCreate reads the path, rotation and mode from the intent and shows a reduced preview
 * bitmap in a GPUImageView. mHandler waits until the frame has been measured, then fits the view
 * and decodes the full-size bitmap. A rotate or flip lays an animated ImageView copy over the
 * preview; after the animation, TaskRotateAndInvert transforms both bitmaps off the UI thread,
 * puts in a new GPUImageView, and mHandlerRemove drops the copy. mSelAngle and mSelInvert are
 * shared busy markers that block further transforms and saving until they are reset. Apply runs
 * TaskCapture, which writes the full bitmap as JPEG and returns its path, the mode and a scale
 * rate.
 */
package com.alleno.photo.flipbook.album;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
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
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;
import com.alleno.photo.filtercamera.EditFilterAdapter;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.filtercamera.utils.GPUImageFilterTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class AlbumImageEditActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Category code set by onCheckedChanged: 41 for the people tab, 42 for art, 43 for fun.
     * mHandler reads it to choose which tab starts checked.
     */
    private int FilterCateMode = 41; // common, art, fun
    private int preFilterCateMode = 41; // common, art, fun

    GPUImageView mGpuImageView;

    RelativeLayout mLayoutWork;
    RelativeLayout mLayoutFrame;

    /**
     * Measured size of mLayoutFrame, set by mHandler after layout. fixLayoutSize and rotate divide
     * by these, so they must not run before mHandler has filled them in.
     */
    float screenWidth;
    float screenHeight;

    /**
     * Preview bitmap, decoded with the 1024 size argument and already turned by the intent's
     * rotation. TaskRotateAndInvert replaces it after each rotate or flip.
     */
    Bitmap mBitmap;

    private RadioGroup rg_filter;
    private RadioButton rb_filter_people;
    private RadioButton rb_filter_art;
    private RadioButton rb_filter_light;

    private EditFilterAdapter fAdapter;
    ListView mListFilterView;

    LinearLayout mSubMenuRotate;

    /**
     * Chosen filter code: the category base of 200, 300 or 400 plus the list position.
     */
    int mFilterMode = 0;
    /**
     * Holds the intent's "type" extra; 1 matches TYPE_ROTATE and 2 matches TYPE_FILTER. Any other
     * value shows neither sub menu.
     */
    int mType = 1;

    private String m_strFilePath = "";

    private int rotation = 0;
    public static final int TYPE_ROTATE = 1;
    public static final int TYPE_FILTER = 2;
    public static final int TYPE_INVERT = 3;

    /**
     * Full-resolution copy decoded in mHandler. TaskRotateAndInvert keeps it in step with mBitmap,
     * and TaskCapture writes it to disk.
     */
    private Bitmap mFullBitmap;
    /**
     * Size of the file from a bounds-only decode, swapped for 90 and 270 degrees so it matches the
     * upright image. TaskCapture divides by these values to get the rate.
     */
    private int m_nBitmapWidth;
    private int m_nBitmapHeight;
    /**
     * Tapping any category tab shows the filter list and restarts the 5 second message.
     * mTabHideHandler's handleMessage is empty, so that message has no visible effect.
     */
    View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mListFilterView.setVisibility(View.VISIBLE);
            mTabHideHandler.removeMessages(0);
            mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    private GestureDetector mGestureDetector;
    private VerticalSeekBar sb_exposure;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageExposureFilter ex;
    private GPUImageVignetteFilter vfilter;
    private int preFilter;
    private int scrollPeople;
    private int scrollArt;
    private int scrollLight;
    /**
     * Turns a list position into a filter code by adding the checked tab's base. Example: position
     * 3 on the art tab gives 400 + 3 = 403. The fun and art tabs ignore position 0, while the
     * people tab takes it as 200. setFilter runs only when the new code differs from the adapter's
     * selection, so tapping the same entry again does not rebuild the filter.
     */
    AdapterView.OnItemClickListener item_filter = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            switch (rg_filter.getCheckedRadioButtonId()) {
                case R.id.rbtn_cate_people:
                    final int CATE_PEOPLE_START_INDEX = 200;
                    mFilterMode = CATE_PEOPLE_START_INDEX + i;
                    if (fAdapter.getFilterSelPosition() != mFilterMode) {
                        fAdapter.setFilterSelPosition(mFilterMode);
                        fAdapter.notifyDataSetChanged();
                        setFilter(mFilterMode);
                    }
                    break;
                case R.id.rbtn_cate_fun:
                    if (i == 0) {
                        break;
                    }
                    final int CATE_LIGHT_START_INDEX = 300;
                    mFilterMode = CATE_LIGHT_START_INDEX + i;
                    if (fAdapter.getFilterSelPosition() != mFilterMode) {
                        fAdapter.setFilterSelPosition(mFilterMode);
                        fAdapter.notifyDataSetChanged();
                        setFilter(mFilterMode);
                    }
                    break;
                case R.id.rbtn_cate_art:
                    if (i == 0) {
                        break;
                    }
                    final int CATE_ART_START_INDEX = 400;
                    mFilterMode = CATE_ART_START_INDEX + i;
                    if (fAdapter.getFilterSelPosition() != mFilterMode) {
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

    public void hideTabMenu() {
    }

    /**
     * Busy markers: -1 and 0 mean no rotate or flip is running. rotate, invert and onButtonSave
     * return early while either holds another value, and mHandlerRemove resets both.
     */
    float mSelAngle = -1;
    float mSelInvert = 0;

    /**
     * Animated copy of the preview that rotate or invert adds to mLayoutFrame; mHandlerRemove
     * removes it.
     */
    ImageView mSelImageView;

    /**
     * Last step of a rotate or flip. It removes the overlay, clears the busy markers and applies
     * the current filter again to the GPUImageView that TaskRotateAndInvert just created.
     */
    Handler mHandlerRemove = new Handler() {
        public void handleMessage(Message msg) {
            mLayoutFrame.removeView(mSelImageView);
            mSelAngle = -1;
            mSelInvert = 0;
            setFilter(mFilterMode);
        };
    };

    /**
     * Polls every 100 ms until mLayoutFrame reports a nonzero width, because view sizes are still
     * zero while onCreate runs. Once measured, it sizes the preview, wires the filter tabs and
     * decodes mFullBitmap.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mLayoutFrame.getWidth() > 0) {
                screenWidth = mLayoutFrame.getWidth();
                screenHeight = mLayoutFrame.getHeight();
                fixLayoutSize();
                mGpuImageView.setImage(mBitmap);
                // The tab is checked before the listener is set, so this first check does not call
                // onCheckedChanged or replace the adapter.
                if (mType == TYPE_FILTER) {
                    rg_filter = (RadioGroup) findViewById(R.id.rg_filter);
                    rb_filter_people = (RadioButton) findViewById(R.id.rbtn_cate_people);
                    rb_filter_art = (RadioButton) findViewById(R.id.rbtn_cate_art);
                    rb_filter_light = (RadioButton) findViewById(R.id.rbtn_cate_fun);
                    preFilter = 200;
                    switch (FilterCateMode) {
                        case 42:
                            rg_filter.check(R.id.rbtn_cate_art);
                            break;
                        case 43:
                            rg_filter.check(R.id.rbtn_cate_fun);
                            break;
                        default:
                            rg_filter.check(R.id.rbtn_cate_people);
                            break;
                    }
                    rb_filter_people.setText(getString(R.string.filter_common));
                    rb_filter_art.setText(getString(R.string.filter_art));
                    rb_filter_light.setText(getString(R.string.filter_light));
                    rb_filter_people.setOnClickListener(tabClick);
                    rb_filter_art.setOnClickListener(tabClick);
                    rb_filter_light.setOnClickListener(tabClick);
                    rg_filter.setOnCheckedChangeListener(AlbumImageEditActivity.this);

                }

                // The size argument here is 0 and the decoder does not rotate, so the intent's
                // rotation is applied by RotateBitmap right after. This keeps the full bitmap in
                // the same orientation as mBitmap.
                mFullBitmap = Utils.getSafeDecodeBitmapWithNoRotate(m_strFilePath, 0);
                if (rotation != 0) {
                    mFullBitmap = RotateBitmap(mFullBitmap, rotation);
                }
            } else {
                // Layout not measured yet; try again in 100 ms.
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    Handler mTabHideHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Only flings have an effect; a confirmed single tap returns false and a double tap uses the
     * default.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {

                // Horizontal moves over 120 px are tested first and do nothing. A diagonal fling
                // with both offsets over 120 px therefore never opens a menu.
                if ((e1.getX() - e2.getX()) > 120) { //move to left
                } else if ((e2.getX() - e1.getX()) > 120) { //move to right
                } else if ((e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 100) {
                    // Reached on an upward fling longer than 120 px with vertical speed above 100.
                    // It shows the sub menu for the current mode and restarts the timer message.
                    if (mType == TYPE_ROTATE) {
                        mSubMenuRotate.setVisibility(View.VISIBLE);
                    } else if (mType == TYPE_FILTER) {
                        mListFilterView.setVisibility(View.VISIBLE);
                    }

                    mTabHideHandler.removeMessages(0);
                    mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
                } else if ((e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 100) {
                    // A downward fling of the same size only cancels the pending timer message.
                    mTabHideHandler.removeMessages(0);
                }
            } catch (Exception e) {

            }

            // The touch listener below ignores this value and always returns true.
            return false;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 21) {
            //Init Statusbar color
            Window window = getWindow();
            // Window.setStatusBarColor exists only from API 21, hence the version check.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }


        setContentView(R.layout.activity_album_image_edit);

        mGpuImageView = (GPUImageView) findViewById(R.id.imgMain);

        // The "data" extra is the image path, and the result intent uses the same key for the
        // saved file.
        m_strFilePath = getIntent().getStringExtra("data");
        // Without a "rotation" extra, the default comes from Utils.GetExifOrientation on the same
        // file.
        rotation = getIntent().getIntExtra("rotation", Utils.GetExifOrientation(m_strFilePath));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are loaded; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeFile(m_strFilePath, options);
        m_nBitmapWidth = options.outWidth;
        m_nBitmapHeight = options.outHeight;

        if (rotation == 90 || rotation == 270) { //90도 회전시에는 width,height값이 바뀌게 된다.
            int temp = m_nBitmapWidth;
            m_nBitmapWidth = m_nBitmapHeight;
            m_nBitmapHeight = temp;
        }


        mType = getIntent().getIntExtra("type", 0);
        // 200 is the first entry of the people category and matches the adapter selection set
        // below.
        mFilterMode = 200;

        TextView txt = (TextView) findViewById(R.id.txtTopTitle);
        if (mType == 1) {
            txt.setText(getResources().getString(R.string.title_rotate));
        } else if (mType == 2) {
            txt.setText(getResources().getString(R.string.title_filter));
        }

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSave(v);
            }
        });

        // The preview is decoded small and turned upright at once so it can show right away, while
        // the full bitmap waits for mHandler.
        mBitmap = Utils.GetRotatedBitmap(Utils.getSafeDecodeBitmapWithNoRotate(m_strFilePath, 1024), rotation);
        mGpuImageView.setImage(mBitmap);

        mListFilterView = (ListView) findViewById(R.id.subMenuFilter);
        mSubMenuRotate = (LinearLayout) findViewById(R.id.subMenuRotate);

        mLayoutWork = (RelativeLayout) findViewById(R.id.layoutWork);
        mLayoutFrame = (RelativeLayout) findViewById(R.id.linearLayoutMain);

        // Vignette centred at the middle of the image. Until the first setFilter call, the
        // exposure bar drives this filter.
        vfilter = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.3f, 0.3f, 0.3f}, 0.3f, 0.75f);

        // Until setFilter runs at the end of onCreate, the seek bar adjusts this vignette filter.
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(vfilter);

        //Exposure Seekbar
        sb_exposure = (VerticalSeekBar) findViewById(R.id.sb_exposure);

        sb_exposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The b flag is the listener's fromUser argument, so only changes reported as user
                // drags adjust the filter and request a render.
                if (mFilterAdjuster != null && b && mGpuImageView != null) {
                    mFilterAdjuster.adjust(i);
                    mGpuImageView.requestRender();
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
        fAdapter.setFilterSelPosition(200);
        mListFilterView.setOnItemClickListener(item_filter);
        // Rotate mode hides the filter tabs and exposure bar. Filter mode shows the list and
        // exposure bar and hides the price text.
        if (mType == 1) {
            onButtonRotate(null);

            TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
            txtPrice.setText(R.string.popup_rotate);
            findViewById(R.id.rg_filter).setVisibility(View.GONE);
            sb_exposure.setVisibility(View.GONE);
        } else if (mType == 2) {
            onButtonFilter(null);

            TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
            txtPrice.setText(R.string.popup_filter);
            findViewById(R.id.txtPrice).setVisibility(View.GONE);
            sb_exposure.setVisibility(View.VISIBLE);
        }
        // Must exist before setFilter runs, which happens first right here.
        gFilter = new GPUImageFilterGroup();
        setFilter(mFilterMode);


        mGestureDetector = new GestureDetector(this, new MyGestureDetector());

        // Every touch on the frame goes to the gesture detector. Returning true keeps the rest of
        // the gesture coming, and the detector needs those events to recognise a fling.
        mLayoutFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector != null)
                    mGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Starts the polling in mHandler that completes setup after layout.
        mHandler.sendEmptyMessageDelayed(0, 100);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Shows the rotate sub menu when it is hidden; when it is already visible, only hideTabMenu is
     * called.
     */
    public void onButtonRotate(View v) {
        if (mSubMenuRotate.getVisibility() == View.VISIBLE) {
            hideTabMenu();
        } else {
            hideTabMenu();
            mSubMenuRotate.setVisibility(View.VISIBLE);
        }
    }

    public void onButtonFilter(View v) {
        if (mListFilterView.getVisibility() == View.VISIBLE) {
            hideTabMenu();
        } else {
            hideTabMenu();
            mListFilterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matrix.postRotate plus createBitmap yields a new bitmap with rotated bounds. For example, 90
     * degrees on a 400x300 source gives 300x400. Returns null when an exception or
     * OutOfMemoryError is thrown, and the source is left for the caller to recycle.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle) {
        Bitmap b = null;

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            b = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception ex) {
            Log.e("error", "rotate error");
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Only Exception is caught, so an OutOfMemoryError goes up to the caller; TaskRotateAndInvert
     * catches it. Returns null on a caught exception.
     */
    public Bitmap InvertBitmap(Bitmap source, float type) {
        Bitmap b = null;

        try {
            Matrix matrix = new Matrix();
            if (type == -1)
                matrix.setScale(-1, 1); // 좌우반전
            else
                matrix.setScale(1, -1); // 상하반전
            b = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception ex) {
            Log.e("error", "rotate error");
        }
        return b;
    }

    /**
     * Animates a copy of the preview turning by angle, then hands the real rotation to
     * TaskRotateAndInvert. The busy check makes taps during the 1.5 second animation and the task
     * do nothing.
     */
    private void rotate(float angle) {
        if (mSelAngle != -1 || mSelInvert != 0)
            return; // 재생 중

        mSelAngle = angle;

        mSelImageView = new ImageView(this);

        // The overlay goes into mLayoutFrame, so mLayoutWork's offset is added to place it exactly
        // over the GPU view.
        int left = mGpuImageView.getLeft() + mLayoutWork.getLeft();
        int top = mGpuImageView.getTop() + mLayoutWork.getTop();
        int width = mGpuImageView.getWidth();
        int height = mGpuImageView.getHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        mSelImageView.setImageBitmap(mBitmap);
        mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLayoutFrame.addView(mSelImageView, layoutParams);

        float tempWidth = width;
        float tempHeight = height;

        float scale;

        // Height over width of the view is compared with the frame's width over height, because
        // after a quarter turn the view's height spans the frame's width. Example: a 1080x540 view
        // in a 1080x1920 frame gives 0.5 against 0.5625. That chooses 1920 / 1080 ≈ 1.78, so the
        // turned 540x1080 image grows to about 960x1920 and fits.
        float rateOrg = tempHeight / tempWidth;
        float rateFrame = screenWidth / screenHeight;

        if (rateOrg > rateFrame) {
            scale = screenWidth / tempHeight;
        } else {
            scale = screenHeight / tempWidth;
        }

        ViewRotateTranslateThenScaleAnimation animSet = new ViewRotateTranslateThenScaleAnimation(
                mSelImageView, angle, 0, 0, scale, scale);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The GPU view is removed so only the animated copy is visible.
                // TaskRotateAndInvert adds a fresh GPUImageView when the task finishes.
                mLayoutWork.removeView(mGpuImageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The task recycles this bitmap, the old preview, once both rotated copies exist.
                Bitmap bitmap = mBitmap;
                Log.e("image", mBitmap.getWidth()+", "+mBitmap.getHeight());

                new TaskRotateAndInvert(bitmap, TYPE_ROTATE).execute();
            }
        });
        Interpolator interpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
        animSet.setInterpolator(interpolator);

        animSet.setDuration(1500);
        mSelImageView.startAnimation(animSet);
    }

    /**
     * Same flow as rotate, but for a flip. rate -1 is stored as the horizontal case, and any other
     * value is treated as vertical by InvertBitmap.
     */
    private void invert(float rate) {
        if (mSelAngle != -1 || mSelInvert != 0)
            return; // 재생 중

        mSelInvert = rate;
        mSelImageView = new ImageView(this);

        int left = mGpuImageView.getLeft() + mLayoutWork.getLeft();
        int top = mGpuImageView.getTop() + mLayoutWork.getTop();
        int width = mGpuImageView.getWidth();
        int height = mGpuImageView.getHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        mSelImageView.setImageBitmap(mBitmap);
        mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLayoutFrame.addView(mSelImageView, layoutParams);

        float scaleX = 1;
        float scaleY = 1;

        if (rate == -1) { // horizontal 좌우반전, 반전축은 Y축
            scaleX = 1;
            scaleY = -1;
        } else { // vertical 상하반전, 반전축은 X축
            scaleY = 1;
            scaleX = -1;
        }

        // The two scales are passed with scaleY first, so a horizontal flip passes -1 then 1 and a
        // vertical flip passes 1 then -1.
        ViewRotateTranslateThenScaleAnimation animSet = new ViewRotateTranslateThenScaleAnimation(
                mSelImageView, 0, 0, 0, scaleY, scaleX);

        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLayoutWork.removeView(mGpuImageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Bitmap bitmap = mBitmap;
                Log.e("image", mBitmap.getWidth()+", "+mBitmap.getHeight());

                new TaskRotateAndInvert(bitmap, TYPE_INVERT).execute();
            }
        });

        Interpolator interpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator);
        animSet.setInterpolator(interpolator);

        animSet.setDuration(1500);
        mSelImageView.startAnimation(animSet);

    }


    /**
     * Each of these four handlers starts a transform and restarts the 5 second timer message; a
     * call made while busy only restarts the timer.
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
        invert(-1); // 좌우반전, 반전축 Y축
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    public void onButtonInvertVer(View v) {
        invert(1); // 상하반전, 반전축 X축
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    public void onButtonBack(View v) {
        finish();
    }

    /**
     * Saving is ignored while a rotate or flip is still running, so the full bitmap is never
     * written half-transformed.
     */
    public void onButtonSave(View v) {
        if (mSelAngle != -1 || mSelInvert != 0)
            return; // 재생 중

        new TaskCapture(mType).execute();
    }

    /**
     * Fits the bitmap's aspect ratio inside the frame, then gives mLayoutWork and the GPU view the
     * same size. Example: a 1000x500 bitmap in a 1080x1920 frame gives 2.0 against 0.5625, so the
     * width is 1080 and the height is 1080 / 2.0 = 540.
     */
    public void fixLayoutSize() {
        float newWidth;
        float newHeight;
        float rateOrg = (float) mBitmap.getWidth() / mBitmap.getHeight();
        float rateFrame = screenWidth / screenHeight;

        /**
         * 해당 루틴의 로직을 보면,
         *
         * 무조건만들어진 이미지는 graphicview의 화면에 보여지는 크기에 비례하여 출력된다.
         *
         * result : 따라서 원본 이미지의 크기를 참조하여 width값을 다시 적용시켜야한다.(stretch안되게 하기 위해서.)
         *
         * */
        if (rateOrg > rateFrame) {
            newWidth = screenWidth;
            newHeight = newWidth / rateOrg;
        } else {
            newHeight = screenHeight;
            newWidth = newHeight * rateOrg;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutWork.getLayoutParams();

        layoutParams.width = (int) newWidth;
        layoutParams.height = (int) newHeight;


        mLayoutWork.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mGpuImageView.getLayoutParams();

        layoutParams2.width = layoutParams.width;
        layoutParams2.height = layoutParams.height;

        mGpuImageView.setLayoutParams(layoutParams2);
    }

    /**
     * Decodes a file with a power-of-two sample size and returns null when the file is not found
     * or an IOException occurs.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            int IMAGE_MAXl = 800;
            int scale = 1;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            // Halves the size while both halves stay at least 800 px. Example: 4000x3000 becomes
            // 2000x1500 with scale 2; the next half, 1000x750, fails the check, so the decode is
            // about 2000x1500.
            while (width_tmp / 2 >= IMAGE_MAXl && height_tmp / 2 >= IMAGE_MAXl) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            //decode with inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, options);
            fis.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * The exposure filter is created on the first call and reused after that. From then on,
     * mFilterAdjuster drives exposure instead of the vignette, and each later call resets the seek
     * bar and the exposure to 10. Every call appends ex to gFilter.
     */
    public void setFilter(int selectFilter) {
        getFilterFromNumber(selectFilter);
        if (ex != null) {
            sb_exposure.setProgressAndThumb(10);
            mFilterAdjuster.adjust(10);
        } else {
            ex = new GPUImageExposureFilter(0.0f);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(ex);
        }
        gFilter.addFilter(ex);
        mGpuImageView.setFilter(gFilter);
    }

    /**
     * Writes the result file on a background thread behind a modal progress dialog, then returns
     * it to the caller.
     */
    private class TaskCapture extends AsyncTask<Void, Void, Void> {
        boolean m_bIsFailed = false;
        ProgressDialog m_dlgWait;
        int m_nType;

        String filename;
        float rate;

        public TaskCapture(int type) {
            super();

            m_nType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = new ProgressDialog(AlbumImageEditActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                filename = UtilsMe.getAlbumFilterRotateImagePath(m_nType);

                Bitmap bTemp = mGpuImageView.capture();

                // The capture is used only for this ratio and is then recycled. Example: a
                // 1080x540 capture of a 4000x2000 image gives min(1080/4001, 540/2001), about
                // 0.27.
                rate = Math.min(((float) bTemp.getWidth() / (float) (m_nBitmapWidth +1)),((float) bTemp.getHeight() / (float) (m_nBitmapHeight+1)));
                // The file is written from mFullBitmap. filename takes the value that
                // saveBitmap2File returns, and a null value is treated as a failure in
                // onPostExecute.
                filename = Utils.saveBitmap2File(mFullBitmap, filename, Bitmap.CompressFormat.JPEG);
                if(bTemp != null){
                    bTemp.recycle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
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

            // On success, returns the mode, the path and the rate with RESULT_OK and closes. On
            // failure, shows a toast and stays open.
            if (m_bIsFailed == false && filename != null) {
                Intent intent = new Intent();
                intent.putExtra("type", mType);
                intent.putExtra("data", filename);
                intent.putExtra("rate", rate);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(AlbumImageEditActivity.this, "적용중 실패되었습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Applies a rotate or flip to both the preview and the full bitmap, using mSelAngle or
     * mSelInvert as the operation value, then rebuilds the preview view.
     */
    private class TaskRotateAndInvert extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        Bitmap bitmap = null;
        int type;

        public TaskRotateAndInvert(Bitmap bitmap, int type) {
            this.bitmap = bitmap;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (bitmap == null)
                    return null;

                if (type == TYPE_ROTATE) { //회전
                    // Both copies are built before either field is set, so a failure leaves
                    // mBitmap and mFullBitmap unchanged and still matching.
                    Bitmap rotated = RotateBitmap(bitmap, mSelAngle);
                    Bitmap rotatedFull = RotateBitmap(mFullBitmap, mSelAngle);
                    if (rotated == null || rotatedFull == null) {
                        m_bIsFailed = true;
                        return null;
                    }
                    mBitmap = rotated;
                    mFullBitmap = rotatedFull;
                    Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
                    // Recycles the old preview that was passed in; the old mFullBitmap is not
                    // recycled here.
                    bitmap.recycle();
                    bitmap = null;
                } else if (type == TYPE_INVERT) { //반전
                    Bitmap inverted = InvertBitmap(bitmap, mSelInvert);
                    Bitmap invertedFull = InvertBitmap(mFullBitmap, mSelInvert);
                    if (inverted == null || invertedFull == null) {
                        m_bIsFailed = true;
                        return null;
                    }
                    mBitmap = inverted;
                    mFullBitmap = invertedFull;
                    Log.e("image desc", mBitmap.getWidth() + ", " + mBitmap.getHeight());
                    bitmap.recycle();
                    bitmap = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void textBitmap) {
            super.onPostExecute(textBitmap);

            if (m_dlgWait != null)
                m_dlgWait.dismiss();

            m_dlgWait = null;

            // Even on failure, the unchanged bitmap goes into a new GPU view and mHandlerRemove is
            // scheduled. This removes the overlay and clears the busy markers so the screen is
            // usable again.
            if (m_bIsFailed == true) {
                mGpuImageView = new GPUImageView(AlbumImageEditActivity.this);
                mGpuImageView.setImage(mBitmap);
                mLayoutWork.addView(mGpuImageView);
                fixLayoutSize();
                mHandlerRemove.sendEmptyMessageDelayed(0, 100);
                return;
            }

            // A new GPUImageView takes the place of the one removed when the animation started.
            // fixLayoutSize then sizes it for the new aspect ratio, which changes after a quarter
            // turn.
            if (type == TYPE_ROTATE) { //회전
                mGpuImageView = new GPUImageView(AlbumImageEditActivity.this);
                mGpuImageView.setImage(mBitmap);
                mLayoutWork.addView(mGpuImageView);

                fixLayoutSize();

                mHandlerRemove.sendEmptyMessageDelayed(0, 100);

            } else if (type == TYPE_INVERT) { //반전
                mGpuImageView = new GPUImageView(AlbumImageEditActivity.this);
                mGpuImageView.setImage(mBitmap);
                mLayoutWork.addView(mGpuImageView);

                fixLayoutSize();

                mHandlerRemove.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * Maps the checked tab to its category code and builds a new adapter for that category. The
     * adapter carries mFilterMode, so the current filter code passes to the new list.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        preFilterCateMode = FilterCateMode;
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
        fAdapter = new EditFilterAdapter(this);
        fAdapter.setCATE_MODE(FilterCateMode);
        fAdapter.setFilterSelPosition(mFilterMode);
        mListFilterView.setAdapter(fAdapter);


        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
        mListFilterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending timer messages; messages on mHandler and mHandlerRemove are not cleared
        // here.
        mTabHideHandler.removeMessages(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1234 refreshes the filter list.
        if (resultCode == RESULT_OK && requestCode == 1234) {
            fAdapter.updateRefresh();
            fAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
