package com.alleno.photo.gallery.utils;

/**
 * One image cell. selNo is the 1-based pick number, or -1 when the image is not picked.
 */
public class GalleryImageData {
	public long thumbid = 0;
	public String filepath = "";
	public String folderid = "";
	public long filesize = 0;
	public int selNo = -1;
}
