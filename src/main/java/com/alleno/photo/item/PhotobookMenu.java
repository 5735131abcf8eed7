/*
 * Parses one photobook product from JSON; isOk is true only when idx, prdname, img and price are
 * all read.
 */
package com.alleno.photo.item;

import org.json.JSONObject;

public class PhotobookMenu {

	public boolean m_bOk;
	public String m_strPrdName;
	public int m_nPidx;
	public String m_strImageUrl;
	
	public String m_lPrice;
	
	/**
	 * Builds an empty entry: isOk is false and the price is "0", while the name and image stay
	 * null.
	 */
	public PhotobookMenu()
	{
		m_lPrice = "0";
		m_bOk = false;
	}
	
	public PhotobookMenu(JSONObject item)
	{
		m_lPrice = "0";
		m_bOk = false;
		try 
		{
    		m_bOk = false;
    		m_nPidx 			= item.getInt("idx");
    		m_strPrdName 		= item.getString("prdname");
    		m_strImageUrl 		= item.getString("img");
    		
    		m_lPrice = item.getString("price");
    		m_bOk = true;
		} catch (Exception e)
		{
			m_bOk = false;
		}
	}

	public boolean isOk() { return m_bOk; }
	public String getPrdName() { return m_strPrdName; }
	public int getPIdx() { return m_nPidx; }
	public String getImageUrl() { return m_strImageUrl; }
	public String getPrice() { return m_lPrice; }
}
