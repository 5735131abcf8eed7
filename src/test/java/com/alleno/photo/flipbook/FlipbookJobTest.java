package com.alleno.photo.flipbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.AlbumPrintCartActivity;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.flipbook.album.AlbumCountActivity;
import com.alleno.photo.flipbook.album.AlbumFPSizeSettingActivity;
import com.alleno.photo.flipbook.album.AlbumPreviewActivity;
import com.alleno.photo.flipbook.album.AlbumThemeActivity;
import com.alleno.photo.flipbook.album.AlbumUploadProgressActivity;
import com.alleno.photo.gallery.utils.GallerySelectData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The flipbook from its size screen through theme, preview, count and upload into the cart. */
@RunWith(ShopTestRunner.class)
public class FlipbookJobTest {
    static final String API = "https://app.printshop.example:8443/API2/";
    final ArrayList<GallerySelectData> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < 21; i++) {
            File f = new File(dir, "flip" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(10 * i, 150, 250 - 10 * i));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            GallerySelectData d = new GallerySelectData();
            d.thumbid = i + 1;
            d.filepath = f.getAbsolutePath();
            d.folderid = String.valueOf(dir.getAbsolutePath().hashCode());
            d.pos = i;
            picked.add(d);
        }
    }

    static JSONObject post(String page, String... kv) throws Exception {
        List<NameValuePair> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(Utils.postHttpSSL_euckr(RuntimeEnvironment.getApplication(), API + page, l)).getJSONObject("paramset");
    }

    @Test
    public void flipbookGoesFromSizeToCart() throws Exception {
        GlobalStat.getInstance().setSessionKey(post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(RuntimeEnvironment.getApplication(), 0);

        AlbumFPSizeSettingActivity size = AppTestSupport.launch(AlbumFPSizeSettingActivity.class, new Intent());
        AppTestSupport.waitFor(() -> "8x8".equals(((TextView) size.findViewById(R.id.tv_size)).getText().toString()));
        size.findViewById(R.id.btnMake).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) com.alleno.photo.album.PhotobookJobTest.findEdit(name.getWindow().getDecorView())).setText("가족 여행");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = AppTestSupport.waitForStarted(size);
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), next.getComponent().getClassName());

        // what the gallery hands on for a flipbook (key_from_where 28) once the photos are picked
        Intent theme = new Intent(RuntimeEnvironment.getApplication(), AlbumThemeActivity.class)
                .putExtra("key_size_id", next.getIntExtra("key_size_id", -1))
                .putExtra("key_album_name", next.getStringExtra("key_album_name"))
                .putExtra("key_param_array", picked);
        AlbumThemeActivity themes = AppTestSupport.launch(AlbumThemeActivity.class, theme);
        AppTestSupport.waitFor(() -> new File(UtilsMe.getBookThemeIconLocalPath(2)).exists());   // the themes' icons are loaded
        themes.findViewById(R.id.btnTopRight).performClick();
        next = AppTestSupport.waitForStarted(themes);
        assertEquals(AlbumPreviewActivity.class.getName(), next.getComponent().getClassName());

        AlbumPreviewActivity preview = AppTestSupport.launch(AlbumPreviewActivity.class, next);
        preview.findViewById(R.id.btnTopRight).performClick();
        next = AppTestSupport.waitForStarted(preview);
        assertEquals(AlbumCountActivity.class.getName(), next.getComponent().getClassName());

        AlbumCountActivity count = AppTestSupport.launch(AlbumCountActivity.class, next);
        count.findViewById(R.id.btnTopRight).performClick();
        next = shadowOf(count).getNextStartedActivity();
        assertEquals(AlbumUploadProgressActivity.class.getName(), next.getComponent().getClassName());

        AlbumUploadProgressActivity upload = AppTestSupport.launch(AlbumUploadProgressActivity.class, next);
        next = AppTestSupport.waitForStarted(upload);
        assertEquals(AlbumPrintCartActivity.class.getName(), next.getComponent().getClassName());

        AlbumPrintCartActivity order = AppTestSupport.launch(AlbumPrintCartActivity.class, next);
        order.findViewById(R.id.btnSaveCart).performClick();
        next = AppTestSupport.waitForStarted(order);
        assertEquals(CartListNewActivity.class.getName(), next.getComponent().getClassName());
        JSONObject book = post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", "")
                .getJSONArray("albuminfo").getJSONObject(0);
        assertEquals("플립 포토북", book.getString("prdname"));
        assertEquals(12000, book.getLong("price"));
    }
}
