/*
 * Base for touch-event wrappers: every getter reads the event last passed to setEvent. Subclasses
 * define the pointer count, the action and per-pointer coordinates, while the single-pointer and
 * raw coordinates pass straight through. setEvent must be called before any getter.
 */
package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * Wraps the current touch event for the jigsaw gesture handler.
 */
public abstract class PwMotion {
	protected MotionEvent mEvent;

	public void setEvent(MotionEvent event) {
		mEvent = event;
	}

	public abstract int getPointerCount();

	public abstract int getAction();

	public abstract float getX(int pointerIndex);

	public abstract float getY(int pointerIndex);

	public float getX() {
		return mEvent.getX();
	}

	public float getY() {
		return mEvent.getY();
	}

	public float getRawX() {
		return mEvent.getRawX();
	}

	public float getRawY() {
		return mEvent.getRawY();
	}
}
