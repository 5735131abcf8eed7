/*
 * Plain holder for one calendar product; the constructor copies its five arguments unchanged,
 * keeping the price as a string.
 */
package com.alleno.photo.item;

public class CalendarMenu {

	public int m_nCalId;
	public String m_strCalName;
	public String m_strCalType;
	public String m_lPrice;
	public String m_strImgUrl;
	
	
	public CalendarMenu(int calId, String calName, String calType, String calPrice, String calImgUrl)
	{
		m_nCalId = calId;
		m_strCalName = calName;
		m_strCalType = calType;
		m_lPrice = calPrice;
		m_strImgUrl = calImgUrl;
		
	}

	
}
