/*
 * A dialog for changing the order quantity of one cart entry. The caller may preset m_CurrentCount
 * before the first show, and onCreate stores it as m_oldCount. Plus and minus only change the
 * local count, with a floor of 1. OK sends the new count to the server with TaskUpdateCartCount.
 * Close, a request error, a server error or an unreadable reply all restore m_CurrentCount to
 * m_oldCount. After dismissal, m_CurrentCount is therefore the count that was saved.
 */
package com.alleno.photo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderCountChangeDialog extends Dialog implements android.view.View.OnClickListener
{
	private Activity parent_Activity;
	private String m_strCartNO;
	public Dialog d;
	
	private int m_oldCount = 1;
	/**
	 * Public so the caller can set the starting count before showing and read the resulting count
	 * after dismissal.
	 */
	public int m_CurrentCount = 1;
	
	private TextView textCountView;
	
	public OrderCountChangeDialog(Activity parent_Activity, String CartNO)
	{
		super(parent_Activity);
		this.parent_Activity = parent_Activity;
		m_strCartNO = CartNO;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_count_change_dialog);
		
		textCountView = (TextView) findViewById(R.id.text_Count);
		
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_plus).setOnClickListener(this);
		findViewById(R.id.btn_minus).setOnClickListener(this);
		
		// onCreate runs only on the first show, so a count changed after that is not
		// re-snapshotted into m_oldCount.
		m_oldCount = m_CurrentCount;
		textCountView.setText(String.valueOf(m_CurrentCount));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_close:
				// Closing discards the local edits by restoring the count from when the dialog was
				// created.
				m_CurrentCount = m_oldCount;
				dismiss();
				break;
				
			case R.id.btn_ok:
				UpdateCount();
				break;
				
			case R.id.btn_plus:
				// There is no upper bound here; each tap adds one.
				++m_CurrentCount;
				textCountView.setText(String.valueOf(m_CurrentCount));
				break;
				
			case R.id.btn_minus:
				// The count never drops below 1; for example, pressing minus at 1 leaves it at 1.
				if (m_CurrentCount > 1)
				{
					--m_CurrentCount;
					textCountView.setText(String.valueOf(m_CurrentCount));
				}
				break;
		}
	}
	
	private void UpdateCount()
	{
		// The count is copied into the task when it is created, so the value sent is the one shown
		// when OK was pressed.
		new TaskUpdateCartCount(m_strCartNO, m_CurrentCount).execute();
	}
	
	private class TaskUpdateCartCount extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String strRep;
		boolean m_bIsFailed = false;
		
		String m_strCartNO;
		int m_nNewCount;
		public TaskUpdateCartCount(String CartNO, int NewCount)
		{
			m_strCartNO = CartNO;
			m_nNewCount = NewCount;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(parent_Activity, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// The wait dialog cannot be cancelled, so it blocks further taps until the reply
			// arrives.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			m_paramList = new ArrayList<NameValuePair>();
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Unlike the address task, this task builds its parameters on the background thread.
			GlobalStat gstat = (GlobalStat) parent_Activity.getApplication();
			
			m_paramList.add(new BasicNameValuePair("PrivateKey", gstat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNO));
			m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nNewCount)));
			
			// login type 1: account login, the user id is sent along
			if (UtilsMe.getUserLoginType(parent_Activity) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(parent_Activity)));
			}
			
			try
			{
				strRep = Utils.postHttpSSL_euckr(parent_Activity, "https://app.printshop.example:8443/API2/CartOrdCntUpdate.asp", m_paramList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (m_dlgWait != null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;
			
			if (m_bIsFailed)
			{
				Toast.makeText(parent_Activity, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				// On a request failure the old count is restored before closing, so the caller
				// sees no change.
				m_CurrentCount = m_oldCount;
				dismiss();
				return;
			}
			
			try
			{
				JSONObject jobj = new JSONObject(strRep);
				JSONObject root = jobj.getJSONObject("paramset");
				if (root.getString("rt").equals("success"))
				{
					// On success the new count stays in m_CurrentCount for the caller to read.
					dismiss();
				}
				else
				{
					String strMsg = root.getString("rtmsg");
					Toast.makeText(parent_Activity, strMsg, Toast.LENGTH_SHORT).show();
					m_CurrentCount = m_oldCount;
					dismiss();
				}
			}
			catch (Exception e)
			{
				// An unparseable reply or a missing field is treated like a server error: the old
				// count is restored and the dialog closes.
				Toast.makeText(parent_Activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				m_CurrentCount = m_oldCount;
				dismiss();
			}
		}
		
	}
}
