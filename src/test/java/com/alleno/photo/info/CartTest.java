/*
 * Drives the cart screens against the shop server. The helpers open a session, which may sign up a
 * member. They fill carts straight through the server's upload, to-cart and shop endpoints, then
 * open CartListNewActivity once its print and accessory lists hold the expected number of rows.
 * The tests press row buttons, dialogs and checkboxes, then compare the shown totals with sums
 * worked out from the server's prices. Some results are also checked with a fresh CartList or
 * Order request. Every helper reads the session key from GlobalStat and the user id from UtilsMe,
 * so session must run before toCart or shopToCart.
 */
package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static com.alleno.photo.AppTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.R;
import com.alleno.photo.ui.OrderCountChangeDialog;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShopTestRunner.class)
public class CartTest {
    @Before
    public void setUp() {
        // Resets the shared app test state before each test, so a session or cart from one test
        // cannot reach the next.
        AppTestSupport.setUp();
    }

    /** A new session, and when member is true a new member, joined from the login screen's sign-up button (which signs the member in): returns the member's id. */
    static String session(boolean member) throws Exception {
        AppTestSupport.newSession();
        // A guest session stops here, so callers that pass false get null instead of an id.
        if (!member) return null;
        // nanoTime makes each sign-up email distinct, so the sign-up never meets an id that is
        // already taken.
        String id = "u" + System.nanoTime() + "@test.example";
        AppTestSupport.waitForStarted(MemberTest.signUp(id, "pw1234", "홍길동"));
        // Type 1 is the signed-in member state; MemberTest expects 0 after a log out and 2 after a
        // guest entry.
        assertEquals(1, UtilsMe.getUserLoginType(RuntimeEnvironment.getApplication()));
        return id;
    }

    /** Puts one print order of the given kind (Print, Polaroid, Square) with one photo per size id into the cart. */
    static String toCart(String kind, int... sizeIds) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // A 60x90 JPEG is rewritten into the cache dir on each call and sent as the file part of
        // every upload in the loop.
        File f = new File(c.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // cartNo starts empty for the first upload, and each later upload sends the number the
        // previous reply gave. For toCart("Print", 1, 2), the second upload carries the first
        // reply's cartno, so both photos join one cart row.
        String key = GlobalStat.getInstance().getSessionKey(), cartNo = "";
        for (int size : sizeIds) {
            // the product screens' upload request (Utils.postHttpImg's multipart form) over the app's SSL client
            MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            form.addPart("PrivateKey", new StringBody(key));
            form.addPart("CartNo", new StringBody(cartNo));
            form.addPart("SizeId", new StringBody(String.valueOf(size)));
            // Every photo is ordered twice; the tests' totals rest on this, e.g. 2 x 150 + 2 x 200
            // = 700 for sizes 1 and 2.
            form.addPart("OrdCnt", new StringBody("2"));
            form.addPart("FileName", new FileBody(f));
            HttpPost req = new HttpPost(AppTestSupport.API + kind + "Upload.asp");
            req.setEntity(form);
            HttpResponse res = Utils.getNewHttpClient().execute(req);
            // A reply without paramset.cartno throws JSONException, which fails the calling test.
            cartNo = new JSONObject(EntityUtils.toString(res.getEntity())).getJSONObject("paramset").getString("cartno");
        }
        String user = UtilsMe.getUserID(c);
        // The upload-end request is sent before the to-cart request, and only the latter's rt is
        // checked, which must be success.
        post(kind + "UploadEnd.asp", "CartNo", cartNo, "PrivateKey", key, "UserId", user);
        assertEquals("success", post(kind + "ToCart.asp", "CartNo", cartNo, "PrivateKey", key, "UserID", user).getString("rt"));
        return cartNo;
    }

    /**
     * Adds accessory pidx with the given count and a fixed option, and returns the server's cart
     * number; the tests price pidx 2 at 5,000 each.
     */
    static String shopToCart(int pidx, int count) throws Exception {
        String key = GlobalStat.getInstance().getSessionKey(), user = UtilsMe.getUserID(RuntimeEnvironment.getApplication());
        return post("ShopToCart.asp", "PrivateKey", key, "PIdx", String.valueOf(pidx), "OrdCnt", String.valueOf(count), "Option", "화이트", "UserId", user).getString("cartno");
    }

