/*
 * Lists the photo print sizes the user can order and sends the chosen size on to the gallery. The
 * list comes from GlobalStat when the day's PRINT_UPDATE check passes. Otherwise initView starts
 * TaskGetPrintSizeInfo, which posts to the print server, stores four JSON arrays (print, polaroid,
 * square, collage) in GlobalStat, records today's update and refills arrList from the stored print
 * sizes. SizeMenusAdapter reads arrList directly, so arrList must be filled before showMenuList
 * runs. Unless the screen was opened from print settings, two fixed rows for Polaroid and Square
 * follow the sizes.
 */
package com.alleno.photo.print.print;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.alleno.photo.print.print.polaroid.PrintPolaroidSizeListActivity;
import com.alleno.photo.print.print.square.PrintSquareSizeListActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrintSizeListActivity extends BaseActivity{
	GlobalStat globalStat;

	ListView m_lstSizes;
	ArrayList<GlobalStat.PrintSizeInfo> arrList = new ArrayList<GlobalStat.PrintSizeInfo>();
	SizeMenusAdapter m_adapter = null;
	
	int m_nFromWhere = -1;
	
	long mDatabaseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));

		setContentView(R.layout._activity_list);
		
		// The origin and database id are only carried forward to the gallery on a size tap, and
		// the id goes out under the same key it was read with.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
		mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);
		
		globalStat = (GlobalStat)getApplication();					
		 
		arrList.clear();
		
		// If the check fails, the list stays empty, and that empty list makes initView fetch from
		// the server.
		if(Utils.isTodayUpdateInMainPage(PrintSizeListActivity.this, "PRINT_UPDATE")) {
			arrList.addAll(globalStat.getPrintSizeInfo());
		}
		
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.txtPrice)).setText(R.string.title_photo_print);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});	
		
		m_lstSizes = (ListView)findViewById(R.id.lst);

		if(arrList == null || arrList.size() < 1) {
			TaskGetPrintSizeInfo task = new TaskGetPrintSizeInfo(true);
			task.execute();
		}
		else {
			showMenuList();
		}
	}

	private void showMenuList() {
		// The adapter reads arrList live, so after its first creation a refill only needs
		// notifyDataSetChanged.
		if(m_adapter == null) {
			m_adapter = new SizeMenusAdapter();						
			m_lstSizes.setAdapter(m_adapter);
		}
		else {
			m_adapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * Runs the size request off the main thread. isForeground decides whether a blocking wait
	 * dialog and error toasts are shown, and whether the list view is refreshed.
	 */
	private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void> {
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		boolean isForeground = true;
		GlobalStat globalStat;
		
		ProgressDialog m_dlgWait;
		
		public TaskGetPrintSizeInfo(boolean isForeground) {
			this.isForeground = isForeground;
			globalStat = (GlobalStat)getApplication();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
						
			if(isForeground) {
				m_dlgWait = new ProgressDialog(PrintSizeListActivity.this, 3);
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
			try{
				// The reply must be a JSON object whose paramset holds rt and the printinfo,
				// polaroidinfo, squareinfo and collage arrays. Any network or parse error lands in
				// the catch below and marks the task failed.
				m_strRep = Utils.postHttpSSL_euckr(PrintSizeListActivity.this, "https://api.printshop.example:8443/API2/SizeInfo.asp", m_paramList);
				
				JSONObject jsonResult = new JSONObject(m_strRep).getJSONObject("paramset");
				
				// A result other than "success" throws nothing, so it marks the task failed here.
				if(jsonResult.getString("rt").equals("success")) {					
					JSONArray jArr = jsonResult.getJSONArray("printinfo");
					
					globalStat.setPrintSizeInfo(jArr.toString());					
					
					// A missing key throws JSONException, so arrays stored before it stay saved
					// while later ones keep their previous values.
					jArr = jsonResult.getJSONArray("polaroidinfo");					
					globalStat.setPrintPolaroidSizeInfo(jArr.toString());
					
					jArr = jsonResult.getJSONArray("squareinfo");					
					globalStat.setPrintSqaureSizeInfo(jArr.toString());
					
					jArr = jsonResult.getJSONArray("collage");					
					globalStat.setPrintCollageSizeInfo(jArr.toString());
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
			
			// The dialog is dismissed before any early return, so a failed request never leaves
			// the non-cancelable dialog on screen.
			if(m_dlgWait != null) {
				m_dlgWait.dismiss();				
			}	
			m_dlgWait = null;
			
			if(m_bIsFailed && isForeground) {
				Toast.makeText(PrintSizeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				// Recording today's update makes the next opening of this screen use the stored
				// list instead of calling the server.
				Utils.setTodayUpdateInMainPage(PrintSizeListActivity.this, "PRINT_UPDATE");
				
				arrList.clear();
				
				// If reading the stored print sizes throws, the catch shows a response-error toast
				// in the foreground.
				arrList.addAll(globalStat.getPrintSizeInfo());
				
				if(isForeground)
					showMenuList();
			}
			catch(Exception ex) {
				ex.printStackTrace();
				if(isForeground)
					Toast.makeText(PrintSizeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SizeMenusAdapter extends BaseAdapter {
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public SizeMenusAdapter() {
			
		}
		
		@Override
		public int getCount() {
			// Opened from print settings, only real sizes are listed. Otherwise the two extra rows
			// sit at positions arrList.size() and arrList.size() + 1.
			if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING)
				return arrList.size();	
			else
				return (arrList.size() + 2);	//폴라로이드, 스퀘어 항목
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			// Rows are recycled, so each branch below sets every label's visibility again. This
			// keeps a Polaroid row's hidden labels from carrying over to a size row.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_size_list, null);
				holder = new ViewHolder();
				holder.imgMenu = (ImageView)convertView.findViewById(R.id.imgBg);
				holder.imgAvatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
				holder.txtMenu = (TextView)convertView.findViewById(R.id.txtLabel);
				holder.txtSize = (TextView)convertView.findViewById(R.id.txtSize);
				holder.txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
				holder.txtOldPrice = (TextView)convertView.findViewById(R.id.txtOldPrice); 
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(position < arrList.size()) {
				GlobalStat.PrintSizeInfo sizeInfo = arrList.get(position);
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_1);
				// Size text such as "4x6" displays as "4 X 6".
				holder.txtMenu.setText(sizeInfo.m_strSize.replace("x", " X "));
				holder.txtOldPrice.setVisibility(View.VISIBLE);
				holder.txtSize.setVisibility(View.VISIBLE);
				holder.txtPrice.setVisibility(View.VISIBLE);
				holder.txtSize.setText(sizeInfo.m_strResolution);				
				// The price is held as a string and parsed to a long, so "12000" prints as
				// "12,000" with the suffix. A non-numeric price throws NumberFormatException out
				// of getView.
				holder.txtPrice.setText(commaFormatter.format(Long.parseLong(sizeInfo.m_lPrice)) + "원~");		
				
				// OR-ing keeps the view's existing paint flags while adding strike-through. The
				// old-price text itself is not set here.
				holder.txtOldPrice.setPaintFlags(
						holder.txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				// The size id rides on the view's tag so the click reads the id of the row the
				// view currently shows. It is read back through an Integer cast.
				holder.imgMenu.setTag(R.string.TAG_SIZE_ID, sizeInfo.m_nSizeId);
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int nSelSizeId = (Integer)v.getTag(R.string.TAG_SIZE_ID);
						
						Intent intent = new Intent(PrintSizeListActivity.this, FolderGalleryWithUboxActivity.class);
						intent.putExtra("key_size_id", nSelSizeId);
						intent.putExtra("key_from_where", m_nFromWhere);
						intent.putExtra("key_databse_id", mDatabaseId);
						PrintSizeListActivity.this.startActivity(intent);
						PrintSizeListActivity.this.overridePendingTransition(0, 0);
						// Finishing right after the start, with no transition animation, replaces
						// this list with the gallery.
						PrintSizeListActivity.this.finish();
					}
				});
			}
			else if(position == arrList.size()) {
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_2);
				holder.txtOldPrice.setVisibility(View.INVISIBLE);
				holder.txtSize.setVisibility(View.INVISIBLE);
				holder.txtPrice.setVisibility(View.INVISIBLE);
				holder.txtMenu.setText("폴라로이드");
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
												
						// The Polaroid and Square rows pass no extras, so neither the origin nor
						// the database id reaches those lists.
						Intent intent = new Intent(PrintSizeListActivity.this, PrintPolaroidSizeListActivity.class);
						PrintSizeListActivity.this.startActivity(intent);
						PrintSizeListActivity.this.overridePendingTransition(0, 0);
						PrintSizeListActivity.this.finish();						
					}
				});
			}
			else if(position == arrList.size() + 1) {
				holder.imgAvatar.setImageResource(R.drawable.bg_sizeitem_3);
				holder.txtOldPrice.setVisibility(View.INVISIBLE);
				holder.txtSize.setVisibility(View.INVISIBLE);
				holder.txtPrice.setVisibility(View.INVISIBLE);
				holder.txtMenu.setText("스퀘어");
				holder.imgMenu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	
						Intent intent = new Intent(PrintSizeListActivity.this, PrintSquareSizeListActivity.class);
						PrintSizeListActivity.this.startActivity(intent);
						PrintSizeListActivity.this.overridePendingTransition(0, 0);
						PrintSizeListActivity.this.finish();						
					}
				});
			}
			
			return convertView;
		}	
	}
	
	/**
	 * Holds one row's six views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imgMenu;
		ImageView imgAvatar;
		TextView txtMenu;		
		TextView txtSize;
		TextView txtPrice;
		TextView txtOldPrice;
	}
}
