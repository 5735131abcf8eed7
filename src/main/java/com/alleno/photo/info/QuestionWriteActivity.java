/*
 * Lets the user write a question with a contact number and submit it to the server. initView
 * prefills the three phone fields from the stored mobile number when a user ID exists. Pressing
 * send checks phone, title and content in that order, storing each result in an activity field,
 * and only then starts TaskSendQuestion, which reads those fields in onPreExecute to build the
 * request. A success response shows the server message and closes the screen; a failure keeps the
 * form so it can be sent again.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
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

public class QuestionWriteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the stored number after initView and, after a valid send tap, the number rebuilt from
     * the three fields; TaskSendQuestion sends this value.
     */
    String m_strPhoneNumber;
    EditText mEditPhone1, mEditPhone2, mEditPhone3;
    String m_strTitle = "", m_strContent = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));

        }
        setContentView(R.layout.activity_question_write);

        initView();
    }

    private void initView() {
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);

        mEditPhone1 = (EditText) findViewById(R.id.editPhone1);
        mEditPhone2 = (EditText) findViewById(R.id.editPhone2);
        mEditPhone3 = (EditText) findViewById(R.id.editPhone3);


        // The prefill runs only when a user ID is stored. The number is split on '-':
        // '12-345-6789' fills all three fields, a number without dashes lands whole in the first
        // field, and a missing or empty part leaves its field blank.
        if (!UtilsMe.getUserID(this).equals("")){
            m_strPhoneNumber = UtilsMe.getUserMobile(this);
            String[] MobileSplit = m_strPhoneNumber.split("-");

            if (MobileSplit.length > 0 && MobileSplit[0].length() > 0)
                mEditPhone1.setText(MobileSplit[0]);
            if (MobileSplit.length > 1 && MobileSplit[1].length() > 0)
                mEditPhone2.setText(MobileSplit[1]);
            if (MobileSplit.length > 2 && MobileSplit[2].length() > 0)
                mEditPhone3.setText(MobileSplit[2]);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            // The back image falls through to the cancel case, so both simply close the screen.
            case R.id.imgBtnBack:
            case R.id.btnCancel:  finish();  break;
            case R.id.btnSend:
            // All three phone fields must be non-empty; their text is joined with '-' as typed,
            // without trimming, unlike the title and content below.
            if(mEditPhone1.getText().toString().length() == 0 || mEditPhone2.getText().toString().length() == 0 || mEditPhone3.getText().toString().length() == 0) {
                Toast.makeText(this, "연락처를 입력하세요.".toString(), Toast.LENGTH_SHORT).show();
                return;
            }else {
                m_strPhoneNumber = mEditPhone1.getText().toString() + "-" + mEditPhone2.getText().toString() + "-" + mEditPhone3.getText().toString();
            }

            // Title and content are trimmed first, so input of only whitespace counts as empty and
            // is rejected.
            m_strTitle = ((EditText)findViewById(R.id.editTitle)).getText().toString().trim();
            if (m_strTitle.length() == 0) {
                Toast.makeText(this, R.string.hint_input_title, Toast.LENGTH_SHORT).show();
                return;
            }

            m_strContent = ((EditText)findViewById(R.id.editContent)).getText().toString().trim();
            if (m_strContent.length() == 0) {
                Toast.makeText(this, R.string.hint_input_content, Toast.LENGTH_SHORT).show();
                return;
            }

            // The task starts only after every check passes, so the fields it reads in
            // onPreExecute are already set.
            new TaskSendQuestion().execute();
            break;
        }
    }

    /**
     * Posts the question; the parameters are copied from the activity fields on the UI thread in
     * onPreExecute, before the background post runs.
     */
    private class TaskSendQuestion extends AsyncTask<Void, Void, Void> {
        ProgressDialog	m_dlgWait;
        List<NameValuePair> m_paramList;
        GlobalStat			m_globalStat;
        String				m_strRep;
        boolean				m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(QuestionWriteActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat) getApplication();
            m_paramList.add(new BasicNameValuePair("PrivateKey",	m_globalStat.getSessionKey()));
            // UserId is sent only for login type 1.
            if (UtilsMe.getUserLoginType(QuestionWriteActivity.this) == 1)
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            m_paramList.add(new BasicNameValuePair("Title",			m_strTitle));
            m_paramList.add(new BasicNameValuePair("Content",		m_strContent));
            m_paramList.add(new BasicNameValuePair("Evaluation",	"A"));
            m_paramList.add(new BasicNameValuePair("Mobile",		m_strPhoneNumber));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // Any exception sets m_bIsFailed, which makes onPostExecute show the request-error
                // toast and skip parsing.
                m_strRep = Utils.postHttpSSL_euckr(QuestionWriteActivity.this, "https://app.service.example:8443/API2/QNARegOk.asp", m_paramList);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(QuestionWriteActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                JSONObject jsonResponse = new JSONObject(m_strRep);
                JSONObject paramSet = jsonResponse.getJSONObject("paramset");

                // Both branches show the server's rtmsg, but only success closes the activity, so
                // on failure the typed text stays for another attempt; a malformed body or a
                // missing key goes to the catch.
                if (paramSet.getString("rt").equals("success")) { // success
                    String strMsg = paramSet.getString("rtmsg");
                    Toast.makeText(QuestionWriteActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                    finish();
                }
                else { // failed
                    String strMsg = paramSet.getString("rtmsg");
                    Toast.makeText(QuestionWriteActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(QuestionWriteActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }

    }


}
