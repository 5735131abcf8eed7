/*
 * Grid adapter that puts a fixed add cell at position 0 and one thumbnail per list entry after it,
 * so grid positions run one ahead of list indices. In jigsaw mode the context must be a
 * CasePreviewActivity, which serves as drag presenter, touch listener and receiver of add and
 * remove clicks, and every thumbnail cell shares one DragController. Thumbnails load
 * asynchronously through the image loader and are rotated by their EXIF orientation once loaded.
 */
package com.android.motu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garrilix.motu.jigsaw.JigsawPhotoManager;
import cn.fenletra.motu.jigsaw.dragdrop.DragController;
import cn.fenletra.motu.jigsaw.dragdrop.ImageCell;
import cn.fenletra.motu.jigsaw.dragdrop.ItemType;

import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.phonecase.CasePreviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	
    // DEFINE type
	public final static int type_Albume = 1;

	public final static int type_Jigsaw = 2;

	/**
	 * Only type_Jigsaw turns on the drag setup; any other value, including the default 0, shows
	 * plain thumbnails.
	 */
	private int type = 0;

	private Context mContext;

	/**
	 * Created only in jigsaw mode and null otherwise; getView attaches it only when the type is
	 * type_Jigsaw.
	 */
	private DragController mDragController;

	// caches the chosen thumbnails for grid display
	private ArrayList<PrintContents.PrintFile> mlist;

	private LayoutInflater inflater;

	private DisplayImageOptions options;
	
	/**
	 * The list is held by reference, so changes the caller makes to it appear the next time the
	 * grid redraws; in jigsaw mode the casts throw ClassCastException unless c is a
	 * CasePreviewActivity.
	 */
	public AlbumAdapter(Context c, int type, ArrayList<PrintContents.PrintFile> mlist) {
		this.mContext = c;
		this.mlist = mlist;
		this.type = type;
		
		if( type == type_Jigsaw )
		{
			mDragController = new DragController((CasePreviewActivity) mContext,
				(CasePreviewActivity) mContext);
		}

		inflater = LayoutInflater.from(c);

		// Shows a stub drawable while an image loads and caches loaded images on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub).cacheOnDisc(true).build();
	} 

	/**
	 * One more than the list size for the leading add cell, so an empty list still yields 1.
	 */
	public int getCount() {
		return mlist.size() + 1;
	}

	public Object getItem(int position) {
		// Position 0 is the add cell and yields null; other positions map to index position - 1,
		// e.g. position 3 returns mlist.get(2).
		return position == 0 ? null : mlist.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {


		ViewHolder holder;

		// Inflates and builds a holder only for a new view; a recycled view reuses the holder
		// stored in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.album_select_item, null);

			holder = new ViewHolder();

			holder.imvThumbnail = (ImageCell) convertView
					.findViewById(R.id.imv_collage);
			
			holder.imgDel = (ImageView) convertView.findViewById(R.id.imgThumbDelete);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Add cell: compares the number of thumbnails already in the list with the size of the
		// selection list from JigsawPhotoManager.
		if (position == 0) {
			
			int iPhotoCnt = JigsawPhotoManager.getSingleton().getPhotoSelectedList(mContext).size();

			holder.imgDel.setVisibility(View.GONE);
			// A recycled holder may come from a thumbnail cell, so the delete icon is hidden and
			// its listener dropped.
			holder.imgDel.setOnClickListener(null);

			// With 4 entries and a count of 4 the button is disabled and not clickable; with 3
			// entries against 4 it stays active.
			if (mlist.size() >= iPhotoCnt) {

				holder.imvThumbnail.setImageResource(R.drawable.add_image_disable);

				holder.imvThumbnail.setOnClickListener(null);

			} else {
			 

				holder.imvThumbnail.setImageResource(R.drawable.btn_add_image);

				View.OnClickListener addBtnListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Any exception, including a failed cast, is swallowed, so the click then
						// does nothing.
						try {
							((CasePreviewActivity) mContext).addAlbum();
						} catch (Exception e) {
						}
					}
				};

				holder.imvThumbnail.setOnClickListener(addBtnListener);
			}



		} else { 
			
			PrintContents.PrintFile thumbnail = mlist.get(position - 1);

			// Clears the add-button listener this holder may carry from an earlier use as position
			// 0.
			holder.imvThumbnail.setOnClickListener(null);
			
			if( type == type_Jigsaw )
			{
				// Index ids are offset by 100, e.g. position 1 gets 101.
				holder.imvThumbnail.setIndexId(100 + position);

				holder.imvThumbnail.setAllowDrag(true);

				holder.imvThumbnail.setOnDragListener(mDragController);

				holder.imvThumbnail.setOnTouchListener((CasePreviewActivity) mContext);

				holder.imvThumbnail.setItemType(ItemType.ITEM_ALBUM);

				holder.imvThumbnail
						.setItemUri(Uri.fromFile(new File(
								thumbnail.m_strFullPath)));
			}


			Long idx = thumbnail.m_lThumbnailId;

			try {
				// Final so the loading listener can read it after the image arrives.
				final int degree = Utils.GetExifOrientation(thumbnail.m_strFullPath);

				ImageLoader.getInstance().displayImage(
						"file://" + thumbnail.m_strFullPath, holder.imvThumbnail,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
								// Replaces the loaded bitmap with a copy rotated by the EXIF
								// degree, so the cell shows the photo upright.
								ImageView mimg = (ImageView) view;
								mimg.setImageBitmap(Utils.GetRotatedBitmap(loadedImage, degree));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
			} catch (NullPointerException e) {

				e.printStackTrace();
			}

			// Click Del
			{
				holder.imgDel.setVisibility(View.VISIBLE);
				// The kind flag and thumbnail id live in tags on the delete view, so the listener
				// reads the values current at click time even after the view is recycled.
				holder.imgDel.setTag(R.string.TAG_KIND, true); // local
				holder.imgDel.setTag(R.string.TAG_IDX, idx); // local
				
				View.OnClickListener clickRemoveListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						boolean isLocal = (Boolean) v.getTag(R.string.TAG_KIND); // local 
						
						try {
							// The class name is checked before the cast, and removal runs only
							// when the kind tag is true; exceptions are ignored.
							if (mContext.getClass().getName().endsWith("CasePreviewActivity") ) {

								if(isLocal == true )
								{
									((CasePreviewActivity) mContext)
									.removeSelectedLocal((Long) v.getTag(R.string.TAG_IDX));
								}
							}
						} catch (Exception e) {
						}
					}
				};

				holder.imgDel.setOnClickListener(clickRemoveListener);
			}
			
			
		}

		return convertView;
	}

	class ViewHolder {
		  ImageCell imvThumbnail;
		  ImageView imgDel;
	} 
}
