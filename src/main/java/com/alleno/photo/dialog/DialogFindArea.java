/*
 * Shows a postal-code search dialog: a click on btnFind takes the text from editKey and starts a
 * PostFindArea task, which posts it to the server and builds one clickable row per address it gets
 * back. A click on a row stores that row's address and post number in the public result fields and
 * closes the dialog. A click on btnCancel clears both fields and closes the dialog. m_dlgWait is
 * the one progress dialog, shared by every search task started from this dialog.
 */
package com.alleno.photo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 우편번호를 검색하는 对话框窗口
 */
public class DialogFindArea  extends Dialog {

	/**
	 * Used for toasts, the input method service and the progress dialog, so it must stay valid
	 * while the dialog is open.
	 */
	private Context m_context = null;

	/**
	 * Created in onPreExecute and dismissed and cleared in onPostExecute, so a search that starts
	 * before the last one ends never leaves two spinners showing.
	 */
	ProgressDialog m_dlgWait = null;
	
	public DialogFindArea(Context context) {
		super(context);

		m_context = context;
	}
	
	public String m_strSearchKey; 
	/**
	 * Both fields stay empty until a result row is clicked; btnCancel resets them to empty.
	 */
	public String m_strResultAddr = "", m_strResultPostNum = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dlg_order_find_area);

        findViewById(R.id.btnFind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_strSearchKey = ((EditText)findViewById(R.id.editKey)).getText().toString();
				// Only the trimmed length is checked, but the untrimmed text is what gets sent;
				// for example, " a " trims to "a", which has length 1 and is rejected.
				if( m_strSearchKey.trim().length() < 2 ) {
					Toast.makeText(m_context, "\uac80\uc0c9\ud0a4\ub97c \ub450\uae00\uc790\uc774\uc0c1 \uc785\ub825\ud574\uc8fc\uc138\uc624.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each search runs on a new task instance, so the task's fields start fresh each
				// time.
				new PostFindArea().execute();
			}
		});
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clearing the fields here means that after Cancel, empty strings show that no
				// address was chosen.
				m_strResultAddr = "";
				m_strResultPostNum = "";
				
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editKey)).getWindowToken(), 0); 			
				DialogFindArea.this.dismiss();
			}
		});
	}
	
	private class PostFindArea extends AsyncTask<Void, Void, Void>{

		List<NameValuePair> paramList;
		/**
		 * Stays empty if the request throws; the m_bIsFailProc check stops this empty text from
		 * being parsed.
		 */
		String m_strRep = ""; 
		boolean m_bIsFailProc = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait != null ) m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(m_context, 3);
		  	m_dlgWait.setTitle("");
			m_dlgWait.setMessage("\uc7a0\uc2dc\ub9cc \uae30\ub2e4\ub824\uc8fc\uc138\uc694..");
			// Not cancelable, so the spinner blocks the user until onPostExecute dismisses it.
			m_dlgWait.setCancelable(false);

			m_dlgWait.show();
			
			((TextView)findViewById(R.id.txtSearchResult)).setText("");
			((LinearLayout)findViewById(R.id.layoutFindAreaResults)).removeAllViews();
			
			// The search key is sent as a single parameter named UserKey.
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("UserKey", m_strSearchKey));
			
			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Any exception from the request is reduced to the failure flag, and onPostExecute
				// shows a generic request-error toast.
				m_strRep = Utils.postHttpSSL_euckr(m_context, "https://app.sample-host.example:8443/API2/srchPost.asp", paramList);
			}catch(Exception e){
				m_bIsFailProc = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs before the failure check, so the spinner closes whether the request failed or
			// succeeded.
			if( m_dlgWait != null ) m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if( m_bIsFailProc ) {
				Toast.makeText(m_context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
			    // The reply must be {"ParamSet":{"Rt":..., "PostNum":{"Result":[...]}}}; a missing
			    // key throws, and the catch below handles it.
			    JSONObject Jrep = new JSONObject(m_strRep).getJSONObject("ParamSet");
			    if( Jrep.getString("Rt").equals("Success") ) {
				    JSONArray jsonAryResults = Jrep.getJSONObject("PostNum").getJSONArray("Result");
				    LinearLayout layoutFindAreaResults = (LinearLayout)findViewById(R.id.layoutFindAreaResults);
				    
				    // An empty array keeps the keyboard open so the user can edit the key and
				    // search again.
				    if( jsonAryResults.length() == 0 ) {
				    	((TextView)findViewById(R.id.txtSearchResult)).setText("\ucc3e\uc73c\uc2dc\ub294 \uc8fc\uc18c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
				    	return;
				    }
				    
					InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.editKey)).getWindowToken(), 0); 
					
				    ((TextView)findViewById(R.id.txtSearchResult)).setText(String.format("%d \uac1c", jsonAryResults.length()));
				    // Each element needs PostNumHead, PostNumTail, tempAddress and Address; if one
				    // is missing, the rows already added stay on screen and the catch below
				    // reports the error.
				    for( int i = 0; i < jsonAryResults.length(); i++ ) {
				    	JSONObject jsonPost = jsonAryResults.getJSONObject(i);
				    	View addView = getLayoutInflater().inflate(R.layout.dlg_order_find_area_row, null);
				    	layoutFindAreaResults.addView(addView);
				    	
				    	((TextView)addView.findViewById(R.id.txtPostNum)).setText(String.format("%s-%s", jsonPost.getString("PostNumHead"), jsonPost.getString("PostNumTail")));
				    	((TextView)addView.findViewById(R.id.txtArea)).setText(jsonPost.getString("tempAddress"));
				    	// The tag holds the Address value, which differs from the tempAddress
				    	// value shown in the row, and the click handler reads it back.
				    	addView.setTag(jsonPost.getString("Address"));
				    	
				    	addView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_strResultAddr = (String)v.getTag();
								// The post number is read from the row's text, so it keeps the
								// dash, for example head "123" and tail "456" give "123-456".
								m_strResultPostNum = ((TextView)v.findViewById(R.id.txtPostNum)).getText().toString();
								DialogFindArea.this.dismiss();
							}
						});
				    }
			    } else {
			    	((TextView)findViewById(R.id.txtSearchResult)).setText("\ucc3e\uc73c\uc2dc\ub294 \uc8fc\uc18c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
			    	Toast.makeText(m_context, "\ucc3e\uc73c\uc2dc\ub294 \uc8fc\uc18c\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			    }
			}catch(Exception e){
				// This also catches JSON parsing errors, so a malformed reply shows a toast and
				// does not crash the dialog.
				e.printStackTrace();
				Toast.makeText(m_context, "\uc11c\ubc84\uc751\ub2f5\uc774 \uc815\ud655\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
