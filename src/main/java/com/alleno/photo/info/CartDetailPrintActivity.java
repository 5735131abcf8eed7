/*
 * Reads the intent extras once in onCreate, sets up an empty list backed by m_lstRows, then starts
 * a ListRequestTask whose onRow turns each returned entry into a DetailRow; the task refreshes the
 * adapter when it finishes. getLayoutId and getTitleText are the only hooks subclasses change, and
 * onCreate calls them first, so every subclass layout must hold the ids used here.
 */
package com.alleno.photo.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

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

	/**
	 * Shared between the adapter and the task: the adapter is built over this same list, so rows
	 * added by onRow show once the task calls notifyDataSetChanged.
	 */
	private final ArrayList<DetailRow> m_lstRows = new ArrayList<DetailRow>();
	private RowAdapter m_adapter;

	/**
	 * Any layout returned here must contain txtTopTitle, imgBtnBack and lstDetail, or onCreate
	 * fails.
	 */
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
		// With no key_from_where extra the screen behaves as opened from the cart.
		m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_CART_LIST);

		((TextView) findViewById(R.id.txtTopTitle)).setText(getTitleText());
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_adapter = new RowAdapter();
		((ListView) findViewById(R.id.lstDetail)).setAdapter(m_adapter);

		// Only WHERE_ORDER_DETAIL selects the order URL; any other origin asks for a cart detail.
		ListRequestTask task = new ListRequestTask(this, m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL ? GlobalConst.URL_ORDER_DETAIL_MORE : GlobalConst.URL_CART_DETAIL, "prdinfo", m_adapter) {
			@Override
			void onRow(JSONObject obj, DecimalFormat df) throws Exception {
				m_lstRows.add(new DetailRow(obj, df));
			}
		};
		// Parameters are added after construction and before execute, so they follow the session
		// key and user id the task added itself.
		task.m_paramList.add(new BasicNameValuePair("Type", String.valueOf(m_nType)));
		if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
			task.m_paramList.add(new BasicNameValuePair("OrderID", m_strOrderId));
			task.m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nIdx)));
		} else {
			task.m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
		}
		task.execute();
	}

	/** One product line: its picture, a description and the count and price. */
	static class DetailRow {
		String m_strImgUrl;
		String m_strText;

		/**
		 * getInt and getLong throw when ordcnt or ordprice is missing or not numeric; the task
		 * catches that and shows its response-error toast.
		 */
		DetailRow(JSONObject obj, DecimalFormat df) throws Exception {
			m_strImgUrl = obj.optString("pic");
			StringBuilder sb = new StringBuilder();
			// prdname is used when present, otherwise sizeinfo, otherwise an empty string.
			sb.append(obj.optString("prdname", obj.optString("sizeinfo")));
			String opt = obj.optString("opt");
			// The option line is added only when the entry has a non-empty opt.
			if (opt.length() > 0)
				sb.append("\n").append(opt);
			int cnt = obj.getInt("ordcnt");
			long price = obj.getLong("ordprice");
			// e.g. ordcnt 2 and ordprice 12000 give "2개 x 12,000원 = 24,000원"; the product is
			// computed as a long.
			sb.append("\n").append(cnt).append("개 x ").append(df.format(price)).append("원 = ")
					.append(df.format(price * cnt)).append("원");
			m_strText = sb.toString();
		}
	}

	private class RowAdapter extends ArrayAdapter<DetailRow> {
		RowAdapter() {
			// The layout id passed to super goes unused for display, because getView inflates the
			// row itself.
			super(CartDetailPrintActivity.this, R.layout.item_cart_detail_row, m_lstRows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(CartDetailPrintActivity.this).inflate(R.layout.item_cart_detail_row, parent, false);
			DetailRow row = getItem(position);
			// The picture is fetched through the shared Universal Image Loader instance into the
			// row's image view.
			ImageLoader.getInstance().displayImage(row.m_strImgUrl, (ImageView) convertView.findViewById(R.id.imgDetailPhoto));
			((TextView) convertView.findViewById(R.id.txtDetailInfo)).setText(row.m_strText);
			return convertView;
		}
	}
}
