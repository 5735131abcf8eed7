/*
 * Runs a three-phase view animation that changes rotation, translation and scale one after another
 * instead of together. It writes the view's own properties on each frame, so they persist after
 * the animation ends. Start values are read from the view at construction, and targets come from
 * the constructor. Two checkpoints split the normalized time: by default rotation runs over 0 to
 * 0.33, translation over 0.33 to 0.66 and scale over 0.66 to 1. setReverse swaps the order to
 * scale, then translate, then rotate.
 */
package com.alleno.photo.flipbook.anim.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewRotateTranslateThenScaleAnimation extends Animation {

    private float original_degree = 0;
    private float original_scale_x = 1;
    private float original_scale_y = 1;
    private float original_translation_x = 0;
    private float original_translation_y = 0;

    private float target_degree = 0;
    private float target_scale_x = 1;
    private float target_scale_y = 1;
    private float target_translation_x = 0;
    private float target_translation_y = 0;
    private View target_view = null;
    
    /**
     * Checkpoints must satisfy 0 < rotateTime < translationTime < 1, because equal values make a
     * phase's time divisor zero.
     */
    private float rotateTime = 0.33f;
    private float translationTime = 0.66f;
    private boolean isReverse = false;

    /**
     * Captures the view's current rotation, scale and translation as start values, so construct it
     * just before starting; changes made to the view after construction are not seen.
     */
    public ViewRotateTranslateThenScaleAnimation(View view, float degree, float translation_x, float translation_y, float scale_x, float scale_y) {
        super();

        target_view = view;

        original_degree = target_view.getRotation();
        original_scale_x = target_view.getScaleX();
        original_scale_y = target_view.getScaleY();
        original_translation_x = target_view.getTranslationX();
        original_translation_y = target_view.getTranslationY();

        target_degree = degree;
        target_scale_x = scale_x;
        target_scale_y = scale_y;
        target_translation_x = translation_x;
        target_translation_y = translation_y;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (isReverse) {
			// Reverse order: scale, then translate, then rotate.
			if (interpolatedTime <= rotateTime) {
				float time = interpolatedTime / rotateTime;
				float scale_x = original_scale_x + ((target_scale_x - original_scale_x) * time);
				float scale_y = original_scale_y + ((target_scale_y - original_scale_y) * time);

				target_view.setScaleX(scale_x);
				target_view.setScaleY(scale_y);
			} else if (interpolatedTime <= translationTime) {
				// Each later phase first snaps the earlier phases' properties to their targets, so
				// a frame that jumps past a phase boundary still leaves them exact.
				target_view.setScaleX(target_scale_x);
				target_view.setScaleY(target_scale_y);

				// The divisor equals translationTime - rotateTime, mapping the middle phase to
				// 0..1. With the defaults, time 0.495 gives (0.495 - 0.33) / 0.33 = 0.5.
				float time = (interpolatedTime - rotateTime) / (1f - rotateTime - (1 - translationTime));
				float translation_x = original_translation_x + ((target_translation_x - original_translation_x) * time);
				float translation_y = original_translation_y + ((target_translation_y - original_translation_y) * time);

				target_view.setTranslationX(translation_x);
				target_view.setTranslationY(translation_y);
			} else {
				target_view.setTranslationX(target_translation_x);
				target_view.setTranslationY(target_translation_y);

				float time = (interpolatedTime - translationTime) / (1f - translationTime); 
				
				// Angles are moved into 0..360, and the target is then shifted by 360 to stay
				// within 180 of the start, so the view turns the short way. From 350 to 10, the
				// target becomes 370 and the view turns +20 rather than -340. The fields keep the
				// adjusted values, so later frames get the same result.
				if (target_degree < 0)
					target_degree += 360;
				if (original_degree < 0)
					original_degree += 360;
				if (target_degree - original_degree > 180) {
					target_degree -= 360;
				}
				if (target_degree - original_degree < -180) {
					target_degree += 360;
				}

				float degree = original_degree + ((target_degree - original_degree) * time);
				target_view.setRotation(degree);
			}
		} else {
			// Forward order: rotate, then translate, then scale; the angle adjustment matches the
			// one in the reverse branch.
			if(interpolatedTime <= rotateTime) {
				float time = interpolatedTime / rotateTime;
				if (target_degree < 0)
					target_degree += 360;
				if (original_degree < 0)
					original_degree += 360;
				if (target_degree - original_degree > 180) {
					target_degree -= 360;
				}
				if (target_degree - original_degree < -180) {
					target_degree += 360;
				}

				float degree = original_degree + ((target_degree - original_degree) * time);
				target_view.setRotation(degree);
			} else if(interpolatedTime <= translationTime) {

				// Receives the adjusted target, for example 370, which looks the same as 10.
				target_view.setRotation(target_degree);

				float time = (interpolatedTime - rotateTime) / (1f - rotateTime - (1 - translationTime));
				float translation_x = original_translation_x + ((target_translation_x - original_translation_x) * time);
				float translation_y = original_translation_y + ((target_translation_y - original_translation_y) * time);

				target_view.setTranslationX(translation_x);
				target_view.setTranslationY(translation_y);

			} else {
				target_view.setTranslationX(target_translation_x);
				target_view.setTranslationY(target_translation_y);

				float time = (interpolatedTime - translationTime) / (1f - translationTime);

				float scale_x = original_scale_x + ((target_scale_x - original_scale_x) * time);
				float scale_y = original_scale_y + ((target_scale_y - original_scale_y) * time);

				target_view.setScaleX(scale_x);
				target_view.setScaleY(scale_y);

			}
		}
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Both overrides report true, so the framework treats this animation as altering the view's
     * bounds and matrix.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }

	public float getFirstCheckPoint() {
		return rotateTime;
	}

	public float getSecondCheckPoint() {
		return translationTime;
	}

	/**
	 * No range check is done here; keep the checkpoint ordering rule noted at rotateTime.
	 */
	public void setFirstCheckPoint(float point) {
		rotateTime = point;
	}

	public void setReverse(boolean isReverse) {
		this.isReverse = isReverse; 
	}
	public void setSecondCheckPoint(float point) {
		translationTime = point;
	}
}
