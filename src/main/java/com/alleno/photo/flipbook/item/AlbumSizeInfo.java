package com.alleno.photo.flipbook.item;

import com.alleno.photo.GlobalStat;

import java.util.List;

/**
 * One flipbook size: its name, base price, price per added spread and its sample pages.
 */
public class AlbumSizeInfo {
    public String size;
    public int price;
    public int addprice;
    public List<GlobalStat.SMSampleImgInfo> sampleinfo;

    public String getSize() { return size; }
    public int getPrice() { return price; }
    public int getAddprice() { return addprice; }
    public List<GlobalStat.SMSampleImgInfo> getSampleinfo() { return sampleinfo; }
}
