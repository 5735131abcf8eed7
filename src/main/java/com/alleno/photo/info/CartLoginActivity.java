package com.alleno.photo.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;

/**
 * Asked before a guest orders the cart: log in as a member or order without an account. Either
 * way, once that screen answers RESULT_OK this one answers RESULT_OK too; otherwise the cart stays
 * open.
 */
public class CartLoginActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQ_CODE_LOGIN = 1;
	private static final int REQ_CODE_NONACCOUNT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_login);

		((TextView) findViewById(R.id.txtTopTitle)).setText("로그인");
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnCartMemberLogin).setOnClickListener(this);
		findViewById(R.id.btnCartNonAccount).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCartMemberLogin: {
				// Any key_from_where but 10 makes LoginActivity answer RESULT_OK.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("key_from_where", 30);
				overridePendingTransition(0, 0);
				startActivityForResult(intent, REQ_CODE_LOGIN);
				break;
			}
			case R.id.btnCartNonAccount:
				overridePendingTransition(0, 0);
				startActivityForResult(new Intent(this, NonAccountLoginActivity.class), REQ_CODE_NONACCOUNT);
				break;
			default:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
