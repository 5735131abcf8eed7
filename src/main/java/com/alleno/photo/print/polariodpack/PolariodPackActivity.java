/*
 * Builds a pack of polaroid-style prints, one composite JPEG for each photo in
 * PrintContents.lstPrintFiles. Frame templates come from the application cache or from a server
 * fetch in TaskGetPolaroidFrames. TaskInitPolaroidPack then renders every photo into the default
 * frame in the background and opens photo 0 through loadImage. loadImage saves the outgoing
 * photo's composite and sticker views, then posts to mHandler, which waits until the container is
 * measured, sizes the card, shadow and sticker layers, and shows the centre-cropped photo. Edits
 * made in other activities return through onActivityResult, which re-renders with
 * saveCurrentFrame; mFrameNo is the shared index of the photo being edited, and -1 means none is
 * loaded.
 */
package com.alleno.photo.print.polariodpack;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.google.gson.Gson;
import com.alleno.photo.BaseStickerActivity;
import com.alleno.photo.CropActivity;
import com.alleno.photo.CustomProgressDialog;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.GlobalStat.PackInfo;
import com.alleno.photo.R;
import com.alleno.photo.RotateActivity;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.edit.utils.EditStickerImageView;
import com.alleno.photo.edit.utils.EditStickerTextImageView;
import com.alleno.photo.edit.utils.PackImageAdapter;
import com.alleno.photo.edit.utils.TextStickerInfo;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.print.ActivityInputText;
import com.alleno.photo.print.polariodpack.utils.PortfolioFrameAdapter;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sticker layer fields such as mLayoutSticker, mLayoutAlpha, mSeekAlpha and mListStickerSet come
 * from BaseStickerActivity; the BaseInputTextInterface callbacks at the end let text stickers
 * reach the current sticker and the text editor.
 */
@SuppressLint("NewApi")
public class PolariodPackActivity extends BaseStickerActivity implements OnClickListener, BaseInputTextInterface {	
	/**
	 * Size ids arrive in the "key_size_id" extra; onCreate uses the colour title for 20 and the
	 * grey title for any other value, while the desaturating filters are applied only when the id
	 * equals 24.
	 */
	public static final int SIZEID_POLARIOD_PACK = 20;
	public static final int SIZEID_GRAY_POLARIOD_PACK = 24;
	
	/**
	 * mLayoutMainWork is the on-screen photo window that resetImageSize places inside the frame;
	 * mLayoutMain holds the whole card.
	 */
	RelativeLayout mLayoutContainer;
	RelativeLayout mLayoutFrame;
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutMainWork;
	LinearLayout mLayoutEdit;
		
	ImageView mFrameBackground;
	ImageView mImgThumb;
	ImageView mImgFrameShadow;
	ImageView mImgPrev;
	ImageView mImgNext;
	TextView mTextIndexImage;
	
	HListView mListImage;
	
	GridView mGridFrame;
	PackImageAdapter mPackImageAdapter;

    private ProgressBar pb_loading;
    
	ProgressDialog m_dlgLoading;
	/**
	 * Read from the "key_tidx" extra and only passed on to the upload activity.
	 */
	int m_nTidx = 0;
    GlobalStat globalStat;
    
    PortfolioFrameAdapter mFrameAdapter;
	/**
	 * Template list; PrintFile.m_nIndexFrame stores a position in this list, so its order must
	 * stay the same while photos are being edited.
	 */
	List<PackInfo> mListFrameData = new ArrayList<PackInfo>();
	
	/**
	 * CARD_WIDTH and CARD_HEIGHT are set from CommonUtils in onCreate, before mHandler can divide
	 * by CARD_WIDTH.
	 */
	int CARD_WIDTH = 0;  // card width for template image
	int CARD_HEIGHT = 0;  // card height for template image
	/**
	 * Replaced by 8dp converted to pixels in onCreate; the value 1 only holds until then.
	 */
	int SHADOW_MARGIN = 1;  // margin for shadow image
	int SCREEN_WIDTH = 0; // screen width
	int SCREEN_HEIGHT = 0; // screen height
	int LAYOUT_WIDTH = 0; // this layout width
	int LAYOUT_HEIGHT = 0; // this layout height
	/**
	 * Pixels per card unit, computed in mHandler as LAYOUT_WIDTH / CARD_WIDTH and used by
	 * resetImageSize to place the photo window.
	 */
	float RULE = 1.0f;
		
	int mFrameNo = -1;
	/**
	 * Photo window inside the 1533x2187 output bitmap, 1395 wide by 1617 high, giving a
	 * width/height ratio of about 0.863; getCropImage and the crop request both follow this ratio.
	 */
	RectF mFrameRect = new RectF(72, 69, 1467, 1686);
	Rect mFullFrameRect = new Rect(0, 0, 1533, 2187);
	
	/**
	 * resetImageSize divides the output-pixel rectangles by this factor before scaling them by
	 * RULE.
	 */
	int mMultiplier = 3;
	
	Boolean mBoolInitedFrame = false;
	
	int m_nSizeId = -1;
	
	/**
	 * Bitmap currently shown in mImgThumb; every path recycles it before assigning a new one, so
	 * only one decoded photo is held at a time.
	 */
	Bitmap m_currentBitmap = null;
	
