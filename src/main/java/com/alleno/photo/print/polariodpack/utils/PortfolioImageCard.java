/*
 * ImageView that fills its bounds with the current image and lets the user drag and pinch-zoom it
 * without exposing empty space. Setting a new image clears isInit, so the next layout pass runs
 * init, which scales the drawable to cover the view and centers it along one axis. onTouch
 * rebuilds the matrix from a snapshot taken at touch-down or second-finger-down, then
 * matrixTurning clamps the offsets to the view edges and restores a covering scale whenever the
 * image has shrunk below the view. The host context must be SquarePackActivity, because touch-down
 * calls into it.
 */
package com.alleno.photo.print.polariodpack.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alleno.photo.print.squarepack.SquarePackActivity;

public class PortfolioImageCard extends ImageView implements View.OnTouchListener {

	// others
	Context mContext;
	
	// MATRIX
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix savedMatrix2 = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * NONE, DRAG or ZOOM; set on touch-down and second-finger-down, and cleared when any finger
	 * lifts.
	 */
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began, used as the divisor for the zoom ratio.
	 */
	private float oldDist = 1f;	

	private static Drawable tempDrawable;
	
	/**
	 * False until the first layout after an image is set; each image setter resets it so the fit
	 * runs again.
	 */
	private boolean isInit = false;

	
	public PortfolioImageCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
		setOnTouchListener(this);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	public PortfolioImageCard(Context context) {
		this(context, null);
		mContext = context;
		setOnTouchListener(this);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public PortfolioImageCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setOnTouchListener(this);
		// The MATRIX scale type is needed for setImageMatrix to take effect; each constructor sets
		// it together with the touch listener.
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	public boolean performClick() {
		return super.performClick();
	}
	
	public boolean performLongClick() {
		return super.performLongClick();
	}
	
	@Override
	protected void onLayout(boolean changed, int left,	int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		// getWidth and getHeight are only meaningful after layout, so the first fit waits until
		// this point.
		if (!isInit) {
           	init();
           	isInit = true;
		}
	}
	
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
	}

	/**
	 * Sets a drawable as the content of this ImageView.
	 * 
	 * @param drawable
	 *                The drawable to set
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
	}

	public void init() {
		setImageMatrix(matrix);
		setImagePit();
	}
	
	/**
	 * Same cover-and-center fit as setImagePit, but using a caller-given size instead of the
	 * view's measured one.
	 */
	public void fixCurrentSize(int fixWidth, int fixHeight) {

		int width = fixWidth;
		int height = fixHeight;

		float[] m = new float[9];
		matrix.getValues(m);

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int dwidth = d.getIntrinsicWidth();
		int dheight = d.getIntrinsicHeight();

		m[2] = 0;
		m[5] = 0;
		
		if (width > height) {
			m[0] = (width * 1.0f) / dwidth;
			m[4] = m[0];
			if ((int) (m[4] * dheight) < height) {
				m[4] = (height * 1.0f) / (dheight * 1.0f);
		        m[0] = m[4];
			}
		} else {
			m[4] = (height * 1.0f) / dheight;
			m[0] = m[4];
			if ((int) (m[0] * dwidth) < width) {
				m[0] = (width * 1.0f) / dwidth;
			    m[4] = m[0];
			}
		}
		
		int mScaledWidth = (int) (dwidth * m[0]);
        int mScaledHeight = (int) (dheight * m[4]);
		
        if (width > height) {
			m[5] = (height / 2.0f) - (mScaledHeight / 2.0f);
		} else {
			m[2] = (width / 2.0f) - (mScaledWidth / 2.0f);
		}
		
		matrix.setValues(m);
		setImageMatrix(matrix);
	}
	
