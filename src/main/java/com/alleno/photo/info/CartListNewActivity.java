/*
 * Shows the user's shopping cart grouped into six product categories, and lets the user tick rows,
 * change quantities, delete rows and turn the ticked rows or all rows into an order. On start,
 * TaskGetCartList posts the session key, plus the user id when the login type is 1, to the
 * cart-list endpoint. It parses each category's JSON array into the row holder classes and calls
 * showList, which rebuilds the whole list, a totals view, a notice and an optional add-on product
 * grid. The per-category cost fields hold the price sum of ticked rows; row checkboxes, title
 * checkboxes, quantity dialogs and deletions all keep them in step, and refreshTotalPrice shows
 * them. Ordering runs TaskGoToOrder, then either a login screen or TaskCartToOrder, then
 * TaskPlusToCart when add-ons are ticked, and ends in InputCarryInfoActivity. Going back refreshes
 * the stored cart and notice counts before finishing, and two broadcast actions close the screen.
 */
package com.alleno.photo.info;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.alleno.photo.item.InfoPrintCart;
import com.alleno.photo.ui.OrderCountChangeDialog;
import com.alleno.photo.ui.StaticGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every network task is an inner class, so each can read and write the activity's cart vectors,
 * cost fields and shared wait dialog directly from its UI-thread callbacks.
 */
public class CartListNewActivity extends BaseActivity {

	/**
	 * One vector per category. TaskGetCartList fills them only with rows whose JSON parsed fully
	 * (m_bOk), and TaskDeleteCart removes from them. View tags store each row's index into these
	 * vectors, so after any change to their order or size showList must run again before those
	 * tags are used.
	 */
	Vector<InfoPrintCart> m_vtPrintCarts;
	Vector<InfoFrameCart> m_vtFrameCarts;
	Vector<InfoAccessoryCart> m_vtAccessoryCarts;
	Vector<InfoSimpleBookCart> m_vtSimpleBookCarts;
	Vector<InfoCalendarCart> m_vtCalendarCarts;
	Vector<InfoCaseCart> m_vtCaseCarts;
	/**
	 * The add-on product list. The same Vector instance is handed to PlusPrdAdapter in onCreate,
	 * so clearing and refilling it and then calling notifyDataSetChanged updates the grid without
	 * a new adapter.
	 */
	Vector<InfoPlusPrd> m_vtPlusPrds;
	/**
	 * Maps each row's cart number to its inflated row view, and each category label from
	 * typeStringArray to that category's title row. Checkbox handlers use it to reach other rows'
	 * checkboxes. Cart numbers come from Integer.toString in the holder classes, so they cannot
	 * collide with the label keys.
	 */
	HashMap<String, View> cartListViews = new HashMap<String, View>();

	/**
	 * pidx strings of the ticked add-on products, in tick order. getCheckedPlusNo joins them, and
	 * TaskCartToOrder checks whether the list is empty to decide if TaskPlusToCart must run after
	 * the order is created.
	 */
	private ArrayList<String> prdIdxList;
	private PlusPrdAdapter plusPrdAdapter;
	/**
	 * Shared singleton loader. Every row image and add-on image goes through it with the same
	 * options and fade listener.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before the cart request starts, because showList passes it, together with
	 * options, to every displayImage call.
	 */
	private ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	/**
	 * Activity-level wait dialog shared by TaskGetCartList, TaskCartToOrder, TaskPlusToCart,
	 * TaskGetCartListAfterLogin and TaskGetPlusPrdList. TaskGetNCCount, TaskDeleteCart and
	 * TaskGoToOrder each declare their own field of the same name, which hides this one inside
	 * those tasks.
	 */
	ProgressDialog m_dlgWait;

	/**
	 * The values 0 to 5 serve as indexes into typeStringArray, as the kind stored in row checkbox
	 * tags, and as the _nType argument of addTopTitleView and getTitleCheckboxStatus, so the three
	 * must stay aligned.
	 */
	private final int TYPE_PRINTCART = 0;
	private final int TYPE_FRAMECART = 1;
	private final int TYPE_ACCESSORYCART = 2;
	private final int TYPE_PHOTOBOOKCART = 3;
	private final int TYPE_CALENDARCART = 4;
	private final int TYPE_CASECART = 5;
	/**
	 * Has no label in typeStringArray. It is set into curType by print rows whose product name
	 * marks a pack, and it makes startDetailShowActivity open CartDetailPackActivity.
	 */
	private final int TYPE_PRINTPACKCART = 6;

	/**
	 * One label per category, indexed by TYPE_PRINTCART through TYPE_CASECART. Each label is shown
	 * on the category's title checkbox and is also that title row's key in cartListViews.
	 */
	private final String[] typeStringArray = { "사진인화", "액자상품", "사진소품", "포토북", "캘린더", "케이스" };
	/**
	 * -1 means no row has been chosen yet; startDetailShowActivity returns at once while it holds
	 * -1.
	 */
	private int curType = -1;
	private int subType = 0;

	private final int TYPE_GO_ORDER = 1;
	private final int TYPE_GO_DETAIL = 2;
	private final int TYPE_GO_BACK = 3;
	/**
	 * TYPE_SELECT_SOME orders the cart numbers from getCheckedCartNo, and TYPE_SELECT_ALL orders
	 * those from getAllCartNo. The value is read when TaskGoToOrder finishes and again in
	 * onActivityResult after the login screen returns, so it must be set before TaskGoToOrder
	 * starts.
	 */
	private final int TYPE_SELECT_ALL = 5;
	private final int TYPE_SELECT_SOME = 4;
	
	private int curGoType = 0;
	private int goSelectType = 0;

	/**
	 * Cart number of the row whose left button or body was last tapped, read by
	 * startDetailShowActivity; an empty value makes that method return without starting anything.
	 */
	private String strCartNo = "";
	boolean bDirectlyOrder = false;

	// total price
	int m_nPrintCartCnt = 0;
	/**
	 * Accumulate each category's ordcnt while TaskGetCartList parses the response, and reset to 0
	 * in its onPreExecute.
	 */
	int m_nFrameCartCnt = 0;
	int m_nAccessoryCartCnt = 0;
	int m_nBookCartCnt = 0;
	int m_nCalendarCartCnt = 0;
	int m_nCaseCartCnt = 0;

	/**
	 * Each holds the m_lPriceSum total of the ticked rows in its category; the accessory total
	 * also includes the discount price of ticked add-ons. Rows load ticked, so after a load each
	 * total is the sum of all its rows. Example: print rows of 3,000 and 4,500 give 7,500, and
	 * unticking the 4,500 row leaves 3,000.
	 */
	long m_lPrintCartCost = 0;
	long m_lFrameCartCost = 0;
	long m_lAccessoryCartCost = 0;
	long m_lBookCartCost = 0;
	long m_lCalenderCost = 0;
	long m_lCaseCost = 0;

	boolean m_bShownCartNotice = false;

	/**
	 * The order matters. The vectors and the adapter exist before initView wires listeners that
	 * read them, and options exists before TaskGetCartList completes and showList uses it.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// setStatusBarColor exists only from Lollipop, so older devices keep the theme's status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
		}
		setContentView(R.layout.activity_cart_list_new);
		Intent brintent = getIntent();
		bDirectlyOrder = brintent.getBooleanExtra("key_directly_order", false);
		brintent.getStringExtra("key_directly_order_cartno");

		IntentFilter intentFilter = new IntentFilter(); // 결제 완료
		intentFilter.addAction("com.inity.lguplusprint.directOrder_Verify_Finish");
		intentFilter.addAction("com.inity.lguplusprint.payment_Finish");
		// Paired with unregisterReceiver in onDestroy. While the screen lives, either of the two
		// actions finishes it through myReceiver.
		registerReceiver(myReceiver , intentFilter);

		m_vtPrintCarts = new Vector<InfoPrintCart>();
		m_vtFrameCarts = new Vector<InfoFrameCart>();
		m_vtAccessoryCarts = new Vector<InfoAccessoryCart>();
		m_vtSimpleBookCarts = new Vector<InfoSimpleBookCart>();
		m_vtCalendarCarts = new Vector<InfoCalendarCart>();
		m_vtCaseCarts = new Vector<InfoCaseCart>();
		m_vtPlusPrds = new Vector<InfoPlusPrd>();
		
		prdIdxList = new ArrayList<String>();
		// The adapter wraps m_vtPlusPrds itself rather than a copy, so later changes to the vector
		// reach the grid.
		plusPrdAdapter = new PlusPrdAdapter(this, m_vtPlusPrds);

		initView();
		
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		m_bShownCartNotice = false;

		// First load. Its onPostExecute calls showList, which fills the empty list layout.
		new TaskGetCartList().execute();

	} 
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Routes the system back key through goBack, so the stored counts are refreshed before the
		// screen closes.
		goBack();
	}

	/**
	 * Shared by the back key and the close button. It refreshes counts on a worker thread and
	 * finishes when done.
	 */
	private void goBack() {
		curGoType = TYPE_GO_BACK;
		new TaskGetNCCount().execute();
	}

	/**
	 * Shows a blocking dialog, calls doGetCartCount off the UI thread, then finishes the activity
	 * whether or not the count request succeeded.
	 */
	private class TaskGetNCCount extends AsyncTask<Void, Void, Void> {

		/**
		 * The task's own dialog field, separate from the activity's m_dlgWait. It is null when
		 * onPreExecute starts, so only the dialog created there is dismissed later.
		 */
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(CartListNewActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on the worker thread because doGetCartCount makes a blocking HTTPS call.
				// doGetCartCount catches its own exceptions.
				doGetCartCount();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}

