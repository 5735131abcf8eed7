/*
 * Collects a photo book order on one screen and sends it to the server as a cart save or as a
 * direct order. onCreate reads the order values from the Intent and the selected book from the
 * application, then builds a one-row summary. The save-to-cart button runs TaskSaveToCart with
 * m_bDirectlyOrder false; the order button checks login first and runs it with the flag true. On
 * success, a cart save opens the cart list, while a direct order chains into
 * TaskCartToOrderDirectly, which opens shipping input with the returned order number. The screen
 * closes when the direct-order verification broadcast arrives.
 */
package com.alleno.photo.album;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Both tasks are inner classes that read and write this activity's fields, so m_dlgWait,
 * m_strCartNo and m_bDirectlyOrder are shared between the UI callbacks and the async tasks.
 */
public class AlbumBunHalPrintCartActivity extends BaseActivity {

    /**
     * 앨범 요청 정보
     */
    ProgressDialog m_dlgWait = null;                           //대기창
    boolean m_bAlbumBorderOn = false;                          //테두리 상태
    /**
     * Shown as the page count in the summary row; defaults to 0 when the extra is absent.
     */
    int m_nPageCnt = 0;
    /**
     * Shown in the summary row through the "#,##0" formatter.
     */
    long m_lPrice = 0L;                 //앨범 기본 가격
    long m_lAddPrice = 0L;              //앨범 페이지 추가 가격
    String m_StrUpLoadUrl = "";         //업로드 요청 주소
    /**
     * Picks the cart endpoint in TaskSaveToCart: only GlobalConst.WHERE_SIMPLE_BOOK uses the
     * simple book URL, and every other value uses the split type URL.
     */
    int m_nFromWhere;
    private String  m_strSizeId;
    /**
     * Sent as OrdCnt; defaults to 1 when the caller passes no count.
     */
    int     m_nCount;
    private String  m_strCoverName;
    /**
     * Sent as Tidx only when nonzero, so the default of 0 leaves the parameter out.
     */
    int     m_nTidx;
    /**
     * Taken from the application in onCreate before initView, which dereferences it for the
     * preview image, the size text and the request parameters.
     */
    private GlobalStat.SelectPhotoBookInfo curBookInfo = null;
    private GlobalStat globalStat;

