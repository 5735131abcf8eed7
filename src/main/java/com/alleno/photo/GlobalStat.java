/*
 * A process-wide store reached through getInstance once onCreate has run. onCreate also installs
 * the default uncaught-exception handler and initialises the image loader with its default
 * configuration. Most server lists are decoded anew on each read, but the time-sale list is
 * decoded once when it is set. The flipbook theme list is parsed with org.json instead of Gson.
 * Flipbook slot layouts and page kinds are parsed from XML assets on every request, and the
 * calendar cover positions are also written to shared preferences.
 */
package com.alleno.photo;

import android.app.Application;
import android.content.Context;
import android.util.Xml;

import com.alleno.photo.album.item.AlbumImageItem;
import com.alleno.photo.flipbook.item.AlbumCoverInfo;
import com.alleno.photo.flipbook.item.AlbumSizeInfo;
import com.alleno.photo.flipbook.item.TemplateConfPageInfoItem;
import com.alleno.photo.flipbook.item.TemplateConfPageItem;
import com.alleno.photo.flipbook.item.ThemeInfo;
import com.alleno.photo.item.Event_Item;
import com.alleno.photo.phonecase.PhoneCaseInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The application object: holds the session key, the signed-in user's profile, and the product
 * lists the server sends. Lists are kept as the JSON the screens hand over and are read back with
 * Gson, so every getter returns fresh objects and every setter replaces the stored list.
 */
