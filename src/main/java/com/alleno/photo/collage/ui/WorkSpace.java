/*
 * WorkSpace holds the collage editor's shared state as static fields and gives static helpers that
 * work on it. init() resets the layout, border, background and image-slot fields before a new
 * collage. getFrameResourceId() maps a layout number to a frame drawable by finding it in
 * COLLAGE_INDEX_NUM and reading the same row and column of COLLAGE_FRAME_RESIDS, so those two
 * tables must keep matching shapes. The other helpers mask one bitmap with another's alpha, add a
 * blurred black shadow, show or hide the soft keyboard, classify screen size, and clear the active
 * flag on every sticker in layerStickers.
 */
package com.alleno.photo.collage.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.alleno.photo.R;
import com.alleno.photo.collage.utils.GridImagesView;
import com.alleno.photo.collage.utils.StickerImageView;
import com.alleno.photo.print.collage.CollageActivity;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class WorkSpace {

	public static final int TotalFrameCount = 30;
	public static final int TotalNormalGridCount = 63;
	public static final int TotalFancyGridCount = 64;
	public static final int FancyGridMaskNumber = 256;
	public static final int TotalTextBgCount = 21;
	public static final float MAX_CORNER_RADIUS = 50;
	public static final float MAX_SHADOW_SIZE = 5;
	public static final float MAX_LINE_THICKNESS = 0.1f;

	public static final Fragment CURRENT_VIEW_POPUP = new Fragment();
	
	public static float cornerRadius;
	/**
	 * Starts at 0.02 after init() and is capped by MAX_LINE_THICKNESS at 0.1.
	 */
	public static float lineThinkness; // between width of line and image width
	public static float shadowSize;
	public static int borderImageNum;
	public static int bgColorNum;
	public static int bgImageType;
	public static int bgImageNum;
	public static int width, height; // logical size of work space
	public static int selectedRatio;
	public static int _gridNumber;
	public static int maxWorkWidhtHeight = 0;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Slot 0 is never assigned and stays null; only indices 1 to 31 name a font file.
	 */
	public static String[] fontNames = new String[32];
	static {
		fontNames[1] = "AlwaysInMyHeart.ttf";
		fontNames[2] = "AmaticSC.ttf";
		fontNames[3] = "Angelina.TTF";
		fontNames[4] = "BonvenoCF_Light.otf";
		fontNames[5] = "Dynalight.ttf";
		fontNames[6] = "Escuela.ttf";
		fontNames[7] = "FaracoHand.ttf";
		fontNames[8] = "Infinity.ttf";
		fontNames[9] = "Inkburrow.ttf";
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
	 * Every entry has an alpha byte of 0xFF, so each color is fully opaque; the first six run from
	 * white through greys to black.
	 */
	public static final int[] selColors = { Color.WHITE, 0xFFD9D9D9, 0xFFA8A8A8, 0xFF545454, 0xFF262626, Color.BLACK,
			0xFFA30000, 0xFFFF0000, 0xFFFF5500, 0xFFFF8C00, 0xFFFFA300, 0xFFFF9E4F, 0xFFFFCF69, 0xFFFFFF00, 0xFFFFFF95,
			0xFFCCFF2F, 0xFF8AFF00, 0xFF00C105, 0xFF0B9836, 0xFF00621E, 0xFF004A31, 0xFF60D380, 0xFF6BDCFF, 0xFF01C3FF,
			0xFF008AFF, 0xFF0066FF, 0xFF003EBB, 0xFF002AB1, 0xFF4500E1, 0xFF420080, 0xFF5C00B2, 0xFF9E36FF, 0xFFBE00E7,
			0xFFCA00A2, 0xFFFF3ED9, 0xFFFF2F74, 0xFFFF6B91, 0xFFFF8DB8, 0xFF796947, 0xFF683300, 0xFF401F00, };

	public static CollageActivity mainActivity;
	public static GridImagesView workLayer;
	public static RelativeLayout layerStickers;

	public static Bitmap bitmapAddImage;
	public static Bitmap[] imageBitmaps;
	public static Uri[] imageUris;
	public static Bitmap mDefaultBitmap;
	public static StickerImageView currentStickerImageView;
	public static boolean isKeyBoard = false;
	public static Fragment currentView = null;
	public static Bitmap mBgBitmap = null;
	public static int switchSrcNum = -1;

	// string resources naming each sticker group button
	public static final int[] stickerGroupButtonResourceIds = {

	R.string.sticker_type0, R.string.sticker_type1, R.string.sticker_type2, R.string.collage_text, };

	// count of stickers to each gropu
	public static final int[] stickerCountofGroup = {
			2, 2,
		3,
	};

	/**
	 * Unlike the other state here, this is an instance field.
	 */
	public List<String> downloadedStickerGroup = null;

	/**
	 * Numbers of 256 or more, which FancyGridMaskNumber also equals, skip the search. Otherwise
	 * the number is looked up in COLLAGE_INDEX_NUM; for example 14 is found at row 2, column 1,
	 * which returns collage_4_2. Any number not in the table, such as 0, 61 or a negative one,
	 * falls through to img_frame.
	 */
	public static int getFrameResourceId(int maskNum) {
		if (maskNum >= 256)
			return R.drawable.img_frame;
		int row;
		for (row = 0; row < COLLAGE_INDEX_NUM.length; row++) {
			for (int col = 0; col < COLLAGE_INDEX_NUM[row].length; col++) {
				if (COLLAGE_INDEX_NUM[row][col] == maskNum) {
					return COLLAGE_FRAME_RESIDS[row][col];
				}
			}
		}
		return R.drawable.img_frame;
	}

	/**
	 * Must run before a new collage is built. mainActivity, the screen size, mDefaultBitmap,
	 * currentStickerImageView and switchSrcNum are left as they were.
	 */
	public static void init() {

		_gridNumber = 0;
		cornerRadius = 0;
		lineThinkness = 0.02f;
		shadowSize = 0;
		borderImageNum = -1;
		bgColorNum = 0;
		bgImageNum = -1;
		bgImageType = -1;
		width = height = 0;
		selectedRatio = 0;
		maxWorkWidhtHeight = 0;

		bitmapAddImage = null;
		// Fresh 20-slot arrays replace the old ones, so any code still holding the previous arrays
		// keeps its own references.
		imageBitmaps = new Bitmap[20];
		imageUris = new Uri[20];
		workLayer = null;
		layerStickers = null;
		isKeyBoard = false;
		currentView = null;
		mBgBitmap = null;
		for (int i = 0; i < imageBitmaps.length; i++) {
			imageBitmaps[i] = null;
			imageUris[i] = null;
		}
	}

	public static int[][] COLLAGE_FRAME_RESIDS = { { R.drawable.collage_2_1, R.drawable.collage_2_2,
			R.drawable.collage_2_3, R.drawable.collage_2_4 },
			{ R.drawable.collage_3_1, R.drawable.collage_3_2, R.drawable.collage_3_3, R.drawable.collage_3_4,
					R.drawable.collage_3_5, R.drawable.collage_3_6, R.drawable.collage_3_7, R.drawable.collage_3_8, },
			{ R.drawable.collage_4_1, R.drawable.collage_4_2, R.drawable.collage_4_3, R.drawable.collage_4_4,
					R.drawable.collage_4_5, R.drawable.collage_4_6, R.drawable.collage_4_7, R.drawable.collage_4_8,
					R.drawable.collage_4_9, R.drawable.collage_4_10, R.drawable.collage_4_11, R.drawable.collage_4_12, },
			{ R.drawable.collage_5_1, R.drawable.collage_5_2, R.drawable.collage_5_3, R.drawable.collage_5_4,
					R.drawable.collage_5_5, R.drawable.collage_5_6, R.drawable.collage_5_7, R.drawable.collage_5_8,
					R.drawable.collage_5_9, R.drawable.collage_5_10, R.drawable.collage_5_11, R.drawable.collage_5_12, },
			{ R.drawable.collage_6_1, R.drawable.collage_6_2, R.drawable.collage_6_3, R.drawable.collage_6_4,
					R.drawable.collage_6_5, R.drawable.collage_6_6, R.drawable.collage_6_7, R.drawable.collage_6_8,
					R.drawable.collage_6_9, R.drawable.collage_6_10, R.drawable.collage_6_11, R.drawable.collage_6_12, },
			{ R.drawable.collage_7_1, R.drawable.collage_7_2, R.drawable.collage_7_3, R.drawable.collage_7_4,
					R.drawable.collage_7_5, R.drawable.collage_7_6, R.drawable.collage_7_7, R.drawable.collage_7_8,
					R.drawable.collage_7_9, R.drawable.collage_7_10, R.drawable.collage_7_11,
					R.drawable.collage_7_12, }, };

	public static int[][] COLLAGE_INDEX_NUM = { { 1, 2, 3, 4 }, { 5, 6, 7, 8, 9, 10, 11, 12 },
			{ 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 },
			{ 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36 },
			{ 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48 },
			{ 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60 } };

	/**
	 * The result keeps the colors of the bgResId image, and its alpha becomes that pixel's alpha
	 * times the alpha of drawableResId. That second image is first stretched to the size of the
	 * first.
	 */
	public static Bitmap getMaskedBitmap(Resources res, int bgResId, int drawableResId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Canvas can only draw into a mutable bitmap, so the decoder is asked for one where
			// the platform allows it.
			options.inMutable = true;
		}
		options.inPreferredConfig = Config.ARGB_8888;
		Bitmap alphaBitmap = BitmapFactory.decodeResource(res, bgResId, options);

		// Older decoders may still return an immutable bitmap; it is copied to a mutable ARGB_8888
		// one and the original is recycled.
		if (alphaBitmap.isMutable() == false) {
			Bitmap temp = alphaBitmap.copy(Config.ARGB_8888, true);
			alphaBitmap.recycle();
			alphaBitmap = temp;
		}
		// Turns on the alpha channel even when the decoded image was opaque, so the alpha that
		// DST_IN writes is kept.
		alphaBitmap.setHasAlpha(true);
		// open mutable
		Canvas canvas = new Canvas(alphaBitmap);
		Bitmap colorBitmap = BitmapFactory.decodeResource(res, drawableResId);
		Paint paint = new Paint();
		// DST_IN keeps the destination's pixels and scales their alpha by the source's alpha, so
		// only the mask's shape is used, not its colors.
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		// A null source rect with this destination rect draws the whole mask scaled to exactly
		// cover the target.
		canvas.drawBitmap(colorBitmap, null, new Rect(0, 0, alphaBitmap.getWidth(), alphaBitmap.getHeight()), paint);
		// The mask bitmap is only needed for this draw and is freed here.
		colorBitmap.recycle();
		return alphaBitmap;
	}

	/**
	 * Takes ownership of both arguments: colorBitmap is always recycled, and an immutable
	 * alphaBitmap is recycled after it is copied. Callers must use only the returned bitmap.
	 */
	public static Bitmap getMaskedBitmap(Bitmap alphaBitmap, Bitmap colorBitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
		}
		options.inPreferredConfig = Config.ARGB_8888;
		// open mutable

		if (alphaBitmap.isMutable() == false) {
			Bitmap temp = alphaBitmap.copy(Config.ARGB_8888, true);
			alphaBitmap.recycle();
			alphaBitmap = temp;
		}
		alphaBitmap.setHasAlpha(true);

		Canvas canvas = new Canvas(alphaBitmap);

		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawBitmap(colorBitmap, null, new Rect(0, 0, alphaBitmap.getWidth(), alphaBitmap.getHeight()), paint);
		colorBitmap.recycle();
		return alphaBitmap;
	}

	/**
	 * The output has the same size as src. A blurred black copy of src's alpha is drawn first and
	 * src is painted over it, so only the blur spilling past src's opaque pixels shows, as a
	 * shadow. alpha is used as the blur radius.
	 */
	public static Bitmap highlightImage(Bitmap src, float alpha) {
		// create new bitmap, which will be painted and becomes result image
		Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
		// setup canvas for painting
		Canvas canvas = new Canvas(bmOut);
		// Clearing leaves every pixel transparent, so areas outside the shadow and image stay
		// see-through.
		canvas.drawColor(0x00000000, Mode.CLEAR);
		// blurred alpha mask drawn behind the image as a shadow
		Paint ptBlur = new Paint();
		ptBlur.setMaskFilter(new BlurMaskFilter(alpha, Blur.NORMAL));
		int[] offsetXY = new int[2];
		// The blur makes the extracted mask larger than src; offsetXY receives where the mask sits
		// relative to src so the shadow stays centered. Any part beyond bmOut's edges is clipped.
		Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
		Paint pi = new Paint();
		pi.setColor(0xFF000000);
		canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], pi);
		bmAlpha.recycle();
		canvas.drawBitmap(src, 0, 0, null);

		return bmOut;
	}

	/**
	 * The arguments pair the x values first, then the y values: distance(0, 3, 0, 4) gives dx = -3
	 * and dy = -4, so it returns 5.
	 */
	public float distance(float fromx, float tox, float fromy, float toy) {
		float dx = fromx - tox;
		float dy = fromy - toy;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/*
	 * show the soft keyboard for the view if bSoft is set, otherwise hide it
	 */
	public static void showSoftInput(Activity ctx, View view, boolean bSoft) {
		// A null view returns before the input method service is looked up.
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (bSoft)
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/*
	 * check screen size
	 */
	public static boolean isXLargeScreen(Context ctx) {
		// Masking screenLayout leaves only its size class, which the four checks below compare
		// against the ordered SMALL, NORMAL, LARGE and XLARGE constants.
		return ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static boolean isLargeScreen(Context ctx) {
		// Each of the large, normal and small checks is a half-open band from its own class up to,
		// but not including, the next larger one.
		return ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE && (ctx
				.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static boolean isNormalScreen(Context ctx) {
		return ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_NORMAL && (ctx
				.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static boolean isSmallScreen(Context ctx) {
		return ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_SMALL && (ctx
				.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}

	public static boolean isPhoneSize(Context ctx) {
		// Anything below xlarge counts, including a size class left undefined.
		return !isXLargeScreen(ctx);
	}

	/**
	 * layerStickers must already be set, since init() sets it to null. Children that are not
	 * StickerImageView are left untouched.
	 */
	public static void resetAllStickerActive() {
		for (int s = 0; s < layerStickers.getChildCount(); s++) {
			View child = layerStickers.getChildAt(s);
			if (child instanceof StickerImageView) {
				((StickerImageView) child).setActive(false);
			}
		}
	}

}
