/*
 * Walks the flipbook order from the main page's link through the size screen, the title dialog,
 * the gallery, themes and preview to the cart. It also replaces one photo from inside the preview.
 * setUp seeds 30 portrait photos and marks the newest as taken turned. preview() is shared by both
 * tests and opens a new session each time, so each test starts from an empty cart and builds its
 * own book. The first test checks the text pad, the photo editor's orientation, the cut of every
 * placed photo and the cart row. The second checks that a replaced photo changes only its own
 * print entry.
 */
package com.alleno.photo.flipbook;

import static com.alleno.photo.AppTestSupport.post;
import static com.alleno.photo.PhotoGallery.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.AlbumPrintCartActivity;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.flipbook.album.AlbumCountActivity;
import com.alleno.photo.flipbook.album.AlbumFPSizeSettingActivity;
import com.alleno.photo.flipbook.album.AlbumImageEditActivity;
import com.alleno.photo.flipbook.album.AlbumPreviewActivity;
import com.alleno.photo.flipbook.album.AlbumThemeActivity;
import com.alleno.photo.flipbook.album.AlbumUploadProgressActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The flipbook: the main page's link, its size screen, the gallery's 30 photos, theme, preview, count and upload into the cart. */
@RunWith(ShopTestRunner.class)
public class FlipbookJobTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
        PhotoGallery.photos("flip", 30, 300, 400);
        // the newest photo, the cover's, was taken turned: its EXIF says 90°
        ExifInterface exif = new ExifInterface(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/flip29.jpg").getPath());
        // flip29 is 300×400 but marked as turned 90°, so upright it is 400 wide and 300 high,
        // which the photo editor check relies on.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** A new session's flipbook made from the link, its name and the gallery's 30 photos: its preview, once drawn. */
    static AlbumPreviewActivity preview() throws Exception {
        AppTestSupport.newSession();

        AlbumFPSizeSettingActivity size = open(AlbumFPSizeSettingActivity.class,
                AppTestSupport.waitForStarted(PhotoGallery.followLink("stylephotoapp://order?groupcode=400&category=300")));
        // The size text appears once the size settings are loaded, after which Make can be
        // pressed.
        AppTestSupport.waitFor(() -> "8x8".equals(((TextView) size.findViewById(R.id.tv_size)).getText().toString()));
        size.findViewById(R.id.btnMake).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).setText("가족 여행");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlbumThemeActivity themes = open(AlbumThemeActivity.class,
                PhotoGallery.pickAll(open(FolderGalleryWithUboxActivity.class, AppTestSupport.waitForStarted(size)), 30));
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Next is pressed only after the icon for theme 2 has reached local storage.
        AppTestSupport.waitFor(() -> new File(UtilsMe.getBookThemeIconLocalPath(2)).exists());   // the themes' icons are loaded
        themes.findViewById(R.id.btnTopRight).performClick();
        AlbumPreviewActivity preview = open(AlbumPreviewActivity.class, AppTestSupport.waitForStarted(themes));
        // The preview lays out its pages behind a loading dialog, so it is returned only after
        // that dialog closes.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return preview;
    }

    @Test
    public void flipbookGoesFromTheLinkThroughTheGalleryToTheCart() throws Exception {
        AlbumPreviewActivity preview = preview();

        // the text pad's tabs, its style toggles and its two buttons show while it is open
        preview.findViewById(R.id.ivText).performClick();
        preview.findViewById(R.id.imgTextPadTab4).performClick();
        AppTestSupport.assertShown(preview, R.id.imgTextOk, R.id.imgTextCancel, R.id.imgTextPadTab1, R.id.imgTextPadTab2,
                R.id.imgTextPadTab3, R.id.imgTextPadTab4, R.id.imgTextPadTab5, R.id.imgFontBorder, R.id.imgFontBold,
                R.id.imgFontItalic, R.id.imgAlignLeft, R.id.imgAlignCenter, R.id.imgAlignRight);
        preview.findViewById(R.id.imgTextCancel).performClick();

        // the cover's photo, taken turned (EXIF 90°), shows upright in the photo editor, and turns from there
        Gallery spreads = preview.findViewById(R.id.fancyList);
        View cover = spreads.getSelectedView();
        ((ViewGroup) cover.findViewById(R.id.reSelImage)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spreads.performItemClick(cover, 0, 0);
        AppTestSupport.assertShown(preview, R.id.ivRightArrow, R.id.ivMenu, R.id.ivText, R.id.ivGallery, R.id.ivRotate,
                R.id.ivMove, R.id.ivFilter, R.id.ivTrimming, R.id.ivDelete);
        preview.findViewById(R.id.ivRotate).performClick();
        // 0x20000 reports OpenGL ES 2.0; it is set before the photo editor activity is created.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) preview.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        AlbumImageEditActivity edit = open(AlbumImageEditActivity.class, shadowOf(preview).getNextStartedActivity());
        View photo = edit.findViewById(R.id.layoutWork);
        AppTestSupport.waitFor(() -> photo.getLayoutParams().width > 0);
        // The upright cover photo is 400/300 ≈ 1.33 wide per high, within 0.02.
        assertEquals(400 / 300.0, (double) photo.getLayoutParams().width / photo.getLayoutParams().height, 0.02);
        edit.findViewById(R.id.btn_rotate_right).performClick();
        AppTestSupport.waitFor(() -> photo.getLayoutParams().height > photo.getLayoutParams().width);
        // After one turn right, the ratio flips to 300/400 = 0.75.
        assertEquals(300 / 400.0, (double) photo.getLayoutParams().width / photo.getLayoutParams().height, 0.02);
        edit.findViewById(R.id.imgBtnBack).performClick();

        preview.findViewById(R.id.btnTopRight).performClick();
        Intent next = AppTestSupport.waitForStarted(preview);
        // every slot of every page holds one of the 30 photos, cut to the slot's shape
        @SuppressWarnings("unchecked")
        ArrayList<AlbumPageItem> pages = (ArrayList<AlbumPageItem>) next.getSerializableExtra("key_param_array");
        Set<String> placed = new HashSet<>();
        for (AlbumPageItem page : pages) {
            for (AlbumImageItem img : page.getArrImage()) {
                // Each photo is cut by its trim rectangle and rotation, at most 1024 pixels, and
                // the cut's shape must match its slot's within 0.05.
                Bitmap cut = Utils.getBitmapWithRectWithRotation(img.getPath(), img.getTrimX(), img.getTrimY(),
                        img.getTrimWidth(), img.getTrimHeight(), img.getRotation(), 1024);
                assertEquals((double) img.getWidth() / img.getHeight(), (double) cut.getWidth() / cut.getHeight(), 0.05);
                placed.add(img.getPath());
            }
        }
        // Thirty distinct paths means every seeded photo was placed at least once.
        assertEquals(30, placed.size());

        AlbumCountActivity count = open(AlbumCountActivity.class, next);
        count.findViewById(R.id.btnTopRight).performClick();
        AlbumUploadProgressActivity upload = open(AlbumUploadProgressActivity.class, shadowOf(count).getNextStartedActivity());
        AlbumPrintCartActivity order = open(AlbumPrintCartActivity.class, AppTestSupport.waitForStarted(upload));
        order.findViewById(R.id.btnSaveCart).performClick();
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(order).getComponent().getClassName());
        // A new session's cart holds only this book, so its first albuminfo row is the flipbook.
        JSONObject book = post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", "")
                .getJSONArray("albuminfo").getJSONObject(0);
        assertEquals("플립 포토북", book.getString("prdname"));
        assertEquals(12000, book.getLong("price"));
    }

    @Test
    public void photoReplacedOnPageTwoThroughTheGalleryChangesThatPhotosPrintEntryOnly() throws Exception {
        // page 1 of the book holds 2 to 5 of the 30 photos
        AlbumPreviewActivity preview = preview();

        // a photo taken after the book was made is to replace page 2's first photo in the print list
        File newer = PhotoGallery.photo("new.jpg", 300, 400, 2000);
        // Element 2 of the page list is what this test calls page 2, and its first image is the
        // one to be replaced.
        String old = ((AlbumPageItem) ((ArrayList<?>) preview.getIntent().getSerializableExtra("key_param_array")).get(2)).getArrImage().get(0).getPath();
        List<String> expected = PrintContents.lstPrintFiles.stream().map(f -> f.m_strFullPath).collect(Collectors.toList());
        // indexOf finds the first entry with the old path, and that entry is the one expected to
        // change.
        expected.set(expected.indexOf(old), newer.getPath());

        // the next-page button twice, page 2's first photo tapped, and the gallery button
        preview.findViewById(R.id.ivNext).performClick();
        preview.findViewById(R.id.ivNext).performClick();
        Gallery spreads = preview.findViewById(R.id.fancyList);
        // The main looper is run until idle, so the Gallery settles on the page reached by the two
        // presses before its selected view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View page2 = spreads.getSelectedView();
        ((ViewGroup) page2.findViewById(R.id.reSelImage)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spreads.performItemClick(page2, 2, 0);
        preview.findViewById(R.id.ivGallery).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivity();
        FolderGalleryWithUboxActivity folder = open(FolderGalleryWithUboxActivity.class, pick);
        // The gallery now lists 31 photos, the new one included.
        PhotoGallery.pickOne(folder, 31, 0);
        // The gallery's result is handed to the preview by hand, because both screens were opened
        // separately.
        shadowOf(preview).receiveResult(pick, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // only that photo's entry now holds the new photo
        assertEquals(expected, PrintContents.lstPrintFiles.stream().map(f -> f.m_strFullPath).collect(Collectors.toList()));
    }
}
