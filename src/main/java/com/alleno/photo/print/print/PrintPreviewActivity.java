/*
 * Shows a preview of one queued print file, picked by the index passed in the intent and framed
 * for the paper aspect ratio also passed in. InitView decodes the file at a bounded size and
 * rotates it to portrait when it is not taller than wide. Depending on the file's print option, it
 * then either pads the image with white to the paper ratio or copies it as is, and sets the border
 * flag. The finished bitmap goes to the preview view through a handler that retries until the view
 * has been laid out, and onDestroy stops that loop.
 */
package com.alleno.photo.print.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.ui.PreviewImageView;

public class PrintPreviewActivity extends BaseActivity{
	PreviewImageView m_prevImageView;
	float m_fAspectX;
	float m_fAspectY;
	int m_nSelFileIndex;
	Bitmap m_bmp;
	
	final int LINE_COLOR = 0xaaff0000;
	final int BORDER_ON_VALUE = 25;
	final int BORDER_OFF_VALUE = 50;
	boolean m_bBorderOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));

		setContentView(R.layout.activity_print_preview);
		
		// A missing index extra yields -1, so the activity closes at once and InitView, which
		// indexes PrintContents.lstPrintFiles, never runs.
		m_nSelFileIndex = getIntent().getIntExtra("key_sel_index", -1);
		
		if(m_nSelFileIndex < 0) {
			finish();
			return;
		}
		
		m_fAspectX = getIntent().getFloatExtra("key_aspect_x", 1);
		m_fAspectY = getIntent().getFloatExtra("key_aspect_y", 1);	
		
		InitView();

		setGoogleAnalytics("사진인화 미리보기");
	}
	
	private void InitView() {
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_print_preview);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrintPreviewActivity.this.finish();				
			}
		});
		
		m_prevImageView = (PreviewImageView)findViewById(R.id.imgPhoto);	
		
		PrintContents.PrintFile prntFile = PrintContents.lstPrintFiles.get(m_nSelFileIndex);
		
		Bitmap bmpDecoded = Utils.getSafeDecodeBitmap(prntFile.getRealPrintFilePath(), 1024);
		
		// Landscape and square images are turned 90 degrees. The rotated copy is a new bitmap, so
		// the decoded one is recycled to free its pixels.
		if(bmpDecoded.getHeight() <= bmpDecoded.getWidth()) {
			Matrix mtx = new Matrix();
			mtx.postRotate(90);
			Bitmap rotBmp = Bitmap.createBitmap(bmpDecoded, 0, 0, bmpDecoded.getWidth(), bmpDecoded.getHeight(), mtx, true);
			try{
				bmpDecoded.recycle();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			bmpDecoded = rotBmp;
		}
				
		// Options 1 and 3 turn the border on, 0 and 2 leave it off, and any other value keeps the
		// false default.
		switch(prntFile.m_nPrintOption) {
			case 0: m_bBorderOn = false; break;
			case 1: m_bBorderOn = true; break;
			case 2: m_bBorderOn = false; break;
			case 3: m_bBorderOn = true; break;
		}
		
		
		// Options below 2 pad the image to the paper ratio, while 2 and above keep the image's own
		// shape.
		if (prntFile.m_nPrintOption < 2) {
			m_bmp = makePreviewBitmap_withImageFull(bmpDecoded, m_fAspectX, m_fAspectY);
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
		else {
			m_bmp = makePreviewBitmap_withPaperFull(bmpDecoded, m_fAspectX, m_fAspectY);
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
	}
	
	// 미리보기 뷰의 크기가 정해질 때까지 다시 시도한다.
	private Handler mhandler = new Handler() {
		// Once the view reports a nonzero width and height, it is initialized and no further
		// message is posted.
		public void handleMessage(Message msg) {
			if(m_prevImageView != null) {
				if(m_prevImageView.getWidth() > 0 && m_prevImageView.getHeight() > 0) {
					m_prevImageView.init(PrintPreviewActivity.this, m_bmp, m_fAspectX, m_fAspectY, m_bBorderOn);
					m_prevImageView.invalidate();
				}
				else {
					mhandler.sendEmptyMessageDelayed(0, 100);
				}
			}
			else {
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	
	
	
	/*
	원본을 미리보기화면과 같은 비율로 변화한다.
	원본 펼치기를 실행한다.
	*/
	private Bitmap makePreviewBitmap_withImageFull(Bitmap bmp, float fAspectX, float fAspectY) {
		int nOrgWidth = bmp.getWidth();
		int nOrgHeight = bmp.getHeight();
		
		int nBmpWidth = nOrgWidth;
		int nBmpHeight = nOrgHeight;
		
		// With a 2:3 paper, a 1000x1600 image gives 1.6 > 1.5, so the canvas becomes 1066x1600 and
		// the image spans x 33 to 1033. A 1000x1400 image gives 1.4, so the canvas becomes
		// 1000x1500 with a 50-pixel white band above and below.
		if(nOrgHeight/(float)nOrgWidth > fAspectY/fAspectX) {
			//width 기준
			nBmpWidth = (int)(nOrgHeight * fAspectX/fAspectY);
			nBmpHeight = nOrgHeight;
		}		
		else {
			//height 기준
			nBmpHeight = (int)(nOrgWidth * fAspectY/fAspectX);
			nBmpWidth = nOrgWidth;			
		}		
		
		Canvas canvas = new Canvas();
		Paint paint = new Paint();		
		Bitmap bmpTemp = Bitmap.createBitmap(nBmpWidth, nBmpHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bmpTemp);		
		canvas.drawColor(Color.WHITE);
		
		// The destination rect has the source's own size, centred, so the image is surrounded by
		// white but never scaled or cropped.
		canvas.drawBitmap(bmp, 
				new Rect(0, 0, nOrgWidth, nOrgHeight),
				new Rect((nBmpWidth - nOrgWidth) / 2, (nBmpHeight - nOrgHeight) /2, (nBmpWidth + nOrgWidth) / 2, (nBmpHeight + nOrgHeight) / 2),
				paint);
		
		// The input bitmap is consumed here, so callers must use only the returned one.
		try{
			bmp.recycle();
		}
		catch(Exception ex) {}
		
		return bmpTemp;
	}
	
	/**
	 * Copies the image pixel for pixel into a new ARGB_8888 bitmap of the same size, then recycles
	 * the input.
	 */
	private Bitmap makePreviewBitmap_withPaperFull(Bitmap bmp, float fAspectX, float fAspectY) {
		int nOrgWidth = bmp.getWidth();
		int nOrgHeight = bmp.getHeight();
		
		Canvas canvas = new Canvas();
		Paint paint = new Paint();		
		Bitmap bmpTemp = Bitmap.createBitmap(nOrgWidth, nOrgHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bmpTemp);		
				
		Rect rc = new Rect(0, 0, nOrgWidth, nOrgHeight);
		canvas.drawBitmap(bmp, rc, rc, paint);
		
		try{
			bmp.recycle();
		}
		catch(Exception ex) {}
		
		return bmpTemp;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Removes pending retry messages so the handler stops touching the view once the activity
		// is gone.
		mhandler.removeMessages(0);
		
		System.gc();
	}
}
