package com.alleno.photo.gallery.utils;

import java.util.Arrays;

/**
 * One row of the day list. Type 0 is a day header (strDate, strYear, count of the day's photos);
 * type 1 holds up to six photos, count of them used, with selids the pick numbers (-1 when not
 * picked).
 */
public class GalleryDayData {
	public static final int MAX_ITEMS = 6;

	public int type = 0;
	public int count = 0;
	public String strDate = "";
	public String strYear = "";
	public long thumbids[] = new long[MAX_ITEMS];
	public String filepaths[] = new String[MAX_ITEMS];
	public String folderids[] = new String[MAX_ITEMS];
	public int selids[] = new int[MAX_ITEMS];

	public GalleryDayData() {
		Arrays.fill(selids, -1);
	}
}
