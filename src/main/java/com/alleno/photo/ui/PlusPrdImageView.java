/*
 * Image view that is always laid out as a square whose side equals its measured width, whatever
 * height the layout asks for.
 */
package com.alleno.photo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PlusPrdImageView extends ImageView {

	public PlusPrdImageView(Context context) {
		super(context);

	}

	public PlusPrdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlusPrdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


	// keeps the view square, using the measured width as height
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after the base measure, because getMeasuredWidth only holds the width once
		// super.onMeasure has set it.
		this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
