/*
 * Lets the user pick a size and cover for a simple photobook, previews that size's sample pages as
 * two-page spreads in a cover-flow, and shows price and page information. On the make button it
 * builds the book's templates and an empty photo slot list, then opens the gallery screen. Control
 * runs InitView → setSizeInfo → selectCover, which calls getSize, then makeTemplateImageArray,
 * then setPriceInfo. makeTemplateImageArray starts a download task whose onPostExecute calls
 * showFlickingView. The dimension fields written by getSize and the paired list m_lstTemplatePhoto
 * are the state that TemplatePhotoAdapter reads. The current size and cover indices feed
 * setSelectBookInfo, which writes the selection into GlobalStat before saveBookInfoAndGo fills the
 * static AlbumContents fields.
 */
package com.alleno.photo.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.album.item.TemplateImage;
import com.alleno.photo.dialog.AlbumRenameDlg;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the back and make buttons through onClick. Everything else is driven by the two spinners
 * and the cover-flow callbacks.
 */
public class AlbumSizeSettingActivity extends BaseActivity implements View.OnClickListener {

    Spinner coverSpinner, sizeSpinner;
    /**
     * Formats prices with digit grouping and no decimals, so 12000 becomes "12,000" wherever the
     * default locale groups with commas.
     */
    DecimalFormat commaFormatter = new DecimalFormat("#,##0");

    GlobalStat globalStat;

    int m_nTidx;
    /**
     * Index into simpleBookInfo's size list, and index into that size's cover list. Both start at
     * 0, and setSelectBookInfo and setPriceInfo read them to pick price, cover name and size name.
     */
    private int curCover = 0, curSizeType = 0;
    private int pIdx;

    /**
     * Holds preview images in pairs: entries 2k and 2k+1 are the left and right halves of spread
     * k. The adapter therefore reports size()/2 spreads, and an odd trailing entry is never shown.
     */
    private List<TemplateImage> m_lstTemplatePhoto = null;
    private TemplatePhotoAdapter adapter = null;
    private FancyCoverFlow m_flickingView = null;
    private ImageButton btnNext, btnPrev;
    private TextView tvCurrentPage;

    List<String> m_sizeList = new ArrayList<>();

