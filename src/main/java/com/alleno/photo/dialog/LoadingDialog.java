/*
 * Shows a progress wheel alone in a dialog window with no title and a fully transparent
 * background; back dismisses it.
 */
package com.alleno.photo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A bare spinning wheel shown while a page loads.
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Alpha 0 removes the default window frame, so only the wheel shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(new ProgressBar(context));
		setCancelable(true);
	}
}
