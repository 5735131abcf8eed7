/*
 * Plain holder of public fields with no logic; every field keeps its Java default until a caller
 * assigns it.
 */
package com.alleno.photo.flipbook.update;

public class UpdateData {
	
	public String buygb;     
	public String progb;     
	public String paygb; 
	public int type;
	public String name;
	public int pidx;
	public String point;
	
	public float sx;
	public float sy;
	
	public float ex;
	public float ey;
	
	public String sxs;
	public String sys;
	
	public String exs;
	public String eys;
	
	public int count;
	
	public String imageUrl;
	
	public boolean isCheck;
	
	public String thumbnailUrl;
	
	public String sampleimg;
	
	public UpdateData() {
		
	}

}
