/*
 * Lets the user turn an image in 90-degree steps and move a crop window over it, then saves the
 * crop as a JPEG at dstpath. It returns the total rotation and the crop rectangle in raw image
 * pixels. onCreate loads the bitmap and applies the incoming rotation. mWidthHandler then polls
 * until the layout has a size, so initImage can fit the bitmap to it. If the caller says the crop
 * was changed before, mCropWindowHandler restores that crop. Each turn runs rotateAnimation on a
 * temporary overlay view, then rotate rebuilds the shared bitImage, which every step recycles and
 * replaces.
 */
package com.alleno.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.alleno.photo.crop.CropWindowUtil;
import com.edmodo.cropper.CropImageView;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user rotate an image and pick a crop area, then writes the cropped image to the destination path.
 */
public class CropRotateNewActivity extends BaseActivity implements View.OnClickListener {
	private CropImageView imgView;
	private ImageView mSelImageView;
	RelativeLayout mLayoutMain;

	private int mType;
	private int mAspectRatioX = 10;
	private int mAspectRatioY = 10;
	/**
	 * mSelAngle -1 and mSelInvert 0 mean no turn is running; any other value makes rotateAnimation
	 * and the apply button do nothing until mHandlerRemove resets them.
	 */
	private float mSelAngle = -1, mSelInvert = 0;
	private int ratioX, ratioY;
	private int layoutWidth, layoutHeight;
	private String srcpath, dstpath;
	private int screenWidth, screenHeight;
	Bitmap bitImage;
	Bitmap croppedImage;
	int m_nTidx;
	/**
	 * Total rotation in degrees: it starts from the intent and each finished turn adds plus or
	 * minus 90, so it can be negative or above 359 until it is normalised.
	 */
	int	m_nRotation;
	/**
	 * Crop rectangle in raw image pixels, passed in as floats and truncated to int.
	 */
	int m_nCropedLeft, m_nCropedRight, m_nCropedTop, m_nCropedBottom;
	boolean	m_bChanged;
	/**
	 * Raw image size; with the rotation it gives the ratio between raw and displayed pixels.
	 */
	int m_nRawWidth = 0, m_nRawHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_crop_rotate);

		imgView = (CropImageView) findViewById(R.id.cropImageView);
		imgView.setGuidelines(2);

		mType = getIntent().getIntExtra("type", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");

		m_nRotation = getIntent().getIntExtra("rotation", 0);
		// The bitmap must exist before modifyImage, which turns it by the m_nRotation read just
		// above.
		bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this, 921600);
		modifyImage();

		layoutWidth = getIntent().getIntExtra("layoutWidth", RelativeLayout.LayoutParams.WRAP_CONTENT);

		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

		ratioX = getIntent().getIntExtra("ratioX", -1);
		ratioY = getIntent().getIntExtra("ratioY", -1);

		m_nRawWidth = getIntent().getIntExtra("raw_width", 0);
		m_nRawHeight = getIntent().getIntExtra("raw_height", 0);

		m_bChanged = getIntent().getBooleanExtra("isChanged", false);

		m_nCropedLeft = (int) getIntent().getFloatExtra("left", 0);
		m_nCropedTop = (int) getIntent().getFloatExtra("top", 0);
		m_nCropedRight = (int) getIntent().getFloatExtra("right", 0);
		m_nCropedBottom = (int) getIntent().getFloatExtra("bottom", 0);

		// The crop is held to a fixed ratio only when both ratio extras are given; -1 means the
		// user can pick any ratio.
		if (ratioX != -1 && ratioY != -1) {
			imgView.setFixedAspectRatio(true);
			imgView.setAspectRatio(ratioX, ratioY);
		}

		findViewById(R.id.btn_rotate_left).setOnClickListener(this);
		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(this);

		// The first layout check runs 100 ms after onCreate.
		mWidthHandler.sendEmptyMessageDelayed(0, 100);
	}

	Handler mHandlerRemove = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mLayoutMain.removeView(mSelImageView);
			// measured anew: a cached measure would keep its picture at the taller size it had before the turn
			imgView.requestLayout();
			mSelAngle = -1;
			mSelInvert = 0;
		}
	};

	// Waits until the layout has been measured before scaling the image to it
	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A width of 0 means the layout has not been measured yet, so the check is posted
			// again every 100 ms with no limit.
			if (mLayoutMain.getWidth() > 0) {
				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();

				initImage();
				// The crop is restored 100 ms after initImage has set the bitmap that the crop
				// window is placed on.
				if ( m_bChanged )
					mCropWindowHandler.sendEmptyMessageDelayed(0, 100);
			}
			else {
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	// Restores the previous crop window, converted from raw image to displayed bitmap coordinates
	Handler mCropWindowHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int		nRawWidth, nRawHeight;

			// Java's % keeps the sign, so -90 stays -90 and adding 360 gives 270.
			m_nRotation %= 360;
			if ( m_nRotation < 0 ) m_nRotation += 360;

			// At 90 or 270 degrees the raw width and height swap; a 4000x3000 raw image turned 90
			// degrees has a width of 3000.
			if (m_nRotation == 0 || m_nRotation == 180) {
				nRawWidth = m_nRawWidth;
				nRawHeight = m_nRawHeight;
			} else {
				nRawWidth = m_nRawHeight;
				nRawHeight = m_nRawWidth;
			}

			float	fScale;
			// Raw pixels per displayed pixel; with a raw width of 3000 and a bitmap 750 wide,
			// fScale is 4, so a raw left of 400 becomes 100.
			fScale = ((float) nRawWidth) / bitImage.getWidth();
			int	left = (int) (m_nCropedLeft / fScale);
			int top = (int) (m_nCropedTop / fScale);
			int right = (int) (m_nCropedRight / fScale);
			int bottom = (int) (m_nCropedBottom / fScale);

			CropWindowUtil.setCropWindow(imgView, left, top, right, bottom);
		}
	};

	/**
	 * Fits the bitmap inside the measured layout and keeps its aspect ratio. On a 1080x1600 screen
	 * (0.675), a 1200x800 image (1.5) is wider, so it becomes 1080x720.
	 */
	private void initImage() {
		int bitmapWidth, bitmapHeight;
		float screenProportion = (float) screenWidth / (float) screenHeight;
		float bitImageProportion = (float) bitImage.getWidth()
				/ (float) bitImage.getHeight();
		if (bitImageProportion > screenProportion) {
			bitmapWidth = screenWidth;
			bitmapHeight = (int) (((float) screenWidth) * (bitImage.getHeight()) / ((float) bitImage
					.getWidth()));
		} else {
			bitmapHeight = screenHeight;
			bitmapWidth = (int) (((float) screenHeight) * ((float) bitImage.getWidth()) / ((float) bitImage
					.getHeight()));
		}
		Bitmap bitmap = Bitmap.createScaledBitmap(bitImage, bitmapWidth,
				bitmapHeight, true);
		// The old bitmap is recycled only when a new one was made, so the bitmap that is shown is
		// never recycled.
		if (bitmap != bitImage) {
			bitImage.recycle();
			bitImage = null;
			bitImage = bitmap;
		}
		imgView.setImageBitmap(bitImage);
		// The new bitmap sets a new crop area, so the fixed ratio is applied to the crop window
		// again.
		if (ratioX != -1 && ratioY != -1)
			CropWindowUtil.keepAspectRatio(imgView, ratioX, ratioY);
	}

	@Override
	public void onBackPressed() {
		// No result is set, so the caller gets RESULT_CANCELED.
		finish();
		if (bitImage != null) {
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
		}
	}

	@Override
	public void onClick(View v) {
		int	nRawWidth, nRawHeight;
		float	fScale;

		switch (v.getId()) {
			case	R.id.btn_rotate_left:
				rotateAnimation(-90);
				break;

			case	R.id.btn_rotate_right:
				rotateAnimation(90);
				break;

			case	R.id.imgBtnBack:
				onBackPressed();
				break;

			case	R.id.btnTopRight:
				// Apply is ignored while a turn animation is still running.
				if ( mSelAngle != -1 || mSelInvert != 0 )
					break;

				m_nRotation %= 360;
				if ( m_nRotation < 0 ) m_nRotation += 360;

				if (m_nRotation == 0 || m_nRotation == 180) {
					nRawWidth = m_nRawWidth;
					nRawHeight = m_nRawHeight;
				} else {
					nRawWidth = m_nRawHeight;
					nRawHeight = m_nRawWidth;
				}

				// This is the reverse of mCropWindowHandler: displayed crop pixels are multiplied
				// by fScale to give raw pixels. With raw sizes of 0, the scale and the rectangle
				// are all 0.
				fScale = ((float) nRawWidth) / bitImage.getWidth();
				RectF rect = imgView.getActualCropRect();
				int left = (int) (rect.left * fScale);
				int top = (int) (rect.top * fScale);
				int right = (int) (rect.right * fScale);
				int bottom = (int) (rect.bottom * fScale);

				try {
					// bitImage now holds the crop, not the full image; the full image stays on
					// imgView until onExit.
					bitImage = imgView.getCroppedImage();
					FileOutputStream out = new FileOutputStream(new File(dstpath));
					bitImage.compress(Bitmap.CompressFormat.JPEG,
							100, out);
					out.close();
					bitImage.recycle();

					Intent intent = new Intent();
					intent.putExtra("key_dst_path", dstpath);
					intent.putExtra("rotation", m_nRotation);
					intent.putExtra("left", left);
					intent.putExtra("top", top);
					intent.putExtra("right", right);
					intent.putExtra("bottom", bottom);
					// If writing fails, the stack trace is printed, no result is set, and the
					// activity stays open.
					setResult(RESULT_OK, intent);
					onExit();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				break;
		}
	}

	public void onExit() {
		if (bitImage != null) {
			imgView.setImageBitmap(null);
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

	/**
	 * Turns bitImage by the angle, fits it to the screen with the same rule as initImage, and
	 * sizes imgView to exactly the new bitmap.
	 */
	public void rotate(int angle) {
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		Bitmap tmp = Bitmap.createBitmap(bitImage, 0, 0,
				bitImage.getWidth(), bitImage.getHeight(), mat, true);
		// The view's bitmap is cleared before the old one is recycled, so the view never draws a
		// recycled bitmap.
		if (tmp != bitImage) {
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = tmp;
		}

		int bitmapWidth, bitmapHeight;
		float screenProportion = (float) screenWidth / (float) screenHeight;
		float bitImageProportion = (float) bitImage.getWidth()
				/ (float) bitImage.getHeight();
		if (bitImageProportion > screenProportion) {
			bitmapWidth = screenWidth;
			bitmapHeight = (int) (((float) screenWidth) * (bitImage
					.getHeight()) / ((float) bitImage.getWidth()));
		} else {
			bitmapHeight = screenHeight;
			bitmapWidth = (int) (((float) screenHeight) * ((float) bitImage
					.getWidth()) / ((float) bitImage.getHeight()));
		}
		tmp = Bitmap.createScaledBitmap(bitImage, bitmapWidth, bitmapHeight,
				true);
		if (tmp != bitImage) {
			imgView.setImageBitmap(null);
			bitImage.recycle();
			bitImage = null;
			bitImage = tmp;
		}

		imgView.setImageBitmap(bitImage);
		// The view gets a fixed size here; mHandlerRemove later asks for a new layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
		params.width = bitmapWidth;
		params.height = bitmapHeight;
		imgView.setLayoutParams(params);
	}

	/**
	 * Lays a copy of the current image over imgView at its exact place and size, then hides
	 * imgView while the copy turns and scales. When the animation ends, the real bitmap is turned
	 * and shown again.
	 */
	private void rotateAnimation(float value) {
		if ( mSelAngle != -1 || mSelInvert != 0 )
			return;

		mSelAngle = value;

		mSelImageView = new ImageView(this);

		int left = imgView.getLeft();
		int top = imgView.getTop();
		int width = imgView.getWidth();
		int height = imgView.getHeight();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		mSelImageView.setImageBitmap(bitImage);
		mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayoutMain.addView(mSelImageView, lp);

		// Scale that makes the rotated image fit the screen
		float proportion = (float) (height) / (float) width;
		// After a quarter turn, width and height swap. A 1080x720 view on a 1080x1600 screen gives
		// 0.667, which is not above 0.675, so value1 is 1600/1080, about 1.48.
		float proportionScreen = (float) screenWidth / (float) screenHeight;

		float value1 = 1;
		if (proportion > proportionScreen)
			value1 = screenWidth / (float) height;
		else
			value1 = screenHeight / (float) width;

		ViewRotateTranslateThenScaleAnimation scale = new ViewRotateTranslateThenScaleAnimation(
				mSelImageView, value, 0, 0, value1, value1);

		scale.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The rotation is added before rotate runs, while mSelAngle still holds the angle.
				m_nRotation += (int) mSelAngle;
				mSelImageView.setImageBitmap(null);
				rotate((int) mSelAngle);

				imgView.setVisibility(View.VISIBLE);

				// Removes the overlay and clears the busy flag 100 ms later.
				mHandlerRemove.sendEmptyMessageDelayed(0, 100);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				imgView.setVisibility(View.INVISIBLE);
			}
		});

		Interpolator it = AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator);
		scale.setInterpolator(it);
		// Each turn takes 1500 ms and slows down as it ends.
		int duration = 1500;
		scale.setDuration(duration);
		mSelImageView.startAnimation(scale);
	}

	private void modifyImage() {

		if (srcpath.contains("file://")) {
			srcpath = srcpath.substring(7);
		}
		
		//Check Image File
		ExifInterface exif;
		int	orientation	=	0;
		try {
			exif = new ExifInterface(srcpath);
			orientation	= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			bitImage = imageRotate(bitImage, m_nRotation);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			bitImage = imageRotate(bitImage, m_nRotation);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			bitImage = imageRotate(bitImage, m_nRotation);
		} else {
			bitImage = imageRotate(bitImage, m_nRotation);
		}

	}

	/**
	 * Reduces the angle modulo 360 and returns the input unchanged for 0 degrees, for null, or
	 * when memory runs out. If a new bitmap is made, the input is recycled, so callers must use
	 * only the returned one.
	 */
	private Bitmap imageRotate(Bitmap bitImage, int i) {
		i %= 360;
		if (i == 0 || bitImage == null)
			return bitImage;

		Matrix matrix = new Matrix();
		matrix.setRotate(i, bitImage.getWidth(), bitImage.getHeight());

		Bitmap resized = null;
		try {
			resized = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(),
					bitImage.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitImage;
		}
		if (resized != bitImage) {
			bitImage.recycle();
		}

		return resized;
	}
}
