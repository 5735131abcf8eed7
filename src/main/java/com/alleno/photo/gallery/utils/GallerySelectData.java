package com.alleno.photo.gallery.utils;

import java.io.Serializable;

/**
 * One picked photo. Lists of these are handed between screens as a Serializable extra.
 */
public class GallerySelectData implements Serializable {
	private static final long serialVersionUID = 1L;

	public long thumbid = 0;
	public String filepath = "";
	public String folderid = "";
	public int pos = 0;
	public boolean isSelected = false;
}
