/*
 * Lets the user browse device photos through folder, all, month and day tabs and either pick one
 * photo or build a list of selected photos. The fragment in frameContainer is tracked by
 * mCurrentView and mScreenNo, and onBackPressed uses mScreenNo to step back from a content view to
 * its list view. The static list GalleryGlobalData.stSelectedFiles is shared state: the gallery
 * fragments call the overridden callbacks (addPhotoToListAnimation, checkAddAvailable,
 * getPosForItem, removeOneSelect) to change or query it, and the left-hand ListView adapter shows
 * it. The Next button either hands the list to AlbumThemeActivity or returns it to the caller.
 */
package com.alleno.photo.flipbook.album;

import com.android.motu.CommonUtils;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.flipbook.FlipbookGalleryListSelectAdapter;
import com.alleno.photo.Utils;
import com.alleno.photo.gallery.GalleryAllFrament;
import com.alleno.photo.gallery.GalleryDaysFrament;
import com.alleno.photo.gallery.GalleryFolderFrament;
import com.alleno.photo.gallery.GalleryFolderImageFrament;
import com.alleno.photo.gallery.GalleryMonthImageFrament;
import com.alleno.photo.gallery.GalleryMonthsFrament;
import com.alleno.photo.gallery.utils.GalleryFolderData;
import com.alleno.photo.gallery.utils.GalleryGlobalData;
import com.alleno.photo.gallery.utils.GallerySelectData;

import java.io.File;

/**
 * Implements OnClickListener so the back button, the Next button, the four tabs and folder
 * thumbnails all route through onClick.
 */
@TargetApi(13)
public class FlipbookGalleryAllActivity extends BaseGalleryActivity implements View.OnClickListener{

	/**************************************************************************************************
	 ***************                         Declare Interface                               ************
	 **************************************************************************************************/

	static public final String BROADCAST_NOTIFY_ADAPTER = "com.inity.lguplusprint.flipbook.gallery.notify_adapter";

	/**
	 * Screen codes stored in mScreenNo; each content view is its list view's code plus one (0/1,
	 * 20/21, 40/41), and onBackPressed tests the content-view codes.
	 */
	public final static int TYPE_FRAGMENT_FOLDER = 0;
	public final static int TYPE_FRAGMENT_IMAGES_OF_FOLDER = 1;
	public final static int TYPE_FRAGMENT_MONTH = 20;
	public final static int TYPE_FRAGMENT_IMAGES_OF_MONTH = 21;
	public final static int TYPE_FRAGMENT_MAP = 40;
	public final static int TYPE_FRAGMENT_IMAGES_OF_MAP = 41;
	public final static int TYPE_FRAGMENT_ALL = 10;
	public final static int TYPE_FRAGMENT_DAY = 30;

	/**
	 * Compared with mNextMethod, read from the "nextmethod" extra, when the Next button is
	 * pressed.
	 */
	public final static int NEXT_MODE_THEME_IMAGE = 0; // 사진선택후 테마선택하는 화면으로 넘어감. 최소30개이상..
	public final static int NEXT_MODE_PAGE_IMAGE = 1; // 사진한장선택 테마선택한것을 기준으로, 선택한페이지의 이미지를 선택..

	/**
	 * Width in dp of the left selected-photo frame; it is static, so onCreate resets it to 0 or
	 * 100 on every launch before getDisplaySize subtracts it.
	 */
	public static int LEFT_FRAME_WIDTH = 100;	

	/**************************************************************************************************
	 ***************                           Variable Area                                 ************
	 **************************************************************************************************/
	//View
	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;
	ListView mListView;	
	LinearLayout mLayoutTabBanner;

	//adapter & data
	FlipbookGalleryListSelectAdapter mSelAdapter;	
	/**
	 * Read from "key_count"; SavePhotoAsync reads exactly this many entries from the selected
	 * list.
	 */
	int mSelCount;

	// one select
	boolean mOneSelect = false;

	/**
	 * The fragment currently shown in frameContainer; removeOneSelect picks its deselect call by
	 * this object's runtime type.
	 */
	Fragment mCurrentView = null;
	int mNextMethod;
	public String[] mSelMapFilepaths;
	public long[] mSelMapThumbIds;

