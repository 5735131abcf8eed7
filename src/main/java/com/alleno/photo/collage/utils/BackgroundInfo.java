package com.alleno.photo.collage.utils;

/**
 * One background or frame choice: type 0 is a built-in drawable (thumbResId), any other type a
 * downloaded image file (thumbUrl).
 */
public class BackgroundInfo {
	public int type = 0;
	public int thumbResId = 0;
	public String thumbUrl = "";
}
