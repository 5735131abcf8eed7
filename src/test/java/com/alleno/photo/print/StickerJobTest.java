package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.pickAll;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.print.sticker.StickerFrameActivity;
import com.alleno.photo.print.sticker.StickerFrameListActivity;
import com.alleno.photo.print.sticker.StickerFrameUploadActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ShopTestRunner.class)
public class StickerJobTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
    }

    @Test
    public void stickerFrameWithTwoPhotosGoesToTheCart() throws Exception {
        GlobalStat.getInstance().setSessionKey("sticker-test-" + System.nanoTime());
        PhotoGallery.photos("s", 2, 300, 300);
        StickerFrameListActivity list = PackJobTest.linkScreen(StickerFrameListActivity.class, "stylephotoapp://order?groupcode=100&category=803");
        GridView grid = list.findViewById(R.id.grid);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        list.findViewById(R.id.btnTopRight).performClick();
        Intent gallery = AppTestSupport.waitForStarted(list);
        assertEquals(2, gallery.getIntExtra("key_count", 0));

        // the template's two photos picked in the gallery
        StickerFrameActivity s = open(StickerFrameActivity.class, pickAll(open(FolderGalleryWithUboxActivity.class, gallery), 2));
        AppTestSupport.waitFor(() -> ((ViewGroup) s.findViewById(R.id.layoutPhotoFrame)).getChildCount() == 2);
        s.findViewById(R.id.btnTopRight).performClick();
        JSONObject row = PackJobTest.uploadToCart(open(StickerFrameUploadActivity.class, shadowOf(s).getNextStartedActivity()), "스티커 분할 인화");
        assertEquals(3000, row.getLong("price"));
    }
}
