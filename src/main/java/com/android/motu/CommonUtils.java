package com.android.motu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.collage.ui.WorkSpace;

import java.io.InputStream;

/**
 * Image and screen helpers of the editing screens, and the sizes of the printed cards in pixels.
 */
public class CommonUtils {
	public static final String FOLDERNAME = GlobalConst.CACHE_DIR + "/motu";
	public static final String FONT_PACKAGE = GlobalConst.FONT_PACKAGE;
	public static final int[] TEXTBACK_COLOR_CNT = GlobalConst.TEXTBACK_COLOR_CNT;

	/** Built-in stickers per sticker set (assets images/stickers/s<set>/s<n>.png); downloaded ones follow them. */
	public static final int[] STICKER_SET_COUNT = WorkSpace.stickerCountofGroup;
	/** Filters 200 to 211 of FilterAdapter. */
	public static final int FILTER_SET_COUNT = 12;

	/** A polaroid card in template pixels: a third (the packs' mMultiplier) of the 1533x2187 output that mFrameRect measures. */
	public static final int POLAROID_WIDTH = 511;
	public static final int POLAROID_HEIGHT = 729;
	public static final int SQUARE_WIDTH = 582;
	public static final int SQUARE_HEIGHT = 582;
	public static final int CALENDAR_WIDTH = 1050;
	public static final int CALENDAR_HEIGHT = 1500;
	public static final int LAND_CALENDAR_WIDTH = 1800;
	public static final int LAND_CALENDAR_HEIGHT = 1200;

	public static PointF getDisplaySize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new PointF(dm.widthPixels, dm.heightPixels);
	}

	public static int convertDipToPixels(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/** The sticker category shown for a position of the sticker-set list. */
	public static int getRealCategoryType(Context context, int position) {
		return position;
	}

	public static Bitmap getBitmap(Uri uri, Context context) {
		return getBitmapWithSize(uri, context, 0, null);
	}

	/** Decodes the image, halving it until it holds at most maxPixels pixels. */
	public static Bitmap getBitmap(Uri uri, Context context, int maxPixels) {
		return getBitmapWithSize(uri, context, maxPixels, null);
	}

	/**
	 * Decodes the image, halving it until it holds at most maxPixels pixels (0: no limit), and
	 * puts its original width and height into size when given. Null when it cannot be read.
	 */
	public static Bitmap getBitmapWithSize(Uri uri, Context context, int maxPixels, Point size) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (size != null)
				size.set(opts.outWidth, opts.outHeight);

			int sample = 1;
			if (maxPixels > 0) {
				while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxPixels)
					sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
