/*
 * Stand-in for DynamicGridView (org.askerov.dynamicgrid), a drag-to-reorder grid that no registry
 * serves. startEditMode(position) picks the item up: a copy of it follows the finger, and each
 * time the finger comes over another cell the item moves there in the BaseDynamicGridAdapter and
 * the OnDragListener hears the move; lifting the finger tells the OnDropListener.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class DynamicGridView extends GridView {

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	public interface OnDropListener {
		void onActionDrop();
	}

	private OnDragListener mDragListener;
	private OnDropListener mDropListener;
	private int mDragPos = INVALID_POSITION;
	private Bitmap mHover;
	private final Paint mHoverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	// Last touch point, and the offset from it to the dragged cell's top-left corner.
	private float mTouchX, mTouchY, mHoverDX, mHoverDY;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHoverPaint.setAlpha(200);
	}

	public void setOnDragListener(OnDragListener listener) {
		mDragListener = listener;
	}

	public void setOnDropListener(OnDropListener listener) {
		mDropListener = listener;
	}

	/** Picks up the item at position (it must be on screen); the drag lasts until the finger lifts. */
	public void startEditMode(int position) {
		View v = getChildAt(position - getFirstVisiblePosition());
		if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0)
			return;
		mHover = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(mHover));
		mHoverDX = v.getLeft() - mTouchX;
		mHoverDY = v.getTop() - mTouchY;
		mDragPos = position;
		v.setVisibility(View.INVISIBLE);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		if (mDragListener != null)
			mDragListener.onDragStarted(position);
		invalidate();
	}

	/** Ends a drag still going on; the items stay in the order they were dragged into. */
	public void stopEditMode() {
		mDragPos = INVALID_POSITION;
		mHover = null;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(View.VISIBLE);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragPos != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mTouchX = ev.getX();
		mTouchY = ev.getY();
		if (mDragPos == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int pos = pointToPosition((int) mTouchX, (int) mTouchY);
			if (pos != INVALID_POSITION && pos != mDragPos && getAdapter() instanceof BaseDynamicGridAdapter) {
				int old = mDragPos;
				mDragPos = pos;
				((BaseDynamicGridAdapter) getAdapter()).reorderItems(old, pos);
				if (mDragListener != null)
					mDragListener.onDragPositionsChanged(old, pos);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopEditMode();
			if (mDropListener != null)
				mDropListener.onActionDrop();
			break;
		}
		return true;
	}

	/** After each layout only the cell of the dragged item is hidden; its copy is drawn instead. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mDragPos ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHover != null)
			canvas.drawBitmap(mHover, mTouchX + mHoverDX, mTouchY + mHoverDY, mHoverPaint);
	}
}
