/*
 * Holds the geometry of a jigsaw of mNum photo cells as parallel arrays indexed by cell. setValues
 * reads an integer array resource, lets the subclass set the total size and the record offset of
 * each cell, shrinks everything by one factor so the layout fits the container, and then fills the
 * corners, centers and default move and scale values. Touch code later uses containsIndex for hit
 * testing and setScaleValue to keep scale inside the per-cell limits. release nulls the arrays, so
 * setValues must run again before the parameters are used.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import cn.garrilix.lib.advanceedit.brush.MyPoint;
import com.alleno.photo.utils.MyPaint;

import com.alleno.photo.R;

public abstract class Params {

    /**
     * Static, so every instance shares it; each setValues call reassigns it from the border
     * dimension and halves it when isSmallBorder is set.
     */
    public static int PADDING_WIDTH = 15;

    public MyPoint[] tlPoint; //相对top-layout的坐标,以像素为单位

    /**
     * Only three corners are stored: the bottom-right corner is taken from trPoint.x and blPoint.y
     * in containsIndex.
     */
    public MyPoint[] trPoint;

    public MyPoint[] blPoint;

    public int[] width; //显示图片的宽（图片已压缩）

    public int[] height;

    public int[] move_x; //对于TemplateText的move_x,move_y表示的是图片局部的移动,而对于FreeJigsawLayout表示的布局的移动

    public int[] move_y;

    /**
     * User multiplier on top of scaleInitial; setValues and retrunOriginal reset it to 1, and
     * setScaleValue keeps it within scaleMin and scaleMax.
     */
    public float[] scale;

    /**
     * Allocated by setValues but not written there, so it stays 0 unless initialRotateParams or
     * setRotateValue in a subclass sets it; getMatrix passes it to Matrix.postRotate as degrees.
     */
    public float[] rotate;

    /**
     * 记录着用户可以对Free作出的修改受到的限制
     */
    protected float[] scaleMax;

    protected float[] scaleMin;

    /**
     * 对于FreeJigsawLayout这个参数用处不大,只有TemplateText才会用到
     */
    protected float[] scaleInitial;

    /**
     * Filled after adjustLeftPoint, so the center follows the padding shift rather than the raw
     * resource center.
     */
    public int[] center_x;

    public int[] center_y;

    public boolean isSmallBorder = true;

    /**
     * Equals the number of selected photos and bounds every per-cell loop and array.
     */
    public int mNum;

    public int totalWidth;

    public int totalHeight;

    public int mCoverImageResId = -1;

    public String mCoverImagePath = null;

    /**
     * Uses strict comparisons, so a point on a cell edge misses, and it returns the lowest
     * matching index when cells overlap. Example: top-left (10,10), width 100, height 50; (60,30)
     * returns that cell, (10,30) does not.
     */
    public int containsIndex(int x, int y) {
        // Returns -1 before setValues has created the corner arrays and after release.
        if (tlPoint == null || trPoint == null || tlPoint == null
                || blPoint == null)
            return -1;
        for (int i = 0; i < mNum; i++) {
            if (tlPoint[i].x < x && trPoint[i].x > x && tlPoint[i].y < y
                    && blPoint[i].y > y) {
                return i;
            }
        }
        return -1;
    }

    public int containsIndex(int[] picOrder, float x, float y) {
        // picOrder is not used here; the floats are truncated toward zero before the test.
        return containsIndex((int) x, (int) y);
    }

    /**
     * 恢复原始大小
     *
     * @param index 要作操作的图片的索引
     */
    public void retrunOriginal(int index) {
        // Out-of-range indices are ignored; rotation is left unchanged.
        if (index >= 0 && index < mNum) {
            move_x[index] = 0;
            move_y[index] = 0;
            scale[index] = 1;
        }
    }

    /**
     * @param context:  Activity的上下文
     * @param doorId:   "门"的ID
     * @param totalW:   当前总容器的宽(包括padding)
     * @param totalH:   当前总容器的高
     */
    public void setValues(Context context, int doorId, int totalW, int totalH) {
        // Each cell record holds at least width, height, center x and center y, starting at the
        // offset that getImageViewParamsIndex returns; initialTotalRect reads the same array for
        // the total size.
        int[] originValue = context.getResources().getIntArray(doorId);
        // Reassigned from the dimension on every call, so the halving below never compounds across
        // calls.
        Params.PADDING_WIDTH = (int) context.getResources().getDimension(
                R.dimen.jigsaw_border);
        if (isSmallBorder)
            Params.PADDING_WIDTH /= 2;

        mNum = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(
                context);

        // Must set totalWidth and totalHeight before the fit factor is computed below.
        initialTotalRect(originValue, mNum);

        tlPoint = new MyPoint[mNum];
        trPoint = new MyPoint[mNum];
        blPoint = new MyPoint[mNum];
        move_x = new int[mNum];
        width = new int[mNum];
        height = new int[mNum];
        move_y = new int[mNum];
        scale = new float[mNum];
        rotate = new float[mNum];
        scaleMax = new float[mNum];
        scaleMin = new float[mNum];
        scaleInitial = new float[mNum];
        center_x = new int[mNum];
        center_y = new int[mNum];

        float shrinkPixel = 1.0F;
        // Take the smaller of the two scales so the layout fits the
        // container while keeping its aspect ratio
        float scaleX = (float) totalW / totalWidth;
        float scaleY = (float) totalH / totalHeight;

        // Example: container 540x960 and layout 1080x1080 give scaleX 0.5 and scaleY about 0.89,
        // so shrinkPixel is 0.5 and the layout becomes 540x540.
        if (scaleY < scaleX)
            shrinkPixel = scaleY;
        else
            shrinkPixel = scaleX;

        // The compound assignment truncates the scaled size back to int.
        totalWidth *= shrinkPixel;
        totalHeight *= shrinkPixel;

        for (int i = 0; i < mNum; i++) {
            int tempIndex = getImageViewParamsIndex(i);
            tlPoint[i] = new MyPoint();
            trPoint[i] = new MyPoint();
            blPoint[i] = new MyPoint();
            // Sizes are truncated to int, and the top-left corner is the scaled center minus half
            // the size using integer division. Example: width 101 subtracts 50.
            width[i] = (int) (originValue[tempIndex] * shrinkPixel);
            height[i] = (int) (originValue[tempIndex + 1] * shrinkPixel);
            tlPoint[i].x = originValue[tempIndex + 2] * shrinkPixel - width[i]
                    / 2;
            tlPoint[i].y = originValue[tempIndex + 3] * shrinkPixel - height[i]
                    / 2;

            // The other corners and the center are derived after this shift, so they all move with
            // the top-left point.
            adjustLeftPoint(tlPoint[i], PADDING_WIDTH * shrinkPixel);

            center_x[i] = (int) (tlPoint[i].x + width[i] / 2);
            center_y[i] = (int) (tlPoint[i].y + height[i] / 2);
            trPoint[i].x = tlPoint[i].x + width[i];
            trPoint[i].y = tlPoint[i].y;
            blPoint[i].x = tlPoint[i].x;
            blPoint[i].y = tlPoint[i].y + height[i];
            move_x[i] = 0;
            move_y[i] = 0;
            scale[i] = 1;
            scaleMax[i] = 2;
            scaleMin[i] = 0.3f;
            // Hook for subclasses whose records carry rotation data; the base version does
            // nothing, so rotate stays 0.
            initialRotateParams(originValue, tempIndex, i);
        }
    }

    /**
     * Example: with scaleMax 2, a value of 2.5 is stored as 2; with scaleMin 0.3, a value of 0.1
     * is stored as 0.3.
     */
    public void setScaleValue(int index, float value) {
        scale[index] = value;
        if (value > scaleMax[index])
            scale[index] = scaleMax[index];
        if (value < scaleMin[index])
            scale[index] = scaleMin[index];
    }

    /**
     * 根据切入的图片的宽和高设定scale的最大和最小值
     */
    public void initialScaleLimit(Bitmap[] mCatBitmap) {

        // Delegates each cell's limits to the subclass, which may replace the defaults of 2 and
        // 0.3 set in setValues.
        for (int i = 0; i < mNum; i++)
            initialScaleLimitByIndex(mCatBitmap, i);
    }

    /**
     * 决定对于Save的时候的画框内容是不是单纯的Jigsaw的原来的Bitmap,子类有滤镜的时候才需要重写
     */
    protected boolean hasFilterEffect() {
        return false;
    }


    public abstract void setSmallBorder(int width);

    /**
     * 决定怎么呈现处理后的Bitmap,子类有滤镜的时候可以重写
     */
    protected void drawSavedBitmap(int index, Canvas canvas, Bitmap catBitmap,
                                   Rect srcRect, Rect dstRect, MyPaint paint, float ratio) {
        // The default draw ignores index and ratio and copies the source region straight into the
        // destination.
        canvas.drawBitmap(catBitmap, srcRect, dstRect, paint);
    }

    public abstract Matrix getSaveMatrix(int index);

    /**
     * 用户多指时给图片做的旋转，缩放的一些操作
     */
    protected void setRotateValue(int index, double mDegree) {
    }

    protected abstract int getImageViewParamsIndex(int index);

    protected abstract void initialTotalRect(int[] originValue, int mNum);

    protected abstract void adjustLeftPoint(MyPoint myPoint, float dx);

    /**
     * Called once per cell from setValues with that cell's record offset.
     */
    protected void initialRotateParams(int[] originValue, int tempIndex,
                                       int index) {
    }

    public abstract void initialScaleLimitByIndex(Bitmap[] mCatBitmap, int i);

    public abstract boolean isDifferentBorder();

    protected Bitmap getProcessedBitmap(Context ct,
                                        Bitmap originBitmap, int index) {
        // The default returns the input bitmap itself, with no processing.
        return originBitmap;
    }

    protected JigsawImageView createJigsawImageView(Context context, int index) {
        // Creates a view without a clip path.
        return new JigsawImageView(context, (Path) null);
    }

    /**
     * 决定onTouch Down 事件的时候要不要把事件分派给最上面一层的ImageView
     */
    protected boolean shouldBringToFrontOnClick() {
        return true;
    }

    /**
     * mNum, totalWidth, totalHeight and the cover resource id are kept, but every per-cell array
     * is gone, so setScaleValue or retrunOriginal would fail until setValues runs again.
     */
    protected void release() {
        tlPoint = null;
        trPoint = null;
        blPoint = null;
        width = null;
        height = null;
        move_x = null;
        move_y = null;
        scale = null;
        rotate = null;
        scaleMax = null;
        scaleMin = null;
        scaleInitial = null;
        center_x = null;
        center_y = null;
        mCoverImagePath = null;

    }
}
