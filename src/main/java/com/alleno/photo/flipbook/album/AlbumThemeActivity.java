/*
 * Lets the user pick a flip-book theme for a set of album pages, showing each inner page against
 * the chosen theme art in a grid beside a list of theme thumbnails. In the make mode it builds a
 * cover and inner pages from randomly drawn templates and the selected photos. It then runs face
 * detection on every photo and derives a crop rectangle per photo around the faces found. Last, it
 * renders and saves one preview bitmap per inner page and refreshes the grid; each of these steps
 * is started from the previous background task's onPostExecute. In the change mode it receives an
 * already built page list and the current theme id, and only the theme selection changes. The
 * chosen theme id lives in m_nThemeIdx, which the grid reads for its overlay image and the Next
 * button passes on to the next screen or returns as the result.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.CustomProgressDialog;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.utils.MyImageLoader;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.MyPaint;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.flipbook.item.TemplateConfPageInfoItem;
import com.alleno.photo.flipbook.item.TemplateConfPageItem;
import com.alleno.photo.flipbook.item.ThemeInfo;
import com.alleno.photo.filtercamera.utils.RoundedImageView;
import com.alleno.photo.gallery.utils.GallerySelectData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Theme selection screen; it handles the top bar's Next and back buttons itself through onClick.
 */
public class AlbumThemeActivity extends Activity implements View.OnClickListener {
	//flow type
	public static final int NEXT_MODE_MAKE_THEME	= 0;
	public static final int NEXT_MODE_CHANGE_THEME	= 1;	
	
	/**
	 * 현재 작업중인 코드가 테마가 이미 선택된 후에 변경하는 동작인지 테마를 새로 구성하는 작업인지를 나타낸다.  
	 */
	int mNextMethod;
	
	//xml data list
	private ArrayList<AlbumPageItem> arrPageList	= new ArrayList<AlbumPageItem>();
	private ArrayList<ThemeInfo> arrThemeList		= new ArrayList<ThemeInfo>();
	/**
	 * Position in arrThemeList of the highlighted theme; setBg turns it into the theme id kept in
	 * m_nThemeIdx.
	 */
	private int m_nSelThemePos		= 0;
	
	private int m_nThemeIdx;
	/**
	 * Album id: the creation time in make mode, or the caller's value in change mode;
	 * TaskSaveThemePage uses it to build each saved page path.
	 */
	long m_nAlbumId;
	int m_nTidx;
	
	private GlobalStat globalStat;
	private int m_nItemViewWidth, m_nItemViewHeight;
	private int m_nItemWidth, m_nItemHeight;
	private int m_nBorderLeft, m_nBorderRight, m_nBorderTop, m_nBorderBottom;
	private float m_fScale;
	private float m_fRate;
    
	private MainAdapter adtMain;
	private ThemeAdapter adtTheme;

	/***********************************************
	 * UI variables
	 ***********************************************/
    private GridView gvMain;	
	private ListView lvThemeList;
	
	/***********************************************
	 * selected Data
	 ***********************************************/    
	private ArrayList<GallerySelectData> mSelListData = new ArrayList<GallerySelectData>();
	
	/***********************************************
	 * system variables
	 ***********************************************/ 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
    
