/*
 * Follows an ID photo job from a deep link to the cart. The link opens the list of photo kinds;
 * the passport is chosen, the album is taken as the source, and a gallery photo is picked. The
 * photo is turned right in the editor, accepted, confirmed and uploaded. Fixed spans of
 * main-looper idling let the editor's layout and turn finish before sizes are read. cartRow reads
 * the session's cart straight from the server and finds a print row by product name.
 */
package com.alleno.photo.print;

import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.pickAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.print.identification.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.Test;

@RunWith(ShopTestRunner.class)
public class IdentificationJobTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
    }

    @Test
    public void idPhotoGoesFromTheLinkThroughTheGalleryAndATurnToTheCart() throws Exception {
        AppTestSupport.newSession();
        // Upright at 900x1350, taller than wide, so a right turn makes the cropper wider than
        // tall.
        PhotoGallery.photo("id.jpg", 900, 1350, 1000);
        IdentificationListActivity list = open(IdentificationListActivity.class,
                AppTestSupport.waitForStarted(PhotoGallery.followLink("stylephotoapp://order?groupcode=100&category=400")));
        AppTestSupport.assertShown(list, R.id.imgIdentification, R.id.imgHalfVisitingCard, R.id.imgPassport, R.id.imgVisitingCard);
        list.findViewById(R.id.imgPassport).performClick();
        IdentificationSourceActivity src = open(IdentificationSourceActivity.class, shadowOf(list).getNextStartedActivity());
        AppTestSupport.assertShown(src, R.id.imgCameraCapture, R.id.imgGotoAlbum);
        src.findViewById(R.id.imgGotoAlbum).performClick();
        Intent gallery = shadowOf(src).getNextStartedActivity();
        // The gallery intent carries what the source screen sets for the passport choice: 10 for
        // where it was opened from and size id 2.
        assertEquals(10, gallery.getIntExtra("key_from_where", 0));
        assertEquals(2, gallery.getIntExtra("key_size_id", -1));
        // The single gallery photo is picked, and the result opens the editor.
        IdentificationEditActivity e = open(IdentificationEditActivity.class, pickAll(open(FolderGalleryWithUboxActivity.class, gallery), 1));

        // turned right, the upright photo lies on its side in the cropper, which fills its screen
        AppTestSupport.assertShown(e, R.id.imgLeftRotate, R.id.imgRightRotate, R.id.imgEditAccept);
        View cropper = e.findViewById(R.id.cropImageView);
        // 200 ms of idling lets the editor settle before the turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        e.findViewById(R.id.imgRightRotate).performClick();
        // the screen is laid out again while the turn ends, as on a device
        cropper.requestLayout();
        // 2000 ms covers both the turn and the relayout requested above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(cropper.getLayoutParams().width > cropper.getLayoutParams().height);
        // The cropper's width equals layoutMain's width, so it fills the screen across.
        assertEquals(e.findViewById(R.id.layoutMain).getWidth(), cropper.getLayoutParams().width);
        e.findViewById(R.id.imgEditAccept).performClick();
        IdentificationConfirmActivity c = open(IdentificationConfirmActivity.class, shadowOf(e).getNextStartedActivity());
        // the passport crop keeps its 35:45 ratio
        Bitmap cut = BitmapFactory.decodeFile(c.getIntent().getStringExtra("key_dst_path"));
        // 35/45 is about 0.778; the 0.02 tolerance allows for whole-pixel crop sizes.
        assertEquals(35 / 45.0, (double) cut.getWidth() / cut.getHeight(), 0.02);
        c.findViewById(R.id.txtBtnNext).performClick();
        // the server's cart holds one passport sheet
        JSONObject row = PackJobTest.uploadToCart(open(IdentificationUploadActivity.class, shadowOf(c).getNextStartedActivity()), "증명사진");
        assertEquals(3000, row.getLong("price"));
        // One passport sheet at 3000, described by the option text.
        assertEquals("여권 3.5x4.5 (9장) 1장", row.getString("option"));
    }

    /** The print row of the session's cart list with that product name. */
    static JSONObject cartRow(String name) throws Exception {
        List<NameValuePair> l = new ArrayList<>();
        // Only the session key is posted, so the list is the cart of the current session.
        l.add(new BasicNameValuePair("PrivateKey", GlobalStat.getInstance().getSessionKey()));
        JSONArray rows = new JSONObject(Utils.postHttpSSL_euckr(RuntimeEnvironment.getApplication(),
                "https://app.printshop.example:8443/API2/CartList.asp", l)).getJSONObject("paramset").getJSONArray("printinfo");
        for (int i = 0; i < rows.length(); i++) {
            // Returns the first row whose prdname matches exactly.
            if (rows.getJSONObject(i).getString("prdname").equals(name)) return rows.getJSONObject(i);
        }
        // When no row matches, the error lists every row that was returned.
        throw new AssertionError("no cart row " + name + " in " + rows);
    }
}
