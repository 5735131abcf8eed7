/*
 * Builds and drives a photo collage inside a RelativeLayout supplied by the host, through the
 * TemplateAndFreeOperation callbacks. A TemplateAndFreeController supplies cell geometry,
 * matrices, hit tests and rendering, and a Params object holds each cell's position, move, scale
 * and rotation. Construction resolves the params, then a worker thread prepares the bitmaps and
 * posts its result to the handler; afterOpenImage turns that result into a quit or into building
 * the background, one JigsawImageView per selected photo and an optional cover. Touch handlers
 * then move, scale, rotate or swap cells by updating Params and reapplying matrices, and the edit
 * methods replace, filter or rotate the cell at mEditImageIndex. The bitmaps array,
 * mJigsawImageViews and JigsawPhotoManager's selected list are all indexed by cell, so every
 * change to one has to keep the other two in step.
 */
package cn.garrilix.motu.jigsaw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.PointsCaculation;
import cn.garrilix.lib.ResourceFactory;
import cn.garrilix.lib.RotateOrFlipType;
import cn.garrilix.lib.advanceedit.brush.MyPoint;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;
import com.alleno.photo.utils.MyPaint;
import cn.garrilix.motu.photowonder.FileControl;
import cn.fenletra.motu.jigsaw.dragdrop.DragController;
import cn.fenletra.motu.jigsaw.dragdrop.ItemType;

import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.phonecase.CasePreviewActivity;

import java.io.FileNotFoundException;

/**
 * Owns the bitmaps it decodes and the cover and background bitmaps, and recycles them when they
 * are replaced; release() frees whatever is left.
 */
public class TemplateAndFreeLayout {
	/**
	 * Side of the square hit box around the bitmap's bottom-right corner, in screen pixels.
	 * getScaleButtonDown divides it by the view's scale rate to get bitmap pixels, so at scale 0.5
	 * the box is 180 bitmap pixels wide.
	 */
	public static final int SCALE_BUTTON_WIDTH = 90;

	/**
	 * Callbacks the host provides. Messages posted to the handler carry one of the first five
	 * codes in Message.what and OPEN_SUCCESS or OPEN_FAIL in arg1, so the two zero values never
	 * share a field.
	 */
	public interface TemplateAndFreeOperation {
		public static final int TEMPLATE_FREE_IMAGE_OPEN = 0;
		public static final int JOINT_IMAGE_OPEN = 1;
		public static final int SAVE_IMAGE = 2;
		public static final int TEMPLATE_FREE_FILTER_APPLY = 3;
		public static final int SET_TITLE = 4;
		public static final int OPEN_SUCCESS = 0;
		public static final int OPEN_FAIL = 1;

		public Context getContext();
		public void quitByBitmapExceed();
		public void afterLoad();
		public int getSelectIndexLayout();
		public RelativeLayout getCaseLayout();
		public RelativeLayout getJigsawLayout();
		public RelativeLayout getStickerLayout();
		public ImageView getBorderLayout();
		public ImageView getLineLayout();
		public int getLayoutWidth();
		public int getLayoutHeight();
		public int getLayoutTypeId();
		public int getXmlID();
		/**
		 * setEditModel(int, int, int) passes the touch x and y here.
		 */
		public boolean startEditModel(int tag, int mode);
		public void stopEditModel();
	}

	/**
	 * Offset added to the template resource id when the first layout is built and when the
	 * controller changes.
	 */
	private static final int START_INDEX = 0;
	private TemplateAndFreeOperation mTemplateAndFreeOperation;
	/**
	 * One entry per selected photo, at the same index as the view and the selected-list entry; an
	 * entry is null while its cell has no photo.
	 */
	private Bitmap[] bitmaps;
	public Params mImageViewParams;
	private Handler mHandler;

	private RelativeLayout mFramLayoutInner;
	private ImageView mImageView_background;
	private JigsawImageView[] mJigsawImageViews;
	private TemplateAndFreeController mJigsawLayoutController;
	private DragController mDragController;
	private ImageView mCoverImage = null;
	public Bitmap mCoverBitmap = null;
	/**
	 * Translucent copy that follows the finger during a drag-to-swap; it is non-null only between
	 * the first handleImageMove and handleImageUp.
	 */
	private JigsawImageView mDuplicateImageView = null;

	/**
	 * Gesture state captured by handleScaleButtonDown and read by handleScaleButtonMove: the last
	 * touch angle around the cell centre, the touch distance at press, and the bitmap diagonal
	 * unscaled and as displayed.
	 */
	private double mPreAngle;
	private double mMouseDownDistance, mMouseDownActualSize, mOriginalBitmapSize;
	private Context mJigsawActivity;
	/**
	 * Cell currently highlighted as the drop target of a drag, or -1 when none is.
	 */
	private int mPicChangeId = -1;

	public Bitmap mBackgroundBitmap;
	/**
	 * When true the background is the bitmap handed in and no small border is used; when false the
	 * local background index in bgResourceIndex applies.
	 */
	public boolean mIsDownload = false;
	private void setmImageViewParams(Params mImageViewParams) {
		this.mImageViewParams = mImageViewParams;
	}

	public Params getmImageViewParams() {
		return mImageViewParams;
	}
	
	//当前边框资源下标
	private int bgResourceIndex  = 0;
	private ProgressDialog mProgressDialog = null;
	
	//编辑模式下的在bitmaps中对应的编辑图片的下标
	private int mEditImageIndex = -1;
	
	/**
	 * Save scale bounds: a save starts at the smaller of MAX_SAVE_SCALE and mSaveScaleRate, so
	 * with the default 1.5 it starts at 1.2, and it gives up at MIN_SAVE_SCALE.
	 */
	public final float MAX_SAVE_SCALE = 1.2f;
	public final float MIN_SAVE_SCALE = 0.2f;
	public float mSaveScaleRate = 1.5f;
	
	/**
	 * Longest side passed to Utils.getSafeDecodeBitmap: PHOTO_MAX_SIZE for plain photos and
	 * PHOTO_FILTER_SIZE for photos that are about to be filtered.
	 */
	final int PHOTO_MAX_SIZE = 1100;
	final int PHOTO_NORMAL_SIZE = 300;
	final int PHOTO_FILTER_SIZE = 520;
	
