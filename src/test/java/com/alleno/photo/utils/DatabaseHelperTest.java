/*
 * Saves print selections and photobooks to SQLite and loads them back through DatabaseHelper. A
 * savebox entry is one main row with a type, name and day, and it owns either print rows or a
 * photobook product row with page and image rows. insertPrintProduct takes a position in the
 * static PrintContents.lstPrintFiles and saves that entry, while getPrintByMainId replaces the
 * list's contents with the rows it loads. Photobook loading fills the returned pages and also
 * rebuilds the static AlbumContents.arrBunHalFiles slot list.
 */
package com.alleno.photo.utils;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.alleno.photo.GlobalStat.SelectPhotoBookInfo;
import com.alleno.photo.album.AlbumContents;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.item.SaveItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The savebox store: print selections and photobooks saved by the editors and reloaded by SaveboxActivity. */
@RunWith(ShopTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Opens the helper with database version 1, and the test methods share this single
        // writable handle.
        helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "fdiplus_database", null, 1);
        db = helper.getWritableDatabase();
        // insertPrintProduct reads entries by their position in this list, so it must start empty.
        PrintContents.lstPrintFiles.clear();
    }

    /**
     * The print count is fixed at 3 and the crop fields are fixed, m_bChanged copies the cropped
     * flag, and the ext id comes from the size id, for example size 3 gives "ext-3".
     */
    private static PrintFile print(String path, int sizeId, boolean cropped) {
        PrintFile f = new PrintFile();
        f.setImagePathInfo(path);
        f.m_nSizeId = sizeId;
        f.m_nPrintCount = 3;
        f.m_bCroped = cropped;
        f.m_nCropLeft = 0.25f;
        f.m_nCropBottom = 0.75f;
        f.m_nRotation = 90;
        f.m_bChanged = cropped;
        f.m_strExtId = "ext-" + sizeId;
        return f;
    }

    @Test
    public void printSelectionIsSavedListedAndRestoredIntoTheSharedList() {
        PrintContents.lstPrintFiles.add(print("/sdcard/DCIM/a.jpg", 3, true));
        PrintContents.lstPrintFiles.add(print("/sdcard/DCIM/b.jpg", 5, false));
        // A main row with type 1 and an empty name is saved first, and its returned row id ties
        // the print rows to it.
        long mainId = helper.insertMain(db, 1, "", "2026. 01. 02");
        // Index 0 saves the list's first entry (a.jpg), and index 1 saves b.jpg.
        helper.insertPrintProduct(db, mainId, 0);
        helper.insertPrintProduct(db, mainId, 1);
        // The update returns the number of rows it changed, which is exactly one for this id.
        assertEquals(1, helper.updateMain(db, mainId, 1, "trip", "2026. 01. 03"));

        ArrayList<SaveItem> saved = helper.getAllMain(db);
        assertEquals(1, saved.size());
        assertEquals(mainId, saved.get(0).mId);
        assertEquals(1, saved.get(0).mType);
        assertEquals("trip", saved.get(0).mName);
        assertEquals("2026. 01. 03", saved.get(0).mDay);

        // The extra entry shows that loading clears the list first: three entries go in and two
        // rows come back.
        PrintContents.lstPrintFiles.add(print("/sdcard/DCIM/stale.jpg", 9, false));
        helper.getPrintByMainId(db, mainId);
        assertEquals(2, PrintContents.lstPrintFiles.size());
        PrintFile a = PrintContents.lstPrintFiles.get(0);
        assertEquals(mainId, a.mDatabaseMainId);
        // The name is the last path segment of the saved full path.
        assertEquals("a.jpg", a.m_strName);
        assertEquals("/sdcard/DCIM/a.jpg", a.m_strFullPath);
        assertEquals(3, a.m_nSizeId);
        // m_nPrintSizeIndex and m_nPrintOption were never set by print(), so their values come
        // from the loader.
        assertEquals(3, a.m_nPrintSizeIndex);
        assertEquals(3, a.m_nPrintCount);
        assertEquals(2, a.m_nPrintOption);
        assertTrue(a.m_bCroped);
        assertTrue(a.m_bChanged);
        assertEquals(0.25f, a.m_nCropLeft, 0f);
        assertEquals(0.75f, a.m_nCropBottom, 0f);
        assertEquals(90, a.m_nRotation);
        assertEquals("ext-3", a.m_strExtId);
        PrintFile b = PrintContents.lstPrintFiles.get(1);
        assertEquals(5, b.m_nSizeId);
        assertFalse(b.m_bCroped);
        assertFalse(b.m_bChanged);
    }

    @Test
    public void deletingRemovesOnlyTheChosenSelectionsRows() {
        PrintContents.lstPrintFiles.add(print("/sdcard/DCIM/a.jpg", 3, false));
        PrintContents.lstPrintFiles.add(print("/sdcard/DCIM/b.jpg", 3, false));
        long first = helper.insertMain(db, 1, "", "d");
        helper.insertPrintProduct(db, first, 0);
        helper.insertPrintProduct(db, first, 1);
        long second = helper.insertMain(db, 1, "", "d");
        long kept = helper.insertPrintProduct(db, second, 0);
        long single = helper.insertPrintProduct(db, second, 1);

        // Re-saving an existing selection clears all its rows first (NewPrintSizeSettingActivity).
        helper.deletePrint(db, first, -1L);
        helper.getPrintByMainId(db, first);
        assertEquals(0, PrintContents.lstPrintFiles.size());
        helper.getPrintByMainId(db, second);
        assertEquals(2, PrintContents.lstPrintFiles.size());

        // A main id of -1 with a row id deletes only that single row.
        helper.deletePrint(db, -1L, single);
        helper.getPrintByMainId(db, second);
        assertEquals(1, PrintContents.lstPrintFiles.size());
        // The remaining row keeps the database id it got when it was inserted.
        assertEquals(kept, PrintContents.lstPrintFiles.get(0).mDatabaseId);

        // The savebox's delete button.
        helper.deleteMain(db, second);
        assertEquals(1, helper.getAllMain(db).size());
        assertEquals(first, helper.getAllMain(db).get(0).mId);
        helper.getPrintByMainId(db, second);
        assertEquals(0, PrintContents.lstPrintFiles.size());
    }

    /**
     * Every image gets page type 3, width 100 and a trim x of 7, and only the path, the image flag
     * and x vary between calls.
     */
    private static AlbumImageItem image(String path, boolean haveImage, int x) {
        AlbumImageItem image = new AlbumImageItem();
        image.m_strLocalPath = path;
        image.m_strFullPath = path;
        image.haveImage = haveImage;
        image.pageType = 3;
        image.x = x;
        image.w = 100;
        image.setTrimX(7);
        return image;
    }

    @Test
    public void photobookSavedThenEditedAndSavedAgainReloadsWithItsEdits() {
        SelectPhotoBookInfo book = new SelectPhotoBookInfo();
        book.setAlbumName("summer");
        book.setPrice(19000);
        book.setCode("B66");
        book.setGlossary(true);
        book.category = 4;
        book.cover = "hard";
        ArrayList<AlbumPageItem> pages = new ArrayList<AlbumPageItem>();
        AlbumPageItem cover = new AlbumPageItem();
        cover.setPageType(1);
        cover.addImage(image("/p/1.jpg", true, 10));
        // An empty slot with no photo, which is filled later by the edit.
        cover.addImage(image("", false, 20));
        AlbumPageItem inner = new AlbumPageItem();
        inner.setPageType(3);
        inner.imgPath = "bg1";
        inner.addImage(image("/p/3.jpg", true, 30));
        pages.add(cover);
        pages.add(inner);

        // First save, as the editors' save task does it.
        book.mainId = helper.insertMain(db, 11, book.getAlbumName(), "d");
        book.databaseId = helper.insertPhotobookProduct(db, book.mainId, book);
        // The pages are saved under the product row's id, not under the main id.
        helper.insertPhotobookPage(db, book.databaseId, pages);

        // The user keeps editing on the same screen and saves again: only updates run now.
        book.setPrice(21000);
        AlbumImageItem replaced = cover.getPageImageList().get(1);
        replaced.m_strLocalPath = "/p/2.jpg";
        replaced.haveImage = true;
        // The replaced slot and the changed background are flagged on the same objects that were
        // saved, and then only the update methods run.
        replaced.isChanged = true;
        inner.imgPath = "bg2";
        inner.isPageChange = true;
        helper.updateMain(db, book.mainId, 11, book.getAlbumName(), "d");
        helper.updatePhotobookProduct(db, book);
        helper.udpatePhotobookPage(db, book.databaseId, pages);

        SelectPhotoBookInfo loaded = helper.getPhotobookByMainId(db, book.mainId);
        assertEquals(book.databaseId, loaded.databaseId);
        assertEquals(book.mainId, loaded.mainId);
        assertEquals("summer", loaded.albumName);
        // The product update carries the new price of 21000.
        assertEquals(21000, loaded.price);
        assertEquals("B66", loaded.code);
        assertTrue(loaded.glossary);
        assertEquals(4, loaded.category);
        assertEquals("hard", loaded.cover);

        // Besides returning the pages, this load also rebuilds AlbumContents.arrBunHalFiles, which
        // is checked below.
        ArrayList<AlbumPageItem> reloaded = helper.getPhotobookPageAndImage(db, loaded.databaseId);
        assertEquals(2, reloaded.size());
        assertEquals(1, reloaded.get(0).pageType);
        assertEquals("bg2", reloaded.get(1).imgPath);
        assertEquals(2, reloaded.get(0).arrPageImage.size());
        AlbumImageItem second = reloaded.get(0).arrPageImage.get(1);
        assertEquals("/p/2.jpg", second.m_strLocalPath);
        assertTrue(second.haveImage);
        assertEquals(20, second.x);
        // The fields that were not edited, such as x and trim, keep the values from the first
        // save.
        assertEquals(7, second.trimX);
        // Each image points to the database id of its page.
        assertEquals(reloaded.get(0).databaseId, second.pageId);
        // The flat slot list follows page order, then image order.
        assertEquals(3, AlbumContents.arrBunHalFiles.size());
        assertEquals(10, AlbumContents.arrBunHalFiles.get(0).x);
        assertEquals("/p/2.jpg", AlbumContents.arrBunHalFiles.get(1).m_strLocalPath);
        assertEquals(30, AlbumContents.arrBunHalFiles.get(2).x);
    }
}
