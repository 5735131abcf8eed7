package com.alleno.photo.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.CropNewActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.MainMenuActivity;
import com.alleno.photo.R;
import com.alleno.photo.ShopTestRunner;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.frame.FrameDetailActivity;
import com.alleno.photo.frame.FramePrintCartActivity;
import com.alleno.photo.frame.FramePrintSettingActivity;
import com.alleno.photo.frame.FramePrintUploadActivity;
import com.alleno.photo.Utils;
import com.alleno.photo.info.CartListNewActivity;
import com.alleno.photo.info.InputCarryInfoActivity;
import com.alleno.photo.ui.LoginDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Frames: the main page's frame, its option, the photos the gallery hands on, the framed preview, the upload, the cart. */
@RunWith(ShopTestRunner.class)
public class FrameJobTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        UtilsMe.initStorage();
        GlobalStat.getInstance().setSessionKey(AccessoryJobTest.post("SessionKey.asp").getString("privatekey"));
        UtilsMe.setUserLoginType(RuntimeEnvironment.getApplication(), 0);
        PrintContents.lstPrintFiles.clear();
    }

    /** A photo as the gallery hands it on: a JPEG in the phone's pictures, in the shared print list. */
    static void galleryPicked(long thumbId, int w, int h) throws Exception {
        File f = new File(GlobalConst.ROOT_DIR + "/DCIM/Camera/p" + thumbId + ".jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        PrintContents.PrintFile pf = new PrintContents.PrintFile();
        pf.m_lThumbnailId = thumbId;
        pf.setImagePathInfo(f.getPath());
        PrintContents.lstPrintFiles.add(pf);
    }

    /** The upload screens' multipart request: the form's fields and the photo as FileName; answers the paramset. */
    static JSONObject upload(String page, File photo, String... kv) throws Exception {
        MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (int i = 0; i < kv.length; i += 2) form.addPart(kv[i], new StringBody(kv[i + 1], java.nio.charset.Charset.forName("euc-kr")));
        form.addPart("FileName", new FileBody(photo));
        HttpPost req = new HttpPost(AccessoryJobTest.API + page);
        req.setEntity(form);
        return new JSONObject(EntityUtils.toString(Utils.getNewHttpClient().execute(req).getEntity(), "euc-kr")).getJSONObject("paramset");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFrameFromTheMainPageIsFramedUploadedAndPutInTheCart() throws Exception {
        MainMenuActivity menu = AppTestSupport.launch(MainMenuActivity.class, new Intent());
        WebView web = menu.findViewById(R.id.content_frame);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "stylephotoapp://order?groupcode=200&category=100&pidx=1");
        FrameDetailActivity d = AppTestSupport.launch(FrameDetailActivity.class, shadowOf(menu).getNextStartedActivity());
        LinearLayout options = d.findViewById(R.id.optionLayout);
        AppTestSupport.waitFor(() -> "원목 액자".equals(text(d, R.id.txtName)) && options.getChildCount() == 1);

        d.findViewById(R.id.btnSelect).performClick();        // no option yet
        assertEquals("옵션을 선택해주십시오.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        ((Spinner) options.getChildAt(0)).setSelection(1);
        d.findViewById(R.id.btnSelect).performClick();
        Intent gallery = shadowOf(d).getNextStartedActivity();
        assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());

        // the gallery hands on its pick with these extras
        galleryPicked(9001, 300, 400);
        galleryPicked(9002, 400, 300);
        Intent setting = new Intent().putExtra("key_pidx", gallery.getIntExtra("key_pidx", -1))
                .putExtra("key_tidx", gallery.getIntExtra("key_tidx", 0)).putExtra("key_size_id", gallery.getIntExtra("key_size_id", 0));
        FramePrintSettingActivity s = AppTestSupport.launch(FramePrintSettingActivity.class, setting);
        GridView grid = s.findViewById(R.id.gridList);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("8x10 원목", PrintContents.lstPrintFiles.get(0).m_strOptionName);
        // the first photo trimmed as tapped: the crop keeps the frame's window ratio
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_crop).performClick();
        Intent trim = shadowOf(s).getNextStartedActivity();
        CropNewActivity crop = AppTestSupport.launch(CropNewActivity.class, trim);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the cropper sets its own size while being laid out; a device lays it out again next frame
        crop.findViewById(R.id.cropImageView).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        crop.findViewById(R.id.btnTopRight).performClick();
        Bitmap cut = BitmapFactory.decodeFile(trim.getStringExtra("key_dst_path"));
        assertEquals((double) trim.getIntExtra("ratioX", 0) / trim.getIntExtra("ratioY", 0), (double) cut.getWidth() / cut.getHeight(), 0.02);
        shadowOf(s).receiveResult(trim, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgBtnPrintCountUp).performClick();
        s.findViewById(R.id.btnTopRight).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent upload = AppTestSupport.waitForStarted(s);
        assertEquals(FramePrintUploadActivity.class.getName(), upload.getComponent().getClassName());

        FramePrintUploadActivity u = AppTestSupport.launch(FramePrintUploadActivity.class, upload);
        Intent order = AppTestSupport.waitForStarted(u);
        assertEquals(FramePrintCartActivity.class.getName(), order.getComponent().getClassName());

        FramePrintCartActivity c = AppTestSupport.launch(FramePrintCartActivity.class, order);
        ListView rows = c.findViewById(R.id.lstCart);
        AppTestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getCount());    // two frames and the totals
        assertEquals("45,000", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txtPrintMoney)).getText().toString());
        c.findViewById(R.id.btnSaveCart).performClick();
        Intent cart = AppTestSupport.waitForStarted(c);
        assertEquals(CartListNewActivity.class.getName(), cart.getComponent().getClassName());
        JSONObject row = AccessoryJobTest.post("CartList.asp", "PrivateKey", GlobalStat.getInstance().getSessionKey()).getJSONArray("frameinfo").getJSONObject(0);
        assertEquals("원목 액자", row.getString("prdname"));
        assertEquals(45000, row.getLong("price"));
    }

    @Test
    public void uploadedFramesAreOrderedDirectlyByAGuest() throws Exception {
        galleryPicked(9003, 300, 400);
        String key = GlobalStat.getInstance().getSessionKey(), photo = PrintContents.lstPrintFiles.get(0).m_strFullPath;
        assertEquals("없는 옵션입니다.", upload("FrameUpload.asp", new File(photo), "PrivateKey", key, "PIdx", "1", "Option", "9x9", "OrdCnt", "1").getString("rtmsg"));
        String cartNo = upload("FrameUpload.asp", new File(photo), "PrivateKey", key, "PIdx", "1", "Option", "5x7 원목", "OrdCnt", "2").getString("cartno");

        FramePrintCartActivity c = AppTestSupport.launch(FramePrintCartActivity.class, new Intent().putExtra("key_cart_no", cartNo));
        ListView rows = c.findViewById(R.id.lstCart);
        AppTestSupport.waitFor(() -> rows.getAdapter() != null);
        c.findViewById(R.id.btnGoOrder).performClick();
        ((LoginDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_NonAccount).performClick();
        Intent carry = AppTestSupport.waitForStarted(c);
        assertEquals(InputCarryInfoActivity.class.getName(), carry.getComponent().getClassName());
        JSONObject order = AccessoryJobTest.post("Order.asp", "ordno", carry.getStringExtra("key_order_no"), "PrivateKey", key);
        assertEquals(30000, order.getLong("tordcost"));
    }
}
