package com.alleno.photo.gallery.utils;

/**
 * One media bucket: its id and name, a thumbnail, its image count and how many are picked.
 */
public class GalleryFolderData {
	public String folderid = "";
	public String name = "";
	public String thumbFilepath = "";
	public int count = 0;
	public int nSelCount = 0;
}
