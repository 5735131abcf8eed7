package com.alleno.photo.sliding;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Frees the images held by a view tree: drawables are detached from their views and bitmap
 * drawables recycled, so their memory can be reclaimed at once.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		recycleDrawable(root.getBackground());
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView's children belong to its adapter and cannot be removed by hand.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			ImageView imageView = (ImageView) root;
			recycleDrawable(imageView.getDrawable());
			imageView.setImageDrawable(null);
		}
	}

	public static void recursiveRecycle(List<WeakReference<View>> recycleList) {
		for (WeakReference<View> ref : recycleList) {
			recursiveRecycle(ref.get());
		}
	}

	private static void recycleDrawable(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		drawable.setCallback(null);
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
				bitmapDrawable.getBitmap().recycle();
			}
		}
	}
}
