/*
 * Lets the user choose a size and cover for a design photobook, preview its template pages as
 * spreads in a cover flow, and then lay out the photo slots and open the album gallery. The flow
 * is a chain of callbacks. The detail request fills the size spinner, and each size change
 * requests that size's templates. When the templates arrive, selectCover computes frame sizes,
 * rebuilds the preview image pairs and shows prices; after the preview images download, the cover
 * flow appears. State is shared through activity fields read by the adapter, through GlobalStat
 * (template list, prologue/epilogue flag, chosen book info) and through static AlbumContents
 * fields read by the gallery. Make asks for a name, stores the book info, builds the slot list and
 * starts AlbumGalleryActivity.
 */
package com.alleno.photo.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.GlobalStat.BookCoverInfo;
import com.alleno.photo.GlobalStat.BunhalPhotobookTemplate;
import com.alleno.photo.GlobalStat.SelectPhotoBookInfo;
import com.alleno.photo.GlobalStat.TemplatePagePosInfo;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.AlbumContents.BookPageImageInfo;
import com.alleno.photo.album.item.TemplateImage;
import com.alleno.photo.dialog.AlbumRenameDlg;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the top-bar back button and Make; every other control gets
 * its own anonymous listener.
 */
public class AlbumBunHalSizeSettingActivity extends BaseActivity implements OnClickListener {

	/**
	 * sizeSpinner lists the m_SizeList entries; coverSpinner is rebuilt from the chosen entry's
	 * cover list each time the size changes.
	 */
	Spinner sizeSpinner, coverSpinner;
	/**
	 * Filled only with entries that parsed successfully, so a position chosen in sizeSpinner maps
	 * straight into this list through curSizeType.
	 */
	List<InfoPhotobookSize> m_SizeList;
	/**
	 * Groups thousands with commas, so a price of 25000 is shown as 25,000.
	 */
	DecimalFormat commaFormatter = new DecimalFormat("#,##0");

	GlobalStat globalStat;

	/**
	 * Read from the launching intent (0 when absent), sent as PIdx with both server requests and
	 * stored in the chosen book info.
	 */
	private int pIdx;
	/**
	 * Passed unchanged to the gallery as key_tidx.
	 */
	int m_nTidx;
	/**
	 * m_nMinPage and m_nMaxPage come from the detail response and bound the inner page count for
	 * every size alike.
	 */
	private int m_nMinPage;
	private int m_nMaxPage;
	/**
	 * curSizeType and curCover are spinner positions; the cover price and add price are looked up
	 * through both.
	 */
	private int curSizeType = 0;
	private int curCover = 0;
	/**
	 * Set by selectSizeTypeUI. getSize and the template request read its dimensions and code, so
	 * it must be set before either runs.
	 */
	private InfoPhotobookSize curPhotoBook = null;
	/**
	 * Holds preview images in pairs, one pair per cover-flow item: element 2i is the left half of
	 * item i and element 2i+1 the right half.
	 */
	private List<TemplateImage> m_lstTemplatePhoto = null;
	/**
	 * Created on the first preview; later previews reuse it and refresh its sizes through
	 * notifyDataSetChanged.
	 */
	private TemplatePhotoAdapter adapter = null;
	private FancyCoverFlow m_flickingView = null;

	private String title = "";