	/**
	 * Runs the on-screen layout for mFrameNo. The message contents are ignored; until the
	 * container has been measured the handler re-posts itself every 100 ms.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Width stays 0 until the first layout pass, which is why loadImage and the template
			// grid post here instead of laying out directly.
			if(mLayoutContainer.getWidth() > 0) {
				// Templates at index 2 or higher, except 5, are drawn without the shadow, so they
				// use the whole container; the rest leave SHADOW_MARGIN on each side, e.g. a
				// 1080x1500 container with a 24 px margin leaves 1032x1452.
				if(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame >= 2 && PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame != 5) {
					SCREEN_WIDTH = mLayoutContainer.getWidth();
					SCREEN_HEIGHT = mLayoutContainer.getHeight();
				} else {
					SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
					SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;
				}
				
				// Fits a 0.7 width/height card inside the space: for 1032x1452 the ratio is about
				// 0.711, so the height is kept and LAYOUT_WIDTH becomes (int)(1452 * 0.7) = 1016;
				// a narrower space keeps the width instead.
				if (0.7f > ((float)SCREEN_WIDTH / (float)SCREEN_HEIGHT)) {
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int) (SCREEN_WIDTH / 0.7f);
				} else {
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int) (SCREEN_HEIGHT * 0.7f);
				}
				RULE = (float)LAYOUT_WIDTH / CARD_WIDTH;
				
				// The shadow image is sized to the card plus the margin on both sides, then hidden
				// for the shadowless templates.
				LayoutParams layoutParams = (LayoutParams) mImgFrameShadow.getLayoutParams();
				layoutParams.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
				layoutParams.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
				mImgFrameShadow.setLayoutParams(layoutParams);
				
				if(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame >= 2 && PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame != 5) {
					mImgFrameShadow.setVisibility(View.GONE);
				}
				else {
					mImgFrameShadow.setVisibility(View.VISIBLE);
				}
				
				layoutParams = (LayoutParams) mLayoutMain.getLayoutParams();
				layoutParams.width = LAYOUT_WIDTH;
				layoutParams.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(layoutParams);

				// The sticker layer matches the card exactly, so saveCurrentFrame can scale its
				// snapshot straight onto the full output bitmap.
				layoutParams = (LayoutParams) mLayoutSticker.getLayoutParams();
				layoutParams.width = LAYOUT_WIDTH;
				layoutParams.height = LAYOUT_HEIGHT;
				mLayoutSticker.setLayoutParams(layoutParams);
				
				// Must follow the RULE computation above, since the photo window margins are
				// derived from it.
				resetImageSize(mFrameNo);
				
				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				
				PrintFile file = PrintContents.lstPrintFiles.get(mFrameNo);
				
				// m_bChanged selects the edited copy written by the filter, rotate or crop
				// screens; otherwise the original file is read.
				if (file.m_bChanged)
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId)), PolariodPackActivity.this);
				else
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + file.m_strFullPath), PolariodPackActivity.this);
				// getCropImage recycles the decoded source when it returns a new bitmap, so only
				// its result is kept.
				m_currentBitmap = getCropImage(file, m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);
				
				// Stickers saved by loadImage() for this photo are re-attached. A view can belong
				// to only one parent, so views still attached, as after a template change, are skipped.
				if(file.m_listStickers != null)
					for(int nIndex = 0; nIndex < file.m_listStickers.size(); ++nIndex)
						if(file.m_listStickers.get(nIndex).getParent() == null)
							mLayoutSticker.addView(file.m_listStickers.get(nIndex));
				
				// Runs on every layout so the sticker grid is rebuilt with the current
				// LAYOUT_WIDTH and LAYOUT_HEIGHT.
				initSticker();
				// Tab 1 hides the sticker grid, alpha bar and sticker set list and deselects
				// stickers.
				selectTab(1);
				
				// Closes the dialog opened by loadImage or by a template click.
				if (m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();
			} else 
				mHandler.sendEmptyMessageDelayed(0, 100);
		}  
	};
	
	/**
	 * Set through setCurrentStickerImage and read by openTextFragment and by the request-code 6
	 * result; both expect it to be non-null.
	 */
	EditStickerTextImageView mCurrentTextSticker = null;
	
