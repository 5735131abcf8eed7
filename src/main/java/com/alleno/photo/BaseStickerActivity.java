/*
 * Shared sticker-editing logic: a horizontal list of sticker sets, a grid of stickers for the
 * chosen set, an opacity seek bar, and a layout that receives placed stickers. Subclasses assign
 * the public view fields and then call both initStickerSetList and initStickerGrid, because each
 * listener uses the other's adapter. Picking a set switches the grid's type. Picking a sticker
 * deactivates the existing ones, adds a new EditStickerImageView and starts a 4-second timer; when
 * it fires, mTabHideHandler hides the opacity bar and, if the current sticker is active, the set
 * list.
 */
package com.alleno.photo;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.motu.CommonUtils;
import com.alleno.photo.edit.utils.EditStickerImageView;
import com.alleno.photo.edit.utils.EditStickerTextImageView;
import com.alleno.photo.edit.utils.StickerAdapter;
import com.alleno.photo.edit.utils.StickerGridAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class BaseStickerActivity extends BaseActivity {

    public LinearLayout mLayoutAlpha, mLayoutGridViews;
    public SeekBar mSeekAlpha;
    public HListView mListStickerSet;
    public GridView mGridStickers;
    public RelativeLayout mLayoutSticker;

    StickerAdapter mAdapterStickerSet;
    StickerGridAdapter mAdapterStickers;

    /**
     * When true, newly placed stickers get a zero-saturation colour filter, so they render in
     * grayscale.
     */
    public boolean bGray = false;
    /**
     * The sticker most recently placed from the grid; the hide timer checks whether it is still
     * active.
     */
    public EditStickerImageView currentStickerImageView;
    /**
     * Compared with the tapped set position; tapping the position equal to it changes nothing.
     */
    int mSelType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * -1 means no opacity value and hides the bar. Otherwise the 0..1 alpha is scaled to the seek
     * range, so 0.5 gives progress 50.
     */
    public void showAlphaSeek(float fAlpha) {
        if (fAlpha != -1) {
            mSeekAlpha.setProgress((int) (fAlpha * 100));
            mLayoutAlpha.setVisibility(View.VISIBLE);
        } else
            mLayoutAlpha.setVisibility(View.GONE);
    }

    public void hideAlphabar() {
        mLayoutAlpha.setVisibility(View.GONE);
    }

    public void initStickerSetList() {
        mAdapterStickerSet = new StickerAdapter(this, false);
        mListStickerSet.setAdapter(mAdapterStickerSet);
        mListStickerSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                cancelAllMenu();
                // Showing the grid also hides the opacity bar. The set position is converted to a
                // sticker type by CommonUtils.getRealCategoryType before the grid is refreshed and
                // the set is highlighted.
                if (mSelType != position) {
                    mLayoutGridViews.setVisibility(View.VISIBLE);
                    mLayoutAlpha.setVisibility(View.GONE);
                    mAdapterStickers.setType(CommonUtils.getRealCategoryType(BaseStickerActivity.this, position));
                    mAdapterStickers.notifyDataSetChanged();
                    mAdapterStickerSet.setSelectPos(position);
                    mAdapterStickerSet.notifyDataSetChanged();
                }


            }
        });
    }

    /**
     * nWidth and nHeight go to every sticker view created from a grid tap; nCnt goes to the grid
     * adapter, which starts at type 0.
     */
    public void initStickerGrid(final int nCnt, final int nWidth, final int nHeight) {
        mAdapterStickers = new StickerGridAdapter(this, 0, nCnt);
        mGridStickers.setAdapter(mAdapterStickers);
        mGridStickers.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
                cancelAllMenu();
                // Earlier stickers are deactivated before the new one is added.
                resetAllStickerActive();
                EditStickerImageView tmpStickerView;
                // Positions past the built-in stickers of the set map to downloaded ones
                int nSubCount = 0;
                // Types beyond STICKER_SET_COUNT get a built-in count of 0, so every position is a
                // downloaded sticker. Example: with 20 built-ins, position 5 builds sticker 5 of
                // the type and position 23 uses update_thumbs[3].
                if (mAdapterStickers.getType() < CommonUtils.STICKER_SET_COUNT.length)
                    nSubCount = CommonUtils.STICKER_SET_COUNT[mAdapterStickers.getType()];
                if (position < nSubCount)
                    tmpStickerView = new EditStickerImageView(BaseStickerActivity.this, mAdapterStickers.getType(), position, nWidth, nHeight);
                else
                    tmpStickerView = new EditStickerImageView(BaseStickerActivity.this, mAdapterStickers.update_thumbs[position - nSubCount], nWidth, nHeight);
                if (bGray) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                    tmpStickerView.setColorFilter(f);
                }
                mLayoutSticker.addView(tmpStickerView);

                // After placing, the grid closes, no set stays highlighted and the seek bar resets
                // to 100, the top of the scale used by showAlphaSeek.
                mLayoutGridViews.setVisibility(View.GONE);
                mAdapterStickerSet.setSelectPos(-1);
                mAdapterStickerSet.notifyDataSetChanged();
                mSeekAlpha.setProgress(100);
                currentStickerImageView = tmpStickerView;

                setTimeForHideMenu();
            }
        });
    }

    /**
     * Empty hook called before set and sticker taps; subclasses can override it to close their own
     * menus.
     */
    public void cancelAllMenu() {

    }

    /**
     * Deactivates every image and text sticker in mLayoutSticker and hides the opacity bar;
     * resetAllStickerActive2 does the same without touching the bar. Children of other types are
     * left alone.
     */
    public void resetAllStickerActive() {
        mLayoutAlpha.setVisibility(View.GONE);
        for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
            View viewTemp = mLayoutSticker.getChildAt(i);
            if (viewTemp instanceof EditStickerImageView)
                ((EditStickerImageView) viewTemp).setActive(false);
            else if (viewTemp instanceof EditStickerTextImageView)
                ((EditStickerTextImageView) viewTemp).setActive(false);
        }
    }


    public void resetAllStickerActive2() {
        for (int i = 0; i < mLayoutSticker.getChildCount(); i++) {
            View viewTemp = mLayoutSticker.getChildAt(i);
            if (viewTemp instanceof EditStickerImageView)
                ((EditStickerImageView) viewTemp).setActive(false);
            else if (viewTemp instanceof EditStickerTextImageView)
                ((EditStickerTextImageView) viewTemp).setActive(false);
        }
    }

    /**
     * Bound to the thread that created the activity. Any message, whatever its what value, fades
     * out a visible opacity bar, and it fades the set list only while the current sticker is
     * active.
     */
    Handler mTabHideHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mLayoutAlpha.getVisibility() == View.VISIBLE) {
                mLayoutAlpha.setAnimation(AnimationUtils.loadAnimation(BaseStickerActivity.this, R.anim.alpha_disappear));
                mLayoutAlpha.setVisibility(View.GONE);
            }

            if (mListStickerSet.getVisibility() == View.VISIBLE) {
                if (currentStickerImageView != null && currentStickerImageView.isActive()) {
                    mListStickerSet.setAnimation(AnimationUtils.loadAnimation(BaseStickerActivity.this, R.anim.alpha_disappear));
                    mListStickerSet.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Removing pending messages first restarts the 4000 ms countdown on each call instead of
     * queuing several hides.
     */
    public void setTimeForHideMenu() {
        mTabHideHandler.removeMessages(0);
        mTabHideHandler.sendEmptyMessageDelayed(0, 4000);
    }

    public void showMenu() {
        mListStickerSet.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1235 refreshes the downloaded stickers in the grid and redraws both
        // adapters, whatever the result code; other codes go to the base class.
        switch (requestCode) {
            case 1235:
                mAdapterStickers.updateRefresh();
                mAdapterStickers.notifyDataSetChanged();
                mAdapterStickerSet.notifyDataSetChanged();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
