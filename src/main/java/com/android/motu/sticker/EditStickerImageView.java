/*
 * A draggable sticker view that lives inside the activity's sticker layout and shows either a
 * bitmap (from a resource index or a file) or a line of text over a background asset. The sizing
 * constructors fit the content to the given screen width and height, add a transparent margin on
 * every side, and center the view in its parent. Touches are routed by where they land: the
 * bottom-right corner drives scaleAndRotateTo, the top-left corner removes the view on release,
 * and anywhere else drags it through moveTo. onDraw paints the content and, while the sticker is
 * active, a frame and the two corner buttons. The owning activity learns of selection through its
 * currentImageStickerView field and resetAllImageStickerActive, and a local broadcast is sent
 * whenever a sticker becomes active.
 */
package com.android.motu.sticker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.phonecase.CasePreviewActivity;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("DrawAllocation") @TargetApi(11)
public class EditStickerImageView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Values of stickerType; onDraw draws content only for STICKER_IMAGE and STICKER_TEXT, so a
	 * view left at STICKER_NONE shows just its frame and buttons.
	 */
	public static final int STICKER_NONE =-1;
	public static final int STICKER_IMAGE =0;
	public static final int STICKER_TEXT =1;
	
	private RelativeLayout mLayoutParent;
	private CasePreviewActivity	mActivityParent;
	/**
	 * Defaults of 100 are used by the field initializers below, so the one-argument constructor
	 * keeps controlSize 10 and margin 5 (50*100/480 and 25*100/480 in integer math).
	 */
	int screenWidth=100, screenHeight=100;
	
	/**
	 * When true, onDraw adds the translucent fill, the white frame and the corner buttons; a new
	 * sticker starts active.
	 */
	boolean _isActive=true;
	/**
	 * When false, onTouchEvent ignores every event and returns false.
	 */
	boolean _isResponse=true;
	float alpha=1.0f;
	Bitmap bsticker, bcontrol, bdelete;
	/**
	 * Side of each corner button in screen pixels, growing with screen width and capped at 100;
	 * with width 1080 it is min(100, 112) = 100.
	 */
	int controlSize=Math.min(100, 50*screenWidth/480);
	public int stickerType = STICKER_NONE;
	public int myWidth, myHeight;

	String text;
	private int fontNum=0;
    int textColor;
    int shadowColor;
	float shadowSize, shadowAlpha;
	float textAlpha;
	private int textBackground;
	Typeface typeface;

	
	GestureDetector mDetector = null;
	private float mFirstX = 0.0f, mFirstY = 0.0f;
	private float mPrevMoveX = 0.0f, mPrevMoveY = 0.0f;
	private float mscale;
	/**
	 * Which area the current gesture began in: 0 for the body (drag), 1 for the bottom-right
	 * control (scale and rotate), 2 for the top-left delete button.
	 */
	private int touchIn;

	/**
	 * Transparent border around the content that leaves room for the corner buttons; with width
	 * 1080 it is 56.
	 */
	int margin=(25*screenWidth/480);

	public EditStickerImageView(Context context) {	
		super(context);
		mscale=1.0f;
		typeface = Typeface.create("System", Typeface.BOLD); 
		textColor=Color.WHITE;
	    shadowColor=Color.WHITE;
	    shadowSize = 0;
	    shadowAlpha = 1.0f;
	    textAlpha=1.0f;
		mActivityParent=(CasePreviewActivity)context;
		mLayoutParent=mActivityParent.mLayoutSticker;		
	}
	
	/**
	 * Image sticker from an index into the application's sticker resource array; it starts at half
	 * scale, centered in the parent.
	 */
	public EditStickerImageView(Context context, int _rsrID, int width, int height) {
		super(context);
		mscale=1.0f;
		typeface = Typeface.create("System", Typeface.BOLD); 
		textColor=Color.WHITE;
	    shadowColor=Color.WHITE;
	    shadowSize = 0;
	    shadowAlpha = 1.0f;
	    textAlpha=1.0f;
		mActivityParent=(CasePreviewActivity)context;
		mLayoutParent=mActivityParent.mLayoutSticker;
		
		screenWidth=width;
		screenHeight = height;
		controlSize=Math.min(100, 50*screenWidth/480);
		margin=(25*screenWidth/480);
		
		stickerType = STICKER_IMAGE;
		GlobalStat gApp = (GlobalStat) context.getApplicationContext();
		try {
			bsticker = BitmapFactory.decodeResource(getResources(), gApp.mSticker[_rsrID]);
		} catch(Exception e) {
			bsticker = null;
			e.printStackTrace();
		}

		bcontrol=BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete=BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		
		float ratio;
		int w=bsticker.getWidth();
		int h=bsticker.getHeight();
		// Fits the bitmap inside the screen and then shrinks it by 1.5; a 500x500 bitmap on
		// 1080x1920 gives ratio min(2.16, 3.84)/1.5 = 1.44, so the view is 720 + 2*56 = 832 pixels
		// square.
		ratio = Math.min((float) screenWidth / w, (float) screenHeight / h) / 1.5f;
		myWidth = ((int) (ratio * w)+margin*2);
		myHeight = (((int)(ratio*h))+margin*2);
	    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    this.setLayoutParams(params);
	    // Image stickers start at half size; mscale must match the view's scale because touch
	    // areas and stroke widths are divided by it.
	    mscale=0.5f;
		setWillNotDraw(false);
		mFirstX = (float)getLeft();
		mFirstY = (float)getTop();
		setScaleX(mscale);
		setScaleY(mscale);
	}
	
	/**
	 * Same as the resource constructor, but the bitmap is loaded from a file path through a file
	 * URI.
	 */
	public EditStickerImageView(Context context, final String fileName, int width, int height) {
		super(context);
		mscale=1.0f;
		typeface = Typeface.create("System", Typeface.BOLD); 
		textColor=Color.WHITE;
	    shadowColor=Color.WHITE;
	    shadowSize = 0;
	    shadowAlpha = 1.0f;
	    textAlpha=1.0f;
		mActivityParent=(CasePreviewActivity)context;
		mLayoutParent=mActivityParent.mLayoutSticker;
		
		screenWidth=width;
		screenHeight = height;
		controlSize=Math.min(100, 50*screenWidth/480);
		margin=(25*screenWidth/480);
		
		stickerType = STICKER_IMAGE;
		Point realSize = new Point();
		bsticker = CommonUtils.getBitmapWithSize(Uri.parse("file://" + fileName), context, 92160, realSize);	

		bcontrol=BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete=BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		
		float ratio;
		int w=bsticker.getWidth();
		int h=bsticker.getHeight();
		ratio = Math.min((float) screenWidth / w, (float) screenHeight / h) / 1.5f;
		myWidth = ((int) (ratio * w)+margin*2);
		myHeight = (((int)(ratio*h))+margin*2);
	    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    this.setLayoutParams(params);
	    mscale=0.5f;
		setWillNotDraw(false);
		mFirstX = (float)getLeft();
		mFirstY = (float)getTop();
		setScaleX(mscale);
		setScaleY(mscale);
	}
	
	/**
	 * Text sticker whose size comes from setText, drawn over the numbered background asset; unlike
	 * image stickers it keeps scale 1.
	 */
	public EditStickerImageView(Context context, String _str, int sticker_number, int width, int height) {
		super(context);
		mscale=1.0f;
		typeface = Typeface.create("System", Typeface.BOLD); 
		textColor=Color.WHITE;
	    shadowColor=Color.WHITE;
	    shadowSize = 0;
	    shadowAlpha = 1.0f;
	    textAlpha=1.0f;
		
		mActivityParent = (CasePreviewActivity) context;
		mLayoutParent = mActivityParent.mLayoutSticker;
		
		screenWidth = width;
		screenHeight = height;
		controlSize = Math.min(100, 50 * screenWidth / 480);
		margin = (25 * screenWidth / 480);
		
		stickerType = STICKER_TEXT;
		String fname = String.format("images/ground/ground_%d.png", sticker_number);
		try {
			bsticker = decodeAsset(context, fname);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		
		bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
		bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
		setWillNotDraw(false);
		// Must come after screenWidth, screenHeight, margin and typeface are set, because setText
		// measures the string with them to size the view.
		setText(_str);
		// Only text stickers get a gesture detector; a double tap marks this view as the
		// activity's current sticker, and any event the detector consumes skips the drag and
		// corner handling.
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent ev) {
				mActivityParent.currentImageStickerView = EditStickerImageView.this;
				return super.onDoubleTap(ev);
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent ev) {
				return super.onSingleTapConfirmed(ev);
			}
		});
	}
	
	public int getFontNum() {
		return fontNum;
	}
	
	public float getMyAlpha() {
		return alpha;
	}
	
	public float getShadowAlpha() {
		return shadowAlpha;
	}
	
	public int getShadowColor() {
		return shadowColor;
	}
	
	public float getShadowSize() {
		return shadowSize;
	}
	
	public String getText() {
		return text;
	}
	
	public float getTextAlpha() {
		return textAlpha;
	}
	
	public int getTextBackground() {
		return textBackground;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public boolean isActive() {
		return _isActive;
	}
	
	/**
	 * Reads a bitmap from the app's assets; the finally block closes the stream even when decoding
	 * throws.
	 */
	private static Bitmap decodeAsset(Context context, String fname) throws IOException {
		InputStream is = context.getAssets().open(fname);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
	
	/**
	 * Drags the view so the grabbed point follows the finger. Event coordinates are view-local, so
	 * the offset from the grab point is scaled and rotated back into parent coordinates. Because
	 * the view moves with the finger, the grab point never needs updating.
	 */
	void moveTo(float x, float y) {
    	// Local distances are multiplied by the view's scale to become parent pixels; a 10-pixel
    	// local move at scale 0.5 moves the view 5 pixels.
    	float moveX = (x - mPrevMoveX) * mscale;
    	float moveY = (y - mPrevMoveY) * mscale;
    	float cosAngle = (float) Math.cos(this.getRotation()*Math.PI/180);
    	float sinAngle = (float) Math.sin(this.getRotation()*Math.PI/180);
    	
    	// Rotates the offset by the view's rotation; at 90 degrees a local move of (5, 0) becomes
    	// (0, 5) in the parent.
    	mFirstX = mFirstX + moveX * cosAngle - moveY * sinAngle;
    	mFirstY = mFirstY + moveX * sinAngle + moveY * cosAngle;
       this.setX(mFirstX);
       this.setY(mFirstY);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		Paint _paint=new Paint();
		 _paint.setAlpha((int) (alpha*255));
		 float _w=getWidth();
		 float _h=getHeight();	
		 // draw selected element
		 if (_isActive) {
			 // Translucent white fill behind the content marks the selected sticker.
			 Paint _paint2=new Paint();
			 _paint2.setColor(0x55ffffff);
			 _paint2.setStyle(Style.FILL);
			 RectF rf = new RectF((float)margin, (float)margin, (float)(_w-margin), (float)(_h-margin));
			 canvas.drawRoundRect(rf, 5.0f, 5.0f, _paint2);
		 }
		 
		 if (stickerType == STICKER_IMAGE) { 
	    	// Simple image mode
			 if (_w/myWidth!=_h/myHeight) {
				 // If the laid-out size no longer has the stored aspect ratio, the stored size is
				 // recomputed and a new layout is requested, and this frame draws nothing.
				 resetSize();
				 return;
			 }
			 if (bsticker!=null)
		        canvas.drawBitmap(bsticker,null, new RectF((float)margin, (float)margin, (float)(_w-margin), (float)(_h-margin)),_paint);
	      } else if (stickerType == STICKER_TEXT) {
		    	// Text Mode
			    if (bsticker!=null)
			        canvas.drawBitmap(bsticker,null, new RectF((float)margin, (float)margin, (float)(_w-margin), (float)(_h-margin)),_paint);
			   
		        // Text height is 60 percent of the inner height. Text is centered on 45 percent of
		        // the width, with its baseline at two thirds of the height minus half the margin.
		        float textSize = 0.6f*(this.getHeight()-margin*2);
		        _paint.setTypeface(typeface);
		        _paint.setTextSize(textSize);
		        _paint.setStyle(Style.FILL);
		        _paint.setAntiAlias(true);
		        _paint.setTextAlign(Align.CENTER);          
		        if (text!=null && text.length()>0) {
		            // A shadow is drawn only when shadowSize is non-zero, first, so that the main
		            // text is painted over it.
		            if (shadowSize!=0) {                
		                 _paint.setColor(shadowColor);
		                 _paint.setAlpha((int)(shadowAlpha*255));
		                 // The shadow is shifted up and left by 8 pixels per unit of shadowSize; a
		                 // size of 1 moves it 8 pixels on each axis.
		                 canvas.drawText(text, _w/2*0.9f-8*shadowSize, 2*_h/3-margin/2-8*shadowSize, _paint);
		            }                  

		            _paint.setColor(textColor);
		            _paint.setAlpha((int)(textAlpha*255));
		            canvas.drawText(text, _w/2*0.9f, 2*_h/3-margin/2, _paint);
		        }
	      }
		 // Full opacity for the frame and buttons, whatever the sticker's alpha.
		 _paint.setAlpha(255);
		 if (!_isActive) return;
		 _paint.setColor(Color.WHITE);
		 _paint.setStyle(Style.STROKE);
		 // Dividing by the scale keeps the frame about 3 screen pixels wide; at scale 0.5 the
		 // local stroke is 6.
		 _paint.setStrokeWidth(3/mscale);
		 RectF rf = new RectF((float)margin, (float)margin, (float)(_w-margin), (float)(_h-margin));
		 canvas.drawRoundRect(rf, 5.0f, 5.0f, _paint);
		 // Control button in the bottom-right corner, sized controlSize/mscale locally so it keeps
		 // controlSize on screen; onTouchEvent tests the same area.
		 canvas.drawBitmap(bcontrol, null, new RectF((float)(_w-controlSize/mscale), (float)(_h-controlSize/mscale), (float)_w, (float)_h), _paint);
		 // Delete button in the top-left corner, also kept at controlSize on screen.
		 canvas.drawBitmap(bdelete, null, new RectF((float)0, (float)0, (float)(controlSize/mscale), (float)(controlSize/mscale)), _paint);
		 
	}
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float currentX, currentY;
		// A sticker set to not respond lets touches pass to whatever lies beneath it.
		if (!_isResponse) return false;
	    if (mDetector != null && mDetector.onTouchEvent(ev)) {
	    	return true;
	    }
		currentX = ev.getX();
		currentY = ev.getY();
        switch(ev.getAction())
        {
        // Any press deactivates every sticker, picks the touched area, records the start position
        // and then activates this one.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case 0x105:
       	   mActivityParent.resetAllImageStickerActive();

       	   // 컨트롤버튼 눌렀는가?
       	   if (ev.getX()<controlSize/mscale && ev.getY()<controlSize/mscale) touchIn=2; else
       		   if (ev.getX()>this.getWidth()-controlSize/mscale && ev.getY()>this.getHeight()-controlSize/mscale) touchIn=1;
       		   else touchIn=0;
       	   // Uses the current translated position, so moveTo adds offsets to where the view really
       	   // is.
       	   mFirstX = getX();
       	   mFirstY = getY();
       	   // Grab point in local coordinates; the fall-through to ACTION_MOVE then moves by zero
       	   // because the current point equals it.
       	   mPrevMoveX = currentX;
       	   mPrevMoveY = currentY;
       	   this.setActive(true);
       	   mActivityParent.currentImageStickerView=this;
       	   // falls through

        case MotionEvent.ACTION_MOVE:
        	// A touch in the delete corner (touchIn 2) does nothing while moving.
        	if (touchIn==0) moveTo(currentX, currentY);
        	else if (touchIn==1) scaleAndRotateTo(currentX, currentY);
           break;

        // A release applies the last move or scale; the view is removed only if the press began in
        // the delete corner and also ends there.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
       	case 0x106:
        	if (touchIn==0) moveTo(currentX, currentY);
        	else
        	if (touchIn==1) scaleAndRotateTo(currentX, currentY);
        	else
        		if (touchIn==2 && ev.getX()<controlSize/mscale && ev.getY()<controlSize/mscale) {
	            	   // Removes this view from the sticker layout.
	            	   mLayoutParent.removeView(this);
	               }
            break;
        }
        return true;
	}
	
	/**
	 * Scales the stored size by the smaller of the two ratios, so it keeps its aspect ratio and
	 * fits the laid-out area; 832x832 laid out as 800x600 becomes 599x599. The new layout params
	 * drop the centering rule.
	 */
	void resetSize() {
		float scale = Math.min((float)getWidth()/myWidth, (float)getHeight()/myHeight);
		myWidth = (int) (scale*myWidth);
		myHeight = (int) (scale*myHeight);
		
	    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
	    this.setLayoutParams(params);
	}
	
	/**
	 * Returns the view to scale 1, no rotation and its layout position.
	 */
	public void resetView() {
	    mscale=1.0f;
		mFirstX = (float)getLeft();
		mFirstY = (float)getTop();
		setScaleX(mscale);
		setScaleY(mscale);
		setX(mFirstX);
		setY(mFirstY);
		setRotation(0);
	}
	
	/**
	 * Scales and rotates about the stored center so the control button follows the finger. It
	 * compares the angle and distance of the grab point and the current point from that center.
	 */
	void scaleAndRotateTo(float x, float y) {
		int cx = myWidth/2;
		int cy = myHeight/2;
		double a1 = Math.atan2((double)(mPrevMoveY-cy), (double)(mPrevMoveX-cx));
		double a2 = Math.atan2((double)(y-cy), (double)(x-cx));
		// Distances from the center; a point that moves from 100 to 150 pixels away grows scale
		// 0.5 to 0.75.
		float dist1 = (float) Math.sqrt((mPrevMoveX-cx)*(mPrevMoveX-cx)+(mPrevMoveY-cy)*(mPrevMoveY-cy));
		float dist2 = (float) Math.sqrt((x-cx)*(x-cx)+(y-cy)*(y-cy));
		double deltaAngle;
		
		// A grab exactly at the center would divide by zero, so nothing changes.
		if (dist1 == 0) return;
		mscale = getScaleX() * dist2 / dist1;
    	// Scale is clamped to the range 0.01 to 1.1, so the view can neither vanish nor grow past
    	// 1.1 times its laid-out size.
    	if (mscale > 1.1f) mscale = 1.1f;
    	mscale = Math.max(mscale, 0.01f);		
	    setScaleX(mscale);
	    setScaleY(mscale);		
	    deltaAngle = a2-a1;
	    // Adds the change in angle around the centre, converted from radians to degrees.
	    setRotation((float) (getRotation()+180.0f*deltaAngle/Math.PI));
		this.invalidate();
	}
	
	/**
	 * Activating also raises the view above its siblings and sends a local broadcast; deactivating
	 * only redraws.
	 */
	public void setActive(boolean b) {
		_isActive=b;
		if (b) {
			this.mLayoutParent.bringChildToFront(this);
			Intent intent = new Intent();
			intent.setAction("com.inity.lguplusprint.select.sticker_image");
			LocalBroadcastManager.getInstance(mActivityParent).sendBroadcast(intent);
		}
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	public void setMyAlpha(float al) {
		alpha=al;
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * Only font 0 sets a typeface; any other number leaves the current one. setText then measures
	 * again and lays the view out again.
	 */
	public void setFont(int _font) {
		fontNum = _font;
		if (fontNum == 0)
		typeface = Typeface.create("System", Typeface.BOLD); 
		setText(text);
	}
	
	/**
	 * Turning responses off also deactivates the sticker, hiding its frame and buttons.
	 */
	public void setIsResponse(boolean b) {
		_isResponse = b;
		if (_isResponse==false) this.setActive(false);
	}
	
	public void setShadowAlpha(float _alpha) {
		shadowAlpha = _alpha;
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	public void setShadowColor(int color) {
		shadowColor = color;
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	public void setShadowSize(float size) {
		shadowSize = size;
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * Sizes a text sticker so the string fits the screen. The text is measured at size 100 and
	 * scaled by the smaller of the two fit ratios. A 400-pixel-wide string on 1080x1920 gives
	 * scale min(2.7, 19.2) = 2.7, so the view is 1080 + 2*margin wide and 270 + 2*margin tall.
	 */
	public void setText(String _str) {
		text = _str;
		Paint _paint = new Paint();
		_paint.setTypeface(typeface);
		float textSize = 100;
		_paint.setTextSize(textSize);
		float textWidth = _paint.measureText(_str);
		float scale = Math.min((float)screenWidth/textWidth, (float)screenHeight/textSize);
		myWidth = ((int)(scale * textWidth) + margin * 2);
		myHeight = ((int)(scale * textSize) + margin * 2);
	    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myWidth, myHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    this.setLayoutParams(params);
		// The view is laid out again and centered, so the drag origin is taken from its layout
		// position again.
		mFirstX = getLeft();
		mFirstY = getTop();
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	public void setTextAlpha(float _alpha) {
		textAlpha = _alpha;
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	/**
	 * Keeps the background number and loads the matching asset; if the asset cannot be read,
	 * bsticker becomes null and only the text is drawn.
	 */
	public void setTextBackground(int _background) {
		textBackground = _background;
		
		String fname = String.format("images/ground/ground_%d.png", _background);
		try {
			Context context = getContext();
			bsticker = decodeAsset(context, fname);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
	
	public void setTextColor(int _color) {
		textColor = _color;
		this.invalidate(new Rect(0,0, getWidth(), getHeight()));
	}
}
