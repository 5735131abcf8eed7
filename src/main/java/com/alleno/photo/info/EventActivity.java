/*
 * Shows a grid of event banners that open a detail page in a browser activity when tapped. The
 * event list lives in the application-wide GlobalStat object, so it is fetched only when that list
 * is empty and is reused on later visits. TaskGetEventList posts the session and login keys,
 * rebuilds the shared list from the JSON reply, and starts one DownLoadImageTask per event. Each
 * download stores its bitmap at its list position and refreshes the adapter, which wraps that same
 * shared list. The two tasks share the progress dialog and the received and total counters through
 * the activity's fields.
 */
package com.alleno.photo.info;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.WebBrowseActivity;
import com.alleno.photo.item.Event_Item;
import com.alleno.photo.ui.ClickEffectImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends BaseActivity {
	GridView m_gridMenus;

	EventsAdapter m_adapter;

	GlobalStat m_GlobalStat;

	ProgressDialog m_dlgWait;
	/**
	 * Number of image downloads that have finished, whether or not they succeeded; reset to zero
	 * when a list fetch starts.
	 */
	int receivedCount;
	/**
	 * Number of events the server reported in eventcnt; it is also the loop bound for building the
	 * list.
	 */
	int totalCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set status bar's color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_event);
		
		InitView();
	}

	private void InitView() {
		TextView title = (TextView)findViewById(R.id.txtTopTitle);
		title.setText(R.string.title_event);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_gridMenus = (GridView) findViewById(R.id.gridEvent);
		m_GlobalStat = (GlobalStat)getApplication();

		showList();
	}

	private void showList() {
		// Only an empty cached list triggers a request; a list already filled by an earlier visit
		// is shown as it is.
		if(m_GlobalStat.m_EventList.isEmpty()) {
			TaskGetEventList task = new TaskGetEventList();
			task.execute();
		}

		// The adapter reads the shared list directly, so items added later by the task appear once
		// notifyDataSetChanged runs, which the image downloads do as each one completes.
		if(m_adapter == null) {
			m_adapter = new EventsAdapter(EventActivity.this, m_GlobalStat.m_EventList);
			m_gridMenus.setAdapter(m_adapter);
		} else {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * idx is the position in the shared list, not the server's event idx. The download for loop
	 * index i receives index i. Its onPostExecute runs on the UI thread only after the loop has
	 * added that item, so the position exists.
	 */
	public void setBitmapToList(int idx, Bitmap bitmap) {
		m_GlobalStat.m_EventList.get(idx).bitmap = bitmap;
	}

	private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
		int index;
		 /**
		  * Returns null when the URL cannot be opened or decoded, so a null bitmap is stored and
		  * that grid cell shows no image.
		  */
		 protected Bitmap doInBackground(String... urls) {
			Bitmap mIcon11 = null;			
			
			InputStream in = null;
			try {
				in = new URL(urls[0]).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
				
				if(m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				
				m_dlgWait = null;
			} finally {
				Utils.closeQuietly(in);
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// The count rises even for failed downloads, so a failed image still counts toward
			// totalCount. For example, with 3 events the third completion makes 3 == 3.
			receivedCount ++;

			setBitmapToList(index, result);
			m_adapter.notifyDataSetChanged();
			
			if(receivedCount == totalCount) {
				if(m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				
				m_dlgWait = null;
			}
		}
	}

	private class TaskGetEventList extends AsyncTask<Void, Void, Void> {
		boolean m_bIsFailed = false;
		List<NameValuePair> m_param_EventList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			m_dlgWait = new ProgressDialog(EventActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			receivedCount = 0;
			totalCount = 0;

			GlobalStat g = (GlobalStat)getApplication();

			m_param_EventList = new ArrayList<NameValuePair>();

			// The session key is always sent. The user ID and user key are added only for login
			// type 1.
			m_param_EventList.add(new BasicNameValuePair("PrivateKey", g.getSessionKey()));

			// 회원아이디키, 회원정보키를 보냄
			if(UtilsMe.getUserLoginType(EventActivity.this) == 1)
			{
				m_param_EventList.add(new BasicNameValuePair("UserId",UtilsMe.getUserID(getApplicationContext())));
				m_param_EventList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(getApplicationContext())));
			}

			m_bIsFailed = false;
		}

		String m_strRep;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// On any exception m_strRep stays null and the flag routes onPostExecute to the
				// request-error toast.
				m_strRep = Utils.postHttpSSL_euckr(getApplicationContext(), "https://api.service.example:8443/API2/EventList.asp", m_param_EventList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = null;

			if(m_bIsFailed) {
				Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jObj = new JSONObject(m_strRep);
					jObj = jObj.getJSONObject("paramset");
					String rt = jObj.getString("rt");// 응답받은 결과가 성공(success) Or 실패(failure) 체크
				// success 일경우 데이터 분석
					if(rt.equals("success")) {
						// The loop trusts eventcnt rather than the array length. If the array
						// holds fewer entries, getJSONObject throws, the catch shows the
						// response-error toast, and the items added so far stay in the list.
						totalCount = jObj.getInt("eventcnt");
						JSONArray infos = jObj.getJSONArray("eventinfo");

						// Clearing first means a repeated fetch replaces the cached events instead
						// of appending duplicates.
						m_GlobalStat.m_EventList.clear();

						for(int i = 0; i < totalCount; i ++) {
							int idx = infos.getJSONObject(i).getInt("idx");
							String  image_url = infos.getJSONObject(i).getString("eventimg");
							String detail_url = infos.getJSONObject(i).getString("detailurl");
							
							if(!detail_url.startsWith("http://") && !detail_url.startsWith("https://")) {
								detail_url = "http://" + detail_url;
							}

							Event_Item evt = new Event_Item(idx, image_url, detail_url);

							DownLoadImageTask task = new DownLoadImageTask();
							task.index = i;
							task.execute(new String[] {image_url});
														
							m_GlobalStat.m_EventList.add(evt);
						}
					} else {
						String rtmsg = jObj.getString("rtmsg");// 오류메세지
						Toast.makeText(getApplicationContext(), rtmsg,Toast.LENGTH_SHORT).show();
						
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();

					Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Caches the image view found in each row so a recycled row skips findViewById.
	 */
	class ViewHolder
	{
		ClickEffectImageView imgMenu;
	}

	private class EventsAdapter extends ArrayAdapter<Event_Item> {
		private ArrayList<Event_Item> mItem_EventList;
		private LayoutInflater mInflater;

		public EventsAdapter(Context context, ArrayList<Event_Item> items) {
			// Resource id 0 is passed because getView inflates item_event itself.
			super(context,0, items);
			this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mItem_EventList = items;
		}

		@Override
		public int getCount() {
			return this.mItem_EventList.size();
		}

		@Override
		public Event_Item getItem(int position) {
			return mItem_EventList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			// Inflates a row only when the grid has no recycled view to reuse.
			if (v == null) {
				v = this.mInflater.inflate(R.layout.item_event, null);

				holder = new ViewHolder();
				holder.imgMenu = (ClickEffectImageView)v.findViewById(R.id.imgMenu);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			} 

			// The listener is set again on every bind, so a recycled row opens the URL of the item
			// it now shows, not the item it showed before.
			final Event_Item eventItem = this.mItem_EventList.get(position);
			holder.imgMenu.setImageBitmap(eventItem.bitmap);
			holder.imgMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EventActivity.this, WebBrowseActivity.class);
					intent.putExtra("Link_Url", eventItem.event_Url);
					intent.putExtra("Title", "이벤트");
					startActivity(intent);
				}
			});
			return v;
		}
	}
}
