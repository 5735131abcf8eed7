/*
 * Shows an alert dialog whose title and two memo lines are passed to the constructor, with OK and
 * Cancel buttons. The button chosen is recorded in m_bResult, which the caller reads after the
 * dialog is dismissed. setShowNoBtn and the optional fifth constructor argument change the layout,
 * but only when onCreate runs InitView, so both must be set before the dialog is first shown.
 */
package com.alleno.photo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alleno.photo.R;

public class UboxAlertDlg extends Dialog {

	String m_strTitle, m_strMemo1, m_strMemo2;
	
	/**
	 * Set to true by OK and false by Cancel; if the dialog closes any other way, it keeps its
	 * previous value, which starts as false.
	 */
	public boolean m_bResult = false;
	public boolean m_bShow = true;
	
	public UboxAlertDlg(Context context, String strTitle, 
			String strMemo1, String strMemo2) {
		super(context);

		 m_strTitle = strTitle;
		 m_strMemo1 = strMemo1;
		 m_strMemo2 = strMemo2;
	}
	
	public UboxAlertDlg(Context context, String strTitle, 
			String strMemo1, String strMemo2, boolean isVisibleFreeMsg) {
		super(context);

		m_strTitle = strTitle;
		m_strMemo1 = strMemo1;
		m_strMemo2 = strMemo2;
		
		// Java runs field initializers before the constructor body, so the later declaration of
		// isVisibleLteFree does not overwrite this value.
		isVisibleLteFree = isVisibleFreeMsg;
		
	}
	
	boolean isVisibleLteFree = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dlg_ubox_alert);
        InitView();
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bResult = true;
				UboxAlertDlg.this.dismiss();
			}
		});
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bResult = false;
				UboxAlertDlg.this.dismiss();
			}
		});
	}
    
    /**
     * Only read in InitView during onCreate, so a call made after the dialog has been shown has no
     * effect on it.
     */
    public void setShowNoBtn(boolean bShow) {
    	m_bShow = bShow;
    }
    	
	private void InitView() {
		((TextView) findViewById(R.id.txtAlertTitle)).setText(m_strTitle);
		((TextView) findViewById(R.id.txtAlertMemo1)).setText(m_strMemo1);
		((TextView) findViewById(R.id.txtAlertMemo2)).setText(m_strMemo2);

		// When there is no No button, the right-hand button area is hidden and OK gets a different
		// background so it stands alone.
		if (m_bShow == false) {
			findViewById(R.id.btn_right_layout).setVisibility(View.GONE);
			findViewById(R.id.btnOk).setBackgroundResource(R.drawable.btn_update_ok);
		}
		
		// The free-message text is visible only when the five-argument constructor was passed
		// true.
		findViewById(R.id.tvFreeMessage).setVisibility(isVisibleLteFree ? View.VISIBLE : View.GONE);
	}
}
