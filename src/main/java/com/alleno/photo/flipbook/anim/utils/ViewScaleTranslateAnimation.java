/*
 * Moves a view's scale and translation from the values it had at construction to the given
 * targets. All four properties change together in straight-line steps and are written onto the
 * view each frame, so they remain after the animation ends.
 */
package com.alleno.photo.flipbook.anim.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewScaleTranslateAnimation extends Animation {

    float original_scale_x = 1;
    float original_scale_y = 1;
    float original_translation_x = 0;
    float original_translation_y = 0;

    float target_scale_x = 1;
    float target_scale_y = 1;
    float target_translation_x = 0;
    float target_translation_y = 0;
    View target_view = null;
    
    /**
     * Reads the starting scale and translation from view now, so construct it just before
     * starting. Scale arguments come before translation arguments.
     */
    public ViewScaleTranslateAnimation(View view, float scale_x, float scale_y, float translation_x, float translation_y) {
        super();

        target_view = view;
        original_scale_x = target_view.getScaleX();
        original_scale_y = target_view.getScaleY();
        original_translation_x = target_view.getTranslationX();
        original_translation_y = target_view.getTranslationY();

        target_scale_x = scale_x;
        target_scale_y = scale_y;
        target_translation_x = translation_x;
        target_translation_y = translation_y;
    }

    /**
     * Each property is start + (target - start) * interpolatedTime, so scale going from 1 to 2 at
     * time 0.25 gives 1.25. Interpolators that overshoot past 1 push values beyond the targets.
     */
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float translation_x = original_translation_x + ((target_translation_x - original_translation_x) * interpolatedTime);
        float translation_y = original_translation_y + ((target_translation_y - original_translation_y) * interpolatedTime);
        float scale_x = original_scale_x + ((target_scale_x - original_scale_x) * interpolatedTime);
        float scale_y = original_scale_y + ((target_scale_y - original_scale_y) * interpolatedTime);

        target_view.setScaleX(scale_x);
        target_view.setScaleY(scale_y);
        target_view.setTranslationX(translation_x);
        target_view.setTranslationY(translation_y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Reports true, like willChangeTransformationMatrix, so the framework treats the animation as
     * changing the view's bounds and matrix.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }
}
