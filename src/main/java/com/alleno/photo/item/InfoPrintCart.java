/*
 * Holds one print cart line parsed from JSON, with defaults so that a failed parse still yields
 * empty strings and zeros.
 */
package com.alleno.photo.item;

import org.json.JSONObject;

public class InfoPrintCart {

	public String m_nCartNumber;
	public String m_strPrdName;
	public String m_strOption;
	public int m_nPrintCount;
	public long m_lPriceUnit;
	public long m_lPriceSum;
	public boolean m_bOrdcntmdgb;
	public String m_prdImageUrl;
	public String m_strQtyTitle;
	/**
	 * Every new line starts selected; nothing read from the JSON changes this.
	 */
	public boolean isChecked; 
	public boolean m_bOk;
	public InfoPrintCart(JSONObject item)
	{
		m_nCartNumber = "";
		m_strPrdName = "";
		m_strOption = "";
		m_nPrintCount = 0;
		m_lPriceUnit = 0;
		m_lPriceSum = 0;
		m_prdImageUrl = "";
		m_strQtyTitle = "";
		
		m_bOrdcntmdgb = false;
		
		m_bOk = false;
		isChecked = true;
		
		try
		{
			m_strPrdName 	= item.getString("prdname");
			m_lPriceUnit 	= item.getLong("cost");
			m_nPrintCount	= item.getInt("ordcnt");
			m_lPriceSum 	= item.getLong("price");
			m_strOption 	= item.getString("option");
			// cartno is read as an int and stored as its decimal string, e.g. 123 becomes "123".
			m_nCartNumber 	= Integer.toString(item.getInt("cartno"));
			// Only the exact value "Y" sets this flag; any other string leaves it false.
			m_bOrdcntmdgb 	= item.getString("ordcntmdgb").equals("Y");
			m_prdImageUrl 	= item.getString("prdimg");
			m_strQtyTitle	= item.getString("qtytitle");
			// Reached only when every key above was read; an earlier failure keeps the fields
			// parsed so far and leaves m_bOk false.
			m_bOk = true;
		}
		catch ( Exception e )
		{
			m_bOk = false;
		}
	}
	
}
