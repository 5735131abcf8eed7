package com.alleno.photo.album;

import static com.alleno.photo.AppTestSupport.post;
import static com.alleno.photo.PhotoGallery.followLink;
import static com.alleno.photo.PhotoGallery.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.alleno.photo.UtilsMe;
import com.alleno.photo.info.CartListNewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The simple photobook from the main page's link through its template, the book's gallery, the editor and the upload into the cart. */
@RunWith(ShopTestRunner.class)
public class PhotobookJobTest {
    @Before
    public void setUp() throws Exception {
        // DesignBookJobTest runs this same setUp by constructing an instance, so anything added
        // here also happens before those tests.
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        PhotoGallery.install();
        PhotoGallery.photos("book", 9, 400, 300);
        AppTestSupport.newSession();
    }

    /** The main page's link to a photobook kind: its template list, once it shows {@code count} templates. */
    static AlbumTemplateSelectActivity templates(int category, int count) {
        // shadowOf reads the Intent that the link's screen started without launching it, and open
        // then creates the template list from it; category 100 is the simple book in these tests
        // and 200 the design book.
        Intent list = shadowOf(followLink("stylephotoapp://order?groupcode=400&category=" + category)).getNextStartedActivity();
        AlbumTemplateSelectActivity select = open(AlbumTemplateSelectActivity.class, list);
        GridView grid = select.findViewById(R.id.gridAlbums);
        // The adapter is set only once the templates arrive, so it is checked for null before its
        // count is compared with the number the caller expects.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return select;
    }

    /** The template at {@code index} and Next: returns the size screen. */
    static <T extends Activity> T template(AlbumTemplateSelectActivity select, int index, Class<T> size) {
        return open(size, choose(select, index));
    }

    /** The template at {@code index} and Next: returns what Next starts. */
    static Intent choose(AlbumTemplateSelectActivity select, int index) {
        GridView grid = select.findViewById(R.id.gridAlbums);
        // The template is chosen by clicking the image inside a view built through getView;
        // pressing Next without this only shows a toast, as the last test shows.
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.imgTemplate).performClick();
        select.findViewById(R.id.btnTopRight).performClick();
        return AppTestSupport.waitForStarted(select);
    }

    /** The size screen's Make, the book's title and every photo picked in the book's gallery: returns the editor. */
    static <T extends Activity> T fill(Activity size, String title, Class<T> editor) {
        // Make opens the title dialog, the dialog's EditText is found by walking its view tree,
        // and OK starts the book's gallery; pickAll selects every photo there and returns the
        // Intent for the editor, which the caller opens.
        size.findViewById(R.id.btnMake).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(name.getWindow().getDecorView()).setText(title);
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return open(editor, PhotoGallery.pickAll(open(AlbumGalleryActivity.class, AppTestSupport.waitForStarted(size))));
    }

    /** The upload that {@code next} starts and the order screen's save: returns the book's row in the cart, the newest. */
    static JSONObject upload(Intent next) throws Exception {
        AlbumBunHalUploadProgressActivity upload = open(AlbumBunHalUploadProgressActivity.class, next);
        AlbumBunHalPrintCartActivity order = open(AlbumBunHalPrintCartActivity.class, AppTestSupport.waitForStarted(upload));
        order.findViewById(R.id.btnSaveCart).performClick();
        // Saving must lead to the cart list screen before the server's cart is read.
        assertEquals(CartListNewActivity.class.getName(), AppTestSupport.waitForStarted(order).getComponent().getClassName());
        // Reads the cart through the session key and takes the last albuminfo row, which this
        // helper treats as the newest book.
        JSONArray books = post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", "").getJSONArray("albuminfo");
        return books.getJSONObject(books.length() - 1);
    }

    /**
     * The cast means the id must name a TextView or one of its subclasses.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void simpleBookGoesFromTemplateToCart() throws Exception {
        // Category 100 shows a single template, so index 0 is the only choice.
        AlbumSizeSettingActivity size = template(templates(100, 1), 0, AlbumSizeSettingActivity.class);
        AppTestSupport.waitFor(() -> "19,000원".equals(text(size, R.id.tv_price)));
        AlbumSimpleEditActivity editor = fill(size, "여름 여행", AlbumSimpleEditActivity.class);
        AppTestSupport.assertShown(editor, R.id.li_PhotoName);
        editor.findViewById(R.id.btnTopRight).performClick();

        AlbumSizeCountActivity count = open(AlbumSizeCountActivity.class, AppTestSupport.waitForStarted(editor));
        // Plus raises the count from one to two: 2 × 19,000 = 38,000, and no added pages add 0,
        // which the cart row repeats as ordcnt 2 and price 38,000.
        count.findViewById(R.id.btn_Plus).performClick();
        assertEquals("38,000원 (19,000 + 0(추가페이지))", text(count, R.id.tvPrice));
        count.findViewById(R.id.btnTopRight).performClick();
        JSONObject book = upload(shadowOf(count).getNextStartedActivity());
        assertEquals("심플 포토북", book.getString("prdname"));
        assertEquals(2, book.getInt("ordcnt"));
        assertEquals("여름 여행 (8x8 하드커버 6p)", book.getString("option"));
        assertEquals(2 * 19000, book.getLong("price"));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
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
    public void nextWithoutACoverStaysOnTheTemplateList() {
        AlbumTemplateSelectActivity select = templates(100, 1);
        // Next with no template tapped must show the toast and start no activity.
        select.findViewById(R.id.btnTopRight).performClick();
        assertEquals("포토북커버를 선택하세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
