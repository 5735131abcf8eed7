/*
 * Builds and edits a day-per-page photo calendar, one page for each entry in
 * PrintContents.lstPrintFiles. On start, a background task draws every page's calendar overlay
 * (weekday, day number, month title and a mini month grid), saves it as a PNG, and saves a first
 * composite with the photo under it as a JPEG. The activity then shows one page at a time:
 * loadImage saves the page being left (photo, overlay and sticker layer flattened by
 * saveCurrentFrame) and parks its sticker views on its PrintFile, then mHandler lays out the new
 * page once the container has a size. Effect, rotate, crop, gallery and text screens return
 * through onActivityResult, which reloads the photo and saves the composite again. The upload
 * button saves the open page and hands over to the upload screen.
 */
package com.alleno.photo.print.mcalendar;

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
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.alleno.photo.print.polariodpack.utils.PortfolioFrameAdapter;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AbsHListView.OnScrollListener;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar editor screen; it also acts as the text-sticker host through BaseInputTextInterface,
 * keeping the sticker being edited so the input screen can update it.
 */
@SuppressLint("NewApi")
public class MCalendarActivity extends BaseStickerActivity implements OnClickListener, BaseInputTextInterface
{
	private ImageView mImgPrev, mImgNext, mImgThumb;
	private TextView mTextIndexImage;

	private ProgressBar pb_loading;
	
	GlobalStat globalStat;

	RelativeLayout mLayoutContainer, mLayoutMain, mLayoutMainWork, mLayoutFrame;
	LinearLayout mLayoutEdit;
	GridView mGridFrame;
	ImageView mImgFrameShadow;
	HListView mListImage;
	PackImageAdapter mPackImageAdapter;
	List<GlobalStat.PackInfo> mListFrameData = new ArrayList<>();

	ImageView mFrameBackground;
	/**
	 * Card size in the same units as mFullFrameRect, taken from CommonUtils in onCreate;
	 * CARD_WIDTH is the divisor for RULE, so it must be set before mHandler first runs.
	 */
	int CARD_WIDTH = 0;
	int CARD_HEIGHT = 0;

	/**
	 * Shadow border on each side of the page; onCreate replaces it with 8dp in pixels, and
	 * mHandler subtracts it twice from each container dimension.
	 */
	int SHADOW_MARGIN = 1;

	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	/**
	 * Screen pixels per card unit, set by mHandler; resetImageSize uses it to place the photo
	 * window on screen.
	 */
	float RULE = 1.0f;

	protected PortfolioFrameAdapter mFrameAdapter;

	/**
	 * Index of the page on screen; -1 until the first loadImage, which is how loadImage knows
	 * there is no previous page to save.
	 */
	int mFrameNo = -1;
	/**
	 * Photo window inside the full page, in page coordinates: 953 wide and 1105 high. getCropImage
	 * crops photos to this ratio, and CropActivity gets it as ratioX/ratioY.
	 */
	RectF mFrameRect = new RectF(49, 49, 1002, 1154);
	/**
	 * Size of every composite and overlay bitmap; 1050/1500 is 0.7, the same ratio mHandler fits
	 * the on-screen page to.
	 */
	Rect mFullFrameRect = new Rect(0, 0, 1050, 1500);
	
	/**
	 * Calendar id from the "key_cidx" extra; it selects curCalendarInfo and is passed on to the
	 * upload screen as "key_size_id".
	 */
	int m_nSizeId = -1;
	int m_nTidx;
	/**
	 * Cropped photo shown in mImgThumb; it is recycled before each replacement and on upload.
	 */
	Bitmap m_currentBitmap = null;
	/**
	 * Overlay PNG of the page on screen, loaded by resetImageSize and drawn over the photo by
	 * saveCurrentFrame.
	 */
	Bitmap m_bitmapFrame = null;

