package com.alleno.photo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the shop server's replacement, waiting on background work, starting screens. */
public final class AppTestSupport {
    public static final String API = "https://app.printshop.example:8443/API2/";

    private AppTestSupport() {
    }

    static {
        // Android's URL.getContent() gives the stream for every type (Utils.getBitmapFromURL casts it);
        // the JVM's own handlers turn images into AWT sources. The factory can be set once per JVM.
        try {
            java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox
        }
    }

    private static volatile Throwable crash;

    /**
     * Starts the shop server's replacement once and grants the permissions the app asks for. A
     * crash on a background thread fails the waiting test instead of reaching the app's
     * DefaultExceptionHandler, whose System.exit would end the test JVM.
     */
    public static void setUp() {
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        shopserver.ShopServer.ensureStarted();
        // Picasso keeps one instance for the JVM, and its threads' loopers end with the test that made them
        try {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper (and its clock) until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (crash != null) {
                throw new AssertionError("the app crashed", crash);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Each control under {@code root} shows with a size to tap; each text field says what to type, and one for a password hides it. */
    public static void assertShown(View root, int... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            View v = root.findViewById(id);
            String name = v.getResources().getResourceEntryName(id);
            Assert.assertTrue(name + " is not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            if (v instanceof EditText) {
                CharSequence hint = ((EditText) v).getHint();
                Assert.assertNotNull(name + " has no hint", hint);
                Assert.assertEquals(name + " shows its password", hint.toString().contains("비밀번호"),
                        (((EditText) v).getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    public static void assertShown(Activity a, int... ids) {
        assertShown(a.getWindow().getDecorView(), ids);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts the form (names and values in turn) to the shop server's page as the app does; returns the answer's paramset. */
    public static JSONObject post(String page, String... kv) throws Exception {
        List<NameValuePair> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(Utils.postHttpSSL_euckr(RuntimeEnvironment.getApplication(), API + page, l)).getJSONObject("paramset");
    }

    /** A guest's new session from the server, as the app's start takes it: its key becomes the app's, with an empty cart. */
    public static void newSession() throws Exception {
        GlobalStat.getInstance().setSessionKey(post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(RuntimeEnvironment.getApplication(), 0);
    }

    /** After a layout pass, each control shows as {@link #assertShown} asks and, scrolled to as a user scrolls, lies whole on the screen, unclipped. */
    public static void assertOnScreen(Activity activity, int... ids) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertShown(activity, ids);
        for (int id : ids) {
            View v = activity.findViewById(id);
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            Rect seen = new Rect();
            Assert.assertTrue(activity.getResources().getResourceEntryName(id) + " on the screen",
                    v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight());
        }
    }
}
