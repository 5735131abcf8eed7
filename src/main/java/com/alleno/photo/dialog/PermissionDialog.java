package com.alleno.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.alleno.photo.R;

/**
 * Tells, before the system asks, which permissions the app needs and why.
 */
public class PermissionDialog extends AlertDialog {
	public PermissionDialog(Context context) {
		super(context);
		setTitle("앱 접근 권한 안내");
		setMessage("[필수] 저장공간: 사진을 불러오고 편집한 사진을 저장합니다.\n"
				+ "[선택] 카메라: 사진을 찍어 바로 인화합니다.");
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_verify), (OnClickListener) null);
	}
}
