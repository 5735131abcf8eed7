/*
 * Holds one image slot of an album page: the template rectangle, the placed photo (local id,
 * paths, page index), crop rectangle, rotation, border flag and upload status, along with flipbook
 * filter, face and upload fields. A slot is built empty and placed with setPosInfo, or rebuilt
 * from saved JSON, where isOk reports whether every required key was read. setImageInfo,
 * setUnionSelectInfo, setPath and switchImage put a photo into the slot, deleteImage clears it,
 * and switchTemplate moves the photo into another slot's rectangle. Most fields are public, so
 * callers may also read and write them directly.
 */
package com.alleno.photo.album.item;

import android.graphics.Rect;

import com.alleno.photo.GlobalStat;
import com.alleno.photo.album.AlbumContents;

import java.io.Serializable;

import org.json.JSONObject;

public class AlbumImageItem implements Serializable {
    /**
     * Fixed so that serialized items still deserialize after the class changes; changing the value
     * breaks reading them back.
     */
    private static final long serialVersionUID = -2888842976927811868L;

    /**
     * Negative states are failures and UPLOAD_READY is the start value of m_nUploadStatus.
     */
    public static final int UPLOAD_CANCEL = -2;
    public static final int UPLOAD_ERROR = -1;
    public static final int UPLOAD_READY = 0;
    public static final int UPLOAD_START = 1;
    public static final int UPLOAD_FINISH = 2;
    
    public long databaseId;
    public long pageId;
    public long m_lLocalThumbId;
    public String m_strExternalId = "";
    /**
     * -1 marks a slot with no photo; deleteImage sets it back to -1.
     */
    public int m_nPageIndex = -1;
    public String m_strFullPath = "";
    public String m_strLocalPath = "";

    public boolean haveImage = false;
    /**
     * The JSON constructor sets this from "Border": "Y" gives true, any other value false, and a
     * missing key keeps true.
     */
    public boolean haveEdge = true;     //외곽선 여부를 저장한다.
    public boolean isTrimming = false;
    public boolean isSelect = false;

    /**
     * Set only by the JSON constructor, so items from the empty constructor, such as those
     * setTemplateInfo creates, report isOk() false.
     */
    public boolean m_bOk = false;

    public String m_strUploadType = "";
    public String m_strPageCode = "";
    public int m_nUploadStatus = UPLOAD_READY;
    public boolean isChanged = false;

    /** template */
    public int x, y, w, h;

    public int pageType;
    public int pageNum;
    public int imageNum;
    public int posType;
    
    public int pageNumTemp;

    /** photo trimming information */
    public int trimX;
    public int trimY;
    public int trimWidth;
    public int trimHeight;
    public int rotation;

    public AlbumImageItem()   {

    }

    /**
     * Keys match the field names, except "Border"; every key apart from "m_strFullPath" and
     * "Border" is required, and a missing or mistyped one throws. The catch then leaves m_bOk
     * false while fields read before the failure keep their values. Filter, face, upload and
     * selection fields are never read from JSON.
     */
    public AlbumImageItem(JSONObject jobj)  {
        try {
            m_lLocalThumbId = jobj.getLong("m_lLocalThumbId");
            m_strExternalId = jobj.getString("m_strExternalId");
            m_nPageIndex = jobj.getInt("m_nPageIndex");
            m_strLocalPath = jobj.getString("m_strLocalPath");
            if(jobj.has("m_strFullPath") )
                m_strFullPath = jobj.getString("m_strFullPath");

            pageType = jobj.getInt("pageType");
            pageNum = jobj.getInt("pageNum");
            posType = jobj.getInt("posType");
            haveImage = jobj.getBoolean("haveImage");

            imageNum = jobj.getInt("imageNum");
            x = jobj.getInt("x");
            y = jobj.getInt("y");
            w = jobj.getInt("w");
            h = jobj.getInt("h");

            trimX = jobj.getInt("trimX");
            trimY = jobj.getInt("trimY");
            trimWidth = jobj.getInt("trimWidth");
            trimHeight = jobj.getInt("trimHeight");

            isTrimming = jobj.getBoolean("isTrimming");

            rotation = jobj.getInt("rotation");

            if(jobj.has("Border")) {
                if(jobj.getString("Border").equals("Y"))
                    haveEdge = true;
                else
                    haveEdge = false;
            }

            // Reached only after every required read succeeded.
            m_bOk = true;
        }   catch (Exception e) {
            m_bOk = false;
        }
    }

