/*
 * Shows a full-screen dialog over a semi-transparent dark background (alpha 0x77) with two
 * buttons, and both of them close it. Only btnSaveBox sets goToSavebox to true, so after the
 * dialog is dismissed the caller can tell which button closed it.
 */
package com.alleno.photo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alleno.photo.R;

public class SaveboxDlg extends Dialog {
	Context mContext;

	public SaveboxDlg(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		mContext = context;
	}

	/**
	 * Stays false if the dialog is closed through btnOk or any way other than btnSaveBox.
	 */
	public boolean goToSavebox = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dlg_savebox);
        
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
        
        findViewById(R.id.btnSaveBox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToSavebox = true;
				dismiss();
			}
		});
	}
}
