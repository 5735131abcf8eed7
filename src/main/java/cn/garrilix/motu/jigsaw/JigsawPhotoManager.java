/*
 * Keeps two photo lists for the jigsaw picker in one lazily created shared instance. One is an
 * in-memory list of ImageUriInfo entries. The other holds the selected Uris, which are also
 * written to the "setting" preferences as one string per position plus a count. Reads of the
 * selected list go through getPhotoSelectedList, which rebuilds it from those preferences whenever
 * it is empty, so a selection can be restored after the in-memory list is lost. Methods that
 * change the selection rewrite the affected position keys and, except for replaceSelected, the
 * stored count.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.exception.OtherException;

import com.alleno.photo.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class JigsawPhotoManager {
	public static final int JIGSAW_MAX_NUM_OF_PHOTO_SELECTED = 9;
	
	private List<ImageUriInfo> photoList = new ArrayList<ImageUriInfo>();
	private List<Uri> photoSelectedList;
	
	private boolean isRefreshAlbum;
	
	private String dirTitle;
	
	public Uri mRefreshAlbumUri;
	
	private static JigsawPhotoManager mSingleton = null;
	
	// 偏好设置
	private final static String SETTING = "setting";
	/**
	 * Position keys are this prefix plus the index, for example select_list_0 for the first
	 * selected photo; SETTING_SELECT_NUMEBR holds how many positions are valid.
	 */
	private final static String SETTING_SELECT_LIST = "select_list_";
	private final static String SETTING_SELECT_NUMEBR = "select_number";
	
	public static JigsawPhotoManager getSingleton(){
		if(mSingleton == null) {
			mSingleton = new JigsawPhotoManager();
		}		
		return mSingleton;
	}
	
	private JigsawPhotoManager() {
		setPhotoSelectedList(new ArrayList<Uri>());
		isRefreshAlbum = false;
	}
	
	public int getCount() {
		return photoList.size();
	}
	
	public void clear(Context context){
		removeAll();
		removeAllSelected(context);
	}
	
	public boolean contains(ImageUriInfo info) {
		if (photoList.contains(info)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void add(ImageUriInfo info) {
		photoList.add(info);
	}
	
	public boolean remove(ImageUriInfo info) {
		return photoList.remove(info);
	}
	
	public void removeAll() {
		photoList.clear();
	}
	
	public ImageUriInfo getPosition(int position) {
		return photoList.get(position);
	}
	
	public int getCountSelected(Context context) {
		return getPhotoSelectedList(context).size();
	}
	
	/**
	 * Returns null instead of throwing when position is out of range.
	 */
	public Uri getPositionSelected(Context context, int position) {
		try {
			return getPhotoSelectedList(context).get(position);
		}catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}catch(IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean addSelected(Context context, Uri info) {
		// At most 9 photos can be selected; further calls return false and change nothing.
		if(getCountSelected(context) >= JIGSAW_MAX_NUM_OF_PHOTO_SELECTED) {
			return false;
		}
		
		// 尝试打开，判断是否为有效图片
		Bitmap bitmap = null;
		try {
			int imageWidth = (int)context.getResources().getDimension(R.dimen.jigsawSelectedImageWidth);
			// The decoded bitmap is used only to prove that the Uri opens as an image; it is not
			// kept.
			bitmap = ImageFile.openImage(context, info, imageWidth, imageWidth);			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (OtherException e) {
			e.printStackTrace();
			return false;
		}

		if (bitmap == null) {
			return false;
		}

		getPhotoSelectedList(context).add(info);
		// 储存被选择的图片uri
		SharedPreferences preferences = context.getSharedPreferences(SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		// After the add, the new Uri is last, so when the list had 3 entries it is stored under
		// select_list_3.
		editor.putString(SETTING_SELECT_LIST +  (getPhotoSelectedListSize(context) - 1),  info.toString());
		editor.commit();
		
		saveSelectNunber(context);
		
		return true;
	}
	
	public void replaceSelected(Context context, int position, Uri info) {
		// List.set throws if position is outside the list. Only that position's key is rewritten,
		// since the count does not change.
		getPhotoSelectedList(context).set(position, info);
		// 储存被选择的图片uri
		SharedPreferences preferences = context.getSharedPreferences(SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_SELECT_LIST + position,  info.toString());
		editor.commit();
	}
	
	public void removeSelected(Context context, Uri info) {
		
		// The remaining entries are stored again at their new positions, then the count.
		List<Uri> list = getPhotoSelectedList(context);
		// Removes only the first entry equal to info. Example: with A, B, C selected, removing B
		// rewrites A at 0 and C at 1, then saves a count of 2.
		list.remove(info);
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING, 0).edit();
		for (int i = 0; i < list.size(); ++i) {
			editor.putString(SETTING_SELECT_LIST + i, list.get(i).toString());
		}
		editor.commit();
		
		saveSelectNunber(context);
	}
	
	public void removeAllSelected(Context context) {
		// Saving a count of 0 keeps the next getPhotoSelectedList call from reloading the old
		// entries.
		getPhotoSelectedList(context).clear();
		saveSelectNunber(context);
	}
	
	public static BitmapFactory.Options getBitmapOp(String path){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, opt);
		int sampleSize=1;
		int reqWidth = 120;
		int reqHeight = 120;
		if(opt.outHeight>reqHeight|| opt.outWidth>reqWidth){
			// Picks a power of two near the longer side divided by 120. Example: a 1000 by 800
			// image gives log(0.12)/log(0.5) = 3.06, rounded to 3, so inSampleSize is 8 and the
			// decode is about 125 by 100.
			int tempHeight = (int) Math.round(Math.log((double)reqWidth/(double)Math.max(opt.outHeight, opt.outWidth))/Math.log(0.5));
			sampleSize = (int)Math.pow(2.0d, tempHeight);
		}
		opt.inJustDecodeBounds=false;
		opt.inSampleSize=sampleSize;
		
		return opt;
	}
	
	private void setPhotoSelectedList(List<Uri> photoSelectedList) {
		this.photoSelectedList = photoSelectedList;
	}

	/**
	 * 列表为空时从偏好设置中重新读入储存的图片信息
	 */
	public List<Uri> getPhotoSelectedList(Context context) {
		// An empty list triggers a reload, so an empty selection and one not yet loaded look the
		// same here; the reload adds nothing when the stored count is 0.
		if (photoSelectedList.size() == 0) {
			generateListBySetting(context);
		}
		return photoSelectedList;
	}
	
	public int getPhotoSelectedListSize(Context context) {
		return getPhotoSelectedList(context).size();
	}
	
	public Uri getPhotoSelectedByIndex(Context context, int idx) {
		return getPhotoSelectedList(context).get(idx);
	}
	
	public void setDirTitle(String dirTitle) {
		this.dirTitle = dirTitle;
	}

	public String getDirTitle() {
		return dirTitle;
	}
	
	public boolean isRefreshAlbum() {
		return isRefreshAlbum;
	}

	public void setRefreshAlbum(boolean isRefreshAlbum) {
		this.isRefreshAlbum = isRefreshAlbum;
	}
	
	private void saveSelectNunber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_SELECT_NUMEBR, photoSelectedList.size());
		editor.commit();
	}
	
	private void generateListBySetting(Context context) {
		List<Uri> list = new ArrayList<Uri>();
		SharedPreferences preferences = context.getSharedPreferences(SETTING, 0);
		int size = preferences.getInt(SETTING_SELECT_NUMEBR, 0);
		
		String strUri;
		
		if (size != 0) {
			for (int i = 0; i < size; ++i) {
				// Missing or empty entries are skipped, so the rebuilt list can be shorter than
				// the stored count.
				strUri = preferences.getString(SETTING_SELECT_LIST + i, "");
				
				if (strUri.equals(""))
					continue;

				list.add(Uri.parse(strUri));
			}
		} else {
			// With no stored count, the current empty list is left in place.
			return;
		}
		setPhotoSelectedList(list);
	}
	
	public int getOneType () {
		try {
			// Reports the type of the first listed photo, or 0 when the list is empty.
			if (photoList != null && photoList.size() > 0) {
				return photoList.get(0).type;
			} else {
				return 0;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		return 0;
		}
	}
}
