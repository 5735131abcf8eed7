/*
 * Lays out a photo-collage template by reading a typed-array resource of per-cell integer arrays
 * and scaling them to fit the target view. setValues must run first: it sizes the whole template,
 * then fills the per-cell geometry arrays of Params (corners, size, centre, scale limits) and
 * builds one TemplateCallback per cell. Later calls for hit testing, view creation, bitmap
 * processing and saved-bitmap drawing are forwarded to the callback for that cell index. release
 * frees every callback and drops the array, after which the forwarding methods return null or do
 * nothing.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import cn.garrilix.lib.advanceedit.brush.MyPoint;
import com.alleno.photo.utils.MyPaint;

import com.alleno.photo.R;

import java.io.IOException;
import java.io.InputStream;

public class TemplateParams extends Params {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_POLYGON = 2;
    public static final int TYPE_MASK = 3;

	/**
	 * Bounds applied per cell by initialScaleLimitByIndex; setValues uses its own 2.0 and 0.3
	 * limits instead.
	 */
	private static final float SCALE_MAX = 2.0f;
	private static final float SCALE_MIN = 1.0f;

	/**
	 * One entry per cell, filled in setValues; null before that and after release.
	 */
	private TemplateCallback[] mTemplateCallbacks = null;
    private boolean mHasFilterEffect = false;

	/**
	 * Per-cell behaviour for one template type; createTemplate picks the implementation from the
	 * first integer of the cell's resource array.
	 */
	public static interface TemplateCallback {
		boolean containsIndex(Params params, int index, int x, int y);
		JigsawImageView createJigsawImageView(Context context);
		void drawSavedBitmap(Canvas canvas, Bitmap bitmap, Rect src, Rect dst, MyPaint paint, float scale);
		void readParams(Context context, int resID, int borderWidth, MyPoint tlPoint, float ratio, int border);
		Bitmap getProcessedBitmap(Context context, Bitmap srcBitmap);
		boolean canProcessTouchIndex();
		void release();
        boolean hasFilterEffect();
	}

	@Override
	protected void initialTotalRect(int[] params, int ImageNum) {
		for (int i = 0; i < ImageNum; i++) {
			int index = getImageViewParamsIndex(i);
			if (totalWidth < params[index + 2] + params[index] / 2 + 2 * PADDING_WIDTH) {
				totalWidth = params[index + 2] + params[index] / 2 + 2 * PADDING_WIDTH;
			}
			if (totalHeight < params[index + 3] + params[index + 1] / 2 + 2 * PADDING_WIDTH) {
				totalHeight = params[index + 3] + params[index + 1] / 2 + 2 * PADDING_WIDTH;
			}
		}
	}

	/**
	 * Same extent rule as above, but each cell's array comes from the typed array, where index 0
	 * is the template type, 1 and 2 are width and height, and 3 and 4 are the centre.
	 */
	private void initialTotalRect(Resources res, TypedArray imagelist, int ImageNum) {
		for (int i = 0; i < ImageNum; i++) {
			int[] params = res.getIntArray(imagelist.getResourceId(getImageViewParamsIndex(i), 0));
			if (totalWidth < params[3] + params[1] / 2 + 2 * PADDING_WIDTH) {
				totalWidth = params[3] + params[1] / 2 + 2 * PADDING_WIDTH;
			}
			if (totalHeight < params[4] + params[2] / 2 + 2 * PADDING_WIDTH) {
				totalHeight = params[4] + params[2] / 2 + 2 * PADDING_WIDTH;
			}
		}
	}

	@Override
	public Matrix getSaveMatrix(int index) {
		Matrix matrix = new Matrix();
		// Saved output is positioned by translation only, to the cell's top-left corner.
		matrix.setTranslate(tlPoint[index].x, tlPoint[index].y);
		return matrix;
	}

	@Override
	public void setSmallBorder(int border) {
		// A border of 0 makes setValues halve the padding.
		if (border == 0) {
			isSmallBorder = true;
		} else {
			isSmallBorder = false;
		}
	}

	@Override
	public void initialScaleLimitByIndex(Bitmap[] originalBitmaps, int i) {
		scaleMax[i] = SCALE_MAX;
		scaleMin[i] = SCALE_MIN;

		if (originalBitmaps == null || originalBitmaps[i] == null) {
			return;
		}
		int originalImageWidth = originalBitmaps[i].getWidth();
		int originalImageHeight = originalBitmaps[i].getHeight();
		float cx = (float) width[i] / originalImageWidth;
		float cy = (float) height[i] / originalImageHeight;
		// Taking the larger ratio makes the image cover the cell. For a 200x100 cell and a 400x400
		// bitmap, cx is 0.5 and cy is 0.25, so 0.5 scales the image to 200x200, which fills both
		// sides.
		scaleInitial[i] = Math.max(cx, cy);
	}

	@Override
	protected void adjustLeftPoint(MyPoint point, float border) {
		point.x += border;
		point.y += border;
	}

	@Override
	public void setValues(Context context, int resID, int Width, int Height) {
		if(context == null) return;
		Resources res = context.getResources();
		TypedArray imagelist = res.obtainTypedArray(resID);

		// 间隔宽度
		PADDING_WIDTH = (int)context.getResources().getDimension(R.dimen.jigsaw_border);
		if (isSmallBorder) {
			PADDING_WIDTH /= 2;
		}
		int border = PADDING_WIDTH;

		mNum = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(context);
		// An extra entry after the cell entries names an asset image whose pixel size becomes the
		// template size; only its bounds are decoded, and then no border offset is applied.
		if(imagelist.length() > mNum) {
			mCoverImagePath = imagelist.getString(mNum);

			BitmapFactory.Options opts = new BitmapFactory.Options(); 
			opts.inJustDecodeBounds = true; 
			opts.inScaled = false;
	        try {
	            InputStream is = context.getAssets().open(mCoverImagePath);
	            try {
	                BitmapFactory.decodeStream(is, null, opts);
	            } finally {
	                is.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } 
	        totalWidth = opts.outWidth;
	        totalHeight = opts.outHeight;

	        border = 0;
		} else {
			initialTotalRect(res, imagelist, mNum);
		}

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
		mTemplateCallbacks = new TemplateCallback[mNum];

		// Uses the smaller ratio so the template fits inside Width x Height. For a 1000x800
		// template in a 500x500 view, the ratios are 0.5 and 0.625, so 0.5 gives 500x400.
		float X_ratio = (float) Width / totalWidth;
		float Y_ratio = (float) Height / totalHeight;
		float ratio = X_ratio;
		if (Y_ratio < X_ratio) {
			ratio = Y_ratio;
		}
		totalWidth = (int) (totalWidth * ratio);
		totalHeight = (int) (totalHeight * ratio);
		for (int i = 0; i < mNum; i++) {
			int itemId = imagelist.getResourceId(getImageViewParamsIndex(i), 0);
			int[] params = res.getIntArray(itemId);

			TemplateCallback callback = createTemplate(params[0]);
			mTemplateCallbacks[i] = callback;

			tlPoint[i] = new MyPoint();
			trPoint[i] = new MyPoint();
			blPoint[i] = new MyPoint();
			width[i] = (int) (params[1] * ratio);
			height[i] = (int) (params[2] * ratio);
			// 往中心点移动图片长宽的1/2
			tlPoint[i].x = params[3] * ratio - width[i] / 2;
			tlPoint[i].y = params[4] * ratio - height[i] / 2;
			adjustLeftPoint(tlPoint[i], border * ratio);
			// view，以左上角为中心进行缩放，这里让它的中心点的放置于目标的中心点
			center_x[i] = (int) (tlPoint[i].x + width[i] / 2);
			center_y[i] = (int) (tlPoint[i].y + height[i] / 2);

			trPoint[i].x = tlPoint[i].x + width[i];
			trPoint[i].y = tlPoint[i].y;
			blPoint[i].x = tlPoint[i].x;
			blPoint[i].y = tlPoint[i].y + height[i];

			move_x[i] = 0;
			move_y[i] = 0;
			scale[i] = 1.0f;
			scaleMax[i] = 2.0f;
			scaleMin[i] = 0.3f;
			callback.readParams(context, itemId, 5, tlPoint[i], ratio, border);
            // The flag only ever goes from false to true, so it reports whether any cell has a
            // filter effect.
            if (!mHasFilterEffect && callback.hasFilterEffect()) {
                mHasFilterEffect = true;
            }
		}
		// Recycled only after the loop, because every cell still reads its resource id from the
		// typed array.
		imagelist.recycle();
	}

	@Override
	public int containsIndex(int[] ImageviewIndex, float x, float y) {
		// Candidates are visited in ImageviewIndex order. The first null or non-touch-capable
		// callback reached hands the whole test to the base class.
		if (mTemplateCallbacks != null && mTemplateCallbacks.length != 0) {
			for (int i = 0; i < mTemplateCallbacks.length; i++) {
				TemplateCallback callback = mTemplateCallbacks[ImageviewIndex[i]];
				if(callback != null && callback.canProcessTouchIndex()){
					if(callback.containsIndex(this, ImageviewIndex[i], (int)x, (int)y)){
						return ImageviewIndex[i];
					}
				}else {
					return super.containsIndex(ImageviewIndex, x, y);
				}
			}
			// 点击到触控点以外区域不处理
			return -1;
		}else {
			return super.containsIndex(ImageviewIndex, x, y);
		}
	}

	@Override
	protected void drawSavedBitmap(int index, Canvas canvas, Bitmap originalBitmap, Rect src, Rect dst, MyPaint paint, float scale) {
		if (mTemplateCallbacks == null) {
			return;
		}
		TemplateCallback callback = mTemplateCallbacks[index];
		if (callback != null) {
			callback.drawSavedBitmap(canvas, originalBitmap, src, dst, paint, scale);
		}
	}

	@Override
	protected JigsawImageView createJigsawImageView(Context context, int index) {
		if (mTemplateCallbacks != null && index >= 0 && index < mTemplateCallbacks.length) {
			return mTemplateCallbacks[index].createJigsawImageView(context);
		}
		return null;
	}

	@Override
	protected int getImageViewParamsIndex(int index) {
		return index;
	}

	@Override
	protected boolean shouldBringToFrontOnClick() {
		return false;
	}

	@Override
	public boolean isDifferentBorder() {
		return true;
	}

	@Override
	protected Bitmap getProcessedBitmap(Context context, Bitmap srcBitmap, int index) {
		if (mTemplateCallbacks != null && index >= 0 && index < mTemplateCallbacks.length) {
			return mTemplateCallbacks[index].getProcessedBitmap(context, srcBitmap);
		}
		return null;
	}

    @Override
    protected boolean hasFilterEffect() {
        return mHasFilterEffect;
    }

	@Override
	protected void release() {
		super.release();
		if (mTemplateCallbacks != null && mTemplateCallbacks.length > 0) {
			for (TemplateCallback callback : mTemplateCallbacks) {
				if (callback != null) {
					callback.release();
				}
			}
		}
		mTemplateCallbacks = null;
	}

	/**
	 * Only TYPE_MASK gives a callback here; every other id gives null.
	 */
	private TemplateCallback createTemplate(int templateId) {
		switch (templateId) {
		case 1:
		    return null;
		case 2:
		    return null;
		case TYPE_MASK:
			return new MaskTemplate();
		default:
			return null;
		}
	}

}
