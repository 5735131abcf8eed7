/*
 * Walks the app from the intro screen by touch, like a user, through the permissions dialog, the
 * event popup, every drawer item, sign-in, each product link on the main page and the print
 * gallery. Each screen is started from the intent the previous one fired, then its window is
 * checked by assertUsable. Faults are collected in FAULTS instead of failing at once, so one run
 * reports every screen, and the last line fails if any were found. tap sends real down and up
 * events at a view's visible centre, so a control covered by another view is not reached.
 */
package com.alleno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alleno.photo.print.print.NewPrintSizeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Walks a phone of 360 by 740 dp from the start by touch, and checks that each screen's controls and texts can be seen and touched. */
@RunWith(ShopTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void eachScreenWithinThreeTouchesOfTheStartShowsItsControlsWholeAndTouchable() throws Exception {
        // Empty photo index with two photos, so the camera folder later shows exactly two items
        // (the wait before the first photo is tapped relies on this).
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
        PhotoGallery.photos("walk", 2, 1200, 1800);
        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent());
        assertUsable(intro.getWindow().getDecorView());
        // The intro screen shows the permissions dialog as its latest dialog; the cast assumes it
        // is an AlertDialog.
        AlertDialog permissions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertUsable(permissions.getWindow().getDecorView());
        tap(permissions.getWindow().getDecorView(), permissions.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent popup = AppTestSupport.waitForStarted(intro);
        Activity event = open(popup);
        tap(event, R.id.txtBtnClose);
        assertTrue(event.isFinishing());
        // Giving the popup's result back to the intro lets it go on and start the main menu, whose
        // intent is read next.
        shadowOf(intro).receiveResult(popup, shadowOf(event).getResultCode(), null);
        // The controller is kept so the menu can be paused and resumed after sign-in.
        ActivityController<MainMenuActivity> started = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        MainMenuActivity menu = started.get();
        settle();
        assertUsable(menu.getWindow().getDecorView());
        // The page's address is kept so its HTML can be fetched for the product links below.
        String mainPage = shadowOf((WebView) menu.findViewById(R.id.content_frame)).getLastLoadedUrl();

        openDrawer(menu);
        // The drawer is opened once before this loop; tapped fails the walk if an item starts no
        // screen.
        for (int item : new int[] {R.id.btn_login, R.id.btn_signup, R.id.mnuOrderHist, R.id.mnuCartLayout, R.id.mnuSaveboxLayout,
                R.id.mnuCoupon, R.id.mnuNoticeLayout, R.id.mnuCustomerCenter, R.id.mnuQuestion, R.id.mnuSetting, R.id.mnuUsageLayout}) {
            Activity screen = open(tapped(menu, item));
            if (item == R.id.mnuCoupon) {
                tap(screen, R.id.btn_coupon_Register);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertNotNull("the coupon register dialog", dialog);
                assertUsable(dialog.getWindow().getDecorView());
            }
            if (item == R.id.mnuCustomerCenter) {
                open(tapped(screen, R.id.btn_question_list));
            }
            if (item == R.id.btn_login) {
                open(tapped(screen, R.id.btn_NonAccount));
                open(tapped(screen, R.id.btn_FindPassword));
            }
        }

        // sign-in: a member types the e-mail and password and touches 로그인; back on the menu, the drawer offers My Page
        AppTestSupport.post("MJoinOK.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "Email", "walk@shop.example",
                "Pwd", "walk1234", "Pwd1", "walk1234", "UserNM", "홍길동", "Mobile", "01012345678");
        Intent toLogin = tapped(menu, R.id.btn_login);
        Activity login = open(toLogin);
        ((EditText) login.findViewById(R.id.email_Text)).setText("walk@shop.example");
        ((EditText) login.findViewById(R.id.password_Text)).setText("walk1234");
        tap(login, R.id.btn_Login);
        AppTestSupport.waitFor(login::isFinishing);
        // The login screen's result goes back to the menu before the pause and resume that bring
        // the menu back to the front, as returning to it does.
        shadowOf(menu).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        started.pause().resume();
        openDrawer(menu);
        open(tapped(menu, R.id.mnuMyPage));

        // the main page's product links, each a touch on the page
        WebView web = (WebView) menu.findViewById(R.id.content_frame);
        String html;
        try (InputStream in = new URL(mainPage).openStream()) {
            // The main page is fetched again and decoded as EUC-KR so its Korean text reads
            // correctly while its links are matched.
            html = new String(in.readAllBytes(), "EUC-KR");
        }
        // A link runs up to the first quote, angle bracket or space, which ends an attribute value
        // in the HTML.
        Matcher links = Pattern.compile("stylephotoapp://order[^\"'<> ]+").matcher(html);
        int screens = 0;
        while (links.find()) {
            // Links come from HTML attributes, where & is written &amp;, so it is turned back
            // before the page's WebViewClient receives the link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.group().replace("&amp;", "&"));
            open(AppTestSupport.waitForStarted(menu));
            screens++;
        }
        // Each matched link must open a screen, and the page must hold more than ten of them.
        assertTrue(screens > 10);

        // prints: the gallery's tabs, then a photo of the camera folder picked and handed on to the print sizes
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://order?groupcode=100&category=100&sizeid=2");
        Activity folder = open(AppTestSupport.waitForStarted(menu));
        Intent pick = shadowOf(folder).getNextStartedActivity();
        Activity gallery = open(pick);
        // The tab loop ends on the folder tab, so the grid's first item tapped after it is the
        // camera folder.
        for (int tab : new int[] {R.id.tabAll, R.id.tabMonth, R.id.tabDay, R.id.tabFolder}) {
            tap(gallery, tab);
            settle();
            assertUsable(gallery.getWindow().getDecorView());
        }
        tap(gallery.getWindow().getDecorView(), ((AdapterView<?>) gallery.findViewById(R.id.gridGallery)).getChildAt(0));
        AdapterView<?> photos = gallery.findViewById(R.id.gridGallery);
        // The folder's grid replaces the folder list in the same view; waiting for two laid-out
        // items ensures the tap below lands on a real photo.
        AppTestSupport.waitFor(() -> photos.getChildCount() == 2 && photos.getChildAt(0).isLaidOut());
        tap(gallery.getWindow().getDecorView(), photos.getChildAt(0));
        TextView picked = gallery.findViewById(R.id.txtGallerySelect);
        // The picked-count text starts with 1장 once one photo has been picked.
        AppTestSupport.waitFor(() -> picked.getText().toString().startsWith("1장"));
        assertUsable(gallery.getWindow().getDecorView());
        tap(gallery, R.id.txtBtnRight);
        AppTestSupport.waitFor(gallery::isFinishing);
        shadowOf(folder).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(NewPrintSizeSettingActivity.class, open(shadowOf(folder).getNextStartedActivity()).getClass());
        // Fails with one fault per line if any check along the walk found something.
        assertTrue(String.join("\n", FAULTS), FAULTS.isEmpty());
    }

    /** Starts the screen an intent names, lets its first tasks finish and checks it. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // The screen's class is loaded by the name in the intent's component, and setup takes it
        // through create, start, resume and visible.
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        // If a ProgressDialog is still showing after settle, the check waits for it to close so it
        // sees the screen with its data loaded.
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress != null && progress.isShowing() && progress instanceof android.app.ProgressDialog) {
            AppTestSupport.waitFor(() -> !progress.isShowing());
        }
        assertUsable(screen.getWindow().getDecorView());
        return screen;
    }

    private static void openDrawer(MainMenuActivity menu) {
        tap(menu, R.id.imgBtnMenu);
        // computeScroll moves the drawer's slide forward under the paused looper; the drawer
        // counts as open once its left edge reaches 0.
        AppTestSupport.waitFor(() -> {
            menu.findViewById(R.id.drawer_layout).computeScroll();
            return menu.findViewById(R.id.layoutDrawer).getLeft() >= 0;
        });
        // Only the drawer's views are checked, but hits are found from the whole window, so
        // anything lying over the drawer is still reported.
        assertUsable(menu.getWindow().getDecorView(), menu.findViewById(R.id.layoutDrawer));
    }

    /** Lets the screen's first tasks and pictures arrive. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 100 ms on the main looper with 20 ms of real sleep: 2 s of posted work and
        // about 0.4 s for background threads to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Touches the control where it shows on the screen, as a finger does. */
    private static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), screen.findViewById(id));
    }

    private static void tap(View root, View v) {
        // Scrolls the view fully into view at once, as a user would before touching it.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        v.getGlobalVisibleRect(seen);
        // The touch lands at the centre of the part that shows, so a view lying over it receives
        // the touch instead.
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms of looper time lets the click handler, any animation and any new screen's start
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static Intent tapped(Activity screen, int id) {
        tap(screen, id);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The message names the control by its resource name, so a failure shows which touch led
        // nowhere.
        assertNotNull(screen.getResources().getResourceEntryName(id) + " opens no screen", next);
        return next;
    }

    /** What the walk found wrong, each fault on the screen it was seen. */
    private static final List<String> FAULTS = new ArrayList<>();

    /**
     * Each control and each text under {@code root} that shows has a size, lies whole on the screen once scrolled to as a user
     * scrolls, and is the view a touch at its middle reaches, not one lying over it; a control shows a word, a picture or a shape.
     */
    static void assertUsable(View root) {
        assertUsable(root, root);
    }

    static void assertUsable(View root, View part) {
        shadowOf(Looper.getMainLooper()).idle();
        check(root, part, FAULTS);
    }

    /**
     * Hidden views and WebViews, whose page holds no Android views, are skipped along with
     * everything under them.
     */
    private static void check(View root, View v, List<String> faults) {
        if (!v.isShown() || v instanceof WebView) {
            return;
        }
        // App resource ids carry package byte 0x7f in their top 8 bits (for example 0x7f0a0012 >>>
        // 24 is 0x7f), so framework views such as a dialog's own title are left out.
        boolean ours = v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f;
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (ours && (v.isClickable() || v instanceof EditText || text)) {
            String name = v.getResources().getResourceEntryName(v.getId()) + " on " + v.getContext().getClass().getSimpleName();
            // A control of zero size is reported and its children are not checked.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is " + v.getWidth() + "x" + v.getHeight() + " px");
                return;
            }
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            Rect seen = new Rect();
            // After scrolling, the visible part must equal the whole view; any clipping by the
            // screen or a parent counts as lying off the screen.
            if (!v.getGlobalVisibleRect(seen) || seen.width() != v.getWidth() || seen.height() != v.getHeight()) {
                faults.add(name + " lies off the screen");
            }
            View hit = hit(root, seen.centerX(), seen.centerY());
            // A view hit at the centre is accepted if it is v, lies inside v, or is a parent of v,
            // such as a clickable row holding the text.
            if (hit == null || !within(hit, v) && !within(v, hit)) {
                faults.add(name + " lies under " + hit);
            }
            // A clickable TextView without text needs a background, a hint, or a left or top
            // compound drawable to show the user something.
            if (v.isClickable() && v instanceof TextView && !text) {
                if (!(v.getBackground() != null || ((TextView) v).getHint() != null
                        || ((TextView) v).getCompoundDrawables()[0] != null || ((TextView) v).getCompoundDrawables()[1] != null)) {
                    faults.add(name + " shows no word");
                }
            }
        }
        // AdapterViews with more than one child are not entered, so long lists and grids are
        // checked through their frame only.
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((ViewGroup) v).getChildCount() > 1)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(root, ((ViewGroup) v).getChildAt(i), faults);
            }
        }
    }

    /** The topmost shown view at a point of the window, as a touch finds it. */
    private static View hit(View v, int x, int y) {
        if (!v.isShown()) {
            return null;
        }
        Rect bounds = new Rect();
        if (!v.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried from the last drawn to the first, so the one on top at the point
            // wins.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = hit(g.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
            // A group with no background that is not clickable lets the touch through, so the
            // search goes on in its parent's lower children.
            return g.getBackground() != null || g.isClickable() ? g : null;
        }
        // A non-clickable view without background that shows no text or picture is treated as
        // see-through, like the group case above.
        boolean blank = v.getBackground() == null && !v.isClickable() && (v instanceof TextView && ((TextView) v).getText().length() == 0
                || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() == null);
        return blank ? null : v;
    }

    private static boolean within(View inner, View outer) {
        // Walks up from inner through its parents until it finds outer or reaches the window root.
        for (View p = inner; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }
}
