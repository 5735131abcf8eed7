/*
 * Previews a 14-page photo calendar one page at a time, then composes the cover image and hands
 * the pages to an upload screen. The template layout comes from a JSON preference that
 * loadCalendar reads once, and each page's photo path is kept in three parallel arrays indexed by
 * page. showCalendar redraws the template and the photo box for the page index m_nCoverChangeCnt,
 * which arrows, swipes and returned crop results change. The order button runs TaskComposeImages
 * on a background thread; it merges the cover photo into its template, saves it as a JPEG and
 * starts the upload activity with the calendar ID and the page paths. Sticker panels from the base
 * class share the screen and hide themselves on a timer.
 */
package com.alleno.photo.calendar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseStickerActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.dialog.AlertWifiDlg;
import com.alleno.photo.info.InfosHelpActivity;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class CalendarCurlActivity extends BaseStickerActivity implements View.OnClickListener  {
	ProgressDialog m_dlgWait = null;
    private ImageView m_imvLeftBack, m_imvRightBack;
    
    
    /**
     * Index of the last page. Pages run from 0 to PAGE_CNT, so there are PAGE_CNT + 1 = 14 pages,
     * matching the 14-slot arrays below. Page 0 is the cover, page 1 the all-months page, and
     * pages 2..13 map to the entries of calendarinfo.
     */
    public static final int PAGE_CNT = 13;
    
	/**
	 * Both codes are matched against requestCode in onActivityResult, so they must stay distinct.
	 */
	public static int REQ_CODE_PHOTO_MANAGE = 10;
	public static int RESULT_FOR_CROP = 100;
	
    /**
     * Set from the CALENDAR_ID extra. A negative value closes the screen in onCreate, and any
     * other value is passed on to the upload screen as key_album_id.
     */
    private long m_nCalendarID = -1;
    private String m_strCoverPath = "";
    /**
     * Chosen source photo per page, 0 to 13. Slot 1 holds the all-months template name rather than
     * a photo.
     */
    private String[] m_arrAlbumFiles = new	 String[14];
    /**
     * Photo per page that is actually shown and composed. It starts equal to the album path and is
     * replaced by a crop file path when a crop result returns.
     */
    private String[] m_arrCropFiles = new String[14];
    /**
     * Final per-page paths sent to the upload screen. TaskComposeImages fills every slot except
     * slot 1, which loadCalendar sets to the all-months template file.
     */
    private String[] m_arrComposeFiles = new String[14];
    
    int LAYOUT_WIDTH = 0;
 	int LAYOUT_HEIGHT = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(CalendarCurlActivity.this, R.color.color_status_bar));
		}
		
        setContentView(R.layout.activity_calendar_curl);

        if(getLastNonConfigurationInstance() != null)
        {
            int nIDState = (Integer) getLastNonConfigurationInstance();
        }
        
        // The check runs before any view is wired, so an invalid launch finishes without loading
        // the calendar.
        m_nCalendarID = getIntent().getLongExtra("CALENDAR_ID", -1);
        if(m_nCalendarID < 0)
        {
            finish();
            return;
        }
        
        m_imvLeftBack = (ImageView)findViewById(R.id.iv_left_go);
        m_imvRightBack = (ImageView)findViewById(R.id.iv_right_go);
        m_imvLeftBack.setOnClickListener(this);
        m_imvRightBack.setOnClickListener(this);
        
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnAlbumOrder).setOnClickListener(this);
        findViewById(R.id.btnProductView).setOnClickListener(this);
        findViewById(R.id.btnPhotoManage).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        
        // Must be set before showCalendar, which subtracts header and margin heights from it to
        // get the height every template is scaled to.
        m_nPreviewHeight = Utils.getResolutionHeight(this);
        
        initLayout();
        
        // loadCalendar has to run before showCalendar. If loading fails it nulls the JSON fields,
        // and showCalendar then closes the activity.
        loadCalendar();
        
        showCalendar();
        
        setGoogleAnalytics("포토달력 미리보기");
    }
    
    private void initLayout() {
    	
		mSeekAlpha = (SeekBar) findViewById(R.id.seekbarRange);
		mLayoutGridViews = (LinearLayout) findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout) findViewById(R.id.layout_subbottom);
		mListStickerSet = (HListView) findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);
		mLayoutSticker = (RelativeLayout) findViewById(R.id.layoutSticker);
    	
    	initSticker();
    	ImageView imageView = (ImageView) findViewById(R.id.img_template);
    	// Swipes on the template flip pages: a right swipe goes back one page and a left swipe
    	// goes forward one. The index is clamped to 0..PAGE_CNT, and the arrow at the end reached
    	// is hidden.
    	imageView.setOnTouchListener(new OnSwipeTouchListener(CalendarCurlActivity.this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }

            public void onSwipeRight() {
        		m_imvRightBack.setVisibility(View.VISIBLE);    		
        		m_imvLeftBack.setVisibility(View.VISIBLE);
        		if(m_nCoverChangeCnt != 0)
        		{
        			m_nCoverChangeCnt--;
		            showCalendar();
        		}
        		if(m_nCoverChangeCnt == 0)
        		{
        			m_imvLeftBack.setVisibility(View.GONE); 
        		}
                super.onSwipeRight();
            }
            public void onSwipeLeft() {
        		m_imvRightBack.setVisibility(View.VISIBLE);    		
        		m_imvLeftBack.setVisibility(View.VISIBLE);
        		if(m_nCoverChangeCnt != PAGE_CNT)
        		{
        			m_nCoverChangeCnt++;
		            showCalendar();
        		}
        		if(m_nCoverChangeCnt == PAGE_CNT)
        		{
        			m_imvRightBack.setVisibility(View.GONE); 
        		}
                super.onSwipeLeft();
            }
        });
    	
    }
    
    private void initSticker() {
    	
        PointF size = CommonUtils.getDisplaySize(this);
    	
    	// Grid cells are a quarter of the display width; for example, a 1080-pixel-wide display
    	// gives 270-pixel sticker cells.
    	float gridWidth = size.x / 4.0f;
        
        int gridItemSize = (int)gridWidth;
        
        // Returning true consumes every touch on the alpha panel, so taps on it do not fall
        // through to the calendar view behind it.
        mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
        
        findViewById(R.id.layoutCurlView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on the calendar area deactivates all stickers and hides the alpha panel.
				// Returning false lets the same event go on to be handled normally.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
        });
        
        mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     	    	// Only user drags change the alpha, mapped from 0..100 to 0.0..1.0; for example,
     	    	// progress 40 gives 0.4. Programmatic progress changes and a missing sticker
     	    	// selection are ignored.
     	    	if (fromUser && currentStickerImageView != null) {
     	    		currentStickerImageView.setMyAlpha((float) (progress/100f));
     	    	}
     	    }

     	    public void onStartTrackingTouch(SeekBar seekBar) {
     	    }

     	    public void onStopTrackingTouch(SeekBar seekBar) {
     	    }
        });
        
        initStickerGrid(gridItemSize, LAYOUT_WIDTH, LAYOUT_HEIGHT);
        initStickerSetList();
    }

    private JSONObject jsonCalendarCoverInfo;
	private JSONArray jsonCalendarSubInfo;
	
    /**
     * Reads the CALENDAR_COVERPOS JSON from the stylephoto preferences and fills the three page
     * arrays from PrintContents.lstPrintFiles. Print file 0 goes to page 0, page 1 gets the
     * totalmonth template, and print file k for k ≥ 1 goes to page k+1, so the loop runs size+1
     * times. With 13 print files, pages 0..13 are filled. An empty list, more than 13 files, a
     * missing totalmonth key or malformed JSON throws inside the try and leaves both JSON fields
     * null.
     */
    public void loadCalendar()
    {
    	int i=0;
    	
    	SharedPreferences pref1 = this.getSharedPreferences("stylephoto", MODE_PRIVATE);
        try
        {
        	// With no saved value, the default {} parses, but the totalmonth lookup then throws
        	// and the catch block nulls both fields.
        	jsonCalendarCoverInfo = new JSONObject(pref1.getString("CALENDAR_COVERPOS", "{}"));
        	
        	if(!jsonCalendarCoverInfo.isNull("calendarinfo"))
        		jsonCalendarSubInfo = jsonCalendarCoverInfo.getJSONArray("calendarinfo");
        	
        	ArrayList<PrintContents.PrintFile> arrPrintFiles = (ArrayList<PrintContents.PrintFile>) PrintContents.lstPrintFiles;
        	
        	for(i=0;i<(arrPrintFiles.size()+1);i++)
        	{
        		if(i == 0)
        		{
        			m_arrAlbumFiles[i] = arrPrintFiles.get(i).m_strFullPath;
	            	m_arrCropFiles[i] = arrPrintFiles.get(i).m_strFullPath;
	            	m_arrComposeFiles[i] = "";
        		}
        		else if(i==1)
        		{
        			m_arrAlbumFiles[i] = jsonCalendarCoverInfo.getString("totalmonth");
        			m_arrCropFiles[i] = jsonCalendarCoverInfo.getString("totalmonth");
        			m_arrComposeFiles[i] = Utils.getCalendarSDCardFullPath(jsonCalendarCoverInfo.getString("totalmonth"));
        		}
        		else
        		{
		        	m_arrAlbumFiles[i] = arrPrintFiles.get(i-1).m_strFullPath;
	            	m_arrCropFiles[i] = arrPrintFiles.get(i-1).m_strFullPath;
	            	m_arrComposeFiles[i] = "";
        		}
	        }
        } catch (Exception e) {
			e.printStackTrace();
			jsonCalendarCoverInfo = null;
			jsonCalendarSubInfo = null;
		}
    }
    
    /**
     * Current page index, 0..PAGE_CNT. Arrows, swipes and crop results change it, and showCalendar
     * and the arrow visibility logic read it.
     */
    int m_nCoverChangeCnt = 0;
    int m_nPreviewHeight = 0;

    /**
     * Redraws the page at m_nCoverChangeCnt. The template image is scaled to fill the available
     * height, and the page's photo is placed in an ImageView positioned over the template's photo
     * box. For example, a 1920-pixel preview height with 200 + 60 pixels of header and bottom
     * margin leaves 1660 pixels; a 1500x2000 template then has ratio 0.83 and is shown 1245 wide.
     */
    public void showCalendar()
    {
    	// Both JSON parts are required. If loading failed, the screen closes without a transition
    	// animation.
    	if((jsonCalendarCoverInfo == null) || (jsonCalendarSubInfo == null))
    	{
            finish();
			overridePendingTransition(0, 0);
			return;
    	}
    	
    	ImageView imgTemplete = (ImageView) findViewById(R.id.img_template);
    	ImageView imgSide = (ImageView) findViewById(R.id.img_source);
    	imgSide.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	
    	
        int nLeft = 0, nRight = 0, nTop = 0, nBottom = 0;
        String strSrcImageName;
        
        String strSrcImagePath;
        Bitmap bmpSource=null;
        
        int nResWidth = 0;
        
        
		int nPreviewY_Top = getResources().getDimensionPixelSize(R.dimen.preview_header) + getResources().getDimensionPixelSize(R.dimen.preview_20dp); 
		int nPreviewY_Bottom = getResources().getDimensionPixelSize(R.dimen.preview_20dp);
		int nDivisionHeight = m_nPreviewHeight - nPreviewY_Top - nPreviewY_Bottom; 
		
		nResWidth = Utils.getResolutionWidth(CalendarCurlActivity.this); 
		
        try {
        	double fResizeRatio = 1;
        	int nSourceWidth=0,nSourceHeight=0;
        	
        	// Pages 0 and 1 share the cover box csx/csy/cex/cey but use different templates, cover
        	// and totalmonth.
        	if((m_nCoverChangeCnt == 0) || (m_nCoverChangeCnt==1))
        	{
        		if(m_nCoverChangeCnt == 0)
        			strSrcImageName = jsonCalendarCoverInfo.getString("cover");
        		else
        			strSrcImageName = jsonCalendarCoverInfo.getString("totalmonth");
        		
                nLeft = jsonCalendarCoverInfo.getInt("csx");
                nTop = jsonCalendarCoverInfo.getInt("csy");
                nRight = jsonCalendarCoverInfo.getInt("cex");
                nBottom = jsonCalendarCoverInfo.getInt("cey");
                strSrcImagePath = Utils.getCalendarSDCardFullPath(strSrcImageName);
                
                File fileSrc = new File(strSrcImagePath);
                nSourceWidth = Utils.GetImageWidth(strSrcImagePath);
    			nSourceHeight = Utils.GetImageHeight(strSrcImagePath);
    			
    			Log.d("Temp Size", "Width = " + nSourceWidth + ", Height = " + nSourceHeight);
    			
    			// This height-fit ratio is also used to scale the photo box from template pixels
    			// to screen pixels, which keeps the box aligned with the scaled template.
    			fResizeRatio = (double)nDivisionHeight/nSourceHeight;
    			
                // A missing template file shows a message and closes the screen. This check comes
                // after the size reads above.
                if (!fileSrc.exists())
                {
        			Toast.makeText(CalendarCurlActivity.this, "포토달력을 적재할수 없습니다.  다시 시도해주세요", Toast.LENGTH_LONG).show();
        			finish();
        			overridePendingTransition(0, 0);
        			return;
                }
                
                bmpSource = Utils.getSafeDecodeBitmap(strSrcImagePath, nDivisionHeight);
    			imgTemplete.setImageBitmap(bmpSource);
    			
    			ViewGroup.LayoutParams pa = imgTemplete.getLayoutParams();
    			pa.width = (int)(nSourceWidth*fResizeRatio);
    			pa.height = nDivisionHeight;
    			
        	}
        	else
        	{
        		// Pages 2..13 read calendarinfo entry page-2, so that array needs at least 12
        		// entries. A shorter array throws a JSONException, which is only logged, and the
        		// previously drawn template stays on screen.
        		JSONObject jsonCalendarCurObject = jsonCalendarSubInfo.getJSONObject(m_nCoverChangeCnt-2);
                strSrcImageName = jsonCalendarCurObject.getString("img");
        		
                nLeft = jsonCalendarCurObject.getInt("sx");
                nTop = jsonCalendarCurObject.getInt("sy");
                nRight = jsonCalendarCurObject.getInt("ex");
                nBottom = jsonCalendarCurObject.getInt("ey");
                strSrcImagePath = Utils.getCalendarSDCardFullPath(strSrcImageName);
                
                File fileSrc = new File(strSrcImagePath);
                nSourceWidth = Utils.GetImageWidth(strSrcImagePath);
    			nSourceHeight = Utils.GetImageHeight(strSrcImagePath);
    			
    			fResizeRatio = (double)nDivisionHeight/nSourceHeight;
    			
                if (!fileSrc.exists())
                {
        			Toast.makeText(CalendarCurlActivity.this, "포토달력을 적재할수 없습니다.  다시 시도해주세요", Toast.LENGTH_LONG).show();
        			finish();
        			overridePendingTransition(0, 0);
        			return;
                }
                
                bmpSource = Utils.getSafeDecodeBitmap(strSrcImagePath, nDivisionHeight);
    			imgTemplete.setImageBitmap(bmpSource);
    			
    			ViewGroup.LayoutParams pa = imgTemplete.getLayoutParams();
    			pa.width = (int)(nSourceWidth*fResizeRatio);
    			pa.height = nDivisionHeight;
        	}
        	
        	// Page 1 has no photo, so its photo view is cleared. Every other page scales the box
        	// coordinates; for example, a box left edge of 300 template pixels at ratio 0.83
        	// becomes 249.
        	if(m_nCoverChangeCnt != 1)
        	{
        		
            	nLeft = (int)(nLeft*fResizeRatio);
            	nRight = (int)(nRight*fResizeRatio);
            	nTop = (int)(nTop*fResizeRatio);
            	nBottom = (int)(nBottom*fResizeRatio);
            	
    			// Half of the screen width left over by the scaled template is added to the left
    			// margin, which matches a template centred horizontally. For example, a 1080-wide
    			// screen and a 900-wide template give 90 pixels.
    			int nMarginLeft = (nResWidth - (int)(nSourceWidth*fResizeRatio))/2;
    			
    			// The crop path rather than the album path is shown, so a returned crop appears
    			// immediately.
    			strSrcImagePath = m_arrCropFiles[m_nCoverChangeCnt];
    			Bitmap bmpCover = Utils.GetCalendarBitmap(strSrcImagePath, nRight-nLeft, nBottom-nTop);
    			
    			// The photo file's EXIF orientation is applied after decoding, so the bitmap is
    			// turned to match the orientation recorded in the file.
    			int nRotate = Utils.GetExifOrientation(m_arrCropFiles[m_nCoverChangeCnt]);
    			
    			bmpCover = Utils.GetRotatedBitmap(bmpCover, nRotate);
    			
    			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)imgSide.getLayoutParams();
    			
    			params.height = nBottom - nTop;
    			params.width = nRight - nLeft;
    			params.setMargins(nLeft+nMarginLeft, nTop, 0, 0);
    			
    			imgSide.setScaleType(ImageView.ScaleType.CENTER_CROP);    			
    			imgSide.setLayoutParams(params);
    			imgSide.setImageBitmap(bmpCover);
    			
    			// Remembers the on-screen photo box size of the last drawn page.
    			m_fSideWidth = nRight - nLeft;
    			m_fSideHeight = nBottom - nTop;
        	}
        	else
        	{
        		imgSide.setImageBitmap(null);
        	}
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
    
    @Override
    public void onBackPressed()
    {
        goBack();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A crop result carries the page it belongs to in PhotoPos. That page becomes current, its
		// crop path is replaced by the temp crop file for that index, and it is redrawn. A missing
		// PhotoPos closes the screen.
		if(resultCode == RESULT_OK) {
			if(requestCode == RESULT_FOR_CROP) {
				m_nCoverChangeCnt = data.getIntExtra("PhotoPos", -1);
				
				if(m_nCoverChangeCnt == -1)
				{
					finish();
					overridePendingTransition(0, 0);
					return;
				}
				
				m_arrCropFiles[m_nCoverChangeCnt] = UtilsMe.getCalendarCropTempPath(m_nCoverChangeCnt);
				showCalendar();
			}
			else if(requestCode == REQ_CODE_PHOTO_MANAGE) {
				// The photo manager returns whole replacement arrays for both album and crop
				// paths, and the current page is redrawn with them.
				m_arrAlbumFiles = data.getStringArrayExtra("photos");
				m_arrCropFiles = data.getStringArrayExtra("cropphotos");
				showCalendar();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
	        goBack();
			break;
		case R.id.btnProductView:{
			// Opens the print information page inside the help screen.
			final Intent intent = new Intent(CalendarCurlActivity.this, InfosHelpActivity.class);
	    	intent.putExtra("key_request_url", "https://app.calendar-print.example:8443/API2/InfoPrint.asp");
			overridePendingTransition(0, 0);
	        startActivity(intent);
	        }break;
		case R.id.btnAlbumOrder:
			// If the notice has been turned off for good, composing starts at once. Otherwise a
			// notice chosen by Wi-Fi state is shown, and composing starts only if the dialog
			// reports a positive result when it is dismissed.
			if (true == Utils.isNoMoreShow(CalendarCurlActivity.this, GlobalConst.NO_MORE_SHOW_CALENDAR_ORDER)) {
				new TaskComposeImages().execute();
			} else {
				AlertWifiDlg dlg;
				if (Utils.isConnectedOnWifi(CalendarCurlActivity.this)) {
					dlg = new AlertWifiDlg(CalendarCurlActivity.this, R.string.notice_order_wifi_yes, true, false);
				} else {
					dlg = new AlertWifiDlg(CalendarCurlActivity.this, R.string.notice_order_wifi_no, true, true);
				}
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						boolean result = ((AlertWifiDlg) dialog).m_bResult;
						if (result) {
							new TaskComposeImages().execute();
						}
					}
				});
				dlg.show();
			}
			break;
		case R.id.btnPhotoManage:	// 사진선택
			
			// Remembers the current cover photo before the manager can replace the album array.
			m_strCoverPath = m_arrAlbumFiles[0];
			Intent intent = new Intent(CalendarCurlActivity.this, CalendarPhotoManageActivity.class);
			intent.putExtra("photos", m_arrAlbumFiles);
			intent.putExtra("crop_photos", m_arrCropFiles);
			startActivityForResult(intent, REQ_CODE_PHOTO_MANAGE);
			break;
		case R.id.iv_left_go:
			// Arrow taps move one page, clamped the same way as swipes.
			if(m_nCoverChangeCnt != 0)
			{
				m_nCoverChangeCnt--;
	            showCalendar();
			}
			break;
		case R.id.iv_right_go:
			if(m_nCoverChangeCnt != PAGE_CNT)
			{
				m_nCoverChangeCnt++;
	            showCalendar();
			}
			break;
		case R.id.btnEdit:
			break;
        case R.id.btn_sticker:
        	// Toggling the sticker set list always closes the sticker grid and alpha panel first.
        	// Showing the list also starts the auto-hide timer.
        	mLayoutGridViews.setVisibility(View.GONE);
        	mLayoutAlpha.setVisibility(View.GONE);
        	if(mListStickerSet.getVisibility() == View.VISIBLE){
        		mListStickerSet.setVisibility(View.GONE);
        	}else{
        		mListStickerSet.setVisibility(View.VISIBLE);
        		setTimeForHideMenu();
        	}
        	break;
		}
		
		// After every click the arrows are recomputed: both are shown, then the left one is hidden
		// on page 0 and the right one on the last page.
		m_imvLeftBack.setVisibility(View.VISIBLE);			
		m_imvRightBack.setVisibility(View.VISIBLE);
		if(m_nCoverChangeCnt == 0)
		{
			m_imvLeftBack.setVisibility(View.GONE);
		}
		else if(m_nCoverChangeCnt == PAGE_CNT)
		{
			m_imvRightBack.setVisibility(View.GONE);
		}
	}
    
    /**
     * Fires 5 seconds after setTimeForHideMenu and hides the set list with a fade. If the sticker
     * grid is open it waits another 5 seconds instead, so the list stays while the user browses
     * stickers.
     */
    Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutGridViews.getVisibility() != View.VISIBLE) {
				if(mListStickerSet.getVisibility() == View.VISIBLE) {
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(CalendarCurlActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			} else {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
	};
	
	@Override
	public void setTimeForHideMenu(){
		// Removing the pending message first keeps a single timer, so each call restarts the
		// 5-second countdown.
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
    
    private float m_fSideWidth, m_fSideHeight;
    
    private void goBack()
    {
        finish();
    }
    
 // Screen지정된 Layout을 켑쳐
	public Bitmap getViewBitmap(View v) { 
	    // Copies a view's current drawing into a new bitmap. Caching is forced on and the cache
	    // background made transparent for the capture; an existing cache with a coloured
	    // background is discarded so it gets rebuilt. Both settings are restored afterwards, and
	    // null is returned when no cache can be built.
	    v.clearFocus();
	    v.setPressed(false);
	    
	    boolean willNotCache = v.willNotCacheDrawing();
	    v.setWillNotCacheDrawing(false);
	    
	    // Reset the drawing cache background color to fully transparent
	    // for the duration of this operation
	    int color = v.getDrawingCacheBackgroundColor();
	    v.setDrawingCacheBackgroundColor(0);
	    
	    if (color != 0) {
	        v.destroyDrawingCache();
	    }
	    v.buildDrawingCache();
	    Bitmap cacheBitmap = v.getDrawingCache();
	    if (cacheBitmap == null) { 
	        return null; 
	    }
	    
	    // The cache is destroyed just below, so its pixels are first copied into an independent
	    // bitmap.
	    Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
	    // Restore the view
	    v.destroyDrawingCache();
	    v.setWillNotCacheDrawing(willNotCache);
	    v.setDrawingCacheBackgroundColor(color);
	    
	    return bitmap;
	    
  }
	
	
    /**
     * 
     * Proxy function for calling asynchronously image composite.
     * 달력을 만들고 주문을 위한 과정(복사 등등)..
     *
     */
    private class TaskComposeImages extends AsyncTask<Void, Void, Void>
	{
    	/**
    	 * Separate from the activity's field of the same name; this one is created in
    	 * onPreExecute.
    	 */
    	ProgressDialog m_dlgWait;
    	String m_strRep;
    	/**
    	 * Set by doInBackground on any Throwable and read in onPostExecute to skip the upload.
    	 */
    	boolean m_isFailed = false;
    	
    	@Override
		protected void onPreExecute() {
    		super.onPreExecute();
    		if (m_dlgWait != null) m_dlgWait.dismiss();
    		// Not cancellable, so the user cannot act on the calendar while pages are being
    		// composed.
    		m_dlgWait = new ProgressDialog(CalendarCurlActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("포토달력 적용중입니다..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
			String strOldImgPath;
			
			// Walks all 14 page slots. Only page 0 does image work, page 1 keeps the path set by
			// loadCalendar, and the other pages copy their crop paths.
			for(int i=0;i<m_arrCropFiles.length;i++)
			{
				if(i == 0)
				{
					// Page 0's upload path is the cover crop itself; the merged cover is written
					// to a separate file below.
					m_arrComposeFiles[i] = m_arrCropFiles[i];
					
					//Compose Cover
					strOldImgPath = Utils.getCalendarSDCardFullPath(jsonCalendarCoverInfo.getString("cover"));
					
	                int nLeft = jsonCalendarCoverInfo.getInt("csx");
	                int nTop = jsonCalendarCoverInfo.getInt("csy");
	                int nRight = jsonCalendarCoverInfo.getInt("cex");
	                int nBottom = jsonCalendarCoverInfo.getInt("cey");
	                
	                int nOImgWidth, nOImgHeight;
					
					nOImgWidth = Utils.GetImageWidth(strOldImgPath);
					nOImgHeight = Utils.GetImageHeight(strOldImgPath);
					
					// The cover template is decoded with a size argument of 800. fRateOld maps
					// coordinates from the template file's full size to the decoded size; for
					// example, a 2400-wide file decoded 800 wide gives 1/3.
					Bitmap bmpOldBitmap = Utils.getSafeDecodeBitmap(strOldImgPath, 800);
					
					float fRateOld = (float)bmpOldBitmap.getWidth() / (float)nOImgWidth;
					
					Bitmap mergeBitmap = Bitmap.createBitmap(bmpOldBitmap.getWidth(), bmpOldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas comboBitmap = new Canvas(mergeBitmap);
					
					
					String strNewImgPath = m_arrCropFiles[i];
					
					Bitmap bmpNewFitBitmap = Utils.getSafeDecodeBitmap(strNewImgPath, 800);
					
					// The cover box in decoded pixels. The photo is then scaled to cover the box
					// fully, keeping its aspect ratio and spilling equally past the shorter sides.
					float fWd = (nRight - nLeft) * fRateOld;
					float fHg = (nBottom - nTop) * fRateOld;
					float fDstLeft, fDstTop, fDstRight, fDstBottom;
					
					float fNewRate = fWd/fHg;
					
					// A photo relatively wider than the box is scaled to the box height. For
					// example, a 400x300 box and an 800x400 photo give scale 0.75 and a 600-wide
					// image, with 100 pixels of overflow on each side. The else branch does the
					// same vertically for a taller photo.
					if(fNewRate < (float)bmpNewFitBitmap.getWidth()/(float)bmpNewFitBitmap.getHeight()) {
						float fNewRatio1 = fHg/bmpNewFitBitmap.getHeight();
						fDstLeft = (nLeft*fRateOld) - ((bmpNewFitBitmap.getWidth()*fNewRatio1-fWd)/2);
						fDstTop = (nTop*fRateOld);
						fDstRight = (nRight*fRateOld) + ((bmpNewFitBitmap.getWidth()*fNewRatio1-fWd)/2);
						fDstBottom = (nBottom*fRateOld);
						comboBitmap.drawBitmap(bmpNewFitBitmap, new Rect(0, 0, bmpNewFitBitmap.getWidth(), bmpNewFitBitmap.getHeight()), new RectF(fDstLeft,fDstTop,fDstRight,fDstBottom), null);
					}
					else {
						float fNewRatio1 = fWd/bmpNewFitBitmap.getWidth();
						fDstLeft = (nLeft*fRateOld);
						fDstTop = (nTop*fRateOld) - ((bmpNewFitBitmap.getHeight()*fNewRatio1-fHg)/2);
						fDstRight = (nRight*fRateOld);
						fDstBottom = (nBottom*fRateOld) + ((bmpNewFitBitmap.getHeight()*fNewRatio1-fHg)/2);
						comboBitmap.drawBitmap(bmpNewFitBitmap, new Rect(0, 0, bmpNewFitBitmap.getWidth(), bmpNewFitBitmap.getHeight()), new RectF(fDstLeft,fDstTop,fDstRight,fDstBottom), null);
					}
					
					// Drawing the template last puts it over the photo, so the photo shows only
					// where the template has transparent pixels.
					comboBitmap.drawBitmap(bmpOldBitmap, 0f, 0f, null);
					
					
					// Any earlier composite is deleted and replaced with a full-quality JPEG. The
					// stream is closed in finally even if compress or flush throws.
					String calendarComposePath = Utils.getCalendarCoverComposePath();
					OutputStream fOut = null;
					File file = new File(calendarComposePath);
					if(file.exists())
						file.delete();
					
					fOut = new FileOutputStream(file);
					try {
						mergeBitmap.compress (Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush ();
					} finally {
						fOut.close ();
					}
				}
				else
				{
					if(i==1)
					{
						// the total-month page keeps the path set in loadCalendar()
					}
					else
					{
						m_arrComposeFiles[i] = m_arrCropFiles[i];
					}
				}
			}
			
			}
			catch (Throwable e)
			{
				// Throwable is caught, so memory errors from decoding also end in the failure path
				// instead of escaping the task.
				if (m_dlgWait != null && m_dlgWait.isShowing()) {
					m_dlgWait.dismiss();
				}
				e.printStackTrace();
				m_isFailed = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null && m_dlgWait.isShowing()) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			
			// On failure the screen closes without starting the upload.
			if (m_isFailed) {
				finish();
				return;
			}
			
			// Passes the calendar ID and the per-page paths. This screen then finishes, so leaving
			// the upload screen does not return to the preview.
			Intent intent = new Intent(CalendarCurlActivity.this, CalendarUploadProgressActivity.class);
			intent.putExtra("key_album_id", m_nCalendarID);
			intent.putExtra("ComposePath", m_arrComposeFiles);
			startActivity(intent);
			finish();
		}
	}
}
