/*
 * Walks one saved print selection through the savebox screen in order, because each step acts on
 * the row the earlier step stored. The selection is saved from the print size screen's dialog and
 * stored in the app database "fdiplus_database". The test reads that database through
 * DatabaseHelper to get the row's id and to prove the delete. PrintContents.lstPrintFiles is a
 * static list shared across screens, which the box fills when it sends a selection on.
 */
package com.alleno.photo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alleno.photo.PhotoGallery.open;
import static com.alleno.photo.PhotoGallery.pickAll;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.print.print.PrintUploadActivity;
import com.alleno.photo.print.print.NewPrintSizeSettingActivity;
import com.alleno.photo.utils.DatabaseHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The savebox: a print selection kept by the print size screen, listed, sent on, reopened and deleted. */
@RunWith(ShopTestRunner.class)
public class SaveboxTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
        PhotoGallery.install();
    }

    @Test
    public void printSelectionSavedToTheBoxIsListedSentToUploadReopenedAndDeleted() throws Exception {
        // The photo's path is what the upload screen must later get back from the box.
        File photo = PhotoGallery.photo("a.jpg", 120, 180, 1000);
        // The link's sizeid=2 is the value that the upload intent later carries as key_size_id.
        NewPrintSizeSettingActivity sizes = open(NewPrintSizeSettingActivity.class,
                pickAll("stylephotoapp://order?groupcode=100&category=100&sizeid=2", 1));
        GridView rows = sizes.findViewById(R.id.gridList);
        // One grid child stands for the single photo picked.
        AppTestSupport.waitFor(() -> rows.getChildCount() == 1);

        // the size screen's save box button keeps the selection; the notice's save box button opens the box
        sizes.findViewById(R.id.btnSaveBox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveBox).performClick();
        SaveboxActivity box = open(SaveboxActivity.class, AppTestSupport.waitForStarted(sizes));
        // Opening the box this way also ends the size screen.
        assertTrue(sizes.isFinishing());
        // Opens the store under that name at version 1 to read what the save wrote.
        DatabaseHelper store = new DatabaseHelper(box, "fdiplus_database", null, 1);
        // Id of the first and only saved row, compared later with the reopen intent's extra.
        long id = store.getAllMain(store.getWritableDatabase()).get(0).mId;
        LinearLayout prints = box.findViewById(R.id.layoutPrintContainer);
        assertEquals(1, prints.getChildCount());
        // The row's date is today's in the "yyyy. MM. dd" form, which marks it as the row just
        // saved.
        assertEquals(new SimpleDateFormat("yyyy. MM. dd").format(new Date()),
                ((TextView) prints.getChildAt(0).findViewById(R.id.txtDate)).getText().toString());

        // the cart with nothing chosen only asks for a choice
        AppTestSupport.assertOnScreen(box, R.id.txtCancel, R.id.txtShoppingCart);
        box.findViewById(R.id.txtShoppingCart).performClick();
        assertEquals("업로드할 항목을 선택하십시오.", ShadowToast.getTextOfLatestToast());
        // No screen is started while nothing is chosen.
        assertEquals(null, shadowOf(box).getNextStartedActivity());

        // chosen and sent on: the upload screen gets the stored photos back
        PrintContents.lstPrintFiles.clear();
        // The list is emptied first, so index 0 at the check below can only be a photo the box put
        // back. imgSelect then marks the row as chosen.
        prints.getChildAt(0).findViewById(R.id.imgSelect).performClick();
        box.findViewById(R.id.txtShoppingCart).performClick();
        Intent upload = shadowOf(box).getNextStartedActivity();
        assertEquals(PrintUploadActivity.class.getName(), upload.getComponent().getClassName());
        // Size id 2 comes from the sizeid in the link that opened the size screen.
        assertEquals(2, upload.getIntExtra("key_size_id", -1));
        assertEquals(photo.getPath(), PrintContents.lstPrintFiles.get(0).m_strFullPath);

        // reopened: the size screen again, with the saved row's id so a new save replaces it
        prints = box.findViewById(R.id.layoutPrintContainer);
        prints.getChildAt(0).findViewById(R.id.imgReedit).performClick();
        Intent reopen = shadowOf(box).getNextStartedActivity();
        assertEquals(NewPrintSizeSettingActivity.class.getName(), reopen.getComponent().getClassName());
        // The reopen intent carries the id read from the database above.
        assertEquals(id, reopen.getLongExtra("key_databse_id", -1));
        // Reopening leaves the box, which finishes.
        assertTrue(box.isFinishing());

        // deleted: the box is empty
        SaveboxActivity box2 = AppTestSupport.launch(SaveboxActivity.class, new Intent());
        ((LinearLayout) box2.findViewById(R.id.layoutPrintContainer)).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // The delete removes the row from the database itself, not just from the screen.
        assertEquals(0, store.getAllMain(store.getWritableDatabase()).size());
        assertEquals(View.VISIBLE, box2.findViewById(R.id.txtEmpty).getVisibility());
        // With nothing left, the empty notice shows and the bottom bar with the cart button hides.
        assertEquals(View.GONE, box2.findViewById(R.id.layoutBottom).getVisibility());
    }
}