	@SuppressLint("NewApi")
	@TargetApi(12)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_polariod_pack);

		m_dlgLoading = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		m_dlgLoading.setTitle("");
		m_dlgLoading.setMessage(getResources().getString(R.string.loading));
		m_dlgLoading.setCancelable(false);

		globalStat = (GlobalStat)getApplication();
		
		// A missing extra falls back to the colour pack.
		m_nSizeId = getIntent().getIntExtra("key_size_id", SIZEID_POLARIOD_PACK);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		
		TextView textView = (TextView)findViewById(R.id.txtTopTitle);
		if (m_nSizeId == SIZEID_POLARIOD_PACK) {
			textView.setText(R.string.title_photo_print_polariod_pack);
			bGray = false;			
		} else {
			textView.setText(R.string.title_photo_print_gray_polariod_pack);
			bGray = true;			
		}
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_upload);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		
		// Example: with a display density of 3, 8dp becomes 24 px.
		SHADOW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		
		mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);
		mLayoutMainWork = (RelativeLayout)findViewById(R.id.layoutMainWork);
		mLayoutSticker = (RelativeLayout)findViewById(R.id.layoutSticker);
		mGridFrame = (GridView)findViewById(R.id.gridViewFrame);
		mFrameBackground = (ImageView)findViewById(R.id.frameBackground);
		mLayoutFrame = (RelativeLayout)findViewById(R.id.layoutFrame);
		mLayoutEdit = (LinearLayout)findViewById(R.id.layoutEdit);
		mImgThumb = (ImageView)findViewById(R.id.imgThumb);
		mImgFrameShadow = (ImageView)findViewById(R.id.imgFrameShadow);
		mImgPrev = (ImageView)findViewById(R.id.imgBtnPrevPhoto);
		mImgNext = (ImageView)findViewById(R.id.imgBtnNextPhoto);
		mTextIndexImage = (TextView)findViewById(R.id.index_image);
		
		mLayoutGridViews = (LinearLayout)findViewById(R.id.layoutGridSticker);
		
		mLayoutAlpha = (LinearLayout)findViewById(R.id.layout_subbottom);
		mListImage = (HListView)findViewById(R.id.lv_imagelist);
		mListStickerSet = (HListView)findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView)findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar)findViewById(R.id.seekbarRange);
		pb_loading = (ProgressBar)findViewById(R.id.pb);
		
		// Only the preview is desaturated here; the saved composites get the same saturation-0
		// filter through the Paint in saveCurrentFrame and initImages.
		if (m_nSizeId == SIZEID_GRAY_POLARIOD_PACK) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			mImgThumb.setColorFilter(filter);
		}
		
		// Any touch on the photo shows the edit bar and restarts its 5 second hide timer;
		// returning false lets the touch carry on to other listeners.
		mImgThumb.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutEdit.setVisibility(View.VISIBLE);
				setTimeForHideEdit();
				return false;
			}
		});
		
		// Scrolling the sticker set list restarts its 5 second auto-hide so it is not hidden while
		// in use.
		mListStickerSet.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			
			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_theme).setOnClickListener(this);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		
		CARD_WIDTH = CommonUtils.POLAROID_WIDTH;
		CARD_HEIGHT = CommonUtils.POLAROID_HEIGHT;
		
		// The prev and next buttons are hidden at the ends by loadImage, which keeps these indexes
		// inside the list; only next also scrolls the thumbnail strip.
		mImgPrev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadImage(mFrameNo - 1, false);
			}
		});
		
		mImgNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadImage(mFrameNo + 1, true);
			}
		});
		
		// Everything else, from frame templates to the first photo, is started from here.
		initFrameData();
    }
	
	/**
	 * Binds the template grid, then starts TaskInitPolaroidPack; it is reached only once
	 * mListFrameData has been filled from cache or from the server.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initFrameList()
	{		
		mFrameAdapter = new PortfolioFrameAdapter(this, mListFrameData);
		mGridFrame.setAdapter(mFrameAdapter);
		mGridFrame.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				PackInfo packInfo = mListFrameData.get(position);
				m_dlgLoading.show();
				pb_loading.setVisibility(View.VISIBLE);
				// Stores the template position for the current photo; -1 in this field means the
				// built-in pf_frame_1 drawable is used instead.
				PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame = position;
				
				mGridFrame.setVisibility(View.GONE);
				
				saveCurrentFrame();
				pb_loading.setVisibility(View.INVISIBLE);
				
				mPackImageAdapter.notifyDataSetChanged();
				// Lays the card out again with the new template; the sticker views are still
				// attached, so mHandler skips re-adding them.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		});
		new TaskInitPolaroidPack().execute();
	}
	
	/**
	 * Cached templates are used only when the day's update flag is set; an empty list starts a
	 * foreground fetch, whose success path calls initFrameList.
	 */
	private void initFrameData()
	{
		mListFrameData.clear();
		
		if (m_nSizeId == SIZEID_POLARIOD_PACK) {
			if (Utils.isTodayUpdateInMainPage(this, "POLAROID_UPDATE"))
				mListFrameData.addAll(globalStat.getPolaroidTemplates());			
		} else {
			if (Utils.isTodayUpdateInMainPage(this, "GRAY_POLAROID_UPDATE"))
				mListFrameData.addAll(globalStat.getGrayPolaroidTemplates());			
		}
		
		if (mListFrameData.size() == 0)
			new TaskGetPolaroidFrames(true).execute();
		else {
			initFrameList();
		}
	}
	
	private class TaskGetPolaroidFrames extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		String m_strRep;
		/**
		 * isForeground controls the wait dialog, the error toasts and the call to initFrameList;
		 * this activity only creates the task with true.
		 */
		boolean m_bIsFailed = false;
		boolean isForeground = true;
		List<NameValuePair> m_paramList;
		
		GlobalStat globalStat;
		
		public TaskGetPolaroidFrames(boolean isForeground)
		{
			this.isForeground = isForeground;
			globalStat = (GlobalStat)getApplication();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			if (isForeground) {
				m_dlgWait = new ProgressDialog(PolariodPackActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			
			m_paramList = new ArrayList<NameValuePair>();
			// Category is "C" for the colour pack and "M" for any other size id, and the size id
			// itself is sent too.
			m_paramList.add(new BasicNameValuePair("CoverGB", "N"));
			if (m_nSizeId == SIZEID_POLARIOD_PACK) {
				m_paramList.add(new BasicNameValuePair("Category", "C"));
			} else {
				m_paramList.add(new BasicNameValuePair("Category", "M"));
			}
			
			m_paramList.add(new BasicNameValuePair("SizeId", String.valueOf(m_nSizeId)));
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(PolariodPackActivity.this, "https://app.printshop.example:8443/API2/PolaroidPack.asp", m_paramList);				
				
				// Expects an object with "paramset" holding "rt" and the "polaroidpackinfo" array;
				// any parse or network exception sets m_bIsFailed. When "rt" is not "success"
				// nothing is stored and no failure is flagged, so onPostExecute reads whatever
				// GlobalStat already holds.
				JSONObject jObj = new JSONObject(m_strRep);
				jObj = jObj.getJSONObject("paramset");
				
				String rt = jObj.getString("rt");
				if (rt.equals("success")) {
					List<PackInfo> listTemplates = null;
					JSONArray jData = jObj.getJSONArray("polaroidpackinfo");
					
					if (m_nSizeId == SIZEID_POLARIOD_PACK) {
						// The raw array is stored first so the getter can hand back parsed
						// PackInfo objects to rewrite.
						globalStat.setPolaroidTemplates(jData.toString());
						listTemplates = globalStat.getPolaroidTemplates();
					} else {
						globalStat.setGrayPolaroidTemplates(jData.toString());
						listTemplates = globalStat.getGrayPolaroidTemplates();						
					}
					
					// 템플릿 이미지를 로컬에 받아두고, 실패하면 기본 이미지로 대체한다.
					// The placeholder goes to its own path, so a failed URL is tried again next time.
					for(int nIndex = 0; nIndex < listTemplates.size(); ++nIndex) {
						PackInfo packInfo = (PackInfo) listTemplates.get(nIndex);
						// Each file is named by the hash code of its URL, so an image already on
						// disk is reused without downloading.
						String fileLocalPath = UtilsMe.getPolaroidImgLocalPath(packInfo.getLstimg().hashCode() + "");
						File file = new File(fileLocalPath);
						
						if (!file.exists()) {
							if (!Utils.downloadImage_with_Get(packInfo.getLstimg(), fileLocalPath)) {
								// Removes any partly written download before the placeholder path
								// is used.
								file.delete();
								fileLocalPath = UtilsMe.getPolaroidImgLocalPath("no_image");
								Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
								Utils.saveBitmap2File(bm, fileLocalPath, Bitmap.CompressFormat.PNG);
								bm.recycle();
							}
						}
						// From here on the template refers to the local file, which both
						// ImageLoader and Utils.getBitmapFromURL read.
						packInfo.setLstimg("file://" + fileLocalPath);
						
						fileLocalPath = UtilsMe.getPolaroidImgLocalPath(packInfo.getOrgimg().hashCode() + "");
						file = new File(fileLocalPath);
						
						if (!file.exists()) {
							Log.d("PJSLOG", "packInfo.getOrgimg() = " + packInfo.getOrgimg());
							
							if (!Utils.downloadImage_with_Get(packInfo.getOrgimg(), fileLocalPath)) {
								file.delete();
								fileLocalPath = UtilsMe.getPolaroidImgLocalPath("no_image");
								Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
								Utils.saveBitmap2File(bm, fileLocalPath, Bitmap.CompressFormat.PNG);
								bm.recycle();
							}
						}
						packInfo.setOrgimg("file://" + fileLocalPath);
						
						fileLocalPath = UtilsMe.getPolaroidImgLocalPath(packInfo.getThimg().hashCode() + "");
						file = new File(fileLocalPath);
						
						if (!file.exists()) {
							if (!Utils.downloadImage_with_Get(packInfo.getThimg(), fileLocalPath)) {
								file.delete();
								fileLocalPath = UtilsMe.getPolaroidImgLocalPath("no_image");
								Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
								Utils.saveBitmap2File(bm, fileLocalPath, Bitmap.CompressFormat.PNG);
								bm.recycle();
							}
						}
						packInfo.setThimg("file://" + fileLocalPath);
					}
					
					if (m_nSizeId == SIZEID_POLARIOD_PACK) {
						globalStat.setPolaroidTemplates(new Gson().toJson(listTemplates));
					} else {
						globalStat.setGrayPolaroidTemplates(new Gson().toJson(listTemplates));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				 m_bIsFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = null;
			
			// On failure the frame list and the pack are never built, so mFrameNo stays -1 and
			// onClick ignores every button but upload.
			if (m_bIsFailed && isForeground) {
				Toast.makeText(PolariodPackActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();;
				return;
			}
			
			try {
				mListFrameData.clear();
				if (m_nSizeId == SIZEID_POLARIOD_PACK) {
					// Marks the day so initFrameData uses the cache on the next open.
					Utils.setTodayUpdateInMainPage(PolariodPackActivity.this, "POLAROID_UPDATE");
					mListFrameData.addAll(globalStat.getPolaroidTemplates());
				} else {
					Utils.setTodayUpdateInMainPage(PolariodPackActivity.this, "GRAY_POLAROID_UPDATE");
					mListFrameData.addAll(globalStat.getGrayPolaroidTemplates());
				}
				
				if (isForeground)
					initFrameList();
			} catch (Exception e) {
				e.printStackTrace();
				if (isForeground)
					Toast.makeText(PolariodPackActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Switches editing to photo nIndex. It saves the outgoing photo's composite, moves its sticker
	 * views into that PrintFile, clears the sticker layer, updates the counter and posts to
	 * mHandler, which draws the new photo and re-attaches its stickers. Selecting the photo
	 * already shown does nothing.
	 */
	private void loadImage(int nIndex, boolean bForce)
	{
		if (mFrameNo == nIndex)
			return;
		
		m_dlgLoading.show();
		pb_loading.setVisibility(View.VISIBLE);
		
		// Once a photo is open, the template button replaces the frame button.
		findViewById(R.id.btn_frame).setVisibility(View.GONE);
		findViewById(R.id.btn_theme).setVisibility(View.VISIBLE);
		findViewById(R.id.index_image).setVisibility(View.VISIBLE);
		
		if (nIndex == 0)
			mImgPrev.setVisibility(View.INVISIBLE);
		else
			mImgPrev.setVisibility(View.VISIBLE);
		
		// With a single photo both arrows are hidden, since index 0 is also the last.
		if (nIndex >= PrintContents.lstPrintFiles.size() - 1)
			mImgNext.setVisibility(View.INVISIBLE);
		else
			mImgNext.setVisibility(View.VISIBLE);
		
		// Skipped on the first call, when no photo has been shown yet.
		if (mFrameNo != -1) {
			// Stickers are deselected and the panels closed before saveCurrentFrame snapshots the
			// sticker layer.
			resetAllStickerActive();
			
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);
			saveCurrentFrame();

			mPackImageAdapter.notifyDataSetChanged();
			
			PrintFile file = PrintContents.lstPrintFiles.get(mFrameNo);
			
			// The stored list is rebuilt from the layer's current children, so stickers added or
			// removed since the last visit are reflected and their stacking order is kept.
			if(file.m_listStickers != null) {
				file.m_listStickers.clear();
			}
			
			for(int nIndex_ = 0; nIndex_ < mLayoutSticker.getChildCount(); ++nIndex_) {
				View view = mLayoutSticker.getChildAt(nIndex_);
				if(file.m_listStickers == null) {
					file.m_listStickers = new ArrayList<View>();
					
				}
				file.m_listStickers.add(view);
			}
			
			// Detaching the views lets mHandler add them back when this photo is opened again,
			// since a view can have only one parent.
			mLayoutSticker.removeAllViews();
		}

		// Shown one-based, e.g. index 2 of 10 photos reads "3/10".
		mTextIndexImage.setText(String.valueOf(nIndex + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));
		mFrameNo = nIndex;
		
		if (bForce)
			mListImage.setSelection(nIndex);

		pb_loading.setVisibility(View.INVISIBLE);
		// The dialog opened above is dismissed by mHandler once the layout is done.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Renders the current photo's 1533x2187 JPEG: the cropped photo is drawn into mFrameRect, the
	 * frame is drawn over the full bitmap, and the sticker layer snapshot is scaled on top. The
	 * sticker layer keeps the 0.7 card ratio, close to 1533/2187 (about 0.701), so stickers land
	 * where they appear on screen. The result goes to PRINT_POLARIOD_PACK_DIR/<thumbnail id>.jpg,
	 * replacing any earlier render.
	 */
	private void saveCurrentFrame()
	{
		PrintFile file = PrintContents.lstPrintFiles.get(mFrameNo);
		
		Bitmap bm_Sticker = getViewBitmap(mLayoutSticker);

		Bitmap bm_Full = null;
		
		if (file.m_nIndexFrame == -1) {
			bm_Full = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
		} else {
			bm_Full = Utils.getBitmapFromURL(mListFrameData.get(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame).getOrgimg());
		}

		Bitmap img = null;

		if (file.m_bChanged)
			img = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId)), this);
		else
			img = CommonUtils.getBitmap(Uri.parse("file://" + file.m_strFullPath), this);

		Bitmap img2 = getCropImage(file, img);

		Bitmap bitmap = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		// The saturation-0 filter on the shared Paint greys the photo, frame and stickers alike.
		if (m_nSizeId == SIZEID_GRAY_POLARIOD_PACK) {
			ColorMatrix matrix = new ColorMatrix();
	        matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			paint.setColorFilter(filter);
		}

		Rect srcRect = new Rect(0, 0, img2.getWidth() - 1, img2.getHeight() - 1);
		canvas.drawBitmap(img2, srcRect, mFrameRect, paint);
		srcRect = new Rect(0, 0, bm_Full.getWidth() - 1, bm_Full.getHeight() - 1);
		canvas.drawBitmap(bm_Full, srcRect, mFullFrameRect, paint);

		srcRect = new Rect(0, 0, bm_Sticker.getWidth() - 1, bm_Sticker.getHeight() - 1);
		canvas.drawBitmap(bm_Sticker, srcRect, mFullFrameRect, paint);

		file.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_POLARIOD_PACK_DIR, file.m_lThumbnailId);
		Utils.saveBitmap2FileWith72Dpi(bitmap, file.m_strCompletePath, Bitmap.CompressFormat.JPEG);
		
		// All four bitmaps were created in this call, so each is recycled once the JPEG is
		// written.
		bm_Sticker.recycle();
		bitmap.recycle();
		img2.recycle();
		bm_Full.recycle();
	}
	
	/**
	 * Runs on the AsyncTask worker thread. Each photo's original file is centre-cropped and drawn
	 * under the default pf_frame_1 frame with no stickers, so every PrintFile has a composite path
	 * before the thumbnail list appears. Progress is posted to the UI thread as a percentage, e.g.
	 * with 4 photos 25, 50, 75, 100.
	 */
	private void initImages(final ProgressDialog dlgWait)
	{
		ArrayList<PrintFile> listPrixFiles = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;
		
		// Decoded once and shared by every photo, then recycled after the loop.
		Bitmap bm_Full = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
		
		for (int nIndex = 0; nIndex < listPrixFiles.size(); nIndex++) {
			PrintFile file = listPrixFiles.get(nIndex);
			
			Bitmap img = CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(nIndex).m_strFullPath), this);
			img = getCropImage(file, img);
			
			Bitmap bitmap = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			
			if (m_nSizeId == SIZEID_GRAY_POLARIOD_PACK) {
				ColorMatrix matrix = new ColorMatrix();
		        matrix.setSaturation(0);				
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				paint.setColorFilter(filter);
			}
			
			Rect srcRect = new Rect(0, 0, img.getWidth() - 1, img.getHeight() - 1);
			canvas.drawBitmap(img, srcRect, mFrameRect, paint);

			srcRect = new Rect(0, 0, bm_Full.getWidth() - 1, bm_Full.getHeight() - 1);
			canvas.drawBitmap(bm_Full, srcRect, mFullFrameRect, paint);

			PrintContents.lstPrintFiles.get(nIndex).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_POLARIOD_PACK_DIR, PrintContents.lstPrintFiles.get(nIndex).m_lThumbnailId);
			Utils.saveBitmap2FileWith72Dpi(bitmap, file.m_strCompletePath, Bitmap.CompressFormat.JPEG);

			bitmap.recycle();
			img.recycle();
			final int nProgress = (nIndex + 1) * 100 / listPrixFiles.size();
			runOnUiThread(new Runnable() {
				 
				@Override
				public void run() {
					dlgWait.setProgress(nProgress);
				}
			});
		}
		
		bm_Full.recycle();
	}
	
	/**
	 * Centre-crops the bitmap to the photo window ratio unless the PrintFile is marked as already
	 * cropped. The source bitmap is recycled unless it is itself returned, so callers must use only the
	 * return value. Null is passed through unchanged.
	 */
	private Bitmap getCropImage(PrintFile mPrintInfo, Bitmap srcImg) {
		if (!mPrintInfo.m_bCroped && srcImg != null) {
			int ph = srcImg.getHeight();
			int pw = srcImg.getWidth();
			
			Bitmap newImg = null;

			// For mFrameRect the ratio is 1395/1617, about 0.863. A 3000x4000 portrait (0.75) is
			// taller, so height = (int)(3000 / 0.863) = 3477 is cut from y = (4000 - 3477) / 2 =
			// 261; a 4000x3000 landscape keeps its height and cuts width 2588 from x = 706.
			float fRate = mFrameRect.width() / mFrameRect.height();
			
			if ((float) pw / (float) ph < fRate) {
				int height = (int) (pw / fRate);
				newImg = Bitmap.createBitmap(srcImg, 0, (ph - height) / 2, pw, height);
			} else {
				int width = (int) (ph * fRate);
				newImg = Bitmap.createBitmap(srcImg, (pw - width) / 2, 0, width, ph);
			}
			// createBitmap can hand back the source itself when the region covers it all, and
			// recycling it then would break the result.
			if (newImg != srcImg)
				srcImg.recycle();

			return newImg;
		} else
			return srcImg;
	}
	
	// EXIF 방향에 맞춰 회전하고, 전면 카메라 사진이면 좌우 반전한다.
	private Bitmap modifyImage(String sPath, Bitmap srcImg) {
		// Stays 0 when EXIF cannot be read, so the image is then only flipped, if the front-camera
		// flag is set.
		int orientation = 0;
		
		{
			try {
				ExifInterface exif = new ExifInterface(sPath);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the three plain rotations are handled; other orientation values leave the bitmap
		// unrotated.
		if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
			srcImg = rotate(srcImg, 90);
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
			srcImg = rotate(srcImg, 180);
		else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
			srcImg = rotate(srcImg, 270);
		
		// The front-camera flag comes from the "isFront" extra of the starting intent.
		boolean isFront = getIntent().getBooleanExtra("isFront", false);
		if (isFront)
			srcImg = flip(srcImg);
		
		return srcImg;
	}
	
	/**
	 * Mirrors the bitmap left to right. On OutOfMemoryError the source is returned untouched;
	 * otherwise the source is recycled unless it was returned itself, so callers must keep only
	 * the result.
	 */
	private Bitmap flip(Bitmap srcImg)
	{
		if (srcImg == null)
			return srcImg;
		
		Bitmap result = null;

		try {
			Matrix m = new Matrix();
			m.setScale(-1, 1);
			result = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return srcImg;
		}

		if(srcImg == result) { 
			return result;
		}
		srcImg.recycle();
		return result;
	}
	
	/**
	 * Rotates by nDegree with filtering and the same ownership rule as flip; 0 degrees or a null
	 * bitmap are returned as they are. createBitmap sizes the result to the rotated bounds, so 90
	 * and 270 swap width and height.
	 */
	private Bitmap rotate(Bitmap srcImg, int nDegree)
	{
		if (nDegree == 0 || srcImg == null)
			return srcImg;
		
		Matrix matrix = new Matrix();
		matrix.setRotate(nDegree, (float) srcImg.getWidth(), (float) srcImg.getHeight());
		
		Bitmap result = null;
		
		try {
			result = Bitmap.createBitmap(srcImg, 0, 0, srcImg.getWidth(), srcImg.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return srcImg;
		}
		
		if(srcImg == result) {
			return result;
		}
		srcImg.recycle();
		return result;
	}
	
	/**
	 * Called on every layout from mHandler, so the listeners are simply replaced and the sticker
	 * grid rebuilt each time.
	 */
	private void initSticker()
	{
		// A quarter of the display width in pixels, e.g. 270 on a 1080 px wide screen, passed to
		// initStickerGrid with the card size.
		float density = CommonUtils.getDisplaySize(PolariodPackActivity.this).x / 4.0f;
		
		// Consuming every touch keeps taps on the alpha panel from reaching the views beneath it.
		mLayoutAlpha.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		// A press anywhere on the root deselects all stickers and hides the alpha bar; returning
		// false lets the touch still reach the other handlers.
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}			
			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean arg2) {
				// Only user drags change the sticker; progress 0 to 100 maps to alpha 0.0 to 1.0,
				// e.g. 40 gives 0.4.
				if(arg2 && currentStickerImageView != null)
					currentStickerImageView.setMyAlpha((float)progress / 100.0f);
			}
		});

		initStickerGrid((int)density, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}
	
	/**
	 * Shows the current photo's template as the card background and places the photo window at
	 * mFrameRect converted to screen pixels. Example with RULE 2.0: left margin 2.0 * 72 / 3 = 48
	 * px and width 2.0 * 1395 / 3 = 930 px.
	 */
	private void resetImageSize(int nFrameIndex)
	{
		if (PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame == -1)
			mFrameBackground.setImageResource(R.drawable.pf_frame_1);
		else
			ImageLoader.getInstance().displayImage(mListFrameData.get(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame).getOrgimg(), mFrameBackground);
		
		LayoutParams layoutParams = (LayoutParams) mLayoutMainWork.getLayoutParams();
		layoutParams.leftMargin = (int)(RULE * mFrameRect.left / mMultiplier);
		layoutParams.topMargin = (int)(RULE * mFrameRect.top / mMultiplier);
		layoutParams.width = (int)(RULE * (mFrameRect.right - mFrameRect.left) / mMultiplier);
		layoutParams.height = (int)(RULE * (mFrameRect.bottom - mFrameRect.top) / mMultiplier);
		mLayoutMainWork.setLayoutParams(layoutParams);
				
		mLayoutMainWork.setVisibility(View.VISIBLE);
	}
	
	/**
	 * -1 means no sticker is selected and hides the bar; any other alpha from 0 to 1 becomes a 0
	 * to 100 progress.
	 */
	@Override
	public void showAlphaSeek(float fAlpha)
	{
		if(fAlpha != -1.0f) {
			((VerticalSeekBar)mSeekAlpha).setProgressAndThumb((int)(fAlpha * 100.0f));
		} else {
			mLayoutAlpha.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Every tab deselects stickers and hides the sticker grid and alpha bar; only tab 3 toggles
	 * the sticker set list and, when showing it, starts its 5 second auto-hide.
	 */
	private void selectTab(int nTab)
	{
		resetAllStickerActive();
		
		if(nTab == 0) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nTab == 1) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nTab == 2) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nTab == 3) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			if(mListStickerSet.getVisibility() == View.VISIBLE) {
				mListStickerSet.setVisibility(View.GONE);
			} else {
				mListStickerSet.setVisibility(View.VISIBLE);
				setTimeForHideMenu();
			}
		} else if(nTab == 4) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Request codes: 7 gallery, 4 filter, rotate or crop, 5 new text sticker, 6 edit of the
	 * current text sticker. Until a photo has loaded, only the upload button is handled.
	 */
	@Override
	public void onClick(View v) {
		if (mFrameNo == -1 && v.getId() != R.id.btnTopRight)
			return;
		// file is null only when mFrameNo is -1, and only the upload branch, which does not use
		// it, is reached then.
		PrintFile file = mFrameNo == -1 ? null : PrintContents.lstPrintFiles.get(mFrameNo);
		
		if (v.getId() == R.id.btn_gallery) {
			Intent i = new Intent(this, FolderGalleryWithUboxActivity.class);
			i.putExtra("key_one_select", true);
			this.startActivityForResult(i, 7);
		} else if (v.getId() == R.id.btn_frame) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.btn_theme) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			
			mGridFrame.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btn_effect) {
			selectTab(2);
			Intent i = new Intent(this, FilterActivity.class);
			if (file.m_bChanged)
				i.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
			else
				i.putExtra("key_src_path", "file://" + file.m_strFullPath);
			// The result always goes to the edited-copy path, and the source is that copy once
			// m_bChanged is set, so successive edits build on each other.
			i.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
			i.putExtra("type", 2);
			this.startActivityForResult(i, 4);
		} else if (v.getId() == R.id.btn_rotate) {
			Intent i = new Intent(this, RotateActivity.class);
			if (file.m_bChanged)
				i.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
			else
				i.putExtra("key_src_path", "file://" + file.m_strFullPath);
			i.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
			this.startActivityForResult(i, 4);
		} else if (v.getId() == R.id.btn_crop) {
			Intent i = new Intent(this, CropActivity.class);
			if (file.m_bChanged)
				i.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
			else
				i.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			i.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId));
			// 크롭 비율은 사진 영역(mFrameRect)의 비율로 고정한다.
			i.putExtra("ratioX", (int)mFrameRect.width());
			i.putExtra("ratioY", (int)mFrameRect.height());
			this.startActivityForResult(i, 4);
		} else if (v.getId() == R.id.btn_sticker) {
			selectTab(3);
		} else if (v.getId() == R.id.btn_text) {
			selectTab(4);
			Intent i = new Intent(this, ActivityInputText.class);
			startActivityForResult(i,5);
		} else if(v.getId() == R.id.btnTopRight) {
			if(mFrameNo != -1) {
				resetAllStickerActive();
				mLayoutAlpha.setVisibility(View.GONE);
				mLayoutGridViews.setVisibility(View.GONE);
				saveCurrentFrame();
				
				mLayoutSticker.removeAllViews();
			}
			
			if (m_currentBitmap != null) {
				m_currentBitmap.recycle();
				m_currentBitmap = null;
			}

			Intent i = new Intent(PolariodPackActivity.this, SquarePackUploadActivity.class);
			i.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
			i.putExtra("key_tidx", m_nTidx);
			i.putExtra("key_size_id", m_nSizeId);
			startActivity(i);
			PolariodPackActivity.this.overridePendingTransition(0, 0);
			finish();
		}
	}
	
	/**
	 * Snapshots a view through its drawing cache on a transparent background and returns an
	 * independent copy, or null when no cache could be built. The caching flag and background
	 * colour are put back before returning.
	 */
	public static final Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		// 캐시가 가능한 상태(true)인지를 기록해둔다.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// 뷰의 배경색을 임시저장한다.
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		// A nonzero colour means a cache may already exist with that background, so it is dropped
		// to be rebuilt transparent.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")", new RuntimeException());
			return null;
		}

		// Copied because the cache bitmap is destroyed on the next line and belongs to the view.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

		// 캐시를 원상복구 해준다.
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The edited image is now at the edited-copy path; m_bCroped is cleared so it is
		// centre-cropped again to the photo window before display and saving.
		case 4: {
				if(resultCode == RESULT_OK) {
					PrintFile file = PrintContents.lstPrintFiles.get(mFrameNo);
					file.m_bCroped = false;
					file.m_bChanged = true;
					
					if (m_currentBitmap != null) {
						m_currentBitmap.recycle();
						m_currentBitmap = null;
					}
					
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(file.m_lThumbnailId, file.m_strExtId)), this);
					m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
					mImgThumb.setImageBitmap(m_currentBitmap);
					
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Adds a text sticker sized to the card from the returned info, then re-renders so the
		// composite includes it.
		case 5: {
				if(resultCode == RESULT_OK) {
					TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
					EditStickerTextImageView textSticker = new EditStickerTextImageView(PolariodPackActivity.this, info.text, info.backPos, PolariodPackActivity.this.LAYOUT_WIDTH, PolariodPackActivity.this.LAYOUT_HEIGHT);
					mLayoutSticker.addView(textSticker);
					textSticker.setIsResponse(true);
					textSticker.setActivated(true);
					textSticker.setIsEditing(false);
					textSticker.setTextInfo(info);
					
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
			}
			break;
		// Applies the edited text to the sticker recorded by setCurrentStickerImage before
		// openTextFragment was called.
		case 6: {  // text common activity result
				if(resultCode == RESULT_OK) {
					TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
					mCurrentTextSticker.setIsResponse(true);
					mCurrentTextSticker.setActivated(true);
					mCurrentTextSticker.setIsEditing(false);
					mCurrentTextSticker.setTextInfo(info);
					mCurrentTextSticker.setText(info.text);
					
					saveCurrentFrame();
					mPackImageAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 7:
		{
			// The picked file becomes the new original; clearing m_bChanged stops the old edited
			// copy from being read.
			if(resultCode == RESULT_OK) {
				String selectFile = data.getStringExtra("key_dst_path");

				PrintFile file = PrintContents.lstPrintFiles.get(mFrameNo);
				file.m_bCroped = false;
				file.m_bChanged = false;
				file.m_strFullPath = selectFile;
				
				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				
				m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + selectFile), this);
				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);
				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
		}
			break;
		// Other request codes are left to BaseStickerActivity.
		default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}
	
	/**
	 * Shows the progress dialog, renders the default composites off the UI thread through
	 * initImages, then builds the thumbnail strip and opens photo 0. lstPrintFiles needs at least
	 * one entry for loadImage(0, true).
	 */
	private class TaskInitPolaroidPack extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		
		public TaskInitPolaroidPack() {}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
				
			m_dlgWait = new CustomProgressDialog(PolariodPackActivity.this);
			m_dlgWait.setTitle("");
			if (m_nSizeId == SIZEID_POLARIOD_PACK)
				m_dlgWait.setMessage(getResources().getString(R.string.making_polaroid_pack));
			else
				m_dlgWait.setMessage(getResources().getString(R.string.making_gray_polaroid_pack));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			initImages(m_dlgWait);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mPackImageAdapter = new PackImageAdapter(PolariodPackActivity.this, R.layout.item_pack_image);
			mListImage.setAdapter(mPackImageAdapter);			
			mListImage.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
					loadImage(position, false);
				}
			});
			
			if(m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			loadImage(0, true);
		}
	}
	
	/**
	 * Each press undoes one thing: first the first active sticker in the layer is deselected, then
	 * an open template grid, sticker grid or sticker set list is closed, and only then is the exit
	 * confirmation shown.
	 */
	@Override
	public void onBackPressed() {
		for(int nIndex = 0; nIndex < mLayoutSticker.getChildCount(); ++nIndex) {
			View view = mLayoutSticker.getChildAt(nIndex);
			if(view instanceof EditStickerImageView) {
				EditStickerImageView imageView = (EditStickerImageView) view;
				if(imageView.isActive()) {
					imageView.setActive(false);
					mLayoutAlpha.setVisibility(View.GONE);
					return;
				}
			}
			else if(view instanceof EditStickerTextImageView) {
				EditStickerTextImageView imageView = (EditStickerTextImageView) view;
				if(imageView.isActive()) {
					imageView.setActive(false);
					return;
				}
			}
		}
		
		if(mGridFrame.getVisibility() == View.VISIBLE) {
			mGridFrame.setVisibility(View.GONE);
			return;
		} else if(mLayoutGridViews.getVisibility() == View.VISIBLE) {
			mLayoutGridViews.setVisibility(View.GONE);
			return;
		} else if(mListStickerSet.getVisibility() == View.VISIBLE) {
			mListStickerSet.setVisibility(View.GONE);
			return;
		}
		confirmFinish();
	}
	
	/**
	 * Choosing yes finishes without saving the photo on screen.
	 */
	public void confirmFinish() {
	    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
	    .setMessage("편집하신 내용을 취소 하시겠습니까?")
	    .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            finish();
	        }
	    }).setNegativeButton(R.string.string_no, null).show();
	}
	
	@Override
	public void onDestroy() {
		// Drops the pending tab-hide message so the handler does not touch views after the
		// activity is gone.
		super.onDestroy();
		mTabHideHandler.removeMessages(0);
	}

	@Override
	public void setCurrentStickerImage(EditStickerTextImageView current) {
		mCurrentTextSticker = current;
	}

	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}

	/**
	 * Opens the text editor pre-filled with the current sticker's info; the result returns as
	 * request code 6.
	 */
	@Override
	public void openTextFragment() {
		TextStickerInfo info = mCurrentTextSticker.getTextInfo();
		Intent i = new Intent(this, ActivityInputText.class);
		i.putExtra("isdata", true);
		i.putExtra("data", info);
		startActivityForResult(i,6);
	}

	@Override
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}

	@Override
	public void setCursorPosition(int index) {
		
	}
	
	/**
	 * After 5 seconds the sticker set list fades out, unless the sticker grid is open, in which
	 * case the timer is re-armed for another 5 seconds.
	 */
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutGridViews.getVisibility() != View.VISIBLE) {
				if(mListStickerSet.getVisibility() == View.VISIBLE) {
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(PolariodPackActivity.this, com.alleno.photo.R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			} else {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	@Override
	public void setTimeForHideMenu() {
		// Removing first keeps at most one hide message pending, so each call restarts the full 5
		// seconds.
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Fades the edit bar out; when the bar is already hidden it re-posts itself every 5 seconds
	 * instead.
	 */
	Handler mMenuHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutEdit.getVisibility() == View.VISIBLE) {
				mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(PolariodPackActivity.this, com.alleno.photo.R.anim.alpha_disappear));
				mLayoutEdit.setVisibility(View.GONE);
			} else {
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	public void setTimeForHideEdit() {
		// Restarts the 5 second countdown to hide the edit bar, leaving one pending message.
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
}
