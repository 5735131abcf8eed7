/*
 * Shows a menu of four document kinds and passes the user's choice on to the photo source screen.
 * Each choice is sent as a numeric "type" extra, together with the "key_tidx" value this screen
 * received unchanged. The screen then closes itself, so pressing back from the next screen skips
 * this menu.
 */
package com.alleno.photo.print.identification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;

public class IdentificationListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the caller's "key_tidx" extra (0 if absent) and only ever forwarded, never changed
     * here.
     */
    int m_nTidx = 0;


    GlobalStat globalStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액션바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_identification_list);

        m_nTidx = getIntent().getIntExtra("key_tidx", 0);

        Log.d("idex", m_nTidx + " tdx");

        //전역변수
        globalStat = (GlobalStat) getApplication();

        initView();
    }

    private void initView() {
        // Back only closes this screen; it starts nothing else.
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.imgIdentification).setOnClickListener(this);
        findViewById(R.id.imgHalfVisitingCard).setOnClickListener(this);
        findViewById(R.id.imgPassport).setOnClickListener(this);
        findViewById(R.id.imgVisitingCard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(IdentificationListActivity.this, IdentificationSourceActivity.class);

        // Mapping: identification 0, half visiting card 1, passport 2, visiting card 3; the
        // receiver reads this as "type" with default 0.
        if (v.getId() == R.id.imgIdentification) {
            intent.putExtra("type", 0);
        } else if (v.getId() == R.id.imgHalfVisitingCard) {
            intent.putExtra("type", 1);
        } else if (v.getId() == R.id.imgPassport) {
            intent.putExtra("type", 2);
        } else if (v.getId() == R.id.imgVisitingCard) {
            intent.putExtra("type", 3);
        }

        intent.putExtra("key_tidx", m_nTidx);
        startActivity(intent);
        // Finished right after starting the next screen so this menu is removed from the back
        // stack.
        finish();
    }
}
