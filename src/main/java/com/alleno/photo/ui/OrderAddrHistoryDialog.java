/*
 * A dialog that lists the user's past delivery addresses and hands the tapped one back to the
 * parent through onAddressSelected. The list itself is addr_List, owned by the parent activity.
 * The adapter wraps that same ArrayList, so the download task fills it in place and then calls
 * notifyDataSetChanged. A load is started only when the list is null. Every failure path resets
 * the list to null, so the next opening requests the addresses again.
 */
package com.alleno.photo.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.item.Addr_Item;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAddrHistoryDialog extends Dialog implements android.view.View.OnClickListener
{
	public Button close;
	public Dialog d;
	private InputCarryInfoActivity parent_Activity;
	private AddressAdapter addressAdapter;
	ProgressBar Pbar;
	public OrderAddrHistoryDialog(InputCarryInfoActivity parent_Activity)
	{
		super(parent_Activity);
		this.parent_Activity = parent_Activity;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_addr_history);
		close = (Button)findViewById(R.id.btn_close);
		close.setOnClickListener(this);

		Pbar = (ProgressBar)findViewById(R.id.progressBar);
		
		final ListView listAddr = (ListView)findViewById(R.id.listAddrInfo);
		listAddr.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View listitem, int nPosition, long arg3)
			{
				listitem.setSelected(true);
				// nPosition indexes the parent's addr_List directly, which works because the
				// adapter shows that same list in the same order.
				parent_Activity.onAddressSelected(parent_Activity.addr_List.get(nPosition));
				dismiss();
			}
		});
		
		// A null list means the addresses were never loaded or the last load failed. It is created
		// empty here and filled by the task, so later openings reuse it without another request.
		if (parent_Activity.addr_List == null)
		{
			parent_Activity.addr_List = new ArrayList<Addr_Item>();
			// Starting the task before the adapter exists is fine: onPostExecute runs on the main
			// thread after onCreate returns, when addressAdapter is already set.
			new TaskGetOrderAddrHistory().execute();
		}
		
		// The adapter holds a reference to the parent's list, not a copy, so changes made through
		// either one are the same change.
		addressAdapter = new AddressAdapter(parent_Activity, parent_Activity.addr_List);
		listAddr.setAdapter(addressAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_close:
				dismiss();
				break;
		}
	}

	/**
	 * The resource id 0 is passed to super because getView inflates its own row layout; mItemList
	 * is the same list that ArrayAdapter manages.
	 */
	private class AddressAdapter extends ArrayAdapter<Addr_Item>
	{
		private ArrayList<Addr_Item> mItemList;
		
		public AddressAdapter(Context context, ArrayList<Addr_Item> items)
		{
			super(context, 0, items);
			mItemList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Get the data item for this position
			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_addr_select, null);

				holder = new ViewHolder();
				holder.name_Text = (TextView) convertView.findViewById(R.id.text_Addr_Name);
				holder.addr_Text = (TextView) convertView.findViewById(R.id.text_Addr_Address);
				holder.mobile_Text = (TextView) convertView.findViewById(R.id.text_Addr_Mobile);
				holder.phone_Text = (TextView) convertView.findViewById(R.id.text_Addr_Phone);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Populate the data into the template view using the data object
			Addr_Item item = mItemList.get(position);
			holder.name_Text.setText(item.m_StrName);
			holder.addr_Text.setText(item.m_StrAddr);
			holder.mobile_Text.setText(item.m_StrMobile);
			holder.phone_Text.setText(item.m_StrPhone);

			return convertView;
		}
	}

	private static class ViewHolder
	{
		public TextView name_Text;
		public TextView addr_Text;
		public TextView mobile_Text;
		public TextView phone_Text;
	}
	
	/**
	 * Progress is shown with the inline ProgressBar; m_dlgWait is only dismissed if present.
	 * Request parameters are built on the UI thread in onPreExecute.
	 */
	private class TaskGetOrderAddrHistory extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Pbar.setVisibility(View.VISIBLE);
			
			GlobalStat gstat = (GlobalStat) parent_Activity.getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", gstat.getSessionKey()));
			// login type 1: account login, the user id is sent along
			if (UtilsMe.getUserLoginType(parent_Activity) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(parent_Activity)));
			}
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Any network or SSL exception marks the task as failed and leaves m_strRep null,
				// which the failure check handles before any parsing.
				m_strRep = Utils.postHttpSSL_euckr(parent_Activity, "https://app.printshop.example:8443/API2/AddressInfo.asp", m_paramList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			if (m_bIsFailed)
			{
				Pbar.setVisibility(View.GONE);
				parent_Activity.addr_List = null;
				Toast.makeText(parent_Activity, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Pbar.setVisibility(View.GONE);
			
			try
			{
				JSONObject jobj = new JSONObject(m_strRep);
				JSONObject root = jobj.getJSONObject("paramset");
				if (root.getString("rt").equals("success"))
				{
					// The loop runs up to addrcnt, not up to the array length. For example,
					// addrcnt 3 with 2 entries makes getJSONObject(2) throw, which lands in the
					// outer catch and shows msg_err_response.
					int nItemCount = root.getInt("addrcnt");
					JSONArray itemArray = root.getJSONArray("addrinfo");
					
					parent_Activity.addr_List.clear();
					
					for (int i = 0; i < nItemCount; i++)
					{
						JSONObject job = itemArray.getJSONObject(i);
						
						try
						{
							Addr_Item gitem = new Addr_Item(job);
							
							parent_Activity.addr_List.add(gitem);
						} catch (Exception e) {
							String strMsg = root.getString("rtmsg");
							Toast.makeText(parent_Activity, strMsg, Toast.LENGTH_SHORT).show();
						}
					}
					
					// With zero addresses the list stays non-null and empty, so later openings
					// skip the request and show an empty list.
					if (parent_Activity.addr_List.size() == 0)
					{
						Toast.makeText(parent_Activity, "과거 배송지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
						dismiss();
					}
					addressAdapter.notifyDataSetChanged();
				}
				else
				{
					// On a server-reported failure, its message is shown and the dialog closes
					// with the list reset to null so that the next opening fetches again.
					parent_Activity.addr_List = null;
					String strMsg = root.getString("rtmsg");
					Toast.makeText(parent_Activity, strMsg, Toast.LENGTH_SHORT).show();
					dismiss();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Clearing through the adapter empties the shared ArrayList before the parent's
				// reference is dropped.
				addressAdapter.clear();
				parent_Activity.addr_List = null;
				Toast.makeText(parent_Activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
			
			
		}
		
	}
}
