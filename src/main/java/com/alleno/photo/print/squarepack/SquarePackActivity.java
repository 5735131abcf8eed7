/*
 * Lets the user edit a pack of square prints one photo at a time and writes one framed JPEG per
 * photo. At start a background task center-crops each photo in PrintContents.lstPrintFiles, draws
 * it into the frame on a 1728x1728 canvas and saves it, then fills the thumbnail strip and loads
 * the first photo. Before switching photos, loadImage re-saves the current composite and moves its
 * sticker views into that PrintFile. mHandler then waits until the container is measured, sizes
 * the preview, reloads the photo and re-adds its stickers. Gallery, effect, rotate, crop and text
 * run as other activities whose results reload the photo and re-save the composite. Upload saves
 * the current photo and hands off to the upload screen.
 */
package com.alleno.photo.print.squarepack;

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

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseStickerActivity;
import com.alleno.photo.CropActivity;
import com.alleno.photo.CustomProgressDialog;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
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
import com.alleno.photo.print.polariodpack.BaseInputTextInterface;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SquarePackActivity extends BaseStickerActivity implements OnClickListener, BaseInputTextInterface {

	/**
	 * Application object cast from getApplication() in onCreate.
	 */
	GlobalStat globalStat;
	
	RelativeLayout mLayoutContainer;
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutMainWork;
	ImageView mImgThumb;
	ImageView mFrameBackground;
	RelativeLayout mLayoutFrame;
	LinearLayout mLayoutEdit;
	ImageView mImgFrameShadow;
	GridView mGridFrame;
	ImageView mImgPrev, mImgNext;
	TextView mTextIndexImage;
	
	private ProgressBar pb_loading;
	
	private HListView mListImage;
	PackImageAdapter	mPackImageAdapter;
	List<GlobalStat.PackInfo> mListCardData = new ArrayList<GlobalStat.PackInfo>();
	
	/**
	 * Values for the "key_size_id" extra. The title tests for 22 and the gray filter tests for 25,
	 * so any other ID gets the gray-pack title with colour output.
	 */
	public static final int SIZEID_SQUAREPACK = 22;
	public static final int SIZEID_GRAY_SQUAREPACK = 25;
	
	/** 카드 크기 */
	int CARD_WIDTH = 0, CARD_HEIGHT = 0;
	
	/**
	 * Replaced in onCreate by 8dp in pixels, for example 24 px at density 3. mHandler takes it
	 * from each side of the container and adds it back around the shadow.
	 */
	int SHADOW_MARGIN = 1;
	
	/** 화면 크기 */
	int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
	
	/**
	 * Largest rectangle with the card's aspect ratio that fits the screen area. It is set by
	 * mHandler and sizes the main layout, the sticker layer and new text stickers.
	 */
	int LAYOUT_WIDTH = 0, LAYOUT_HEIGHT = 0;
	
	/** 사용자가 입력한 화면에서의 좌표에 대한 규칙 */
	float RULE = 1.0f;
	
	/** 현재 편집중인 프레임 번호 */
	int mFrameNo = -1;
	/**
	 * Photo window inside the frame, in the same units as CARD_WIDTH. resetImageSize multiplies it
	 * by RULE for the preview, and saveCurrentFrame uses the same 23..559 values times
	 * imgMultipler.
	 */
	RectF mFrameRect = new RectF(23, 23, 559, 559);
	
	/**
	 * Scales the 576-unit composite: 576 * 3 = 1728 px square output, with the photo drawn from 69
	 * to 1677 on each axis.
	 */
	int imgMultipler = 3;
	
	/**
	 * onBackPressed hides mGridFrame only while this is true.
	 */
	Boolean mBoolInitedFrame = false;
	
	int m_nSizeId = -1;
	/**
	 * Passed through unchanged to the upload screen as "key_tidx".
	 */
	int m_nTidx = 0;
	
	ProgressDialog m_dlgLoading;
	/**
	 * Bitmap shown in mImgThumb. It is recycled before each replacement and before leaving for
	 * upload.
	 */
	Bitmap m_currentBitmap = null;
	
	/**
	 * Text sticker that request code 6 and openTextFragment act on; set through
	 * setCurrentStickerImage.
	 */
	EditStickerTextImageView mCurrentTextSticker = null;
	
	/**
	 * Finishes a photo switch once layout exists. For a 1:1 card in a 1032x1152 area, 1.0 > 0.896
	 * takes the first branch and gives a 1032x1032 layout. RULE then converts card units to
	 * preview pixels.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			// Width is 0 before the first layout pass, so sizing waits and the message is reposted
			// below.
			if (mLayoutContainer.getWidth() > 0)
			{
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;
		
				float nRealW = CARD_WIDTH;
				float nRealH = CARD_HEIGHT;
				float fCardRate = nRealW / nRealH;
				
				if (fCardRate > (float) SCREEN_WIDTH / SCREEN_HEIGHT)
				{
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int) ((float) SCREEN_WIDTH / fCardRate);
				}
				else
				{
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int) ((float) SCREEN_HEIGHT * fCardRate);
				}
				
				RULE = (float) LAYOUT_WIDTH / CARD_WIDTH;
				
				// The shadow is one margin larger than the card on every side, so it shows around
				// it.
				RelativeLayout.LayoutParams layoutParams = (LayoutParams)mImgFrameShadow.getLayoutParams();
				layoutParams.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
				layoutParams.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
				mImgFrameShadow.setLayoutParams(layoutParams);
				
				mImgFrameShadow.setVisibility(View.VISIBLE);
				
				// 중앙 크롭 레이아웃 설정
				layoutParams = (LayoutParams)mLayoutMain.getLayoutParams();
				layoutParams.width = LAYOUT_WIDTH;
				layoutParams.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(layoutParams);

				// Sticker layer matches the main layout so sticker positions map one-to-one onto
				// the area stretched over the composite in saveCurrentFrame.
				layoutParams = (LayoutParams)mLayoutSticker.getLayoutParams();
				layoutParams.width = LAYOUT_WIDTH;
				layoutParams.height = LAYOUT_HEIGHT;
				mLayoutSticker.setLayoutParams(layoutParams);
				
				resetImageSize(mFrameNo);
				
				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				
				final PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
				
				// After an effect, rotate or crop, the edited copy at the real print path replaces
				// the original file.
				if (pf.m_bChanged) {
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId)), SquarePackActivity.this);
				} else {
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + pf.m_strFullPath), SquarePackActivity.this);
				}
				// Center-crops to a square unless the PrintFile is marked as already cropped.
				m_currentBitmap = getCropImage(pf, m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);
				
				// Re-attaches the views loadImage detached when this photo was last left, in their
				// saved order.
				if (pf.m_listStickers != null) {
					for (int i = 0; i < pf.m_listStickers.size(); i ++) {
						mLayoutSticker.addView(pf.m_listStickers.get(i));
					}	
				}
				
				// Rebuilt on every load because the sticker grid takes the current layout size.
				initSticker();
				selectTab(1);
				
				// Closes the dialog that loadImage opened.
				if (m_dlgLoading.isShowing()) {
					m_dlgLoading.dismiss();
				}
			} else {
				// Layout not done yet; poll again in 100 ms.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}
		setContentView(R.layout.activity_square_pack);

		// Shown by loadImage and dismissed by mHandler around each photo switch.
		m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgLoading.setTitle("");
		m_dlgLoading.setMessage(getResources().getString(R.string.loading));
		m_dlgLoading.setCancelable(false);
		
		globalStat = (GlobalStat) getApplication();
		
		Intent intent = getIntent();
		// -1 when the extra is absent.
		m_nSizeId = intent.getIntExtra("key_size_id", -1);
		m_nTidx = intent.getIntExtra("key_tidx", 0);
		TextView mTxtTopTitle = (TextView)(findViewById(R.id.txtTopTitle));
		if (m_nSizeId == SIZEID_SQUAREPACK) {
			mTxtTopTitle.setText(R.string.title_photo_print_square_pack);	
		} else {
			mTxtTopTitle.setText(R.string.title_photo_print_gray_square_pack);	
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
		SHADOW_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
		
		mLayoutContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		mLayoutMainWork = (RelativeLayout) findViewById(R.id.layoutMainWork);
		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);
		mGridFrame = (GridView) findViewById(R.id.gridViewFrame);
		mFrameBackground = (ImageView) findViewById(R.id.frameBackground);
		
		mLayoutFrame = (RelativeLayout) findViewById(R.id.layoutFrame);
		mLayoutEdit = (LinearLayout) findViewById(R.id.layoutEdit);
		mImgThumb = (ImageView) findViewById(R.id.imgThumb);
		mImgFrameShadow = (ImageView) findViewById(R.id.imgFrameShadow);
		mImgPrev = (ImageView) findViewById(R.id.imgBtnPrevPhoto);
		mImgNext = (ImageView) findViewById(R.id.imgBtnNextPhoto);
		mTextIndexImage = (TextView) findViewById(R.id.index_image);
		
		// Panels used by the sticker helpers. They are assigned here, before the init task,
		// because loadImage and mHandler read them.
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		mListImage = (HListView) findViewById(R.id.lv_imagelist);

		mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		pb_loading = (ProgressBar)findViewById(R.id.pb);
		
		
		// Preview only; saveCurrentFrame and initImages put the same zero-saturation filter on
		// their Paint so the saved file matches.
		if (m_nSizeId == SIZEID_GRAY_SQUAREPACK) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            mImgThumb.setColorFilter(filter);
		}
            
		// Any touch on the photo shows the edit bar and restarts its 5 s hide timer. Returning
		// false lets the touch continue to other handlers.
		mImgThumb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				mLayoutEdit.setVisibility(View.VISIBLE);
				
				setTimeForHideEdit();
				return false;
			}
		});
		// Scrolling the sticker-set list restarts the 5 s timer that hides it.
		mListStickerSet.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			@Override
			public void onScroll(AbsHListView absHListView, int i, int i1, int i2) {
			}
		});
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		
		// Must be set before mHandler first runs, since it divides by these.
		CARD_WIDTH = CommonUtils.SQUARE_WIDTH;
		CARD_HEIGHT = CommonUtils.SQUARE_HEIGHT;
		
		// loadImage does no range check. Prev is hidden at index 0 and Next at the last index,
		// which keeps these two buttons within the list.
		mImgPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int frameNo = mFrameNo - 1;
				loadImage(frameNo, true);
			}
		});
		
		mImgNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int frameNo = mFrameNo + 1;
				loadImage(frameNo, true);
			}
		});
		
		// Builds every composite off the UI thread, then loads photo 0.
		new TaskInitSquarePack().execute();
	}
	
	/**
	 * Switches the editor to photo frameNo. The old photo's composite is saved and its stickers
	 * are stored before mFrameNo changes. Reloading is left to mHandler.
	 */
	private void loadImage(int frameNo, boolean isScroll)
	{
		// Re-selecting the current photo would re-save it and detach its stickers for nothing.
		if (mFrameNo == frameNo)
			return;
		
		m_dlgLoading.show();
		
		findViewById(R.id.btn_frame).setVisibility(View.INVISIBLE);
		findViewById(R.id.index_image_layout).setVisibility(View.VISIBLE);
		
		if (frameNo == 0) {
			mImgPrev.setVisibility(View.INVISIBLE);
		} else {
			mImgPrev.setVisibility(View.VISIBLE);
		}
		
		// With one photo both arrows end up hidden, because index 0 is also the last.
		if (frameNo >= PrintContents.lstPrintFiles.size() - 1)
		{
			mImgNext.setVisibility(View.INVISIBLE);
		}
		else
		{
			mImgNext.setVisibility(View.VISIBLE);
		}
		
		// -1 means nothing is loaded yet (the first call from the init task), so there is nothing
		// to save or store.
		if (mFrameNo != -1)
		{
			resetAllStickerActive();
			
			// 이전에 작업하던 이미지 처리
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);
			// Saved while the stickers are still attached, so they are baked into the old photo's
			// file.
			saveCurrentFrame();
			
			mPackImageAdapter.notifyDataSetChanged();
			
			PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
			
			// The list is rebuilt from the layer's children so it holds exactly the views on
			// screen, in drawing order.
			if (pf.m_listStickers != null) {
				pf.m_listStickers.clear();
			}
			
			for (int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
				View view = mLayoutSticker.getChildAt(i);
				
				if (pf.m_listStickers == null) {
					pf.m_listStickers = new ArrayList<View>();
				}
				
				pf.m_listStickers.add(view);
			}
			
			// Views must be detached before mHandler adds them again, because Android refuses a
			// view that already has a parent.
			mLayoutSticker.removeAllViews();
		}
		
		// Shown 1-based, for example "1/5" for index 0 of five photos.
		mTextIndexImage.setText(String.valueOf(frameNo + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));
		
		// Set before the delayed message because mHandler reads mFrameNo.
		mFrameNo = frameNo;
		
		// false when the tap came from the strip itself, which already shows that item.
		if (isScroll)
			mListImage.setSelection(frameNo);
		
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Renders the current photo, frame and sticker layer into one 1728x1728 bitmap and writes it
	 * as JPEG to the pack directory under the thumbnail id. When the photo cannot be decoded
	 * nothing is written.
	 */
	private void saveCurrentFrame()
	{
		PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
		
		// Sticker layer captured at preview size; it is stretched over the full canvas below.
		Bitmap view = getViewBitmap(mLayoutSticker);					// 스티커
		Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);
		
		Bitmap imgBitmap = null;
		
		if (pf.m_bChanged)
		{
			imgBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId)), this);
		}
		else
		{
			imgBitmap = CommonUtils.getBitmap(Uri.parse("file://" + pf.m_strFullPath), this);
		}
		
		imgBitmap = getCropImage(pf, imgBitmap);
		if (imgBitmap == null) {
			return;
		}
		
		// 576 * imgMultipler on each side, ARGB so the sticker layer's transparency blends.
		Bitmap newBitmap = Bitmap.createBitmap(576 * imgMultipler, 576 * imgMultipler, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		
		Paint paint = new Paint();
		
		// The filter sits on the shared Paint, so it also greys the frame and the stickers.
		if (m_nSizeId == SIZEID_GRAY_SQUAREPACK) {
	        ColorMatrix matrix = new ColorMatrix();
	        matrix.setSaturation(0);
	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	        paint.setColorFilter(filter);
		}
		
		canvas.drawBitmap(imgBitmap, new Rect(0, 0, imgBitmap.getWidth() - 1, imgBitmap.getHeight() - 1), new Rect(23 * imgMultipler, 23 * imgMultipler, 559 * imgMultipler, 559 * imgMultipler), paint);
		canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth() - 1, frame.getHeight() - 1), new Rect(0, 0, 576 * imgMultipler, 576 * imgMultipler), paint);
		// Drawn last and stretched over the whole canvas, so stickers cover the frame at the same
		// relative spots as on screen.
		canvas.drawBitmap(view, new Rect(0, 0, view.getWidth() - 1, view.getHeight() - 1), new Rect(0, 0, 576 * imgMultipler, 576 * imgMultipler), paint);
		
		// One file per thumbnail id; each save overwrites the last one.
		pf.m_strCompletePath = (String.format("%s/%s.jpg", GlobalConst.PRINT_SQUARE_PACK_DIR, pf.m_lThumbnailId));
		
		Utils.saveBitmap2FileWith72Dpi(newBitmap, pf.m_strCompletePath, Bitmap.CompressFormat.JPEG);
		
		view.recycle();
		newBitmap.recycle();
		imgBitmap.recycle();
		frame.recycle();
	}

	/**
	 * Runs on the AsyncTask worker thread. It builds the first composite of every photo from its
	 * original path, with no stickers. Photos that fail to decode are skipped without a file.
	 */
	private void initImages(final ProgressDialog dlgWait)
	{

		List<PrintFile> listData = PrintContents.lstPrintFiles;
		
		Bitmap frame = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);
		
		for (int i = 0; i < listData.size(); i++)
		{
			PrintFile pf = listData.get(i);
			Bitmap imgBitmap = CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), this);
			imgBitmap = getCropImage(pf, imgBitmap);
			if (imgBitmap == null) {
				continue;
			}
			
			Bitmap newBitmap = Bitmap.createBitmap(576 * imgMultipler, 576 * imgMultipler, Bitmap.Config.ARGB_8888);
            
			Canvas canvas = new Canvas(newBitmap);
			
            Paint paint = new Paint();
            if (m_nSizeId == SIZEID_GRAY_SQUAREPACK) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                paint.setColorFilter(filter);
            }
    		canvas.drawBitmap(imgBitmap, new Rect(0, 0, imgBitmap.getWidth() - 1, imgBitmap.getHeight() - 1), new Rect(23 * imgMultipler, 23 * imgMultipler, 559 * imgMultipler, 559 * imgMultipler), paint);
    		canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth() - 1, frame.getHeight() - 1), new Rect(0, 0, 576 * imgMultipler, 576 * imgMultipler), paint);
            pf.m_strCompletePath = (String.format("%s/%s.jpg", GlobalConst.PRINT_SQUARE_PACK_DIR, pf.m_lThumbnailId));
            
            Utils.saveBitmap2FileWith72Dpi(newBitmap, pf.m_strCompletePath, Bitmap.CompressFormat.JPEG);
            
            newBitmap.recycle();
            
            imgBitmap.recycle();
            
            // Percent done after this photo: with 3 photos it reports 33, 66, then 100.
            final int progress = (i + 1) * 100 / listData.size();
            
            // The dialog is a view, so it is updated on the UI thread.
            runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dlgWait.setProgress(progress);
				}
			});
		}
		
		frame.recycle();
	}
	
	/**
	 * Returns a centered square cut unless pf.m_bCroped is set or bitmap is null. A 3000x4000
	 * portrait gives yOffset 500 and a 3000x3000 result. A 4000x3000 landscape gives xOffset 500.
	 * A square input takes the second branch with offset 0.
	 */
	private Bitmap getCropImage(PrintFile pf, Bitmap bitmap)
	{
		if (!pf.m_bCroped && bitmap != null)
		{
			int yOffset = 0;
			int nCropLen = 0;
			int nHeight = bitmap.getHeight();
			int nWidth = bitmap.getWidth();
			
			if (nWidth < nHeight)
			{
				yOffset = (nHeight - nWidth) / 2;
				nCropLen = nWidth;
				return Bitmap.createBitmap(bitmap, 0, yOffset, nWidth, nCropLen);
			}
			else
			{
				int xOffset = (nWidth - nHeight) / 2;
				nCropLen = nHeight;
				return Bitmap.createBitmap(bitmap, xOffset, 0, nCropLen, nHeight);
			}
		}

		return bitmap;
	}
	
	/**
	 * Rotates src by the EXIF orientation of the file at path, then mirrors it when the intent
	 * carries isFront=true. A missing tag or a read error leaves orientation 0, so no rotation is
	 * applied.
	 */
	private Bitmap modifyImage(String path, Bitmap src) {
		int orientation = 0;
		
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            
        } catch (IOException e) {
        	e.printStackTrace();
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			src = rotate(src, 90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			src = rotate(src, 180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			src = rotate(src, 270);
        } 
        
        if (getIntent().getBooleanExtra("isFront", false)) {
        	src = flip(src);
        }
        
        return src;
    }
	
	/**
	 * Mirrors horizontally through a -1 x-scale. On OutOfMemoryError the input is returned
	 * unchanged. When a new bitmap is made, the input is recycled, so callers must use only the
	 * returned one.
	 */
	private Bitmap flip(Bitmap src) {
        if (null == src) {
            return src;
        }

        Bitmap ret_bitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            ret_bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
            return src;
        }

        if (src == ret_bitmap) {
            return ret_bitmap;
        } else {
            src.recycle();
            src = null;
            return ret_bitmap;
        }
    }
	
	/**
	 * Returns the input unchanged for 0 degrees, null input or OutOfMemoryError. Otherwise it
	 * returns the rotated copy and recycles the input when the copy is a different object.
	 */
	private Bitmap rotate(Bitmap bitmap, int degrees) {
	    if (degrees != 0 && bitmap != null) {
	        Matrix m = new Matrix();
	        m.setRotate(degrees, (float) bitmap.getWidth(), (float) bitmap.getHeight());
	        try {
	            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	            if (bitmap != b2) {
	            	bitmap.recycle();
	            }
	            bitmap = b2;
	        } catch (OutOfMemoryError ex) {
	        	ex.printStackTrace();
	        }
	    }
	    return bitmap;
	}
	
	private void initSticker() {
		// A quarter of the display width, for example 270 px on a 1080 px screen.
		int STICKER_WIDTH = (int) (CommonUtils.getDisplaySize(SquarePackActivity.this).x / 4.0f);
		
		// Consumes every touch on the alpha panel so it does not fall through to the parent
		// handler, which would deselect the sticker.
		mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// A touch-down anywhere deselects all stickers and hides the alpha panel. Returning false
		// still lets stickers and buttons receive the event.
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					resetAllStickerActive();
					
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags count, so setProgressAndThumb in showAlphaSeek does not feed
				// back. Progress 0..100 maps to alpha 0.0..1.0, for example 40 gives 0.4.
				if (fromUser && currentStickerImageView != null) {
					float alpha = (float) progress / 100.0f;
					currentStickerImageView.setMyAlpha(alpha);
				}
			}
		});

		initStickerGrid(STICKER_WIDTH, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		
		initStickerSetList();
	}

	/**
	 * Places the photo area over the frame window in preview pixels. With RULE 1.79, left and top
	 * are (int)(1.79*23)=41 and width and height are (int)(1.79*536)=959. nImgIndex does not
	 * affect the result.
	 */
	private void resetImageSize(int nImgIndex) {
		mFrameBackground.setImageResource(R.drawable.sq_frame_1);
		
		LayoutParams layoutParams = (LayoutParams)mLayoutMainWork.getLayoutParams();
		layoutParams.leftMargin = (int) (RULE * mFrameRect.left);
		layoutParams.topMargin = (int) (RULE * mFrameRect.top);
		layoutParams.width = (int) (RULE * (mFrameRect.right - mFrameRect.left));
		layoutParams.height = (int) (RULE * (mFrameRect.bottom - mFrameRect.top));
		mLayoutMainWork.setLayoutParams(layoutParams);
		
		mLayoutMainWork.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showAlphaSeek(float mAlpha) {
		if(mAlpha != -1){
			((VerticalSeekBar)mSeekAlpha).setProgressAndThumb((int)(mAlpha * 100));
		}else{
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}

	/**
	 * Every tab except 3 hides the sticker grid, the alpha panel and the sticker-set list. Tab 3
	 * toggles the set list and starts its hide timer only when showing it. Active stickers are
	 * always deselected first.
	 */
	private void selectTab(int type){
		resetAllStickerActive();
		
		if (type == 0) { // 갤러리
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (type == 1) { // 배경지
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (type == 2) { // 효과
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (type == 3) { // 스티커
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			
			if (mListStickerSet.getVisibility() == View.VISIBLE) {
				mListStickerSet.setVisibility(View.GONE);
			} else {
				mListStickerSet.setVisibility(View.VISIBLE);
				setTimeForHideMenu();
			}
		} else if (type == 4) { // 텍스트
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		String.format("%s/%s.jpg", GlobalConst.PRINT_SQUARE_PACK_DIR, "temp" + System.currentTimeMillis());
		
		// Every branch works on the photo at mFrameNo.
		PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
		
		if (v.getId() == R.id.btn_gallery) {
			// 갤러리 선택
			Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
			intent.putExtra("key_one_select", true);
			// Request 7: a single gallery pick that replaces this photo.
			startActivityForResult(intent, 7);
		} else if (v.getId() == R.id.btn_frame) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			
			mGridFrame.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btn_effect) {
			selectTab(2);
			
			Intent intent = new Intent(SquarePackActivity.this, FilterActivity.class);
			
			if (pf.m_bChanged) {
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
			} else {
				intent.putExtra("key_src_path", "file://" + pf.m_strFullPath);
			}
			// Effect, rotate and crop all write to the real print path and return as request 4,
			// which marks the photo as changed.
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
			intent.putExtra("type", 2);
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_rotate) {
			Intent intent = new Intent(SquarePackActivity.this, RotateActivity.class);
			if (pf.m_bChanged) {
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
			} else {
				intent.putExtra("key_src_path", "file://" + pf.m_strFullPath);
			}
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_crop) {
			Intent intent = new Intent(SquarePackActivity.this, CropActivity.class);
			// Like effect and rotate, crop starts from the edited file once one exists.
			if (pf.m_bChanged)
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
			else
				intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId));
			
			// A 10:10 ratio keeps the crop square, matching the frame window.
			intent.putExtra("ratioX", 10);
			intent.putExtra("ratioY", 10);
			
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_sticker) {
			selectTab(3);
		} else if (v.getId() == R.id.btn_text) {
			selectTab(4);
			
			Intent intent = new Intent(this, ActivityInputText.class);
			// Request 5: text for a new text sticker.
			startActivityForResult(intent, 5);
		} else if (v.getId() == R.id.btnTopRight) {
			// Upload: the current photo is saved with its stickers first, because loadImage saves
			// only when switching photos.
			if (mFrameNo != -1)
			{
				resetAllStickerActive();
				
				mLayoutAlpha.setVisibility(View.GONE);
				mLayoutGridViews.setVisibility(View.GONE);
				saveCurrentFrame();
				
				mLayoutSticker.removeAllViews();
				mLayoutSticker.setBackgroundColor(Color.TRANSPARENT);
			}
			
			if (m_currentBitmap != null) {
				m_currentBitmap.recycle();
				m_currentBitmap = null;
			}
			
			Intent intent = new Intent(SquarePackActivity.this, SquarePackUploadActivity.class);
			intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
			intent.putExtra("key_size_id", m_nSizeId);
			intent.putExtra("key_tidx", m_nTidx);
			
			
			// This screen finishes, so Back from upload does not return here.
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	/**
	 * Copies a view's current drawing into a new bitmap, or returns null when the drawing cache
	 * cannot be built. Caching is forced on with a transparent background. The cache is copied
	 * because destroyDrawingCache frees it. The view's cache flag and background color are
	 * restored afterwards.
	 */
	public static final Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0x00000000);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap defaultBitmap = view.getDrawingCache();
        if (defaultBitmap == null) {
            Log.e("Get Edit bitmap", "failed getViewBitmap(" + view + ")", new RuntimeException());
            return null;
        }
        defaultBitmap = Bitmap.createBitmap(defaultBitmap, 0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight(), new Matrix(), true);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return defaultBitmap;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case updates the PrintFile at mFrameNo and re-saves its composite, so the thumbnail
		// strip shows the result.
		switch (requestCode) {
		case 7:			// 갤러리에서 선택한 사진
			if (resultCode == RESULT_OK) {
				String strSavePath = data.getStringExtra("key_dst_path");
				
				PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
				// New source photo: it reverts to the original-path branch and is center-cropped
				// again.
				pf.m_bCroped = false;
				pf.m_bChanged = false;
				pf.m_strFullPath = strSavePath;
				
				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				
				m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + strSavePath), this);
				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
				
				mImgThumb.setImageBitmap(m_currentBitmap);
				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;
			
		case 4:			// 효과, 회전, 자르기 결과
			if (resultCode == RESULT_OK) {
				PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
				pf.m_bCroped = false;
				// Later loads read the edited file at the real print path instead of
				// m_strFullPath.
				pf.m_bChanged = true;
				
				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				
				m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pf.m_lThumbnailId, pf.m_strExtId)), this);
				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
				
				mImgThumb.setImageBitmap(m_currentBitmap);

				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;

		case 5:
			if (resultCode == RESULT_OK) {
				TextStickerInfo textInfo = (TextStickerInfo) data.getSerializableExtra("data");
				
				// Sized to the current layout so the sticker can be placed within the sticker
				// layer.
				EditStickerTextImageView mEditTextinSticker = new EditStickerTextImageView(this, textInfo.text, textInfo.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
				mLayoutSticker.addView(mEditTextinSticker);
				
				mEditTextinSticker.setIsResponse(true);
				mEditTextinSticker.setActivated(true);
				mEditTextinSticker.setIsEditing(false);
				mEditTextinSticker.setTextInfo(textInfo);
				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				TextStickerInfo textInfo = (TextStickerInfo) data.getSerializableExtra("data");
				
				// Edits the sticker chosen earlier through setCurrentStickerImage and
				// openTextFragment.
				mCurrentTextSticker.setIsResponse(true);
				mCurrentTextSticker.setActivated(true);
				mCurrentTextSticker.setIsEditing(false);
				mCurrentTextSticker.setTextInfo(textInfo);
				mCurrentTextSticker.setText(textInfo.text);
				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
	}
	
	/**
	 * Back undoes one level at a time: deselect the first active sticker, then close the frame
	 * grid, the sticker grid and the sticker-set list in turn. Only when none apply is the user
	 * asked to leave.
	 */
	@Override
	public void onBackPressed() {
		for (int i = 0; i < mLayoutSticker.getChildCount(); i ++) {
			View mStickerView = mLayoutSticker.getChildAt(i);
			if (mStickerView instanceof EditStickerImageView) {
				EditStickerImageView csiv = (EditStickerImageView)mStickerView;
				if (csiv.isActive()) {
					csiv.setActive(false);
					mLayoutAlpha.setVisibility(View.GONE);
					return ;
				}
			} else if (mStickerView instanceof EditStickerTextImageView) {
				EditStickerTextImageView csiv = (EditStickerTextImageView)mStickerView;
				if (csiv.isActive()) {
					csiv.setActive(false);
					return ;
				}
			}
		}
		
		if (mGridFrame.getVisibility() == View.VISIBLE && mBoolInitedFrame) {
			mGridFrame.setVisibility(View.GONE);
			return ;
		}
		
		if (mLayoutGridViews.getVisibility() == View.VISIBLE) {
			mLayoutGridViews.setVisibility(View.GONE);
			return ;
		}
		
		if (mListStickerSet.getVisibility() == View.VISIBLE) {
			mListStickerSet.setVisibility(View.GONE);
			return ;
		}
		
		confirmFinish();
	}
	
	/**
	 * Yes finishes the activity without going to upload; No only closes the dialog.
	 */
	public void confirmFinish() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage("편집하신 내용을 취소 하시겠습니까?").setPositiveButton(
				R.string.string_yes, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.string_no, null).show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops a pending hide message so the handler does not touch views after destroy.
		mTabHideHandler.removeMessages(0);
	}

	public void setCurrentStickerImage(EditStickerTextImageView view) {
		mCurrentTextSticker = view;
	}
	
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}
	
	/**
	 * mCurrentTextSticker must be set first. Its current info is sent for editing, and the result
	 * returns as request 6.
	 */
	public void openTextFragment() {
		TextStickerInfo textInfo = mCurrentTextSticker.getTextInfo();
		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", textInfo);
		startActivityForResult(intent, 6);
	}
	
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}
	
	/**
	 * Builds all composites behind a blocking progress dialog. Afterwards the strip adapter is
	 * attached and photo 0 is loaded.
	 */
	private class TaskInitSquarePack extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			m_dlgWait = new CustomProgressDialog(SquarePackActivity.this);
			m_dlgWait.setTitle("");
			if (m_nSizeId == SIZEID_SQUAREPACK) {
				m_dlgWait.setMessage(getResources().getString(R.string.making_square_pack));
			} else {
				m_dlgWait.setMessage(getResources().getString(R.string.making_gray_square_pack));
			}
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

			// Created only after initImages, so the strip can show the composites just written.
			mPackImageAdapter = new PackImageAdapter(SquarePackActivity.this, R.layout.item_pack_square_image);
			mListImage.setAdapter(mPackImageAdapter);
			
			mListImage.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					loadImage(position, false);
				}
			});
			
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			// mFrameNo is still -1 here, so this first load saves nothing.
			loadImage(0, true);
		}
	}
	
	/**
	 * Hides the sticker-set list with a fade-out after 5 s. While the sticker grid is open it
	 * waits another 5 s instead.
	 */
	Handler mTabHideHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mLayoutGridViews.getVisibility() != View.VISIBLE) {
				if (mListStickerSet.getVisibility() == View.VISIBLE) {
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(SquarePackActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			} else {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		};
	};

	/**
	 * Fades out the edit bar when its 5 s message arrives. If the bar is already hidden, it
	 * reposts itself every 5 s.
	 */
	Handler mMenuHideHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mLayoutEdit.getVisibility() == View.VISIBLE) {
				mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(SquarePackActivity.this, R.anim.alpha_disappear));
				mLayoutEdit.setVisibility(View.GONE);
			} else {
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		};
	};
	
	@Override
	public void setTimeForHideMenu() {
		// Earlier messages are removed first so only one timer is pending and the 5 s count
		// restarts.
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Interface method; it has no effect on this screen.
	 */
	@Override
	public void setCursorPosition(int cursorPosition) {
	}
}
