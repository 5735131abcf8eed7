package com.alleno.photo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.alleno.photo.AppTestSupport;
import com.alleno.photo.CropRotateActivity;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.R;
import com.alleno.photo.RotateActivity;
import com.alleno.photo.RotateNewActivity;
import com.alleno.photo.ShopTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The photo tools the editors open for a result: crop, rotate and filter one photo. */
@RunWith(ShopTestRunner.class)
public class PhotoToolsTest {
    private File src, dst;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        src = new File(dir, "photo.jpg");
        dst = new File(dir, "edited.jpg");
        Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(src)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Opens a tool with the caller's extras and lets its layout handlers run. */
    private <T extends Activity> T open(Class<T> tool, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), tool)
                .putExtra("key_src_path", "file://" + src.getPath()).putExtra("key_dst_path", dst.getPath());
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Float) intent.putExtra((String) extras[i], (Float) extras[i + 1]);
            else intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
        }
        T a = AppTestSupport.launch(tool, intent);
        settle(a);
        return a;
    }

    /** Runs the looper over the screen's delayed handlers and animations, then lays the cropper out
     *  again as the next frame on a device does (it sets its own size while being laid out). */
    private static void settle(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View cropper = a.findViewById(R.id.cropImageView);
        (cropper != null ? cropper : a.getWindow().getDecorView()).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void cropScreenTurnsThePhotoAndWritesTheFixedRatioWindow() {
        // the print size screen's trimming of a landscape photo for 3.5x5: ratio 10:7, turned once to the right
        CropRotateActivity crop = open(CropRotateActivity.class, "ratioX", 10, "ratioY", 7, "rotation", 0);
        crop.findViewById(R.id.btn_rotate_right).performClick();
        settle(crop);
        crop.findViewById(R.id.btnTopRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(dst.getPath(), shadowOf(crop).getResultIntent().getStringExtra("key_dst_path"));
        // the widest 10:7 window across the turned (now upright) photo, cut from the picture shown
        Bitmap out = BitmapFactory.decodeFile(dst.getPath());
        View shown = crop.findViewById(R.id.cropImageView);
        assertTrue(shown.getHeight() > shown.getWidth());
        assertEquals(shown.getWidth(), out.getWidth(), 2);
        assertEquals(10 / 7.0, (double) out.getWidth() / out.getHeight(), 0.05);
    }

    @Test
    public void rotateScreensTurnAndFlipThePhotoAndWriteIt() {
        for (Class<? extends Activity> tool : List.of(RotateActivity.class, RotateNewActivity.class)) {
            dst.delete();
            Activity rotate = open(tool, "key_file_idx", 1);
            rotate.findViewById(R.id.btn_rotate_cw).performClick();
            settle(rotate);
            rotate.findViewById(R.id.btn_flip_top).performClick();
            settle(rotate);
            rotate.findViewById(R.id.btnTopRight).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
            assertEquals(1, shadowOf(rotate).getResultIntent().getIntExtra("key_file_idx", -1));
            assertEquals(dst.getPath(), shadowOf(rotate).getResultIntent().getStringExtra("key_dst_path"));
            // turned right and flipped upside down: the full-size 600x400 photo stands upright
            Bitmap out = BitmapFactory.decodeFile(dst.getPath());
            assertEquals(400, out.getWidth());
            assertEquals(600, out.getHeight());
        }
    }

    /**
     * The filter screen shows the photo through GPUImage. Its result is GPUImageView.capture(), a
     * frame the GL thread renders and reads back; Robolectric has no GL surface, so that thread
     * never runs and capture() would wait for ever: the job is followed up to the chosen filter.
     */
    @Test
    public void filterScreenAppliesTheChosenFilterOfEachCategory() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(gl);

        FilterActivity filter = open(FilterActivity.class, "type", 2);
        AdapterView<?> list = filter.findViewById(R.id.subMenuFilter);
        assertEquals(0, list.getVisibility());
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        List<GPUImageFilter> chosen = ((GPUImageFilterGroup) ((GPUImageView) filter.findViewById(R.id.imgMain)).getFilter()).getFilters();
        assertTrue(chosen.get(0) instanceof GPUImageSepiaToneFilter);
        assertTrue(chosen.get(1) instanceof GPUImageExposureFilter);

        filter.findViewById(R.id.rbtn_cate_art).performClick();
        list.performItemClick(null, 1, 1);
        chosen = ((GPUImageFilterGroup) ((GPUImageView) filter.findViewById(R.id.imgMain)).getFilter()).getFilters();
        assertTrue(chosen.get(0) instanceof GPUImageToonFilter);
    }
}
