/*
 * Shows a crop screen for one image, configured by intent extras for input and output paths, file
 * index, aspect ratio and a rotation flag. Inputs of 5 MiB or more are first decoded at a reduced
 * size of 1600 on a background thread and saved to a temporary JPEG, which then replaces the input
 * path. In every case the Handler starts the crop view, retrying every 100 ms until the view
 * exists and has a non-zero size. The Apply button asks the view to save, and
 * finishSaveFromCropView returns the file index and rotation flag to the caller.
 */
package com.alleno.photo.crop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog proDialog = null;
	CropImageView m_cropImageView;
	
	private String m_strInFilePath;
	private String m_strOutFilePath;
	private int m_nFileIdx;
	private float m_fAspectX;
	private float m_fAspectY;
	private boolean m_bMustRotated;
	
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	

			// The first message also closes the progress dialog opened for large files.
			if (proDialog != null) {
				proDialog.dismiss();
				proDialog = null;
			}
			if (m_cropImageView != null) {
				if (m_cropImageView.getWidth() <= 0
						|| m_cropImageView.getHeight() <= 0) {
					// init needs a laid-out view, so the message is re-posted until the view has a
					// width and height.
					mhandler.sendEmptyMessageDelayed(0, 100);
					return;
				}
				m_cropImageView.init(CropImageActivity.this, m_strInFilePath,
						m_strOutFilePath, m_fAspectX, m_fAspectY,m_bMustRotated);
			} else {
				// The first message can arrive before onCreate assigns m_cropImageView, because
				// the view is looked up only after the message is posted.
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
			
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		 
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		 
		 setContentView(R.layout.crop_image);
 
		

		m_strInFilePath = getIntent().getStringExtra("key_in_file_path");
		m_strOutFilePath = getIntent().getStringExtra("key_out_file_path");
		m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
		m_fAspectX = getIntent().getFloatExtra("key_aspect_x", 1F);
		m_fAspectY = getIntent().getFloatExtra("key_aspect_y", 1F);
		m_bMustRotated = getIntent().getBooleanExtra("key_must_rotated", false);
		
		long fileSize = 0;
		File inFile = new File(m_strInFilePath);
		fileSize = inFile.length();
		// Integer division floors to whole MiB: a 5,000,000-byte file gives 4, which is not > 4,
		// so resizing starts only at 5 MiB (5,242,880 bytes).
		if (fileSize / (1024 * 1024) > 4) {

			/** 원본이 4메가를 넘으면 1600픽셀 크기로 리사이징 해준다. **/
			proDialog = new ProgressDialog(this, 3);
			proDialog.setTitle("");
			proDialog.setMessage("용량이 큰 이미지 처리중입니다...");
			proDialog.setCancelable(false);
			proDialog.show();

			new Thread() {
				public void run() {

					try {
						Bitmap bigBitmap = Utils.getSafeDecodeBitmap(
								m_strInFilePath, 1600);
						File resizedImg = new File(GlobalConst.LARGE_FILE_TEMP);
						FileOutputStream out = null;
						out = new FileOutputStream(resizedImg);

						try {
							bigBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} finally {
							out.close();
						}
						// The input is switched to the temporary copy only after it is written. On
						// any exception the original path stays and cropping proceeds with it.
						m_strInFilePath = GlobalConst.LARGE_FILE_TEMP;
						bigBitmap.recycle();
					} catch (Exception e) {

					}

					// Sent whether or not resizing succeeded, so the dialog is always dismissed
					// and cropping always starts.
					mhandler.sendEmptyMessage(0);

				}
			}.start();
		} else {
			mhandler.sendEmptyMessageDelayed(0, 50);
		}

		m_cropImageView = (CropImageView) findViewById(R.id.crop_view);

		findViewById(R.id.btn_rotate_right).setOnClickListener(this);
		findViewById(R.id.btn_rotate_left).setOnClickListener(this);
				
		
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_crop);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		
		

		TextView txtRight = (TextView)findViewById(R.id.btnTopRight);
		txtRight.setText(R.string.btn_apply);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	
		// Removes pending retries so the Handler stops calling into a destroyed activity.
		mhandler.removeMessages(0);
	
		System.gc();
	}

	public void finishSaveFromCropView() {

		Intent resultIntent = new Intent();

		Bundle b = new Bundle();
		b.putInt("key_file_idx", m_nFileIdx);
		b.putBoolean("key_must_rotated", m_bMustRotated);
	
		resultIntent.putExtras(b);
		setResult(RESULT_OK, resultIntent);


	
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnTopRight:
			m_cropImageView.save();
			break;

		case R.id.imgBtnBack:
			System.gc();
			finish();
			break;
		case R.id.btn_rotate_right:
			m_cropImageView.setRotate(this, CropImageView._RIGHT_);
			break;
		case R.id.btn_rotate_left:
			m_cropImageView.setRotate(this, CropImageView._LEFT_);
			break;
		}

	}
}
