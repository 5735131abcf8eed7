/*
 * Lets the user edit every page of a landscape photo calendar and then hands the pages to an
 * upload screen. On creation a background task builds each page from its template image and photo,
 * cropped to that page's photo rectangle, and writes a frame PNG and a finished JPG for each page.
 * One page at a time is then shown, scaled to fit the screen, with its photo, frame and sticker
 * layer. Edits made in other activities come back through onActivityResult, and each change
 * re-renders that page's JPG in the background. The code shares the static
 * PrintContents.lstPrintFiles list and the current index mFrameNo. Page 0 is the cover and page i
 * uses calendar info entry i-1.
 */
package com.alleno.photo.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.alleno.photo.edit.utils.TextStickerInfo;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.print.ActivityInputText;
import com.alleno.photo.print.polariodpack.BaseInputTextInterface;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements BaseInputTextInterface so that text sticker views can register themselves as current,
 * reopen text input and find the sticker layer through the callbacks near the end of the class.
 */
@SuppressLint("NewApi") public class LandCalendarActivity extends BaseStickerActivity implements
		View.OnClickListener, BaseInputTextInterface {

	// 카드이미지 가로,세로
	int CARD_WIDTH = 0;
	int CARD_HEIGHT = 0;
	/**
	 * Replaced in onCreate by 8dp in pixels. The shadow image extends this far beyond the page on
	 * every side.
	 */
	int SHADOW_MARGIN = 1;
	/**
	 * Screen area left for the page: the container size minus the shadow margin on both sides.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	/**
	 * On-screen page size, which keeps the template's aspect ratio inside SCREEN_WIDTH by
	 * SCREEN_HEIGHT.
	 */
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	/**
	 * Screen pixels per template pixel. It turns template-space page rectangles into view margins
	 * and sizes.
	 */
	float RULE = 1;

	// main layout부분의 조작판들
	RelativeLayout mLayoutFrame;
	RelativeLayout mLayoutMainWork;
	RelativeLayout mLayoutMain;
	RelativeLayout mLayoutContainer;
	LinearLayout mLayoutEdit;
	GridView mGridFrame;
	ImageView mFrameBackground;
	ImageView mImgThumb;
	ImageView mImgFrameShadow;
	ImageView mImgPrev;
	ImageView mImgNext;
	GlobalStat.LandCalendarData mCalendarData;
	ProgressDialog m_dlgLoading;
	private ProgressBar pb_loading;
	/**
	 * Index of the page now shown in lstPrintFiles. It stays -1 until the first loadImage, and
	 * loadImage only stashes stickers and saves a page once it is set.
	 */
	int mFrameNo = -1;

	/**
	 * The whole template in template pixels. The frame and sticker bitmaps are stretched onto this
	 * rectangle when pages are composed.
	 */
	Rect mFullFrameRect = new Rect(0, 0, CommonUtils.LAND_CALENDAR_WIDTH,
			CommonUtils.LAND_CALENDAR_HEIGHT);
	/**
	 * Calendar index from the launching intent. It is only passed on to the upload activity.
	 */
	int mCidx = -1;

	/**
	 * Cropped photo of the current page shown in mImgThumb. It is recycled before each
	 * replacement.
	 */
	Bitmap m_currentBitmap = null;
	/**
	 * Frame PNG of the current page, drawn behind the photo area.
	 */
	Bitmap m_bitmapFrame = null;
	/**
	 * Creation time in milliseconds. Every finished JPG written in this session shares it, so
	 * re-rendering a page overwrites the same file.
	 */
	String mStrCompletePathPrefix = "";
	GlobalStat globalStat;
	/**
	 * Size limit passed to CommonUtils.getBitmap when loading the photo for display and for the
	 * first composition.
	 */
	public int IMAGE_MAX_SIZE = 921600; // 이미지 사용하다가 메모리 부족해서 로딩할 이미지 사이즈 줄임...		

	/**
	 * Polls until the container has been laid out, checking every 100 ms, because the page can
	 * only be sized once the container's width and height are known.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLayoutContainer.getWidth() > 0) {
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN
						* 2;
				// Fits the template aspect into the screen area. With a ratio of 1.5 and an area
				// of 1000x600, 1000/600 = 1.67 is above 1.5, so the height binds: 600 high and 900
				// wide.
				float ratio = (float) CommonUtils.LAND_CALENDAR_WIDTH
						/ CommonUtils.LAND_CALENDAR_HEIGHT;
				if ((float) SCREEN_WIDTH / SCREEN_HEIGHT > ratio) {
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int) (SCREEN_HEIGHT * ratio);
				} else {
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int) (SCREEN_WIDTH / ratio);
				}
				// For example, LAYOUT_WIDTH 900 with CARD_WIDTH 1800 gives RULE 0.5. It must be
				// set before resetImageSize, which scales by it.
				RULE = (float) LAYOUT_WIDTH / CARD_WIDTH;

				// The shadow image is made larger than the page by the margin on every side so
				// that it shows around the page's edges.
				RelativeLayout.LayoutParams old2 =
						(RelativeLayout.LayoutParams) mImgFrameShadow
								.getLayoutParams();
				old2.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
				old2.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
				mImgFrameShadow.setLayoutParams(old2);
				mImgFrameShadow.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams old =
						(RelativeLayout.LayoutParams) mLayoutMain
								.getLayoutParams();
				old.width = LAYOUT_WIDTH;
				old.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(old);
				// The sticker layer is exactly page-sized, so a snapshot of it lines up with
				// mFullFrameRect when it is stretched there.
				RelativeLayout.LayoutParams old3 =
						(RelativeLayout.LayoutParams) mLayoutSticker
								.getLayoutParams();
				old3.width = LAYOUT_WIDTH;
				old3.height = LAYOUT_HEIGHT;
				mLayoutSticker.setLayoutParams(old3);
				// Loads this page's frame and positions the photo area. This has to come after
				// RULE is computed above.
				resetImageSize(mFrameNo);
				if (m_currentBitmap != null) {
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}

				PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(mFrameNo);
				// m_bChanged means an edited copy exists at getRealPrintImagePath. Otherwise the
				// original photo path is used.
				if (p.m_bChanged) {
					m_currentBitmap = CommonUtils.getBitmap(Uri
									.parse("file://"
											+ UtilsMe.getRealPrintImagePath(
											p.m_lThumbnailId, p.m_strExtId)),
							LandCalendarActivity.this, IMAGE_MAX_SIZE);
				} else {
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://"
							+ p.m_strFullPath), LandCalendarActivity.this, IMAGE_MAX_SIZE);
				}

				// Crops the photo to the page rectangle's aspect ratio. The loaded bitmap may be
				// recycled inside, so only the returned one is kept.
				m_currentBitmap = getCropImage(p, m_currentBitmap, mFrameNo);

				mImgThumb.setImageBitmap(m_currentBitmap);
				// Puts back the sticker views that loadImage stored on this page when the user
				// last left it.
				if (p.m_listStickers != null) {
					for (int i = 0; i < p.m_listStickers.size(); ++i) {
						mLayoutSticker.addView(p.m_listStickers.get(i));
					}
				}
				// Runs again on every page load, rebinding the sticker controls with the current
				// page size.
				initSticker();
				selectTab(1);
				// Closes the loading dialog that loadImage opened.
				if(m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();

			} else {
				// The container is not laid out yet, so check again in 100 ms.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	@TargetApi(12)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_land_calendar);

		m_dlgLoading = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		m_dlgLoading.setTitle("");
		m_dlgLoading.setMessage(getResources().getString(R.string.loading));
		m_dlgLoading.setCancelable(false);

		// The calendar data comes from the application object. Without it the page rectangles and
		// template images are unknown, so the activity closes below.
		globalStat = (GlobalStat) getApplication();
		mCidx = getIntent().getIntExtra("key_cidx", 0);
		// Taken once, so every page's finished JPG name shares this prefix for the whole session.
		mStrCompletePathPrefix = String.valueOf(System.currentTimeMillis());
		((TextView) findViewById(R.id.txtTopTitle))
				.setText(R.string.title_photo_print_calender);

		mCalendarData = globalStat.getLandCalendarData();
		if(mCalendarData == null) {
			Toast.makeText(this, "달력정보가 정확치 않습니다.",Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		findViewById(R.id.layoutMain).setOnClickListener(this);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.btnTopRight))
				.setText(R.string.btn_upload);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

		// Converts 8dp to whole pixels for the current display density.
		SHADOW_MARGIN = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());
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

		mLayoutGridViews = (LinearLayout)findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout)findViewById(R.id.layout_subbottom);
		mListStickerSet = (HListView)findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView)findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		pb_loading = (ProgressBar) findViewById(R.id.pb);

		// Touching the photo shows the edit bar and restarts its 5-second hide timer. Returning
		// false lets the touch continue to other handlers.
		mImgThumb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutEdit.setVisibility(View.VISIBLE);
				setTimeForHideEdit();
				return false;
			}
		});

		// Any scroll of the sticker set list restarts its 5-second auto-hide.
		mListStickerSet.setOnScrollListener(new AbsHListView.OnScrollListener(){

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
		findViewById(R.id.btn_effect).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
		findViewById(R.id.btn_crop).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);

		// Set here, before the layout handler first runs, because RULE divides by CARD_WIDTH.
		CARD_WIDTH = CommonUtils.LAND_CALENDAR_WIDTH;
		CARD_HEIGHT = CommonUtils.LAND_CALENDAR_HEIGHT;
		mImgPrev.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Stepping is kept in range only by loadImage hiding this arrow on the first page
				// and the next arrow on the last page.
				loadImage(mFrameNo-1, true);
			}
		});
		mImgNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadImage(mFrameNo+1, true);
			}
		});

		// Tapping empty container space fades out the sticker set list and deselects stickers,
		// unless the sticker grid is open.
		mLayoutContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mLayoutGridViews.getVisibility() != View.VISIBLE) {
					if(mListStickerSet.getVisibility() == View.VISIBLE) {
						mListStickerSet.setAnimation(AnimationUtils.loadAnimation(LandCalendarActivity.this, R.anim.alpha_disappear));
						mListStickerSet.setVisibility(View.GONE);
						resetAllStickerActive();
					}
				}
			}
		});

		// Starts building every page in the background. Page 0 is shown when that finishes.
		initFrameList();
	}

	@SuppressLint("NewApi")
	@TargetApi(16) private void initFrameList() {
		// The AsyncTask shows a progress dialog, composes all pages off the UI thread and then
		// loads page 0.
		TaskInitCalendar task = new TaskInitCalendar();
		task.execute();
	}

	/**
	 * Switches to page frameNo. If another page is shown, its stickers are snapshotted and
	 * re-rendered into its JPG, and the sticker views are moved into that page's m_listStickers so
	 * they can be re-added later. mFrameNo is updated only after the old page is saved, and the
	 * actual display happens in mHandler 100 ms later.
	 */
	private void loadImage(int frameNo, boolean appendSticker) {
		m_dlgLoading.show();
		if (frameNo == 0) {
			mImgPrev.setVisibility(View.INVISIBLE);
		} else {
			mImgPrev.setVisibility(View.VISIBLE);
		}
		// The last valid index is size-1, so the next arrow hides from there onward.
		if (frameNo >= PrintContents.lstPrintFiles.size()-1) {
			mImgNext.setVisibility(View.INVISIBLE);
		} else {
			mImgNext.setVisibility(View.VISIBLE);
		}

		if (mFrameNo != -1) {
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);

			// Must run before removeAllViews below, because it snapshots the sticker layer as it
			// is right now.
			saveCurrentFrame();
			PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(mFrameNo);
			if (p.m_listStickers != null) {
				p.m_listStickers.clear();
			}

			// The page's sticker list is cleared and then refilled with the views on screen, in
			// their child order, so restoring preserves the stacking order.
			for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
				View view = mLayoutSticker.getChildAt(i);
				if (p.m_listStickers == null) {
					p.m_listStickers = new ArrayList<View>();
				}
				p.m_listStickers.add(view);
			}
			mLayoutSticker.removeAllViews();
		}
		mFrameNo = frameNo;
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * The snapshot is taken on the UI thread, where views may be drawn. The heavy composition runs
	 * in a task that is tied to this page index.
	 */
	private void saveCurrentFrame() {
		Bitmap bitmapSticker = getViewBitmap(mLayoutSticker);

		TaskSaveCurrentFrame task = new TaskSaveCurrentFrame(bitmapSticker, mFrameNo);
		task.execute();
	}

	/**
	 * 타이틀을 포함해서 모든 합성과정은 여기서 완성된다.
	 */
	private void initImages(final ProgressDialog dlgWait) {
		// Runs on the background thread from TaskInitCalendar. For each page it stretches the
		// template onto a full-size bitmap, which is saved as the frame PNG. It then draws the
		// cropped photo into the page rectangle and the template over it, which is saved as the
		// finished JPG. Because the template is drawn last, the photo only shows where the
		// template pixels let it through.
		ArrayList<PrintContents.PrintFile> lst = (ArrayList<PrintContents.PrintFile>) PrintContents.lstPrintFiles;
		for (int i = 0; i < lst.size(); ++i) {
			final int progress;
			Bitmap bitmapSrc = null;
			// Page 0 uses the cover image and page i uses info entry i-1. The info list therefore
			// needs at least size-1 entries.
			if (i == 0) {
				bitmapSrc = CommonUtils.getBitmap(Uri.parse("file://"
						+ mCalendarData.getCoverImg()), this);
			}
			else {

				bitmapSrc = CommonUtils.getBitmap(
						Uri.parse("file://" +
								((GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(i-1)).getmImg() ),
						LandCalendarActivity.this);
			}

			PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(i);
			Bitmap bitmapEdit = CommonUtils.getBitmap(
					Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), LandCalendarActivity.this, IMAGE_MAX_SIZE);
			// Applies the same center crop used on screen, so the saved page matches what the user
			// sees.
			bitmapEdit = getCropImage(p, bitmapEdit, i);

			// (1) 바닥 이미지를 프레임 크기로 그리기
			Bitmap bitmapDst = Bitmap.createBitmap(mFullFrameRect.width(),
					mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapDst);
			Paint paint = new Paint();
			canvas.drawBitmap(bitmapSrc, new Rect(0, 0,
					bitmapSrc.getWidth() - 1, bitmapSrc.getHeight() - 1),
					mFullFrameRect, paint);

			// (2) 위에서 만든 이미지에 사진+바닥사진+프레임을 합치기
			Bitmap bitmapCompleted = Bitmap.createBitmap(
					mFullFrameRect.width(), mFullFrameRect.height(),
					Bitmap.Config.ARGB_8888);
			Canvas canvasCompleted = new Canvas(bitmapCompleted);
			Paint paintCompleted = new Paint();
			RectF rectfSrc = new RectF(0, 0, 1940, 1476);

			if (i == 0) {
				rectfSrc = new RectF(mCalendarData.csx, mCalendarData.csy,
						mCalendarData.cex, mCalendarData.cey);
			}
			else {
				GlobalStat.LandCalendarInfo info =
						(GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(i-1);
				rectfSrc = new RectF(info.sx, info.sy, info.ex, info.ey);
			}
			canvasCompleted.drawBitmap(bitmapEdit, new Rect(0, 0,
					bitmapEdit.getWidth() - 1, bitmapEdit.getHeight() - 1),
					rectfSrc, paintCompleted);
			// 주의 여기서는 0, 0으로 출발한다!!!
			canvasCompleted.drawBitmap(bitmapDst, new Rect(0, 0,
					bitmapDst.getWidth() - 1, bitmapDst.getHeight() - 1),
					mFullFrameRect, paintCompleted);

			// The frame PNG is named by thumbnail id. resetImageSize and TaskSaveCurrentFrame read
			// it back from this path.
			PrintContents.lstPrintFiles.get(i).m_strFramePath = String.format("%s/%s_frame.png",
					GlobalConst.PRINT_CALENDAR_DIR,
					PrintContents.lstPrintFiles.get(i).m_lThumbnailId);
			Utils.saveBitmap2File(bitmapDst,
					PrintContents.lstPrintFiles.get(i).m_strFramePath, Bitmap.CompressFormat.PNG);
			PrintContents.lstPrintFiles.get(i).m_strCompletePath = String.format(
					"%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR,	mStrCompletePathPrefix +
							"_" + PrintContents.lstPrintFiles.get(i).m_lThumbnailId);
			Utils.saveBitmap2FileWith72Dpi(bitmapCompleted,
					PrintContents.lstPrintFiles.get(i).m_strCompletePath, Bitmap.CompressFormat.JPEG);

			// All per-page bitmaps are released in each loop pass, because a full-size ARGB bitmap
			// per page would otherwise pile up.
			bitmapDst.recycle();
			bitmapCompleted.recycle();
			bitmapEdit.recycle();

			// Integer percent of pages done. With 12 pages, after i=2 it is 3*100/12 = 25. A final
			// copy is passed to the UI thread, where the dialog must be updated.
			progress = (i+1) * 100 / lst.size();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dlgWait.setProgress(progress);
				}
			});

			bitmapSrc.recycle();
		}
	}

	/**
	 * Center-crops the bitmap to the aspect of page number's photo rectangle, unless the page is
	 * marked m_bCroped. A null bitmap is returned unchanged. For a 4000x3000 photo (1.33) and a
	 * 600x300 rectangle (2.0), the photo is relatively taller, so its height becomes 4000/2 =
	 * 2000, starting at y = (3000-2000)/2 = 500. The input is recycled when a new bitmap is made,
	 * so callers must use only the returned bitmap.
	 */
	private Bitmap getCropImage(PrintContents.PrintFile p, Bitmap frame, int number){

		if (!p.m_bCroped && frame != null) {

			int h = frame.getHeight();
			int w = frame.getWidth();

			float fw = w;
			float fh = h;
			float frameFactor = fw / fh;

			RectF rectfSrc = new RectF(0, 0, 1940, 1476);

			if (number == 0) {
				rectfSrc = new RectF(mCalendarData.csx, mCalendarData.csy,
						mCalendarData.cex, mCalendarData.cey);
			}
			else {
				GlobalStat.LandCalendarInfo info =
						(GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(number-1);
				rectfSrc = new RectF(info.sx, info.sy, info.ex, info.ey);
			}

			float fScaleW = rectfSrc.width();
			float fScaleH = rectfSrc.height();
			float factor = fScaleW / fScaleH;

			Bitmap result = null;
			if (frameFactor < factor) {
				int fNewHeight = (int) (fw / factor);
				result = Bitmap.createBitmap(frame, 0, (h - fNewHeight) / 2,
						w, fNewHeight);
			} else {
				int fNewWidth = (int) (fh * factor);
				result = Bitmap.createBitmap(frame, (w - fNewWidth) / 2, 0,
						fNewWidth, h);
			}

			// createBitmap은 원본을 그대로 돌려줄 수 있다
			if (result != frame) {
				frame.recycle();
			}
			return result;
		}

		return frame;
	}

	/**
	 * Rotates the bitmap by its file's EXIF orientation and mirrors it when the intent has isFront
	 * set. If the EXIF read fails, orientation stays 0 and no rotation is applied.
	 */
	private Bitmap modifyImage(String filePath, Bitmap bitmap) {
		int orientation = 0;
		try {
			// Exif정보를 기반으로 회전각도 구하기
			ExifInterface exif = new ExifInterface(filePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			bitmap = rotate(bitmap, 90);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			bitmap = rotate(bitmap, 180);
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			bitmap = rotate(bitmap, 270);
		}

		if (getIntent().getBooleanExtra("isFront", false)) {
			bitmap = flip(bitmap);
		}

		return bitmap;
	}

	/**
	 * Mirrors horizontally with a -1 x-scale. If memory runs out, the original is returned
	 * untouched. Otherwise the original is recycled unless createBitmap handed it back.
	 */
	private Bitmap flip(Bitmap bitmap) {
		if (bitmap == null)
			return bitmap;

		Bitmap bitmapNew = null;
		try {
			Matrix mat = new Matrix();
			mat.setScale(-1, 1);
			bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), mat, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}

		if (bitmap == bitmapNew)
			return bitmapNew;
		else {
			bitmap.recycle();
			return bitmapNew;
		}
	}

	/**
	 * Returns the input at once for 0 degrees or null. On OutOfMemoryError it keeps the original.
	 * Otherwise it recycles the original whenever a new bitmap was made.
	 */
	private Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null)
			return bitmap;

		Matrix mat = new Matrix();
		mat.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());

		Bitmap bitmapNew = null;
		try {
			bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), mat, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}

		if (bitmap == bitmapNew)
			return bitmapNew;
		else {
			bitmap.recycle();
			return bitmapNew;
		}
	}

	/**
	 * 스티커용 초기화
	 */
	private void initSticker() {
		// Sticker grid cells are a quarter of the display width.
		int itemWidth = (int) (CommonUtils.getDisplaySize(this).x / 4.0f);
		// The alpha bar consumes all touches so that they do not reach the parent listener below,
		// which would hide the bar.
		mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		// A touch down anywhere deselects every sticker and hides the alpha bar. Returning false
		// lets the touch still reach the child views.
		findViewById(R.id.parent).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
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
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				// Maps progress 0..100 to alpha 0..1, so 35 gives 0.35. Only user drags are
				// applied, so setting the thumb from code does not change the sticker.
				if (fromUser && currentStickerImageView != null)
					currentStickerImageView.setMyAlpha((float) progress / 100f);
			}
		});

		// The grid receives the on-screen page size, so new stickers are placed in page
		// coordinates.
		initStickerGrid(itemWidth, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}

	/**
	 * Shows page index's frame PNG and positions mLayoutMainWork over that page's photo rectangle
	 * in screen pixels. For example, a rectangle with left 100 and width 600 at RULE 0.5 gives
	 * leftMargin 50 and width 300.
	 */
	private void resetImageSize(int index) {
		if (m_bitmapFrame != null) {
			m_bitmapFrame.recycle();
			m_bitmapFrame = null;
		}

		m_bitmapFrame = Utils.getBitmapFromURL("file://"
				+ PrintContents.lstPrintFiles.get(index).m_strFramePath);
		mFrameBackground.setImageBitmap(m_bitmapFrame);

		RelativeLayout.LayoutParams old =
				(RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();

		RectF rect = new RectF(0, 0, 1940, 1476);

		if (index == 0) {
			rect = new RectF(mCalendarData.csx, mCalendarData.csy,
					mCalendarData.cex, mCalendarData.cey);
		}
		else {
			GlobalStat.LandCalendarInfo info =
					(GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(index-1);
			rect = new RectF(info.sx, info.sy, info.ex, info.ey);
		}
		old.leftMargin = (int) (rect.left * RULE);
		old.topMargin = (int) (rect.top * RULE);
		old.width = (int) ((rect.right - rect.left) * RULE);
		old.height = (int) ((rect.bottom - rect.top) * RULE);
		mLayoutMainWork.setLayoutParams(old);
		mLayoutMainWork.setVisibility(View.VISIBLE);
	}

	@Override
	public void showAlphaSeek(float alpha) {
		// -1 means no alpha applies, so the bar is hidden. Otherwise alpha 0.35 puts the thumb at
		// 35.
		if(alpha != -1) {
			((VerticalSeekBar)mSeekAlpha).setProgressAndThumb((int)(alpha*100));
		}
		else {
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}

	/**
	 * 탭전환에 따르는 처리
	 * @param index
	 */
	private void selectTab(int index) {
		// Every index hides the sticker grid and the alpha bar. Only index 3 toggles the sticker
		// set list and starts its hide timer; the others make it INVISIBLE rather than GONE.
		resetAllStickerActive();
		if(index == 0) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
		else if(index == 1) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
		else if(index == 2) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
		else if(index == 3) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			if(mListStickerSet.getVisibility() == View.VISIBLE) {
				mListStickerSet.setVisibility(View.GONE);;
			}
			else {
				mListStickerSet.setVisibility(View.VISIBLE);
				setTimeForHideMenu();
			}
		}
		else if(index == 4) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}

	@Override public void onClick(View v) {
		String path = String.format("%s/%s.jpg",
				GlobalConst.PRINT_CALENDAR_DIR,
				"temp" + System.currentTimeMillis());
		// The page being edited. Each editor below reads from it and writes back to its
		// edited-copy path.
		PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(mFrameNo);

		if (v.getId() == R.id.btn_gallery) {
			// Gallery in single-select mode. Its result arrives as request 7 with the chosen path.
			Intent i = new Intent(this, FolderGalleryWithUboxActivity.class);
			i.putExtra("key_one_select", true);
			startActivityForResult(i, 7);
		} else if (v.getId() == R.id.btn_effect) {
			selectTab(2);
			Intent intent = new Intent(this, FilterActivity.class);
			// The source is the edited copy once one exists, so filters stack on earlier edits.
			// The destination is always the edited-copy path.
			if (p.m_bChanged) {
				intent.putExtra("key_src_path", "file://"
						+ UtilsMe.getRealPrintImagePath(p.m_lThumbnailId,
						p.m_strExtId));
			} else {
				intent.putExtra("key_src_path", "file://" + p.m_strFullPath);
			}
			intent.putExtra("key_dst_path",
					UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
			intent.putExtra("type", 2);
			// Effect, rotate and crop all share request code 4, because each one writes the edited
			// copy and its result is handled the same way.
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_rotate) {
			Intent intent = new Intent(this, RotateActivity.class);
			if (p.m_bChanged) {
				intent.putExtra("key_src_path", "file://"
						+ UtilsMe.getRealPrintImagePath(p.m_lThumbnailId,
						p.m_strExtId));
			} else {
				intent.putExtra("key_src_path", "file://" + p.m_strFullPath);
			}
			intent.putExtra("key_dst_path",
					UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_crop) {
			// Like effect and rotate, crop starts from the edited photo once one exists. The page
			// rect size is passed as the crop ratio so the result matches the page aspect.
			Intent intent = new Intent(this, CropActivity.class);
			if (p.m_bChanged)
				intent.putExtra("key_src_path", "file://"
						+ UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
			else
				intent.putExtra("key_src_path", "file://"
						+ PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			intent.putExtra("key_dst_path",
					UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));

			RectF rect = new RectF(0, 0, 1940, 1476);

			if (mFrameNo == 0) {
				rect = new RectF(mCalendarData.csx, mCalendarData.csy,
						mCalendarData.cex, mCalendarData.cey);
			}
			else {
				GlobalStat.LandCalendarInfo info =
						(GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(mFrameNo-1);
				rect = new RectF(info.sx, info.sy, info.ex, info.ey);
			}

			// The ratio is truncated to whole template pixels.
			intent.putExtra("ratioX", (int) rect.width());
			intent.putExtra("ratioY", (int) rect.height());
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_sticker) {
			selectTab(3);
		} else if (v.getId() == R.id.btn_text) {
			selectTab(4);
			Intent intent = new Intent(this, ActivityInputText.class);
			// New text input comes back as request 5, where a new text sticker is added.
			startActivityForResult(intent, 5);
		} else if (v.getId() == R.id.btnTopRight) {
			// There is nothing to upload before the first page has been shown.
			if(mFrameNo == -1)
				return;
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);

			Bitmap bitmapSticker = getViewBitmap(mLayoutSticker);

			// The finishing variant of the save task waits for this page's JPG to be written
			// before it opens the upload screen and closes this activity.
			TaskSaveCurrentFrame task = new TaskSaveCurrentFrame(bitmapSticker, mFrameNo, true);
			task.execute();
		}
	}

	/**
	 * Renders v through its drawing cache with a transparent background and returns an independent
	 * copy, or null if no cache could be built. The view's cache flags and background color are
	 * restored afterwards. The copy is needed because destroyDrawingCache releases the cache
	 * bitmap.
	 */
	public static final Bitmap getViewBitmap(View v) {
		// 에디트 비트맵 가져오기
		v.clearFocus();
		v.setPressed(false);

		// "Save the current drawing cache".
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// "Save the current drawing cache background".
		int bgColor = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-zero background must be discarded, or buildDrawingCache could
		// reuse it without transparency.
		if (bgColor != 0) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();

		if (cacheBitmap == null) {
			RuntimeException e = new RuntimeException();
			Log.e("Get Edit bitmap",
					"failed getViewBitmap(" + v + ")", e);

			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0,
				cacheBitmap.getWidth(), cacheBitmap.getHeight(),
				new Matrix(), true);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(bgColor);

		return bitmap;
	}

	@Override public void onActivityResult(int requestCode, int resultCode,
										   Intent data) {
		// Request codes: 4 means an edited copy was written, 5 is a new text sticker, 6 edits the
		// current text sticker, and 7 is a new photo from the gallery. Each accepted result
		// refreshes the display and re-renders the current page's JPG.
		switch (requestCode) {
			case 4:
				if (resultCode == RESULT_OK) {
					PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(mFrameNo);
					// m_bCroped is cleared so the page crop is applied to the new edited copy.
					// m_bChanged makes later loads use that copy.
					p.m_bCroped = false;
					p.m_bChanged = true;

					if (m_currentBitmap != null) {
						m_currentBitmap.recycle();
						m_currentBitmap = null;
					}

					m_currentBitmap = CommonUtils.getBitmap(Uri
									.parse("file://"
											+ UtilsMe.getRealPrintImagePath(
											p.m_lThumbnailId, p.m_strExtId)),
							LandCalendarActivity.this);

					m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo),
							m_currentBitmap, mFrameNo);

					mImgThumb.setImageBitmap(m_currentBitmap);
					saveCurrentFrame();
				}
				break;
			case 5:
				if (resultCode == RESULT_OK) {
					TextStickerInfo info = (TextStickerInfo) data
							.getSerializableExtra("data");

					// The text sticker is sized to the on-screen page, matching the sticker layer
					// it joins.
					EditStickerTextImageView textImageView = new EditStickerTextImageView(
							LandCalendarActivity.this, info.text, info.backPos,
							LAYOUT_WIDTH, LAYOUT_HEIGHT);
					mLayoutSticker.addView(textImageView);
					textImageView.setIsResponse(true);
					textImageView.setActivated(true);
					textImageView.setIsEditing(false);
					textImageView.setTextInfo(info);
					saveCurrentFrame();
				}
				break;
			case 6:
				if (resultCode == RESULT_OK) {
					TextStickerInfo info = (TextStickerInfo) data
							.getSerializableExtra("data");
					// mCurrentTextSticker was set through setCurrentStickerImage by the sticker
					// that opened the editor in openTextFragment.
					mCurrentTextSticker.setIsResponse(true);
					mCurrentTextSticker.setActivated(true);
					mCurrentTextSticker.setIsEditing(false);
					mCurrentTextSticker.setTextInfo(info);
					mCurrentTextSticker.setText(info.text);
					saveCurrentFrame();
				}
				break;
			case 7:
				if (resultCode == RESULT_OK) {
					String strImgPath = data.getStringExtra("key_dst_path");
					PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(mFrameNo);
					p.m_bCroped = false;
					// The gallery photo becomes the page's original, and any edited copy is
					// ignored from now on.
					p.m_bChanged = false;
					p.m_strFullPath = strImgPath;

					if (m_currentBitmap != null) {
						m_currentBitmap.recycle();
						m_currentBitmap = null;
					}

					m_currentBitmap = CommonUtils.getBitmap(Uri
							.parse("file://" + strImgPath), LandCalendarActivity.this);
					m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo),
							m_currentBitmap, mFrameNo);
					mImgThumb.setImageBitmap(m_currentBitmap);
					saveCurrentFrame();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key first deactivates the first active sticker, then closes open panels. A
		// visible frame grid is hidden and the exit prompt still follows. Only when nothing else
		// applies does it ask before leaving.
		for(int i = 0 ; i < mLayoutSticker.getChildCount(); i++) {
			View v = mLayoutSticker.getChildAt(i);
			if(v instanceof EditStickerImageView) {
				if(((EditStickerImageView) v).isActive()) {
					((EditStickerImageView) v).setActive(false);
					mLayoutAlpha.setVisibility(View.GONE);
					return;
				}
			}
			else if(v instanceof EditStickerTextImageView) {
				if(((EditStickerTextImageView) v).isActive()) {
					((EditStickerTextImageView) v).setActive(false);
					return;
				}
			}
		}
		if(mGridFrame.getVisibility() == View.VISIBLE) {
			mGridFrame.setVisibility(View.GONE);
		}
		else if(mLayoutGridViews.getVisibility() == View.VISIBLE) {
			mLayoutGridViews.setVisibility(View.GONE);
			return;
		}
		else if(mListStickerSet.getVisibility() == View.VISIBLE) {
			mListStickerSet.setVisibility(View.GONE);
			return;
		}
		confirmFinish();
	}

	/**
	 * Yes closes the activity without uploading. No only dismisses the dialog.
	 */
	public void confirmFinish() {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder( this , AlertDialog.THEME_HOLO_LIGHT);
		alertDlg.setMessage("편집하신 내용을 취소 하시겠습니까?");
		alertDlg.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDlg.setNegativeButton(R.string.string_no, null );
		alertDlg.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending auto-hide so it does not run against a destroyed activity.
		mTabHideHandler.removeMessages(0);
	}
	//////////////////////////////////텍스트 스티커 지원 루틴///////////////////////////////////
	EditStickerTextImageView mCurrentTextSticker = null;
	
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView imageView) {
		// Called by text stickers so that request 6 knows which sticker to update.
		mCurrentTextSticker = imageView;
	}

	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}

	@Override
	public void openTextFragment() {
		// Opens the text editor prefilled with the current sticker's data. The result comes back
		// as request 6.
		TextStickerInfo info = mCurrentTextSticker.getTextInfo();
		Intent intent = new Intent(this ,ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", info);
		startActivityForResult(intent,6);
	}

	@Override
	public RelativeLayout getParentLayout() {
		// Text stickers attach to the same layer that is snapshotted into the page JPG.
		return mLayoutSticker;
	}

	@Override
	public void setCursorPosition(int position) {
	}
	
	/**
	 * Fades out the sticker set list. If the sticker grid is open, it waits another 5 seconds
	 * instead, so the list stays up while stickers are being picked.
	 */
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutGridViews.getVisibility() != View.VISIBLE) {
				if(mListStickerSet.getVisibility() == View.VISIBLE) {
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(LandCalendarActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			}
			else {
		    	mTabHideHandler.removeMessages(0);
		    	mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};	

	@Override
	public void setTimeForHideMenu() {
    	// Removing first keeps at most one pending hide, so the 5 seconds always count from the
    	// latest call.
    	mTabHideHandler.removeMessages(0);
    	mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Fades out the edit bar when it is visible. If it is already hidden, it reschedules itself
	 * every 5 seconds.
	 */
	Handler mMenuHideHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mLayoutEdit.getVisibility() == View.VISIBLE) {
					mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(LandCalendarActivity.this,
							R.anim.alpha_disappear));
					mLayoutEdit.setVisibility(View.GONE);
				} else {
					mMenuHideHandler.removeMessages(0);
					mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		};

	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Builds every page once, behind a non-cancelable progress dialog that initImages updates, and
	 * then shows page 0.
	 */
	private class TaskInitCalendar extends AsyncTask<Void, Void, Void> {

		private ProgressDialog m_dlgWait;

		public TaskInitCalendar() {
		};

		@Override protected void onPreExecute() {
			super.onPreExecute();

			// The dialog field is set only in this method, so a fresh task always reaches the
			// creation below.
			if (m_dlgWait != null) {
				if (m_dlgWait.isShowing()) {
					m_dlgWait.dismiss();
				}
			}

			m_dlgWait = new CustomProgressDialog(LandCalendarActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage(getResources().getString(
					R.string.making_calendar));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override protected Void doInBackground(Void... arg0) {
			initImages(m_dlgWait);
			return null;
		}

		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				if (m_dlgWait.isShowing()) {
					m_dlgWait.dismiss();
				}
			}
			m_dlgWait = null;

			// Runs on the UI thread after all frame PNGs exist, which resetImageSize needs.
			loadImage(0, true);
		}
	}

	/**
	 * Re-renders one page's finished JPG by drawing its cropped photo into the photo rectangle,
	 * the frame PNG over the whole page and the sticker snapshot on top. With isFinish it then
	 * opens the upload screen and closes this activity. The page index is fixed at construction,
	 * so a later page switch does not change which page is written.
	 */
	private class TaskSaveCurrentFrame extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		Bitmap bitmapSticker;
		int frameNo;
		boolean isFinish = false;


		/**
		 * Used for a normal save. The rendered page is written without leaving the activity.
		 */
		public TaskSaveCurrentFrame(Bitmap bitmapSticker, int frameNo) {
			this.bitmapSticker = bitmapSticker;
			this.frameNo = frameNo;
			this.isFinish = false;
		}

		public TaskSaveCurrentFrame(Bitmap bitmapSticker, int frameNo, boolean isFinish) {
			this.bitmapSticker = bitmapSticker;
			this.frameNo = frameNo;
			this.isFinish = isFinish;
		}

		@Override protected void onPreExecute() {
			super.onPreExecute();
			// Only the finishing save shows a blocking dialog, so the user cannot edit while the
			// last page is being written.
			if(isFinish) {
				if (m_dlgLoading != null) {
					if (m_dlgLoading.isShowing()) {
						m_dlgLoading.dismiss();
					}
				}

				m_dlgLoading.show();
			}
		}

		@Override protected Void doInBackground(Void... arg0) {
			PrintContents.PrintFile p = PrintContents.lstPrintFiles.get(frameNo);

			Bitmap bitmapEdit;
			if (p.m_bChanged) {
				bitmapEdit = CommonUtils.getBitmap(Uri.parse("file://"
								+ UtilsMe.getRealPrintImagePath(p.m_lThumbnailId,
								p.m_strExtId)),
						LandCalendarActivity.this);
			} else {
				bitmapEdit = CommonUtils.getBitmap(Uri.parse("file://"
						+ p.m_strFullPath), LandCalendarActivity.this);
			}
			Bitmap bitmapFrame = Utils.getBitmapFromURL("file://"
					+ PrintContents.lstPrintFiles.get(frameNo).m_strFramePath);

			// Uses the same crop as the display and the first composition, so saved pages match
			// the screen.
			bitmapEdit = getCropImage(p, bitmapEdit, frameNo);

			// (1) 사진을 달력 사진 영역에 그리기
			Bitmap bitmapDst = Bitmap.createBitmap(CommonUtils.LAND_CALENDAR_WIDTH,
					CommonUtils.LAND_CALENDAR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapDst);
			Paint paint = new Paint();
			Rect rectSrc = new Rect(0, 0, bitmapEdit.getWidth() - 1,
					bitmapEdit.getHeight() - 1);

			RectF rectfDst = new RectF(0, 0, 1940, 1476);

			if (frameNo == 0) {
				rectfDst = new RectF(mCalendarData.csx, mCalendarData.csy,
						mCalendarData.cex, mCalendarData.cey);
			}
			else {
				GlobalStat.LandCalendarInfo info =
						(GlobalStat.LandCalendarInfo) mCalendarData.getMcInfoList().get(frameNo-1);
				rectfDst = new RectF(info.sx, info.sy, info.ex, info.ey);
			}

			// The photo goes first, so the frame drawn next covers it outside the photo area.
			canvas.drawBitmap(bitmapEdit, rectSrc, rectfDst, paint);
			canvas.drawBitmap(bitmapFrame, new Rect(0, 0,
					bitmapFrame.getWidth() - 1, bitmapFrame.getHeight() - 1),
					mFullFrameRect, paint);

			// The sticker snapshot is screen-sized with the page's aspect, so stretching it to the
			// full template keeps stickers in their on-screen positions.
			Rect rectSticker = new Rect(0,0,bitmapSticker.getWidth() - 1, bitmapSticker.getHeight() - 1);
			canvas.drawBitmap(bitmapSticker, rectSticker, mFullFrameRect, paint);

			PrintContents.lstPrintFiles.get(frameNo).m_strCompletePath = String.format(
					"%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR,
					mStrCompletePathPrefix +
							"_" + PrintContents.lstPrintFiles.get(frameNo).m_lThumbnailId);
			Utils.saveBitmap2FileWith72Dpi(bitmapDst,
					PrintContents.lstPrintFiles.get(frameNo).m_strCompletePath, Bitmap.CompressFormat.JPEG);

			// The task owns the sticker snapshot and releases it along with every other bitmap it
			// created.
			bitmapSticker.recycle();
			bitmapSticker = null;

			bitmapDst.recycle();

			bitmapEdit.recycle();

			bitmapFrame.recycle();

			return null;
		}

		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(isFinish) {
				if (m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();

				// Clears the sticker views before leaving, since their contents are already in the
				// saved JPG.
				mLayoutSticker.removeAllViews();

				Intent intent = new Intent(LandCalendarActivity.this, SquarePackUploadActivity.class);
				// Tells the upload screen the pages come from the calendar flow and passes the
				// calendar index it was opened with.
				intent.putExtra("key_from_where", GlobalConst.WHERE_CALENDAR);
				intent.putExtra("key_cidx", mCidx);
				overridePendingTransition(0, 0);
				startActivity(intent);

				finish();
			}
		}
	}
}
