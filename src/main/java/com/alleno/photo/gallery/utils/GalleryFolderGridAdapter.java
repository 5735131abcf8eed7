/*
 * Builds each folder cell in code as a vertical column: a square thumbnail whose side is the cell
 * width minus padding on both sides, then the name, the image count and a pick count that stays
 * blank while nSelCount is zero. New views are made only when no recycled one is given; every call
 * then rebinds all four children from the GalleryFolderData at that position.
 */
package com.alleno.photo.gallery.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alleno.photo.R;
import com.alleno.photo.utils.MyImageLoader;

import java.util.List;

/**
 * Folder cells: a thumbnail (imgThumb, tagged with its GalleryFolderData and handed to the host
 * activity when that is a click listener), the folder name, its image count and its pick count.
 */
public class GalleryFolderGridAdapter extends ArrayAdapter<GalleryFolderData> {
	private int mCellSize;
	private int mMarginSize;

	public GalleryFolderGridAdapter(Context context, List<GalleryFolderData> listData, int cellSize, int marginSize) {
		super(context, 0, listData);
		mCellSize = cellSize;
		mMarginSize = marginSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Padding on both sides comes off the cell width; e.g. a 200 px cell with a 10 px margin
		// gives a 180 px image.
		int imageSize = mCellSize - mMarginSize * 2;
		if (convertView == null) {
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setPadding(mMarginSize, mMarginSize, mMarginSize, mMarginSize);
			// Width is fixed to the cell size while the height wraps the image and the three text
			// lines.
			cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, AbsListView.LayoutParams.WRAP_CONTENT));
			ImageView thumb = new ImageView(getContext());
			// Only the thumbnail has an id; the text views are reached below by child index 1, 2
			// and 3, so their add order must not change.
			thumb.setId(R.id.imgThumb);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(thumb, new LinearLayout.LayoutParams(imageSize, imageSize));
			TextView name = new TextView(getContext());
			name.setSingleLine(true);
			name.setTextColor(Color.BLACK);
			cell.addView(name);
			TextView count = new TextView(getContext());
			count.setTextColor(Color.GRAY);
			cell.addView(count);
			TextView sel = new TextView(getContext());
			sel.setGravity(Gravity.END);
			sel.setTextColor(Color.RED);
			cell.addView(sel);
			convertView = cell;
		}
		GalleryFolderData data = getItem(position);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
		MyImageLoader.loadImageWithPicasso(getContext(), thumb, "file://" + data.thumbFilepath, R.drawable.no_image, R.drawable.no_image, true, imageSize, imageSize);
		// The folder data rides on the view so a click listener can tell which folder was tapped.
		thumb.setTag(data);
		// The listener is attached only when the hosting context itself implements
		// OnClickListener; otherwise no listener is set here.
		if (getContext() instanceof View.OnClickListener) {
			thumb.setOnClickListener((View.OnClickListener) getContext());
		}
		((TextView) ((ViewGroup) convertView).getChildAt(1)).setText(data.name);
		((TextView) ((ViewGroup) convertView).getChildAt(2)).setText(String.valueOf(data.count));
		((TextView) ((ViewGroup) convertView).getChildAt(3)).setText(data.nSelCount > 0 ? String.valueOf(data.nSelCount) : "");
		return convertView;
	}
}