    public String getPath() {
        return m_strLocalPath;
    }

    public String getFullPath() {
        return m_strFullPath;
    }

    /**
     * Changes only the photo identity and haveImage; full path, crop and rotation keep their old
     * values.
     */
    public void setUnionSelectInfo(AlbumContents.AlbumUnionSelectInfo selInfo) {
        m_lLocalThumbId = selInfo.m_lLocalThumbId;
        m_strExternalId = selInfo.m_strExternalId;

        m_nPageIndex = selInfo.m_nPageIndex;
        m_strLocalPath = selInfo.m_strLocalPath;
        haveImage = true;
    }

    /**
     * Paths become null, not "", so getPath() returns null afterwards; full path, crop and
     * rotation are left as they were.
     */
    public void deleteImage() {
        m_lLocalThumbId = 0;
        m_strExternalId = null;

        m_nPageIndex = -1;
        m_strLocalPath = null;
        haveImage = false;
    }

    public void setPosInfo(GlobalStat.TemplatePagePosInfo posInfo)  {
        // Stores one less than the position's number, e.g. image number 1 becomes imageNum 0.
        imageNum = posInfo.getImgNum() - 1;
        x = posInfo.getX();
        y = posInfo.getY();
        w = posInfo.getW();
        h = posInfo.getH();
    }

    public void setImageInfo(AlbumContents.BookPageImageInfo imgInfo)   {
        m_lLocalThumbId = imgInfo.m_lLocalThumbId;
        // Null strings in imgInfo keep the current value, while thumb id, page index, types and
        // haveImage are always overwritten; crop info is untouched.
        if(imgInfo.m_strExternalId != null)
            m_strExternalId = imgInfo.m_strExternalId;

        m_nPageIndex = imgInfo.m_nPageIndex;
        if(imgInfo.m_strLocalPath != null)
            m_strLocalPath = imgInfo.m_strLocalPath;

        if(imgInfo.m_strFullPath != null)
            m_strFullPath = imgInfo.m_strFullPath;

        pageType = imgInfo.getPageType();
        pageNum = imgInfo.getPageNum();
        posType = imgInfo.getPosType();
        haveImage = imgInfo.haveImage();
    }

    public void setLocalPath(String path)  {
        // A null path is ignored, whereas setPath below stores it.
        if(path != null)
            m_strLocalPath = path;
    }

    public void setFullPath(String path)    {
        if(path != null)
            m_strFullPath = path;
    }

    public void setPageType(int type)   { pageType = type; }
    public void setPageNume(int num)    { pageNum = num; }
    public void setImageNum(int num)    { imageNum = num; }
    public void setPosType(int type)    { posType = type; }
    public void setHaveImage(boolean have)  { haveImage = have; }
    public int getPageType()    {   return pageType; }
    public int getPageNum() {   return pageNum; }
    public int getImageNum()    {   return imageNum; }
    public int getPosType() {   return posType; }
    public boolean haveImage()  { return haveImage; }
    public boolean isOk()   {   return m_bOk;   }

    public int getX()   {   return x; }
    public int getY()   {   return y; }
    public int getW()   {   return w; }
    public int getH()   {   return h; }
    public int getWidth()   {  return w;    }
    public int getHeight()  {   return h;   }

    public void setTrimX(int x) {
        trimX = x;
    }
    public int getTrimX() { return trimX; }
    public void setTrimY(int y) {
        trimY = y;
    }
    public int getTrimY() { return trimY; }

    public void setTrimWidth(int w)   {
        trimWidth = w;
    }
    public int getTrimWidth() {   return trimWidth;  }

    public void setTrimRect(Rect rect)    {
        // Width and height come from the Rect, e.g. left 10, top 20, right 110, bottom 70 gives
        // 10, 20, 100, 50.
        trimX = rect.left;
        trimY = rect.top;
        trimWidth = rect.width();
        trimHeight = rect.height();
        isTrimming = true;
    }

    public void setTrimInfo(int x, int y, int w, int h)   {
        trimX = x;
        trimY = y;
        trimWidth = w;
        trimHeight = h;
        isTrimming = true;
    }

