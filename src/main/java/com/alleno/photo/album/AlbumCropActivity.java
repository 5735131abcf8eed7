/*
 * Shows a crop screen for one image. The launching intent supplies source and destination paths,
 * an earlier crop rectangle, a rotation angle and an optional fixed aspect ratio. The source is
 * loaded twice: one copy is scaled to fit the layout for display, and the full-size copy is cut
 * when the user applies. The layout has no size during onCreate, so a handler polls every 100 ms
 * until it does, then scales the image, and only after that does a second handler restore the
 * earlier rectangle. On apply, the cut region is written as JPEG to the destination path, and the
 * rectangle goes back in full-image pixels.
 */
package com.alleno.photo.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.crop.CropWindowUtil;
import com.edmodo.cropper.CropImageView;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumCropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the main layout's measured size, not from the device display.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    private int fileIdx;
    private String srcpath, dstpath;
    // 이미지 크롭을 위한 뷰 2번을 사용한다.
    Bitmap bitImage = null;
    Bitmap fullImage = null;

    RelativeLayout mLayoutMain;
    private CropImageView imgView; // 크롭 제어하는 뷰

    private int totalAngle;

    private boolean isCroped;
    /**
     * These hold full-image pixels when received and when returned, but initImage converts them to
     * display pixels in between.
     */
    private float cropedLeft, cropedRight, cropedTop, cropedBottom;
    /**
     * fullWidth and fullHeight are read from bitImage after rotation and before scaling;
     * defaultWidth and defaultHeight are its scaled display size.
     */
    private int fullWidth, fullHeight, defaultWidth, defaultHeight;

    /**
     * -1 means free cropping; the aspect ratio is fixed only when both extras are present.
     */
    private int ratioX;
    private int ratioY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_crop);

        // 인텐트로 넘어온 파일을 각 멤버변수에 할당해서 사용한다.
        fileIdx = getIntent().getIntExtra("key_file_idx", -1);
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");
        isCroped = getIntent().getBooleanExtra("isCroped", false);
        cropedLeft = getIntent().getFloatExtra("left", 0);
        cropedTop = getIntent().getFloatExtra("top", 0);
        cropedRight = getIntent().getFloatExtra("right", 0);
        cropedBottom = getIntent().getFloatExtra("bottom", 0);
        totalAngle = getIntent().getIntExtra("angle", 0);
        ratioX = getIntent().getIntExtra("ratioX", -1);
        ratioY = getIntent().getIntExtra("ratioY", -1);

        loadImage();

        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        imgView = (CropImageView) findViewById(R.id.cropImageView);
        imgView.setGuidelines(2);

        if (ratioX != -1 && ratioY != -1) {
            imgView.setFixedAspectRatio(true);
            imgView.setAspectRatio(ratioX, ratioY);
        }

        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_trimming);
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.btnTopRight)).setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        // Starts polling for the layout size.
        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.btnTopRight:
                // Applying does nothing when there is no usable full-size bitmap.
                if (fullImage == null)
                    return;
                if (fullImage.isRecycled())
                    return;
                try {
                    RectF rcCrop = imgView.getActualCropRect(); // 실제 보여지는 이미지영역의 크롭영역을 얻는다.
                    // 원본 폭과 화면에 보여지는 사이즈의 비율을 계산해서 원본 비율로 크롭한다.
                    cropedLeft = rcCrop.left * ((float) fullWidth / defaultWidth);
                    cropedTop = rcCrop.top * ((float) fullHeight / defaultHeight);
                    cropedRight = rcCrop.right * ((float) fullWidth / defaultWidth);
                    cropedBottom = rcCrop.bottom * ((float) fullHeight / defaultHeight);

                    // Sizes come from truncated coordinates and are then clamped to the bitmap,
                    // since createBitmap throws when the region runs past the edge. With width
                    // 1080, left 1000 and right 1081.3, the width is 81 and is clamped to 80.
                    int nWidth = (int) cropedRight - (int) cropedLeft;
                    int nHeight = (int) cropedBottom - (int) cropedTop;

                    if ((int) cropedLeft + nWidth > fullImage.getWidth()) {
                        nWidth = fullImage.getWidth() - (int) cropedLeft;
                    }

                    if ((int) cropedTop + nHeight > fullImage.getHeight()) {
                        nHeight = fullImage.getHeight() - (int) cropedTop;
                    }

                    if (nHeight <= 0 || nWidth <= 0) {
                        Toast.makeText(this, "이미지 크기가 작아서 자르기를 할수 없습니다.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Bitmap cropBitmap = Bitmap.createBitmap(fullImage, (int) cropedLeft, (int) cropedTop, nWidth, nHeight);

                    // The stream is closed even if compress throws. Any exception ends in the
                    // catch below, which only prints it, so the screen stays open without a
                    // result.
                    FileOutputStream fos = new FileOutputStream(new File(dstpath));
                    try {
                        cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } finally {
                        fos.close();
                    }
                    cropBitmap.recycle();
                    Intent intent = new Intent();
                    intent.putExtra("key_file_idx", fileIdx);
                    intent.putExtra("key_dst_path", dstpath);
                    // Returned in full-image pixels, the same space they arrived in, so sending
                    // them back on the next launch restores the rectangle.
                    intent.putExtra("left", cropedLeft);
                    intent.putExtra("top", cropedTop);
                    intent.putExtra("right", cropedRight);
                    intent.putExtra("bottom", cropedBottom);
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void onExit() {
        // Only the display copy is released here.
        if (bitImage != null) {
            bitImage.recycle();
            bitImage = null;
        }
        finish();
    }

    // 이미지 회전함수.
    private Bitmap imgRotate(Bitmap bitmap, int degrees) {

        if (degrees != 0 && bitmap != null) {

            Matrix m = new Matrix();

            // createBitmap sizes the output to the rotated bounds, so turning a 400×300 image by
            // 90 degrees yields 300×400.
            m.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());
            try {
                Bitmap originalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
                        true);

                // createBitmap can return the same object; the input is recycled only when a new
                // one was made. When memory runs out, the input comes back unrotated.
                if (bitmap != originalBitmap) {
                    bitmap.recycle();
                    bitmap = originalBitmap;
                }

            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

    Handler mWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The width reads 0 until the first layout pass, so the check repeats every 100 ms
            // until it is positive.
            if (mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();
                initImage();
                // The earlier rectangle is applied only after initImage has converted it to
                // display pixels.
                if (isCroped)
                    mHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CropWindowUtil.setCropWindow(imgView, cropedLeft, cropedTop, cropedRight, cropedBottom);
        }
    };

    private void loadImage() {
        // Loading twice gives two separate bitmaps: initImage replaces bitImage with a scaled
        // copy, while fullImage keeps full size for cutting.
        bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this);
        fullImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this);

        if(srcpath.contains("file://")) {
            srcpath = srcpath.substring(7);
        }

        final ExifInterface exifInterface;
        int orientationDegree = 0;
        try {
            exifInterface = new ExifInterface(srcpath);
            // Stays 0 when the tag is missing or the file cannot be read.
            orientationDegree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // 기존에 가져온 회전값 만큼 원본 이미지를 회전시키기 위해서 이미지를 다시 생성한다.
        if (orientationDegree == ExifInterface.ORIENTATION_ROTATE_90) {
            bitImage = imgRotate(bitImage, totalAngle % 360);
            fullImage = imgRotate(fullImage, totalAngle % 360);
        } else if (orientationDegree == ExifInterface.ORIENTATION_ROTATE_180) {
            bitImage = imgRotate(bitImage, totalAngle % 360);
            fullImage = imgRotate(fullImage, totalAngle % 360);
        } else if (orientationDegree == ExifInterface.ORIENTATION_ROTATE_270) {
            bitImage = imgRotate(bitImage, totalAngle % 360);
            fullImage = imgRotate(fullImage, totalAngle % 360);
        } else {
            bitImage = imgRotate(bitImage, totalAngle);
            fullImage = imgRotate(fullImage, totalAngle);
        }
    }

    private void initImage(){

        // 폭 또는 길이중에 화면크기에 적용하는 비율을 계산한다.
        fullWidth = bitImage.getWidth();
        fullHeight = bitImage.getHeight();

        int nWidth = 0;
        int nHeight = 0;
        // Fits the whole image in the layout by comparing aspect ratios. A 4000×3000 image (1.33)
        // in a 1080×1600 layout (0.675) is wider, so it becomes 1080×810. Otherwise the height
        // fills the layout.
        if (((float) bitImage.getWidth() / (float) bitImage.getHeight()) > ((float) screenWidth / (float) screenHeight)) {
            nWidth = screenWidth;
            nHeight = (int) ((float) screenWidth * bitImage.getHeight() / bitImage.getWidth());
        } else {
            nHeight = screenHeight;
            nWidth = (int) ((float) screenHeight * bitImage.getWidth() / bitImage.getHeight());
        }

        bitImage = Bitmap.createScaledBitmap(bitImage, nWidth, nHeight, true);
        imgView.setImageBitmap(bitImage);

        defaultWidth = nWidth;
        defaultHeight = nHeight;

        if (isCroped) {
            // 이미 크롭한 적이 있다면 원본 비율을 현재 화면에 보여지는 비율로 다시 계산하여 보여준다.
            cropedLeft = cropedLeft * (float) defaultWidth / fullWidth;
            cropedRight = cropedRight * (float) defaultWidth / fullWidth;
            cropedTop = cropedTop * (float) defaultHeight / fullHeight;
            cropedBottom = cropedBottom * (float) defaultHeight / fullHeight;
        }
    }
}
