/*
 * Static helpers for album assets and photo counts. One builds skin image paths from an album
 * code. The others check a selected count against fixed limits (odd, 25 to 81) or caller-given
 * limits, with variants that show a Toast naming the broken limit.
 */
package com.alleno.photo;

import android.content.Context;
import android.widget.Toast;

public class UtilsAlbum {

	/////////////////////////////////////////
	public static String getPathOfImportedAlbum(String albumCode, int nKindOfPath) {
		// Kinds 0 to 5, 10 and 11 each pick one file name under GlobalConst.SKIN_DIR_FULL, and any
		// other kind returns the initial empty string. Example: code A1 with kind 1 gives
		// SKIN_DIR_FULL followed by album_A1_first_front.png.
		String resPath = "";

		switch( nKindOfPath ) {
			case 0:	// 앨범 full splash img
				resPath = String.format("%salbum_%s.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 1:	// front
				resPath = String.format("%salbum_%s_first_front.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 2:	// back
				resPath = String.format("%salbum_%s_first_back.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 3:	// front
				resPath = String.format("%salbum_%s_last_front.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 4:	// back
				resPath = String.format("%salbum_%s_last_back.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 5:	// back
				resPath = String.format("%salbum_%s_first_back01.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 10:	// 앨범 추가 prologue
				resPath = String.format("%salbum_%s_prologue.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
			case 11:	// 앨범 추가 epilogue
				resPath = String.format("%salbum_%s_epilogue.png", GlobalConst.SKIN_DIR_FULL, albumCode);
				break;
		}

		return resPath;
	}


	/**
	 * Accepts odd counts from 25 to 81 inclusive: 25 and 27 pass, 26 fails as even, and 83 fails
	 * as too large.
	 */
	public static boolean isFullAlbum(int nPages){
		if(nPages < 25) return false;
		if(nPages > 81) return false;

		if(nPages % 2 == 0) return false;

		return true;
	}


	/**
	 * Same checks in the same order as isFullAlbum, with a short Toast for the first rule broken.
	 * An even count in range asks for one more photo.
	 */
	public static boolean isFullAlbumWithMsg(Context c, int nPages){
		if(nPages < 25) {
			Toast.makeText(c,
					String.format("최소 %d장의 사진을 선택해 주세요",
							25),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(nPages > 81) {
			Toast.makeText(c,
					String.format("최대 %d장의 사진을 선택해 주세요",
							81),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if(nPages % 2 == 0) {
			Toast.makeText(c,
					"사진을 한 장 더 선택해 주세요.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}



	/**
	 * Inclusive range check with no parity rule; the arguments come max before min.
	 */
	public static boolean isFullAlbumBunhal(int nPages, int nMax, int nMin){
		if(nPages < nMin) return false;
		if(nPages > nMax) return false;
		return true;
	}

	/**
	 * Same checks as isFullAlbumBunhal, with a Toast naming the limit that failed.
	 */
	public static boolean isFullAlbumBunhalWithMsg(Context c, int nPages, int nMax, int nMin){
		if(nPages < nMin) {
			Toast.makeText(c,
					String.format("최소 %d장의 사진을 선택해 주세요",
							nMin),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(nPages > nMax) {
			Toast.makeText(c,
					String.format("최대 %d장의 사진을 선택해 주세요",
							nMax),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static String getAlbumCodeByIdx(Context c, int nAlbumIdx){
		return "";
	}

}
