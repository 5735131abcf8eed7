/*
 * Supplies thumbnail cells for a list of BackgroundInfo entries, one cell per entry. getView
 * reuses a recycled row through its tagged holder, then fills the rounded image in one of two
 * ways: type 0 entries use a bundled resource, and other entries load a local file asynchronously
 * through the shared ImageLoader. File loads use the memory-and-disk caching options built in the
 * constructor.
 */
package com.alleno.photo.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alleno.photo.R;
import com.alleno.photo.collage.utils.BackgroundInfo;
import com.alleno.photo.filtercamera.utils.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

@SuppressWarnings("unused")
public class EditFrameAdapter extends BaseAdapter{
	private Context context = null;
	/**
	 * Holds the row's image view so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RoundedImageView img_filter;
	}
	
	public EditFrameAdapter(Context context, List<BackgroundInfo> data){
		this.context = context;
		this.listData = data;
		
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
	        .cacheOnDisc(true)
	        .build();	
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	
	List<BackgroundInfo> listData = null;
	@Override
	public int getCount() {
		// listData must be non-null, since a null list throws here.
		return listData.size();
	}

	@Override
	public Object getItem(int index) {
		return listData.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when the list changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.line_frame, null);
			viewHolder.img_filter = (RoundedImageView) convertView.findViewById(R.id.img_filter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		BackgroundInfo data = listData.get(position);
		if (data.type == 0) {
			// Cancels any pending file load on this recycled view, so a late load cannot replace
			// the resource thumbnail.
			imageLoader.cancelDisplayTask(viewHolder.img_filter);
			viewHolder.img_filter.setImageResource(data.thumbResId);
		} else {
			// Clears the previous entry's bitmap so the recycled row shows nothing while its file
			// loads.
			viewHolder.img_filter.setImageBitmap(null);
			// thumbUrl is used as a filesystem path, and the prefix turns it into a URI.
			imageLoader.displayImage("file://" + data.thumbUrl, viewHolder.img_filter, options, new ImageLoadingListener() {		
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(loadedImage);
						// Fades the loaded bitmap in over 500 ms.
						FadeInBitmapDisplayer.animate(imageView, 500);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		
		return convertView;
	}
}
