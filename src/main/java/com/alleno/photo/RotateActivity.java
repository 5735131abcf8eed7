/*
 * Lets the user rotate the image from "key_src_path" by 90 degrees or mirror it, then saves it as
 * JPEG to "key_dst_path". onCreate decodes the bitmap and may mirror it once. mWidthHandler then
 * polls every 100 ms until mLayoutMain has a width and fits imgView to it. Each button animates a
 * temporary overlay copy of imgView. When the animation ends, rotate or flip replaces bitImage,
 * and mHandlerRemove removes the overlay 100 ms later and resets mSelAngle and mSelInvert. While
 * either of those is set, further transforms, apply and back are ignored.
 */
package com.alleno.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgView;
    /**
     * Both default to -2, which equals WRAP_CONTENT. Only when both are WRAP_CONTENT is the view
     * fitted to the layout; otherwise these values are used as given.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int rotation;
    /**
     * Makes the initial sizing in mWidthHandler run only once.
     */
    private boolean bLayoutImageView = false;

    private String srcpath;
    private String dstpath;
    private int m_nFileIdx;
    
    RelativeLayout mLayoutMain;
    
    /**
     * Current working bitmap; every transform recycles it and replaces it with the new one.
     */
    Bitmap bitImage;
    Bitmap croppedImage;
    
    /**
     * Measured size of mLayoutMain, zero until mWidthHandler sees a laid-out width. rotate's
     * fitting math divides by these.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    
    // 레이아웃 크기가 정해질 때까지 기다린 뒤 이미지 뷰 크기를 맞춤
    Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Width is zero before the first layout pass, so the check is retried every 100 ms
			// until it is positive.
			if(mLayoutMain.getWidth() > 0)
			{
				RotateActivity.this.screenWidth = mLayoutMain.getWidth();
				RotateActivity.this.screenHeight = mLayoutMain.getHeight();
				
				if(!bLayoutImageView)
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
			        if(layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT && layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
			        {
			        	// Example: a 1200x800 bitmap (ratio 1.5) in a 1080x1600 layout (ratio
			        	// 0.675) is wider, so the view becomes 1080 wide and 1080*800/1200 = 720
			        	// high.
			        	float widthRatio = (float)bitImage.getWidth() / (float)bitImage.getHeight();
			        	float viewRatio = (float)screenWidth / (float)screenHeight;
			        	
			        	if(widthRatio > viewRatio) // 원본 사진이 더 넓음
						{
							params.width = screenWidth;
							params.height = (int)((float)screenWidth * (float)bitImage.getHeight() / (float)bitImage.getWidth());
						}
						else
						{
							// Example: an 800x1200 bitmap (ratio 0.667) in the same 1080x1600
							// layout takes the full height of 1600 and 1600*800/1200 = 1066 as its
							// width.
							params.height = screenHeight;
							params.width = (int)((float)screenHeight * (float)bitImage.getWidth() / (float)bitImage.getHeight());
						}
			        }
			        else
			        {
			            params.width = layoutWidth;
			            params.height = layoutHeight;
			        }
			        imgView.setLayoutParams(params);
			        
			        bLayoutImageView = true;
				}
			}
			else
			{
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
    };

	/**
	 * Overlay view that carries the shared drawable during an animation; it is added to
	 * mLayoutMain and removed by mHandlerRemove.
	 */
	ImageView mSelImageView;
	/**
	 * -1 means no rotation is pending; otherwise it holds the ±90 angle applied when the animation
	 * ends.
	 */
	float mSelAngle = -1.0f;
	/**
	 * Posted 100 ms after an animation ends. Clearing both flags here is what re-enables the
	 * buttons, apply and back.
	 */
	Handler mHandlerRemove = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			mLayoutMain.removeView(mSelImageView);
    		mSelAngle = -1.0f;
    		mSelInvert = 0.0f;
		}
	};
	
	/**
	 * 0 means idle, -1 a pending left-right mirror and 1 a pending top-bottom mirror.
	 */
	float mSelInvert = 0.0f;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}
		setContentView(R.layout.activity_rotate);
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTitle.setText(R.string.title_rotate);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		
		TextView btnRight = (TextView)findViewById(R.id.btnTopRight);
		btnRight.setText(R.string.btn_apply);
		btnRight.setVisibility(View.VISIBLE);
        
        imgView = (ImageView) findViewById(R.id.cropImageView);
        
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");

        bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), this, 921600);
        
        layoutWidth = getIntent().getIntExtra("layoutWidth", -2);
        layoutHeight = getIntent().getIntExtra("layoutHeight", -2);
        m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);

        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        
        rotation = getIntent().getIntExtra("rotation", 0);
        
    	// The initial left-right mirror is applied only when "hori" is true and "isPick" is false.
    	if ((getIntent().getBooleanExtra("hori", false) && !getIntent().getBooleanExtra("isPick", false)))
    		flip(true);
        
		btn_rotate_ccw = findViewById(R.id.btn_rotate_ccw);
		btn_rotate_ccw.setOnClickListener(this);
		btn_rotate_cw = findViewById(R.id.btn_rotate_cw);
		btn_rotate_cw.setOnClickListener(this);
		btn_flip_left = findViewById(R.id.btn_flip_left);
		btn_flip_left.setOnClickListener(this);
		btn_flip_top = findViewById(R.id.btn_flip_top);
		btn_flip_top.setOnClickListener(this);
		
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		findViewById(R.id.btnInit).setOnClickListener(this);
		
        imgView.setImageBitmap(bitImage);
        
        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }
    
    /**
     * True mirrors left-right with scale (-1, 1), false top-bottom with (1, -1). createBitmap may
     * return the same instance, so the old bitmap is detached from the view and recycled only when
     * a new one came back. The size is unchanged, so no relayout is needed.
     */
    public void flip(boolean h)
    {
    	Matrix matrix = new Matrix();
    	if(h)
    		matrix.setScale(-1, 1);
    	else
    		matrix.setScale(1, -1);

    	Bitmap bitMap = Bitmap.createBitmap(bitImage, 0, 0,
    			bitImage.getWidth(), bitImage.getHeight(), matrix, true);
    	if(bitMap != bitImage)
    	{
    		imgView.setImageBitmap(null);
    		imgView.setImageDrawable(null);
    		bitImage.recycle();
    		bitImage = null;
    		bitImage = bitMap;
    	}

    	imgView.setImageBitmap(bitImage);
    }

    @Override
    public void onBackPressed() {
    	// Back does nothing while an animation or its overlay removal is pending; otherwise the
    	// bitmap is recycled before finishing.
    	if(mSelAngle == -1.0f && mSelInvert == 0.0f)
    	{
			if(bitImage != null)
			{
				bitImage.recycle();
				bitImage = null;
			}
			finish();
    	}
    }

    @Override
    public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnInit:
			break;
		case R.id.btnTopRight:
        	if(mSelAngle != -1.0f || mSelInvert != 0.0f)
        		return;
        	
            // Button Save click
            try {
            	// If writing throws IOException, no result is set, yet onExit still finishes the
            	// activity, so the caller gets no RESULT_OK.
            	FileOutputStream out = new FileOutputStream(new File(dstpath));
            	bitImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            	out.close();

                Intent intent = new Intent();
                intent.putExtra("key_dst_path", dstpath);
                intent.putExtra("key_file_idx", m_nFileIdx);
                setResult(RESULT_OK, intent);
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        	
			onExit();
			break;
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.btn_rotate_ccw:
			rotateAnimation(-90);
			break;
		case R.id.btn_rotate_cw:
			rotateAnimation(90);
			break;
		case R.id.btn_flip_left:
			// -1 selects a left-right mirror and 1 a top-bottom mirror; see invertAnimation.
			invertAnimation(-1.0f);
			break;
		case R.id.btn_flip_top:
			invertAnimation(1.0f);
			break;
		}
    }
    
    public void onExit() {
		if(bitImage != null)
		{
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
		}
        
        finish();
    }

    @Override
    public void onStart() {
    	super.onStart();
    }
    @Override
    public void onStop() {
    	super.onStop();
    }

    /**
     * A ±90 turn swaps the bitmap's width and height, so the view is refitted. Example: 1200x800
     * becomes 800x1200, which in a 1080x1600 layout takes height 1600 and width 1066.
     */
    public void rotate(int angle)
    {
    	Matrix matrix = new Matrix();
    	matrix.postRotate(angle);

    	Bitmap bitMap = Bitmap.createBitmap(bitImage, 0, 0,
    			bitImage.getWidth(), bitImage.getHeight(), matrix, true);
    	if(bitMap != bitImage)
    	{
    		imgView.setImageBitmap(null);
    		imgView.setImageDrawable(null);
    		bitImage.recycle();
    		bitImage = null;
    		bitImage = bitMap;
    	}

    	imgView.setImageBitmap(bitImage);
    	
    	int w = 0;
    	int h = 0;
    	
		if((float)bitImage.getWidth() / (float)bitImage.getHeight() > (float)this.screenWidth / (float)this.screenHeight) // 원본 사진이 더 넓음
		{
			w = this.screenWidth;
			h = (int)((float)this.screenWidth * (float)bitImage.getHeight() / (float)bitImage.getWidth());
		}
		else
		{
			h = this.screenHeight;
			w = (int)((float)this.screenHeight * (float)bitImage.getWidth() / (float)bitImage.getHeight());
		}

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.width = w;
        params.height = h;
        imgView.setLayoutParams(params);
    }
    
    private View btn_rotate_ccw, btn_rotate_cw, btn_flip_left, btn_flip_top;
    
    /**
     * The overlay copies imgView's position and size. Because the animation turns it by 90
     * degrees, the fit test compares its height-to-width ratio against the layout ratio. Example:
     * a 1080x720 view in a 1080x1600 layout gives 0.667, which is not greater than 0.675, so scale
     * = 1600/1080 ≈ 1.48. The turned overlay then ends at about 1066x1600, matching what rotate
     * lays out afterwards.
     */
    private void rotateAnimation(final float angle)
    {
    	if(mSelAngle != -1.0f || mSelInvert != 0.0f)
    		return;
    	
    	mSelAngle = angle;
    	
    	mSelImageView = new ImageView(this);
    	
    	int imgLeft = imgView.getLeft();
        int imgTop = imgView.getTop();
        int imgWidth = imgView.getWidth();
        int imgHeight = imgView.getHeight();
        
    	RelativeLayout.LayoutParams selParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
    	selParams.leftMargin = imgLeft;
    	selParams.topMargin = imgTop;
    	
    	mSelImageView.setImageDrawable(imgView.getDrawable());
    	mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	mLayoutMain.addView(mSelImageView, selParams);
    	
    	float scale = 1.0f;
		if((float)imgHeight / (float)imgWidth > (float)this.screenWidth / (float)this.screenHeight) // 회전한 사진이 더 넓음
			scale = ((float)this.screenWidth / (float)imgHeight);
		else
			scale = ((float)this.screenHeight / (float)imgWidth);
    	
		ViewRotateTranslateThenScaleAnimation rotateanimation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, angle, 0, 0, scale, scale) ;
		rotateanimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The original is hidden so that only the moving overlay is visible.
				imgView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay's drawable wraps bitImage, which rotate is about to recycle, so the
				// overlay lets go of it first.
				mSelImageView.setImageDrawable(null);
				rotate((int)mSelAngle);
				imgView.setVisibility(View.VISIBLE);
				// The flags stay set until this delayed removal runs, so input stays blocked
				// during the 1500 ms animation and the 100 ms after it.
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}
		});
    	
    	Interpolator interpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator) ;   	
    	rotateanimation.setInterpolator(interpolator) ;
    	
    	rotateanimation.setDuration(1500) ;
        
        //View starts the animation
    	mSelImageView.startAnimation(rotateanimation);
    }
    
	/**
	 * Uses the same overlay scheme as rotateAnimation, but only negates one scale axis: -1 gives
	 * sx = -1 and 1 gives sy = -1. The dimensions do not change, so no fit scale is computed.
	 */
	private void invertAnimation(final float x)
    {
    	if(mSelAngle != -1.0f || mSelInvert != 0.0f)
    		return;
    	
    	mSelInvert = x;
    	
    	mSelImageView = new ImageView(this);
    	
    	int imgLeft = imgView.getLeft();
        int imgTop = imgView.getTop();
        int imgWidth = imgView.getWidth();
        int imgHeight = imgView.getHeight();
        
    	RelativeLayout.LayoutParams selParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
    	selParams.leftMargin = imgLeft;
    	selParams.topMargin = imgTop;
    	
    	mSelImageView.setImageDrawable(imgView.getDrawable());
    	mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	mLayoutMain.addView(mSelImageView, selParams);
    	
    	float sx = 1.0f;
    	float sy = 1.0f;
    	
    	if(x == -1.0f)
    	{
    		sy = 1.0f;
    		sx = -1.0f;
    	}
    	else
    	{
    		sy = -1.0f;
    		sx = 1.0f;
    	}
    	
		ViewRotateTranslateThenScaleAnimation rotateanimation = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, sx, sy) ;
		rotateanimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				imgView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mSelImageView.setImageDrawable(null);
				// mSelInvert decides which axis is actually flipped, matching the axis that was
				// animated.
				if(mSelInvert == -1.0f)
					flip(true);
				else
					flip(false);
				
				imgView.setVisibility(View.VISIBLE);
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
				
			}
		});
    	
    	Interpolator interpolator = AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator) ;   	
    	rotateanimation.setInterpolator(interpolator) ;
    	
    	rotateanimation.setDuration(1500) ;
        
        //View starts the animation
    	mSelImageView.startAnimation(rotateanimation);
    }
}