	/**
	 * The handler must be non-null, because the worker threads post their results to it.
	 */
	public TemplateAndFreeLayout(TemplateAndFreeOperation activity,
			boolean mIsDownload, Bitmap bitmap, Handler handler) {
		mTemplateAndFreeOperation = activity;
		mJigsawActivity = mTemplateAndFreeOperation.getContext();
		this.mIsDownload = mIsDownload;
		this.mBackgroundBitmap = bitmap;
		mHandler = handler;
		// The host context is cast to CasePreviewActivity, so any other host type throws
		// ClassCastException here.
		mDragController = new DragController((CasePreviewActivity)mJigsawActivity, (CasePreviewActivity)mJigsawActivity);
		mJigsawLayoutController = new TemplateController(
				mJigsawActivity);
		// Views are looked up first, and the params must exist before loading starts, because the
		// load result is used to compute the params' scale limits.
		initial();
	}

	private void initial() {
		findViews();
		initialImageViewParams(START_INDEX, false, mIsDownload);
		loadBitmaps();
	}
	private void findViews() {
		mFramLayoutInner = mTemplateAndFreeOperation.getJigsawLayout();
		mImageView_background = new ImageView(mJigsawActivity);
		mImageView_background.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * The template resource is the typed-array entry at the host's layout type id plus index, so
	 * the layouts of one type are consecutive resources: if that entry is R and index is 2, R+2 is
	 * loaded.
	 */
	private void initialImageViewParams(int index, boolean bIsKeepValues,
			boolean mIsDownload) {
		int xmlID = mTemplateAndFreeOperation.getXmlID();
		int iTemplateResId = mJigsawActivity.getResources().obtainTypedArray(xmlID)
				.getResourceId(mTemplateAndFreeOperation.getLayoutTypeId(), 0)
				+ index;
		// The previous params are kept until the end so their move and scale values can be carried
		// over and then released.
		Params mEditingImageViewParams = getmImageViewParams();

		setmImageViewParams(mJigsawLayoutController.getParams());

		// The border choice is made before setValues below, so the geometry is computed with it
		// already in place.
		if (!mIsDownload) {
			getmImageViewParams().setSmallBorder(bgResourceIndex);
		} else {
			getmImageViewParams().setSmallBorder(-1);
		}
		
		if(mIsDownload) {
			changeBorder();
		}

		getmImageViewParams().setValues(mJigsawActivity, iTemplateResId,
				mTemplateAndFreeOperation.getLayoutWidth(), mTemplateAndFreeOperation.getLayoutHeight());

		// These are plain field assignments, so any array field ends up shared between the new
		// params and the old instance.
		if (bIsKeepValues && mEditingImageViewParams != null) {
			mImageViewParams.scale = mEditingImageViewParams.scale;
			mImageViewParams.move_x = mEditingImageViewParams.move_x;
			mImageViewParams.move_y = mEditingImageViewParams.move_y;
		}

		if(mEditingImageViewParams != null) {
			mEditingImageViewParams.release();
		}
	}

	/**
	 * Only starts the load; the result comes back later through the handler and afterOpenImage.
	 */
	private void loadBitmaps() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new FileOpenThread().start();
	}
	
	/**
	 * Runs initialBitmaps off the UI thread. Any exception becomes OPEN_FAIL, and the result is
	 * posted as TEMPLATE_FREE_IMAGE_OPEN.
	 */
	class FileOpenThread extends Thread {

		public FileOpenThread() {

		}

		@Override
		public void run() {
			int nMsgCode = 0;

			try {
				nMsgCode = initialBitmaps();
			} catch (Exception exp) {
				exp.printStackTrace();
				nMsgCode = TemplateAndFreeOperation.OPEN_FAIL;
			}
			Message msg = new Message();
			msg.what = TemplateAndFreeOperation.TEMPLATE_FREE_IMAGE_OPEN;
			msg.arg1 = nMsgCode;

			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Runs on the handler's side with the arg1 of the open message: OPEN_FAIL makes the host quit,
	 * any other value builds the views.
	 */
	public void afterOpenImage(int nOpenResult) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		
		if (nOpenResult == TemplateAndFreeOperation.OPEN_FAIL) {
			mTemplateAndFreeOperation.quitByBitmapExceed();
		} else {
			afterBitmapLoad();
		}
	}
	
	/**
	 * Leaves one slot per selected photo. A cell that already shows a photo gets it decoded again
	 * from its file in the selected list, and the previous bitmap is recycled; the other slots
	 * stay null. The 0 returned equals OPEN_SUCCESS.
	 */
	private int initialBitmaps() {
		System.gc();

		int imageCount = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(mJigsawActivity);
		
		if(bitmaps != null && bitmaps.length > 0) {
			for(int i = 0; i < bitmaps.length; i++) {
				Bitmap bitmap = bitmaps[i];
				if(bitmap != null && !bitmap.isRecycled()) {
					// The file is looked up by the same index i, so the selected list must be in
					// cell order; the decode is capped at PHOTO_MAX_SIZE.
					bitmaps[i] = Utils.getSafeDecodeBitmap(Uri.parse(JigsawPhotoManager.getSingleton().getPhotoSelectedList(
							mJigsawActivity).get(i).toString()).getPath(), PHOTO_MAX_SIZE);
					bitmap.recycle();
				} 
			}
		}		
		// copyOf keeps the existing entries and pads with nulls or drops the tail when the
		// selection size changed: three bitmaps with four photos selected give four slots, the
		// last one null.
		bitmaps = bitmaps == null ? new Bitmap[imageCount] : java.util.Arrays.copyOf(bitmaps, imageCount);
		
		return 0;
	}
	
	/**
	 * An OutOfMemoryError while the views are built makes the host quit instead of showing a
	 * partial collage.
	 */
	private void afterBitmapLoad() {
		try {
			getmImageViewParams().initialScaleLimit(bitmaps);
			refreshViews();
			mTemplateAndFreeOperation.afterLoad();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mTemplateAndFreeOperation.quitByBitmapExceed();
		}	
	}
	
	private float getScaleRate() {
		return mSaveScaleRate;
	}

	public void changeLayout(int layoutType, boolean bIsKeepValues) {
		changeLayout(layoutType, bIsKeepValues, mIsDownload);
	}
		
