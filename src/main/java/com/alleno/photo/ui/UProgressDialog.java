/*
 * Progress dialog that ignores touches outside it and, on a back press, asks for confirmation
 * before handing the press to the base dialog. The static show overloads build, configure and
 * display a new instance, and fill any missing arguments with defaults.
 */
package com.alleno.photo.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UProgressDialog extends ProgressDialog {

	public UProgressDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public UProgressDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.setCanceledOnTouchOutside(false);
	}


	/**
	 * Defaults to determinate, not cancelable and no cancel listener.
	 */
	public static UProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static UProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static UProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static UProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {


		UProgressDialog dialog = new UProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	// asks for confirmation before cancelling the download
	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("포토달력 템플릿 다운로드를 취소하시겠습니까?")
               .setCancelable(true)
               .setPositiveButton("네", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // The base handler cancels the dialog only if it was made cancelable, and
                        // cancelling runs the listener given to show.
                        UProgressDialog.super.onBackPressed();
                   }
               })
               .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                   // Declining only closes the question, and the progress dialog stays open.
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
	}
}
