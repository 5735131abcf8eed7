/*
 * Shows a cart summary split into six product categories and offers one discounted add-on product
 * before the order moves on to the next screen. onCreate starts TaskOrderInfo, which posts the
 * session to the server and fills the per-category counters. It then calls showInfo to render them
 * and chains TaskPlusList, whose result feeds showPlusInfo. The activity's fields are the shared
 * state: click handlers read the counters, the add-on price and count, and the commaFormatter and
 * m_txtTotalCost set in showInfo, so showInfo must run before the add-on panel becomes usable. The
 * verify button either posts the checked add-on through TaskPlusToCart or goes straight to
 * goNextProcess, and a failed request or unreadable response shows a toast and closes the screen.
 */
package com.alleno.photo.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.ui.ClickEffectImageView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One listener serves every clickable view here and dispatches on the view id in onClick.
 */
public class CartVerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in showInfo and null until then; onClick and PlusInfo's price strings use it, which
     * works only because their views are wired after showInfo has run.
     */
    DecimalFormat commaFormatter;
    /**
     * Read from the launching intent, defaulting to false; the only effect shown is the extra
     * OrderGB=Y parameter in the add-on request.
     */
    boolean m_bDirectlyOrder=false;
    /**
     * Per-category counts and costs are zeroed in TaskOrderInfo.onPreExecute and filled only for
     * categories the server flags with "Y"; a zero count hides that category's row.
     */
    int m_nPrintCartCnt=0;
    int m_nFrameCartCnt=0;
    int m_nAccessoryCartCnt=0;
    int m_nAlbumCartCnt=0;
    int m_nCalendarCartCnt=0;
    int m_nCaseCartCnt=0;
    int m_nTotalcnt=0;
    long m_lPrintCartCost=0;
    long m_lFrameCartCost=0;
    long m_lAccessoryCartCost=0;
    long m_lAlbumCartCost=0;
    long m_lCalendarCartCost=0;
    long m_lCaseCartCost=0;
    /**
     * The server's order total, the base for every total line; the add-on cost is added only to
     * the displayed text and never stored back here.
     */
    long m_lTotalCost=0;

    /**
     * Null until TaskPlusList starts and holds only entries that parsed completely; only the first
     * entry is ever shown.
     */
    List<PlusInfo> m_lstPlus = null;
    /**
     * Whether the add-on is checked; it picks the verify path and whether the add-on cost is
     * included in the displayed total.
     */
    boolean m_bHasPlus=false;
    /**
     * Copied from the first add-on entry and sent as Idx by TaskPlusToCart.
     */
    int m_nPlusIdx;
    /**
     * Add-on quantity, kept at 1 or more by the count-down handler, with no upper bound.
     */
    int m_nPlusCount=1;
    /**
     * Discounted unit price of the shown add-on, multiplied by m_nPlusCount for the displayed
     * total.
     */
    long m_lPlusCurrentPrice=0;
    TextView m_txtTotalCost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }//if

        setContentView(R.layout.activity_cart_verify);

        // Must be read before TaskOrderInfo is launched, since TaskPlusToCart reads it later when
        // the add-on is posted.
        m_bDirectlyOrder=getIntent().getBooleanExtra("key_directly_order", false);

        m_bHasPlus=false;
        m_nPlusCount=1;

        initView();

        // Starts the chain TaskOrderInfo then TaskPlusList; the layouts keep their XML defaults
        // until the first response arrives.
        new TaskOrderInfo().execute();

        setGoogleAnalytics("주문정보 확인");

    }//onCreate()

    /**
     * Wires only the title and verify button; the add-on controls get their listeners in
     * showPlusInfo once data exists.
     */
    private void initView(){
        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_cart_verify);

        ((Button)findViewById(R.id.btnVerify)).setOnClickListener(this);

    }//initView()

    private void showInfo(){
        // "#,##0" groups by thousands with no decimals, e.g. 1234567 becomes "1,234,567" and 0
        // stays "0".
        commaFormatter = new DecimalFormat("#,##0");

        // Each category block follows the same rule: a count of 0 hides the row, otherwise it
        // shows count and cost, e.g. 3 prints costing 1500 show 3 and "1,500".
        if(m_nPrintCartCnt==0)
            findViewById(R.id.layoutPrintCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutPrintCart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtPhotoPrintInfo)).setText(String.format("주문수량 : %d장\n주문금액 : %s원", m_nPrintCartCnt, commaFormatter.format(m_lPrintCartCost)));
        }

        if(m_nFrameCartCnt==0)
            findViewById(R.id.layoutFrameCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutFrameCart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtFrameInfo)).setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nFrameCartCnt, commaFormatter.format(m_lFrameCartCost)));
        }

        if(m_nAccessoryCartCnt==0)
            findViewById(R.id.layoutAccessoryCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutAccessoryCart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtAccessoryInfo)).setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nAccessoryCartCnt, commaFormatter.format(m_lAccessoryCartCost)));
        }

        if(m_nAlbumCartCnt==0)
            findViewById(R.id.layoutAlbumCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutAlbumCart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtAlbumInfo)).setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nAlbumCartCnt, commaFormatter.format(m_lAlbumCartCost)));
        }

        if(m_nCalendarCartCnt==0)
            findViewById(R.id.layoutCalendarCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutCalendarCart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtCalendarInfo)).setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nCalendarCartCnt, commaFormatter.format(m_lCalendarCartCost)));
        }

        if(m_nCaseCartCnt==0)
            findViewById(R.id.layoutCaseCart).setVisibility(View.GONE);
        else {
            findViewById(R.id.layoutCaseCart).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtCaseInfo)).setText(String.format("주문수량 : %d개\n주문금액 : %s원", m_nCaseCartCnt, commaFormatter.format(m_lCaseCartCost)));
        }

        // The total row is always shown, even when every category count is zero.
        findViewById(R.id.layoutTotal).setVisibility(View.VISIBLE);
        // Kept in a field so the click handlers can rewrite the total without looking the view up
        // again.
        m_txtTotalCost=((TextView)findViewById(R.id.txtTotalInfo));
        m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost)));

    }//showInfo()

    private void showPlusInfo(){
        // With no add-on list, or an empty one, the panel stays hidden and the verify button just
        // proceeds.
        if(m_lstPlus==null)
            return;
        if(m_lstPlus.size()==0)
            return;

        PlusInfo info = m_lstPlus.get(0);

        m_nPlusIdx=info.m_nPlusIdx;

        TextView txtPlusName=((TextView)findViewById(R.id.txtPlusName));
        txtPlusName.setText(info.m_strPlusName);
        // The detail image URL rides in the view tag, and the click handler reads it from there to
        // open the full image.
        txtPlusName.setTag(info.m_strPlusImg);
        txtPlusName.setOnClickListener(this);

        ClickEffectImageView imgPlus=((ClickEffectImageView)findViewById(R.id.imgPlus));
        // Picasso loads the thumbnail asynchronously and scales it to 500x500 before placing it in
        // the view.
        Picasso.with(this).load(info.m_strPlusThumb).resize(500, 500).into(imgPlus);
        imgPlus.setTag(info.m_strPlusImg);
        imgPlus.setOnClickListener(this);

        TextView txtPlusOriginalPrice=((TextView)findViewById(R.id.txtPlusOriginalPrice));
        txtPlusOriginalPrice.setText(info.getOriginalPriceString());
        // OR-ing the flag adds strike-through while keeping any paint flags already set.
        txtPlusOriginalPrice.setPaintFlags(txtPlusOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Cached so total recalculations in onClick need no access to the PlusInfo object.
        m_lPlusCurrentPrice=info.m_lPlusCurrentPrice;
        ((TextView)findViewById(R.id.txtPlusCurrentPrice)).setText(info.getCurrentPriceString());
        ((TextView)findViewById(R.id.txtPlusCount)).setText(String.valueOf(m_nPlusCount));

        findViewById(R.id.imgBtnPlusCountUp).setOnClickListener(this);
        findViewById(R.id.imgBtnPlusCountDown).setOnClickListener(this);
        TextView txtBtnPlus=((TextView)findViewById(R.id.txtBtnPlus));
        // The check button mirrors m_bHasPlus, which is false on first display, so it starts
        // unchecked.
        if(m_bHasPlus)
            txtBtnPlus.setBackgroundResource(R.drawable.btn_checked);
        else
            txtBtnPlus.setBackgroundResource(R.drawable.btn_unchecked);
        txtBtnPlus.setOnClickListener(this);

        findViewById(R.id.btnX).setOnClickListener(this);

        // The add-on panel becomes visible only here, after every control in it is filled and
        // wired.
        findViewById(R.id.layoutPlus).setVisibility(View.VISIBLE);

    }//showPlusInfo()

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.btnVerify:
                // With the add-on checked the order continues only after TaskPlusToCart succeeds;
                // otherwise it moves on at once.
                if(m_bHasPlus)
                    new TaskPlusToCart().execute();
                else
                    goNextProcess();
                break;

            case R.id.btnX:
                // Closing the panel unchecks the add-on and restores the plain total; m_nPlusCount
                // is left unchanged.
                m_bHasPlus=false;
                findViewById(R.id.layoutPlus).setVisibility(View.GONE);
                m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost)));
                break;

            case R.id.imgBtnPlusCountDown:
                // Keeps the quantity at 1 or more; returning here leaves both labels untouched.
                if(m_nPlusCount<=1)
                    return;

                m_nPlusCount--;
                ((TextView)findViewById(R.id.txtPlusCount)).setText(String.valueOf(m_nPlusCount));
                // The total is refreshed only while checked, e.g. total 25000, price 3000, count 2
                // shows "31,000"; when unchecked, only the count label changes.
                if(m_bHasPlus)
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost+m_lPlusCurrentPrice*m_nPlusCount)));
                break;

            case R.id.imgBtnPlusCountUp:
                // The product is computed as long because m_lPlusCurrentPrice is long, so large
                // counts do not wrap in int range.
                m_nPlusCount++;
                ((TextView)findViewById(R.id.txtPlusCount)).setText(String.valueOf(m_nPlusCount));
                if(m_bHasPlus)
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost+m_lPlusCurrentPrice*m_nPlusCount)));
                break;

            case R.id.imgPlus:
            case R.id.txtPlusName:
                // Both the thumbnail and the name carry the same detail URL tag, so either opens
                // the same image screen.
                Intent intent = new Intent(this, PlusImageShowActivity.class);
                intent.putExtra("key_url", (String)v.getTag());
                startActivity(intent);
                break;

            case R.id.txtBtnPlus:
                // Toggles the add-on: unchecking shows the base total, checking adds price times
                // the current count.
                if(m_bHasPlus){
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost)));
                    ((TextView)v).setBackgroundResource(R.drawable.btn_unchecked);
                    m_bHasPlus=false;
                }else{
                    m_txtTotalCost.setText(String.format("총 주문금액 : %s원", commaFormatter.format(m_lTotalCost+m_lPlusCurrentPrice*m_nPlusCount)));
                    ((TextView)v).setBackgroundResource(R.drawable.btn_checked);
                    m_bHasPlus=true;
                }
                break;
        }//switch

    }//onClick()


    private void goNextProcess(){
        // Sends the broadcast before opening the next screen, then finishes so back navigation
        // skips this summary.
        sendBroadcast(new Intent("com.inity.lguplusprint.directOrder_Verify_Finish"));

        Intent intent = new Intent(this, InputCarryInfoActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();

    }//goNextProcess()

    /**
     * Posts the shown add-on and its quantity to the cart, then continues with goNextProcess on
     * success.
     */
    private class TaskPlusToCart extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;

        boolean m_bIsFailed=false;
        String m_strRep;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            // A non-cancelable dialog blocks input until onPostExecute dismisses it, so the user
            // cannot start a second request.
            m_dlgWait=new ProgressDialog(CartVerifyActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            GlobalStat application=(GlobalStat)getApplication();

            m_paramList = new ArrayList<NameValuePair>();
            // The session key comes from the application object, and every request in this
            // activity sends it.
            m_paramList.add(new BasicNameValuePair("PrivateKey", application.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(CartVerifyActivity.this)));

            // Idx and OrdCnt are captured on the UI thread at execute time, so later count changes
            // do not alter a request in flight.
            m_paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nPlusIdx)));
            m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nPlusCount)));

            if(m_bDirectlyOrder){
                m_paramList.add(new BasicNameValuePair("OrderGB", "Y"));
            }//if

            // UserID is sent only when the login type is 1.
            if(UtilsMe.getUserLoginType(CartVerifyActivity.this)==1)
                m_paramList.add(new BasicNameValuePair("UserID",  UtilsMe.getUserID(CartVerifyActivity.this)));

            m_bIsFailed=false;
        }//onPreExecute()

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the request only sets the flag; the response is parsed later
                // on the UI thread.
                m_strRep=Utils.postHttpSSL_euckr(CartVerifyActivity.this, "https://api.service.example:8443/API2/PlusToCart.asp", m_paramList);

            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed=true;
            }

            return null;
        }//doInBackground()

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait=null;

            // A failed request shows a toast and closes the whole screen, not just the add-on
            // step.
            if(m_bIsFailed){
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }//if

            try{
                JSONObject obj=new JSONObject(m_strRep);
                String msg;
                JSONObject paramset=obj.getJSONObject("paramset");

                String rt=paramset.getString("rt");
                // On success the user moves on; on any other rt the server's rtmsg is toasted and
                // the screen stays open, so the user can retry or uncheck.
                if(rt.equals("success")){
                    Toast.makeText(CartVerifyActivity.this, R.string.msg_plus_to_cart, Toast.LENGTH_SHORT).show();
                    goNextProcess();
                    return;
                }else{
                    msg=paramset.getString("rtmsg");
                }

                Toast.makeText(CartVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }//catch

        }//onPostExecute()

    }//class TaskPlusToCart

    /**
     * Fetches the add-on list with a plain GET that sends no parameters.
     */
    private class TaskPlusList extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;

        boolean m_bIsFailed=false;
        String m_strRep;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait=new ProgressDialog(CartVerifyActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // The list is recreated before the request, so it is empty rather than null when the
            // request fails or returns nothing.
            m_lstPlus=new ArrayList<PlusInfo>();

            m_bIsFailed=false;
        }//onPreExecute()

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep=Utils.getHttp_euckr(CartVerifyActivity.this, "https://api.service.example:8443/API2/PlusList.asp");

            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed=true;
            }

            return null;
        }//doInBackground()

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait=null;

            if(m_bIsFailed){
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }//if

            try{
                JSONObject obj=new JSONObject(m_strRep);
                JSONObject paramset=obj.getJSONObject("paramset");

                String rt=paramset.getString("rt");
                // A non-success rt leaves the list empty; showPlusInfo then returns and the panel
                // stays hidden without any message.
                if(rt.equals("success")){
                    JSONArray jsonarray=paramset.getJSONArray("prdinfo");
                    for(int i=0;i<jsonarray.length();i++){
                        PlusInfo info=new PlusInfo(jsonarray.getJSONObject(i));
                        // Entries missing any required field are skipped instead of failing the
                        // whole list.
                        if(info.m_bOK)
                            m_lstPlus.add(info);
                    }//for
                }//if

                showPlusInfo();
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }//catch

        }//onPostExecute()

    }//class TaskPlusList

    /**
     * Loads the cart summary and, on success, renders it and starts TaskPlusList.
     */
    private class TaskOrderInfo extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        List<NameValuePair> m_paramList;

        boolean m_bIsFailed=false;
        String m_strRep;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait=new ProgressDialog(CartVerifyActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // Zeroing first means any category the server does not flag keeps a count of 0 and is
            // hidden by showInfo.
            m_nPrintCartCnt=0;
            m_lPrintCartCost=0;
            m_nFrameCartCnt=0;
            m_lFrameCartCost=0;
            m_nAccessoryCartCnt=0;
            m_lAccessoryCartCost=0;
            m_nAlbumCartCnt=0;
            m_lAlbumCartCost=0;
            m_nCalendarCartCnt=0;
            m_lCalendarCartCost=0;
            m_nCaseCartCnt=0;
            m_lCaseCartCost=0;

            GlobalStat application=(GlobalStat)getApplication();

            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", application.getSessionKey()));

            m_paramList.add(new BasicNameValuePair("Version", "4.0.0.0"));

            // As in TaskPlusToCart, UserID is added only for login type 1.
            if(UtilsMe.getUserLoginType(CartVerifyActivity.this)==1)
                m_paramList.add(new BasicNameValuePair("UserID",  UtilsMe.getUserID(CartVerifyActivity.this)));

            m_bIsFailed=false;
        }//onPreExecute()

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep=Utils.postHttpSSL_euckr(CartVerifyActivity.this, "https://api.service.example:8443/API2/Order.asp", m_paramList);

            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed=true;
            }

            return null;
        }//doInBackground()

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(m_dlgWait!=null)
                m_dlgWait.dismiss();
            m_dlgWait=null;

            if(m_bIsFailed){
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }//if

            try{
                JSONObject obj=new JSONObject(m_strRep);
                String msg;
                JSONObject paramset=obj.getJSONObject("paramset");

                String rt=paramset.getString("rt");
                // For example, with printgb "Y", printordcnt 3 and printordcost 1500, the print
                // row later shows 3 items and "1,500".
                if(rt.equals("success")){
                    m_nTotalcnt=paramset.getInt("tordcnt");
                    m_lTotalCost=paramset.getLong("tordcost");
                    // getString throws if a flag key is absent, which sends the whole response to
                    // the catch block and closes the screen.
                    if(paramset.getString("printgb").equals("Y")){
                        m_nPrintCartCnt=paramset.getInt("printordcnt");
                        m_lPrintCartCost=paramset.getLong("printordcost");
                    }//if
                    if(paramset.getString("framegb").equals("Y")){
                        m_nFrameCartCnt=paramset.getInt("frameordcnt");
                        m_lFrameCartCost=paramset.getLong("frameordcost");
                    }//if
                    if(paramset.getString("shopgb").equals("Y")){
                        m_nAccessoryCartCnt=paramset.getInt("shopordcnt");
                        m_lAccessoryCartCost=paramset.getLong("shopordcost");
                    }//if
                    if(paramset.getString("albumgb").equals("Y")){
                        m_nAlbumCartCnt=paramset.getInt("albumordcnt");
                        m_lAlbumCartCost=paramset.getLong("albumordcost");
                    }//if
                    if(paramset.getString("calendargb").equals("Y")){
                        m_nCalendarCartCnt=paramset.getInt("calendarordcnt");
                        m_lCalendarCartCost=paramset.getLong("calendarordcost");
                    }//if
                    if(paramset.getString("phonegb").equals("Y")){
                        m_nCaseCartCnt=paramset.getInt("phoneordcnt");
                        m_lCaseCartCost=paramset.getLong("phoneordcost");
                    }//if

                    // showInfo must come before TaskPlusList because the add-on panel relies on
                    // commaFormatter and m_txtTotalCost set there.
                    showInfo();
                    new TaskPlusList().execute();
                    return;
                }else{
                    msg=paramset.getString("rtmsg");
                }

                // A non-success summary shows the server's message and closes the screen, since
                // there is nothing to verify.
                Toast.makeText(CartVerifyActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(CartVerifyActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }//catch

        }//onPostExecute()

    }//class TaskOrderInfo


    /**
     * Holds one add-on entry from the list response; m_bOK is true only if all six fields were
     * read.
     */
    private class PlusInfo{
        int m_nPlusIdx;
        String m_strPlusName;
        long m_lPlusOriginalPrice;
        long m_lPlusCurrentPrice;
        String m_strPlusThumb;
        String m_strPlusImg;

        public boolean m_bOK=false;

        public PlusInfo(JSONObject jsonObject){
            m_bOK=false;
            try {
                // Fields are read in order, so a failure leaves the later fields unset and m_bOK
                // false.
                m_nPlusIdx = jsonObject.getInt("idx");
                m_strPlusName = jsonObject.getString("prdname");
                m_lPlusOriginalPrice = jsonObject.getLong("price");
                // The server's discount field is used as the current selling price, and price is
                // the struck-through original.
                m_lPlusCurrentPrice = jsonObject.getLong("discount");
                m_strPlusThumb = jsonObject.getString("listimg");
                m_strPlusImg = jsonObject.getString("detailimg");

                m_bOK=true;
            }catch(Exception e){
                e.printStackTrace();
            }
        }//PlusInfo()

        public String getOriginalPriceString(){
            // Uses the outer commaFormatter, so it may be called only after showInfo; e.g. 12000
            // formats as "12,000" followed by the currency suffix.
            return String.format("%s원", commaFormatter.format(m_lPlusOriginalPrice));
        }//getOriginalPriceString()

        public String getCurrentPriceString(){
            return String.format("%s원", commaFormatter.format(m_lPlusCurrentPrice));
        }//getCurrentPriceString()


    }//class PlusInfo


}//class CartVerifyActivity
