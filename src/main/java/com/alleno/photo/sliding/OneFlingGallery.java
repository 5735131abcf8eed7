/*
 * Makes a Gallery fling move at most about one item. The signed horizontal scroll since the last
 * finger-down is summed. On fling, the speed is capped at the speed that, under the computed
 * deceleration, would stop within the rest of one view width.
 */
package com.alleno.photo.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class OneFlingGallery extends Gallery {
    private float mDistanceX;
    /**
     * Deceleration in pixels per second squared, from gravity, screen pixels per inch and the
     * platform scroll friction.
     */
    private float mDeceleration;

    public OneFlingGallery(final Context context) {
        this(context, null);
    }

    public OneFlingGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At density 2 the dpi term is 320, so the value is 123548.1 times the scroll friction.
        mDeceleration = 386.0878F /* gravity in inch/s^2 */ * (metrics.density * 160.0f) /* dpi */ * ViewConfiguration.getScrollFriction();
    }

    public OneFlingGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mDeceleration = 386.0878F /* gravity in inch/s^2 */ * (metrics.density * 160.0f) /* dpi */ * ViewConfiguration.getScrollFriction();
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // Limit the fling so that it moves at most one item
        final float maxVx = (float) Math.sqrt(2 * mDeceleration * (getWidth() - Math.abs(mDistanceX)));
        // The cap is applied with the fling's sign kept, so negative velocities are limited to
        // -maxVx.
        return super.onFling(e1, e2, velocityX > 0 ? Math.min(velocityX, maxVx) : Math.max(velocityX, -maxVx), velocityY);
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Kept signed, so dragging back and forth nets out.
        mDistanceX += distanceX;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Reset on each new touch, so onFling only counts the current gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            mDistanceX = 0;
        return super.onTouchEvent(event);
    }
}
