/*
 * Runs the splash screen: it records a first launch, asks for permissions when needed, then loads
 * startup data on a background task. After loading it routes to an update prompt, an event popup
 * or the main menu. TaskInitial fetches a session key, refreshes a stored login, sets up the local
 * database, and then pulls cart counts, the current event popup and the store version, in that
 * order, because the later requests send the session key. A delayed handler message polls every
 * 1500 ms and acts only once m_bLoadingFinish is set. Results pass through the activity's fields
 * and the shared "stylephoto" preferences, which PopupActivity also writes.
 */
package com.alleno.photo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.motu.tool.SMLog;
import com.alleno.photo.dialog.PermissionDialog;
import com.alleno.photo.dialog.UpdateDlg;
import com.alleno.photo.info.SettingActivity;
import com.alleno.photo.securepreference.SecurePreferences;
import com.alleno.photo.utils.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {

    /**
     * Message code for the single delayed splash check; removing messages by this code cancels
     * whatever check is pending.
     */
    private static int m_nWhatHandler = 1;

    /**
     * Delay in milliseconds before the first splash check and before each re-poll while loading is
     * still running.
     */
    private static long m_lDelayTime = 1500;


    /**
     * Set by createShortCut on the first launch so the permission explanation dialog is shown
     * before anything loads.
     */
    private boolean m_bAppFirstStart = false;
    /**
     * Stays true until the handler has fired once; onPostExecute uses it to decide whether it must
     * schedule a check itself.
     */
    private boolean m_bFirst = true;

    private final int REQ_CODE_SHOW_POPUP = 10;
    /**
     * Cleared and set by TaskInitial around the background load; the handler moves past the splash
     * only when it is true.
     */
    private boolean m_bLoadingFinish = false;

    /**
     * Action code from the launching intent, forwarded unchanged to the main menu; 0 when the
     * extra is absent.
     */
    private int m_nSelAction = 0;

    /**
     * Index of the event popup to show; stays -1 unless getEventPopup parsed one, and only values
     * above 0 open the popup.
     */
    private int	m_nEventPopupIdx = -1;
    /**
     * Holds either the popup's HTML page URL or its image URL, depending on m_bPopupImage.
     */
    private String m_strPopupBodyUrl = "";
    private boolean m_bPopupImage = true;

    /**
     * Fallback store version used if the version request throws before a value is parsed; the
     * handler compares it with the installed version name.
     */
    private String m_strMarketVersion = "2.0";

    GlobalStat m_globalStat;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);

        SMLog.e("DEBUG", "IntroActivity");
        // A launch with a stacktrace extra appends that text to a file on external storage; append
        // mode means each such launch adds another block, and a write failure is only logged.
        if (getIntent().hasExtra("stacktrace")) {
            String s = "--------stacktrace:\n"
                    + getIntent().getStringExtra("stacktrace");

            try {
                String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/stylephotoexc.txt";
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(filename), true));
                out.write(s);
                out.close();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }

        m_globalStat = (GlobalStat) getApplication();
        m_nSelAction = getIntent().getIntExtra("key_action", 0);

        // The first check is scheduled before any loading starts, so the splash stays up at least
        // 1500 ms even when loading finishes sooner.
        mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);


        // Must run before the test below, because it is what sets m_bAppFirstStart on the first
        // launch.
        createShortCut();

        // On the first launch, or when permissions are missing, loading waits for the dialog;
        // meanwhile the handler keeps re-polling every 1500 ms because the finish flag is still
        // false.
        if (m_bAppFirstStart || !getCheckPermission(true)) {
            showPermissionDialog();
        } else {
            // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
            // so the thread pool is chosen to keep this load from queuing behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new TaskInitial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TaskInitial().execute();
            }
        }
    }

    private void showPermissionDialog() {
        PermissionDialog dlg = new PermissionDialog(this);
        dlg.setCancelable(false);
        // When the dialog closes, missing permissions are requested; otherwise loading starts
        // directly.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!getCheckPermission(true)) {
                    doPermission(true);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new TaskInitial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new TaskInitial().execute();
                    }
                }
            }
        });
        dlg.show();
    }

    @Override
    protected void doPermission(boolean bAll) {
        SMLog.e("DEBUG", "IntroActivity.doPermission");

        // Each call asks for at most one missing permission case and returns without loading;
        // loading starts only once every checked case passes. With bAll false only case 10001 is
        // checked; with true the rest are checked in the order 10002, 10004, 10003.
        if (!getCheckPermissionCase(10001)) {
            doPermissionCase(10001);
            return;
        } else if (bAll) {

            if (!getCheckPermissionCase(10002)) {
                doPermissionCase(10002);
                return;
            }
            if (!getCheckPermissionCase(10004)) {
                doPermissionCase(10004);
                return;
            }
            if (!getCheckPermissionCase(10003)) {
                doPermissionCase(10003);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new TaskInitial().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new TaskInitial().execute();
        }
    }


    private void createShortCut() {
        boolean existShortcut = false;
        SharedPreferences shortcutPrefs = getSharedPreferences("stylephoto", 0);
        existShortcut = shortcutPrefs.getBoolean("ExistShortcut", false);

        // The flag in the "stylephoto" preferences is absent only before the first launch; it is
        // set and committed at once, so later launches see it and skip the first-start path.
        if (!existShortcut) {
            m_bAppFirstStart = true;

            SharedPreferences.Editor shortcutEditor = shortcutPrefs.edit();
            shortcutEditor.putBoolean("ExistShortcut", true);
            shortcutEditor.commit();
        }
    }


    /**
     * Fetches the current event popup and keeps only the first entry of popupinfo. The header
     * image is saved under the header prefix plus the index; for example, index 7 gives the prefix
     * followed by "7.jpg". If anything throws before the index is assigned, the exception is
     * swallowed and the index stays -1, so no popup is shown.
     */
    private void getEventPopup() {
        try {
            GlobalStat globalStat = (GlobalStat) getApplication();
            String strUrl = "https://app.photo-service.example:8443/API2/Popup.asp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("POPGB", "M"));
            nameValuePairs.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));

            // The user id is sent only for a logged-in session, login type 1.
            if (UtilsMe.getUserLoginType(IntroActivity.this) == 1) {
                nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(IntroActivity.this)));
            }

            String result = Utils.postHttpSSL_euckr(this, strUrl, nameValuePairs);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject paramset = jsonObject.getJSONObject("paramset");
            String strResultText = paramset.getString("rt");
            if (strResultText.equals("success")) {
                JSONArray popupArray = paramset.getJSONArray("popupinfo");
                if (popupArray.length() <= 0)
                    return;

                JSONObject oPopup = popupArray.getJSONObject(0);
                int nPopupIdx = oPopup.getInt("idx");
                Utils.downloadImage_with_Get(oPopup.getString("topimg"), String.format("%s%d.jpg", GlobalConst.EVENT_POPUP_HEADER, nPopupIdx));

                // An htmlgb of "Y" means the body is a web page that PopupActivity loads later, so
                // nothing more is downloaded; otherwise the body image is saved under the body
                // prefix and the same index, which is the name PopupActivity decodes.
                if (oPopup.getString("htmlgb").equals("Y")) {
                    m_bPopupImage = false;
                    m_strPopupBodyUrl = oPopup.getString("htmlurl");
                    m_nEventPopupIdx = nPopupIdx;
                } else {
                    m_bPopupImage = true;
                    m_strPopupBodyUrl = oPopup.getString("imgurl");
                    Utils.downloadImage_with_Get(m_strPopupBodyUrl, String.format("%s%d.jpg", GlobalConst.EVENT_POPUP_BODY, nPopupIdx));
                    m_nEventPopupIdx = nPopupIdx;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the store version. A response that does not parse falls back to the version cached by
     * the last successful call, while a failing request leaves the current value in place.
     */
    public void doGetVersion() {
        try {
            String strUrl = "https://app.photo-service.example:8443/API2/Version.asp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String strResult = Utils.postHttpSSL_euckr(this, strUrl, nameValuePairs);
            Log.d("version", strResult);
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                String strVersion = jsonObject.getString("version");
                m_strMarketVersion = strVersion;
                // Cached so that a later launch with an unreadable response still has the last
                // known version.
                UtilsMe.setMarketVersion(this, strVersion);
            } catch (Exception e) {
                m_strMarketVersion = UtilsMe.getMarketVersion(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the popup, whatever its result code, continues to the main menu.
        if (requestCode == REQ_CODE_SHOW_POPUP) {
            goMainMenu();
        }
    }

    private void goMainMenu() {
        // The pending check is removed so the handler cannot open the main menu a second time
        // after this call.
        mHandler.removeMessages(m_nWhatHandler);
        Intent intent = new Intent(IntroActivity.this, MainMenuActivity.class);
        intent.putExtra("key_action", m_nSelAction);
        overridePendingTransition(0, 0);
        startActivity(intent);

        // Finishing the splash keeps back on the main menu from returning here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removes the pending check so the main menu does not open after the user backs out of
            // the splash.
            mHandler.removeMessages(m_nWhatHandler);
        }
        return super.onKeyDown(keyCode, event);
    }

    // DAY_1 = 1000 * 60 * 60 * 24;
    public static final long DAY_1 = 86400000;

    /**
     * Opens the popup for a positive index unless the user chose to hide it within the last day.
     * For example, a choice saved at 10:00 hides the popup for a launch at 09:00 the next day, 23
     * hours later, but not for one at 10:01. A saved time later than now gives a negative
     * difference, which also hides it. With no popup, or when it is hidden, the main menu opens
     * directly.
     */
    private void checkEventPopup() {
        if (m_nEventPopupIdx > 0) {
            SharedPreferences shortcutPrefs = getSharedPreferences("stylephoto", 0);
            boolean m_bNoShowToday = shortcutPrefs.getBoolean("today_noshow", false);
            long noshow_date_start = shortcutPrefs.getLong("noshow_date_start", 0);

            long curr_date = System.currentTimeMillis();
            long time_diff = curr_date - noshow_date_start;

            if (m_bNoShowToday && time_diff < DAY_1) {
                goMainMenu();
                return;
            }

            Intent intent = new Intent(IntroActivity.this, PopupActivity.class);
            intent.putExtra("key_popup_idx", m_nEventPopupIdx);
            intent.putExtra("key_popup_url", m_strPopupBodyUrl);
            intent.putExtra("key_popup_is_image", m_bPopupImage);
            overridePendingTransition(0, 0);
            // Started for a result so that onActivityResult moves on to the main menu once the
            // popup closes.
            startActivityForResult(intent, REQ_CODE_SHOW_POPUP);
        } else {
            goMainMenu();
        }
    }

    /**
     * Requests a session key using device identifiers and the app version name, and stores it in
     * GlobalStat, where the later requests read it. On any failure the stored key is left as it
     * was.
     */
    private void getSessionKey() {
        try {
            String strUrl = "https://app.photo-service.example:8443/API2/SessionKey.asp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("MacAddr", Utils.getMacAddr(this)));
            nameValuePairs.add(new BasicNameValuePair("DeviceId", Utils.getDeviceId(this)));
            String strAppVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            nameValuePairs.add(new BasicNameValuePair("Version", strAppVersion));

            String result = Utils.postHttpSSL_euckr(this, strUrl, nameValuePairs);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject paramset = jsonObject.getJSONObject("paramset");
            String sessionKey = paramset.getString("privatekey");
            GlobalStat globalStat = (GlobalStat) getApplication();
            globalStat.setSessionKey(sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes member details and then the coupon count; the coupon request is sent even when the
     * member request leaves the user logged out.
     */
    private void doRelogin() {
        try {
            doGetMemberInfo();
            doGetCouponList();
        } catch (Exception e) {
            UtilsMe.setUserLoginType(getApplicationContext(), 0);
            e.printStackTrace();
        }
    }


    /**
     * Refreshes the stored profile for the saved user id and sets login type 1 on success. A
     * non-success result, unparsable JSON or a failed request sets login type 0.
     */
    public void doGetMemberInfo() {
        try {
            String strUrl = "https://app.photo-service.example:8443/API2/MemberInfo.asp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

            String result = Utils.postHttpSSL_euckr(this, strUrl, nameValuePairs);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject paramset = jsonObject.getJSONObject("paramset");
                String strResultText = paramset.getString("rt");

                if (strResultText.equals("success")) {
                    // Fields are stored one by one, so if a later field is missing the earlier
                    // ones stay stored while the inner catch sets login type 0.
                    UtilsMe.setUserName(getApplicationContext(), paramset.getString("usernm"));
                    UtilsMe.setUserMobile(getApplicationContext(), paramset.getString("mobile"));
                    UtilsMe.setUserPoint(getApplicationContext(), paramset.getString("point"));
                    UtilsMe.setUserMClass(getApplicationContext(), paramset.getString("mclass"));
                    UtilsMe.setUserMclassimg(getApplicationContext(), paramset.getString("mclassimg"));
                    UtilsMe.setUserJtype(getApplicationContext(), paramset.getString("jtype"));
                    UtilsMe.setUserZipcode(getApplicationContext(), paramset.getString("zipcode"));
                    UtilsMe.setUserAddr(getApplicationContext(), paramset.getString("addr"));
                    UtilsMe.setUserAddrdetail(getApplicationContext(), paramset.getString("addrdetail"));
                    UtilsMe.setUserBirthday(getApplicationContext(), paramset.getString("birthday"));
                    UtilsMe.setUserBirthgb(getApplicationContext(), paramset.getString("birthgb"));
                    UtilsMe.setUserEmailrecgb(getApplicationContext(), paramset.getString("emailrecgb"));
                    UtilsMe.setUserSmsgb(getApplicationContext(), paramset.getString("smsrecgb"));
                    UtilsMe.setUserLoginType(getApplicationContext(), 1);
                } else {
                    UtilsMe.setUserLoginType(getApplicationContext(), 0);
                }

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
     * Reads the cart and notice counts; a guest session sends an empty user id. Only a success
     * result updates the counts, and if noticecnt is missing the cart count has already been set.
     */
    public void doGetCartCount() {
        try {
            String strUrl = "https://app.photo-service.example:8443/API2/MyCartCnt.asp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));

            if (UtilsMe.getUserLoginType(this) == 1) {
                nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
            } else {
                nameValuePairs.add(new BasicNameValuePair("UserId", ""));
            }

            String strResult = Utils.postHttpSSL_euckr(this, strUrl, nameValuePairs);
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                JSONObject paramset = jsonObject.getJSONObject("paramset");
                String strResultText = paramset.getString("rt");

                if (!strResultText.equals("success")) {
                    return;
                }
                UtilsMe.setNewCartCount(paramset.getInt("cartcnt"));
                UtilsMe.setNoticeCount(paramset.getInt("noticecnt"));

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Updates the coupon count only on a success result; every other outcome leaves it unchanged.
     */
    public void doGetCouponList() {
        try {
            String strUrl = "https://app.photo-service.example:8443/API2/CouponList.asp";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
            nameValuePairs.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(getApplicationContext())));

            String result = Utils.postHttpSSL_euckr(this, strUrl, nameValuePairs);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject paramset = jsonObject.getJSONObject("paramset");
                String strResultText = paramset.getString("rt");

                if (strResultText.equals("success")) {
                    UtilsMe.setCouponCount(paramset.getInt("couponcnt"));
                    return;
                } else {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Compares the database version recorded in the preferences, 1 when none is stored, with the
     * helper's version. A higher helper version runs onUpgrade; otherwise onCreate is called
     * directly on the open database. The helper's version is then recorded for the next launch.
     */
    private void databaseInit() {
        SharedPreferences shortcutPrefs = getSharedPreferences("stylephoto", 0);
        int nOldVersion = shortcutPrefs.getInt("DATABASE_CURRENT_VERSION", 1);

        int nNewVersion = 1;
        DatabaseHelper databaseHelper = new DatabaseHelper(this, "fdiplus_database", null, nNewVersion);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        if (nNewVersion > nOldVersion) {
            databaseHelper.onUpgrade(database, nOldVersion, nNewVersion);
        } else {
            databaseHelper.onCreate(database);
        }

        shortcutPrefs.edit().putInt("DATABASE_CURRENT_VERSION", nNewVersion).commit();
    }

    /**
     * Runs each splash check on the main thread and re-posts itself every 1500 ms until loading
     * finishes. For example, if loading ends at 2 s, the check at 1.5 s reposts to 3 s;
     * onPostExecute then replaces it with one at 3.5 s, and that check proceeds. A newer store
     * version shows the update dialog; otherwise the popup check runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Marks that the first scheduled check has fired.
            m_bFirst = false;

            if (m_bLoadingFinish) {
                try {
                    String strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    // Version names are compared part by part as numbers; for example market "1.10"
                    // against installed "1.9" is greater and opens the update dialog.
                    if (m_strMarketVersion.length() > 0 && SettingActivity.compareVersions(m_strMarketVersion, strVersion) > 0) {
                        UpdateDlg dlg = new UpdateDlg(IntroActivity.this);
                        // Dismissing the update dialog opens the store app page for this package,
                        // or its web page when no app handles the store link. The splash closes
                        // either way, so the main menu is not reached on this path.
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + IntroActivity.this.getPackageName()));
                                    startActivity(intent);

                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + IntroActivity.this.getPackageName())));
                                    finish();
                                }
                            }
                        });
                        dlg.show();
                    } else {
                        checkEventPopup();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Removing first leaves a single pending check before rescheduling.
                mHandler.removeMessages(m_nWhatHandler);
                mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
            }
        }
    };

    /**
     * Background startup load: onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on a worker thread.
     */
    private class TaskInitial extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UtilsMe.initStorage();
            SecurePreferences.setLoggingEnabled(true);

            // Cleared at each start so that a check firing while this load runs keeps waiting.
            m_bLoadingFinish = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The session key comes first because the member, cart, coupon and popup requests send
            // it.
            getSessionKey();

            // With a stored user id, auto-login triggers a refresh, and without auto-login the
            // user is marked logged out; with no stored id nothing changes.
            if (!UtilsMe.getUserID(IntroActivity.this).equals("")) {
                if (UtilsMe.getUserAutoLogin(getApplicationContext())) doRelogin();
                else
                    UtilsMe.setUserLoginType(IntroActivity.this, 0);
            }

            // The database is set up here, off the main thread.
            databaseInit();
            doGetCartCount();
            getEventPopup();
            doGetVersion();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            m_bLoadingFinish = true;
            // If the first message is still pending it will see the finished flag; otherwise a new
            // check is scheduled 1500 ms later, unless the splash was left with back meanwhile.
            if (!m_bFirst && !isFinishing()) {
                mHandler.removeMessages(m_nWhatHandler);
                mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
            }
        }
    }
}
