/*
 * Animates a view's scale and translation from the values it had at construction to given targets,
 * moving linearly with the interpolated time. Each frame writes the view's own scale and
 * translation properties instead of filling the Transformation. The view therefore keeps the last
 * written values after the animation stops.
 */
package com.alleno.photo.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewScaleTranslateAnimation extends Animation {
    /**
     * Start values are read once in the constructor, not when the animation starts, so later
     * changes to the view before start are overwritten on the first frame.
     */
    View targetView = null;

    float originalScaleX = 1.0f;
    float originalScaleY = 1.0f;

    float originalTranslationX = 0f;
    float originalTranslationY = 0f;

    float targetScaleX = 1.0f;
    float targetScaleY = 1.0f;

    float targetTranslationX = 0f;
    float targetTranslationY = 0f;

    public ViewScaleTranslateAnimation(View target, float targetScaleX, float targetScaleY, float targetTranslationX, float targetTranslationY) {
        targetView = target;
        originalScaleX = targetView.getScaleX();
        originalScaleY = targetView.getScaleY();

        originalTranslationX = targetView.getTranslationX();
        originalTranslationY = targetView.getTranslationY();

        this.targetScaleX = targetScaleX;
        this.targetScaleY = targetScaleY;

        this.targetTranslationX = targetTranslationX;
        this.targetTranslationY = targetTranslationY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend between start and target; for example, start 0, target 100 and
        // interpolatedTime 0.25 give 25.
        float newTranslationX = originalTranslationX + (targetTranslationX-originalTranslationX)*interpolatedTime;
        float newTranslationY = originalTranslationY + (targetTranslationY-originalTranslationY)*interpolatedTime;

        float newScaleX = originalScaleX + (targetScaleX-originalScaleX)*interpolatedTime;
        float newScaleY = originalScaleY + (targetScaleY-originalScaleY)*interpolatedTime;

        // The properties are set on the view directly, and the Transformation t is left untouched.
        targetView.setScaleX(newScaleX);
        targetView.setScaleY(newScaleY);
        targetView.setTranslationX(newTranslationX);
        targetView.setTranslationY(newTranslationY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

    }

    /**
     * Both methods report changes so the framework treats the animated view as moving and
     * resizing.
     */
    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
