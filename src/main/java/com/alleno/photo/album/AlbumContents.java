/*
 * Keeps the app-wide photo picking state in static fields: the scanned folders and files, the
 * ordered list of picks from local and external sources, the selected and remaining counters, and
 * the image slots of a book layout. Every lookup walks its vector from the start and returns the
 * first match. Selecting a file claims the lowest free slot in the shared
 * GlobalConst.ALBUM_PAGE_NUMBERS table and moves both counters, and deselecting gives that slot
 * back, so the two calls must be paired. BookPageImageInfo is filled from a union pick, an
 * AlbumImageItem or a template position.
 */
package com.alleno.photo.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.alleno.photo.GlobalConst;
import com.alleno.photo.GlobalStat;
import com.alleno.photo.album.item.AlbumImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

public class AlbumContents {

    public final static int FIELD_COVER = 0;
    public final static int FIELD_FIRST_FRONT = 1;
    public final static int FIELD_FIRST_BACK = 2;
    public final static int FIELD_LAST_FRONT = 3;
    public final static int FIELD_LAST_BACK = 4;
    public final static int FIELD_FIRST_BACK01 = 5;
    public final static int FIELD_HOLE_LEFT = 6;
    public final static int FIELD_HOLE_TOP = 7;
    public final static int FIELD_HOLE_WIDTH = 8;
    public final static int FIELD_HOLE_HEIGHT = 9;
    public final static int FIELD_PROLOGUE = 10;
    public final static int FIELD_EPILOGUE = 11;
    public final static int FIELD_NAME = 12;
    public final static int FIELD_CODE = 13;

    /**
     * Folders are found by m_nId or m_strFullPath, never by their position in this vector.
     */
    public static Vector<AlbumDir> albumDirs = new Vector<AlbumContents.AlbumDir>();
    public static Vector<AlbumFile> albumFiles = new Vector<AlbumContents.AlbumFile>();
    /**
     * addNewSelect keeps this list sorted by ascending m_nPageIndex, but only if every insertion
     * goes through it.
     */
    public static ArrayList<AlbumUnionSelectInfo> selectedFiles = new ArrayList<AlbumUnionSelectInfo>();
    public static int m_nSelType = 0;
    public static int m_nSelectedPhotoCnt = 0;
    /**
     * setSelectedOn lowers this and raises m_nSelectedPhotoCnt, and setSelectedOff does the
     * reverse, so their sum stays 81 while only those two methods change them.
     */
    public static int m_nRemainPhotoCnt = 81;
    public static int m_nMinImageCount_bunhal;
    public static int m_nMaxImageCount_bunhal;
    public static int m_nMinPages_bunhal;
    public static int m_nAddPages_bunhal;
    public static ArrayList<BookPageImageInfo> arrBunHalFiles = new ArrayList<BookPageImageInfo>();

    /**
     * Besides returning the id of the first folder whose path matches exactly, or -1 if none does,
     * this raises that folder's m_nFileCnt by one. Each call counts one more file, so calling it
     * only to look up an id inflates the count.
     */
    public static int getAlbumDirId(String strPath) {
        int nId = -1;
        int nCnt = albumDirs.size();
        for (int nIdxDir = 0; nIdxDir < nCnt; nIdxDir++) {
            AlbumDir albumDir = albumDirs.elementAt(nIdxDir);
            if (albumDir.m_strFullPath.equals(strPath)) {
                nId = albumDir.m_nId;
                albumDir.m_nFileCnt++;
                break;
            }
        }
        return nId;
    }

    /**
     * Returns null when no folder has the id. Folders still at the default m_nId of -1 match a
     * lookup of -1.
     */
    public static AlbumDir getAlbumDirById(int nDirId) {
        AlbumDir albumDir;
        int nCnt = albumDirs.size();
        for (int nIdxDir = 0; nIdxDir < nCnt; nIdxDir++) {
            albumDir = albumDirs.elementAt(nIdxDir);
            if (albumDir.m_nId == nDirId) {
                return albumDir;
            }
        }
        return null;
    }

