/*
 * Shows the logged-in user's name and a list of their coupons fetched from a remote endpoint.
 * onCreate colours the status bar on API 21+ and binds the shared mList to a CouponAdapter. It
 * then starts TaskGetCouponList. The task shows a blocking progress dialog and posts the session
 * key, plus the user id when the login type is 1, in the background. On the UI thread it parses
 * the JSON reply, appends coupons to mList and notifies the adapter. onDestroy cancels the task
 * and dismisses its dialog so neither outlives the window.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.item.Coupon_Item;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoggedInActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The same list instance is handed to CouponAdapter, so items the task appends show up after
     * notifyDataSetChanged without rebinding; it is only modified in onPostExecute, which runs on
     * the UI thread.
     */
    private ArrayList<Coupon_Item> mList = new ArrayList<>();
    private CouponAdapter adapter;
    private TextView nameText;
    private ListView listView;
    /**
     * Kept so onDestroy can cancel the request; set to null once the activity is destroyed.
     */
    private TaskGetCouponList mTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_loggedin);
        InitView();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the running request and stops onPostExecute from being called,
        // so a late reply never touches a destroyed activity's views; because onPostExecute won't
        // run, the dialog is dismissed here instead.
        if (mTask != null) {
            mTask.cancel(true);
            if (mTask.m_dlgWait != null)
                mTask.m_dlgWait.dismiss();
            mTask.m_dlgWait = null;
            mTask = null;
        }
        super.onDestroy();
    }
    private void InitView(){
        listView = (ListView) findViewById(R.id.loggedin_Coupon_Listview);

        adapter = new CouponAdapter(getApplicationContext(),mList);
        nameText = (TextView) findViewById(R.id.text_UserName);
        String name = UtilsMe.getUserName(getApplicationContext());
        nameText.setText(name);

        listView.setAdapter(adapter);

        // Started after the adapter is attached, since onPostExecute relies on adapter and
        // listView already being set.
        mTask = new TaskGetCouponList();
        mTask.execute();
        findViewById(R.id.img_Close).setOnClickListener(this);
        findViewById(R.id.btn_start_okfoto).setOnClickListener(this);
    }
    private class CouponAdapter extends ArrayAdapter<Coupon_Item> {

        private ArrayList<Coupon_Item> mItemList;
        public CouponAdapter(Context context,ArrayList<Coupon_Item> ItemList) {
            // The same list goes to ArrayAdapter, so getCount and mItemList stay in step; resource
            // 0 is never used because getView inflates its own row layout.
            super(context, 0, ItemList);
            this.mItemList = ItemList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its TextViews cached in a ViewHolder tag only when no recycled
            // view is offered; reused rows read the holder back and skip the findViewById lookups.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_loggedin_coupon, null);
                holder = new ViewHolder();
                holder.numberText = (TextView) convertView.findViewById(R.id.text_number);
                holder.expireText = (TextView) convertView.findViewById(R.id.text_expire);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.priceText = (TextView)convertView.findViewById(R.id.tvPrice);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Coupon_Item item = mItemList.get(position);
            // All four fields are overwritten on every bind so a recycled row shows no stale text;
            // for example totalCost 5000 displays as "5000원".
            holder.nameText.setText(item.getUsageText() + " 할인쿠폰");
            holder.priceText.setText(item.totalCost + "원");
            holder.numberText.setText("• 쿠폰번호:" + item.couponCode);
            holder.expireText.setText("• 유효기간:"+item.startDay+"~"+ item.endDay);
            return convertView;
        }
    }
    private static class ViewHolder {
        public TextView nameText;
        public TextView expireText;
        public TextView numberText;
        public TextView priceText;
    }

    @Override
    public void onClick(View v) {
        // Both the close icon and the start button simply finish the activity.
        switch (v.getId()){
            case R.id.img_Close:
                finish();
                break;
            case R.id.btn_start_okfoto:
                finish();
                break;
        }
    }

    private class TaskGetCouponList extends AsyncTask<Void,Void,Void>{

        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;
        String m_strRep;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_dlgWait = new ProgressDialog(LoggedInActivity.this,3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            // Not cancelable, so the user can't dismiss it mid-request; it is closed in
            // onPostExecute or onDestroy.
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat mst = (GlobalStat) getApplication();
            m_paramList = new ArrayList<>();
            // sessionkey
            m_paramList.add(new BasicNameValuePair("PrivateKey", mst.getSessionKey()));

            // userid
            if(UtilsMe.getUserLoginType(LoggedInActivity.this) == 1)
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(LoggedInActivity.this)));

            // Reset so each execution starts as not failed.
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Runs off the UI thread; any exception sets m_bIsFailed and leaves m_strRep
                // unset, and onPostExecute then shows the request error instead of parsing.
                m_strRep = Utils.postHttpSSL_euckr(LoggedInActivity.this,
                        "https://app.coupon-service.example:8443/API2/CouponList.asp", m_paramList);
            }catch (Exception e){
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            if(m_bIsFailed){
                Toast.makeText(LoggedInActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try{
                JSONObject rep = new JSONObject(m_strRep);
                JSONObject contents = rep.getJSONObject("paramset");
                // The reply is read as {"paramset": {"rt": ..., "couponcnt": ..., "couponinfo":
                // [...]}}; any rt other than "success" shows the server's rtmsg.
                if(contents.getString("rt").equals("success")){

                    UtilsMe.setCouponCount(contents.getInt("couponcnt"));
                    // couponcnt drives both the empty state and the loop bound; with 0 the list
                    // and its headers are hidden, the label text changes and the loop body never
                    // runs.
                    int cnt = contents.getInt("couponcnt");
                    if(cnt == 0 )
                    {
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.textView5).setVisibility(View.GONE);
                        findViewById(R.id.tvSplit).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.textView9)).setText("님은 샘플앱 회원이 되셨습니다.");
                    }
                    JSONArray couponArray = contents.getJSONArray("couponinfo");

                    // Reads the first cnt entries of couponinfo; an index past the array's end
                    // throws a JSONException that the outer handler turns into the response error.
                    for(int i = 0; i < cnt;i++){
                        JSONObject couponItem = couponArray.getJSONObject(i);
                        // An entry whose Coupon_Item construction throws is skipped with the rtmsg
                        // toast, and the loop moves on to the next one.
                        try{
                            Coupon_Item coupon_item = new Coupon_Item(couponItem);
                            mList.add(coupon_item);
                        }catch (Exception e){
                            String err = contents.getString("rtmsg");
                            Toast.makeText(LoggedInActivity.this, err, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Notified once after the loop, so the list redraws a single time for the
                    // whole batch.
                    adapter.notifyDataSetChanged();

                }else{
                    String err = contents.getString("rtmsg");
                    Toast.makeText(LoggedInActivity.this, err, Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                // Malformed JSON, a missing key or a wrong type lands here and shows the generic
                // response error.
                e.printStackTrace();
                Toast.makeText(LoggedInActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
