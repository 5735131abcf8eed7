/*
 * Lets the user rotate and mirror a photo while keeping two bitmaps in step: bitImage, the copy
 * shown in imgView, and fullImage, the copy that is saved. onCreate loads both, applies the EXIF
 * orientation and an optional starting mirror, then polls through mWidthHandler until mLayoutMain
 * has a width so the preview can be sized. Each button plays a 1500 ms animation on a temporary
 * overlay ImageView. When it ends, the real transform is applied to both bitmaps, and
 * mHandlerRemove removes the overlay and clears the busy markers. Apply writes fullImage as a JPEG
 * to dstpath and returns that path as the result.
 */
package com.alleno.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateNewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgView;

    private String   srcpath, dstpath;
    /**
     * Passed back unchanged in the result intent under key_file_idx, and -1 when the caller gave
     * none.
     */
    private int m_nFileIdx;

    /**
     * Every rotate or flip is applied to both bitImage and fullImage so the saved image matches
     * what is shown. A replaced bitmap is recycled.
     */
    Bitmap           bitImage, fullImage, croppedImage;
    RelativeLayout   mLayoutMain;
    /**
     * Set once mWidthHandler has sized imgView, so later polls never resize it again.
     */
    private boolean  bLayoutImageView = false;
    /**
     * Fixed size for imgView taken from the intent; when both are WRAP_CONTENT the size is instead
     * fitted to the layout.
     */
    private int             layoutWidth, layoutHeight;

    /**
     * Size of mLayoutMain, zero until mWidthHandler reads it after layout.
     */
    int              screenWidth      = 0, screenHeight = 0;
    ImageView        mSelImageView;

    private int      rotation;

    private View     btn_rotate_ccw, btn_rotate_cw;
    private View     btn_flip_left, btn_flip_top;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_rotate);

        // 타이틀 설정
        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_rotate);

        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);

        TextView btnTopRight = (TextView) findViewById(R.id.btnTopRight);
        btnTopRight.setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);

        imgView = (ImageView) findViewById(R.id.cropImageView);

        // srcpath must be set before loadImage, which reads it.
        srcpath = getIntent().getStringExtra("key_src_path");
        dstpath = getIntent().getStringExtra("key_dst_path");
        loadImage();

        // WRAP_CONTENT as the default means the preview gets fitted to the layout unless the
        // caller gives a size.
        layoutWidth = getIntent().getIntExtra("layoutWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutHeight = getIntent().getIntExtra("layoutHeight", ViewGroup.LayoutParams.WRAP_CONTENT);

        m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);

        mLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);

        rotation = getIntent().getIntExtra("rotation", 0);

        boolean hori = getIntent().getBooleanExtra("hori", false);
        boolean isPick = getIntent().getBooleanExtra("isPick", false);

        // Both the preview bitmap and fullImage are mirrored here.
        if(hori && !isPick) {
            flip(true);
            flipFull(true);
        }

        btn_rotate_ccw = findViewById(R.id.btn_rotate_ccw);
        btn_rotate_ccw.setOnClickListener(this);

        btn_rotate_cw = findViewById(R.id.btn_rotate_cw);
        btn_rotate_cw.setOnClickListener(this);

        btn_flip_left = findViewById(R.id.btn_flip_left);
        btn_flip_left.setOnClickListener(this);

        btn_flip_top = findViewById(R.id.btn_flip_top);
        btn_flip_top.setOnClickListener(this);

        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        findViewById(R.id.btnTopRight).setOnClickListener(this);
        findViewById(R.id.btnInit).setOnClickListener(this);

        imgView.setImageBitmap(bitImage);

        // The layout has no width until it has been laid out, so the first check runs after 100 ms
        // and the handler keeps reposting itself.
        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Mirrors the preview: scale (-1, 1) reverses columns and (1, -1) reverses rows. createBitmap
     * can return the source itself, so the old bitmap is recycled only when a new one came back.
     * It is first detached from imgView so the view never draws a recycled bitmap.
     */
    public void flip(boolean horizontal) {
        Matrix matrix = new Matrix();
        if(horizontal) {
            matrix.setScale(-1, 1);
        }else {
            matrix.setScale(1, -1);
        }
        Bitmap mNewBM = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), matrix, true);

        if (mNewBM != bitImage) {
            imgView.setImageBitmap(null);
            imgView.setImageDrawable(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = mNewBM;
        }
        imgView.setImageBitmap(bitImage);
    }

    /**
     * Same mirror as flip but for fullImage, which no view shows, so no detaching is needed.
     * Callers pair it with flip so both copies stay matched.
     */
    public void flipFull(boolean horizontal) {
        Matrix matrix = new Matrix();
        if(horizontal) {
            matrix.setScale(-1, 1);
        }else {
            matrix.setScale(1, -1);
        }
        Bitmap mNewBM = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), matrix, true);

        if (mNewBM != fullImage) {
            fullImage.recycle();
            fullImage = null;
            fullImage = mNewBM;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;

            case R.id.btnTopRight:
                // Apply does nothing while a rotate or flip animation is running, since fullImage
                // is only updated when that animation ends.
                if (mSelAngle == -1 && mSelInvert == 0) {
                    try {
                        FileOutputStream fo = new FileOutputStream(new File(dstpath));
                        // Quality 100 JPEG of fullImage, so the file carries every turn and mirror
                        // made so far.
                        fullImage.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                        fo.close();
                        Intent intentAniData = new Intent();
                        intentAniData.putExtra("key_dst_path", dstpath);
                        intentAniData.putExtra("key_file_idx", m_nFileIdx);
                        // RESULT_OK is set only after the write succeeded. On an IOException,
                        // onExit still finishes with no result set, which Android reports as
                        // cancelled.
                        setResult(Activity.RESULT_OK, intentAniData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    onExit();
                }
                break;

            // -90 and 90 are quarter turns; in Android's matrix convention a positive angle turns
            // clockwise on screen.
            case R.id.btn_rotate_ccw:
                rotateAnimation(-90);
                break;

            case R.id.btn_rotate_cw:
                rotateAnimation(90);
                break;

            // -1 selects a left-right mirror and 1 a top-bottom mirror inside invertAnimation.
            case R.id.btn_flip_left:
                invertAnimation(-1.f);
                break;

            case R.id.btn_flip_top:
                invertAnimation(1.f);
                break;

            case R.id.btnInit:

                break;
        }
    }

    /**
     * imgView is cleared first so it never draws the preview after it has been recycled.
     */
    public void onExit() {
        if (bitImage != null) {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rotates the preview and refits imgView to the layout while keeping the aspect ratio. An
     * image relatively wider than the layout takes the full width, otherwise the full height.
     * Example: with a 1080x1920 layout and a 960x720 image, 1.33 > 0.56, so the width is 1080 and
     * the height is 1080*720/960 = 810.
     */
    public void rotate( int iRotateAngle ) {
        Matrix matrix = new Matrix();
        matrix.postRotate(iRotateAngle);

        Bitmap mNewBM = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), matrix, true);

        if (mNewBM != bitImage) {
            imgView.setImageBitmap(null);
            imgView.setImageDrawable(null);
            bitImage.recycle();
            bitImage = null;
            bitImage = mNewBM;
        }
        imgView.setImageBitmap(bitImage);

        int nW = 0, nH = 0;
        if ((float) bitImage.getWidth() / bitImage.getHeight() > (float) screenWidth / screenHeight) {
            nW = screenWidth;
            nH = (int) ((float) screenWidth * bitImage.getHeight() / bitImage.getWidth());
        }
        else {
            nH = screenHeight;
            nW = (int) ((float) screenHeight * bitImage.getWidth() / bitImage.getHeight());
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.width = nW;
        params.height = nH;

        imgView.setLayoutParams(params);
    }

    /**
     * Applies the same turn to fullImage; no view holds it, so it is recycled without detaching.
     */
    public void rotateFull( int iRotateAngle ) {
        Matrix matrix = new Matrix();
        matrix.postRotate(iRotateAngle);

        Bitmap mNewBM = Bitmap.createBitmap(fullImage, 0, 0, fullImage.getWidth(), fullImage.getHeight(), matrix, true);

        if (mNewBM != fullImage) {    // 원래의 full 이미지를 내 놓음.
            fullImage.recycle();
            fullImage = null;
            fullImage = mNewBM;
        }
    }



    /////////////////////////////////////////////////
    // 자동정렬 - 좌우90도 회전
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    Handler          mWidthHandler    = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Width stays 0 until mLayoutMain is laid out. Once it is positive, the layout size is
            // stored for rotate and the animations, and imgView is sized a single time.
            if (mLayoutMain.getWidth() > 0) {
                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();

                // 폭이 결정되면 시행하도록...
                if(!bLayoutImageView) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                    int nW = 0, nH = 0;
                    // Both extras left at WRAP_CONTENT means fit the preview as rotate does;
                    // otherwise the caller's size is used as given.
                    if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT && layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        if ((float) bitImage.getWidth() / (float) bitImage.getHeight() > (float) screenWidth / (float) screenHeight) {
                            nW = screenWidth;
                            nH = (int) ((float) screenWidth * (float) bitImage.getHeight() / (float) bitImage.getWidth());
                        } else {
                            nH = screenHeight;
                            nW = (int) ((float) screenHeight * (float) bitImage.getWidth() / (float) bitImage.getHeight());
                        }
                        params.width = nW;
                        params.height = nH;
                    } else {
                        params.width = layoutWidth;
                        params.height = layoutHeight;
                    }
                    imgView.setLayoutParams(params);
                    bLayoutImageView = true;
                }
            }
            else {    // 폭 결정전 100ms 마다 체크
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    /**
     * mSelAngle -1 together with mSelInvert 0 means idle. A running rotation holds its angle (-90
     * or 90, never -1) and a running mirror holds -1 or 1 in mSelInvert.
     */
    float            mSelAngle        = -1;
    Handler          mHandlerRemove   = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Runs 100 ms after an animation ends, once imgView is visible again with the new
            // bitmap, so the overlay is removed over the finished result. Resetting both markers
            // re-enables the buttons and Apply.
            mLayoutMain.removeView(mSelImageView);
            mSelAngle = -1;
            mSelInvert = 0;
        }
    };

    float mSelInvert = 0;

    /**
     * Ignores the tap while another animation runs. Otherwise it lays a copy of imgView's drawable
     * over it at the same position and size, animates that copy, and at the end applies the turn
     * to both bitmaps. fScale example: a 1080x810 view in a 1080x1920 layout gives 0.75 > 0.5625,
     * so fScale = 1080 / 810 = 1.33. The old height of 810 then spans the layout width after a
     * quarter turn.
     */
    private void rotateAnimation(float angle) {
        if (mSelAngle != -1 || mSelInvert != 0) {
            return;
        }

        mSelAngle = angle;

        mSelImageView = new ImageView(this);

        // 애니메이션용 ImageView를 생성하고
        int     l = imgView.getLeft();
        int     t = imgView.getTop();
        int     w = imgView.getWidth();
        int     h = imgView.getHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = l;
        params.topMargin = t;

        mSelImageView.setImageDrawable(imgView.getDrawable());
        mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        mLayoutMain.addView(mSelImageView, params);

        float fScale = 1;
        if ((float) h / (float) w > (float) screenWidth / (float) screenHeight) {  // 세로가 길면
            fScale = (float) screenWidth / (float) h;
        }
        else { // 가로가 길면
            fScale = (float) screenHeight / (float) w;
        }

        ViewRotateTranslateThenScaleAnimation rotateAnim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, angle, 0, 0, fScale, fScale);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The real view is hidden so only the moving copy is seen.
                imgView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {

                // The overlay drops the drawable before rotate recycles the bitmap behind it.
                mSelImageView.setImageDrawable(null);
                // mSelAngle is still set here because mHandlerRemove clears it only later.
                rotate((int) mSelAngle);
                rotateFull((int) mSelAngle);
                imgView.setVisibility(View.VISIBLE);
                mHandlerRemove.sendEmptyMessageDelayed(0, 100);
            }

        };
        rotateAnim.setAnimationListener(animationListener);
        rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        rotateAnim.setDuration(1500);
        mSelImageView.startAnimation(rotateAnim);
    }

    /**
     * Same overlay scheme as rotateAnimation, but with angle 0 and a scale of -1 on one axis.
     * invert -1 gives X scale -1, matching flip(true) at the end, and 1 gives Y scale -1, matching
     * flip(false).
     */
    private void invertAnimation(float invert) {
        if (mSelAngle != -1 || mSelInvert != 0) {
            return;
        }
        mSelInvert = invert;

        mSelImageView = new ImageView(this);

        // 애니메이션용 ImageView를 생성하고
        int     l = imgView.getLeft();
        int     t = imgView.getTop();
        int     w = imgView.getWidth();
        int     h = imgView.getHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = l;
        params.topMargin = t;

        mSelImageView.setImageDrawable(imgView.getDrawable());
        mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        mLayoutMain.addView(mSelImageView, params);

        float fScaleX = 1, fScaleY = 1;
        if (invert == -1) {
            fScaleX = -1;
        }
        else {
            fScaleY = -1;
        }

        ViewRotateTranslateThenScaleAnimation rotateAnim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, 0, 0, 0, fScaleX, fScaleY);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imgView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {

                mSelImageView.setImageDrawable(null);
                // The stored marker, not the argument, picks the final flip, and it stays set
                // until mHandlerRemove runs.
                if (mSelInvert == -1) {
                    flip(true);
                    flipFull(true);
                }
                else {
                    flip(false);
                    flipFull(false);
                }
                imgView.setVisibility(View.VISIBLE);
                mHandlerRemove.sendEmptyMessageDelayed(0, 100);
            }

        };
        rotateAnim.setAnimationListener(animationListener);
        rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        rotateAnim.setDuration(1500);
        mSelImageView.startAnimation(rotateAnim);
    }

    // Loads the preview and full-size bitmaps and applies the EXIF orientation
    private void loadImage() {
        bitImage = CommonUtils.getBitmap(Uri.parse(srcpath), this, 960 * 960);
        fullImage = CommonUtils.getBitmap(Uri.parse(srcpath), this);

        if (srcpath.contains("file://")) {
            srcpath = srcpath.substring(7);
        }
        // Stays 0 when the EXIF read fails or the tag is missing, which leaves both bitmaps
        // unturned.
        int orientation = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(srcpath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Tag values 6, 3 and 8 are turned by 90, 180 and 270 degrees here; any other value keeps
        // the images as decoded.
        if (orientation == 6) {
            bitImage = imgRotate(bitImage, 90);
            fullImage = imgRotate(fullImage, 90);
        } else if (orientation == 3) {
            bitImage = imgRotate(bitImage, 180);
            fullImage = imgRotate(fullImage, 180);
        } else if (orientation == 8) {
            bitImage = imgRotate(bitImage, 270);
            fullImage = imgRotate(fullImage, 270);
        }
    }

    /**
     * Returns a rotated copy and recycles the input when a new bitmap was made. With 0 degrees or
     * a null bitmap, or after an OutOfMemoryError, the input comes back unchanged.
     */
    private Bitmap imgRotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


}
