/*
 * Lets the user choose where the document photo comes from: a camera capture or the in-app
 * gallery. The camera path first needs CAMERA and WRITE_EXTERNAL_STORAGE (request code 3). It then
 * builds a timestamped "_src.jpg" path under CommonUtils.FOLDERNAME and hands a FileProvider URI
 * for it to the capture intent (request code 200). The absolute path is kept in mCameraUri, which
 * is saved and restored with instance state so onActivityResult can still find the file. On a
 * successful capture the image is decoded, rotated by its EXIF orientation, written back over the
 * "_src" file, and sent to the edit screen with a derived "_dst" path. The gallery path forwards
 * the type and tidx to a one-photo picker; both paths finish this activity.
 */
package com.alleno.photo.print.identification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class IdentificationSourceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both values come from the launching intent and are passed on untouched to the gallery or
     * edit screen.
     */
    int m_nTidx = 0;
    int mType = 0;
    GlobalStat globalStat;

    /**
     * Despite the name, this holds a plain absolute file path, set just before the camera is
     * launched.
     */
    String mCameraUri;
    String mFilePath;
    /**
     * The decoded capture; any earlier bitmap is recycled before this is replaced.
     */
    Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액션바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_identification_source);

        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        mType = getIntent().getIntExtra("type", 0);

        //전역변수
        globalStat = (GlobalStat) getApplication();

        // Restores the capture path if the system recreated this activity while the camera app was
        // in front; without it, onActivityResult would have no file to read.
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getString("key_camera_path");
        }

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_camera_path", mCameraUri);
    }

    private void initView() {
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.imgCameraCapture).setOnClickListener(this);
        findViewById(R.id.imgGotoAlbum).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isPermission = false;

        // Permission counts as granted only if every entry is granted: [GRANTED, DENIED] gives
        // false, and an empty array (a cancelled request) leaves false, so the camera is not
        // opened.
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_GRANTED) {
                isPermission = true;
            } else {
                isPermission = false;
                break;
            }
        }
        //추가된 권한 체크
        if (requestCode == 3 && isPermission) {

            // Runs the same capture launch as the granted branch of onClick, once request 3
            // succeeds; mkdir creates only the last folder level.
            File file = new File(CommonUtils.FOLDERNAME);
            if(!file.exists()) {
                file.mkdir();
            }
            // Gives a name like "capture<millis>_src.jpg"; the "_src" marker is swapped for "_dst"
            // later to derive the edit output path.
            final String fileName = CommonUtils.FOLDERNAME + "/capture" + System.currentTimeMillis() + "_src.jpg";
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = new File(fileName);
            mCameraUri = photoFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this, getApplicationContext().getPackageName() + ".provider", photoFile));
            //삼성 카메라일 경우,
            if(isPackageExists("com.sec.android.app.camera")) {
                // When that camera package is installed the intent is pinned to it; otherwise the
                // system resolves any camera app.
                takePictureIntent.setPackage("com.sec.android.app.camera");
            }
            startActivityForResult(takePictureIntent, 200);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCameraCapture:
                // Both permissions are requested together if either is missing; the capture then
                // continues in onRequestPermissionsResult with code 3.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    //대상폴더가 없다면 만들자
                    File file = new File(CommonUtils.FOLDERNAME);
                    if(!file.exists()) {
                        file.mkdir();
                    }
                    final String fileName = CommonUtils.FOLDERNAME + "/capture" + System.currentTimeMillis() + "_src.jpg";
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = new File(fileName);
                    mCameraUri = photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            this, getApplicationContext().getPackageName() + ".provider", photoFile));
                    //삼성 카메라일 경우,
                    if(isPackageExists("com.sec.android.app.camera")) {
                        takePictureIntent.setPackage("com.sec.android.app.camera");
                    }
                    startActivityForResult(takePictureIntent, 200);
                }

                break;
            case R.id.imgGotoAlbum:

                Intent galleryIntent = new Intent(IdentificationSourceActivity.this, FolderGalleryWithUboxActivity.class);
                overridePendingTransition(0, 0);

                //사진 고를수 있는 갯수
                galleryIntent.putExtra("key_count", 1);

                // The gallery receives the document type as "key_size_id" and an origin marker, so
                // it can route the chosen photo back into the identification flow.
                galleryIntent.putExtra("limit_type", 2);

                galleryIntent.putExtra("key_size_id", mType);

                Log.d("KEY_SIZE_ID", "KEY_SIZE_ID " + mType);


                galleryIntent.putExtra("key_tidx", m_nTidx);

                galleryIntent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_IDENTIFICATION);

                startActivity(galleryIntent);
                // Closes this screen; the gallery takes over from here.
                finish();
        }
    }

    /**
     * Scans every installed application and returns true on an exact package-name match, false
     * otherwise.
     */
    public boolean isPackageExists(String pname) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = this.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(pname))
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture result (200) is handled here; any other request code goes to the
        // superclass.
        if (requestCode != 200) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A cancelled or failed capture does nothing, leaving the user on this screen.
        if (resultCode == RESULT_OK) {
            String src_file = mCameraUri;
            // Example: ".../capture123_src.jpg" becomes ".../capture123_dst.jpg"; replace changes
            // every "_src" in the path.
            String dst_file = src_file.replace("_src", "_dst");
            mFilePath = src_file;
            Uri uri = Uri.parse("file://" + mFilePath);
            Bitmap bitmap = CommonUtils.getBitmap(uri, this, 640 * 480 * 3);
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            mBitmap = bitmap;
            // Rotation must happen before the bitmap is saved, because Bitmap.compress writes no
            // EXIF orientation; the saved pixels are therefore already upright.
            modifyImage();

            try {
                // Overwrites the original capture at JPEG quality 100; any exception is swallowed
                // and the edit screen opens anyway.
                File file = new File(mFilePath);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }

            } catch (Exception e) {

            }


            Intent i = new Intent(IdentificationSourceActivity.this, IdentificationEditActivity.class);
            i.putExtra("key_tidx", m_nTidx);
            i.putExtra("key_src_path", src_file);
            i.putExtra("key_dst_path", dst_file);
            i.putExtra("type", mType);
            startActivity(i);
            finish();
        }
    }

    private void modifyImage() {
        if (mFilePath.contains("file://"))
            mFilePath = mFilePath.substring("file://".length());

        ExifInterface exif;
        // Stays 0 if the EXIF read fails; only the 90, 180 and 270 orientations rotate the bitmap,
        // and the other values, including mirrored ones, leave it unchanged.
        int orientation = 0;
        try {
            exif = new ExifInterface(mFilePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            mBitmap = rotate(mBitmap, 90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            mBitmap = rotate(mBitmap, 180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            mBitmap = rotate(mBitmap, 270);
        }
    }

    /**
     * Returns the input unchanged for degree 0 or a null bitmap. If createBitmap runs out of
     * memory, it returns the original unrotated bitmap instead of failing.
     */
    private Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, (float) bitmap.getWidth(), (float) bitmap.getHeight());

            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same instance, so the input is recycled only when a
                // distinct bitmap was produced; otherwise the result itself would be recycled.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                return bitmap;
            }
        }
        return bitmap;
    }
}
