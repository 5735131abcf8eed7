package com.alleno.photo.gallery.utils;

/**
 * One month of the month list. thumbFilepaths holds a thumbnail per day (index day - 1, null
 * when the day has no photo); weekdays is the number of week rows, and the days after
 * prevWeekStart up to prevWeekEnd of the previous month fill the first row before day 1.
 */
public class GalleryMonthData {
	public int count = 0;
	public String strDate = "";
	public int year = 0;
	public int month = 0;
	public int dayCnt = 0;
	public int weekdays = 0;
	public int prevWeekStart = 0;
	public int prevWeekEnd = 0;
	public String thumbFilepaths[] = new String[31];
}
