/*
 * Square image cells for a grid: each cell is a FrameLayout with the thumbnail underneath and a
 * pick-number text view on top. newCell and setSelNo are package-level helpers that
 * GalleryDayListAdapter also uses, so changing them alters both lists.
 */
package com.alleno.photo.gallery.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.photo.R;
import com.alleno.photo.utils.MyImageLoader;

import java.util.List;

/**
 * Square image cells; a picked image is dimmed and shows its pick number. The image view has the
 * id img_thumb.
 */
public class GalleryImageGridAdapter extends ArrayAdapter<GalleryImageData> {
	/**
	 * Side length in pixels of each square cell and its thumbnail.
	 */
	private int mCellSize;

	public GalleryImageGridAdapter(Context context, List<GalleryImageData> listData, int cellSize) {
		super(context, 0, listData);
		mCellSize = cellSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is built only when there is no recycled one; a reused cell is fully rebound
		// below.
		if (convertView == null) {
			convertView = newCell(getContext(), mCellSize);
		}
		GalleryImageData data = getItem(position);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
		// Index 1 is the number view, since newCell adds it right after the thumbnail.
		TextView number = (TextView) ((ViewGroup) convertView).getChildAt(1);
		MyImageLoader.loadImageWithPicasso(getContext(), thumb, "file://" + data.filepath, R.drawable.no_image, R.drawable.no_image, true, mCellSize, mCellSize);
		// Called on every bind so a recycled cell never keeps another image's number.
		setSelNo(number, data.selNo);
		return convertView;
	}

	/** A square cell: the thumbnail (img_thumb) under the pick number. */
	static FrameLayout newCell(Context context, int cellSize) {
		// Children are stacked in add order, so the number view added second draws over the
		// thumbnail.
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		ImageView thumb = new ImageView(context);
		thumb.setId(R.id.img_thumb);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(thumb, new FrameLayout.LayoutParams(cellSize, cellSize));
		TextView number = new TextView(context);
		number.setGravity(Gravity.CENTER);
		number.setTextColor(Color.WHITE);
		number.setTextSize(20);
		cell.addView(number, new FrameLayout.LayoutParams(cellSize, cellSize));
		return cell;
	}

	/** Shows the pick number over a dimmed cell, or nothing when selNo is -1. */
	static void setSelNo(TextView number, int selNo) {
		// -1 means not picked: clearing both text and background undoes any dimming left from a
		// previous bind.
		if (selNo == -1) {
			number.setText("");
			number.setBackgroundColor(Color.TRANSPARENT);
		} else {
			number.setText(String.valueOf(selNo));
			// ARGB colour with alpha 0x80, i.e. black at about half opacity, which dims the
			// thumbnail under the number.
			number.setBackgroundColor(0x80000000);
		}
	}
}
