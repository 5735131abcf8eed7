/*
 * Loads an image file, turns it by quarter turns, scales it to fit the view and draws a crop
 * rectangle over it. The rectangle keeps a fixed width-to-height ratio, and the user can resize it
 * by dragging an edge or move it by dragging inside it. Crop state is held in view coordinates as
 * a center plus half-width and half-height; onDraw derives the four edges from these, and touch
 * handling and saving read those edges. init reads getWidth and getHeight, so it must run after
 * layout, and setRotate re-runs it with the stored paths. A background filter task makes a
 * filtered preview. Saving decodes the source again at a larger size, applies the same turn and
 * filter, scales the crop rectangle to that size, writes a JPEG to the output path and then calls
 * back into the hosting activity.
 */
package com.alleno.photo.crop;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.print.print.PrintTrimmingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageView extends ImageView {

	/**
	 * Number of 90-degree turns applied to the image, kept in 0..3 by setRotate.
	 */
	int rotate = 0;
	Bitmap bitmap = null;
	/**
	 * Filtered copy of the scaled preview, drawn instead of bitmap when nFilterId is above zero.
	 */
	Bitmap bitmapFilter = null;
	int nFilterId = 0;
	boolean isShowFilter = false;

	/**
	 * View size and the displayed image rectangle, in view coordinates; the scale fields are the
	 * displayed image's width and height.
	 */
	float m_nViewWidth = 0;
	float m_nViewHeight = 0;
	float m_fImageLeft = 0;
	float m_fImageTop = 0;
	float m_fImageRight = 0;
	float m_fImageBottom = 0;
	float m_fScaleWidth = 0;
	float m_fScaleHeight = 0;
	/**
	 * Crop width-to-height ratio, 3.5:5 until init replaces it.
	 */
	public float X_ASPECT = 3.5f, Y_ASPECT = 5.0f;

	float m_fCropLeft;
	float m_fCropTop;
	float m_fCropRight;
	float m_fCropBottom;
	/**
	 * The crop is stored as a center and half extents, and the edge fields are recomputed from
	 * these.
	 */
	float m_fCropCenterX;
	float m_fCropCenterY;
	float m_fCropHeightHalf;
	float m_fCropWidthHalf;
	/**
	 * Smallest half extents a shrinking drag can reach; the height is derived from the width by
	 * the aspect ratio.
	 */
	float m_fMinCropWidthHalf;
	float m_fMinCropHeightHalf;
	private String m_strInFilePath;

	static int DEP = 30;		// 커팅영역 팔요한 터치 오차 범위

	/**
	 * Offsets that center the handle images on the frame; the first comes from wBmp's width and
	 * the second from hBmp's height, and both handle images use both offsets.
	 */
	int m_nHalfWidth_mark = 0;
	int m_nHalfHeight_mark = 0;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public static int _RIGHT_ = 1;
	public static int _LEFT_ = 2;
	
	/**
	 * Right adds one quarter turn and left removes one, modulo 4; for example rotate 0 with _LEFT_
	 * gives (0+4-1)%4 = 3. init then rebuilds the preview and resets the crop, reapplying any
	 * selected filter.
	 */
	public void setRotate(Context context, int nFlag) {
		if(nFlag == _RIGHT_)
			rotate = ((rotate + 1) % 4);
		else if(nFlag == _LEFT_)
			rotate = ((rotate + 4 - 1) % 4);
		init(context, m_strInFilePath, m_strOutFilePath, X_ASPECT, Y_ASPECT, true);
	}

	/**
	 * Frees the old bitmaps, decodes and turns the image, fits it to the view and resets the crop
	 * to the largest rectangle with the right ratio, centered. If decoding fails or the view has
	 * no size yet, it returns before any geometry is set, and onDraw then draws nothing.
	 */
	public void init(Context context, String strInFilePath, String strOutFilePath, float w, float h, boolean bAutoFilterApply) {
		m_strInFilePath = strInFilePath;
		m_strOutFilePath = strOutFilePath;
		X_ASPECT = w;
		Y_ASPECT = h;
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if(bitmapFilter != null) {
			bitmapFilter.recycle();
			bitmapFilter = null;
		}
		m_nViewWidth = getWidth();
		m_nViewHeight = getHeight();

		m_context = context;

		bitmap = Utils.getSafeDecodeBitmap(m_strInFilePath, 1024);
		if (bitmap == null || m_nViewWidth <= 0 || bitmap.getWidth() <= 0 || m_nViewHeight <= 0 || bitmap.getHeight() <= 0 || bitmap == null)
			return;

		// 출력결과 정방향 회전 알고리즘
		Matrix mtx = new Matrix();
		mtx.postRotate(90 * rotate);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
		// createBitmap can return the source itself when nothing changes, so the source is
		// recycled only when a new bitmap was made.
		if(rotated.equals(bitmap) == false) {
			bitmap.recycle();
			bitmap = null;
		}

		m_fCropCenterX = m_nViewWidth / 2;		// 잘라내기 영역 초기 중심을 화면 중심으로
		m_fCropCenterY = m_nViewHeight / 2;
		m_fMinCropWidthHalf = DEP;	// 잘라내기 영역 최소값
		// With the default 3.5:5 ratio this gives 30 * 5 / 3.5, about 42.9.
		m_fMinCropHeightHalf = (m_fMinCropWidthHalf * Y_ASPECT) / X_ASPECT;

		// If the view is relatively wider than the image, the image fills the height and is
		// centered horizontally; otherwise it fills the width. Example: view 1080x1920 and image
		// 4000x3000 take the else branch, giving 1080x810 with top (1920-810)/2 = 555.
		if(m_nViewWidth / m_nViewHeight > (float) rotated.getWidth() / (float) rotated.getHeight()) {
			m_fScaleHeight = m_nViewHeight;								// 출력결과가 세로에 맞춰지도록.
			m_fScaleWidth = m_fScaleHeight * ((float) rotated.getWidth() / (float) rotated.getHeight());
			m_fImageLeft = (m_nViewWidth - m_fScaleWidth) / 2;
			m_fImageTop = 0;
			m_fImageRight = (m_nViewWidth + m_fScaleWidth) / 2;
			m_fImageBottom = m_nViewHeight;
		} else {
			m_fScaleWidth = m_nViewWidth;
			m_fScaleHeight = m_fScaleWidth * ((float) rotated.getHeight() / (float) rotated.getWidth());
			m_fImageLeft = 0;
			m_fImageTop = (m_nViewHeight - m_fScaleHeight) / 2;
			m_fImageRight = m_nViewWidth;
			m_fImageBottom = (m_nViewHeight + m_fScaleHeight) / 2;
		}

		// Picks the largest crop with the ratio that fits the displayed image. Continuing the
		// example, 1080*5/3.5 = 1542.9 is not below 810, so the half height is 405 and the half
		// width is 405*3.5/5 = 283.5.
		if (m_fScaleWidth * Y_ASPECT / X_ASPECT < m_fScaleHeight) {
			m_fCropWidthHalf = m_fScaleWidth / 2;
			m_fCropHeightHalf = (m_fCropWidthHalf * Y_ASPECT) / X_ASPECT;
		} else {
			m_fCropHeightHalf = m_fScaleHeight / 2;
			m_fCropWidthHalf = (m_fCropHeightHalf * X_ASPECT) / Y_ASPECT;
		}

		// The preview is resized to exactly the displayed size so it draws 1:1 at the image's left
		// and top. A crop edge minus the image offset is then a pixel position in it.
		bitmap = Bitmap.createScaledBitmap(rotated, (int) m_fScaleWidth, (int) m_fScaleHeight, true);
		if(bitmap.equals(rotated) == false)
			rotated.recycle();

		m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
		m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
		m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
		m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;

		hBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.camera_crop_height);
		wBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.camera_crop_width);
		m_nHalfWidth_mark = wBmp.getWidth() / 2;
		m_nHalfHeight_mark = hBmp.getHeight() / 2;

		pnt = new Paint();
		pnt.setColor(0xFFFF00FF);
		pnt.setStrokeWidth(3);

		// When asked and a filter is selected, the task redraws once the effect is ready;
		// otherwise redraw now.
		if (bAutoFilterApply && nFilterId > 0)
			new TaskFilter(nFilterId).execute();
		else
			invalidate();
	}
	/**
	 * Id 0 shows the unfiltered preview; any other id runs the effect in the background.
	 */
	public void setFilter(int nFilterId) {
		this.nFilterId = nFilterId;
		if (this.nFilterId == 0)
			invalidate();
		else
			new TaskFilter(this.nFilterId).execute();

	}
	/**
	 * While the filter preview is shown, the crop frame and handles are hidden.
	 */
	public void setShowFilter() {
		isShowFilter = true;
		invalidate();
	}
	public void setDismissFilter() {
		isShowFilter = false;
		invalidate();
	}
	Bitmap hBmp, wBmp;
	Paint pnt;
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until init has succeeded.
		if (m_nViewWidth <= 0 || m_nViewHeight <= 0 || bitmap == null) return;
		if (nFilterId > 0 && bitmapFilter != null) {
			canvas.drawBitmap(bitmapFilter, m_fImageLeft, m_fImageTop, null);
		} else {
			canvas.drawBitmap(bitmap, m_fImageLeft, m_fImageTop, null);
		}
		// The edges are refreshed on every draw, so touch hit tests and TaskSave use the frame as
		// it was last drawn.
		m_fCropLeft = m_fCropCenterX - m_fCropWidthHalf;
		m_fCropRight = m_fCropCenterX + m_fCropWidthHalf;
		m_fCropTop = m_fCropCenterY - m_fCropHeightHalf;
		m_fCropBottom = m_fCropCenterY + m_fCropHeightHalf;
		if (!isShowFilter) {
			canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropRight, m_fCropTop, pnt);
			canvas.drawLine(m_fCropRight, m_fCropTop, m_fCropRight, m_fCropBottom, pnt);
			canvas.drawLine(m_fCropLeft, m_fCropTop, m_fCropLeft, m_fCropBottom, pnt);
			canvas.drawLine(m_fCropLeft, m_fCropBottom, m_fCropRight, m_fCropBottom, pnt);

			// hBmp marks the top and bottom edges at their midpoints, and wBmp marks the left and
			// right edges.
			canvas.drawBitmap(hBmp, (m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark, m_fCropTop - m_nHalfHeight_mark, null);
			canvas.drawBitmap(hBmp, (m_fCropRight + m_fCropLeft) / 2 - m_nHalfWidth_mark, m_fCropBottom - m_nHalfHeight_mark, null);
			canvas.drawBitmap(wBmp, m_fCropLeft - m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2 - m_nHalfHeight_mark, null);
			canvas.drawBitmap(wBmp, m_fCropRight - m_nHalfWidth_mark, (m_fCropBottom + m_fCropTop) / 2 - m_nHalfHeight_mark, null);
		}
	}

	/**
	 * oldx and oldy hold the previous touch point, so each move event applies only the change
	 * since the last event.
	 */
	float oldx, oldy, dx=0, dy=0;
	/**
	 * Flags for a grabbed left, right, top or bottom edge, and for dragging the whole rectangle.
	 */
	boolean bsx, bex, bsy, bey, bMove=false;
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		float x = evt.getX(), y = evt.getY();
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			oldx = x;
			oldy = y;
			// A hit is within DEP pixels of an edge. Left wins over right and top over bottom when
			// both are in range, and one horizontal and one vertical flag can both be set near a
			// corner.
			if (x > m_fCropLeft - DEP && x < m_fCropLeft + DEP)
				bsx = true;
			else if (x > m_fCropRight - DEP && x < m_fCropRight + DEP)
				bex = true;
			if (y > m_fCropTop - DEP && y < m_fCropTop + DEP)
				bsy = true;
			else if (y > m_fCropBottom - DEP && y < m_fCropBottom + DEP)
				bey = true;
			// Moving the whole rectangle needs a touch at least DEP inside every edge. A touch
			// elsewhere sets no flag, so the moves that follow change nothing.
			if (bsx || bex || bsy || bey) //이 얘들이 선택되어 있다면 이동모드가 아닌데...
				bMove = false;
			else if (x > m_fCropLeft + DEP && x < m_fCropRight - DEP 
			         && y > m_fCropTop + DEP && y < m_fCropBottom - DEP)
				bMove = true;
			return true;
		} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging the left edge rightward shrinks the crop around its center; dragging it
			// leftward grows it.
			if (bsx) {
				float fDX, fDY;
				if (x > oldx) {
					fDX = (x - oldx);

					// A shrink below the minimum snaps to the minimum size. Otherwise, for
					// example, half width 100 dragged 20 becomes 80, and the half height becomes
					// 80*5/3.5, about 114.3.
					if (m_fCropWidthHalf - fDX < m_fMinCropWidthHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					}
					m_fCropWidthHalf -= fDX;
					m_fCropHeightHalf = (m_fCropWidthHalf * Y_ASPECT) / X_ASPECT;
					invalidate();
				} else {
					// fDX: growth to the left, fDX2: growth to the right
					fDX = (oldx - x);

					// Leftward growth is clipped to the image's left edge, and fDX2 mirrors it on
					// the right, clipped to the right edge. The width grows by fDX+fDX2 and the
					// center shifts toward the side with more room. Example: fDX 20 with 6 px free
					// on the right gives half width +13 and the center moving 7 px left.
					if (m_fCropCenterX - m_fCropWidthHalf - fDX < m_fImageLeft)
						fDX = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					float fDX2;
					if (m_fCropCenterX + m_fCropWidthHalf + fDX > m_fImageRight)
						fDX2 = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
					else
						fDX2 = fDX;

					// split the height growth between top and bottom, shrinking the width growth if both are clamped
					fDY = (fDX + fDX2) * Y_ASPECT / X_ASPECT;
					float fDY1 = fDY / 2;
					if (m_fCropCenterY - m_fCropHeightHalf - fDY1 < m_fImageTop)
						fDY1 = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					float fDY2 = fDY - fDY1;
					if (m_fCropCenterY + m_fCropHeightHalf + fDY2 > m_fImageBottom) {
						fDY2 = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
						// When the height cannot grow enough, both width growths are scaled by the
						// share of height growth that fit, which keeps the ratio.
						float fRatio = (fDY1 + fDY2) / fDY;
						fDX *= fRatio;
						fDX2 *= fRatio;
					}

					m_fCropWidthHalf += (fDX + fDX2) / 2;
					m_fCropCenterX -= (fDX - fDX2) / 2;
					m_fCropHeightHalf += (fDY1 + fDY2) / 2;
					m_fCropCenterY -= (fDY1 - fDY2) / 2;
					invalidate();
				}
			}
			// Right edge: the same steps as the left edge, mirrored.
			if (bex) {
				float fDX, fDY;
				if (x < oldx) {
					fDX = (oldx - x);

					if (m_fCropWidthHalf - fDX < m_fMinCropWidthHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					}
					m_fCropWidthHalf -= fDX;
					m_fCropHeightHalf = (m_fCropWidthHalf * Y_ASPECT) / X_ASPECT;
					invalidate();
				} else {
					// fDX: growth to the right, fDX2: growth to the left
					fDX = (x - oldx);

					if (m_fCropCenterX + m_fCropWidthHalf + fDX > m_fImageRight)
						fDX = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
					float fDX2;
					if (m_fCropCenterX - m_fCropWidthHalf - fDX < m_fImageLeft)
						fDX2 = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					else
						fDX2 = fDX;

					fDY = (fDX2 + fDX) * Y_ASPECT / X_ASPECT;
					float fDY1 = fDY / 2;
					if (m_fCropCenterY - m_fCropHeightHalf - fDY1 < m_fImageTop)
						fDY1 = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					float fDY2 = fDY - fDY1;
					if (m_fCropCenterY + m_fCropHeightHalf + fDY2 > m_fImageBottom) {
						fDY2 = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
						float fRatio = (fDY1 + fDY2) / fDY;
						fDX2 *= fRatio;
						fDX *= fRatio;
					}

					m_fCropWidthHalf += (fDX2 + fDX) / 2;
					m_fCropCenterX -= (fDX2 - fDX) / 2;
					m_fCropHeightHalf += (fDY1 + fDY2) / 2;
					m_fCropCenterY -= (fDY1 - fDY2) / 2;
					invalidate();
				}
			}
			// Top edge: the same steps with the axes swapped, so the height drives the width
			// through X_ASPECT / Y_ASPECT.
			if (bsy) {
				float fDX, fDY;
				if(y > oldy) {
					fDY = (y - oldy);

					if (m_fCropHeightHalf - fDY < m_fMinCropHeightHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					}
					m_fCropHeightHalf -= fDY;
					m_fCropWidthHalf = (m_fCropHeightHalf * X_ASPECT) / Y_ASPECT;
					invalidate();
				} else {
					// fDY: growth upwards, fDY2: growth downwards
					fDY = (oldy - y);

					if (m_fCropCenterY - m_fCropHeightHalf - fDY < m_fImageTop)
						fDY = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					float fDY2;
					if (m_fCropCenterY + m_fCropHeightHalf + fDY > m_fImageBottom)
						fDY2 = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
					else
						fDY2 = fDY;

					// split the width growth between left and right, shrinking the height growth if both are clamped
					fDX = (fDY + fDY2) * X_ASPECT / Y_ASPECT;
					float fDX1 = fDX / 2;
					if (m_fCropCenterX - m_fCropWidthHalf - fDX1 < m_fImageLeft)
						fDX1 = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					float fDX2 = fDX - fDX1;
					if (m_fCropCenterX + m_fCropWidthHalf + fDX2 > m_fImageRight) {
						fDX2 = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
						float fRatio = (fDX1 + fDX2) / fDX;
						fDY *= fRatio;
						fDY2 *= fRatio;
					}

					m_fCropWidthHalf += (fDX1 + fDX2) / 2;
					m_fCropCenterX -= (fDX1 - fDX2) / 2;
					m_fCropHeightHalf += (fDY + fDY2) / 2;
					m_fCropCenterY -= (fDY - fDY2) / 2;
					invalidate();
				}
			}
			// Bottom edge: the top-edge steps, mirrored.
			if (bey) {
				float fDX, fDY;
				if (y < oldy) {
					fDY = (oldy - y);

					if (m_fCropHeightHalf - fDY < m_fMinCropHeightHalf) {
						m_fCropWidthHalf = m_fMinCropWidthHalf;
						m_fCropHeightHalf = m_fMinCropHeightHalf;
						invalidate();
						oldx = x;
						oldy = y;
						return true;
					}
					m_fCropHeightHalf -= fDY;
					m_fCropWidthHalf = (m_fCropHeightHalf * X_ASPECT) / Y_ASPECT;
					invalidate();
				} else {
					// fDY: growth downwards, fDY2: growth upwards
					fDY = (y - oldy);

					if (m_fCropCenterY + m_fCropHeightHalf + fDY > m_fImageBottom)
						fDY = m_fImageBottom - (m_fCropCenterY + m_fCropHeightHalf);
					float fDY2;
					if (m_fCropCenterY - m_fCropHeightHalf - fDY < m_fImageTop)
						fDY2 = m_fCropCenterY - m_fCropHeightHalf - m_fImageTop;
					else
						fDY2 = fDY;

					fDX = (fDY2 + fDY) * X_ASPECT / Y_ASPECT;
					float fDX1 = fDX / 2;
					if (m_fCropCenterX - m_fCropWidthHalf - fDX1 < m_fImageLeft)
						fDX1 = m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft;
					float fDX2 = fDX - fDX1;
					if (m_fCropCenterX + m_fCropWidthHalf + fDX2 > m_fImageRight) {
						fDX2 = m_fImageRight - (m_fCropCenterX + m_fCropWidthHalf);
						float fRatio = (fDX1 + fDX2) / fDX;
						fDY2 *= fRatio;
						fDY *= fRatio;
					}

					m_fCropWidthHalf += (fDX1 + fDX2) / 2;
					m_fCropCenterX -= (fDX1 - fDX2) / 2;
					m_fCropHeightHalf += (fDY2 + fDY) / 2;
					m_fCropCenterY -= (fDY2 - fDY) / 2;
					invalidate();
				}
			}
			if(bMove) { 
				// dx and dy run opposite to the finger and are subtracted from the center. Each is
				// clipped so the rectangle stays inside the image. Example: with the crop 10 px
				// from the image's left and the finger moving 25 px left, dx is clipped from 25 to
				// 10.
				dx= (oldx - x);
				dy= (oldy - y);

				if(dx > 0) {
					if(m_fCropCenterX - m_fCropWidthHalf - dx < m_fImageLeft)
						dx= (m_fCropCenterX - m_fCropWidthHalf - m_fImageLeft);
				} else {
					if(m_fCropCenterX + m_fCropWidthHalf - dx > m_fImageRight)
						dx= (m_fCropCenterX + m_fCropWidthHalf - m_fImageRight);
				}

				if(dy > 0) {
					if(m_fCropCenterY - m_fCropHeightHalf - dy < m_fImageTop)
						dy= (m_fCropCenterY - m_fCropHeightHalf - m_fImageTop);
				} else {
					if(m_fCropCenterY + m_fCropHeightHalf - dy > m_fImageBottom)
						dy= (m_fCropCenterY + m_fCropHeightHalf - m_fImageBottom);
				}

				m_fCropCenterX -= dx;
				m_fCropCenterY -= dy;
			}
			invalidate();
			oldx = x;
			oldy = y;
			return true;
		} else if(evt.getAction() == MotionEvent.ACTION_UP) {
			// Clears all drag modes so the next touch starts fresh.
			bMove = bey = bsy = bex = bsx = false;
			return true;
		}
		// Other actions are not consumed.
		return false;
	}
	/**
	 * Set by init; used for the dialogs, toasts and the completion callback.
	 */
	Context m_context;
	private class TaskSave extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			m_dlgWait = new ProgressDialog(m_context, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Converts the crop to preview pixel coordinates, clamped to the displayed image.
			int crop_x0 = (int) (m_fCropLeft - m_fImageLeft);
			int crop_y0 = (int) (m_fCropTop - m_fImageTop);
			int crop_x1 = (int) (m_fCropRight - m_fImageLeft);
			int crop_y1 = (int) (m_fCropBottom - m_fImageTop);
			if (crop_x0 < 0)
				crop_x0 = 0;
			if (crop_y0 < 0)
				crop_y0 = 0;
			if (crop_x1 > m_fScaleWidth)
				crop_x1 = (int) m_fScaleWidth;
			if (crop_y1 > m_fScaleHeight)
				crop_y1 = (int) m_fScaleHeight;

			float fCropWidth = crop_x1 - crop_x0;
			float fCropHeight = crop_y1 - crop_y0;
			// Any of these marks the save as failed, and onPostExecute then shows an error toast
			// instead of calling back.
			if(fCropWidth <= 0 || fCropHeight <= 0) {
				m_bIsFailed = true;
			}
			if(crop_x0 >= m_fScaleWidth || crop_y0 >= m_fScaleHeight) {
				m_bIsFailed = true;
			}
			if(crop_x1 <= 0 || crop_y1<=0) {
				m_bIsFailed = true;
			}
			Bitmap bitmap = null;

			try {
				// Decodes again with the same turn in degrees, first with 2048 as the size
				// argument and, if that throws, with 1024.
				bitmap = Utils.getSafeDecodeBitmapWithRotate(m_strInFilePath, 2048, rotate * 90);
			} catch (Exception e) {
				try {
					bitmap = Utils.getSafeDecodeBitmapWithRotate(m_strInFilePath, 1024, rotate * 90);
				} catch (Exception e1) {
					e1.printStackTrace();
					m_bIsFailed = true;
					return null;
				}
			}

			try {
				if(nFilterId > 0) {
					bitmap = PhotoProcessing.applyEffect(nFilterId, bitmap);
				}
				float fWidth = bitmap.getWidth();
				float fHeight = bitmap.getHeight();

				// Scales the preview crop to the decoded size. Example: preview 1080 wide, decoded
				// 2048 wide and crop_x0 100 gives (int) 189.6 = 189.
				Bitmap cropped = Bitmap.createBitmap(bitmap, (int) (crop_x0 * fWidth / m_fScaleWidth), (int) (crop_y0 * fHeight / m_fScaleHeight), (int) (fCropWidth * fWidth / m_fScaleWidth), (int) (fCropHeight * fHeight / m_fScaleHeight));
				byte[] yourByteArry = bitmapToByteArray(cropped);

				File f = new File(m_strOutFilePath);
				FileOutputStream fos = new FileOutputStream(f);	    	
				try {
					fos.write(yourByteArry);
					fos.flush();
				} finally {
					fos.close();
				}

				if(bitmap.equals(cropped) == false)
					bitmap.recycle();
				cropped.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
				return null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void _bit) {
			super.onPostExecute(_bit);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			if(m_bIsFailed) {
				Toast.makeText(m_context, R.string.msg_err_unknown, Toast.LENGTH_SHORT).show();
				return;
			}
			// The callback is chosen by comparing the context's class name, so only these two
			// activities are notified.
			String strContext = m_context.getClass().getName();
			if(strContext.endsWith(PrintTrimmingActivity.class.getName())) {
				((PrintTrimmingActivity) m_context).finishSaveFromCropView();	
			} else if(strContext.endsWith(CropImageActivity.class.getName())) {
				((CropImageActivity) m_context).finishSaveFromCropView();
			}
		}
	}

	public void save() {
		java.lang.System.gc();
		new TaskSave().execute();				
	}

	private class TaskFilter extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		boolean m_bIsFailed = false;
		public TaskFilter(int nFilterId) {
			// Stores the id on the view, which onDraw and TaskSave also read.
			CropImageView.this.nFilterId = nFilterId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			m_dlgWait = new ProgressDialog(m_context, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The effect runs on the scaled preview, not the full image, and onDraw picks up
				// the result.
				bitmapFilter = PhotoProcessing.applyEffect(nFilterId, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void _bit) {
			super.onPostExecute(_bit);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
				m_dlgWait = null;
			}
			if(m_bIsFailed) {
				Toast.makeText(m_context, R.string.msg_err_unknown, Toast.LENGTH_SHORT).show();
				return;
			}
			CropImageView.this.invalidate();
		}
	}

	private String m_strOutFilePath;	
	public byte[] bitmapToByteArray( Bitmap bitmap ) {  
		ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
		// Encodes as JPEG at quality 100, the top of the 0-100 range.
		bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
		byte[] byteArray = stream.toByteArray() ;
		return byteArray ;
	}

	/**
	 * True when the point lies outside the displayed image; points on an edge count as inside.
	 */
	private boolean IsOutOfImage(float x, float y) {
		if(x < m_fImageLeft) return true;
		else if(x > m_fImageLeft + m_fScaleWidth) return true;
		else if(y < m_fImageTop)return true;
		else if(y > m_fImageTop + m_fScaleHeight)return true;
		return false;
	}
	
	
}
