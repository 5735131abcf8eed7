package com.alleno.photo.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The design photobook from its template list through its size, the gallery, the editor and the upload into the cart. */
@RunWith(ShopTestRunner.class)
public class DesignBookJobTest {

    @Before
    public void setUp() throws Exception {
        new PhotobookJobTest().setUp();
    }

    @Test
    public void designBookGoesFromTemplateToCart() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        GlobalStat.getInstance().setSessionKey(PhotobookJobTest.post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(c, 0);

        Intent start = new Intent(c, AlbumTemplateSelectActivity.class).putExtra("key_which_type", 200);
        AlbumTemplateSelectActivity select = AppTestSupport.launch(AlbumTemplateSelectActivity.class, start);
        GridView grid = select.findViewById(R.id.gridAlbums);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgTemplate).performClick();
        select.findViewById(R.id.btnTopRight).performClick();
        Intent next = AppTestSupport.waitForStarted(select);
        assertEquals(AlbumBunHalSizeSettingActivity.class.getName(), next.getComponent().getClassName());

        AlbumBunHalSizeSettingActivity size = AppTestSupport.launch(AlbumBunHalSizeSettingActivity.class, next);
        AppTestSupport.waitFor(() -> "9장".equals(((TextView) size.findViewById(R.id.tv_mincount)).getText().toString()));
        assertEquals("25,000원", ((TextView) size.findViewById(R.id.tv_price)).getText().toString());
        size.findViewById(R.id.btnMake).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        PhotobookJobTest.findEdit(name.getWindow().getDecorView()).setText("제주 여행");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next = AppTestSupport.waitForStarted(size);
        assertEquals(AlbumGalleryActivity.class.getName(), next.getComponent().getClassName());

        AlbumGalleryActivity gallery = AppTestSupport.launch(AlbumGalleryActivity.class, next);
        gallery.findViewById(R.id.tabAll).performClick();
        gallery.findViewById(R.id.chkAll).performClick();
        gallery.findViewById(R.id.txtBtnRight).performClick();
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumBunHalEditActivity.class.getName(), next.getComponent().getClassName());

        AlbumBunHalEditActivity editor = AppTestSupport.launch(AlbumBunHalEditActivity.class, next);
        editor.findViewById(R.id.btnTopRight).performClick();
        next = AppTestSupport.waitForStarted(editor);
        assertEquals(AlbumBunHalUploadProgressActivity.class.getName(), next.getComponent().getClassName());

        AlbumBunHalUploadProgressActivity upload = AppTestSupport.launch(AlbumBunHalUploadProgressActivity.class, next);
        next = AppTestSupport.waitForStarted(upload);
        assertEquals(AlbumBunHalPrintCartActivity.class.getName(), next.getComponent().getClassName());

        AlbumBunHalPrintCartActivity order = AppTestSupport.launch(AlbumBunHalPrintCartActivity.class, next);
        order.findViewById(R.id.btnSaveCart).performClick();
        next = AppTestSupport.waitForStarted(order);
        assertEquals(CartListNewActivity.class.getName(), next.getComponent().getClassName());
        JSONObject book = PhotobookJobTest.post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", "")
                .getJSONArray("albuminfo").getJSONObject(0);
        assertEquals("디자인 포토북", book.getString("prdname"));
        assertEquals("제주 여행 (8x8 하드커버 4p)", book.getString("option"));
        assertEquals(25000, book.getLong("price"));
    }
}
