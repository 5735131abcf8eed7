package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Arrays;

/**
 * A frame made of nine pieces kept as images in one folder (of the assets when fromAsset is
 * true, else of the file system). In name order the pieces are: top-left, top, top-right, left,
 * centre, right, bottom-left, bottom, bottom-right.
 */
public class OwnNinePatchImage {
	Bitmap pieces[] = new Bitmap[9];

	public OwnNinePatchImage(Context context, String dir, boolean fromAsset) {
		try {
			String names[] = fromAsset ? context.getAssets().list(stripSlash(dir)) : new java.io.File(dir).list();
			if (names == null) {
				return;
			}
			Arrays.sort(names);
			for (int i = 0; i < names.length && i < 9; i++) {
				pieces[i] = fromAsset ? ResourceFactory.getAssetBitmap(context, dir + names[i])
						: android.graphics.BitmapFactory.decodeFile(dir + names[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String stripSlash(String dir) {
		return dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
	}
}