	/**
	 * If the old layout had a filter, the bitmaps are loaded again, discarding the filtered
	 * pixels. If only the new one has a filter, the current bitmaps are filtered on a thread.
	 * Otherwise the views are rebuilt at once with fresh scale limits.
	 */
	private void changeLayout(int index, boolean bIsKeepValues,
			boolean mIsDownload) {
		boolean bOldFilterState = getmImageViewParams().hasFilterEffect();
		initialImageViewParams(index, bIsKeepValues, mIsDownload);
		boolean bNewFilterState = getmImageViewParams().hasFilterEffect();
		
		if (bOldFilterState) {
			loadBitmaps();
		}
		else if (bNewFilterState) {
			applyFilterOnLayoutChange();
		} else {		
			getmImageViewParams().initialScaleLimit(bitmaps);
			refreshViews();
		}

	}
		
	private void applyFilterOnLayoutChange() {
		
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new FilterApplyThread(bitmaps).start();
	}
	
	/**
	 * Holds the same array object as bitmaps, so each processed bitmap lands directly in the live
	 * array; exceptions are swallowed and OPEN_SUCCESS is posted anyway.
	 */
	private class FilterApplyThread extends Thread {
		private Bitmap[] mBitmapArray = null;
		
		public FilterApplyThread(Bitmap[] bitmapArray) {
			mBitmapArray = bitmapArray;
		}
		
		@Override
		public void run() {
			
			try {
				applyFilter(mBitmapArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Message msg = new Message();
			msg.what = TemplateAndFreeOperation.TEMPLATE_FREE_FILTER_APPLY;
			msg.arg1 = TemplateAndFreeOperation.OPEN_SUCCESS;
			
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Each slot is replaced by whatever the params return for that index.
	 */
	private void applyFilter(Bitmap[] bitmapArray) {
		for (int i = 0; i < bitmapArray.length; i++) {
			bitmapArray[i] = getmImageViewParams().getProcessedBitmap(mJigsawActivity, bitmapArray[i], i);
		}
	}
	
	/**
	 * Clears the container and adds the cells first and the cover last, so the cover is drawn over
	 * the photos; the old cover bitmap is recycled before the rebuild.
	 */
	private void refreshViews() {
		mFramLayoutInner.removeAllViews();

		if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
			mCoverBitmap.recycle();
			mCoverBitmap = null;
		}

		setBgImage();
		initialGigsawViews();
		mJigsawLayoutController.initialListener(mFramLayoutInner,
				new TemplateAndFreeEventHandler(this));
		setCoverImage();
	}

	/**
	 * Sizes the case, border and line layouts to the template's total size, and centres the case
	 * layout in its parent.
	 */
	private void setBgImage() {
		int totalWidth = mImageViewParams.totalWidth;
		int totalHeight = mImageViewParams.totalHeight;
		int deltaX = (mTemplateAndFreeOperation.getLayoutWidth() - totalWidth) / 2;
		int deltaY = (mTemplateAndFreeOperation.getLayoutHeight() - totalHeight) / 2;
		if (!mIsDownload) {
			changeBg(bgResourceIndex);
		} else {
			mImageView_background.setImageBitmap(mBackgroundBitmap);
		}
		// 边框背景
		RelativeLayout.LayoutParams caseParams = (RelativeLayout.LayoutParams) mTemplateAndFreeOperation.getCaseLayout().getLayoutParams();
		caseParams.width = totalWidth;
		caseParams.height = totalHeight;
		caseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mTemplateAndFreeOperation.getCaseLayout().setLayoutParams(caseParams);

		// 边框
		RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) mTemplateAndFreeOperation.getBorderLayout().getLayoutParams();
		borderParams.width = totalWidth;
		borderParams.height = totalHeight;
		mTemplateAndFreeOperation.getBorderLayout().setLayoutParams(borderParams);
		// 线
		mTemplateAndFreeOperation.getLineLayout().setLayoutParams(borderParams);

	}

	/**
	 * The number of views comes from the selected list; bitmaps has the same length after
	 * initialBitmaps, so bitmaps[i] is always in range here.
	 */
	@SuppressLint("NewApi")
	private void initialGigsawViews() {
		int imageCount = JigsawPhotoManager.getSingleton().getPhotoSelectedListSize(mJigsawActivity);
		mJigsawImageViews = new JigsawImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			mJigsawImageViews[i] = getmImageViewParams().createJigsawImageView(mJigsawActivity, i);
			mJigsawImageViews[i].setIndexId(i);
			mJigsawImageViews[i].setAllowDrag(false);
			mJigsawImageViews[i].setOnDragListener(mDragController);
			mJigsawImageViews[i].setItemType(ItemType.ITEM_JIGSWA);
			
			
			mJigsawImageViews[i].setImageBitmap(bitmaps[i]);
			// The controller sets up the view before its matrix is computed; getMatrix gets the
			// array while the later slots are still null.
			mJigsawLayoutController.setJigsawImageViewState(mJigsawImageViews[i]);
			mJigsawImageViews[i].setImageMatrix(getMatrix(i));

			// An empty cell records a bitmap size of 0x0, which the view code can use to tell it
			// apart from a loaded photo.
			if (bitmaps[i] == null) {
				mJigsawImageViews[i].bitmapWidth = 0;
				mJigsawImageViews[i].bitmapHeight = 0;
			} else {
				mJigsawImageViews[i].bitmapWidth = bitmaps[i].getWidth();
				mJigsawImageViews[i].bitmapHeight = bitmaps[i].getHeight();
			}

			mFramLayoutInner.addView(mJigsawImageViews[i],
					mJigsawLayoutController.getLayoutParams(getmImageViewParams().tlPoint[i],
									getmImageViewParams().width[i],
									getmImageViewParams().height[i]));
		}
	}
	
