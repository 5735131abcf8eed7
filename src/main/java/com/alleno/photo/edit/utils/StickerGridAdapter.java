/*
 * Lists one sticker set for a grid. Positions below the built-in count are read from assets by
 * index, and the rest index into update_thumbs, the sorted absolute paths of files in the set's
 * download folder. The folder is scanned in the constructor and again on setType or updateRefresh,
 * so files downloaded later appear only after updateRefresh. Each cell is a square of the given
 * size and is decoded again on every bind.
 */
package com.alleno.photo.edit.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The stickers of one sticker set: first the set's built-in stickers (assets
 * images/stickers/s<type>/s<n>.png, STICKER_SET_COUNT[type] of them), then the downloaded ones,
 * whose files are listed in update_thumbs.
 */
public class StickerGridAdapter extends BaseAdapter {
	/**
	 * Public so the set picker can read the first downloaded file; each refresh replaces it with a
	 * new array.
	 */
	public String update_thumbs[] = new String[0];

	private Context mContext;
	private int mType;
	private int mCellSize;

	public StickerGridAdapter(Context context, int type, int cellSize) {
		mContext = context;
		mType = type;
		mCellSize = cellSize;
		updateRefresh();
	}

	public int getType() {
		return mType;
	}

	/**
	 * Rescans for the new set but does not notify the view, so the caller has to refresh it.
	 */
	public void setType(int type) {
		mType = type;
		updateRefresh();
	}

	/** The folder the stickers of a set are downloaded to. */
	public static String getDownloadDir(int type) {
		return String.format("%s/stickers/s%d", CommonUtils.FOLDERNAME, type);
	}

	/** Lists the downloaded stickers of the current set again, sorted by file name. */
	public void updateRefresh() {
		File files[] = new File(getDownloadDir(mType)).listFiles();
		// listFiles gives null when the folder does not exist yet or cannot be read, which counts
		// as no downloads.
		if (files == null) {
			update_thumbs = new String[0];
			return;
		}
		update_thumbs = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			update_thumbs[i] = files[i].getAbsolutePath();
		}
		// Sorting is by string, not by number: a10.png comes before a2.png.
		Arrays.sort(update_thumbs);
	}

	private int getBuiltInCount() {
		// A set number past the table has no built-in stickers, only downloads.
		return mType < CommonUtils.STICKER_SET_COUNT.length ? CommonUtils.STICKER_SET_COUNT[mType] : 0;
	}

	@Override
	public int getCount() {
		return getBuiltInCount() + update_thumbs.length;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sticker, null);
			// Set only on inflation; a recycled cell keeps the size it was made with.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
		// Cleared first so a failed decode leaves the cell empty rather than showing a recycled
		// sticker.
		image.setImageBitmap(null);
		try {
			int nSubCount = getBuiltInCount();
			if (position < nSubCount) {
				InputStream in = mContext.getAssets().open(String.format("images/stickers/s%d/s%d.png", mType, position));
				image.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				// With 3 built-in stickers, position 5 reads update_thumbs[2], at half resolution.
				image.setImageBitmap(BitmapFactory.decodeFile(update_thumbs[position - nSubCount], options));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