    private String title = "";
    GlobalStat.SimpleBookInfo simpleBookInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_album_size_setting);

        // Both extras default to 0 when the launching intent does not supply them.
        pIdx = getIntent().getIntExtra("key_pidx", 0);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);

        globalStat = (GlobalStat) getApplication();

        simpleBookInfo = globalStat.getSimpleBookInfoByPidx(pIdx);

        // A TypeToken captures the full generic type for Gson; here it is a plain class, so it
        // resolves to GlobalStat.SimpleBookInfo itself.
        Type listType2 = new TypeToken<GlobalStat.SimpleBookInfo>() {
        }.getType();
        Gson gson2 = new Gson();
        // Parses the selected-book JSON held in GlobalStat, and this parsed object is what every
        // later size, cover, sample and price read uses. It must be non-null with at least one
        // size entry, because InitView and setSizeInfo index into it without checks.
        simpleBookInfo = gson2.fromJson(globalStat.m_strSimpleBookSelectedInfo, listType2);

        // Writes a selection built from size 0 and cover 0 with an empty album name into
        // GlobalStat before any view exists. setPriceInfo later reads min and max pages back
        // through getBunhalSelectBookInfo. The boolean result is ignored here.
        setSelectBookInfo("");

        m_lstTemplatePhoto = new ArrayList<>();

        // A failed load shows the default picture, and loaded previews are cached both in memory
        // and on disk by the image loader.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_default_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Must run after simpleBookInfo and options are set, because it reaches setSizeInfo, which
        // starts the first layout, download and price pass.
        InitView();

        new TaskDeleteCachedFolder().execute();

        // Reports this screen to analytics under the given label.
        setGoogleAnalytics("디자인 포토북 상세");
    }

    public class TaskDeleteCachedFolder extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Cover sizes are used for the first and last spreads, which show a single page. The
     * m_nFlickingItem and padding fields below size the inner two-page spreads. All are in pixels,
     * written only by getSize and read by TemplatePhotoAdapter.
     */
    private int m_nPaddingCoverLeftRight;
    private int m_nPaddingCoverTop;
    private int m_nPaddingCoverBottom;

    private int m_nFlickingCoverWidth;
    private int m_nFlickingCoverHeight;

    private int m_nPaddingLeftRight;
    private int m_nPaddingTop;
    private int m_nPaddingBottom;

    private int m_nFlickingItemWidth;
    private int m_nFlickingItemHeight;
    private int m_nFlickingItemSpacing;


    /**
     * Derives page and padding sizes from the screen. The usable height is the screen height minus
     * the top bar, bottom bar and status bar. A strip of about 1/24 of that height is removed to
     * get the flicking area, and that area is compared with half the screen width. When the area
     * is at least as tall as half the screen width, pages are sized from the width; otherwise they
     * are sized from the height. Every page ends up square, because x / 4.0f * 4.0f gives back x
     * before truncation.
     */
    private void getSize() {

        int nWidth = Utils.getScreenWidth(AlbumSizeSettingActivity.this);
        int nHeight = Utils.getScreenHeight(AlbumSizeSettingActivity.this);

        ViewGroup topBar = (ViewGroup) findViewById(R.id.layoutTopBar);
        ViewGroup bottomBar = (ViewGroup) findViewById(R.id.layoutBottomBar);

        // measure(0, 0) passes UNSPECIFIED specs, so both bars report their content height even
        // before the first layout pass has run.
        topBar.measure(0, 0);
        bottomBar.measure(0, 0);
        int nTopBar = topBar.getMeasuredHeight();
        int nBottomBar = bottomBar.getMeasuredHeight();

        int nHeightClear = nHeight - nTopBar - nBottomBar - Utils.getStatusBarHeight(this);

        // Removes 2 * (height / 48) from the usable height; for 1200 px clear height that is 2 *
        // 25 = 50 px, leaving 1150.
        int nLen = nHeightClear / 48;
        int nFlickingHeight = nHeightClear - nLen * 2;
        int nFlickingWidth = (nWidth - Utils.DPFromPixel(this, 10)) / 2;

        float fRatio = (float) nFlickingHeight / nFlickingWidth;

        // Spacing is a quarter of the full screen width, taken before nWidth is reused below. For
        // 1080 px it is 270.
        m_nFlickingItemSpacing = nWidth / 4;

        if (fRatio >= 1.f) {
            // photo item width, height
            nWidth = (nWidth - Utils.DPFromPixel(this, 15)) / 2;
            // Worked example: with 1080 px width and a 45 px gap, the half width is 517. The side
            // padding is (int)(517 / 458 * 21) = 23, so the page is 494 square. Then aa = 494 /
            // 592, giving a top padding of 13 and a bottom padding of 39.
            m_nPaddingLeftRight = (int) (nWidth / 458.f * 21);
            nWidth -= m_nPaddingLeftRight;
            nHeight = (int) ((float) nWidth / 4.0f * 4.0f);

            float aa = (float) nHeight / (float) 592;
            m_nPaddingTop = (int) (aa * 16.f);
            m_nPaddingBottom = (int) (aa * 47.f);

            m_nFlickingItemWidth = nWidth;
            m_nFlickingItemHeight = nHeight;

            // cover width, height
            nWidth = (Utils.getScreenWidth(AlbumSizeSettingActivity.this) - Utils.DPFromPixel(this, 15)) / 2;
            // Same scheme for the single cover page, with both side paddings subtracted. With a
            // half width of 517, the padding is (int)(517 / 685 * 22) = 16, so the cover is 485
            // square. Then aa = 485 / 610 gives a top of 6 and a bottom of 29.
            m_nPaddingCoverLeftRight = (int) (nWidth / 685.f * 22);
            nWidth -= 2 * m_nPaddingCoverLeftRight;
            nHeight = (int) ((float) nWidth / 4.0f * 4.0f);

            aa = (float) nHeight / (float) 610;
            m_nPaddingCoverTop = (int) (aa * 8.f);
            m_nPaddingCoverBottom = (int) (aa * 37.f);

            m_nFlickingCoverWidth = nWidth;
            m_nFlickingCoverHeight = nHeight;
        } else if (fRatio < 1.f) {
            // get padding
            float fRatioValue = (float) nFlickingHeight / (float) 655;
            // These first top and bottom values only shrink the available height. They are
            // overwritten below with values scaled from the final page size. For a 655 px area
            // they are 16 and 47, leaving 592.
            m_nPaddingTop = (int) (fRatioValue * 16.f);
            m_nPaddingBottom = (int) (fRatioValue * 47.f);

            // get item width, height
            nFlickingHeight = (nFlickingHeight - m_nPaddingTop - m_nPaddingBottom);
            // In this branch the page width comes from the remaining height, less the inter-item
            // spacing, so a wide screen still fits the spread and its neighbours.
            nWidth = (int) ((float) nFlickingHeight / 4.0f * 4.0f);

            nWidth -= m_nFlickingItemSpacing;

            // The factor of 2 scales the padding against the spread width rather than against a
            // single page.
            m_nPaddingLeftRight = (int) (((float) nWidth * 2.0f / 917.0f) * 21.f);

            nWidth -= m_nPaddingLeftRight;
            nHeight = (int) ((float) nWidth / 4.0f * 4.0f);

            // get padding
            float aa = (float) nHeight / (float) 592;
            m_nPaddingTop = (int) (aa * 16.f);
            m_nPaddingBottom = (int) (aa * 47.f);

            m_nFlickingItemWidth = nWidth;
            m_nFlickingItemHeight = nHeight;

            // cover

            // get padding
            aa = (float) nFlickingHeight / (float) 655;
            // The cover is sized from nFlickingHeight after the page paddings were already
            // subtracted, so cover height depends on the page step above.
            m_nPaddingCoverTop = (int) (aa * 8.f);
            m_nPaddingCoverBottom = (int) (aa * 37.f);

            // get item width, height
            nFlickingHeight = (nFlickingHeight - m_nPaddingCoverTop - m_nPaddingCoverBottom);
            nWidth = (int) ((float) nFlickingHeight / 4.0f * 4.0f);
            m_nPaddingCoverLeftRight = (int) (((float) nWidth * 2.0f / 685.0f) * 22.f);
            nWidth -= m_nPaddingCoverLeftRight;
            nHeight = (int) ((float) nWidth / 4.0f * 4.0f);

            aa = (float) nHeight / (float) 610;
            m_nPaddingCoverTop = (int) (aa * 8.f);
            m_nPaddingCoverBottom = (int) (aa * 37.f);

            m_nFlickingCoverWidth = nWidth;
            m_nFlickingCoverHeight = nHeight;
        }
    }

    /**
     * Sets up the title, buttons and size spinner, then builds the first size explicitly. The
     * spinner's own first report of position 0 matches curSizeType 0 and triggers nothing.
     */
    private void InitView() {
        TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        // A TextView must be selected for marquee ellipsizing to scroll its text.
        txtTopTitle.setSelected(true);
        txtTopTitle.setText(getString(R.string.title_album_design_select));

        // back
        final View btnBack = findViewById(R.id.imgBtnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        findViewById(R.id.btnMake).setOnClickListener(this);

        coverSpinner = (Spinner) findViewById(R.id.spinnercover);
        sizeSpinner = (Spinner) findViewById(R.id.spinnersize);

        // The spinner shows one size name per sizeinfo entry in the same order, so a spinner
        // position is directly a sizeinfo index.
        for (int i = 0; i < simpleBookInfo.getSizeinfo().size(); i++) {
            m_sizeList.add(simpleBookInfo.getSizeinfo().get(i).getSizenm());
        }
        // This local string adapter is separate from the TemplatePhotoAdapter field of the same
        // name.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.album_spinner_item, m_sizeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // spinner event
        sizeSpinner.setAdapter(adapter);
        // Only a real change of size rebuilds the cover list and preview. Reselecting the current
        // size does nothing.
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                if (curSizeType != position) {
                    curSizeType = position;
                    setSizeInfo();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Builds covers, preview and prices for size 0, whatever the spinner later reports.
        setSizeInfo();

        // Looked up after setSizeInfo, yet set in time. The download task's onPostExecute, which
        // leads to the only reader, runs on this same main thread after onCreate returns.
        tvCurrentPage = (TextView) findViewById(R.id.tvCurrentPage);
    }

    private int mCurrentPos;
    private int m_nMinPage;
    private int m_nMaxPage;

    /**
     * Called after every preview download, and it always starts at the first spread. On the first
     * call it creates the adapter, which snapshots getSize's dimensions, and installs the
     * selection listener. Later calls refresh the existing adapter, whose notifyDataSetChanged
     * recomputes the sizes.
     */
    private void showFlickingView() {

        btnPrev = (ImageButton) findViewById(R.id.btn_prev);
        btnNext = (ImageButton) findViewById(R.id.btn_next);
        m_flickingView = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);

        mCurrentPos = 0;

        btnPrev.setVisibility(View.GONE);

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows only move the selection. Page label and arrow visibility are updated
                // in the selection listener, so they stay correct for swipes as well.
                if (mCurrentPos > 0)
                    m_flickingView.setSelection(mCurrentPos - 1);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last spread index is size()/2 - 1. With 12 images there are 6 spreads, and
                // next works while the position is below 5.
                if (mCurrentPos < (m_lstTemplatePhoto.size() / 2 - 1))
                    m_flickingView.setSelection(mCurrentPos + 1);
            }
        });

        if (adapter == null) {
            adapter = new TemplatePhotoAdapter();
            m_flickingView.setAdapter(adapter);
            // spacing for item
            m_flickingView.setSpacing(m_nFlickingItemSpacing);
            m_flickingView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Keeps mCurrentPos in step with the cover-flow selection, which the arrow
                    // buttons and the refresh in the else branch both read.
                    mCurrentPos = position;

                    if (mCurrentPos == 0) {
                        btnPrev.setVisibility(View.GONE);
                    } else {
                        btnPrev.setVisibility(View.VISIBLE);
                    }
                    // Shows a 1-based position over the spread count, for example "3/6" at
                    // position 2 with 12 images.
                    tvCurrentPage.setText(String.valueOf(mCurrentPos + 1) + "/" + String.valueOf(m_lstTemplatePhoto.size() / 2));
                    if (mCurrentPos == (m_lstTemplatePhoto.size() / 2 - 1)) {
                        btnNext.setVisibility(View.GONE);
                    } else {
                        btnNext.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            // Recomputes item sizes for the new size before redrawing, then reselects mCurrentPos.
            // It was reset to 0 above, so every refresh shows the first spread.
            adapter.notifyDataSetChanged();
            m_flickingView.setSelection(mCurrentPos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases in-memory bitmaps held by the shared loader. A failure is only printed, so
            // destruction still completes.
            imageLoader.clearMemoryCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * The process-wide ImageLoader singleton, shared with every other screen that uses it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Spinner adapter for the cover list that shows each cover's covernm rather than the object's
     * toString.
     */
    private class PhotobookCoverAdapter extends ArrayAdapter<GlobalStat.BookCoverInfo> {

        LayoutInflater flater;

        public PhotobookCoverAdapter(Activity context, int resouceId, int textviewId, List<GlobalStat.BookCoverInfo> list) {

            super(context, resouceId, textviewId, list);
            flater = context.getLayoutInflater();
        }

        @Override
        public TextView getView(int position, View convertView, ViewGroup parent) {
            // The cast requires album_spinner_item's root view to be a TextView. The text set just
            // below replaces the toString text that ArrayAdapter writes.
            TextView view = (TextView) super.getView(position, convertView, parent);
            GlobalStat.BookCoverInfo gallery = this.getItem(position);

            view.setText(gallery.getCovernm());

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled drop-down row when one is given and inflates the platform
            // drop-down layout only otherwise.
            View view = convertView;
            if (view == null) {
                view = flater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            GlobalStat.BookCoverInfo gallery = this.getItem(position);
            TextView textview = (TextView) view.findViewById(android.R.id.text1);
            textview.setText(gallery.getCovernm());

            return view;
        }
    }

    private void goBack() {
        finish();
    }

    private void setSizeInfo() {
        // Covers belong to the chosen size. A null list returns early, so the cover spinner,
        // preview and prices from the previous size stay on screen.
        ArrayList<GlobalStat.BookCoverInfo> lstCover = simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo();

        if (lstCover == null)
            return;

        PhotobookCoverAdapter adapter =
                new PhotobookCoverAdapter(
                        this,
                        R.layout.album_spinner_item,
                        R.id.text_title,
                        lstCover
                );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Replacing the adapter makes the spinner report position 0 on a later layout pass. The
        // listener and the reset below handle that report.
        coverSpinner.setAdapter(adapter);

        coverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                // The explicit selectCover below already builds the first cover, so the spinner's
                // initial report of the same position does not rebuild.
                if (curCover != position) {
                    curCover = position;

                    selectCover();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Reset before that deferred report arrives, so position 0 equals curCover and no second
        // build runs. It also keeps the index inside the new, possibly shorter cover list.
        curCover = 0;

        selectCover();
    }

    /**
     * Shows price and extra price for the current size and cover. It then counts the photo slots
     * in a minimum-length book the same way saveBookInfoAndGo builds them, and shows that count
     * with the size name and page range.
     */
    private void setPriceInfo() {
        int price = simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getPrice();
        int addprice = simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getAddprice();
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        TextView tv_addprice = (TextView) findViewById(R.id.tv_addPrice);
        tv_price.setText(commaFormatter.format(price) + "원");
        tv_addprice.setText(commaFormatter.format(addprice) + "원");

        // An odd template count is cut down by one so the inner pages cycle through whole
        // left/right pairs. Fewer than two templates returns early, leaving the count, size and
        // range labels unchanged.
        ArrayList<GlobalStat.BunhalPhotobookTemplate> lstTemplate = globalStat.getBunhalTemplatePageList();
        int nLen = lstTemplate.size();
        if (nLen % 2 == 1)
            --nLen;
        if (nLen < 1)
            return;

        int nTotalCount = 0;

        // Cover
        {
            // The count starts from the cover's slot positions and adds the prologue and epilogue
            // only when GlobalStat's prologue/epilogue flag is set.
            GlobalStat.BunhalPhotobookTemplate item = globalStat.getBunhalTemplateInfo("cover");
            nTotalCount = item.getPagePosList().size();
        }

        // Pr
        if (globalStat.getDesignTemplateHaveP_Epilog()) {
            GlobalStat.BunhalPhotobookTemplate item = globalStat.getBunhalTemplateInfo("prol");
            nTotalCount += item.getPagePosList().size();
        }

        GlobalStat.SelectPhotoBookInfo design = globalStat.getBunhalSelectBookInfo();
        int nMinPage = design.getMinPage();

        // Each minimum page takes the next template in turn and wraps at nLen. For example, nLen 2
        // with 4 pages uses templates 0, 1, 0, 1. With one slot each plus cover, prologue and
        // epilogue, the total is 7.
        int nCur = 0;
        for (int i = 0; i < nMinPage; i++) {
            if (nCur == nLen)
                nCur = 0;

            GlobalStat.BunhalPhotobookTemplate item = lstTemplate.get(nCur++);
            nTotalCount += item.getPagePosList().size();
        }

        // Ep
        if (globalStat.getDesignTemplateHaveP_Epilog()) {
            GlobalStat.BunhalPhotobookTemplate item = globalStat.getBunhalTemplateInfo("epil");
            nTotalCount += item.getPagePosList().size();
        }

        TextView txtPageCount = (TextView) findViewById(R.id.tv_mincount);
        txtPageCount.setText(String.valueOf(nTotalCount) + "장");

        TextView txtSize = (TextView) findViewById(R.id.tv_size);
        txtSize.setText(simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm());

        TextView txtPage = (TextView) findViewById(R.id.tv_page);
        // Shows the design's minimum and maximum page counts, taken from the stored selection
        // rather than from simpleBookInfo.
        txtPage.setText("최소 " +
                String.valueOf(design.getMinPage()) +
                "P~최대 " +
                String.valueOf(design.getMaxPage()) +
                "P");
    }

    /**
     * The order matters. getSize must fill the dimension fields before the adapter reads them.
     * makeTemplateImageArray only starts the download, and setPriceInfo runs at once without
     * waiting for it.
     */
    private void selectCover() {
        getSize();
        makeTemplateImageArray();
        setPriceInfo();
    }

    private void makeTemplateImageArray() {
        // get sample info
        List<GlobalStat.SMSampleImgInfo> lstImageInfo = null;

        // Takes the first sample set whose size name equals the chosen size's name. With no match
        // the method returns, leaving the previous preview list and images in place.
        for (int i = 0; i < simpleBookInfo.getSampleinfo().size(); i++) {
            if (simpleBookInfo.getSampleinfo().get(i).getSizenm().equals(simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm())) {
                lstImageInfo = simpleBookInfo.getSampleinfo().get(i).getImginfo();
                break;
            }
        }

        if (lstImageInfo == null)
            return;

        // Cleared only after a match is found, so the list is rebuilt whole from the chosen size's
        // samples.
        m_lstTemplatePhoto.clear();
        for (int i = 0; i < lstImageInfo.size(); ++i) {
            // 포토북 커버 // cover
            if (lstImageInfo.get(i).getPtype().equals("커버") == true) {
                // Each ptype label except inner pages adds two entries with the same URL and
                // different type codes; inner pages add one, and unmatched labels add nothing.
                // Samples ordered cover, prologue, 4 pages, epilogue, back give 12 entries. That
                // makes 6 spreads: (6,1), (8,2), (3,3), (3,3), (4,9), (5,7). An odd number of
                // inner pages shifts every later pair by one entry.
                TemplateImage image = new TemplateImage();
                image.setType(6);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);

                image = new TemplateImage();
                image.setType(1);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);
            }
            // 포토북 프롤로그 // prologue
            else if (lstImageInfo.get(i).getPtype().equals("프롤로그") == true) {
                TemplateImage image = new TemplateImage();
                image.setType(8);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);

                image = new TemplateImage();
                image.setType(2);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);
            }
            // 내지 // page
            else if (lstImageInfo.get(i).getPtype().equals("내지") == true) {
                // One entry per inner page, so two consecutive pages form one spread.
                TemplateImage image = new TemplateImage();
                image.setType(3);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);
            }
            // 에필로그 // epilogue
            else if (lstImageInfo.get(i).getPtype().equals("에필로그") == true) {
                TemplateImage image = new TemplateImage();
                image.setType(4);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);

                image = new TemplateImage();
                image.setType(9);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);
            }
            // 뒷면 // back
            else if (lstImageInfo.get(i).getPtype().equals("뒷면") == true) {
                TemplateImage image = new TemplateImage();
                image.setType(5);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);

                image = new TemplateImage();
                image.setType(7);
                image.setImageUrl(lstImageInfo.get(i).getImgurl());
                m_lstTemplatePhoto.add(image);
            }
        }

        // download image
        new TaskImageDownload().execute();
    }

    /**
     * Downloads every preview image to a local file behind a non-cancelable wait dialog. It then
     * shows the preview whether or not the downloads succeeded.
     */
    private class TaskImageDownload extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AlbumSizeSettingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < m_lstTemplatePhoto.size(); ++i) {
                    // The local file name comes from the URL's hashCode, which can be negative.
                    // The same URL always maps to the same path, so a file already there is reused
                    // without downloading.
                    String TEMPLATE_IMG = UtilsMe.getSimpleBookTemplateImgLocalPath("" + m_lstTemplatePhoto.get(i)
                            .getImageUrl().hashCode());

                    File file = new File(TEMPLATE_IMG);

                    boolean bDownloadSuccess = false;
                    if (file.exists() == true) {
                        bDownloadSuccess = true;
                    } else {
                        bDownloadSuccess = Utils.downloadImage_with_Get(m_lstTemplatePhoto.get(i).getImageUrl(), TEMPLATE_IMG);
                    }

                    // Only a successful download or an existing file sets the path. A failed item
                    // keeps no path from this run, and the loader then shows the fail image for
                    // it.
                    if (bDownloadSuccess == true) {
                        // setting image path
                        m_lstTemplatePhoto.get(i).setImagePath(TEMPLATE_IMG);
                    }
                }

                publishProgress();
            } catch (Exception ex) {
                ex.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the wait dialog before building the preview, on the main thread, after all
            // downloads have been tried.
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // show template preview
            showFlickingView();
        }
    }

    /**
     * View holder kept in each item view's tag, so recycled views skip the findViewById lookups.
     */
    class MainHolder {
        RelativeLayout reFrame;
        LinearLayout liImageFrame;
        RelativeLayout reLeft, reRight;
        ImageView ivLeft, ivRight, ivEffect;
    }

    /**
     * Shows one spread per two list entries. The first and last spreads are single cover pages;
     * inner spreads show a left and a right page. Sizes are snapshotted from getSize's fields.
     */
    private class TemplatePhotoAdapter extends FancyCoverFlowAdapter {

        private LayoutInflater mInflater;

        /**
         * Field initializers run at construction, so this adapter must be created after getSize.
         * With the earlier example numbers, a spread is 494 * 2 + 2 * 23 = 1034 by 494 + 13 + 39 =
         * 546, and a cover is 517 by 520.
         */
        private int width = m_nFlickingItemWidth * 2 + 2 * m_nPaddingLeftRight;
        private int height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;

        private int width_cover = m_nFlickingCoverWidth + 2 * m_nPaddingCoverLeftRight;
        private int height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;

        public TemplatePhotoAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_lstTemplatePhoto.size() / 2;
        }

        @Override
        public Object getItem(int i) {
            return m_lstTemplatePhoto.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            // Recomputed on every refresh because a new size reruns getSize after the adapter
            // already exists. Without this, spreads would keep the first size's dimensions.
            width = m_nFlickingItemWidth * 2 + 2 * m_nPaddingLeftRight;
            height = m_nFlickingItemHeight + m_nPaddingTop + m_nPaddingBottom;

            width_cover = m_nFlickingCoverWidth + 2 * m_nPaddingCoverLeftRight;
            height_cover = m_nFlickingCoverHeight + m_nPaddingCoverTop + m_nPaddingCoverBottom;

            super.notifyDataSetChanged();
        }

        @Override
        public View getCoverFlowItem(final int position, View reusableView, ViewGroup viewGroup) {
            View convertView = reusableView;
            MainHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the layout's own root params are dropped. Explicit
                // FancyCoverFlow params are set just below for every view, recycled or new.
                convertView = mInflater.inflate(R.layout.item_album_bunhal_template_flicking, null);

                holder = new MainHolder();

                holder.reFrame = (RelativeLayout) convertView.findViewById(R.id.reFrame);
                holder.liImageFrame = (LinearLayout) convertView.findViewById(R.id.liImageFrame);
                holder.reLeft = (RelativeLayout) convertView.findViewById(R.id.reLeft);
                holder.reRight = (RelativeLayout) convertView.findViewById(R.id.reRight);
                holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
                holder.ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
                holder.ivEffect = (ImageView) convertView.findViewById(R.id.ivEffect);

                convertView.setTag(holder);
            } else {
                holder = (MainHolder) convertView.getTag();
            }

            if (position == 0 || position == getCount() - 1) {
                convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
            } else {
                convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
            }

            LinearLayout.LayoutParams para;
            RelativeLayout.LayoutParams mainPara = (RelativeLayout.LayoutParams) holder.reFrame.getLayoutParams();
            if (position == 0 || position == getCount() - 1) {
                mainPara.width = width_cover;
                mainPara.height = height_cover;
            } else {
                mainPara.width = width;
                mainPara.height = height;
            }
            holder.reFrame.setLayoutParams(mainPara);

            // On the first spread the left half gets width 0, so only the front cover shows, on
            // the right. The last spread does the reverse and shows the back on the left.
            if (position == 0) {
                holder.liImageFrame.setPadding(
                        m_nPaddingCoverLeftRight,
                        m_nPaddingCoverTop,
                        m_nPaddingCoverLeftRight,
                        m_nPaddingCoverBottom
                );

                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.width = 0;
                para.height = m_nFlickingCoverHeight;
                holder.reLeft.setLayoutParams(para);

                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.width = m_nFlickingCoverWidth;
                para.height = m_nFlickingCoverHeight;
                holder.reRight.setLayoutParams(para);
            } else if (position == getCount() - 1) {
                holder.liImageFrame.setPadding(
                        m_nPaddingCoverLeftRight,
                        m_nPaddingCoverTop,
                        m_nPaddingCoverLeftRight,
                        m_nPaddingCoverBottom
                );
                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.width = m_nFlickingCoverWidth;
                para.height = m_nFlickingCoverHeight;
                holder.reLeft.setLayoutParams(para);

                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.width = 0;
                para.height = m_nFlickingCoverHeight;
                holder.reRight.setLayoutParams(para);
            } else {
                holder.liImageFrame.setPadding(
                        m_nPaddingLeftRight,
                        m_nPaddingTop,
                        m_nPaddingLeftRight,
                        m_nPaddingBottom
                );

                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.width = m_nFlickingItemWidth;
                para.height = m_nFlickingItemHeight;
                holder.reLeft.setLayoutParams(para);

                para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                para.width = m_nFlickingItemWidth;
                para.height = m_nFlickingItemHeight;
                holder.reRight.setLayoutParams(para);
            }

            // Spread k uses entries 2k and 2k+1. On a cover spread, only one of them is displayed.
            TemplateImage item_left = m_lstTemplatePhoto.get(position * 2);
            TemplateImage item_right = m_lstTemplatePhoto.get(position * 2 + 1);

            // The checks run in order, so the earlier test wins when positions coincide. With
            // three spreads, position 1 is also getCount()-2 and is handled as position 1: left
            // blank, right shown.
            if (position == 0) {

                imageLoader.displayImage(
                        "file://" + item_right.getImagePath(),
                        holder.ivRight,
                        options
                );
            } else if (position == 1) {
                // A recycled view may still hold a picture or a pending load for its left image.
                // Cancelling and clearing it keeps the blank white half beside the prologue from
                // showing a stale page.
                imageLoader.cancelDisplayTask(holder.ivLeft);
                holder.ivLeft.setImageDrawable(null);
                holder.ivLeft.setBackgroundColor(getResources().getColor(R.color.white));

                imageLoader.displayImage(
                        "file://" + item_right.getImagePath(),
                        holder.ivRight,
                        options
                );

            } else if (position == getCount() - 2) {
                imageLoader.displayImage(
                        "file://" + item_left.getImagePath(),
                        holder.ivLeft,
                        options
                );

                // Same clearing for the right half beside the epilogue, so a recycled view's old
                // image or a late load cannot appear there.
                imageLoader.cancelDisplayTask(holder.ivRight);
                holder.ivRight.setImageDrawable(null);
                holder.ivRight.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (position == getCount() - 1) {

                imageLoader.displayImage(
                        "file://" + item_left.getImagePath(),
                        holder.ivLeft,
                        options
                );

            } else {
                imageLoader.displayImage(
                        "file://" + item_left.getImagePath(),
                        holder.ivLeft,
                        options
                );

                imageLoader.displayImage(
                        "file://" + item_right.getImagePath(),
                        holder.ivRight,
                        options
                );
            }

            // Cover spreads get the cover shadow drawable, and all inner spreads get the page
            // shadow.
            if (position == 0 || position == getCount() - 1) {
                holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow);
            } else {
                holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
            }

            return convertView;
        }
    }

    /**
     * Writes the current size and cover into GlobalStat's shared selectPhotoInfo object and
     * returns what setBunhalSelectBookInfo returns. Any exception, such as an index past a list's
     * end or a null list, makes it return false.
     */
    private boolean setSelectBookInfo(String albumName) {
        GlobalStat.SelectPhotoBookInfo updateConfig = globalStat.selectPhotoInfo;
        try {

            updateConfig.setSize(simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm());
            updateConfig.setPrice(simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getPrice());
            updateConfig.setAddPrice(simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getAddprice());
            // The code is "A" followed by the size name, so a size named "8x8" gives "A8x8".
            updateConfig.setCode("A" + simpleBookInfo.getSizeinfo().get(curSizeType).getSizenm());
            updateConfig.setCover(simpleBookInfo.getSizeinfo().get(curSizeType).getCoverinfo().get(curCover).getCovernm());
            updateConfig.setAlbumName(albumName);
            // The millisecond clock is truncated to its low 32 bits by the int cast, so the id can
            // be negative.
            updateConfig.setAlbumId((int) System.currentTimeMillis());

            updateConfig.setWidth(348);
            updateConfig.setHeight(348);
            // Minimum pages are the book's minimum less 2, rounded down to even: 25 gives 22, and
            // 24 gives 22. Maximum pages are the book's maximum less 1.
            updateConfig.setMinPage(simpleBookInfo.getMinpage() - 2);
            if (updateConfig.getMinPage() % 2 == 1)
                updateConfig.setMinPage(updateConfig.getMinPage() - 1);
            updateConfig.setMaxPage(simpleBookInfo.getMaxpage() - 1);
            updateConfig.setAddPage(0);
            updateConfig.setPidx(simpleBookInfo.getPidx());
            updateConfig.setGlossary(true);
            updateConfig.setCategory(0);

            return globalStat.setBunhalSelectBookInfo(updateConfig);

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Builds the static AlbumContents.arrBunHalFiles list of empty photo slots in book order:
     * cover, prologue, minimum inner pages, epilogue. It sets image-count limits and opens the
     * gallery. It runs only after setSelectBookInfo succeeds, and it reads the templates that
     * makeSimpleBookTemplate stored.
     */
    private void saveBookInfoAndGo(String _name) {
        if (setSelectBookInfo(_name)) {
            // init file info
            // base gap
            int m_Increment = Utils.convertDipToPixels(this, 3);

            // thumbnail size
            int m_ItemSize = Utils.convertDipToPixels(this, 65);

            // running position
            int m_StartPos = 0;

            // get template list
            int nLen = 0, nIdx = 0;
            // The static list is cleared before the template check. A failure below leaves it
            // empty, with the new selection already written to GlobalStat.
            AlbumContents.arrBunHalFiles.clear();

            // get template page list
            ArrayList<GlobalStat.BunhalPhotobookTemplate> lstTemplate = globalStat.getBunhalTemplatePageList();
            nLen = lstTemplate.size();
            if (nLen % 2 == 1)
                --nLen;
            if (nLen < 1) {
                Toast.makeText(this, "잘못된 템플릿입니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Cover
            {
                // Cover slots use page type 1 and fixed page number 1000. The prologue and
                // epilogue use 1100 and 1200, setting them apart from inner pages, which are
                // numbered from 0.
                GlobalStat.BunhalPhotobookTemplate item = globalStat.getBunhalTemplateInfo("cover");
                int nLen2 = item.getPagePosList().size();

                for (int i = 0; i < nLen2; ++i) {
                    AlbumContents.BookPageImageInfo image = new AlbumContents.BookPageImageInfo();
                    image.setHaveImage(false);
                    image.setPageType(1);
                    image.setPageNum(1000);

                    // m_nPos is a running offset: each slot adds the item size plus gaps that
                    // depend on its position in the page. If 3 dp were 9 px and 65 dp were 195 px,
                    // a lone slot would add 36 + 18 + 195 = 249. A first or last slot would add 18
                    // + 9 + 4 + 195 = 226, and a middle slot 4 + 4 + 195 = 203.
                    if (nLen2 == 1) {
                        image.setPosType(0);

                        m_StartPos += 2 * m_Increment + 2 * m_Increment;
                        m_StartPos += 2 * m_Increment;
                        m_StartPos += m_ItemSize;
                    } else {
                        // first
                        if (i == 0) {
                            image.setPosType(1);

                            m_StartPos += 2 * m_Increment;
                            m_StartPos += m_Increment;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_ItemSize;
                        }
                        // last
                        else if (i != 0 && i == nLen2 - 1) {
                            image.setPosType(3);

                            m_StartPos += 2 * m_Increment;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_Increment;
                            m_StartPos += m_ItemSize;
                        }
                        // middle
                        else {
                            image.setPosType(2);
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_ItemSize;
                        }
                    }

                    // nIdx runs across all sections, so each slot gets a unique number equal to
                    // its index in arrBunHalFiles.
                    image.setImageUniqueNum(nIdx);
                    image.setNumInPage(i);
                    // add posinfo
                    image.setPosInfo(item.getPagePosList().get(i));

                    image.m_nPos = m_StartPos;

                    AlbumContents.arrBunHalFiles.add(image);
                    ++nIdx;
                }
            }

            // Pr
            if (globalStat.getDesignTemplateHaveP_Epilog() == true) {
                // Included only when the prologue/epilogue flag is set, which
                // makeSimpleBookTemplate always does before calling here.
                GlobalStat.BunhalPhotobookTemplate item = globalStat.getBunhalTemplateInfo("prol");
                int nLen2 = item.getPagePosList().size();

                for (int i = 0; i < nLen2; ++i) {
                    AlbumContents.BookPageImageInfo image = new AlbumContents.BookPageImageInfo();
                    image.setHaveImage(false);
                    image.setPageType(2);
                    image.setPageNum(1100);

                    if (nLen2 == 1) {
                        image.setPosType(0);

                        m_StartPos += 2 * m_Increment + 2 * m_Increment;
                        m_StartPos += 2 * m_Increment;
                        m_StartPos += m_ItemSize;
                    } else {
                        // first
                        if (i == 0) {
                            image.setPosType(1);

                            m_StartPos += 2 * m_Increment;
                            m_StartPos += m_Increment;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_ItemSize;
                        }
                        // last
                        else if (i != 0 && i == nLen2 - 1) {
                            image.setPosType(3);

                            m_StartPos += 2 * m_Increment;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_Increment;
                            m_StartPos += m_ItemSize;
                        }
                        // middle
                        else {
                            image.setPosType(2);
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_ItemSize;
                        }
                    }

                    image.setImageUniqueNum(nIdx);
                    image.setNumInPage(i);
                    // add posinfo
                    image.setPosInfo(item.getPagePosList().get(i));

                    image.m_nPos = m_StartPos;

                    AlbumContents.arrBunHalFiles.add(image);
                    ++nIdx;
                }
            }

            // Insert
            GlobalStat.SelectPhotoBookInfo design = globalStat.getBunhalSelectBookInfo();
            int nMinPage = design.getMinPage();

            // Inner pages cycle through the first nLen templates, restarting at 0. Page i uses
            // template i % nLen.
            int nCur = 0;
            for (int i = 0; i < nMinPage; ++i) {
                if (nCur == nLen) {
                    nCur = 0;
                }

                GlobalStat.BunhalPhotobookTemplate item = lstTemplate.get(nCur);

                int nLen2 = item.getPagePosList().size();
                for (int j = 0; j < nLen2; ++j) {
                    int nType = 2;

                    // An even template index is treated as a left page, so its first slot becomes
                    // type 1. An odd index is a right page, so its last slot becomes type 3, and
                    // the others are middle (type 2). A single-slot template is type 1 on a left
                    // page and type 3 on a right page.
                    if (nCur % 2 == 0) {
                        if (j == 0) {
                            nType = 1;
                        } else
                            nType = 2;
                    } else {
                        if (j == nLen2 - 1) {
                            nType = 3;
                        } else
                            nType = 2;
                    }

                    AlbumContents.BookPageImageInfo image = new AlbumContents.BookPageImageInfo();
                    image.setHaveImage(false);
                    image.setPageType(3);
                    image.setPageNum(i);
                    image.setPosType(nType);
                    image.setImageUniqueNum(nIdx);
                    image.setNumInPage(j);
                    // The template index is stored so each slot can be traced back to the layout
                    // it came from.
                    image.setTemplateNum(nCur);
                    // add posinfo
                    image.setPosInfo(item.getPagePosList().get(j));

                    if (nType == 1) {
                        m_StartPos += 2 * m_Increment;
                        m_StartPos += m_Increment;
                        m_StartPos += m_Increment / 2;
                        m_StartPos += m_ItemSize;

                        image.m_nPos = m_StartPos;
                    } else if (nType == 3) {
                        m_StartPos += 2 * m_Increment;
                        m_StartPos += m_Increment / 2;
                        m_StartPos += m_Increment;
                        m_StartPos += m_ItemSize;

                        image.m_nPos = m_StartPos;
                    } else if (nType == 2) {
                        m_StartPos += m_Increment / 2;
                        m_StartPos += m_Increment / 2;
                        m_StartPos += m_ItemSize;

                        image.m_nPos = m_StartPos;
                    }

                    AlbumContents.arrBunHalFiles.add(image);
                    ++nIdx;
                }
                ++nCur;
            }

            // Ep
            if (globalStat.getDesignTemplateHaveP_Epilog() == true) {
                // Epilogue slots follow the same first/middle/last spacing rules as the cover and
                // prologue, with page type 4.
                GlobalStat.BunhalPhotobookTemplate item = globalStat.getBunhalTemplateInfo("epil");
                int nLen2 = item.getPagePosList().size();

                for (int i = 0; i < nLen2; ++i) {
                    AlbumContents.BookPageImageInfo image = new AlbumContents.BookPageImageInfo();
                    image.setHaveImage(false);
                    image.setPageType(4);
                    image.setPageNum(1200);

                    if (nLen2 == 1) {
                        image.setPosType(0);

                        m_StartPos += 2 * m_Increment + 2 * m_Increment;
                        m_StartPos += 2 * m_Increment;
                        m_StartPos += m_ItemSize;
                    } else {
                        // first
                        if (i == 0) {
                            image.setPosType(1);

                            m_StartPos += 2 * m_Increment;
                            m_StartPos += m_Increment;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_ItemSize;
                        }
                        // last
                        else if (i != 0 && i == nLen2 - 1) {
                            image.setPosType(3);

                            m_StartPos += 2 * m_Increment;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_Increment;
                            m_StartPos += m_ItemSize;
                        }
                        // middle
                        else {
                            image.setPosType(2);
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_Increment / 2;
                            m_StartPos += m_ItemSize;
                        }
                    }

                    image.setImageUniqueNum(nIdx);
                    image.setNumInPage(i);
                    // add posinfo
                    image.setPosInfo(item.getPagePosList().get(i));

                    image.m_nPos = m_StartPos;

                    AlbumContents.arrBunHalFiles.add(image);
                    ++nIdx;
                }
            }

            // max image count over the extra pages
            int nMinImageCount = nIdx;
            // The maximum adds one template's slots for each page between min and max. It cycles
            // from template 0 again, not from where the minimum pages stopped. For example, min 22
            // and max 29 add 7 templates' slots.
            int nMaxImageCount = nIdx;
            int nLen2 = design.getMaxPage() - design.getMinPage();
            if (nLen2 > 0) {
                int nCur2 = 0;
                for (int i = 0; i < nLen2; ++i) {
                    if (nCur2 == nLen) {
                        nCur2 = 0;
                    }

                    GlobalStat.BunhalPhotobookTemplate item = lstTemplate.get(nCur2++);

                    nMaxImageCount += item.getPagePosList().size();
                }
            }

            {
                // These static fields carry the limits to the gallery screen. The remaining-photo
                // count starts at the maximum.
                AlbumContents.m_nMaxImageCount_bunhal = nMaxImageCount;
                AlbumContents.m_nMinImageCount_bunhal = nMinImageCount;
                AlbumContents.m_nMinPages_bunhal = design.getMinPage();
                AlbumContents.m_nAddPages_bunhal = 0;
                AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;
            }

            Intent newActivity = new Intent(this, AlbumGalleryActivity.class);
            // The extras tell the gallery which flow it serves and identify the album by the id,
            // name and code just stored, plus the minimum page count.
            newActivity.putExtra("key_which_type", 200);

            newActivity.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);

            newActivity.putExtra("ALBUM_ID", design.getAlbumId());
            newActivity.putExtra("ALBUM_NAME", _name);
            newActivity.putExtra("ALBUM_CODE", design.getCode());

            newActivity.putExtra("key_design_min_page", design.getMinPage());

            overridePendingTransition(0, 0);
            startActivity(newActivity);
            // Finishing removes this screen, so back from the gallery does not return here.
            finish();
        } else {
            Toast.makeText(this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds five templates as JSON: cover, prologue, two inner pages and epilogue. The cover's
     * photo box comes from the book info; the others use fixed boxes. It stores them and the inner
     * page count in GlobalStat, then continues to saveBookInfoAndGo. Before building, it sets the
     * prologue/epilogue flag so later steps include those sections.
     */
    private void makeSimpleBookTemplate(final String name) {
        try {

            JSONArray posInfo;
            JSONObject posObj;
            // Order in this array is the order the templates are stored in. Only the two "page"
            // entries count as inner pages.
            JSONArray arrImage = new JSONArray();

            // set template with prologue and epilogue
            globalStat.setDesignTemplateHaveP_Epilog(true);

            // cover
            posObj = new JSONObject("{\"imgnum\":1}");
            // Only the cover's photo box comes from the book's own start and end coordinates.
            posObj.put("sx", simpleBookInfo.getStartx());
            posObj.put("sy", simpleBookInfo.getStarty());
            posObj.put("ex", simpleBookInfo.getEndx());
            posObj.put("ey", simpleBookInfo.getEndy());

            posInfo = new JSONArray();
            posInfo.put(posObj);

            JSONObject objTemplate = new JSONObject("{\"type\":\"cover\", \"code\":\"cover_000000003\", \"imgcnt\":1}");
            objTemplate.put("img", simpleBookInfo.getPrdimg1());
            objTemplate.put("imgback", simpleBookInfo.getPrdimg4());
            objTemplate.put("imgPath", simpleBookInfo.getPrdimg1());
            objTemplate.put("imgBackPath", simpleBookInfo.getPrdimg4());
            objTemplate.put("posinfo", posInfo);

            arrImage.put(objTemplate);

            // pr
            posObj = new JSONObject("{\"imgnum\": 1, \"sx\": 56,\"sy\": 53, \"ex\" : 294, \"ey\": 246}");
            posInfo = new JSONArray();
            posInfo.put(posObj);

            objTemplate = new JSONObject("{\"type\":\"prol\", \"code\":\"prol_000000005\", \"imgcnt\":1}");
            objTemplate.put("img", simpleBookInfo.getPrologue());
            objTemplate.put("imgback", simpleBookInfo.getPrdimg2());
            objTemplate.put("imgPath", simpleBookInfo.getPrologue());
            objTemplate.put("imgBackPath", simpleBookInfo.getPrdimg3());
            objTemplate.put("posinfo", posInfo);

            arrImage.put(objTemplate);

            // page1
            posObj = new JSONObject("{\"imgnum\": 1, \"sx\": 40,\"sy\": 40, \"ex\" : 328, \"ey\": 308}");
            // Both inner pages share the code page_000000005 and a 288-wide box. The first spans x
            // 40 to 328 and the second x 20 to 308, so they differ only by a 20-unit shift.
            posInfo = new JSONArray();
            posInfo.put(posObj);

            objTemplate = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
            objTemplate.put("img", simpleBookInfo.getPrdimg2());
            objTemplate.put("imgback", "");
            objTemplate.put("imgPath", simpleBookInfo.getPrdimg2());
            objTemplate.put("imgBackPath", "");
            objTemplate.put("posinfo", posInfo);

            arrImage.put(objTemplate);

            // page2
            posObj = new JSONObject("{\"imgnum\": 1, \"sx\": 20,\"sy\": 40, \"ex\" : 308, \"ey\": 308}");
            posInfo = new JSONArray();
            posInfo.put(posObj);

            objTemplate = new JSONObject("{\"type\":\"page\", \"code\":\"page_000000005\", \"imgcnt\":1}");
            objTemplate.put("img", simpleBookInfo.getPrdimg3());
            objTemplate.put("imgback", "");
            objTemplate.put("imgPath", simpleBookInfo.getPrdimg3());
            objTemplate.put("imgBackPath", "");
            objTemplate.put("posinfo", posInfo);

            arrImage.put(objTemplate);

            // ep
            posObj = new JSONObject("{\"imgnum\": 1, \"sx\": 49,\"sy\": 31, \"ex\" : 297, \"ey\": 227}");
            posInfo = new JSONArray();
            posInfo.put(posObj);

            objTemplate = new JSONObject("{\"type\":\"epil\", \"code\":\"epil_000000005\", \"imgcnt\":1}");
            objTemplate.put("img", simpleBookInfo.getEpilogue());
            objTemplate.put("imgback", simpleBookInfo.getPrdimg2());
            objTemplate.put("imgPath", simpleBookInfo.getEpilogue());
            objTemplate.put("imgBackPath", simpleBookInfo.getPrdimg3());
            objTemplate.put("posinfo", posInfo);

            arrImage.put(objTemplate);
            globalStat.setBunHalTemplateListInfo(arrImage.toString());

            // get page
            int nCount = 0;
            // A JSON error while counting is only printed. The partial count is still stored, and
            // the flow goes on to saveBookInfoAndGo.
            try {
                JSONObject item;

                for (int i = 0; i < arrImage.length(); i++) {
                    item = arrImage.getJSONObject(i);
                    String strType = item.getString("type");
                    if (strType.equals("page") == true) {
                        ++nCount;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            globalStat.setBunhalTemplatePageCount(nCount);

            // go save template
            saveBookInfoAndGo(name);
        } catch (Exception ex) {
            // Any other failure while building the JSON, or any exception thrown from
            // saveBookInfoAndGo, shows the generic request error and stays on this screen.
            ex.printStackTrace();
            Toast.makeText(this, R.string.msg_err_request, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen; nothing is saved.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.btnMake:
                // Asks for the album name first. The book is built only when the dialog's result
                // flag is set at dismissal, and the entered name is passed on.
                final AlbumRenameDlg dlg = new AlbumRenameDlg(this, null);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (((AlbumRenameDlg) dialog).m_bResult) {
                            makeSimpleBookTemplate(dlg.m_strNewName);
                        }
                    }
                });
                dlg.show();
                break;
            default:
                break;
        }
    }
}
