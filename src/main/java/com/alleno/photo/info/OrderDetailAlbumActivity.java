/*
 * Shows one saved photobook for editing as two-page spreads: a large cover-flow strip of spreads,
 * and beside it a grid of spread thumbnails that follows it. onCreate reads the selected book from
 * the application's GlobalStat and sizes every page and cover from the screen width. It then
 * rebuilds the page list from JSON in shared preferences and builds the views only when at least
 * two pages were found. Both adapters share the flat page list arrayBook and pair pages 2i and
 * 2i+1 into spread i. Touching a photo slot records its view; the cover flow's click then either
 * marks that slot or, in move mode, animates a swap of two photos and recomputes their crops.
 * Delayed work goes through mHandler, so grid creation, loading dialogs and the delayed grid
 * resync all run on the main thread.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all edit state as fields shared by the listeners, the handler and the two inner adapters,
 * so every method here assumes it runs on the main thread.
 */
public class OrderDetailAlbumActivity extends BaseActivity {
	/**
	 * Width in dp kept free for the thumbnail grid. setSize subtracts it from the screen width for
	 * the cover flow and halves it for one thumbnail page.
	 */
	public static final int SUBFRAME_WIDTH = 170;

	private FancyCoverFlow fancyCoverFlowMain;
	private GridView lstFrames;

	private GlobalStat globalStat;

	/**
	 * Message codes switched on in mHandler. Each code maps to one UI action run on the main
	 * thread.
	 */
	private final int HANDLE_MAIN_SELECTED_CHANGED = 1;
	private final int HANDLE_COVER_VISIBLE_CHANGED = 3;
	private final int HANDLE_SUB_ADAPTER_NOTIFY = 4;
	private final int HANDLE_LOADING_START = 5;
	private final int HANDLE_LOADING_END = 6;
	private final int HANDLE_SLEEP = 7;

	/**
	 * Container the cover flow sits in. switchImages adds its temporary animation views here and
	 * measures vertical offsets from its height.
	 */
	private RelativeLayout rePageFrame;
	private ProgressDialog m_dlgLoading;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Created on the first setAdapter call and only notified after that.
	 */
	private MainAdapter adapterMain = null;

	/**
	 * Stays null until the delayed HANDLE_SUB_ADAPTER_NOTIFY message creates it, about half a
	 * second after the main adapter.
	 */
	private SubAdapter adapterSub = null;
	/**
	 * Flat page list. Spread i is pages 2i and 2i+1, and both adapters report size / 2 items, so
	 * an odd trailing page is never shown.
	 */
	private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();

	/**
	 * Decides between the simple-book title and the design title in InitView. It defaults to the
	 * album case when the intent has no value.
	 */
	private int m_nFromWhere;
	private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

	/**
	 * Pixel sizes of one inner page and of the single cover page in the cover flow, all filled by
	 * setSize from SCREEN_WIDTH and the book's aspect ratio.
	 */
	private int m_nMainItemWidth;
	private int m_nMainItemHeight;
	private int m_nMainItemSpacing;
	private int m_nMainCoverWidth;
	private int m_nMainCoverHeight;

	/**
	 * Same sizes for the grid thumbnails, derived from half of SUBFRAME_WIDTH instead of the
	 * cover-flow width.
	 */
	private int m_nSubItemWidth;
	private int m_nSubItemHeight;
	private int m_nSubCoverWidth;
	private int m_nSubCoverHeight;
	private int m_nSubItemSpacing;

	/**
	 * Starts at 2 but setSize replaces it with 1 dp in pixels. The grid adds it on every side of
	 * each thumbnail.
	 */
	private int m_nPaddingSelect_sub = 2;
	private int m_nPaddingLeftRight_main;
	private int m_nPaddingTop_main;
	private int m_nPaddingBottom_main;
	private int m_nPaddingLeftRight_main_cover;
	private int m_nPaddingTop_main_cover;
	private int m_nPaddingBottom_main_cover;
	private int m_nPaddingLeftRight_sub;
	private int m_nPaddingTop_sub;
	private int m_nPaddingBottom_sub;
	private int m_nPaddingLeftRight_sub_cover;
	private int m_nPaddingTop_sub_cover;
	private int m_nPaddingBottom_sub_cover;
	/**
	 * Width left for the cover flow once the grid's fixed width is taken out, not the full screen
	 * width.
	 */
	private int SCREEN_WIDTH;
	/**
	 * vTouched is the photo view recorded by the last accepted ACTION_DOWN. vTouchedMove is the
	 * slot view clicked before, which switchImages uses as the source of a swap.
	 */
	private View vTouched;
	private View vTouchedMove;
	/**
	 * Index of the spread shown in the cover flow. It is read when a delayed HANDLE_SLEEP message
	 * is handled, not when it is sent.
	 */
	private int selectedMainPos = 0;
	private int selectedSubPos = 0;
	private int curPageCount = 0;
	private int m_nTextHeight_sub;

	/**
	 * Flat page index and image number of the clicked slot and of the swap source. -1 means none
	 * is set.
	 */
	private int m_nTouchedPagePos = -1;
	private int m_nTouchedImgPos = -1;
	private int m_nTouchedMovePagePos = -1;
	private int m_nTouchedMoveImgPos = -1;

	/**
	 * m_bMove makes the next slot click a swap instead of a selection. m_bSelectedSubList marks a
	 * cover-flow selection driven from the grid. m_bFirst swallows the flow's first selection
	 * callback when the screen opens at spread 0.
	 */
	private boolean m_bMove = false;
	private boolean m_bSelectedSubList = false;
	private boolean m_bFirst = true;

