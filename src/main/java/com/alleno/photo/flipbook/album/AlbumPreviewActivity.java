/*
 * Shows a photo album as a horizontal cover flow (cover first, then inner spreads, then a
 * back-cover slot) and lets the user edit it. Editing covers photos, layouts, pages and text
 * stickers before the album is saved and passed on for upload. The shared state is arrPageList,
 * indexed 0 for the cover and 1.. for spreads; background tasks render each entry to a PNG, record
 * that path on the entry, and then refresh PageAdapter, which draws the PNG plus touchable
 * overlays per image slot. Touch state flows in a fixed order: onTouchEdit records the touched
 * overlay, the cover-flow click listener reads it into m_nTouchedPagePos/m_nTouchedImgPos, and the
 * edit buttons and onActivityResult read those fields. The text pad edits a preview sticker
 * (sampleView) through a hidden EditText, and the sticker views call back through the
 * BaseInputTextInterface methods at the end of the class.
 */
package com.alleno.photo.flipbook.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.UtilsMe;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.flipbook.adapter.TextBackAdapter;
import com.alleno.photo.flipbook.adapter.TextFontAdapter;
import com.alleno.photo.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.alleno.photo.utils.MyImageLoader;
import com.alleno.photo.Utils;
import com.alleno.photo.utils.MyPaint;
import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.album.item.AlbumPageItem;
import com.alleno.photo.flipbook.item.TemplateConfPageInfoItem;
import com.alleno.photo.flipbook.item.TemplateConfPageItem;
import com.alleno.photo.edit.utils.TextFontInfo;
import com.alleno.photo.flipbook.item.TextStickerInfo;
import com.alleno.photo.flipbook.ui.EditStickerTextImageView;
import com.alleno.photo.edit.utils.TempEditText;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.ui.flicking.FancyCoverFlow;
import com.alleno.photo.ui.flicking.FancyCoverFlowAdapter;
import com.alleno.photo.gallery.utils.GallerySelectData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the click listener for every button wired in initView and initController, the
 * activity serves as the BaseInputTextInterface host, so EditStickerTextImageView instances report
 * focus, moves, scale/rotation and deletion back here, and those callbacks write into the
 * TextStickerInfo list of the page at m_nSelPos.
 */
public class AlbumPreviewActivity extends Activity implements OnClickListener, BaseInputTextInterface {

    /**
     * Application object cast to GlobalStat; it supplies the template configurations, template XML
     * names and parsed template slot lists, and the basic and maximum page counts checked by the
     * add and delete buttons.
     */
    private GlobalStat globalStat;

    /**
     * Registered with LocalBroadcastManager at the end of onCreate and unregistered in onDestroy;
     * another screen can close this one by sending BROADCAST_PREVIEW_FINISH.
     */
    MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();
    public static final String BROADCAST_PREVIEW_FINISH = "finish_preview";
    /**
     * Request codes for startActivityForResult; each one selects a branch in onActivityResult, and
     * every branch there acts only on RESULT_OK.
     */
    public static final int REQUEST_SELECT_ONE_IMAGE = 1;
    public static final int REQUEST_EDIT_IMAGE = 2;
    public static final int REQUEST_SELECT_PAGE_IMAGE = 3;
    public static final int REQUEST_CHANGE_THEME = 4;
    public static final int REQUEST_PAGE_ARRANGE = 5;
    public static final int REQUEST_CROP_IMAGE = 6;

    /**
     * Album id used to build each page PNG path through UtilsMe.getAlbumPagePath, the cover skin
     * file name in TaskSaveBook, and the key that matches this album in the saved JSON.
     */
    private long m_nAlbumId = 0;
    /**
     * Number of entries in arrPageList, including the cover; because the adapter adds one extra
     * item, position m_nPageCount is the back-cover slot in showPageView and movePage.
     */
    private int m_nPageCount = 0;
    /**
     * Inner-page frame insets in view pixels, scaled by setSize from the template page info so the
     * content area sits inside the page background.
     */
    private int m_nBorderLeft = 0;
    private int m_nBorderTop = 0;
    private int m_nBorderRight = 0;
    private int m_nBorderBottom = 0;
    /**
     * Content area of an inner page in pixels, view size minus the borders; pages are rendered to
     * bitmaps of exactly this size.
     */
    private int m_nItemWidth = 0;
    private int m_nItemHeight = 0;
    /**
     * Gap between cover-flow items, one twelfth of the screen width (90 px on a 1080 px screen),
     * applied only when the adapter is first created.
     */
    private int m_nItemSpacing;
    /**
     * Theme index passed through to the theme and arrange screens; PageAdapter uses it to load the
     * background image of inner pages.
     */
    private int m_nThemeIdx = 0;

    //for cover
    private int m_nCoverBorderLeft = 0;
    private int m_nCoverBorderTop = 0;
    private int m_nCoverBorderRight = 0;
    private int m_nCoverBorderBottom = 0;
    private int m_nCoverItemWidth = 0;
    private int m_nCoverItemHeight = 0;
    /**
     * Left and right margins of the cover's usable content within m_nCoverItemWidth and the width
     * left between them; PageAdapter uses the margins to inset the cover's text layer.
     */
    private int m_nCoverBorderRealLeft= 0;
    private int m_nCoverBorderRealRight= 0;
    private int m_nCoverItemRealWidth= 0;
    /**
     * Pixels per template unit on the cover, derived so that an image y of 432 lands on the bottom
     * edge of m_nCoverItemHeight; used when rendering and drawing the cover.
     */
    private float m_fCoverRate = 0;

    /**
     * Full cover item size including borders; the cover shares the page view height so both line
     * up in the cover flow.
     */
    private int m_nCoverItemViewWidth = 0;
    private int m_nCoverItemViewHeight = 0;

    /**
     * Full inner-page item size including borders; width follows the template's aspect ratio at
     * the shared view height.
     */
    private int m_nItemViewWidth = 0;
    private int m_nItemViewHeight = 0;

    /**
     * Pixels per template unit on inner pages: image coordinates and sizes are multiplied by this,
     * so a y of 432 maps to the bottom of m_nItemHeight.
     */
    private float m_fRate = 0;
    private String m_strAlbumName = "";

    /**
     * Cell size for the text background color grid, computed in initDisplaySize and handed to
     * TextBackAdapter.
     */
    int GRIDITEM_SIZE;

    /**
     * Font choices for the text pad; entry 0 is the built-in font and entries 1.. mirror
     * WorkSpace.fontNames from index 1, so a list index is also the font index stored on a
     * sticker.
     */
    List<TextFontInfo> mListFontData = new ArrayList<TextFontInfo>();

    /**
     * Text input panel, hidden until showNewText; its visibility is what onBackPressed checks to
     * decide between closing the pad and leaving the screen.
     */
    private RelativeLayout mLayoutKeypad;
    private RelativeLayout mLayoutTabContent;

    /**
     * The color seek bars pick an index into WorkSpace.selColors; the alpha and shadow bars map
     * their progress to a float in initController.
     */
    private SeekBar mSeekTextColor;
    private SeekBar mSeekTextBorderColor;
    private SeekBar mSeekTextShadowColor;
    private SeekBar mSeekTextSpaceWidth;
    private SeekBar mSeekTextAlpha;
    private SeekBar mSeekTextShadowSize;

    /**
     * Vertical bar for the text background alpha, mapped as progress / max onto sampleView.
     */
    private VerticalSeekBar mSeekTextBackAlpha;

    private ImageView mImgTextAlignLeft;
    private ImageView mImgTextAlignCenter;
    private ImageView mImgTextAlignRight;

    private ImageView mImgTextBold;
    private ImageView mImgTextItalic;
    private ImageView mImgTextBorder;

    /**
     * Font list and background color grid; setPadTab makes them invisible on other tabs and
     * mShowHandler reveals them 200 ms after their tab is opened.
     */
    private GridView mListFonts;
    private GridView mGridBackColors;

    /**
     * Input field kept at alpha 0 by initDisplaySize; what is typed reaches the user only through
     * sampleView, via the TextWatcher added in initController.
     */
    private TempEditText mEditText;
    /**
     * Container for the text pad preview; child 0 is kept and the preview sticker sits at child 1,
     * which showNewText replaces.
     */
    private RelativeLayout mMainText;

    private int mTxtAreaWidth;
    private int mTxtAreaHeight;

    /**
     * Text layer of the item view PageAdapter inflated most recently; resetAllStickerActive walks
     * its children, so it must not be called before the adapter has inflated a view.
     */
    private RelativeLayout mTextItemLayout;

    TextFontAdapter mAdapterFont;

    private FancyCoverFlow fancyList;
    /**
     * Page data shared by the whole screen: index 0 is the cover, 1.. are spreads; it is replaced
     * from the intent in onCreate and edited in place by every page operation.
     */
    private ArrayList<AlbumPageItem> arrPageList = new ArrayList<AlbumPageItem>();
    /**
     * Template configurations for covers and inner pages; a page kind id k reads entry k - 1,
     * whose templateCount bounds the template ids of that kind.
     */
    ArrayList<TemplateConfPageItem> arrConfCoverList = new ArrayList<>();
    ArrayList<TemplateConfPageItem> arrConfPageList = new ArrayList<>();

    private PageAdapter adtpage;

    /**
     * Sticker view the user opened for editing, set through setCurrentStickerImage; changeSticker,
     * onBackPressed and the cancel button dereference it when isNew is false.
     */
    public EditStickerTextImageView currentStickerImageView;


    /**
     * Move mode, entered by the move button; the next click on an image swaps it with the image
     * stored in m_nTouchedMoveImgPos.
     */
    private boolean m_bMove = false;
    /**
     * Page and image indexes of the last clicked image slot, -1 when none; the edit, crop, gallery
     * and delete actions and onActivityResult all read them.
     */
    private int m_nTouchedPagePos = -1;
    private int m_nTouchedMoveImgPos = -1;
    private int m_nTouchedImgPos = -1;
    /**
     * Overlay view recorded by onTouchEdit on touch-down and consumed by the cover-flow click
     * listener, which reads its tags.
     */
    private View vTouched = null;

    /**
     * Overlay clicked before the current one; switchImages uses it as the start point of the swap
     * animation.
     */
    private View vTouchedMove = null;
    /**
     * Position selected in the cover flow: 0 for the cover, m_nPageCount for the back-cover slot,
     * anything between for a spread.
     */
    private int m_nSelPos = -1;

    /**
     * Screen width and the height below the status bar; SCREEN_HEIGHT_CONTENT further removes 100
     * dp for the toolbars and is the base for the item and text pad sizes.
     */
    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;
    private int SCREEN_HEIGHT_CONTENT;
    /**
     * Height passed to every EditStickerTextImageView; initDisplaySize sets it to the top of the
     * text pad panel.
     */
    private int SCREEN_HEIGHT_TEXT = 0;

    /**
     * Render types for TaskSaveOnePageToFile and TaskFaceDetatingForOnePage: ADD_PAGE changes the
     * wait message and scrolls to the new page after rendering; the others only pick the message.
     */
    public final int TYPE_MAKEONEPAGE_NORMAL = 0;
    public final int TYPE_MAKEONEPAGE_MOVE = 1;
    public final int TYPE_MAKEONEPAGE_ADD_PAGE = 2;
    public final int TYPE_MAKEONEPAGE_ADD_ONE_IMG = 3;

    /**
     * Which half of the initial render a TaskSavePageToFile covers; only TYPE_TASK_FIRST (value 0)
     * opens the shared wait dialog.
     */
    public final static int TYPE_TASK_FIRST = 0;
    public final static int TYPE_TASK_SECOND = 1;

    /**
     * Entry mode read from key_param4; only TYPE_FROM_NORMAL renders every page on start, any
     * other value shows the pages with the file paths they already carry.
     */
    public final static int TYPE_FROM_NORMAL = 0;
    public final static int TYPE_FROM_UPLOAD = 1;

    /**
     * Size id and template index received from the caller and forwarded unchanged to
     * AlbumCountActivity.
     */
    private int m_nSizeId = -1;
    private int m_nTidx = 0 ;

    /**
     * Preview sticker in mMainText that the text pad edits; addSticker and changeSticker copy its
     * info into the page and set it to null.
     */
    EditStickerTextImageView sampleView;

    /**
     * Centers of the page and cover content areas, computed in setSize from integer halves of the
     * item sizes.
     */
    float m_nTextCenterX = 0;
    float m_nTextCenterY = 0;
    float m_nTextCoverCenterX = 0;
    float m_nTextCoverCenterY = 0;

    /**
     * True while the text pad creates a new sticker (text button), false while it edits an
     * existing one (openTextFragment); the OK, cancel and back paths branch on it.
     */
    private boolean isNew = true;

    private boolean isTempCache = false;
    private String tempUri= "";

    /**
     * Shared by the two TaskSavePageToFile halves: the counter rises in each onPreExecute and
     * falls in each onPostExecute, and the dialog is dismissed when it returns to 0.
     */
    private ProgressDialog m_dlgPageSaveWait = null;
    private int m_nPageSaveRunning = 0;

