/*
 * Shows one product image inside a scroll view, using the URL passed in the launching intent.
 * onCreate tints the status bar, inflates the layout, reads the URL and then calls initView.
 * initView wires a close button and a scroll-to-top button, and loads the image through the shared
 * loader with memory and disk caching.
 */
package com.alleno.photo;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AccessoryDetailActivity extends BaseActivity {

    String m_prdImageUrl;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour setter exists only from API level 21, so older devices keep the
        // theme's default colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_accessory_detail);

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent; the value must be read before
        // initView, which hands it to the loader.
        m_prdImageUrl = intent.getStringExtra("key_image_url");

        initView();
        setGoogleAnalytics("액세서리 상세보기");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ScrollView scrollView = (ScrollView) findViewById(R.id.imageScrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        findViewById(R.id.img_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation takes as many milliseconds as the view is scrolled in pixels, so
                // longer scrolls return more slowly: at scrollY 1200 it lasts 1200 ms, and at 0 it
                // ends at once.
                ObjectAnimator.ofInt(scrollView, "scrollY",  0).setDuration(scrollView.getScrollY()).start();
            }
        });

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageView prdImageView = (ImageView) findViewById(R.id.prdImageView);

        imageLoader.displayImage(m_prdImageUrl, prdImageView, options);
    }
}