    public void setTrimHeight(int h)  {
        trimHeight = h;
    }
    public int getTrimHeight()    {   return trimHeight;  }

    public void deleteTrimInfo()  {
        trimX = 0;
        trimY = 0;
        trimWidth = 0;
        trimHeight = 0;
        isTrimming = false;
    }

    // scales the trim rectangle by the given ratio
    public void resizeTrimInfo(float ratio) {
        // Each compound multiply works in float and casts back to int, dropping the fraction: 101
        // × 0.5 = 50.5 becomes 50. isTrimming turns true even if there was no crop before.
        trimX *= ratio;
        trimY *= ratio;
        trimWidth *= ratio;
        trimHeight *= ratio;
        isTrimming = true;
    }

    public boolean isTrimming()   {
        if(isTrimming)
            return true;

        return false;
    }

    public int getRotation()	{
    	return rotation;
    }
    
    public void setRotation(int _rotation)	{
    	rotation = _rotation;
    }

    public void setSelected(boolean select) { isSelect = select; }
    public boolean isSelected() { return isSelect; }

    public void switchImage(AlbumImageItem sourceItem)	{
    	// Copies photo, rotation, filter and face data, but not the slot rectangle, id, border or
    	// upload state. isTrimming is cleared while the crop numbers stay as they were.
    	m_lLocalThumbId = sourceItem.m_lLocalThumbId;
        m_strExternalId = sourceItem.m_strExternalId;
        m_nPageIndex = sourceItem.m_nPageIndex;
        m_strLocalPath = sourceItem.m_strLocalPath;
        m_strFullPath = sourceItem.m_strFullPath;
        haveImage = sourceItem.haveImage;
        isTrimming = false;
        rotation = sourceItem.rotation;
        isFilter = sourceItem.isFilter;
        m_strFilterPath = sourceItem.m_strFilterPath;
        faceType = sourceItem.faceType;
        faceX = sourceItem.faceX;
        faceY = sourceItem.faceY;
    }

    /** flipbook: the template slot (id and rectangle) an image sits in */
    public int id;
    /** flipbook: the filtered copy, used in place of the path when isFilter */
    public boolean isFilter = false;
    /**
     * Set only through setFilterPath, which also turns isFilter on; switchImage copies both from
     * another item.
     */
    public String m_strFilterPath = "";
    /** flipbook: 0 not looked for yet, 1 face found at (faceX, faceY), 2 no face */
    public int faceType = 0;
    /**
     * Meaningful only when faceType is 1.
     */
    public int faceX, faceY;
    /** flipbook upload: "I" image or "T" page text, its page and number, and the server's name */
    public String imgGB = "";
    /**
     * Page and image number used for the flipbook upload, apart from pageNum and imageNum.
     */
    public int m_nPageNum, m_nImgNum;
    public String uploadFile = "", uploadIdx = "";

    public int getId() { return id; }

    /** Takes the slot of another template; the image stays. */
    public void switchTemplate(AlbumImageItem templateItem) {
        // Only id and the rectangle are taken; imageNum, page fields and crop info keep the values
        // of this item.
        id = templateItem.id;
        x = templateItem.x;
        y = templateItem.y;
        w = templateItem.w;
        h = templateItem.h;
    }

    public void setPath(String path) {
        // Marks the slot as holding a photo even when path is null.
        m_strLocalPath = path;
        haveImage = true;
    }

    public boolean isBorder() { return haveEdge; }

    public void setFilterPath(String path) {
        m_strFilterPath = path;
        isFilter = true;
    }
    public String getFilterPath() { return m_strFilterPath; }
    public boolean isFilter() { return isFilter; }

    /**
     * Records a found face and sets faceType to 1; isFaceDetect returns that code, not a boolean.
     */
    public void setFaceInfo(int x, int y) {
        faceX = x;
        faceY = y;
        faceType = 1;
    }
    public void setFaceNoDetect() { faceType = 2; }
    public int isFaceDetect() { return faceType; }
    public int getFaceX() { return faceX; }
    public int getFaceY() { return faceY; }

    public void setUploadFile(String file) { uploadFile = file; }
    public String getUploadFile() { return uploadFile; }
    public void setUploadIdx(String idx) { uploadIdx = idx; }
    public String getUploadIdx() { return uploadIdx; }
}
