/*
 * Runs the print-order settings screen. It reads a size id, a tab index, an origin value and a
 * saved-record id from the launching intent, then shows a grid of the photos in
 * PrintContents.lstPrintFiles, with controls on each photo for count, size, border option, crop
 * and filter. The origin value picks one of three size catalogues from GlobalStat (regular,
 * polaroid or square), and the price, preview, totals and size-stepping code all branch on it. For
 * any origin other than the regular settings one, TaskInitPacks runs initImages on a worker
 * thread, which writes a framed JPEG for each polaroid or square photo before the grid is built.
 * Settings changes write into the PrintFile entries of the shared static list; calc_total_price
 * recomputes totals from that list, and saveProduct copies it into the local database.
 */
package com.alleno.photo.print.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.CropRotateNewActivity;
import com.alleno.photo.CustomProgressDialog;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.GlobalStat.PrintSizeInfo;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.contents.PrintContents.PrintFile;
import com.alleno.photo.dialog.AlertWifiDlg;
import com.alleno.photo.dialog.SaveboxDlg;
import com.alleno.photo.info.SaveboxActivity;
import com.alleno.photo.print.print.polaroid.PrintPolaroidSizeListActivity;
import com.alleno.photo.print.print.square.PrintSquareSizeListActivity;
import com.alleno.photo.utils.DatabaseHelper;
import com.alleno.photo.utils.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewPrintSizeSettingActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Number of bytes in one mebibyte: 1024 × 1024 = 1,048,576.
     */
    public static final long MByte = 1024 * 1024;
    /**
     * Request code for the bulk-settings screen. A RESULT_OK reply re-reads the first photo's
     * finish, rebuilds the grid and recomputes totals.
     */
    public static final int REQ_CODE_SETTING_TOTAL = 30;
    /**
     * Request code shared by the crop editor (photo tap and trim button) and the filter editor
     * (edit button). The reply is applied to the photo at mSelPosition.
     */
    public static final int REQ_CODE_PRINT_EDIT = 31;

    /**
     * Application object, cast in onCreate. It supplies the three size catalogues and the lookups
     * by size id.
     */
    GlobalStat globalStat;
    /**
     * Photo count, taken from the list size in onCreate. It is decremented on a single delete and
     * set to 0 on delete-all. The settings adapter's getCount and the bulk finish/retouch loops
     * use this counter instead of the list size, so every change to the list must keep the two
     * equal.
     */
    int m_nSelLocalFileCnt = 0;
    /**
     * Origin of the launch. Any value not matched by a switch, including the -1 default when the
     * extra is missing, falls into the regular-catalogue default branch.
     */
    int m_nFromWhere = -1;

    /**
     * Size id received from the caller. It is forwarded to the bulk-settings and upload screens.
     */
    int m_nSizeId;
    /**
     * Tab index from the caller. Only 0 shows the add-size button, and the value is forwarded to
     * the upload screen.
     */
    int m_nTidx;
    /**
     * Scale factor for the composite canvases built by updateSquareCompleted and
     * updatePolaroidCompleted. With 3, the square canvas is 576 × 3 = 1728 px per side.
     */
    int m_nMultiplier = 3;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    GridView m_grdLstSettings;
    SettingItemAdapter m_adapterSettings;

    /**
     * Finish choice. true maps to light index 0 (glossy) and false to light index 1 (matte), as
     * applied by setGlossy.
     */
    private boolean m_bGlossy = true;
    /**
     * Retouch choice. true maps to retouch index 0 and false to 1, as applied by setRetouch.
     */
    private boolean m_bEdited = true;
    /**
     * Row id of the saved record, or -1 if none exists yet. saveProduct inserts a record and
     * stores the new id when this is -1; later saves take the update path.
     */
    private long mDatabaseId = -1;

    /**
     * Created on first use by showSaveboxDialog and reused after that.
     */
    private SaveboxDlg mSaveboxDlg = null;

    GridView m_grdTotalLst;
    TotalItemAdapter m_totalAdapter;
    /**
     * Drives the auto-hide of the totals panel with what-code 0 messages. If the container is
     * visible, the list area slides up and the container is hidden when the animation ends, after
     * which the timer is re-armed. If the container is hidden, only the 2-second timer is
     * re-armed. So a tick runs every 2 s, plus any animation time, until onDestroy removes pending
     * messages.
     */
    Handler mTotalListHideHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (findViewById(R.id.total_list_container).getVisibility() == View.VISIBLE)
            {
                // Converts 161 dp to pixels for the current screen. At a density of 2.0 this gives
                // 322 px.
                float dps = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 161, getResources().getDisplayMetrics());

                // Only the Y offset changes, from 0 to -dps in absolute pixels, so the list area
                // slides straight up by the panel height.
                TranslateAnimation a = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -dps);
                a.setDuration(2000);
                a.setAnimationListener(new Animation.AnimationListener()
                {

                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    // Hiding the container only after the 2-second slide ends lets the animation
                    // show the panel leaving before the layout collapses it.
                    public void onAnimationEnd(Animation animation)
                    {
                        findViewById(R.id.total_list_container).setVisibility(View.GONE);
                        ((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
                        // Re-arming here keeps the polling cycle alive after a hide. Later ticks
                        // then take the else branch until the user expands the panel again.
                        setTimeForHideTotalList();
                    }
                });

                a.setZAdjustment(-10);
                // The animation runs on liListData rather than on the container itself. The
                // container's own visibility is switched in onAnimationEnd.
                findViewById(R.id.liListData).startAnimation(a);
            } else
            {
                mTotalListHideHandler.removeMessages(0);
                mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };

    /**
     * Restarts the 2-second hide countdown. Removing pending what-0 messages first means repeated
     * calls push the deadline back instead of queuing several hides.
     */
    public void setTimeForHideTotalList()
    {
        mTotalListHideHandler.removeMessages(0);
        mTotalListHideHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
        setContentView(R.layout.activity_print_size_setting);

        // Reads the intent extras. Missing int extras give -1 for size and origin and 0 for the
        // tab, and a missing record id gives -1 (no saved record). The record-id key string must
        // match exactly the one that callers put, as btnTopLeft does below.
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
        mDatabaseId = getIntent().getLongExtra("key_databse_id", -1);

        // A negative size id, including a missing one, ends the screen. The return keeps the rest
        // of setup from running on a finishing activity.
        if (m_nSizeId < 0)
        {
            Toast.makeText(this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        globalStat = (GlobalStat) getApplication();

        options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

        // Captures the photo count before initView, because the bulk finish loop in setGlossy
        // iterates up to this counter.
        m_nSelLocalFileCnt = PrintContents.lstPrintFiles.size();

        // initView must run before the tasks below: it creates the totals adapter that
        // calc_total_price notifies, and it applies the finish to every photo before any preview
        // is drawn.
        initView();

        // Every origin except the regular settings one goes through TaskInitPacks, which builds
        // the composites and then calls showList. The regular settings origin shows the grid at
        // once and only holds a 2.5-second wait dialog over it.
        if (m_nFromWhere != GlobalConst.WHERE_PRINT_SETTING)
        {
            new TaskInitPacks().execute();
        } else
        {
            showList();
            new TaskWaiting().execute();
        }

        setGoogleAnalytics("사진인화 설정");
    }

    /**
     * Wires the header buttons, the finish and retouch toggles and the two expander controls,
     * builds the totals grid, fills the totals text, and applies the first photo's finish to every
     * photo.
     */
    private void initView()
    {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_setting_print);

        // The add-size button is offered only when the tab index is 0. Otherwise it is hidden and
        // gets no listener.
        if (m_nTidx == 0)
        {
            TextView top_left_button = (TextView) findViewById(R.id.btnTopLeft);
            top_left_button.setText(R.string.btn_add_size);
            top_left_button.setVisibility(View.VISIBLE);
            top_left_button.setOnClickListener(this);
        } else
        {
            findViewById(R.id.btnTopLeft).setVisibility(View.GONE);
        }
        TextView top_right_button = (TextView) findViewById(R.id.btnTopRight);
        top_right_button.setText(R.string.btn_next);
        top_right_button.setVisibility(View.VISIBLE);
        top_right_button.setOnClickListener(this);

        findViewById(R.id.btnDeleteAll).setOnClickListener(this);
        findViewById(R.id.btnSetAll).setOnClickListener(this);
        findViewById(R.id.btnSaveBox).setOnClickListener(this);

        findViewById(R.id.rb_glossy).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clicking the finish that is already selected returns early. setGlossy therefore
                // rewrites the light index of every photo only when the choice actually changes.
                if (m_bGlossy)
                {
                    return;
                }

                m_bGlossy = true;

                setGlossy();
            }
        });

        findViewById(R.id.rb_matte).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!m_bGlossy)
                {
                    return;
                }

                m_bGlossy = false;

                setGlossy();
            }
        });

        findViewById(R.id.rb_edited).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same guard as the finish toggles. initView never calls setRetouch on its own, so
                // retouch indices keep their earlier values until one of these toggles changes the
                // choice.
                if (m_bEdited)
                {
                    return;
                }

                m_bEdited = true;

                setRetouch();
            }
        });

        findViewById(R.id.rb_unedited).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (!m_bEdited)
                {
                    return;
                }

                m_bEdited = false;

                setRetouch();
            }
        });

        findViewById(R.id.total_list_expander).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles the totals container and swaps the arrow icon to match. The expand
                // button below runs the same toggle, so either view opens or closes the panel.
                if (findViewById(R.id.total_list_container).getVisibility() == View.GONE)
                {
                    ((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_up);
                    findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
                } else
                {
                    ((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
                    findViewById(R.id.total_list_container).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.expand_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (findViewById(R.id.total_list_container).getVisibility() == View.GONE)
                {
                    ((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_up);
                    findViewById(R.id.total_list_container).setVisibility(View.VISIBLE);
                } else
                {
                    findViewById(R.id.total_list_container).setVisibility(View.GONE);
                    ((ImageButton) findViewById(R.id.expand_button)).setImageResource(R.drawable.arrow_down_red);
                }
            }
        });

        m_grdTotalLst = (GridView) findViewById(R.id.total_gridview);

        init_total_lst();

        calc_total_price();

        // The first photo's light index decides the starting finish: 0 selects glossy and any
        // other value selects matte. setGlossy then writes 0 or 1 to every photo, so a first index
        // of 2, for example, becomes 1 on all photos.
        m_bGlossy = getPrintLightByFirst() == 0 ? true : false;

        setGlossy();
    }

    /**
     * Builds the totals grid with one column per size in the origin's catalogue plus a label
     * column. With 4 sizes, the grid has 5 columns and the adapter supplies 15 cells in 3 rows. It
     * also starts the auto-hide timer.
     */
    private void init_total_lst()
    {
        ArrayList<PrintSizeInfo> printSizeInfo;

        switch (m_nFromWhere)
        {
            case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
            case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                printSizeInfo = globalStat.getPrintPolaroidSizeInfo();
                break;
            case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
            case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                printSizeInfo = globalStat.getPrintSqaureSizeInfo();
                break;
            default:
                printSizeInfo = globalStat.getPrintSizeInfo();
                break;
        }

        // The column count must equal the adapter's row width, (sizes + 1). Otherwise each label
        // would not line up with its size, price and quantity cells.
        m_grdTotalLst.setNumColumns(printSizeInfo.size() + 1);
        m_grdTotalLst.setHorizontalSpacing(0);
        m_totalAdapter = new TotalItemAdapter();
        m_grdTotalLst.setAdapter(m_totalAdapter);
        setTimeForHideTotalList();
    }

    /**
     * Recomputes the totals. Each photo's count is multiplied by the price of its own size, looked
     * up in the catalogue chosen by the origin, and the totals text and grid are then refreshed.
     * Example: photos with counts 2 and 1, at sizes priced 300 and 500, give 2 × 300 + 1 × 500 =
     * 1100 in total with a print count of 3.
     */
    private void calc_total_price()
    {
        int nTotalCnt = 0;
        long lTotalPrice = 0;
        TextView txtTotalList = (TextView) findViewById(R.id.total_list);
        TextView txtTotalPrice = (TextView) findViewById(R.id.total_price);
        for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
        {
            PrintFile p = PrintContents.lstPrintFiles.get(i);
            PrintSizeInfo sizeInfo;
            switch (m_nFromWhere)
            {
                case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    sizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(p.m_nSizeId);
                    break;
                case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    sizeInfo = globalStat.getPrintSqaureSizeInfoBySizeId(p.m_nSizeId);
                    break;
                default:
                    sizeInfo = globalStat.getPrintSizeInfoBySizeId(p.m_nSizeId);
                    break;
            }

            // Long.valueOf makes the product a long, so the running sum does not overflow int
            // arithmetic.
            lTotalPrice += p.m_nPrintCount * Long.valueOf(sizeInfo.m_lPrice);
            nTotalCnt += p.m_nPrintCount;
        }

        // Groups thousands with commas and shows no decimals: 1100 becomes "1,100" and 0 becomes
        // "0".
        DecimalFormat df = new DecimalFormat("#,##0");

        // The list line uses the photo count, while the price line below uses the summed print
        // count. Html.fromHtml lets the string resource carry markup.
        txtTotalList.setText(Html.fromHtml(String.format(getResources().getString(R.string.total_print_list), m_nSelLocalFileCnt, df.format(lTotalPrice))));

        txtTotalPrice.setText(String.format(getResources().getString(R.string.total_print_price), nTotalCnt, df.format(lTotalPrice)));

        // The quantity row of the totals grid counts prints straight from the list, so it must be
        // rebound after any count, size or deletion change.
        m_totalAdapter.notifyDataSetChanged();

    }

    // GridView 초기설정
    private void showList()
    {
        // Each call creates a new adapter. Calling it again, as after the bulk-settings screen
        // returns, rebinds every row from the current list and starts fresh preview tasks. The
        // transparent cache colour hint avoids a solid fill behind the rows while scrolling.
        m_grdLstSettings = (GridView) findViewById(R.id.gridList);
        m_grdLstSettings.setCacheColorHint(0x00000000);
        m_adapterSettings = new SettingItemAdapter();
        m_grdLstSettings.setAdapter(m_adapterSettings);
    }


    /**
     * Returns 0 (glossy) for a null or empty list, so an empty order starts on the glossy choice.
     */
    private int getPrintLightByFirst()
    {
        if (PrintContents.lstPrintFiles == null || PrintContents.lstPrintFiles.size() < 1)
        {
            return 0;
        }

        return PrintContents.lstPrintFiles.get(0).m_nLightIndex;
    }

    /**
     * Writes the same light index to the first m_nSelLocalFileCnt entries. It relies on that
     * counter matching the list size.
     */
    private void setAllPrintLight(int nLightIndex)
    {
        for (int i = 0; i < m_nSelLocalFileCnt; i++)
        {
            PrintContents.lstPrintFiles.get(i).m_nLightIndex = nLightIndex;
        }
    }

    /**
     * Maps the finish flag to a light index: glossy becomes 0 and matte becomes 1.
     */
    private void setGlossy()
    {
        if (m_bGlossy)
        {
            setAllPrintLight(0);
        } else
        {
            setAllPrintLight(1);
        }
    }

    /**
     * Writes the same retouch index to the first m_nSelLocalFileCnt entries, with the same
     * reliance on the counter as setAllPrintLight.
     */
    private void setAllPrintRetouch(int nRetouchIndex)
    {
        for (int i = 0; i < m_nSelLocalFileCnt; i++)
        {
            PrintContents.lstPrintFiles.get(i).m_nRetouchIndex = nRetouchIndex;
        }
    }


    /**
     * Maps the retouch flag to an index: edited becomes 0 and unedited becomes 1.
     */
    private void setRetouch()
    {
        if (m_bEdited)
        {
            setAllPrintRetouch(0);
        } else
        {
            setAllPrintRetouch(1);
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        AlertDialog.Builder ad;
        SharedPreferences sharedPf;
        boolean isNoShowWifi;

        int vid = v.getId();
        switch (vid)
        {
            // The record is written before the dialog opens. The dialog opens only when
            // saveProduct succeeds.
            case R.id.btnSaveBox:
                if (saveProduct())
                {
                    showSaveboxDialog();
                }
                break;
            // Returns to the size list that matches the origin, passing the matching *_SETTING
            // origin so that screen knows it was opened from here. Only the regular path forwards
            // the saved-record id. finish closes this screen, while the photos stay in the shared
            // static list.
            case R.id.btnTopLeft:
                if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING)
                {
                    intent = new Intent(this, PrintPolaroidSizeListActivity.class);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_POLARIOD_SETTING);
                } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING)
                {
                    intent = new Intent(this, PrintSquareSizeListActivity.class);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SQUARE_SETTING);
                } else
                {
                    intent = new Intent(this, PrintSizeListActivity.class);
                    intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SETTING);
                    intent.putExtra("key_databse_id", mDatabaseId);
                }
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
                break;
            case R.id.btnTopRight:
                // Next does nothing when there are no photos.
                if (m_nSelLocalFileCnt < 1)
                {
                    return;
                }

                // If the user earlier chose not to see the network notice (noshow_wifi_alert in
                // the stylephoto preferences), the upload starts immediately.
                sharedPf = getSharedPreferences("stylephoto", MODE_PRIVATE);
                isNoShowWifi = sharedPf.getBoolean("noshow_wifi_alert", false);
                if (isNoShowWifi)
                {
                    gotoUpload();
                } else
                {
                    AlertWifiDlg dlg;
                    // The notice's message and its last constructor flag depend on whether the
                    // device is on Wi-Fi. The upload starts only if the dialog's m_bResult is true
                    // when it is dismissed.
                    if (Utils.isConnectedOnWifi(this))
                    {
                        dlg = new AlertWifiDlg(this, R.string.notice_wifi_yes, true, false);
                    } else
                    {
                        dlg = new AlertWifiDlg(this, R.string.notice_wifi_no, true, true);
                    }
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            if (((AlertWifiDlg) dialog).m_bResult)
                            {
                                gotoUpload();
                            }
                        }
                    });
                    dlg.show();
                }
                break;
            case R.id.btnDeleteAll:
                // Delete-all refuses to run, with a toast, when the counter is below 1.
                if (m_nSelLocalFileCnt < 1)
                {
                    Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                ad.setMessage("전체사진을 삭제하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Each entry's selection is reset before the list is cleared, because
                        // after clear() the entries can no longer be reached through the list. The
                        // counter is then zeroed so getCount matches the empty list, and both
                        // grids and the totals are refreshed.
                        for (int i = 0; i < m_nSelLocalFileCnt; i++)
                        {
                            PrintContents.lstPrintFiles.get(i).resetSelection();
                        }
                        PrintContents.lstPrintFiles.clear();
                        m_nSelLocalFileCnt = 0;
                        m_adapterSettings.notifyDataSetChanged();
                        calc_total_price();
                    }
                }).setNegativeButton("아니요", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                AlertDialog alert = ad.create();
                alert.show();
                break;
            case R.id.btnSetAll:
                // The bulk-settings screen is opened only when there is at least one photo. This
                // guarantees the index-0 read in onActivityResult when that screen replies.
                if (m_nSelLocalFileCnt < 1)
                {
                    Toast.makeText(this, "사진이 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passes the origin and size id so the bulk screen can work on the same catalogue.
                // Its result arrives under REQ_CODE_SETTING_TOTAL.
                intent = new Intent(this, PrintSizeSettingTotalActivity.class);
                intent.putExtra("key_from_where", m_nFromWhere);
                intent.putExtra("key_size_id", m_nSizeId);
                overridePendingTransition(0, 0);
                startActivityForResult(intent, REQ_CODE_SETTING_TOTAL);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the upload screen with the origin, tab and size id, and finishes this screen. The
     * photos and their settings travel through the shared static list rather than through the
     * intent.
     */
    private void gotoUpload()
    {
        Intent intent = new Intent(this, PrintUploadActivity.class);
        intent.putExtra("key_from_where", m_nFromWhere);
        intent.putExtra("key_tidx", m_nTidx);
        intent.putExtra("key_size_id", m_nSizeId);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }

    /**
     * Position of the photo sent to an editor. It is set just before each editor launch and read
     * when that editor replies, so only one edit can be in progress at a time.
     */
    private int mSelPosition;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Replies other than RESULT_OK are ignored, so a cancelled editor or bulk screen leaves
        // the photos unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQ_CODE_SETTING_TOTAL)
            {
                // The bulk screen may have changed finishes, so the toggle is re-derived from the
                // first photo (index 0 becomes glossy, anything else matte), then written to every
                // photo, and the grid and totals are rebuilt.
                if (PrintContents.lstPrintFiles.get(0).m_nLightIndex == 0)
                {
                    m_bGlossy = true;
                } else
                {
                    m_bGlossy = false;
                }

                setGlossy();
                showList();
                calc_total_price();
            } else if (requestCode == REQ_CODE_PRINT_EDIT)
            {
                // An edit reply resets the effect index and marks the photo as changed. From then
                // on, previews and composites read getRealPrintFilePath instead of the original
                // file. Rotation and crop values are overwritten only for the extras the reply
                // carries, so a reply without them keeps the earlier crop.
                PrintFile printFile = PrintContents.lstPrintFiles.get(mSelPosition);
                printFile.m_nEffectIdx = 0;
                printFile.m_bChanged = true;
                if (data.hasExtra("rotation"))
                {
                    printFile.m_nRotation = data.getIntExtra("rotation", 0);
                }
                if (data.hasExtra("left"))
                {
                    printFile.m_nCropLeft = data.getIntExtra("left", 0);
                }
                if (data.hasExtra("top"))
                {
                    printFile.m_nCropTop = data.getIntExtra("top", 0);
                }
                if (data.hasExtra("right"))
                {
                    printFile.m_nCropRight = data.getIntExtra("right", 0);
                }
                if (data.hasExtra("bottom"))
                {
                    printFile.m_nCropBottom = data.getIntExtra("bottom", 0);
                }
                // Polaroid and square previews display the composite file, so that file is rebuilt
                // from the edited image before the grid is rebound. Regular previews are redrawn
                // straight from the source by ShowImageProcess.
                if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                {
                    updatePolaroidCompleted(printFile);
                } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
                {
                    updateSquareCompleted(printFile);
                }
                m_adapterSettings.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back asks for confirmation, and the screen finishes only on the positive button. The
        // shared photo list is not cleared here.
        AlertDialog.Builder ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        ad.setMessage("사진인화를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        }).setNegativeButton("아니요", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    @Override
    protected void onDestroy()
    {
        // Drops any pending hide tick, so the handler does not keep re-arming itself or look up
        // views after the activity is destroyed.
        mTotalListHideHandler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Before starting a preview task, marks any running task that targets the same ImageView as
     * finished and cancels it. A recycled grid row therefore never receives an older photo's
     * bitmap. The new task is then started and tracked.
     */
    private void AddNewImageProcess(ShowImageProcess process)
    {
        for (ShowImageProcess pro : mListImageProcess)
        {
            if (pro.curImageView.equals(process.curImageView))
            {
                pro.isFinished = true;
                pro.cancel(true);
            }
        }

        process.execute();
        mListImageProcess.add(process);
    }

    /**
     * Preview tasks still running. Entries are removed in onCancelled or onPostExecute.
     */
    ArrayList<ShowImageProcess> mListImageProcess = new ArrayList<ShowImageProcess>();

    /**
     * Builds a preview bitmap for one photo on a worker thread, sized by passing 256 to
     * Utils.getSafeDecodeBitmap. Polaroid and square origins load the saved composite. Regular
     * origins either pad the photo with white to the print aspect (options other than 2 and 3) or
     * dim the parts that fall outside it (options 2 and 3), and then outline the print edge in
     * red.
     */
    private class ShowImageProcess extends AsyncTask<Void, Void, Void>
    {
        public ImageView curImageView;
        public PrintFile printFile;
        public Boolean isFinished = false;
        Bitmap bitmap;

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                String path;
                // Uses the edited copy once an editor has marked the photo as changed, and the
                // original file otherwise.
                if (printFile.m_bChanged)
                {
                    path = printFile.getRealPrintFilePath();
                } else
                {
                    path = printFile.m_strFullPath;
                }

                PrintSizeInfo printSizeInfo;
                switch (m_nFromWhere)
                {
                    case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                    case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                        printSizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
                        break;
                    case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                    case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                        printSizeInfo = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
                        break;
                    default:
                        printSizeInfo = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
                        break;
                }
                if(printSizeInfo == null){
                    Toast.makeText(NewPrintSizeSettingActivity.this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
                    finish();
                    return null;
                }
                // The print size's width and height aspects, such as 4 and 6.
                float aspects[] = printSizeInfo.getSizeAspects();
                float widthAspect = aspects[0];
                float heightAspect = aspects[1];

                float targetWidthAspect;
                float targetHeightAspect;

                // A landscape photo (rotated width greater than rotated height) gets the aspects
                // swapped, so the print frame follows the photo's orientation. For a 4 × 6 print
                // on a landscape photo, target width 6 and height 4 give targetAspect = 4 / 6 ≈
                // 0.667.
                if (printFile.getRWidth() > printFile.getRHeight())
                {
                    targetWidthAspect = aspects[1];
                    targetHeightAspect = aspects[0];
                } else
                {
                    targetWidthAspect = aspects[0];
                    targetHeightAspect = aspects[1];
                }

                float targetAspect = targetHeightAspect / targetWidthAspect;
                int size = 256;
                // Origins other than the regular settings and size ones show the composite file
                // written by updatePolaroidCompleted or updateSquareCompleted, keyed by thumbnail
                // id and ext id.
                if (m_nFromWhere != GlobalConst.WHERE_PRINT_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_SIZE)
                {
                    // polaroid and square show the already composed image
                    bitmap = Utils.getSafeDecodeBitmap(UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId), size);
                } else if (printFile.m_nPrintOption != 3 && printFile.m_nPrintOption != 2)
                {
                    // pad the photo with white up to the print aspect
                    Bitmap bmpSrcSampled = Utils.getSafeDecodeBitmap(path, size);
                    // Compares the sampled photo's height/width ratio with the target. If the
                    // photo is at least as tall, its height is kept and white is added at the
                    // sides; otherwise its width is kept and white is added above and below.
                    // Example: a 256 × 256 sample (ratio 1.0) against 4 × 6 portrait (1.5) keeps
                    // width 256, newHeight = 6 × (256 / 4) = 384, cropY = (384 − 256) / 2 = 64.
                    float result = bmpSrcSampled.getHeight() / (float) bmpSrcSampled.getWidth();
                    float newWidth;
                    float newHeight;
                    float cropX = 0, cropY = 0;
                    if (result >= targetAspect)
                    {
                        newHeight = bmpSrcSampled.getHeight();
                        newWidth = targetWidthAspect * (newHeight / targetHeightAspect);
                        cropX = (newWidth - bmpSrcSampled.getWidth()) / 2f;
                        cropY = 0;
                    } else
                    {
                        newWidth = bmpSrcSampled.getWidth();
                        newHeight = targetHeightAspect * (newWidth / targetWidthAspect);
                        cropY = (newHeight - bmpSrcSampled.getHeight()) / 2f;
                    }

                    int width = (int) newWidth;
                    int height = (int) newHeight;
                    bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    MyPaint paint = new MyPaint();
                    paint.setARGB(255, 255, 255, 255);
                    Rect rectWhite = new Rect(0, 0, width, height);
                    canvas.drawRect(rectWhite, paint);
                    // cropX and cropY are the white margins here, so rectDest is the centred photo
                    // area. In the 256 × 256 example it is (0, 64, 256, 320).
                    Rect rectDest = new Rect((int) cropX, (int) cropY, (int) (newWidth - cropX), (int) (newHeight - cropY));
                    canvas.drawBitmap(bmpSrcSampled, new Rect(0, 0, bmpSrcSampled.getWidth(), bmpSrcSampled.getHeight()), rectDest, paint);
                    bmpSrcSampled.recycle();

                    Paint p = new Paint();
                    p.setStyle(Style.STROKE);
                    p.setAntiAlias(true);

                    // The border band is one thirty-second of the padded width: a width of 256
                    // gives an 8 px band, with 4 px for half of it.
                    float nPaspart = newWidth / 32f;
                    float nHalfPaspart = nPaspart / 2f;

                    int nWhite = Color.rgb(255, 255, 255);
                    int nRed = Color.rgb(255, 0, 0);

                    // Option 1 adds a white band. The stroke is centred on a rectangle inset by
                    // half the band plus 2 px, so with an 8 px band it covers 2 to 10 px in from
                    // every edge.
                    if (printFile.m_nPrintOption == 1)
                    {
                        int nBorderInset = (int) nHalfPaspart;
                        int nBorderWidth = (int) 2f;
                        int nInnerLeft = nBorderInset + nBorderWidth;
                        Rect rectInner = new Rect(nInnerLeft, nInnerLeft, width - nBorderInset - nBorderWidth, height - nBorderInset - nBorderWidth);
                        p.setStrokeWidth(nPaspart);
                        p.setColor(nWhite);
                        canvas.drawRect(rectInner, p);
                    }

                    // Options 0 and 1 both get a 2 px red outline inset by 1 px, which marks the
                    // edge of the print.
                    int nRedInset = (int) 1f;
                    Rect rectOuter = new Rect(nRedInset, nRedInset, width - nRedInset, height - nRedInset);
                    p.setStrokeWidth(2f);
                    p.setColor(nRed);
                    canvas.drawRect(rectOuter, p);
                } else
                {
                    // dim the parts of the photo outside the print area
                    Bitmap bmTmp = Utils.getSafeDecodeBitmap(path, size);
                    // Copies the decoded photo into a new ARGB_8888 bitmap that this task draws
                    // on, so the decoded bitmap can be recycled right away.
                    bitmap = Bitmap.createBitmap(bmTmp.getWidth(), bmTmp.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    MyPaint paint = new MyPaint();
                    Rect rectF = new Rect(0, 0, bmTmp.getWidth(), bmTmp.getHeight());
                    canvas.drawBitmap(bmTmp, rectF, rectF, paint);
                    bmTmp.recycle();

                    int srcWidth = bitmap.getWidth();
                    int srcHeight = bitmap.getHeight();
                    int cropLeft = (int) (srcWidth / 2f);
                    int cropTop = (int) (srcHeight / 2f);
                    int cropWidth;
                    int cropHeight;

                    // If the print is relatively taller than the photo, the window keeps the full
                    // height and is centred horizontally; otherwise it keeps the full width and is
                    // centred vertically. Example: a 400 × 200 photo (ratio 0.5) against a
                    // landscape 6 × 4 target (0.667) gives cropHeight 200, cropWidth = 6 / 4 × 200
                    // = 300 and cropLeft = 200 − 150 = 50.
                    float rawTargetAspect = srcHeight / (float) srcWidth;

                    if (targetAspect > rawTargetAspect)
                    {
                        cropHeight = srcHeight;
                        cropWidth = (int) (targetWidthAspect / targetHeightAspect * cropHeight);
                        cropLeft -= cropWidth / 2;
                        cropTop = 0;
                    } else
                    {
                        cropWidth = srcWidth;
                        cropHeight = (int) (targetAspect * cropWidth);
                        cropTop -= cropHeight / 2;
                        cropLeft = 0;
                    }
                    int cropRight = cropLeft + cropWidth;
                    int cropBottom = cropTop + cropHeight;

                    // Four rectangles cover the left strip, the top and bottom between the
                    // window's sides, and the right strip. Together they give everything outside
                    // the window a light grey veil with alpha 180.
                    paint.setARGB(180, 242, 242, 242);
                    canvas.drawRect(0, 0, cropLeft, bitmap.getHeight(), paint);
                    canvas.drawRect(cropLeft, 0, cropRight, cropTop, paint);
                    canvas.drawRect(cropLeft, cropBottom, cropRight, bitmap.getHeight(), paint);
                    canvas.drawRect(cropRight, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

                    Paint p = new Paint();
                    p.setStyle(Style.STROKE);
                    p.setAntiAlias(true);

                    // The band width is taken from the window width rather than the photo width. A
                    // 300 px window gives 300 / 32 = 9.375.
                    float nPaspart = cropWidth / 32f;
                    float nHalfPaspart = nPaspart / 2f;

                    int nWhite = Color.rgb(255, 255, 255);
                    int nRed = Color.rgb(255, 0, 0);

                    // Option 2 only outlines the window in red. Any other option that reaches this
                    // branch (option 3) also gets a white band inside the window before the red
                    // outline.
                    if (printFile.m_nPrintOption == 2)
                    {
                        int nRedInset = (int) 1f;
                        Rect rectInner = new Rect(cropLeft + nRedInset, cropTop + nRedInset, cropRight - nRedInset, cropBottom - nRedInset);
                        p.setStrokeWidth(2f);
                        p.setColor(nRed);
                        canvas.drawRect(rectInner, p);
                    } else
                    {
                        int nBorderInset = (int) nHalfPaspart;
                        int nBorderWidth = (int) 2f;
                        Rect rectInner = new Rect(cropLeft + nBorderInset + nBorderWidth, cropTop + nBorderInset + nBorderWidth, cropRight - nBorderInset - nBorderWidth, cropBottom - nBorderInset - nBorderWidth);
                        p.setStrokeWidth(nPaspart);
                        p.setColor(nWhite);
                        canvas.drawRect(rectInner, p);

                        int nRedInset = (int) 1f;
                        Rect rectOuter = new Rect(cropLeft + nRedInset, cropTop + nRedInset, cropRight - nRedInset, cropBottom - nRedInset);
                        p.setStrokeWidth(2f);
                        p.setColor(nRed);
                        canvas.drawRect(rectOuter, p);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task removes itself from the tracking list, because onPostExecute does
            // not run for it.
            mListImageProcess.remove(this);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // A cancelled task, or one marked finished by AddNewImageProcess, does not touch the
            // view, which may already belong to another photo.
            if (isCancelled())
            {
                return;
            }
            try
            {
                if (!isFinished)
                {
                    curImageView.setImageBitmap(bitmap);
                }
                mListImageProcess.remove(this);
            } catch (Exception e)
            {

            }

        }

    }

    /**
     * Runs on the TaskInitPacks worker thread. It writes the composite for each polaroid or square
     * photo; other origins only advance the progress value. Progress is (i + 1) × 100 / size in
     * integer division, so 3 photos give 33, 66 and 100.
     */
    private void initImages(final ProgressDialog dlgWait)
    {
        ArrayList<PrintFile> lstFiles = (ArrayList<PrintFile>) PrintContents.lstPrintFiles;
        {
            for (int i = 0; i < lstFiles.size(); i++)
            {
                if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                {
                    updatePolaroidCompleted(lstFiles.get(i));
                } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
                {
                    updateSquareCompleted(lstFiles.get(i));
                }
                final int progress = (i + 1) * 100 / lstFiles.size();
                // The dialog is updated through runOnUiThread because this loop runs off the main
                // thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dlgWait.setProgress(progress);
                    }
                });
            }
        }
    }

    /**
     * Writes a square composite. The largest centred square of the full-size photo is drawn into
     * an inset window, the sq_frame_1 artwork is scaled over the whole canvas, a dark outline is
     * added, and the result is saved as a JPEG at the completed-image path that previews read.
     * Example: a 3000 × 4000 portrait gives source rows 500 to 3500.
     */
    private void updateSquareCompleted(PrintFile printFile)
    {
        String path;
        if (printFile.m_bChanged)
        {
            path = printFile.getRealPrintFilePath();
        } else
        {
            path = printFile.m_strFullPath;
        }
        Bitmap baseFrame = BitmapFactory.decodeResource(getResources(), R.drawable.sq_frame_1);

        Bitmap bitmap, baseBitmap;
        Canvas canvas;
        Paint paint;
        Rect rectSrc, rectDest;

        baseBitmap = Utils.getSafeDecodeBitmap(path, 0);
        // 576 × 3 = 1728 px square for the default multiplier.
        bitmap = Bitmap.createBitmap(576 * m_nMultiplier, 576 * m_nMultiplier, Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();

        int nCropLeft = 0, nCropTop = 0, nCropRight = 0, nCropBottom = 0;
        int height = baseBitmap.getHeight();
        int width = baseBitmap.getWidth();

        // In the landscape branch the bottom edge is height − 1. A 4000 × 3000 photo therefore
        // gives a source rectangle from (500, 0) to (3500, 2999).
        if (width < height)
        {
            nCropLeft = 0;
            nCropTop = ((height - width) / 2);
            nCropRight = width;
            nCropBottom = (height + width) / 2;
        } else
        {
            nCropLeft = ((width - height) / 2);
            nCropTop = 0;
            nCropRight = (width + height) / 2;
            nCropBottom = height - 1;
        }

        rectSrc = new Rect(nCropLeft, nCropTop, nCropRight, nCropBottom);
        // The photo window runs from 23 to 559 before scaling, which is 69 to 1677 px (1608 px
        // wide) at multiplier 3. The frame drawn next covers the canvas around it.
        rectDest = new Rect(23 * m_nMultiplier, 23 * m_nMultiplier, 559 * m_nMultiplier, 559 * m_nMultiplier);
        canvas.drawBitmap(baseBitmap, rectSrc, rectDest, paint);

        // The frame source rectangle leaves out the artwork's last row and column before it is
        // scaled over the full canvas.
        rectSrc = new Rect(0, 0, baseFrame.getWidth() - 1, baseFrame.getHeight() - 1);
        rectDest = new Rect(0, 0, 576 * m_nMultiplier, 576 * m_nMultiplier);
        canvas.drawBitmap(baseFrame, rectSrc, rectDest, paint);

        MyPaint stroke = new MyPaint();
        stroke.setStyle(Style.STROKE);
        stroke.setStrokeWidth(2);
        stroke.setColor(0xff222222);
        // rectDest is the full canvas at this point, so the 2 px dark outline runs along the
        // canvas edges.
        canvas.drawRect(rectDest, stroke);

        // The path is keyed by thumbnail id and ext id. ShowImageProcess reads the same path to
        // show this composite as the preview.
        String strDistPath = UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId);
        Utils.saveBitmap2FileWith72Dpi(bitmap, strDistPath, CompressFormat.JPEG);
        bitmap.recycle();
        baseBitmap.recycle();
        baseFrame.recycle();
    }

    /**
     * Writes a polaroid composite whose canvas and frame depend on the print aspect. 3.5 × 5 uses
     * a 511 × 729 canvas with a window from (24, 23) to (489, 562); 4 × 6 uses 800 × 1200 with
     * (37, 37) to (763, 900). All values are scaled by m_nMultiplier. The photo is centre-cropped
     * to the window's aspect and drawn before the frame.
     */
    private void updatePolaroidCompleted(PrintFile printFile)
    {
        String path;
        if (printFile.m_bChanged)
        {
            path = printFile.getRealPrintFilePath();
        } else
        {
            path = printFile.m_strFullPath;
        }

        PrintSizeInfo printSizeInfo;
        printSizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);
        Bitmap baseFrame = null, baseBitmap, bitmap;
        Rect rectSrc;
        Rect rectDest;
        Canvas canvas;
        MyPaint paint;

        RectF noFrameRect = null;
        RectF frameRect = null;
        rectDest = new Rect(0, 0, 511 * m_nMultiplier, 729 * m_nMultiplier);
        if (printSizeInfo.getSizeAspects()[0] == 3.5f && printSizeInfo.getSizeAspects()[1] == 5)
        {
            frameRect = new RectF(24 * m_nMultiplier, 23 * m_nMultiplier, 489 * m_nMultiplier, 562 * m_nMultiplier);
            baseFrame = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_1);
        } else if (printSizeInfo.getSizeAspects()[0] == 4 && printSizeInfo.getSizeAspects()[1] == 6)
        {
            frameRect = new RectF(37 * m_nMultiplier, 37 * m_nMultiplier, 763 * m_nMultiplier, 900 * m_nMultiplier);
            rectDest = new Rect(0, 0, 800 * m_nMultiplier, 1200 * m_nMultiplier);
            baseFrame = BitmapFactory.decodeResource(getResources(), R.drawable.pf_frame_2);
        } else
        {
            frameRect = noFrameRect;
        }

        baseBitmap = Utils.getSafeDecodeBitmap(path, 0);
        bitmap = Bitmap.createBitmap(rectDest.width(), rectDest.height(), Config.ARGB_8888);

        int baseWidth = baseBitmap.getWidth();
        int baseHeight = baseBitmap.getHeight();
        int width, height;
        int nCropLeft, nCropTop;
        int nCropCenterX = (int) (baseWidth / 2f);
        int nCropCenterY = (int) (baseHeight / 2f);
        // The window aspect does not change with the multiplier. For 3.5 × 5 it is 539 / 465 ≈
        // 1.159. A 3000 × 4000 photo (1.333) is taller than that, so the crop keeps width 3000,
        // height = 1.159 × 3000 ≈ 3477, and top = 2000 − 1738 = 262.
        float nFrameAspect = frameRect.height() / frameRect.width();
        float aspect = baseBitmap.getHeight() / (float) baseBitmap.getWidth();

        if (nFrameAspect > aspect)
        {
            height = baseBitmap.getHeight();
            width = (int) (frameRect.width() / frameRect.height() * height);
            nCropLeft = nCropCenterX - width / 2;
            nCropTop = 0;
        } else
        {
            width = baseBitmap.getWidth();
            height = (int) (frameRect.height() / frameRect.width() * width);
            nCropTop = nCropCenterY - height / 2;
            nCropLeft = 0;
        }

        int nCropRight = nCropLeft + width;
        int nCropBottom = nCropTop + height;

        canvas = new Canvas(bitmap);
        paint = new MyPaint();

        rectSrc = new Rect(nCropLeft, nCropTop, nCropRight, nCropBottom);

        // The crop is scaled into the float window. The frame drawn next is scaled over the whole
        // canvas, so it overlays the window's edges.
        canvas.drawBitmap(baseBitmap, rectSrc, frameRect, paint);

        rectSrc = new Rect(0, 0, baseFrame.getWidth() - 1, baseFrame.getHeight() - 1);
        canvas.drawBitmap(baseFrame, rectSrc, rectDest, paint);

        MyPaint stroke = new MyPaint();
        stroke.setStyle(Style.STROKE);
        stroke.setStrokeWidth(2);
        stroke.setColor(0xff222222);
        canvas.drawRect(rectDest, stroke);

        String strDistPath = UtilsMe.getPrintCompletedImagePath(printFile.m_lThumbnailId, printFile.m_strExtId);
        Utils.saveBitmap2FileWith72Dpi(bitmap, strDistPath, CompressFormat.JPEG);
        bitmap.recycle();
        baseBitmap.recycle();
        baseFrame.recycle();
    }


    /**
     * Shows a non-cancelable progress dialog, with a polaroid or square message when the origin
     * matches, while initImages writes the composites off the main thread. It then dismisses the
     * dialog and builds the grid, so the previews find the composite files already written.
     */
    private class TaskInitPacks extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog m_dlgWait;

        public TaskInitPacks()
        {
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (m_dlgWait != null)
            {
                if (m_dlgWait.isShowing())
                {
                    m_dlgWait.dismiss();
                }
            }
            m_dlgWait = new CustomProgressDialog(NewPrintSizeSettingActivity.this);
            m_dlgWait.setTitle("");
            if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
            {
                m_dlgWait.setMessage(getResources().getString(R.string.making_polaroid));
            } else if (m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SQUARE_SIZE)
            {
                m_dlgWait.setMessage(getResources().getString(R.string.making_square));
            }
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

        }


        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Passes the dialog so the worker loop can post progress to it.
            initImages(m_dlgWait);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
            // The grid is created only here, after every composite has been written.
            showList();
        }
    }

    /**
     * Used only for the regular settings origin. It covers the already-built grid with a
     * non-cancelable wait dialog for 2.5 seconds, then dismisses it.
     */
    private class TaskWaiting extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog m_dlgWait;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if (m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(NewPrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

        }


        @Override
        protected Void doInBackground(Void... arg0)
        {
            try
            {
                // The worker thread just sleeps. An interruption is logged, and the dialog is
                // still dismissed in onPostExecute.
                Thread.sleep(2500);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (m_dlgWait != null)
            {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;
        }
    }


    /**
     * Saves the order under the current date, formatted as year, month and day separated by dots
     * and spaces, with an empty name. With no record id, it inserts a main row and one print row
     * for each photo index, closing the database and returning false if any insert returns -1.
     * With an id, it updates the main row, deletes that record's print rows and inserts them
     * again. Returns true after closing the database.
     */
    private boolean saveProduct()
    {
        DatabaseHelper helper = new DatabaseHelper(this, "fdiplus_database", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = "";

        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd");
        String strNow = sdf.format(now);

        if (mDatabaseId == -1)
        {
            // The new id is kept even if a later print-row insert fails, so the next save takes
            // the update path for this record.
            mDatabaseId = helper.insertMain(db, 1, name, strNow);
            if (mDatabaseId == -1)
            {
                db.close();
                return false;
            }

            for (int i = 0; i < m_nSelLocalFileCnt; i++)
            {
                long ret = helper.insertPrintProduct(db, mDatabaseId, i);
                if (ret == -1)
                {
                    db.close();
                    return false;
                }
            }
        } else
        {
            helper.updateMain(db, mDatabaseId, 1, name, strNow);
            // Old print rows are removed before the current photos are inserted again, so the
            // saved rows match the list, whose length may have changed.
            helper.deletePrint(db, mDatabaseId, -1L);

            for (int i = 0; i < m_nSelLocalFileCnt; i++)
            {
                helper.insertPrintProduct(db, mDatabaseId, i);
            }
        }

        db.close();

        return true;
    }

    /**
     * Shows the save-box dialog, creating it once and reusing it. When it is dismissed with
     * goToSavebox set, the save-box screen opens and this screen finishes.
     */
    private void showSaveboxDialog()
    {
        if (mSaveboxDlg == null)
        {
            mSaveboxDlg = new SaveboxDlg(this);
        }

        mSaveboxDlg.show();
        mSaveboxDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (mSaveboxDlg.goToSavebox)
                {
                    Intent intent = new Intent(NewPrintSizeSettingActivity.this, SaveboxActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Caches the cell's text view and its original colours. Recycled cells can then be reset after
     * showing the red price colour.
     */
    class TotalViewHolder
    {
        public TextView text;
        public ColorStateList defaultColors;
    }

    /**
     * Fills the totals grid in row-major order. Row 0 holds sizes, row 1 prices and row 2
     * quantities, each after a label cell.
     */
    class TotalItemAdapter extends BaseAdapter
    {
        DecimalFormat commaFormatter = new DecimalFormat("#,##0");

        @Override
        public int getCount()
        {
            ArrayList<PrintSizeInfo> printSizeInfo = null;

            switch (m_nFromWhere)
            {
                case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    printSizeInfo = globalStat.getPrintPolaroidSizeInfo();
                    break;
                case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    printSizeInfo = globalStat.getPrintSqaureSizeInfo();
                    break;
                default:
                    printSizeInfo = globalStat.getPrintSizeInfo();
                    break;
            }

            // header column plus one column per size, three rows
            return (printSizeInfo.size() + 1) * 3;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TotalViewHolder holder;
            View row;

            if (convertView == null)
            {
                row = getLayoutInflater().inflate(R.layout.item_total, parent, false);
                holder = new TotalViewHolder();

                holder.text = (TextView) row.findViewById(R.id.simple_text);
                holder.defaultColors = holder.text.getTextColors();
                row.setTag(holder);
            } else
            {
                row = convertView;
                holder = (TotalViewHolder) row.getTag();
            }
            ArrayList<PrintSizeInfo> printSizeInfo = null;

            switch (m_nFromWhere)
            {
                case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    printSizeInfo = globalStat.getPrintPolaroidSizeInfo();
                    break;
                case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    printSizeInfo = globalStat.getPrintSqaureSizeInfo();
                    break;
                default:
                    printSizeInfo = globalStat.getPrintSizeInfo();
                    break;
            }

            // With 4 sizes the row width is 5. Position 7 gives row 1, column 2, which is the
            // price of the second size (catalogue index 1).
            int row_num = position / (printSizeInfo.size() + 1);
            int col_num = position % (printSizeInfo.size() + 1);
            // Colours are reset on every bind, because only price cells set red and a recycled
            // cell may have shown a price.
            holder.text.setTextColor(holder.defaultColors);
            if (col_num == 0)
            {
                switch (row_num)
                {
                    case 0:
                        holder.text.setText("사이즈(인치)");
                        break;
                    case 1:
                        holder.text.setText("할인가격");
                        break;
                    case 2:
                        holder.text.setText("수량");
                        break;
                }
            } else
            {
                switch (row_num)
                {
                    case 0:

                        holder.text.setText(printSizeInfo.get(col_num - 1).m_strSize);
                        break;
                    case 1:
                        holder.text.setTextColor(0xffc32f07);
                        holder.text.setText(printSizeInfo.get(col_num - 1).m_lPrice);
                        break;
                    case 2:
                        // Sums the print counts of every photo whose size id matches this column's
                        // size. Photos with other sizes add nothing.
                        int count = 0;
                        for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++)
                        {
                            PrintFile p = PrintContents.lstPrintFiles.get(i);
                            if (p.m_nSizeId == printSizeInfo.get(col_num - 1).m_nSizeId)
                            {
                                count += p.m_nPrintCount;
                            }
                        }
                        holder.text.setText(String.valueOf(count));
                        break;
                }
            }

            return row;
        }
    }


    /**
     * Holds the views of one photo row so rebinding skips repeated lookups.
     */
    class ViewHolder
    {
        public ImageView imgPhoto;
        public ImageView imgFrame;
        public TextView txtPrintSize;
        public TextView txtPhotoQuality;
        public TextView txtPrintCnt;
        public ImageView imgBtnPrintCountUp;
        public ImageView imgBtnPrintCountDown;
        public ImageView imgBtnPrintSizeUp;
        public ImageView imgBtnPrintSizeDown;
        public TextView btnPrintDelete;
        public TextView btnEdit;
        public TextView btnTrimming;
        public TextView btnBorder;
    }

    /**
     * Binds one row per photo. It starts the preview task and attaches listeners for count, size,
     * delete, crop, filter and, for the regular origins, border option. Every listener reads the
     * list by the position captured at bind time.
     */
    class SettingItemAdapter extends BaseAdapter
    {
        DecimalFormat commaFormatter = new DecimalFormat("#,##0");

        @Override
        public int getCount()
        {
            // Uses the counter rather than the list size. Deletions therefore update the counter
            // before notifyDataSetChanged.
            return m_nSelLocalFileCnt;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View row;

            if (convertView == null)
            {
                row = getLayoutInflater().inflate(R.layout.item_size_print_setting, parent, false);
                holder = new ViewHolder();

                holder.imgPhoto = (ImageView) row.findViewById(R.id.imgPhoto);
                holder.imgFrame = (ImageView) row.findViewById(R.id.imgFrame);
                holder.txtPrintSize = (TextView) row.findViewById(R.id.txtPrintSize);
                holder.txtPrintCnt = (TextView) row.findViewById(R.id.txtPrintCount);
                holder.txtPhotoQuality = (TextView) row.findViewById(R.id.txtPhotoQuality);
                holder.imgBtnPrintCountUp = (ImageView) row.findViewById(R.id.imgBtnPrintCountUp);
                holder.imgBtnPrintCountDown = (ImageView) row.findViewById(R.id.imgBtnPrintCountDown);
                holder.imgBtnPrintSizeUp = (ImageView) row.findViewById(R.id.imgBtnPrintSizeUp);
                holder.imgBtnPrintSizeDown = (ImageView) row.findViewById(R.id.imgBtnPrintSizeDown);
                holder.btnPrintDelete = (TextView) row.findViewById(R.id.btnPrintDelete);
                holder.btnEdit = (TextView) row.findViewById(R.id.btnEdit);
                holder.btnBorder = (TextView) row.findViewById(R.id.btnBorder);
                holder.btnTrimming = (TextView) row.findViewById(R.id.btnTrimming);
                row.setTag(holder);
            } else
            {
                row = convertView;
                holder = (ViewHolder) row.getTag();
                // For the regular origins, a recycled row's previous preview bitmap is recycled
                // before the row is reused, since each bind creates a new preview through
                // ShowImageProcess.
                if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
                {
                    Drawable drawable = holder.imgPhoto.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable)
                    {

                        BitmapDrawable d = (BitmapDrawable) drawable;
                        Bitmap bm = d.getBitmap();
                        if (bm != null)
                        {
                            bm.recycle();
                        }
                    }
                }
            }

            final PrintFile printFile = PrintContents.lstPrintFiles.get(position);

            try
            {
                // Clears the image first, so a recycled row does not show another photo while the
                // new preview is loading.
                holder.imgPhoto.setImageBitmap(null);
                ShowImageProcess process = new ShowImageProcess();
                process.curImageView = holder.imgPhoto;
                process.printFile = printFile;
                AddNewImageProcess(process);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // A width of 0 means the pixel size has not been read yet. It is loaded from the file
            // here because the quality text below needs it.
            if (printFile.m_nWidth == 0)
            {
                printFile.setImageSizeFromFile();
            }

            PrintSizeInfo printSizeInfo = null;

            switch (m_nFromWhere)
            {
                case GlobalConst.WHERE_PRINT_SIZE:
                case GlobalConst.WHERE_PRINT_SETTING:
                    printSizeInfo = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);

                    holder.imgFrame.setVisibility(View.GONE);
                    break;
                case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    printSizeInfo = globalStat.getPrintPolaroidSizeInfoBySizeId(printFile.m_nSizeId);

                    holder.imgFrame.setVisibility(View.GONE);
                    holder.imgFrame.setImageResource(R.drawable.pf_frame_1);
                    break;
                case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    printSizeInfo = globalStat.getPrintSqaureSizeInfoBySizeId(printFile.m_nSizeId);
                    holder.imgFrame.setVisibility(View.GONE);

                    break;
                default:
                    printSizeInfo = globalStat.getPrintSizeInfoBySizeId(printFile.m_nSizeId);
                    holder.imgFrame.setVisibility(View.GONE);
                    break;
            }
            // A photo whose size id is not in the current catalogue ends the screen with the
            // invalid-size message.
            if(printSizeInfo == null){
                Toast.makeText(NewPrintSizeSettingActivity.this, R.string.msg_err_invalid_size, Toast.LENGTH_SHORT).show();
                finish();
                return null;
            }

            holder.txtPrintSize.setText(printSizeInfo.m_strSize);
            // Quality text and colour come from the photo's pixel size measured against the print
            // size.
            holder.txtPhotoQuality.setText(printSizeInfo.getQualityString(printFile.m_nWidth, printFile.m_nHeight));
            holder.txtPhotoQuality.setTextColor(printSizeInfo.getQualityColor(printFile.m_nWidth, printFile.m_nHeight));
            holder.txtPrintCnt.setText(String.valueOf(printFile.m_nPrintCount));

            final ViewHolder finalHolder = holder;
            final PrintSizeInfo finalInfoPrintSize = printSizeInfo;
            holder.imgBtnPrintCountUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrintFile p = PrintContents.lstPrintFiles.get(position);
                    p.m_nPrintCount++;
                    finalHolder.txtPrintCnt.setText(String.valueOf(p.m_nPrintCount));
                    calc_total_price();
                }
            });
            holder.imgBtnPrintCountDown.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrintFile p = PrintContents.lstPrintFiles.get(position);
                    // The count never drops below 1: a count of 1 stays 1, and 3 becomes 2.
                    p.m_nPrintCount = p.m_nPrintCount > 1 ? p.m_nPrintCount - 1 : 1;
                    finalHolder.txtPrintCnt.setText(String.valueOf(p.m_nPrintCount));
                    calc_total_price();
                }
            });
            holder.imgBtnPrintSizeUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrintFile p = PrintContents.lstPrintFiles.get(position);
                    ArrayList<PrintSizeInfo> printSizeInfo = null;

                    switch (m_nFromWhere)
                    {
                        case GlobalConst.WHERE_PRINT_SIZE:
                        case GlobalConst.WHERE_PRINT_SETTING:
                            printSizeInfo = globalStat.getPrintSizeInfo();
                            break;
                        case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                        case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                            printSizeInfo = globalStat.getPrintPolaroidSizeInfo();
                            break;
                        case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                        case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                            printSizeInfo = globalStat.getPrintSqaureSizeInfo();
                            break;
                    }

                    // Finds the photo's current index in the catalogue. An id that is not found
                    // leaves index 0, so size-up moves such a photo to the second size.
                    int index = 0;
                    for (int i = 0; i < printSizeInfo.size(); i++)
                    {
                        if (p.m_nSizeId == printSizeInfo.get(i).m_nSizeId)
                        {
                            index = i;
                            break;
                        }
                    }
                    // Steps up unless the photo is already on the last size: with 4 sizes, index 3
                    // does not move.
                    if (index < printSizeInfo.size() - 1)
                    {
                        index++;
                        p.m_nSizeId = printSizeInfo.get(index).m_nSizeId;
                        finalHolder.txtPrintSize.setText(printSizeInfo.get(index).m_strSize);
                        calc_total_price();

                        // Polaroid composites depend on the size, so the file is rebuilt.
                        // notifyDataSetChanged then rebinds every row and reloads its preview.
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                        {
                            updatePolaroidCompleted(p);
                        }

                        notifyDataSetChanged();
                    }
                }
            });
            holder.imgBtnPrintSizeDown.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrintFile p = PrintContents.lstPrintFiles.get(position);
                    ArrayList<PrintSizeInfo> printSizeInfo = null;

                    switch (m_nFromWhere)
                    {
                        case GlobalConst.WHERE_PRINT_SIZE:
                        case GlobalConst.WHERE_PRINT_SETTING:
                            printSizeInfo = globalStat.getPrintSizeInfo();
                            break;
                        case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                        case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                            printSizeInfo = globalStat.getPrintPolaroidSizeInfo();
                            break;
                        case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                        case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                            printSizeInfo = globalStat.getPrintSqaureSizeInfo();
                            break;
                    }

                    int index = 0;
                    for (int i = 0; i < printSizeInfo.size(); i++)
                    {
                        if (p.m_nSizeId == printSizeInfo.get(i).m_nSizeId)
                        {
                            index = i;
                            break;
                        }
                    }
                    // Steps down unless the photo is on the first size. An unknown id also maps to
                    // index 0, so in that case nothing changes.
                    if (index != 0)
                    {
                        index--;
                        p.m_nSizeId = printSizeInfo.get(index).m_nSizeId;
                        finalHolder.txtPrintSize.setText(printSizeInfo.get(index).m_strSize);
                        calc_total_price();

                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                        {
                            updatePolaroidCompleted(p);
                        }

                        notifyDataSetChanged();
                    }
                }
            });
            holder.btnPrintDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder ad = new AlertDialog.Builder(NewPrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    ad.setMessage("사진을 삭제하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Removes by the captured position and decrements the counter. Later
                            // rows shift down by one, so the grid is rebound to attach listeners
                            // with the new positions, and the totals are recomputed.
                            PrintContents.lstPrintFiles.remove(position);
                            m_nSelLocalFileCnt--;
                            notifyDataSetChanged();
                            calc_total_price();
                        }
                    }).setNegativeButton("아니요", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
                    AlertDialog alert = ad.create();
                    alert.show();
                }
            });

            holder.imgPhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        PrintFile p = PrintContents.lstPrintFiles.get(position);
                        // For polaroid origins the print aspects are replaced by fixed pixel pairs
                        // for the 3.5 × 5 and 4 × 6 sizes before they are sent as the crop ratio.
                        float aspects[] = finalInfoPrintSize.getSizeAspects();
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                        {
                            if (aspects[0] == 3.5f && aspects[1] == 5)
                            {
                                aspects[0] = 487;
                                aspects[1] = 560;
                            } else if (aspects[0] == 4 && aspects[1] == 6)
                            {
                                aspects[0] = 724;
                                aspects[1] = 860;
                            }
                        }

                        if (aspects == null)
                        {
                            Toast.makeText(NewPrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // For regular origins, options 0 and 1 (white padding) cannot be cropped,
                        // so only options 2 and 3 open the crop editor.
                        if (m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE && (p.m_nPrintOption == 0 || p.m_nPrintOption == 1))
                        {
                            Toast.makeText(NewPrintSizeSettingActivity.this, "이미지풀인 경우에는 자르기를 할수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(NewPrintSizeSettingActivity.this, CropRotateNewActivity.class);
                        intent.putExtra("key_src_path", "file://" + p.m_strFullPath);
                        intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
                        // Doubling and truncating turns 3.5 into a whole number: 3.5 × 5 gives
                        // ratioX 7 and ratioY 10. Landscape photos swap the pair for regular
                        // origins; polaroid origins never swap.
                        if (p.getRWidth() > p.getRHeight() && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING
                                && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                        {
                            intent.putExtra("ratioX", (int) (aspects[1] * 2));
                            intent.putExtra("ratioY", (int) (aspects[0] * 2));
                        } else
                        {
                            intent.putExtra("ratioX", (int) (aspects[0] * 2));
                            intent.putExtra("ratioY", (int) (aspects[1] * 2));
                        }
                        // Passes the photo's current rotation and crop, so the editor opens on the
                        // previous crop.
                        intent.putExtra("rotation", p.m_nRotation);
                        intent.putExtra("raw_width", p.getWidth());
                        intent.putExtra("raw_height", p.getHeight());
                        intent.putExtra("left", p.m_nCropLeft);
                        intent.putExtra("top", p.m_nCropTop);
                        intent.putExtra("right", p.m_nCropRight);
                        intent.putExtra("bottom", p.m_nCropBottom);
                        intent.putExtra("isChanged", p.m_bChanged);

                        mSelPosition = position;
                        overridePendingTransition(0, 0);
                        startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(NewPrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.btnEdit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try

                    {
                        // Opens the filter editor on the edited copy once the photo has changed,
                        // otherwise on the original. The editor writes to the same edited-copy
                        // path, and its reply is handled under REQ_CODE_PRINT_EDIT.
                        PrintFile p = PrintContents.lstPrintFiles.get(position);

                        Intent intent = new Intent(NewPrintSizeSettingActivity.this, FilterActivity.class);
                        if (p.m_bChanged)
                        {
                            intent.putExtra("key_src_path", "file://"
                                    + UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
                        } else
                        {
                            intent.putExtra("key_src_path", "file://" + p.m_strFullPath);
                        }
                        intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
                        intent.putExtra("type", 2);
                        mSelPosition = position;

                        overridePendingTransition(0, 0);
                        startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(NewPrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.btnTrimming.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try

                    {
                        PrintFile p = PrintContents.lstPrintFiles.get(position);

                        // Works like the photo tap, except that the polaroid pairs (489 × 562 and
                        // 763 × 900) equal the right and bottom window coordinates used in
                        // updatePolaroidCompleted.
                        float aspects[] = finalInfoPrintSize.getSizeAspects();
                        if (m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                        {
                            if (aspects[0] == 3.5f && aspects[1] == 5)
                            {
                                aspects[0] = 489;
                                aspects[1] = 562;
                            } else if (aspects[0] == 4 && aspects[1] == 6)
                            {
                                aspects[0] = 763;
                                aspects[1] = 900;
                            }
                        }


                        if (m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE && (p.m_nPrintOption == 0 || p.m_nPrintOption == 1))
                        {
                            Toast.makeText(NewPrintSizeSettingActivity.this, "이미지풀인 경우에는 자르기를 할수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (aspects == null)
                        {
                            Toast.makeText(NewPrintSizeSettingActivity.this, "사이즈를 알수 없습니다.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(NewPrintSizeSettingActivity.this, CropRotateNewActivity.class);
                        intent.putExtra("key_src_path", "file://" + p.m_strFullPath);
                        intent.putExtra("key_dst_path", UtilsMe.getRealPrintImagePath(p.m_lThumbnailId, p.m_strExtId));
                        if (p.getRWidth() > p.getRHeight() && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SETTING
                                && m_nFromWhere != GlobalConst.WHERE_PRINT_POLARIOD_SIZE)
                        {
                            intent.putExtra("ratioX", (int) (aspects[1] * 2));
                            intent.putExtra("ratioY", (int) (aspects[0] * 2));
                        } else
                        {
                            intent.putExtra("ratioX", (int) (aspects[0] * 2));
                            intent.putExtra("ratioY", (int) (aspects[1] * 2));
                        }
                        intent.putExtra("rotation", p.m_nRotation);
                        intent.putExtra("raw_width", p.getWidth());
                        intent.putExtra("raw_height", p.getHeight());
                        intent.putExtra("left", p.m_nCropLeft);
                        intent.putExtra("top", p.m_nCropTop);
                        intent.putExtra("right", p.m_nCropRight);
                        intent.putExtra("bottom", p.m_nCropBottom);
                        intent.putExtra("isChanged", p.m_bChanged);

                        mSelPosition = position;
                        overridePendingTransition(0, 0);
                        startActivityForResult(intent, REQ_CODE_PRINT_EDIT);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(NewPrintSizeSettingActivity.this, "잘못된 이미지입니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            switch (m_nFromWhere)
            {
                case GlobalConst.WHERE_PRINT_SIZE:
                case GlobalConst.WHERE_PRINT_SETTING:
                    // The regular origins show the current option label and let the user pick
                    // another from PRINT_OPTIONS.
                    holder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[printFile.m_nPrintOption] + " > ");

                    holder.btnBorder.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AlertDialog.Builder ad = new AlertDialog.Builder(NewPrintSizeSettingActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            ad.setTitle("옵션 선택");
                            ad.setItems(GlobalConst.PRINT_OPTIONS, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    PrintFile p = PrintContents.lstPrintFiles.get(position);
                                    p.m_nPrintOption = which;

                                    // Choosing option 0 or 1 clears the changed flag, so previews
                                    // go back to the original file. Those options cannot be
                                    // cropped, so an earlier crop no longer applies.
                                    if (p.m_nPrintOption == 0 || p.m_nPrintOption == 1)
                                    {
                                        p.m_bChanged = false;
                                    }

                                    // After a pick, the label is set without the trailing " > "
                                    // that the bind step adds.
                                    finalHolder.btnBorder.setText(GlobalConst.PRINT_OPTIONS[p.m_nPrintOption]);

                                    if (m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE)
                                    {
                                        // Starts a fresh preview for this row so the new border or
                                        // dimming shows at once.
                                        ShowImageProcess process = new ShowImageProcess();
                                        process.curImageView = finalHolder.imgPhoto;
                                        process.printFile = p;
                                        AddNewImageProcess(process);
                                    }
                                }
                            });
                            AlertDialog alert = ad.create();
                            alert.show();
                        }
                    });

                    break;
                case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                    // Square and polaroid rows show a fixed label and attach no option picker.
                    holder.btnBorder.setText("스퀘어사진");
                    break;
                case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                    holder.btnBorder.setText("폴라로이드");
                    break;
                default:
                    break;
            }
            return row;
        }
    }


}
