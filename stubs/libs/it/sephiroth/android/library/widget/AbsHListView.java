/*
 * Stand-in for AbsHListView of the horizontal list library it.sephiroth.android.library.widget,
 * which the registry does not serve. A horizontal list: it lays its adapter's views out left to
 * right, keeps only the visible ones as children and recycles the rest by view type, scrolls by
 * drag and fling, reports item taps through performItemClick and tells its OnScrollListener the
 * scroll state and the visible range.
 */
package it.sephiroth.android.library.widget;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.alleno.photo.R;

/**
 * Scrolling is held as one content offset, mOffsetX, which drags, flings, setSelection and
 * scrollToOffset all move. layoutChildren then drops children that have left the viewport into
 * per-type scrap lists, adds adapter views on either side until the viewport is full, and places
 * them left to right. The end bound mMaxX stays unbounded until the last item has been laid out. A
 * fling runs on OverScroller through a Runnable reposted each frame, and it stops as soon as
 * layout holds the offset short of the scroller's position, such as at the end of the list. Each
 * changed offset reaches subclasses through onScrollChanged.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	private final ArrayList<ArrayList<View>> mScrap = new ArrayList<ArrayList<View>>();
	// Positions are in content pixels: 0 is the left edge of the first item.
	private int mOffsetX, mReportedX, mMaxX = Integer.MAX_VALUE;
	private int mFirstPos, mFirstLeft, mPendingSelection = -1;
	private boolean mDataChanged;
	private Drawable mDivider, mSelector;
	private int mDividerWidth, mPressed = -1;
	private boolean mSelectorOnTop;
	private final OverScroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop, mMinFling, mMaxFling;
	private float mDownX, mLastX;
	private boolean mDragging;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private OnScrollListener mOnScrollListener;
	private final Runnable mFling = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				scrollToOffset(x);
				if (mOffsetX == x && !mScroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
				mScroller.abortAnimation();
			}
			reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsHListView);
		mSelector = a.getDrawable(R.styleable.AbsHListView_android_listSelector);
		mSelectorOnTop = a.getBoolean(R.styleable.AbsHListView_android_drawSelectorOnTop, false);
		a.recycle();
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/** Divider drawn between items; a width of 0 takes the drawable's own width. */
	protected void setDivider(Drawable divider, int width) {
		mDivider = divider;
		mDividerWidth = width > 0 ? width : divider == null ? 0 : Math.max(0, divider.getIntrinsicWidth());
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		removeAllViewsInLayout();
		mScrap.clear();
		mScroller.forceFinished(true);
		mOffsetX = mFirstPos = mFirstLeft = 0;
		mMaxX = Integer.MAX_VALUE;
		mPendingSelection = mPressed = -1;
		mDataChanged = false;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// Always null in this stub, whereas the library's list tracks a selected position and
		// returns the view shown for it.
		return null;
	}

	/** Scrolls so that position is the first item shown (items are taken as equally wide). */
	@Override
	public void setSelection(int position) {
		mPendingSelection = Math.max(0, position);
		if (getWidth() > 0)
			layoutChildren();
		else
			requestLayout();
	}

	/** Scrolls the strip to the given content offset; the end of the list bounds it. */
	protected void scrollToOffset(int x) {
		mOffsetX = Math.max(0, x);
		if (getWidth() > 0)
			layoutChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		int padV = getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = getSuggestedMinimumWidth();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Without an exact height the list is as high as its first item.
			int h = padV;
			if (mAdapter != null && mAdapter.getCount() > 0) {
				int type = mAdapter.getItemViewType(0);
				View v = mAdapter.getView(0, popScrap(type), this);
				measureItem(v, heightMeasureSpec);
				h += v.getMeasuredHeight();
				pushScrap(type, v);
			}
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// Sizes changed: rebuild the visible items from the first one.
			recycleFrom(0);
			mMaxX = Integer.MAX_VALUE;
		}
		layoutChildren();
	}

	private void measureItem(View v, int parentHeightSpec) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			v.setLayoutParams(lp);
		}
		int inner = getWidth() - getPaddingLeft() - getPaddingRight();
		int wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: lp.width == ViewGroup.LayoutParams.MATCH_PARENT && inner > 0
						? MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(wSpec, getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}

	private View popScrap(int type) {
		if (type < 0 || type >= mScrap.size() || mScrap.get(type).isEmpty())
			return null;
		ArrayList<View> list = mScrap.get(type);
		return list.remove(list.size() - 1);
	}

	private void pushScrap(int type, View v) {
		if (type < 0)
			return;
		while (mScrap.size() <= type)
			mScrap.add(new ArrayList<View>());
		mScrap.get(type).add(v);
	}

	/** Takes the children from index on off the list and keeps them for reuse. */
	private void recycleFrom(int index) {
		for (int i = getChildCount() - 1; i >= index; i--) {
			View v = getChildAt(i);
			removeViewInLayout(v);
			if (mAdapter != null && mFirstPos + i < mAdapter.getCount())
				pushScrap(mAdapter.getItemViewType(mFirstPos + i), v);
		}
	}

	private void recycleFirst() {
		View v = getChildAt(0);
		removeViewInLayout(v);
		pushScrap(mAdapter.getItemViewType(mFirstPos), v);
	}

	private View addItem(int position, int index) {
		int type = mAdapter.getItemViewType(position);
		View v = mAdapter.getView(position, popScrap(type), this);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		addViewInLayout(v, index, lp != null ? lp : generateDefaultLayoutParams(), true);
		measureItem(v, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return v;
	}

	/** Brings the children in line with the offset: drops items out of sight, adds those in it. */
	private void layoutChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (mDataChanged || count == 0) {
			recycleFrom(0);
			mDataChanged = false;
			mMaxX = Integer.MAX_VALUE;
			if (mFirstPos >= count)
				mFirstPos = mFirstLeft = 0;
		}
		if (width <= 0 || count == 0) {
			if (count == 0)
				mOffsetX = 0;
			reportScroll(count);
			return;
		}
		if (mPendingSelection >= 0) {
			int pos = Math.min(mPendingSelection, count - 1);
			mPendingSelection = -1;
			recycleFrom(0);
			mFirstPos = pos;
			mFirstLeft = mOffsetX = pos * (addItem(pos, 0).getMeasuredWidth() + mDividerWidth);
		}
		mOffsetX = Math.max(0, Math.min(mOffsetX, mMaxX));
		for (;;) {
			int n = getChildCount();
			if (n > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() + mDividerWidth <= mOffsetX) {
				mFirstLeft += getChildAt(0).getMeasuredWidth() + mDividerWidth;
				recycleFirst();
				mFirstPos++;
				continue;
			}
			int end = mFirstLeft; // left edge of the item after the last child
			for (int i = 0; i < n; i++)
				end += getChildAt(i).getMeasuredWidth() + mDividerWidth;
			if (n > 0 && end - getChildAt(n - 1).getMeasuredWidth() - mDividerWidth >= mOffsetX + width) {
				recycleFrom(n - 1);
				continue;
			}
			if (mFirstPos == 0 && mFirstLeft != 0) {
				mOffsetX = Math.max(0, mOffsetX - mFirstLeft);
				mFirstLeft = 0;
				continue;
			}
			if (mFirstPos + n >= count)
				mMaxX = Math.max(0, end - mDividerWidth - width);
			if (mOffsetX > mMaxX) {
				mOffsetX = mMaxX;
				continue;
			}
			if (mFirstPos > 0 && mFirstLeft > mOffsetX) {
				View v = addItem(mFirstPos - 1, 0);
				mFirstPos--;
				mFirstLeft -= v.getMeasuredWidth() + mDividerWidth;
				continue;
			}
			if (mFirstPos + n < count && end < mOffsetX + width) {
				addItem(mFirstPos + n, n);
				continue;
			}
			break;
		}
		int x = getPaddingLeft() + mFirstLeft - mOffsetX;
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			int top = getPaddingTop() + Math.max(0, (innerHeight - c.getMeasuredHeight()) / 2);
			c.layout(x, top, x + c.getMeasuredWidth(), top + c.getMeasuredHeight());
			x += c.getMeasuredWidth() + mDividerWidth;
		}
		reportScroll(count);
		invalidate();
	}

	private void reportScroll(int count) {
		if (mReportedX != mOffsetX) {
			int old = mReportedX;
			mReportedX = mOffsetX;
			onScrollChanged(mOffsetX, 0, old, 0);
		}
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(this, mFirstPos, getChildCount(), count);
	}

	private void reportScrollState(int state) {
		if (state == mScrollState)
			return;
		mScrollState = state;
		if (mOnScrollListener != null)
			mOnScrollListener.onScrollStateChanged(this, state);
	}

	private int childIndexAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (x >= c.getLeft() && x < c.getRight())
				return i;
		}
		return -1;
	}

	private void setPressedIndex(int index) {
		if (mPressed != index) {
			mPressed = index;
			invalidate();
		}
	}

	private void startDragIfMoved(float x) {
		if (mDragging || Math.abs(x - mDownX) <= mTouchSlop)
			return;
		mDragging = true;
		mLastX = x;
		setPressedIndex(-1);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	private void track(MotionEvent ev) {
		if (mVelocity == null)
			mVelocity = VelocityTracker.obtain();
		mVelocity.addMovement(ev);
	}

	private void endTouch() {
		mDragging = false;
		setPressedIndex(-1);
		if (mVelocity != null) {
			mVelocity.recycle();
			mVelocity = null;
		}
	}

	/** Takes the gesture from the children once it turns into a horizontal drag. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = !mScroller.isFinished();
			if (mDragging) {
				// A touch during a fling stops it and holds the strip.
				mScroller.abortAnimation();
				reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled())
			return isClickable() || isLongClickable();
		track(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				mDragging = true;
				reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			} else if (!mDragging)
				setPressedIndex(childIndexAt(x));
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(x);
			if (mDragging) {
				int dx = (int) (mLastX - x);
				mLastX -= dx;
				scrollToOffset(mOffsetX + dx);
			}
			break;
		// Only a tap reaches performItemClick here. No long press is detected, so a long-click
		// listener never fires, unlike the library's list, which checks for a long press after the
		// finger goes down.
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000, mMaxFling);
				int v = (int) mVelocity.getXVelocity();
				if (Math.abs(v) > mMinFling) {
					mScroller.fling(mOffsetX, 0, -v, 0, 0, mMaxX, 0, 0);
					reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mFling);
				} else
					reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				int i = childIndexAt(x);
				if (i >= 0 && mAdapter != null)
					performItemClick(getChildAt(i), mFirstPos + i, mAdapter.getItemId(mFirstPos + i));
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			endTouch();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!mSelectorOnTop)
			drawSelector(canvas);
		super.dispatchDraw(canvas);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (mDivider != null && mDividerWidth > 0)
			for (int i = 0; i < getChildCount() && mFirstPos + i < count - 1; i++) {
				int right = getChildAt(i).getRight();
				mDivider.setBounds(right, getPaddingTop(), right + mDividerWidth, getHeight() - getPaddingBottom());
				mDivider.draw(canvas);
			}
		if (mSelectorOnTop)
			drawSelector(canvas);
	}

	private void drawSelector(Canvas canvas) {
		if (mSelector == null || mPressed < 0 || mPressed >= getChildCount())
			return;
		View c = getChildAt(mPressed);
		mSelector.setState(new int[] { android.R.attr.state_pressed });
		mSelector.setBounds(c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
		mSelector.draw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mFling);
		mScroller.forceFinished(true);
		super.onDetachedFromWindow();
	}
}
