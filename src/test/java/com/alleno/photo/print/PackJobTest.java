/*
 * Takes each pack product through the app under Robolectric, from the main page's pack link to a
 * saved cart row on the server, and checks that row's price, count or option. packToCart drives
 * each test. It makes the photos, picks them all through the link, and checks the pack editor's
 * tools and layout. It then turns the photo and opens the crop, taps next, and hands the upload
 * screen to uploadToCart. uploadToCart and linkScreen are also called from StickerJobTest, so
 * their signatures and results are shared. setUp runs before each test, so storage and the gallery
 * are in place before any link is followed.
 */
package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alleno.photo.PhotoGallery.followLink;
import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.pickAll;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.RotateActivity;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.print.giftpack.GiftPackActivity;
import com.alleno.photo.print.polariodpack.PolariodPackActivity;
import com.alleno.photo.print.squarepack.SquarePackActivity;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ShopTestRunner.class)
public class PackJobTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
    }

    /** The screen that the main page's link starts. */
    static <T extends Activity> T linkScreen(Class<T> type, String link) {
        // followLink returns the main page after the link is handled; waitForStarted gives the
        // intent that page started, and open builds that intent's screen as the requested type.
        return open(type, AppTestSupport.waitForStarted(followLink(link)));
    }

    /** From a product's upload screen through the order screen's save into the cart; returns the server's cart row. */
    static JSONObject uploadToCart(Activity upload, String name) throws Exception {
        // The upload screen starts the order screen when it finishes, so its started intent is
        // what opens PrintCartActivity.
        PrintCartActivity pc = open(PrintCartActivity.class, AppTestSupport.waitForStarted(upload));
        // The save is tapped only after the cart list has its adapter, so it acts on a loaded
        // order rather than an empty list.
        AppTestSupport.waitFor(() -> ((ListView) pc.findViewById(R.id.lstCart)).getAdapter() != null);
        pc.findViewById(R.id.btnSaveCart).performClick();
        // A save that does not go on to the cart list screen fails here, before the server's row
        // is looked up.
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(pc).getComponent().getClassName());
        return IdentificationJobTest.cartRow(name);
    }

    /** The main page's pack link (category), every photo picked in the gallery, the photo and the pack's tools (with {@code tools}) on the screen, a turn and a crop, its next and the upload: returns the server's cart row. */
    static <T extends Activity> JSONObject packToCart(int category, int photos, Class<T> pack, String name, int... tools) throws Exception {
        // Each pack begins in a new session before its photos are made, so the cart read at the
        // end belongs to this run.
        AppTestSupport.newSession();
        PhotoGallery.photos("pack", photos, 120, 160);
        // The category number goes straight into the link's query; pickAll picks every one of the
        // photos, and the intent it ends with is opened as the given pack screen.
        T p = open(pack, pickAll("stylephotoapp://order?groupcode=100&category=" + category, photos));
        // Waits for a drawn thumbnail and a laid-out sticker layer, so the size checks below
        // measure a real layout instead of zero widths.
        AppTestSupport.waitFor(() -> ((ImageView) p.findViewById(R.id.imgThumb)).getDrawable() != null
                && p.findViewById(R.id.layoutSticker).getHeight() > 0);
        AppTestSupport.assertOnScreen(p, R.id.imgThumb, R.id.index_image, R.id.imgBtnNextPhoto, R.id.lv_imagelist, R.id.btn_gallery,
                R.id.btn_effect, R.id.btn_sticker, R.id.btn_text, R.id.btn_rotate, R.id.btn_crop, R.id.btnTopRight, R.id.imgBtnBack);
        AppTestSupport.assertOnScreen(p, tools);
        // The thumbnail must be more than half the main layout's width; for a 1080-wide layout it
        // has to exceed 540.
        assertTrue("the photo fills its window", p.findViewById(R.id.imgThumb).getWidth() * 2 > p.findViewById(R.id.layoutMain).getWidth());
        assertCropStartsFromThePhotoAsRotated(p);
        // The top-right button is next, and the intent it starts is opened as the square pack
        // upload screen for every pack type.
        p.findViewById(R.id.btnTopRight).performClick();
        return uploadToCart(open(SquarePackUploadActivity.class, shadowOf(p).getNextStartedActivity()), name);
    }

    @Test
    public void squarePackOfThirtyPhotosGoesToTheCart() throws Exception {
        // Category 800 with 30 photos needs no tools beyond the common ones, and must cost 7900 as
        // a single order.
        JSONObject row = packToCart(800, 30, SquarePackActivity.class, "스퀘어 팩 30장");
        assertEquals(7900, row.getLong("price"));
        assertEquals(1, row.getInt("ordcnt"));
    }

    @Test
    public void polaroidPackOfThirtyPhotosGoesToTheCart() throws Exception {
        // The polaroid pack also shows a theme button, and its option names the 3x4 size and the
        // photo count.
        JSONObject row = packToCart(700, 30, PolariodPackActivity.class, "폴라로이드 팩 30장", R.id.btn_theme);
        assertEquals(7900, row.getLong("price"));
        assertEquals("폴라로이드 3x4 30장", row.getString("option"));
    }

    /** Turns the editor's photo with its rotate button, then taps crop: the crop screen gets the photo as turned on its side, not the original one. */
    public static void assertCropStartsFromThePhotoAsRotated(Activity p) throws Exception {
        p.findViewById(R.id.btn_rotate).performClick();
        // Rotate starts the turn screen, and its key_src_path extra is read before the turn so the
        // untouched photo can be compared later.
        Intent turn = shadowOf(p).getNextStartedActivity();
        Bitmap original = BitmapFactory.decodeFile(Uri.parse(turn.getStringExtra("key_src_path")).getPath());
        RotateActivity r = open(RotateActivity.class, turn);
        r.findViewById(R.id.btn_rotate_cw).performClick();
        // Two seconds of main-looper time let the clockwise turn finish before its result is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        r.findViewById(R.id.btnTopRight).performClick();
        // The turn screen's result code and intent are fed back to the editor as the answer to the
        // intent that started it, just as a returning screen would deliver them.
        shadowOf(p).receiveResult(turn, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        p.findViewById(R.id.btn_crop).performClick();
        // The crop screen's source path now points at the photo as the editor holds it after the
        // turn.
        Bitmap shown = BitmapFactory.decodeFile(Uri.parse(shadowOf(p).getNextStartedActivity().getStringExtra("key_src_path")).getPath());
        // Passes only when exactly one of the two pictures is wider than tall. A 300x400 original
        // and a 400x300 shown photo give false != true, which passes. A square photo gives false
        // on both sides and always fails.
        assertTrue(shown.getWidth() > shown.getHeight() != original.getWidth() > original.getHeight());
    }

    @Test
    public void giftPackOfFiftyPhotosGoesToTheCart() throws Exception {
        // The gift pack takes 50 photos, and the price is checked alone.
        JSONObject row = packToCart(802, 50, GiftPackActivity.class, "선물 팩 50장");
        assertEquals(12900, row.getLong("price"));
    }
}