    /**
     * Identifies the cart in both the cart request and the cart-to-order request.
     */
    String m_strCartNo;
    /**
     * Each button handler and saveToCart sets this before starting TaskSaveToCart, which reads it
     * when building parameters and again when handling the response.
     */
    boolean m_bDirectlyOrder = false;
    /**
     * Created lazily on the first order click and reused after that.
     */
    LoginDialog loginDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor exists only from Lollipop on, hence the version check.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_album_bunhal_print_cart);

        //장바구니 번호 받기
        m_strCartNo = getIntent().getStringExtra("key_cart_no");

        m_lPrice = getIntent().getLongExtra("key_album_price", 0);
        m_lAddPrice = getIntent().getLongExtra("key_album_add_price", 0);
        m_nPageCnt = getIntent().getIntExtra("key_album_page_cnt", 0);
        m_StrUpLoadUrl = getIntent().getStringExtra("key_album_upload_url");
        m_nFromWhere =  getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
        m_strSizeId = getIntent().getStringExtra("key_size_id");
        m_nCount = getIntent().getIntExtra("key_count", 1);
        m_strCoverName = getIntent().getStringExtra("key_cover_name");
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);

        globalStat = (GlobalStat) getApplication();
        // Must run before initView, which reads curBookInfo right away.
        curBookInfo = globalStat.getBunhalSelectBookInfo();

        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.inity.lguplusprint.directOrder_Verify_Finish");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // onDestroy fails.
        registerReceiver(myReceiver, intentFilter);

        setGoogleAnalytics("포토북 주문하기");
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order);

        // 장바구니 담기 버튼
        findViewById(R.id.btnSaveCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //장바구니 담기
                m_bDirectlyOrder = false;
                // Reset to false so a plain cart save never carries OrderGB=Y left over from an
                // earlier order attempt.
                new TaskSaveToCart().execute();
            }
        });
        findViewById(R.id.imgSpiltLine).setVisibility( View.VISIBLE );
        findViewById(R.id.btnGoOrder).setVisibility( View.VISIBLE );
        findViewById(R.id.btnGoOrder).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // 회원 로그인(1)이 아니면 로그인 창을 먼저 띄운다
                if( UtilsMe.getUserLoginType( AlbumBunHalPrintCartActivity.this ) != 1 ) {
                    if( loginDialog == null ) {
                        loginDialog = new LoginDialog(AlbumBunHalPrintCartActivity.this);
                    }
                    // The listener is reattached on every click, replacing the earlier one on the
                    // reused dialog, so each dismissal triggers at most one order.
                    loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only dismiss type 4 continues to saveToCart; any other dismissal
                            // leaves the screen as it is.
                            if( ((LoginDialog)dialog).DISMISS_TYPE == 4 ) {
                                saveToCart();
                            }
                        }
                    });
                    loginDialog.show();
                }
                else {
                    saveToCart();
                }
            }
        });

        LinearLayout layout = (LinearLayout)findViewById(R.id.layoutCart);
        // Clearing first keeps exactly one summary row if initView runs again.
        layout.removeAllViews();

        View v = getLayoutInflater().inflate(R.layout.album_bunhal_print_row_cart, null);
        layout.addView( v );

        ImageView imageView = (ImageView) v.findViewById(R.id.imgPhoto);

        // For album id 12 this gives "<ALBUM_BUNHAL_SKIN>/12.png".
        String strBmpDir = String.format("%s/%s.png", GlobalConst.ALBUM_BUNHAL_SKIN, String.valueOf( curBookInfo.getAlbumId() ));
        Bitmap bmpPreview = Utils.getSafeDecodeBitmap(strBmpDir, 256);
        imageView.setImageBitmap(bmpPreview);
        // Groups thousands with no decimals, so a price of 25000 shows as "25,000".
        DecimalFormat formatter = new DecimalFormat("#,##0");
        ((TextView) v.findViewById(R.id.txtPhotoCnt)).setText(String.valueOf( m_nPageCnt ) );
        ((TextView) v.findViewById(R.id.txtSize)).setText( curBookInfo.getSize() );
        ((TextView) v.findViewById(R.id.txtSpec)).setText( formatter.format( m_lPrice ) );
    }

    /**
     * Direct order path: the cart save runs first, and its success handler then starts
     * TaskCartToOrderDirectly.
     */
    private void saveToCart() {
        m_bDirectlyOrder = true;
        new TaskSaveToCart().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if( resultCode == RESULT_OK ) {
            // A RESULT_OK for request code 5 resumes the direct order the same way a successful
            // login dismissal does.
            if( requestCode == 5 ) {
                saveToCart();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Not cancelable, so the user must pick: "네" finishes the screen and "아니요" only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumBunHalPrintCartActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("주문을 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
 * 장바구니에 담기.
 */
    private class TaskSaveToCart extends AsyncTask<Void, Void, Void> {
        String m_strRep = "";
        List<NameValuePair> paramList;
        boolean m_bIsFailProc = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dismisses any wait dialog still showing so that only one is ever on screen.
            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            m_dlgWait = new ProgressDialog(AlbumBunHalPrintCartActivity.this, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);

            //다이얼로그 띄우기
            m_dlgWait.show();

            // Parameters are built here on the UI thread, so doInBackground only sends the
            // prepared list.
            GlobalStat global = (GlobalStat)getApplication();
            paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", global.getSessionKey()));				//앱의 실행에서부터 현재까지 유지되는 세션키
            paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));	                                //장바구니 번호
            paramList.add(new BasicNameValuePair("Title", curBookInfo.getAlbumName()));		//타이틀 명
            paramList.add(new BasicNameValuePair("GlossGB", curBookInfo.isGlossary() ? "Y" : "N"));                //고광택 유무(Y,N)
            paramList.add(new BasicNameValuePair("Size", curBookInfo.getSize() ));			                //사이즈
            paramList.add(new BasicNameValuePair("CoverNM", curBookInfo.getCover() ));		//커버 이름
            if(m_nTidx != 0)
                paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx) ));       //거래번호
            // OrderGB=Y is added only on the direct order path.
            if( m_bDirectlyOrder == true )
                paramList.add( new BasicNameValuePair("OrderGB", "Y") );

            // UserID is sent only for login type 1.
            if( UtilsMe.getUserLoginType( AlbumBunHalPrintCartActivity.this ) == 1 ) {
                paramList.add( new BasicNameValuePair("UserID", UtilsMe.getUserID( AlbumBunHalPrintCartActivity.this )) );
            }
            paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf( m_nCount ) ));		                //주문수량
            // Cleared on every run, because failure is signalled only through this flag.
            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //장바구니 담기
                String strUrl = "";
                if( m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK ) {  //심플북
                    strUrl = "https://app.printshop.example:8443/API2/SMBookToCart.asp";
                }
                else {                      //분할 타입
                    strUrl = "https://app.printshop.example:8443/API2/DSBookToCart.asp";
                }

                // Any exception, including one from the logging line if the response is null, sets
                // m_bIsFailProc and leaves m_strRep empty.
                m_strRep = Utils.postHttpSSL_euckr(AlbumBunHalPrintCartActivity.this, strUrl, paramList);
                Log.d("RESULT", "m_strRep : " + m_strRep.toString());
            } catch (Exception e) {
                Log.e("error", String.valueOf(e.getLocalizedMessage()));
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait!= null)
                m_dlgWait.dismiss();
            // Nulled so the next onPreExecute finds no stale dialog.
            m_dlgWait = null;

            // Transport failure shows the request error toast and skips parsing.
            if (m_bIsFailProc) {
                Toast.makeText( AlbumBunHalPrintCartActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jsonObjFile;
            try {
                // The response must be JSON with a "paramset" object holding "rt", and "rtmsg"
                // when a message is shown; a missing key or bad JSON falls to the catch below.
                jsonObjFile = new JSONObject(m_strRep).getJSONObject("paramset");
                if( jsonObjFile.getString("rt").equals("success") ) {
                    if( m_bDirectlyOrder == true ) {
                        //주문하러 가기
                        new TaskCartToOrderDirectly( AlbumBunHalPrintCartActivity.this, m_strCartNo ).execute();

                    }
                    else {
                        //장바구니 담기완료
                        String strMsg = jsonObjFile.getString("rtmsg");
                        Toast.makeText(AlbumBunHalPrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                        // A cart save opens the cart list and closes this screen.
                        Intent cartList = new Intent( AlbumBunHalPrintCartActivity.this, CartListNewActivity.class);
                        AlbumBunHalPrintCartActivity.this.startActivity(cartList);
                        finish();
                    }
                }
                else {
                    String strMsg = jsonObjFile.getString("rtmsg");
                    Toast.makeText( AlbumBunHalPrintCartActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // Parse failures show the response error toast instead of the request error toast.
                Toast.makeText(AlbumBunHalPrintCartActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the cart number to the cart-to-order endpoint and, on success, opens shipping input
     * with the returned order number.
     */
    public class TaskCartToOrderDirectly extends AsyncTask<Void, Void, Void> {
        List<NameValuePair> m_paramList;
        String m_strRep;
        boolean m_bIsFailed = false;
        Context context;
        String m_strCartNo;

        /**
         * The cart number passed in can differ from the activity field; this task uses only its
         * own copy.
         */
        public TaskCartToOrderDirectly( Context ctx, String strCartNo ) {
            m_strCartNo = strCartNo;
            context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GlobalStat global = (GlobalStat)getApplication();
            m_paramList = new ArrayList<NameValuePair>();
            m_paramList.add(new BasicNameValuePair("PrivateKey", global.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
            if( UtilsMe.getUserLoginType( context ) == 1 ) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID( context )));
            }
            // Cleared on every run, because failure is signalled only through this flag.
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                m_strRep = Utils.postHttpSSL_euckr(context, "https://app.printshop.example:8443/API2/CartToOrder.asp", m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null)
                m_dlgWait.dismiss();
            // Hides and clears any wait dialog before the result is shown.
            m_dlgWait = null;

            if (m_bIsFailed) {
                Toast.makeText(context, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObjFile = new JSONObject(m_strRep).getJSONObject("paramset");
                // On success "ordno" must be present; otherwise the catch shows the response error
                // toast.
                if (jsonObjFile.getString("rt").equals("success")) {
                    //주문번호를 들고 배송정보를 입력하러 간다.
                    String strOrderNo = jsonObjFile.getString("ordno");

                    Intent inputCarryInfo = new Intent( context, InputCarryInfoActivity.class );
                    inputCarryInfo.putExtra( "key_order_no", strOrderNo );
                    overridePendingTransition( 0, 0 );
                    // This screen stays open after starting shipping input; it closes later
                    // through myReceiver.
                    startActivity( inputCarryInfo );
                }
                else {
                    String strMsg = jsonObjFile.getString("rtmsg");
                    Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Finishes the screen when the direct-order verification finished action arrives; a null
     * intent or any other action is ignored.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if( "com.inity.lguplusprint.directOrder_Verify_Finish".equals( intent.getAction() ) ) {
                finish();
            }
        }
    };

}
