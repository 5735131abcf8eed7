/*
 * Drives the frame order flow from the main page's link to the server's cart and order under
 * Robolectric. The three static helpers chain together: frame() opens the frame's detail screen,
 * framed() picks an option and photos and returns the setting screen, and upload() accepts the
 * upload and returns the order screen, so each test starts wherever it needs along that path.
 * PrintContents.lstPrintFiles is a static list shared by the screens and by every test, so setUp
 * empties it before each test. Prices and option names are checked on screen and again in the JSON
 * that the cart and order endpoints return for the session.
 */
package com.alleno.photo.shop;

import static com.alleno.photo.PhotoGallery.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.CropNewActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.print.PrintJobTest;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.frame.DesignSelectActivity;
import com.alleno.photo.frame.FrameDetailActivity;
import com.alleno.photo.frame.FramePrintCartActivity;
import com.alleno.photo.frame.FramePrintSettingActivity;
import com.alleno.photo.frame.FramePrintUploadActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.ui.LoginDialog;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Frames: the main page's frame, its option, the photos picked in the gallery, the framed preview, the upload, the cart. */
@RunWith(ShopTestRunner.class)
public class FrameJobTest {

    @Before
    public void setUp() throws Exception {
        // The app and storage are reset before a new session is opened, so the session key that
        // later tests send to the server belongs to this test.
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        AppTestSupport.newSession();
        // framed() reads index 0 of this shared list, so an entry left over from an earlier test
        // would break its option-name check.
        PrintContents.lstPrintFiles.clear();
        // The gallery is installed before any test adds photos with PhotoGallery.photo.
        PhotoGallery.install();
    }

    /**
     * The view must be a TextView; any other view type fails with ClassCastException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The main page's frame link: returns the frame's screen once it shows its options. */
    static FrameDetailActivity frame() {
        // The deep link carries pidx=1, which is the same product id the frame-size test expects
        // its first frame to open.
        FrameDetailActivity d = open(FrameDetailActivity.class,
                shadowOf(PhotoGallery.followLink("stylephotoapp://order?groupcode=200&category=100&pidx=1")).getNextStartedActivity());
        LinearLayout options = d.findViewById(R.id.optionLayout);
        // Polls until the name has loaded and exactly one option spinner exists, so the clicks
        // below never run against an empty option layout.
        AppTestSupport.waitFor(() -> "원목 액자".equals(text(d, R.id.txtName)) && options.getChildCount() == 1);
        AppTestSupport.assertShown(d, R.id.imgZoom);
        return d;
    }

    /** The frame's first option and the app's gallery with every photo picked: returns the frame setting screen. */
    static FramePrintSettingActivity framed(FrameDetailActivity d, int photos) {
        ((Spinner) ((LinearLayout) d.findViewById(R.id.optionLayout)).getChildAt(0)).setSelection(1);
        // Position 0 of the spinner counts as no option, as the first test shows with its toast,
        // so selecting 1 picks the first real option before Select is pressed.
        d.findViewById(R.id.btnSelect).performClick();
        FolderGalleryWithUboxActivity gallery = open(FolderGalleryWithUboxActivity.class, shadowOf(d).getNextStartedActivity());
        // The number of photos passed here must match the photos the test added, because the grid
        // count below is checked against it.
        FramePrintSettingActivity s = open(FramePrintSettingActivity.class, PhotoGallery.pickAll(gallery, photos));
        GridView grid = s.findViewById(R.id.gridList);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(photos, grid.getAdapter().getCount());
        // The option chosen on the detail screen is copied onto the first shared print entry.
        assertEquals("8x10 원목", PrintContents.lstPrintFiles.get(0).m_strOptionName);
        return s;
    }

    /** The setting screen's Next, the Wi-Fi notice and the upload: returns the order screen once it lists its rows. */
    static FramePrintCartActivity upload(FramePrintSettingActivity s) {
        s.findViewById(R.id.btnTopRight).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FramePrintUploadActivity u = open(FramePrintUploadActivity.class, AppTestSupport.waitForStarted(s));
        // The upload screen starts the order screen by itself once it finishes, so that activity
        // is awaited from the upload screen and not from the setting screen.
        FramePrintCartActivity c = open(FramePrintCartActivity.class, AppTestSupport.waitForStarted(u));
        ListView rows = c.findViewById(R.id.lstCart);
        // The rows come from a later load, so the method returns only after the adapter is set.
        AppTestSupport.waitFor(() -> rows.getAdapter() != null);
        return c;
    }