    /**
     * Counts by scanning albumFiles instead of reading m_nFileCnt, so the result reflects the
     * vector as it is now.
     */
    public static int getFileCntInDir(int nDirId) {
        int nCnt = 0;
        int nSize = albumFiles.size();
        for (int nIdxFile = 0; nIdxFile < nSize; nIdxFile++) {
            AlbumFile albumFile = albumFiles.elementAt(nIdxFile);
            if (albumFile.m_nDirId == nDirId) {
                nCnt++;
            }
        }
        return nCnt;
    }

    /**
     * Drops the checkbox and progress view held by each file, so later updates no longer reach
     * views from an earlier list.
     */
    public static void resetViewMember() {
        int nSize = albumFiles.size();
        for (int nIdxFile = 0; nIdxFile < nSize; nIdxFile++) {
            AlbumFile albumFile = albumFiles.elementAt(nIdxFile);
            albumFile.resetViewMember();
        }
    }

    public static AlbumFile getAlbumFileByThumbId(long nThumbId) {
        AlbumFile file2 = null;
        int nSize = albumFiles.size();
        for (int i = 0; i < nSize; i++) {
            AlbumFile file = (AlbumFile) albumFiles.elementAt(i);
            if (file.m_lThumbnailId == nThumbId) {
                file2 = file;
                break;
            }
        }
        return file2;
    }

    /**
     * The match is an exact string comparison on the full path.
     */
    public static AlbumFile getAlbumFileByPath(String strPath) {
        AlbumFile file2 = null;
        int nSize = albumFiles.size();
        for (int i = 0; i < nSize; i++) {
            AlbumFile file = (AlbumFile) albumFiles.elementAt(i);
            if (file.m_strFullPath.equals(strPath)) {
                file2 = file;
                break;
            }
        }
        return file2;
    }

