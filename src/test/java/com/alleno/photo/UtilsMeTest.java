package com.alleno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;

/** The stored login and the counters that the menus and cart badges show. */
@RunWith(ShopTestRunner.class)
public class UtilsMeTest {

    @Test
    public void logoutClearsTheStoredLoginAndTheCounters() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A fresh install still counts as auto login on, so IntroActivity relogs a stored id.
        assertTrue(UtilsMe.getUserAutoLogin(ctx));
        UtilsMe.setUserID(ctx, "kim");
        UtilsMe.setUserKey(ctx, "k-1");
        UtilsMe.setUserExpDay(ctx, "20261231");
        UtilsMe.setUserLoginType(ctx, 1);
        UtilsMe.setUserPoint(ctx, "1200");
        UtilsMe.setNewCartCount(3);
        UtilsMe.setCouponCount(2);
        UtilsMe.setNoticeCount(1);

        UtilsMe.deleteUserInfo(ctx);
        assertEquals("", UtilsMe.getUserID(ctx));
        assertEquals("", UtilsMe.getUserKey(ctx));
        assertEquals("", UtilsMe.getUserExpDay(ctx));
        assertEquals(0, UtilsMe.getUserLoginType(ctx));
        assertEquals("0", UtilsMe.getUserPoint(ctx));
        assertEquals(0, UtilsMe.getNewCartCount());
        assertEquals(0, UtilsMe.getCouponCount());
        assertEquals(0, UtilsMe.getNoticeCount());
    }
}
