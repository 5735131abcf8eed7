/*
 * Takes a sticker frame from the template list to the cart in one test, with native graphics so
 * drawn bitmaps carry real pixels. The template list is opened with PackJobTest.linkScreen. Its
 * first template asks the gallery for two photos, and the frame screen shows one window per photo.
 * The test then opens the photo menu, adds a sticker from the first set and adds text through the
 * text input screen. PackJobTest.uploadToCart saves the result, and the server's picture is
 * checked pixel by pixel.
 */
package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.pickAll;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.RotateActivity;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.calendar.CalendarJobTest;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.edit.utils.TextStickerInfo;
import com.alleno.photo.print.sticker.StickerFrameActivity;
import com.alleno.photo.print.sticker.StickerFrameListActivity;
import com.alleno.photo.print.sticker.StickerFrameUploadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import it.sephiroth.android.library.widget.HListView;

@RunWith(ShopTestRunner.class)
public class StickerJobTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerFrameWithTwoPhotosAndATappedStickerGoesToTheCartWithThePhotosInTheTemplatesWindows() throws Exception {
        // A fresh session keeps cart rows from other tests out of the row read at the end.
        AppTestSupport.newSession();
        PhotoGallery.photo("s0.jpg", 300, 300, 1000);
        PhotoGallery.photo("s1.jpg", 300, 300, 1001);
        StickerFrameListActivity list = PackJobTest.linkScreen(StickerFrameListActivity.class, "stylephotoapp://order?groupcode=100&category=803");
        GridView grid = list.findViewById(R.id.grid);
        // The list must show both templates before the first is built and tapped.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        list.findViewById(R.id.btnTopRight).performClick();
        Intent gallery = AppTestSupport.waitForStarted(list);
        // The gallery is asked for as many photos as the chosen template has windows: two.
        assertEquals(2, gallery.getIntExtra("key_count", 0));

        // the template's two photos picked in the gallery
        StickerFrameActivity s = open(StickerFrameActivity.class, pickAll(open(FolderGalleryWithUboxActivity.class, gallery), 2));
        // One child per picked photo in the frame layout means both windows are filled.
        AppTestSupport.waitFor(() -> ((ViewGroup) s.findViewById(R.id.layoutPhotoFrame)).getChildCount() == 2);
        AppTestSupport.assertOnScreen(s, R.id.layoutPhotoFrame, R.id.btn_frame, R.id.btn_sticker, R.id.btn_text, R.id.btnTopRight, R.id.imgBtnBack);

        // a tapped photo shows its menu, whose rotation opens the rotate screen
        ((ViewGroup) s.findViewById(R.id.layoutPhotoFrame)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // An ACTION_UP at (5, 5) on the first window is the tap that makes the menu visible.
        ViewGroup menu = s.findViewById(R.id.linearLayoutMenuPad);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(1).performClick();
        // Only the started screen's class is checked; the rotate screen is not opened.
        assertEquals(RotateActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // the sticker tab lists the built-in sets; the first set's first sticker goes onto the picture
        s.findViewById(R.id.btn_sticker).performClick();
        HListView sets = s.findViewById(R.id.lv_stickerset);
        // Three built-in sticker sets are listed, and the first one holds two stickers.
        assertEquals(3, sets.getAdapter().getCount());
        sets.performItemClick(sets.getAdapter().getView(0, null, sets), 0, 0);
        GridView stickers = s.findViewById(R.id.gridView);
        assertEquals(2, stickers.getAdapter().getCount());
        stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
        ViewGroup layer = s.findViewById(R.id.layoutSticker);
        // The sticker counts as placed only once the layer has one child with a measured width.
        AppTestSupport.waitFor(() -> layer.getChildCount() == 1 && layer.getChildAt(0).getWidth() > 0);

        // the text tool: "Summer 2026" typed, the Angelina font (the fourth row) tapped, OK
        s.findViewById(R.id.btn_text).performClick();
        Intent textStart = shadowOf(s).getNextStartedActivity();
        // The text screen's content view is read by child index. Index 0 is the header with OK as
        // its second child, index 1 is the text field and index 3 is the font grid.
        ViewGroup pad = (ViewGroup) ((ViewGroup) open(ActivityInputText.class, textStart).findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) pad.getChildAt(1)).setText("Summer 2026");
        GridView fonts = (GridView) pad.getChildAt(3);
        // Position 3 is the fourth font row.
        fonts.performItemClick(fonts.getAdapter().getView(3, null, fonts), 3, 3);
        ((ViewGroup) pad.getChildAt(0)).getChildAt(1).performClick();
        // The pad's context is the text screen, so the result comes from that activity.
        Intent text = shadowOf((Activity) pad.getContext()).getResultIntent();
        assertEquals("Angelina.TTF", ((TextStickerInfo) text.getSerializableExtra("data")).fontName);
        // The text result is sent back against the intent that opened the text screen, which adds
        // the text as the layer's second child.
        shadowOf(s).receiveResult(textStart, Activity.RESULT_OK, text);
        AppTestSupport.waitFor(() -> layer.getChildCount() == 2 && layer.getChildAt(1).getWidth() > 0);

        s.findViewById(R.id.btnTopRight).performClick();
        // Next on the frame screen starts the upload; the cart row is then looked up under this
        // product's name.
        JSONObject row = PackJobTest.uploadToCart(open(StickerFrameUploadActivity.class, shadowOf(s).getNextStartedActivity()), "스티커 분할 인화");
        assertEquals(3000, row.getLong("price"));
        // the picture that the server replacement received: a photo in the first window, the green sticker in the middle
        String img = row.getString("prdimg");
        // CalendarJobTest.pixel samples the server's picture at a quarter across and 0.18 down,
        // inside the first window.
        CalendarJobTest.assertBlue(CalendarJobTest.pixel(img, 0.25f, 0.18f));
        int sticker = CalendarJobTest.pixel(img, 0.5f, 0.5f);
        // The centre pixel must be strongly green: green above 120, red and blue below 100. The
        // hex colour is the failure message.
        assertTrue(Integer.toHexString(sticker), Color.green(sticker) > 120 && Color.red(sticker) < 100 && Color.blue(sticker) < 100);
        // the text's white strokes: nothing else in the picture is white
        Bitmap picture = Utils.getBitmapFromURL(img);
        // A pixel counts as white only if all three channels exceed 220. (230, 240, 250) counts;
        // (230, 240, 200) does not.
        int white = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                white += Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220 ? 1 : 0;
            }
        }
        // More than 100 white pixels means the text strokes were drawn into the uploaded picture.
        assertTrue(String.valueOf(white), white > 100);
    }
}
