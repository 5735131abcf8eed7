/*
 * Shows the images of one folder in a four-column grid and lets the user add them to, or remove
 * them from, the host activity's selection. The host must be a BaseGalleryActivity. It supplies
 * the folder id, decides whether an image may be added or removed, keeps the selection and reports
 * each image's position in it. Each item's selNo mirrors that position, or -1 when unselected.
 * After a change, selNo is re-read for the list, the adapter is notified and the host's select-all
 * checkbox is updated. An album host can also ask for confirmation before an addition adds pages.
 */
package com.alleno.photo.gallery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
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
import java.util.List;

@TargetApi(13)
public class GalleryFolderImageFrament extends Fragment implements View.OnClickListener {
	
	//layout view
	View mParentView;
	RelativeLayout mLayoutBack;
	FrameLayout mFrameContainer;
	GridView mGridView;
	
	//base activity
	BaseGalleryActivity activityParent;
	
	int mSelCount = 0;
	
	//use in gridview
	int SCREEN_WIDTH = 0;
	int MARGIN_SIZE = 0;
	int CELL_SIZE = 0;
	
	//GridView Adapter
	GalleryImageGridAdapter mAdapter;
	/**
	 * Images of the selected folder, newest first. Each carries selNo, its position in the host's
	 * selection, or -1.
	 */
	List<GalleryImageData> mListData = new ArrayList<GalleryImageData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mParentView = inflater.inflate(R.layout.fragment_gallery_all, container, false);
		
