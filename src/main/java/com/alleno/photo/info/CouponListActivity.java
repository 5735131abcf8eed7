/*
 * Shows the current session's coupons in a list whose rows cannot be selected. initView binds
 * CouponAdapter to the shared mList and starts TaskGetCouponList. That task shows a blocking
 * progress dialog, posts the session key (plus the user id for login type 1) off the UI thread,
 * then parses the reply on the UI thread. On success it refills mList in place and notifies the
 * adapter. The register button opens CouponRegisterDialog, and onDialogOKPressed reloads the list
 * with a new task.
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
import com.alleno.photo.ui.CouponRegisterDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * The adapter holds this same list object, so it must be cleared and refilled in place, never
     * reassigned, or the screen keeps showing the old list.
     */
    private ArrayList<Coupon_Item> mList = new ArrayList<>();
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if(Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));

        setContentView(R.layout.activity_coupon_list);
        initView();
    }

    private void initView(){
        listView = (ListView) findViewById(R.id.coupon_ListView);
        adapter = new CouponAdapter(getApplicationContext(), mList);
        listView.setAdapter(adapter);
        // The adapter is attached before the load starts, so onPostExecute can always notify it;
        // an AsyncTask instance can execute only once, hence a new instance per load.
        TaskGetCouponList task = new TaskGetCouponList();
        task.execute();

        findViewById(R.id.img_Close).setOnClickListener(this);
        findViewById(R.id.btn_coupon_Register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.img_Close:
                finish();
                break;
            case R.id.btn_coupon_Register:
                CouponRegisterDialog dialog = new CouponRegisterDialog(this);
                dialog.show();
                break;
        }
    }

    @Override
    public void onDialogOKPressed() {
        // Reloads the coupon list with a fresh task instance, since the earlier one has already
        // run.
        TaskGetCouponList task = new TaskGetCouponList();
        task.execute();
    }

    /**
     * 쿠폰 목록을 가져오는 AsyncTask
     *
     */
    private class TaskGetCouponList extends AsyncTask<Void, Void, Void>{
        /**
         * Set on the worker thread and read in onPostExecute; reset in onPreExecute so each run
         * starts unfailed.
         */
        boolean m_bIsFailed = false;
        List<NameValuePair> m_paramList;
        String m_strRep;
        ProgressDialog m_dlgWait;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot use the screen until onPostExecute dismisses it.
            m_dlgWait = new ProgressDialog(CouponListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat objGlobal = (GlobalStat)getApplication();
            m_paramList = new ArrayList<>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", objGlobal.getSessionKey()));
            // UserId is sent only when the login type is 1; any other type sends the session key
            // alone.
            if(UtilsMe.getUserLoginType(CouponListActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId",
                        UtilsMe.getUserID(CouponListActivity.this)));
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // Any exception leaves m_strRep unset and sets the failure flag, which
                // onPostExecute checks before parsing.
                m_strRep = Utils.postHttpSSL_euckr(CouponListActivity.this, "https://app.service-host.example:8443/API2/CouponList.asp", m_paramList);
            }catch(Exception ex){
                ex.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before any branch, so failure, server error and parse error all clear the
            // dialog.
            if(m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;
            if(m_bIsFailed) {
                Toast.makeText(CouponListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try{
                // The reply must hold a "paramset" object with "rt"; success adds "couponcnt" and
                // "couponinfo", other results carry "rtmsg".
                JSONObject jsRoot = (new JSONObject(m_strRep)).getJSONObject("paramset");

                String strRt = jsRoot.getString("rt");
                if(strRt.equals("success")){
                    int count = jsRoot.getInt("couponcnt");
                    UtilsMe.setCouponCount(count);

                    JSONArray jsCouponInfo = jsRoot.getJSONArray("couponinfo");

                    // Cleared only after "rt" is success and the array is found, so an error reply
                    // leaves the previous coupons on screen.
                    mList.clear();

                    // The loop is bounded by couponcnt, not the array length: couponcnt 3 reads
                    // couponinfo entries 0, 1 and 2.
                    for(int i = 0; i < count; i++){
                        JSONObject object = jsCouponInfo.getJSONObject(i);

                        // A coupon that fails to build is skipped with a toast, and the remaining
                        // coupons still load; optString keeps a missing rtmsg from throwing here.
                        try{
                            Coupon_Item item = new Coupon_Item(object);
                            mList.add(item);
                        }catch(Exception ex){
                            String strRtmsg = jsRoot.optString("rtmsg");
                            Toast.makeText(CouponListActivity.this, strRtmsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    adapter.notifyDataSetChanged();

                }else{
                    String strRtmsg = jsRoot.getString("rtmsg");
                    Toast.makeText(CouponListActivity.this, strRtmsg, Toast.LENGTH_SHORT).show();
                }

            }catch(Exception ex){
                ex.printStackTrace();
                adapter.notifyDataSetChanged();
                Toast.makeText(CouponListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Resource id 0 is passed to the superclass because getView inflates its own row layout.
     */
    private class CouponAdapter extends ArrayAdapter<Coupon_Item> {

        private ArrayList<Coupon_Item> mItemList;

        public CouponAdapter(Context context, ArrayList<Coupon_Item> list){
            super(context, 0, list);

            mItemList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            // Uses the view-holder pattern: a new row caches its TextViews in a tag, and a
            // recycled row reuses them instead of searching again.
            if(view == null){
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon_list, null);

                holder = new ViewHolder();
                holder.price_Text = (TextView) view.findViewById(R.id.tv_couponPrice);
                holder.name_Text = (TextView) view.findViewById(R.id.tv_couponName);
                holder.number_Text = (TextView) view.findViewById(R.id.tv_couponNumber);
                holder.date_Text = (TextView) view.findViewById(R.id.tv_couponDate);
                holder.description_Text = (TextView) view.findViewById(R.id.tv_couponDescription);

                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            Coupon_Item item = mItemList.get(position);
            holder.price_Text.setText(item.getDiscountText());
            holder.name_Text.setText(item.couponName);
            holder.number_Text.setText("쿠폰번호 : " + item.couponCode);
            // Shows the validity period as start and end day joined by a tilde.
            holder.date_Text.setText(item.startDay + " ~ " + item.endDay);
            holder.description_Text.setText(item.getDescriptionText());

            return view;
        }

        /**
         * Returning false here and from isEnabled makes every row non-selectable, so the list is
         * display-only.
         */
        @Override
        public boolean areAllItemsEnabled(){
            return false;
        }

        @Override
        public boolean isEnabled(int position){
            return false;
        }
    }

    /**
     * Static, so holders keep no reference to the activity; one holder caches the five text views
     * of one row.
     */
    private static class ViewHolder{
        public TextView price_Text;
        public TextView name_Text;
        public TextView number_Text;
        public TextView date_Text;
        public TextView description_Text;
    }
}