	/**
	 * Lays out the page chosen by loadImage. Until the container has been measured (width 0), it
	 * polls again every 100 ms.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (mLayoutContainer.getWidth() > 0)
			{
				SCREEN_WIDTH = mLayoutContainer.getWidth() - SHADOW_MARGIN * 2;
				SCREEN_HEIGHT = mLayoutContainer.getHeight() - SHADOW_MARGIN * 2;
				// Fits a 0.7 (width/height) page into the container. For a 1000x1600 space the
				// ratio is 0.625, so width stays 1000 and height becomes 1428; for 1000x1200
				// (0.83) height stays 1200 and width becomes 840.
				if (0.7f > (float) SCREEN_WIDTH / SCREEN_HEIGHT)
				{
					LAYOUT_WIDTH = SCREEN_WIDTH;
					LAYOUT_HEIGHT = (int) (SCREEN_WIDTH / 0.7f);
				} else
				{
					LAYOUT_HEIGHT = SCREEN_HEIGHT;
					LAYOUT_WIDTH = (int) (SCREEN_HEIGHT * 0.7f);
				}

				// Must run before resetImageSize, which scales mFrameRect by RULE.
				RULE = (float) LAYOUT_WIDTH / CARD_WIDTH;

				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
				// The shadow is the page plus the margin on both sides, so it shows SHADOW_MARGIN
				// around the page.
				rp.width = LAYOUT_WIDTH + SHADOW_MARGIN * 2;
				rp.height = LAYOUT_HEIGHT + SHADOW_MARGIN * 2;
				mImgFrameShadow.setLayoutParams(rp);
				mImgFrameShadow.setVisibility(View.VISIBLE);

				rp = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
				rp.width = LAYOUT_WIDTH;
				rp.height = LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(rp);

				rp = (RelativeLayout.LayoutParams) mLayoutSticker.getLayoutParams();
				rp.width = LAYOUT_WIDTH;
				rp.height = LAYOUT_HEIGHT;
				mLayoutSticker.setLayoutParams(rp);

				// Loads this page's overlay and places the photo window before the photo itself is
				// decoded.
				resetImageSize(mFrameNo);
				if (null != m_currentBitmap)
				{
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}

				// Shows the edited file once effect, rotate or crop has produced one (m_bChanged);
				// otherwise it shows the original photo.
				PrintFile pi = PrintContents.lstPrintFiles.get(mFrameNo);
				if (pi.m_bChanged)
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId)), MCalendarActivity.this);
				else
					m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + pi.m_strFullPath), MCalendarActivity.this);
				m_currentBitmap = getCropImage(pi, m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);
				// Restores the sticker views that loadImage moved onto this PrintFile when the
				// user last left the page. loadImage detached them from the layout, so they can be
				// added here.
				if (pi.m_listStickers != null)
				{
					for (int i = 0; i < pi.m_listStickers.size(); i++)
					{
						mLayoutSticker.addView(pi.m_listStickers.get(i));
					}
				}

				initSticker();
				// Tab 1 only deactivates stickers and closes the sticker panels.
				selectTab(1);
				if (m_dlgLoading.isShowing())
					m_dlgLoading.dismiss();
			} else
			{
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	/**
	 * Shown by loadImage and dismissed by mHandler once the new page is on screen.
	 */
	ProgressDialog m_dlgLoading;
	
	/**
	 * Text sticker chosen for editing, set through setCurrentStickerImage; openTextFragment and
	 * request code 6 both need it to be non-null.
	 */
	EditStickerTextImageView mCurrentTextSticker = null;
	/**
	 * Wires the views and buttons, reads the calendar id and template index (both default to 0),
	 * then starts TaskInitCalendar. SHADOW_MARGIN and the card size are set here, before any page
	 * can be laid out.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// color of statusBar
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}

		setContentView(R.layout.activity_polariod_pack);

		m_dlgLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgLoading.setTitle("");
		m_dlgLoading.setMessage(getResources().getString(R.string.loading));
		m_dlgLoading.setCancelable(false);
		
		globalStat = (GlobalStat) getApplication();
		
		m_nSizeId = getIntent().getIntExtra("key_cidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		
		// Supplies the year and month used to draw every page.
		curCalendarInfo = globalStat.getCalendarInfoByCidx(m_nSizeId);
		
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_photo_print_calender);
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				onBackPressed();
			}
		});
		
		((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_upload);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

		// 8dp in pixels; on a density-2 screen this is 16.
		SHADOW_MARGIN = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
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

		// stickers
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		mListImage = (HListView) findViewById(R.id.lv_imagelist);
		mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		pb_loading = (ProgressBar)findViewById(R.id.pb);

		// Any touch on the photo shows the edit bar and restarts its 5-second auto-hide. Returning
		// false leaves the touch unconsumed.
		mImgThumb.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				mLayoutEdit.setVisibility(View.VISIBLE);
				setTimeForHideEdit();
				return false;
			}
		});

		// Scrolling the sticker-set list restarts its 5-second auto-hide, so it does not vanish
		// while in use.
		mListStickerSet.setOnScrollListener(new OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState)
			{
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			
			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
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

		CARD_WIDTH = CommonUtils.CALENDAR_WIDTH;
		CARD_HEIGHT = CommonUtils.CALENDAR_HEIGHT;
		
		// Prev and next step one page; loadImage hides the arrow at either end, so the index stays
		// in range.
		mImgPrev.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loadImage(mFrameNo - 1, true);
			}
		});
		mImgNext.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				loadImage(mFrameNo + 1, true);
			}
		});
		initFrameList();
	}

	/**
	 * Year and month of the calendar, looked up by m_nSizeId in onCreate.
	 */
	GlobalStat.CalendarInfo curCalendarInfo;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @SuppressWarnings("unchecked")
	private void initFrameList()
	{
		new TaskInitCalendar().execute();
	}

