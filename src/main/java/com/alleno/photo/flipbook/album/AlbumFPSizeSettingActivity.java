/*
 * Lets the user pick a flip-book size from a spinner, preview that size's sample pages as two-page
 * spreads in a cover-flow view, see its price, and go on to photo selection after naming the
 * album. InitView either runs TaskPhotoBookThemeInfo, whose onPostExecute calls setCoverInfo, or
 * calls setCoverInfo directly. Each size choice runs selectSizeTypeUI: getSize writes the item,
 * cover and padding fields, makeTemplateImageArray rebuilds the page list and starts
 * TaskImageDownload, and setPriceInfo fills the labels. When the download ends, showFlickingView
 * builds or refreshes TemplatePhotoAdapter, which reads the page list two entries per spread and
 * the sizing fields getSize wrote.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.item.TemplateImage;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.dialog.AlbumRenameDlg;
import com.alleno.photo.flipbook.item.AlbumSizeInfo;
import com.alleno.photo.flipbook.item.ThemeInfo;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFPSizeSettingActivity extends com.alleno.photo.BaseActivity implements View.OnClickListener{

	Spinner coverSpinner, sizeSpinner;
	GlobalStat globalStat;

	/**
	 * Groups thousands with commas and no decimals, so a price of 15000 shows as "15,000".
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	/**
	 * Spinner position of the chosen size; it indexes m_Sizelst and is passed on unchanged as
	 * key_size_id.
	 */
	private int curSizeType = 0;
	int m_nTidx ;
	private int pIdx;
	private int m_nMaxPage;
	private int m_nMinPage;

	/**
	 * Flat page list read in pairs by the adapter; makeTemplateImageArray replaces it with a new
	 * list on each size change.
	 */
	private List<TemplateImage> m_lstTemplatePhoto = null;
	private TemplatePhotoAdapter adapter = null;

	private FancyCoverFlow m_flickingView = null;

	private String title = "";
	private ImageButton btnNext;
	private ImageButton btnPrev;

	private TextView tvCurrentPage;
	/**
	 * Index of the selected spread, written by the cover-flow selection listener and read by the
	 * prev/next buttons.
	 */
	private int mCurrentPos;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The fields from here to m_nFlickingCoverHeight are all written by getSize and read by
	 * TemplatePhotoAdapter, so getSize must run before the adapter is built or refreshed.
	 */
	private int m_nPaddingTop ;
	private int m_nPaddingLeftRight ;

	private int m_nPaddingBottom ;

	private int m_nFlickingItemWidth ;
	private int m_nFlickingItemHeight ;
	private int m_nFlickingItemSpacing ;

	private int m_nPaddingCoverTop ;
	private int m_nPaddingCoverLeftRight ;

	private int m_nPaddingCoverBottom ;

	private int m_nFlickingCoverWidth ;
	private int m_nFlickingCoverHeight ;

	/**
	 * Size entries shown in the spinner; setPriceInfo and makeTemplateImageArray index it with
	 * curSizeType.
	 */
	List<AlbumSizeInfo> m_Sizelst;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window.setStatusBarColor only exists from API 21, so older devices keep the default
		// status bar.
		if(Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}
		setContentView(R.layout.activity_album_size_setting);
		globalStat = (GlobalStat)getApplication();
		// Starts empty; it is only replaced once a size's sample list is known.
		m_lstTemplatePhoto = new ArrayList<TemplateImage>();

		// Failed loads show the default picture; hits are cached in memory and on disk, and each
		// size change rebuilds the adapter from the same URLs.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_default_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)																 
				.build();

		InitView();

		setGoogleAnalytics("디자인 포토북 상세");
	}

	/**
	 * Splits the screen area between the top and bottom bars into page, cover and padding sizes,
	 * scaling paddings from fixed reference artwork sizes (458, 592, 655, 917 for pages; 610, 685
	 * for covers).
	 */
	private void getSize(){
		int nViewCount = 2 ;

		int nWidthPx = Utils.getScreenWidth(this);
		int nHeightPx = Utils.getScreenHeight(this);

		ViewGroup m_rl = (ViewGroup) findViewById(R.id.layoutTopBar);
		ViewGroup m_rlBottom = (ViewGroup) findViewById(R.id.layoutBottomBar);
		// Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the bars their natural height
		// before the layout pass has run.
		m_rl.measure(0, 0);
		m_rlBottom.measure(0, 0);

		int nStatusBarHeight = Utils.getStatusBarHeight(this);
		// Height left for the cover flow: screen height minus both bars and the status bar.
		int nHeight = nHeightPx - m_rl.getMeasuredHeight() - m_rlBottom.getMeasuredHeight() - nStatusBarHeight ;

		int nPadding = nHeight / 48 ;

		int nRealHeight = nHeight - (nPadding * 2) ;

		// nViewCount is 2, so this is the width one page of a spread may take.
		int nRealWidth = (nWidthPx - Utils.DPFromPixel(this, 10)) / nViewCount ;

		float fRate = 0 ;

		fRate = (float)nRealHeight / nRealWidth ;

		// A quarter of the screen width, e.g. 270 px on a 1080 px screen; also passed to the cover
		// flow as its item spacing.
		m_nFlickingItemSpacing = nWidthPx / (2 * nViewCount) ;

		// Tall area: sizes come from the width. E.g. 1080 px wide with a 40 px margin gives 520,
		// padding (int)(21*520/458)=23, page 497x497, fRate 497/592≈0.84, top 13, bottom 39.
		if (fRate >= 1) // available height is at least the half-screen width
		{
			// The margin is taken again here, so this width replaces the one used for fRate above.
			nRealWidth = (nWidthPx - Utils.DPFromPixel(this, 15)) / nViewCount ;

			m_nPaddingLeftRight = (int)(21 * ((float)nRealWidth / (float)458)) ;

			nRealWidth -= m_nPaddingLeftRight ;

			// Pages are square: dividing by 4 and multiplying by 4 leaves the width unchanged
			// apart from float rounding.
			nRealHeight = (int)((float)nRealWidth / 4.f * 4.f) ;

			fRate = (float)nRealHeight / 592.f ;

			m_nPaddingTop = (int)(16 * fRate) ;
			m_nPaddingBottom = (int)(47 * fRate) ;

			m_nFlickingItemWidth = nRealWidth ;
			m_nFlickingItemHeight = nRealHeight ;

			// Recomputed because nRealWidth was reduced by the page padding; the cover starts from
			// the full half width.
			nRealWidth = (nWidthPx - Utils.DPFromPixel(this, 15)) / nViewCount ;

			// Continuing the example, 520 gives cover padding (int)(22*520/685)=16 per side, cover
			// width 488, fRate 0.8, top 6, bottom 29.
			m_nPaddingCoverLeftRight = (int)(22 * ((float)nRealWidth / (float)685)) ;

			nRealWidth -= m_nPaddingCoverLeftRight * 2 ;

			nRealHeight = (int)((float)nRealWidth / 4.f * 4.f) ;

			fRate = (float)nRealHeight / 610.f ;

			m_nPaddingCoverTop = (int)(8 * fRate) ;
			m_nPaddingCoverBottom = (int)(37 * fRate) ;

			m_nFlickingCoverWidth = nRealWidth ;
			m_nFlickingCoverHeight = nRealHeight ;
		}
		else if (fRate < 1) // sizes are derived from the available height
		{
			// Wide area: sizes come from the height, with first-pass paddings scaled from a 655
			// reference.
			fRate = (float)nRealHeight / 655.f ;

			m_nPaddingTop = (int)(16 * fRate) ;
			m_nPaddingBottom = (int)(47 * fRate) ;

			nRealHeight -= m_nPaddingTop + m_nPaddingBottom ;

			// Kept so the cover can be sized from the same height after the page values overwrite
			// nRealHeight.
			int nContentHeight = nRealHeight ;

			// Starts from a square page as tall as the content, then gives up one item spacing so
			// neighbours fit.
			nRealWidth = (int)((float)nRealHeight / 4.f * 4.f) ;
			nRealWidth -= m_nFlickingItemSpacing ;

			// The padding is scaled against both pages of the spread, hence the width is doubled
			// before dividing by 917.
			m_nPaddingLeftRight = (int)(21 * (((float)nRealWidth * 2) / (float)917)) ;

			nRealWidth -= m_nPaddingLeftRight ;

			nRealHeight = (int)((float)nRealWidth / 4.f * 4.f) ;

			// Paddings are recomputed from the final page height, replacing the first-pass values
			// from the 655 reference.
			fRate = (float)nRealHeight / 592.f ;

			m_nPaddingTop = (int)(16 * fRate) ;
			m_nPaddingBottom = (int)(47 * fRate) ;

			m_nFlickingItemWidth = nRealWidth ;
			m_nFlickingItemHeight = nRealHeight ;

			// Cover paddings are derived from the saved content height, not the shrunken page
			// height.
			fRate = (float)nContentHeight / 655.f ;

			m_nPaddingCoverTop = (int)(8 * fRate) ;
			m_nPaddingCoverBottom = (int)(37 * fRate) ;

			// Cover width starts equal to the content height left after the cover paddings.
			nRealWidth = (int)((float)(nContentHeight - m_nPaddingCoverTop - m_nPaddingCoverBottom) / 4.f * 4.f) ;

			// Doubled width against the 685 reference, subtracted once here.
			m_nPaddingCoverLeftRight = (int)(22 * (((float)nRealWidth * 2) / (float)685)) ;

			nRealWidth -= m_nPaddingCoverLeftRight ;

			nRealHeight = (int)((float)nRealWidth / 4.f * 4.f) ;

			fRate = (float)nRealHeight / 610.f ;

			m_nPaddingCoverTop = (int)(8 * fRate) ;
			m_nPaddingCoverBottom = (int)(37 * fRate) ;

			m_nFlickingCoverWidth = nRealWidth ;
			m_nFlickingCoverHeight = nRealHeight ;
		}
	}

	/**
	 * Sets up the title bar and buttons, then loads size data either through the network task or
	 * straight from GlobalStat.
	 */
	private void InitView(){
		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setSelected(true);
		txtTopTitle.setText(getString(R.string.title_album_design_select));

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		// The cover-type selector is not used on this screen.
		findViewById(R.id.reCoverType).setVisibility(View.GONE);
		findViewById(R.id.btnMake).setOnClickListener(this);
		// set Size
		sizeSpinner = (Spinner)findViewById(R.id.spinnersize);
		tvCurrentPage = (TextView) findViewById(R.id.tvCurrentPage);
		
		// When Utils.isTodayUpdateInMainPage returns false for the FLIPBOOK_UPDATE key, theme info
		// is fetched first and setCoverInfo runs when that task ends.
		if(!Utils.isTodayUpdateInMainPage(this, "FLIPBOOK_UPDATE")){
			
			new TaskPhotoBookThemeInfo().execute();
		}else
			setCoverInfo();
	}

	/**
	 * Runs after every TaskImageDownload: the first call creates the adapter and selection
	 * listener, later calls reuse them.
	 */
	private void showFlickingView(){

		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		m_flickingView = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		// Reset on every call, so the refresh branch below always returns to spread 0 after a size
		// change.
		mCurrentPos = 0;
		// Spread 0 is selected first, so there is nothing before it.
		btnPrev.setVisibility(View.GONE);

		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mCurrentPos > 0) {
					m_flickingView.setSelection(mCurrentPos - 1);
				}
			}
		});
		
		

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The last spread index is size/2 - 1; with 10 entries there are 5 spreads and
				// Next moves only while the position is below 4.
				if (mCurrentPos < (m_lstTemplatePhoto.size() / 2) - 1) {
					m_flickingView.setSelection(mCurrentPos + 1);
				}
			}
		});
		// The adapter's field initializers copy the sizes getSize produced at this moment; later
		// sizes reach it through its notifyDataSetChanged override.
		if (adapter == null) {
			adapter = new TemplatePhotoAdapter();
			m_flickingView.setAdapter(adapter);
			m_flickingView.setSpacing(m_nFlickingItemSpacing);

			m_flickingView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mCurrentPos = position;

					if (mCurrentPos == 0) {
						btnPrev.setVisibility(View.GONE);
					} else {
						btnPrev.setVisibility(View.VISIBLE);
					}
					// Shows position as "current/total", e.g. "3/5" for the third of five spreads.
					tvCurrentPage.setText(String.valueOf((mCurrentPos+1)) +"/"+ m_lstTemplatePhoto.size()/2);

					// Next is hidden on the last spread so the buttons never select past the end.
					if (mCurrentPos == (m_lstTemplatePhoto.size()/2) - 1) {
						btnNext.setVisibility(View.GONE);
					} else {
						btnNext.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			// The override recomputes spread and cover sizes from the fields getSize just rewrote
			// before the views are redrawn.
			adapter.notifyDataSetChanged();
			m_flickingView.setSelection(mCurrentPos);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The ImageLoader instance is shared, so this drops every bitmap it holds in memory,
			// not just this screen's.
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	private void goBack(){
		finish();
	}

	/**
	 * Fills the size spinner from GlobalStat and shows the first size.
	 */
	private void setCoverInfo(){
		// set Size
		
		ArrayList<AlbumSizeInfo> sizeList = globalStat.getBookSizeList();
		m_Sizelst = globalStat.getBookSizeList();
		// With no size list, the spinner stays empty and no preview, price or download is shown.
		if(sizeList == null)
		return;
		
		PhotobooksizeAdapter sizelistadapter = new PhotobooksizeAdapter(this, R.layout.album_spinner_item, R.id.text_title, sizeList);
		sizelistadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sizeSpinner.setAdapter(sizelistadapter);
		// Every pick rebuilds sizes, pages and prices for the new position.
		sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
				curSizeType = position;
				selectSizeTypeUI();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
				
		// Shows position 0 right away, since curSizeType is still 0 here.
		selectSizeTypeUI();
	}

	/**
	 * Reads price, extra price and size name from the chosen entry; page limits come from
	 * GlobalStat for every size.
	 */
	private void setPriceInfo(){
		int price = m_Sizelst.get(curSizeType).getPrice();
		int addprice = m_Sizelst.get(curSizeType).getAddprice();
		TextView tv_price = (TextView)findViewById(R.id.tv_price);
		TextView tv_addPrice = (TextView)findViewById(R.id.tv_addPrice);

		// Prices get the "원" suffix after comma grouping.
		tv_price.setText(commaFormatter.format(price)+"원");
		tv_addPrice.setText(commaFormatter.format(addprice)+"원");
		TextView tv_mincount = (TextView)findViewById(R.id.tv_mincount);
		// Fixed text for every size; it matches the key_count of 30 passed when the album is made.
		tv_mincount.setText("30장");
		TextView tv_size = (TextView)findViewById(R.id.tv_size);
		tv_size.setText(m_Sizelst.get(curSizeType).getSize());
		TextView tv_page= (TextView)findViewById(R.id.tv_page);
		tv_page.setText("최소 "+String.valueOf(globalStat.getBookBasicPage())+"P~최대 " +String.valueOf(globalStat.getBookMaxPage())+"P");

	}

	/**
	 * Order matters: sizes first, because the download started by makeTemplateImageArray ends in
	 * showFlickingView, which reads them.
	 */
	private void selectSizeTypeUI()
	{
		getSize();
		makeTemplateImageArray();
		setPriceInfo();
	}

	/**
	 * Rebuilds the flat list read two entries at a time as left and right pages of a spread. Every
	 * sample type except "내지" adds two entries with the same URL. Two "내지" samples therefore make
	 * one inner spread. With an odd total, size / 2 leaves the last entry out of every spread. A
	 * null sample list returns before the list is replaced, so the previous size's pages stay and
	 * no download starts.
	 */
	private void makeTemplateImageArray()
	{
		// Sample entries for the chosen size, in the order the adapter will lay them out.
		List<GlobalStat.SMSampleImgInfo> sampleinfo = m_Sizelst.get(curSizeType).getSampleinfo();
		if(sampleinfo == null)
			return;
		
		// A new list rather than clearing the old one, so a TaskImageDownload still running keeps
		// writing paths into the list it captured.
		m_lstTemplatePhoto = new ArrayList<TemplateImage>();
		for(int i = 0; i < sampleinfo.size(); i++){
			// The adapter treats spread 0 as the front cover and shows only its right entry, which
			// is the type 1 entry added here.
			if(sampleinfo.get(i).getPtype().equals("커버")){
				TemplateImage cover = new TemplateImage();
				cover.setType(6);
				cover.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(cover);
				
				TemplateImage content = new TemplateImage();
				content.setType(1);
				content.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(content);
				continue;
			}
			if(sampleinfo.get(i).getPtype().equals("프롤로그")){
				TemplateImage cover = new TemplateImage();
				cover.setType(8);
				cover.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(cover);
				
				TemplateImage content = new TemplateImage();
				content.setType(2);
				content.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(content);
				continue;
			}
			if(sampleinfo.get(i).getPtype().equals("내지")){
				TemplateImage cover = new TemplateImage();
				cover.setType(3);
				cover.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(cover);
				continue;
			}
			if(sampleinfo.get(i).getPtype().equals("에필로그")){
				TemplateImage cover = new TemplateImage();
				cover.setType(4);
				cover.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(cover);
				
				TemplateImage content = new TemplateImage();
				content.setType(9);
				content.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(content);
				continue;
			}
			// When this entry pair ends the list, the last spread shows only its left entry, the
			// type 5 one.
			if(sampleinfo.get(i).getPtype().equals("뒷면")){
				TemplateImage cover = new TemplateImage();
				cover.setType(5);
				cover.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(cover);
				TemplateImage content = new TemplateImage();
				content.setType(7);
				content.setImageUrl(sampleinfo.get(i).getImgurl());
				m_lstTemplatePhoto.add(content);
				continue;
			}
			
		}

		// Each rebuild starts its own download, which shows the preview again when done.
		TaskImageDownload task = new TaskImageDownload();
		task.execute();

	}
	

	@Override
	public void onBackPressed() {
		// Closes the screen without any confirmation.
		finish();
	}

	/**
	 * Presents the flat page list as spreads: entry index*2 is the left page and index*2+1 the
	 * right page.
	 */
	private class TemplatePhotoAdapter extends FancyCoverFlowAdapter {

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Spread size is two pages plus side padding; with the sizes in getSize's example,
		 * 2*497+2*23 = 1040 by 497+13+39 = 549.
		 */
		int width = m_nFlickingItemWidth * 2 + m_nPaddingLeftRight * 2 ;
		int height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom ;

		int width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight * 2 ;
		/**
		 * Cover size includes padding; in the same example 488+2*16 = 520 by 488+6+29 = 523.
		 */
		int height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom ;



		public TemplatePhotoAdapter() {

		}

		@Override
		public int getCount() {
			// An odd leftover entry is dropped: 11 entries give 5 spreads.
			return (m_lstTemplatePhoto.size() / 2) ;
		}

		@Override
		public Object getItem(int arg0) {
			return m_lstTemplatePhoto.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public void notifyDataSetChanged() {
			// Recomputed here because the initializers only ran once, and getSize changes these
			// fields on every size pick.
			width = m_nFlickingItemWidth * 2 + m_nPaddingLeftRight * 2 ;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom ;

			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight * 2 ;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom ;

			super.notifyDataSetChanged();
		}

		/**
		 * Builds one spread: outer size, inner page sizes, images and shadow depend on whether it
		 * is the first, the last or an inner spread.
		 */
		@Override
		public View getCoverFlowItem(int index, View convertView, ViewGroup parent) {

			MainHolder holder;
			// A view is inflated only when none is offered for reuse; its children are found once
			// and kept in a MainHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_album_bunhal_template_flicking, null);

				holder = new MainHolder();
				holder.reFrame = (RelativeLayout)convertView.findViewById(R.id.reFrame) ;
				holder.liImageFrame = (LinearLayout)convertView.findViewById(R.id.liImageFrame) ;
				holder.reLeft = (RelativeLayout)convertView.findViewById(R.id.reLeft) ;
				holder.reRight = (RelativeLayout)convertView.findViewById(R.id.reRight) ;
				holder.ivLeft = (ImageView)convertView.findViewById(R.id.ivLeft) ;
				holder.ivRight = (ImageView)convertView.findViewById(R.id.ivRight) ;
				holder.ivEffect = (ImageView)convertView.findViewById(R.id.ivEffect) ;
				convertView.setTag(holder);
			} else {
				holder = (MainHolder) convertView.getTag();
			}

			// First and last spreads get cover size; all others get spread size.
			if (index == 0 || index == (getCount() - 1))
			{
				convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover,height_cover));
			}
			else
			{
				convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(width,height));
			}

			RelativeLayout.LayoutParams paramsRelative = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams() ;

			if (index == 0 || index == (getCount() - 1))
			{
				paramsRelative.width = width_cover ;
				paramsRelative.height = height_cover ;
			}
			else
			{
				paramsRelative.width = width ;
				paramsRelative.height = height ;
			}

			holder.reFrame.setLayoutParams(paramsRelative);

			// Front cover: the left page gets width 0 so only the right half shows.
			if (index == 0)
			{
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight,m_nPaddingCoverBottom) ;

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) ;
				params.width = 0 ;
				params.height = m_nFlickingCoverHeight ;
				holder.reLeft.setLayoutParams(params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) ;
				params1.width = m_nFlickingCoverWidth ;
				params1.height = m_nFlickingCoverHeight ;
				holder.reRight.setLayoutParams(params1);
			}
			else if (index == (getCount() - 1))
			{
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight,m_nPaddingCoverBottom) ;

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) ;
				params.width = m_nFlickingCoverWidth ;
				params.height = m_nFlickingCoverHeight ;
				holder.reLeft.setLayoutParams(params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) ;
				params1.width = 0 ;
				params1.height = m_nFlickingCoverHeight ;
				holder.reRight.setLayoutParams(params1);
			}
			else
			{
				holder.liImageFrame.setPadding(m_nPaddingLeftRight, m_nPaddingTop, m_nPaddingLeftRight,m_nPaddingBottom) ;

				LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) ;
				paramsLeft.width = m_nFlickingItemWidth ;
				paramsLeft.height = m_nFlickingItemHeight ;
				holder.reLeft.setLayoutParams(paramsLeft);

				LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT) ;
				paramsRight.width = m_nFlickingItemWidth ;
				paramsRight.height = m_nFlickingItemHeight ;
				holder.reRight.setLayoutParams(paramsRight);
			}

			// E.g. spread 2 reads entries 4 and 5.
			TemplateImage left = m_lstTemplatePhoto.get(index * 2);
			TemplateImage right = m_lstTemplatePhoto.get(index *2 + 1);

			// The checks run in order, so with 3 spreads index 1 is also getCount()-2 and the
			// index 1 branch wins.
			if (index == 0)
			{
				imageLoader.displayImage("file://"+right.getImagePath(), holder.ivRight,options);
			}
			else if (index == 1)
			{
				// The page facing the front cover is shown plain white instead of an image.
				holder.ivLeft.setBackgroundColor(getResources().getColor(R.color.white));
				imageLoader.displayImage("file://"+right.getImagePath(), holder.ivRight,options);
			}
			else if (index == (getCount() - 2))
			{
				imageLoader.displayImage("file://"+left.getImagePath(), holder.ivLeft,options);
				// The page facing the back cover is shown plain white.
				holder.ivRight.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else if (index == (getCount() - 1))
			{
				imageLoader.displayImage("file://"+left.getImagePath(), holder.ivLeft,options);
			}
			else
			{
				imageLoader.displayImage("file://"+left.getImagePath(), holder.ivLeft,options);
				imageLoader.displayImage("file://"+right.getImagePath(), holder.ivRight,options);
			}

			// Covers and inner spreads get different shadow overlays.
			if (index == 0 || index == (getCount() - 1))
			{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow) ;
			}
			else
			{
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow) ;
			}

			return convertView;
		}

	}

	/**
	 * Holds a spread's child views so rebinding skips findViewById.
	 */
	class MainHolder
	{
		RelativeLayout reFrame ;
		LinearLayout liImageFrame ;
		RelativeLayout reLeft ;
		RelativeLayout reRight ;
		ImageView ivLeft ;
		ImageView ivRight ;
		ImageView ivEffect;
	}
	
	/**
	 * Downloads every page image of one page list to local files, then shows the preview.
	 */
	private class TaskImageDownload extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		// The list built for this download; a later size change gets its own list.
		final List<TemplateImage> m_lstTarget = m_lstTemplatePhoto;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(AlbumFPSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
			// Not cancelable, so the user waits until every image has been checked or fetched.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				String addr = "";

				// Each entry's file name comes from the hash code of its URL, so the two entries
				// made from one sample share a file and the second finds it already present.
				for (int i = 0; i < m_lstTarget.size(); i++)
				{
					int n = m_lstTarget.get(i).getImageUrl().hashCode();
					//addr 생성

					addr = UtilsMe.getSimpleBookTemplateImgLocalPath("" + n) ;

					boolean b = false ; 

					File f = new File(addr) ;

					// An existing file is reused as is; it is never downloaded again for the same
					// URL.
					if(f.exists())
					{
						b = true ;
					}
					else
					{
						b = Utils.downloadImage_with_Get(m_lstTarget.get(i).getImageUrl(), addr) ;
					}
					
					// Only a successful download or an existing file sets the path, so a failed
					// entry keeps whatever path it had.
					if (b) {
						m_lstTarget.get(i).setImagePath(addr);
					}

				}

				publishProgress();
				
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);


		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// Runs whether or not the download failed, so the preview always appears, possibly
			// with failure images.
			showFlickingView();
		}

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btnMake :
			
		    // The album name comes from this dialog; nothing happens unless it closes with
		    // m_bResult set.
		    final AlbumRenameDlg dlg = new AlbumRenameDlg(this, null);
		    
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					if (((AlbumRenameDlg) dialog).m_bResult)
					{
						Intent intent = new Intent(AlbumFPSizeSettingActivity.this, FolderGalleryWithUboxActivity.class);
						// 30 matches the minimum shown by setPriceInfo; 100 is the upper count
						// passed on.
						intent.putExtra("key_count", 30);
						intent.putExtra("limit_type", 1);
						intent.putExtra("key_max_count", 100);
						// The spinner position, not a value read from the size entry.
						intent.putExtra("key_size_id", curSizeType);
						intent.putExtra("key_selposition", 0);
						intent.putExtra("key_from_where", GlobalConst.WHERE_FLIP_BOOK);
						intent.putExtra("key_album_name", dlg.m_strNewName);
						startActivity(intent);
						// This screen closes, so going back from the gallery does not return here.
						finish();
					}
				}
			});
			dlg.show();
			
			break ;
		case R.id.imgBtnBack :
			onBackPressed() ;
			break ;
		default :
			break ;
		}
	}
	
	/**
	 * Shows each size entry by its getSize text in both the closed spinner and its drop-down list.
	 */
	private class PhotobooksizeAdapter extends ArrayAdapter<AlbumSizeInfo>{
	    LayoutInflater flater;

	    public PhotobooksizeAdapter(Activity context, int resouceId, int textviewId, List<AlbumSizeInfo> list){
	        super(context,resouceId,textviewId, list);
	        flater = context.getLayoutInflater();
	    }

	    @Override
	    public TextView getView(int position, View convertView, ViewGroup parent) {
		    // The base adapter inflates album_spinner_item and returns its text_title view; the
		    // text is then replaced with the size name.
		    TextView view = (TextView) super.getView(position, convertView, parent);
            AlbumSizeInfo item = getItem(position);
           
			  view.setText(item.getSize());
	            
           
            return view;
	    }

	    @Override
	    public View getDropDownView(int position, View convertView,ViewGroup parent) {
	        // A new drop-down row is inflated only when none is offered for reuse.
	        if (convertView == null){
	            convertView = flater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	        }
	        
            AlbumSizeInfo item = getItem(position);
            TextView view=(TextView)convertView.findViewById(android.R.id.text1);
           
			  view.setText(item.getSize());
           
            return convertView;
	    }
	}
	
	/**
	 * Fetches flip-book theme info, stores it in GlobalStat and refreshes theme images on disk
	 * before the size list is shown.
	 */
	private class TaskPhotoBookThemeInfo extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog m_dlgWait;
		String m_strRep;

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(AlbumFPSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿 다운로드중입니다. \n잠시만 기다려 주세요…");
			// Cancelable, so the user can dismiss the dialog while the request keeps running.
			m_dlgWait.setCancelable(true);
			m_dlgWait.show();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				
				String strReqUrl = "https://app.service.example:8443/API2/FPBookInfo.asp";
				
				// Sent with no parameters; the reply must be a JSON object with a "paramset"
				// object inside.
				m_strRep = Utils.postHttpSSL_euckr(AlbumFPSizeSettingActivity.this,strReqUrl, nameValuePairList);
				
				GlobalStat globalStat = (GlobalStat)getApplication();
				
				// Bad JSON or missing keys throw and land in the catch, skipping every later step.
				JSONObject jsonResult = new JSONObject(m_strRep);
				JSONObject paramset = jsonResult.getJSONObject("paramset");
				String strRt = paramset.getString("rt");
				// 요청 성공							
				if(strRt.equals("success")){
						ArrayList<ThemeInfo> lstBookTheme = globalStat.getBookThemeList();
						
							// The whole paramset is saved before images are checked, so it is
							// stored even if an image download fails later.
							globalStat.setFlipBookThemeInfo(paramset.toString());						
							JSONArray jaThemeInfo = paramset.getJSONArray("themeinfo");
											
							
							for	(int i=0; i<jaThemeInfo.length(); i++){
								JSONObject job = jaThemeInfo.getJSONObject(i);
	
			
								int idx = job.getInt("idx");
								String strImgUrl = job.getString("img");
								// Themes with no image URL are skipped.
								if(strImgUrl==null || strImgUrl.equals(""))
									continue;
								boolean isDifferent = false; 
								// A theme counts as changed when a cached entry has the same idx
								// but a different image URL.
								for	(int j=0; j<lstBookTheme.size(); j++){
									ThemeInfo themeInfo = lstBookTheme.get(j);
									if(idx == themeInfo.tidx && !strImgUrl.equals(themeInfo.imgUrl))
									{
										isDifferent = true;
										break;
									}
								}
								String strImgAddDest = UtilsMe.getBookThemeImgLocalPath(idx); 
								File targetFile = new File(strImgAddDest);
								// Downloads when the file is missing, the URL changed, or no
								// cached theme list exists; a stale file is deleted first.
								if(!targetFile.exists() || isDifferent || lstBookTheme.size()<=0){
									if(targetFile.exists())
										targetFile.delete();
									Utils.downloadImage_with_Get(strImgUrl, strImgAddDest);
								}
							}	
						}
					
				

			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			
			// Runs even after a failed request, since doInBackground catches everything, so the
			// update is recorded either way before the sizes are shown.
			Utils.setTodayUpdateInMainPage(AlbumFPSizeSettingActivity.this, "FLIPBOOK_UPDATE");
			setCoverInfo();

		}
	}

}
