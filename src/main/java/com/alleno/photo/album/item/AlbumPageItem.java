/*
 * Holds one album page: its template fields (type, code, image names and paths, image count), its
 * list of AlbumImageItem slots, paths of the rendered page images, database ids, and flipbook
 * layout and text-sticker data. A page is built empty, or from saved JSON where isOk reports a
 * complete parse. setTemplateInfo rebuilds the slot list from a template, and setPageImageInfo
 * then fills slots by their index. The image list getters return the page's own list, so changes
 * callers make to it change the page.
 */
package com.alleno.photo.album.item;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.album.AlbumContents;
import com.alleno.photo.flipbook.item.TextStickerInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPageItem implements Serializable {
    /**
     * Fixed so that serialized pages still deserialize after the class changes.
     */
    public static final long serialVersionUID = -8362875564535314801L;
    /**
     * AlbumSizeCountActivity counts pages with value 3 toward the extra-page price.
     */
    public int pageType;
    public String type, code, imgPath, imgBackPath, img, imgback;
    public int imgcnt;
    public ArrayList<AlbumImageItem> arrPageImage;

    public String pageImgMPath;
    public String pageImgSPath;

    /**
     * Both constructors start these at -1.
     */
    public long databaseId;
    public long bookId;

    /**
     * Only setPageChange sets it; nothing in this class clears it.
     */
    public boolean isPageChange = false;
    
    public boolean m_bOk = false;

    public AlbumPageItem(){
        this.pageType = 0;
        this.type = "";
        this.code = "";
        this.imgPath = "";
        this.imgBackPath = "";
        this.img = "";
        this.imgback = "";
        this.imgcnt = 0;
        this.pageImgMPath = "";
        this.pageImgSPath = "";
        arrPageImage = new ArrayList<AlbumImageItem>();

        databaseId = -1;
        bookId = -1;
    }

    /**
     * Every field is reset before parsing, so a null object or a failed parse leaves an empty page
     * with m_bOk false; a JSONException is only logged.
     */
    public AlbumPageItem(JSONObject obj) {
        this.pageType = 0;
        this.type = "";
        this.code = "";
        this.imgPath = "";
        this.imgBackPath = "";
        this.img = "";
        this.imgback = "";
        this.imgcnt = 0;
    	this.pageImgMPath = "";
    	this.pageImgSPath = "";
    	arrPageImage = new ArrayList<AlbumImageItem>();

        databaseId = -1;
        bookId = -1;
        
        isPageChange = false;
        m_bOk = false;

    	if(obj == null)
    		return;

		try {
            this.pageType = obj.getInt("pageType");
            this.type = obj.getString("type");
            this.code = obj.getString("code");
            this.imgPath = obj.getString("imgPath");
            this.imgBackPath = obj.getString("imgBackPath");
            this.img = obj.getString("img");
            this.imgback = obj.getString("imgback");
            this.imgcnt = obj.getInt("imgcnt");
    		// The keys "pageMPath" and "pageSPath" differ from the field names.
    		this.pageImgMPath = obj.getString("pageMPath");
    		this.pageImgSPath = obj.getString("pageSPath");

    		JSONArray arrImage = (JSONArray)obj.get("arrImg");
    		for (int i = 0; i < arrImage.length(); i++) {
    			// An image entry that fails to parse is dropped without failing the page, so the
    			// list can be shorter than imgcnt.
    			AlbumImageItem item = new AlbumImageItem((JSONObject) arrImage.get(i));
    			if(item.isOk())
    				arrPageImage.add(item);
            }
            m_bOk = true;
        }   catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPageChange() {
        isPageChange = true;
    }

    public boolean isPageChange() {
        return isPageChange;
    }

    public void setTemplateInfo(GlobalStat.BunhalPhotobookTemplate template)    {
        // A null template changes nothing; pageType is never set from the template.
        if(template == null)
            return;

        type = template.getType();
        code = template.getCode();
        imgPath = template.getImgPath();
        imgBackPath = template.getImgBackPath();
        img = template.getImg();
        imgback = template.getImgBack();
        imgcnt = template.getImgCnt();

        // Clearing drops every placed photo, and the new list holds one empty slot per template
        // position, in the template's order.
        arrPageImage.clear();
        for(int i = 0; i < template.getPagePosList().size(); i ++) {
            AlbumImageItem item = new AlbumImageItem();
            item.setPosInfo(template.getPagePosList().get(i));
            arrPageImage.add(item);
        }
    }
    
    public void removePageImageArray()	{
		arrPageImage.clear();
	}

    public void setPageImageInfo(ArrayList<AlbumContents.BookPageImageInfo> arrImgInfo)    {
        for (int i = 0; i < arrImgInfo.size(); i ++) {
            AlbumContents.BookPageImageInfo imageInfo = arrImgInfo.get(i);
            // getNumInPage is used as a list index and must lie in 0..size-1; for example, a
            // template with 3 positions allows 0 to 2, and any other value throws
            // IndexOutOfBoundsException.
            arrPageImage.get(imageInfo.getNumInPage()).setImageInfo(imageInfo);
        }
    }

    public boolean isOk()   {   return m_bOk;   }

    public void setPageType(int type) {pageType = type;}
    public int getPageType() {return pageType;}
    
    public String getType() {return type; }
    public String getCode() {	return code;	}
    public String getImgPath() {
    	return imgPath;
    }
    public String getImgBackPath() {
    	return imgBackPath;
    }
    public String getImg() {
    	return img;
    }
    public String getImgBack() {
    	return imgback;
    }
    public int getImgCnt() {
    	return imgcnt;
    }
    
    public ArrayList<AlbumImageItem> getPageImageList() {
    	return arrPageImage;
    }
    
    public void addImage(AlbumImageItem item) {
    	arrPageImage.add(item);
    }
    
    public void setPageImgMPath(String path) {
		pageImgMPath = path;
    }

    public String getPageImgMPath() {
    	return pageImgMPath;
    }
    
    public void setPageImgSPath(String path) {
		pageImgSPath = path;
    }
    
    public String getPageImgSPath() {
    	return pageImgSPath;
    }

    /** flipbook: layout kind and template, the rendered page file, text stickers and their image */
    public int pageKindId, templateId;
    public String filePath = "";
    /**
     * Each sticker's position in this list is its mViewId, which changeText relies on.
     */
    public ArrayList<TextStickerInfo> arrText = new ArrayList<TextStickerInfo>();
    public String textFilePath = "", textUploadIdx = "";

    public void setPageKindId(int id) { pageKindId = id; }
    public int getPageKindId() { return pageKindId; }
    public void setTemplateId(int id) { templateId = id; }
    public int getTemplateId() { return templateId; }

    /**
     * Same list as getPageImageList, and addImageClass works like addImage.
     */
    public ArrayList<AlbumImageItem> getArrImage() { return arrPageImage; }
    public int getArrImageSize() { return arrPageImage.size(); }
    public void addImageClass(AlbumImageItem item) { arrPageImage.add(item); }

    public void setFilePath(String path) { filePath = path; }
    public String getFilePath() { return filePath; }

    public ArrayList<TextStickerInfo> getArrText() { return arrText; }
    public int getArrTextSize() { return arrText.size(); }
    public boolean haveText() { return arrText.size() > 0; }
    public void addText(TextStickerInfo info) { arrText.add(info); }

    /** Replaces the sticker at the info's view id, which is its index on the page. */
    public void changeText(TextStickerInfo info) {
        // An id outside the list is ignored; e.g. with 2 stickers, mViewId 2 changes nothing.
        if (info.mViewId >= 0 && info.mViewId < arrText.size())
            arrText.set(info.mViewId, info);
    }

    public void setTextFilePath(String path) { textFilePath = path; }
    public String getTextFilePath() { return textFilePath; }
    public void setTextUploadIdx(String idx) { textUploadIdx = idx; }
}
