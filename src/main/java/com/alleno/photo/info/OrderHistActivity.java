package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's orders from MyOrderList.asp ("orderinfo": orderid, orddate, prdnm, realprice, state).
 * A tap opens the order in OrderDetailActivity with key_from_where 23, which allows going back.
 */
public class OrderHistActivity extends BaseActivity {

	private final ArrayList<Map<String, String>> m_lstOrders = new ArrayList<Map<String, String>>();
	private SimpleAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_hist);

		((TextView) findViewById(R.id.txtTopTitle)).setText("주문 내역");
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView list = (ListView) findViewById(R.id.lstOrderHist);
		m_adapter = new SimpleAdapter(this, m_lstOrders, android.R.layout.simple_list_item_2,
				new String[] { "title", "info" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderHistActivity.this, OrderDetailActivity.class);
				intent.putExtra("key_order_id", m_lstOrders.get(position).get("orderid"));
				intent.putExtra("key_from_where", 23);
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		});

		new TaskGetOrderList().execute();
	}

	private class TaskGetOrderList extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			m_dlgWait = new ProgressDialog(OrderHistActivity.this);
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			if (UtilsMe.getUserLoginType(OrderHistActivity.this) == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(OrderHistActivity.this)));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(OrderHistActivity.this, GlobalConst.URL_ORDER_LIST, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			if (m_bIsFailed) {
				Toast.makeText(OrderHistActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject paramset = new JSONObject(m_strRep).getJSONObject("paramset");
				if (!paramset.getString("rt").equals("success")) {
					Toast.makeText(OrderHistActivity.this, paramset.getString("rtmsg"), Toast.LENGTH_SHORT).show();
					return;
				}
				DecimalFormat df = new DecimalFormat("#,##0");
				JSONArray arr = paramset.getJSONArray("orderinfo");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("orderid", obj.getString("orderid"));
					row.put("title", obj.getString("prdnm"));
					row.put("info", obj.getString("orddate") + "  " + df.format(obj.getLong("realprice")) + "원  "
							+ obj.getString("state"));
					m_lstOrders.add(row);
				}
				m_adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderHistActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
