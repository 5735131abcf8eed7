/*
 * Edits a photo book held as a flat list of page items and shows it two pages per spread, in a
 * large cover flow and in a thumbnail grid. Background tasks render each page to a PNG with
 * getImageBitmap. The adapters show those PNGs and place one tappable view per image slot over
 * them. A touch on a slot records the view, and the cover flow's click handler then opens the
 * gallery, shows the edit menu, or completes a pending image swap. Results from the child edit
 * screens arrive in onActivityResult, which updates the slot and the shared flat list
 * AlbumContents.arrBunHalFiles, recomputes the crop and re-renders that spread. The book can be
 * stored as JSON in shared preferences, written to the local database, or passed on to the preview
 * or upload screens.
 */
package com.alleno.photo.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.CustomProgressDialog;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.RotateNewActivity;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.dialog.AlbumRenameDlg;
import com.alleno.photo.dialog.AlertDlg;
import com.alleno.photo.dialog.PhotoBookAlertDlg;
import com.alleno.photo.dialog.SaveboxDlg;
import com.alleno.photo.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.alleno.photo.info.SaveboxActivity;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.alleno.photo.utils.DatabaseHelper;
import com.alleno.photo.utils.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spread n covers pages 2n (left) and 2n+1 (right) throughout this class, and most state sits in
 * arrayBook plus the touch fields below.
 */
