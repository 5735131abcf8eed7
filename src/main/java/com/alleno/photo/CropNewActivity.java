/*
 * Lets the user crop an image while keeping the crop rectangle in full-resolution coordinates, so
 * an earlier crop can be reopened and adjusted. onCreate reads the extras and loads two copies of
 * the source, each turned by its EXIF orientation plus the requested angle: a display copy that is
 * later fitted to the screen and a full-size copy the final cut is taken from. Once the layout is
 * measured, mWidthHandler calls initImage, which records both sizes and converts any earlier
 * rectangle to display scale, and mHandler then places that rectangle on the view. Apply maps the
 * on-screen rectangle back to full scale, writes the cut as JPEG and returns its coordinates.
 */
package com.alleno.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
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
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.crop.CropWindowUtil;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropNewActivity extends BaseActivity implements View.OnClickListener {

	private int fileIdx;
	private int ratioX;
	private int ratioY;
	private int totalAngle;
	
	private String srcpath;
	private String dstpath;
	
	RelativeLayout mLayoutMain;
	private CropImageView imgView;
	Bitmap bitImage;
	Bitmap fullImage;
	
	/**
	 * True when the caller passes the rectangle of an earlier crop, in full-image coordinates, to
	 * show again.
	 */
	private boolean isCroped;
	
	/**
	 * Full-image coordinates when received and when returned; initImage rescales them to display
	 * coordinates in between.
	 */
	private float cropedLeft, cropedTop, cropedRight, cropedBottom;
	/**
	 * fullWidth and fullHeight hold the loaded bitmap size before fitting, defaultWidth and
	 * defaultHeight the fitted display size; their ratios convert between the two coordinate
	 * spaces.
	 */
	private int fullWidth, fullHeight;
	private int defaultWidth, defaultHeight;

	int screenWidth = 0;
	int screenHeight = 0;

	Handler mWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getWidth는 onCreate내부에서만 업데이트 되지 않는다.
			// 따라서 getWidth가 되는지 테스트하여 정상적으로 동작할때 이미지를 처리한다.
			if (mLayoutMain.getWidth() > 0) {

				screenWidth = mLayoutMain.getWidth();
				screenHeight = mLayoutMain.getHeight();

				// initImage needs a measured, nonzero layout size for its screen ratio, and any
				// earlier rectangle is restored only after it has run.
				initImage();
				
				if(isCroped)
					mHandler.sendEmptyMessageDelayed(0, 100);

			} else {
				mWidthHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs after initImage has set the fitted bitmap and rescaled the stored rectangle, so
			// the window is placed at the fitted image's scale.
			CropWindowUtil.setCropWindow(imgView, cropedLeft, cropedTop, cropedRight, cropedBottom);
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

		fileIdx = getIntent().getIntExtra("key_file_idx", -1);
		
		srcpath = getIntent().getStringExtra("key_src_path");
		dstpath = getIntent().getStringExtra("key_dst_path");
		
		isCroped = getIntent().getBooleanExtra("isCroped", false);
		cropedLeft = getIntent().getFloatExtra("left", 0);
		cropedTop = getIntent().getFloatExtra("top", 0);
		cropedRight = getIntent().getFloatExtra("right", 0);
		cropedBottom = getIntent().getFloatExtra("bottom", 0);
		
		totalAngle =(getIntent().getIntExtra("angle", 0));
		
		ratioX = getIntent().getIntExtra("ratioX", -1);
		ratioY = getIntent().getIntExtra("ratioY", -1);
		
		// Runs before the views are looked up because it only needs srcpath and totalAngle, which
		// are read just above.
		loadImage();
		
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		imgView = (CropImageView) findViewById(R.id.cropImageView);
		imgView.setGuidelines(2);
		
		// 비율이 넘어오면 고정비율로 설정해서 처리
		if (ratioX != -1 && ratioY != -1) {
			
			imgView.setFixedAspectRatio(true);
			imgView.setAspectRatio(ratioX, ratioY);
		}

		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_trimming);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		
		mWidthHandler.sendEmptyMessageDelayed(0, 100);
	}

	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.btnTopRight:
				if(fullImage == null)
					break;
				
				if(fullImage.isRecycled()){
					break;
				}

				try {
					RectF rect = imgView.getActualCropRect();
					
					// Scales the on-screen rectangle back to full size: with fullWidth 4000 and
					// defaultWidth 1000, a left edge of 250 becomes 1000.
					cropedLeft = rect.left * ((float)fullWidth/(float)defaultWidth);
					cropedTop = rect.top * ((float)fullHeight/(float)defaultHeight);
					cropedRight = rect.right * ((float)fullWidth/(float)defaultWidth);
					cropedBottom = rect.bottom * ((float)fullHeight/(float)defaultHeight);
					
					// Truncated edges can push the cut past the bitmap; left 3990.4 and right
					// 4010.7 on a 4000-wide image give 4010 - 3990 = 20, which is clamped to 10.
					int cropWidth = (int) cropedRight - (int) cropedLeft;
					if ((int) cropedLeft + cropWidth > fullImage.getWidth()) {
						cropWidth = fullImage.getWidth() - (int) cropedLeft;
					}
					int cropHeight = (int) cropedBottom - (int) cropedTop;
					if ((int) (cropedTop) + cropHeight > fullImage.getHeight()) {
						cropHeight = fullImage.getHeight() - (int) cropedTop;
					}
					
					// A zero or negative size would make createBitmap throw, so the user is told
					// instead and the activity stays open.
					if(cropHeight <= 0 || cropWidth <= 0){
						Toast.makeText(this, "이미지 크기가 작아서 자르기를 할수 없습니다.", Toast.LENGTH_LONG).show();
						return;
					}
					Bitmap croppedBitmap = Bitmap.createBitmap(fullImage, (int) cropedLeft, (int) cropedTop, cropWidth,
							cropHeight);

					// The destination file is overwritten; close runs even if compression throws,
					// and any exception lands in the catch below without setting a result or
					// finishing.
					FileOutputStream out = new FileOutputStream(new File(dstpath));
					try {
						croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} finally {
						out.close();
					}
					croppedBitmap.recycle();

					Intent intent = new Intent();
					intent.putExtra("key_file_idx", fileIdx);
					intent.putExtra("key_dst_path", dstpath);

					// Returned in full-image coordinates so a later launch can pass them back with
					// isCroped to restore this rectangle.
					intent.putExtra("left", cropedLeft);
					intent.putExtra("top", cropedTop);
					intent.putExtra("right", cropedRight);
					intent.putExtra("bottom", cropedBottom);
					
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.imgBtnBack:
				onBackPressed();
				break;
		}
	}

	/**
	 * Recycles the display bitmap before finishing.
	 */
	public void onExit() {

		if (bitImage != null) {
			bitImage.recycle();
			bitImage = null;
		}

		finish();
	}
	
	/**
	 * Returns the input unchanged for a zero angle, a null bitmap or an out-of-memory error, and
	 * also when createBitmap hands back the same object, which then must not be recycled.
	 * Otherwise the old bitmap is recycled, so callers must keep only the returned one.
	 */
	private Bitmap imgRotate(Bitmap oldBitmap, int nAngle) {

		if(nAngle == 0 || oldBitmap == null){
			return oldBitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(nAngle, (float) oldBitmap.getWidth(), (float) oldBitmap.getHeight());
		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			return oldBitmap;
		}
		if(oldBitmap == bm){
			return bm;
		}
		oldBitmap.recycle();
		return bm;
	}

	private void loadImage(){
		// Both copies come from the same call, so they start alike; the display copy is scaled
		// later while the full copy stays intact for the final cut.
		bitImage = CommonUtils.getBitmap(Uri.parse("file://"+ srcpath), this);
		fullImage = CommonUtils.getBitmap(Uri.parse("file://"+ srcpath), this);
		
		// ExifInterface below takes a filesystem path, so a file scheme prefix is removed first.
		if(srcpath.contains("file://"))
			srcpath = srcpath.substring(7);
		
		int orientation = 0;
		// If the EXIF data cannot be read, orientation stays 0 and only the requested angle is
		// applied.
		try {
			ExifInterface exif = new ExifInterface(srcpath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The EXIF rotation is added to the requested angle and wrapped modulo 360; totalAngle 180
		// with ORIENTATION_ROTATE_270 gives (180 + 270) % 360 = 90.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			bitImage = imgRotate(bitImage, (totalAngle + 90) % 360);
			fullImage = imgRotate(fullImage, (totalAngle + 90) % 360);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			bitImage = imgRotate(bitImage, (totalAngle + 180) % 360);
			fullImage = imgRotate(fullImage, (totalAngle + 180) % 360);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			bitImage = imgRotate(bitImage, (totalAngle + 270) % 360);
			fullImage = imgRotate(fullImage, (totalAngle + 270) % 360);
		} else {
			bitImage = imgRotate(bitImage, totalAngle);
			fullImage = imgRotate(fullImage, totalAngle);
		}
	}
	
	private void initImage(){
		// Read before bitImage is replaced by its fitted copy, so these hold the unscaled loaded
		// size.
		fullWidth = bitImage.getWidth();
		fullHeight = bitImage.getHeight();
		
		int w;
		int h;
		
		float fBitRatio = (float)bitImage.getWidth() / (float)bitImage.getHeight();
		float fScreenRatio = (float)screenWidth / (float)screenHeight;

		// A relatively wider image fills the width: a 3000x4000 image on a 1080x1920 layout has
		// ratio 0.75 above 0.5625, so w = 1080 and h = 1080 * 4000 / 3000 = 1440.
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
		bitImage = big_bitImage;
			
		imgView.setImageBitmap(bitImage);
		// The fixed ratio is applied once the fitted bitmap is set, so it works against the
		// displayed image.
		if (ratioX != -1 && ratioY != -1)
			CropWindowUtil.keepAspectRatio(imgView, ratioX, ratioY);
		defaultWidth = w;
		defaultHeight = h;
		
		// 원본 기준의 크롭 좌표를 화면 표시 크기 기준으로 변환
		if(isCroped){
			// A stored left edge of 1000 with fullWidth 4000 and defaultWidth 1000 becomes 250,
			// the inverse of the mapping in onClick.
			cropedLeft = (float) defaultWidth * cropedLeft/fullWidth;
			cropedRight = (float) defaultWidth * cropedRight/fullWidth;
			cropedTop =(float)defaultHeight * cropedTop/fullHeight;
			cropedBottom = (float)defaultHeight * cropedBottom/fullHeight;
		}
	}
	
}
