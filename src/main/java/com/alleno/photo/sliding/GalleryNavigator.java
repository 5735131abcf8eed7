package com.alleno.photo.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots under a sliding gallery: one dot per page, centred, the current one filled.
 */
public class GalleryNavigator extends View {
	private int mSize = 0;
	private int mPosition = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GalleryNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		mSize = size;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSize <= 0) {
			return;
		}
		float radius = getHeight() / 4f;
		float spacing = radius * 4;
		float left = (getWidth() - spacing * (mSize - 1)) / 2f;
		for (int i = 0; i < mSize; i++) {
			mPaint.setColor(i == mPosition ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(left + spacing * i, getHeight() / 2f, radius, mPaint);
		}
	}
}
