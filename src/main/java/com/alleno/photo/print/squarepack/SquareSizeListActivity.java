/*
 * Shows the square-pack sizes and first fetches size data from the server when the cached data is
 * not marked as updated today. onCreate fills arrList from GlobalStat only if the PRINT_UPDATE day
 * mark is set. initView then either binds the adapter or starts TaskGetPrintSizeInfo, whose
 * onPostExecute stamps the day, reloads arrList and binds it. The task stores four size arrays in
 * GlobalStat, not only the square one. Tapping a row opens the gallery with the row's size id and
 * fixed pack settings.
 */
package com.alleno.photo.print.squarepack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SquareSizeListActivity extends BaseActivity {
	//--------------------------------------------------------------------------
	// Variables..
	GlobalStat globalStat;
	/**
	 * Left empty on purpose when the day mark is missing; initView treats an empty list as the cue
	 * to fetch.
	 */
	ArrayList<GlobalStat.PrintSizeInfo> arrList = new ArrayList<GlobalStat.PrintSizeInfo>();
	ListView m_lstSizes;
	SizeMenusAdapter m_adapter = null;
	
	//--------------------------------------------------------------------------
	// Activity override methods..
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout._activity_list);
		
		globalStat = (GlobalStat)getApplication();
		
		arrList.clear();
		// Cached sizes are trusted only when PRINT_UPDATE says they were refreshed today.
		if(Utils.isTodayUpdateInMainPage(this, "PRINT_UPDATE")) {
			arrList.addAll(globalStat.getPrintSqaureSizeInfo());
		}
		
		initView();
	}

	/**
	 * UI components initialization..
	 */
	private void initView() {
		TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
		txtPrice.setText(R.string.title_photo_print_square_pack);
		
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_lstSizes = (ListView)findViewById(R.id.lst);
		
		// An empty list, whether from a missing mark or an empty cached array, starts a fetch;
		// showMenuList then runs from onPostExecute instead of here.
		if(arrList == null || arrList.size() < 1) {
			new TaskGetPrintSizeInfo(true).execute();
		}
		else {
			showMenuList();
		}
	}
	
	/**
	 * Show size menu list..
	 */
	private void showMenuList() {
		if(m_adapter == null) {
			m_adapter = new SizeMenusAdapter();
			m_lstSizes.setAdapter(m_adapter);
		}
		else {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	//--------------------------------------------------------------------------
	// Task for getting size data info..
	private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		/**
		 * Created empty in onPreExecute, so the request is posted with no parameters.
		 */
		List<NameValuePair> m_paramList;
		String m_strRep;
		/**
		 * Written in doInBackground and read in onPostExecute; reset in onPreExecute so each run
		 * starts unfailed.
		 */
		boolean m_bIsFailed = false;
		/**
		 * Controls the wait dialog and the toasts; the only caller shown passes true.
		 */
		boolean isForeground = true;
		/**
		 * The same application object as the activity's globalStat, looked up again in the
		 * constructor.
		 */
		GlobalStat globalStat;

		public TaskGetPrintSizeInfo(boolean isForeground) {
			this.isForeground = isForeground;
			globalStat = ((GlobalStat)getApplication());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null) m_dlgWait.dismiss();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			if(isForeground) {
				m_dlgWait = new ProgressDialog(SquareSizeListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			
			m_paramList = new ArrayList<NameValuePair>();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// Runs on a worker thread; any network or JSON error falls into the catch below
				// and marks the run failed.
				m_strRep = Utils.postHttpSSL_euckr(SquareSizeListActivity.this, "https://app.printshop.example:8443/API2/SizeInfo.asp", m_paramList);
				
				//..... parse json data..
				JSONObject jObj = new JSONObject(m_strRep).getJSONObject("paramset");
				// Any rt other than "success" stores nothing and sets m_bIsFailed.
				// In the foreground, onPostExecute then reports the error instead of stamping today.
				if(jObj.getString("rt").equals("success")) {
					// Each getJSONArray throws if its key is missing, so arrays stored before that
					// key stay saved while the later ones are skipped and the run counts as
					// failed.
					JSONArray arrPrint = jObj.getJSONArray("printinfo");
					globalStat.setPrintSizeInfo(arrPrint.toString());
					
					JSONArray arrPolaroid = jObj.getJSONArray("polaroidinfo");
					globalStat.setPrintPolaroidSizeInfo(arrPolaroid.toString());	
					
					// Only this array feeds this screen; the other three are kept in GlobalStat
					// for other size lists.
					JSONArray arrSquare = jObj.getJSONArray("squareinfo");
					globalStat.setPrintSqaureSizeInfo(arrSquare.toString());
					
					JSONArray arrCollage = jObj.getJSONArray("collage");
					globalStat.setPrintCollageSizeInfo(arrCollage.toString());
				}
				else {
					m_bIsFailed = true;
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Dismissed before any early return, so a failed run never leaves the blocking dialog
			// on screen.
			if(m_dlgWait != null) m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// After a foreground failure the list stays empty and nothing retries; reopening the
			// screen fetches again because the day mark was never set.
			if(m_bIsFailed && isForeground) {
				Toast.makeText(SquareSizeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				// The day is stamped before reloading, so if the lines below throw, today stays
				// marked and the next onCreate reads GlobalStat without fetching.
				Utils.setTodayUpdateInMainPage(SquareSizeListActivity.this, "PRINT_UPDATE");
				arrList.clear();
				arrList.addAll(globalStat.getPrintSqaureSizeInfo());
				// On this first pass the adapter does not exist yet, so showMenuList creates and
				// attaches it.
				if(isForeground) showMenuList();
			}
			catch(Exception ex){
				ex.printStackTrace();
				// Reached only if reading the square sizes back or binding the list throws.
				if(isForeground) Toast.makeText(SquareSizeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//--------------------------------------------------------------------------
	// View holder
	class ViewHolder{
		/**
		 * Only the background image and the label are used here, with no price views as in the
		 * other size lists.
		 */
		ImageView imgMenu;
		TextView txtMenu;
	}
	
	//--------------------------------------------------------------------------
	// SizeMenusAdapter
	private class SizeMenusAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    DecimalFormat commaFormatter = new DecimalFormat("#,##0");

	    public SizeMenusAdapter() {
	        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public int getCount() {
	        return arrList.size();
	    }

	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	//..... Re-use views
	        ViewHolder holder;
	        // When no recycled row is available, a new one is inflated and its two views are
	        // cached in a ViewHolder tag.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.item_size_list, null);
	        	
	            //..... create a new one
	            holder = new ViewHolder();
	            holder.imgMenu = (ImageView)convertView.findViewById(R.id.imgBg);
	            holder.txtMenu = (TextView)convertView.findViewById(R.id.txtLabel);
	            convertView.setTag(holder);
	        } else {
	            //..... get holder back...much faster than inflate
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Out-of-range positions are returned unbound.
	        if(position < arrList.size()) {
	        	GlobalStat.PrintSizeInfo printSizeInfo = arrList.get(position);
	        	// The background goes on imgMenu itself, which is also the view that takes the
	        	// tap.
	        	holder.imgMenu.setImageResource(R.drawable.bg_sizeitem_3);
	        	// e.g. "8x8" is shown as "8 X 8 사이즈".
	        	holder.txtMenu.setText(printSizeInfo.m_strSize.replace("x", " X ") + " 사이즈");
	        	holder.imgMenu.setTag(R.string.TAG_SIZE_ID, printSizeInfo.m_nSizeId);
	        	holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int size_id = (Integer)v.getTag(R.string.TAG_SIZE_ID);
						Intent intent = new Intent(SquareSizeListActivity.this, FolderGalleryWithUboxActivity.class);
						overridePendingTransition(0,0);
						// A fixed count and limit type are sent for a pack, and the origin is
						// always WHERE_SQUARE_PACK, since this screen reads no key_from_where
						// extra.
						intent.putExtra("key_count", 20);
						intent.putExtra("limit_type", 2);
						intent.putExtra("key_size_id", size_id);
						intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
						startActivity(intent);
						// Finishing removes the list, so back from the gallery skips it.
						finish();
					}
				});
	        }
	        return convertView;
	    }
	}
}
