package com.alleno.photo.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accessories: the category list, the product's detail, the order setting, the cart. */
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

    @Test
    public void anAccessoryPickedFromItsListLandsInTheCart() throws Exception {
        Intent list = new Intent().putExtra("key_category", 100);
        AccessorySubListActivity a = AppTestSupport.launch(AccessorySubListActivity.class, list);
        GridView grid = a.findViewById(R.id.gridItems);
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.layoutItem).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FrameDetailActivity.class.getName(), detail.getComponent().getClassName());

        FrameDetailActivity d = AppTestSupport.launch(FrameDetailActivity.class, detail);
        AppTestSupport.waitFor(() -> "사진 보관 박스".equals(((TextView) d.findViewById(R.id.txtName)).getText().toString()));
        d.findViewById(R.id.btnSelect).performClick();
        Intent print = shadowOf(d).getNextStartedActivity();
        assertEquals(AccessoryPrintActivity.class.getName(), print.getComponent().getClassName());

        AccessoryPrintActivity p = AppTestSupport.launch(AccessoryPrintActivity.class, print);
        AppTestSupport.waitFor(() -> !p.isFinishing());
        p.findViewById(R.id.btnChangeColor).performClick();    // this box comes in one kind only
        assertEquals(p.getString(R.string.msg_one_option), ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.imgBtnPrintCountUp).performClick();
        p.findViewById(R.id.btnSaveCart).performClick();
        Intent cart = AppTestSupport.waitForStarted(p);
        assertEquals(CartListNewActivity.class.getName(), cart.getComponent().getClassName());
        JSONObject row = post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey()).getJSONArray("shopinfo").getJSONObject(0);
        assertEquals("사진 보관 박스", row.getString("prdname"));
        assertEquals(2, row.getInt("ordcnt"));
    }
}
