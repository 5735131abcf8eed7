package com.alleno.photo.flipbook.item;

/**
 * Size of a template page and the rectangle (sx, sy)-(ex, ey) that holds its content;
 * contentSX and contentEX bound the front half of a cover.
 */
public class TemplateConfPageInfoItem {
    public int width, height;
    public int sx, sy, ex, ey;
    public int contentSX, contentEX;
}
