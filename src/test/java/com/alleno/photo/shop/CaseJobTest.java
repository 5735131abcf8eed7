package com.alleno.photo.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.MainMenuActivity;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.phonecase.CaseDetailActivity;
import com.alleno.photo.phonecase.CaseModelListActivity;
import com.alleno.photo.phonecase.CasePreviewActivity;
import com.alleno.photo.phonecase.CasePrintCartActivity;
import com.alleno.photo.phonecase.CaseUploadActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Phone cases: the main page's case, a phone model and a layout, the finished case picture uploaded, the cart. */
@RunWith(ShopTestRunner.class)
public class CaseJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        GlobalStat.getInstance().setSessionKey(AccessoryJobTest.post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(RuntimeEnvironment.getApplication(), 0);
        PrintContents.lstPrintFiles.clear();
    }

    @Test
    public void aCaseForAPhoneModelIsUploadedAndPutInTheCart() throws Exception {
        MainMenuActivity menu = AppTestSupport.launch(MainMenuActivity.class, new Intent());
        WebView web = menu.findViewById(R.id.content_frame);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://order?groupcode=600&category=100");
        CaseDetailActivity d = AppTestSupport.launch(CaseDetailActivity.class, shadowOf(menu).getNextStartedActivity());
        AppTestSupport.waitFor(() -> "하드 폰케이스".equals(FrameJobTest.text(d, R.id.txtName)));
        d.findViewById(R.id.btnSelect).performClick();
        Intent models = shadowOf(d).getNextStartedActivity();

        CaseModelListActivity m = AppTestSupport.launch(CaseModelListActivity.class, models);
        GridView grid = m.findViewById(R.id.gvModel);
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);    // the first maker's first model
        assertEquals("갤럭시 S24", FrameJobTest.text(m, R.id.tv_phoneModel_select));
        m.findViewById(R.id.btnTopRight).performClick();
        assertEquals("분할레이아웃을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1, 1);
        m.findViewById(R.id.btnTopRight).performClick();
        assertEquals("재고가 없습니다.", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        m.findViewById(R.id.btnTopRight).performClick();
        Intent preview = shadowOf(m).getNextStartedActivity();
        assertEquals(CasePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // The preview's layout templates are not in the project, so the case picture it saves is
        // written here and the upload started with the extras the preview gives.
        File picture = new File(GlobalConst.PHONECASE_DIR, "case1.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(350, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PrintContents.PrintFile pf = new PrintContents.PrintFile();
        pf.setImagePathInfo(picture.getPath());
        PrintContents.lstPrintFiles.add(pf);
        Intent upload = new Intent().putExtra("key_pidx", GlobalStat.mPhoneCaseInfoParam.pidx)
                .putExtra("CaseOption", preview.getStringExtra("CaseOption")).putExtra("UploadFile", picture.getPath());
        CaseUploadActivity u = AppTestSupport.launch(CaseUploadActivity.class, upload);
        Intent order = AppTestSupport.waitForStarted(u);
        assertEquals(CasePrintCartActivity.class.getName(), order.getComponent().getClassName());

        CasePrintCartActivity c = AppTestSupport.launch(CasePrintCartActivity.class, order);
        ListView rows = c.findViewById(R.id.lstCart);
        assertEquals(2, rows.getAdapter().getCount());    // the case and the totals
        c.findViewById(R.id.btnSaveCart).performClick();
        Intent cart = AppTestSupport.waitForStarted(c);
        assertEquals(CartListNewActivity.class.getName(), cart.getComponent().getClassName());
        JSONObject row = AccessoryJobTest.post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey()).getJSONArray("phoneinfo").getJSONObject(0);
        assertEquals("하드 폰케이스", row.getString("prdname"));
        assertEquals(13000, row.getLong("price"));
    }
}
