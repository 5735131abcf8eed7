package com.alleno.photo.print.sticker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alleno.photo.collage.ui.WorkSpace;
import com.alleno.photo.print.sticker.StickerFrameActivity;

/**
 * One photo slot of a sticker frame. A tap opens the slot's popup menu on the frame screen (the
 * get-image menu when the slot is empty), finishes a pending switch onto this slot, or cancels
 * the switch when it started here; the slot a switch starts from is outlined.
 */
public class PhotoFrameCard extends ImageView {
	private int mNumber = 0;
	private Paint mPaint = new Paint();

	public PhotoFrameCard(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		setBackgroundColor(Color.LTGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(6);
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || !(getContext() instanceof StickerFrameActivity)) {
			return true;
		}
		StickerFrameActivity activity = (StickerFrameActivity) getContext();
		if (activity.isShowPopupMenu()) {
			activity.hidePopupMenu();
		} else if (WorkSpace.switchSrcNum == mNumber) {
			activity.switchCancel();
		} else if (WorkSpace.switchSrcNum >= 0) {
			activity.switchImage(WorkSpace.switchSrcNum, mNumber);
		} else {
			activity.showPopuMenu(mNumber, getDrawable() == null, new Point((int) event.getX(), (int) event.getY()));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (WorkSpace.switchSrcNum == mNumber) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
	}
}
