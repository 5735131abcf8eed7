package com.alleno.photo.filtercamera.utils;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The filters of the filter screens, by number: people (common) filters 200.., light filters 301..
 * and art filters 401... 200 is the original picture; 300 and 400 are the category heads of the
 * light and art lists and make no filter of their own.
 */
public class GPUImageFilterTools {

	/** Number of list cells in the category whose numbers start at base (200, 300 or 400). */
	public static int getFilterCount(int base) {
		int n = 0;
		while (getFilterName(base + n) != null) {
			n++;
		}
		return n;
	}

	/** Name shown under a filter's thumbnail, or null past the end of its category. */
	public static String getFilterName(int number) {
		switch (number) {
			case 200: return "ORIGINAL";
			case 201: return "SEPIA";
			case 202: return "B&W";
			case 203: return "WARM";
			case 204: return "COOL";
			case 205: return "VIVID";
			case 206: return "SOFT";
			case 207: return "CONTRAST";
			case 300: return "LIGHT";
			case 301: return "BRIGHT";
			case 302: return "HAZE";
			case 303: return "GAMMA";
			case 304: return "SHADOW";
			case 305: return "VIGNETTE";
			case 400: return "ART";
			case 401: return "TOON";
			case 402: return "SKETCH";
			case 403: return "EMBOSS";
			case 404: return "POSTER";
			case 405: return "HALFTONE";
			case 406: return "CROSSHATCH";
			case 407: return "PAINT";
			case 408: return "PIXEL";
		}
		return null;
	}

	/** The filter of a number; numbers that name no filter give the plain, unchanged picture. */
	public static GPUImageFilter createFilterForNumber(int number) {
		switch (number) {
			case 201: return new GPUImageSepiaToneFilter();
			case 202: return new GPUImageGrayscaleFilter();
			case 203: return new GPUImageWhiteBalanceFilter(6000.0f, 0.0f);
			case 204: return new GPUImageWhiteBalanceFilter(4000.0f, 0.0f);
			case 205: return new GPUImageSaturationFilter(1.6f);
			case 206: return new GPUImageSaturationFilter(0.6f);
			case 207: return new GPUImageContrastFilter(1.5f);
			case 301: return new GPUImageBrightnessFilter(0.15f);
			case 302: return new GPUImageHazeFilter(0.2f, 0.0f);
			case 303: return new GPUImageGammaFilter(0.7f);
			case 304: return new GPUImageHighlightShadowFilter(0.5f, 1.0f);
			case 305: return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
			case 401: return new GPUImageToonFilter();
			case 402: return new GPUImageSketchFilter();
			case 403: return new GPUImageEmbossFilter();
			case 404: return new GPUImagePosterizeFilter();
			case 405: return new GPUImageHalftoneFilter();
			case 406: return new GPUImageCrosshatchFilter();
			case 407: return new GPUImageKuwaharaFilter();
			case 408: return new GPUImagePixelationFilter();
		}
		return new GPUImageFilter();
	}

	/**
	 * Moves the adjustable value of an exposure or vignette filter with the exposure seek bar,
	 * whose range is 0 to MAX: MAX / 2 leaves the exposure unchanged.
	 */
	public static class FilterAdjuster {
		private static final int MAX = 20;

		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public void adjust(int progress) {
			if (filter instanceof GPUImageExposureFilter) {
				((GPUImageExposureFilter) filter).setExposure(range(progress, -1.0f, 1.0f));
			} else if (filter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) filter).setVignetteStart(range(progress, 0.0f, 1.0f));
			}
		}

		private float range(int progress, float start, float end) {
			return start + (end - start) * progress / MAX;
		}
	}
}
