/*
 * Full-width dialog that shows one of two policy texts fetched from a server. The constructor
 * option picks the title in onCreate and, in the background task started there, which page is
 * posted to: 1 selects the terms and any other value the privacy page. The reply is parsed as JSON
 * on the UI thread and its text is put in a scrolling text view. A toast appears when parsing
 * fails, which includes a failed request because the reply then stays null.
 */
package com.alleno.photo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class UsageDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Dialog d;

    public Button close;

    private int m_Option; //1 : 이용약관, 2 : 개인정보 보호정책
    ProgressBar Pbar;

	private TextView titleText;
    private TextView tvContent;

    public UsageDialog(Activity a, int option) {
        super(a);

        m_Option = option;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.usage_dialog1);
        // The width is changed only after the content is set, so the dialog spans the screen
        // width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        close = (Button) findViewById(R.id.btn_close);

		titleText = (TextView) findViewById(R.id.dlg_title_text);

        close.setOnClickListener(this);

        tvContent = (TextView) findViewById(R.id.contentView);
        Pbar = (ProgressBar)findViewById(R.id.progressBar);

        // Values other than 1 and 2 keep whatever title the layout defines.
        if(m_Option==1){

			titleText.setText("이용약관");
		}
        else if(m_Option==2){
            titleText.setText("개인정보 보호정책");
        }

        // A new task starts every time onCreate runs, and it uses the views found above, so they
        // must be looked up first.
        new TaskGetData().execute();
    }

    private class TaskGetData extends AsyncTask<Void, Void, Void> {
        GlobalStat m_globalStat;
        boolean m_bIsFailed = false;

        List<NameValuePair> m_paramList;
        String m_strRep;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            m_bIsFailed = false;

            m_paramList = new ArrayList<NameValuePair>();

            Pbar.setVisibility(View.VISIBLE);


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                if(m_Option == 1){
                    m_strRep = Utils.postHttpSSL_euckr(getContext(), "https://app.photo-service.example:8443/API2/AccessTerms.asp", m_paramList);
                }
                else{
                    m_strRep = Utils.postHttpSSL_euckr(getContext(), "https://app.photo-service.example:8443/API2/PersonalInfo.asp", m_paramList);
                }

            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Pbar.setVisibility(View.GONE);



            try {

                // Expects an object with a "paramset" member that holds "rt" and the text under
                // "accessterms" or "personalinfo".
                JSONObject json = new JSONObject(m_strRep);
                json = json.getJSONObject("paramset");
                String rt = json.getString("rt");
                // Any rt other than "success" leaves the content empty and shows no message.
                if(rt.equals("success")){

                    if(m_Option==1){
                        tvContent.setText(json.getString("accessterms"));

                    }
                    else{
                        tvContent.setText(json.getString("personalinfo"));
                    }
                    // Lets the text view scroll its own content when the text is taller than the
                    // view.
                    tvContent.setMovementMethod(new ScrollingMovementMethod());
                }

            } catch (Exception e) {
                Pbar.setVisibility(View.GONE);
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                return;
            }

        }

    }


    @Override
    public void onClick(View v) {
        // Every click closes the dialog because of the dismiss after the switch, and only the
        // close button has this listener in onCreate.
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

}
