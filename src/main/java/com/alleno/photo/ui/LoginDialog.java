/*
 * A titleless dialog that offers four account choices. Each button stores its TYPE constant in
 * DISMISS_TYPE before the dialog dismisses itself. The login, password-recovery and sign-up
 * buttons also start an activity on the parent, using that same constant as the request code, so
 * the parent can tell from either DISMISS_TYPE or onActivityResult which choice was made.
 */
package com.alleno.photo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.info.LoginActivity;
import com.alleno.photo.info.RecoverPasswordActivity;
import com.alleno.photo.info.SignUpActivity;

public class LoginDialog extends Dialog implements View.OnClickListener
{
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_RECOVER_PASSWORD = 2;
	public static final int TYPE_SIGNUP = 3;
	public static final int TYPE_NONACCOUNT = 4;
	
	public Button close;
	private EditText coupon_numText;
	private BaseActivity parent_Activity;
	public Dialog d;
	
	/**
	 * Holds 0 until a button is pressed and is never reset, so a reused instance keeps the last
	 * choice; closing by back or by touching outside leaves it unchanged.
	 */
	public int DISMISS_TYPE = 0;
	
	public LoginDialog(BaseActivity parent_Activity)
	{
		super(parent_Activity);
		this.parent_Activity = parent_Activity;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login);

		findViewById(R.id.btn_Login).setOnClickListener(this);
		findViewById(R.id.btn_NonAccount).setOnClickListener(this);
		((Button)findViewById(R.id.btn_SignUp)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_FindPassword)).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_Login:
				// The type is stored before dismiss() so any dismiss listener can already read it.
				DISMISS_TYPE = TYPE_LOGIN;
				startLoginActivity();
				dismiss();
				break;

			case R.id.btn_NonAccount:
				// Continuing without an account starts no activity; the only trace it leaves is
				// the stored type.
				DISMISS_TYPE = TYPE_NONACCOUNT;
				dismiss();
				break;

			case R.id.btn_FindPassword:
				DISMISS_TYPE = TYPE_RECOVER_PASSWORD;
				startRecoverPasswordActivity();
				dismiss();
				break;
			
			case R.id.btn_SignUp:
				DISMISS_TYPE = TYPE_SIGNUP;
				startSignUpActivity();
				dismiss();
				break;
		}
	}
	
	public void startLoginActivity()
	{
		Intent it = new Intent(parent_Activity, LoginActivity.class);
		parent_Activity.overridePendingTransition(0,0);
		// The request code equals TYPE_LOGIN (1), so the parent's onActivityResult receives
		// requestCode 1 for this screen.
		parent_Activity.startActivityForResult(it, TYPE_LOGIN);
	}
	public void startRecoverPasswordActivity()
	{
		Intent it = new Intent(parent_Activity, RecoverPasswordActivity.class);
		parent_Activity.overridePendingTransition(0,0);
		parent_Activity.startActivityForResult(it, TYPE_RECOVER_PASSWORD);
	}
	public void startSignUpActivity()
	{
		Intent it = new Intent(parent_Activity, SignUpActivity.class);
		parent_Activity.overridePendingTransition(0,0);
		parent_Activity.startActivityForResult(it, TYPE_SIGNUP);
	}
}
