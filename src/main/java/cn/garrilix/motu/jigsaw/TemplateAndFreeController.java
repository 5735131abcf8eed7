/*
 * Base for jigsaw layout controllers, sharing the picture-to-cell matrix and the drawing order of
 * pictures. getMatrix combines a cell's initial and user scale, centers the scaled bitmap in the
 * cell plus the user offset, lets the subclass adjust that offset through getMoveAdjust, and then
 * builds a matrix that rotates about the bitmap center, scales and translates. The constructor
 * fills mPicOrder with the cell indices in reverse order, sized by the number of selected photos.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.advanceedit.brush.MyPoint;

public abstract class TemplateAndFreeController {
    
    public Matrix getMatrix(int bitmapWidth, int bitmapHeight, Params params,
            int index, JigsawImageView[] mJigsawImageView) {
        Matrix matrix = new Matrix();
        // Also pushed to the view through setScaleRate, as a side effect of building the matrix.
        float curScale = params.scaleInitial[index] * params.scale[index];
        mJigsawImageView[index].setScaleRate(curScale);

        Point point = new Point();
        // Offset that centers the scaled bitmap in the cell. Example: cell width 300, bitmap 400,
        // curScale 1 gives (300-400)/2 = -50, plus move_x.
        point.x =
                (int) ((params.width[index] - curScale * bitmapWidth) / 2F)
                        + params.move_x[index];
        point.y =
                (int) ((params.height[index] - curScale * bitmapHeight) / 2F)
                        + params.move_y[index];
        
        // Size of the bitmap after scaling, at the origin, used by the subclass to check the
        // bounds.
        Rect displayRect = new Rect();
        displayRect.set(0, 0, (int)(bitmapWidth*curScale), (int)(bitmapHeight*curScale));
        // 由子类修正图片的偏移量
        Point TForImageView = getMoveAdjust(point, params, index, displayRect);

        // Postconcatenation order: rotate about the bitmap center in bitmap pixels, then scale,
        // then translate to the adjusted offset. Half-sizes use integer division.
        matrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postRotate(params.rotate[index]);
        matrix.postTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.postScale(curScale, curScale);
        matrix.postTranslate(TForImageView.x, TForImageView.y);
        return matrix;
    }

    protected abstract Point getMoveAdjust(Point point, Params params, int index, Rect displayRect);

    public abstract void initialListener(View workingView, TemplateAndFreeEventHandler controller);

    public abstract RelativeLayout.LayoutParams getLayoutParams(MyPoint leftUpPoint, int width, int height);

    public abstract int getTouchIndex(JigsawImageView[] mJigsawImageView, MyPoint myPoint,
            Bitmap[] mJigsawBitmap, Params imageViewParams);

    public abstract void setJigsawImageViewState(JigsawImageView immediateView);

    public abstract Params getParams();

    public abstract boolean isScaleModel();

    public abstract boolean hasEditModel();

    public abstract int getBgId();

    public abstract Bitmap getBgBitmap(Context ct, int bgId);

    public abstract void saveImage(float ratioToSave, JigsawImageView[] mJigsawImageView,
            Bitmap[] mJigsawBitmap, Params mImageViewParams, Canvas mSavedImageCanvas);

    public abstract int getLayoutId();

    protected int[] mPicOrder;

    protected void initialPicOrder(Context context) {
        // The size is fixed at construction; for 3 photos the order is [2,1,0].
        mPicOrder =
                new int[JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(context)];
        for (int i = 0; i < mPicOrder.length; i++)
            mPicOrder[i] = mPicOrder.length - 1 - i;
    }

    public TemplateAndFreeController(Context context) {
        initialPicOrder(context);
    }
}