	private String albumName = "";
	PhotobookSizeAdapter m_sizeAdapter;
	/**
	 * Index of the item currently selected in the cover flow, kept in step by the selection
	 * listener.
	 */
	private int mCurrentPos;
	private TextView tvCurrentPage;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	/**
	 * The frame sizes from here down are pixels written by getSize and read by
	 * TemplatePhotoAdapter, so getSize must run before the adapter is created or refreshed.
	 */
	private int m_nFlickingCoverWidth;
	private int m_nFlickingCoverHeight;
	private int m_nPaddingLeftRight;
	private int m_nPaddingTop;
	private int m_nPaddingBottom;
	private int m_nPaddingCoverLeftRight;
	private int m_nPaddingCoverTop;
	private int m_nPaddingCoverBottom;
	/**
	 * Size of one inner page half. A spread holds two of these side by side, while a cover item
	 * holds one cover-sized half.
	 */
	private int m_nFlickingItemHeight;
	private int m_nFlickingItemWidth;
	/**
	 * A quarter of the screen width. In the height-limited case getSize also subtracts it from the
	 * page width.
	 */
	private int m_nFlickingItemSpacing;
	/**
	 * Shows a default picture when an image cannot be displayed, and caches images in memory and
	 * on disc.
	 */
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_bunhal_album_size_setting);

		// Missing extras give 0 for both indexes and null for the title.
		pIdx = getIntent().getIntExtra("key_pidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		title = getIntent().getStringExtra("key_title");

		// The application object carries the template data and chosen book info that this screen
		// and the gallery share.
		globalStat = (GlobalStat) getApplication();
		// A new book starts without the templates of the book before it: until TaskGetTemplate
		// stores this book's, the photo count stays blank and Make builds no pages.
		globalStat.setBunHalTemplateListInfo("[]");
		m_lstTemplatePhoto = new ArrayList<TemplateImage>();

		this.options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_default_pic).cacheInMemory(true).cacheOnDisc(true).build();

		// UI
		InitView();

		// The rest of the setup happens when this request returns; the size spinner cannot be
		// filled before then.
		new TaskGetPhotobookSizeDetailList().execute();

		setGoogleAnalytics("디자인 포토북 상세");
	}

	// calculate sizes of template image views
	private void getSize() {
		// Fits one page half and one cover into the space between the top and bottom bars while
		// keeping the book's height-to-width ratio; each frame padding scales with its image by a
		// fixed proportion. curPhotoBook must be set and have non-zero width and height.
		int screenWidth = Utils.getScreenWidth(this);
		int screenHeight = Utils.getScreenHeight(this);

		ViewGroup layoutTopBar = (ViewGroup) findViewById(R.id.layoutTopBar);
		ViewGroup layoutBottomBar = (ViewGroup) findViewById(R.id.layoutBottomBar);
		layoutTopBar.measure(0, 0);
		layoutBottomBar.measure(0, 0);
		// measure(0, 0) asks each bar for its unconstrained size, which works even before the
		// first layout pass; the status bar height is added to the bars.
		int nWaitHeight = layoutTopBar.getMeasuredHeight() + layoutBottomBar.getMeasuredHeight() + Utils.getStatusBarHeight(this);
		int nWorkSpaceHeight = screenHeight - nWaitHeight;
		// One forty-eighth of the workspace is kept free above and below the cover-flow row.
		int PaddingHeight = nWorkSpaceHeight / 48;
		int flickingHeight = nWorkSpaceHeight - 2 * PaddingHeight;
		int flickingWidth = (screenWidth - Utils.DPFromPixel(this, 10)) / 2;

		// Compares the height-per-width of the free area (half the screen per page) with the
		// book's. For example, 1200 by 520 gives about 2.31, above the 1.25 of an 8x10 book, so
		// width limits the page and the first branch runs.
		float fflickingRate = (float) flickingHeight / (float) flickingWidth;
		float fphotoBoosRate = (float) curPhotoBook.getHeight() / (float) curPhotoBook.getWidth();

		m_nFlickingItemSpacing = screenWidth / 4;

		if (fflickingRate >= fphotoBoosRate) {
			// Width-limited case: the width is fixed first and the height follows from the book
			// ratio. For an 8x10 book (576 by 720) and a half width of 500, the side padding is
			// int(21 * 500 / 458) = 22 and the image is 478 wide. 478 / 576 * 720 gives 597 high,
			// so top and bottom become int(16 * 597 / 592) = 16 and int(47 * 597 / 592) = 47.
			flickingWidth = (screenWidth - Utils.DPFromPixel(this, 15)) / 2;
			m_nPaddingLeftRight = (int) (21.0f * ((float) flickingWidth / 458.0f));
			flickingWidth -= m_nPaddingLeftRight;
			flickingHeight = (int) ((float) flickingWidth / (float) curPhotoBook.getWidth() * (float) curPhotoBook.getHeight());
			float rate = (float) flickingHeight / 592.0f;
			m_nPaddingTop = (int) (16.0f * rate);
			m_nPaddingBottom = (int) (47.0f * rate);
			m_nFlickingItemWidth = flickingWidth;
			m_nFlickingItemHeight = flickingHeight;

			// The cover starts again from the same half-screen width but pads both sides, so its
			// image width and paddings differ from the page's.
			flickingWidth = (screenWidth - Utils.DPFromPixel(this, 15)) / 2;
			m_nPaddingCoverLeftRight = (int) (22.0f * ((float) flickingWidth / 685.0f));
			flickingWidth -= m_nPaddingCoverLeftRight * 2;
			flickingHeight = (int) ((float) flickingWidth / (float) curPhotoBook.getWidth() * (float) curPhotoBook.getHeight());
			rate = (float) flickingHeight / 610.0f;
			m_nPaddingCoverTop = (int) (8.0f * rate);
			m_nPaddingCoverBottom = (int) (37.0f * rate);
			m_nFlickingCoverWidth = flickingWidth;
			m_nFlickingCoverHeight = flickingHeight;

		} else if (fflickingRate < fphotoBoosRate) {
			float rate = (float) flickingHeight / 655.0f;
			m_nPaddingTop = (int) (16.0f * rate);
			m_nPaddingBottom = (int) (47.0f * rate);
			// Padding comes off the height before the width is derived; the page paddings are then
			// recomputed below from the final page height.
			flickingHeight -= (m_nPaddingTop + m_nPaddingBottom);
			// Keeps this padded height so the cover can start again from it once the page values
			// are done.
			int nImageHeight = flickingHeight;
			flickingWidth = (int) ((float) flickingHeight / (float) curPhotoBook.getHeight() * (float) curPhotoBook.getWidth());
			flickingWidth -= m_nFlickingItemSpacing;
			m_nPaddingLeftRight = (int) (21.0f * ((float) (flickingWidth * 2) / 917.0f));
			flickingWidth -= m_nPaddingLeftRight;

			flickingHeight = (int) ((float) flickingWidth / (float) curPhotoBook.getWidth() * (float) curPhotoBook.getHeight());
			rate = (float) flickingHeight / 592.0f;
			m_nPaddingTop = (int) (16.0f * rate);
			m_nPaddingBottom = (int) (47.0f * rate);
			m_nFlickingItemWidth = flickingWidth;
			m_nFlickingItemHeight = flickingHeight;

			// Cover padding is taken first from the shared height to derive the cover width, then
			// recomputed from the final cover height, as was done for the page.
			rate = (float) nImageHeight / 655.0f;
			m_nPaddingCoverTop = (int) (8.0f * rate);
			m_nPaddingCoverBottom = (int) (37.0f * rate);

			flickingHeight = nImageHeight - (m_nPaddingCoverTop + m_nPaddingCoverBottom);
			flickingWidth = (int) ((float) flickingHeight / (float) curPhotoBook.getHeight() * (float) curPhotoBook.getWidth());
			m_nPaddingCoverLeftRight = (int) (22.0f * ((float) (flickingWidth * 2) / 685.0f));
			flickingWidth -= m_nPaddingCoverLeftRight;

			flickingHeight = (int) ((float) flickingWidth / (float) curPhotoBook.getWidth() * (float) curPhotoBook.getHeight());
			rate = (float) flickingHeight / 610.0f;
			m_nPaddingCoverTop = (int) (8.0f * rate);
			m_nPaddingCoverBottom = (int) (37.0f * rate);

			m_nFlickingCoverWidth = flickingWidth;
			m_nFlickingCoverHeight = flickingHeight;
		}
	}

	/**
	 * Binds only the views that exist before any data arrives; the spinners get their adapters
	 * later, in setSizeInfo and selectSizeTypeUI.
	 */
	private void InitView() {
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setSelected(true);
		txtTopTitle.setText(getString(R.string.title_album_design_select));
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		findViewById(R.id.btnMake).setOnClickListener(this);

		// size spinner
		sizeSpinner = (Spinner) findViewById(R.id.spinnersize);
		coverSpinner = (Spinner) findViewById(R.id.spinnercover);
		tvCurrentPage = (TextView) findViewById(R.id.tvCurrentPage);
	}

	/**
	 * Shows the preview after its images are on disc. Every call starts at the first item, because
	 * mCurrentPos is reset here before the adapter is refreshed.
	 */
	private void showFlickingView() {
		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		m_flickingView = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		mCurrentPos = 0;
		btnPrev.setVisibility(View.GONE);
		// Listeners are set again on each call and replace the previous ones, so each button keeps
		// exactly one.
		btnPrev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mCurrentPos > 0) {
					m_flickingView.setSelection(mCurrentPos - 1);
				}
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The item count is half the image list, so the last valid index is size / 2 - 1;
				// for 12 images that is 5.
				if (mCurrentPos < m_lstTemplatePhoto.size() / 2 - 1) {
					m_flickingView.setSelection(mCurrentPos + 1);
				}
			}
		});

		// The adapter captures the frame sizes in its constructor. The spacing and selection
		// listener are attached only when the adapter is first created.
		if (adapter == null) {
			adapter = new TemplatePhotoAdapter();
			m_flickingView.setAdapter(adapter);

			m_flickingView.setSpacing(m_nFlickingItemSpacing);
			m_flickingView.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mCurrentPos = position;
					if (mCurrentPos == 0) {
						btnPrev.setVisibility(View.GONE);
					} else {
						btnPrev.setVisibility(View.VISIBLE);
					}
					// Shows a one-based position over the item count, for example 3/6 at position
					// 2 with 12 images.
					tvCurrentPage.setText(String.valueOf(mCurrentPos + 1) + "/" + String.valueOf(m_lstTemplatePhoto.size() / 2));
					if (mCurrentPos == m_lstTemplatePhoto.size() / 2 - 1) {
						btnNext.setVisibility(View.GONE);
					} else {
						btnNext.setVisibility(View.VISIBLE);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		} else {
			adapter.notifyDataSetChanged();
			// Selects item 0, because mCurrentPos was reset above.
			m_flickingView.setSelection(mCurrentPos);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears only the in-memory cache of the shared ImageLoader; files cached on disc stay.
		// Any exception is printed and ignored.
		super.onDestroy();
		try {
			imageLoader.clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Used when a request or its response fails; it closes the screen.
	 */
	private void goBack() {
		finish();
	}

	// set spinner for book size
	private void setSizeInfo() {
		// Fills the size spinner and starts the first size selection directly rather than waiting
		// for the listener. m_SizeList must already be set.
		m_sizeAdapter = new PhotobookSizeAdapter(this, R.layout.album_spinner_item, R.id.text_title, m_SizeList);
		m_sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(m_sizeAdapter);
		sizeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int sel, long arg3) {
				curSizeType = sel;
				selectSizeTypeUI();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		// Always begins with the first size. With an empty list the lookup in selectSizeTypeUI
		// throws, and the caller's catch turns that into the response error and closes the screen.
		curSizeType = 0;
		selectSizeTypeUI();
	}

	/**
	 * Shows the chosen cover's price and per-page add price and the size text. It then shows the
	 * minimum photo count: the photo positions needed for the cover, the optional prologue and
	 * epilogue, and m_nMinPage inner pages.
	 */
	private void setPriceInfo() {
		int price_real = m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getPrice();
		int price_addpage = m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getAddprice();
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		TextView tvAddPrice = (TextView) findViewById(R.id.tv_addPrice);
		tvPrice.setText(commaFormatter.format(price_real) + "원");
		tvAddPrice.setText(commaFormatter.format(price_addpage) + "원");
		TextView tvSize = (TextView) findViewById(R.id.tv_size);
		tvSize.setText(m_SizeList.get(curSizeType).getSize());

		// min photo count
		ArrayList<BunhalPhotobookTemplate> pages = globalStat.getBunhalTemplatePageList();
		int pageCount = pages.size();
		// Only an even number of inner templates is cycled, so with five templates the fifth is
		// ignored. With none left, the counts are not shown.
		if (pageCount % 2 == 1) pageCount--;
		if (pageCount < 1) return;

		// min pages
		int nMinPages = 0;
		int nTemplateIndex = 0;
		BunhalPhotobookTemplate coverTemplateInfo = globalStat.getBunhalTemplateInfo("cover");
		nMinPages += coverTemplateInfo.getPagePosList().size();

		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			BunhalPhotobookTemplate prologTemplateInfo = globalStat.getBunhalTemplateInfo("prol");
			nMinPages += prologTemplateInfo.getPagePosList().size();
		}

		// Inner pages cycle through the templates. With templates of 2, 1, 3 and 1 positions and a
		// minimum of 6 pages, indexes 0, 1, 2, 3, 0, 1 add 10, so with a one-position cover and no
		// prologue the total is 11.
		for (int index = 0; index < m_nMinPage; index++) {
			if (nTemplateIndex == pageCount) nTemplateIndex = 0;

			BunhalPhotobookTemplate pageTemplateInfo = pages.get(nTemplateIndex);
			nMinPages = nMinPages + pageTemplateInfo.getPagePosList().size();
			nTemplateIndex++;
		}

		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			BunhalPhotobookTemplate epilogTemplateInfo = globalStat.getBunhalTemplateInfo("epil");
			nMinPages += epilogTemplateInfo.getPagePosList().size();
		}

		// view min, max photo count
		TextView tvMincount = (TextView) findViewById(R.id.tv_mincount);
		TextView tvPage = (TextView) findViewById(R.id.tv_page);
		tvMincount.setText(String.valueOf(nMinPages) + "장");
		// The page range comes from the detail response limits, not from the chosen size.
		tvPage.setText("최소 " + String.valueOf(m_nMinPage) + "P~" + "최대 " + String.valueOf(m_nMaxPage) + "P");
	}

	/**
	 * Switches to the size at curSizeType: rebuilds the cover spinner from its covers and requests
	 * its templates, and the preview and prices follow when the templates arrive. A size without a
	 * cover list stops here and leaves the previous cover spinner and preview in place.
	 */
	private void selectSizeTypeUI() {
		curPhotoBook = m_SizeList.get(curSizeType);

		// cover spinner
		ArrayList<BookCoverInfo> coverList = curPhotoBook.getCoverinfo();
		if (coverList == null) return;
		PhotobookCoverAdapter coverAdapter = new PhotobookCoverAdapter(this, R.layout.album_spinner_item, R.id.text_title, coverList);
		coverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		coverSpinner.setAdapter(coverAdapter);
		coverSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int sel, long arg3) {
				curCover = sel;
				selectCover();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// set default cover
		curCover = 0;

		// to get templates for new book size
		new TaskGetTemplate().execute();
	}

	/**
	 * Order matters here. getSize sets the frame sizes the adapter reads once the download ends,
	 * and setPriceInfo needs the template data stored by TaskGetTemplate.
	 */
	private void selectCover() {
		getSize();
		makeTemplateImageArray();
		setPriceInfo();
	}

	/**
	 * Rebuilds the image pairs for the current size in this order: cover (types 6 and 1), optional
	 * prologue (8 and 2), the page images, optional epilogue (4 and 9) and back cover (5 and 7).
	 * The two halves of a cover, prologue, epilogue or back-cover pair share one URL, and the
	 * adapter shows only one half of each.
	 */
	private void makeTemplateImageArray() {
		InfoPhotobookSize pInfo = m_SizeList.get(curSizeType);
		// The list is shared with the adapter, so it is cleared and refilled in place rather than
		// replaced.
		m_lstTemplatePhoto.clear();

		// cover
		TemplateImage image1 = new TemplateImage();
		image1.setType(6);
		image1.setImageUrl(pInfo.getCoverImage());
		m_lstTemplatePhoto.add(image1);

		TemplateImage templateImage = new TemplateImage();
		templateImage.setType(1);
		templateImage.setImageUrl(pInfo.getCoverImage());
		m_lstTemplatePhoto.add(templateImage);

		// prologue
		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			TemplateImage image3 = new TemplateImage();
			image3.setType(8);
			image3.setImageUrl(pInfo.getPrologueImage());
			m_lstTemplatePhoto.add(image3);

			TemplateImage image4 = new TemplateImage();
			image4.setType(2);
			image4.setImageUrl(pInfo.getPrologueImage());
			m_lstTemplatePhoto.add(image4);
		}

		// pages
		for (int i = 0; i < pInfo.getPageImageList().size(); i++) {
			TemplateImage image = new TemplateImage();
			image.setType(3);
			image.setImageUrl(pInfo.getPageImageList().get(i));

			m_lstTemplatePhoto.add(image);
		}

		if (globalStat.getDesignTemplateHaveP_Epilog()) {
			// epilogue
			TemplateImage templateImage6 = new TemplateImage();
			templateImage6.setType(4);
			templateImage6.setImageUrl(pInfo.getEpilogueImage());
			m_lstTemplatePhoto.add(templateImage6);

			TemplateImage templateImage7 = new TemplateImage();
			templateImage7.setType(9);
			templateImage7.setImageUrl(pInfo.getEpilogueImage());
			m_lstTemplatePhoto.add(templateImage7);
		}

		// back cover
		TemplateImage image8 = new TemplateImage();
		image8.setType(5);
		image8.setImageUrl(pInfo.getCoverBack());
		m_lstTemplatePhoto.add(image8);

		TemplateImage image9 = new TemplateImage();
		image9.setType(7);
		image9.setImageUrl(pInfo.getCoverBack());
		m_lstTemplatePhoto.add(image9);

		// download the template images
		new TaskImageDownload().execute();
	}

	/**
	 * Runs after Make is confirmed with a name. It stores the book info, then builds one slot per
	 * photo position in AlbumContents.arrBunHalFiles: cover, optional prologue, minimum inner
	 * pages, optional epilogue. It also derives the minimum and maximum photo counts before
	 * opening the gallery.
	 */
	private void saveBookInfoAndGo() {
		if (setSelectBookInfo(albumName)) {
			// calculation of pages
			int LEFT_RIGHT = Utils.convertDipToPixels(this, 3.0f);
			int SPACE = Utils.convertDipToPixels(this, 65.0f);
			int nTotalPage = 0;
			int nImageUniqueNum = 0;
			// The slot list is static and shared, so it is cleared to drop a previous book's
			// slots.
			AlbumContents.arrBunHalFiles.clear();

			// min photo count
			ArrayList<BunhalPhotobookTemplate> pages = globalStat.getBunhalTemplatePageList();
			int pageCount = pages.size();
			// Uses the same even trimming as setPriceInfo; without a usable pair of inner
			// templates the book cannot be built.
			if (pageCount % 2 == 1) pageCount--;
			if (pageCount < 1) {
				Toast.makeText(this, "잘못된 템플릿입니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			// ////////////////////////////////////////////////////
			// cover page
			// ////////////////////////////////////////////////////
			BunhalPhotobookTemplate coverTemplateInfo = globalStat.getBunhalTemplateInfo("cover");
			int positionCount = coverTemplateInfo.getPagePosList().size();
			for (int nPage = 0; nPage < positionCount; nPage++) {
				BookPageImageInfo bookPageInfo = new BookPageImageInfo();
				bookPageInfo.setHaveImage(false);
				bookPageInfo.setPageType(1);

				// Cover slots use the fixed page number 1000, prologue slots 1100 and epilogue
				// slots 1200; inner pages use their page index.
				bookPageInfo.setPageNum(1000);
				// A one-position cover is a single slot with margins on both sides. Otherwise the
				// first slot gets the left margin, the last the right margin and the rest half
				// margins. With LEFT_RIGHT = 9 and SPACE = 195, a single slot adds 249, a first or
				// last slot 226 and a middle slot 203.
				if (positionCount == 1) {
					bookPageInfo.setPosType(0);
					nTotalPage = nTotalPage + SPACE + 2 * (2 * LEFT_RIGHT) + 2 * LEFT_RIGHT;
				} else {
					if (nPage == 0) {
						bookPageInfo.setPosType(1);
						nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT + LEFT_RIGHT / 2;
					} else if (nPage != 0 && nPage == positionCount - 1) {
						bookPageInfo.setPosType(3);
						nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT / 2 + LEFT_RIGHT;
					} else {
						bookPageInfo.setPosType(2);
						nTotalPage = nTotalPage + SPACE + LEFT_RIGHT / 2 + LEFT_RIGHT / 2;
					}
				}

				// Unique numbers start at 0 and run across cover, prologue, inner pages and
				// epilogue, so after the loops nImageUniqueNum equals the number of slots.
				bookPageInfo.setImageUniqueNum(nImageUniqueNum);
				bookPageInfo.setNumInPage(nPage);// page template's index

				TemplatePagePosInfo posInfo = coverTemplateInfo.getPagePosList().get(nPage);
				bookPageInfo.setPosInfo(posInfo);
				bookPageInfo.m_nPos = nTotalPage; // real position in overall
													// page
				AlbumContents.arrBunHalFiles.add(bookPageInfo);
				nImageUniqueNum++;
			}

			// ////////////////////////////////////////////////////
			// prologue page
			// ////////////////////////////////////////////////////
			if (globalStat.getDesignTemplateHaveP_Epilog()) {
				BunhalPhotobookTemplate prolTemplateInfo = globalStat.getBunhalTemplateInfo("prol");
				positionCount = prolTemplateInfo.getPagePosList().size();
				for (int nPage = 0; nPage < positionCount; nPage++) {
					BookPageImageInfo bookPageInfo = new BookPageImageInfo();
					bookPageInfo.setHaveImage(false);
					bookPageInfo.setPageType(2);

					bookPageInfo.setPageNum(1100);
					if (positionCount == 1) {
						bookPageInfo.setPosType(0);
						nTotalPage = nTotalPage + SPACE + 2 * (2 * LEFT_RIGHT) + 2 * LEFT_RIGHT;
					} else {
						if (nPage == 0) {
							bookPageInfo.setPosType(1);
							nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT + LEFT_RIGHT / 2;
						} else if (nPage != 0 && nPage == positionCount - 1) {
							bookPageInfo.setPosType(3);
							nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT / 2 + LEFT_RIGHT;
						} else {
							bookPageInfo.setPosType(2);
							nTotalPage = nTotalPage + SPACE + LEFT_RIGHT / 2 + LEFT_RIGHT / 2;
						}
					}

					bookPageInfo.setImageUniqueNum(nImageUniqueNum);
					bookPageInfo.setNumInPage(nPage);// page template's index

					TemplatePagePosInfo posInfo = prolTemplateInfo.getPagePosList().get(nPage);
					bookPageInfo.setPosInfo(posInfo);
					bookPageInfo.m_nPos = nTotalPage; // real position in overall
														// page
					AlbumContents.arrBunHalFiles.add(bookPageInfo);
					nImageUniqueNum++;
				}
			}

			// ////////////////////////////////////////////////////
			// calc min pages
			// ////////////////////////////////////////////////////
			int nTemplateIndex = 0;
			SelectPhotoBookInfo photoBookInfo = globalStat.getBunhalSelectBookInfo();
			// Uses the minimum page count just stored by setSelectBookInfo. Inner pages cycle
			// through the templates exactly as setPriceInfo counts them, so the slot total matches
			// the photo count shown.
			for (int index = 0; index < photoBookInfo.getMinPage(); index++) {
				if (nTemplateIndex == pageCount) nTemplateIndex = 0;

				BunhalPhotobookTemplate pageTemplateInfo = pages.get(nTemplateIndex);
				for (int j = 0; j < pageTemplateInfo.getPagePosList().size(); j++) {
					int posType = 1;
					// Templates at even indexes act as left pages, whose first slot takes the left
					// edge; odd ones are right pages, whose last slot takes the right edge. A
					// one-position template gets 1 on an even index and 3 on an odd one.
					if (nTemplateIndex % 2 == 0) {
						// even page
						if (j == 0) {
							posType = 1;
						} else {
							posType = 2;
						}
					} else {
						if (j == pageTemplateInfo.getPagePosList().size() - 1) {
							posType = 3;
						} else {
							posType = 2;
						}
					}

					BookPageImageInfo bookPageInfo = new BookPageImageInfo();
					bookPageInfo.setHaveImage(false);
					bookPageInfo.setPageType(3);

					bookPageInfo.setPageNum(index);
					bookPageInfo.setPosType(posType);

					bookPageInfo.setImageUniqueNum(nImageUniqueNum);
					bookPageInfo.setNumInPage(j);
					bookPageInfo.setTemplateNum(nTemplateIndex);

					TemplatePagePosInfo posInfo = pageTemplateInfo.getPagePosList().get(j);
					bookPageInfo.setPosInfo(posInfo);

					// Edge and middle slots add the same widths as the cover slots above.
					if (posType == 1) {
						nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT + LEFT_RIGHT / 2;
						bookPageInfo.m_nPos = nTotalPage;
					} else if (posType == 3) {
						nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT / 2 + LEFT_RIGHT;
						bookPageInfo.m_nPos = nTotalPage;
					} else if (posType == 2) {
						nTotalPage = nTotalPage + SPACE + LEFT_RIGHT / 2 + LEFT_RIGHT / 2;
						bookPageInfo.m_nPos = nTotalPage;
					}

					AlbumContents.arrBunHalFiles.add(bookPageInfo);
					nImageUniqueNum++;
				}
				nTemplateIndex++;
			}

			// ////////////////////////////////////////////////////
			// epilog page
			// ////////////////////////////////////////////////////
			if (globalStat.getDesignTemplateHaveP_Epilog()) {
				BunhalPhotobookTemplate epilogTemplatInfo = globalStat.getBunhalTemplateInfo("epil");
				positionCount = epilogTemplatInfo.getPagePosList().size();
				for (int nPage = 0; nPage < positionCount; nPage++) {
					BookPageImageInfo bookPageInfo = new BookPageImageInfo();
					bookPageInfo.setHaveImage(false);
					bookPageInfo.setPageType(4);

					bookPageInfo.setPageNum(1200);
					if (positionCount == 1) {
						bookPageInfo.setPosType(0);
						nTotalPage = nTotalPage + SPACE + 2 * (2 * LEFT_RIGHT) + 2 * LEFT_RIGHT;
					} else {
						if (nPage == 0) {
							bookPageInfo.setPosType(1);
							nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT + LEFT_RIGHT / 2;
						} else if (nPage != 0 && nPage == positionCount - 1) {
							bookPageInfo.setPosType(3);
							nTotalPage = nTotalPage + SPACE + 2 * LEFT_RIGHT + LEFT_RIGHT / 2 + LEFT_RIGHT;
						} else {
							bookPageInfo.setPosType(2);
							nTotalPage = nTotalPage + SPACE + LEFT_RIGHT / 2 + LEFT_RIGHT / 2;
						}
					}

					bookPageInfo.setImageUniqueNum(nImageUniqueNum);
					bookPageInfo.setNumInPage(nPage);// page template's index

					TemplatePagePosInfo posInfo = epilogTemplatInfo.getPagePosList().get(nPage);
					bookPageInfo.setPosInfo(posInfo);
					bookPageInfo.m_nPos = nTotalPage; // real position in overall
														// page
					AlbumContents.arrBunHalFiles.add(bookPageInfo);
					nImageUniqueNum++;
				}
			}

			// ///////////////////////////////////////////////////////////
			// calc max pages
			// ///////////////////////////////////////////////////////////
			int nMaxImageCount = 0;
			// Extra pages beyond the minimum restart at template 0 rather than continuing where
			// the minimum pages stopped. With templates of 2, 1, 3 and 1 positions, 11 slots and a
			// range of 6 to 9 pages, k = 0, 1, 2 adds 6, giving a maximum of 17.
			int n = photoBookInfo.getMaxPage() - photoBookInfo.getMinPage();
			// A zero or negative range leaves the maximum equal to the minimum.
			if (n <= 0) {
				nMaxImageCount = nImageUniqueNum;
			} else {
				nMaxImageCount = nImageUniqueNum;
				for (int k = 0; k < n; k++) {
					BunhalPhotobookTemplate pageTemplateInfo = pages.get(k % pageCount);
					nMaxImageCount += pageTemplateInfo.getPagePosList().size();
				}
			}

			// These statics pass the counts to the gallery. No pages are added yet, and every
			// position up to the maximum counts as remaining.
			AlbumContents.m_nMaxImageCount_bunhal = nMaxImageCount;
			AlbumContents.m_nMinImageCount_bunhal = nImageUniqueNum;
			AlbumContents.m_nMinPages_bunhal = photoBookInfo.getMinPage();
			AlbumContents.m_nAddPages_bunhal = 0;
			AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;

			// goto album gallery
			Intent intent = new Intent(this, AlbumGalleryActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_which_type", 200);
			intent.putExtra("key_from_where", GlobalConst.WHERE_ALBUM);
			intent.putExtra("ALBUM_TEMPLATE_INDEX", 0);
			intent.putExtra("ALBUM_ID", photoBookInfo.getAlbumId());
			intent.putExtra("ALBUM_NAME", albumName);
			intent.putExtra("FROM_RESOUCE", true);
			intent.putExtra("ALBUM_CODE", photoBookInfo.getCode());
			intent.putExtra("key_design_min_page", photoBookInfo.getMinPage());

			overridePendingTransition(0, 0);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Copies the chosen size, cover price, add price and name, the dimensions and the page limits
	 * into the shared book info and lets GlobalStat store it. Any exception, such as a size
	 * without covers, returns false, and saveBookInfoAndGo then does nothing.
	 */
	private boolean setSelectBookInfo(String bookName) {
		SelectPhotoBookInfo photoBookInfo = globalStat.selectPhotoInfo;

		try {
			photoBookInfo.setSize(curPhotoBook.getSize());
			photoBookInfo.setPrice(m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getPrice());
			photoBookInfo.setAddPrice(m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getAddprice());
			photoBookInfo.setCode(curPhotoBook.getCode());
			photoBookInfo.setCover(m_SizeList.get(curSizeType).getCoverinfo().get(curCover).getCovernm());
			photoBookInfo.setAlbumName(bookName);
			// The cast keeps only the low 32 bits of the current time in milliseconds, so the id
			// can be negative.
			photoBookInfo.setAlbumId((int) System.currentTimeMillis());
			photoBookInfo.setWidth(curPhotoBook.getWidth());
			photoBookInfo.setHeight(curPhotoBook.getHeight());
			// These limits come from the detail response and are the same for every size.
			photoBookInfo.setMinPage(m_nMinPage);
			photoBookInfo.setMaxPage(m_nMaxPage);
			photoBookInfo.setAddPage(0);
			photoBookInfo.setPidx(pIdx);
			photoBookInfo.setGlossary(true);

			return globalStat.setBunhalSelectBookInfo(photoBookInfo);
		} catch (Exception e) {
			return false;
		}
	}

	// override
	@Override
	public void onBackPressed() {
		// Closes the screen; the top-bar back button also goes through here.
		finish();
	}

	// onClick
	@Override
	public void onClick(View v) {
		// Make first asks for a book name. Only a dialog dismissed with a positive result builds
		// the book, so cancelling changes nothing.
		switch (v.getId()) {
		case R.id.btnMake:
			AlbumRenameDlg dlg = new AlbumRenameDlg(this, null);
			dlg.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (((AlbumRenameDlg) arg0).m_bResult) {
						albumName = dlg.m_strNewName;
						saveBookInfoAndGo();
					}
				}
			});
			dlg.show();
			break;

		case R.id.imgBtnBack:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the sizes and page limits for pIdx behind a modal wait dialog and then fills the size
	 * spinner. A network failure or an unreadable response shows an error and closes the screen.
	 */
	private class TaskGetPhotobookSizeDetailList extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumBunHalSizeSettingActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(pIdx)));

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Runs off the main thread. An exception only sets m_bIsFailed; the response is
				// parsed on the main thread in onPostExecute.
				m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalSizeSettingActivity.this, "https://app.bookshop.example:8443/API2/DSBookDetail.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				goBack();
				return;
			}

			try {
				// Expects a paramset object whose rt is success; minpage and maxpage arrive as
				// strings and are parsed to int.
				JSONObject root = new JSONObject(m_strRep).getJSONObject("paramset");
				if (root.getString("rt").equals("success")) {
					// get the min, max pages
					m_nMinPage = Integer.valueOf(root.getString("minpage"));
					m_nMaxPage = Integer.valueOf(root.getString("maxpage"));

					JSONArray bookArr = root.getJSONArray("bookinfo");
					m_SizeList = new ArrayList<InfoPhotobookSize>();
					// Entries that fail to parse are dropped, so spinner positions index only
					// valid entries.
					for (int k = 0; k < bookArr.length(); k++) {
						InfoPhotobookSize book = new InfoPhotobookSize(bookArr.getJSONObject(k));
						if (book.isOk()) {
							m_SizeList.add(book);
						}
					}
				}
				// Runs even when rt is not success. Any exception here, including from the spinner
				// setup, shows the response error and closes the screen.
				setSizeInfo();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				goBack();
				return;
			}
		}
	}

	/**
	 * Fetches the templates for the current size's code and caches each template image on disc. On
	 * success it stores the extended list, the prologue/epilogue flag and the inner page count in
	 * GlobalStat, then redraws through selectCover.
	 */
	private class TaskGetTemplate extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		String m_strRep;
		List<NameValuePair> m_paramList;
		JSONArray jsonArrAddTemplateInfos = new JSONArray();
		boolean m_bHaveP_Epilog = false;
		GlobalStat globalStat;
		boolean m_bIsFailed = false;

		public TaskGetTemplate() {
			// Keeps its own reference to the application object, the same one the activity holds.
			globalStat = (GlobalStat) getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumBunHalSizeSettingActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("템플릿정보를 불러오는중입니다. \n잠시만 기다려 주세요…");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(pIdx)));
			// Sends the size's code, so curPhotoBook must be set before execute.
			m_paramList.add(new BasicNameValuePair("Code", curPhotoBook.getCode()));

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalSizeSettingActivity.this, "https://app.bookshop.example:8443/API2/DSBookTemplate.asp", m_paramList);

			} catch (Exception e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}

			try {
				JSONObject root = new JSONObject(m_strRep).getJSONObject("paramset");
				if (root.getString("rt").equals("success")) {
					// The flag is worked out afresh for each template list and stored only with a
					// complete list, so a previous book size's epilogue does not carry over. Only
					// an "epil" template sets it, and the same flag also controls the prologue.
					m_bHaveP_Epilog = false;
					JSONArray jsonArrTemplateInfos = root.getJSONArray("template");
					for (int i = 0; i < jsonArrTemplateInfos.length(); i++) {
						JSONObject object = jsonArrTemplateInfos.getJSONObject(i);
						String imgPath = "";
						String back_imgPath = "";

						// download image
						imgPath = UtilsMe.getBunhalTemplateImgLocalPath("" + object.getString("img").hashCode());
						File file = new File(imgPath);
						boolean imgDownOk = false;

						if (file.exists()) {
							imgDownOk = true;
						} else {
							imgDownOk = Utils.downloadImage_with_Get(object.getString("img"), imgPath);
							if (imgDownOk) {
								// A fresh download is decoded with a 512 limit, scaled to the
								// screen width and written back over the same file as PNG.
								Bitmap bmTmp = Utils.getSafeDecodeBitmap(imgPath, 512);
								int width = Utils.getScreenWidth(AlbumBunHalSizeSettingActivity.this);
								bmTmp = Utils.zoomBitmapByWidth(bmTmp, width);
								Utils.saveBitmap2File(bmTmp, imgPath, CompressFormat.PNG);
								bmTmp.recycle();
							}
						}

						// Only cover templates have a back image. Its download result does not
						// fail the task, and other types keep an empty imgBackPath.
						if (object.getString("type").equals("cover")) {
							// download back image
							back_imgPath = UtilsMe.getBunhalTemplateImgLocalPath("" + object.getString("imgback").hashCode());
							file = new File(back_imgPath);
							if (!file.exists()) {
								boolean backDownOk = Utils.downloadImage_with_Get(object.getString("imgback"), back_imgPath);
								if (backDownOk) {
									Bitmap bmTmp = Utils.getSafeDecodeBitmap(back_imgPath, 512);
									int width = Utils.getScreenWidth(AlbumBunHalSizeSettingActivity.this);
									bmTmp = Utils.zoomBitmapByWidth(bmTmp, width);
									Utils.saveBitmap2File(bmTmp, back_imgPath, CompressFormat.PNG);
									bmTmp.recycle();
								}
							}
						} else if (object.getString("type").equals("epil")) {
							m_bHaveP_Epilog = true;
						}

						// A template image that is neither cached nor downloaded stops the loop
						// and fails the task, so a partial list is never stored.
						if (!imgDownOk) {
							m_bIsFailed = true;
							break;
						}

						// The local paths are added to the template object itself, so GlobalStat
						// receives the extended objects.
						object.put("imgPath", imgPath);
						object.put("imgBackPath", back_imgPath);
						jsonArrAddTemplateInfos.put(object);

					}
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();

				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;

			// On failure the template data already in GlobalStat stays as it was, and the preview
			// is not redrawn.
			if (m_bIsFailed) {
				Toast.makeText(AlbumBunHalSizeSettingActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			globalStat.setBunHalTemplateListInfo(jsonArrAddTemplateInfos.toString());
			globalStat.setDesignTemplateHaveP_Epilog(m_bHaveP_Epilog);

			int nPageCount = 0;
			try {
				for (int i = 0; i < jsonArrAddTemplateInfos.length(); i++) {
					JSONObject object = jsonArrAddTemplateInfos.getJSONObject(i);
					// Only templates of type page are counted; cover, prologue and epilogue
					// templates are not.
					if (object.getString("type").equals("page")) nPageCount++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			globalStat.setBunhalTemplatePageCount(nPageCount);
			// apply template and select template page
			selectCover();
		}
	}

	/**
	 * Caches the views of one cover-flow item in its tag so a recycled item skips findViewById.
	 */
	class MainHolder {
		RelativeLayout reFrame;
		LinearLayout liImageFrame;
		RelativeLayout reLeft, reRight;
		ImageView ivLeft, ivRight;
		ImageView ivEffect;
	}

	/**
	 * Shows m_lstTemplatePhoto two images per item. The first and last items are cover items with
	 * one visible half; the others are two-page spreads.
	 */
	private class TemplatePhotoAdapter extends FancyCoverFlowAdapter {

		private LayoutInflater mInflater;
		int width = 0;
		int height = 0;
		int width_cover = 0;
		int height_cover = 0;

		public TemplatePhotoAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A spread's outer width is two page halves plus side padding on each edge; a cover's
			// is one cover half plus its padding. For example, halves of 478 with padding 22 give
			// 1000.
			width = m_nFlickingItemWidth * 2 + m_nPaddingLeftRight * 2;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight * 2;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;
		}

		@Override
		public int getCount() {
			// One item per pair, so the count is the list size halved with integer division.
			return m_lstTemplatePhoto.size() / 2;
		}

		@Override
		public Object getItem(int arg0) {
			return m_lstTemplatePhoto.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return (long) arg0;
		}

		@Override
		public void notifyDataSetChanged() {
			// Recomputes the outer sizes because getSize may have changed them for a new size
			// before this refresh.
			width = m_nFlickingItemWidth * 2 + m_nPaddingLeftRight * 2;
			height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;
			width_cover = m_nFlickingCoverWidth + m_nPaddingCoverLeftRight * 2;
			height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;

			super.notifyDataSetChanged();
		}

		@Override
		public View getCoverFlowItem(int arg0, View arg1, ViewGroup arg2) {
			MainHolder holder;
			// A view is inflated only when none is passed in; a recycled view brings its holder in
			// its tag.
			if (arg1 == null) {
				arg1 = mInflater.inflate(R.layout.item_album_bunhal_template_flicking, null);
				holder = new MainHolder();

				holder.reFrame = (RelativeLayout) arg1.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) arg1.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout) arg1.findViewById(R.id.reLeft);
				holder.reRight = (RelativeLayout) arg1.findViewById(R.id.reRight);
				holder.ivLeft = (ImageView) arg1.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) arg1.findViewById(R.id.ivRight);
				holder.ivEffect = (ImageView) arg1.findViewById(R.id.ivEffect);

				arg1.setTag(holder);
			} else {
				holder = (MainHolder) arg1.getTag();
			}

			// The first and last items use the cover frame size; all others use the spread size.
			if (arg0 == 0 || arg0 == getCount() - 1) {
				arg1.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
			} else {
				arg1.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
			}

			LinearLayout.LayoutParams _params = null;
			RelativeLayout.LayoutParams frame_params = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
			if (arg0 == 0 || arg0 == getCount() - 1) {
				frame_params.width = width_cover;
				frame_params.height = height_cover;
			} else {
				frame_params.width = width;
				frame_params.height = height;
			}
			holder.reFrame.setLayoutParams(frame_params);

			// The cover front shows only on the right half, so the left half is zero wide; the
			// last item mirrors this for the back cover.
			if (arg0 == 0) {
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
				_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				_params.width = 0;
				_params.height = m_nFlickingCoverHeight;
				holder.reLeft.setLayoutParams(_params);

				_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				_params.width = m_nFlickingCoverWidth;
				_params.height = m_nFlickingCoverHeight;
				holder.reRight.setLayoutParams(_params);
			} else if (arg0 == getCount() - 1) {
				holder.liImageFrame.setPadding(m_nPaddingCoverLeftRight, m_nPaddingCoverTop, m_nPaddingCoverLeftRight, m_nPaddingCoverBottom);
				_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				_params.width = m_nFlickingCoverWidth;
				_params.height = m_nFlickingCoverHeight;
				holder.reLeft.setLayoutParams(_params);

				_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				_params.width = 0;
				_params.height = m_nFlickingCoverHeight;
				holder.reRight.setLayoutParams(_params);
			} else {
				holder.liImageFrame.setPadding(m_nPaddingLeftRight, m_nPaddingTop, m_nPaddingLeftRight, m_nPaddingBottom);
				_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				_params.width = m_nFlickingItemWidth;
				_params.height = m_nFlickingItemHeight;
				holder.reLeft.setLayoutParams(_params);

				_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				_params.width = m_nFlickingItemWidth;
				_params.height = m_nFlickingItemHeight;
				holder.reRight.setLayoutParams(_params);
			}

			// Item i uses list elements 2i and 2i+1.
			int nBigindex = arg0 * 2;

			TemplateImage cp1 = m_lstTemplatePhoto.get(nBigindex);
			TemplateImage cp2 = m_lstTemplatePhoto.get(nBigindex + 1);
			// With prologue and epilogue, item 1 shows only the prologue on the right and item
			// getCount() - 2 only the epilogue on the left; the other half is painted white.
			if (globalStat.getDesignTemplateHaveP_Epilog()) {
				if (arg0 == 0) {
					imageLoader.displayImage("file://" + cp2.getImagePath(), holder.ivRight, options);
				} else if (arg0 == 1) {
					// Cancelling first stops a load still pending for this recycled ImageView from
					// filling the half that must stay blank.
					imageLoader.cancelDisplayTask(holder.ivLeft);
					holder.ivLeft.setImageDrawable(null);
					holder.ivLeft.setBackgroundColor(getResources().getColor(R.color.white));
					imageLoader.displayImage("file://" + cp2.getImagePath(), holder.ivRight, options);
				} else if (arg0 == getCount() - 2) {
					imageLoader.displayImage("file://" + cp1.getImagePath(), holder.ivLeft, options);
					imageLoader.cancelDisplayTask(holder.ivRight);
					holder.ivRight.setImageDrawable(null);
					holder.ivRight.setBackgroundColor(getResources().getColor(R.color.white));
				} else if (arg0 == getCount() - 1) {
					imageLoader.displayImage("file://" + cp1.getImagePath(), holder.ivLeft, options);
				} else {
					imageLoader.displayImage("file://" + cp1.getImagePath(), holder.ivLeft, options);
					imageLoader.displayImage("file://" + cp2.getImagePath(), holder.ivRight, options);
				}
			} else {
				if (arg0 == 0) {
					imageLoader.displayImage("file://" + cp2.getImagePath(), holder.ivRight, options);
				} else if (arg0 == getCount() - 1) {
					imageLoader.displayImage("file://" + cp1.getImagePath(), holder.ivLeft, options);
				} else {
					imageLoader.displayImage("file://" + cp1.getImagePath(), holder.ivLeft, options);
					imageLoader.displayImage("file://" + cp2.getImagePath(), holder.ivRight, options);
				}
			}

			// Covers and pages get different shadow backgrounds.
			if (arg0 == 0 || arg0 == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			return arg1;
		}
	}

	/**
	 * Makes sure each preview image is on disc, cached under the hash of its URL, and then shows
	 * the cover flow. onPostExecute calls showFlickingView whether or not the downloads succeeded.
	 */
	private class TaskImageDownload extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<TemplateImage> m_lstImages;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(AlbumBunHalSizeSettingActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_bIsFailed = false;
			// The copied list holds the same TemplateImage objects, so the paths set in the
			// background are the ones the adapter reads; only the list itself is separate.
			m_lstImages = new ArrayList<TemplateImage>(m_lstTemplatePhoto);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				for (int i = 0; i < m_lstImages.size(); i++) {
					boolean imgDownOk = false;
					String strImagePathtmp = UtilsMe.getBunhalPhotoBookImgLocalPath("" + m_lstImages.get(i).getImageUrl().hashCode());
					File file = new File(strImagePathtmp);

					if (file.exists()) {
						imgDownOk = true;
					} else {
						imgDownOk = Utils.downloadImage_with_Get(m_lstImages.get(i).getImageUrl(), strImagePathtmp);
					}

					// An image that is neither cached nor downloaded gets no path from this loop.
					if (imgDownOk) {
						m_lstImages.get(i).setImagePath(strImagePathtmp);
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
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			showFlickingView();
		}
	}

	/**
	 * Shows each size by its size text, both in the closed spinner and in its dropdown; the
	 * dropdown row reuses convertView when one is given.
	 */
	private class PhotobookSizeAdapter extends ArrayAdapter<InfoPhotobookSize> {

		LayoutInflater flater;

		public PhotobookSizeAdapter(Activity context, int resouceId, int textviewId, List<InfoPhotobookSize> list) {
			super(context, resouceId, textviewId, list);
			flater = context.getLayoutInflater();
		}

		@Override
		public TextView getView(int pos, View convertView, ViewGroup parent) {
			// The base class inflates the item layout and finds its text view; only the text is
			// replaced.
			TextView tv = (TextView) super.getView(pos, convertView, parent);
			InfoPhotobookSize item = getItem(pos);
			tv.setText(item.getSize());
			return tv;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView tv;

			if (convertView == null) {
				view = flater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			} else {
				view = convertView;
			}

			InfoPhotobookSize item = getItem(position);
			tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setText(item.getSize());

			return view;
		}
	}

	/**
	 * Works like the size adapter but shows each cover's name.
	 */
	private class PhotobookCoverAdapter extends ArrayAdapter<BookCoverInfo> {

		LayoutInflater flater;

		public PhotobookCoverAdapter(Activity context, int resouceId, int textviewId, List<BookCoverInfo> list) {
			super(context, resouceId, textviewId, list);
			flater = context.getLayoutInflater();
		}

		@Override
		public TextView getView(int pos, View convertView, ViewGroup parent) {
			TextView tv = (TextView) super.getView(pos, convertView, parent);
			BookCoverInfo item = getItem(pos);
			tv.setText(item.getCovernm());
			return tv;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView tv;

			if (convertView == null) {
				view = flater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			} else {
				view = convertView;
			}

			BookCoverInfo item = getItem(position);
			tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setText(item.getCovernm());

			return view;
		}
	}

	/**
	 * One size entry parsed from the detail response: size text, image URLs, code, pixel
	 * dimensions and cover options. Parsing problems never throw out of the constructor; they
	 * leave m_bOk false instead.
	 */
	public class InfoPhotobookSize {
		private String size = "";
		private String coverImage = "";
		private String coverback = "";
		private String prologueImage = "";
		private String epilogueImage = "";
		private ArrayList<String> arrPageImageList = new ArrayList<String>();
		private String code = "";
		private int width;
		private int height;
		private float rate;
		private ArrayList<BookCoverInfo> coverinfo;

		private boolean m_bOk = false;

		public InfoPhotobookSize(JSONObject book) {
			try {
				m_bOk = false;
				this.size = book.getString("size");
				// The size text is split on x and each part is multiplied by 72, so 8x10 gives 576
				// by 720. A value without x or with a non-number part fails the entry.
				String[] sizes = size.split("x");

				width = Integer.parseInt(sizes[0].trim()) * 72;
				height = Integer.parseInt(sizes[1].trim()) * 72;
				rate = width / height;

				this.coverImage = book.getString("cover");
				this.coverback = book.getString("coverback");
				this.prologueImage = book.getString("prologue");
				this.epilogueImage = book.getString("epilogue");
				this.code = book.getString("code");

				// Only the img field of each page object is kept, in order; these become the inner
				// preview images.
				JSONArray pageArr = book.getJSONArray("page");
				arrPageImageList.clear();
				for (int i = 0; i < pageArr.length(); i++) {
					JSONObject page = pageArr.getJSONObject(i);
					arrPageImageList.add(page.getString("img"));
				}
				JSONArray coverInfoArr = book.getJSONArray("coverinfo");
				Gson gson = new Gson();

				Type listType = new TypeToken<ArrayList<BookCoverInfo>>(){}.getType();
				// Gson maps the coverinfo array to BookCoverInfo objects, whose price, add price
				// and name fill the cover spinner and the price texts.
				coverinfo = gson.fromJson(coverInfoArr.toString(), listType);
				// Set last, so an entry counts as valid only when every field above was read.
				this.m_bOk = true;

			} catch (Exception e) {
				m_bOk = false;
			}
		}

		public boolean isOk() {
			return m_bOk;
		}

		public String getSize() {
			return size;
		}

		public String getCoverImage() {
			return coverImage;
		}

		public String getCoverBack() {
			return coverback;
		}

		public String getPrologueImage() {
			return prologueImage;
		}

		public String getEpilogueImage() {
			return epilogueImage;
		}

		public ArrayList<String> getPageImageList() {
			return arrPageImageList;
		}

		public String getCode() {
			return code;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getRate() {
			return rate;
		}

		public ArrayList<BookCoverInfo> getCoverinfo() {
			return coverinfo;
		}

		public void setCoverinfo(ArrayList<BookCoverInfo> coverinfo) {
			this.coverinfo = coverinfo;
		}
	}

}
