/*
 * Takes a phone case from the main page's link to the cart under native graphics, so the uploaded
 * picture has real colours. The test makes three solid photos and chooses the hard case. It picks
 * a model and layout, after first checking the toasts for no layout and no stock. It fills the
 * preview's three slots by dragging from the photo strip, uploads, and saves the cart. The
 * server's row, its detail option and its picture's three regions are then checked. setUp clears
 * the static print file list before each test.
 */
package com.alleno.photo.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import cn.fenletra.motu.jigsaw.dragdrop.ImageCell;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.MainMenuActivity;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.phonecase.CaseDetailActivity;
import com.alleno.photo.phonecase.CaseModelListActivity;
import com.alleno.photo.phonecase.CasePreviewActivity;
import com.alleno.photo.phonecase.CasePrintCartActivity;
import com.alleno.photo.phonecase.CaseUploadActivity;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone cases: the main page's case, a phone model and a layout, the gallery's photos dragged into the case, the picture uploaded, the cart. */
@RunWith(ShopTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        AppTestSupport.newSession();
        // lstPrintFiles is static, so without this clear, files from an earlier test in the same
        // process would still be listed.
        PrintContents.lstPrintFiles.clear();
        PhotoGallery.install();
    }

    @Test
    public void aCaseLaidOutWithTheGalleryPhotosIsUploadedAndPutInTheCart() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Timestamps 1000, 999 and 998 make c0 the newest, so the gallery lists red, green, blue
        // in that order.
        for (int i = 0; i < 3; i++) PhotoGallery.photo("c" + i + ".jpg", 300, 300, 1000 - i, colors[i]);    // newest first: red, green, blue
        MainMenuActivity menu = PhotoGallery.followLink("stylephotoapp://order?groupcode=600&category=100");
        CaseDetailActivity d = PhotoGallery.open(CaseDetailActivity.class, shadowOf(menu).getNextStartedActivity());
        AppTestSupport.waitFor(() -> "하드 폰케이스".equals(FrameJobTest.text(d, R.id.txtName)));
        d.findViewById(R.id.btnSelect).performClick();

        CaseModelListActivity m = PhotoGallery.open(CaseModelListActivity.class, shadowOf(d).getNextStartedActivity());
        GridView grid = m.findViewById(R.id.gvModel);
        // The model grid must hold its three layouts before any of them is tapped.
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);    // the first maker's first model
        assertEquals("갤럭시 S24", FrameJobTest.text(m, R.id.tv_phoneModel_select));
        AppTestSupport.assertShown(m, R.id.li_phoneMark_select, R.id.li_phoneModel_select);
        m.findViewById(R.id.btnTopRight).performClick();
        // Next with no layout chosen shows this toast and stays on the screen.
        assertEquals("분할레이아웃을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        // Layout 1 is out of stock, so the next tap only shows the stock toast.
        grid.performItemClick(null, 1, 1);
        m.findViewById(R.id.btnTopRight).performClick();
        assertEquals("재고가 없습니다.", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 2, 2);    // 3분할B타입: two photos side by side over one across
        m.findViewById(R.id.tv_borderU).performClick();    // 유광: a hard case starts at 무광
        m.findViewById(R.id.btnTopRight).performClick();

        CasePreviewActivity p = PhotoGallery.open(CasePreviewActivity.class, shadowOf(m).getNextStartedActivity());
        ViewGroup slots = p.findViewById(R.id.mainLayoutInner);
        // The chosen layout gives three slots, and the strip starts with only its add cell.
        AppTestSupport.waitFor(() -> slots.getChildCount() == 3);
        ViewGroup strip = p.findViewById(R.id.album_list);
        AppTestSupport.waitFor(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).findViewById(R.id.imv_collage).performClick();    // the strip's add cell: the gallery for three photos
        PhotoGallery.pickFor(p, 3);
        // Four strip cells means the add cell plus the three picked photos.
        AppTestSupport.waitFor(() -> strip.getChildCount() == 4);
        for (int i = 0; i < 3; i++) {    // each photo dragged up from the strip onto its slot
            // Strip index i + 1 skips the add cell, so photo i goes onto slot i: red to 0, green
            // to 1, blue to 2.
            View photo = strip.getChildAt(i + 1).findViewById(R.id.imv_collage);
            // A touch-down and a 70-pixel move start the photo's drag.
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 80, 0));
            View slot = slots.getChildAt(i);
            // Idling the main looper after each drag event lets the slot's queued work run before
            // the next event.
            slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENTERED).build());
            shadowOf(Looper.getMainLooper()).idle();
            slot.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        strip.getChildAt(2).findViewById(R.id.imgThumbDelete).performClick();    // the green photo's delete mark: only that photo leaves the strip
        // Three cells left: the add cell, c0 and c2, which the two checks below confirm in order.
        AppTestSupport.waitFor(() -> strip.getChildCount() == 3);
        assertEquals("c0.jpg", ((ImageCell) strip.getChildAt(1).findViewById(R.id.imv_collage)).getItemUri().getLastPathSegment());
        assertEquals("c2.jpg", ((ImageCell) strip.getChildAt(2).findViewById(R.id.imv_collage)).getItemUri().getLastPathSegment());
        p.findViewById(R.id.btnTopRight).performClick();
        // Next raises a confirm dialog, and its positive button is what starts the upload.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent upload = AppTestSupport.waitForStarted(p);

        CaseUploadActivity u = PhotoGallery.open(CaseUploadActivity.class, upload);
        CasePrintCartActivity c = PhotoGallery.open(CasePrintCartActivity.class, AppTestSupport.waitForStarted(u));
        ListView rows = c.findViewById(R.id.lstCart);
        AppTestSupport.waitFor(() -> rows.getAdapter() != null);
        // Two rows: the case line and the totals line.
        assertEquals(2, rows.getAdapter().getCount());    // the case and the totals
        c.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(c).getComponent().getClassName());
        // The case's row is the first entry in the cart list's phoneinfo array.
        JSONObject row = AppTestSupport.post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey()).getJSONArray("phoneinfo").getJSONObject(0);
        assertEquals("하드 폰케이스", row.getString("prdname"));
        assertEquals(13000, row.getLong("price"));
        // The gloss option is read from the cart detail, which is fetched with the row's cart
        // number.
        assertEquals("유광", AppTestSupport.post("CartDetail.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "CartNo", row.getString("cartno"))
                .getJSONArray("prdinfo").getJSONObject(0).getString("opt"));

        Bitmap picture;    // the cart line's picture: the three photos where the layout puts them
        // try-with-resources closes the download stream once the picture is decoded.
        try (InputStream in = new URL(row.getString("prdimg")).openStream()) {
            picture = BitmapFactory.decodeStream(in);
        }
        int w = picture.getWidth(), h = picture.getHeight();
        // The sample points follow the layout: the top left and top right quarters, then the
        // middle of the lower half. In a 400x400 picture these are (100, 100), (300, 100) and
        // (200, 300). The green photo is still expected, because it left the strip only after it
        // was dropped.
        assertEquals(Color.RED, near(picture.getPixel(w / 4, h / 4)));
        assertEquals(Color.GREEN, near(picture.getPixel(3 * w / 4, h / 4)));
        assertEquals(Color.BLUE, near(picture.getPixel(w / 2, 3 * h / 4)));
    }

    /** The pure colour that a JPEG pixel stands for. */
    private static int near(int c) {
        // Each channel snaps to 255 above 128 and to 0 otherwise; a JPEG pixel (250, 6, 3) becomes
        // Color.RED.
        return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
    }
}
