/*
 * Turns touch events on the jigsaw view into calls on TemplateAndFreeLayout, keeping gesture state
 * in fields across events. With one finger, down picks a cell (or the scale button in scale mode);
 * move then pans the picture inside its cell, switches to swapping once the finger leaves the
 * cell, or drags the scale button; up either opens edit mode for a short tap or drops a swap. With
 * two fingers, a pinch scales and rotates the picture of the touched cell through Params. onTouch
 * returns false, so the view's own touch handling still runs.
 */
package cn.garrilix.motu.jigsaw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.PointsCaculation;
import cn.garrilix.lib.PwMotion;
import cn.garrilix.lib.PwMotionHigh;
import cn.garrilix.lib.advanceedit.brush.MyPoint;

/**
 * TemplateAndFreeEventHandler 处理手势事件
 */
public class TemplateAndFreeEventHandler implements View.OnTouchListener, View.OnLongClickListener {

    private PwMotion mEvent;

    /**
     * True while a single-finger drag from a down event is active; a two-finger gesture clears it,
     * which also blocks the tap check on up.
     */
    private boolean isMoveImage = false;

    private boolean isScaleImage = false;

    /**
     * Once set during a move, it stays set until up or a second finger, and routes moves to the
     * cell swap.
     */
    private boolean isExchangeImage = false;

    private Params imageViewParams;

    private TemplateAndFreeLayout jigsawMainController;

    private double startScale = 0;

    private double orignDistance = 0;

    private Point lastPoint;

    /**
     * Cell picked on down: -1 when nothing was hit, SCALE_BUTTON_SELECT when the scale button was
     * hit.
     */
    private int mPicId = -1;

    private long startTime =0;

    private double firstDistance;

    private double pointsAngle;

    private double curPointsAngle;

    private Point firstPoint;

    /**
     * Set once the finger moves more than 20 px from the down point; a press that stays within
     * that distance still counts as a tap.
     */
    private boolean isMoveLong = false;

    public final static int SCALE_BUTTON_SELECT = -2;

    private static final int CLICK_TIME = 150;

    public TemplateAndFreeEventHandler(TemplateAndFreeLayout controller) {
        mEvent = new PwMotionHigh();
        lastPoint = new Point();
        firstPoint = new Point();
        imageViewParams = controller.getmImageViewParams();
        jigsawMainController = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event, even a plain tap, marks the layout as needing a save.
        jigsawMainController.setIsNeedToSave(true);
        mEvent.setEvent(event);
        handleTouchEvent(mEvent);
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    private void handleTouchEvent(PwMotion mEvent) {
        // Events with other pointer counts are ignored.
        if (mEvent.getPointerCount() == 1) {
            handleSingleTouchEvent(mEvent);

        } else if (mEvent.getPointerCount() == 2) {
            handleMuiltyTouchEvent(mEvent);
        }
    }

    private void handleSingleTouchEvent(PwMotion mEvent) {
        int action = mEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            isMoveImage = true;
            isScaleImage = false;
            isMoveLong = false;
            lastPoint.x = (int) mEvent.getX();
            lastPoint.y = (int) mEvent.getY();
            firstPoint.x = (int) mEvent.getX();
            firstPoint.y = (int) mEvent.getY();
            if (jigsawMainController.isScaleMode()) {
                // In scale mode the scale button takes priority over the cell under the finger.
                mPicId =
                        jigsawMainController.getScaleButtonDown(new MyPoint(mEvent.getX(), mEvent.getY()));
                if (mPicId == -1)
                    mPicId = jigsawMainController.getContainsIndex(mEvent.getX(), mEvent.getY());
            } else
                mPicId = jigsawMainController.getContainsIndex(mEvent.getX(), mEvent.getY());
            if (mPicId != SCALE_BUTTON_SELECT)
                jigsawMainController.handleMouseDown(mPicId);
            else if (mPicId == SCALE_BUTTON_SELECT) {
                jigsawMainController.handleScaleButtonDown(mPicId, (int) mEvent.getX(), (int) mEvent.getY());
            }
            startTime = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isMoveImage) {
                handleSingleMouseMove();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            long curTime = System.currentTimeMillis();
            // A tap is a press that stayed within 20 px or was released within 150 ms, with no
            // swap and with the single-finger drag still active. Example: a 200 ms press that
            // moved 5 px opens edit mode.
            if((!isMoveLong||(curTime-startTime)<CLICK_TIME)&&!isExchangeImage&&isMoveImage){
                jigsawMainController.setEditModel(mPicId,(int)mEvent.getRawX(),(int)mEvent.getRawY()); 
                // 单击切换到编辑layout
        	}
            isMoveImage = false;
            isScaleImage = false;
            if (isExchangeImage) {
                // The drop target comes from the release position; it is -1 when released outside
                // all cells.
                int desIndex =
                        jigsawMainController.getContainsIndex(mEvent.getX(), mEvent.getY());
                jigsawMainController.handleImageUp(mPicId, desIndex);
            }
            isExchangeImage = false;
            isMoveLong= false;
        }
    }

