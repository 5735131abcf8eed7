/*
 * Adapter that shows one sticker image for each resource id in the application-wide mSticker
 * array. The count is the array length, and each item and id is just its position. Row views are
 * recycled through an ImageHolder kept in the view tag.
 */
package com.alleno.photo.flipbook.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;

public class StickerAdapter extends BaseAdapter {
	private Context mContext;
	private GlobalStat global;

	public StickerAdapter(final Context c){

		mContext = c;
		// The application context is cast to GlobalStat, so the app's Application class must be
		// GlobalStat.
		global = ((GlobalStat)mContext.getApplicationContext());
	}

	@Override
	public int getCount() {
		return global.mSticker.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ImageHolder{
		ImageView image;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int _Position,View convertView, ViewGroup parent) {

		View v = convertView;

		ImageHolder holder = null;

		if(v == null){
			holder = new ImageHolder();

			LayoutInflater li = LayoutInflater.from(mContext);
			v = li.inflate(R.layout.item_sticker, null);

			holder.image = (ImageView)v.findViewById(R.id.iv_image);

			v.setTag(holder);
		}
		else {
			holder = (ImageHolder)v.getTag();
		}

		try
		{
			// Running out of memory while loading the image leaves this cell blank instead of
			// crashing the list.
			holder.image.setImageResource(global.mSticker[_Position]);
		}catch(OutOfMemoryError e)
		{
			holder.image.setImageDrawable(null);
		}

		return v;
	}
}
