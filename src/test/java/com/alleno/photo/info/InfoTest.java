package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static com.alleno.photo.info.MemberTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.webkit.WebView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.IntroActivity;
import com.alleno.photo.MainMenuActivity;
import com.alleno.photo.PopupActivity;
import com.alleno.photo.PrivacyUsageActivity;
import com.alleno.photo.R;
import com.alleno.photo.WebBrowseActivity;
import com.alleno.photo.dialog.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.shadows.ShadowDialog;

/** Web and info pages: the start-up popup, terms, events, product and help pages. */
@RunWith(ShopTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    static Intent start() {
        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof PermissionDialog && d.isShowing())
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppTestSupport.waitForStarted(intro);
    }

    static String loaded(WebView w) {
        String url = shadowOf(w).getLastLoadedUrl();
        return url != null || shadowOf(w).getLastLoadDataWithBaseURL() == null ? url : shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void thePopupsNoShowTodayChoiceIsKeptAndTheNextStartSkipsIt() {
        Intent next = start();
        assertEquals(PopupActivity.class.getName(), next.getComponent().getClassName());
        PopupActivity popup = AppTestSupport.launch(PopupActivity.class, next);
        assertTrue(loaded(popup.findViewById(R.id.webView)).contains("page/popup.asp?idx=1"));
        click(popup, R.id.txtBtnClose);
        SharedPreferences prefs = popup.getSharedPreferences("stylephoto", 0);
        assertEquals(false, prefs.getBoolean("today_noshow", true));
        assertEquals(PopupActivity.class.getName(), start().getComponent().getClassName());

        popup = AppTestSupport.launch(PopupActivity.class, next);
        ((CheckBox) popup.findViewById(R.id.chkNoShow3day)).setChecked(true);
        click(popup, R.id.txtBtnClose);
        assertTrue(popup.isFinishing());
        assertTrue(prefs.getBoolean("today_noshow", false));
        assertTrue(System.currentTimeMillis() - prefs.getLong("noshow_date_start", 0) < 60000);
        assertEquals(MainMenuActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyPagesShowTheServersText() {
        for (boolean usage : new boolean[]{true, false}) {
            PrivacyUsageActivity p = AppTestSupport.launch(PrivacyUsageActivity.class,
                    new Intent().putExtra("IsUsage", usage).putExtra("Title", usage ? "서비스 이용약관" : "개인정보 보호정책"));
            WebView w = p.findViewById(R.id.web_view);
            AppTestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
            assertTrue(loaded(w).contains(usage ? "제1조 (목적)" : "수집 항목"));
        }
    }

    @Test
    public void anEventOpensItsPageInTheBrowser() {
        EventActivity events = AppTestSupport.launch(EventActivity.class, new Intent());
        GridView grid = events.findViewById(R.id.gridEvent);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgMenu).performClick();
        Intent open = AppTestSupport.waitForStarted(events);
        assertEquals(WebBrowseActivity.class.getName(), open.getComponent().getClassName());
        WebBrowseActivity web = AppTestSupport.launch(WebBrowseActivity.class, open);
        assertTrue(loaded(web.findViewById(R.id.web_view)).endsWith("page/event.asp?idx=1"));
    }

    @Test
    public void productAndHelpPagesLoadTheServersPages() {
        String url = "https://app.printshop.example:8443/Main/PrdDetail.asp?groupcode=200&category=100";
        PrdDetailActivity prd = AppTestSupport.launch(PrdDetailActivity.class, new Intent().putExtra("key_url", url));
        assertEquals(url, loaded(prd.findViewById(R.id.webView)));

        InfosHelpActivity help = AppTestSupport.launch(InfosHelpActivity.class, new Intent());
        ViewPager pages = help.findViewById(R.id.pager);
        AppTestSupport.waitFor(() -> pages.getChildCount() == 2 && loaded(pages.getChildAt(0).findViewById(R.id.webView)) != null
                && loaded(pages.getChildAt(1).findViewById(R.id.webView)) != null);
        String both = loaded(pages.getChildAt(0).findViewById(R.id.webView)) + loaded(pages.getChildAt(1).findViewById(R.id.webView));
        assertTrue(both.contains("kind=print") && both.contains("kind=cost"));

        SettingUsageActivity terms = AppTestSupport.launch(SettingUsageActivity.class, new Intent());
        ViewPager tabs = terms.findViewById(R.id.pager);
        AppTestSupport.waitFor(() -> tabs.getChildCount() == 2 && loaded(tabs.getChildAt(0).findViewById(R.id.webView)) != null
                && loaded(tabs.getChildAt(1).findViewById(R.id.webView)) != null);
        String urls = loaded(tabs.getChildAt(0).findViewById(R.id.webView)) + loaded(tabs.getChildAt(1).findViewById(R.id.webView));
        assertTrue(urls.contains("AccessTerms.asp") && urls.contains("PersonalInfo.asp"));

        InfosActivity info = AppTestSupport.launch(InfosActivity.class, new Intent().putExtra("key_info_kind", 1)
                .putExtra("key_request_url", "https://app.printshop.example:8443/API2/InfoCost.asp"));
        WebView page = info.findViewById(R.id.webView);
        AppTestSupport.waitFor(() -> loaded(page) != null);
        assertTrue(loaded(page).endsWith("page/info.asp?kind=cost"));
    }
}
