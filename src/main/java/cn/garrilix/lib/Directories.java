package cn.garrilix.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for the files the engine writes.
 */
public class Directories {

	/** A new image name without extension, from the current time, e.g. IMG_20240131_093000. */
	public static String getCameraImageFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
