/*
 * Checks that Coupon_Item reads a coupon JSON object from the server. coupon() builds one with
 * fixed fields and two used-product entries, and varies only the minimum price, the maximum
 * discount and the delivery flag. The test compares the parsed code, the product list size and the
 * description text for a limited and an unlimited coupon.
 */
package com.alleno.photo.item;

import com.alleno.photo.ShopTestRunner;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;


@RunWith(ShopTestRunner.class)
public class CouponItemTest {

    private static JSONObject coupon(String minprice, String maxprice, String deliverygb) throws Exception {
        return new JSONObject().put("couponname", "Welcome").put("couponcode", "C1")
                .put("totalcost", "0").put("realcost", "10").put("startday", "2026-01-01")
                .put("endday", "2026-12-31").put("deliverygb", deliverygb).put("minprice", minprice)
                .put("distype", "P").put("maxprice", maxprice).put("prdgb", "A").put("useprdcnt", 2)
                .put("useprd", new org.json.JSONArray()
                        .put(new JSONObject().put("prdnm", "Print"))
                        .put(new JSONObject().put("prdnm", "Album")));
    }

    @Test
    public void parsesTheServersCouponAndDescribesItsLimits() throws Exception {
        Coupon_Item item = new Coupon_Item(coupon("30000", "5000", "N"));
        assertEquals("C1", item.couponCode);
        assertEquals(2, item.usdprd.size());
        assertEquals("30000원이상 구매시 사용가능, 최대 5000원 할인", item.getDescriptionText());
        // With minprice and maxprice both 0 and deliverygb Y, the text reports no limit and
        // delivery included instead of price conditions.
        assertEquals("제한없음, 배송비 포함", new Coupon_Item(coupon("0", "0", "Y")).getDescriptionText());
    }
}
