package com.alleno.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.alleno.photo.R;

/**
 * Tells that a newer version is in the store; dismissing it takes the user there (IntroActivity).
 */
public class UpdateDlg extends AlertDialog {
	public UpdateDlg(Context context) {
		super(context);
		setTitle("업데이트 안내");
		setMessage("새로운 버전이 있습니다. 업데이트 후 이용해 주세요.");
		setCancelable(false);
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_verify), (OnClickListener) null);
	}
}