	/**
	 * A non-empty asset path shows the cover at the template's full size, creating its ImageView
	 * once and reusing it; otherwise the cover view is removed and its bitmap recycled.
	 */
	private void setCoverImage() {
		if (getmImageViewParams().mCoverImagePath != null 
				&& getmImageViewParams().mCoverImagePath.length() != 0) {
			if (mCoverImage == null) {
				mCoverImage = new ImageView(mJigsawActivity);
				mCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
				mCoverBitmap.recycle();
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					mImageViewParams.totalWidth, mImageViewParams.totalHeight);
			mFramLayoutInner.addView(mCoverImage, layoutParams);
			mCoverBitmap = ResourceFactory.getAssetBitmap(mJigsawActivity, getmImageViewParams().mCoverImagePath);
			mCoverImage.setImageBitmap(mCoverBitmap);
		} else {
			if(mCoverImage != null) {
				mCoverImage.setImageBitmap(null);
				mFramLayoutInner.removeView(mCoverImage);				
			}
			
			
			if (mCoverBitmap != null) {
				mCoverBitmap.recycle();
				mCoverBitmap = null;
			}
		}
	}

	/**
	 * With no bitmap, the cell's own width and height stand in as the source size, so the
	 * controller still gets a matrix for an empty cell.
	 */
	private Matrix getMatrix(int index) {
		Matrix matrix = new Matrix();

		if (bitmaps[index] == null) {
			matrix = mJigsawLayoutController.getMatrix(mImageViewParams.width[index],
							mImageViewParams.height[index], mImageViewParams,index, mJigsawImageViews);
		} else {
			matrix = mJigsawLayoutController.getMatrix(bitmaps[index].getWidth(),
							bitmaps[index].getHeight(), mImageViewParams,index, mJigsawImageViews);
		}

		return matrix;
	}

	/**
	 * Adds the delta to both move and centre, so the rotation and scale pivot follows the image:
	 * move_x 10 plus delta_x 5 gives 15, and centre_x shifts by 5 as well. A call with 0, 0 just
	 * reapplies the matrix and selection.
	 */
	public void handleBitmapMove(int index, int delta_x, int delta_y) {
		if (index != -1) {
			getmImageViewParams().move_x[index] = getmImageViewParams().move_x[index] + delta_x;
			getmImageViewParams().move_y[index] = getmImageViewParams().move_y[index] + delta_y;

			getmImageViewParams().center_x[index] = getmImageViewParams().center_x[index] + delta_x;
			getmImageViewParams().center_y[index] = getmImageViewParams().center_y[index] + delta_y;

			mJigsawImageViews[index].setImageMatrix(getMatrix(index));
			setButtonSelect(index);
			mJigsawImageViews[index].invalidate();

		}
	}

	// 增加缩放按钮点击标记
	public void handleScaleButtonDown(int scale_index, int x, int y) {
		int selectIndex = getSelectIndex();
		if (selectIndex != -1) {
			mPreAngle = PointsCaculation.caculateTwoPointsAngle(x, y,
					getmImageViewParams().center_x[selectIndex],
					getmImageViewParams().center_y[selectIndex]);

			mMouseDownDistance = PointsCaculation.caculateTwoPointsDis(x, y,
					getmImageViewParams().center_x[selectIndex],
					getmImageViewParams().center_y[selectIndex]);
			mOriginalBitmapSize = PointsCaculation.caculateTwoPointsDis(0, 0,
					bitmaps[selectIndex].getWidth(),
					bitmaps[selectIndex].getHeight());
			mMouseDownActualSize = mOriginalBitmapSize
					* mJigsawImageViews[selectIndex].getScaleRate();
		}
	}

	/**
	 * Rotation is applied step by step, as the angle change since the last move event. Scale is
	 * the displayed size at press plus twice the change in finger distance from the centre, over
	 * the bitmap diagonal, relative to the initial scale.
	 */
	public void handleScaleButtonMove(int scale_index, int x, int y) {
		int selectIndex = getSelectIndex();
		if (selectIndex != -1) {
			double currentDis = PointsCaculation.caculateTwoPointsDis(x, y,
					getmImageViewParams().center_x[selectIndex],
					getmImageViewParams().center_y[selectIndex]);
			double currentAngle = PointsCaculation.caculateTwoPointsAngle(x, y,
					getmImageViewParams().center_x[selectIndex],
					getmImageViewParams().center_y[selectIndex]);

			getmImageViewParams().setRotateValue(selectIndex, currentAngle - mPreAngle);
			mPreAngle = currentAngle;

			float init_scale = getmImageViewParams().scaleInitial[selectIndex];
			// For example, size 250 at press, 125 px from the centre then and 150 now: (250 + 50)
			// / 500 = 0.6, and with init_scale 0.5 the stored value is 1.2.
			float scale_value = (float) ((mMouseDownActualSize + (currentDis - mMouseDownDistance) * 2) / mOriginalBitmapSize);
			scale_value = scale_value / init_scale;
			getmImageViewParams().setScaleValue(selectIndex, scale_value);
			handleBitmapMove(selectIndex, 0, 0);

		}
	}

	/**
	 * Drag-to-swap: on the first call a copy of the dragged cell is added and the original is
	 * hidden, then every call highlights the cell under the finger and moves the copy.
	 */
	public void handleImageMove(int selectIndex, int picChangeId, int delta_x,
			int delta_y) {
		boolean isLegal = (selectIndex != -1) & (picChangeId != -1);
		if (isLegal) {
			if (mDuplicateImageView == null) {
				mDuplicateImageView = getmImageViewParams().createJigsawImageView(mJigsawActivity, selectIndex);
				mDuplicateImageView.setImageBitmap(bitmaps[selectIndex]);
				mDuplicateImageView.setImageMatrix(mJigsawImageViews[selectIndex].getImageMatrix());

				mFramLayoutInner.addView(mDuplicateImageView,
								mJigsawLayoutController.getLayoutParams(getmImageViewParams().tlPoint[selectIndex],
												getmImageViewParams().width[selectIndex],
												getmImageViewParams().height[selectIndex]));
				mJigsawImageViews[selectIndex].setImageVisible(false);
			}
			if (picChangeId == -1) {
				if (mPicChangeId != -1)
					mJigsawImageViews[mPicChangeId].setMouseOver(false);
			} else if (picChangeId == selectIndex) {
				if (mPicChangeId != -1)
					mJigsawImageViews[mPicChangeId].setMouseOver(false);
				mJigsawImageViews[picChangeId].setMouseOver(true);
			} else if (picChangeId != mPicChangeId) {
				if (mPicChangeId != -1)
					mJigsawImageViews[mPicChangeId].setMouseOver(false);
				mJigsawImageViews[picChangeId].setMouseOver(true);
				if (getmImageViewParams().shouldBringToFrontOnClick()) {
					mJigsawImageViews[selectIndex].bringToFront();
				}
			}
			mPicChangeId = picChangeId;

			if (getmImageViewParams().shouldBringToFrontOnClick()) {
				mJigsawImageViews[selectIndex].bringToFront();
			}
			// ImageView.setAlpha(int) takes 0 to 255, so 180 leaves the copy about 70% opaque.
			mDuplicateImageView.setAlpha(180);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDuplicateImageView
					.getLayoutParams();

			// The deltas are relative to the previous event, because they are added to the copy's
			// current margins.
			params.leftMargin += delta_x;
			params.topMargin += delta_y;
			mDuplicateImageView.setLayoutParams(params);
			mFramLayoutInner.invalidate();
		}
	}