	/**
	 * Built on the thread that creates the activity, so every case runs on the main thread. Both
	 * catches absorb any failure, including running out of memory, so a failing case leaves the
	 * screen as it was instead of crashing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case HANDLE_MAIN_SELECTED_CHANGED:
						// Expects msg.obj to be the spread index as a decimal String. Any other
						// object fails the cast and is swallowed by the catch below.
						int nPos = Integer.parseInt((String) msg.obj);
						selectedMainList(nPos);
						break;
					case HANDLE_COVER_VISIBLE_CHANGED:
						int nChildCount = Integer.parseInt((String) msg.obj);
						break;
					case HANDLE_SUB_ADAPTER_NOTIFY:
						// The first notify message creates and attaches the grid adapter; later
						// ones only redraw it.
						if (adapterSub == null) {
							adapterSub = new SubAdapter();
							lstFrames.setAdapter(adapterSub);
						} else {
							adapterSub.notifyDataSetChanged();
						}
						break;
					case HANDLE_LOADING_START:
						// A new dialog is made for each start message, and the end message
						// dismisses only the most recently made one.
						m_dlgLoading = new ProgressDialog(OrderDetailAlbumActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
						m_dlgLoading.setTitle("");
						m_dlgLoading.setMessage("포토북 로딩중입니다…");
						m_dlgLoading.setCancelable(false);
						m_dlgLoading.show();
						break;
					case HANDLE_LOADING_END:
						if (m_dlgLoading != null) {
							m_dlgLoading.dismiss();
						}
						break;
					case HANDLE_SLEEP:
						// Resyncs the grid highlight, grid scroll and page labels to whatever
						// spread is selected when the message arrives.
						selectedMainList(selectedMainPos);
						break;
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The order matters. curBookInfo must be set before setSize, which divides by the book width.
	 * loadAlbum must run before the page-count check. selectedMainPos must be read before
	 * InitView, because setAdapter hands it to the cover flow.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_bunhal_album_edit);

		globalStat = (GlobalStat) getApplication();
		curBookInfo = globalStat.getBunhalSelectBookInfo();

		// The value is read and thrown away, so this extra has no effect here.
		getIntent().getIntExtra("key_which_type", 1);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);

		// Caches both in memory and on disk. These options are shared by every displayImage call
		// for page backgrounds and thumbnails.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		setSize();
		loadAlbum();

		selectedMainPos = getIntent().getIntExtra("key_sel_index", 0);

		// Opening at spread 0 lets the flow's own first selection be swallowed, since the grid
		// already starts at 0. Any other start index lets that first selection schedule the
		// delayed resync, which moves the grid and labels to it.
		if (selectedMainPos != 0) {
			m_bFirst = false;
		}

		// arrayBook is never null here. Fewer than two pages means not even one full spread, so a
		// failed or empty load shows the error toast and closes the screen.
		if (arrayBook != null && arrayBook.size() > 1) {
			InitView();
			setGoogleAnalytics("편집 포토북");
		} else {
			Toast.makeText(this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
			goBack();
		}
	}

	private void goBack(){
		finish();
	}

	/**
	 * Example on a 1080 px screen at density 3: 170 dp is 510 px, so SCREEN_WIDTH is 570 and
	 * spacing is 285. The page width is 570*8/10/2 - 570/48 = 228 - 11 = 217 with integer
	 * division. Side padding is 217*21/458, truncated to 9, leaving a page width of 208. Each
	 * height follows the book's height-to-width ratio.
	 */
	private void setSize() {
		SCREEN_WIDTH = Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, SUBFRAME_WIDTH);
		m_nMainItemSpacing = (int) (SCREEN_WIDTH / 2);
		int nItemWidth = SCREEN_WIDTH * 8 / 10 / 2 - SCREEN_WIDTH / 48;

		// Padding is a fixed proportion of the size it frames and is truncated to whole pixels.
		// The cover and thumbnail blocks below use the same scheme with their own ratios.
		m_nPaddingLeftRight_main = (int) (nItemWidth / 458f * 21);
		nItemWidth -= m_nPaddingLeftRight_main;
		int nItemHeight = (int) (nItemWidth / (float) curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_main = (int) (nItemHeight / 592f * 16);
		m_nPaddingBottom_main = (int) (nItemHeight / 592f * 47);
		m_nMainItemWidth = nItemWidth;
		m_nMainItemHeight = nItemHeight;

		// The cover is a single page on half of the 80% band. In the 570 px example that is 228,
		// minus 2 × 7 padding, giving 214.
		int nCoverHalfWidth = SCREEN_WIDTH * 8 / 10 / 2;
		m_nPaddingLeftRight_main_cover = (int) (nCoverHalfWidth / 685f * 22);
		nCoverHalfWidth -= m_nPaddingLeftRight_main_cover * 2;
		int nCoverHalfHeight = (int) (nCoverHalfWidth / (float) curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_main_cover = (int) (nCoverHalfHeight / 610f * 8);
		m_nPaddingBottom_main_cover = (int) (nCoverHalfHeight / 610f * 37);
		m_nMainCoverWidth = nCoverHalfWidth;
		m_nMainCoverHeight = nCoverHalfHeight;

		m_nSubItemSpacing = 0;
		// Thumbnail pages split the grid width in two. At density 3 that is 510/2 = 255, minus 11
		// side padding, minus the 3 px selection padding, giving 241.
		int nSubHalfWidth = (int) (Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2) - m_nSubItemSpacing;
		m_nPaddingSelect_sub = Utils.convertDipToPixels(this, 1);
		m_nPaddingLeftRight_sub = (int) (nSubHalfWidth / 458f * 21);
		nSubHalfWidth -= m_nPaddingLeftRight_sub;
		nSubHalfWidth = nSubHalfWidth - m_nPaddingSelect_sub;

		int nSubHalfHeight = (int) (nSubHalfWidth / (float) curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_sub = (int) ((nSubHalfHeight - m_nPaddingSelect_sub * 2) / 592f * 16);
		m_nPaddingBottom_sub = (int) ((nSubHalfHeight - m_nPaddingSelect_sub * 2) / 592f * 47);
		m_nSubItemWidth = nSubHalfWidth;
		m_nSubItemHeight = nSubHalfHeight;

		// The thumbnail cover starts from the same half width: 255 minus 2 × 8 padding, minus 2 ×
		// 3 selection padding, giving 233.
		int nSubCoverWidth = (int) (Utils.convertDipToPixels(this, SUBFRAME_WIDTH) / 2);
		m_nPaddingLeftRight_sub_cover = (int) (nSubCoverWidth / 685f * 22);
		nSubCoverWidth = nSubCoverWidth - m_nPaddingLeftRight_sub_cover * 2;
		nSubCoverWidth = nSubCoverWidth - m_nPaddingSelect_sub * 2;

		int nSubCoverHeight = (int) (nSubCoverWidth / (float) curBookInfo.getWidth() * curBookInfo.getHeight());
		m_nPaddingTop_sub_cover = (int) ((nSubCoverHeight - m_nPaddingSelect_sub * 2) / 610f * 8);
		m_nPaddingBottom_sub_cover = (int) ((nSubCoverHeight - m_nPaddingSelect_sub * 2) / 610f * 37);
		m_nSubCoverWidth = nSubCoverWidth;
		m_nSubCoverHeight = nSubCoverHeight;

		m_nTextHeight_sub = Utils.convertDipToPixels(this, 10) + Utils.convertDipToPixels(this, 24);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.li_subFrame)).getLayoutParams();
	}

