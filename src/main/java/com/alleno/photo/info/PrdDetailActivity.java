/*
 * Loads the page given by the intent's key_url into a WebView, with a close button that finishes
 * the screen.
 */
package com.alleno.photo.info;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;

public class PrdDetailActivity extends BaseActivity implements View.OnClickListener {
    private String prdDetailUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(android.os.Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_prddetail);
        prdDetailUrl = getIntent().getStringExtra("key_url");
        InitView();
    }

    private void InitView() {
        // The activity is its own click listener, and onClick acts only on the close button's id.
        findViewById(R.id.img_Close).setOnClickListener(this);

        WebView webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl(prdDetailUrl);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_Close) {
            finish();
        }
    }
}
