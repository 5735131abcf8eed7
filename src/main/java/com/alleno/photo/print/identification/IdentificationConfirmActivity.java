/*
 * Builds a print sheet from one cropped photo, lets the user pick a layout and a finish, and hands
 * the result to the upload step. The photo path and the layout index come in as extras from the
 * edit screen. initView loads the photo once into mBitmap. Each layout button stores its index in
 * nType and redraws bitmapCompleted, a white 1800x2520 sheet with a mark near the top right and a
 * grid of equal copies of the photo. The glossy and matte buttons only set mLight. Next packs the
 * last drawn sheet, the path, the layout and the finish into the only entry of
 * PrintContents.lstPrintFiles and opens IdentificationUploadActivity.
 */
package com.alleno.photo.print.identification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.contents.PrintContents;

public class IdentificationConfirmActivity extends BaseActivity {
	/**
	 * Index received as key_tidx and passed on unchanged to the upload screen.
	 */
	int m_nTidx;
	GlobalStat globalStat;

	ImageView m_imgTypeView;
	private String mFilePath;

	RadioButton idphoto1;
	RadioButton idphoto2;
	RadioButton idphoto3;
	RadioButton idphoto4;
	RadioButton glossy;
	RadioButton matte;
	/**
	 * Layout index 0 to 3. It picks the draw method and the checked radio button, and it is sent
	 * as both the size id and the type extra.
	 */
	int nType = 0;
	private Bitmap mBitmap;
	/**
	 * Sheet from the most recent draw call; each layout change builds a new bitmap rather than
	 * drawing over this one.
	 */
	private Bitmap bitmapCompleted = null;
	/**
	 * Finish choice, 0 for glossy and 1 for matte, stored as m_nLightIndex; it stays glossy if
	 * neither button is tapped.
	 */
	private int mLight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_identification_confirm);

		// The type has to match the crop shape used on the edit screen, because each layout's
		// cells have that same shape (5:6, 3:4, 7:9 or 5:7).
		nType = getIntent().getIntExtra("type", 0);

		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		// Path of the cropped JPEG written by the edit screen; it is read into mBitmap and also
		// stored as the print file path.
		mFilePath = getIntent().getStringExtra("key_dst_path");
		globalStat = (GlobalStat) getApplication();

		initView();

	}

	private void initView() {
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		idphoto1 = (RadioButton) findViewById(R.id.idphoto1);
		idphoto2 = (RadioButton) findViewById(R.id.idphoto2);
		idphoto3 = (RadioButton) findViewById(R.id.idphoto3);
		idphoto4 = (RadioButton) findViewById(R.id.idphoto4);
		glossy = (RadioButton) findViewById(R.id.tv_glossy);
		matte = (RadioButton) findViewById(R.id.tv_matte);

		m_imgTypeView = (ImageView) findViewById(R.id.typeImage);
		// Loaded once here; every draw method scales this same bitmap into its cells, so it must
		// be set before the first draw below.
		mBitmap = CommonUtils.getBitmap(Uri.parse("file://" + mFilePath), IdentificationConfirmActivity.this,
				1280 * 720);

		/*
		 * 　ラジオボタンの処理
		 */
		idphoto1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nType = 0;
				m_imgTypeView.setImageResource(R.drawable.identification_1);

				drawIdentification();
			}
		});

		idphoto2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nType = 1;
				m_imgTypeView.setImageResource(R.drawable.identification_2);
				drawHalfVisitingCard();

			}
		});

		idphoto3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nType = 2;
				m_imgTypeView.setImageResource(R.drawable.identification_3);
				drawPassport();

			}
		});

		idphoto4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nType = 3;
				m_imgTypeView.setImageResource(R.drawable.identification_4);
				drawVisitingCard();
			}
		});

		glossy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mLight = 0;
			}
		});

		matte.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mLight = 1;
			}
		});

		findViewById(R.id.txtBtnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// The list is cleared before the add, so it holds only this file, and pressing
					// Next again never queues a duplicate.
					PrintContents.PrintFile file = new PrintContents.PrintFile();
					file.m_strFullPath = mFilePath;
					file.m_nPrintCount = 1;
					// The sheet from the last layout tap is used, while the finish is read at this
					// moment, so a finish change made after the layout tap still applies.
					file.m_bitmapCompleted = bitmapCompleted;
					file.m_nLightIndex = mLight;
					file.m_nSizeId = nType;
					PrintContents.lstPrintFiles.clear();
					PrintContents.lstPrintFiles.add(file);

					overridePendingTransition(0, 0);

					Intent it = new Intent(IdentificationConfirmActivity.this, IdentificationUploadActivity.class);
					Log.d("photoType", m_nTidx+" photo");
					Log.d("photoType", nType+" photo");
					it.putExtra("type", nType);
					it.putExtra("key_tidx", m_nTidx);
					it.putExtra("key_from_where", GlobalConst.WHERE_PRINT_IDENTIFICATION);
					startActivity(it);
					// Finishing takes this screen off the back stack, so Back from the upload
					// screen skips it.
					finish();
			}
		});

		// Layout 0 is drawn before the switch, so a sheet exists even when nType is outside 0 to
		// 3.
		drawIdentification();

		switch (nType) {
		case 0:
			drawIdentification();
			break;
		case 1:
			drawHalfVisitingCard();
			break;
		case 2:
			drawPassport();
			break;
		case 3:
			drawVisitingCard();
			break;
		default:
			break;
		}
		// Syncs the radio buttons to the received type, since the click handlers above only run on
		// taps.
		drawSelectedTab();
	}

	/**
	 * Unchecks all four buttons, then checks the one for nType; any other value leaves none
	 * checked.
	 */
	private void drawSelectedTab() {
		idphoto1.setChecked(false);
		idphoto2.setChecked(false);
		idphoto3.setChecked(false);
		idphoto4.setChecked(false);

		switch (nType) {
		case 0:
			idphoto1.setChecked(true);
			break;
		case 1:
			idphoto2.setChecked(true);
			break;
		case 2:
			idphoto3.setChecked(true);
			break;
		case 3:
			idphoto4.setChecked(true);
			break;
		}
	}

	/**
	 * Layout 0 is a 4 by 4 grid of 375x450 cells with 50-pixel gaps, giving 16 copies. The last
	 * column runs from 75 + 3*375 + 3*50 = 1350 to 1725, and the last row from 350 + 3*450 + 3*50
	 * = 1850 to 2300, inside the 1800x2520 sheet.
	 */
	private void drawIdentification() {

		bitmapCompleted = Bitmap.createBitmap(1800, 2520, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapCompleted);

		// Opaque white fill, so the margins and gaps between the copies stay white.
		canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
		Paint paint = new Paint();

		// mark
		Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
		// The whole mark image is scaled into a 432x150 box; its top is at 120 in this layout and
		// the next one, and at 70 in the two larger layouts.
		Rect dstRect = new Rect(1200, 120, 1200 + 432, 120 + 150);
		canvas.drawBitmap(bitmapMark, new Rect(0, 0, bitmapMark.getWidth(), bitmapMark.getHeight()), dstRect, paint);
		for (int i = 0; i < 4; i++) {
			// The source is the whole photo, so it is stretched to each cell and keeps its
			// proportions only when the cell shape matches the crop shape.
			Rect src = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);
			int left = 75 + (375 * i) + 50 * i;
			for (int j = 0; j < 4; j++) {
				int top = 350 + (450 * j) + 50 * j;
				dstRect = new Rect(left, top, left + 375, top + 450);
				canvas.drawBitmap(mBitmap, src, dstRect, paint);
			}
		}
		// Shows the finished sheet in place of the sample image the click handler set.
		m_imgTypeView.setImageBitmap(bitmapCompleted);
	}

	/**
	 * Layout 1 is a 3 by 3 grid of 450x600 cells, 50 pixels apart across and 24 down, giving 9
	 * copies; the last cell spans x 1175 to 1625 and y 1598 to 2198.
	 */
	private void drawHalfVisitingCard() {

		bitmapCompleted = Bitmap.createBitmap(1800, 2520, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapCompleted);

		canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
		Paint paint = new Paint();

		// mark
		Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
		Rect dstRect = new Rect(1200, 120, 1200 + 432, 120 + 150);
		canvas.drawBitmap(bitmapMark, new Rect(0, 0, bitmapMark.getWidth(), bitmapMark.getHeight()), dstRect, paint);
		for (int i = 0; i < 3; i++) {
			Rect src = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);
			int left = 175 + (450 * i) + 50 * i;
			for (int j = 0; j < 3; j++) {
				int top = 350 + (600 * j) + 24 * j;
				dstRect = new Rect(left, top, left + 450, top + 600);
				canvas.drawBitmap(mBitmap, src, dstRect, paint);
			}
		}
		m_imgTypeView.setImageBitmap(bitmapCompleted);
	}

	/**
	 * Layout 2 is a 3 by 3 grid of 525x675 cells with 50-pixel gaps and the mark raised to 70; the
	 * last cell spans x 1212 to 1737 and y 1720 to 2395.
	 */
	private void drawPassport() {

		bitmapCompleted = Bitmap.createBitmap(1800, 2520, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapCompleted);

		canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
		Paint paint = new Paint();

		// mark
		Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
		Rect dstRect = new Rect(1200, 70, 1200 + 432, 70 + 150);
		canvas.drawBitmap(bitmapMark, new Rect(0, 0, bitmapMark.getWidth(), bitmapMark.getHeight()), dstRect, paint);
		for (int i = 0; i < 3; i++) {
			Rect src = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);
			int left = 62 + (525 * i) + 50 * i;
			for (int j = 0; j < 3; j++) {
				int top = 270 + (675 * j) + 50 * j;
				dstRect = new Rect(left, top, left + 525, top + 675);
				canvas.drawBitmap(mBitmap, src, dstRect, paint);
			}
		}
		m_imgTypeView.setImageBitmap(bitmapCompleted);
	}

	/**
	 * Layout 3 is a 2 by 2 grid of 750x1050 cells, 80 pixels apart across and 50 down; the second
	 * column spans x 940 to 1690 and the second row y 1370 to 2420.
	 */
	private void drawVisitingCard() {

		bitmapCompleted = Bitmap.createBitmap(1800, 2520, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapCompleted);

		canvas.drawARGB(0xff, 0xff, 0xff, 0xff);
		Paint paint = new Paint();

		// mark
		Bitmap bitmapMark = BitmapFactory.decodeResource(getResources(), R.drawable.img_mark);
		Rect dstRect = new Rect(1200, 70, 1200 + 432, 70 + 150);
		canvas.drawBitmap(bitmapMark, new Rect(0, 0, bitmapMark.getWidth(), bitmapMark.getHeight()), dstRect, paint);
		for (int i = 0; i < 2; i++) {
			Rect src = new Rect(0, 0, mBitmap.getWidth() - 1, mBitmap.getHeight() - 1);
			int left = 110 + (750 * i) + 80 * i;
			for (int j = 0; j < 2; j++) {
				int top = 270 + (1050 * j) + 50 * j;
				dstRect = new Rect(left, top, left + 750, top + 1050);
				canvas.drawBitmap(mBitmap, src, dstRect, paint);
			}
		}
		m_imgTypeView.setImageBitmap(bitmapCompleted);
	}
}
