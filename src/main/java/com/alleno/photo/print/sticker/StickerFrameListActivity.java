/*
 * Shows a grid of sticker frames, lets the user select one, and then downloads that frame's full
 * and thumbnail images before moving on. In onCreate the list is taken from the GlobalStat store
 * if today's update has already been recorded. Otherwise TaskGetStickerFrameList fetches it from
 * the server, caches each list image locally, saves the list and fills the grid. The apply button
 * runs TaskDownloadTemplateImage for the selected index. That task then either opens the photo
 * gallery with the frame's image count or returns the index to the caller.
 */
package com.alleno.photo.print.sticker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.GlobalStat.StickerInfo;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StickerFrameListActivity extends BaseActivity {
	GlobalStat globalStat;
	
	/**
	 * Backing list for the grid adapter. A grid position is used as mSelectedSticker, and the
	 * download task uses that same index in globalStat.getStickerInfo(), so both lists must keep
	 * the same order.
	 */
	ArrayList<StickerInfo> arrList = new ArrayList<StickerInfo>();
	
	GridView m_gridSizes;
	SizeMenusAdapter m_adapter=null;
	DisplayImageOptions options;
	/**
	 * -1 means nothing is selected, and the apply button ignores clicks while it stays -1. It is
	 * seeded from the key_pidx extra so an earlier choice shows as marked.
	 */
	int mSelectedSticker = -1;
	
	int m_nTidx;
	
	/**
	 * When true, the chosen index is handed back through setResult instead of opening the gallery.
	 */
	Boolean mIsPick = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    if (Build.VERSION.SDK_INT >= 21)
	   		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
	    
	    setContentView(R.layout.activity_sticker_list);
	    
	    options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.build();
	    
	    mSelectedSticker = getIntent().getIntExtra("key_pidx", -1);
	    m_nTidx = getIntent().getIntExtra("key_tidx", 0);
	    mIsPick = getIntent().getBooleanExtra("ispick", false);
	    
	    globalStat = (GlobalStat) getApplication();
	    arrList.clear();
	    
	    // The stored list is reused only after a successful fetch has been recorded for today.
	    // Otherwise arrList stays empty, and initView then starts a server fetch.
	    if(Utils.isTodayUpdateInMainPage(this, "STICKER_UPDATE")) {
	    	arrList.addAll(globalStat.getStickerInfo());
	    }
	    
	    initView();
    }

	private void initView() {
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.bunhal_print);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/* 적용 버튼 */
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_apply));
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedSticker == -1)
					return;
				new TaskDownloadTemplateImage(true).execute();
			}
		});
		
		m_gridSizes = (GridView)findViewById(R.id.grid);
		
		// An empty list triggers the fetch, and that task's onPostExecute calls showMenuList once
		// the list has been refilled.
		if(arrList != null && arrList.size() >= 1) {
			showMenuList();
		} else {
			new TaskGetStickerFrameList(true).execute();	
		}
	}
	
	/**
	 * Builds the adapter on the first call only. Later calls just refresh it, because the adapter
	 * reads arrList directly rather than holding a copy.
	 */
	private void showMenuList() {
		if (m_adapter == null) {
			m_adapter = new SizeMenusAdapter();
			m_gridSizes.setAdapter(m_adapter);
		}
		else
			m_adapter.notifyDataSetChanged();
	}
	
	/** 선택한 스티커의 원본/썸네일 이미지를 다운로드함 **/
	private class TaskDownloadTemplateImage extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		boolean isForeground = true;
		boolean m_bIsFailed = false;
		GlobalStat globalStat;
		
		/**
		 * isForeground controls whether a blocking progress dialog is shown and whether failures
		 * raise a toast and stop the task.
		 */
		public TaskDownloadTemplateImage(boolean isForeground) {
			this.isForeground = isForeground;
			globalStat = (GlobalStat) getApplication();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			if(isForeground) {
				m_dlgWait = new ProgressDialog(StickerFrameListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("템플릿  다운로드중입니다. 다운로드는 몇분정도 걸릴수 있습니다.");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// Re-reads the stored list, updates the selected entry in place, and writes the
				// whole list back at the end. This way the local paths persist for later runs.
				ArrayList<StickerInfo> allStickerInfo = globalStat.getStickerInfo();
				StickerInfo sInfo = allStickerInfo.get(mSelectedSticker);
				
				if(!sInfo.getOrgimg().contains("file://")) {
					String strLocalFileName = UtilsMe.getStickerImgLocalPath(""+sInfo.getOrgimg().hashCode());
					if (new File(strLocalFileName).exists()) //already downloaded
					{
						sInfo.setOrgimg("file://" + strLocalFileName);
					}
					else //download new.
					{
						// If the full-image download fails, the thumbnail is never attempted and
						// nothing is saved, so the stored entry keeps its remote URLs.
						if (Utils.downloadImage_with_Get(sInfo.getOrgimg(), strLocalFileName)) {
							sInfo.setOrgimg("file://" + strLocalFileName);
						} else {
							m_bIsFailed = true;
							return null;
						}
					}
				}
				
				if(!sInfo.getThimg().contains("file://")) {
					String strLocalFileName = UtilsMe.getStickerImgLocalPath(""+sInfo.getThimg().hashCode());
					if (new File(strLocalFileName).exists()) //already downloaded
					{
						sInfo.setThimg("file://" + strLocalFileName);
					}
					else //download new.
					{
						if (Utils.downloadImage_with_Get(sInfo.getThimg(), strLocalFileName)) {
							sInfo.setThimg("file://" + strLocalFileName);
						} else {
							m_bIsFailed = true;
							return null;
						}
					}
				}
				
				globalStat.setStickerInfo(new Gson().toJson(allStickerInfo));
			}
			catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailed && isForeground) {
				Toast.makeText(StickerFrameListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Without pick mode, the gallery is opened with key_count set to this frame's image
			// count, so the user can choose exactly that many photos. The sticker and template
			// indices are also passed on.
			if (!mIsPick) {
				Intent intent = new Intent(StickerFrameListActivity.this, FolderGalleryWithUboxActivity.class); //선택한 템플릿의 사진수만큼 선택받을 수 있도록.
				intent.putExtra("key_count", arrList.get(mSelectedSticker).getImgcnt());
				intent.putExtra("limit_type", 2);
				intent.putExtra("key_pidx", mSelectedSticker);
				intent.putExtra("key_tidx", m_nTidx);
				intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_FRAME);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent();
				intent.putExtra("key_pidx", mSelectedSticker);
				setResult(RESULT_OK, intent);
			}
			
			// The activity closes in both branches, and in pick mode the result set above is
			// delivered to the caller.
			finish();
			// Switches off the transition animation for the screen change just requested.
			overridePendingTransition(0, 0);
		}
	}
	
	//set sticker info from server
	private class TaskGetStickerFrameList extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		boolean isForeground = true;
		GlobalStat globalStat;
		
		public TaskGetStickerFrameList(boolean isForeground) {
			this.isForeground = isForeground;
			
			globalStat = (GlobalStat) getApplication();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			if(isForeground) {
				m_dlgWait = new ProgressDialog(StickerFrameListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			
			m_paramList = new ArrayList<NameValuePair>();
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// Posts an empty parameter list. A network or parsing failure throws and lands in
				// the catch below, which sets the failure flag.
				m_strRep = Utils.postHttpSSL_euckr(StickerFrameListActivity.this,
						"https://app.example:8443/API2/StickerList.asp", m_paramList);
				// The response must hold a paramset object containing rt and a stickerinfo array.
				// A missing key throws a JSONException.
				JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");
				String rt = jsonObject.getString("rt");
				// Any other rt leaves the stored list untouched and sets the failure flag,
				// so onPostExecute does not mark today as updated.
				if(rt.equals("success"))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("stickerinfo");
					// Stores the raw array first, then reads it back as typed StickerInfo objects
					// so the image paths can be rewritten.
					globalStat.setStickerInfo(jsonArray.toString());
					
					ArrayList<StickerInfo> stickerInfos = globalStat.getStickerInfo();
					for (int i = 0; i < stickerInfos.size(); i++) {
						StickerInfo si = stickerInfos.get(i);
						String strLocalFileName = UtilsMe.getStickerImgLocalPath(""+si.getLstimg().hashCode());
						if (new File(strLocalFileName).exists()) //already downloaded
						{
							si.setLstimg("file://" + strLocalFileName);
						}
						else //download new.
						{
							if (Utils.downloadImage_with_Get(si.getLstimg(), strLocalFileName)) {
								si.setLstimg("file://" + strLocalFileName);
							} else {
								Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_camera);
								Utils.saveBitmap2File(bmp, strLocalFileName, Bitmap.CompressFormat.PNG);
								bmp.recycle();
								si.setLstimg("file://"+strLocalFileName);
							}
						}
					}
					// Saves the rewritten list, replacing the raw server array stored above.
					globalStat.setStickerInfo(new Gson().toJson(stickerInfos));
				} else {
					m_bIsFailed = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailed && isForeground) {
				Toast.makeText(StickerFrameListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try
			{
				// Records today's update, so the next onCreate loads the stored list instead of
				// fetching again. Reached only when the fetch succeeded or the task ran in the
				// background.
				Utils.setTodayUpdateInMainPage(StickerFrameListActivity.this, "STICKER_UPDATE");
				
				arrList.clear();
				arrList.addAll(globalStat.getStickerInfo());
				
				if(isForeground)
					showMenuList();
			}
			catch (Exception e) {
				e.printStackTrace();
				if(isForeground)
					Toast.makeText(StickerFrameListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ViewHolder {
		ImageView ivImage, ivSelect;
	}
	private class SizeMenusAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		
		public SizeMenusAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return arrList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null because getView reads items straight from arrList by position.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_sticker_info, null);
	            holder = new ViewHolder();
	            
	            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
	            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
			// Positions past the list end are returned as unbound recycled views.
			if (position < arrList.size()) {
				final StickerInfo item = arrList.get(position);
				// Only the cell whose position equals mSelectedSticker shows the check mark, so a
				// recycled view always has its mark reset.
				if(position == mSelectedSticker)
					holder.ivSelect.setVisibility(View.VISIBLE);
				else
					holder.ivSelect.setVisibility(View.GONE);
				
				ImageLoader.getInstance().displayImage(item.getLstimg(), holder.ivImage, options, null);
				// Tapping a cell only changes the selection and redraws the grid, which moves the
				// mark. The actual download waits for the apply button.
				holder.ivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelectedSticker = position;
						notifyDataSetChanged();
					}
				});
			}
			
			return convertView;
		}
	}
}
