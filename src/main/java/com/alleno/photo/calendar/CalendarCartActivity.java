/*
 * Shows the order screen for one finished photo calendar and sends it to the server's cart, either
 * to save it or to place the order at once. onCreate reads the cart number, calendar id and price
 * from the launching Intent and draws the row right away. It then runs TaskGetSizeDetail to fetch
 * the resolution and redraws the row when that returns. Both buttons and the activity-result path
 * go through TaskSaveToCart, and m_bDirectlyOrder tells that task which path it is on. A
 * registered broadcast closes the screen once a direct order has been verified elsewhere.
 */
package com.alleno.photo.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CalendarCartActivity extends BaseActivity {
	public boolean m_bFromResource;
	int m_nAlbumTemplateIdx;
	String m_strAlbumName;
	private String m_strAlbumTemplateCode = "";
	boolean m_bAlbumBorderOn = false;

	ProgressDialog m_dlgWait = null;
	long m_nCalendarId;
	String m_strCartNo;
	/**
	 * Read with getIntExtra, so the price is limited to int range and is 0 when the extra is
	 * missing.
	 */
	long m_lPrice = 0;	// 앨범가격
	String m_strRealSize;
	String m_strResolution;
	String m_strSpec;

	/**
	 * Set before each TaskSaveToCart run. The task reads it in onPreExecute to add OrderGB and in
	 * onPostExecute to choose where to go next.
	 */
	boolean m_bDirectlyOrder = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 21) {  
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_calendar_cart);
		
		m_strCartNo = (String) getIntent().getStringExtra("key_cart_no");
		m_nCalendarId = getIntent().getLongExtra("key_album_id", 0);
		m_lPrice = getIntent().getIntExtra("key_album_price", 0);

		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order);
		
		findViewById(R.id.btnSaveCart).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bDirectlyOrder = false;
				new TaskSaveToCart().execute();
			}
		});		
		
		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login type 0 makes the user choose in a dialog. Only the negative button goes on
				// with a non-member order.
				if (UtilsMe.getUserLoginType(CalendarCartActivity.this) == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CalendarCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setMessage(Html.fromHtml(getResources().getString(R.string.msg_order_by_imory_member)))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.btn_login), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								})
								.setNegativeButton(getResources().getString(R.string.btn_order_by_no_member), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										saveToCart();
									}
								});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					saveToCart();
				}
			}
		});		
		
		// The task runs asynchronously, so initView below first draws the row before
		// m_strResolution is filled. onPostExecute draws it again with the fetched values.
		new TaskGetSizeDetail().execute();
		initView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.inity.lguplusprint.directOrder_Verify_Finish");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(myReceiver, filter);

		setGoogleAnalytics("포토달력 주문하기");		
	}
	
	/**
	 * Marks the run as a direct order, which sends OrderGB=Y and leaves this screen open after
	 * success until the verify-finish broadcast closes it.
	 */
	private void saveToCart() {
		m_bDirectlyOrder = true;
		new TaskSaveToCart().execute();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 5 with RESULT_OK restarts the direct order. Other results pass
		// straight to the superclass.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			saveToCart();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;

			// The action string must match the one added to the filter in onCreate.
			if ("com.inity.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction())) {
				finish();
			}	
		}
	};
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave at once. Only the positive answer finishes the activity, and the
		// negative one just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("주문을 취소하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void initView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutCart);
		// Clearing first keeps the second call, after the size detail arrives, from adding a
		// duplicate row.
		layout.removeAllViews();
		
		View view = (View) getLayoutInflater().inflate(R.layout.calendar_row_cart, null);
		layout.addView(view);
		
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
		Bitmap bitmap = Utils.getSafeDecodeBitmap(Utils.getCalendarCoverComposePath(), 256);
		imgPhoto.setImageBitmap(bitmap);
		
		// Groups thousands with commas, so a price of 25000 is shown as "25,000원".
		DecimalFormat formatter = new DecimalFormat("#,##0");
		
		TextView textView = (TextView) view.findViewById(R.id.tvCalendarSize);
		textView.setText(m_strResolution);
		textView = (TextView) view.findViewById(R.id.tvPrice);
		textView.setText(formatter.format(m_lPrice) + "원");
	}

	private class TaskGetSizeDetail extends AsyncTask<Void, Void, Void> {
		/**
		 * This field shadows the activity's m_dlgWait, so this task's dialog is separate from the
		 * one TaskSaveToCart uses.
		 */
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(CalendarCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();
	        // The calendar id is sent as text. Its default of 0 is sent unchanged when the Intent
	        // had no id.
	        m_paramList.add(new BasicNameValuePair("CIdx", "" + m_nCalendarId));
	        
			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CalendarCartActivity.this, "https://app.print-shop.example:8443/API2/CalendarDetail.asp", m_paramList);

				JSONObject rootObj = new JSONObject(m_strRep);
				rootObj = rootObj.getJSONObject("paramset");

				// When rt is anything but "success", the fields stay unchanged and m_bIsFailed
				// stays false, so the screen is shown without size details.
				if (rootObj.getString("rt").equals("success") == true) {
					DecimalFormat formatter = new DecimalFormat("#,##0");

					// Spaces the dimension separator, so "210x297" becomes "210 X 297".
					m_strRealSize = rootObj.getString("size").replace("x", " X ");
					m_strResolution = rootObj.getString("resolution").replace("x", " X ");
					m_strSpec = rootObj.getString("pageinfo");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or JSON error, including a missing "paramset" or "rt" key, marks the
				// task as failed.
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
			
			// Without size details the order screen is not usable, so a failure shows a toast and
			// closes the activity.
			if (m_bIsFailed) {
				Toast.makeText(CalendarCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}			

			initView();
		}
	}	// end class

	private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> paramList;
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Dismisses any dialog still held by the activity, such as one from an earlier save,
			// before showing a new one.
			if(m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(CalendarCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat glb = (GlobalStat) getApplication();
			paramList = new ArrayList<NameValuePair>();
			paramList.add( new BasicNameValuePair("PrivateKey", glb.getSessionKey()) );
			paramList.add( new BasicNameValuePair("CartNo", m_strCartNo) );
			// OrderGB is added only on the direct-order path. A plain save sends just the session
			// key and cart number.
			if (m_bDirectlyOrder) paramList.add( new BasicNameValuePair("OrderGB", "Y") );
			// A user id is sent only for a logged-in user, meaning a nonzero login type.
			// Non-member orders omit it.
			if (UtilsMe.getUserLoginType(CalendarCartActivity.this) != 0) {				
				paramList.add( new BasicNameValuePair("UserId", UtilsMe.getUserID(CalendarCartActivity.this)) );
			}
			
			m_bIsFailProc = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CalendarCartActivity.this, "https://app.print-shop.example:8443/API2/CalendarToCart.asp", paramList);
			} catch (Exception e) {
				// Only transport errors set the failure flag here. Parsing waits for
				// onPostExecute, on the UI thread.
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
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
			
			if (m_bIsFailProc) {
				Toast.makeText(CalendarCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				// On a request failure the screen stays open, so the user can press a button
				// again.
				return;
			}

        	try {
        		JSONObject rootObj = new JSONObject(m_strRep);
        		rootObj = rootObj.getJSONObject("paramset");

				if (rootObj.getString("rt").equals("success") == true) {					
					// A direct order opens the cart list with key_directly_order and keeps this
					// activity alive. A plain save shows the server's rtmsg, opens the cart list
					// and closes this screen.
					if (m_bDirectlyOrder) {
						// 바로 주문하기
						Intent intent = new Intent(CalendarCartActivity.this, CartListNewActivity.class);
						intent.putExtra("key_directly_order", true);
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
					else {
						String strMsg = rootObj.getString("rtmsg");
						Toast.makeText(CalendarCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(CalendarCartActivity.this, CartListNewActivity.class);
						startActivity(intent);
						finish();
					}
				}
				else {
					// A reply whose rt is not "success" and a reply that cannot be parsed both
					// show the same response-error toast and leave the screen open.
					Toast.makeText(CalendarCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
        	} catch (Exception e) {
        		e.printStackTrace();
        		Toast.makeText(CalendarCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
        	}
		}
	}	// end class
}
