package com.alleno.photo.flipbook.item;

/**
 * One flipbook theme: its index and the URL of its image.
 */
public class ThemeInfo {
    public int tidx;
    public String imgUrl;
}
