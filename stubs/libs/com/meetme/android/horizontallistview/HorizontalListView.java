/*
 * Stand-in for HorizontalListView (com.meetme.android.horizontallistview), a horizontal list that
 * no registry serves. It uses the same list as the it.sephiroth HListView stand-in (AbsHListView:
 * layout, recycling, drag and fling, item taps through the platform's OnItemClickListener) and
 * adds this library's members: the scroll offset mCurrentX, scrollTo(x) and the scroll state
 * listener.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.alleno.photo.R;

import it.sephiroth.android.library.widget.AbsHListView;

public class HorizontalListView extends AbsHListView {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	/** How far, in pixels, the strip is scrolled from its first item. */
	public int mCurrentX;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		setDivider(a.getDrawable(R.styleable.HorizontalListView_android_divider), 0);
		a.recycle();
	}

	public int getmCurrentX() {
		return mCurrentX;
	}

	/** Scrolls so that the strip starts x pixels from its first item. */
	public void scrollTo(int x) {
		scrollToOffset(x);
		// Before the first layout the offset waits there; keep the field in step meanwhile.
		if (getWidth() <= 0)
			mCurrentX = Math.max(0, x);
	}

	public void setOnScrollStateChangedListener(final OnScrollStateChangedListener listener) {
		setOnScrollListener(listener == null ? null : new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				listener.onScrollStateChanged(OnScrollStateChangedListener.ScrollState.values()[scrollState]);
			}

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mCurrentX = l;
	}
}
