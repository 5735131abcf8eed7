/*
 * Controller for template mode: cells are fixed rectangles placed by margins, pictures pan inside
 * their cell without leaving an uncovered edge, and edit mode is available. getMoveAdjust pins the
 * picture offset and writes the pinned value back into Params. saveImage recovers each cell's
 * visible bitmap region from the view's image matrix and draws it into the save canvas scaled by
 * ratioToSave, following mPicOrder.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrilix.lib.BitmapConstructor;
import cn.garrilix.lib.OwnNinePatchImage;
import cn.garrilix.lib.advanceedit.brush.MyPoint;
import com.alleno.photo.utils.MyPaint;

import com.alleno.photo.R;
import com.alleno.photo.phonecase.CasePreviewActivity;

public class TemplateController extends TemplateAndFreeController {

    @Override
    public void initialListener(View workingView, TemplateAndFreeEventHandler controller) {
        // The same handler receives both touch and long-click events.
        workingView.setOnTouchListener(controller);
        workingView.setOnLongClickListener(controller);
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams(MyPoint leftUpPoint, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Margins come from the cell's top-left corner, truncated to int.
        params.leftMargin = (int) leftUpPoint.x;
        params.topMargin = (int) leftUpPoint.y;
        return params;
    }
    
    @Override
    public Point getMoveAdjust(Point point, Params params, int index, Rect displayRect) {
        // Keeps the scaled picture covering the cell and writes back move_x or move_y so the
        // stored offset matches the pinned position. Example: cell 300, displayed 400, move_x 80:
        // point.x = -50 + 80 = 30 > 0, so point.x becomes 0 and move_x becomes 50.
        if (point.x > 0) {
            point.x = 0;
            params.move_x[index] = -(params.width[index] - displayRect.width()) / 2;
        }
        if (point.x + displayRect.width() < params.width[index]) {
            point.x = params.width[index] - displayRect.width();
            params.move_x[index] = (params.width[index] - displayRect.width()) / 2;
        }

        if (point.y > 0) {
            point.y = 0;
            params.move_y[index] = -(params.height[index] - displayRect.height()) / 2;
        }

        if (point.y + displayRect.height() < params.height[index]) {
            point.y = params.height[index] - displayRect.height();
            params.move_y[index] = (params.height[index] - displayRect.height()) / 2;
        }
        return point;
    }

    @Override
    public void setJigsawImageViewState(JigsawImageView immediateView) {
        immediateView.setFreeModel(false);
    }

    @Override
    public int getTouchIndex(JigsawImageView[] mJigsawImageView, MyPoint myPoint,
            Bitmap[] mJigsawBitmap, Params imageViewParams) {
        // Hit testing uses only the cell rectangles; the views and bitmaps are not consulted.
        return imageViewParams.containsIndex(mPicOrder, myPoint.x, myPoint.y);
    }

    public TemplateController(Context context) {
        super(context);
    }

    @Override
    public Params getParams() {
        // Returns a new TemplateParams on every call.
        return new TemplateParams();
    }

    @Override
    public boolean isScaleModel() {
        return false;
    }

    @Override
    public boolean hasEditModel() {
        return true;
    }

    @Override
    public int getBgId() {
        return 0;
    }

    @Override
    public Bitmap getBgBitmap(Context ct, int bgId) {
        // Builds the background from a nine-patch asset folder named by bgId, with PADDING_WIDTH
        // as the border and sized to the preview activity's layout dimensions.
        return BitmapConstructor.constructBitmap(new OwnNinePatchImage(ct, "jiagsaw/" + bgId + "/",
                true), Params.PADDING_WIDTH, CasePreviewActivity.layoutWidth,
                CasePreviewActivity.layoutHeight);
    }

    @Override
    public void saveImage(float ratioToSave, JigsawImageView[] mJigsawImageView, Bitmap[] mJigsawBitmap,
            Params mImageViewParams, Canvas mSavedImageCanvas) {

        MyPaint paint = new MyPaint();

        // With mPicOrder as [n-1..0], walking i down draws cell 0 first and cell n-1 last, on top.
        // The bitmap array must be no longer than mPicOrder.
        for (int i = mJigsawBitmap.length - 1; i >= 0; i--) {
            int index = mPicOrder[i];
            Rect srcRect = new Rect();
            float[] value = new float[9];
            // value[0] is the x scale and value[2], value[5] the translations; the y scale is
            // assumed equal to value[0].
            mJigsawImageView[index].getImageMatrix().getValues(value);
            int r_width = mJigsawBitmap[index].getWidth();
            int r_height = mJigsawBitmap[index].getHeight();
            float transX = -value[2];
            // This reduces to transX / value[0]. Example: scale 0.5 and translation -50 give left
            // 100; a 300-wide cell gives right 100 + 600 = 700, then clamped to the bitmap width.
            srcRect.left = (int) (r_width * (transX / (value[0] * r_width)));
            float transY = -value[5];
            srcRect.top = (int) (r_height * (transY / (value[0] * r_height)));
            srcRect.right = (int) (srcRect.left + mImageViewParams.width[index] / value[0]);
            srcRect.bottom = (int) (srcRect.top + mImageViewParams.height[index] / value[0]);
            // Clamping keeps the source inside the bitmap when the picture does not fill the cell
            // edge.
            if (srcRect.left < 0)
                srcRect.left = 0;
            if (srcRect.top < 0)
                srcRect.top = 0;
            if (srcRect.bottom > r_height)
                srcRect.bottom = r_height;
            if (srcRect.right > r_width)
                srcRect.right = r_width;
            Rect dstRect = new Rect();
            // The destination is the cell rectangle scaled to the save size. Example: ratio 2,
            // top-left (10,20), cell 300x400 gives (20,40,620,840).
            dstRect.left = (int) (mImageViewParams.tlPoint[index].x * ratioToSave);
            dstRect.top = (int) (mImageViewParams.tlPoint[index].y * ratioToSave);
            dstRect.right = dstRect.left + (int) (mImageViewParams.width[index] * ratioToSave);
            dstRect.bottom = dstRect.top + (int) (mImageViewParams.height[index] * ratioToSave);
            mImageViewParams.drawSavedBitmap(index, mSavedImageCanvas, mJigsawBitmap[index],
                    srcRect, dstRect, paint, ratioToSave);
        }
    }

    @Override
    public int getLayoutId() {
        return R.array.case_hard_samsung_galaxys4;
    }
}
