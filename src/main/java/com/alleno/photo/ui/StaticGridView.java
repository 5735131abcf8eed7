/*
 * Grid view that reports the full height of all its rows to its parent instead of scrolling within
 * a limited height.
 */
package com.alleno.photo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class StaticGridView extends GridView {
    public StaticGridView(Context context) {
        super(context);

    }

    public StaticGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // measures with the full content height so the grid does not scroll itself
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the base grid measure every row rather than stopping
        // at the parent's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Copies the measured height into the layout params, which the view must already have from
        // its parent.
        params.height = getMeasuredHeight();
    }
}
