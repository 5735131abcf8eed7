package com.alleno.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.CheckBox;

/**
 * Confirm dialog with a title, a message, an OK button and an optional cancel button (-1 for
 * none). The caller reads m_bResult, and m_bNoMoreShow when the "don't show again" box is shown,
 * after dismiss.
 */
public class AlertDlg extends AlertDialog {

	/** Stays false unless OK is tapped, so back also reads as a refusal. */
	public boolean m_bResult = false;
	public boolean m_bNoMoreShow = false;

	public AlertDlg(Context context, int nTitleId, int nMsgId, int nOkId, int nCancelId, boolean bNoMoreShowCheck) {
		this(context, nTitleId, nMsgId, nOkId, nCancelId, bNoMoreShowCheck, false);
	}

	/** bWarning shows the message in red, as for an order away from Wi-Fi. */
	public AlertDlg(Context context, int nTitleId, int nMsgId, int nOkId, int nCancelId, boolean bNoMoreShowCheck, boolean bWarning) {
		super(context);
		setTitle(nTitleId);
		setMessage(context.getString(nMsgId));
		if (bNoMoreShowCheck) {
			final CheckBox check = new CheckBox(context);
			check.setText("다시 보지 않기");
			if (bWarning)
				check.setTextColor(Color.RED);
			check.setOnCheckedChangeListener((button, checked) -> m_bNoMoreShow = checked);
			setView(check, 40, 0, 40, 0);
		}
		setButton(BUTTON_POSITIVE, context.getString(nOkId), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_bResult = true;
			}
		});
		if (nCancelId != -1)
			setButton(BUTTON_NEGATIVE, context.getString(nCancelId), (OnClickListener) null);
	}
}
