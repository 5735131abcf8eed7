/*
 * Screen that deletes the signed-in user's account. It shows the user's id and available mileage,
 * and asks for the password unless the account join type is "naver". onClick checks the input and
 * starts a TaskRemoveAccount. Its onPreExecute gathers the session key, user id and password on
 * the UI thread, doInBackground posts them over HTTPS, and onPostExecute reads the JSON reply. On
 * success the stored credentials and user info are wiped, auto-login is turned off and the screen
 * closes; otherwise the server's message or an error toast is shown.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RemoveAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read twice: by the click handler to require a non-empty password, and by the task when it
     * builds the request parameters.
     */
    EditText passwordEdit;
    GlobalStat globalStat;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_remove_account);
        // The application object, whose user join type decides whether a password is asked for at
        // all; getUserjtype must return non-null because equals is called on it.
        globalStat = (GlobalStat) getApplication();
        InitView();
    }

    private void InitView(){
        // Only login type 1 may use this screen; any other value shows a login-required toast and
        // calls finish.
        if(UtilsMe.getUserLoginType(this) != 1)
        {
            Toast.makeText(this, "로그인후 이용해주십시오.", Toast.LENGTH_SHORT).show();
            finish();
        }

        findViewById(R.id.imgBack).setOnClickListener( this );
        findViewById(R.id.img_Close).setOnClickListener( this );
        findViewById(R.id.btn_Cancel).setOnClickListener( this );
        findViewById(R.id.btn_Remove).setOnClickListener( this );

        //네아로 로그인일 경우 비밀번호 없음
        if(globalStat.getUserjtype().equals("naver"))
        {
            findViewById(R.id.ll_password_container).setVisibility(View.GONE);
        }

        passwordEdit = (EditText) findViewById(R.id.editPassword);

        DecimalFormat fommater = new DecimalFormat("#,##0");
        TextView txtMileage = (TextView) findViewById(R.id.txtMileague);
        // The stored point string is parsed as an int and grouped with commas, so "12345" is shown
        // in red as 12,345P; a string that does not parse as an int throws NumberFormatException
        // here.
        txtMileage.setText(Html.fromHtml(String.format("현재 고객님의 사용가능 마일리지는 <font color = 'red'>%sP</font>입니다.", fommater.format(Integer.valueOf(UtilsMe.getUserPoint(this))))));

        TextView txtUserId = (TextView) findViewById(R.id.txtUserId);
        txtUserId.setText(UtilsMe.getUserEmail(this));
    }

    @Override
    public void onClick(View v) {
        // imgBack, btn_Cancel and img_Close all just close the screen without contacting the
        // server.
        switch( v.getId() ) {
            case R.id.imgBack:
            case R.id.btn_Cancel:
                finish();
                break;
            case R.id.btn_Remove:

                // Hides the soft keyboard from whichever view currently has focus, if any, before
                // the request starts.
                View focusCurrent = this.getCurrentFocus();
                if( focusCurrent != null ) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusCurrent.getWindowToken(), 0);
                }

                // Naver accounts skip the password check, and the task still sends the hidden
                // field's current text as UserPwd.
                if(globalStat.getUserjtype().equals("naver"))
                {
                    new TaskRemoveAccount().execute();
                }
                else {
                    // Other accounts need at least one character; an empty field only shows a
                    // toast and sends nothing.
                    if (passwordEdit.getText().length() > 0) {
                        new TaskRemoveAccount().execute();
                    } else {
                        Toast.makeText(this, "비밀번호를 입력하십시오.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.img_Close:
                finish();
                break;
        }
    }

    /**
     * A new instance is created for every click, since an AsyncTask instance can be executed only
     * once.
     */
    private class TaskRemoveAccount extends AsyncTask<Void, Void, Void>
    {
        List<NameValuePair>	m_paramList;
        String m_strRep;
        ProgressDialog m_dlgWait;
        GlobalStat m_globalStat;
        /**
         * Set on the worker thread when the post throws; AsyncTask makes the value visible to
         * onPostExecute.
         */
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if( m_dlgWait != null )
                m_dlgWait.dismiss();

            m_dlgWait = new ProgressDialog(RemoveAccountActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            // The non-cancelable dialog blocks the back key until onPostExecute dismisses it.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // The parameters are built here on the UI thread because they read the EditText, which
            // doInBackground must not touch.
            m_paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat) getApplication();

            m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(RemoveAccountActivity.this)));
            m_paramList.add(new BasicNameValuePair("UserPwd", passwordEdit.getText().toString() ));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the post marks the task as failed, and m_strRep then stays
                // null.
                m_strRep = Utils.postHttpSSL_euckr(RemoveAccountActivity.this, "https://app.service.example:8443/API2/MemberLeave.asp", m_paramList);
            }catch (Exception e){
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if( m_dlgWait != null ) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // A transport failure shows the request-error message and skips parsing the reply.
            if( m_bIsFailed ) {
                Toast.makeText(RemoveAccountActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT ).show();
                return;
            }

            try {
                // The reply must be an object whose "paramset" holds "rt" and "rtmsg"; only an rt
                // of exactly "success" counts as a removal.
                JSONObject jsonRoot = new JSONObject( m_strRep );
                JSONObject jsonPara = jsonRoot.getJSONObject( "paramset" );
                String strRT = jsonPara.getString( "rt" );
                if (strRT.equals("success")) {
                    // Both the stored id and password and the user info are deleted, and
                    // auto-login is switched off, so no saved login remains for the removed
                    // account.
                    UtilsMe.deleteUserIdPw(RemoveAccountActivity.this);
                    UtilsMe.deleteUserInfo(RemoveAccountActivity.this);
                    UtilsMe.setUserAutoLogin(RemoveAccountActivity.this, false);

                    String strRTMsg = jsonPara.getString("rtmsg");
                    Toast.makeText(RemoveAccountActivity.this, strRTMsg, Toast.LENGTH_SHORT).show();

                    RemoveAccountActivity.this.finish();
                } else {
                    // Any other rt shows the server's rtmsg and keeps the screen open, so the user
                    // can retry.
                    String strRTMsg = jsonPara.getString("rtmsg");
                    Toast.makeText(RemoveAccountActivity.this, strRTMsg, Toast.LENGTH_SHORT).show();
                }
            } catch( Exception e ) {
                e.printStackTrace();
                // Any parse failure, such as a missing key or a null body, ends here with the
                // response-error message.
                Toast.makeText(RemoveAccountActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT ).show();
                return;
            }
        }
    }
}
