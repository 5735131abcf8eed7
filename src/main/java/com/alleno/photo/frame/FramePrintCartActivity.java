/*
 * Shows the frame order lines for one cart, then lets the user either save them to the cart or
 * order them at once. On creation TaskGetDisprice asks the server for the frame lines and totals,
 * fills m_vtPrintInfos and the two total fields, and then attaches ItemAdapter. That adapter draws
 * one row per line plus a final totals row. The save button runs TaskFrameToCart with
 * m_bDirectlyOrder false, and a success opens the cart list. The order button first makes sure the
 * user is logged in, then runs the same task with the flag true; on success that task chains
 * TaskCartToOrderDirectly, which opens the delivery-info screen with the new order number.
 */
package com.alleno.photo.frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FramePrintCartActivity extends BaseActivity
{
	/**
	 * Cart number from the "key_cart_no" extra, sent as CartNo by all three requests.
	 */
	String m_strCartNo;
	/**
	 * Read from "key_tidx" with default 0; a value of 0 leaves the Tidx parameter out of both
	 * requests that check it.
	 */
	int m_nTidx;

	/**
	 * Parsed lines, one list row each; ItemAdapter appends a totals row after them, so its count
	 * is always size plus one.
	 */
	Vector<InfoPrint> m_vtPrintInfos;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Totals shown in the last list row. TaskGetDisprice overwrites them with the server's
	 * framecnt and frameprice rather than summing the parsed lines, while parseCartInfoString adds
	 * to them.
	 */
	int m_nTotalPrintCnt = 0;
	long m_lTotalPrintPrice = 0;

	/**
	 * Chooses what TaskFrameToCart does. It is read in both onPreExecute (adds OrderGB=Y) and
	 * onPostExecute (chains the direct order), so it must be set before execute() and not changed
	 * while the task runs.
	 */
	boolean m_bDirectlyOrder = false;
	/**
	 * Created on the first tap and reused; the dismiss listener is replaced on each tap, so only
	 * one listener is active.
	 */
	LoginDialog loginDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// set status bar color for 'LOLLIPOP' (API 21)
		if(Build.VERSION.SDK_INT >= 21){
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_frame_print_cart);

		m_strCartNo = getIntent().getStringExtra("key_cart_no");
		getIntent().getStringExtra("key_json_string");
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_order);

		m_vtPrintInfos = new Vector<InfoPrint>();

		// Thumbnails are cached in memory and on disc, so rows scrolled back into view do not
		// reload from the network.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Resets the flag so an earlier direct-order attempt does not turn a plain save
				// into an order.
				m_bDirectlyOrder = false;
				new TaskFrameToCart().execute();
			}
		});

		// 즉시 주문하기
		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Login type 1 is treated as a logged-in member; any other type must pass the
				// login dialog before the order is placed.
				if ( UtilsMe.getUserLoginType(FramePrintCartActivity.this) != 1 ) {
					if ( loginDialog == null )
						loginDialog = new LoginDialog(FramePrintCartActivity.this);

					loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// Only dismiss type 4 continues to the order; any other way of closing
							// the dialog leaves the screen unchanged.
							if ( ((LoginDialog) dialog).DISMISS_TYPE == 4 )
							{
								saveToCart();
							}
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

		// Google Analytic send Activity name
		setGoogleAnalytics("액자 주문하기");

		// The list adapter is attached only when this task's reply arrives, so the list stays
		// empty until then.
		new TaskGetDisprice().execute();
	}

	// 바로 구매하기
	private void saveToCart() {
		// Sets the flag before starting the task, because the task reads it in onPreExecute to add
		// OrderGB=Y.
		m_bDirectlyOrder = true;
		new TaskFrameToCart().execute();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 returning RESULT_OK retries the direct order; other results only go to
		// the superclass.
		if ( resultCode == RESULT_OK && requestCode == 5 ) {
			saveToCart();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Returns true whenever the reply parses to the end, even if rt is not "success". It returns
	 * false only on an exception. Lines whose InfoPrint fails are skipped, and the totals
	 * accumulate, so parsing the same reply twice doubles them.
	 */
	private boolean parseCartInfoString(String szJson)
	{
		boolean bResult = false;
		try
		{
			JSONObject json = new JSONObject(szJson).getJSONObject("paramset");
			if ( json.getString("rt").equals("success") )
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
			bResult = true;
		}
		catch(Exception e){}

		return bResult;
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView txtPrintPrdName;
		TextView txtPrintPrdOpt;
		TextView txtPrintCnt;
		TextView txtPrintMoney;
		TextView txtPrintMoneyUnit;
		TextView txtTotal;
		ImageView imgPhoto;
		ImageView imgLine;
		LinearLayout layoutCartRow;
		LinearLayout layoutPhotoWrapper;
	}

	/**
	 * Example with 3 lines: getCount is 4, positions 0 to 2 draw lines, position 3 is the totals
	 * row, and the divider is hidden on position 2.
	 */
	class ItemAdapter extends BaseAdapter
	{
		DecimalFormat commaFormatter = new DecimalFormat("#,##0");
		GlobalStat globalStat = ((GlobalStat) getApplication());

		@Override
		public int getCount()
		{
			return m_vtPrintInfos.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			// The item is just the position; rows read m_vtPrintInfos directly.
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
			ViewHolder holder = null;

			if ( convertView == null )
			{
				convertView = getLayoutInflater().inflate(R.layout.item_frame_print_cart, parent, false);

				holder = new ViewHolder();
				holder.txtPrintPrdName	= (TextView) convertView.findViewById(R.id.txtPrintPrdName);
				holder.txtPrintPrdOpt	= (TextView) convertView.findViewById(R.id.txtPrdOptName);
				holder.txtPrintCnt		= (TextView) convertView.findViewById(R.id.txtPrintCount);
				holder.txtPrintMoney	= (TextView) convertView.findViewById(R.id.txtPrintMoney);
				holder.txtPrintMoneyUnit= (TextView) convertView.findViewById(R.id.txtPrintMoneyUnit);
				holder.txtTotal			= (TextView) convertView.findViewById(R.id.txtTotal);
				holder.imgPhoto			= (ImageView) convertView.findViewById(R.id.imgPhoto);
				holder.imgLine			= (ImageView) convertView.findViewById(R.id.imgLine);
				holder.layoutCartRow	= (LinearLayout) convertView.findViewById(R.id.layoutCartRow);
				holder.layoutPhotoWrapper =(LinearLayout) convertView.findViewById(R.id.layoutPhotoWrapper);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			try
			{
				// Because rows are recycled, both branches reset text style, background, padding
				// and every visibility. A row that was once the totals row would otherwise keep
				// its grey look as a line row, and the other way round.
				if ( position == getCount() - 1 )
				{
					holder.txtPrintCnt.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartStatisticsText);
					holder.txtPrintMoney.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartStatisticsText);
					holder.layoutCartRow.setBackgroundColor(0xfff4f4f4);
					holder.layoutCartRow.setPadding(0,0,0,5);

					holder.txtPrintPrdName.setText("");
					holder.txtPrintPrdOpt.setText("");
					holder.txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
					holder.txtPrintMoneyUnit.setText("");
					holder.txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));

					holder.txtTotal.setVisibility(View.VISIBLE);
					holder.layoutPhotoWrapper.setVisibility(View.GONE);
					// Clears the bitmap so a recycled row does not keep showing another line's
					// photo.
					holder.imgPhoto.setImageBitmap(null);
					holder.imgLine.setVisibility(View.GONE);
				}
				else
				{
					InfoPrint info = m_vtPrintInfos.elementAt(position);

					holder.txtPrintCnt.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartText_gray);
					holder.txtPrintMoney.setTextAppearance(FramePrintCartActivity.this, R.style.OrderCartText_orange);
					// -1 is 0xffffffff, opaque white, undoing the grey totals background.
					holder.layoutCartRow.setBackgroundColor(-1);
					holder.layoutCartRow.setPadding(0,0,0,0);

					holder.txtPrintPrdName.setText(info.m_strPrdName);
					holder.txtPrintPrdOpt.setText(info.m_strOpt);
					holder.txtPrintCnt.setText(String.valueOf(info.m_nPrintCount));
					holder.txtPrintMoneyUnit.setText(commaFormatter.format(info.m_lPriceUnit));
					holder.txtPrintMoney.setText(commaFormatter.format(info.m_lPriceSum));

					holder.txtTotal.setVisibility(View.GONE);
					holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);

					imageLoader.displayImage(info.m_strImgUrl, holder.imgPhoto, options);
					holder.imgLine.setVisibility(View.VISIBLE);

					// 마지막 아이템 -> 주문 통계 -> 라인을 없앤다.
					if (position == getCount()-2)
					{
						holder.imgLine.setVisibility(View.GONE);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * One order line built from a JSON object. Any missing key or wrong type throws inside the
	 * constructor and leaves m_bOk false, and both callers then drop the object.
	 */
	private class InfoPrint
	{
		public String m_strPrdName;
		public String m_strOpt;
		public String m_strImgUrl;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0;
		public long m_lPriceSum = 0;
		public boolean m_bOk = false;

		public int pidx;

		public InfoPrint(JSONObject json)
		{
			m_bOk = false;
			try
			{
				this.m_strPrdName = json.getString("prdnm");
				this.m_strOpt = json.getString("option");
				this.m_strImgUrl = json.getString("img");
				this.m_lPriceUnit = json.getLong("price");
				this.m_nPrintCount = json.getInt("ordcnt");
				// Sum is unit price times count, e.g. price 12000 and ordcnt 3 give 36000; a long
				// product avoids int overflow.
				this.m_lPriceSum = this.m_lPriceUnit * this.m_nPrintCount;

				m_bOk = true;
			}
			catch(Exception e)
			{
				m_bOk = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * The wait dialog cannot be cancelled and blocks input. Parameters are built on the UI thread,
	 * the post runs in the background, and the reply is handled back on the UI thread.
	 */
	private class TaskFrameToCart extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(FramePrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(FramePrintCartActivity.this)));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));

			// OrderGB=Y is sent only for a direct order; a plain save omits it.
			if ( m_bDirectlyOrder )
				m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));

			// UserID is sent only for login type 1, matching the check on the order button.
			if (UtilsMe.getUserLoginType(FramePrintCartActivity.this) == 1)
				m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(FramePrintCartActivity.this)));

			if ( m_nTidx != 0 )
				m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));

			// The flag starts false for every run; only an exception in doInBackground sets it.
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				// On an exception m_strRep stays null and m_bIsFailed is set, so onPostExecute
				// never parses a null reply.
				m_strRep = Utils.postHttpSSL_euckr(FramePrintCartActivity.this, "https://app.shop.example:8443/API2/FrameToCart.asp", m_paramList);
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

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			// A request failure or an unparsable reply closes the activity. A parsed reply whose
			// rt is not "success" shows the server's rtmsg and leaves the screen open.
			if ( m_bIsFailed )
			{
				Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				try
				{
					JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");
					if ( json.getString("rt").equals("success") )
					{
						// The activity stays open here; TaskCartToOrderDirectly closes it only
						// when the order is created.
						if ( m_bDirectlyOrder ) {
							new TaskCartToOrderDirectly(FramePrintCartActivity.this, m_strCartNo).execute();
						} else {
							// 장바구니 이동
							String strMsg = json.getString("rtmsg");
							Toast.makeText(FramePrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();

							// A plain save shows the server's message, opens the cart list and
							// closes this screen.
							Intent intent = new Intent(FramePrintCartActivity.this, CartListNewActivity.class);
							overridePendingTransition(0, 0);
							startActivity(intent);
							finish();
						}
					}
					else
					{
						Toast.makeText(FramePrintCartActivity.this, json.getString("rtmsg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	/**
	 * Loads the frame lines and totals for the cart. Unlike TaskFrameToCart, a request or parse
	 * failure only shows a toast and keeps the screen open, with no adapter attached.
	 */
	private class TaskGetDisprice extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();

			m_dlgWait = new ProgressDialog(FramePrintCartActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			// Posts CartNo, the session key and, when set, Tidx; no user id or version is sent.
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));

			if ( m_nTidx != 0 )
				m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				Log.d("sss", "https://app.shop.example:8443/API2/FrameUploadEnd.asp");
				m_strRep = Utils.postHttpSSL_euckr(FramePrintCartActivity.this, "https://app.shop.example:8443/API2/FrameUploadEnd.asp", m_paramList);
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

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if ( m_bIsFailed )
			{
				Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					Log.d("dasds", m_strRep);
					JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");
					if ( json.getString("rt").equals("success") )
					{
						// 이하 값 할당
						m_lTotalPrintPrice = json.getLong("frameprice");
						// Totals come straight from the server, so lines dropped because their
						// parsing failed do not change the totals row.
						m_nTotalPrintCnt = json.getInt("framecnt");
						//주문건 정보 반환
						JSONArray jsonInfos = json.getJSONArray("frameinfo");

						for (int i=0; i < jsonInfos.length();i++)
						{
							InfoPrint info = new InfoPrint(jsonInfos.getJSONObject(i));
							if ( info.m_bOk ) {
								m_vtPrintInfos.add(info);
							}
						}

					}else
					{
						Toast.makeText(FramePrintCartActivity.this, json.getString("rtmsg"), Toast.LENGTH_SHORT).show();
					}

					// The adapter is attached even when rt is not "success". In that case it shows
					// only the totals row with the current totals, which are zero unless something
					// earlier set them.
					ListView m_lstCartItems = (ListView)findViewById(R.id.lstCart);
					m_lstCartItems.setAdapter(new ItemAdapter());

				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(FramePrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Turns the saved cart into an order without a wait dialog. On success it opens
	 * InputCarryInfoActivity with ordno under "key_order_no" and closes this screen; a failure
	 * only shows a toast.
	 */
	public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void>
	{
		Context context;
		List<NameValuePair> m_paramList;
		String m_strRep, m_strCartNo;
		boolean m_bIsFailed = false;

		/**
		 * The context is used for toasts, login checks and the HTTP call, while startActivity and
		 * finish go to the enclosing activity.
		 */
		public TaskCartToOrderDirectly(Context c, String strCartNo)
		{
			m_strCartNo = strCartNo;
			context = c;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			GlobalStat globalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));

			// Adds the user id only for login type 1.
			if (UtilsMe.getUserLoginType(context) == 1)
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				m_strRep = Utils.postHttpSSL_euckr(context, "https://app.shop.example:8443/API2/CartToOrder.asp", m_paramList);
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
				Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}
			else
			{
				try
				{
					JSONObject json = new JSONObject(m_strRep).getJSONObject("paramset");
					if ( json.getString("rt").equals("success") )
					{
						// The order number from the reply is passed on as the extra the next
						// screen reads.
						String m_strOrderNo = json.getString("ordno");

						Intent intent = new Intent(context, InputCarryInfoActivity.class);
						intent.putExtra("key_order_no", m_strOrderNo);
						overridePendingTransition(0, 0);
						startActivity(intent);
						finish();
					}
					else
					{
						String msg = json.getString("rtmsg");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back does not close the screen directly; the dialog cannot be cancelled, so the user
		// must pick yes, which finishes the activity, or no, which only dismisses the dialog.
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		alert_confirm.setMessage("액자주문을 취소하시겠습니까?").setCancelable(false).setPositiveButton("네",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 바로 액티비티 닫음
						finish();
					}
				}).setNegativeButton("아니요",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 'No'
						return;
					}
				});

		AlertDialog alert = alert_confirm.create();
		alert.show();
	}
}
