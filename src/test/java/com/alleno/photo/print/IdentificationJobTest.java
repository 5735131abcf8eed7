package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.identification.*;
import com.alleno.photo.print.print.PrintCartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ShopTestRunner.class)
public class IdentificationJobTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
    }

    @Test
    public void idPhotoGoesFromTheListToTheCart() throws Exception {
        GlobalStat.getInstance().setSessionKey("id-test-" + System.nanoTime());
        IdentificationListActivity list = AppTestSupport.launch(IdentificationListActivity.class, new Intent());
        list.findViewById(R.id.imgPassport).performClick();
        Intent source = shadowOf(list).getNextStartedActivity();
        IdentificationSourceActivity src = AppTestSupport.launch(IdentificationSourceActivity.class, source);
        src.findViewById(R.id.imgGotoAlbum).performClick();
        Intent gallery = shadowOf(src).getNextStartedActivity();
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(10, gallery.getIntExtra("key_from_where", 0));
        assertEquals(2, gallery.getIntExtra("key_size_id", -1));

        File photo = new File(GlobalConst.ROOT_DIR, "id.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // what the gallery hands on for key_from_where 10
        Intent edit = new Intent().setClassName(src, IdentificationEditActivity.class.getName())
                .putExtra("type", 2).putExtra("key_tidx", 0)
                .putExtra("key_src_path", photo.getAbsolutePath())
                .putExtra("key_dst_path", GlobalConst.PRINTTEMP_DIR + "/id_dst.jpg");
        IdentificationEditActivity e = AppTestSupport.launch(IdentificationEditActivity.class, edit);
        e.findViewById(R.id.imgEditAccept).performClick();
        Intent confirm = shadowOf(e).getNextStartedActivity();
        IdentificationConfirmActivity c = AppTestSupport.launch(IdentificationConfirmActivity.class, confirm);
        c.findViewById(R.id.txtBtnNext).performClick();
        Intent upload = shadowOf(c).getNextStartedActivity();
        IdentificationUploadActivity u = AppTestSupport.launch(IdentificationUploadActivity.class, upload);
        Intent cart = AppTestSupport.waitForStarted(u);
        assertEquals(PrintCartActivity.class.getName(), cart.getComponent().getClassName());
        PrintCartActivity pc = AppTestSupport.launch(PrintCartActivity.class, cart);
        AppTestSupport.waitFor(() -> ((android.widget.ListView) pc.findViewById(R.id.lstCart)).getAdapter() != null);
        pc.findViewById(R.id.btnSaveCart).performClick();
        Intent cartList = AppTestSupport.waitForStarted(pc);
        assertEquals(CartListNewActivity.class.getName(), cartList.getComponent().getClassName());

        // the server's cart holds one passport sheet
        JSONObject row = cartRow("증명사진");
        assertEquals(3000, row.getLong("price"));
        assertEquals("여권 3.5x4.5 (9장) 1장", row.getString("option"));
    }

    /** The print row of the session's cart list with that product name. */
    static JSONObject cartRow(String name) throws Exception {
        List<NameValuePair> l = new ArrayList<>();
        l.add(new BasicNameValuePair("PrivateKey", GlobalStat.getInstance().getSessionKey()));
        JSONArray rows = new JSONObject(Utils.postHttpSSL_euckr(RuntimeEnvironment.getApplication(),
                "https://app.printshop.example:8443/API2/CartList.asp", l)).getJSONObject("paramset").getJSONArray("printinfo");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("prdname").equals(name)) return rows.getJSONObject(i);
        }
        throw new AssertionError("no cart row " + name + " in " + rows);
    }
}
