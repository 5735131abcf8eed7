/*
 * Lets the user adjust a fixed-ratio crop rectangle over a photo and returns that rectangle in the
 * photo's own pixel coordinates. onCreate reads the file path, aspect ratio, rotation and an
 * initial rectangle from the intent. A handler then polls until the main layout has a size, scales
 * the rotated photo to fit it, and converts the initial rectangle to displayed-bitmap coordinates
 * through the shared factor m_fBitHRate. The apply button multiplies the crop window back by that
 * factor and returns it as the result, while back finishes without setting one.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.alleno.photo.crop.CropWindowUtil;
import com.edmodo.cropper.CropImageView;
import com.alleno.photo.R;

public class AlbumImageCrop extends Activity implements View.OnClickListener{

	private Bitmap bitmap = null;
	private int mAspectRatioX = 10, mAspectRatioY = 10;
	private String path;
	private CropImageView imgView;
	private int left, top, width, height, rotation;
	private RelativeLayout layoutMain;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android version check
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_crop);
		
		path = getIntent().getStringExtra("key_param1");
		// When the ratio extras are missing they default to -2, which is passed unchanged to
		// setAspectRatio.
		mAspectRatioX = getIntent().getIntExtra("key_param2", -2);
		mAspectRatioY = getIntent().getIntExtra("key_param3", -2);
		
		// The initial rectangle arrives as left, top, width and height in the photo's pixels.
		left = getIntent().getIntExtra("left", 0);
		top = getIntent().getIntExtra("top", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		rotation = getIntent().getIntExtra("rotation", 0);
		initView();
	}

	private void initView(){
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		((TextView)findViewById(R.id.txtTopTitle)).setText(getResources().getString(R.string.title_trimming));
		
		imgView = (CropImageView)findViewById(R.id.cropImageView);
		layoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
		
		// The layout has no size until it is measured, so sizing waits on mWidthHandler instead of
		// running here.
		mWidthHandler.sendEmptyMessageDelayed(0, 500);
	}
	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-posts itself every 500 ms until the layout reports a positive width; only then
			// are the view size and the bitmap set up.
			if (layoutMain.getWidth() > 0) {
				initSize();
				setBitmap();
			} else {
				mWidthHandler.sendEmptyMessageDelayed(0, 500);
			}
		};
	};
	
	private void initSize(){
		viewWidth = layoutMain.getWidth();
		viewHeight = layoutMain.getHeight();
	}
	private int viewWidth, viewHeight, bitmapWidth, bitmapHeight;
	float m_fBitHRate;
	private void setBitmap(){
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		opts.inJustDecodeBounds = true;
		// Only the dimensions are decoded here, so no pixel data is loaded for the fit
		// calculation.
		BitmapFactory.decodeFile(path, opts);
		
		int nWidth = opts.outWidth;
		int nHeight = opts.outHeight;
		
		// nHeight holds the displayed width and nWidth the displayed height after this swap
		if (rotation != 90 && rotation != 270) {
			int k = nWidth;
			nWidth = nHeight;
			nHeight = k;
		}
		
		float fRateSize = (float)nHeight/(float)nWidth;
		float fRateItemSize = (float)viewWidth/(float)viewHeight;
		
		// Fits the photo inside the view while keeping its ratio. A 4000x3000 file with rotation 0
		// gives nWidth 3000 and nHeight 4000, a ratio of 1.33. That beats a 1080x1500 view's 0.72,
		// so the bitmap becomes 1080 wide and 1080*3000/4000 = 810 high.
		if( fRateSize > fRateItemSize ){
			bitmapWidth = viewWidth;
			bitmapHeight = (int)(viewWidth * (float)nWidth / (float)nHeight);
		}
		else{
			bitmapHeight = viewHeight;
			bitmapWidth = (int)(viewHeight * (float)nHeight / (float)nWidth);
		}
		
		bitmap = CommonUtils.getBitmap(Uri.parse("file://"+path), this);
		if (rotation != 0) {
			bitmap = imgRotate(bitmap, rotation);
		}

		// The null check comes after the rotation because imgRotate returns a null input
		// unchanged.
		if( bitmap == null ){
	         onExit();
	         return;
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
		// One displayed-bitmap pixel equals this many photo pixels; in the example above 3000/810
		// is about 3.70. The incoming rectangle is divided by it so that it lands on the displayed
		// bitmap.
		m_fBitHRate = (float)nWidth/bitmap.getHeight() ;

		cropedLeft = (int)(left /m_fBitHRate);
		cropedTop = (int)(top  /m_fBitHRate);
		cropedRight = (int)((left + width)/m_fBitHRate);
		cropedBottom =  (int)((top + height)/m_fBitHRate);
		
		imgView.setImageBitmap(bitmap);
		imgView.setAspectRatio(mAspectRatioX, mAspectRatioY);
		imgView.setGuidelines(2);
		imgView.setFixedAspectRatio(true);
		
		// The crop window is set 200 ms later through mCropWindowHandler, after the view has been
		// given the bitmap and the fixed ratio.
		mCropWindowHandler.sendEmptyMessageDelayed(0, 200);
	}
	private int cropedLeft, cropedRight, cropedBottom, cropedTop;
	
	Handler mCropWindowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CropWindowUtil.setCropWindow(imgView, cropedLeft, cropedTop, cropedRight, cropedBottom);
		};
	};
	
	public void onExit() {
		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// get aspect ratio
		mAspectRatioX = state.getInt("ASPECT_RATIO_X");
		mAspectRatioY = state.getInt("ASPECT_RATIO_Y");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Aspect Ratio
		outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Activity visible to user
	}

	@Override
	public void onStop() {
		super.onStop();
		// Activity no longer visible
	}
	
	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case R.id.btnTopRight :
			// 결과값 리턴
			int[] result = new int[4];
			
			// The result holds left, top, right and bottom rather than the width and height the
			// input used. Each value is scaled back to photo pixels by m_fBitHRate.
			RectF rt = imgView.getActualCropRect();
			result[0] = (int) (rt.left * m_fBitHRate);
			result[1] = (int) (rt.top * m_fBitHRate);
			result[2] = (int) (rt.right * m_fBitHRate);
			result[3] = (int) (rt.bottom * m_fBitHRate);;
			Intent data = new Intent();
			data.putExtra("data", result);
			setResult(RESULT_OK, data);
			
			onExit();
			break;
		case R.id.imgBtnBack :
			onBackPressed();
			break;
		}
		
	}

/**
 * Rotates a bitmap by angle degrees and releases the source. A zero angle or null input is
 * returned as is, and if memory runs out the unrotated source is returned. The source is recycled
 * only when createBitmap produced a new object, so the returned bitmap is never one recycled here.
 */
private Bitmap imgRotate(Bitmap bmp, int angle) {
		
		if (angle == 0 || bmp == null) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, (float) bmp.getWidth(), (float) bmp.getHeight());

		Bitmap rotatedBitmap = null;
		try {
			rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			return bmp;
		}
		if (bmp == rotatedBitmap) {
			return rotatedBitmap;
		}
		bmp.recycle();
		return rotatedBitmap;
	}	
}
