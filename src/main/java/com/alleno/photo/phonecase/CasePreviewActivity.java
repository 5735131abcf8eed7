/*
 * Lets the user compose a phone-case picture: a template layout whose photo slots start as
 * placeholders, image and text stickers on a separate sticker layer, per-slot filters, and an
 * album strip whose photos are dragged into slots. Local broadcasts keep one thing in focus at a
 * time, either a slot in edit mode or an image sticker or a text sticker. The order button starts
 * a worker thread that prepares the layout and posts message 2 to the handler. The handler renders
 * the case view to a JPEG, and a Wi-Fi notice then leads to the upload screen. Two volatile flags
 * decide whether setJigsawType may rebuild the layout.
 */
package com.alleno.photo.phonecase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.motu.jigsaw.JigsawPhotoManager;
import cn.garrilix.motu.jigsaw.TemplateAndFreeLayout;
import cn.garrilix.motu.jigsaw.TemplateAndFreeLayout.TemplateAndFreeOperation;
import cn.garrilix.motu.jigsaw.TemplateController;
import cn.fenletra.motu.jigsaw.dragdrop.DragController;
import cn.fenletra.motu.jigsaw.dragdrop.DragDropPresenter;
import cn.fenletra.motu.jigsaw.dragdrop.DragSource;
import cn.fenletra.motu.jigsaw.dragdrop.DropTarget;

import com.android.motu.AlbumAdapter;
import com.android.motu.CommonUtils;
import com.android.motu.FilterAdapter;
import com.android.motu.StickerAdapter;
import com.android.motu.sticker.EditStickerImageView;
import com.android.motu.ui.jigsaw.ISelectCallback;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.dialog.AlertWifiDlg;
import com.alleno.photo.edit.utils.EditStickerTextImageView;
import com.alleno.photo.edit.utils.TextStickerInfo;
import com.alleno.photo.print.ActivityInputText;
import com.alleno.photo.print.polariodpack.BaseInputTextInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Hosts the template layout and the drag controller. It supplies their container views and sizes
 * through its interface getters, and it receives their callbacks (afterLoad, quitByBitmapExceed,
 * resetAllStickerActive, the current text sticker).
 */
