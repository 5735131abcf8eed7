/*
 * Pairs a Bitmap, null by default, with a boolean flag starting false.
 */
package com.alleno.photo.contents;

import android.graphics.Bitmap;

public class InfoImage {
    public boolean m_bMustUseRotated = false;
    public Bitmap m_bmp=null;

    public InfoImage() {
        this.m_bMustUseRotated = false;
    }
}
