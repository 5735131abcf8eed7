/*
 * Keeps three arrays indexed by page: photos, crops and thumbnails decoded on demand. m_arrPages
 * maps each grid position to a page index and leaves out page 1. A first click stores a grid
 * position in m_nSelected. A second click swaps the pages behind both positions through swap,
 * which keeps the three arrays aligned. The adapter draws and highlights cells from this state,
 * and onDestroy recycles the thumbnails.
 */
package com.alleno.photo.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;

/**
 * Rearranges the photos of the calendar pages. Tapping one page and then another swaps their
 * photos together with their crops; tapping the selected page again drops the selection. Apply
 * returns the arrays as "photos" and "cropphotos"; back returns nothing. Page 1 holds the
 * month-overview template, not a photo, so it is not listed and stays where it is.
 */
public class CalendarPhotoManageActivity extends BaseActivity {

	private static final int TEMPLATE_PAGE = 1;
	private static final int COLUMNS = 3;

	private String[] m_arrPhotos;
	private String[] m_arrCropPhotos;
	private Bitmap[] m_arrThumbs;
	private int[] m_arrPages;
	/**
	 * -1 means nothing is selected; any other value is a grid position, not a page index.
	 */
	private int m_nSelected = -1;
	private PageAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_photo_manage);

		m_arrPhotos = getIntent().getStringArrayExtra("photos");
		m_arrCropPhotos = getIntent().getStringArrayExtra("crop_photos");
		// Sizes come from the crop array, so the photos extra must be at least as long, since swap
		// indexes both with the same page numbers.
		m_arrThumbs = new Bitmap[m_arrCropPhotos.length];
		m_arrPages = new int[m_arrCropPhotos.length - 1];
		// With 5 crops, i runs from 0 to 4 and skipping 1 gives m_arrPages {0, 2, 3, 4}, so grid
		// position 1 shows page 2.
		for (int i = 0, n = 0; i < m_arrCropPhotos.length; i++) {
			if (i != TEMPLATE_PAGE) {
				m_arrPages[n++] = i;
			}
		}

		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_page_arrange);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView btnApply = (TextView) findViewById(R.id.btnTopRight);
		btnApply.setText(R.string.btn_apply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("photos", m_arrPhotos);
				intent.putExtra("cropphotos", m_arrCropPhotos);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setNumColumns(COLUMNS);
		m_adapter = new PageAdapter();
		grid.setAdapter(m_adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_nSelected == -1) {
					m_nSelected = position;
				} else {
					if (m_nSelected != position) {
						// Grid positions are turned into page indexes first: with pages {0, 2, 3,
						// 4}, clicking position 0 and then position 2 swaps pages 0 and 3.
						swap(m_arrPages[m_nSelected], m_arrPages[position]);
					}
					m_nSelected = -1;
				}
				// The redraw moves the highlight and shows the swapped thumbnails.
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * All three arrays are swapped together so a page's photo, crop and cached thumbnail stay
	 * together; swapping only some of them would show thumbnails of the wrong page.
	 */
	private void swap(int a, int b) {
		String photo = m_arrPhotos[a];
		m_arrPhotos[a] = m_arrPhotos[b];
		m_arrPhotos[b] = photo;
		String crop = m_arrCropPhotos[a];
		m_arrCropPhotos[a] = m_arrCropPhotos[b];
		m_arrCropPhotos[b] = crop;
		Bitmap thumb = m_arrThumbs[a];
		m_arrThumbs[a] = m_arrThumbs[b];
		m_arrThumbs[b] = thumb;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Entries stay null for pages never shown or pages without a crop.
		for (Bitmap thumb : m_arrThumbs) {
			if (thumb != null) {
				thumb.recycle();
			}
		}
	}

	private class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_arrPages.length;
		}

		@Override
		public Object getItem(int position) {
			return m_arrPages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				// The cell side is a third of the grid width and is set only when a new view is
				// made; recycled views keep their size.
				int size = parent.getWidth() / COLUMNS;
				imageView = new ImageView(CalendarPhotoManageActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setPadding(8, 8, 8, 8);
			}
			int page = m_arrPages[position];
			// Each page's thumbnail is decoded on its first display and then reused; a page whose
			// crop is null stays blank.
			if (m_arrThumbs[page] == null && m_arrCropPhotos[page] != null) {
				m_arrThumbs[page] = Utils.getSafeDecodeBitmap(m_arrCropPhotos[page], 256);
			}
			imageView.setImageBitmap(m_arrThumbs[page]);
			imageView.setBackgroundColor(position == m_nSelected ? 0xffff874c : 0x00000000);
			return imageView;
		}
	}
}
