package cn.garrilix.lib.advanceedit.brush;

import android.graphics.Matrix;

/**
 * A point with float coordinates.
 */
public class MyPoint {
	public float x;
	public float y;

	public MyPoint() {
	}

	public MyPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** The point that matrix maps onto this one, or a copy of this one when it cannot be inverted. */
	public MyPoint givePointBeforTransform(Matrix matrix) {
		Matrix inverse = new Matrix();
		float pts[] = {x, y};
		if (matrix.invert(inverse)) {
			inverse.mapPoints(pts);
		}
		return new MyPoint(pts[0], pts[1]);
	}
}
