/*
 * Tests the print job and the gallery under Robolectric. Photos are made with PhotoGallery.photo
 * and picked through a print link, whose category and sizeid decide which size screen opens. rows
 * waits until the size screen shows one row per photo. trimRatio applies a crop and measures the
 * file it writes. uploadToCart goes from the size screen through the Wi-Fi notice, upload and cart
 * save, then reads the session's cart list back from the server. It also checks that list's
 * printprice against the cart screen's total line. setUp opens a new session before the gallery is
 * installed, so every test starts with an empty cart.
 */
package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.photo;
import static com.alleno.photo.PhotoGallery.pickAll;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.CropRotateNewActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.gallery.GalleryAllActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.print.NewPrintSizeSettingActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.print.print.PrintSizeListActivity;
import com.alleno.photo.print.print.PrintSizeSettingActivity;
import com.alleno.photo.print.print.PrintUploadActivity;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The print job: the main page's print link, the gallery, the size screen, the upload and the cart. */
@RunWith(ShopTestRunner.class)
public class PrintJobTest {
    /**
     * Base address that uploadToCart joins with the cart list endpoint when it reads the cart
     * back.
     */
    static final String API = "https://app.printshop.example:8443/API2/";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        AppTestSupport.newSession();
        PhotoGallery.install();
    }

    /** Apply on a trimming screen as tapped once it is laid out: returns the width-to-height ratio of the cut it writes. */
    public static double trimRatio(Activity crop) {
        // Half a second of looper time lets the crop screen finish its first layout before the
        // layout is redone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the screen is laid out again while a turn ends, as on a device
        crop.findViewById(R.id.cropImageView).requestLayout();
        // Two more seconds let the turn and the new layout settle, so apply cuts the final crop
        // box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        crop.findViewById(R.id.btnTopRight).performClick();
        // Apply writes the cut to the path in the crop screen's own key_dst_path extra, which is
        // where it is decoded from. A cut of 800x1200 gives 800 / 1200, about 0.667.
        Bitmap cut = BitmapFactory.decodeFile(crop.getIntent().getStringExtra("key_dst_path"));
        return (double) cut.getWidth() / cut.getHeight();
    }

    /** The size screen's rows once its photos are shown. */
    static GridView rows(Activity sizes, int count) {
        GridView rows = sizes.findViewById(R.id.gridList);
        // Waits for exactly count laid-out children, so the callers' getChildAt indices point at
        // real rows.
        AppTestSupport.waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    /** Next on the size screen, the Wi-Fi notice, the upload and the cart screen's save: returns the session's cart list. */
    static JSONObject uploadToCart(Activity sizes) throws Exception {
        // Next on the size screen raises the Wi-Fi notice, whose positive button lets the upload
        // start.
        sizes.findViewById(R.id.btnTopRight).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PrintUploadActivity upload = open(PrintUploadActivity.class, AppTestSupport.waitForStarted(sizes));
        PrintCartActivity cart = open(PrintCartActivity.class, AppTestSupport.waitForStarted(upload));
        ListView lines = cart.findViewById(R.id.lstCart);
        AppTestSupport.waitFor(() -> lines.getAdapter() != null);
        // The adapter's last row is the total line; its view is built before the save, because the
        // save moves on to another screen.
        View total = lines.getAdapter().getView(lines.getAdapter().getCount() - 1, null, lines);
        cart.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(cart).getComponent().getClassName());
        // The cart list is fetched by posting the session key, and its paramset object holds the
        // printinfo array and the printprice total.
        JSONObject list = new JSONObject(Utils.postHttpSSL_euckr(cart, API + "CartList.asp",
                List.<NameValuePair>of(new BasicNameValuePair("PrivateKey", GlobalStat.getInstance().getSessionKey())))).getJSONObject("paramset");
        // the cart screen's total line shows what the server charges
        assertEquals(String.format("%,d", list.getLong("printprice")), ((TextView) total.findViewById(R.id.txtPrintMoney)).getText().toString());
        // Callers check printinfo and printprice on this paramset; the total line above must match
        // its grouped form, for example 1100 shown as 1,100.
        return list;
    }

    @Test
    public void printLinkPicksTwoPhotosSetsSizesAndCountsUploadsThemAndPutsThemInTheCart() throws Exception {
        // The last argument orders the photos: b has the larger value and is listed first, so it
        // becomes row 0.
        photo("a.jpg", 1800, 1200, 1000);
        photo("b.jpg", 1200, 1800, 2000);
        NewPrintSizeSettingActivity sizes = open(NewPrintSizeSettingActivity.class,
                pickAll("stylephotoapp://order?groupcode=100&category=100&sizeid=2", 2));

        // the first photo (b, the newest, portrait) turned right and trimmed as tapped: the crop keeps 4x6's ratio
        GridView rows = rows(sizes, 2);
        // Row 0's trimming button starts the crop screen, and its intent is kept so the result can
        // later be matched to it.
        rows.getChildAt(0).findViewById(R.id.btnTrimming).performClick();
        Intent trim = shadowOf(sizes).getNextStartedActivity();
        CropRotateNewActivity crop = open(CropRotateNewActivity.class, trim);
        // The crop screen is given time to lay out before the turn, or the rotate tap would act on
        // an unmeasured view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        crop.findViewById(R.id.btn_rotate_right).performClick();
        assertEquals(4 / 6.0, trimRatio(crop), 0.02);
        Intent cropped = shadowOf(crop).getResultIntent();
        // One right turn is reported as a rotation of 90.
        assertEquals(90, cropped.getIntExtra("rotation", 0));
        // The crop box comes from the left, right, top and bottom extras; for example 800 across
        // and 1200 down gives about 0.667, within 0.02 of 4/6.
        assertEquals(4 / 6.0, (double) (cropped.getIntExtra("right", 0) - cropped.getIntExtra("left", 0))
                / (cropped.getIntExtra("bottom", 0) - cropped.getIntExtra("top", 0)), 0.02);
        // Returning RESULT_OK with the crop intent is what makes row 0 take the trimmed photo.
        shadowOf(sizes).receiveResult(trim, Activity.RESULT_OK, cropped);

        // then it goes from 4x6 to 5x7, and the second is printed 3 times
        rows.getChildAt(0).findViewById(R.id.imgBtnPrintSizeUp).performClick();
        rows.getChildAt(1).findViewById(R.id.imgBtnPrintCountUp).performClick();
        rows.getChildAt(1).findViewById(R.id.imgBtnPrintCountUp).performClick();

        JSONObject cart = uploadToCart(sizes);
        // Both photos end up in a single printinfo entry.
        assertEquals(1, cart.getJSONArray("printinfo").length());
        // One 5x7 at 500 and three 4x6 prints at 200 each give 500 + 600 = 1100.
        assertEquals(1 * 500 + 3 * 200, cart.getLong("printprice"));
        // the server got the trimmed photo: 4:6 across the whole height of the turned 1800x1200 picture
        Bitmap got = BitmapFactory.decodeStream(new URL(cart.getJSONArray("printinfo").getJSONObject(0).getString("prdimg")).openStream());
        // The turned b is 1800 wide and 1200 tall. A 4:6 cut across its whole height is 1200 tall
        // and 800 wide, with 12 pixels of slack on the height.
        assertEquals(1200, got.getHeight(), 12);
        assertEquals(4 / 6.0, (double) got.getWidth() / got.getHeight(), 0.02);
    }

    @Test
    public void aPhotoUnpickedWhenTheGalleryIsOpenedAgainIsNoLongerPrinted() throws Exception {
        photo("a.jpg", 1800, 1200, 1000);
        photo("b.jpg", 1200, 1800, 2000);
        NewPrintSizeSettingActivity sizes = open(NewPrintSizeSettingActivity.class,
                pickAll("stylephotoapp://order?groupcode=100&category=100&sizeid=2", 2));
        // Both rows must appear before going back, so the second visit starts from two picked
        // photos.
        rows(sizes, 2);

        // back to the size list and on to its gallery, which opens with both photos picked: one is tapped off
        sizes.findViewById(R.id.btnTopLeft).performClick();
        PrintSizeListActivity list = open(PrintSizeListActivity.class, shadowOf(sizes).getNextStartedActivity());
        ListView sizeRows = list.findViewById(R.id.lst);
        // The size list loads its rows asynchronously, so the first row is built only once at
        // least one exists.
        AppTestSupport.waitFor(() -> sizeRows.getAdapter() != null && sizeRows.getAdapter().getCount() > 0);
        sizeRows.getAdapter().getView(0, null, sizeRows).findViewById(R.id.imgBg).performClick();
        FolderGalleryWithUboxActivity folder = open(FolderGalleryWithUboxActivity.class, AppTestSupport.waitForStarted(list));
        // PhotoGallery.tap with 2 and 1 leaves a single photo picked, as the one-row wait below
        // confirms.
        NewPrintSizeSettingActivity again = open(NewPrintSizeSettingActivity.class, PhotoGallery.tap(folder, 2, 1));
        rows(again, 1);
        // Only the remaining photo is charged: one 4x6 at 200.
        assertEquals(200, uploadToCart(again).getLong("printprice"));
    }

    @Test
    public void galleryKeepsItsScreenWhenNothingIsPicked() throws Exception {
        photo("a.jpg", 1200, 1800, 1000);
        FolderGalleryWithUboxActivity folder = open(FolderGalleryWithUboxActivity.class,
                AppTestSupport.waitForStarted(PhotoGallery.followLink("stylephotoapp://order?groupcode=100&category=100&sizeid=2")));
        GalleryAllActivity gallery = open(GalleryAllActivity.class, shadowOf(folder).getNextStartedActivity());
        // the all tab's grid and its photo are on the screen
        gallery.findViewById(R.id.tabAll).performClick();
        GridView all = gallery.findViewById(R.id.gridGallery);
        // The grid must hold exactly the one photo made above before its views are checked.
        AppTestSupport.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 1);
        AppTestSupport.assertOnScreen(gallery, R.id.gridGallery, R.id.img_thumb);
        gallery.findViewById(R.id.txtBtnRight).performClick();
        // With nothing picked, the right button only shows this toast.
        assertEquals("사진을 선택해주세요", ShadowToast.getTextOfLatestToast());
        // The gallery stays open after the empty pick instead of finishing.
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void galleryMonthTabTitlesEachMonthWithItsYear() throws Exception {
        // The two timestamps fall in different months and years, and the newer photo is listed
        // first.
        photo("june.jpg", 600, 400, 1718000000L);
        photo("march.jpg", 600, 400, 1678900000L);
        FolderGalleryWithUboxActivity folder = open(FolderGalleryWithUboxActivity.class,
                AppTestSupport.waitForStarted(PhotoGallery.followLink("stylephotoapp://order?groupcode=100&category=100&sizeid=2")));
        GalleryAllActivity gallery = open(GalleryAllActivity.class, shadowOf(folder).getNextStartedActivity());
        gallery.findViewById(R.id.tabMonth).performClick();
        ListView months = gallery.findViewById(R.id.listMonth);
        // Each month row's first child is the title text: year, month and, in parentheses, the
        // number of photos in that month.
        assertEquals("2024년 6월 (1)", ((TextView) ((ViewGroup) months.getAdapter().getView(0, null, months)).getChildAt(0)).getText().toString());
        assertEquals("2023년 3월 (1)", ((TextView) ((ViewGroup) months.getAdapter().getView(1, null, months)).getChildAt(0)).getText().toString());
    }

    @Test
    public void polaroidLinkComposesThePhotoUploadsItAndPutsItInTheCart() throws Exception {
        photo("p.jpg", 900, 1200, 1000);
        // Category 200 with sizeid 11 opens the older size screen, PrintSizeSettingActivity,
        // rather than the new one.
        PrintSizeSettingActivity sizes = open(PrintSizeSettingActivity.class,
                pickAll("stylephotoapp://order?groupcode=100&category=200&sizeid=11", 1));
        // One count-up takes the single photo from 1 print to 2.
        rows(sizes, 1).getChildAt(0).findViewById(R.id.imgBtnPrintCountUp).performClick();

        JSONObject cart = uploadToCart(sizes);
        assertEquals("폴라로이드 인화", cart.getJSONArray("printinfo").getJSONObject(0).getString("prdname"));
        // Two polaroid prints at 300 each make 600.
        assertEquals(2 * 300, cart.getLong("printprice"));
    }
}
