/*
 * Shows one order's details, lets the user cancel it or open delivery tracking, and opens a
 * per-product detail screen. On creation the activity reads the order id and an origin code from
 * the intent and starts PostOrderDetail, which posts to the order-detail endpoint and hands the
 * "paramset" object to showInfo. showInfo parses it into an Order_Item with Product_Item rows and
 * inflates the order, payment and delivery sections. The cancel task reuses the order id and the
 * state labels that showInfo collected. A feedback-finished broadcast reruns the detail request so
 * the screen rebuilds. TaskRefreshAfterOrder refreshes the coupon, cart/notice and point values in
 * the background.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.WebBrowseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the activity itself can serve as a click handler; its switch
 * covers only the back-button id and the feedback-button id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Parsed result of the last successful detail response; replaced each time showInfo runs.
	 */
	Order_Item m_OrderItem;
	String m_strOrderId = "";
	/**
	 * Origin code from the intent, or -1 when the extra is absent; it decides whether the bottom
	 * bar is hidden, whether back works, and whether a post-payment refresh runs.
	 */
	int m_nFromWhere = -1;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	RelativeLayout mLayoutCancel;
	/**
	 * State label of each product row, filled by showInfo in row order, so the cancel task can
	 * relabel every row after a successful cancel.
	 */
	ArrayList<TextView> txtStateList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar
		// color.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}
		
		setContentView(R.layout.activity_order_detail);
		
		// May be null if the launching intent carries no order id; it is sent as-is in the detail
		// and cancel requests.
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		
		// Product thumbnails are cached both in memory and on disk, so a rebuild after a feedback
		// broadcast reuses images already loaded.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		initView();
		
		// Registered here and unregistered in onDestroy; the pair must stay together or the
		// receiver leaks or the unregister call fails.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.inity.lguplusprint.feedback_Finished");
		registerReceiver(myReceiver, intentfilter);
	}
	
	/**
	 * Sets up the title bar and bottom controls, then starts the first detail request; the request
	 * must run after setContentView because showInfo looks up views in this layout.
	 */
	private void initView(){
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_order_detail);
    	findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
    	findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Screens opened from the order history hide the bottom button area.
		if (m_nFromWhere == GlobalConst.WHERE_ORDER_HISTORY) {
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
		}
		findViewById(R.id.btnGoFirst).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
		// The screen stays empty until this task's onPostExecute passes a success response to
		// showInfo.
		new PostOrderDetail().execute();
	}
	
	/**
	 * Back is acted on only when the screen came from the order history; from any other origin the
	 * press is consumed and the screen stays open, and super is never called.
	 */
	@Override
	public void onBackPressed() {
		if (m_nFromWhere == GlobalConst.WHERE_ORDER_HISTORY) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * Any broadcast with the feedback-finished action starts a new detail request, so the product
	 * rows, including review-button visibility, rebuild from fresh server data.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) {
				return;
			}
			
			if("com.inity.lguplusprint.feedback_Finished".equals(intent.getAction())) {
				
				new PostOrderDetail().execute();
			}
		}
	};
	
	/**
	 * Opens the tracking page stored in the clicked view's tag; an empty or missing tag shows a
	 * notice instead, and any exception from the cast or launch is swallowed.
	 */
	View.OnClickListener onClickFlow = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				String strLink = (String)v.getTag();
				
				if(strLink == null || strLink.equals("")) {
					Toast.makeText(OrderDetailActivity.this, "송장번호 입력전 입니다", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(OrderDetailActivity.this, WebBrowseActivity.class);
    			intent.putExtra("Link_Url", strLink);
    			intent.putExtra("Title", "배송조회");
    			startActivity(intent);
			}
			catch(Exception ex) {
				
			}
		}
	};
	
	/**
	 * Each click starts a new cancel request; nothing here blocks repeated clicks apart from the
	 * non-cancelable progress dialog shown while a request runs.
	 */
	View.OnClickListener onClickOrderCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new TaskOrderCancel().execute();
		}
	};
	
	/**
	 * Posts a cancel for the current order. The parameters are built on the UI thread, the request
	 * runs on the worker thread, and the outcome is shown back on the UI thread.
	 */
	private class TaskOrderCancel extends AsyncTask<Void, Void, Void> {
		public RelativeLayout layout;
		ProgressDialog m_dlgWait = null;
		
		List<NameValuePair> paramList;
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new ProgressDialog(OrderDetailActivity.this, ProgressDialog.STYLE_SPINNER);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			// The session key always goes out, and UserId is added only when the login type is 1.
			GlobalStat appState = (GlobalStat)getApplication();
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
			paramList.add(new BasicNameValuePair("PrivateKey", appState.getSessionKey()));
			if (UtilsMe.getUserLoginType(OrderDetailActivity.this) == 1) {
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(OrderDetailActivity.this)));
			}
			
			m_bIsFailProc = false;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// Any exception from the request sets the failure flag, so onPostExecute reports a
				// request error instead of parsing m_strRep.
				m_strRep = Utils.postHttpSSL_euckr(OrderDetailActivity.this, "https://app.printshop.example:8443/API2/MyOrderCancel.asp", paramList);
			}catch(Exception e){
				Log.e("error", e.getLocalizedMessage());
				m_bIsFailProc = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch returns, so every outcome, including parse
			// errors, clears the spinner.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// Only an rt of "success" counts: any other rt shows the server's rtmsg and an unreadable
			// reply the response error, both leaving the screen as it was. On success the cancel
			// area is hidden and every product row is relabelled as cancelled.
			if (m_bIsFailProc) {
				Toast.makeText(OrderDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}else {
				try {
					JSONObject jObj = new JSONObject(m_strRep).getJSONObject("paramset");
					if (!jObj.getString("rt").equals("success")) {
						Toast.makeText(OrderDetailActivity.this, jObj.getString("rtmsg"), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					Toast.makeText(OrderDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					return;
				}
				mLayoutCancel.setVisibility(View.GONE);
				TextView txt;
			for (int i = 0; i < txtStateList.size() ; i++) {
					txt = (TextView)txtStateList.get(i);
					txt.setText(R.string.btn_order_cancel);
				}
				Toast.makeText(OrderDetailActivity.this, R.string.order_cancel_msg, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * Builds the whole detail screen from the "paramset" object. It parses into Order_Item first
	 * and stops with a response-error toast if any required key was missing. It then clears
	 * InfoLayout and adds the order section (with product rows), the payment section and the
	 * delivery section in that order.
	 */
	private void showInfo(JSONObject jObj){
		
		m_OrderItem = new Order_Item(jObj);
		if(!m_OrderItem.m_bOk){
			Toast.makeText(OrderDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DecimalFormat formatter = new DecimalFormat("#,##0");
		
		LinearLayout InfoLayout = (LinearLayout)findViewById(R.id.InfoLayout);
		// Needed because showInfo runs again after each feedback broadcast; without the clear,
		// every section would be appended a second time.
		InfoLayout.removeAllViews();
		
		View OrdInfoView = inflater.inflate(R.layout.item_order_detail_ordinfo, null);
		
		((TextView)OrdInfoView.findViewById(R.id.tv_OrderID)).setText(m_strOrderId);
		((TextView)OrdInfoView.findViewById(R.id.tv_OrderPrice)).setText(
				formatter.format(m_OrderItem.m_lRealCost)+"원");
		
		// A fresh list on each build, so cancel relabelling touches only the rows currently on
		// screen.
		txtStateList = new ArrayList<TextView>();
		
		LinearLayout layoutPrdinfo = (LinearLayout)OrdInfoView.findViewById(R.id.layout_prdinfo);
		for(int i = 0 ; i < m_OrderItem.m_listPrdInfo.size(); i++){
			final Product_Item item = m_OrderItem.m_listPrdInfo.get(i);
			
			View PrdInfoView = inflater.inflate(R.layout.item_order_detail_prdinfo, null);
			
			ImageView image_Prd = (ImageView)PrdInfoView.findViewById(R.id.image_Prd);
			imageLoader.displayImage(item.m_strImageUrl, image_Prd, options);
			
			((TextView)PrdInfoView.findViewById(R.id.text_PrdName)).setText(item.m_strPrdName);
			
			PrdInfoView.findViewById(R.id.btn_showDetail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Routes by group code. 100 goes to the pack or print screen by category, 200
					// to print, 400 to album, 500 to calendar, and any other code to the generic
					// screen. Each launch passes the order id, the product index and a type number
					// of 0 to 4.
					if(item.m_strGroupCode.equals("100")) {
						Intent intent;
						// The category must parse as an integer here. For example, "650" falls in
						// 600 to 801 and opens the pack screen, while "802" or "100" opens the
						// print screen.
						if (Integer.valueOf(item.m_strCategory) >= 600 && Integer.valueOf(item.m_strCategory) < 802) {
							intent = new Intent(OrderDetailActivity.this, CartDetailPackActivity.class);
						}
						else {
							intent = new Intent(OrderDetailActivity.this, CartDetailPrintActivity.class);
						}

						intent.putExtra("key_order_id", m_strOrderId);
						intent.putExtra("key_type", 0);
						intent.putExtra("key_idx", item.m_nIdx);
						intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);	// 무조건 27
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
					else if(item.m_strGroupCode.equals("200")){
						Intent intent = new Intent(OrderDetailActivity.this, CartDetailPrintActivity.class);
						intent.putExtra("key_order_id", m_strOrderId);
						intent.putExtra("key_idx", item.m_nIdx);
						intent.putExtra("key_type", 3);
						intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);	// 무조건 27
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
					else if(item.m_strGroupCode.equals("400")){
						Intent intent = new Intent(OrderDetailActivity.this, CartDetailAlbumActivity.class);
						intent.putExtra("key_order_id", m_strOrderId);
						intent.putExtra("key_type", 1);
						intent.putExtra("key_idx", item.m_nIdx);
						intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);	// 무조건 27
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
					else if(item.m_strGroupCode.equals("500")){
						Intent intent = new Intent(OrderDetailActivity.this, CartDetailCalendarActivity.class);
						intent.putExtra("key_order_id", m_strOrderId);
						intent.putExtra("key_idx", item.m_nIdx);
						intent.putExtra("key_type", 4);
						intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);	// 무조건 27
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(OrderDetailActivity.this, CartDetailOtherActivity.class);
						intent.putExtra("key_order_id", m_strOrderId);
						intent.putExtra("key_type", 2);
						intent.putExtra("key_idx", item.m_nIdx);
						intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER_DETAIL);	// 무조건 27
						overridePendingTransition(0, 0);
						startActivity(intent);
					}
				}
			});
			
			// A product with no delivery link shows its state text and no feedback button. A
			// product with a link hides the state text and wires the button to open that link in
			// the web view.
			if(item.m_strDeliveryUrl.equals("")){
				PrdInfoView.findViewById(R.id.btn_writeFeedback).setVisibility(View.GONE);
				PrdInfoView.findViewById(R.id.tv_state).setVisibility(View.VISIBLE);
				((TextView)PrdInfoView.findViewById(R.id.tv_state)).setText(item.m_strState);
			} else {
				PrdInfoView.findViewById(R.id.tv_state).setVisibility(View.GONE);
				// Items built from JSON always have an empty review flag, so this test is false
				// for them and the button is shown whenever a delivery link exists.
				if (item.m_strReviewWriteGB.equals("N")) {
					PrdInfoView.findViewById(R.id.btn_writeFeedback).setVisibility(View.GONE);
				}
				else {
					PrdInfoView.findViewById(R.id.btn_writeFeedback).setVisibility(View.VISIBLE);
				}

				final String url = item.m_strDeliveryUrl;
				PrdInfoView.findViewById(R.id.btn_writeFeedback).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						gotoDelivery(url);
					}
				});
			}
			
			layoutPrdinfo.addView(PrdInfoView);
			
			// Added even when the label is hidden, so the list holds exactly one entry per product
			// row.
			txtStateList.add((TextView)PrdInfoView.findViewById(R.id.tv_state));
		}
		
		// The cancel area appears only for the value "Y"; otherwise it stays as in the layout and
		// mLayoutCancel keeps its previous value.
		if(m_OrderItem.m_strCancelgb.equals("Y")){
			OrdInfoView.findViewById(R.id.layoutOrderCancel).setVisibility(View.VISIBLE);
			// The tag is the first product's delivery link, or an empty string when there are no
			// products.
			OrdInfoView.findViewById(R.id.btn_ordercancel).setTag(m_OrderItem.getDeliveryUrl());
			mLayoutCancel = (RelativeLayout)OrdInfoView.findViewById(R.id.layoutOrderCancel);
			OrdInfoView.findViewById(R.id.btn_ordercancel).setOnClickListener(onClickOrderCancel);
		} 
		
		InfoLayout.addView(OrdInfoView);
				
		View PayInfoView = inflater.inflate(R.layout.item_order_detail_payinfo, null);
		
		((TextView)PayInfoView.findViewById(R.id.tv_OrderPrice)).setText(
				formatter.format(m_OrderItem.m_lOrderCost)+"원");
		((TextView)PayInfoView.findViewById(R.id.tv_DeliveryPrice)).setText(
				formatter.format(m_OrderItem.m_lDeliveryCost)+"원");
		
		// Positive coupon amounts get a leading minus as a discount. For example, 3000 shows as
		// "-3,000원", while 0 shows as "0원" with no sign.
		if(m_OrderItem.m_lCouponCost>0) {
			((TextView)PayInfoView.findViewById(R.id.tv_CouponPrice)).setText(
					"-" + formatter.format(m_OrderItem.m_lCouponCost)+"원"); 
		} else {
			((TextView)PayInfoView.findViewById(R.id.tv_CouponPrice)).setText(
					formatter.format(m_OrderItem.m_lCouponCost)+"원"); 
		}
		
		((TextView)PayInfoView.findViewById(R.id.tv_RealPrice)).setText(
				formatter.format(m_OrderItem.m_lRealCost)+"원");

		((TextView)PayInfoView.findViewById(R.id.tv_PayMethod)).setText(m_OrderItem.m_strPayType); 

		// Bank account details and their divider appear only for the value "Y", as name, account
		// number and holder joined by runs of spaces.
		if(m_OrderItem.m_strBankGB.equals("Y")) {
			PayInfoView.findViewById(R.id.divider_layout4).setVisibility(View.VISIBLE);
			PayInfoView.findViewById(R.id.layoutNobank).setVisibility(View.VISIBLE);
			((TextView) PayInfoView.findViewById(R.id.tv_Bank)).setText(m_OrderItem.getBankInfo());
		}

		InfoLayout.addView(PayInfoView);
		
		View DeliveryInfoView = inflater.inflate(R.layout.item_order_detail_deliveryinfo, null);
		
		((TextView)DeliveryInfoView.findViewById(R.id.tv_ReciverName)).setText(m_OrderItem.m_strReceiverName);
		
		((TextView)DeliveryInfoView.findViewById(R.id.tv_ReceiverAddr)).setText(
				m_OrderItem.m_strReceiverPost+"\n"+m_OrderItem.m_strReceiverAddr);
		
		{
			// Assumes an 11-character mobile number split 3-4-4. For example, "01012345678"
			// becomes "010-1234-5678". A shorter string throws from substring and is shown
			// unchanged, and characters past the eleventh are dropped.
			String strNum = m_OrderItem.m_strReceiverMobile;
			try {
				((TextView) DeliveryInfoView.findViewById(R.id.tv_ReceiverMobile)).setText(strNum.substring(0,3) + "-" + strNum.substring(3, 7) + "-" + strNum.substring(7, 11));
			}
			catch (Exception e) {
				((TextView) DeliveryInfoView.findViewById(R.id.tv_ReceiverMobile)).setText(strNum);
			}
		}

		{
			// Strips dashes, so "02-123-4567" shows as "021234567"; the catch shows the raw value
			// if the value is null.
			String strNum = m_OrderItem.m_strReceiverPhone;
			try {
				((TextView)DeliveryInfoView.findViewById(R.id.tv_ReceiverTel)).setText(strNum.replaceAll("-", ""));
			}
			catch (Exception e) {
				((TextView) DeliveryInfoView.findViewById(R.id.tv_ReceiverTel)).setText(strNum);
			}
		}
		
		((TextView)DeliveryInfoView.findViewById(R.id.tv_Memo)).setText(m_OrderItem.m_strMemo);
		
		InfoLayout.addView(DeliveryInfoView);
	}
	
	/**
	 * Fetches the order detail and drives the screen build. It is started from initView and again
	 * on every feedback broadcast, each time as a new instance.
	 */
	private class PostOrderDetail extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog m_dlgWait = null;
		
		List<NameValuePair> paramList;
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new ProgressDialog(OrderDetailActivity.this, ProgressDialog.STYLE_SPINNER);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			GlobalStat appState = (GlobalStat)getApplication();
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
			paramList.add(new BasicNameValuePair("PrivateKey", appState.getSessionKey()));
			if(UtilsMe.getUserLoginType(OrderDetailActivity.this) == 1) {
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(OrderDetailActivity.this)));
			}
			else {
				UtilsMe.getUserLoginType(OrderDetailActivity.this);
			}
			
			m_bIsFailProc = false;
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				m_strRep = Utils.postHttpSSL_euckr(OrderDetailActivity.this, "https://app.printshop.example:8443/API2/MyOrderDetail.asp", paramList);
			}catch(Exception e){
				Log.e("error", e.getLocalizedMessage());
				m_bIsFailProc = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			// A request failure stops here with a toast, and neither showInfo nor any refresh
			// runs.
			if (m_bIsFailProc) {
				Toast.makeText(OrderDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			DecimalFormat formatter = new DecimalFormat("#,##0");
			try {
				JSONObject jsonData = new JSONObject(m_strRep);
				JSONObject jObj = jsonData.getJSONObject("paramset");
				String strResult = jObj.getString("rt");
				if(strResult.equals("success")) {
					// The counter refresh follows only when the screen was reached from payment
					// and the login type is 1, and it leaves the screen open.
					showInfo(jObj);
					
					// 주문정보를 가져오고 쿠폰, 장바구니, 포인트 수 갱신
					if(m_nFromWhere == GlobalConst.WHERE_PAY && UtilsMe.getUserLoginType(OrderDetailActivity.this) == 1) {
						new TaskRefreshAfterOrder(false).execute();
					}
				} else {
					String strErrMsg = jObj.getString("rtmsg");
					Toast.makeText(OrderDetailActivity.this, strErrMsg, Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(OrderDetailActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				
				new TaskRefreshAfterOrder(true).execute();
			}
		}
	};
	
	/**
	 * Runs the coupon, cart/notice and point fetches one after another on the worker thread. The
	 * constructor flag decides whether the activity closes when they are done.
	 */
	private class TaskRefreshAfterOrder extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog m_dlgWait = null;
		
		List<NameValuePair> paramList;
		String m_strRep = "";
		boolean m_bIsFailProc = false;
		boolean m_bFinish = false;
		
		/**
		 * Pass true to close the activity after the refresh, as the parse-failure path does, and
		 * false to stay on the detail screen.
		 */
		TaskRefreshAfterOrder(boolean bFinish) {
			m_bFinish = bFinish;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			
			m_dlgWait = new ProgressDialog(OrderDetailActivity.this, ProgressDialog.STYLE_SPINNER);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
		}
		
		/**
		 * Each fetch method catches its own exceptions, so a failure in one does not stop the ones
		 * after it.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				doGetCouponList();

				doGetCartCount();
				
				doGetPoint();
			}
			catch(Exception e) {
				e.printStackTrace();
				
				m_bIsFailProc = true;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			
			if (m_bIsFailProc) {
				Toast.makeText(OrderDetailActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}
			
			// finish runs after the request-error toast, so that toast is still shown when both
			// apply.
			if (m_bFinish) {
				finish();
			}
		}
	};
	
	/**
	 * Only the back-button id has an effect, setting a canceled result and closing; the feedback
	 * id does nothing here, since feedback buttons get their own listeners in showInfo.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgBtnBack:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_writeFeedback:
			break;
		}
	}
	
    /**
     * Opens the given link in the in-app web view with the delivery-tracking title; showInfo's
     * feedback buttons call it.
     */
    private void gotoDelivery(String strURL)
    {
        Intent intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("Link_Url", strURL);
        intent.putExtra("Title", "배송조회");
        startActivity(intent);
    }
    
    /**
     * Blocking network call made from TaskRefreshAfterOrder's worker thread. On success it stores
     * "couponcnt" through UtilsMe. A server error shows "rtmsg", and any parse or network
     * exception is printed and ignored.
     */
    public void doGetCouponList()
	{
		try {
			
			List<NameValuePair> nameValuePairs;
			GlobalStat appState = (GlobalStat)getApplication();
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("PrivateKey",appState.getSessionKey()));
			// Unlike the cart-count fetch, this sends the stored user id whatever the login type
			// is.
			nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
			
			
			String strResponse = Utils.postHttpSSL_euckr(this, "https://app.printshop.example:8443/API2/CouponList.asp", nameValuePairs);
			
			try {
				JSONObject jsonData;
				jsonData = new JSONObject(strResponse);
				jsonData = jsonData.getJSONObject("paramset");

				String strResult = jsonData.getString("rt");
				if (strResult.equals("success")) {
					int nCount = jsonData.getInt("couponcnt");
					UtilsMe.setCouponCount(nCount);
				} else {
					String strErrMsg = jsonData.getString("rtmsg");
					Toast.makeText(this, strErrMsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {

				e.printStackTrace();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Blocking call on the worker thread that stores both the cart count and the notice count.
     * Non-login-type-1 users send an empty UserId rather than omitting the key.
     */
    public void doGetCartCount()
	{
		try {
			List<NameValuePair> nameValuePairs;
			GlobalStat appState = (GlobalStat)getApplication();
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("PrivateKey",appState.getSessionKey()));
			if (UtilsMe.getUserLoginType(OrderDetailActivity.this) == 1) {
				nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
			} else {
				nameValuePairs.add(new BasicNameValuePair("UserId", ""));
			}
			
			
			String strResponse = Utils.postHttpSSL_euckr(this, "https://app.printshop.example:8443/API2/MyCartCnt.asp", nameValuePairs);
			
			try {
				JSONObject jsonData;
				jsonData = new JSONObject(strResponse);
				jsonData = jsonData.getJSONObject("paramset");

				String strResult = jsonData.getString("rt");
				// The cart count is stored before the notice count is read, so a response missing
				// "noticecnt" still updates the cart count.
				if (strResult.equals("success")) {
					int nNewCartCount = jsonData.getInt("cartcnt");
					UtilsMe.setNewCartCount(nNewCartCount);
					
					int nNoticeCount = jsonData.getInt("noticecnt");
					UtilsMe.setNoticeCount(nNoticeCount);
				} else {
					String strErrMsg = jsonData.getString("rtmsg");
					Toast.makeText(this, strErrMsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
    /**
     * Blocking call on the worker thread that stores the member's point balance as the server's
     * string, without converting it to a number.
     */
    public void doGetPoint()
	{
		try {
			List<NameValuePair> nameValuePairs;
			GlobalStat appState = (GlobalStat)getApplication();
			
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("PrivateKey",appState.getSessionKey()));
			nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
			
			
			String strResponse = Utils.postHttpSSL_euckr(this, "https://app.printshop.example:8443/API2/MemberInfo.asp", nameValuePairs);
			
			try {
				JSONObject jsonData;
				jsonData = new JSONObject(strResponse);
				jsonData = jsonData.getJSONObject("paramset");

				String strResult = jsonData.getString("rt");
				if (strResult.equals("success")) {
					String nPoint = jsonData.getString("point");
					UtilsMe.setUserPoint(this, nPoint);
				} else {
					String strErrMsg = jsonData.getString("rtmsg");
					Toast.makeText(this, strErrMsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Whole-order model parsed from the "paramset" object. Amounts are read as longs and text
	 * fields as strings. m_bOk becomes true only if every required key was read, and showInfo
	 * checks it before using any field.
	 */
	private class Order_Item{
		public int m_nOrderCount;						// 총 상품별 주문건수
		public long m_lOrderCost;						// 총 상품금액
		public long m_lCouponCost;						// 총 쿠폰 적용금액
		public long m_lDeliveryCost;					// 총 배송비
		public long m_lUsePoint;						// 총 사용포인트
		public long m_lRealCost;						// 총 결재금액	
		public String m_strDelivery;					// 배송구분
		public String m_strPayType; 					// 결제구분
		public String m_strOrderName;					// 주문자명
		public String m_strOrderMobile; 				// 주문자 모바일
		public String m_strReceiverName;				// 수령자명
		public String m_strReceiverMobile;				// 수령자 모바일번호
		public String m_strReceiverPhone; 				// 수령자 전화번호
		public String m_strReceiverPost; 				// 수령자 우편번호
		public String m_strReceiverAddr;				// 수령자 주소
		/**
		 * Cancel flag, where "Y" makes showInfo show the cancel area.
		 */
		public String m_strCancelgb;
		public String m_strReceiverAddrDetail; 			// 수령자 상세주소
		public String m_strMemo;						// 배송시 메모
		public ArrayList<Product_Item> m_listPrdInfo;	// 상품 정보
		public boolean m_bOk = false;
		
		public String m_strBankGB = "";
		public String m_strBankName = "";
		public String m_strAccountNumber = "";
		public String m_strAccountHolder = "";
		public String m_lAmount = "";
		
		/**
		 * Any missing or mistyped key throws and leaves m_bOk false, with later fields unset.
		 * m_strReceiverAddrDetail is always empty because it is not read from the response.
		 */
		public Order_Item(JSONObject jObj){
			try{
				m_nOrderCount = jObj.getInt("ordcnt");
				m_lOrderCost = jObj.getLong("ordprice");
				m_lCouponCost = jObj.getLong("couponprice");
				m_lDeliveryCost = jObj.getLong("deliveryprice");
				m_lUsePoint = jObj.getLong("usesavedmoney");
				m_lRealCost = jObj.getLong("realprice");
				m_strDelivery = jObj.getString("deliverygb");
				m_strPayType = jObj.getString("paytype");
				m_strOrderName = jObj.getString("ordname");
				m_strOrderMobile = jObj.getString("ordmobile");
				m_strReceiverName = jObj.getString("recname");
				m_strReceiverMobile = jObj.getString("recmobile");
				m_strReceiverPhone = jObj.getString("recphone");
				m_strReceiverPost = jObj.getString("recpost");
				m_strReceiverAddr = jObj.getString("recaddr");
				m_strCancelgb = jObj.getString("cancelgb");
				m_strReceiverAddrDetail = "";
				m_strMemo = jObj.getString("recmemo");
				
				m_strBankGB = jObj.getString("bankgb");
				m_strBankName = jObj.getString("bankname");
				m_strAccountNumber = jObj.getString("accountnumber");
				m_strAccountHolder = jObj.getString("accountholder");
				m_lAmount = jObj.getString("amount");
				
				// Product entries that fail to parse are skipped rather than failing the order, so
				// the list may be shorter than "prdinfo".
				m_listPrdInfo = new ArrayList<Product_Item>();
				JSONArray jsonObjList = jObj.getJSONArray("prdinfo");
				for(int i = 0; i < jsonObjList.length(); i++){
					JSONObject obj = (JSONObject)jsonObjList.getJSONObject(i);
					Product_Item item = new Product_Item(obj);
					if(item.m_bOk)
						m_listPrdInfo.add(item);
				}
				
				m_bOk = true;
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Joins category names, not product names, with newlines. For example, categories "A" and
		 * "B" give "A\nB", and an empty list gives "".
		 */
		public String getProductName(){
			String strPrdName = "";
			for(int i = 0 ; i < m_listPrdInfo.size(); i++){
				if(i !=0) strPrdName+= "\n";
				strPrdName += m_listPrdInfo.get(i).m_strCategoryName;
			}
			
			return strPrdName;
		}
		
		public String getBankInfo() {
			return m_strBankName + "     " + m_strAccountNumber + "   " + m_strAccountHolder;
		}
		
		/**
		 * The state, invoice, delivery link and image getters all read the first product only and
		 * return "" when the list is empty.
		 */
		public String getState(){
			if(m_listPrdInfo.size() == 0)
				return "";
			return m_listPrdInfo.get(0).m_strState;
		}
		
		public String getInvoice(){
			if(m_listPrdInfo.size() == 0)
				return "";
			return m_listPrdInfo.get(0).m_strInvoice;
		}
		
		public String getDeliveryUrl(){
			if(m_listPrdInfo.size() == 0)
				return "";
			return m_listPrdInfo.get(0).m_strDeliveryUrl;
		}
		
		public String getImageUrl(){
			if(m_listPrdInfo.size() == 0)
				return "";
			return m_listPrdInfo.get(0).m_strImageUrl;
		}
	}
	
    /**
     * Per-product row of an order. It can be built from a JSON entry or rebuilt from a Parcel, so
     * it can be passed between components.
     */
    public static class Product_Item implements Parcelable{
		public int m_nIdx = 0;							// 주문 상품 인덱스
		public String m_strGroupCode = "";				// 상품구분
		public String m_strCategory = "";				// 카테고리 코드
		public String m_strGroupName = "";				// 상품구분이름
		public String m_strCategoryName = "";			// 카테고리이름
		public String m_strPrdName= "";					// 상품명
		public String m_strOption = "";					// 옵션
		public long m_lOrderCost = 0;					// 상품 총 금액
		public int m_nOrderCount = 0;					// 상품 수량
		public long m_lOrderPrice = 0;					// 상품 1권가격
		public long m_lAddPage = 0;						// 상품 페이지
		public long m_lAddPrice = 0;					// 상품 추가가격
		public String m_strImageUrl = "";
		public String m_strState = "";					// 배송상태
		public String m_strExpressName = "";			// 택배사명
		public String m_strInvoice = "";				// 송장번호
		public String m_strDeliveryUrl = "";			// 링크 URL
		public String m_strDeliveryDate = "";			// 배송일
		public String m_strReviewWriteGB = "";			// 리뷰작성 가능여부 Y,N
		
		public boolean m_bOk = false;
		
		public Product_Item(){}
		
		/**
		 * A missing or mistyped key stops parsing and leaves m_bOk false, which makes Order_Item
		 * drop the entry. The add-page, add-price and review-flag fields are always reset rather
		 * than read.
		 */
		public Product_Item(JSONObject jObj){
			try{
				m_nIdx = jObj.getInt("idx");
				m_strGroupCode = jObj.getString("groupcode");
				m_strCategory = jObj.getString("category");
				m_strGroupName = jObj.getString("groupnm");
				m_strCategoryName = jObj.getString("categorynm");
				m_strPrdName = jObj.getString("prdnm");
				m_strOption = jObj.getString("option");
				m_lOrderCost = jObj.getLong("ordcost");
				m_nOrderCount = jObj.getInt("ordcnt");
				m_lOrderPrice = jObj.getLong("ordprice");
				m_lAddPage = 0;
				m_lAddPrice = 0;
				m_strImageUrl = jObj.getString("img");
				m_strState = jObj.getString("state");
				m_strExpressName = jObj.getString("expressnm");
				m_strInvoice = jObj.getString("invoice");
				m_strDeliveryUrl = jObj.getString("deliveryurl");
				m_strDeliveryDate = jObj.getString("deliverydate");
				m_strReviewWriteGB = "";
				
				m_bOk = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Rebuilds items through the private Parcel constructor; newArray exists for the
		 * Parcelable contract's typed arrays.
		 */
		public static final Parcelable.Creator<Product_Item> CREATOR
        		= new Parcelable.Creator<Product_Item>() {
			public Product_Item createFromParcel(Parcel in) {
		return new Product_Item(in);
            	}
		public Product_Item[] newArray(int size) {
				return new Product_Item[size];
            	}
        	};
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or
		 * reordering a field on one side without the other corrupts every field after it. m_bOk is
		 * not transferred, so unparceled items report false.
		 */
		private Product_Item(Parcel in) {
			m_nIdx = in.readInt();
			m_strGroupCode = in.readString();
			m_strCategory = in.readString();
			m_strGroupName = in.readString();
			m_strCategoryName = in.readString();
			m_strPrdName = in.readString();
			m_strOption = in.readString();
			m_lOrderCost = in.readLong();
			m_nOrderCount = in.readInt();
			m_lOrderPrice = in.readLong();
			m_lAddPage = in.readLong();
			m_lAddPrice = in.readLong();
			
			m_strImageUrl = in.readString();
			m_strState = in.readString();
			m_strExpressName = in.readString();
			m_strInvoice = in.readString();
			m_strDeliveryUrl = in.readString();
			m_strDeliveryDate = in.readString();
			m_strReviewWriteGB = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order here is the contract the Parcel constructor reads back, with ints, longs
		 * and strings interleaved as declared.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(m_nIdx);
			dest.writeString(m_strGroupCode);
			dest.writeString(m_strCategory);
			dest.writeString(m_strGroupName);
			dest.writeString(m_strCategoryName);
			dest.writeString(m_strPrdName);
			dest.writeString(m_strOption);
			dest.writeLong(m_lOrderCost);
			dest.writeInt(m_nOrderCount);
			dest.writeLong(m_lOrderPrice);
			dest.writeLong(m_lAddPage);
			dest.writeLong(m_lAddPrice);
			
			dest.writeString(m_strImageUrl);
			dest.writeString(m_strState);
			dest.writeString(m_strExpressName);
			dest.writeString(m_strInvoice);
			dest.writeString(m_strDeliveryUrl);
			dest.writeString(m_strDeliveryDate);
			dest.writeString(m_strReviewWriteGB);
		}
		
	}
}
