/*
 * Serializable text sticker style: content, font, colors, shadow, border, alignment and background
 * settings.
 */
package com.alleno.photo.edit.utils;

import java.io.Serializable;

public class TextStickerInfo implements Serializable {
	/**
	 * Fixed version id keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 1L;
	public int fontColor;
	public int shadowColor;
	public int borderColor;
	public float alpha;
	public float shadowSize;
	public boolean isBorder;

	public String text;
	public String fontName;
	public int fontIndex;
	public int fontType;
	public boolean isBold;
	public boolean isItalic;
	public int align;
	public float rule;
	public int backPos;
	public float backAlpha;
}
