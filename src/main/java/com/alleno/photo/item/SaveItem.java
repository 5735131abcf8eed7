/*
 * Plain record for one saved item; it starts unselected.
 */
package com.alleno.photo.item;

public class SaveItem {
	public long mId;
	public int mType;
	public String mName;
	public String mDay;
	public boolean mSelected;
	
	public SaveItem()
	{
		mSelected = false;
	}
}
