/*
 * Shows a read-only preview of one saved photobook as two-page spreads in a cover-flow strip, and
 * sends the user back to editing or on to ordering. onCreate takes the selected book info from the
 * application object and loads that album's pages from shared-preferences JSON into arrayBook. It
 * then computes pixel sizes in getSize and builds MainAdapter, which reads those sizes when it is
 * constructed and pairs pages 2i and 2i+1 into spread i. The first and last spreads are drawn as
 * single covers, with one side collapsed to zero width. The top buttons either reopen the editor
 * at the current or first incomplete spread, or run checks and a confirmation before starting the
 * upload activity.
 */
package com.alleno.photo.album;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alleno.photo.BaseActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.dialog.AlertDlg;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the top-bar buttons; onClick switches on the view id.
 */
public class AlbumBunHalPreviewActivity extends BaseActivity   implements View.OnClickListener{
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public static final int TYPE_FROM_EDITACTIVITY = 1;
    public static final int TYPE_FROM_MANAGEACTIVITY = 2;

    /**
     * Padding and size fields below are all written by getSize and read by MainAdapter, so getSize
     * must run before the adapter is created.
     */
    private int m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingBottom_main;
    private int m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingBottom_main_cover;
    private int m_nMainItemWidth, m_nMainItemHeight;
    private int m_nMainCoverWidth, m_nMainCoverHeight;
    private int m_nMainItemSpacing;

    private FancyCoverFlow fancyCoverFlowMain;
    private DisplayImageOptions options;
    private GlobalStat globalStat;

    /**
     * One entry per stored page, in stored order; the adapter shows two consecutive entries per
     * spread.
     */
    private ArrayList<AlbumPageItem> arrayBook = new ArrayList<AlbumPageItem>();
    /**
     * Local file paths of every image on every loaded page, collected by loadAlbum and passed as
     * an intent extra by the hidden third top button.
     */
    private ArrayList<String> arrImageMovie = new ArrayList<String>();

    private MainAdapter adapterMain = null;
    private GlobalStat.SelectPhotoBookInfo curBookInfo = null;

