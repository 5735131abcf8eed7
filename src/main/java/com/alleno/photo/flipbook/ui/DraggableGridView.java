package com.alleno.photo.flipbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of pages. AlbumArrangeActivity keeps a field of this type but arranges its pages with
 * DynamicGridView, so nothing beyond a grid is needed here.
 */
public class DraggableGridView extends GridView {
    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
