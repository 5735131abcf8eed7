/*
 * Shows a four-column grid of the images the media store recorded as added on the one day held by
 * the host activity in mSelYear, mSelMonth and mSelDay, newest first. onCreateView sizes the cells
 * from the screen width, builds the adapter over mListData and runs the query that fills that
 * list. Tapping a cell asks the host activity through checkAddAvailable whether to ignore, add or
 * remove that image. For AlbumGalleryActivity an add may first need a one-time confirmation
 * dialog. The selection itself lives in the activity, and each item's selNo only mirrors the
 * position getPosForItem reports so the adapter can draw it.
 */
package com.alleno.photo.gallery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.gallery.utils.GalleryImageData;
import com.alleno.photo.gallery.utils.GalleryImageGridAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(13)
public class GalleryMonthImageFrament  extends Fragment implements View.OnClickListener   {

	View 	mParentView;
	BaseGalleryActivity 	activityParent;

	FrameLayout		mFrameContainer;
	RelativeLayout	mLayoutBack;

	GridView	    mGridView;
	GalleryImageGridAdapter mAdapter;

	int				mSelCount = 0;

	/**
	 * Pixel sizes set by getDisplaySize; CELL_SIZE is handed to the adapter as the side of each
	 * grid cell.
	 */
	int				SCREEN_WIDTH = 0;
	int				MARGIN_SIZE = 0;
	int				CELL_SIZE   = 0;

	/**
	 * loadData clears and refills this list in place, then notifies the adapter that was built
	 * over it.
	 */
	List<GalleryImageData>	mListData = new ArrayList<GalleryImageData>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
		// The host must be a BaseGalleryActivity, or this cast throws; every later selection call
		// goes through this reference.
		activityParent = (BaseGalleryActivity)getActivity();

		// Must run before setGridView, because CELL_SIZE is passed to the adapter constructor
		// there.
		getDisplaySize();
		mGridView = (GridView)mParentView.findViewById(R.id.gridGallery);
	    setGridView();

