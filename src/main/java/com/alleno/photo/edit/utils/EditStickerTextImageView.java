/*
 * A draggable Android sticker view that shows either a bitmap image or a line of text over a
 * background bitmap. Constructors load bitmaps from assets, size the view to fit the given screen
 * size and centre it in the parent. Touches drag the body, scale and rotate from the bottom-right
 * handle, or remove the view via the top-left handle. In editing mode, taps instead move a text
 * cursor, which is reported to the hosting context, and drawing reschedules itself every 500 ms so
 * the cursor blinks. Style setters rebuild the typeface and re-run setText, and
 * getTextInfo/setTextInfo copy text state to and from a TextStickerInfo.
 */
package com.alleno.photo.edit.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;
import com.alleno.photo.print.polariodpack.BaseInputTextInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * The hosting Context must implement BaseInputTextInterface, because every constructor casts it.
 * It also supplies the parent layout this view lives in.
 */
@TargetApi(11)
@SuppressLint("DrawAllocation")
public class EditStickerTextImageView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Receives callbacks for selection, cursor position, alpha bar visibility and opening the text
	 * editor.
	 */
	private BaseInputTextInterface mActivityParent;
	/**
	 * The layout this view is brought to front in and removed from. setActive dereferences it, so
	 * it must be non-null.
	 */
	private RelativeLayout mLayoutParent;
	
    /**
     * Holds the image for image stickers and the background for text stickers. It is null when the
     * asset fails to load, and drawing then skips it.
     */
    Bitmap bsticker;
    Bitmap bcontrol;
    Bitmap bdelete;
    int screenWidth = 100;
    int screenHeight = 100;
    /**
     * Scales the handle size with screen width against a 480 px baseline, capped at 100. A width
     * of 480 gives 50, and 960 or more gives 100. The constructors recompute it after screenWidth
     * is set.
     */
    int controlSize = Math.min(100, 50*screenWidth/480);
    boolean _isActive = true;   
    boolean _isResponse = true;
    boolean _isEditing = false;
    float alpha = 1.0f;
	private int fontIndex = 0;
    private int fontType = 0;
    private String fontName = "";
    String text;
    int space = 10*screenWidth/480;
    GestureDetector mDetector = null;
    
    /**
     * mFirstX/mFirstY hold the view's position in the parent, accumulated by moveTo.
     * mPrevMoveX/mPrevMoveY hold the touch-down point in the view's own coordinates.
     */
    private float mFirstX = 0, mFirstY = 0, mPrevMoveX = 0f, mPrevMoveY = 0f;
    int horzSpace;
    int rowCount = 1;
    /**
     * Inset around the content area where the frame and background are drawn. At a width of 480 it
     * is 25 px.
     */
    int margin = 25*screenWidth/480;
    /**
     * Intended layout size, including both margins.
     */
    public int myWidth, myHeight;
    public static final int STICKER_NONE = -1;
    public static final int STICKER_IMAGE = 0;
    public static final int STICKER_TEXT = 1;

    float shadowAlpha = 1.0f;
    int shadowColor = Color.WHITE;
    float shadowSize = 0;
    /**
     * Stays STICKER_NONE for the single-argument constructor, so only the frame and handles are
     * drawn.
     */
    public int stickerType = STICKER_NONE;
    float textAlpha = 1.0f;
    private int textBackground = 0;
    int textColor = Color.WHITE;
    /**
     * Chosen on touch down: 0 drags the body, 1 is the scale/rotate handle, and 2 is the delete
     * handle.
     */
    private int touchIn = 0;
    Typeface typeface = Typeface.create("System",Typeface.NORMAL);
    
    float backAlpha = 1.0f;
    int backColor = Color.TRANSPARENT;
    int borderColor = Color.BLACK;
    boolean haveBorder = false;
    /**
     * onDraw and onTouchEvent read -1 as shift left and 1 as shift right. Any other value leaves
     * the text centred.
     */
    int align = 0;
    
    /* Style */
    boolean boldType = false;
    boolean italicType = false;
    
    /* For edit mode */
    int mCursorPos = 0;
    
    /**
     * Mirrors the view's setScaleX/setScaleY value. Handle sizes and the frame stroke are divided
     * by it so they keep the same on-screen size at any scale.
     */
    private float mscale = 1;
    
    /**
     * Redraws the view so the blinking cursor alternates between shown and hidden.
     */
    Runnable runnable = new Runnable() {
         
         @Override
         public void run() {
              invalidate();
         }
    };
	
	/**
	 * Posts to the looper of the thread that constructs the view.
	 */
	Handler mHandler = new Handler();
    
    /**
     * Loads no bitmaps and leaves sizes at their field defaults. The caller is expected to
     * configure the view afterwards.
     */
    public EditStickerTextImageView(Context context){
    	super(context);
    	mActivityParent = (BaseInputTextInterface) context;
    	mLayoutParent = mActivityParent.getParentLayout();
    }
    
    @SuppressLint("DrawAllocation")
	public EditStickerTextImageView(Context context, int folderIndex, int stickerIndex, int _width, int _height) {
        super(context);        
        mActivityParent = (BaseInputTextInterface) context;
        mLayoutParent = mActivityParent.getParentLayout();
        
        this.screenWidth = _width;
        this.screenHeight = _height;
        
        controlSize = Math.min(100, 50*screenWidth/480);
        margin = 25*screenWidth/480;
        space = 10*screenWidth/480;
        stickerType = STICKER_IMAGE;
        
        // Builds the asset path from the folder and sticker indexes, e.g.
        // images/stickers/s2/s5.png.
        String filename = String.format("images/stickers/s%d/s%d.png",folderIndex,stickerIndex);
        try {
			bsticker = decodeAsset(filename);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
        
        bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
        bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
        
        // Fits the sticker inside the screen size while keeping its aspect ratio. For example, a
        // 200x100 image on a 480x800 screen gives min(2.4, 8) = 2.4, so 480x240 of content plus
        // 2*25 margin is 530x290.
        float sw = bsticker.getWidth(), sh = bsticker.getHeight();
        float mScale = Math.min(screenWidth / sw, screenHeight / sh);
        myWidth = (int) (mScale * sw) + 2*margin;
        myHeight = (int) (mScale * sh) + 2*margin;

        LayoutParams params = new LayoutParams(myWidth, myHeight);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	setLayoutParams(params);
    	
    	// Starts at half scale around the default centre pivot. moveTo and the handle sizes use
    	// this value.
    	mscale = 0.5f;
    	
        setWillNotDraw(false);
        // Before layout, getLeft/getTop return 0. Drags accumulate onto these values.
        mFirstX = getLeft();
        mFirstY = getTop();

        setScaleX(mscale);
		setScaleY(mscale);
    }
    
    @SuppressLint("DrawAllocation")
	public EditStickerTextImageView(Context context, String text, int ground_index, int _width, int _height) {
        super(context);        
        mActivityParent = (BaseInputTextInterface) context;
        mLayoutParent = mActivityParent.getParentLayout();
        
        this.screenWidth = _width;
        this.screenHeight = _height;
        controlSize = Math.min(100, 50*screenWidth/480);
        margin = 25*screenWidth/480;
        stickerType = STICKER_TEXT;
        
        // The background bitmap is chosen by ground_index.
        String filename = String.format("images/ground/ground_%d.png",ground_index);
        try {
			bsticker = decodeAsset(filename);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
        
        bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
        bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);

        setWillNotDraw(false);
        // Sizes the view from the text, using the typeface and margin already set.
        setText(text);
        
        // Only text stickers get a detector. A double tap makes this the current sticker and asks
        // the host to open the text editor.
        mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        	@Override
        	public boolean onSingleTapConfirmed(MotionEvent e) {
        		return super.onSingleTapConfirmed(e);
        	}
        	
        	@Override
        	public boolean onDoubleTap(MotionEvent e) {
        		mActivityParent.setCurrentStickerImage(EditStickerTextImageView.this);
        		mActivityParent.openTextFragment();
        		return super.onDoubleTap(e);
        	}
    	});
    }
    
    public void setParentView(RelativeLayout layout){
    	mLayoutParent = layout;
    }
    
    /**
     * The host calls this to keep the drawn cursor in step with its own text input.
     */
    public void setCursorPos(int pos){
    	mCursorPos = pos;
    	
    	invalidate();
    }
    
    public float getMyAlpha(){
    	return alpha;
    }
    
    public float getShadowAlpha(){
    	return shadowAlpha;
    }
    
    public int getShadowColor(){
    	return shadowColor;
    }
    
    public float getShadowSize(){
    	return shadowSize;
    }
    
    public String getText(){
    	return text;
    }
    
    public float getTextAlpha(){
    	return textAlpha;
    }
    
    public int getTextBackground(){
    	return textBackground;
    }
    
    public int getTextColor(){
    	return textColor;
    }
    
    public boolean isActive(){
    	return _isActive;
    }
    
    public void setBackColor(int color){
    	backColor = color;
    	invalidate();
    }
    
    public float getBackAlpha(){
    	return backAlpha;
    }
    
    public void setBackAlpha(float alpha){
    	backAlpha = alpha;
    	invalidate();
    }
    
    public boolean getBold(){
    	return boldType;
    }
    
    public boolean getItalic(){
    	return italicType;
    }
    
    /**
     * Picks the style from both the bold and italic flags. Font type 0 uses the system family, 1
     * uses assets/fonts/<name>, and 2 uses the assets of the package named by
     * CommonUtils.FONT_PACKAGE. If that package is missing, the previous typeface stays. setText
     * then resizes the view, because text width depends on the typeface.
     */
    @SuppressLint("NewApi")
	public void setBold(boolean value){
    	boldType = value;
    	int style = Typeface.NORMAL;
    	if(boldType && italicType)
    		style = Typeface.BOLD_ITALIC;
    	else if(boldType)
    		style = Typeface.BOLD;
    	else if(italicType)
    		style = Typeface.ITALIC;
    	
    	if(fontType == 0){
    		typeface = Typeface.create("System",style);
    	}
    	else if(fontType == 1){
    		typeface =  Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s",fontName)),style);
    	}
    	else if(fontType == 2){
            Context packageContext = null;
			try {
				packageContext = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
				typeface = Typeface.create(Typeface.createFromAsset(packageContext.getAssets(), fontName),style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	setText(text);
    }
    
    /**
     * Same typeface rebuild as setBold, driven by the italic flag.
     */
    @SuppressLint("NewApi")
	public void setItalic(boolean value){
    	italicType = value;
    	int style = Typeface.NORMAL;
    	if(boldType && italicType)
    		style = Typeface.BOLD_ITALIC;
    	else if(boldType)
    		style = Typeface.BOLD;
    	else if(italicType)
    		style = Typeface.ITALIC;
    	
    	if(fontType == 0){
    		typeface = Typeface.create("System",style);
    	}
    	else if(fontType == 1){
    		typeface =  Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s",fontName)),style);
    	}
    	else if(fontType == 2){
            Context packageContext = null;
			try {
				packageContext = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
				typeface = Typeface.create(Typeface.createFromAsset(packageContext.getAssets(), fontName),style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	setText(text);
    }

    /**
     * The touch point is in view-local coordinates, and the view follows the finger. So x -
     * mPrevMoveX is the movement since the last event, and mPrevMoveX never needs updating. The
     * delta is scaled by mscale into parent pixels and rotated by the view's rotation into parent
     * axes.
     */
    void moveTo(float x, float y) {
        x = (x - mPrevMoveX);
        x *= mscale;
        y = (y - mPrevMoveY);
        y *= mscale;
        // For example, at rotation 90° and mscale 0.5, a local delta of (10, 0) becomes (5, 0).
        // Rotated, that gives X = 0 and Y = 5, so the view moves 5 px down in the parent.
        float X = (float) (Math.cos(getRotation() * Math.PI / 180f)) * x
                - (float) (Math.sin(getRotation() * Math.PI / 180f)) * y, Y = (float) (Math.sin(getRotation() * Math.PI / 180f)) * x
                + (float) (Math.cos(getRotation() * Math.PI / 180f)) * y;

        mFirstX += X;
        mFirstY += Y;

        setX(mFirstX);
        setY(mFirstY);
    }

    @SuppressLint("DrawAllocation")
	@TargetApi(11)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAlpha((int)(alpha * 255));
        
        int mWidth = getWidth(),
                mHeight = getHeight();
        
        float textSize = 0.6f * (getHeight() - 2 * margin);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Align.CENTER);
        
        float strokeWidth = textSize / 30f;
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setAntiAlias(true);
        Rect textBound = new Rect();
        if (text != null)
            textPaint.getTextBounds(text, 0, text.length(), textBound);
        
        // Half of the horizontal space the text leaves free. For example, a width of 530 and a
        // text width of 300 give 115.
        int paddingRight = (int) ((mWidth-textBound.right+textBound.left) / 2f);
        int yPos = (int) ((textBound.bottom-textBound.top)/2);
        // The baseline sits two thirds down the content area: 25 + 240*2/3 = 185 for the example
        // above.
        int yTop = (int) (margin + (getHeight() - 2 * margin) * 2f / 3f);
        
        int layoutWidth_Float = 0;
        // Width of the text before the cursor. While editing, text must be non-null and mCursorPos
        // must be at most its length.
        if(_isEditing){
        	Rect layoutRect = new Rect();
            textPaint.getTextBounds(text, 0, mCursorPos, layoutRect);
            layoutWidth_Float = layoutRect.width();
        }
                        
        // A translucent white fill marks the selected sticker behind its content.
        if (_isActive) {
            Paint p = new Paint();
            p.setColor(0x55FFFFFF);
            p.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(new RectF(margin, margin, mWidth - margin, mHeight - margin), 5,5, p);
        }
        
        if(stickerType == STICKER_IMAGE){
        	// If the actual aspect ratio differs from myWidth:myHeight, resetSize requests a new
        	// layout and this frame is skipped. The comparison is exact float equality.
        	if((mWidth / (float)(myWidth)) != ( mHeight / (float)(myHeight) ) ){
        		resetSize();
        		return;
            }

            if (bsticker != null) {
                canvas.drawBitmap(bsticker, // bitmap
                        null,
                        new RectF(margin, margin, mWidth - margin, mHeight - margin), paint);
            }
        }
        else if(stickerType == STICKER_TEXT){
        	// The background is stretched over the content area at backAlpha.
        	if (bsticker != null) {
        		paint.setStyle(Style.FILL);
        		paint.setAlpha((int)(backAlpha * 255));
        		canvas.drawBitmap(bsticker, // bitmap
        				null,
        				new RectF(margin,margin,mWidth-margin,mHeight-margin),paint);
        	}
        	
        	float visualTextStart = mWidth / 2f;
        	paint.setTextAlign(Align.CENTER);
        	paint.setAlpha((int)(alpha*255));
    		paint.setTypeface(typeface);
    		paint.setTextSize(textSize);
    		paint.setStyle(Style.FILL);
    		paint.setAntiAlias(true);
    		// Shifts the centre by three quarters of the gap between text and margin. With
    		// paddingRight 115 and margin 25, that is 67.5 px.
    		if(align == -1){
    			visualTextStart -= ((paddingRight - margin) / 4f * 3f);
    		}
    		else if(align == 1){
    			visualTextStart += ((paddingRight - margin) / 4f * 3f);
    		}
    		
    		if(text != null && text.length() > 0){
        		// The shadow is offset up and left by 8 px per unit of shadowSize. A size of 0
        		// draws no shadow.
        		if(shadowSize != 0){
        			paint.setColor(shadowColor);
            		paint.setAlpha((int)(shadowAlpha*255));
            		canvas.drawText(text,visualTextStart-shadowSize*8,yTop-8*shadowSize, paint);
        		}
        		
        		// setColor also sets alpha, so alpha is applied after each colour. The optional
        		// outline reuses textAlpha.
        		paint.setColor(textColor);
        		paint.setAlpha((int)(textAlpha*255));
           		canvas.drawText(text,visualTextStart,yTop, paint);
           		
           		if(haveBorder){
        			paint.setStyle(Style.STROKE);
        			paint.setStrokeWidth(strokeWidth);
        			paint.setColor(borderColor);
            		paint.setAlpha((int)(textAlpha*255));
            		canvas.drawText(text,visualTextStart,yTop, paint);
        		}
           		
        	}
        	
        	// Cursor blinks: visible during the first half of every second
        	long now = System.currentTimeMillis() % 1000;
        	int cursorLength = (int) now;
        	if(_isEditing && cursorLength < 500){
        		// Centre-aligned text starts at visualTextStart minus half its width. Adding the
        		// prefix width gives the cursor's x.
        		float cursorXPos = visualTextStart + layoutWidth_Float - textBound.width()/2;
        		// The cursor line spans from one fifth to four fifths of the content height.
        		int cursorYTop = (int) (margin + (getHeight() - 2 * margin) * 4f / 5f);
        		int cursorYBottom =  (int) (margin + (getHeight() - 2 * margin) * 1f / 5f);
        		paint.setStyle(Style.STROKE);
        		paint.setColor(Color.WHITE);
        		paint.setStrokeWidth(5);
        		canvas.drawLine(cursorXPos, cursorYTop, cursorXPos, cursorYBottom, paint);
        	}
        }

        // The frame and handles are drawn fully opaque, whatever the sticker alpha.
        paint.setAlpha(255);

        if (_isActive) {
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Style.STROKE);
            // Divided by mscale so the frame stays about 3 px wide on screen after scaling.
            paint.setStrokeWidth(3 / mscale);
            canvas.drawRoundRect(new RectF(margin, margin, mWidth - margin, mHeight - margin), 5,5, paint);            

            // The scale/rotate handle sits in the bottom-right corner and the delete handle in the
            // top-left. onTouchEvent tests the same regions.
            canvas.drawBitmap(bcontrol, // bitmap
            		null, // src
                    new RectF(mWidth - controlSize / mscale, mHeight - controlSize / mscale, mWidth, mHeight), paint);
            
            canvas.drawBitmap(bdelete, null, // src
                    new RectF(0, 0, controlSize / mscale, controlSize / mscale), paint);
        }
        
        // Each draw while editing schedules the next one 500 ms later. Removing first keeps at
        // most one redraw pending.
        if(_isEditing){
        	mHandler.removeCallbacks(runnable);
        	mHandler.postDelayed(runnable, 500);
        }
    }

    /**
     * Delegates to the inherited View handling, not to the onTouchEvent override below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev){
    	return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        
        // While editing, every event is consumed, so the sticker cannot be dragged. Only a lift
        // moves the cursor.
        if(_isEditing){
        	if(ev.getAction() == MotionEvent.ACTION_UP){
        		if(text.length() < 1)
        			return true;
        		
        		int mWidth = getWidth();
        		int mHeight = getHeight();
        		
        		// Recomputes the same metrics as onDraw. Both must stay in step, or taps and the
        		// drawn text disagree.
        		float textSize = 0.6f * (getHeight() - 2 * margin);

        		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        		textPaint.setTypeface(typeface);
        		textPaint.setTextSize(textSize);
        		textPaint.setStyle(Paint.Style.STROKE);
        		textPaint.setTextAlign(Align.CENTER);

        		textPaint.setStrokeWidth(textSize / 30f);
        		textPaint.setAntiAlias(true);

        		Rect textRect = new Rect();
        		textPaint.getTextBounds(text, 0, text.length(), textRect);
        		int paddingRight = (int) ((mWidth-textRect.right+textRect.left) / 2f);
        		// Equals onDraw's baseline yTop.
        		int yPos = (int) (margin + (getHeight() - 2 * margin) * 2f / 3f);
        		
        		float textStart = (mWidth-textRect.width()) / 2f;
        		
        		if(align == -1){
                	textStart -= ((paddingRight - margin) / 4f * 3f);
                }
                else if(align == 1){
                	textStart += ((paddingRight - margin) / 4f * 3f);
                }
        		
        		// Taps count only in the band from the text height above the baseline down to the
        		// baseline. textFarY is the right edge of the text on the x axis.
        		float textNearY = yPos-textRect.height();
        		float textFarY = textStart+textRect.width();
        		if(y < textNearY || y > yPos)
        			return true;
        		
        		// Finds the first prefix wider than the tap offset, then picks the nearer
        		// boundary. With prefix widths 0, 20, 45 and a tap at 30: i=2 gives a left
        		// distance of 10 and a right distance of 15, so the cursor goes to 1. If no prefix
        		// is wider, it stays at text.length().
        		if(x >= textStart && x <= textFarY){
        			float deltaClickX = x - textStart;
        			
        			// Place the cursor at the character boundary nearest to the tap
        			int nearestIndex = text.length();
        			for(int i=0;i<text.length()+1;i++){
        				Rect tempRec = new Rect();
        				textPaint.getTextBounds(text, 0, i, tempRec);
        				if(deltaClickX < tempRec.width()){
        					if(i==0)
        						nearestIndex = 0;
        					else{
                				Rect tempPreviousRec = new Rect();
                				textPaint.getTextBounds(text, 0, i-1, tempPreviousRec);
            					float deltaX_Left = deltaClickX - tempPreviousRec.width();
            					float deltaX_Right = tempRec.width() - deltaClickX;
            					
            					nearestIndex = (deltaX_Left > deltaX_Right) ? i : i-1;
        					}
        					break;
        				}
        			}
        			
        			mCursorPos = nearestIndex;
        			
        			mActivityParent.setCursorPosition(mCursorPos);
        			invalidate();
        			
        			return true;
        		} else if (x < textStart) {
        			mCursorPos = 0;
        			
        			mActivityParent.setCursorPosition(mCursorPos);
        			invalidate();
        		} else if (x > textFarY) {
        			mCursorPos = text.length();
        			
        			mActivityParent.setCursorPosition(mCursorPos);
        			invalidate();
        		}
        	}
        	
        	return true;
        }
        
        // A non-responsive sticker lets events pass to views beneath it.
        if(!_isResponse)
        	return false;
        
    	boolean detect = false;
        // Every event goes to the gesture detector first. When it reports an event handled, no
        // drag processing happens.
        if (mDetector != null && mDetector.onTouchEvent(ev)) 
        	detect = true;
        
        if(detect){
        	return true;
        }
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            	
                // Deselects every sticker through the host. The touch is then classified by the
                // corner regions drawn in onDraw, in local coordinates.
                mActivityParent.resetAllStickerActive();
                if (ev.getX() < controlSize / mscale && ev.getY() < controlSize / mscale)
                {
                    touchIn=2;
                } else if (ev.getX() > getWidth()-controlSize / mscale 
                        && ev.getY() > getHeight()-controlSize / mscale)
                {
                    touchIn=1;
                } else
                {
                    touchIn=0;
                }
                mFirstX = getX();
                mFirstY = getY();
                mPrevMoveX = x;
                mPrevMoveY = y;
                
                setActive(true);
                
                mActivityParent.setCurrentStickerImage(this);
                mActivityParent.showAlphaSeek(-1);
                // falls through
            
            case MotionEvent.ACTION_MOVE:            	  
                // On touch down this runs with a zero delta, because mPrevMoveX/Y were just set to
                // x/y.
                if (touchIn == 0)
                {
                    moveTo(x, y);
                } else if (touchIn == 1)
                {
                    scaleAndRotateTo(x, y);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                
                // Applies the final delta. A delete happens only if the finger lifts inside the
                // same top-left region where it went down.
                if (touchIn == 0)
                {
                    moveTo(x, y);
                } else if (touchIn == 1)
                {
                    scaleAndRotateTo(x, y);
                } else if (touchIn == 2)
                {
                    if (ev.getX() < controlSize / mscale && ev.getY() < controlSize / mscale)
                    {
                        mActivityParent.hideAlphabar();
                        mLayoutParent.removeView(this);
                    }                    
                }
                break;
        }
        return true;
    }

    /**
     * Scales the intended size by the smaller ratio of actual to intended size, keeping the aspect
     * ratio. For example, 530x290 laid out at 500x290 gives about 0.943, so about 500x273. The new
     * params drop CENTER_IN_PARENT.
     */
    void resetSize() {
        float mScale = Math.min((getWidth() / (float) (myWidth)), (getHeight() / (float) (myHeight)));
        myWidth *= mScale;
        myHeight *= mScale;
        setLayoutParams(new RelativeLayout.LayoutParams(myWidth, myHeight));
    }
    
    /**
     * Restores scale 1 and rotation 0, and places the view back at its laid-out left/top.
     */
    public void resetView ()
	{
		mscale=1f;
		mFirstX = getLeft();
        mFirstY = getTop();
        setScaleX(mscale);
        setScaleY(mscale);
        setX(mFirstX);
        setY(mFirstY);
        setRotation(0);	
	}

    /**
     * The centre is in unscaled local coordinates, as are the touch points. Scale and rotation
     * change by the ratio and angle between the down point and the current point, both measured
     * from that centre. As the view scales, the finger's local distance returns towards L1, so
     * each event applies only the change since the last one. For example, L1=100, L2=110 at scale
     * 0.5 gives 0.55.
     */
    void scaleAndRotateTo(final float x, final float y)
    {
        final float CX = myWidth / 2, CY = myHeight / 2;
        final double A1 = Math.atan2((mPrevMoveY - CY), (mPrevMoveX - CX)), A2 = Math.atan2((y - CY), (x - CX));

        float L1 = (float) (Math.sqrt((mPrevMoveX - CX) * (mPrevMoveX - CX) + (mPrevMoveY - CY) * (mPrevMoveY - CY))); 
        float L2 = (float) (Math.sqrt((x - CX) * (x - CX) + (y - CY) * (y - CY))); 

        // A down point exactly at the centre would divide by zero, so nothing changes.
        if (L1==0)
        	return;
        mscale = L2 * getScaleX() / L1;

        // The scale is clamped to the range 0.01 to 1.1.
        mscale = Math.min(1.1f, Math.max(mscale,0.01f));
        this.setScaleX(mscale);
        this.setScaleY(mscale);

        // The angle change in radians is converted to degrees. Going from A1=0 to A2=π/2 adds 90°.
        this.setRotation((float) (this.getRotation() + (A2 - A1) * 180 / Math.PI)); 
        
        invalidate();
    }
    
    /**
     * Activating also raises the view above its siblings in mLayoutParent.
     */
    public void setActive(boolean value) {
        _isActive = value;
        if(_isActive)
        	mLayoutParent.bringChildToFront(this);
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    
    public void setMyAlpha(float value){
    	alpha = value;
    	invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    
    /**
     * Stores the font selection, then rebuilds the typeface as setBold does, keeping the bold and
     * italic flags.
     */
    @SuppressLint("NewApi")
	public void setFont(int fontPos, int fontType, String fontName){
    	fontIndex = fontPos;
    	this.fontType = fontType;
    	this.fontName = fontName;
    	int style = Typeface.NORMAL;
    	if(boldType && italicType)
    		style = Typeface.BOLD_ITALIC;
    	else if(boldType)
    		style = Typeface.BOLD;
    	else if(italicType)
    		style = Typeface.ITALIC;
    	
    	if(this.fontType == 0){
    		typeface = Typeface.create("System",style);
    	}
    	else if(this.fontType == 1){
    		typeface =  Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s",this.fontName)),style);
    	}
    	else if(this.fontType == 2){
            Context packageContext = null;
			try {
				packageContext = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
				typeface = Typeface.create(Typeface.createFromAsset(packageContext.getAssets(), this.fontName),style);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	setText(text);	
    }
    
    /**
     * Turning responses off also deselects the sticker.
     */
    public void setIsResponse(boolean value){
    	_isResponse = value;
    	if(!_isResponse){
    		setActive(false);
    	}
    }
    
    /**
     * Only the flag and a redraw change here. setText reads the flag afterwards to size the view
     * for editing.
     */
    public void setIsEditing(boolean value){
    	_isEditing = value;
    	
    	invalidate();
    }
    
    public void setShadowAlpha(float value){
    	shadowAlpha = value;
    	invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    
    public void setShadowColor(int value){
    	shadowColor = value;
    	invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    
    public int getAlign(){
    	return align;
    }
    
    public void setAlign(int value){
    	align = value;
    	invalidate();
    }
    
    public int getBorderColor(){
    	return borderColor;
    }
    
    public void setBorderColor(int value){
    	borderColor = value;
    	invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
    
    public boolean getBorderAvailable(){
    	return haveBorder;
    }
    
    public void setBorderAvailable(boolean value){
    	haveBorder = value;
    	invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }
		
	public void setShadowSize(float value){
		shadowSize = value;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	/**
	 * Splits on any line-ending form. split drops trailing empty strings, so "a\n" counts as 1
	 * line, and "" also gives 1.
	 */
	private static int countLines(String str) {
		   String[] lines = str.split("\r\n|\r|\n");
		   return  lines.length;
		}
	
	/**
	 * Measures the text at 100 px, then scales it to fit screenWidth and a height of screenHeight,
	 * divided by 3 while editing. For a measured width of 400 on a 480x800 screen: min(1.2, 8) =
	 * 1.2, so 480+50 by 120+50. An empty string measures 0, so the height limit wins and the width
	 * is just 2*margin. value must be non-null.
	 */
	public void setText(String value){
		float textSizeScale = 1;
		if(_isEditing)
			textSizeScale = 3;
		float textSize = 100;
		text = value;
		rowCount = countLines(value);
		Paint pt = new Paint();
        pt.setTypeface(typeface);
        pt.setTextSize(textSize);
        float fx = pt.measureText(value);
        float mScale = Math.min((screenWidth / fx) , (screenHeight / textSize / textSizeScale));
        myWidth = (int) (mScale * fx) + 2*margin;
        myHeight = (int) (mScale * textSize) + 2*margin;

        LayoutParams params = new LayoutParams(myWidth, myHeight);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	setLayoutParams(params);
    	
        // getLeft/getTop still reflect the previous layout until the next layout pass.
        mFirstX = getLeft();
        mFirstY = getTop();
        
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	public void setTextAlpha(float value){
		textAlpha = value;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	/**
	 * Reloads the background by index. If loading fails, the background is null and is no longer
	 * drawn.
	 */
	public void setTextBackground(int index){
		textBackground = index;
        String filename = String.format("images/ground/ground_%d.png",textBackground);
        try {
			bsticker = decodeAsset(filename);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
        
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}
	
	/**
	 * The stream is closed even when decoding throws. decodeStream may return null for data it
	 * cannot decode.
	 */
	private Bitmap decodeAsset(String filename) throws IOException {
		InputStream in = getContext().getAssets().open(filename);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
	
	public void setTextColor(int value){
		textColor = value;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * rule stores the height-to-width ratio of the intended size.
	 */
	public TextStickerInfo getTextInfo(){
		TextStickerInfo retVal = new TextStickerInfo();
		retVal.text = getText();
		retVal.fontIndex = fontIndex;
		retVal.fontType = fontType;
		retVal.fontName = fontName;
		retVal.fontColor = getTextColor();
		retVal.borderColor = getBorderColor();
		retVal.shadowColor = getShadowColor();
		retVal.shadowSize = getShadowSize();
		retVal.isBorder = getBorderAvailable();
		retVal.isBold = getBold();
		retVal.isItalic = getItalic();
		retVal.align = getAlign();
		retVal.alpha = getTextAlpha();
		retVal.backPos = getTextBackground();
		retVal.backAlpha = getBackAlpha();
		retVal.rule = myHeight/(float)myWidth;
		return retVal;
	}
	
	/**
	 * Restores all text styling and the background, but does not call setText, so the view keeps
	 * its current size.
	 */
	public void setTextInfo(TextStickerInfo info){
		text = info.text;
		fontType = info.fontType;
		fontName = info.fontName;
		fontIndex = info.fontIndex;
		boldType = info.isBold;
		italicType = info.isItalic;
		
	    int style = Typeface.NORMAL;
	    	if(boldType && italicType)
	    		style = Typeface.BOLD_ITALIC;
	    	else if(boldType)
	    		style = Typeface.BOLD;
	    	else if(italicType)
	    		style = Typeface.ITALIC;
	    	
	    	if(fontType == 0){
	    		typeface = Typeface.create("System",style);
	    	}
	    	else if(fontType == 1){
	    		typeface =  Typeface.create(Typeface.createFromAsset(getContext().getAssets(), String.format("fonts/%s",fontName)),style);
	    	}
	    	else if(fontType == 2){
	            Context packageContext = null;
				try {
					packageContext = getContext().createPackageContext(CommonUtils.FONT_PACKAGE, 0);
					typeface = Typeface.create(Typeface.createFromAsset(packageContext.getAssets(), fontName),style);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
	    	}
		
		textColor = info.fontColor;
		borderColor = info.borderColor;
		shadowColor = info.shadowColor;
		shadowSize = info.shadowSize;
		haveBorder = info.isBorder;
		align = info.align;
		textAlpha = info.alpha;
		backAlpha = info.backAlpha;
		textBackground = info.backPos;
		String filename = String.format("images/ground/ground_%d.png",info.backPos);
        try {
			bsticker = decodeAsset(filename);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
		invalidate();
	}
}
