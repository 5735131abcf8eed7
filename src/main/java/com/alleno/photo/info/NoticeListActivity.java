/*
 * Lists notices in an expandable list, with each title and date as a group and the fetched detail
 * page as its child. initView shows a modal wait dialog, starts TaskGetNotice and places the group
 * indicator near the right edge. On a worker thread the task posts the session key, reads
 * noticeinfo and fetches every detailurl in turn to fill the three collections. Its onPostExecute
 * dismisses the shared m_dlgWait and attaches the adapter only on success; otherwise it shows an
 * error toast.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Group titles, also used as keys of listDataChild; index i here matches index i in
     * listDateHeader.
     */
    List<String> listDataHeader;
    /**
     * Maps a title to a two-item list: the detail page body at 0 and its URL at 1. Notices with
     * the same title share one entry, and the later one replaces the earlier.
     */
    HashMap<String, List<String>> listDataChild;

    List<String> listDateHeader;

    private int m_answeredCount;
    private int m_totalCount;

    /**
     * Shared by both tasks. Whichever one ends the work dismisses it and sets it to null, so later
     * checks skip the dismiss.
     */
    ProgressDialog m_dlgWait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_notice);

        initView();
    }

    private void initView() {
        findViewById(R.id.imgBtnBack).setOnClickListener(this);

        m_answeredCount = 0;
        m_totalCount = 0;

        listDataHeader = new ArrayList<>();
        listDateHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        expListView = (ExpandableListView) findViewById(R.id.expandableListView_Notice);
        // adapter type 2: notice list
        // The lists fill on TaskGetNotice's background thread, so the adapter is set once they are full.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDateHeader, listDataChild, 2);

        m_dlgWait = new ProgressDialog(NoticeListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        m_dlgWait.setTitle("");
        m_dlgWait.setMessage("잠시만 기다려주세요..");
        m_dlgWait.setCancelable(false);
        m_dlgWait.show();

        new TaskGetNotice().execute();


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18, so older versions use the absolute
        // call. With a 1080px width at density 3, the indicator spans 960 to 1050 pixels.
        if(Build.VERSION.SDK_INT < 18) {
            expListView.setIndicatorBounds(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
        } else {
            expListView.setIndicatorBoundsRelative(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
        }
    }

    /**
     * Rounds to the nearest pixel instead of truncating: 10 at density 1.75 gives 17.5, plus 0.5
     * is 18.0, which is cast to 18.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnBack:
                finish();
                break;
        }
    }



    private class TaskGetNotice extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        /**
         * 1 means the first request threw; 2 means rt was not success, or parsing or a detail
         * fetch failed.
         */
        int m_bFailReason = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GlobalStat app = (GlobalStat)getApplication();

            m_paramList = new ArrayList<>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String detail_url = "https://api.example:8443/API2/Notice.asp";
                m_strRep = Utils.postHttpSSL_euckr(NoticeListActivity.this, detail_url, m_paramList);

                try {
                    String result_s;

                    JSONObject json_root = new JSONObject(m_strRep);
                    JSONObject json_paramset = json_root.getJSONObject("paramset");

                    result_s = json_paramset.getString("rt");

                    if (result_s.equals("success")) {


                        JSONArray noticeinfo = json_paramset.getJSONArray("noticeinfo");

                        // The detail pages are fetched one after another on this worker thread, so
                        // the dialog stays up until the last reply arrives. A failure in any fetch
                        // reaches the inner catch with reason 2, and the lists keep the entries
                        // added so far.
                        for(int i = 0; i<noticeinfo.length();i++){
                            listDataHeader.add(noticeinfo.getJSONObject(i).getString("title"));
                            listDateHeader.add(noticeinfo.getJSONObject(i).getString("regday"));
                            detail_url = noticeinfo.getJSONObject(i).getString("detailurl");
                            // Detail requests send no form fields, and m_strRep is reused to hold
                            // each detail body.
                            List<NameValuePair> m_paramList2 = new ArrayList<>();

                            m_strRep = Utils.postHttpSSL_euckr(NoticeListActivity.this, detail_url, m_paramList2);
                            String rep = detail_url;
                            List<String> list= new ArrayList<>();
                            list.add(m_strRep);
                            list.add(rep);
                            listDataChild.put(listDataHeader.get(i), list);

                        }

                    } else {
                        m_bIsFailed = true;
                        m_bFailReason = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    m_bFailReason = 2;
                    m_bIsFailed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                m_bFailReason = 1;
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            if (m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;

            // Reason 1 shows msg_err_request and reason 2 shows msg_err_response. In both cases
            // the screen stays open without an adapter.
            if (m_bIsFailed == true) {
                if (m_bFailReason == 1) {
                    Toast.makeText(NoticeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                } else if (m_bFailReason == 2) {
                    Toast.makeText(NoticeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            expListView.setAdapter(listAdapter);
        }
    }

    /**
     * Fetches one detail URL into group slot index. detail_url and index must be set before
     * execute, and m_totalCount must equal the number of such tasks for the dialog to close.
     */
    private class TaskGetAnswer extends AsyncTask<Void, Void, Void> {
        String m_strRep;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        String detail_url;

        int index;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_paramList = new ArrayList<>();
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                    m_strRep = Utils.postHttpSSL_euckr(NoticeListActivity.this, detail_url, m_paramList);


            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            if (m_bIsFailed == true) {
                if (m_dlgWait != null) m_dlgWait.dismiss();
                m_dlgWait = null;

                Toast.makeText(NoticeListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only successful replies are counted: with m_totalCount 3, the dialog closes when the
            // third successful reply arrives.
            m_answeredCount++;

            if (m_answeredCount == m_totalCount) {
                if (m_dlgWait != null) m_dlgWait.dismiss();
                m_dlgWait = null;
            }

            try {


                        List<String> list = new ArrayList<>();
                        list.add(m_strRep);
                        list.add(detail_url);
                        // Replaces the child list for the title at index; an index outside
                        // listDataHeader throws and shows msg_err_response.
                        listDataChild.put(listDataHeader.get(index), list);

                    } catch (Exception e) {
                        if (m_dlgWait != null) m_dlgWait.dismiss();
                        m_dlgWait = null;

                        e.printStackTrace();

                        Toast.makeText(NoticeListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    }
            }
        }