public class GlobalStat extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application object exists.
	 */
	private static GlobalStat m_instance;

	/**
	 * Public static values shared across screens, starting at zero or empty. Nothing in this class
	 * updates them.
	 */
	public static int COUPON_COUNT = 0;
	public static String COUPON_INFO = "";
	public static int CARTLIST_COUNT = 0;
	public static int NOTICE_COUNT = 0;
	public static PhoneCaseInfo mPhoneCaseInfoParam;

	/** Drawable ids of the phone-case editor's stickers: the first built-in set (CommonUtils.STICKER_SET_COUNT[0]). */
	public int[] mSticker = new int[] { R.drawable.sticker_0, R.drawable.sticker_1 };
	/**
	 * Created empty. This class never fills or reads it.
	 */
	public ArrayList<Event_Item> m_EventList = new ArrayList<Event_Item>();

	/**
	 * A live object held by reference. The Bunhal book choice is stored separately as JSON in
	 * m_strBunhalSelectPhotoBookInfo.
	 */
	public SelectPhotoBookInfo selectPhotoInfo = new SelectPhotoBookInfo();
	public String m_strBunhalSelectPhotoBookInfo = null;
	public String m_strSimpleBookSelectedInfo = null;

	/**
	 * Empty until setSessionKey. The getter returns whatever was last set, null included.
	 */
	private String m_strSessionKey = "";

	/**
	 * Profile fields start empty and are replaced one by one through the setters below. Some of
	 * them have setters but no getters here.
	 */
	private String m_strUsername = "";
	private String m_strUseremail = "";
	private String m_strUserpwd = "";
	private String m_strUsermobile = "";
	/**
	 * Points start as the text "0", not as a number.
	 */
	private String m_strUserpoint = "0";
	private String m_strUsermclass = "";
	private String m_strUsermclassimg = "";
	private String m_strUserjtype = "";
	private String m_strUsernickname = "";
	private String m_strUserzipcode = "";
	private String m_strUseraddr = "";
	private String m_strUseraddrdetail = "";
	private String m_strUserbirthday = "";
	private String m_strUserbirthgb = "";
	private String m_strUsersmsgb = "";
	private String m_strUseremailrecgb = "";
	private String m_strNonAccountName = "";
	private String m_strNonAccountEmail = "";

	/**
	 * Each list starts as the JSON text "[]", so its getter yields an empty list before any server
	 * data is set.
	 */
	private String m_strPrintSizeInfo = "[]";
	private String m_strPrintPolaroidSizeInfo = "[]";
	private String m_strPrintSqaureSizeInfo = "[]";
	private String m_strPrintCollageSizeInfo = "[]";
	private String m_strPolaroidTemplates = "[]";
	private String m_strGrayPolaroidTemplates = "[]";
	private String m_strStickerInfo = "[]";
	private String m_strFrameOptions = "[]";
	private String m_strFrameSizeList = "[]";
	private String m_strSimpleBookInfo = "[]";
	private String m_strDesignBookInfo = "[]";
	private String m_strCalendarInfo = "[]";
	/**
	 * Null until setCalendarCoverPos is called. getLandCalendarData returns null while it stays
	 * null.
	 */
	private String m_strCalendarCoverPos = null;
	/**
	 * Held and returned as raw text; this class never decodes it.
	 */
	private String m_strPhoneCaseMenuInfo = "";
	private String m_strBunHalTemplateListInfo = "[]";
	/**
	 * A stored count set on its own; it is not derived from the template list.
	 */
	private int m_nBunhalTemplatePageCount = 0;
	private boolean m_bDesignTemplateHaveP_Epilog = false;
	private boolean m_bCaseGuidShow = false;
	/**
	 * While this is null, getFlipBookInfo yields an empty object, so the flipbook getters give
	 * empty lists and zero pages.
	 */
	private String m_strFlipBookThemeInfo = null;
	/**
	 * Unlike the other lists, this one is held already decoded and is replaced whole by
	 * setTimeSaleInfo.
	 */
	private ArrayList<TimeSaleInfo> m_lstTimeSale = new ArrayList<TimeSaleInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		m_instance = this;
		// Installed at process start, so uncaught exceptions on threads without their own handler
		// reach DefaultExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		// The shared image loader must be initialised before screens load images; here that
		// happens once per process.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static GlobalStat getInstance() {
		return m_instance;
	}

	/**
	 * Any Gson failure, such as malformed JSON, and a null result both end in an empty list, so
	 * the list getters built on it never return null.
	 */
	private static <T> ArrayList<T> fromJson(String json, Type type) {
		ArrayList<T> list = null;
		try {
			list = new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list != null ? list : new ArrayList<T>();
	}

	// ---- session and user ----

	public String getSessionKey() { return m_strSessionKey; }
	public void setSessionKey(String key) { m_strSessionKey = key; }

	public String getUsername() { return m_strUsername; }
	public void setUsername(String val) { m_strUsername = val; }
	public void setUseremail(String val) { m_strUseremail = val; }
	public void setUserpwd(String val) { m_strUserpwd = val; }
	public String getUsermobile() { return m_strUsermobile; }
	public void setUsermobile(String val) { m_strUsermobile = val; }
	public String getUserpoint() { return m_strUserpoint; }
	public void setUserpoint(String val) { m_strUserpoint = val; }
	public String getUsermclass() { return m_strUsermclass; }
	public void setUsermclass(String val) { m_strUsermclass = val; }
	public String getUsermclassimg() { return m_strUsermclassimg; }
	public void setUsermclassimg(String val) { m_strUsermclassimg = val; }
	public String getUserjtype() { return m_strUserjtype; }
	public void setUserjtype(String val) { m_strUserjtype = val; }
	public String getUsernickname() { return m_strUsernickname; }
	public void setUsernickname(String val) { m_strUsernickname = val; }
	public String getUserzipcode() { return m_strUserzipcode; }
	public void setUserzipcode(String val) { m_strUserzipcode = val; }
	public String getUseraddr() { return m_strUseraddr; }
	public void setUseraddr(String val) { m_strUseraddr = val; }
	public String getUseraddrdetail() { return m_strUseraddrdetail; }
	public void setUseraddrdetail(String val) { m_strUseraddrdetail = val; }
	public String getUserbirthday() { return m_strUserbirthday; }
	public void setUserbirthday(String val) { m_strUserbirthday = val; }
	public String getUserbirthgb() { return m_strUserbirthgb; }
	public void setUserbirthgb(String val) { m_strUserbirthgb = val; }
	public String getUsersmsgb() { return m_strUsersmsgb; }
	public void setUsersmsgb(String val) { m_strUsersmsgb = val; }
	public String getUseremailrecgb() { return m_strUseremailrecgb; }
	public void setUseremailrecgb(String val) { m_strUseremailrecgb = val; }
	public void setNonAccountName(String val) { m_strNonAccountName = val; }
	public void setNonAccountEmail(String val) { m_strNonAccountEmail = val; }

	// ---- prints ----

	public void setPrintSizeInfo(String json) { m_strPrintSizeInfo = json; }
	/**
	 * Decoded again on every call. Because of that, the by-size-id lookup decodes the whole list
	 * to find a single entry.
	 */
	public ArrayList<PrintSizeInfo> getPrintSizeInfo() { return PrintSizeInfo.parse(m_strPrintSizeInfo); }
	/**
	 * Returns the first entry with that size id, or null when none matches.
	 */
	public PrintSizeInfo getPrintSizeInfoBySizeId(int sizeId) { return PrintSizeInfo.find(getPrintSizeInfo(), sizeId); }

	public void setPrintPolaroidSizeInfo(String json) { m_strPrintPolaroidSizeInfo = json; }
	public ArrayList<PrintSizeInfo> getPrintPolaroidSizeInfo() { return PrintSizeInfo.parse(m_strPrintPolaroidSizeInfo); }
	public PrintSizeInfo getPrintPolaroidSizeInfoBySizeId(int sizeId) { return PrintSizeInfo.find(getPrintPolaroidSizeInfo(), sizeId); }

	public void setPrintSqaureSizeInfo(String json) { m_strPrintSqaureSizeInfo = json; }
	public ArrayList<PrintSizeInfo> getPrintSqaureSizeInfo() { return PrintSizeInfo.parse(m_strPrintSqaureSizeInfo); }
	public PrintSizeInfo getPrintSqaureSizeInfoBySizeId(int sizeId) { return PrintSizeInfo.find(getPrintSqaureSizeInfo(), sizeId); }

	public void setPrintCollageSizeInfo(String json) { m_strPrintCollageSizeInfo = json; }

	public void setPolaroidTemplates(String json) { m_strPolaroidTemplates = json; }
	public ArrayList<PackInfo> getPolaroidTemplates() {
		// The anonymous TypeToken subclass carries the generic element type to Gson, which a plain
		// class literal would lose.
		return fromJson(m_strPolaroidTemplates, new TypeToken<ArrayList<PackInfo>>(){}.getType());
	}
	public void setGrayPolaroidTemplates(String json) { m_strGrayPolaroidTemplates = json; }
	public ArrayList<PackInfo> getGrayPolaroidTemplates() {
		return fromJson(m_strGrayPolaroidTemplates, new TypeToken<ArrayList<PackInfo>>(){}.getType());
	}

	public void setStickerInfo(String json) { m_strStickerInfo = json; }
	public ArrayList<StickerInfo> getStickerInfo() {
		return fromJson(m_strStickerInfo, new TypeToken<ArrayList<StickerInfo>>(){}.getType());
	}

	// ---- frames ----

	public void setFrameOptions(String json) { m_strFrameOptions = json; }
	public ArrayList<FrameOptionInfo> getFrameOptions() {
		return fromJson(m_strFrameOptions, new TypeToken<ArrayList<FrameOptionInfo>>(){}.getType());
	}
	public void setFrameSizeList(String json) { m_strFrameSizeList = json; }
	public ArrayList<FrameSizeInfo> getFrameSizeList() {
		return fromJson(m_strFrameSizeList, new TypeToken<ArrayList<FrameSizeInfo>>(){}.getType());
	}

	// ---- calendars ----

	public void setCalendarInfo(String json) { m_strCalendarInfo = json; }
	public ArrayList<CalendarInfo> getCalendarInfo() {
		return fromJson(m_strCalendarInfo, new TypeToken<ArrayList<CalendarInfo>>(){}.getType());
	}
	/**
	 * Searches a freshly decoded list and returns the first match, or null. Selection changes made
	 * on an earlier list are not seen.
	 */
	public CalendarInfo getCalendarInfoByCidx(int cidx) {
		for (CalendarInfo info : getCalendarInfo()) {
			if (info.cidx == cidx)
				return info;
		}
		return null;
	}

	/**
	 * Keeps the CalendarData.asp paramset; its images were saved under getCalendarSDCardFullPath.
	 * The calendar preview and its upload read it back from the CALENDAR_COVERPOS preference.
	 */
	public void setCalendarCoverPos(String json) {
		m_strCalendarCoverPos = json;
		// The in-memory copy is set before the preference write, so getLandCalendarData sees the
		// new value even if commit reports failure.
		getSharedPreferences("stylephoto", MODE_PRIVATE).edit().putString(GlobalConst.PREF_KEY_CALENDAR_COVERPOS, json).commit();
	}
	public LandCalendarData getLandCalendarData() {
		// Only the in-memory copy is read here. After a process restart it stays null until
		// setCalendarCoverPos is called again.
		if (m_strCalendarCoverPos == null)
			return null;
		try {
			// The keys cover, csx, csy, cex, cey and calendarinfo are required. getString and
			// getInt throw on a missing or mistyped value, and the catch below turns that into
			// null.
			JSONObject obj = new JSONObject(m_strCalendarCoverPos);
			LandCalendarData data = new LandCalendarData();
			data.coverImg = Utils.getCalendarSDCardFullPath(obj.getString("cover"));
			data.csx = obj.getInt("csx");
			data.csy = obj.getInt("csy");
			data.cex = obj.getInt("cex");
			data.cey = obj.getInt("cey");
			JSONArray arr = obj.getJSONArray("calendarinfo");
			// Adds one LandCalendarInfo per calendarinfo entry, in array order. A single bad entry
			// loses the whole result, not just that month.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject m = arr.getJSONObject(i);
				LandCalendarInfo info = new LandCalendarInfo();
				info.midx = m.getInt("midx");
				info.monthName = m.getString("monthnm");
				// Month images, like the cover, are stored as full paths built by
				// Utils.getCalendarSDCardFullPath.
				info.mImg = Utils.getCalendarSDCardFullPath(m.getString("img"));
				info.sx = m.getInt("sx");
				info.sy = m.getInt("sy");
				info.ex = m.getInt("ex");
				info.ey = m.getInt("ey");
				data.mcInfoList.add(info);
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- phone cases ----

	public void setPhoneCaseMenuInfo(String json) { m_strPhoneCaseMenuInfo = json; }
	/**
	 * Returns the raw menu text; callers decode it themselves.
	 */
	public String getPhoneCaseMenuStrInfo() { return m_strPhoneCaseMenuInfo; }
	public boolean getCaseGuidShow() { return m_bCaseGuidShow; }
	public void setCaseGuidShow(boolean show) { m_bCaseGuidShow = show; }

	// ---- time sales ----

	/** Keeps the timesaleinfo list of TimeSale.asp, in which getTimeSaleByTidx looks. */
	public void setTimeSaleInfo(String json) {
		// Decoded once at set time. A malformed list leaves the list empty, and every lookup then
		// returns null.
		m_lstTimeSale = fromJson(json, new TypeToken<ArrayList<TimeSaleInfo>>(){}.getType());
	}

	public TimeSaleInfo getTimeSaleByTidx(int tidx) {
		// Returns the first sale with that tidx, or null.
		for (TimeSaleInfo info : m_lstTimeSale) {
			if (info.tidx == tidx)
				return info;
		}
		return null;
	}

	// ---- photobooks ----

	public void setSimpleBookInfo(String json) { m_strSimpleBookInfo = json; }
	public ArrayList<SimpleBookInfo> getSimpleBookInfo() {
		return fromJson(m_strSimpleBookInfo, new TypeToken<ArrayList<SimpleBookInfo>>(){}.getType());
	}
	/**
	 * Searches a freshly decoded list and returns the first book with that pidx, or null.
	 */
	public SimpleBookInfo getSimpleBookInfoByPidx(int pidx) {
		for (SimpleBookInfo info : getSimpleBookInfo()) {
			if (info.pidx == pidx)
				return info;
		}
		return null;
	}

	public void setDesignBookInfo(String json) { m_strDesignBookInfo = json; }
	public ArrayList<DesignBookInfo> getDesignBookInfo() {
		return fromJson(m_strDesignBookInfo, new TypeToken<ArrayList<DesignBookInfo>>(){}.getType());
	}

	public boolean getDesignTemplateHaveP_Epilog() { return m_bDesignTemplateHaveP_Epilog; }
	public void setDesignTemplateHaveP_Epilog(boolean have) { m_bDesignTemplateHaveP_Epilog = have; }

	/** Stores the chosen book as JSON; false when it cannot be written. */
	public boolean setBunhalSelectBookInfo(SelectPhotoBookInfo info) {
		try {
			// Gson serialises the fields as they are now, and the object itself is not kept. Later
			// changes to info need another call.
			m_strBunhalSelectPhotoBookInfo = new Gson().toJson(info);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public SelectPhotoBookInfo getBunhalSelectBookInfo() {
		// Null until setBunhalSelectBookInfo has succeeded. Each call decodes a new object, so
		// edits to the returned object are not stored.
		if (m_strBunhalSelectPhotoBookInfo == null)
			return null;
		return new Gson().fromJson(m_strBunhalSelectPhotoBookInfo, SelectPhotoBookInfo.class);
	}

	public void setBunHalTemplateListInfo(String json) { m_strBunHalTemplateListInfo = json; }
	private ArrayList<BunhalPhotobookTemplate> getBunhalTemplateList() {
		return fromJson(m_strBunHalTemplateListInfo, new TypeToken<ArrayList<BunhalPhotobookTemplate>>(){}.getType());
	}
	/** The first template of the given type: cover, prol, epil or page. */
	public BunhalPhotobookTemplate getBunhalTemplateInfo(String type) {
		// type must not be null, since equals is called on it. Returns the first match in list
		// order.
		for (BunhalPhotobookTemplate t : getBunhalTemplateList()) {
			if (type.equals(t.type))
				return t;
		}
		return null;
	}
	public ArrayList<BunhalPhotobookTemplate> getBunhalTemplatePageList() {
		ArrayList<BunhalPhotobookTemplate> pages = new ArrayList<BunhalPhotobookTemplate>();
		for (BunhalPhotobookTemplate t : getBunhalTemplateList()) {
			// Constant-first equals means a template whose type is null is skipped instead of
			// failing.
			if ("page".equals(t.type))
				pages.add(t);
		}
		return pages;
	}
	public BunhalPhotobookTemplate getBunhalTemplatePageInfo(int index) {
		// Decodes and filters the whole list on every call. An index outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		return getBunhalTemplatePageList().get(index);
	}
	public int getBunhalTemplatePageCount() { return m_nBunhalTemplatePageCount; }
	public void setBunhalTemplatePageCount(int count) { m_nBunhalTemplatePageCount = count; }

	// ---- flipbooks ----

	/** Keeps the FPBookInfo.asp paramset: themeinfo, sizeinfo, coverinfo, basicpage, maxpage. */
	public void setFlipBookThemeInfo(String json) { m_strFlipBookThemeInfo = json; }

	private JSONObject getFlipBookInfo() {
		try {
			if (m_strFlipBookThemeInfo != null)
				return new JSONObject(m_strFlipBookThemeInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or malformed paramset gives an empty object, so every flipbook getter falls
		// back to an empty list or 0.
		return new JSONObject();
	}

	public ArrayList<ThemeInfo> getBookThemeList() {
		ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
		JSONArray arr = getFlipBookInfo().optJSONArray("themeinfo");
		// arr is null when themeinfo is missing or is not an array; the loop then adds nothing.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			ThemeInfo info = new ThemeInfo();
			// The JSON key idx maps to tidx, and img maps to imgUrl.
			info.tidx = obj.optInt("idx");
			info.imgUrl = obj.optString("img");
			list.add(info);
		}
		return list;
	}

	public ArrayList<AlbumSizeInfo> getBookSizeList() {
		// optString returns the stored array as its JSON text for Gson to decode, or "[]" when the
		// key is absent.
		return fromJson(getFlipBookInfo().optString("sizeinfo", "[]"), new TypeToken<ArrayList<AlbumSizeInfo>>(){}.getType());
	}

	public ArrayList<AlbumCoverInfo> getCoverSizeList() {
		return fromJson(getFlipBookInfo().optString("coverinfo", "[]"), new TypeToken<ArrayList<AlbumCoverInfo>>(){}.getType());
	}

	/**
	 * optInt yields 0 when the key is missing or not a number.
	 */
	public int getBookBasicPage() { return getFlipBookInfo().optInt("basicpage"); }
	public int getBookMaxPage() { return getFlipBookInfo().optInt("maxpage"); }

	/** Asset of the cover layouts of one theme for covers holding nKind photos. */
	public String getAlbumCoverTemplateXmlName(int nTheme, int nKind) {
		// For theme 1 with covers of 2 photos this gives flipbook/template/cover_1_2.xml.
		return String.format("flipbook/template/cover_%d_%d.xml", nTheme, nKind);
	}

	/** Asset of the page layouts of one theme for pages holding nKind photos. */
	public String getAlbumPageTemplateXmlName(int nTheme, int nKind) {
		// For theme 2 with pages of 3 photos this gives flipbook/template/page_2_3.xml.
		return String.format("flipbook/template/page_%d_%d.xml", nTheme, nKind);
	}

	/**
	 * The photo slots of layout nTemplateId in a template asset made of
	 * <template><image id x y w h/>...</template> elements; empty when the asset cannot be read.
	 */
	public ArrayList<AlbumImageItem> getAlbumTemplateList(Context context, String strAssetPath, int nTemplateId) {
		ArrayList<AlbumImageItem> list = new ArrayList<AlbumImageItem>();
		try {
			InputStream in = context.getAssets().open(strAssetPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Counts template start tags, beginning at -1 so the first template is number 0. Image
			// tags are kept only while the count equals nTemplateId. For example, nTemplateId 1
			// keeps the images after the second template tag, up to the third.
			int nTemplate = -1;
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				// Only start tags matter. End tags and text are skipped, so templates are told
				// apart by order alone.
				if (ev != XmlPullParser.START_TAG)
					continue;
				if (parser.getName().equals("template")) {
					nTemplate++;
				} else if (parser.getName().equals("image") && nTemplate == nTemplateId) {
					AlbumImageItem item = new AlbumImageItem();
					// All five attributes must be integers. A missing or bad one throws, the catch
					// logs it, and the method returns the slots read before it.
					item.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					item.x = Integer.parseInt(parser.getAttributeValue(null, "x"));
					item.y = Integer.parseInt(parser.getAttributeValue(null, "y"));
					item.w = Integer.parseInt(parser.getAttributeValue(null, "w"));
					item.h = Integer.parseInt(parser.getAttributeValue(null, "h"));
					list.add(item);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The page kinds of the given type ("cover" or "page") in the asset flipbook/template/conf.xml,
	 * made of <page type width height sx sy ex ey contentsx contentex templatecount/> elements.
	 */
	private ArrayList<XmlConfPage> readTemplateConf(Context context, String strType) {
		ArrayList<XmlConfPage> list = new ArrayList<XmlConfPage>();
		// The conf asset is parsed again on every call; nothing is cached.
		try {
			InputStream in = context.getAssets().open("flipbook/template/conf.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				// A page element counts only when its type attribute equals strType. A missing
				// type attribute simply fails the match.
				if (ev == XmlPullParser.START_TAG && parser.getName().equals("page")
						&& strType.equals(parser.getAttributeValue(null, "type"))) {
					XmlConfPage page = new XmlConfPage();
					page.info.width = attrInt(parser, "width");
					page.info.height = attrInt(parser, "height");
					page.info.sx = attrInt(parser, "sx");
					page.info.sy = attrInt(parser, "sy");
					page.info.ex = attrInt(parser, "ex");
					page.info.ey = attrInt(parser, "ey");
					page.info.contentSX = attrInt(parser, "contentsx");
					page.info.contentEX = attrInt(parser, "contentex");
					// templatecount goes to the list item; the size and area attributes go to
					// info.
					page.item.templateCount = attrInt(parser, "templatecount");
					list.add(page);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A missing attribute reads as 0. A non-numeric one throws NumberFormatException, which
	 * readTemplateConf catches, keeping the pages read before it.
	 */
	private static int attrInt(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * Pairs the two results of one page element, so both public getters below draw on the same
	 * parse.
	 */
	private static class XmlConfPage {
		TemplateConfPageInfoItem info = new TemplateConfPageInfoItem();
		TemplateConfPageItem item = new TemplateConfPageItem();
	}

	/** Size and content area of page kind nIndex of the type; null when there is none. */
	public TemplateConfPageInfoItem getTemplateConfPageInfo(Context context, int nIndex, String strType) {
		// nIndex counts only pages of strType, in file order. An index at or past that count gives
		// null.
		ArrayList<XmlConfPage> pages = readTemplateConf(context, strType);
		return nIndex < pages.size() ? pages.get(nIndex).info : null;
	}

	public ArrayList<TemplateConfPageItem> getTemplateConfPageListByType(Context context, String strType) {
		ArrayList<TemplateConfPageItem> list = new ArrayList<TemplateConfPageItem>();
		for (XmlConfPage page : readTemplateConf(context, strType))
			list.add(page.item);
		return list;
	}

	// ---- value types; field names are the server's JSON keys ----

	public static class PrintSizeInfo {
		/**
		 * SerializedName maps the JSON key sizeid to this field; the other annotated fields map
		 * their keys the same way.
		 */
		@com.google.gson.annotations.SerializedName("sizeid")
		public int m_nSizeId;
		@com.google.gson.annotations.SerializedName("size")
		public String m_strSize = "";
		/**
		 * The price is kept as the server's text, not as a number.
		 */
		@com.google.gson.annotations.SerializedName("price")
		public String m_lPrice = "0";
		@com.google.gson.annotations.SerializedName("resolution")
		public String m_strResolution = "";

		static ArrayList<PrintSizeInfo> parse(String json) {
			return fromJson(json, new TypeToken<ArrayList<PrintSizeInfo>>(){}.getType());
		}

		static PrintSizeInfo find(List<PrintSizeInfo> list, int sizeId) {
			for (PrintSizeInfo info : list) {
				if (info.m_nSizeId == sizeId)
					return info;
			}
			return null;
		}

		/** The two sides of the print in inches, shorter first, from a size such as "4x6". */
		public float[] getSizeAspects() {
			float[] aspects = new float[] { 1f, 1f };
			try {
				// Lower-casing lets "4X6" split like "4x6". If the text has no x or a part does
				// not parse, the sides not yet parsed keep their default of 1.
				String[] parts = m_strSize.toLowerCase().split("x");
				aspects[0] = Float.parseFloat(parts[0].trim());
				aspects[1] = Float.parseFloat(parts[1].trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sorting short side first lets getDpi pair it with the photo's short side whatever
			// order the size text uses; "6x4" becomes {4, 6}.
			if (aspects[0] > aspects[1]) {
				float t = aspects[0];
				aspects[0] = aspects[1];
				aspects[1] = t;
			}
			return aspects;
		}

		/** Pixels per inch that a photo of width x height gives on this print size. */
		private float getDpi(int width, int height) {
			float[] aspects = getSizeAspects();
			int shortSide = Math.min(width, height);
			int longSide = Math.max(width, height);
			// The smaller ratio limits the print. A 1200x1800 photo on 4x6 gives min(1200/4,
			// 1800/6) = min(300, 300) = 300.
			return Math.min(shortSide / aspects[0], longSide / aspects[1]);
		}

		public String getQualityString(int width, int height) {
			float dpi = getDpi(width, height);
			// Three bands: 200 and up, 120 up to 200, and below 120. getQualityColor uses the same
			// thresholds, so the label and the colour always agree; a dpi of 300 takes the first
			// of each.
			if (dpi >= 200)
				return "화질 좋음";
			if (dpi >= 120)
				return "화질 보통";
			return "화질 나쁨";
		}

		public int getQualityColor(int width, int height) {
			float dpi = getDpi(width, height);
			if (dpi >= 200)
				return 0xFF2E7D32;
			if (dpi >= 120)
				return 0xFFEF6C00;
			return 0xFFD32F2F;
		}
	}

	/**
	 * The field names are the JSON keys. Gson fills them directly even though they are
	 * package-private.
	 */
	public static class PackInfo {
		String lstimg = "";
		String orgimg = "";
		String thimg = "";

		public String getLstimg() { return lstimg; }
		public void setLstimg(String val) { lstimg = val; }
		public String getOrgimg() { return orgimg; }
		public void setOrgimg(String val) { orgimg = val; }
		public String getThimg() { return thimg; }
		public void setThimg(String val) { thimg = val; }
	}

	/**
	 * Read-only from outside; only Gson sets the values.
	 */
	public static class ImagePosInfo {
		int x, y, w, h;

		public int getX() { return x; }
		public int getY() { return y; }
		public int getW() { return w; }
		public int getH() { return h; }
	}

	public static class StickerInfo {
		String lstimg = "";
		String orgimg = "";
		String thimg = "";
		/**
		 * imgcnt and imgposinfo have getters but no setters, so only decoding fills them.
		 */
		int imgcnt;
		ArrayList<ImagePosInfo> imgposinfo = new ArrayList<ImagePosInfo>();

		public String getLstimg() { return lstimg; }
		public void setLstimg(String val) { lstimg = val; }
		public String getOrgimg() { return orgimg; }
		public void setOrgimg(String val) { orgimg = val; }
		public String getThimg() { return thimg; }
		public void setThimg(String val) { thimg = val; }
		public int getImgcnt() { return imgcnt; }
		public ArrayList<ImagePosInfo> getImgposinfo() { return imgposinfo; }
	}

	public static class FrameOptionInfo {
		String opt = "";
		String optimg = "";
		String optimg1 = "";
		String left = "";
		String top = "";
		String width = "";
		String height = "";
		String left1 = "";
		String top1 = "";
		String width1 = "";
		String height1 = "";

		public String getOpt() { return opt; }
		public String getOptimg() { return optimg; }
		public String getOptimg1() { return optimg1; }
		public String getLeft() { return left; }
		public String getTop() { return top; }
		public String getWidth() { return width; }
		public String getHeight() { return height; }
		public String getLeft1() { return left1; }
		public String getTop1() { return top1; }
		public String getWidth1() { return width1; }
		public String getHeight1() { return height1; }

		/**
		 * toString returns opt, so a list widget that shows items by toString shows the option
		 * name.
		 */
		@Override
		public String toString() { return opt; }
	}

	/**
	 * One frame product inside a FrameSizeInfo; prices are kept as text.
	 */
	public static class FrameInfo {
		int pidx;
		String prdnm = "";
		String price = "0";
		String discountprice = "0";
		String listimg = "";
		int reviewcnt;

		public int getPidx() { return pidx; }
		public String getPrdnm() { return prdnm; }
		public String getPrice() { return price; }
		public String getDiscountprice() { return discountprice; }
		public String getListimg() { return listimg; }
		public int getReviewcnt() { return reviewcnt; }
	}

	public static class FrameSizeInfo {
		String size = "";
		ArrayList<FrameInfo> frameinfo = new ArrayList<FrameInfo>();

		public String getSize() { return size; }
		public ArrayList<FrameInfo> getFrameinfo() { return frameinfo; }
	}

	public static class CalendarInfo {
		int cidx;
		String calnm = "";
		int calyear;
		int calmonth;
		String listimg = "";
		int totalcnt;
		/**
		 * False after decoding unless the JSON has a selected key. Because getCalendarInfo decodes
		 * a new list each time, a value set through setSelected is lost on the next call.
		 */
		boolean selected;

		public int getCidx() { return cidx; }
		public String getCalnm() { return calnm; }
		public int getCalyear() { return calyear; }
		public int getCalmonth() { return calmonth; }
		public String getListimg() { return listimg; }
		public void setListimg(String val) { listimg = val; }
		public int getTotalcnt() { return totalcnt; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean val) { selected = val; }
	}

	public static class LandCalendarInfo {
		/**
		 * The positions are public and are set directly by getLandCalendarData; the other fields
		 * have getters only.
		 */
		public int sx, sy, ex, ey;
		int midx;
		String monthName = "";
		String mImg = "";

		public int getMidx() { return midx; }
		public String getMonthName() { return monthName; }
		public String getmImg() { return mImg; }
	}

	public static class LandCalendarData {
		/**
		 * The cover image area, taken from the keys csx, csy, cex and cey.
		 */
		public int csx, csy, cex, cey;
		String coverImg = "";
		ArrayList<LandCalendarInfo> mcInfoList = new ArrayList<LandCalendarInfo>();

		public String getCoverImg() { return coverImg; }
		public ArrayList<LandCalendarInfo> getMcInfoList() { return mcInfoList; }
	}

	public static class TimeSaleInfo {
		int tidx;
		int pidx;
		int groupcode;
		int category;
		int sizeid;
		int salecount;
		String prdnm = "";
		String price = "0";
		String discountprice = "0";
		/**
		 * Sale dates are kept as the server's text; nothing here parses them.
		 */
		String sdate = "";
		String edate = "";
		String contenturl = "";

		public int getTidx() { return tidx; }
		public int getPidx() { return pidx; }
		public int getGroupcode() { return groupcode; }
		public int getCategory() { return category; }
		public int getSizeid() { return sizeid; }
		public int getSalecount() { return salecount; }
		public String getPrdnm() { return prdnm; }
		public String getPrice() { return price; }
		public String getDiscountprice() { return discountprice; }
		public String getSdate() { return sdate; }
		public String getEdate() { return edate; }
		public String getContenturl() { return contenturl; }
	}

	public static class BookCoverInfo {
		String covernm = "";
		int price;
		int addprice;

		public String getCovernm() { return covernm; }
		public int getPrice() { return price; }
		public int getAddprice() { return addprice; }
	}

	public static class SMSampleImgInfo {
		String ptype = "";
		String imgurl = "";

		public String getPtype() { return ptype; }
		public String getImgurl() { return imgurl; }
	}

	/** One size of a simple book with its covers. */
	public static class SMSizeInfo {
		String sizenm = "";
		ArrayList<BookCoverInfo> coverinfo = new ArrayList<BookCoverInfo>();

		public String getSizenm() { return sizenm; }
		public ArrayList<BookCoverInfo> getCoverinfo() { return coverinfo; }
	}

	/** The sample images of one size of a simple book. */
	public static class SMSampleInfo {
		String sizenm = "";
		ArrayList<SMSampleImgInfo> imginfo = new ArrayList<SMSampleImgInfo>();

		public String getSizenm() { return sizenm; }
		public ArrayList<SMSampleImgInfo> getImginfo() { return imginfo; }
	}

	public static class SimpleBookInfo {
		int pidx;
		String prdname = "";
		int price;
		int minpage;
		int maxpage;
		String cover = "";
		String prdimg1 = "";
		String prdimg2 = "";
		String prdimg3 = "";
		String prdimg4 = "";
		String prologue = "";
		String epilogue = "";
		/**
		 * Corner coordinates of the content area, decoded from keys of the same names.
		 */
		int startx, starty, endx, endy;
		ArrayList<SMSizeInfo> sizeinfo = new ArrayList<SMSizeInfo>();
		ArrayList<SMSampleInfo> sampleinfo = new ArrayList<SMSampleInfo>();
		/**
		 * As with CalendarInfo, a value set through setSelected lasts only as long as this decoded
		 * object.
		 */
		boolean selected;

		public int getPidx() { return pidx; }
		public String getPrdname() { return prdname; }
		public int getPrice() { return price; }
		public int getMinpage() { return minpage; }
		public int getMaxpage() { return maxpage; }
		public String getCover() { return cover; }
		public void setCover(String val) { cover = val; }
		public String getPrdimg1() { return prdimg1; }
		public void setPrdimg1(String val) { prdimg1 = val; }
		public String getPrdimg2() { return prdimg2; }
		public void setPrdimg2(String val) { prdimg2 = val; }
		public String getPrdimg3() { return prdimg3; }
		public void setPrdimg3(String val) { prdimg3 = val; }
		public String getPrdimg4() { return prdimg4; }
		public void setPrdimg4(String val) { prdimg4 = val; }
		public String getPrologue() { return prologue; }
		public void setPrologue(String val) { prologue = val; }
		public String getEpilogue() { return epilogue; }
		public void setEpilogue(String val) { epilogue = val; }
		public int getStartx() { return startx; }
		public int getStarty() { return starty; }
		public int getEndx() { return endx; }
		public int getEndy() { return endy; }
		public ArrayList<SMSizeInfo> getSizeinfo() { return sizeinfo; }
		public ArrayList<SMSampleInfo> getSampleinfo() { return sampleinfo; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean val) { selected = val; }
	}

	public static class DesignBookPageInfo {
		String img = "";

		public String getImg() { return img; }
		public void setImg(String val) { img = val; }
	}

	public static class DesignBookInfo {
		int pidx;
		String prdnm = "";
		String list = "";
		String coverback = "";
		String prologue = "";
		String epilogue = "";
		ArrayList<DesignBookPageInfo> page = new ArrayList<DesignBookPageInfo>();
		/**
		 * Local selection state, lost when the list is decoded again.
		 */
		boolean selected;

		public int getPidx() { return pidx; }
		public String getPrdnm() { return prdnm; }
		public String getList() { return list; }
		public void setList(String val) { list = val; }
		public String getCoverback() { return coverback; }
		public void setCoverback(String val) { coverback = val; }
		public String getPrologue() { return prologue; }
		public void setPrologue(String val) { prologue = val; }
		public String getEpilogue() { return epilogue; }
		public void setEpilogue(String val) { epilogue = val; }
		public ArrayList<DesignBookPageInfo> getPage() { return page; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean val) { selected = val; }
	}

	/** One image slot of a template page: keys imgnum, sx, sy, ex, ey. */
	public static class TemplatePagePosInfo {
		int imgnum;
		int sx, sy, ex, ey;

		public int getImgNum() { return imgnum; }
		public int getX() { return sx; }
		public int getY() { return sy; }
		/**
		 * Width and height come from the two corners: sx 10 with ex 110 gives a width of 100. An
		 * ex below sx gives a negative size.
		 */
		public int getW() { return ex - sx; }
		public int getH() { return ey - sy; }
	}

	public static class BunhalPhotobookTemplate {
		String type = "";
		String code = "";
		String img = "";
		String imgPath = "";
		String imgback = "";
		String imgBackPath = "";
		int imgcnt;
		/**
		 * Slots of this template, read with TemplatePagePosInfo's corner-based width and height.
		 */
		ArrayList<TemplatePagePosInfo> posinfo = new ArrayList<TemplatePagePosInfo>();

		public String getType() { return type; }
		public String getCode() { return code; }
		public String getImg() { return img; }
		public String getImgPath() { return imgPath; }
		public String getImgBack() { return imgback; }
		public String getImgBackPath() { return imgBackPath; }
		public int getImgCnt() { return imgcnt; }
		public ArrayList<TemplatePagePosInfo> getPagePosList() { return posinfo; }
	}

	public static class SelectPhotoBookInfo {
		/**
		 * Both start at -1 and have no setters here; callers assign the public fields directly.
		 */
		public long databaseId = -1;
		public long mainId = -1;
		public String size = "";
		public int price;
		public int addPrice;
		public String code = "";
		public String albumName = "";
		public long albumId;
		public int width;
		public int height;
		public int minPage;
		public int maxPage;
		public int addPage;
		public int pIdx;
		public boolean glossary;
		public int category;
		public String cover = "";
		/**
		 * Like every field here it is public, but skinPath has no accessor.
		 */
		public String skinPath = "";

		public String getSize() { return size; }
		public void setSize(String val) { size = val; }
		public int getPrice() { return price; }
		public void setPrice(int val) { price = val; }
		public int getAddPrice() { return addPrice; }
		public void setAddPrice(int val) { addPrice = val; }
		public String getCode() { return code; }
		public void setCode(String val) { code = val; }
		public String getAlbumName() { return albumName; }
		public void setAlbumName(String val) { albumName = val; }
		public long getAlbumId() { return albumId; }
		public void setAlbumId(long val) { albumId = val; }
		public int getWidth() { return width; }
		public void setWidth(int val) { width = val; }
		public int getHeight() { return height; }
		public void setHeight(int val) { height = val; }
		public int getMinPage() { return minPage; }
		public void setMinPage(int val) { minPage = val; }
		public int getMaxPage() { return maxPage; }
		public void setMaxPage(int val) { maxPage = val; }
		public int getAddPage() { return addPage; }
		public void setAddPage(int val) { addPage = val; }
		public int getPidx() { return pIdx; }
		public void setPidx(int val) { pIdx = val; }
		public boolean isGlossary() { return glossary; }
		public void setGlossary(boolean val) { glossary = val; }
		public int getCategory() { return category; }
		public void setCategory(int val) { category = val; }
		public String getCover() { return cover; }
		public void setCover(String val) { cover = val; }
	}
}