	/**
	 * Reads the mode and its extras, then sets up views and adapters; setSize must run before the
	 * adapters because the grid cells use its sizes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    		getWindow().setStatusBarColor( ContextCompat.getColor(this, R.color.color_status_bar) );		

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_theme);
    	this.m_nTidx		= getIntent().getIntExtra("key_tidx", 0);
		this.m_nSizeId		= getIntent().getIntExtra("key_size_id", -1);
    	m_sAlbumName		= getIntent().getStringExtra("key_album_name");
		mNextMethod			= getIntent().getIntExtra("key_next_mode", NEXT_MODE_MAKE_THEME);

    	if( mNextMethod == NEXT_MODE_MAKE_THEME ){
        	mSelListData	= (ArrayList<GallerySelectData>) getIntent().getSerializableExtra("key_param_array");
        	
        	// Make mode cannot proceed without at least one selected photo.
        	if(mSelListData == null || mSelListData.size() < 1){
        		goBack();
        		return;	
        	}
        			
    		m_nAlbumId	= System.currentTimeMillis();	
    	}else if(mNextMethod == NEXT_MODE_CHANGE_THEME){
    		//이미 구성된 페이지 목록과 테마를 전달받아 테마만 변경한다.
    		arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
    		m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
    		m_nAlbumId	= getIntent().getLongExtra("key_param2", 0);
    	}else{
    		goBack();
    	}
    	
    	// The application object must be a GlobalStat, since theme lists and template data are
    	// read from it.
    	globalStat	= (GlobalStat) getApplicationContext();
    	
    	options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).cacheInMemory(true)
				.cacheOnDisc(true).build();

    	initView();
        setSize();
        loadThemeData();
        setMainAdapter();
        setThemeAdapter();
        
    	// In make mode the page list must exist before face detection reads it; the later steps
    	// follow from the tasks' onPostExecute methods.
    	if( mNextMethod == NEXT_MODE_MAKE_THEME){    		
            makeThemePageList();
        	new TaskFaceDetating().execute();
    	}else if(mNextMethod == NEXT_MODE_CHANGE_THEME){
    		// In change mode no previews are generated here; the incoming theme id is selected and
    		// both adapters are refreshed.
    		onSelectTheme();
    		setThemeAdapter();
            setMainAdapter();
    	}
	}    
    
	@Override
	protected void onResume() {
		super.onResume();
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnTopRight:
			// In make mode the pages, theme id, album name, album id and size id go to the preview
			// screen, then goBack runs the task that deletes the preview files and finishes this
			// screen.
			if( mNextMethod == NEXT_MODE_MAKE_THEME ){
	    		Intent intent = new Intent(this, AlbumPreviewActivity.class);
	    		intent.putExtra("key_tidx", m_nTidx);
	    		intent.putExtra("key_param_array", arrPageList);
	    		intent.putExtra("key_param1", m_nThemeIdx);
			    intent.putExtra("key_param2", m_sAlbumName);
			    intent.putExtra("key_param3", m_nAlbumId);
				intent.putExtra("key_size_id", m_nSizeId);
	    		startActivity(intent);
	    		
	    		goBack();
			}else if(mNextMethod == NEXT_MODE_CHANGE_THEME){
				// In change mode only the chosen theme id is returned, with RESULT_OK.
				Intent theResultIntent = new Intent();
				theResultIntent.putExtra("key_param1", m_nThemeIdx);
				setResult(Activity.RESULT_OK, theResultIntent);
				
				goBack();
			}
			
            break;
            
		case R.id.imgBtnBack:
			goBack();
			break;
		}
	}
	    
    private void initView() {
    	((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_select_theme);
    	findViewById(R.id.imgBtnBack).setOnClickListener(this);
    	findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		((TextView)findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_next));
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        gvMain		= (GridView)findViewById(R.id.PhoneImageGrid);
        lvThemeList	= (ListView)findViewById(R.id.listSelectImages);
    }
    
    private void setSize() {
    	// Two grid columns share the width left after subtracting 110dp and four 6dp gaps.
    	// Example: a 1080px screen where 110dp is 330px and 6dp is 18px gives (1080 - 330 - 72) /
    	// 2 = 339px per cell.
    	m_nItemViewWidth	= (getWindowManager().getDefaultDisplay().getWidth() - Utils.convertDipToPixels(this, 110f) - (Utils.convertDipToPixels(this, 6f)*4)) / 2;
    	
    	// Cell height and border insets come from the page template info; if it is missing the
    	// screen is closed.
    	TemplateConfPageInfoItem infoItem = globalStat.getTemplateConfPageInfo(this, 0, "page");
    	if( infoItem == null ){
    		goBack();
    		return;
    	}

    	// The template frame is scaled to the cell width; sx and sy give the left and top insets,
    	// width - ex and height - ey the right and bottom ones. Example: a template 1000 wide with
    	// sx 50 at a cell width of 339 gives scale 0.339 and a left border of 16px.
    	float fScale		= (float)(m_nItemViewWidth) / (float)infoItem.width;
    	m_nItemViewHeight	= (int)((float)infoItem.height * fScale);
    	
    	m_nBorderLeft	= (int)((float)infoItem.sx * fScale);
		m_nBorderTop	= (int)((float)infoItem.sy * fScale);    	
    	m_nBorderRight	= (int)((float)(infoItem.width - infoItem.ex) * fScale);
		m_nBorderBottom	= (int)((float)(infoItem.height - infoItem.ey) * fScale);
    	
    	// The inner picture area is the cell minus the borders; m_fRate then maps template
    	// coordinates onto it, so that a coordinate of 864 spans the whole inner width in
    	// getPageBitmap.
    	m_nItemHeight	= m_nItemViewHeight - m_nBorderTop - m_nBorderBottom; 
		m_nItemWidth	= m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;
		
		//template layout에 의한 rate;
		m_fRate	= (float)m_nItemWidth / 864f;
    }
    
      
    /**
     * Creates the grid adapter on the first call and only notifies it afterwards, so callers can
     * invoke it after any change to arrPageList or m_nThemeIdx.
     */
    private void setMainAdapter() {
    	if( adtMain == null ){
	    	adtMain		= new MainAdapter();
	    	gvMain.setAdapter(adtMain);
    	}else
    		adtMain.notifyDataSetChanged();
    }
    
    private void loadThemeData() {
    	arrThemeList.clear();
    	SharedPreferences prefs = getSharedPreferences("stylephoto", 0);
		boolean bIsHasFrpaIcon	= prefs.getBoolean("key_flipbook_icon", false);
		// The cached theme list is used only when the icon flag is set and the update check
		// passes.
		if( bIsHasFrpaIcon && com.alleno.photo.Utils.isTodayUpdateInMainPage(this, "FLIPBOOK_UPDATE") )
			arrThemeList.addAll( globalStat.getBookThemeList() );
		
		// An empty list starts a network refresh; its onPostExecute appends to arrThemeList and
		// notifies the theme adapter.
		if( arrThemeList.size() == 0 )
			(new TaskPhotoBookThemeInfo()).execute();
	}
    
