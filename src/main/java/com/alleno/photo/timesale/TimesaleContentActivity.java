/*
 * Shows a time-sale's web page in a WebView and, when the top-right button is pressed, opens the
 * order screen that matches the sale's group code and category. Each target gets the sale's tidx
 * plus its own extras such as size id, photo count or product index. For the simple-album case a
 * name dialog is shown first; the template list comes from a same-day cache in GlobalStat or is
 * fetched by TaskLoadSimpleTemplates, which stores it in GlobalStat and appends it to
 * m_lstTemplatesSimple. setSelectBookInfo copies one of those templates into the shared photobook
 * selection, and saveBookInfoAndGo then builds the empty photo-slot layout in AlbumContents before
 * opening the album gallery.
 */
package com.alleno.photo.timesale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.album.AlbumBunHalSizeSettingActivity;
import com.alleno.photo.album.AlbumContents;
import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.dialog.AlbumRenameDlg;
import com.alleno.photo.flipbook.album.FlipbookGalleryAllActivity;
import com.alleno.photo.frame.FrameDetailActivity;
import com.alleno.photo.print.collage.CollageActivity;
import com.alleno.photo.print.identification.IdentificationListActivity;
import com.alleno.photo.print.sticker.StickerFrameListActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimesaleContentActivity extends Activity {
	/**
	 * Application object holding the time-sale list, template caches and the shared photobook
	 * selection that the methods here read and write.
	 */
	GlobalStat globalStat;
	/**
	 * Time-sale index passed by the caller under "key_tidx"; it defaults to 0 when the extra is
	 * absent.
	 */
	int m_nTidx;
	Toast toast = null;
	
	WebView mWeb;
	String m_strUrl = "";
	/**
	 * Sale record for m_nTidx; every branch of the next button reads its group code, category and
	 * ids.
	 */
	GlobalStat.TimeSaleInfo mTimeSaleInfo = null;
	
	/**
	 * Simple-album templates, created anew in the name dialog's dismiss handler and filled from
	 * the cache or the load task; setSelectBookInfo reads it by position.
	 */
	List<GlobalStat.SimpleBookInfo> m_lstTemplatesSimple;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
		// status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}		
		setContentView(R.layout.activity_timesale_content);
		globalStat = (GlobalStat) getApplication();

		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		// loadUrl below calls getContenturl on this result directly, so the tidx has to match a
		// sale GlobalStat already holds.
		mTimeSaleInfo = globalStat.getTimeSaleByTidx(m_nTidx);
		
		mWeb = (WebView)findViewById(R.id.webSettle); 
		// Setting a WebViewClient keeps page navigation inside this WebView instead of handing
		// links to an external browser.
		mWeb.setWebViewClient(new WebViewClient()); 
		mWeb.setWebChromeClient(new WebChromeClient()); 
		mWeb.loadUrl(mTimeSaleInfo.getContenturl());

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_timesale);
		
		((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_next);
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		// Outer switch on group code, inner checks on category; a combination with no branch does
		// nothing on tap.
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				switch(mTimeSaleInfo.getGroupcode())
				{
				case 100:
					if(mTimeSaleInfo.getCategory() == 100)
					{
						// Category 100 opens the folder gallery limited to the sale's own photo
						// count, with limit_type 3 and the print-size origin.
						Intent i = new Intent(TimesaleContentActivity.this, FolderGalleryWithUboxActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_size_id", mTimeSaleInfo.getSizeid());
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						i.putExtra("key_count", mTimeSaleInfo.getSalecount());
						i.putExtra("limit_type", 3);
						i.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
						startActivity(i);
					}
					else if(mTimeSaleInfo.getCategory() == 200)
					{
						Intent i = new Intent(TimesaleContentActivity.this, IdentificationListActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());						
						startActivity(i);
					}
					else if(mTimeSaleInfo.getCategory() == 300)
					{
						// Category 300 uses the same gallery but with a fixed 20-photo limit,
						// limit_type 2 and the square-pack origin; category 400 below does the
						// same with 30 photos and the polaroid-pack origin.
						Intent i = new Intent(TimesaleContentActivity.this, FolderGalleryWithUboxActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_size_id", mTimeSaleInfo.getSizeid());
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						i.putExtra("key_count", 20);
						i.putExtra("limit_type", 2);
						i.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
						startActivity(i);
					}
					else if(mTimeSaleInfo.getCategory() == 400)
					{
						Intent i = new Intent(TimesaleContentActivity.this, FolderGalleryWithUboxActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_size_id", mTimeSaleInfo.getSizeid());
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						i.putExtra("key_count", 30);
						i.putExtra("limit_type", 2);
						i.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
						startActivity(i);
					}
					else if(mTimeSaleInfo.getCategory() == 500)
					{
						Intent i = new Intent(TimesaleContentActivity.this, StickerFrameListActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());						
						startActivity(i);						
					}
					else if(mTimeSaleInfo.getCategory() == 600)
					{
						Intent i = new Intent(TimesaleContentActivity.this, CollageActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());						
						startActivity(i);						
					}
					break;
				case 200:
					if(mTimeSaleInfo.getCategory() == 100)
					{
						// The dialog reports through its dismiss listener: m_bResult says whether
						// a name was confirmed and m_strNewName carries it.
						final AlbumRenameDlg dlg = new AlbumRenameDlg(TimesaleContentActivity.this, null);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if(((AlbumRenameDlg) dialog).m_bResult)
								{
									
									// The cached template list is used only if Utils reports that
									// "SIMPLE_ALBUM_UPDATE" was refreshed today; otherwise the
									// list stays empty.
									m_lstTemplatesSimple = new ArrayList<GlobalStat.SimpleBookInfo>();
									if(com.alleno.photo.Utils.isTodayUpdateInMainPage(TimesaleContentActivity.this, "SIMPLE_ALBUM_UPDATE"))
									{
										m_lstTemplatesSimple.addAll(globalStat.getSimpleBookInfo());
									}									
									// An empty list means no usable cache for today, so the
									// templates are fetched first and the task continues with the
									// same name, pidx and tidx once it finishes.
									if(m_lstTemplatesSimple == null || m_lstTemplatesSimple.size() == 0)
									{
										TaskLoadSimpleTemplates task = new TaskLoadSimpleTemplates(true, mTimeSaleInfo.getPidx(), dlg.m_strNewName, mTimeSaleInfo.getTidx());
										task.execute();
									}
									else
									{
										makeSimpleBookTemplate(dlg.m_strNewName, mTimeSaleInfo.getPidx(), mTimeSaleInfo.getTidx());
									}									
								}
							}
						});
						dlg.show();
					}
					else if(mTimeSaleInfo.getCategory() == 200)
					{
						final AlbumRenameDlg dlg = new AlbumRenameDlg(TimesaleContentActivity.this, null);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								if(((AlbumRenameDlg) dialog).m_bResult)
								{
									// Category 200 passes the confirmed album name, product index
									// and sale title on to the size-setting screen.
									Intent i = new Intent(TimesaleContentActivity.this, AlbumBunHalSizeSettingActivity.class);			
									overridePendingTransition(0, 0);						
									i.putExtra("key_pidx", mTimeSaleInfo.getPidx());
									i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
									i.putExtra("key_title", mTimeSaleInfo.getPrdnm());
									i.putExtra("key_album_name", dlg.m_strNewName);
									startActivity(i);									
								}
							}
						});
						dlg.show();
					}
					else if(mTimeSaleInfo.getCategory() == 300)
					{
						// The flipbook gallery is opened with a 100-photo limit, starting at
						// position 0.
						Intent i = new Intent(TimesaleContentActivity.this, FlipbookGalleryAllActivity.class);			
						i.putExtra("key_count", 100);
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						i.putExtra("key_selposition", 0);
				    	i.putExtra("nextmethod", 0);	
						startActivity(i);	
					}					
					break;			
				case 300:	//액자
					if(mTimeSaleInfo.getCategory() == 100)
					{



						Intent i = new Intent(TimesaleContentActivity.this, FrameDetailActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_pidx", mTimeSaleInfo.getPidx());
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						i.putExtra("key_category", mTimeSaleInfo.getCategory());
						i.putExtra("key_from_where", 1);		//타임세일에서 보냄을 의미.
						startActivity(i);
					}
					break;
				case 400:
					if(mTimeSaleInfo.getCategory() == 100)
					{
						// Same screen as group 300, but key_from_where 2 lets the frame screen
						// tell the two groups apart.
						Intent i = new Intent(TimesaleContentActivity.this, FrameDetailActivity.class);
						overridePendingTransition(0, 0);
						i.putExtra("key_pidx", mTimeSaleInfo.getPidx());
						i.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						i.putExtra("key_category", mTimeSaleInfo.getCategory());
						i.putExtra("key_from_where", 2);		//타임세일에서 보냄을 의미.
						startActivity(i);
					}
					break;
				}				

			}
		});
		
	}	
	/**
	 * Builds one empty slot per photo for cover, optional prologue, body pages and optional
	 * epilogue in the static AlbumContents.arrBunHalFiles, each with a running vertical offset
	 * m_nTop. It then stores the min and max photo counts and opens the album gallery. If
	 * setSelectBookInfo fails it only shows a toast.
	 */
	private void saveBookInfoAndGo(String albumName, int position, int tidx)
	{
		if(setSelectBookInfo(albumName, position))
		{
			// Slot spacing converted from dp to device pixels; every m_nTop step below is built
			// from these two values.
			int m_nSpaceBetweenImages_bunhal =	Utils.convertDipToPixels(this, 3.0F);
			int m_nAddSpacePerPage_bunhal =	Utils.convertDipToPixels(this, 65.0F);
			// The list is static and shared, so it is emptied before the whole layout is rebuilt.
			AlbumContents.arrBunHalFiles.clear();
			ArrayList<GlobalStat.BunhalPhotobookTemplate> pTemplates = globalStat.getBunhalTemplatePageList();
			
			// Page-layout count rounded down to even so body layouts pair up as left/right
			// spreads, e.g. 5 templates give 4; 1 template gives 0 and the method stops with a
			// toast.
			int nMinCount = pTemplates.size();
			if(nMinCount % 2 == 1)
				nMinCount--;
			if(nMinCount < 1)
			{
				Toast.makeText(this, "잘못된 템플릿입니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			int m_nImageCount = 0, m_nTop = 0;
			//표지
			GlobalStat.BunhalPhotobookTemplate pCoverTemplate = globalStat.getBunhalTemplateInfo("cover");
			int m_nTemplateCount = pCoverTemplate.getPagePosList().size();
			// Slot position type: 0 for a lone slot, 1 first, 3 last, 2 in between. With s=9 and
			// a=195 px, a lone slot adds 9*6+195=249 to m_nTop, first or last adds 27+4+195=226,
			// and a middle slot adds 9/2*2+195=203, since integer division drops the odd pixel.
			for(int i = 0; i < m_nTemplateCount; i++)
			{
				AlbumContents.BookPageImageInfo bookImgInfo = new AlbumContents.BookPageImageInfo();
				bookImgInfo.setHaveImage(false);
				bookImgInfo.setPageType(1);
				// Fixed page numbers mark the special sections: 1000 cover, 1100 prologue, 1200
				// epilogue; body slots use their page index instead.
				bookImgInfo.setPageNum(1000);
				if(m_nTemplateCount == 1)
				{
					bookImgInfo.setPosType(0);					
					m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*6+m_nAddSpacePerPage_bunhal;
				}else{
					if(i == 0)
					{
						bookImgInfo.setPosType(1);
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
					}else if(i != 0 && i == (m_nTemplateCount-1))	{
						bookImgInfo.setPosType(3);
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
					}
					else{
						bookImgInfo.setPosType(2);
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal/2*2+m_nAddSpacePerPage_bunhal;
					}
				}

				bookImgInfo.setImageUniqueNum(m_nImageCount);
				bookImgInfo.setNumInPage(i);
				bookImgInfo.setPosInfo(pCoverTemplate.getPagePosList().get(i));
				bookImgInfo.m_nPos = m_nTop;
				AlbumContents.arrBunHalFiles.add(bookImgInfo);
				m_nImageCount++;		
			}			
			//프로로그
			if(globalStat.getDesignTemplateHaveP_Epilog())
			{
				GlobalStat.BunhalPhotobookTemplate pPrologueTemplate = globalStat.getBunhalTemplateInfo("prol");
				m_nTemplateCount = pPrologueTemplate.getPagePosList().size();
				for(int i = 0; i < m_nTemplateCount; i++)
				{
					AlbumContents.BookPageImageInfo bookImgInfo = new AlbumContents.BookPageImageInfo();
					bookImgInfo.setHaveImage(false);
					bookImgInfo.setPageType(2);
					bookImgInfo.setPageNum(1100);
					if(m_nTemplateCount == 1)
					{
						bookImgInfo.setPosType(0);					
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*6+m_nAddSpacePerPage_bunhal;
					}else{
						if(i == 0)
						{
							bookImgInfo.setPosType(1);
							m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
						}else if(i != 0 && i == (m_nTemplateCount-1))	{
							bookImgInfo.setPosType(3);
							m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
						}
						else{
							bookImgInfo.setPosType(2);
							m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal/2*2+m_nAddSpacePerPage_bunhal;
						}
					}				
					bookImgInfo.setImageUniqueNum(m_nImageCount);
					bookImgInfo.setNumInPage(i);
					bookImgInfo.setPosInfo(pPrologueTemplate.getPagePosList().get(i));
					bookImgInfo.m_nPos = m_nTop;
					AlbumContents.arrBunHalFiles.add(bookImgInfo);
					m_nImageCount++;
				}
			}			
			//본문
			GlobalStat.SelectPhotoBookInfo selectBookInfo = globalStat.getBunhalSelectBookInfo();
			int nPageLayoutIdx = 0;
			// Body pages cycle through the first nMinCount layouts; with nMinCount 4 and a minimum
			// of 10 pages the layout indices run 0,1,2,3,0,1,2,3,0,1.
			for(int i = 0; i < selectBookInfo.getMinPage(); i++)
			{				
				if(nPageLayoutIdx == nMinCount)
					nPageLayoutIdx = 0;
				GlobalStat.BunhalPhotobookTemplate pTemplate  = pTemplates.get(nPageLayoutIdx);
				for(int j = 0; j < pTemplate.getPagePosList().size(); j++)
				{
					int nPosType;
					// Even layout indices mark their first slot as 1, odd ones their last slot as
					// 3, and all other slots 2, so each spread opens and closes once.
					if(nPageLayoutIdx % 2 == 0)
					{
						if(j == 0)
							nPosType = 1;
						else
							nPosType = 2;
					}else{
						if(j == pTemplate.getPagePosList().size() -1)
							nPosType = 3;
						else
							nPosType = 2;
					}					
					AlbumContents.BookPageImageInfo bookImgInfo = new AlbumContents.BookPageImageInfo();
					bookImgInfo.setHaveImage(false);
					bookImgInfo.setPageType(3);
					bookImgInfo.setPageNum(i);
					bookImgInfo.setPosType(nPosType);
					bookImgInfo.setImageUniqueNum(m_nImageCount);
					bookImgInfo.setNumInPage(j);
					bookImgInfo.setTemplateNum(nPageLayoutIdx);
					bookImgInfo.setPosInfo(pTemplate.getPagePosList().get(j));
					// m_nTop advances by the same per-type amounts as in the cover section before
					// the slot records it.
					if(nPosType == 1)
					{
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
						bookImgInfo.m_nPos = m_nTop;								
					}					
					else if(nPosType == 3)
					{
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
						bookImgInfo.m_nPos = m_nTop;								
					}					
					else if(nPosType == 2)
					{
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal/2*2+m_nAddSpacePerPage_bunhal;
						bookImgInfo.m_nPos = m_nTop;
					}
					AlbumContents.arrBunHalFiles.add(bookImgInfo);
					m_nImageCount++;
				}			
				nPageLayoutIdx++;
			}			
			//에필로그
			if(globalStat.getDesignTemplateHaveP_Epilog())
			{
				GlobalStat.BunhalPhotobookTemplate pEpilogueTemplate = globalStat.getBunhalTemplateInfo("epil");
				m_nTemplateCount = pEpilogueTemplate.getPagePosList().size();
				for(int i = 0; i < m_nTemplateCount; i++)
				{	
					AlbumContents.BookPageImageInfo bookImgInfo = new AlbumContents.BookPageImageInfo();
					bookImgInfo.setHaveImage(false);
					bookImgInfo.setPageType(4);
					bookImgInfo.setPageNum(1200);
					if(m_nTemplateCount == 1)
					{
						bookImgInfo.setPosType(0);					
						m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*6+m_nAddSpacePerPage_bunhal;
					}else{
						if(i == 0)
						{
							bookImgInfo.setPosType(1);
							m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
						}else if(i != 0 && i == (m_nTemplateCount-1))	{
							bookImgInfo.setPosType(3);
							m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal*3+m_nSpaceBetweenImages_bunhal/2+m_nAddSpacePerPage_bunhal;
						}
						else{
							bookImgInfo.setPosType(2);
							m_nTop = m_nTop + m_nSpaceBetweenImages_bunhal/2*2+m_nAddSpacePerPage_bunhal;
						}
					}				
					bookImgInfo.setImageUniqueNum(m_nImageCount);
					bookImgInfo.setNumInPage(i);
					bookImgInfo.setPosInfo(pEpilogueTemplate.getPagePosList().get(i));
					bookImgInfo.m_nPos = m_nTop;
					AlbumContents.arrBunHalFiles.add(bookImgInfo);
					m_nImageCount++;
				}
			}			
			// Each page allowed beyond the minimum adds the slot count of layout i % nMinCount;
			// e.g. 3 extra pages with nMinCount 4 add the sizes of layouts 0, 1 and 2.
			int m_nAddPage = selectBookInfo.getMaxPage() - selectBookInfo.getMinPage();
			int m_nMaxCount = m_nImageCount;
			if(m_nAddPage > 0)
			{		
				// 추가 가능한 페이지의 사진 수를 더한다
				for(int i = 0; i < m_nAddPage; i++)
				{
					m_nMaxCount += pTemplates.get(i % nMinCount).getPagePosList().size();
				}				
			}	
			
			// Counts are stored minus one, so 25 built slots give a minimum of 24.
			AlbumContents.m_nMaxImageCount_bunhal = m_nMaxCount-1;
			AlbumContents.m_nMinImageCount_bunhal = m_nImageCount-1;
			AlbumContents.m_nMinPages_bunhal = selectBookInfo.getMinPage();
			AlbumContents.m_nAddPages_bunhal = 0;
			// The remaining-photo counter starts at the full maximum and no added pages.
			AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;
			
			// The gallery opens as type 200 from the simple-book origin, carrying the template
			// position, album id, name, code and minimum page count.
			Intent i = new Intent(TimesaleContentActivity.this, AlbumGalleryActivity.class);
			i.putExtra("key_tidx", m_nTidx);
			i.putExtra("key_which_type", 200);			
			i.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
			i.putExtra("ALBUM_TEMPLATE_INDEX", position);
			i.putExtra("ALBUM_ID", selectBookInfo.getAlbumId());
			i.putExtra("ALBUM_NAME", albumName);
			i.putExtra("ALBUM_CODE", selectBookInfo.getCode());
			i.putExtra("key_design_min_page", selectBookInfo.getMinPage());
			overridePendingTransition(0, 0);
			startActivity(i);
		}else{
			Toast.makeText(this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fills GlobalStat's shared photobook selection from the simple template at m_nAlbumIdx with
	 * fixed 6x6 size, code A6x6 and 348x348 dimensions. Any exception, such as an out-of-range
	 * index or a price or page count that is not a number, yields false.
	 */
	private boolean setSelectBookInfo(String m_strAlbumName, int m_nAlbumIdx)
	{
		GlobalStat.SelectPhotoBookInfo selectBookInfo = globalStat.selectPhotoInfo; 
		
		try{			
			
			GlobalStat.SimpleBookInfo simpleInfo = m_lstTemplatesSimple.get(m_nAlbumIdx);
			selectBookInfo.setSize("6x6");
			selectBookInfo.setPrice(Integer.valueOf(simpleInfo.getPrice()));
			selectBookInfo.setAddPrice(0);
			selectBookInfo.setCode("A6x6");
			selectBookInfo.setAlbumName(m_strAlbumName);
			// Album id is the current millisecond time cast to int, i.e. its low 32 bits, so it
			// can be negative.
			selectBookInfo.setAlbumId((int)System.currentTimeMillis());
			selectBookInfo.setWidth(348);
			selectBookInfo.setHeight(348);
			// Minimum pages is the template's value minus 2, rounded down to even: "23" gives 21,
			// then 20; "22" gives 20.
			selectBookInfo.setMinPage(Integer.valueOf(simpleInfo.getMinpage())-2);
			if(selectBookInfo.getMinPage() % 2 == 1){
				selectBookInfo.setMinPage(selectBookInfo.getMinPage() - 1);
			}
			// Maximum pages is the template's value minus 1, with no rounding.
			selectBookInfo.setMaxPage(simpleInfo.getMaxpage()-1);
			selectBookInfo.setAddPage(0);
			selectBookInfo.setPidx(Integer.valueOf(simpleInfo.getPidx()));
			selectBookInfo.setGlossary(true);
			
			selectBookInfo.setCategory(0);
			
			// The caller proceeds only when GlobalStat accepts the selection.
			return globalStat.setBunhalSelectBookInfo(selectBookInfo);
		}catch(Exception e){
			return false;
		}	
	}
	private void makeSimpleBookTemplate(String albumName, int pidx, int tidx)
	{
	}
	/**
	 * Downloads the simple-album list off the UI thread, stores it in GlobalStat, then on the UI
	 * thread marks today's refresh and appends the list to m_lstTemplatesSimple. isForeground
	 * controls the wait dialog, the error toasts and the final template step.
	 */
	private class TaskLoadSimpleTemplates extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;		
		String m_strRep;	
		ProgressDialog m_dlgWait;
		boolean isForeground = true;
		int pidx;
		String albumName;
		int tidx;

		public TaskLoadSimpleTemplates(boolean isForeground, int pidx, String albumName, int tidx) {
			this.isForeground = isForeground;
			this.pidx = pidx;
			this.albumName = albumName;
			this.tidx = tidx;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes any wait dialog still open on this instance before a new one is created.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			if(isForeground)
			{
				m_dlgWait = new ProgressDialog(TimesaleContentActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			// The request is posted with an empty parameter list.
			m_paramList = new ArrayList<NameValuePair>();
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {				
				// The reply must hold a "paramset" object; only when its "rt" is "success" is the
				// "prdinfo" array saved. Any other rt leaves m_bIsFailed false.
				m_strRep = Utils.postHttpSSL_euckr(TimesaleContentActivity.this, "https://app.printshop.example:8443/API2/SMBookList.asp", m_paramList);
				JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");
				if(json.getString("rt").equals("success"))
				{
					JSONArray jarray = json.getJSONArray("prdinfo");
					globalStat.setSimpleBookInfo(jarray.toString());
					
					// The saved array is read back as typed records and stored again as the JSON
					// that Gson writes for that list.
					ArrayList<GlobalStat.SimpleBookInfo> result = globalStat.getSimpleBookInfo();
					
					for(int i = 0; i < result.size(); i++)
					{
					}
					
					globalStat.setSimpleBookInfo(new Gson().toJson(result)); 
				}
			}
			catch(Exception e)
			{
				// Network or JSON errors mark the run as failed for onPostExecute.
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The wait dialog is closed whatever the outcome, and the reference is cleared.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// Only a foreground run stops on failure; a background run goes on, marks the day as
			// updated and appends whatever GlobalStat holds.
			if(m_bIsFailed && isForeground){
				Toast.makeText(TimesaleContentActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return ;
			}
			try{
				// Marking today lets the next name confirmation use the cached list instead of
				// fetching again.
				Utils.setTodayUpdateInMainPage(TimesaleContentActivity.this, "SIMPLE_ALBUM_UPDATE");
				// Appends to the list the dismiss handler created just before starting this task.
				m_lstTemplatesSimple.addAll(globalStat.getSimpleBookInfo());
				if(isForeground)
					makeSimpleBookTemplate(albumName, pidx, tidx);
			}catch(Exception e){
				e.printStackTrace();
				if(isForeground)
					Toast.makeText(TimesaleContentActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
