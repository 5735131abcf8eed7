/*
 * Follows one accessory from the main page's link to the cart. The link opens the category list,
 * the first item's detail and the order screen. There the test picks a colour, raises the count
 * and saves. It checks both the cart screen's name line and the server's cart row. setUp starts a
 * new session, and the gallery is not installed because no photos are used.
 */
package com.alleno.photo.shop;

import static com.alleno.photo.AppTestSupport.post;
import static com.alleno.photo.PhotoGallery.followLink;
import static com.alleno.photo.PhotoGallery.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.alleno.photo.AccessoryPrintActivity;
import com.alleno.photo.AccessorySubListActivity;
import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.frame.FrameDetailActivity;
import com.alleno.photo.info.CartListNewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Accessories: the main page's link, the category list, the product's detail, the order setting and the cart. */
@RunWith(ShopTestRunner.class)
public class AccessoryJobTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        AppTestSupport.newSession();
    }

    @Test
    public void aStandInItsColourGoesFromTheMainPageToTheCart() throws Exception {
        // The link's result is the main page, whose next started screen is the category list.
        AccessorySubListActivity list = open(AccessorySubListActivity.class,
                shadowOf(followLink("stylephotoapp://order?groupcode=300&category=100")).getNextStartedActivity());
        GridView grid = list.findViewById(R.id.gridItems);
        // The adapter count and the laid-out children are waited for separately, since getChildAt
        // needs real views and not just data.
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        AppTestSupport.waitFor(() -> grid.getChildCount() == 2);
        AppTestSupport.assertShown(grid.getChildAt(0), R.id.layoutItem);    // the row's name, price and spec: the tap that opens the detail
        grid.getChildAt(0).findViewById(R.id.layoutItem).performClick();
        FrameDetailActivity detail = open(FrameDetailActivity.class, shadowOf(list).getNextStartedActivity());
        // The detail loads its data asynchronously; the name text shows it has arrived.
        AppTestSupport.waitFor(() -> "미니 포토 스탠드".equals(((TextView) detail.findViewById(R.id.txtName)).getText().toString()));
        detail.findViewById(R.id.btnSelect).performClick();

        AccessoryPrintActivity print = open(AccessoryPrintActivity.class, shadowOf(detail).getNextStartedActivity());
        // The order screen shows a dialog while it loads, and colour is tapped only after that
        // dialog has closed.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        print.findViewById(R.id.btnChangeColor).performClick();
        // Item 1 of the colour dialog is the second colour in its list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);     // 내추럴
        // One count-up takes the order from 1 to 2.
        print.findViewById(R.id.imgBtnPrintCountUp).performClick();
        print.findViewById(R.id.btnSaveCart).performClick();

        // the cart names the stand with its count and unit; the server keeps its colour and count
        CartListNewActivity cart = open(CartListNewActivity.class, AppTestSupport.waitForStarted(print));
        // The cart's name line may not exist until the list is built, so the test waits for the
        // view itself.
        AppTestSupport.waitFor(() -> cart.findViewById(R.id.txtPrdNameAndCount) != null);
        assertEquals("미니 포토 스탠드 2개", ((TextView) cart.findViewById(R.id.txtPrdNameAndCount)).getText().toString());
        // The stand's row is the first entry in the cart list's shopinfo array, read with the
        // session key.
        JSONObject row = post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey()).getJSONArray("shopinfo").getJSONObject(0);
        // Joining the name, option and count checks all three at once against the colour and the
        // count set above.
        assertEquals("미니 포토 스탠드 내추럴 2", row.getString("prdname") + " " + row.getString("option") + " " + row.getInt("ordcnt"));
    }
}