    /**
     * This overrides Activity.setTheme(int), so any call with a style resource id also arrives
     * here. Calls made before setThemeAdapter go to the superclass because adtTheme is null.
     */
    @Override
    public void setTheme(int i) {
    	if( adtTheme == null ) {
    		super.setTheme(i);
    		return;
    	}
    	
    	// The position indexes arrThemeList; the highlight and scroll follow it, setBg turns it
    	// into a theme id, and the grid redraws with that theme's image.
    	m_nSelThemePos = i;
        adtTheme.setSelPosition(m_nSelThemePos);
    	lvThemeList.setSelection(m_nSelThemePos);;
		setBg();
		setMainAdapter();
		setThemeAdapter();
    }
    
    /**
     * 커버 페이지와 내지 페이지들을 임의의 템플릿으로 구성하고, 선택한 사진을 순서대로 배치한다.
     */
	private void makeThemePageList() {
		// The page list is rebuilt from scratch; index 0 is the cover and the rest are inner
		// pages.
		arrPageList.clear();
		
		int nRandomIdx;
		int nTotalCount;
		
		ArrayList<AlbumImageItem> arrImageList;
		ArrayList<TemplateConfPageItem> arrTempCoverList	= globalStat.getTemplateConfPageListByType(this, "cover");
		ArrayList<TemplateConfPageItem> arrTempPageList		= globalStat.getTemplateConfPageListByType(this, "page");
		
		//커버 페이지
		nTotalCount = arrTempCoverList.size();
		// The cover uses cover group nTotalCount, the number of cover entries, with a random
		// variant taken from the last entry's templateCount.
		nRandomIdx	= randBetween(0, arrTempCoverList.get(nTotalCount-1).templateCount - 1);
		arrImageList	= globalStat.getAlbumTemplateList(this, globalStat.getAlbumCoverTemplateXmlName(1, nTotalCount), nRandomIdx);
		AlbumPageItem albumPageItem = new AlbumPageItem();
		albumPageItem.setPageKindId(nTotalCount);
		albumPageItem.setTemplateId(nRandomIdx);
		
		// Cover slots take the first selected photos in order, one per slot the loaded template
		// returns.
		for(int i=0;i<arrImageList.size();i++){
			arrImageList.get(i).setPath(mSelListData.get(i).filepath);
			albumPageItem.addImageClass(arrImageList.get(i));
		}
		
		arrPageList.add(albumPageItem);
	
		//선택한 사진 수(10장 단위)에 따른 내지 페이지 수
		int[] arrPageCounts	= {12, 13, 14, 15, 16, 17, 18, 20, 20};
		
		//이번 페이지에 넣을 사진 수 (마지막 페이지에서는 남은 사진 전체)
		int nCount			= mSelListData.size();
		// The inner page count comes from the table at index ceil(photos / 10) - 3. Example: 30
		// photos give index 0, so 12 pages; 35 photos give index 1, so 13 pages. Photo counts from
		// 21 to 110 stay within the nine entries.
		int nRealCount		= arrPageCounts[mSelListData.size() % 10 == 0 ? mSelListData.size()/10-3 : mSelListData.size()/10+1-3];
		int nRemainPages	= nRealCount;
		// Inner pages start again from the first photo, so photos placed on the cover also appear
		// inside.
		int nImgIdx			= 0;
		int iPage			= 0;
		
		while (iPage < nRealCount) {
			if( iPage != nRealCount -1 ){
				// iMinCount is the ceiling of the photos left divided by the pages left, the least
				// per page that still places them all.
				int  iMinCount	= nCount / nRemainPages;
				if( nCount % nRemainPages != 0 ) 
					iMinCount++;
				
				// A slot count is drawn from iMinCount to the number of page template groups, both
				// inclusive; in the first half of the pages it drops by one unless it is 1, which
				// gives earlier pages fewer photos.
				int nTemplateId	= randBetween(iMinCount, arrTempPageList.size());

				if( iPage < (nRealCount / 2) && nTemplateId != 1)
					nTemplateId--;
				
				// If taking that many would leave fewer photos than the remaining pages need at
				// one each, this page gets a single photo. Example: 35 photos over 13 pages gives
				// iMinCount 3; a draw of 5 drops to 4, 12 > 31 is false, so the page takes 4.
				if(nRemainPages - 1 > nCount - nTemplateId)
					nCount = 1;
				else
					nCount = nTemplateId;
			}
			
			// Group nCount - 1 of the page template list is used, matching the xml name built from
			// nCount; on the last page nCount is still the count of all photos left.
			int nAaTempId	= randBetween(0, arrTempPageList.get(nCount-1).templateCount-1);
			arrImageList	= globalStat.getAlbumTemplateList(this, globalStat.getAlbumPageTemplateXmlName(1, nCount), nAaTempId);
			albumPageItem   = new AlbumPageItem();
			albumPageItem.setPageKindId(nCount);
			albumPageItem.setTemplateId(nAaTempId);
			
			// Photos are consumed in selection order, one per slot of the loaded template.
			for(int i=0;i<arrImageList.size();i++){			
				arrImageList.get(i).setPath(mSelListData.get(nImgIdx).filepath);
				albumPageItem.addImageClass(arrImageList.get(i));
				nImgIdx++;
			}
								
			arrPageList.add(albumPageItem);
			// nCount becomes the number of photos still unplaced, which the next page's
			// calculation and the last page use.
			nCount		= mSelListData.size() - nImgIdx;
			nRemainPages--;
			
			iPage++;
		}		
	}
    
