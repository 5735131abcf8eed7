package cn.garrilix.lib;

import android.view.MotionEvent;

/**
 * Multi-touch events: a second finger going down or up is reported as ACTION_DOWN or ACTION_UP,
 * so the handler sees a two-pointer gesture begin and end.
 */
public class PwMotionHigh extends PwMotion {

	@Override
	public int getPointerCount() {
		return mEvent.getPointerCount();
	}

	@Override
	public int getAction() {
		int action = mEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			return MotionEvent.ACTION_DOWN;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			return MotionEvent.ACTION_UP;
		}
		return action;
	}

	@Override
	public float getX(int pointerIndex) {
		return mEvent.getX(pointerIndex);
	}

	@Override
	public float getY(int pointerIndex) {
		return mEvent.getY(pointerIndex);
	}
}
