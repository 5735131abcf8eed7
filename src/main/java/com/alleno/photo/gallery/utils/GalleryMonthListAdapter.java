/*
 * Draws one calendar per GalleryMonthData, building a fresh view tree on every getView call
 * instead of reusing convertView. The title shows the date and the photo count; then weekdays rows
 * of seven cells follow, where leading cells show the previous month's trailing days greyed, then
 * days 1 to dayCnt, then blank cells to finish the last row. Only in-month days with a thumbnail
 * path load an image and answer taps.
 */
package com.alleno.photo.gallery.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alleno.photo.R;
import com.alleno.photo.utils.MyImageLoader;

import java.util.List;

/**
 * One calendar per month: the title, then week rows of seven day cells. The first row starts
 * with the previous month's last days (greyed); a day with photos shows its thumbnail, and
 * tapping it hands the cell, tagged with year, month and day as Integers in key_param1..3, to the
 * click callback.
 */
public class GalleryMonthListAdapter extends ArrayAdapter<GalleryMonthData> {
	/**
	 * Side of one day cell in pixels, derived once in the constructor.
	 */
	private int mDayCellSize;
	private ImageClickCallBack mCallback;

	/**
	 * e.g. a cellSize of 140 gives 140 * 4 / 7 = 80 px; integer division truncates, so 100 gives
	 * 57.
	 */
	public GalleryMonthListAdapter(Context context, List<GalleryMonthData> listData, int cellSize, ImageClickCallBack callback) {
		super(context, 0, listData);
		// cellSize is a quarter of the row; a week row holds seven cells.
		mDayCellSize = cellSize * 4 / 7;
		mCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryMonthData data = getItem(position);
		// A new tree on every call means nothing stale survives from another month, at the cost of
		// rebuilding all cells on each scroll.
		LinearLayout month = new LinearLayout(getContext());
		month.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(getContext());
		title.setTextColor(Color.BLACK);
		title.setPadding(10, 20, 10, 10);
		title.setText(data.strDate + " (" + data.count + ")");
		month.addView(title);

		// Number of previous-month cells before day 1; e.g. prevWeekStart 28 and prevWeekEnd 30
		// give two cells labelled 29 and 30.
		int prevDays = data.prevWeekEnd - data.prevWeekStart;
		LinearLayout week = null;
		// i runs over every cell of the grid, seven per week row.
		for (int i = 0; i < data.weekdays * 7; i++) {
			// A new row starts at every multiple of seven; i begins at 0, so week is never null
			// when a cell is added.
			if (i % 7 == 0) {
				week = new LinearLayout(getContext());
				week.setOrientation(LinearLayout.HORIZONTAL);
				month.addView(week);
			}
			// Day of this month for cell i; with two leading cells, i = 2 gives day 1.
			int day = i - prevDays + 1;
			if (i < prevDays) {
				week.addView(newDayCell(data, data.prevWeekStart + 1 + i, false));
			} else if (day <= data.dayCnt) {
				week.addView(newDayCell(data, day, true));
			} else {
				// Cells after the month's last day get day 0, which leaves the label blank and
				// skips the thumbnail lookup.
				week.addView(newDayCell(data, 0, false));
			}
		}
		return month;
	}

	private View newDayCell(GalleryMonthData data, int day, boolean inMonth) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setLayoutParams(new LinearLayout.LayoutParams(mDayCellSize, mDayCellSize));
		final ImageView thumb = new ImageView(getContext());
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frame.addView(thumb, new FrameLayout.LayoutParams(mDayCellSize, mDayCellSize));
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER);
		label.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
		// Day 0 marks a filler cell, so its label stays empty.
		if (day > 0) {
			label.setText(String.valueOf(day));
		}
		frame.addView(label, new FrameLayout.LayoutParams(mDayCellSize, mDayCellSize));

		// Only in-month days index thumbFilepaths, so day - 1 stays in 0..30 and day 0 never
		// reaches the array.
		if (inMonth && data.thumbFilepaths[day - 1] != null) {
			label.setTextColor(Color.WHITE);
			MyImageLoader.loadImageWithPicasso(getContext(), thumb, "file://" + data.thumbFilepaths[day - 1], R.drawable.no_image, R.drawable.no_image, true, mDayCellSize, mDayCellSize);
			// The Integers in key_param1..3 are what the callback reads back from the thumbnail it
			// is handed.
			thumb.setTag(R.string.key_param1, Integer.valueOf(data.year));
			thumb.setTag(R.string.key_param2, Integer.valueOf(data.month));
			thumb.setTag(R.string.key_param3, Integer.valueOf(day));
			// The listener sits on the whole frame but passes the thumbnail, because the tags are
			// stored on the thumbnail.
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null) {
						mCallback.clickImage(thumb);
					}
				}
			});
		}
		return frame;
	}
}