    public static int randBetween(int start, int end) {
        // Both ends are reachable because of rounding, but each end gets half the share of an
        // inner value. Example: randBetween(0, 2) returns 0 for draws below 0.5, 1 up to 1.5 and 2
        // above that, so 25%, 50% and 25%.
        return start + (int)Math.round(Math.random() * (end - start));
    }
        
    private void onSelectTheme() {
    	// Finds the list position whose tidx equals m_nThemeIdx; the last match wins, and 0 is
    	// used if there is none.
    	int nIndex = 0;
    	
    	for (int i = 0; i < this.arrThemeList.size(); i++) {
    		if (this.arrThemeList.get(i).tidx == this.m_nThemeIdx)
    			nIndex = i;
    	}	
    	// Selection is applied when the position differs, and also whenever the current position
    	// is 0, which covers the first call.
    	if(nIndex != this.m_nSelThemePos || this.m_nSelThemePos == 0)
    		setTheme(nIndex);
	}
    
    /**
     * Renders one page at inner-cell size: each photo is read through its trim rectangle and
     * rotation, capped by nMaxResolution, and drawn into its template rectangle scaled by m_fRate.
     */
    private Bitmap getPageBitmap(AlbumPageItem i, int nIndex, int nMaxResolution) {
		Bitmap bitmapResizing	= null;

    	try {
    		bitmapResizing = Bitmap.createBitmap(m_nItemWidth, m_nItemHeight, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmapResizing);
    		Paint paint = new MyPaint();
			// The white frame stroke is 6 template units, scaled the same way as the photos.
			float nStroke	= 6f * this.m_fRate;

			Paint pLine = new MyPaint();
    		pLine.setAntiAlias(true);
    		pLine.setColor(Color.WHITE);
    		pLine.setStrokeWidth(nStroke);
    		pLine.setStyle(Paint.Style.STROKE);			
			
    		int maxX, maxY;
	    	for (AlbumImageItem imageItem : i.getArrImage()) {
	    		int nWidth	= (int)((float)imageItem.getWidth() * m_fRate);
	    		int nHeight	= (int)((float)imageItem.getHeight() * m_fRate);
	    		int nX		= (int)((float)imageItem.getX() * m_fRate);
	    		int nY		= (int)((float)imageItem.getY() * m_fRate);
	    		
	    		maxX	= nX + nWidth;
	    		maxY	= nY + nHeight;

	    		// Right or bottom edges within 3px of the bitmap edge are snapped to it, so
	    		// rounding leaves no thin strip.
	    		if( m_nItemWidth - maxX <= 3)
	    			maxX	= m_nItemWidth;			
	    		if( m_nItemHeight - maxY <= 3)
	    			maxY	= m_nItemHeight;

				// Slots with an empty path stay blank; a filtered photo is read from its filter
				// output instead of the original.
				if (!imageItem.getPath().equals("")) {
					Bitmap imageBitmapResizing = null;
					try {

						if (imageItem.isFilter())
							imageBitmapResizing = Utils.getBitmapWithRectWithRotation(imageItem.getFilterPath(),
									imageItem.getTrimX(), imageItem.getTrimY(), imageItem.getTrimWidth(),
									imageItem.getTrimHeight(), imageItem.getRotation(), nMaxResolution);
						else
							imageBitmapResizing = Utils.getBitmapWithRectWithRotation(imageItem.getPath(),
									imageItem.getTrimX(), imageItem.getTrimY(), imageItem.getTrimWidth(),
									imageItem.getTrimHeight(), imageItem.getRotation(), nMaxResolution);

					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					if (imageBitmapResizing != null) {
						canvas.drawBitmap(imageBitmapResizing, new Rect(0, 0, imageBitmapResizing.getWidth(), imageBitmapResizing.getHeight()), new Rect(nX, nY, maxX, maxY), paint);
						
						if(imageItem.isBorder()){
							canvas.drawRect(new RectF(nX, nY, maxX, maxY), pLine);
						}					

						// Each source bitmap is recycled right after drawing, so one decoded photo
						// at a time is held alongside the page bitmap.
						imageBitmapResizing.recycle();
					}
				}
			}
    	} catch (OutOfMemoryError ee) {
			ee.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

    	// After an exception or out of memory error, the partly drawn bitmap is returned, or null
    	// if allocation itself failed.
    	return bitmapResizing;
	}
    
    private void setBg() {
    	if( this.arrThemeList == null || this.arrThemeList.size() < 1 ) return;
    	
    	// Converts the selected list position into its theme id; with no themes loaded the
    	// previous id is kept.
    	m_nThemeIdx	= this.arrThemeList.get(this.m_nSelThemePos).tidx;
	}
    
	/**
	 * The first highlight comes from m_nSelThemePos; later calls only notify, because the adapter
	 * holds arrThemeList itself and sees additions to it.
	 */
	private void setThemeAdapter(){
		if( this.adtTheme == null ){
			this.adtTheme	= new ThemeAdapter(this, this.arrThemeList);
			this.adtTheme.setSelPosition(this.m_nSelThemePos);
			this.lvThemeList.setAdapter(this.adtTheme);
		}else
			this.adtTheme.notifyDataSetChanged();
	}
	
    /**
     * Grid adapter for inner pages; each cell stacks the saved page preview and the current theme
     * image, both inset by the template borders.
     */
    private class MainAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
    	
    	public MainAdapter() {
    		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    	    	
		@Override
		public int getCount() {
			// The cover at index 0 is not shown, so grid position p maps to arrPageList index p +
			// 1.
			return arrPageList.size() - 1;
		}

		@Override
		public Object getItem(int arg0) {		
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	    	
			if( convertView == null){
				convertView = mInflater.inflate(R.layout.item_theme_image, null);
				// Cells take the size computed in setSize, which the border padding below is
				// scaled to.
				convertView.setLayoutParams(new AbsListView.LayoutParams(m_nItemViewWidth, m_nItemViewHeight));
				
				holder = new ViewHolder();
			
				holder.ivTheme = (ImageView)convertView.findViewById(R.id.ivTheme);
				holder.ivTheme.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom);
				holder.ivPage  = (ImageView)convertView.findViewById(R.id.ivPage);
				holder.ivPage.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight, m_nBorderBottom);
				
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			
			//첫 번째 항목(커버)은 제외하고 표시한다.
			AlbumPageItem ai = arrPageList.get(position + 1);
			if( ai != null ){
				String path;
				path = "file://" + ai.getFilePath();
				
				// The preview file is the page's file path, which TaskSaveThemePage sets.
				MyImageLoader.loadImageWithPicasso(AlbumThemeActivity.this, holder.ivPage, path, R.drawable.no_image, R.drawable.no_image, false, m_nItemViewWidth, m_nItemViewHeight);

				// The theme image is looked up by m_nThemeIdx, so changing the theme and notifying
				// the adapter reloads every cell.
				path = "file://" + UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx);
				MyImageLoader.loadImageWithPicasso(AlbumThemeActivity.this, holder.ivTheme, path, R.drawable.no_image, R.drawable.no_image, false, m_nItemViewWidth, m_nItemViewHeight);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView ivTheme, ivPage;
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the Universal Image Loader memory cache used for the theme thumbnails when the
		// screen is destroyed.
		System.gc();
		imageLoader.clearMemoryCache();
	}
	
	private void  goBack(){
		// Make mode deletes the generated page preview files first and finishes in that task's
		// onPostExecute; other modes finish directly.
		if( mNextMethod == NEXT_MODE_MAKE_THEME )
			(new TaskDeleteFile()).execute();
		else
			finish();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public class ThemeAdapter extends BaseAdapter {
		Context context;
		ArrayList<ThemeInfo> mListData;
	    /**
	     * Highlighted list position, kept in step with m_nSelThemePos by setTheme.
	     */
	    int selPosition	= 0;
	    DisplayImageOptions options;
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	          
	    public ThemeAdapter(Context context, ArrayList<ThemeInfo> list){
	        this.context	= context;
	        this.mListData	= list;
	        	 // Thumbnails are cached in memory but not on disk; they are loaded from local
	        	 // file URIs.
	        	 options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(false).build();

	    }

	    public int getCount() {
	        return mListData.size();
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public void setSelPosition(int position) {
	    	selPosition	= position;
	    }
	    
	    public int getSelPosition() {
	    	return selPosition;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	        
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView		= View.inflate(context, R.layout.item_theme, null);
				holder.img_thumb		= (RoundedImageView)convertView.findViewById(R.id.img_thumb);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // The position is stored as a string tag so the click listener reads it back from the
	        // clicked view; it is rewritten on each bind because views are recycled.
	        holder.img_thumb.setTag(String.valueOf(position));
	        
	        holder.img_thumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {                       
                	int idx = Integer.parseInt((String)v.getTag());
						
                	// Goes through the overridden setTheme, which moves the highlight and redraws
                	// the grid with the new theme.
                	setTheme(idx);
                }
	         });
	        // The selected theme gets an orange border and all others a white one.
	        if (position == selPosition)
	        	holder.img_thumb.setBorderColor(Color.parseColor("#ffff874c"));
	        else
	        	holder.img_thumb.setBorderColor(Color.WHITE);

	        ThemeInfo ti	= mListData.get(position);
	        
	        // Clearing the bitmap first keeps a recycled view from showing the previous theme's
	        // icon while the new one loads.
	        holder.img_thumb.setImageBitmap(null);
	        imageLoader.displayImage("file://" + UtilsMe.getBookThemeIconLocalPath(ti.tidx), holder.img_thumb, options,
	        		animateFirstListener);
	        
	        return convertView;
	    }

	    class ViewHolder {
	        RoundedImageView img_thumb;
	    }
    }
	
	/**
	 * Fades a thumbnail in the first time its URI finishes loading; displayedImages is static and
	 * synchronized, so it is shared by every listener instance and callback thread.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				RoundedImageView imageView = (RoundedImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	String m_sAlbumName;
	int m_nSizeId;
    
    /**
     * Fetches theme metadata from the remote service, stores it in GlobalStat and downloads
     * missing or changed theme images and icons to local paths.
     */
    private class TaskPhotoBookThemeInfo extends AsyncTask<Void, Void, Void>{
    	String m_strRep;
    	
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				ArrayList<NameValuePair> value = new ArrayList<NameValuePair>();

				// The request carries no form fields; the reply is JSON whose paramset object
				// holds a status in rt and the theme array.
				m_strRep = Utils.postHttpSSL_euckr(AlbumThemeActivity.this, "https://api.photobook.example:8443/API2/FPBookInfo.asp", value);
				GlobalStat appData	= ((GlobalStat) getApplication());
				JSONObject jsonParamSet = new JSONObject(m_strRep).getJSONObject("paramset");
				
				if( jsonParamSet.getString("rt").equals("success") ){				
					// The stored list is read before setFlipBookThemeInfo saves the new JSON, and
					// each entry is compared with it by id to detect a changed image address.
					ArrayList<ThemeInfo> lThemeInfo	= appData.getBookThemeList();
					
					appData.setFlipBookThemeInfo(jsonParamSet.toString());
					
					JSONArray jsonArr = jsonParamSet.getJSONArray("themeinfo");
					for(int i=0;i<jsonArr.length();i++){
						JSONObject json = jsonArr.getJSONObject(i);
								
						int idx			= json.getInt("idx");
						String strImg	= json.getString("img");
						String strIcon	= json.getString("icon");

						// Entries without an image address are skipped entirely, icon included.
						if( strImg == null || strImg.equals("") ) continue;

						//같은 테마의 이미지 주소가 바뀌었는지 확인
						boolean bIsChanged	= false;
						for(ThemeInfo ti : lThemeInfo){
							if( idx == ti.tidx && !strImg.equals(ti.imgUrl) ){
								bIsChanged = true;
								break;
							}
						}																	
								
						String strImgLocalPath	= UtilsMe.getBookThemeImgLocalPath(idx);
						String strThumbLocalPath	= UtilsMe.getBookThemeIconLocalPath(idx);
						File  file	= new File(strImgLocalPath);
						
						// The icon alone is fetched only when neither the preference flag nor a
						// local icon file exists.
						SharedPreferences prefs = getSharedPreferences("stylephoto", 0);
						boolean bIsHasFrpaThumb	= prefs.getBoolean("key_flipbook_icon", false);
						if( !bIsHasFrpaThumb ){
							bIsHasFrpaThumb = new File( strThumbLocalPath).exists();
						}
						
						if( !bIsHasFrpaThumb )
							Utils.downloadImage_with_Get(strIcon, strThumbLocalPath);
						
						// The full image and the icon are downloaded again when the image file is
						// missing, its address changed, or no themes were stored before.
						if( !file.exists() || bIsChanged || lThemeInfo.size() <= 0){							
							if( file.exists() )
								file.delete();

							Utils.downloadImage_with_Get(strImg, strImgLocalPath);
							Utils.downloadImage_with_Get(strIcon, strThumbLocalPath);								
						}
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs whether or not the request succeeded: the icon flag and the FLIPBOOK_UPDATE
			// mark are set, and whatever GlobalStat now holds is appended to arrThemeList.
			SharedPreferences prefs = getSharedPreferences("stylephoto", 0);
			boolean bIsHasFrpaIcon	= prefs.getBoolean("key_flipbook_icon", false);
			if( !bIsHasFrpaIcon ){
				SharedPreferences.Editor edit = prefs.edit();
			    edit.putBoolean("key_flipbook_icon", true);
			    edit.apply();
			}
			
			com.alleno.photo.Utils.setTodayUpdateInMainPage(AlbumThemeActivity.this, "FLIPBOOK_UPDATE");		
		    arrThemeList.addAll( globalStat.getBookThemeList() );
			if( adtTheme != null )
				adtTheme.notifyDataSetChanged();
		}
    }
    
    private class TaskDeleteFile extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				if(arrPageList == null) return null;
				
				// Deletes each page's preview file; onPostExecute then finishes the activity.
				for(int i=0;i<arrPageList.size();i++){
					File file	= new File(arrPageList.get(i).getFilePath());
				    if( file.exists() )
				    	file.delete();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			finish();
		}
    }
        
    
    /**
     * Renders and saves a PNG preview for each inner page behind a non-cancelable dialog, then
     * refreshes both adapters so the grid loads the new files.
     */
    private class TaskSaveThemePage extends AsyncTask<Void, Void, Void>{
    	ProgressDialog	m_dlgWait;
    	boolean m_bIsFailed = false;
    	
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			if( m_dlgWait != null ){
				if( m_dlgWait.isShowing() )
					m_dlgWait.dismiss();
			}
			
			m_dlgWait	= new ProgressDialog(AlbumThemeActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
            m_dlgWait.setMessage("포토북 테마 구성중입니다.\n잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            try{ Thread.sleep(100); }catch(Exception e){}

            m_bIsFailed  = false; 
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Starts at 1, so the cover gets no preview; each path is built from the album id
				// and page index.
				for(int i=1;i<arrPageList.size();i++){			
					String strPath	= UtilsMe.getAlbumPagePath(m_nAlbumId, i);
					
					/**
					 * 테마 미리보기 이미지를 생성한다. 
					 */
					Bitmap bmp = getPageBitmap(arrPageList.get(i), i, 512);
					if( bmp != null ){
						Utils.saveBitmap2File(bmp, strPath, Bitmap.CompressFormat.PNG);
						bmp.recycle();
					}
					// The path is recorded even when rendering returned null.
					arrPageList.get(i).setFilePath(strPath);
				}					
			}catch(Exception e){
				e.printStackTrace();
				
				m_bIsFailed	= true;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				
				m_bIsFailed	= true;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if( m_dlgWait != null ){
				if( m_dlgWait.isShowing() )
					m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			// Any exception or out of memory error stops the remaining pages and shows an error
			// toast instead of refreshing.
			if( m_bIsFailed ){
				Toast.makeText(AlbumThemeActivity.this, "저장중 오류가 발생하였습니다.", 0).show();
				System.gc();
				return;
			}
			
			setMainAdapter();
			setThemeAdapter();
		}
    }
    
    /**
     * Finds faces in every photo of every page and stores the averaged face midpoint, scaled to
     * original pixels, on the image item for setRectToAllImageInPage.
     */
    private class TaskFaceDetating extends AsyncTask<Void, Void, Void>{
    	private ProgressDialog	m_dlgWait;
    	private boolean m_bIsFailed = false;
    	
		private FaceDetector myFaceDetect;
		private FaceDetector.Face[] myFace;
		private PointF faceMidPoint;
		/**
		 * Up to five faces are searched per photo.
		 */
		private int numberOfFace = 5;
		private int numberOfFaceDetected;
		
		private int	m_nBitmapW, m_nBitmapH;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if( m_dlgWait != null ){
				if( m_dlgWait.isShowing() )
					m_dlgWait.dismiss();
			}
			
			m_dlgWait	= new CustomProgressDialog(AlbumThemeActivity.this);
			m_dlgWait.setTitle("");
            m_dlgWait.setMessage(getResources().getString(R.string.msg_detecting_face));
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			//진행률 계산을 위한 전체 이미지 개수
			int nTotalCount	= 0;
			for(int j=0;j<arrPageList.size();j++){
				for(int i=0;i<arrPageList.get(j).getArrImageSize();i++)
					nTotalCount++;
			}

			try {
				BitmapFactory.Options opt;

				int nIdx = 0;
				for (int j = 0; j < arrPageList.size(); j++) {
					for (int i = 0; i < arrPageList.get(j).getArrImageSize(); i++) {

						AlbumImageItem trim = arrPageList.get(j).getArrImage().get(i);
						opt = new BitmapFactory.Options();
						opt.inJustDecodeBounds = true;

						// A bounds-only decode reads the original height without loading pixels.
						BitmapFactory.decodeFile(trim.getPath(), opt);
						int nOriH = opt.outHeight;

						Bitmap bmp = null;

						// Android's FaceDetector works on RGB_565 bitmaps, so a copy capped at 512
						// is decoded; a failed decode marks the photo as having no face and skips
						// the progress update.
						bmp = Utils.getSafeDecodeBitmapWithRGB_565(trim.getPath(), 512);

						if (bmp == null) {
							trim.setFaceNoDetect();
							nIdx++;
							continue;
						}

						m_nBitmapW = bmp.getWidth();
						m_nBitmapH = bmp.getHeight();

						// fRate maps detected coordinates back to original pixels. Example: an
						// original height of 4000 decoded to 512 gives 7.8125, so a midpoint y of
						// 200 becomes 1562.
						float fRate = (float) nOriH / (float) m_nBitmapH;

						faceMidPoint = new PointF();
						faceMidPoint.x = 0;
						faceMidPoint.y = 0;
						myFace = new FaceDetector.Face[numberOfFace];

						myFaceDetect = new FaceDetector(m_nBitmapW, m_nBitmapH, numberOfFace);
						numberOfFaceDetected = myFaceDetect.findFaces(bmp, myFace);

						if (bmp != null) {
							bmp.recycle();
							bmp = null;
						}

						if (numberOfFaceDetected > 0) {
							float fX = 0;
							float fY = 0;
							int nKept = 0;

							for (int k = 0; k < numberOfFaceDetected; k++) {
								FaceDetector.Face face = myFace[k];

								// Faces whose eye distance is below a twentieth of the decoded
								// width, using integer division, are ignored; the others are
								// averaged.
								if (face.eyesDistance() < m_nBitmapW / 20) {
									continue;
								}

								PointF myFacePoint = new PointF();
								face.getMidPoint(myFacePoint);

								fX += myFacePoint.x;
								fY += myFacePoint.y;
								nKept++;
							}

							// The divisor counts only the faces kept above.
							if (nKept > 0) {
								faceMidPoint.x = fX / nKept;
								faceMidPoint.y = fY / nKept;
							}
						}

						// A zero midpoint on either axis counts as no face, which also covers the
						// case where every face was filtered out.
						if (faceMidPoint.x > 0f && faceMidPoint.y > 0f) {
							trim.setFaceInfo((int)((float)faceMidPoint.x * fRate), (int)((float)faceMidPoint.y * fRate));
						} else
							trim.setFaceNoDetect();

						nIdx++;
						// Progress is the percentage of photos processed so far, posted to the
						// dialog on the UI thread.
						final int n = (int) ((nIdx * 100) / nTotalCount);
						AlbumThemeActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								m_dlgWait.setProgress(n);
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				m_bIsFailed  = true;
			} catch (OutOfMemoryError o) {
				m_bIsFailed  = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if( m_dlgWait != null ){
				if( m_dlgWait.isShowing() )
					m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			// Crop rectangles are computed, the theme selection applied and previews saved,
			// whether or not detection finished all photos.
			setRectToAllImageInPage();
			onSelectTheme();
			
			(new TaskSaveThemePage()).execute();
		}
    }
    /**
     * Computes a crop rectangle for every photo so it matches its template slot's aspect ratio,
     * centered on the detected face when there is one and on the image center otherwise.
     */
    private void setRectToAllImageInPage(){
    	for(int i=0;i<arrPageList.size();i++){
    		for(int j=0;j<arrPageList.get(i).getArrImageSize();j++){
    			AlbumImageItem imgItem = arrPageList.get(i).getArrImage().get(j);
    			
    			int orgX,orgY;
				int newX,newY,newW,newH;
				newX = 0;	newY = 0;	newW = 0;	newH = 0;
				orgX = 0;	orgY = 0;

    			BitmapFactory.Options opt = new BitmapFactory.Options();
    			opt.inJustDecodeBounds = true;
    			BitmapFactory.decodeFile(imgItem.getPath(), opt);

    			int nW,nH;
    			nW = opt.outWidth;
				nH = opt.outHeight;
				
				// For an untrimmed photo the EXIF rotation is stored; after the swap nW holds the
				// displayed height and nH the displayed width, since a 90 or 270 rotation already
				// exchanges them.
				if( !imgItem.isTrimming() ){
					imgItem.setRotation(Utils.GetExifOrientation(imgItem.getPath()));
					
					if( imgItem.getRotation() != 90 && imgItem.getRotation() != 270){
						int t	= nW;
						nW		= nH;
						nH		= t;
					}
				}else{
					// For an already trimmed photo the dimensions are swapped in every case and
					// the stored rotation is kept.
					int t	= nW;
					nW		= nH;
					nH		= t;
				}
				
				// orgX is half the displayed width and orgY half the displayed height, together
				// the image center.
				orgX = nH / 2; orgY = nW / 2;
				
				newW	= imgItem.getWidth();
				newH	= imgItem.getHeight();
				
				// fWHRate is the slot's height-to-width ratio and fOriRate the photo's displayed
				// height-to-width ratio; comparing them decides which axis keeps its full length.
				float fWHRate = (float)newH / (float)newW;
				float fOriRate = (float)nW / (float)nH;
				
				if( imgItem.isFaceDetect() == 1){
					PointF facePoint = new PointF();
	    			facePoint.x = imgItem.getFaceX();
	    			facePoint.y = imgItem.getFaceY();
	    			
					boolean bFlag = false;
					
					// A slot relatively taller than the photo keeps the full height (newH = nW)
					// and crops the width; otherwise the full width (newW = nH) is kept and the
					// height is cropped.
					if( fWHRate > fOriRate  ){					
						newW	= (int)((float)newW / (float)newH * (float)nW);
						newH	= nW;
						bFlag	= true;
					}else{
						newH	= (int)(fWHRate * (float)nH);
						newW	= nH;
					}
					
					//얼굴 위치를 중심으로 잘라낼 영역의 시작점을 정한다.
					if(bFlag){
						// The face's offset from the center goes into newY, and the crop start is
						// chosen to put the face in the middle, clamped to the edges. Example: a
						// 4000x3000 photo in a square slot keeps 3000x3000; a face at x 3200 gives
						// right end 4700, clamped to 4000, so the crop starts at 1000.
						newY	= (int)facePoint.x - orgX;
						if( newY > 0){
							int nBottom = newY + (orgX + newW/2);
							if(nBottom > nH)
								nBottom = nH;
							
							newY = nBottom - newW;
						}else{
							// With the face left of or at the center, the start is face x minus
							// half the crop width, floored at 0.
							int ntTop = orgX - newW/2;
							
							if((ntTop - Math.abs(newY)) < 0 )
								ntTop = 0;
							else
								ntTop -= Math.abs(newY);
							
							newY = ntTop;
						}
					}else{
						// The vertical crop works the same way, using the face y, the half height
						// orgY and the displayed height nW.
						newX	= (int)facePoint.y - orgY;
						if( newX > 0){
							int nRight = newX + (orgY + newH/2);
							if(nRight > nW)
								nRight = nW;
							
							newX = nRight - newH;
						}else{
							int ntLeft = orgY - newH/2;
							
							if((ntLeft - Math.abs(newX)) < 0 )
								ntLeft = 0;
							else
								ntLeft -= Math.abs(newX);
							
							newX = ntLeft;
						}
					}
					
					// The horizontal start is passed first and the vertical start second, followed
					// by the crop width and height.
					imgItem.setTrimInfo(newY, newX, newW, newH);		
				}else{
					
					if( fWHRate > fOriRate  ){
						newW	= (int)((float)newW / (float)newH * (float)nW);
						newH	= nW;
						
						// Without a face the crop is centered: for the same 4000x3000 photo in a
						// square slot the start is 2000 - 1500 = 500.
						newY = orgX - newW/2;
					}else{
						newH	= (int)(fWHRate * (float)nH);
						newW	= nH;
						
						newX = orgY - newH/2;
					}
					
					imgItem.setTrimInfo(newY, newX, newW, newH);
				}
    		}
    	}
    }
}
