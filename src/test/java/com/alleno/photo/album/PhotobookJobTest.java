package com.alleno.photo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.OrderDetailAlbumActivity;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The simple photobook from its template list through the gallery, the editor and the upload into the cart. */
@RunWith(ShopTestRunner.class)
public class PhotobookJobTest {
    static final String API = "https://app.printshop.example:8443/API2/";

    /** The device's photos as MediaStore answers the gallery: JPEG files the test writes into the camera folder. */
    public static class Photos extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = files.size() - 1; i >= 0; i--) {
                File f = files.get(i);
                List<Object> row = new ArrayList<>();
                for (String col : projection) {
                    switch (col) {
                        case MediaStore.Images.Media._ID: row.add(i + 1); break;
                        case MediaStore.Images.Media.DATA: row.add(f.getAbsolutePath()); break;
                        case MediaStore.Images.Media.SIZE: row.add(f.length()); break;
                        case MediaStore.Images.Media.DATE_ADDED: case MediaStore.Images.Media.DATE_TAKEN: row.add(f.lastModified() / 1000); break;
                        case MediaStore.Images.Media.BUCKET_ID: row.add(String.valueOf(f.getParent().hashCode())); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row.add(f.getParentFile().getName()); break;
                        default: row.add(null);
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Photos.files.clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < 9; i++) {
            File f = new File(dir, "book" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(20 * i, 100, 200 - 10 * i));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            Photos.files.add(f);
        }
    }

    static JSONObject post(String page, String... kv) throws Exception {
        List<NameValuePair> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(Utils.postHttpSSL_euckr(RuntimeEnvironment.getApplication(), API + page, l)).getJSONObject("paramset");
    }

    @Test
    public void simpleBookGoesFromTemplateToCart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        GlobalStat.getInstance().setSessionKey(post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(c, 0);

        Intent start = new Intent(c, AlbumTemplateSelectActivity.class).putExtra("key_which_type", 100);
        AlbumTemplateSelectActivity select = AppTestSupport.launch(AlbumTemplateSelectActivity.class, start);
        GridView grid = select.findViewById(R.id.gridAlbums);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgTemplate).performClick();
        select.findViewById(R.id.btnTopRight).performClick();
        Intent next = AppTestSupport.waitForStarted(select);

        AlbumSizeSettingActivity size = AppTestSupport.launch(AlbumSizeSettingActivity.class, next);
        AppTestSupport.waitFor(() -> "19,000원".equals(((TextView) size.findViewById(R.id.tv_price)).getText().toString()));
        size.findViewById(R.id.btnMake).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = findEdit(name.getWindow().getDecorView());
        edit.setText("여름 여행");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next = AppTestSupport.waitForStarted(size);
        assertEquals(AlbumGalleryActivity.class.getName(), next.getComponent().getClassName());

        AlbumGalleryActivity gallery = AppTestSupport.launch(AlbumGalleryActivity.class, next);
        gallery.findViewById(R.id.tabAll).performClick();
        gallery.findViewById(R.id.chkAll).performClick();
        gallery.findViewById(R.id.txtBtnRight).performClick();
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumSimpleEditActivity.class.getName(), next.getComponent().getClassName());

        AlbumSimpleEditActivity editor = AppTestSupport.launch(AlbumSimpleEditActivity.class, next);
        editor.findViewById(R.id.btnTopRight).performClick();
        next = AppTestSupport.waitForStarted(editor);
        assertEquals(AlbumSizeCountActivity.class.getName(), next.getComponent().getClassName());
        // the book the editor saved opens in the order's album view, one thumbnail a spread
        OrderDetailAlbumActivity saved = AppTestSupport.launch(OrderDetailAlbumActivity.class, new Intent().putExtra("key_from_where", 22));
        GridView spreads = saved.findViewById(R.id.lstFrames);
        AppTestSupport.waitFor(() -> spreads.getAdapter() != null);
        assertEquals(7, spreads.getAdapter().getCount());

        AlbumSizeCountActivity count = AppTestSupport.launch(AlbumSizeCountActivity.class, next);
        count.findViewById(R.id.btn_Plus).performClick();
        assertEquals("38,000원 (19,000 + 0(추가페이지))", ((TextView) count.findViewById(R.id.tvPrice)).getText().toString());
        count.findViewById(R.id.btnTopRight).performClick();
        next = shadowOf(count).getNextStartedActivity();

        AlbumBunHalUploadProgressActivity upload = AppTestSupport.launch(AlbumBunHalUploadProgressActivity.class, next);
        next = AppTestSupport.waitForStarted(upload);
        assertEquals(AlbumBunHalPrintCartActivity.class.getName(), next.getComponent().getClassName());

        AlbumBunHalPrintCartActivity order = AppTestSupport.launch(AlbumBunHalPrintCartActivity.class, next);
        order.findViewById(R.id.btnSaveCart).performClick();
        next = AppTestSupport.waitForStarted(order);
        assertEquals(CartListNewActivity.class.getName(), next.getComponent().getClassName());
        JSONObject book = post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", "")
                .getJSONArray("albuminfo").getJSONObject(0);
        assertEquals("심플 포토북", book.getString("prdname"));
        assertEquals(2, book.getInt("ordcnt"));
        assertEquals("여름 여행 (8x8 하드커버 6p)", book.getString("option"));
        assertEquals(2 * 19000, book.getLong("price"));
    }

    public static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void nextWithoutACoverStaysOnTheTemplateList() throws Exception {
        GlobalStat.getInstance().setSessionKey(post("SessionKey.asp").getString("privatekey"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumTemplateSelectActivity.class).putExtra("key_which_type", 100);
        AlbumTemplateSelectActivity select = AppTestSupport.launch(AlbumTemplateSelectActivity.class, start);
        GridView grid = select.findViewById(R.id.gridAlbums);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        select.findViewById(R.id.btnTopRight).performClick();
        assertEquals("포토북커버를 선택하세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
