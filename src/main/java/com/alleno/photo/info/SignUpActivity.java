/*
 * Runs a member sign-up screen. It gathers an email, a name, two password fields, a three-part
 * mobile number, a birth date from three spinners and consent checkboxes, then posts them over
 * HTTPS. A successful sign-up leads to a login request, and then to a background load of member
 * info, cart and notice counts and the coupon count. Each step is started from the previous task's
 * onPostExecute, and one progress dialog held in m_dlgWait spans the whole chain. Server replies
 * are JSON objects whose "paramset" member carries an "rt" status and, on failure, an "rtmsg" text
 * that is shown to the user. The birth-date spinners are trimmed so that no date later than today
 * minus 14 years can be picked.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.ui.UsageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the sign-up, close and two terms buttons; onClick dispatches
 * on the view id.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
	
	EditText emailText;
	EditText nameText;
	EditText passwordText1;
	EditText passwordText2;
	EditText editMobile1;
	EditText editMobile2;
	EditText editMobile3;
	TextView validEmail;
	CheckBox agree_All;
	CheckBox agree_Usage;
	CheckBox agree_Policy;
	CheckBox agree_ReceiveEvent;
	TextView txtSignUpAdgeLimitDesc;
	/**
	 * The mobile number joined as "part1-part2-part3" in onClick just before TaskSignUp starts;
	 * TaskSignUp reads it in onPreExecute.
	 */
	String m_strMobile;
	Spinner yearSpinner;
	Spinner monthSpinner;
	Spinner daySpinner;
	/**
	 * Shared by all tasks. It is created when sign-up starts, and each task sets it to null after
	 * dismissing it, so later null checks skip it.
	 */
	ProgressDialog m_dlgWait;
	GlobalStat m_globalStat;
	
	/**
	 * Read from the "key_from_where" intent extra, and -1 when the extra is absent. The value 10
	 * makes a finished sign-up open LoggedInActivity instead of only returning RESULT_OK.
	 */
	int m_nFromWhere = -1;
	
	ArrayAdapter<String> m_yearAdapter;
	ArrayAdapter<String> m_monthAdapter;
	ArrayAdapter<String> m_dayAdapter;
	/**
	 * Backing lists for the three adapters. reset_last_month and reset_last_day rebuild them in
	 * place and then notify the adapter, so the adapters keep using these same list objects.
	 */
	List<String> m_yearList = new ArrayList<String>();
	List<String> m_monthList = new ArrayList<String>();
	List<String> m_dayList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}
		setContentView(R.layout.activity_signup);
		
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		
		InitView();
	}
	
	private void InitView() {
		m_globalStat = (GlobalStat)getApplication();
		
		emailText = (EditText) findViewById(R.id.email_Text_Sign);
		nameText = (EditText) findViewById(R.id.name_Text_Sign);
		passwordText1 = (EditText) findViewById(R.id.password_Text_Sign);
		passwordText2 = (EditText) findViewById(R.id.passwordConfirm_Text_Sign);
		editMobile1 = (EditText) findViewById(R.id.editMobile1);
		editMobile2 = (EditText) findViewById(R.id.editMobile2);
		editMobile3 = (EditText) findViewById(R.id.editMobile3);
		validEmail = (TextView) findViewById(R.id.text_ValidEmail);
		validEmail.setText("");
		
		agree_All = (CheckBox) findViewById(R.id.agree_total_Checkbox);
		agree_Usage = (CheckBox) findViewById(R.id.option_Checkbox1);
		agree_Policy = (CheckBox) findViewById(R.id.option_Checkbox2);
		agree_ReceiveEvent = (CheckBox) findViewById(R.id.option_Checkbox3);

		txtSignUpAdgeLimitDesc = (TextView)findViewById(R.id.txtSignUpAdgeLimitDesc);
		txtSignUpAdgeLimitDesc.setText(Html.fromHtml(getString(R.string.signup_age_limit)));
		
		findViewById(R.id.btn_SignUp1).setOnClickListener(this);
		// Starts disabled. setCheckboxStatus and the "all" checkbox listener enable it once the
		// required consents are checked.
		findViewById(R.id.btn_SignUp1).setEnabled(false);
		findViewById(R.id.img_Close).setOnClickListener(this);
		findViewById(R.id.option_Button1).setOnClickListener(this);
		findViewById(R.id.option_Button2).setOnClickListener(this);
		
		Button btnCheckSame = (Button) findViewById(R.id.buttonCheckSame);
		btnCheckSame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press runs a new task instance, because an AsyncTask instance can be
				// executed only once.
				new TaskUserIdCheck().execute();
			}
		});
		
		agree_All.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each setChecked below fires setCheckboxStatus, which can briefly clear this box
				// while the others are still unchecked. The last call finds all three checked and
				// checks this box again, so the end state is all four checked and the button
				// enabled. CompoundButton fires listeners only on a real state change, so the
				// re-check does not loop.
				if (isChecked) {
					agree_Usage.setChecked(true);
					agree_Policy.setChecked(true);
					agree_ReceiveEvent.setChecked(true);
					findViewById(R.id.btn_SignUp1).setEnabled(true);
				} else if (agree_Usage.isChecked() && agree_Policy.isChecked() && agree_ReceiveEvent.isChecked()) {
					agree_Usage.setChecked(false);
					agree_Policy.setChecked(false);
					agree_ReceiveEvent.setChecked(false);
					findViewById(R.id.btn_SignUp1).setEnabled(false);
				}
			}
		});

		agree_Usage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckboxStatus();
			}
		});

		agree_Policy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckboxStatus();
			}
		});

		agree_ReceiveEvent.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCheckboxStatus();
			}
		});
		
		yearSpinner = (Spinner)findViewById(R.id.spinnerYear);
		monthSpinner = (Spinner)findViewById(R.id.spinnerMonth);
		daySpinner = (Spinner)findViewById(R.id.spinnerDay);

		// Years run from last_year - 86 to last_year, which is the current year minus 100 through
		// the current year minus 14, so the list holds 87 entries. For a current year Y, the first
		// entry is Y-100 and the last is Y-14. The listeners below also use last_year.
		Calendar calendar = Calendar.getInstance();
		
		// 년 초기화 (올해 기준 100년 전부터 14년 전까지)
		int last_year = calendar.get(Calendar.YEAR) - 14;
		for (int i = last_year - 86; i <= last_year; i++) {
			m_yearList.add(String.valueOf(i));
		}
		m_yearAdapter = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_yearList);
		m_yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(m_yearAdapter);
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
				// Index i comes from the adapter, so it maps straight into m_yearList.
				String val = m_yearList.get(i);
				SMLog.e("DEBUG", String.format("yearSpinner i:%s l:%s val:%s", i, l, val));

				// 마지막 년도 이면 월 데이터 리셋.
				if (val.equalsIgnoreCase(String.valueOf(last_year))) {
					// Choosing the latest year caps the months at the current one.
					// reset_last_month also moves the month selection to the first entry.
					SMLog.e("DEBUG", "마지막 년도. 월 데이터 리셋.");
					reset_last_month(true);

					// Calendar.MONTH is zero-based, hence the +1 to match the "1".."12" labels.
					int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
					if (((String) monthSpinner.getSelectedItem()).equalsIgnoreCase(String.valueOf(month))) {
						SMLog.e("DEBUG", "마지막 년도. 마지막 월. 일.데이터 리셋.");
						reset_last_day(true);
					} else {
						reset_last_day(false);
					}
				} else {
					// Any earlier year gets all 12 months back; the day list is not touched on
					// this path.
					reset_last_month(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//월 초기화
		for (int i = 1; i <= 12; i++) {
			m_monthList.add(String.valueOf(i));
		}
		m_monthAdapter = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_monthList);
		m_monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(m_monthAdapter);
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
				String val = m_monthList.get(i);
				SMLog.e("DEBUG", String.format("monthSpinner i:%s l:%s val:%s", i, l, val));

				int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
				// Compared as strings because the spinner items are year labels; both sides come
				// from String.valueOf.
				boolean isLastYear = String.valueOf(last_year).equals(String.valueOf(yearSpinner.getSelectedItem()));
				// Days are capped only for the current month of the latest year. For example, if
				// today is the 9th, the list becomes "1".."9"; otherwise it is "1".."31".
				if (isLastYear && val.equalsIgnoreCase(String.valueOf(month))) {
					SMLog.e("DEBUG", "마지막 년도. 마지막 월. 일.데이터 리셋.");
					reset_last_day(true);
				} else {
					reset_last_day(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//일 초기화
		for (int i = 1; i <= 31; i++) {
			m_dayList.add(String.valueOf(i));
		}
		m_dayAdapter = new ArrayAdapter<String>(this, R.layout.date_spinner_item, m_dayList);
		m_dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(m_dayAdapter);
		daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
				// Only logs. The chosen day is read from daySpinner when TaskSignUp builds the
				// birth date.
				String val = m_dayList.get(i);
				SMLog.e("DEBUG", String.format("daySpinner i:%s l:%s val:%s", i, l, val));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Rebuilds m_monthList as "1" up to the current month when is_last_year is true, or as
	 * "1".."12" otherwise. For example, in the fourth month a true flag leaves four entries.
	 */
	public void reset_last_month(boolean is_last_year)
	{
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// The selection moves to the first entry first, so it cannot point past the end of a list
		// that is about to shrink.
		monthSpinner.setSelection(0);

		if (is_last_year) {
			SMLog.e("DEBUG", String.format("reset_last_month month:%s", month));
			m_monthList.clear();
			for (int i = 1; i <= month; i++) {
				m_monthList.add(String.valueOf(i));
			}
		} else {
			m_monthList.clear();
			for (int i = 1; i <= 12; i++) {
				m_monthList.add(String.valueOf(i));
			}
		}
		m_monthAdapter.notifyDataSetChanged();
	}

	/**
	 * Works like reset_last_month, but for days: the list runs from "1" up to today's day of the
	 * month when is_last_month is true, and otherwise from "1" to "31".
	 */
	public void reset_last_day(boolean is_last_month)
	{
		// Calendar.DATE is the day of the month, starting at 1.
		int day = Calendar.getInstance().get(Calendar.DATE);
		daySpinner.setSelection(0);

		if (is_last_month) {
			SMLog.e("DEBUG", String.format("reset_last_day day:%s", day));
			m_dayList.clear();
			for (int i = 1; i <= day; i++) {
				m_dayList.add(String.valueOf(i));
			}
		} else {
			m_dayList.clear();
			for (int i = 1; i <= 31; i++) {
				m_dayList.add(String.valueOf(i));
			}
		}
		m_dayAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the month and day lists in one call. Months end at the current month when
	 * is_last_year is true, and days end at today's date when is_last_month is true; otherwise
	 * each list takes its full 12 or 31 entries. All three adapters are notified, and no spinner
	 * selection is changed.
	 */
	public void reset_calendarData_last(boolean is_last_year, boolean is_last_month)
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		if (is_last_year) {
			SMLog.e("DEBUG", String.format("reset_calendarData year:%s month:%s day:%s", year, month, day));
			m_monthList.clear();
			for (int i = 1; i <= month; i++) {
				m_monthList.add(String.valueOf(i));
			}
			if (is_last_month) {
				m_dayList.clear();
				for (int i = 1; i <= day; i++) {
					m_dayList.add(String.valueOf(i));
				}
			} else {
				m_dayList.clear();
				for (int i = 1; i <= 31; i++) {
					m_dayList.add(String.valueOf(i));
				}
			}
		} else {
			m_monthList.clear();
			for (int i = 1; i <= 12; i++) {
				m_monthList.add(String.valueOf(i));
			}
			if (is_last_month) {
				m_dayList.clear();
				for (int i = 1; i <= day; i++) {
					m_dayList.add(String.valueOf(i));
				}
			} else {
				m_dayList.clear();
				for (int i = 1; i <= 31; i++) {
					m_dayList.add(String.valueOf(i));
				}
			}
		}

		m_yearAdapter.notifyDataSetChanged();
		m_monthAdapter.notifyDataSetChanged();
		m_dayAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the button and the "all" box in step with the three consent boxes. The button needs
	 * only the usage and policy boxes; the event box is optional. For example, with usage and
	 * policy checked and event unchecked, the button is enabled and "all" is cleared.
	 */
	public void setCheckboxStatus() {
		if (agree_Usage.isChecked() && agree_Policy.isChecked()) {
			findViewById(R.id.btn_SignUp1).setEnabled(true);
			
			if (agree_ReceiveEvent.isChecked()) {
				agree_All.setChecked(true);
			}
		} else {
			findViewById(R.id.btn_SignUp1).setEnabled(false);
		}

		if (!agree_Usage.isChecked() || !agree_Policy.isChecked() || !agree_ReceiveEvent.isChecked()) {
			// If "all" was checked, unchecking it here fires its listener. That listener leaves
			// the boxes alone because at least one of them is already cleared.
			agree_All.setChecked(false);
		}
	}
	
	/**
	 * Returns false for null; otherwise returns whether the whole sequence matches the platform's
	 * EMAIL_ADDRESS pattern. Because matches() is used, a partial match is not enough.
	 */
	public static final boolean isValidEmail(CharSequence target) {
	    if (target == null) 
	        return false;
	    else 
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches(); //android.util.Patterns 이용.
	}
	 
	/**
	 * Accepts only the six listed prefixes, a middle part of 3 or 4 characters and a last part of
	 * exactly 4. Only the lengths of the second and third parts are checked. For example,
	 * "010","1234","5678" passes, while "010","12","5678" and "020","1234","5678" fail.
	 */
	private boolean checkPhoneNumber(String num1, String num2, String num3)
	{
		if(num1.equals("010") || num1.equals("011") || num1.equals("016") || num1.equals("017") || num1.equals("018") || num1.equals("019"))
		{
			if(num2.length() == 3 || num2.length() == 4)
			{
				if(num3.length() == 4)
				{
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.option_Button1:
			new UsageDialog(SignUpActivity.this, 1).show();
			break;
		case R.id.option_Button2:
			new UsageDialog(SignUpActivity.this, 2).show();
			break;
		case R.id.btn_SignUp1:
			// A failed phone check shows a toast and stops before any dialog or request is
			// started.
			if(checkPhoneNumber(((EditText) findViewById(R.id.editMobile1)).getText().toString(),
								((EditText) findViewById(R.id.editMobile2)).getText().toString(),
								((EditText) findViewById(R.id.editMobile3)).getText().toString()) == false)
			{
				Toast.makeText(SignUpActivity.this, "휴대전화 번호를 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}

			// A dialog left over from an earlier attempt is dismissed before the field is
			// overwritten, so only one is on screen.
			if (null != m_dlgWait) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog(SignUpActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// Non-cancelable, so the user cannot dismiss it while the chain of tasks runs; the
			// tasks dismiss it when the chain ends or fails.
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			
			// For example, the parts "010", "1234" and "5678" give "010-1234-5678".
			m_strMobile = ((EditText) findViewById(R.id.editMobile1)).getText().toString()+"-"+
						  ((EditText) findViewById(R.id.editMobile2)).getText().toString()+"-"+
						  ((EditText) findViewById(R.id.editMobile3)).getText().toString();
			
			new TaskSignUp().execute();
			break;

		case R.id.img_Close:
			finish();
			break;
		}
	}

	/**
	 * Second link in the chain, started by TaskSignUp on success. It logs in with the stored email
	 * and the typed password, stores the returned user id and then starts TaskGetMemberInfo.
	 */
	private class TaskLogIn extends AsyncTask<Void, Void, Void>
	{
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_paramList = new ArrayList<NameValuePair>();

			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			// The email is read through UtilsMe.getUserEmail, which TaskSignUp set from emailText
			// just before starting this task.
			m_paramList.add(new BasicNameValuePair("Email", UtilsMe.getUserEmail(getApplicationContext())));
			m_paramList.add(new BasicNameValuePair("Pwd", passwordText1.getText().toString()));

			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(SignUpActivity.this, "https://members.sample-studio.example:8443/API2/LoginOK.asp", m_paramList);
			} catch (Exception e) {
				if (null != m_dlgWait)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				e.printStackTrace();
				// The flag passes the failure to onPostExecute, which runs on the UI thread and
				// returns without a toast.
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_bIsFailed) {
				if(null != m_dlgWait)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				return;
			}

			try {
				JSONObject jsonObj = new JSONObject(m_strRep);
				jsonObj = jsonObj.getJSONObject("paramset");
				String strMsg = jsonObj.getString("rt");
				if (strMsg.equals("success")) {
					// The id must be stored before TaskGetMemberInfo starts, because its requests
					// read it back as "UserId".
					UtilsMe.setUserID(getApplicationContext(), jsonObj.getString("userid"));
					new TaskGetMemberInfo().execute();
				} else {
					if(null != m_dlgWait)
						m_dlgWait.dismiss();
					m_dlgWait = null;
					String strRtMsg = jsonObj.getString("rtmsg");
					
					Toast.makeText(SignUpActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if(null != m_dlgWait)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				e.printStackTrace();
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Last link in the chain. It runs getUserInfos off the UI thread, then decides the outcome
	 * from the login type that doGetMemberInfo stored, where 1 means success.
	 */
	private class TaskGetMemberInfo extends AsyncTask<Void, Void, Void>
	{
		boolean m_bIsFailed = false;
		String m_strRep;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getUserInfos();
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Dismissed up front because every path below ends the chain.
			if(null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (m_bIsFailed) {
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				if (UtilsMe.getUserLoginType(SignUpActivity.this) == 1) {
					// 10 is the "key_from_where" value that leads on to LoggedInActivity; any
					// other caller only gets RESULT_OK.
					if (m_nFromWhere == 10) {
						startSignedInActivity();
					} else {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Duplicate check for the email field. It posts the field as "UserId" and shows the server's
	 * "rtmsg" under the field whether or not the reply is success, and it clears that text on
	 * request or parse errors.
	 */
	private class TaskUserIdCheck extends AsyncTask<Void, Void, Void>	{
		
		GlobalStat m_globalStat;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat)getApplication();
			
			m_paramList.add(new BasicNameValuePair("UserId", emailText.getText().toString()));

			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(SignUpActivity.this, "https://members.sample-studio.example:8443/API2/UserIdCheck.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if (m_bIsFailed) {
				validEmail.setText("");
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jsonObj = new JSONObject(m_strRep);
				jsonObj = jsonObj.getJSONObject("paramset");
				String strMsg = jsonObj.getString("rt");
				if (strMsg.equals("success")) {
					// Both branches show rtmsg, so only the server's text tells the user whether
					// the id is available.
					String strSuccess = jsonObj.getString("rtmsg");
					validEmail.setText(strSuccess);
				} else {
					String strError = jsonObj.getString("rtmsg");
					validEmail.setText(strError);
				}
			} catch (Exception e) {
				e.printStackTrace();
				validEmail.setText("");
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * First link in the chain. It posts every form field; on success it resets the stored user
	 * data, saves the email and starts TaskLogIn while keeping the wait dialog open. Any failure
	 * dismisses the dialog and shows a toast.
	 */
	private class TaskSignUp extends AsyncTask<Void, Void, Void>	{
		
		GlobalStat m_globalStat;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_paramList = new ArrayList<NameValuePair>();
			
			m_globalStat = (GlobalStat)getApplication();
			
			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("Mobile", m_strMobile));
			m_paramList.add(new BasicNameValuePair("Email", emailText.getText().toString()));
			m_paramList.add(new BasicNameValuePair("UserNM", nameText.getText().toString()));
			m_paramList.add(new BasicNameValuePair("Pwd", passwordText1.getText().toString()));
			m_paramList.add(new BasicNameValuePair("Pwd1", passwordText2.getText().toString()));

			String strBirthDay = "";
			// Spinner labels are not zero-padded, so month 3 and day 7 end the value with "-3-7".
			strBirthDay = yearSpinner.getSelectedItem().toString() + "-" + monthSpinner.getSelectedItem().toString() + "-" + daySpinner.getSelectedItem().toString();
			m_paramList.add(new BasicNameValuePair("BirthDay", strBirthDay));

			// The receipt flags follow the event checkbox. The other flag and the empty address
			// fields are sent as fixed values.
			m_paramList.add(new BasicNameValuePair("BirthGB", "S"));
			m_paramList.add(new BasicNameValuePair("EmailRecGB", agree_ReceiveEvent.isChecked() ? "Y" : "N"));
			m_paramList.add(new BasicNameValuePair("SMSRecGB", agree_ReceiveEvent.isChecked() ? "Y" : "N"));
			m_paramList.add(new BasicNameValuePair("Zipcode", ""));
			m_paramList.add(new BasicNameValuePair("Addr1", ""));
			m_paramList.add(new BasicNameValuePair("Addr2", ""));
			m_paramList.add(new BasicNameValuePair("Addr3", ""));

			m_bIsFailed = false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(SignUpActivity.this, "https://members.sample-studio.example:8443/API2/MJoinOK.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_bIsFailed)
			{
				if(null != m_dlgWait)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				
				Toast.makeText(SignUpActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try 
			{
				JSONObject jsonObj = new JSONObject(m_strRep);
				jsonObj = jsonObj.getJSONObject("paramset");
				String strMsg = jsonObj.getString("rt");
				if (strMsg.equals("success")) {
					// Earlier user data is cleared before the new email is saved, so TaskLogIn
					// reads the new address.
					UtilsMe.deleteUserInfo(getApplicationContext());
					UtilsMe.deleteUserIdPw(getApplicationContext());
					UtilsMe.setUserEmail(getApplicationContext(), emailText.getText().toString());

					// The dialog is not dismissed on this path; TaskLogIn or TaskGetMemberInfo
					// does that.
					new TaskLogIn().execute();
				} else {
					
					if(null != m_dlgWait)
						m_dlgWait.dismiss();
					m_dlgWait = null;
					
					String strRtMsg = jsonObj.getString("rtmsg");
					Toast.makeText(SignUpActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				
				if(null != m_dlgWait)
					m_dlgWait.dismiss();
				m_dlgWait = null;

				e.printStackTrace();
				Toast.makeText(SignUpActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Returns RESULT_OK to the caller and finishes, then opens LoggedInActivity.
	 * overridePendingTransition(0, 0) requests no transition animation.
	 */
	private void startSignedInActivity() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();

		intent = new Intent(this, LoggedInActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Runs the three requests in turn on the calling background thread. Only doGetMemberInfo
	 * decides the login type; the other two only update counts when they succeed.
	 */
	private void getUserInfos()
	{
		try {
			doGetMemberInfo();
			doGetNCCount();
			doGetCouponList();
		} catch (Exception e) {
			// Marks the user as not logged in if an exception escapes the three calls.
			UtilsMe.setUserLoginType(getApplicationContext(), 0);

			e.printStackTrace();
		}
	}

	/**
	 * A blocking request, called from TaskGetMemberInfo's background thread. When "rt" is success,
	 * it stores each profile field and sets login type 1. Any other reply, a parse error or a
	 * network error sets it to 0.
	 */
	public void doGetMemberInfo()
	{
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			data.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

			String strRet = Utils.postHttpSSL_euckr(this, "https://members.sample-studio.example:8443/API2/MemberInfo.asp", data);
			
			try
			{
				JSONObject jsonObj = new JSONObject(strRet);
				jsonObj = jsonObj.getJSONObject("paramset");
				String strMsg = jsonObj.getString("rt");
				if (strMsg.equals("success")) 
				{
					UtilsMe.setUserName(getApplicationContext(), jsonObj.getString("usernm"));
					UtilsMe.setUserMobile(getApplicationContext(), jsonObj.getString("mobile"));
					UtilsMe.setUserPoint(getApplicationContext(), jsonObj.getString("point"));
					UtilsMe.setUserMClass(getApplicationContext(), jsonObj.getString("mclass"));
					UtilsMe.setUserMclassimg(getApplicationContext(), jsonObj.getString("mclassimg"));
					UtilsMe.setUserJtype(getApplicationContext(), jsonObj.getString("jtype"));
					UtilsMe.setUserZipcode(getApplicationContext(), jsonObj.getString("zipcode"));
					UtilsMe.setUserAddr(getApplicationContext(), jsonObj.getString("addr"));
					UtilsMe.setUserAddrdetail(getApplicationContext(), jsonObj.getString("addrdetail"));
					UtilsMe.setUserBirthday(getApplicationContext(), jsonObj.getString("birthday"));
					UtilsMe.setUserBirthgb(getApplicationContext(), jsonObj.getString("birthgb"));
					UtilsMe.setUserEmailrecgb(getApplicationContext(), jsonObj.getString("emailrecgb"));
					UtilsMe.setUserSmsgb(getApplicationContext(), jsonObj.getString("smsrecgb"));
					
					// Set last, after every field above has been read. A missing key throws first
					// and leads to 0 in the catch below.
					UtilsMe.setUserLoginType(getApplicationContext(), 1);
				}
				else
				{
					UtilsMe.setUserLoginType(getApplicationContext(), 0);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				UtilsMe.setUserLoginType(getApplicationContext(), 0);
			}
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
			UtilsMe.setUserLoginType(getApplicationContext(), 0);
		}
	}

	/**
	 * Stores the cart and notice counts on success. Failures are only logged and leave the earlier
	 * counts and the login type untouched.
	 */
	public void doGetNCCount()
	{
		try 
		{
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			data.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));

			String strRet = Utils.postHttpSSL_euckr(this, "https://members.sample-studio.example:8443/API2/MyCartCnt.asp", data);
			
			try
			{
				JSONObject jsonObj = new JSONObject(strRet);
				jsonObj = jsonObj.getJSONObject("paramset");
				String strMsg = jsonObj.getString("rt");
				if (strMsg.equals("success")) 
				{
					// getInt throws when a value is missing or not numeric, so a partial reply can
					// set the cart count without the notice count.
					UtilsMe.setNewCartCount(jsonObj.getInt("cartcnt"));
					UtilsMe.setNoticeCount(jsonObj.getInt("noticecnt"));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Follows the same pattern for the coupon count: it is stored only when "rt" is success, and
	 * other outcomes are only logged.
	 */
	public void doGetCouponList()
	{
		try {
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			data.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
			data.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

			String strRet = Utils.postHttpSSL_euckr(this, "https://members.sample-studio.example:8443/API2/CouponList.asp", data);
			
			try
			{
				JSONObject jsonObj = new JSONObject(strRet);
				jsonObj = jsonObj.getJSONObject("paramset");
				String strMsg = jsonObj.getString("rt");
				if (strMsg.equals("success")) 
				{
					UtilsMe.setCouponCount(jsonObj.getInt("couponcnt"));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
