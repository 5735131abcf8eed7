package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.collage.ui.WorkSpace;
import com.alleno.photo.gallery.GalleryAllActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.collage.CollageActivity;
import com.alleno.photo.print.collage.CollageUploadActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.R;

import java.io.File;
import java.io.FileOutputStream;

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
    }

    /** Taps cell index of the collage's work layer and answers the gallery with a photo of that colour. */
    private static void pick(CollageActivity a, int index, int color) throws Exception {
        RectF cell = WorkSpace.workLayer.getCellRect(index, WorkSpace.workLayer.getWidth(), WorkSpace.workLayer.getHeight());
        long now = SystemClock.uptimeMillis();
        WorkSpace.workLayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryAllActivity.class.getName(), gallery.getComponent().getClassName());
        File photo = new File(GlobalConst.ROOT_DIR, "collage" + index + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("key_dst_path", photo.getAbsolutePath()));
    }

    @Test
    public void collageOfTwoPhotosGoesToTheCartAndAnEmptyCellIsRefused() throws Exception {
        GlobalStat.getInstance().setSessionKey("collage-test-" + System.nanoTime());
        CollageActivity a = AppTestSupport.launch(CollageActivity.class, new Intent().putExtra("key_size_id", 31));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup top = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

        pick(a, 0, Color.RED);
        top.getChildAt(2).performClick();      // next, with the second cell still empty
        assertEquals("사진을 2장 선택해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        pick(a, 1, Color.GREEN);
        top.getChildAt(2).performClick();
        Intent upload = shadowOf(a).getNextStartedActivity();
        assertEquals(31, upload.getIntExtra("key_size_id", 0));
        CollageUploadActivity u = AppTestSupport.launch(CollageUploadActivity.class, upload);
        Intent cart = AppTestSupport.waitForStarted(u);
        assertEquals(PrintCartActivity.class.getName(), cart.getComponent().getClassName());
        PrintCartActivity pc = AppTestSupport.launch(PrintCartActivity.class, cart);
        AppTestSupport.waitFor(() -> ((android.widget.ListView) pc.findViewById(R.id.lstCart)).getAdapter() != null);
        pc.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(pc).getComponent().getClassName());

        JSONObject row = IdentificationJobTest.cartRow("콜라주 인화");
        assertEquals(900, row.getLong("price"));
        assertEquals(1, row.getInt("ordcnt"));
    }
}
