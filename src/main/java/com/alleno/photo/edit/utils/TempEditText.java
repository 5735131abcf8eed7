/*
 * EditText that intercepts the Back key before the input method sees it and hands it to a
 * registered EditTextKeyDelegate; every other key goes through normal handling.
 */
package com.alleno.photo.edit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TempEditText extends EditText {
    public TempEditText(Context context) {
        super(context);
    }

    public TempEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TempEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-down half of Back is intercepted; the matching key-up and all other keys
        // fall through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // back press is handed to the listener before the IME handles it
                editTextKeyListener.onKeyPreImeListener(keyCode, event);
                // Returning true consumes the press, so the input method does not act on this Back
                // press itself.
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface EditTextKeyDelegate {
        public void onKeyPreImeListener(int keyCode, KeyEvent event);
    }

    /**
     * A delegate must be set before a Back press arrives, since onKeyPreIme calls it without a
     * check.
     */
    private EditTextKeyDelegate editTextKeyListener;

    public void setOnKeyPreImeListener(EditTextKeyDelegate editTextKeyListener) {
        this.editTextKeyListener = editTextKeyListener;
    }

}
