/*
 * Lets the user pick device photos to fill the image slots of a photo book or, in single-select
 * mode, pick one photo and return it as the activity result. Browsing fragments are swapped into
 * frameContainer, while overridden BaseGalleryActivity callbacks such as addPhoto, removeOneSelect
 * and checkAddAvailable change the selection. Each selection is written into two structures kept
 * in step: the shared flat slot list AlbumContents.arrBunHalFiles, and arrayBook, the pages
 * MainAdapter shows in a horizontal RecyclerView. getPageByListIndex and getPositionByListIndex
 * map a flat slot index to a page and a slot within it, so both structures must list slots in the
 * same order.
 */
package com.alleno.photo.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseGalleryActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.Utils;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.gallery.GalleryAllFrament;
import com.alleno.photo.gallery.GalleryDaysFrament;
import com.alleno.photo.gallery.GalleryFolderFrament;
import com.alleno.photo.gallery.GalleryFolderImageFrament;
import com.alleno.photo.gallery.GalleryMonthImageFrament;
import com.alleno.photo.gallery.GalleryMonthsFrament;
import com.alleno.photo.gallery.utils.GalleryFolderData;
import com.alleno.photo.gallery.utils.GalleryGlobalData;
import com.alleno.photo.gallery.utils.GallerySelectData;
import com.alleno.photo.utils.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The activity is the click listener for the back and confirm buttons, the four tabs and the
 * select-all box, so one onClick dispatches on the view id. onClick also handles R.id.imgThumb
 * views, reading a GalleryFolderData from their tag.
 */
@TargetApi(13)
public class AlbumGalleryActivity extends BaseGalleryActivity implements View.OnClickListener{

    public static final int SUBFRAME_WIDTH = 160;

    /**
     * The application object cast to GlobalStat. It supplies the book info and the cover,
     * prologue, epilogue and content templates that loadData, addPage and removeEmptyPage read.
     */
    private GlobalStat globalStat;
    LinearLayout mLayoutTabBanner;
    RecyclerView mListView;
    /**
     * Created on the first setAdapter call and reused after that. It stays null in single-select
     * mode, because onCreate reaches setSelectData, and so loadData, only in multi-select mode.
     */
    MainAdapter mSelAdapter;
    int mKind;
    /**
     * Read from the nextmethod extra. In single-select mode the values 1, 2 and 3 make
     * onBackPressed do nothing on the top-level screens.
     */
    int mNextMethod;
    /**
     * Select-all box. onClick forwards its state to the current image-list fragment, and
     * setAllCheckbox sets it from outside without going through onClick.
     */
    public CheckBox mSelectAll;
    /**
     * Passed on unchanged, together with m_nSalerate, to the edit activity that SaveAndGoAlbum
     * starts.
     */
    int m_nTidx;
    int m_nSalerate;

    TextView mTvAll;
    /**
     * Origin of the request, WHERE_ALBUM unless the extra says otherwise. It picks the item
     * layouts, shadow drawables and page rendering in MainAdapter, the limit checks in
     * checkAddAvailable and the edit activity started by SaveAndGoAlbum.
     */
    private int m_nFromWhere;

    /**
     * Thumbnail size of a content page in pixels, set by setSize. MainAdapter copies these values
     * into its own fields when it is constructed, so they must be set before the first setAdapter
     * call.
     */
    private int m_nMainItemWidth, m_nMainItemHeight;
    /**
     * Thumbnail size of a cover page. setSize gives it the same values as a content page.
     */
    private int m_nMainCoverWidth, m_nMainCoverHeight;
    FrameLayout mFrameContainer;
    RelativeLayout mLayoutBack;
    boolean mOneSelect = false;
    /**
     * Fragment last placed in frameContainer. removeOneSelect and the select-all handling check
     * its concrete type before calling into it.
     */
    Fragment mCurrentView = null;
    /**
     * Flat index in AlbumContents.arrBunHalFiles of the slot that addPhoto filled last;
     * refreshList marks that entry and scrolls to its page. It starts from the current extra, or
     * -1 when the extra is absent.
     */
    public int mSelPosition = -1;
    /**
     * Copied into AlbumContents.m_nSelType. The values 100 and 200 make onCreate call initData,
     * which resets the shared selection and sizes the thumbnails.
     */
    private int m_nSelType = 0;
    private int m_nAlbumTemplateIndex = 0;
    private String m_strAlbumName;
    private DisplayImageOptions options;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Book dimensions, page limits and added-page count. Each change to the page count stores it
     * back with setBunhalSelectBookInfo after clearing m_strBunhalSelectPhotoBookInfo.
     */
    private GlobalStat.SelectPhotoBookInfo curBookInfo;
    private int m_nPaddingSelect_sub = 2;
    /**
     * One AlbumPageItem per RecyclerView position, built by loadData. addPage inserts content
     * pages before the last three entries, and deleteLatest3Pages and removeEmptyPage take pages
     * out.
     */
    private ArrayList<AlbumPageItem> arrayBook = new ArrayList<>();
    /**
     * checkPageDelete returns false while arrayBook holds this many pages or fewer, so the book is
     * not trimmed at or below this count.
     */
    private int m_nMinPageCount = 28;

