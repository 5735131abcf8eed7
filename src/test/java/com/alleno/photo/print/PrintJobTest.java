package com.alleno.photo.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.MainMenuActivity;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.gallery.GalleryAllActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.print.print.NewPrintSizeSettingActivity;
import com.alleno.photo.print.print.PrintCartActivity;
import com.alleno.photo.print.print.PrintSizeSettingActivity;
import com.alleno.photo.print.print.PrintUploadActivity;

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

/** The print job: the main page's print link, the gallery, the size screen, the upload and the cart. */
@RunWith(ShopTestRunner.class)
public class PrintJobTest {
    static final String API = "https://app.printshop.example:8443/API2/";

    /** The phone's photo index as the gallery queries it: MediaStore's images table. */
    public static class Photos extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT, _size INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        Context c = RuntimeEnvironment.getApplication();
        JSONObject key = new JSONObject(Utils.postHttpSSL_euckr(c, API + "SessionKey.asp", new ArrayList<NameValuePair>()));
        GlobalStat.getInstance().setSessionKey(key.getJSONObject("paramset").getString("privatekey"));
        Robolectric.setupContentProvider(Photos.class, "media");
    }

    /** A JPEG written to the camera folder and listed in the photo index. */
    static void photo(String name, int width, int height, long added) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("bucket_id", "101");
        v.put("bucket_display_name", "Camera");
        v.put("_size", f.length());
        v.put("date_added", added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppTestSupport.launch(type, intent);
    }

    /** The main page's link, the gallery's camera folder with every photo picked: returns the size screen the gallery hands on to. */
    static Intent pickAll(String link, int photos) {
        MainMenuActivity menu = AppTestSupport.launch(MainMenuActivity.class, new Intent());
        WebView web = (WebView) menu.findViewById(R.id.content_frame);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        FolderGalleryWithUboxActivity folder = open(FolderGalleryWithUboxActivity.class, AppTestSupport.waitForStarted(menu));

        Intent pick = shadowOf(folder).getNextStartedActivity();
        GalleryAllActivity gallery = open(GalleryAllActivity.class, pick);
        GridView folders = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> folders.getChildCount() == 1);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        GridView images = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> images.getChildCount() == photos);
        for (int i = 0; i < photos; i++) images.performItemClick(images.getChildAt(i), i, i);
        gallery.findViewById(R.id.txtBtnRight).performClick();
        AppTestSupport.waitFor(gallery::isFinishing);
        shadowOf(folder).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return shadowOf(folder).getNextStartedActivity();
    }

    /** The size screen's rows once its photos are shown. */
    static GridView rows(Activity sizes, int count) {
        GridView rows = sizes.findViewById(R.id.gridList);
        AppTestSupport.waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    /** Next on the size screen, the Wi-Fi notice, the upload and the cart screen's save: returns the session's cart list. */
    static JSONObject uploadToCart(Activity sizes) throws Exception {
        sizes.findViewById(R.id.btnTopRight).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PrintUploadActivity upload = open(PrintUploadActivity.class, AppTestSupport.waitForStarted(sizes));
        PrintCartActivity cart = open(PrintCartActivity.class, AppTestSupport.waitForStarted(upload));
        ListView lines = cart.findViewById(R.id.lstCart);
        AppTestSupport.waitFor(() -> lines.getAdapter() != null);
        View total = lines.getAdapter().getView(lines.getAdapter().getCount() - 1, null, lines);
        cart.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(cart).getComponent().getClassName());
        JSONObject list = new JSONObject(Utils.postHttpSSL_euckr(cart, API + "CartList.asp",
                List.<NameValuePair>of(new BasicNameValuePair("PrivateKey", GlobalStat.getInstance().getSessionKey())))).getJSONObject("paramset");
        // the cart screen's total line shows what the server charges
        assertEquals(String.format("%,d", list.getLong("printprice")), ((TextView) total.findViewById(R.id.txtPrintMoney)).getText().toString());
        return list;
    }

    @Test
    public void printLinkPicksTwoPhotosSetsSizesAndCountsUploadsThemAndPutsThemInTheCart() throws Exception {
        photo("a.jpg", 1200, 1800, 1000);
        photo("b.jpg", 1800, 1200, 2000);
        NewPrintSizeSettingActivity sizes = open(NewPrintSizeSettingActivity.class,
                pickAll("stylephotoapp://order?groupcode=100&category=100&sizeid=2", 2));

        // the first photo (b, the newest) goes from 4x6 to 5x7, the second is printed 3 times
        GridView rows = rows(sizes, 2);
        rows.getChildAt(0).findViewById(R.id.imgBtnPrintSizeUp).performClick();
        rows.getChildAt(1).findViewById(R.id.imgBtnPrintCountUp).performClick();
        rows.getChildAt(1).findViewById(R.id.imgBtnPrintCountUp).performClick();

        JSONObject cart = uploadToCart(sizes);
        assertEquals(1, cart.getJSONArray("printinfo").length());
        assertEquals(1 * 500 + 3 * 200, cart.getLong("printprice"));
    }

    @Test
    public void galleryKeepsItsScreenWhenNothingIsPicked() throws Exception {
        photo("a.jpg", 1200, 1800, 1000);
        FolderGalleryWithUboxActivity folder = AppTestSupport.launch(FolderGalleryWithUboxActivity.class,
                new Intent().putExtra("key_size_id", 2).putExtra("key_from_where", 4));
        GalleryAllActivity gallery = open(GalleryAllActivity.class, shadowOf(folder).getNextStartedActivity());
        gallery.findViewById(R.id.txtBtnRight).performClick();
        assertEquals("사진을 선택해주세요", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void polaroidLinkComposesThePhotoUploadsItAndPutsItInTheCart() throws Exception {
        photo("p.jpg", 900, 1200, 1000);
        PrintSizeSettingActivity sizes = open(PrintSizeSettingActivity.class,
                pickAll("stylephotoapp://order?groupcode=100&category=200&sizeid=11", 1));
        rows(sizes, 1).getChildAt(0).findViewById(R.id.imgBtnPrintCountUp).performClick();

        JSONObject cart = uploadToCart(sizes);
        assertEquals("폴라로이드 인화", cart.getJSONArray("printinfo").getJSONObject(0).getString("prdname"));
        assertEquals(2 * 300, cart.getLong("printprice"));
    }
}
