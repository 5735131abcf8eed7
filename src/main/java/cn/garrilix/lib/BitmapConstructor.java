package cn.garrilix.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Builds a frame bitmap from a nine-piece image: the corners fill border x border squares, the
 * sides are stretched along the edges and the centre fills the rest.
 */
public class BitmapConstructor {

	public static Bitmap constructBitmap(OwnNinePatchImage image, int border, int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int xs[] = {0, border, width - border, width};
		int ys[] = {0, border, height - border, height};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				Bitmap piece = image.pieces[row * 3 + col];
				if (piece != null) {
					canvas.drawBitmap(piece, null, new Rect(xs[col], ys[row], xs[col + 1], ys[row + 1]), paint);
				}
			}
		}
		return result;
	}
}
