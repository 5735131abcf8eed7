package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.calendar.CalendarJobTest;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.print.sticker.StickerFrameActivity;
import com.alleno.photo.print.sticker.StickerFrameListActivity;
import com.alleno.photo.print.sticker.StickerFrameUploadActivity;

import java.io.File;
import java.io.FileOutputStream;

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
    }

    @Test
    public void stickerFrameWithTwoPhotosGoesToTheCart() throws Exception {
        GlobalStat.getInstance().setSessionKey("sticker-test-" + System.nanoTime());
        StickerFrameListActivity list = AppTestSupport.launch(StickerFrameListActivity.class, new Intent().putExtra("key_from_where", 11));
        GridView grid = list.findViewById(R.id.grid);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        list.findViewById(R.id.btnTopRight).performClick();
        Intent gallery = AppTestSupport.waitForStarted(list);
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(15, gallery.getIntExtra("key_from_where", 0));
        assertEquals(2, gallery.getIntExtra("key_count", 0));

        // the gallery's picks, then what it hands on for key_from_where 15
        PrintContents.lstPrintFiles.clear();
        for (int i = 0; i < 2; i++) {
            File photo = new File(GlobalConst.ROOT_DIR, "sticker" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                b.eraseColor(i == 0 ? Color.YELLOW : Color.CYAN);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            PrintContents.PrintFile f = new PrintContents.PrintFile();
            f.setImagePathInfo(photo.getAbsolutePath());
            PrintContents.lstPrintFiles.add(f);
        }
        Intent edit = new Intent().setClassName(list, StickerFrameActivity.class.getName())
                .putExtra("key_pidx", gallery.getIntExtra("key_pidx", -1)).putExtra("key_tidx", 0);
        StickerFrameActivity s = AppTestSupport.launch(StickerFrameActivity.class, edit);
        AppTestSupport.waitFor(() -> ((android.view.ViewGroup) s.findViewById(R.id.layoutPhotoFrame)).getChildCount() == 2);
        s.findViewById(R.id.btnTopRight).performClick();
        Intent upload = shadowOf(s).getNextStartedActivity();
        StickerFrameUploadActivity u = AppTestSupport.launch(StickerFrameUploadActivity.class, upload);
        Intent cart = AppTestSupport.waitForStarted(u);
        assertEquals(PrintCartActivity.class.getName(), cart.getComponent().getClassName());
        PrintCartActivity pc = AppTestSupport.launch(PrintCartActivity.class, cart);
        AppTestSupport.waitFor(() -> ((android.widget.ListView) pc.findViewById(R.id.lstCart)).getAdapter() != null);
        pc.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(pc).getComponent().getClassName());

        JSONObject row = IdentificationJobTest.cartRow("스티커 분할 인화");
        assertEquals(3000, row.getLong("price"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerFrameUploadShowsThePhotosInTheTemplatesWindowsAndATappedSticker() throws Exception {
        GlobalStat.getInstance().setSessionKey("sticker-art-" + System.nanoTime());
        PhotoGallery.install();
        PhotoGallery.photo("s0.jpg", 300, 300, 1000);
        PhotoGallery.photo("s1.jpg", 300, 300, 1001);
        StickerFrameListActivity list = PhotoGallery.open(StickerFrameListActivity.class,
                AppTestSupport.waitForStarted(PhotoGallery.followLink("stylephotoapp://order?groupcode=100&category=803")));
        GridView grid = list.findViewById(R.id.grid);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        list.findViewById(R.id.btnTopRight).performClick();
        StickerFrameActivity s = PhotoGallery.open(StickerFrameActivity.class,
                PhotoGallery.pickAll(PhotoGallery.open(FolderGalleryWithUboxActivity.class, AppTestSupport.waitForStarted(list)), 2));
        AppTestSupport.waitFor(() -> ((android.view.ViewGroup) s.findViewById(R.id.layoutPhotoFrame)).getChildCount() == 2);

        // the sticker tab lists the built-in sets; the first set's first sticker goes onto the picture
        s.findViewById(R.id.btn_sticker).performClick();
        HListView sets = s.findViewById(R.id.lv_stickerset);
        assertEquals(3, sets.getAdapter().getCount());
        sets.performItemClick(sets.getAdapter().getView(0, null, sets), 0, 0);
        GridView stickers = s.findViewById(R.id.gridView);
        assertEquals(2, stickers.getAdapter().getCount());
        stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
        android.view.ViewGroup layer = s.findViewById(R.id.layoutSticker);
        AppTestSupport.waitFor(() -> layer.getChildCount() == 1 && layer.getChildAt(0).getWidth() > 0);
        s.findViewById(R.id.btnTopRight).performClick();
        StickerFrameUploadActivity u = PhotoGallery.open(StickerFrameUploadActivity.class, shadowOf(s).getNextStartedActivity());
        PrintCartActivity pc = PhotoGallery.open(PrintCartActivity.class, AppTestSupport.waitForStarted(u));
        AppTestSupport.waitFor(() -> ((android.widget.ListView) pc.findViewById(R.id.lstCart)).getAdapter() != null);
        pc.findViewById(R.id.btnSaveCart).performClick();
        AppTestSupport.waitForStarted(pc);

        // the picture that the server replacement received: a photo in the first window, the green sticker in the middle
        String img = IdentificationJobTest.cartRow("스티커 분할 인화").getString("prdimg");
        CalendarJobTest.assertBlue(CalendarJobTest.pixel(img, 0.25f, 0.18f));
        int sticker = CalendarJobTest.pixel(img, 0.5f, 0.5f);
        assertTrue(Integer.toHexString(sticker), Color.green(sticker) > 120 && Color.red(sticker) < 100 && Color.blue(sticker) < 100);
    }
}
