/*
 * Describes one font choice: name, path, source type and selection flag.
 */
package com.alleno.photo.edit.utils;

public class TextFontInfo {
	public String name;
	public String path;
	public int type;		// 0: sys, 1: asset, 2: install
	public boolean isSelect;
	
}
