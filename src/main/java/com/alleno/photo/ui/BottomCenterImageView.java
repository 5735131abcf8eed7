/*
 * Draws its image scaled so its width exactly fills the view's width, keeping its aspect ratio,
 * anchored at the top-left corner. The scale is recomputed each time the frame is set.
 */
package com.alleno.photo.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BottomCenterImageView extends ImageView {

	public BottomCenterImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public BottomCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public BottomCenterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Matrix m = getImageMatrix();
		// For a 1080 px wide frame and a 540 px wide drawable, the scale is 2.
		float fScale = (r - l) / (float) getDrawable().getIntrinsicWidth();
		m.setScale(fScale, fScale, 0, 0);
		setImageMatrix(m);

		return super.setFrame(l, t, r, b);
	}
}
