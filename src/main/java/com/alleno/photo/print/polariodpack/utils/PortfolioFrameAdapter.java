/*
 * Adapter that shows one thumbnail per GlobalStat.PackInfo, loading each lstimg URL through
 * Universal Image Loader with memory and disc caching and fading the image in once the bitmap
 * arrives.
 */
package com.alleno.photo.print.polariodpack.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class PortfolioFrameAdapter extends BaseAdapter {
	List<GlobalStat.PackInfo> mListData;
	private Context context;

	/**
	 * Shared loader singleton; the library requires it to be configured before getView first calls
	 * displayImage.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;
	int paddingLeft = 0;
	int paddingRight = 0;

	public PortfolioFrameAdapter(Context con, List<GlobalStat.PackInfo> list) {
		context = con;
		mListData = list;

		// px = dip * (metrics.densityDpi / 160)
		paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		// At density 2.0, 12 dip becomes 24 px and 8 dip becomes 16 px; the int cast truncates any
		// fraction.
		paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());

		// Caching in memory and on disc lets thumbnails scrolled back into view load without being
		// fetched again.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.line_portfolioframe, null);

			viewHolder.img_thumb = (ImageView) convertView.findViewById(R.id.img_thumb);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GlobalStat.PackInfo entry = mListData.get(position);

		// Clears a recycled view first so the previous row's thumbnail is not shown while this one
		// loads.
		viewHolder.img_thumb
				.setImageBitmap(null);

		// The listener sets the bitmap itself and runs a 500 ms fade; on failure or cancel the
		// cleared view stays blank.
		imageLoader.displayImage(entry.getLstimg(), viewHolder.img_thumb, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage != null){
							ImageView imageView = (ImageView)view;
							imageView.setImageBitmap(loadedImage);
							
							FadeInBitmapDisplayer.animate(imageView, 500);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});

		return convertView;
	}

	class ViewHolder {
		ImageView img_thumb;
	}
}
