/*
 * Turns a flat list of GalleryDayData into two kinds of list row built in code, with no layout
 * files: a horizontal header of three text views for type 0, and for any other type a FrameLayout
 * holding mMaxRowCount pairs of thumbnail and pick-number views placed side by side by left
 * margin. Reporting two view types makes the ListView recycle each row only as a row of the same
 * kind, so the casts in getView hold. The pick-number look is shared with
 * GalleryImageGridAdapter.setSelNo, and the click callback reads a tapped photo's data back from
 * the view's tags.
 */
package com.alleno.photo.gallery.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.utils.MyImageLoader;

import java.util.List;

/**
 * The day list: type 0 rows are day headers (date, year, photo count), type 1 rows hold up to
 * maxRowCount photos. Each photo view sits directly in its row and carries its media id (Long),
 * path and folder id in the key_param1..3 tags; a tap goes to the click callback.
 */
public class GalleryDayListAdapter extends ArrayAdapter<GalleryDayData> {
	public BaseGalleryActivity activityParent;

	/**
	 * Width and height in pixels of one square thumbnail, as given by the caller.
	 */
	private int mCellSize;
	/**
	 * Gap between cells: 3dp converted to pixels, e.g. 6 px on a screen of density 2.0.
	 */
	private int mMarginSize;
	private ImageClickCallBack mCallback;
	private int mMaxRowCount;

	public GalleryDayListAdapter(Context context, List<GalleryDayData> listData, int cellSize, ImageClickCallBack callback, int maxRowCount) {
		super(context, 0, listData);
		mCellSize = cellSize;
		mCallback = callback;
		mMaxRowCount = maxRowCount;
		mMarginSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every non-zero type maps to view type 1, matching getView, which treats any type other
		// than 0 as a photo row.
		return getItem(position).type == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryDayData data = getItem(position);
		if (data.type == 0) {
			if (convertView == null) {
				LinearLayout header = new LinearLayout(getContext());
				header.setOrientation(LinearLayout.HORIZONTAL);
				// Three margins on the left, top and right but one at the bottom; with a 6 px
				// margin that is 18, 18, 18 and 6.
				header.setPadding(mMarginSize * 3, mMarginSize * 3, mMarginSize * 3, mMarginSize);
				TextView date = new TextView(getContext());
				date.setTextColor(Color.BLACK);
				header.addView(date);
				TextView year = new TextView(getContext());
				year.setTextColor(Color.GRAY);
				year.setPadding(mMarginSize * 2, 0, 0, 0);
				header.addView(year);
				TextView count = new TextView(getContext());
				count.setTextColor(Color.GRAY);
				count.setPadding(mMarginSize * 2, 0, 0, 0);
				header.addView(count);
				convertView = header;
			}
			((TextView) ((ViewGroup) convertView).getChildAt(0)).setText(data.strDate);
			((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(data.strYear);
			((TextView) ((ViewGroup) convertView).getChildAt(2)).setText(String.valueOf(data.count));
			return convertView;
		}

		// The cast holds because photo rows have their own view type, so a recycled view here is
		// always a FrameLayout built below.
		FrameLayout row = (FrameLayout) convertView;
		if (row == null) {
			row = new FrameLayout(getContext());
			// One cell plus one margin high, which leaves the gap between consecutive photo rows.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellSize + mMarginSize));
			for (int j = 0; j < mMaxRowCount; j++) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCellSize, mCellSize);
				// Cells are placed by left margin only; with a 100 px cell and 6 px margin they
				// start at 0, 106, 212 and so on.
				params.leftMargin = j * (mCellSize + mMarginSize);
				ImageView thumb = new ImageView(getContext());
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCallback != null) {
							mCallback.clickImage(v);
						}
					}
				});
				// Children go in as pairs, thumbnail at index 2j and number at 2j+1, which the
				// binding loop below depends on.
				row.addView(thumb, params);
				TextView number = new TextView(getContext());
				number.setGravity(Gravity.CENTER);
				number.setTextColor(Color.WHITE);
				number.setTextSize(20);
				// A copy of the thumbnail's params so the number covers exactly the same square.
				row.addView(number, new FrameLayout.LayoutParams(params));
			}
		}
		for (int j = 0; j < mMaxRowCount; j++) {
			ImageView thumb = (ImageView) row.getChildAt(j * 2);
			TextView number = (TextView) row.getChildAt(j * 2 + 1);
			// Slots past data.count are hidden rather than removed, so the pair layout stays
			// intact when the row is reused for a fuller row.
			if (j < data.count) {
				thumb.setVisibility(View.VISIBLE);
				number.setVisibility(View.VISIBLE);
				// Tags are rewritten on every bind because a recycled row may still carry another
				// photo's id, path and folder.
				thumb.setTag(R.string.key_param1, Long.valueOf(data.thumbids[j]));
				thumb.setTag(R.string.key_param2, data.filepaths[j]);
				thumb.setTag(R.string.key_param3, data.folderids[j]);
				MyImageLoader.loadImageWithPicasso(getContext(), thumb, "file://" + data.filepaths[j], R.drawable.no_image, R.drawable.no_image, true, mCellSize, mCellSize);
				// A selids entry of -1 clears both the number and the dimming.
				GalleryImageGridAdapter.setSelNo(number, data.selids[j]);
			} else {
				thumb.setVisibility(View.INVISIBLE);
				number.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}
}
