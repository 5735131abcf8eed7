package com.alleno.photo.payment;

/*
 * Stand-in for the card/bank payment screen of the payment gateway, which is not rebuilt here.
 * It takes no payment: every order it is handed stays unpaid.
 */

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;

/**
 * Opened with key_pay_kind, key_order_id and key_order_no once an order is placed. It answers
 * unpaid: it says so and closes with RESULT_CANCELED.
 */
public class SmartXPayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_x_pay);

		String strOrderId = getIntent().getStringExtra("key_order_id");
		((TextView) findViewById(R.id.txtPayMessage)).setText(
				"결제를 진행할 수 없습니다. 주문(" + strOrderId + ")은 결제되지 않았습니다.");
		setResult(RESULT_CANCELED);
		findViewById(R.id.btnPayClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
