/*
 * Darkens its image while pressed and clears the tint on release, on cancel, or when the finger
 * leaves the view's bounds. A click fires on release only if the finger never left.
 */
package com.alleno.photo.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClickEffectImageView extends ImageView {
	/**
	 * View bounds in parent coordinates, captured at finger-down.
	 */
	private Rect rect;
	
	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Set once a move leaves the bounds. After that the gesture cannot click.
	 */
	boolean m_bOutOf = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN : {
			getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
			invalidate();
			
			rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
			m_bOutOf = false;
			
			return true;
		}
		case MotionEvent.ACTION_UP : {
			getDrawable().clearColorFilter();
			invalidate();
			
			if (!m_bOutOf)
				performClick();
			
			return true;
		}
		case MotionEvent.ACTION_CANCEL : {
			getDrawable().clearColorFilter();
			invalidate();
			
			return true;
		}
		case MotionEvent.ACTION_MOVE : {
			if (m_bOutOf)
				return false;
			
			// The event is in view coordinates. Adding getLeft/getTop moves it into the parent
			// coordinates that rect uses.
			if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
				getDrawable().clearColorFilter();
				invalidate();
				m_bOutOf = true;
			}
			
			return true;
		}
		}
		
		return false;
	}
}
