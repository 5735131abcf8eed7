package com.alleno.photo.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alleno.photo.collage.ui.WorkSpace;

/**
 * The collage work layer: count cells in rows of ceil(sqrt(count)), on the background colour
 * WorkSpace.selColors[bgColorNum], separated by lines of WorkSpace.lineThinkness of the width and
 * rounded by WorkSpace.cornerRadius. Cell i shows WorkSpace.imageBitmaps[i] centre-cropped, or
 * the add image when empty; a tapped cell is handed to WorkSpace.mainActivity.
 */
public class GridImagesView extends View {
	private int mCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public GridImagesView(Context context, int count) {
		super(context);
		mCount = count;
	}

	public int getCount() {
		return mCount;
	}

	/** The bounds of cell index on a width x height canvas. */
	public RectF getCellRect(int index, int width, int height) {
		int cols = (int) Math.ceil(Math.sqrt(mCount));
		int rows = (mCount + cols - 1) / cols;
		int row = index / cols;
		// the last row spreads its cells over the full width
		int inRow = row == rows - 1 ? mCount - row * cols : cols;
		int col = index % cols;
		float line = width * WorkSpace.lineThinkness;
		float cellW = (width - line * (inRow + 1)) / inRow;
		float cellH = (height - line * (rows + 1)) / rows;
		float left = line + col * (cellW + line);
		float top = line + row * (cellH + line);
		return new RectF(left, top, left + cellW, top + cellH);
	}

	/** Draws the collage on canvas at width x height. */
	public void drawCollage(Canvas canvas, int width, int height) {
		canvas.drawColor(WorkSpace.selColors[WorkSpace.bgColorNum]);
		float radius = WorkSpace.cornerRadius * width / Math.max(1, getWidth());
		for (int i = 0; i < mCount; i++) {
			RectF cell = getCellRect(i, width, height);
			Bitmap bitmap = WorkSpace.imageBitmaps[i] != null ? WorkSpace.imageBitmaps[i] : WorkSpace.bitmapAddImage;
			if (bitmap == null) {
				mPaint.setColor(Color.LTGRAY);
				canvas.drawRoundRect(cell, radius, radius, mPaint);
				continue;
			}
			canvas.save();
			android.graphics.Path clip = new android.graphics.Path();
			clip.addRoundRect(cell, radius, radius, android.graphics.Path.Direction.CW);
			canvas.clipPath(clip);
			canvas.drawBitmap(bitmap, centerCrop(bitmap, cell), cell, mPaint);
			canvas.restore();
		}
	}

	private static Rect centerCrop(Bitmap bitmap, RectF cell) {
		float scale = Math.max(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
		int w = (int) (cell.width() / scale);
		int h = (int) (cell.height() / scale);
		int left = (bitmap.getWidth() - w) / 2;
		int top = (bitmap.getHeight() - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCollage(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < mCount; i++) {
				if (getCellRect(i, getWidth(), getHeight()).contains(event.getX(), event.getY())) {
					if (WorkSpace.mainActivity != null) {
						WorkSpace.mainActivity.selectImage(i);
					}
					break;
				}
			}
		}
		return true;
	}
}
