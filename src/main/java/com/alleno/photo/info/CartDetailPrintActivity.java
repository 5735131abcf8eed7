package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alleno.photo.UtilsMe;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only detail of one carted or ordered item. From the cart (key_from_where 26) it asks
 * CartDetail.asp for the cart number key_del_seq; from an order (27) it asks MyOrderGoodsDetail.asp
 * for item key_idx of order key_order_id. key_type tells the server which kind of product it is.
 * Every "prdinfo" entry becomes one row. The album, other, pack and calendar screens differ only in
 * layout and title.
 */
public class CartDetailPrintActivity extends BaseActivity {

	protected String m_strCartNo;
	protected String m_strOrderId;
	protected int m_nIdx;
	protected int m_nType;
	protected int m_nFromWhere;

	private final ArrayList<DetailRow> m_lstRows = new ArrayList<DetailRow>();
	private RowAdapter m_adapter;

	protected int getLayoutId() {
		return R.layout.activity_cart_detail_print;
	}

	protected String getTitleText() {
		return "인화 상세";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		m_strCartNo = getIntent().getStringExtra("key_del_seq");
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nIdx = getIntent().getIntExtra("key_idx", 0);
		m_nType = getIntent().getIntExtra("key_type", 0);
		m_nFromWhere = getIntent().getIntExtra("key_from_where", 26);

		((TextView) findViewById(R.id.txtTopTitle)).setText(getTitleText());
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_adapter = new RowAdapter();
		((ListView) findViewById(R.id.lstDetail)).setAdapter(m_adapter);

		new TaskGetDetail().execute();
	}

	/** One product line: its picture, a description and the count and price. */
	static class DetailRow {
		String m_strImgUrl;
		String m_strText;

		DetailRow(JSONObject obj, DecimalFormat df) throws Exception {
			m_strImgUrl = obj.optString("pic");
			StringBuilder sb = new StringBuilder();
			sb.append(obj.optString("prdname", obj.optString("sizeinfo")));
			String opt = obj.optString("opt");
			if (opt.length() > 0)
				sb.append("\n").append(opt);
			int cnt = obj.getInt("ordcnt");
			long price = obj.getLong("ordprice");
			sb.append("\n").append(cnt).append("개 x ").append(df.format(price)).append("원 = ")
					.append(df.format(price * cnt)).append("원");
			m_strText = sb.toString();
		}
	}

	private class TaskGetDetail extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			m_dlgWait = new ProgressDialog(CartDetailPrintActivity.this);
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			if (UtilsMe.getUserLoginType(CartDetailPrintActivity.this) == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailPrintActivity.this)));
			m_paramList.add(new BasicNameValuePair("Type", String.valueOf(m_nType)));
			if (m_nFromWhere == 27) {
				m_paramList.add(new BasicNameValuePair("OrderID", m_strOrderId));
				m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nIdx)));
			} else {
				m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String url = m_nFromWhere == 27 ? GlobalConst.URL_ORDER_DETAIL_MORE : GlobalConst.URL_CART_DETAIL;
				m_strRep = Utils.postHttpSSL_euckr(CartDetailPrintActivity.this, url, m_paramList);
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
				Toast.makeText(CartDetailPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject paramset = new JSONObject(m_strRep).getJSONObject("paramset");
				if (!paramset.getString("rt").equals("success")) {
					Toast.makeText(CartDetailPrintActivity.this, paramset.getString("rtmsg"), Toast.LENGTH_SHORT).show();
					return;
				}
				DecimalFormat df = new DecimalFormat("#,##0");
				JSONArray arr = paramset.getJSONArray("prdinfo");
				for (int i = 0; i < arr.length(); i++)
					m_lstRows.add(new DetailRow(arr.getJSONObject(i), df));
				m_adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CartDetailPrintActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_lstRows.size();
		}

		@Override
		public Object getItem(int position) {
			return m_lstRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(CartDetailPrintActivity.this).inflate(R.layout.item_cart_detail_row, parent, false);
			DetailRow row = m_lstRows.get(position);
			ImageLoader.getInstance().displayImage(row.m_strImgUrl, (ImageView) convertView.findViewById(R.id.imgDetailPhoto));
			((TextView) convertView.findViewById(R.id.txtDetailInfo)).setText(row.m_strText);
			return convertView;
		}
	}
}
