/*
 * Holds one frame layout: an image area and two text areas as RectF values, taken either from
 * local resource ids or from URLs, with type recording which.
 */
package com.alleno.photo.print.polariodpack.utils;

import android.graphics.RectF;

public class PortfolioFrameInfo {
	public int thumbid;
	public int resid;
	public RectF imgRect;
	public RectF textRect1;
	public RectF textRect2;
	
	public String thumbUrl;
	public String imgUrl;
	//0-local, 1-url
	public int type;
	
	//local
	public PortfolioFrameInfo(int tid, int id, RectF rect1, RectF rect2, RectF rect3){
		// The URL fields stay null in this form, which type 0 marks.
		thumbid = tid;
		resid = id;
		imgRect = rect1;
		textRect1 = rect2;
		textRect2 = rect3;
		type = 0;
	}
	
	//url
	public PortfolioFrameInfo(String tid, String url, RectF rect1, RectF rect2, RectF rect3){
		thumbUrl = tid;
		imgUrl = url;
		imgRect = rect1;
		textRect1 = rect2;
		textRect2 = rect3;
		type = 1;
	}
}