	/**
	 * Shows a non-cancelable progress dialog while initImages renders every page off the UI
	 * thread, then sets up the thumbnail strip and opens page 0.
	 */
	private class TaskInitCalendar extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog m_dlgWait;
		public TaskInitCalendar()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (m_dlgWait != null)
				if (m_dlgWait.isShowing())
					m_dlgWait.dismiss();
			m_dlgWait = new CustomProgressDialog(MCalendarActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage(getResources().getString(R.string.making_calendar));
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The dialog is passed in so initImages can post progress to it from the worker
			// thread.
			initImages(m_dlgWait);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// The strip is created only after every page has been rendered.
			mPackImageAdapter = new PackImageAdapter(MCalendarActivity.this, R.layout.item_pack_image);
			mListImage.setAdapter(mPackImageAdapter);
			mListImage.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
				{
					loadImage(position, false);
				}
			});

			if (m_dlgWait != null)
				if (m_dlgWait.isShowing())
					m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// true, so the strip also scrolls to page 0.
			loadImage(0, true);
		}
		
	}
	
	/**
	 * Switches the editor to page nIndex. If a page is open, it first deactivates its stickers,
	 * saves its composite and moves its sticker views onto its PrintFile. Then it sets mFrameNo
	 * and posts mHandler, which lays out and shows the new page.
	 */
	private void loadImage(int nIndex, boolean bUpdateImageList)
	{
		m_dlgLoading.show();
		
		findViewById(R.id.btn_frame).setVisibility(View.GONE);
		findViewById(R.id.index_image).setVisibility(View.VISIBLE);

		if (nIndex == 0)
			mImgPrev.setVisibility(View.INVISIBLE);
		else
			mImgPrev.setVisibility(View.VISIBLE);
		
		// With one page, index 0 hides both arrows.
		if (nIndex >= PrintContents.lstPrintFiles.size() - 1)
			mImgNext.setVisibility(View.INVISIBLE);
		else
			mImgNext.setVisibility(View.VISIBLE);
		
		// 1. 이전번 편집결과 Save
		if (mFrameNo != -1)
		{
			// Deactivates stickers before the sticker layer is snapshotted, presumably so
			// selection handles do not appear in the saved image.
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);

			// save current image (this.mFrameNo)
			saveCurrentFrame();
			mPackImageAdapter.notifyDataSetChanged();

			PrintFile pi = PrintContents.lstPrintFiles.get(mFrameNo);
			if (pi.m_listStickers != null)
				pi.m_listStickers.clear();
			// Keeps the live view objects, not copies, so mHandler can add the same stickers back
			// later.
			for (int i = 0; i < mLayoutSticker.getChildCount(); i++)
			{
				View child = mLayoutSticker.getChildAt(i);
				if (pi.m_listStickers == null)
					pi.m_listStickers = new ArrayList<View>();
				pi.m_listStickers.add(child);
			}
			// Detaches the views so they have no parent when re-added for their page, and so they
			// do not show on the next page.
			mLayoutSticker.removeAllViews();
		}

		// Page counter; nIndex 0 of 31 shows "1/31".
		mTextIndexImage.setText(String.valueOf(nIndex + 1) + "/" + String.valueOf(PrintContents.lstPrintFiles.size()));
		// Set before mHandler runs, because the handler reads mFrameNo to choose the page.
		mFrameNo = nIndex;
		if (bUpdateImageList)
			mListImage.setSelection(nIndex);
		
		// 2. 새로운 영상 초기화
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Rebuilds the finished page for mFrameNo and writes it to m_strCompletePath. It needs
	 * m_bitmapFrame to hold this page's overlay and the sticker layer to hold this page's
	 * stickers.
	 */
	private void saveCurrentFrame()
	{
		PrintFile pi = PrintContents.lstPrintFiles.get(mFrameNo);
		// Snapshot of the sticker layer at its on-screen size.
		Bitmap sticker = getViewBitmap(mLayoutSticker);
		Bitmap photo = null;
		if (pi.m_bChanged)
		{
			photo = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId)), this);
		}
		else
		{
			photo = CommonUtils.getBitmap(Uri.parse("file://" + pi.m_strFullPath), this);
		}
		
		// Crops to the photo window's ratio unless the photo is already marked as cropped.
		photo = getCropImage(pi, photo);
		
		Bitmap result = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		Rect rsrc = null;
		rsrc = new Rect(0, 0, photo.getWidth() - 1, photo.getHeight() - 1);
		// The photo goes in first, then the overlay is drawn over the full page on top of it.
		canvas.drawBitmap(photo, rsrc, mFrameRect, paint);

		rsrc = new Rect(0, 0, m_bitmapFrame.getWidth() - 1, m_bitmapFrame.getHeight() - 1);
		canvas.drawBitmap(m_bitmapFrame, rsrc, mFullFrameRect, paint);

		rsrc = new Rect(0, 0, sticker.getWidth() - 1, sticker.getHeight() - 1);
		Rect rdst = new Rect(mFullFrameRect);
		// Stretches the screen-sized sticker snapshot to the full 1050x1500 page, matching the
		// page's on-screen placement.
		canvas.drawBitmap(sticker, rsrc, rdst, paint);
		
		pi.m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, pi.m_lThumbnailId); 
		// Saves at twice the page size, 2100x3000.
		Bitmap tmpBitmap2 = Bitmap.createScaledBitmap(result, result.getWidth() * 2, result.getHeight() * 2, true);
		
		Utils.saveBitmap2FileWith72Dpi(tmpBitmap2, pi.m_strCompletePath, Bitmap.CompressFormat.JPEG);
		
		sticker.recycle();
		tmpBitmap2.recycle();
		result.recycle();
		photo.recycle();
	}

	/**
	 * Runs on the worker thread. For each print file i, it draws a page for day i+1 of the
	 * calendar month, saves the overlay alone as a PNG (m_strFramePath), and saves a doubled JPEG
	 * with the cropped photo under it (m_strCompletePath).
	 */
	private void initImages(ProgressDialog dlgWait)
	{
		ArrayList<PrintFile> plist = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;

		// Shared background for all pages; it is decoded once and recycled after the loop.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calender_bg);

		for (int i = 0; i < plist.size(); i++)
		{
			// Always uses the original photo path; edits are not applied at this stage.
			Bitmap photo = CommonUtils.getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath), this);
			photo = getCropImage(plist.get(i), photo);
			
			Bitmap result = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			Rect rsrc = null;
			rsrc = new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
			Rect rdst = new Rect(mFullFrameRect);
			canvas.drawBitmap(bitmap, rsrc, rdst, paint);

			Calendar start = Calendar.getInstance();
			// Calendar months are zero-based, hence getCalmonth() - 1; the day is i + 1, so file i
			// becomes day i + 1.
			start.set(curCalendarInfo.getCalyear(), curCalendarInfo.getCalmonth() - 1, i + 1);

			paint.setColor(0xFF333333);
			paint.setTextSize(60);
			paint.setTextAlign(Align.CENTER);
			// Weekday name in Korean, centered at x = 200 above the large day number.
			canvas.drawText(start.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.KOREA), 200, 1250, paint);

			// DAY_OF_WEEK runs from 1 (Sunday), so 0 after subtracting 1 means Sunday, which gets
			// its own color.
			if (start.get(Calendar.DAY_OF_WEEK) - 1 == 0)
				paint.setColor(0xFFBD5D5E);
			else
				paint.setColor(0xFFAAAAAA);

			paint.setTextSize(200);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText(String.valueOf(i + 1), 200, 1450, paint);

			paint.setColor(0xFF333333);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextAlign(Align.LEFT);
			paint.setTextSize(30);
			// Month number then English month name, so month 3 reads "3 March".
			canvas.drawText(String.valueOf(curCalendarInfo.getCalmonth()) + " " + String.format(Locale.US, "%tB", start), 715, 1210, paint);

			paint.setColor(0xFFCCCCCC);
			canvas.drawLine(700, 1235, 1000, 1235, paint);

			// Resets to the 1st to find the weekday column where the mini grid starts.
			start.set(curCalendarInfo.getCalyear(), curCalendarInfo.getCalmonth() - 1, 1);

			int dayOfWeek = start.get(Calendar.DAY_OF_WEEK) - 1;
			// Subtracts the days in the first row; if more than 28 remain, the grid needs six rows
			// and uses 36-pixel rows instead of 45. A 31-day month starting Saturday (column 6)
			// leaves 30, giving 36.
			int lineHeight = (plist.size() - (7 - dayOfWeek) > 28 ? 36 : 45);

			int span = 45;
			// 45-pixel columns from x = 715; a month starting Wednesday (column 3) puts day 1 at x
			// = 850.
			int x = 715 + span * dayOfWeek;
			int y = 1280;
			// Draws one number per print file, so the grid's length follows the list size.
			for (int pos = 0; pos < plist.size(); pos++)
			{
				if (dayOfWeek == 0)
					paint.setColor(0xFFBD5D5E);
				else
					paint.setColor(0xFF666666);
				paint.setTextSize(25);
				paint.setTextAlign(Align.CENTER);
				canvas.drawText(String.valueOf(pos + 1), x, y, paint);

				x += span;
				dayOfWeek++;
				// Wraps after Saturday back to the first column, one row down.
				if (dayOfWeek == 7)
				{
					x = 715;
					dayOfWeek = 0;
					y += lineHeight;
				}
			}

			// Composite for the JPEG: the photo in its window first, then the overlay on top.
			Bitmap frame = Bitmap.createBitmap(mFullFrameRect.width(), mFullFrameRect.height(), Bitmap.Config.ARGB_8888);
			Canvas cnvFrame = new Canvas(frame);
			Paint mPaint = new Paint();
			rsrc = new Rect(0, 0, photo.getWidth() - 1, photo.getHeight() - 1);
			cnvFrame.drawBitmap(photo, rsrc, mFrameRect, mPaint);
			rsrc = new Rect(0, 0, result.getWidth() - 1, result.getHeight() - 1);
			cnvFrame.drawBitmap(result, rsrc, mFullFrameRect, mPaint);

			PrintContents.lstPrintFiles.get(i).m_strFramePath = String.format("%s/%s_frame.png", GlobalConst.PRINT_CALENDAR_DIR, PrintContents.lstPrintFiles.get(i).m_lThumbnailId);
			// The PNG holds only the overlay, which resetImageSize later reloads for editing.
			Utils.saveBitmap2File(result, PrintContents.lstPrintFiles.get(i).m_strFramePath, Bitmap.CompressFormat.PNG);
			
			PrintContents.lstPrintFiles.get(i).m_strCompletePath = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, PrintContents.lstPrintFiles.get(i).m_lThumbnailId); 
			Bitmap tmpBitmap2 = Bitmap.createScaledBitmap(frame, frame.getWidth() * 2, frame.getHeight() * 2, true);
			
			Utils.saveBitmap2FileWith72Dpi(tmpBitmap2, PrintContents.lstPrintFiles.get(i).m_strCompletePath, Bitmap.CompressFormat.JPEG);
			
			result.recycle();
			tmpBitmap2.recycle();
			frame.recycle();
			photo.recycle();

			// Integer percent done; with 31 files, the first pass reports 3. It is posted to the
			// UI thread because it updates the dialog.
			final int progress = (i + 1) * 100 / plist.size();
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					dlgWait.setProgress(progress);
				}
			});
		}
		

		bitmap.recycle();
	}

	/**
	 * Center-crops a photo to mFrameRect's ratio (953/1105, about 0.862) unless m_bCroped is set,
	 * and recycles the input. A null bitmap is returned as null.
	 */
	private Bitmap getCropImage(PrintFile pi, Bitmap bitmap)
	{
		if (!pi.m_bCroped && bitmap != null)
		{
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			float rate = mFrameRect.width() / mFrameRect.height();
			float oldRate = (float) width / (float) height;
			Bitmap srcBitmap = null;

			// A narrower photo keeps its width and loses top and bottom. For 1200x1600 (0.75),
			// height becomes 1391 and the crop starts 104 pixels down.
			if (oldRate < rate)
			{
				height = (int) (width / rate);
				srcBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - height) / 2, width, height);
			} else
			{
				width = (int) (height * rate);
				srcBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, height);
			}
			bitmap.recycle();
			bitmap = srcBitmap;
		}
		return bitmap;
	}

	@SuppressWarnings("unused")
	private Bitmap modifyImage(String path, Bitmap bitmap)
	{
		ExifInterface exif;
		int outerRotation = 0;
		try
		{
			exif = new ExifInterface(path);
			outerRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		if (outerRotation == ExifInterface.ORIENTATION_ROTATE_90)
		{
			bitmap = rotate(bitmap, 90);
		} else if (outerRotation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			bitmap = rotate(bitmap, 180);
		} else if (outerRotation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			bitmap = rotate(bitmap, 270);
		}

		if (getIntent().getBooleanExtra("isFront", false))
		{
			bitmap = flip(bitmap);
		}

		return bitmap;
	}

	@SuppressWarnings("unused")
	private Bitmap flip(Bitmap bitmap)
	{
		if (bitmap == null)
			return bitmap;

		Bitmap result = null;

		try
		{
			Matrix matrix = new Matrix();

			matrix.setScale(-1, 1);

			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return bitmap;
		}

		if (bitmap == result)
		{
			return result;
		}

		bitmap.recycle();
		return result;
	}

	@SuppressWarnings("unused")
	private Bitmap rotate(Bitmap bitmap, int degrees)
	{
		if (degrees != 0 && bitmap != null)
		{
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth(), (float) bitmap.getHeight());

			Bitmap result;
			try
			{
				result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			} catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				return bitmap;
			}

			if (bitmap == result)
			{
				return result;
			}

			bitmap.recycle();
			bitmap = result;
		}
		return bitmap;
	}

	/**
	 * Sets up the sticker controls for the current layout size. It is called each time a page is
	 * shown, after LAYOUT_WIDTH and LAYOUT_HEIGHT are known.
	 */
	private void initSticker()
	{
		// Sticker grid cell width: a quarter of the display width.
		int nCardWidth = (int) (CommonUtils.getDisplaySize(this).x / 4f); 
		
		// Consumes every touch on the opacity panel, so a tap there does not reach the parent
		// handler that deactivates stickers.
		mLayoutAlpha.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		// A touch-down outside the stickers deactivates them and hides the opacity panel. It
		// returns false so the touch still reaches the views below.
		findViewById(R.id.parent).setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mSeekAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only the user's drags change opacity, mapping 0..100 onto 0..1; programmatic
				// moves from showAlphaSeek are ignored.
				if (fromUser)
				{

					if (currentStickerImageView != null)
					{
						currentStickerImageView.setMyAlpha((float) progress / 100.f);
					}
				}
			}
		});

		
		// sticker grid view, sticker set list
		initStickerGrid(nCardWidth, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}

	/**
	 * Loads page nIndex's overlay PNG as the on-screen background, recycling the previous one, and
	 * places the photo area at mFrameRect scaled by RULE. With RULE 0.8, the left edge 49 becomes
	 * 39 pixels and the width 953 becomes 762.
	 */
	private void resetImageSize(int nIndex)
	{
		if (null != m_bitmapFrame)
		{
			m_bitmapFrame.recycle();
			m_bitmapFrame = null;
		}
		
		m_bitmapFrame = Utils.getBitmapFromURL("file://" + PrintContents.lstPrintFiles.get(nIndex).m_strFramePath);
		mFrameBackground.setImageBitmap(m_bitmapFrame);

		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) mLayoutMainWork.getLayoutParams();
		rp.leftMargin = (int) (RULE * mFrameRect.left);
		rp.topMargin = (int) (RULE * mFrameRect.top);
		rp.width = (int) (RULE * (mFrameRect.right - mFrameRect.left));
		rp.height = (int) (RULE * (mFrameRect.bottom - mFrameRect.top));
		mLayoutMainWork.setLayoutParams(rp);
		mLayoutMainWork.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called by stickers: -1 hides the opacity panel, and any other value moves the vertical seek
	 * bar to alpha × 100.
	 */
	@Override
	public void showAlphaSeek(float fAlpha)
	{
		if (fAlpha != -1f)
		{
			((VerticalSeekBar) mSeekAlpha).setProgressAndThumb((int) (fAlpha * 100));
		}
		else
		{
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}

	// Stickers
	/**
	 * change tab
	 * 
	 * @param nTabIndex
	 */
	private void selectTab(int nTabIndex)
	{
		resetAllStickerActive();
		
		switch (nTabIndex)
		{
			case 0:
				mLayoutGridViews.setVisibility(View.GONE);
				mLayoutAlpha.setVisibility(View.GONE);
				mListStickerSet.setVisibility(View.INVISIBLE);
				break;
			case 1:
				mLayoutGridViews.setVisibility(View.GONE);
				mLayoutAlpha.setVisibility(View.GONE);
				mListStickerSet.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mLayoutGridViews.setVisibility(View.GONE);
				mLayoutAlpha.setVisibility(View.GONE);
				mListStickerSet.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mLayoutGridViews.setVisibility(View.GONE);
				mLayoutAlpha.setVisibility(View.GONE);
				if (mListStickerSet.getVisibility() == View.VISIBLE)
				{				
					mListStickerSet.setVisibility(View.GONE);
				}
				else
				{
					mListStickerSet.setVisibility(View.VISIBLE);
					setTimeForHideMenu();
				}
				break;
			case 4:
				mLayoutGridViews.setVisibility(View.GONE);
				mLayoutAlpha.setVisibility(View.GONE);
				mListStickerSet.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Dispatches the toolbar buttons. It reads the PrintFile for mFrameNo first, so it expects a
	 * page to have been loaded. Effect, rotate and crop use request code 4, text uses 5, and
	 * gallery uses 7.
	 */
	@Override
	public void onClick(View v)
	{
		String app_root = String.format("%s/%s.jpg", GlobalConst.PRINT_CALENDAR_DIR, "temp" + System.currentTimeMillis());
		PrintFile pi = PrintContents.lstPrintFiles.get(mFrameNo);
		if (v.getId() == R.id.btn_gallery)
		{
			Intent intent = new Intent(this, FolderGalleryWithUboxActivity.class);
			intent.putExtra("key_one_select", true);
			// One-photo gallery pick; the chosen path comes back in "key_dst_path" under request
			// 7.
			startActivityForResult(intent, 7);
		} else if (v.getId() == R.id.btn_frame)
		{
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.btn_theme)
		{
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
			mGridFrame.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btn_effect)
		{
			selectTab(2);
			
			Intent intent = new Intent(this, FilterActivity.class);
			// Effect and rotate start from the edited file once one exists and always write to the
			// edited-file path, which request 4 then reloads.
			if (pi.m_bChanged)
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId));
			else
				intent.putExtra("key_src_path", "file://" + pi.m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId));
			intent.putExtra("type", 2);
			startActivityForResult(intent, 4);			
		} else if (v.getId() == R.id.btn_rotate)
		{
			Intent intent = new Intent(this, RotateActivity.class);
			if (pi.m_bChanged)
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId));
			else
				intent.putExtra("key_src_path", "file://" + pi.m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId));
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_crop)
		{
			Intent intent = new Intent(this, CropActivity.class);
			// Like effect and rotate, cropping starts from the edited file once one exists, and the
			// crop ratio is the photo window's size.
			if (pi.m_bChanged)
				intent.putExtra("key_src_path", "file://" + UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId));
			else
				intent.putExtra("key_src_path", "file://" + PrintContents.lstPrintFiles.get(mFrameNo).m_strFullPath);
			intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId));
			intent.putExtra("ratioX", (int) mFrameRect.width());
			intent.putExtra("ratioY", (int) mFrameRect.height());
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.btn_sticker)
		{
			selectTab(3);
		} else if (v.getId() == R.id.btn_text)
		{
			selectTab(4);
			Intent intent = new Intent(this, ActivityInputText.class);
			startActivityForResult(intent, 5);
		} else if (v.getId() == R.id.btnTopRight)
		{
			// upload editing images
			if (mFrameNo != -1)
			{
				resetAllStickerActive();
				mLayoutAlpha.setVisibility(View.GONE);
				mLayoutGridViews.setVisibility(View.GONE);

				// save current image (this.mFrameNo)
				saveCurrentFrame();
				mLayoutSticker.removeAllViews();
			}
			
			if (null != m_currentBitmap)
			{
				m_currentBitmap.recycle();
				m_currentBitmap = null;
			}
			
			Intent intent = new Intent(this, SquarePackUploadActivity.class);
			// The upload screen is told which flow it comes from, plus the template index and
			// calendar id from this screen's intent.
			intent.putExtra("key_from_where", GlobalConst.WHERE_MCALENDAR);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_size_id", m_nSizeId);
			overridePendingTransition(0, 0);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Renders a view to a new bitmap through its drawing cache. It temporarily enables caching
	 * with a transparent background, then restores the view's caching flag and background color.
	 * It logs and returns null if the cache could not be built.
	 */
	public static final Bitmap getViewBitmap(View view)
	{
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		// Drops any cache built with a different background color so the rebuild uses the
		// transparent one.
		if (color != 0)
		{
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap == null)
		{
			Log.e("Get Edit bitmap", "failed getViewBitmap(" + view + ")", new RuntimeException());
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	} // end of getViewBitmap

	/**
	 * Handles results from the tool screens. Each successful result ends with saveCurrentFrame, so
	 * the page's JPEG and the thumbnail strip reflect the change at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 4:
			if (resultCode == RESULT_OK)
			{
				PrintFile pi = PrintContents.lstPrintFiles.get(mFrameNo);
				// The tool wrote a new edited file: m_bChanged switches later loads to it, and
				// clearing m_bCroped makes getCropImage crop it again.
				pi.m_bCroped = false;
				pi.m_bChanged = true;
				
				if (null != m_currentBitmap)
				{
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + UtilsMe.getRealPrintImagePath(pi.m_lThumbnailId, pi.m_strExtId)), this);
				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);

				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;
		case 5:
		{
			if (resultCode == RESULT_OK)
			{
				TextStickerInfo tsi = (TextStickerInfo) data.getSerializableExtra("data");
				// A new text sticker is sized against the current page layout and added as the
				// active sticker.
				EditStickerTextImageView draggableTextImageView = new EditStickerTextImageView(this, tsi.text, tsi.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
				mLayoutSticker.addView(draggableTextImageView);

				draggableTextImageView.setIsResponse(true);
				draggableTextImageView.setActivated(true);
				draggableTextImageView.setIsEditing(false);
				draggableTextImageView.setTextInfo(tsi);
				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 6:
		{
			if (resultCode == RESULT_OK)
			{
				TextStickerInfo tsi = (TextStickerInfo) data.getSerializableExtra("data");

				// Updates the sticker chosen through setCurrentStickerImage in place instead of
				// adding a new one.
				mCurrentTextSticker.setIsResponse(true);
				mCurrentTextSticker.setActivated(true);
				mCurrentTextSticker.setIsEditing(false);
				mCurrentTextSticker.setTextInfo(tsi);
				mCurrentTextSticker.setText(tsi.text);
				
				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 7:
			if (resultCode == RESULT_OK)
			{
				String path = data.getStringExtra("key_dst_path");
				
				PrintFile pf = PrintContents.lstPrintFiles.get(mFrameNo);
				// A new photo replaces the original path; m_bChanged false stops later loads from
				// using the old edited file.
				pf.m_bCroped = false;
				pf.m_bChanged = false;
				pf.m_strFullPath = path;
				
				if (null != m_currentBitmap)
				{
					m_currentBitmap.recycle();
					m_currentBitmap = null;
				}
				m_currentBitmap = CommonUtils.getBitmap(Uri.parse("file://" + path), this);
				m_currentBitmap = getCropImage(PrintContents.lstPrintFiles.get(mFrameNo), m_currentBitmap);
				mImgThumb.setImageBitmap(m_currentBitmap);

				saveCurrentFrame();
				mPackImageAdapter.notifyDataSetChanged();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

	/**
	 * Back works as an undo of the innermost state: first it deactivates one active sticker, then
	 * it closes the frame grid, sticker grid or sticker-set list. Only when none of these apply
	 * does it ask to leave.
	 */
	@Override
	public void onBackPressed()
	{
		boolean active = false;
		for (int i = 0; i < mLayoutSticker.getChildCount(); i++)
		{
			View child = mLayoutSticker.getChildAt(i);
			if (child instanceof EditStickerImageView)
			{
				EditStickerImageView current = ((EditStickerImageView) child);
				if (current.isActive())
				{
					current.setActive(false);
					mLayoutAlpha.setVisibility(View.GONE);
					active = true;
					break;
				}
			} else if (child instanceof EditStickerTextImageView)
			{
				EditStickerTextImageView current = ((EditStickerTextImageView) child);
				if (current.isActive())
				{
					current.setActive(false);
					active = true;
					break;
				}
			}
		}
		if (!active)
		{
			if (mGridFrame.getVisibility() == View.VISIBLE)
			{
				mGridFrame.setVisibility(View.GONE);
				confirmFinish();
			} else
			{
				if (mLayoutGridViews.getVisibility() == View.VISIBLE)
				{
					mLayoutGridViews.setVisibility(View.GONE);
				} else
				{
					if (mListStickerSet.getVisibility() == View.VISIBLE)
					{
						mListStickerSet.setVisibility(View.GONE);
					}
					else
					{
						confirmFinish();
					}
				}
			}
		}
	}

	/**
	 * Confirms leaving; Yes finishes without saving, No only closes the dialog.
	 */
	public void confirmFinish()
	{
		new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT).setMessage("편집하신 내용을 취소 하시겠습니까?").setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).setNegativeButton(R.string.string_no, null).show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops any pending sticker-list hide, so it does not run after the screen is destroyed.
		mTabHideHandler.removeMessages(0);
	}
	

	/** /////////////////Implements of Sticker Interface/////////////////////// */
	
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView i)
	{
		mCurrentTextSticker = i;
	}

	@Override
	public EditStickerTextImageView getCurrentStickerImage()
	{
		return mCurrentTextSticker;
	}

	/**
	 * Reopens the text input with the selected sticker's current text info; the result comes back
	 * as request 6.
	 */
	@Override
	public void openTextFragment()
	{
		TextStickerInfo textInfo = mCurrentTextSticker.getTextInfo();
		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", textInfo);
		startActivityForResult(intent, 6);
	}

	/**
	 * Stickers attach to and search this layer, which is also the layer snapshotted into each
	 * page.
	 */
	@Override
	public RelativeLayout getParentLayout()
	{
		return mLayoutSticker;
	}
	
	/**
	 * Restarts the 5-second auto-hide of the sticker-set list, cancelling any earlier timer.
	 */
	@Override
	public void setTimeForHideMenu()
	{
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Hides the sticker-set list with a fade 5 seconds after the last restart. While the sticker
	 * grid is open, it keeps postponing itself by another 5 seconds.
	 */
	Handler mTabHideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(mLayoutGridViews.getVisibility() == View.VISIBLE)
			{
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
			else
			{
				if(mListStickerSet.getVisibility() == View.VISIBLE)
				{
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(MCalendarActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * No-op: this screen does not track a list cursor.
	 */
	@Override
	public void setCursorPosition(int nListPosition)
	{
	}
	
	/**
	 * Restarts the 5-second auto-hide of the edit bar.
	 */
	public void setTimeForHideEdit()
	{
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Fades out the edit bar when it fires. If the bar is already hidden, it reschedules itself,
	 * so once started it keeps checking every 5 seconds.
	 */
	Handler mMenuHideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(mLayoutEdit.getVisibility() == View.VISIBLE)
			{
				mLayoutEdit.setAnimation(AnimationUtils.loadAnimation(MCalendarActivity.this, R.anim.alpha_disappear));
				mLayoutEdit.setVisibility(View.GONE);
			}
			else
			{
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
}
