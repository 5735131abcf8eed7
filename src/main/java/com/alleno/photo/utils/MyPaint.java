/*
 * Paint preset for smooth drawing when built fresh; the copy constructor takes its settings from
 * the given paint instead.
 */
package com.alleno.photo.utils;

import android.graphics.Paint;

public class MyPaint extends Paint {
    public MyPaint() {
        super();
        setAntiAlias(true);
        setFilterBitmap(true);
        setDither(true);
        setSubpixelText(true);
    }

    public MyPaint(MyPaint paint) {
        super(paint);
    }

}
