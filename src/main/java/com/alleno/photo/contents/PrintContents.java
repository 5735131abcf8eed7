/*
 * Holds the app's shared, static photo-selection state for printing: the folders found, every
 * local image as a PrintFile, and the sub-list chosen for printing. PrintFile carries one image's
 * path, pixel size, EXIF rotation, crop, print options and two independent upload progress tracks.
 * lstPrintFiles holds the same PrintFile objects as lstAllFiles, so flags or sizes changed through
 * either list are seen in both. A typical flow marks files selected, copies them with
 * addSelectedLocalFileIntoPrintFileList, then fills byte sizes with one of the refresh methods
 * before getUploadByteString is shown.
 */
package com.alleno.photo.contents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.alleno.photo.Utils;
import com.alleno.photo.UtilsMe;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PrintContents {

	// print files
	public static int nWorkDirId;
	/**
	 * Folders found so far, each looked up by a linear scan over m_strFullPath or m_nId.
	 */
	public static Vector<PrintDir> printDirs = new Vector<PrintDir>();
	/**
	 * Every local image known to the app, whether or not it is selected.
	 */
	public static List<PrintFile> lstAllFiles = new ArrayList<PrintFile> ();
	/**
	 * Images queued for printing; entries are the same objects as in lstAllFiles, not copies.
	 */
	public static List<PrintFile> lstPrintFiles = new ArrayList<PrintFile>();
	
	static {
		nWorkDirId = -1;
	}
	
	public static class PrintDir {
		public int m_nId = -1;
		public String m_strName;
		public String m_strFullPath;
		public int m_nFileCnt = 0;
		public int m_nSelFileCnt = 0;

		public long m_lMainThumbnailId;
		public String m_strMainFullPath;
	}

	/**
	 * Negative upload statuses mark stopped uploads and non-negative ones track progress from
	 * ready to finished; m_lSize and the upload sizes are in bytes.
	 */
	public static class PrintFile implements Serializable {
		public static final int UPLOAD_CANCEL = -2;
		public static final int UPLOAD_ERROR = -1;
		
		public static final int UPLOAD_READY = 0;
		public static final int UPLOAD_START = 1;
		public static final int UPLOAD_FINISH = 2;
		
		private static final long serialVersionUID = 350227680894841101L;
		
		public String m_strFolderName;
		public String m_strName;
		public String m_strFullPath;
		public String folderid = "";
		public boolean m_bSelected = false;
		public int m_nUploadStatus = UPLOAD_READY;
		public int m_nUpPercent;
		public long m_lUpSize;
		public int m_nUboxUploadStatus = UPLOAD_READY;
		public int m_nUboxUpPercent;
		public long m_lUboxUpSize;
		public int m_nPrintSizeIndex = 0;
		public int m_nPrintCount = 1;
		public int m_nLightIndex = 0;
		public int m_nRetouchIndex = 0;
		public int m_nPrintOption = 0;
		public String m_strOrderNo = "";
		public String m_strUploadUrl = "";
		public int m_nOptIdx = 0;
		public String m_strOptionName = "";
		public boolean m_bMakedPrintFile = false;
		public int m_nEffectIdx = 0;
		public boolean m_bChanged = false;
		public boolean m_bMustRotated = false;
		
		public int m_nRotation,m_nInitRotation;
		
		boolean m_bisKakaoFile = false;
		
		public Bitmap m_bitmapCompleted = null;
		public String m_strFramePath = "";
		public String m_strCompletePath = "";
		public Boolean m_bCroped = false;
		public ArrayList<View> m_listStickers = null;
		public int m_nIndexFrame = -1;
		public long m_lSize = 0;
		
		public long mDatabaseId;
		public long mDatabaseMainId;
		public int m_nDirId = -1;
		
		public int m_nWidth = 0;
		public int m_nHeight = 0;
		public int m_nSizeId = -1;
		
		public long m_lThumbnailId = 0;
		public String m_strExtId = "";
		
		public float m_nCropLeft;
		public float m_nCropTop;
		public float m_nCropRight;
		public float m_nCropBottom;

		public PrintFile () {
			m_bSelected = false;
			m_nUploadStatus = UPLOAD_READY;
			m_nUpPercent = 0;
			m_lUpSize = 0;
			
			m_nUboxUploadStatus = UPLOAD_READY;
			m_nUboxUpPercent = 0;
			m_lUboxUpSize = 0;
			
			m_nPrintSizeIndex = 0;
			m_nPrintCount = 1;
			m_nLightIndex = 0;
			m_nRetouchIndex = 0;
			// Print option starts at 2 here and in resetSelection, not at the field's initial 0.
			m_nPrintOption = 2;
			m_strOrderNo = "";
			m_strUploadUrl = "";
			m_nOptIdx = 0;
			m_bMakedPrintFile = false;
			m_nEffectIdx = 0;
			m_bChanged = false;
			m_bMustRotated = false;
			
			m_lThumbnailId = 0;
			m_strExtId = "";
			m_bisKakaoFile = false;;
		}
		
		public String getPrintCountString() {
			if( m_nPrintCount < 1 )
				return "없음";
			return String.format("%d", m_nPrintCount);
		}
		//m_lSize m_lUpSize 둘다 바이트 단위입니다.
		public String getUploadByteString() {
			
			
			// Reads m_strFomartedSize, which only the refresh methods below fill. Math.min keeps
			// the shown uploaded amount from exceeding the total.
			return m_strFomartedSize + " / " + Utils.formatSize(Math.min(m_lSize,m_lUpSize));
		}
		
		public boolean setImagePathInfo(String strFullPath) {
			boolean bRet = true;
			try {
				// The path is stored before validation, so it is kept even when false is returned.
				this.m_strFullPath = strFullPath;
				
				// For "/sdcard/DCIM/a.jpg" the split gives ["", "sdcard", "DCIM", "a.jpg"], so the
				// name is "a.jpg" and the folder "DCIM". A null path throws inside the try and
				// yields false.
				String[] strSplitArray = strFullPath.split("\\/");
				if( strSplitArray.length < 2 )
					return false;
				m_strName = strSplitArray[strSplitArray.length - 1];
				m_strFolderName = strSplitArray[strSplitArray.length - 2];
			} catch (Exception e) {
				bRet = false;
			}
			
			return bRet;
		}

		/**
		 * Takes over another file's identity and selection but keeps this object's print settings.
		 * It clears the rotation and generated-print flags, so the new image counts as having no
		 * generated print file yet.
		 */
		public void replaceFile(PrintFile ins) {
			this.m_bSelected = ins.m_bSelected;
			
		
			this.m_bMustRotated = false;
			this.m_bMakedPrintFile = false;
			
			this.m_lThumbnailId = ins.m_lThumbnailId;
			this.m_strExtId = ins.m_strExtId;
			
			
			this.m_strName = ins.m_strName;
			this.m_strFolderName = ins.m_strFolderName;
			this.m_strFullPath = ins.m_strFullPath;
		}
		public String getRealPrintFilePath()
		{
			
			// Prefers the generated print image keyed by thumbnail id and extension id, and falls
			// back to the original path when that file does not exist.
			String strPath = UtilsMe.getRealPrintImagePath(m_lThumbnailId, m_strExtId);
			
			if( new File(strPath).exists())
			{
				return strPath;
			} else
			{
				return m_strFullPath;
			}
		}
		
		public boolean isPrintableSize(String strSt)
		{
			
		
			try
			{
				// Expects "WxH". Either orientation is accepted. For "1200x1800" and a 2000x1300
				// image the first test fails (1300 < 1800), but the swapped test passes (2000 >=
				// 1800 and 1300 >= 1200). A malformed string or a missing part lands in the catch
				// and returns true.
				String[] strSize = strSt.split("x");

				int nWidth = Integer.valueOf(strSize[0]);
				int nHeight = Integer.valueOf(strSize[1]);
				
				if(m_nWidth>=nWidth & m_nHeight>=nHeight)
					return true;
				else  {
					
					if(m_nWidth>=nHeight & m_nHeight>=nWidth)
						return true;
					else
						return false;
					
				}
				
				
			} catch (Exception e)
			{
				return true;
			}
			
		}
		public void setUploadSize(long lSize) {
			m_lUpSize = lSize;
			// Percent of m_lSize, for example 512 of 2048 bytes gives 25. If m_lSize is 0 the
			// division gives NaN or infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			m_nUpPercent = (int) ((double) m_lUpSize / (double) m_lSize * 100);
		}
		public void setUboxUploadSize(long lSize) {
			m_lUboxUpSize = lSize;
			m_nUboxUpPercent = (int) ((double) m_lUboxUpSize / (double) m_lSize * 100);
		}
		/**
		 * Restores the main upload track and print options to their constructor values. The Ubox
		 * upload track, crop and rotation are left untouched.
		 */
		public void resetSelection() {
			m_bSelected = false;
			m_nUploadStatus = UPLOAD_READY;
			m_nUpPercent = 0;
			m_lUpSize = 0;
			m_nPrintSizeIndex = 0;
			m_nPrintCount = 1;
			m_nLightIndex = 0;
			m_nRetouchIndex = 0;
			m_nPrintOption = 2;
			if(m_bisKakaoFile)
				return;

		}
		
		public void setImageSizeFromFile() {
			
			try {

				// Both rotation fields start from the EXIF orientation. m_nInitRotation is what
				// getRWidth and getRHeight use to decide whether to swap width and height.
				m_nRotation = Utils.GetExifOrientation(m_strFullPath);
				m_nInitRotation = Utils.GetExifOrientation(m_strFullPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Only the image header is read, so the size is known without allocating the
				// pixels.
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(m_strFullPath, opts);
				m_nWidth = opts.outWidth;
				m_nHeight = opts.outHeight;

			} catch (Exception e) {
			}
			
		}
		
		public void setInitRotationAndImageSize() {
			// Updates only m_nRotation and leaves m_nInitRotation as it was.
			m_nRotation = Utils.GetExifOrientation(m_strFullPath);
			
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(m_strFullPath, opts);
				m_nWidth = opts.outWidth;
				m_nHeight = opts.outHeight;

			} catch (Exception e) {
			}
		}
		

		
		
		public int getWidth()
		{
			
			// A width of 0 means "not measured yet", so the header is decoded lazily on first use
			// and both dimensions are filled together.
			if(m_nWidth==0)
			{
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(m_strFullPath, opts);
				m_nWidth = opts.outWidth;
				m_nHeight = opts.outHeight;

			} catch (Exception e) {
			}
			}
			
			
			return m_nWidth;
			
			
		}
		
		
		public int getHeight()
		{
			
			if(m_nHeight==0)
			{
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(m_strFullPath, opts);
				m_nWidth = opts.outWidth;
				m_nHeight = opts.outHeight;

			} catch (Exception e) {
			}
			}
			
			
			return m_nHeight;
			
			
		}
		
		public int getRWidth()
		{
			
			
			// Width as displayed after EXIF rotation: a 4000x3000 file with orientation 90 reports
			// 3000 here and 4000 from getRHeight.
			if( m_nInitRotation == 90 || m_nInitRotation==270)
			{
				return getHeight();
			}
			else
			return getWidth();
			
			
		}
		
		public int getRHeight()
		{
			
			
			if( m_nInitRotation == 90 || m_nInitRotation==270)
			{
				return getWidth();
			}
			else
			return getHeight();
			
			
		}
		public String m_strFomartedSize;
		
	}
	

	/**
	 * Besides returning the folder id, or -1 when no folder has this path, a match also increments
	 * that folder's m_nFileCnt. Each successful call therefore counts one more file.
	 */
	public static int getPrintDirId(final String strDegFullPath) {
		int nRet = -1;
		
		int nCnt = printDirs.size();
		for(int i=0; i<nCnt; i++) {
			PrintDir printDir = printDirs.elementAt(i);
			
			if( printDir.m_strFullPath.equals(strDegFullPath) ) {
				nRet = printDir.m_nId;
				printDir.m_nFileCnt++;
				return nRet;
			}
		}
		
		return nRet;
	}
	
	public static PrintDir getPrintDirById(final int nDirId) {
		int nCnt = printDirs.size();
		for(int i=0; i<nCnt; i++) {
			PrintDir printDir = printDirs.elementAt(i);
			
			if( printDir.m_nId == nDirId )
				return printDir;
		}
		
		return null;
	}
	
	// thumnailId 를 기준으로 일치하는 PrintFile 찾아서 반환
	public static PrintFile getPrintFileByThumbId(final long ThumbnailId)
	{
		int nCnt = lstAllFiles.size();
		for(int i=0; i<nCnt; i++) {
			PrintFile tmpPrintFile = lstAllFiles.get(i);
			
			if( tmpPrintFile.m_lThumbnailId == ThumbnailId )
				return tmpPrintFile;
		}
		
		return null;
	}


	/**
	 * Recounts from scratch: each folder's selected count is zeroed, then raised once per queued
	 * file. Files whose m_nDirId matches no folder are skipped.
	 */
	public static void calSelectedFilesByAllDirs() {
		int nCnt = printDirs.size();

		for( int i=0; i<nCnt; i++ ) {
			printDirs.elementAt(i).m_nSelFileCnt = 0;
		}
		
		nCnt = lstPrintFiles.size();
		for( int i=0; i<nCnt; i++ ) {
			PrintFile printFile = lstPrintFiles.get(i);
			
			PrintDir printDir = getPrintDirById(printFile.m_nDirId);
			if( printDir != null ) {
				printDir.m_nSelFileCnt++;
			}
		}
	}
	
	public static int getFileCntInDir(final int nDirId) {
		int nCnt = lstAllFiles.size();
		int nRet = 0;
		
		for(int i=0; i<nCnt; i++) {
			if( lstAllFiles.get(i).m_nDirId == nDirId )
				nRet++;
		}
		
		return nRet;
	}
	
	public static void setSelectedOffAll() {
		int nCnt = lstAllFiles.size();
		for(int i=0; i<nCnt; i++) {
			lstAllFiles.get(i).m_bSelected = false;
		}
	}
	
	public static PrintFile getSelectedFirstLocalFile() {
		int nCnt = lstAllFiles.size();
		
		for(int i=0; i<nCnt; i++) {
			PrintFile file = lstAllFiles.get(i);
			if( file.m_bSelected )
				return file;
		}
		
		return null;
	}

	
	// 리턴 값 : 추가된 이미지 개수
	public static int addSelectedLocalFileIntoPrintFileList() {
		int nRet = 0;
		final int nLocalSize = lstAllFiles.size();
		for(int i=0; i<nLocalSize; i++) {
			PrintFile localFile = lstAllFiles.get(i);
			if( localFile.m_bSelected ) {
				lstPrintFiles.add(localFile);				
				
				nRet++;
			}
		}
		
		return nRet;
	}
	
	//프레임이 끼워진 출력이미지입니다.
	public static void refreshRealUploadFileSizeForFramePrint() {
		int nCnt = lstPrintFiles.size();
		
		for(int i=0; i<nCnt; i++) {
			PrintFile tmpFile = lstPrintFiles.get(i);
			
			// Only files with copies to print and an already generated print image are measured.
			// File.length returns 0 when that image is missing.
			if( tmpFile.m_nPrintCount > 0 && tmpFile.m_bMakedPrintFile ) {
				tmpFile.m_lSize = new File(UtilsMe.getRealPrintImagePath(tmpFile.m_lThumbnailId, tmpFile.m_strExtId)).length();
				tmpFile.m_strFomartedSize = Utils.formatSize( tmpFile.m_lSize );
			}
		}
	}

	//출력할 이미지파일의 크기를 기록합니다.
	public static void refreshRealUploadFileSize() {
		int nCnt = lstPrintFiles.size();
		
		for(int i=0; i<nCnt; i++) {
			PrintFile tmpFile = lstPrintFiles.get(i);
			
			if( tmpFile.m_nPrintCount > 0  ) {
				// Measures whichever file getRealPrintFilePath chooses, the generated image if
				// present or else the original.
				tmpFile.m_lSize = new File(tmpFile.getRealPrintFilePath()).length();
				tmpFile.m_strFomartedSize = Utils.formatSize( tmpFile.m_lSize );
			}
		}
	}
}
