/*
 * Drives the login screen: it signs a user in with either email and password or Naver OAuth, then
 * copies the member's profile, cart and notice counts and coupon count from the shop server into
 * UtilsMe storage. Email login runs TaskLogIn. Naver login first opens the library's OAuth screen,
 * then RequestApiTask reads the Naver profile XML, and TaskLogInNaver exchanges those values for a
 * shop user ID. Both successful paths end in TaskGetMemberInfo, which fetches the member data on a
 * background thread and closes the screen when the stored login type is 1. All tasks share the
 * single m_dlgWait dialog. The sign-up, password recovery and non-account screens are started for
 * a result, and a RESULT_OK from any of them also closes this screen.
 */
package com.alleno.photo.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    CheckBox btn_AutoLogin;
    EditText emailText, passwordText;
    /**
     * One wait dialog is shared by every task here. Each task dismisses the old dialog before
     * creating a new one, and each ending path sets it to null, so every dismiss is guarded by a
     * null check.
     */
    ProgressDialog m_dlgWait;
    GlobalStat m_globalStat;
    /**
     * Cached copy of the stored auto-login preference, reloaded by setAutoLoginSetting on every
     * resume.
     */
    Boolean is_Auto_Login;

    /**
     * Caller's key_from_where extra, or -1 when it is absent. A value of 30 hides the alternative
     * login options. After a successful login, 10 shows a greeting toast and finishes without a
     * result, and any other value returns RESULT_OK to the caller.
     */
    int m_nFromWhere = -1;

    /**
     * Request codes checked in onActivityResult. The side screens here are launched with codes 2,
     * 3 and 5.
     */
    private final int REQ_CODE_LOGIN					= 1;
    private final int REQ_CODE_RECOVER_PASSWORD			= 2;
    private final int REQ_CODE_SIGNUP					= 3;
    private final int REQ_CODE_NAVER_LOGIN				= 4;
    private final int REQ_CODE_NONACCOUNT               = 5;

    /**
     * Naver profile values. RequestApiTask writes them in its onPostExecute, and TaskLogInNaver
     * reads them in its onPreExecute, so both accesses happen on the UI thread.
     */
    private String mNaverEmail, mNaverName, mNaverEncID;

    /**
     * client 정보를 넣어준다.
     */
    private static String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";
    private static String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";
    private static String OAUTH_CLIENT_NAME = "샘플앱";

    /**
     * Shared OAuth instance. InitView initializes it, and RequestApiTask uses it for the token and
     * the profile call.
     */
    private static OAuthLogin mOAuthLoginInstance;
    /**
     * Application context kept statically so the background profile request can hand it to the
     * OAuth library.
     */
    private static Context mContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_login);

        // Must be read before InitView, which uses it to decide which buttons to hide.
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

        // Sets the Naver login library's static DEVELOPER_VERSION flag before the library is
        // initialized in InitView.
        OAuthLoginDefine.DEVELOPER_VERSION = true;

        // Assigned before InitView because the OAuth init call there needs it.
        mContext = getApplicationContext();

        InitView();
    }

    private void InitView()
    {
        // The application object must be a GlobalStat; every request in this class takes its
        // session key from it.
        m_globalStat = (GlobalStat) getApplication();

        emailText 		= (EditText)findViewById(R.id.email_Text);
        passwordText 	= (EditText)findViewById(R.id.password_Text);

        findViewById(R.id.btn_Login).setOnClickListener(this);
        findViewById(R.id.btn_NonAccount).setOnClickListener(this);
        findViewById(R.id.btn_FindPassword).setOnClickListener(this);
        findViewById(R.id.btn_SignUp).setOnClickListener(this);
        findViewById(R.id.btn_NaverLogin).setOnClickListener(this);
        findViewById(R.id.img_Close).setOnClickListener(this);

        // Opened with 30: the relativeLayout2 group, the non-account button and the Naver button
        // are removed, leaving email/password login, sign-up and password recovery.
        if(m_nFromWhere == 30){
            findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
            findViewById(R.id.btn_NonAccount).setVisibility(View.GONE);
            findViewById(R.id.btn_NaverLogin).setVisibility(View.GONE);
        }

        // The instance must be initialized with the client values before startNaverLogin or
        // RequestApiTask use it.
        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(mContext, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
    }

    public void onResume() {
        // The checkbox is looked up on each resume, and its state is reloaded from storage so a
        // change made on another screen shows here.
        btn_AutoLogin = (CheckBox) findViewById(R.id.autologin_Checkbox);
        setAutoLoginSetting();
        super.onResume();
    }

    private void setAutoLoginSetting(){
        is_Auto_Login = UtilsMe.getUserAutoLogin(getApplicationContext());

        // The checked state is set from storage, and then every toggle writes straight back
        // through the listener, so the box and the stored flag stay equal.
        btn_AutoLogin.setChecked(is_Auto_Login);
        btn_AutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                UtilsMe.setUserAutoLogin(getApplicationContext(), isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_Login:
                // Hides the soft keyboard before the wait dialog appears. getCurrentFocus returns
                // null when no view has focus, hence the check.
                View view = getCurrentFocus();

                if(view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // A fresh task is made on each click because an AsyncTask instance can be executed
                // only once.
                new TaskLogIn().execute();
                break;
            case R.id.btn_NonAccount:
                startNonAccountActivity();
                break;
            case R.id.btn_FindPassword:
                startRecoverPasswordActivity();
                break;
            case R.id.btn_SignUp:
                startSignUpActivity();
                break;
            case R.id.btn_NaverLogin:
                startNaverLogin();
                break;
            case R.id.img_Close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The three side-screen launchers work the same way: they pass 10 as key_from_where, turn off
     * the transition animation, and return their outcome through onActivityResult.
     */
    public void startNonAccountActivity(){
        Intent intent = new Intent(LoginActivity.this, NonAccountLoginActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_NONACCOUNT);
    }

    public void startRecoverPasswordActivity(){
        Intent intent = new Intent(LoginActivity.this, RecoverPasswordActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_RECOVER_PASSWORD);
    }

    public void startSignUpActivity(){
        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        intent.putExtra("key_from_where", 10);
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_SIGNUP);
    }

    /**
     * The library shows its own login UI and reports the outcome to mOAuthLoginHandler.
     */
    public void startNaverLogin(){
        /**
         * OAuthLogin 객체 얻기
         */
        OAuthLogin mOAuthLoginModule = OAuthLogin.getInstance();
        mOAuthLoginModule.startOauthLoginActivity(this, mOAuthLoginHandler);
    }

    /**
     * A RESULT_OK from any handled request code closes this screen as well. A cancelled or other
     * result leaves it open, and unhandled codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQ_CODE_LOGIN){
            if(resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        else if(requestCode == REQ_CODE_RECOVER_PASSWORD){
            if(resultCode == Activity.RESULT_OK){
                finish();
            }
        }
        else if(requestCode == REQ_CODE_SIGNUP){
            if(resultCode == Activity.RESULT_OK) {
                finish();
            }
        }else if(requestCode == REQ_CODE_NONACCOUNT){
            if(resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Only a successful OAuth login continues, to the profile request. On failure nothing is shown
     * and the screen stays as it was.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                new RequestApiTask().execute();
            }
        }
    };

    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Dismisses any dialog left by an earlier task so two wait dialogs never stack.
            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/getUserProfile.xml";
            String at = mOAuthLoginInstance.getAccessToken(mContext);
            return mOAuthLoginInstance.requestApi(mContext, at, url);
        }

        /**
         * Back on the UI thread. The dialog is closed here, and TaskLogInNaver opens a new one if
         * parsing succeeds.
         */
        protected void onPostExecute(String content) {
            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so the response cannot pull in external entities
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Fallback when the parser does not support the DOCTYPE feature: entity references
                // are left unexpanded instead.
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = null;
            boolean bParsed = false;
            try {
                builder = factory.newDocumentBuilder();
                Document xmlDom = builder.parse(new ByteArrayInputStream(content.getBytes()));
                XPathFactory xpathFactory = XPathFactory.newInstance();
                XPath path = xpathFactory.newXPath();
                // XPath string evaluation returns the node's text, or an empty string when the
                // node is missing. For example, a response whose data/response/id element holds
                // "abc" gives mNaverEncID "abc", while a missing email element gives an empty
                // email.
                mNaverEncID = path.compile("/data/response/id").evaluate(xmlDom);
                mNaverName = path.compile("/data/response/name").evaluate(xmlDom);
                mNaverEmail = path.compile("/data/response/email").evaluate(xmlDom);
                bParsed = true;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XPathExpressionException e) {
                e.printStackTrace();
            }

            // Runs only when parsing succeeded. After a parse error the login stops with a message.
            if (!bParsed) {
                Toast.makeText(LoginActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the three parsed values to the shop server. A parse failure returns before
            // this line, so the request is never made with values from a broken response.
            new TaskLogInNaver().execute();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void doRegetIdKey()
    {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            String strRep = Utils.postHttpSSL_euckr(LoginActivity.this, "https://app.shop.example:8443/API2/UserIdReissue.asp", paramList);

            try {
                JSONObject res_data = new JSONObject(strRep);
                JSONObject para = res_data.getJSONObject("paramset");
                String rt = (String) para.getString("rt");
                if(!rt.equals("success")) {
                    UtilsMe.setUserLoginType(getApplicationContext(), 0);
                    return;
                }
                UtilsMe.setUserID(getApplicationContext(),para.getString("userid"));
                doGetMemberInfo();      // get Member Info
                doGetCouponList();      // get this user's coupon list Info
            } catch (Exception e) {
                UtilsMe.setUserLoginType(getApplicationContext(), 0);
                e.printStackTrace();
            }
        }catch (Exception e) {
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
            e.printStackTrace();
        }
    }

    /**
     * Runs on TaskGetMemberInfo's background thread and makes three blocking requests in order.
     * Only doGetMemberInfo writes the login type; the cart and coupon calls update counts alone.
     * Each callee catches its own exceptions.
     */
    private void getUserInfos()
    {
        try {
            doGetMemberInfo();      // get Member Info
            doGetNCCount();         // get New Cart Info
            doGetCouponList();      // get this user's coupon list Info
        } catch (Exception e) {
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
            e.printStackTrace();
        }
    }

    /**
     * Posts the session key and stored user ID, and expects JSON shaped like
     * {"paramset":{"rt":"success","usernm":...}}. Any rt other than "success", unparsable JSON, a
     * missing field (getString throws) or a network error sets the login type to 0.
     */
    public void doGetMemberInfo() {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            String strRep = Utils.postHttpSSL_euckr(this, "https://app.shop.example:8443/API2/MemberInfo.asp", paramList);

            try {
                JSONObject res_data = new JSONObject(strRep);
                JSONObject para = res_data.getJSONObject("paramset");
                String rt = (String) para.getString("rt");
                if (!rt.equals("success")) {
                    UtilsMe.setUserLoginType(getApplicationContext(), 0);
                    return;
                }
                Log.d("PJSLOG", "doGetMemberInfo is called.");

                UtilsMe.setUserName(getApplicationContext(), para.getString("usernm"));                 // 이름
                UtilsMe.setUserMobile(getApplicationContext(), para.getString("mobile"));               // 핸드폰번호
                UtilsMe.setUserPoint(getApplicationContext(), para.getString("point"));                 // 적립금
                UtilsMe.setUserMClass(getApplicationContext(), para.getString("mclass"));                 // 멤버쉽레벨
                UtilsMe.setUserJtype(getApplicationContext(), para.getString("jtype"));                 // 직업
                UtilsMe.setUserZipcode(getApplicationContext(), para.getString("zipcode"));             // 우편번호
                UtilsMe.setUserAddr(getApplicationContext(), para.getString("addr"));                   // 주소
                UtilsMe.setUserAddrdetail(getApplicationContext(), para.getString("addrdetail"));       // 상세주소
                UtilsMe.setUserBirthday(getApplicationContext(), para.getString("birthday"));               // 생년월일
                UtilsMe.setUserBirthgb(getApplicationContext(), para.getString("birthgb"));         // 양력/음력
                UtilsMe.setUserEmailrecgb(getApplicationContext(), para.getString("emailrecgb"));       // 이메일 수신여부
                UtilsMe.setUserSmsgb(getApplicationContext(), para.getString("smsrecgb"));                 // SMS 수신여부
                UtilsMe.setUserMclassimg(getApplicationContext(), para.getString("mclassimg"));         // 회원레벨 이미지

                // Written after every field is stored. A missing field throws before this line, so
                // login type 1 means the whole profile was read, although fields stored before a
                // failure stay written.
                UtilsMe.setUserLoginType(getApplicationContext(),1);
            } catch (Exception e) {
                e.printStackTrace();
                UtilsMe.setUserLoginType(getApplicationContext(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
        }
    }

    /**
     * Cart and notice counts are optional for login: a failure only logs and leaves the stored
     * counts unchanged, and the login type is never touched.
     */
    public void doGetNCCount()
    {
        String strRep = "";
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
            strRep = Utils.postHttpSSL_euckr(this, "https://app.shop.example:8443/API2/MyCartCnt.asp", paramList);

            JSONObject res_data;
            try {

                res_data = new JSONObject(strRep);
                JSONObject para = res_data.getJSONObject("paramset");
                String rt = (String) para.getString("rt");
                if (!rt.equals("success")) {
                    return;
                }
                Log.d("PJSLOG", "doGetNCCount is called.");

                // getInt also accepts numeric strings, so "cartcnt":"3" stores 3. The cart count
                // is stored before noticecnt is read, so a missing noticecnt still leaves the new
                // cart count in place.
                int nRet = para.getInt("cartcnt");
                UtilsMe.setNewCartCount(nRet);
                nRet = para.getInt("noticecnt");
                UtilsMe.setNoticeCount(nRet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the stored coupon count only when rt is "success". Every failure is logged and
     * ignored, so the previous count remains.
     */
    public void doGetCouponList()
    {
        try {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));
            String strRep = Utils.postHttpSSL_euckr(this, "https://app.shop.example:8443/API2/CouponList.asp", paramList);

            try {
                JSONObject res_data = new JSONObject(strRep);
                JSONObject para = res_data.getJSONObject("paramset");
                String rt = (String) para.getString("rt");
                if(rt.equals("success")){
                    Log.d("PJSLOG", "doGetCouponList is called.");
                    UtilsMe.setCouponCount(para.getInt("couponcnt"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shop-server login with the Naver profile values (email, name, encrypted ID) in place of a
     * password. Its result handling matches TaskLogIn.
     */
    private class TaskLogInNaver extends AsyncTask<Void, Void, Void> {
        private String m_strRep;
        private boolean m_bIsFailed = false;

        private GlobalStat m_globalStat;
        private List<NameValuePair> m_paramList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            // The request parameters are built on the UI thread in onPreExecute, so doInBackground
            // only does the network post.
            m_paramList = new ArrayList<NameValuePair>();

            m_globalStat = (GlobalStat) getApplication();
            m_paramList.add(new BasicNameValuePair("PrivateKey", 	m_globalStat.getSessionKey()));
            m_paramList.add(new BasicNameValuePair("Email", 		mNaverEmail));
            m_paramList.add(new BasicNameValuePair("Name", 	        mNaverName));
            m_paramList.add(new BasicNameValuePair("EncId", 		mNaverEncID));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the post marks the task failed. The response itself is parsed
                // later on the UI thread.
                m_strRep = Utils.postHttpSSL_euckr(LoginActivity.this, "https://app.shop.example:8443/API2/Naver.Member.asp", m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Request failure: the dialog is closed and a generic request-error toast is shown,
            // and the screen stays open.
            if(m_bIsFailed)
            {
                if(m_dlgWait != null)
                {
                    m_dlgWait.dismiss();
                }
                m_dlgWait =  null;
                Toast.makeText(LoginActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject res_data = new JSONObject(m_strRep);
                JSONObject para = res_data.getJSONObject("paramset");
                String rt = (String) para.getString("rt");
                // On success the shop user ID and the Naver email are stored. The wait dialog
                // stays visible until TaskGetMemberInfo dismisses it.
                if(rt.equals("success")){
                    UtilsMe.setUserID(getApplicationContext(),para.getString("userid"));
                    UtilsMe.setUserEmail(getApplicationContext(), mNaverEmail);
                    new TaskGetMemberInfo().execute();
                } else {
                    if(m_dlgWait != null)
                    {
                        m_dlgWait.dismiss();
                    }
                    m_dlgWait =  null;
                    // The server's rtmsg is shown as is. If rtmsg is missing, getString throws and
                    // the catch below shows the generic response error instead.
                    String rtmsg = (String) para.getString("rtmsg");
                    Toast.makeText(LoginActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                if(m_dlgWait != null)
                {
                    m_dlgWait.dismiss();
                }
                m_dlgWait =  null;
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Email/password login against the shop server. A successful rt stores the user and hands over
     * to TaskGetMemberInfo, and every other outcome ends with a toast.
     */
    private class TaskLogIn extends AsyncTask<Void, Void, Void> {
        private String m_strRep;
        private boolean m_bIsFailed = false;

        private GlobalStat m_globalStat;
        private List<NameValuePair> m_paramList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<NameValuePair>();

            m_globalStat = (GlobalStat) getApplication();
            m_paramList.add(new BasicNameValuePair("PrivateKey", 	m_globalStat.getSessionKey()));
            // The field text is sent without local checks, so empty fields go out as empty strings
            // and the server's rt decides the outcome.
            m_paramList.add(new BasicNameValuePair("Email", 		emailText.getText().toString()));
            m_paramList.add(new BasicNameValuePair("Pwd", 	        passwordText.getText().toString()));

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                m_strRep = Utils.postHttpSSL_euckr(LoginActivity.this, "https://app.shop.example:8443/API2/LoginOK.asp", m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(m_bIsFailed)
            {
                if(m_dlgWait != null)
                {
                    m_dlgWait.dismiss();
                }
                m_dlgWait =  null;
                Toast.makeText(LoginActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject res_data = new JSONObject(m_strRep);
                JSONObject para = res_data.getJSONObject("paramset");
                String rt = (String) para.getString("rt");
                if(rt.equals("success")){
                    UtilsMe.setUserID(getApplicationContext(),para.getString("userid"));
                    // Stores the email as typed in the field, not a value from the server
                    // response.
                    UtilsMe.setUserEmail(getApplicationContext(), emailText.getText().toString());
                    new TaskGetMemberInfo().execute();
                } else {
                    if(m_dlgWait != null)
                    {
                        m_dlgWait.dismiss();
                    }
                    m_dlgWait =  null;
                    String rtmsg = (String) para.getString("rtmsg");
                    Toast.makeText(LoginActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                if(m_dlgWait != null)
                {
                    m_dlgWait.dismiss();
                }
                m_dlgWait =  null;
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Final step of both login paths. It loads the member data and then either closes the screen
     * or reports an error.
     */
    private class TaskGetMemberInfo extends AsyncTask<Void, Void, Void> {
        private String m_strRep;
        private boolean m_bIsFailed = false;
        private boolean m_bFlag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // All member, cart and coupon requests run here, off the UI thread.
                getUserInfos();
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait =  null;
            if(m_bIsFailed)
            {
                Toast.makeText(LoginActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The outcome depends on the login type stored by doGetMemberInfo. A value of 1
                // counts as success; 0 shows the generic request error and keeps the screen open
                // for another attempt.
                int nType = UtilsMe.getUserLoginType(LoginActivity.this);
                if(nType == 1)
                {
                    // Example: opened with key_from_where 10, the screen shows a greeting with the
                    // stored name and finishes without a result. Opened with -1 or 30, it returns
                    // RESULT_OK to its caller.
                    if(m_nFromWhere == 10) {
                        Toast.makeText(getApplicationContext(), String.format("%s님 로그인 되었습니다.", UtilsMe.getUserName(LoginActivity.this)), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }else
                {
                    Toast.makeText(LoginActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
