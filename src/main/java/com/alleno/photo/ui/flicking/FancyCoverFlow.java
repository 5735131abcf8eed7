package com.alleno.photo.ui.flicking;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.alleno.photo.R;

/**
 * A cover-flow gallery: the centred item is drawn as is, and items turn, shrink, fade and lose
 * colour the further they are from the centre, up to the unselected values at actionDistance.
 */
public class FancyCoverFlow extends Gallery {
    public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

    private float unselectedAlpha = 0.3f;
    private float unselectedSaturation = 1.0f;
    private float unselectedScale = 0.75f;
    private int maxRotation = 45;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = ACTION_DISTANCE_AUTO;

    private final Camera camera = new Camera();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final Paint paint = new Paint();

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
            unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, unselectedAlpha);
            unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, unselectedSaturation);
            unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, unselectedScale);
            maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, maxRotation);
            scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, scaleDownGravity);
            actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, actionDistance);
            a.recycle();
        }
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    /** How far a child is from the centre: 0 at the centre, -1 or 1 at actionDistance or beyond. */
    private float getEffectOffset(View child) {
        int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        float distance = actionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + child.getWidth()) / 2f : actionDistance;
        if (distance <= 0)
            return 0;
        return Math.max(-1f, Math.min(1f, (childCenter - center) / distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float effect = getEffectOffset(child);
        float abs = Math.abs(effect);
        int w = child.getWidth();
        int h = child.getHeight();

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - unselectedAlpha) * abs);

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(-effect * maxRotation);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-w / 2f, -h / 2f);
        matrix.postTranslate(w / 2f, h / 2f);

        float scale = 1f - (1f - unselectedScale) * abs;
        matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (unselectedSaturation == 1f)
            return super.drawChild(canvas, child, drawingTime);
        float abs = Math.abs(getEffectOffset(child));
        colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * abs);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int save = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }
}
