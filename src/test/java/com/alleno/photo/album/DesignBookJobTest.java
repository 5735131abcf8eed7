package com.alleno.photo.album;

import static com.alleno.photo.album.PhotobookJobTest.text;
import static org.junit.Assert.assertEquals;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.PhotoGallery;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The design photobook from the main page's link: more photos than its pages hold add pages, and the book goes to the cart. */
@RunWith(ShopTestRunner.class)
public class DesignBookJobTest {

    @Before
    public void setUp() throws Exception {
        new PhotobookJobTest().setUp();
        PhotoGallery.photos("more", 4, 400, 300);
    }

    @Test
    public void babyBookTakesAddedPagesToTheCart() throws Exception {
        AlbumBunHalSizeSettingActivity size = PhotobookJobTest.template(PhotobookJobTest.templates(200, 2), 1, AlbumBunHalSizeSettingActivity.class);
        AppTestSupport.waitFor(() -> "9장".equals(text(size, R.id.tv_mincount)));
        assertEquals("32,000원", text(size, R.id.tv_price));
        AlbumBunHalEditActivity editor = PhotobookJobTest.fill(size, "우리 아기", AlbumBunHalEditActivity.class);
        editor.findViewById(R.id.btnTopRight).performClick();

        JSONObject book = PhotobookJobTest.upload(AppTestSupport.waitForStarted(editor));
        assertEquals("디자인 포토북", book.getString("prdname"));
        assertEquals("우리 아기 (10x10 하드커버 10p)", book.getString("option"));
        assertEquals(32000 + 4 * 1200, book.getLong("price"));
    }
}
