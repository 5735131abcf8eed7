package com.alleno.photo.gallery.utils;

import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.utils.MyImageLoader;

import java.util.List;

/**
 * The strip of picked photos under the gallery. It shows one slot per frame rect (at least one
 * per picked photo); empty slots show the frame image, the selected slot is framed in red and a
 * filled slot's delete button hands the photo back to the gallery activity.
 */
public class GalleryListSelectAdapter extends ArrayAdapter<GallerySelectData> {
	private LayoutInflater mInflater;
	private List<GallerySelectData> mListData;
	private int mCellSize;
	private int mFrameResId;
	private RectF mSrcRects[];

	public GalleryListSelectAdapter(Context context, List<GallerySelectData> listData, int cellSize, int frameResId, RectF srcRects[]) {
		super(context, 0, listData);
		mInflater = LayoutInflater.from(context);
		mListData = listData;
		mCellSize = cellSize;
		mFrameResId = frameResId;
		mSrcRects = srcRects;
	}

	@Override
	public int getCount() {
		return Math.max(mListData.size(), mSrcRects == null ? 0 : mSrcRects.length);
	}

	@Override
	public GallerySelectData getItem(int position) {
		return position < mListData.size() ? mListData.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collage_col_selected_photo_new, null);
		}
		View frame = convertView.findViewById(R.id.reImageFrame);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.imv_collage);
		ImageView delete = (ImageView) convertView.findViewById(R.id.imgThumbDelete);
		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		name.setText(String.valueOf(position + 1));

		if (position < mListData.size()) {
			final GallerySelectData data = mListData.get(position);
			frame.setBackgroundResource(data.isSelected ? R.drawable.border_red_2dp : 0);
			MyImageLoader.loadImageWithPicasso(getContext(), thumb, "file://" + data.filepath, R.drawable.no_image, R.drawable.no_image, true, mCellSize, mCellSize);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removePhoto(data);
				}
			});
		} else {
			frame.setBackgroundResource(0);
			thumb.setImageResource(mFrameResId);
			delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** The delete button: hands the photo back to the gallery activity. */
	protected void removePhoto(GallerySelectData data) {
		if (getContext() instanceof BaseGalleryActivity) {
			((BaseGalleryActivity) getContext()).removeOneSelect(data.thumbid, data.folderid);
		}
	}
}