	public View mGoogleMapView = null;

	// screen
	int mScreenNo = 0;     // 0 : folder view  1: folder content view  10: all view  20: month view 21: month content view 30: days view
	/**
	 * Pixel sizes filled in by getDisplaySize; the initial values are overwritten there.
	 */
	int SCREEN_WIDTH =0;
	int MARGIN_SIZE= 0;
	int CELL_SIZE = 0;
	int SELECT_CELL_IMAGE_MARGINSIZE = 11;
	int SELECT_CELL_IMAGE_SIZE = 11;

	public int mSelPosition = 0;  ///< 선택되여진 position

	int m_nTidx;			///< 테마 index
	private int TYPE_RETURN_REMOVE = -1;
	private int TYPE_RETURN_ONE_SELETE = -2;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setStatusBarColor exists only from API 21, hence the version check.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_flipbook_gallery);

		View imgBtnBack = findViewById(R.id.imgBtnBack);
		imgBtnBack.setOnClickListener(FlipbookGalleryAllActivity.this);

		View txtBtnRight = findViewById(R.id.txtBtnRight);
		txtBtnRight.setOnClickListener(FlipbookGalleryAllActivity.this);

		//view setting
		mListView = (ListView) findViewById(R.id.listSelectImages);		
		mLayoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
		mFrameContainer = (FrameLayout) findViewById(R.id.frameContainer);
		mLayoutTabBanner = (LinearLayout) findViewById(R.id.layoutTabBanner);

		//get Intent Method
		mOneSelect = getIntent().getBooleanExtra("key_one_select", false);
		mNextMethod = getIntent().getIntExtra("nextmethod",0);
		mSelCount = getIntent().getIntExtra("key_count",0);
		m_nTidx = getIntent().getIntExtra("key_tidx",0);

		// get position to move later
		mSelPosition = getIntent().getIntExtra("key_selposition",0);
		// getDisplaySize must run after LEFT_FRAME_WIDTH is set and before setSelectData, because
		// the adapter is built with CELL_SIZE; one-select mode hides the selected frame and Next
		// button and creates no adapter.
		if(mOneSelect){
			LEFT_FRAME_WIDTH = 0;
			getDisplaySize();

			txtBtnRight.setVisibility(View.GONE);
			findViewById(R.id.layoutSelectedFrame).setVisibility(View.GONE);
		}else{
			LEFT_FRAME_WIDTH = 100;
			getDisplaySize();
			setSelectData();
		}

		setTabButtons();
		showFolders();
	}

	private void setTabButtons(){
		findViewById(R.id.tabFolder).setOnClickListener(FlipbookGalleryAllActivity.this);
		findViewById(R.id.tabAll).setOnClickListener(FlipbookGalleryAllActivity.this);
		findViewById(R.id.tabMonth).setOnClickListener(FlipbookGalleryAllActivity.this);
		findViewById(R.id.tabDay).setOnClickListener(FlipbookGalleryAllActivity.this);
	}

	/**
	 * sel is an index into allTabs (folder 0, all 1, month 2, day 3), not a TYPE_FRAGMENT code;
	 * only that tab is marked selected.
	 */
	private void setTab(int sel){
		final int allTabs[] = {
			R.id.tabFolder,
			R.id.tabAll,
			R.id.tabMonth,
			R.id.tabDay
		};

		for(int i = 0; i < allTabs.length; i++){
			if(i == sel){
				findViewById(allTabs[i]).setSelected(true);
			}else{
				findViewById(allTabs[i]).setSelected(false);
			}
		}
	}


	@Override
	public void onBackPressed(){
		// A content view goes back to its list view; any other screen closes the activity.
		if(mScreenNo == TYPE_FRAGMENT_IMAGES_OF_FOLDER){
			showFolders();
		}else if(mScreenNo == TYPE_FRAGMENT_IMAGES_OF_MONTH){
			showMonths();
		}else{
			finish();
		}
	}

	public void showAllImages(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);

		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction()
				.remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(1);

		GalleryAllFrament frag = new GalleryAllFrament();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameContainer, frag)
		.commit();

		// Runs the committed replace synchronously so the fragment is attached before it is
		// recorded as mCurrentView.
		getSupportFragmentManager().executePendingTransactions();

		mCurrentView = frag;
		mScreenNo = TYPE_FRAGMENT_ALL;
	}

	public void showFolders(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction()
					.remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);

		GalleryFolderFrament frag = new GalleryFolderFrament();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, frag)
				.commit();

		getSupportFragmentManager().executePendingTransactions();

		mCurrentView = frag;
		mScreenNo = TYPE_FRAGMENT_FOLDER;
	}

	public void showImagesOfFolder(String folderid){
		// The folder id is kept on the activity before the fragment is created; the folder tab
		// (index 0) stays highlighted for folder contents.
		mSelFolder = folderid;
		mLayoutTabBanner.setVisibility(View.VISIBLE);

		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction()
					.remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(0);

		GalleryFolderImageFrament frag = new GalleryFolderImageFrament();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, frag)
				.commit();

		getSupportFragmentManager().executePendingTransactions();

		mCurrentView = frag;
		mScreenNo = TYPE_FRAGMENT_IMAGES_OF_FOLDER;
	}

	public void showDays()
	{
		mLayoutTabBanner.setVisibility(View.VISIBLE);

		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction()
					.remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(3);

		GalleryDaysFrament frag = new GalleryDaysFrament();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, frag)
				.commit();

		getSupportFragmentManager().executePendingTransactions();

		mCurrentView = frag;
		mScreenNo = TYPE_FRAGMENT_DAY;
	}

	/**
	 * Month별 Gallery fragment 화면을 보여준다.
	 *
	 * @param year
	 * @param month
	 * @param day
	 */
	public void showImagesOfMonth(int year,int month,int day){
		// The date is stored on the activity before the month fragment is created; the month tab
		// (index 2) stays highlighted.
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;

		mLayoutTabBanner.setVisibility(View.VISIBLE);

		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction()
					.remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(2);

		GalleryMonthImageFrament frag = new GalleryMonthImageFrament();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, frag)
				.commit();

		getSupportFragmentManager().executePendingTransactions();

		mCurrentView = frag;
		mScreenNo = TYPE_FRAGMENT_IMAGES_OF_MONTH;
	}

	public void showMonths(){
		mLayoutTabBanner.setVisibility(View.VISIBLE);

		if(mCurrentView != null){
			getSupportFragmentManager().beginTransaction()
					.remove(mCurrentView);
			mCurrentView = null;
		}

		setTab(2);

		GalleryMonthsFrament frag = new GalleryMonthsFrament();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, frag)
				.commit();

		getSupportFragmentManager().executePendingTransactions();

		mCurrentView = frag;
		mScreenNo = TYPE_FRAGMENT_MONTH;
	}

	/**
	 * Uses the longer screen side whatever the orientation, minus the left frame. Example at
	 * density 3 with a 1920 px side and a 100 dp frame: SCREEN_WIDTH = 1920 - 300 = 1620,
	 * MARGIN_SIZE = 9, CELL_SIZE = (1620 - 27) / 4 = 398 after integer division.
	 */
	private void getDisplaySize(){

		PointF screensize = CommonUtils.getDisplaySize(this);
		SCREEN_WIDTH = Math.max((int)screensize.x,(int)screensize.y);
		int offset = Utils.convertDipToPixels(this, LEFT_FRAME_WIDTH);

		SCREEN_WIDTH = SCREEN_WIDTH - offset;

		//dip to pixel
		MARGIN_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3.0f,getResources().getDisplayMetrics());
		CELL_SIZE = (SCREEN_WIDTH - (MARGIN_SIZE * 3)) / 4; //가로4 개, 세로 3개 일때. 가로 높이 같이 해야될때..

		offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_MARGINSIZE = offset;

		offset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,83.0f,getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = offset;
	}

	/**
	 * Clears the shared static list, so each multi-select session starts empty; the adapter wraps
	 * that same list, so later adds show after notifyDataSetChanged.
	 */
	private void setSelectData(){
		GalleryGlobalData.stSelectedFiles.clear();

		mSelAdapter = new FlipbookGalleryListSelectAdapter(FlipbookGalleryAllActivity.this,GalleryGlobalData.stSelectedFiles,CELL_SIZE);
		mListView.setAdapter(mSelAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				setSelectItem(position);
				mSelPosition = position;
				mSelAdapter.notifyDataSetChanged();
			}
		});

		//data load
		loadData();
	}

	private void loadData(){
	}

	/**
	 * Clears every isSelected flag, then sets one; position must be inside the list or get throws
	 * IndexOutOfBoundsException.
	 */
	public void setSelectItem(int position){
		for(int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++){
			GalleryGlobalData.stSelectedFiles.get(i).isSelected = false;
		}
		GalleryGlobalData.stSelectedFiles.get(position).isSelected = true;

		moveToSelectItem(position);
	}

	private void moveToSelectItem(int position) {
	}

	public void setTextState(){
	}

	@Override
	public void removeOneSelect(long thumbid,String filepath){

		// Lowers the stored position, then tells the visible fragment to drop its mark: the folder
		// fragment by file path, the image fragments by thumbid; other fragment types are not
		// told.
		mSelPosition--;

		if(mCurrentView != null){
			if(mCurrentView instanceof GalleryFolderFrament){
				((GalleryFolderFrament)mCurrentView).removeSelectedOneFile(filepath);
			}else if(mCurrentView instanceof GalleryFolderImageFrament){
				((GalleryFolderImageFrament)mCurrentView).deselectOne(thumbid);
			}else if(mCurrentView instanceof GalleryAllFrament){
				((GalleryAllFrament)mCurrentView).deselectOne(thumbid);
			}else if(mCurrentView instanceof GalleryMonthImageFrament){
				((GalleryMonthImageFrament)mCurrentView).deselectOne(thumbid);
			}
		}
	}

	@Override
	public void addPhotoToListAnimation(Rect rect, Bitmap bm, long thumbid,String filepath, String folderid) {
		// One-select mode returns the tapped path as "path" and finishes without touching the
		// selected list.
		if(mOneSelect){
			// one use

			Intent intent = new Intent();
			intent.putExtra("path", filepath);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			// An entry already present by thumbid is not added twice; the list is still refreshed
			// and scrolled to its last row.
			int add = getSelectedNum(thumbid);

			if(add == -1){
				GallerySelectData file = new GallerySelectData();
				file.thumbid = thumbid;
				file.filepath = filepath;
				file.folderid = folderid;
				GalleryGlobalData.stSelectedFiles.add(file);
			}

			mSelAdapter.notifyDataSetChanged();
			mListView.setSelection(GalleryGlobalData.stSelectedFiles.size()-1);
		}
	}

	@Override
	public int checkAddAvailable(long thumbid){
		// Returns 2 when the thumbid is already selected, otherwise 1.
		int ret = 1;

		// 중복 체크
		int find = getSelectedNum(thumbid);
		if(find != -1){
			ret = 2;
		}

		return ret;
	}

	/**
	 * Linear search for the first entry with this thumbid; a thumbid of zero or less never
	 * matches, so it returns -1.
	 */
	public int getSelectedNum(long thumbid){
		int find = -1;

		for(int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++){
			GallerySelectData selfile = GalleryGlobalData.stSelectedFiles.get(i);
			if(thumbid > 0){
				if(thumbid == selfile.thumbid){
					find = i;
					break;
				}
			}
		}

		return find;
	}

	/**
	 * Picks the next pos value for a new entry. Example: three entries whose last pos is 3 give 4;
	 * pos values 1, 3, 5 give 4; an empty list gives 1.
	 */
	public int getPosForAddItem(){
		int ret = 1;
		int i;
		GallerySelectData selData1 = null, selData2 = null;
		int seq = GalleryGlobalData.stSelectedFiles.size();
		// find empty position on list
		if(seq == 0){
			ret = 1;
		}else{
			// When the last entry's pos equals the list size, the positions are taken as
			// contiguous and size + 1 is returned.
			if(seq  == GalleryGlobalData.stSelectedFiles.get(seq-1).pos){
				// last sequencially added, just add
				ret = seq+1;
			}else{
				// A single entry whose pos is not 1 leaves slot 1 free.
				if(seq == 1){
					ret = 1;
				}else{
					// the last gap found wins; -1 when there is none
					ret = -1;
					for(i = 0; i < seq; i++){
						selData1 = GalleryGlobalData.stSelectedFiles.get(i);
						if((i+1) != seq){
							selData2 = GalleryGlobalData.stSelectedFiles.get(i+1);
							if(selData2.pos > (selData1.pos + 1)){
								ret = selData1.pos + 1;
							}
						}
					}
				}
			}
		}

		return ret;
	}

	@Override
	public int getPosForItem(long thumbId, String filepath){
		int ret = -1;
		for(int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++){
			GallerySelectData selData1 = GalleryGlobalData.stSelectedFiles.get(i);
			if(thumbId > 0){
				if(thumbId == selData1.thumbid){
					ret = (i + 1);
					break;
				}
			}else{
				//compare filepath
				if(filepath.equals(selData1.filepath)){
					ret = (i + 1);
					break;
				}
			}
		}

		return ret;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		Log.e("Gallery", "onDestroy");
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch(viewId){
			case R.id.txtBtnRight:
				if(mNextMethod == NEXT_MODE_THEME_IMAGE){
					// check select count
					if(GalleryGlobalData.stSelectedFiles.size() < 30){
						Toast.makeText(this, getResources().getString(R.string.tst_select_image_more_30),0).show();
						break;
					}

					Intent themeIntent = new Intent(FlipbookGalleryAllActivity.this,AlbumThemeActivity.class);
					themeIntent.putExtra("key_tidx", m_nTidx);
					themeIntent.putExtra("key_param_array",GalleryGlobalData.stSelectedFiles);

					startActivity(themeIntent);
					finish();
				}else if(mNextMethod == NEXT_MODE_PAGE_IMAGE){
					Intent intent = new Intent();

					intent.putExtra("key_param_array",GalleryGlobalData.stSelectedFiles);
					setResult(RESULT_OK,intent);
					finish();
				}
				break;
			case R.id.imgBtnBack:
				onBackPressed();
				break;
			case R.id.tabFolder:
				showFolders();
				break;
			case R.id.tabAll:
				showAllImages();
				break;
			case R.id.tabDay:
				showDays();
				break;
			case R.id.tabMonth:
				showMonths();
				break;
			case R.id.imgThumb:
				// The thumbnail's tag carries its folder data; a folder with a count of 0 is not
				// opened.
				GalleryFolderData data = (GalleryFolderData)view.getTag();
				if(data.count > 0) {
					showImagesOfFolder(data.folderid);
				}
				break;
		}
	}

	/**
	 * Shows progressWait, then builds mSelCount path strings from the selected list and returns
	 * them as "paths" before finishing; the list must hold at least mSelCount entries.
	 */
	class SavePhotoAsync extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] paths = new String[mSelCount];
			for(int i = 0; i < mSelCount; i++){
				// thumbid가 0 이상이면 gallery에서 가져온 것들 .
				if(GalleryGlobalData.stSelectedFiles.get(i).thumbid >= 0){
					// Entries with thumbid of zero or more become file URIs; other entries pass
					// their stored string unchanged.
					paths[i] = Uri.fromFile(new File(GalleryGlobalData.stSelectedFiles.get(i).filepath)).toString();
				}else{
					paths[i] = GalleryGlobalData.stSelectedFiles.get(i).filepath;
				}

			}

			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			setResult(RESULT_OK,intent);
			finish();

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	// paints every non-transparent pixel with the given color
	public Bitmap setColorOnBmp(Bitmap sourceImg, int color){
		if(sourceImg == null)
			return null;

		// Copies all pixels into one ARGB array; any value other than 0 is replaced, so a pixel
		// with zero alpha but non-zero colour bits is repainted too.
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];

		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());

		for(int i=0; i < sourceImg.getHeight() * sourceImg.getWidth() ; i++ ){
			if(argb[i] != 0)
				argb[i] = color;
		}

		Bitmap copiedImage = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

		copiedImage.setPixels(argb, 0, copiedImage.getWidth(), 0, 0, copiedImage.getWidth(), copiedImage.getHeight());
		// The source bitmap is recycled, so the caller must not use it after this call; the result
		// is a new ARGB_8888 bitmap of the same size.
		sourceImg.recycle();

		return copiedImage;
	}
}
