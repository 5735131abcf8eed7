package com.alleno.photo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.alleno.photo.R;

/**
 * Asks for an album name, filled with the current one when given. After dismiss the caller reads
 * m_bResult and, when it is true, m_strNewName.
 */
public class AlbumRenameDlg extends AlertDialog {

	public boolean m_bResult = false;
	public String m_strNewName = null;

	public AlbumRenameDlg(final Context context, String strName) {
		super(context);
		setTitle("앨범 이름");
		final EditText edit = new EditText(context);
		edit.setSingleLine(true);
		if (strName != null)
			edit.setText(strName);
		setView(edit, 40, 0, 40, 0);
		setButton(BUTTON_POSITIVE, context.getString(R.string.btn_verify), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = edit.getText().toString().trim();
				if (name.length() == 0) {
					Toast.makeText(context, "앨범 이름을 입력해 주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				m_strNewName = name;
				m_bResult = true;
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.btn_cancel), (OnClickListener) null);
	}
}