    /**
     * Number of loaded pages; the adapter shows pageCount / 2 spreads, so 5 pages give 2 spreads
     * through integer division.
     */
    int pageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_bunhal_album_preview);

        // Images fall back to the default drawable when the URI is empty or loading fails, and are
        // cached in memory only.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_default_pic)
                .showImageOnFail(R.drawable.img_default_pic)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .build();

        globalStat = (GlobalStat)this.getApplication();

        curBookInfo = globalStat.getBunhalSelectBookInfo();

        // loadAlbum swallows any parse error and leaves arrayBook empty, so a missing or malformed
        // album reaches the zero-page check below and the activity closes with a toast.
        loadAlbum();

        pageCount = arrayBook.size();

        if(pageCount <= 0){
            Toast.makeText(this, "잘못된 포토북 정보입니다.", Toast.LENGTH_SHORT).show();
            goBack();
            return;
        }

        // Order matters: getSize needs the views from setContentView and curBookInfo, and
        // setAdapter must follow it because MainAdapter copies the sizes in its field
        // initializers.
        getSize();

        InitView();

        setAdapter();

        setGoogleAnalytics("디자인 포토북 미리보기");
    }

    /**
     * Fits one spread into the height left after the top bar, name row and status bar. It takes
     * the shorter screen side as the height and the longer as the frame width, so the layout is
     * sized as if in landscape. Worked example for a 1080x1920 screen, bars of 150, 60 and 75, and
     * a square book: usable height 795, margin 33, max image height 729, spacing 40, page 592x592
     * with padding 16/47/28, cover 618x618 with padding 8/37/21.
     */
    private void getSize(){
        int pw = Utils.getScreenWidth(this);
        int ph = Utils.getScreenHeight(this);

        int sw = Math.min(pw, ph);
        int sh = Math.max(pw, ph);

        // get top bar height and photo name height
        ViewGroup layoutTopBar = (ViewGroup)findViewById(R.id.layoutTopBar);
        ViewGroup layoutPhotoName = (ViewGroup)findViewById(R.id.li_photoName);
        // A measure spec of 0 is UNSPECIFIED, so these give the wrap-content heights before any
        // layout pass has run.
        layoutTopBar.measure(0, 0);
        layoutPhotoName.measure(0, 0);

        int nTopBarHeight = layoutTopBar.getMeasuredHeight();
        int nPhotoNameHeight = layoutPhotoName.getMeasuredHeight();
        int nStatusBarHeight = Utils.getStatusBarHeight(this);

        int nUseHeight = sw - nTopBarHeight - nPhotoNameHeight - nStatusBarHeight;

        int nMarginTopBottom = nUseHeight / 24;
        int nImageMaxHeight = nUseHeight - nMarginTopBottom * 2;

        m_nMainItemSpacing = (int)(sh / 48);

        // Scale factor against a 655-unit reference height; the top and bottom paddings derived
        // from it are first guesses, used only to size the page width, and are recomputed below.
        float nTmp = nImageMaxHeight / 655f;

        m_nPaddingTop_main = (int)(16 * nTmp);
        m_nPaddingBottom_main = (int)(47 * nTmp);

        // Page width is taken from the height left after padding, scaled by the book's
        // width/height ratio, e.g. (729 - 17 - 52) / 200 * 200 = 660 for a 200x200 book.
        int nItemWidth = (int)(((nImageMaxHeight - m_nPaddingTop_main - m_nPaddingBottom_main) / (float)curBookInfo.getHeight()) * curBookInfo.getWidth());

        nItemWidth = nItemWidth - m_nMainItemSpacing;

        // nItemWidth * 2 is integer arithmetic before the float divide, e.g. 620 * 2 / 917f ≈
        // 1.352, giving (int)(21 * 1.352) = 28.
        m_nPaddingLeftRight_main = (int)(21 * (nItemWidth * 2 / 917f));

        int nItemWidth2 = nItemWidth - m_nPaddingLeftRight_main;
        int nItemHeight2 = (int)((nItemWidth2 / (float)curBookInfo.getWidth()) * curBookInfo.getHeight());

        float nTmpItem = nItemHeight2 / 592f;

        // Paddings are recomputed from the final page height against a 592-unit reference,
        // replacing the values computed above.
        m_nPaddingTop_main = (int)(16 * nTmpItem);
        m_nPaddingBottom_main = (int)(47 * nTmpItem);

        m_nMainItemWidth = nItemWidth2;
        m_nMainItemHeight = nItemHeight2;

        // for cover ------------------------------------
        m_nPaddingTop_main_cover = (int)(8 * nTmp);
        m_nPaddingBottom_main_cover = (int)(37 * nTmp);

        int nCoverWidth = (int)(((nImageMaxHeight - m_nPaddingTop_main_cover - m_nPaddingBottom_main_cover) / (float)curBookInfo.getHeight()) * curBookInfo.getWidth());

        nCoverWidth = nCoverWidth - m_nMainItemSpacing / 2;

        m_nPaddingLeftRight_main_cover = (int)(22 * (nCoverWidth / 685f));

        int nCoverWidth2 = nCoverWidth - m_nPaddingLeftRight_main_cover*2;
        int nCoverHeight2 = (int)((nCoverWidth2 / (float)curBookInfo.getWidth()) * curBookInfo.getHeight());

        nTmp = nCoverHeight2 / 610f;

        m_nPaddingTop_main_cover = (int)(8 * nTmp);
        m_nPaddingBottom_main_cover = (int)(37 * nTmp);

        m_nMainCoverWidth = nCoverWidth2;
        m_nMainCoverHeight = nCoverHeight2;

        // set layout ----------------------------------
        {
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.li_main_frame);
            RelativeLayout.LayoutParams lpLayout = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
            // The main frame spans the long screen side and the usable height, with the computed
            // margin as top and bottom padding.
            lpLayout.width = sh;
            lpLayout.height = nUseHeight;
            linearLayout.setLayoutParams(lpLayout);
            linearLayout.setPadding(0, nMarginTopBottom, 0, nMarginTopBottom);
        }
    }

    /**
     * The third top button is given text and a listener but left GONE, so it cannot be tapped
     * unless its visibility changes.
     */
    private void InitView(){
        TextView txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(getResources().getString(R.string.title_preview));

        TextView txtBtnTopLeft = (TextView)findViewById(R.id.txtBtnTopLeft);
        txtBtnTopLeft.setVisibility(View.VISIBLE);
        txtBtnTopLeft.setText(getResources().getString(R.string.label_edit));
        txtBtnTopLeft.setOnClickListener(this);

        TextView txtBtnTopRight = (TextView)findViewById(R.id.txtBtnTopRight);
        txtBtnTopRight.setVisibility(View.VISIBLE);
        txtBtnTopRight.setText(R.string.title_order);
        txtBtnTopRight.setOnClickListener(this);

        TextView txtBtnTopRight1 = (TextView)findViewById(R.id.txtBtnTopRight1);
        txtBtnTopRight1.setVisibility(View.GONE);
        txtBtnTopRight1.setText(R.string.btn_movie_dialy);
        txtBtnTopRight1.setOnClickListener(this);

        TextView tvAlbumName = (TextView)findViewById(R.id.tv_albumName);
        tvAlbumName.setText(globalStat.getBunhalSelectBookInfo().getAlbumName());
    }

    /**
     * Normal albums (category 200) and other albums are stored under different preference keys.
     * Only the first album whose albumId matches the selected one is used; its arrBook pages are
     * appended in order, including pages with no images.
     */
    private void loadAlbum(){
        arrayBook.clear();

        SharedPreferences sp = getSharedPreferences("stylephoto", MODE_PRIVATE);

        try {
            String strKey;
            if( curBookInfo.getCategory() == 200 )
                strKey = "key_album_bunhal";
            else
                strKey = "key_album_advance";

            // With the "{}" default, getJSONArray("Albums") throws, the catch below logs it, and
            // no pages are loaded.
            String json = sp.getString(strKey, "{}");

            JSONObject jsonObj = new JSONObject(json);

            JSONArray arrAlbum = jsonObj.getJSONArray("Albums");
            for (int i = 0; i < arrAlbum.length(); i++) {
                JSONObject jobj = arrAlbum.getJSONObject(i);

                if(!jobj.isNull("albumId")){
                    if(jobj.getLong("albumId") == globalStat.getBunhalSelectBookInfo().getAlbumId()) {
                        JSONArray status = (JSONArray) jobj.get("arrBook");

                        for (int j = 0; j < status.length(); j++) {
                            JSONObject jsonPage = (JSONObject) status.get(j);
                            AlbumPageItem albumPageItem = new AlbumPageItem(jsonPage);

                            if(albumPageItem.getPageImageList() != null && albumPageItem.getPageImageList().size() > 0) {
                                for (int k = 0; k < albumPageItem.getPageImageList().size(); k++) {
                                    AlbumImageItem item = (AlbumImageItem) albumPageItem.getPageImageList().get(k);
                                    arrImageMovie.add(item.m_strLocalPath);
                                }
                            }

                            arrayBook.add(albumPageItem);
                        }
                        // Stops scanning once the matching album has been read, so later albums
                        // with the same id are ignored.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On first call this creates the adapter and sets the spacing; on later calls it only
     * refreshes the existing adapter.
     */
    private void setAdapter(){
        fancyCoverFlowMain = (FancyCoverFlow) this.findViewById(R.id.fancyCoverFlowMain);

        if(adapterMain == null) {
            adapterMain = new MainAdapter();
            fancyCoverFlowMain.setAdapter(adapterMain);
            fancyCoverFlowMain.setSpacing(m_nMainItemSpacing);
        } else {
            adapterMain.notifyDataSetChanged();
        }
    }

    /**
     * Returns the spread index of the first page that has an image slot without an image, or -1 if
     * every slot is filled. For example, an empty slot on page 5 returns 5 / 2 = 2, which goEdit
     * then uses as the selection.
     */
    private int getCheckEmptyImage(){
        int nRet = -1;
        for(int i=0;i<arrayBook.size();i++) {
            AlbumPageItem albumPageItem = arrayBook.get(i);

            for(int j=0;j<albumPageItem.getPageImageList().size();j++) {
                boolean bHave = ((AlbumImageItem) albumPageItem.getPageImageList().get(j)).haveImage();
                if(!bHave)
                    return i / 2;
            }
        }

        return nRet;
    }

    /**
     * View-holder cached in each inflated item's tag so recycled views skip findViewById.
     */
    class MainHolder {
        RelativeLayout reFrame;
        LinearLayout liImageFrame;
        RelativeLayout reLeft;
        RelativeLayout reRight;
        ImageView ivLeft;
        ImageView ivRight;
        ImageView ivEffect;
    }

    /**
     * Each item is one spread of two pages. width and height are computed once, when the adapter
     * is constructed, from the sizes getSize set.
     */
    private class MainAdapter extends FancyCoverFlowAdapter {
        private LayoutInflater mInflater;
        /**
         * Inner spread frame: two page widths plus left and right padding; the cover frame holds
         * one cover width plus its padding.
         */
        int width = m_nMainItemWidth * 2 + m_nPaddingLeftRight_main*2;
        int height = m_nMainItemHeight + m_nPaddingTop_main + m_nPaddingBottom_main;

        int width_cover = m_nMainCoverWidth + m_nPaddingLeftRight_main_cover * 2;
        int height_cover = m_nMainCoverHeight + m_nPaddingTop_main_cover + m_nPaddingBottom_main_cover;

        public MainAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return pageCount / 2;
        }

        @Override
        public Object getItem(int i) {
            // Items are identified only by position; getItem returns the index as text.
            return String.valueOf(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View view, ViewGroup viewGroup) {
            MainHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_album_bunhal_preview, null);

                // Position 0 and the last position are covers and use the smaller cover frame;
                // every other position uses the two-page frame.
                if (i == 0 || i == getCount() - 1){
                    view.setLayoutParams(new FancyCoverFlow.LayoutParams(width_cover, height_cover));
                }
                else {
                    view.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
                }

                holder = new MainHolder();

                holder.reFrame = (RelativeLayout)view.findViewById(R.id.reFrame);
                holder.liImageFrame = (LinearLayout)view.findViewById(R.id.liImageFrame);
                holder.reLeft = (RelativeLayout)view.findViewById(R.id.reLeftFrame);
                holder.reRight = (RelativeLayout)view.findViewById(R.id.reRightFrame);
                holder.ivLeft = (ImageView)view.findViewById(R.id.ivLeft);
                holder.ivRight = (ImageView)view.findViewById(R.id.ivRight);

                {
                    RelativeLayout.LayoutParams lpLayout = (RelativeLayout.LayoutParams)holder.reFrame.getLayoutParams();
                    if (i == 0 || i == getCount() - 1) {
                        lpLayout.width = width_cover;
                        lpLayout.height = height_cover;
                    }
                    else {
                        lpLayout.width = width;
                        lpLayout.height = height;
                    }

                    holder.reFrame.setLayoutParams(lpLayout);
                }

                // First spread: the left page is collapsed to width 0, so only the right page
                // shows, at cover size.
                if(i == 0) {   // first
                    // ###  for padding  ##########
                    holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);

                    LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.MATCH_PARENT);

                    lpLayout.width = 0;
                    lpLayout.height = m_nMainCoverHeight;

                    holder.reLeft.setLayoutParams(lpLayout);

                    lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.MATCH_PARENT);
                    lpLayout.width = m_nMainCoverWidth;
                    lpLayout.height = m_nMainCoverHeight;

                    holder.reRight.setLayoutParams(lpLayout);
                } else if (i == getCount() - 1) {   // end
                    // ###  for padding  ##########
                    holder.liImageFrame.setPadding(m_nPaddingLeftRight_main_cover, m_nPaddingTop_main_cover, m_nPaddingLeftRight_main_cover, m_nPaddingBottom_main_cover);

                    LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.MATCH_PARENT);
                    lpLayout.width = m_nMainCoverWidth;
                    lpLayout.height = m_nMainCoverHeight;

                    holder.reLeft.setLayoutParams(lpLayout);

                    lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.MATCH_PARENT);

                    lpLayout.width = 0;
                    lpLayout.height = m_nMainCoverHeight;

                    holder.reRight.setLayoutParams(lpLayout);
                } else {
                    // ###  for padding  ##########
                    holder.liImageFrame.setPadding(m_nPaddingLeftRight_main, m_nPaddingTop_main, m_nPaddingLeftRight_main, m_nPaddingBottom_main);

                    LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.MATCH_PARENT);
                    lpLayout.width = m_nMainItemWidth;
                    lpLayout.height = m_nMainItemHeight;

                    holder.reLeft.setLayoutParams(lpLayout);

                    lpLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                            , LinearLayout.LayoutParams.MATCH_PARENT);
                    lpLayout.width = m_nMainItemWidth;
                    lpLayout.height = m_nMainItemHeight;

                    holder.reRight.setLayoutParams(lpLayout);
                }

                holder.ivEffect = (ImageView)view.findViewById(R.id.ivEffect);

                view.setTag(holder);
            } else
                holder = (MainHolder)view.getTag();

            // images
            AlbumPageItem albumPageItemLeft  = arrayBook.get(i*2);
            AlbumPageItem albumPageItemRight = arrayBook.get(i*2+1);

            {
                // For a left page of type 5 the background image is shown instead of the rendered
                // page image; the right page always uses the rendered page image.
                if(albumPageItemLeft.getPageType() != 5)
                {
                    imageLoader.displayImage("file://" + albumPageItemLeft.getPageImgMPath(), holder.ivLeft, options, null);
                }
                else
                {
                    imageLoader.displayImage("file://" + albumPageItemLeft.getImgBackPath(), holder.ivLeft, options, null);
                }

                imageLoader.displayImage("file://" + albumPageItemRight.getPageImgMPath(), holder.ivRight, options, null);
            }

            // Cover spreads get the small cover shadow, inner spreads the page-fold shadow.
            if(i == 0) {   // first
                holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
            } else if(i == getCount() - 1){    // last
                holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small);
            } else {
                holder.ivEffect.setBackgroundResource(R.drawable.bg_page_shadow);
            }

            return view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Drops the image loader's in-memory cache when the preview closes, since the options
        // above cache every shown page in memory.
        imageLoader.clearMemoryCache();
    }

    private void goBack(){
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not just close the preview; it reopens the editor at the spread currently
        // selected in the strip.
        goEdit(fancyCoverFlowMain.getSelectedItemPosition());
    }

    /**
     * Skips the dialog and uploads at once if the user earlier chose not to see it again.
     * Otherwise the notice text depends on whether the device is on Wi-Fi, and dismissing the
     * dialog stores the checkbox choice and uploads only if the user confirmed.
     */
    private void showOrderDlg(){
        Context context = this;

        if(Utils.isNoMoreShow(this, GlobalConst.NO_MORE_SHOW_DESIGNBOOK_ORDER)){
            goToUpload();
        } else {

            AlertDlg dlg = null;
            if( Utils.isConnectedOnWifi(context) ) {
                dlg = new AlertDlg(context, R.string.lbl_photobook_order, R.string.notice_photobook_wifi_yes, R.string.btn_verify, R.string.btn_cancel, true, false);
            } else {
                dlg = new AlertDlg(context, R.string.lbl_photobook_order, R.string.notice_photobook_wifi_no, R.string.btn_verify, R.string.btn_cancel, true, true);
            }

            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AlertDlg dlg1 = (AlertDlg)dialogInterface;
                    Utils.setNoMoreShow(AlbumBunHalPreviewActivity.this, GlobalConst.NO_MORE_SHOW_DESIGNBOOK_ORDER, dlg1.m_bNoMoreShow);

                    if(dlg1.m_bResult){
                        goToUpload();
                    }
                }
            });

            dlg.show();
        }
    }

    /**
     * The upload activity is started and this preview finishes, so back from there does not return
     * here.
     */
    private void goToUpload(){

        Intent intent = new Intent(this, AlbumBunHalUploadProgressActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the editor marked as coming from the manage flow, with the spread index to select,
     * and finishes this preview.
     */
    private void goEdit(int nSel){
        Intent intent = new Intent(this, AlbumBunHalEditActivity.class);
        intent.putExtra("key_which_type", TYPE_FROM_MANAGEACTIVITY);
        intent.putExtra("key_sel_index", nSel);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.txtBtnTopLeft:
                goEdit(fancyCoverFlowMain.getSelectedItemPosition());
                break;
            case R.id.txtBtnTopRight:
                // Ordering is blocked while any image slot is empty; confirming the notice jumps
                // to the editor at the first incomplete spread instead of ordering.
                int nEmptyPage = getCheckEmptyImage();
                if(nEmptyPage > -1){
                    AlertDlg dlg = new AlertDlg(this, R.string.lbl_photobook_edit, R.string.notice_photobook_have_empty_page, R.string.btn_verify, R.string.btn_cancel, false);

                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if(((AlertDlg)dialogInterface).m_bResult){
                                goEdit(nEmptyPage);
                            }
                        }
                    });

                    dlg.show();
                }
                else {
                    showOrderDlg();
                }
                break;

            case R.id.txtBtnTopRight1:
                // Checks that the external camera app package is installed before sending it the
                // collected image paths; any failure to start it is silently ignored.
                if(Utils.isInstalledApplication(this, "com.lguplus.pluscamera")){
                    try {
                        Intent intent = null;

                        intent = new Intent("com.lguplus.pluscamera.moviediary");
                        intent.putExtra("photodata", arrImageMovie);
                        startActivity(intent);
                    }
                    catch(Exception exc) {
                    }
                }
                else {
                    // If the app is missing, asks whether to install it. "Yes" opens its store
                    // page with the market scheme and falls back to the web store page when no app
                    // handles that scheme; "No" does nothing.
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    alert_confirm.setMessage("U+Camera앱을 설치 하시겠습니까?").setCancelable(false).setPositiveButton("네",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.pluscamera")));
                                    } catch (ActivityNotFoundException exc ) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lguplus.pluscamera")));
                                    }
                                }
                            }).setNegativeButton("아니요",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = alert_confirm.create();
                    alert.show();
                }
                break;
        }
    }
}
