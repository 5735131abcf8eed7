/*
 * Static helpers shared by the album screens: a fixed palette of opaque ARGB colors, a table of
 * font file names, bitmap masking and halo drawing, screen size class checks, and soft keyboard
 * toggling. The masking methods draw a mask over a mutable ARGB_8888 bitmap with DST_IN, so only
 * pixels under the mask's opaque areas survive, and they recycle the bitmaps they consume. The
 * screen checks read the size bits of the current configuration's screenLayout and compare them
 * against the platform's ordered size constants.
 */
package com.alleno.photo.flipbook.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

@TargetApi(12)
public class WorkSpace {
    /**
     * Reset to 0 by init.
     */
    public static int _gridNumber = 0;

    /**
     * Every entry has alpha byte FF, so each palette color is fully opaque.
     */
    public static final int[] selColors = new int[] {
        0xFFFFFFFF,
        0xFFD9D9D9,
        0xFFA8A8A8,
        0xFF545454,
        0xFF262626,
        0xFF000000,

        0xFFA30000,
        0xFFFF0000,
        0xFFFF5500,
        0xFFFF8C00,
        0xFFFFA300,
        0xFFFF9E4F,

        0xFFFFCF69,

        0xFFFFFF00,

        0xFFFFFF95,

        0xFFCCFF2F,

        0xFF8AFF00,

        0xFF00C105,

        0xFF0B9836,

        0xFF00621E,

        0xFF004A31,

        0xFF60D380,

        0xFF6BDCFF,

        0xFF01C3FF,

        0xFF008AFF,

        0xFF0066FF,

        0xFF003EBB,

        0xFF002AB1,

        0xFF4500E1,

        0xFF420080,

        0xFF5C00B2,

        0xFF9E36FF,

        0xFFBE00E7,

        0xFFCA00A2,

        0xFFFF3ED9,

        0xFFFF2F74,

        0xFFFF6B91,

        0xFFFF8DB8,

        0xFF796947,

        0xFF683300,
        0xFF401F00,

    };
    /**
     * Index 0 is never assigned and stays null, and slots 1 to 31 hold file names, so a lookup
     * with index 0 yields null rather than a name.
     */
    public static String[] fontNames = new String[32];
    static {
        fontNames[1]  = "AlwaysInMyHeart.ttf";
        fontNames[2]  = "AmaticSC.ttf";
        fontNames[3]  = "Angelina.TTF";
        fontNames[4]  = "BonvenoCF_Light.otf";
        fontNames[5]  = "Dynalight.ttf";
        fontNames[6]  = "Escuela.ttf";
        fontNames[7]  = "FaracoHand.ttf";
        fontNames[8]  = "Infinity.ttf";
        fontNames[9]  = "Inkburrow.ttf";
        fontNames[10] = "JoshHandwriting.ttf";
        fontNames[11] = "Journal.TTF";
        fontNames[12] = "Kimnamyun.ttf";
        fontNames[13] = "kr_ballpen.ttf";
        fontNames[14] = "kr_qutesinming.ttf";
        fontNames[15] = "kr_taja.ttf";
        fontNames[16] = "LANEPOSH.ttf";
        fontNames[17] = "LANEUP__.ttf";
        fontNames[18] = "Linny.ttf";
        fontNames[19] = "MarcelleScript.ttf";
        fontNames[20] = "Nue-Gothic.ttf";
        fontNames[21] = "Parisish.ttf";
        fontNames[22] = "Sanford-0103_demo.ttf";
        fontNames[23] = "StraightBaller.ttf";
        fontNames[24] = "Taja.ttf";
        fontNames[25] = "TheMockingBird.ttf";
        fontNames[26] = "Tommaso.ttf";
        fontNames[27] = "unnamed.ttf";
        fontNames[28] = "Wet_Dream.ttf";
        fontNames[29] = "Wolgast Two.ttf";
        fontNames[30] = "Yisup.ttf";
        fontNames[31] = "Yungorae.ttf";
    }

    /**
     * Resets only the shared grid counter; the palette and the font table are left as they are.
     */
    public static void init()
    {
        _gridNumber = 0;
    }