		// The cast fails for a host that is not a BaseGalleryActivity. activityParent must be set
		// before setGridView, because loadData reads mSelFolder from it.
		activityParent = (BaseGalleryActivity)getActivity();
		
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
		MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Four cells with three 3 dp gaps fill the width. At 1080 px and density 3 the margin is 9
		// px, and each cell is (1080 - 27) / 4 = 263 px after integer division.
		CELL_SIZE = (SCREEN_WIDTH- MARGIN_SIZE*3)/4;
	}
	
	private void setGridView(){
		
		mAdapter = new GalleryImageGridAdapter(getActivity(), mListData, CELL_SIZE);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				addPhotoToListAnimation(view, pos);
			}
		});
		
		loadData();
	}

	private void addPhotoToListAnimation(View view, final int selectPos){
		
		// Screen rectangle of the tapped cell: the grid's visible rectangle shifted by the cell's
		// offset inside the grid and sized to the cell. It is passed to the host with the add
		// call.
		Rect location = new Rect();
		mGridView.getGlobalVisibleRect(location);
		location.left += (int) view.getX();
		location.top += (int) view.getY();
		location.right = location.left+view.getWidth();
		location.bottom = location.top+view.getHeight();
		
		ImageView imgThumb = (ImageView)view.findViewById(R.id.img_thumb);
		
		// The host answers 0 to ignore the tap, 2 to remove an image that is already selected, and
		// any other value to add it.
		int addState = activityParent.checkAddAvailable(mListData.get(selectPos).thumbid);
		if(addState == 0){
			return;
		}
		
		if(addState != 2){
			
			boolean bAllSelect = true;
			
			if(activityParent instanceof AlbumGalleryActivity){
				// For an album host, when this addition would need a new page, a tap may first ask
				// for confirmation. Otherwise the image is added at once.
				if(((AlbumGalleryActivity)activityParent).isNextPageAddPage(location, null, mListData.get(selectPos).thumbid,
						mListData.get(selectPos).filepath, mListData.get(selectPos).folderid)){
					
					// The flag is cleared right after the dialog is shown, whatever the user
					// answers, so later page-adding taps skip the dialog. Cancel adds nothing.
					if(activityParent.m_bAdd2PageAlarm){
						AlertDialog.Builder builder  = new AlertDialog.Builder(activityParent, AlertDialog.THEME_HOLO_LIGHT);
						builder.setMessage("사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?")
								.setCancelable(false)
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										boolean bAllSelect = true;
										activityParent.addPhotoToListAnimation(location, null, mListData.get(selectPos).thumbid,
												mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
										
										// Adding can change the positions of other selected
										// images, so every item's selNo is re-read. Select-all is
										// checked only if no item remains at -1.
										for(int i=0; i<mListData.size(); i++){
											GalleryImageData data = mListData.get(i);
											data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
											if(data.selNo == -1){
												bAllSelect = false;
											}
										}
										mAdapter.notifyDataSetChanged();
										activityParent.setAllCheckbox(bAllSelect);
									}
								})
								.setNegativeButton("취소", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
						
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						
						activityParent.m_bAdd2PageAlarm = false;
					}
					else{
						activityParent.addPhotoToListAnimation(location, null, mListData.get(selectPos).thumbid,
								mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
						
						for(int i=0; i<mListData.size(); i++){
							GalleryImageData data = mListData.get(i);
							data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
							if(data.selNo == -1){
								bAllSelect = false;
							}
						}
						
						mAdapter.notifyDataSetChanged();
						activityParent.setAllCheckbox(bAllSelect);
					}
				}
				else{
					activityParent.addPhotoToListAnimation(location, null, mListData.get(selectPos).thumbid,
							mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
					
					for(int i=0; i<mListData.size(); i++){
						GalleryImageData data = mListData.get(i);
						data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
						if(data.selNo == -1){
							bAllSelect = false;
						}
					}
					mAdapter.notifyDataSetChanged();
					activityParent.setAllCheckbox(bAllSelect);
				}
			}
			else{
				activityParent.addPhotoToListAnimation(location, null, mListData.get(selectPos).thumbid,
						mListData.get(selectPos).filepath, mListData.get(selectPos).folderid);
				
				for(int i=0; i<mListData.size(); i++){
					GalleryImageData data = mListData.get(i);
					data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
					if(data.selNo == -1){
						bAllSelect = false;
					}
				}
				mAdapter.notifyDataSetChanged();
				activityParent.setAllCheckbox(bAllSelect);
			}
		}
		else{//remove
			// Removal is left to the host. This method updates neither selNo nor the adapter
			// itself.
			activityParent.removeOneSelect(mListData.get(selectPos).thumbid, mListData.get(selectPos).folderid);
		}
		
	}
	
	private void loadData(){
		
		String strFolderid = activityParent.mSelFolder;
		
		Uri queryUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    	String[] projection = { MediaStore.Images.Media._ID,
    			MediaStore.Images.Media.DATA,
    			MediaStore.Images.Media.SIZE
    			};
    	String selectionClause = null;
    	
		selectionClause = MediaStore.Images.Media.BUCKET_ID + "=?";
		String[] selectionArgs = { String.valueOf(strFolderid) };
    	
    	// Only rows whose bucket id equals the host's mSelFolder are returned, newest DATE_ADDED
    	// first.
    	Cursor cursor = activityParent.getContentResolver().query(queryUri, projection, selectionClause, selectionArgs,
    	                           MediaStore.Images.Media.DATE_ADDED + " DESC");
    	
       	int IDIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
       	int BERIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
       	int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
       	int totalCount = cursor.getCount();
  	    
		boolean bAllSelect = true;
       	
		cursor.moveToFirst();
    	// The loop counts rows and advances the cursor by hand. The skip branch must call
    	// moveToNext too, or the next pass would read the same row again.
    	for (int i = 0; i < totalCount; i++){
    		String filepath = cursor.getString(BERIndex);
    		// Same case-sensitive suffix filter as the folder list, so folder counts and this grid
    		// agree on which files are shown.
    		if(!filepath.endsWith("jpeg") && !filepath.endsWith("jpg")
    				&& !filepath.endsWith("png")){
    			cursor.moveToNext();
    			continue;
    		}
    			
    		
    		GalleryImageData data = new GalleryImageData();
    		
    		data.thumbid = cursor.getInt(IDIndex);
    		data.filepath = filepath;
    		data.folderid = strFolderid;
    		data.filesize = cursor.getLong(sizeIndex);
    		
    		//check selected image
    		data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
    		if(data.selNo == -1){
    			bAllSelect = false;
    		}
    		mListData.add(data);
    		
    		cursor.moveToNext();
	    }
    	cursor.close();
    	
    	mAdapter.notifyDataSetChanged();
    	activityParent.setAllCheckbox(bAllSelect);
	}

	/**
	 * The second loop re-reads every selNo from the host, because one removal may shift the
	 * positions of the others.
	 */
	public void deselectOne(long thumbid){
		for(int i=0; i<mListData.size(); i++){
			GalleryImageData data = mListData.get(i);
			if(data.thumbid == thumbid){
				data.selNo = -1;
				break;
			}
		}
		
		for(int i=0; i<mListData.size(); i++){
			GalleryImageData data = mListData.get(i);
			data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public boolean selectAll(){
		boolean bSelectFlag = true;
		// check albums add page
		int nMoreAddCount = 0;
		// Counts unselected images the host would accept (state 1), so an album host can decide
		// whether more pages are needed.
		for (int i = 0; i < mListData.size(); i++) {
			GalleryImageData data = mListData.get(i);
			if (data.selNo == -1 && activityParent.checkAddAvailable(mListData.get(i).thumbid) == 1)
				nMoreAddCount++;
		}
		
		if (activityParent instanceof AlbumGalleryActivity) {

			// calc album currently add available
			if (((AlbumGalleryActivity) activityParent).isAddPage(nMoreAddCount)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activityParent, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(
						"사진을 더 선택하시려면 페이지가 추가됩니다. 추가하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										for (int i = 0; i < mListData.size(); i++) {
											GalleryImageData data = mListData.get(i);
											if (data.selNo == -1) {
												int addState = activityParent.checkAddAvailable(mListData.get(i).thumbid);
												if (addState == 1) {
													activityParent.addPhoto(data.thumbid,data.filepath, data.folderid);
													data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
													mAdapter.notifyDataSetChanged();
												}
												else {
													break;
												}
											}
										}
										for (int i = 0; i < mListData.size(); i++) {
											GalleryImageData data = mListData.get(i);
											data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
										}
										mAdapter.notifyDataSetChanged();
										activityParent.refreshList();
										((AlbumGalleryActivity) activityParent).mSelectAll.setChecked(true);
									}
								})
						.setNegativeButton("취소",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

				return false;
			}
		}

		// Adds unselected images in list order until the host refuses one, which leaves the rest
		// unselected and makes the method return false. E.g. if the host accepts the first two of
		// three unselected images and refuses the third, two are added.
		for(int i=0; i<mListData.size(); i++){
			GalleryImageData data = mListData.get(i);
			if(data.selNo == -1){
				int addState = activityParent.checkAddAvailable(mListData.get(i).thumbid);
				if(addState == 1){
					activityParent.addPhoto(data.thumbid, data.filepath, data.folderid);
					data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
					mAdapter.notifyDataSetChanged();
				}else{
					bSelectFlag = false;
					break;
				}
			}
		}
		
		// Positions are re-read only after all additions, then the host's refreshList is called.
		for(int i=0; i<mListData.size(); i++){
			GalleryImageData data = mListData.get(i);
			data.selNo = activityParent.getPosForItem(data.thumbid, data.filepath);
		}
		mAdapter.notifyDataSetChanged();
		activityParent.refreshList();
		
		return bSelectFlag;
	}
	
	public void removeAll(){
		// An album host gets removals from the last list item to the first, i.e. oldest added
		// first. Other hosts get them first to last. Only items whose selNo is not -1 are passed,
		// and their selNo is not changed here.
		if(activityParent instanceof AlbumGalleryActivity){
			for(int i=mListData.size()-1; i>=0; i--){
				GalleryImageData data = mListData.get(i);
				if(data.selNo != -1){
					activityParent.removeOneSelect(data.thumbid, data.folderid);
				}
			}
		}
		else{
			for(int i=0; i<mListData.size(); i++){
				GalleryImageData data = mListData.get(i);
				if(data.selNo != -1){
					activityParent.removeOneSelect(data.thumbid, data.folderid);
				}
			}
		}
		
	}

}
