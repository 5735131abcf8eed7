/*
 * Builds a two-cell collage from a deep link and sends it to the cart. pick() taps a cell of the
 * static WorkSpace.workLayer and chooses a gallery photo for it. The next button is pressed once
 * with a cell still empty and once with both filled. The first press must give a toast and start
 * nothing. The second opens the upload screen, and PackJobTest.uploadToCart sends it into the cart
 * and returns the cart row.
 */
package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.pickOne;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.collage.ui.WorkSpace;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.print.collage.CollageActivity;
import com.alleno.photo.print.collage.CollageUploadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShopTestRunner.class)
public class CollageJobTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
        // a fresh start: no print selection left by an earlier job, which the picker would show as picked
        PrintContents.lstPrintFiles.clear();
    }

    /** Taps cell index of the collage's work layer and picks photo index of the gallery for it. */
    private static void pick(CollageActivity a, int index) {
        // The rectangle comes from the layer's current size, so the tap lands at the cell's center
        // whatever size the layout gives.
        RectF cell = WorkSpace.workLayer.getCellRect(index, WorkSpace.workLayer.getWidth(), WorkSpace.workLayer.getHeight());
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the center stands for the tap that selects the cell.
        WorkSpace.workLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        // The photo index equals the cell index, so cell 0 gets the first photo and cell 1 the
        // second.
        pickOne(a, 2, index);
    }

    @Test
    public void collageOfTwoPhotosGoesToTheCartAndAnEmptyCellIsRefused() throws Exception {
        AppTestSupport.newSession();
        // Two 400x300 photos, one for each collage cell.
        PhotoGallery.photos("c", 2, 400, 300);
        CollageActivity a = PackJobTest.linkScreen(CollageActivity.class, "stylephotoapp://order?groupcode=100&category=500&sizeid=31");
        // Lets the screen finish its layout, since the cell rectangles depend on the layer's size.
        shadowOf(Looper.getMainLooper()).idle();
        // Reaches the screen's top bar through the content view's first child and that child's
        // first child. Child 2 of the bar is the next button.
        ViewGroup top = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

        pick(a, 0);
        top.getChildAt(2).performClick();      // next, with the second cell still empty
        assertEquals("사진을 2장 선택해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        pick(a, 1);
        top.getChildAt(2).performClick();
        JSONObject row = PackJobTest.uploadToCart(open(CollageUploadActivity.class, shadowOf(a).getNextStartedActivity()), "콜라주 인화");
        // One collage of two photos costs 900 and counts as a single order item.
        assertEquals(900, row.getLong("price"));
        assertEquals(1, row.getInt("ordcnt"));
    }
}
