/*
 * Implements a template cell that crops its photo with a mask image. readParams loads the mask and
 * optional border images from assets, scales them by the display scale, and reads the rotation,
 * filter name and hit color from a typed array. The view, the hit test and the save path then
 * share these values. On screen, the mask and border bitmaps are handed to a JigsawImageView; when
 * saving, the mask is resized from its original dimensions and applied to the rotated source in
 * DST_IN mode. release recycles the bitmaps.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cn.garrilix.lib.ResourceFactory;
import cn.garrilix.lib.advanceedit.brush.MyPoint;
import com.alleno.photo.utils.MyPaint;

import java.io.IOException;
import java.io.InputStream;

public class MaskTemplate implements TemplateParams.TemplateCallback {
	private Bitmap mMaskBitmap = null;
	private float mRoateDegree = 0;
	private String mFilterType = null;
    int mMaskColor = Color.parseColor("#FF000000");
    
	private Bitmap mBorderEditMode = null; 
	private Bitmap mBorderMouseOver = null;
	
	/**
	 * Size of the mask asset before scaling, so drawSavedBitmap can size the mask from the asset's
	 * own dimensions rather than the display scale.
	 */
	int originalWidth = 0;
	int originalHeight = 0;
	
	@Override
	public void readParams(Context context, int templateId, int curIndex,
			MyPoint pos, float scale, int Drawable) {
		TypedArray array = context.getResources().obtainTypedArray(templateId);
		int arrayIndex = curIndex;
		
		// mask, borderEdit, borderOver, 滤镜, 旋转角度, color
		
		InputStream is = null;
		// Entries from curIndex are read in order: the mask asset name, then the optional edit
		// border, hover border, filter name, rotation and mask color. Each optional entry is read
		// only if the array still has an element left.
		String fileName = array.getString(arrayIndex++);
		try {
			is = context.getAssets().open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		originalWidth = bitmap.getWidth();
		originalHeight = bitmap.getHeight();
		// Example: a 200 by 300 mask with scale 0.5 becomes 100 by 150, and both border images are
		// scaled to that same size.
		int bmWidth = (int)(bitmap.getWidth() * scale);
		int bmHeight = (int)(bitmap.getHeight() * scale);
		mMaskBitmap = Bitmap.createScaledBitmap(bitmap, bmWidth, bmHeight, true);
		// createScaledBitmap can return the input itself when the size is unchanged, so recycling
		// is skipped then to keep the mask alive.
		if (bitmap != mMaskBitmap) {
			bitmap.recycle();
		}
		
		if (arrayIndex < array.length()) {
			fileName = array.getString(arrayIndex++);
			Bitmap bmp = ResourceFactory.createAssetScaledBitmap(context, fileName, bmWidth, bmHeight);
			if (bmp != null) {
				mBorderEditMode = bmp;
			}
		}
		
		if (arrayIndex < array.length()) {
			fileName = array.getString(arrayIndex++);
			Bitmap bmp = ResourceFactory.createAssetScaledBitmap(context, fileName, bmWidth, bmHeight);
			if (bmp != null) {
				mBorderMouseOver = bmp;
			}
		}

		if (arrayIndex < array.length()) {
			mFilterType = array.getString(arrayIndex++);
		}
		if (arrayIndex < array.length()) {
			mRoateDegree = array.getInt(arrayIndex++, 0);
		}
		if (arrayIndex < array.length()) {
			mMaskColor = array.getColor(arrayIndex++, 0);
		}
		array.recycle();
	}

	@Override
	public boolean canProcessTouchIndex() {
		return true;
	}

	@Override
	public boolean containsIndex(Params params, int idx, int x, int y) {
		// The touch point is made relative to the cell's top-left corner; for example, corner
		// (100, 50) and touch (130, 70) test mask pixel (30, 20).
		int localX = (int)(x - params.tlPoint[idx].x);
		int localY = (int)(y - params.tlPoint[idx].y);
		
		if (localX >= 0 && localY>= 0 
				&& localX < mMaskBitmap.getWidth() 
				&& localY < mMaskBitmap.getHeight() ) {
			int color = mMaskBitmap.getPixel(localX, localY);
			// A pixel matching the mask color exactly, or only its alpha, counts as a hit; with
			// the default opaque black, any fully opaque mask pixel is inside.
			if (color == mMaskColor) {
				return true;
			} else if (Color.alpha(color) == Color.alpha(mMaskColor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Bitmap getProcessedBitmap(Context context, Bitmap sourceBitmap) {
		return sourceBitmap;
	}

	@Override
	public void drawSavedBitmap(Canvas mCanvas, Bitmap srcBitmap,
			Rect frameRect, Rect maskRectWithRadio, MyPaint mPaint, float ratio) {

		// Example: an original size of 200 by 300 with ratio 2 gives a 400 by 600 mask.
		Bitmap maskBitmap = Bitmap.createScaledBitmap(mMaskBitmap, (int)(originalWidth * ratio), (int)(originalHeight * ratio), false);
		
		android.graphics.Bitmap target = android.graphics.Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas targetCanvas = new android.graphics.Canvas(target);
        
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// The source is rotated about its centre onto a transparent buffer of its own size; the
		// mask then trims it inside maskRectWithRadio, and only that region is copied to
		// frameRect.
		matrix.setRotate(mRoateDegree, srcBitmap.getWidth()/2, srcBitmap.getHeight()/2);
		targetCanvas.drawBitmap(srcBitmap, matrix, mPaint);
 		
 		// 用mask以DST_IN模式裁剪图像
 		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		targetCanvas.drawBitmap(maskBitmap, null, maskRectWithRadio, paint);
		mCanvas.drawBitmap(target, maskRectWithRadio, frameRect, mPaint);
	}

	@Override
	public void release() {
		// Each bitmap is set to null after recycling, so a second release call does nothing.
		if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
		if (mBorderEditMode != null && !mBorderEditMode.isRecycled()) {
			mBorderEditMode.recycle();
			mBorderEditMode = null;
		}
		if (mBorderMouseOver != null && !mBorderMouseOver.isRecycled()) {
			mBorderMouseOver.recycle();
			mBorderMouseOver = null;
		}
		mFilterType = null;
	}

	@Override
	public boolean hasFilterEffect() {
		return mFilterType != null && mFilterType.length() > 0; 
	}

	@Override
	public JigsawImageView createJigsawImageView(Context context) {
		// The view receives these same bitmap objects, so they must stay unrecycled while the view
		// is shown.
		return new JigsawImageView(context, mMaskBitmap, mRoateDegree, mBorderEditMode, mBorderMouseOver);
	}

}
