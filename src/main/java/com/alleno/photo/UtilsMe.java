/*
 * Builds local file paths for downloaded banners, templates, album pages, print temporaries and
 * cloud-photo caches under directories named in GlobalConst. It also creates and prunes those
 * directories at start-up, and reads and writes settings in one SharedPreferences file named
 * "stylephoto". Login id, key, expiry day, email, login type, version numbers, push state and a
 * cover offset persist in that file. Other user fields and the coupon, cart and notice counters
 * are handed to GlobalStat instead. Most path builders only format strings and never create
 * folders, so initStorage should run before a file is written to one of them;
 * getCalendarCropTempPath is the only builder that makes its own folder.
 */
package com.alleno.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.motu.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UtilsMe {
	public static String getBannerImgLocalPath(int model, int size) {
		// The format has a space between the two numbers, so model 3 and size 2 give
		// "<DOWNLOAD_DIR>/banner_3 2.png".
		return String.format("%s/banner_%d %d.png", GlobalConst.DOWNLOAD_DIR, model, size);
	}

	public static String getAccessoryImgLocalPath(int nTab) {
		return String.format("%s/accessory_%d.png", GlobalConst.DOWNLOAD_DIR, nTab);
	}

	public static String getCalendarSizeImgLocalPath(String sizeNo) {
		return String.format("%s/calendarbanner%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}

	public static String getCaseSizeImgLocalPath(String sizeNo) {
		return String.format("%s/casebanner%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}

	public static String getSimpleBookTemplateImgLocalPath(String sizeNo) {
		return String.format("%s/simplebook%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}

	public static String getDesignBookImgLocalPath(String sizeNo) {
		return String.format("%s/designbook%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}
	
	public static String getBunhalTemplateImgLocalPath(String sizeNo) {
		// This name and the one in getBunhalPhotoBookImgLocalPath differ only in the case of
		// "Template", so they name the same file only on a case-insensitive file system.
		return String.format("%s/photobook_Template%s.png", GlobalConst.ALBUM_BUNHAL_DOWNLOAD, sizeNo);
	}
	
	public static String getBunhalPhotoBookImgLocalPath(String sizeNo) {
		return String.format("%s/photobook_template%s.png", GlobalConst.ALBUM_BUNHAL_DOWNLOAD, sizeNo);
	}

	public static String getStickerImgLocalPath(String sizeNo) {
		return String.format("%s/sticker_image%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}

	public static String getSquareImgLocalPath(String sizeNo) {
		return String.format("%s/square_image%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}

	public static String getPolaroidImgLocalPath(String sizeNo) {
		return String.format("%s/polaroid_image%s.png", GlobalConst.DOWNLOAD_DIR, sizeNo);
	}

	public static String getSizeBannerImgLocalPath(int nPrintType) {
		return String.format("%s/banner_size_%d.png", GlobalConst.DOWNLOAD_DIR, nPrintType);
	}

	public static String getOptionImgLocalPath(int nPrintType) {
		return String.format("%s/option_%d.png", GlobalConst.DOWNLOAD_DIR, nPrintType);
	}

	/**
	 * The trailing underscore keeps this file apart from getOptionImgLocalPath: print type 4 gives
	 * "option_4_.png" here and "option_4.png" there.
	 */
	public static String getOptionImgLocalPath_1(int nPrintType) {
		return String.format("%s/option_%d_.png", GlobalConst.DOWNLOAD_DIR, nPrintType);
	}

	public static String getBookThemeImgLocalPath(int nThemeId) {
		return String.format("%s/theme_%d.png", GlobalConst.ALBUM_FLIP_THEME, nThemeId);
	}
	
	public static String getBookThemeIconLocalPath(int nThemeId) {
		return String.format("%s/theme_icon_%d.png", GlobalConst.ALBUM_FLIP_THEME, nThemeId);
	}

	public static String getTimeSaleImgLocalPath(int catenum) {
		return String.format("%s/timesale_%d.png", GlobalConst.DOWNLOAD_DIR, catenum);
	}

	public static String getAlbumPagePath(long albumId, int pageId) {
		// The cast to int keeps only the low 32 bits of the millisecond clock, so the stamp can be
		// negative, e.g. "album_12_3_-5000.jpg". Two calls within the same millisecond return the
		// same path.
		return String.format("%s/album_%s_%s_%s%s", GlobalConst.ALBUM_FLIP, String.valueOf(albumId), String.valueOf(pageId), String.valueOf((int)System.currentTimeMillis()), ".jpg");
	}

	public static String getAlbumArrangePagePath(long albumId, int pageId) {
		// Same as getAlbumPagePath with "_arrange" before the extension, e.g. album 12, page 3
		// gives "album_12_3_<stamp>_arrange.jpg", so the two pages do not overwrite each other.
		return String.format("%s/album_%s_%s_%s_%s%s", GlobalConst.ALBUM_FLIP, String.valueOf(albumId), String.valueOf(pageId), String.valueOf((int)System.currentTimeMillis()), "arrange", ".jpg");
	}
	
	public static String getAlbumTextImagePath()
	{
		// The file name is only the truncated millisecond stamp plus ".png", so names are unique
		// only between different milliseconds.
		return String.format("%s/%s%s", GlobalConst.ALBUM_FLIP, String.valueOf((int)System.currentTimeMillis()), ".png");
	}
	
	public static String getAlbumFilterRotateImagePath(int type) {
		String typestr = "rotate";
		// Only type 2 selects "filter"; every other value, including 0 and 1, gives "rotate".
		if (type == 2) {
			typestr = "filter";
		}
		return String.format("%s/%s_%s%s", GlobalConst.ALBUM_FLIP, typestr, String.valueOf((int)System.currentTimeMillis()), ".jpg");
	}
	
	public static String getCalendarCropTempPath(int nIndex) {
		String path = String.format("%s/%s.png", GlobalConst.CALENDARTEMP_DIR, String.valueOf(nIndex));
		// mkdir creates only the last folder level and its result is not checked, so the path is
		// returned whether or not the folder now exists.
		File dir = new File(GlobalConst.CALENDARTEMP_DIR);
		if (dir.exists() == false) {
			dir.mkdir();
		}

		return path;
	}
	
	public static String getBunHalPreviewPath(long bunhalId, int pagenum) {
		// The preview sits in a subfolder per bunhal id, e.g. id 7, page 2 gives
		// "<ALBUM_BUNHAL_PREVIEW>/7/preview2.png"; initStorage does not create that subfolder.
		return String.format("%s/%s/preview%s.png", GlobalConst.ALBUM_BUNHAL_PREVIEW, String.valueOf(bunhalId),
				String.valueOf(pagenum));
	}
	
	public static String getBunHalPageImgPathWithTime(String name) {
		// Unlike the album paths, this uses the full long millisecond value, then "_" and the
		// name, e.g. "pageImage<millis>_cover.png" for name "cover".
		return String.format("%s/pageImage%s.png", GlobalConst.ALBUM_BUNHAL_CACHE_DIR, String.valueOf(System.currentTimeMillis()) + "_" + name);
	}
	
	public static void deleteCachedFiles() {
		String path = String.format("%s", GlobalConst.ALBUM_BUNHAL_CACHE_DIR);
		File dir = new File(path);
		// A missing cache folder is left alone; otherwise only its contents are removed through
		// Utils.deleteFilesInDirectory.
		if (dir.exists() == false) {
		} else {
			Utils.deleteFilesInDirectory(dir);
		}
	}

	public static String getRealPrintImagePath(long cartlistid, String imgid) {
		// A cartlistid of 0 means the image has no cart entry, so imgid names the file; any other
		// id wins and imgid is ignored. For example, (0, "a1") gives "a1.png" and (42, "a1") gives
		// "42.png". The completed and mixed variants below make the same choice.
		if (cartlistid == 0)
			return String.format("%s/%s.png", GlobalConst.PRINTTEMP_DIR, imgid);
		else
			return String.format("%s/%s.png", GlobalConst.PRINTTEMP_DIR, String.valueOf(cartlistid));
	}

	public static String getPrintCompletedImagePath(long cartlistid, String imgid) {
		if (cartlistid == 0)
			return String.format("%s/%s_completed.jpg", GlobalConst.PRINTTEMP_DIR, imgid);
		else
			return String.format("%s/%s_completed.jpg", GlobalConst.PRINTTEMP_DIR, String.valueOf(cartlistid));
	}

	public static String getRealPrintImagePathMixed(long cartlistid, String imgid) {
		if (cartlistid == 0)
			return String.format("%s/%s_mixed.png", GlobalConst.PRINTTEMP_DIR, imgid);
		else
			return String.format("%s/%s_mixed.png", GlobalConst.PRINTTEMP_DIR, String.valueOf(cartlistid));
	}

	public static String getUboxLocalPath(String pid) {
		// Ubox photos use the bare pid, while the other services add a prefix, so ids from
		// different sources do not collide in this shared folder.
		return String.format("%s/%s.jpg", GlobalConst.ALBUM_UBOX_DIR, pid);
	}

	public static String getUboxLocalThumbPath(String pid) {
		// The thumbnail has the same name with a ".jpg_" extension, so the full image and its
		// thumbnail sit side by side.
		return String.format("%s/%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, pid);
	}

	public static String getTcloudLocalPath(String pid) {
		// The prefix goes straight before the id, so pid "p9" gives
		// "<ALBUM_UBOX_DIR>/tcloud_p9.jpg".
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR, PREFIX_TCLOUD, pid);
	}

	public static String getTcloudLocalThumbPath(String pid) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, PREFIX_TCLOUD, pid);
	}

	public static String getUcloudLocalPath(String pid) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR, PREFIX_UCLOUD, pid);
	}

	public static String getUcloudLocalThumbPath(String pid) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, PREFIX_UCLOUD, pid);
	}
	
	public static String getDropboxLocalPath(String pid) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR, PREFIX_DROPBOX, pid);
	}
	
	public static String getDropboxLocalThumbPath(String pid) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, PREFIX_DROPBOX, pid);
	}
	
	public static String getKakaostoryLocalPath(String pid) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR, PREFIX_KAKAOSTORY, pid);
	}
	
	public static String getKakaostoryLocalThumbPath(String pid) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, PREFIX_KAKAOSTORY, pid);
	}

	public static String getFacebookLocalPath(String pid) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR, PREFIX_FACEBOOK, pid);
	}

	public static String getFacebookLocalThumbPath(String pid) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, PREFIX_FACEBOOK, pid);
	}

	/**
	 * The prefixes below keep the cached files of each cloud or social source apart inside the one
	 * ALBUM_UBOX_DIR folder.
	 */
	public final static String PREFIX_TCLOUD = "tcloud_";
	public final static String PREFIX_UCLOUD = "ucloud_";
	public final static String PREFIX_DROPBOX = "dropbox_";
	public final static String PREFIX_KAKAOSTORY = "kakaostory_";
	public final static String PREFIX_FACEBOOK = "facebook_";
	
	public static String getMainPageFilePath(String sIntro) {
		return String.format("%s/%s.jpg", GlobalConst.PAGE_DIR, sIntro);
	}

	/**
	 * Each folder is made with mkdir, which creates only one level, and no result is checked. A
	 * folder whose parent does not yet exist is therefore skipped without an error.
	 */
	public static void initStorage() {
		// create cache folder
		File dir = null;
		dir = new File(GlobalConst.CACHE_DIR);
		// new File never returns null, so each of these checks comes down to whether the folder
		// exists.
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// create folder of download
		dir = new File(GlobalConst.DOWNLOAD_DIR);

		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		} else {
			// 파일 생성시간이 오래된 파일을 삭제한다.
			File[] files = dir.listFiles();
			// The cutoff is now minus seven days. A file last modified at day 10, 12:00 stays when
			// run at day 16, 12:00, and goes when run at day 18.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -7); // 7일 이전
			long oldtime = cal.getTimeInMillis();
			for (int i = 0; i < files.length; ++i) {
				// Subfolders are skipped, so only plain files are aged out and nested content is
				// kept.
				if (files[i].isFile() == false)
					continue;

				long lastmodtime = files[i].lastModified();
				if (lastmodtime >= oldtime)
					continue;
				files[i].delete();
			}
		}

		// create folder of printtemp
		dir = new File(GlobalConst.PRINTTEMP_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		} else {
			// Every plain file in the print temp folder is removed at each start, so the images
			// from getRealPrintImagePath and its variants do not survive a restart.
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile() == false)
					continue;
				files[i].delete();
			}
		}

		// create folder of phonecase
		dir = new File(GlobalConst.PHONECASE_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// printtemp
		dir = new File(GlobalConst.PRINTTEMP_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		} else {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile() == false)
					continue;
				files[i].delete();
			}
		}

		// CommonUtils folder
		dir = new File(CommonUtils.FOLDERNAME);
		// The CommonUtils library folder is created here along with the app's own folders.
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// skin folder
		dir = new File(GlobalConst.SKIN_DIR_FULL);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// bunhal folder
		dir = new File(GlobalConst.ALBUM_BUNHAL);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// bunhal skin folder
		dir = new File(GlobalConst.ALBUM_BUNHAL_SKIN);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// bunhal crop folder
		dir = new File(GlobalConst.ALBUM_BUNHAL_CROP);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// bunhal cache folder
		dir = new File(GlobalConst.ALBUM_BUNHAL_CACHE_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// bunhal preview folder
		dir = new File(GlobalConst.ALBUM_BUNHAL_PREVIEW);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// bunhal download folder
		dir = new File(GlobalConst.ALBUM_BUNHAL_DOWNLOAD);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// ubox folder
		dir = new File(GlobalConst.ALBUM_UBOX_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// page folder
		dir = new File(GlobalConst.PAGE_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// album folder
		dir = new File(GlobalConst.ALBUM_FLIP);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		// album theme folder
		dir = new File(GlobalConst.ALBUM_FLIP_THEME);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		// album skin folder
		dir = new File(GlobalConst.ALBUM_FLIP_SKIN);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		// album template folder
		dir = new File(GlobalConst.ALBUM_FLIP_TEMPLATE_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// collage folder
		dir = new File(GlobalConst.PRINT_COLLAGE_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// sticker frame folder
		dir = new File(GlobalConst.PRINT_STICKER_FRAME_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// frame folder
		dir = new File(GlobalConst.FRAME_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}

		// square pack folder
		dir = new File(GlobalConst.PRINT_SQUARE_PACK_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// gift pack folder
		dir = new File(GlobalConst.PRINT_GIFT_PACK_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// polaroid pack folder
		dir = new File(GlobalConst.PRINT_POLARIOD_PACK_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
		
		// calendar folder
		dir = new File(GlobalConst.PRINT_CALENDAR_DIR);
		if (dir == null || dir.exists() == false) {
			dir.mkdir();
		}
	}

	// for preference
	public static void setUCameraFileStr(Context context, String fileStr) {
		final String PRE_NAME = "stylephoto";
		// Mode 0 is Context.MODE_PRIVATE. Every accessor in this class opens the same "stylephoto"
		// file, so all keys share one namespace.
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putString("ucamera_select_images", fileStr);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here and in the other setters.
		Ed.commit();
	}
	
	public static String getUCameraFileStr(Context context) {
		String sel = "";
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		sel = hPref.getString("ucamera_select_images", "");
		return sel;
	}	

	public static void setPushReceiveState(Context context, int state) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putInt("push_receive_state", state);
		Ed.commit();
	}

	public static int getPushReceiveState(Context context) {
		int val = 1;
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		// Push receiving counts as on (1) until a state has been stored.
		val = hPref.getInt("push_receive_state", 1);
		return val;
	}

	// 메인 액티비티 시작 상태 저장, 복원
	public static void setMainActivityStart(Context context, boolean state) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putBoolean("main_activity_state", state);
		Ed.commit();
	}

	public static boolean getMainActivityStart(Context context) {
		boolean val = false;
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		val = hPref.getBoolean("main_activity_state", false);
		return val;
	}

	public static void setUserInfo(Context context, int what, String str) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		// Codes 0, 1, 2 and 5 map to id, key, expiry day and email. Any other code writes nothing,
		// but the empty commit still runs.
		if (what == 0) {
			Ed.putString("key_user_id_", str);
		} else if (what == 1) {
			Ed.putString("key_user_key_", str);
		} else if (what == 2) {
			Ed.putString("key_user_exp_day_", str);
		} else if (what == 5) {
			Ed.putString("key_email_", str);
		}

		Ed.commit();
	}

	public static String getUserInfo(Context context, int what) {
		String strId = "";
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		// Uses the same code mapping as setUserInfo; an unknown code or a missing key returns "".
		if (what == 0) {
			strId = hPref.getString("key_user_id_", "");
		} else if (what == 1) {
			strId = hPref.getString("key_user_key_", "");
		} else if (what == 2) {
			strId = hPref.getString("key_user_exp_day_", "");
		} else if (what == 5) {
			strId = hPref.getString("key_email_", "");
		}
		return strId;
	}

	public static void setUserLoginType(Context context, int ltype) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putInt("key_user_logintype_", ltype);
		Ed.commit();
	}

	public static int getUserLoginType(Context context) {
		int ltype = 0;
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		// Login type 0 is both the default and the value that deleteUserInfo writes when it clears
		// the user.
		ltype = hPref.getInt("key_user_logintype_", 0); 
		return ltype;
	}

	public static void setUserAutoLogin(Context context, boolean bval) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putBoolean("ubox_login_auto_", bval);
		Ed.commit();
	}

	public static boolean getUserAutoLogin(Context context) {
		boolean bval = false;
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		// When the key was never stored, auto-login counts as on; the false initial value is
		// always overwritten.
		bval = hPref.getBoolean("ubox_login_auto_", true);
		return bval;
	}

	public static String getCurrentVersion(Context context) {
		String versionnum = "";
		try {
			// The installed package's versionName is preferred. The stored "key_current_version"
			// is read only if this lookup throws, with "1.0" as the last fallback.
			versionnum = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			final String PRE_NAME = "stylephoto";
			SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
			versionnum = hPref.getString("key_current_version", "1.0");
		}

		return versionnum;
	}

	public static void setCurrentVersion(Context context, String versionnum) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putString("key_current_version", versionnum);
		Ed.commit();
	}

	public static boolean checkIfExpired(Context context) {
		String expday = UtilsMe.getUserExpDay(context);
		String curday = "";
		try {
			Calendar calendar = Calendar.getInstance();
			// yyyyMMdd has a fixed width and puts the most significant unit first, so the string
			// comparison below orders the dates correctly.
			@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			curday = sdf1.format(calendar.getTime());
		} catch (Exception endex) {
		}

		// The expiry day itself already counts as expired, since equal strings give 0. With no
		// stored day, expday is "", and any formatted date compares at or above it, so the result
		// is true. If formatting had failed, curday stays "" and only an empty expday counts as
		// expired.
		if (curday.compareTo(expday) >= 0)
			return true;

		return false;
	}

	public static void setMarketVersion(Context context, String versionnum) {
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		SharedPreferences.Editor Ed = hPref.edit();
		Ed.putString("key_market_version", versionnum);
		Ed.commit();
	}

	public static String getMarketVersion(Context context) {
		// The installed version is the fallback, so before any market version is stored, the two
		// compare equal.
		String vernum = UtilsMe.getCurrentVersion(context);
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		vernum = hPref.getString("key_market_version", vernum);
		return vernum;
	}

	// 사용가능한 쿠폰의 수
	public static int getCouponCount() {
		// The coupon, cart and notice counters live on static GlobalStat fields, not in the
		// preferences file, and these accessors add no logic.
		return GlobalStat.COUPON_COUNT;
	}

	public static void setCouponCount(int val) {
		GlobalStat.COUPON_COUNT = val;
	}

	public static String getCouponInfo() {
		return GlobalStat.COUPON_INFO;
	}

	public static void setCouponInfo(String val) {
		GlobalStat.COUPON_INFO = val;
	}

	// 새로운 장바구니 수
	public static int getNewCartCount() {
		return GlobalStat.CARTLIST_COUNT;
	}

	public static void setNewCartCount(int val) {
		GlobalStat.CARTLIST_COUNT = val;
	}

	// 새로운 공지사항의 개수
	public static int getNoticeCount() {
		return GlobalStat.NOTICE_COUNT;
	}

	public static void setNoticeCount(int val) {
		GlobalStat.NOTICE_COUNT = val;
	}

	public static void setUserID(Context context, String strId) {
		// The id is stored under code 0 of setUserInfo; the key, expiry day and email wrappers
		// below use codes 1, 2 and 5.
		UtilsMe.setUserInfo(context, 0, strId);
	}

	public static String getUserID(Context context) {
		return UtilsMe.getUserInfo(context, 0);
	}
 
	public static void setUserKey(Context context, String strId) {
		UtilsMe.setUserInfo(context, 1, strId);
	}

	public static String getUserKey(Context context) {
		return UtilsMe.getUserInfo(context, 1);
	}

	public static void setUserExpDay(Context context, String strId) {
		UtilsMe.setUserInfo(context, 2, strId);
	}

	public static String getUserExpDay(Context context) {
		return UtilsMe.getUserInfo(context, 2);
	}

	public static void setUserName(Context context, String strId) {
		// Name, nickname, mobile, point, address and the other profile fields go to the GlobalStat
		// instance rather than the preferences file.
		GlobalStat.getInstance().setUsername(strId);
	}

	public static String getUserName(Context context) {
		return GlobalStat.getInstance().getUsername();
	}

	public static void setUserEmail(Context context, String strId) {
		UtilsMe.setUserInfo(context, 5, strId);
	}

	public static String getUserEmail(Context context) {
		return UtilsMe.getUserInfo(context, 5);
	}

	public static void setUserNickname(Context context, String strId) {
		GlobalStat.getInstance().setUsernickname(strId);
	}

	public static String getUserNickname(Context context) {
		return GlobalStat.getInstance().getUsernickname();
	}

	public static void setUserMobile(Context context, String strId) {
		GlobalStat.getInstance().setUsermobile(strId);
	}

	public static String getUserMobile(Context context) {
		return GlobalStat.getInstance().getUsermobile();
	}

	public static void setUserPoint(Context context, String strId) {
		GlobalStat.getInstance().setUserpoint(strId);
	}

	public static String getUserPoint(Context context) {
		return GlobalStat.getInstance().getUserpoint();
	}

	public static void setUserMclassimg(Context context, String strId) {
		GlobalStat.getInstance().setUsermclassimg(strId);
	}

	public static String getUserMclassimg(Context context) {
		return GlobalStat.getInstance().getUsermclassimg();
	}

	public static void setUserJtype(Context context, String strId) {
		GlobalStat.getInstance().setUserjtype(strId);
	}

	public static String getUserJtype(Context context) {
		return GlobalStat.getInstance().getUserjtype();
	}

	public static void setUserMClass(Context context, String strId) {
		GlobalStat.getInstance().setUsermclass(strId);
	}

	public static String getUserMClass(Context context) {
		return GlobalStat.getInstance().getUsermclass();
	}
	
	public static void setUserZipcode(Context context, String strId) {
		GlobalStat.getInstance().setUserzipcode(strId);
	}

	public static String getUserZipcode(Context context) {
		return GlobalStat.getInstance().getUserzipcode();
	}
	
	public static void setUserAddr(Context context, String strId) {
		GlobalStat.getInstance().setUseraddr(strId);
	}

	public static String getUserAddr(Context context) {
		return GlobalStat.getInstance().getUseraddr();
	}
	
	public static void setUserAddrdetail(Context context, String strId) {
		GlobalStat.getInstance().setUseraddrdetail(strId);
	}

	public static String getUserAddrdetail(Context context) {
		return GlobalStat.getInstance().getUseraddrdetail();
	}
	
	public static void setUserBirthday(Context context, String strId) {
		GlobalStat.getInstance().setUserbirthday(strId);
	}

	public static String getUserBirthday(Context context) {
		return GlobalStat.getInstance().getUserbirthday();
	}
	
	public static void setUserBirthgb(Context context, String strId) {
		GlobalStat.getInstance().setUserbirthgb(strId);
	}

	public static String getUserBirthgb(Context context) {
		return GlobalStat.getInstance().getUserbirthgb();
	}
	
	public static void setUserSmsgb(Context context, String strId) {
		GlobalStat.getInstance().setUsersmsgb(strId);
	}

	public static String getUserSmsgb(Context context) {
		return GlobalStat.getInstance().getUsersmsgb();
	}
	
	public static void setUserEmailrecgb(Context context, String strId) {
		GlobalStat.getInstance().setUseremailrecgb(strId);
	}

	public static String getUserEmailrecgb(Context context) {
		return GlobalStat.getInstance().getUseremailrecgb();
	}

	public static void deleteUserInfo(Context context) {
		// The stored login type, id, key and expiry day are blanked with separate commits. Code 3
		// matches no key in setUserInfo, so that call only commits, and the email stored under
		// code 5 stays in the preferences file.
		UtilsMe.setUserLoginType(context, 0);
		UtilsMe.setUserInfo(context, 0, "");
		UtilsMe.setUserInfo(context, 1, "");
		UtilsMe.setUserInfo(context, 2, "");
		UtilsMe.setUserInfo(context, 3, "");
		GlobalStat.getInstance().setUsername("");
		GlobalStat.getInstance().setUsermobile("");
		// Only GlobalStat's email is blanked here, not the preferences key read by getUserEmail.
		GlobalStat.getInstance().setUseremail("");
		GlobalStat.getInstance().setUserpoint("");
		GlobalStat.getInstance().setUsermclass("");
		
		GlobalStat.getInstance().setUserpwd("");
		GlobalStat.getInstance().setUsernickname("");
		GlobalStat.getInstance().setUserzipcode("");
		GlobalStat.getInstance().setUseraddr("");
		GlobalStat.getInstance().setUseraddrdetail("");
		GlobalStat.getInstance().setUserbirthday("");
		GlobalStat.getInstance().setUsersmsgb("");
		
		UtilsMe.setNewCartCount(0);
		UtilsMe.setNoticeCount(0);
		UtilsMe.setCouponCount(0);
		// The point was blanked to "" above and ends up as "0" after this call.
		UtilsMe.setUserPoint(context, "0");
	}

	public static void deleteUserIdPw(Context context) {
		// Only the in-memory email is cleared; the stored id, key and email remain in the
		// preferences file.
		GlobalStat.getInstance().setUseremail("");
	}
	
	public static void setCoverStartX(Context context, int nOffset) {
		// A negative offset is ignored and the previously stored value stays; write errors are
		// printed and not rethrown.
		if (nOffset < 0)
			return;
		
		try {
			final String PRE_NAME = "stylephoto";
			SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
			SharedPreferences.Editor Ed = hPref.edit();
			Ed.putInt("cover_start_x", nOffset);
			Ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getCoverStartX(Context context) {
		int nOffset = 89;
		final String PRE_NAME = "stylephoto";
		SharedPreferences hPref = context.getSharedPreferences(PRE_NAME, 0);
		// The offset is 89 until one is stored; the local initial value is always replaced by this
		// read.
		nOffset = hPref.getInt("cover_start_x", 89);
		return nOffset;
	}
}
