/*
 * Shows the user's point history in a list and the stored point total above it. onCreate wires the
 * back button, starts TaskGetPrintOrderDetail, and then creates m_pointList and m_adapterItem. The
 * task posts the session key and user ID on a worker thread. On the UI thread, onPostExecute
 * parses the JSON reply, appends each valid PointInfo to the shared list and notifies the adapter.
 * A failed request or an unreadable reply shows a toast and closes the screen; a reply whose rt is
 * not success shows the server's rtmsg and leaves the list empty.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MileagueActivity extends BaseActivity {

    /**
     * The adapter and the task share this list: onPostExecute appends to this same instance, so it
     * must not be replaced once the adapter is built.
     */
    ArrayList<PointInfo> m_pointList;
    ItemAdapter m_adapterItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_mileague);

        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // execute runs onPreExecute at once, but onPostExecute is posted to the main thread and
        // cannot run until onCreate returns, so m_pointList and m_adapterItem below are set before
        // the reply is added to them.
        new TaskGetPrintOrderDetail().execute();

        m_pointList = new ArrayList<>();
        m_adapterItem = new ItemAdapter(MileagueActivity.this, m_pointList);
        ListView listview = (ListView) findViewById(R.id.listPoint);
        listview.setAdapter(m_adapterItem);

    }

    /**
     * Holds one history row copied from a pointinfo element. m_bOk is true only when all four keys
     * were read; otherwise the fields keep empty or partly filled values and the caller skips the
     * row.
     */
    public class PointInfo {
        public String m_strTypeName;
        public String m_strPoint;
        public String m_strContent;
        public String m_strDate;
        public boolean m_bOk;

        public PointInfo(JSONObject json) {
            m_strTypeName = "";
            m_strPoint = "";
            m_strContent = "";
            m_strDate = "";

            m_bOk = false;

            try {
                // getString throws JSONException for a missing key and turns numbers into text, so
                // a point of 500 reads as "500".
                m_strTypeName = json.getString("typenm");
                m_strPoint = json.getString("point");
                m_strContent = json.getString("content");
                m_strDate = json.getString("regdt");

                m_bOk = true;
            } catch(Exception ex) {
                m_bOk = false;
            }
        }
    }

    /**
     * Keeps a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView txtType;
        public TextView txtPoint;
        public TextView txtContent;
        public TextView txtDate;

        public ImageView imgLine;
    }

    class ItemAdapter extends ArrayAdapter<PointInfo> {
        private ArrayList<PointInfo> mItemList;

        public ItemAdapter(Context context, ArrayList<PointInfo> itemList) {
            // Resource 0 is passed because getView inflates item_mileague itself; the same list is
            // kept in mItemList for direct reads.
            super(context, 0, itemList);
            this.mItemList = itemList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_mileague, parent, false);

                holder = new ViewHolder();
                holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
                holder.txtPoint = (TextView) convertView.findViewById(R.id.txtPoint);
                holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
                holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);

                holder.imgLine = (ImageView) convertView.findViewById(R.id.imgLine);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                PointInfo objItem = mItemList.get(position);
                holder.txtType.setText(objItem.m_strTypeName);
                holder.txtPoint.setText(objItem.m_strPoint);
                holder.txtContent.setText(objItem.m_strContent);
                holder.txtDate.setText(objItem.m_strDate);
                // The divider is hidden only on the last row. Both branches set visibility because
                // a recycled view keeps the state of the row it showed before. With three items,
                // position 2 hides it and positions 0 and 1 show it.
                if (position == mItemList.size() - 1) {
                    holder.imgLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.imgLine.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }
    }


    /**
     * Fetches the history once. onPreExecute shows a modal wait dialog and builds the form fields
     * on the UI thread, doInBackground only stores the raw reply or sets m_bIsFailed, and all
     * parsing and view updates happen in onPostExecute.
     */
    private class TaskGetPrintOrderDetail extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        String m_strRep;
        List<NameValuePair> m_paramList;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = new ProgressDialog(MileagueActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat app = (GlobalStat)getApplication();

            m_paramList = new ArrayList<>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(MileagueActivity.this)));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String detail_url = "https://api.example:8443/API2/MyPoint.asp";
                // Any exception here becomes m_bIsFailed, so no view is touched off the UI thread.
                m_strRep = Utils.postHttpSSL_euckr(MileagueActivity.this, detail_url, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // A request failure shows msg_err_request and closes the screen without parsing
            // anything.
            if (m_bIsFailed == true) {
                Toast.makeText(getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                MileagueActivity.this.finish();
                return;
            }

            try {
                String result_s;
                String result_m;

                // The reply must be a JSON object whose paramset holds rt; bad JSON or a missing
                // key throws into the catch below.
                JSONObject json_root = new JSONObject(m_strRep);
                JSONObject json_paramset = json_root.getJSONObject("paramset");

                result_s = json_paramset.getString("rt");

                if (result_s.equals("success")) {

                    int _pointCount = json_paramset.getInt("pointcnt");
                    JSONArray pointlist_info = json_paramset.getJSONArray("pointinfo");

                    // pointcnt, not the array length, bounds the loop. With pointcnt 2 and four
                    // entries, only the first two are read; a count above the length makes
                    // getJSONObject throw into the catch.
                    for (int i = 0; i < _pointCount ; i++) {
                        JSONObject json_pointinfo = pointlist_info.getJSONObject(i);
                        PointInfo pointInfo = new PointInfo(json_pointinfo);
                        if (pointInfo.m_bOk == true) m_pointList.add(pointInfo);
                    }

                    m_adapterItem.notifyDataSetChanged();

                    // The total comes from the value stored by UtilsMe, not from this reply:
                    // 1234567 is shown as "1,234,567Point". A non-integer value throws
                    // NumberFormatException after the list is already filled.
                    DecimalFormat formatter = new DecimalFormat("#,##0");
                    ((TextView)findViewById(R.id.txtPoint)).setText(formatter.format(Integer.valueOf(UtilsMe.getUserPoint(MileagueActivity.this))) + "Point");
                } else {
                    // Any rt other than success shows the server's rtmsg and keeps the screen
                    // open.
                    result_m = json_paramset.getString("rtmsg");
                    Toast.makeText(MileagueActivity.this, result_m, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Bad JSON, a missing key or a bad stored total shows msg_err_response and closes
                // the screen.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                MileagueActivity.this.finish();
                return;
            }
        }
    }
}
