/*
 * Settings screen that switches between logged-out and logged-in layouts, shows name, id and
 * version info, toggles push notifications, and leads to login, logout, password change, account
 * removal and the store page. initView runs again in onStart, so the buttons, update prompt and
 * checkbox follow the stored state each time the screen becomes visible. onResume then fills the
 * text views that initView looked up. Logout and a successful password change both end the screen
 * with result code 101 for the activity that launched it.
 */
package com.alleno.photo.info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.nhn.android.naverlogin.OAuthLogin;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the password-change screen; onActivityResult pairs it with result 101 to
	 * close this screen as well.
	 */
	public static final int REQ_CODE_PWD_CHANGED = 5;

	GlobalStat globalStat;

	private TextView nameText;
	private TextView idText;
	private TextView currentVersionText;
	private TextView marketVersionText;
	private TextView versionDescriptionText;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
		}

		setContentView(R.layout.activity_setting);
		globalStat = (GlobalStat) getApplication();
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart follows onCreate, so on first launch initView runs twice; on later starts it
		// picks up a login or account removal done in another screen.
		initView();
	}
	
	private void initView()
	{
		// Type 0 shows only the login button; any other type hides it and shows logout and the
		// user info block.
		if(UtilsMe.getUserLoginType(this) == 0)
		{
			findViewById(R.id.btn_logout).setVisibility(View.INVISIBLE);
			findViewById(R.id.UserInfoLayout).setVisibility(View.GONE);
			findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.btn_login).setVisibility(View.GONE);
			findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.UserInfoLayout).setVisibility(View.VISIBLE);

			// 네이버 계정이면 비번변경 버튼 없음
			if(globalStat.getUserjtype().equals("naver"))
			{
				findViewById(R.id.btn_changePassword).setVisibility(View.GONE);
			}
		}
		
		// Looked up here so that onResume, which always runs after onStart, can fill them.
		nameText = (TextView)findViewById(R.id.textView_Name);
		idText = (TextView)findViewById(R.id.textView_ID);
		currentVersionText = (TextView)findViewById(R.id.textView_CurrentVer);
		marketVersionText = (TextView)findViewById(R.id.textView_MarketVer);
		versionDescriptionText = (TextView)findViewById(R.id.textView_VerDescription);
		// Versions compare part by part as numbers, so "1.10" counts as newer than
		// "1.9". An empty market version always hides the update button.
		if(UtilsMe.getMarketVersion(this).length() > 0 && compareVersions(UtilsMe.getMarketVersion(this), UtilsMe.getCurrentVersion(this)) > 0)
			findViewById(R.id.btn_update).setVisibility(View.VISIBLE);
		else
		{
			versionDescriptionText.setText("현재 최신 버전입니다.");
			findViewById(R.id.btn_update).setVisibility(View.GONE);
		}
		
		
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.btn_changePassword).setOnClickListener(this);
		findViewById(R.id.btn_removeAccount).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_update).setOnClickListener(this);

		final CheckBox chkAlert = (CheckBox)findViewById(R.id.chkAlert);

		// A stored state of 1 shows the box checked and any other value unchecked; toggling stores
		// 1 for checked and 2 for unchecked.
		if (UtilsMe.getPushReceiveState(this) == 1)
			chkAlert.setChecked(true);
		else
			chkAlert.setChecked(false);

		// When initView runs again, the previous listener is still attached while setChecked above
		// runs, so it fires and writes back the same state before this one replaces it.
		chkAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chkAlert.setChecked(isChecked);
				if (isChecked)
					UtilsMe.setPushReceiveState(SettingActivity.this, 1);
				else
					UtilsMe.setPushReceiveState(SettingActivity.this, 2);
			}
		});
	}
	
	/**
	 * Returns the sign of the first differing dot-separated part, and missing trailing parts count
	 * as "0", so "2" equals "2.0.0". Parts that are not plain integers fall back to
	 * String.compareTo; for example "3b" against "3a" gives a positive result. Only the sign is
	 * meaningful, not the size.
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Integer.valueOf(Integer.parseInt(sa)).compareTo(Integer.parseInt(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) return c;
		}
		return 0;
	}

	@Override
	public void onResume(){
		// Depends on the fields assigned in initView, which onCreate and onStart both call before
		// onResume.
		nameText.setText("이름 : " + UtilsMe.getUserName(this));
		idText.setText("아이디 : " + UtilsMe.getUserEmail(this));
		currentVersionText.setText("사용자버전 " + UtilsMe.getCurrentVersion(this));
		marketVersionText.setText("현재버전 " + UtilsMe.getMarketVersion(this));
		super.onResume(); 
	}
	
	private void logOut()
	{
		// setCancelable(false) means only the two buttons close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(this.getResources().getString(R.string.msg_do_you_logout)).setCancelable(false)
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 로그아웃..

						//네아로 초기화
						if(globalStat.getUserjtype().equals("naver"))
						{
							// Naver accounts also have their OAuth session cleared through the
							// Naver login SDK before local data is deleted.
							OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
							mOAuthLoginInstance.logout(SettingActivity.this);
						}

						UtilsMe.deleteUserInfo(SettingActivity.this);
						UtilsMe.deleteUserIdPw(SettingActivity.this);
						// This is the same result code that onActivityResult forwards after a
						// password change.
						SettingActivity.this.setResult(101);
						SettingActivity.this.finish();
					}
				}).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View view) {

		switch(view.getId())
		{
		case R.id.btn_logout:
			logOut();
			break;
		case R.id.btn_changePassword:
			Intent modifyIntent = new Intent(this, ChangePasswordActivity.class );
			// Started for a result, so a returned 101 can close this screen too.
			startActivityForResult( modifyIntent, REQ_CODE_PWD_CHANGED );
			// Zero for both animation resources turns off the transition animation.
			overridePendingTransition(0,  0);
			break;
		case R.id.btn_removeAccount:
			Intent in = new Intent(this, RemoveAccountActivity.class);
			// Started without a result; its outcome reaches this screen only through initView
			// re-reading the login type in onStart.
			startActivity(in);
			overridePendingTransition(0,  0);
			break;
		case R.id.btn_login:
			Intent intent = new Intent(this, LoginActivity.class );
			// The value 37 is passed as-is under key_from_where for LoginActivity to read.
			intent.putExtra("key_from_where", 37);
			startActivity( intent );
			overridePendingTransition(0,  0);
			break;
		case R.id.btn_update:
			try {
				// Opens the store app through a market: URI first; if no app handles it,
				// ActivityNotFoundException falls back to the web store page. Either way, the
				// settings screen then closes.
				startActivity(
						new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ getPackageName())));
				finish();
			} catch (ActivityNotFoundException anfe) {
				startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName())));
				finish();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a password-change result of 101 is forwarded; any other request code or result is
		// ignored and the screen stays open.
		if( requestCode == REQ_CODE_PWD_CHANGED && resultCode == 101 ) {
			setResult( 101 );
			finish();
		}
	}
}