	public void setImagePit() {

		int width = getWidth();
		int height = getHeight();

		float[] m = new float[9];
		matrix.getValues(m);

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int dwidth = d.getIntrinsicWidth();
		int dheight = d.getIntrinsicHeight();

		m[2] = 0;
		m[5] = 0;
		
		// Landscape view: fit the width first, then grow to fit the height if the image would fall
		// short; e.g. a 600x400 view and a 1200x600 image give 0.5, whose 300 px height is short,
		// so the scale becomes 400/600 ≈ 0.667.
		if (width > height) {
			m[0] = (width * 1.0f) / dwidth;
			m[4] = m[0];
			if ((int) (m[4] * dheight) < height) {
				m[4] = (height * 1.0f) / (dheight * 1.0f);
		        m[0] = m[4];
			}
		} else {
			m[4] = (height * 1.0f) / dheight;
			m[0] = m[4];
			if ((int) (m[0] * dwidth) < width) {
				m[0] = (width * 1.0f) / dwidth;
			    m[4] = m[0];
			}
		}
		
		int mScaledWidth = (int) (dwidth * m[0]);
        int mScaledHeight = (int) (dheight * m[4]);
		
        // Only the axis of the view's shorter side is centered; with a 600x400 view, a 1200x1200
        // image at 0.5 is 600 px tall, giving a y offset of 200 - 300 = -100.
        if (width > height) {
			m[5] = (height / 2.0f) - (mScaledHeight / 2.0f);
		} else {
			m[2] = (width / 2.0f) - (mScaledWidth / 2.0f);
		}
		
		matrix.setValues(m);
		setImageMatrix(matrix);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Log.d("View", "onTouch===============");
		
		ImageView view = (ImageView) v;
		boolean handled = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Snapshot taken so each move applies the total offset from the touch point instead of
			// adding up per-event steps.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			((SquarePackActivity)mContext).resetAllStickerActive();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; a drag needs a new touch-down to resume.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.e("ImageCard", "double touch----------------");
			// Pinches that start with the fingers under 10 px apart are ignored, which keeps the
			// later ratio away from a tiny divisor.
			if (oldDist > 10f) {
				Log.e("ImageCard", "zoom start----------------");
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Ratio against the starting spacing, applied to the snapshot; e.g. 100 px
					// growing to 150 px scales the snapshot by 1.5 around the midpoint.
					float tScale = newDist / oldDist;
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
			}
			break;
		default:
			handled = false;
			break;
		}
		// Runs after every event, handled or not, so the image stays clamped to the edges.
		matrixTurning(matrix);
		view.setImageMatrix(matrix);
		return handled;
	}
	
	// 두 포인터 사이의 거리
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/*
	 * ImageView 포토 회전 및 이동 등 설정시 여백이 생기지 않게 설정
	 */
	private void matrixTurning(Matrix mMatrix) {

		float[] m = new float[9];
		mMatrix.getValues(m);

		float[] s = new float[9];
		savedMatrix2.getValues(s);

		int width = getWidth();
		int height = getHeight();

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		int dwidth = d.getIntrinsicWidth();
		int dheight = d.getIntrinsicHeight();

		int mScaledWidth = (int) (dwidth * m[0]);
        int mScaledHeight = (int) (dheight * m[4]);
		
		// Translation is kept between (view size - scaled size) and 0 on each axis; e.g. a 600 px
		// wide view and an 800 px wide image allow x offsets from -200 to 0.
		if (m[2] < (width - mScaledWidth)) {
			m[2] = (width - mScaledWidth);
		}
		if (m[5] < (height - mScaledHeight)) {
			m[5] = (height - mScaledHeight);
		}
		if (m[2] > 0) {
			m[2] = 0;
		}
		if (m[5] > 0) {
			m[5] = 0;
		}
		
		// If zooming out left the image smaller than the view on either axis, the covering scale
		// from setImagePit is restored.
		if (mScaledWidth < width || mScaledHeight < height) {
			if (width > height) {
				m[0] = (width * 1.0f) / dwidth;
				m[4] = m[0];
				if ((int) (m[4] * dheight) < height) {
					m[4] = (height * 1.0f) / (dheight * 1.0f);
			        m[0] = m[4];
				}
			} else {
				m[4] = (height * 1.0f) / dheight;
				m[0] = m[4];
				if ((int) (m[0] * dwidth) < width) {
					m[0] = (width * 1.0f) / dwidth;
				    m[4] = m[0];
				}
			}
		}
		
		mMatrix.setValues(m);
		savedMatrix2.set(mMatrix);
	}
	
	
}