    private void handleSingleMouseMove() {
        int desIndex = jigsawMainController.getContainsIndex(mEvent.getX(), mEvent.getY());
        // Leaving the start cell, including moving outside every cell where desIndex is -1, turns
        // the drag into a swap for the rest of the gesture.
        if (desIndex != mPicId && mPicId != SCALE_BUTTON_SELECT)
            isExchangeImage = true;
        if (isExchangeImage) {

        	// Edit mode is cancelled as soon as a swap starts.
        	jigsawMainController.cancelEditModel(); // 解除编辑状态，或disable
            // Deltas are measured from the previous event, so each call moves by an increment, not
            // from the down point.
            jigsawMainController.handleImageMove(mPicId, desIndex, (int) (mEvent.getX() - lastPoint.x),
                    (int) (mEvent.getY() - lastPoint.y));
        } else if (mPicId != SCALE_BUTTON_SELECT) {
            jigsawMainController.handleBitmapMove(mPicId, (int) (mEvent.getX() - lastPoint.x),
                    (int) (mEvent.getY() - lastPoint.y));
        } else if (mPicId == SCALE_BUTTON_SELECT) {
            jigsawMainController.handleScaleButtonMove(mPicId, (int) mEvent.getX(), (int) mEvent.getY());
        }
        lastPoint.x = (int) mEvent.getX();
        lastPoint.y = (int) mEvent.getY();
        // lastPoint has just been updated, so this is the distance from the down point to the
        // current position.
        if(!isMoveLong&&PointsCaculation.caculateTwoPointsDis(lastPoint.x, lastPoint.y, firstPoint.x, firstPoint.y)>20)
        	isMoveLong=true;
    }

    private void handleMuiltyTouchEvent(PwMotion mEvent) {
        int action = mEvent.getAction();
        double curDistance = PointsCaculation.caculateTwoPointsDis(mEvent);
        // A second finger cancels a pending swap by dropping it with target -1.
        if (isExchangeImage) {
            isExchangeImage = false;
            jigsawMainController.handleImageUp(mPicId, -1);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mPicId =
                    jigsawMainController.getContainsIndex(mEvent.getX(), mEvent.getY());
            if (mPicId != -1) {
                isMoveImage = false;
                isScaleImage = true;
                firstDistance = curDistance;
                startScale = imageViewParams.scale[mPicId];
                // The cell diagonal normalises the pinch distance.
                orignDistance =
                        PointsCaculation.caculateTwoPointsDis(0, 0, imageViewParams.width[mPicId],
                                imageViewParams.height[mPicId]);
                pointsAngle = PointsCaculation.caculateTwoPointsAngle(mEvent);
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isScaleImage) {
                if (mPicId != -1) {
                    // Example: startScale 1, fingers spread 100 px beyond their first distance,
                    // cell 300x400 with diagonal 500, gives 1.2 before setScaleValue clamps it.
                    float nowScale = (float) (startScale + (curDistance - firstDistance) / orignDistance);
                    imageViewParams.setScaleValue(mPicId, nowScale);
                    curPointsAngle = PointsCaculation.caculateTwoPointsAngle(mEvent);
                    // Passes the angle change since the last event; pointsAngle is then moved
                    // forward, so the rotation adds up step by step.
                    imageViewParams.setRotateValue(mPicId, curPointsAngle - pointsAngle);
                    pointsAngle = curPointsAngle;
                    // A zero move asks the layout to redraw the picture with the new scale and
                    // rotation.
                    jigsawMainController.handleBitmapMove(mPicId, 0, 0);
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            isMoveImage = false;
            isScaleImage = false;
            isMoveLong= false;
        }
    }
}
