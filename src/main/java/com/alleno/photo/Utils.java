/*
 * Static helpers for an Android photo app that format byte counts, read storage and screen
 * metrics, and make HTTP requests whose response bodies convertStreamToString turns into text.
 * They also decode, subsample, rotate, crop and scale bitmaps, copy and delete files, read device
 * identifiers, and keep flags in the "stylephoto" SharedPreferences file. Bitmap loading usually
 * runs the same way: a bounds-only decode, a power-of-two inSampleSize, the real decode, then
 * GetRotatedBitmap with the EXIF angle, and crop or zoom helpers after that. Most crop, zoom and
 * rotate helpers recycle their input when they return a new bitmap, so callers must drop the
 * reference they passed in. The synchronized static methods all share the Utils class lock, so
 * decoding, rotating and createHttpClient calls made from different threads run one after another.
 */
package com.alleno.photo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.SSLSessionCache;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.motu.tool.SMLog;
import com.alleno.photo.contents.InfoImage;
import com.alleno.photo.util.http.SSLSocketFactoryEx;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Utils {

    /**
     * Byte thresholds used only by formatSize: 1024 for kilobytes and 1024*1024 = 1,048,576 for
     * megabytes.
     */
    static long KB = 1024;
    static long MB = 1024 * 1024;

    /**
     * Divides by 1024 at most twice with integer truncation, then adds thousands separators and
     * the unit. For 5,000,000 bytes: /1024 gives 4882 ("KB"), which is still >= 1024, so /1024
     * gives 4 and the result is "4MB". 1023 gives "1023" with no unit. Anything of a gigabyte or
     * more stays in MB: 3 GiB becomes 3072, shown as "3,072MB".
     */
    public static String FormatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Separators go in from the right, stepping back three digits at a time, so each insert
        // leaves the earlier offsets unchanged: "1234567" (length 7) gets a comma at 4 and then at
        // 1, giving "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Uses the same truncating division as FormatSize, but the result has no unit and no
     * separators: 5,000,000 gives "4", 2,000 gives "1" and 500 gives "500". The number alone does
     * not show which scale was used.
     */
    public static String FormatSize2(long size) {

        if (size >= 1024) {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        return resultBuffer.toString();
    }

    /**
     * Below 1 KB the result is "nB". Below 1 MB it is whole kilobytes, truncated, so 1500 gives
     * "1KB". Otherwise i = floor(log1024(size)) picks the letter at i-1 in "KMGTPE" and prints one
     * decimal. For 5,000,000: log1024 is about 2.21, so i=2, the letter is 'M',
     * 5,000,000/1,048,576 = 4.77, and the result is "4.8MB". The decimal separator comes from the
     * default locale.
     */
    public static String formatSize(long size) {
        if (size < KB) {
            return size + "B";
        }
        if (size < MB) {
            return String.format("%dKB", (int) (size / KB));
        }
        double k = size;
        int i = (int) (Math.log(k) / Math.log(1024));
        String p = "" + "KMGTPE".charAt(i - 1);
        return String.format("%.1f%sB", k / Math.pow(1024, i), p);
    }

    /**
     * 전송할 이메일 주소의 유효성을 체크한다.
     *
     * @param email 전송할 이메일 주소
     * @return 성공여부
     */
    public static final boolean isValidEmail(CharSequence email) {
        // Null is rejected first because Pattern.matcher throws NullPointerException on a null
        // input. An empty string reaches the matcher and fails to match.
        if (email == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    /**
     * apk scale 설정 공식 디지탈 밀리멀드 * 해당기기 density / 1.5
     */
    public static int DPFromPixel(Context ctx, int digitalMillimeter) {
        Resources r = ctx.getResources();
        float metrics = r.getDisplayMetrics().density;
        // Divides by the 1.5 reference density, then multiplies by the device density, and
        // truncates. A value of 30 on a device with density 3.0 gives 30/1.5*3 = 60. On a
        // density-1.5 device the value comes back unchanged.
        return (int) ((digitalMillimeter / DEFAULT_HDIP_DENSITY_SCALE) * metrics);
    }

    /**
     * Reference density used by DPFromPixel. As a compile-time constant it is already set when the
     * method above first runs, even though it is declared after it.
     */
    public static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

    /**
     * Logs storage figures under the tag "polo". External figures appear only when external
     * storage is mounted. The available-external line goes through FormatSize2, so it prints a
     * number without a unit.
     */
    public static void SHOW_MEMORYSIZE() {
        Log.v("polo", "< MemoryStatus >");
        Log.v("polo", "Total Internal MemorySize : " + Utils.FormatSize(Utils.GetTotalInternalMemorySize()));
        Log.v("polo", "Available Internal MemorySize : " + Utils.FormatSize(Utils.GetAvailableInternalMemorySize()));
        if (Utils.IsExternalMemoryAvailable()) {
            Log.v("polo", "Total External MemorySize : " + Utils.FormatSize(Utils.GetTotalExternalMemorySize()));
            Log.v("polo", "Available External MemorySize : " + Utils.FormatSize2(Utils.GetAvailableExternalMemorySize()));
        }
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount or any other state returns false, and then the
     * external getters below return -1.
     */
    public static boolean IsExternalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * StatFs on the data partition. Both block values are stored in long variables before the
     * multiply, so a large partition does not overflow int arithmetic.
     */
    @SuppressWarnings("deprecation")
    public static long GetTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long GetAvailableExternalMemorySize() {
        // -1 means external storage is not mounted. Callers have to test for it before treating
        // the value as a byte count. The variable named path holds bytes, not a path.
        long path = -1;
        if (IsExternalMemoryAvailable()) {
            File externalStoragePath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalStoragePath.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            path = blockSize * availableBlocks;
        }
        return path;
    }

    /**
     * Counts only the blocks available to the app (getAvailableBlocks), multiplied by the block
     * size as a long.
     */
    @SuppressWarnings("deprecation")
    public static long GetAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    public static long GetTotalExternalMemorySize() {
        // Returns the same -1 when nothing is mounted as GetAvailableExternalMemorySize, otherwise
        // the total block count times the block size.
        long path = -1;
        if (IsExternalMemoryAvailable()) {
            File externalStoragePath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalStoragePath.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            path = blockSize * totalBlocks;
        }
        return path;
    }

    @SuppressLint("NewApi")
	public static int getScreenWidth(Activity activity) {
        // The SDK check chooses Display.getSize where the code allows it. Older builds fill the
        // Point from the deprecated getWidth/getHeight. Only x is returned.
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }

    @SuppressLint("NewApi")
	public static int getScreenHeight(Activity activity) {
        // Same display query as getScreenWidth, but returns the y coordinate.
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.y;
    }

    /**
     * 상태바 높이를 구하는 함수.
     *
     * @return 상태바를 가지고 있을경우 상태바 높이를 돌려주고 아니면 0을 돌려줌.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension named "status_bar_height" at runtime. getIdentifier
        // returns 0 when no such resource exists, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * Takes the window's visible display frame and returns its shorter side minus the status-bar
     * height, whatever the orientation. Example: a 1080x1794 frame with a 63 px status bar gives
     * 1080-63 = 1017. The log line records the status-bar height, not the result.
     */
    public static int getResolutionHeight(Activity mActivity) {
        Rect rect = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        int height = rect.height();
        int width = rect.width();
        int status = getStatusBarHeight(mActivity);
        Log.d("ContentView Height", "ContentView Height : " + status);

        if (height < width) {
            return height - status;
        } else {
            return width - status;
        }
    }

    /**
     * Returns the longer side of the visible display frame, with no status-bar deduction. The same
     * 1080x1794 frame gives 1794.
     */
    public static int getResolutionWidth(Activity mActivity) {
        Rect rect = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        int height = rect.height();
        int width = rect.width();

        if (height < width)
            return width;
        return height;
    }

    /**
     * Builds a DefaultHttpClient with HTTP/1.1, a UTF-8 content charset, the given connect and
     * read timeouts, and the Expect: 100-continue handshake turned off. Plain sockets are
     * registered on port 80, and on 443 the library's default SSL socket factory after its
     * hostname verifier is set to BROWSER_COMPATIBLE. The thread-safe connection manager lets one
     * returned client serve several threads.
     */
    public synchronized static HttpClient createHttpClient(final Context context, int connectionTimeoutMillis, int socketTimeoutMillis) {
        final HttpParams httpParams = new BasicHttpParams();
        //기본 설정
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "utf-8");

        //타임아웃
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);

        httpParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslsf = SSLSocketFactory.getSocketFactory();
        sslsf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslsf, 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        return new DefaultHttpClient(manager, httpParams);
    }

    /**
     * Same settings as createHttpClient, but the https scheme uses the default SSL socket factory
     * without changing its hostname verifier. Each request helper below calls this per request, so
     * every call gets a new client and connection manager.
     */
    public synchronized static HttpClient createHttpClientWithCache(final Context context, int connectionTimeoutMillis, int socketTimeoutMillis) {
        if (context != null)
            new SSLSessionCache(context);

        final HttpParams httpParams = new BasicHttpParams();
        //기본 설정
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "utf-8");

        //타임아웃
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeoutMillis);

        httpParams.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        return new DefaultHttpClient(manager, httpParams);
    }

    /**
     * HTTP GET
     */
    public static String getHttp_euckr(final Context context, final String url) throws IOException {
        // GET with 60-second timeouts and the body decoded as EUC-KR. A ClientProtocolException is
        // logged and gives "", while any other IOException is rethrown to the caller. The status
        // code is not examined, so an error page's body is returned like any other.
        String result = "";
        HttpClient httpClient = createHttpClientWithCache(context, 60000, 60000);
        HttpGet getRequest = new HttpGet(url);
        // Asks the server to close the connection after the response.
        getRequest.addHeader("Connection", "close");

        HttpResponse response = null;
        try {
            response = httpClient.execute(getRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }

            // If getContent failed, is is still null, and convertStreamToString returns "" for it
            // instead of throwing.
            result = convertStreamToString(is, "euc_kr");
        }
        return result;
    }

    /**
     * HTTP GET
     */
    public static String getHttpSSL(final Context context, final String url) throws IOException {
        // Same flow as getHttp_euckr, but the body is decoded as UTF-8 and written to the log in
        // full. The URL's scheme decides between http and https, since the client registers both.
        String result = "";
        HttpClient httpClient = createHttpClientWithCache(context, 60000, 60000);
        HttpGet getRequest = new HttpGet(url);
        getRequest.addHeader("Connection", "close");

        HttpResponse response = null;
        try {
            response = httpClient.execute(getRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            Log.d("log", "InputStream");
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "utf-8");
            Log.d("log", "result = " + result);
        }

        return result;
    }

    /**
     * HTTP GET with header JSon
     */
    public static String getHttpSSL_WithHeaderJSon(final Context context, final String url) throws IOException {
        // Same as getHttpSSL, except the GET also carries a Content-type: application/json header,
        // although the request has no body.
        String result = "";
        HttpClient httpClient = createHttpClientWithCache(context, 60000, 60000);
        HttpGet getRequest = new HttpGet(url);
        getRequest.addHeader("Connection", "close");

        HttpResponse response = null;
        try {
            getRequest.setHeader("Content-type", "application/json");
            response = httpClient.execute(getRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            Log.d("log", "InputStream");
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "utf-8");
            Log.d("log", "result = " + result);
        }

        return result;
    }

    /**
     * HTTP POST
     */
    public static String postHttpSSL(final Context context, final String url, final List<NameValuePair> params) throws IOException {
        // Form-encodes params as UTF-8 into the POST body, with 15-second timeouts instead of the
        // 60 s used by the GET helpers. Protocol errors give "", and network IOExceptions
        // propagate.
        String result = "";
        HttpClient httpClient = createHttpClientWithCache(context, 15000, 15000);
        HttpPost postRequest = new HttpPost(url);

        try {
            // If UTF-8 were rejected, the catch below only logs it and the POST goes out with no
            // body.
            postRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.d("log", "UnsupportedEncodingException");
            e.printStackTrace();
        }

        postRequest.addHeader("Connection", "close");

        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            Log.d("log", "InputStream");
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "utf-8");
            Log.d("log", "result = " + result);
        }

        return result;
    }

    /**
     * HTTP POST
     */
    public static String postHttpSSL_euckr(final Context context, final String url, final List<NameValuePair> params) throws IOException {
        // Both the form body and the response use EUC-KR. The request is encoded under the name
        // "euc_kr" and the response decoded under "euc-kr"; both name the same Java charset.
        String result = "";
        HttpClient httpClient = createHttpClientWithCache(context, 15000, 15000);
        HttpPost postRequest = new HttpPost(url);

        try {
            postRequest.setEntity(new UrlEncodedFormEntity(params, "euc_kr"));
        } catch (UnsupportedEncodingException e) {
            Log.d("log", "UnsupportedEncodingException");
            e.printStackTrace();
        }

        postRequest.addHeader("Connection", "close");

        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "euc-kr");
        }

        return result;
    }
    
    /**
     * Posts an EUC-KR form, then parses the response with a DOM parser. Any IllegalStateException,
     * IOException, SAXException or ParserConfigurationException during parsing is printed and
     * gives null. A network IOException from execute is rethrown.
     */
    public static Document postHttpSSL_Xml(final Context context, final String url, final List<NameValuePair> params) throws IOException {
        Document doc = null;
        HttpClient httpClient = createHttpClientWithCache(context, 15000, 15000);
        HttpPost postRequest = new HttpPost(url);

        try {
            postRequest.setEntity(new UrlEncodedFormEntity(params, "euc_kr"));
        } catch (UnsupportedEncodingException e) {
            Log.d("log", "UnsupportedEncodingException");
            e.printStackTrace();
        }

        postRequest.addHeader("Connection", "close");

        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // 외부 엔티티를 읽지 않도록 DTD를 막는다.
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // Used only when the parser rejects the disallow-doctype-decl feature. This
                    // path stops entity references from being expanded, but the parser still
                    // accepts DOCTYPE declarations.
                    dbf.setExpandEntityReferences(false);
                }
				DocumentBuilder db = dbf.newDocumentBuilder();
	            InputStream is = response.getEntity().getContent();
	            doc=db.parse(is);
				// The stream is closed here, once parsing has succeeded.
				is.close();
            }  catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            } catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
        }

        return doc;
    }

    /**
     * put HTTP json
     */
    public static String putHttpSSLWithJson(final Context context, final String url, final String json) throws IOException {

        // PUTs the JSON text with 15-second timeouts and returns the UTF-8 response body.
        String result = "";

        HttpClient httpClient = createHttpClientWithCache(context, 15000, 15000);
        // json으로 파라메터를 넣어서 보내려면 아래코드로
        byte[] buf = json.getBytes();
        // getBytes() above has no charset argument, so it uses the platform default, which is
        // UTF-8 on Android. A null json throws NullPointerException there, before any request is
        // built.
        HttpPut postRequest = new HttpPut(url);
        try {
            ByteArrayEntity paramEntity = new ByteArrayEntity(buf);
            postRequest.setHeader("Content-type", "application/json");
            postRequest.setEntity(paramEntity);
        } catch (Exception e) {
            Log.d("log", "UnsupportedEncodingException");
            e.printStackTrace();
        }

        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            Log.d("log", "InputStream");
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "utf-8");
            Log.d("log", "result = " + result);
        }
        return result;

    }


    /**
     * HTTP postHttpSSLWithJson
     */
    public static String postHttpSSLWithJson(final Context context, final String url, final String json) throws IOException {
        // POSTs json as a UTF-8 StringEntity. The explicit Content-type: application/json header
        // is set on the request before the entity is attached. Error handling is the same as
        // postHttpSSL.
        String result = "";
        HttpClient httpClient = createHttpClientWithCache(context, 15000, 15000);
        HttpPost postRequest = new HttpPost(url);

        try {
            postRequest.setHeader("Content-type", "application/json");
            postRequest.setEntity(new StringEntity(json, "UTF-8"));
        } catch (Exception e) {
            Log.d("log", "UnsupportedEncodingException");
            e.printStackTrace();
        }

        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            Log.d("log", "InputStream");
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "utf-8");
            Log.d("log", "result = " + result);
        }

        return result;
    }

    /**
     * Sends a DELETE whose parameters go in the query string, since HttpDelete carries no body,
     * and returns the UTF-8 response body.
     */
    public static String deleteHttpSSLWithJson(final Context context, final String url, final List<NameValuePair> params) throws IOException {

        String result = "";

        HttpClient httpClient = createHttpClientWithCache(context, 15000, 15000);

        // Names and values are appended as they are, without URL encoding (unlike makeGetRequest),
        // so they must already be valid in a URI. Params a=1 and b=2 give url?a=1&b=2. An empty
        // list still adds the "?", giving url?.
        StringBuffer body = new StringBuffer(url);
        body.append("?");

        for (int i = 0; i < params.size(); i++) {
            NameValuePair param = params.get(i);
            body.append(param.getName());
            body.append("=");
            body.append(param.getValue());

            // The "&" is added only between pairs, so nothing trails the last value.
            if (i < params.size() - 1)
            body.append("&");
        }
        HttpDelete postRequest = new HttpDelete(body.toString());


        HttpResponse response = null;
        try {
            response = httpClient.execute(postRequest);
        } catch (ClientProtocolException e) {
            Log.d("log", "ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("log", "Network IOException");
            throw e;
        }

        if (response != null && response.getEntity() != null) {
            Log.d("log", "InputStream");
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException e) {
                Log.d("log", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("log", "IOException");
            }
            result = convertStreamToString(is, "utf-8");
            Log.d("log", "result = " + result);
        }

        return result;

    }


    /**
     * HTTP POST
     */
    @SuppressWarnings("deprecation")
    public static String postHttpImg(final String url, final List<NameValuePair> params, final String img_key, final String img_path) throws Exception {
        // Sends a multipart/form-data POST: each param becomes a UTF-8 text/plain part, followed
        // by one file part named img_key. It uses a bare DefaultHttpClient, so none of the
        // timeouts or schemes from createHttpClient apply.
        String result = "";

        try {

            HttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost(url);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            for (int i = 0; i < params.size(); i++) {
                NameValuePair param = params.get(i);
                entity.addPart(param.getName(), new StringBody(param.getValue(), "text/plain", Charset.forName("UTF-8")));
            }
            entity.addPart(img_key, new FileBody(new File(img_path)));

            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost, localContext);

            if (response != null) {
                InputStream is = response.getEntity().getContent();
                result = convertStreamToString(is, "utf-8");
                Log.d("log", "result = " + result);
            }

        } catch (Exception e) {
            Log.v("myApp", "Some error came up");
        }

        return result;
    }

    /**
     * InputStream 을 String 으로 변환 한다.
     */
    public static String convertStreamToString(final InputStream is, final String charset) {
        // Reads line by line and appends "\n" after each line, the last one included, so "a\r\nb"
        // becomes "a\nb\n".
        StringBuilder sb = new StringBuilder();
        String line = null;
        // A null stream, from a failed getContent in the request helpers, gives "" without reading
        // anything.
        if (is == null)
            return "";
        try {
            // An unsupported charset name makes InputStreamReader throw
            // UnsupportedEncodingException, an IOException, so the catch below gives "" and the
            // finally block still closes the stream. A failure midway returns whatever lines were
            // read up to that point.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * URL to Bitmap
     *
     * @param url
     * @return Bitmap
     */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            // inSampleSize 1 decodes at full resolution. URL.getContent() is cast to InputStream,
            // so any other content type fails the cast and returns null through the catch.
            BitmapFactory.Options mOption = new BitmapFactory.Options();
            mOption.inSampleSize = 1;

            URL imgUrl = new URL(url);
            InputStream is = (InputStream) imgUrl.getContent();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, mOption);
                return bitmap;
            } finally {
                closeQuietly(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts a backslash before every "/": "a/b" becomes "a\/b". The replacement text "\\\\/" in
     * source is \\/ at runtime, which the regex engine reads as a literal backslash followed by a
     * slash. A null input raises NullPointerException, which is caught and gives "".
     */
    public static String Html2Text(String inputString) {
        String htmlStr = ""; // 변환
        try {
            htmlStr = inputString.replaceAll("/", "\\\\/");
        } catch (NullPointerException e) {
            htmlStr = "";
        }

        return htmlStr;
    }

    /**
     * Downloads fileurl to savePath in 10 KB chunks and returns true. A file already at savePath
     * counts as done and nothing is fetched. A null fileurl throws NullPointerException, because
     * the empty check sits outside the try.
     */
    public static boolean downloadImage_with_Get(final String fileurl, final String savePath) {
        if (fileurl.equals("")) {
            return false;
        }

        try {
            File outputfile = new File(savePath);
            if (outputfile.exists()) {
                return true;
            }

            HttpURLConnection conn;
            URL url = new URL(fileurl);
            conn = (HttpURLConnection) url.openConnection();
            int FileSize = conn.getContentLength();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[1024 * 10];
            FileOutputStream fo = new FileOutputStream(outputfile);
            int retTmp = 0;
            int nTDownload = 0;
            int nPercent = 0;
            int n = 0;
            while (true) {
                retTmp = in.read(buffer);
                if (retTmp <= 0) {
                    break;
                }
                nTDownload += retTmp;

                n = (int) (((double) nTDownload / FileSize) * 100);
                if (!(n == nPercent)) {
                    nPercent = n;
                }
                fo.write(buffer, 0, retTmp);
            }
            in.close();
            fo.close();
            conn.disconnect();

        } catch (Exception e) {
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            return false;
        } catch (OutOfMemoryError mem) {
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike downloadImage_with_Get, this one always fetches and overwrites savePath, and on
     * failure it leaves any partly written file in place.
     */
    public static boolean downloadImage_with_Get_Force(final String fileurl, final String savePath) {

        if (fileurl.equals("")) {
            return false;
        }

        try {

            File outputfile = new File(savePath);

            HttpURLConnection conn;
            URL url = new URL(fileurl);
            conn = (HttpURLConnection) url.openConnection();
            int FileSize = conn.getContentLength();
            InputStream in = conn.getInputStream();

            // The buffer length is whatever in.available() reports right after connecting, plus
            // one, so it is at least one byte. The loop reads until read returns 0 or -1, whatever
            // the buffer size.
            byte[] buffer = new byte[in.available() + 1];
            FileOutputStream fo = new FileOutputStream(outputfile);
            int retTmp = 0;
            int nTDownload = 0;
            int nPercent = 0;
            int n = 0;
            while (true) {
                retTmp = in.read(buffer);
                if (retTmp <= 0) {
                    break;
                }
                nTDownload += retTmp;

                n = (int) (((double) nTDownload / FileSize) * 100);
                if (!(n == nPercent)) {
                    nPercent = n;
                }
                fo.write(buffer, 0, retTmp);
            }
            in.close();
            fo.close();
            conn.disconnect();
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e2) {
            return false;
        }

        return true;
    }

    /**
     * Makes sure GlobalConst.TEMPLATE_DIR exists with a single-level mkdir, so its parent must
     * already exist. Returns TEMPLATE_DIR/calendar_template<n>.png, where n is fileurl.hashCode().
     * The same URL always maps to the same name, and n can be negative, for example
     * "calendar_template-12345.png". A null fileurl is caught and gives "".
     */
    public static String getCalendarSDCardFullPath(String fileurl) {

        try {
            File f = new File(GlobalConst.TEMPLATE_DIR);
            if (!f.exists()) {
                f.mkdir();
            }
            return String.format("%s/calendar_template%d.png", GlobalConst.TEMPLATE_DIR, fileurl.hashCode());
        } catch (Exception e) {
            // 파일시스템에 쓰기 오류 발생시는 더이상 이미지 가져오기 진행 중지
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Year y and month m give TEMPLATE_DIR/calendarCompose_y_m.jpg with no zero padding, so month
     * 3 appears as "_3", not "_03".
     */
    public static String getCalendarComposePath(int year, int month) {
        try {
            File f = new File(GlobalConst.TEMPLATE_DIR);
            if (!f.exists()) {
                f.mkdir();
            }
            return String.format("%s/calendarCompose_%d_%d.jpg", GlobalConst.TEMPLATE_DIR, year, month);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * A fixed file name in TEMPLATE_DIR, so each composed cover overwrites the previous one.
     */
    public static String getCalendarCoverComposePath() {
        try {
            File f = new File(GlobalConst.TEMPLATE_DIR);
            if (!f.exists()) {
                f.mkdir();
            }
            return String.format("%s/calendarCoverCompose.jpg", GlobalConst.TEMPLATE_DIR);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Center-crops to a square whose side is the shorter dimension. A 400x300 bitmap gives 300x300
     * taken from x=50, y=0. origin is not recycled.
     */
    public static Bitmap makeRegularScaledBitmap(Bitmap origin) {
        if (origin == null)
            return null;

        int w = origin.getWidth();
        int h = origin.getHeight();

        int scaledSize = (w < h) ? w : h;

        return Bitmap.createBitmap(origin, (w - scaledSize) / 2, (h - scaledSize) / 2, scaledSize, scaledSize, null, true);
    }

    /**
     * openRawResource reads the file bytes directly, so the bitmap is decoded at its stored pixel
     * size, with no density scaling, before the two factors apply. The decoded intermediate is
     * recycled once a separate scaled copy exists.
     */
    public static Bitmap zoomBitmapFromResource(Context ctx, int dsResId, float scaleWidth, float scaleHeight) {
        Bitmap bitmap   = BitmapFactory.decodeStream(ctx.getResources().openRawResource(dsResId));
        if(bitmap == null)
            return null;

        Matrix matrix   = new Matrix();

        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap resizedbitmap01 = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if(bitmap != resizedbitmap01) {
            bitmap.recycle();
        }
        return resizedbitmap01;
    }

    /**
     * Scales by independent x and y factors: 200x100 with 0.5 and 0.5 gives 100x50. source is
     * recycled whenever a different bitmap comes back, so callers must not use it afterwards.
     */
    public static Bitmap zoomBitmap(Bitmap source, float scaleWidth, float scaleHeight) {
        if (source == null)
            return null;

        Matrix matrix = new Matrix();

        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap resized = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);

        if (source != resized) {
            source.recycle();
        }
        return resized;
    }

    /**
     * Only enlarges. A decoded bitmap already at least deviceWidth wide is returned as it is.
     * Otherwise the same factor applies to both axes: 360x240 with deviceWidth 1080 gives a scale
     * of 3 and 1080x720. An out-of-memory error, or an exception, gives null.
     */
    public static Bitmap zoomInBitmapFromResourceByWidth(Context ctx, int imageId, int deviceWidth) {
        float _scale = 0;

        try {
            Bitmap bitmap01 = BitmapFactory.decodeStream(ctx.getResources().openRawResource(imageId));
            if (bitmap01 == null) {
                return null;
            }
            if (bitmap01.getWidth() >= deviceWidth) {
                return bitmap01;
            }
            _scale = ((float) deviceWidth / (float) bitmap01.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(_scale, _scale);
            Bitmap resizedbitmap01 = Bitmap.createBitmap(bitmap01, 0, 0, bitmap01.getWidth(), bitmap01.getHeight(), matrix, true);
            if (bitmap01 != resizedbitmap01) {
                bitmap01.recycle();
            }
            return resizedbitmap01;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            return null;
        }

        return null;
    }

    /**
     * 이미지를 조정하여 보여줌.
     *
     * @param ctx        Context
     */
    public static Bitmap zoomBitmapFromResourceByWidth(Context ctx, int dsResId, int deviceWidth) {
        // Unlike the method above, this scales both up and down to deviceWidth with one uniform
        // factor: 2160x1440 with deviceWidth 1080 gives 0.5 and 1080x720.
        Bitmap bitmap01 = BitmapFactory.decodeStream(ctx.getResources().openRawResource(dsResId));
        float _scale = 0;

        if (bitmap01 == null) {
            return null;
        }
        _scale = ((float) deviceWidth / (float) bitmap01.getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(_scale, _scale);

        Bitmap resizedbitmap01 = Bitmap.createBitmap(bitmap01, 0, 0, bitmap01.getWidth(), bitmap01.getHeight(), matrix, true);

        if (bitmap01 != resizedbitmap01) {
            bitmap01.recycle();
        }
        return resizedbitmap01;
    }

    public static Bitmap zoomBitmapFromSDCard(String filePath, float scaleWidth, float scaleHeight) {

        // Decodes through getSafeDecodeBitmap with a 512 limit, so the bitmap is already
        // subsampled and EXIF-rotated before the factors are applied.
        Bitmap bitmap = getSafeDecodeBitmap(filePath, 512);
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();

        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap resizedbitmap01 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (bitmap != resizedbitmap01) {
            bitmap.recycle();
        }
        return resizedbitmap01;
    }

    /**
     * 폭이 maxWidth 보다 작은 이미지를 maxWidth 에 맞춰 확대한다.
     *
     * @param srcImage  bitmap to resize.
     * @param maxWidth  width to scale up to.
     * @return resized bitmap.
     */
    public static final Bitmap zoomBitmapByWidth(Bitmap srcImage, final int maxWidth) {


        // A null srcImage, or an out-of-memory error in createBitmap, is caught as a Throwable and
        // gives null. In that case srcImage has not been recycled and still belongs to the caller.
        try {
            int width = srcImage.getWidth();
            int height = srcImage.getHeight();

            if (width >= maxWidth) {
                return srcImage;
            } else {

                final float cx = width;
                final float cy = height;

                // Keeps the aspect ratio while widening to maxWidth. 300x200 with maxWidth 600
                // gives ratio 1.5, dcy = 600/1.5 = 400, sx = sy = 2, and a 600x400 result.
                final float ratio = cx / cy;
                // calculate destination width
                final float dcx = maxWidth;
                // calculate destination height
                final float dcy = (1 / ratio) * dcx;

                // calculate scale factor
                final float sx = dcx / cx;
                final float sy = dcy / cy;
                final Matrix matrix = new Matrix();
                matrix.postScale(sx, sy);

                final Bitmap dstImage = Bitmap.createBitmap(srcImage, 0, 0, width, height, matrix, true);

                // recycle
                if (dstImage != srcImage) {
                    srcImage.recycle();
                    return dstImage;
                } else {
                    return srcImage;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Height counterpart of zoomBitmapByWidth. Images at least maxHeight tall come back unchanged,
     * and shorter ones are enlarged keeping the aspect ratio: 200x300 with maxHeight 600 gives
     * ratio 0.667, dcx = 400, and a 400x600 result.
     */
    public static final Bitmap zoomBitmapByHeight(Bitmap srcImage, int maxHeight) {
        try {
            int width = srcImage.getWidth();
            int height = srcImage.getHeight();

            if (height >= maxHeight) {
                return srcImage;
            } else {

                final float cx = width;
                final float cy = height;

                final float ratio = cx / cy;
                // calculate destination width
                final float dcx = maxHeight * ratio ;
                // calculate destination height
                final float dcy = maxHeight;

                // calculate scale factor
                final float sx = dcx / cx;
                final float sy = dcy / cy;
                final Matrix matrix = new Matrix();
                matrix.postScale(sx, sy);

                final Bitmap dstImage = Bitmap.createBitmap(srcImage, 0, 0, width, height, matrix, true);

                // recycle
                if (dstImage != srcImage) {
                    srcImage.recycle();
                    return dstImage;
                } else {
                    return srcImage;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 이미지를 주어진 폭으로 리사이징 시킨다.
     *
     * @param srcImage  bitmap to resize.
     * @param maxWidth  target width.
     * @return resized bitmap.
     */
    public static final Bitmap zoomBitmapByWidth_Force(Bitmap srcImage, final int maxWidth) {

        // Always rescales to maxWidth, shrinking or enlarging: 1200x800 with maxWidth 600 gives
        // 600x400. There is no catch here, so a null source or an out-of-memory error reaches the
        // caller.
        int width = srcImage.getWidth();
        int height = srcImage.getHeight();

        final float cx = width;
        final float cy = height;

        final float ratio = cx / cy;
        // calculate destination width
        final float dcx = maxWidth;
        // calculate destination height
        final float dcy = (1 / ratio) * dcx;

        // calculate scale factor
        final float sx = dcx / cx;
        final float sy = dcy / cy;
        final Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);

        final Bitmap dstImage = Bitmap.createBitmap(srcImage, 0, 0, width, height, matrix, true);

        // recycle
        if (dstImage != srcImage) {
            srcImage.recycle();
            return dstImage;
        } else {
            return srcImage;
        }

    }

    /**
     * Same arithmetic as zoomBitmapByWidth_Force, but srcImage is never recycled. createBitmap may
     * return either a new bitmap or srcImage itself, so callers that recycle afterwards must
     * compare the two first.
     */
    public static final Bitmap zoomBitmapByWidthWithoutRecycle(Bitmap srcImage, final int maxWidth) {

        int width = srcImage.getWidth();
        int height = srcImage.getHeight();

        final float cx = width;
        final float cy = height;

        final float ratio = cx / cy;
        // calculate destination width
        final float dcx = maxWidth;
        // calculate destination height
        final float dcy = (1 / ratio) * dcx;

        // calculate scale factor
        final float sx = dcx / cx;
        final float sy = dcy / cy;
        final Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);

        return Bitmap.createBitmap(srcImage, 0, 0, width, height, matrix, true);

    }


    /**
     * Expects at least eight leading digits laid out as year, month and day, and formats them with
     * Korean year, month and day suffixes. Integer.valueOf drops leading zeros, so month digits
     * "05" print as 5. Fewer than 8 characters throws StringIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    public static String formatDate_kr(String date) {
        if (date == null)
            return "";

        String str = String.format(
                "%d년 %d월 %d일"
                , Integer.valueOf(date.substring(0, 4))
                , Integer.valueOf(date.substring(4, 6))
                , Integer.valueOf(date.substring(6, 8)));

        return str;
    }

    /**
     * Encodes the text as EUC-KR bytes, then reads those same bytes as UTF-8. Characters are not
     * translated. ASCII text comes back unchanged, while other characters come back as whatever
     * UTF-8 makes of the EUC-KR bytes. "" returns early, null throws, and an unsupported charset
     * leaves null.
     */
    public static String convertEuckr2Utf8(String str) {

        if (str.equals(""))
            return "";

        String result = null;
        try {
            byte[] ch = str.getBytes("euc-kr");
            result = new String(ch, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }

    /**
     * The reverse byte reinterpretation: UTF-8 bytes read as EUC-KR. ASCII survives unchanged, and
     * "" and null behave as in convertEuckr2Utf8.
     */
    public static String convertUtf82Euckr(String str) {

        if (str.equals(""))
            return "";

        String result = null;
        try {
            byte[] ch = str.getBytes("utf-8");
            result = new String(ch, "euc-kr");
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }

    /**
     * 바이트를 보기쉬운 단위로 변환한다.
     *
     * @param bytes 바이트
     * @return 해당 바이트의 상응하는 단위 표시
     */

    public static String readableFileSize(long bytes) {

        // Zero and negative sizes both show as "0", with no unit.
        if (bytes <= 0)
            return "0";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

        // digitGroups = floor(log10(bytes)/log10(1024)) picks the unit. 1536 gives group 1 and
        // 1536/1024 = 1.5, so "1.5 KB". 1023 gives group 0 and "1,023 B". The pattern keeps at
        // most one decimal and uses the default locale's separators.
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));

        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @SuppressLint("MissingPermission")
	public static String getMobileNumber(Context context) {
        // The lint suppression covers getLine1Number's permission requirement. This method does
        // not check the permission itself. A null number is treated as "".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone_no = tm.getLine1Number();
        if (phone_no == null) {
            phone_no = "";
        }
        // Removes every '-' one at a time until indexOf finds none: "82-10-1111" becomes
        // "82101111".
        for (; ; ){
            int idx = phone_no.indexOf("-");
            if (idx < 0)
                break;
            else {
                phone_no = phone_no.substring(0, idx) + phone_no.substring(idx + 1);
            }
        }

        // A leading "82" or "+82" is replaced by "0", so "82101111" becomes "0101111". A string
        // starting with "+" does not start with "82", so the first branch can never take a "+82"
        // number.
        if (phone_no.startsWith("82")){
            phone_no = "0" + phone_no.substring(2);
        }else if(phone_no.startsWith("+82")){
            phone_no =  "0" + phone_no.substring(3);
        }
        Log.d("Substring", phone_no);
        return phone_no;
    }

    /**
     * Returns WifiInfo's MAC string and logs it under the tag "Substring".
     */
    public static String getMacAddr(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String addr = wifiInfo.getMacAddress();
        Log.d("Substring", addr);
        return addr;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, "NoAndroidId" when that setting is null, or "" when
     * reading it throws.
     */
    public static String getDeviceId(Context context) {
        try {
            final String androidId =
                    Settings.Secure.getString(
                            context.getContentResolver()
                            , Settings.Secure.ANDROID_ID);

            return (androidId != null) ? androidId : "NoAndroidId";

        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Left-pads the hex form of Data to 8 digits, then splits it into two groups of four joined by
     * "-". 255 gives "000000ff" and then "0000-00ff". -1 gives the two's-complement "ffffffff"
     * with no padding, so "ffff-ffff".
     */
    public static String getStringIntegerHexBlocks(int Data) {
        String strResult = "";
        String strConverted = Integer.toHexString(Data);
        char[] fill = new char[8 - strConverted.length()];
        Arrays.fill(fill, '0');
        strConverted = (new String(fill)) + strConverted;
        int removedCount = 4;
        // Walks from the rightmost digit, putting a "-" in front after every fourth digit. With 8
        // digits this also puts one at the very front, which the check below removes.
        for (int i = strConverted.length() - 1; i >= 0; i--) {
            removedCount -= 1;
            strResult = strConverted.substring(i, i + 1) + strResult;
            if (removedCount == 0) {
                removedCount = 4;
                strResult = "-" + strResult;
            }
        }
        if (strResult.startsWith("-"))
            strResult = strResult.substring(1, strResult.length());
        return strResult;
    }

    /**
     * Same WifiInfo MAC lookup as getMacAddr, without the log line.
     */
    public static String getMacAddress(final Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String macAddress = info.getMacAddress();
        return macAddress;
    }

    /**
     * If the model already begins with the manufacturer name (a case-sensitive check), only the
     * model is shown, capitalized. Otherwise the result is the capitalized manufacturer, a space,
     * and the model: "acme" and "X1" give "Acme X1".
     */
    public static String getDeviceName() {
        String returnVal = "";

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            returnVal = capitalize(model);
        } else {
            returnVal = capitalize(manufacturer) + " " + model;
        }
        return returnVal;
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is. Null or empty gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Build.VERSION.RELEASE, or "" if it is null.
     */
    public static String getOSVersion() {
        String version = Build.VERSION.RELEASE;

        if (version != null) {
            return version;
        } else {
            return "";
        }
    }

    /**
     * Asks PackageManager for the package's ApplicationInfo. Success means installed.
     * NameNotFoundException and any other exception both end in false.
     */
    public static boolean isInstalledApplication(Context ctx, String packageName) {
        final PackageManager pm = ctx.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the activities that can handle an Intent with no action or data. Prefixes are tried in
     * array order, and the first activity whose package starts with the current prefix gets its
     * package pinned on the intent, which is returned. So an earlier prefix wins over a later one.
     * If nothing matches, the result is null.
     */
    public static Intent getFilteredIntents(Context ctx, String[] includePackagePrefixes) {
        Intent candidateIntent = new Intent();
        final PackageManager pm = ctx.getPackageManager();
        final List<ResolveInfo> intents = pm
                .queryIntentActivities(candidateIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);

        for (int i = 0; i < includePackagePrefixes.length; ++i) {
            for (ResolveInfo foundIntent : intents) {
                final String packageName = foundIntent.activityInfo.packageName;

                if (packageName == null) {
                    continue;
                } else if (packageName.startsWith(includePackagePrefixes[i])) {
                    candidateIntent.setPackage(packageName);
                    return candidateIntent;
                }
            }
        }

        return null;
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixel memory is allocated. An absent
     * file leaves width at 0. A file the decoder cannot read gives outWidth, which BitmapFactory
     * sets to -1 on a decode error.
     */
    public static int GetImageWidth(String filePath) {
        File imagefile = new File(filePath);

        BitmapFactory.Options oFactoryOpt = null;
        FileInputStream fis = null;
        int width = 0;

        try {
            oFactoryOpt = new BitmapFactory.Options();

            oFactoryOpt.inJustDecodeBounds = true;

            fis = new FileInputStream(imagefile);

            BitmapFactory.decodeStream(fis, null, oFactoryOpt);

            width = oFactoryOpt.outWidth;

            if (oFactoryOpt != null) {
                oFactoryOpt = null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }

        return width;
    }

    /**
     * Height counterpart of GetImageWidth, with the same 0 and -1 results for an absent or
     * unreadable file.
     */
    public static int GetImageHeight(String filePath) {
        File imagefile = new File(filePath);

        BitmapFactory.Options oFactoryOpt = null;
        FileInputStream fis = null;
        int height = 0;

        try {
            oFactoryOpt = new BitmapFactory.Options();

            oFactoryOpt.inJustDecodeBounds = true;

            fis = new FileInputStream(imagefile);

            BitmapFactory.decodeStream(fis, null, oFactoryOpt);

            height = oFactoryOpt.outHeight;

            if (oFactoryOpt != null) {
                oFactoryOpt = null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }

        return height;
    }

    /**
     * Decodes filePath subsampled by the largest power of two that still keeps both dimensions at
     * or above the defaults, followed by one more halving. Null means the file could not be
     * opened.
     */
    public static Bitmap GetCalendarBitmap(String filePath, int defaultWidth, int defaultHeight) {

        File imagefile = new File(filePath);

        BitmapFactory.Options oFactoryOpt = null;
        BitmapFactory.Options oFactoryOpt2 = null;
        FileInputStream fis = null;

        Bitmap bitmap = null;
        int i = 1;

        try {
            oFactoryOpt = new BitmapFactory.Options();
            oFactoryOpt.inJustDecodeBounds = true;
            fis = new FileInputStream(imagefile);
            BitmapFactory.decodeStream(fis, null, oFactoryOpt);

            // Doubles i until either dimension divided by i drops below its default, so the decode
            // lands one step under the target. For 4000x3000 against 1000x1000: i=1 and i=2 pass,
            // and i=4 gives 1000x750, whose height is below 1000, so the loop stops at 4 and the
            // bitmap comes out about 1000x750.
            while (true) {
                if (oFactoryOpt.outWidth / i < defaultWidth || oFactoryOpt.outHeight / i < defaultHeight)
                    break;

                i *= 2;
            }

            int width = oFactoryOpt.outWidth;
            int height = oFactoryOpt.outHeight;

            oFactoryOpt2 = new BitmapFactory.Options();
            oFactoryOpt2.inSampleSize = i;
            oFactoryOpt2.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The bounds pass has already read the first stream, so the file is closed and opened
            // again for the pixel decode.
            closeQuietly(fis);
            fis = null;

            fis = new FileInputStream(imagefile);

            bitmap = BitmapFactory.decodeStream(fis, null, oFactoryOpt2);

            oFactoryOpt = null;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();

            return null;
        } finally {
            closeQuietly(fis);
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90, ROTATE_180 and ROTATE_270
     * give 90, 180 and 270. Every other tag value, a tag that is absent, and any read error give
     * 0.
     */
    public static synchronized int GetExifOrientation(String filePath) {

        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                if (orientation != -1) {
                    // We only recognize a subset of orientation tag values.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                    }

                }
            }

        } catch (IOException e) {
            return 0;
        } catch (Exception ex) {
            return 0;
        }

        return degree;
    }

    /**
     * 특정 비트맵을 특정 각도로 회전 시킨다.
     *
     * @param bitmap  bitmap to rotate.
     * @param degrees rotating degrees.
     */
    public static synchronized Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {

        // Returns the argument unchanged for 0 degrees, a null bitmap, or a recycled one, so
        // callers can pass a failed decode straight through.
        if (degrees == 0 || null == bitmap || bitmap.isRecycled())
            return bitmap;
        final Matrix matrix = new Matrix();
        // Rotates about the center. createBitmap sizes the output to the rotated bounds, so a
        // 1000x750 bitmap turned by 90 comes back 750x1000. The input is recycled only when a
        // different bitmap was produced. On out-of-memory the unrotated input is returned.
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            final Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != dstBmp) {
                bitmap.recycle();
                bitmap = dstBmp;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Returns null for an absent file, a failed decode or an out-of-memory error. Otherwise it
     * returns a subsampled, EXIF-rotated bitmap. maxSize 0 or below turns off subsampling.
     */
    public static synchronized Bitmap getSafeDecodeBitmap(String filePath, int maxSize) {

        BitmapFactory.Options opt = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                // Samples only when width*height is at least maxSize squared, so 2000x400 with
                // maxSize 1024 (800,000 pixels against 1,048,576) decodes at full size. The
                // formula works out to 2^round(log2(longest/maxSize)). 4000x3000 at 1024: 3.91
                // gives log2 1.97, rounded to 2, so inSampleSize 4 and about 1000x750. Rounding
                // can leave the longest side up to about 1.41 times maxSize: 1400x1400 gives log2
                // 0.45, which rounds to 0, and stays 1400.
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            // The same Options object is reused for the pixel decode, so inSampleSize from the
            // bounds pass carries over.
            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);
            if (srcBitmap == null) {
                return null;
            }

            // The EXIF angle is read from the same file, and GetRotatedBitmap recycles srcBitmap
            // when it returns a rotated copy.
            Bitmap bitmap = GetRotatedBitmap(srcBitmap, GetExifOrientation(filePath));
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("JN", "OutOfMemoryError-----------------------------------------");
            System.gc();
        }

        return null;
    }


    public static synchronized Bitmap getSafeDecodeBitmapWithRGB_565(String filePath, int maxSize) {
        Bitmap bitmap = getSafeDecodeBitmap(filePath, maxSize);
        // copy() makes a separate RGB_565 bitmap, which drops alpha and uses half the bytes per
        // pixel. The ARGB bitmap it was copied from is not recycled here.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * Same decode and subsampling as getSafeDecodeBitmap, but the EXIF orientation is ignored, so
     * pixels keep the orientation they are stored in.
     */
    public static synchronized Bitmap getSafeDecodeBitmapWithNoRotate(String filePath, int maxSize) {

        BitmapFactory.Options opt = null;
        Bitmap bitmap = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            bitmap = BitmapFactory.decodeFile(filePath, opt);
            if (bitmap == null) {
                return null;
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("JN", "OutOfMemoryError-----------------------------------------");
            System.gc();
        }

        return null;
    }


    public static synchronized Bitmap imageRotate(Bitmap bmp, int degree) {
        // Java's % keeps the sign, so 450 becomes 90 while -90 stays -90. A result of 0 or a null
        // bmp returns bmp untouched.
        degree = degree % 360;

        if (degree != 0 && bmp != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bmp.getWidth(), (float) bmp.getHeight());


            Bitmap rotatedBmp = null;
            // On out-of-memory the unrotated bmp is returned. When a new bitmap is built, bmp is
            // recycled.
            try {
                rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bmp;
            }

            if (bmp != rotatedBmp) {
                bmp.recycle();
                return rotatedBmp;
            } else {
                return rotatedBmp;
            }
        }
        return bmp;
    }

    /**
     * Decodes with the same subsampling as getSafeDecodeBitmap, then rotates by the EXIF angle
     * plus rotateValue. EXIF 90 plus 180 gives 270. A null path, an absent file, or a failed
     * decode gives null, because GetRotatedBitmap passes null back unchanged.
     */
    public static synchronized Bitmap getSafeDecodeBitmapWithRotate(String filePath, int maxSize, int rotateValue) {

        BitmapFactory.Options opt = null;

        try {
            if(filePath ==null)
                return null;

            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);

            Bitmap bitmap = GetRotatedBitmap(srcBitmap, GetExifOrientation(filePath) + rotateValue);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes, applies the EXIF rotation, then center-crops to the aspect ratio of the width and
     * height targets without scaling. Any exception or out-of-memory error gives null.
     */
    public static synchronized Bitmap getSafeDecodeBitmapAndCrop(String filePath, int maxSize, float width, float height) {
        BitmapFactory.Options opt = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);
            if (srcBitmap == null) {
                return null;
            }
            Bitmap bitmap = GetRotatedBitmap(srcBitmap, GetExifOrientation(filePath));

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            // Compares height/width of the target with that of the bitmap and trims whichever side
            // is too long. A 1000x750 bitmap (0.75) with a 300x400 target (1.333): the bitmap is
            // wider, so width = 750/1.333 = 562, giving a 562x750 crop at x=219. A zero target
            // width makes the ratio infinite and the crop width 0, which createBitmap rejects, and
            // the catch returns null.
            float ratioW = height / width;
            float ratioH = bitmapHeight / bitmapWidth;

            if (ratioH > ratioW) {
                bitmapHeight = bitmapWidth * ratioW;
            } else {
                bitmapWidth = bitmapHeight / ratioW;
            }

            bitmap = getCropImage(bitmap, (int) bitmapWidth, (int) bitmapHeight);

            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes without EXIF rotation. If the image is relatively taller than the target it is
     * zoomed to the target height, otherwise to the target width, and the result is then rotated
     * by rotate. Both zoom helpers only enlarge, so a 300x600 image with a 400x400 target is
     * already tall enough and keeps its size.
     */
    public static synchronized Bitmap getSafeDecodeBitmapAndAdjustXY(String filePath, int maxSize, float width, float height, int rotate) {

        BitmapFactory.Options opt = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);
            if (srcBitmap == null) {
                return null;
            }

            float bitmapWidth = srcBitmap.getWidth();
            float bitmapHeight = srcBitmap.getHeight();

            float ratioW = height / width;
            float ratioH = bitmapHeight / bitmapWidth;

            // A null result from either zoom helper passes through GetRotatedBitmap unchanged and
            // reaches the caller as null.
            if (ratioH > ratioW) {
                return GetRotatedBitmap(zoomBitmapByHeight(srcBitmap, (int) height), rotate);
            } else {
                return GetRotatedBitmap(zoomBitmapByWidth(srcBitmap, (int) width), rotate);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes, EXIF-rotates and center-crops like getSafeDecodeBitmapAndCrop, but first checks
     * orientation. When one of the image and the target is taller than it is wide and the other is
     * not, the crop uses width2/height2 and the result's m_bMustUseRotated is set. The bitmap and
     * flag are returned together in an InfoImage.
     */
    public static synchronized InfoImage getSafeDecodeBitmapAndCropWithOrientation(String filePath, int maxSize, float width, float height, float width2, float height2) {
        BitmapFactory.Options opt = null;

        try {
            InfoImage image = new InfoImage();

            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);
            Bitmap bitmap = GetRotatedBitmap(srcBitmap, GetExifOrientation(filePath));


            if (bitmap == null) {
                return null;
            }

            // 판단.
            boolean bIsSourceLandscape = bitmap.getHeight() > bitmap.getWidth();
            boolean bIsDistLandscape = height > width;

            if (bIsSourceLandscape != bIsDistLandscape) {
                image.m_bMustUseRotated = true;
                width = width2;
                height = height2;
            } else {
                image.m_bMustUseRotated = false;
            }


            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            float ratioW = height / width;
            float ratioH = bitmapHeight / bitmapWidth;

            if (ratioH > ratioW) {
                bitmapHeight = bitmapWidth * ratioW;
            } else {
                bitmapWidth = bitmapHeight / ratioW;
            }

            bitmap = getCropImage(bitmap, (int) bitmapWidth, (int) bitmapHeight);
            image.m_bmp = bitmap;

            return image;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same bounds pass and power-of-two sampling as getSafeDecodeBitmap, applied to a drawable
     * resource through decodeResource, with no EXIF rotation. Out-of-memory gives null.
     */
    public static synchronized Bitmap getSafeDecodeBitmapFromRes(Context context, int imgResId, int maxSize) {

        BitmapFactory.Options opt = null;

        try {
            //BitmapFactory생성자 Exception대응
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeResource(context.getResources(), imgResId, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            //이미지 넣기
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgResId, opt);

            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cuts a width-by-height region from the center: 1000x750 cropped to 562x750 starts at x=219,
     * y=0. A size larger than the source gives a negative offset, and createBitmap then throws an
     * exception that is not caught here. The source is recycled when a new bitmap was made.
     */
    public static synchronized Bitmap getCropImage(Bitmap srcBitmap, int width, int height) {

        if (srcBitmap == null)
            return null;

        int x = (srcBitmap.getWidth() - width) / 2;
        int y = (srcBitmap.getHeight() - height) / 2;

        Bitmap cropBmp = Bitmap.createBitmap(srcBitmap, x, y, width, height);

        if (srcBitmap != cropBmp) {
            srcBitmap.recycle();
        }
        return cropBmp;
    }


    /**
     * Anchors the crop at the bottom-right corner instead of the center: 1000x750 cropped to
     * 600x500 starts at x=400, y=250.
     */
    public static synchronized Bitmap getCropImageFromBottom(Bitmap srcBitmap, int width, int height) {

        if (srcBitmap == null)
            return null;

        int x = (srcBitmap.getWidth() - width);
        int y = (srcBitmap.getHeight() - height);

        Bitmap cropBmp = Bitmap.createBitmap(srcBitmap, x, y, width, height);

        if (srcBitmap != cropBmp) {
            srcBitmap.recycle();
        }
        return cropBmp;
    }

    // encode
    public static String encodeTobase64(Bitmap image) {
        // Quality 100 JPEG, so any alpha channel is lost. Base64.DEFAULT breaks lines in the
        // output, so the string contains newlines.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    // decode
    public static Bitmap decodeBase64(String input) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException. Bytes that decode
        // but are not an image give null from BitmapFactory.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        Bitmap bmImg = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

        return bmImg;
    }

    /**
     * Forward Fisher–Yates shuffle in place: each slot i swaps with a random index in [i, size). A
     * length-0 or length-1 array is left as it is. The first nextInt result is thrown away.
     */
    public static void shuffleArray(int[] ar) {

        int size = ar.length;
        Random rnd = new Random();
        rnd.nextInt();

        for (int i = 0; i < size; i++) {
            int index = (rnd.nextInt(size - i) + i);
            swap(ar, i, index);
        }
    }

    private static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }


    /**
     * One generator, seeded with the clock when the class loads and shared by every getRandom
     * call.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static int getRandom(final int max) {

        // Returns a value in 0..max-1 for normal draws. max must be positive, since 0 throws
        // ArithmeticException from %.
        return Math.abs(random.nextInt()) % max;
    }


    /**
     * Looks up the MINI_KIND thumbnail row for the image id and returns its file path. It returns
     * null when no row exists, for example before a thumbnail has been generated. The cursor is
     * closed on both paths.
     */
    public static String GetMiniThumbnailFullPath(ContentResolver cr, long imgNo) {
        Cursor thunCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, imgNo, MediaStore.Images.Thumbnails.MINI_KIND, null);

        String strFullPath = null;

        //no sdcard 처리.
        if (thunCursor != null && thunCursor.getCount() > 0) {
            thunCursor.moveToFirst();

            strFullPath = thunCursor.getString(thunCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        }
        if (thunCursor != null)
            thunCursor.close();
        return strFullPath;
    }

    /**
     * MICRO_KIND thumbnail for a MediaStore image id, fetched through the application context's
     * resolver. It matches getThumbnailImage_micro.
     */
    public static final Bitmap getThumbnailImage(Activity act, long imgNo) {
        Bitmap tempBitmap = MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), imgNo, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        return tempBitmap;
    }

    /**
     * managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
     * here. An empty result makes getString throw, because moveToFirst finds no row.
     */
    public static String getRealPathFromURI(Activity act, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Scans every installed application for a package name containing the fixed fragment. indexOf
     * makes it a substring match, not an equality test.
     */
    public static boolean isInstalledTStore(Context ctx) {

        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = ctx.getPackageManager();
        packages = pm.getInstalledApplications(0);
        int sizeofIdx = packages.size();
        for (int ii = 0; ii < sizeofIdx; ii++) {
            ApplicationInfo packageInfo = packages.get(ii);
            if (packageInfo.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) {
                return true;
            }
        }

        return false;
    }

    public static SpannableString makeSpanByColor(final CharSequence msg, final int color) {
        // The ForegroundColorSpan covers the whole text. SPAN_INCLUSIVE_EXCLUSIVE means text
        // inserted at the start takes the color and text appended at the end does not.
        SpannableString spanString = new SpannableString(msg);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

        spanString.setSpan(colorSpan, 0, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.removeSpan(new UnderlineSpan()); // this remove the
        // underline of the string

        return spanString;
    }

    /**
     * Swaps pixels whose ARGB value matches exactly, so a white 0xFFFFFFFF does not match a nearly
     * white pixel. It copies into a new mutable ARGB_8888 bitmap and always recycles src. It holds
     * width*height ints plus the new bitmap at the same time.
     */
    public static Bitmap replaceColorOnBmp(Bitmap src, int colorToReplace, int colorToReplaceWith) {

        if (src == null)
            return null;

        int pixels[] = new int[src.getHeight() * src.getWidth()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        for (int k = 0; k < src.getHeight() * src.getWidth(); ++k) {
            if (pixels[k] == colorToReplace) {
                pixels[k] = colorToReplaceWith;
            }
        }
        // in case the source bitmap isn't mutable, create a new mutable one
        Bitmap mutableBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        mutableBitmap.setPixels(pixels, 0, mutableBitmap.getWidth(), 0, 0, mutableBitmap.getWidth(), mutableBitmap.getHeight());

        src.recycle();
        src = null;

        return mutableBitmap;
    }


    /**
     * Writes b at quality 100, a value PNG ignores because it is lossless, and returns the
     * absolute path. null means the file could not be opened. b is neither recycled nor changed.
     */
    public static String saveBitmap2File(Bitmap b, String filePath, Bitmap.CompressFormat compressFormat) {

        File f = new File(filePath);
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                b.compress(compressFormat, 100, out);
            } finally {
                closeQuietly(out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return f.getAbsolutePath();
    }


    /**
     * Compresses into memory first so the header bytes can be patched before the bytes reach the
     * file.
     */
    public static String saveBitmap2FileWith72Dpi(Bitmap b, String filePath, Bitmap.CompressFormat compressFormat) {

        File f = new File(filePath);
        try {
            FileOutputStream imageOut = new FileOutputStream((new File(filePath)));

            ByteArrayOutputStream dataWithoutDPI = new ByteArrayOutputStream();
            b.compress(compressFormat, 100, dataWithoutDPI);

            byte[] imageWithDPI = dataWithoutDPI.toByteArray();
            // Overwrites offsets 13 to 17 with a unit byte of 1 and two big-endian 16-bit values
            // of 72 (72 >> 8 = 0, 72 >> 0 = 72). These offsets match the density unit and X/Y
            // densities of a JFIF-headed JPEG, so the patch relies on that layout in the output.
            imageWithDPI[13] = 1;
            imageWithDPI[14] = (byte) (72 >> 8);
            imageWithDPI[15] = (byte) (72 >> 0);
            imageWithDPI[16] = (byte) (72 >> 8);
            imageWithDPI[17] = (byte) (72 >> 0);
            imageOut.write(imageWithDPI);
            imageOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

    /**
     * Scales to the target width with both factors equal. scale_h works out to (cy/cx)*width/cy =
     * width/cx. 1000x800 with width 500 gives 0.5 on both axes and 500x400.
     */
    public static String saveBitmap2File_Scale(Bitmap b, String filePath, Bitmap.CompressFormat compressFormat, float width) {

        int bWidth = b.getWidth();
        int bheight = b.getHeight();

        float cx = bWidth;
        float cy = bheight;
        float fc = width;

        float scale_w = fc / cx;   //scale계산
        float scale_h = (1 / (cx / cy)) * fc / cy; // scale계산

        Matrix matrix = new Matrix();

        matrix.postScale(scale_w, scale_h);
        Bitmap myBitmap = Bitmap.createBitmap(b, 0, 0, bWidth, bheight, matrix, true);

        File f = new File(filePath);
        try {

            FileOutputStream out = new FileOutputStream(f);
            try {
                myBitmap.compress(compressFormat, 100, out);
            } finally {
                closeQuietly(out);
            }

            // Only the scaled copy is recycled after writing, so b stays valid for the caller.
            if (b != myBitmap)
                myBitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return f.getAbsolutePath();
    }

    /**
     * x, y, width and height are in full-resolution coordinates after rotation. For 90 or 270
     * degrees the reference size is the stored size swapped. After the sampled decode and
     * rotation, the ratios map the rectangle down. 4000x3000 at 90 degrees gives a 3000x4000
     * reference. With maxSize 1024 the sample is 4, the bitmap 1000x750 and then 750x1000, the
     * ratios 0.25, so (400,800,1200,1600) becomes (100,200,300,400).
     */
    public static synchronized Bitmap getBitmapWithRectWithRotation(String filePath, int x, int y, int width, int height, int degree, int maxSize) {

        BitmapFactory.Options opt = null;
        Bitmap bitmap = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);
            int mSampleWidth = opt.outWidth;
            int mSampleHeight = opt.outHeight;

            if (degree == 90 || degree == 270) {
                mSampleWidth = opt.outHeight;
                mSampleHeight = opt.outWidth;
            }

            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);
            if (srcBitmap == null) {
                return null;
            }

            bitmap = GetRotatedBitmap(srcBitmap, degree);
            if (bitmap == null) {
                return null;
            }

            final float ratioHeight = (float) bitmap.getHeight() / (float) mSampleHeight;
            final float ratioWidth = (float) bitmap.getWidth() / (float) mSampleWidth;

            // A rectangle outside the sampled bitmap makes createBitmap throw. The exception is
            // printed and the method returns null at the end.
            try {
                Bitmap cropBmp = Bitmap.createBitmap(bitmap, (int) ((float) x * ratioWidth), (int) ((float) y * ratioHeight), (int) ((float) width * ratioWidth), (int) ((float) height * ratioHeight));
                if (bitmap != cropBmp) {
                    bitmap.recycle();
                }
                return cropBmp;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Decodes with the same sampling, rotates by the given degree without reading EXIF, and
     * returns the result. Exceptions, out-of-memory errors and an absent file all give null.
     */
    public static synchronized Bitmap getBitmapWithRotation(String filePath, int degree, int maxSize) {

        BitmapFactory.Options opt = null;
        Bitmap bitmap = null;

        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }

            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);
            int mSampleWidth = opt.outWidth;
            int mSampleHeight = opt.outHeight;

            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            //bitmap option 조사
            BitmapFactory.decodeFile(filePath, opt);

            if (maxSize > 0) {
                if ((opt.outHeight * opt.outWidth) >= (maxSize * maxSize)) {
                    opt.inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(maxSize / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5)));
                }
            }

            opt.inJustDecodeBounds = false;
            opt.inPurgeable = true;
            opt.inDither = true;

            final Bitmap srcBitmap = BitmapFactory.decodeFile(filePath, opt);
            if (srcBitmap == null) {
                return null;
            }

            bitmap = GetRotatedBitmap(srcBitmap, degree);
            if (bitmap == null) {
                return null;
            }
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 특정 폴더와 그 폴더의 하부 파일과 폴더를 재귀적으로 삭제한다.
     *
     * @param dirPath 지우고자 하는 폴더명이 포함된 경로.
     */
    public static void DeleteDir(String dirPath) {
        // Deletes files, recurses into subfolders, then removes the folder itself. A path naming a
        // plain file lists as null, and the loop's NullPointerException is swallowed by the outer
        // catch, so nothing is deleted in that case.
        try {
            // find folder named dirPath.
            File oDir = new File(dirPath);
            // if not exist return.
            if (!oDir.exists())
                return;
            // get all flie or directory under dir.
            File aFiles[] = oDir.listFiles();
            for (File file : aFiles) {
                if (file.isDirectory()) {
                    String subFoldPath = file.getAbsolutePath();
                    // if this file is folder, then call DeleteDir recursively.
                    DeleteDir(subFoldPath);
                } else {
                    // delete file.
                    file.delete();
                }
            }
            // delete dir.
            oDir.delete();
        } catch (Exception e) {
            // if exist exception, do nothing.
        }
    }

    /**
     * Copies one byte per read and one per write, with no buffer, overwriting destinationPath.
     * copyFile moves 1 KB at a time. IOExceptions are printed, not reported.
     */
    public static void fileCopy(String sourcePath, String destinationPath) {

        try {

            FileInputStream fis = new FileInputStream(sourcePath);
            FileOutputStream fos = new FileOutputStream(destinationPath);
            int input = 0;
            while ((input = fis.read()) != -1) {
                fos.write(input);
            }
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns -1 for empty or non-numeric text, so a value of -1 typed by the user looks the same
     * as a parse failure.
     */
    public static int getIntFromEdittext(EditText editText) {

        int result = -1;

        try {
            result = Integer.valueOf(editText.getText().toString());
        } catch (Exception e) {
            return -1;
        }

        return result;
    }

    /**
     * Same -1 sentinel. A null value makes Long.valueOf throw NumberFormatException, which the
     * catch turns into -1.
     */
    public static long converString2Long(String value) {
        long result = -1;
        try {
            result = Long.valueOf(value);
        } catch (Exception e) {
            return -1;
        }
        return result;
    }

    /**
     * int counterpart of converString2Long, with the same -1 for null, empty or non-numeric input.
     */
    public static int converString2Int(String value) {
        int result = -1;
        try {
            result = Integer.valueOf(value);
        } catch (Exception e) {
            return -1;
        }
        return result;
    }


    /**
     * URL-encodes each name and value as UTF-8 form data and joins the pairs with "&", without a
     * leading "?". A name "a b" with the value "c&d" gives "a+b=c%26d".
     */
    public static String makeGetRequest(final List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reports the Wi-Fi network's own connection state, regardless of whether another network is
     * active.
     */
    public static boolean isConnectedOnWifi(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo.isConnected();
    }

    /**
     * MICRO_KIND thumbnail, the same query as getThumbnailImage.
     */
    public static final Bitmap getThumbnailImage_micro(Activity act, long imgNo) {

        Bitmap tempBitmap = MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), imgNo, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        return tempBitmap;
    }

    /**
     * MINI_KIND thumbnail, the larger of the two kinds, for the image id.
     */
    public static final Bitmap getThumbnailImage_mini(Activity act, long imgNo) {
        Bitmap tempBitmap = MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), imgNo, MediaStore.Images.Thumbnails.MINI_KIND, null);
        return tempBitmap;
    }

    /**
     * lower/higher 대응
     */
    public static JSONObject getSafeJSONObject(final JSONObject json, final String tag) throws JSONException{
        // Tries the tag exactly, then its lower-case form: "Items" matches "Items" or "items" but
        // never "ITEMS". If neither key is present it returns null. A value that is not an object
        // throws JSONException.
        if (json.has(tag)) {
            return json.getJSONObject(tag);
        }
        else if (json.has(tag.toLowerCase())){
            return json.getJSONObject(tag.toLowerCase());
        }
        return null;
    }

    public static JSONArray getSafeJSONArray(final JSONObject json, final String tag) throws JSONException{
        // Same two-key lookup as getSafeJSONObject, for arrays. A present value that is not an
        // array throws JSONException.
        if (json.has(tag)) {
            return json.getJSONArray(tag);
        }
        else if (json.has(tag.toLowerCase())){
            return json.getJSONArray(tag.toLowerCase());
        }
        return null;
    }


    public static String getSafeString(final JSONObject json, final String tag) throws JSONException{
        // Same two-key lookup for strings. null means neither key is present, not a JSON null
        // value.
        if (json.has(tag)) {
            return json.getString(tag);
        }
        else if (json.has(tag.toLowerCase())){
            return json.getString(tag.toLowerCase());
        }
        return null;
    }

    /**
     * 파일 복사 함수.
     */
    public static boolean copyFile(File srcFile, String destFile){

        // Returns false for a null or missing source, or when the copy fails; copy errors are
        // printed.
        if(srcFile==null || !srcFile.exists()){
            // An unwritable or absent destination directory fails at FileOutputStream, and the
            // catch below returns false.
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];


            while (true) {
                int byteCount = fis.read(buffer, 0, 1024);

                if (byteCount == -1) {

                    break;  // 읽어온 값이 -1 이면 while문을 멈춘다.

                }
                fos.write(buffer, 0, byteCount); // 읽어온 만큼 파일에 써준다.
            }

            // Closing both streams here, and again in finally through closeQuietly, is harmless,
            // because a second close on a file stream does nothing.
            fos.close();

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }

    	return true;
    }

    /**
     * Null is ignored and a close failure is only printed, so a finally block that uses this
     * cannot replace the method's own result or exception.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Same schemes and BROWSER_COMPATIBLE verifier as createHttpClient, but with no timeouts and
     * no Expect-continue setting. If building it throws, it falls back to a DefaultHttpClient with
     * library defaults.
     */
    public static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }


    /**
     * Adds 0.5 before truncating, so positive results round to the nearest pixel: 15 dp at density
     * 1.5 gives 22.5 + 0.5, so 23. A null context gives 0.
     */
    public static int convertDipToPixels(Context ctx, float dp)
    {
        if (ctx == null)
            return 0;
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Reads the MediaStore DATA column for the picked URI. getColumnIndex returns -1 when the
     * provider lacks that column, and a null or empty cursor is not handled here.
     */
    public static String getPhotoPathByLocalUri(Context context, Intent data)
    {
        Uri selectedImageUri = data.getData();
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor mCursor = context.getContentResolver().query(selectedImageUri, proj, null, null, null);

        mCursor.moveToFirst();
        int column_index = mCursor.getColumnIndex(proj[0]);
        String path = mCursor.getString(column_index);

        mCursor.close();

        return path;
    }

    /**
     * The bitmap is sized from the view's layout params, so they must be positive pixel values.
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2) makes createBitmap throw. layout() moves the view to
     * fillRect as a side effect before it draws.
     */
    public static Bitmap getBitmapFromViewWithCanvas(final View v, final Rect fillRect) {


        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width,
                v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(fillRect.left, fillRect.top, fillRect.right, fillRect.bottom);
        v.draw(c);

        return b;
    }

    public static Bitmap getBitmapFromView(final View v) {

        if (v == null)
            return null;

        // Clear the View's focus, which will prevent an automatically focused
        // View from issuing key commands (ex: a button on screen)
        v.clearFocus();

        // Unpress, in case a View (ex: a button) is still in a pressed state
        // from a previous touch event. Otherwise the button will appear
        // pressed in the cached drawing unless it is pressed again.
        v.setPressed(false);

        // Allow the drawing cache to be used
        v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Obtain a clean reference to the drawing cache.

        final int backgroundColor = v.getDrawingCacheBackgroundColor();

        // A transparent cache background is forced. If the view had a different background color,
        // the old cache is destroyed so the rebuild uses the new one.
        v.setDrawingCacheBackgroundColor(0x00000000);

        if (backgroundColor != 0) {
            v.destroyDrawingCache();
        }

        // Force the View to draw on the cache
        v.buildDrawingCache();

        // Obtain the cached drawing
        Bitmap cacheBitmap = null;
        try {
            cacheBitmap = v.getDrawingCache();
        } catch (Exception e) {
            // 캐시 공간이 부족할 경우 e
            System.gc();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // 캐시 공간이 부족할 경우 e
            System.gc();
        }

        // One retry after the gc() calls above, in case the first attempt failed for lack of
        // memory. The returned bitmap is the view's cache bitmap, not a copy, so a later
        // destroyDrawingCache or rebuild can replace it.
        if (cacheBitmap == null) {
            try {
                cacheBitmap = v.getDrawingCache();
            } catch (Exception e) {
                // 캐시 공간이 부족할 경우 e
                System.gc();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

                // 캐시 공간이 부족할 경우 e
                System.gc();
            }
        }

        return cacheBitmap;

    }

    /**
     * Builds prefix + yyyyMMdd + "-" + epoch milliseconds + "." + extension, for example
     * "IMG_<yyyyMMdd>-<millis>.jpg", in the default time zone. The clock is read twice, so the
     * date part and the millisecond part come from slightly different moments.
     */
    public static String getImageNameWithTime(String strPrefix, String strExtension) {
        String strPrefixedExtension = "1" + strExtension;
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat nowdate = new SimpleDateFormat("yyyyMMdd");
        return strPrefix + nowdate.format(now) + "-" + String.valueOf(System.currentTimeMillis()) + "." + strExtension;
    }

    /**
     * Deletes every file beneath the directory, recursing into subfolders, but leaves every folder
     * in place, the given one included. The result is always true, even for a path that does not
     * exist.
     */
    public static boolean deleteFilesInDirectory(File _File) {
        if (_File.exists()) {
            File files[] = _File.listFiles();
            if (files == null)
                return true;

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteFilesInDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }

        return true;
    }

    /**
     * Joins the elements with commas. Leading empty elements disappear, because an empty
     * accumulator means "no first element yet": ["", "a"] gives "a", while ["a", "", "b"] gives
     * "a,,b". A null array gives "".
     */
    public static String convertArrayToCommaStr(String[] pArray) {

        String pCommaString = "";
        if(pArray == null){
        	return "";
        }

        int length = pArray.length;

        for (int index = 0; index < length; index++) {

            if (pCommaString.equals("")) {

                pCommaString = pArray[index];

            } else {

                pCommaString = pCommaString + "," + pArray[index];

            }

        }

        return pCommaString;

    }

    /**
     * String.split drops trailing empty pieces, so "a,b," gives [a, b]. An empty string gives a
     * list holding one "" element, and null gives an empty list.
     */
    public static ArrayList<String> convertCommaStringToArrayList(String commaString) {

        ArrayList<String> arList = new ArrayList<String>();

        if (commaString == null)
            return arList;

        try {
            String[] textString = commaString.split(",");

            int length = textString.length;

            for (int index = 0; index < length; index++) {

                arList.add(textString[index]);

            }
        } catch (Exception e) {
        }
        return arList;
    }

    /**
     * With no PowerManager service the screen is reported as on.
     */
    public static boolean isScreenOn(Context ctx){

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        if (pm == null)
            return true;
        return pm.isScreenOn();
    }

    /**
     * 이미 앱이 포그라운드 상태 혹은 실행상태인지 리턴하는 함수.
     *
     * @param context
     * @param bringTact true일경우 스택에서 끄집어와서 위치시킴, false는 끄집어 내지않음.
     * @return Activity exist.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean moveToFrontFromBackGround(Context context, boolean bringTact) {
        // Looks through running tasks for a base activity whose short name contains this package
        // name as a substring. With bringTact, every matching task is moved to the front in list
        // order, so the last match ends up on top. Before Honeycomb the result is always false.
        boolean isExistAct = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (int i = 0; i < recentTaskInfos.size(); i++) {
                String src = recentTaskInfos.get(i).baseActivity.toShortString();
                int result = src.indexOf(context.getPackageName());
                if (result > -1) {
                    if (bringTact) {
                        activityManager.moveTaskToFront(recentTaskInfos.get(i).id,
                                ActivityManager.MOVE_TASK_WITH_HOME);
                    }
                    isExistAct = true; // 스택에서 찾았다면 스택에 존재하기에 true
                }
            }
        }

        return isExistAct;
    }

    /**
     * 실행중 여부만 반환한다.
     * @return Activity exist.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isAppRunning(Context context) {
        // Same task search as moveToFrontFromBackGround, without moving anything.
        boolean isExistAct = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (int i = 0; i < recentTaskInfos.size(); i++) {
                String src = recentTaskInfos.get(i).baseActivity.toShortString();
                int result = src.indexOf(context.getPackageName());
                if (result > -1) {
                    isExistAct = true; // 스택에서 찾았다면 스택에 존재하기에 true
                }
            }
        }

        return isExistAct;
    }

    /**
     * Unlike getDeviceId, a null ANDROID_ID comes back as null here, not as "NoAndroidId". Only an
     * exception turns into "".
     */
    public static String getAndroidId(Context context) {
    	String android_id = "";
    	try {
    		android_id =
    		       Settings.Secure.getString(context.getContentResolver(),
    		       Settings.Secure.ANDROID_ID);

    	}catch(Exception e) {
    		android_id = "";
    	}

    	return android_id;
    }

    /**
     * Titles longer than 12 characters keep their first 10 plus "..", so 13 characters become 12.
     * A title of exactly 12 is kept whole, and null gives "".
     */
    public static String reduceLongTitle(String title) {
        if(title==null)
            return "";
        String reduceTitle = null;
        if(title.length()>12) {
            reduceTitle = title.substring(0,10)+"..";
        } else
            reduceTitle = title;

        return reduceTitle;
    }

    /**
     * Takes what follows the last "/" and drops the final four characters, a dot and a
     * three-letter extension: ".../photo.jpg" gives "photo", but ".../photo.jpeg" gives "photo.".
     * Inputs under 5 characters, or ones where the slice start passes its end, give "".
     */
    public static String getFileNameFromUrl(String url) {
    	String strReturn = "";
    	try {
    		if(url==null || url.equals(""))
    			return "";

    		if(url.length()<5)
    			return "";

    		int size = url.length();
			strReturn = url.substring(url.lastIndexOf("/")+1, size-4);
    	} catch (Exception e) {
		}

        return strReturn;
    }

    /**
     * Extracts the name with getFileNameFromUrl and maps it through UtilsMe.getMainPageFilePath.
     * Any exception gives "".
     */
    public static String getMainPageFileNameFromUrl(String url) {
    	String strReturn = "";

    	try {
	        String fileName = getFileNameFromUrl(url);
	        strReturn = UtilsMe.getMainPageFilePath(fileName);
    	} catch(Exception e) {
    	}

        return strReturn;
    }

    /**
     * A null path throws NullPointerException from the File constructor.
     */
    public static boolean isFileExist(String filePath) {
    	File file = new File(filePath);

    	if(file.exists())
    		return true;

    	return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isAppInstalled(Context context, String uri) {
        // Scans every package, including uninstalled ones whose data was kept
        // (GET_UNINSTALLED_PACKAGES), for a name equal, ignoring case, to
        // GlobalConst.UBOX_PACKAGE_NAME.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> all = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        int length = all.size();

        for(int i=0; i<length; i++) {
            if(all.get(i).packageName.equalsIgnoreCase(GlobalConst.UBOX_PACKAGE_NAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the current time is before the expiry stored by setTodayUpdateInMainPage under
     * tag. A tag never set reads as 0, so it is false.
     */
    public static boolean isTodayUpdateInMainPage(Context context, String tag) {

    	// 현재 시간이 업데이트 만료시간보다 작으면,
    	long currentTime = Calendar.getInstance().getTimeInMillis();
    	long expireTime = getUpdateInMainPage(context, tag);

        if(currentTime < expireTime) {
        	return true;
        }

        return false;
    }

    /**
     * Stores today at 23:59:00 local time, with the current milliseconds kept, as the expiry for
     * tag. isTodayUpdateInMainPage then returns true until that minute and false from then on.
     * Calendar fields are otherwise left at their current values.
     */
    public static void setTodayUpdateInMainPage(Context context, String tag) {
    	// update time을 오늘 23:59로 설정한다.
    	Calendar calendar = Calendar.getInstance();

    	//만료날짜 설정.
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 59);
    	calendar.set(Calendar.SECOND, 00);

    	long updateTime = calendar.getTimeInMillis();

        SharedPreferences preference = context.getSharedPreferences("stylephoto", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(tag, updateTime);
        editor.commit();
    }

    /**
     * Missing keys read as 0, which every current time exceeds.
     */
    public static long getUpdateInMainPage(Context context, String tag) {

        SharedPreferences preference = context.getSharedPreferences("stylephoto", Context.MODE_PRIVATE);
        long updateTime = preference.getLong(tag, 0);
        return updateTime;
    }

    ///////////////////////////////////////////////////////////
    /**
     * 다시보지 않기 전역 저장용 - Start.
     * */
    public static void setNoMoreShow(Context context, int type, boolean bNoMoreShow) {
        // Each known type maps to a fixed boolean key. An unknown type writes nothing, but commit
        // still runs. The key strings, including their spelling, must match isNoMoreShow exactly,
        // or the flag is never read back. commit() writes to disk on the calling thread.
        SharedPreferences preference = context.getSharedPreferences("stylephoto", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();

        if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_EDIT) {
            editor.putBoolean("DISIGN_BOOK_EDIT_DIALOG_SHOW", bNoMoreShow);
        } else if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_ORDER) {
            editor.putBoolean("DISIGN_BOOK_ORDER_DIALOG_SHOW", bNoMoreShow);
        } else if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_ADD_PAGE) {
            editor.putBoolean("DISIGN_BOOK_ADD_PAGE_DIALOG_SHOW", bNoMoreShow);
        } else if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_DELETE_PAGE) {
            editor.putBoolean("DISIGN_BOOK_DELETE_PAGE_DIALOG_SHOW", bNoMoreShow);
        } else if(type == GlobalConst.NO_MORE_SHOW_CALENDAR_ORDER) {
            editor.putBoolean("CALENDAR_ORDER_DIALOG_SHOW", bNoMoreShow);
        }

        editor.commit();
    }

    public static boolean isNoMoreShow(Context context, int type) {
        // Reads the same keys setNoMoreShow writes. Unset keys and unknown types both give false.
        SharedPreferences preference = context.getSharedPreferences("stylephoto", Context.MODE_PRIVATE);

        if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_EDIT) {
            return preference.getBoolean("DISIGN_BOOK_EDIT_DIALOG_SHOW", false);
        } else if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_ORDER) {
            return preference.getBoolean("DISIGN_BOOK_ORDER_DIALOG_SHOW", false);
        } else if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_ADD_PAGE) {
            return preference.getBoolean("DISIGN_BOOK_ADD_PAGE_DIALOG_SHOW", false);
        } else if(type == GlobalConst.NO_MORE_SHOW_DESIGNBOOK_DELETE_PAGE) {
            return preference.getBoolean("DISIGN_BOOK_DELETE_PAGE_DIALOG_SHOW", false);
        } else if(type == GlobalConst.NO_MORE_SHOW_CALENDAR_ORDER) {
            return preference.getBoolean("CALENDAR_ORDER_DIALOG_SHOW", false);
        } else {
            return false;
        }
    }
    /**
     * 다시보지 않기 전역 저장용 - End.
     * */

    public static String postHttpSSLConnection_euckr(final Context context, final String urlStr, final List<NameValuePair> params) throws IOException {
        // The cast to HttpsURLConnection means urlStr must be an https URL. An http URL fails with
        // ClassCastException. No timeouts are set, so the platform defaults apply.
        URL url = new URL(urlStr);

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        // getURLQuery percent-encodes the EUC-KR bytes, so the query text is pure ASCII, and the
        // UTF-8 writer therefore writes the same bytes any ASCII-compatible charset would.
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(getURLQuery(params, "EUC-KR"));
        writer.flush();
        writer.close();
        os.close();

        conn.connect();
        String result = "";
        // Only a 200 response is read, decoded as EUC-KR. Any other status gives "".
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = conn.getInputStream();
            result = convertStreamToString(inputStream, "euc_kr");

            SMLog.e("DEBUG", "result:" + result);
        }

        conn.disconnect();
        return result;
    }

    /**
     * Same joining as makeGetRequest, but with a caller-chosen charset. An
     * UnsupportedEncodingException is printed and the pair may be left partly written.
     */
    private static String getURLQuery(List<NameValuePair> params, String enc) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            try {
                result.append(URLEncoder.encode(pair.getName(), enc));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), enc));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }


    public static String getAppVersion(Context context) {
        // A fixed string returned as is; the context is not consulted.
        return "1.0.0.0";
    }

    public static String getAppVersion_album(Context context) {
        // A second fixed version string, separate from getAppVersion.
        return "3.0.0.0";
    }


    /**
     * Image-loader callback that fades a loaded image in over 500 ms only the first time its URI
     * completes in this process. Later loads of the same URI appear at once.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so every listener instance shares the record of shown URIs. The synchronized
         * wrapper makes each contains and each add atomic on its own.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The cast means this listener may only be attached to ImageView targets.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
