/*
 * Shows the print order summary for one cart, then either saves the cart or turns it into an order
 * through a chain of HTTPS posts. onCreate reads the cart number, source screen, template index
 * and print type from the intent and runs TaskGetDisprice. That task posts to an upload-end
 * endpoint chosen by m_nFromWhere, parses the reply into m_vtPrintInfos and running totals, and
 * hands them to ItemAdapter. The save button runs TaskPrintToCart and then opens the cart list.
 * The order button checks the login, sets m_bDirectlyOrder and runs the same task, whose success
 * starts TaskCartToOrderDirectly. A registered broadcast closes the screen when its verify-finish
 * action arrives.
 */
package com.alleno.photo.print.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.ui.LoginDialog;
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

/**
 * The tasks share this state. m_strCartNo, m_nTidx, m_nFromWhere and m_strOpt shape every request.
 * m_vtPrintInfos and the two totals feed ItemAdapter. m_dlgWait is the one activity-level wait
 * dialog: TaskPrintToCart shows it, and later steps dismiss it.
 */
public class PrintCartActivity extends BaseActivity {
    static public String LAST_REP;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    String m_strCartNo;
    String m_strOpt;
    int m_nTidx;
    /**
     * This is -1 only until onCreate, which falls back to WHERE_PRINT_SIZE when the extra is
     * missing. It selects both request endpoints and the parsing branch in TaskGetDisprice.
     */
    int m_nFromWhere = -1;
    /**
     * These are running totals for the last list row. TaskGetDisprice adds to them, so they rely
     * on starting at zero and on that task running once per screen.
     */
    int m_nTotalPrintCnt = 0;
    long m_lTotalPrintPrice = 0;
    /**
     * The non-calendar branches set this from discountgb; only the exact string Y gives true.
     */
    boolean m_bDiscountGB = false;
    /**
     * These header values come from the upload-end reply. The rows and totals are built
     * separately, from printinfo or from the product fields.
     */
    int m_nPrintCnt = 0;
    long m_lPrintPrice = 0;
    long m_lPrintDisPrice = 0;

    int m_nSizeId = 0;
    int m_nCidx = 0;
    String m_strDestFolderId = "";

    /**
     * TaskPrintToCart replaces any earlier dialog with a new one. TaskPrintToCart and
     * TaskCartToOrderDirectly each dismiss and clear it in onPostExecute.
     */
    ProgressDialog m_dlgWait = null;

    boolean m_bCheckedUploadUbox;
    ImageView m_imgCheckUploadUbox;
    LoginDialog loginDialog = null;
    /**
     * This decides what follows a successful cart call: false opens the cart list, true goes on to
     * place the order. Each button sets it right before procMain runs.
     */
    boolean m_bDirectlyOrder = false;
    /**
     * This holds key_print_id_type, or -1 when the extra is absent. SetOptString maps it to
     * m_strOpt, and TaskPrintToCart sends Opt only when it is 0 or more.
     */
    private int m_nType = -1;

    /**
     * One row of the cart list, parsed from a JSON object. m_bOk tells whether every required key
     * was read.
     */
    private class InfoPrint {
        public String m_strSize;
        public String m_strImgUrl;
        public int m_nPrintCount = 0;
        public long m_lPriceUnit = 0;
        public long m_lPriceSum = 0;
        public boolean m_bOk = false;

        /**
         * Reads one printinfo entry. A missing or mistyped key throws, which leaves m_bOk false
         * and the later fields at their defaults. Callers that check m_bOk then skip the row.
         */
        public InfoPrint(JSONObject jObjInfo) {
            m_bOk = false;
            try {
                m_strSize = jObjInfo.getString("size");
                m_strImgUrl = jObjInfo.getString("img");
                m_lPriceUnit = jObjInfo.getLong("price");
                m_nPrintCount = jObjInfo.getInt("ordcnt");
                // The sum is the unit price times ordcnt. With price 500 and ordcnt 3, the row
                // shows count 3, unit 500, sum 1,500. The totals add 3 to the count and 1,500 to
                // the price.
                m_lPriceSum = m_lPriceUnit * m_nPrintCount;
                m_bOk = true;
            } catch (Exception e) {
                m_bOk = false;
            }
        }

