/*
 * Runs a photo picker that swaps one of several fragments (folders, one folder's images, all
 * images, months, one month's images, days) into a container, and collects picks in the static
 * list GalleryGlobalData.stSelectedFiles, shown in a horizontal strip. On start the list is
 * cleared and refilled from PrintContents.lstPrintFiles, so the current print list opens already
 * selected. The fragments call back through the overridden base-class methods to check limits, add
 * or remove picks, and sync the select-all box. In one-select mode the first accepted pick is
 * returned at once as result extras. Otherwise the confirm button writes the selection back into
 * PrintContents.lstPrintFiles on an AsyncTask and then finishes.
 */
package com.alleno.photo.gallery;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.gallery.utils.GalleryFolderData;
import com.alleno.photo.gallery.utils.GalleryGlobalData;
import com.alleno.photo.gallery.utils.GalleryListSelectAdapter;
import com.alleno.photo.gallery.utils.GallerySelectData;
import com.alleno.photo.utils.MyImageLoader;
import com.alleno.photo.utils.ViewScaleTranslateAnimation;

import java.io.File;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class GalleryAllActivity extends BaseGalleryActivity implements View.OnClickListener {
	FrameLayout mFrameContainer;
	LinearLayout mLayoutTabBanner;
	RelativeLayout mLayoutBack;
	HorizontalListView mListView;
	TextView mTvSelectAll;
	CheckBox mSelectAll;
	
	/**
	 * When true, a pick ends the activity with result extras and the bottom strip is hidden.
	 */
	boolean mOneSelect = false;
	/**
	 * Created only by setSelectData, which runs only when mOneSelect is false, so it is null in
	 * one-select mode; loadData skips its adapter update in that mode.
	 */
	GalleryListSelectAdapter mSelAdapter;
	/**
	 * The fragment last placed in frameContainer; removeOneSelect and the select-all checkbox pick
	 * their call by its concrete type.
	 */
	Fragment mCurrentView = null;
	
	/**
	 * Index of the highlighted strip slot; after an add it is set to the list size, the empty slot
	 * after the last pick.
	 */
	public int mSelPosition = 0;
	public boolean mIsCollage = false;
	/**
	 * Target count for the limit rules; it also sets how many empty rects setSelectData hands the
	 * adapter.
	 */
	public int mLimitCount;
	/**
	 * Read from "limit_type". As checkAddAvailable and onClick enforce it: 2 means exactly
	 * mLimitCount, 1 means at least mLimitCount (at most m_nMaxCount when that is set), 3 means at
	 * most mLimitCount, and any other value has no limit.
	 */
	private int mLimitType;
	/**
	 * -1 means type 1 has no upper bound.
	 */
	private int m_nMaxCount;
	long mDabaseId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// setStatusBarColor exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_gallery);
		// Runs before setSelectData because CELL_SIZE is passed to the strip adapter and the image
		// loader.
		getDisplaySize();

		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.txtBtnRight).setOnClickListener(this);

		mListView = (HorizontalListView) findViewById(R.id.listSelectImages);
		mLayoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
		mFrameContainer = (FrameLayout) findViewById(R.id.frameContainer);
		mLayoutTabBanner = (LinearLayout) findViewById(R.id.layoutTabBanner);
		mSelectAll = (CheckBox) findViewById(R.id.chkAll);
		mTvSelectAll = (TextView) findViewById(R.id.tvAll);

		mOneSelect = getIntent().getBooleanExtra("key_one_select", false);
		mIsCollage = getIntent().getBooleanExtra("key_is_collage", false);
		mLimitType = getIntent().getIntExtra("limit_type", 0);
		mLimitCount = getIntent().getIntExtra("key_count", 0);
		mSelPosition = getIntent().getIntExtra("key_selposition", 0);
		m_nMaxCount = getIntent().getIntExtra("key_max_count", -1);
		mDabaseId = getIntent().getIntExtra("key_databse_id", -1);
		
		// The list is static, so it would otherwise keep picks from an earlier opening of the
		// picker.
		GalleryGlobalData.stSelectedFiles.clear();
		// One-select only loads data; the multi-select path builds the adapter first, because
		// loadData then calls notifyDataSetChanged on it.
		if (mOneSelect) {
			findViewById(R.id.layoutBottomBanner).setVisibility(View.GONE);
			
			loadData();
		} else {
			setSelectData();
		}
		setTabButtons();
		
		// The folder list is the first screen.
		showFolders();
		mSelectAll.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.inity.lguplusprint.photobook_upload_finished");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(myReceiver, filter);
	}

	private void setTabButtons() {
		findViewById(R.id.tabFolder).setOnClickListener(this);
		findViewById(R.id.tabAll).setOnClickListener(this);
		findViewById(R.id.tabMonth).setOnClickListener(this);
		findViewById(R.id.tabDay).setOnClickListener(this);
	}
	/**
	 * idx 0 is folders, 1 all, 2 months, 3 days; only that tab is marked selected. Folder images
	 * reuse tab 0 and month images reuse tab 2.
	 */
	private void setTab(int idx) {
		int ids[] = {R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay};
		for(int i=0; i< ids.length; i++) {
			if (i == idx) {
				findViewById(ids[i]).setSelected(true);
			} else {
				findViewById(ids[i]).setSelected(false);
			}
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		// mScreenNo 1 (one folder's images) goes back to the folder list and 21 (one month's
		// images) goes back to the month list; every other screen closes the activity.
		if (mScreenNo == 1) {
			showFolders();
		} else if (mScreenNo == 21) {
			showMonths();
		} else {
			if (mOneSelect) {
				finish();
			} else {
				finish();
			}
		}
	}
	

	/*작업을 위한 함수들*/
	public void showAllImages() {
		// Each show method follows the same order: show the tab banner, clear mCurrentView, mark
		// the tab, replace the container's fragment, record the screen code, then set the
		// select-all visibility and the header text.
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(1);
		GalleryAllFrament frament = new GalleryAllFrament();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frament).commit();
		// Runs the committed replace at once, so the new fragment is in place when mCurrentView is
		// set and the method returns.
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		// Screen codes: 0 folders, 1 folder images, 10 all images, 20 months, 21 month images, 30
		// days; onBackPressed reads them.
		mScreenNo = 10;
		// Select-all is shown only on the all-images and folder-images screens, the two fragment
		// types onClick calls selectAll and removeAll on.
		mSelectAll.setVisibility(View.VISIBLE);
		mTvSelectAll.setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	public void showFolders() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);
		GalleryFolderFrament frament = new GalleryFolderFrament();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frament).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = 0;
		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	public void showImagesOfFolder(String folderid, String name) {
		// Stored in inherited fields before the fragment is built.
		this.mSelFolder = folderid;
		this.mSelFolderName = name;
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(0);
		GalleryFolderImageFrament frament = new GalleryFolderImageFrament();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frament).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = 1;
		mSelectAll.setVisibility(View.VISIBLE);
		mTvSelectAll.setVisibility(View.VISIBLE);
		
		// The string resource is a format with one slot for the folder name; the result is parsed
		// as HTML.
		String str = getResources().getString(R.string.select_folder);
		String text = String.format(str, mSelFolderName);
		// Names over six characters are cut to six plus "...", e.g. "Screenshots" becomes
		// "Screen...".
		if(mSelFolderName.length() > 6) {
			String temp = String.format(str, mSelFolderName.substring(0, 6) + "...");
			text = temp;
		}
		((TextView) findViewById(R.id.txtFolderName)).setText(Html.fromHtml(text));
	}

	public void showDays() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(3);
		GalleryDaysFrament frament = new GalleryDaysFrament();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frament).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = 30;
		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	public void showImagesOfMonth(int year, int month, int day) {
		// Stored in inherited fields before the month-images fragment is built.
		mSelYear = year;
		mSelMonth = month;
		mSelDay = day;
		
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(2);
		GalleryMonthImageFrament frament = new GalleryMonthImageFrament();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frament).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = 21;
		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	public void showMonths() {
		mLayoutTabBanner.setVisibility(View.VISIBLE);
		if (mCurrentView != null) {
			getSupportFragmentManager().beginTransaction().remove(mCurrentView);
			mCurrentView = null;
		}
		setTab(2);
		GalleryMonthsFrament frament = new GalleryMonthsFrament();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, frament).commit();
		getSupportFragmentManager().executePendingTransactions();
		mCurrentView = frament;
		mScreenNo = 20;
		mSelectAll.setVisibility(View.INVISIBLE);
		mTvSelectAll.setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(R.id.txtFolderName)).setText("");
	}

	int mScreenNo = 0;
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	/**
	 * Placeholder values; getDisplaySize replaces them with pixel sizes from 4dp and 81dp.
	 */
	int SELECT_CELL_IMAGE_MARGINSIZE = 11;
	int SELECT_CELL_IMAGE_SIZE = 11;
	
	/**
	 * Converts dp sizes to pixels for this screen. CELL_SIZE fits four cells with three 3dp gaps:
	 * at width 1080 and density 3 the gap is 9, so (1080 - 27) / 4 = 263.
	 */
	private void getDisplaySize() {
		SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 3) / 4;
		
		SELECT_CELL_IMAGE_MARGINSIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
		SELECT_CELL_IMAGE_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 81.0f, getResources().getDisplayMetrics());
	}

	private void setSelectData() {
		// One empty rect per limit slot; a count of 0 gives an empty array.
		RectF srcRects[] = new RectF[mLimitCount];
		for(int i=0; i<srcRects.length; i++) {
			srcRects[i] = new RectF(0, 0, 0, 0);
		}
		mSelAdapter = new GalleryListSelectAdapter(this, GalleryGlobalData.stSelectedFiles, CELL_SIZE, R.drawable.img_frame, srcRects);
		mListView.setAdapter(mSelAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a strip item highlights it and scrolls to it, then the adapter redraws.
				setSelectItem(position);
				mSelPosition = position;
				mSelAdapter.notifyDataSetChanged();
			}
		});

		loadData();
	}

	/**
	 * Treats strip items as 104dp apart, so item n starts at 104dp * n. It scrolls only when that
	 * left edge lies outside mCurrentX to mCurrentX + SCREEN_WIDTH: at density 2, position 5
	 * starts at 1040, and with mCurrentX 0 and width 720 the strip scrolls to 1040.
	 */
	private void moveToSelectItem(int position) {
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104.0f, getResources().getDisplayMetrics());
		
		float visibleLeft = mListView.mCurrentX;
		float visibleRight = mListView.mCurrentX + SCREEN_WIDTH;
		float itemLeft = margin * position;
		if (itemLeft < visibleLeft || itemLeft > visibleRight) {
			mListView.scrollTo((int) (itemLeft));
		}
	}

	/**
	 * Clears every flag, then flags the given index if it exists. A position equal to the list
	 * size, the next empty slot, flags nothing but still scrolls there.
	 */
	public void setSelectItem(int position) {
		for (int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
			GalleryGlobalData.stSelectedFiles.get(i).isSelected = false;
		}
		
		if(GalleryGlobalData.stSelectedFiles.size() > position) {
			GalleryGlobalData.stSelectedFiles.get(position).isSelected = true;
		}
		moveToSelectItem(position);
	}
	
	@Override
	public void addPhotoToListAnimation(final Rect rect, final Bitmap bitmap, long thumbid, final String filepath, String folderid) {
		// One-select returns the pick as extras and closes without animating.
		if (mOneSelect) {
			Intent data = new Intent();
			data.putExtra("key_thumbid", thumbid);
			data.putExtra("key_folderid", folderid);
			data.putExtra("key_dst_path", filepath);
			setResult(RESULT_OK, data);
			finish();
		} else {
			//누르면 맨 오른쪽으로 이동 후 누른 position을 setSelectItem을 이용해서 선택상태로 만든다.
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
			
			// The parent's global rect turns the tapped thumbnail's screen rect into margins
			// inside mLayoutBack.
			final Rect parentRect = new Rect();
			mLayoutBack.getGlobalVisibleRect(parentRect);
			float maxHeight = parentRect.height();
			
			params.leftMargin = rect.left - parentRect.left;
			params.topMargin = rect.top - parentRect.top;
			
			// A temporary copy of the thumbnail is added over the layout, animated toward the
			// strip, and removed when the animation ends.
			final ImageView dragView = new ImageView(this);
			dragView.setLayoutParams(params);
			MyImageLoader.loadImageWithPicasso(this, dragView, "file://" + filepath, R.drawable.no_image, R.drawable.no_image, true, CELL_SIZE, CELL_SIZE);
			
			dragView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mLayoutBack.addView(dragView);
			
			// rect is reused here and now holds the strip's global rect.
			mListView.getGlobalVisibleRect(rect);
			// dragview에 인데스 위치만 얻어낸다.
			float dstXTemp = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 94, getResources().getDisplayMetrics()))
					* GalleryGlobalData.stSelectedFiles.size()
							- parentRect.left 
							- mListView.mCurrentX + 2;
			// Target y is 7dp below the strip's top, relative to the parent.
			float dstYTemp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()) + rect.top - parentRect.top;
			// Scales the copy to 90dp high; Math.max keeps a zero-height rect from dividing by
			// zero.
			float fScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()) / Math.max(params.height, 1);
			
			// Duration grows with vertical travel: a full parent height takes 500ms, so 600px of
			// travel in a 1200px parent takes 250ms.
			final long duration = (long) (500 * Math.abs((dstYTemp - params.topMargin) / maxHeight));
			
			ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(dragView, fScale, fScale, dstXTemp - params.leftMargin, dstYTemp - params.topMargin);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLayoutBack.removeView(dragView);
					// Highlights the empty slot after the last pick and refreshes the strip and
					// the counter text.
					mSelPosition = GalleryGlobalData.stSelectedFiles.size();
					setSelectItem(mSelPosition);
					mSelAdapter.notifyDataSetChanged();
					mListView.setSelection(GalleryGlobalData.stSelectedFiles.size());
					setTextState();
				}
			});
			animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
			animation.setDuration(duration);
			dragView.startAnimation(animation);
			
			// The pick is added at once, not when the animation ends, so limit checks made during
			// the animation already count it.
			GallerySelectData data = new GallerySelectData();
			data.thumbid = thumbid;
			data.filepath = filepath;
			data.folderid = folderid;
			GalleryGlobalData.stSelectedFiles.add(data);
		}
	}
	
	@Override
	public void addPhoto(long thumbid, String filepath, String folderid) {
		if (mOneSelect) {
			Intent data = new Intent();
			data.putExtra("key_thumbid", thumbid);
			data.putExtra("key_folderid", folderid);
			data.putExtra("key_dst_path", filepath);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Unlike addPhotoToListAnimation this does not refresh the strip; refreshList does
			// that.
			GallerySelectData data = new GallerySelectData();
			data.thumbid = thumbid;
			data.filepath = filepath;
			data.folderid = folderid;
			GalleryGlobalData.stSelectedFiles.add(data);
		}
	}
	
	@Override
	public void refreshList() {
		// Same end state as the animation's end: the next empty slot is highlighted and the strip
		// and counter are redrawn.
		mSelPosition = GalleryGlobalData.stSelectedFiles.size();
		setSelectItem(mSelPosition);
		mSelAdapter.notifyDataSetChanged();
		mListView.setSelection(GalleryGlobalData.stSelectedFiles.size());
		setTextState();
	}
	
	@Override
	public void removeOneSelect(long thumbid, String filepath) {
		// Only ids above 0 are matched, and only the first match is removed; a non-positive
		// thumbid removes nothing. The entry's id and path are reset before removal.
		for(int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
			GallerySelectData data = GalleryGlobalData.stSelectedFiles.get(i);
			
			if(thumbid>0) {
				if (thumbid == data.thumbid) {
					data.thumbid = -1;
					data.filepath = "";
					GalleryGlobalData.stSelectedFiles.remove(data);
					break;
				}
			}
		}
		
		mSelAdapter.notifyDataSetChanged();
		
		// Tells the visible fragment to drop the pick too; the folder list gets the path, the
		// image grids get the id.
		if(mCurrentView!=null) {
			if(mCurrentView instanceof GalleryFolderFrament) {
				((GalleryFolderFrament) mCurrentView).removeSelectedOneFile(filepath);
			} else if(mCurrentView instanceof GalleryFolderImageFrament) {
				((GalleryFolderImageFrament) mCurrentView).deselectOne(thumbid);
			} else if(mCurrentView instanceof GalleryAllFrament) {
				((GalleryAllFrament) mCurrentView).deselectOne(thumbid);
			}
			else if(mCurrentView instanceof GalleryMonthImageFrament) {
				((GalleryMonthImageFrament) mCurrentView).deselectOne(thumbid);
			}
		}
		
		// Select-all is always unchecked after a removal.
		mSelectAll.setChecked(false);
		setTextState();
	}


	
	@Override
	public int getPosForItem(long thumbid, String filepath) {
		for (int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
			GallerySelectData data = GalleryGlobalData.stSelectedFiles.get(i);
			if(thumbid> 0 ) {
				if (thumbid == data.thumbid) {
					return i + 1;
				}
			} else {
				if (filepath.equals(data.filepath)) {
					return i + 1;
				}
			}
		}
		return -1;
	}
	
	public void setTextState() {
		String strText = "";

		// mLimitType picks the counter format; type 1 with an upper bound passes three numbers.
		// The text is parsed as HTML.
		switch (mLimitType) {
		default:
			strText = String.format(getResources().getString(R.string.select_comment_no), GalleryGlobalData.stSelectedFiles.size());
			break;
		case 2:
			strText = String.format(getResources().getString(R.string.select_comment_equal), GalleryGlobalData.stSelectedFiles.size(), mLimitCount);
			break;
		case 1:
			if (m_nMaxCount != -1) {
				strText = String.format(getResources().getString(R.string.select_comment_atleast_less), GalleryGlobalData.stSelectedFiles.size(), mLimitCount, m_nMaxCount);
			} else {
				strText = String.format(getResources().getString(R.string.select_comment_atleast), GalleryGlobalData.stSelectedFiles.size(), mLimitCount);
			}
			break;
		case 3:
			strText = String.format(getResources().getString(R.string.select_comment_less), GalleryGlobalData.stSelectedFiles.size(), mLimitCount);
			break;
		}
		
		((TextView) findViewById(R.id.txtGallerySelect)).setText(Html.fromHtml(strText));
	}

	/**
	 * Copies every print entry into the selection, keeping its index in pos. In multi-select mode
	 * the strip scrolls to the last copied item.
	 */
	private void loadData() {
		for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
			final PrintContents.PrintFile file =PrintContents.lstPrintFiles.get(i);
			GallerySelectData data = new GallerySelectData();
			data.filepath = file.m_strFullPath;
			
			data.thumbid = file.m_lThumbnailId;
			data.folderid = file.folderid;
			data.pos = i;
			GalleryGlobalData.stSelectedFiles.add(data);
		}
		if (!mOneSelect) {
			if (GalleryGlobalData.stSelectedFiles.size() > 0) {
				moveToSelectItem(GalleryGlobalData.stSelectedFiles.size() - 1);
			}
			mSelAdapter.notifyDataSetChanged();
			setTextState();
		}
	}
	
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only for the one action registered in onCreate.
			if (intent == null)
				return;

			if ("com.inity.lguplusprint.photobook_upload_finished".equals(intent.getAction())) {
				finish();
			}

		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		
		super.onDestroy();
		Log.e("Gallery", "onDestroy");
	}

	@Override
	public int checkAddAvailable(long thumbid) {
		if (GalleryGlobalData.isSelectedFile(thumbid)) {
			if (mOneSelect) {
				return 0;
			} else {
				return 2;
			}
		} else {
			if ((mLimitType == 2 && GalleryGlobalData.stSelectedFiles.size() >= mLimitCount)
					|| (mLimitType == 3 && GalleryGlobalData.stSelectedFiles.size() >= mLimitCount)
					|| (mLimitType == 1 && m_nMaxCount != -1 && GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount)) {
				if (mOneSelect) {
					return 1;
				} else {
					Toast.makeText(GalleryAllActivity.this, getString(R.string.finish_selection), Toast.LENGTH_SHORT).show();
					return 0;
				}
			}
		}
		return 1;
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgBtnBack) {
			onBackPressed();
		} else if (view.getId() == R.id.txtBtnRight) {
			// Confirm checks run in order: type 2 below the count (8 of 10 is refused), type 3
			// above it, type 1 below the minimum, then an empty selection. Only when all pass does
			// it finish.
			if (mLimitType == 2 && GalleryGlobalData.stSelectedFiles.size() < mLimitCount) {
				Toast.makeText(this, "사진을 " + String.valueOf(mLimitCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
			} else if (mLimitType == 3 && GalleryGlobalData.stSelectedFiles.size() > mLimitCount) {
				Toast.makeText(this, "사진을 "+ String.valueOf(mLimitCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
			} else if (mLimitType == 1 && GalleryGlobalData.stSelectedFiles.size() < mLimitCount) {
				Toast.makeText(this, "사진을 최소 " + String.valueOf(mLimitCount) + "장 선택해주세요", Toast.LENGTH_LONG).show();
			} else if(GalleryGlobalData.stSelectedFiles.size()==0) {
				Toast.makeText(this, "사진을 선택해주세요", Toast.LENGTH_LONG).show();
			} else {
				if (mOneSelect) {
					// One-select confirm returns RESULT_CANCELED with an empty intent.
					setResult(RESULT_CANCELED, new Intent());
					finish();
				} else {
					(new SavePhotoAsync()).execute();
				}
			}
		} else if (view.getId() == R.id.tabFolder) {
			showFolders();
		} else if (view.getId() == R.id.tabAll) {
			showAllImages();
		} else if (view.getId() == R.id.tabMonth) {
			showMonths();
		} else if (view.getId() == R.id.tabDay) {
			showDays();
		} else if(view.getId() == R.id.imgThumb) {
			// Folder thumbnails carry their GalleryFolderData in the view tag; a folder with count
			// 0 is not opened.
			GalleryFolderData data = (GalleryFolderData) view.getTag();
			if(data.count>0) {
				showImagesOfFolder(data.folderid, data.name);
			}
		} else if(view.getId() == R.id.chkAll) {
			if(mSelectAll.isChecked()) {
				if(mCurrentView!=null) {
					if(mCurrentView instanceof GalleryFolderImageFrament) {
						// If selectAll returns false, the box stays checked only when the limit
						// has been reached; otherwise it is unchecked.
						if(!((GalleryFolderImageFrament) mCurrentView).selectAll()) {
							if(
									(mLimitType == 2 && GalleryGlobalData.stSelectedFiles.size() == mLimitCount)
									||	((mLimitType == 3) && GalleryGlobalData.stSelectedFiles.size() == mLimitCount)
									||	((mLimitType == 1) && m_nMaxCount != -1 && GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount)
									)
							{
								
							} else {
								mSelectAll.setChecked(false);
							}
						}
					} else if(mCurrentView instanceof GalleryAllFrament) {
						if(!((GalleryAllFrament) mCurrentView).selectAll()) {
							if(
									(mLimitType == 2 && GalleryGlobalData.stSelectedFiles.size() == mLimitCount)
									||	((mLimitType == 3) && GalleryGlobalData.stSelectedFiles.size() == mLimitCount)
									||	((mLimitType == 1) && m_nMaxCount != -1 && GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount)
									)
							{
								
							} else {
								mSelectAll.setChecked(false);
							}
						}
					}
				}
			} else{
				if(mCurrentView!=null) {
					if(mCurrentView instanceof GalleryFolderImageFrament) {
						((GalleryFolderImageFrament) mCurrentView).removeAll();
					} else if(mCurrentView instanceof GalleryAllFrament) {
						((GalleryAllFrament) mCurrentView).removeAll();
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new ARGB_8888 copy where every pixel not exactly 0 (fully transparent black)
	 * becomes color. The input is recycled, so callers must not use it again; null in gives null
	 * out.
	 */
	public Bitmap setColorOnBmp(Bitmap bmp, int color) {
	    if (bmp == null)
	        return null;
	    
		int pixels[] = new int[bmp.getHeight() * bmp.getWidth()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		for (int i = 0; i < bmp.getHeight() * bmp.getWidth(); i++) {
			if (pixels[i] == 0) {
				continue;
			} else {
				pixels[i] = color;
			}
		}
		Bitmap newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		newBmp.setPixels(pixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());
		bmp.recycle();
		return newBmp;
	}

	@Override
	public void setAllCheckbox(boolean flag) {
		// Forces the box checked once the limit is reached, whatever flag the fragment passes:
		// type 2 at or above the count, type 3 above it, type 1 at or above its upper bound.
		if((mLimitType == 2 && GalleryGlobalData.stSelectedFiles.size() >= mLimitCount )||
				(mLimitType == 3 && GalleryGlobalData.stSelectedFiles.size() > mLimitCount )||
				(mLimitType == 1 && m_nMaxCount != -1 && GalleryGlobalData.stSelectedFiles.size() >= m_nMaxCount))
		{
			mSelectAll.setChecked(true);
		} else {
			mSelectAll.setChecked(flag);
		}
		
	}

	/**
	 * Copies the selection into the print list off the UI thread, then sets RESULT_OK and closes.
	 */
	class SavePhotoAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The confirm button is hidden while saving, and a progress view is shown.
			findViewById(R.id.txtBtnRight).setVisibility(View.GONE);
			findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... vParams) {
			// Entries are overwritten by index and new ones appended. Print entries past the
			// selection count are removed. File.length gives 0 for a missing file.
			for(int i=0; i<GalleryGlobalData.stSelectedFiles.size(); i++) {
				GallerySelectData file = GalleryGlobalData.stSelectedFiles.get(i);
				if (PrintContents.lstPrintFiles.size() > i) {
					PrintContents.PrintFile uplodFile = PrintContents.lstPrintFiles.get(i);
					uplodFile.m_lThumbnailId = file.thumbid;
					uplodFile.folderid = file.folderid;
					File f = new File(file.filepath);
					uplodFile.m_lSize = f.length();
					// Size fields come from the file on disk; Utils.formatSize gives the shown
					// size text.
					uplodFile.m_strFomartedSize = Utils.formatSize(uplodFile.m_lSize);
					uplodFile.setImagePathInfo(file.filepath);
				} else {
					final PrintContents.PrintFile uplodFile = new PrintContents.PrintFile();
					uplodFile.m_lThumbnailId = file.thumbid;
					uplodFile.folderid = file.folderid;
					File f = new File(file.filepath);
					uplodFile.m_lSize = f.length();
					uplodFile.m_strFomartedSize = Utils.formatSize(uplodFile.m_lSize);
					uplodFile.setImagePathInfo(file.filepath);
					PrintContents.lstPrintFiles.add(uplodFile);
				}
			}
			while (PrintContents.lstPrintFiles.size() > GalleryGlobalData.stSelectedFiles.size()) {
				PrintContents.lstPrintFiles.remove(PrintContents.lstPrintFiles.size() - 1);
			}
			// Reached only after the print list matches the selection entry for entry.
			setResult(RESULT_OK);
			finish();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

}