	/**
	 * Must run after loadAlbum and setSize. It sets the title and album name, wires the cover-flow
	 * and grid listeners, labels spread 0 and creates the adapters last.
	 */
	private void InitView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
		if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
			txtTitle.setText(getString(R.string.title_album_simple));
		} else {
			txtTitle.setText(getResources().getString(R.string.title_album_design));
		}
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.btnTopRight)).setVisibility(View.GONE);

		rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);

		RelativeLayout li_PhotoName = (RelativeLayout) findViewById(R.id.li_PhotoName);

		TextView tv_albumName = (TextView) findViewById(R.id.tv_albumName);
		tv_albumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());

		// Calls haveImage on every image of every page and discards the results.
		setPagePriceInfo();

		fancyCoverFlowMain = (FancyCoverFlow) findViewById(R.id.fancyCoverFlowMain);
		fancyCoverFlowMain.setCallbackDuringFling(false);
		fancyCoverFlowMain.setOnItemSelectedListener(new FancyCoverFlow.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the branches below so that a delayed HANDLE_SLEEP sent from here
				// resyncs to this position.
				selectedMainPos = position;

				// Any change of spread clears the touch and move state and every selection mark,
				// so a pending source photo does not carry over to another spread. The flow's own
				// first selection of spread 0 and one made from the grid, which already shows it,
				// are skipped; any other, such as a swipe, moves the grid and the page labels to the
				// spread a second later, once the grid is made.
				if (m_bFirst) {
					m_bFirst = false;
				} else if (m_bSelectedSubList) {
					m_bSelectedSubList = false;
				} else {
					mHandler.sendEmptyMessageDelayed(HANDLE_SLEEP, 1000);
				}

				initTouchedValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A click on a spread only acts when onTouchEdit has just recorded a photo slot in
		// vTouched with the tags MainAdapter sets. A click outside any slot returns without
		// changing state.
		fancyCoverFlowMain.setOnItemClickListener(new FancyCoverFlow.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (vTouched == null || vTouched.getTag(R.string.TAG_POSITION) == null || vTouched.getTag(R.string.TAG_IMGNUM) == null) {
					return;
				}

				m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_POSITION));
				m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.TAG_IMGNUM));
				// The tag holds the text "true" or "false", so parseBoolean gives back the flag
				// MainAdapter stored.
				boolean bHave = Boolean.parseBoolean((String) vTouched.getTag(R.string.TAG_HAVEIMAGE));

				// In move mode the clicked slot is the target and the slot stored in the
				// m_nTouchedMove* indexes is the source. onImageSelect first marks the target, and
				// the index checks then guard the list lookups before the swap.
				if (m_bMove) {
					m_bMove = false;
					onImageSelect();
					if (!(m_nTouchedPagePos >= 0 && m_nTouchedPagePos < arrayBook.size())) {
						return;
					}
					if (!(m_nTouchedImgPos >= 0 && m_nTouchedImgPos < arrayBook.get(m_nTouchedPagePos).getPageImageList().size())) {
						return;
					}
					if (!(m_nTouchedMoveImgPos >= 0 && m_nTouchedMoveImgPos < arrayBook.get(m_nTouchedMovePagePos).getPageImageList().size())) {
						return;
					}

					AlbumImageItem item1 = (AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
					AlbumImageItem item2 = (AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
					switchImages(item1, item2);
				} else if (bHave) {
					onImageSelect();
					showSubMenu();
				}

				// The clicked view becomes the candidate source of a later swap. vTouched is
				// cleared so the next click needs a fresh touch.
				vTouchedMove = vTouched;
				vTouched = null;
			}
		});

		fancyCoverFlowMain.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
			}
		});

		lstFrames = (GridView) findViewById(R.id.lstFrames);
		// Selecting a grid cell only records its index; moving the cover flow waits for a click.
		lstFrames.setOnItemSelectedListener(new GridView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSubPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lstFrames.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passing true sets m_bSelectedSubList, so the cover flow's resulting selection
				// callback does not schedule a second, delayed resync.
				selectedSubList(position, true);
			}
		});

		// Always labels spread 0 first. When the screen opens at another spread, the delayed
		// HANDLE_SLEEP resync replaces these labels.
		setPageText(0);
		// Passing true also starts the half-second delay that creates the grid adapter.
		setAdapter(true);
	}

	/**
	 * Clears the selection mark on every image of every page before setting one. An out-of-range
	 * page or image index therefore leaves no slot marked and skips the redraw.
	 */
	public void onImageSelect() {
		for (int i = 0; i < arrayBook.size(); i++) {
			for (int j = 0; j < arrayBook.get(i).getPageImageList().size(); j++) {
				((AlbumImageItem) arrayBook.get(i).getPageImageList().get(j)).setSelected(false);
			}
		}

		if (!(m_nTouchedPagePos >= 0 && m_nTouchedPagePos < arrayBook.size())) {
			return;
		}
		if (!(m_nTouchedImgPos >= 0 && m_nTouchedImgPos < arrayBook.get(m_nTouchedPagePos).getPageImageList().size())) {
			return;
		}

		((AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos)).setSelected(true);
		// Passing false redraws the cover flow without starting another delayed grid refresh.
		setAdapter(false);
	}

	/**
	 * Resets all touch and move state and clears every mark in the data. It does not notify an
	 * adapter, so marks already drawn stay on screen until the next redraw.
	 */
	private void initTouchedValue() {
		m_bMove = false;
		vTouched = null;
		m_nTouchedPagePos = -1;
		m_nTouchedImgPos = -1;
		m_nTouchedMovePagePos = -1;
		m_nTouchedMoveImgPos = -1;

		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem item = arrayBook.get(i);
			for (int j = 0; j < item.getPageImageList().size(); j++) {
				((AlbumImageItem) item.getPageImageList().get(j)).setSelected(false);
			}
		}
	}

	/**
	 * Returns true as soon as any spread's page image file is missing or its path cannot be used,
	 * for example a null path that makes the File constructor throw. A trailing odd page is not
	 * checked because the loop pairs pages.
	 */
	private boolean isCheckDeletedPage() {
		for (int i = 0; i < arrayBook.size() / 2; i++) {
			AlbumPageItem pageItem1 = arrayBook.get(i * 2);
			AlbumPageItem pageItem2 = arrayBook.get(i * 2 + 1);
			try {
				File file1 = new File(pageItem1.getPageImgMPath());
				if (!file1.exists()) {
					return true;
				}
				File file2 = new File(pageItem2.getPageImgMPath());
				if (!file2.exists()) {
					return true;
				}

			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears each image whose local file is missing or whose path throws. The method always
	 * returns false whatever it clears.
	 */
	private boolean isCheckImage() {
		for (int i = 0; i < arrayBook.size(); i++) {
			AlbumPageItem item = arrayBook.get(i);
			for (int j = 0; j < item.getPageImageList().size(); j++) {
				AlbumImageItem newItem = (AlbumImageItem) item.getPageImageList().get(j);
				try {
					File file = new File(newItem.m_strLocalPath);
					if (!file.exists()) {
						// 파일이 지워진 경우
						newItem.deleteImage();
					}
				} catch (Exception e) {
					newItem.deleteImage();
				}
			}
		}

		return false;
	}

	private void setPagePriceInfo() {
		AlbumPageItem item;
		for (int i = 0; i < arrayBook.size(); i++) {
			item = arrayBook.get(i);
			for (int j = 0; j < item.getPageImageList().size(); j++) {
				AlbumImageItem newItem = (AlbumImageItem) item.getPageImageList().get(j);
				newItem.haveImage();
			}
		}
	}

	/**
	 * Makes the grid follow the cover flow by scrolling to and highlighting the spread and
	 * updating the labels. It is called only from mHandler, so a null grid adapter ends the work
	 * there through the handler's catch.
	 */
	private void selectedMainList(int position) {
		lstFrames.setSelection(position);
		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();
		setPageText(position);
	}

	private void selectedSubList(int position, boolean bMainSelected) {
		// The flag is set first so it is already in place when the cover flow reports the
		// selection this call causes.
		m_bSelectedSubList = bMainSelected;
		fancyCoverFlowMain.setSelection(position);
		adapterSub.setSelected(position);
		adapterSub.notifyDataSetChanged();
		setPageText(position);
	}

	/**
	 * Spread p shows pages 2p and 2p+1, with pagePos = 2p+1. Plain pages are numbered pagePos-4 on
	 * the left and pagePos-3 on the right. For example, spread 3 is pages 6 and 7 and shows "3p"
	 * and "4p". The first pages before the numbered ones get their own labels by type.
	 */
	private void setPageText(int position) {
		int nPosition = position;
		int pagePos = nPosition * 2 + 1;
		TextView lefttext = (TextView) findViewById(R.id.lefttext);
		TextView righttext = (TextView) findViewById(R.id.righttext);

		AlbumPageItem leftPageItem = arrayBook.get(pagePos - 1);
		AlbumPageItem rightPageItem = arrayBook.get(pagePos);

		// Visibility is reset on each call, but a type whose branch is empty sets no text, so its
		// label keeps the text from the previous spread.
		lefttext.setVisibility(View.VISIBLE);

		// Left page by type: 6 hides the label; 8 blanks and hides it; 4 and 5 get fixed epilogue
		// and back-cover text; 1, 2, 9 and 7 keep the old text; any other type gets its number.
		if (leftPageItem.getPageType() == 6) {

			lefttext.setVisibility(View.INVISIBLE);
		} else if (leftPageItem.getPageType() == 1) {

		} else if (leftPageItem.getPageType() == 8) {
			lefttext.setText("");
			lefttext.setVisibility(View.INVISIBLE);
		} else if (leftPageItem.getPageType() == 2) {

		} else if (leftPageItem.getPageType() == 4) {
			lefttext.setText("에필로그");
		} else if (leftPageItem.getPageType() == 9) {

		} else if (leftPageItem.getPageType() == 5) {
			lefttext.setText("뒷커버");
		} else if (leftPageItem.getPageType() == 7) {

		} else {
			lefttext.setText(String.valueOf(pagePos - 4) + "p");
		}

		righttext.setVisibility(View.VISIBLE);
		// Right page by type: 1 and 2 get fixed cover and prologue text; 9 and 7 hide the label;
		// 6, 8, 4 and 5 keep the old text; any other type gets its number.
		if (rightPageItem.getPageType() == 6) {

		} else if (rightPageItem.getPageType() == 1) {
			righttext.setText("커버");
		} else if (rightPageItem.getPageType() == 8) {

		} else if (rightPageItem.getPageType() == 2) {
			righttext.setText("프롤로그");
		} else if (rightPageItem.getPageType() == 4) {

		} else if (rightPageItem.getPageType() == 9) {
			righttext.setVisibility(View.INVISIBLE);
		} else if (rightPageItem.getPageType() == 5) {

		} else if (rightPageItem.getPageType() == 7) {
			righttext.setVisibility(View.INVISIBLE);
		} else {
			righttext.setText(String.valueOf(pagePos - 3) + "p");
		}
	}

	/**
	 * The first call attaches the main adapter with the computed spacing and starting spread;
	 * later calls only notify it. With bAnim, a worker thread waits 500 ms and then posts to
	 * mHandler, because the grid may only be touched from the main thread.
	 */
	private void setAdapter(boolean bAnim) {
		if (adapterMain == null) {
			adapterMain = new MainAdapter();
			fancyCoverFlowMain.setAdapter(adapterMain);
			fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
			fancyCoverFlowMain.setSelection(selectedMainPos);
		} else {
			adapterMain.notifyDataSetChanged();
		}

		if (bAnim) {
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
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Converts a slot's box from book units to pixels using scale, clamps negative values to 0,
	 * and places it with top and left margins. For example, with a 208 px page and a book width of
	 * 2000, scale is 0.104 and an x of 500 becomes a 52 px margin.
	 */
	private ImageView createImageView(AlbumImageItem imageItem, float scale, int nTag) {
		int x = (int) (imageItem.getX() * scale);
		int y = (int) (imageItem.getY() * scale);
		int w = (int) (imageItem.getW() * scale);
		int h = (int) (imageItem.getH() * scale);

		int left = (x < 0) ? 0 : x;
		int top = (y < 0) ? 0 : y;
		int width = (w < 0) ? 0 : w;
		int height = (h < 0) ? 0 : h;

		ImageView ivPhoto = new ImageView(this);

		RelativeLayout.LayoutParams rl_layoutparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

		rl_layoutparam.width = width;
		rl_layoutparam.height = height;

		rl_layoutparam.setMargins(left, top, 0, 0);
		ivPhoto.setLayoutParams(rl_layoutparam);

		ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A filled slot gets no bitmap, only a background that shows its state: dark while
		// selected in move mode, red while selected otherwise, and a plain background when
		// unselected.
		if (imageItem.haveImage()) {

			ivPhoto.setImageBitmap(null);
			if (imageItem.isSelected()) {
				if (m_bMove == true) {
					ivPhoto.setBackgroundResource(R.drawable.bg_black_opt);
				} else
					ivPhoto.setBackgroundResource(R.drawable.img_red_select_h);
			} else {
				ivPhoto.setBackgroundResource(R.drawable.no_image);
			}
		} else {
			// An empty slot shows the add icon centered with 5 px of padding instead of a
			// background.
			ivPhoto.setImageBitmap(null);
			ivPhoto.setScaleType(ImageView.ScaleType.CENTER);
			ivPhoto.setPadding(5, 5, 5, 5);
			ivPhoto.setImageResource(R.drawable.btn_page_add);
		}

		return ivPhoto;
	}

	/**
	 * Both branches return the center of the width × height box, so every computed crop starts
	 * centered before it is clamped. A null path throws at lastIndexOf.
	 */
	private Point getTrimRectCenterPoint(String filePath, int nWidth, int nHeight) {
		String fileType = "";
		int indexPosition = filePath.lastIndexOf('.');
		if (indexPosition > -1)
			fileType = filePath.substring(indexPosition + 1);
		if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg")) {
			return new Point(nWidth / 2, nHeight / 2);
		} else {
			return new Point(nWidth / 2, nHeight / 2);
		}
	}

	/**
	 * For each filled image, reads only the file's bounds (inJustDecodeBounds decodes no pixels)
	 * and computes the largest crop with the slot's aspect ratio. Images without a path get an
	 * empty local path instead. For example, a 4000×3000 photo in a 200×100 slot gives ratios 0.5
	 * and 0.75, so the crop is the full 4000 width and 2000 high, centered at y=1500, which means
	 * trimY = 500.
	 */
	private void setRectToAllImage() {
		for (int nPage = 0; nPage < arrayBook.size(); nPage++) {
			AlbumPageItem item = arrayBook.get(nPage);
			for (int nImage = 0; nImage < item.getPageImageList().size(); nImage++) {
				AlbumImageItem imageItem = (AlbumImageItem) item.getPageImageList().get(nImage);
				if (imageItem.haveImage()) {
					if (imageItem.getPath() == null)
						imageItem.setLocalPath("");
					else {
						String sdP = imageItem.getPath();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(sdP, options);

						int width = options.outWidth;
						int height = options.outHeight;

						// Only images not yet trimmed have their EXIF rotation re-read. A 90 or
						// 270 degree rotation swaps width and height so the crop is measured on
						// the upright image.
						if (!imageItem.isTrimming()) {
							imageItem.setRotation(Utils.GetExifOrientation(sdP));
							if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270) {
								int temp = width;
								width = height;
								height = temp;
							}

						}

						Point centerPoint = getTrimRectCenterPoint(sdP, (int) (width), (int) (height));

						int nMovedCenterX = centerPoint.x;
						int nMovedCenterY = centerPoint.y;

						int imageWidth = imageItem.getWidth();
						int imageHeight = imageItem.getHeight();

						float imageRatio = (float) imageHeight / (float) imageWidth;
						float originRatio = (float) height / (float) width;
						int nTrimX, nTrimY, nTrimWidth, nTrimHeight;

						// A slot taller in proportion than the photo keeps the full photo height
						// and narrows the width. For a 100×200 slot on 4000×3000, that gives a
						// width of 1500 and an x offset of 2000 - 750 = 1250. The center is
						// clamped so the crop never leaves the photo.
						if (imageRatio > originRatio) {
							nTrimHeight = height;
							nTrimWidth = (int) ((float) imageWidth / (float) imageHeight * (float) nTrimHeight);
							int nOffset = nTrimWidth / 2;
							if (nMovedCenterX < nOffset) {
								nMovedCenterX = nOffset;
							} else if (nMovedCenterX > width - nOffset) {
								nMovedCenterX = width - nOffset;
							}

							nTrimX = nMovedCenterX - nOffset;
							nTrimY = 0;

						} else {
							nTrimWidth = width;
							nTrimHeight = (int) (imageRatio * (float) nTrimWidth);
							int nOffset = nTrimHeight / 2;
							if (nMovedCenterY < nOffset) {
								nMovedCenterY = nOffset;
							} else if (nMovedCenterY > height - nOffset) {
								nMovedCenterY = height - nOffset;
							}

							nTrimX = 0;
							nTrimY = nMovedCenterY - nOffset;
						}

						imageItem.setTrimInfo(nTrimX, nTrimY, nTrimWidth, nTrimHeight);

					}
				}
			}

		}
	}

	/**
	 * Same crop computation for one page, but images already trimmed are skipped entirely.
	 * switchImages calls it so swapped photos get a fresh centered crop matching their new slot
	 * shape.
	 */
	private void setRectToAllImageInPage(int nPageIndex) {
		for (int nImage = 0; nImage < arrayBook.get(nPageIndex).getPageImageList().size(); nImage++) {
			AlbumImageItem imageItem = (AlbumImageItem) arrayBook.get(nPageIndex).getPageImageList().get(nImage);
			if (imageItem.haveImage()) {
				if (!imageItem.isTrimming()) {
					String sdP = imageItem.getPath();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(sdP, options);

					int width = options.outWidth;
					int height = options.outHeight;

					// The bounds were already read with this path, and only the EXIF lookup is
					// guarded against a null path.
					if (sdP != null) {
						imageItem.setRotation(Utils.GetExifOrientation(sdP));
					}

					if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270) {
						int temp = width;
						width = height;
						height = temp;
					}

					Point centerPoint = getTrimRectCenterPoint(sdP, (int) (width), (int) (height));

					int nMovedCenterX = centerPoint.x;
					int nMovedCenterY = centerPoint.y;

					int imageWidth = imageItem.getWidth();
					int imageHeight = imageItem.getHeight();

					float imageRatio = (float) imageHeight / (float) imageWidth;
					float originRatio = (float) height / (float) width;
					int nTrimX, nTrimY, nTrimWidth, nTrimHeight;

					if (imageRatio > originRatio) {
						nTrimHeight = height;
						nTrimWidth = (int) ((float) imageWidth / (float) imageHeight * (float) nTrimHeight);
						int nOffset = nTrimWidth / 2;
						if (nMovedCenterX < nOffset) {
							nMovedCenterX = nOffset;
						} else if (nMovedCenterX > width - nOffset) {
							nMovedCenterX = width - nOffset;
						}

						nTrimX = nMovedCenterX - nOffset;
						nTrimY = 0;

					} else {
						nTrimWidth = width;
						nTrimHeight = (int) (imageRatio * (float) nTrimWidth);
						int nOffset = nTrimHeight / 2;
						if (nMovedCenterY < nOffset) {
							nMovedCenterY = nOffset;
						} else if (nMovedCenterY > height - nOffset) {
							nMovedCenterY = height - nOffset;
						}

						nTrimX = 0;
						nTrimY = nMovedCenterY - nOffset;
					}

					imageItem.setTrimInfo(nTrimX, nTrimY, nTrimWidth, nTrimHeight);
				}
			}
		}
	}

	/**
	 * Reads the albums JSON under a key chosen by the book category, where category 200 uses its
	 * own key. It takes the first album whose albumId equals the selected book's id and turns each
	 * arrBook entry into a page.
	 */
	private void loadAlbum() {
		arrayBook.clear();

		SharedPreferences nfg = getSharedPreferences("stylephoto", 0);
		try {
			String sPrefix = "";
			if (curBookInfo.getCategory() == 200) {
				sPrefix = "key_album_bunhal";
			} else {
				sPrefix = "key_album_advance";
			}

			// The "{}" default has no "Albums" array, so getJSONArray throws. The catch then
			// leaves the list empty, and onCreate rejects it.
			String sData = nfg.getString(sPrefix, "{}");
			JSONObject rootJsonObj = new JSONObject(sData);

			JSONArray arr = rootJsonObj.getJSONArray("Albums");

			for (int i = 0; i < arr.length(); i++) {
				JSONObject itemRoot = arr.getJSONObject(i);
				if (!itemRoot.isNull("albumId")) {
					long albumId = itemRoot.getLong("albumId");
					if (albumId == globalStat.getBunhalSelectBookInfo().getAlbumId()) {
						JSONArray arrBook = (JSONArray) itemRoot.get("arrBook");
						for (int j = 0; j < arrBook.length(); j++) {
							AlbumPageItem item = new AlbumPageItem((JSONObject) arrBook.get(j));
							arrayBook.add(item);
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
	 * Animates the source photo (vTouchedMove) and the target photo (vTouched) crossing over each
	 * other as temporary views on rePageFrame, then swaps their data. The target's page index
	 * alone decides whether cover sizes or inner-page sizes are used to find where the spread
	 * sits.
	 */
	public void switchImages(AlbumImageItem imageItem1, AlbumImageItem imageItem2) {
		final View view2 = vTouched;
		final int offsetWidth;
		final int offsetHeight;
		int nTargetLeft, nPageFrameMoveLeft;
		final int paddingHeight;

		// The spread is centered in SCREEN_WIDTH, and a right-hand (odd) page starts half a spread
		// further. Example: 208×2 + 9×2 = 434 wide gives (570 - 434)/2 = 68, so the left page
		// starts at 77 and a right page at 77 + 217 = 294.
		int nTempPageWidth = (m_nMainItemWidth) * 2 + m_nPaddingLeftRight_main * 2;
		int nTempPageHeight = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

		int nTempCoverWidth = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
		int nTempCoverHeight = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

		if (m_nTouchedPagePos < 2) {// 커버이면 반포자리에 해준다.
			// Vertically the spread is centered in rePageFrame, and its top padding is added below
			// so the overlays line up with the slots.
			offsetHeight = (rePageFrame.getHeight() - nTempCoverHeight) / 2;
			paddingHeight = m_nPaddingTop_main_cover;
			int nMainPosX = ((SCREEN_WIDTH - nTempCoverWidth) / 2);
			nTargetLeft = nMainPosX + m_nPaddingLeftRight_main_cover;

			if (m_nTouchedMovePagePos % 2 == 0) {
				nPageFrameMoveLeft = nTargetLeft;
			} else {
				nPageFrameMoveLeft = nTargetLeft + nTempCoverWidth / 2;
			}

			if (m_nTouchedPagePos % 2 != 0) {
				nTargetLeft += nTempCoverWidth / 2;
			}
		} else {
			offsetHeight = (rePageFrame.getHeight() - nTempPageHeight) / 2;
			paddingHeight = m_nPaddingTop_main;
			int nMainPosX = ((SCREEN_WIDTH - nTempPageWidth) / 2);
			nTargetLeft = nMainPosX + m_nPaddingLeftRight_main;

			if (m_nTouchedMovePagePos % 2 == 0) {
				nPageFrameMoveLeft = nTargetLeft;
			} else {
				nPageFrameMoveLeft = nTargetLeft + nTempPageWidth / 2;
			}

			if (m_nTouchedPagePos % 2 == 0) {
			} else {
				nTargetLeft += nTempPageWidth / 2;
			}
		}

		offsetWidth = nPageFrameMoveLeft;

		final View view1 = vTouchedMove;

		// Without an earlier clicked slot there is no source, so nothing is animated or swapped.
		if (view1 == null)
			return;

		float fStartX1 = view1.getLeft() + offsetWidth;
		float fStartY1 = view1.getTop();
		float fWidth1 = view1.getWidth();
		float fHeight1 = view1.getHeight();

		float fStartCenterX1 = fStartX1 + fWidth1 / 2;
		float fStartCenterY1 = fStartY1 + fHeight1 / 2;

		float fStartX2 = view2.getLeft() + nTargetLeft;
		float fStartY2 = view2.getTop();
		float fWidth2 = view2.getWidth();
		float fHeight2 = view2.getHeight();

		float fStartCenterX2 = fStartX2 + fWidth2 / 2;
		float fStartCenterY2 = fStartY2 + fHeight2 / 2;

		ImageView iv1 = new ImageView(this);
		iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams rl_layoutparam = new RelativeLayout.LayoutParams((int) fWidth1, (int) fHeight1);
		rl_layoutparam.leftMargin = (int) fStartX1;
		rl_layoutparam.topMargin = (int) fStartY1 + offsetHeight + paddingHeight;

		// Each overlay shows the photo's current crop and rotation, placed at the slot's position
		// in rePageFrame coordinates.
		iv1.setImageBitmap(Utils.getBitmapWithRectWithRotation(imageItem1.getPath(), imageItem1.getTrimX(), imageItem1.getTrimY(),
			imageItem1.getTrimWidth(), imageItem1.getTrimHeight(), imageItem1.getRotation(), 256));
		iv1.setLayoutParams(rl_layoutparam);

		ImageView iv2 = new ImageView(this);
		iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams rl_layoutparam2 = new RelativeLayout.LayoutParams((int) fWidth2, (int) fHeight2);
		rl_layoutparam2.leftMargin = (int) fStartX2;
		rl_layoutparam2.topMargin = (int) fStartY2 + offsetHeight + paddingHeight;

		iv2.setImageBitmap(Utils.getBitmapWithRectWithRotation(imageItem2.getPath(), imageItem2.getTrimX(), imageItem2.getTrimY(),
			imageItem2.getTrimWidth(), imageItem2.getTrimHeight(), imageItem2.getRotation(), 256));
		iv2.setLayoutParams(rl_layoutparam2);

		rePageFrame.addView(iv1);
		rePageFrame.addView(iv2);

		// Each overlay is scaled by the ratio of the two slot sizes and moved by the distance
		// between their centers, so both land on the other slot. The second animation uses the
		// inverse values.
		float scaleRate1 = fWidth2 / fWidth1;
		float scaleRate2 = fHeight2 / fHeight1;
		float fMoveX1 = fStartCenterX2 - fStartCenterX1;
		float fMoveY1 = fStartCenterY2 - fStartCenterY1;

		ViewScaleTranslateAnimation anim1 = new ViewScaleTranslateAnimation((View) iv1, scaleRate1, scaleRate2, fMoveX1,
			fMoveY1);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});

		scaleRate1 = fWidth1 / fWidth2;
		scaleRate2 = fHeight1 / fHeight2;
		fMoveX1 = fStartCenterX1 - fStartCenterX2;
		fMoveY1 = fStartCenterY1 - fStartCenterY2;

		ViewScaleTranslateAnimation anim2 = new ViewScaleTranslateAnimation((View) iv2, scaleRate1, scaleRate2, fMoveX1,
			fMoveY1);
		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});

		anim1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
			android.R.anim.decelerate_interpolator));
		anim1.setDuration(1000);

		iv1.startAnimation(anim1);

		anim2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(),
			android.R.anim.decelerate_interpolator));
		anim2.setDuration(1000);

		iv2.startAnimation(anim2);

		// A three-step exchange through a scratch item: scratch takes the source's content, the
		// source takes the target's, and the target takes the scratch copy.
		AlbumImageItem imageTemp = new AlbumImageItem();
		AlbumImageItem imageTemp0 = (AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos);
		imageTemp.switchImage(imageTemp0);

		imageTemp0 = (AlbumImageItem) arrayBook.get(m_nTouchedPagePos).getPageImageList().get(m_nTouchedImgPos);
		((AlbumImageItem) arrayBook.get(m_nTouchedMovePagePos).getPageImageList().get(m_nTouchedMoveImgPos)).switchImage(imageTemp0);

		imageTemp0.switchImage(imageTemp);

		// Crops are recomputed for the page or pages involved, because each photo now fills a slot
		// of a different shape.
		if (m_nTouchedPagePos == m_nTouchedMovePagePos) {
			setRectToAllImageInPage(m_nTouchedPagePos);
		} else {
			setRectToAllImageInPage(m_nTouchedPagePos);
			setRectToAllImageInPage(m_nTouchedMovePagePos);
		}
	}

	/**
	 * Clears the memory cache of the shared ImageLoader singleton, which frees cached bitmaps for
	 * every screen that uses it, not just this one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Handles the back button by closing the screen. Other view ids fall through with no effect.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.imgBtnBack: // 뒤로 버튼
				finish();
				break;
		}
	}

	private void showSubMenu() {
	}

	/**
	 * Builds one cover-flow item per spread. The first and last spreads use cover sizes and show
	 * only one half: the front cover on the right and the back cover on the left.
	 */
	private class MainAdapter extends FancyCoverFlowAdapter {
		private float scale = 1.0f;
		private float scale_cover = 1.0f;
		private LayoutInflater mInflater;

		private int width;
		private int height;
		private int width_cover;
		private int height_cover;

		public MainAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Full spread size: two pages plus side padding on both sides, for example 208 × 2 +
			// 18 = 434. A cover item is one cover page plus its padding, for example 214 + 14 =
			// 228.
			width = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main * 2;
			height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

			width_cover = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
			height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

			// Pixels per book unit, which createImageView uses to place slots on inner pages and
			// on cover pages.
			scale = (float) m_nMainItemWidth / curBookInfo.getWidth();
			scale_cover = (float) m_nMainCoverWidth / curBookInfo.getWidth();
		}

		@Override
		public int getCount() {
			return arrayBook.size() / 2;
		}

		@Override
		public Object getItem(int position) {
			return arrayBook.get(position);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
			View view;
			MainHolder holder = null;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_album_bunhal_edit_main, null);
				// Sizes are applied only when a view is inflated; a recycled view keeps the sizes
				// it was given then.
				if (position == 0 || position == getCount() - 1) {
					view.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
				} else {
					view.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
				}

				holder = new MainHolder();
				holder.reFrame = (RelativeLayout) view.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) view.findViewById(R.id.liImageFrame);
				holder.reLeft = (RelativeLayout) view.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) view.findViewById(R.id.reRightFrame);

				RelativeLayout.LayoutParams rlRotateParams = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();

				if (position == 0 || position == getCount() - 1) {
					rlRotateParams.width = width_cover;
					rlRotateParams.height = height_cover;
				} else {
					rlRotateParams.width = width;
					rlRotateParams.height = height;
				}

				holder.reFrame.setLayoutParams(rlRotateParams);

				LinearLayout.LayoutParams paramsFrame;
				LinearLayout.LayoutParams params;

				// Spread 0 gives the left half zero width so the front cover fills the right half
				// alone. The last spread does the reverse.
				if (position == 0) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover,
						m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.width = 0;
					params.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(params);
					paramsFrame = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					paramsFrame.width = m_nMainCoverWidth;
					paramsFrame.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(paramsFrame);
				} else if (position == getCount() - 1) {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover,
						m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);
					params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.width = m_nMainCoverWidth;
					params.height = m_nMainCoverHeight;
					holder.reLeft.setLayoutParams(params);
					paramsFrame = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					paramsFrame.width = 0;
					paramsFrame.height = m_nMainCoverHeight;
					holder.reRight.setLayoutParams(paramsFrame);
				} else {
					holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main,
						m_nPaddingLeftRight_main, m_nPaddingBottom_main);
					params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.width = m_nMainItemWidth;
					params.height = m_nMainItemHeight;
					holder.reLeft.setLayoutParams(params);
					paramsFrame = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					paramsFrame.width = m_nMainItemWidth;
					paramsFrame.height = m_nMainItemHeight;
					holder.reRight.setLayoutParams(paramsFrame);
				}

				holder.reLeftImageFrame = (RelativeLayout) view.findViewById(R.id.reLeftImageFrame);
				holder.reRightImageFrame = (RelativeLayout) view.findViewById(R.id.reRightImageFrame);

				holder.ivLeftBg = (ImageView) view.findViewById(R.id.ivLeftBg);
				holder.ivRightBg = (ImageView) view.findViewById(R.id.ivRightBg);
				holder.ivEffect = (ImageView) view.findViewById(R.id.ivEffect);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (MainHolder) view.getTag();
			}

			// Spread p draws pages 2p and 2p+1.
			AlbumPageItem tempPageLeft = arrayBook.get(position * 2);
			AlbumPageItem tempPageRight = arrayBook.get(position * 2 + 1);

			// Left page by type: 6, 9 and 7 draw nothing; 8 gets a white background; 5 shows its
			// back image. Every other type gets its photo slots and then its page image, and type
			// 1 places its slots at cover scale.
			if (tempPageLeft.getPageType() == 6) {

			} else if (tempPageLeft.getPageType() == 8) {
				holder.ivLeftBg.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (tempPageLeft.getPageType() == 9) {

			} else if (tempPageLeft.getPageType() == 5) {
				imageLoader.displayImage("file://" + tempPageLeft.getImgBackPath(), holder.ivLeftBg, options, null);
			} else if (tempPageLeft.getPageType() == 7) {

			} else {
				int k;
				for (k = 0; k < tempPageLeft.getPageImageList().size(); k++) {
					AlbumImageItem imageItem = (AlbumImageItem) tempPageLeft.getPageImageList().get(k);
					final ImageView ivPhoto;
					if (tempPageLeft.getPageType() == 1) {
						ivPhoto = createImageView(imageItem, scale_cover, position * 2);
					} else {
						ivPhoto = createImageView(imageItem, scale, position * 2);
					}

					// These tags are what the cover-flow click reads back: the flat page index,
					// the image number and whether a photo is present, all stored as strings.
					ivPhoto.setTag(R.string.TAG_POSITION, String.valueOf(position * 2));
					ivPhoto.setTag(R.string.TAG_IMGNUM, String.valueOf(imageItem.getImageNum()));

					if (imageItem.haveImage()) {
						ivPhoto.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else
						ivPhoto.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));

					// The touch listener only records the slot; the action happens in the cover
					// flow's item click that follows the touch.
					ivPhoto.setOnTouchListener(onTouchEdit);

					holder.reLeftImageFrame.addView(ivPhoto);
				}

				imageLoader.displayImage("file://" + tempPageLeft.getPageImgMPath(), holder.ivLeftBg, options, null);
			}

			// Right page by type: 6, 8, 5 and 7 draw nothing; 9 gets a white background; every
			// other type gets slots and its page image as on the left.
			if (tempPageRight.getPageType() == 6) {

			} else if (tempPageRight.getPageType() == 8) {

			} else if (tempPageRight.getPageType() == 9) {
				holder.ivRightBg.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (tempPageRight.getPageType() == 5) {

			} else if (tempPageRight.getPageType() == 7) {

			} else {
				int k;
				for (k = 0; k < tempPageRight.getPageImageList().size(); k++) {
					AlbumImageItem imageItem = (AlbumImageItem) tempPageRight.getPageImageList().get(k);

					final ImageView ivPhoto;
					if (tempPageRight.getPageType() == 1) {
						ivPhoto = createImageView(imageItem, scale_cover, position * 2 + 1);
					} else {
						ivPhoto = createImageView(imageItem, scale, position * 2 + 1);
					}
					ivPhoto.setTag(R.string.TAG_POSITION, String.valueOf(position * 2 + 1));
					ivPhoto.setTag(R.string.TAG_IMGNUM, String.valueOf(imageItem.getImageNum()));

					if (imageItem.haveImage()) {
						ivPhoto.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(true));
					} else
						ivPhoto.setTag(R.string.TAG_HAVEIMAGE, Boolean.toString(false));

					ivPhoto.setOnTouchListener(onTouchEdit);
					holder.reRightImageFrame.addView(ivPhoto);
				}

				imageLoader.displayImage("file://" + tempPageRight.getPageImgMPath(), holder.ivRightBg, options, null);
			}

			// The first and last spreads get the small cover shadow, and inner spreads the page
			// shadow.
			if (position == 0) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if (position == getCount() - 1) {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Child views of one cover-flow item, looked up once when it is inflated and cached in the
	 * item's tag.
	 */
	class MainHolder {
		protected RelativeLayout reFrame;
		protected LinearLayout liImageFrame;
		protected RelativeLayout reLeft;
		protected RelativeLayout reRight;

		protected RelativeLayout reLeftImageFrame;
		protected RelativeLayout reRightImageFrame;

		protected ImageView ivLeftBg;
		protected ImageView ivRightBg;
		protected ImageView ivEffect;
	}

	/**
	 * The same kind of cache for one grid thumbnail, including its two page labels.
	 */
	class SubHolder {
		protected RelativeLayout reFrame;
		protected LinearLayout liImageFrame;
		protected RelativeLayout reLeft;
		protected RelativeLayout reRight;

		protected ImageView ivLeft;
		protected ImageView ivRight;
		protected ImageView ivEffect;

		protected TextView tvLeft;
		protected TextView tvRight;
	}

	/**
	 * Builds one grid thumbnail per spread from the page images. Sizes and labels follow the same
	 * position and page-type rules as the cover flow and setPageText.
	 */
	private class SubAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private int width;
		private int height;
		private int width_cover;
		private int height_cover;

		private float scale = 1.0f;
		private float scale_cover = 1.0f;

		private int selectedId = 0;

		/**
		 * Called by both selection paths before they notify the grid.
		 */
		public void setSelected(int nId) {
			selectedId = nId;
		}

		public SubAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A thumbnail spread is two pages plus side and selection padding. At density 3 that
			// is 241 × 2 + 22 + 6 = 510, the full 170 dp. A cover is 233 + 16 + 6 = 255, half of
			// it.
			width = m_nSubItemWidth * 2 + m_nPaddingLeftRight_sub * 2 + m_nPaddingSelect_sub * 2;
			height = m_nSubItemHeight + m_nPaddingTop_sub + m_nPaddingBottom_sub + m_nPaddingSelect_sub * 2;

			width_cover = m_nSubCoverWidth + m_nPaddingLeftRight_sub_cover * 2 + m_nPaddingSelect_sub * 2;
			height_cover = m_nSubCoverHeight + m_nPaddingTop_sub_cover + m_nPaddingBottom_sub_cover + m_nPaddingSelect_sub * 2;

			scale = (float) m_nSubItemWidth / curBookInfo.getWidth();
			scale_cover = (float) m_nSubCoverWidth / curBookInfo.getWidth();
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
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			SubHolder holder = null;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_album_bunhal_edit_sub, null);

				holder = new SubHolder();
				holder.reFrame = (RelativeLayout) view.findViewById(R.id.reFrame);
				holder.liImageFrame = (LinearLayout) view.findViewById(R.id.liImageFrame);
				holder.liImageFrame.setBackgroundColor(0xffc9c9c9);
				holder.reLeft = (RelativeLayout) view.findViewById(R.id.reLeftFrame);
				holder.reRight = (RelativeLayout) view.findViewById(R.id.reRightFrame);
				holder.ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
				holder.ivRight = (ImageView) view.findViewById(R.id.ivRight);

				holder.ivEffect = (ImageView) view.findViewById(R.id.ivEffect);

				holder.tvLeft = (TextView) view.findViewById(R.id.tvLeft);
				holder.tvRight = (TextView) view.findViewById(R.id.tvRight);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SubHolder) view.getTag();
			}

			// Sizes and padding are reapplied on every call, so a recycled cell always gets the
			// shape of its current position.
			RelativeLayout.LayoutParams rlRotateParams = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();

			if (position == 0 || position == getCount() - 1) {
				rlRotateParams.width = width_cover;
				rlRotateParams.height = height_cover;
			} else {
				rlRotateParams.width = width;
				rlRotateParams.height = height;
			}

			holder.reFrame.setLayoutParams(rlRotateParams);

			if (position == 0) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover,
					m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.width = 0;
				params.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(params);
				LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				paramsFrame.width = m_nSubCoverWidth;
				paramsFrame.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(paramsFrame);
			} else if (position == getCount() - 1) {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub_cover, m_nPaddingTop_sub_cover,
					m_nPaddingLeftRight_sub_cover, m_nPaddingBottom_sub_cover);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.width = m_nSubCoverWidth;
				params.height = m_nSubCoverHeight;
				holder.reLeft.setLayoutParams(params);
				LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				paramsFrame.width = 0;
				paramsFrame.height = m_nSubCoverHeight;
				holder.reRight.setLayoutParams(paramsFrame);
			} else {
				holder.reFrame.setPadding(m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub, m_nPaddingSelect_sub);
				holder.liImageFrame.setPadding(m_nPaddingLeftRight_sub, m_nPaddingTop_sub, m_nPaddingLeftRight_sub,
					m_nPaddingBottom_sub);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.width = m_nSubItemWidth;
				params.height = m_nSubItemHeight;
				holder.reLeft.setLayoutParams(params);
				LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				paramsFrame.width = m_nSubItemWidth;
				paramsFrame.height = m_nSubItemHeight;
				holder.reRight.setLayoutParams(paramsFrame);
			}
			holder.reFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

			AlbumPageItem tempPageLeft = arrayBook.get(position * 2);
			AlbumPageItem tempPageRight = arrayBook.get(position * 2 + 1);

			// A back-cover page (type 5) shows its back image; every other left page and every
			// right page shows its page image.
			if (tempPageLeft.getPageType() != 5) {
				imageLoader.displayImage("file://" + tempPageLeft.getPageImgMPath(), holder.ivLeft, options, null);
			} else {
				imageLoader.displayImage("file://" + tempPageLeft.getImgBackPath(), holder.ivLeft, options, null);
			}

			imageLoader.displayImage("file://" + tempPageRight.getPageImgMPath(), holder.ivRight, options, null);

			if (position == 0) {
				holder.tvLeft.setVisibility(View.GONE);
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else if (position == getCount() - 1) {
				holder.tvLeft.setVisibility(View.VISIBLE);
				holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
			} else {
				holder.tvLeft.setVisibility(View.VISIBLE);
				holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
			}

			holder.tvLeft.setVisibility(View.VISIBLE);

			// Same label rules as setPageText, but a hidden label here is GONE rather than
			// INVISIBLE. The numbers use position × 2 + 1 in place of pagePos.
			if (tempPageLeft.getPageType() == 6) {

				holder.tvLeft.setVisibility(View.GONE);
			} else if (tempPageLeft.getPageType() == 1) {

			} else if (tempPageLeft.getPageType() == 8) {
				holder.tvLeft.setText("");
				holder.tvLeft.setVisibility(View.GONE);
			} else if (tempPageLeft.getPageType() == 2) {

			} else if (tempPageLeft.getPageType() == 4) {
				holder.tvLeft.setText("에필로그");
			} else if (tempPageLeft.getPageType() == 9) {

			} else if (tempPageLeft.getPageType() == 5) {
				holder.tvLeft.setText("뒷커버");
			} else if (tempPageLeft.getPageType() == 7) {

			} else {
				holder.tvLeft.setText(String.valueOf(position * 2 + 1 - 4) + "p");
			}

			holder.tvRight.setVisibility(View.VISIBLE);
			if (tempPageRight.getPageType() == 6) {

			} else if (tempPageRight.getPageType() == 1) {
				holder.tvRight.setText("커버");
			} else if (tempPageRight.getPageType() == 8) {

			} else if (tempPageRight.getPageType() == 2) {
				holder.tvRight.setText("프롤로그");
			} else if (tempPageRight.getPageType() == 4) {

			} else if (tempPageRight.getPageType() == 9) {
				holder.tvRight.setVisibility(View.GONE);
			} else if (tempPageRight.getPageType() == 5) {

			} else if (tempPageRight.getPageType() == 7) {
				holder.tvRight.setVisibility(View.GONE);
			} else {
				holder.tvRight.setText(String.valueOf(position * 2 + 1 - 3) + "p");
			}
			return view;
		}
	}

	/**
	 * Records the touched slot on ACTION_DOWN and always returns false. The touch is therefore not
	 * consumed and can go on to become the cover flow's item click, which reads vTouched.
	 */
	View.OnTouchListener onTouchEdit = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// touches less than 100 ms apart are ignored
				if (m_nFirstTime == 0 && m_nSecondTime == 0) {
					m_nFirstTime = (int) System.currentTimeMillis();
				} else {
					// Once a first time is stored, every later down writes the second time, and
					// the comparison below decides whether the touch counts. Example: downs at
					// 1000 and 1050 ms leave vTouched as it was; a down at 1300 ms is 300 ms after
					// the first, so it is accepted and becomes the new first time.
					m_nSecondTime = (int) System.currentTimeMillis();
				}

				if (m_nFirstTime != 0 && m_nSecondTime != 0) {
					if (m_nSecondTime - m_nFirstTime < 100) {
						return false;
					} else {
						m_nFirstTime = m_nSecondTime;
						m_nSecondTime = 0;
						vTouched = v;
					}
				} else
					vTouched = v;
			}
			return false;
		}
	};

	/**
	 * Timestamps of the last accepted down and of the latest down, truncated to int. A value of 0
	 * means none is recorded yet.
	 */
	int m_nFirstTime = 0;
	int m_nSecondTime = 0;

}
