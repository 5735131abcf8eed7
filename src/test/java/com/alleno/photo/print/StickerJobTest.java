package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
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
}
