/*
 * Holds one coupon parsed from JSON and turns its raw string fields into display text for the
 * product list, the discount and the conditions. The constructor reads the scalar fields, then up
 * to useprdcnt product names from useprd. A failure partway leaves the remaining fields unset, but
 * usdprd is created first so getUsageText still works.
 */
package com.alleno.photo.item;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon_Item {

	public String couponName;
	public String couponCode;
	public String totalCost;
	public String realCost;
	public String startDay;
	public String endDay;
	public String deliverygb;
	public String minprice;
	public String distype;
	public String maxprice;
	public String prdgb;
	public int useprdcnt;
	public ArrayList<String> usdprd;
	
	
	public Coupon_Item(JSONObject coupon)
	{
		try
		{
			usdprd = new ArrayList<String>();
			
			couponName = coupon.getString("couponname");
			couponCode = coupon.getString("couponcode");
			totalCost  = coupon.getString("totalcost");
			realCost  = coupon.getString("realcost");
			startDay  = coupon.getString("startday");
			endDay  = coupon.getString("endday");
			deliverygb  = coupon.getString("deliverygb");
			minprice  = coupon.getString("minprice");
			distype  = coupon.getString("distype");
			maxprice  = coupon.getString("maxprice");
			prdgb  = coupon.getString("prdgb");
			useprdcnt  = coupon.getInt("useprdcnt");
			
			JSONArray arrUsd = coupon.getJSONArray("useprd");
			String usedPrdName;
			// The count comes from useprdcnt rather than the array length, so a count larger than
			// the array throws and keeps only the names added so far.
			for ( int i = 0 ; i < useprdcnt ; i++ )
			{
				JSONObject oneUsd = arrUsd.getJSONObject(i);
				usedPrdName = oneUsd.getString("prdnm");
			
				usdprd.add(usedPrdName);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Joins names with single spaces and no trailing space, e.g. ["Photo","Frame"] gives "Photo
	 * Frame"; an empty list gives "".
	 */
	public String getUsageText() 
	{
		String usageName = "";
		for( int i = 0 ; i < usdprd.size(); i ++)
		{
			usageName += usdprd.get(i);
			
			if ( i != usdprd.size() - 1 )
				usageName += " ";
		}
		return usageName;
	}
	/**
	 * With distype W, realCost is formatted with thousands separators, e.g. "15000" gives
	 * "15,000원". With R a percent is appended, e.g. "10" gives "10% 할인". Any other type yields "".
	 */
	public String getDiscountText() 
	{
		String discountText = "";
		if ( distype.equals("W") )
		{
			DecimalFormat df = new DecimalFormat("#,##0");
			discountText = df.format(Integer.parseInt(realCost)) + "원";
		}
		else if ( distype.equals("R") )
		{
			discountText = realCost + "% 할인";
		}
		
		return discountText;
	}
	
	/**
	 * Both limits must be numeric, and 0 means no limit. E.g. minprice "30000", maxprice "5000"
	 * and deliverygb "Y" give "30000원이상 구매시 사용가능, 최대 5000원 할인, 배송비 포함"; both zero gives "제한없음".
	 */
	public String getDescriptionText()
	{
		String disDeclText = "";
		long mp = Long.valueOf(maxprice);
		long mip = Long.valueOf(minprice);
		
		if ( mip > 0 )
		{
			disDeclText = minprice+"원이상 구매시 사용가능";
			if ( mp > 0 )
			{
				disDeclText +=", 최대 " + maxprice + "원 할인"; 
			}
		}
		else
		{
			if ( mp > 0 )
			{
				disDeclText = "최대 " + maxprice + "원 할인";
			}
			else
			{
				disDeclText = "제한없음";
			}
		}
		if ( deliverygb.equals("Y") )
			disDeclText += ", 배송비 포함";
		
		return disDeclText;
	}
	
}
