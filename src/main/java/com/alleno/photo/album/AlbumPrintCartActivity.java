/*
 * Builds a photo-book order screen from intent extras and shows one summary row with a preview
 * image, page count, size id and formatted price. Both action buttons run TaskSaveToCart, which
 * posts the cart data to the server. The shared flag m_bDirectlyOrder decides whether a successful
 * save ends at the cart list or chains into TaskCartToOrderDirectly, which turns the cart into an
 * order and opens the delivery-info screen. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, closes this screen when the matching action arrives.
 */
package com.alleno.photo.album;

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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsAlbum;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.ui.LoginDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AlbumPrintCartActivity extends BaseActivity
{
    public boolean m_bFromResource;
    long m_lAlbumId;
    int m_nAlbumTemplateIdx;
    String m_strCartNo;

    int m_nTidx;

    ProgressDialog m_dlgWait = null;

    private String m_strAlbumTemplateCode = "";

    String m_strAlbumName;
    String m_strSizeId;
    boolean m_bAlbumBorderOn = false;
    int m_nPageCnt = 0;
    long m_lPrice = 0, m_lAddPrice = 0;

    /**
     * Selects between save-only (false) and save-then-order (true); TaskSaveToCart reads it in
     * both onPreExecute and onPostExecute, so it must be set before execute() is called.
     */
    boolean m_bDirectlyOrder = false;
    LoginDialog loginDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			getWindow().setStatusBarColor( ContextCompat.getColor(this,R.color.color_status_bar));
		}
    	setContentView(R.layout.activity_album_print_cart);
    	
    	m_strCartNo = getIntent().getStringExtra("key_cart_no");
    	// Missing numeric extras fall back to 0; a zero m_nTidx later leaves the Tidx parameter
    	// out of the request.
    	m_lAlbumId = getIntent().getLongExtra("key_album_id", 0);
		m_lPrice = getIntent().getLongExtra("key_album_price", 0);
		m_lAddPrice = getIntent().getLongExtra("key_album_add_price", 0);
		m_nPageCnt = getIntent().getIntExtra("key_album_photo_cnt", 0);
			
    	m_nTidx = getIntent().getIntExtra("key_tidx", 0);
    	m_strAlbumName = getIntent().getStringExtra("key_album_name");
		m_strSizeId = getIntent().getStringExtra("key_size_id");

		TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.title_order);
    	
    	findViewById(R.id.btnSaveCart).setOnClickListener( new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{		
				// Reset explicitly because an earlier order attempt may have left the shared flag
				// set to true.
				m_bDirectlyOrder = false;		
				new TaskSaveToCart().execute();					
			}
		});

		findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					// Login type 1 counts as a signed-in user, the same test used to add the user
					// id to requests; any other value must pass through the login dialog first.
					if (UtilsMe.getUserLoginType(AlbumPrintCartActivity.this) != 1){

						// The dialog is created once and reused, and the dismiss listener is
						// replaced on every click, so only one listener is ever attached.
						if (loginDialog == null){
							loginDialog = new LoginDialog(AlbumPrintCartActivity.this);
						}

						loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog) {

								int result = ((LoginDialog) dialog).DISMISS_TYPE;

								// only dismiss type 4 continues to the order
								if (result == 4){
									saveToCart();
								}

							}

						});

						loginDialog.show();

					} else {
						saveToCart();
					}
			}
		});

		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.inity.okfoto.directOrder_Verify_Finish");
		registerReceiver(myReceiver, filter);

    	setGoogleAnalytics("포토북 주문하기");
    }

    /**
     * Setting the flag before execute makes onPreExecute send OrderGB=Y and makes a successful
     * save chain into the order task.
     */
    private void saveToCart(){
		m_bDirectlyOrder = true;
		new TaskSaveToCart().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 5 with RESULT_OK resumes the order flow; other results are just passed
		// to the superclass.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)

			{
				case 5 :

					saveToCart();

					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		// Matches the registerReceiver call in onCreate; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			String strAction = intent.getAction();

			// Any other action is ignored, so only this broadcast closes the screen.
			if ("com.inity.okfoto.directOrder_Verify_Finish".equals(strAction)) {
				finish();
			}

		}
	};

	@Override
	public void onBackPressed()
	{

		// Non-cancelable confirmation: the positive button finishes the activity, the negative one
		// only closes the dialog and keeps the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT );
		builder.setMessage("주문을 취소하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("아니요", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog alert = builder.create();
		alert.show();


	}
	
    private void initView()
    {
		LinearLayout layoutCart = (LinearLayout)findViewById(R.id.layoutCart);
		// Clearing first keeps the container at exactly one row if initView runs again.
		layoutCart.removeAllViews();
		
		View v = getLayoutInflater().inflate(R.layout.album_print_row_cart, null);
		layoutCart.addView(v);
		ImageView imgPhoto = (ImageView)v.findViewById(R.id.imgPhoto);

		// For album id 42 the path is ALBUM_FLIP_SKIN/42.png, decoded with the size argument 256.
		String strPath = String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_lAlbumId));
		
		Bitmap bm = Utils.getSafeDecodeBitmap(strPath, 256);
		// When the flip-skin image cannot be decoded, the first imported-album image for the
		// template code is used instead.
		if(bm == null)
		{
			strPath = UtilsAlbum.getPathOfImportedAlbum(m_strAlbumTemplateCode, 0);
			imgPhoto.setImageBitmap(Utils.getSafeDecodeBitmap(strPath, 256));
		}
		else
			imgPhoto.setImageBitmap(bm);
		
		// Groups thousands, so a price of 25000 is shown as 25,000 under a comma-grouping locale,
		// and 0 as 0.
		DecimalFormat fmt = new DecimalFormat("#,##0");		
		TextView txtPhotoCnt = (TextView)v.findViewById(R.id.txtPhotoCnt);
		txtPhotoCnt.setText(String.valueOf(m_nPageCnt));
		
		TextView txtBorderOn = (TextView)v.findViewById(R.id.txtBorderOn);
		txtBorderOn.setText(m_strSizeId);
		
		TextView txtSpec = (TextView)v.findViewById(R.id.txtSpec);
		txtSpec.setText(fmt.format(m_lPrice));
    }
    
	
    /**
     * Posts the album to the cart, then either shows the cart list or starts
     * TaskCartToOrderDirectly, depending on m_bDirectlyOrder.
     */
    private class TaskSaveToCart  extends AsyncTask<Void, Void, Void>
    {
    	String m_strRep = "";
		List<NameValuePair> paramList;
		boolean m_bIsFailProc = false;
		
    	@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Dismisses any earlier wait dialog before creating a new one, so the field never
			// loses track of a dialog that is still showing.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(AlbumPrintCartActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
	    	GlobalStat glb = (GlobalStat)getApplication();
	    	paramList = new ArrayList<NameValuePair>();
			paramList.add( new BasicNameValuePair("PrivateKey", glb.getSessionKey()) );
			paramList.add( new BasicNameValuePair("CartNo", m_strCartNo) );
			paramList.add(new BasicNameValuePair("Title", m_strAlbumName));
			
			Log.e("error", String.valueOf(m_bDirectlyOrder));
			if(m_bDirectlyOrder){
				paramList.add(new BasicNameValuePair("OrderGB", "Y"));
			} else {
				paramList.add(new BasicNameValuePair("OrderGB", "N"));
			}

			// The user id is sent only for login type 1; other users are identified by the session
			// key alone.
			if(UtilsMe.getUserLoginType(AlbumPrintCartActivity.this) == 1)
	    		paramList.add( new BasicNameValuePair("UserID", UtilsMe.getUserID(AlbumPrintCartActivity.this)) );

			if(m_nTidx != 0)
				paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
			
			// Cleared here so each run starts with a clean failure state.
			m_bIsFailProc = false;
    	}

		@Override
		protected Void doInBackground(Void... params) 
		{			
			try {
				// This runs on the worker thread; on any exception the failure flag is set and
				// m_strRep keeps its initial empty value, which onPostExecute never parses.
				m_strRep = Utils.postHttpSSL_euckr(AlbumPrintCartActivity.this, "https://app.printshop.example:8443/API2/FPBookToCart.asp", paramList);

			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// The wait dialog is closed and the field nulled on every outcome, so later tasks find
			// no dialog to dismiss.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailProc)
			{
				Toast.makeText(AlbumPrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try 
			{
				// Expects a JSON object with a paramset object holding rt, and rtmsg when needed;
				// a missing key or malformed text falls into the catch and shows the
				// response-error toast.
				JSONObject jsonObject = new JSONObject(m_strRep);
				JSONObject params = jsonObject.getJSONObject("paramset");
				if( params.getString("rt").equals("success") )
				{
					// The wait dialog is already closed at this point, so the order request that
					// follows runs with none on screen.
					if(m_bDirectlyOrder){
						new TaskCartToOrderDirectly(AlbumPrintCartActivity.this, m_strCartNo).execute();
					} else {
						String strMsg = params.getString("rtmsg");
						Toast.makeText(AlbumPrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();

						Intent i = new Intent(AlbumPrintCartActivity.this, CartListNewActivity.class);
						startActivity(i);
						// Closing this screen after opening the cart list means back from the cart
						// does not return here.
						finish();
					}
				}
				else
				{
					String strMsg = params.getString("rtmsg");
					Toast.makeText(AlbumPrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) 
			{				
				e.printStackTrace();
				
				Toast.makeText(AlbumPrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
    }
    
    /**
     * Converts the given cart number into an order on the server and, on success, opens the
     * delivery-info screen with the new order number.
     */
    public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void>
	{
    	Context context;
    	String m_strRep;
    	List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		/**
		 * Holds the cart number passed to the constructor and shadows the activity field of the
		 * same name inside this task.
		 */
		String m_strCartNo = "";
    	
    	public TaskCartToOrderDirectly(Context _context, String _strCartNo)
    	{
    		m_strCartNo = _strCartNo;
    		context = _context;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// The parameter list is built on the main thread in onPreExecute, so doInBackground
			// only sends it.
			GlobalStat glb = (GlobalStat)getApplication();

			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add( new BasicNameValuePair("PrivateKey", glb.getSessionKey()) );
			m_paramList.add( new BasicNameValuePair("CartNo", m_strCartNo) );
    		if(UtilsMe.getUserLoginType(context) == 1)
    		{
        		m_paramList.add( new BasicNameValuePair("UserId", UtilsMe.getUserID(context)) );
    		}			
    		
    		m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				m_strRep = Utils.postHttpSSL_euckr(context, "https://app.printshop.example:8443/API2/CartToOrder.asp", m_paramList);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// On failure m_strRep stays null, and the flag makes onPostExecute return before
				// any parsing.
				m_bIsFailed = true;
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// When chained from TaskSaveToCart the dialog is already null, so the null check keeps
			// this step harmless.
			if(m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if(m_bIsFailed)
			{
	    		Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
	    		return;
			}
			
			try
			{
				JSONObject jsonObject = new JSONObject(m_strRep);
				JSONObject paramsAll = jsonObject.getJSONObject("paramset");
				if( paramsAll.getString("rt").equals("success") )
				{
					// The server's ordno value is passed on as key_order_no; if it is missing,
					// getString throws and the response-error toast appears.
					String strOrderNo = paramsAll.getString("ordno");
					
		    		Intent i = new Intent(context, InputCarryInfoActivity.class);
		    		i.putExtra("key_order_no", strOrderNo);
		    		
		    		AlbumPrintCartActivity.this.overridePendingTransition(0, 0);
		    		// This activity is not finished here; it stays below the new screen until the
		    		// receiver's broadcast or the user closes it.
		    		startActivity(i);
				}
				else
				{
					String strMsg = paramsAll.getString("rtmsg");
					Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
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
