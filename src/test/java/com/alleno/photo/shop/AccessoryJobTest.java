package com.alleno.photo.shop;

import static com.alleno.photo.PhotoGallery.followLink;
import static com.alleno.photo.PhotoGallery.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alleno.photo.AccessoryPrintActivity;
import com.alleno.photo.AccessorySubListActivity;
import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.frame.FrameDetailActivity;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.CartLoginActivity;
import com.alleno.photo.info.CheckoutTest;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.info.NonAccountLoginActivity;
import com.alleno.photo.payment.SmartXPayActivity;
import com.alleno.photo.ui.OrderCountChangeDialog;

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

/** Accessories: the main page's link, the category list, the product's detail, the order setting, the cart and a guest's order. */
@RunWith(ShopTestRunner.class)
public class AccessoryJobTest {
    static final String API = "https://app.printshop.example:8443/API2/";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        GlobalStat.getInstance().setSessionKey(post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(RuntimeEnvironment.getApplication(), 0);
    }

    static JSONObject post(String page, String... kv) throws Exception {
        List<NameValuePair> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        Context c = RuntimeEnvironment.getApplication();
        return new JSONObject(Utils.postHttpSSL_euckr(c, API + page, l)).getJSONObject("paramset");
    }

    /** The cart's first row's name and count, once the list shows it. */
    static String cartLine(Activity cart) {
        AppTestSupport.waitFor(() -> cart.findViewById(R.id.txtPrdNameAndCount) != null);
        return ((TextView) cart.findViewById(R.id.txtPrdNameAndCount)).getText().toString();
    }

    @Test
    public void aGuestOrdersAStandInItsColourFromTheMainPage() throws Exception {
        AccessorySubListActivity list = open(AccessorySubListActivity.class,
                shadowOf(followLink("stylephotoapp://order?groupcode=300&category=100")).getNextStartedActivity());
        GridView grid = list.findViewById(R.id.gridItems);
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layoutItem).performClick();
        FrameDetailActivity detail = open(FrameDetailActivity.class, shadowOf(list).getNextStartedActivity());
        AppTestSupport.waitFor(() -> "미니 포토 스탠드".equals(((TextView) detail.findViewById(R.id.txtName)).getText().toString()));
        detail.findViewById(R.id.btnSelect).performClick();

        AccessoryPrintActivity print = open(AccessoryPrintActivity.class, shadowOf(detail).getNextStartedActivity());
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        print.findViewById(R.id.btnChangeColor).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);     // 내추럴
        print.findViewById(R.id.imgBtnPrintCountUp).performClick();
        print.findViewById(R.id.btnSaveCart).performClick();

        // the cart names the stand with its count and unit, also after the count changes
        CartListNewActivity cart = open(CartListNewActivity.class, AppTestSupport.waitForStarted(print));
        assertEquals("미니 포토 스탠드 2개", cartLine(cart));
        cart.findViewById(R.id.btn_Right).performClick();
        OrderCountChangeDialog count = (OrderCountChangeDialog) ShadowDialog.getLatestDialog();
        count.findViewById(R.id.btn_plus).performClick();
        count.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.waitFor(() -> !count.isShowing());
        assertEquals("미니 포토 스탠드 3개", cartLine(cart));
        cart = AppTestSupport.launch(CartListNewActivity.class, new Intent());
        assertEquals("미니 포토 스탠드 3개", cartLine(cart));

        // the guest orders it: the cart's login choice, the guest's name and e-mail, the delivery form
        cart.findViewById(R.id.btnSelectAllCart).performClick();
        Intent login = AppTestSupport.waitForStarted(cart);
        CartLoginActivity choice = open(CartLoginActivity.class, login);
        choice.findViewById(R.id.btnCartNonAccount).performClick();
        Intent guestIntent = shadowOf(choice).getNextStartedActivity();
        NonAccountLoginActivity guest = open(NonAccountLoginActivity.class, guestIntent);
        ((EditText) guest.findViewById(R.id.Text_Name)).setText("손님");
        ((EditText) guest.findViewById(R.id.Text_Email)).setText("guest@test.example");
        guest.findViewById(R.id.nonacc_btn_Login).performClick();
        shadowOf(choice).receiveResult(guestIntent, shadowOf(guest).getResultCode(), shadowOf(guest).getResultIntent());
        shadowOf(cart).receiveResult(login, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        InputCarryInfoActivity in = open(InputCarryInfoActivity.class, AppTestSupport.waitForStarted(cart));
        AppTestSupport.waitFor(() -> ((TextView) in.findViewById(R.id.txtOrderList)).getText().toString().contains("총 1개 | 15,000원"));
        CheckoutTest.typeOrderer(in);
        CheckoutTest.type(in, R.id.editZipCode, "06164");
        CheckoutTest.type(in, R.id.editOrderDestAddr, "서울특별시 강남구 테헤란로 521");
        CheckoutTest.type(in, R.id.editOrderDestAddr2, "3층");
        in.findViewById(R.id.btnOrderOk).performClick();
        Intent sent = AppTestSupport.waitForStarted(in);
        assertEquals(SmartXPayActivity.class.getName(), sent.getComponent().getClassName());
        JSONObject item = post("MyOrderDetail.asp", "OrderId", sent.getStringExtra("key_order_id"), "PrivateKey", GlobalStat.getInstance().getSessionKey())
                .getJSONArray("prdinfo").getJSONObject(0);
        assertEquals("미니 포토 스탠드 내추럴 3", item.getString("prdnm") + " " + item.getString("option") + " " + item.getInt("ordcnt"));
    }
}
