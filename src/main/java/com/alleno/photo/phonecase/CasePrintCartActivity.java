package com.alleno.photo.phonecase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.ui.LoginDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order screen of an uploaded phone case, opened by CaseUploadActivity with the cart number
 * (key_cart_no) and the upload's last reply (key_json_string), whose "printinfo" rows are listed
 * with a totals row. The case is put in the cart, or ordered at once after the login check.
 */
public class CasePrintCartActivity extends BaseActivity
{
	String m_strCartNo;

	Vector<InfoPrint> m_vtPrintInfos = new Vector<InfoPrint>();
	int m_nTotalPrintCnt = 0;
	long m_lTotalPrintPrice = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	boolean m_bDirectlyOrder = false;
	LoginDialog loginDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= 21){
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_frame_print_cart);

		m_strCartNo = getIntent().getStringExtra("key_cart_no");
		parseCartInfoString(getIntent().getStringExtra("key_json_string"));

		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_order);

		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		((ListView)findViewById(R.id.lstCart)).setAdapter(new ItemAdapter());

		findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				m_bDirectlyOrder = false;
				new TaskCaseToCart().execute();
			}
		});

		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// as in the other order screens: other login types order only after the login
				// dialog closes with DISMISS_TYPE 4
				if ( UtilsMe.getUserLoginType(CasePrintCartActivity.this) != 1 ) {
					if ( loginDialog == null )
						loginDialog = new LoginDialog(CasePrintCartActivity.this);
					loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							if ( ((LoginDialog) dialog).DISMISS_TYPE == 4 )
								saveToCart();
						}
					});
					loginDialog.show();
				}
				else
				{
					saveToCart();
				}
			}
		});

		setGoogleAnalytics("폰케이스 주문하기");
	}

	private void saveToCart() {
		m_bDirectlyOrder = true;
		new TaskCaseToCart().execute();
	}

	/** Adds the "printinfo" rows of a reply to the list and the totals; false if it does not parse. */
	private boolean parseCartInfoString(String szJson)
	{
		try
		{
			JSONObject json = new JSONObject(szJson).getJSONObject("paramset");
			if ( json.getString("rt").equals("success") && !json.isNull("printinfo") )
			{
				JSONArray jsonInfos = json.getJSONArray("printinfo");
				for(int i=0; i<jsonInfos.length(); i++)
				{
					InfoPrint info = new InfoPrint(jsonInfos.getJSONObject(i));
					if ( info.m_bOk ) {
						m_vtPrintInfos.add(info);
						m_nTotalPrintCnt += info.m_nPrintCount;
						m_lTotalPrintPrice += info.m_lPriceSum;
					}
				}
			}
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** One row per case plus a last row with the totals. */
	class ItemAdapter extends BaseAdapter
	{
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");

		@Override
		public int getCount()
		{
			return m_vtPrintInfos.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if ( convertView == null )
				convertView = getLayoutInflater().inflate(R.layout.item_frame_print_cart, parent, false);

			TextView txtPrintPrdName = (TextView) convertView.findViewById(R.id.txtPrintPrdName);
			TextView txtPrintPrdOpt = (TextView) convertView.findViewById(R.id.txtPrdOptName);
			TextView txtPrintCnt = (TextView) convertView.findViewById(R.id.txtPrintCount);
			TextView txtPrintMoney = (TextView) convertView.findViewById(R.id.txtPrintMoney);
			TextView txtPrintMoneyUnit = (TextView) convertView.findViewById(R.id.txtPrintMoneyUnit);
			ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			boolean bTotal = position == getCount() - 1;

			convertView.findViewById(R.id.txtTotal).setVisibility(bTotal ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.layoutPhotoWrapper).setVisibility(bTotal ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.imgLine).setVisibility(bTotal || position == getCount() - 2 ? View.GONE : View.VISIBLE);
			if ( bTotal )
			{
				txtPrintPrdName.setText("");
				txtPrintPrdOpt.setText("");
				txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
				txtPrintMoneyUnit.setText("");
				txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));
				imgPhoto.setImageBitmap(null);
			}
			else
			{
				InfoPrint info = m_vtPrintInfos.elementAt(position);
				txtPrintPrdName.setText(info.m_strPrdName);
				txtPrintPrdOpt.setText(info.m_strOpt);
				txtPrintCnt.setText(String.valueOf(info.m_nPrintCount));
				txtPrintMoneyUnit.setText(commaFormatter.format(info.m_lPriceUnit));
				txtPrintMoney.setText(commaFormatter.format(info.m_lPriceSum));
				imageLoader.displayImage(info.m_strImgUrl, imgPhoto, options);
			}
			return convertView;
		}
	}

	private class InfoPrint
	{
		public String m_strPrdName;
		public String m_strOpt;
		public String m_strImgUrl;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0;
		public long m_lPriceSum = 0;
		public boolean m_bOk = false;

		public InfoPrint(JSONObject json)
		{
			try
			{
				this.m_strPrdName = json.getString("prdnm");
				this.m_strOpt = json.getString("option");
				this.m_strImgUrl = json.getString("img");
				this.m_lPriceUnit = json.getLong("price");
				this.m_nPrintCount = json.getInt("ordcnt");
				this.m_lPriceSum = this.m_lPriceUnit * this.m_nPrintCount;
				m_bOk = true;
			}
			catch(Exception e)
			{
				m_bOk = false;
			}
		}
	}

	/**
	 * Puts the cart in the cart list; for a direct order (OrderGB Y) it then turns it into an order.
	 */
	private class TaskCaseToCart extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			m_dlgWait = new ProgressDialog(CasePrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CasePrintCartActivity.this)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			if ( m_bDirectlyOrder )
				m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			if (UtilsMe.getUserLoginType(CasePrintCartActivity.this) == 1)
				m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(CasePrintCartActivity.this)));
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				m_strRep = Utils.postHttpSSL_euckr(CasePrintCartActivity.this, "https://app.caseprint.example:8443/API2/PhoneCaseToCart.asp", m_paramList);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			m_dlgWait.dismiss();

			if ( m_bIsFailed )
			{
				Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try
			{
				JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");
				if ( !json.getString("rt").equals("success") )
				{
					Toast.makeText(CasePrintCartActivity.this, json.getString("rtmsg"), Toast.LENGTH_SHORT).show();
				}
				else if ( m_bDirectlyOrder )
				{
					new TaskCartToOrderDirectly().execute();
				}
				else
				{
					Toast.makeText(CasePrintCartActivity.this, json.getString("rtmsg"), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(CasePrintCartActivity.this, CartListNewActivity.class));
					finish();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Turns the cart into an order and opens the delivery input with its order number. */
	private class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void>
	{
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			GlobalStat globalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			if (UtilsMe.getUserLoginType(CasePrintCartActivity.this) == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CasePrintCartActivity.this)));
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				m_strRep = Utils.postHttpSSL_euckr(CasePrintCartActivity.this, "https://app.caseprint.example:8443/API2/CartToOrder.asp", m_paramList);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			if ( m_bIsFailed )
			{
				Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try
			{
				JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");
				if ( json.getString("rt").equals("success") )
				{
					Intent intent = new Intent(CasePrintCartActivity.this, InputCarryInfoActivity.class);
					intent.putExtra("key_order_no", json.getString("ordno"));
					startActivity(intent);
					finish();
				}
				else
				{
					Toast.makeText(CasePrintCartActivity.this, json.getString("rtmsg"), Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(CasePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setMessage("폰케이스 주문을 취소하시겠습니까?").setCancelable(false)
			.setPositiveButton("네", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.setNegativeButton("아니요", null)
			.show();
	}
}
