/*
 * Robolectric tests of IntroActivity's start-up against the shop server's replacement, after
 * AppTestSupport.setUp has granted the usual permissions and caught background crashes. Each test
 * presets stored state, such as a denied permission, preferences, the installed version or a saved
 * login, then launches the screen and drives it through the permission dialog, the back key or a
 * dialog button. Outcomes are read from the intents it starts, which getNextStartedActivity hands
 * out one at a time, and from whether it is finishing.
 */
package com.alleno.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import com.alleno.photo.dialog.PermissionDialog;
import com.alleno.photo.dialog.UpdateDlg;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ShopTestRunner.class)
public class IntroActivityTest {

    private Context context;

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /** The first launch's permission dialog, confirmed: returns the permission the system is then asked for. */
    private String[] confirmPermissionDialog(IntroActivity intro, String says) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains(says));
        // Confirming makes the activity ask the system, and Robolectric records that request as a
        // started intent whose extra lists the permissions still missing, here only the ones a
        // test denied.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppTestSupport.waitForStarted(intro).getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    }

    @Test
    public void firstLaunchAsksForPermissionsGoesOnWithoutTheRefusedCameraShowsTheEventPopupThenOpensTheMainMenu() {
        // setUp granted every permission the app asks for, so only the camera is left to request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // key_action 3 is expected back on the main menu's intent, checking that it is passed
        // through.
        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent().putExtra("key_action", 3));
        // the dialog calls the camera optional, and refusing it lets the app start
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, confirmPermissionDialog(intro, "[선택] 카메라"));
        // The system's answer is delivered by hand; Robolectric does not call back on its own.
        intro.onRequestPermissionsResult(BaseActivity.PERMISSION_CAMERA, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(intro.isFinishing());

        Intent popup = AppTestSupport.waitForStarted(intro);
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(popup.getIntExtra("key_popup_idx", -1) > 0);
        assertFalse(GlobalStat.getInstance().getSessionKey().isEmpty());

        // Answers the popup with RESULT_OK; the menu intent follows at once, with no waiting.
        shadowOf(intro).receiveResult(popup, Activity.RESULT_OK, null);
        Intent menu = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        System.out.println("Reached screen: " + menu.getComponent().getClassName());
        assertEquals(3, menu.getIntExtra("key_action", 0));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void refusingStorageEndsTheFirstLaunch() {
        // Only storage is denied, so the dialog's request lists just that permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, confirmPermissionDialog(intro, "[필수] 저장공간"));
        intro.onRequestPermissionsResult(BaseActivity.PERMISSION_STORAGE, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(intro.isFinishing());
    }

    @Test
    public void backWhileLoadingAfterTheFirstCheckOpensNothingOnceLoadingEnds() {
        // Presets the ExistShortcut flag in the stylephoto preferences, as the later tests also
        // do.
        context.getSharedPreferences("stylephoto", 0).edit().putBoolean("ExistShortcut", true).commit();
        // Background loading runs on AsyncTask's shared pool; its completed-task count, read
        // before launch, shows later when a task has ended.
        ThreadPoolExecutor loading = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = loading.getCompletedTaskCount();
        IntroActivity intro;
        // Static synchronized methods of Utils lock this same class object, so holding it keeps
        // such calls on other threads waiting until the block ends.
        synchronized (Utils.class) { // a slow network: loading's requests (Utils.createHttpClientWithCache) wait
            intro = AppTestSupport.launch(IntroActivity.class, new Intent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the splash's first check
            assertNull(shadowOf(intro).getNextStartedActivity());
            // Back is sent as a down and then an up event, the way a key press reaches the
            // activity.
            intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(intro.isFinishing());
        // Leaving the block lets loading go on; this waits until at least one more pool task has
        // completed.
        AppTestSupport.waitFor(() -> loading.getCompletedTaskCount() > done);
        // A further 3000 ms of looper time runs any steps loading posted, so a late start would
        // show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOnTheServerSendsTheUserToTheStore() {
        // Sets the installed versionName that start-up reads, so the server's version is the newer
        // one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "3.7.0";
        context.getSharedPreferences("stylephoto", 0).edit().putBoolean("ExistShortcut", true).commit();

        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent());
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDlg);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent store = AppTestSupport.waitForStarted(intro);
        assertEquals("market://details?id=com.alleno.photo", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void storedLoginIsRenewedAndAPopupHiddenTodayIsSkipped() throws Exception {
        GlobalStat.getInstance().setSessionKey("intro-test");
        List<NameValuePair> join = new ArrayList<>();
        join.add(new BasicNameValuePair("PrivateKey", "intro-test"));
        join.add(new BasicNameValuePair("Email", "intro@shop.example"));
        join.add(new BasicNameValuePair("Pwd", "secret12"));
        join.add(new BasicNameValuePair("Pwd1", "secret12"));
        join.add(new BasicNameValuePair("UserNM", "홍길동"));
        join.add(new BasicNameValuePair("Mobile", "01012345678"));
        // Registers the account on the server first so the stored ID set below can be logged in
        // again; rt must be success.
        String joined = Utils.postHttpSSL_euckr(context, "https://app.photo-service.example:8443/API2/MJoinOK.asp", join);
        assertEquals("success", new JSONObject(joined).getJSONObject("paramset").getString("rt"));

        UtilsMe.setUserID(context, "intro@shop.example");
        // today_noshow with a start time of now hides the event popup for today.
        context.getSharedPreferences("stylephoto", 0).edit().putBoolean("ExistShortcut", true)
                .putBoolean("today_noshow", true).putLong("noshow_date_start", System.currentTimeMillis()).commit();
        // Passed as the stacktrace extra; start-up must write it into the external-storage log
        // checked at the end.
        String crash = "java.lang.IllegalStateException: from the last run";

        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent().putExtra("stacktrace", crash));
        // No dialog opens: every permission is granted and the popup is hidden for today.
        assertNull(ShadowDialog.getLatestDialog());
        Intent menu = AppTestSupport.waitForStarted(intro);
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // Login type 1 and the user name from the join show that the stored login was renewed with
        // the server.
        assertEquals(1, UtilsMe.getUserLoginType(context));
        assertEquals("홍길동", UtilsMe.getUserName(context));

        File log = new File(android.os.Environment.getExternalStorageDirectory(), "stylephotoexc.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(crash));
    }
}
