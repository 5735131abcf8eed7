/*
 * Runs the desk calendar and mini-calendar orders end to end under native graphics and checks the
 * cart rows that the server returns. The check includes sampling a pixel of each row's product
 * image, to see that a seeded photo was composed into it. setUp resets the shared state and clears
 * the static print list, so one test's selection does not carry into the next. photos seeds
 * thirteen camera photos. uploadAndSave walks the upload and order screens, saves to the cart and
 * then posts CartList.asp itself to read back the paramset. Each test picks calendarinfo or
 * printinfo from that paramset.
 */
package com.alleno.photo.calendar;

import static com.alleno.photo.PhotoGallery.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.PackJobTest;
import com.alleno.photo.print.mcalendar.MCalendarActivity;
import com.alleno.photo.print.mcalendar.MCalendarListActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The calendar jobs: the main page's calendar and mini-calendar links through their editors and uploads to the cart. */
@RunWith(ShopTestRunner.class)
public class CalendarJobTest {
    /**
     * Base address for the direct cart request in uploadAndSave.
     */
    static final String API = "https://app.printshop.example:8443/API2/";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
        AppTestSupport.newSession();
        // lstPrintFiles is static, so without this the picks from an earlier test would still be
        // in the selection.
        PrintContents.lstPrintFiles.clear();
    }

    /** Blue camera photos in the phone's photo index; the editors compose them under the calendar art. */
    static void photos(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each photo gets its own name, cal0.jpg upward, at 300×200.
            PhotoGallery.photo("cal" + i + ".jpg", 300, 200, 1000 + i);
        }
    }

    /** The colour at a point (as fractions of the size) of a picture that the server replacement holds. */
    public static int pixel(String url, float x, float y) {
        // The fractions are scaled by the bitmap's own size and truncated: for example, x = 0.5 on
        // a 1000-pixel-wide image reads column 500.
        Bitmap b = Utils.getBitmapFromURL(url);
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    public static void assertBlue(int color) {
        // Blue must exceed 180 while red and green stay under 80; on failure, the colour's hex
        // value is the message.
        assertTrue(Integer.toHexString(color), Color.blue(color) > 180 && Color.red(color) < 80 && Color.green(color) < 80);
    }

    /** Upload, the order screen, then "save to cart"; returns the server's cart list. */
    static JSONObject uploadAndSave(Activity editor) throws Exception {
        SquarePackUploadActivity upload = open(SquarePackUploadActivity.class, AppTestSupport.waitForStarted(editor));
        PrintCartActivity cart = open(PrintCartActivity.class, AppTestSupport.waitForStarted(upload));
        // The order screen fills its list asynchronously, so Save is pressed only once the list
        // has an adapter.
        AppTestSupport.waitFor(() -> ((ListView) cart.findViewById(R.id.lstCart)).getAdapter() != null);
        cart.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(cart).getComponent().getClassName());
        // Only the session key is sent, and the reply's paramset holds one array per product
        // family.
        return new JSONObject(Utils.postHttpSSL_euckr(cart, API + "CartList.asp",
                List.of(new BasicNameValuePair("PrivateKey", GlobalStat.getInstance().getSessionKey())))).getJSONObject("paramset");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calendarLinkDownloadsTheTemplateLaysOutThirteenPagesAndPutsTheCalendarInTheCart() throws Exception {
        photos(13);
        // cidx=1 names the calendar; the menu screen the link opens starts the detail screen,
        // whose Intent is awaited.
        Activity menu = PhotoGallery.followLink("stylephotoapp://order?groupcode=500&category=100&cidx=1");
        CalendarDetailActivity detail = open(CalendarDetailActivity.class, AppTestSupport.waitForStarted(menu));
        AppTestSupport.waitFor(() -> "9,900원".equals(((TextView) detail.findViewById(R.id.txtCost)).getText().toString()));
        AppTestSupport.assertShown(detail, R.id.imageNext);
        detail.findViewById(R.id.btnSelect).performClick();
        Intent gallery = AppTestSupport.waitForStarted(detail);
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is asked for 13 photos, one per calendar page, which matches the 13 seeded
        // photos.
        assertEquals(13, gallery.getIntExtra("key_count", 0));

        LandCalendarActivity edit = open(LandCalendarActivity.class, PhotoGallery.pickAll(open(FolderGalleryWithUboxActivity.class, gallery), 13));
        // Each page change shows a loading dialog, so the test waits for both the frame number and
        // the closed dialog before pressing the next arrow.
        AppTestSupport.waitFor(() -> edit.mFrameNo == 0 && !edit.m_dlgLoading.isShowing());
        edit.findViewById(R.id.imgBtnNextPhoto).performClick();
        AppTestSupport.waitFor(() -> edit.mFrameNo == 1 && !edit.m_dlgLoading.isShowing());
        // the page's photo in its window, the arrows and the tools all on the screen
        AppTestSupport.assertOnScreen(edit, R.id.imgThumb, R.id.imgBtnPrevPhoto, R.id.imgBtnNextPhoto, R.id.btn_gallery,
                R.id.btn_effect, R.id.btn_sticker, R.id.btn_text, R.id.btn_rotate, R.id.btn_crop, R.id.btnTopRight, R.id.imgBtnBack);
        PackJobTest.assertCropStartsFromThePhotoAsRotated(edit);
        edit.findViewById(R.id.btnTopRight).performClick();

        // One calendar row is expected, with the same 9,900 price that the detail screen showed.
        JSONArray items = uploadAndSave(edit).getJSONArray("calendarinfo");
        assertEquals(1, items.length());
        assertEquals("탁상 달력", items.getJSONObject(0).getString("calnm"));
        assertEquals("210x150 13장", items.getJSONObject(0).getString("caltype"));
        assertEquals(9900, items.getJSONObject(0).getLong("price"));
        // Sampled at mid-width, just above mid-height, where the cover's photo window lies.
        assertBlue(pixel(items.getJSONObject(0).getString("prdimg"), 0.5f, 0.45f));   // the cover's window
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void miniCalendarAsksForAChoiceThenTakesOnePhotoPerDayIntoTheCart() throws Exception {
        photos(13);
        Activity menu = PhotoGallery.followLink("stylephotoapp://order?groupcode=100&category=600");
        MCalendarListActivity list = open(MCalendarListActivity.class, AppTestSupport.waitForStarted(menu));
        GridView grid = list.findViewById(R.id.gridAlbums);
        // The mini-calendar list offers two calendars.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // "next" with no calendar chosen stays on the list
        list.findViewById(R.id.btnTopRight).performClick();
        assertEquals("달력를 선택하세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // The second calendar, index 1, is chosen by clicking its image.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgTemplate).performClick();
        list.findViewById(R.id.btnTopRight).performClick();
        // Next starts the gallery directly, so the Intent is read at once rather than awaited.
        Intent gallery = shadowOf(list).getNextStartedActivity();
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(13, gallery.getIntExtra("key_count", 0));
        MCalendarActivity edit = open(MCalendarActivity.class, PhotoGallery.pickAll(open(FolderGalleryWithUboxActivity.class, gallery), 13));
        // The editor is ready once it shows the first of 13 photos and the thumbnail has a
        // drawable.
        AppTestSupport.waitFor(() -> "1/13".equals(((TextView) edit.findViewById(R.id.index_image)).getText().toString())
                && ((ImageView) edit.findViewById(R.id.imgThumb)).getDrawable() != null);
        AppTestSupport.assertOnScreen(edit, R.id.imgThumb, R.id.index_image, R.id.imgBtnNextPhoto, R.id.lv_imagelist, R.id.btn_gallery,
                R.id.btn_effect, R.id.btn_sticker, R.id.btn_text, R.id.btn_rotate, R.id.btn_crop, R.id.btnTopRight, R.id.imgBtnBack);
        PackJobTest.assertCropStartsFromThePhotoAsRotated(edit);
        edit.findViewById(R.id.btnTopRight).performClick();

        // The mini calendar is stored as a print item, under printinfo rather than calendarinfo.
        JSONArray items = uploadAndSave(edit).getJSONArray("printinfo");
        assertEquals(1, items.length());
        assertEquals("벽걸이 달력", items.getJSONObject(0).getString("prdname"));
        assertEquals(12900, items.getJSONObject(0).getLong("price"));
        assertBlue(pixel(items.getJSONObject(0).getString("prdimg"), 0.5f, 0.4f));   // the first day's photo window
    }
}
