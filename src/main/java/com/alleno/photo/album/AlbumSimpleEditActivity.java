/*
 * Lets the user edit a photobook laid out as two-page spreads and keeps every open page in
 * arrayBook, where index 2k is the left page and 2k+1 the right page of spread k. Pages are loaded
 * from the SQLite database or from a JSON entry in SharedPreferences, or they are built from the
 * global template and image lists in combinArray. Each spread is shown as one item in the
 * FancyCoverFlow carousel and as one thumbnail in the GridView strip. Both adapters show PNG files
 * that getImageBitmap renders and the two save tasks write. A touch picks an image slot, and the
 * resulting edit changes that AlbumImageItem's paths, trim rectangle or flags before
 * TaskSaveOnePageToFile re-renders its spread. The finished book is saved either as JSON before
 * moving to the order screen (TaskSaveBook) or as database rows (TaskSaveSimpleBook).
 */
package com.alleno.photo.album;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.alleno.photo.album.AlbumContents.BookPageImageInfo;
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
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSimpleEditActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Restarts the five-second countdown after which mMenuHideHandler hides the edit menu. Any
	 * pending message 0 is removed first, so repeated taps push the hide time back instead of
	 * queuing several hides.
	 */
	public void setTimeForHideEdit() {
		mMenuHideHandler.removeMessages(0);
		mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Values of the "key_which_type" extra read in onCreate. The gallery value builds a new book
	 * from templates, and the preview value reloads the book saved as JSON and restores the
	 * selected spread.
	 */
	public static final int TYPE_FROM_GALLERYACTIVITY = 1;
	public static final int TYPE_FROM_PREVIEWACTIVITY = 2;
	
	/**
	 * Width in dp of the thumbnail strip. setSize subtracts it from the screen width to get the
	 * width of the main carousel, and halves it to get the width of one thumbnail page.
	 */
	public static final int SUBFRAME_WIDTH = 160;
	
	/**
	 * Request codes checked in onActivityResult. Each one decides which fields of the touched
	 * image are rewritten from the returned intent.
	 */
	public static final int REQ_CODE_TAKE_GALLERY = 23;
	public static final int REQ_CODE_IMAGE_EDITED = 24;
	public static final int REQ_CODE_IMAGE_CROPED = 25;
	public static final int REQ_CODE_IMAGE_ROTATED = 26;
	
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	
	/**
	 * Modes for TaskSaveBook. They pick the progress message and decide whether onPostExecute only
	 * shows a toast, opens the preview, or opens the order screen.
	 */
	public static final int TYPE_TASK_SAVE_SAVE = 0;
	public static final int TYPE_TASK_SAVE_GO_PREVIEW = 1;
	public static final int TYPE_TASK_SAVE_GO_UPLOAD = 2;
	
	public static final int TYPE_PAGE_COVER = 1;
	public static final int TYPE_PAGE_PROLOGUE = 2;
	public static final int TYPE_PAGE_CONTENT = 3;
	public static final int TYPE_PAGE_EPILOGUE = 4;
	
	/**
	 * Size classes for getImageBitmap. SUB uses the thumbnail sizes, MAIN uses the carousel sizes
	 * with the height from setSize, and PREVIEW uses the carousel width with a height taken from
	 * the book's own aspect ratio.
	 */
	public static final int TYPE_IMG_SUB = 1;
	public static final int TYPE_IMG_MAIN = 2;
	public static final int TYPE_IMG_PREVIEW = 3;
	
	/**
	 * Message codes handled by mHandler. HANDLE_SLEEP is posted from the timer thread and
	 * HANDLE_SUB_ADAPTER_NOTIFY from the short-lived thread in setAdapter.
	 */
	private final int HANDLE_MAIN_SELECTED_CHANGED = 0x1;
	private final int HANDLE_COVER_VISIBLE_CHANGED = 0x3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 0x4;
	private final int HANDLE_LOADING_START = 0x5;
	private final int HANDLE_LOADING_END = 0x6;
	private final int HANDLE_SLEEP = 0x7;
	
	/**
	 * Loading dialog shown on HANDLE_LOADING_START and dismissed on HANDLE_LOADING_END.
	 */
	private ProgressDialog m_dlgLoading;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions options;
	private GlobalStat globalStat;
	private MainAdapter adapterMain = null;
	/**
	 * Every page of the book in reading order. The code reads pages in pairs throughout (size()/2
	 * spreads, indices 2k and 2k+1), so the list is expected to hold an even number of pages.
	 */
	private ArrayList<AlbumPageItem> arrayBook= new ArrayList<AlbumPageItem>();
	private SubAdapter adapterSub = null;
	/**
	 * Shared book description taken from GlobalStat. Its getWidth and getHeight define the page
	 * coordinate space that every scale ratio in this class divides by.
	 */
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
	
	/**
	 * Paddings around a spread item, computed once in setSize. MainAdapter, SubAdapter and
	 * switchImages each rebuild item sizes from these fields, so all three depend on setSize
	 * having run.
	 */
	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_sub;
	private int m_nPaddingTop_sub;
	private int m_nPaddingBottom_sub;
	
	private int m_nPaddingLeftRight_main_cover;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_sub_cover;
	private int m_nPaddingTop_sub_cover;
	private int m_nPaddingBottom_sub_cover;
	
	/**
	 * Width of the selection border around a thumbnail. setSize overwrites this default with 1 dp
	 * converted to pixels.
	 */
	private int m_nPaddingSelect_sub = 2;
	
	private int m_nTextHeight_sub;
	
	/**
	 * Spread index currently selected in the carousel. addPage inserts new pages after this
	 * spread, and deletePage removes this spread.
	 */
	private int selectedMainPos = 0;
	private int selectedSubPos = 0;
	private int m_nFromWhere;
	/**
	 * Set by setSize to the screen width minus the thumbnail strip, which is the width of the
	 * carousel area and not the whole screen.
	 */
	private int SCREEN_WIDTH;
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nMainItemSpacing;
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nSubItemSpacing;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;
	private int m_nSubCoverWidth;
	private int m_nSubCoverHeight;
	private int curPageCount = 0;
	private TextView tvAddPage;
	private TextView tvDelPage;
	
	private GridView lstFrames;
	private RelativeLayout rePageFrame;
	private FancyCoverFlow fancyCoverFlowMain;

	/**
	 * The slot last chosen for editing: a page index into arrayBook and an image index into that
	 * page's image list, with -1 meaning none. The Move pair and vTouchedMove describe the other
	 * slot that switchImages exchanges with.
	 */
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;
	private int m_nTouchedMovePagePos = -1;
	private int m_nTouchedMoveImgPos = -1;
	private boolean m_bMove = false;
	/**
	 * Set by onTouchEdit on ACTION_DOWN and read by the carousel's item click listener, which
	 * takes the page, image and has-image tags from it.
	 */
	private View vTouched;
	private View vTouchedMove;
	private LinearLayout layoutEdit;
	
	/**
	 * Set when a selection comes from a thumbnail tap, so the carousel's next onItemSelected
	 * clears it instead of starting the sync timer.
	 */
	private boolean m_bSelectedSubList = false;
	
	/**
	 * Skips the timer on the first carousel selection, which comes from setAdapter calling
	 * setSelection rather than from the user.
	 */
	private boolean m_bFirst = true;
	
	/**
	 * A fresh Timer is made by every startTimer and discarded by stopTimer, because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	
	int m_nTidx;
	/**
	 * Row id of this book in SQLite, with -1 meaning not yet saved. TaskSaveSimpleBook inserts new
	 * rows when it is -1 and updates the existing rows otherwise.
	 */
	private long mDatabaseId = -1;
	private long mMainId = -1;
	private SaveboxDlg mSaveboxDlg = null;
	
	/**
	 * Handles every message the same way. A visible edit menu fades out and is hidden; otherwise
	 * the handler queues itself again in five seconds. Once started, it therefore keeps checking
	 * every five seconds while the menu stays hidden.
	 */
	Handler mMenuHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(layoutEdit.getVisibility() == View.VISIBLE) {
				layoutEdit.setAnimation(AnimationUtils.loadAnimation(AlbumSimpleEditActivity.this,
						R.anim.alpha_disappear));
				layoutEdit.setVisibility(View.GONE);
			} else {
				mMenuHideHandler.removeMessages(0);
				mMenuHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	/**
	 * Runs on the main thread, so the timer thread and background threads post here to touch
	 * views. Any Exception or OutOfMemoryError in a case is swallowed, and that message is then
	 * dropped without any effect.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HANDLE_MAIN_SELECTED_CHANGED:
					// msg.obj must be a String holding a decimal spread index; anything else
					// throws and is swallowed by the catch below.
					selectedMainList (Integer.parseInt((String)msg.obj));
					break;
				case HANDLE_COVER_VISIBLE_CHANGED:
					Integer.parseInt((String)msg.obj);
					break;
				case HANDLE_SUB_ADAPTER_NOTIFY:
					// The thumbnail adapter is created on the first notify, which arrives 500 ms
					// after setAdapter(true). Later notifies only refresh it.
					if (adapterSub == null) {
						adapterSub = new SubAdapter();
						lstFrames.setAdapter(adapterSub);
					} else {
						adapterSub.notifyDataSetChanged();
					}
					break;
				case HANDLE_LOADING_START:
					m_dlgLoading = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					m_dlgLoading.setTitle("");
					m_dlgLoading.setMessage("포토북 로딩중입니다…");
					m_dlgLoading.setCancelable(false);
					m_dlgLoading.show();
					break;
				case HANDLE_LOADING_END:
					if (m_dlgLoading != null)
						m_dlgLoading.dismiss();
					break;
				// Runs one second after a user-driven carousel selection. It syncs the thumbnail
				// strip to selectedMainPos and then stops the repeating timer, so the sync happens
				// once per selection.
				case HANDLE_SLEEP:
					selectedMainList(selectedMainPos);
					stopTimer();
					break;
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception ex) {
			}
		}
	};
	
	
	/**
	 * Steps run in a fixed order. setSize needs curBookInfo's dimensions before any adapter
	 * exists, and the page list must be loaded before InitView, because setPageText(0) reads pages
	 * 0 and 1.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar colouring needs API 21 (Lollipop) or later, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_bunhal_album_edit);
		
		globalStat = (GlobalStat)getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();
		
		int nWhichType = getIntent().getIntExtra("key_which_type", TYPE_FROM_GALLERYACTIVITY);
		
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
		
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		mMainId = getIntent().getLongExtra("key_main_id", -1);
		
		// Copies the ids into the shared book info so later saves know whether rows already exist.
		curBookInfo.databaseId = mDatabaseId;
		curBookInfo.mainId = mMainId;

		// Image loader options used by both adapters; page images are cached in memory and on
		// disc.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		setSize();
		
		// A database id takes priority over key_which_type for choosing where pages come from. In
		// both the database and gallery paths, isCheckImage then clears image slots whose local
		// file no longer exists.
		if (mDatabaseId != -1) {
			loadAlbumFromDatabase();
			isCheckImage();
		} else {
			if (nWhichType == TYPE_FROM_GALLERYACTIVITY) {
				// New book: build pages from templates, drop missing images, then compute a
				// default centred crop and cropped file for every image that is not edge-framed.
				combinArray();
				isCheckImage();
				setRectToAllImage();
			} else if (nWhichType == TYPE_FROM_PREVIEWACTIVITY) {
				loadAlbum();
				// Returning from preview restores the selected spread. When that spread is not the
				// first one, m_bFirst is false, so the first carousel selection starts the timer
				// and the thumbnail strip catches up to it.
				selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);
				
				if (selectedMainPos != 0) {
					m_bFirst = false;
				} else {
					m_bFirst = true;
				}
			}
		}
		
		// Nothing to edit. A toast is shown and the activity finishes before any view is bound.
		if (arrayBook == null || arrayBook.size() <= 0) {
			Toast.makeText(this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}
		
		InitView();
		initPopUpView();
		
		// Which spreads get rendered depends only on nWhichType, which defaults to the gallery
		// value. The gallery type re-renders every spread, and the preview type re-renders only
		// when isCheckDeletedPage finds a page file missing; otherwise the adapters are bound to
		// the existing files.
		if (nWhichType == TYPE_FROM_GALLERYACTIVITY) {
			new TaskSavePageToFile().execute();
		} else if (nWhichType == TYPE_FROM_PREVIEWACTIVITY) {
			if (isCheckDeletedPage()) {
				new TaskSavePageToFile().execute();
			} else {
				setAdapter(true);
			}
		} 

		setGoogleAnalytics("쉬운 포토북");
	}
	
	private void goBack() {
		finish();
	}
	
	/**
	 * Derives all item pixel sizes from the carousel width. Example: SCREEN_WIDTH 960 gives
	 * spacing 96 and content width 480 - 20 = 460, padding (int)(460/458*21) = 21, and page width
	 * 439. For a 200 x 300 book, page height is (int)(439/200*300) = 658 and top padding is
	 * (int)(658/623*16) = 16.
	 */
	private void setSize() {
		// Carousel width in pixels: the screen width minus the strip width converted from dp.
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, SUBFRAME_WIDTH);
		
		m_nMainItemSpacing = SCREEN_WIDTH / 10;
		// A spread holds two pages, so each page gets half the width minus a 1/48 share for the
		// gutter.
		int nContentItemWidth = SCREEN_WIDTH / 2 - SCREEN_WIDTH / 48; 
		m_nPaddingLeftRight_main = (int)((nContentItemWidth / 458f) * 21f);
		int nMainItemWidth = nContentItemWidth - m_nPaddingLeftRight_main;
		int nMainItemHeight = (int)((nMainItemWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		m_nPaddingTop_main = (int)((nMainItemHeight / 623f) * 16f);
		m_nPaddingBottom_main = (int)((nMainItemHeight / 623f) * 16f);
		m_nMainItemWidth = nMainItemWidth;
		m_nMainItemHeight = nMainItemHeight;
		
		// Cover spreads show a single page, so the cover gets half the carousel width with a
		// scaled padding on both sides.
		int nCoverWidth = SCREEN_WIDTH / 2;
		m_nPaddingLeftRight_main_cover = (int)((nCoverWidth / 685f) * 22f);
		int nMainCoverWidth = nCoverWidth - m_nPaddingLeftRight_main_cover * 2;
		int nMainCoverHeight = (int)((nMainCoverWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		m_nPaddingTop_main_cover = (int)((nMainCoverHeight / 623f) * 16f);
		m_nPaddingBottom_main_cover = (int)((nMainCoverHeight / 623f) * 16f);
		m_nMainCoverWidth = nMainCoverWidth;
		m_nMainCoverHeight = nMainCoverHeight;
		
		m_nSubItemSpacing = 0;
		// Thumbnail pages split the strip width in two. The selection border comes off each page,
		// and the top and bottom paddings are measured from a height reduced by the border on both
		// sides.
		nContentItemWidth = Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2 - m_nSubItemSpacing;
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1);
		m_nPaddingLeftRight_sub = (int)((nContentItemWidth / 458f) * 21f);
		nMainItemWidth = nContentItemWidth - m_nPaddingLeftRight_sub - m_nPaddingSelect_sub;
		nMainItemHeight = (int)((nMainItemWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		m_nPaddingTop_sub = (int)(((nMainItemHeight - m_nPaddingSelect_sub * 2) / 623f) * 16f);
		m_nPaddingBottom_sub = (int)(((nMainItemHeight - m_nPaddingSelect_sub * 2) / 623f) * 16f);
		m_nSubItemWidth = nMainItemWidth;
		m_nSubItemHeight = nMainItemHeight;
		
		// Thumbnail cover sizing mirrors the carousel cover sizing, with the selection border
		// taken off both sides.
		nCoverWidth = Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2;
		m_nPaddingLeftRight_sub_cover = (int)((nCoverWidth / 685f) * 22f);
		nMainCoverWidth = nCoverWidth - m_nPaddingLeftRight_sub_cover * 2 - m_nPaddingSelect_sub * 2;
		nMainCoverHeight = (int)((nMainCoverWidth / (float)curBookInfo.getWidth()) * (float)curBookInfo.getHeight());
		m_nPaddingTop_sub_cover = (int)(((nMainCoverHeight - m_nPaddingSelect_sub * 2) / 623f) * 16f);
		m_nPaddingBottom_sub_cover = (int)(((nMainCoverHeight - m_nPaddingSelect_sub * 2) / 623f) * 16f);
		m_nSubCoverWidth = nMainCoverWidth;
		m_nSubCoverHeight = nMainCoverHeight;
		
		m_nTextHeight_sub = Utils.convertDipToPixels(this, 24) + Utils.convertDipToPixels(this, 10);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
				((RelativeLayout)findViewById(R.id.li_subFrame)).getLayoutParams();
	}
	
	/**
	 * Sets the title by source, wires the top bar and page buttons, and installs the carousel and
	 * strip listeners that keep selection and touch state in step.
	 */
	private void InitView() {
		TextView tvTitle = ((TextView)findViewById(R.id.txtTopTitle));
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			tvTitle.setText(getString(R.string.title_album_simple));
		} else {
			tvTitle.setText(getResources().getString(R.string.title_album_design));
		}
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.tvChangeLayout).setVisibility(View.GONE);
		findViewById(R.id.tvAddPage).setOnClickListener(this);
		findViewById(R.id.tvDelPage).setOnClickListener(this);
		findViewById(R.id.btn_switch).setVisibility(View.GONE);
		findViewById(R.id.btnSavebox).setOnClickListener(this);
		TextView tvTopRight = (TextView) findViewById(R.id.btnTopRight);
		tvTopRight.setVisibility(View.VISIBLE);
		tvTopRight.setText(R.string.title_cart);
		tvTopRight.setOnClickListener(this);
		
		rePageFrame = (RelativeLayout)findViewById(R.id.rePageFrame);
		
		((RelativeLayout)findViewById(R.id.li_PhotoName)).setOnClickListener(this);
		findViewById(R.id.tvBtnChangeName).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_albumName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
		
		tvAddPage = (TextView) findViewById(R.id.tvAddPage);
		tvDelPage = (TextView) findViewById(R.id.tvDelPage);
		
		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);
		// Every selection cancels a pending sync timer. The programmatic first selection and
		// selections caused by thumbnail taps do not start a new timer; other selections start one
		// that syncs the strip a second later. Touch state is reset so a slot chosen on the old
		// spread is not applied to the new one.
		fancyCoverFlowMain.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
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
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		
		fancyCoverFlowMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item click arrives after onTouchEdit has recorded the touched slot view. Its
				// tags give the page index, the image number and whether the slot holds a picture.
				// The image number is used directly as an index into the page's image list.
				if (vTouched != null && vTouched.getTag(R.string.TAG_POSITION) != null && vTouched.getTag(R.string.TAG_IMGNUM) != null) {
					m_nTouchedPagePos = Integer.parseInt((String)vTouched.getTag(R.string.TAG_POSITION));
					m_nTouchedImgPos = Integer.parseInt((String)vTouched.getTag(R.string.TAG_IMGNUM));
					
					boolean bIsCheckImage = Boolean.parseBoolean((String)vTouched.getTag(R.string.TAG_HAVEIMAGE)); 
					
					// Three outcomes: complete a swap when m_bMove is set, open the gallery for an
					// empty slot, or mark the slot selected and show the edit menu.
					if (m_bMove) {
						m_bMove = false;
						onImageSelect();
						
						// Bounds checks on both slots come before any list access, so a stale or
						// out-of-range tag ends the swap quietly.
						if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size()) {
							return;
						}
							
						if (m_nTouchedImgPos < 0) {
							return;
						}
						
						if (m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size()) {
							return;
						}
						
						if (m_nTouchedMoveImgPos < 0) {
							return;
						} 
						
						if (m_nTouchedMoveImgPos >= arrayBook.get(m_nTouchedMovePagePos).getPageImageList().size()) {
							return;
						}
						
						AlbumImageItem preView	= arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
						AlbumImageItem nextView = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
						
						switchImages(preView ,nextView);
					} else if (!bIsCheckImage) {
						// 이미지추가
						onSelectOneImageFromGallery();
					} else {
						// 메뉴
						onImageSelect();
						showSubMenu();
					}
					
					// The used view becomes vTouchedMove and vTouched is cleared, so a later click
					// without a fresh touch does nothing.
					vTouchedMove = vTouched;
					vTouched = null;
				}
			}
		});
		
		fancyCoverFlowMain.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				
			}
			
		});
		
		lstFrames = (GridView)findViewById(R.id.lstFrames);
		// Tracks keyboard or trackball selection in the strip only; taps go through the item click
		// listener below.
		lstFrames.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				selectedSubPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		
		// Passing true marks the carousel selection that follows as coming from the strip, so it
		// does not start the sync timer.
		lstFrames.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				
				selectedSubList(position, true);
			}
		});

		// setPageText(0) reads pages 0 and 1, so the book must hold at least two pages by this
		// point.
		setPagePriceInfo();
		setPageText(0);
	}

	/**
	 * Refreshes the page labels and the add/delete buttons for whatever spread the carousel now
	 * reports as selected.
	 */
	private void onShowAddDeleteView() {
		setPageText(fancyCoverFlowMain.getSelectedItemPosition());
	}
	
	/**
	 * Opens the picker in single-image mode. The chosen path comes back under
	 * REQ_CODE_TAKE_GALLERY and fills the touched slot. Nothing happens when no slot is chosen.
	 */
	private void onSelectOneImageFromGallery() {
		if (m_nTouchedImgPos == -1)
			return;
		
		Intent	intent = new Intent(AlbumSimpleEditActivity.this, AlbumGalleryActivity.class);
		intent.putExtra("key_one_select", true);
		intent.putExtra("key_which_type", 200);
		startActivityForResult(intent, REQ_CODE_TAKE_GALLERY);
	}

	/**
	 * Shows the edit menu and starts the countdown that hides it again.
	 */
	private void showSubMenu() {
		layoutEdit.setVisibility(View.VISIBLE);
		
		setTimeForHideEdit();
	}
	
	/**
	 * Clears the selection flag on every image, then marks only the touched slot. When that slot
	 * is in range it refreshes just the carousel (setAdapter(false)), so createImageView draws the
	 * highlight without reloading the strip.
	 */
	public void onImageSelect() {
		for (int i=0; i<arrayBook.size(); i++) {
			for (int j=0; j<arrayBook.get(i).getPageImageList().size(); j++) {
				(arrayBook.get(i).getPageImageList().get(j)).setSelected(false);
			}
		}
		
		if (!(m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size())) { 
			if (!(m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size())) {
						(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setSelected(true);
						setAdapter(false);
			}
		}
	}
	
	/**
	 * Forgets the touched slot and any pending swap, and clears every image's selection flag.
	 */
	private void initTouchedValue() {
		m_bMove = false;
		
		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;
		
		for (int i=0; i<arrayBook.size(); i++) {
			AlbumPageItem pageInfo = arrayBook.get(i);
			
			for (int j=0; j<pageInfo.getPageImageList().size(); j++) {
				(pageInfo.getPageImageList().get(j)).setSelected(false);
			}
		}

	}
	
	/**
	 * Walks the spreads and reports true on the first left or right page whose rendered file is
	 * missing. Any exception while checking, such as a null path making new File throw, also
	 * counts as missing. Example: a 10-page book checks spreads 0 to 4.
	 */
	private boolean isCheckDeletedPage() {
		boolean bIsDeleted = false;
		
		for (int i=0; i<arrayBook.size()/2; i++) {
			int nIdx = i*2;
			AlbumPageItem leftPage = arrayBook.get(nIdx);
			AlbumPageItem rightPage = arrayBook.get(nIdx + 1);
			
			try {
				File aFile = new File( leftPage.getPageImgMPath() );
				if (!aFile.exists()) {
					bIsDeleted = true;
					break;
				}
				
				aFile = new File( rightPage.getPageImgMPath() );
				if (!aFile.exists()) {
					bIsDeleted = true;
					break;
				}
					
			} catch (Exception ex) {
				bIsDeleted = true;
				break;
			}
		}
		
		return bIsDeleted;
	}
	
	/**
	 * Clears every image whose local file is gone or cannot be checked, so that slot is shown as
	 * empty. Callers use only this side effect.
	 */
	private boolean isCheckImage() {
		boolean bIsDeleted = false;
		
		for (int i=0; i<arrayBook.size(); i++) {
			AlbumPageItem pageItem = arrayBook.get(i);
			
			for (int j=0; j<pageItem.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = pageItem.getPageImageList().get(j);
				
				try {
					File aFile = new File( imageItem.m_strLocalPath );
					if (!aFile.exists()) {
						imageItem.deleteImage();
					}
				} catch (Exception ex) {
					imageItem.deleteImage();
				}
			}
		}
		
		return bIsDeleted;
	}
	
	/**
	 * Posts HANDLE_SLEEP so the actual work happens on the main thread.
	 */
	class timerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(HANDLE_SLEEP);
		}
	}
	
	/**
	 * The first run comes after one second and then repeats every second until the HANDLE_SLEEP
	 * handler calls stopTimer.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new timerTask(), 1000, 1000);
	}
	
	/**
	 * Cancels and purges the current timer and drops the reference. Calling it when no timer
	 * exists does nothing to the null field.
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
	 * Times of the last two ACTION_DOWN events in milliseconds, cut to int. Both at 0 means no
	 * down has been seen yet.
	 */
	int m_nFirstTime = 0;
	int m_nSecondTime = 0;
	
	/**
	 * Always returns false so the event still reaches the carousel, which turns the gesture into
	 * an item click. This listener only records which slot view was touched. Example: downs at
	 * 1000, 1050 and 1300 ms. The first sets vTouched, the second falls within 100 ms and is
	 * ignored, and the third resets the pair and sets vTouched again.
	 */
	OnTouchListener onTouchEdit = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				if (m_nFirstTime == 0 && m_nSecondTime == 0) {
					m_nFirstTime = (int) System.currentTimeMillis();
				} else {
					m_nSecondTime = (int) System.currentTimeMillis();
				}
				
				// A second down within 100 ms of the first returns without updating vTouched and
				// leaves m_nSecondTime set. The next down then overwrites it and is compared
				// again.
				if (m_nFirstTime != 0 && m_nSecondTime != 0) {
					if (m_nSecondTime - m_nFirstTime < 100)
						return false;
					
					m_nFirstTime = m_nSecondTime;
					m_nSecondTime = 0;
					
					AlbumSimpleEditActivity.this.vTouched = v;
				} else {
					AlbumSimpleEditActivity.this.vTouched = v;
				}
			}
			return false;
		}
	};
	
	/**
	 * Wires the edit menu buttons. The fill button is shown and wired only when the screen was
	 * opened from the simple-book source.
	 */
	private void initPopUpView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
		
		findViewById(R.id.btn_gallery)	.setOnClickListener(onClickEdit);
		findViewById(R.id.btn_rotate)	.setOnClickListener(onClickEdit);
		
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			findViewById(R.id.btn_fill)		.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_fill)		.setOnClickListener(onClickEdit);
		} else {
			findViewById(R.id.btn_fill)		.setVisibility(View.GONE);
		}
		
		findViewById(R.id.btn_effect)	.setOnClickListener(onClickEdit);
		findViewById(R.id.btn_crop)		.setOnClickListener(onClickEdit);
		findViewById(R.id.btn_delete)	.setOnClickListener(onClickEdit);
	}
	
	/**
	 * Each editor button writes its result to strNameDst, a new cache file named from the current
	 * time, so an edit never overwrites the file the slot currently uses.
	 */
	OnClickListener onClickEdit = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int nViewId = v.getId();

			String strFileName = "temp" + System.currentTimeMillis();
			String strNameDst = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, strFileName);
			
			switch (nViewId) {
			case R.id.btn_gallery:
				{
					onSelectOneImageFromGallery();
				}
				break;
			// The filter screen gets the slot's local path, which is the cropped file when one
			// exists, as a file URI. Its output comes back under REQ_CODE_IMAGE_EDITED.
			case R.id.btn_effect:
				{
					if (m_nTouchedImgPos == -1)
						return;
					
					Intent	intent 	= new Intent(AlbumSimpleEditActivity.this, FilterActivity.class);
					intent.putExtra("key_src_path", 
							"file://" + 
							arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strLocalPath);
					intent.putExtra("key_dst_path", strNameDst);
					intent.putExtra("type", 2);
					startActivityForResult(intent, REQ_CODE_IMAGE_EDITED);
				}
				break;
			// Crop is refused for edge-framed images. Otherwise the crop screen gets the full
			// image plus the current trim rectangle as edges, for example trim 100,50 size 400x300
			// as left 100, top 50, right 500, bottom 350, along with the trim size and the
			// rotation.
			case R.id.btn_crop:
				{
					if (m_nTouchedImgPos == -1)
						return;
					
					if (m_nTouchedPagePos == -1)
						return;
					
					AlbumImageItem imageItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
					
					if (imageItem.haveEdge ) {
						Toast.makeText(AlbumSimpleEditActivity.this, "유테인 경우에는 자르기를 할수 없습니다.", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Intent	intent = new Intent(AlbumSimpleEditActivity.this, AlbumCropActivity.class);
					intent.putExtra("key_src_path", 
							"file://" + 
							arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
					intent.putExtra("key_dst_path", strNameDst);
					intent.putExtra("isCroped", imageItem.isTrimming);
					intent.putExtra("left", (float)imageItem.getTrimX());
					intent.putExtra("top", (float)imageItem.getTrimY());
					intent.putExtra("right", (float)(imageItem.getTrimX() + imageItem.getTrimWidth()));
					intent.putExtra("bottom", (float)(imageItem.getTrimY() + imageItem.getTrimHeight()));
					intent.putExtra("ratioX", imageItem.getTrimWidth());
					intent.putExtra("ratioY", imageItem.getTrimHeight());
					intent.putExtra("angle", imageItem.getRotation());
					startActivityForResult(intent, REQ_CODE_IMAGE_CROPED);
				}
				break;
			// deleteImage checks the slot bounds itself before touching anything.
			case R.id.btn_delete:
				deleteImage();
				break;
			// Page index 1 is the cover page in combinArray's layout, and the fill toggle is
			// refused there with a toast. Elsewhere it flips haveEdge. Turning it on recomputes
			// trims for the page and points the local path at the full image; turning it off
			// re-crops the page's images to files with setRectToImage.
			case R.id.btn_fill:
				{
					if (m_nTouchedImgPos == -1 || m_nTouchedPagePos == 1) {
						if (m_nTouchedPagePos == 1) {
							Toast.makeText(AlbumSimpleEditActivity.this, "커버사진은 유테사진을 적용할수 없습니다", Toast.LENGTH_LONG).show();
						}
						return;
					}
					
					AlbumImageItem imageItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
					imageItem.haveEdge = !imageItem.haveEdge;
					if (imageItem.haveEdge) {
						setRectToAllImageInPage(m_nTouchedPagePos);
						arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strLocalPath 
						= arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath;
					} else {
						setRectToImage(m_nTouchedPagePos);
					}
					
					setPagePriceInfo();
					
					// Page index to spread index by integer division, for example page 5 belongs
					// to spread 2; Math.floor does not change the already whole result.
					int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
					new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
					
					arrayBook.get(m_nTouchedPagePos).setPageChange();
					arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
				}
				break;
			// The rotate screen gets the full image and its current rotation. The rotated file
			// comes back under REQ_CODE_IMAGE_ROTATED.
			case R.id.btn_rotate:
				{
					if (m_nTouchedImgPos == -1)
						return;
					
					if (m_nTouchedPagePos == -1)
						return;
					
					Intent	intent	= new Intent(AlbumSimpleEditActivity.this, RotateNewActivity.class);
					
					intent.putExtra("key_src_path", 
							"file://" + 
							arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).m_strFullPath);
					intent.putExtra("key_dst_path", strNameDst);
					intent.putExtra("rotation", arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).getRotation());
					
					startActivityForResult(intent, REQ_CODE_IMAGE_ROTATED);
				}
				break;
			}
		}
	};
	
	/**
	 * Renders every spread into two PNG files, one per page, while showing progress. On success it
	 * shows the photobook alert dialog and binds both adapters; on failure it only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		private boolean m_bIsFailed = false;
		
		public TaskSavePageToFile() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new CustomProgressDialog(AlbumSimpleEditActivity.this);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토북 로딩중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			try { Thread.sleep(100); } catch (Exception e) { }
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Spread i uses pages 2i and 2i+1. Only the left page is rendered with bIsLeft
				// true, which changes how non-edge slots are widened in getImageBitmap.
				int nPageCnt = arrayBook.size()/2;
				for (int i=0; i<nPageCnt; i++) {
					
					String strPathLeft = UtilsMe.getBunHalPageImgPathWithTime("mainLeft" + String.valueOf(i));
					String strPathRight = UtilsMe.getBunHalPageImgPathWithTime("mainRight" + String.valueOf(i));
					
					AlbumPageItem leftPage = arrayBook.get(i*2);
					AlbumPageItem rightPage = arrayBook.get(i*2 + 1);
					
					Bitmap bmpLeft = getImageBitmap(leftPage, i, TYPE_IMG_MAIN, true);
					if (bmpLeft != null) {
						Utils.saveBitmap2File(bmpLeft, strPathLeft, CompressFormat.PNG);
						bmpLeft.recycle();
					}
					// The page path is recorded even when rendering returned null, so the page can
					// point at a file that was never written.
					leftPage.setPageImgMPath(strPathLeft);
					
					Bitmap bmpRight = getImageBitmap(rightPage, i, TYPE_IMG_MAIN, false);
					if (bmpRight != null) {
						Utils.saveBitmap2File(bmpRight, strPathRight, CompressFormat.PNG);
						bmpRight.recycle();
					}
					
					rightPage.setPageImgMPath(strPathRight);
					
					// Progress as a percentage of spreads done, for example the third of 12
					// spreads gives 3 * 100 / 12 = 25. The dialog is updated on the UI thread.
					int nProgress = i + 1;
					int nProg = nProgress * 100 / nPageCnt;
					AlbumSimpleEditActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							m_dlgWait.setProgress(nProg);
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
			
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}  else { 
				new PhotoBookAlertDlg(AlbumSimpleEditActivity.this).show();
				setAdapter(true);
			}
		}
	}

	// 썸네일 생성부분
	private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		private boolean m_bIsFailed = false;
		int pageNum = 0;
		
		/**
		 * Re-renders one spread, given by its spread index, after an edit, then reselects it in
		 * the carousel and clears the swap clones that switchImages added to rePageFrame.
		 */
		public TaskSaveOnePageToFile(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			try { Thread.sleep(100); } catch (Exception e) { }
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				// Path names for this task carry no spread index, unlike TaskSavePageToFile. Any
				// existing files at these paths are deleted before the new renders are written.
				String strMainLeftPath = UtilsMe.getBunHalPageImgPathWithTime("mainLeft");
				String strMainRightPath = UtilsMe.getBunHalPageImgPathWithTime("mainRight");
				
				File file = new File(strMainLeftPath);
				if (file.exists())
					file.delete();
				file = new File(strMainRightPath);
				if (file.exists())
					file.delete();
				
				// 하나의 페이지를 메모리에 로딩
				AlbumPageItem leftPage = arrayBook.get(pageNum*2);
				AlbumPageItem rightPage = arrayBook.get(pageNum*2 + 1);
				
				// 비트맵으로 만들기
				Bitmap bmpLeft = getImageBitmap(leftPage, pageNum, TYPE_IMG_MAIN, true);
				if (bmpLeft != null) {  
					Utils.saveBitmap2File(bmpLeft, strMainLeftPath, CompressFormat.PNG);
					bmpLeft.recycle();
				}
				leftPage.setPageImgMPath(strMainLeftPath);
				
				// 비트맵으로 만들기
				Bitmap bmpRight = getImageBitmap(rightPage, pageNum, TYPE_IMG_MAIN, false);
				if (bmpRight != null) { 
					Utils.saveBitmap2File(bmpRight, strMainRightPath, CompressFormat.PNG);
					bmpRight.recycle();
				}
				rightPage.setPageImgMPath(strMainRightPath);
				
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
			
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}  else { 
				setAdapter(true);
				// Keeps the carousel on the spread that was just edited once the adapters refresh.
				// Clearing rePageFrame removes the clone image views left by a swap animation.
				fancyCoverFlowMain.setSelection(pageNum);
				rePageFrame.removeAllViews();
			}
		}

	}
	
	/**
	 * Shows the new name and writes it into the saved JSON entry whose albumId matches. Category
	 * 200 selects which preferences key holds the album list.
	 */
	private void setAlbumName() {
		((TextView)findViewById(R.id.tv_albumName)).setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
		
		SharedPreferences pref = getSharedPreferences("stylephoto", 0);
        try {
        	
        	String strAlbumType;
        	if (curBookInfo.getCategory() == 200) {
        		strAlbumType = "key_album_bunhal";
        	} else {
        		strAlbumType = "key_album_advance";
        	}
        	
        	// With the default "{}", getJSONArray("Albums") throws JSONException, which is caught
        	// and logged, so nothing is written when no album list exists yet.
        	JSONObject jo = new JSONObject(pref.getString(strAlbumType, "{}"));
			JSONArray jsonArray = jo.getJSONArray("Albums");
			for(int i = 0; i < jsonArray.length(); i ++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				
				if(!jsonItem.isNull("albumId")) {
					
					if (jsonItem.getLong("albumId")==curBookInfo.getAlbumId()) {
						jsonItem.put("albumName", curBookInfo.getAlbumName());
						break;
					}
				}
			}
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(strAlbumType, jo.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Calls haveImage on every image and discards the result; any effect comes from that method.
     */
    private void setPagePriceInfo() {
		for (int i=0; i<arrayBook.size(); i++) {
			AlbumPageItem pageInfo = arrayBook.get(i);
			
			for (int j=0; j<pageInfo.getPageImageList().size(); j++) {
				AlbumImageItem imageInfo = pageInfo.getPageImageList().get(j);
				
				imageInfo.haveImage();
			}
		}
		
	}

	/**
	 * Carousel to strip: selects and highlights the same spread index in the thumbnail grid and
	 * updates the labels.
	 */
	private void selectedMainList(int position) {
		lstFrames.setSelection(position);
		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();
		
		setPageText(position);
	}
	
	/**
	 * Strip to carousel: selects the spread in the carousel. selectSub records whether the
	 * carousel's resulting onItemSelected should skip starting the sync timer.
	 */
	private void selectedSubList(int position, boolean selectSub) {
		m_bSelectedSubList = selectSub;
		
		fancyCoverFlowMain.setSelection(position);
		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();
		
		setPageText(position);
	}
	
	/**
	 * Sets the spread's page labels and shows the add/delete buttons only when the left page is a
	 * content page. Example for content spread 3: the left label is 3*2-3 = 3p and the right label
	 * is 3*2-2 = 4p.
	 */
	private void setPageText(int curPos) {
		TextView lefttext = ((TextView)findViewById(R.id.lefttext));
		TextView righttext = ((TextView)findViewById(R.id.righttext));

		AlbumPageItem leftPage = arrayBook.get(curPos*2);
		AlbumPageItem rightPage = arrayBook.get(curPos*2 + 1);
		
		lefttext.setVisibility(View.VISIBLE);
		// Every page type other than the content type hides the add/delete buttons. Some of them
		// also hide the left label or set a fixed name.
		if (leftPage.getPageType() == 6) {
			lefttext.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 1) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 8) {
			lefttext.setText("");
			lefttext.setVisibility(View.INVISIBLE);
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 2) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 4) {
			lefttext.setText("에필로그");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 9) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 5) {
			lefttext.setText("뒷커버");
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else if (leftPage.getPageType() == 7) {
			tvAddPage.setVisibility(View.GONE);
			tvDelPage.setVisibility(View.GONE);
		} else {
			tvAddPage.setVisibility(View.VISIBLE);
			tvDelPage.setVisibility(View.VISIBLE);
			lefttext.setText( String.valueOf(curPos*2-3) + "p");
		}
		
		righttext.setVisibility(View.VISIBLE);
		// Only the cover and prologue types set a fixed right label, and types 9 and 7 hide it.
		// The other non-content types leave whatever text the label already had.
		if (rightPage.getPageType() == 6) {
		} else if (rightPage.getPageType() == 1) {
			righttext.setText("커버");
		} else if (rightPage.getPageType() == 8) {
		} else if (rightPage.getPageType() == 2) {
			righttext.setText("프롤로그");
		} else if (rightPage.getPageType() == 4) {
		} else if (rightPage.getPageType() == 9) {
			righttext.setVisibility(View.INVISIBLE);
		} else if (rightPage.getPageType() == 5) {
		} else if (rightPage.getPageType() == 7) {
			righttext.setVisibility(View.INVISIBLE);
		} else {
			int nPos = curPos*2 - 2;
			righttext.setText(String.valueOf(nPos) + "p");
		}
	}
	
	/**
	 * Sums getImgCnt over pages 0 to m_nTouchedPagePos - 2, using the field rather than
	 * nPageIndex, then adds nImageIndex. Example: touched page 4, image 1, counts 0, 1, 1 for
	 * pages 0 to 2 gives 2 + 1 = 3.
	 */
	private int getAlbumContentIndexBy(int nPageIndex, int nImageIndex) {
		int nRet = 0;
		
		for (int i=0; i<m_nTouchedPagePos-1; i++) {
			nRet += ((AlbumPageItem)arrayBook.get(i)).getImgCnt();
		}
		
		nRet += nImageIndex;
		
		return nRet;
	}
	
	/**
	 * Empties the touched slot both in the page list and in the matching entry of
	 * AlbumContents.arrBunHalFiles, then re-renders the spread. Out-of-range slots return without
	 * change.
	 */
	private void deleteImage() {
		if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrayBook.size())
			return;
			
		if (m_nTouchedImgPos < 0)
			return;
		
		if (m_nTouchedImgPos >= arrayBook.get(m_nTouchedPagePos).getPageImageList().size())
			return;
		
		AlbumImageItem imageItem = arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		
		// clear the image in the added image list
		int bunhalImageIndex = getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos);
		// The index from getAlbumContentIndexBy must fall inside arrBunHalFiles, or get throws
		// IndexOutOfBoundsException.
		BookPageImageInfo bookPageImageInfo = (BookPageImageInfo)AlbumContents.arrBunHalFiles.get(bunhalImageIndex);
		bookPageImageInfo.m_strLocalPath = "";
		bookPageImageInfo.m_strFolderId = "";
		bookPageImageInfo.m_lLocalThumbId = -1;
		bookPageImageInfo.setHaveImage(false);
		
		(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).deleteImage();
								
		int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
		new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
		
		setPagePriceInfo();
		arrayBook.get(m_nTouchedPagePos).setPageChange();
		arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
	}

	/**
	 * The first call creates the carousel adapter and selects selectedMainPos. Later calls only
	 * notify it. With bResetSub the strip is created or refreshed 500 ms later through mHandler,
	 * because views may only be touched on the main thread.
	 */
	private void setAdapter(boolean bResetSub) {
		if (adapterMain == null) {
			adapterMain = new MainAdapter();
			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
			fancyCoverFlowMain.setSelection(selectedMainPos);
		} else {
			adapterMain.notifyDataSetChanged();
		}
		
		if (bResetSub) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// All branches assume m_nTouchedPagePos and m_nTouchedImgPos still point at the slot
			// that started the activity. A newly picked image drops any old trim and is marked
			// haveEdge, so it is drawn whole.
			if (requestCode == REQ_CODE_TAKE_GALLERY) {
				String strPath = data.getStringExtra("select_one_image_path");
				String strFolderId = data.getStringExtra("key_folderid");
				long lThumbId = data.getLongExtra("key_thumbid", 0);
				
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setHaveImage(true);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setFullPath(strPath);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setLocalPath(strPath);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).deleteTrimInfo();
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).haveEdge = true;
				
				// Mirrors the new picture into the shared AlbumContents entry found by
				// getAlbumContentIndexBy.
				int bunhalImageIndex = getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos);
				BookPageImageInfo bookPageImageInfo = (BookPageImageInfo)AlbumContents.arrBunHalFiles.get(bunhalImageIndex);
				bookPageImageInfo.setHaveImage(true);
				bookPageImageInfo.m_strFolderId = strFolderId;
				bookPageImageInfo.m_lLocalThumbId = lThumbId;
				bookPageImageInfo.setLocalPath(strPath);				
				bookPageImageInfo.setFullPath(strPath);
				
				setPagePriceInfo();
				int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
				
				new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
				
				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			} else if (requestCode == REQ_CODE_IMAGE_EDITED) {
				// The filter output replaces both the full and the local path, so later crops and
				// rotations start from the filtered image. The old trim is cleared and rebuilt for
				// the page.
				String strDstPath = data.getStringExtra("key_dst_path");
				
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setHaveImage(true);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).m_strFullPath = strDstPath;
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setLocalPath(strDstPath);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).deleteTrimInfo();
				setRectToAllImageInPage(m_nTouchedPagePos);
				
				setPagePriceInfo();
				int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
				new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
				
				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			} else if (requestCode == REQ_CODE_IMAGE_CROPED) {
				// Only the local path becomes the cropped file, and the full path keeps the source
				// so cropping can start over. The edges become x, y, width, height, for example
				// 10,20,110,220 gives 10,20,100,200.
				String strDstPath = data.getStringExtra("key_dst_path");
				
				int nLeft = (int)data.getFloatExtra("left", 0);
				int nTop = (int)data.getFloatExtra("top", 0);
				int nRight = (int)data.getFloatExtra("right", 0);
				int nBottom = (int)data.getFloatExtra("bottom", 0);
				
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setHaveImage(true);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setLocalPath(strDstPath);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setTrimInfo(nLeft, nTop, nRight - nLeft, nBottom - nTop);
				setRectToAllImageInPage(m_nTouchedPagePos);
				
				setPagePriceInfo();
				int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
				new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
				
				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			} else if (requestCode == REQ_CODE_IMAGE_ROTATED) {
				// The rotated file replaces both paths. A non-edge image also loses its trim flag
				// and is re-cropped to a new cached file by setRectToImage.
				String strDstPath = data.getStringExtra("key_dst_path");
				
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setHaveImage(true);
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).m_strFullPath = strDstPath;
				(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setLocalPath(strDstPath);
				
				if (!(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).haveEdge) {
					(arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).isTrimming = false;
					setRectToImage(m_nTouchedPagePos);
				}
				
				setRectToAllImageInPage(m_nTouchedPagePos);
				
				setPagePriceInfo();
				int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
				new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
				
				arrayBook.get(m_nTouchedPagePos).setPageChange();
				arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).isChanged = true;
			}
		}
		
		// Results that are not OK, and unknown request codes, fall through to the base class only.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Views of one carousel item, kept in the item's tag so recycled views skip findViewById.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		
		RelativeLayout reLeft;
		RelativeLayout reRight;
		
		RelativeLayout reLeftImageFrame;
		RelativeLayout reRightImageFrame;
		
		ImageView ivLeftBg;
		ImageView ivRightBg;
		
		ImageView ivEffect;
	}
	
	/**
	 * Builds the touch target for one slot. Position and size are page coordinates times fRatio. A
	 * non-edge slot is widened by 15 above and below and by 15 and 22 on its sides. Example on a
	 * right page: x 100, y 50, w 200, h 150 at ratio 0.5 gives x 39, y 17, width 118 and height
	 * 90.
	 */
	private ImageView createImageView(AlbumImageItem imageItem, float fRatio, int nPageIndex, boolean bIsLeft) {
		int x, y, nImageHeight, nImageWidth;
		
		if (imageItem.haveEdge) {
			x = (int)(imageItem.getX() * fRatio);
			y = (int)(imageItem.getY() * fRatio);
			nImageWidth = (int)(imageItem.getW() * fRatio);
			nImageHeight = (int)(imageItem.getH() * fRatio);
		} else {
			if (!bIsLeft) {
				x = (int)((imageItem.getX() - 22) * fRatio);
			} else {
				x = (int)((imageItem.getX() - 15) * fRatio);
			}
			y = (int)((imageItem.getY() - 15) * fRatio);
			nImageHeight = (int)((imageItem.getH() + 30) * fRatio);
			nImageWidth = (int)((imageItem.getW() + 22 + 15) * fRatio);
		}
		
		// Widening can push the origin or size below zero near a page edge, so each value is
		// clamped to 0.
		if (x < 0)	x = 0;
		if (y < 0)	y = 0;
		if (nImageHeight < 0)	nImageHeight = 0;
		if (nImageWidth < 0)	nImageWidth = 0;
		
		ImageView iv = new ImageView(this);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = nImageWidth;
		lp.height = nImageHeight;
		lp.setMargins(x, y, 0, 0);
		iv.setLayoutParams(lp);
		iv.setScaleType(ScaleType.CENTER_CROP);

		// Slots with a picture show no bitmap of their own, since the rendered page beneath shows
		// the photo. Only a background marks the selected or move state.
		if (imageItem.haveImage()) {
			iv.setImageBitmap(null);
			
			if (imageItem.isSelected()) {
				if (m_bMove) {
					iv.setBackgroundResource(R.drawable.bg_black_opt);
				} else {
					iv.setBackgroundResource(R.drawable.img_red_select_h);
				}
			} else {
				iv.setBackgroundResource(R.drawable.no_image);
			}
		} else {
			// Empty slots show the centred add icon with small padding instead.
			iv.setImageBitmap(null);
			
			iv.setScaleType(ScaleType.CENTER);
			iv.setPadding(5, 5, 5, 5);
			iv.setImageResource(R.drawable.btn_page_add);
		}
		
		return iv;
	}
	
	/**
	 * Draws one page into a new ARGB bitmap sized for the requested view. The draw order depends
	 * on page type. Type 6 and type 7 pages come back blank. On OutOfMemoryError or another
	 * exception, whatever was drawn so far is returned, or null when the bitmap could not be
	 * created.
	 */
	private Bitmap getImageBitmap(AlbumPageItem pageItem, int nPageIdx, int nImgType, boolean bIsLeft) {
		int nPageCnt = arrayBook.size() / 2;
		int nWidth;
		int nHeight;
		float fRatio;
		
		// The first and last spreads use cover sizes. The choice depends on the spread index, not
		// the page type.
		if (nPageIdx != 0 && nPageIdx != nPageCnt - 1) {
			if (nImgType == TYPE_IMG_PREVIEW) {
				nWidth = m_nMainItemWidth;
				fRatio = (float)nWidth / curBookInfo.getWidth();
				nHeight = (int)(curBookInfo.getHeight() * fRatio);
			} else if (nImgType == TYPE_IMG_MAIN) {
				nWidth = m_nMainItemWidth;
				fRatio = (float)nWidth / curBookInfo.getWidth();
				nHeight = m_nMainItemHeight;
			} else if (nImgType == TYPE_IMG_SUB) {
				nWidth = m_nSubItemWidth;
				fRatio = (float)nWidth / curBookInfo.getWidth();
				nHeight = m_nSubItemHeight;
			} else {
				// An unknown size class gives width 0, and Bitmap.createBitmap then throws
				// IllegalArgumentException, which the catch below turns into a null result.
				fRatio = 1f;
				nWidth = 0;
				nHeight = 0;
			}
		} else {
			// cover
			if (nImgType == TYPE_IMG_PREVIEW) {
				nWidth = m_nMainCoverWidth;
				fRatio = (float)nWidth / curBookInfo.getWidth();
				nHeight = (int)(curBookInfo.getHeight() * fRatio);
			} else if (nImgType == TYPE_IMG_MAIN) {
				nWidth = m_nMainCoverWidth;
				fRatio = (float)nWidth / curBookInfo.getWidth();
				nHeight = m_nMainCoverHeight;
			} else if (nImgType == TYPE_IMG_SUB) {
				nWidth = m_nSubCoverWidth;
				fRatio = (float)nWidth / curBookInfo.getWidth();
				nHeight = m_nSubCoverHeight;
			} else {
				fRatio = 1f;
				nWidth = 0;
				nHeight = 0;
			}
		}
		
		Bitmap bmpResult = null;
		try {
			bmpResult = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmpResult);
			MyPaint paint = new MyPaint();
			
			int nPageType = pageItem.getPageType();
			if (nPageType != 6) {
				// Type 8 is the page combinArray puts left of the prologue, and it draws its
				// background only.
				if (pageItem.getPageType() == 8) {
					Bitmap bmpBack = Utils.getSafeDecodeBitmap(pageItem.getImgBack(), 512);
					if (bmpBack != null) {
						canvas.drawBitmap(bmpBack, new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight()),
								new Rect(0, 0, nWidth, nHeight), paint);
						bmpBack.recycle();
					}
				} else if (pageItem.getPageType() == 2) {
					// Prologue: background, then the frame inset 40 px at top, bottom and right,
					// then each photo scaled into its exact slot.
					Bitmap bmpBack = Utils.getSafeDecodeBitmap(pageItem.getImgBackPath(), 512);
					if (bmpBack != null) {
						canvas.drawBitmap(bmpBack, new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight()),
								new Rect(0, 0, nWidth, nHeight), paint);
						bmpBack.recycle();
					}
					
					Bitmap bmpFrame = Utils.getSafeDecodeBitmap(pageItem.getImgPath(), 512);
					if (bmpFrame != null) {
						canvas.drawBitmap(bmpFrame, new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight()),
								new Rect(0, 40, nWidth - 40, nHeight - 40), paint);
						bmpFrame.recycle();
					}
					
					for (AlbumImageItem imageItem : pageItem.getPageImageList()) {
						int nLeft = (int)(imageItem.getX() * fRatio);
						int nTop = (int)(imageItem.getY() * fRatio);
						int nRight = (int)((imageItem.getX() + imageItem.getW()) * fRatio);
						int nBottom = (int)((imageItem.getY() + imageItem.getH()) * fRatio);
						
						if (imageItem.haveImage()) {
							Bitmap bmpImage;
							// Edge-framed photos use the full image turned by its EXIF rotation.
							// Trimmed photos use the already-cropped local file as it is.
							// Otherwise the stored trim rectangle and rotation are cut from the
							// path. Each source is decoded at up to 512.
							if (imageItem.haveEdge) {
								bmpImage = imgRotate(Utils.getBitmapWithRotation(imageItem.getFullPath(), 0, 512),
										getInitRotation(imageItem.getFullPath()));
							} else if (imageItem.isTrimming) {
								bmpImage = Utils.getBitmapWithRotation(imageItem.getPath(), 0, 512);
							} else {
								bmpImage = Utils.getBitmapWithRectWithRotation(imageItem.getPath(), imageItem.getTrimX(),
										imageItem.getTrimY(), imageItem.getTrimWidth(), imageItem.getTrimHeight(),
										imageItem.getRotation(), 512);
							}
							
							if (bmpImage != null) {
								canvas.drawBitmap(bmpImage, new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight()),
										new Rect(nLeft, nTop, nRight, nBottom), paint);
								bmpImage.recycle();
							}
						}
					}
				} else if (pageItem.getPageType() == 9) {
					// Type 9 is the page combinArray puts right of the epilogue, and it draws its
					// background only.
					Bitmap bmpBack = Utils.getSafeDecodeBitmap(pageItem.getImgBackPath(), 512);
					if (bmpBack != null) {
						canvas.drawBitmap(bmpBack, new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight()),
								new Rect(0, 0, nWidth, nHeight), paint);
						bmpBack.recycle();
					}
				} else if (pageItem.getPageType() == 4) {
					// Epilogue: like the prologue, but the frame is inset on the left instead of
					// the right.
					Bitmap bmpBack = Utils.getSafeDecodeBitmap(pageItem.getImgBack(), 512);
					if (bmpBack != null) {
						canvas.drawBitmap(bmpBack, new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight()),
								new Rect(0, 0, nWidth, nHeight), paint);
						bmpBack.recycle();
					}
					
					Bitmap bmpFrame = Utils.getSafeDecodeBitmap(pageItem.getImgPath(), 512);
					if (bmpFrame != null) {
						canvas.drawBitmap(bmpFrame, new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight()),
								new Rect(40, 40, nWidth, nHeight - 40), paint);
						bmpFrame.recycle();
					}
					
					for (AlbumImageItem imageItem : pageItem.getPageImageList()) {
						int nLeft = (int)(imageItem.getX() * fRatio);
						int nTop = (int)(imageItem.getY() * fRatio);
						int nRight = (int)((imageItem.getX() + imageItem.getW()) * fRatio);
						int nBottom = (int)((imageItem.getY() + imageItem.getH()) * fRatio);
						
						if (imageItem.haveImage()) {
							Bitmap bmpImage;
							if (imageItem.haveEdge) {
								bmpImage = imgRotate(Utils.getBitmapWithRotation(imageItem.getFullPath(), 0, 512),
										getInitRotation(imageItem.getFullPath()));
							} else if (imageItem.isTrimming) {
								bmpImage = Utils.getBitmapWithRotation(imageItem.getPath(), 0, 512);
							} else {
								bmpImage = Utils.getBitmapWithRectWithRotation(imageItem.getPath(), imageItem.getTrimX(),
										imageItem.getTrimY(), imageItem.getTrimWidth(), imageItem.getTrimHeight(),
										imageItem.getRotation(), 512);
							}
							
							if (bmpImage != null) {
								canvas.drawBitmap(bmpImage, new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight()),
										new Rect(nLeft, nTop, nRight, nBottom), paint);
								bmpImage.recycle();
							}
						}
					}
				} else if (pageItem.getPageType() == 5) {
					// Back cover: only its background image is drawn, with a source margin cut
					// off. Example: a 500x700 image uses source rectangle 13,13 to 487,674.
					Bitmap bmpBack = Utils.getSafeDecodeBitmap(pageItem.getImgBackPath(), 512);
					if (bmpBack != null) {
						new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight());
						int nSrcRight = bmpBack.getWidth() - 13;
						int nSrcBottom = bmpBack.getHeight() - 26;
						// skip the outer margin of the back cover image
						canvas.drawBitmap(bmpBack, new Rect(13, 13, nSrcRight, nSrcBottom),
								new Rect(0, 0, nWidth, nHeight), paint);
						bmpBack.recycle();
					}
				} else if (pageItem.getPageType() != 7) {
					// Cover and content pages: the frame is drawn first, except for the cover when
					// the source is not the album screen. In that case the cover frame is drawn
					// after the photos, on top of them.
					if (pageItem.getPageType() != 1 || m_nFromWhere == GlobalConst.WHERE_ALBUM) {
						Bitmap bmpFrame = Utils.getSafeDecodeBitmap(pageItem.getImgPath(), 512);
						if (bmpFrame != null) {
							canvas.drawBitmap(bmpFrame, new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight()),
									new Rect(0, 0, nWidth, nHeight), paint);
							bmpFrame.recycle();
						}
					}
					
					for (AlbumImageItem imageItem : pageItem.getPageImageList()) {
						int nLeft;
						int nTop;
						int nRight;
						int nBottom;
						
						// Non-edge photos are widened exactly as in createImageView, so the drawn
						// photo lines up with its touch target.
						if (imageItem.haveEdge) {
							nLeft = (int)(imageItem.getX() * fRatio);
							nTop = (int)(imageItem.getY() * fRatio);
							nRight = (int)((imageItem.getX() + imageItem.getW()) * fRatio);
							nBottom = (int)((imageItem.getY() + imageItem.getH()) * fRatio);
						} else {
							if (bIsLeft) {
								nLeft = (int)((imageItem.getX() - 15) * fRatio);
								nRight = (int)((imageItem.getX() + imageItem.getW() + 22) * fRatio);
							} else {
								nLeft = (int)((imageItem.getX() - 22) * fRatio);
								nRight = (int)((imageItem.getX() + imageItem.getW() + 15) * fRatio);
							}
							nTop = (int)((imageItem.getY() - 15) * fRatio);
							nBottom = (int)((imageItem.getY() + imageItem.getH() + 15) * fRatio);
						}
						
						if (imageItem.haveImage()) {
							Bitmap bmpImage;
							if (imageItem.haveEdge) {
								bmpImage = imgRotate(Utils.getBitmapWithRotation(imageItem.getFullPath(), 0, 512),
										getInitRotation(imageItem.getFullPath()));
							} else if (imageItem.isTrimming) {
								bmpImage = Utils.getBitmapWithRotation(imageItem.getPath(), 0, 512);
							} else {
								bmpImage = Utils.getBitmapWithRectWithRotation(imageItem.getPath(), imageItem.getTrimX(),
										imageItem.getTrimY(), imageItem.getTrimWidth(), imageItem.getTrimHeight(),
										imageItem.getRotation(), 512);
							}
							
							if (bmpImage != null) {
								Rect rcSrc = new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight());
								
								// fit the whole image inside the frame, keeping its aspect ratio
								if (imageItem.haveEdge) {
									// Example: slot 200 px wide and image 400x300. The fitted
									// height is 300*200/400 = 150, centred on the slot's centre
									// line.
									if (bmpImage.getWidth() > bmpImage.getHeight()) {
										int nFitHeight = (int)((float)bmpImage.getHeight() * (nRight - nLeft) / bmpImage.getWidth());
										int nCenterY = nTop + (nBottom - nTop) / 2;
										nTop = nCenterY - nFitHeight / 2;
										nBottom = nFitHeight / 2 + nCenterY;
									} else {
										int nFitWidth = (int)((float)bmpImage.getWidth() * (nBottom - nTop) / bmpImage.getHeight());
										int nCenterX = nLeft + (nRight - nLeft) / 2;
										nLeft = nCenterX - nFitWidth / 2;
										nRight = nCenterX + nFitWidth / 2;
									}
								}
								
								canvas.drawBitmap(bmpImage, rcSrc, new Rect(nLeft, nTop, nRight, nBottom), paint);
								bmpImage.recycle();
							}
						}
					}
					
					// The cover frame goes on top of its photos.
					if (pageItem.getPageType() == 1) {
						Bitmap bmpFrame = Utils.getSafeDecodeBitmap(pageItem.getImgPath(), 512);
						if (bmpFrame != null) {
							canvas.drawBitmap(bmpFrame, new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight()),
									new Rect(0, 0, nWidth, nHeight), paint);
							bmpFrame.recycle();
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bmpResult;
	}
	
	/**
	 * Rebuilds arrayBook from templates. With prologue and epilogue, minPage 20 and addPage 0 give
	 * 28 pages: 0 type 6, 1 cover, 2 type 8, 3 prologue, 4-23 content, 24 epilogue, 25 type 9, 26
	 * back cover, 27 type 7, for 14 spreads. Without them, 24 pages have cover, content 2-21, back
	 * cover and type 7.
	 */
	private void combinArray() {
		arrayBook.clear();
		
		int nMinPage = globalStat.getBunhalSelectBookInfo().getMinPage();
		int nTotalPage;
		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			nTotalPage = nMinPage + curBookInfo.getAddPage() + 8;
		} else {
			nTotalPage = nMinPage + curBookInfo.getAddPage() + 4;
		}
		
		int nTemplateCnt = globalStat.getBunhalTemplatePageList().size();
		// An odd template count drops to even, so content pages cycle through whole template
		// pairs. With fewer than two templates the count becomes 0 and the modulo below throws
		// ArithmeticException.
		if (nTemplateCnt % 2 == 1) {
			nTemplateCnt--;
		}
		
		for (int i=0; i<nTotalPage; i++) {
			AlbumPageItem pageItem = new AlbumPageItem();
			
			if (globalStat.getDesignTemplateHaveP_Epilog()) {
				// The page-list and image positions passed to getImageArray are fixed per slot;
				// the cover, prologue and epilogue photos start without an edge frame.
				if (i == 0) {
					pageItem.setPageType(6);
				} else if (i == 1) {
					pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					pageItem.setPageImageInfo(getImageArray(1, 1000));
					pageItem.setPageType(1);
					pageItem.getPageImageList().get(0).haveEdge = false;
				} else if (i == 2) {
					pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					pageItem.setPageImageInfo(getImageArray(2, 1100));
					pageItem.setPageType(8);
				} else if (i == 3) {
					pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					pageItem.setPageImageInfo(getImageArray(2, 1100));
					pageItem.setPageType(2);
					pageItem.getPageImageList().get(0).haveEdge = false;
				} else if (i == nTotalPage - 4) {
					pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					pageItem.setPageImageInfo(getImageArray(4, 1200));
					pageItem.setPageType(4);
					pageItem.getPageImageList().get(0).haveEdge = false;
				} else if (i == nTotalPage - 3) {
					pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					pageItem.setPageImageInfo(getImageArray(4, 1200));
					pageItem.setPageType(9);
				} else if (i == nTotalPage - 2) {
					pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					pageItem.getPageImageList().clear();
					pageItem.setPageType(5);
				} else if (i == nTotalPage - 1) {
					pageItem.setPageType(7);
				} else {
					// Content pages count from 0 after the four leading pages, and that count
					// selects both the template and that page's images.
					int nContentIdx = i - 4;
					pageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nContentIdx % nTemplateCnt));
					pageItem.setPageImageInfo(getImageArray(3, nContentIdx));
					pageItem.setPageType(3);
				}
			} else if (i == 0) {
				pageItem.setPageType(6);
			} else if (i == 1) {
				pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
				pageItem.setPageImageInfo(getImageArray(1, 1000));
				pageItem.setPageType(1);
			} else if (i == nTotalPage - 2) {
				pageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
				pageItem.getPageImageList().clear();
				pageItem.setPageType(5);
			} else if (i == nTotalPage - 1) {
				pageItem.setPageType(7);
			} else {
				// Same as above, but only the blank page and the cover come before the content
				// pages.
				int nContentIdx = i - 2;
				pageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nContentIdx % nTemplateCnt));
				pageItem.setPageImageInfo(getImageArray(3, nContentIdx));
				pageItem.setPageType(3);
			}
			
			arrayBook.add(pageItem);
		}
	}
	
	/**
	 * One carousel item per spread. Each item stacks slot touch views over the rendered page
	 * images, and cover items are one page wide.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter {
		private LayoutInflater mInflater;
		private float scale, scale_cover;

		/**
		 * These sizes are read when the adapter is built, so setSize must have run first.
		 */
		private int width = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main * 2;
		private int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

		private int width_cover = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
		private int height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

		public MainAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			scale = (float)m_nMainItemWidth / (float)curBookInfo.getWidth();
			scale_cover = (float)m_nMainCoverWidth / (float)curBookInfo.getWidth();
		}
		
		@Override
		public int getCount() {
			return arrayBook.size() / 2;
		}

		@Override
		public Object getItem(int position) {
			return arrayBook.get(position);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
			View retView = null;
			
			MainHolder holder;
			
			if (convertView == null) {
				retView = mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);
				// Only newly inflated views get their size set. A recycled view keeps the cover or
				// spread size it was first built with.
				if (position == 0 || position == getCount() - 1) {
					retView.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				} else {
					retView.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
				}

				holder = new MainHolder();
				holder.reFrame = (RelativeLayout)retView.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout)retView.findViewById(R.id.liImageFrame);
				
				holder.reLeft = (RelativeLayout)retView.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout)retView.findViewById(R.id.reRightFrame);	
				
				holder.ivEffect = (ImageView)retView.findViewById(R.id.ivEffect);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)holder.reFrame.getLayoutParams();
				if (position == 0 || position == getCount() - 1) {
					lp1.width = width_cover;
					lp1.height = height_cover;
				} else {
					lp1.width = width;
					lp1.height = height;
				}
				holder.reFrame.setLayoutParams(lp1);
				
				// The first spread hides its left half with zero width so only the cover on the
				// right shows; the last spread does the reverse.
				if (position == 0) { // cover
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, 
							m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					
					LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpLeft.width = 0;
					lpLeft.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(lpLeft);
					
					LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpRight.width = m_nMainCoverWidth;
					lpRight.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(lpRight);
				} else if (position == getCount() - 1) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, 
							m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					
					LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpLeft.width = m_nMainCoverWidth;
					lpLeft.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(lpLeft);
					
					LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpRight.width = 0;
					lpRight.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(lpRight);
				} else {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, 
							m_nPaddingTop_main, m_nPaddingLeftRight_main, m_nPaddingBottom_main);
					
					LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpLeft.width = m_nMainItemWidth;
					lpLeft.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(lpLeft);
					
					LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpRight.width = m_nMainItemWidth;
					lpRight.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(lpRight);
					
					// Shading overlay across both pages, inset 25 px more than the page padding at
					// top and bottom.
					RelativeLayout.LayoutParams lpEffect = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lpEffect.width = m_nMainItemWidth * 2;
					lpEffect.height = m_nMainItemHeight;
					lpEffect.topMargin = m_nPaddingTop_main + 25;
					lpEffect.bottomMargin = m_nPaddingBottom_main + 25;
					lpEffect.leftMargin = m_nPaddingLeftRight_main;
					lpEffect.rightMargin = m_nPaddingLeftRight_main;
					holder.ivEffect.setLayoutParams(lpEffect);
				}
				
				holder.reLeftImageFrame = (RelativeLayout)retView.findViewById(R.id.reLeftImageFrame);
				holder.reRightImageFrame = (RelativeLayout)retView.findViewById(R.id.reRightImageFrame);

				holder.ivLeftBg = (ImageView)retView.findViewById(R.id.ivLeftBg);
				holder.ivRightBg = (ImageView)retView.findViewById(R.id.ivRightBg);
				
				retView.setTag(holder);
			} else {
				retView = convertView;
				holder = (MainHolder)retView.getTag();
			}
			// A recycled item still holds the slot views of its last spread, so they are removed
			// before new ones are added.
			holder.reLeftImageFrame.removeAllViews();
			holder.reRightImageFrame.removeAllViews();
			
			if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
				holder.reLeft.setBackgroundResource(R.color.transparent);
				holder.reRight.setBackgroundResource(R.color.transparent);
			}
			
			AlbumPageItem leftPage = arrayBook.get(position * 2);
			AlbumPageItem rightPage = arrayBook.get(position * 2 + 1);
			
			// Left page: type 9 shows nothing, the back cover shows its background image, type 7
			// is white. Every other type gets slot views plus its rendered image, though type 8
			// slot views are built and never added.
			if (leftPage.getPageType() != 9) {
				if (leftPage.getPageType() == 5) {
					imageLoader.displayImage("file://" + leftPage.getImgBackPath(), holder.ivLeftBg, options, null);
				} else if (leftPage.getPageType() == 7) {
					holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					for (int i=0; i<leftPage.getPageImageList().size(); i++) {
						float fRatio = scale;
						AlbumImageItem imageItem = leftPage.getPageImageList().get(i);
						// Cover slots scale by the cover ratio, since the cover page is drawn at
						// cover width.
						if (leftPage.getPageType() == 1) {
							fRatio = scale_cover;
						} 
						ImageView iv = createImageView(imageItem, fRatio, position*2, true);
						iv.setTag(R.string.TAG_POSITION, String.valueOf(position * 2));
						iv.setTag(R.string.TAG_IMGNUM, String.valueOf(imageItem.getImageNum()));
						
						if (imageItem.haveImage()) {
							iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
						} else {
							iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
						}
						
						iv.setOnTouchListener(onTouchEdit);
						
						if (leftPage.getPageType() != 8)
							holder.reLeftImageFrame.addView(iv);
					}
					
					imageLoader.displayImage("file://" + leftPage.getPageImgMPath(), holder.ivLeftBg, options, null);
				}
			}
				
			// Right page: types 6, 8, 5 and 7 show nothing. Type 9 shows only its rendered image,
			// because its slot views are not added.
			if (rightPage.getPageType() != 6
					&& rightPage.getPageType() != 8 
					&& rightPage.getPageType() != 5
					&& rightPage.getPageType() != 7) {
				
				for (int i=0; i<rightPage.getPageImageList().size(); i++) {
					float fRatio = scale;
					AlbumImageItem imageItem = rightPage.getPageImageList().get(i);
					if (rightPage.getPageType() == 1) {
						fRatio = scale_cover;	
					}
					ImageView iv = createImageView(imageItem, fRatio, position*2 + 1, false);
					iv.setTag(R.string.TAG_POSITION, String.valueOf(position * 2 + 1));
					iv.setTag(R.string.TAG_IMGNUM, String.valueOf(imageItem.getImageNum()));
					if (imageItem.haveImage()) {
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else {
						iv.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));
					}
					iv.setOnTouchListener(onTouchEdit);
					
					if (rightPage.getPageType() != 9)
						holder.reRightImageFrame.addView(iv);
				}
				
				imageLoader.displayImage("file://" + rightPage.getPageImgMPath(), holder.ivRightBg, options, null);
			}
			
			// Only inner spreads get the shading background; the first and last spreads hide it.
			if (position == 0) { // cover
				holder.ivEffect.setVisibility(View.GONE);
			} else if (position == getCount() - 1) {
				holder.ivEffect.setVisibility(View.GONE);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_effect);
			}
				
			return retView;
		}
	}

	/**
	 * Views of one thumbnail, kept in the item's tag for reuse.
	 */
	class SubHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft;
		RelativeLayout reRight;
		
		ImageView ivLeft;
		ImageView ivRight;
		ImageView ivEffect;
		TextView tvLeft;
		TextView tvRight;
	}
	
	/**
	 * One thumbnail per spread. It reuses the carousel-size rendered page files, scaled down by
	 * the ImageViews, so the strip needs no render pass of its own.
	 */
	private class SubAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private float scale = 1f;
		private float scale_cover = 1f;

		private int selectedId = 0;
		/**
		 * Every thumbnail uses the spread size, including the first and last ones.
		 */
		private int width = m_nSubItemWidth * 2 + m_nPaddingLeftRight_sub * 2 + m_nPaddingSelect_sub * 2;
		private int height = m_nSubItemHeight + m_nPaddingTop_sub + m_nPaddingBottom_sub + m_nPaddingSelect_sub * 2;

		private int width_cover = m_nSubCoverWidth + m_nPaddingLeftRight_sub_cover * 2 + m_nPaddingSelect_sub * 2;
		private int height_cover = m_nSubCoverHeight + m_nPaddingTop_sub_cover + m_nPaddingBottom_sub_cover + m_nPaddingSelect_sub * 2;

		public SubAdapter() {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			scale = (float)m_nSubItemWidth / (float)curBookInfo.getWidth();
			scale_cover = (float)m_nSubCoverWidth / (float)curBookInfo.getWidth();
		}
		
		@Override
		public int getCount() {
			return arrayBook.size() / 2;
		}

		@Override
		public Object getItem(int position) {
			return arrayBook.get(position);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		public void setSelected(int position) {
			selectedId = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = null;
			
			SubHolder holder;
			if (convertView == null) {
				retView = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);

				holder = new SubHolder();
				holder.reFrame = (RelativeLayout)retView.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout)retView.findViewById(R.id.liImageFrame);
				holder.liImageFrame.setBackgroundColor(0xffc9c9c9);
				
				holder.reLeft = (RelativeLayout)retView.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout)retView.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView)retView.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView)retView.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView)retView.findViewById(R.id.ivEffect);
				holder.tvLeft = (TextView)retView.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView)retView.findViewById(R.id.tvRight);

				retView.setTag(holder);
			} else {
				retView = convertView;
				holder = (SubHolder)retView.getTag();
			}

			if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
				holder.reLeft.setBackgroundResource(R.color.transparent);
				holder.reRight.setBackgroundResource(R.color.transparent);
			}
			
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)holder.reFrame.getLayoutParams();
			lp1.width = width;
			lp1.height = height;
			holder.reFrame.setLayoutParams(lp1);
			holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			AlbumPageItem leftPage = arrayBook.get(position * 2);
			AlbumPageItem rightPage = arrayBook.get(position * 2 + 1);

			// The back cover shows its background image, since it has no rendered page of its own.
			if (leftPage.getPageType() != 5)
				imageLoader.displayImage("file://" + leftPage.getPageImgMPath(), holder.ivLeft, options, null);
			else
				imageLoader.displayImage("file://" + leftPage.getImgBackPath(), holder.ivLeft, options, null);
			imageLoader.displayImage("file://" + rightPage.getPageImgMPath(), holder.ivRight, options, null);
			
			// Shadows are drawn only when not opened from the simple-book source, with a cover
			// shadow on the first and last spreads.
			if (m_nFromWhere != GlobalConst.WHERE_SIMPLE_BOOK) {
				if (position == 0) { // cover
					holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
				} else if (position == getCount() - 1) {
					holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
				} else {
					holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
				}
			}
			
			holder.tvLeft.setVisibility(View.VISIBLE);
			// Labels follow the same page-type rules as setPageText, using the thumbnail's own
			// position.
			if (leftPage.getPageType() == 6) {
				holder.tvLeft.setVisibility(View.GONE);
			} else if (leftPage.getPageType() == 1) {
			} else if (leftPage.getPageType() == 8) {
				holder.tvLeft.setText("");
				holder.tvLeft.setVisibility(View.GONE);
			} else if (leftPage.getPageType() == 2) {
			} else if (leftPage.getPageType() == 4) {
				holder.tvLeft.setText("에필로그");
			} else if (leftPage.getPageType() == 9) {
			} else if (leftPage.getPageType() == 5) {
				holder.tvLeft.setText("뒷커버");
			} else if (leftPage.getPageType() == 7) {
			} else {
				holder.tvLeft.setText( String.valueOf(position*2-3) + "p");	
			}
			
			holder.tvRight.setVisibility(View.VISIBLE);
			if (rightPage.getPageType() == 6) {
			} else if (rightPage.getPageType() == 1) {
				holder.tvRight.setText("커버");
			} else if (rightPage.getPageType() == 8) {
			} else if (rightPage.getPageType() == 2) {
				holder.tvRight.setText("프롤로그");
			} else if (rightPage.getPageType() == 4) {
			} else if (rightPage.getPageType() == 9) {
				holder.tvRight.setVisibility(View.GONE);
			} else if (rightPage.getPageType() == 5) {
			} else if (rightPage.getPageType() == 7) {
				holder.tvRight.setVisibility(View.GONE);
			} else {
				int nPos = position*2 - 2;
				holder.tvRight.setText(String.valueOf(nPos) + "p");
			}
			
			return retView;
		}
	}

	/**
	 * For each image with a picture: a null path clears the local path, and a non-edge image
	 * triggers setRectToImage on its whole page.
	 */
	private void setRectToAllImage() {
		
		for (int i=0; i<arrayBook.size(); i++) {
			AlbumPageItem pageItem = (AlbumPageItem)arrayBook.get(i);
				
			for (int j=0; j<pageItem.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = pageItem.getPageImageList().get(j);
				if (!imageItem.haveImage())
					continue;
				String strPath = imageItem.getPath();
				if (strPath == null) {
					imageItem.setLocalPath("");
				} else if (!imageItem.haveEdge) {
					setRectToImage(i);
				}
			}
		}
	}
	
	/**
	 * For each photo on the page, builds a centred crop matching the slot's shape, then cuts it
	 * from the full image turned by its rotation and writes a JPEG that becomes the local path.
	 * Empty slots are skipped, and a null path clears the local path.
	 */
	private void setRectToImage(int nIdx) {
		AlbumPageItem pageItem = (AlbumPageItem)arrayBook.get(nIdx);
		
		for (int j=0; j<pageItem.getPageImageList().size(); j++) {
			AlbumImageItem imageItem = pageItem.getPageImageList().get(j);
			
			if (!imageItem.haveImage()) 
				continue;
				
			if (imageItem.getPath() == null) {
				imageItem.setLocalPath("");
				continue;
			}
			String strPath = imageItem.getFullPath();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, options);
			int bmpWidth = options.outWidth;
			int bmpHeight = options.outHeight;
			
			// build trimming information
			if (!imageItem.isTrimming()) {
				// After the swap below, bmpWidth holds the upright height and bmpHeight the
				// upright width. Images with EXIF rotation 90 or 270 already have their raw sides
				// that way round. An image that is already trimmed is always swapped.
				imageItem.setRotation(Utils.GetExifOrientation( strPath ));
				if (!(imageItem.getRotation() == 90 || imageItem.getRotation() == 270)) {
					int nTmp = bmpWidth;
					bmpWidth = bmpHeight;
					bmpHeight = nTmp;
				}
			} else {
				int nTmp = bmpWidth;
				bmpWidth = bmpHeight;
				bmpHeight = nTmp;
			}
			
			// The centre point is in upright coordinates: x within the upright width, y within the
			// upright height.
			Point pt = getTrimRectCenterPoint (strPath, bmpHeight, bmpWidth);  
			int nCX = pt.x;
			int nCY = pt.y;

			int nX = 0;
			int nY = 0;
			int nW = 0;
			int nH = 0;
			
			// Example: a 4000x3000 image and a 200x100 slot give ratio 0.5, which is below
			// 3000/4000. The else branch gives height 0.5*4000 = 2000 and y = 1500 - 1000 = 500,
			// so the trim is 0, 500, 4000, 2000.
			float fRatioImage = (float)imageItem.getHeight() / (float)imageItem.getWidth();
			
			// A slot taller than the image keeps the full height and centres a narrower width,
			// with the centre clamped so the rectangle stays inside the image.
			if (fRatioImage > (float)bmpWidth / (float)bmpHeight) {
				nW = (int)((float)imageItem.getWidth() / (float)imageItem.getHeight() * bmpWidth);
				
				int nWW = nW / 2;
				if (nCX < nWW)
					nCX = nWW;
				else if (nCX > bmpHeight - nWW)
					nCX = bmpHeight - nWW;
			
				nX = nCX - nWW;
				nH = bmpWidth;
				nY = 0;
			} else {
				nH = (int)(fRatioImage * bmpHeight);
				
				int nHH = nH / 2;
				if (nCY < nHH)
					nCY = nHH;
				else if (nCY > bmpWidth - nHH)
					nCY = bmpWidth - nHH;

				nY = nCY - nHH;
				nW = bmpHeight;
				nX = 0;
			}
			
			// The trim is stored before the crop file is written, so a failed write below still
			// leaves the new rectangle.
			imageItem.setTrimInfo(nX, nY, nW, nH);
	
			
			// trim image 
			try {
				String strNameDst = String.format("%s/%s.jpg", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, 
						"temp" + System.currentTimeMillis());
				
				Bitmap bmpSrc = CommonUtils.getBitmap(Uri.parse("file://" + imageItem.m_strFullPath), AlbumSimpleEditActivity.this);
				
				// ExifInterface needs a plain path, so a file URI prefix is removed.
				if (imageItem.m_strFullPath.contains("file://"))
					imageItem.m_strFullPath = imageItem.m_strFullPath.substring(7);
				
				int orientation;
				try {
					ExifInterface exif = new ExifInterface( imageItem.m_strFullPath );
					orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				} catch (IOException e) {
					e.printStackTrace();
					orientation = 0;
				}
				

				// The bitmap is turned by the stored rotation before cropping, because the trim
				// rectangle is in upright coordinates.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					bmpSrc = imgRotate(bmpSrc, imageItem.getRotation() % 360);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					bmpSrc = imgRotate(bmpSrc, imageItem.getRotation() % 360);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					bmpSrc = imgRotate(bmpSrc, imageItem.getRotation() % 360);
				} else {
					bmpSrc = imgRotate(bmpSrc, imageItem.getRotation());
				}
				
				// A rectangle outside the bitmap makes createBitmap throw
				// IllegalArgumentException. The catch below then leaves the old local path.
				Bitmap bmp = Bitmap.createBitmap(bmpSrc, nX, nY, nW, nH);
				
				OutputStream os = new FileOutputStream(new File(strNameDst));
				bmp.compress(CompressFormat.JPEG, 100, os);
				os.close();
				bmp.recycle();
				imageItem.m_strLocalPath = strNameDst;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns the input unchanged for 0 degrees or a null bitmap, and also on OutOfMemoryError.
	 * Otherwise createBitmap sizes the result to the rotated bounds and the source is recycled, so
	 * callers must use only the returned bitmap.
	 */
	private Bitmap imgRotate(Bitmap bmp, int degree) {
		if (degree != 0 && bmp != null) {
			Matrix m = new Matrix();
			m.setRotate(degree, (float) bmp.getWidth(), (float) bmp.getHeight());

			Bitmap bmpResult = null;
			try {
				bmpResult = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), m, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return bmp;
			}

			if (bmp != bmpResult) {
				bmp.recycle();
				bmp = bmpResult;
			}
			
			return bmp;
		} else {
			return bmp;
		}
	}
	
	/**
	 * Maps EXIF orientation to degrees. A read failure and any other orientation value, mirrored
	 * ones included, give 0.
	 */
	private int getInitRotation(String strPath) {
		String filePath = strPath.contains("file://") ? strPath.substring(7) : strPath;
		
		int orientation;
		try {
			ExifInterface exif = new ExifInterface( filePath );
			orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			e.printStackTrace();
			orientation = 0;
		}
		
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
	
	/**
	 * Returns the centre of the given size. The jpg check sets the same centre, so every extension
	 * gives the same result.
	 */
	private Point getTrimRectCenterPoint (String strPath, int nWidth, int nHeight) {
		int nCX = nWidth / 2;
		int nCY = nHeight / 2;
		
		String strExt = "";
		int nDot = strPath.lastIndexOf('.');
		if (nDot >-1) strExt = strPath.substring(nDot+1);
		
		if (strExt.equalsIgnoreCase("jpg") || strExt.equalsIgnoreCase("jpeg")) {
			nCX = nWidth / 2;
			nCY = nHeight / 2;
		}

		return new Point(nCX, nCY);
	}
	
	/**
	 * Computes a centred trim rectangle for each photo that has a picture and is not already
	 * trimmed. Unlike setRectToImage, it always applies the swap and writes no file. The swap and
	 * clamping follow the same rules as in setRectToImage.
	 */
	private void setRectToAllImageInPage(int nIdx) {
		for (int j=0; j<arrayBook.get(nIdx).getPageImageList().size(); j++) {
			AlbumImageItem imageItem = arrayBook.get(nIdx).getPageImageList().get(j);
			
			if (!imageItem.haveImage())
				continue;
			
			if (!imageItem.isTrimming()) {
				String strPath = imageItem.getPath();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strPath, options);
				int bmpWidth = options.outWidth;
				int bmpHeight = options.outHeight;
				
				// build trimming information
				if (strPath != null) {
					imageItem.setRotation(Utils.GetExifOrientation( strPath ));
				}
				
				if (!(imageItem.getRotation() == 90 || imageItem.getRotation() == 270)) {
					int nTmp = bmpWidth;
					bmpWidth = bmpHeight;
					bmpHeight = nTmp;
				}
				
				Point pt = getTrimRectCenterPoint (strPath, bmpHeight, bmpWidth);  
				int nCX = pt.x;
				int nCY = pt.y;
	
				int nX = 0;
				int nY = 0;
				int nW = 0;
				int nH = 0;
				
				float fRatioImage = (float)imageItem.getHeight() / (float)imageItem.getWidth();
				
				if (fRatioImage > (float)bmpWidth / (float)bmpHeight) {
					nW = (int)((float)imageItem.getWidth() / (float)imageItem.getHeight() * bmpWidth);
					
					int nWW = nW / 2;
					if (nCX < nWW)
						nCX = nWW;
					else if (nCX > bmpHeight - nWW)
						nCX = bmpHeight - nWW;
				
					nX = nCX - nWW;
					nH = bmpWidth;
					nY = 0;
				} else {
					nH = (int)(fRatioImage * bmpHeight);
					
					int nHH = nH / 2;
					if (nCY < nHH)
						nCY = nHH;
					else if (nCY > bmpWidth - nHH)
						nCY = bmpWidth - nHH;
	
					nY = nCY - nHH;
					nW = bmpHeight;
					nX = 0;
				}
				
				imageItem.setTrimInfo(nX, nY, nW, nH);
			}
		}
	}
	
	/**
	 * Rebuilds arrayBook from the saved JSON entry whose albumId matches the selected book. Any
	 * parse error is logged and leaves the list empty or partly filled; onCreate then finishes if
	 * it is empty.
	 */
	private void loadAlbum() {
		arrayBook.clear();
		
		SharedPreferences pref = getSharedPreferences("stylephoto", 0);
		
        try {
        	String strAlbumType;
        	if (curBookInfo.getCategory() == 200) {
        		strAlbumType = "key_album_bunhal";
        	} else {
        		strAlbumType = "key_album_advance";
        	}
        	
        	JSONObject jo = new JSONObject(pref.getString(strAlbumType, "{}"));
			JSONArray jsonArray = jo.getJSONArray("Albums");
			for(int i = 0; i < jsonArray.length(); i ++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				
				if(!jsonItem.isNull("albumId")) {
					if (jsonItem.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId()) {
						JSONArray arrBookPages = (JSONArray) jsonItem.get("arrBook");
						for(int idxPage=0; idxPage < arrBookPages.length(); idxPage++) {
							JSONObject jsonPage = (JSONObject)arrBookPages.get(idxPage);
							AlbumPageItem pageItem = new AlbumPageItem(jsonPage);
							arrayBook.add(pageItem);
						}
						
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filters the shared AlbumContents list by page type, and content pages also by page number.
	 * The returned list holds the same objects, so changes to them show in both lists.
	 */
	public ArrayList<BookPageImageInfo> getImageArray(int type, int pageNum)
	{
		ArrayList<BookPageImageInfo> tempList = new ArrayList<BookPageImageInfo>();
		if (type == 1)
		{
			for (int i=0;i<AlbumContents.arrBunHalFiles.size();i++)
			{
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 1){
					tempList.add(AlbumContents.arrBunHalFiles.get(i));
				}
			}
		}
		else if (type == 2)
		{
			for (int i=0;i<AlbumContents.arrBunHalFiles.size();i++)
			{
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 2){
					tempList.add(AlbumContents.arrBunHalFiles.get(i));
				}
			}
		}
		else if (type == 4)
		{
			for (int i=0;i<AlbumContents.arrBunHalFiles.size();i++)
			{
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 4){
					tempList.add(AlbumContents.arrBunHalFiles.get(i));
				}
			}
		}
		else 
		{
			for (int i=0;i<AlbumContents.arrBunHalFiles.size();i++)
			{
				if (AlbumContents.arrBunHalFiles.get(i).getPageType() == 3) {
					if (AlbumContents.arrBunHalFiles.get(i).getPageNum() == pageNum) {
						tempList.add(AlbumContents.arrBunHalFiles.get(i));
					}
				}
			}
		}
		return tempList;
	}
	
	/**
	 * Opens the preview and closes this editor.
	 */
	private void goPreview() {
		Intent intent = new Intent(this, AlbumBunHalPreviewActivity.class);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * Opens the size and count screen with the template index and source, then closes this editor.
	 */
	private void goToOrder()
	{
		Intent new_intent = new Intent(this, AlbumSizeCountActivity.class);
		new_intent.putExtra("key_tidx", m_nTidx);

		new_intent.putExtra("key_from_where", m_nFromWhere);
		startActivity(new_intent);
		finish();
	}

	/**
	 * On a confirmed rename, the name is stored in the shared book info and written through
	 * setAlbumName to the label and the saved JSON.
	 */
	private void showInputNameDialog () {
		AlbumRenameDlg dlg = new AlbumRenameDlg(this, curBookInfo.getAlbumName() );
		dlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AlbumRenameDlg dialogTmp = (AlbumRenameDlg) dialog;
				if (dialogTmp.m_bResult) {
					if (curBookInfo == null)
						curBookInfo = globalStat.getBunhalSelectBookInfo();
					
					curBookInfo.setAlbumName(dialogTmp.m_strNewName);
					globalStat.setBunhalSelectBookInfo(curBookInfo);
					setAlbumName();
				}
				
			}
		});
		dlg.show();
	}
	
	/**
	 * Inserts two content pages as a new spread right after the selected one. It needs at least
	 * two templates and refuses past the maximum page count.
	 */
	private void addPage() {
		
	    int nCount = globalStat.getBunhalTemplatePageCount();
	    if (nCount < 2) return;

	    // Example: 28 pages give 21, and the add is refused when 22 exceeds getMaxPage.
	    int nPageNum = arrayBook.size() - 7;
	    if ( (nPageNum+1) > curBookInfo.getMaxPage()) {
	    	Toast.makeText(AlbumSimpleEditActivity.this, 
	    			String.format("최대 %s페이지 이상 추가하실 수 없습니다.", String.valueOf(curBookInfo.getMaxPage()) ), Toast.LENGTH_SHORT).show();
	    	return;
	    }

	    // Picks a random adjacent template pair, for example 0 to 4 when six templates exist, so
	    // rand + 1 is at most 5.
	    int rand = randBetween(0, nCount-2);
	    
	    AlbumPageItem newInfo1 = new AlbumPageItem();
	    newInfo1.setTemplateInfo( globalStat.getBunhalTemplatePageInfo( rand ) );
	    newInfo1.setPageType(3);

	    AlbumPageItem newInfo2 = new AlbumPageItem();
	    newInfo2.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(rand+1));
	    newInfo2.setPageType(3);
	    
	    // Example: with spread 3 selected, the new pages take indices 8 and 9 and become spread 4.
	    arrayBook.add( (selectedMainPos+1) * 2,  newInfo1);
	    arrayBook.add( (selectedMainPos+1) * 2 + 1, newInfo2);
	    
        curBookInfo.setAddPage(curBookInfo.getAddPage() + 2);
        
        globalStat.m_strBunhalSelectPhotoBookInfo = null;
        globalStat.setBunhalSelectBookInfo(curBookInfo);
        
        setRectToAllImageInPage((selectedMainPos+1) * 2);
        setRectToAllImageInPage((selectedMainPos+1) * 2 + 1);

        BookPageImageInfo bookPageImageInfo1 = new BookPageImageInfo();
        bookPageImageInfo1.m_strLocalPath = "";
        bookPageImageInfo1.m_strFolderId = "";
        bookPageImageInfo1.m_lLocalThumbId = -1;
        bookPageImageInfo1.setHaveImage(false);
        
        BookPageImageInfo bookPageImageInfo2 = new BookPageImageInfo();
        bookPageImageInfo2.m_strLocalPath = "";
        bookPageImageInfo2.m_strFolderId = "";
        bookPageImageInfo2.m_lLocalThumbId = -1;
        bookPageImageInfo2.setHaveImage(false);
		
		// Empty AlbumContents entries are inserted at selectedMainPos*2 and the next index, for
		// example 6 and 7 when spread 3 is selected.
		int bunhalImageIndex = selectedMainPos * 2;
		AlbumContents.arrBunHalFiles.add(bunhalImageIndex, bookPageImageInfo1);
		AlbumContents.arrBunHalFiles.add(bunhalImageIndex+1, bookPageImageInfo2);
		
	    // Only the new spread is rendered. The label refresh uses the carousel's current
	    // selection.
	    new TaskSaveOnePageToFile(selectedMainPos + 1).execute();
		onShowAddDeleteView();

	    setPagePriceInfo();
	   
	}
	
	private void deletePage() {
		// Nothing is removed when the page count minus 8 is at or below the minimum, for example
		// 28 pages with minPage 20.
		if (arrayBook.size() - 8 <= curBookInfo.getMinPage()) 
			return;
		
		// Removing the same index twice takes the left page and then the right page, which has
		// shifted into its place.
		arrayBook.remove(selectedMainPos * 2);
		arrayBook.remove(selectedMainPos * 2);
		
	    curBookInfo.setAddPage(curBookInfo.getAddPage() - 2);
	   
        // AlbumContents entries are removed at (selectedMainPos - 1) * 2 twice, for example 4 and
        // the shifted 5 for spread 3.
        int bunhalImageIndex = (selectedMainPos - 1) * 2;
		AlbumContents.arrBunHalFiles.remove(bunhalImageIndex);
		AlbumContents.arrBunHalFiles.remove(bunhalImageIndex);
		
        globalStat.m_strBunhalSelectPhotoBookInfo = null;
        globalStat.setBunhalSelectBookInfo(curBookInfo);
        
	    setAdapter(true);
		onShowAddDeleteView();

	    setPagePriceInfo();
		
	}
	
	/**
	 * Returns the spread index of the first slot without a picture, for example 3 when page 7
	 * holds it, or -1 when every slot is filled.
	 */
	private int getCheckEmptyImage() {
		for (int i=0; i<arrayBook.size(); i++) {
			AlbumPageItem page = (AlbumPageItem)arrayBook.get(i);
			
			for (int j=0; j<page.getPageImageList().size(); j++) {
				AlbumImageItem imageItem = page.getPageImageList().get(j);
				if (imageItem.haveImage() == false)
					return i / 2;
			}
		}
		
		return -1;
	}
	
	/**
	 * Saves the book in upload mode. TaskSaveBook opens the order screen on success.
	 */
	private void showOrderDlg () {
		new TaskSaveBook(TYPE_TASK_SAVE_GO_UPLOAD).execute();
	}

	/**
	 * Renders a skin image from page 1, writes the whole book as JSON under the album id into
	 * SharedPreferences, then acts on its mode.
	 */
	@SuppressLint("HandlerLeak")
	private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
		private ProgressDialog m_dlgWait;
		private boolean m_bIsFailed = false;
		int m_nType = 0;
		
		public TaskSaveBook(int nType) {
			m_nType = nType; 
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
				
			if (m_nType == TYPE_TASK_SAVE_SAVE) {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else if (m_nType == TYPE_TASK_SAVE_GO_PREVIEW || m_nType == TYPE_TASK_SAVE_GO_UPLOAD) {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			} else {
				m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n잠시만 기다려 주세요…");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			
			try { Thread.sleep(100); } catch (Exception e) { }
			
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// save skin
				String strFilePath = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
				File file = new File(strFilePath);
				if (file.exists())
					file.delete();

				// Page 1 is passed with index 1, which getImageBitmap reads as a spread index, so
				// it is sized like an inner page unless the book has just two spreads.
				AlbumPageItem pageItem = arrayBook.get(1);
				Bitmap bmp = getImageBitmap(pageItem, 1, TYPE_IMG_PREVIEW, false);
				
				if (bmp != null) {
					Utils.saveBitmap2File(bmp, strFilePath, CompressFormat.PNG);
					bmp.recycle();
				}
				
				JSONObject objAlbum = new JSONObject();
				objAlbum.put("size", curBookInfo.getSize());
				objAlbum.put("price", curBookInfo.getPrice());
				objAlbum.put("addPrice", curBookInfo.getAddPrice());
				objAlbum.put("code", curBookInfo.getCode());
				objAlbum.put("albumName", curBookInfo.getAlbumName());
				objAlbum.put("albumId", curBookInfo.getAlbumId());
				objAlbum.put("width", curBookInfo.getWidth());
				objAlbum.put("height", curBookInfo.getHeight());
				objAlbum.put("minPage", curBookInfo.getMinPage());
				objAlbum.put("maxPage", curBookInfo.getMaxPage());
				objAlbum.put("addPage", curBookInfo.getAddPage());
				objAlbum.put("pIdx", curBookInfo.getPidx());
				objAlbum.put("glossary", curBookInfo.isGlossary());
				objAlbum.put("category", curBookInfo.getCategory());
				objAlbum.put("cover", curBookInfo.getCover());
				
				JSONArray jsonArrayPages = new JSONArray();
				for (int i=0; i<arrayBook.size(); i++) {
					AlbumPageItem pageInfo = (AlbumPageItem)arrayBook.get(i);
					
					JSONObject objPage = new JSONObject();
					objPage.put("pageType", pageInfo.getPageType());
					objPage.put("type", pageInfo.getType());
					objPage.put("code", pageInfo.getCode());
					objPage.put("imgPath", pageInfo.getImgPath());
					objPage.put("imgBackPath", pageInfo.getImgBackPath());
					objPage.put("img", pageInfo.getImg());
					objPage.put("imgback", pageInfo.getImgBack());
					objPage.put("imgcnt", pageInfo.getPageImageList().size());
					
					objPage.put("pageMPath", pageInfo.getPageImgMPath());
					objPage.put("pageSPath", pageInfo.getPageImgSPath());
					
					JSONArray jsonArrayImages = new JSONArray();
					for (int j=0; j<pageInfo.getPageImageList().size(); j++) {
						AlbumImageItem imageInfo = pageInfo.getPageImageList().get(j);
						
						JSONObject objImage = new JSONObject();
						objImage.put("m_lLocalThumbId", imageInfo.m_lLocalThumbId);
						if (imageInfo.m_strExternalId == null) 
							objImage.put("m_strExternalId", "");
						else
							objImage.put("m_strExternalId", imageInfo.m_strExternalId);
						objImage.put("m_nPageIndex", imageInfo.m_nPageIndex);
						if (imageInfo.m_strLocalPath == null) 
							objImage.put("m_strLocalPath", "");
						else
							objImage.put("m_strLocalPath", imageInfo.m_strLocalPath);
						objImage.put("pageType", imageInfo.getPageType());
						objImage.put("pageNum", imageInfo.getPageNum());
						objImage.put("posType", imageInfo.getPosType());
						objImage.put("haveImage", imageInfo.haveImage());
						objImage.put("imageNum", imageInfo.getImageNum());
						objImage.put("x", imageInfo.getX());
						objImage.put("y", imageInfo.getY());
						objImage.put("w", imageInfo.getW());
						objImage.put("h", imageInfo.getH());
						objImage.put("trimX", imageInfo.getTrimX());
						objImage.put("trimY", imageInfo.getTrimY());
						objImage.put("trimWidth", imageInfo.getTrimWidth());
						objImage.put("trimHeight", imageInfo.getTrimHeight());
						objImage.put("isTrimming", imageInfo.isTrimming());
						objImage.put("rotation", imageInfo.getRotation());
						if (imageInfo.haveEdge)
							objImage.put("Border", "Y");
						else 
							objImage.put("Border", "N");
						jsonArrayImages.put(objImage);
					}
					
					objPage.put("arrImg", jsonArrayImages);
					jsonArrayPages.put(objPage);
				}
				
				objAlbum.put("arrBook", jsonArrayPages);
				
				SharedPreferences pref = getSharedPreferences("stylephoto", 0);
				
				String strAlbumType;
	        	if (curBookInfo.getCategory() == 200) {
	        		strAlbumType = "key_album_bunhal";
	        	} else {
	        		strAlbumType = "key_album_advance";
	        	}
	        	
	        	JSONObject jo = new JSONObject(pref.getString(strAlbumType, "{}"));
	        	// An existing entry keeps its stored fields and gets only a new page array. A new
	        	// album appends the full object, and a missing list is created with it.
	        	if (!jo.isNull("Albums")) {
	        		boolean bFound = false;
	        		JSONObject jsonItem = null;
	        		JSONArray jsonArrayAlbum = jo.getJSONArray("Albums");
					for(int i = 0; i < jsonArrayAlbum.length(); i ++) {
						jsonItem = jsonArrayAlbum.getJSONObject(i);
						
						if(!jsonItem.isNull("albumId")) {
							if (jsonItem.getLong("albumId") == curBookInfo.getAlbumId()) {
								bFound = true;
								break;
							}
						}
					}
					
					if (bFound) {
						jsonItem.put("arrBook", jsonArrayPages);
					} else {
						jsonArrayAlbum.put(objAlbum);
					}
	        	} else {
	        		JSONArray jsonArrayAlbum = new JSONArray();
					jsonArrayAlbum.put(objAlbum);
					
					jo.put("Albums", jsonArrayAlbum);
	        	}
	        	
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(strAlbumType, jo.toString());
				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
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
			
			// Success either shows a toast, opens the preview or opens the order screen, depending
			// on m_nType.
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			} else {
				if (m_nType == TYPE_TASK_SAVE_SAVE) {
					Toast.makeText(AlbumSimpleEditActivity.this, "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT).show();
				} else if (m_nType == TYPE_TASK_SAVE_GO_PREVIEW) {
					goPreview();
				} else if (m_nType == TYPE_TASK_SAVE_GO_UPLOAD) {
					goToOrder();
				}
			}
		}
	}
	
	/**
	 * Rounding gives the two ends half the chance of each inner value. For 0..4, the values 0 and
	 * 4 each come up 1/8 of the time and 1 to 3 each 1/4.
	 */
	public static int randBetween(int start, int end) {
	    return start + (int)Math.round(Math.random() * (end - start));
	}
	
	/**
	 * Animates two clone views between the two slots for one second, then exchanges their image
	 * data, recomputes trims and re-renders. The clones stay in rePageFrame until
	 * TaskSaveOnePageToFile clears it.
	 */
	public void switchImages(AlbumImageItem preView, AlbumImageItem nextView) {
		float x1=0, y1=0, x2=0, y2=0;
		
		int nWidth = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main * 2;
		int nHeight = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

		int nWidth_cover = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
		int nHeight_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;
	
		int nInvisibleH_top = 0;
		
		// Page indices below 2 use cover sizes. Offsets centre the item in the carousel area, and
		// odd page indices sit in the right half. Example: frame height 800, cover height 700 and
		// top padding 16 give a top offset of 66.
		if (m_nTouchedPagePos < 2) {
			nInvisibleH_top = (rePageFrame.getHeight() - nHeight_cover) / 2;

			nInvisibleH_top += m_nPaddingTop_main_cover;
			
			int nInvisibleW = (SCREEN_WIDTH - nWidth_cover) / 2;
			nInvisibleW += m_nPaddingLeftRight_main_cover;
			
			x1 = nInvisibleW;
			if (m_nTouchedMovePagePos % 2 != 0) {
				x1 = x1 + (nWidth_cover / 2);
			}
			
			x2 = nInvisibleW;
			if (m_nTouchedPagePos % 2 != 0) {
				x2 = x2 + (nWidth_cover / 2);
			}
		} else {
			nInvisibleH_top = (rePageFrame.getHeight() - nHeight) / 2;

			nInvisibleH_top += m_nPaddingTop_main;
			
			int nInvisibleW = (SCREEN_WIDTH - nWidth) / 2;
			nInvisibleW += m_nPaddingLeftRight_main;
			
			x1 = nInvisibleW;
			if (m_nTouchedMovePagePos % 2 != 0) {
				x1 = x1 + (nWidth / 2);
			}
			
			x2 = nInvisibleW;
			if (m_nTouchedPagePos % 2 != 0) {
				x2 = x2 + (nWidth / 2);
			}
		}
		
		// Without the earlier view the method returns here, before any data is exchanged.
		if (vTouchedMove == null)
			return;
		
		ImageView ivClone1;
		ivClone1 = new ImageView(this);
		ivClone1.setScaleType(ScaleType.CENTER_CROP);

		x1 += vTouchedMove.getLeft();
		y1 = vTouchedMove.getTop();
		float w1 = vTouchedMove.getWidth();
		float h1 = vTouchedMove.getHeight();
		
		float cx1 = x1 + (w1 / 2);
		float cy1 = y1 + (h1 / 2);
		
		x2 += vTouched.getLeft();
		y2 = vTouched.getTop();
		float w2 = vTouched.getWidth();
		float h2 = vTouched.getHeight();
		
		float cx2 = x2 + (w2 / 2);
		float cy2 = y2 + (h2 / 2);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)w1, (int)h1);
		lp.leftMargin = (int)x1;
		lp.topMargin = (int)y1 + nInvisibleH_top;	
		ivClone1.setImageBitmap(Utils.getBitmapWithRectWithRotation(preView.getPath(),preView.getTrimX(),preView.getTrimY(),
				preView.getTrimWidth(),preView.getTrimHeight(),preView.getRotation(),256));
		ivClone1.setLayoutParams(lp);
		
		ImageView ivClone2;
		ivClone2 = new ImageView(this);
		ivClone2.setScaleType(ScaleType.CENTER_CROP);

		lp = new RelativeLayout.LayoutParams((int)w2, (int)h2);
		lp.leftMargin = (int)x2;
		lp.topMargin = (int)y2 + nInvisibleH_top;	
		ivClone2.setImageBitmap(Utils.getBitmapWithRectWithRotation(nextView.getPath(),nextView.getTrimX(),nextView.getTrimY(),
				nextView.getTrimWidth(),nextView.getTrimHeight(),nextView.getRotation(),256));
		ivClone2.setLayoutParams(lp);

        rePageFrame.addView(ivClone1);
        rePageFrame.addView(ivClone2);

        // Each clone scales and moves onto the other slot's size and centre.
        ViewScaleTranslateAnimation preAnim = new ViewScaleTranslateAnimation(ivClone1, w2 / w1, h2 / h1, cx2 - cx1, cy2 - cy1 );
        preAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
        
        ViewScaleTranslateAnimation nextAnim = new ViewScaleTranslateAnimation(ivClone2, w1 / w2, h1 / h2, cx1 - cx2, cy1 - cy2 );
        nextAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
        
        preAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        preAnim.setDuration(1000);
        ivClone1.startAnimation(preAnim);
        
        nextAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        nextAnim.setDuration(1000);
        ivClone2.startAnimation(nextAnim);
        
        // Three-way exchange through a temporary item, because switchImage copies one item's image
        // into another.
        AlbumImageItem albumTemp = new AlbumImageItem();
        
        albumTemp.switchImage(arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos));
        arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos).switchImage( 
        		arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos));
        arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos).switchImage(albumTemp);
        
        // Trims are recomputed for each page involved, once when both slots are on the same page.
        if (m_nTouchedPagePos == m_nTouchedMovePagePos) {
        	setRectToAllImageInPage(m_nTouchedPagePos);
        } else {
        	setRectToAllImageInPage(m_nTouchedPagePos);
        	setRectToAllImageInPage(m_nTouchedMovePagePos);
        }
        	
        // Only the spread of m_nTouchedPagePos is re-rendered here.
        int m_nPageNumTemp = (int)Math.floor(m_nTouchedPagePos / 2);
		new TaskSaveOnePageToFile(m_nPageNumTemp).execute();
	}
	
	/**
	 * Clears the image loader's memory cache so cached page images do not outlive the editor.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Asks before leaving. Confirming finishes without saving, and cancelling does nothing.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AlbumSimpleEditActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder.setMessage("저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니요", new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// When a slot is empty, an alert can jump to its spread. Otherwise the book is saved and
		// the order screen opens.
		case R.id.btnTopRight:
			int m_nEmptyPage = getCheckEmptyImage();
			if (m_nEmptyPage > -1) {
				AlertDlg dlg = new AlertDlg(this, R.string.lbl_photobook_edit, R.string.notice_photobook_have_empty_page, R.string.btn_verify, -1, false);
		        dlg.setOnDismissListener(new OnDismissListener() {
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		                AlertDlg dialogTmp = (AlertDlg) dialog;
		                if (dialogTmp.m_bResult) {
		                	selectedSubList(m_nEmptyPage, false);
		                }
		            }
		        }); 
		        dlg.show();
			} else {
				showOrderDlg();
			}
			
			break;
		// Saves to the database and then offers the savebox dialog.
		case R.id.btnSavebox:
			new TaskSaveSimpleBook().execute();
			
			break;
		case R.id.imgBtnBack:
			onBackPressed();
			break;
		case R.id.li_PhotoName:
		case R.id.tvBtnChangeName:
			showInputNameDialog();
			break;
		case R.id.tvAddPage:
			addPage();
			break;
		case R.id.tvDelPage:
			// Asks before deleting the selected spread.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			alertDialogBuilder.setMessage("페이지를 삭제하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deletePage();
						}
					})
					.setNegativeButton("아니요", new  DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {

						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
				break;
		default:
			break;
		}
	}

    private void editImage()
    {
    }
    
    /**
     * Replaces arrayBook with the pages and images stored under the book's database id.
     */
    private void loadAlbumFromDatabase() {
    	DatabaseHelper dbHelper = new DatabaseHelper(this, "fdiplus_database", null, 1);
    	SQLiteDatabase database = dbHelper.getWritableDatabase();
    	arrayBook = dbHelper.getPhotobookPageAndImage(database, curBookInfo.databaseId);
    	database.close();
    }
    
	/**
	 * Reuses one dialog. When it is dismissed with goToSavebox set, the savebox screen opens and
	 * this editor closes.
	 */
	private void showSaveboxDialog() {
		if (mSaveboxDlg == null) {
			mSaveboxDlg = new SaveboxDlg(this);
		}
		mSaveboxDlg.show();
		mSaveboxDlg.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSaveboxDlg.goToSavebox) {
					Intent intent = new Intent(AlbumSimpleEditActivity.this, SaveboxActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	


	/**
	 * Renders the skin image from page 1, then inserts or updates the book's main, product and
	 * page rows in SQLite.
	 */
	private class TaskSaveSimpleBook extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;

		public TaskSaveSimpleBook() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(AlbumSimpleEditActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			try { Thread.sleep(100); } catch (Exception e) { }
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String strFilePath = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf(curBookInfo.getAlbumId()));
			File file = new File(strFilePath);
			if (file.exists())
				file.delete();
			
			AlbumPageItem pageItem = arrayBook.get(1);
			Bitmap bmp = getImageBitmap(pageItem, 1, TYPE_IMG_PREVIEW, false);
			
			if (bmp != null) {
				Utils.saveBitmap2File(bmp, strFilePath, CompressFormat.PNG);
				bmp.recycle();
			}
			
			curBookInfo.skinPath = strFilePath;
			
			for (int i=0; i<arrayBook.size(); i++) {
				AlbumPageItem pageInfo = (AlbumPageItem)arrayBook.get(i);
				
				for (int j=0; j<pageInfo.getPageImageList().size(); j++) {
					AlbumImageItem imageInfo = pageInfo.getPageImageList().get(j);	
				}
			}
			
			DatabaseHelper dbHelper = new DatabaseHelper(AlbumSimpleEditActivity.this, "fdiplus_database", null, 1);
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			
			long mainId;
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");
			String 	timeStamp  = sdf.format(curDate);			
			// The first save inserts rows and stores the new ids in curBookInfo and mDatabaseId,
			// so the next save takes the update branch. An insertMain result of -1 marks failure
			// and closes the database.
			if (mDatabaseId == -1) {
				int type = 11;
				
				curBookInfo.mainId = dbHelper.insertMain(database, type, curBookInfo.getAlbumName(), timeStamp);
				mainId = curBookInfo.mainId;
				if (mainId == -1) {
					m_bIsFailed = true;
					database.close();
					return null;	
				}
				
				mDatabaseId = dbHelper.insertPhotobookProduct(database, mainId, curBookInfo);
				curBookInfo.databaseId = mDatabaseId;
				
				dbHelper.insertPhotobookPage(database, mDatabaseId, arrayBook);
				
			} else {
				int type = 11;
				dbHelper.updateMain(database, curBookInfo.mainId, type, curBookInfo.getAlbumName(), timeStamp);
				dbHelper.updatePhotobookProduct(database, curBookInfo);
				dbHelper.udpatePhotobookPage(database, curBookInfo.databaseId, arrayBook);
			}
			database.close();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// Failure shows a toast; success offers the savebox dialog.
			if (m_bIsFailed) {
				Toast.makeText(AlbumSimpleEditActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				System.gc();
			} else {
				showSaveboxDialog();
			}
		}
	}
}
