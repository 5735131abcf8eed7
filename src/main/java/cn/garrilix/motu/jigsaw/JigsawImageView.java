/*
 * Draws one cell of a jigsaw layout: the photo set through setImageBitmap, placed by the view's
 * image matrix and optionally cut to a mask bitmap, plus a highlight border while the cell is
 * hovered or in edit mode. The mask constructors allocate an offscreen buffer the size of the
 * mask. onDraw paints the rotated photo, or white, into that buffer, trims it with the mask in
 * DST_IN mode, and draws it at the view origin with the stored alpha. The hover and edit setters
 * invalidate the view so the border is redrawn.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alleno.photo.utils.MyPaint;
import cn.fenletra.motu.jigsaw.dragdrop.ImageCell;

import com.alleno.photo.R;

public class JigsawImageView extends ImageCell{
	
	private boolean isSelected = false;
	private boolean isMouseOver = false;
	private boolean isEditModel = false;
	private boolean isFreeModel = false;
	
	private Context context;
	
	private Path mClipPath = null;
	private Bitmap mMaskBitmap = null;
	private Bitmap mResultBitmap = null;
	private Canvas mResultCanvas = null;
	private MyPaint mMaskPaint = null;
	private MyPaint mPaintInMaskMode = null;
	private float mRotateDegree = 0;
	
	private Bitmap mBorderEdit = null; 
	private Bitmap mBorderOver = null;
	
	private Bitmap mBitmap = null;

	private float scaleRate;
	private Bitmap mScaleBitmap;
	
	public int bitmapWidth;
	public int bitmapHeight;
	
	private int mRadiusX = 0;
	 private int mRadiusY = 0;
	
	private boolean mEmboss = false;
	private MaskFilter mEmbossMaskFilter = null;
	
	private boolean mIsImageVisible = true;
	private int mAlpha = 0xff;
	
	public JigsawImageView(Context context) {
		super(context);
		this.context = context;
		
		// The accessoryoperater resource must be a bitmap drawable, or the cast fails; every other
		// constructor delegates here, so this runs for all of them.
		mScaleBitmap =  ((BitmapDrawable)context.getResources().getDrawable(R.drawable.accessoryoperater)).getBitmap();
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	public JigsawImageView(Context context, int radiusX, int radiusY, boolean emboss){
		this(context);
		mRadiusX = radiusX;
		mRadiusY = radiusY;
		// The clip path is created only when both radii are positive; otherwise onDraw strokes the
		// view's full rectangle for the border.
		if (mRadiusX > 0 && mRadiusY > 0) {
			mClipPath = new Path();
		}
		mEmboss = emboss;
		if (mEmboss) {
			mEmbossMaskFilter = new EmbossMaskFilter(new float[]{1f, 1f, 1f }, 0.5f, 9f, 0.5f);
		}
	}
	
	public JigsawImageView(Context context, Path clipPath) {
		this(context);
		mClipPath = clipPath;
	}
	
	public JigsawImageView(Context context, Bitmap maskBitmap, float rotate) {
		this(context);
		mMaskBitmap = maskBitmap;
		// maskBitmap must be non-null; the result buffer matches its size, so the masked photo
		// covers that area from the view's top-left corner whatever the view's own size.
		mResultBitmap = Bitmap.createBitmap(mMaskBitmap.getWidth(), mMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		mResultCanvas = new Canvas(mResultBitmap);
		// mask图像使用DST_IN 模式和原图像混合
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		mMaskPaint = new MyPaint();
		mMaskPaint.setXfermode(mode);
		
		mPaintInMaskMode = new MyPaint();
		mRotateDegree = rotate; 
	}
	
	public JigsawImageView(Context context, Bitmap maskBitmap, float rotate, Bitmap borderEdit, Bitmap borderOver) {
		this(context, maskBitmap, rotate);
		mRotateDegree = rotate;
		mBorderEdit = borderEdit;
		mBorderOver = borderOver;
	}
	
	public void setSelected(boolean tag) {
		if(tag != isSelected) {
			isSelected = tag;
			invalidate();
		}
		
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// Keeps its own reference because onDraw composites this bitmap by hand when a mask is
		// set.
		mBitmap = bitmap;
	}
	
	protected void onDraw(Canvas canvas) {
		// Each draw first clears the reused buffer; without that, pixels from the previous draw
		// would remain wherever the new photo does not cover.
		if (mBitmap != null && mMaskBitmap != null) {
			Matrix mMatrix = new Matrix(getImageMatrix());
			// The rotation is applied in bitmap coordinates, around the photo's centre, before the
			// view's image matrix.
			mMatrix.preRotate(mRotateDegree, mBitmap.getWidth()/2, mBitmap.getHeight()/2);

			// 根据mask和被裁剪图像画出最终结果
			mResultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (mIsImageVisible) {
				mResultCanvas.drawBitmap(mBitmap, mMatrix, null);	
			} else {
				mResultCanvas.drawColor(Color.WHITE);
			}			
			mResultCanvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);
			// Alpha from setAlpha is applied here because the composited buffer is drawn with this
			// paint rather than by ImageView.
			mPaintInMaskMode.setAlpha(mAlpha);
			canvas.drawBitmap(mResultBitmap, 0, 0, mPaintInMaskMode);			
		}
		
		int width = this.getWidth();
		int height = this.getHeight();
		MyPaint pen = new MyPaint();
		pen.setStrokeWidth(15.0f);
		pen.setStyle(Paint.Style.STROKE);
		
		// Hover takes precedence over edit mode. Each branch prefers the clip path, then the
		// matching border bitmap, then a 15 pixel stroked rectangle around the whole view.
		if(isMouseOver) {
			// 鼠标悬浮时
			pen.setColor(context.getResources().getColor(R.color.jigsaw_choose));
			if (mClipPath != null) {
				canvas.drawPath(mClipPath, pen);
			} 
			else if (mBorderOver != null) {
				canvas.drawBitmap(mBorderOver, 0 ,0, null);
			} else {
				canvas.drawRect(new RectF(0,0,width,height), pen);
			}
		}
		else if(isEditModel()) {
			// 编辑模式
			pen.setColor(context.getResources().getColor(R.color.jigsaw_edit));
			
			if (mClipPath != null) {
				canvas.drawPath(mClipPath, pen);
			} else if (mBorderEdit != null) {
				canvas.drawBitmap(mBorderEdit, 0 ,0, null);
			} else{
			canvas.drawRect(new RectF(0,0,width,height), pen);
			}
		}
	}
	/**
	 * 透明处理
	 */
	public void setAlpha(int alpha) {
		// The value is also kept in mAlpha for the masked drawing path, where it is passed to
		// Paint.setAlpha in the 0 to 255 range.
		super.setAlpha(alpha);
		mAlpha =  alpha;
	}
	
	public void setMouseOver(boolean flag) {
		if(flag != isMouseOver) {
			isMouseOver = flag;			
			invalidate();
		}
		
	}
	
	public void setFreeModel(boolean flag) {
		if (isFreeModel != flag) {
			isFreeModel = flag;
			invalidate();
		}
	}

	public void setEditModel(boolean flag) {
		// Unlike the other setters, this one invalidates even when the flag is unchanged.
		isEditModel = flag;
		invalidate();
	}

	public boolean isEditModel() {
		return isEditModel;
	}

	public void setScaleRate(float rate) {
		scaleRate = rate;
	}
	
	public float getScaleRate() {
		return scaleRate;
	}
	
	public boolean getSelected() {
		return isSelected;
	}
	
	public void setImageVisible(boolean visible) {
		// Takes effect only on the next draw, since no invalidate is issued here.
		mIsImageVisible = visible;
	}
}
