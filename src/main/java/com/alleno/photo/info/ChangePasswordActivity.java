/*
 * Lets a logged-in member change the account password using a form with the current password, a
 * new password and a repeat of the new one. A click on the OK button hides the keyboard. If the
 * stored login type is not 1, it closes the screen; otherwise it starts the background request
 * only when the two new-password fields match. The request posts the session key, user ID, current
 * password and new password. A success reply clears the locally stored credentials and user info,
 * turns off auto login and finishes with result code 101.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three fields are read at two points: onClick compares the new pair, and the task reads
     * the current and new passwords again when it builds its parameters.
     */
    EditText currentEdit;
    EditText newEdit;
    EditText newConfirmEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_change_password);

        InitView();
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout; the
     * back icon, the close icon and the OK button all route to this activity's onClick.
     */
    private void InitView(){
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.img_Close).setOnClickListener(this);

        findViewById(R.id.btn_Ok).setOnClickListener(this);

        ((TextView)findViewById(R.id.textView13)).setText(Html.fromHtml(" <font color='#d63c00'>➜</font> 비밀번호 변경"));
        currentEdit = (EditText)findViewById(R.id.txtCurrentPassword);
        newEdit = (EditText)findViewById(R.id.txtNewPassword);
        newConfirmEdit = (EditText)findViewById(R.id.txtNewPasswordConfirm);
    }



    @Override
    public void onClick(View v) {
        // The back and close icons both just finish; only the OK button does any work.
        switch(v.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.img_Close:
                finish();
                break;
            case R.id.btn_Ok:
            {
                View focusView = getCurrentFocus();
                if(focusView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }

                // Any login type other than 1 ends the screen with a toast before the fields are
                // read, so no request is sent.
                int logintype = UtilsMe.getUserLoginType(this);
                if(logintype != 1){
                    Toast.makeText(this, "로그인후 이용해주십시오.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                String strNewPW = newEdit.getText().toString();
                String strConfPW = newConfirmEdit.getText().toString();

                // Only equality of the two new entries is checked here; the current password and
                // any password rules are left to the server, whose rtmsg is shown as is.
                if(strNewPW.equals(strConfPW)) {
                    TaskChangePassword task = new TaskChangePassword();
                    task.execute();
                }
                else
                    Toast.makeText(this, "새비밀번호가 맞지 않습니다.", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Runs one password-change request: onPreExecute and onPostExecute run on the UI thread, the
     * post runs in doInBackground between them, and m_bIsFailed and m_strRep carry the outcome
     * from one thread to the other.
     */
    private class TaskChangePassword extends AsyncTask<Void, Void, Void> {

        List<NameValuePair> m_paramList;
        ProgressDialog m_dlgWait;
        String m_strRep;
        GlobalStat m_globalStat;

        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(ChangePasswordActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            // Not cancelable, so the user cannot leave the blocking dialog until onPostExecute
            // dismisses it.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // Parameters are gathered here on the UI thread so the EditText views are read there
            // rather than in doInBackground.
            m_paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat)getApplication();
            m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(ChangePasswordActivity.this)));
            m_paramList.add(new BasicNameValuePair("UserPwd", currentEdit.getText().toString()));
            m_paramList.add(new BasicNameValuePair("UserPwdN", newEdit.getText().toString()));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // Any exception from the post only sets m_bIsFailed; m_strRep then stays null, and
                // onPostExecute never parses it because it checks the flag first.
                m_strRep = Utils.postHttpSSL_euckr(ChangePasswordActivity.this, "https://app.sample-service.example:8443/API2/MemberPwdModify.asp", m_paramList);
            }catch(Exception e){
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // A failed request shows msg_err_request and an unreadable reply shows
            // msg_err_response, so the two cases give different messages.
            if(m_bIsFailed)
            {
                Toast.makeText(ChangePasswordActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    // Expects a JSON object holding a paramset object with rt and rtmsg; a missing
                    // key or malformed text throws into the catch below.
                    JSONObject json = new JSONObject(m_strRep);
                    JSONObject param2 = json.getJSONObject("paramset");
                    String rt = param2.getString("rt");
                    if(rt.equals("success")){
                        //auto login disable
                        UtilsMe.deleteUserIdPw(ChangePasswordActivity.this);
                        UtilsMe.deleteUserInfo(ChangePasswordActivity.this);
                        UtilsMe.setUserAutoLogin(ChangePasswordActivity.this, false);

                        String msg = param2.getString("rtmsg");
                        Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();

                        // Result code 101 is the only signal to the starting activity that the
                        // change succeeded; a non-success reply keeps this screen open for another
                        // try.
                        setResult(101);
                        finish();
                    }else{
                        String msg = param2.getString("rtmsg");
                        Toast.makeText(ChangePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