    /**
     * Decodes the resource as ARGB_8888, makes sure it is mutable, and paints the mask resource
     * over it with DST_IN, which keeps each destination pixel scaled by the mask's alpha at that
     * point. The mask is stretched to the full bitmap size, so mask and image need not have the
     * same dimensions. The decoded mask is recycled here, and the returned bitmap belongs to the
     * caller.
     */
    public static Bitmap getMaskedBitmap(Resources res, int resourceId, int maskId){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable exists only from Honeycomb on; older platforms return an immutable bitmap,
        // which the copy below handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId,options);

        // A Canvas can only draw into a mutable bitmap, so an immutable decode is copied and the
        // original recycled.
        if (!bitmap.isMutable()) {
            Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = tempBitmap;
        }
        // Marks the bitmap as having alpha, so the alpha written by DST_IN is honoured when it is
        // drawn later.
        bitmap.setHasAlpha(true);

        Bitmap resultBitmap = bitmap;
        Canvas canvas = new Canvas(bitmap);

        Bitmap mask = BitmapFactory.decodeResource(res, maskId);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(mask, null, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), paint);

        mask.recycle();

        return resultBitmap;
    }

    /**
     * Same masking as the resource version, but on bitmaps the caller supplies. The mask is always
     * recycled, and when bitmap is immutable it is recycled too and a new copy is returned, so
     * callers must not reuse mask and should keep only the returned bitmap.
     */
    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap mask){
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;

        if (!bitmap.isMutable()) {
            Bitmap tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = tempBitmap;
        }
        bitmap.setHasAlpha(true);

        Bitmap resultBitmap = bitmap;
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(mask, null, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), paint);

        mask.recycle();

        return resultBitmap;
    }

    /**
     * Returns a new bitmap of the source's size with a blurred black silhouette of the source's
     * alpha behind the source itself, giving a dark halo around opaque edges. src is neither
     * modified nor recycled. A larger blurRadius widens the halo, but anything that spreads past
     * the source's bounds is clipped, because the output keeps the source size.
     */
    public static Bitmap highlightImage(Bitmap src, float blurRadius) {

        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // setup canvas for painting
        Canvas canvas = new Canvas(bmOut);

        // clear to transparent
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);

        // create a blur paint for capturing alpha
        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        // Receives the x and y offsets at which the extracted alpha bitmap lines up with src,
        // since the blur can make it larger than src.
        int[] offsetXY = new int[2];
        // capture alpha into a bitmap
        Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
        // create a color paint
        Paint ptAlphaColor = new Paint();
        // Alpha-only bitmaps are drawn in the paint's color, so this makes the halo black.
        ptAlphaColor.setColor(0xFF000000);
        // paint color for captured alpha region (bitmap)
        canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor); 
        // free memory
        bmAlpha.recycle();

        // paint the image source
        canvas.drawBitmap(src, 0, 0, null);

        // return out final image
        return bmOut;
    }

    /**
     * Size classes are ordered small < normal < large < xlarge, so each check is a range test. For
     * example, a large layout passes only this check, while an undefined layout (0) passes none of
     * the small, normal, large or xlarge checks.
     */
    public static boolean isLargeScreen(Context context) {
        int mask = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return mask < Configuration.SCREENLAYOUT_SIZE_XLARGE 
            && mask >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNormalScreen(Context context) {
        int mask = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return mask < Configuration.SCREENLAYOUT_SIZE_LARGE
            && mask >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * True for every size class below xlarge, including undefined, so large layouts also count as
     * phone size here.
     */
    public static boolean isPhoneSize(Context context) {
        return !isXLargeScreen(context);
    }

    public static boolean isSmallScreen(Context context) {
        int mask = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return mask < Configuration.SCREENLAYOUT_SIZE_NORMAL
            && mask >= Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Uses >=, so any size value above xlarge also counts.
     */
    public static boolean isXLargeScreen(Context context) {
        int mask = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return mask >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    /**
     * Shows the keyboard for view when showSoftInput is true, and otherwise hides it through the
     * view's window token. A null view does nothing. SHOW_IMPLICIT marks the show request as
     * implicit rather than forced by the user.
     */
    public static void showSoftInput(Activity activity, View view, boolean showSoftInput) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(showSoftInput) {
            inputMethodManager.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Euclidean distance between (x1, y1) and (x2, y2). The argument order is both x values first,
     * then both y values, so distance(0, 3, 0, 4) returns 5. Unlike the other helpers, this is an
     * instance method.
     */
    public float distance(float x1, float x2, float y1, float y2) {
        float xDis = x1-x2;
        float yDis = y1-y2;
        float res = (float)(Math.sqrt(xDis*xDis+yDis*yDis));
        return res;
    }
}
