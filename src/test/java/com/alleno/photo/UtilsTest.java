/*
 * Tests Utils' image decoding, rotation and cropping on blank images that image() writes to the
 * app's cache folder, and also checks its size formatting and lower-case-fallback JSON lookups.
 * Each expected size follows from the source size, the target size and any EXIF rotation, and is
 * traced in the comments.
 */
package com.alleno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The non-network helpers the screens rest on: image decoding and cropping, sizes, JSON lookups. */
@RunWith(ShopTestRunner.class)
public class UtilsTest {

    /**
     * Writes a blank bitmap of w by h in the given format at quality 90 and returns its path; a
     * repeated name overwrites the file.
     */
    private static String image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(format, 90, out);
        out.close();
        return f.getPath();
    }

    @Test
    public void decodeSamplesBigImagesDownAndTurnsThemUpright() throws Exception {
        // 2000 / 512 is about 3.9, nearest power of two 4: decoded at 500x250.
        Bitmap big = Utils.getSafeDecodeBitmap(image("big.png", 2000, 1000, Bitmap.CompressFormat.PNG), 512);
        assertEquals(500, big.getWidth());
        assertEquals(250, big.getHeight());
        // Fewer pixels than 512 x 512: decoded at full size.
        Bitmap small = Utils.getSafeDecodeBitmap(image("small.png", 600, 400, Bitmap.CompressFormat.PNG), 512);
        assertEquals(600, small.getWidth());
        assertNull(Utils.getSafeDecodeBitmap("/no/such/file.jpg", 512));

        String photo = image("photo.jpg", 400, 200, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo);
        // Marking the JPEG as rotated by 90 makes the decoders below swap its width and height, so
        // 400x200 decodes as 200x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, Utils.GetExifOrientation(photo));
        // A target of 0 still decodes the photo at its full 400x200 size before turning it
        // upright.
        Bitmap upright = Utils.getSafeDecodeBitmap(photo, 0);
        assertEquals(200, upright.getWidth());
        assertEquals(400, upright.getHeight());

        // Trimmed to the target's aspect ratio (2:1 wide), centred: 200x400 keeps 200x100.
        Bitmap theme = Utils.getSafeDecodeBitmapAndCrop(photo, 0, 100, 50);
        assertEquals(200, theme.getWidth());
        assertEquals(100, theme.getHeight());
    }

    @Test
    public void cropRectangleOnTheFullImageIsMappedOntoTheSampledRotatedBitmap() throws Exception {
        String path = image("crop.png", 800, 600, Bitmap.CompressFormat.PNG);
        // Rotated by 90 the full image is 600x800; sampled by 4 it is 150x200, a ratio of 0.25.
        Bitmap crop = Utils.getBitmapWithRectWithRotation(path, 80, 160, 240, 320, 90, 200);
        // The rectangle's last two numbers, 240 by 320, times the ratio 0.25 give 60 by 80.
        assertEquals(60, crop.getWidth());
        assertEquals(80, crop.getHeight());
        // A rectangle from x 400 with width 400 reaches x 800, past the rotated image's width of
        // 600, so no bitmap is returned.
        assertNull(Utils.getBitmapWithRectWithRotation(path, 400, 0, 400, 400, 90, 200));
        assertNull(Utils.getBitmapWithRectWithRotation("/no/such/file.jpg", 0, 0, 1, 1, 0, 200));
    }

    @Test
    public void sizesPrintAsBytesWholeKilobytesThenOneDecimal() {
        // US locale makes the decimal mark a dot.
        Locale.setDefault(Locale.US);
        assertEquals("1023B", Utils.formatSize(1023));
        // 1500 / 1024 is about 1.46, shown as whole kilobytes: 1KB.
        assertEquals("1KB", Utils.formatSize(1500));
        assertEquals("1023KB", Utils.formatSize(1024 * 1024 - 1));
        // 5000000 / 1048576 is about 4.77, rounded to one decimal: 4.8MB; 3000000000 / 1073741824
        // is about 2.79, so 2.8GB.
        assertEquals("4.8MB", Utils.formatSize(5000000));
        assertEquals("2.8GB", Utils.formatSize(3000000000L));
    }

    @Test
    public void jsonLookupsFallBackToTheLowerCaseKey() throws Exception {
        JSONObject reply = new JSONObject("{\"paramset\":{\"rt\":\"success\",\"Addrinfo\":[1,2]}}");
        // The reply's keys are lower case, so ParamSet and Rt are found only by the lower-case
        // fallback, while Addrinfo matches as written.
        JSONObject set = Utils.getSafeJSONObject(reply, "ParamSet");
        assertEquals("success", Utils.getSafeString(set, "Rt"));
        assertEquals(2, Utils.getSafeJSONArray(set, "Addrinfo").length());
        // A key missing in both its given and its lower-case form yields null, not an exception.
        assertNull(Utils.getSafeString(set, "rtmsg"));
        assertNull(Utils.getSafeJSONObject(reply, "PostNum"));
    }
}
