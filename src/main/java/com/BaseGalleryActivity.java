/*
 * Abstract base for gallery screens that keeps the chosen folder path, folder name and year, month
 * and day as public fields, and declares overridable hooks for adding, removing and locating
 * photos in a selection list; here every hook does nothing or returns a fixed value.
 */
package com;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

@TargetApi(13)
public abstract class BaseGalleryActivity extends FragmentActivity {

	public String mSelFolder = "";
	public String mSelFolderName = "";
	
	public int mSelYear = 0;
	public int mSelMonth = 0;
	public int mSelDay = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	public void removeOneSelect(long id,  String moduleName){

	   }
	
	public void  addPhoto(long id,  String title,  String moduleName){

	   }
	
	
	/**
	 * Returns -1 for every id and title here.
	 */
	public int getPosForItem(long id, String title){
	    return -1;
	}

	public void addPhotoToListAnimation(Rect rectStart, Bitmap bmpAni, long id, String title, String moduleName){

	}

	public void refreshList(){

	}
	
	/**
	 * Returns 1 for every id here.
	 */
	public int checkAddAvailable(long id)
	{
		return 1;
	}

	public void setAllCheckbox(boolean checked){

	}

    
}
