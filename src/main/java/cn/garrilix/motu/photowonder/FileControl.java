/*
 * Holds image-file state in static fields: the default image size, the main image path, the load
 * listener and a context. Any instance or static setter therefore changes them for every caller.
 * save writes a bitmap to the print-temp directory under a timestamped name through ImageFile.
 * getNewFileName asks isFileExsit about numbered candidates until one is free. onFileLoaded closes
 * the progress dialog and passes the loaded bitmap to the registered listener.
 */
package cn.garrilix.motu.photowonder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.garrilix.lib.Directories;
import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import com.alleno.photo.GlobalConst;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileControl extends ImageFile {

    private static final String TAG = "FileControl";
    private static final String EXTRA_DATA = "ImageUri";
    public static final String TEMP_SHARE_NAME = "PhotoWonder_share";
    public static final String TEMP_SHARE_SUFFIX = ".png";
    // File path of main image.
    private static String mPath;
    private static int mDefaultWidth;
    private static int mDefaultHeight;

    private OnSaveListener mOnSaveListener;
    private static OnMainImageLoadedListener mOnMainImageLoadedListener;
    private ProgressDialog mProgressDialog = null;
    int start_mode;

    private static Context mContext;

    public static interface OnMainImageLoadedListener {
        public void onMainImageLoaded(int mode, Bitmap data);
    }

    public static interface OnSaveListener {
        public void onSaved(int mode, Uri uri, Object data);

    }

    /**
     * Constructor
     */
    public FileControl() {
    }

    /**
     * Constructor
     * 
     * @param width
     *            Default image width.
     * @param height
     *            Default image height.
     */
    public FileControl(int width, int height) {
        // These are static, so this constructor resets the default size for all instances.
        mDefaultWidth = width;
        mDefaultHeight = height;
    }

    /**
     * Set default image size.
     * 
     * @param width
     *            Default image width.
     * @param height
     *            Default image height.
     */
    public static void setDefaultSize(int width, int height) {
        mDefaultWidth = width;
        mDefaultHeight = height;
    }

    /**
     * Save bitmap
     * 
     * @param bitmap
     * @return uri
     * @throws OtherException
     * @throws SDCardFullException
     * @throws IOException
     */
    public static Uri save(Context context, Bitmap bitmap) throws OtherException, SDCardFullException, IOException {
        String path = String.format("%s/", GlobalConst.PRINTTEMP_DIR);
        File dir = new File(path);
        // Directories are created only when the path is not already a directory; a mkdirs failure
        // is not checked here.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // / Create file name.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        String date = sDateFormat.format(new Date(System.currentTimeMillis()));
        // The name is "case", an eight-digit day stamp, a dash and the epoch milliseconds, so
        // saves within one day still differ by their millisecond part.
        final String fileName = "case" + date + "-" + String.valueOf(System.currentTimeMillis());
        ImageFile fc = new ImageFile();
        // Quality 100 is passed along with the chosen directory and name; the resulting Uri is
        // returned unchanged.
        Uri uri = fc.saveImageByDefaultType(context, bitmap, path, fileName, 100);
        return uri;
    }

    /**
     * Get file name of main image.
     * 
     * @return
     */
    public static String getFileName() {
        return getFileNameFromPath(mPath);
    }



    public static String getNewFileName(Context context, boolean isFromCamera) {
        String path = Directories.getCameraImageFileName();
        int saveType = 0;
        // Camera images always use save type 2, which isFileExsit maps to ".jpg"; other images
        // follow the user setting.
        if (isFromCamera) {
            saveType = 2;
        } else {
            saveType = SettingUtil.getSaveType();
        }
        int i = 1;
        // Numbers are tried from 1 upward and the first free one is used. If _1 and _2 exist, the
        // result ends in "_3".
        while (true) {
            if (!isFileExsit(context, path + "_" + i, saveType)) {
                break;
            }
            i++;
        }

        path = path + "_" + i;
        return path;
    }

    public static boolean isFileExsit(Context context, String path, int saveType) {

        String fullPath = "";
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        String myfilepath = sdcardPath + "/photowonder/";
        String name = null;
        // Type 1 checks a ".png" file and type 2 a ".jpg" file under the photowonder folder of
        // external storage.
        switch (saveType) {
            case 1:
                name = path + ".png";
                fullPath = myfilepath + name;
                break;
            case 2:
                name = path + ".jpg";
                fullPath = myfilepath + name;
                break;
        }
        File file = new File(fullPath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public void onFileLoaded(int mode, Bitmap data) {
        try {
            // Dismiss errors are swallowed so that the listener below is still notified.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (mOnMainImageLoadedListener != null) {
            mOnMainImageLoadedListener.onMainImageLoaded(mode, data);
        }
    }

    public static void setOnMainImageLoadedListener(OnMainImageLoadedListener listener) {
        mOnMainImageLoadedListener = listener;
    }

}
