/*
 * Shows questions and any answers returned by the server in an expandable list, fetched once when
 * the screen is created. initView creates empty header, date and child collections, hands those
 * same instances to the adapter, then starts TaskGetQNA. That task builds the request parameters
 * on the UI thread, posts them in the background, and on return appends to the shared collections
 * and tells the adapter to refresh. A failure at either stage ends in a toast.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.utils.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListActivity extends BaseActivity implements View.OnClickListener {
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;

    /**
     * listDataHeader and listDateHeader are parallel lists: index i in both belongs to the same
     * entry. listDataChild maps the title object at index i to that entry's child rows. It compares
     * keys by identity, so two questions with the same title keep their own rows.
     */
    List<String> listDataHeader;
    List<String> listDateHeader;
    IdentityHashMap<String, List<String>> listDataChild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));

        }
        setContentView(R.layout.activity_question_list);

        initView();

    }

    private void initView() {

        findViewById(R.id.img_close).setOnClickListener(this);
        ((TextView)findViewById(R.id.textView_QuestionList)).setText(Html.fromHtml(
                "답변이 완료된 글은 <font color='#d63c00'>주황색</font>으로 표시됩니다."
        ));

        // get the listview
        listDataHeader = new ArrayList<String>();
        listDateHeader = new ArrayList<String>();

        listDataChild = new IdentityHashMap<String, List<String>>();
        expListView = (ExpandableListView) findViewById(R.id.explistview_Question_List);
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDateHeader, listDataChild, 1);

        // setting list adapter
        expListView.setAdapter(listAdapter);


        // The request runs asynchronously, so the indicator bounds below are set while the list is
        // still empty.
        new TaskGetQNA().execute();

        // The group indicator is placed near the right edge: on a 1080-pixel-wide screen at
        // density 3.0 the bounds run from 1080 - 120 = 960 to 1080 - 30 = 1050.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        // From API 18 the bounds are start/end, relative to layout direction; older versions only
        // offer absolute left/right bounds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            expListView.setIndicatorBoundsRelative(widthPixels - GetPixelFromDips(40), widthPixels - GetPixelFromDips(10));
        } else {
            expListView.setIndicatorBounds(widthPixels - GetPixelFromDips(40),  widthPixels - GetPixelFromDips(10));
        }
    }

    /**
     * Multiplies the dp value by the display density and adds 0.5 before the int cast truncates,
     * which rounds half up; for example 10 dp at density 1.75 gives 17.5 + 0.5 = 18.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.img_close:  finish();  break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, in that
     * order, so fields set in one step are read in the next; m_bIsFailed carries a network failure
     * from the worker to onPostExecute.
     */
    private class TaskGetQNA extends AsyncTask<Void, Void, Void> {
        ProgressDialog	m_dlgWait;
        List<NameValuePair> m_paramList;
        String				m_strRep;
        boolean				m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_dlgWait = new ProgressDialog(QuestionListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat globalStat = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            // UserId is added only for login type 1; other login types send the session key alone.
            if (UtilsMe.getUserLoginType(QuestionListActivity.this) == 1)
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // Any exception from the post sets the failure flag; m_strRep then stays null but
                // is never parsed, because onPostExecute returns early.
                m_strRep = Utils.postHttpSSL_euckr(QuestionListActivity.this, "https://app.service.example:8443/API2/QNA.asp", m_paramList);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(QuestionListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT
                ).show();
                return;
            }

            try {

                // Expects an object holding paramset with rt, cnt, qnainfo and, on failure, rtmsg;
                // a non-JSON body, a missing key or a cnt larger than the qnainfo array throws and
                // lands in the catch, which shows the response-error toast.
                JSONObject jsonResponse = new JSONObject(m_strRep);
                JSONObject paramSet = jsonResponse.getJSONObject("paramset");

                if (paramSet.getString("rt").equals("success")) { // success
                    int cnt = paramSet.getInt("cnt");
                    JSONArray QNA = paramSet.getJSONArray("qnainfo");
                    // The loop runs cnt times, as sent by the server, not by the array length;
                    // each pass appends one title, one date and one child list.
                    for(int i = 0; i < cnt; i ++){
                        listDataHeader.add(QNA.getJSONObject(i).getString("title"));
                        listDateHeader.add(QNA.getJSONObject(i).getString("regday"));

                        String gubun = QNA.getJSONObject(i).getString("angb");
                        String qContent = QNA.getJSONObject(i).getString("qcontent");
                        String aContent;
                        List<String> child = new ArrayList<String>();

                        // An entry whose angb equals this marker gets two child rows, question
                        // then answer; any other value gets only the question row, and acontent is
                        // not read.
                        if(gubun.equals("답변")) {
                            aContent = QNA.getJSONObject(i).getString("acontent");
                            child.add(qContent);
                            child.add(aContent);
                        }
                        else{
                            child.add(qContent);
                        }

                        // listDataHeader.get(i) is the title just added, because the lists start
                        // empty and gain one item per pass. Each entry's title is its own string
                        // object, so a later entry with the same title adds a key of its own.
                        listDataChild.put(listDataHeader.get(i),child);
                    }

                    listAdapter.notifyDataSetChanged();
                }
                else { // failed
                    // On any rt other than success nothing is added to the lists and the server's
                    // rtmsg is shown instead.
                    String strMsg = paramSet.getString("rtmsg");
                    Toast.makeText(QuestionListActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(QuestionListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
