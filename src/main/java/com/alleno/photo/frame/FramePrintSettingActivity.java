/*
 * Builds framed print previews for every photo queued in PrintContents.lstPrintFiles and lets the
 * user adjust them before upload. onCreate turns the frame options held by GlobalStat into
 * InfoOption records. TaskGetFrameDetail then downloads each option's two frame images, one for
 * photos that are not wider than tall and one for wider photos, and records the frame pixel sizes.
 * It composites every photo into its frame on a background thread and only then builds the grid.
 * Each composite centres or reuses a crop, scales the photo into the frame's window and draws the
 * frame image over it, then saves the result to the mixed path that the grid displays. Crop,
 * rotate, filter and replace results come back through onActivityResult and rerun
 * onProcessingFrame. Colour changes use changeFrameColor or changeAllFrameColor, and all these
 * paths depend on the frame sizes and screen width set before the first composite.
 */
package com.alleno.photo.frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.CropNewActivity;
import com.alleno.photo.FilterNewActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.RotateNewActivity;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.dialog.AlertWifiDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The screen keeps no photo list of its own. It edits PrintFile objects in the static
 * PrintContents.lstPrintFiles in place, so later screens read the counts, option indices, crop
 * rectangles and composite flags set here.
 */
public class FramePrintSettingActivity extends BaseActivity {
    /**
     * Application-wide state and the source of the frame options read in onCreate.
     */
    GlobalStat	globalStat;

	/**
	 * Product index from the launching intent. It defaults to -1 when absent, and onCreate closes
	 * the screen in that case.
	 */
	int						m_nPidx;
	/**
	 * Passed through unchanged to the upload screen in gotoUpload.
	 */
	int						m_nTidx;
	String m_strOptName;

	/**
	 * One label per option in the same order as m_vtOptions, so a dialog's item index is also the
	 * option index. It stays null until TaskGetFrameDetail.doInBackground fills it.
	 */
	String[] 				m_arrOptionLabels;
	/**
	 * Index i holds the option built from frame option i. PrintFile.m_nOptIdx values index into
	 * this list.
	 */
	ArrayList<InfoOption> 		m_vtOptions;
	PrintImagesAdapter		m_adapterPrintImages;
	DisplayImageOptions options;

	/**
	 * Request codes used to tell the results apart in onActivityResult. Filter results and gallery
	 * replacements share REQ_CODE_REPLACE_OTHER_IMAGE because both hand back a new full path.
	 */
	final int REQ_CODE_ROTATE = 10;
	final int REQ_CODE_CROP = 11;

	final int REQ_CODE_REPLACE_OTHER_IMAGE = 32;
	

	/**
	 * Option applied to every photo on the first pass. It is read from the key_size_id extra and
	 * defaults to option 0.
	 */
	int 					m_nSelOptIdx		= 0;
	/**
	 * Number of rows shown. It is copied from the list size in onCreate and decremented on each
	 * delete, and the adapter's getCount returns it, so it must move in step with the list.
	 */
	int						m_nSelFileCnt		= 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	
	/**
	 * Labels for the set-all-amounts dialog. The chosen index i becomes a print count of i + 1, so
	 * counts range from 1 to 20.
	 */
	String[] ARR_AMOUNTS					= new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
														 "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };

	/**
	 * One frame option with two window layouts: x, y, w, h and m_strOptImgUrl for photos not wider
	 * than tall, and the suffixed set and m_strOptImgUrl_1 for wider photos. The window values are
	 * in the frame image's own pixels. The compositing methods multiply them by the ratio of the
	 * displayed frame width to the frame image width.
	 */
	public class InfoOption {
		private int m_nOptIdx;
		private String m_strOpt;
		private String m_strOptImgUrl;
		/**
		 * Window rectangle for the first frame image. Its w:h ratio is also the crop ratio for
		 * photos that are not wider than tall.
		 */
		private int x, y;private int w, h;

		private String m_strOptImgUrl_1;
		/**
		 * Window rectangle for the second frame image. onCreate sets any field that arrives as an
		 * empty string to 0.
		 */
		private int x1, y1;private int w1, h1;


		public int getM_nOptIdx() {
			return m_nOptIdx;
		}

		public void setM_nOptIdx(int m_nOptIdx) {
			this.m_nOptIdx = m_nOptIdx;
		}

		public String getM_strOpt() {
			return m_strOpt;
		}

		public void setM_strOpt(String m_strOpt) {
			this.m_strOpt = m_strOpt;
		}

		public String getM_strOptImgUrl() {
			return m_strOptImgUrl;
		}

		public void setM_strOptImgUrl(String m_strOptImgUrl) {
			this.m_strOptImgUrl = m_strOptImgUrl;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getW() {
			return w;
		}

		public void setW(int w) {
			this.w = w;
		}

		public int getH() {
			return h;
		}

		public void setH(int h) {
			this.h = h;
		}

		public String getM_strOptImgUrl_1() {
			return m_strOptImgUrl_1;
		}

		public void setM_strOptImgUrl_1(String m_strOptImgUrl_1) {
			this.m_strOptImgUrl_1 = m_strOptImgUrl_1;
		}

		public int getX1() {
			return x1;
		}

		public void setX1(int x1) {
			this.x1 = x1;
		}

		public int getY1() {
			return y1;
		}

		public void setY1(int y1) {
			this.y1 = y1;
		}

		public int getW1() {
			return w1;
		}

		public void setW1(int w1) {
			this.w1 = w1;
		}

		public int getH1() {
			return h1;
		}

		public void setH1(int h1) {
			this.h1 = h1;
		}
	}


	/**
	 * Frame image sizes in pixels, set by TaskGetFrameDetail from a bounds-only decode, with the
	 * option's window size as a fallback. Each pass of the option loop overwrites them, so the
	 * values left are those of the last option in m_vtOptions. They are the divisors of every draw
	 * scale and of the row heights.
	 */
	int m_nFrameWidth 				= 0;
	int m_nFrameHeight 				= 0;
	int m_nFrameWidth_1 			= 0;
	int m_nFrameHeight_1 			= 0;

	/**
	 * Row sizes for the grid. TaskGetFrameDetail.onPostExecute sets them from the width of imgBase
	 * and the frame aspect ratio, and getView picks the pair matching each photo's orientation.
	 */
	int m_nItemViewWidth				= 0;
	int m_nItemViewHeight			= 0;
	int m_nItemViewWidth1				= 0;
	int m_nItemViewHeight1			= 0;
	/**
	 * Argument formatted into the adapter's low-resolution notice string.
	 */
	String m_strMinResoltion		= "";
	/**
	 * Width in pixels. It bounds frame decoding and decides whether frames are shrunk to two
	 * thirds of their width, so it must be set before TaskGetFrameDetail starts compositing.
	 */
	int m_nScreenWidth;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_print_setting);
		globalStat = (GlobalStat) getApplication();

