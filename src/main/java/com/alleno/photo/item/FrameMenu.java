/*
 * Parses one frame product from JSON, keeping only items marked as in stock.
 */
package com.alleno.photo.item;

import org.json.JSONObject;

public class FrameMenu {

	private boolean m_bOk;
	private String m_strPrdName;
	private int m_nPidx;
	private String m_strImageUrl;
	private String m_lPrice;
	
	public FrameMenu(JSONObject item)
	{
		m_bOk = false;
		try
		{
			m_bOk = false;
			// Only stockgb "Y" counts as in stock; any other value leaves isOk false and every
			// other field unset, so callers skip the entry by checking isOk.
			boolean bStock = item.getString("stockgb").equals("Y") ? true:false; 
			if (  bStock == true )
			{
				m_nPidx 			= item.getInt("pidx");
				m_strPrdName 		= item.getString("prdname");
				m_strImageUrl 		= item.getString("listimg");
				m_lPrice 			= item.getString("price");
				m_bOk = true;
			}
		}
		catch(Exception e)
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
