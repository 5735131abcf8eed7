/*
 * Shows a grid of shop accessories for one of three categories chosen by the launching intent, and
 * opens a detail screen when an item is tapped. onCreate maps the category extra to a title and
 * request URL, then starts TaskGetAccessoryList. That task shows a blocking progress dialog,
 * fetches the response on a worker thread and parses it on the UI thread into m_vtAccessories.
 * showList binds a fresh adapter that reads that shared vector directly, so it runs once while the
 * vector is empty and again after parsing. Any network, protocol or parse failure shows a toast
 * and closes the screen.
 */
package com.alleno.photo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.frame.FrameDetailActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessorySubListActivity extends BaseActivity
{

    /**
     * Holds one product parsed from an element of the prdinfo array. m_bOk becomes true only when
     * pidx, prdname, price, listimg, stockgb and spec all read without an exception, and
     * onPostExecute drops entries where it stays false.
     */
    private class InfoAccessory
    {
        int m_nPidx;
        String m_strPrdName;
        long m_lPrice = 0;
        long m_lDiscountPrice = 0;
        String m_strImgUrl = "";
        long m_lReviewCount = 0;
        String m_strStockgb = "";
        String m_strSpec = "";
        boolean m_bOk = false;

        public InfoAccessory(JSONObject obj)
        {
            try
            {
                m_bOk = false;
                m_nPidx = obj.getInt("pidx");
                m_strPrdName = obj.getString("prdname");
                m_lPrice = obj.getLong("price");
                m_strImgUrl = obj.getString("listimg");
                m_strStockgb = obj.getString("stockgb");
                m_strSpec = obj.getString("spec");

                m_bOk = true;
            } catch (Exception e) {
                e.printStackTrace();
                m_bOk = false;
            }

        }
    }

    /**
     * Filled in onPostExecute and read by AccessoryCategoriesAdapter, both on the UI thread; it
     * starts empty, so the first showList draws an empty grid.
     */
    Vector<InfoAccessory> m_vtAccessories;
    /**
     * Built in onCreate from the category; the task fetches it and each item click forwards it to
     * the detail screen as key_url.
     */
    String m_strUrl = "";
    String m_strCateTitle = "";
    int m_nItemWidth;

    /**
     * Replaced in onCreate by the key_category extra; only 100, 200 and 300 keep the screen open.
     */
    int category = 100;

    TaskGetAccessoryList m_taskGetList;

    // Scales the image to half the screen width, keeping its aspect ratio
    private Transformation matchWidthTransformation = new Transformation() {

        int targetWidth;

        // Worked example: on a 1080-pixel-wide screen the target width is 540, so a 400x600 source
        // (aspect ratio 1.5) becomes 540x810. Picasso requires the input to be recycled when a
        // different bitmap is returned, which the check below does.
        @Override
        public Bitmap transform(Bitmap source) {

            targetWidth = Utils.getScreenWidth(AccessorySubListActivity.this) / 2;

            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source)
                source.recycle();

            return result;
        }

        @Override
        public String key() {
            // The key includes the target width, so Picasso caches results per width and does not
            // reuse a bitmap scaled for another screen size.
            return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(AccessorySubListActivity.this) / 2);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));

        setContentView(R.layout.activity_accessory_sublist);

        // Cell width leaves one spacing on each side of every column. With a 1080 screen, 10-pixel
        // spacing and 2 columns it is (1080 - 10*3) / 2 = 525, using integer division.
        m_nItemWidth = (Utils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.item_grid_h_spacing) * (1 + getResources().getInteger(R.integer.item_grid_col_count))) / getResources().getInteger(R.integer.item_grid_col_count);

        m_vtAccessories = new Vector<InfoAccessory>();
        // initView runs before the category is read, so this first showList sets an empty title
        // and an empty grid.
        initView();

        setGoogleAnalytics("액세서리 선택");

        Intent it = getIntent();
        // A missing extra defaults to 1, which falls to the default branch and closes the screen
        // before any request is made.
        category = it.getIntExtra("key_category", 1);
        switch (category) {
            case 100:
                m_strCateTitle = "사진 액세서리";
                break;
            case 200:
                m_strCateTitle = "사진편집 소품";
                break;
            case 300:
                m_strCateTitle = "데코 스티커";
                break;
            default:
                finish();
                return;
        }
        m_strUrl = "https://app.shop.example:8443/API2/ShopList.asp?Category=" + String.valueOf(category);
        // Kept in a field so onDestroy can cancel it and dismiss its dialog.
        m_taskGetList = new TaskGetAccessoryList();
        m_taskGetList.execute();
    }

    private void initView() {

        View bbtnBack = findViewById(R.id.imgBtnBack);
        bbtnBack.setVisibility(View.VISIBLE);
        bbtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        showList();
    }

    private void goBack()
    {
        finish();
    }

    @Override
    public void onDestroy()
    {
        // After cancel, AsyncTask skips onPostExecute, so the dialog is dismissed here instead;
        // otherwise the activity would be destroyed while its dialog window is still showing.
        if (m_taskGetList != null)
        {
            m_taskGetList.cancel(true);
            if (m_taskGetList.m_dlgWait != null)
                m_taskGetList.m_dlgWait.dismiss();
            m_taskGetList.m_dlgWait = null;
            m_taskGetList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        goBack();
        super.onBackPressed();
    }

    /**
     * Creates a new adapter on each call; the grid then reflects the current contents of
     * m_vtAccessories through getCount and getView.
     */
    private void showList() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTitle.setText(m_strCateTitle);

        GridView gridview = (GridView) findViewById(R.id.gridItems);
        AccessoryCategoriesAdapter adapter = new AccessoryCategoriesAdapter();
        gridview.setAdapter(adapter);
    }

    /**
     * Adapter over m_vtAccessories. Item ids are positions and getItem returns null, so data is
     * looked up by position.
     */
    private class AccessoryCategoriesAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public AccessoryCategoriesAdapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return m_vtAccessories.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a cell only when the grid has none to recycle. It stores the looked-up
            // child views in a ViewHolder tag, so recycled cells skip findViewById.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_accessory_sublist, null);

                holder = new ViewHolder();
                holder.imgItem = (ImageView)convertView.findViewById(R.id.imgItem);
                holder.txtTitle = (TextView)convertView.findViewById(R.id.txtName);
                holder.txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
                convertView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            // For a recycled cell, Picasso replaces any pending request on the same ImageView, so
            // an older image does not land in the new row.
            InfoAccessory infoAccessory = m_vtAccessories.elementAt(position);
            Picasso.with(AccessorySubListActivity.this) // context
                    .load(infoAccessory.m_strImgUrl)
                    .transform(matchWidthTransformation)
                    .into(holder.imgItem);

            // Groups thousands with commas and shows no decimals: 12500 becomes 12,500 and 0
            // becomes 0.
            DecimalFormat formatter = new DecimalFormat("#,##0");

            holder.txtTitle.setText(infoAccessory.m_strPrdName);
            holder.txtPrice.setText(formatter.format(infoAccessory.m_lPrice));
            // Product index and image URL are stored as tags on every bind, so the listener reads
            // the item now shown in a recycled cell.
            holder.layoutItem.setTag(R.string.TAG_PIDX, infoAccessory.m_nPidx);
            holder.layoutItem.setTag(R.string.TAG_IMAGE_URL, infoAccessory.m_strImgUrl);
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pidx = (int) v.getTag(R.string.TAG_PIDX);
                    String image_url = (String) v.getTag(R.string.TAG_IMAGE_URL);

                    Intent intent = new Intent(AccessorySubListActivity.this, FrameDetailActivity.class);
                    intent.putExtra("key_pidx", pidx);
                    // A tap on the cell layout sends category 400, while a tap on the image below
                    // sends this screen's own category; the other extras are the same.
                    intent.putExtra("key_category", 400);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_SUB);
                    intent.putExtra("key_url", m_strUrl);
                    intent.putExtra("key_image_url", image_url);
                    AccessorySubListActivity.this.overridePendingTransition(0, 0);
                    AccessorySubListActivity.this.startActivity(intent);
                }
            });

            holder.imgItem.setTag(R.string.TAG_PIDX, infoAccessory.m_nPidx);
            holder.imgItem.setTag(R.string.TAG_IMAGE_URL, infoAccessory.m_strImgUrl);
            holder.imgItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pidx = (int) v.getTag(R.string.TAG_PIDX);
                    String image_url = (String) v.getTag(R.string.TAG_IMAGE_URL);

                    Intent intent = new Intent(AccessorySubListActivity.this, FrameDetailActivity.class);
                    intent.putExtra("key_pidx", pidx);
                    intent.putExtra("key_category", category);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_SUB);
                    intent.putExtra("key_url", m_strUrl);
                    intent.putExtra("key_image_url", image_url);
                    AccessorySubListActivity.this.overridePendingTransition(0, 0);
                    AccessorySubListActivity.this.startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a cell's child views; it is stored as the inflated view's tag and reused when the
     * grid recycles that view.
     */
    class ViewHolder
    {
        TextView txtTitle;
        TextView txtPrice;
        TextView txtDiscountPrice;
        TextView txtReview;
        ImageView imgItem;
        RelativeLayout layoutItem;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * m_bIsFailed carries a request failure from the worker to onPostExecute.
     */
    private class TaskGetAccessoryList extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog m_dlgWait;
        String m_strRep;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Dismisses any dialog left from an earlier run before replacing the reference. The
            // new dialog cannot be cancelled, so the user cannot close it while loading.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(AccessorySubListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Any exception from the request marks the run as failed; m_strRep then is not
                // parsed.
                m_strRep = Utils.getHttp_euckr(AccessorySubListActivity.this, m_strUrl);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = null;

            if (m_bIsFailed)
            {
                Toast.makeText(AccessorySubListActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try
            {
                // Expected shape: a top-level object whose paramset object holds rt. On success
                // its prdinfo array lists the products; otherwise rtmsg carries the text shown to
                // the user. A missing key or malformed JSON lands in the catch below.
                JSONObject orgObj = new JSONObject(m_strRep);
                JSONObject obj = orgObj.getJSONObject("paramset");
                String rt = obj.getString("rt");
                if (rt.equals("success"))
                {
                    JSONArray aryAccessory = obj.getJSONArray("prdinfo");
                    for (int i = 0; i < aryAccessory.length(); i ++)
                    {
                        JSONObject objAccessory = aryAccessory.getJSONObject(i);
                        InfoAccessory tmpInfo = new InfoAccessory(objAccessory);
                        // Items that failed to parse are skipped without failing the whole list.
                        if (tmpInfo.m_bOk)
                            m_vtAccessories.add(tmpInfo);
                    }
                    // Binding a new adapter makes the grid redraw with the items just added.
                    showList();
                }
                else
                {
                    String rtmsg = obj.getString("rtmsg");
                    Toast.makeText(AccessorySubListActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AccessorySubListActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