			// Reached on every path, so the screen closes after the count update is attempted.
			finish();
		}

	}

	/**
	 * Wires the close button to goBack, the delete button to onClickDelete, and the two order
	 * buttons, which differ only in whether they need a ticked row and in the goSelectType they
	 * set.
	 */
	private void initView() {
		this.findViewById(R.id.imgBtnClose).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goBack();
					}
				});


		this.findViewById(R.id.btnDeleteCart).setOnClickListener(onClickDelete);
		this.findViewById(R.id.btnSelectCart).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sum of the six category sizes. Zero means nothing is loaded, so the
						// button only shows a toast.
						if (m_vtPrintCarts.size() + m_vtFrameCarts.size()
								+ m_vtAccessoryCarts.size()
								+ m_vtSimpleBookCarts.size()
								+ m_vtCalendarCarts.size() + m_vtCaseCarts.size() == 0) {
							Toast.makeText(CartListNewActivity.this, "장바구니가 비었습니다.",
									Toast.LENGTH_SHORT).show();
							return;
						}

						// getCheckedCartNo returns an empty string when no row is ticked, which
						// blocks ordering a selection of nothing.
						if (getCheckedCartNo().equals("")) {
							Toast.makeText(CartListNewActivity.this,
									"주문하실 상품을 선택해주세요", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// Both fields are set before the task starts, because TaskGoToOrder reads
						// goSelectType in onPostExecute and again after login.
						curGoType = TYPE_GO_ORDER;
						goSelectType = TYPE_SELECT_SOME;
						new TaskGoToOrder().execute();
					}
				});

		this.findViewById(R.id.btnSelectAllCart).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same emptiness test as the order-selected button. Ordering all rows
						// needs no ticked row.
						if (m_vtPrintCarts.size() + m_vtFrameCarts.size()
								+ m_vtAccessoryCarts.size()
								+ m_vtSimpleBookCarts.size()
								+ m_vtCalendarCarts.size() + m_vtCaseCarts.size() == 0) {
							Toast.makeText(CartListNewActivity.this, "장바구니가 비었습니다.",
									Toast.LENGTH_SHORT).show();
							return;
						}
						goSelectType = TYPE_SELECT_ALL;
						curGoType = TYPE_GO_ORDER;
						new TaskGoToOrder().execute();
					}
				});

	}

	/**
	 * Validates that the cart is non-empty and that a row is ticked, then asks for confirmation
	 * before deleting the ticked rows.
	 */
	View.OnClickListener onClickDelete = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (m_vtPrintCarts.size() + m_vtFrameCarts.size()
					+ m_vtAccessoryCarts.size() + m_vtSimpleBookCarts.size()
					+ m_vtCalendarCarts.size() + m_vtCaseCarts.size() == 0) {
				Toast.makeText(CartListNewActivity.this, "장바구니가 비었습니다.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (getCheckedCartNo().equals("")) {
				Toast.makeText(CartListNewActivity.this, "삭제하실 상품을 선택해주세요",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// ProgressDialog.THEME_HOLO_LIGHT is passed as the theme constant for this
			// confirmation dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(
					CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			alert.setMessage("장바구니를 삭제하시겠습니까?").setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The ticked cart numbers are collected again at confirm time, so they
							// reflect the selection when the user answers.
							new TaskDeleteCart(getCheckedCartNo()).execute();
						}
					}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
			alert.create().show();
		}
	};

	/**
	 * Posts a comma-separated list of cart numbers to the cart-delete endpoint. On success it
	 * removes the matching rows from the vectors and their prices from the totals, then rebuilds
	 * the list.
	 */
	private class TaskDeleteCart extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		String m_strCartNo = "";

		/**
		 * strCartNo is a comma-separated list in getCheckedCartNo order, for example "12,15".
		 */
		public TaskDeleteCart(String strCartNo) {
			m_strCartNo = strCartNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(CartListNewActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			// The session key and cart list are always sent; the user id is added only for login
			// type 1.
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe
						.getUserID(CartListNewActivity.this)));
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Blocking HTTPS POST on the worker thread. Any exception marks the task failed,
				// and onPostExecute then finishes the screen.
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
						"https://app.printshop.example:8443/API2/CartDel.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// A failed request closes the cart screen after the toast rather than leaving a stale
			// list.
			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject paramset = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				// The server's message is shown before rt is checked, so the user sees it on
				// success and on refusal alike.
				String strRepMsg = paramset.getString("rtmsg");

				Toast.makeText(CartListNewActivity.this, strRepMsg,
						Toast.LENGTH_SHORT).show();
				String strResult = paramset.getString("rt");
				// On a non-success result the vectors, totals and views stay as they were.
				if (!strResult.equals("success")) {
					return;
				}
				// Example: "12,15" gives two numbers, and each one is searched for in all six
				// vectors.
				String[] nTempCartNoArray = m_strCartNo.split(",");
				for (int i = 0; i < nTempCartNoArray.length; i++) {
					String cartno = nTempCartNoArray[i];

					// Every deleted number came from getCheckedCartNo, so its row was ticked and
					// its m_lPriceSum was part of the category total; subtracting it keeps the
					// total equal to the ticked rows' sum. Example: removing a ticked 9,000 row
					// from a 21,000 total leaves 12,000.
					for (int j = 0; j < m_vtPrintCarts.size(); j++) {
						if (m_vtPrintCarts.get(j).m_nCartNumber
								.equals(cartno)) {
							m_lPrintCartCost -= m_vtPrintCarts.elementAt(j).m_lPriceSum;
							m_vtPrintCarts.remove(j);
						}
					}
					for (int j = 0; j < m_vtFrameCarts.size(); j++) {
						if (m_vtFrameCarts.get(j).m_strCartno
								.equals(cartno)) {
							m_lFrameCartCost -= m_vtFrameCarts.elementAt(j).m_lPriceSum;
							m_vtFrameCarts.remove(j);
						}
					}
					for (int j = 0; j < m_vtAccessoryCarts.size(); j++) {
						if (m_vtAccessoryCarts.get(j).m_strCartno
								.equals(cartno)) {
							m_lAccessoryCartCost -= m_vtAccessoryCarts.elementAt(j).m_lPriceSum;
							m_vtAccessoryCarts.remove(j);
						}
					}
					for (int j = 0; j < m_vtSimpleBookCarts.size(); j++) {
						if (m_vtSimpleBookCarts.get(j).m_strCartno
								.equals(cartno)) {
							m_lBookCartCost -= m_vtSimpleBookCarts.elementAt(j).m_lPriceSum;
							m_vtSimpleBookCarts.remove(j);
						}
					}
					for (int j = 0; j < m_vtCalendarCarts.size(); j++) {
						if (m_vtCalendarCarts.get(j).m_strCartno
								.equals(cartno)) {
							m_lCalenderCost -= m_vtCalendarCarts.elementAt(j).m_lPriceSum;
							m_vtCalendarCarts.remove(j);
						}
					}
					for (int j = 0; j < m_vtCaseCarts.size(); j++) {
						if (m_vtCaseCarts.get(j).m_nCartNumber
								.equals(cartno)) {
							m_lCaseCost -= m_vtCaseCarts.elementAt(j).m_lPriceSum;
							m_vtCaseCarts.remove(j);
						}
					}

				}

				// Rebuilding gives the remaining rows fresh index tags that match their new vector
				// positions.
				showList();

			} catch (Exception e) {
                e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();

			}

		}

	}

	/**
	 * Clears and rebuilds the whole cart list from the vectors. For each non-empty category it
	 * adds a title row, the rows, and a 20 px spacer. It then adds the totals view, a spacer, a
	 * notice, and the add-on grid when there are add-ons.
	 */
	private void showList() {

		Context mContext = this;
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		// Groups thousands with commas, so 12500 is shown as "12,500" before the currency suffix.
		final DecimalFormat m_df = new DecimalFormat("#,##0");
		LinearLayout layoutCartList = (LinearLayout) findViewById(R.id.layoutCartList);
		layoutCartList.removeAllViews();
		
		// The map's views were just removed from the layout, so their entries are dropped and
		// showList registers the new views.
		cartListViews.clear();

		// With every vector empty, the empty-cart and caution layouts are shown and the method
		// returns before totalView is inflated.
		if (m_vtPrintCarts.size() + m_vtFrameCarts.size()
				+ m_vtAccessoryCarts.size() + m_vtSimpleBookCarts.size()
				+ m_vtCalendarCarts.size() + m_vtCaseCarts.size() == 0) {

			View viewNoCart = mLayoutInflater.inflate(R.layout.item_cart_empty,
					null);
			layoutCartList.addView(viewNoCart);

			View viewCaution = mLayoutInflater.inflate(
					R.layout.item_cart_caution_for_empty, null);
			layoutCartList.addView(viewCaution);
			return;
		}

		// Any exception while building rows shows the response error and finishes the screen.
		try {
			
			{
				if (m_vtPrintCarts.size() > 0) {
					
					// The title row is added before the rows. Its click handler looks rows up in
					// cartListViews at click time, by which point every row is registered.
					addTopTitleView(layoutCartList, mLayoutInflater, TYPE_PRINTCART);
					
				}
			}
			
			for (int i = 0; i < m_vtPrintCarts.size(); i++) {
				// Builds one row for each print cart, binding name, option, quantity title, price,
				// tick state and image.
				final InfoPrintCart infoCart = m_vtPrintCarts.elementAt(i);

				View viewRow = mLayoutInflater.inflate(
						R.layout.row_cart_list_new, null);
				// The last row of a category hides its divider.
				if (i == m_vtPrintCarts.size() - 1)
					viewRow.findViewById(R.id.layoutDivider).setVisibility(
							View.GONE);
				TextView txtPrdNameAndCount = (TextView) viewRow .findViewById(R.id.txtPrdNameAndCount);
				txtPrdNameAndCount.setText(infoCart.m_strPrdName + " " + infoCart.m_strOption + " " + infoCart.m_strQtyTitle);
				((TextView) viewRow.findViewById(R.id.txtSpec)).setText(m_df .format(infoCart.m_lPriceSum) + "원");
				
				CheckBox box = (CheckBox) viewRow.findViewById(R.id.checkBox);
				box.setChecked(infoCart.isChecked); 
				
				ImageView imageCart = (ImageView) viewRow .findViewById(R.id.imageCart);
				// Each row image goes through the shared options, so it is cached in memory and on
				// disk, and the fade listener runs on first display.
				imageLoader.displayImage(infoCart.m_prdImageUrl, imageCart,
						options, animateFirstListener);
				layoutCartList.addView(viewRow);
				
				// The row is registered under its cart number so title checkbox handlers can reach
				// its checkbox.
				cartListViews.put(infoCart.m_nCartNumber, viewRow);

				LinearLayout btnLayout = (LinearLayout) viewRow .findViewById(R.id.btnLayout);
				Button btnLeft = (Button) btnLayout.findViewById(R.id.btn_Left);
				Button btnRight = (Button) btnLayout.findViewById(R.id.btn_Right);
				// The index tag is stored as an Integer because the quantity handler casts it back
				// with (Integer); the checkbox further down gets the same keys as Strings for
				// setCheckView.
				btnLeft.setTag(R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				btnLeft.setTag(R.string.TAG_KIND, 0);
				btnLeft.setTag(R.string.TAG_INDEX1, i);
				btnRight.setTag(R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				btnRight.setTag(R.string.TAG_KIND, 0);
				btnRight.setTag(R.string.TAG_INDEX1, i);

				btnLeft.setText("사진보기");
				btnRight.setText("수량변경");

				// The quantity button appears only for rows whose ordcntmdgb flag was "Y".
				if (infoCart.m_bOrdcntmdgb) {
					btnRight.setVisibility(View.VISIBLE);
				} else {
					btnRight.setVisibility(View.GONE);
				}

				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_KIND, 0);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_INDEX1, i);
				btnLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A product name containing any of the three keywords opens the pack
						// detail screen through TYPE_PRINTPACKCART; any other print row opens the
						// print detail screen.
						if (infoCart.m_strPrdName.contains("폴라로이드팩")
								|| infoCart.m_strPrdName.contains("스퀘어팩")
								|| infoCart.m_strPrdName.contains("월달력")) {
							curType = TYPE_PRINTPACKCART;
						} else {
							curType = TYPE_PRINTCART;
						}
						// The cart number comes from the button's tag, set above from this row's
						// own cart number.
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				btnRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The button sits two levels below the row's RelativeLayout in the row
						// layout, so its grandparent is the row whose texts are updated on
						// dismiss.
						final RelativeLayout viewRow = (RelativeLayout) v.getParent()
								.getParent();
						final int curIndex = (Integer) v
								.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(
								CartListNewActivity.this,
								infoCart.m_nCartNumber);
						// The dialog starts at the row's current count; tempOrderCount keeps that
						// value so onDismiss can detect a change and compute the difference.
						dialog.m_CurrentCount = m_vtPrintCarts.get(
								curIndex).m_nPrintCount;
						final int tempOrderCount = dialog.m_CurrentCount;

						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(
									DialogInterface arg0) {
								OrderCountChangeDialog prevDialog = (OrderCountChangeDialog) arg0;
								// An unchanged count leaves the row text and all totals untouched.
								if (prevDialog.m_CurrentCount == tempOrderCount) {
									return;
								}

								InfoPrintCart infoPrint = m_vtPrintCarts
										.get(curIndex);
								// Removes the leading count digits from the quantity title to
								// keep its suffix, and the new count is put in front. Example: a
								// title "3 sheets" leaves " sheets", shown as "5
								// sheets" after choosing 5.
								String strOrderCount = infoPrint.m_strQtyTitle.replaceFirst("^\\d+", "");
								// The count and quantity title are written back to the holder, so
								// a later showList shows the new quantity.
								infoPrint.m_nPrintCount = prevDialog.m_CurrentCount;
								infoPrint.m_strQtyTitle = infoPrint.m_nPrintCount + strOrderCount;
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount
										* infoPrint.m_lPriceUnit;
								((TextView) viewRow
										.findViewById(R.id.txtPrdNameAndCount))
										.setText(infoPrint.m_strPrdName + " " + infoPrint.m_strOption
												+ " "
												+ String.format(
														"%d",
														infoPrint.m_nPrintCount)
												+ strOrderCount);
								((TextView) viewRow
										.findViewById(R.id.txtSpec))
										.setText(m_df
												.format(infoPrint.m_lPriceSum)
												+ "원");

								// A checked row moves the category total by the count difference times the unit
								// price. Example: unit 500 with the count changed from 2 to 5 adds
								// 3 × 500 = 1,500. The row's own m_lPriceSum was set above to 5 ×
								// 500 = 2,500.
								if (infoPrint.isChecked)
									m_lPrintCartCost += (infoPrint.m_nPrintCount - tempOrderCount)
											* infoPrint.m_lPriceUnit;
								// Repaints the totals view from the cost fields after the
								// difference has been applied.
								refreshTotalPrice();
							}
						});
						dialog.show();

					}
				});

				// Tapping the row body only records curType, strCartNo and curGoType; it starts no
				// activity.
				viewRow.findViewById(R.id.layoutCartRow).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								curType = TYPE_PRINTCART;
								strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
								curGoType = TYPE_GO_DETAIL;
							}
						});


				CheckBox checkBox = (CheckBox) viewRow.findViewById(R.id.checkBox);
				checkBox.setChecked(infoCart.isChecked);
				// These tags are Strings because setCheckView reads them with Integer.parseInt;
				// the same keys hold Integers on the buttons and the row.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_PRINTCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				// The click handler, not a checked-change listener, is used, so programmatic
				// setChecked calls from the title handler do not run setCheckView again.
				checkBox.setOnClickListener(new OnClickListener() {
					@Override 
					public void onClick(View v) {
						setCheckView(v);
					}
				});
			}

			// A 20 px blank view separates this category from the next.
			if(m_vtPrintCarts.size() > 0) {
				View view = new View(this); 
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20));
				layoutCartList.addView(view);
			}


		{
			if (m_vtFrameCarts.size() > 0) {
				// The frame category uses the same row layout and the same handler pattern as the
				// print rows.
				addTopTitleView(layoutCartList, mLayoutInflater, TYPE_FRAMECART);
			}
		}


			for (int i = 0; i < m_vtFrameCarts.size(); i++) {
				final InfoFrameCart infoCart = m_vtFrameCarts.elementAt(i);

				View viewRow = mLayoutInflater.inflate(R.layout.row_cart_list_new, null);
				if (i == m_vtFrameCarts.size() - 1) viewRow.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				TextView txtPrdNameAndCount = (TextView) viewRow.findViewById(R.id.txtPrdNameAndCount);
				// Frame rows show the product name and quantity title without the option text.
				txtPrdNameAndCount.setText(infoCart.m_strPrdName + " " + infoCart.m_strQtyTitle);

				((TextView) viewRow.findViewById(R.id.txtSpec)).setText(m_df.format(infoCart.m_lPriceSum) + "원");
				CheckBox box = (CheckBox) viewRow.findViewById(R.id.checkBox);
				box.setChecked(infoCart.isChecked);

				ImageView imageCart = (ImageView) viewRow .findViewById(R.id.imageCart);
				imageLoader.displayImage(infoCart.m_prdImageUrl, imageCart,
						options, animateFirstListener);
				layoutCartList.addView(viewRow);
				cartListViews.put(infoCart.m_strCartno, viewRow);

				LinearLayout btnLayout = (LinearLayout) viewRow .findViewById(R.id.btnLayout);
				Button btnLeft = (Button) btnLayout.findViewById(R.id.btn_Left);
				Button btnRight = (Button) btnLayout .findViewById(R.id.btn_Right);
				btnLeft.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnLeft.setTag(R.string.TAG_KIND, 3);
				btnLeft.setTag(R.string.TAG_INDEX1, i);
				btnRight.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnRight.setTag(R.string.TAG_KIND, 3);
				btnRight.setTag(R.string.TAG_INDEX1, i);

				btnLeft.setText("사진보기");
				btnRight.setText("수량변경");

				if (infoCart.m_bOrdcntmdgb) {
					btnRight.setVisibility(View.VISIBLE);
				} else {
					btnRight.setVisibility(View.GONE);
				}
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_CART_NO, infoCart.m_strCartno);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_KIND, 3);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_INDEX1, i);

				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The frame detail screen is opened through curType TYPE_FRAMECART, which
						// startDetailShowActivity maps to key_type 3.
						curType = TYPE_FRAMECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RelativeLayout viewRow = (RelativeLayout) v.getParent().getParent();
						final int curIndex = (Integer) v.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoCart.m_strCartno);
						dialog.m_CurrentCount = m_vtFrameCarts.get(curIndex).m_nPrintCount;
						final int tempOrderCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog prevDialog = (OrderCountChangeDialog) arg0;
								if (prevDialog.m_CurrentCount == tempOrderCount) {
									return;
								}

								InfoFrameCart infoPrint = m_vtFrameCarts.get(curIndex);
								String strOrderCount = infoPrint.m_strQtyTitle.replaceFirst("^\\d+", "");
								infoPrint.m_nPrintCount = prevDialog.m_CurrentCount;
								infoPrint.m_strQtyTitle = infoPrint.m_nPrintCount + strOrderCount;
								// The row sum is recomputed from the unit price. Example: unit
								// 12,000 with count 3 gives 36,000.
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount * infoPrint.m_lPriceUnit;

								((TextView) viewRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " " + String.format("%d", infoPrint.m_nPrintCount) + strOrderCount);
								((TextView) viewRow.findViewById(R.id.txtSpec)) .setText(m_df.format(infoPrint.m_lPriceSum) + "원");

								// A ticked row moves the frame total by the count difference times
								// the unit price. Example: a count going from 1 to 3 at 12,000
								// adds 24,000; an unticked row changes no total.
								if (infoPrint.isChecked)
									m_lFrameCartCost += (infoPrint.m_nPrintCount - tempOrderCount) * infoPrint.m_lPriceUnit;
								refreshTotalPrice();
							}
						});
						dialog.show();
					}
				});

				// As with print rows, a tap on the body only records the selection.
				viewRow.findViewById(R.id.layoutCartRow).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								curType = TYPE_FRAMECART;
								strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
								curGoType = TYPE_GO_DETAIL;
							}
						});

				CheckBox checkBox = (CheckBox) viewRow .findViewById(R.id.checkBox);
				checkBox.setChecked(infoCart.isChecked);
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_FRAMECART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCheckView(v);
					}
				});
			}

			if (m_vtFrameCarts.size() > 0) {
				View view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20));
				layoutCartList.addView(view);
			}

		{
			if (m_vtAccessoryCarts.size() > 0) {
				addTopTitleView(layoutCartList, mLayoutInflater, TYPE_ACCESSORYCART);
			}
		}

			for (int i = 0; i < m_vtAccessoryCarts.size(); i++) {
				// Accessory rows follow the same pattern as frame rows.
				final InfoAccessoryCart infoCart = m_vtAccessoryCarts .elementAt(i);

				View viewRow = mLayoutInflater.inflate(R.layout.row_cart_list_new, null);
				if (i == m_vtAccessoryCarts.size() - 1) viewRow .findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				TextView txtPrdNameAndCount = (TextView) viewRow.findViewById(R.id.txtPrdNameAndCount);
				txtPrdNameAndCount.setText(infoCart.m_strPrdName + " " + infoCart.m_strQtyTitle);

				((TextView) viewRow.findViewById(R.id.txtSpec)).setText(m_df.format(infoCart.m_lPriceSum) + "원");
				CheckBox box = (CheckBox) viewRow.findViewById(R.id.checkBox);
				box.setChecked(infoCart.isChecked);

				ImageView imageCart = (ImageView) viewRow .findViewById(R.id.imageCart);
				imageLoader.displayImage(infoCart.m_prdImageUrl, imageCart,
						options, animateFirstListener);
				layoutCartList.addView(viewRow);
				cartListViews.put(infoCart.m_strCartno, viewRow);

				LinearLayout btnLayout = (LinearLayout) viewRow.findViewById(R.id.btnLayout);
				Button btnLeft = (Button) btnLayout.findViewById(R.id.btn_Left);
				Button btnRight = (Button) btnLayout.findViewById(R.id.btn_Right);
				btnLeft.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnLeft.setTag(R.string.TAG_KIND, 5);
				btnLeft.setTag(R.string.TAG_INDEX1, i);
				btnRight.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnRight.setTag(R.string.TAG_KIND, 5);
				btnRight.setTag(R.string.TAG_INDEX1, i);

				btnLeft.setText("사진보기");
				btnRight.setText("수량변경");

				// The left button is hidden for accessories, so at most the quantity button is
				// visible.
				btnLeft.setVisibility(View.GONE);

				if (infoCart.m_bOrdcntmdgb) {
					btnRight.setVisibility(View.VISIBLE);
				} else {
					btnRight.setVisibility(View.GONE);
				}
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_CART_NO, infoCart.m_strCartno);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_KIND, 5);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_INDEX1, i);

				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curType = TYPE_ACCESSORYCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RelativeLayout viewRow = (RelativeLayout) v.getParent().getParent();
						final int curIndex = (Integer) v.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoCart.m_strCartno);
						dialog.m_CurrentCount = m_vtAccessoryCarts.get(curIndex).m_nPrintCount;
						final int tempOrderCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(
									DialogInterface arg0) {
								OrderCountChangeDialog prevDialog = (OrderCountChangeDialog) arg0;
								if (prevDialog.m_CurrentCount == tempOrderCount) {
									return;
								}
								InfoAccessoryCart infoPrint = m_vtAccessoryCarts
										.get(curIndex);
								// The suffix is the quantity title without its leading count digits.
								// Example: "12개" gives "개", and choosing 11 shows "11개".
								String strOrderCount = infoPrint.m_strQtyTitle.replaceFirst("^\\d+", "");
								infoPrint.m_nPrintCount = prevDialog.m_CurrentCount;
								infoPrint.m_strQtyTitle = infoPrint.m_nPrintCount + strOrderCount;
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount
										* infoPrint.m_lPriceUnit;

								((TextView) viewRow .findViewById(R.id.txtPrdNameAndCount)) .setText(infoPrint.m_strPrdName + " " + String.format( "%d", infoPrint.m_nPrintCount) + strOrderCount);
								((TextView) viewRow.findViewById(R.id.txtSpec))
										.setText(m_df
												.format(infoPrint.m_lPriceSum)
												+ "원");

								// Same difference rule as the frame rows, applied to the accessory
								// total, which also holds the ticked add-on discounts.
								if (infoPrint.isChecked)
									m_lAccessoryCartCost += (infoPrint.m_nPrintCount - tempOrderCount)
											* infoPrint.m_lPriceUnit;
								refreshTotalPrice();
							}
						});
						dialog.show();
					}
				});

				viewRow.findViewById(R.id.layoutCartRow).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								curType = TYPE_ACCESSORYCART;
								strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
								curGoType = TYPE_GO_DETAIL;
							}
						});
				CheckBox checkBox =(CheckBox) viewRow.findViewById(R.id.checkBox);
				checkBox.setChecked(infoCart.isChecked);
				// String tags again, as setCheckView requires, with kind TYPE_ACCESSORYCART.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_ACCESSORYCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				
				checkBox.setOnClickListener(new OnClickListener() {
					@Override 
					public void onClick(View v) {
						setCheckView(v);
					}
				});

			}

			if (m_vtAccessoryCarts.size() > 0) {
				View view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 20));
				layoutCartList.addView(view);
			}

		{
			if (m_vtSimpleBookCarts.size() > 0) {
				addTopTitleView(layoutCartList, mLayoutInflater, TYPE_PHOTOBOOKCART);
			}
		}
			for (int i = 0; i < m_vtSimpleBookCarts.size(); i++) {
				// Photo book rows additionally tag the row root view with cart number, kind and
				// index.
				final InfoSimpleBookCart infoCart = m_vtSimpleBookCarts
						.elementAt(i);

				View viewRow = mLayoutInflater.inflate(
						R.layout.row_cart_list_new, null);
				viewRow.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				viewRow.setTag(R.string.TAG_KIND, 6);
				viewRow.setTag(R.string.TAG_INDEX1, i);
				if (i == m_vtSimpleBookCarts.size() - 1)
					viewRow.findViewById(R.id.layoutDivider).setVisibility(
							View.GONE);
				TextView txtPrdName = (TextView) viewRow
						.findViewById(R.id.txtPrdNameAndCount);
				txtPrdName.setText(infoCart.m_strPrdName + " "
						+ infoCart.m_strQtyTitle);

				((TextView) viewRow.findViewById(R.id.txtSpec))
						.setText(m_df.format(infoCart.m_lPriceSum) + "원");
				CheckBox box = (CheckBox) viewRow.findViewById(R.id.checkBox);
				box.setChecked(infoCart.isChecked);

				ImageView imageCart = (ImageView) viewRow
						.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoCart.m_prdImageUrl, imageCart,
						options, animateFirstListener);
				layoutCartList.addView(viewRow);
				cartListViews.put(infoCart.m_strCartno, viewRow);

				LinearLayout btnLayout = (LinearLayout) viewRow
						.findViewById(R.id.btnLayout);
				Button btnLeft = (Button) btnLayout.findViewById(R.id.btn_Left);
				Button btnRight = (Button) btnLayout
						.findViewById(R.id.btn_Right);
				btnLeft.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnLeft.setTag(R.string.TAG_KIND, 6);
				btnLeft.setTag(R.string.TAG_INDEX1, i);
				btnRight.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnRight.setTag(R.string.TAG_KIND, 6);
				btnRight.setTag(R.string.TAG_INDEX1, i);

				// Book rows label the left button differently and open CartDetailAlbumActivity
				// through startDetailShowActivity.
				btnLeft.setText("상세보기");
				btnRight.setText("수량변경");

				if (infoCart.m_bOrdcntmdgb) {
					btnRight.setVisibility(View.VISIBLE);
				} else {
					btnRight.setVisibility(View.GONE);
				}

				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_CART_NO, infoCart.m_strCartno);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_KIND, 6);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_INDEX1, i);
				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curType = TYPE_PHOTOBOOKCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RelativeLayout viewRow = (RelativeLayout) v.getParent().getParent();
						final int curIndex = (Integer) v
								.getTag(R.string.TAG_INDEX1);

						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(
								CartListNewActivity.this, infoCart.m_strCartno);
						dialog.m_CurrentCount = m_vtSimpleBookCarts.get(
								curIndex).m_nPrintCount;
						final int tempOrderCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog prevDialog = (OrderCountChangeDialog) arg0;
								if (prevDialog.m_CurrentCount == tempOrderCount) {
									return;
								}

								InfoSimpleBookCart infoPrint = m_vtSimpleBookCarts
										.get(curIndex);
								// Same suffix rule as the accessory rows.
								String strOrderCount = infoPrint.m_strQtyTitle.replaceFirst("^\\d+", "");
								infoPrint.m_nPrintCount = prevDialog.m_CurrentCount;
								infoPrint.m_strQtyTitle = infoPrint.m_nPrintCount + strOrderCount;
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount
										* infoPrint.m_lPriceUnit;

								((TextView) viewRow
										.findViewById(R.id.txtPrdNameAndCount))
										.setText(infoPrint.m_strPrdName
												+ " "
												+ String.format(
														"%d",
														infoPrint.m_nPrintCount)
												+ strOrderCount);
								((TextView) viewRow
										.findViewById(R.id.txtSpec))
										.setText(m_df
												.format(infoPrint.m_lPriceSum)
												+ "원");

								// Same difference rule as the other categories, applied to the
								// book total.
								if (infoPrint.isChecked)
									m_lBookCartCost += (infoPrint.m_nPrintCount - tempOrderCount)
											* infoPrint.m_lPriceUnit;
								refreshTotalPrice();
							}
						});
						dialog.show();
					}
				});

				viewRow.findViewById(R.id.layoutCartRow).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								curType = TYPE_PHOTOBOOKCART;
								strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
								curGoType = TYPE_GO_DETAIL;
							}
						});

				CheckBox checkBox = (CheckBox) viewRow.findViewById(R.id.checkBox);
				checkBox.setChecked(infoCart.isChecked);
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_PHOTOBOOKCART));
				checkBox.setTag(R.string.TAG_INDEX1,String.valueOf(i));
				
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCheckView(v);
					}
				});
			}

			if (m_vtSimpleBookCarts.size() > 0) {
				View view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 20));
				layoutCartList.addView(view);
			}

		{
			if (m_vtCalendarCarts.size() > 0)
				addTopTitleView(layoutCartList, mLayoutInflater, TYPE_CALENDARCART);
		}
			for (int i = 0; i < m_vtCalendarCarts.size(); i++) {
				// Calendar rows display m_strCalNm, the calendar name, where the other categories
				// display m_strPrdName.
				final InfoCalendarCart infoCart = m_vtCalendarCarts
						.elementAt(i); 

				View viewRow = mLayoutInflater.inflate(R.layout.row_cart_list_new, null);
				viewRow.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				viewRow.setTag(R.string.TAG_KIND, 7);
				viewRow.setTag(R.string.TAG_INDEX1, i);
				if (i == m_vtCalendarCarts.size() - 1) viewRow .findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				TextView txtPrdName = (TextView) viewRow
						.findViewById(R.id.txtPrdNameAndCount);
				txtPrdName.setText(infoCart.m_strCalNm + " "
						+ infoCart.m_strQtyTitle);

				((TextView) viewRow.findViewById(R.id.txtSpec))
						.setText(m_df.format(infoCart.m_lPriceSum) + "원");
				CheckBox box = (CheckBox) viewRow.findViewById(R.id.checkBox);
				box.setChecked(infoCart.isChecked);

				ImageView imageCart = (ImageView) viewRow
						.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoCart.m_prdImageUrl, imageCart,
						options, animateFirstListener);
				layoutCartList.addView(viewRow);
				cartListViews.put(infoCart.m_strCartno, viewRow);

				LinearLayout btnLayout = (LinearLayout) viewRow .findViewById(R.id.btnLayout);
				Button btnLeft = (Button) btnLayout.findViewById(R.id.btn_Left);
				Button btnRight = (Button) btnLayout .findViewById(R.id.btn_Right);
				btnLeft.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnLeft.setTag(R.string.TAG_KIND, 7);
				btnLeft.setTag(R.string.TAG_INDEX1, i);
				btnRight.setTag(R.string.TAG_CART_NO, infoCart.m_strCartno);
				btnRight.setTag(R.string.TAG_KIND, 7);
				btnRight.setTag(R.string.TAG_INDEX1, i);

				btnLeft.setText("상세보기");
				btnRight.setText("수량변경");

				if (infoCart.m_bOrdcntmdgb) {
					btnRight.setVisibility(View.VISIBLE);
				} else {
					btnRight.setVisibility(View.GONE);
				}

				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_CART_NO, infoCart.m_strCartno);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_KIND, 7);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_INDEX1, i);

				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// startDetailShowActivity sends calendars to CartDetailCalendarActivity
						// without a key_type extra.
						curType = TYPE_CALENDARCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RelativeLayout viewRow = (RelativeLayout) v.getParent().getParent();
						final int curIndex = (Integer) v.getTag(R.string.TAG_INDEX1);

						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoCart.m_strCartno);
						dialog.m_CurrentCount = m_vtCalendarCarts.get(
								curIndex).m_nPrintCount;
						final int tempOrderCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog prevDialog = (OrderCountChangeDialog) arg0;
								if (prevDialog.m_CurrentCount == tempOrderCount) {
									return;
								}
								InfoCalendarCart infoPrint = m_vtCalendarCarts .get(curIndex);
								String strOrderCount = infoPrint.m_strQtyTitle.replaceFirst("^\\d+", "");
								infoPrint.m_nPrintCount = prevDialog.m_CurrentCount;
								infoPrint.m_strQtyTitle = infoPrint.m_nPrintCount + strOrderCount;
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount	* infoPrint.m_lPriceUnit;
								((TextView) viewRow .findViewById(R.id.txtPrdNameAndCount))
										.setText(infoPrint.m_strCalNm
												+ " "
												+ String.format(
														"%d",
														infoPrint.m_nPrintCount)
												+ strOrderCount);
								((TextView) viewRow.findViewById(R.id.txtSpec))
										.setText(m_df
												.format(infoPrint.m_lPriceSum)
												+ "원");

								// Same difference rule, applied to the calendar total.
								if (infoPrint.isChecked)
									m_lCalenderCost += (infoPrint.m_nPrintCount - tempOrderCount)
											* infoPrint.m_lPriceUnit;
								refreshTotalPrice();
							}
						});
						dialog.show();
					}
				});

				viewRow.findViewById(R.id.layoutCartRow).setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								curType = TYPE_CALENDARCART;
								strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
								curGoType = TYPE_GO_DETAIL;
							}
						});

				CheckBox checkBox = (CheckBox) viewRow.findViewById(R.id.checkBox);
				checkBox.setChecked(infoCart.isChecked);
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_CALENDARCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCheckView(v);
					}
				});
			}

			// 케이스 장바구니
			if (m_vtCaseCarts.size() > 0) {
				// For the case category the spacer comes before its title row. The calendar rows
				// above end without their own spacer.
				View view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20));
				layoutCartList.addView(view);
			}

			if (m_vtCaseCarts.size() > 0) addTopTitleView(layoutCartList, mLayoutInflater, TYPE_CASECART);
			for (int i = 0; i < m_vtCaseCarts.size(); i++) {
				// Case rows store their cart number in m_nCartNumber as a string, like print rows,
				// and use it for tags, map keys and deletion matching.
				final InfoCaseCart infoCart = m_vtCaseCarts.elementAt(i);

				View viewRow = mLayoutInflater.inflate(R.layout.row_cart_list_new, null);
				viewRow.setTag(R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				viewRow.setTag(R.string.TAG_KIND, 8);
				viewRow.setTag(R.string.TAG_INDEX1, i);

				if (i == m_vtCaseCarts.size() - 1) viewRow .findViewById(R.id.layoutDivider).setVisibility(View.GONE);

				TextView txtPrdName = (TextView) viewRow.findViewById(R.id.txtPrdNameAndCount);
				txtPrdName.setText(infoCart.m_strPrdName + " " + infoCart.m_strQtyTitle);

				((TextView) viewRow.findViewById(R.id.txtSpec)).setText(m_df.format(infoCart.m_lPriceSum) + "원");
				CheckBox box = (CheckBox) viewRow.findViewById(R.id.checkBox);
				box.setChecked(infoCart.isChecked);

				ImageView imageCart = (ImageView) viewRow.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoCart.m_prdImageUrl, imageCart, options, animateFirstListener);
				layoutCartList.addView(viewRow);
				cartListViews.put(infoCart.m_nCartNumber, viewRow);

				LinearLayout btnLayout = (LinearLayout) viewRow.findViewById(R.id.btnLayout);
				Button btnLeft = (Button) btnLayout.findViewById(R.id.btn_Left);
				Button btnRight = (Button) btnLayout .findViewById(R.id.btn_Right);
				btnLeft.setTag(R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				btnLeft.setTag(R.string.TAG_KIND, 8);
				btnLeft.setTag(R.string.TAG_INDEX1, i);
				btnRight.setTag(R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				btnRight.setTag(R.string.TAG_KIND, 8);
				btnRight.setTag(R.string.TAG_INDEX1, i);

				btnLeft.setText("상세보기");
				btnRight.setText("수량변경");

				if (infoCart.m_bOrdcntmdgb) {
					btnRight.setVisibility(View.VISIBLE);
				} else {
					btnRight.setVisibility(View.GONE);
				}

				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_CART_NO, infoCart.m_nCartNumber);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_KIND, 8);
				viewRow.findViewById(R.id.layoutCartRow).setTag(
						R.string.TAG_INDEX1, i);

				btnLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cases open CartDetailAlbumActivity with key_type 8, the same screen as
						// photo books.
						curType = TYPE_CASECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RelativeLayout viewRow = (RelativeLayout) v.getParent().getParent();
						final int curIndex = (Integer) v.getTag(R.string.TAG_INDEX1);

						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoCart.m_nCartNumber);
						dialog.m_CurrentCount = m_vtCaseCarts.get(curIndex).m_nPrintCount;
						final int tempOrderCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog prevDialog = (OrderCountChangeDialog) arg0;
								if (prevDialog.m_CurrentCount == tempOrderCount) {return;}
								InfoCaseCart infoPrint = m_vtCaseCarts.get(curIndex);
								String strOrderCount = infoPrint.m_strQtyTitle.replaceFirst("^\\d+", "");
								infoPrint.m_nPrintCount = prevDialog.m_CurrentCount;
								infoPrint.m_strQtyTitle = infoPrint.m_nPrintCount + strOrderCount;
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount
										* infoPrint.m_lPriceUnit;
								((TextView) viewRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " " + String.format("%d", infoPrint.m_nPrintCount) + strOrderCount);
								((TextView) viewRow .findViewById(R.id.txtSpec)).setText(m_df.format(infoPrint.m_lPriceSum) + "원");
								// Same difference rule, applied to the case total.
								if (infoPrint.isChecked)
									m_lCaseCost += (infoPrint.m_nPrintCount - tempOrderCount) * infoPrint.m_lPriceUnit;
								refreshTotalPrice();
							}
						});
						dialog.show();
					}
				});

				viewRow.findViewById(R.id.layoutCartRow).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						curType = TYPE_CASECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox) viewRow.findViewById(R.id.checkBox);
				checkBox.setChecked(infoCart.isChecked);
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_CASECART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCheckView(v);
					}
				});

			}

			if (m_vtCaseCarts.size() > 0) {
				View view = new View(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 20));
				layoutCartList.addView(view);
			}
		}
		
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.msg_err_response,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// totalView must be inflated before refreshTotalPrice, which finds its child views; it is
		// then added below the rows.
		totalView = mLayoutInflater.inflate(R.layout.row_cart_total, null);
		refreshTotalPrice();
		layoutCartList.addView(totalView);
		
		{
			View view = new View(this);
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20));
			layoutCartList.addView(view);
		}


		// add some notice description
		View cautionView = mLayoutInflater.inflate(R.layout.item_cart_caution, null);
		// The notice layout follows the totals and spacer in every non-empty cart.
		layoutCartList.addView(cautionView);

		
		// The add-on section is inflated each time, but it is added to the list only when add-on
		// products exist.
		View plusPrdView = mLayoutInflater.inflate(R.layout.row_cart_list_accessory, null);
		StaticGridView plusPrdGridView = (StaticGridView) plusPrdView.findViewById(R.id.plusPrdGridView);

        // With no add-ons, the header and grid are hidden and the inflated view is never added.
        if(m_vtPlusPrds.size() == 0) {
			plusPrdView.findViewById(R.id.textPlusPrdTop).setVisibility(View.GONE);
			plusPrdGridView.setVisibility(View.GONE);
		}
		else {
			// The grid reuses the one adapter created in onCreate, so tick state held in
			// prdIdxList and the accessory total carries over across rebuilds.
			plusPrdGridView.setAdapter(plusPrdAdapter);
			layoutCartList.addView(plusPrdView);
		}
	
	}

	/**
	 * Null until the first showList that reaches the totals step. refreshTotalPrice dereferences
	 * it, so it must only be called after such a showList.
	 */
	private View totalView = null;
	
	/**
	 * Shows each category's total row only when that category has rows, writes every category
	 * total, and writes their sum as the grand total.
	 */
	public void refreshTotalPrice() {
		DecimalFormat df = new DecimalFormat("#,##0");
		if (m_vtPrintCarts.size() == 0)	totalView.findViewById(R.id.llTotalPrint).setVisibility(View.GONE);
		else totalView.findViewById(R.id.llTotalPrint).setVisibility(View.VISIBLE);
		((TextView) totalView.findViewById(R.id.text_totalPrint)).setText(df.format(m_lPrintCartCost) + "원");
		

		if (m_vtFrameCarts.size() == 0)	totalView.findViewById(R.id.llTotalFrame).setVisibility(View.GONE);
		else totalView.findViewById(R.id.llTotalFrame).setVisibility(View.VISIBLE);
		((TextView) totalView.findViewById(R.id.text_totalFrame)).setText(df.format(m_lFrameCartCost) + "원");
		
		if (m_vtSimpleBookCarts.size() == 0) totalView.findViewById(R.id.llTotalSimpleBook).setVisibility(View.GONE);
		else totalView.findViewById(R.id.llTotalSimpleBook).setVisibility(View.VISIBLE);
		((TextView) totalView.findViewById(R.id.text_totalSMBook)).setText(df.format(m_lBookCartCost) + "원");

		if (m_vtAccessoryCarts.size() == 0)	totalView.findViewById(R.id.llTotalAccessory).setVisibility(View.GONE);
		else totalView.findViewById(R.id.llTotalAccessory).setVisibility(View.VISIBLE);
		((TextView) totalView.findViewById(R.id.text_totalAccessory)).setText(df.format(m_lAccessoryCartCost) + "원");
		

		if (m_vtCalendarCarts.size() == 0) totalView.findViewById(R.id.llTotalCalendar).setVisibility(View.GONE);
		else totalView.findViewById(R.id.llTotalCalendar).setVisibility(View.VISIBLE);
		((TextView) totalView.findViewById(R.id.text_totalCalender)).setText(df.format(m_lCalenderCost) + "원");


		if (m_vtCaseCarts.size() == 0) totalView.findViewById(R.id.llTotalCase).setVisibility(View.GONE);
		else totalView.findViewById(R.id.llTotalCase).setVisibility(View.VISIBLE);
		((TextView) totalView.findViewById(R.id.text_totalCase)).setText(df.format(m_lCaseCost) + "원");
		
		// Example: print 7,500 and frame 12,000 with the other totals at 0 show "19,500원" as the
		// grand total.
		long totalCost = m_lPrintCartCost +  m_lAccessoryCartCost + m_lCalenderCost + m_lCaseCost + m_lFrameCartCost + m_lBookCartCost;
		((TextView) totalView.findViewById(R.id.text_total_price)).setText(df.format(totalCost) + "원");

	}

	/**
	 * Fades in each image URI the first time it loads and shows it directly afterwards.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares one record of shown URIs for
		 * the life of the process, and loader callbacks may add to it safely.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade, applied once per URI; later loads of the same URI appear
					// immediately.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Inflates a category title row whose checkbox shows the label and reflects whether all rows
	 * are ticked. Clicking it ticks or unticks every row in that category. The title row is
	 * registered in cartListViews under its label.
	 */
	public void addTopTitleView(LinearLayout layoutCartList,
			LayoutInflater mLayoutInflater, int _nType) {
		View viewPrintCart = mLayoutInflater.inflate(R.layout.row_cart_list_top, null);

		CheckBox box = (CheckBox) viewPrintCart.findViewById(R.id.checkBox);
		box.setText(typeStringArray[_nType]);
		// Starts ticked when every row of the category is ticked; getTitleCheckboxStatus also
		// returns true for an empty category.
		box.setChecked(getTitleCheckboxStatus(_nType));
		box.setTag(R.string.TAG_KIND, _nType);
		
		cartListViews.put(typeStringArray[_nType], viewPrintCart);

		switch (_nType) {
		
		case TYPE_PRINTCART: {
			box.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled when onClick runs, so this is the state the
					// user asked for.
					boolean bChecked = ((CheckBox) v).isChecked();
					for(int i = 0 ; i < m_vtPrintCarts.size() ; i ++) {
						InfoPrintCart cart = m_vtPrintCarts.elementAt(i);
						// Rows already in the target state are skipped, so each price is added or
						// removed once. Example: A 1,000 ticked and B 2,000 unticked; ticking the
						// title adds only 2,000.
						if(cart.isChecked == bChecked) continue;
						cart.isChecked = bChecked;
						if(bChecked) m_lPrintCartCost += cart.m_lPriceSum;
						else m_lPrintCartCost -= cart.m_lPriceSum;
						
						// Looks up the row view registered by showList so its checkbox matches the
						// model. setChecked does not fire the row's click handler.
						View cartView = cartListViews.get(cart.m_nCartNumber);
						CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
						box.setChecked(bChecked);
						// Called for each changed row, so the totals view tracks every step.
						refreshTotalPrice();
					}				
					
				}
			});
		}
			break;
		case TYPE_FRAMECART: {
			box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean bChecked = ((CheckBox) v).isChecked();
					for(int i = 0 ; i < m_vtFrameCarts.size() ; i ++) {
						InfoFrameCart cart = m_vtFrameCarts.elementAt(i);
						if(cart.isChecked == bChecked) continue;
						cart.isChecked = bChecked;
						if(bChecked) m_lFrameCartCost += cart.m_lPriceSum;
						else m_lFrameCartCost -= cart.m_lPriceSum;
						
						View cartView = cartListViews.get(cart.m_strCartno);
						CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
						box.setChecked(bChecked);
						refreshTotalPrice();
					}				
					
				}
			});
		}
			break;
		case TYPE_ACCESSORYCART: {
			box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean bChecked = ((CheckBox) v).isChecked();
					for(int i = 0 ; i < m_vtAccessoryCarts.size() ; i ++) {
						InfoAccessoryCart cart = m_vtAccessoryCarts.elementAt(i);
						if(cart.isChecked == bChecked) continue;
						cart.isChecked = bChecked;
						if(bChecked) m_lAccessoryCartCost += cart.m_lPriceSum;
						else m_lAccessoryCartCost -= cart.m_lPriceSum;
						
						View cartView = cartListViews.get(cart.m_strCartno);
						CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
						box.setChecked(bChecked);
						refreshTotalPrice();
					}				
					
				}
			});
		}
			break;
		case TYPE_PHOTOBOOKCART: {
			box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean bChecked = ((CheckBox) v).isChecked();
					for(int i = 0 ; i < m_vtSimpleBookCarts.size() ; i ++) {
						InfoSimpleBookCart cart = m_vtSimpleBookCarts.elementAt(i);
						if(cart.isChecked == bChecked) continue;
						cart.isChecked = bChecked;
						if(bChecked) m_lBookCartCost += cart.m_lPriceSum;
						else m_lBookCartCost -= cart.m_lPriceSum;
						
						View cartView = cartListViews.get(cart.m_strCartno);
						CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
						box.setChecked(bChecked);
						refreshTotalPrice();
					}				
					
				}
			});
		}
			break;
		case TYPE_CALENDARCART: {
			box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean bChecked = ((CheckBox) v).isChecked();
					for(int i = 0 ; i < m_vtCalendarCarts.size() ; i ++) {
						InfoCalendarCart cart = m_vtCalendarCarts.elementAt(i);
						if(cart.isChecked == bChecked) continue;
						cart.isChecked = bChecked;
						if(bChecked) m_lCalenderCost += cart.m_lPriceSum;
						else m_lCalenderCost -= cart.m_lPriceSum;
						
						View cartView = cartListViews.get(cart.m_strCartno);
						CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
						box.setChecked(bChecked);
						refreshTotalPrice();
					}				
					
				}
			});
		}
			break;
		case TYPE_CASECART: {
			box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean bChecked = ((CheckBox) v).isChecked();
					for(int i = 0 ; i < m_vtCaseCarts.size() ; i ++) {
						InfoCaseCart cart = m_vtCaseCarts.elementAt(i);
						if(cart.isChecked == bChecked) continue;
						cart.isChecked = bChecked;
						if(bChecked) m_lCaseCost += cart.m_lPriceSum;
						else m_lCaseCost -= cart.m_lPriceSum;
						
						View cartView = cartListViews.get(cart.m_nCartNumber);
						CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
						box.setChecked(bChecked);
						refreshTotalPrice();
					}				
					
				}
			});
		}
			break;

		}

		layoutCartList.addView(viewPrintCart);
	
	}
	
	
	/**
	 * ANDs isChecked over the category's rows starting from true. An empty category or an unknown
	 * type gives true. Example: ticked, unticked, ticked gives false.
	 */
	public boolean getTitleCheckboxStatus(int _nType) {
		boolean bChecked = true;
		if(_nType == 0) {
			for(int i = 0 ; i < m_vtPrintCarts.size() ; i++) {
				bChecked &= m_vtPrintCarts.get(i).isChecked; 
			}
		} else if (_nType == 1) {
			for(int i = 0 ; i < m_vtFrameCarts.size() ; i++) {
				bChecked &= m_vtFrameCarts.get(i).isChecked; 	
			}
		} else if (_nType == 2) {
			for(int i = 0 ; i < m_vtAccessoryCarts.size() ; i++) {
				bChecked &= m_vtAccessoryCarts.get(i).isChecked; 
			}
		} else if (_nType == 3) {
			for(int i = 0 ; i < m_vtSimpleBookCarts.size() ; i++) {
				bChecked &= m_vtSimpleBookCarts.get(i).isChecked;  
			}
		} else if (_nType == 4) { 
			for(int i = 0 ; i < m_vtCalendarCarts.size() ; i++) {
				bChecked &= m_vtCalendarCarts.get(i).isChecked; 
			}
		} else if (_nType == 5) {
			for(int i = 0 ; i < m_vtCaseCarts.size() ; i++) {
				bChecked &= m_vtCaseCarts.get(i).isChecked; 
			}
		}
	
		return bChecked;
	}
	
	/**
	 * Opens the detail screen for the row recorded in curType and strCartNo, passing the cart
	 * number as key_del_seq and the source as key_from_where.
	 */
	private void startDetailShowActivity() {
		// Nothing happens until a row has set both the category and the cart number.
		if(curType == -1 || strCartNo.equals(""))  return;
		if (curType == TYPE_PRINTCART) {
			Intent intentPrintDetail = new Intent(this, CartDetailPrintActivity.class);
			intentPrintDetail.putExtra("key_del_seq", strCartNo);
			// Print and pack screens both get key_type 0; frame gets 3, accessory 5, book 6 and
			// case 8.
			intentPrintDetail.putExtra("key_type", 0);
			intentPrintDetail.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			// Called before startActivity with zero animations to request no transition.
			overridePendingTransition(0,0);
			startActivity(intentPrintDetail);
		} else if(curType == TYPE_PRINTPACKCART) {
			Intent intentPrintDetail = new Intent(this,	CartDetailPackActivity.class);
			intentPrintDetail.putExtra("key_del_seq", strCartNo);
			intentPrintDetail.putExtra("key_type", 0);
			intentPrintDetail.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intentPrintDetail);
		} else if (curType == TYPE_FRAMECART) {
			Intent intent = new Intent(this, CartDetailOtherActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 3);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		} else if (curType == TYPE_ACCESSORYCART) {
			Intent intent = new Intent(this, CartDetailOtherActivity.class); 
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 5);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0, 0); 
			startActivity(intent);
		} else if (curType == TYPE_PHOTOBOOKCART) {
			Intent intent = new Intent(this, CartDetailAlbumActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 6);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0, 0);
			startActivity(intent);
		} else if (curType == TYPE_CALENDARCART) {
			Intent intent = new Intent(this, CartDetailCalendarActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0, 0);
			startActivity(intent);
		} else if (curType == TYPE_CASECART) {
			Intent intent = new Intent(this, CartDetailAlbumActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 8);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0, 0);
			startActivity(intent);
		}
			
	}

	
	/**
	 * Toggles one row's tick from its checkbox, moves that category's total by the row's price,
	 * syncs the category title checkbox, and repaints totals.
	 */
	private void setCheckView(View v) {
		// Every exception is swallowed. If one occurs after the toggle, for example when the title
		// lookup fails, the model changes but the totals view is not refreshed.
		try {
			// Both tags must be Strings of decimal numbers, as the row loops in showList store
			// them.
			int nKind = Integer.parseInt((String) v.getTag(R.string.TAG_KIND));
			int nIndex1 = Integer.parseInt((String) v
					.getTag(R.string.TAG_INDEX1));
			if (nKind == TYPE_PRINTCART) {
				InfoPrintCart infoCart = m_vtPrintCarts.get(nIndex1);
				// The model is flipped and the checkbox set from it, so box and model agree even
				// if they differed. Example: ticking a 4,500 row raises the print total by 4,500.
				infoCart.isChecked = !infoCart.isChecked;
				if (infoCart.isChecked) {
					((CheckBox) v).setChecked(true);
					m_lPrintCartCost += infoCart.m_lPriceSum;
				} else {
					((CheckBox) v).setChecked(false);
					m_lPrintCartCost -= infoCart.m_lPriceSum;
				}

			} else if (nKind == TYPE_FRAMECART) {
				InfoFrameCart infoCart = m_vtFrameCarts.get(nIndex1);
				infoCart.isChecked = !infoCart.isChecked;
				if (infoCart.isChecked) {
					((CheckBox) v).setChecked(true);
					m_lFrameCartCost += infoCart.m_lPriceSum;
				} else {
					((CheckBox) v).setChecked(false);
					m_lFrameCartCost -= infoCart.m_lPriceSum;
				}

			} else if (nKind == TYPE_ACCESSORYCART) {
				InfoAccessoryCart infoCart = m_vtAccessoryCarts.get(nIndex1);
				infoCart.isChecked = !infoCart.isChecked;
				if (infoCart.isChecked) {
					((CheckBox) v).setChecked(true);
					m_lAccessoryCartCost += infoCart.m_lPriceSum;
				} else {
					((CheckBox) v).setChecked(false);
					m_lAccessoryCartCost -= infoCart.m_lPriceSum;
				}

			} else if (nKind == TYPE_PHOTOBOOKCART) {
				InfoSimpleBookCart infoCart = m_vtSimpleBookCarts.get(nIndex1);
				infoCart.isChecked = !infoCart.isChecked;
				if (infoCart.isChecked) {
					((CheckBox) v).setChecked(true);
					m_lBookCartCost += infoCart.m_lPriceSum;
				} else {
					((CheckBox) v).setChecked(false);
					m_lBookCartCost -= infoCart.m_lPriceSum;
				}

			} else if (nKind == TYPE_CALENDARCART) {
				InfoCalendarCart infoCart = m_vtCalendarCarts.get(nIndex1);
				infoCart.isChecked = !infoCart.isChecked;
				if (infoCart.isChecked) {
					((CheckBox) v).setChecked(true);
					m_lCalenderCost += infoCart.m_lPriceSum;
				} else {
					((CheckBox) v).setChecked(false);
					m_lCalenderCost -= infoCart.m_lPriceSum;
				}

			} else if (nKind == TYPE_CASECART) {
				InfoCaseCart infoCart = m_vtCaseCarts.get(nIndex1);
				infoCart.isChecked = !infoCart.isChecked;
				if (infoCart.isChecked) {
					((CheckBox) v).setChecked(true);
					m_lCaseCost += infoCart.m_lPriceSum;
				} else {
					((CheckBox) v).setChecked(false);
					m_lCaseCost -= infoCart.m_lPriceSum;
				}

			}
			
			{
				// The title row is found through its label key and re-evaluated, so unticking one
				// row clears the title tick and ticking the last unticked row sets it.
				View cartView = cartListViews.get(typeStringArray[nKind]);
				CheckBox box = (CheckBox) cartView.findViewById(R.id.checkBox);
				box.setChecked(getTitleCheckboxStatus(nKind));
			}
			
			refreshTotalPrice();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Holds one frame cart row parsed from JSON. Defaults are set first; any missing or mistyped
	 * key ends parsing with m_bOk false, and fields read before the failure keep their values.
	 * Rows start ticked.
	 */
	private class InfoFrameCart {
		public String m_strPrdName;
		public String m_strOption;
		public int m_nPrintCountOld;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public String m_strCartno;
		public String m_prdImageUrl;
		public boolean m_bOrdcntmdgb;
		public String m_strQtyTitle;
		public boolean m_bOk;
	 

		public boolean isChecked = true; 

		public InfoFrameCart(JSONObject jsonobj) {

			m_strPrdName = "";
			m_strOption = "";
			m_lPriceUnit = 0;
			m_nPrintCountOld = 0;
			m_nPrintCount = 0;
			m_lPriceSum = 0;
			m_strCartno = "";
			m_prdImageUrl = "";
			m_bOrdcntmdgb = false;
			m_strQtyTitle = "";
			m_bOk = false;

			try {
				m_strPrdName = jsonobj.getString("prdname");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_nPrintCountOld = m_nPrintCount;
				m_lPriceSum = jsonobj.getLong("price");
				m_strOption = jsonobj.getString("option");
				// cartno is read as an int and stored as its decimal string, for example 1042
				// becomes "1042"; that form goes into comma lists and map keys.
				m_strCartno = Integer.toString(jsonobj .getInt("cartno"));
				// Only the exact value "Y" enables the quantity button.
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj .getString("qtytitle");
				m_bOk = true;
			} catch (Exception e) {
                e.printStackTrace();
				m_bOk = false;
			}
		}

	}

	/**
	 * Accessory row holder with the same keys and failure rule as the frame holder; it prints no
	 * stack trace on failure.
	 */
	private class InfoAccessoryCart {
		public int m_nPrintCountOld;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public String m_strCartno;
		public boolean m_bOrdcntmdgb;
		public String m_prdImageUrl;
		public String m_strQtyTitle;
		public String m_strPrdName;
		public String m_strOption;
		public boolean m_bOk;

		public boolean isChecked = true;

		public InfoAccessoryCart(JSONObject jsonobj) {
			m_nPrintCountOld = 0;
			m_strPrdName = "";
			m_strOption = "";
			m_lPriceUnit = 0;
			m_nPrintCountOld = 0;
			m_nPrintCount = 0;
			m_lPriceSum = 0;
			m_strCartno = "";
			m_bOrdcntmdgb = false;
			m_prdImageUrl = "";
			m_strQtyTitle = "";
			m_bOk = false;

			try {
				m_strPrdName = jsonobj.getString("prdname");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_lPriceSum = jsonobj.getLong("price");
				m_strOption = jsonobj.getString("option");
				m_nPrintCountOld = m_nPrintCount;
				m_strCartno = Integer.toString(jsonobj .getInt("cartno"));
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj .getString("qtytitle");
				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}
		}
	}

	/**
	 * Photo book row holder. It also reads bookname and pageaddprice; m_strBookTitle gets no
	 * default, so it stays null when bookname is missing.
	 */
	private class InfoSimpleBookCart {
		public String m_strCalType;
		public int m_nPrintCountOld;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public long m_lPageAddPrice;
		public String m_strCartno;
		public String m_strBookTitle;
		public boolean m_bOrdcntmdgb;
		public String m_prdImageUrl;
		public String m_strQtyTitle;
		public String m_strPrdName;
		public boolean m_bOk;

		public boolean isChecked = true;

		public InfoSimpleBookCart(JSONObject jsonobj) {
			m_nPrintCountOld = 0;
			m_strPrdName = "";
			m_lPriceUnit = 0;
			m_nPrintCountOld = 0;
			m_nPrintCount = 0;
			m_lPriceSum = 0;
			m_lPageAddPrice = 0;
			m_strCartno = "";
			m_bOrdcntmdgb = false;
			m_prdImageUrl = "";
			m_strQtyTitle = "";
			m_bOk = false;

			try {
				m_strBookTitle = jsonobj.getString("bookname");
				m_strPrdName = jsonobj.getString("prdname");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_lPriceSum = jsonobj.getLong("price");
				m_lPageAddPrice = jsonobj.getLong("pageaddprice");
				m_nPrintCountOld = m_nPrintCount;
				m_strCartno = Integer.toString(jsonobj .getInt("cartno"));
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj .getString("qtytitle");
				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}
		}
	}


	/**
	 * Book row holder that reads booktitle and addprice instead of bookname and pageaddprice.
	 * m_strPrdName has no default and stays null if prdname is missing.
	 */
	private class InfoDesignBookCart {
		public String m_strPrdName;
		public String m_strBookTitle;
		public int m_nPrintCountOld;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public long m_lPageAddPrice;
		public String m_strCartno;
		public boolean m_bOrdcntmdgb;
		public String m_prdImageUrl;
		public String m_strQtyTitle;
		public boolean m_bOk;

		public boolean isChecked = true;

		public InfoDesignBookCart(JSONObject jsonobj) {
			m_nPrintCountOld = 0;
			m_lPriceUnit = 0;
			m_nPrintCountOld = 0;
			m_nPrintCount = 0;
			m_lPriceSum = 0;
			m_lPageAddPrice = 0;
			m_strCartno = "";
			m_bOrdcntmdgb = false;
			m_prdImageUrl = "";
			m_strQtyTitle = "";
			m_bOk = false;

			try {
				m_strPrdName = jsonobj.getString("prdname");
				m_strBookTitle = jsonobj.getString("booktitle");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_lPriceSum = jsonobj.getLong("price");
				m_nPrintCountOld = m_nPrintCount;
				m_strCartno = Integer.toString(jsonobj .getInt("cartno"));
				m_lPageAddPrice = jsonobj.getLong("addprice");
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj .getString("qtytitle");

				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}

		}

	}

	/**
	 * Calendar row holder. It reads cartno first, then calnm as the display name and caltype;
	 * neither of those two has a default.
	 */
	private class InfoCalendarCart {
		public String m_strCalNm;
		public String m_strCalType;
		public int m_nPrintCountOld;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public String m_strCartno;
		public boolean m_bOrdcntmdgb;
		public String m_prdImageUrl;
		public String m_strQtyTitle;
		public boolean m_bOk;

		public boolean isChecked = true;

		public InfoCalendarCart(JSONObject jsonobj) {
			m_nPrintCountOld = 0;
			m_lPriceUnit = 0;
			m_nPrintCountOld = 0;
			m_nPrintCount = 0;
			m_lPriceSum = 0;
			m_strCartno = "";
			m_bOrdcntmdgb = false;
			m_prdImageUrl = "";
			m_strQtyTitle = "";

			m_bOk = false;

			try {
				m_strCartno = Integer.toString(jsonobj .getInt("cartno"));
				m_strCalNm = jsonobj.getString("calnm");
				m_strCalType = jsonobj.getString("caltype");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_lPriceSum = jsonobj.getLong("price");
				m_nPrintCountOld = m_nPrintCount;
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj .getString("qtytitle");
				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}

		}
	}

	/**
	 * Case row holder. It keeps the cart number as a string in m_nCartNumber and has no saved old
	 * count; the failure rule is the same as the other holders.
	 */
	public class InfoCaseCart {
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public String m_nCartNumber;
		public boolean m_bOrdcntmdgb;
		public String m_prdImageUrl;
		public String m_strPrdName;
		public String m_strQtyTitle;
		public boolean m_bOk;

		public int m_nPrintCount;

		public boolean isChecked = true;

		public InfoCaseCart(JSONObject jsonobj) {
			m_strPrdName = "";
			m_lPriceUnit = 0;
			m_nPrintCount = 0;
			m_lPriceSum = 0;
			m_nCartNumber = "";
			m_bOrdcntmdgb = false;
			m_prdImageUrl = "";
			m_strQtyTitle = "";

			m_bOk = false;

			try {
				m_strPrdName = jsonobj.getString("prdname");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_lPriceSum = jsonobj.getLong("price");
				m_nCartNumber = Integer.toString(jsonobj .getInt("cartno"));
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj .getString("qtytitle");

				m_bOk = true;
			} catch (Exception e) {
				m_bOk = false;
			}

		}

	}

	
	/**
	 * Book row holder with the same key set as InfoDesignBookCart, printing a stack trace when
	 * parsing fails.
	 */
	private class InfoFlipBookCart {

		public String m_strPrdName;
		public String m_strBookTitle;
		public long m_lPageAddPrice;
		public int m_nPrintCountOld;
		public int m_nPrintCount;
		public long m_lPriceUnit;
		public long m_lPriceSum;
		public boolean m_bOrdcntmdgb;
		public String m_prdImageUrl;
		public String m_strQtyTitle;
		public String m_strCartno;
		public boolean m_bOk;
		public boolean isChecked = true;

		public InfoFlipBookCart(JSONObject jsonobj) {
			m_lPageAddPrice = 0;
			m_nPrintCountOld = 0;
			m_nPrintCount = 0;
			m_lPriceUnit = 0;
			m_lPriceSum = 0;
			m_strCartno = "";
			m_prdImageUrl = "";
			m_bOrdcntmdgb = false;
			m_strQtyTitle = "";
			m_bOk = false;

			try {
				m_strPrdName = jsonobj.getString("prdname");
				m_strBookTitle = jsonobj.getString("booktitle");
				m_lPageAddPrice = jsonobj.getLong("addprice");
				m_lPriceUnit = jsonobj.getLong("cost");
				m_nPrintCount = jsonobj.getInt("ordcnt");
				m_lPriceSum = jsonobj.getLong("price");
				m_nPrintCountOld = m_nPrintCount;
				m_strCartno = Integer.toString(jsonobj.getInt("cartno"));
				m_bOrdcntmdgb = jsonobj.getString("ordcntmdgb").equals("Y");
				m_prdImageUrl = jsonobj.getString("prdimg");
				m_strQtyTitle = jsonobj.getString("qtytitle");
				m_bOk = true;
			} catch (Exception e) {
                e.printStackTrace();
				m_bOk = false;
			}
		}

	}

	/**
	 * Adds the ticked add-on products to an order that already exists, then moves to the
	 * shipping-info screen on success.
	 */
	private class TaskPlusToCart extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		/**
		 * Must be set by the caller before execute, because onPreExecute reads it into the OrdNo
		 * parameter.
		 */
		String m_OrderNo = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Comma-separated pidx list, for example "3,7".
			String strPlusNo = getCheckedPlusNo();
			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("OrdNo", m_OrderNo));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("PIdx", strPlusNo));
			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe
						.getUserID(CartListNewActivity.this)));
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
						"https://app.printshop.example:8443/API2/PlusToCart.asp", m_paramList);
			} catch (Exception e) {
                e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the activity-level dialog that TaskCartToOrder left open while this task
			// ran.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(CartListNewActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject paramset = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String strResult = paramset.getString("rt");
				if (strResult.equals("success")) {
					// startInputCarryInfoActivity also finishes this screen.
					startInputCarryInfoActivity(m_OrderNo);
				} else {
					String strErrMsg = paramset.getString("rtmsg");
					Toast.makeText(CartListNewActivity.this, strErrMsg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
                e.printStackTrace();
				Toast.makeText(CartListNewActivity.this,
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Turns the given cart numbers into an order on the server. With no ticked add-ons it goes
	 * straight to the shipping-info screen; otherwise it chains TaskPlusToCart with the new order
	 * number.
	 */
	public class TaskCartToOrder extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		String m_strCartNo = "";

		public TaskCartToOrder(String strCartNo) {
			m_strCartNo = strCartNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Uses the activity-level dialog, so TaskPlusToCart can dismiss it later.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(CartListNewActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat) getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe
						.getUserID(CartListNewActivity.this)));
			}

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
						"https://app.printshop.example:8443/API2/CartToOrder.asp", m_paramList);
			} catch (Exception e) {
                e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A request failure only toasts and dismisses the dialog; the cart screen stays open.
			if (m_bIsFailed) {
				Toast.makeText(CartListNewActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				m_dlgWait = null;
				return;
			}

			try {
				JSONObject paramset = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String strResult = paramset.getString("rt");
				if (strResult.equals("success")) {
					String strOrderNo = paramset.getString("ordno");
					paramset.getLong("totalprice");

					// Without add-ons the dialog is closed here; with add-ons it stays up until
					// TaskPlusToCart finishes.
					if (prdIdxList.isEmpty()) {
						if (m_dlgWait != null) {
							m_dlgWait.dismiss();
						}
						m_dlgWait = null;
						startInputCarryInfoActivity(strOrderNo);
					} else {
						TaskPlusToCart taskPlusToCart = new TaskPlusToCart();
						// Set after construction but before execute, which is the order
						// TaskPlusToCart requires.
						taskPlusToCart.m_OrderNo = strOrderNo;
						taskPlusToCart.execute();
					}


				} else {
					String strErrMsg = paramset.getString("rtmsg");
					Toast.makeText(CartListNewActivity.this, strErrMsg,
							Toast.LENGTH_SHORT).show();
					if (m_dlgWait != null) {
						m_dlgWait.dismiss();
					}
					m_dlgWait = null;
				}

			} catch (Exception e) {
                e.printStackTrace();
				if (m_dlgWait != null) {
					m_dlgWait.dismiss();
				}
				m_dlgWait = null;
				Toast.makeText(CartListNewActivity.this,
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();

			}

		}
	}

	/**
	 * Loads the whole cart, parses each flagged category, and rebuilds the list.
	 */
	private class TaskGetCartList extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_dlgWait = new ProgressDialog(CartListNewActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// Counts, totals and vectors are reset on the UI thread before the request, so parsing
			// appends to empty state and a reload never doubles rows.
			m_nPrintCartCnt = 0;
			m_lPrintCartCost = 0;
			m_vtPrintCarts.clear();
			m_nFrameCartCnt = 0;
			m_lFrameCartCost = 0;
			m_vtFrameCarts.clear();
			m_nAccessoryCartCnt = 0;
			m_lAccessoryCartCost = 0;
			m_vtAccessoryCarts.clear();
			m_nBookCartCnt = 0;
			m_lBookCartCost = 0;
			m_vtSimpleBookCarts.clear();
			m_nCalendarCartCnt = 0;
			m_lCalenderCost = 0;
			m_vtCalendarCarts.clear();
			m_nCaseCartCnt = 0;
			m_lCaseCost = 0;
			m_vtCaseCarts.clear();

			GlobalStat globalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));

			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe
						.getUserID(CartListNewActivity.this)));
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
						"https://app.printshop.example:8443/API2/CartList.asp", m_paramList);
				// Logs the raw response at error level.
				Log.e(CartListNewActivity.class.getSimpleName(), m_strRep);
			} catch (Exception e) {
                e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject rootObject = new JSONObject(m_strRep);
				JSONObject paramset = rootObject.getJSONObject("paramset");

				String strResult = paramset.getString("rt");
				// On a non-success result the cleared vectors make showList show the empty
				// layouts; a toast follows unless the message equals the one specific text
				// compared below.
				if (!strResult.equals("success")) {
					String strRepMsg = paramset.getString("rtmsg");
					showList();

					if (strRepMsg .equals("장바구니가 존재하지 않습니다.")) {
					} else {
						Toast.makeText(CartListNewActivity.this, strRepMsg, Toast.LENGTH_SHORT).show();
					}
					return;
				}

				{

					// Each category flag is read with getString, so a missing flag throws into the
					// catch, which toasts and finishes.
					if (paramset.getString("printgb").equals("Y")) {
						JSONArray jsonArray = paramset.getJSONArray("printinfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.getJSONObject(i);
							InfoPrintCart infoPrint = new InfoPrintCart(jsonobj);
							if (infoPrint.m_bOk) {
								m_vtPrintCarts.add(infoPrint);
								m_nPrintCartCnt += infoPrint.m_nPrintCount;
								m_lPrintCartCost += infoPrint.m_lPriceSum;
							}
						}
					}

					if (paramset.getString("framegb").equals("Y")) {
						JSONArray jsonArray = paramset
								.getJSONArray("frameinfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.getJSONObject(i);
							InfoFrameCart infoFrame = new InfoFrameCart(
									jsonobj);
							if (infoFrame.m_bOk) {
								m_vtFrameCarts.add(infoFrame);
								m_nFrameCartCnt += infoFrame.m_nPrintCount;
								m_lFrameCartCost += infoFrame.m_lPriceSum;
							}
						}
						// The server's frameprice replaces the sum just built from the rows.
						// Example: rows of 5,000 and 7,000 sum to 12,000, then frameprice
						// overwrites it.
						m_lFrameCartCost = paramset.getLong("frameprice");
					}
					//엑세서리 장바구니 목록 파싱
					if (paramset.getString("shopgb").equals("Y")) {
						JSONArray jsonArray = paramset.getJSONArray("shopinfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.getJSONObject(i);
							InfoAccessoryCart infoAccessory = new InfoAccessoryCart(jsonobj);
							if (infoAccessory.m_bOk) {
								m_vtAccessoryCarts.add(infoAccessory);
								m_nAccessoryCartCnt += infoAccessory.m_nPrintCount;
								m_lAccessoryCartCost += infoAccessory.m_lPriceSum;
							}
						}

						// The accessory total is likewise replaced by shopprice.
						m_lAccessoryCartCost = paramset.getLong("shopprice");
					}
					if (paramset.getString("albumgb").equals("Y")) {
						JSONArray jsonArray = paramset.getJSONArray("albuminfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.getJSONObject(i);
							InfoSimpleBookCart infoBook = new InfoSimpleBookCart(jsonobj);
							if (infoBook.m_bOk) {
								m_vtSimpleBookCarts.add(infoBook);
								m_nBookCartCnt += infoBook.m_nPrintCount;
								m_lBookCartCost += infoBook.m_lPriceSum;
							}
						}

						// The book total is likewise replaced by albumprice.
						m_lBookCartCost = paramset.getLong("albumprice");
					}

					if (paramset.getString("calendargb").equals("Y")) {
						JSONArray jsonArray = paramset
								.getJSONArray("calendarinfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.getJSONObject(i);
							InfoCalendarCart infoCalendar = new InfoCalendarCart(
									jsonobj);
							if (infoCalendar.m_bOk) {
								m_vtCalendarCarts.add(infoCalendar);
								m_nCalendarCartCnt += infoCalendar.m_nPrintCount;
								// Calendar and case totals keep the sums built from their rows.
								m_lCalenderCost += infoCalendar.m_lPriceSum;
							}
						}
					}

					if (paramset.getString("phonegb").equals("Y")) {
						JSONArray jsonArray = paramset
								.getJSONArray("phoneinfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.getJSONObject(i);
							InfoCaseCart infoAccessory = new InfoCaseCart(
									jsonobj);
							if (infoAccessory.m_bOk) {
								m_vtCaseCarts.add(infoAccessory);
								m_nCaseCartCnt += infoAccessory.m_nPrintCount;
								m_lCaseCost += infoAccessory.m_lPriceSum;
							}
						}
					}

				}
				// Reached after all categories parse, so the list shows every row that parsed
				// fully.
				showList();


			} catch (Exception e) {
                e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();

			}

		}
	}

	/**
	 * Opens the shipping-info screen for the order number with no transition and finishes the cart
	 * screen.
	 */
	private void startInputCarryInfoActivity(String strOrderNo) {
		Intent intentCarryInfo = new Intent(this, InputCarryInfoActivity.class);
		intentCarryInfo.putExtra("key_order_no", strOrderNo);
		overridePendingTransition(0, 0);
		startActivity(intentCarryInfo);
		finish();
	}

	/**
	 * Does no background work; the branching happens in onPostExecute on the UI thread.
	 */
	private class TaskGoToOrder extends AsyncTask<Void, Void, Void> {

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(CartListNewActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);

			m_paramList = new ArrayList<NameValuePair>();

			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// Login type 0 goes to the login screen for a result; any other login type orders at
			// once, using goSelectType to pick the checked or the full cart number list.
			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 0) {
				Intent intent = new Intent(CartListNewActivity.this,
						CartLoginActivity.class);
				overridePendingTransition(0, 0);
				startActivityForResult(intent, REQ_CODE_CART_LOGIN);
			} else if (goSelectType == TYPE_SELECT_SOME) {
				new TaskCartToOrder(getCheckedCartNo()).execute();
			} else if (goSelectType == TYPE_SELECT_ALL) {
				new TaskCartToOrder(getAllCartNo()).execute();
			}

		}

	}

	/**
	 * After a login with login type 1, re-posts the cart list request. On success it starts
	 * TaskGoToOrder again, which now goes to TaskCartToOrder. The response is not parsed into the
	 * vectors, so the current ticks are kept.
	 */
	private class TaskGetCartListAfterLogin extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			GlobalStat globalStat = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));

			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe
						.getUserID(CartListNewActivity.this)));
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
						"https://app.printshop.example:8443/API2/CartList.asp", m_paramList);
			} catch (Exception e) {
                e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject rootObject = new JSONObject(m_strRep);
				JSONObject paramset = rootObject.getJSONObject("paramset");

				String strResult = paramset.getString("rt");
				if (strResult.equals("success")) {
					// The login type is no longer 0 here, so this second TaskGoToOrder creates the
					// order.
					new TaskGoToOrder().execute();
				} else {
					String strRepMsg = paramset.getString("rtmsg");
					Toast.makeText(CartListNewActivity.this, strRepMsg,
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
                e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}


	/**
	 * Request code for the login screen started from TaskGoToOrder.
	 */
	private int REQ_CODE_CART_LOGIN = 1;

	/**
	 * Handles only RESULT_OK from the login screen. Login type 1 re-checks the cart first; any
	 * other type orders the checked or all rows directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_CART_LOGIN) {
				if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
					new TaskGetCartListAfterLogin().execute();
				}
				else {
					if (goSelectType == TYPE_SELECT_SOME) {
						new TaskCartToOrder(getCheckedCartNo()).execute();
					} else if (goSelectType == TYPE_SELECT_ALL) {
						new TaskCartToOrder(getAllCartNo()).execute();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Binds add-on products to the grid with a ViewHolder. Ticking an item adds its pidx to
	 * prdIdxList and its discount price to the accessory total.
	 */
	private class PlusPrdAdapter extends ArrayAdapter<InfoPlusPrd> {
		private Vector<InfoPlusPrd> mItemList;

		public PlusPrdAdapter(Context context, Vector<InfoPlusPrd> items) {
			super(context, 0, items);
			mItemList = items;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent)

		{
			View itemView = convertView;
			ViewHolder holder;
			// A new view gets its holder as its tag; a recycled view reuses the holder, so
			// findViewById runs once per view.
			if (itemView == null) {
				itemView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_cart_accessory, null);
				holder = new ViewHolder();
				holder.price_Text = (TextView) itemView
						.findViewById(R.id.text_accessory_Price);
				holder.discountprice_Text = (TextView) itemView
						.findViewById(R.id.text_accessory_DiscountPrice);
				holder.name_Text = (TextView) itemView
						.findViewById(R.id.text_accessory_Name);
				holder.plusPrdImage = (ImageView) itemView
						.findViewById(R.id.image_accessory);
				holder.checkBox = (CheckBox) itemView
						.findViewById(R.id.checkbox_Prd);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			InfoPlusPrd infoPlusPrd = mItemList.get(position);

			DecimalFormat formatter = new DecimalFormat("#,##0");

			holder.price_Text.setText(formatter.format(infoPlusPrd.m_price)
					+ "원");
			// The list price is struck through and the discount price is shown next to it.
			holder.price_Text.setPaintFlags(holder.price_Text.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.discountprice_Text.setText(formatter
					.format(infoPlusPrd.m_discountprice) + "원");
			holder.name_Text.setText(infoPlusPrd.m_strName);

			// Re-set on every bind, because a recycled view would otherwise keep a listener that
			// captured another position.
			holder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {

							if (isChecked) {
								// Example: ticking an add-on with discount price 3,900 appends its
								// pidx and raises the accessory total by 3,900.
								prdIdxList.add(m_vtPlusPrds.get(position).m_strNo);
								m_lAccessoryCartCost += m_vtPlusPrds
										.get(position).m_discountprice;
							} else {
								// remove(Object) drops the first matching pidx string, undoing one
								// add.
								prdIdxList.remove(m_vtPlusPrds.get(position).m_strNo);
								m_lAccessoryCartCost -= m_vtPlusPrds
										.get(position).m_discountprice;
							}
							refreshTotalPrice();
						}
					});

			imageLoader.displayImage(infoPlusPrd.m_listImageUrl,
					holder.plusPrdImage, options, animateFirstListener);

			return itemView;
		}
	}
	

	private static class ViewHolder {
		public TextView price_Text;
		public TextView discountprice_Text;
		public TextView name_Text;
		public ImageView plusPrdImage;
		public CheckBox checkBox;

	}
	

	/**
	 * Fetches the add-on product list with no parameters, refills m_vtPlusPrds, and rebuilds the
	 * list.
	 */
	private class TaskGetPlusPrdList extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_paramList = new ArrayList<NameValuePair>();
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
						"https://app.printshop.example:8443/API2/PlusList.asp", m_paramList);
			} catch (Exception e) {
                e.printStackTrace();

				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject rootObject = new JSONObject(m_strRep);
				Log.d("response", m_strRep);
				JSONObject paramset = rootObject.getJSONObject("paramset");

				String strResult = paramset.getString("rt");
				if (strResult.equals("success")) {
					JSONArray jsonArray = paramset.getJSONArray("prdinfo");
					m_vtPlusPrds.clear();

					// The loop runs to the server's prdcnt, not the array length; a prdcnt larger
					// than the array throws into the catch.
					for (int i = 0; i < paramset.getInt("prdcnt"); i++) {
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						InfoPlusPrd infoPlusPrd = new InfoPlusPrd(jsonobj);

						m_vtPlusPrds.add(infoPlusPrd);
					}
					plusPrdAdapter.notifyDataSetChanged();
				}
				// Called on success and non-success alike, so the list is rebuilt either way.
				showList();
			} catch (Exception e) {
                e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	
	/**
	 * Add-on product parsed from JSON. There is no success flag: a missing key stops parsing and
	 * leaves later fields at their Java defaults.
	 */
	private class InfoPlusPrd {
		public String m_strNo;
		public String m_strName;
		public int m_price;
		public int m_discountprice;
		public String m_listImageUrl;
		public String m_detailImageUrl;

		public InfoPlusPrd(JSONObject jsonobj) {
			try {
				m_strNo = Integer.toString(jsonobj.getInt("pidx"));
				m_strName = jsonobj.getString("prdname");
				m_price = jsonobj.getInt("price");
				m_discountprice = jsonobj.getInt("discountprice");
				m_listImageUrl = jsonobj.getString("listimg");
				m_detailImageUrl = jsonobj.getString("detailimg");
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}

	
	/**
	 * Joins prdIdxList with commas and no trailing comma, for example ["3","7"] gives "3,7"; an
	 * empty list gives "".
	 */
	private String getCheckedPlusNo() {
		String plusCartNo = "";
		for (int i = 0; i < prdIdxList.size(); i++) {
			if (i == 0)
				plusCartNo = prdIdxList.get(i);
			else
				plusCartNo += "," + prdIdxList.get(i);
		}
		return plusCartNo;
	}


	/**
	 * Joins the cart numbers of ticked rows in the order print, frame, accessory, book, calendar,
	 * case, for example "12,15,40". It returns "" when nothing is ticked, which callers test for.
	 * The local strCartNo hides the field of the same name.
	 */
	private String getCheckedCartNo() {
		String strCartNo = "";

		if (m_vtPrintCarts != null && m_vtPrintCarts.size() > 0) {
			for (int i = 0; i < m_vtPrintCarts.size(); i++) {
				if (m_vtPrintCarts.get(i).isChecked) {
					if (strCartNo.equals(""))
						strCartNo = m_vtPrintCarts.get(i).m_nCartNumber;
					else
						strCartNo += "," + m_vtPrintCarts.get(i).m_nCartNumber;
				}
			}
		}

		if (m_vtFrameCarts != null && m_vtFrameCarts.size() > 0) {
			for (int i = 0; i < m_vtFrameCarts.size(); i++) {
				if (m_vtFrameCarts.get(i).isChecked) {
					if (strCartNo.equals(""))
						strCartNo = m_vtFrameCarts.get(i).m_strCartno;
					else
						strCartNo += "," + m_vtFrameCarts.get(i).m_strCartno;
				}
			}
		}
		if (m_vtAccessoryCarts != null && m_vtAccessoryCarts.size() > 0) {
			for (int i = 0; i < m_vtAccessoryCarts.size(); i++) {
				if (m_vtAccessoryCarts.get(i).isChecked) {
					if (strCartNo.equals(""))
						strCartNo = m_vtAccessoryCarts.get(i).m_strCartno;
					else
						strCartNo += "," + m_vtAccessoryCarts.get(i).m_strCartno;
				}
			}
		}
		if (m_vtSimpleBookCarts != null && m_vtSimpleBookCarts.size() > 0) {
			for (int i = 0; i < m_vtSimpleBookCarts.size(); i++) {
				if (m_vtSimpleBookCarts.get(i).isChecked) {
					if (strCartNo.equals(""))
						strCartNo = m_vtSimpleBookCarts.get(i).m_strCartno;
					else
						strCartNo += "," + m_vtSimpleBookCarts.get(i).m_strCartno;
				}
			}
		}
		if (m_vtCalendarCarts != null && m_vtCalendarCarts.size() > 0) {
			for (int i = 0; i < m_vtCalendarCarts.size(); i++) {
				if (m_vtCalendarCarts.get(i).isChecked) {
					if (strCartNo.equals(""))
						strCartNo = m_vtCalendarCarts.get(i).m_strCartno;
					else
						strCartNo += "," + m_vtCalendarCarts.get(i).m_strCartno;
				}
			}
		}
		if (m_vtCaseCarts != null && m_vtCaseCarts.size() > 0) {
			for (int i = 0; i < m_vtCaseCarts.size(); i++) {
				if (m_vtCaseCarts.get(i).isChecked) {
					if (strCartNo.equals(""))
						strCartNo = m_vtCaseCarts.get(i).m_nCartNumber;
					else
						strCartNo += "," + m_vtCaseCarts.get(i).m_nCartNumber;
				}
			}
		}
		return strCartNo;
	}

	/**
	 * Same join and category order as getCheckedCartNo, but it takes every row regardless of tick
	 * state.
	 */
	private String getAllCartNo() {
		String strCartNo = "";
		if (m_vtPrintCarts != null && m_vtPrintCarts.size() > 0) {
			for (int i = 0; i < m_vtPrintCarts.size(); i++) {
				InfoPrintCart infoCart = m_vtPrintCarts.get(i);
				if (strCartNo.equals(""))
					strCartNo = m_vtPrintCarts.get(i).m_nCartNumber;
				else
					strCartNo += "," + m_vtPrintCarts.get(i).m_nCartNumber;
			}
		}

		if (m_vtFrameCarts != null && m_vtFrameCarts.size() > 0) {
			for (int i = 0; i < m_vtFrameCarts.size(); i++) {
				if (strCartNo.equals(""))
					strCartNo = m_vtFrameCarts.get(i).m_strCartno;
				else
					strCartNo += "," + m_vtFrameCarts.get(i).m_strCartno;
			}
		}
		if (m_vtAccessoryCarts != null && m_vtAccessoryCarts.size() > 0) {
			for (int i = 0; i < m_vtAccessoryCarts.size(); i++) {
				if (strCartNo.equals(""))
					strCartNo = m_vtAccessoryCarts.get(i).m_strCartno;
				else
					strCartNo += "," + m_vtAccessoryCarts.get(i).m_strCartno;
			}
		}
		if (m_vtSimpleBookCarts != null && m_vtSimpleBookCarts.size() > 0) {
			for (int i = 0; i < m_vtSimpleBookCarts.size(); i++) {
				if (strCartNo.equals(""))
					strCartNo = m_vtSimpleBookCarts.get(i).m_strCartno;
				else
					strCartNo += "," + m_vtSimpleBookCarts.get(i).m_strCartno;
			}
		}
		if (m_vtCalendarCarts != null && m_vtCalendarCarts.size() > 0) {
			for (int i = 0; i < m_vtCalendarCarts.size(); i++) {
				if (strCartNo.equals(""))
					strCartNo = m_vtCalendarCarts.get(i).m_strCartno;
				else
					strCartNo += "," + m_vtCalendarCarts.get(i).m_strCartno;
			}
		}
		if (m_vtCaseCarts != null && m_vtCaseCarts.size() > 0) {
			for (int i = 0; i < m_vtCaseCarts.size(); i++) {
				if (strCartNo.equals(""))
					strCartNo = m_vtCaseCarts.get(i).m_nCartNumber;
				else
					strCartNo += "," + m_vtCaseCarts.get(i).m_nCartNumber;
			}
		}

		return strCartNo;
	}

	
	/**
	 * Runs on the caller's thread and makes a blocking HTTPS call, so it is called from
	 * TaskGetNCCount.doInBackground. On success it stores the cart and notice counts through
	 * UtilsMe; any exception is printed and ignored.
	 */
	public void doGetCartCount() {
		try {
			GlobalStat globalStat = (GlobalStat) getApplication();
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", globalStat
					.getSessionKey()));

			if (UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				paramList.add(new BasicNameValuePair("UserId", UtilsMe
						.getUserID(CartListNewActivity.this)));
			} else {
				// For other login types an empty UserId is still sent, so the parameter is always
				// present.
				paramList.add(new BasicNameValuePair("UserId", ""));
			}

			String strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this,
					"https://app.printshop.example:8443/API2/MyCartCnt.asp", paramList);

			try {
				JSONObject rootObject = new JSONObject(strRep);
				JSONObject paramset = rootObject.getJSONObject("paramset");

				String strResult = paramset.getString("rt");
				if (strResult.equals("success")) {
					// Counts are stored only on success; otherwise the earlier values stay.
					UtilsMe.setNewCartCount(paramset.getInt("cartcnt"));
					UtilsMe.setNoticeCount(paramset.getInt("noticecnt"));
				}
			} catch (Exception e) {
                e.printStackTrace();
			}

		} catch (Exception e) {
            e.printStackTrace();
		}

	}

	/**
	 * Finishes the cart screen when either registered action arrives; a null intent is ignored.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) return;
			String action = intent.getAction();
			if ("com.inity.lguplusprint.directOrder_Verify_Finish".equals(action)) {
				finish();
			} else if ("com.inity.lguplusprint.payment_Finish".equals(action)) {
				finish();
			}
		}
	};

}
