/*
 * Runs a stock SeekBar on swapped axes: measurement and size reach the superclass with width and
 * height exchanged, the canvas is turned a quarter turn before drawing, and touches are mapped
 * from y to progress by hand. setOnSeekBarChangeListener wraps the listener so that progress set
 * while a finger is down reports fromUser true. The touch handler itself sends the start and stop
 * tracking calls.
 */
package com.alleno.photo.filtercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn bottom to top: the bottom end is 0 and the top end is getMax(). Drags are reported
 * to the listener with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;
	private boolean mTouching;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass lays out its track for the swapped size, and onDraw's rotation stands it
		// upright.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured the swapped specs, so its result is swapped back to fit this
		// view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 moves the content above the origin; shifting by the height brings it
		// back into view, with the track's start at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// mTouching is needed because progress set in code from onTouchEvent reaches here
				// with fromUser false.
				mListener.onProgressChanged(seekBar, progress, fromUser || mTouching);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mListener.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mListener.onStopTrackingTouch(seekBar);
			}
		});
	}

	/** Sets the progress and moves the thumb to it, which setProgress alone does not do here. */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Re-running the size change makes the superclass place the thumb again for the new
		// progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
			// Falls through on purpose so the first touch also sets progress.
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				int range = getHeight() - getPaddingTop() - getPaddingBottom();
				// A bar with no track height yet ignores the touch, which also avoids dividing by
				// zero.
				if (range > 0) {
					// Distance from the track's bottom: height 220 with padding 10 on each side
					// gives range 200, a touch at y 60 gives 150, and a max of 20 gives progress
					// 15. Touches past either end are clamped by setProgress.
					float y = getHeight() - getPaddingBottom() - event.getY();
					mTouching = true;
					setProgressAndThumb(Math.round(getMax() * y / range));
					mTouching = false;
				}
				if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
		}
		// Consumes every event while enabled so the whole gesture comes here.
		return true;
	}
}