        /**
         * Builds a single-item row from the product fields of a calendar reply. prdnm becomes the
         * size label, the count is fixed at 1 and the sum equals the unit price. The boolean only
         * selects this overload; its value is never read.
         */
        public InfoPrint(JSONObject jObjInfo,boolean bFromPrdName) {
            m_bOk = false;
            try {
                m_strSize = jObjInfo.getString("prdnm");
                m_strImgUrl = jObjInfo.getString("img");
                m_lPriceUnit = jObjInfo.getLong("price");
                m_nPrintCount = 1;
                m_lPriceSum = m_lPriceUnit;
                m_bOk = true;
            } catch (Exception e) {
                m_bOk = false;
            }
        }
    }

    /**
     * Rows shown by ItemAdapter, in reply order. The list adds one extra row after them for the
     * totals.
     */
    Vector<InfoPrint> m_vtPrintInfos;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_print_cart);

        m_strCartNo = getIntent().getStringExtra("key_cart_no");
        // Both values are 0 when the extra is absent, and the requests treat a Tidx of 0
        // specially.
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        // Both of these are -1 when their extra is absent.
        m_nSizeId = getIntent().getIntExtra("key_size_id",-1);
        m_nCidx = getIntent().getIntExtra("key_cidx", -1);
        m_nType= getIntent().getIntExtra("key_print_id_type",-1);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);

        Log.d("sizeId", m_nSizeId + " sizeId");
        // This must run after m_nType is read, because m_strOpt is derived from it.
        SetOptString();
        m_vtPrintInfos = new Vector<InfoPrint>();
        // These options are built before any row can be drawn. ItemAdapter passes them to the
        // image loader so photos are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        initView();

        // Loads the rows and totals. The list has no adapter until this reply succeeds.
        new TaskGetDisprice().execute();
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.inity.lguplusprint.directOrder_Verify_Finish");
        registerReceiver(myReceiver, myFilter);

        setGoogleAnalytics("사진인화 주문하기");
    }

    private void SetOptString()
    {

        // Maps the print type to a one-letter option: 0 gives I, 1 gives H, 2 gives P and 3 gives
        // N. Anything else, such as -1 or 7, falls back to I.
        switch (m_nType)
        {
            case 0:
            {
                m_strOpt="I";
            }break;
            case 1:
            {
                m_strOpt="H";
            }break;
            case 2:
            {
                m_strOpt="P";
            }break;
            case 3:
            {
                m_strOpt="N";
            }break;
            default:
            {
                m_strOpt="I";
            }
        }
        Log.d("sizeId", m_strOpt);
    }
    @SuppressWarnings("deprecation")
    private void initView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order);
        // The bottom option area is hidden, so the checkbox set up below is not visible on this
        // screen.
        findViewById(R.id.layoutBottomToUbox).setVisibility(View.GONE);
        m_imgCheckUploadUbox = (ImageView) findViewById(R.id.imgChkUploadUbox);
        m_imgCheckUploadUbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then redraws the checkbox image so the two stay in step.
                m_bCheckedUploadUbox = !m_bCheckedUploadUbox;
                showUploadUboxCheck();
            }
        });
        // Starts unchecked so the image and the flag agree before any tap.
        m_bCheckedUploadUbox = false;
        showUploadUboxCheck();

        findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save-only path: after the cart call succeeds, the screen moves to the cart list
                // instead of ordering.
                m_bDirectlyOrder = false;
                procMain();
            }
        });

        findViewById(R.id.imgSpiltLine).setVisibility(View.VISIBLE);
        findViewById(R.id.btnGoOrder).setVisibility(View.VISIBLE);
        findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users whose login type is not 1 must log in first. The order goes ahead only
                // when the dialog closes with DISMISS_TYPE 4; any other close leaves the screen as
                // it is.
                if (UtilsMe.getUserLoginType(PrintCartActivity.this) != 1) {
                    // The dialog is kept and reused across taps. The dismiss listener is set again
                    // on each tap and replaces the previous one.
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(PrintCartActivity.this);
                    }
                    loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LoginDialog lgDialog = (LoginDialog) dialog;
                            if (lgDialog.DISMISS_TYPE == 4) {
                                saveToCart();
                            }
                        }
                    });
                    loginDialog.show();
                } else {
                    saveToCart();
                }
            }
        });
    }

    /**
     * This also places the order: it marks the direct-order path, so a successful TaskPrintToCart
     * goes on to start TaskCartToOrderDirectly.
     */
    private void saveToCart() {
        m_bDirectlyOrder = true;
        procMain();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1, 3 or 5 starts the order flow. Other codes and
        // cancelled results fall through to the superclass.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                saveToCart();
            }
            else if (requestCode == 1) {
                saveToCart();
            } else if (requestCode == 3) {
                saveToCart();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void procMain() {
        // m_bDirectlyOrder must already be set, because the task's onPostExecute reads it to
        // choose the next step.
        new TaskPrintToCart().execute();
    }

    /**
     * Fetches the cart's rows and prices once the upload has ended, then fills the list. Any
     * failure shows a toast and leaves the list without an adapter.
     */
    private class TaskGetDisprice extends AsyncTask<Void, Void, Void> {
        /**
         * This task keeps its own dialog field, separate from the activity's m_dlgWait, so the
         * other tasks' dialog handling never touches it.
         */
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(PrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat app = (GlobalStat)getApplication();
            m_paramList = new ArrayList<NameValuePair>();

            // CartNo and PrivateKey are always sent; UserId is added only for login type 1.
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
            if (UtilsMe.getUserLoginType(PrintCartActivity.this) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(PrintCartActivity.this)));
            }
            // For WHERE_MCALENDAR, Cidx carries m_nSizeId, the value read from key_size_id.
            if(  m_nFromWhere == GlobalConst.WHERE_MCALENDAR )
            {
                m_paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nSizeId)));
            }
            // Tidx is left out entirely when it is 0, which is also its value when the extra was
            // missing.
            if( m_nTidx != 0 )
                m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try
            {
                // This is the endpoint for any m_nFromWhere that no case below matches. Each case
                // swaps in its own upload-end endpoint.
                String url = "https://api.printshop.example:8443/API2/PrintUploadEnd.asp";
                switch (m_nFromWhere){
                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    {
                        url = "https://api.printshop.example:8443/API2/PolaroidUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    {
                        url = "https://api.printshop.example:8443/API2/SquareUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_PRINT_IDENTIFICATION:
                    {
                        url = "https://api.printshop.example:8443/API2/PrintIDUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_SQUARE_PACK:
                    {
                        url = "https://api.printshop.example:8443/API2/SquarePackUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_POLARIOD_PACK:
                    {
                        url = "https://api.printshop.example:8443/API2/PolaroidPackUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_PRINT_STICKER_FRAME:
                    {
                        url = "https://api.printshop.example:8443/API2/StickerUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_COLLAGE:
                    {
                        url = "https://api.printshop.example:8443/API2/CollageUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_GIFT_PACK:
                    {
                        url = "https://api.printshop.example:8443/API2/GiftPackUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_MCALENDAR:
                    {
                        url = "https://api.printshop.example:8443/API2/MCalendarUploadEnd.asp";
                    }break;
                    case GlobalConst.WHERE_CALENDAR:
                    {
                        url = "https://api.printshop.example:8443/API2/CalendarUploadEnd.asp";
                    }break;
                }
                // Runs off the UI thread. An exception only sets m_bIsFailed, and onPostExecute
                // reports it.
                m_strRep = Utils.postHttpSSL_euckr(PrintCartActivity.this,url , m_paramList);
            } catch (Exception e){
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed before any result handling, so it also closes on the early
            // failure return.
            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait=null;

            // Network failures end here with a request-error toast. Bad or incomplete replies are
            // caught below and show a response-error toast instead.
            if (m_bIsFailed) {
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The reply must hold a paramset object with rt. A missing key throws into the
                // catch at the end.
                JSONObject jObj = new JSONObject(m_strRep);
                Log.d("result", m_strRep);
                JSONObject jObjParam = jObj.getJSONObject("paramset");
                String strRt = jObjParam.getString("rt");
                if (strRt.equals("success")) {
                    // Calendar replies carry one product instead of a printinfo array. With price
                    // "25000", the list gets one row with count 1 and unit and sum 25,000, and the
                    // totals become count 1 and price 25,000. A non-numeric price throws, which
                    // ends in the response-error toast without setting an adapter.
                    if(m_nFromWhere == GlobalConst.WHERE_MCALENDAR)
                    {
                        m_nPrintCnt = 1;
                        m_lPrintPrice = Integer.valueOf(jObjParam.getString("price"));
                        m_lPrintDisPrice = Integer.valueOf(jObjParam.getString("disprice"));
                        InfoPrint infoNew = new InfoPrint(jObjParam, true);
                        m_vtPrintInfos.add(infoNew);
                        m_nTotalPrintCnt = 1;
                        m_lTotalPrintPrice += m_lPrintPrice;
                    } else if(  m_nFromWhere == GlobalConst.WHERE_CALENDAR ) {
                        m_nPrintCnt = 1;
                        m_lPrintPrice = Integer.valueOf(jObjParam.getString("price"));
                        m_lPrintDisPrice = Integer.valueOf(jObjParam.getString("disprice"));
                        InfoPrint infoNew = new InfoPrint(jObjParam, true);
                        m_vtPrintInfos.add(infoNew);
                        m_nTotalPrintCnt = 1;
                        m_lTotalPrintPrice += m_lPrintPrice;
                    } else if (m_nFromWhere == GlobalConst.WHERE_POLARIOD_PACK || m_nFromWhere == GlobalConst.WHERE_SQUARE_PACK || m_nFromWhere == GlobalConst.WHERE_GIFT_PACK) {
                        // 팩 상품은 첫 항목 하나만 할인가로 표시
                        m_bDiscountGB = jObjParam.getString("discountgb").equals("Y");
                        // Only the first printinfo entry becomes a row, priced at printdisprice.
                        // With printdisprice 9900, the row shows count 1 and unit and sum 9,900,
                        // and 9,900 is added to the total price. An empty array adds no row and
                        // leaves both totals unchanged.
                        m_nPrintCnt = jObjParam.getInt("printcnt");
                        m_lPrintPrice = jObjParam.getLong("printprice");
                        m_lPrintDisPrice = jObjParam.getLong("printdisprice");

                        JSONArray jLst = jObjParam.getJSONArray("printinfo");
                        if (jLst.length() >= 1) {
                            for (int i = 0; i < 1; i++) {
                                JSONObject jObjInfo = jLst.getJSONObject(i);
                                InfoPrint infoNew = new InfoPrint(jObjInfo);
                                infoNew.m_lPriceUnit = m_lPrintDisPrice;
                                infoNew.m_nPrintCount = 1;
                                infoNew.m_lPriceSum = infoNew.m_lPriceUnit;

                                m_vtPrintInfos.add(infoNew);

                                m_nTotalPrintCnt += infoNew.m_nPrintCount;
                                m_lTotalPrintPrice += infoNew.m_lPriceSum;
                            }
                            // This overrides the counted total whatever the row count: the gift
                            // pack shows 1, and the other two pack sources show 30.
                            if(m_nFromWhere == GlobalConst.WHERE_GIFT_PACK ) {
                                m_nTotalPrintCnt = 1;
                            }else {
                                m_nTotalPrintCnt = 30;
                            }
                        }
                    } else {
                        // General case: each printinfo entry that parsed fully becomes a row and
                        // adds its count and sum to the totals. Entries with a missing key are
                        // skipped and add nothing.
                        m_bDiscountGB = jObjParam.getString("discountgb").equals("Y");
                        m_nPrintCnt = jObjParam.getInt("printcnt");
                        m_lPrintPrice = jObjParam.getLong("printprice");
                        m_lPrintDisPrice = jObjParam.getLong("printdisprice");
                        JSONArray jLst = jObjParam.getJSONArray("printinfo");
                        for (int i = 0; i < jLst.length(); i++) {
                            JSONObject jObjInfo = jLst.getJSONObject(i);
                            InfoPrint infoNew = new InfoPrint(jObjInfo);
                            if (infoNew.m_bOk) {
                                m_vtPrintInfos.add(infoNew);
                                m_nTotalPrintCnt += infoNew.m_nPrintCount;
                                m_lTotalPrintPrice += infoNew.m_lPriceSum;
                            }
                        }
                    }
                    // The adapter is created only after the totals are final, because the totals
                    // row reads them when it is drawn.
                    ListView lstCart = (ListView) findViewById(R.id.lstCart);
                    ItemAdapter adapterItem = new ItemAdapter();

                    lstCart.setAdapter(adapterItem);

                } else {
                    // A refusal from the server shows its rtmsg text and leaves the list empty.
                    String strRtMsg = jObjParam.getString("rtmsg");
                    Toast.makeText(PrintCartActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the uploaded prints into the cart. On success it either opens the cart list or starts
     * the direct order, depending on m_bDirectlyOrder.
     */
    private class TaskPrintToCart extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("sizeId", m_strOpt);
            // Any earlier wait dialog is closed before the new one replaces it, so only one is on
            // screen at a time.
            if (m_dlgWait!=null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(PrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat app = (GlobalStat)getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
            m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
            Log.d("Opt", m_strOpt + " " + m_nType);
            if (m_nType>=0) m_paramList.add(new BasicNameValuePair("Opt", m_strOpt));
            if (UtilsMe.getUserLoginType(PrintCartActivity.this) == 1) {
                // This request sends the user key as UserID, while the upload-end and
                // cart-to-order requests send UserId.
                m_paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(PrintCartActivity.this)));
            }

            // Unlike the upload-end request, Tidx is always sent here, as an empty value when it
            // is 0.
            if( m_nTidx != 0 )
                m_paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
            else
                m_paramList.add(new BasicNameValuePair("Tidx", ""));
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try
            {
                // 외부에서 받아온 값에 따라 장바구니 분류
                String url = "https://api.printshop.example:8443/API2/PrintToCart.asp";
                // Uses the same source-to-endpoint mapping as TaskGetDisprice, but for the to-cart
                // endpoints. An unmatched source keeps the general print endpoint.
                switch (m_nFromWhere){
                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    {
                        url = "https://api.printshop.example:8443/API2/PolaroidToCart.asp";
                    }break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    {
                        url = "https://api.printshop.example:8443/API2/SquareToCart.asp";
                    }break;
                    case GlobalConst.WHERE_PRINT_IDENTIFICATION:
                    {
                        url = "https://api.printshop.example:8443/API2/PrintIDToCart.asp";
                    }break;
                    case GlobalConst.WHERE_SQUARE_PACK:
                    {
                        url = "https://api.printshop.example:8443/API2/SquarePackToCart.asp";
                    }break;
                    case GlobalConst.WHERE_POLARIOD_PACK:
                    {
                        url = "https://api.printshop.example:8443/API2/PolaroidPackToCart.asp";
                    }break;
                    case GlobalConst.WHERE_PRINT_STICKER_FRAME:
                    {
                        url = "https://api.printshop.example:8443/API2/StickerToCart.asp";
                    }break;
                    case GlobalConst.WHERE_COLLAGE:
                    {
                        url = "https://api.printshop.example:8443/API2/CollageToCart.asp";
                    }break;
                    case GlobalConst.WHERE_GIFT_PACK:
                    {
                        url = "https://api.printshop.example:8443/API2/GiftPackToCart.asp";
                    }break;
                    case GlobalConst.WHERE_MCALENDAR:
                    {
                        url = "https://api.printshop.example:8443/API2/MCalendarToCart.asp";
                    }break;
                    case GlobalConst.WHERE_CALENDAR:
                    {
                        url = "https://api.printshop.example:8443/API2/CalendarToCart.asp";
                    }break;
                }
                // Any exception from the post marks the task failed, and onPostExecute reports it.
                m_strRep = Utils.postHttpSSL_euckr(PrintCartActivity.this, url, m_paramList);
                Log.e("Error",url);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed before branching. On the direct-order path,
            // TaskCartToOrderDirectly therefore starts with m_dlgWait already null and shows no
            // wait dialog of its own.
            if (m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait=null;

            if (m_bIsFailed) {
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A reply without paramset, rt or rtmsg throws into the catch below and shows the
                // response-error toast.
                JSONObject jObj = new JSONObject(m_strRep);
                JSONObject jObjParam = jObj.getJSONObject("paramset");
                Log.e("Error",m_strRep);
                String strRt = jObjParam.getString("rt");
                if (strRt.equals("success")) {
                    // Direct order: the cart is converted into an order next. This screen is not
                    // finished here.
                    if (m_bDirectlyOrder) {
                        new TaskCartToOrderDirectly(PrintCartActivity.this, m_strCartNo).execute();
                    }
                    else {
                        String strRtMsg = jObjParam.getString("rtmsg");
                        Toast.makeText(PrintCartActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
                        // Save-only path: shows the server message, opens the cart list and
                        // finishes, so pressing back does not return to this screen.
                        Intent intent = new Intent(PrintCartActivity.this, CartListNewActivity.class);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    String strRtMsg = jObjParam.getString("rtmsg");
                    Toast.makeText(PrintCartActivity.this, strRtMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation. The dialog is not cancelable, so the user must pick
        // one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(PrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);

        builder.setMessage("사진인화를 취소하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes closes the screen without saving the cart.
                        finish();
                    }
                })
                .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    // No only closes the dialog; the screen stays as it is.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressWarnings("unused")
    private boolean parseCartInfoString(String strRep) {
        boolean bRet = false;
        try {
            JSONObject jObj_original = new JSONObject(strRep);
            JSONObject jObj = jObj_original.getJSONObject("paramset");

            String strRt = jObj.getString("rt");
            if (strRt.equals("success")) {
                JSONArray jLst = jObj.getJSONArray("printinfo");
                for (int i = 0; i < jLst.length(); i++) {
                    JSONObject jObjInfo = jLst.getJSONObject(i);
                    InfoPrint infoNew = new InfoPrint(jObjInfo);
                    if (infoNew.m_bOk) {
                        m_vtPrintInfos.add(infoNew);
                        m_nTotalPrintCnt += infoNew.m_nPrintCount;
                        m_lTotalPrintPrice += infoNew.m_lPriceSum;
                    }
                }
            }
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }
    /**
     * These are the image options created in onCreate; they must be set before ItemAdapter draws
     * any photo.
     */
    DisplayImageOptions options;

    /**
     * Holds a row's views in its tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView txtSize;
        public TextView txtPrintCnt;
        public TextView txtPrintMoney;
        public TextView txtPrintMoneyUnit;
        public TextView txtTotal;
        public ImageView imgLine;
        public ImageView imgPhoto;
        public ImageView imgDivider1;
        public ImageView imgDivider2;
        public LinearLayout layoutPhotoWrapper;
        public LinearLayout layoutCartRow;
    }

    /**
     * Presents m_vtPrintInfos plus one trailing totals row in the list.
     */
    class ItemAdapter extends BaseAdapter {
        GlobalStat globalStat;
        /**
         * Groups thousands with commas and shows no decimals: 12000 becomes 12,000 and 0 stays 0.
         */
        DecimalFormat commaFormatter = new DecimalFormat("#,##0");

        public ItemAdapter() {
            globalStat = (GlobalStat)getApplication();
        }

        @Override
        public int getCount() {
            // One extra position is added for the totals row. With two rows the count is 3:
            // positions 0 and 1 are items and position 2 is the totals. With no rows, only the
            // totals row shows.
            return m_vtPrintInfos.size() + 1;
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself, so callers get no InfoPrint from this method.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int curPos, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are recycled, so a row may arrive styled either as the totals row or as an
            // item. Each branch below therefore resets every style, size, padding and visibility
            // it uses.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_print_cart, parent, false);
                holder = new ViewHolder();
                holder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                holder.txtPrintCnt = (TextView) convertView.findViewById(R.id.txtPrintCount);
                holder.txtPrintMoney = (TextView) convertView.findViewById(R.id.txtPrintMoney);
                holder.txtPrintMoneyUnit = (TextView) convertView.findViewById(R.id.txtPrintMoneyUnit);
                holder.txtTotal = (TextView) convertView.findViewById(R.id.txtTotal);
                holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
                holder.imgLine = (ImageView) convertView.findViewById(R.id.imgLine);
                holder.imgDivider1 = (ImageView) convertView.findViewById(R.id.imgDivider1);
                holder.imgDivider2 = (ImageView) convertView.findViewById(R.id.imgDivider2);
                holder.layoutCartRow = (LinearLayout) convertView.findViewById(R.id.layoutCartRow);
                holder.layoutPhotoWrapper = (LinearLayout) convertView.findViewById(R.id.layoutPhotoWrapper);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // 마지막 행은 합계 표시
                if (curPos == getCount() - 1) {
                    holder.txtPrintCnt.setTextAppearance(PrintCartActivity.this, R.style.OrderCartStatisticsText);
                    holder.txtPrintMoney.setTextAppearance(PrintCartActivity.this, R.style.OrderCartText_orange);
                    holder.layoutCartRow.setBackgroundColor(0xfff7f7f7);
                    holder.layoutCartRow.setPadding(0, 10, 0, 10);
                    holder.txtPrintCnt.setTextSize(14);
                    holder.txtPrintMoney.setTextSize(14);
                    // The size and unit columns are blanked, and the image is cleared so a photo
                    // from a recycled item row does not linger.
                    holder.txtSize.setText("");
                    holder.txtPrintCnt.setText(commaFormatter.format(m_nTotalPrintCnt));
                    holder.txtPrintMoneyUnit.setText("");
                    holder.txtPrintMoney.setText(commaFormatter.format(m_lTotalPrintPrice));
                    holder.txtTotal.setVisibility(View.VISIBLE);
                    holder.layoutPhotoWrapper.setVisibility(View.GONE);
                    holder.imgPhoto.setImageBitmap(null);
                    holder.imgLine.setVisibility(View.GONE);
                    holder.imgDivider1.setVisibility(View.VISIBLE);
                    holder.imgDivider2.setVisibility(View.VISIBLE);
                } else {
                    // curPos is below the vector size here, because only the last position is the
                    // totals row.
                    InfoPrint infoPrint = m_vtPrintInfos.elementAt(curPos);
                    holder.txtPrintCnt.setTextAppearance(PrintCartActivity.this, R.style.OrderCartText_gray);
                    holder.txtPrintMoney.setTextAppearance(PrintCartActivity.this, R.style.OrderCartStatisticsText);
                    holder.layoutCartRow.setBackgroundColor(0xFFFFFFFF);
                    holder.layoutCartRow.setPadding(0,0,0,0);
                    holder.txtSize.setTextSize(14);
                    holder.txtPrintCnt.setTextSize(14);
                    holder.txtPrintMoneyUnit.setTextSize(14);
                    holder.txtPrintMoney.setTextSize(14);
                    holder.txtSize.setText(infoPrint.m_strSize);
                    holder.txtPrintCnt.setText(""+infoPrint.m_nPrintCount);
                    holder.txtPrintMoneyUnit.setText(commaFormatter.format(infoPrint.m_lPriceUnit));
                    holder.txtPrintMoney.setText(commaFormatter.format(infoPrint.m_lPriceSum));
                    holder.txtTotal.setVisibility(View.GONE);
                    holder.layoutPhotoWrapper.setVisibility(View.VISIBLE);
                    // The photo loads asynchronously through the shared image loader, using the
                    // cached options.
                    imageLoader.displayImage(infoPrint.m_strImgUrl, holder.imgPhoto, options);
                    holder.imgLine.setVisibility(View.VISIBLE);
                    holder.imgDivider1.setVisibility(View.GONE);
                    holder.imgDivider2.setVisibility(View.GONE);

                    // The last item, just above the totals row, hides its separator line; the
                    // totals row shows its own dividers instead.
                    if (curPos == getCount() - 2) {
                        holder.imgLine.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
            ex.printStackTrace();
            };
            return convertView;
        }
    }

	/**
	 * Swaps the checkbox image to match m_bCheckedUploadUbox; it is called after each change to
	 * the flag.
	 */
	private void showUploadUboxCheck() {
		if (m_bCheckedUploadUbox) {
			m_imgCheckUploadUbox.setImageResource(R.drawable.checkbox_01_on);
		} else {
			m_imgCheckUploadUbox.setImageResource(R.drawable.checkbox_01);
		}
	}

	/**
	 * Converts the saved cart into an order, then opens InputCarryInfoActivity with the returned
	 * order number.
	 */
	public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		/**
		 * This task's own cart number comes from the constructor and shadows the activity's field
		 * of the same name.
		 */
		String m_strCartNo;
		Context context;

		public TaskCartToOrderDirectly(Context context, String strCartNo) {
			this.m_strCartNo = strCartNo;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// No wait dialog is shown for this request, because TaskPrintToCart has already closed
			// its own.
			GlobalStat app = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", app.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			if (UtilsMe.getUserLoginType(context) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(context)));
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(context, "https://api.printshop.example:8443/API2/CartToOrder.asp", m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clears the activity's dialog if one is still set; on the direct-order path,
			// TaskPrintToCart has already cleared it.
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject jObj = new JSONObject(m_strRep);
				JSONObject jObjParam = jObj.getJSONObject("paramset");

				String strRt = jObjParam.getString("rt");
				if (strRt.equals("success")) {
					// ordno from the reply is passed on as key_order_no. This activity is not
					// finished here.
					String strOrdNo = jObjParam.getString("ordno");
					Intent intent = new Intent(context, InputCarryInfoActivity.class);
					intent.putExtra("key_order_no", strOrdNo);
					overridePendingTransition(0, 0);
					startActivity(intent);
				} else {
					String strRtMsg = jObjParam.getString("rtmsg");
					Toast.makeText(context, strRtMsg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The call sits inside try/catch, so an unregisterReceiver that throws, as it does for a
		// receiver that is not registered, cannot stop super.onDestroy from running.
		try {
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}
		;
		super.onDestroy();
	}

	/**
	 * Finishes this screen when the verify-finish action is broadcast. Null intents and other
	 * actions are ignored.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			Log.e("JN", "UBox Boradcast Received");
			if ("com.inity.lguplusprint.directOrder_Verify_Finish".equals(intent.getAction())) {
				finish();
			}
		}
	};
}
