package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.dialog.DialogFindArea2;
import com.alleno.photo.payment.SmartXPayActivity;
import com.alleno.photo.ui.CouponSelectDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShopTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Dialog last(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = d;
        return found;
    }

    /** Orders the whole cart from the cart screen and opens the delivery input it hands on to. */
    static InputCarryInfoActivity checkout() {
        CartListNewActivity cart = CartTest.openCart(2);
        cart.findViewById(R.id.btnSelectAllCart).performClick();
        InputCarryInfoActivity in = AppTestSupport.launch(InputCarryInfoActivity.class, AppTestSupport.waitForStarted(cart));
        AppTestSupport.waitFor(() -> in.m_vtCarts.size() == 2);
        return in;
    }

    @Test
    public void memberOrdersWithAFoundAddressAndACouponAndIsLeftUnpaid() throws Exception {
        String user = CartTest.session(true);
        CartTest.toCart("Print", 1, 2);     // 700
        CartTest.shopToCart(2, 2);          // 10,000
        InputCarryInfoActivity in = checkout();

        type(in, R.id.editOrderName, "홍길동");
        type(in, R.id.editOrderPhone1, "010");
        type(in, R.id.editOrderPhone2, "1234");
        type(in, R.id.editOrderPhone3, "5678");
        type(in, R.id.editOrderEmail1, "hong");
        type(in, R.id.editOrderEmail2, "test.example");
        // the address is still empty: the screen refuses the order
        in.findViewById(R.id.btnOrderOk).performClick();
        assertEquals("배송지 주소를 입력 하세요", ShadowToast.getTextOfLatestToast());

        // the zip code and street are found with DialogFindArea2
        long t = SystemClock.uptimeMillis();
        in.findViewById(R.id.btnZipCode).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DialogFindArea2 find = (DialogFindArea2) last(DialogFindArea2.class);
        ((EditText) find.findViewById(R.id.editKey)).setText("테헤란로");
        find.findViewById(R.id.btnFind).performClick();
        ListView found = find.findViewById(R.id.lstAddrs);
        AppTestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        AppTestSupport.waitFor(() -> ((EditText) in.findViewById(R.id.editZipCode)).getText().toString().equals("06164"));
        type(in, R.id.editOrderDestAddr2, "3층");

        // a coupon is chosen
        in.findViewById(R.id.btnCouponSelect).performClick();
        ListView coupons = last(CouponSelectDialog.class).findViewById(R.id.listCouponSelect);
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);

        in.findViewById(R.id.btnOrderOk).performClick();
        Intent pay = AppTestSupport.waitForStarted(in);
        assertEquals(SmartXPayActivity.class.getName(), pay.getComponent().getClassName());
        SmartXPayActivity p = AppTestSupport.launch(SmartXPayActivity.class, pay);
        assertTrue(((TextView) p.findViewById(R.id.txtPayMessage)).getText().toString().contains("결제되지 않았습니다"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());

        JSONObject order = CartTest.post("MyOrderDetail.asp", "OrderId", pay.getStringExtra("key_order_id"),
                "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", user);
        assertEquals("06164", order.getString("recpost"));
        assertEquals(2000, order.getLong("couponprice"));
        assertEquals("미결제", order.getString("paytype"));
    }
}
