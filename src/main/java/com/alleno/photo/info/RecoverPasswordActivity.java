/*
 * Asks the server to recover a password for the email and name the user typed. Tapping the recover
 * button starts TaskRecoverPassword, which reads both fields in onPreExecute, posts them with the
 * session key in the background, and on return shows the server's message. The screen closes only
 * when the server reports success.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RecoverPasswordActivity extends BaseActivity implements View.OnClickListener {
    TextView descriptionText;
    EditText emailText, nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));

        }
        setContentView(R.layout.activity_password_recover);

        InitView();
    }

    private void InitView() {
        findViewById(R.id.btn_recover_password).setOnClickListener(this);
        findViewById(R.id.img_Close).setOnClickListener(this);

        descriptionText = (TextView) findViewById(R.id.text_recover_description);
        String strHtmlFmt = "확인되지 않을경우 <font color='#d63c00'>1500-0000</font>번으로 문의주시면 상담해 드리겠습니다.";
        // Html.fromHtml renders the font tag, so part of the sentence is shown in the given color.
        descriptionText.setText(Html.fromHtml(strHtmlFmt));

        emailText = (EditText) findViewById(R.id.text_recover_email);
        nameText = (EditText) findViewById(R.id.text_recover_name);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        switch(vId){
            case R.id.btn_recover_password:
                // No input check happens here; empty or untrimmed email and name are sent as
                // typed, and the server's rtmsg reports any problem.
                new TaskRecoverPassword().execute();
                break;

            case R.id.img_Close:
                finish();
                break;
        }
    }


    /**
     * Its fields are filled in onPreExecute, used in doInBackground and read again in
     * onPostExecute; m_bIsFailed carries a network failure from the worker thread to
     * onPostExecute.
     */
    private class TaskRecoverPassword extends AsyncTask<Void, Void, Void> {
        ProgressDialog	m_dlgWait;
        List<NameValuePair> m_paramList;
        GlobalStat			m_globalStat;
        String				m_strRep;
        boolean				m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(RecoverPasswordActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat) getApplication();
            m_paramList.add(new BasicNameValuePair("PrivateKey",	m_globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("Email", emailText.getText().toString()));
            m_paramList.add(new BasicNameValuePair("UserName", nameText.getText().toString()));
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // If this throws, onPostExecute sees m_bIsFailed, shows the request-error toast
                // and never parses m_strRep.
                m_strRep = Utils.postHttpSSL_euckr(RecoverPasswordActivity.this, "https://app.service.example:8443/API2/UserPwdFind.asp", m_paramList);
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
                Toast.makeText(RecoverPasswordActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                JSONObject jsonResponse = new JSONObject(m_strRep);
                JSONObject paramSet = jsonResponse.getJSONObject("paramset");

                // rtmsg is read and shown before rt is checked, so the message appears on both
                // outcomes; if rtmsg is missing the catch runs and rt is never checked.
                String strMsg = paramSet.getString("rtmsg");
                Toast.makeText(RecoverPasswordActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                // Only a success result closes the screen; otherwise the fields keep their text
                // for another try.
                if (paramSet.getString("rt").equals("success"))
                    finish();
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RecoverPasswordActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