public class CasePreviewActivity extends BaseActivity implements OnClickListener,
OnItemClickListener,TemplateAndFreeOperation,ISelectCallback,DragDropPresenter,OnTouchListener,BaseInputTextInterface{


	/**
	 * Set in initDisplaySize as (display width − 5 × 15dp) / 3. For example, a 1080 px display at
	 * density 3 has a 45 px margin, so the size is (1080 − 225) / 3 = 285.
	 */
	int GRIDITEM_SIZE ;

	public final static int INSTAFIX = 1;
	public final static int ANSEL = 2;
	public final static int TESTINO = 3;
	public final static int XPRO = 4;
	public final static int RETRO = 5;
	public final static int BLACKWHITE = 6;
	public final static int SEPIA = 7;
	public final static int CYANO = 8;
	public final static int GEORGIA = 9;
	public final static int SAHARA = 10;
	public final static int HDR = 11;
	/**
	 * SCREEN_WIDTH is filled in by initDisplaySize from CommonUtils.getDisplaySize.
	 */
	int SCREEN_WIDTH,SCREEN_HEIGHT;

	/**
	 * Copied from PhoneCaseInfo in onCreate and handed to the layout through getLayoutTypeId.
	 */
	private int m_nLayoutTypeId = 0;	
	/**
	 * Tab identifiers compared by changeTab; each one shows one of the album, filter or sticker
	 * strips.
	 */
	private final int TAB_TYPE_ALBUM = 0;
	private final int TAB_TYPE_FILTER = 1;
	private final int TAB_TYPE_STICKER = 2;
	private final int TAB_TYPE_TEXT = 3;
	private RadioButton btn_album;
	private RadioButton btn_filter;
	private RadioButton btn_sticker;
	private RelativeLayout btn_text;


	private AlbumAdapter albumAdapter = null;
	private StickerAdapter stickerAdapter = null;
	private FilterAdapter filterAdapter = null;
	/**
	 * Wait dialog created by setJigsawType. Handler messages 0 and 3 dismiss and null it, and
	 * onDestroy does the same.
	 */
	ProgressDialog m_dlgWait;

	public ProgressDialog mProgressDialog = null;

	/**
	 * True from onCreate until afterLoad, quitByBitmapExceed or onPause clears it. setJigsawType
	 * rebuilds only while this is true and IsChangeLayout is false. The field is volatile so that
	 * a write made on one thread is seen by the others.
	 */
	private volatile boolean IsLoading = true;
	/**
	 * Set while a rebuild is under way. It is cleared by changeMainView when the layout already
	 * existed, or by afterLoad or quitByBitmapExceed.
	 */
	private volatile boolean IsChangeLayout = false;
	/**
	 * Reset to 0 at each rebuild and reported to the layout through getSelectIndexLayout.
	 */
	public int mSelectIndexLayout = 0;
	private TemplateAndFreeLayout mTemplateAndFreeLayout;
	/**
	 * Request codes checked in onActivityResult. Text input uses the literal codes 5 (new sticker)
	 * and 6 (edit the current sticker).
	 */
	public final static int REQ_CODE_ADD_OR_DEL	= 1000;
	public final static int REQ_CODE_SWITCH_IMG	= 1001;
	public final static int REQ_CODE_ALBUM_GALLERY	= 1002;
	/**
	 * The save aspect is 3.5 : 5. The minimum height follows from the minimum width: 640 × 5 / 3.5
	 * ≈ 914.3.
	 */
	public final static float	SAVE_FILE_WIDTH_SCALE = 3.5f;
	public final static float	SAVE_FILE_HEIGHT_SCALE = 5.0f;
	public final static float	SAVE_FILE_MIN_WIDTH = 640.f;
	public final static float	SAVE_FILE_MIN_HEIGHT = SAVE_FILE_MIN_WIDTH*SAVE_FILE_HEIGHT_SCALE/SAVE_FILE_WIDTH_SCALE;

	/**
	 * The broadcast actions below are handled by MyBroadcastReceiver. It is registered with
	 * LocalBroadcastManager, so only senders inside this app reach it.
	 */
	public final static String REQ_ACTION		= "com.jigsaw.selectAction";
	public static final String BROADCAST_DROP_IMAGE="com.inity.lguplusprint.drop.image";
	public static final String BROADCAST_ENTER_IMAGE="com.inity.lguplusprint.enter.image";
	public static final String BROADCAST_SELECT_IMAGE="com.inity.lguplusprint.select.image";
	public static final String BROADCAST_SELECT_STICKER_TEXT="com.inity.lguplusprint.select.sticker_text";
	public static final String BROADCAST_SELECT_STICKER_IMAGE="com.inity.lguplusprint.select.sticker_image";

	/**
	 * Read from GlobalStat.mPhoneCaseInfoParam, which must be set before this screen starts. Its
	 * pidx, layoutTypeId and imgCnt drive the setup in onCreate.
	 */
	private PhoneCaseInfo mPhonCaseInfo;

	private String mSavedFilePath;
	/**
	 * Static, so their last computed values are visible to any code that reads the class fields.
	 * Text stickers are sized with them in onActivityResult.
	 */
	public static int layoutWidth;
	public static int layoutHeight;
	public int mLayoutCount = 0;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver myReceiver;

	private int m_nPhonePIdx = 0;

	/**
	 * From the key_category extra. Values below 100 are rejected, 100 skips saveImage before the
	 * save, and 400 shows the text button panel.
	 */
	private int m_nCategory = 0;
	private String m_strCaseOption = "";
	/**
	 * Photos picked in the gallery and shown in the album strip. addImageToLayout addresses it
	 * with 1-based positions, and removeSelectedLocal deletes from it by thumbnail id.
	 */
	private ArrayList<PrintFile> selectedImagelist = new ArrayList<PrintFile>();

	/**
	 * Created in onCreate after initView. The receiver reads its selImageCell when a drop
	 * broadcast arrives.
	 */
	private DragController mDragController;
	public RelativeLayout mLayoutSticker;
	public EditStickerImageView currentImageStickerView;
	int KEYBOARD_HEIGHT = 0;
	boolean isNew = true;
	EditStickerTextImageView mCurrentTextSticker=null;
	/**
	 * Position of the last ACTION_DOWN seen by onTouch, used for its drag threshold.
	 */
	private int startX=0;
	private int startY=0;
	/**
	 * Routes each local action. A drop puts the dragged cell's photo into the slot being edited.
	 * An enter switches the edited slot. Selecting an image deactivates all stickers. Selecting a
	 * text sticker or an image sticker cancels slot editing and deactivates the other kind of
	 * sticker.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(BROADCAST_DROP_IMAGE)){
				// A drop is ignored when the dragged cell has no URI or when no slot is in edit
				// mode (getEditIndex below 0).
				Uri urlPhoto = mDragController.selImageCell.getItemUri();

				if( urlPhoto == null || urlPhoto.equals("") ) return;

				if( mTemplateAndFreeLayout.getEditIndex()<0)
					return;

				mTemplateAndFreeLayout.replaceBitmap(urlPhoto);
			}else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(BROADCAST_ENTER_IMAGE)){
				// The indexId extra defaults to 0. When it matches the slot already being edited,
				// setEditModel is not called again.
				int indexId = intent.getIntExtra("indexId", 0);
				if(indexId==mTemplateAndFreeLayout.getEditIndex()){
					return;
				}
				mTemplateAndFreeLayout.setEditModel(indexId);
			}else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(BROADCAST_SELECT_IMAGE)){
				resetAllStickerActive();
			}else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(BROADCAST_SELECT_STICKER_TEXT)){
				mTemplateAndFreeLayout.cancelEditModel();
				resetAllImageStickerActive();
			}else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(BROADCAST_SELECT_STICKER_IMAGE)){
				mTemplateAndFreeLayout.cancelEditModel();
				resetAllTextStickerActive();
			}
		}

	}
	/**
	 * Registers the receiver before the category check. onDestroy unregisters it unconditionally,
	 * so even the early-finish path leaves the two calls matched.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Status bar colouring needs API 21 or later.
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		m_nCategory = getIntent().getIntExtra("key_category", 0);
		m_strCaseOption = getIntent().getStringExtra("CaseOption");

		mPhonCaseInfo = GlobalStat.mPhoneCaseInfoParam;

		setContentView(R.layout.activity_case_preview);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(BROADCAST_DROP_IMAGE);
		intentFilter.addAction(BROADCAST_ENTER_IMAGE);
		intentFilter.addAction(BROADCAST_SELECT_IMAGE);
		intentFilter.addAction(BROADCAST_SELECT_STICKER_TEXT);
		intentFilter.addAction(BROADCAST_SELECT_STICKER_IMAGE);
		myReceiver=new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);

		// A category below 100 gets a toast and finish, and the return skips the rest of the
		// setup.
		if(m_nCategory < 100) {
			Toast.makeText(this, "잘못된 폰케이스 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
			return;
		}
		m_nPhonePIdx = mPhonCaseInfo.pidx;
		m_nLayoutTypeId = mPhonCaseInfo.layoutTypeId;
		// One selected entry per photo of the layout: its slots show the stub placeholder until a photo is dragged in.
		JigsawPhotoManager.getSingleton().removeAllSelected(this);
		for (int i = 0; i < mPhonCaseInfo.imgCnt; i++)
			JigsawPhotoManager.getSingleton().addSelected(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.stub));

		SettingUtil.init(this);

		// Must be true before initView, because initView calls setJigsawType, and its guard only
		// rebuilds while IsLoading is true.
		IsLoading 		= true;
		// Any failure while building the views, out-of-memory included, finishes the screen
		// through quitByBitmapExceed.
		try{
			initView();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			quitByBitmapExceed();
		}catch(Exception e){
			e.printStackTrace();
			quitByBitmapExceed();
		}
		mDragController=new DragController(this, this);

		// initDisplaySize needs the jigsaw_main view from the inflated layout. showStickerMain
		// resets whatever text stickers the sticker layer holds.
		initDisplaySize();
		showStickerMain();

		// The text entry panel is shown only for category 400.
		if(m_nCategory==400){
			findViewById(R.id.liText).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.liText).setVisibility(View.GONE);
		}
		setGoogleAnalytics("폰케이스 미리보기");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Clearing IsLoading here means that after a pause, setJigsawType shows its dialog but skips
	 * the rebuild.
	 */
	public void onPause(){
		super.onPause();
		IsLoading = false;
	}
	/**
	 * Unregisters the receiver, releases the layout and the sticker views, then dismisses the wait
	 * dialog if one is open.
	 */
	protected void onDestroy(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		releaseAll();
		
        if( m_dlgWait != null )
        	m_dlgWait.dismiss();
        m_dlgWait = null;
		super.onDestroy();
	}

	
	private void goBack(){
		finish();
	}

	/**
	 * Wires the top bar, the one-time guide overlay, the tab buttons and the three horizontal
	 * lists. It then sizes the layout area and builds the template through setJigsawType(false).
	 */
	private void initView(){

		{
			((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_preview);

			findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
			findViewById(R.id.imgBtnBack).setOnClickListener(this);

			TextView btn = (TextView) findViewById(R.id.btnTopRight);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.btn_order);
			btn.setOnClickListener(this);
			
			
			
			// The guide is shown until its first touch, which stores the seen flag in GlobalStat.
			// The listener returns false, so the touch still passes on. Any exception while
			// reading the flag hides the guide.
			final RelativeLayout re_guid = (RelativeLayout) findViewById(R.id.re_guid);
			final GlobalStat	globalStat = (GlobalStat) getApplication();
			try{
				if(!globalStat.getCaseGuidShow()){
					re_guid.setVisibility(View.VISIBLE);
					re_guid.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View guideView, MotionEvent event) {
							guideView.setVisibility(View.GONE);
							globalStat.setCaseGuidShow(true);
							return false;
						}
					});
				}else{
					re_guid.setVisibility(View.GONE);
				}
			}catch(Exception e){
				re_guid.setVisibility(View.GONE);
			}
		}

		btn_album = (RadioButton) findViewById(R.id.btn_album);
		btn_filter = (RadioButton) findViewById(R.id.btn_filter);
		btn_sticker = (RadioButton) findViewById(R.id.btn_sticker);
		btn_text =(RelativeLayout)findViewById(R.id.btn_text);
		btn_album.setOnClickListener(this);
		btn_filter.setOnClickListener(this);
		btn_sticker.setOnClickListener(this);
		btn_text.setOnClickListener(this);

		HorizontalListView albumList = (HorizontalListView) findViewById(R.id.album_list);
		// The adapter receives selectedImagelist. onActivityResult and removeSelectedLocal change
		// that list and then call notifyDataSetChanged.
		albumAdapter = new AlbumAdapter(this, 2, selectedImagelist);
		albumList.setAdapter(albumAdapter);

		HorizontalListView stickerList = (HorizontalListView) findViewById(R.id.sticker_scroll);
		stickerAdapter = new StickerAdapter(this);
		stickerList.setAdapter(stickerAdapter);
		
		stickerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Valid positions lie within the first sticker set's count. Existing stickers are
				// deactivated and slot editing is cancelled before the new sticker is added. It is
				// sized to the template's total width and height and becomes
				// currentImageStickerView.
				if( pos >= 0 && pos < CommonUtils.STICKER_SET_COUNT[0] )
				{
					resetAllStickerActive();
					mTemplateAndFreeLayout.cancelEditModel();
					EditStickerImageView stickerView=new EditStickerImageView(CasePreviewActivity.this, pos, mTemplateAndFreeLayout.mImageViewParams.totalWidth, mTemplateAndFreeLayout.mImageViewParams.totalHeight);
					mLayoutSticker.addView(stickerView);
					currentImageStickerView=stickerView;
				}
			}
		});

		HorizontalListView filterList = (HorizontalListView) findViewById(R.id.filter_scroll);
		filterAdapter = new FilterAdapter(this);
		filterList.setAdapter(filterAdapter);

		filterList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A filter applies to the slot in edit mode. An edit index of -1 means no slot is
				// selected, so a toast is shown instead. Otherwise the item is highlighted and
				// then applied.
				if( pos >= 0 && pos < CommonUtils.FILTER_SET_COUNT )
				{
					if(mTemplateAndFreeLayout.getEditIndex()==-1){
						Toast.makeText(CasePreviewActivity.this, "적용할 이미지를 선택해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
					filterAdapter.setSelPosition(pos);
					filterAdapter.notifyDataSetChanged();
					setFilter(pos);
				}
			}
		});


		// Must be assigned before any reset loop runs; showStickerMain in onCreate walks its
		// children.
		mLayoutSticker=(RelativeLayout) findViewById(R.id.layoutSticker);
		ImageView imgViewBgBorder = (ImageView)findViewById(R.id.ivBgBorder);
		ImageView imgViewBgLine = (ImageView)findViewById(R.id.ivBgLine);
		
		
		// Runs before setJigsawType because the layout reads getLayoutWidth and getLayoutHeight.
		getLayoutWidthHeight();
		
		setJigsawType(false);

	}
	
	/**
	 * Width is the screen width minus the main padding on both sides. Height is the screen height
	 * minus the measured heights of the top bar, the function bar and the scroll strip. For
	 * example, a 1080×1920 screen with 20 px padding, a 150 px top bar, a 200 px function bar and
	 * a 250 px strip gives 1040 × 1320.
	 */
	private void getLayoutWidthHeight(){
		int mainPading = (int)getResources().getDimensionPixelSize(R.dimen.mainLayout_pading_size);
		getResources().getDimensionPixelSize(R.dimen.imageViewMarginVertical);
		
		layoutWidth = Utils.getScreenWidth(this) - mainPading*2;
		ViewGroup topLayout = (ViewGroup)findViewById(R.id.layoutTopBar);
		ViewGroup functionLayout = (ViewGroup)findViewById(R.id.layout_pintu_picFunction);
		ViewGroup scrollLayout = (ViewGroup)findViewById(R.id.li_scroll);
		topLayout.measure(0, 0);  //실제 높이를 구할려면 이거 먼저 해줘야함
		// measure(0, 0) passes an UNSPECIFIED spec, so each bar reports its wrap-content height
		// before the first layout pass.
		functionLayout.measure(0, 0);
		scrollLayout.measure(0, 0);
		layoutHeight = Utils.getScreenHeight(this)-topLayout.getMeasuredHeight()-functionLayout.getMeasuredHeight()-scrollLayout.getMeasuredHeight();
		
	}
	/**
	 * Always replaces the wait dialog first. When the guard blocks a rebuild, the dialog stays up
	 * until a handler message or onDestroy dismisses it. Exceptions during the rebuild finish the
	 * screen.
	 */
	private void setJigsawType(boolean isChange){

		if( m_dlgWait != null )
			m_dlgWait.dismiss();
		m_dlgWait = new ProgressDialog( this, ProgressDialog.THEME_HOLO_LIGHT);
		m_dlgWait.setTitle( "" );
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();

		try{
			if( IsChangeLayout == false && IsLoading == true ){//while going on thread, don't call this
				mSelectIndexLayout = 0;
				
				IsChangeLayout = true;

				changeMainView(isChange);
				
			}
		}catch(Exception e){
			e.printStackTrace();
			quitByBitmapExceed();
		}
	}
	public void stopEditModel(){
		if(mTemplateAndFreeLayout!=null){
			mTemplateAndFreeLayout.cancelEditModel();
		}
	}
	/**
	 * On the first call, startModel creates the layout and returns false, so no template is
	 * applied here and IsChangeLayout stays true until afterLoad or quit. On later calls the old
	 * background bitmap is recycled, a new TemplateController is applied, and the flag is cleared.
	 */
	private void changeMainView(boolean isChange){
		boolean isInit = startModel();
		if( isInit ){
			try{
				mTemplateAndFreeLayout.mIsDownload = false;
				// Recycling a missing background throws; the catch lets the rebuild continue
				// anyway.
				mTemplateAndFreeLayout.mBackgroundBitmap.recycle();
				mTemplateAndFreeLayout.mBackgroundBitmap = null;
			}catch(Exception e){
				e.printStackTrace();
			}
			mTemplateAndFreeLayout.setJigsawType(new TemplateController(this));
			IsChangeLayout 	= false;
		}
	}
	/**
	 * Errors from applying a filter, out-of-memory included, are logged and ignored, so the screen
	 * stays open with the previous image.
	 */
	private void setFilter( int pos )
	{
		try{
			mTemplateAndFreeLayout.setFilter(pos);
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
	}


	/**
	 * Asks for confirmation; only the positive button finishes the screen.
	 */
	public void onBackPressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT );
		builder.setMessage("폰케이스편집을 취소하시겠습니까?")
		.setCancelable(false)
		.setPositiveButton("네", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CasePreviewActivity.this.finish();
			}
		})
		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refuses to save while isEmptyLayout reports an unfilled slot. Otherwise the work moves to
	 * FileSaveThread, which reports back through handler message 2.
	 */
	public void saveImg(){
		if(mTemplateAndFreeLayout.isEmptyLayout()){
			Toast.makeText(CasePreviewActivity.this, "사진을 전부 채워주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		FileSaveThread fileSaveThread = new FileSaveThread();
		fileSaveThread.start();
	}
	
	
	/**
	 * Temporarily turns on the drawing cache with a transparent background colour and renders the
	 * view through Utils.getBitmapFromView. It writes that bitmap as a JPEG at quality 100, then
	 * restores the cache flag and background colour. The return value is compress's result, or
	 * false when no bitmap was obtained.
	 */
	public static final boolean saveViewBitmap(View targetView, FileOutputStream fos)
	{
		boolean savedSuccessfully = false;
	    // previous settings
	    targetView.clearFocus();
	    targetView.setPressed(false);

	    boolean _willNotCache = targetView.willNotCacheDrawing();
	    targetView.setWillNotCacheDrawing(false);
	    int _color = targetView.getDrawingCacheBackgroundColor();
	    targetView.setDrawingCacheBackgroundColor(0);

	    // A cache built with a nonzero background colour is destroyed so that it is rebuilt with
	    // the transparent one.
	    if (_color != 0)
	    {
	        targetView.destroyDrawingCache();
	    }
	    targetView.buildDrawingCache();
	    Bitmap cacheBitmap = Utils.getBitmapFromView(targetView);
	    if (cacheBitmap == null)
	    {
	    	return false;
	    }

	    Matrix matrix = new Matrix();
        float sourceWidth = cacheBitmap.getWidth();
        float sourceHeight = cacheBitmap.getHeight();
        
        float scaleX, scaleY;
        
        // Picks a 3.5 : 5 target box, either fixed by width when the source is taller than that
        // ratio or fixed by height otherwise. For a 700×1200 source: 1200 × 3.5 = 4200 > 700 × 5 =
        // 3500, so the box is 700 wide (above the 640 minimum) and 700 × 5 / 3.5 = 1000 high, and
        // the matrix holds scales of 1.0 and 0.833.
        if( sourceHeight*SAVE_FILE_WIDTH_SCALE > sourceWidth*SAVE_FILE_HEIGHT_SCALE ) {
        	scaleX = Math.max( sourceWidth, SAVE_FILE_MIN_WIDTH );
        	scaleY = scaleX * SAVE_FILE_HEIGHT_SCALE / SAVE_FILE_WIDTH_SCALE;
        }
        else {
        	scaleY = Math.max( sourceHeight, SAVE_FILE_MIN_HEIGHT );
        	scaleX = scaleY * SAVE_FILE_WIDTH_SCALE / SAVE_FILE_HEIGHT_SCALE;
        }
        
        matrix.setScale(scaleX / sourceWidth, scaleY / sourceHeight );
	    
	    savedSuccessfully = cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

	    // restore previous settings
	    targetView.destroyDrawingCache();
	    targetView.setWillNotCacheDrawing(_willNotCache);
	    targetView.setDrawingCacheBackgroundColor(_color);
	    System.gc();
	    return savedSuccessfully;
	}
	
	/**
	 * Renders caseLayout into a time-named JPEG under PHONECASE_DIR and returns its path. Any
	 * failure returns null after a toast. The catch on Error also covers out-of-memory.
	 */
	public String saveFile(){
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String strPath 	= String.format("%s/", GlobalConst.PHONECASE_DIR);
		File file 		= new File( strPath );
		// Creates the folder, with any missing parents, on first use.
		if( !file.isDirectory() )
			file.mkdirs();
		file 			= new File( file, Utils.getImageNameWithTime("case", "jpg") );
		
		RelativeLayout rl = (RelativeLayout)CasePreviewActivity.this.findViewById(R.id.caseLayout);
		FileOutputStream handle_outputFile = null;
		try {
			handle_outputFile = new FileOutputStream(file);
			if(saveViewBitmap(rl, handle_outputFile) == false){
				Toast.makeText(CasePreviewActivity.this, "이미지 보관도중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
				return null;
			}
			handle_outputFile.flush();
			handle_outputFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(CasePreviewActivity.this, "이미지 보관도중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			return null;			
		} 
		catch(Error e)
		{
			Toast.makeText(CasePreviewActivity.this, "메모리가 부족합니다. 잠시후 다시 진행해주십시오.", Toast.LENGTH_SHORT).show();
			System.gc();
			e.printStackTrace();
			return null;
		}
		return file.toString();
	}
	

	private boolean startModel(){
		return startTemplateOrFreeModel();
	}
	/**
	 * Returns false when it creates the layout and true when one already exists; changeMainView
	 * re-templates only in the second case.
	 */
	private boolean startTemplateOrFreeModel(){
		boolean bInit;
		if( mTemplateAndFreeLayout == null ){
			bInit 				= false;
			// Gives the layout mHandler, whose messages 0 and 3 close the wait dialog.
			mTemplateAndFreeLayout 	= new TemplateAndFreeLayout(this, false, null, mHandler);
		}else
			bInit = true;
		System.gc();
		return bInit;
	}
	/**
	 * Message protocol: 0 and 3 mean an image finished opening (arg1 passed to afterOpenImage) and
	 * end the wait dialog. 2 saves the case as shown (saveFile) and starts the order flow.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any failure while handling a message, out-of-memory included, finishes the screen
			// through quitByBitmapExceed.
			try{
				switch(msg.what){
					case 0:
					case 3:
						mTemplateAndFreeLayout.afterOpenImage( msg.arg1 );
						if( m_dlgWait != null )
							m_dlgWait.dismiss();
						// Nulled after dismissal so that a later setJigsawType or onDestroy does
						// not dismiss it a second time.
						m_dlgWait = null;
						break;
					case 2:
						// The case as shown is written here, on the UI thread that saveFile's toasts
						// need; a failed save leaves it null, and startOrder then shows nothing.
						mSavedFilePath = saveFile();
						
						JigsawPhotoManager.getSingleton().setRefreshAlbum(true); // 앨범 리프레쉬
						startOrder();
						break;
				}
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				quitByBitmapExceed();
			}catch(Exception e){
				e.printStackTrace();
				quitByBitmapExceed();
			}
		}
	};

	/**
	 * Prepares the layout off the UI thread and then posts message 2. If saveImage throws, nothing
	 * is posted, so the order flow does not start and no message is shown.
	 */
	class FileSaveThread extends Thread {
		@Override
		public void run() {
			System.gc();
			try{
				// Category 100 skips saveImage but still posts the save message.
				if( m_nCategory != 100  )
					mTemplateAndFreeLayout.saveImage();

				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}catch(Exception e){
			}catch(OutOfMemoryError e){
				System.gc();
			}
		}
	}

	/**
	 * Can run from both quitByBitmapExceed and onDestroy. Nulling the layout after release makes a
	 * second call skip it. An exception from clearing the sticker layer is only logged.
	 */
	public void releaseAll(){
		try{
			if(mTemplateAndFreeLayout!=null){
				mTemplateAndFreeLayout.release();
				mTemplateAndFreeLayout=null;
			}
			getStickerLayout().removeAllViews();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	
	/**
	 * Makes every text sticker respond to touch again and leaves all of them inactive.
	 */
	private void showStickerMain(){
		resetAllStickerEnable();
	}
	
	/**
	 * Also installs a listener on the main area: an ACTION_DOWN there deactivates all stickers and
	 * cancels slot editing. It returns false, so the event still reaches other handlers.
	 */
	private void initDisplaySize()
	{
		PointF pt  = CommonUtils.getDisplaySize(this);
		int margin_space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

		GRIDITEM_SIZE = (int) ((pt.x - margin_space*5) / 3.0f );
		SCREEN_WIDTH = (int) pt.x;
		
		findViewById(R.id.jigsaw_main).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					resetAllStickerActive();
					mTemplateAndFreeLayout.cancelEditModel();
				}
				return false;
			}
		});
	}
	
	/**
	 * Deactivates image stickers only; text stickers keep their state.
	 */
	public void resetAllImageStickerActive(){
		for(int i=0; i<mLayoutSticker.getChildCount(); i++)
		{
			View view = mLayoutSticker.getChildAt(i);
			if( view instanceof EditStickerImageView){
				EditStickerImageView emv = (EditStickerImageView) view;
				emv.setActive(false);
			}
		}
	}
	
	/**
	 * Deactivates text stickers only; image stickers keep their state.
	 */
	public void resetAllTextStickerActive(){
		for(int i=0; i<mLayoutSticker.getChildCount(); i++)
		{
			View view = mLayoutSticker.getChildAt(i);
			if( view instanceof EditStickerTextImageView){
				EditStickerTextImageView emv = (EditStickerTextImageView) view;
				emv.setActive(false);
			}
		}
	}
	
	/**
	 * Deactivates both kinds of sticker on the sticker layer. Other child views are left alone.
	 */
	@Override
	public void resetAllStickerActive()
	{		
		for(int i=0; i<mLayoutSticker.getChildCount(); i++)
		{
			View view = mLayoutSticker.getChildAt(i);
			if( view instanceof EditStickerTextImageView){
				EditStickerTextImageView emv = (EditStickerTextImageView) view;
				emv.setActive(false);
			}
			else if( view instanceof EditStickerImageView)
			{
				EditStickerImageView imgSticker = (EditStickerImageView) view;
				imgSticker.setActive(false);
			}
		}
	}

	/**
	 * The text sticker being edited. openTextFragment and result code 6 read it, so it must be set
	 * before either runs.
	 */
	@Override
	public void setCurrentStickerImage(EditStickerTextImageView mCurrent) {
		mCurrentTextSticker = mCurrent;
	}

	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}
	
	/**
	 * Makes all text stickers ignore touches while the input screen is open, and starts it with
	 * the current sticker's info under request 6. mCurrentTextSticker must be non-null here.
	 */
	@Override
	public void openTextFragment() {
		resetAllStickerDisable();
		TextStickerInfo textInfo = mCurrentTextSticker.getTextInfo();
		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", textInfo);
		startActivityForResult(intent, 6);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Builds a new TemplateController on every call just to read its layout id.
	 */
	@Override
	public int getXmlID() {
		return new TemplateController(this).getLayoutId();
	}

	@Override
	public void setCursorPosition(int dragCursor) {
	
	}

	@Override
	public void hideAlphabar() {
		
	}

	@Override
	public void showAlphaSeek(float alpha) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
	}

	@Override
	public void onSelectedIndex(int index) {		
	}

	/**
	 * Turns touch response on for every text sticker and deactivates each one.
	 */
	public void resetAllStickerEnable()
	{
		for(int i=0; i<mLayoutSticker.getChildCount(); i++)
		{
			View view = mLayoutSticker.getChildAt(i);
			if( view instanceof EditStickerTextImageView){
				EditStickerTextImageView emv = (EditStickerTextImageView) view;
				emv.setIsResponse(true);
				emv.setActive(false);
			}
		}
	}
	/**
	 * Turns touch response off for every text sticker and deactivates each one.
	 */
	public void resetAllStickerDisable()
	{
		for(int i=0; i<mLayoutSticker.getChildCount(); i++)
		{
			View view = mLayoutSticker.getChildAt(i);
			if( view instanceof EditStickerTextImageView){
				EditStickerTextImageView emv = (EditStickerTextImageView) view;
				emv.setIsResponse(false);
				emv.setActive(false);
			}
		}
	}
	@Override
	public boolean startEditModel(int nIndex, int nWidthHeight)
	{
		return true;
	}


	/**
	 * Any result other than RESULT_OK returns at once, so every branch below may assume a
	 * successful result and, where it reads it, a non-null intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch( resultCode )
		{
		case Activity.RESULT_OK:
			break;

		default:
			return;
		}
		if( requestCode == REQ_CODE_ADD_OR_DEL  )
		{
			// Adding or removing photos asks for a rebuild, subject to setJigsawType's guard.
			setJigsawType(false);
		}
		else if( requestCode == REQ_CODE_SWITCH_IMG )
		{
			Uri urlPhoto = data.getData();
			if( urlPhoto == null )	return;			

			int nEditIndex = mTemplateAndFreeLayout.getEditIndex();
			if( nEditIndex < 0 )	return;

			mTemplateAndFreeLayout.replaceBitmap(urlPhoto);



		}
		else if( requestCode == REQ_CODE_ALBUM_GALLERY )
		{
			// Appends the gallery's picks from the shared static list, so repeated picks
			// accumulate; addAlbum caps how many are requested.
			selectedImagelist.addAll(PrintContents.lstPrintFiles);
			albumAdapter.notifyDataSetChanged();
			Toast.makeText(this, "사진을 케이스에 끌어오세요.", Toast.LENGTH_SHORT).show();
		}else if(requestCode==5){
			TextStickerInfo textInfo = (TextStickerInfo) data.getSerializableExtra("data");
			// New text stickers are sized to the static layoutWidth and layoutHeight, whereas
			// image stickers use the template's total size.
			EditStickerTextImageView stickerView = new EditStickerTextImageView(this, textInfo.text, textInfo.backPos,  layoutWidth, layoutHeight);
			mLayoutSticker.addView(stickerView);
			stickerView.setIsResponse(true);
			stickerView.setActivated(true);
			stickerView.setIsEditing(false);
			stickerView.setTextInfo(textInfo);
			showStickerMain();
		}else if(requestCode==6){
			if(resultCode==RESULT_OK){
				TextStickerInfo textInfo = (TextStickerInfo) data.getSerializableExtra("data");
				mCurrentTextSticker.setIsResponse(true);
				mCurrentTextSticker.setActivated(true);
				mCurrentTextSticker.setIsEditing(false);
				mCurrentTextSticker.setTextInfo(textInfo);
				mCurrentTextSticker.setText(textInfo.text);
				showStickerMain();
			}
		}
	}

	/**
	 * Clears both flags; from here on setJigsawType shows its dialog but no longer rebuilds.
	 */
	@Override
	public void afterLoad() {
		
		IsChangeLayout=false;
		IsLoading=false;
	}

	/**
	 * Clears the flags, releases the layout and the sticker views, and finishes the screen.
	 */
	@Override
	public void quitByBitmapExceed() {
		IsChangeLayout = false;
		IsLoading = false;
		releaseAll();
		finish();
	}

	@Override
	public RelativeLayout getJigsawLayout() {
		return (RelativeLayout) findViewById(R.id.mainLayoutInner);
		
	}

	@Override
	public RelativeLayout getCaseLayout() {
		return (RelativeLayout) findViewById(R.id.caseLayout);
	}

	@Override
	public ImageView getBorderLayout() {
		return (ImageView)findViewById(R.id.ivBgBorder);
	}


	@Override
	public ImageView getLineLayout() {
		return (ImageView)findViewById(R.id.ivBgLine);
	}
	@Override
	public RelativeLayout getStickerLayout() {
		return mLayoutSticker;
	}

	@Override
	public int getSelectIndexLayout() {
		return mSelectIndexLayout;
		
	}

	@Override
	public int getLayoutTypeId() {
		return m_nLayoutTypeId;
	}

	@Override
	public int getLayoutHeight() {
		return layoutHeight;
	}

	@Override
	public int getLayoutWidth() {
		return layoutWidth;
	}

	/**
	 * Starts a drag only when the vertical distance from the last ACTION_DOWN exceeds 50 px. For
	 * example, down at y = 200 and a move at y = 260 gives 60, so a drag starts. Otherwise it
	 * returns true and consumes the event. The distances are computed before ACTION_DOWN updates
	 * the start point, so on a down event they are measured against the previous down position.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int deltaX =	Math.abs(startX-(int)event.getX());
		int deltaY =Math.abs(startY-(int)event.getY());
		boolean startSuccess =false;
		if(deltaY>50){
			startSuccess =startDrag(v);
		}else{
			startSuccess=true;
		}
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			startX = (int)event.getX();
			startY = (int)event.getY();
		}
		return startSuccess;
	}
	/**
	 * Makes the drag controller the view's drag listener before starting the drag, so it receives
	 * that drag's events.
	 */
	@SuppressLint("NewApi")
	public boolean startDrag(View view){
		view.setOnDragListener(mDragController);
		mDragController.startDrag(view);
		return true;
	}

	@Override
	public boolean isDragDropEnabled() {
		return true;
	}

	@Override
	public void onDragStarted(DragSource d) {
	}

	@Override
	public void onDropCompleted(DropTarget target, boolean success) {
	}

	/**
	 * Hides all three strips, then shows the requested one. Its adapter is created if missing, or
	 * refreshed otherwise. Any other type value leaves every strip hidden.
	 */
	private  void changeTab( int type ){
		findViewById(R.id.li_album_scroll).setVisibility(View.GONE);
		findViewById(R.id.li_filter_scroll).setVisibility(View.GONE);
		findViewById(R.id.li_sticker_scroll).setVisibility(View.GONE);


		if( type == TAB_TYPE_ALBUM ){
			findViewById(R.id.li_album_scroll).setVisibility(View.VISIBLE);
			if( albumAdapter == null ){
				HorizontalListView albumList = (HorizontalListView) findViewById(R.id.album_list);
				albumAdapter = new AlbumAdapter(this, 2, selectedImagelist);
				albumList.setAdapter(albumAdapter);
			}else{
				albumAdapter.notifyDataSetChanged();
			}
		}else if( type == TAB_TYPE_FILTER ){
			findViewById(R.id.li_filter_scroll).setVisibility(View.VISIBLE);
			if( filterAdapter == null ){
				HorizontalListView filterList = (HorizontalListView) findViewById(R.id.filter_scroll);
				filterAdapter = new FilterAdapter(this);
				filterList.setAdapter(filterAdapter);
			}else{
				filterAdapter.notifyDataSetChanged();
			}
		}else if( type == TAB_TYPE_STICKER ){
			findViewById(R.id.li_sticker_scroll).setVisibility(View.VISIBLE);
			if( stickerAdapter == null ){
				HorizontalListView stickerList = (HorizontalListView) findViewById(R.id.sticker_scroll);
				stickerAdapter = new StickerAdapter(this);
				stickerList.setAdapter(stickerAdapter);
			}else{
				stickerAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * The slot count equals the selected-list size, which onCreate seeds with one placeholder per
	 * slot. The gallery is asked only for the shortfall, so 3 slots and 1 picked photo give
	 * key_count 2. When the strip already holds as many photos as there are slots, nothing is
	 * opened.
	 */
	public void addAlbum(){
		if( JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(this) == selectedImagelist.size() )
			return;
		
		Intent intent = new Intent(CasePreviewActivity.this, FolderGalleryWithUboxActivity.class);
		overridePendingTransition(0, 0);
		intent.putExtra("key_count",  JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(this)-selectedImagelist.size());
		intent.putExtra("limit_type", 2);
		intent.putExtra("key_from_where", GlobalConst.WHERE_CASE);
		startActivityForResult(intent, REQ_CODE_ALBUM_GALLERY);
	}
	
	/**
	 * Position is 1-based, valid from 1 to the list size; position 1 maps to index 0. It also
	 * returns when the strip already holds as many photos as there are slots, or when no slot is
	 * in edit mode.
	 */
	public void addImageToLayout(int position){
		if(position<=0||position>=selectedImagelist.size()+1){
			return;
		}
		if( selectedImagelist.size() >= JigsawPhotoManager.getSingleton().getPhotoSelectedList(this).size() )
			return;
		
		int nEditIndex = mTemplateAndFreeLayout.getEditIndex();
		if( nEditIndex < 0 )	return;
		Uri uri = Uri.fromFile(new File(selectedImagelist.get(position-1).m_strFullPath));
		mTemplateAndFreeLayout.replaceBitmap(uri);
	}

	/**
	 * Removes only the first entry whose thumbnail id matches. The strip is refreshed even when
	 * nothing matched.
	 */
	public void removeSelectedLocal(long id ){

		for(int i=0; i<selectedImagelist.size(); i++){
			PrintFile info = selectedImagelist.get(i);
			if( info.m_lThumbnailId == id ){
				selectedImagelist.remove(info);
				break;
			}
		}
		albumAdapter.notifyDataSetChanged();
	}
	/**
	 * A null or empty saved path shows nothing. Otherwise the Wi-Fi state chooses the notice text
	 * and the dialog flags, and when the dialog is dismissed with a true m_bResult, gotoUpload
	 * runs.
	 */
	private void startOrder(){
		if(mSavedFilePath == null || mSavedFilePath.equals("")) { 

		}else{
			AlertWifiDlg	dlg	= null;
			if (Utils.isConnectedOnWifi(this)) {
				dlg	= new AlertWifiDlg(this, R.string.notice_case_wifi_yes, false, false, true);
			}
			else {
				dlg	= new AlertWifiDlg(this, R.string.notice_case_wifi_no, false, true, true);
			}

			dlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					AlertWifiDlg	m_dlg	= (AlertWifiDlg)dialog;
					if (m_dlg.m_bResult) {
						gotoUpload();
					}
				}
			});
			dlg.show();

		}
	}

	/**
	 * Replaces the shared static print list with the single saved JPEG and starts the upload
	 * screen with the case pidx, the option and the file path. It then broadcasts the case-edit
	 * finish action locally and finishes this screen.
	 */
	private void gotoUpload() {
		// 업로드 화면으로 전환
		PrintContents.lstPrintFiles.clear();

		PrintFile printFile = new PrintFile();

		printFile.setImagePathInfo(mSavedFilePath);

		PrintContents.lstPrintFiles.add(printFile);
		Intent intent 	= new Intent(this, CaseUploadActivity.class);
		intent.putExtra("key_pidx", m_nPhonePIdx);
		intent.putExtra("CaseOption", m_strCaseOption);
		intent.putExtra("UploadFile", mSavedFilePath);
		this.overridePendingTransition(0, 0);
		startActivity(intent);
		Intent orderFilish=new Intent("com.inity.lguplusprint.case_edit_Finish");
		LocalBroadcastManager.getInstance(CasePreviewActivity.this).sendBroadcast(orderFilish);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnBack:
			finish();
			break;
		// Deactivates stickers and cancels slot editing first, so no sticker or slot is left
		// active when the case is rendered.
		case R.id.btnTopRight:
			resetAllStickerActive();
			mTemplateAndFreeLayout.cancelEditModel();
			saveImg();
			break;
		case R.id.btn_album:
			changeTab( TAB_TYPE_ALBUM );
			break;
		case R.id.btn_filter:
			changeTab( TAB_TYPE_FILTER );
			break;
		case R.id.btn_sticker:
			changeTab( TAB_TYPE_STICKER );
			break;
		case R.id.btn_text:
			resetAllStickerActive();
			// Request 5 means a new text sticker; its result is added to the sticker layer in
			// onActivityResult.
			Intent intent=new Intent(CasePreviewActivity.this,ActivityInputText.class);
			startActivityForResult(intent, 5);
			break;
		}	
	}
	
	@Override
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}
	
	@SuppressLint("NewApi")
	private void changeSticker(){
	}
	
	/**
	 * Reads idx and img from JSON. isOk is true only when both were read without an exception. The
	 * local path is set separately through setLocalPath.
	 */
	public class InfoSticker {
		private boolean	m_bOk	= false;
		private int 	m_idx;
		private String 	m_strImageUrl;		
		private String	m_strLocalPath;		
		public InfoSticker(JSONObject object) {
			try {
				m_bOk 			= false;
				m_idx 			= object.getInt("idx");
				m_strImageUrl	= object.getString("img");
				m_bOk 			= true;
			}
			catch (Exception e) {
				m_bOk = false;
			}
		}

		public boolean isOk() {
			return m_bOk;
		}

		public int getPIdx() {
			return m_idx;
		}

		public String getImageUrl() {
			return m_strImageUrl;
		}
		public void setLocalPath(String local){
			m_strLocalPath = local;
		}
		public String getLocalPath(){
			return m_strLocalPath;
		}

	}
}
