/*
 * Base for gallery screens: it holds the selected folder, folder name and date plus an add-page
 * alarm flag as public fields, and defines hooks for refreshing, locating, adding and removing
 * photos and toggling checkboxes. The base hooks do nothing except return defaults: getPosForItem
 * reports -1 and checkAddAvailable reports 1, and subclasses override them.
 */
package com.alleno.photo;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public abstract class BaseGalleryActivity extends FragmentActivity
{
	
	public String mSelFolder = "";
	public String mSelFolderName = "";
	public int mSelYear = 0, mSelMonth = 0, mSelDay = 0;
	
	public boolean m_bAdd2PageAlarm = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void refreshList() {
		
	}
	public int getPosForItem(long lItemId, String strPath) {
		return -1;
	}
	public void addPhotoToListAnimation(Rect rect, Bitmap bmp, long lTime, String strPath, String strName) {
		
	}
	public void addPhoto(long lTime, String strPath, String strName) {
		
	}
	public void removeOneSelect(long lTime, String strPath) {
		
	}
	public void setAllCheckbox(boolean bChecked) {
		
	}
	public int checkAddAvailable(long lTime) {		return 1; }
}
