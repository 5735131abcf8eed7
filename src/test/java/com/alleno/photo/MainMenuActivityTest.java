/*
 * Robolectric tests of MainMenuActivity's navigation. setUp gives the app a fixed session key and
 * launches the menu; each test then clicks a control or feeds a link from the server's main page
 * to the web view's client, takes the started intent and checks its target screen and extras.
 * Targets reached through started and through the page's links are also built with opens, which
 * runs the screen's start-up, rejects text that reads as a resource name and, for catalogue
 * screens, waits until server data shows.
 */
package com.alleno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alleno.photo.calendar.CalendarDetailActivity;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.CouponListActivity;
import com.alleno.photo.info.CustomerCenterActivity;
import com.alleno.photo.info.FeedbackActivity;
import com.alleno.photo.info.LoginActivity;
import com.alleno.photo.info.NoticeListActivity;
import com.alleno.photo.info.PrdDetailActivity;
import com.alleno.photo.info.OrderHistActivity;
import com.alleno.photo.info.QuestionWriteActivity;
import com.alleno.photo.info.SaveboxActivity;
import com.alleno.photo.info.SettingActivity;
import com.alleno.photo.info.SignUpActivity;
import com.alleno.photo.print.collage.CollageActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;


@RunWith(ShopTestRunner.class)
public class MainMenuActivityTest {

