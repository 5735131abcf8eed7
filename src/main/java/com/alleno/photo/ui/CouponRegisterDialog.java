/*
 * Dialog for entering a coupon code and registering it with a server. The register button hides
 * the keyboard and starts a background task. The task shows a progress dialog, reads the code and
 * the user's session key and id on the UI thread, and posts them over HTTPS. It then parses the
 * JSON reply. Only a reply whose paramset.rt is "success" calls the owning activity's
 * onDialogOKPressed. Both success and server-reported failure show the server's rtmsg and close
 * the dialog. Transport errors and unparsable replies show a string resource and leave the dialog
 * open.
 */
package com.alleno.photo.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CouponRegisterDialog extends Dialog implements android.view.View.OnClickListener {

	public Dialog d;
	public Button close;
	private EditText coupon_numText;


	/**
	 * Used as the context for the keyboard service, progress dialog and toasts. Also used for the
	 * application object and the success callback.
	 */
	private	BaseActivity parent_Activity;

	public CouponRegisterDialog(BaseActivity activity) {
		super(activity);
		this.parent_Activity = activity;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_register_dialog);
		
		close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(this);

		coupon_numText = (EditText)findViewById(R.id.text_coupon_number);

		(findViewById(R.id.btn_coupon_register1)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
			case R.id.btn_coupon_register1:
				// Hiding the keyboard needs the window token of the focused view, so the step is
				// skipped when nothing has focus.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)parent_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// A new task is created per click, since an AsyncTask instance can run only once.
				new TaskRegisterCoupon().execute();
				break;
		}
	}


	/**
	 * Parameters are built in onPreExecute, on the UI thread, because they read the EditText. The
	 * request runs in doInBackground. The result is handled in onPostExecute, back on the UI
	 * thread.
	 */
	private class TaskRegisterCoupon extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		String m_strRep;
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 로딩중 Dialog 노출
			m_dlgWait = new ProgressDialog(parent_Activity, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// If building the list throws, the error is only printed, and the request is still
			// sent with whatever the list holds.
			try {
				GlobalStat source = (GlobalStat)parent_Activity.getApplication();
				m_paramList = new ArrayList<NameValuePair>();
				m_paramList.add(new BasicNameValuePair("PrivateKey", source.getSessionKey()));
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(parent_Activity)));
				m_paramList.add(new BasicNameValuePair("CouponCode", coupon_numText.getText().toString()));
				m_bIsFailed = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(parent_Activity, "https://app.coupon-shop.example:8443/API2/CouponRegOk.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				// Read in onPostExecute to choose the network-error toast before any parsing.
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
			// Cleared so a later reference cannot dismiss a dialog that is already gone.
			m_dlgWait = null;
			if (m_bIsFailed) {
				Toast.makeText(parent_Activity, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Expects a body like {"paramset":{"rt":"success","rtmsg":"..."}}. A null or
				// malformed reply, or a missing key, throws and is caught below.
				JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");

				String success = jsonObject.getString("rt");
				// Any rt other than "success" counts as a failure, but its rtmsg is still shown.
				if(success.equals("success")) {
					String rtmsg = jsonObject.getString("rtmsg");
					Toast.makeText(parent_Activity, rtmsg, Toast.LENGTH_SHORT).show();
					//success
					parent_Activity.onDialogOKPressed();
					dismiss();
				} else {
					String rtmsg = jsonObject.getString("rtmsg");
					Toast.makeText(parent_Activity, rtmsg, Toast.LENGTH_SHORT).show();
					//fail(error_cd)
					dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The dialog stays open here, so the user can retry.
				Toast.makeText(parent_Activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
}
