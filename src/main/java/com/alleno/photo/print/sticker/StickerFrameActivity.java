/*
 * Composes a printable sticker frame: the chosen frame image is laid over the user's photos, one
 * photo per slot, with stickers and text on top, and the result is saved as a JPEG before the
 * upload screen opens. onCreate binds the views and loads the frame list, then mHandler waits for
 * layout, sizes the canvas to 5:7 and builds the slots via initCollage and resetImageSize. Slot i
 * is tied by index to mListImageView, WorkSpace.imageBitmaps and WorkSpace.imageUris, so every
 * replace, swap or delete updates all three together. Popup actions launch other screens, and
 * onActivityResult applies their results by request code.
 */
package com.alleno.photo.print.sticker;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.alleno.photo.BaseStickerActivity;
import com.alleno.photo.FilterActivity;
import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.R;
import com.alleno.photo.RotateActivity;
import com.alleno.photo.Utils;
import com.alleno.photo.collage.ui.WorkSpace;
import com.alleno.photo.contents.FolderGalleryWithUboxActivity;
import com.alleno.photo.contents.PrintContents;
import com.alleno.photo.edit.utils.EditStickerTextImageView;
import com.alleno.photo.edit.utils.TextStickerInfo;
import com.alleno.photo.filtercamera.ui.VerticalSeekBar;
import com.alleno.photo.flipbook.anim.utils.ViewScaleTranslateAnimation;
import com.alleno.photo.print.ActivityInputText;
import com.alleno.photo.print.polariodpack.BaseInputTextInterface;
import com.alleno.photo.print.sticker.utils.PhotoFrameCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class StickerFrameActivity extends BaseStickerActivity implements View.OnClickListener, BaseInputTextInterface {

	/**
	 * Reference frame size in frame units; 480:672 is 5:7, the same ratio the layout is fitted to.
	 * Slot coordinates are scaled from this space through RULEX and RULEY.
	 */
	public static int FRAME_WIDTH = 480;
	public static int FRAME_HEIGHT = 672;
	
	/**
	 * Index into mListFrameData of the frame shown; it comes from the launching intent and is
	 * replaced when a frame is picked (result 7).
	 */
	private int mFrameIndex;
	/**
	 * Passed from the launching intent on to the upload screen unchanged.
	 */
	private int m_nTidx;
	
	GlobalStat globalStat;
	private RelativeLayout mLayoutContainer,mLayoutMain;
	private RelativeLayout mLayoutMainFrame;
	private ImageView mImgFrameShadow;
	private ImageView mImgFrame;
	
	DisplayImageOptions options;
	
	private List<GlobalStat.StickerInfo>	mListFrameData = new ArrayList<GlobalStat.StickerInfo>();

	/**
	 * Holds 1 only until onCreate replaces it with 6dp in pixels; the shadow view is this much
	 * larger than the canvas on each side.
	 */
	int SHADOW_MARGIN = 1;
	/**
	 * Container size minus the shadow margin on each side; showPopuMenu uses it as the bound for
	 * popup placement.
	 */
	int SCREEN_WIDTH = 0;
	int SCREEN_HEIGHT = 0;
	/**
	 * Canvas size in pixels after fitting to 5:7; zero until mHandler has run.
	 */
	int LAYOUT_WIDTH = 0;
	int LAYOUT_HEIGHT = 0;
	
	/**
	 * Pixels per frame unit on each axis, LAYOUT_WIDTH/FRAME_WIDTH and LAYOUT_HEIGHT/FRAME_HEIGHT;
	 * 1.0 until layout is measured.
	 */
	float RULEX = 1.0f;
	float RULEY = 1.0f;
	
	/**
	 * Runs setup that depends on measured view sizes. onCreate posts the first message; while the
	 * container still reports width 0 it re-posts itself every 100 ms.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Once laid out, the steps run in a required order: sizes and scale factors first,
			// then the popup sizes, then stickers and slots, because initStickerGrid and
			// resetImageSize read LAYOUT_WIDTH, LAYOUT_HEIGHT, RULEX and RULEY.
			if(mLayoutContainer.getWidth() > 0) {
				
				// Worked case at 6dp = 18px on a 1080x1600 container: SCREEN 1044x1564, LAYOUT
				// 1008x1528 before fitting.
				SCREEN_WIDTH        = mLayoutContainer.getWidth()-SHADOW_MARGIN*2;
				SCREEN_HEIGHT       = mLayoutContainer.getHeight()-SHADOW_MARGIN*2;
				LAYOUT_WIDTH   		= SCREEN_WIDTH - SHADOW_MARGIN*2;
				LAYOUT_HEIGHT       = SCREEN_HEIGHT - SHADOW_MARGIN*2;
				
				// fit the layout to the 5:7 frame ratio
				if((float)LAYOUT_HEIGHT/LAYOUT_WIDTH < 1.4) LAYOUT_WIDTH = (int)((LAYOUT_HEIGHT/7f*5f));
				else LAYOUT_HEIGHT = (int)((float)LAYOUT_WIDTH*1.4);

				// Continuing the example: 1528/1008 = 1.52 is at least 1.4, so height becomes
				// (int)(1008*1.4) = 1411, giving RULEX 2.1 and RULEY 2.0997. A wide 1128x928
				// canvas (ratio 0.82) instead keeps the height and sets width to (int)(928/7*5) =
				// 662.
				RULEX = LAYOUT_WIDTH / (float)FRAME_WIDTH;
				RULEY = LAYOUT_HEIGHT / (float)FRAME_HEIGHT;
				
				// The shadow is drawn 2*SHADOW_MARGIN larger than the canvas so its edge shows
				// around the frame.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgFrameShadow.getLayoutParams();
				params.width = LAYOUT_WIDTH + SHADOW_MARGIN*2;
				params.height = LAYOUT_HEIGHT + SHADOW_MARGIN*2;
				mImgFrameShadow.setLayoutParams(params);

				params = (RelativeLayout.LayoutParams) mLayoutMain.getLayoutParams();
				params.width 		= LAYOUT_WIDTH;
				params.height     	= LAYOUT_HEIGHT;
				mLayoutMain.setLayoutParams(params);
				
				getPopupMenuSize();

				// Tapping empty frame space deactivates stickers, closes the slot popups and drops
				// any pending swap.
				mLayoutMainFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetAllStickerActive();
						hidePopupMenu();
						switchCancel();
					}
				});
				
				initSticker();
				// Tab 1 matches no branch in selectTab, so this only closes popups, cancels a swap
				// and deactivates stickers.
				selectTab(1);
				// Runs last because resetImageSize scales slots with the RULEX and RULEY just
				// computed.
				initCollage();
				
			} else mHandler.sendEmptyMessageDelayed(0, 100);
		}
	};

	/**
	 * Binds the views used by the whole screen and loads the frame list. All size-dependent setup
	 * is deferred to mHandler, because views report width 0 until layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
		setContentView(R.layout.activity_sticker_frame);

		// key_pidx must be a valid index into the frame list that GlobalStat returns, because
		// resetImageSize calls get with it directly.
		mFrameIndex = getIntent().getIntExtra("key_pidx", 0);
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);

		// Frame images load through the image loader with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.build();

		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.bunhal_print);

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_upload));

		globalStat = (GlobalStat)getApplication();
		
		// Converts 6dp to whole pixels for the current density, replacing the placeholder value 1.
		SHADOW_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

		mLayoutContainer = (RelativeLayout)findViewById(R.id.layoutContainer);
		mLayoutMain = (RelativeLayout)findViewById(R.id.layoutMain);

		mLayoutSticker = (RelativeLayout)findViewById(R.id.layoutSticker);
		mLayoutMainFrame = (RelativeLayout)findViewById(R.id.layoutPhotoFrame);
		
		mImgFrameShadow = (ImageView)findViewById(R.id.imgFrameShadow);
		mImgFrame = (ImageView)findViewById(R.id.imgFrame);

		mLayoutGridViews = (LinearLayout)findViewById(R.id.layoutGridSticker);
		mLayoutAlpha = (LinearLayout)findViewById(R.id.layout_subbottom);
		mListStickerSet = (HListView)findViewById(R.id.lv_stickerset);
		mGridStickers = (GridView) findViewById(R.id.gridView);

		mSeekAlpha = (SeekBar)findViewById(R.id.seekbarRange);
		linearLayoutMenuPad = (LinearLayout)findViewById(R.id.linearLayoutMenuPad);
		linearLayoutGetImageMenuPad = (LinearLayout)findViewById(R.id.linearImageGetMenuPad);

		// Any scroll in the sticker set list restarts the 5 s auto-hide countdown, so the list
		// stays visible while in use.
		mListStickerSet.setOnScrollListener(new AbsHListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		findViewById(R.id.btn_frame).setOnClickListener(this);
		findViewById(R.id.btn_sticker).setOnClickListener(this);
		findViewById(R.id.btn_text).setOnClickListener(this);
		findViewById(R.id.btnTopRight).setOnClickListener(this);
		
		initFrameData();
		
		// Starts the polling loop in mHandler.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Copies the frame descriptions into a local list; clear() first, so a second call after
	 * picking a frame leaves no duplicates.
	 */
	private void initFrameData() {
		mListFrameData.clear();
		mListFrameData.addAll(globalStat.getStickerInfo());
	}
	
	private LinearLayout linearLayoutMenuPad;
	private LinearLayout linearLayoutGetImageMenuPad;
	private int mSelNumber = 0;
	private Point mSelPoint;

	private int popupH;
	private int popupH1;
	private int popupW;
	private int popupW1;
	
	/**
	 * Measured once from mHandler; showPopuMenu uses these sizes to keep a popup inside the
	 * screen.
	 */
	private void getPopupMenuSize() {
		popupH = linearLayoutMenuPad.getHeight();
		popupW = linearLayoutMenuPad.getWidth();
		popupH1 = linearLayoutGetImageMenuPad.getHeight();
		popupW1 = linearLayoutGetImageMenuPad.getWidth();
	}

	public void hidePopupMenu() {
		linearLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutGetImageMenuPad.setVisibility(View.GONE);
	}

	public boolean isShowPopupMenu() {
		// True while either slot popup is visible; onBackPressed uses it to close the popup before
		// leaving.
		return (linearLayoutMenuPad.getVisibility() == View.VISIBLE) || (linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE);
	}

    /**
     * Cards in slot order; index i here matches index i in WorkSpace.imageBitmaps and imageUris.
     */
    List<PhotoFrameCard> mListImageView = new ArrayList<PhotoFrameCard>();
	/**
	 * Size limit passed to CommonUtils.getBitmap for every slot photo this screen decodes.
	 */
	int IMAGE_MAX_SIZE = 800*800;
	
	/**
	 * Loads each file in PrintContents.lstPrintFiles into the WorkSpace slot of the same index,
	 * then builds the cards. WorkSpace's arrays must have at least as many entries as the list.
	 */
	private void initCollage() {
		WorkSpace.mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_plus);
		WorkSpace.init();

		Bitmap b = null;
		for(int i=0; i<PrintContents.lstPrintFiles.size(); i++) {
			String file = PrintContents.lstPrintFiles.get(i).m_strFullPath;
			// The previous bitmap is held and recycled only after the slot points at its
			// replacement.
			b = WorkSpace.imageBitmaps[i];
	        WorkSpace.imageBitmaps[i] = getBitmap(Uri.parse("file://" + file));
	        WorkSpace.imageUris[i] = Uri.parse("file://" + file);
	        if(b != null) b.recycle();
		}
		
		// resetImageSize then hands imageBitmaps[i] to card i, one card per slot in the frame.
		resetImageSize(mFrameIndex);
	}
	
	/**
	 * Sticker tiles are a quarter of the display width; the grid gets the canvas size, so it must
	 * run after mHandler has fitted the layout.
	 */
	private void initSticker(){
		int mStickerSize = (int) (CommonUtils.getDisplaySize(this).x / 4f);

		// Consumes every touch on the alpha panel so touches there never reach the parent listener
		// below and hide it.
		mLayoutAlpha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Any press on the screen root deactivates stickers and hides the alpha slider. Returning
		// false lets the touch still reach the views underneath.
		findViewById(R.id.parent).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					resetAllStickerActive();
					mLayoutAlpha.setVisibility(View.GONE);
				}
				return false;
			}
		});

		mSeekAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Only user drags change opacity; progress 0–100 becomes alpha 0.0–1.0, e.g. 45 gives
			// 0.45. Programmatic updates from showAlphaSeek are ignored.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					if (currentStickerImageView != null) currentStickerImageView.setMyAlpha(progress/100f);
				}
			}
		});

		initStickerGrid(mStickerSize, LAYOUT_WIDTH, LAYOUT_HEIGHT);
		initStickerSetList();
	}

	@Override
	public void cancelAllMenu() {
		hidePopupMenu();
		switchCancel();
	}

	GlobalStat.StickerInfo mStickerFrameInfo = null;
	
	/**
	 * Rebuilds the frame: shows the frame image, then places one card per slot listed in the
	 * frame's position info, each filled from WorkSpace.imageBitmaps at the same index. It clears
	 * the old card list and views first, so calling it again after a frame change gives a fresh
	 * set.
	 */
	private void resetImageSize(int frameIndex) {
		mListImageView.clear();
		GlobalStat.StickerInfo item = mListFrameData.get(frameIndex);

		float frameScaleX = RULEX;
		float frameScaleY = RULEY;
		
		ImageLoader.getInstance().displayImage(item.getOrgimg(), mImgFrame, options, null);
		Point p = new Point();
		Bitmap bmp = CommonUtils.getBitmapWithSize(Uri.parse(item.getOrgimg()), this, 921600, p);
		mLayoutSticker.setBackground(new BitmapDrawable(bmp));
		
		// Because RULEX equals LAYOUT_WIDTH/FRAME_WIDTH, bmpScaleX reduces to LAYOUT_WIDTH/p.x,
		// mapping slot coordinates given in p's units onto the canvas. For example, p.x 960 on a
		// 1008px canvas gives 1.05. p.x and p.y must be nonzero.
		float bmpScaleX = (frameScaleX / p.x) * FRAME_WIDTH;
		float bmpScaleY = (frameScaleY / p.y) * FRAME_HEIGHT;
		
		mLayoutMainFrame.removeAllViews();
		
		for(int i=0; i<item.getImgposinfo().size(); i++) {
			PhotoFrameCard card = new PhotoFrameCard(this);
			
			GlobalStat.ImagePosInfo info = (GlobalStat.ImagePosInfo) item.getImgposinfo().get(i);
			
			// A slot at x 100, w 400 with scale 1.05 lands at left margin 105 and width 420; the
			// values are truncated to int.
			float X = info.getX() * bmpScaleX;
			float Y = info.getY() * bmpScaleY;
			float W = info.getW() * bmpScaleX;
			float H = info.getH() * bmpScaleY;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)W, (int)H);
			params.leftMargin = (int)X;
			params.topMargin = (int)Y;
			
			mLayoutMainFrame.addView(card, params);
			mListImageView.add(card);
			
			card.setImageBitmap(WorkSpace.imageBitmaps[i]);
			card.setNumber(i);
		}

		// Kept for onPopupGallery, which reads the frame's image count from it.
		mStickerFrameInfo = item;
	}

	/**
	 * The value -1 hides the slider; otherwise a 0.0–1.0 opacity is shown as 0–100, the inverse of
	 * the seek listener.
	 */
	@Override
	public void showAlphaSeek(float progress){
		if (progress != -1.0f){
			((VerticalSeekBar)mSeekAlpha).setProgressAndThumb((int)(progress*100));
			mLayoutAlpha.setVisibility(View.VISIBLE);
		} else {
			mLayoutAlpha.setVisibility(View.GONE);
		}
	}

	/**
	 * Every tab first closes popups, cancels a swap and deactivates stickers. Only tab 3 toggles
	 * the sticker set list, and on showing it starts the 5 s auto-hide; tabs 0, 2 and 4 hide the
	 * sticker panels.
	 */
	private void selectTab(int id) {
		hidePopupMenu();
		switchCancel();
		resetAllStickerActive();

		if(id == 0) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(id == 2) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		} else if(id == 3) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
	        
	        if(mListStickerSet.getVisibility() == View.VISIBLE) {
				mListStickerSet.setVisibility(View.GONE);
	        } else {
				mListStickerSet.setVisibility(View.VISIBLE);
				
				setTimeForHideMenu();
	        }
		} else if(id == 4) {
			mLayoutGridViews.setVisibility(View.GONE);
			mLayoutAlpha.setVisibility(View.GONE);
			mListStickerSet.setVisibility(View.INVISIBLE);
		}
	}
	 
	/**
	 * Remembers which slot and touch point were hit so the popup actions know their target. The
	 * popup opens at the card's top-left plus the touch offset, clamped so its right and bottom
	 * edges stay inside SCREEN_WIDTH and SCREEN_HEIGHT.
	 */
	public void showPopuMenu(int number, boolean isSelect, Point p) {
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		PhotoFrameCard item = mListImageView.get(number);

		int X = item.getLeft() + p.x;
		int Y = item.getTop() + p.y;
		
		mSelNumber = number;
		mSelPoint = p;
		// isSelect chooses between the two popups, each clamped with its own measured size.
		// Example: SCREEN_WIDTH 1044 and popupW 300 cap X at 744, so a tap at card left 600 plus
		// 200 opens at 744, not 800.
		if(!isSelect) {
			int mx = SCREEN_WIDTH - popupW;
			int my = SCREEN_HEIGHT - popupH;
			X = Math.min(X, mx);
			Y = Math.min(Y, my);

			params.setMargins(X, Y, 0, 0);
			linearLayoutMenuPad.setLayoutParams(params);
			linearLayoutMenuPad.setVisibility(View.VISIBLE);
		} else {
			int mx = SCREEN_WIDTH - popupW1;
			int my = SCREEN_HEIGHT - popupH1;
			X = Math.min(X, mx);
			Y = Math.min(Y, my);
			
			params.setMargins(X, Y, 0, 0);
			linearLayoutGetImageMenuPad.setLayoutParams(params);
			linearLayoutGetImageMenuPad.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		
        if (view.getId() == R.id.btn_frame){
            selectTab(1);

			Intent intent = new Intent(StickerFrameActivity.this, StickerFrameListActivity.class);
			intent.putExtra("key_pidx", mFrameIndex);
			intent.putExtra("ispick", true);
			startActivityForResult(intent, 7);
        }
        else if (view.getId() == R.id.btn_effect){
            // the effect button has no action on this screen
        }
        else if (view.getId() == R.id.btn_sticker){
            selectTab(3);
        }
        else if (view.getId() == R.id.btn_text){
            selectTab(4);
			startActivityForResult(new Intent(this, ActivityInputText.class), 5);
        }
        else if (view.getId() == R.id.btnTopRight){
			// Stickers are deactivated and panels hidden first, so the capture of mLayoutMain does
			// not include them in that state.
			resetAllStickerActive();
			mLayoutAlpha.setVisibility(View.GONE);
			mLayoutGridViews.setVisibility(View.GONE);
			// The print list is cleared so the saved composite becomes its single entry for the
			// upload screen.
			PrintContents.lstPrintFiles.clear();
			
			long lCurTime = System.currentTimeMillis();
			String strPrintFolder = String.format("%s", GlobalConst.PRINTTEMP_DIR);
			// The file name joins "stickerframe" with the current time, giving one new file per
			// save inside the print temp folder.
			String strPrintPath = String.format("%s/%s.jpg", strPrintFolder, "stickerframe"+DateFormat.format("yyyy-MM-dd_kk.mm.ss", lCurTime).toString());
			PrintContents.PrintFile printFile = new PrintContents.PrintFile();
			printFile.m_strFullPath = strPrintPath;
			printFile.m_nPrintCount = 1;
			printFile.m_bitmapCompleted = getViewBitmap(mLayoutMain);
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(strPrintPath));
				printFile.m_bitmapCompleted.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
				printFile.m_bitmapCompleted.recycle();
				printFile.m_bitmapCompleted = null;
				// On a failed open the rendered bitmap is released and the screen stays open, so
				// the user can retry.
				Toast.makeText(getApplicationContext(), "이미지를 저장하지 못했습니다. 저장 공간을 확인한 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				return;
			} finally {
				Utils.closeQuietly(fos);
			}
			
			// The JPEG on disk is all the next screen needs, so the bitmap is recycled and the
			// entry keeps only its path and count.
			printFile.m_bitmapCompleted.recycle();
			printFile.m_bitmapCompleted = null;
			
			PrintContents.lstPrintFiles.add(printFile);

			overridePendingTransition(0,0);
			Intent intent = new Intent(this, StickerFrameUploadActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_FRAME);
			startActivity(intent);
			finish();
        }
     }
	
	/**
	 * Renders a view through its drawing cache and returns an independent copy. It forces caching
	 * on with a transparent background, and restores both settings afterwards. It returns null if
	 * no cache could be built.
	 */
	public static final Bitmap getViewBitmap(View view) {
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);
		// An existing cache built with another background color is dropped so the rebuild uses the
		// transparent one.
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Get Edit bitmap", "failed getViewBitmap("+view+")", new RuntimeException());
			return null;
		}

		// Copied because the cache bitmap belongs to the view and is destroyed just below.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), new Matrix(), true);

		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	public Bitmap getBitmap(Uri uri) {
		return CommonUtils.getBitmap(uri, this, IMAGE_MAX_SIZE);
	}
	
	EditStickerTextImageView mCurrentTextSticker = null;
	Uri mCameraUri;
	Bitmap mBitmap;
	
	/**
	 * Results apply only on RESULT_OK. Codes 200, 100 and 50 replace slot photos, 5 adds a new
	 * text sticker, 6 updates the one being edited and 7 switches frames. In each photo case the
	 * old bitmap is recycled only after the card shows the new one.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
        	Bitmap b = null;
        	
        	switch(requestCode){
			case 200: {
			    b = WorkSpace.imageBitmaps[mSelNumber];
	            WorkSpace.imageBitmaps[mSelNumber] = getBitmap(mCameraUri);
				
	            mListImageView.get(mSelNumber).setImageBitmap(WorkSpace.imageBitmaps[mSelNumber]);
                WorkSpace.imageUris[mSelNumber] = mCameraUri;
		
    	        if(b != null) b.recycle();
    	        break;
            }
			// Result of the filter or rotate screen, which returns the file it wrote under
			// key_dst_path; the photo is loaded back into the slot chosen from the popup.
			case 100: {
				Uri uri = Uri.parse("file://"+data.getStringExtra("key_dst_path"));

				if (uri != null) {
					b = WorkSpace.imageBitmaps[mSelNumber];
					WorkSpace.imageBitmaps[mSelNumber] = CommonUtils.getBitmap(uri, this, 921600);
					mListImageView.get(mSelNumber).setImageBitmap(WorkSpace.imageBitmaps[mSelNumber]);
					WorkSpace.imageUris[mSelNumber] = uri;

					if(b != null) b.recycle();
				}else {
					Toast t = Toast.makeText(getApplicationContext(), "Select image error, please check your SD card and try again!", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					t.show();
				}
				break;
			}
			// Returned by the gallery: every slot reloads from PrintContents.lstPrintFiles at its
			// own index, so that list must hold at least as many entries as there are cards.
			case 50: {
				for(int i=0; i<mListImageView.size(); i++) {
					b = WorkSpace.imageBitmaps[i];
		            WorkSpace.imageBitmaps[i] = getBitmap(Uri.parse("file://"+PrintContents.lstPrintFiles.get(i).m_strFullPath));
		            mListImageView.get(i).setImageBitmap(WorkSpace.imageBitmaps[i]);
	                WorkSpace.imageUris[i] = Uri.parse("file://"+PrintContents.lstPrintFiles.get(i).m_strFullPath);
	                if(b != null) b.recycle();
				}
				
				break;
			}
        	// Creates the sticker at canvas size on the sticker layer, already active and not in
        	// edit mode.
        	case 5:{
        		TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
				EditStickerTextImageView stickerView = new EditStickerTextImageView(StickerFrameActivity.this, info.text, info.backPos, LAYOUT_WIDTH, LAYOUT_HEIGHT);
				mLayoutSticker.addView(stickerView);
				stickerView.setIsResponse(true);
				stickerView.setActivated(true);
				stickerView.setIsEditing(false);
				stickerView.setTextInfo(info);
				break;
			}
        	// Depends on mCurrentTextSticker having been set through setCurrentStickerImage before
        	// openTextFragment launched the editor.
        	case 6:{
        		TextStickerInfo info = (TextStickerInfo) data.getSerializableExtra("data");
        		
    			mCurrentTextSticker.setIsResponse(true);
    			mCurrentTextSticker.setActivated(true);
    			mCurrentTextSticker.setIsEditing(false);
    			mCurrentTextSticker.setTextInfo(info);
    			mCurrentTextSticker.setText(info.text);
				break;
    			}
        	case 7: {
        		// The frame list is reloaded before rebuilding, and any popup or pending swap is
        		// closed because the old cards are gone.
        		mFrameIndex = data.getIntExtra("key_pidx", 0);

        		initFrameData();
        		resetImageSize(mFrameIndex);
        		
        		hidePopupMenu();
        		switchCancel();
        		break;
        	}
			default :
				break;
        	}
        }

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		if(WorkSpace.switchSrcNum >= 0) {
			cancelAllMenu();
		} else if(isShowPopupMenu()) {
			hidePopupMenu();
		} else if(mLayoutGridViews.getVisibility() == View.VISIBLE) {
			mLayoutGridViews.setVisibility(View.GONE);
		} else if(mListStickerSet.getVisibility() == View.VISIBLE) {
			mListStickerSet.setVisibility(View.GONE);
		} else if(mLayoutAlpha.getVisibility() == View.VISIBLE) {
			resetAllStickerActive();
		} else {
			confirmFinish();
		}
	}
	
    /**
     * Yes finishes the screen; No just dismisses the dialog.
     */
    public void confirmFinish() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(R.string.confirm_exit_stickerframe)
		.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setNegativeButton(R.string.string_no, null).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops any queued auto-hide so the handler does not act on views after destroy.
		mTabHideHandler.removeMessages(0);
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Opens the gallery with the frame's slot count and the selected slot; result 50 reloads all
	 * slots from the print list.
	 */
	public void onPopupGallery(View view) {
		hidePopupMenu();

    	Intent intent = new Intent(StickerFrameActivity.this, FolderGalleryWithUboxActivity.class);
   		intent.putExtra("key_count", mStickerFrameInfo.getImgcnt());
		intent.putExtra("limit_type", 2);
		intent.putExtra("key_selposition", mSelNumber);
		intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_STICKER_SETTING);
		startActivityForResult(intent, 50);
	}
	
	/**
	 * Sends the selected slot's photo to the editor with a new time-named output path; the
	 * selected slot must hold a URI. The result returns as code 100.
	 */
	public void gotoEditor(int nType) {
		Intent intent = new Intent(StickerFrameActivity.this, FilterActivity.class);
		Uri uri = WorkSpace.imageUris[mSelNumber];
		String strPrintPath = String.format("%s/%s.jpg", GlobalConst.PRINT_STICKER_FRAME_DIR, "temp"+System.currentTimeMillis());

		intent.putExtra("key_src_path", uri.toString());
		intent.putExtra("key_dst_path", strPrintPath);
		intent.putExtra("type", nType);
		startActivityForResult(intent, 100); 
	}
	
	public void onPopupFilter(View view) {
		hidePopupMenu();
		gotoEditor(2);
	}

	/**
	 * Same flow as gotoEditor but for rotation, also returning as code 100.
	 */
	public void onPopupRotation(View view) {
		hidePopupMenu();

		Intent intent = new Intent(StickerFrameActivity.this, RotateActivity.class);
		
		Uri uri = WorkSpace.imageUris[mSelNumber];
		String strPrintPath = String.format("%s/%s.jpg", GlobalConst.PRINT_STICKER_FRAME_DIR, "temp"+System.currentTimeMillis());

		intent.putExtra("key_src_path", uri.toString());
		intent.putExtra("key_dst_path", strPrintPath);
		startActivityForResult(intent, 100); 
	}

	/**
	 * Swaps the photos of two slots with an animation. Two temporary copies fly between the slots,
	 * and the bitmaps and URIs are exchanged when the second animation ends. Example: a 200x300
	 * slot at (0,0) and a 400x300 slot at (200,0) have centers (100,150) and (400,150), so the
	 * first copy scales 2x1 and moves by (300,0).
	 */
	public void switchImage(final int src, final int dst) {
		// Cleared at once so cards return to normal while the animation plays.
		WorkSpace.switchSrcNum = -1;
        float sLeft, sTop, sWidth, sHeight;
        float eLeft, eTop, eWidth, eHeight;
        
        sLeft = mListImageView.get(src).getLeft();
        sTop = mListImageView.get(src).getTop();
        sWidth = mListImageView.get(src).getWidth();
        sHeight = mListImageView.get(src).getHeight();

        eLeft = mListImageView.get(dst).getLeft();
        eTop = mListImageView.get(dst).getTop();
        eWidth = mListImageView.get(dst).getWidth();
        eHeight = mListImageView.get(dst).getHeight();
        
        float esx= eLeft + eWidth/2, esy= eTop + eHeight/2;
        final ImageView sImg = new ImageView(this);
        sImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        float ssx= sLeft + sWidth/2, ssy= sTop + sHeight/2;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(sWidth), ((int)(sHeight)));
        params1.leftMargin = (int) sLeft;
        params1.topMargin = (int) sTop;
        
        final ImageView eImg = new ImageView(this);
        eImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(eWidth), ((int)(eHeight)));
        params.leftMargin = (int) eLeft;
        params.topMargin = (int) eTop;

		sImg.setImageDrawable(mListImageView.get(src).getDrawable());
		sImg.setLayoutParams(params1);
		
		eImg.setImageDrawable(mListImageView.get(dst).getDrawable());
        eImg.setLayoutParams(params);
        
        // Overlays go on the sticker layer so they draw above the cards during the move.
        mLayoutSticker.addView(sImg);
        mLayoutSticker.addView(eImg);

    	ViewScaleTranslateAnimation animation = new ViewScaleTranslateAnimation(sImg, eWidth/sWidth, eHeight/sHeight, esx-ssx, esy-ssy);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutSticker.removeView(sImg);
			}
		});
    	
    	ViewScaleTranslateAnimation animation1 = new ViewScaleTranslateAnimation(eImg, sWidth/eWidth, sHeight/eHeight, ssx-esx, ssy-esy);
    	animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The swap itself waits until the end of this animation. Both animations run 700
				// ms, so the first overlay is removed at about the same time.
				mLayoutSticker.removeView(eImg);
				
				Bitmap b = WorkSpace.imageBitmaps[src];
				Bitmap b1 = WorkSpace.imageBitmaps[dst];
				Uri uri = WorkSpace.imageUris[src];
				Uri uri1 = WorkSpace.imageUris[dst];
				
				mListImageView.get(src).setImageBitmap(b1);
				WorkSpace.imageBitmaps[src] = b1;
				WorkSpace.imageUris[src] = uri1;

				mListImageView.get(dst).setImageBitmap(b);
				WorkSpace.imageBitmaps[dst] = b;
				WorkSpace.imageUris[dst] = uri;
			}
		});
    	
    	animation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
    	animation.setDuration(700);
        sImg.startAnimation(animation);
    	
    	animation1.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.decelerate_interpolator));
    	animation1.setDuration(700);
        eImg.startAnimation(animation1);
	}

	/**
	 * Cancels a pending swap, if any, and invalidates every card so none stays drawn as the swap
	 * source.
	 */
	public void switchCancel() {
		if(WorkSpace.switchSrcNum >= 0) {
			WorkSpace.switchSrcNum = -1;
			for(int i=0; i<mListImageView.size(); i++) mListImageView.get(i).invalidate();
		}
	}
	
	/**
	 * Marks the selected slot as the swap source; -1 in switchSrcNum means no swap is pending.
	 */
	public void onPopupSwitch(View view) {
		hidePopupMenu();

		WorkSpace.switchSrcNum = mSelNumber;
		mListImageView.get(mSelNumber).invalidate();
		Toast.makeText(this, R.string.alert_select_move_position, Toast.LENGTH_SHORT).show();
	}

	public void onPopupDelete(View view) {
		hidePopupMenu();
		
		// Ignores an out-of-range selection; otherwise the card is cleared before its bitmap is
		// recycled.
		if(mSelNumber < 0 || mSelNumber >= WorkSpace.imageBitmaps.length) return;

		Bitmap b = WorkSpace.imageBitmaps[mSelNumber];
		mListImageView.get(mSelNumber).setImageBitmap(null);
		WorkSpace.imageBitmaps[mSelNumber] = null;
		WorkSpace.imageUris[mSelNumber] = null;
		if(b != null) b.recycle();
	}

	@Override
	public void setCurrentStickerImage(EditStickerTextImageView view) {
		mCurrentTextSticker = view;
	}

	@Override
	public EditStickerTextImageView getCurrentStickerImage() {
		return mCurrentTextSticker;
	}

	@Override
	public void setCursorPosition(int x) {
	}

	/**
	 * Opens the text editor for the active text sticker; result 6 writes the changes back into it.
	 */
	@Override
    public void openTextFragment() {
		TextStickerInfo txtinfo = mCurrentTextSticker.getTextInfo();
		
		Intent intent = new Intent(this, ActivityInputText.class);
		intent.putExtra("isdata", true);
		intent.putExtra("data", txtinfo);
		startActivityForResult(intent, 6);
    }

	/**
	 * Hides the sticker set list with a fade 5 s after the last trigger. While the sticker grid is
	 * open it postpones itself by another 5 s instead of hiding.
	 */
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mLayoutGridViews.getVisibility() != View.VISIBLE) {
				if (mListStickerSet.getVisibility() == View.VISIBLE){
					mListStickerSet.setAnimation(AnimationUtils.loadAnimation(StickerFrameActivity.this, R.anim.alpha_disappear));
					mListStickerSet.setVisibility(View.GONE);
				}
			} else {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
    };

	@Override
	public RelativeLayout getParentLayout() {
		return mLayoutSticker;
	}

	@Override
	public void setTimeForHideMenu() {
		// Existing messages are removed first, so only one hide is ever pending and each call
		// restarts the 5 s countdown.
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
}
