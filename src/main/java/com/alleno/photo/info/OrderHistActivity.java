/*
 * Lists the user's orders as two-line rows and opens one order's detail on tap. ListRequestTask
 * posts the request and, on the main thread, calls onRow for each entry of the answer's array;
 * onRow fills m_lstOrders, which backs the SimpleAdapter, and the task then refreshes that
 * adapter. The adapter has to exist before the task starts, since the task is handed it.
 */
package com.alleno.photo.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's orders from MyOrderList.asp ("orderinfo": orderid, orddate, prdnm, realprice, state).
 * A tap opens the order in OrderDetailActivity with key_from_where 23, which allows going back.
 */
public class OrderHistActivity extends BaseActivity {

	/**
	 * Each row map keeps "orderid" for the tap, plus "title" and "info", which the adapter shows
	 * in text1 and text2.
	 */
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
				// The tapped position is used directly as an index into m_lstOrders, because the
				// adapter shows that list's rows in order.
				intent.putExtra("key_order_id", m_lstOrders.get(position).get("orderid"));
				intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_HISTORY);
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		});

		// onRow runs from onPostExecute, so m_lstOrders only changes on the main thread, before
		// notifyDataSetChanged.
		new ListRequestTask(this, GlobalConst.URL_ORDER_LIST, "orderinfo", m_adapter) {
			@Override
			void onRow(JSONObject obj, DecimalFormat df) throws Exception {
				Map<String, String> row = new HashMap<String, String>();
				row.put("orderid", obj.getString("orderid"));
				row.put("title", obj.getString("prdnm"));
				// Example: realprice 12500 goes through "#,##0" as "12,500", so info reads
				// orddate, two spaces, "12,500원", two spaces, state. A missing key throws, and the
				// task answers with the response error toast.
				row.put("info", obj.getString("orddate") + "  " + df.format(obj.getLong("realprice")) + "원  "
						+ obj.getString("state"));
				m_lstOrders.add(row);
			}
		}.execute();
	}
}
