/*
 * Shows the user's profile summary and routes taps to other screens. InitView fills the name,
 * membership class, coupon count, point total and class image from values kept by UtilsMe, and
 * registers this activity as the click listener for the header icons and menu items. onClick maps
 * each view ID to a screen, which opens without a transition animation. Settings is opened for a
 * result so that onActivityResult can close this page and start LoginActivity when Settings
 * returns code 101.
 */
package com.alleno.photo.info;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.utils.MyImageLoader;

import java.text.DecimalFormat;

public class MyPageActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_SETTING = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_mypage);

        InitView();
    }

    private void InitView() {
        findViewById(R.id.img_Back).setOnClickListener(this);
        findViewById(R.id.img_Cart).setOnClickListener(this);
        findViewById(R.id.img_Setting).setOnClickListener(this);
        findViewById(R.id.btn_order).setOnClickListener(this);
        findViewById(R.id.btn_personal_infor).setOnClickListener(this);
        findViewById(R.id.btn_qna).setOnClickListener(this);
        findViewById(R.id.btn_customer_center).setOnClickListener(this);
        findViewById(R.id.btn_mileague).setOnClickListener(this);
        findViewById(R.id.coupon_container).setOnClickListener(this);
        findViewById(R.id.mileague_container).setOnClickListener(this);
        ((TextView)findViewById(R.id.text_name)).setText(UtilsMe.getUserName(this)+"님 반갑습니다");
        ((TextView)findViewById(R.id.text_mclass)).setText("화원등급 :  "+UtilsMe.getUserMClass(this));
        ((TextView)findViewById(R.id.text_number_coupon)).setText(String.valueOf(UtilsMe.getCouponCount()));
        // getUserPoint must return an integer string: 98765 becomes "98,765P", and a non-numeric
        // value makes Integer.valueOf throw during onCreate.
        DecimalFormat df = new DecimalFormat("#,##0");
        String point = df.format(Integer.valueOf(UtilsMe.getUserPoint(this)))+"P";
        ((TextView)findViewById(R.id.text_number_mileague)).setText(point);
        MyImageLoader.loadImageWithPicasso(this, (ImageView)findViewById(R.id.imageView17),
                UtilsMe.getUserMclassimg(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_Back:
                finish();
                break;
            case R.id.img_Cart:
                startActivityforClass(CartListNewActivity.class);
                break;
            // Started with REQUEST_CODE_SETTING so that onActivityResult can act on the code
            // Settings returns.
            case R.id.img_Setting:
                Intent intent = new Intent(MyPageActivity.this, SettingActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SETTING);
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_order:
                startActivityforClass(OrderHistActivity.class);
                break;
            case R.id.btn_personal_infor:
                startActivityforClass(ChangeUserInfoActivity.class);
                break;
            case R.id.btn_feedback:
                startActivityforClass(FeedbackActivity.class);
                break;
            case R.id.btn_qna:
                startActivityforClass(QuestionWriteActivity.class);
                break;
            // The menu button and the point summary both open the same history screen.
            case R.id.btn_mileague:
            case R.id.mileague_container:
                startActivityforClass(MileagueActivity.class);
                break;
            case R.id.coupon_container:
                startActivityforClass(CouponListActivity.class);
                break;
            case R.id.btn_customer_center:
                startActivityforClass(CustomerCenterActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Starts cls from this page; calling overridePendingTransition(0, 0) right after startActivity
     * turns off the enter and exit animations.
     */
    private void startActivityforClass(Class<?> cls) {
        Intent intent = new Intent(MyPageActivity.this, cls);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CODE_SETTING:

                // finish only marks this page to close once the callback returns, so the start
                // that follows still launches LoginActivity from it. Any other result code leaves
                // the page open.
                if (resultCode == 101) {
                    finish();
                    startActivityforClass(LoginActivity.class);
                }
                break;
        }
    }
}
