/*
 * Shows the photo print lines of one order, fetched from the server by order id. onCreate reads
 * the order id, sets the title, binds an empty list to ItemAdapter and starts
 * TaskGetPrintOrderDetail. The task posts the request off the UI thread, parses the reply into
 * InfoPrint rows in m_vtPrintInfos and tells the adapter to redraw. Each row joins the print size
 * with three option labels chosen from the opt, border and gloss codes.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailPrintActivity extends BaseActivity {

    /**
     * Read from the intent extra "key_order_id" and sent unchanged as the OrderID request
     * parameter.
     */
    String m_strOrderId;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Backing list for ItemAdapter; getCount and getView index into it, so it must exist before
     * the adapter is attached.
     */
    Vector<InfoPrint> m_vtPrintInfos;

    /**
     * Built once in onCreate and reused for every row image, caching decoded images in memory and
     * on disk.
     */
    DisplayImageOptions options;

    ItemAdapter m_adapterItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, so older devices keep the default status
            // bar.
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_print_order_detail);

        m_strOrderId = getIntent().getStringExtra("key_order_id");

        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_order_detail_print);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created here, before the adapter is set, because the ListView calls getCount as soon as
        // the adapter is attached.
        m_vtPrintInfos = new Vector<>();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ListView lstCart = (ListView) findViewById(R.id.lstCart);
        m_adapterItem = new ItemAdapter();
        lstCart.setAdapter(m_adapterItem);

        View layBottom = findViewById(R.id.layoutBottom);
        // The bottom area of this layout is not used on this screen.
        layBottom.setVisibility(View.GONE);

        // Started last so m_adapterItem already exists when onPostExecute calls
        // notifyDataSetChanged.
        new TaskGetPrintOrderDetail().execute();
    }

    /**
     * Runs one detail request: onPreExecute shows a non-cancelable wait dialog and builds the form
     * parameters, doInBackground posts them, and onPostExecute parses the reply or closes the
     * screen on error.
     */
    private class TaskGetPrintOrderDetail extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        String m_strRep;

        List<NameValuePair> m_paramList;

        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(OrderDetailPrintActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat globalStat = (GlobalStat) getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("OrderID", m_strOrderId));
            // This screen always sends GoodsGB "P"; the same endpoint is queried with other codes
            // for other item kinds.
            m_paramList.add(new BasicNameValuePair("GoodsGB", "P"));
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(OrderDetailPrintActivity.this)));
            m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
            // UserID is added only for login type 1; other login types send just the session key.
            if (UtilsMe.getUserLoginType(OrderDetailPrintActivity.this) == 1)
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(OrderDetailPrintActivity.this)));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The post runs off the UI thread; on any exception m_strRep stays null and
                // m_bIsFailed makes onPostExecute stop before parsing.
                m_strRep = Utils.postHttpSSL_euckr(OrderDetailPrintActivity.this, "https://app.photo-shop.example:8443/API2/MyOrderGoodsDetail.asp", m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is closed first so it goes away on every path below, including those that
            // finish the activity.
            if(m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            // A transport failure shows the request error message and closes the screen.
            if(m_bIsFailed)
            {
                Toast.makeText(OrderDetailPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }


            try {
                // Expects {"paramset": {"rt": ..., "prdinfo": [...]}}; a missing key or malformed
                // JSON throws into the catch below.
                JSONObject jDatas = new JSONObject(m_strRep).getJSONObject("paramset");
                String strRt = jDatas.getString("rt");
                if (strRt.equals("success")) {
                    JSONArray jPrdInfo = jDatas.getJSONArray("prdinfo");

                    InfoPrint infoPrint;
                    // Entries whose InfoPrint could not read every field are skipped, so the list
                    // can be shorter than prdinfo; an empty array leaves the list empty.
                    for (int i = 0; i < jPrdInfo.length(); ++i) {
                        infoPrint = new InfoPrint(jPrdInfo.getJSONObject(i));
                        if (infoPrint.m_bOk)
                            m_vtPrintInfos.add(infoPrint);
                    }

                    m_adapterItem.notifyDataSetChanged();
                } else {
                    // When rt is not "success" the server's rtmsg is shown and the screen stays
                    // open with an empty list.
                    String strRtMsg = jDatas.getString("rtmsg");
                    Toast.makeText(OrderDetailPrintActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that cannot be parsed shows the response error message and closes the
                // screen.
                Toast.makeText(OrderDetailPrintActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * One print line built from a prdinfo object; besides price and count it keeps the raw opt,
     * gloss and border codes that getView turns into labels.
     */
    private class InfoPrint {
        public String m_strImgUrl;
        public String m_strSize;

        public int m_nPrintCount = 0;
        public long m_lPriceUnit = 0;
        public long m_lPriceSum = 0;

        /**
         * Default to empty strings so getView's equals calls never hit null; an empty code selects
         * the second label of each pair.
         */
        public String opt = "";
        public String gloss = "";
        public String border = "";

        public boolean m_bOk = false;

        public InfoPrint(JSONObject jSrc) {
            m_bOk = false;
            try {
                m_strSize = jSrc.getString("sizeinfo");
                m_strImgUrl = jSrc.getString("pic");
                m_lPriceUnit = jSrc.getLong("ordprice");
                m_nPrintCount = jSrc.getInt("ordcnt");

                // The int count is promoted to long before multiplying, e.g. ordprice 300 and
                // ordcnt 20 give 6000.
                m_lPriceSum = m_lPriceUnit * m_nPrintCount;
                opt = jSrc.getString("opt");
                gloss = jSrc.getString("gloss");
                border = jSrc.getString("border");

                // Set last, so any missing or mistyped key, including opt, gloss or border, leaves
                // m_bOk false and the entry is dropped.
                m_bOk = true;
            } catch (Exception e) {
                m_bOk = false;
            }

        }
    }

    static class ViewHolder {
        public TextView txtSize;
        public TextView txtPrintCnt;
        public TextView txtPrintMoney;
        public TextView txtPrintMoneyUnit;
        public TextView txtTotal;

        public ImageView imgPhoto;
        public ImageView imgLine;

        public LinearLayout layoutCartRow;
        public LinearLayout layoutPhotoWrapper;
    }

    /**
     * Binds each InfoPrint to a recycled row of item_print_order_detail, showing the size with
     * options, count, unit price, line total and the photo.
     */
    class ItemAdapter extends BaseAdapter {

        DecimalFormat commaFormatter;
        GlobalStat globalStat;

        public ItemAdapter() {
            // Groups thousands with commas and drops decimals, e.g. 6000 becomes "6,000".
            commaFormatter = new DecimalFormat("#,##0");
            globalStat = (GlobalStat) getApplication();
        }

        @Override
        public int getCount() {
            return m_vtPrintInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the InfoPrint; callers must look the row up in
            // m_vtPrintInfos themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            // A new row is inflated only when there is no view to reuse; its looked-up children
            // are kept in a ViewHolder tag so later calls skip findViewById.
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_print_order_detail, parent, false);

                holder = new ViewHolder();
                holder.txtSize = (TextView) rowView.findViewById(R.id.txtSize);
                holder.txtPrintCnt = (TextView) rowView.findViewById(R.id.txtPrintCount);
                holder.txtPrintMoney = (TextView) rowView.findViewById(R.id.txtPrintMoney);
                holder.txtPrintMoneyUnit = (TextView) rowView.findViewById(R.id.txtPrintMoneyUnit);

                holder.txtTotal = (TextView) rowView.findViewById(R.id.txtTotal);

                holder.imgPhoto = (ImageView) rowView.findViewById(R.id.imgPhoto);
                holder.imgLine = (ImageView) rowView.findViewById(R.id.imgLine);
                holder.layoutCartRow = (LinearLayout) rowView.findViewById(R.id.layoutCartRow);
                holder.layoutPhotoWrapper = (LinearLayout) rowView.findViewById(R.id.layoutPhotoWrapper);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            try {
                InfoPrint printInfo = m_vtPrintInfos.elementAt(position);
                // Styles, background, padding and text sizes are set on every call because a
                // recycled row may carry state from another position.
                holder.txtPrintCnt.setTextAppearance(OrderDetailPrintActivity.this, R.style.OrderCartText_gray);
                holder.txtPrintMoney.setTextAppearance(OrderDetailPrintActivity.this, R.style.OrderCartText_orange);

                holder.layoutCartRow.setBackgroundColor(Color.WHITE);
                holder.layoutCartRow.setPadding(0, 0, 0, 0);

                // Set after setTextAppearance, so 14 overrides any size the styles apply.
                holder.txtSize.setTextSize(14);
                holder.txtPrintCnt.setTextSize(14);
                holder.txtPrintMoneyUnit.setTextSize(14);
                holder.txtPrintMoney.setTextSize(14);

                String strPaper;
                String strInjeong;
                String strKwang;

                // Only the exact code "P" picks the first label; any other value, including empty,
                // picks the second.
                if (printInfo.opt.equals("P"))
                    strPaper = "페이퍼풀";
                else
                    strPaper = "이미지풀";

                // Only "Y" picks the first border label; any other value picks the second, and
                // gloss below follows the same rule.
                if (printInfo.border.equals("Y"))
                    strInjeong = "유테";
                else
                    strInjeong = "무테";

                if (printInfo.gloss.equals("Y"))
                    strKwang = "유광";
                else
                    strKwang = "무광";

                // Joined with single spaces in the fixed order size, opt label, border label,
                // gloss label.
                holder.txtSize.setText(printInfo.m_strSize + " " +
                        strPaper + " " + strInjeong + " " + strKwang);
                holder.txtPrintCnt.setText(String.valueOf(printInfo.m_nPrintCount));
                holder.txtPrintMoneyUnit.setText(commaFormatter.format(printInfo.m_lPriceUnit));
                holder.txtPrintMoney.setText(commaFormatter.format(printInfo.m_lPriceSum));
                holder.txtTotal.setVisibility(View.GONE);

                holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);

                // Loads the image asynchronously into the row's ImageView; a recycled row gets the
                // new URL for its new position.
                imageLoader.displayImage(printInfo.m_strImgUrl, holder.imgPhoto, options);

                // Made visible first because the view may be a recycled last row, then hidden
                // again only for the final position so the list ends without a divider.
                holder.imgLine.setVisibility(View.VISIBLE);
                if (position == getCount() - 1)
                    holder.imgLine.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any exception while binding is printed and the row is returned with whatever
                // values were already set.
                e.printStackTrace();
            }

            return rowView;
        }
    }
}
