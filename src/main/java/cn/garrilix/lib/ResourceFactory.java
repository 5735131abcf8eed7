package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps read from the assets; null when the asset is missing or cannot be decoded.
 */
public class ResourceFactory {

	public static Bitmap getAssetBitmap(Context context, String path) {
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The asset scaled to width x height. */
	public static Bitmap createAssetScaledBitmap(Context context, String path, int width, int height) {
		Bitmap bitmap = getAssetBitmap(context, path);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
