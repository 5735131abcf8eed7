/*
 * A text sticker built on RelativeLayout that the user can drag, scale, rotate, delete and edit in
 * place on a parent layout. The full constructor loads a background bitmap and the control and
 * delete icons, then setText sizes the view from the measured text. Font, style and colour setters
 * rebuild state and then either re-run setText or invalidate. onDraw paints the background,
 * shadow, fill, border, a blinking caret while editing, and, when active, a frame with the two
 * corner icons. onTouchEvent either places the caret or routes a drag to move, scale/rotate or
 * delete, and reports each change to the host through BaseInputTextInterface; getTextInfo and
 * setTextInfo copy state to and from a TextStickerInfo.
 */
package com.alleno.photo.flipbook.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.flipbook.album.BaseInputTextInterface;
import com.alleno.photo.flipbook.item.TextStickerInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lint's DrawAllocation warning is suppressed because onDraw creates a new Paint, Rect and RectF
 * on every frame.
 */
@SuppressLint("DrawAllocation") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EditStickerTextImageView extends RelativeLayout implements View.OnTouchListener {
    /**
     * onDraw branches on these sticker kinds; the full constructor always sets STICKER_TEXT, and
     * the short one leaves STICKER_NONE.
     */
    public static final int STICKER_IMAGE = 0;
    public static final int STICKER_TEXT = 1;
    public static final int STICKER_NONE = -1;
    /**
     * Target layout size in pixels. setText computes it, resetSize rescales it, and
     * scaleAndRotateTo uses half of it as the pivot.
     */
    public int myWidth, myHeight;
    /**
     * These defaults are used only by the short constructor; the full constructor replaces them
     * with the values it is given.
     */
    int screenWidth = 100, screenHeight = 100;
    boolean _isActive = true;
    boolean _isResponse = true;
    boolean _isEditing = false;
    float alpha = 1;
    /**
     * With the default width this is 50*100/800 = 6 after integer division; the full constructor
     * recomputes it, e.g. a width of 1080 gives 67, capped at 100.
     */
    int controlSize = Math.min(100, 50 * screenWidth /800);
    Bitmap bsticker;
    Bitmap bcontrol;
    Bitmap bdelete;
    private BaseInputTextInterface mActivityParent;
    private int fontIndex = 0;
    private int fontType = 0;
    private String fontName = "";
    GestureDetector mDetector = null;
    private float mFirstX = 0, mFirstY = 0;
    private float mPrevMoveX = 0, mPrevMoveY = 0;
    /**
     * With the default width this is 15*100/800 = 1; the full constructor sets 25*width/800
     * instead, e.g. 33 for a width of 1080.
     */
    int margin = 15 * screenWidth /800;
    int space = 10 * screenWidth /800;
    /**
     * Current uniform scale of the view. Control sizes and stroke widths are divided by it so that
     * they keep their on-screen size, and moveTo multiplies drag deltas by it.
     */
    private float mscale = 1;
    private RelativeLayout mLayoutParent;
    float shadowAlpha = 1;
    int shadowColor = Color.WHITE;
    float shadowSize = 0;
    public int stickerType = STICKER_NONE;
    float textAlpha = 1;
    private int textBackground = 0;
    int textColor = Color.WHITE;
    String text;
    /**
     * Which region the current gesture began in: 0 the body (drag), 1 the bottom-right control
     * (scale and rotate), 2 the top-left delete icon.
     */
    private int touchIn = 0;
    Typeface typeface = Typeface.create("System", Typeface.NORMAL);
    float backAlpha = 1;
    int backColor = Color.TRANSPARENT;
    int borderColor = Color.BLACK;
    boolean haveBorder = false;
    int align = 0; // 0:center, 1:left, 2:right
    boolean boldType = false, italicType = false;
    /**
     * Caret index into text, from 0 up to text.length().
     */
    int mCursorPos = 0;
    int mViewId = 0;
    float mRotate = 0;
    int horzSpace;
    /**
     * Sets only the host and id; bitmaps, text and the gesture detector stay unset and the sticker
     * type stays STICKER_NONE.
     */
    public EditStickerTextImageView(Context context, int viewId) {
        super(context);
        // The context must implement BaseInputTextInterface, or this cast throws
        // ClassCastException.
        this.mActivityParent = (BaseInputTextInterface) context;
        this.mLayoutParent = mActivityParent.getParentLayout();
        this.mViewId = viewId;
    }

    public EditStickerTextImageView(Context context, int viewId, String text, int stickerIndex, int width, int height) {
        super(context);
        this.mActivityParent = (BaseInputTextInterface) context;
        this.mLayoutParent = mActivityParent.getParentLayout();
        this.mViewId = viewId;
        this.screenWidth = width;
        this.screenHeight = height;
        // The real width now drives icon and border sizes, e.g. a width of 800 gives controlSize
        // 50 and margin 25.
        controlSize = Math.min(100, 50 * screenWidth /800);
        margin = 25 * screenWidth /800;

        stickerType = STICKER_TEXT;
        // stickerIndex selects the background asset. If it is missing, the IOException is caught
        // and bsticker stays null, so onDraw skips the background.
        String f = String.format("images/ground/ground_%d.png",stickerIndex);
        AssetManager as = context.getAssets();
        InputStream is = null;
        try {
            is = as.open(f);
            bsticker = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(is);
        }
        bcontrol = BitmapFactory.decodeResource(getResources(), R.drawable.image_control_button);
        bdelete = BitmapFactory.decodeResource(getResources(), R.drawable.image_delete_button);
        // A ViewGroup skips onDraw by default; clearing this flag makes the custom drawing run.
        setWillNotDraw(false);
        // This must come after margin and the screen sizes are set, because setText measures the
        // text and sizes the view from them.
        setText(text);
        // onTouchEvent consults this detector before its own switch. A double tap makes this the
        // current sticker and opens the text editor.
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

    public void setParentView(RelativeLayout rv) {
        mLayoutParent = rv;
    }

    /**
     * The caret index comes from the text editor; invalidate redraws the caret at its new place.
     */
    public void setCursorPos(int p) {
        mCursorPos = p;
        invalidate();
    }

    public float getMyAlpha() {
        return this.alpha;
    }

    public float getShadowAlpha() {
        return this.shadowAlpha;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public float getShadowSize() {
        return this.shadowSize;
    }

    public String getText() {
        return this.text;
    }

    public float getTextAlpha() {
        return this.textAlpha;
    }

    public int getTextBackground() {
        return this.textBackground;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setBackColor(int mColor) {
        backColor = mColor;

        invalidate();
    }

    public float getBackAlpha() { return backAlpha; }

    public void setBackAlpha(float alpha) {
        this.backAlpha = alpha;

        invalidate();
    }

    public boolean getBold() {
        return boldType;
    }

    public boolean getItalic() {
        return italicType;
    }

    /**
     * Merges the flag with the current italic flag into one Typeface style, then rebuilds the face
     * for the current fontType: 0 the system family, 1 the app asset fonts/<name>, 2 an asset in
     * the GlobalConst.FONT_PACKAGE context. If that package is not found, the old typeface stays.
     * setText then re-measures, because the view size depends on the face.
     */
    public void setBold(boolean set) {
        boldType = set;
        int type = Typeface.NORMAL;
        if (boldType && italicType)
            type = Typeface.BOLD_ITALIC;
        else if (boldType)
            type = Typeface.BOLD;
        else if (italicType)
            type = Typeface.ITALIC;

        if (fontType == 0) {
            typeface = Typeface.create("System", type);
        } else if (fontType == 1) {
            AssetManager as = getContext().getAssets();
            typeface = Typeface.create(Typeface.createFromAsset(as, String.format("fonts/%s", fontName)), type);
        } else if (fontType == 2) {
            Context context = null;
            try {
                context = getContext().createPackageContext( GlobalConst.FONT_PACKAGE, 0 );
                AssetManager as = context.getAssets();
                typeface = Typeface.create(Typeface.createFromAsset(as, fontName), type);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        setText(text); // reset !!
    }

    /**
     * Mirror of setBold, driven by the italic flag instead.
     */
    public void setItalic(boolean set) {
        italicType = set;
        int type = Typeface.NORMAL;
        if (boldType && italicType)
            type = Typeface.BOLD_ITALIC;
        else if (boldType)
            type = Typeface.BOLD;
        else if (italicType)
            type = Typeface.ITALIC;

        if (fontType == 0) {
            typeface = Typeface.create("System", type);
        } else if (fontType == 1) {
            AssetManager as = getContext().getAssets();
            typeface = Typeface.create(Typeface.createFromAsset(as, String.format("fonts/%s", fontName)), type);
        } else if (fontType == 2) {
            Context context = null;
            try {
                context = getContext().createPackageContext( GlobalConst.FONT_PACKAGE, 0 );
                AssetManager as = context.getAssets();
                typeface = Typeface.create(Typeface.createFromAsset(as, fontName), type);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        setText(text); // reset !!
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint for the bitmaps, carrying the overall sticker alpha.
        Paint pop = new Paint();
        int a = (int) (alpha * 255);
        pop.setAlpha(a);

        float w = getWidth();
        float h = getHeight();

        // Text size is 60% of the inner height, e.g. height 120 and margin 25 give 0.6*70 = 42.
        float textSize = 0.6f * (getHeight() - margin*2);
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setTypeface(typeface);
        tp.setTextSize(textSize);
        tp.setStyle(Paint.Style.STROKE);
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setStrokeWidth(textSize / 30.0f);
        tp.setAntiAlias(true);
        Rect bounds = new Rect();
        tp.getTextBounds(text, 0, text.length(), bounds);
        // Left edge the text would have if centred, e.g. w = 300 and a text width of 200 give 50.
        // The alignment shift below uses it.
        int textLeft = (int) ((w - bounds.right + bounds.left) / 2.0f);
        int textTop = (bounds.bottom - bounds.top) / 2;
        // Baseline sits two thirds into the inner area, e.g. 25 + 2*70/3 = 71 for height 120 and
        // margin 25.
        int textBottom = (int) (margin + 2.0f * (h - margin*2) / 3.0f);
        // While editing, textTop is reused to hold the width of the text before the caret, which
        // is what the caret x position needs.
        if (_isEditing) {
            Rect bounds2 = new Rect();
            tp.getTextBounds(text, 0, mCursorPos, bounds2);
            textTop = bounds2.width();
        }
        // An active sticker gets a translucent white rounded fill behind its content.
        if (_isActive) {
            Paint tpe = new Paint();
            tpe.setColor(0x55FFFFFF);
            tpe.setStyle(Paint.Style.FILL);
            RectF prect = new RectF( margin, margin, w - margin, h - margin );
            canvas.drawRoundRect(prect, 5.0f, 5.0f, tpe);
        }
        if (stickerType == STICKER_IMAGE) {
            // For image stickers, when the view's aspect differs from myWidth:myHeight, resetSize
            // applies new layout params and this frame is skipped.
            if (w / myWidth != h / myHeight) {
                resetSize();
                return;
            }
            if (bsticker != null) {
                RectF rect = new RectF(margin, margin, w-margin, h-margin);
                canvas.drawBitmap(bsticker, null, rect, pop);
            }
        }
        else if (stickerType == STICKER_TEXT) {
            // The text background uses backAlpha, not the overall alpha set on pop above.
            if (bsticker != null) {
                float a2 = 255 * backAlpha;
                pop.setStyle(Paint.Style.FILL);
                pop.setAlpha((int)a2);
                RectF rect = new RectF(margin, margin, w-margin, h-margin);
                canvas.drawBitmap(bsticker, null, rect, pop);
            }
            float sx = w / 2.0f;
            tp.setTextAlign(Paint.Align.CENTER);
            tp.setAlpha((int)(alpha * 255));
            tp.setTypeface(typeface);
            tp.setTextSize(textSize);
            tp.setStyle(Paint.Style.FILL);
            tp.setAntiAlias(true);
            // Left or right alignment moves the centre by three quarters of the gap between
            // textLeft and margin, e.g. textLeft 50 and margin 25 shift it by 18.75.
            if (align == 1) {
                sx -= (textLeft-margin)/4.0f*3;
            } else if (align == 2) {
                sx += (textLeft-margin)/4.0f*3;
            }
            if (text != null && text.length() > 0) {
                // The shadow is painted first so the fill covers it, offset up and left by 8
                // pixels per unit of shadowSize.
                if (shadowSize != 0) {
                    tp.setColor(shadowColor);
                    tp.setAlpha((int) (shadowAlpha * 255));
                    canvas.drawText(text, sx - shadowSize * 8.0f, textBottom - shadowSize * 8.0f, tp);
                }
                tp.setColor(textColor);
                tp.setAlpha((int) (textAlpha * 255));
                canvas.drawText(text, sx, textBottom, tp);
                // The outline is stroked after the fill so it sits on top, at the text's alpha.
                if (haveBorder) {
                    tp.setStyle(Paint.Style.STROKE);
                    tp.setStrokeWidth(textSize / 30.0f);
                    tp.setColor(borderColor);
                    tp.setAlpha((int) (textAlpha * 255));
                    canvas.drawText(text, sx, textBottom, tp);
                }
            }

            // The caret shows only during the first 500 ms of each second; with the 500 ms redraw
            // posted below, it blinks.
            long ms = System.currentTimeMillis();
            int t = (int) (ms % 1000);
            if (_isEditing && t < 500) {
                // sx is the text centre. Subtracting half the text width gives its left edge, and
                // adding the prefix width puts the caret after the character at mCursorPos.
                float cx = sx + textTop - bounds.width()/2;
                // The caret runs from one fifth to four fifths of the inner height.
                int cb = (int) (margin + 4.0f * (h - margin*2) / 5.0f);
                int ct = (int) (margin + 1.0f * (h - margin*2) / 5.0f);
                tp.setStyle(Paint.Style.STROKE);
                tp.setColor(Color.WHITE);
                tp.setStrokeWidth(5);
                canvas.drawLine(cx, cb, cx, ct, tp);
            }
        }
        pop.setAlpha(0xff);
        if (_isActive) {
            pop.setColor(Color.WHITE);
            pop.setStyle(Paint.Style.STROKE);
            // The stroke is divided by mscale so the frame stays about 3 pixels wide on screen
            // after setScaleX/Y.
            pop.setStrokeWidth(3.0f / mscale);
            RectF rect = new RectF( margin, margin, w - margin, h - margin );
            canvas.drawRoundRect(rect, 5.0f, 5.0f, pop);

            // These squares, bottom-right for the control and top-left for delete, are the same
            // regions onTouchEvent hit-tests.
            RectF rect1 = new RectF( w - controlSize/mscale, h - controlSize/mscale, w, h );
            canvas.drawBitmap(bcontrol, null, rect1, pop);
            rect1 = new RectF(0, 0, controlSize/mscale, controlSize/mscale);
            canvas.drawBitmap(bdelete, null, rect1, pop);
        }
        if (_isEditing) {
            // Removing the pending callback first keeps only one redraw queued per frame while
            // editing.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 500);
        }
    }
    /**
     * Only invalidates; posted from onDraw, it keeps the caret blinking.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /**
     * Created when the view is constructed, so it posts to the looper of that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Line count of the text, set by setText through countLines.
     */
    int rowCount = 1;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ex = event.getX();
        float ey = event.getY();
        // In edit mode every event is consumed, and only an ACTION_UP on non-empty text moves the
        // caret. The layout math repeats onDraw's so the hit test matches what is drawn.
        if (_isEditing) {
            if (event.getAction() == MotionEvent.ACTION_UP && text.length() > 0) {
                float w = getWidth();
                float h = getHeight();
                float textSize = 0.6f * (getHeight() - margin*2);
                Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
                tp.setTypeface(typeface);
                tp.setTextSize(textSize);
                tp.setStyle(Paint.Style.STROKE);
                tp.setTextAlign(Paint.Align.CENTER);
                tp.setStrokeWidth(textSize / 30.0f);
                tp.setAntiAlias(true);

                Rect bounds = new Rect();
                tp.getTextBounds(text, 0, text.length(), bounds);
                int textLeft = (int) ((w - bounds.right + bounds.left) / 2.0f);
                int textBottom = (int) (margin + 2.0f * (h - margin * 2) / 3.0f);
                // Unlike onDraw, sx here is the left edge of the text (centre minus half its
                // width), and sx0 is its right edge.
                float sx = w / 2.0f - bounds.width() / 2.0f;
                if (align == 1)
                    sx -= (textLeft - margin) / 4.0f * 3;
                else if (align == 2)
                    sx += (textLeft - margin) / 4.0f * 3;
                float sy0 = textBottom - bounds.height();
                float sx0 = sx + bounds.width();
                // The tap counts only inside the band from the baseline up by the text's height.
                if (ey >= sy0 && ey <= textBottom) {
                    if (ex >= sx && ex <= sx0) {
                        int cursorPosition = text.length();

                        float xx = ex - sx;
                        // Finds the first prefix wider than the tap offset and picks the nearer
                        // character boundary. With prefix widths 0, 10, 22 for "ab" and xx = 14, i
                        // = 2 matches; a1 = 4 and a2 = 8, so the caret goes to 1. If no prefix is
                        // wider, the caret goes to the end.
                        for (int i = 0; i < text.length() + 1; i++) {
                            Rect bounds2 = new Rect();
                            tp.getTextBounds(text, 0, i, bounds2);
                            if (xx < bounds2.width()) {
                                if (i == 0) {
                                    cursorPosition = 0;
                                } else {
                                    Rect bounds1 = new Rect();
                                    tp.getTextBounds(text, 0, i - 1, bounds1);
                                    float a1 = xx - bounds1.width();
                                    float a2 = bounds2.width() - xx;
                                    if (a1 > a2)
                                        cursorPosition = i;
                                    else
                                        cursorPosition = i - 1;
                                }
                                break;
                            }
                        }
                        mCursorPos = cursorPosition;
                        mActivityParent.setCursorPosition(mCursorPos);
                        invalidate();
                        return true;
                    } else if (ex < sx) {
                        mCursorPos = 0;
                        mActivityParent.setCursorPosition(mCursorPos);
                        invalidate();
                    } else if (ex > sx0) {
                        mCursorPos = text.length();
                        mActivityParent.setCursorPosition(mCursorPos);
                        invalidate();
                    }
                }
            }
            return true;
        }
        // A sticker that does not respond returns false so the touch can reach views beneath it.
        if (!_isResponse)
            return false;
        if (mDetector != null &&  mDetector.onTouchEvent(event))
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_1_DOWN:
            case 0x105:
                // All stickers are deactivated first; setActive(true) below then re-activates only
                // this one and brings it to the front.
                mActivityParent.resetAllStickerActive();
                // Hit squares are controlSize/mscale in view coordinates, e.g. controlSize 50 at
                // scale 2 gives 25 pixels.
                if (event.getX() < controlSize/mscale && event.getY() < controlSize/mscale) {
                    touchIn = 2;
                }
                else if (event.getX() > getWidth() - controlSize/mscale && event.getY() > getHeight() - controlSize/mscale) {
                    touchIn = 1;
                } else
                    touchIn = 0;
                // The view's position is the base for moveTo, and the touch point in view
                // coordinates is the base for both moveTo and scaleAndRotateTo.
                mFirstX = getX();
                mFirstY = getY();
                mPrevMoveX = ex;
                mPrevMoveY = ey;
                setActive(true);
                mActivityParent.setCurrentStickerImage(this);
                mActivityParent.showAlphaSeek(-1);
                // continues into the move handling
            case MotionEvent.ACTION_MOVE:
                // On the down event the previous point equals the touch point, so moveTo adds zero
                // and scaleAndRotateTo sees a scale ratio of 1 and an angle of zero.
                if (touchIn == 0) {
                    moveTo(ex, ey);
                } else if (touchIn == 1) {
                    scaleAndRotateTo(ex, ey);
                }
                break;
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_UP:
            case 0x106:
                if (touchIn == 0)
                    moveTo(ex, ey);
                else if (touchIn == 1)
                    scaleAndRotateTo(ex, ey);
                else {
                    // A delete happens only when the release also lands in the top-left square;
                    // the host is told first, then the view is removed from mLayoutParent.
                    if (event.getX() < controlSize / mscale && event.getY() < controlSize / mscale) {
                        mActivityParent.deleteSticker(mViewId);
                        mLayoutParent.removeView(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Scales the stored size by the smaller of the two view-to-stored ratios, e.g. a view of
     * 150x100 with 100x50 stored gives r = min(1.5, 2) = 1.5 and a new size of 150x75.
     */
    void resetSize() {
        float r = Math.min((float)getWidth()/myWidth, (float)getHeight()/myHeight);
        myWidth = (int)(myWidth*r);
        myHeight = (int)(myHeight*r);

        LayoutParams lp = new LayoutParams(myWidth, myHeight);
        setLayoutParams(lp);
    }

    /**
     * Restores scale 1 and rotation 0, keeping the current position.
     */
    public void resetView() {
        mscale = 1.0f;
        mFirstX = getX();
        mFirstY = getY();
        setScaleX(mscale);
        setScaleY(mscale);
        setX(mFirstX);
        setY(mFirstY);
        setRotation(0);
    }
    /**
     * Touch points are in the view's own scaled and rotated frame, so the delta is multiplied by
     * mscale and rotated by the view's angle. At 90 degrees a local delta of (10, 0) becomes (0,
     * 10) in the parent. Because the view follows the finger, each event is measured against the
     * down point.
     */
    public void moveTo(float x, float y) {
        float distanceX = (x - mPrevMoveX) * mscale;
        float distanceY = (y - mPrevMoveY) * mscale;
        float rad = (float)Math.cos(Math.PI * getRotation() / 180);
        float rad1 = (float)Math.sin(Math.PI * getRotation() / 180);
        mFirstX += rad * distanceX - rad1 * distanceY;
        mFirstY += rad1 * distanceX + rad * distanceY;
        setX(mFirstX);
        setY(mFirstY);

        mActivityParent.setMovedTextInfo(mViewId, mFirstX, mFirstY);
    }
    /**
     * Sets an absolute position without notifying the host.
     */
    public void moveToXY(float x, float y) {
        setX(x);
        setY(y);
        mFirstX = x;
        mFirstY = y;
        invalidate();
    }

    /**
     * The pivot is half of myWidth/myHeight in local coordinates. The angle swept around it is
     * added to the rotation, and the ratio of distances multiplies the current scale, clamped to
     * 0.01..2.1; e.g. a distance going from 50 to 75 at scale 1 gives 1.5. A zero old distance
     * returns early to avoid dividing by zero.
     */
    public void scaleAndRotateTo(float x, float y) {
        int cx = myWidth / 2, cy = myHeight / 2;
        double rad1 = Math.atan2(mPrevMoveY - cy, mPrevMoveX - cx);
        double rad2 = Math.atan2(y - cy, x - cx);
        float old_distance = (float)Math.sqrt( (mPrevMoveX - cx) * (mPrevMoveX - cx) + (mPrevMoveY - cy) * (mPrevMoveY - cy) );
        float new_distance = (float)Math.sqrt( (x-cx) * (x-cx)  + (y-cy) * (y-cy)  );
        if (old_distance == 0)
            return;
        mscale = getScaleX() * new_distance / old_distance;
        mscale = Math.min(2.1f, Math.max(mscale, 0.01f));

        setScaleX(mscale);
        setScaleY(mscale);

        mRotate = (float)(getRotation() + 180.0 * (rad2 - rad1) / Math.PI);
        setRotation(mRotate);
        mActivityParent.setRotatedScaleValueInfo(mViewId, mscale, mRotate);

        invalidate();
    }

    /**
     * Applies scale and rotation directly without notifying the host.
     */
    public void scaleAndRotateByValue(float scale, float degree) {
        setScaleX(scale);
        setScaleY(scale);
        mscale = scale;

        setRotation(degree);
        invalidate();
    }
    /**
     * Activating brings the view to the front and tells the host; deactivating only redraws
     * without the frame and icons.
     */
    public void setActive(boolean active) {
        this._isActive = active;
        if (_isActive) {
            mLayoutParent.bringChildToFront(this);
            mActivityParent.setActivited(mViewId);
        }
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setMyAlpha(float a) {
        this.alpha = a;

        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setFont(int fontIndex1, int fontType1, String fontName1) {
        fontIndex = fontIndex1;
        fontType = fontType1;
        fontName = fontName1;

        int type = Typeface.NORMAL;
        if (boldType && italicType)
            type = Typeface.BOLD_ITALIC;
        else if (boldType)
            type = Typeface.BOLD;
        else if (italicType)
            type = Typeface.ITALIC;

        if (fontType == 0) {
            typeface = Typeface.create("System", type);
        } else if (fontType == 1) {
            AssetManager as = getContext().getAssets();
            typeface = Typeface.create(Typeface.createFromAsset(as, String.format("fonts/%s", fontName)), type);
        } else if (fontType == 2) {
            Context context = null;
            try {
                context = getContext().createPackageContext( GlobalConst.FONT_PACKAGE, 0 );
                AssetManager as = context.getAssets();
                typeface = Typeface.create(Typeface.createFromAsset(as, fontName), type);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        setText(text); // reset !!
    }

    /**
     * Turning responses off also deactivates the sticker, so its frame and icons disappear.
     */
    public void setIsResponse(boolean f) {
        _isResponse = f;
        if (!f)
            setActive(false);
    }

    /**
     * Switching editing on starts the caret blink, because onDraw reposts a redraw while
     * _isEditing is set.
     */
    public void setIsEditing(boolean f) {
        _isEditing = f;
        invalidate();
    }

    public void setShadowAlpha(float a) {
        shadowAlpha = a;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setShadowColor(int c) {
        shadowColor = c;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public int getAlign() {
        return align;
    }
    public void setAlign(int a) {
        align = a;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }
    public void setBorderColor(int a) {
        borderColor = a;

        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public boolean getBorderAvailable() {
        return haveBorder;
    }
    public void setBorderAvailable(boolean a) {
        haveBorder = a;

        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setShadowSize(float s) {
        shadowSize = s;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    /**
     * Splits on CRLF, CR or LF; trailing empty strings are dropped by split, so "a\n" and "" both
     * count as 1.
     */
    private static int countLines(String str){
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }
    /**
     * Measures the whole string at 60 pixels, then scales it by the smaller of screenWidth/width
     * and screenHeight/60. For an 800x120 screen and text 400 pixels wide, both ratios are 2, so
     * the view is 800 + 2*margin wide and 120 + margin high. Empty text measures 0, making rule1
     * infinite, so rule2 decides.
     */
    public void setText(String str) {
        boolean _old = _isEditing;
        this.text = str;
        rowCount = countLines(text);

        Paint tp = new Paint();
        tp.setTypeface(typeface);

        float textSize = 60;
        tp.setTextSize(textSize);
        float lineWidth = tp.measureText(str);
        float rule1 = screenWidth / lineWidth;
        float rule2 = (screenHeight / 60.0f) / 1;
        float rule = Math.min(rule1, rule2);

        myWidth = (int)(lineWidth * rule) + margin*2;
        myHeight = (int)(textSize * rule) + margin*2/2;

        LayoutParams lp = new LayoutParams(myWidth, myHeight);
        setLayoutParams(lp);

        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setTextAlpha(float a) {
        textAlpha = a;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    /**
     * A failed load of ground_<pos>.png leaves bsticker null, so no background is drawn.
     */
    public void setTextBackground(int pos) {
        textBackground = pos;

        String f = String.format("images/ground/ground_%d.png",pos);
        AssetManager as = getContext().getAssets();
        InputStream is = null;
        try {
            is = as.open(f);
            bsticker = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(is);
        }

        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public void setTextColor(int c) {
        textColor = c;
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    /**
     * Snapshot for saving; rule is the height-to-width aspect of the stored size.
     */
    public TextStickerInfo getTextInfo() {
        TextStickerInfo textStickerInfo = new TextStickerInfo();
        textStickerInfo.mViewId = mViewId;
        textStickerInfo.text = getText();
        textStickerInfo.fontIndex = fontIndex;
        textStickerInfo.fontType = fontType;
        textStickerInfo.fontName = fontName;
        textStickerInfo.fontColor = getTextColor();
        textStickerInfo.borderColor = getBorderColor();
        textStickerInfo.shadowColor = getShadowColor();
        textStickerInfo.shadowSize = getShadowSize();
        textStickerInfo.isBorder = getBorderAvailable();
        textStickerInfo.isBold = getBold();
        textStickerInfo.isItalic = getItalic();
        textStickerInfo.align = getAlign();
        textStickerInfo.alpha = getTextAlpha();
        textStickerInfo.backPos = getTextBackground();
        textStickerInfo.backAlpha = getBackAlpha();
        textStickerInfo.rule = myHeight / (float) myWidth;

        textStickerInfo.myWidth = myWidth;
        textStickerInfo.myHeight = myHeight;

        textStickerInfo.mFirstX = mFirstX;
        textStickerInfo.mFirstY = mFirstY;
        textStickerInfo.mScale = mscale;
        textStickerInfo.mRotate = mRotate;
        textStickerInfo.isResponse = _isResponse;
        textStickerInfo.isActivate = _isActive;
        textStickerInfo.isEditing = _isEditing;

        return textStickerInfo;
    }

    /**
     * Copies the fields and rebuilds the typeface and background but does not call setText or
     * change the layout params. Position, scale and rotation go into fields only; moveToXY and
     * scaleAndRotateByValue apply such values to the view.
     */
    public void setTextInfo(TextStickerInfo ti) {
        text = ti.text;
        mViewId = ti.mViewId;
        fontType = ti.fontType;
        fontName = ti.fontName;
        fontIndex = ti.fontIndex;
        boldType = ti.isBold;
        italicType = ti.isItalic;

        int type = Typeface.NORMAL;
        if (boldType && italicType)
            type = Typeface.BOLD_ITALIC;
        else if (boldType)
            type = Typeface.BOLD;
        else if (italicType)
            type = Typeface.ITALIC;

        if (fontType == 0) {
            typeface = Typeface.create("System", type);
        } else if (fontType == 1) {
            AssetManager as = getContext().getAssets();
            typeface = Typeface.create(Typeface.createFromAsset(as, String.format("fonts/%s", fontName)), type);
        } else if (fontType == 2) {
            Context context = null;
            try {
                context = getContext().createPackageContext( GlobalConst.FONT_PACKAGE, 0 );
                AssetManager as = context.getAssets();
                typeface = Typeface.create(Typeface.createFromAsset(as, fontName), type);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        textColor = ti.fontColor;
        borderColor = ti.borderColor;
        shadowColor = ti.shadowColor;
        shadowSize = ti.shadowSize;
        haveBorder = ti.isBorder;
        align = ti.align;
        textAlpha = ti.alpha;
        backAlpha = ti.backAlpha;
        textBackground = ti.backPos;

        // Same asset naming as the constructor and setTextBackground; a missing file leaves
        // bsticker null.
        String f = String.format("images/ground/ground_%d.png", ti.backPos);
        AssetManager em = this.getContext().getAssets();
        InputStream is = null;
        try {
            is = em.open(f);
            bsticker = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            bsticker = null;
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(is);
        }

        myWidth = ti.myWidth;
        myHeight = ti.myHeight;

        mFirstX = ti.mFirstX;
        mFirstY = ti.mFirstY;
        mscale = ti.mScale;
        mRotate = ti.mRotate;
        invalidate();
    }
}
