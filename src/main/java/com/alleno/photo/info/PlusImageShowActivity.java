/*
 * Shows one image, fetched from the intent's key_url and scaled to the screen width, under a fixed
 * title bar with a back button. Picasso loads the image into the touch view through
 * matchWidthTransformation. On success the image is shown and the progress view hidden; on failure
 * a toast appears and the screen closes.
 */
package com.alleno.photo.info;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.ui.ImageTouchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class PlusImageShowActivity extends BaseActivity {
    String m_strUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_plus_image_show);
        m_strUrl = getIntent().getStringExtra("key_url");
        initView();
    }
    private void initView() {
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textViewTopTitle = (TextView)findViewById(R.id.txtTopTitle);
        textViewTopTitle.setText("+ PLUS 구매 정보");
        ImageTouchView imageView = (ImageTouchView)findViewById(R.id.imgPhoto);
        Picasso.with(this)
                .load(m_strUrl)
                .transform(matchWidthTransformation)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The callback runs after Picasso has set the bitmap, so the image is
                        // revealed only once it is ready.
                        findViewById(R.id.imgPhoto).setVisibility(View.VISIBLE);
                        findViewById(R.id.progLoading).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(PlusImageShowActivity.this, "이미지를 로드할수 없습니다.", Toast.LENGTH_SHORT).show();
                        // The screen closes after any load error, so no empty viewer stays open.
                        finish();
                    }
                });
    }

    /**
     * Scales to the screen width and keeps the aspect ratio. Example: a 1000x1500 source on a
     * 720-pixel-wide screen gives a ratio of 1.5 and a height of 1080. The int cast truncates any
     * fraction.
     */
    private Transformation matchWidthTransformation = new Transformation() {
        int targetWidth;
        @Override public Bitmap transform(Bitmap source) {
            targetWidth = Utils.getScreenWidth(PlusImageShowActivity.this);
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio);
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso expects a transformation to recycle its source whenever it returns a
            // different bitmap. When the sizes already match, the same bitmap comes back and must
            // not be recycled.
            if (result != source) {
            // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        // Picasso caches transformed results by this key, so including the screen width keeps
        // results for different widths apart.
        @Override public String key() {
            return "matchWidthTransformation" + String.valueOf(Utils.getScreenWidth(PlusImageShowActivity.this));
        }
    };
}
