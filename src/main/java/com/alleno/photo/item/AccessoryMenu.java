/*
 * Parses one accessory product from JSON; isOk is true only when idx, prdname, img, url and price
 * are all read, and parsing stops at the first missing or mistyped key.
 */
package com.alleno.photo.item;

import org.json.JSONObject;

public class AccessoryMenu {

	private boolean m_bOk;
	private String m_strPrdName;
	private int m_nPidx;
	private String m_strImageUrl;
	
	/**
	 * The price is kept as the JSON string and starts as "0", so getPrice returns "0" when parsing
	 * fails before price is read.
	 */
	private String m_lPrice;
	private String m_strLinkUrl;
	
	public AccessoryMenu(JSONObject item)
	{
		m_lPrice = "0";
		m_bOk = false;
		try 
		{
    		m_bOk = false;
    		m_nPidx 			= item.getInt("idx");
    		m_strPrdName 		= item.getString("prdname");
    		m_strImageUrl 		= item.getString("img");
    		
    		m_strLinkUrl		= item.getString("url");
    		m_lPrice			= item.getString("price");
    		m_bOk = true;
		} 
		catch (Exception e)
		{
			m_bOk = false;
		}
		
	}

	public boolean isOk() { return m_bOk; }
	public String getPrdName() { return m_strPrdName; }
	public int getPIdx() { return m_nPidx; }
	public String getImageUrl() { return m_strImageUrl; }
	public String getPrice() { return m_lPrice; }
	public String getLinkUrl() { return m_strLinkUrl; }
}
