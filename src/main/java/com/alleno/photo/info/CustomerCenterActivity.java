/*
 * Shows an FAQ as an expandable list and opens screens to write a question or list past questions.
 * InitView shows a shared progress dialog and starts TaskGetFAQ, which loads the FAQ index, adds
 * each title to listDataHeader and starts one TaskGetAnswer per entry with its detail URL and
 * group index. Each TaskGetAnswer fetches its URL and stores the raw reply and the URL under that
 * title in listDataChild. m_answeredCount and m_totalCount let the last successful answer dismiss
 * the shared dialog, and a failure dismisses it early.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by InitView and every task; each dismissal sets it to null, so later tasks skip
     * dismissing it again.
     */
    ProgressDialog m_dlgWait;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Keyed by title, so two FAQ entries with the same title share one key and the later answer
     * replaces the earlier.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Counts successful answer fetches; the dialog closes when it equals m_totalCount, the entry
     * count from the index reply.
     */
    private int m_answeredCount;
    private int m_totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));

        setContentView(R.layout.activity_customer_center);

        InitView();
    }

    private void InitView() {
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.btn_question_do).setOnClickListener(this);
        findViewById(R.id.btn_question_list).setOnClickListener(this);

        m_answeredCount = 0;
        m_totalCount = 0;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        expListView = (ExpandableListView) findViewById(R.id.expandableQuestionList);
        // The adapter gets the header list and child map by reference, so the tasks fill these
        // collections in place.
        listAdapter = new ExpandableListAdapter(CustomerCenterActivity.this, listDataHeader, null, listDataChild, 0);

        expListView.setAdapter(listAdapter);

        // Created here rather than in a task's onPreExecute because it must stay up across the
        // index request and all answer requests.
        m_dlgWait = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        m_dlgWait.setTitle("");
        m_dlgWait.setMessage("잠시만 기다려주세요..");
        m_dlgWait.setCancelable(false);
        m_dlgWait.show();

        TaskGetFAQ task = new TaskGetFAQ();
        task.execute();

        // 펼쳐진 목록의 색인자와 넘버링 간의 간격 조정
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // setIndicatorBoundsRelative exists only from API 18; both place the indicator 40 dp to 10
        // dp from the right edge, e.g. width 1080 px at density 3 gives 960 to 1050.
        if (Build.VERSION.SDK_INT < 18) {
            expListView.setIndicatorBounds(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
        } else {
            expListView.setIndicatorBoundsRelative(width - GetPixelFromDips(40), width - GetPixelFromDips(10));
        }

    }

    /** Change DP to PX **/
    public int GetPixelFromDips(float pixels) {

        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.img_close:
                finish();
                break;
            case R.id.btn_question_do:
                startQuestionWriteActivity();
                break;
            case R.id.btn_question_list:
                startQuestionListActivity();
                break;
        }
    }

    /**
     * Opens the list of past questions; this screen stays on the back stack.
     */
    private void startQuestionListActivity() {
        Intent intent = new Intent(this, QuestionListActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void startQuestionWriteActivity() {
        Intent intent = new Intent(this, QuestionWriteActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * FAQ 목록을 가져오는 AsyncTask
     *
     */
    private class TaskGetFAQ extends AsyncTask<Void, Void, Void>{
        boolean m_bIsFailed = false;
        List<NameValuePair> m_paramList;
        String m_strRep;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The index request sends no parameters.
            m_paramList = new ArrayList<>();

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                m_strRep = Utils.postHttpSSL_euckr(CustomerCenterActivity.this, "https://app.service-host.example:8443/API2/FAQ.asp", m_paramList);
            }catch(Exception ex){
                ex.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On failure no answer tasks start, so the dialog is dismissed here.
            if(m_bIsFailed) {
                if(m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;
                Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try{
                JSONObject jsRoot = (new JSONObject(m_strRep)).getJSONObject("paramset");

                String strRt = jsRoot.getString("rt");
                if(strRt.equals("success")){
                    // totalnum drives both the loop and the dismissal target: totalnum 4 starts
                    // four answer tasks, and the dialog closes when the fourth succeeds.
                    m_totalCount = jsRoot.getInt("totalnum");
                    JSONArray jsFaqInfo = jsRoot.getJSONArray("faqinfo");

                    for(int i = 0; i < m_totalCount; i++){
                        String strTitle = jsFaqInfo.getJSONObject(i).getString("title");
                        // Each title is added before its task starts, so the task's index always
                        // points at its own title in listDataHeader.
                        listDataHeader.add(strTitle);

                        String strUrl = jsFaqInfo.getJSONObject(i).getString("detailurl");

                        // Each entry gets its own task carrying its group index and URL, so
                        // replies can arrive in any order and still land under the right title.
                        TaskGetAnswer task = new TaskGetAnswer();
                        task.index = i;
                        task.detail_url = strUrl;
                        task.execute();
                    }

                    // 가져올 답변이 없으면 로딩 다이얼로그 해제
                    if(m_totalCount <= 0) {
                        if(m_dlgWait != null)
                            m_dlgWait.dismiss();
                        m_dlgWait = null;
                    }

                    // Headers appear at once; answers are put into the child map later as each
                    // task finishes.
                    listAdapter.notifyDataSetChanged();

                }else{
                    if(m_dlgWait != null)
                        m_dlgWait.dismiss();
                    m_dlgWait = null;

                    String strRtmsg = jsRoot.getString("rtmsg");
                    Toast.makeText(CustomerCenterActivity.this, strRtmsg, Toast.LENGTH_SHORT).show();
                }

            }catch(Exception ex){
                if(m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;

                ex.printStackTrace();
                Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * FAQ의 답변을 가져오는 AsyncTask
     *
     */
    private class TaskGetAnswer extends AsyncTask<Void, Void, Void> {
        boolean m_bIsFailed = false;
        List<NameValuePair> m_paramList;
        String m_strRep;
        String detail_url;                                                                          // 필요한 데이터가 들어있는 URL
        int index;                                                                                  // expandableListview의 Group번호

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_paramList = new ArrayList<>();

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                m_strRep = Utils.postHttpSSL_euckr(CustomerCenterActivity.this, detail_url, m_paramList);
            }catch(Exception ex){
                ex.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A failed answer closes the shared dialog at once and is not counted, so
            // m_answeredCount can no longer reach m_totalCount and the other answers load without
            // the dialog.
            if(m_bIsFailed) {
                // 요청 실패 시
                if(m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;

                Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            // Counted before storing the answer, so the dialog can close while the last answer is
            // still being put into the map.
            m_answeredCount++;

            // With three entries, the third successful reply closes the dialog, whichever entry it
            // belongs to.
            if(m_answeredCount == m_totalCount) {
                // 마지막 답변을 가져왔다면, 로딩 다이얼로그 해제
                if(m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;
            }

            try{
                // 해당 질문의 답변이 정상적으로 조회되었다면
                List<String> answers = new ArrayList<String>();
                // Each group's child list holds two strings: the raw reply text first, then the
                // URL it came from.
                answers.add(m_strRep);
                answers.add(detail_url);

                // Stored under the title at this task's group index, so an answer never depends on
                // the order in which tasks finish.
                listDataChild.put(listDataHeader.get(index), answers);

            }catch(Exception ex){
                // An exception while storing the answer closes the shared dialog and shows the
                // response error toast.
                if(m_dlgWait != null)
                    m_dlgWait.dismiss();
                m_dlgWait = null;

                ex.printStackTrace();
                Toast.makeText(CustomerCenterActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
