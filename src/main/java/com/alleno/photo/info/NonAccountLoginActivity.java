/*
 * Collects an email and a name for a login without an account. A tap on the login button checks
 * the email with SignUpActivity.isValidEmail, records login type 2 through UtilsMe, stores both
 * values in the GlobalStat application object and closes with RESULT_OK. The close icon only
 * finishes, so the caller receives RESULT_CANCELED.
 */
package com.alleno.photo.info;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;

public class NonAccountLoginActivity extends BaseActivity implements View.OnClickListener  {
    EditText emailText;
    EditText nameText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_nonaccount_login);

        InitView();
    }

    private void InitView() {
        findViewById(R.id.nonacc_btn_Login).setOnClickListener(this);
        findViewById(R.id.img_Close).setOnClickListener(this);
        emailText = (EditText) findViewById(R.id.Text_Email);
        nameText = (EditText) findViewById(R.id.Text_Name);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.img_Close) {
            finish();

        } else if (i == R.id.nonacc_btn_Login) {

            startNonAccountLogin();

        }
    }

    private void startNonAccountLogin() {
        // An invalid email stops here with a toast and moves focus to the field. The name is not
        // checked, so an empty name is stored as an empty string.
        if(!SignUpActivity.isValidEmail(emailText.getText().toString())){
            Toast.makeText(this, "사용 불가능한 이메일 주소입니다.", Toast.LENGTH_SHORT).show();
            emailText.requestFocus();
            return;
        }
        // login type 2: non-account login
        UtilsMe.setUserLoginType(this, 2);
        GlobalStat app = (GlobalStat)getApplication();
        app.setNonAccountName(nameText.getText().toString());
        app.setNonAccountEmail(emailText.getText().toString());

        // The result Intent carries no extras; the name and email are read back from GlobalStat.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
