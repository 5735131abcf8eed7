package com.alleno.photo.filtercamera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alleno.photo.R;
import com.alleno.photo.filtercamera.utils.GPUImageFilterTools;
import com.alleno.photo.filtercamera.utils.RoundedImageView;

/**
 * Filter list of one category of the filter screens: 41 people (filters 200..), 42 art (400..) and
 * 43 light (300..). Position p shows the filter numbered base + p; the selection is a filter number.
 */
public class EditFilterAdapter extends BaseAdapter {

	private Context mContext;
	private int CATE_MODE = 41;
	private int filterSelPosition = 200;
	private int mCount;

	public EditFilterAdapter(Context c) {
		mContext = c;
		updateRefresh();
	}

	public void setCATE_MODE(int cateMode) {
		CATE_MODE = cateMode;
		updateRefresh();
	}

	/** Recounts the filters of the current category. */
	public void updateRefresh() {
		mCount = GPUImageFilterTools.getFilterCount(getBase());
	}

	public void setFilterSelPosition(int filterNumber) {
		filterSelPosition = filterNumber;
	}

	public int getFilterSelPosition() {
		return filterSelPosition;
	}

	/** The filter number of a list cell's number; the lists keep the order of the numbers. */
	public int convertRToVPos(int cateMode, int number) {
		return number;
	}

	private int getBase() {
		switch (CATE_MODE) {
			case 42:
				return 400;
			case 43:
				return 300;
		}
		return 200;
	}

	public int getCount() {
		return mCount;
	}

	public Object getItem(int position) {
		return getBase() + position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_select_item, null);
		}
		RoundedImageView image = (RoundedImageView) convertView.findViewById(R.id.iv_image);
		TextView name = (TextView) convertView.findViewById(R.id.tv_filter);
		int number = getBase() + position;
		image.setBorderColor(number == filterSelPosition ? Color.parseColor("#ffff874c") : Color.WHITE);
		image.setImageResource(R.drawable.filter_thumb_0);
		name.setText(GPUImageFilterTools.getFilterName(number));
		return convertView;
	}
}
