/*
 * Stand-in for CircleProgressView (at.grabner.circleprogress), a circular progress view that no
 * registry serves. Draws a rim, an arc for value out of maxValue and a text in the middle.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alleno.photo.R;

public class CircleProgressView extends View {
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mValue, mMaxValue, mStartAngle, mTextSize;
	private String mText;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
		mValue = a.getFloat(R.styleable.CircleProgressView_cpv_value, 0);
		mMaxValue = a.getFloat(R.styleable.CircleProgressView_cpv_maxValue, 100);
		mStartAngle = a.getFloat(R.styleable.CircleProgressView_cpv_startAngle, 270);
		mText = a.getString(R.styleable.CircleProgressView_cpv_text);
		mTextSize = a.getDimension(R.styleable.CircleProgressView_cpv_textSize, 0);
		mBarPaint.setColor(a.getColor(R.styleable.CircleProgressView_cpv_barColor, 0xff5c9ee8));
		mBarPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressView_cpv_barWidth, 8 * dp));
		mRimPaint.setColor(a.getColor(R.styleable.CircleProgressView_cpv_rimColor, 0xffdddddd));
		mRimPaint.setStrokeWidth(a.getDimension(R.styleable.CircleProgressView_cpv_rimWidth, 8 * dp));
		mTextPaint.setColor(a.getColor(R.styleable.CircleProgressView_cpv_textColor, 0xff333333));
		a.recycle();
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sets the value the arc shows, kept between 0 and maxValue. */
	public void setValue(float value) {
		mValue = Math.max(0, Math.min(value, mMaxValue));
		invalidate();
	}

	/** Sets the text drawn in the middle. */
	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float stroke = Math.max(mBarPaint.getStrokeWidth(), mRimPaint.getStrokeWidth());
		float radius = (Math.min(w, h) - stroke) / 2;
		float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
		mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, mRimPaint);
		if (mMaxValue > 0)
			canvas.drawArc(mRect, mStartAngle, 360 * mValue / mMaxValue, false, mBarPaint);
		if (mText != null) {
			mTextPaint.setTextSize(mTextSize > 0 ? mTextSize : radius * 0.6f);
			canvas.drawText(mText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
	}
}
