/*
 * Draws a sticker image and, while it is marked active, a 3-pixel white outline on the view's
 * bounds.
 */
package com.alleno.photo.collage.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A sticker on the collage's sticker layer; the active one is outlined.
 */
public class StickerImageView extends ImageView {
	private boolean mActive = false;
	private Paint mPaint = new Paint();

	public StickerImageView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(3);
	}

	public void setActive(boolean active) {
		mActive = active;
		// invalidate schedules onDraw, so the outline appears or goes away at once, not at the
		// next redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mActive) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
	}
}