	/**
	 * Puts the dragged view back at its template position, drops the copy, and swaps when released
	 * over a different cell; the highlight is cleared even when nothing was selected.
	 */
	public void handleImageUp(int selectIndex, int picChangeId) {
		if (mPicChangeId != -1) {
			mJigsawImageViews[mPicChangeId].setMouseOver(false);
		}

		if (selectIndex != -1) {
			mJigsawImageViews[selectIndex].setImageVisible(true);
			// 图片抬起之间移动指定图片到指定位置
			RelativeLayout.LayoutParams currentSelectLayoutParams = (RelativeLayout.LayoutParams) mJigsawImageViews[selectIndex]
					.getLayoutParams();
			currentSelectLayoutParams.leftMargin = (int) getmImageViewParams().tlPoint[selectIndex].x;
			currentSelectLayoutParams.topMargin = (int) getmImageViewParams().tlPoint[selectIndex].y;
			mJigsawImageViews[selectIndex]
					.setLayoutParams(currentSelectLayoutParams);
			if (mDuplicateImageView != null) {
				mFramLayoutInner.removeView(mDuplicateImageView);
				mDuplicateImageView = null;
			}

			exchangeTwoImages(selectIndex, picChangeId);
		}
		mFramLayoutInner.invalidate();
		mPicChangeId = -1;
	}

	/**
	 * Both cells go back to their original transform, the bitmaps and their scale limits are
	 * swapped, and then the two Uris in the selected list are swapped, so later reloads by index
	 * decode the right file.
	 */
	private void exchangeTwoImages(int downSelectId, int upSelectId) {
		if (downSelectId != -1 && upSelectId != -1 && upSelectId != downSelectId) {
			mImageViewParams.retrunOriginal(downSelectId);
			mImageViewParams.retrunOriginal(upSelectId);

			Bitmap temp = bitmaps[downSelectId];
			bitmaps[downSelectId] = bitmaps[upSelectId];
			bitmaps[upSelectId] = temp;					
			
			mJigsawImageViews[downSelectId].setImageBitmap(bitmaps[downSelectId]);
			mJigsawImageViews[upSelectId].setImageBitmap(bitmaps[upSelectId]);
			mImageViewParams.initialScaleLimitByIndex(bitmaps, downSelectId);
			mImageViewParams.initialScaleLimitByIndex(bitmaps, upSelectId);

			mJigsawImageViews[downSelectId].setImageMatrix(getMatrix(downSelectId));
			mJigsawImageViews[upSelectId].setImageMatrix(getMatrix(upSelectId));
			// Both Uris are read before either write, so the second replaceSelected still uses the
			// original value.
			Uri upSelectBitmapUri = (Uri) JigsawPhotoManager.getSingleton().getPhotoSelectedList(
					mJigsawActivity).get(downSelectId);
			Uri downSelectBitmapUri = (Uri) JigsawPhotoManager.getSingleton().getPhotoSelectedList(
					mJigsawActivity).get(upSelectId);

			JigsawPhotoManager.getSingleton().replaceSelected(
					mJigsawActivity, downSelectId, downSelectBitmapUri);
			JigsawPhotoManager.getSingleton().replaceSelected(
					mJigsawActivity, upSelectId, upSelectBitmapUri);
		}
	}

	/**
	 * A new controller resets the background index and rebuilds from START_INDEX without keeping
	 * move or scale.
	 */
	public void setJigsawType(TemplateAndFreeController jigsawController) {
		bgResourceIndex = 0;
		mJigsawLayoutController = jigsawController;
		changeLayout(START_INDEX, false, mIsDownload);
	}
	
	/**
	 * A template whose border never changes only swaps the background. Otherwise local index 0
	 * picks the small border, and anything else the large one; a border change rebuilds the
	 * current layout with its move and scale values kept.
	 */
	public void changeBgIndex(int resourceIndex, Bitmap bitmap, boolean isDownload) {		
		bgResourceIndex = resourceIndex;
		mIsDownload = isDownload;

		if (!getmImageViewParams().isDifferentBorder()) {
			if (!mIsDownload) {
				changeBg(bgResourceIndex); 
			} else {
				changeBgDownload(bitmap); 
			}
		} else {
			if (resourceIndex == 0 && !mIsDownload) {
				if (!getmImageViewParams().isSmallBorder) {
					getmImageViewParams().isSmallBorder = true;
					changeLayout(mTemplateAndFreeOperation.getSelectIndexLayout(),true, mIsDownload);
				} else {
					changeBg(bgResourceIndex);
				}
			}else {
				if(mIsDownload) {
					changeBgDownload(bitmap);
				}
				getmImageViewParams().isSmallBorder = false;
				changeLayout(mTemplateAndFreeOperation.getSelectIndexLayout(),true, mIsDownload); 
			}
		}
	}

	/**
	 * PADDING_WIDTH is static, so this padding applies to every Params instance.
	 */
	public void changeBorder() {
		getmImageViewParams().isSmallBorder = false;
		Params.PADDING_WIDTH = (int) mJigsawActivity
				.getResources().getDimension(R.dimen.jigsaw_border);
	}