    /**
     * Walks all of albumFiles and, for each selected entry, deletes the file on disk if it exists,
     * takes the entry out of the vector and lowers its folder's count. Any exception ends the walk
     * and returns false, and entries handled before that stay removed.
     */
    public static boolean removeSelectedFiles(Context context, int nDirPos) {
        boolean bRet = true;
        try {
            AlbumDir albumDir = (AlbumDir) getAlbumDirById(nDirPos);
            // Removing through the iterator lets the vector shrink during the walk without a
            // ConcurrentModificationException.
            ListIterator<AlbumFile> li = albumFiles.listIterator();
            while (li.hasNext()) {
                AlbumFile file = (AlbumFile) li.next();
                if (file != null && file.isSelected()) {
                    File ff = new File(file.m_strFullPath);
                    if (ff.exists()) {
                        // The result of delete is ignored, so the entry leaves the list even if
                        // the file stays on disk.
                        ff.delete();
                    }
                    li.remove();
                    // Each removed file lowers the count of its own dir by one.
                    AlbumDir fileDir = getAlbumDirById(file.m_nDirId);
                    if (fileDir != null) {
                        fileDir.m_nFileCnt--;
                    }
                    // The scan-file broadcast asks the system to rescan this path, so the deleted
                    // file drops out of other galleries. The context must be an Activity, or the
                    // cast throws and the method returns false.
                    ((Activity) context).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(ff)));
                }
            }
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Inserts before the first entry with a larger page index, which keeps the list ascending.
     * With indexes [0, 2, 5], a pick at 3 lands at position 2, giving [0, 2, 3, 5]. A pick at 2
     * goes after the existing 2, and a pick at 9 is appended.
     */
    public static void addNewSelect(AlbumUnionSelectInfo info) {
        boolean isfound = false;
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).m_nPageIndex > info.m_nPageIndex) {
                selectedFiles.add(i, info);
                isfound = true;
                break;
            }
        }
        if (!isfound) {
            selectedFiles.add(info);
        }
    }

    /*------------------ Album ---------------*/
    public static class Album {
        public String m_strName;
        public Vector<String> m_vtalbumFiles = new Vector<String>();
        public int m_nAlbumNo, m_nAlbumCoverIdx;
        public int m_nPhotoCnt = 0;
        public boolean m_bMainAlbum = false;
        public boolean m_bHasBorder = true;
    }

    /*------------------ Local AlbumDir ---------------*/
    public static class AlbumDir {
        public String m_strFullPath;
        /**
         * Stays -1 until an id is assigned.
         */
        public int m_nId = -1;
        /**
         * getAlbumDirId raises this count and removeSelectedFiles lowers it.
         */
        public int m_nFileCnt = 0;
        public int m_nSelFileCnt = 0;
        public String m_strName;
        public String m_strMainFullPath;
        public long m_lMainThumbnailId;
    }

    /*------------------ Local AlbumFile ---------------*/
    public static class AlbumFile {
        /**
         * Upload states: the negative values end an upload without success, and 0 to 2 follow its
         * progress.
         */
        public final static int UPLOAD_CANCEL = -2;
        public final static int UPLOAD_ERROR = -1;
        public final static int UPLOAD_READY = 0;
        public final static int UPLOAD_START = 1;
        public final static int UPLOAD_FINISH = 2;
        public int m_nDirId;
        public String m_strFolderName;
        public String m_strFullPath;
        public String m_strName;
        public long m_lSize;
        public String m_strFomartedSize;
        public int m_nUploadStatus;
        public long m_lUpSize;
        public int m_nUpPercent;
        public boolean m_bSelected;
        /**
         * -1 while the file is not selected. Otherwise it is the index of the slot this file holds
         * in ALBUM_PAGE_NUMBERS.
         */
        public int m_nPageIndex;// 사진선택순번.
        public long m_lThumbnailId;
        public String m_strOrderNo;
        public String m_strUploadUrl;
        /**
         * Refers to live views; resetViewMember sets both to null.
         */
        public CheckBox m_checkbox;
        public View m_viewUpProgress;

        /**
         * Order number and upload URL start as empty strings rather than null.
         */
        public AlbumFile() {
            m_nDirId = -1;
            m_lSize = 0;
            m_nUploadStatus = UPLOAD_READY;
            m_nUpPercent = 0;
            m_lUpSize = 0;
            m_bSelected = false;
            m_nPageIndex = -1;
            m_checkbox = null;
            m_viewUpProgress = null;
            m_strOrderNo = "";
            m_strUploadUrl = "";
        }

        /**
         * m_strFullPath is stored before the check, so it is set even when false is returned.
         * "/sdcard/DCIM/a.jpg" splits into ["", "sdcard", "DCIM", "a.jpg"], giving name a.jpg and
         * folder DCIM. A path with no slash gives one part and returns false. A null path throws
         * inside the try and also returns false.
         */
        public boolean setImagePathInfo(String strFullPath) {
            boolean bRet = true;
            try {
                m_strFullPath = strFullPath;
                String[] arr = strFullPath.split("\\/");
                if (arr.length < 2) {
                    return false;
                }

                m_strName = arr[arr.length - 1];
                m_strFolderName = arr[arr.length - 2];
            } catch (Exception e) {
                bRet = false;
            }
            return bRet;
        }

        public void setUploadSize(long nUpSize) {
            m_lUpSize = nUpSize;
            // Truncates toward zero: 512 of 2048 bytes gives 25. With m_lSize 0, a nonzero upload
            // divides to Infinity and the cast gives Integer.MAX_VALUE, while 0/0 is NaN and the
            // cast gives 0.
            m_nUpPercent = (int) ((double) m_lUpSize / m_lSize * 100);
        }

        public void resetViewMember() {
            m_checkbox = null;
            m_viewUpProgress = null;
        }

        public boolean isSelected() {
            return m_bSelected;
        }

        /**
         * Claims the first free one of 301 slots: with slots 0 and 1 taken, the file gets 2. If
         * all are taken, it returns false and m_nPageIndex keeps its old value.
         */
        public boolean setPageNoAuto() {
            boolean bRet = false;
            for (int i = 0; i < 301; i++) {
                if (!GlobalConst.ALBUM_PAGE_NUMBERS[i]) {
                    m_nPageIndex = i;
                    GlobalConst.ALBUM_PAGE_NUMBERS[i] = true;
                    bRet = true;
                    break;
                }
            }
            return bRet;
        }

        /**
         * Both counters change before a slot is sought. If none is free, the file counts as
         * selected while m_nPageIndex stays -1, and setSelectedOff then leaves the counters alone,
         * because it needs an index of 0 or more.
         */
        public boolean setSelectedOn() {
            m_bSelected = true;
            m_nSelectedPhotoCnt++;
            m_nRemainPhotoCnt--;
            return setPageNoAuto();
        }

        /**
         * The freed slot becomes the lowest free one again if it is below the others, so the next
         * file selected by any caller reuses it.
         */
        public boolean setSelectedOff() {
            boolean bRet = false;
            if (m_nPageIndex >= 0) {
                bRet = true;
                m_bSelected = false;
                GlobalConst.ALBUM_PAGE_NUMBERS[m_nPageIndex] = false;
                m_nPageIndex = -1;
                m_nSelectedPhotoCnt--;
                m_nRemainPhotoCnt++;
            }
            return bRet;
        }
    }

    /*------------------ Local + External Storage AlbumFile ---------------*/
    public static class AlbumUnionSelectInfo {
        /**
         * Describes one pick from either local storage (thumbnail id and path) or an external
         * source (id and URLs). m_nPageIndex decides its place in selectedFiles.
         */
        public long m_lLocalThumbId;
        public String m_strExternalId = null;
        public int m_nPageIndex = -1;

        public String m_strLocalPath = "";
        public String m_strExtThumbUrl = "";
        public String m_strDownloadUrl = "";
        public boolean isDownload = false;

        /**
         * Sets only the local fields; m_strExternalId keeps whatever it held.
         */
        public void setLocalFile(long lLocalThumbId, int nPageIndex, String strLocalPath) {
            m_lLocalThumbId = lLocalThumbId;
            m_nPageIndex = nPageIndex;
            m_strLocalPath = strLocalPath;
        }

        public void setExtThumbUrl(String strExtThumbUrl) {
            // A null argument is ignored, so the field keeps its previous value, "" by default.
            if (strExtThumbUrl != null)
                m_strExtThumbUrl = strExtThumbUrl;
        }

        public void setDownloadUrl(String strDownloadUrl) {
            if (strDownloadUrl != null)
                m_strDownloadUrl = strDownloadUrl;
        }
    }

    /**
     * Pairs an id with a page index. Its fields are package-private, so only code in this package
     * can read them.
     */
    public static class AlbumKakaoStorySelectInfo {
        String m_strId;
        int m_nPageIndex = -1;

        public AlbumKakaoStorySelectInfo(String strId, int nPageIndex) {
            m_strId = strId;
            m_nPageIndex = nPageIndex;
        }
    }

    public static class AlbumKakaoSelectInfo {
        String m_strId;
        int m_nPageIndex = -1;

        public AlbumKakaoSelectInfo(String strId, int nPageIndex) {
            m_strId = strId;
            m_nPageIndex = nPageIndex;
        }
    }

    public static class BookPageImageInfo {

        public int pageType;
        public int pageNum;
        public int imageUniqueNum;
        public int numInPage;
        public int posType;
        public boolean haveImage;
        public long m_lLocalThumbId;
        public String m_strExternalId = "";
        public int m_nPageIndex = -1;
        public String m_strLocalPath = "";
        public String m_strFullPath = "";
        public String m_strFolderId = "";
        public String m_strExtThumbUrl = "";
        public boolean isCropped = false;
        public String m_strCropPath = "";
        public int templateNum = 0;

        public int x, y, w, h;
        /**
         * Starts false; this class can set it to true but never back to false.
         */
        private boolean isImageChange = false;
        public int m_nPos = 0;

        public boolean isImageChange() {
            return isImageChange;
        }

        public void setImageChange() {
            this.isImageChange = true;
        }

        /**
         * Copies the pick into this slot and marks it as holding an image. Crop state, full path
         * and geometry are left unchanged, and m_strDownloadUrl is not copied.
         */
        public void setUnionSelectInfo(AlbumUnionSelectInfo unionInfo) {
            m_lLocalThumbId = unionInfo.m_lLocalThumbId;
            m_strExternalId = unionInfo.m_strExternalId;
            m_strExtThumbUrl = unionInfo.m_strExtThumbUrl;
            m_nPageIndex = unionInfo.m_nPageIndex;
            m_strLocalPath = unionInfo.m_strLocalPath;
            haveImage = true;
        }

        /**
         * Copies identity, page placement and geometry; the item's imageNum goes into numInPage.
         * m_strExtThumbUrl and the crop fields are not touched.
         */
        public void setInfoFromBookImageInfo(AlbumImageItem imageItem) {
            m_lLocalThumbId = imageItem.m_lLocalThumbId;
            m_strExternalId = imageItem.m_strExternalId;
            m_nPageIndex = imageItem.m_nPageIndex;
            m_strLocalPath = imageItem.m_strLocalPath;
            pageType = imageItem.pageType;
            pageNum = imageItem.pageNum;
            numInPage = imageItem.imageNum;
            posType = imageItem.posType;
            haveImage = imageItem.haveImage;
            x = imageItem.getX();
            y = imageItem.getY();
            w = imageItem.getW();
            h = imageItem.getH();
        }

        /**
         * Sets the external id and local path to null rather than the "" defaults, so readers must
         * handle null afterwards. Crop state, full path and geometry stay as they were.
         */
        public void deleteImage() {
            this.m_lLocalThumbId = 0;
            this.m_strExternalId = null;
            this.m_nPageIndex = -1;
            this.m_strLocalPath = null;
            this.haveImage = false;
        }

        public void setLocalPath(String path) {
            if (path != null)
                this.m_strLocalPath = path;
        }

        public void setFullPath(String path) {
            if (path != null)
                this.m_strFullPath = path;
        }

        public void setPageType(int type) {
            this.pageType = type;
        }

        public void setPageNum(int num) {
            this.pageNum = num;
        }

        public void setImageUniqueNum(int uniqueNum) {
            this.imageUniqueNum = uniqueNum;
        }

        public void setNumInPage(int num) {
            this.numInPage = num;
        }

        public void setPosType(int type) {
            this.posType = type;
        }

        public void setHaveImage(boolean haveImage) {
            this.haveImage = haveImage;
        }

        public void setCropPath(String path) {
            // A null path leaves both the crop path and the isCropped flag unchanged.
            if (path != null) {
                this.m_strCropPath = path;
                this.isCropped = true;
            }
        }

        public void setCropCancel() {
            this.m_strCropPath = "";
            this.isCropped = false;
        }

        public void setTemplateNum(int param) {
            this.templateNum = param;
        }

        public int getTemplateNum() {
            return templateNum;
        }

        public int getPageType() {
            return pageType;
        }

        public int getPageNum() {
            return pageNum;
        }

        public int getNumInPage() {
            return numInPage;
        }

        public int getImageUniqueNum() {
            return imageUniqueNum;
        }

        public int getPosType() {
            return posType;
        }

        public boolean haveImage() {
            return haveImage;
        }

        /**
         * Takes only the rectangle from the template position; page and image fields are
         * untouched.
         */
        public void setPosInfo(GlobalStat.TemplatePagePosInfo posInfo) {
            x = posInfo.getX();
            y = posInfo.getY();
            w = posInfo.getW();
            h = posInfo.getH();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
