package com.alleno.photo.phonecase;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alleno.photo.frame.FramePrintCartActivity;

/**
 * Order screen of an uploaded phone case. CaseUploadActivity opens it with the extras that the
 * frame upload gives the frame order screen (key_cart_no, key_json_string), so it is that screen
 * over the case's cart: its rows, putting it in the cart, or ordering at once after the login check.
 */
public class CasePrintCartActivity extends FramePrintCartActivity
{
	@Override
	public void onBackPressed()
	{
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setMessage("폰케이스 주문을 취소하시겠습니까?").setCancelable(false)
			.setPositiveButton("네", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.setNegativeButton("아니요", null)
			.show();
	}
}