		return mParentView;
	}

	private void getDisplaySize()
	{
		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(getActivity()).x;
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Four cells share the width with three 3dp gaps, so on a 1080px-wide screen at density 3
		// the margin is 9 and the cell is (1080 - 27) / 4 = 263 pixels after integer division.
		CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE*3)/4;
	}

	private void setGridView()
	{
		mAdapter = new GalleryImageGridAdapter(getActivity(), mListData, CELL_SIZE);
		mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				addPhotoToListAnimation(v, position);
			}
        });

        // Runs only after mAdapter is assigned, because loadData ends by notifying it.
        loadData();

	}

	/**
	 * Handles a tap on the cell at selectPos, passing the cell's on-screen rectangle to the
	 * activity so it can animate from there. After an add, it refreshes the selNo of every item.
	 */
	private void addPhotoToListAnimation(View v, final int selectPos)
	{
		Rect startRect = new Rect();
	    // The grid's visible rectangle in window coordinates plus the cell's offset inside the
	    // grid gives the tapped cell's own rectangle.
	    mGridView.getGlobalVisibleRect(startRect);
        startRect.left += (int)v.getX();
        startRect.top += (int)v.getY();
        startRect.right = startRect.left + v.getWidth();
        startRect.bottom = startRect.top + v.getHeight();

            ImageView thumImage = (ImageView) v.findViewById(R.id.img_thumb);

            // Return value 0 ignores the tap, 1 adds the image, and any other value removes it.
            int         nRetVal = activityParent.checkAddAvailable(mListData.get(selectPos).thumbid);
            if( nRetVal == 0 )
                return;
            else if( nRetVal == 1 )		//Add image to page
            {

            	if( activityParent instanceof AlbumGalleryActivity )
            	{
		            // When this add would need a new page, the dialog below may be shown before
		            // adding.
		            if( ((AlbumGalleryActivity)activityParent).isNextPageAddPage(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid) )
		            {
		            	// The flag is cleared right after the dialog is shown, so it appears at
		            	// most once while the flag stays false, even if the user cancels.
		            	// Cancelling adds nothing.
		            	if( activityParent.m_bAdd2PageAlarm )
		            	{
		            		AlertDialog.Builder alertbox = new AlertDialog.Builder(activityParent, AlertDialog.THEME_HOLO_LIGHT);
		            		alertbox.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?")
		            		.setCancelable(false)
		            		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int which) {
		            				activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
		            				// Adding can change the activity's numbering, so every item's
		            				// selNo is read again from getPosForItem before the grid
		            				// redraws.
		            				for(int i=0; i<mListData.size(); i++)
		        		            {
		        		            	GalleryImageData 	itemData = mListData.get(i);
		        		            	itemData.selNo = activityParent.getPosForItem(itemData.thumbid, itemData.filepath);
		        		            }

		        		    		mAdapter.notifyDataSetChanged();
		            			}
		            		})
		            		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
		            			public void onClick(DialogInterface dialog, int which) {
		            			}
		            		});
		            		AlertDialog alert = alertbox.create();
		            		alert.show();
		            		activityParent.m_bAdd2PageAlarm = false;
		        		} else
		        		{
		            		activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
		            		for(int i=0; i<mListData.size(); i++)
		    	            {
		    	            	GalleryImageData 	itemData = mListData.get(i);
		    	            	itemData.selNo = activityParent.getPosForItem(itemData.thumbid, itemData.filepath);
		    	            }

		    	    		mAdapter.notifyDataSetChanged();
		        		}
		            }
		            else
		            {
	            		activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
	            		for(int i=0; i<mListData.size(); i++)
	    	            {
	    	            	GalleryImageData 	itemData = mListData.get(i);
	    	            	itemData.selNo = activityParent.getPosForItem(itemData.thumbid, itemData.filepath);
	    	            }

	    	    		mAdapter.notifyDataSetChanged();
		            }
            	}
            	else
            	{
            		activityParent.addPhotoToListAnimation(startRect, null, mListData.get(selectPos).thumbid, mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
            		for(int i=0; i<mListData.size(); i++)
    	            {
    	            	GalleryImageData 	itemData = mListData.get(i);
    	            	itemData.selNo = activityParent.getPosForItem(itemData.thumbid, itemData.filepath);
    	            }

    	    		mAdapter.notifyDataSetChanged();
            	}
            }
            else		//Delete one
            {
            	// Removes the tapped image from the activity's selection, keyed by thumb id and
            	// folder id.
            	activityParent.removeOneSelect(mListData.get(selectPos).thumbid, mListData.get(selectPos).folderid);
            }
	}


	private void loadData()
	{
		 // Clearing first keeps a repeated load from duplicating rows.
		 mListData.clear();
		 String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};

		 Calendar 	cal = Calendar.getInstance();

		 // The month is 0-based as in Calendar.MONTH. This overload sets only up to the minute, so
		 // seconds and milliseconds are cleared separately.
		 cal.set(activityParent.mSelYear, activityParent.mSelMonth, activityParent.mSelDay,  0,  0);
		 cal.set(Calendar.SECOND, 0);
		 cal.set(Calendar.MILLISECOND, 0);
		 // DATE_ADDED holds seconds, so both bounds are converted from milliseconds to seconds.
		 long 		start_time = cal.getTimeInMillis()/1000;

		 // Adding one day rolls the month or year over when needed, so for the 31st the end bound
		 // is midnight of the next month's 1st in local time.
		 cal.add(Calendar.DATE, 1);
		 long 		end_time = cal.getTimeInMillis()/1000;

		 // The range includes the day's start and excludes the next midnight, so an image added
		 // exactly at midnight belongs only to the later day.
		 String 	strWhere = MediaStore.Images.Media.DATE_ADDED + ">=" + start_time + " and " + MediaStore.Images.Media.DATE_ADDED+ "<" + end_time;

	     Cursor 	cur = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, strWhere, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

	     int 		columnIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
	     int 		pathiIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
	     int 		pathBucket = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
	     int 		pathFileSize = cur.getColumnIndex(MediaStore.Images.Media.SIZE);


	     int 		totalCount = cur.getCount();
	     // The loop runs getCount times and advances once per pass, so it visits each row once, in
	     // the query's newest-first order.
	     cur.moveToFirst();
	     for(int i=0; i<totalCount; i++)
	     {
	    	 GalleryImageData		itemData = new GalleryImageData();
	    	 itemData.thumbid = cur.getInt(columnIndex);
	    	 itemData.filepath = cur.getString(pathiIndex);
	    	 itemData.folderid    = cur.getString(pathBucket);
	    	 itemData.filesize = cur.getLong(pathFileSize);
	    	 // Mirrors the activity's current selection, so images picked earlier show their
	    	 // number when this day is reopened.
	    	 itemData.selNo = activityParent.getPosForItem(itemData.thumbid, itemData.filepath);

	    	 mListData.add(itemData);

	    	 cur.moveToNext();
	     }
	     cur.close();

	     mAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the first item whose thumbid matches as deselected and decrements mSelCount. It then
	 * reloads every item's selNo from the activity, which replaces the -1 set here with whatever
	 * getPosForItem now returns.
	 */
	public void deselectOne(long thumdid)
    {
    	for(int i=0; i<mListData.size(); i++)
    	{
    		GalleryImageData 		itemData = mListData.get(i);
    		if( itemData.thumbid == thumdid )
    		{
    			itemData.selNo = -1;
    			mSelCount--;
    			break;
    		}
    	}

    	for(int i=0; i<mListData.size(); i++)
        {
        	GalleryImageData 	itemData = mListData.get(i);
        	itemData.selNo = activityParent.getPosForItem(itemData.thumbid, itemData.filepath);
        }

		mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onClick(View v) {

	}
}