		// The three extras are read before any other work, because the product guard below may end
		// the screen at once.
		m_nPidx 		= getIntent().getIntExtra("key_pidx", -1);
		m_nTidx			= getIntent().getIntExtra("key_tidx", 0);
		m_nSelOptIdx	= getIntent().getIntExtra("key_size_id", 0);
		if(m_nPidx < 0) {
			Toast.makeText(this, R.string.msg_err_invalid_product, Toast.LENGTH_SHORT).show();
			goHome();
			return;
		}

		
		// Converts each GlobalStat frame option into an InfoOption whose index equals its list
		// position.
		m_vtOptions = new ArrayList<InfoOption>();
        ArrayList<GlobalStat.FrameOptionInfo> frameOptions = this.globalStat.getFrameOptions();
        for(int i=0; i < frameOptions.size(); i++){
            GlobalStat.FrameOptionInfo item = frameOptions.get(i);
            InfoOption curItem = new InfoOption();

            curItem.setM_nOptIdx(i);
            curItem.setM_strOpt(item.getOpt());
            curItem.setM_strOptImgUrl(item.getOptimg());
            // The first window's fields are parsed with no empty check, so a non-numeric value
            // throws here and onCreate does not catch it. The second set below maps an empty
            // string to 0 instead.
            curItem.setX(Integer.valueOf(item.getLeft()));
            curItem.setY(Integer.valueOf(item.getTop()));
            curItem.setW(Integer.valueOf(item.getWidth()));
            curItem.setH(Integer.valueOf(item.getHeight()));

            curItem.setM_strOptImgUrl_1(item.getOptimg1());
            if(item.getLeft1().isEmpty()){
            	curItem.setX1(0);
			}else {
				curItem.setX1(Integer.valueOf(item.getLeft1()));
			}
			if(item.getTop1().isEmpty()){
				curItem.setY1(0);
			}else {
				curItem.setY1(Integer.valueOf(item.getTop1()));
			}
			if(item.getWidth1().isEmpty()){
				curItem.setW1(0);
			}else {
				curItem.setW1(Integer.valueOf(item.getWidth1()));
			}
			if(item.getHeight1().isEmpty()){
				curItem.setH1(0);
			}else {
				curItem.setH1(Integer.valueOf(item.getHeight1()));
			}

            m_vtOptions.add(curItem);
        }


		
		// Snapshot of the list size. From here on, the count changes only through the delete
		// handlers.
		m_nSelFileCnt = PrintContents.lstPrintFiles.size();
		
		// initView wires the buttons now, but m_nPidx adapter field m_adapterPrintImages is only
		// assigned in showList after TaskGetFrameDetail finishes.
		initView();
		// Display options with memory and disk caching for the image loader.
		options = new DisplayImageOptions.Builder()
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .build();
		
		m_nScreenWidth = Utils.getScreenWidth(this);
		// Downloads frame images and composites all photos off the main thread, then builds the
		// grid in onPostExecute.
		new TaskGetFrameDetail().execute();

