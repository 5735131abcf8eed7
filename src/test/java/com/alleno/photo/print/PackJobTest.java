package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.print.giftpack.GiftPackActivity;
import com.alleno.photo.print.polariodpack.PolariodPackActivity;
import com.alleno.photo.print.squarepack.SquarePackActivity;
import com.alleno.photo.print.squarepack.SquarePackUploadActivity;

import java.io.File;
import java.io.FileOutputStream;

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
    }

    /** The gallery's picks: count photos in the print list, as the gallery leaves them. */
    static void pickPhotos(int count) throws Exception {
        PrintContents.lstPrintFiles.clear();
        for (int i = 0; i < count; i++) {
            File photo = new File(GlobalConst.ROOT_DIR, "pack" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.rgb(i * 8, 100, 200));
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            PrintContents.PrintFile f = new PrintContents.PrintFile();
            f.m_lThumbnailId = 1000 + i;
            f.setImagePathInfo(photo.getAbsolutePath());
            PrintContents.lstPrintFiles.add(f);
        }
    }

    /** From the pack's upload screen through the order screen into the cart; returns the server's cart row. */
    static JSONObject uploadToCart(Activity upload, String name) throws Exception {
        Intent cart = AppTestSupport.waitForStarted(upload);
        assertEquals(PrintCartActivity.class.getName(), cart.getComponent().getClassName());
        PrintCartActivity pc = AppTestSupport.launch(PrintCartActivity.class, cart);
        AppTestSupport.waitFor(() -> ((android.widget.ListView) pc.findViewById(R.id.lstCart)).getAdapter() != null);
        pc.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(pc).getComponent().getClassName());
        return IdentificationJobTest.cartRow(name);
    }

    @Test
    public void squarePackOfThirtyPhotosGoesToTheCart() throws Exception {
        GlobalStat.getInstance().setSessionKey("square-pack-" + System.nanoTime());
        pickPhotos(30);
        // what the gallery hands on for key_from_where 11 (main page category 800)
        Intent edit = new Intent().putExtra("key_size_id", 22).putExtra("key_pidx", -1).putExtra("key_tidx", 0);
        SquarePackActivity s = AppTestSupport.launch(SquarePackActivity.class, edit.setClassName("com.alleno.photo", SquarePackActivity.class.getName()));
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) s.findViewById(R.id.imgThumb)).getDrawable() != null
                && s.findViewById(R.id.layoutSticker).getHeight() > 0);
        s.findViewById(R.id.btnTopRight).performClick();
        Intent upload = shadowOf(s).getNextStartedActivity();
        assertEquals(11, upload.getIntExtra("key_from_where", 0));
        SquarePackUploadActivity u = AppTestSupport.launch(SquarePackUploadActivity.class, upload);
        JSONObject row = uploadToCart(u, "스퀘어 팩 30장");
        assertEquals(7900, row.getLong("price"));
        assertEquals(1, row.getInt("ordcnt"));
    }

    @Test
    public void polaroidPackOfThirtyPhotosGoesToTheCart() throws Exception {
        GlobalStat.getInstance().setSessionKey("polaroid-pack-" + System.nanoTime());
        pickPhotos(30);
        // what the gallery hands on for key_from_where 13 (main page category 700)
        Intent edit = new Intent().putExtra("key_size_id", 20).putExtra("key_pidx", -1).putExtra("key_tidx", 0);
        PolariodPackActivity p = AppTestSupport.launch(PolariodPackActivity.class, edit.setClassName("com.alleno.photo", PolariodPackActivity.class.getName()));
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) p.findViewById(R.id.imgThumb)).getDrawable() != null
                && p.findViewById(R.id.layoutSticker).getHeight() > 0);
        p.findViewById(R.id.btnTopRight).performClick();
        Intent upload = shadowOf(p).getNextStartedActivity();
        assertEquals(13, upload.getIntExtra("key_from_where", 0));
        SquarePackUploadActivity u = AppTestSupport.launch(SquarePackUploadActivity.class, upload);
        JSONObject row = uploadToCart(u, "폴라로이드 팩 30장");
        assertEquals(7900, row.getLong("price"));
        assertEquals("폴라로이드 3x4 30장", row.getString("option"));
    }

    @Test
    public void giftPackOfFiftyPhotosGoesToTheCart() throws Exception {
        GlobalStat.getInstance().setSessionKey("gift-pack-" + System.nanoTime());
        pickPhotos(50);
        // what the gallery hands on for key_from_where 31 (main page category 802)
        Intent edit = new Intent().putExtra("key_size_id", 26).putExtra("key_pidx", -1).putExtra("key_tidx", 0);
        GiftPackActivity g = AppTestSupport.launch(GiftPackActivity.class, edit.setClassName("com.alleno.photo", GiftPackActivity.class.getName()));
        AppTestSupport.waitFor(() -> ((android.widget.ImageView) g.findViewById(R.id.imgThumb)).getDrawable() != null
                && g.findViewById(R.id.layoutSticker).getHeight() > 0);
        g.findViewById(R.id.btnTopRight).performClick();
        Intent upload = shadowOf(g).getNextStartedActivity();
        assertEquals(31, upload.getIntExtra("key_from_where", 0));
        SquarePackUploadActivity u = AppTestSupport.launch(SquarePackUploadActivity.class, upload);
        JSONObject row = uploadToCart(u, "선물 팩 50장");
        assertEquals(12900, row.getLong("price"));
    }
}
