/*
 * Holds one address record read from JSON, with every field starting as an empty string.
 */
package com.alleno.photo.item;

import org.json.JSONObject;

public class Addr_Item 
{
	public String m_StrName;            
	public String m_StrPost;			
	public String m_StrAddr;			
	public String m_StrAddr2;			
	public String m_StrMobile;			
	public String m_StrPhone;
	
	public Addr_Item(JSONObject addrItem)
	{
		m_StrName = "";            
		m_StrPost = "";			
		m_StrAddr = "";			
		m_StrAddr2 = "";			
		m_StrMobile = "";			
		m_StrPhone = "";
		
		// Keys are read in order, and the first missing one aborts the rest: earlier fields keep
		// their values, later ones stay empty, and only the printed stack trace shows the record
		// is incomplete.
		try
		{
			m_StrName = addrItem.getString("name");            
			m_StrPost = addrItem.getString("post");			
			m_StrAddr = addrItem.getString("addr");			
			m_StrAddr2 = addrItem.getString("addrdetail");			
			m_StrMobile = addrItem.getString("mobile");			
			m_StrPhone = addrItem.getString("phone");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
