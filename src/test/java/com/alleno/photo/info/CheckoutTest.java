/*
 * Tests the delivery-input screen that the cart opens for a whole-cart order. Each test fills the
 * orderer fields and sets the address either by search or from a past order. It then picks coupons
 * and points and presses order. The order must start SmartXPayActivity, and the saved order is
 * read back through MyOrderDetail.asp. checkout expects exactly two cart rows, so each test adds
 * two rows before calling it.
 */
package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.dialog.DialogFindArea2;
import com.alleno.photo.payment.SmartXPayActivity;
import com.alleno.photo.ui.CouponRegisterDialog;
import com.alleno.photo.ui.CouponSelectDialog;
import com.alleno.photo.ui.OrderAddrHistoryDialog;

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

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest shown dialog of the given type, or a subclass of it, because the loop
     * keeps overwriting found. It returns null when none was shown.
     */
    static Dialog last(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = d;
        return found;
    }

    /**
     * Leaves the receiver and address fields for each test to set.
     */
    public static void typeOrderer(InputCarryInfoActivity in) {
        type(in, R.id.editOrderName, "홍길동");
        type(in, R.id.editOrderPhone1, "010");
        type(in, R.id.editOrderPhone2, "1234");
        type(in, R.id.editOrderPhone3, "5678");
        type(in, R.id.editOrderEmail1, "hong");
        type(in, R.id.editOrderEmail2, "test.example");
    }

    /** Orders the whole cart from the cart screen and opens the delivery input it hands on to. */
    static InputCarryInfoActivity checkout() {
        // The row count is fixed at two, so the cart must already hold two rows.
        CartListNewActivity cart = CartTest.openCart(2);
        cart.findViewById(R.id.btnSelectAllCart).performClick();
        InputCarryInfoActivity in = AppTestSupport.launch(InputCarryInfoActivity.class, AppTestSupport.waitForStarted(cart));
        // Waits until the delivery screen has loaded both cart rows before returning.
        AppTestSupport.waitFor(() -> in.m_vtCarts.size() == 2);
        return in;
    }

    @Test
    public void memberOrdersWithAFoundAddressAndACouponAndIsLeftUnpaid() throws Exception {
        String user = CartTest.session(true);
        // 2 x 150 + 2 x 200 = 700.
        CartTest.toCart("Print", 1, 2);     // 700
        CartTest.shopToCart(2, 2);          // 10,000
        InputCarryInfoActivity in = checkout();
        AppTestSupport.assertShown(in, R.id.layoutOrderTitle, R.id.editOrderName, R.id.editOrderPhone1, R.id.editOrderPhone2,
                R.id.editOrderPhone3, R.id.editOrderEmail1, R.id.editOrderEmail2, R.id.editRecvName, R.id.editRecvPhone1,
                R.id.editRecvPhone2, R.id.editRecvPhone3, R.id.editRecvTel1, R.id.editRecvTel2, R.id.editRecvTel3,
                R.id.editZipCode, R.id.editOrderDestAddr, R.id.editOrderDestAddr2, R.id.editMemo, R.id.editMileague);
        typeOrderer(in);
        // the address is still empty: the screen refuses the order
        in.findViewById(R.id.btnOrderOk).performClick();
        assertEquals("배송지 주소를 입력 하세요", ShadowToast.getTextOfLatestToast());

        // the zip code and street are found with DialogFindArea2
        long t = SystemClock.uptimeMillis();
        // The zip button gets a raw ACTION_DOWN touch at (1, 1) with down and event time both t,
        // instead of performClick.
        in.findViewById(R.id.btnZipCode).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DialogFindArea2 find = (DialogFindArea2) last(DialogFindArea2.class);
        ((EditText) find.findViewById(R.id.editKey)).setText("테헤란로");
        find.findViewById(R.id.btnFind).performClick();
        ListView found = find.findViewById(R.id.lstAddrs);
        // The search for the key gives two addresses.
        AppTestSupport.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        AppTestSupport.waitFor(() -> ((EditText) in.findViewById(R.id.editZipCode)).getText().toString().equals("06164"));
        type(in, R.id.editOrderDestAddr2, "3층");

        // a coupon is chosen
        in.findViewById(R.id.btnCouponSelect).performClick();
        ListView coupons = last(CouponSelectDialog.class).findViewById(R.id.listCouponSelect);
        // The first coupon in the list is taken.
        coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);

        in.findViewById(R.id.btnOrderOk).performClick();
        Intent pay = AppTestSupport.waitForStarted(in);
        assertEquals(SmartXPayActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = AppTestSupport.post("MyOrderDetail.asp", "OrderId", pay.getStringExtra("key_order_id"),
                "PrivateKey", GlobalStat.getInstance().getSessionKey(), "UserId", user);
        assertEquals("06164", order.getString("recpost"));
        // The stored order carries that coupon's 2,000 discount.
        assertEquals(2000, order.getLong("couponprice"));
    }

    @Test
    public void memberTakesAPastAddressRegistersACouponAndPaysPartWithPoints() throws Exception {
        String user = CartTest.session(true);   // a new member: 1,000 points and the WELCOME2000 coupon
        String key = GlobalStat.getInstance().getSessionKey();
        // A past order is built straight on the server: one accessory goes into a cart, the cart
        // into an order, and the order is sent with a full delivery address.
        String past = AppTestSupport.post("CartToOrder.asp", "PrivateKey", key, "CartNo", CartTest.shopToCart(2, 1), "UserId", user).getString("ordno");
        AppTestSupport.post("OrderSend.asp", "OrdNo", past, "PrivateKey", key, "UserId", user, "OrdName", "홍길동", "OrdMobile", "01012345678",
                "RecName", "김철수", "RecPost", "06164", "RecAddr", "서울특별시 강남구 테헤란로 521", "RecAddrDetail", "3층", "RecMobile", "01098765432", "DeliveryGB", "1");
        // Two cart rows again, for checkout: 700 of prints and 5,000 of accessory.
        CartTest.toCart("Print", 1, 2);     // 700
        CartTest.shopToCart(2, 1);          // 5,000
        InputCarryInfoActivity in = checkout();
        typeOrderer(in);

        // the delivery address of the past order, from OrderAddrHistoryDialog
        in.findViewById(R.id.radioRecvButton3).performClick();
        ListView addrs = last(OrderAddrHistoryDialog.class).findViewById(R.id.listAddrInfo);
        AppTestSupport.waitFor(() -> addrs.getAdapter().getCount() == 1);
        addrs.performItemClick(addrs.getAdapter().getView(0, null, addrs), 0, 0);
        assertEquals("06164", ((EditText) in.findViewById(R.id.editZipCode)).getText().toString());
        // The middle part of the past RecMobile 01098765432 lands in the second phone field.
        assertEquals("9876", ((EditText) in.findViewById(R.id.editRecvPhone2)).getText().toString());

        // a coupon code registered from the checkout, then chosen
        in.findViewById(R.id.btn_coupon_Register).performClick();
        Dialog reg = last(CouponRegisterDialog.class);
        ((EditText) reg.findViewById(R.id.text_coupon_number)).setText("PRINT10");
        reg.findViewById(R.id.btn_coupon_register1).performClick();
        // The list grows to two: the welcome coupon and the newly registered code.
        AppTestSupport.waitFor(() -> in.coupon_List.size() == 2);
        in.findViewById(R.id.btnCouponSelect).performClick();
        ListView coupons = last(CouponSelectDialog.class).findViewById(R.id.listCouponSelect);
        // Index 1 is the code registered just before.
        coupons.performItemClick(coupons.getAdapter().getView(1, null, coupons), 1, 1);

        // more points than the member holds are cut to the 1,000 held
        type(in, R.id.editMileague, "5000");
        assertEquals("보유적립금보다 사용적립금이 큽니다!", ShadowToast.getTextOfLatestToast());
        // A 5,000 entry is refused with a toast and the field is reset to the 1,000 held.
        assertEquals("1,000", ((EditText) in.findViewById(R.id.editMileague)).getText().toString());

        in.findViewById(R.id.btnOrderOk).performClick();
        String id = AppTestSupport.waitForStarted(in).getStringExtra("key_order_id");
        JSONObject order = AppTestSupport.post("MyOrderDetail.asp", "OrderId", id, "PrivateKey", key, "UserId", user);
        assertEquals("김철수", order.getString("recname"));
        // 70 is 10% of the 700 print total, not of the 5,700 order.
        assertEquals(70, order.getLong("couponprice"));
        assertEquals(1000, order.getLong("usesavedmoney"));
        // All 1,000 points were spent, so the balance is 0.
        assertEquals("0", AppTestSupport.post("MemberInfo.asp", "PrivateKey", key, "UserId", user).getString("point"));
    }
}
