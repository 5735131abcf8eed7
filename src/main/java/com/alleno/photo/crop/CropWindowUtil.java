package com.alleno.photo.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.edmodo.cropper.util.ImageViewUtil;

/**
 * Sets the crop window of the cropper's CropImageView, which has no setter for it.
 */
public class CropWindowUtil {

	/**
	 * Places the crop window on a rectangle given in pixels of the bitmap shown, the same space
	 * getActualCropRect() answers in. Does nothing before a bitmap is set.
	 */
	public static void setCropWindow(CropImageView view, float left, float top, float right, float bottom) {
		// the cropper's view holds its ImageView as child 0 and the crop overlay as child 1
		ImageView imageView = (ImageView) view.getChildAt(0);
		Drawable drawable = imageView.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		Rect shown = ImageViewUtil.getBitmapRectCenterInside(bitmap, imageView);
		float scaleX = (float) shown.width() / bitmap.getWidth();
		float scaleY = (float) shown.height() / bitmap.getHeight();
		Edge.LEFT.setCoordinate(shown.left + left * scaleX);
		Edge.TOP.setCoordinate(shown.top + top * scaleY);
		Edge.RIGHT.setCoordinate(shown.left + right * scaleX);
		Edge.BOTTOM.setCoordinate(shown.top + bottom * scaleY);
		view.getChildAt(1).invalidate();
	}

	/**
	 * Sets the cropper's fixed ratio again once the picture just set has been laid out: the cropper
	 * loses a fixed ratio while it is laid out without a picture.
	 */
	public static void keepAspectRatio(final CropImageView view, final int ratioX, final int ratioY) {
		view.post(new Runnable() {
			public void run() {
				view.setAspectRatio(ratioX, ratioY);
			}
		});
	}
}
