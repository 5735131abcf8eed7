/*
 * Renders every photo in the shared print list into a framed JPEG and then lets the user edit one
 * page at a time before moving on to upload. On start, TaskInitGift runs initImages in the
 * background. It center-crops each photo to the frame's photo window, draws the frame drawable
 * over it and saves one JPEG per photo; only then is the thumbnail strip filled and page 0 loaded.
 * loadImage saves the page being left by compositing a snapshot of the sticker layer into its
 * JPEG, and parks that page's sticker views on its print file. It then hands off to mHandler,
 * which waits for layout, sizes the card, and shows the new page's photo and stickers. Edit
 * activities report back through onActivityResult, which reloads and re-saves the current page
 * indexed by mFrameNo.
 */
package com.alleno.photo.print.giftpack;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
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
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.alleno.photo.edit.utils.EditStickerImageView;
import com.alleno.photo.edit.utils.EditStickerTextImageView;
import com.alleno.photo.edit.utils.PackImageAdapter;
import com.alleno.photo.edit.utils.TextStickerInfo;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.print.ActivityInputText;
import com.alleno.photo.print.polariodpack.BaseInputTextInterface;
import com.alleno.photo.print.polariodpack.utils.PortfolioFrameAdapter;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GiftPackActivity extends BaseStickerActivity implements View.OnClickListener, BaseInputTextInterface{

	/**
	 * Frame grid; only the btn_theme branch shows it, and back press hides it.
	 */
	GridView mGridFrame;
	/**
	 * Frame entries indexed by a print file's m_nIndexFrame; resetImageSize reads them only when
	 * that index is not -1.
	 */
	List<GlobalStat.PackInfo>mListFrameData = new ArrayList<GlobalStat.PackInfo>();
	
	/**
	 * Shown by loadImage and dismissed by mHandler once the requested page is on screen; not
	 * cancelable, so the user waits for the page switch.
	 */
	ProgressDialog m_dlgLoading;
	private ProgressBar pb_loading;
	
	/**
	 * Set from the CommonUtils polaroid size in onCreate; CARD_WIDTH is the divisor that turns
	 * on-screen width into RULE.
	 */
	int CARD_WIDTH = 0;
	int CARD_HEIGHT = 0;
	
	/**
	 * Replaced in onCreate by 8dp in pixels; the shadow image extends this far beyond the card on
	 * every side.
	 */
	int SHADOW_MARGIN = 1;

	/**
	 * Container size minus the shadow margin on both sides, recomputed by mHandler each time a
	 * page is shown.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	
	/**
	 * On-screen card size, fitted into SCREEN_WIDTH x SCREEN_HEIGHT at a width:height ratio of
	 * 0.7; also the size of the sticker layer and of new text stickers.
	 */
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	
	/**
	 * On-screen pixels per card unit (LAYOUT_WIDTH / CARD_WIDTH); resetImageSize uses it with
	 * mMultiplier to place the photo window.
	 */
	float RULE = 1;
	
	

	ImageView mImgPrev;
	ImageView mImgNext;
	TextView mTextIndexImage;
	
	/**
	 * Index into PrintContents.lstPrintFiles of the page being edited; -1 until the first
	 * loadImage, which then skips saving a previous page.
	 */
	int mFrameNo = -1;
	ImageView mFrameBackground;
	ImageView mImgFrameShadow;
	
	RelativeLayout mLayoutMainWork;
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutFrame;
	RelativeLayout mLayoutContainer;
	PortfolioFrameAdapter mFrameAdapter;
	ImageView mImgThumb;

	HListView mListImage;
	PackImageAdapter mPackImageAdapter;
	LinearLayout mLayoutEdit;
    
	/**
	 * Photo window inside the full output image, in output pixels: 1395 wide (1467 - 72) and 1617
	 * high (1686 - 69); its ratio drives cropping and the crop activity's aspect.
	 */
	RectF		mFrameRect = new RectF(72, 69, 1467, 1686);
	/**
	 * Output canvas of 1533 x 2187; the frame drawable and the sticker snapshot are both stretched
	 * over all of it.
	 */
	Rect		mFullFrameRect = new Rect(0, 0, 1533, 2187);
	/**
	 * Divides frame coordinates, together with RULE, to get screen coordinates in resetImageSize;
	 * with RULE 1 the photo window's left edge maps to 72 / 3 = 24 px.
	 */
	int 		mMultiplier = 3; 
	Boolean mBoolInitedFrame = false;

	GlobalStat globalStat;
	
	/**
	 * Read from the launching intent (default 17) and only passed on to the upload screen.
	 */
	int m_nSizeId = -1;
	/**
	 * Read from the launching intent (default 0) and only passed on to the upload screen.
	 */
	int    m_nTidx = 0;
	
	/**
	 * Cropped bitmap of the current page shown in mImgThumb; it is recycled before every
	 * replacement and before leaving for upload.
	 */
	Bitmap m_currentBitmap = null;
	
	@SuppressLint("NewApi") @TargetApi(12)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setStatusBarColor exists only from API 21, hence the version check.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
    	    Window window = this.getWindow();
    	    window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
    	}
		setContentView(R.layout.activity_polariod_pack);
		m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgLoading.setTitle("");
		m_dlgLoading.setMessage(getResources().getString(R.string.loading));
		m_dlgLoading.setCancelable(false);
		globalStat = (GlobalStat)getApplication();
		
		m_nSizeId = getIntent().getIntExtra("key_size_id", 17);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_photo_print_gift_pack);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_upload);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		
		// Converts 8dp to pixels; on a density-2 screen this gives 16 px.
		SHADOW_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		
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
		
		// Touching the photo shows the edit bar and restarts its 5-second hide timer; returning
		// false lets the touch continue to other handlers.
		mImgThumb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutEdit.setVisibility(View.VISIBLE);
				setTimeForHideEdit();
				return false;
			}
		});
		
		// Any scroll-state change on the sticker-set list pushes its auto-hide back to 5 seconds
		// from now.
		mListStickerSet.setOnScrollListener(new AbsHListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				// Removing the pending message first keeps a single hide scheduled instead of
				// stacking several.
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			
			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_theme).setVisibility(View.GONE);
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
			
		CARD_WIDTH = CommonUtils.POLAROID_WIDTH;
		CARD_HEIGHT = CommonUtils.POLAROID_HEIGHT;
		
		// Prev and next step mFrameNo by one; loadImage hides the arrow at either end, so the
		// index cannot leave the list through these buttons.
		mImgPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadImage(mFrameNo - 1, true);
			}
		});
		
		mImgNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadImage(mFrameNo + 1, true);
			}
		});
		// Nothing is displayed until the background rendering finishes and TaskInitGift loads page
		// 0.
		initFrameList();
		
		
	}
	
	@TargetApi(16)
	private void initFrameList() {
		// Runs initImages off the main thread while a non-cancelable progress dialog is shown.
		TaskInitGift taskInitGift = new TaskInitGift();
		taskInitGift.execute();
	}
	
	/**
	 * Switches the editor to page nIndex. isListMove scrolls the strip to it, and is false when
	 * the tap already came from the strip.
	 */
	private void loadImage(int nIndex, boolean isListMove) {
		m_dlgLoading.show();
		findViewById(R.id.btn_frame).setVisibility(View.GONE);
		findViewById(R.id.index_image).setVisibility(View.VISIBLE);
		
		// Prev is hidden on the first page and next on the last; with 3 files, nIndex 2 meets 2 >=
		// 3 - 1 and hides next.
		if(nIndex == 0) {
			mImgPrev.setVisibility(View.INVISIBLE);
		} else {
			mImgPrev.setVisibility(View.VISIBLE);
		}
		
		if(nIndex >= PrintContents.lstPrintFiles.size() - 1) {
			mImgNext.setVisibility(View.INVISIBLE);
		} else {
			mImgNext.setVisibility(View.VISIBLE);
		}
		
		// Only a page that was actually shown has a state to save, so the first call skips this
		// block.
		if(mFrameNo != -1) {
			// Selection is cleared before saveCurrentFrame snapshots the sticker layer.
			resetAllStickerActive();
			
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);

			saveCurrentFrame();
			
			// Refreshes the thumbnail strip after the page's JPEG has been rewritten.
			mPackImageAdapter.notifyDataSetChanged();
			
			// The list is cleared and refilled from the layer's current children, so it always
			// mirrors exactly the stickers on that page.
			PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
			if(printFile.m_listStickers != null)
				printFile.m_listStickers.clear();
			
			// keep the stickers of the page being left so they can be restored later
			for(int i = 0 ; i < mLayoutSticker.getChildCount() ; i++) {
				View v = mLayoutSticker.getChildAt(i);
				if(printFile.m_listStickers == null)
					printFile.m_listStickers = new ArrayList<View>();
				printFile.m_listStickers.add(v);
			}
			
			// A view can have only one parent; detaching the parked stickers here lets mHandler
			// add them back to this layer when the page is revisited.
			mLayoutSticker.removeAllViews();
		}

		// Shows a 1-based counter; nIndex 0 of 5 files reads "1/5".
		mTextIndexImage.setText(String.valueOf(nIndex + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));
		
		// Updated only after the old page was saved, because saveCurrentFrame and the sticker
		// parking above read mFrameNo.
		mFrameNo = nIndex;
		
		if(isListMove)
			mListImage.setSelection(nIndex);
		
		// Display is deferred to mHandler, which retries every 100 ms until the container has a
		// width.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Rewrites the current page's JPEG in three layers: the cropped photo scaled into mFrameRect,
	 * then the frame drawable, then the sticker layer snapshot, with the last two stretched over
	 * mFullFrameRect so on-screen sticker positions scale up to the output size.
	 */
	private void saveCurrentFrame() {
		// The snapshot has the sticker layer's on-screen size (LAYOUT_WIDTH x LAYOUT_HEIGHT) and
		// is scaled to the full output when drawn.
		Bitmap bitmap = getViewBitmap(mLayoutSticker);
		Bitmap bitmapFrame = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
		
		PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(mFrameNo);
		
		Bitmap bitmapCrop;
		
		// m_bChanged marks that an edited copy exists at the real print image path; otherwise the
		// original file is used.
		if(printFile.m_bChanged) {
			Bitmap bitmapOrg = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), this);
			bitmapCrop = getCropImage(printFile, bitmapOrg);
		}else {
			Bitmap bitmapOrg = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), this);
			bitmapCrop = getCropImage(printFile, bitmapOrg);
		}
		
		Bitmap bitmapCanvas = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
		Canvas cs = new Canvas(bitmapCanvas);
		Paint p = new Paint();
			
		// Drawn first so the frame and the stickers land above the photo.
		cs.drawBitmap(bitmapCrop, new Rect(0, 0, bitmapCrop.getWidth() - 1, bitmapCrop.getHeight() - 1), mFrameRect, p);	

		cs.drawBitmap(bitmapFrame, new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1), mFullFrameRect, p);	
			
		cs.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1), mFullFrameRect, p);			
		// The output name depends only on the thumbnail id, so each save overwrites the same file
		// for that page.
		PrintContents.lstPrintFiles.get(mFrameNo).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_GIFT_PACK_DIR, PrintContents.lstPrintFiles.get(mFrameNo).m_lThumbnailId);
		PrintContents.PrintFile file2 = PrintContents.lstPrintFiles.get(mFrameNo);
		Utils.saveBitmap2FileWith72Dpi(bitmapCanvas, file2.m_strCompletePath, Bitmap.CompressFormat.JPEG);

		// All four intermediate bitmaps are recycled here because a full-size ARGB canvas is large
		// and this runs on every page switch and edit.
		bitmap.recycle();
		
		bitmapCanvas.recycle();
		
		bitmapCrop.recycle();
		
		
		bitmapFrame.recycle();
	}
	
	
	
	/**
	 * Runs on TaskInitGift's background thread. It writes the initial framed JPEG for every print
	 * file, with photo and frame only and no stickers, and reports percent progress to dlgWait.
	 * The frame drawable is decoded once for the whole loop.
	 */
	private void initImages(final ProgressDialog dlgWait) {
		ArrayList<PrintContents.PrintFile> lstPrintFiles = (ArrayList<PrintContents.PrintFile>) PrintContents.lstPrintFiles;
		
		Bitmap bitmapFrame = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
		
		for(int i = 0 ; i < lstPrintFiles.size() ; i++)
		{
			PrintContents.PrintFile printfile = lstPrintFiles.get(i);

			// Always starts from the original m_strFullPath; edited copies are used only by the
			// later per-page paths.
			Bitmap bitmapOrg = CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), this);
			Bitmap bitmapCrop = getCropImage(printfile, bitmapOrg);
						
			Bitmap bitmapCanvas = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
			Canvas cs = new Canvas(bitmapCanvas);
			Paint p = new Paint();
			
			cs.drawBitmap(bitmapCrop, new Rect(0, 0, bitmapCrop.getWidth() - 1, bitmapCrop.getHeight() - 1), mFrameRect, p);			
			
			cs.drawBitmap(bitmapFrame, new Rect(0, 0, bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1), mFullFrameRect, p);	
			
			PrintContents.lstPrintFiles.get(i).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_GIFT_PACK_DIR, PrintContents.lstPrintFiles.get(i).m_lThumbnailId);
			Utils.saveBitmap2FileWith72Dpi(bitmapCanvas, printfile.m_strCompletePath, Bitmap.CompressFormat.JPEG);
			
			bitmapCanvas.recycle();
			bitmapCrop.recycle();

			// Integer percent of files done; after the 2nd of 3 files, 2 * 100 / 3 = 66. The
			// dialog is updated through runOnUiThread because this loop is off the main thread.
			final int progress = (i + 1) * 100 / lstPrintFiles.size();
			runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					dlgWait.setProgress(progress);
				}
			});
		}
		
		bitmapFrame.recycle();
	}
	
	// center-crops the bitmap to the aspect ratio of the photo area of the frame
	private Bitmap getCropImage(PrintContents.PrintFile printFile,  Bitmap bitmap) {
		Bitmap b = bitmap;
		// Returns the input unchanged when the file is flagged as already cropped or when decoding
		// gave null.
		if(printFile.m_bCroped || b == null)
			return b;
		
		int height= b.getHeight();
		int width = b.getWidth();
		// Compares photo and window ratios. For a window ratio of 1395/1617 ≈ 0.863, a 3000x4000
		// photo (0.75) keeps full width, height 3000/0.863 = 3477, top (4000 - 3477)/2 = 261. A
		// 4000x3000 photo keeps full height, width 2588, left 706.
		float w = (float)width / (float)height;
		float w1 = mFrameRect.width() / mFrameRect.height();
		if(w < w1) {
			int iHeight = (int)((float)width / w1);
			int iTop = (height - iHeight) / 2;
			b = Bitmap.createBitmap(bitmap, 0, iTop, width, iHeight);
		} else {
			int iWidth = (int)((float)height * w1);
			int iLeft = (width - iWidth) / 2;
			b = Bitmap.createBitmap(bitmap, iLeft, 0, iWidth, height);
		}
		// The source bitmap is recycled, so callers must use only the returned bitmap.
		bitmap.recycle();
		return b;
	}
	
	/**
	 * Applies the EXIF orientation of strPath as a rotation, then mirrors the image when the
	 * launching intent carries isFront=true. If EXIF cannot be read, the angle stays 0 and no
	 * rotation is applied.
	 */
	private Bitmap modifyImage(String strPath, Bitmap bitmap){
		int rotaionAngle = 0;
		try {
			ExifInterface ei = new ExifInterface(strPath);
			rotaionAngle = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(rotaionAngle == ExifInterface.ORIENTATION_ROTATE_90){
			bitmap = rotate(bitmap, 90);
		}else if(rotaionAngle == ExifInterface.ORIENTATION_ROTATE_180){
			bitmap = rotate(bitmap, 180);
		}else if(rotaionAngle == ExifInterface.ORIENTATION_ROTATE_270){
			bitmap = rotate(bitmap, 270);
		}

		if(getIntent().getBooleanExtra("isFront", false)){
			bitmap = flip(bitmap);
		}

		return bitmap;
    }

	/**
	 * Mirrors horizontally with a -1 x scale. On OutOfMemoryError the original is returned
	 * unchanged, and the source is recycled only when a distinct new bitmap was made.
	 */
	private Bitmap flip(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap dstBitmap;
		try {
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);

			dstBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}

		if (bitmap == dstBitmap) {
			return dstBitmap;
		}

		bitmap.recycle();
		return dstBitmap;
	}
	
	/**
	 * Rotates by degrees; 0 or a null bitmap is returned as is. createBitmap with a matrix fits
	 * the transformed rectangle into the new bitmap's bounds, so the chosen pivot does not offset
	 * the result. On OutOfMemoryError the original is returned.
	 */
	private Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || null == bitmap) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());
		Bitmap dstBitmap;
		try {
			dstBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}

		if (bitmap == dstBitmap) {
			return dstBitmap;
		}

		bitmap.recycle();
		return dstBitmap;
	}
	
	/**
	 * Wires the alpha panel, deselect-on-touch and the alpha slider, then builds the sticker grid
	 * and sticker-set list at the current LAYOUT size; mHandler calls it on every page display, so
	 * the listeners are reassigned each time.
	 */
	private void initSticker() {
		android.graphics.PointF displaySize = CommonUtils.getDisplaySize(this);
		// Four sticker cells across the screen; a 1080 px display gives 270 px cells.
		int gridItemWidth = (int)(displaySize.x / 4f);
		
		// Consuming every touch on the alpha panel keeps it from reaching the views underneath.
		mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.parent).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press anywhere on the root deselects stickers and hides the alpha panel;
				// returning false leaves the event unconsumed.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
				// Only user drags change alpha; progress 0 to 100 maps to 0.0 to 1.0.
				if(fromUser){
					if(currentStickerImageView != null)
						currentStickerImageView.setMyAlpha(progress / 100f);
				}
			}
		});
		initStickerGrid(gridItemWidth, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}
	
	/**
	 * Works on mFrameNo. It picks the frame image (the built-in drawable when m_nIndexFrame is
	 * -1), then places mLayoutMainWork over the photo window at frame coordinate * RULE /
	 * mMultiplier; with RULE 0.5 the left margin is 72 * 0.5 / 3 = 12 and the width is 1395 * 0.5
	 * / 3 = 232.
	 */
	private void resetImageSize(int nIndex) {

		if(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame == -1) {
			mFrameBackground.setImageResource(R.drawable.pf_frame_1);	
		} else {
			ImageLoader.getInstance().displayImage(mListFrameData.get(PrintContents.lstPrintFiles.get(mFrameNo).m_nIndexFrame).getOrgimg(), mFrameBackground);
		}
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();
	    layoutParams.leftMargin = (int)(RULE * mFrameRect.left / mMultiplier);
	    layoutParams.topMargin = (int)(RULE * mFrameRect.top / mMultiplier);
	    layoutParams.width = (int)(RULE * (mFrameRect.right - mFrameRect.left) / mMultiplier);
	    layoutParams.height = (int)(RULE * (mFrameRect.bottom - mFrameRect.top) / mMultiplier);
	    mLayoutMainWork.setLayoutParams(layoutParams);
		
		mLayoutMainWork.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void showAlphaSeek(float value){
		// -1 means no sticker alpha to show, so the panel is hidden; otherwise 0.4 puts the
		// vertical slider at 40.
		if(value != -1){
			((VerticalSeekBar)mSeekAlpha).setProgressAndThumb((int)(value * 100f));
			
		}else{
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Always clears sticker selection and hides the sticker grid and alpha panel. Only tab 3
	 * toggles the sticker-set list, and it starts the 5-second hide timer when it opens the list;
	 * every other index simply hides the list.
	 */
	private void selectTab(int nTabIndex) {
		resetAllStickerActive();
		if(nTabIndex == 0) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nTabIndex == 1) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nTabIndex == 2) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(nTabIndex == 3) {//Sticker
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			if(mListStickerSet.getVisibility() == View.VISIBLE){
				mListStickerSet.setVisibility(View.GONE);
			}else{
				mListStickerSet.setVisibility(View.VISIBLE);
				setTimeForHideMenu();
			}
		} else if(nTabIndex == 4) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void setCursorPosition(int nIndex) {
		
	}
	
	@Override
	public void onClick(View view) {
		String.format("%s/%s.jpg", GlobalConst.PRINT_GIFT_PACK_DIR, "temp" + System.currentTimeMillis());
		
		// Fetched once up front because the effect, rotate and crop branches all build paths from
		// it.
		PrintContents.PrintFile	printFile = PrintContents.lstPrintFiles.get(mFrameNo);
		
		if(view.getId() == R.id.btn_gallery) {
			Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
			intent.putExtra("key_one_select", true);
			// Request code 4 is shared by gallery, effect, rotate and crop, so onActivityResult
			// handles their results the same way.
			startActivityForResult(intent, 4);			
		} else if(view.getId() == R.id.btn_frame) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			
		} else if(view.getId() == R.id.btn_theme) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			mGridFrame.setVisibility(View.VISIBLE);
			
		} else if(view.getId() == R.id.btn_effect) {
			selectTab(2);
			Intent intent = new Intent(this, FilterActivity.class);
			// The source is the edited copy once one exists, and the destination is always the
			// edited path, so successive edits build on each other.
			if(printFile.m_bChanged) {
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
			} else {
				intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
			}
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
			intent.putExtra("type", 2);
			startActivityForResult(intent, 4);
		} else if(view.getId() == R.id.btn_rotate) {
			Intent intent = new Intent(this, RotateActivity.class);
			if(printFile.m_bChanged) {
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
			} else {
				intent.putExtra("key_src_path", "file://" + printFile.m_strFullPath);
			}
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
			startActivityForResult(intent, 4);
		} else if(view.getId() == R.id.btn_crop) {
			Intent intent = new Intent(this, CropActivity.class);
			// Like effect and rotate, crop starts from the edited file once one exists.
			if (printFile.m_bChanged)
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
			else
				intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId));
			// The crop aspect is the photo window's 1395:1617, so the cropped image fills the
			// window exactly.
			intent.putExtra("ratioX", (int)mFrameRect.width());
			intent.putExtra("ratioY", (int)mFrameRect.height());
			startActivityForResult(intent, 4);
		} else if(view.getId() == R.id.btn_sticker) {
			selectTab(3);
		} else if(view.getId() == R.id.btn_text) {
			selectTab(4);
			// Request code 5 adds a new text sticker; code 6 edits an existing one.
			startActivityForResult(new Intent(this, ActivityInputText.class), 5);			
		} else if(view.getId() == R.id.btnTopRight){
			// Before leaving for upload, the current page is saved like in loadImage so its latest
			// stickers are in its JPEG.
			if(mFrameNo != -1) {
				resetAllStickerActive();
				
				mLayoutAlpha.setVisibility(View.GONE);
				mLayoutGridViews.setVisibility(View.GONE);

				saveCurrentFrame();								
				mLayoutSticker.removeAllViews();
			}
			if(m_currentBitmap != null){
				m_currentBitmap.recycle();
				m_currentBitmap = null;
			}
			
			Intent intent = new Intent(this, SquarePackUploadActivity.class);
			intent.putExtra("key_from_where", GlobalConst.WHERE_GIFT_PACK);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_size_id", m_nSizeId);
			overridePendingTransition(0, 0);
			// This screen finishes, so returning from upload does not come back to it.
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Returns a standalone copy of the view's drawing cache, or null if no cache could be built.
	 * The view's cache flags and background color are restored afterward.
	 */
	public static final Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		// Caching is forced on for this capture; the old setting is restored below.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-transparent background is discarded so the rebuild uses the
		// transparent color just set.
		if(color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if(cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + v + ")", new RuntimeException());
			return null;
		}

		// Copied because destroyDrawingCache below releases the cache bitmap; the copy outlives
		// it.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Any request-4 result leaves the edited image at the real print image path. Clearing
		// m_bCroped makes getCropImage crop it again, and m_bChanged makes later loads read that
		// path.
		case 4:
			if(resultCode == RESULT_OK) {
				PrintContents.PrintFile	printFile = PrintContents.lstPrintFiles.get(mFrameNo);
				printFile.m_bCroped = false;
				printFile.m_bChanged = true;
				
				if(m_currentBitmap != null){
					m_currentBitmap.recycle();
					m_currentBitmap = null;					
				}
				// The thumbnail is reloaded from the edited file and the page JPEG is re-saved
				// with it.
				m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), this);
				
				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);
				
				saveCurrentFrame();
				
				mPackImageAdapter.notifyDataSetChanged();
				
			}
			break;
		// Builds a new text sticker from the returned info at the on-screen card size, adds it to
		// the layer, and saves so the page JPEG includes it.
		case 5:
			if(resultCode == RESULT_OK) {
				TextStickerInfo	textInfo = (TextStickerInfo) data.getSerializableExtra("data");
				EditStickerTextImageView	v = new EditStickerTextImageView(GiftPackActivity.this, textInfo.text, textInfo.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
				mLayoutSticker.addView(v);
				v.setIsResponse(true);
				v.setActivated(true);
				v.setIsEditing(false);
				v.setTextInfo(textInfo);
				
				saveCurrentFrame();
				
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;
		// Applies the edited text to the sticker reported earlier through setCurrentStickerImage,
		// which openTextFragment used to start this request.
		case 6:
			if(resultCode == RESULT_OK) {
				TextStickerInfo	textInfo = (TextStickerInfo) data.getSerializableExtra("data");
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
		}
	}
	
	
	
	/**
	 * Back first deactivates the first active sticker it finds, then closes the frame grid,
	 * sticker grid or sticker-set list, in that priority, and only otherwise asks to quit. Hiding
	 * the frame grid does not return, so the quit confirmation follows in the same press.
	 */
	@Override
	public void onBackPressed() {
		for(int i = 0 ; i < mLayoutSticker.getChildCount() ; i++) {
			View	v = mLayoutSticker.getChildAt(i);
			if(v instanceof EditStickerImageView){
				EditStickerImageView s = (EditStickerImageView) v;
				if(s.isActive()) {
					s.setActive(false); 
					mLayoutAlpha.setVisibility(View.GONE);	
					return;
				}
			}else if(v instanceof EditStickerTextImageView){
				EditStickerTextImageView s = (EditStickerTextImageView) v;
				if(s.isActive()) {
					s.setActive(false);
					return;
				}
			}
			
		}
		
		if(mGridFrame.getVisibility() == View.VISIBLE) {
			mGridFrame.setVisibility(View.GONE);
		} else if(mLayoutGridViews.getVisibility() == View.VISIBLE) {
			mLayoutGridViews.setVisibility(View.GONE);
			return;
		} else if(mListStickerSet.getVisibility() == View.VISIBLE){
			mListStickerSet.setVisibility(View.GONE);
			return;
		}
		confirmFinish();		
	}
	
	/**
	 * "Yes" finishes without saving the current page; "No" only closes the dialog.
	 */
	public void confirmFinish() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage("편집하신 내용을 취소 하시겠습니까?")
		.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.string_no, null).show();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending sticker-list hide so it does not run after destruction.
		mTabHideHandler.removeMessages(0);
	}
	
	
	// waits until the container is laid out, then sizes the card and shows the current photo
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A width of 0 means the container has not been laid out yet, so the check is repeated
			// in 100 ms.
			if(mLayoutContainer.getWidth() > 0) {
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;
				
				
				// Fits a 0.7 width:height card. With a 16 px margin, a 1016x1616 container leaves
				// 984x1584 (ratio 0.62), so width is 984 and height 984 / 0.7 = 1405; a wider area
				// keeps full height instead.
				if(0.7f > (float)SCREEN_WIDTH / SCREEN_HEIGHT) {
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int)(SCREEN_WIDTH / 0.7f); 
				} else {
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int)(SCREEN_HEIGHT * 0.7f); 
				}
			
				RULE = (float)LAYOUT_WIDTH / (float)CARD_WIDTH;
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
			    // The shadow image is the card plus the margin on every side.
			    layoutParams1.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
			    layoutParams1.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
			    mImgFrameShadow.setLayoutParams(layoutParams1);
				
				mImgFrameShadow.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
				layoutParams2.width = LAYOUT_WIDTH;
				layoutParams2.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(layoutParams2);
				
				RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mLayoutSticker.getLayoutParams();
				layoutParams3.width = LAYOUT_WIDTH;
				layoutParams3.height = LAYOUT_HEIGHT;
				mLayoutSticker.setLayoutParams(layoutParams3);
				
				// Must follow the RULE update, since the photo window placement scales by it.
				resetImageSize(mFrameNo);
				
				if(m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				
				// Reads the edited copy when one exists, so the view matches what saveCurrentFrame
				// will composite.
				PrintContents.PrintFile	printFile = PrintContents.lstPrintFiles.get(mFrameNo);
				if(printFile.m_bChanged) {
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(printFile.m_lThumbnailId, printFile.m_strExtId)), GiftPackActivity.this);
				} else {
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + printFile.m_strFullPath), GiftPackActivity.this);
				}
				
				m_currentBitmap = getCropImage(printFile, m_currentBitmap);
				
				mImgThumb.setImageBitmap(m_currentBitmap);
				
				

			
				// Restores the sticker views parked by loadImage when this page was last left.
				if(printFile.m_listStickers != null) {
					for(int i = 0 ; i < printFile.m_listStickers.size() ; i ++) {
						mLayoutSticker.addView(printFile.m_listStickers.get(i));
					}
				}
				initSticker();
				// Tab 1 only hides the sticker panels, giving each page a clean menu state.
				selectTab(1);
				if(m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();
			} else {
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	/**
	 * Set by sticker views through setCurrentStickerImage and used by openTextFragment and the
	 * request-6 result.
	 */
	EditStickerTextImageView mCurrentTextSticker = null;
	
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView image) {
		mCurrentTextSticker = image;
	}
	
	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}
	
	@Override
	public void openTextFragment() {
		// Sends the current sticker's text info to the input screen for editing; the result
		// returns as request code 6.
		TextStickerInfo	textInfo = mCurrentTextSticker.getTextInfo();
		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", textInfo);
		startActivityForResult(intent, 6);
	}
	
	@Override
	public RelativeLayout getParentLayout() {
		// Sticker views use the sticker layer as their parent.
		return mLayoutSticker;
	}
	
	
	/**
	 * After 5 seconds this fades out the sticker-set list, unless the sticker grid is open, in
	 * which case it checks again 5 seconds later.
	 */
	Handler mTabHideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutGridViews.getVisibility() != View.VISIBLE){
				if(mListStickerSet.getVisibility() == View.VISIBLE){
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(GiftPackActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			}else{
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	@Override
	public void setTimeForHideMenu(){
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	
	/**
	 * Fades out the edit bar when it is visible. When it is already hidden, it reschedules itself
	 * every 5 seconds.
	 */
	Handler mMenuHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutEdit.getVisibility() == View.VISIBLE){
				mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(GiftPackActivity.this, R.anim.alpha_disappear));
				mLayoutEdit.setVisibility(View.GONE);
			}else{
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	/**
	 * Restarts the 5-second countdown for hiding the edit bar; any older pending hide is dropped
	 * first.
	 */
	public void setTimeForHideEdit(){
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

/**
 * Drives the first render: the wait dialog is shown before work starts, initImages runs in the
 * background, and the strip adapter and page 0 are set up on the main thread after every JPEG has
 * been written.
 */
private class TaskInitGift extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog m_dlgWait;
		
		public TaskInitGift() {
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// CustomProgressDialog is stored in a ProgressDialog field, so initImages can call
			// setProgress on it.
			m_dlgWait = new CustomProgressDialog(GiftPackActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage(getResources().getString(R.string.making_gift));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			initImages(m_dlgWait);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The strip is built only after all JPEGs exist.
			mPackImageAdapter = new PackImageAdapter(GiftPackActivity.this, R.layout.item_pack_image);
			mListImage.setAdapter(mPackImageAdapter);
			
			mListImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
					// The strip itself was tapped, so it is not scrolled again.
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

}
