/*
 * Places a real order and then works through the order screens. order() adds one print entry and
 * one shop entry to the cart, turns them into an order, sends the buyer and delivery details, and
 * returns the order number. The test then follows that order from the history list to its detail
 * screen, the photo list and the cancel. The order of launches matters: a second detail screen is
 * opened before the cancel, so its own cancel reaches the server after the order is already
 * cancelled. A third screen, opened afterwards, shows the cancelled state. After each launch the
 * test waits for the screen's content before checking it.
 */
package com.alleno.photo.info;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;


@RunWith(ShopTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        AppTestSupport.setUp();
    }

    /** Two prints (3x5 and 4x6, 2 each) and one accessory, ordered as CartListNewActivity and InputCarryInfoActivity send them. */
    static String order(String user, String key) throws Exception {
        // The two cart numbers from CartTest are joined with a comma, so CartToOrder.asp makes a
        // single order covering both entries.
        String print = CartTest.toCart("Print", 1, 2);
        String shop = CartTest.shopToCart(2, 1);
        // The ordno in the reply is the order id that the history intent and the server's state
        // check are compared against below.
        String ordNo = AppTestSupport.post("CartToOrder.asp", "PrivateKey", key, "CartNo", print + "," + shop, "UserId", user).getString("ordno");
        // The send has to answer rt "success" before the number is returned, so a refused send
        // stops the test here and not later in the history screen.
        assertEquals("success", AppTestSupport.post("OrderSend.asp", "OrdNo", ordNo, "PrivateKey", key, "UserId", user, "OrdName", "홍길동",
                "OrdMobile", "01012345678", "OrdEmail", "hong@test.example", "RecName", "홍길동", "RecPost", "06164", "RecAddr", "서울특별시 강남구 테헤란로 521",
                "RecAddrDetail", "3층", "RecMobile", "01012345678", "DeliveryGB", "1", "CouponCode", "", "UsePoint", "0").getString("rt"));
        return ordNo;
    }

    @Test
    public void orderHistoryOpensAnOrderShowsAnItemAndCancelsIt() throws Exception {
        // The user id and the session key read next go to every server call in this test.
        String user = CartTest.session(true);
        String key = GlobalStat.getInstance().getSessionKey();
        String ordNo = order(user, key);

        OrderHistActivity hist = AppTestSupport.launch(OrderHistActivity.class, new Intent());
        ListView orders = hist.findViewById(R.id.lstOrderHist);
        // Waits until the list holds exactly the one order placed above.
        AppTestSupport.waitFor(() -> orders.getAdapter().getCount() == 1);
        // The order holds two cart entries, so the row's text names the first entry and counts the
        // one other.
        assertTrue(((TextView) orders.getAdapter().getView(0, null, orders).findViewById(android.R.id.text1)).getText().toString().contains("외 1건"));
        orders.performItemClick(null, 0, 0);
        Intent open = shadowOf(hist).getNextStartedActivity();
        // This same intent is reused for every detail screen launched below, so all of them show
        // this order.
        assertEquals(ordNo, open.getStringExtra("key_order_id"));

        OrderDetailActivity detail = AppTestSupport.launch(OrderDetailActivity.class, open);
        // The cancel button appearing is taken as the sign that the detail has loaded.
        AppTestSupport.waitFor(() -> detail.findViewById(R.id.btn_ordercancel) != null);
        // the order's item, payment and delivery blocks, one under another
        AppTestSupport.assertOnScreen(detail, R.id.btn_showDetail, R.id.btn_ordercancel, R.id.tv_RealPrice, R.id.tv_ReciverName);
        detail.findViewById(R.id.btn_showDetail).performClick();
        CartDetailPrintActivity photos = AppTestSupport.launch(CartDetailPrintActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView rows = photos.findViewById(R.id.lstDetail);
        // Two rows, one for each print size in the order.
        AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);

        // a second screen of the order, opened before the cancel
        OrderDetailActivity stale = AppTestSupport.launch(OrderDetailActivity.class, open);
        AppTestSupport.waitFor(() -> stale.findViewById(R.id.btn_ordercancel) != null);
        detail.findViewById(R.id.btn_ordercancel).performClick();
        // The cancel block hiding on the first screen shows that the server accepted the cancel.
        AppTestSupport.waitFor(() -> detail.findViewById(R.id.layoutOrderCancel).getVisibility() == View.GONE);
        // its cancel, refused by the server, shows the server's message and keeps the screen as it was
        int toasts = ShadowToast.shownToastCount();
        stale.findViewById(R.id.btn_ordercancel).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("이미 취소된 주문입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, stale.findViewById(R.id.layoutOrderCancel).getVisibility());
        // opened again, the cancelled order offers no second cancel
        OrderDetailActivity again = AppTestSupport.launch(OrderDetailActivity.class, open);
        AppTestSupport.waitFor(() -> again.findViewById(R.id.btn_showDetail) != null);
        assertEquals(View.GONE, again.findViewById(R.id.layoutOrderCancel).getVisibility());
        // Index 0 is the only order this user has, and the server's own list reports it as
        // cancelled.
        assertEquals("주문취소", AppTestSupport.post("MyOrderList.asp", "PrivateKey", key, "UserId", user).getJSONArray("orderinfo").getJSONObject(0).getString("state"));
    }
}