    /**
     * rows counts cart rows, not photos: a print uploaded with two size ids is one row. Waiting
     * for the total price view as well lets callers read totals as soon as this returns.
     */
    static CartListNewActivity openCart(int rows) {
        CartListNewActivity a = AppTestSupport.launch(CartListNewActivity.class, new Intent());
        AppTestSupport.waitFor(() -> a.m_vtPrintCarts.size() + a.m_vtAccessoryCarts.size() == rows && a.findViewById(R.id.text_total_price) != null);
        return a;
    }

    /** The row of the cart list whose name text starts with the given product name. */
    static View row(Activity a, String name) {
        ViewGroup list = a.findViewById(R.id.layoutCartList);
        // Matches by prefix because the name text also carries the count, e.g. a name followed by
        // " 11개". The first matching child wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txtPrdNameAndCount);
            if (t != null && t.getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        // Fails the test and names the row that was not found.
        throw new AssertionError("no row " + name);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void memberCartShowsTotalsChangesACountDeletesAndOpensADetail() throws Exception {
        session(true);
        toCart("Print", 1, 2);          // 2 x 150 + 2 x 200
        toCart("Polaroid", 11);         // 2 x 300
        shopToCart(2, 12);              // 12 x 5,000
        // Three rows: two print orders and one accessory.
        CartListNewActivity a = openCart(3);
        // Print total: 2 x 150 + 2 x 200 + 2 x 300 = 1,300.
        assertEquals("1,300원", text(a, R.id.text_totalPrint));
        // Adding the accessory's 12 x 5,000 = 60,000 gives 61,300, so all rows start out counted.
        assertEquals("61,300원", text(a, R.id.text_total_price));

        // the accessory's count goes from 12 to 11, its unit kept
        row(a, "미니 포토 스탠드").findViewById(R.id.btn_Right).performClick();
        // btn_Right shows the count dialog, which is then the latest shown dialog.
        OrderCountChangeDialog dlg = (OrderCountChangeDialog) ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_minus).performClick();
        dlg.findViewById(R.id.btn_ok).performClick();
        // The row is read only once the dialog has closed.
        AppTestSupport.waitFor(() -> !dlg.isShowing());
        assertEquals("미니 포토 스탠드 11개", ((TextView) row(a, "미니 포토 스탠드").findViewById(R.id.txtPrdNameAndCount)).getText().toString());
        // 61,300 - 5,000 = 56,300 for one fewer accessory.
        assertEquals("56,300원", text(a, R.id.text_total_price));
        // The server's first shopinfo entry holds 11, so the change was stored and not only drawn.
        assertEquals(11, post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", UtilsMe.getUserID(a))
                .getJSONArray("shopinfo").getJSONObject(0).getInt("ordcnt"));

        // a print's detail shows its two photos
        row(a, "사진인화").findViewById(R.id.btn_Left).performClick();
        // The shadow records the started intent without opening the screen, so the detail activity
        // is launched by hand.
        Intent detail = shadowOf(a).getNextStartedActivity();
        CartDetailPrintActivity d = AppTestSupport.launch(CartDetailPrintActivity.class, detail);
        ListView photos = d.findViewById(R.id.lstDetail);
        // One list item per uploaded size id: 1 and 2.
        AppTestSupport.waitFor(() -> photos.getAdapter().getCount() == 2);
        assertTrue(photos.getAdapter().getView(1, null, photos).findViewById(R.id.txtDetailInfo) instanceof TextView);
        assertTrue(((TextView) photos.getAdapter().getView(1, null, photos).findViewById(R.id.txtDetailInfo)).getText().toString().startsWith("4x6"));

        // only the prints stay checked, and they are deleted: the redrawn accessory keeps its new count
        ((CheckBox) row(a, "미니 포토 스탠드").findViewById(R.id.checkBox)).performClick();
        ((CheckBox) row(a, "폴라로이드").findViewById(R.id.checkBox)).performClick();
        a.findViewById(R.id.btnDeleteCart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, only the polaroid is left in the print list.
        AppTestSupport.waitFor(() -> a.m_vtPrintCarts.size() == 1);
        View stand = row(a, "미니 포토 스탠드");
        // The accessory keeps its stored count: 11 x 5,000 = 55,000.
        assertEquals("미니 포토 스탠드 11개 55,000원", ((TextView) stand.findViewById(R.id.txtPrdNameAndCount)).getText() + " "
                + ((TextView) stand.findViewById(R.id.txtSpec)).getText());
        // Two cart rows remain on the server: the polaroid and the accessory.
        assertEquals(2, post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", UtilsMe.getUserID(a)).getInt("cartcnt"));

        // ordering with nothing checked (the others were unticked above) is refused on the screen
        a.findViewById(R.id.btnSelectCart).performClick();
        assertEquals("주문하실 상품을 선택해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void guestOrderGoesThroughCartLoginToDeliveryInput() throws Exception {
        session(false);
        toCart("Print", 1, 3);
        toCart("Square", 21);
        CartListNewActivity a = openCart(2);
        // In a guest session, ordering everything starts CartLoginActivity first.
        a.findViewById(R.id.btnSelectAllCart).performClick();
        Intent login = AppTestSupport.waitForStarted(a);
        assertEquals(CartLoginActivity.class.getName(), login.getComponent().getClassName());

        CartLoginActivity l = AppTestSupport.launch(CartLoginActivity.class, login);
        l.findViewById(R.id.btnCartNonAccount).performClick();
        Intent guestIntent = shadowOf(l).getNextStartedActivity();
        NonAccountLoginActivity g = AppTestSupport.launch(NonAccountLoginActivity.class, guestIntent);
        ((EditText) g.findViewById(R.id.Text_Name)).setText("손님");
        ((EditText) g.findViewById(R.id.Text_Email)).setText("guest@test.example");
        g.findViewById(R.id.nonacc_btn_Login).performClick();
        shadowOf(l).receiveResult(guestIntent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertTrue(l.isFinishing());
        shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());

        // With the guest entered, the cart hands on to InputCarryInfoActivity with the new order
        // number.
        Intent carry = AppTestSupport.waitForStarted(a);
        assertEquals(InputCarryInfoActivity.class.getName(), carry.getComponent().getClassName());
        JSONObject order = post("Order.asp", "ordno", carry.getStringExtra("key_order_no"), "PrivateKey", GlobalStat.getInstance().getSessionKey());
        // One prdinfo entry per cart row, not per photo.
        assertEquals(2, order.getJSONArray("prdinfo").length());
        // Print sizes 1 and 3 at two each plus the square at two: 300 + 1,000 + 600 = 1,900.
        assertEquals(2 * 150 + 2 * 500 + 2 * 300, order.getLong("tordcost"));
    }

    @Test
    public void countChangedOnAnUntickedRowIsAddedOnceWhenTickedAgain() throws Exception {
        session(false);
        toCart("Print", 1);             // 2 x 150
        shopToCart(2, 2);               // 2 x 5,000
        CartListNewActivity a = openCart(2);
        // 2 x 150 + 2 x 5,000 = 10,300.
        assertEquals("10,300원", text(a, R.id.text_total_price));

        // the accessory unticked, its count raised from 2 to 3, then ticked again
        ((CheckBox) row(a, "미니 포토 스탠드").findViewById(R.id.checkBox)).performClick();
        // The unticked accessory leaves only the print's 300.
        assertEquals("300원", text(a, R.id.text_total_price));
        row(a, "미니 포토 스탠드").findViewById(R.id.btn_Right).performClick();
        OrderCountChangeDialog dlg = (OrderCountChangeDialog) ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_plus).performClick();
        dlg.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.waitFor(() -> !dlg.isShowing());
        // A count change on an unticked row must not reach the total.
        assertEquals("300원", text(a, R.id.text_total_price));
        ((CheckBox) row(a, "미니 포토 스탠드").findViewById(R.id.checkBox)).performClick();

        // the total is what the two rows add up to: 300 + 3 x 5,000
        assertEquals("15,000원", ((TextView) row(a, "미니 포토 스탠드").findViewById(R.id.txtSpec)).getText().toString());
        // Ticking adds the new 15,000 once, giving 15,300.
        assertEquals("15,300원", text(a, R.id.text_total_price));
    }
}
