package com.alleno.photo.gallery.utils;

import android.view.View;

/**
 * Called by the day and month lists when one of their images is tapped; the view carries the
 * image's data in its tags.
 */
public interface ImageClickCallBack {
	void clickImage(View v);
}
