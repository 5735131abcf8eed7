/*
 * Makes a ViewPager give up horizontal drags only where it must. A touch that lands on the view
 * set through setChildId goes to that view. Otherwise, a gesture that scrolls more sideways than
 * vertically is taken by the pager.
 */
package com.alleno.photo.sliding;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalViewPager
    extends ViewPager {
    /**
     * Fed every intercepted event. Its listener says whether the current drag is mostly
     * horizontal.
     */
    private GestureDetector xScrollDetector;
    /**
     * Id of the view whose touches the pager leaves alone. The check runs only when the id is
     * greater than zero.
     */
    private int childId;

    public void setChildId(int id){childId = id;}

    public HorizontalViewPager(Context context) {
        super(context);
        this.xScrollDetector = new GestureDetector(getContext(),
                                                   new XScrollDetector());
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.xScrollDetector = new GestureDetector(getContext(),
                                                   new XScrollDetector());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        // Touches inside the child view are left to the child
        if (childId>0) {
            // findViewById searches this pager's own descendants, so the view is found only while
            // it is inside the pager.
            View v = findViewById(childId);

            if (v != null) {
                Rect r = new Rect();
                v.getHitRect(r);

                // The hit rect is in the coordinates of the view's parent, and the event is in
                // pager coordinates. So the test lines up when the view is a direct child of the
                // pager.
                if (r.contains( (int)ev.getX(), (int) ev.getY()))
                {
                    return false;
                }
            }
        }

        if (xScrollDetector.onTouchEvent(ev)) {
            // Super still sees the event so its own drag tracking stays current, even though the
            // result here is forced to true.
            super.onInterceptTouchEvent(ev);
            return true;
        }



        return super.onInterceptTouchEvent(ev);
    }

    class XScrollDetector
        extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // A step with distanceX -12 and distanceY 5 counts as horizontal, because 12 > 5.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }

}
