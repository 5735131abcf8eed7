/*
 * Supplies the free-layout variant of Params. Each view occupies five ints in the shared parameter
 * array, with its rotation in the fifth slot. The canvas size is picked from a template type flag
 * in the array's last element. Rotation accumulates across calls. Scale limits for each image are
 * computed from the bitmap size relative to its frame and to the preview layout.
 */
package cn.garrilix.motu.jigsaw;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.garrilix.lib.advanceedit.brush.MyPoint;

import com.alleno.photo.phonecase.CasePreviewActivity;

public class FreeParams extends Params {
	
	private static final int SQUARE_WIDTH = 500;
	private static final int SQUARE_HEIGHT = 500;
	
	private static final int RECTANGLE_WIDTH = 480;
	private static final int RECTANGLE_HEIGHT = 660;
	
	private static final float MIN_SCALE = 100;

	@Override
	protected void adjustLeftPoint(MyPoint downPoint, float scaleRate) {
	}

	@Override
	public Matrix getSaveMatrix(int idx) {
		return null;
	}

	/**
	 * 每个视图在参数数组中占5个值
	 */
	@Override
	protected int getImageViewParamsIndex(int idx) {
		// Example: view 2's parameters start at offset 10, and its rotation is read from offset
		// 14.
		return idx * 5;
	}

	@Override
	protected void initialRotateParams(int[] viewParams, int offset, int idx) {
		// 自由画框的旋转角度由参数指定
		this.rotate[idx] = viewParams[offset + 4];
	}

	@Override
	protected void initialTotalRect(int[] viewParams, int offset) {
		// 使用模版类型规定界面分辨率
		if (viewParams[viewParams.length - 1] == 1) {
			totalWidth = RECTANGLE_WIDTH;
			totalHeight = RECTANGLE_HEIGHT;
		}
		else {
			totalWidth = SQUARE_WIDTH;
			totalHeight = SQUARE_HEIGHT;
		}
	}

	@Override
	protected void setRotateValue(int idx, double degree) {
		// Adds to the current angle rather than replacing it, so degree is a change relative to
		// the present rotation.
		this.rotate[idx] += (float) degree;
	}

	@Override
	public boolean isDifferentBorder() {
		return false;
	}

	@Override
	public void setSmallBorder(int idx) {
		this.isSmallBorder = true;
	}

	/**
	 * 初始化指定索引的放大倍率限制，因为是大自由模版框，放大限制将不和单独模版框保持一致
	 */
	@Override
	public void initialScaleLimitByIndex(Bitmap[] bitmaps, int idx) {	
		int bitmapWidth = bitmaps[idx].getWidth();
		int bitmapHeight = bitmaps[idx].getHeight();
		float scaleWidth = (float)width[idx]/bitmapWidth;
		float scaleHeight = (float)height[idx]/bitmapHeight;
		
		float scaleLimitWidth = 0;
		float scaleLimitHeight = 0;
		
		// scaleMax and scaleMin are relative to the initial fit: multiplied by scaleInitial, they
		// make the bitmap just fit the preview layout, or shrink its longer side to MIN_SCALE
		// pixels. Example: frame 200x300 and bitmap 400x600 give scaleInitial 0.5 and scaleMin
		// min(100/400/0.5, 100/600/0.5) = 0.333, and 0.333 x 0.5 x 600 = 100.
		scaleLimitWidth = CasePreviewActivity.layoutWidth/(float)bitmapWidth/Math.min(scaleWidth, scaleHeight);
    	scaleLimitHeight = CasePreviewActivity.layoutHeight/(float)bitmapHeight/Math.min(scaleWidth, scaleHeight);
    	this.scaleMax[idx] = Math.min(scaleLimitWidth, scaleLimitHeight);
    	// 修改最小缩小倍率，按MIN_SCALE大小计算
    	scaleLimitWidth = MIN_SCALE/(float)bitmapWidth/Math.min(scaleWidth, scaleHeight);
    	scaleLimitHeight  = MIN_SCALE/(float)bitmapHeight/Math.min(scaleWidth, scaleHeight);

		this.scaleMin[idx] = Math.min(scaleLimitWidth, scaleLimitHeight);
    	this.scaleInitial[idx] = Math.min(scaleWidth, scaleHeight);
	}

}
