/*
 * Stand-in for PhotoProcessing (com.lightbox.android.photoprocessing), a native image-effect
 * library that no registry serves. The effects are done here in plain Java on the pixels.
 * Effect ids follow the app's filter list (com.android.motu.FilterAdapter): 0 original,
 * 1 INSTAFIX, 2 ANSEL, 3 TESTINO, 4 XPRO, 5 RETRO, 6 B&W, 7 SEPIA, 8 CYANO, 9 GEORGIA, 10 SAHARA,
 * 11 HDR.
 */
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;

public class PhotoProcessing {

	/**
	 * Returns a new ARGB_8888 bitmap holding the given effect applied to bitmap; the bitmap
	 * handed in is left as it is. An unknown id gives an unchanged copy.
	 */
	public static Bitmap applyEffect(int effectId, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		switch (effectId) {
		case 1: autoLevels(px); color(px, 1.15f, 1f, 0, 0, 0, 0); break;
		case 2: gray(px); color(px, 1f, 1.5f, 0, 0, 0, 0); break;
		case 3: color(px, 1.3f, 1.2f, 0, 12, 2, -12); break;
		case 4: crossProcess(px); vignette(px, w, h, 0.45f); break;
		case 5: color(px, 0.7f, 0.8f, 30, 15, 5, -15); vignette(px, w, h, 0.35f); break;
		case 6: gray(px); break;
		case 7: tint(px, 1.07f, 0.74f, 0.43f, 0, 0, 0); break;
		case 8: tint(px, 0.3f, 0.55f, 0.9f, 0, 20, 40); break;
		case 9: gamma(px, 0.85f); color(px, 1.1f, 0.9f, 0, 10, 4, -6); break;
		case 10: color(px, 0.5f, 0.95f, 20, 22, 10, -20); break;
		case 11: localContrast(px, w, h, 0.8f); color(px, 1.15f, 1f, 0, 0, 0, 0); break;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
	}

	private static int luma(int c) {
		return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
	}

	private static int argb(int c, float r, float g, float b) {
		return (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	/** Saturation and contrast (1 keeps them), a lift of the blacks, then an offset per channel. */
	private static void color(int[] px, float sat, float contrast, int lift, int dr, int dg, int db) {
		float k = (255 - lift) / 255f;
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			float l = luma(c);
			float[] v = { (c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff };
			for (int j = 0; j < 3; j++) {
				float x = l + (v[j] - l) * sat;
				x = 128 + (x - 128) * contrast;
				v[j] = lift + x * k;
			}
			px[i] = argb(c, v[0] + dr, v[1] + dg, v[2] + db);
		}
	}

	private static void gray(int[] px) {
		tint(px, 1f, 1f, 1f, 0, 0, 0);
	}

	/** Grey level times a weight plus an offset per channel. */
	private static void tint(int[] px, float wr, float wg, float wb, int ar, int ag, int ab) {
		for (int i = 0; i < px.length; i++) {
			int l = luma(px[i]);
			px[i] = argb(px[i], l * wr + ar, l * wg + ag, l * wb + ab);
		}
	}

	private static void gamma(int[] px, float g) {
		int[] lut = new int[256];
		for (int i = 0; i < 256; i++)
			lut[i] = clamp(255 * (float) Math.pow(i / 255f, g));
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = (c & 0xff000000) | (lut[(c >> 16) & 0xff] << 16) | (lut[(c >> 8) & 0xff] << 8) | lut[c & 0xff];
		}
	}

	/** Stretches the grey levels between the 1st and 99th percentile to the full range. */
	private static void autoLevels(int[] px) {
		int[] hist = new int[256];
		for (int c : px)
			hist[luma(c)]++;
		int lo = 0, hi = 255, cut = px.length / 100, n = 0;
		while (lo < 255 && (n += hist[lo]) <= cut) lo++;
		n = 0;
		while (hi > 0 && (n += hist[hi]) <= cut) hi--;
		if (hi <= lo)
			return;
		float s = 255f / (hi - lo);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = argb(c, (((c >> 16) & 0xff) - lo) * s, (((c >> 8) & 0xff) - lo) * s, ((c & 0xff) - lo) * s);
		}
	}

	/** Steep S-curves on red and green, flattened blue with lifted shadows. */
	private static void crossProcess(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			float r = ((c >> 16) & 0xff) / 255f, g = ((c >> 8) & 0xff) / 255f;
			r = r * r * (3 - 2 * r);
			g = g * g * (3 - 2 * g);
			px[i] = argb(c, r * 255, g * 255, 40 + (c & 0xff) * 0.7f);
		}
	}

	/** Darkens towards the corners; strength is the darkening there. */
	private static void vignette(int[] px, int w, int h, float strength) {
		float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				float f = 1 - strength * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				int c = px[y * w + x];
				px[y * w + x] = argb(c, ((c >> 16) & 0xff) * f, ((c >> 8) & 0xff) * f, (c & 0xff) * f);
			}
	}

	/** Adds amount times the difference from a wide box blur, bringing out local detail. */
	private static void localContrast(int[] px, int w, int h, float amount) {
		int r = Math.max(1, Math.max(w, h) / 40);
		int[] blur = boxBlur(boxBlur(px, w, h, r, true), w, h, r, false);
		for (int i = 0; i < px.length; i++) {
			int c = px[i], b = blur[i];
			float[] v = new float[3];
			for (int j = 0, s = 16; j < 3; j++, s -= 8) {
				int o = (c >> s) & 0xff;
				v[j] = o + amount * (o - ((b >> s) & 0xff));
			}
			px[i] = argb(c, v[0], v[1], v[2]);
		}
	}

	/** One pass of a box blur of the given radius along rows or columns (running sums). */
	private static int[] boxBlur(int[] src, int w, int h, int r, boolean rows) {
		int[] dst = new int[src.length];
		int lines = rows ? h : w, len = rows ? w : h;
		for (int l = 0; l < lines; l++) {
			int[] sum = new int[3];
			int n = 0;
			for (int k = -r; k < len + r; k++) {
				if (k + r < len) { add(sum, src[idx(rows, l, k + r, w)], 1); n++; }
				if (k - r - 1 >= 0) { add(sum, src[idx(rows, l, k - r - 1, w)], -1); n--; }
				if (k >= 0 && k < len)
					dst[idx(rows, l, k, w)] = 0xff000000 | (sum[0] / n << 16) | (sum[1] / n << 8) | sum[2] / n;
			}
		}
		return dst;
	}

	private static int idx(boolean rows, int line, int k, int w) {
		return rows ? line * w + k : k * w + line;
	}

	private static void add(int[] sum, int c, int sign) {
		sum[0] += sign * ((c >> 16) & 0xff);
		sum[1] += sign * ((c >> 8) & 0xff);
		sum[2] += sign * (c & 0xff);
	}
}
