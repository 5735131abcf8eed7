/*
 * Lets the user turn and crop one photo to the shape of the chosen ID layout, then saves it and
 * opens the confirm screen. onCreate loads the source file, turns it to match its EXIF
 * orientation, scales it to fit the display and puts it in a crop view locked to the layout's
 * aspect ratio. A rotate button animates a temporary overlay copy of the photo. When the animation
 * ends, rotate() turns and refits the real bitmap, and a delayed message then removes the overlay
 * and allows the next turn. Accept writes the cropped area as a JPEG to the destination path and
 * passes that path, the type and key_tidx on.
 */
package com.alleno.photo.print.identification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.edmodo.cropper.CropImageView;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IdentificationEditActivity extends BaseActivity implements View.OnClickListener {

	private CropImageView imgView;
	int m_nTidx;
	private int mAspectRatioX = 10;
	private int mAspectRatioY = 10;
	private int mType;

	/**
	 * An angle of -1 together with mSelInvert 0 means no turn is running; rotateAnimation sets the
	 * angle, and mHandlerRemove puts both values back.
	 */
	private float mSelAngle = -1;
	private float mSelInvert = 0;
	private String srcpath;
	private String dstpath;


	/**
	 * Box the photo is fitted into. At first it is the display size less 40 pixels of height; once
	 * mWidthHandler gets the main layout's measured size, that size replaces it.
	 */
	private int screenWidth;
	private int screenHeight;
	private int ratioX;
	private int ratioY;

	/**
	 * Bitmap shown in the crop view. Each scale or turn swaps in a new bitmap and recycles the old
	 * one, so no earlier bitmap may still be drawn after a swap.
	 */
	Bitmap bitImage;
	Bitmap croppedImage;


	RelativeLayout mLayoutMain;
	private ImageView mSelImageView;


	private int layoutWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_identification_edit);

		imgView = (CropImageView) findViewById(R.id.cropImageView);
		imgView.setGuidelines(2);

		mType = getIntent().getIntExtra("type", 0);

		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");


		// Decoded before modifyImage, which reads EXIF from srcpath and may replace this bitmap
		// with a turned copy.
		bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), IdentificationEditActivity.this, 1280 * 720);

		modifyImage();
		layoutWidth = getIntent().getIntExtra("layoutWidth", LayoutParams.WRAP_CONTENT);
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		// Each crop shape times 15 gives the cell size in the confirm layouts; for example, 25x30
		// becomes 375x450 and 50x70 becomes 750x1050. Other types leave ratioX and ratioY at 0.
		switch (mType) {
		case 0:
			ratioX = 25;
			ratioY = 30;
			break;
		case 1:
			ratioX = 30;
			ratioY = 40;
			break;
		case 2:
			ratioX = 35;
			ratioY = 45;
			break;
		case 3:
			ratioX = 50;
			ratioY = 70;
			break;
		default:
			break;
		}

		if (ratioX != -1 && ratioY != -1) {
			imgView.setFixedAspectRatio(true);
			imgView.setAspectRatio(ratioX, ratioY);
		}

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x - 0;
		screenHeight = size.y - 40;

		float ratioImage = (float) bitImage.getWidth() / (float) bitImage.getHeight();
		float ratioScreen = (float) screenWidth / (float) screenHeight;

		int width = 0;
		int height = 0;
		// Fits the photo in the box and keeps its shape. A 1280x720 photo in a 1080x1880 box has
		// the wider ratio (1.78 against 0.57), so it becomes 1080 wide and 1080*720/1280 = 607
		// high.
		if (ratioImage > ratioScreen) {
			width = screenWidth;
			height = (int) (((float) screenWidth * bitImage.getHeight()) / (float) bitImage.getWidth());
		} else {
			height = screenHeight;
			width = (int) (((float) screenHeight * bitImage.getWidth()) / (float) bitImage.getHeight());
		}

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitImage, width, height, true);
		// createScaledBitmap can return its input when the size does not change; the old bitmap is
		// recycled only when a new one was made.
		if (resizedBitmap != bitImage) {
			bitImage.recycle();
			bitImage = null;
			bitImage = resizedBitmap;
		}

		imgView.setImageBitmap(bitImage);

		findViewById(R.id.imgLeftRotate).setOnClickListener(this);
		findViewById(R.id.imgRightRotate).setOnClickListener(this);
		findViewById(R.id.imgEditAccept).setOnClickListener(this);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		// The layout has not been measured yet during onCreate, so its real size is read after a
		// delay.
		mWidthHandler.sendEmptyMessageDelayed(0, 100);

	}



	Handler mHandlerRemove = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLayoutMain.removeView(mSelImageView);
			// measured anew: a cached measure would keep its picture at the taller size it had before the turn
			imgView.requestLayout();
			mSelAngle = -1;
			mSelInvert = 0;
		};
	};

	@Override
	public void onBackPressed() {
		finish();
		if (bitImage != null) {
			bitImage.recycle();
			bitImage = null;
		}

	};

	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Polls every 100 ms until the layout has a width; the new size is used for later
			// turns and does not refit the photo already shown.
			if (mLayoutMain.getWidth() > 0) {
				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();
			} else {
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeftRotate:
			rotateAnimation(-90);
			break;
		case R.id.imgRightRotate:
			rotateAnimation(90);
			break;
		case R.id.imgEditAccept:

			// The crop window's area, in the fixed ratio set in onCreate, replaces bitImage;
			// onExit recycles it once it has been written.
			bitImage = imgView.getCroppedImage();

			try {
				// Saves as a quality-100 JPEG. If the file cannot be opened or closed, the trace
				// is printed and the screen still closes below without opening the confirm screen.
				FileOutputStream out = new FileOutputStream(new File(dstpath));
				bitImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();

				Intent it = new Intent(IdentificationEditActivity.this, IdentificationConfirmActivity.class);

				it.putExtra("key_tidx", m_nTidx);
				it.putExtra("key_dst_path", dstpath);
				it.putExtra("type", mType);

				startActivity(it);
			} catch (IOException e) {
				e.printStackTrace();
			}

			onExit();
			break;
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	

	/**
	 * Recycles the current bitmap, which after Accept is the cropped image already saved, and then
	 * closes the screen.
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
		mAspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
		mAspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
		outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);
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
	 * Turns bitImage by nAngle, refits it in the box and sizes the crop view to exactly that fit,
	 * so a turn from landscape to portrait gets a taller view.
	 */
	public void rotate(int nAngle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(nAngle);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), matrix,
				true);
		if (resizedBitmap != bitImage) {
			// The view drops the bitmap before it is recycled, so it never draws a recycled
			// bitmap.
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;

			bitImage = resizedBitmap;
		}

		int nWidth = bitImage.getWidth();
		int nHeight = bitImage.getHeight();

		int nAlignWidth;
		int nAlignHeight;

		float ratioImage = (float) nWidth / (float) nHeight;
		float ratioScreen = (float) screenWidth / (float) screenHeight;
		// Same fitting rule as in onCreate, applied to the turned size and the box as last updated
		// by mWidthHandler.
		if (ratioImage > ratioScreen) {
			nAlignWidth = screenWidth;
			nAlignHeight = (int) (((float) screenWidth * nHeight) / (float) nWidth);
		} else {
			nAlignHeight = screenHeight;
			nAlignWidth = (int) (((float) screenHeight * nWidth) / (float) nHeight);
		}

		resizedBitmap = Bitmap.createScaledBitmap(bitImage, nAlignWidth, nAlignHeight, true);

		if (resizedBitmap != bitImage) {
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = resizedBitmap;
		}
		imgView.setImageBitmap(bitImage);

		// The view gets the fitted size so its bounds match the turned picture and not the shape
		// it had before.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
		param.width = nAlignWidth;
		param.height = nAlignHeight;
		imgView.setLayoutParams(param);
	}

	private void rotateAnimation(float fAngle) {
		// ignore new requests while a rotation animation is running
		if (mSelAngle == -1 && mSelInvert == 0) {
			// The angle is kept for onAnimationEnd, which applies it to the real bitmap.
			mSelAngle = fAngle;

			// An overlay copy sits exactly over the crop view's current bounds, so it can be
			// animated while the crop view is hidden.
			mSelImageView = new ImageView(IdentificationEditActivity.this);

			int leftMargin = imgView.getLeft();
			int topMargin = imgView.getTop();
			int wid = imgView.getWidth();
			int hei = imgView.getHeight();
			RelativeLayout.LayoutParams tvLayParams = new RelativeLayout.LayoutParams(wid, hei);
			tvLayParams.leftMargin = leftMargin;
			tvLayParams.topMargin = topMargin;

			mSelImageView.setImageBitmap(bitImage);
			mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			mLayoutMain.addView(mSelImageView, tvLayParams);

			float ratioScreen, ratioImg, ratio;
			// Scale that makes the turned overlay fit the box; hei/wid is the width over height of
			// the shape after the turn. With a 1080x607 view in a 1080x1880 box, 0.56 is below
			// 0.57, so the turned height (the old width, 1080) grows to 1880, a ratio of 1.74.
			ratioScreen = (float) screenWidth / (float) screenHeight;
			ratioImg = (float) hei / (float) wid;
			if (ratioImg > ratioScreen) {
				ratio = (float) screenWidth / (float) hei;
			} else {
				ratio = (float) screenHeight / (float) wid;
			}

			ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, fAngle, 0,
					0, ratio, ratio);

			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					imgView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The overlay lets go of bitImage before rotate() recycles it.
					mSelImageView.setImageBitmap(null);
					rotate((int) mSelAngle);
					imgView.setVisibility(View.VISIBLE);

					// Removing the overlay and allowing the next turn wait 100 ms after the real
					// view is shown again.
					mHandlerRemove.sendEmptyMessageDelayed(0, 100);
				}
			});

			anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
					android.R.anim.decelerate_interpolator));
			anim.setDuration(1500);
			mSelImageView.startAnimation(anim);
		}
	}
	private void modifyImage() {
		if (srcpath.contains("file://")) {
			srcpath = srcpath.substring(7);
		}
		ExifInterface exif;

		int exifOrientation = 0;
		try {
			exif = new ExifInterface(srcpath);
			exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			bitImage = imageRotate(bitImage, 90);

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			bitImage = imageRotate(bitImage, 180);

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			bitImage = imageRotate(bitImage, 270);

		}
	}

	/**
	 * Returns a turned copy and recycles the input when a new bitmap is made, so callers must keep
	 * only the returned value. Zero degrees, a null bitmap or running out of memory give back the
	 * input unchanged.
	 */
	private Bitmap imageRotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {

			Matrix m = new Matrix();
			m.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());

			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap == converted) {
					return converted;
				} else {

					bitmap.recycle();
					return converted;
				}
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
			}
		}

		return bitmap;
	}


}
