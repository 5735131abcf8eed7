package com.alleno.photo.album;

import static com.alleno.photo.album.PhotobookJobTest.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.GridView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The design photobooks from the main page's link, one after the other: the travel book goes to the cart, then the baby
 * book, whose more photos than its pages hold add pages, asks for its own photos and goes to the cart. A baby book
 * filled to its most pages gives two pages back when their photos are tapped off.
 */
@RunWith(ShopTestRunner.class)
public class DesignBookJobTest {

    @Before
    public void setUp() throws Exception {
        new PhotobookJobTest().setUp();
    }

    @Test
    public void babyBookAfterATravelBookTakesAddedPagesToTheCart() throws Exception {
        AlbumBunHalSizeSettingActivity travel = PhotobookJobTest.template(PhotobookJobTest.templates(200, 2), 0, AlbumBunHalSizeSettingActivity.class);
        AppTestSupport.waitFor(() -> "9장".equals(text(travel, R.id.tv_mincount)));
        AlbumBunHalEditActivity first = PhotobookJobTest.fill(travel, "제주 여행", AlbumBunHalEditActivity.class);
        first.findViewById(R.id.btnTopRight).performClick();
        assertEquals("제주 여행 (8x8 하드커버 4p)", PhotobookJobTest.upload(AppTestSupport.waitForStarted(first)).getString("option"));
        PhotoGallery.photos("more", 4, 400, 300);

        // While the baby book's templates are still on their way (held back here), its size screen shows no count from the travel book's
        Intent baby = PhotobookJobTest.choose(PhotobookJobTest.templates(200, 2), 1);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AlbumBunHalSizeSettingActivity size = PhotoGallery.open(AlbumBunHalSizeSettingActivity.class, baby);
        AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
        AppTestSupport.waitFor(() -> "32,000원".equals(text(size, R.id.tv_price)));
        assertEquals("", text(size, R.id.tv_mincount));
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);

        AppTestSupport.waitFor(() -> "9장".equals(text(size, R.id.tv_mincount)));
        AlbumBunHalEditActivity editor = PhotobookJobTest.fill(size, "우리 아기", AlbumBunHalEditActivity.class);
        editor.findViewById(R.id.btnTopRight).performClick();

        JSONObject book = PhotobookJobTest.upload(AppTestSupport.waitForStarted(editor));
        assertEquals("디자인 포토북", book.getString("prdname"));
        assertEquals("우리 아기 (10x10 하드커버 10p)", book.getString("option"));
        assertEquals(32000 + 4 * 1200, book.getLong("price"));
    }

    @Test
    public void aBabyBookOfMostPagesGivesBackItsLastTwoPagesAndKeepsItsEpilogue() throws Exception {
        PhotoGallery.photos("more", 18, 400, 300);
        AlbumBunHalSizeSettingActivity size = PhotobookJobTest.template(PhotobookJobTest.templates(200, 2), 1, AlbumBunHalSizeSettingActivity.class);
        AppTestSupport.waitFor(() -> "9장".equals(text(size, R.id.tv_mincount)));
        size.findViewById(R.id.btnMake).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        PhotobookJobTest.findEdit(name.getWindow().getDecorView()).setText("우리 아기");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlbumGalleryActivity gallery = PhotoGallery.open(AlbumGalleryActivity.class, AppTestSupport.waitForStarted(size));
        gallery.findViewById(R.id.tabFolder).performClick();
        GridView folders = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> folders.getChildCount() == 1);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        GridView images = gallery.findViewById(R.id.gridGallery);
        AppTestSupport.waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 27);
        gallery.findViewById(R.id.chkAll).performClick();
        AlertDialog addPages = (AlertDialog) ShadowDialog.getLatestDialog();
        addPages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> !addPages.isShowing());
        assertEquals("27장 선택 (최소 27장)", text(gallery, R.id.txtGallerySelect));

        // photos 25, 27 and 26 tapped off (the last two added pages' and the epilogue's): the two pages go, the epilogue's place stays
        for (int i : new int[] {24, 26, 25}) {
            images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
        }
        assertEquals("24장 선택 (최소 25장)", text(gallery, R.id.txtGallerySelect));
    }
}
