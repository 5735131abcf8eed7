/*
 * Shows the image at the passed source path in a crop view, optionally rotated, stretched or
 * fitted to the screen, and on apply writes the cropped result as JPEG to the destination path and
 * returns it to the caller. onCreate reads every intent extra, prepares the bitmap and hands it to
 * the crop view, then starts a polling handler that records the layout size once it has been
 * measured. The apply button saves the file and finishes through onExit, while back simply
 * finishes without setting a result.
 */
package com.alleno.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 이미지 Crop 기능을 추가하여 Crop된 이미지를 리턴한다.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	/**
	 * Starting value for the aspect ratio fields that are saved and restored with instance state;
	 * the crop view's own ratio comes from the ratioX and ratioY extras instead.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int ON_TOUCH = 1;

	private int ratioX;
	private int ratioY;

	private int m_nFileIdx;
	private int angle;
	
	private int layoutWidth;
	private int layoutHeight;

	private CropImageView imgView;
	private String srcpath;
	private String dstpath;

	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	Bitmap bitImage;
	Bitmap croppedImage;
	private boolean bLayoutImageView = false;
	RelativeLayout mLayoutMain;

	int screenWidth = 0;
	int screenHeight = 0;

	/**
	 * Re-posts itself every 100 ms until the main layout reports a nonzero width, then stores that
	 * size; bLayoutImageView makes the one-time block run only on the first successful pass.
	 */
	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// getWidth는 onCreate내부에서만 업데이트 되지 않는다.
			// 따라서 getWidth가 되는지 테스트하여 정상적으로 동작할때 화면 크기를 저장한다.
			if (mLayoutMain.getWidth() > 0) {

				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();

				if (!bLayoutImageView) {
					final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
					bLayoutImageView = true;
				}
			} else {
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 스테이터스 바 색상 변경 (21 이상부터 사용가능함)
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_crop);

		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		imgView = (CropImageView) findViewById(R.id.cropImageView);
		imgView.setGuidelines(2);

		// Both paths are required: srcpath is parsed as a URI right below and dstpath is opened
		// for writing when apply is pressed.
		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), this,
				(400 * 2304));

		angle = (getIntent().getIntExtra("angle", 0));
		if (angle != 0) {
			// imgRotate recycles the bitmap it is given, so the field must be replaced by the
			// returned copy.
			bitImage = imgRotate(bitImage, angle);
		}

		// The WRAP_CONTENT default is negative and can never exceed the bitmap width, so when
		// neither size extra is passed the fit-to-screen branch below is taken.
		layoutWidth = getIntent().getIntExtra("layoutWidth", RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutHeight = getIntent().getIntExtra("layoutHeight", RelativeLayout.LayoutParams.WRAP_CONTENT);

		ratioX = getIntent().getIntExtra("ratioX", -1);
		ratioY = getIntent().getIntExtra("ratioY", -1);
		
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);

		// 비율이 넘어오면 고정비율로 설정해서 처리
		if (ratioX != -1 && ratioY != -1) {
			
			imgView.setFixedAspectRatio(true);
			imgView.setAspectRatio(ratioX, ratioY);
		}

		// bitImage의 폭이 layoutWidth 보다 작으면 layoutWidth, layoutHeight 크기로 늘린다.
		if (layoutWidth > bitImage.getWidth()) {

			// Scales to exactly layoutWidth by layoutHeight, so proportions change unless the
			// caller's sizes match the image; the old bitmap is recycled only after the new copy
			// exists.
			Bitmap big_bitImage = Bitmap.createScaledBitmap(bitImage, layoutWidth, layoutHeight, true);
			bitImage.recycle();
			bitImage = null;
			bitImage = big_bitImage;

		}
		// 레이아웃 크기가 넘어오지 않은 경우 화면 크기에 맞춘다.
		else if (layoutWidth == RelativeLayout.LayoutParams.WRAP_CONTENT && layoutHeight == RelativeLayout.LayoutParams.WRAP_CONTENT) {
			// The layout is normally not measured yet inside onCreate, so this usually falls back
			// to the display size with 40 pixels taken off the height.
			if (mLayoutMain.getWidth() > 0){
				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();
			}
			else{
				Display display = getWindowManager().getDefaultDisplay();

				Point temp_screenSize = new Point();

				display.getSize(temp_screenSize);

				screenWidth = temp_screenSize.x;
				screenHeight = temp_screenSize.y-40;
			}

			float fBitRatio = (float)bitImage.getWidth() / (float)bitImage.getHeight();
			float fScreenRatio = (float)screenWidth / (float)screenHeight;

			int w; int h;

			// Fits the whole image inside the screen, with a relatively wider image taking the
			// full width. For example a 2000x1000 image on a 1080x1800 screen gives ratio 2.0
			// against 0.6, so w = 1080 and h = 1080 * 1000 / 2000 = 540.
			if(fBitRatio > fScreenRatio)
			{
				w = screenWidth;
				h = (int)((float)screenWidth * bitImage.getHeight() / (float)bitImage.getWidth());
			}
			else
			{
				// 이미지 비율이 작으면, 높이기준으로 세팅
				h = screenHeight;
				w = (int)((float)screenHeight * bitImage.getWidth() / (float)bitImage.getHeight());
			}

			Bitmap big_bitImage = Bitmap.createScaledBitmap(bitImage, w, h, true);
			bitImage.recycle();
			bitImage = null;
			bitImage = big_bitImage;

		}

		imgView.setImageBitmap(bitImage);

		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_trimming);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		
		mWidthHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onClick(View v) {


		int id = v.getId();

		switch (id) {
			case R.id.btnTopRight:

				Intent intent = new Intent();

				// 크로핑된이미지를 얻는다.
				bitImage = imgView.getCroppedImage();

				// 받아온 경로에 접근하여 현재 크로핑된 이미지를 덮어씌워버린다.
				try {
					// If the file cannot be opened no result is set, yet onExit still finishes, so
					// the caller receives the default canceled result.
					FileOutputStream fos = new FileOutputStream(new File(dstpath));
					try {
						bitImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					intent.putExtra("key_dst_path", dstpath);
					intent.putExtra("key_file_idx", m_nFileIdx);

					setResult(Activity.RESULT_OK, intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				onExit();
				break;
			case R.id.imgBtnBack:
				onBackPressed();
				break;
		}

	}

	/**
	 * After apply, bitImage holds the cropped copy, so that is what gets recycled here.
	 */
	public void onExit() {
		if (bitImage != null) {
			bitImage.recycle();
			bitImage = null;
		}

		finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The keys are written by onSaveInstanceState below, so a bundle saved by this activity
		// always contains them.
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Rotates about the origin; createBitmap with the matrix builds a new bitmap sized to the
	 * rotated bounds, so 90 degrees turns 400x300 into 300x400. The input is recycled, so callers
	 * must keep only the returned bitmap.
	 */
	private Bitmap imgRotate(Bitmap bm, int nAngle) {

		Matrix m = null;
		Bitmap rotated = null;

		int width = bm.getWidth();
		int height = bm.getHeight();

		m = new Matrix();
		m.postRotate(nAngle);
		rotated = Bitmap.createBitmap(bm, 0, 0, width, height, m, true);

		// 이전 비트맵을 recycle 한다.
		bm.recycle();

		return rotated;
	}
}
