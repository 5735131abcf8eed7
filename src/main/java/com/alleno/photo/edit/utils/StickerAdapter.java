/*
 * Feeds a sticker-set picker. Each position is mapped through getRealCategoryType to a set. That
 * set's thumbnail is the built-in asset s0.png when the set has built-in stickers, else the first
 * downloaded file a StickerGridAdapter finds. Thumbnails are decoded anew on every bind, and
 * setSelectPos only stores the position, so the list must be rebound for the frame to move.
 */
package com.alleno.photo.edit.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sticker sets, one cell per entry of STICKER_SET_COUNT, each showing the set's first sticker
 * (built-in, else downloaded). The cell at the selected position is framed.
 */
public class StickerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * -1 matches no position, so no cell is framed until setSelectPos is called.
	 */
	private int mSelectPos = -1;

	/** bVertical is kept for the callers; all of them pass false and the list is horizontal. */
	public StickerAdapter(Context context, boolean bVertical) {
		mContext = context;
	}

	public void setSelectPos(int position) {
		mSelectPos = position;
	}

	@Override
	public int getCount() {
		return CommonUtils.STICKER_SET_COUNT.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sticker_select_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		// The placeholder goes in first, so a recycled cell never keeps another set's picture when
		// loading fails or a downloaded set has no files.
		image.setImageResource(R.drawable.no_image);
		// The set number comes from this mapping, not from the position itself.
		int type = CommonUtils.getRealCategoryType(mContext, position);
		try {
			if (CommonUtils.STICKER_SET_COUNT[type] > 0) {
				InputStream in = mContext.getAssets().open(String.format("images/stickers/s%d/s0.png", type));
				image.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} else {
				// Built only to read update_thumbs for this set; its cell size goes unused because
				// no view is asked of it.
				StickerGridAdapter stickers = new StickerGridAdapter(mContext, type, 0);
				if (stickers.update_thumbs.length > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at half width and height, a quarter of the pixels, to save memory.
					options.inSampleSize = 2;
					image.setImageBitmap(BitmapFactory.decodeFile(stickers.update_thumbs[0], options));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Background 0 clears a frame that a recycled cell may carry from the selected position.
		convertView.setBackgroundResource(position == mSelectPos ? R.drawable.border_red_2dp : 0);
		return convertView;
	}
}
