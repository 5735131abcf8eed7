package com.alleno.photo.edit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.PrintContents;

/**
 * The pages of a pack, one cell per print file, inflated from the given layout (its ImageView is
 * imgThumb). A page shows its saved composite once there is one, else its photo; the file is
 * read again on every bind because the composite is rewritten under the same name.
 */
public class PackImageAdapter extends BaseAdapter {
	private static final int THUMB_SIZE = 300;

	private Context mContext;
	private int mLayoutId;

	public PackImageAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return PrintContents.lstPrintFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return PrintContents.lstPrintFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
		}
		PrintContents.PrintFile file = PrintContents.lstPrintFiles.get(position);
		String path = file.m_strCompletePath != null && file.m_strCompletePath.length() > 0 ? file.m_strCompletePath : file.m_strFullPath;
		ImageView thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
		thumb.setImageBitmap(Utils.getSafeDecodeBitmap(path, THUMB_SIZE));
		return convertView;
	}
}
