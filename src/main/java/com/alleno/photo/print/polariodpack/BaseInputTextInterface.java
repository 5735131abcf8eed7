package com.alleno.photo.print.polariodpack;

import android.widget.RelativeLayout;

import com.alleno.photo.edit.utils.EditStickerTextImageView;

/**
 * Callbacks a text sticker editor needs from its host: tracking the active sticker, opening text
 * input and adjusting alpha.
 */
public interface BaseInputTextInterface {

    void resetAllStickerActive();

    // set current active text sticker
    void setCurrentStickerImage(EditStickerTextImageView activeImage);

    // return current active text sticker
    EditStickerTextImageView getCurrentStickerImage();

    // open text inputbox
	public void openTextFragment();
	
	public void hideAlphabar();
	
	// set textview alpha value
	public void showAlphaSeek(float value);

    public void setCursorPosition(int position);

    RelativeLayout getParentLayout();

}
