package com.alleno.photo.flipbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.gallery.utils.GallerySelectData;
import com.alleno.photo.utils.MyImageLoader;

import java.util.List;

/**
 * The list of photos picked for a flipbook. The selected row is framed in red; a row's delete
 * button takes the photo out of the list and tells the gallery activity, which unmarks it.
 */
public class FlipbookGalleryListSelectAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GallerySelectData> mListData;
	private int mCellSize;

	public FlipbookGalleryListSelectAdapter(Context context, List<GallerySelectData> listData, int cellSize) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListData = listData;
		mCellSize = cellSize;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collage_col_selected_photo_new, null);
		}
		final GallerySelectData data = mListData.get(position);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.imv_collage);
		((TextView) convertView.findViewById(R.id.tvName)).setText(String.valueOf(position + 1));
		convertView.findViewById(R.id.reImageFrame).setBackgroundResource(data.isSelected ? R.drawable.border_red_2dp : 0);
		MyImageLoader.loadImageWithPicasso(mContext, thumb, "file://" + data.filepath, R.drawable.no_image, R.drawable.no_image, true, mCellSize, mCellSize);
		convertView.findViewById(R.id.imgThumbDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListData.remove(data);
				if (mContext instanceof BaseGalleryActivity) {
					((BaseGalleryActivity) mContext).removeOneSelect(data.thumbid, data.filepath);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