    public static final int TYPE_IMG_SUB = 1;
    public static final int TYPE_IMG_MAIN = 2;
    public static final int TYPE_IMG_PREVIEW = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: display sizes, then views and extras, then application
        // state. initData must come before setSelectData, because setSize has to fill the
        // thumbnail sizes before loadData creates MainAdapter.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor exists only from API 21 on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.color_status_bar));
        }
        setContentView(R.layout.activity_album_gallery);
        getDisplaySize();

        findViewById(R.id.imgBtnBack).setOnClickListener(this);
        findViewById(R.id.txtBtnRight).setOnClickListener(this);
        mListView = (RecyclerView) findViewById(R.id.listSelectImages);
        mLayoutBack = (RelativeLayout) findViewById(R.id.layoutBack);
        mFrameContainer = (FrameLayout) findViewById(R.id.frameContainer);
        mLayoutTabBanner = (LinearLayout) findViewById(R.id.layoutTabBanner);
        mSelectAll = (CheckBox) findViewById(R.id.chkAll);
        mTvAll = (TextView) findViewById(R.id.tvAll);
        // In single-select mode the first photo picked is returned as the result instead of being
        // placed in the book.
        mOneSelect = getIntent().getBooleanExtra("key_one_select", false);
        mNextMethod = getIntent().getIntExtra("nextmethod", 0);
        mKind = getIntent().getIntExtra("kind", 0);
        mSelPosition = getIntent().getIntExtra("current", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nSalerate = getIntent().getIntExtra("key_salerate", 0);
        m_nSelType = getIntent().getIntExtra("key_which_type", 0);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_ALBUM);
        // curBookInfo is read once here. deleteLatest3Pages later updates it and stores it back
        // into the application.
        globalStat = (GlobalStat) this.getApplication();
        curBookInfo = globalStat.getBunhalSelectBookInfo();

        // The image loader caches loaded images both in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        AlbumContents.m_nSelType = m_nSelType;

        // Single-select mode hides the bottom page strip and never builds arrayBook. Multi-select
        // mode shows the strip and loads the book.
        if (mOneSelect) {
            this.findViewById(R.id.layoutBottomBanner).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.layoutBottomBanner).setVisibility(View.VISIBLE);
            // Only these two selection types reset the shared selection and compute thumbnail
            // sizes. For other types m_nMainItemWidth and the related sizes stay 0.
            if (m_nSelType == 100 || m_nSelType == 200){
                m_nAlbumTemplateIndex = getIntent().getIntExtra("ALBUM_TEMPLATE_INDEX", 0);
                m_strAlbumName = getIntent().getStringExtra("ALBUM_NAME");
                initData(m_nSelType);
            }
            setSelectData();
        }

        // The activity finishes itself when this action is broadcast, and onDestroy unregisters
        // the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.inity.lguplusprint.photobook_upload_finished");
        registerReceiver(myReceiver, filter);
        // The gallery starts on the folder tab.
        setTabButtons();
        showFolders();
        mSelectAll.setOnClickListener(this);
    }

    /**
     * Page thumbnails are 135 dp high and as wide as the book's aspect ratio gives. Taking the
     * converted height as 270 px and a book of 2000 by 1000, the width is 270 / 1000 * 2000 = 540.
     * The float cast keeps 270 / 1000 from truncating to 0.
     */
    private void setSize() {
        int convertDipToPixels = Utils.convertDipToPixels(this,135);
        m_nMainItemWidth = (int) (convertDipToPixels / (float)curBookInfo.getHeight() * curBookInfo.getWidth());
        m_nMainItemHeight = convertDipToPixels;
        m_nMainCoverWidth = (int) (convertDipToPixels / (float)curBookInfo.getHeight() * curBookInfo.getWidth());
        m_nMainCoverHeight = convertDipToPixels;
    }

    /**
     * Empties the shared selection lists and counters before a new book starts, then sets how many
     * photos may still be chosen: 81 for type 100, m_nMaxImageCount_bunhal for type 200, and
     * unchanged for any other value.
     */
    private void initData(int albumType) {
        AlbumContents.albumFiles.clear();
        AlbumContents.albumDirs.clear();
        AlbumContents.selectedFiles.clear();
        AlbumContents.m_nSelectedPhotoCnt = 0;

        if (albumType == 100) {
            AlbumContents.m_nRemainPhotoCnt = 81;
        } else if (albumType == 200) {
            AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;
        }

        setSize();
    }

    private void setTabButtons() {
        findViewById(R.id.tabFolder).setOnClickListener(this);
        findViewById(R.id.tabAll).setOnClickListener(this);
        findViewById(R.id.tabMonth).setOnClickListener(this);
        findViewById(R.id.tabDay).setOnClickListener(this);
    }

    /**
     * Marks one tab as selected and clears the others. The index follows the order folder 0, all
     * 1, month 2, day 3, which matches what the show methods pass.
     */
    private void setTab(int selnum) {
        int[] nTab = {R.id.tabFolder, R.id.tabAll, R.id.tabMonth, R.id.tabDay};
        for (int cur = 0; cur < nTab.length; cur++) {
            if (cur == selnum) {
                findViewById(nTab[cur]).setSelected(true);
            } else {
                findViewById(nTab[cur]).setSelected(false);
            }
        }

    }

    /**
     * mScreenNo 1 is a folder's image list and 21 a month's image list, so back returns to the
     * folder or month overview. Anywhere else back finishes the activity, except in single-select
     * mode with nextmethod 1, 2 or 3, where it is ignored.
     */
    @Override
    public void onBackPressed() {
        if (mScreenNo == 1) {
            showFolders();
        } else if (mScreenNo == 21) {
            showMonths();
        } else {
            if (mOneSelect) {
                if (mNextMethod == 1 || mNextMethod == 2 || mNextMethod == 3) {

                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Every show method follows the same steps. It replaces the fragment in frameContainer and
     * runs the transaction at once with executePendingTransactions, so the fragment is attached
     * before the fields change. It then records the fragment in mCurrentView and sets mScreenNo.
     * The all-images screen is number 10 and shows the select-all box.
     */
    public void showAllImages() {
        mLayoutTabBanner.setVisibility(View.VISIBLE);
        if (mCurrentView != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentView);
            mCurrentView = null;
        }
        setTab(1);
        GalleryAllFrament df = new GalleryAllFrament();
        // replace swaps out whatever fragment frameContainer holds, so the earlier fragment does
        // not stay stacked under the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, df).commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentView = df;
        mScreenNo = 10;
        mSelectAll.setVisibility(View.VISIBLE);
        mTvAll.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.txtFolderName)).setText("");
    }

    /**
     * Folder overview, screen 0. Select-all is hidden because onClick handles it only for the
     * folder-image and all-image fragments.
     */
    public void showFolders() {
        mLayoutTabBanner.setVisibility(View.VISIBLE);
        if (mCurrentView != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentView);
            mCurrentView = null;
        }
        setTab(0);
        GalleryFolderFrament df = new GalleryFolderFrament();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, df).commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentView = df;
        mScreenNo = 0;
        mSelectAll.setVisibility(View.INVISIBLE);
        mTvAll.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.txtFolderName)).setText("");
    }

    /**
     * Stores the chosen folder id and name on the activity before creating the folder-image
     * fragment (screen 1), and shows the name in the header.
     */
    public void showImagesOfFolder(String folderid, String foldername) {
        this.mSelFolder = folderid;
        this.mSelFolderName = foldername;
        mLayoutTabBanner.setVisibility(View.VISIBLE);
        if (mCurrentView != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentView);
            mCurrentView = null;
        }
        setTab(0);
        GalleryFolderImageFrament df = new GalleryFolderImageFrament();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, df).commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentView = df;
        mScreenNo = 1;
        mSelectAll.setVisibility(View.VISIBLE);
        mTvAll.setVisibility(View.VISIBLE);
        String str = this.getResources().getString(R.string.select_folder);
        str = String.format(str, this.mSelFolderName);
        // Names longer than six characters are cut to six plus an ellipsis before formatting, so
        // Camera Roll becomes Camera... in the header.
        if (mSelFolderName.length() > 6)
            str = String.format(this.getResources().getString(R.string.select_folder), this.mSelFolderName.substring(0, 6) + "...");
        ((TextView) findViewById(R.id.txtFolderName)).setText(Html.fromHtml(str));
    }

    /**
     * Day overview, screen 30, with select-all hidden.
     */
    public void showDays() {
        mLayoutTabBanner.setVisibility(View.VISIBLE);
        if (mCurrentView != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentView);
            mCurrentView = null;
        }
        setTab(3);
        GalleryDaysFrament df = new GalleryDaysFrament();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, df).commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentView = df;
        mScreenNo = 30;
        mSelectAll.setVisibility(View.INVISIBLE);
        mTvAll.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.txtFolderName)).setText("");
    }

    /**
     * Stores the year, month and day before creating the month-image fragment. Its screen number,
     * 21, makes back return to showMonths.
     */
    public void showImagesOfMonth(int year, int month, int day) {
        this.mSelYear = year;
        this.mSelMonth = month;
        this.mSelDay = day;
        mLayoutTabBanner.setVisibility(View.VISIBLE);
        if (mCurrentView != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentView);
            mCurrentView = null;
        }
        setTab(2);
        GalleryMonthImageFrament df = new GalleryMonthImageFrament();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, df).commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentView = df;
        mScreenNo = 21;
        mSelectAll.setVisibility(View.INVISIBLE);
        mTvAll.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txtFolderName)).setText("");
    }

    /**
     * Month overview, screen 20. It shares tab index 2 with the month-image list.
     */
    public void showMonths() {
        mLayoutTabBanner.setVisibility(View.VISIBLE);
        if (mCurrentView != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentView);
            mCurrentView = null;
        }
        setTab(2);
        GalleryMonthsFrament df = new GalleryMonthsFrament();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, df).commit();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentView = df;
        mScreenNo = 20;
        mSelectAll.setVisibility(View.INVISIBLE);
        mTvAll.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.txtFolderName)).setText("");
    }

    /**
     * Derives grid sizes from the screen width: four cells separated by three 3 dp gaps. On a 1080
     * px wide screen where 3 dp is 9 px, CELL_SIZE is (1080 - 27) / 4 = 263.
     */
    private void getDisplaySize() {
        SCREEN_WIDTH = (int) CommonUtils.getDisplaySize(this).x;
        MARGIN_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        CELL_SIZE = (SCREEN_WIDTH - MARGIN_SIZE * 3) / 4;
        // Selection thumbnails use a fixed 9 dp margin and an 83 dp size, which replace the field
        // defaults of 11.
        SELECT_CELL_IMAGE_MARGINSIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9,
                getResources().getDisplayMetrics());
        SELECT_CELL_IMAGE_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 83,
                getResources().getDisplayMetrics());
    }

    /**
     * Screen number set by each show method: 0 folders, 1 folder images, 10 all images, 20 months,
     * 21 month images, 30 days. onBackPressed reads it.
     */
    int mScreenNo = 0;
    int SCREEN_WIDTH = 0;
    int MARGIN_SIZE = 0;
    int CELL_SIZE = 0;
    int SELECT_CELL_IMAGE_MARGINSIZE = 11;
    int SELECT_CELL_IMAGE_SIZE = 11;

    /**
     * Multi-select entry point from onCreate; it only delegates to loadData.
     */
    private void setSelectData() {
        loadData();
    }

    /**
     * The first call creates the adapter with a horizontal layout manager. Later calls only notify
     * it, so changes to arrayBook show up either way.
     */
    private void setAdapter() {
        if (mSelAdapter == null) {
            mSelAdapter = new MainAdapter();
            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            layout.setItemPrefetchEnabled(true);
            mListView.setLayoutManager(layout);
            mListView.setAdapter(mSelAdapter);
        } else {
            mSelAdapter.notifyDataSetChanged();
        }

    }

    private void moveToSelectItem(int pos) {
        int nMoveIndex = 0;
        nMoveIndex = getPageByListIndex(pos) * m_nMainItemWidth;
        if (nMoveIndex == 0)
            return;
    }

    /**
     * Clears the isSelected flag on every entry of GalleryGlobalData.stSelectedFiles. It sets the
     * flag again on the entry at idx when idx is below the size, so at most one entry stays
     * highlighted.
     */
    public void setSelectItem(int idx) {
        for (int i = 0; i < GalleryGlobalData.stSelectedFiles.size(); i++) {
            GalleryGlobalData.stSelectedFiles.get(i).isSelected = false;
        }
        if (GalleryGlobalData.stSelectedFiles.size() > idx) {
            GalleryGlobalData.stSelectedFiles.get(idx).isSelected = true;
        }
    }

    /**
     * Walks the pages, subtracting each page's slot count until the index falls inside a page.
     * With slot counts 1, 0, 2, 3, index 2 passes page 0 (1 left), passes page 1 because 1 >= 0,
     * and stops on page 2. Pages without slots are always passed, and an index past the last slot
     * yields arrayBook.size().
     */
    private int getPageByListIndex(int listIndex) {
        int curPage = 0;
        for (int i = 0; i < arrayBook.size(); i++) {
            AlbumPageItem albumPageItem = arrayBook.get(i);
            if (listIndex >= albumPageItem.getPageImageList().size()) {
                listIndex -= albumPageItem.getPageImageList().size();
                curPage++;
            } else {
                break;
            }
        }
        return curPage;
    }

    /**
     * Same walk as getPageByListIndex, but it returns the offset left inside the page. For slot
     * counts 1, 0, 2, 3 and index 2 it returns 1, the second slot of page 2.
     */
    private int getPositionByListIndex(int listIndex) {
        for (int i = 0; i < arrayBook.size(); i++) {
            AlbumPageItem albumPageItem = arrayBook.get(i);
            if (listIndex >= albumPageItem.getPageImageList().size()) {
                listIndex -= albumPageItem.getPageImageList().size();
            } else {
                break;
            }
        }
        return listIndex;
    }

    /**
     * Puts the picked photo into the first empty slot. When every slot is full and the flat list
     * is below m_nMaxImageCount_bunhal, addPage adds two content pages and the search runs again.
     * At the limit, or when addPage added nothing, the photo is dropped.
     */
    @Override
    public void addPhotoToListAnimation(final Rect myImageview_location, Bitmap bmp, long id, String localpath, String folderid) {
        if (!mOneSelect) {
            int index = -1;
            for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                if (!info.haveImage()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                if (AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
                    return;
                }
                int nOldPageCount = AlbumContents.arrBunHalFiles.size();
                mSelAdapter.addPage();
                for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                    AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                    if (!info.haveImage()) {
                        index = i;
                        break;
                    }
                }
            }
            if (index == -1)
                return;

            // The flat slot and the matching page slot are updated the same way so the two
            // structures stay in step. deleteTrimInfo drops any earlier crop before
            // setRectToAllImageInPage computes a centered one for the new photo.
            AlbumContents.arrBunHalFiles.get(index).setHaveImage(true);
            AlbumContents.arrBunHalFiles.get(index).m_lLocalThumbId = id;
            AlbumContents.arrBunHalFiles.get(index).m_strLocalPath = localpath;
            AlbumContents.arrBunHalFiles.get(index).m_strFullPath = localpath;
            AlbumContents.arrBunHalFiles.get(index).m_strFolderId = folderid;
            // add to book
            int curPage = getPageByListIndex(index);
            int curPosition = getPositionByListIndex(index);
            arrayBook.get(curPage).getPageImageList().get(curPosition).setHaveImage(true);
            arrayBook.get(curPage).getPageImageList().get(curPosition).setLocalPath(localpath);
            arrayBook.get(curPage).getPageImageList().get(curPosition).m_strFullPath = localpath;
            arrayBook.get(curPage).getPageImageList().get(curPosition).deleteTrimInfo();
            setRectToAllImageInPage(curPage);
            // Highlights the new entry, redraws only its page, scrolls there and refreshes the
            // counter text.
            setSelectItem(index);

            mSelAdapter.notifyItemChanged(curPage);
            mListView.scrollToPosition(curPage);
            setTextState();
        } else {
            // Single-select: the photo's thumbnail id, folder id and path go back to the caller,
            // and the activity closes.
            Intent ii = new Intent();
            ii.putExtra("key_thumbid", id);
            ii.putExtra("key_folderid", folderid);
            ii.putExtra("select_one_image_path", localpath);
            setResult(Activity.RESULT_OK, ii);
            finish();
        }
    }

    /**
     * Returns true only in multi-select mode when every slot already holds a photo and the flat
     * list is still below m_nMaxImageCount_bunhal. That is the case in which the next add calls
     * addPage.
     */
    public boolean isNextPageAddPage(final Rect myImageview_location, Bitmap bmp, long id, String localpath, String folderid) {
        if (mOneSelect) {
            return false;
        }

        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (!info.haveImage()) {
                return false;
            }
        }
        if (AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
            return false;
        }
        return true;
    }

    /**
     * Tells whether adding add more photos would go past the slots that exist. With 10 slots of
     * which 8 hold photos, add 3 gives 11 > 10 and returns true; add 2 gives 10 and returns false.
     */
    public boolean isAddPage(int add) {
        int nCount = 0;
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (info.haveImage()) {
                nCount++;
            }
        }
        nCount += add;
        if (nCount > AlbumContents.arrBunHalFiles.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills slots the same way as addPhotoToListAnimation, with three differences. It shows a
     * toast before addPage while the slot count is at or below m_nMinImageCount_bunhal. It records
     * the filled slot in mSelPosition for refreshList. It redraws through setAdapter at the end
     * instead of a single item change.
     */
    @Override
    public void addPhoto(long id, String localpath, String folderid) {
        if (!mOneSelect) {
            int index = -1;
            for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                if (!info.haveImage()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                if (AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
                    return;
                }
                if (AlbumContents.arrBunHalFiles.size() <= AlbumContents.m_nMinImageCount_bunhal) {
                    Toast.makeText(this, R.string.added_photobookpage, Toast.LENGTH_LONG).show();
                }
                mSelAdapter.addPage();
                for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                    AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                    if (!info.haveImage()) {
                        index = i;
                        break;
                    }
                }
            }
            if (index == -1)
                return;
            AlbumContents.arrBunHalFiles.get(index).setHaveImage(true);
            AlbumContents.arrBunHalFiles.get(index).m_lLocalThumbId = id;
            AlbumContents.arrBunHalFiles.get(index).m_strLocalPath = localpath;
            AlbumContents.arrBunHalFiles.get(index).m_strFullPath = localpath;
            AlbumContents.arrBunHalFiles.get(index).m_strFolderId = folderid;
            //update main_adapter
            mSelPosition = index;
            int pageIndex = getPageByListIndex(index);
            int positionIndex = getPositionByListIndex(index);
            arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setHaveImage(true);
            arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setLocalPath(localpath);
            arrayBook.get(pageIndex).getPageImageList().get(positionIndex).m_strFullPath = localpath;
            arrayBook.get(pageIndex).getPageImageList().get(positionIndex).deleteTrimInfo();
            setRectToAllImageInPage(pageIndex);
        } else {
            Intent ii = new Intent();
            ii.putExtra("key_thumbid", id);
            ii.putExtra("key_folderid", folderid);
            ii.putExtra("select_one_image_path", localpath);
            setResult(Activity.RESULT_OK, ii);
            finish();
        }
        // Runs on both branches. In multi-select mode it notifies the existing adapter of the
        // whole data set.
        setAdapter();
    }

    /**
     * Highlights the slot from the last addPhoto, redraws all pages and scrolls to the page that
     * holds it.
     */
    @Override
    public void refreshList() {
        setSelectItem(mSelPosition);
        mSelAdapter.notifyDataSetChanged();
        mListView.scrollToPosition(getPageByListIndex(mSelPosition));
        setTextState();
    }

    /**
     * Empties the slot holding the photo with thumbnail id id in both structures, then may shrink
     * the book. checkPageDelete decides whether deleteLatest3Pages runs, and removeEmptyPage may
     * drop empty spreads in steps of five. The current fragment is told to deselect the photo too;
     * only the folder overview receives localpath.
     */
    @Override
    public void removeOneSelect(long id, String localpath) {
        boolean pageChanged = false;
        int pageIndex = 0;
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            // Slots are matched by thumbnail id only, so an id of 0 or below clears no slot, but
            // the rest of the method still runs.
            if (id > 0) {
                if (id == info.m_lLocalThumbId) {
                    info.m_lLocalThumbId = -1;
                    info.m_strLocalPath = "";
                    info.m_strFullPath = "";
                    info.setHaveImage(false);
                    // update main_adapter
                    pageIndex = getPageByListIndex(i);
                    int positionIndex = getPositionByListIndex(i);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setHaveImage(false);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setLocalPath("");
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).m_strFullPath = "";
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).deleteTrimInfo();
                    setSelectItem(i);
                    pageChanged = checkPageDelete(pageIndex);
                    break;
                }
            }
        }

        if (pageChanged) {
            deleteLatest3Pages();
        }

        mSelAdapter.removeEmptyPage();

        if (mCurrentView != null) {
            if (mCurrentView instanceof GalleryFolderFrament) {
                ((GalleryFolderFrament) mCurrentView).removeSelectedOneFile(localpath);
            } else if (mCurrentView instanceof GalleryFolderImageFrament) {
                ((GalleryFolderImageFrament) mCurrentView).deselectOne(id);
            } else if (mCurrentView instanceof GalleryAllFrament) {
                ((GalleryAllFrament) mCurrentView).deselectOne(id);
            } else if (mCurrentView instanceof GalleryMonthImageFrament) {
                ((GalleryMonthImageFrament) mCurrentView).deselectOne(id);
            } else if (mCurrentView instanceof GalleryDaysFrament) {
                ((GalleryDaysFrament) mCurrentView).deselectOne(id);
            }
        }
        setTextState();

        // When no pages were removed, the list scrolls to the page before the changed one, or to
        // page 0. deleteLatest3Pages does its own scrolling.
        if (!pageChanged) {
            if (pageIndex != 0) {
                mListView.scrollToPosition(pageIndex - 1);
            } else {
                mListView.scrollToPosition(pageIndex);
            }
        }
    }

    /**
     * Decides whether the last pages can go after a removal. In the layout loadData builds with
     * prologue and epilogue pages, index size-3 is the epilogue page with photos and size-4 and
     * size-5 are the last two content pages. It needs more than m_nMinPageCount pages, the emptied
     * page within the last five, no photos on pages size-3 and size-4, and at most one photo on
     * page size-5.
     */
    private boolean checkPageDelete(int pageIndex) {
        if (arrayBook.size() <= m_nMinPageCount) {
            return false;
        }

        // A removal on an earlier page never shrinks the book.
        if (!(pageIndex >= arrayBook.size() - 5)) {
            return false;
        }

        for (int i = 0; i < arrayBook.get(arrayBook.size() - 3).getPageImageList().size(); i++) {
            if (arrayBook.get(arrayBook.size() - 3).getPageImageList().get(i).haveImage()) {
                return false;
            }
        }
        for (int i = 0; i < arrayBook.get(arrayBook.size() - 4).getPageImageList().size(); i++) {
            if (arrayBook.get(arrayBook.size() - 4).getPageImageList().get(i).haveImage()) {
                return false;
            }
        }
        int nCount = 0;
        for (int i = 0; i < arrayBook.get(arrayBook.size() - 5).getPageImageList().size(); i++) {
            if (arrayBook.get(arrayBook.size() - 5).getPageImageList().get(i).haveImage()) {
                nCount++;
            }
        }
        if (nCount <= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes two pages near the end once checkPageDelete has approved it, keeping at most one
     * photo, which moves onto the epilogue page. It trims the flat list first, because
     * getPageByListIndex still needs the old page layout. It then removes the pages, writes the
     * kept photo into the page that remains, lowers the added-page count by 2 and stores the book
     * info.
     */
    private void deleteLatest3Pages() {
        // A fresh item whose haveImage stays false unless the loop below finds a photo.
        AlbumImageItem latestImage = new AlbumImageItem();
        // Keeps the first image of the last page (among the last three) that has one
        for (int i = arrayBook.size() - 5; i <= (arrayBook.size() - 3); i++) {
            for (int j = 0; j < arrayBook.get(i).getPageImageList().size(); j++) {
                if (arrayBook.get(i).getPageImageList().get(j).haveImage()) {
                    latestImage.m_lLocalThumbId = arrayBook.get(i).getPageImageList().get(j).m_lLocalThumbId;
                    latestImage.m_strExternalId = arrayBook.get(i).getPageImageList().get(j).m_strExternalId;
                    latestImage.m_nPageIndex = arrayBook.get(i).getPageImageList().get(j).m_nPageIndex;
                    latestImage.m_strLocalPath = arrayBook.get(i).getPageImageList().get(j).m_strLocalPath;
                    latestImage.m_strFullPath = arrayBook.get(i).getPageImageList().get(j).m_strFullPath;
                    latestImage.pageType = arrayBook.get(i).getPageImageList().get(j).pageType;
                    latestImage.pageNum = arrayBook.get(i).getPageImageList().get(j).pageNum;
                    latestImage.pageNumTemp = arrayBook.get(i).getPageImageList().get(j).pageNumTemp;
                    latestImage.posType = arrayBook.get(i).getPageImageList().get(j).posType;
                    latestImage.haveImage = arrayBook.get(i).getPageImageList().get(j).haveImage;
                    latestImage.haveEdge = arrayBook.get(i).getPageImageList().get(j).haveEdge;
                    latestImage.imageNum = arrayBook.get(i).getPageImageList().get(j).imageNum;
                    latestImage.x = arrayBook.get(i).getPageImageList().get(j).x;
                    latestImage.y = arrayBook.get(i).getPageImageList().get(j).y;
                    latestImage.w = arrayBook.get(i).getPageImageList().get(j).w;
                    latestImage.h = arrayBook.get(i).getPageImageList().get(j).h;
                    latestImage.setTrimX(arrayBook.get(i).getPageImageList().get(j).getTrimX());
                    latestImage.setTrimY(arrayBook.get(i).getPageImageList().get(j).getTrimY());
                    latestImage.setTrimWidth(arrayBook.get(i).getPageImageList().get(j).getTrimWidth());
                    latestImage.setTrimHeight(arrayBook.get(i).getPageImageList().get(j).getTrimHeight());
                    latestImage.isTrimming = arrayBook.get(i).getPageImageList().get(j).isTrimming;
                    latestImage.rotation = arrayBook.get(i).getPageImageList().get(j).rotation;
                    latestImage.isSelect = arrayBook.get(i).getPageImageList().get(j).isSelect;
                    latestImage.m_bOk = arrayBook.get(i).getPageImageList().get(j).m_bOk;
                    break;
                }
            }
        }
        // Empty slots whose page is among the last five are dropped. Because the list shrinks
        // while arrayBook is unchanged, the page is recomputed for each index. i-- keeps the loop
        // from skipping the entry that moves into the removed place. The epilogue page stays, so
        // its empty slots stay too, but for the first one when the kept image takes its place.
        boolean bEpilSlotFree = latestImage.haveImage();
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            int curPage = getPageByListIndex(i);
            if (!info.haveImage() && curPage >= arrayBook.size() - 5 && (info.getPageType() != 4 || bEpilSlotFree)) {
                bEpilSlotFree &= info.getPageType() != 4;
                AlbumContents.arrBunHalFiles.remove(i);
                i--;
            }
        }
        // The kept photo's flat slot is relabelled as an epilogue slot (page type 4), and its
        // index is remembered for highlighting.
        int destIndex = 0;
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (latestImage.haveImage() && latestImage.m_strLocalPath.equals(info.m_strLocalPath)) {
                destIndex = i;
                AlbumContents.arrBunHalFiles.get(i).setPageType(4);
                break;
            }
        }

        // delete latest 3 pages
        arrayBook.remove(arrayBook.size() - 5);
        // After the first removal the list is one shorter, so this removes the page that was at
        // size-4 before. With 40 pages, index 35 goes, then index 35 again (originally 36), and
        // nPageIndexDest is 38 - 3 = 35, which was page 37.
        arrayBook.remove(arrayBook.size() - 4);
        int nPageIndexDest = arrayBook.size() - 3;
        // When an image was kept, it is written into slot 0 of the remaining page. That page must
        // have at least one slot.
        if (latestImage.haveImage()) {
            arrayBook.get(nPageIndexDest).getPageImageList().get(0).setHaveImage(true);
            arrayBook.get(nPageIndexDest).getPageImageList().get(0).setLocalPath(latestImage.m_strLocalPath);
            arrayBook.get(nPageIndexDest).getPageImageList().get(0).m_strFullPath = latestImage.m_strFullPath;
            arrayBook.get(nPageIndexDest).getPageImageList().get(0).setPageType(4);
            arrayBook.get(nPageIndexDest).getPageImageList().get(0).deleteTrimInfo();
        }
        // Two pages were removed, so the shared added-page count drops by 2 before the book info
        // is stored again.
        AlbumContents.m_nAddPages_bunhal -= 2;
        curBookInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
        globalStat.m_strBunhalSelectPhotoBookInfo = null;
        globalStat.setBunhalSelectBookInfo(curBookInfo);

        // Computes the crop for the page that received the kept photo, then highlights its flat
        // slot and redraws only that page.
        setRectToAllImageInPage(nPageIndexDest);
        setSelectItem(destIndex);

        mSelAdapter.notifyItemChanged(nPageIndexDest);
        mListView.scrollToPosition(nPageIndexDest);
    }

    /**
     * Returns the 1-based position of the slot holding the photo, or -1 when no slot holds it. A
     * positive thumbnail id is matched by id; otherwise the local path is compared.
     */
    @Override
    public int getPosForItem(long thumbId, String localPath) {
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (thumbId > 0) {
                if (thumbId == info.m_lLocalThumbId) {
                    return i + 1;
                }
            } else {
                if (localPath.equals(info.m_strLocalPath)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a code for whether a photo can be added. A photo already in a slot gives 0 in
     * single-select mode and 2 otherwise. When no slot is empty and the flat list is at
     * m_nMaxImageCount_bunhal, single-select gives 1, while multi-select shows a toast and gives
     * 0. Every other case gives 1.
     */
    @Override
    public int checkAddAvailable(long id) {
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (info.m_lLocalThumbId == id) {
                if (mOneSelect) {
                    return 0;
                } else {
                    return 2;
                }
            }
        }
        int index = -1;
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (!info.haveImage()) {
                index = i;
                break;
            }
        }
        // Both origins apply the same limit check. Any other origin skips the check and returns 1.
        if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
            if (index == -1) {
                if (AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
                    if (mOneSelect) {
                        return 1;
                    } else {
                        Toast.makeText(this, getString(R.string.finish_selection), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                }
            }
        } else if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
            if (index == -1) {
                if (AlbumContents.arrBunHalFiles.size() >= AlbumContents.m_nMaxImageCount_bunhal) {
                    if (mOneSelect) {
                        return 1;
                    } else {
                        Toast.makeText(this, getString(R.string.finish_selection), Toast.LENGTH_SHORT).show();
                        return 0;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Shows the filled slots against the total slots through the select_comment_atleast format.
     * With 12 of 40 slots filled it formats 12 and 40.
     */
    public void setTextState() {
        String strFormat = getResources().getString(R.string.select_comment_atleast);
        int count = 0;
        for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
            AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
            if (info.haveImage()) {
                count++;
            }
        }
        String strTmp = String.format(strFormat, count, AlbumContents.arrBunHalFiles.size());
        ((TextView) findViewById(R.id.txtGallerySelect)).setText(Html.fromHtml(strTmp));
    }

    /**
     * Copies the print list into GalleryGlobalData.stSelectedFiles, then rebuilds arrayBook from
     * the shared flat slot list and draws the strip. The page count is 8 plus min pages plus added
     * pages with prologue and epilogue pages, or 4 plus them without; the first and last indices
     * are skipped. For minPage 20 and no added pages, 28 indices give 26 pages: cover, two
     * prologue pages, 20 content pages, two epilogue pages and the back cover.
     */
    private void loadData() {
        GalleryGlobalData.stSelectedFiles.clear();
        for (int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(i);
            GallerySelectData data = new GallerySelectData();
            data.filepath = printFile.m_strFullPath;
            data.thumbid = printFile.m_lThumbnailId;
            data.pos = i;
            GalleryGlobalData.stSelectedFiles.add(data);
        }
        if (GalleryGlobalData.stSelectedFiles.size() > 0) {
            moveToSelectItem(GalleryGlobalData.stSelectedFiles.size() - 1);
        }

        arrayBook.clear();
        int pageCount = 0;
        int minPage = globalStat.getBunhalSelectBookInfo().getMinPage();
        if (globalStat.getDesignTemplateHaveP_Epilog()) {
            pageCount = (4 * 2) + (minPage + curBookInfo.getAddPage());
        } else {
            pageCount = (2 * 2) + (minPage + curBookInfo.getAddPage());
        }
        // An odd template count is cut by one so content pages cycle through left and right
        // templates in pairs. With 7 templates only 6 are used, and content page 10 takes template
        // 10 % 6 = 4.
        int nTemplateListSize = globalStat.getBunhalTemplatePageList().size();
        if (nTemplateListSize % 2 == 1) {
            nTemplateListSize = nTemplateListSize - 1;
        }
        for (int i = 0; i < pageCount; i++) {
            AlbumPageItem albumPageItem = new AlbumPageItem();
            if (globalStat.getDesignTemplateHaveP_Epilog()) {
                // Skipped indices add no page, so arrayBook position 0 is the cover and the last
                // position is the back cover.
                if (i == 0 || i == 0 + pageCount - 1) {
                    continue;
                } else if (i == 1) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
                    albumPageItem.setPageImageInfo(getImageArray(1, 1000));
                    albumPageItem.setPageType(1);
                } else if (i == 2) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
                    albumPageItem.getPageImageList().clear();
                    albumPageItem.setPageType(8);
                } else if (i == 3) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
                    albumPageItem.setPageImageInfo(getImageArray(2, 1100));
                    albumPageItem.setPageType(2);
                } else if (i == pageCount - 3 - 1) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
                    albumPageItem.setPageImageInfo(getImageArray(4, 1200));
                    albumPageItem.setPageType(4);
                } else if (i == pageCount - 2 - 1) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
                    albumPageItem.removePageImageArray();
                    albumPageItem.setPageType(9);
                } else if (i == pageCount - 1 - 1) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
                    albumPageItem.getPageImageList().clear();
                    albumPageItem.setPageType(5);
                } else {
                    // Content pages take the slots whose page number is i - 4, so the first
                    // content page has page number 0. Without prologue and epilogue pages the
                    // offset is 2.
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((i - 4) % nTemplateListSize));
                    albumPageItem.setPageImageInfo(getImageArray(3, i - 4));
                    albumPageItem.setPageType(3);
                }
            } else {
                if (i == 0 || i == 0 + pageCount - 1) {
                    continue;
                } else if (i == 1) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
                    albumPageItem.setPageImageInfo(getImageArray(1, 1000));
                    albumPageItem.setPageType(1);
                } else if (i == pageCount - 1 - 1) {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
                    albumPageItem.getPageImageList().clear();
                    albumPageItem.setPageType(5);
                } else {
                    albumPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((i - 2) % nTemplateListSize));
                    albumPageItem.setPageImageInfo(getImageArray(3, i - 2));
                    albumPageItem.setPageType(3);
                }
            }
            arrayBook.add(albumPageItem);
        }
        // Crops are computed for every filled slot before the adapter draws them.
        setRectToAllImage();
        setAdapter();
        setTextState();
    }

    /**
     * Collects the flat slots that belong to one page, in list order. Types 1, 2 and 4 select by
     * page type alone and ignore templateNum. Any other type selects content slots (page type 3)
     * whose page number equals templateNum.
     */
    public ArrayList<AlbumContents.BookPageImageInfo> getImageArray(int type, int templateNum) {
        ArrayList<AlbumContents.BookPageImageInfo> arrayImage = new ArrayList<>();
        if (type == 1) {
            for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                if (info.getPageType() == 1) {
                    arrayImage.add(info);
                }
            }
        } else if (type == 2) {
            for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                if (info.getPageType() == 2) {
                    arrayImage.add(info);
                }
            }
        } else if (type == 4) {
            for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                if (info.getPageType() == 4) {
                    arrayImage.add(info);
                }
            }
        } else {
            for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) {
                AlbumContents.BookPageImageInfo info = AlbumContents.arrBunHalFiles.get(i);
                if (info.getPageType() == 3 && info.getPageNum() == templateNum) {
                    arrayImage.add(info);
                }
            }
        }
        return arrayImage;
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        Log.e("Gallery", "onDestroy");
    }

    /**
     * Closes the gallery when the action registered in onCreate arrives. A null intent and any
     * other action are ignored.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if ("com.inity.lguplusprint.photobook_upload_finished".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Opens the edit activity that matches the origin, passing tidx, sale rate and origin with a
     * which-type of 1. Other origins open nothing. This method does not finish the gallery itself.
     */
    private void SaveAndGoAlbum() {
        if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
            Intent intent = new Intent(this, AlbumBunHalEditActivity.class);
            intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_salerate", m_nSalerate);
            intent.putExtra("key_which_type", 1);
            intent.putExtra("key_from_where", m_nFromWhere);
            startActivity(intent);
        } else
            if (m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK) {
                Intent intent = new Intent(this, AlbumSimpleEditActivity.class);
                intent.putExtra("key_tidx", m_nTidx);
                intent.putExtra("key_salerate", m_nSalerate);
                intent.putExtra("key_which_type", 1);
                intent.putExtra("key_from_where", m_nFromWhere);
                startActivity(intent);
            }
    }

    /**
     * Dispatches by view id. The confirm button returns result code 0 in single-select mode. In
     * multi-select mode it counts the empty slots, shows a toast with that number while any
     * remain, and opens the editor only when none are left.
     */
    @Override
    public void onClick(View vv) {
        if (vv.getId() == R.id.imgBtnBack) {
            onBackPressed();
        } else if (vv.getId() == R.id.txtBtnRight) {
            if (mOneSelect) {
                Intent ii = new Intent();
                setResult(0, ii);
                finish();
            } else {
                int count = 0;
                for (int ii = 0; ii < AlbumContents.arrBunHalFiles.size(); ii++) {
                    AlbumContents.BookPageImageInfo iem = AlbumContents.arrBunHalFiles.get(ii);
                    if (!iem.haveImage()) {
                        count++;
                    }
                }
                if (count > 0) {
                    Toast.makeText(this, "\uc0ac\uc9c4\uc744 " + String.valueOf(count) + "\uc7a5 \uc120\ud0dd\ud574\uc8fc\uc138\uc694", Toast.LENGTH_LONG).show();
                } else {
                    SaveAndGoAlbum();
                }
            }
        } else if (vv.getId() == R.id.tabFolder) {
            showFolders();
        } else if (vv.getId() == R.id.tabAll) {
            showAllImages();
        } else if (vv.getId() == R.id.tabMonth) {
            showMonths();
        } else if (vv.getId() == R.id.tabDay) {
            showDays();
        } else if (vv.getId() == R.id.imgThumb) {
            // Folder thumbnails carry their GalleryFolderData in the view tag. A folder with no
            // images does not open.
            GalleryFolderData data = (GalleryFolderData) vv.getTag();
            if (data.count > 0)
                showImagesOfFolder(data.folderid, data.name);
        } else if (vv.getId() == R.id.chkAll) {
            if (mSelectAll.isChecked()) {
                if(mCurrentView != null){
                    if (mCurrentView instanceof GalleryFolderImageFrament) {
                        // When selectAll returns false, the box is unchecked only while the flat
                        // list size plus one stays below the maximum. With a maximum of 100, 60
                        // slots give 61 < 100 and uncheck it, while 99 slots give 100 and leave it
                        // checked.
                        boolean ret = ((GalleryFolderImageFrament) mCurrentView).selectAll();
                        if (!ret) {
                            if ((AlbumContents.arrBunHalFiles.size() + 1) < AlbumContents.m_nMaxImageCount_bunhal)
                                mSelectAll.setChecked(false);
                        }
                    } else if (mCurrentView instanceof GalleryAllFrament) {
                        boolean ret = ((GalleryAllFrament) mCurrentView).selectAll();
                        if (!ret) {
                            if ((AlbumContents.arrBunHalFiles.size() + 1) < AlbumContents.m_nMaxImageCount_bunhal)
                                mSelectAll.setChecked(false);
                        }
                    }
                }
            } else {
                if(mCurrentView != null){
                    if (mCurrentView instanceof GalleryFolderImageFrament) {
                        ((GalleryFolderImageFrament) mCurrentView).removeAll();
                    } else if (mCurrentView instanceof GalleryAllFrament) {
                        ((GalleryAllFrament) mCurrentView).removeAll();
                    }
                }
            }
        }
    }

    /**
     * Does no background work. onPostExecute runs on the main thread and refreshes the page strip
     * through setAdapter.
     */
    private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        int pageNum;

        public TaskSaveOnePageToFile(int pageNum) {
            super();
            this.pageNum = pageNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setAdapter();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

    }

    /**
     * Draws one page per arrayBook entry and places its photo slots. It also holds the page-count
     * changes, addPage and removeEmptyPage, which edit the flat slot list and arrayBook together.
     */
    private class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainHolder> {
        /**
         * Factor that turns template coordinates into thumbnail pixels: item width over book
         * width. A 540 px thumbnail of a 2000-wide book gives 0.27.
         */
        private float scale = 1;
        private float scale_cover = 1;
        private LayoutInflater mInflater;
        private int width = 0, height = 0, width_cover = 0, height_cover = 0;

        /**
         * Copies the activity's thumbnail sizes when the adapter is constructed, so later setSize
         * calls do not reach an existing adapter. Item heights are 25 dp taller than the page
         * image.
         */
        public MainAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            width = m_nMainItemWidth;
            height = m_nMainItemHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 25);
            width_cover = m_nMainCoverWidth;
            height_cover = m_nMainCoverHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 25);
            scale = (float) m_nMainItemWidth / (float) curBookInfo.getWidth();
            scale_cover = (float) m_nMainCoverWidth / (float) curBookInfo.getWidth();
        }

        @Override
        public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = null;
            // Album origin uses one layout for every page. Other origins use it only for covers
            // (view types 1 and 5) and a different layout for inner pages.
            if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                layoutView = mInflater.inflate(R.layout.item_album_bunhal_gallery_dsbook, null);
            } else {
                if (viewType == 1 || viewType == 5) {
                    layoutView = mInflater.inflate(R.layout.item_album_bunhal_gallery_dsbook, null);
                } else {
                    layoutView = mInflater.inflate(R.layout.item_album_bunhal_gallery_smbook, null);
                }
            }

            MainHolder pageFrame = new MainHolder(layoutView);

            // In album origin every page frame grows 7 dp wide and 5 dp high. Otherwise covers use
            // the cover size and inner pages the content size.
            if (viewType == 1 || viewType == 5) {
                if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                    pageFrame.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7),
                                    height + Utils.convertDipToPixels(AlbumGalleryActivity.this, 5)));
                } else {
                    pageFrame.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width_cover, height_cover));
                }
            } else {
                if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                    pageFrame.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7),
                                    height + Utils.convertDipToPixels(AlbumGalleryActivity.this, 5)));
                } else {
                    pageFrame.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                }
            }
            // Sizes the inner frame: covers take the cover size and inner pages the content size,
            // each enlarged in album origin. Only the front cover gets a 5 dp left margin.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) pageFrame.reFrame.getLayoutParams();
            if (viewType == 1 || viewType == 5) {
                param.width = width_cover;
                param.height = height_cover;
                if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                    param.width = width_cover + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7);
                    param.height = height_cover + Utils.convertDipToPixels(AlbumGalleryActivity.this, 5);
                }
            } else {
                param.width = width;
                param.height = height;
                if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                    param.width = width + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7);
                    param.height = height + Utils.convertDipToPixels(AlbumGalleryActivity.this, 13);
                }
            }
            if (viewType == 1) {
                param.setMargins(Utils.convertDipToPixels(AlbumGalleryActivity.this, 5), 0, 0, 0);
            }
            pageFrame.reFrame.setLayoutParams(param);

            // In album origin the page area sits 3 dp from the top. Odd positions (101) get a 7 dp
            // left margin and even positions (102) a 7 dp right margin. Outside album origin the
            // page area has the same size and no margins.
            if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                param1.width = m_nMainItemWidth;
                param1.height = m_nMainItemHeight;
                if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                    if (viewType == 1 || viewType == 5) {
                        param1.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), 0, 0);
                    } else {
                        if (viewType == 101) {
                            param1.setMargins(Utils.convertDipToPixels(AlbumGalleryActivity.this, 7), Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), 0, 0);
                        } else {
                            param1.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), Utils.convertDipToPixels(AlbumGalleryActivity.this, 7), 0);
                        }
                    }
                }

                pageFrame.reFrameLayout.setLayoutParams(param1);
            } else {
                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                param1.width = m_nMainItemWidth;
                param1.height = m_nMainItemHeight;
                if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                    if (viewType == 1 || viewType == 5) {
                        param1.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), 0, 0);
                    } else {
                        if (viewType == 101) {
                            param1.setMargins(Utils.convertDipToPixels(AlbumGalleryActivity.this, 7), Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), 0, 0);
                        } else {
                            param1.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), Utils.convertDipToPixels(AlbumGalleryActivity.this, 7), 0);
                        }
                    }
                }

                pageFrame.reFrameLayout.setLayoutParams(param1);
            }
            // Sizes the shadow overlay. In album origin covers match the page, and inner pages are
            // 7 dp wider and 13 dp taller. Otherwise inner pages get a left or right shadow
            // drawable by view type, at the page size.
            if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (viewType == 1 || viewType == 5) {
                    param1.width = m_nMainItemWidth;
                    param1.height = m_nMainItemHeight;
                    param1.setMargins(0, Utils.convertDipToPixels(AlbumGalleryActivity.this, 3), 0, 0);
                } else {
                    if (viewType == 101) {
                        param1.width = m_nMainItemWidth + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7);
                        param1.height = m_nMainItemHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 13);
                    } else {
                        param1.width = m_nMainItemWidth + Utils.convertDipToPixels(AlbumGalleryActivity.this, 7);
                        param1.height = m_nMainItemHeight + Utils.convertDipToPixels(AlbumGalleryActivity.this, 13);
                    }
                }

                pageFrame.ivEffect.setLayoutParams(param1);
            } else {
                RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                if (viewType != 1 && viewType != 5) {
                    if (viewType == 101) {
                        pageFrame.ivEffect.setBackgroundResource(R.drawable.bg_left_page_shadow_sb);
                        param1.width = m_nMainItemWidth;
                        param1.height = m_nMainItemHeight;
                    } else {
                        pageFrame.ivEffect.setBackgroundResource(R.drawable.bg_right_page_shadow_sb);
                        param1.width = m_nMainItemWidth;
                        param1.height = m_nMainItemHeight;
                    }
                }

                pageFrame.ivEffect.setLayoutParams(param1);
            }
            // The slot container and both background layers fill the page area.
            pageFrame.reImageFrame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            pageFrame.ivBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            pageFrame.ivBg1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            return pageFrame;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 is the front cover (1) and the last position the back cover (5); inner pages
         * alternate by parity, odd 101 and even 102. With 26 pages, 0 gives 1, 25 gives 5, 1 gives
         * 101 and 2 gives 102.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == getItemCount() - 1) {
                return 5;
            } else if (position % 2 == 1) {
                return 101;
            } else {
                return 102;
            }
        }

        @Override
        public void onBindViewHolder(final MainHolder holder, final int position) {
            // A progress overlay covers the page until the delayed drawing finishes. The pending
            // message of a recycled holder is removed first, so it does not draw an old position
            // into the holder.
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (holder.handleLoading != null)
                holder.handleLoading.removeMessages(0);
            // Page content is drawn after a short delay
            holder.handleLoading = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if( m_nFromWhere == GlobalConst.WHERE_SIMPLE_BOOK ) {
                        holder.reFrameLayout.setBackgroundResource( R.color.white );
                    }
                    // The list may have shrunk during the one-second delay, so positions past the
                    // end stay undrawn.
                    if( position >= arrayBook.size() ) {
                        return;
                    }
                    AlbumPageItem pageItem = arrayBook.get( position );
                    String pagePath = "";
                    // Both background layers are cleared first, since a recycled holder may still
                    // show another page.
                    holder.ivBg.setImageBitmap(null);
                    holder.ivBg1.setImageBitmap(null);
                    holder.ivBg.setBackgroundResource(R.color.transparent);
                    holder.ivBg1.setBackgroundResource(R.color.transparent);
                    // Page type 2 is the prologue page with photos. Outside album origin the page
                    // image is drawn onto a transparent bitmap, inset by 25 template units times
                    // the scale; at scale 0.27 the inset is 6 px.
                    if( pageItem.getPageType() == 2 ) {
                        if( m_nFromWhere == GlobalConst.WHERE_ALBUM ) {
                            pagePath = pageItem.getImgPath();
                        } else {
                            pagePath = pageItem.getImgBackPath();
                            Bitmap bitmap = Bitmap.createBitmap(m_nMainItemWidth, m_nMainItemHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            MyPaint pt = new MyPaint();
                            Bitmap bMain = Utils.getSafeDecodeBitmap(pageItem.getImgPath(), 256);
                            if (bMain != null) {
                                canvas.drawBitmap(bMain, new Rect(0, 0, bMain.getWidth(), bMain.getHeight()), new Rect(0, (int) (25.0f * scale),
                                                (int) (m_nMainItemWidth - 25.0f * scale), (int) (m_nMainItemHeight - 26.0f * scale)), pt);
                                bMain.recycle();
                            }

                            holder.ivBg1.setImageBitmap(bitmap);
                        }
                        // Labels count from the page after the cover, so position 3 shows 2P.
                        holder.tvPageName.setText((position - 1) + "P");
                    } else if (pageItem.getPageType() == 8) {
                        if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                            holder.ivBg.setBackgroundColor(Color.WHITE);
                            holder.ivBg1.setBackgroundColor(Color.WHITE);
                        } else {
                            pagePath = pageItem.getImgBack();
                        }
                        holder.tvPageName.setText("");
                    } else if (pageItem.getPageType() == 4) {
                        if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                            pagePath = pageItem.getImgPath();
                        } else {
                            pagePath = pageItem.getImgBack();
                            Bitmap bitmap = Bitmap.createBitmap(m_nMainItemWidth, m_nMainItemHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            MyPaint paint = new MyPaint();
                            Bitmap bMain = Utils.getSafeDecodeBitmap(pageItem.getImgPath(), 256);
                            if (bMain != null) {
                                canvas.drawBitmap(bMain, new Rect(0, 0, bMain.getWidth(), bMain.getHeight()),
                                        new Rect((int) (25.0f * scale), (int) (25.0f * scale), (m_nMainItemWidth),
                                                (int) (m_nMainItemHeight - 25.0f * scale)), paint);
                                bMain.recycle();
                            }

                            holder.ivBg1.setImageBitmap(bitmap);
                        }
                        holder.tvPageName.setText((position - 1) + "P");
                    } else if (pageItem.getPageType() == 5) {
                        pagePath = pageItem.getImgBackPath();
                    } else if (pageItem.getPageType() == 9) {
                        if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                            holder.ivBg.setBackgroundColor(Color.WHITE);
                            holder.ivBg1.setBackgroundColor(Color.WHITE);
                        } else {
                            pagePath = pageItem.getImgBackPath();
                        }
                        holder.tvPageName.setText("");
                    } else {
                        // For the front cover outside album origin, the lower layer stays empty
                        // and the cover image loads only into ivBg1.
                        if (pageItem.getPageType() == 1 && m_nFromWhere != GlobalConst.WHERE_ALBUM)
                            pagePath = "";
                        else
                            pagePath = pageItem.getImgPath();
                        if (pageItem.getPageType() == 1) {
                            holder.tvPageName.setText("\ucee4\ubc84");
                            String str = pageItem.getImgPath();
                            imageLoader.displayImage("file://" + str, holder.ivBg1,
                                    options, null);
                        } else {
                            holder.tvPageName.setText((position - 1) + "P");
                        }
                    }
                    // An empty path means there is nothing to load into the lower layer.
                    if (!pagePath.equals("")) {
                        imageLoader.displayImage("file://" + pagePath, holder.ivBg, options, null);
                    }

                    // Picks the shadow overlay by position: covers, odd (left) pages and even
                    // (right) pages. Outside album origin covers get no shadow.
                    if (m_nFromWhere == GlobalConst.WHERE_ALBUM) {
                        if (position == 0 || position == getItemCount() - 1) {
                            holder.ivEffect.setBackgroundResource(R.drawable.bg_cover_shadow_small_gallery);
                        } else if (position % 2 == 1) {
                            holder.ivEffect.setBackgroundResource(R.drawable.bg_left_page_shadow);
                        } else {
                            holder.ivEffect.setBackgroundResource(R.drawable.bg_right_page_shadow);
                        }
                    } else {
                        if (position == 0 || position == getItemCount() - 1) {
                            holder.ivEffect.setBackgroundColor(0);
                        } else if (position % 2 == 1) {
                            holder.ivEffect.setBackgroundResource(R.drawable.bg_left_page_shadow_sb);
                        } else {
                            holder.ivEffect.setBackgroundResource(R.drawable.bg_right_page_shadow_sb);
                        }
                    }

                    // Slot views are rebuilt from scratch on every bind. The front cover uses
                    // scale_cover and all other pages use scale.
                    holder.reImageFrame.removeAllViews();
                    for (int i = 0; i < pageItem.getPageImageList().size(); i++) {
                        AlbumImageItem imgItem = pageItem.getPageImageList().get(i);
                        float scl = scale;
                        if (pageItem.getPageType() == 1) {
                            scl = scale_cover;
                        }
                        ImageView iv = createImageView(imgItem, scl, position * 2);
                        holder.reImageFrame.addView(iv);
                    }

                    holder.progressLayout.setVisibility(View.GONE);
                }
            };
            // Drawing starts one second after binding.
            holder.handleLoading.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public int getItemCount() {
            return arrayBook.size();
        }

        /**
         * Adds two content pages before the epilogue, up to the book's maximum page number. New
         * slots go into the flat list just ahead of the epilogue slots, and new pages just ahead
         * of the last three arrayBook entries, so both structures keep the same order. Photos on
         * the epilogue slots then move onto the first new slots, and the epilogue slots get new
         * positions.
         */
        public void addPage() {
            // Spacing units for slot positions. Where 3 dp is 6 px and 42 dp is 84 px, a left-edge
            // slot adds 6*2 + 6 + 3 + 84 = 105 to the running position and a middle slot adds 3 +
            // 3 + 84 = 90.
            int sizePadding = Utils.convertDipToPixels(AlbumGalleryActivity.this, 3);
            int dsOffset = Utils.convertDipToPixels(AlbumGalleryActivity.this, 42);
            GlobalStat globalStat = (GlobalStat) getApplicationContext();
            GlobalStat.SelectPhotoBookInfo curBookInfo = globalStat.getBunhalSelectBookInfo();
            // The number of slots on the epilogue template is how many flat entries follow the
            // last content slot. So index size - nIndexEpil - 1 is that last content slot, and its
            // position, page number, unique number and template are carried on below.
            int nIndexEpil = globalStat.getBunhalTemplateInfo("epil").getPagePosList().size();
            int nTempPos = AlbumContents.arrBunHalFiles.get((AlbumContents.arrBunHalFiles.size() - nIndexEpil) - 1).m_nPos;
            int nPageNum = AlbumContents.arrBunHalFiles.get((AlbumContents.arrBunHalFiles.size() - nIndexEpil) - 1).getPageNum();
            int nUniqueStart_ = AlbumContents.arrBunHalFiles.get((AlbumContents.arrBunHalFiles.size() - nIndexEpil) - 1).getImageUniqueNum();
            int nTemplateNum_ = AlbumContents.arrBunHalFiles.get((AlbumContents.arrBunHalFiles.size() - nIndexEpil) - 1).getTemplateNum();
            // At the page limit a toast is shown and nothing changes. With a maximum of 50, a last
            // page number of 49 gives 50 >= 50 and stops here.
            if (nPageNum + 1 >= curBookInfo.getMaxPage()) {
                String strFormat = "\ucd5c\ub300 %s\ud398\uc774\uc9c0 \uc774\uc0c1 \ucd94\uac00\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
                strFormat = String.format(strFormat, String.valueOf(curBookInfo.getMaxPage()));
                Toast.makeText(AlbumGalleryActivity.this, strFormat, Toast.LENGTH_SHORT).show();
                return;
            }

            ArrayList<GlobalStat.BunhalPhotobookTemplate> templateList = globalStat
                    .getBunhalTemplatePageList();
            int nTemplateListSize = templateList.size();
            if ((nTemplateListSize % 2) == 1)
                nTemplateListSize--;
            // The next spread's first template follows the last one used, wrapping to 0 when two
            // more would not fit. With 6 templates, a last template of 3 gives 4 and the new pages
            // use 4 and 5; a last template of 4 or 5 restarts at 0 and 1.
            if ((nTemplateNum_ + 2) >= nTemplateListSize)
                nTemplateNum_ = 0;
            else
                nTemplateNum_++;
            int nAddedCount = 0;
            for (int nTempIdx = 0; nTempIdx < 2; nTempIdx++) {
                nPageNum++;
                GlobalStat.BunhalPhotobookTemplate template = templateList.get(nTempIdx + nTemplateNum_);
                for (int nNumInPage = 0; nNumInPage < template.getPagePosList().size(); nNumInPage++) {
                    int nPosType = 0;
                    // Even templates are left pages, whose first slot is type 1. Odd templates are
                    // right pages, whose last slot is type 3. All other slots are type 2.
                    if (((nTempIdx + nTemplateNum_) % 2) == 0) {
                        if (nNumInPage == 0)
                            nPosType = 1;
                        else
                            nPosType = 2;
                    } else {
                        if (nNumInPage == template.getPagePosList().size() - 1)
                            nPosType = 3;
                        else
                            nPosType = 2;
                    }
                    nAddedCount++;
                    nUniqueStart_++;
                    AlbumContents.BookPageImageInfo imageInfo = new AlbumContents.BookPageImageInfo();
                    imageInfo.setPageType(3);
                    imageInfo.setPageNum(nPageNum);
                    imageInfo.setPosType(nPosType);
                    imageInfo.setImageUniqueNum(nUniqueStart_);
                    imageInfo.setNumInPage(nNumInPage);
                    imageInfo.setTemplateNum(nTempIdx + nTemplateNum_);
                    imageInfo.setPosInfo(template.getPagePosList().get(nNumInPage));
                    imageInfo.setHaveImage(false);

                    if (nPosType == 1) {
                        nTempPos += ((sizePadding * 2) + sizePadding + (sizePadding / 2) + dsOffset);
                        imageInfo.m_nPos = nTempPos;
                    } else if (nPosType == 3) {
                        nTempPos += ((sizePadding * 2) + (sizePadding / 2) + sizePadding + dsOffset);
                        imageInfo.m_nPos = nTempPos;
                    } else if (nPosType == 2) {
                        nTempPos += (sizePadding / 2 + sizePadding / 2 + dsOffset);
                        imageInfo.m_nPos = nTempPos;
                    }

                    // Inserting at size - nIndexEpil keeps the epilogue slots at the end of the
                    // flat list.
                    AlbumContents.arrBunHalFiles.add(AlbumContents.arrBunHalFiles.size() - nIndexEpil, imageInfo);
                }
                // add page
                AlbumPageItem addPageItem = new AlbumPageItem();
                addPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo(nTemplateNum_ + nTempIdx));
                addPageItem.setPageImageInfo(getImageArray(3, nPageNum));
                addPageItem.setPageType(3);
                // The page goes in before the last three pages, which in the prologue-and-epilogue
                // layout are the two epilogue pages and the back cover.
                arrayBook.add(arrayBook.size() - 3, addPageItem);
                curBookInfo.setAddPage(curBookInfo.getAddPage() + 1);
                globalStat.m_strBunhalSelectPhotoBookInfo = null;
                globalStat.setBunhalSelectBookInfo(curBookInfo);

                // arrayBook must already hold the new pages before the moves below, because
                // getPageByListIndex maps the new flat indices through it.
                setAdapter();
            }

            // resort: move epilogue images onto the newly added slots
            for (int y = 0; y < nIndexEpil; y++) {
                // The y-th epilogue slot moves its photo to the y-th newly added slot. With 40
                // slots after insertion, 2 epilogue slots and 6 added, slot 38 goes to 32 and slot
                // 39 to 33.
                int nOldIndex = (AlbumContents.arrBunHalFiles.size() - nIndexEpil) + y;
                if (AlbumContents.arrBunHalFiles.get(nOldIndex).haveImage) {
                    int nNewIndex = (AlbumContents.arrBunHalFiles.size() - nAddedCount - nIndexEpil) + y;
                    AlbumContents.arrBunHalFiles.get(nNewIndex).m_lLocalThumbId = AlbumContents.arrBunHalFiles
                            .get(nOldIndex).m_lLocalThumbId;
                    AlbumContents.arrBunHalFiles.get(nNewIndex).m_strFolderId = AlbumContents.arrBunHalFiles
                            .get(nOldIndex).m_strFolderId;
                    AlbumContents.arrBunHalFiles.get(nNewIndex).m_strLocalPath = AlbumContents.arrBunHalFiles
                            .get(nOldIndex).m_strLocalPath;
                    AlbumContents.arrBunHalFiles.get(nNewIndex).m_strFullPath = AlbumContents.arrBunHalFiles
                            .get(nOldIndex).m_strFullPath;
                    AlbumContents.arrBunHalFiles.get(nNewIndex).setHaveImage(true);

                    // update main_adapter
                    int pageIndex = getPageByListIndex(nNewIndex);
                    int positionIndex = getPositionByListIndex(nNewIndex);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setHaveImage(true);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setLocalPath(AlbumContents.arrBunHalFiles
                            .get(nOldIndex).m_strLocalPath);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).m_strFullPath = AlbumContents.arrBunHalFiles
                        .get(nOldIndex).m_strFullPath;
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).deleteTrimInfo();
                    setRectToAllImageInPage(pageIndex);

                    pageIndex = getPageByListIndex(nOldIndex);
                    positionIndex = getPositionByListIndex(nOldIndex);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setHaveImage(false);
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).setLocalPath("");
                    arrayBook.get(pageIndex).getPageImageList().get(positionIndex).deleteTrimInfo();

                    AlbumContents.arrBunHalFiles.get(nOldIndex).m_lLocalThumbId = 0;
                    AlbumContents.arrBunHalFiles.get(nOldIndex).m_strFolderId = "";
                    AlbumContents.arrBunHalFiles.get(nOldIndex).m_strLocalPath = "";
                    AlbumContents.arrBunHalFiles.get(nOldIndex).m_strFullPath = "";
                    AlbumContents.arrBunHalFiles.get(nOldIndex).setHaveImage(false);
                }

                // Epilogue slots get positions after the new slots: the first adds 6 units plus
                // the offset, each later one adds one unit plus the offset.
                if (y == 0) {
                    nTempPos += ((sizePadding * 2) * 2 + (sizePadding * 2) + dsOffset);
                    AlbumContents.arrBunHalFiles.get(nOldIndex).m_nPos = nTempPos;
                } else {
                    nTempPos += (sizePadding + dsOffset);
                    AlbumContents.arrBunHalFiles.get(nOldIndex).m_nPos = nTempPos;
                }
            }

            // The shared counter grows by 2, and this is the value stored, overriding the per-page
            // increments made in the loop.
            AlbumContents.m_nAddPages_bunhal += 2;
            curBookInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);

            globalStat.m_strBunhalSelectPhotoBookInfo = null;
            globalStat.setBunhalSelectBookInfo(curBookInfo);
        }


        /**
         * Removes whole spreads that hold no photos, only in groups of five, and only while the
         * last content page number is above the book's minimum. A first backward pass counts the
         * empty spreads. A second pass with the same counting deletes them from the flat list and
         * arrayBook and renumbers the later pages.
         */
        public void removeEmptyPage() {
            GlobalStat globalStat = (GlobalStat) getApplicationContext();
            GlobalStat.SelectPhotoBookInfo curBookInfo = globalStat.getBunhalSelectBookInfo();
            ArrayList<GlobalStat.BunhalPhotobookTemplate> tplArray = globalStat.getBunhalTemplatePageList();

            // Template count rounded down to even, as in loadData and addPage.
            int nTemplateListSize = tplArray.size() - (tplArray.size() % 2);
            int nIndexEpil = globalStat.getBunhalTemplateInfo("epil").getPagePosList().size();
            int nCurrentPageNum = AlbumContents.arrBunHalFiles.get((AlbumContents.arrBunHalFiles.size() - nIndexEpil) - 1).getPageNum();
            Log.d("TAG", "CurrentPageNum=" + String.valueOf(nCurrentPageNum) + " MinPage=" + curBookInfo.getMinPage());
            if (nCurrentPageNum <= curBookInfo.getMinPage()) {
                notifyDataSetChanged();
                return;
            }

            int nLastPageNum = -1;
            int nLastTemplateNum = -1;
            int nTempCount1 = -1;
            int nTempCount2 = -1;
            int nOpotinalPageCount = 0;
            // Counts spreads whose both pages are completely empty
            for (int i = AlbumContents.arrBunHalFiles.size() - 1; i >= 0; i--) {
                AlbumContents.BookPageImageInfo pageItem = AlbumContents.arrBunHalFiles.get(i);
                // Scanning backwards, a right page (odd template) comes before its left page.
                // nTempCount1 counts empty slots on the right page and nTempCount2 on the left,
                // each reset when a new page number starts.
                if (pageItem.getPageType() == 3) {
                    int nTemplateNum = pageItem.getTemplateNum();
                    if ((nTemplateNum % 2) == 0) {
                        if (nLastTemplateNum != pageItem.getPageNum()) {
                            nLastTemplateNum = pageItem.getPageNum();
                            nTempCount2 = 0;
                        }
                        if (!pageItem.haveImage())
                            nTempCount2++;
                    } else {
                        // Reaching the right page of an earlier spread closes the spread seen just
                        // before. That later spread used this template plus 2 (wrapped) on the
                        // right and the template before it on the left. When both empty counts
                        // equal those templates' image counts, every slot of the spread was empty.
                        if (nLastPageNum != pageItem.getPageNum()) {
                            nTemplateNum += 2;
                            if (nTemplateNum >= nTemplateListSize)
                                nTemplateNum -= nTemplateListSize;
                            int nPreTemplateNum = 0;
                            if (nTemplateNum == 0)
                                nPreTemplateNum = nTemplateListSize - 1;
                            else
                                nPreTemplateNum = nTemplateNum - 1;

                            if (nTempCount1 == tplArray.get(nTemplateNum).getImgCnt() &&
                                    nTempCount2 == tplArray.get(nPreTemplateNum).getImgCnt()) {
                                nOpotinalPageCount++;
                            }
                            nLastPageNum = pageItem.getPageNum();
                            nTempCount1 = 0;
                        }
                        if (!pageItem.haveImage())
                            nTempCount1++;
                    }
                }
            }

            // With fewer than five empty spreads the book stays as it is.
            if (nOpotinalPageCount < 5) {
                notifyDataSetChanged();
                return;
            }

            // The number of spreads to delete is rounded down to a multiple of five, so 7 empty
            // spreads delete 5 and 12 delete 10.
            int nDeletePageCount = nOpotinalPageCount - (nOpotinalPageCount % 5);
            nLastPageNum = -1;
            nLastTemplateNum = -1;
            nTempCount1 = -1;
            nTempCount2 = -1;
            for (int i = AlbumContents.arrBunHalFiles.size() - 1; i >= 0; i--) {
                AlbumContents.BookPageImageInfo pageItem = AlbumContents.arrBunHalFiles.get(i);
                if (pageItem.getPageType() == 3) {
                    int nTemplateNum = pageItem.getTemplateNum();
                    if ((nTemplateNum % 2) == 0) {
                        if (nLastTemplateNum != pageItem.getPageNum()) {
                            nLastTemplateNum = pageItem.getPageNum();
                            nTempCount2 = 0;
                        }
                        if (!pageItem.haveImage())
                            nTempCount2++;
                    } else {
                        if (nLastPageNum != pageItem.getPageNum()) {
                            nTemplateNum += 2;
                            if (nTemplateNum >= nTemplateListSize)
                                nTemplateNum -= nTemplateListSize;
                            int nPreTemplateNum = 0;
                            if (nTemplateNum == 0)
                                nPreTemplateNum = nTemplateListSize - 1;
                            else
                                nPreTemplateNum = nTemplateNum - 1;

                            if (nTempCount1 == tplArray.get(nTemplateNum).getImgCnt() &&
                                    nTempCount2 == tplArray.get(nPreTemplateNum).getImgCnt()) {
                                // nLastTemplateNum holds the page number of the later spread's
                                // left page. Spreads whose page number is below m_nMinPages_bunhal
                                // are kept.
                                if (nDeletePageCount > 0 && nLastTemplateNum >= AlbumContents.m_nMinPages_bunhal) {
                                    nDeletePageCount--;
                                    int nDeleteCount = nTempCount1 + nTempCount2;
                                    // The later spread's slots start right after index i, so
                                    // removing at i + 1 repeatedly drops all of them. Positions
                                    // below i are untouched, so the backward scan can go on.
                                    for (int j = 0; j < nDeleteCount; j++)
                                        AlbumContents.arrBunHalFiles.remove(i + 1);
                                    for (int j = 0; j < 2; j++) {
                                        // arrayBook still has the old page lengths, so i + 1 maps
                                        // to the spread's left page. After that page is removed,
                                        // the same index maps to its right page.
                                        int nCurPage = getPageByListIndex(i + 1);
                                        arrayBook.remove(nCurPage);
                                    }
                                    // Content slots after the removed spread move down two page
                                    // numbers.
                                    for (int v = i + 1; v < AlbumContents.arrBunHalFiles.size() - 1; v++) {
                                        if (AlbumContents.arrBunHalFiles.get(v).getPageType() == 3) {
                                            int newPage = AlbumContents.arrBunHalFiles.get(v).getPageNum() - 2;
                                            AlbumContents.arrBunHalFiles.get(v).setPageNum(newPage);
                                        }
                                    }

                                    // Each deleted spread lowers the added-page count by 2, and
                                    // the book info is stored again.
                                    AlbumContents.m_nAddPages_bunhal -= 2;
                                    curBookInfo.setAddPage(AlbumContents.m_nAddPages_bunhal);
                                    globalStat.m_strBunhalSelectPhotoBookInfo = null;
                                    globalStat.setBunhalSelectBookInfo(curBookInfo);
                                }
                            }
                            nLastPageNum = pageItem.getPageNum();
                            nTempCount1 = 0;
                        }
                        if (!pageItem.haveImage())
                            nTempCount1++;
                    }
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Holds the views of one page item and the handler that draws it. Keeping the handler on
         * the holder lets onBindViewHolder cancel a draw still pending for an earlier position.
         */
        public class MainHolder extends RecyclerView.ViewHolder{
            RelativeLayout reFrame;
            RelativeLayout liImageFrame_re;
            RelativeLayout reFrameLayout;
            TextView tvPageName;
            RelativeLayout reImageFrame;
            ImageView ivBg;
            ImageView ivBg1;
            ImageView ivEffect;
            RelativeLayout progressLayout;
            public Handler handleLoading;

            public MainHolder(View layoutView) {
                super(layoutView);
                this.reFrame = (RelativeLayout) layoutView.findViewById(R.id.reFrame);
                this.liImageFrame_re = (RelativeLayout) layoutView.findViewById(R.id.liImageFrame);
                this.reFrameLayout = (RelativeLayout) layoutView.findViewById(R.id.reFrameLayout);
                this.tvPageName = (TextView) layoutView.findViewById(R.id.tvPagename);
                this.reImageFrame = (RelativeLayout) layoutView.findViewById(R.id.reImageFrame);
                this.ivBg = (ImageView) layoutView.findViewById(R.id.ivBg);
                this.ivBg1 = (ImageView) layoutView.findViewById(R.id.ivBg1);
                this.ivEffect = (ImageView) layoutView.findViewById(R.id.ivEffect);
                this.progressLayout = (RelativeLayout) layoutView.findViewById(R.id.progressLayout);
                this.handleLoading = null;

            }
        }

    }

    /**
     * Returns a copy of bmp in which every pixel that is not fully transparent is set to color.
     * Semi-transparent pixels are replaced too, since only the value Color.TRANSPARENT is skipped.
     * The input is recycled, so callers must not use it afterwards; null gives null.
     */
    public Bitmap setColorOnBmp(Bitmap bmp, int color) {
        if (null == bmp)
            return null;

        int[] allpixels = new int[bmp.getHeight() * bmp.getWidth()];
        bmp.getPixels(allpixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        for (int i = 0; i < bmp.getHeight() * bmp.getWidth(); i++) {
            if (allpixels[i] != Color.TRANSPARENT) {
                allpixels[i] = color;
            }
        }

        Bitmap newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        newBmp.setPixels(allpixels, 0, newBmp.getWidth(), 0, 0, newBmp.getWidth(), newBmp.getHeight());

        bmp.recycle();
        return newBmp;
    }

    /**
     * Sets the box without running the click handling in onClick.
     */
    @Override
    public void setAllCheckbox(boolean ischeckd) {
        mSelectAll.setChecked(ischeckd);
    }

    // Center of the trim rect; the image center is used for every format
    private Point getTrimRectCenterPoint(String path, int nWidth, int nHeight) {
        // The extension is the text after the last dot, or empty when the path has no dot.
        String strExtension = "";
        int nIndex = path.lastIndexOf('.');
        if (nIndex > -1)
            strExtension = path.substring(nIndex + 1);

        if (strExtension.equalsIgnoreCase("jpg") || strExtension.equalsIgnoreCase("jpeg")) {
            return new Point(nWidth / 2, nHeight / 2);
        }

        return new Point(nWidth / 2, nHeight / 2);
    }

    // Computes a centered trim rect matching each slot's aspect ratio for all pages
    private void setRectToAllImage() {
        for (int pageIndex = 0; pageIndex < arrayBook.size(); pageIndex++) {
            AlbumPageItem pageItem = arrayBook.get(pageIndex);
            for (int index = 0; index < pageItem.getPageImageList().size(); index++) {
                AlbumImageItem imgItem = pageItem.getPageImageList().get(index);
                if (imgItem.haveImage()) {
                    // Filled slots without a path get an empty local path and no crop.
                    if (imgItem.getPath() == null) {
                        imgItem.setLocalPath("");
                    } else {
                        String str = imgItem.getPath();
                        // Only the bounds are decoded, so the size is read without loading pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(str, options);

                        int nWidth = options.outWidth;
                        int nHeight = options.outHeight;
                        // The EXIF rotation is read again only for slots without a user crop. For
                        // 90 or 270 degrees, width and height are swapped so the crop works in
                        // display orientation.
                        if (!imgItem.isTrimming()) {
                            imgItem.setRotation(Utils.GetExifOrientation(str));
                            if (imgItem.getRotation() == 90 || imgItem.getRotation() == 270) {
                                int nTmp = nWidth;
                                nWidth = nHeight;
                                nHeight = nTmp;
                            }
                        }

                        Point point = getTrimRectCenterPoint(str, nWidth, nHeight);
                        int nXC = point.x;
                        int nYC = point.y;

                        int nRectW = imgItem.getWidth();
                        int nRectH = imgItem.getHeight();

                        float fRateRect = (float) nRectH / (float) nRectW;
                        float fRateImg = (float) nHeight / (float) nWidth;
                        int nTrimX, nTrimY, nTrimW, nTrimH;
                        // When the slot is taller in proportion than the photo, the crop spans the
                        // full height and is centered horizontally; otherwise it spans the full
                        // width and is centered vertically. A 300 by 200 slot on a 4000 by 3000
                        // photo gives width 4000, height 0.667 * 4000 = 2666 and y 1500 - 1333 =
                        // 167. A 200 by 300 slot gives width 2000, height 3000 and x 1000.
                        if (fRateRect > fRateImg) {
                            nTrimW = (int) ((float) nRectW / (float) nRectH * (float) nHeight);
                            nTrimH = nHeight;
                            nTrimY = 0;
                            // Clamping the center keeps the crop inside the photo.
                            if (nXC < nTrimW / 2) {
                                nXC = nTrimW / 2;
                            } else if (nXC > nWidth - (nTrimW / 2)) {
                                nXC = nWidth - (nTrimW / 2);
                            }
                            nTrimX = nXC - (nTrimW / 2);
                        } else {
                            nTrimW = nWidth;
                            nTrimH = (int) (fRateRect * (float) nWidth);
                            nTrimX = 0;
                            if (nYC < nTrimH / 2) {
                                nYC = nTrimH / 2;
                            } else if (nYC > nHeight - (nTrimH / 2)) {
                                nYC = nHeight - (nTrimH / 2);
                            }
                            nTrimY = nYC - (nTrimH / 2);
                        }
                        imgItem.setTrimInfo(nTrimX, nTrimY, nTrimW, nTrimH);
                    }
                }
            }
        }
    }

    // Same trim rect calculation for the untrimmed images of one page
    private void setRectToAllImageInPage(int nPage) {
        for (int index = 0; index < arrayBook.get(nPage).getPageImageList().size(); index++) {
            AlbumImageItem imgItem = arrayBook.get(nPage).getPageImageList().get(index);
            // Unlike setRectToAllImage, slots with a user crop are skipped entirely, and the
            // rotation is read again for every other filled slot that has a path.
            if (imgItem.haveImage() && !imgItem.isTrimming()) {
                String str = imgItem.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(str, options);
                int nWidth = options.outWidth;
                int nHeight = options.outHeight;
                if (str != null)
                    imgItem.setRotation(Utils.GetExifOrientation(str));
                if (imgItem.getRotation() == 90 || imgItem.getRotation() == 270) {
                    int nTmp = nWidth;
                    nWidth = nHeight;
                    nHeight = nTmp;
                }

                Point point = getTrimRectCenterPoint(str, nWidth, nHeight);
                int nXC = point.x;
                int nYC = point.y;

                int nRectW = imgItem.getWidth();
                int nRectH = imgItem.getHeight();

                float fRateRect = (float) nRectH / (float) nRectW;
                float fRateImg = (float) nHeight / (float) nWidth;
                int nTrimX, nTrimY, nTrimW, nTrimH;
                if (fRateRect > fRateImg) {
                    nTrimW = (int) ((float) nRectW / (float) nRectH * (float) nHeight);
                    nTrimH = nHeight;
                    nTrimY = 0;
                    if (nXC < nTrimW / 2) {
                        nXC = nTrimW / 2;
                    } else if (nXC > nWidth - (nTrimW / 2)) {
                        nXC = nWidth - (nTrimW / 2);
                    }
                    nTrimX = nXC - (nTrimW / 2);
                } else {
                    nTrimW = nWidth;
                    nTrimH = (int) (fRateRect * (float) nWidth);
                    nTrimX = 0;
                    if (nYC < nTrimH / 2) {
                        nYC = nTrimH / 2;
                    } else if (nYC > nHeight - (nTrimH / 2)) {
                        nYC = nHeight - (nTrimH / 2);
                    }
                    nTrimY = nYC - (nTrimH / 2);
                }
                imgItem.setTrimInfo(nTrimX, nTrimY, nTrimW, nTrimH);
            }
        }
    }

    // Builds an image view placed and sized for one slot of a page
    private ImageView createImageView(AlbumImageItem imgItem, float scale, int pageNum) {
        ImageView imageView;
        float fScale = scale;
        // Template coordinates are multiplied by the page scale, and negative values are clamped
        // to 0. An x of 400 at scale 0.27 places the view 108 px from the left.
        int nXPos = (int) (imgItem.getX() * fScale);
        int nYPos = (int) (imgItem.getY() * fScale);
        int nW = (int) (imgItem.getW() * fScale);
        int nH = (int) (imgItem.getH() * fScale);
        if (nXPos < 0) {
            nXPos = 0;
        }
        if (nYPos < 0) {
            nYPos = 0;
        }
        if (nW < 0) {
            nW = 0;
        }
        if (nH < 0) {
            nH = 0;
        }

        imageView = new ImageView(AlbumGalleryActivity.this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.width = nW;
        param.height = nH;
        param.setMargins(nXPos, nYPos, 0, 0);
        imageView.setLayoutParams(param);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(null);
        // Filled slots show the cropped and rotated photo, decoded now on the calling thread.
        // Empty slots show a dark placeholder background.
        if (imgItem.haveImage()) {
            imageView.setImageBitmap(Utils.getBitmapWithRectWithRotation(imgItem.getPath(), imgItem.getTrimX(), imgItem.getTrimY(),
                    imgItem.getTrimWidth(), imgItem.getTrimHeight(), imgItem.getRotation(), 256));
        } else {
            imageView.setBackgroundResource(R.drawable.bg_black_opt);
        }
        return imageView;
    }

    // Places an existing image view for one slot and loads its image asynchronously
    private ImageView loadImageView(AlbumImageItem imgItem, float scale, int pageNum, ImageView imageView) {
        // Places a given view the same way as createImageView, but the image loader loads the full
        // photo without applying the crop.
        float fScale = scale;
        int nXPos = (int) (imgItem.getX() * fScale);
        int nYPos = (int) (imgItem.getY() * fScale);
        int nW = (int) (imgItem.getW() * fScale);
        int nH = (int) (imgItem.getH() * fScale);
        if (nXPos < 0) {
            nXPos = 0;
        }
        if (nYPos < 0) {
            nYPos = 0;
        }
        if (nW < 0) {
            nW = 0;
        }
        if (nH < 0) {
            nH = 0;
        }
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.width = nW;
        param.height = nH;
        param.setMargins(nXPos, nYPos, 0, 0);
        imageView.setLayoutParams(param);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(null);
        if (imgItem.haveImage()) {
            imageLoader.displayImage("file://" + imgItem.getPath(), imageView, options, null);
        } else {
            imageView.setBackgroundResource(R.drawable.bg_black_opt);
        }
        return imageView;
    }

    // Renders the background of a page into a bitmap of the thumbnail size
    private Bitmap getImageBitmap(AlbumPageItem item, int nNumber) {
        int nCurPageNum = arrayBook.size() / 2;
        int nItemWidth = 0;
        int nItemHeight = 0;
        // Covers (types 1 and 5) use the cover size, and all other pages use the content size.
        if (item.getPageType() == 1 || item.getPageType() == 5) {
            nItemWidth = m_nMainCoverWidth;
            nItemHeight = m_nMainCoverHeight;
        } else {
            nItemWidth = m_nMainItemWidth;
            nItemHeight = m_nMainItemHeight;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(nItemWidth, nItemHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            MyPaint pt = new MyPaint();
            Rect rect1, rect2;
            // Types 6 and 7, and the front cover outside album origin, leave the bitmap
            // transparent.
            if (item.getPageType() == 6) {
                // do nothing
            } else if (item.getPageType() == 8) {
                Bitmap bMain = Utils.getSafeDecodeBitmap(item.getImgBack(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(0, 0, nItemWidth, nItemHeight);
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
            } else if (item.getPageType() == 2) {
                Bitmap bMain = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(0, 0, nItemWidth - 1, nItemHeight);
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
                // The page image is inset 40 px at the top, right and bottom. The type 4 branch
                // uses the inset on the left instead of the right.
                bMain = Utils.getSafeDecodeBitmap(item.getImgPath(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(0, 40, (nItemWidth - 40), (nItemHeight - 40));
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
            } else if (item.getPageType() == 9) {
                Bitmap bMain = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(0, 0, nItemWidth, nItemHeight);
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
            } else if (item.getPageType() == 4) {
                Bitmap bMain = Utils.getSafeDecodeBitmap(item.getImgBack(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(0, 0, nItemWidth, nItemHeight);
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
                bMain = Utils.getSafeDecodeBitmap(item.getImgPath(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(40, 40, (nItemWidth), (nItemHeight - 40));
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
            } else if (item.getPageType() == 5) {
                Bitmap bMain = Utils.getSafeDecodeBitmap(item.getImgBackPath(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    int nCoverInnerGap = 13;
                    // The back cover skips 13 source pixels at the left, top and right and 26 at
                    // the bottom before stretching to the page.
                    rect1 = new Rect(nCoverInnerGap, nCoverInnerGap, bMain.getWidth() - nCoverInnerGap, bMain.getHeight() - nCoverInnerGap * 2);
                    rect2 = new Rect(0, 0, nItemWidth, nItemHeight);
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
            } else if (item.getPageType() == 7) {
                // do nothing
            } else if (item.getPageType() == 1 && m_nFromWhere != GlobalConst.WHERE_ALBUM) {
            } else {
                Bitmap bMain = null;
                bMain = Utils.getSafeDecodeBitmap(item.getImgPath(), 256);
                if (bMain != null) {
                    rect1 = new Rect(0, 0, bMain.getWidth(), bMain.getHeight());
                    rect2 = new Rect(0, 0, nItemWidth, nItemHeight);
                    canvas.drawBitmap(bMain, rect1, rect2, pt);
                    bMain.recycle();
                    bMain = null;
                }
            }
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;

    }

}
