/*
 * Shows a list of background swatches, one cell for each entry in GlobalConst.TEXTBACK_COLOR_CNT,
 * and loads each cell's PNG from the app's assets by its position. Cell views are recycled through
 * a ViewHolder. Each thumbnail is sized once, when it is inflated, to the width passed to the
 * constructor and a height of one third of that width.
 */
package com.alleno.photo.flipbook.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.filtercamera.utils.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;

public class TextBackAdapter extends BaseAdapter {

	private Context context;
	
	class ViewHolder {
		RoundedImageView img_thumb;
	}
	
	/**
	 * Thumbnail width in pixels, taken from the constructor; the height is a third of it, so 300
	 * gives a 300 x 100 cell.
	 */
	int IMAGE_CELL = 0;
	
	public TextBackAdapter(Context c, int size){
		context = c;
		IMAGE_CELL = size;
	}
	
	@Override
	public int getCount() {
		return GlobalConst.TEXTBACK_COLOR_CNT.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground needs API 16, which is why the NewApi lint check is suppressed here.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;

		if (convertView == null) {
		
			holder = new ViewHolder();

			convertView = View.inflate(context,
					R.layout.line_textback_one, null);

			holder.img_thumb = (RoundedImageView) convertView.findViewById(R.id.img_thumb);
			convertView.setTag(holder);
			
			// Sizing runs only on first inflation, and recycled views keep these params. The cast
			// requires the thumbnail's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.img_thumb.getLayoutParams();
			params.width = IMAGE_CELL;
			params.height = IMAGE_CELL / 3;
			holder.img_thumb.setLayoutParams(params);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions map one to one onto asset files, so position 2 loads
		// images/ground/ground_2.png.
		String sFilePath = String.format("images/ground/ground_%d.png", position);
		Drawable drawImage = null;
		
		InputStream is = null;
		try {
			is = context.getAssets().open(sFilePath);
			drawImage = Drawable.createFromStream(is, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(is);
		}
		
		holder.img_thumb.setBackground(drawImage);
		
		return convertView;
	}
	
	
}
