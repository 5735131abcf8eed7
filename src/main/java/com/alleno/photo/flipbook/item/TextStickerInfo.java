package com.alleno.photo.flipbook.item;

/**
 * A flipbook text sticker: the text's look from edit.utils.TextStickerInfo plus where the sticker
 * sits on its page and its touch state.
 */
public class TextStickerInfo extends com.alleno.photo.edit.utils.TextStickerInfo {
    private static final long serialVersionUID = 1L;
    public int mViewId;
    public float mFirstX, mFirstY;
    public float mScale = 1.0f;
    public float mRotate;
    public int myWidth, myHeight;
    public boolean isActivate;
    public boolean isResponse = true;
    public boolean isEditing;

    public void setActive() {
        isActivate = true;
    }
}
