/*
 * Clips the image to a rounded rectangle or an oval inset by half the border width, then strokes
 * the same path, so the border's outer edge meets the view's bounds. The shape is rebuilt on every
 * draw from the current size, and only the border color can change after construction.
 */
package com.alleno.photo.filtercamera.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alleno.photo.R;

/**
 * ImageView drawn inside a rounded rectangle (or an oval) with a border. The corner_radius,
 * border_width, border_color and oval attributes set the shape; setBorderColor() marks selection.
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	/**
	 * Used when the border_color attribute is absent.
	 */
	private int mBorderColor = Color.BLACK;
	private boolean mOval;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		// Dimensions are rounded to whole pixels. A missing attribute gives 0, which means square
		// corners and no border.
		mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		// Returns the TypedArray to its pool after reading, as the API requires.
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int color) {
		// Skips the redraw when the color is unchanged, which adapters hit on every rebind.
		if (mBorderColor == color) {
			return;
		}
		mBorderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mBorderWidth / 2;
		// Inset by half the stroke: width 100 and border 4 give 2..98, so a 4-pixel stroke spans
		// 0..100.
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		// save and restore keep the clip from cutting off the border stroke drawn afterwards.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		// A zero stroke width would draw a hairline, so no border is drawn at all.
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawPath(mClipPath, mBorderPaint);
		}
	}
}
