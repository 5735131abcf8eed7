/*
 * Loads a photo from the path in the intent, turns it upright from its EXIF orientation, scales it
 * to fit the screen and shows it in a crop view. Apply writes the cropped region as a JPEG to the
 * destination path and returns that path as the result. The rotate buttons animate a temporary
 * overlay copy of the image. When the animation ends, rotate() rebuilds the bitmap at the new
 * angle and resizes the crop view, and a delayed handler removes the overlay and clears the busy
 * flags. While the flags are set, both rotate and apply clicks are ignored.
 */
package com.alleno.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.edmodo.cropper.CropImageView;
import com.alleno.photo.flipbook.anim.utils.ViewRotateTranslateThenScaleAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropRotateActivity extends BaseActivity implements View.OnClickListener{

    private CropImageView imgView;
    Bitmap bitImage;
    private int mType;

    private String srcpath;
    private String dstpath;

    Bitmap croppedImage;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_crop_rotate);

        imgView = (CropImageView) this.findViewById(R.id.cropImageView);
        imgView.setGuidelines(2);

        mType       = getIntent().getIntExtra("type", 0);
        m_nTidx     = getIntent().getIntExtra("key_tidx", 0);

        srcpath       = getIntent().getStringExtra("key_src_path");
        dstpath       = getIntent().getStringExtra("key_dst_path");

        bitImage = CommonUtils.getBitmap(Uri.parse("file://" + srcpath), this, 3 * 640 * 480);

        // Must follow the decode above, because it replaces bitImage with an upright copy before
        // any scaling happens.
        modifyImage();

        layoutWidth = getIntent().getIntExtra("layoutWidth", LinearLayout.LayoutParams.WRAP_CONTENT);

        mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);

        ratioX      = getIntent().getIntExtra("ratioX", -1);
        ratioY      = getIntent().getIntExtra("ratioY", -1);

        // -1 is the default for a missing extra, so the crop box is locked only when the caller
        // sends both ratio values.
        if(ratioX != -1 &&  ratioY != -1) {
            imgView.setFixedAspectRatio(true);
            imgView.setAspectRatio(ratioX, ratioY);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        // A first estimate from the display, 40 pixels shorter. mWidthHandler later replaces both
        // values with the root layout's measured size.
        screenHeight = size.y - 40;

        int width;
        int height;
        Bitmap scaledBit;

        // Fits the image inside the screen box while keeping its aspect ratio. Example: a 1200x800
        // image (ratio 1.5) on a 1080x1880 box (ratio 0.574) is wider, so width becomes 1080 and
        // height 1080*800/1200 = 720.
        if((float)bitImage.getWidth() / (float)bitImage.getHeight() > (float)screenWidth / (float)screenHeight)
        {
            width = screenWidth;
            height = (int)(screenWidth * (float)bitImage.getHeight() / (float)bitImage.getWidth());
        }
        else
        {
            height = screenHeight;
            width = (int)(screenHeight * (float)bitImage.getWidth() / (float)bitImage.getHeight());
        }

        scaledBit =  Bitmap.createScaledBitmap(bitImage, width, height, true);
        // createScaledBitmap can hand back the same object when no resize is needed, so the source
        // is recycled only when a new bitmap was made.
        if(scaledBit != bitImage)
        {
            bitImage.recycle();
            bitImage = null;
            bitImage = scaledBit;
        }

        imgView.setImageBitmap(bitImage);
        findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);

        findViewById(R.id.imgBtnBack).setOnClickListener(this);


        TextView tv = (TextView)findViewById(R.id.btnTopRight);
        tv.setText(R.string.btn_apply);
        findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTopRight).setOnClickListener(this);

        // The layout has no size yet during onCreate, so its measured size is polled after layout.
        mWidthHandler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void onBackPressed() {
        finish();

        if( bitImage != null)
        {
            // Detaches the bitmap from the view first, so the view never draws a recycled bitmap.
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnTopRight:
                // Ignored while a rotation animation or its cleanup is still pending.
                if(mSelAngle != -1 || mSelInvert != 0)
                    return;

                try {
                    croppedImage =  imgView.getCroppedImage();

                    File outFile = new File(dstpath);
                    FileOutputStream fos = new FileOutputStream(outFile);

                    // Saved at full JPEG quality. If opening or writing the file throws, the trace
                    // is printed and the activity stays open with no result set.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();

                    croppedImage.recycle();

                    Intent intent = new Intent();
                    intent.putExtra("key_dst_path", dstpath);
                    setResult(Activity.RESULT_OK, intent);

                    // Recycles the displayed bitmap and finishes; the result was set just above.
                    onExit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_rotate_left:

                // Quarter turn counter-clockwise; the right button passes +90.
                rotateAnimation(-90.f);

                break;

            case R.id.btn_rotate_right:

                rotateAnimation(90.f);

                break;

            case R.id.imgBtnBack:
                onBackPressed();
                break;

        }
    }

    public void onExit() {

        if( bitImage != null)
        {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;
        }

        this.finish();
    }

    private int mAspectRatioX = 10;
    private int mAspectRatioY = 10;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pair written in onSaveInstanceState under the same keys.
        mAspectRatioX = savedInstanceState.getInt("ASPECT_RATIO_X");
        mAspectRatioY = savedInstanceState.getInt("ASPECT_RATIO_Y");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ASPECT_RATIO_X", mAspectRatioX);
        outState.putInt("ASPECT_RATIO_Y", mAspectRatioY);

    }

    /**
     * Rotates the displayed bitmap by deg, then refits it to the screen box. Example: a 1080x720
     * bitmap turned 90 degrees becomes 720x1080 and is rescaled so its height fills screenHeight.
     */
    public  void rotate(int deg)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);

        Bitmap rotatedBit = Bitmap.createBitmap(bitImage, 0, 0, bitImage.getWidth(), bitImage.getHeight(), matrix, true);
        if(rotatedBit != bitImage)
        {
            // Each old bitmap is cleared from the view before it is recycled, both here and after
            // scaling.
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;

            bitImage = rotatedBit;
        }


        int width;
        int height;
        Bitmap scaledBit;

        if((float)bitImage.getWidth() / (float)bitImage.getHeight() > (float)screenWidth / (float)screenHeight)
        {
            width = screenWidth;
            height = (int)(screenWidth * (float)bitImage.getHeight() / (float)bitImage.getWidth());
        }
        else
        {
            height = screenHeight;
            width = (int)(screenHeight * (float)bitImage.getWidth() / (float)bitImage.getHeight());
        }

        scaledBit =  Bitmap.createScaledBitmap(bitImage, width, height, true);
        if(scaledBit != bitImage)
        {
            imgView.setImageBitmap(null);
            bitImage.recycle();
            bitImage = null;

            bitImage = scaledBit;
        }

        imgView.setImageBitmap(bitImage);

        // Sizes the crop view to exactly the new bitmap, so the crop frame follows the rotated
        // image's shape.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
        rlp.width = width;
        rlp.height = height;

        imgView.setLayoutParams(rlp);
    }

    /**
     * Starts one animated quarter turn. The angle is stored in mSelAngle, which also acts as the
     * busy flag until mHandlerRemove clears it.
     */
    private void rotateAnimation(float mAngle)
    {
        if(mSelAngle != -1 || mSelInvert != 0)
            return;

        mSelAngle = mAngle;

        // A plain ImageView laid over the crop view at the same position and size. It carries the
        // animation so the crop view itself is never transformed.
        mSelImageView = new ImageView(this);

        int left = imgView.getLeft();
        int top = imgView.getTop();
        int width = imgView.getWidth();
        int height = imgView.getHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin   = left;
        layoutParams.topMargin  = top;
        mSelImageView.setImageBitmap(bitImage);
        mSelImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLayoutMain.addView(mSelImageView, layoutParams);

        float fRatio;

        // Picks the scale that makes the turned overlay fill the screen box. Example: a 1080x720
        // view on a 1080x1880 box has 720/1080 = 0.667 > 0.574, so fRatio = 1080/720 = 1.5, and
        // the 720 side grows to span the 1080 width after turning.
        if((float)height / (float)width > (float)screenWidth / (float)screenHeight) {
            fRatio = screenWidth / (float) height;
        }
        else
        {
            fRatio = screenHeight / (float) width;
        }

        ViewRotateTranslateThenScaleAnimation anim = new ViewRotateTranslateThenScaleAnimation(mSelImageView, mAngle, 0, 0, fRatio, fRatio);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
                // The real crop view is hidden so only the animating copy is seen.
                imgView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the overlay's reference to the bitmap first, because rotate() recycles it.
                mSelImageView.setImageBitmap(null);
                rotate((int)mSelAngle);

                imgView.setVisibility(View.VISIBLE);

                // Overlay removal and the flag reset come 100 ms later, so clicks stay blocked
                // until then.
                mHandlerRemove.sendEmptyMessageDelayed(0, 100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        anim.setDuration(1500);

        mSelImageView.startAnimation(anim);
    }

    Handler mHandlerRemove = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Clearing both flags is what re-enables rotate and apply.
            mLayoutMain.removeView(mSelImageView);
            mSelAngle = -1;
            mSelInvert = 0;
        }
    };

    private void modifyImage()
    {
        // strip the "file://" scheme so ExifInterface gets a plain path
        srcpath = srcpath.contains("file://") ? srcpath.substring(7) : srcpath;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(srcpath);
            // Only the three plain rotation values are handled. Mirrored, normal or undefined
            // orientations leave the bitmap unchanged, and an IOException leaves it unrotated as
            // well.
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                bitImage = imageRotate(bitImage, 90);
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                bitImage = imageRotate(bitImage, 180);
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                bitImage = imageRotate(bitImage, 270);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a rotated copy and recycles the input only when a new bitmap was produced. It
     * returns the input unchanged for degree 0, a null bitmap, or when the allocation runs out of
     * memory.
     */
    private Bitmap imageRotate(Bitmap bit, int degree){
        Bitmap result = bit;

        if(degree != 0 && bit != null){
            Matrix m = new Matrix();
            m.setRotate(degree, (float)bit.getWidth(), (float) bit.getHeight());
            try {
                result = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);

                if(bit == result){
                    return bit;
                }
                bit.recycle();
            } catch (OutOfMemoryError e) {

                e.printStackTrace();
                return bit;
            }
        }
        return result;
    }

    int m_nTidx;

    private int layoutWidth;
    private int layoutHeight;

    RelativeLayout mLayoutMain;

    private int ratioX;
    private int ratioY;

    /**
     * -1 means no rotation is in progress. Otherwise it holds the angle that onAnimationEnd passes
     * to rotate().
     */
    private float mSelAngle = -1;
    /**
     * Must be 0 for rotate or apply to proceed. mHandlerRemove resets it to 0 together with
     * mSelAngle.
     */
    private float mSelInvert= 0;
    private ImageView mSelImageView;

    private int screenWidth;
    private int screenHeight;

    Handler mWidthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The width reads 0 until the layout pass has run. In that case it retries every 100
            // ms until a real size is available for later rotations.
            if(mLayoutMain.getWidth() > 0) {

                screenWidth = mLayoutMain.getWidth();
                screenHeight = mLayoutMain.getHeight();
            }
            else
            {
                mWidthHandler.sendEmptyMessageDelayed(0, 100);
            }

        }
    };
}