public class AlbumBunHalEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values for the key_which_type extra read in onCreate. From the gallery the book is built
	 * fresh by combinArray and every spread is rendered. From the preview it is reloaded from
	 * shared preferences and re-rendered only when a page PNG is missing.
	 */
	public static final int TYPE_FROM_GALLERYACTIVITY = 1;
	public static final int TYPE_FROM_PREVIEWACTIVITY = 2;
	private int m_nFromWhere;

	/**
	 * Request codes for startActivityForResult. onActivityResult applies each result to the slot
	 * at m_nTouchedPagePos and m_nTouchedImgPos, so those fields must still point at that slot
	 * when the child screen returns.
	 */
	public static final int REQ_CODE_TAKE_GALLERY = 23;
	public static final int REQ_CODE_IMAGE_EDITED = 24;
	public static final int REQ_CODE_IMAGE_CROPED = 25;
	public static final int REQ_CODE_IMAGE_ROTATED = 26;

	/**
	 * Modes for TaskSaveBook, fixed at construction. They choose the progress message and what
	 * onPostExecute does after the JSON is stored: a toast, the preview screen, or the upload
	 * screen.
	 */
	public static final int TYPE_TASK_SAVE_SAVE = 0;
	public static final int TYPE_TASK_SAVE_GO_PREVIEW = 1;
	public static final int TYPE_TASK_SAVE_GO_UPLOAD = 2;

	/**
	 * Width in dp of the thumbnail strip. setSize halves its pixel value to size one page of a
	 * thumbnail spread.
	 */
	public static final int SUBFRAME_WIDTH = 160;

	/**
	 * Category arguments for getImageArray, matched against the pageType of entries in
	 * AlbumContents.arrBunHalFiles. Page items themselves carry a wider set of type numbers, 1 to
	 * 9, which setPageText, getImageBitmap and the adapters branch on.
	 */
	public static final int TYPE_PAGE_COVER = 1;
	public static final int TYPE_PAGE_PROLOGUE = 2;
	public static final int TYPE_PAGE_CONTENT = 3;
	public static final int TYPE_PAGE_EPILOGUE = 4;

	/**
	 * Target sizes for getImageBitmap. SUB uses the thumbnail sizes and MAIN the cover flow sizes.
	 * PREVIEW uses the cover flow width with a height derived from the book's aspect ratio.
	 */
	public static final int TYPE_IMG_SUB = 1;
	public static final int TYPE_IMG_MAIN = 2;
	public static final int TYPE_IMG_PREVIEW = 3;

	private DisplayImageOptions options;

	DecimalFormat commaFormatter = new DecimalFormat("#,##0");

	/**
	 * Message codes for mHandler. setAdapter posts HANDLE_SUB_ADAPTER_NOTIFY from a background
	 * thread, and timerTask posts HANDLE_SLEEP from the Timer thread.
	 */
	private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
	private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
	private final int HANDLE_LOADING_START = 5;
	private final int HANDLE_LOADING_END = 6;
	private final int HANDLE_SLEEP = 7;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ProgressDialog m_dlgLoading = null;

	private LinearLayout layoutEdit;// 편집수정용 버튼들 나오는레이아웃

	/**
	 * vTouched is the slot view last pressed; onTouchEdit sets it on ACTION_DOWN and the cover
	 * flow's click handler reads it. vTouchedMove keeps the slot view from the previous click, so
	 * switchImages can animate from it.
	 */
	private View vTouched, vTouchedMove;

	private FancyCoverFlow fancyCoverFlowMain;
	private GridView lstFrames;

	private GlobalStat globalStat;
	private MainAdapter adapterMain = null;
	/**
	 * Spread n is pages 2n and 2n+1, so both adapters report size / 2 items and an odd size leaves
	 * the last page unshown. The order of slots across this list must match the order of
	 * AlbumContents.arrBunHalFiles, because addPage, deletePage and getAlbumContentIndexBy compute
	 * flat indices by summing image counts of earlier pages.
	 */
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
	private SubAdapter adapterSub = null;

	/**
	 * Pixel sizes filled in by setSize. The _main fields size the cover flow and the _sub fields
	 * the thumbnail grid. The _cover variants size the first and last spreads, which show a single
	 * page.
	 */
	private int m_nPaddingSelect_sub = 2;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_main_cover;
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nPaddingTop_sub;
	private int m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_sub;
	private int m_nPaddingTop_sub_cover;
	private int m_nPaddingBottom_sub_cover;
	private int m_nPaddingLeftRight_sub_cover;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private int m_nSubCoverWidth;
	private int m_nSubCoverHeight;
	private int m_nMainItemSpacing;
	private int m_nSubItemSpacing;
	/**
	 * Not the full screen width: setSize subtracts 170dp. switchImages uses this value to centre
	 * spreads when it places its animation views.
	 */
	private int SCREEN_WIDTH;

	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
	/**
	 * Spread index currently centred in the cover flow. addPage inserts after it and deletePage
	 * removes it.
	 */
	private int selectedMainPos = 0;
	private int selectedSubPos = 0;
	private int curPageCount = 0;

	/**
	 * The slot under edit, as a page index and an image index into that page's list, plus the
	 * source slot of a pending swap. -1 means none, and the rotate, effect and crop buttons return
	 * early on -1.
	 */
	private int m_nTouchedPagePos = -1, m_nTouchedImgPos = -1, m_nTouchedMovePagePos = -1, m_nTouchedMoveImgPos = -1;

	private int m_nTextHeight_sub;
	private boolean m_bMove = false;
	/**
	 * Set when a grid tap moved the cover flow, so the next onItemSelected does not start the
	 * timer that would sync the grid back.
	 */
	private boolean m_bSelectedSubList = false;
	/**
	 * Makes the first onItemSelected skip the timer; that callback fires when setAdapter first
	 * sets the selection.
	 */
	private boolean m_bFirst = true;
	private TextView tvDelPage, tvAddPage;
	private RelativeLayout rePageFrame;

	/**
	 * One-shot sync timer. stopTimer cancels it and nulls it, which is why startTimer allocates a
	 * new Timer on every call.
	 */
	private Timer timer = new Timer();

	private SaveboxDlg mSaveboxDlg;
	/**
	 * Stays -1 until TaskSaveDesignBook inserts the book into the database. After that, saves
	 * update the existing rows instead of inserting new ones.
	 */
	private long mDatabaseId = -1;
	private long mMainId = -1;

	private String m_strCoverName = "";
	int m_nTidx;

	/**
	 * Auto-hides the edit menu. Message 0 fades layoutEdit out when it is visible; otherwise the
	 * handler re-posts itself every 5 seconds, so once started it keeps polling while the menu is
	 * hidden.
	 */
	Handler mMenuHideHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (layoutEdit.getVisibility() == View.VISIBLE) {
				layoutEdit.setAnimation(AnimationUtils.loadAnimation(AlbumBunHalEditActivity.this,
						R.anim.alpha_disappear));
				layoutEdit.setVisibility(View.GONE);
			} else {
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000L);
			}
		}
	};

	/**
	 * Restarts the 5-second countdown. showSubMenu calls it, so each new slot selection keeps the
	 * menu up for a full 5 seconds.
	 */
	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000L);
	}

	/**
	 * Reads the extras, builds or loads arrayBook, then sets up views and renders pages.
	 * curBookInfo is fetched first because setSize needs its width and height. setSize must run
	 * before anything sizes views or bitmaps. If no pages result, the activity shows a toast and
	 * finishes before InitView runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_bunhal_album_edit);

		globalStat = (GlobalStat) getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();

		// key_which_type defaults to the gallery path, so a caller that omits it gets a freshly
		// built book.
		int which_type = getIntent().getIntExtra("key_which_type", TYPE_FROM_GALLERYACTIVITY);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		mMainId = getIntent().getLongExtra("key_main_id", -1);
		// The ids are written into the shared book info object. TaskSaveDesignBook reads them
		// later to choose between insert and update.
		curBookInfo.databaseId = mDatabaseId;
		curBookInfo.mainId = mMainId;

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();


		setSize();

		// A database id takes precedence over key_which_type when choosing the data source.
		// isCheckImage then clears any slot whose local file no longer exists.
		if (mDatabaseId != -1) {
			loadAlbumFromDatabase();
			isCheckImage();
		} else {
			if (which_type == TYPE_FROM_GALLERYACTIVITY) {
				combinArray();
				isCheckImage();
				// Only a freshly built book gets default centre crops here; loaded books keep
				// their stored trim values.
				setRectToAllImage();
			} else if (which_type == TYPE_FROM_PREVIEWACTIVITY) {
				loadAlbum();
				// Spread to show first. A non-zero value clears m_bFirst, so the first selection
				// callback starts the timer and the grid is scrolled to match.
				selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);
				if (selectedMainPos != 0)
					m_bFirst = false;
			}
		}
		// A null or empty list cannot be shown, because setPageText reads pages 0 and 1. This
		// happens, for example, when loadAlbum finds no matching album, so the activity closes
		// here.
		if (arrayBook == null || arrayBook.size() <= 0) {
			Toast.makeText(this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
		} else {
			InitView();
			initPopUpView();

			// Gallery-built books have no page PNGs yet, so every spread is rendered.
			// Preview-loaded books reuse their stored PNGs unless one is missing, in which case
			// every spread is rendered again.
			if (which_type == TYPE_FROM_GALLERYACTIVITY)
				new TaskSavePageToFile().execute();
			else if (which_type == TYPE_FROM_PREVIEWACTIVITY) {
				if (isCheckDeletedPage())
					new TaskSavePageToFile().execute();
				else
					setAdapter(true);
			}

			setGoogleAnalytics("편집 포토북");
		}
	}

	private void goBack() {
		finish();
	}

	/**
	 * Derives all cover flow and grid sizes from the screen width and the book's width-to-height
	 * ratio; the fixed numbers are reference frame sizes scaled to the real frame. Example with
	 * SCREEN_WIDTH 570: spacing is 57, and nItemWidth = 484 / 2 - 11 = 231. Side padding is
	 * (21/458)*231 = 10, giving an item width of 221. For a 200 by 250 book the item height is
	 * (221/200)*250 = 276.
	 */
	private void setSize() {
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 170);



		m_nMainItemSpacing = SCREEN_WIDTH / 10;
		
		int nItemWidth = (((SCREEN_WIDTH * 17 / 20) / 2) - (SCREEN_WIDTH / 48));

		//왼쪽, 오른쪽 패딩
		m_nPaddingLeftRight_main = (int) ((21.0f / 458.0f) * nItemWidth);

		//아이템 너비
		nItemWidth = nItemWidth - m_nPaddingLeftRight_main;

		//아이템 높이
		int nItemHeight = (int) ((nItemWidth / (float) curBookInfo.getWidth()) * curBookInfo.getHeight());
		float fHeightRatio = nItemHeight / 592.f;

		//위, 아래 패딩
		m_nPaddingTop_main = (int) (16.f * fHeightRatio);
		m_nPaddingBottom_main = (int) (47.0f * fHeightRatio);

		m_nMainItemWidth = nItemWidth;
		m_nMainItemHeight = nItemHeight;

		//커버 왼쪽, 오른쪽 패딩
		int nCoverFrame = (SCREEN_WIDTH * 17 / 20) / 2;
		m_nPaddingLeftRight_main_cover = (int) ((nCoverFrame / 685.f) * 22.f);
		m_nMainCoverWidth = nCoverFrame - (m_nPaddingLeftRight_main_cover * 2);
		m_nMainCoverHeight = (int) ((m_nMainCoverWidth / (float) curBookInfo.getWidth()) * curBookInfo.getHeight());
		m_nPaddingTop_main_cover = (int) ((m_nMainCoverHeight / 610.f) * 8.f);
		m_nPaddingBottom_main_cover = (int) ((m_nMainCoverHeight / 610.f) * 37.0f);

		m_nSubItemSpacing = 0;

		// Thumbnail sizes start from half the strip width in pixels, minus side padding and the
		// 1dp selection border. Heights follow the book ratio. Top and bottom padding scale
		// against a reference height of 592 for pages and 610 for covers.
		m_nSubItemWidth = (((Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2) - m_nSubItemSpacing));
		m_nPaddingSelect_sub = (Utils.convertDipToPixels(this, 1));
		m_nPaddingLeftRight_sub = (int) ((m_nSubItemWidth / 458.f) * 21.f);
		m_nSubItemWidth = (m_nSubItemWidth) - m_nPaddingLeftRight_sub - m_nPaddingSelect_sub;
		m_nSubItemHeight = (int) ((m_nSubItemWidth / (float) curBookInfo.getWidth()) * curBookInfo.getHeight());
		m_nPaddingTop_sub = (int) (((m_nSubItemHeight - (m_nPaddingSelect_sub * 2)) / 592.f) * 16.f);
		m_nPaddingBottom_sub = (int) (((m_nSubItemHeight - (m_nPaddingSelect_sub * 2)) / 592.f) * 47.f);

		int nSubCoverFrame = Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2;
		m_nPaddingLeftRight_sub_cover = (int) ((nSubCoverFrame / 685.f) * 22.f);
		m_nSubCoverWidth = nSubCoverFrame - (m_nPaddingLeftRight_sub_cover * 2) - (m_nPaddingSelect_sub * 2);
		m_nSubCoverHeight = (int) ((m_nSubCoverWidth / (float) curBookInfo.getWidth()) * curBookInfo.getHeight());
		m_nPaddingTop_sub_cover = (int) (((m_nSubCoverHeight - (m_nPaddingSelect_sub * 2)) / 610.f) * 8.f);
		m_nPaddingBottom_sub_cover = (int) (((m_nSubCoverHeight - (m_nPaddingSelect_sub * 2)) / 610.f) * 37.f);

		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);

		RelativeLayout.LayoutParams rv = (RelativeLayout.LayoutParams)((RelativeLayout) findViewById(R.id.li_subFrame)).getLayoutParams();
	}

	/**
	 * Binds the title bar, the page buttons and both lists. The listeners only record state and
	 * delegate; the lists get their adapters later, through setAdapter and the
	 * HANDLE_SUB_ADAPTER_NOTIFY message.
	 */
	private void InitView() {
		TextView textView = (TextView) findViewById(R.id.txtTopTitle);
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK)
			textView.setText(getString(R.string.title_album_simple));
		else
			textView.setText(getResources().getString(R.string.title_album_design));

		/* 타이틀 바 왼쪽에 버튼 */
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		findViewById(R.id.tvChangeLayout).setVisibility(View.GONE);
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		findViewById(R.id.tvDelPage).setOnClickListener(this);

		tvAddPage = (TextView) findViewById(R.id.tvAddPage);
		tvDelPage = (TextView) findViewById(R.id.tvDelPage);

		findViewById(R.id.btnSavebox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Saves to the local database. On success TaskSaveDesignBook offers to open the
				// save box.
				new TaskSaveDesignBook().execute();
			}
		});

		TextView btnTopBack = (TextView) findViewById(R.id.btnTopRight);
		btnTopBack.setVisibility(View.VISIBLE);
		// The top-right button is labelled as the cart. Its click in onClick runs the empty-slot
		// check and then the upload.
		btnTopBack.setText(R.string.title_cart);
		btnTopBack.setOnClickListener(this);

		rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);

		((RelativeLayout) findViewById(R.id.li_PhotoName)).setOnClickListener(this);
		findViewById(R.id.tvBtnChangeName).setOnClickListener(this);

		TextView tvAlbumName = (TextView) findViewById(R.id.tv_albumName);
		tvAlbumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		setPagePriceInfo();

		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);

		// Each settled selection cancels any pending grid sync. Unless it is the first callback or
		// was caused by a grid tap, it starts a one-second timer that scrolls the grid to the same
		// spread. The touch state is reset, so a swap started on another spread is dropped.
		fancyCoverFlowMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectedMainPos = position;
				stopTimer();
	
				if (m_bFirst) {
					m_bFirst = false;
				} else {
					if (m_bSelectedSubList) {
						m_bSelectedSubList = false;
					} else {
						startTimer();
					}
				}

				onShowAddDeleteView();

				initTouchedValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// A click on the cover flow acts on the slot view that onTouchEdit recorded for the same
		// gesture. Clicks outside a slot leave vTouched null or without tags and are ignored. The
		// tag values are strings, parsed back into page and image indices.
		fancyCoverFlowMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (vTouched != null && vTouched.getTag(R.string.TAG_POSITION) != null
						&& vTouched.getTag(R.string.TAG_IMGNUM) != null) {

					m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
					m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));
					boolean bHaveImage = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));

					// Second tap of a swap: the switch button stored the source slot, and this tap
					// is the target. The bounds checks stop on stale indices without swapping
					// anything.
					if (m_bMove) {
						m_bMove = false;
						onImageSelect();

						if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size()) {
							return;
						}
						if (m_nTouchedImgPos < 0
								|| m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
							return;
						}
						if (m_nTouchedMoveImgPos < 0
								|| m_nTouchedMoveImgPos >= arrayBook.get(m_nTouchedMovePagePos).getPageImageList()
								.size()) {
							return;
						}

						// The two items supply the animation bitmaps; switchImages re-reads both
						// slots from arrayBook when it exchanges their data.
						AlbumImageItem tpImg1 = arrayBook.get(m_nTouchedMovePagePos).getPageImageList()
								.get(m_nTouchedMoveImgPos);
						AlbumImageItem tpImg2 = arrayBook.get(m_nTouchedPagePos).getPageImageList()
								.get(m_nTouchedImgPos);

						switchImages(tpImg1, tpImg2);

						// Marks both pages and both slots changed. TaskSaveChangedPageToFile uses
						// these flags to pick the pages it re-renders.
						arrayBook.get(m_nTouchedMovePagePos).setPageChange();
						arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos).isChanged = true;
						arrayBook.get(m_nTouchedPagePos).setPageChange();
						arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
					} else if (bHaveImage == false) {
						onSelectOneImageFromGallery();
					} else {
						onImageSelect();
						showSubMenu();
					}
					// The clicked view becomes the swap source for a later switch. vTouched is
					// cleared, so a click with no new touch does nothing.
					vTouchedMove = vTouched;
					vTouched = null;
				}
			}
		});

		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View v1, View v2) {

			}

			@Override
			public void onChildViewAdded(View v1, View v2) {
			}
		});


		lstFrames = (GridView) findViewById(R.id.lstFrames);

		// A grid selection only records the index; taps go through selectedSubList, which moves
		// the cover flow.
		lstFrames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectedSubPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		lstFrames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Passing true marks the next cover flow selection as grid-driven, so no sync
				// timer is started.
				selectedSubList(position, true);
			}
		});

		// Labels spread 0 before any selection callback arrives. setPageText needs at least two
		// pages, which onCreate has already checked.
		setPageText(0);
	}

	/**
	 * Refreshes the labels and the add/delete buttons from the cover flow's own current selection
	 * rather than from selectedMainPos.
	 */
	private void onShowAddDeleteView() {
		int nMainPos = fancyCoverFlowMain.getSelectedItemPosition();

		setPageText(nMainPos);
	}

	/**
	 * Asks for a single image. The path, folder id and thumb id come back as extras, which
	 * onActivityResult reads.
	 */
	private void onSelectOneImageFromGallery() {
		Intent intent = new Intent(this, AlbumGalleryActivity.class);
		intent.putExtra("key_one_select", true);
		intent.putExtra("key_which_type", 200);
		startActivityForResult(intent, REQ_CODE_TAKE_GALLERY);
	}

	/**
	 * Shows the edit buttons and restarts the hide countdown.
	 */
	private void showSubMenu() {

		layoutEdit.setVisibility(View.VISIBLE);
		setTimeForHideEdit();
	}

	/**
	 * Keeps at most one slot selected. It clears the flag everywhere, then sets it on the touched
	 * slot if its indices are in range, and redraws the cover flow so createImageView picks the
	 * selection background. Out-of-range indices leave nothing selected and skip the redraw.
	 */
	public void onImageSelect() {
		for (int i = 0; i < arrayBook.size(); i++) {
			for (int j = 0; j < arrayBook.get(i).getPageImageList().size(); j++) {
				arrayBook.get(i).getPageImageList().get(j).setSelected(false);
			}
		}

		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size()) {
			return;
		}

		if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
			return;
		}

		arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setSelected(true);
		setAdapter(false);
	}

	/**
	 * Resets the touch and swap state and clears every selection flag without redrawing. The
	 * selection backgrounds disappear on the next adapter refresh.
	 */
	private void initTouchedValue() {
		m_bMove = false;
		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		int i, j;

		for (i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem page = arrayBook.get(i);
			for (j = 0; j < page.getPageImageList().size(); j++) {
				page.getPageImageList().get(j).setSelected(false);
			}
		}
	}

	/**
	 * Returns true as soon as the rendered PNG of either page in a spread is missing, or its path
	 * makes File throw, as a null path does. Returns false when every page has a file. onCreate
	 * uses it on return from the preview to decide whether to re-render everything.
	 */
	private boolean isCheckDeletedPage() {
		int i;
		int nAlbumPageNum = arrayBook.size() / 2;

		for (i = 0; i < nAlbumPageNum; i++) {
			AlbumPageItem pageLeft = arrayBook.get(i * 2);
			AlbumPageItem pageRight = arrayBook.get((i * 2) + 1);
			File file = null;

			try {
				file = new File(pageLeft.getPageImgMPath());
				if (!file.exists())
					return true;

				file = new File(pageRight.getPageImgMPath());
				if (!file.exists())
					return true;
			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears every slot whose local image file is gone or whose path cannot be used, so pages are
	 * never composed from a missing file. The return value is the constant false.
	 */
	private boolean isCheckImage() {
		int i, j;

		for (i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem page = arrayBook.get(i);
			for (j = 0; j < page.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = page.getPageImageList().get(j);
				File file = null;

				try {
					file = new File(imageItem.m_strLocalPath);
					if (!file.exists()) {
						imageItem.deleteImage();
					}
				} catch (Exception e) {
					imageItem.deleteImage();
				}
			}
		}
		return false;
	}

	/**
	 * Fires timerTask after one second. The HANDLE_SLEEP handler cancels the timer on its first
	 * tick, so the one-second period does not repeat.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new timerTask(), 1000, 1000);
	}

	/**
	 * Cancels and drops the current timer; when the timer is already null, the timer part is
	 * skipped.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		new timerTask().cancel();
	}

	/**
	 * Hooks every edit menu button to onClickEdit. The fill button is shown only when the screen
	 * was entered as a simple book.
	 */
	private void initPopUpView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);

		findViewById(R.id.btn_gallery).setOnClickListener(onClickEdit);

		findViewById(R.id.btn_rotate).setOnClickListener(onClickEdit);

		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			findViewById(R.id.btn_fill).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_fill).setOnClickListener(onClickEdit);
		} else {
			findViewById(R.id.btn_fill).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_effect).setOnClickListener(onClickEdit);

		findViewById(R.id.btn_crop).setOnClickListener(onClickEdit);

		findViewById(R.id.btn_delete).setOnClickListener(onClickEdit);

		findViewById(R.id.btn_switch).setOnClickListener(onClickEdit);
	}

	/**
	 * Shows the new name and writes it into the stored JSON entry whose albumId matches; only
	 * albumName changes. If the stored value has no Albums array, getJSONArray throws and nothing
	 * is written. If no entry matches, the unchanged JSON is written back.
	 */
	private void setAlbumName() {
		TextView tvAlbumName = (TextView) findViewById(R.id.tv_albumName);
		tvAlbumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		String key = null;
		SharedPreferences pref = getSharedPreferences("stylephoto", Activity.MODE_PRIVATE);
		try {
			// Category 200 selects the key_album_bunhal store and any other value selects
			// key_album_advance. loadAlbum and TaskSaveBook use the same rule, so all three must
			// agree.
			if (curBookInfo.getCategory() == 200) {
				key = "key_album_bunhal";
			} else {
				key = "key_album_advance";
			}

			JSONObject returnValue = new JSONObject(pref.getString(key, "{}"));

			JSONArray jArr = returnValue.getJSONArray("Albums");

			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jsonAlbum = jArr.getJSONObject(i);
				if (!jsonAlbum.isNull("albumId")) {
					if (jsonAlbum.getLong("albumId") == curBookInfo.getAlbumId()) {
						jsonAlbum.put("albumName", curBookInfo.getAlbumName());
						break;
					}
				}
			}

			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, returnValue.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls haveImage on every slot and discards the results.
	 */
	private void setPagePriceInfo() {

		int i, j;

		for (i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem page = arrayBook.get(i);
			for (j = 0; j < page.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = page.getPageImageList().get(j);
				imageItem.haveImage();
			}
		}
	}

	/**
	 * Moves the grid to a spread and highlights it. The timer reaches this method, so the grid
	 * follows the cover flow about one second after the cover flow settles.
	 */
	private void selectedMainList(int position) {
		lstFrames.setSelection(position);

		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();

		setPageText(position);
	}

	/**
	 * Moves the cover flow to a spread and stores bTimer. The resulting onItemSelected then skips
	 * the grid sync timer (true) or starts it (false).
	 */
	private void selectedSubList(int position, boolean bTimer) {
		m_bSelectedSubList = bTimer;

		fancyCoverFlowMain.setSelection(position);

		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();

		setPageText(position);
	}

	/**
	 * Sets the labels above the cover flow. The add/delete buttons show only when the left page is
	 * not one of types 1, 2, 4, 5, 6, 7, 8 or 9. For other page types the left label is position*2
	 * - 3 and the right is position*2 - 2, so spread 2 reads 1p and 2p. That matches the layout
	 * with a prologue, where content starts at page index 4.
	 */
	private void setPageText(int position) {
		TextView lefttext = (TextView) findViewById(R.id.lefttext);
		TextView righttext = (TextView) findViewById(R.id.righttext);

		AlbumPageItem pageLeft = arrayBook.get((position * 2));
		AlbumPageItem pageRight = arrayBook.get((position * 2) + 1);

		lefttext.setVisibility(View.VISIBLE);
		if (pageLeft.getPageType() == 6) {
			lefttext.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 1) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 8) {
			lefttext.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 2) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 4) {
			lefttext.setText("에필로그");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 9) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 5) {
			lefttext.setText("뒷커버");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (pageLeft.getPageType() == 7) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else {
			lefttext.setText(String.valueOf((position * 2) - 3) + "p");
			tvAddPage.setVisibility(View.VISIBLE);
			tvDelPage.setVisibility(View.VISIBLE);
		}

		righttext.setVisibility(View.VISIBLE);
		if (pageRight.getPageType() == 6) {
		} else if (pageRight.getPageType() == 1) {
			righttext.setText("커버");
		} else if (pageRight.getPageType() == 8) {

		} else if (pageRight.getPageType() == 2) {
			righttext.setText("프롤로그");
		} else if (pageRight.getPageType() == 4) {

		} else if (pageRight.getPageType() == 9) {
			righttext.setVisibility(View.INVISIBLE);
		} else if (pageRight.getPageType() == 5) {

		} else if (pageRight.getPageType() == 7) {
			righttext.setVisibility(View.INVISIBLE);
		} else {
			righttext.setText(String.valueOf((position * 2) - 2) + "p");
		}
	}

	/**
	 * Empties the touched slot and its entry in the flat AlbumContents list, then re-renders its
	 * spread in the background. Out-of-range indices do nothing.
	 */
	private void deleteImage() {
		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size()) {
			return;
		}

		if (m_nTouchedImgPos < 0
				|| m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
			return;
		}

		arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteImage();
		int index = getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos);
		AlbumContents.BookPageImageInfo bookPageImageInfo = AlbumContents.arrBunHalFiles.get(index);
		bookPageImageInfo.m_strLocalPath = "";
		bookPageImageInfo.m_strFolderId = "";
		bookPageImageInfo.m_lLocalThumbId = -1;
		bookPageImageInfo.setHaveImage(false);

		// Integer division gives the spread: page 7 is on spread 3.
		new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();

		setPagePriceInfo();

		arrayBook.get(m_nTouchedPagePos).setPageChange();
		arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
	}

	/**
	 * Creates the cover flow adapter once, applying spacing and the initial selection, and
	 * afterwards only refreshes it. With bTimerThread set, the grid is created or refreshed 500 ms
	 * later through mHandler, after the cover flow adapter exists.
	 */
	private void setAdapter(boolean bTimerThread) {
		if (adapterMain == null) {
			adapterMain = new MainAdapter();

			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
			fancyCoverFlowMain.setSelection(selectedMainPos);
		} else {
			adapterMain.notifyDataSetChanged();
		}

		if (bTimerThread == true) {
			new Thread() {
				public void run() {
					try {
						sleep(500);
						mHandler.sendEmptyMessage(HANDLE_SUB_ADAPTER_NOTIFY);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Finds a slot's position in AlbumContents.arrBunHalFiles by summing getImgCnt over every page
	 * before m_nTouchedPagePos, then adding nImgIndex. Example: with pages 0 to 2 holding 0, 1 and
	 * 0 images, slot 1 of page 3 maps to 1 + 1 = 2.
	 */
	private int getAlbumContentIndexBy(int nPageIndex, int nImgIndex) {
		int count = 0;
		int i = 0;

		for (i = 0; i < m_nTouchedPagePos; i++) {
			AlbumPageItem item = arrayBook.get(i);

			count += item.getImgCnt();
		}

		count += nImgIndex;

		return count;
	}

	/**
	 * Applies a child screen's result to the slot recorded when that screen was opened. Each
	 * branch updates the item, refreshes the crop where the image changed, re-renders the spread,
	 * and marks the page and slot changed. A result other than RESULT_OK changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_TAKE_GALLERY) {
				String selectOneImage = data.getStringExtra("select_one_image_path");
				String selectOneImageFolderId = data.getStringExtra("key_folderid");
				long selectOneImageThumbId = data.getLongExtra("key_thumbid", 0);

				// A newly picked image replaces both the full and the local path and drops any
				// user crop, so setRectToAllImageInPage below computes a fresh centre crop.
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)
						.setFullPath(selectOneImage);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)
						.setLocalPath(selectOneImage);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)
						.deleteTrimInfo();

				// The flat AlbumContents entry is updated too, so both records of the slot carry
				// the same file, folder id and thumb id.
				int index = getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos);
				AlbumContents.BookPageImageInfo bookPageImageInfo = AlbumContents.arrBunHalFiles.get(index);
				bookPageImageInfo.setHaveImage(true);
				bookPageImageInfo.m_strFolderId = selectOneImageFolderId;
				bookPageImageInfo.m_lLocalThumbId = selectOneImageThumbId;
				bookPageImageInfo.setLocalPath(selectOneImage);
				bookPageImageInfo.setFullPath(selectOneImage);

				setRectToAllImageInPage(m_nTouchedPagePos);

				setPagePriceInfo();

				new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();

				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			} else if (requestCode == REQ_CODE_IMAGE_EDITED) {
				String dst_path = data.getStringExtra("key_dst_path");

				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(dst_path);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();

				setRectToAllImageInPage(m_nTouchedPagePos);

				setPagePriceInfo();

				new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();

				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			} else if (requestCode == REQ_CODE_IMAGE_CROPED) {
				String dst_path = data.getStringExtra("key_dst_path");
				int x = (int) data.getFloatExtra("left", 0);
				int y = (int) data.getFloatExtra("top", 0);
				int right = (int) data.getFloatExtra("right", 0);
				int bottom = (int) data.getFloatExtra("bottom", 0);

				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(dst_path);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setTrimInfo(x, y, right - x, bottom - y);

				setPagePriceInfo();
				new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();

				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			} else if (requestCode == REQ_CODE_IMAGE_ROTATED) {
				String dst_path = data.getStringExtra("key_dst_path");

				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setHaveImage(true);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath = dst_path;
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).setLocalPath(dst_path);
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).deleteTrimInfo();				

				setRectToAllImageInPage(m_nTouchedPagePos);

				setPagePriceInfo();
				new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();

				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a slot view positioned by margins at the slot rectangle, scaled from book units to
	 * pixels, with negative results clamped to zero. The adapters place these views over the
	 * rendered page image as touch targets.
	 */
	private ImageView createImageView(AlbumImageItem imageItem, float scale, int nPage) {
		int x = (int) (imageItem.getX() * scale);
		int y = (int) (imageItem.getY() * scale);
		int w = (int) (imageItem.getW() * scale);
		int h = (int) (imageItem.getH() * scale);

		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}

		if (w < 0) {
			w = 0;
		}

		if (h < 0) {
			h = 0;
		}

		ImageView imageView = new ImageView(this);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutparams.width = w;
		layoutparams.height = h;

		layoutparams.setMargins(x, y, 0, 0);

		imageView.setLayoutParams(layoutparams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Filled slots get no bitmap, only a background: the move marker while a swap is pending,
		// the red frame when selected, and no_image otherwise. Empty slots show the add icon
		// centred with 5 px padding.
		if (imageItem.haveImage()) {
			imageView.setImageBitmap(null);

			if (imageItem.isSelected()) {
				if (m_bMove) {
					imageView.setBackgroundResource(R.drawable.bg_black_opt);
				} else {
					imageView.setBackgroundResource(R.drawable.img_red_select_h);
				}
			} else {
				imageView.setBackgroundResource(R.drawable.no_image);
			}
		} else {
			imageView.setImageBitmap(null);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.btn_page_add);
		}

		return imageView;
	}

	/**
	 * Composes one page into a new ARGB bitmap sized for nWhichType. Slot images are drawn at
	 * their scaled rectangles, then the page's frame image from getImgPath is stretched over the
	 * whole canvas. Spread 0 and the last spread use cover sizes. On OutOfMemoryError or another
	 * exception, the bitmap is returned as far as it got, or null if allocation itself failed.
	 */
	private Bitmap getImageBitmap(AlbumPageItem page, int nPage, int nWhichType, boolean bLeft) {
		int i;
		Bitmap src;
		int w = 0, h = 0;
		MyPaint paint = null;
		float scale = 1;
		int nBookPageCount = arrayBook.size() / 2;

		// scale converts book units to pixels. With a 221 px page and a book width of 200, scale
		// is 1.105, so a slot at x 100 lands at x 110.
		if (nPage == 0 || nPage == nBookPageCount - 1) {
			if (nWhichType == TYPE_IMG_PREVIEW) {
				w = m_nMainCoverWidth;
				scale = (w) / (float) curBookInfo.getWidth();
				h = (int) (curBookInfo.getHeight() * scale);
			} else if (nWhichType == TYPE_IMG_MAIN) {
				w = m_nMainCoverWidth;
				scale = (w) / (float) curBookInfo.getWidth();
				h = m_nMainCoverHeight;
			} else if (nWhichType == TYPE_IMG_SUB) {
				w = m_nSubCoverWidth;
				scale = (w) / (float) curBookInfo.getWidth();
				h = m_nSubCoverHeight;
			}
		} else {
			if (nWhichType == TYPE_IMG_PREVIEW) {
				w = m_nMainItemWidth;
				scale = (w) / (float) curBookInfo.getWidth();
				h = (int) (curBookInfo.getHeight() * scale);
			} else if (nWhichType == TYPE_IMG_MAIN) {
				w = m_nMainItemWidth;
				scale = (w) / (float) curBookInfo.getWidth();
				h = m_nMainItemHeight;
			} else if (nWhichType == TYPE_IMG_SUB) {
				w = m_nSubItemWidth;
				scale = (w) / (float) curBookInfo.getWidth();
				h = m_nSubItemHeight;
			}
		}

		Bitmap retBitmap = null;
		try {
			retBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(retBitmap);

			paint = new MyPaint();

			// This check governs the whole chain. Type 6 gets no content, types 8 and 9 a white
			// fill, type 5 its back image stretched, type 7 nothing, and every other type its slot
			// images. The frame overlay after the chain is drawn for every type.
			if (page.getPageType() != 6)
				if (page.getPageType() == 8) {
					canvas.drawColor(getResources().getColor(R.color.white));
				} else if (page.getPageType() == 9) {
					canvas.drawColor(getResources().getColor(R.color.white));
				} else if (page.getPageType() == 5) {
					src = Utils.getSafeDecodeBitmap(page.getImgBackPath(), 512);
					if (src != null) {
						canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, w, h),
								paint);
						src.recycle();
					}
				} else if (page.getPageType() != 7) {
					for (i = 0; i < page.getPageImageList().size(); i++) {
						AlbumImageItem imageItem = page.getPageImageList().get(i);

						// Each edge is scaled and truncated on its own, so two slots sharing an
						// edge in book units also meet on the same pixel.
						int x = (int) (imageItem.getX() * scale);
						int y = (int) (imageItem.getY() * scale);
						int right = (int) ((imageItem.getX() + imageItem.getW()) * scale);
						int bottom = (int) ((imageItem.getY() + imageItem.getH()) * scale);

						if (imageItem.haveImage()) {
							Bitmap tempValue = null;

							// With isTrimming set, the whole file is decoded with rotation 0.
							// Otherwise the stored trim rectangle and rotation are applied.
							if (imageItem.isTrimming)
								tempValue = Utils.getBitmapWithRotation(imageItem.getPath(), 0, 512);
							else
								tempValue = Utils.getBitmapWithRectWithRotation(imageItem.getPath(),
										imageItem.getTrimX(), imageItem.getTrimY(), imageItem.getTrimWidth(),
										imageItem.getTrimHeight(), imageItem.getRotation(), 512);

							if (tempValue != null) {
								canvas.drawBitmap(tempValue,
										new Rect(0, 0, tempValue.getWidth(), tempValue.getHeight()),
										new Rect(x, y, right, bottom), paint);
								tempValue.recycle();
							}
						}
					}
				}

			// The frame image is decoded through the same helper and laid over the slots; both
			// branches draw it the same way.
			src = Utils.getSafeDecodeBitmap(page.getImgPath(), 512);

			if (src != null) {
				if (nWhichType == TYPE_IMG_PREVIEW) {
					canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, w, h), paint);
				} else {
					canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, w, h), paint);
				}
				src.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retBitmap;
	}



	/**
	 * Builds arrayBook for a new book from the template lists in GlobalStat. The page count is
	 * minPage plus addPage, plus 8 fixed pages with prologue and epilogue or 4 without. Fixed
	 * pages sit at both ends. Each content page takes a template cycling through the template
	 * list, plus the images whose pageNum equals its content index.
	 */
	private void combinArray() {
		int nTotalPageCount = 0;

		arrayBook.clear();

		nTotalPageCount = globalStat.getBunhalSelectBookInfo().getMinPage();
		if (globalStat.getDesignTemplateHaveP_Epilog() == true) {
			nTotalPageCount += 8 + curBookInfo.getAddPage();
		} else {
			nTotalPageCount += 4 + curBookInfo.getAddPage();
		}

		int tempSize;
		int maxTemplatePageNum = globalStat.getBunhalTemplatePageList().size();

		// An odd template count is rounded down, so 7 becomes 6. The result serves as a modulus
		// below, so a list with fewer than two templates makes it zero and the modulus throws
		// ArithmeticException.
		if (maxTemplatePageNum % 2 == 1) {
			maxTemplatePageNum--;
		}

		for (int i = 0; i < nTotalPageCount; i++) {

			AlbumPageItem page = new AlbumPageItem();

			boolean haveP_Epilog = globalStat.getDesignTemplateHaveP_Epilog();

			// Layout with prologue and epilogue, for a total of 28: 0 type 6, 1 cover, 2 type 8, 3
			// prologue, 4 to 23 content, 24 epilogue, 25 type 9, 26 back cover, 27 type 7. Spreads
			// pair 0-1, 2-3 and so on, so each cover shares its spread with a type 6 or type 7
			// page.
			if (haveP_Epilog == true) {
				if (i == 0) {
					page.setPageType(6);
				} else if (i == 1) {
					page.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					page.setPageImageInfo(this.getImageArray(1, 1000));
					page.setPageType(1);
				} else if (i == 2) {
					page.setPageType(8);
				} else if (i == 3) {
					page.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					page.setPageImageInfo(this.getImageArray(2, 1100));
					page.setPageType(2);
				} else if (i == nTotalPageCount - 3 - 1) {
					page.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					page.setPageImageInfo(this.getImageArray(TYPE_PAGE_EPILOGUE, 1200));
					page.setPageType(4);
				} else if (i == nTotalPageCount - 2 - 1) {
					page.setPageType(9);
				} else if (i == nTotalPageCount - 1 - 1) {
					String tpName = "cover";
					page.setTemplateInfo(globalStat.getBunhalTemplateInfo(tpName));
					// The back cover reuses the cover template but its slot list is emptied, so it
					// holds no images.
					page.getPageImageList().clear();

					page.setPageType(5);
				} else if (i == nTotalPageCount + 0 - 1) {
					page.setPageType(7);
				} else {
					// Content index counts from the first content page, so page index 4 is content
					// 0. With 6 templates, content 7 uses template 7 % 6 = 1.
					tempSize = i - 4;
					page.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(tempSize % maxTemplatePageNum));
					page.setPageImageInfo(this.getImageArray(3, tempSize));
					page.setPageType(3);
				}
			} else {
				// Layout without them: 0 type 6, 1 cover, content from 2 to total-3, back cover at
				// total-2, and type 7 last.
				if (i == 0) {
					page.setPageType(6);
				} else if (i == 1) {
					page.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					page.setPageImageInfo(this.getImageArray(1, 1000));
					page.setPageType(1);
				} else if (i == nTotalPageCount - 1 - 1) {
					String tpName = "cover";
					page.setTemplateInfo(globalStat.getBunhalTemplateInfo(tpName));
					page.getPageImageList().clear();

					page.setPageType(5);
				} else if (i == nTotalPageCount + 0 - 1) {
					page.setPageType(7);
				} else {
					tempSize = i - 2;
					page.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(tempSize % maxTemplatePageNum));
					page.setPageImageInfo(this.getImageArray(3, tempSize));
					page.setPageType(3);
				}
			}

			arrayBook.add(page);
		}
	}

	/**
	 * Returns the centre of a w by h image; the JPEG branch and the other branch give the same
	 * point. A path without a dot leaves the extension empty.
	 */
	private Point getTrimRectCenterPoint(String sourceFile, int w, int h) {
		String ext = "";
		int extPos = sourceFile.lastIndexOf('.');
		if (extPos > -1) {
			ext = sourceFile.substring(extPos + 1);
		}

		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
			return new Point(w / 2, h / 2);
		} else {
			return new Point(w / 2, h / 2);
		}
	}

	/**
	 * Gives every filled slot a default crop: the largest rectangle with the target's aspect
	 * ratio, centred in the image and measured in the image's displayed orientation. A filled slot
	 * with a null path gets an empty local path instead.
	 */
	private void setRectToAllImage() {
		int i, j;
		
		for (i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem page = arrayBook.get(i);
			for (j = 0; j < page.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = page.getPageImageList().get(j);
				if (imageItem.haveImage()) {
					if (imageItem.getPath() == null) {
						imageItem.setLocalPath("");
					} else {						
						String path = imageItem.getPath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// Bounds-only decode: it reads the pixel size without loading pixels. A
						// file that cannot be decoded leaves outWidth and outHeight at -1.
						BitmapFactory.decodeFile(path, options);
						int w = options.outWidth;
						int h = options.outHeight;
						
						// 90/270도 회전된 이미지는 가로세로를 바꾼다.
						if (!imageItem.isTrimming()) {
							// Rotation is read from EXIF only for slots without a user crop. A 90
							// or 270 degree image has its sides swapped, so the crop is computed
							// in the displayed orientation.
							imageItem.setRotation(Utils.GetExifOrientation(path));
							if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270) {
								int tempValue = w;
								w = h;
								h = tempValue;
							}
						}
						
						Point ptCenter = getTrimRectCenterPoint(path, w, h);
						
						int cx = ptCenter.x;
						int cy = ptCenter.y;						
						
						// Example: a 4000 by 3000 image with a 300 by 400 target gives fRate 1.33
						// against fSrcRate 0.75, so the width is trimmed. nTrimWidth = 0.75 * 3000
						// = 2250, and the centre 2000 already lies within 1125 to 2875. The crop
						// becomes x 875, y 0, 2250 by 3000.
						int tw = imageItem.getWidth();
						int th = imageItem.getHeight();
						float fRate = (th / (float)tw);
						float fSrcRate = (h / (float)w);
						int tx = 0, ty = 0;
						if (fRate > fSrcRate) {	// width로 부터 trim한다.
							int nTrimWidth = (int) ((tw / (float) th) * h);
							tx = nTrimWidth / 2;
							// The centre is clamped so the crop rectangle stays inside the left
							// and right edges.
							if (cx < tx)
								cx = tx;
							else {
								tx = w - tx;
								if (cx > tx)
									cx = tx;
							}
							
							tx = cx - (nTrimWidth / 2);
							ty = 0;
							w = nTrimWidth;
						} else {
							// Otherwise the height is trimmed the same way, with the centre
							// clamped between the top and bottom limits.
							int nTrimHeight = (int) ((th / (float) tw) * w);
							ty = nTrimHeight / 2;
							if (cy < ty)
								cy = ty;
							else {
								ty = h - ty;
								if (cy > ty)
									cy = ty;
							}
							
							ty = cy - (nTrimHeight / 2);
							tx = 0;
							h = nTrimHeight;
						}
						
						// Trim values are written to the fields directly. User crops from
						// onActivityResult go through setTrimInfo instead.
						imageItem.trimX = tx;
						imageItem.trimY = ty;
						imageItem.trimWidth = w;
						imageItem.trimHeight = h;
					}
				}
			}
		}
	}
	
	/**
	 * Same centre-crop computation for one page, but slots with a user crop are skipped, so
	 * recomputing after a swap or a new image leaves them untouched. EXIF rotation is read here
	 * whenever the path is not null.
	 */
	private void setRectToAllImageInPage(int nPage) {
		AlbumPageItem page = arrayBook.get(nPage);
		for (int i = 0; i < page.getPageImageList().size(); i++) {
			AlbumImageItem imageItem = page.getPageImageList().get(i);
			if (imageItem.haveImage() && !imageItem.isTrimming()) {
				String path = imageItem.getPath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int w = options.outWidth;
				int h = options.outHeight;
				
				if (path != null) {
					imageItem.setRotation(Utils.GetExifOrientation(path));
				}

				if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270) {
					int tempValue = w;
					w = h;
					h = tempValue;
				}

				Point ptCenter = getTrimRectCenterPoint(path, w, h);

				int cx = ptCenter.x;
				int cy = ptCenter.y;

				int tw = imageItem.getWidth();
				int th = imageItem.getHeight();
				float fRate = (th / (float) tw);
				float fSrcRate = (h / (float) w);
				int tx = 0, ty = 0;
				if (fRate > fSrcRate) {    // width로 부터 trim한다.
					int nTrimWidth = (int) ((tw / (float) th) * h);
					tx = nTrimWidth / 2;
					if (cx < tx)
						cx = tx;
					else {
						tx = w - tx;
						if (cx > tx)
							cx = tx;
					}

					tx = cx - (nTrimWidth / 2);
					ty = 0;
					w = nTrimWidth;
				} else {
					int nTrimHeight = (int) ((th / (float) tw) * w);
					ty = nTrimHeight / 2;
					if (cy < ty)
						cy = ty;
					else {
						ty = h - ty;
						if (cy > ty)
							cy = ty;
					}

					ty = cy - (nTrimHeight / 2);
					tx = 0;
					h = nTrimHeight;
				}

				imageItem.trimX = tx;
				imageItem.trimY = ty;
				imageItem.trimWidth = w;
				imageItem.trimHeight = h;
			}
		}
	}

	/**
	 * Rebuilds arrayBook from the JSON that TaskSaveBook stored, choosing the entry with the
	 * current albumId and handing each page object to the AlbumPageItem constructor. The return
	 * stops at the first match.
	 */
	private void loadAlbum() {
		arrayBook.clear();

		String key = null;
		SharedPreferences pref = getSharedPreferences("stylephoto", Activity.MODE_PRIVATE);
		try {
			if (curBookInfo.getCategory() == 200) // 분할사진앨범
				key = "key_album_bunhal";
			else
				key = "key_album_advance"; // 고급앨범

			JSONObject returnValue = new JSONObject(pref.getString(key, "{}"));

			// A store without an Albums array throws here and is caught, which leaves arrayBook
			// empty, so onCreate closes the screen.
			JSONArray jArr = returnValue.getJSONArray("Albums");

			for (int n = 0; n < jArr.length(); n++) {
				JSONObject jsonAlbum = jArr.getJSONObject(n);
				if (!jsonAlbum.isNull("albumId")) {
					if (jsonAlbum.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId()) {

						JSONArray jArrBook = (JSONArray) jsonAlbum.get("arrBook");
						for (int k = 0; k < jArrBook.length(); k++) {
							JSONObject jObjPage = (JSONObject) jArrBook.get(k);
							AlbumPageItem page = new AlbumPageItem(jObjPage);
							arrayBook.add(page);
						}
						return;
					}
				}

				// Runs only for entries that do not match. An entry without a "cover" key leaves
				// the name as it was.
				m_strCoverName = jsonAlbum.optString("cover", m_strCoverName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects entries of the shared flat list by page type, keeping list order. Cover, prologue
	 * and epilogue take every entry of their type and ignore nNumber. Any other nTYPE takes
	 * content entries whose pageNum equals nNumber, so getImageArray(3, 5) returns the images of
	 * content page 5.
	 */
	public ArrayList<AlbumContents.BookPageImageInfo> getImageArray(int nTYPE, int nNumber) {
		ArrayList<AlbumContents.BookPageImageInfo> aList = new ArrayList<AlbumContents.BookPageImageInfo>();
		int i;
		if (nTYPE == TYPE_PAGE_COVER) {
			for (i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 1) {
					aList.add(AlbumContents.arrBunHalFiles.get(i));
				}
			}
		} else if (nTYPE == TYPE_PAGE_PROLOGUE) {
			for (i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 2) {
					aList.add(AlbumContents.arrBunHalFiles.get(i));
				}
			}
		} else if (nTYPE == TYPE_PAGE_EPILOGUE) {
			for (i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 4) {
					aList.add(AlbumContents.arrBunHalFiles.get(i));
				}
			}
		} else {
			for (i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 3) {
					if (AlbumContents.arrBunHalFiles.get(i).getPageNum() == nNumber) {
						aList.add(AlbumContents.arrBunHalFiles.get(i));
					}
				}
			}
		}

		return aList;
	}

	private void goPreview() {
		Intent intent = new Intent(this, AlbumBunHalPreviewActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the upload screen with the template index, the size id, a fixed count of one, the
	 * cover name and the entry point, then finishes this screen.
	 */
	private void goToOrder() {
		String size_id = curBookInfo.getSize();
		int count = 1;

		Intent intent = new Intent(this, AlbumBunHalUploadProgressActivity.class);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_size_id", size_id);
		intent.putExtra("key_count", count);
		intent.putExtra("key_cover_name", curBookInfo.getCover());
		intent.putExtra("key_from_where", m_nFromWhere);
		startActivity(intent);

		finish();
	}

	/**
	 * Opens the rename dialog with the current name. On a confirmed result, the name is stored in
	 * GlobalStat and persisted by setAlbumName.
	 */
	private void showInputNameDialog() {
		AlbumRenameDlg dlg = new AlbumRenameDlg(this, curBookInfo.getAlbumName());
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AlbumRenameDlg renameDlg = (AlbumRenameDlg) dialog;

				if (renameDlg.m_bResult == true) {
					if (curBookInfo == null) {
						curBookInfo = globalStat.getBunhalSelectBookInfo();
					}
					curBookInfo.setAlbumName(renameDlg.m_strNewName);
					globalStat.setBunhalSelectBookInfo(curBookInfo);

					setAlbumName();
				}
			}
		});
		dlg.show();
	}

	/**
	 * Inserts a blank content spread after the centred spread, using two consecutive templates
	 * chosen at random. Empty entries are inserted into AlbumContents.arrBunHalFiles at the
	 * matching position, so the flat list stays parallel to arrayBook. At least two templates are
	 * required.
	 */
	private void addPage() {
		int nTemplateSize = globalStat.getBunhalTemplatePageCount();
		if (nTemplateSize < 2) {
			return;
		}

		// The content page count is taken as the total minus the non-content entries of the
		// layout: eight with a prologue/epilogue, four without.
		int nCurPage = arrayBook.size() - (globalStat.getDesignTemplateHaveP_Epilog() ? 8 : 4);
		// nRand runs from 0 to size - 2, so nRand + 1 is still a valid template index.
		int nRand = randBetween(0, nTemplateSize - 2);

		// The current content page count plus one must stay below maxPage. With maxPage 30, 29
		// content pages are refused, while 28 are allowed and grow to 30.
		if (nCurPage + 1 >= curBookInfo.getMaxPage()) {
			String strMsg = String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage()));
			Toast.makeText(AlbumBunHalEditActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			return;
		}

		AlbumPageItem pageLeft = new AlbumPageItem();
		pageLeft.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nRand));
		pageLeft.setPageType(3);

		AlbumPageItem pageRight = new AlbumPageItem();
		pageRight.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nRand + 1));
		pageRight.setPageType(3);

		// The pages go right after the centred spread: with spread 3 centred they land at indices
		// 8 and 9 and form spread 4.
		arrayBook.add((selectedMainPos + 1) * 2, pageLeft);
		arrayBook.add(((selectedMainPos + 1) * 2) + 1, pageRight);

		curBookInfo.setAddPage(curBookInfo.getAddPage() + 2);

		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);
		setRectToAllImageInPage((selectedMainPos + 1) * 2);
		setRectToAllImageInPage(((selectedMainPos + 1) * 2) + 1);

		int index = 0;

		// index is the number of images on all pages before the new spread, which is where its
		// entries start in the flat list.
		for (int i = 0; i < (selectedMainPos + 1) * 2; i++) {
			index += arrayBook.get(i).getImgCnt();
		}

		int nCount = pageLeft.getImgCnt() + pageRight.getImgCnt();
		for (int i = 0; i < nCount; i++) {
			AlbumContents.BookPageImageInfo bookPageImageInfo = new AlbumContents.BookPageImageInfo();
			bookPageImageInfo.m_strLocalPath = "";
			bookPageImageInfo.m_strFolderId = "";
			bookPageImageInfo.m_lLocalThumbId = -1;
			bookPageImageInfo.setHaveImage(false);
			AlbumContents.arrBunHalFiles.add(index + i, bookPageImageInfo);
		}

		// Renders only the new spread. Its onPostExecute refreshes both lists and selects that
		// spread.
		new TaskSaveOnePageToFile(selectedMainPos + 1).execute();
		onShowAddDeleteView();
		setPagePriceInfo();
	}

	/**
	 * Removes the centred spread and its entries in the flat image list, unless the content page
	 * count is already at or below minPage. setPageText hides the delete button on spreads whose
	 * left page is not a content page.
	 */
	private void deletePage() {
		if ((arrayBook.size() - (globalStat.getDesignTemplateHaveP_Epilog() ? 8 : 4)) <= curBookInfo.getMinPage()) {
			return;
		}

		int index = 0;
		// Entries are removed at the same index nCount times, because each removal shifts the next
		// entry down into place.
		for (int i = 0; i < selectedMainPos * 2; i++) {
			index += arrayBook.get(i).getImgCnt();
		}
		int nCount = arrayBook.get(selectedMainPos * 2).getImgCnt()
				+ arrayBook.get((selectedMainPos * 2) + 1).getImgCnt();
		for (int i = 0; i < nCount; i++) {
			AlbumContents.arrBunHalFiles.remove(index);
		}

		// Removing index 2n twice drops the left page and then the right page, which has moved
		// down to 2n.
		arrayBook.remove(selectedMainPos * 2);
		arrayBook.remove(selectedMainPos * 2);

		curBookInfo.setAddPage(curBookInfo.getAddPage() - 2);

		globalStat.m_strBunhalSelectPhotoBookInfo = null;
		globalStat.setBunhalSelectBookInfo(curBookInfo);

		setAdapter(true);

		onShowAddDeleteView();
		setPagePriceInfo();
	}

	/**
	 * Scans pages in order and returns the spread of the first page with an empty slot, or -1 when
	 * every slot is filled.
	 */
	private int getCheckEmptyImage() {
		int i, j;
		for (i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem page = arrayBook.get(i);
			for (j = 0; j < page.getPageImageList().size(); j++) {
				if (!page.getPageImageList().get(j).haveImage()) {
					return (int) Math.floor(i / 2);
				}
			}
		}
		return -1;
	}

	private void showOrderDlg() {
		new TaskSaveBook(TYPE_TASK_SAVE_GO_UPLOAD).execute();
	}

	/**
	 * Returns an integer from start to end inclusive. Rounding gives the two ends half the weight
	 * of the values between them: for 0 to 4, each of 0 and 4 is picked one time in eight.
	 */
	public static int randBetween(int start, int end) {
		return start + (int) Math.round(Math.random() * (end - start));
	}

	/**
	 * Animates the two slot images crossing over, then exchanges the slot data and renders the
	 * spread. The overlay views are added to rePageFrame and remain until TaskSaveOnePageToFile's
	 * onPostExecute removes all of its children.
	 */
	public void switchImages(AlbumImageItem srcItem, AlbumImageItem dstItem) {
		int nPageWidth = (m_nMainItemWidth * 2) + (m_nPaddingLeftRight_main * 2);
		int nPageHeight = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		int nCoverWidth = m_nMainCoverWidth + (m_nPaddingLeftRight_main_cover * 2);
		int nCoverHeight = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

		int nSrcOffsetX;
		int nOffsetY;
		int nDstOffsetX;

		// 화면상의 페이지 위치를 구한다.
		if (m_nTouchedPagePos < 2) {
			// Page positions are estimated from rePageFrame's size: the spread is centred both
			// ways, and a right page starts half a spread width further along. Touches on page 0
			// or 1 use the cover geometry.
			nOffsetY = (rePageFrame.getHeight() - nCoverHeight) / 2 + m_nPaddingTop_main_cover;
			int nLeft = (SCREEN_WIDTH - nCoverWidth) / 2 + m_nPaddingLeftRight_main_cover;
			nSrcOffsetX = (m_nTouchedMovePagePos % 2 == 0) ? nLeft : (nCoverWidth / 2) + nLeft;
			nDstOffsetX = (m_nTouchedPagePos % 2 != 0) ? nLeft + (nCoverWidth / 2) : nLeft;
		} else {
			nOffsetY = (rePageFrame.getHeight() - nPageHeight) / 2 + m_nPaddingTop_main;
			int nLeft = (SCREEN_WIDTH - nPageWidth) / 2 + m_nPaddingLeftRight_main;
			nSrcOffsetX = (m_nTouchedMovePagePos % 2 == 0) ? nLeft : (nPageWidth / 2) + nLeft;
			nDstOffsetX = (m_nTouchedPagePos % 2 == 0) ? nLeft : (nPageWidth / 2) + nLeft;
		}

		// Without a previously clicked slot view there is nothing to animate from, and the method
		// returns before the data swap as well.
		if (vTouchedMove == null) {
			return;
		}

		// Slot view positions are relative to their page. Adding the page offset turns them into
		// coordinates in rePageFrame.
		float srcLeft = vTouchedMove.getLeft() + nSrcOffsetX;
		float srcTop = vTouchedMove.getTop();
		float srcWidth = vTouchedMove.getWidth();
		float srcHeight = vTouchedMove.getHeight();
		float srcCenterX = srcWidth / 2.0f + srcLeft;

		float dstLeft = vTouched.getLeft() + nDstOffsetX;
		float dstTop = vTouched.getTop();
		float dstWidth = vTouched.getWidth();
		float dstHeight = vTouched.getHeight();
		float dstCenterX = dstWidth / 2.0f + dstLeft;

		ImageView ivSrc = new ImageView(this);
		ivSrc.setScaleType(ImageView.ScaleType.CENTER_CROP);

		float dstCenterY = dstHeight / 2.0f + dstTop;
		float srcCenterY = srcHeight / 2.0f + srcTop;

		RelativeLayout.LayoutParams srcParams = new RelativeLayout.LayoutParams((int) srcWidth, (int) srcHeight);
		srcParams.leftMargin = (int) srcLeft;
		srcParams.topMargin = (int) srcTop + nOffsetY;
		ivSrc.setImageBitmap(Utils.getBitmapWithRectWithRotation(srcItem.getPath(), srcItem.getTrimX(),
				srcItem.getTrimY(), srcItem.getTrimWidth(), srcItem.getTrimHeight(), srcItem.getRotation(), 256));
		ivSrc.setLayoutParams(srcParams);

		ImageView ivDst = new ImageView(this);
		ivDst.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams dstParams = new RelativeLayout.LayoutParams((int) dstWidth, (int) dstHeight);
		dstParams.leftMargin = (int) dstLeft;
		dstParams.topMargin = (int) dstTop + nOffsetY;
		ivDst.setImageBitmap(Utils.getBitmapWithRectWithRotation(dstItem.getPath(), dstItem.getTrimX(),
				dstItem.getTrimY(), dstItem.getTrimWidth(), dstItem.getTrimHeight(), dstItem.getRotation(), 256));
		ivDst.setLayoutParams(dstParams);

		// A shadow strip as wide as both slots together is laid over the source position during
		// the animation.
		ImageView ivEffect = new ImageView(this);
		ivEffect.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams effectParams = new RelativeLayout.LayoutParams((int) (srcWidth + dstWidth),
				(int) srcHeight);
		effectParams.leftMargin = srcParams.leftMargin;
		effectParams.topMargin = srcParams.topMargin;
		ivEffect.setImageResource(R.drawable.bg_page_effect);
		ivEffect.setLayoutParams(effectParams);

		rePageFrame.addView(ivSrc);
		rePageFrame.addView(ivDst);
		rePageFrame.addView(ivEffect);

		// Each view scales to the other's size and moves its centre onto the other's centre over
		// one second.
		ViewScaleTranslateAnimation srcAnimation = new ViewScaleTranslateAnimation(ivSrc, dstWidth / srcWidth,
				dstHeight / srcHeight, dstCenterX - srcCenterX, dstCenterY - srcCenterY);
		srcAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		ViewScaleTranslateAnimation dstAnimation = new ViewScaleTranslateAnimation(ivDst, srcWidth / dstWidth,
				srcHeight / dstHeight, srcCenterX - dstCenterX, srcCenterY - dstCenterY);
		dstAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		srcAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator));
		srcAnimation.setDuration(1000);
		ivSrc.startAnimation(srcAnimation);

		dstAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
				android.R.anim.decelerate_interpolator));
		dstAnimation.setDuration(1000);
		ivDst.startAnimation(dstAnimation);

		// 임시 아이템을 거쳐 두 이미지 정보를 맞바꾼다.
		AlbumImageItem tempItem = new AlbumImageItem();
		AlbumImageItem moveItem = arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
		tempItem.switchImage(moveItem);
		AlbumImageItem touchedItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		moveItem.switchImage(touchedItem);
		touchedItem.switchImage(tempItem);

		// Crops are recomputed for the affected page or pages; slots with a user crop keep their
		// trim values.
		if (m_nTouchedPagePos == m_nTouchedMovePagePos) {
			setRectToAllImageInPage(m_nTouchedPagePos);
		} else {
			setRectToAllImageInPage(m_nTouchedPagePos);
			setRectToAllImageInPage(m_nTouchedMovePagePos);
		}

		// The spread holding the target page is re-rendered.
		new TaskSaveOnePageToFile((int) Math.floor(m_nTouchedPagePos / 2)).execute();
	}

	/**
	 * Handles the title bar and page buttons. Page deletion waits for a confirmation dialog. The
	 * top-right button checks for empty slots first, then either jumps to the first spread with
	 * one or starts the save-and-upload task.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.li_PhotoName :
			case R.id.tvBtnChangeName :
				showInputNameDialog();
				break;
			case R.id.tvAddPage :
				addPage();
				break;
			case R.id.tvDelPage :
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT);
				alertDialogBuilder.setMessage("페이지를 삭제하시겠습니까?").setCancelable(false)
						.setPositiveButton("네", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletePage();
							}
						}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				break;
		
			case R.id.btnTopRight :
				// When the notice is confirmed, the grid and cover flow move to that spread.
				// Passing false lets the sync timer run.
				int m_nEmptyPage = getCheckEmptyImage();
				if (m_nEmptyPage > -1) {
					final AlertDlg dlg = new AlertDlg(AlbumBunHalEditActivity.this, R.string.lbl_photobook_edit,
							R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if ((((AlertDlg) dialog).m_bResult)) {
								selectedSubList(m_nEmptyPage, false);
							}
						}
					});
					dlg.show();
				} else {
					showOrderDlg();
				}
				break;
			case R.id.imgBtnBack :
				onBackPressed();
				break;
			default :
				break;
		}
	}

	/**
	 * Computes a centre crop for each filled slot like setRectToAllImage, but measures the
	 * full-path image and stores the crop through setTrimInfo. It then writes the cropped pixels
	 * to a new JPEG in the cache directory, which becomes the local path. A failure while
	 * decoding, rotating, cropping or writing is caught and leaves the local path unchanged.
	 */
	private void setRectToImage(int nPage) {
		AlbumPageItem page = arrayBook.get(nPage);
		for (int i = 0; i < page.getPageImageList().size(); i++) {
			AlbumImageItem imageItem = page.getPageImageList().get(i);
			if (imageItem.haveImage()) {
				if (imageItem.getPath() == null) {
					imageItem.setLocalPath("");
				} else {
					String path = imageItem.getFullPath();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int w = options.outWidth;
					int h = options.outHeight;

					if (!imageItem.isTrimming()) {
						imageItem.setRotation(Utils.GetExifOrientation(path));
						if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270) {
							int tempValue = w;
							w = h;
							h = tempValue;
						}
					}

					Point ptCenter = getTrimRectCenterPoint(path, w, h);

					int cx = ptCenter.x;
					int cy = ptCenter.y;

					int tw = imageItem.getWidth();
					int th = imageItem.getHeight();
					float fRate = (th / (float) tw);
					float fSrcRate = (h / (float) w);
					int tx = 0, ty = 0;
					if (fRate > fSrcRate) {    // width로 부터 trim한다.
						int nTrimWidth = (int) ((tw / (float) th) * h);
						tx = nTrimWidth / 2;
						if (cx < tx)
							cx = tx;
						else {
							tx = w - tx;
							if (cx > tx)
								cx = tx;
						}

						tx = cx - (nTrimWidth / 2);
						ty = 0;
						w = nTrimWidth;
					} else {
						int nTrimHeight = (int) ((th / (float) tw) * w);
						ty = nTrimHeight / 2;
						if (cy < ty)
							cy = ty;
						else {
							ty = h - ty;
							if (cy > ty)
								cy = ty;
						}

						ty = cy - (nTrimHeight / 2);
						tx = 0;
						h = nTrimHeight;
					}

					imageItem.setTrimInfo(tx, ty, w, h);

					try {
						String dst_path;
						Bitmap bmImg;

						dst_path = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR,
								"temp" + System.currentTimeMillis());

						bmImg = CommonUtils.getBitmap(Uri.parse("file://" + imageItem.m_strFullPath), this);
						if (imageItem.m_strFullPath.contains("file://"))
							imageItem.m_strFullPath = imageItem.m_strFullPath.substring(7);

						ExifInterface exif;
						int exifOrientation = 0;
						try {
							exif = new ExifInterface(imageItem.m_strFullPath);
							exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

						} catch (IOException e) {
							e.printStackTrace();
						}
						// The EXIF rotation is added to the stored rotation modulo 360: rotation
						// 270 with ROTATE_180 turns the bitmap by 90.
						if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
							bmImg = imgRotate(bmImg, (imageItem.getRotation() + 90) % 360);
						} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
							bmImg = imgRotate(bmImg, (imageItem.getRotation() + 180) % 360);
						} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
							bmImg = imgRotate(bmImg, (imageItem.getRotation() + 270) % 360);
						} else {
							bmImg = imgRotate(bmImg, imageItem.getRotation());
						}

						// The crop is taken from the rotated bitmap, so the trim rectangle must be
						// in rotated coordinates, which the width and height swap above supplies.
						Bitmap resizedBitmap = Bitmap.createBitmap(bmImg, tx, ty, w, h);

						FileOutputStream fos;

						fos = new FileOutputStream(new File(dst_path));
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						resizedBitmap.recycle();

						imageItem.m_strLocalPath = dst_path;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the bitmap rotated by nDegree and recycles the source when a new bitmap is produced.
	 * 0 degrees, a null input, or an OutOfMemoryError return the input unchanged.
	 */
	private Bitmap imgRotate(Bitmap bitmap, int nDegree) {
		if (nDegree == 0 || bitmap == null)
			return bitmap;

		Matrix m = new Matrix();

		m.setRotate(nDegree, (float) bitmap.getWidth(), (float) bitmap.getHeight());

		try {
			Bitmap bm1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (bitmap == bm1)
				return bm1;

			bitmap.recycle();
			bitmap = null;
			return bm1;

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private void editImage() {
	}

	/**
	 * Re-renders both pages of one spread to new PNG files and points the pages at them. It then
	 * refreshes both lists, reselects that spread and clears the swap animation views. On failure
	 * it shows a toast and skips the refresh.
	 */
	private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;
		int pageNum;

		public TaskSaveOnePageToFile(int page) {
			pageNum = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			// The progress dialog cannot be cancelled, so it covers the screen while
			// doInBackground reads arrayBook on another thread.
			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// This short sleep runs on the UI thread, before the background work starts.
			try {
				Thread.sleep(100);
			} catch (Exception ex) {

			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// File names are generated for each run, and any file already at those paths is
			// deleted before writing.
			try {
				String strFileName1 = UtilsMe.getBunHalPageImgPathWithTime("mainLeft");
				String strFileName2 = UtilsMe.getBunHalPageImgPathWithTime("mainRight");

				File file = new File(strFileName1);
				if (file.exists())
					file.delete();

				file = new File(strFileName2);
				if (file.exists())
					file.delete();

				AlbumPageItem pageLeft = arrayBook.get(pageNum * 2);
				AlbumPageItem pageRight = arrayBook.get((pageNum * 2) + 1);

				Bitmap bm = getImageBitmap(pageLeft, pageNum, TYPE_IMG_MAIN, true);

				if (bm != null) {
					Utils.saveBitmap2File(bm, strFileName1, Bitmap.CompressFormat.PNG);
					bm.recycle();
				}

				// isCheckDeletedPage later treats a missing file at this path as a deleted page.
				pageLeft.setPageImgMPath(strFileName1);

				bm = getImageBitmap(pageRight, pageNum, TYPE_IMG_MAIN, false);

				if (bm != null) {
					Utils.saveBitmap2File(bm, strFileName2, Bitmap.CompressFormat.PNG);
					bm.recycle();
				}

				pageRight.setPageImgMPath(strFileName2);
			} catch (Exception ex) {
				ex.printStackTrace();

				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed == true) {
				Toast.makeText(AlbumBunHalEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			// setAdapter(true) also refreshes the grid half a second later.
			setAdapter(true);

			fancyCoverFlowMain.setSelection(pageNum);
			// Clears the swap animation views that switchImages left in the frame.
			rePageFrame.removeAllViews();
		}
	}

	/**
	 * Renders every spread to PNGs with file names numbered by spread and updates the progress
	 * dialog after each spread. On success it shows the photo book notice and fills both lists.
	 */
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new CustomProgressDialog(AlbumBunHalEditActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 로딩중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				Thread.sleep(100);
			} catch (Exception ex) {

			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int nAlbumPageNum = arrayBook.size() / 2;
				for (int i = 0; i < nAlbumPageNum; i++) {
					String strFileName1 = UtilsMe.getBunHalPageImgPathWithTime("mainLeft" + String.valueOf(i));
					String strFileName2 = UtilsMe.getBunHalPageImgPathWithTime("mainRight" + String.valueOf(i));
					AlbumPageItem pageLeft = arrayBook.get(i * 2);
					AlbumPageItem pageRight = arrayBook.get((i * 2) + 1);

					Bitmap bm = getImageBitmap(pageLeft, i, TYPE_IMG_MAIN, true);

					if (bm != null) {
						Utils.saveBitmap2File(bm, strFileName1, Bitmap.CompressFormat.PNG);
						bm.recycle();
					}

					pageLeft.setPageImgMPath(strFileName1);

					bm = getImageBitmap(pageRight, i, TYPE_IMG_MAIN, false);

					if (bm != null) {
						Utils.saveBitmap2File(bm, strFileName2, Bitmap.CompressFormat.PNG);
						bm.recycle();
					}

					pageRight.setPageImgMPath(strFileName2);


					// Percent done after spread i: with 14 spreads, spread 0 gives 7 and spread 13
					// gives 100. The value is posted to the UI thread because the dialog is a
					// view.
					final int nProgress = ((i + 1) * 100) / nAlbumPageNum;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_dlgWait.setProgress(nProgress);
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed == true) {
				Toast.makeText(AlbumBunHalEditActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			final PhotoBookAlertDlg dlg = new PhotoBookAlertDlg(AlbumBunHalEditActivity.this);
			dlg.show();
			setAdapter(true);
		}
	}

	/**
	 * Re-renders only the pages flagged by setPageChange and keeps the stored paths of all others.
	 */
	private class TaskSaveChangedPageToFile extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 변경중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				Thread.sleep(100);
			} catch (Exception ex) {

			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				int nAlbumPageNum = arrayBook.size() / 2;

				for (int i = 0; i < nAlbumPageNum; i++) {
					String strFileName1 = UtilsMe.getBunHalPageImgPathWithTime("mainLeft" + String.valueOf(i));
					String strFileName2 = UtilsMe.getBunHalPageImgPathWithTime("mainRight" + String.valueOf(i));
					AlbumPageItem pageLeft = arrayBook.get(i * 2);
					AlbumPageItem pageRight = arrayBook.get((i * 2) + 1);

					boolean isPageChange1 = pageLeft.isPageChange();
					boolean isPageChange2 = pageRight.isPageChange();

					if (isPageChange1) {
						Bitmap bm = getImageBitmap(pageLeft, i, TYPE_IMG_MAIN, true);

						if (bm != null) {
							Utils.saveBitmap2File(bm, strFileName1, Bitmap.CompressFormat.PNG);
							bm.recycle();
						}

						pageLeft.setPageImgMPath(strFileName1);
					}

					if (isPageChange2) {
						Bitmap bm = getImageBitmap(pageRight, i, TYPE_IMG_MAIN, false);

						if (bm != null) {
							Utils.saveBitmap2File(bm, strFileName2, Bitmap.CompressFormat.PNG);
							bm.recycle();
						}

						pageRight.setPageImgMPath(strFileName2);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();

				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed == true) {
				Toast.makeText(AlbumBunHalEditActivity.this, "변경중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			setAdapter(true);
		}
	}

	/**
	 * Renders the cover thumbnail, serialises the book info and every page with its slots to JSON,
	 * and merges the result into the album list in shared preferences under the category key.
	 * loadAlbum and the AlbumPageItem constructor read this same shape back.
	 */
	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;
		int m_nType = TYPE_TASK_SAVE_SAVE;

		public TaskSaveBook(int nTaskSave) {
			m_nType = nTaskSave;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			// Both branches build the same dialog, which cannot be cancelled; only the message
			// depends on the mode.
			if (m_nType == TYPE_TASK_SAVE_GO_PREVIEW || m_nType == TYPE_TASK_SAVE_GO_UPLOAD) {
				m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else {
				m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			try {
				Thread.sleep(100);
			} catch (Exception ex) {

			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				int i, j;
				JSONObject bookObj = new JSONObject();

				// The skin file is named by album id, so each save replaces that album's previous
				// thumbnail.
				String path1 = String
						.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));

				File file = new File(path1);
				if (file.exists())
					file.delete();

				// The page at index 1, the front cover in the layouts combinArray builds, is
				// rendered at preview size.
				AlbumPageItem page = arrayBook.get(1);

				Bitmap bm = getImageBitmap(page, 1, TYPE_IMG_PREVIEW, false);

				if (bm != null) {
					Utils.saveBitmap2File(bm, path1, Bitmap.CompressFormat.PNG);
					bm.recycle();
				}

				bookObj.put("size", curBookInfo.getSize());
				bookObj.put("price", curBookInfo.getPrice());
				bookObj.put("addPrice", curBookInfo.getAddPrice());
				bookObj.put("code", curBookInfo.getCode());
				bookObj.put("albumName", curBookInfo.getAlbumName());
				bookObj.put("albumId", curBookInfo.getAlbumId());
				bookObj.put("width", curBookInfo.getWidth());
				bookObj.put("height", curBookInfo.getHeight());
				bookObj.put("minPage", curBookInfo.getMinPage());
				bookObj.put("maxPage", curBookInfo.getMaxPage());
				bookObj.put("addPage", curBookInfo.getAddPage());
				bookObj.put("pIdx", curBookInfo.getPidx());
				bookObj.put("glossary", curBookInfo.isGlossary());
				bookObj.put("category", curBookInfo.getCategory());

				JSONArray jArrBook = new JSONArray();

				// Pages are written in arrayBook order, so the spread pairing survives a round
				// trip.
				for (i = 0; i < arrayBook.size(); i++) {
					page = arrayBook.get(i);

					JSONObject jObjPage = new JSONObject();
					jObjPage.put("pageType", page.getPageType());
					jObjPage.put("type", page.getType());
					jObjPage.put("code", page.getCode());
					jObjPage.put("imgPath", page.getImgPath());
					jObjPage.put("imgBackPath", page.getImgBackPath());
					jObjPage.put("img", page.getImg());
					jObjPage.put("imgback", page.getImgBack());
					jObjPage.put("imgcnt", page.getPageImageList().size());
					jObjPage.put("pageMPath", page.getPageImgMPath());
					jObjPage.put("pageSPath", page.getPageImgSPath());

					JSONArray jArr = new JSONArray();

					for (j = 0; j < page.getPageImageList().size(); j++) {
						AlbumImageItem imageItem = page.getPageImageList().get(j);

						JSONObject jImage = new JSONObject();
						jImage.put("m_lLocalThumbId", imageItem.m_lLocalThumbId);
						// Null strings are stored as empty strings; putting a null into a
						// JSONObject would drop the key instead.
						if (imageItem.m_strExternalId == null) {
							jImage.put("m_strExternalId", "");
						} else {
							jImage.put("m_strExternalId", imageItem.m_strExternalId);
						}
						jImage.put("m_nPageIndex", imageItem.m_nPageIndex);
						if (imageItem.m_strLocalPath == null) {
							jImage.put("m_strLocalPath", "");
						} else {
							jImage.put("m_strLocalPath", imageItem.m_strLocalPath);
						}
						if (imageItem.m_strFullPath == null) {
							jImage.put("m_strFullPath", "");
						} else {
							jImage.put("m_strFullPath", imageItem.m_strFullPath);
						}
						jImage.put("pageType", imageItem.getPageType());
						jImage.put("pageNum", imageItem.getPageNum());
						jImage.put("posType", imageItem.getPosType());
						jImage.put("haveImage", imageItem.haveImage());
						jImage.put("imageNum", imageItem.getImageNum());
						jImage.put("x", imageItem.getX());
						jImage.put("y", imageItem.getY());
						jImage.put("w", imageItem.getW());
						jImage.put("h", imageItem.getH());
						jImage.put("trimX", imageItem.getTrimX());
						jImage.put("trimY", imageItem.getTrimY());
						jImage.put("trimWidth", imageItem.getTrimWidth());
						jImage.put("trimHeight", imageItem.getTrimHeight());
						jImage.put("isTrimming", imageItem.isTrimming());
						jImage.put("rotation", imageItem.getRotation());

						jArr.put(jImage);
					}

					jObjPage.put("arrImg", jArr);

					jArrBook.put(jObjPage);
				}

				bookObj.put("arrBook", jArrBook);

				String key = null;
				SharedPreferences pref = getSharedPreferences("stylephoto", Activity.MODE_PRIVATE);
				if (curBookInfo.getCategory() == 200) // 분할사진앨범
					key = "key_album_bunhal";
				else
					key = "key_album_advance"; // 고급앨범

				// An absent preference yields an empty object, which takes the isNull branch and
				// starts a new Albums array.
				JSONObject returnValue = new JSONObject(pref.getString(key, "{}"));

				if (returnValue.isNull("Albums")) {
					JSONArray aJArray = new JSONArray();
					aJArray.put(bookObj);

					returnValue.put("Albums", aJArray);

				} else {
					JSONArray jArr = returnValue.getJSONArray("Albums");

					boolean bAlreadyExist = false;
					JSONObject jsonAlbum = null;
					for (int i1 = 0; i1 < jArr.length(); i1++) {
						jsonAlbum = jArr.getJSONObject(i1);
						if (!jsonAlbum.isNull("albumId")) {
							if (jsonAlbum.getLong("albumId") == curBookInfo.getAlbumId()) {
								bAlreadyExist = true;
								break;
							}
						}
					}

					// For an existing album only arrBook is replaced. The header fields written at
					// the first save, including albumName, stay as stored; setAlbumName updates
					// the name separately.
					if (bAlreadyExist) {
						jsonAlbum.put("arrBook", jArrBook);

					} else {
						jArr.put(bookObj);
					}
				}

				SharedPreferences.Editor editor = pref.edit();
				editor.putString(key, returnValue.toString());
				editor.commit();
			} catch (Exception ex) {
				ex.printStackTrace();

				m_bIsFailed = true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed == true) {
				Toast.makeText(AlbumBunHalEditActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
				return;
			}

			if (m_nType == TYPE_TASK_SAVE_SAVE) {
				Toast.makeText(AlbumBunHalEditActivity.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.",
						Toast.LENGTH_SHORT).show();
			} else if (m_nType == TYPE_TASK_SAVE_GO_PREVIEW) {
				goPreview();
			} else if (m_nType == TYPE_TASK_SAVE_GO_UPLOAD) {
				goToOrder();
			}
		}
	}
	/**
	 * Runs on the Timer thread and only posts HANDLE_SLEEP, so the grid update happens on the UI
	 * thread.
	 */
	class timerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(HANDLE_SLEEP);
		}

	}

	/**
	 * Clears the image loader's memory cache, which both adapters fill with page images.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
		imageLoader.clearMemoryCache();

	}

	/**
	 * Back asks for confirmation because unsaved edits are lost. The title bar back button also
	 * goes through here.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?").setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Cover flow adapter with one item per spread. Each item shows the two rendered page PNGs as
	 * backgrounds and, for pages with slots, one touch-enabled view per slot placed over them. The
	 * first and last spreads use cover geometry, with one page collapsed to zero width.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private float scale = 1.0f;
		private float scale_cover = 1.0f;
		/**
		 * Spread sizes: two pages plus side padding, or one cover page plus its padding.
		 */
		private int width = (m_nMainItemWidth * 2) + (m_nPaddingLeftRight_main * 2);
		private int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;
		private int width_cover = m_nMainCoverWidth + (m_nPaddingLeftRight_main_cover * 2);
		private int height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

		/**
		 * Factors from book units to pixels, one for content pages and one for the cover page.
		 */
		public MainAdapter() {
			scale = (float) (m_nMainItemWidth) / curBookInfo.getWidth();
			scale_cover = (float) (m_nMainCoverWidth) / curBookInfo.getWidth();
		}

		@Override
		public int getCount() {
			return arrayBook.size() / 2;
		}

		@Override
		public Object getItem(int i) {
			return arrayBook.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Removes only children carrying a TAG_POSITION tag, which are the slot views added in
		 * getCoverFlowItem, so a recycled item loses the slots of the spread it showed before. It
		 * walks backwards so removals do not shift indices still to be visited.
		 */
		private void removeSlotViews(ViewGroup frame) {
			for (int i = frame.getChildCount() - 1; i >= 0; i--) {
				if (frame.getChildAt(i).getTag(R.string.TAG_POSITION) != null)
					frame.removeViewAt(i);
			}
		}

		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
			MainHolder holder;
			View lay = null;
			if (convertView == null) {
				lay = mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);

				// Item and frame sizes are set only when a view is inflated, based on the position
				// it is first used for.
				if (position == 0 || position == getCount() - 1) {
					lay.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				} else {
					lay.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
				}

				holder = new MainHolder();

				holder.reFrame = (RelativeLayout) lay.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) lay.findViewById(R.id.liImageFrame);
				holder.ivEffect = (ImageView) lay.findViewById(R.id.ivEffect);

				holder.reLeft = (RelativeLayout) lay.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) lay.findViewById(R.id.reRightFrame);

				android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) holder.reFrame
						.getLayoutParams();

				if (position == 0 || position == getCount() - 1) {
					layoutparams.width = width_cover;
					layoutparams.height = height_cover;
				} else {
					layoutparams.width = width;
					layoutparams.height = height;
				}

				holder.reFrame.setLayoutParams(layoutparams);

				// Spread 0 collapses the left page to zero width so only the cover on the right
				// shows; the last spread does the reverse for the back cover.
				if (position == 0) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover,
							m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);

					LinearLayout.LayoutParams reLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					reLeftParams.width = 0;
					reLeftParams.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(reLeftParams);

					LinearLayout.LayoutParams reRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					reRightParams.width = m_nMainCoverWidth;
					reRightParams.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(reRightParams);
				} else if (position == getCount() - 1) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover,
							m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					LinearLayout.LayoutParams reLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					reLeftParams.width = m_nMainCoverWidth;
					reLeftParams.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(reLeftParams);

					LinearLayout.LayoutParams reRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					reRightParams.width = 0;
					reRightParams.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(reRightParams);
				} else {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingLeftRight_main,
							m_nPaddingBottom_main);
					LinearLayout.LayoutParams reLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					reLeftParams.width = m_nMainItemWidth;
					reLeftParams.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(reLeftParams);

					LinearLayout.LayoutParams reRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					reRightParams.width = m_nMainItemWidth;
					reRightParams.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(reRightParams);
				}

				holder.reLeftImageFrame = (RelativeLayout) lay.findViewById(R.id.reLeftImageFrame);
				holder.reRightImageFrame = (RelativeLayout) lay.findViewById(R.id.reRightImageFrame);

				holder.ivLeftBg = (ImageView) lay.findViewById(R.id.ivLeftBg);
				holder.ivRightBg = (ImageView) lay.findViewById(R.id.ivRightBg);

				lay.setTag(holder);
			} else {
				holder = (MainHolder) convertView.getTag();
				lay = convertView;
			}

			AlbumPageItem pageLeft = arrayBook.get(position * 2);
			AlbumPageItem pageRight = arrayBook.get((position * 2) + 1);

			MainHolder finalHolder = holder;
			removeSlotViews(finalHolder.reLeftImageFrame);
			removeSlotViews(finalHolder.reRightImageFrame);
			// Left page: types 6, 7 and 8 get a white background, type 9 nothing, the back cover
			// its back image, and any other type its slot views and rendered PNG.
			if (pageLeft.getPageType() == 6) {
				finalHolder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (pageLeft.getPageType() == 8) {
				finalHolder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (pageLeft.getPageType() == 9) {
			} else if (pageLeft.getPageType() == 5) {
				imageLoader.displayImage("file://" + pageLeft.getImgBackPath(), finalHolder.ivLeftBg, options, null);
			} else if (pageLeft.getPageType() == 7) {
				finalHolder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				for (int i = 0; i < pageLeft.getPageImageList().size(); i++) {
					AlbumImageItem item = pageLeft.getPageImageList().get(i);
					float fScale = 0;
					if (pageLeft.getPageType() == 1) {
						fScale = scale_cover;
					} else {
						fScale = scale;
					}

					// Cover pages use the cover factor because they are drawn at a different width
					// from content pages.
					ImageView imageview = createImageView(item, fScale, position * 2);
					imageview.setTag(R.string.TAG_POSITION, String.valueOf(position * 2));
					// The click handler uses TAG_IMGNUM as an index into the page's image list, so
					// each item's image number must equal its list position.
					imageview.setTag(R.string.TAG_IMGNUM, String.valueOf(item.getImageNum()));
					if (item.haveImage()) {
						imageview.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else {
						imageview.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
					}

					// Each slot reports ACTION_DOWN to onTouchEdit, which returns false, so the
					// cover flow still receives the gesture and raises the item click.
					imageview.setOnTouchListener(onTouchEdit);
					finalHolder.reLeftImageFrame.addView(imageview);
				}

				imageLoader.displayImage("file://" + pageLeft.getPageImgMPath(), finalHolder.ivLeftBg, options, null);
			}

			// The right page follows the same pattern with the fixed types mirrored: type 9 gets
			// white, and types 5, 6, 7 and 8 are left as they are.
			if (pageRight.getPageType() == 6) {
			} else if (pageRight.getPageType() == 8) {
			} else if (pageRight.getPageType() == 9) {
				finalHolder.ivRightBg.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (pageRight.getPageType() == 5) {
			} else if (pageRight.getPageType() == 7) {
			} else {
				for (int i = 0; i < pageRight.getPageImageList().size(); i++) {
					AlbumImageItem item = pageRight.getPageImageList().get(i);
					float fScale = 0;
					if (pageRight.getPageType() == 1) {
						fScale = scale_cover;
					} else {
						fScale = scale;
					}

					ImageView imageview = createImageView(item, fScale, (position * 2) + 1);
					imageview.setTag(R.string.TAG_POSITION, String.valueOf((position * 2) + 1));
					imageview.setTag(R.string.TAG_IMGNUM, String.valueOf(item.getImageNum()));
					if (item.haveImage()) {
						imageview.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else {
						imageview.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
					}

					imageview.setOnTouchListener(onTouchEdit);
					finalHolder.reRightImageFrame.addView(imageview);
				}

				imageLoader.displayImage("file://" + pageRight.getPageImgMPath(), finalHolder.ivRightBg, options, null);
			}

			if (position == 0) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if (position == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow_new);
			}
			return lay;
		}
	}

	/**
	 * Grid adapter for the thumbnail strip. Each item is one spread showing its two rendered PNGs,
	 * or the back image for a back cover on the left, with the same label rules as setPageText and
	 * a 1dp border on every side.
	 */
	private class SubAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		private float scale = 1.0f;
		private float scale_cover = 1.0f;

		private int selectedId = 0;
		private int width = m_nSubItemWidth * 2 + (m_nPaddingLeftRight_sub * 2) + (m_nPaddingSelect_sub * 2);
		private int height = m_nSubItemHeight + m_nPaddingTop_sub + m_nPaddingBottom_sub + (m_nPaddingSelect_sub * 2);
		private int width_cover = m_nSubCoverWidth + (m_nPaddingLeftRight_sub_cover * 2) + (m_nPaddingSelect_sub * 2);
		private int height_cover = m_nSubCoverHeight + m_nPaddingTop_sub_cover + m_nPaddingBottom_sub_cover + (m_nPaddingSelect_sub * 2);

		public SubAdapter() {
			scale = (float) (m_nSubItemWidth) / curBookInfo.getWidth();
			scale_cover = (float) (m_nSubCoverWidth) / curBookInfo.getWidth();
		}

		@Override
		public int getCount() {
			return arrayBook.size() / 2;
		}

		@Override
		public Object getItem(int i) {
			return arrayBook.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setSelected(int pos) {
			selectedId = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubHolder holder;
			View v = convertView;

			if (v == null) {
				v = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);

				holder = new SubHolder();

				holder.reFrame = (RelativeLayout) v.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) v.findViewById(R.id.liImageFrame);
				holder.liImageFrame.setBackgroundColor(0xffc9c9c9);
				holder.reLeft = (RelativeLayout) v.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) v.findViewById(R.id.reRightFrame);

				holder.ivLeft = (ImageView) v.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) v.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView) v.findViewById(R.id.ivEffect);

				holder.tvLeft = (TextView) v.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) v.findViewById(R.id.tvRight);

				v.setTag(holder);
			} else {
				holder = (SubHolder) v.getTag();
			}

			android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) holder.reFrame
					.getLayoutParams();

			// Unlike MainAdapter, sizes are applied on every call, so recycled views fit their
			// current position.
			if (position == 0 || position == getCount() - 1) {
				layoutparams.width = width_cover;
				layoutparams.height = height_cover;
			} else {
				layoutparams.width = width;
				layoutparams.height = height;
			}

			holder.reFrame.setLayoutParams(layoutparams);

			if (position == 0) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub,
						m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover,
						m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);

				LinearLayout.LayoutParams reLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				reLeftParams.width = 0;
				reLeftParams.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(reLeftParams);

				LinearLayout.LayoutParams reRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				reRightParams.width = m_nSubCoverWidth;
				reRightParams.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(reRightParams);
			} else if (position == getCount() - 1) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub,
						m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover,
						m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);

				LinearLayout.LayoutParams reLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				reLeftParams.width = m_nSubCoverWidth;
				reLeftParams.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(reLeftParams);

				LinearLayout.LayoutParams reRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				reRightParams.width = 0;
				reRightParams.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(reRightParams);
			} else {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub,
						m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub, m_nPaddingTop_sub, m_nPaddingLeftRight_sub,
						m_nPaddingBottom_sub);

				LinearLayout.LayoutParams reLeftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				reLeftParams.width = m_nSubItemWidth;
				reLeftParams.height = m_nSubItemHeight;
				holder.reLeft.setLayoutParams(reLeftParams);

				LinearLayout.LayoutParams reRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				reRightParams.width = m_nSubItemWidth;
				reRightParams.height = m_nSubItemHeight;
				holder.reRight.setLayoutParams(reRightParams);
			}

			holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

			AlbumPageItem pageLeft = arrayBook.get(position * 2);
			AlbumPageItem pageRight = arrayBook.get((position * 2) + 1);

			if (pageLeft.getPageType() != 5) {
				imageLoader.displayImage("file://" + pageLeft.getPageImgMPath(), holder.ivLeft, options, null);
			} else {
				imageLoader.displayImage("file://" + pageLeft.getImgBackPath(), holder.ivLeft, options, null);
			}

			imageLoader.displayImage("file://" + pageRight.getPageImgMPath(), holder.ivRight, options, null);

			if (position == 0) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if (position == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}



			// Labels use the same numbering as setPageText, so spread 2 reads 1p and 2p.
			holder.tvLeft.setVisibility(View.VISIBLE);
			if (pageLeft.getPageType() == 6) {
				holder.tvLeft.setVisibility(View.GONE);
			} else if (pageLeft.getPageType() == 1) {
			} else if (pageLeft.getPageType() == 8) {
				holder.tvLeft.setText("");
				holder.tvLeft.setVisibility(View.GONE);
			} else if (pageLeft.getPageType() == 2) {
			} else if (pageLeft.getPageType() == 4) {
				holder.tvLeft.setText("에필로그");
			} else if (pageLeft.getPageType() == 9) {
			} else if (pageLeft.getPageType() == 5) {
				holder.tvLeft.setText("뒷커버");
			} else if (pageLeft.getPageType() == 7) {
			} else {
				holder.tvLeft.setText(String.valueOf((position * 2) - 3) + "p");
			}

			holder.tvRight.setVisibility(View.VISIBLE);
			if (pageRight.getPageType() == 6) {
			} else if (pageRight.getPageType() == 1) {
				holder.tvRight.setText("커버");
			} else if (pageRight.getPageType() == 8) {
			} else if (pageRight.getPageType() == 2) {
				holder.tvRight.setText("프롤로그");
			} else if (pageRight.getPageType() == 4) {
			} else if (pageRight.getPageType() == 9) {
				holder.tvRight.setVisibility(View.GONE);
			} else if (pageRight.getPageType() == 5) {
			} else if (pageRight.getPageType() == 7) {
				holder.tvRight.setVisibility(View.GONE);
			} else {
				holder.tvRight.setText(String.valueOf((position * 2) - 2) + "p");
			}

			return v;
		}
	}

	/**
	 * Child views of one grid item, found at inflation and reused with the recycled view.
	 */
	class SubHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		ImageView ivLeft;
		ImageView ivRight;
		ImageView ivEffect;

		RelativeLayout reLeft;
		RelativeLayout reRight;

		TextView tvLeft;
		TextView tvRight;
	}

	/**
	 * Child views of one cover flow item. reLeftImageFrame and reRightImageFrame hold the per-slot
	 * views.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		ImageView ivEffect;

		RelativeLayout reLeft;
		RelativeLayout reRight;

		RelativeLayout reLeftImageFrame;
		RelativeLayout reRightImageFrame;

		ImageView ivLeftBg;
		ImageView ivRightBg;
	}

	/**
	 * Records which slot view a touch started on, before the cover flow's click handler reads it.
	 * An ACTION_DOWN less than 100 ms after the last accepted one is ignored and leaves vTouched
	 * unchanged.
	 */
	View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The first press sets m_nFirstTime and takes the else branch below. Later presses set
			// m_nSecondTime, and an accepted one becomes the new m_nFirstTime with m_nSecondTime
			// reset to 0. Example: presses at T, T+50 and T+300 accept T, ignore T+50, and accept
			// T+300, which is measured against T.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (m_nFirstTime == 0 && m_nSecondTime == 0) {
					m_nFirstTime = (int) System.currentTimeMillis();
				} else {
					m_nSecondTime = (int) System.currentTimeMillis();
				}

				if (m_nFirstTime != 0 && m_nSecondTime != 0) {

					// 100ms 이내의 연속 터치는 무시한다.
					if ((m_nSecondTime - m_nFirstTime) < 100) {
						return false;
					}
					m_nFirstTime = m_nSecondTime;
					m_nSecondTime = 0;
					vTouched = v;
				} else {
					vTouched = v;
				}

			}
			// Returning false leaves the event to the view hierarchy, so the click still reaches
			// the cover flow.
			return false;
		}
	};

	/**
	 * Millisecond times of the last accepted press and of the pending one, truncated to int; 0
	 * means unset.
	 */
	int m_nFirstTime = 0, m_nSecondTime = 0;

	/**
	 * Edit menu actions for the slot at m_nTouchedPagePos and m_nTouchedImgPos. Rotate, effect and
	 * crop open a child screen with a new cache path for its output and return early when no slot
	 * is set. Switch starts a swap, and delete clears the slot.
	 */
	View.OnClickListener onClickEdit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			// A timestamped output path is built on every click; only the screens that write a
			// file use it.
			String dst_path = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR,
					"temp" + System.currentTimeMillis());

			switch (id) {
			case R.id.btn_gallery:
				onSelectOneImageFromGallery();
				break;

			case R.id.btn_rotate:
				if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
					return;

				// Rotate and crop start from the full path, while the filter starts from the local
				// path, so a filter applied after a crop works on the cropped file.
				Intent rotateIntent = new Intent(AlbumBunHalEditActivity.this, RotateNewActivity.class);
				rotateIntent.putExtra("key_src_path",
						"file://" + arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
				rotateIntent.putExtra("key_dst_path", dst_path);
				rotateIntent.putExtra("rotation", arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).getRotation());
				startActivityForResult(rotateIntent, REQ_CODE_IMAGE_ROTATED);
				
				break;

			case R.id.btn_effect:
				if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
					return;

				Intent editIntent1 = new Intent(AlbumBunHalEditActivity.this, FilterActivity.class);
				editIntent1.putExtra("key_src_path",
						"file://" + arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strLocalPath);
				editIntent1.putExtra("key_dst_path", dst_path);
				editIntent1.putExtra("type", 2);

				startActivityForResult(editIntent1, REQ_CODE_IMAGE_EDITED);
				break;

			case R.id.btn_crop:
				if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1)
					return;

				AlbumImageItem imageItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);

				// The current trim is passed as float edges, with the trim size as the ratio. The
				// result comes back in the same edge form.
				Intent cropIntent = new Intent(AlbumBunHalEditActivity.this, AlbumCropActivity.class);
				cropIntent.putExtra("key_src_path",
						"file://" + arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
				cropIntent.putExtra("key_dst_path", dst_path);
				cropIntent.putExtra("isCroped", imageItem.isTrimming);
				cropIntent.putExtra("left", (float) imageItem.getTrimX());
				cropIntent.putExtra("top", (float) imageItem.getTrimY());
				cropIntent.putExtra("right", (float) (imageItem.getTrimX() + imageItem.getTrimWidth()));
				cropIntent.putExtra("bottom", (float) (imageItem.getTrimY() + imageItem.getTrimHeight()));
				cropIntent.putExtra("ratioX", imageItem.getTrimWidth());
				cropIntent.putExtra("ratioY", imageItem.getTrimHeight());
				cropIntent.putExtra("angle", imageItem.getRotation());
				startActivityForResult(cropIntent, REQ_CODE_IMAGE_CROPED);
				break;

			// Marks the touched slot as the swap source. The next slot click in the cover flow
			// becomes the target and is handled in onItemClick.
			case R.id.btn_switch:
				m_bMove = true;
				m_nTouchedMovePagePos = m_nTouchedPagePos;
				m_nTouchedMoveImgPos = m_nTouchedImgPos;

				Toast.makeText(AlbumBunHalEditActivity.this,
						getResources().getString(R.string.tst_select_image_move), Toast.LENGTH_SHORT).show();

				onImageSelect();
				break;

			case R.id.btn_delete:
				deleteImage();
				break;
			}
		}
	};

	/**
	 * UI-thread dispatcher for messages from the background thread and the timer. An
	 * OutOfMemoryError or any exception raised while handling a message is swallowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int type = msg.what;

				switch (type) {
				case HANDLE_MAIN_SELECTED_CHANGED:
					int mainPos = Integer.parseInt((String) msg.obj);
					selectedMainList(mainPos);
					break;

				case HANDLE_COVER_VISIBLE_CHANGED:
					int param = Integer.parseInt((String) msg.obj);
					break;

				// The grid adapter is created on the first notify, after the cover flow adapter
				// already exists.
				case HANDLE_SUB_ADAPTER_NOTIFY:
					if (adapterSub == null) {
						adapterSub = new SubAdapter();
						lstFrames.setAdapter(adapterSub);
					} else {
						adapterSub.notifyDataSetChanged();
					}
					break;

				case HANDLE_LOADING_START:
					m_dlgLoading = new ProgressDialog(AlbumBunHalEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					m_dlgLoading.setTitle("");
					m_dlgLoading.setMessage("포토북 로딩중입니다…");
					m_dlgLoading.setCancelable(false);
					m_dlgLoading.show();
					break;

				case HANDLE_LOADING_END:
					if (m_dlgLoading != null)
						m_dlgLoading.dismiss();
					break;

				// Syncs the grid to the cover flow's spread and stops the timer, which makes the
				// timer one-shot.
				case HANDLE_SLEEP:
					selectedMainList(selectedMainPos);
					stopTimer();
					break;
				default :
					break;
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Replaces arrayBook with the pages and images stored under curBookInfo.databaseId, then
	 * closes the database and helper.
	 */
	private void loadAlbumFromDatabase() {

		DatabaseHelper dbHelper = new DatabaseHelper(this, "fdiplus_database", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		arrayBook = dbHelper.getPhotobookPageAndImage(db, curBookInfo.databaseId);
		db.close();
		dbHelper.close();
	}

	/**
	 * Reuses one dialog instance. When it is dismissed with goToSavebox set, the save box screen
	 * opens and this one finishes.
	 */
	private void showSaveboxDialog() {

		if (mSaveboxDlg == null) {
			mSaveboxDlg = new SaveboxDlg(this);
		}

		mSaveboxDlg.show();
		mSaveboxDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSaveboxDlg.goToSavebox) {
					Intent intent = new Intent(AlbumBunHalEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Renders the cover thumbnail, then inserts the book into the database on its first save or
	 * updates its rows afterwards. On success it offers the save box.
	 */
	private class TaskSaveDesignBook extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait = null;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(AlbumBunHalEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try {
				Thread.sleep(100);
			} catch (Exception ex) {}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			String path1 = String
					.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));

			File file = new File(path1);
			if (file.exists())
				file.delete();

			AlbumPageItem page = arrayBook.get(1);

			Bitmap bm = getImageBitmap(page, 1, TYPE_IMG_PREVIEW, false);

			if (bm != null) {
				Utils.saveBitmap2File(bm, path1, Bitmap.CompressFormat.PNG);
				bm.recycle();
			}
			curBookInfo.skinPath = path1;

			DatabaseHelper dbHelper = new DatabaseHelper(AlbumBunHalEditActivity.this, "fdiplus_database",
					null, 1);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// The saved date is formatted as year, month and day separated by dots and stored with
			// the main record.
			Date now = new Date(System.currentTimeMillis());
			SimpleDateFormat date = new SimpleDateFormat("yyyy. MM. dd");
			String strCurTime = date.format(now);

			// On the first save the main row goes in first, because the product row needs its id,
			// and the product id then keys the page rows. mDatabaseId and curBookInfo keep the new
			// ids, so the next save takes the update branch.
			if (mDatabaseId == -1) {
				curBookInfo.mainId = dbHelper.insertMain(db, 12, curBookInfo.getAlbumName(), strCurTime);
				// Only a failed main insert is reported here. The database is closed, and
				// onPostExecute shows the error toast.
				if (curBookInfo.mainId == -1) {
					m_bIsFailed = true;
					db.close();
					return null;
				}

				mDatabaseId = dbHelper.insertPhotobookProduct(db, curBookInfo.mainId, curBookInfo);
				curBookInfo.databaseId = mDatabaseId;

				// Page insert
				dbHelper.insertPhotobookPage(db, mDatabaseId, arrayBook);
			} else {
				// Main update
				dbHelper.updateMain(db, curBookInfo.mainId, 12, curBookInfo.getAlbumName(), strCurTime);

				// Product update
				dbHelper.updatePhotobookProduct(db, curBookInfo);

				// Page update
				dbHelper.udpatePhotobookPage(db, curBookInfo.databaseId, arrayBook);
			}
			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed == true) {
				Toast.makeText(AlbumBunHalEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
				return;
			}

			showSaveboxDialog();
		}
	}
}
