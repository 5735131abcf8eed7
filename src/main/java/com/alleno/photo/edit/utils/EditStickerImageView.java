package com.alleno.photo.edit.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseStickerActivity;
import com.alleno.photo.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represent StickerImageView in which you can scale, rotate, translate.
 */
@SuppressLint("DrawAllocation")
@TargetApi(11)
public class EditStickerImageView extends RelativeLayout implements View.OnTouchListener {

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mActivityParent.currentStickerImageView = EditStickerImageView.this;
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return super.onSingleTapConfirmed(event);
		}
	}
	
	public static final int STICKER_IMAGE = 0; 
	public static final int STICKER_NONE = -1; 
	public static final int STICKER_TEXT = 1; 
	String text;
	int screenWidth = 100;
	int screenHeight = 100;
	
	/**
	 * _isActive indicate whether stickerImageView is displayed the control button or not.
	 */
	boolean _isActive = true;
	
	boolean _isResponse = true;
	
	float alpha = 1;
	Bitmap bcontrol;
	Bitmap bdelete;
	Bitmap bsticker;
	/**
	 * Initializers use the default width 100: controlSize = min(100, 5000/480) = 10 and margin =
	 * 2500/480 = 5. Constructors given a width recompute both; for w = 1080 they become 100 and
	 * 56.
	 */
	int controlSize = Math.min(100, 50 * screenWidth / 480);
	private int fontNum = 0;
	GestureDetector mDetector = null;
	private float mFirstX = 0, mFirstY = 0;
	private float mPrevMoveX = 0, mPrevMoveY = 0;
	private ColorMatrixColorFilter mColorMatrixColorFilter;
	private BaseStickerActivity mActivityParent;
	
	/**
	 * mLayoutParent is container of the stickerImageView.
	 */
	private RelativeLayout mLayoutParent;
	
	int margin = 25 * screenWidth / 480;
	/**
	 * mscale is default scale of all sticker when it start init.
	 */
	private float mscale = 1;
	public int myHeight;
	public int myWidth;
	float shadowAlpha = 1;
	int shadowColor = Color.WHITE;
	float shadowSize = 0;
	/**
	 * StickerType is current display type in stickerImageView.
	 */
	public int stickerType = STICKER_NONE;
	float textAlpha = 1;
	private int textBackground = 0;
	int textColor = Color.WHITE;
	
	/**
	 * touchIn indicate whether you touch in control button or body of stickerImageView.
	 */
	private int touchIn = 0; // 1: operation button, 2: delete button, 0: body
	Typeface typeface = Typeface.create("System", Typeface.BOLD);
	
	
	/**
	 * Init stickerImageView with StickerType is none.
	 */
	public EditStickerImageView(Context context) {
		super(context);
		// The context must be a BaseStickerActivity; the cast throws otherwise.
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		mColorMatrixColorFilter = null;
	}
	
	/**
	 * Init stickerImageView which in type of Image.
	 */
	public EditStickerImageView(Context context, int subfolderNumber, int imageNumber, int w, int h) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		screenWidth = w;
		screenHeight = h;
		controlSize = Math.min(100, 50 * screenWidth / 480);
		margin = 25 * screenWidth / 480;
		stickerType = STICKER_IMAGE;
		// init image from subfolderNumber, imageNumber
		String logoPath = String.format("images/stickers/s%d/s%d.png", subfolderNumber, imageNumber);

		try (InputStream ims = context.getAssets().open(logoPath)) {
			bsticker = BitmapFactory.decodeStream(ims);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		// init controlButton
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		// get image size (width, height), then calculate width, height of stickerImageView with 2 require:
		// 1. width is less than screen width
		// 2. height is less than screen height
		float xScale = screenWidth / (float) bsticker.getWidth();
		float yScale = screenHeight / (float) bsticker.getHeight();
		
		// Fit the bitmap inside the screen, then take two thirds of that. Example: a 540x540
		// bitmap on 1080x1920 gives min(2, 3.56)/1.5 = 1.33, so myWidth = 720 + 2*56 = 832.
		float scale = Math.min(xScale, yScale) / 1.5f;
		
		myWidth = (int) (bsticker.getWidth() * scale) + margin * 2;
		myHeight = (int) (bsticker.getHeight() * scale) + 2 * margin;
		// init layoutParams
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);
		// The view starts at half size. mscale also scales control sizes and stroke width in
		// onDraw and moves in moveTo.
		mscale = 0.5f;
		setWillNotDraw(false);
		// Before layout these read 0.
		mFirstX = getLeft();
		mFirstY = getTop();

		setScaleX(mscale);
		setScaleY(mscale);
	}
	
	/**
	 * Init stickerImageView which in type of Image.
	 */
	public EditStickerImageView(Context context, Bitmap bitmap, int w, int h) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		screenWidth = w;
		screenHeight = h;
		controlSize = Math.min(100, 50 * screenWidth / 480);
		margin = 25 * screenWidth / 480;
		stickerType = STICKER_IMAGE;
		
		Point size = new Point();
		// use the given bitmap as sticker image
		bsticker = bitmap;
		// init controlButton
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		// get image size (width, height), then calculate width, height of stickerImageView with 2 require:
		// 1. width is less than screen width
		// 2. height is less than screen height
		float xScale = screenWidth / (float) bsticker.getWidth();
		float yScale = screenHeight / (float) bsticker.getHeight();
		
		float scale = Math.min(xScale, yScale) / 1.5f;
		
		myWidth = (int) (bsticker.getWidth() * scale) + margin * 2;
		myHeight = (int) (bsticker.getHeight() * scale) + 2 * margin;
		// init layoutParams
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);
		mscale = 0.5f;
		setWillNotDraw(false);
		mFirstX = getLeft();
		mFirstY = getTop();
		setScaleX(mscale);
		setScaleY(mscale);
	}
	
	public EditStickerImageView(Context context, String bitmap, int w, int h) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		screenWidth = w;
		screenHeight = h;
		controlSize = Math.min(100, 50 * screenWidth / 480);
		margin = 25 * screenWidth / 480;
		stickerType = STICKER_IMAGE;
		
		Point size = new Point();
		// load sticker image from file path
		bsticker = CommonUtils.getBitmapWithSize(Uri.parse("file://" + bitmap), context, 92160, size);
		// init controlButton
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		// get image size (width, height), then calculate width, height of stickerImageView with 2 require:
		// 1. width is less than screen width
		// 2. height is less than screen height
		float xScale = screenWidth / (float) bsticker.getWidth();
		float yScale = screenHeight / (float) bsticker.getHeight();
		
		float scale = Math.min(xScale, yScale) / 1.5f;
		
		myWidth = (int) (bsticker.getWidth() * scale) + margin * 2;
		myHeight = (int) (bsticker.getHeight() * scale) + 2 * margin;
		// init layoutParams
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);
		mscale = 0.5f;
		setWillNotDraw(false);
		mFirstX = getLeft();
		mFirstY = getTop();
		setScaleX(mscale);
		setScaleY(mscale);
	}
	
	/**
	 * Init stickerImageView which in type of Text.
	 */
	public EditStickerImageView(Context context, String text, int backgroundNumber, int w, int h) {
		super(context);
		mActivityParent = (BaseStickerActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		screenWidth = w;
		screenHeight = h;
		controlSize = Math.min(100, 50 * screenWidth / 480);
		margin = 25 * screenWidth / 480;
		stickerType = STICKER_TEXT;
		// load background image
		String logoPath = String.format("images/ground/ground_%d.png", backgroundNumber);

		try (InputStream ims = context.getAssets().open(logoPath)) {
			bsticker = BitmapFactory.decodeStream(ims);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}

		// init controlButton
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		setWillNotDraw(false);
		setText(text);
		
		// Only text stickers get a gesture detector. A double tap makes this view the activity's
		// current sticker. The other constructors leave mDetector null, so onTouchEvent skips it.
		mDetector = new GestureDetector(new MyGestureDetector());
	}
	
	
	/**
	 * getFontNum
	 * @return This function will return stickerImageView's fontNum.
	 */
	public int getFontNum() {
		return fontNum;
	}

	/**
	 * getMyAlpha
	 * @return This function will return stickerImageView's alpha. 
	 */
	public float getMyAlpha() {
		return alpha;
	}

	
	/**
	 * getShadowAlpha
	 * @return This function will return alpha value of shadow. 
	 */
	public float getShadowAlpha() {
		return shadowAlpha;
	}

	
	/**
	 * getShadowColor
	 * @return This function will return color value of shadow. 
	 */
	public int getShadowColor() {
		return shadowColor;
	}

	
	/**
	 * getShadowSize
	 * @return This function will return size value of shadow. 
	 */
	public float getShadowSize() {
		return shadowSize;
	}

	/**
	 * getText
	 * @return This function will return stickerImageView's text. 
	 */
	public String getText() {
		return text;
	}

	/**
	 * getTextAlpha
	 * @return This function will return stickerImageView's text alpha. 
	 */
	public float getTextAlpha() {
		return textAlpha;
	}
	
	/**
	 * getTextBackground
	 * @return This function will return stickerImageView's text background. 
	 */
	public int getTextBackground() {
		return textBackground;
	}
	
	/**
	 * getTextColor
	 * @return This function will return stickerImageView's text color. 
	 */
	public int getTextColor() {
		return textColor;
	}
	
	/**
	 * isActive
	 * @return This function will return state of stickerImageView is active. 
	 */
	public boolean isActive() {
		return _isActive;
	}

	
	void moveTo(float dx, float dy) {
		// Touch coordinates arrive in the view's own scaled and rotated space. Because the view
		// follows the finger, the local touch point keeps returning to the down position, so (dx -
		// mPrevMoveX) is the step since the last applied move. It is multiplied by mscale and
		// rotated by the view's rotation to get the parent offset. Example: mscale 0.5 and a 40 px
		// local step at 90° rotation gives cx 0, cy 1, so the view moves 20 px along y.
		dx = (dx - mPrevMoveX) * mscale;
		dy = (dy - mPrevMoveY) * mscale;
		
		float cx = (float)Math.cos(getRotation() * Math.PI / 180);
		float cy = (float)Math.sin(getRotation() * Math.PI / 180);
		mFirstX = mFirstX + cx * dx - cy * dy;
		mFirstY = mFirstY + cy * dx + cx * dy;
		
		setX(mFirstX);
		setY(mFirstY);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		// alpha in 0..1 maps to 0..255.
		paint.setAlpha((int) (alpha * 0xff));
		float width = getWidth();
		float height = getHeight();
		if (_isActive) {
			// if stickerImageView is active, fill white backgound
			Paint paint2 = new Paint();
			paint2.setColor(0x55ffffff);
			paint2.setStyle(Style.FILL);
			canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), 5, 5, paint2);
		}
		
		paint.setColorFilter(mColorMatrixColorFilter);
		
		if (stickerType == STICKER_IMAGE) {
			// stickerImageView is type of image.
			
			float xScale = width / (float) myWidth;
			float yScale = height / (float) myHeight;
			// An exact float compare. Any change to the aspect ratio makes resetSize restore
			// myWidth:myHeight, and this frame is skipped. The new layout params cause another
			// layout and draw.
			if (xScale != yScale) {
				// if stickerImageView's ratio is different from original, resize it.
				resetSize();
				return;
			}
			
			if (bsticker != null)
			canvas.drawBitmap(bsticker, null, new RectF(margin, margin, width - margin, height - margin), paint);
		} else if (stickerType == STICKER_TEXT) {
			// stickerImageView is type of text.
			
			if (bsticker != null)
			canvas.drawBitmap(bsticker, null, new RectF(margin, margin, width - margin, height - margin), paint);
			
			// Text size is 60% of the inner height. Example: height 200 and margin 56 give 0.6 *
			// 88 = 52.8.
			float textSize = 0.6f * (getHeight() - 2 * margin);
			paint.setTypeface(typeface);
			paint.setTextSize(textSize);
			
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.CENTER);
			if (text != null && text.length() > 0) {
				if (shadowSize != 0) {
					// draw shadow
					paint.setColor(shadowColor);
					paint.setAlpha((int) (shadowAlpha * 0xff));
					// The shadow is offset up and left by 8 px per unit of shadowSize. A size of 0
					// draws no shadow.
					canvas.drawText(text, width / 2 * 0.9f  - 8 * shadowSize, 2 * height / 3 - margin / 2 - 8 * shadowSize, paint);
				}
				// draw text
				paint.setColor(textColor);
				paint.setAlpha((int) (textAlpha * 0xff));
				canvas.drawText(text, width / 2 * 0.9f, 2 * height / 3 - margin / 2, paint);
			}
		}
		
		// Controls are drawn opaque and without the sticker's color filter.
		paint.setColorFilter(null);
		paint.setAlpha(0xff);
		if (!_isActive) {
			return;
		}
		paint.setColor(Color.WHITE);
			paint.setStyle(Style.STROKE);
			// Dividing by mscale cancels the view's own scaling, so the stroke and buttons keep
			// the same on-screen size. Example: controlSize 100 at mscale 0.5 draws over 200 local
			// px, which shows as 100 px.
			paint.setStrokeWidth(3 / mscale);
			canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), 5, 5, paint);
			canvas.drawBitmap(bcontrol, null, new RectF(width - controlSize / mscale, height - controlSize / mscale, width, height), paint);
			canvas.drawBitmap(bdelete, null, new RectF(0, 0, controlSize / mscale, controlSize / mscale), paint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Goes to View's default handling, not to the onTouchEvent override below.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touches reach views underneath while the sticker is not responsive.
		if (!_isResponse) return false;
		
		if (mDetector != null && mDetector.onTouchEvent(event)) {
			return true;
		}

		int action = event.getAction();
		float dx = event.getX();
		float dy = event.getY();

		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_DOWN:
				
				if (!_isActive) {
					mActivityParent.showMenu();
					mActivityParent.showAlphaSeek(alpha);
				}
				mActivityParent.resetAllStickerActive2();
				// The hit squares match the drawn buttons: delete in the top-left corner,
				// scale/rotate in the bottom-right corner, anything else moves.
				if (event.getX() < controlSize / mscale && event.getY() < controlSize / mscale) {
					touchIn = 2; // delete view
				} else if (event.getX() > getWidth() - controlSize / mscale &&
						event.getY() > getHeight() - controlSize / mscale) {
					touchIn = 1; // scale view and rotate view
				} else {
					touchIn = 0; // move view
				}
				mFirstX = getX();
				mFirstY = getY();
				mPrevMoveX = dx;
				mPrevMoveY = dy;
				setActive(true);
				mActivityParent.currentStickerImageView = EditStickerImageView.this;
				// falls through to apply the touch position at once
			case MotionEvent.ACTION_MOVE:
				if (touchIn == 0) {
					moveTo(dx, dy);
				} else if (touchIn == 1) {
					scaleAndRotateTo(dx, dy);
				}
				return true;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_UP:
			if (touchIn == 0) {
				moveTo(dx, dy);
			} else if (touchIn == 1) {
				scaleAndRotateTo(dx, dy);
			} else { // touchIn == 2
				// Delete happens only if the finger is lifted still inside the delete square.
				// Sliding off it cancels the delete.
				if (event.getX() < controlSize / mscale && event.getY() < controlSize / mscale) {
					mLayoutParent.removeView(EditStickerImageView.this);
				}
			}
			return true;
		}

		return true;
	}
	/**
	 * Scales the stored size by the smaller ratio of current to stored size and applies it as layout size.
	 */
	void resetSize() {
		// Both stored sizes shrink by the smaller ratio, which keeps the stored aspect ratio.
		// Example: stored 400x200 and view 300x200 give scale 0.75, so the new size is 300x150.
		// The new params carry no CENTER_IN_PARENT rule.
		float xScale = getWidth() / (float)myWidth;
		float yScale = getHeight() / (float)myHeight;
		
		float scale = Math.min(xScale, yScale);
		
		// Compound assignment on int truncates the scaled value back to int.
		myWidth *= scale;
		myHeight *= scale;
		
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		this.setLayoutParams(params);
	}

	public void resetView() {
		mscale = 1.0f;
		mFirstX = getLeft();
		mFirstY = getTop();
		setScaleX(mscale);
		setScaleY(mscale);
		
		setX(mFirstX);
		setY(mFirstY);
		setRotation(0);
	}

	void scaleAndRotateTo(float dx, float dy) {
		float x = myWidth / 2;
		float y = myHeight / 2;

		// rotate the photo
		
		// get the radian between first move and current move of user's finger.
		double rad = Math.atan2(dy - y, dx - x) - 
				Math.atan2(mPrevMoveY - y, mPrevMoveX - x);

		// get the length between center point and first move of user's finger.
		float bas1 = (float) Math.sqrt((mPrevMoveX - x) * (mPrevMoveX - x) + (mPrevMoveY - y) * (mPrevMoveY - y));
		// get the length between center point and current move of user's finger
		float bas2 = (float) Math.sqrt((x - dx) * (x - dx) + (y - dy) * (y - dy));
		
		// Avoids dividing by zero when the down point lies exactly on the centre.
		if (bas1 == 0) return;
		
		// calculate scale from the 2 lengths above
		mscale = getScaleX();
		mscale = bas2 * mscale / bas1;
		// Scale follows the ratio of finger distances from the centre, clamped to 0.01..1.1.
		// Example: bas1 100, bas2 150 and current scale 0.5 give 0.75.
		mscale = Math.min(1.1f, Math.max(mscale, 0.01f));
		
		setScaleX(mscale);
		setScaleY(mscale);
		setRotation((float) (getRotation() + rad * 180 / Math.PI));
		invalidate();
	}
	
	public void setActive(boolean flag) {
		_isActive = flag;
		if (_isActive) {
			// Brings the active sticker to the top of the container's drawing order.
			mLayoutParent.bringChildToFront(this);
		}
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}

	
	/**
	 * setParentView
	 * @param layout
	 * This function will set view which contain stickerImageView. 
	 */
	public void setParentView(RelativeLayout layout) {
		mLayoutParent = layout;
	}
	
	/**
	 * setMyAlpha
	 * This function will set stickerImageView's alpha. 
	 */
	public void setMyAlpha(float value) {
		alpha = value;
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	
	/**
	 * setFont
	 * This function will set stickerImageView's font. 
	 */
	public void setFont(int fontNumber) {
		fontNum = fontNumber;
		// Only fontNumber 0 assigns a typeface. Other values are stored but keep the current
		// typeface.
		if (fontNum == 0) {
			typeface = Typeface.create("System", Typeface.BOLD);
		} 
		
		// Re-measures and resizes the view with the current typeface.
		setText(text);
	}

	
	/**
	 * setIsResponse
	 * This function will set stickerImageView is response when touch on it. 
	 */
	public void setIsResponse(boolean isResponse) {
		_isResponse = isResponse;
		if (!_isResponse) {
			setActive(false);
		}
	}
	
	/**
	 * setShadowAlpha
	 * This function will set shadow's alpha. 
	 */
	public void setShadowAlpha(float value) {
		shadowAlpha = value;
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * setShadowColor
	 * This function will set shadow's color. 
	 */
	public void setShadowColor(int color) {
		shadowColor = color;
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * setShadowSize
	 * This function will set shadow's size. 
	 */
	public void setShadowSize(float value) {
		shadowSize = value;
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * setText
	 * This function will set stickerImageView's text. 
	 */
	public void setText(String text) {
		this.text = text;
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(100);
		float width = paint.measureText(text);
		float height = paint.getTextSize();
		
		// Text is measured at size 100 and then stretched to fill the screen in the tighter
		// direction, with no two-thirds factor. Example: 500 px wide at size 100 on a 1080-wide
		// screen gives scale 2.16, so myWidth = 1080 + 2*margin.
		float xScale = screenWidth / width;
		float yScale = screenHeight / height;
		
		float scale = Math.min(xScale, yScale);
		myWidth = (int) (width * scale) + margin * 2;
		myHeight = (int) (height * scale) + 2 * margin;
		// init layoutParams
		LayoutParams params = new LayoutParams(myWidth, myHeight);
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);
		mFirstX = getLeft();
		mFirstY = getTop();
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * setTextAlpha
	 * This function will set stickerImageView's text alpha. 
	 */
	public void setTextAlpha(float value) {
		textAlpha = value;
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	

	/**
	 * Does not invalidate. The filter shows on the next draw.
	 */
	public void setColorFilter(ColorMatrixColorFilter filter) {
		mColorMatrixColorFilter = filter;
	}
	
	/**
	 * setTextBackground
	 * This function will set stickerImageView's text background. 
	 */
	public void setTextBackground(int number) {
		textBackground = number;
		// load background image
		String logoPath = String.format("images/ground/ground_%d.png", number);

		try (InputStream ims = getContext().getAssets().open(logoPath)) {
			// Replaces the text background. On failure bsticker is null and only the text is
			// drawn.
			bsticker = BitmapFactory.decodeStream(ims);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	
	/**
	 * setTextColor
	 * This function will set stickerImageView's text color. 
	 */
	public void setTextColor(int color) {
		textColor = color;
		invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
}
