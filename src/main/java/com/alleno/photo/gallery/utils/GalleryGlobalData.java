package com.alleno.photo.gallery.utils;

import java.util.ArrayList;

/**
 * The photos picked in the gallery screens, shared by the screens and the bottom strip.
 */
public class GalleryGlobalData {
	public static ArrayList<GallerySelectData> stSelectedFiles = new ArrayList<GallerySelectData>();

	/** True when a photo with this media id is already picked. */
	public static boolean isSelectedFile(long thumbid) {
		for (GallerySelectData data : stSelectedFiles) {
			if (data.thumbid == thumbid) {
				return true;
			}
		}
		return false;
	}
}
