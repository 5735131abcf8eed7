package com.alleno.photo.flipbook.album;

import android.widget.RelativeLayout;

import com.alleno.photo.flipbook.ui.EditStickerTextImageView;

/**
 * What a flipbook text sticker needs from the screen that holds it: the active sticker, text
 * input, and keeping the page's text info in step with the sticker's moves, turns and deletion.
 */
public interface BaseInputTextInterface {

    void resetAllStickerActive();

    void setCurrentStickerImage(EditStickerTextImageView activeImage);

    EditStickerTextImageView getCurrentStickerImage();

    void openTextFragment();

    void showAlphaSeek(float value);

    void setCursorPosition(int position);

    RelativeLayout getParentLayout();

    void deleteSticker(int idx);

    void setMovedTextInfo(int idx, float firstX, float firstY);

    void setRotatedScaleValueInfo(int idx, float scale, float rotate);

    void setActivited(int nStickerActId);
}
