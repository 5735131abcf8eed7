/*
 * Stand-in for FlipClock (com.dajodi.clock.ui), a flip-card clock view that no registry serves.
 * Draws the hours, minutes and seconds it was last set to as six split cards (HH:MM:SS).
 */
package com.dajodi.clock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

public class FlipClock extends View {
	private final Paint mCardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final RectF mRect = new RectF();
	private final float mDensity;
	private int mHour, mMinute, mSecond;

	public FlipClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mCardPaint.setColor(0xff333333);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(true);
		mLinePaint.setColor(Color.BLACK);
	}

	/** Shows the hour, minute and second of time. */
	public void onTimeChanged(Time time) {
		mHour = time.hour;
		mMinute = time.minute;
		mSecond = time.second;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Six cards of 30x44 dp, three 2 dp gaps and two 10 dp gaps for the colons.
		int w = (int) ((6 * 30 + 3 * 2 + 2 * 10) * mDensity) + getPaddingLeft() + getPaddingRight();
		int h = (int) (44 * mDensity) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String digits = String.format("%02d%02d%02d", mHour, mMinute, mSecond);
		float left = getPaddingLeft(), top = getPaddingTop();
		float avail = getWidth() - left - getPaddingRight();
		// Card width from the room given: 6 cards, 3 gaps of a 15th and 2 colon gaps of a third.
		float card = avail / (6 + 3 / 15f + 2 / 3f), gap = card / 15, colon = card / 3;
		float height = getHeight() - top - getPaddingBottom();
		mTextPaint.setTextSize(Math.min(height * 0.75f, card * 1.2f));
		float baseline = top + height / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		float x = left;
		for (int i = 0; i < 6; i++) {
			mRect.set(x, top, x + card, top + height);
			canvas.drawRoundRect(mRect, card / 8, card / 8, mCardPaint);
			canvas.drawText(digits.substring(i, i + 1), x + card / 2, baseline, mTextPaint);
			canvas.drawLine(x, top + height / 2, x + card, top + height / 2, mLinePaint);
			x += card + gap;
			if (i == 1 || i == 3) {
				canvas.drawText(":", x - gap + colon / 2, baseline, mTextPaint);
				x += colon - gap;
			}
		}
	}
}