    @Test
    public void aFrameFromTheMainPageIsFramedUploadedAndPutInTheCart() throws Exception {
        PhotoGallery.photo("p1.jpg", 300, 400, 1000);
        PhotoGallery.photo("p2.jpg", 400, 300, 1001);
        FrameDetailActivity d = frame();
        // Spinner still at position 0.
        d.findViewById(R.id.btnSelect).performClick();        // no option yet
        assertEquals("옵션을 선택해주십시오.", ShadowToast.getTextOfLatestToast());
        // No screen starts without an option.
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        FramePrintSettingActivity s = framed(d, 2);
        GridView grid = s.findViewById(R.id.gridList);
        // the first photo trimmed as tapped: the crop keeps the frame's window ratio
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_crop).performClick();
        Intent trim = shadowOf(s).getNextStartedActivity();
        CropNewActivity crop = open(CropNewActivity.class, trim);
        // The crop window keeps the width-to-height ratio passed in the ratioX and ratioY extras,
        // within 0.02.
        assertEquals((double) trim.getIntExtra("ratioX", 0) / trim.getIntExtra("ratioY", 0), PrintJobTest.trimRatio(crop), 0.02);
        // Passing the crop result back to the setting screen applies the trim to the first photo.
        shadowOf(s).receiveResult(trim, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The second photo's count goes from 1 to 2.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgBtnPrintCountUp).performClick();

        FramePrintCartActivity c = upload(s);
        ListView rows = c.findViewById(R.id.lstCart);
        assertEquals(3, rows.getAdapter().getCount());    // two frames and the totals
        // The totals row gives 15,000 per frame × (1 + 2) copies = 45,000, and the server's cart
        // row reports the same amount below.
        assertEquals("45,000", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txtPrintMoney)).getText().toString());
        c.findViewById(R.id.btnSaveCart).performClick();
        Intent cart = AppTestSupport.waitForStarted(c);
        assertEquals(CartListNewActivity.class.getName(), cart.getComponent().getClassName());
        // The cart is read back from the server with this session's key, and frameinfo holds the
        // saved frame rows.
        JSONObject row = AppTestSupport.post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey()).getJSONArray("frameinfo").getJSONObject(0);
        assertEquals("원목 액자", row.getString("prdname"));
        assertEquals(45000, row.getLong("price"));
    }

    @Test
    public void aFrameIsOrderedDirectlyFromItsOrderScreenByAGuest() throws Exception {
        PhotoGallery.photo("p1.jpg", 300, 400, 1000);
        // A single photo with count 1 gives one frame.
        FramePrintCartActivity c = upload(framed(frame(), 1));
        c.findViewById(R.id.btnGoOrder).performClick();
        ((LoginDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_NonAccount).performClick();
        Intent carry = AppTestSupport.waitForStarted(c);
        assertEquals(InputCarryInfoActivity.class.getName(), carry.getComponent().getClassName());
        // The order number passed to that screen finds the order on the server, and its total is
        // one frame at 15,000.
        JSONObject order = AppTestSupport.post("Order.asp", "ordno", carry.getStringExtra("key_order_no"), "PrivateKey", GlobalStat.getInstance().getSessionKey());
        assertEquals(15000, order.getLong("tordcost"));
    }

    @Test
    public void aPhotosOwnFrameOptionIsKeptAfterItIsCroppedAndReachesTheOrder() throws Exception {
        PhotoGallery.photo("p1.jpg", 300, 400, 1000);
        FramePrintSettingActivity s = framed(frame(), 1);     // the screen's option: 8x10 원목
        GridView grid = s.findViewById(R.id.gridList);
        // the photo's own colour button: 5x7 원목 for this photo alone
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnChangeColor).performClick();
        // Item 0 of the colour dialog is the 5x7 option, and it applies to this photo only.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("5x7 원목", PrintContents.lstPrintFiles.get(0).m_strOptionName);
        // then trimmed: the crop screen gets the 5x7 window, and its result is reprocessed
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_crop).performClick();
        Intent trim = shadowOf(s).getNextStartedActivity();
        CropNewActivity crop = open(CropNewActivity.class, trim);
        // 5x7 inches is 127 x 178 mm, so the crop window is about 0.713 wide for each unit of
        // height.
        assertEquals(127.0 / 178, PrintJobTest.trimRatio(crop), 0.02);
        shadowOf(s).receiveResult(trim, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The dialog shown while the cropped result is reprocessed is captured first, and the test
        // waits until it closes before checking the option.
        Dialog wait = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor(() -> !wait.isShowing());
        assertEquals("5x7 원목", PrintContents.lstPrintFiles.get(0).m_strOptionName);

        // the order screen lists the frame with the option the server recorded for it
        FramePrintCartActivity c = upload(s);
        ListView rows = c.findViewById(R.id.lstCart);
        // The first row shows the photo's own 5x7 option and not the screen's 8x10 option.
        assertEquals("5x7 원목", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtPrdOptName)).getText().toString());
    }

    /** The frame-size screen, which no other screen opens, started as its intent would start it. */
    @Test
    public void theFrameSizeScreenShowsASizesFramesWithTheirSalePriceAndOpensOne() {
        // An empty Intent means the screen starts with no extras.
        DesignSelectActivity d = AppTestSupport.launch(DesignSelectActivity.class, new Intent());
        GridView frames = d.findViewById(R.id.grid_size_detail);
        AppTestSupport.waitFor(() -> frames.getAdapter() != null);
        // The price label shows the lowest sale price followed by a tilde.
        assertEquals("12,000원~", text(d, R.id.txtDiscountPrice));
        // a tap on the frame opens its detail
        frames.getChildAt(0).findViewById(R.id.layoutItem).performClick();
        Intent detail = shadowOf(d).getNextStartedActivity();
        assertEquals(FrameDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first frame's detail intent carries pidx 1 under key_pidx.
        assertEquals(1, detail.getIntExtra("key_pidx", 0));
    }
}
