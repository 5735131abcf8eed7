package com.alleno.photo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.print.print.PrintUploadActivity;
import com.alleno.photo.print.print.NewPrintSizeSettingActivity;
import com.alleno.photo.utils.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The savebox: a print selection kept by the print size screen, listed, sent on, reopened and deleted. */
@RunWith(ShopTestRunner.class)
public class SaveboxTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    @Test
    public void printSelectionSavedToTheBoxIsListedSentToUploadReopenedAndDeleted() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PrintFile f = new PrintFile();
        f.setImagePathInfo(photo.getPath());
        f.m_nSizeId = 2;
        f.m_nPrintCount = 1;
        PrintContents.lstPrintFiles.clear();
        PrintContents.lstPrintFiles.add(f);

        // what the print size screen's save box button stores (NewPrintSizeSettingActivity.saveProduct)
        DatabaseHelper store = new DatabaseHelper(RuntimeEnvironment.getApplication(), "fdiplus_database", null, 1);
        android.database.sqlite.SQLiteDatabase db = store.getWritableDatabase();
        long id = store.insertMain(db, 1, "", new SimpleDateFormat("yyyy. MM. dd").format(new Date()));
        store.insertPrintProduct(db, id, 0);
        db.close();

        SaveboxActivity box = AppTestSupport.launch(SaveboxActivity.class, new Intent());
        LinearLayout prints = box.findViewById(R.id.layoutPrintContainer);
        assertEquals(1, prints.getChildCount());
        assertEquals(new SimpleDateFormat("yyyy. MM. dd").format(new Date()),
                ((TextView) prints.getChildAt(0).findViewById(R.id.txtDate)).getText().toString());

        // the cart with nothing chosen only asks for a choice
        box.findViewById(R.id.txtShoppingCart).performClick();
        assertEquals("업로드할 항목을 선택하십시오.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(box).getNextStartedActivity());

        // chosen and sent on: the upload screen gets the stored photos back
        PrintContents.lstPrintFiles.clear();
        prints.getChildAt(0).findViewById(R.id.imgSelect).performClick();
        box.findViewById(R.id.txtShoppingCart).performClick();
        Intent upload = shadowOf(box).getNextStartedActivity();
        assertEquals(PrintUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(2, upload.getIntExtra("key_size_id", -1));
        assertEquals(photo.getPath(), PrintContents.lstPrintFiles.get(0).m_strFullPath);

        // reopened: the size screen again, with the saved row's id so a new save replaces it
        prints = box.findViewById(R.id.layoutPrintContainer);
        prints.getChildAt(0).findViewById(R.id.imgReedit).performClick();
        Intent reopen = shadowOf(box).getNextStartedActivity();
        assertEquals(NewPrintSizeSettingActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(id, reopen.getLongExtra("key_databse_id", -1));
        assertTrue(box.isFinishing());

        // deleted: the box is empty
        SaveboxActivity box2 = AppTestSupport.launch(SaveboxActivity.class, new Intent());
        ((LinearLayout) box2.findViewById(R.id.layoutPrintContainer)).getChildAt(0).findViewById(R.id.imgDelete).performClick();
        DatabaseHelper helper = new DatabaseHelper(box2, "fdiplus_database", null, 1);
        assertEquals(0, helper.getAllMain(helper.getWritableDatabase()).size());
        assertEquals(View.VISIBLE, box2.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, box2.findViewById(R.id.layoutBottom).getVisibility());
    }
}
