package com.alleno.photo.flipbook;

import android.content.Context;

import com.alleno.photo.gallery.utils.GalleryListSelectAdapter;
import com.alleno.photo.gallery.utils.GallerySelectData;

import java.util.List;

/**
 * The list of photos picked for a flipbook: the gallery's strip with one slot per picked photo. A
 * row's delete button takes the photo out of the list itself, then tells the gallery activity,
 * which unmarks it.
 */
public class FlipbookGalleryListSelectAdapter extends GalleryListSelectAdapter {

	public FlipbookGalleryListSelectAdapter(Context context, List<GallerySelectData> listData, int cellSize) {
		super(context, listData, cellSize, 0, null);
	}

	@Override
	protected void removePhoto(GallerySelectData data) {
		remove(data);
		super.removePhoto(data);
	}
}
