package com.alleno.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CheckBox;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;

/**
 * The notice shown before an upload, telling whether the device is on Wi-Fi. With bNoShowCheck a
 * "don't show again" box is offered; ticking it and confirming stores noshow_wifi_alert, which the
 * callers read to skip this dialog. The caller reads m_bResult after dismiss.
 */
public class AlertWifiDlg extends AlertDialog {

	/** Stays false unless OK is tapped, so back also reads as a refusal. */
	public boolean m_bResult = false;
	private boolean m_bNoMoreShow = false;

	public AlertWifiDlg(Context context, int nMsgId, boolean bNoShowCheck, boolean bNotWifi) {
		this(context, nMsgId, bNoShowCheck, bNotWifi, true);
	}

	/** bNotWifi shows the message as a warning; bShowCancel adds a cancel button. */
	public AlertWifiDlg(final Context context, int nMsgId, boolean bNoShowCheck, boolean bNotWifi, boolean bShowCancel) {
		super(context);
		setMessage(context.getString(nMsgId));
		if (bNoShowCheck) {
			CheckBox check = new CheckBox(context);
			check.setText("다시 보지 않기");
			if (bNotWifi)
				check.setTextColor(Color.RED);
			check.setOnCheckedChangeListener((button, checked) -> m_bNoMoreShow = checked);
			setView(check, 40, 0, 40, 0);
		}
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_verify), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_bResult = true;
				if (m_bNoMoreShow) {
					context.getSharedPreferences("stylephoto", Context.MODE_PRIVATE).edit()
							.putBoolean(GlobalConst.PREF_KEY_NOSHOW_WIFI_ALERT, true).commit();
				}
			}
		});
		if (bShowCancel)
			setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
	}
}
