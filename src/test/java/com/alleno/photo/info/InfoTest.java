/*
 * Checks the start-up flow, in which IntroActivity leads either to PopupActivity or to
 * MainMenuActivity. The choice depends on the popup's no-show flag and start time kept in the
 * stylephoto preferences. start is run again after each popup close to see which screen comes
 * next. The terms and privacy pages are checked by what their WebView loads.
 */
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
import android.widget.CheckBox;
import android.webkit.WebView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.IntroActivity;
import com.alleno.photo.MainMenuActivity;
import com.alleno.photo.PopupActivity;
import com.alleno.photo.PrivacyUsageActivity;
import com.alleno.photo.R;
import com.alleno.photo.dialog.PermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.shadows.ShadowDialog;

/** Web and info pages: the start-up popup and the terms and privacy pages. */
@RunWith(ShopTestRunner.class)
public class InfoTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    /**
     * Accepts the permission dialog only when it is showing, then returns the intent IntroActivity
     * starts without launching it.
     */
    static Intent start() {
        IntroActivity intro = AppTestSupport.launch(IntroActivity.class, new Intent());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof PermissionDialog && d.isShowing())
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppTestSupport.waitForStarted(intro);
    }

    static String loaded(WebView w) {
        String url = shadowOf(w).getLastLoadedUrl();
        // Gives the URL of a loadUrl call if there was one. Otherwise it gives the data of the
        // last loadDataWithBaseURL, or null when neither was loaded.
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
        // Closing without the tick leaves today_noshow false, so the next start still shows the
        // popup.
        assertEquals(false, prefs.getBoolean("today_noshow", true));
        assertEquals(PopupActivity.class.getName(), start().getComponent().getClassName());

        // A fresh popup from the same intent, now closed with the three-day box ticked.
        popup = AppTestSupport.launch(PopupActivity.class, next);
        ((CheckBox) popup.findViewById(R.id.chkNoShow3day)).setChecked(true);
        click(popup, R.id.txtBtnClose);
        assertTrue(popup.isFinishing());
        assertTrue(prefs.getBoolean("today_noshow", false));
        // The no-show start time is stamped within the last 60 seconds.
        assertTrue(System.currentTimeMillis() - prefs.getLong("noshow_date_start", 0) < 60000);
        // With the flag set and the stamp recent, the next start goes straight to the main menu.
        assertEquals(MainMenuActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void termsAndPrivacyPagesShowTheServersText() {
        // Both pages are checked; the flag picks the title extra and the text expected in the
        // loaded data.
        for (boolean usage : new boolean[]{true, false}) {
            PrivacyUsageActivity p = AppTestSupport.launch(PrivacyUsageActivity.class,
                    new Intent().putExtra("IsUsage", usage).putExtra("Title", usage ? "서비스 이용약관" : "개인정보 보호정책"));
            WebView w = p.findViewById(R.id.web_view);
            // Both pages arrive through loadDataWithBaseURL, so the wait is on that and not on a
            // URL.
            AppTestSupport.waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
            assertTrue(loaded(w).contains(usage ? "제1조 (목적)" : "수집 항목"));
        }
    }
}
