/*
 * Shows one photo in CropImageView for cropping, rotating and filtering at a given aspect ratio.
 * The source and destination paths, aspect and file index come from intent extras. Files larger
 * than 4 MB are first decoded at a reduced size on a background thread and re-encoded to
 * GlobalConst.LARGE_FILE_TEMP, which then becomes the input path. On both paths the handler waits
 * until the crop view has a non-zero size before calling init, retrying every 100 ms.
 * finishSaveFromCropView returns RESULT_OK carrying the file index so the caller knows which entry
 * was edited.
 */
package com.alleno.photo.print.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.android.motu.FilterAdapter;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

public class PrintTrimmingActivity extends BaseActivity implements View.OnClickListener {

    private CropImageView m_cropImageView;

    private String m_strInFilePath;
    private String m_strOutFilePath;
    private float m_fAspectX;
    private float m_fAspectY;

    private int m_nFileIdx;

    private LinearLayout liFilter, liRotate;
    private FilterAdapter filterAdapter = null;

    private ProgressDialog proDialog = null;

    /**
     * Each message dismisses the progress dialog if one is shown. It then either initializes the
     * crop view or posts message 0 again after 100 ms.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (proDialog != null) {
                proDialog.dismiss();
                proDialog = null;
            }

            if (m_cropImageView != null) {
                // Before the first layout pass the view reports 0 by 0, so init waits until it has
                // a real size.
                if (m_cropImageView.getWidth() > 0 && m_cropImageView.getHeight() > 0)
                    m_cropImageView.init(PrintTrimmingActivity.this, m_strInFilePath,
                            m_strOutFilePath, m_fAspectX, m_fAspectY, false);
                else
                    mhandler.sendEmptyMessageDelayed(0, 100);
            } else
                mhandler.sendEmptyMessageDelayed(0, 100);
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(
                            this,
                            R.color.color_status_bar
                    )
            );
        }

        setContentView(R.layout.activity_print_trimming);

        m_strInFilePath = getIntent().getStringExtra("key_src_path");
        m_strOutFilePath = getIntent().getStringExtra("key_dst_path");
        // -1 when the extra is absent; it is passed back unchanged in the result.
        m_nFileIdx = getIntent().getIntExtra("key_file_idx", -1);
        // Both aspect values default to 1, giving a square crop.
        m_fAspectX = getIntent().getFloatExtra("key_aspect_x", 1);
        m_fAspectY = getIntent().getFloatExtra("key_aspect_y", 1);

        File file = new File(m_strInFilePath);
        // Integer division in megabytes: a 4.9 MB file gives 4 and takes the direct path, while
        // 5,242,880 bytes gives 5 and is reduced first.
        if (file.length() / (1024 * 1024) > 4) {
            proDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            proDialog.setTitle("");
            proDialog.setMessage("용량이 큰 이미지 처리중입니다...");
            proDialog.setCancelable(true);
            proDialog.show();

            // The decode runs off the main thread. If it throws, the assignment to m_strInFilePath
            // is skipped and the original path is kept.
            new Thread() {
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        Bitmap bmp = Utils.getSafeDecodeBitmap(m_strInFilePath, 1600);
                        File fil = new File(GlobalConst.LARGE_FILE_TEMP);
                        fos = new FileOutputStream(fil);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        m_strInFilePath = GlobalConst.LARGE_FILE_TEMP;

                        bmp.recycle();
                    } catch (Exception e) {
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Sent after the finally block on success and on failure, so the dialog is
                    // always dismissed.
                    mhandler.sendEmptyMessage(0);
                };
            }.start();
        } else
            mhandler.sendEmptyMessageDelayed(0, 50);

        // Runs before any handler message is processed, so m_cropImageView is already set when the
        // handler first checks it.
        initView();
    }

    private void initView() {
        m_cropImageView = (CropImageView) findViewById(R.id.crop_view);

        // 좌우회전
        findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        findViewById(R.id.btn_rotate_left).setOnClickListener(this);

        // top title
        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_edit);
        findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        TextView btnSave = (TextView) findViewById(R.id.btnTopRight);
        btnSave.setText(R.string.btn_apply);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);

        // The rotate panel is shown first and the filter panel is hidden; changeLayout swaps them.
        liFilter = (LinearLayout) findViewById(R.id.liFilter);
        liFilter.setVisibility(View.GONE);

        liRotate = (LinearLayout) findViewById(R.id.liRotate);
        liRotate.setVisibility(View.VISIBLE);

        findViewById(R.id.liBtnFilter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLayout();
            }
        });

        setFilterAdapter();
    }

    // 필터 적용하기
    private void setFilterAdapter() {
        HorizontalListView listView = (HorizontalListView) findViewById(R.id.filter_scroll);
        filterAdapter = new FilterAdapter(this);
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= CommonUtils.FILTER_SET_COUNT) {
                    return;
                }

                filterAdapter.setSelPosition(position);
                filterAdapter.notifyDataSetChanged();
                m_cropImageView.setFilter(position);
            }
        });
    }

    /**
     * Toggles between the rotate and filter panels. It updates the tvSelFilter label and tells the
     * crop view to show or dismiss its filter display.
     */
    private void changeLayout() {
        if (liRotate.getVisibility() == View.VISIBLE) {
            liRotate.setVisibility(View.GONE);
            liFilter.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvSelFilter)).setText("감추기");

            m_cropImageView.setShowFilter();

            if (filterAdapter == null) {
                HorizontalListView listView = (HorizontalListView) findViewById(R.id.filter_scroll);
                filterAdapter = new FilterAdapter(this);
                listView.setAdapter(filterAdapter);
            } else
                filterAdapter.notifyDataSetChanged();

        } else {
            liRotate.setVisibility(View.VISIBLE);
            liFilter.setVisibility(View.GONE);

            m_cropImageView.setDismissFilter();
            ((TextView) findViewById(R.id.tvSelFilter)).setText("필터");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending retry message so the wait-for-layout loop stops after destruction.
        mhandler.removeMessages(0);
        System.gc();
    }

    public void finishSaveFromCropView() {
        Intent intent = new Intent();
        Bundle mExtras = new Bundle();
        mExtras.putInt("key_file_idx", m_nFileIdx);
        intent.putExtras(mExtras);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTopRight) {
            // Starts the save in the crop view; this activity stays open at this point.
            m_cropImageView.save();
        } else if (id == R.id.imgBtnBack) {
            System.gc();
            finish();
        } else if (id == R.id.btn_rotate_right) {
            // Rotation is delegated to the crop view with its direction constants.
            m_cropImageView.setRotate(this, CropImageView._RIGHT_);
        } else if (id == R.id.btn_rotate_left) {
            m_cropImageView.setRotate(this, CropImageView._LEFT_);
        }
    }
}
