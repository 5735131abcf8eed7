package com.alleno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;

import com.alleno.photo.album.AlbumGalleryActivity;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.gallery.GalleryAllActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The phone's photos (MediaStore's images table) and the app's own gallery, as each job's test picks through it. */
public final class PhotoGallery {

    private PhotoGallery() {
    }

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

    /** An empty photo index; call it in each test's setUp. */
    public static void install() {
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
    }

    /** A JPEG of one colour written to the camera folder and listed in the photo index; a larger {@code added} is newer. */
    public static File photo(String name, int width, int height, long added, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("bucket_id", "101");
        v.put("bucket_display_name", "Camera");
        v.put("_size", f.length());
        v.put("date_added", added);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    public static File photo(String name, int width, int height, long added) throws Exception {
        return photo(name, width, height, added, Color.BLUE);
    }

    /** {@code count} photos of {@code width}x{@code height}, named prefix0.jpg…, the last the newest. */
    public static void photos(String prefix, int count, int width, int height) throws Exception {
        for (int i = 0; i < count; i++) {
            photo(prefix + i + ".jpg", width, height, 1000 + i, Color.rgb(20 + 7 * i % 200, 100, 200 - 5 * i % 180));
        }
    }

    /** Opens the screen that the intent names, checking that it is {@code type}. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppTestSupport.launch(type, intent);
    }

    /** Taps the main page's {@code stylephotoapp://} link: returns the main menu, which has started the link's screen. */
    public static MainMenuActivity followLink(String link) {
        MainMenuActivity menu = AppTestSupport.launch(MainMenuActivity.class, new Intent());
        WebView web = (WebView) menu.findViewById(R.id.content_frame);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return menu;
    }

    /** The main page's link, the gallery's camera folder with every photo picked: returns what the gallery hands on to. */
    public static Intent pickAll(String link, int photos) {
        MainMenuActivity menu = followLink(link);
        return pickAll(open(FolderGalleryWithUboxActivity.class, AppTestSupport.waitForStarted(menu)), photos);
    }

    /** The gallery that {@code caller} opened for a result: the camera folder with every photo picked, its result handed back to {@code caller}. */
    public static void pickFor(Activity caller, int photos) {
        Intent start = shadowOf(caller).getNextStartedActivity();
        FolderGalleryWithUboxActivity folder = open(FolderGalleryWithUboxActivity.class, start);
        pickAll(folder, photos);
        shadowOf(caller).receiveResult(start, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
    }

    /** In a started FolderGalleryWithUboxActivity, the camera folder with every photo picked: returns what it hands on to. */
    public static Intent pickAll(FolderGalleryWithUboxActivity folder, int photos) {
        return tap(folder, photos, photos);
    }

    /** In a started FolderGalleryWithUboxActivity, the first {@code taps} of the camera folder's {@code photos} tapped, each picked or, if it came picked, unpicked: returns what it hands on to. */
    public static Intent tap(FolderGalleryWithUboxActivity folder, int photos, int taps) {
        Intent pick = shadowOf(folder).getNextStartedActivity();
        GalleryAllActivity gallery = open(GalleryAllActivity.class, pick);
        GridView folders = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> folders.getChildCount() == 1);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        GridView images = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == photos);
        for (int i = 0; i < taps; i++) {
            images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
        }
        gallery.findViewById(R.id.txtBtnRight).performClick();
        AppTestSupport.waitFor(gallery::isFinishing);
        shadowOf(folder).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return shadowOf(folder).getNextStartedActivity();
    }

    /** In a started AlbumGalleryActivity (the photobooks' gallery), every photo picked, adding pages when it asks: returns what it hands on to. */
    public static Intent pickAll(AlbumGalleryActivity gallery) {
        AppTestSupport.assertShown(gallery, R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay);
        gallery.findViewById(R.id.tabAll).performClick();
        gallery.findViewById(R.id.chkAll).performClick();
        Dialog addPages = ShadowDialog.getLatestDialog();
        if (addPages instanceof AlertDialog && addPages.isShowing()) {
            ((AlertDialog) addPages).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.waitFor(() -> !addPages.isShowing());
        }
        gallery.findViewById(R.id.txtBtnRight).performClick();
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** In a screen that has opened the gallery for one photo, photo {@code index} of the gallery's all tab (newest first) tapped: hands it back to the screen. */
    public static void pickOne(Activity caller, int photos, int index) {
        Intent pick = shadowOf(caller).getNextStartedActivity();
        GalleryAllActivity gallery = open(GalleryAllActivity.class, pick);
        gallery.findViewById(R.id.tabAll).performClick();
        GridView all = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == photos);
        all.performItemClick(all.getAdapter().getView(index, null, all), index, index);
        assertTrue(gallery.isFinishing());
        shadowOf(caller).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }
}
