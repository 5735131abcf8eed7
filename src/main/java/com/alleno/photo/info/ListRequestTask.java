package com.alleno.photo.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the shop server for a list behind a wait dialog: posts the session key, the member's id
 * when a member is logged in and the caller's own parameters, hands each entry of the answer's
 * array to onRow and refreshes the list's adapter. A failed request or a refused answer is told
 * in a toast.
 */
abstract class ListRequestTask extends AsyncTask<Void, Void, Void> {
	private final Activity m_activity;
	private final String m_strUrl;
	private final String m_strArray;
	private final BaseAdapter m_adapter;
	final List<NameValuePair> m_paramList = new ArrayList<NameValuePair>();
	private ProgressDialog m_dlgWait;
	private String m_strRep;
	private boolean m_bIsFailed = false;

	ListRequestTask(Activity activity, String url, String array, BaseAdapter adapter) {
		m_activity = activity;
		m_strUrl = url;
		m_strArray = array;
		m_adapter = adapter;
		m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) activity.getApplication()).getSessionKey()));
		if (UtilsMe.getUserLoginType(activity) == 1)
			m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(activity)));
	}

	/** One entry of the answer's array; df formats prices. */
	abstract void onRow(JSONObject obj, DecimalFormat df) throws Exception;

	@Override
	protected void onPreExecute() {
		m_dlgWait = new ProgressDialog(m_activity);
		m_dlgWait.setMessage("잠시만 기다려주세요..");
		m_dlgWait.setCancelable(false);
		m_dlgWait.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			m_strRep = Utils.postHttpSSL_euckr(m_activity, m_strUrl, m_paramList);
		} catch (Exception e) {
			e.printStackTrace();
			m_bIsFailed = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (m_dlgWait != null)
			m_dlgWait.dismiss();
		m_dlgWait = null;
		if (m_bIsFailed) {
			Toast.makeText(m_activity, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject paramset = new JSONObject(m_strRep).getJSONObject("paramset");
			if (!paramset.getString("rt").equals("success")) {
				Toast.makeText(m_activity, paramset.getString("rtmsg"), Toast.LENGTH_SHORT).show();
				return;
			}
			DecimalFormat df = new DecimalFormat("#,##0");
			JSONArray arr = paramset.getJSONArray(m_strArray);
			for (int i = 0; i < arr.length(); i++)
				onRow(arr.getJSONObject(i), df);
			m_adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(m_activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
		}
	}
}