	/**
	 * Detaches and recycles the current background bitmap before anything else is shown.
	 */
	public void changeBg(int bgResourceIndex) {//localbackground
		if (mBackgroundBitmap != null) {			
			mImageView_background.setImageBitmap(null);			
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
			
		if (mBackgroundBitmap != null) {
			mImageView_background.setImageBitmap(mBackgroundBitmap);
		}
		
	}

	/**
	 * Takes ownership of the given bitmap; the previous background is recycled first.
	 */
	public void changeBgDownload(Bitmap bitmap) {
		if(this.mBackgroundBitmap != null) {
			mImageView_background.setImageBitmap(null);			
			this.mBackgroundBitmap.recycle();
			this.mBackgroundBitmap = null;
		}		
		this.mBackgroundBitmap = bitmap;
		mImageView_background.setImageBitmap(this.mBackgroundBitmap);
	}

	/**
	 * Both overloads hand the hit test to the controller with the current views, bitmaps and
	 * params.
	 */
	public int getContainsIndex(MyPoint pointImageAxis) {
		return mJigsawLayoutController.getTouchIndex(mJigsawImageViews,
				pointImageAxis, bitmaps, mImageViewParams);
	}

	public int getContainsIndex(float x, float y) {
		return mJigsawLayoutController.getTouchIndex(mJigsawImageViews,
				new MyPoint(x, y), bitmaps, mImageViewParams);
	}

	/**
	 * -2 marks a press on the scale button (see getScaleButtonDown) and leaves the selection as it
	 * is; -1 clears the selection.
	 */
	public void handleMouseDown(int scaleIndex) {
		if (scaleIndex != -2) {
			if (scaleIndex != -1 && getmImageViewParams().shouldBringToFrontOnClick()) {
				ViewGroup viewGroup = (ViewGroup) mJigsawImageViews[scaleIndex]
						.getParent();
				mJigsawImageViews[scaleIndex].bringToFront();
				mJigsawImageViews[scaleIndex].requestLayout();
			}
			setButtonSelect(scaleIndex);
		}
	}

	/**
	 * Selection is exclusive: every view is cleared before the one at index is set.
	 */
	private void setButtonSelect(int index) {
		for (JigsawImageView jigsawImageView : mJigsawImageViews) {
			jigsawImageView.setSelected(false);
		}
		if (index != -1) {
			mJigsawImageViews[index].setSelected(true);
		}
	}

	/**
	 * Returns the first selected view, or -1; setButtonSelect keeps at most one selected.
	 */
	private int getSelectIndex() {
		int iLen = mJigsawImageViews.length;
		for (int i = 0; i < iLen; i++) {
			if (mJigsawImageViews[i].getSelected()) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Maps the touch back into bitmap pixels and tests a box centred on the bottom-right corner.
	 * For a 400x300 bitmap at scale 0.5, m_tempSize is 180, so a hit needs x in (310, 490] and y
	 * in (210, 390]; a hit returns -2, anything else -1.
	 */
	public int getScaleButtonDown(MyPoint mouseDownPoint) {
		int selectIndex = getSelectIndex();
		if (selectIndex != -1 && bitmaps[selectIndex] != null) {

			int m_tempSize = (int) (SCALE_BUTTON_WIDTH / mJigsawImageViews[selectIndex].getScaleRate()); 

			MyPoint pointOriginal = mouseDownPoint
					.givePointBeforTransform(getMatrix(selectIndex));
			if (pointOriginal.x > bitmaps[selectIndex].getWidth() - m_tempSize / 2
					&& pointOriginal.x <= bitmaps[selectIndex].getWidth() + m_tempSize / 2
					&& pointOriginal.y > bitmaps[selectIndex].getHeight() - m_tempSize / 2
					&& pointOriginal.y <= bitmaps[selectIndex].getHeight() + m_tempSize / 2) {
				return -2;
			}
		}
		return -1;
	}

	//设置编辑模式
	public void setEditModel(int selectIndex, int x, int y) {   

		if (selectIndex != -1 && mJigsawLayoutController.hasEditModel()  && selectIndex != mEditImageIndex) {
			if (mEditImageIndex != -1) {
				mJigsawImageViews[mEditImageIndex].setEditModel(false);
			}
						
			mTemplateAndFreeOperation.startEditModel(x, y);
			
			mEditImageIndex = selectIndex;
			mJigsawImageViews[mEditImageIndex].setEditModel(true);
			mFramLayoutInner.invalidate();		
			//通知编辑实现变化
		    Intent localIntent = new Intent();
		    localIntent.setAction("com.inity.lguplusprint.select.image");
		    LocalBroadcastManager.getInstance(mJigsawActivity).sendBroadcast(localIntent); 		    
		} else {
			mTemplateAndFreeOperation.stopEditModel();
		}
	}	
	
	//选中图片时候设置编辑模式
	public void setEditModel(int selectIndex) {   

		if (selectIndex != -1 && mJigsawLayoutController.hasEditModel()  && selectIndex != mEditImageIndex) {
			if (mEditImageIndex != -1) {
				mJigsawImageViews[mEditImageIndex].setEditModel(false);
			}
						
			mEditImageIndex = selectIndex;
			mJigsawImageViews[mEditImageIndex].setEditModel(true);
			mFramLayoutInner.invalidate();		
			
			//通知编辑实现变化
		    Intent localIntent = new Intent();
		    localIntent.setAction("com.inity.lguplusprint.select.image");
		    LocalBroadcastManager.getInstance(mJigsawActivity).sendBroadcast(localIntent); 		    
		} else {
			mTemplateAndFreeOperation.stopEditModel();
		}
	}	
	public void cancelEditModel() {
		if (mEditImageIndex != -1) {
			mJigsawImageViews[mEditImageIndex].setEditModel(false);
			mEditImageIndex = -1;
		}
	}

	/**
	 * Views drop their bitmaps before the bitmaps are recycled, so no view draws a recycled
	 * bitmap. bitmaps must already be set, as the loop does not check it for null.
	 */
	public void release() {
		mFramLayoutInner.removeAllViews();
		
		if (mBackgroundBitmap != null) {
			mImageView_background.setImageBitmap(null);
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;			
		}
		
		if (mCoverBitmap != null) {
			mCoverBitmap.recycle();
			mCoverBitmap = null;			
		}

		if (mJigsawImageViews != null) {
			for (JigsawImageView view : mJigsawImageViews) {
				if (view != null) {
					view.setImageBitmap(null);
				}
			}
		}
		
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}		
	}

	public void setIsNeedToSave(boolean isNeedToSave) {
	}


	
	/**
	 * Renders like saveImage, then crops the height by twice margin, and recycles the background
	 * and cover after drawing them.
	 */
	public Uri saveImageForHardCase() {
		Uri uri = null;
		
		try {
			float scaleRate = 1.2f;
			Bitmap bitmap = null;
			if (MAX_SAVE_SCALE > (mSaveScaleRate * 1.0f)) {
				scaleRate = mSaveScaleRate * 1.0f;
			}				

			// margin = (H - W) * 0.26 * scale / 2: for W 600, H 1000 and scale 1.2 that is 156 -
			// 93.6 = 62.4, so the crop is 720 x 1075.
			float margin = (float) (mImageViewParams.totalHeight * 0.26 * scaleRate / 2)
					- (float) (mImageViewParams.totalWidth * 0.26 * scaleRate / 2);					

			boolean bIsSaved = false;

			// 内存不足时逐步降低保存比例重试
			while (!bIsSaved) {
		
				System.gc();
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (scaleRate <= MIN_SAVE_SCALE) {
					return null;
				}
				
				try {
					margin = (float) (mImageViewParams.totalHeight * 0.26 * scaleRate / 2)
							- (float) (mImageViewParams.totalWidth * 0.26 * scaleRate / 2);					

					int width_wanted = (int) (mImageViewParams.totalWidth * scaleRate);
					int height_wanted = (int) (mImageViewParams.totalHeight * scaleRate);		
					
					bitmap = Bitmap.createBitmap(width_wanted, height_wanted, Bitmap.Config.ARGB_8888);
					
					bIsSaved = true;

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}	
				
				if (!bIsSaved){
					scaleRate -= 0.25;
				}
			}					

			Canvas canvas = new Canvas(bitmap);
			MyPaint paint = new MyPaint();
			{
				//背景
				if (mBackgroundBitmap != null) {
					Rect srcRect = new Rect(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight()); 
					Rect dstRect = new Rect(0, 0, (int)(mImageViewParams.totalWidth * scaleRate), (int)(mImageViewParams.totalHeight * scaleRate));									
					canvas.drawBitmap(mBackgroundBitmap, srcRect, dstRect, paint);  
					
					mBackgroundBitmap.recycle();
					mBackgroundBitmap = null;
				}								
				//图片
				{

					// The controller draws the cells at the chosen scale over the stretched
					// background.
					mJigsawLayoutController.saveImage(scaleRate, mJigsawImageViews, bitmaps,
							mImageViewParams, canvas);
				}
				//贴纸
				{
					// The sticker layer is captured from its view and stretched over the whole
					// output.
					mCoverBitmap = Utils.getBitmapFromView(mTemplateAndFreeOperation.getStickerLayout());
					if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
						Rect srcRect = new Rect(0, 0, mCoverBitmap.getWidth(), mCoverBitmap.getHeight()); 
						Rect dstRect = new Rect(0, 0, (int)(mImageViewParams.totalWidth * scaleRate), (int)(mImageViewParams.totalHeight * scaleRate));									
						canvas.drawBitmap(mCoverBitmap, srcRect, dstRect, paint); 
						
						mCoverBitmap.recycle();
						mCoverBitmap = null;
					}
				}
				
				Bitmap cutBitmap = null;
				{
					cutBitmap =	Utils.getCropImage(bitmap, (int)(mImageViewParams.totalWidth * scaleRate), (int)(mImageViewParams.totalHeight * scaleRate - (margin) * 2));
					
		            if (bitmap != null) {
		            	bitmap.recycle();
		            	bitmap = null;
		            }
					
				}
				{
					try {
						uri = FileControl.save(mJigsawActivity, cutBitmap);
					} catch (OtherException e) {
						e.printStackTrace();
					} catch (SDCardFullException e) {
						e.printStackTrace();
					}

				}
				bitmap.recycle();
			}			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch(Exception e) {
			e.printStackTrace();
		}   

		return uri;
	}

	/**
	 * Draws the background stretched to the output, then the cells, then a snapshot of the sticker
	 * layer, and saves through FileControl. The background stays alive for more editing, and the
	 * Uri is null if saving fails.
	 */
	public Uri saveImage() {
		float scaleRate = 1.2f;
		Uri uri = null;
		try {
			if (MAX_SAVE_SCALE > (mSaveScaleRate * 1.0f)) {
				scaleRate = mSaveScaleRate * 1.0f;
			}

			Bitmap bitmap = null;
			{
				boolean isSaved = false;
				
				// Same retry loop as in saveImageForHardCase: start at min(1.2, mSaveScaleRate),
				// subtract 0.25 after each OutOfMemoryError, and return null once at or below
				// MIN_SAVE_SCALE.
				while (!isSaved) {
			
					System.gc();
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (scaleRate <= MIN_SAVE_SCALE) {
						return null;
					}
					
					try {										
						int width_wanted = (int) (mImageViewParams.totalWidth * scaleRate);
						int height_wanted = (int)(mImageViewParams.totalHeight * scaleRate);		
						bitmap = Bitmap.createBitmap(width_wanted, height_wanted, Bitmap.Config.ARGB_8888);
														
						isSaved = true;

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}	
					
					if (!isSaved){
						scaleRate -= 0.25;
					}
				}								
			}
			
			Canvas canvas = new Canvas(bitmap);
			MyPaint paint = new MyPaint(); 
			{
				//背景
				if (mBackgroundBitmap != null) {
					Rect srcRect = new Rect(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight()); 
					Rect dstRect = new Rect(0, 0, (int)(mImageViewParams.totalWidth * scaleRate), (int)(mImageViewParams.totalHeight * scaleRate));									
					canvas.drawBitmap(mBackgroundBitmap, srcRect, dstRect, paint); 
				}								
				//图片
				{
					mJigsawLayoutController.saveImage(scaleRate, mJigsawImageViews, bitmaps,
							mImageViewParams, canvas);
				}
				//贴纸
				{
					mCoverBitmap = Utils.getBitmapFromView(mTemplateAndFreeOperation.getStickerLayout());
					
					if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
						Rect srcRect = new Rect(0, 0, mCoverBitmap.getWidth(), mCoverBitmap.getHeight()); 
						Rect dstRect = new Rect(0, 0, (int)(mImageViewParams.totalWidth * scaleRate), (int)(mImageViewParams.totalHeight * scaleRate));									
						canvas.drawBitmap(mCoverBitmap, srcRect, dstRect, paint);  
					}
				}
			}

			try {
				uri = FileControl.save(mJigsawActivity, bitmap);
			} catch (OtherException e) {
				e.printStackTrace();
			} catch (SDCardFullException e) {
				e.printStackTrace();
			}
			
			bitmap.recycle();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch(Exception e) {
			e.printStackTrace();
		}    

		return uri;
	}
	
	/**
	 * Does nothing without a valid edit index; otherwise it replaces the edited bitmap with its
	 * rotated or flipped form and reapplies the cell.
	 */
	public void setEditEffect(RotateOrFlipType type) {  
		if (bitmaps == null || mEditImageIndex < 0 || mEditImageIndex >= bitmaps.length) {
			return;
		}
				
		bitmaps[mEditImageIndex] = ImageFile.rotateOrFlipImage(type, 
		bitmaps[mEditImageIndex], true);
		
		changeBitmap(mEditImageIndex);
	}
	
	/**
	 * mEditImageIndex must point at a cell, because it is used unchecked. The selected list is
	 * updated before decoding, so later reloads use the new file.
	 */
	public void replaceBitmap(Uri uri) {
		Utils.GetExifOrientation(uri.getEncodedPath());
		
		JigsawPhotoManager.getSingleton().replaceSelected(
				mJigsawActivity, mEditImageIndex, uri);
		if (bitmaps[mEditImageIndex] != null) {
			bitmaps[mEditImageIndex].recycle();
		}
		bitmaps[mEditImageIndex] = null;
		bitmaps[mEditImageIndex] = Utils.getSafeDecodeBitmap(uri.getPath(), PHOTO_MAX_SIZE);
		changeBitmap(mEditImageIndex);
	}
	
	/**
	 * Filter 0 reloads the unfiltered file. Any other filter decodes the file again at
	 * PHOTO_FILTER_SIZE and applies the effect to it, so filters replace each other instead of
	 * stacking.
	 */
	public void  setFilter(int index) {
		if (mEditImageIndex == -1 || index < 0 || bitmaps == null){
			return;
		}
		
		String strFilePath = JigsawPhotoManager.getSingleton().getPhotoSelectedList(
				mJigsawActivity).get(mEditImageIndex).toString();
				
		Utils.GetExifOrientation(Uri.parse(strFilePath).getEncodedPath());
		
		if (index == 0) {			
			replaceBitmap(Uri.parse(strFilePath));
		} else {
			if (bitmaps[mEditImageIndex] == null) {
				return ;
			}
			
			bitmaps[mEditImageIndex].recycle();
			bitmaps[mEditImageIndex] = null;
			bitmaps[mEditImageIndex] = PhotoProcessing.applyEffect(index, 						
					Utils.getSafeDecodeBitmap(Uri.parse(strFilePath).getPath(), PHOTO_FILTER_SIZE));
			changeBitmap(mEditImageIndex);
		}
	}	
		
	/**
	 * Decodes at the template size times mSaveScaleRate, so 600x1000 at 1.5 asks for 900x1500; a
	 * null or empty Uri, or any failure, gives null.
	 */
	private Bitmap getImage(Uri uri) {		
		int width = mImageViewParams.totalWidth;
		int height = mImageViewParams.totalHeight;		
		float saveScale = getScaleRate();	
		Bitmap ret = null;
		
		if (uri == null || uri.toString().equals("")) {
			return null;
		}
		
		try {
			ret = ImageFile.openImage(mJigsawActivity, uri, (int)(width * saveScale), (int)(height * saveScale));
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OtherException e) {
			e.printStackTrace();
		}		
		
		return ret;
	}
	
	/**
	 * Rotation turns about the image centre with filtering on. The source is recycled only when a
	 * new bitmap was actually created, and an OutOfMemoryError during rotation keeps the unrotated
	 * image.
	 */
	private Bitmap getRotatedImage(Uri uri, int rotate) {
		int width = mImageViewParams.totalWidth;
		int height = mImageViewParams.totalHeight;		
		float saveScale = getScaleRate();	
		Bitmap ret = null;
		
		if (uri == null || uri.toString().equals("")) {
			return null;
		}
		
		try {
			ret = ImageFile.openImage(mJigsawActivity, uri, (int)(width * saveScale), (int)(height * saveScale));
			if(rotate != 0 && ret != null) {
				 Matrix matrix= new Matrix(); 
				 matrix.setRotate(rotate, ret.getWidth()/2.f, ret.getHeight()/2.f); 
				 try {
					 Bitmap bmp = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
					 if (ret != bmp) {
						 ret.recycle();
						 ret = bmp;
					 }
				 } catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OtherException e) {
			e.printStackTrace();
		}		
		
		return ret;
	}

	/**
	 * Callers pass mEditImageIndex. The scale limits are computed from the new bitmap before the
	 * transform is reset, and only then is the matrix rebuilt.
	 */
	private void changeBitmap(int editImageIndex) {
		mImageViewParams.initialScaleLimitByIndex(bitmaps, mEditImageIndex);
		mImageViewParams.retrunOriginal(editImageIndex);

		mJigsawImageViews[mEditImageIndex].setImageBitmap(bitmaps[mEditImageIndex]);
		mJigsawImageViews[mEditImageIndex].setImageMatrix(getMatrix(mEditImageIndex));
		mJigsawImageViews[mEditImageIndex].invalidate();
	}
	
	public boolean isScaleMode() {
		return mJigsawLayoutController.isScaleModel();
	}
	
	public int getEditIndex() {
		return mEditImageIndex;
	}
	
	/**
	 * True as soon as any cell lacks a photo: three cells with one null slot count as empty.
	 */
	public boolean isEmptyLayout() {
		if (bitmaps == null) {
			return true;
		}		
		
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] == null) {
				return true;
			}
		}
		
		return false;
	}
}
