/*
 * Progress dialog whose layout shows a message and a circular view with the percentage.
 */
package com.alleno.photo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

/**
 * Progress dialog that shows its message and the progress in a circular view.
 */

public class CustomProgressDialog extends ProgressDialog {

	private CircleProgressView progressView;
	private TextView tvMessage;
	private String message;

	public CustomProgressDialog(final Context context) {
		super(context, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_progress_view);

		tvMessage = (TextView) findViewById(R.id.message);
		tvMessage.setText(message);

		progressView = (CircleProgressView) findViewById(R.id.circleView);
	}
	@Override
	public void setMessage(CharSequence message) {
		// Only stores the text; onCreate puts it in the view, so it must be set before the dialog
		// is first shown, and later calls don't change it.
		this.message = message.toString();
	}

	@Override
	public void setProgress(int i) {
		// Needs onCreate to have run first, because progressView is set there; 42 shows as "42%".
		progressView.setText(String.valueOf(i)+"%");
		progressView.setValue(i);
	}
}