    private MainMenuActivity menu;

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        GlobalStat.getInstance().setSessionKey("menu-test");
        menu = AppTestSupport.launch(MainMenuActivity.class, new Intent());
    }

    /**
     * Clicks the control, takes the next started intent and opens its screen; returns that
     * screen's class name for comparison.
     */
    private String started(int id) {
        menu.findViewById(id).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        opens(next);
        return next.getComponent().getClassName();
    }

    /** The screen an intent names starts and shows without a crash. */
    @SuppressWarnings("unchecked")
    private static Activity opens(Intent intent) {
        try {
            // The intent names the class only as a string, so it is loaded by name, and the cast
            // is unchecked.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the screen through create, start, resume and becoming visible, so a
            // crash in any of them surfaces here.
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            assertNoNameLabels(screen.getWindow().getDecorView());
            return screen;
        } catch (Exception e) {
            // Exceptions are wrapped with the screen's class name; the AssertionError from
            // assertNoNameLabels is an Error and passes through unwrapped.
            throw new AssertionError(intent.getComponent().getClassName(), e);
        }
    }

    /** No text on the screen reads as a resource's name spelled out ("Txt Top Title", "Msg err request"). */
    private static void assertNoNameLabels(View v) {
        if (v instanceof TextView) {
            // Text and hint are checked together; a null hint joins as the word null, which the
            // pattern does not match.
            String text = ((TextView) v).getText() + " / " + ((TextView) v).getHint();
            assertFalse(text, NAME_LABEL.matcher(text).find());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) assertNoNameLabels(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * A listed prefix, a space, then a letter: "Txt Top Title" matches at Txt, while "Text here"
     * does not, because Text is not Txt.
     */
    private static final Pattern NAME_LABEL = Pattern.compile("\\b(Txt|Btn|Tv|Msg|Hint|Lbl|Title|Et) [A-Za-z]");

    @Test
    public void leftMenuOpensEachScreenItNames() {
        menu.findViewById(R.id.imgBtnMenu).performClick();
        DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        // computeScroll advances the drawer's slide on each poll while waitFor runs the looper,
        // until the drawer panel counts as open.
        AppTestSupport.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(menu.findViewById(R.id.layoutDrawer));
        });

        // Each started call consumes one intent, so every row checks only what its own click
        // started.
        assertEquals(LoginActivity.class.getName(), started(R.id.btn_login));
        assertEquals(SignUpActivity.class.getName(), started(R.id.btn_signup));
        assertEquals(OrderHistActivity.class.getName(), started(R.id.mnuOrderHist));
        assertEquals(CartListNewActivity.class.getName(), started(R.id.mnuCartLayout));
        assertEquals(SaveboxActivity.class.getName(), started(R.id.mnuSaveboxLayout));
        assertEquals(CouponListActivity.class.getName(), started(R.id.mnuCoupon));
        assertEquals(QuestionWriteActivity.class.getName(), started(R.id.mnuQuestion));
        assertEquals(SettingActivity.class.getName(), started(R.id.mnuSetting));
        assertEquals(NoticeListActivity.class.getName(), started(R.id.mnuNoticeLayout));
        assertEquals(CustomerCenterActivity.class.getName(), started(R.id.mnuCustomerCenter));
        assertEquals(PrivacyUsageActivity.class.getName(), started(R.id.mnuUsageLayout));
        // The feedback entry is only checked by its intent, not opened; its category extra must be
        // 200.
        menu.findViewById(R.id.mnu_Feedback_Album).performClick();
        Intent feedback = shadowOf(menu).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(200, feedback.getIntExtra("key_category", -1));
    }

    /** Waits for the screen's first task and checks one thing it shows from the server's catalogue. */
    private static void showsServerData(Activity screen) {
        // Chooses by screen class name which view must show server data; screens not listed here
        // are only opened.
        switch (screen.getClass().getSimpleName()) {
            case "FrameDetailActivity": shows(screen, R.id.txtName, "원목 액자"); break;
            case "CaseDetailActivity": shows(screen, R.id.txtName, "하드 폰케이스"); break;
            case "CalendarDetailActivity": shows(screen, R.id.txtType, "탁상 달력"); break;
            case "AlbumFPSizeSettingActivity": shows(screen, R.id.tv_size, "8x8"); break;
            case "AccessorySubListActivity": lists(screen, R.id.gridItems); break;
            case "MCalendarListActivity": case "AlbumTemplateSelectActivity": lists(screen, R.id.gridAlbums); break;
            case "StickerFrameListActivity": lists(screen, R.id.grid); break;
            // Product detail shows its page in a WebView, so the check is on the URL it last
            // loaded.
            case "PrdDetailActivity": assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl().contains("PrdDetail.asp?groupcode=")); break;
            default: break;
        }
    }

    private static void shows(Activity screen, int id, String text) {
        AppTestSupport.waitFor(() -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
    }

    private static void lists(Activity screen, int id) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @Test
    public void productLinksOfTheServersMainPageOpenTheirScreens() throws Exception {
        UtilsMe.initStorage(); // the app's folders, which IntroActivity makes at start
        WebView web = (WebView) menu.findViewById(R.id.content_frame);
        String page = shadowOf(web).getLastLoadedUrl();
        // The menu loads the server's main page into the content WebView with the session key from
        // setUp.
        assertTrue(page, page.contains("main/index.asp?PrivateKey=menu-test"));

        List<String> links = new ArrayList<>();
        // Collects each app link in the fetched HTML; a link ends at a quote, an angle bracket or
        // a space.
        Matcher m = Pattern.compile("stylephotoapp://[^\"'<> ]+").matcher(fetch(page));
        while (m.find()) {
            // Attributes escape & as &amp;, so order?groupcode=1&amp;category=2 becomes
            // order?groupcode=1&category=2.
            links.add(m.group().replace("&amp;", "&"));
        }
        assertFalse(links.isEmpty());
        Utils.setTodayUpdateInMainPage(menu, "PRINT_UPDATE");
        for (String link : links) {
            // Calls the web view client as a tap on the link would, and the menu must start a
            // screen for every link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertTrue("no screen for " + link, next != null);
            showsServerData(opens(next));
        }

        // Fixed links then check how query values become extras: groupcode 100 with category 100
        // opens the gallery, with sizeid 3 as key_size_id.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://order?groupcode=100&category=100&sizeid=3");
        Intent gallery = shadowOf(menu).getNextStartedActivity();
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("key_size_id", 0));
        assertEquals(4, gallery.getIntExtra("key_from_where", 0));

        // Same group, category 500: a collage screen instead of the gallery.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://order?groupcode=100&category=500&sizeid=7");
        assertEquals(CollageActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Group 500 opens the calendar detail, with cidx becoming key_pidx.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://order?groupcode=500&category=100&cidx=12");
        Intent calendar = shadowOf(menu).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(12, calendar.getIntExtra("key_pidx", 0));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://prddetail?GroupCode=200&category=100");
        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals(PrdDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The link says GroupCode but key_url ends with lowercase groupcode, so the URL is built
        // from the values, not copied from the link.
        assertTrue(detail.getStringExtra("key_url").endsWith("PrdDetail.asp?groupcode=200&category=100"));
    }

    /**
     * Reads the whole page over HTTP and decodes its bytes as EUC-KR; try-with-resources closes
     * the stream even when reading fails.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("EUC-KR");
        }
    }
}