		setGoogleAnalytics("액자 인화설정");
	}

	
	/**
	 * Sets the title bar and attaches the back, upload, set-all-amounts and set-all-colours
	 * handlers.
	 */
	private void initView() {
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_preview);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});

		// Upload goes straight to gotoUpload when the noshow_wifi_alert preference is true.
		// Otherwise a Wi-Fi notice is shown whose message depends on the current connection, and
		// the upload starts only if the dialog's m_bResult is true when it is dismissed.
		final TextView btnTopRight = (TextView)findViewById(R.id.btnTopRight);
        btnTopRight.setText(R.string.btn_upload);
        btnTopRight.setVisibility(View.VISIBLE);
        btnTopRight.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
        	SharedPreferences spf 	= getSharedPreferences("stylephoto", Context.MODE_PRIVATE);
        	boolean noShowAlert		= spf.getBoolean("noshow_wifi_alert", false);
        	if(noShowAlert) {
        		gotoUpload();
        		return;
        	} else {
        		AlertWifiDlg dlg;
        		if(Utils.isConnectedOnWifi(FramePrintSettingActivity.this)) {
        			dlg = new AlertWifiDlg(FramePrintSettingActivity.this, R.string.notice_wifi_yes, true, false);
		    	} else {
		    		dlg = new AlertWifiDlg(FramePrintSettingActivity.this, R.string.notice_wifi_no, true, true);
		    	}
		    	
		    	dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AlertWifiDlg dlg2 = (AlertWifiDlg)dialog;
						if(dlg2.m_bResult) {
							gotoUpload();
						}
					}
				});
		    	dlg.show();
        	}
		}});
        
        // Applies one print count to every shown photo. Picking the third entry, item 2, sets
        // m_nPrintCount to 3 on each of the first m_nSelFileCnt files, and the grid is then
        // refreshed.
        findViewById(R.id.btnSetAllAmount).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_nSelFileCnt < 1) {
					Toast.makeText(FramePrintSettingActivity.this, "변경할 사진이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            	builder.setSingleChoiceItems(ARR_AMOUNTS, 0, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int item) {
        				
        				for(int i=0; i < m_nSelFileCnt; i++) {
        					PrintFile pf = PrintContents.lstPrintFiles.get(i);
        					pf.m_nPrintCount = item + 1;
        				}
        				m_adapterPrintImages.notifyDataSetChanged();
        				dialog.dismiss();
        			}
        		});
        		builder.show();
			}
		});
        
        // With a single option there is nothing to switch to, so a toast is shown instead.
        // Otherwise the chosen index is recomposited for all photos in TaskChangeAllFrameColor,
        // behind a progress dialog.
        findViewById(R.id.btnSetAllColor).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_nSelFileCnt < 1) {
					Toast.makeText(FramePrintSettingActivity.this, "변경할 사진이 없습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(m_vtOptions.size() > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
	            	builder.setSingleChoiceItems(m_arrOptionLabels, 0, new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int item) {
	        				new TaskChangeAllFrameColor(item).execute();
	        				dialog.dismiss();
	        			}
	        		});
	        		builder.show();
				} else {
					Toast.makeText(FramePrintSettingActivity.this, R.string.msg_one_color, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Opens the upload screen with the template and product indices. finish removes this screen,
	 * so Back from upload does not return here.
	 */
	private void gotoUpload() {
		Intent intent = new Intent(FramePrintSettingActivity.this, FramePrintUploadActivity.class);
    	intent.putExtra("key_tidx", m_nTidx);
    	intent.putExtra("key_pidx", m_nPidx);    	
    	
    	overridePendingTransition(0, 0);
    	startActivity(intent);
    	finish();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Both loader caches are emptied on every pause. Each recomposite rewrites the same mixed
		// file path, and clearing means the next display reads that file from disk again.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();	
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation and finishes only on the positive button. The negative button
		// just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	builder.setMessage("액자주문을 취소하시겠습니까?")
    		   .setCancelable(false)
    		   .setPositiveButton("네", new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int id) {
    				    finish();
    			   }
    		   })
    		   .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int id) {
    			   }
    		   });
    	AlertDialog alert = builder.create();		
    	alert.show();
	}


	/**
	 * Called only after the row sizes are computed, because getView reads them when it inflates
	 * rows.
	 */
	private void showList() {
		GridView listImages = (GridView)findViewById(R.id.gridList);
		m_adapterPrintImages = new PrintImagesAdapter();
		listImages.setAdapter(m_adapterPrintImages);
	}
	
	private void goHome(){
		finish();

	}
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The crop screen was given the working copy as its destination, so it already holds
			// the cropped pixels. Marking the file cropped makes the composite draw that whole
			// file, and bIsFirst false keeps it from being overwritten.
			if (requestCode == REQ_CODE_CROP) {
				int nIdx = data.getExtras().getInt("key_file_idx");

				if (nIdx >= 0) {
					PrintContents.lstPrintFiles.get(nIdx).m_nCropLeft = data.getFloatExtra("left", 0.0f);
					PrintContents.lstPrintFiles.get(nIdx).m_nCropTop = data.getFloatExtra("top", 0.0f);
					PrintContents.lstPrintFiles.get(nIdx).m_nCropRight = data.getFloatExtra("right", 0.0f);
					PrintContents.lstPrintFiles.get(nIdx).m_nCropBottom = data.getFloatExtra("bottom", 0.0f);
					PrintContents.lstPrintFiles.get(nIdx).m_strCompletePath = data.getStringExtra("key_dst_path");
					PrintContents.lstPrintFiles.get(nIdx).m_bCroped = true;

					new TaskProcessingImage(nIdx, false).execute();
				}
			}
			else if(requestCode == REQ_CODE_REPLACE_OTHER_IMAGE) {
				Bundle b 		= data.getExtras();
				int nIdx 		= b.getInt("key_file_idx");
				String strFull	= b.getString("key_dst_path");
				if (nIdx >= 0) {
					PrintContents.lstPrintFiles.get(nIdx).m_strFullPath = strFull;
					PrintContents.lstPrintFiles.get(nIdx).m_bCroped = false;

					new TaskProcessingImage(nIdx, true).execute();
				}
			}
			else if(requestCode == REQ_CODE_ROTATE) {
				Bundle b 		= data.getExtras();
				int nIdx 		= b.getInt("key_file_idx");
				String strFull	= b.getString("key_dst_path");
				if (nIdx >= 0) {
					PrintContents.lstPrintFiles.get(nIdx).m_strFullPath = strFull;
					PrintContents.lstPrintFiles.get(nIdx).m_bCroped = false;
					new TaskProcessingImage(nIdx, true).execute();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}




	/**
	 * Recomposites every shown photo with one option behind a non-cancellable progress dialog. The
	 * grid is refreshed once at the end.
	 */
	private class TaskChangeAllFrameColor extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		int 	m_nOptIdx;
		
		public TaskChangeAllFrameColor(int nOptIdx) {
			m_nOptIdx = nOptIdx;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null) m_dlgWait.dismiss();
            
            m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		    m_dlgWait.setTitle("");
		    m_dlgWait.setMessage("잠시만 기다려주세요..");
		    m_dlgWait.setCancelable(false);	   
		    m_dlgWait.show();
        }
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the main thread and writes PrintFile fields that getView reads on the main
			// thread. The grid is only told to refresh in onPostExecute.
			changeAllFrameColor(m_nOptIdx);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;								
			// Refreshing makes getView reload each mixed file. The loader caches hold only what
			// was loaded since the last pause.
			m_adapterPrintImages.notifyDataSetChanged();
		}
	}

	/**
	 * Recomposites one photo in the background after a crop, rotate or replace result. The
	 * bIsFirst flag is passed unchanged to onProcessingFrame.
	 */
	private class TaskProcessingImage extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		int 	m_nPhotoIdx;
		boolean		m_bIsFirst;
		
		public TaskProcessingImage(int nPhotoIdx, boolean bIsFirst) {
			m_nPhotoIdx = nPhotoIdx;
			m_bIsFirst 	= bIsFirst;
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null) m_dlgWait.dismiss();
            
            m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		    m_dlgWait.setTitle("");
		    m_dlgWait.setMessage("잠시만 기다려주세요..");
		    m_dlgWait.setCancelable(false);	   
		    m_dlgWait.show();
        }
		
		@Override
		protected Void doInBackground(Void... arg0) {
			onProcessingFrame(m_nPhotoIdx, m_bIsFirst);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;								
			m_adapterPrintImages.notifyDataSetChanged();
		}
	}

	/**
	 * Full composite of one photo. The method loads the source with EXIF rotation applied, picks
	 * the frame layout by orientation and fits a crop box of the window's ratio. It optionally
	 * refreshes the working copy, then draws the photo into the scaled window and the frame over
	 * it, and saves a PNG to the mixed path. Both try blocks swallow failures, so a failed photo
	 * keeps m_bMakedPrintFile false and the caller carries on.
	 */
	private void onProcessingFrame(int nPhotoIdx, boolean bIsFirst) {
		try {
			PrintFile pf 	= PrintContents.lstPrintFiles.get(nPhotoIdx);
			// Each call uses the option stored on the photo. The first pass stores the screen-wide
			// option m_nSelOptIdx before calling, so a colour chosen for one photo survives a
			// crop, rotate or replace.
			InfoOption info = m_vtOptions.get(pf.m_nOptIdx);
			pf.m_strOptionName	= info.m_strOpt;
			// Recorded from the file before any rotation is applied.
			pf.setImageSizeFromFile();

			try {
				Log.d("framepath",pf.m_strFullPath);
				// Reset because loadImage bakes the EXIF rotation into the pixels, and this value
				// is later handed to the crop screen as its starting angle.
				pf.m_nRotation = 0;
				Bitmap bmp 		= loadImage(pf.m_strFullPath);

                // The orientation is decided from the rotated pixels, so a sideways JPEG tagged 90
                // degrees counts by how it displays. A square photo counts as not rotated and uses
                // the first layout.
                pf.m_bMustRotated = (bmp.getWidth() > bmp.getHeight()) ? true : false;
                Log.d("rotate","rotate " + (pf.m_bMustRotated) + ": width " + bmp.getWidth() + " :height " + bmp.getHeight());
                int bitmap_width;
                int bitmap_height;

                if(!pf.m_bMustRotated)
                {
                    // Fits the largest box of the window's ratio inside the photo. For a 3000x5000
                    // photo and a 300x400 window, 0.75 > 0.6, so the width stays 3000 and the
                    // height becomes 3000*400/300 = 4000.
                    if((float)info.w/(float)info.h > (float)bmp.getWidth()/(float)bmp.getHeight()) {
                        bitmap_width = bmp.getWidth();
                        bitmap_height = (int)((float)bmp.getWidth() * info.h/info.w);
                    }
                    else {
                        bitmap_height = bmp.getHeight();
                        bitmap_width = (int)((float)bmp.getHeight() * info.w/info.h);
                    }
                }
                else {
                    // Same fit using the second window's ratio. For a 5000x3000 photo and a
                    // 400x300 window, 1.333 > 1.667 is false, so the height stays 3000 and the
                    // width becomes 3000*400/300 = 4000.
                    if((float)info.w1/(float)info.h1 > (float)bmp.getWidth()/(float)bmp.getHeight()) {
						bitmap_width = bmp.getWidth();
						bitmap_height = (int)((float)bmp.getWidth() * info.h1/info.w1);
					}
					else {
						bitmap_height = bmp.getHeight();
						bitmap_width = (int)((float)bmp.getHeight() * info.w1/info.h1);
					}
                }
                Log.d("rotate", ": bitmap_width " + bitmap_width + " :bitmap_height " + bitmap_height
                        +": bitmap_width " + bitmap_width + " :bitmap_height " + bitmap_height);


                // 임시 파일경로를 얻는다.(원본 파일)
				String strSrcPath = UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId);

				// This working copy is what the crop screen writes into and what every composite
				// below decodes.
				Log.d("framepath",strSrcPath);
				
				// The first pass, replacements and rotations write the EXIF-rotated source into the
				// working copy. Crops reuse the working copy already on disk.
				if (bIsFirst) {
					// Writes the upright pixels from loadImage. Later decodes of the working copy
					// then need no EXIF handling, and the crop box computed above matches its
					// size.
					Utils.saveBitmap2File(bmp, strSrcPath, CompressFormat.JPEG);
				}
				
				pf.m_strOptionName = info.m_strOpt;
				// Cleared before drawing and set again only after the mixed file is saved, so an
				// exception partway leaves the photo marked as not composited.
				pf.m_bMakedPrintFile = false;				
				// The frame image is decoded with the screen width as the bound and then forced to
				// two thirds of its width on screens wider than 500 pixels. A decode 1080 pixels
				// wide becomes 720.
				Bitmap bmpFrame = Utils.getSafeDecodeBitmap(UtilsMe.getOptionImgLocalPath(info.getM_strOptImgUrl().hashCode()), m_nScreenWidth);
                float w = bmpFrame.getWidth();
				if (m_nScreenWidth > 500)
                	bmpFrame = Utils.zoomBitmapByWidth_Force(bmpFrame,(int)(w * 2.0f/3.0f));
                else
                	bmpFrame = Utils.zoomBitmapByWidth_Force(bmpFrame,(int)w);
                // Maps frame image pixels onto the shrunk bitmap. A 1500-pixel frame image shown
                // at 720 gives 0.48, so a window x of 150 lands at 72.
                float draw_frame_scale = (float)bmpFrame.getWidth()/m_nFrameWidth;

                // Both frame bitmaps are decoded even though only one is drawn, since the
                // orientation branch below chooses between them.
                Bitmap bmpFrame_1 = Utils.getSafeDecodeBitmap(UtilsMe.getOptionImgLocalPath_1(info.getM_strOptImgUrl_1().hashCode()), m_nScreenWidth);
                float w1 = bmpFrame_1.getWidth();
                if (m_nScreenWidth > 500)
                    bmpFrame_1 = Utils.zoomBitmapByWidth_Force(bmpFrame_1,(int)(w1 * 2.0f/3.0f));
                else
                    bmpFrame_1 = Utils.zoomBitmapByWidth_Force(bmpFrame_1, (int) w1);
                float draw_frame_scale_1 = (float)bmpFrame_1.getWidth()/m_nFrameWidth_1;

                // The photo is decoded again from the working copy rather than reusing bmp, so a
                // crop saved there by the crop screen is what gets drawn.
                Bitmap bmpPhoto = Utils.getSafeDecodeBitmap(UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId), 0);

                int nDrawWidth = 0;
                int nDrawHeight = 0;
			    if(!pf.m_bMustRotated)
                {
                	nDrawWidth = bmpFrame.getWidth();
                	nDrawHeight = bmpFrame.getHeight();
                	Log.d("rotate","false");
                	// The canvas is the size of the shrunk frame and filled white, so any area the
                	// photo and frame leave uncovered comes out white.
                	Bitmap bigFrame = Bitmap.createBitmap(nDrawWidth, nDrawHeight, Bitmap.Config.ARGB_8888);
                	Canvas bigCanvas = new Canvas(bigFrame);
                	bigCanvas.drawColor(Color.WHITE);
                	Paint paint = new Paint();
                	paint.setFilterBitmap(true);
                	// Window rectangle in canvas pixels: the frame image's window coordinates
                	// times the draw scale.
                	Rect frame_movein = new Rect((int)(info.getX() * draw_frame_scale),
                			(int)(info.getY() * draw_frame_scale),
                			(int)((info.getX() + info.getW()) * draw_frame_scale),
                			(int)((info.getY() + info.getH()) * draw_frame_scale));

					Rect originalRect;
					// For an uncropped photo, the centred box is stored on the PrintFile as well
					// as drawn, so the crop screen opens with this box preselected.
					if(!pf.m_bCroped)
                	{
                		pf.m_nCropLeft = (bmpPhoto.getWidth() - bitmap_width) / 2;
		                pf.m_nCropRight = pf.m_nCropLeft + bitmap_width;
		                pf.m_nCropTop = (bmpPhoto.getHeight() - bitmap_height) / 2;
		                pf.m_nCropBottom = pf.m_nCropTop + bitmap_height;
						originalRect = new Rect((int)pf.m_nCropLeft, (int)pf.m_nCropTop, (int)pf.m_nCropRight, (int)pf.m_nCropBottom);
                	}
                	else
                	{
						// A cropped working copy already holds just the chosen area, so all of it
						// is scaled into the window.
						originalRect = new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
                	}
                	bigCanvas.drawBitmap(bmpPhoto, originalRect, frame_movein, paint);
					Rect frame_original = new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());
					Rect frame_movein1 =  new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());

					// The frame is drawn after the photo so it covers the photo's edges around the
					// window.
					bigCanvas.drawBitmap(bmpFrame, frame_original, frame_movein1, paint);
                	//액자틀 심어진 사진 저장한다.
                	Utils.saveBitmap2File(bigFrame, UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId),CompressFormat.PNG);
                	bigFrame.recycle();
                	pf.m_bMakedPrintFile = true;
                }

				else
				{
					// Same steps as the branch above, using the second frame bitmap, its draw
					// scale and the suffixed window fields.
					nDrawWidth = bmpFrame_1.getWidth();
					nDrawHeight = bmpFrame_1.getHeight();
					Log.d("rotate","true");
					Bitmap bigFrame = Bitmap.createBitmap(nDrawWidth, nDrawHeight, Bitmap.Config.ARGB_8888);
					Canvas bigCanvas = new Canvas(bigFrame);
					bigCanvas.drawColor(Color.WHITE);
					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					Rect frame_movein = new Rect((int)(info.getX1() * draw_frame_scale_1),
							(int)(info.getY1() * draw_frame_scale_1),
							(int)((info.getX1() + info.getW1()) * draw_frame_scale_1),
							(int)((info.getY1() + info.getH1()) * draw_frame_scale_1));

					Rect originalRect;
					if(!pf.m_bCroped)
					{
						pf.m_nCropLeft = (bmpPhoto.getWidth() - bitmap_width) / 2;
						pf.m_nCropRight = pf.m_nCropLeft + bitmap_width;
						pf.m_nCropTop = (bmpPhoto.getHeight() - bitmap_height) / 2;
						pf.m_nCropBottom = pf.m_nCropTop + bitmap_height;
						originalRect = new Rect((int)pf.m_nCropLeft, (int)pf.m_nCropTop, (int)pf.m_nCropRight, (int)pf.m_nCropBottom);
					}
					else
					{
						originalRect = new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight());
					}
					bigCanvas.drawBitmap(bmpPhoto, originalRect, frame_movein, paint);
					Rect frame_original = new Rect(0, 0, bmpFrame_1.getWidth(), bmpFrame_1.getHeight());
					Rect frame_movein1 =  new Rect(0, 0, bmpFrame_1.getWidth(), bmpFrame_1.getHeight());

					bigCanvas.drawBitmap(bmpFrame_1, frame_original, frame_movein1, paint);
					//액자틀 심어진 사진 저장한다.
					Utils.saveBitmap2File(bigFrame, UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId),CompressFormat.PNG);
					bigFrame.recycle();
					pf.m_bMakedPrintFile = true;

				}

                // All three source bitmaps are recycled after use, together with the canvas bitmap
                // recycled in each branch. None of them is read after this point.
                bmpPhoto.recycle();
                bmpFrame.recycle();
                bmpFrame_1.recycle();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomposites one photo after its m_nOptIdx changed, reusing the existing working copy and
	 * orientation flag. Unlike onProcessingFrame, it never reloads the source or writes the crop
	 * fields. It uses getCentredCropRect for uncropped photos and saves JPEG. It runs
	 * synchronously on the calling thread, which from the per-row colour dialog is the main
	 * thread.
	 */
	private void changeFrameColor(int nPhotoIdx) {
		try {			
			PrintFile pf 	= PrintContents.lstPrintFiles.get(nPhotoIdx);
			InfoOption info = m_vtOptions.get(pf.m_nOptIdx);
			pf.m_strOptionName = info.m_strOpt;
			pf.m_bMakedPrintFile = false;

			Bitmap bmpFrame = Utils.getSafeDecodeBitmap(UtilsMe.getOptionImgLocalPath(info.getM_strOptImgUrl().hashCode()), m_nScreenWidth);
			float w = bmpFrame.getWidth();
			if (m_nScreenWidth > 500)
				bmpFrame = Utils.zoomBitmapByWidth_Force(bmpFrame,(int)(w * 2.0f/3.0f));
			else
				bmpFrame = Utils.zoomBitmapByWidth_Force(bmpFrame,(int)w);

			float draw_frame_scale = (float)bmpFrame.getWidth()/m_nFrameWidth;

			Bitmap bmpFrame_1 = Utils.getSafeDecodeBitmap(UtilsMe.getOptionImgLocalPath_1(info.getM_strOptImgUrl_1().hashCode()), m_nScreenWidth);
			float w1 = bmpFrame_1.getWidth();
			if (m_nScreenWidth > 500)
				bmpFrame_1 = Utils.zoomBitmapByWidth_Force(bmpFrame_1,(int)(w1 * 2.0f/3.0f));
			else
				bmpFrame_1 = Utils.zoomBitmapByWidth_Force(bmpFrame_1, (int) w1);

			float draw_frame_scale_1 = (float)bmpFrame_1.getWidth()/m_nFrameWidth_1;

			// The photo is decoded with a bound of 1280 here, not the bound used in
			// onProcessingFrame. The centred crop is then computed from the decoded size.
			Bitmap bmpPhoto = Utils.getSafeDecodeBitmap(UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId), 1280);

            int nDrawWidth = 0;
            int nDrawHeight = 0;

            if(!pf.m_bMustRotated)
            {
                nDrawWidth = bmpFrame.getWidth();
                nDrawHeight = bmpFrame.getHeight();

                Bitmap bigFrame = Bitmap.createBitmap(nDrawWidth, nDrawHeight, Bitmap.Config.ARGB_8888);
                Canvas bigCanvas = new Canvas(bigFrame);
                bigCanvas.drawColor(Color.WHITE);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                Rect frame_movein = new Rect((int)(info.getX() * draw_frame_scale),
                        (int)(info.getY() * draw_frame_scale),
                        (int)((info.getX() + info.getW()) * draw_frame_scale),
                        (int)((info.getY() + info.getH()) * draw_frame_scale));
                // A cropped working copy is drawn whole, as in onProcessingFrame. Otherwise the
                // centred box for the first window's ratio is computed fresh from the decoded
                // photo.
                bigCanvas.drawBitmap(bmpPhoto, pf.m_bCroped ? new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight()) : getCentredCropRect(bmpPhoto, info.getW(), info.getH()), frame_movein, paint);

                Rect frame_original = new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());

                // The frame is drawn over the photo at its own size, since source and destination
                // rectangles are the same.
                bigCanvas.drawBitmap(bmpFrame, frame_original, frame_original, paint);
                //액자틀 심어진 사진 저장한다.
                Utils.saveBitmap2File(bigFrame, UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId),CompressFormat.JPEG);
                bigFrame.recycle();
                pf.m_bMakedPrintFile = true;

            }

            else
            {
                nDrawWidth = bmpFrame_1.getWidth();
                nDrawHeight = bmpFrame_1.getHeight();

                Bitmap bigFrame = Bitmap.createBitmap(nDrawWidth, nDrawHeight, Bitmap.Config.ARGB_8888);
                Canvas bigCanvas = new Canvas(bigFrame);
                bigCanvas.drawColor(Color.WHITE);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                Rect frame_movein = new Rect((int)(info.getX1() * draw_frame_scale_1),
                        (int)(info.getY1() * draw_frame_scale_1),
                        (int)((info.getX1() + info.getW1()) * draw_frame_scale_1),
                        (int)((info.getY1() + info.getH1()) * draw_frame_scale_1));
                // Same as the other branch, with the second window's ratio and the second frame
                // bitmap.
                bigCanvas.drawBitmap(bmpPhoto, pf.m_bCroped ? new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight()) : getCentredCropRect(bmpPhoto, info.getW1(), info.getH1()), frame_movein, paint);

                Rect frame_original = new Rect(0, 0, bmpFrame_1.getWidth(),bmpFrame_1.getHeight());

                bigCanvas.drawBitmap(bmpFrame_1, frame_original, frame_original, paint);
                //액자틀 심어진 사진 저장한다.
                Utils.saveBitmap2File(bigFrame, UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId),CompressFormat.JPEG);
                bigFrame.recycle();
                pf.m_bMakedPrintFile = true;
            }
            // Recycled only on the success path. An exception above skips straight to the catch.
            bmpPhoto.recycle();
            bmpFrame.recycle();
            bmpFrame_1.recycle();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies one option to every shown photo. Both frame bitmaps and their draw scales are
	 * prepared once, outside the loop, and reused for each photo. Each photo's option index and
	 * name are updated before its composite, so they change even if that photo's drawing later
	 * fails.
	 */
	private void changeAllFrameColor(int m_nOptIdx) {
		try {
			InfoOption info = m_vtOptions.get(m_nOptIdx);


			Bitmap bmpFrame = Utils.getSafeDecodeBitmap(UtilsMe.getOptionImgLocalPath(info.getM_strOptImgUrl().hashCode()), m_nScreenWidth);

			float w = bmpFrame.getWidth();
			if (m_nScreenWidth > 500)
				bmpFrame = Utils.zoomBitmapByWidth_Force(bmpFrame,(int)(w * 2.0f/3.0f));
			else
				bmpFrame = Utils.zoomBitmapByWidth_Force(bmpFrame,(int)w);
			// Depends on the frame sizes left by TaskGetFrameDetail, which are shared by all
			// options.
			float draw_frame_scale = (float)bmpFrame.getWidth()/m_nFrameWidth;

			Bitmap bmpFrame_1 = Utils.getSafeDecodeBitmap(UtilsMe.getOptionImgLocalPath_1(info.getM_strOptImgUrl_1().hashCode()), m_nScreenWidth);
			float w1 = bmpFrame_1.getWidth();
			if (m_nScreenWidth > 500)
				bmpFrame_1 = Utils.zoomBitmapByWidth_Force(bmpFrame_1,(int)(w1 * 2.0f/3.0f));
			else
				bmpFrame_1 = Utils.zoomBitmapByWidth_Force(bmpFrame_1, (int) w1);

			float draw_frame_scale_1 = (float)bmpFrame_1.getWidth()/m_nFrameWidth_1;

			// The loop runs over m_nSelFileCnt entries, not the list size. The delete handlers
			// keep the two equal.
			for(int nPhotoIdx=0; nPhotoIdx < m_nSelFileCnt; nPhotoIdx++) {

				PrintFile pf 	= PrintContents.lstPrintFiles.get(nPhotoIdx);
				pf.m_nOptIdx = m_nOptIdx;
				pf.m_strOptionName = info.m_strOpt;
				pf.m_bMakedPrintFile = false;

				try {
					// Each photo gets its own decode, bounded at 1280 like changeFrameColor, and
					// is recycled inside its branch once saved.
					Bitmap bmpPhoto = Utils.getSafeDecodeBitmap(UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId), 1280);
	                int nDrawWidth = 0;
	                int nDrawHeight = 0;

	                if(!pf.m_bMustRotated)
	                {
	                    nDrawWidth = bmpFrame.getWidth();
	                    nDrawHeight = bmpFrame.getHeight();

	                    Bitmap bigFrame = Bitmap.createBitmap(nDrawWidth, nDrawHeight, Bitmap.Config.ARGB_8888);
	                    Canvas bigCanvas = new Canvas(bigFrame);
	                    bigCanvas.drawColor(Color.WHITE);
	                    Paint paint = new Paint();
	                    paint.setFilterBitmap(true);

	                    // Source rectangle: the whole cropped working copy, or the centred box of
	                    // the first window's ratio.
	                    Rect frame_original = pf.m_bCroped ? new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight()) : getCentredCropRect(bmpPhoto, info.getW(), info.getH());

	                    Rect frame_movein =  new Rect(
	                            (int)(info.getX() * draw_frame_scale),
	                            (int)(info.getY() * draw_frame_scale),
	                            (int)((info.getX() + info.getW()) * draw_frame_scale),
	                            (int)((info.getY() + info.getH()) * draw_frame_scale));

	                    bigCanvas.drawBitmap(bmpPhoto, frame_original, frame_movein, paint);

	                    Rect frame_located = new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());

	                    Rect frame_original_2 =  new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());
	                    // The frame covers the whole canvas and is drawn last, over the photo.
	                    bigCanvas.drawBitmap(bmpFrame, frame_located, frame_original_2, paint);

	                    //액자틀 심어진 사진 저장한다.
	                    Utils.saveBitmap2File(bigFrame, UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId),CompressFormat.JPEG);
	                    bmpPhoto.recycle();
	                    bigFrame.recycle();
	                    pf.m_bMakedPrintFile = true;
	                }

	                else
	                {
	                    nDrawWidth = bmpFrame_1.getWidth();
	                    nDrawHeight = bmpFrame_1.getHeight();

	                    Bitmap bigFrame = Bitmap.createBitmap(nDrawWidth, nDrawHeight, Bitmap.Config.ARGB_8888);
	                    Canvas bigCanvas = new Canvas(bigFrame);
	                    bigCanvas.drawColor(Color.WHITE);
	                    Paint paint = new Paint();
	                    paint.setFilterBitmap(true);
	                    Rect frame_original = pf.m_bCroped ? new Rect(0, 0, bmpPhoto.getWidth(), bmpPhoto.getHeight()) : getCentredCropRect(bmpPhoto, info.getW1(), info.getH1());

	                    Rect frame_movein =  new Rect(
	                            (int)(info.getX1() * draw_frame_scale_1),
	                            (int)(info.getY1() * draw_frame_scale_1),
	                            (int)((info.getX1() + info.getW1()) * draw_frame_scale_1),
	                            (int)((info.getY1() + info.getH1()) * draw_frame_scale_1));

	                    bigCanvas.drawBitmap(bmpPhoto, frame_original, frame_movein, paint);

	                    Rect frame_located_1 = new Rect(0, 0, bmpFrame_1.getWidth(), bmpFrame_1.getHeight());
	                    Rect frame_original_2 =  new Rect(0, 0, bmpFrame_1.getWidth(), bmpFrame_1.getHeight());

	                    bigCanvas.drawBitmap(bmpFrame_1, frame_located_1, frame_original_2, paint);

	                    //액자틀 심어진 사진 저장한다.
	                    Utils.saveBitmap2File(bigFrame, UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId),CompressFormat.JPEG);
	                    bmpPhoto.recycle();
	                    bigFrame.recycle();
	                    pf.m_bMakedPrintFile = true;

	                }
				} catch(Exception e) {
					// a photo that fails is skipped, the rest are still processed
				}
            }		
			// The shared frame bitmaps are recycled only after every photo has used them.
			bmpFrame.recycle();
            bmpFrame_1.recycle();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Largest box with the ratio w:h centred in the photo, computed as in onProcessingFrame.
	 */
	private Rect getCentredCropRect(Bitmap bmpPhoto, int w, int h) {
		int nWidth = bmpPhoto.getWidth();
		int nHeight = bmpPhoto.getHeight();
		if ((float)w/(float)h > (float)nWidth/(float)nHeight)
			nHeight = (int)((float)nWidth * h/w);
		else
			nWidth = (int)((float)nHeight * w/h);
		int nLeft = (bmpPhoto.getWidth() - nWidth) / 2;
		int nTop = (bmpPhoto.getHeight() - nHeight) / 2;
		return new Rect(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
	}

	/**
	 * Row views cached on each grid row through setTag. mHideHandler belongs to the row and is
	 * replaced on each tap of its image.
	 */
	class ViewHolder {
		ImageView imgFramePrint;
		ImageView imgBtnDownCount;
		ImageView imgBtnUpCount;
		TextView 	txtCount;
		Button btnChangeColor;
		Button btnDelete;
		Button btnOherSelect;
		RelativeLayout btn_crop;
		RelativeLayout btn_gallery;
		RelativeLayout btn_rotate;
		RelativeLayout btn_effect;
		RelativeLayout btn_delete;
		TextView txtNoticeMinResolution;
		LinearLayout liEdit;
		Handler mHideHandler;
	}
	
	/**
	 * Grid adapter over the first m_nSelFileCnt print files. Each row shows the composited mixed
	 * file, the print count and the edit controls for that row's position.
	 */
	private class PrintImagesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		String strNoticeString		= String.format(getResources().getString(R.string.notice_low_resolution), m_strMinResoltion);

		public PrintImagesAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns the shared counter rather than the list size. The delete handlers decrement
			// it and remove the file together.
			return m_nSelFileCnt;
		}

		@Override
		public Object getItem(int position) {
			// Rows read PrintContents.lstPrintFiles directly by position, so no item object is
			// returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			PrintFile pf = PrintContents.lstPrintFiles.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_frame_print_setting, null);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)convertView.findViewById(R.id.layoutPhoto).getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.imgFramePrint).getLayoutParams();
                // Photos not wider than tall use the first row size pair, wider photos the second.
                // The outer layout's height follows the image view's height.
                if (!pf.m_bMustRotated) {
                    layoutParams2.width = m_nItemViewWidth;
                    layoutParams2.height = m_nItemViewHeight;
                    layoutParams.height = m_nItemViewHeight;
                }
                else {
                    layoutParams2.width = m_nItemViewWidth1;
                    layoutParams2.height = m_nItemViewHeight1;
                    layoutParams.height = m_nItemViewHeight1;
                }
				convertView.findViewById(R.id.imgFramePrint).setLayoutParams(layoutParams2);
				convertView.findViewById(R.id.layoutPhoto).setLayoutParams(layoutParams);



				holder 					 = new ViewHolder();
				
				holder.imgFramePrint 	 = (ImageView)convertView.findViewById(R.id.imgFramePrint);
				holder.imgBtnDownCount 	 = (ImageView)convertView.findViewById(R.id.imgBtnPrintCountDown);
				holder.imgBtnUpCount 	 = (ImageView)convertView.findViewById(R.id.imgBtnPrintCountUp);
				holder.txtCount 		 = (TextView)convertView.findViewById(R.id.txtPrintCount);
				holder.btnChangeColor	 = (Button)convertView.findViewById(R.id.btnChangeColor);
				holder.btnDelete		 = (Button)convertView.findViewById(R.id.btnDelete);
				holder.txtNoticeMinResolution = (TextView)convertView.findViewById(R.id.txtNoticeLowResolution);
				holder.btnOherSelect	 = (Button)convertView.findViewById(R.id.btnOtherSelect);
				
				
				holder.liEdit            = (LinearLayout) convertView.findViewById(R.id.layout_edit);

				
				holder.btn_crop			= (RelativeLayout) convertView.findViewById(R.id.btn_crop);
				holder.btn_gallery = (RelativeLayout) convertView.findViewById(R.id.btn_gallery);
				holder.btn_rotate = (RelativeLayout) convertView.findViewById(R.id.btn_rotate);
				holder.btn_effect = (RelativeLayout) convertView.findViewById(R.id.btn_effect);
				
				holder.btn_delete = (RelativeLayout) convertView.findViewById(R.id.btn_delete);
				
				convertView.setTag(holder);
			} else {
				// A recycled row takes the same size decision as a fresh one, so a row reused for
				// a photo of the other orientation is resized.
				holder 		= (ViewHolder)convertView.getTag();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)convertView.findViewById(R.id.layoutPhoto).getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.imgFramePrint).getLayoutParams();
                if (!pf.m_bMustRotated) {
                    layoutParams2.width = m_nItemViewWidth;
                    layoutParams2.height = m_nItemViewHeight;
                    layoutParams.height = m_nItemViewHeight;
                }
                else {
                    layoutParams2.width = m_nItemViewWidth1;
                    layoutParams2.height = m_nItemViewHeight1;
                    layoutParams.height = m_nItemViewHeight1;
                }
				holder.imgFramePrint.setLayoutParams(layoutParams2);
                convertView.findViewById(R.id.layoutPhoto).setLayoutParams(layoutParams);
			}
			
			String strImageUrl = "file://" + UtilsMe.getRealPrintImagePathMixed(pf.m_lThumbnailId, pf.m_strExtId);
			imageLoader.displayImage(strImageUrl, holder.imgFramePrint);
			holder.txtCount.setText(String.valueOf(pf.getPrintCountString()));
			
			holder.imgBtnUpCount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// There is no upper bound here, unlike the 20 offered by the set-all dialog.
					PrintContents.lstPrintFiles.get(position).m_nPrintCount ++;
					PrintImagesAdapter.this.notifyDataSetChanged();
				}
			});
			
			holder.imgBtnDownCount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PrintFile pf = PrintContents.lstPrintFiles.get(position);
					// Never goes below 1. A count of 1 stays 1, and a count of 3 becomes 2.
					pf.m_nPrintCount = pf.m_nPrintCount > 1 ? pf.m_nPrintCount -1 : 1;
					PrintImagesAdapter.this.notifyDataSetChanged();
				}
			});
			
			
			holder.btnChangeColor.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PrintFile pf = PrintContents.lstPrintFiles.get(position);
					if(m_vtOptions.size() > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		            	// The dialog opens with the photo's current option checked.
		            	builder.setSingleChoiceItems(m_arrOptionLabels, pf.m_nOptIdx, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int item) {
                                final PrintFile pf = PrintContents.lstPrintFiles.get(position);
		        				
		        				// Choosing the option already in use does nothing. Otherwise the
		        				// index is stored first, because changeFrameColor reads it from
		        				// the PrintFile, and the composite runs synchronously before the
		        				// grid refreshes.
		        				if(item != pf.m_nOptIdx) {
		        					pf.m_nOptIdx = item;
									// frame color 변경 이벤트
									changeFrameColor(position);
		        					PrintImagesAdapter.this.notifyDataSetChanged();
		        				}
		        				dialog.dismiss();
		        			}
		        		});
		        		builder.show();
					} else {
						Toast.makeText(FramePrintSettingActivity.this, R.string.msg_one_color, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
	            	builder.setMessage("삭제하시겠습니까?")
	            		   .setCancelable(false)
	            		   .setPositiveButton("네", new DialogInterface.OnClickListener() {
	            			   public void onClick(DialogInterface dialog, int id) {	            				   
	            				    // The counter is decremented and the file removed together so
	            				    // getCount and the list stay equal. The file's count and
	            				    // selection are reset before it leaves the list.
	            				    m_nSelFileCnt --;
	            				    
	            				    PrintFile pf 	= PrintContents.lstPrintFiles.get(position);
	        					    pf.m_nPrintCount = 0;
	        					    pf.m_bSelected	= false;	        				 
	        					    PrintContents.lstPrintFiles.remove(pf);
	        					    PrintImagesAdapter.this.notifyDataSetChanged();	        					    
	            			   }
	            		   })
	            		   .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
	            			   public void onClick(DialogInterface dialog, int id) {
	            			   }
	            		   });
	            	AlertDialog alert = builder.create();		
	            	alert.show();
				}
			});


			// Same delete flow as btnDelete, wired to the button in the edit bar.
			holder.btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage("삭제하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("네", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_nSelFileCnt --;

									PrintFile pf 	= PrintContents.lstPrintFiles.get(position);
									pf.m_nPrintCount = 0;
									pf.m_bSelected	= false;
									PrintContents.lstPrintFiles.remove(pf);
									PrintImagesAdapter.this.notifyDataSetChanged();
								}
							})
							.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			// Opens the crop screen on the original full path and has it write into the working
			// copy. It passes the window ratio for the photo's orientation, the last crop box, the
			// current angle and the crop flag. The result returns under REQ_CODE_CROP with the
			// same row index.
			holder.btn_crop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FramePrintSettingActivity.this, CropNewActivity.class);
					intent.putExtra("key_file_idx", position);
					intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(position).m_strFullPath);

					intent.putExtra("key_dst_path" , UtilsMe.getRealPrintImagePath(PrintContents.lstPrintFiles.get(position).m_lThumbnailId, PrintContents.lstPrintFiles.get(position).m_strExtId));
					
					InfoOption info = m_vtOptions.get(PrintContents.lstPrintFiles.get(position).m_nOptIdx);

					if(!PrintContents.lstPrintFiles.get(position).m_bMustRotated) {
						intent.putExtra("ratioX", info.w);
						intent.putExtra("ratioY", info.h);
					}
					else {
						intent.putExtra("ratioX", info.w1);
						intent.putExtra("ratioY", info.h1);
					}

					intent.putExtra("left", PrintContents.lstPrintFiles.get(position).m_nCropLeft);
					intent.putExtra("top", PrintContents.lstPrintFiles.get(position).m_nCropTop);
					intent.putExtra("right", PrintContents.lstPrintFiles.get(position).m_nCropRight);
					intent.putExtra("bottom", PrintContents.lstPrintFiles.get(position).m_nCropBottom);
					intent.putExtra("angle", PrintContents.lstPrintFiles.get(position).m_nRotation);
					intent.putExtra("isCroped", PrintContents.lstPrintFiles.get(position).m_bCroped);
					startActivityForResult(intent, REQ_CODE_CROP);

				}
			});

			holder.btn_effect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The filter output goes to a new file in FRAME_DIR named with the current
					// time in milliseconds. It returns under the replace code, so it is handled as
					// a new source photo.
					String strFilePath = String.format("%s/%s.jpg",GlobalConst.FRAME_DIR,"temp" + System.currentTimeMillis());
					Intent intent = new Intent(FramePrintSettingActivity.this, FilterNewActivity.class);
					intent.putExtra("key_file_idx", position);
					intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(position).m_strFullPath);
					intent.putExtra("key_dst_path", strFilePath);
					intent.putExtra("type", 2);
					startActivityForResult(intent, REQ_CODE_REPLACE_OTHER_IMAGE);
				}
			});

			holder.btn_rotate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same naming as the effect button. The rotated file replaces the full path
					// and is reprocessed with bIsFirst true.
					String strFilePath = String.format("%s/%s.jpg",GlobalConst.FRAME_DIR,"temp" + System.currentTimeMillis());
					Intent intent = new Intent(FramePrintSettingActivity.this, RotateNewActivity.class);
					intent.putExtra("key_file_idx", position);
					intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(position).m_strFullPath);
					intent.putExtra("key_dst_path"	, strFilePath);

					startActivityForResult(intent, REQ_CODE_ROTATE);
				}
			});

			holder.btn_gallery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single-selection gallery pick for this row. The chosen path comes back as
					// key_dst_path under the replace code.
					Intent intent = new Intent(FramePrintSettingActivity.this, FolderGalleryWithUboxActivity.class);
					intent.putExtra("key_one_select", true);
					intent.putExtra("key_file_idx", position);

					overridePendingTransition(0, 0);
					startActivityForResult(intent, REQ_CODE_REPLACE_OTHER_IMAGE);
				}
			});

			holder.imgFramePrint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps show the edit bar, and the handler set up below hides it again.
					holder.liEdit.setVisibility(View.VISIBLE);
					// Each tap puts a new handler on the holder. After 5 seconds it fades out the
					// edit bar if that bar is visible. If the bar is already hidden, the handler
					// re-arms itself every 5 seconds. Messages queued on an earlier handler are
					// removed first.
					if(holder.mHideHandler != null) holder.mHideHandler.removeMessages(0);
					holder.mHideHandler = new Handler() {
						@Override public void handleMessage(Message msg) {
							if(holder.liEdit.getVisibility() == View.VISIBLE) {
								holder.liEdit.setAnimation(AnimationUtils.loadAnimation(FramePrintSettingActivity.this, R.anim.alpha_disappear));
								holder.liEdit.setVisibility(View.GONE);

							}
							else {
								holder.mHideHandler.removeMessages(0);
								holder.mHideHandler.sendEmptyMessageDelayed(0, 5000);
							}
						}
					};
					holder.mHideHandler.sendEmptyMessageDelayed(0, 5000);

				}
			});

			return convertView;
		}
	}

	/**
	 * Downloads every option's two frame images, records frame sizes and labels, then composites
	 * each photo with the initial option, all behind a non-cancellable dialog. onPostExecute sizes
	 * the rows and builds the grid, or ends the screen on failure.
	 */
	private class TaskGetFrameDetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_dlgWait != null) m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(FramePrintSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("사진액자 적용중입니다..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// The request parameters are assembled here, before the background work starts.
			m_paramList 	= new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(FramePrintSettingActivity.this)));
			m_bIsFailed		= false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				
				// Labels are filled in option order, matching the dialogs that map a checked index
				// back to an option.
				m_arrOptionLabels = new String[m_vtOptions.size()];
				for (int i = 0; i < m_vtOptions.size(); i++) {
					InfoOption info 		= m_vtOptions.get(i);
					// The local file name comes from the URL's hashCode, the same key the
					// compositing methods use to find the frame image again.
					String strImgName	= UtilsMe.getOptionImgLocalPath(info.getM_strOptImgUrl().hashCode());
					boolean bRes		= Utils.downloadImage_with_Get(info.getM_strOptImgUrl(), strImgName);

					String strImgName_1	= UtilsMe.getOptionImgLocalPath_1(info.getM_strOptImgUrl_1().hashCode());
					Log.d("framepath","path :"+strImgName);
					Log.d("framepath","path1 :"+strImgName_1);
					boolean bRes_1 = Utils.downloadImage_with_Get(info.getM_strOptImgUrl_1(), strImgName_1);
					// The window sizes serve only as a fallback; the decode below overwrites them
					// with the frame image's pixel size.
					m_nFrameWidth 				= info.w;
					m_nFrameHeight 				= info.h;

					m_nFrameWidth_1 			= info.w1;
					m_nFrameHeight_1			= info.h1;
					// The sizes are read only when both downloads succeed. A bounds-only decode
					// reads width and height without allocating pixels.
					if(bRes && bRes_1) {
						BitmapFactory.Options dbo = new BitmapFactory.Options();
						dbo.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(strImgName, dbo);
						m_nFrameWidth 				= dbo.outWidth;
						m_nFrameHeight 				= dbo.outHeight;
						Log.d("framepath","width = "+m_nFrameWidth+" :height="+m_nFrameHeight);

                        BitmapFactory.Options dbo_1 = new BitmapFactory.Options();

                        dbo_1.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(strImgName_1, dbo_1);
                        m_nFrameWidth_1 			= dbo_1.outWidth;
                        m_nFrameHeight_1 			= dbo_1.outHeight;
					}

					// Set after the downloads, so a throw above leaves later labels null. In that
					// case m_bIsFailed ends the screen anyway.
					m_arrOptionLabels[i] = info.getM_strOpt();


					// Every draw scale later divides a scaled bitmap width by the frame sizes.

				}

				// Each photo is given the initial option and composited with bIsFirst true, which
				// writes its working copy. onProcessingFrame swallows its own errors, so a failing
				// photo does not set m_bIsFailed.
				for(int i =0;i < m_nSelFileCnt;i++) {
					PrintContents.lstPrintFiles.get(i).m_nOptIdx = m_nSelOptIdx;
					onProcessingFrame(i, true);
				}
			} catch(Exception e) {
				e.printStackTrace();
				// Only errors raised outside onProcessingFrame reach here, such as a null image
				// URL. The screen then shows an error and finishes.
				m_bIsFailed = true;
			}
			
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;								
			
			if(m_bIsFailed) {
				Toast.makeText(FramePrintSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				try {
					ImageView imgMain 		= (ImageView)findViewById(R.id.imgBase);
					
					// imgBase has been laid out by the time the background work ends, so its width
					// is read directly. For a width of 1000 and a 1500x2000 frame, the row height
					// is 1000*2000/1500 = 1333 in integer arithmetic.
					m_nItemViewWidth 		= imgMain.getWidth();
					
					// A frame width of 0 makes this integer division throw ArithmeticException.
					// The catch below then shows an error and finishes the screen.
					m_nItemViewHeight		= (m_nItemViewWidth * m_nFrameHeight / m_nFrameWidth);

                    m_nItemViewWidth1     = imgMain.getWidth();

                    m_nItemViewHeight1		= (m_nItemViewWidth1 * m_nFrameHeight_1 / m_nFrameWidth_1);

					showList();

					
				} catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(FramePrintSettingActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();		
					finish();
				}			
			}					
		}
	}


	/**
	 * Reports whether the EXIF orientation is a quarter or three-quarter turn. An unreadable file
	 * leaves the orientation at 0, so the result is false.
	 */
	private boolean getRotation(String source) {
		String bitmapPath = "";
		int orientation = 0;
		File file = new File(source);

		if (source.contains("file://"))
			bitmapPath = source.substring(7);

		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270);
	}

	private Bitmap loadImage(String strImagePath) {
		int nAngle = 0;
		Bitmap bmpRe = null;
		
		Uri stUri	= Uri.parse("file://" + strImagePath);
		bmpRe	= CommonUtils.getBitmap(stUri, this);
	
		String filePath = strImagePath;		
		if(strImagePath.contains("file://")) filePath = strImagePath.substring(7);
		try {
			ExifInterface exif = new ExifInterface(filePath); 
			int exifOrientation 	= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0); 
			Log.d("orientation","angle:"+exifOrientation);
			switch (exifOrientation) 
			{ 
				case ExifInterface.ORIENTATION_ROTATE_90: 
				   nAngle = 90; 
					break; 
				
				case ExifInterface.ORIENTATION_ROTATE_180: 
					nAngle = 180; 
					break; 
				
				case ExifInterface.ORIENTATION_ROTATE_270:
					nAngle = 270; 
					break;
			} 
		} catch(IOException ioEx) {
			ioEx.printStackTrace();
		}
		
		if(nAngle == 90) {
			bmpRe = imgRotate(bmpRe, 90);
		} else if(nAngle == 180) {
			bmpRe = imgRotate(bmpRe, 180);
		} else if(nAngle == 270) {
			bmpRe = imgRotate(bmpRe, 270);
		} 
		
		return bmpRe;
	}
	
	/**
	 * Returns a rotated copy and recycles the input, so callers must use only the returned bitmap.
	 * A zero angle or a null bitmap returns the input unchanged.
	 */
	private Bitmap imgRotate(Bitmap bitmap, int degrees) {
		if(degrees == 0 || null == bitmap) {
	        return bitmap;
	    }
	    Matrix m = new Matrix();
	    // createBitmap with a matrix shifts the transformed result so its bounds start at the
	    // origin, so the pivot chosen here does not move the output.
	    m.setRotate(degrees, (float) bitmap.getWidth(), (float) bitmap.getHeight());
	    Bitmap bmpRotated;
		try {
			bmpRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch(OutOfMemoryError ex) {
			Log.d("framepath", "error");

			ex.printStackTrace();
			return bitmap;
		}
	    // createBitmap can hand back the same instance, which must not be recycled.
	    if(bitmap == bmpRotated) return bmpRotated;
	    bitmap.recycle();
	    return bmpRotated;	
	}	
}
