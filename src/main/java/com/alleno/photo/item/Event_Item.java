/*
 * Holds one event banner: its index, image URL and event URL, with bitmap left null for the caller
 * to fill.
 */
package com.alleno.photo.item;

import android.graphics.Bitmap;

public class Event_Item 
{
	public Bitmap bitmap;
	public String img_Url;
	public String event_Url;
	public int index;
	
	public Event_Item(int nIndex, String imgUrl, String evtUrl)
	{
		index = nIndex;
		img_Url = imgUrl;
		event_Url = evtUrl;
	}
}
