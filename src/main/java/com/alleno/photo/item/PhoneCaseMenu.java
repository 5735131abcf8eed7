/*
 * Parses one phone case entry from JSON; isOk is true only when idx, category, catenm, listimg and
 * price are all read.
 */
package com.alleno.photo.item;

import org.json.JSONObject;

public class PhoneCaseMenu {

	private boolean m_bOk;
	private String m_strPrdName;
	private int m_idx;
	private int m_category;
	private String m_strImageUrl;
	private String m_lPrice;
	
	public PhoneCaseMenu(JSONObject item)
	{
		// The price defaults to "0", so getPrice gives "0" if parsing stops before the price key.
		m_lPrice = "0";
		m_bOk = false;
		try
		{
			m_bOk = false;
			m_idx 			= item.getInt("idx");
			m_category 		= item.getInt("category");
			// The display name is taken from catenm, not from a product name key.
			m_strPrdName 	= item.getString("catenm");
			m_strImageUrl 	= item.getString("listimg");
			m_lPrice 		= item.getString("price");
			m_bOk = true;
		}
		catch(Exception e)
		{
			m_bOk = false;
		}
	}

	public boolean isOk() { return m_bOk; }
	public String getPrdName() { return m_strPrdName; }
	public int getPIdx() { return m_idx; }
	public int getPCategory() { return m_category; }
	public String getImageUrl() { return m_strImageUrl; }
	public String getPrice() { return m_lPrice; }
}
