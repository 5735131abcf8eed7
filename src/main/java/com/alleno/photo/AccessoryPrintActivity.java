/*
 * Lets the user set a quantity and an option (such as a colour) for one accessory product, then
 * save it to the cart or order it directly. onCreate checks the product index, resets the order
 * state, builds the views and starts TaskGetFrameDetail, which fetches the product detail off the
 * UI thread and fills the option vector, labels and default choice that the option dialog reads
 * later. The cart button and the order button both run TaskSaveCart, which posts quantity, option
 * name and session data. m_bDirectlyOrder, set just before that task starts, decides whether the
 * cart screen opens in direct-order mode. A broadcast receiver closes this screen when a
 * direct-order verification finishes.
 */
package com.alleno.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.info.CartListNewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccessoryPrintActivity extends BaseActivity {
    /**
     * Product index taken from the intent; it is -1 when the extra is absent, which makes onCreate
     * leave early.
     */
    int m_nPidx;
    /**
     * Sent as Tidx only when nonzero, so 0 means "not given".
     */
    int m_nTidx;

    String m_strPrdImageUrl = "";
    ImageView m_imgAccessory;
    /**
     * These option fields are written by TaskGetFrameDetail on a worker thread and read on the UI
     * thread by the option dialog and by TaskSaveCart.
     */
    boolean m_bHasOption = false;
    String m_strOptName = "";
    int m_nOptCnt = 0;

    Vector<InfoOption> m_vtOptions;
    String[] m_arrOptionLabels;
    /**
     * Position of the chosen option in m_vtOptions and m_arrOptionLabels, and the preselected row
     * of the choice dialog; it stays -1 until the first valid option is parsed.
     */
    int m_nSelOptIdx = -1;

    /**
     * Quantity sent as OrdCnt; the down button never lets it drop below 1.
     */
    int m_nPrintCnt = 1;
    TextView m_txtPrintCnt;

    /**
     * False for a plain cart save and true for a direct order; it must be set before TaskSaveCart
     * starts, because both onPreExecute and onPostExecute read it.
     */
    boolean m_bDirectlyOrder = false;

    /**
     * Picasso transformation that scales each loaded bitmap to the screen width while keeping its
     * aspect ratio.
     */
    private Transformation matchWidthTransformation = new Transformation() {
        int targetWidth;

        @Override
        public Bitmap transform(Bitmap source) {
            targetWidth = Utils.getScreenWidth(AccessoryPrintActivity.this);

            // Worked example: a 800x600 source on a 1080-pixel-wide screen gives ratio 0.75 and
            // newHeight 810. The cast truncates any fraction.
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int newHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, newHeight, false);
            // Picasso requires the source to be recycled whenever a different bitmap is returned,
            // and never when it is the same one.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key carries the screen width, so Picasso's cache never reuses a result scaled
            // for another width.
            return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(AccessoryPrintActivity.this));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_accesory_print);

        Intent intent = getIntent();
        m_nPidx = intent.getIntExtra("key_pidx", -1);
        m_nTidx = intent.getIntExtra("key_tidx", 0);
        m_strPrdImageUrl = intent.getStringExtra("key_image_url");
        if (m_nPidx < 0) {
            Toast.makeText(this, R.string.msg_err_invalid_product, Toast.LENGTH_SHORT).show();
            goHome();
            return;
        }

        // Resets the state before initView, so the count label starts at 1 and the option dialog
        // sees no options until the fetch fills them.
        m_nPrintCnt = 1;
        m_vtOptions = new Vector<InfoOption>();
        m_bHasOption = false;
        m_strOptName = "";
        m_nOptCnt = 0;
        m_nSelOptIdx = -1;

        initView();

        // The fetch runs after the views exist, and its failure path can close the screen.
        new TaskGetFrameDetail().execute();

        IntentFilter filter = new IntentFilter();
        // The action must match the broadcast sent when direct-order verification finishes; the
        // receiver checks the same string.
        filter.addAction("com.inity.lguplusprint.directOrder_Verify_Finish");
        registerReceiver(myReceiver, filter);
        setGoogleAnalytics("액세서리 주문설정");
    }

    @Override
    protected void onDestroy() {
        // The receiver is not registered when onCreate left early
        try {
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        finish();

        super.onBackPressed();
    }
    /*---------- Listener class to get Broadcast Intents ------------ */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores null intents.
            if (intent == null)
                return;

            // A finished direct-order verification closes this screen, which was kept open after
            // the direct-order cart was launched.
            if ("com.inity.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private void initView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText("상품정보");

        m_imgAccessory = (ImageView) findViewById(R.id.imgAccs);
        // The first picture comes from the intent URL; choosing an option may later replace it
        // with that option's image.
        Picasso.with(this)
                .load(m_strPrdImageUrl)
                .transform(matchWidthTransformation)
                .into(m_imgAccessory);

        findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart button always saves without direct ordering.
                m_bDirectlyOrder = false;
                new TaskSaveCart().execute();
            }
        });

        findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);

        findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
        findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login type 0 first shows a dialog; only its negative button goes on to
                // saveToCart. Any other login type saves directly.
                int nLoginType = UtilsMe.getUserLoginType(AccessoryPrintActivity.this);
                if (nLoginType == 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccessoryPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage(Html.fromHtml(getResources().getString(R.string.msg_order_by_imory_member)))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.btn_login), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setNegativeButton(getResources().getString(R.string.btn_order_by_no_member), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            saveToCart();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else {
                    saveToCart();
                }
            }
        });

        m_txtPrintCnt = (TextView) findViewById(R.id.txtPrintCount);
        m_txtPrintCnt.setText(String.valueOf(m_nPrintCnt));

        findViewById(R.id.imgBtnPrintCountUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++m_nPrintCnt;
                m_txtPrintCnt.setText(String.valueOf(m_nPrintCnt));
            }
        });

        findViewById(R.id.imgBtnPrintCountDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floors the count at 1: from 3 it gives 2, and from 1 it stays 1.
                m_nPrintCnt = (m_nPrintCnt > 1) ?m_nPrintCnt - 1 : 1;
                m_txtPrintCnt.setText(String.valueOf(m_nPrintCnt));
            }
        });

        findViewById(R.id.btnChangeColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice dialog opens only when more than one valid option was parsed. Before
                // the fetch finishes, m_nOptCnt is 0, so a toast is shown instead.
                if (m_nOptCnt > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccessoryPrintActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setSingleChoiceItems(m_arrOptionLabels, m_nSelOptIdx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int idx) {
                            // The clicked row maps one-to-one onto m_vtOptions because the labels
                            // were built from it in the same order.
                            m_nSelOptIdx = idx;
                            InfoOption infoOption = m_vtOptions.elementAt(idx);
                            m_strOptName = infoOption.m_strOpt;
                            // Only values starting with "http" replace the picture; otherwise the
                            // current image stays, though the option name still changes.
                            if (infoOption.m_strOptImgUrl.startsWith("http")) {
                                Picasso.with(AccessoryPrintActivity.this)
                                        .load(infoOption.m_strOptImgUrl)
                                        .transform(matchWidthTransformation)
                                        .into(m_imgAccessory);
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                } else {
                    Toast.makeText(AccessoryPrintActivity.this, R.string.msg_one_option, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Always uses direct-order mode; the cart button sets the flag to false on its own path.
     */
    private void saveToCart() {
        m_bDirectlyOrder = true;
        new TaskSaveCart().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful result for request code 5 resubmits the order in direct-order mode.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    saveToCart();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void goHome() {
        finish();
    }

    private class TaskGetFrameDetail extends AsyncTask<Void, Void, Void> {
        /**
         * Each task instance owns its own progress dialog; the field starts null for every new
         * instance.
         */
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AccessoryPrintActivity.this, ProgressDialog.THEME_HOLO_LIGHT);

            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // Parameters are built on the UI thread in onPreExecute, so doInBackground only does
            // network work and parsing.
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(AccessoryPrintActivity.this)));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(AccessoryPrintActivity.this, "https://app.photo-shop.example:8443/API2/PRDDetail.asp", m_paramList);
                // Options are read only when the reply's "paramset" has "rt" equal to "success".
                // Any other rt leaves the options empty without setting m_bIsFailed.
                JSONObject jsnRep = new JSONObject(m_strRep).getJSONObject("paramset");
                if (jsnRep.getString("rt").equals("success")) {
                    // An "optgb" value of "Y" turns the option list on.
                    m_bHasOption = (jsnRep.getString("optgb").equals("Y")) ? true : false;
                    if (m_bHasOption) {
                        JSONArray strArrOption = jsnRep.getJSONArray("optinfo");
                        m_nOptCnt = 0;
                        // Null entries and entries that InfoOption cannot parse are skipped, so
                        // m_nOptCnt counts only valid options. For example, four entries with one
                        // null and one missing "optimg" yield two options, at indices 0 and 1.
                        for (int i=0; i<strArrOption.length(); ++i) {
                            if (!strArrOption.isNull(i)) {
                                InfoOption infoOption = new InfoOption(strArrOption.getJSONObject(i));
                                if (infoOption.m_bOk) {
                                    m_vtOptions.add(infoOption);
                                    ++m_nOptCnt;
                                    // The first valid option becomes the default choice, and its
                                    // name becomes the Option parameter that TaskSaveCart sends.
                                    if (m_nSelOptIdx < 0) {
                                        m_nSelOptIdx = 0;
                                        m_strOptName = infoOption.m_strOpt;
                                    }
                                }
                            }
                        }
                        // The labels array is sized by the valid count and filled in vector order,
                        // which the dialog's index mapping relies on.
                        m_arrOptionLabels = new String[m_nOptCnt];
                        for (int idx=0; idx<m_nOptCnt; ++idx) {
                            m_arrOptionLabels[idx] = m_vtOptions.elementAt(idx).m_strOpt;
                        }
                    }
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

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // On failure the screen shows a toast and closes. On success nothing needs updating
            // here, because the dialog reads the fields when it opens.
            if (m_bIsFailed) {
                Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }

    private class TaskSaveCart extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AccessoryPrintActivity.this, ProgressDialog.THEME_HOLO_LIGHT);

            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // The session key comes from the application object and is sent as PrivateKey.
            GlobalStat app = (GlobalStat)getApplication();

            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(AccessoryPrintActivity.this)));

            m_paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_nPidx)));
            if (m_nTidx != 0) {
                m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
            }
            m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nPrintCnt)));
            m_paramList.add(new BasicNameValuePair("Option", m_strOptName));

            // OrderGB is added only in direct-order mode.
            if (m_bDirectlyOrder) {
                m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
            }

            // UserId is sent only for login type 1.
            if (UtilsMe.getUserLoginType(AccessoryPrintActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(AccessoryPrintActivity.this)));
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Only the request runs in the background; the reply is parsed in onPostExecute.
                m_strRep = Utils.postHttpSSL_euckr(AccessoryPrintActivity.this, "https://app.photo-shop.example:8443/API2/ShopToCart.asp", m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                JSONObject jsnRep = new JSONObject(m_strRep).getJSONObject("paramset");
                // A reply whose rt is not "success" does nothing beyond dismissing the dialog, so
                // the screen stays open.
                if (jsnRep.getString("rt").equals("success")) {
                    // A direct order opens the cart in direct-order mode and keeps this screen
                    // open until the verification broadcast closes it.
                    if (m_bDirectlyOrder) {
                        Intent intent = new Intent(AccessoryPrintActivity.this, CartListNewActivity.class);
                        intent.putExtra("key_directly_order", true);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    } else {
                        // A plain cart save shows the server's "rtmsg" text, opens the cart and
                        // closes this screen.
                        String strMsg = jsnRep.getString("rtmsg");
                        Toast.makeText(AccessoryPrintActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(AccessoryPrintActivity.this, CartListNewActivity.class);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AccessoryPrintActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
    }

    /**
     * One parsed option entry. m_bOk stays false if "idx", "opt" or "optimg" is missing or cannot
     * be converted, and TaskGetFrameDetail drops such entries.
     */
    private class InfoOption {
        boolean m_bOk;
        int m_nOptIdx;
        String m_strOpt;
        String m_strOptImgUrl;

        public InfoOption(JSONObject jsonObject) {
            m_bOk = false;

            try {
                m_nOptIdx = jsonObject.getInt("idx");
                m_strOpt = jsonObject.getString("opt");
                m_strOptImgUrl = jsonObject.getString("optimg");

                m_bOk = true;
            } catch (Exception e) {
                e.printStackTrace();
                m_bOk = false;
            }
        }
    }
}
