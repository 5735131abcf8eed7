/*
 * Builds a grid of image folders from the device's media store, with cells half the screen wide,
 * and passes a tapped folder to the hosting activity. When the view is created, it measures the
 * screen, builds the adapter over mListDataPoint, attaches the click handler and loads the data,
 * in that order, because loading notifies the adapter. Loading groups image rows by bucket id into
 * one entry per folder. Each entry holds an image count, a thumbnail path and a count of images
 * already selected, read from the host's shared selection lists. Folders with the most selections
 * sort first, and removeSelectedOneFile lowers a folder's count and sorts again.
 */
package com.alleno.photo.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.motu.CommonUtils;
import com.alleno.photo.R;
import com.alleno.photo.album.AlbumContents;
import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.gallery.utils.GalleryFolderData;
import com.alleno.photo.gallery.utils.GalleryFolderGridAdapter;
import com.alleno.photo.gallery.utils.GalleryGlobalData;
import com.alleno.photo.gallery.utils.GallerySelectData;

import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class GalleryFolderFrament extends Fragment implements View.OnClickListener {
	
	//layout view
	View mParentView;
	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;
	GridView mGridView;
	
	//use in gridview
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	
	//GridView Adapter
	GalleryFolderGridAdapter mAdapter;
	/**
	 * Folder entries for the grid. This same list object is handed to the adapter, so entries are
	 * changed in place and the adapter is then notified.
	 */
	List<GalleryFolderData> mListDataPoint = new ArrayList<GalleryFolderData>();
	int mSelCount;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_gallery_folder, container, false);
		// Must run before setGridView, because the adapter is constructed with CELL_SIZE and
		// MARGIN_SIZE.
		getDisplaySize();
		mGridView = (GridView)mParentView.findViewById(R.id.gridGallery);
		
		setGridView();
		return mParentView;
	}
	
	@Override
	public void onClick(View v) {

	}

	private void getDisplaySize(){
		Context context = getActivity();
		SCREEN_WIDTH = (int)CommonUtils.getDisplaySize(context).x;
		// 10 dp converted to pixels and truncated, e.g. 30 px at density 3. A cell is half the
		// screen width, so a 1080 px screen gives 540 px cells.
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		CELL_SIZE = (SCREEN_WIDTH/2);
	}
	
	private void setGridView(){
		mAdapter = new GalleryFolderGridAdapter(getActivity(), mListDataPoint, CELL_SIZE, MARGIN_SIZE);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				FragmentActivity activity = getActivity();
				// Only these two host types react to a tap; any other host ignores it. pos indexes
				// mListDataPoint, the list handed to the adapter.
				if(activity instanceof GalleryAllActivity){
					GalleryAllActivity galleryActivity = (GalleryAllActivity)getActivity();
					galleryActivity.showImagesOfFolder(mListDataPoint.get(pos).folderid, mListDataPoint.get(pos).name);
				}
				else if(activity instanceof AlbumGalleryActivity){
					AlbumGalleryActivity galleryActivity = (AlbumGalleryActivity)getActivity();
					galleryActivity.showImagesOfFolder(mListDataPoint.get(pos).folderid, mListDataPoint.get(pos).name);
				}
			}
		});
		
		// Called last, because loadData ends with mAdapter.notifyDataSetChanged and needs mAdapter
		// to exist.
		loadData();
	}
	
	private void loadData(){
		
		FragmentActivity activity = getActivity();
		
		Uri queryUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    	String[] projection = { MediaStore.Images.Media._ID, "bucket_id","_data", MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    	
    	// No selection or sort order is given, so every external image row is read and folders
    	// first appear in the provider's row order.
    	Cursor cursor = getActivity().getContentResolver().query(queryUri, projection, null, null, null);
       	// Bucket ids seen so far, added in step with mListDataPoint, so indexOf here gives the
       	// matching entry's index. This holds only until the sort after the loop.
       	ArrayList<String> list = new ArrayList<String>();
       	mListDataPoint.clear();
    	if(cursor != null){
	    	while(cursor.moveToNext()){
	    		GalleryFolderData data = new GalleryFolderData();
	    		
	    		String strLocation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	    		// The suffix test is case-sensitive, so a path ending in .JPG is skipped and
	    		// counts toward no folder.
	    		if(!strLocation.endsWith("jpeg") && !strLocation.endsWith("jpg")
	    				&& !strLocation.endsWith("png")){
	    			continue;
	    		}
	    		
	    		data.folderid = cursor.getString(cursor.getColumnIndex("bucket_id"));
	    		// The first image of a new bucket creates its entry with count 1. Later images of
	    		// the same bucket take the else branch.
	    		if(!list.contains(data.folderid)){
	    			data.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
	    			cursor.getColumnIndex(MediaStore.Images.Media._ID);
	    			data.thumbFilepath = strLocation;
	    			data.count = 1;
	    			
	    			// The selected count comes from the host's own store: matching entries in the
	    			// global selected-files list for GalleryAllActivity, or album pages holding an
	    			// image from this folder for AlbumGalleryActivity. With any other host,
	    			// nSelCount is not set here.
	    			if(activity instanceof GalleryAllActivity){
			    		int i=0;
			    		for(GallerySelectData item : GalleryGlobalData.stSelectedFiles){
			    			if(item.folderid.equals(data.folderid)){
			    				i++;
			    			}
			    		}
			    		data.nSelCount = i;
	    			}
	    			else if(activity instanceof AlbumGalleryActivity){
		    			int i=0;
		    			
		    			for(int j=0; j<AlbumContents.arrBunHalFiles.size(); j++){
		    				AlbumContents.BookPageImageInfo item = AlbumContents.arrBunHalFiles.get(j);
		    				if(item.haveImage() && data.folderid.equals(item.m_strFolderId)){
		    					i++;
		    				}
		    			}
		    			
	    				data.nSelCount = i;
	    			}
	    			
	    			mListDataPoint.add(data);
		    		list.add(data.folderid);
	    		}
	    		else{
	    			int index = list.indexOf(data.folderid);
	    			mListDataPoint.get(index).count++;
	    			cursor.getColumnIndex(MediaStore.Images.Media._ID);
	    			// Overwritten for every further image, so a folder's thumbnail is its last
	    			// image in cursor order. E.g. rows A1, B1, A2 give folder A a count of 2 and
	    			// thumbnail A2.
	    			mListDataPoint.get(index).thumbFilepath = strLocation;
	    		}
	    	}
	    	cursor.close();
    	}
    	
    	sortFoldersBySelectedCount();
    	
    	mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the first entry with this folder id is decremented. An unknown id changes nothing and
	 * skips both the sort and the refresh.
	 */
	public void removeSelectedOneFile(String folderid){
		for(GalleryFolderData data : mListDataPoint){
			if(data.folderid.equals(folderid)){
				data.nSelCount--;
				
				sortFoldersBySelectedCount();
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Exchange sort into descending nSelCount: each position i ends up with the largest count
	 * among i and the positions after it. E.g. counts [1,3,2] become [3,1,2] at i=0, then [3,2,1]
	 * at i=1. Equal counts are never swapped directly.
	 */
	private void sortFoldersBySelectedCount(){
		if(mListDataPoint.size()<2){
			return;
		}
		
		GalleryFolderData pOne;
		int nNumItems = mListDataPoint.size();
	    
	    for (int i = 0; i < nNumItems - 1; i++) 	{
	        for (int j = i + 1; j < nNumItems; j++) 	{
	        	if (mListDataPoint.get(j).nSelCount > mListDataPoint.get(i).nSelCount) 		{
	        		pOne = mListDataPoint.get(i);
	        		// Swap done with inserts and removes. Inserting item j at i and removing i+1
	        		// drops the old item i, which is kept in pOne. Inserting pOne at j and
	        		// removing j+1 then drops the leftover copy, so the size is unchanged.
	        		mListDataPoint.add(i, mListDataPoint.get(j));
	        		mListDataPoint.remove(i + 1);
	        		mListDataPoint.add(j, pOne);
	        		mListDataPoint.remove(j + 1);
	            } 	
	        }
	    }
	}
}
