/*
 * Shows a fixed how-to message with a single confirm button.
 */
package com.alleno.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.alleno.photo.R;

/**
 * How-to shown when the photobook editor opens.
 */
public class PhotoBookAlertDlg extends AlertDialog {
	public PhotoBookAlertDlg(Context context) {
		super(context);
		setMessage("사진을 길게 눌러 다른 자리로 옮기고, 사진을 누르면 편집할 수 있습니다.\n"
				+ "모든 페이지에 사진을 넣어야 주문할 수 있습니다.");
		// A null listener means the button only dismisses the dialog.
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_verify), (OnClickListener) null);
	}
}