    /**
     * Reads the album and page list from the intent, computes sizes, builds views and the adapter,
     * starts the initial render, and registers the finish receiver; setSize has to run before
     * initView and setAdapter because both read the sizes it computes.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(android.os.Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }

        setContentView(R.layout.activity_album_preview);
        globalStat = (GlobalStat) getApplicationContext();
        // Extras: key_param1 theme, key_param2 album name, key_param3 album id, key_param4 entry
        // mode; the page array is read next and must be present because its size is taken at once.
        m_nThemeIdx = getIntent().getIntExtra("key_param1", 0);
        m_strAlbumName = getIntent().getStringExtra("key_param2");
        m_nAlbumId = getIntent().getLongExtra("key_param3", 0L);
        int nType = getIntent().getIntExtra("key_param4", 0);
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        arrPageList = (ArrayList<AlbumPageItem>) getIntent().getSerializableExtra("key_param_array");
        m_nPageCount = arrPageList.size();
        // Loaded before setSize and before any layout change or page add, all of which index these
        // lists by page kind id.
        arrConfCoverList = globalStat.getTemplateConfPageListByType( AlbumPreviewActivity.this,"cover");
        arrConfPageList  = globalStat.getTemplateConfPageListByType( AlbumPreviewActivity.this,"page");
        setSize();
        initView();
        setAdapter();

        // With TYPE_FROM_UPLOAD no rendering happens here.
        if (nType == TYPE_FROM_NORMAL) {
            if (Build.VERSION.SDK_INT >= 11) {
                // Two tasks render the list in halves, [0, size/2) and [size/2, size): with 11
                // pages they cover 0..4 and 5..10. Only the TYPE_TASK_FIRST task shows the wait
                // dialog, which stays until both halves finish. executeOnExecutor exists from API 11 and lets both
                // halves run together on the thread pool.
                new TaskSavePageToFile(TYPE_TASK_FIRST , 0, arrPageList.size()/2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new TaskSavePageToFile(TYPE_TASK_SECOND , arrPageList.size()/2, arrPageList.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TaskSavePageToFile(TYPE_TASK_FIRST , 0, arrPageList.size()/2).execute();
                new TaskSavePageToFile(TYPE_TASK_SECOND , arrPageList.size()/2, arrPageList.size()).execute();
            }
        }

        // Local broadcasts only reach receivers in this app; the filter holds just the finish
        // action checked again in MyBroadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_PREVIEW_FINISH);
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the top bar, cover-flow listeners, toolbar and image-edit buttons, and the text pad
     * views; initDisplaySize runs last because it uses mEditText, mMainText and the grids found
     * here.
     */
    private void initView() {
        ((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_preview_flipbook);
        TextView btn = (TextView) findViewById(R.id.btnTopLeft);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
        btn.setText(getString(R.string.lbl_sort_page));

        btn = (TextView) findViewById(R.id.btnTopRight);
        btn.setVisibility(View.VISIBLE);
        btn.setText(getString(R.string.title_cart));
        btn.setOnClickListener(this);

        fancyList = (FancyCoverFlow) findViewById(R.id.fancyList);
        fancyList.setSelected(true);

        // A page change records the new position, updates the toolbar for cover, spread or back
        // cover, and drops move mode and any image selection.
        fancyList.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int pos, long id) {
                m_nSelPos = pos;
                showPageView();
                initTouchedValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // The cover flow reports only the whole page, so the touched image slot comes from
        // vTouched, recorded by onTouchEdit on the same gesture.
        fancyList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {

                // onTouchEdit sets m_nStickerActId to -1 on each touch-down of an image slot, so
                // this stops the click only when a sticker was activated after that touch.
                if (m_nStickerActId >= 0) {
                    return;
                }
                if (vTouched == null) {
                    return;
                }
                if (vTouched.getTag(R.string.key_param1) == null) {
                    return;
                }
                if (vTouched.getTag(R.string.key_param2) == null) {
                    return;
                }
                // Tags were set in getCoverFlowItem as strings: page index, image index, and
                // "true"/"false" for whether the slot holds an image.
                m_nTouchedPagePos = Integer.parseInt((String) vTouched.getTag(R.string.key_param1));
                m_nTouchedImgPos = Integer.parseInt((String) vTouched.getTag(R.string.key_param2));
                boolean isAdded = Boolean.parseBoolean((String) vTouched.getTag(R.string.key_param3));
                // Second click in move mode: the source index came from the move button and the
                // target is the slot just clicked; both are looked up in the page just touched, so
                // a swap stays within one page.
                if (m_bMove) {
                    // move mode: swap the two selected images
                    m_bMove = false;

                    // Runs before the bounds checks and indexes arrPageList with the touched
                    // positions, so the tags must hold valid indexes.
                    onImageSelect();

                    if (m_nTouchedPagePos < 0 || m_nTouchedPagePos >= arrPageList.size()) {
                        return;
                    }

                    if (m_nTouchedImgPos < 0 || m_nTouchedImgPos >= arrPageList.get(m_nTouchedPagePos).getArrImageSize()) {
                        return;
                    }

                    if (m_nTouchedMoveImgPos < 0 || m_nTouchedMoveImgPos >= arrPageList.get(m_nTouchedPagePos).getArrImageSize()) {
                        return;
                    }
                    String strMoveImgPath = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos).getPath();
                    String strImgPath = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).getPath();
                    switchImages(strMoveImgPath, strImgPath);
                } else {
                    // An empty slot opens the single-image gallery; a filled slot is highlighted
                    // and the image-edit menu is shown with its auto-hide timer.
                    if (!isAdded) {
                        onSelectOneImageFromGallery();
                    } else {
                        onImageSelect();
                        showLeftMenu();
                    }
                }

                // The clicked view becomes the start point for a later swap animation, and
                // vTouched is cleared so a page click without an image touch returns early.
                vTouchedMove = vTouched;
                vTouched = null;
            }
        });
        ((ImageView)findViewById(R.id.ivLeftArrow)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivRightArrow)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivMenu)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivText)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivUndo)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvChange)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivPreview)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.ivNext)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvChangeTheme)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvAddPage)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvDeletePage)).setOnClickListener(this);
        (findViewById(R.id.ivGallery)).setOnClickListener(this);
        (findViewById(R.id.ivRotate)).setOnClickListener(this);
        (findViewById(R.id.ivMove)).setOnClickListener(this);
        (findViewById(R.id.ivFilter)).setOnClickListener(this);
        (findViewById(R.id.ivTrimming)).setOnClickListener(this);
        (findViewById(R.id.ivDelete)).setOnClickListener(this);

        mMainText = (RelativeLayout) findViewById(R.id.relativeLayoutMainText);
        mLayoutKeypad = (RelativeLayout) findViewById(R.id.layout_txt_pad);
        // The pad stays hidden until showNewText or openTextFragment opens it.
        mLayoutKeypad.setVisibility(View.GONE);
        mLayoutTabContent = (RelativeLayout) findViewById(R.id.layoutTabContent);


        findViewById(R.id.imgTextOk).setOnClickListener(this);
        findViewById(R.id.imgTextCancel).setOnClickListener(this);

        findViewById(R.id.imgTextPadTab1).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab2).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab3).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab4).setOnClickListener(this);
        findViewById(R.id.imgTextPadTab5).setOnClickListener(this);


        mSeekTextColor = (SeekBar) findViewById(R.id.seekBarFontColor);
        mSeekTextBorderColor = (SeekBar) findViewById(R.id.seekBarBorderColor);
        mSeekTextShadowColor = (SeekBar) findViewById(R.id.seekBarShadowColor);
        mSeekTextSpaceWidth = (SeekBar) findViewById(R.id.seekbarTextSpace);
        mSeekTextAlpha = (SeekBar) findViewById(R.id.seekbarTextAlpha);
        mSeekTextShadowSize = (SeekBar) findViewById(R.id.seekBarShadowSize);

        mSeekTextBackAlpha = (VerticalSeekBar) findViewById(R.id.seekbarBackAlpha);


        mImgTextBorder = (ImageView) findViewById(R.id.imgFontBorder);
        mImgTextBold = (ImageView) findViewById(R.id.imgFontBold);
        mImgTextItalic = (ImageView) findViewById(R.id.imgFontItalic);

        mImgTextAlignLeft = (ImageView) findViewById(R.id.imgAlignLeft);
        mImgTextAlignCenter = (ImageView) findViewById(R.id.imgAlignCenter);
        mImgTextAlignRight = (ImageView) findViewById(R.id.imgAlignRight);

        findViewById(R.id.imgFontUpdate).setOnClickListener(this);

        mEditText = (TempEditText) findViewById(R.id.edittextText);
        mEditText.setClickable(false);
        // A null touch delegate and no clicks keep the invisible field from taking taps; it only
        // receives focus and keyboard input.
        mEditText.setTouchDelegate(null);

        // The Done key switches to tab 2 (fonts), which also hides the keyboard inside setPadTab.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setPadTab(2);
                    return true;
                }else {
                    return false;
                }
            }
        });

        // A key caught before the keyboard handles it is routed to onBackPressed, which closes the
        // pad when it is visible.
        mEditText.setOnKeyPreImeListener(new TempEditText.EditTextKeyDelegate() {
            @Override
            public void onKeyPreImeListener(int keyCode, KeyEvent event) {
                onBackPressed();
            }
        });

        mListFonts = (GridView) findViewById(R.id.listFonts);
        mGridBackColors = (GridView) findViewById(R.id.gridBackColor);
        initDisplaySize();
    }

    /**
     * Scales the template page and cover info to the shared view height. Example: view height 900
     * and template height 1000 give rate 0.9; template width 1400 gives 1260; sx 50 gives left
     * border 45; ex 1350 gives right border (1400 - 1350) * 0.9 = 45; content width 1260 - 90 =
     * 1170.
     */
    private void setSize() {
        SCREEN_WIDTH = Utils.getScreenWidth(this);
        // The status bar is subtracted first, then 100 dp for the controls above and below the
        // cover flow.
        SCREEN_HEIGHT = Utils.getScreenHeight(this) - Utils.getStatusBarHeight(this);
        SCREEN_HEIGHT_CONTENT = SCREEN_HEIGHT - Utils.convertDipToPixels(this, 100);

        // Item views are 30 dp taller than the content height, so pages use more than that height.
        m_nItemViewHeight = SCREEN_HEIGHT_CONTENT + Utils.convertDipToPixels(this, 30);
        m_nItemSpacing = SCREEN_WIDTH / 12;

        TemplateConfPageInfoItem page_info = globalStat.getTemplateConfPageInfo(this,0, "page");
        // Without template info the activity finishes; returning leaves every size after this
        // point at 0.
        if(page_info==null)
        {
            goBack();
            return;
        }

        float rate = (float) m_nItemViewHeight / (float) page_info.height;
        m_nItemViewWidth = (int) (page_info.width * rate);
        m_nBorderLeft = (int) (page_info.sx * rate);
        m_nBorderTop = (int) (page_info.sy * rate);
        m_nBorderRight = (int) ((page_info.width - page_info.ex) * rate);
        m_nBorderBottom = (int) ((page_info.height - page_info.ey) * rate);

        m_nItemHeight = m_nItemViewHeight - m_nBorderTop - m_nBorderBottom;
        m_nItemWidth = m_nItemViewWidth - m_nBorderLeft - m_nBorderRight;
        // Image slots are stored in units where the content height is 432; dividing by 432 gives
        // pixels per unit, used by createImageView and getPageBitmap.
        m_fRate = (float) m_nItemHeight / 432;


        TemplateConfPageInfoItem cover_info = globalStat.getTemplateConfPageInfo(this,0,"cover");
        if(cover_info==null)
        {
            goBack();
            return;
        }

        // Sharing the page view height keeps cover and spreads the same height in the cover flow.
        m_nCoverItemViewHeight = m_nItemViewHeight;
        rate = (float) m_nCoverItemViewHeight / (float) cover_info.height;
        m_nCoverItemViewWidth = (int) (cover_info.width * rate);
        m_nCoverBorderLeft = (int) (cover_info.sx * rate);
        m_nCoverBorderTop = (int) (cover_info.sy * rate);
        m_nCoverBorderRight = (int) ((cover_info.width - cover_info.ex) * rate);
        m_nCoverBorderBottom = (int) ((cover_info.height - cover_info.ey) * rate);

        m_nCoverItemHeight = m_nCoverItemViewHeight - m_nCoverBorderTop - m_nCoverBorderBottom;
        m_nCoverItemWidth = m_nCoverItemViewWidth - m_nCoverBorderLeft - m_nCoverBorderRight;
        m_fCoverRate = (float) m_nCoverItemHeight / 432;

        // Content insets in the same 432 basis scaled by width. Example: cover width 864 gives 2
        // px per unit; contentSX 40 gives 80 left, contentEX 400 gives right 864 - 800 = 64, and
        // real width 864 - 80 - 64 = 720.
        m_nCoverBorderRealLeft = (int) ((float)m_nCoverItemWidth/432*cover_info.contentSX);
        UtilsMe.setCoverStartX(this, cover_info.contentSX);
        m_nCoverBorderRealRight = m_nCoverItemWidth - (int) ((float)m_nCoverItemWidth/432*cover_info.contentEX);
        m_nCoverItemRealWidth = m_nCoverItemWidth - m_nCoverBorderRealLeft - m_nCoverBorderRealRight;

        // Integer division happens before the float assignment, so an odd width of 1171 gives 585.
        m_nTextCenterX = (m_nItemWidth / 2);
        m_nTextCenterY = (m_nItemHeight / 2);
        m_nTextCoverCenterX = (m_nCoverItemWidth / 2);
        m_nTextCoverCenterY = (m_nCoverItemHeight / 2);
    }

    /**
     * Creates the adapter once; later calls only notify it, which rebuilds the visible items from
     * arrPageList, so every data change reaches the screen through this method.
     */
    private void setAdapter() {
        if (adtpage == null) {
            adtpage = new PageAdapter();
            fancyList.setAdapter(adtpage);

            fancyList.setSpacing(m_nItemSpacing);
        } else {
            adtpage.notifyDataSetChanged();
        }
    }

    /**
     * Builds a transparent overlay for one image slot, placed by template coordinates times fRate
     * with negatives clamped to 0. Example: x 100, y 40 and fRate 2 give margins 200 and 80. The
     * rendered page PNG underneath shows the photo, so the overlay only signals selection or an
     * empty slot.
     */
    private ImageView createImageView(AlbumImageItem img, float fRate, int nType) {
        int l = (int) (img.getX() * fRate);
        int t = (int) (img.getY() * fRate);
        int w = (int) (img.getWidth() * fRate);
        int h = (int) (img.getHeight() * fRate);

        if (l < 0) {
            l = 0;
        }

        if (t < 0) {
            t = 0;
        }

        if (w < 0) {
            w = 0;
        }

        if (h < 0) {
            h = 0;
        }
        ImageView imgview = new ImageView(AlbumPreviewActivity.this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = w;
        lp.height = h;
        lp.setMargins(l, t, 0, 0);
        imgview.setLayoutParams(lp);
        // Filled slots carry no bitmap; the background shows the state: move highlight in move
        // mode, selection highlight when selected, otherwise the plain frame drawable.
        if (img.haveImage()) {
            imgview.setImageBitmap(null);

            if (img.isSelected()) {
                if (m_bMove) {
                    imgview.setBackgroundResource(R.drawable.bg_black_opt);
                } else {
                    imgview.setBackgroundResource(R.drawable.img_red_select_h);
                }
            } else {
                imgview.setBackgroundResource(R.drawable.no_image);
            }

        } else {
            // Empty slots show a centered add icon inside the selection frame.
            imgview.setImageBitmap(null);
            imgview.setScaleType(ScaleType.CENTER);
            imgview.setPadding(5, 5, 5, 5);
            imgview.setImageResource(R.drawable.btn_page_add);
            imgview.setBackgroundResource(R.drawable.img_red_select_h);
        }
        return imgview;
    }

    /**
     * Renders the page's photos onto an ARGB bitmap of the content size, drawing each trimmed and
     * rotated source into its slot rectangle. Any Exception or OutOfMemoryError is printed and the
     * bitmap drawn so far, or null if creation failed, is returned.
     */
    private Bitmap getPageBitmap(AlbumPageItem pageItem, int nWidth, int nHeight, float fRate, int nMaxSize) {
        Bitmap bmpDst = null;
        try {
            bmpDst = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpDst);
            MyPaint myp = new MyPaint();

            // Border stroke width comes from m_fRate, the inner-page rate, whatever fRate is
            // passed.
            float fGap2 = 6 * m_fRate;

            // image border
            MyPaint borderPaint = new MyPaint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(fGap2);
            borderPaint.setStyle(Paint.Style.STROKE);

            for (AlbumImageItem img : pageItem.getArrImage()) {
                int w = (int) (img.getWidth() * fRate);
                int h = (int) (img.getHeight() * fRate);
                int l= (int) (img.getX() * fRate );
                int t= (int) (img.getY() * fRate );
                int r= l+w;
                int b=t+h;
                // Slot edges within 3 px of the bitmap edge are snapped to it so truncation leaves
                // no strip. Example: width 1170 with a slot right edge at 1168 draws to 1170.
                if(nWidth-r<=3)
                    r=nWidth;
                if(nHeight-b<=3)
                    b=nHeight;

                // A slot whose path is empty is skipped and stays transparent.
                if (img.getPath().equals("") == false) {
                    Bitmap bmp = null;
                    try {
                        // A filtered image is drawn from its filter output file, otherwise from
                        // the original; the trim rect, rotation and a 1024 size cap are passed to
                        // the decoder.
                        if (img.isFilter()) {
                            bmp = Utils.getBitmapWithRectWithRotation(img.getFilterPath(), img.getTrimX(), img.getTrimY(),
                                    img.getTrimWidth(), img.getTrimHeight(), img.getRotation(), nMaxSize);
                        } else {
                            bmp = Utils.getBitmapWithRectWithRotation(img.getPath(), img.getTrimX(), img.getTrimY(),
                                    img.getTrimWidth(), img.getTrimHeight(), img.getRotation(), nMaxSize);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (bmp != null) {
                        int bmpw= bmp.getWidth();
                        int bmph=bmp.getHeight();
                        canvas.drawBitmap(bmp, new Rect(0,0,bmpw,bmph), new Rect(l, t, r, b), myp);

                        if (img.isBorder()) {
                            canvas.drawRect(new RectF(l, t, r, b), borderPaint);
                        }

                        // Each decoded source is recycled as soon as it is drawn, so only one
                        // photo bitmap is held at a time.
                        bmp.recycle();
                    }
                }
            }
        } catch (OutOfMemoryError me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpDst;
    }


    /**
     * Draws the complete cover, borders included, over the stretched cover background drawable for
     * the saved skin image; photo slots are offset by the cover's left and top borders, and no
     * edge snapping or white border is applied.
     */
    private Bitmap getCoverBitmapWithBG(AlbumPageItem coverItem, int nWidth, int nHeight, float fRate, int nMaxSize) {
        Bitmap bmpDst = null;
        try {
            bmpDst = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpDst);
            MyPaint myp = new MyPaint();
            Bitmap bmpBack = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_cover_new);

            if (bmpBack != null) {
                canvas.drawBitmap(bmpBack, new Rect(0, 0, bmpBack.getWidth(), bmpBack.getHeight()),
                        new Rect(0, 0, nWidth, nHeight), myp);
                bmpBack.recycle();
            }

            for (AlbumImageItem img : coverItem.getArrImage()) {
                int w = (int) (img.getWidth() * fRate);
                int h = (int) (img.getHeight() * fRate);
                int l= (int) (img.getX() * fRate ) + m_nCoverBorderLeft;
                int t= (int) (img.getY() * fRate ) + m_nCoverBorderTop;
                int r= l+w;
                int b=t+h;

                if (img.getPath().equals("") == false) {
                    Bitmap bmp = null;
                    try {
                        if (img.isFilter()) {
                            bmp = Utils.getBitmapWithRectWithRotation(img.getFilterPath(), img.getTrimX(), img.getTrimY(),
                                    img.getTrimWidth(), img.getTrimHeight(), img.getRotation(), nMaxSize);
                        } else {
                            bmp = Utils.getBitmapWithRectWithRotation(img.getPath(), img.getTrimX(), img.getTrimY(),
                                    img.getTrimWidth(), img.getTrimHeight(), img.getRotation(), nMaxSize);
                        }
                    } catch(NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (bmp != null) {
                        canvas.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect(l, t, r, b), myp);
                        bmp.recycle();
                    }
                }
            }
        } catch (OutOfMemoryError me) {
            me.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpDst;
    }

    // computes the trim rect of every image in the page, centered on the detected face or the image center
    private void setRectToAllImageInPage(int nPageIdx) {
        // For each image, the dimensions are read from whichever file it renders from; rotation is
        // refreshed from EXIF only while the image has no manual trim, and a trim rect with the
        // slot's aspect ratio is then set.
        for (int i = 0; i < arrPageList.get(nPageIdx).getArrImageSize(); i++) {
            AlbumImageItem img = arrPageList.get(nPageIdx).getArrImage().get(i);
            Options options = new Options();
            options.inJustDecodeBounds = true;
            if (img.isFilter()) {
                BitmapFactory.decodeFile(img.getFilterPath(), options);
            } else {
                BitmapFactory.decodeFile(img.getPath(), options);
            }
            int bmpOW = options.outWidth;
            int bmpOH = options.outHeight;

            if (img.isTrimming() == false) {
                if (img.isFilter()) {
                    img.setRotation(Utils.GetExifOrientation(img.getFilterPath()));
                } else {
                    img.setRotation(Utils.GetExifOrientation(img.getPath()));
                }
            }

            // After this swap, bmpOW holds the displayed height and bmpOH the displayed width for
            // any rotation: unrotated images are swapped, while 90/270 images already have their
            // raw width as displayed height.
            if (img.getRotation() != 90 && img.getRotation() != 270) {
                int temp = bmpOW;
                bmpOW = bmpOH;
                bmpOH = temp;
            }

            // Despite the names, centerW is half the displayed width and centerH half the
            // displayed height.
            int centerW = bmpOH / 2;
            int centerH = bmpOW / 2;
            int leftW = 0;
            int topH = 0;
            int w = img.getWidth();
            int h = img.getHeight();

            // faceRate is slot height/width and bmpRate is image height/width; a larger faceRate
            // means the slot is relatively taller, so the crop keeps full height and narrows the
            // width, otherwise it keeps full width and shortens the height.
            float faceRate = (float) h / w;
            float bmpRate = (float) bmpOW / (float) bmpOH;

            if (img.isFaceDetect() == 1) {
                PointF ptFace = new PointF();
                ptFace.x = img.getFaceX();
                ptFace.y = img.getFaceY();
                // Face branch, full height: the crop window is centered on the face x and kept
                // inside the image. Example: displayed 4000x3000, square slot, crop width 3000;
                // face x 3500 gives 3500 + 1500 = 5000, clamped to 4000, left 1000; face x 1000
                // gives 2000 - 1500 - 1000 < 0, left 0.
                if (faceRate > bmpRate) {
                    int filterWidth = (int) (((float) w / (float) h) * (float) bmpOW);
                    topH = 0;
                    int tempCenterX = (int) ptFace.x - centerW;
                    if (tempCenterX > 0) {
                        leftW = tempCenterX + centerW + filterWidth / 2;
                        if (leftW > bmpOH) {
                            leftW = bmpOH;
                        }
                        leftW = leftW - filterWidth;
                    } else {
                        leftW = centerW - filterWidth / 2;
                        if ((leftW - Math.abs(tempCenterX)) < 0) {
                            leftW = 0;
                        } else {
                            leftW = leftW - Math.abs(tempCenterX);
                        }
                    }

                    w = filterWidth;
                    h = bmpOW;
                } else {
                    // Face branch, full width: the same clamping on the vertical axis with a crop
                    // height of faceRate times the displayed width.
                    int filterHeight = (int) (faceRate * (float) bmpOH);
                    leftW = 0;
                    int tempCenterY = (int) ptFace.y - centerH;
                    if (tempCenterY > 0) {
                        topH = tempCenterY + centerH + filterHeight / 2;
                        if (topH > bmpOW) {
                            topH = bmpOW;
                        }
                        topH = topH - filterHeight;
                    } else {
                        topH = centerH - filterHeight / 2;
                        if ((topH - Math.abs(tempCenterY)) < 0) {
                            topH = 0;
                        } else {
                            topH = topH - Math.abs(tempCenterY);
                        }
                    }
                    w = bmpOH;
                    h = filterHeight;
                }
                // Trim is stored as left, top, width, height in pixels of the displayed image.
                img.setTrimInfo(leftW, topH , w, h);
            } else {
                // No usable face: the crop is centered. Example: displayed 4000x3000 and a square
                // slot give a crop width of 3000 and left 2000 - 1500 = 500, so trim (500, 0,
                // 3000, 3000).
                if (faceRate > bmpRate) {
                    int filterWidth = (int) (((float) w / (float) h) * (float) bmpOW);
                    leftW = centerW - filterWidth / 2;
                    w = filterWidth;
                    h = bmpOW;
                } else {
                    int filterHeight = (int) (faceRate * (float) bmpOH);
                    topH = centerH - filterHeight / 2;
                    w = bmpOH;
                    h = filterHeight;
                }

                img.setTrimInfo(leftW, topH , w, h);
            }
        }
    }


    /**
     * Re-creates every page's text stickers in an off-screen layout sized like that page's
     * content, draws it to a PNG and records the path on the page; returns false on any Exception
     * or OutOfMemoryError, and TaskSaveBook then stops before the upload screen.
     */
    private boolean convertTextToImage() {
        int coverItemWidth = m_nCoverItemWidth;
        int coverItemHeight = m_nCoverItemHeight;
        int pageItemWidth = m_nItemWidth;
        int pageItemHeight = m_nItemHeight;
        // pageItemWidth equals m_nItemWidth, so this rate is 1 and stored positions and scales are
        // used as saved.
        float fTextRate = (float)pageItemWidth/m_nItemWidth;

        try {
            for (int i = 0; i < arrPageList.size(); i++) {
                RelativeLayout reFrame = new RelativeLayout(this);
                AlbumPageItem pageItem = arrPageList.get(i);
                if (pageItem.haveText()) {
                    LayoutParams reFrameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The cover layer uses the cover content size, spreads use the page content
                    // size, matching the sizes of the rendered page PNGs.
                    if (i == 0) {
                        reFrameLp.width = coverItemWidth;
                        reFrameLp.height = coverItemHeight;
                    } else {
                        reFrameLp.width = pageItemWidth;
                        reFrameLp.height = pageItemHeight;

                    }
                    reFrame.setLayoutParams(reFrameLp);

                    for (int j = 0; j < pageItem.getArrText().size(); j++) {
                        TextStickerInfo textinfo = pageItem.getArrText().get(j);
                        EditStickerTextImageView textView;
                        if (i == 0) {
                            textView = new EditStickerTextImageView(this, j, textinfo.text, 0, coverItemWidth, SCREEN_HEIGHT_TEXT);
                        } else {
                            textView = new EditStickerTextImageView(this, j, textinfo.text, 0, pageItemWidth, SCREEN_HEIGHT_TEXT);
                        }
                        textView.setTextInfo(textinfo);
                        reFrame.addView(textView);

                        textView.setText(textinfo.text);
                        textView.setIsResponse(false);
                        textView.setActive(false);
                        textView.setIsEditing(false);
                        textView.moveToXY(textinfo.mFirstX*fTextRate, textinfo.mFirstY*fTextRate);
                        textView.scaleAndRotateByValue(textinfo.mScale*fTextRate, textinfo.mRotate);
                    }

                    // This 50 ms pause runs on the calling thread, which is the UI thread when
                    // TaskSaveBook.onPostExecute calls this method.
                    try { Thread.sleep(50); } catch (Exception e) {}
                    String strPath = UtilsMe.getAlbumTextImagePath();
                    Bitmap bitmap = Utils.getBitmapFromViewWithCanvas(reFrame, new Rect(0, 0, reFrame.getLayoutParams().width, reFrame.getLayoutParams().height));
                    if (bitmap != null) {
                        pageItem.setTextFilePath(Utils.saveBitmap2File(bitmap, strPath, CompressFormat.PNG));
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }

        return true;
    }

    /**
     * Toggles the popup with the layout, theme and page buttons; onClick hides it for every other
     * button.
     */
    private void showMenuPopup() {
        RelativeLayout rePopupMenuFrame = (RelativeLayout) findViewById(R.id.rePopupMenuFrame);

        if (rePopupMenuFrame.getVisibility() == View.VISIBLE) {
            rePopupMenuFrame.setVisibility(View.GONE);
        } else {
            rePopupMenuFrame.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenuPopup() {
        RelativeLayout rePopupMenuFrame = (RelativeLayout) findViewById(R.id.rePopupMenuFrame);

        if (rePopupMenuFrame.getVisibility() == View.VISIBLE) {
            rePopupMenuFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the toolbar for the selected position: the cover hides the page number and left arrow,
     * the back-cover slot hides the menu, text, change and next controls, and a spread shows all
     * of them with its page numbers.
     */
    private void showPageView() {
        ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ImageView ivUndo = (ImageView) findViewById(R.id.ivUndo);
        ImageView ivText = (ImageView) findViewById(R.id.ivText);
        TextView tvPageNumber = (TextView) findViewById(R.id.tvPageNumber);
        TextView tvChange = (TextView) findViewById(R.id.tvChange);
        ImageView ivLeftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
        ImageView ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        ImageView ivPreview = (ImageView) findViewById(R.id.ivPreview);
        ImageView ivNext = (ImageView) findViewById(R.id.ivNext);

        if (m_nSelPos == 0) {
            ivMenu.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.VISIBLE);
            ivUndo.setVisibility(View.INVISIBLE);
            tvPageNumber.setVisibility(View.GONE);
            tvChange.setVisibility(View.VISIBLE);
            ivLeftArrow.setVisibility(View.GONE);
            ivRightArrow.setVisibility(View.VISIBLE);
            ivNext.setImageResource(R.drawable.btn_page_next);
            ivNext.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.INVISIBLE);
        } else if (m_nSelPos == m_nPageCount) {
            ivMenu.setVisibility(View.GONE);
            ivText.setVisibility(View.GONE);
            ivUndo.setVisibility(View.VISIBLE);
            tvChange.setVisibility(View.INVISIBLE);
            tvPageNumber.setVisibility(View.GONE);
            ivRightArrow.setVisibility(View.GONE);
            ivNext.setVisibility(View.INVISIBLE);
            tvPageNumber.setVisibility(View.GONE);
        } else {
            ivMenu.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.VISIBLE);
            ivUndo.setVisibility(View.VISIBLE);
            tvChange.setVisibility(View.VISIBLE);
            tvPageNumber.setVisibility(View.VISIBLE);
            // Each spread holds two printed pages. Example: position 3 of an 11-entry list shows
            // pages 5 and 6 of (11 - 1) * 2 = 20.
            tvPageNumber.setText(String.format(getResources().getString(R.string.page_number), m_nSelPos * 2 - 1, m_nSelPos * 2, (m_nPageCount-1) * 2));
            ivLeftArrow.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.VISIBLE);
            ivRightArrow.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears move mode, the touched view and indexes, and the selected flag of every image; the
     * adapter is not refreshed here, so the highlight goes away on the next redraw.
     */
    private void initTouchedValue() {
        m_bMove = false;
        vTouched = null;
        m_nTouchedPagePos = -1;
        m_nTouchedImgPos = -1;
        m_nTouchedMoveImgPos = -1;
        for(int i = 0; i < arrPageList.size(); i++) {
            AlbumPageItem pageItem = arrPageList.get(i);
            for(int j=0 ; j < pageItem.getArrImage().size(); j++) {
                pageItem.getArrImage().get(j).setSelected(false);
            }
        }
    }

    /**
     * Valid targets run from the cover (0) to the back-cover slot (m_nPageCount); selecting one
     * fires onItemSelected, which updates m_nSelPos and the toolbar.
     */
    private void movePage(int nPageNum) {
        if(nPageNum >= 0 && nPageNum < (m_nPageCount + 1)) {
            fancyList.setSelection(nPageNum);
        }
    }

    /**
     * Shows the image-edit menu and starts its 5 second auto-hide; if the menu is already visible
     * the call returns without restarting the timer.
     */
    public void showLeftMenu() {
        if (findViewById(R.id.liImageEdit).getVisibility() == View.VISIBLE) {
            return;
        }
        findViewById(R.id.liImageEdit).setVisibility(View.VISIBLE);

        setTimeForHideEdit();

    }

    /**
     * Removing the pending message first keeps a single hide scheduled, so each call restarts the
     * full 5 seconds.
     */
    public void setTimeForHideEdit() {
        mMenuHideHandler.removeMessages(100);
        mMenuHideHandler.sendEmptyMessageDelayed(100, 5000);
    }

    public void hideLeftMenu() {
        if (findViewById(R.id.liImageEdit).getVisibility() == View.GONE) {
            return;
        }
        findViewById(R.id.liImageEdit).setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_disappear));
        findViewById(R.id.liImageEdit).setVisibility(View.GONE);
    }

    /**
     * Any message hides the menu; only what 100 is sent, from setTimeForHideEdit.
     */
    private Handler mMenuHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLeftMenu();
        }
    };

    /**
     * Needs a touched image slot; the gallery opens in single-selection mode and its result is
     * applied in onActivityResult to the slot still stored in the touched fields.
     */
    public void onSelectOneImageFromGallery() {
        if (m_nTouchedImgPos == -1) {
            return;
        }
        Intent intentSelect = new Intent(this, FolderGalleryWithUboxActivity.class);
        intentSelect.putExtra("key_one_select", true);
        startActivityForResult(intentSelect, REQUEST_SELECT_ONE_IMAGE);
    }

    /**
     * Makes the touched image the only selected one on all pages, deactivates stickers and
     * redraws; both touched indexes must be valid because they are used directly.
     */
    public void onImageSelect(){
        for(int i = 0; i < arrPageList.size(); i++) {
            for(int j=0 ; j < arrPageList.get(i).getArrImageSize(); j++) {
                arrPageList.get(i).getArrImage().get(j).setSelected(false);
            }
        }
        arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setSelected(true);
        resetAllStickerActive();
        setAdapter();
        m_nStickerActId = -1;
    }

    /**
     * Clears every image selection and redraws; setActivited calls it so an active sticker and a
     * selected image are not shown together.
     */
    public void onAllImageUnSelect(){
        for (int i = 0; i < arrPageList.size(); i++) {
            for (int j=0 ; j < arrPageList.get(i).getArrImageSize(); j++) {
                arrPageList.get(i).getArrImage().get(j).setSelected(false);
            }
        }
        setAdapter();
    }

    /**
     * Clears selection on the current page only and leaves redrawing to the caller.
     */
    private void onAllImageInPageUnSelect(){
        for (int j=0 ; j < arrPageList.get(m_nSelPos).getArrImageSize(); j++) {
            arrPageList.get(m_nSelPos).getArrImage().get(j).setSelected(false);
        }
    }

    /**
     * Animates two temporary copies of the photos crossing between the source slot (vTouchedMove)
     * and the target slot (vTouched), then swaps the image data and re-renders the page.
     */
    public void switchImages(String strPath, String strAnotherPath) {
        RelativeLayout rePageFrame = (RelativeLayout) findViewById(R.id.rePageFrame);
        int nLeft = 0;
        if (m_nTouchedPagePos == 0) {
            // Horizontal offset of the slots within the frame: the centered page's side gap plus
            // its left border. Example: width 1080, view width 900 and border 40 give 90 + 40 =
            // 130.
            nLeft = (SCREEN_WIDTH - m_nCoverItemViewWidth)/2 + m_nCoverBorderLeft;
        } else {
            nLeft = (SCREEN_WIDTH - m_nItemViewWidth)/2 + m_nBorderLeft;
        }

        // Without a previous click there is no start point, so neither the animation nor the data
        // swap happens.
        if (vTouchedMove == null) {
            return;
        }
        float X0 = vTouchedMove.getLeft() + nLeft;
        float Y0 = vTouchedMove.getTop();
        float W0 = vTouchedMove.getWidth();
        float H0 = vTouchedMove.getHeight();

        final float CTR_X_N = X0 + W0/2;
        final float CTR_Y_N = Y0 + H0/2;


        float X1 = vTouched.getLeft() + nLeft;
        float Y1 = vTouched.getTop();
        float W1 = vTouched.getWidth();
        float H1 = vTouched.getHeight();

        final float CTR_X_M = X1 + W1/2;
        final float CTR_Y_M = Y1 + H1/2;

        final ImageView img1 = new ImageView(AlbumPreviewActivity.this);
        img1.setScaleType(ScaleType.CENTER_CROP);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.width = (int) W0;
        lp1.height = (int) H0;
        lp1.leftMargin = (int) X0;
        // The slot tops are measured from the selection layer, so the page's top border is added
        // to place the copies over the slots.
        lp1.topMargin = (int) Y0 + (m_nTouchedPagePos == 0 ? m_nCoverBorderTop : m_nBorderTop);
        MyImageLoader.loadImageWithPicasso(AlbumPreviewActivity.this, img1, "file://"+strPath, R.drawable.no_image, R.drawable.no_image, true,
                (int) W0,
                (int) H0);
        img1.setLayoutParams(lp1);

        final ImageView img2 = new ImageView(AlbumPreviewActivity.this);
        img2.setScaleType(ScaleType.CENTER_CROP);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.width = (int) W1;
        lp2.height = (int) H1;
        lp2.leftMargin = (int) X1;
        lp2.topMargin = (int) Y1 + (m_nTouchedPagePos == 0 ? m_nCoverBorderTop : m_nBorderTop);
        MyImageLoader.loadImageWithPicasso(AlbumPreviewActivity.this, img2, "file://" + strAnotherPath, R.drawable.no_image, R.drawable.no_image, true,
                (int) W1,
                (int) H1);
        img2.setLayoutParams(lp2);

        rePageFrame.addView(img1);
        rePageFrame.addView(img2);

        // Each copy scales to the other slot's size and moves its center onto the other slot's
        // center. Example: widths 200 and 400 give scale 2 for the first copy and 0.5 for the
        // second.
        ViewScaleTranslateAnimation a1 =
                new ViewScaleTranslateAnimation(img1, W1/W0, H1/H0, CTR_X_M - CTR_X_N, CTR_Y_M - CTR_Y_N);
        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }
            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The copies are removed when their animations end, leaving the re-rendered page
                // visible.
                rePageFrame.removeView(img1);
            }
        });
        ViewScaleTranslateAnimation a2 =
                new ViewScaleTranslateAnimation(img2, W0/W1, H0/H1, CTR_X_N - CTR_X_M, CTR_Y_N - CTR_Y_M);
        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }
            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                rePageFrame.removeView(img2);
            }
        });

        a1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        a1.setDuration(1000);
        img1.startAnimation(a1);
        a2.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
        a2.setDuration(1000);
        img2.startAnimation(a2);

        // swap the two image items through a temporary item
        AlbumImageItem imgItem1 = new AlbumImageItem();
        AlbumImageItem imgItem2 = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedMoveImgPos);
        // A three-step swap through an empty item: the temporary item takes the source image, the
        // source takes the target's, and the target takes the temporary.
        imgItem1.switchImage(imgItem2);
        AlbumImageItem imgItem3 = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
        imgItem2.switchImage(imgItem3);
        imgItem3.switchImage(imgItem1);
        // Trim rects are recomputed because each photo now sits in a slot with a different shape,
        // and then the page is rendered again.
        setRectToAllImageInPage(m_nTouchedPagePos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_MOVE, m_nTouchedPagePos).execute();
    }

    private void onImageDeleteAndChangeLayout() {
        // Removes the touched image and rebuilds the page from the template of kind id one lower,
        // moving the remaining photos into its slots in order and keeping the page's texts. It
        // returns without change when that kind would be below 1 or outside the configuration
        // list.
        if (m_nTouchedPagePos < 0 || m_nTouchedImgPos < 0) {
            return;
        }
        AlbumPageItem PageItem = arrPageList.get(m_nTouchedPagePos);
        int nPageKindId = PageItem.getPageKindId();
        int nLayoutKindId = nPageKindId - 1;
        if(nLayoutKindId < 1)
            return;
        if(m_nTouchedPagePos == 0 && nLayoutKindId > arrConfCoverList.size())
            return;
        if(m_nTouchedPagePos != 0 && nLayoutKindId > arrConfPageList.size())
            return;

        String strAssetTemplatePath;

        if (m_nTouchedPagePos == 0) {
            // Only template 0 of the lower kind is used.
            strAssetTemplatePath = globalStat.getAlbumCoverTemplateXmlName(1, nLayoutKindId);
        } else {
            strAssetTemplatePath = globalStat.getAlbumPageTemplateXmlName(1, nLayoutKindId);
        }

        ArrayList<AlbumImageItem> arrItem = globalStat.getAlbumTemplateList(AlbumPreviewActivity.this, strAssetTemplatePath, 0);


        ArrayList<AlbumImageItem> arrImage = PageItem.getArrImage();
        // The touched image is removed before the copy loop so the remaining images fill the new
        // slots in their original order.
        arrImage.remove(m_nTouchedImgPos);

        AlbumPageItem newPageItem = new AlbumPageItem();
        newPageItem.setPageKindId(nLayoutKindId);
        newPageItem.setTemplateId(0);
        for (int i = 0; i < PageItem.getArrTextSize(); i++) {
            newPageItem.addText(PageItem.getArrText().get(i));
        }
        // Slots beyond the remaining image count are added as they come from the template.
        for(int i = 0; i < arrItem.size(); i++) {
            if(arrImage.size()>i)
            arrItem.get(i).switchImage(arrImage.get(i));
            newPageItem.addImageClass(arrItem.get(i));
        }

        // remove the matching entry from PrintContents.lstPrintFiles
        int nLstPrintPos = getAlbumContentIndexBy(m_nTouchedPagePos, m_nTouchedImgPos);
        // The index is computed from the touched page, which is still unchanged at this point; on
        // the cover it is just the image index.
        PrintContents.lstPrintFiles.remove(nLstPrintPos);

        // The new page replaces the old one at the same position, then its trims and PNG are
        // rebuilt.
        arrPageList.remove(m_nTouchedPagePos);
        arrPageList.add(m_nTouchedPagePos, newPageItem);
        setRectToAllImageInPage(m_nTouchedPagePos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute();
    }
    private void onChangeLayoutCover() {
        // Moves the cover to the next template of its kind, wrapping at templateCount. Example:
        // with templateCount 3, ids go 0, 1, 2, 0.
        if (m_nSelPos != 0) {
            return;
        }
        onAllImageInPageUnSelect();
        //switch layout...
        AlbumPageItem PageItem = arrPageList.get(m_nSelPos);
        int nPageKindId = PageItem.getPageKindId();
        int nLayoutKindId = PageItem.getTemplateId() + 1;
        if (nLayoutKindId >= arrConfCoverList.get(nPageKindId - 1).templateCount) {
            nLayoutKindId = 0;
        }

        // The new template id is stored before the slot-count check below, so it stays stored even
        // when that check returns early.
        PageItem.setTemplateId(nLayoutKindId);
        String strAssetTemplatePath = globalStat.getAlbumCoverTemplateXmlName(1, nPageKindId);

        ArrayList<AlbumImageItem> arrItem = globalStat.getAlbumTemplateList(AlbumPreviewActivity.this, strAssetTemplatePath, nLayoutKindId);
        ArrayList<AlbumImageItem> arrImage = PageItem.getArrImage();
        // Each image is paired by index with a slot of the new template, so both lists must have
        // the same length.
        if (arrImage.size() != arrItem.size()) {
            return;
        }
        for( int i = 0; i < arrImage.size(); i++) {
            arrImage.get(i).switchTemplate(arrItem.get(i));
        }

        setRectToAllImageInPage(m_nSelPos);

        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nSelPos).execute();
    }
    private void onChangeLayout() {
        // Same cycle as onChangeLayoutCover for the spread at m_nSelPos, using the inner-page
        // configurations and template names.
        if (m_nSelPos == 0) {
            return;
        }
        onAllImageInPageUnSelect();
        //switch layout...
        AlbumPageItem PageItem = arrPageList.get(m_nSelPos);
        int nPageKindId = PageItem.getPageKindId();
        int nLayoutKindId = PageItem.getTemplateId() + 1;
        if (nLayoutKindId >= arrConfPageList.get(nPageKindId - 1).templateCount) {
            nLayoutKindId = 0;
        }

        PageItem.setTemplateId(nLayoutKindId);
        String strAssetTemplatePath = globalStat.getAlbumPageTemplateXmlName(1, nPageKindId);

        ArrayList<AlbumImageItem> arrItem = globalStat.getAlbumTemplateList(AlbumPreviewActivity.this, strAssetTemplatePath, nLayoutKindId);
        ArrayList<AlbumImageItem> arrImage = PageItem.getArrImage();
        if (arrImage.size() != arrItem.size()) {
            return;
        }
        for( int i = 0; i < arrImage.size(); i++) {
            arrImage.get(i).switchTemplate(arrItem.get(i));
        }

        setRectToAllImageInPage(m_nSelPos);
        new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nSelPos).execute();
    }

    /**
     * Splits the photos chosen in the gallery into new spreads with random kinds and templates,
     * inserts them right after the current position, and starts face detection and rendering for
     * each; SelDataArr is emptied in the process.
     */
    private void onAddPage(ArrayList<GallerySelectData> SelDataArr) {
        if (SelDataArr == null || SelDataArr.size() < 1) {
            return;
        }

        ArrayList<AlbumPageItem> addNewPageList = new ArrayList<AlbumPageItem>();
        while(SelDataArr.size()>=1) {
                int nItemKindId = 0;
                int nTemplateId = 0;
                // The kind id is drawn from 1 up to the number of kinds, or up to the photos left
                // when fewer remain. Example: 2 photos left and 5 kinds give kind 1 or 2.
                if (SelDataArr.size() >= arrConfPageList.size()) {
                    nItemKindId = randBetween(1,arrConfPageList.size());
                    nTemplateId = randBetween(0,arrConfPageList.get(nItemKindId-1).templateCount-1);
                } else {
                    nItemKindId = randBetween(1,SelDataArr.size());
                    nTemplateId = randBetween(0,arrConfPageList.get(nItemKindId-1).templateCount-1);
                }

                String strAssetTemplatePath = globalStat.getAlbumPageTemplateXmlName(1, nItemKindId);
                ArrayList<AlbumImageItem> arrItem = globalStat.getAlbumTemplateList(AlbumPreviewActivity.this, strAssetTemplatePath, nTemplateId);

                AlbumPageItem newPageItem = new AlbumPageItem();
                newPageItem.setPageKindId(nItemKindId);
                newPageItem.setTemplateId(nTemplateId);
                // Slots take photos from the front of the list; when photos run out the loop stops
                // and the remaining template slots are not added to the page.
                for (int i = 0; i < arrItem.size(); i++) {
                    if(SelDataArr.size()<1) {
                        break;
                    }
                    arrItem.get(i).setPath(SelDataArr.get(0).filepath);
                    SelDataArr.remove(0);
                    newPageItem.addImageClass(arrItem.get(i));
                }
                addNewPageList.add(newPageItem);
        }
        // Insertion starts after m_nSelPos, which does not change here, so new pages follow each
        // other in order.
        int nCurPos=this.m_nSelPos;
        for( int i=0;i<addNewPageList.size();i++){
            nCurPos++;
            arrPageList.add(nCurPos, addNewPageList.get(i));
            // Each page has its own detection task and dialog; with ADD_PAGE the chained render
            // scrolls to that page when it finishes.
            new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_ADD_PAGE, nCurPos).execute();
            m_nPageCount = arrPageList.size();
            showPageView();
        }
    }

    /**
     * Returns an integer from start to end inclusive. Rounding gives the end values half the
     * weight of inner ones: for 1..3, random * 2 rounds to 0 below 0.5, to 2 from 1.5, and to 1
     * otherwise, giving probabilities 1/4, 1/2 and 1/4.
     */
    public static int randBetween(int start, int end) {
        return start + (int) Math.round(Math.random() * (end - start));
    }

    private void onDeletePage() {
        // The cover cannot be deleted; a spread is removed only after the confirm dialog, which
        // also deletes its rendered PNG.
        if (m_nSelPos == 0) {
            Toast.makeText(this, getResources().getString(R.string.tst_cannot_delete_cover), Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getResources().getString(R.string.notice_page_delete))
                .setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteCachFolderFile(arrPageList.get(m_nSelPos).getFilePath());
                        arrPageList.remove(m_nSelPos);
                        m_nPageCount = arrPageList.size();
                        showPageView();
                        setAdapter();
                    }
                })
                .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void gotoEditor(int type) {
        // Opens the image editor on the touched image; onClick sends type 1 from the rotate button
        // and 2 from the filter button, and the result branch in onActivityResult is chosen by the
        // type returned.
        if (m_nTouchedPagePos == -1 || m_nTouchedImgPos == -1) {
            return;
        }
        Intent intent = new Intent(this, AlbumImageEditActivity.class);
        AlbumImageItem imgItem = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
        if (imgItem.isFilter()) {
            intent.putExtra("data", imgItem.getFilterPath());
        } else {
            intent.putExtra("data", imgItem.getPath());
        }
        intent.putExtra("rotation", imgItem.getRotation());
        intent.putExtra("type", type);
        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    //to AlbumImageCrop
    public void gotoCrop() {
        // Sends the displayed file, the slot size, the current trim rect and the rotation to the
        // crop screen; the returned rect is stored in onActivityResult.
        if (m_nTouchedImgPos == -1) {
            return;
        }
        Intent intent = new Intent(this, AlbumImageCrop.class);
        AlbumImageItem imgItem = arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos);
        if (imgItem.isFilter()) {
            intent.putExtra("key_param1", imgItem.getFilterPath());
        } else {
            intent.putExtra("key_param1", imgItem.getPath());
        }

        intent.putExtra("key_param2", imgItem.getWidth());
        intent.putExtra("key_param3", imgItem.getHeight());
        intent.putExtra("left", imgItem.getTrimX());
        intent.putExtra("top", imgItem.getTrimY());
        intent.putExtra("width", imgItem.getTrimWidth());
        intent.putExtra("height", imgItem.getTrimHeight());
        intent.putExtra("rotation", imgItem.getRotation());
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    private int getAlbumContentIndexBy(int pageIdx, int imgIdx) {
        int nLstPrintPos = 0;
        // The cover reuses the first photos and page 1 starts again at entry 0, so this sums
        // image counts of pages 1 through m_nTouchedPagePos - 1, read from the field rather than
        // pageIdx, and then adds imgIdx. Example: touched page 3, pages 1 and 2 holding 4 and 2
        // images, and imgIdx 1 give 4 + 2 + 1 = 7. Callers must leave m_nTouchedPagePos on the
        // page they mean.
        for(int i = 1; i < m_nTouchedPagePos; i++) {
            nLstPrintPos += arrPageList.get(i).getArrImage().size();
        }
        nLstPrintPos += imgIdx;
        return  nLstPrintPos;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch relies on the touched and selected fields still holding the values they had
        // when the child screen was opened.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_ONE_IMAGE) {
                // A replaced photo updates the slot path and the matching PrintContents entry,
                // then goes through face detection, trim and render; detection only examines
                // images whose isFaceDetect() is 0.
                String strFilePath = data.getStringExtra("key_dst_path");
                String strParentId = data.getStringExtra("key_folderid");
                long lThumbId = data.getLongExtra("key_thumbid", 0);
                arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setPath(strFilePath);
                int nLstPrintPos = getAlbumContentIndexBy(m_nTouchedPagePos,m_nTouchedImgPos);
                PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(nLstPrintPos);
                printFile.folderid = strParentId;
                printFile.m_lThumbnailId = lThumbId;
                printFile.m_strFullPath = strFilePath;
                new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute();
            } else if (requestCode == REQUEST_EDIT_IMAGE) {
                int type = data.getIntExtra("type", 0);
                // Type 1: the returned file becomes both the path and the filter path, the trim is
                // cleared and rotation reset to 0, and faces are detected again because the pixels
                // changed.
                if (type == 1) {
                    String strFilterPath = data.getStringExtra("data");
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).deleteTrimInfo();
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setFilterPath(strFilterPath);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setPath(strFilterPath);
                    new TaskFaceDetatingForOnePage(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute();
                } else if (type == 2) {
                    String strFilterPath = data.getStringExtra("data");
                    float scale = data.getFloatExtra("rate", 1);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).resizeTrimInfo(scale);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setRotation(0);
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setFilterPath(strFilterPath);
                    new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute();
                }
            } else if(requestCode == REQUEST_CROP_IMAGE) {
                // The crop result is an int array of left, top, right, bottom; the page is
                // rendered even when the array is absent.
                int temp[] = data.getIntArrayExtra("data");
                Rect rect = null;
                if(temp != null) {
                    rect = new Rect(temp[0], temp[1], temp[2], temp[3]);
                }
                if(rect != null) {
                    arrPageList.get(m_nTouchedPagePos).getArrImage().get(m_nTouchedImgPos).setTrimRect(rect);
                }
                new TaskSaveOnePageToFile(TYPE_MAKEONEPAGE_NORMAL, m_nTouchedPagePos).execute();
            } else if (requestCode == REQUEST_SELECT_PAGE_IMAGE) {
                ArrayList<GallerySelectData> SelDataArr = (ArrayList<GallerySelectData>) data.getSerializableExtra("key_param_array");
                onAddPage(SelDataArr);
            } else if (requestCode == REQUEST_CHANGE_THEME) {
                // The theme only affects the inner-page background drawn by PageAdapter, so a
                // redraw is enough.
                m_nThemeIdx = data.getIntExtra("key_param1", 0);
                setAdapter();
            } else if(requestCode == REQUEST_PAGE_ARRANGE) {
                // The list object is refilled in place, so every holder of arrPageList sees the
                // new order; m_nPageCount keeps its old value here.
                arrPageList.clear();
                arrPageList.addAll(((ArrayList<AlbumPageItem>) data.getSerializableExtra("key_param_array")));
                setAdapter();
            }
        }
    }

    /**
     * Returns the index of the first page holding a slot without an image, or -1 when all are
     * filled; the cart button scrolls to that page.
     */
    private int checkIsEmptyImage() {
        for(int i = 0; i < arrPageList.size(); i++) {
            AlbumPageItem pageItem = arrPageList.get(i);
            for(int j = 0; j < pageItem.getArrImage().size(); j++) {
                if(pageItem.getArrImage().get(j).haveImage() == false) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Passes the page list and album settings to AlbumCountActivity; key_param4 carries the
     * inner-page content height.
     */
    private void goToUpload(){
        Intent intent = new Intent(this, AlbumCountActivity.class);
        intent.putExtra("key_tidx", m_nTidx);
            intent.putExtra("key_param_array", arrPageList);
            intent.putExtra("key_param1", m_nThemeIdx);
            intent.putExtra("key_param2", m_strAlbumName);
            intent.putExtra("key_param3", m_nAlbumId);
            intent.putExtra("key_param4", m_nItemHeight);
            intent.putExtra("key_size_id",m_nSizeId);
        startActivity(intent);
    }

    /**
     * Returns the number of pages, 0 for a missing or empty list, as the view id of a new preview
     * sticker.
     */
    private int getTextIdInSelPage() {
        if (arrPageList == null || arrPageList.size() == 0) {
            return 0;
        } else {
            return arrPageList.size();
        }
    }

    /**
     * Height of the text pad tab panel; 0 means not computed yet, and both initDisplaySize blocks
     * only run while it is 0.
     */
    int KEYBOARD_HEIGHT = 0;


    /**
     * what 1 reveals the font list and what 2 the background grid, each sent 200 ms after
     * setPadTab opens that tab; what 3 refreshes the font adapter.
     */
    Handler mShowHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mListFonts.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                mGridBackColors.setVisibility(View.VISIBLE);
            } else if (msg.what == 3) {
                if (mAdapterFont != null) {
                    mAdapterFont.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Opens the text pad: clears the input, forces the keyboard, replaces the preview sticker with
     * a blank one sized for cover or spread, and selects the default font.
     */
    private void showNewText() {
        findViewById(R.id.layout_txt_pad).setVisibility(View.VISIBLE);

        mEditText.setText("");
        mEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

        if (KEYBOARD_HEIGHT > 0) {
            // Child 0 of mMainText is kept; a child at index 1 is the previous preview sticker.
            if (mMainText.getChildCount() > 1) {
                mMainText.removeViewAt(1);
            }
            if (m_nSelPos == 0) {
                sampleView = new EditStickerTextImageView(this, getTextIdInSelPage(),
                        "", 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
            } else {
                sampleView = new EditStickerTextImageView(this, getTextIdInSelPage(),
                        "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
            }
            mMainText.addView(sampleView);
            sampleView.setIsResponse(false);
            sampleView.setActivated(false);
            sampleView.setIsEditing(true);
            sampleView.setText("");
            // Each call registers another TextWatcher on mEditText; every watcher reads the
            // sampleView field when text changes, so all of them update the current preview.
            initController();
            sampleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPadTab(1);
                }
            });
        }
        for (int i = 0; i < mListFontData.size(); i++) {
            mListFontData.get(i).isSelect = false;
        }
        // Entry 0 always exists because initDisplaySize adds the default font before any text can
        // be opened.
        mListFontData.get(0).isSelect = true;
    }

    /**
     * Shows one of five text pad tabs: tab 1 focuses the input and shows the keyboard, the others
     * hide it; the font list (tab 2) and background grid (tab 5) appear after a delay, and prevPos
     * records the last tab.
     */
    private void setPadTab(int index) {
        findViewById(R.id.imgTextPadTab1).setSelected(false);
        findViewById(R.id.imgTextPadTab2).setSelected(false);
        findViewById(R.id.imgTextPadTab3).setSelected(false);
        findViewById(R.id.imgTextPadTab4).setSelected(false);
        findViewById(R.id.imgTextPadTab5).setSelected(false);

        findViewById(R.id.layoutTab1).setVisibility(View.GONE);
        findViewById(R.id.layoutTab2).setVisibility(View.GONE);
        findViewById(R.id.layoutTab3).setVisibility(View.GONE);
        findViewById(R.id.layoutTab4).setVisibility(View.GONE);
        findViewById(R.id.layoutTab5).setVisibility(View.GONE);

        if (index == 1) {
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        } else {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

        // Invisible rather than gone, so the panel's layout holds while the lists are hidden.
        if (index != 2) {
            mListFonts.setVisibility(View.INVISIBLE);
        }

        if (index != 5) {
            mGridBackColors.setVisibility(View.INVISIBLE);
        }

        if (index == 1) {
            findViewById(R.id.imgTextPadTab1).setSelected(true);
            findViewById(R.id.layoutTab1).setVisibility(View.VISIBLE);
        } else if (index == 2) {
            findViewById(R.id.imgTextPadTab2).setSelected(true);
            findViewById(R.id.layoutTab2).setVisibility(View.VISIBLE);
        } else if (index == 3) {
            findViewById(R.id.imgTextPadTab3).setSelected(true);
            findViewById(R.id.layoutTab3).setVisibility(View.VISIBLE);
        } else if (index == 4) {
            findViewById(R.id.imgTextPadTab4).setSelected(true);
            findViewById(R.id.layoutTab4).setVisibility(View.VISIBLE);
        } else if (index == 5) {
            findViewById(R.id.imgTextPadTab5).setSelected(true);
            findViewById(R.id.layoutTab5).setVisibility(View.VISIBLE);
        }
        // Reopening the tab already shown sends no reveal message, so its list stays as it was.
        if (prevPos != index) {
            if (index == 2) {
                mShowHandler.sendEmptyMessageDelayed(1, 200);
            } else if (index == 5) {
                mShowHandler.sendEmptyMessageDelayed(2, 200);
            }
        }
        prevPos = index;
    }
    int prevPos = 0;

    private void initDisplaySize() {
        // (screen width - 142 dp - 5 x 15 dp) / 3. Example: 1080 px, with 142 dp as 426 px and 15
        // dp as 45 px, gives (1080 - 426 - 225) / 3 = 143.
        GRIDITEM_SIZE = (int) ((Utils.getScreenWidth(this) - Utils.convertDipToPixels(this, 142) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()) * 5) / 3.0f);

        // Touching the background deactivates all stickers; returning false lets the touch
        // continue to other handlers.
        findViewById(R.id.layoutBack).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetAllStickerActive();
                }
                return false;
            }
        });

        // Panel height is 300 px with the text area ending at content height - 300; below 400 px
        // of content the panel is content - 100 and the text area 100. Example: content 1500 gives
        // H 300, Y 1200; content 350 gives H 250, Y 100.
        if (KEYBOARD_HEIGHT == 0) {
            int H = 300;
            int Y = 100;

            if (SCREEN_HEIGHT_CONTENT - 400 < 0) {
                H = SCREEN_HEIGHT_CONTENT - 100;
            } else {
                Y = SCREEN_HEIGHT_CONTENT - H;
            }

            KEYBOARD_HEIGHT = H;
            SCREEN_HEIGHT_TEXT = Y;

            relayoutControls();

            // Calculate first view
            mEditText.setAlpha(0.0f);
            // The first preview sticker is sized for a spread, whatever page is selected.
            sampleView = new EditStickerTextImageView(this, getTextIdInSelPage(),
                    "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);

            mMainText.addView(sampleView);
            sampleView.setIsResponse(false);
            sampleView.setActivated(false);
            sampleView.setIsEditing(true);
            sampleView.setText("");
            initController();
            sampleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPadTab(1);
                }
            });
        }

        // On layout the body runs only while KEYBOARD_HEIGHT is still 0, and it also requires the
        // panel to be at least a quarter of the display height.
        mLayoutKeypad.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (KEYBOARD_HEIGHT == 0) {
                    int H = 300;
                    int Y = 100;

                    if (SCREEN_HEIGHT_CONTENT - 400 < 0) {
                        H = SCREEN_HEIGHT_CONTENT - 100;
                    } else {
                        Y = SCREEN_HEIGHT_CONTENT - H * 1;
                    }

                    if (H < getResources().getDisplayMetrics().heightPixels / 4) {
                        return;
                    }

                    KEYBOARD_HEIGHT = H;
                    SCREEN_HEIGHT_TEXT = Y;

                    relayoutControls();

                    // Calculate first view
                    mEditText.setAlpha(0.0f);
                    sampleView = new EditStickerTextImageView(AlbumPreviewActivity.this, getTextIdInSelPage(),
                            "", 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);

                    mMainText.addView(sampleView);
                    sampleView.setIsResponse(false);
                    sampleView.setActivated(false);
                    sampleView.setIsEditing(true);
                    sampleView.setText("");
                    initController();
                    sampleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPadTab(1);
                        }
                    });
                }
            }
        });
        final TextBackAdapter adapterBack = new TextBackAdapter(AlbumPreviewActivity.this, GRIDITEM_SIZE);
        mGridBackColors.setAdapter(adapterBack);
        mGridBackColors.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The grid position is passed on as the background index.
                sampleView.setTextBackground(position);
            }
        });

        mAdapterFont = new TextFontAdapter(this, mListFontData);
        mListFonts.setAdapter(mAdapterFont);

        mListFonts.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Font selection is exclusive; the sticker receives the list index, the font type
                // (0 built-in, 1 from a path) and the path.
                for (int i = 0; i < mListFontData.size(); i++) {
                    mListFontData.get(i).isSelect = false;
                }
                mListFontData.get(position).isSelect = true;
                TextFontInfo info = mListFontData.get(position);
                mAdapterFont.notifyDataSetChanged();

                sampleView.setFont(position, info.type, info.path);
            }
        });

        // Built-in font entry with type 0, listed first.
        TextFontInfo font = new TextFontInfo();
        font.name = "Default";
        font.path = "";
        font.isSelect = true;
        font.type = 0;
        mListFontData.add(font);

        int nLen = WorkSpace.fontNames.length;
        // The loop starts at 1, so fontNames[0] is not listed and list index i refers to
        // fontNames[i] for every i of at least 1.
        for (int i = 1; i < nLen; i++)
        {
            TextFontInfo font1 = new TextFontInfo();
            font1.name = "";
            font1.path = WorkSpace.fontNames[i];
            font1.isSelect = false;
            font1.type = 1;
            mListFontData.add(font1);
        }
        mAdapterFont.notifyDataSetChanged();
    }

    /**
     * Sets the tab panel to KEYBOARD_HEIGHT and centers the input field in its parent.
     */
    private void relayoutControls() {
        LayoutParams lp = (LayoutParams) mLayoutTabContent.getLayoutParams();
        lp.height = KEYBOARD_HEIGHT;
        mLayoutTabContent.setLayoutParams(lp);

        lp = (LayoutParams) mEditText.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mEditText.setLayoutParams(lp);
    }

    private void initController() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (sampleView != null) {
                    sampleView.setText(String.valueOf(s.toString()));
                    sampleView.setCursorPos(mEditText.getSelectionEnd());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // The maximum of selColors.length - 1 lets the progress index WorkSpace.selColors
        // directly; the same holds for the shadow and border color bars.
        mSeekTextColor.setMax(WorkSpace.selColors.length - 1);

        mSeekTextColor.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (sampleView != null) {
                    {
                        sampleView.setTextColor(WorkSpace.selColors[progress]);
                    }
                }
            }
        });

        mSeekTextShadowColor.setMax(WorkSpace.selColors.length - 1);

        mSeekTextShadowColor
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (sampleView != null) {
                            sampleView
                                    .setShadowColor(WorkSpace.selColors[progress]);
                        }
                    }
                });
        // This setProgress runs before the new listener is attached, so only a listener left from
        // an earlier call would see it.
        mSeekTextShadowSize.setProgress(mSeekTextShadowSize.getMax() / 2);
        mSeekTextShadowSize
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (sampleView != null) {
                            // Progress maps to [-1, 1] and is negated. Example: max 100 and
                            // progress 25 give -0.5, so the shadow size is 0.5; the midpoint gives
                            // 0.
                            float val = (float) progress
                                    / mSeekTextShadowSize.getMax() * 2.0f - 1.0f;
                            sampleView.setShadowSize(-1 * val);
                        }
                    }
                });
        // Text alpha starts at the maximum, meaning fully opaque (progress / max = 1).
        mSeekTextAlpha.setProgress(mSeekTextAlpha.getMax());
        mSeekTextAlpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (sampleView != null) {
                    sampleView.setTextAlpha((float) progress
                            / mSeekTextAlpha.getMax());
                }
            }
        });

        mSeekTextBackAlpha.setProgress(mSeekTextBackAlpha.getMax());
        mSeekTextBackAlpha
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (sampleView != null) {
                            sampleView.setBackAlpha((float) progress
                                    / mSeekTextBackAlpha.getMax());
                        }
                    }
                });

        mSeekTextBorderColor.setMax(WorkSpace.selColors.length - 1);

        mSeekTextBorderColor
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (sampleView != null) {
                            sampleView.setBorderColor(WorkSpace.selColors[progress]);
                        }
                    }
                });

        mImgTextBorder.setOnClickListener(this);
        mImgTextBold.setOnClickListener(this);
        mImgTextItalic.setOnClickListener(this);

        mImgTextAlignLeft.setOnClickListener(this);
        mImgTextAlignCenter.setOnClickListener(this);
        mImgTextAlignRight.setOnClickListener(this);

        // Defaults match a new sticker: no border, bold or italic, centered text (align 0).
        mImgTextBorder.setSelected(false);
        mImgTextBold.setSelected(false);
        mImgTextItalic.setSelected(false);

        mImgTextAlignLeft.setSelected(false);
        mImgTextAlignCenter.setSelected(true);
        mImgTextAlignRight.setSelected(false);
    }

    /**
     * Closes the pad and the keyboard without saving; callers decide whether to add, change or
     * restore a sticker.
     */
    private void showStickerMain() {
        findViewById(R.id.layout_txt_pad).setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Commits the preview as a new active sticker on the current page; the adapter redraw
     * re-creates it in the page's text layer, so the preview is then removed.
     */
    private void addSticker() {
        if (sampleView != null) {
            resetAllStickerActive();
            TextStickerInfo info = sampleView.getTextInfo();
            info.isActivate = true;
            info.isResponse = true;
            info.isEditing = false;
            arrPageList.get(m_nSelPos).addText(info);
            setAdapter();
            mMainText.removeView(sampleView);
            sampleView = null;
        }
    }
    /**
     * Commits the preview as the edited version of the current sticker; currentStickerImageView
     * must be set because it is used before the null check.
     */
    private void changeSticker() {
        currentStickerImageView.setIsEditing(false);
        if (sampleView != null) {
            resetAllStickerActive();
            TextStickerInfo info = sampleView.getTextInfo();
            info.isActivate = true;
            info.isResponse = true;
            info.isEditing = false;
            arrPageList.get(m_nSelPos).changeText(info);
            setAdapter();
            mMainText.removeView(sampleView);
            sampleView = null;
        }
    }

    /**
     * Loads the edited sticker into the preview and the controls: text, font, shadow size, style
     * toggles, alignment and both alphas.
     */
    private void setCurrentStickerData() {
        TextStickerInfo data = currentStickerImageView.getTextInfo();
        sampleView.setTextInfo(data);
        sampleView.setText(data.text);
        mEditText.setText(data.text);

        for (int i = 0; i < mListFontData.size(); i++) {
            if (data.fontIndex == i) {
                mListFontData.get(i).isSelect = true;
            } else {
                mListFontData.get(i).isSelect = false;
            }
        }
        mAdapterFont.notifyDataSetChanged();

        // The inverse of the shadow bar mapping. Example: max 100 and shadow size 0.5 give 100 *
        // (-0.5 + 1) / 2 = 25.
        int nProg = (int) (mSeekTextShadowSize.getMax() * (data.shadowSize * -1.0f + 1.0f) / 2.0f);
        mSeekTextShadowSize.setProgress(nProg);

        mImgTextBold.setSelected(data.isBold);
        mImgTextBorder.setSelected(data.isBorder);
        mImgTextItalic.setSelected(data.isItalic);

        mImgTextAlignLeft.setSelected(false);
        mImgTextAlignCenter.setSelected(false);
        mImgTextAlignRight.setSelected(false);

        // Alignment codes: 1 left, 0 center, 2 right, as set by the align buttons.
        if (data.align == 1) {
            mImgTextAlignLeft.setSelected(true);
        } else if (data.align == 0) {
            mImgTextAlignCenter.setSelected(true);
        }else if (data.align == 2) {
            mImgTextAlignRight.setSelected(true);
        }

        mSeekTextAlpha.setProgress((int) (data.alpha * mSeekTextAlpha.getMax()));
        mSeekTextBackAlpha.setProgress((int) (data.backAlpha * mSeekTextBackAlpha.getMax()));
    }

    /**
     * Deletes the file at strPath when it exists.
     */
    private void deleteCachFolderFile(String strPath) {
        if (Utils.isFileExist(strPath))
        {
            strPath.contains(GlobalConst.ALBUM_FLIP);
            File file = new File(strPath);
            file.delete();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        System.gc();
    }

    private void goBack(){
        finish();
    }
    @Override
    public void onBackPressed() {
        // An open text pad is closed without saving, and a sticker hidden for editing is shown
        // again; otherwise leaving needs confirmation.
        if (findViewById(R.id.layout_txt_pad).getVisibility() == View.VISIBLE) {
            showStickerMain();

            if (!isNew) {
                currentStickerImageView.setVisibility(View.VISIBLE);
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("포토북 만들기를 취소 하시겠습니까 ?")
                    .setCancelable(false)
                    .setPositiveButton("네", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            goBack();
                        }
                    })
                    .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onClick(View v) {

        // Any button except the menu closes the popup, so the popup never stays open across
        // another action.
        if (v.getId() != R.id.ivMenu) {
            hideMenuPopup();
        }

        switch (v.getId()) {

            case R.id.ivLeftArrow:
                movePage(m_nSelPos - 1);
            break;
            case R.id.ivRightArrow:
                movePage(m_nSelPos + 1);
                break;
            case R.id.ivMenu:
                showMenuPopup();
                break;
            case R.id.imgTextOk:
                showStickerMain();
                // A new sticker is added; an edited one replaces its data, and the original view
                // is hidden because the adapter redraw draws the updated text.
                if (isNew) {
                    addSticker();
                } else {
                    changeSticker();
                    currentStickerImageView.setVisibility(View.GONE);
                }
                break;
            case R.id.imgTextCancel:
                showStickerMain();
                if (!isNew) {
                    currentStickerImageView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.imgTextPadTab1:
                setPadTab(1);
                break;
            case R.id.imgTextPadTab2:
                setPadTab(2);
                break;
            case R.id.imgTextPadTab3:
                setPadTab(3);
                break;
            case R.id.imgTextPadTab4:
                setPadTab(4);
                break;
            case R.id.imgTextPadTab5:
                setPadTab(5);
                break;
            case R.id.imgFontBold:
                // Each style toggle flips its selected state and applies the same value to the
                // preview.
                if (v.isSelected()) {
                    v.setSelected(false);
                    sampleView.setBold(false);
                } else {
                    v.setSelected(true);
                    sampleView.setBold(true);
                }
                break;
            case R.id.imgFontBorder:
                if (v.isSelected()) {
                    v.setSelected(false);
                    sampleView.setBorderAvailable(false);
                } else {
                    v.setSelected(true);
                    sampleView.setBorderAvailable(true);
                }
                break;
            case R.id.imgFontItalic:
                if (v.isSelected()) {
                    v.setSelected(false);
                    sampleView.setItalic(false);
                } else {
                    v.setSelected(true);
                    sampleView.setItalic(true);
                }
                break;

            case R.id.imgAlignLeft:
                sampleView.setAlign(1);
                mImgTextAlignLeft.setSelected(true);
                mImgTextAlignCenter.setSelected(false);
                mImgTextAlignRight.setSelected(false);
                break;
            case R.id.imgAlignCenter:
                sampleView.setAlign(0);
                mImgTextAlignLeft.setSelected(false);
                mImgTextAlignCenter.setSelected(true);
                mImgTextAlignRight.setSelected(false);
                break;
            case R.id.imgAlignRight:
                sampleView.setAlign(2);
                mImgTextAlignLeft.setSelected(false);
                mImgTextAlignCenter.setSelected(false);
                mImgTextAlignRight.setSelected(true);
                break;
            case R.id.ivUndo:
                movePage(0);
                break;
            // The arrange screen gets the full list; its result replaces arrPageList in
            // onActivityResult.
            case R.id.btnTopLeft: {
                Intent intent = new Intent(this, AlbumArrangeActivity.class);
                intent.putExtra("key_param_array", arrPageList);
                intent.putExtra("key_param1", m_nThemeIdx);
                intent.putExtra("key_param2", m_nAlbumId);
                startActivityForResult(intent, REQUEST_PAGE_ARRANGE);
            }
                break;
            case R.id.btnTopRight: {
                // Upload requires every slot filled and at most half of getBookMaxPage spreads.
                // Example: max 40 allows 20 spreads, so a list of 22 (cover plus 21) is refused.
                int nPos = checkIsEmptyImage();
                if (nPos >= 0) {
                    Toast.makeText(this, getResources().getString(R.string.notice_photobook_have_empty_page), Toast.LENGTH_SHORT).show();
                    movePage(nPos);
                    return;
                }
                if(globalStat.getBookMaxPage()/2<arrPageList.size()-1){
                    Toast.makeText(this, String.valueOf(globalStat.getBookMaxPage())+"개 페이지 이상 추가하실수 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                new TaskSaveBook(TaskSaveBook.NEXT_UPLOAD).execute();
            }
                break;
            case R.id.tvChange:
                if (m_nSelPos == 0) {
                    onChangeLayoutCover();
                } else {
                    onChangeLayout();
                }
                break;
            case R.id.tvChangeTheme: {
                Intent intent = new Intent(this, AlbumThemeActivity.class);
                intent.putExtra("key_param_array", arrPageList);
                intent.putExtra("key_param1", m_nThemeIdx);
                intent.putExtra("key_next_mode", 1);
                startActivityForResult(intent, REQUEST_CHANGE_THEME);
            }
                break;
            case R.id.tvAddPage: {
                // Adding is blocked on the back-cover slot, when the spreads already hold 100
                // images, or at the spread limit. Example: max 40 and a list of 21 give 20 <= 20
                // and are refused; the gallery is allowed 100 minus the current count.
                if (m_nSelPos >= m_nPageCount) {
                    return;
                }
                int nImgAllCount = 0;
                for(int i = 1; i < arrPageList.size(); i++) {
                    nImgAllCount += arrPageList.get(i).getArrImageSize();
                }
                if( nImgAllCount >= 100 ) {
                    Toast.makeText(this, "사진선택이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(globalStat.getBookMaxPage()/2<=arrPageList.size()-1){
                    Toast.makeText(this, String.valueOf(globalStat.getBookMaxPage())+"개 페이지 이상 추가하실수 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intentSelect = new Intent(this, FolderGalleryWithUboxActivity.class);
                intentSelect.putExtra("key_from_where", GlobalConst.WHERE_FLIP_BOOK_ADD_PAGE);
                intentSelect.putExtra("key_count", 100-nImgAllCount);
                intentSelect.putExtra("limit_type", 3);
                startActivityForResult(intentSelect, REQUEST_SELECT_PAGE_IMAGE);
            }
                break;
            case R.id.tvDeletePage:
                // Deleting stops at half of getBookBasicPage spreads. Example: basic 20 and a list
                // of 11 give 10 >= 10, refused.
                if (m_nSelPos >= m_nPageCount) {
                    return;
                }
                if(globalStat.getBookBasicPage()/2>=arrPageList.size()-1){
                    Toast.makeText(this, String.valueOf(globalStat.getBookBasicPage())+"개 페이지 이하 삭제하실수 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                onDeletePage();
                break;
            case R.id.ivDelete:
                onImageDeleteAndChangeLayout();
                break;
            case R.id.ivRotate:
                gotoEditor(1);
                break;
            case R.id.ivFilter:
                gotoEditor(2);
                break;
            case R.id.ivTrimming:
                gotoCrop();
                break;
            case R.id.ivGallery:
                onSelectOneImageFromGallery();
                break;
            case R.id.ivMove:
                // Move mode is entered and the current image stored as the swap source;
                // onImageSelect then redraws it with the move highlight.
                m_bMove = true;
                m_nTouchedMoveImgPos = m_nTouchedImgPos;
                if(m_nTouchedImgPos == -1 || m_nTouchedPagePos == -1){
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.tst_select_image_move), Toast.LENGTH_SHORT).show();
                onImageSelect();
                break;
            case R.id.ivPreview:
                movePage(m_nSelPos - 1);
                break;
            case R.id.ivNext:
                if( m_nSelPos == 0 ){
                    movePage(m_nSelPos + 1);

                }else {
                    movePage(m_nSelPos + 1);
                }
                break;
            case R.id.ivText:
                // Text pad for a new sticker; setPadTab(1) brings up the keyboard.
                isNew = true;
                showNewText();
                setPadTab(1);
                break;
        }
    }

    /**
     * Called by a sticker view when it becomes the current one; the edit and cancel paths use the
     * stored view.
     */
    @Override
    public void setCurrentStickerImage(
            EditStickerTextImageView currentStickerImageView) {
        this.currentStickerImageView = currentStickerImageView;
    }

    @Override
    public EditStickerTextImageView getCurrentStickerImage() {
        return this.currentStickerImageView;
    }

    /**
     * Opens the pad on an existing sticker: showNewText must come first because it re-creates
     * sampleView, which setCurrentStickerData then fills; the original view is hidden while
     * editing.
     */
    @Override
    public void openTextFragment() {
        resetAllStickerActive();
        showNewText();
        setCurrentStickerData();
        setPadTab(1);
        isNew = false;

        currentStickerImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCursorPosition(int pos) {
        mEditText.setSelection(pos);
    }

    @Override
    public void resetAllStickerActive() {
        for (int i = 0; i < mTextItemLayout.getChildCount(); i++) {
            View v = mTextItemLayout.getChildAt(i);
            if (v instanceof EditStickerTextImageView) {
                ((EditStickerTextImageView) v).setActive(false);
            }
        }
        if (m_nSelPos < 0 || m_nSelPos >= arrPageList.size()) {
            return;
        }

        for (int i = 0; i < arrPageList.get(m_nSelPos).getArrTextSize(); i++) {
            TextStickerInfo info = (TextStickerInfo) arrPageList.get(m_nSelPos).getArrText().get(i);
            info.isActivate = false;
            info.isResponse = true;
            info.isEditing = false;
        }
    }

    @Override
    public void deleteSticker(int idx) {
        if (idx < 0 || idx >= arrPageList.get(m_nSelPos).getArrTextSize()) {
            return;
        }
        arrPageList.get(m_nSelPos).getArrText().remove(idx);
    }

    @Override
    public RelativeLayout getParentLayout() {
        return mTextItemLayout;
    }

    @Override
    public void setMovedTextInfo(int idx, float firstX, float firstY) {
        if (idx >= arrPageList.get(m_nSelPos).getArrText().size()) {
            return;
        }
        arrPageList.get(m_nSelPos).getArrText().get(idx).mFirstX = firstX;
        arrPageList.get(m_nSelPos).getArrText().get(idx).mFirstY = firstY;
    }

    @Override
    public void setRotatedScaleValueInfo(int idx, float scale, float rotate) {
        if (idx >= arrPageList.get(m_nSelPos).getArrText().size()) {
            return;
        }
        arrPageList.get(m_nSelPos).getArrText().get(idx).mScale = scale;
        arrPageList.get(m_nSelPos).getArrText().get(idx).mRotate = rotate;
    }

    @Override
    public void setActivited(int nStickerActId) {
        if (nStickerActId == m_nStickerActId) {
            return;
        }
        m_nStickerActId = nStickerActId;
        resetAllStickerActive();
        ArrayList<TextStickerInfo> arrText = arrPageList.get(m_nSelPos).getArrText();
        if (nStickerActId >= arrText.size()) {
            return;
        }
        arrText.get(nStickerActId).setActive();
        onAllImageUnSelect();
    }

    /**
     * Index of the active sticker on the current page, -1 when none; while it is 0 or more the
     * cover-flow click listener ignores image clicks.
     */
    private int m_nStickerActId = -1;
    /**
     * Renders one page to its PNG in the background and records the new path, with a wait dialog
     * whose message depends on the type; ADD_PAGE also scrolls to the page afterwards.
     */
    private class TaskSaveOnePageToFile extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        int type;
        int pageNum;

        File file;
        Bitmap bitmap;

        public TaskSaveOnePageToFile(int nType, int nPageNum) {
            type = nType;
            pageNum = nPageNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // m_dlgWait belongs to this task instance and is still null when onPreExecute runs.
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            if(type == TYPE_MAKEONEPAGE_NORMAL) {
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            } else if(type == TYPE_MAKEONEPAGE_ADD_PAGE) {
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("페이지 추가중입니다…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            } else {
                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
            }

            // This 100 ms pause runs on the thread that called execute, which is the UI thread.
            try { Thread.sleep(100); }catch(Exception e) {}
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The target path comes from the album id and page index; the previously recorded
                // file, if present, is deleted only after the new render has been written.
                String strPath = UtilsMe.getAlbumPagePath(m_nAlbumId, pageNum);

                if( pageNum==0){
                    // The cover renders at the cover content size and rate, spreads at the page
                    // size; sources are decoded with a 1024 cap.
                    bitmap = getPageBitmap(arrPageList.get(pageNum), m_nCoverItemWidth, m_nCoverItemHeight, m_fCoverRate, 1024);
                }else{
                    bitmap = getPageBitmap(arrPageList.get(pageNum), m_nItemWidth, m_nItemHeight, m_fRate, 1024);
                }

                if (bitmap != null) {
                    Utils.saveBitmap2File(bitmap, strPath, CompressFormat.PNG);
                    bitmap.recycle();
                    bitmap = null;
                }

                if (Utils.isFileExist(arrPageList.get(pageNum).getFilePath())) {
                    new File(arrPageList.get(pageNum).getFilePath()).delete();
                }

                arrPageList.get(pageNum).setFilePath(strPath);
            }catch(Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }catch(OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = null;

            // On failure only a toast is shown and the page keeps its earlier file path.
            if(m_bIsFailed) {
                Toast.makeText(AlbumPreviewActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
            } else {
                if(type == TYPE_MAKEONEPAGE_ADD_PAGE) {
                    movePage(pageNum);
                }
                setAdapter();
            }
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the screen only for the preview-finish action.
            if(intent != null ) {
                if((intent.getAction() != null) && (intent.getAction().equals(BROADCAST_PREVIEW_FINISH) == true)) {
                    goBack();
                }
            }
        }
    }

    /**
     * Renders pages from m_nFirstId up to m_nLastId - 1 to PNG files; onCreate runs two of these
     * over the two halves of the list, sharing one dialog through the activity fields.
     */
    private class TaskSavePageToFile extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        int m_nType;
        int m_nFirstId;
        int m_nLastId;

        File file;
        Bitmap bitmap;

        public TaskSavePageToFile(int nType, int nFirstId, int nLastId) {
            m_nType = nType;
            m_nFirstId = nFirstId;
            m_nLastId = nLastId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_nType == 0) {
                if (m_dlgWait != null) {
                    m_dlgWait.dismiss();
                }

                m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                m_dlgWait.setTitle("");
                m_dlgWait.setMessage("포토북 레이아웃 구성중입니다.\n잠시만 기다려 주세요…");
                m_dlgWait.setCancelable(false);
                m_dlgWait.show();
                m_dlgPageSaveWait = m_dlgWait;
            }
            // execute runs onPreExecute synchronously on the UI thread, so both halves have
            // incremented the counter before either onPostExecute can run.
            m_nPageSaveRunning++;

            try { Thread.sleep(100); }catch(Exception e) {}
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                for (int i = m_nFirstId; i < m_nLastId; i++) {
                    String strPath = UtilsMe.getAlbumPagePath(m_nAlbumId, i);

                    // Here the old file is deleted before rendering.
                    if (Utils.isFileExist(arrPageList.get(i).getFilePath())) {
                        deleteCachFolderFile(arrPageList.get(i).getFilePath());
                    }
                    if( i==0){
                        bitmap = getPageBitmap(arrPageList.get(i), m_nCoverItemWidth, m_nCoverItemHeight, m_fCoverRate, 1024);
                    }else{
                        bitmap = getPageBitmap(arrPageList.get(i), m_nItemWidth, m_nItemHeight, m_fRate, 1024);
                    }
                    if (bitmap != null) {
                        Utils.saveBitmap2File(bitmap, strPath, CompressFormat.PNG);
                        bitmap.recycle();
                        bitmap = null;
                    }

                    arrPageList.get(i).setFilePath(strPath);
                }
            }catch(Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }catch(OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The last half to finish dismisses the shared dialog. Example: the first finisher
            // brings the count from 2 to 1 and leaves it open; the second brings it to 0 and
            // closes it.
            m_nPageSaveRunning--;
            if (m_nPageSaveRunning == 0) {
                if (m_dlgPageSaveWait != null && m_dlgPageSaveWait.isShowing()) {
                    m_dlgPageSaveWait.dismiss();
                }
                m_dlgPageSaveWait = null;
                m_dlgWait = null;
            }

            // Each half reports its own failure or triggers its own redraw.
            if(m_bIsFailed) {
                Toast.makeText(AlbumPreviewActivity.this, "로딩중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
            } else {
                setAdapter();
            }
        }
    }

    /**
     * Saves the album: writes the cover skin PNG, stores the page structure as JSON in
     * SharedPreferences, and for NEXT_UPLOAD converts texts to images and opens the upload screen.
     */
    private class TaskSaveBook extends AsyncTask<Void, Void, Void> {
        ProgressDialog m_dlgWait;
        boolean m_bIsFailed = false;
        int nextMode = NEXT_SAVE;
        public static final int NEXT_SAVE = 0;
        public static final int NEXT_UPLOAD = 1;

        public TaskSaveBook(int mode) {
            nextMode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }

            m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("포토북을 저장하고 있습니다. \n 잠시만 기다려 주세요…");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            try { Thread.sleep(100); }catch(Exception e) {}
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The skin file is named after the album id, and an old one is deleted before
                // writing.
                String strPath = String.format("%s/%s.png", GlobalConst.ALBUM_FLIP_SKIN, String.valueOf(m_nAlbumId));
                if (Utils.isFileExist(strPath)) {
                    new File(strPath).delete();
                }

                // The skin uses the full cover view size, borders and background included.
                Bitmap bitmap = getCoverBitmapWithBG(arrPageList.get(0),
                        m_nCoverItemViewWidth,
                        m_nCoverItemViewHeight , m_fCoverRate
                        , 1024);
                if(bitmap != null) {
                    Utils.saveBitmap2File(bitmap, strPath, CompressFormat.PNG);
                    bitmap.recycle();
                    bitmap = null;
                    strPath = null;
                }

                // save the album info to preferences
                JSONObject alb = new JSONObject();
                // Stored shape: an object with the name, id, theme and an arrBook array with one
                // object per page, each holding its text stickers and image slots.
                alb.put("albumName", m_strAlbumName);
                alb.put("albumId", m_nAlbumId);
                alb.put("themeIdx", m_nThemeIdx);

                JSONArray ret = new JSONArray();
                for(int i = 0; i < arrPageList.size(); i++) {
                    JSONObject page = new JSONObject();
                    AlbumPageItem pageItem = arrPageList.get(i);
                    page.put("pageKindId", pageItem.getPageKindId());
                    page.put("templateId", pageItem.getTemplateId());
                    page.put("strFilePath", pageItem.getFilePath());
                    page.put("haveText", pageItem.haveText());

                    ArrayList<TextStickerInfo> arrText = arrPageList.get(i).getArrText();
                    JSONArray arrTextInfo = new JSONArray();

                    for(int j = 0; j < arrText.size(); j++) {
                        TextStickerInfo info = arrText.get(j);
                        JSONObject jsonTextInfo = new JSONObject();
                        jsonTextInfo.put("text", info.text);
                        jsonTextInfo.put("fontIndex", info.fontIndex);
                        jsonTextInfo.put("fontType", info.fontType);
                        jsonTextInfo.put("fontName", info.fontName);
                        jsonTextInfo.put("fontColor", info.fontColor);
                        jsonTextInfo.put("borderColor", info.borderColor);
                        jsonTextInfo.put("shadowColor", info.shadowColor);
                        jsonTextInfo.put("shadowSize", info.shadowSize);
                        jsonTextInfo.put("isBorder", info.isBorder);
                        jsonTextInfo.put("isBold", info.isBold);
                        jsonTextInfo.put("isItalic", info.isItalic);
                        jsonTextInfo.put("align", info.align);
                        jsonTextInfo.put("alpha", info.alpha);
                        jsonTextInfo.put("backPos", info.backPos);
                        jsonTextInfo.put("backAlpha", info.backAlpha);
                        jsonTextInfo.put("rule", info.rule);
                        jsonTextInfo.put("mViewId", info.mViewId);
                        jsonTextInfo.put("myWidth", info.myWidth);
                        jsonTextInfo.put("myHeight", info.myHeight);
                        jsonTextInfo.put("mFirstX", info.mFirstX);
                        jsonTextInfo.put("mFirstY", info.mFirstY);
                        jsonTextInfo.put("mScale", info.mScale);
                        jsonTextInfo.put("rule", info.rule);
                        jsonTextInfo.put("mRotate", info.mRotate);
                        arrTextInfo.put(jsonTextInfo);
                    }
                    page.put("pageTextArray", arrTextInfo);

                    JSONArray arrItem = new JSONArray();
                    for(int j=0 ; j<pageItem.getArrImageSize();j++){
                        AlbumImageItem imgItem = pageItem.getArrImage().get(j);
                        JSONObject item = new JSONObject();
                        item.put("id", imgItem.getId());
                        item.put("x", imgItem.getX());
                        item.put("y", imgItem.getY());
                        item.put("width", imgItem.getWidth());
                        item.put("height", imgItem.getHeight());
                        item.put("m_strLocalPath", imgItem.getPath());
                        item.put("haveImage", imgItem.haveImage());
                        item.put("border",imgItem.isBorder());
                        item.put("isFilter", imgItem.isFilter());
                        item.put("m_strFilterPath", imgItem.getFilterPath());
                        item.put("faceX", imgItem.getFaceX());
                        item.put("faceY", imgItem.getFaceY());
                        item.put("faceType", imgItem.isFaceDetect());
                        item.put("trimX", imgItem.getTrimX());
                        item.put("trimY", imgItem.getTrimY());
                        item.put("trimWidth", imgItem.getTrimWidth());
                        item.put("trimHeight", imgItem.getTrimHeight());
                        item.put("isTrimming", imgItem.isTrimming());
                        item.put("rotation", imgItem.getRotation());
                        arrItem.put(item);
                    }
                    page.put("arrImg", arrItem);
                    ret.put(page);
                }
                alb.put("arrBook", ret);
                SharedPreferences pref = getSharedPreferences("stylephoto", 0);
                // The stored value is an object with an "Albums" array; with nothing stored, "{}"
                // is parsed and a new array is created below.
                JSONObject json = new JSONObject(pref.getString("Albums", "{}"));

                if (!json.isNull("Albums")) { //existed

                    JSONArray arr = json.getJSONArray("Albums");
                    JSONObject newBook = alb;
                    JSONObject originBook = null;
                    boolean doIt = false;
                    // Looks for an entry with the same album id; if found, only its arrBook is
                    // replaced, so its stored name and theme stay; otherwise the whole album is
                    // appended.
                    for (int i = 0; i < arr.length(); i++) {
                        originBook = arr.getJSONObject(i);
                        if (!originBook.isNull("albumId")) {
                            if (originBook.getLong("albumId") == m_nAlbumId) {
                                doIt = true;
                                break;
                            }
                        }
                    }
                    if (doIt) {
                        originBook.put("arrBook", ret);
                    } else {
                        arr.put(newBook);
                    }

                } else { //no Albums
                    JSONArray arr = new JSONArray();
                    arr.put(alb);
                    json.put("Albums", arr);
                }
                SharedPreferences.Editor edit = pref.edit();
                // commit writes synchronously, which is acceptable here because this runs on the
                // background thread.
                edit.putString("Albums", json.toString());
                edit.commit();

            } catch(Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Text conversion runs on the UI thread before the save result is checked; if it fails
            // the dialog is closed and the upload screen is not opened.
            if (nextMode == NEXT_UPLOAD) {
                //convert to text image
                if (!convertTextToImage()) {
                    if(m_dlgWait != null) m_dlgWait.dismiss();
                    m_dlgWait = null;
                    Toast.makeText(AlbumPreviewActivity.this, "텍스트 저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if(m_dlgWait != null) m_dlgWait.dismiss();
            m_dlgWait = null;
            if(m_bIsFailed) {
                Toast.makeText(AlbumPreviewActivity.this, "저장중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                System.gc();
                return;
            } else {
                if (nextMode == NEXT_UPLOAD) {
                    goToUpload();
                } else {
                    Toast.makeText(AlbumPreviewActivity.this,
                            "저장이 완료되었습니다. \n포토북 보관함에서 확인하실 수 있습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Finds faces in the page's images that have not been examined, stores the averaged face
     * center in original-image pixels, then recomputes trims and renders the page through
     * TaskSaveOnePageToFile with the same type.
     */
    private class  TaskFaceDetatingForOnePage extends AsyncTask<Void, Void, Void> {
        boolean m_bIsFailed = false;

        private ProgressDialog m_dlgWait;
        private PointF faceMidPoint;
        private FaceDetector myFaceDetect;
        private FaceDetector.Face[] myFace;

        private int numberOfFaceDetected;
        /**
         * Up to five faces are looked for in each image.
         */
        private int numberOfFace = 5;
        private int m_nBitmapW;
        private int m_nBitmapH;
        private int m_nType = 0;
        private int m_nPageNum = -1;

        public TaskFaceDetatingForOnePage(int nType, int nPageNum) {
            m_nType = nType;
            m_nPageNum = nPageNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(AlbumPreviewActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage(getResources().getString(R.string.msg_detecting_face));
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < arrPageList.get(m_nPageNum).getArrImageSize(); i++) {
                    AlbumImageItem image = arrPageList.get(m_nPageNum).getArrImage().get(i);
                    // Only images whose isFaceDetect() is 0 are examined; other values are
                    // skipped.
                    if (image.isFaceDetect() != 0) {
                        continue;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The original dimensions are read from getPath(), even when the image is
                    // decoded from its filter path.
                    BitmapFactory.decodeFile(image.getPath(), options);

                    int bitmapOW = options.outWidth;
                    int bitmapOH = options.outHeight;
                    Bitmap bitmap = null;
                    if (image.isFilter()) {
                        // Decoded as RGB_565 with a 1024 cap because FaceDetector only accepts
                        // RGB_565 bitmaps.
                        bitmap = Utils.getSafeDecodeBitmapWithRGB_565(image.getFilterPath(), 1024);
                    } else {
                        bitmap = Utils.getSafeDecodeBitmapWithRGB_565(image.getPath(), 1024);
                    }

                    m_nBitmapW = bitmap.getWidth();
                    m_nBitmapH = bitmap.getHeight();
                    // Scale from the decoded image back to the original. Example: original height
                    // 4000 and decoded height 1000 give 4, so a midpoint at (300, 200) is stored
                    // as (1200, 800).
                    float factor = (float) bitmapOH / (float) m_nBitmapH;
                    int imageHeight = m_nBitmapH;
                    int imageWidth = m_nBitmapW;
                    faceMidPoint = new PointF();
                    faceMidPoint.x = 0;
                    faceMidPoint.y = 0;

                    myFace = new FaceDetector.Face[numberOfFace];
                    myFaceDetect = new FaceDetector(imageWidth, imageHeight, numberOfFace);
                    numberOfFaceDetected = myFaceDetect.findFaces(bitmap, myFace);

                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }

                    if (numberOfFaceDetected > 0) {
                        float sumX = 0, sumY = 0;
                        int nUsedFaces = 0;
                        // Faces whose eye distance is below a twentieth of the decoded width are
                        // ignored; at 1024 px wide the limit is 51 px. The rest are averaged.
                        for (int j = 0; j < numberOfFaceDetected; j++) {
                            FaceDetector.Face face = myFace[j];
                            // skip faces that are too small
                            if (face.eyesDistance() < m_nBitmapW / 20) {
                                continue;
                            }

                            PointF point = new PointF();
                            face.getMidPoint(point);
                            sumX += point.x;
                            sumY += point.y;
                            nUsedFaces++;
                        }
                        if (nUsedFaces > 0) {
                            faceMidPoint.x = sumX / nUsedFaces;
                            faceMidPoint.y = sumY / nUsedFaces;
                        }
                    }

                    // The center is stored only when both coordinates are above 0; otherwise the
                    // image is marked as without a face, and setRectToAllImageInPage centers on a
                    // face only when isFaceDetect() returns 1.
                    if (faceMidPoint.x > 0 && faceMidPoint.y > 0) {
                        image.setFaceInfo((int)(faceMidPoint.x * factor), (int)(faceMidPoint.y * factor));
                    } else {
                        image.setFaceNoDetect();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            } catch (OutOfMemoryError me) {
                m_bIsFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = null;

            // The trim is computed here on the UI thread before the render task starts, so the
            // render uses the new face data.
            setRectToAllImageInPage(m_nPageNum);
            new TaskSaveOnePageToFile(m_nType, m_nPageNum).execute();
        }
    }

    @Override
    public void showAlphaSeek(float alphaValue) {
    }

    /**
     * Views of one cover-flow item, stored in the view's tag so recycled items skip the lookups.
     */
    class MainHolder {
        RelativeLayout reFrame;
        RelativeLayout rePageFrame;
        RelativeLayout reSelImage;
        ImageView ivImage;
        ImageView ivBgTheme;
        ImageView ivBg;
        ImageView ivEffect;
    }

    /**
     * Cover-flow adapter: positions 0..size-1 draw the cover and spreads from arrPageList, and one
     * extra position draws the back cover.
     */
    private class PageAdapter extends FancyCoverFlowAdapter {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private LayoutInflater mInflater;
        private DisplayImageOptions options;
        float m_fItemRate;

        public PageAdapter() {

            // Display options cache on disk and in memory and scale images exactly to their views;
            // the loader is initialised once, when the adapter is created.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build();
            imageLoader.init(config);

        }

        @Override
        public int getCount() {
            return arrPageList.size()+1;
        }

        @Override
        public Object getItem(int position) {
            // The back-cover slot has no page of its own, so it returns the cover item.
            if (position == getCount() - 1) {
                return arrPageList.get(0);
            } else {
                return arrPageList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getCoverFlowItem(int i, View view, ViewGroup viewGroup) {
            MainHolder holder;

            if (view == null) {
                view = mInflater.inflate(R.layout.item_page, null);
                if (i == 0||i == getCount() - 1) {
                    view.setLayoutParams(new FancyCoverFlow.LayoutParams(SCREEN_WIDTH, m_nItemViewHeight));
                } else {
                    view.setLayoutParams(new FancyCoverFlow.LayoutParams(SCREEN_WIDTH, m_nItemViewHeight));
                }

                holder = new MainHolder();
                holder.reFrame = (RelativeLayout) view.findViewById(R.id.reFrame);
                holder.rePageFrame = (RelativeLayout) view.findViewById(R.id.rePageFrame);
                holder.reSelImage = (RelativeLayout) view.findViewById(R.id.reSelImage);
                holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
                holder.ivBgTheme = (ImageView) view.findViewById(R.id.ivBgTheme);
                holder.ivBg = (ImageView) view.findViewById(R.id.ivBg);
                holder.ivEffect = (ImageView) view.findViewById(R.id.ivEffect);
                // The text layer of the most recently inflated view is kept for
                // resetAllStickerActive and getParentLayout.
                mTextItemLayout = (RelativeLayout) view.findViewById(R.id.reText);

                LayoutParams lp = (LayoutParams) holder.reFrame.getLayoutParams();
                // The cover and back cover take the cover width, spreads the page width, all at
                // the shared view height.
                if (i == 0||i == getCount() - 1) {
                    lp.width = m_nCoverItemViewWidth;
                } else {
                    lp.width = m_nItemViewWidth;
                }
                lp.height = m_nItemViewHeight;
                holder.reFrame.setLayoutParams(lp);

                view.setTag(holder);
            } else {
                holder = (MainHolder) view.getTag();
            }

            if (i != getCount() - 1) {
                AlbumPageItem pageItem = arrPageList.get(i);

                if (pageItem != null) {
                    // The cover has no theme image or effect layer and uses the cover borders and
                    // rate; spreads load the theme background, show the effect layer and use the
                    // page rate.
                    if (i == 0) {
                        holder.rePageFrame.setPadding(m_nCoverBorderLeft, m_nCoverBorderTop,
                                m_nCoverBorderRight, m_nCoverBorderBottom);
                        holder.ivBgTheme.setImageBitmap(null);
                        holder.ivBg.setImageResource(R.drawable.bg_album_cover_new);
                        m_fItemRate = m_fCoverRate;
                        imageLoader.displayImage("file://" + pageItem.getFilePath(), holder.ivImage,
                                options);
                        holder.ivEffect.setVisibility(View.GONE);
                    } else {
                        holder.rePageFrame.setPadding(m_nBorderLeft, m_nBorderTop, m_nBorderRight,
                                m_nBorderBottom);
                        holder.ivBg.setImageResource(R.drawable.bg_album_page_new);
                        MyImageLoader.loadImageWithPicasso(AlbumPreviewActivity.this,
                                holder.ivBgTheme,
                                "file://" + UtilsMe.getBookThemeImgLocalPath(m_nThemeIdx),
                                R.drawable.no_image,
                                R.drawable.no_image, true, m_nItemWidth,
                                m_nItemHeight);
                        m_fItemRate = m_fRate;
                        imageLoader.displayImage("file://" + pageItem.getFilePath(), holder.ivImage,
                                options);
                        holder.ivEffect.setVisibility(View.VISIBLE);
                    }

                    // A recycled view still holds the previous page's overlays; those carry a page
                    // tag and are removed, while untagged children stay. Going backwards keeps the
                    // remaining indexes valid.
                    for (int k = holder.reSelImage.getChildCount() - 1; k >= 0; k--) {
                        if (holder.reSelImage.getChildAt(k).getTag(R.string.key_param1) != null) {
                            holder.reSelImage.removeViewAt(k);
                        }
                    }
                    for (int j = 0; j < pageItem.getArrImage().size(); j++) {
                        AlbumImageItem imgItem = pageItem.getArrImage().get(j);

                        // The overlay uses the rate chosen above for cover or spread, so it lines
                        // up with the rendered PNG.
                        ImageView imgview = createImageView(imgItem, m_fItemRate, i);

                        // page index, image index and whether the slot has an image
                        imgview.setTag(R.string.key_param1, String.valueOf(i));
                        imgview.setTag(R.string.key_param2, String.valueOf(j));
                        imgview.setTag(R.string.key_param3, String.valueOf(Boolean.toString(imgItem.haveImage())));
                        // The touch listener records which overlay was pressed before the cover
                        // flow fires its item click.
                        imgview.setOnTouchListener(onTouchEdit);
                        holder.reSelImage.addView(imgview);

                    }

                    // The cover's text layer is inset by its content margins; each sticker's
                    // mViewId is set to its list index so the sticker callbacks' idx matches the
                    // list.
                    if (pageItem.haveText()) {
                        RelativeLayout textLayout = (RelativeLayout) view.findViewById(R.id.reText);
                        LayoutParams lp = (LayoutParams) textLayout.getLayoutParams();
                        if (i == 0) {
                            lp.setMargins(m_nCoverBorderRealLeft,0,m_nCoverBorderRealRight,0);
                        } else {
                            lp.setMargins(0,0,0,0);
                        }
                        textLayout.setLayoutParams(lp);
                        textLayout.removeAllViews();
                        for (int j = 0; j < pageItem.getArrText().size(); j++) {
                            TextStickerInfo textinfo = pageItem.getArrText().get(j);
                            textinfo.mViewId = j;
                            EditStickerTextImageView sampleView;
                            if (i == 0) {
                                sampleView = new EditStickerTextImageView(AlbumPreviewActivity.this, j,
                                        textinfo.text, 0, m_nCoverItemWidth, SCREEN_HEIGHT_TEXT);
                            } else {
                                sampleView = new EditStickerTextImageView(AlbumPreviewActivity.this, j,
                                        textinfo.text, 0, m_nItemWidth, SCREEN_HEIGHT_TEXT);
                            }

                            sampleView.setTextInfo(textinfo);
                            textLayout.addView(sampleView);
                            sampleView.setText(textinfo.text);
                            sampleView.setIsResponse(textinfo.isResponse);
                            sampleView.setActive(textinfo.isActivate);
                            sampleView.setIsEditing(textinfo.isEditing);
                            sampleView.moveToXY(textinfo.mFirstX, textinfo.mFirstY);
                            sampleView.scaleAndRotateByValue(textinfo.mScale, textinfo.mRotate);
                        }
                    }
                }
            } else {
                // The back cover only gets its background drawable, with the effect layer hidden.
                holder.ivBg.setImageBitmap(null);
                holder.ivBg.setImageResource(R.drawable.bg_album_backcover_new);
                holder.ivEffect.setVisibility(View.GONE);
            }

            return view;

        }
    }

    // remembers the touched image view, ignoring touches that follow within 100 ms
    View.OnTouchListener onTouchEdit = new View.OnTouchListener() {

        // Touch-downs that come within 100 ms of the last accepted one are ignored. Example:
        // accepted at 1000, a touch at 1050 is ignored, then a touch at 1300 is accepted and
        // becomes the new reference.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (m_nFirstTime == 0 && m_nSecondTime == 0) {
                        m_nFirstTime = (int) System.currentTimeMillis();
                    } else {
                        m_nSecondTime = (int) System.currentTimeMillis();
                    }

                    if (m_nFirstTime != 0 && m_nSecondTime != 0) {
                        if ((m_nSecondTime - m_nFirstTime) < 100) {
                            return false;
                        } else {
                            m_nFirstTime = m_nSecondTime;
                            m_nSecondTime = 0;
                            vTouched = v;
                        }
                    } else {
                        vTouched = v;
                    }
                    // Any accepted or first touch clears the active sticker so the item click
                    // listener goes on to the image.
                    m_nStickerActId = -1;
            }
            // Returning false leaves the event to the cover flow, which still performs its own
            // item click.
            return false;
        }
    };

    /**
     * Timestamps of the last accepted touch-down and a later one, 0 when unset.
     */
    int m_nFirstTime = 0;
    int m_nSecondTime = 0;
}
