package com.alleno.photo.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;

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
import org.robolectric.shadows.ShadowToast;

/** The simple photobook from its template list through the gallery, the editor and the upload into the cart. */
@RunWith(ShopTestRunner.class)
public class PhotobookJobTest {
    static final String API = "https://app.printshop.example:8443/API2/";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
        PhotoGallery.photos("book", 9, 400, 300);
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
