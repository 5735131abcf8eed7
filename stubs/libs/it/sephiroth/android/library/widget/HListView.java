/*
 * Stand-in for HListView of the horizontal list library it.sephiroth.android.library.widget,
 * which the registry does not serve. The list itself is AbsHListView; this adds the divider
 * given by the HListView attributes.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alleno.photo.R;

public class HListView extends AbsHListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HListView);
		setDivider(a.getDrawable(R.styleable.HListView_android_divider),
				a.getDimensionPixelSize(R.styleable.HListView_dividerWidth, 0));
		a.recycle();
	}
}
