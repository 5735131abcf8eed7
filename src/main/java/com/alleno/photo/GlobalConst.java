/*
 * Holds the app-wide constants as static fields of a single class with no methods: storage paths,
 * server endpoints, intent and preference key names, numeric codes for screens, tabs and options,
 * dialog texts and layout numbers. Other code reads these fields directly, so the class acts as
 * shared configuration rather than as an object with behaviour. Storage paths are fixed once, at
 * class initialization, from the external storage directory. Endpoints are string concatenations
 * of one base server address or of a separate domain constant. A few fields are non-final or are
 * arrays, so they are process-wide mutable state that any code can change and every reader then
 * sees.
 */
package com.alleno.photo;

import android.os.Environment;

/**
 * Every member is static, and no constructor is declared, so the implicit public constructor makes
 * instances that carry no state; code reads the fields through the class name.
 */
public class GlobalConst {
	
	/**
	 * FONT_PACKAGE and UBOX_PACKAGE_NAME are static but not final, so any code may reassign them
	 * at run time and every later reader sees the new value; being non-constant, they are read
	 * each time rather than fixed into the classes that use them.
	 */
	public static String FONT_PACKAGE = "com.inity.lguplusprint.flipbook.fontpack";
	public static String UBOX_PACKAGE_NAME = "lg.uplusbox";

	/**
	 * ROOT_DIR is computed once, during class initialization, by asking Environment for the
	 * external storage directory; every path built on it is frozen at that moment, and since it
	 * comes from a method call, none of these paths are compile-time constants.
	 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * CACHE_DIR is one dot-prefixed folder under ROOT_DIR, and every *_DIR declared after it nests
	 * inside it; for example PAGE_DIR resolves to ROOT_DIR + "/.stylephoto/page". These constants
	 * only name paths; nothing in this class creates the folders.
	 */
	public static final String CACHE_DIR = ROOT_DIR + "/.stylephoto";
	public static final String PAGE_DIR = CACHE_DIR + "/page";
	public static final String DOWNLOAD_DIR = CACHE_DIR + "/download";	
	public static final String PRINTTEMP_DIR  = CACHE_DIR + "/printtemp";
	public static final String PHONECASE_DIR = CACHE_DIR + "/phonecase";
	public static final String ALBUM_UBOX_DIR = CACHE_DIR + "/album_ubox";

	/**
	 * LARGE_FILE_TEMP is a single fixed file name inside PRINTTEMP_DIR, so any two pieces of code
	 * that write it at the same time are writing the very same file.
	 */
	public static final String LARGE_FILE_TEMP = PRINTTEMP_DIR + "/largefile_temp.jpg";
	/**
	 * EVENT_POPUP_HEADER and EVENT_POPUP_BODY are not folders but file-name stems placed directly
	 * in CACHE_DIR; each value ends at an underscore with no extension.
	 */
	public static final String EVENT_POPUP_HEADER = CACHE_DIR + "/event_header_";
	public static final String EVENT_POPUP_BODY = CACHE_DIR + "/event_body_";
	public static final String CALENDARTEMP_DIR  = CACHE_DIR + "/calendarTemp";
	
	/**
	 * UIL_CACHE is itself dot-prefixed and lives inside the dot-prefixed CACHE_DIR, giving
	 * ROOT_DIR + "/.stylephoto/.cache".
	 */
	public static final String UIL_CACHE = CACHE_DIR + "/.cache";	
	public static final String PRINT_COLLAGE_DIR = CACHE_DIR + "/collage";
	public static final String FRAME_DIR = CACHE_DIR + "/frame";		
	
	public static final String PRINT_STICKER_FRAME_DIR = CACHE_DIR + "/sticker";
	public static final String PRINT_SQUARE_PACK_DIR = CACHE_DIR + "/square";
	public static final String PRINT_GIFT_PACK_DIR = CACHE_DIR + "/gift";
	public static final String PRINT_POLARIOD_PACK_DIR = CACHE_DIR + "/polariod";	
	public static final String PRINT_CALENDAR_DIR = CACHE_DIR + "/calendar";
	
	/**
	 * ALBUM_BUNHAL is the root of its own subtree: the crop, skin, cache, preview and download
	 * paths below are each built from it, so changing this one value moves all five with it.
	 */
	public static final String ALBUM_BUNHAL = CACHE_DIR + "/albumBunhal";
	public static final String ALBUM_BUNHAL_CROP = ALBUM_BUNHAL + "/crop";
	public static final String ALBUM_BUNHAL_SKIN = ALBUM_BUNHAL + "/skin";
	public static final String ALBUM_BUNHAL_CACHE_DIR = ALBUM_BUNHAL + "/cache";
	public static final String ALBUM_BUNHAL_PREVIEW = ALBUM_BUNHAL + "/preview";
	public static final String ALBUM_BUNHAL_DOWNLOAD = ALBUM_BUNHAL + "/download";

	/**
	 * ALBUM_FLIP works the same way for its skin, theme and template paths, each built by
	 * appending to it.
	 */
	public static final String ALBUM_FLIP = CACHE_DIR + "/flipbook";
	public static final String ALBUM_FLIP_SKIN = ALBUM_FLIP + "/skin";
	public static final String ALBUM_FLIP_THEME = ALBUM_FLIP + "/theme";
	public static final String ALBUM_FLIP_TEMPLATE_DIR =  ALBUM_FLIP + "/template";
	/**
	 * TEXTBACK_COLOR_CNT is a non-final array of 15 int values whose first entry is 0; both the
	 * reference and each element can be changed by any code, and because the array is shared, such
	 * a change is seen by every reader for the rest of the process.
	 */
	public static int [] TEXTBACK_COLOR_CNT =  new int[] {0, -1, -16777216, -11280965
		, -12599067, -6501294, -61295, -61193, -2486017, -15696897, -15673857, 
		-6640, -22512, -7991041, -4934476};

	/**
	 * THUMB_EXT holds the same text as FILE_EXT followed by THUMBNAIL_SUFFIX (".png" + "_" gives
	 * ".png_"), but it is written as its own literal, so editing FILE_EXT or THUMBNAIL_SUFFIX does
	 * not change THUMB_EXT.
	 */
	public static final String THUMB_EXT = ".png_";
	public static final String THUMBNAIL_SUFFIX = "_";
	public static final String FILE_EXT = ".png";
	public static final String PREF_KEY_ALBUMS_BUNHAL = "key_album_bunhal";
	public static final String PREF_KEY_ALBUMS_ADVANCE = "key_album_advance";
	
	/**
	 * The IMG_SIZE_ ladder starts at 0 and then doubles from 64 up to 2048; the PHOTO_SIZE_
	 * constants further down repeat the same values but skip 64.
	 */
	public static final int IMG_SIZE_0 =0;
	public static final int IMG_SIZE_64 = 64;
	public static final int IMG_SIZE_128 = 128;
	public static final int IMG_SIZE_256 = 256;
	public static final int IMG_SIZE_512 = 512;
	public static final int IMG_SIZE_1024 = 1024;
	public static final int IMG_SIZE_2048= 2048;
	
	
	/**
	 * The WHERE_ codes are 35 distinct consecutive values from 1 to 35, and none is 0. ACTION_ and
	 * TAB_ codes reuse some of the same numbers (WHERE_CALENDAR_SIZE and ACTION_CALENDAR are both
	 * 20, for instance), so a bare int can only be read correctly when the code knows which family
	 * it came from.
	 */
	public static final int WHERE_FRAME = 1;
	public static final int WHERE_ACCESSORY_MAIN = 2;
	public static final int WHERE_ACCESSORY_SUB = 3;
	public static final int WHERE_PRINT_SIZE = 4;
	public static final int WHERE_PRINT_POLARIOD_SIZE = 5;
	public static final int WHERE_PRINT_SQUARE_SIZE = 6;
	public static final int WHERE_PRINT_SETTING = 7;
	public static final int WHERE_PRINT_POLARIOD_SETTING = 8;
	public static final int WHERE_PRINT_SQUARE_SETTING = 9;
	public static final int WHERE_PRINT_IDENTIFICATION = 10;
	public static final int WHERE_SQUARE_PACK= 11;
	public static final int WHERE_SQUARE_SETTING = 12;
	public static final int WHERE_POLARIOD_PACK= 13;
	public static final int WHERE_POLARIOD_SETTING = 14;
	public static final int WHERE_PRINT_STICKER_FRAME= 15;
	public static final int WHERE_PRINT_STICKER_SETTING=16;
	public static final int WHERE_FIRST_COLLAGE = 17;
	public static final int WHERE_COLLAGE = 18;
	public static final int WHERE_FRAME_SETTING =19;
	public static final int WHERE_FRAME_CHANGE_IMAGE =20;
	public static final int WHERE_ALBUM = 21;
	public static final int WHERE_SIMPLE_BOOK = 22;
	public static final int WHERE_ORDER_HISTORY = 23;
	public static final int WHERE_CALENDAR_SIZE = 24;
	public static final int WHERE_PAY = 25;
	public static final int WHERE_CART_LIST = 26;
	public static final int WHERE_ORDER_DETAIL = 27;
	public static final int WHERE_FLIP_BOOK = 28;
	public static final int WHERE_FLIP_BOOK_ADD_PAGE = 29;
	public static final int WHERE_ORDER =30;
	public static final int WHERE_GIFT_PACK = 31;
	public static final int WHERE_GIFT_PACK_SETTING=32;
	public static final int WHERE_MCALENDAR= 33;
	public static final int WHERE_CALENDAR= 34;
	public static final int WHERE_CASE= 35;
	
	
	
	/**
	 * The INFO_ codes run 1 to 5 without gaps.
	 */
	public static final int INFO_PRINT = 1;
	public static final int INFO_PRICE = 2;
	public static final int INFO_CENTER = 3;
	public static final int INFO_ALBUM_PRODUCT = 4;
	public static final int INFO_CALENDAR_PRODUCT = 5;	
	
	/**
	 * The DATABASE_TYPE_ values are 1, 2 and 3 and then jump to 11 and 12, so they are not
	 * contiguous and cannot serve as positions in a five-element array.
	 */
	public static final int DATABASE_TYPE_PRINT= 1;
	public static final int DATABASE_TYPE_IDENTIFICATION= 2;
	public static final int DATABASE_TYPE_COLLAGE = 3;
	public static final int DATABASE_TYPE_SIMPLEBOOK = 11;
	public static final int DATABASE_TYPE_DESIGNBOOK = 12;
	/**
	 * DATABASE_VERSION and DATABASE_NAME are plain constants; DATABASE_NAME carries no file
	 * extension of its own.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME ="fdiplus_database";
	

	public static final String GCM_PROJECT_NUMBER ="YOUR_GCM_PROJECT_NUMBER";
	
	/**
	 * The product TAB_ codes count up from 0.
	 */
	public static final int TAB_PHOTOPRINT = 0;
	public static final int TAB_PHOTOBOOK = 1;	
	public static final int TAB_PHONECASE = 2;
	public static final int TAB_PHOTOFRAME = 3;
	public static final int TAB_CALENDAR = 4;
	public static final int TAB_ACCESSORY = 5;
	public static final int TAB_EVENT = 6;
	public static final int TAB_SIMPLE_PHOTOBOOK = 6;
	public static final int TAB_DESIGN_PHOTOBOOK = 7; 
	public static final int TAB_FLIP_BOOK=8;
	/**
	 * The size tabs restart at 0 and run to 4, so they share numbers with the product tabs:
	 * TAB_4x6 equals TAB_PHOTOPRINT, and TAB_6x6 equals TAB_PHONECASE, both 2.
	 */
	public static final int TAB_4x6 = 0;
	public static final int TAB_5x7=1;
	
	public static final int TAB_6x6 = 2;
	public static final int TAB_8x8 =3;
	
	public static final int TAB_8x10 = 4;
	
	/**
	 * SERVER_ADDR ends in a slash, and every endpoint built from it, directly or through
	 * URL_API_BASE, appends a name with no leading slash, so the parts join into one clean path;
	 * adding or dropping that trailing slash changes every such URL. All of these are constant
	 * expressions of literals, so classes that use them hold the finished text and pick up an edit
	 * here only after they are rebuilt.
	 */
	public static final String SERVER_ADDR = "https://app.printshop.example:8443/";
	/**
	 * URL_API_BASE, the "API2/" path, is the base for most endpoints below; URL_API_BASE_ONE
	 * points at the "API/" path instead.
	 */
	public static final String URL_API_BASE = SERVER_ADDR + "API2/";	//V2 API URL
	public static final String URL_API_BASE_ONE = SERVER_ADDR + "API/";
	public static final String URL_MAIN = SERVER_ADDR + "main/index.asp";

	/**
	 * URL_SEND_PUSHID, URL_PUSH_REGISTER_CHECK and URL_CHECK_VERION are complete literals on a
	 * separate host, each with its own port and plain http, and none is built from SERVER_ADDR, so
	 * changing SERVER_ADDR leaves all three untouched.
	 */
	public static final String URL_SEND_PUSHID = "http://203.0.113.10:7777/regkey_new.php";

	public static final String URL_PUSH_REGISTER_CHECK = "http://203.0.113.10:7777/check_register_gcm.php";

	
	/**
	 * URL_PERSONALINFO and URL_GUID_INFO end in the same "PersonalInfo.asp" name under
	 * URL_API_BASE, so they resolve to the same address, yet each is its own literal; if that
	 * endpoint moves, both fields need the edit.
	 */
	public static final String URL_PERSONALINFO = URL_API_BASE + "PersonalInfo.asp";	//개인정보수집동의 페이지

	public static final String URL_VERSION = URL_API_BASE + "Version.asp";

	public static final String URL_TIME_SALE = URL_API_BASE + "TimeSale.asp";
	public static final String URL_CART_COUNT = URL_API_BASE + "MyCartCnt.asp";
	public static final String URL_FAQ = URL_API_BASE + "FAQ.asp";
	public static final String URL_NOTICE_LIST = URL_API_BASE + "Notice.asp";

	/**
	 * URL_MAIN_PRD_DETAIL, URL_TAB_TO_EVENT and URL_PAYMENT are joined onto SERVER_ADDR directly
	 * rather than onto URL_API_BASE, so they point outside the "API2/" path.
	 */
	public static final String URL_MAIN_PRD_DETAIL = SERVER_ADDR + "Main/PrdDetail.asp";
	public static final String URL_TAB_TO_EVENT = SERVER_ADDR + "Event/EventList.asp";

	public static final String URL_EVENT_LIST= URL_API_BASE + "EventList.asp";		//이벤트 리스트 페이지
	public static final String URL_PHONE_CASE_LIST = URL_API_BASE + "PhoneCaseList.asp";

	public static final String URL_PLUS_LIST = URL_API_BASE + "PlusList.asp";
	public static final String URL_PLUS_TO_CART = URL_API_BASE + "PlusToCart.asp";

	public static final String URL_MYPOINT = URL_API_BASE + "MyPoint.asp";	//포인트조회페이지
	public static final String URL_USAGE_POLICY = URL_API_BASE + "AccessTerms.asp";	//이용약관페이지

	public static final String URL_ORDER_LIST = URL_API_BASE + "MyOrderList.asp";	//주문내역 리스트 페이지
	public static final String URL_QUESTION_LIST = URL_API_BASE + "QNA.asp";

	public static final String URL_GET_ORDER= URL_API_BASE + "Order.asp";
	public static final String URL_MYREVIEW_LIST = URL_API_BASE +  "MyReviewList.asp";
	public static final String URL_MYREVIEW_WRITE_LIST = URL_API_BASE + "MyReviewWriteList.asp";

	public static final String URL_REVIEW_LIST = URL_API_BASE + "ReviewList.asp";
	public static final String URL_REVIEW_WRITE = URL_API_BASE + "ReviewWrite.asp";
	public static final String URL_PAYMENT = SERVER_ADDR + "Order2/Payment.asp";

	public static final String URL_SHOP_LIST = URL_API_BASE + "ShopList.asp";
	public static final String URL_SHOP_DETAIL = URL_API_BASE + "ShopDetail.asp";
	public static final String URL_SHOP_TO_CART = URL_API_BASE + "ShopToCart.asp";

	public static final String URL_STICKER_LIST = URL_API_BASE + "StickerList.asp";

	public static final String URL_COUPON_LIST = URL_API_BASE + "CouponList.asp";

	public static final String URL_USERIDCHECK = URL_API_BASE + "UserIdCheck.asp";
	public static final String URL_CALENDAR_LIST = URL_API_BASE + "CalendarList.asp";
	
	public static final String URL_PUSHCOUPON_SEND = URL_API_BASE + "PushCouponSend.asp";

	public static final String URL_SIGNUP = URL_API_BASE + "MJoinOK.asp";	//회원가입
	/**
	 * The tab-aligned block keeps its existing notes; the spacing does not affect the values,
	 * which are built exactly like the other URL_API_BASE endpoints.
	 */
	public static final String	URL_LOGIN					=	URL_API_BASE + "LoginOK.asp";							// 로그인(기본)
	public static final String	URL_ZERO_BANNER			=	URL_API_BASE + "Banner.asp";								// zero배너
	public static final String	URL_LOG 					= 	URL_API_BASE + "Log.asp";									// 로그

	public static final String URL_POPUP = URL_API_BASE + "Popup.asp";

	public static final String URL_PRINT_CALENDAR = URL_API_BASE + "Calendar.asp";

	public static final String	URL_PRINT_SIZE_INFO 		= 	URL_API_BASE + "SizeInfo.asp";						//  규격정보
	public static final String	URL_PRINT_TO_CART		=	URL_API_BASE + "PrintToCart.asp";					//  일반인화등록   
	
	public static final String URL_LOGIN_NAVER  = URL_API_BASE + "Naver.Member.asp";//네이버 로그인부분

	public static final String URL_REISSUE = URL_API_BASE + "UserIdReissue.asp";
	public static final String URL_REMOVE_ACCOUNT = URL_API_BASE + "MemberLeave.asp";

	public static final String URL_CHANGE_PASSWORD = URL_API_BASE + "MemberPwdModify.asp";

	public static final String URL_CHANGE_USERINFO = URL_API_BASE + "MemberModify.asp";

	public static final String URL_RECOVER_PASSWORD = URL_API_BASE + "UserPwdFind.asp";

	public static final String URL_ACCESSORY_LIST = URL_API_BASE + "ShopMain.asp";

	
	public static final String URL_PRD_LIST = URL_API_BASE + "PrdMain.asp";
	
	public static final String URL_MYREVIEW_CHANGE = URL_API_BASE + "ReviewUpdate.asp";
	
	public static final String URL_MYREVIEW_DELETE = URL_API_BASE + "MyReviewDel.asp";
	
	public static final String URL_QUESTION_WRITE = URL_API_BASE + "QNARegOk.asp";
	
	public static final String URL_QUESTION_DETAIL = URL_API_BASE + "QNADetail.asp";
	public static final String URL_CART_LIST = URL_API_BASE + "CartList.asp";
	public static final String URL_CART_CNT_UPDATE = URL_API_BASE + "CartOrdCntUpdate.asp";
	
	public static final String URL_INFO_PRINT	  = URL_API_BASE + "InfoPrint.asp";
	public static final String URL_INFO_COST	  = URL_API_BASE + "InfoCost.asp";
	public static final String URL_INFO_CENTER	  = URL_API_BASE + "InfoCenter.asp";
	
	public static final String URL_CART_DETAIL = URL_API_BASE + "CartDetail.asp";
	public static final String URL_CART_DEL = URL_API_BASE + "CartDel.asp";
	
	public static final String URL_PRD_DETAIL = URL_API_BASE + "PRDDetail.asp";
	public static final String URL_GUID_INFO = URL_API_BASE + "PersonalInfo.asp";
	public static final String URL_CART_TO_ORDER = URL_API_BASE + "CartToOrder.asp";

	public static final String URL_ORDER_SEND = URL_API_BASE + "OrderSend.asp";
	public static final String URL_ORDER_CANCEL = URL_API_BASE + "MyOrderCancel.asp";
	public static final String URL_ORDER_DETAIL = URL_API_BASE + "MyOrderDetail.asp";
	public static final String URL_ORDER_DETAIL_MORE = URL_API_BASE + "MyOrderGoodsDetail.asp";
	public static final String URL_BOOK_LIST = URL_API_BASE + "BookList.asp";
	public static final String URL_BOOK_DETAIL_LIST = URL_API_BASE + "BookDetailList.asp";
	
	public static final String URL_COUPON_REG = URL_API_BASE + "CouponRegOk.asp";
	public static final String URL_USABLE_COUPON_LIST = URL_API_BASE + "MyUsableCouponList.asp";
	
	public static final String URL_MEMBERINFO = URL_API_BASE + "MemberInfo.asp";
	public static final String URL_SESSION_KEY = URL_API_BASE + "SessionKey.asp";
	
	/**
	 * URL_SIZE_INFO produces the same text as URL_PRINT_SIZE_INFO but is held in a separate field,
	 * so changing one does not change the other.
	 */
	public  final static String URL_SIZE_INFO = URL_API_BASE+"SizeInfo.asp";
	
	public  final static String URL_FRAME_DETAIL = URL_API_BASE + "FrameDetail.asp";
	
	public  final static String URL_FRAME_LIST = URL_API_BASE + "FrameList.asp";


	public  final static String URL_CALENDAR_DETAIL = URL_API_BASE+ "CalendarDetail.asp";

	
	/**
	 * Most product flows have an upload endpoint, an upload-end endpoint and a to-cart endpoint
	 * built with the same name pattern, as here for the calendar and below for frames, ID prints,
	 * MCalendar, gift, collage, sticker, square, square pack, polaroid pack and polaroid. Plain
	 * prints pair PrintUpload and PrintUploadEnd with URL_PRINT_TO_CART declared further up, while
	 * the phone case has upload and to-cart endpoints but no upload-end one.
	 */
	public  final static String URL_CALENDAR_UPLOAD = URL_API_BASE+ "CalendarUpload.asp";
	public  final static String URL_CALENDAR_UPLOAD_END = URL_API_BASE+ "CalendarUploadEnd.asp";

	
	public  final static String URL_CALENDAR_TO_CART= URL_API_BASE+ "CalendarToCart.asp";


	/**
	 * The FP book endpoints follow a different pattern: template info, save and upload, with its
	 * to-cart endpoint declared later as URL_ALBUM_FP_TO_CART.
	 */
	public  final static String URL_FLIP_BOOK_TEMPLATE = URL_API_BASE+ "FPBookInfo.asp";

	public  final static String URL_FLIP_BOOK_SAVE = URL_API_BASE+ "FPBookSave.asp";
	
	public  final static String URL_FLIP_BOOK_UPLOAD = URL_API_BASE+ "FPBookUpload.asp";

	public  final static String URL_DESIGN_BOOK_LIST = URL_API_BASE+"DSBookList.asp";
	
	public  final static String URL_DESIGN_BOOK_DETAIL = URL_API_BASE+"DSBookDetail.asp";
	
	public  final static String URL_DESIGN_BOOK_TEMPLATE = URL_API_BASE+"DSBookTemplate.asp";
	
	
	/**
	 * Simple and design books each get an upload endpoint, an upload-end endpoint and, further
	 * down, a to-cart endpoint, with SMBook and DSBook name prefixes keeping the two sets apart.
	 */
	public  final static String URL_ALBUM_SIMPLE_UPLOAD = URL_API_BASE+"SMBookUpload.asp";
	
	public  final static String URL_ALBUM_DESIGN_UPLOAD = URL_API_BASE+"DSBookUpload.asp";
	
	public  final static String URL_ALBUM_SIMPLE_UPLOAD_END = URL_API_BASE+"SMBookUploadEnd.asp";
	
	public  final static String URL_ALBUM_DESIGN_UPLOAD_END = URL_API_BASE+"DSBookUploadEnd.asp";
	
	public  final static String URL_ALBUM_TEMPLATE_ADD_PG_IMPORT_INFO = URL_API_BASE +"AlbumListAddPg.asp";
	
	public  final static String URL_ALBUM_PRINT_UPLOAD_ADD_PG = URL_API_BASE +"AlbumUploadAddPg.asp";

	
	public  final static String URL_ALBUM_PRODUCT_INFO = URL_API_BASE+"InfoAlbum.asp";

	public  final static String URL_SIMPLE_BOOK_LIST = URL_API_BASE + "SMBookList.asp";

	/**
	 * URL_CASE_LIST is written as SERVER_ADDR + "API/...", the same text URL_API_BASE_ONE +
	 * "PhoneCaseMain.asp" would give, while the other phone-case endpoints sit under URL_API_BASE.
	 */
	public  final static String URL_CASE_LIST = SERVER_ADDR + "API/PhoneCaseMain.asp";
	
	public  final static String URL_CASE_MODEL_LIST = URL_API_BASE + "PhoneCaseModel.asp";
	
	public  final static String URL_CASE_TO_CART= URL_API_BASE+"PhoneCaseToCart.asp";
	
	public  final static String URL_CASE_UPLOAD = URL_API_BASE+ "PhoneCaseUpload.asp";
	
	public  final static String URL_CALENDAR_DATA = URL_API_BASE + "CalendarData.asp";

	public  final static String URL_FRAME_UPLOAD_END = URL_API_BASE+"FrameUploadEnd.asp";
	
	public  final static String URL_FRAME_UPLOAD = URL_API_BASE+"FrameUpload.asp";
	
	public  final static String URL_FRAME_TO_CART = URL_API_BASE+"FrameToCart.asp";

	public  final static String URL_ALBUM_SIMPLE_TO_CART = URL_API_BASE+"SMBookToCart.asp";
	
	public  final static String URL_ALBUM_DESIGN_TO_CART = URL_API_BASE+"DSBookToCart.asp";
	
	public  final static String URL_ALBUM_FP_TO_CART = URL_API_BASE+"FPBookToCart.asp";
	
	public  final static String URL_PRINT_ID_UPLOAD_END = URL_API_BASE+"PrintIDUploadEnd.asp";

	public  final static String URL_PRINT_ID_UPLOAD = URL_API_BASE+"PrintIDUpload.asp";
	
	public  final static String URL_PRINT_ID_TO_CART = URL_API_BASE+"PrintIDToCart.asp";
	
	public  final static String URL_PRINT_MCALENDAR_UPLOAD_END = URL_API_BASE+"MCalendarUploadEnd.asp";

	public  final static String URL_PRINT_MCALENDAR_UPLOAD = URL_API_BASE+"MCalendarUpload.asp";
	
	public  final static String URL_PRINT_MCALENDAR_TO_CART = URL_API_BASE+"MCalendarToCart.asp";
	
	public  final static String URL_MCALENDAR_INFO = URL_API_BASE+"MCalendar.asp";

	public  final static String URL_PRINT_GIFT_UPLOAD_END = URL_API_BASE+"GiftPackUploadEnd.asp";

	public  final static String URL_PRINT_GIFT_UPLOAD = URL_API_BASE+"GiftPackUpload.asp";
	
	public  final static String URL_PRINT_GIFT_PACK_TO_CART = URL_API_BASE+"GiftPackToCart.asp";

	public  final static String URL_PRINT_COLLAGE_UPLOAD_END = URL_API_BASE+"CollageUploadEnd.asp";

	public  final static String URL_PRINT_COLLAGE_UPLOAD = URL_API_BASE+"CollageUpload.asp";
	
	public  final static String URL_PRINT_COLLAGE_TO_CART = URL_API_BASE+"CollageToCart.asp";

	public  final static String URL_PRINT_STICKER_UPLOAD_END = URL_API_BASE+"StickerUploadEnd.asp";

	public  final static String URL_PRINT_STICKER_UPLOAD = URL_API_BASE+"StickerUpload.asp";
	
	public  final static String URL_PRINT_STICKER_TO_CART = URL_API_BASE+"StickerToCart.asp";
	
	
	
	public  final static String URL_PRINT_SQUARE_UPLOAD_END = URL_API_BASE+"SquareUploadEnd.asp";

	public  final static String URL_PRINT_SQUARE_UPLOAD = URL_API_BASE+"SquareUpload.asp";
	
	public  final static String URL_PRINT_SQUARE_TO_CART = URL_API_BASE+"SquareToCart.asp";

	public  final static String URL_PRINT_SQUARE_COVERS = URL_API_BASE+"SquarePack.asp";
	
	public  final static String URL_PRINT_SQUARE_PACK_UPLOAD_END = URL_API_BASE+"SquarePackUploadEnd.asp";

	public  final static String URL_PRINT_SQUARE_PACK_UPLOAD = URL_API_BASE+"SquarePackUpload.asp";
	
	public  final static String URL_PRINT_SQUARE_PACK_TO_CART = URL_API_BASE+"SquarePackToCart.asp";
	/**
	 * The constant and directory names spell "POLARIOD", while the server file names spell
	 * "Polaroid", so a text search for one spelling will miss the other.
	 */
	public  final static String URL_PRINT_POLARIOD_PACK_UPLOAD_END = URL_API_BASE+"PolaroidPackUploadEnd.asp";

	public  final static String URL_PRINT_POLARIOD_PACK_UPLOAD = URL_API_BASE+"PolaroidPackUpload.asp";
	
	public  final static String URL_PRINT_POLARIOD_PACK_TO_CART = URL_API_BASE+"PolaroidPackToCart.asp";
	
	public  final static String URL_PRINT_POLARIOD_COVERS = URL_API_BASE+"PolaroidPack.asp";

	public  final static String URL_PRINT_POLARIOD_UPLOAD_END = URL_API_BASE+"PolaroidUploadEnd.asp";

	public  final static String URL_PRINT_POLARIOD_UPLOAD = URL_API_BASE+"PolaroidUpload.asp";
	
	public  final static String URL_PRINT_POLARIOD_TO_CART = URL_API_BASE+"PolaroidToCart.asp";

	public  final static String URL_PRINT_UPLOAD_END = URL_API_BASE+"PrintUploadEnd.asp";

	public  final static String URL_PRINT_UPLOAD = URL_API_BASE+"PrintUpload.asp";
	
	public  final static String URL_FIND_ADDR = URL_API_BASE+"srchPost.asp";
	
	public  final static String URL_ADDR_HISTORY = URL_API_BASE+"AddressInfo.asp";


	/**
	 * URL_ACCESSTERMS yields the same text as URL_USAGE_POLICY, yet the two are independent
	 * literals.
	 */
	public  final static String URL_ACCESSTERMS = URL_API_BASE+"AccessTerms.asp";

	//도로명 검색 
	public  final static String URL_SEARCH_POST_BY_ROAD = URL_API_BASE+"ZipcodeSrch.asp";
	//동이름 검색
	public  final static String URL_SEARCH_POST_BY_ADDR = URL_API_BASE+"DongZipcode.asp";
	//시 도 리스트
	public  final static String URL_SEARCH_ROAD = URL_API_BASE+"StreetSido.asp";
	/**
	 * URL_ADDRESS_SEARCH is the last of the address lookups: URL_FIND_ADDR, URL_ADDR_HISTORY, the
	 * three search endpoints above, and this one, each a separate script name under URL_API_BASE.
	 */
	public  final static String URL_ADDRESS_SEARCH = URL_API_BASE+"Post.asp";
	/**
	 * These PREF_KEY_ values are lower-case or mixed-case strings; preference keys are matched as
	 * exact, case-sensitive text, so the value stored here must match the value read back.
	 */
	public final static String PREF_KEY_IMAGEPATH_ONE = "select_one_image_path";
	public final static String PREF_KEY_BUNHAL_SELECT_PHOTOBOOK = "bunhal_select_photobook";
	public final static String PREF_KEY_CASE_GUID = "CASE_GUID";
	/**
	 * From KEY_CATEGORY through KEY_PARAM_ARRAY, each value begins with "key_" except
	 * KEY_LIMIT_TYPE; a value written under one constant can only be read back through a constant
	 * holding the identical string.
	 */
	public static final String KEY_CATEGORY = "key_category";
	public static final String KEY_WHICH_TYPE = "key_which_type";
	public static final String KEY_MAIN_ID = "key_main_id";
	public static final String KEY_PIDX = "key_pidx";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_SALERATE = "key_salerate";
	public static final String KEY_CIDX= "key_cidx";
	public static final String KEY_TIDX= "key_tidx";
	public static final String KEY_URL = "key_url";
	public static final String KEY_DEL_SEQ = "key_del_seq";
	public static final String KEY_ORDER_NO = "key_order_no";
	public static final String KEY_POPUP_URL = "key_popup_url";
	public static final String KEY_POPUP_IDX = "key_popup_idx";
	public static final String KEY_POPUP_IS_IMAGE = "key_popup_is_image";
	public static final String KEY_GONEXT = "key_gonext";
	public static final String KEY_NEXT_MODE = "key_next_mode";
	public static final String KEY_IMAGE_URL = "key_image_url";
	public static final String KEY_REQUEST_URL = "key_request_url";
	public static final String KEY_FROM_WHERE = "key_from_where";
	public static final String KEY_PAY_KIND = "key_pay_kind";
	public static final String KEY_PRINTID_TYPE = "key_print_id_type";
	public static final String KEY_CASE_COUNT = "key_case_count";
	public static final String KEY_COVER_NAME = "key_cover_name";
	public static final String KEY_FACEBOOK_TOKEN = "key_facebook_token";
	public static final String KEY_FACEBOOK_USERID = "key_facebook_userid";
	public static final String KEY_TYPE = "key_type";	
	public static final String KEY_ALBUM_ID = "key_album_id";	
	public static final String KEY_ALBUM_NAME = "key_album_name";
	public static final String KEY_ALBUM_PHOTO_CNT = "key_album_photo_cnt";
	public static final String KEY_ALBUM_PAGE_CNT = "key_album_page_cnt";
	public static final String KEY_ALBUM_PRICE = "key_album_price";
	public static final String KEY_ALBUM_ADD_PRICE = "key_album_add_price";	
	public static final String KEY_ALBUM_UPLOAD_URL = "key_album_upload_url";
	/**
	 * The field name ends in an underscore, but the stored value does not, so the text actually
	 * used as a key is "key_album_template_idx".
	 */
	public static final String KEY_ALBUM_TEMPLATE_IDX_ = "key_album_template_idx";
	public static final String KEY_CALENDAR_ID = "key_calender_id";
	public static final String KEY_COUPON_MONEY = "key_coupon_money";
	public static final String KEY_COUPON_CODE = "key_coupon_code";
	public static final String KEY_COUPON_WHERE = "key_coupon_where";
	public static final String KEY_COUPON_INCLUDE_CARRYMONEY = "key_coupon_include_carrymoney";
	
	
	/**
	 * The NO_MORE_SHOW_ codes run 1 to 5 without gaps, and none is 0.
	 */
	public static final int NO_MORE_SHOW_DESIGNBOOK_EDIT =  1;
	
	public static final int NO_MORE_SHOW_DESIGNBOOK_ORDER = 2;
	
	public static final int NO_MORE_SHOW_DESIGNBOOK_ADD_PAGE= 3;
	
	public static final int NO_MORE_SHOW_DESIGNBOOK_DELETE_PAGE= 4;
	public static final int NO_MORE_SHOW_CALENDAR_ORDER =5;
	
	/**
	 * The PREF_KEY_BUNHAL_ values share a "bunhal_" prefix, which keeps them apart from the
	 * upper-case keys further down.
	 */
	public static final String PREF_KEY_BUNHAL_CATEGORY_NAME = "bunhal_category_name";
	public static final String PREF_KEY_BUNHAL_TEMPLATELIST = "bunhal_template_list";
	
	public static final String PREF_KEY_BUNHAL_TEMPLATE_PAGE_COUNT = "bunhal_template_page_count";
	
	public static final String PREF_KEY_BUNHAL_TEMPLATE_P_EPILOGUE_EXIST = "bunhal_template_p_epilogue_exist";
	
	public static final String KEY_FILE_IDX = "key_file_idx";
	public static final String KEY_SIZE_ID = "key_size_id";
	public static final String KEY_DATABSE_ID = "key_databse_id";
	public static final String KEY_SRC_PATH = "key_src_path";
	public static final String KEY_DST_PATH = "key_dst_path";
	
	public static final String KEY_ORDER_ID = "key_order_id";
	public static final String KEY_SEL_INDEX = "key_sel_index";
	
	public static final String KEY_DESIGN_MIN_PAGE = "key_design_min_page";
	public static final String KEY_MUST_ROTATED  = "key_must_rotated";
	public static final String KEY_TAB = "key_tab";
	
	public static final String KEY_DIRECTLY_ORDER = "key_directly_order";
	public static final String KEY_INFO_KIND = "key_info_kind";
	public static final String KEY_DIRECTLY_ORDER_CARTNO = "key_directly_order_cartno";
	public static final String KEY_SELPOSITION= "key_selposition";
	public static final String KEY_JSON_STRING = "key_json_string";
	public static final String KEY_CART_NO = "key_cart_no";
	public static final String KEY_IN_FILE_PATH = "key_in_file_path";
	public static final String KEY_OUT_FILE_PATH = "key_out_file_path";

	/**
	 * KEY_LIMIT_TYPE breaks the "key_" pattern: its value is plain "limit_type", so code that sets
	 * or reads this extra must use the constant rather than a typed guess at the name.
	 */
	public static final String KEY_LIMIT_TYPE = "limit_type";
					    

	public static final String KEY_ONE_SELECT = "key_one_select";
	public static final String KEY_IDX = "key_idx";
	public static final String KEY_FOLDERID = "key_folderid";

	public static final String KEY_ASPECT_X= "key_aspect_x";
	public static final String KEY_ASPECT_Y= "key_aspect_y";
	public static final String KEY_THUMBID= "key_thumbid";
	
	public static final String KEY_ACTION = "key_action";
	
	public static final String KEY_IS_COLLAGE = "key_is_collage";
	public static final String KEY_MAX_COUNT = "key_max_count";
	public static final String KEY_COUNT = "key_count";
	/**
	 * KEY_PARAM1 to KEY_PARAM6 and KEY_PARAM_ARRAY are numbered generic slots; nothing in this
	 * class gives any of them a meaning.
	 */
	public static final String KEY_PARAM1 = "key_param1";
	public static final String KEY_PARAM2 = "key_param2";
	public static final String KEY_PARAM3 = "key_param3";
	public static final String KEY_PARAM4 = "key_param4";
	public static final String KEY_PARAM5 = "key_param5";
	public static final String KEY_PARAM6 = "key_param6";
	public static final String KEY_PARAM_ARRAY= "key_param_array";
	/**
	 * PREFERENCE_NAME holds the same word as the CACHE_DIR folder, without the leading dot; the
	 * PREF_KEY_ values after it are mostly upper-case.
	 */
	public static final String PREFERENCE_NAME = "stylephoto";
	public static final String PREF_KEY_PRINT_SIZEINFO = "PRINT_SIZEINFO";
	public static final String PREF_KEY_PRINT_COLLAGE_SIZEINFO = "PRINT_COLLAGE_SIZEINFO";
	public static final String PREF_KEY_FRAME_SIZEINFO  = "FRAME_SIZEINFO";
	public static final String PREF_KEY_POLAROID_UPDATE = "POLAROID_UPDATE";
	public static final String PREF_KEY_PHONECASE_MENUINFO = "CASE_SIZEINFO";
	public static final String PREF_KEY_PRINT_UPDATE = "PRINT_UPDATE";
	public static final String PREF_KEY_FRAME_UPDATE = "FRAME_UPDATE";
	public static final String PREF_KEY_ACCESSORY_UPDATE = "ACCESSORY_UPDATE";

	public static final String PREF_KEY_CALENDAR_UPDATE = "FRAME_UPDATE";
	public static final String PREF_KEY_FRAME_MENUINFO = "FRAME_MENUINFO";
	public static final String PREF_KEY_FRAME_OPTIONS = "FRAME_OPTIONS";
	public static final String PREF_KEY_ACCESSORY_MENUINFO = "ACCESSORY_SIZEINFO";
	public static final String PREF_KEY_CALENDAR_SIZEINFO = "CALENDAR_SIZEINFO";
	public static final String PREF_KEY_CALENDAR_SUBCOVERPOS = "CALENDAR_SUBCOVERPOS";
	public static final String PREF_KEY_CALENDAR = "Calendar";
	public static final String PREF_KEY_CALENDAR_COVERPOS = "CALENDAR_COVERPOS";
	public static final String PREF_KEY_CALENDAR_INFO = "CALENDAR_INFO";
	public static final String PREF_KEY_CALENDARID = "CalendarID";
	

	public static final String PREF_KEY_STICKER_UPDATE = "STICKER_UPDATE";
	public static final String PREF_KEY_STICKER_LIST = "STICKER_LIST";
	public static final String PREF_KEY_SQUARE_THEME_UPDATE = "SQUARE_THEME_UPDATE";
	public static final String PREF_KEY_PRINT_SQUARE_COVERS = "SQUARE_COVERS";
	public static final String PREF_KEY_TIMESALE_UPDATE = "TIMESALE_UPDATE";
	public static final String PREF_KEY_TIME_SALE = "TIME_SALE";	
	
	
	public static final String PREF_KEY_PRINT_POLAROID_SIZEINFO ="PRINT_POLAROID_SIZEINFO";
	public static final String PREF_KEY_PRINT_SQUARE_SIZEINFO ="PRINT_SQUARE_SIZEINFO";

	public static final String PREF_KEY_PRINT_POLAROID_COVERS ="PRINT_POLAROID_COVERS";
	
	public static final String PREF_KEY_PRINT_GRAY_POLAROID_TEMPLATE= "PRINT_GRAY_POLAROID_TEMPLATE";
	public static final String PREF_KEY_GRAY_POLAROID_UPDATE= "GRAY_POLAROID_UPDATE";
	public static final String PREF_KEY_CALENDAR_CROP= "CalendarCropPath";

	public static final String PREF_KEY_PRINT_POLAROID_TEMPLATE="PRINT_POLAROID_TEMPLATE";

	/**
	 * PREF_KEY_USER_ID, PREF_KEY_EMAIL, PREF_KEY_USER_KEY, PREF_KEY_USER_EXP_DAY,
	 * PREF_KEY_LOGINTYPE and PREF_KEY_LOGIN_AUTO all have values ending in an underscore, unlike
	 * most other preference keys.
	 */
	public static final String PREF_KEY_USER_ID = "key_user_id_";
	public static final String PREF_KEY_EMAIL= "key_email_";
	
	public static final String PREF_KEY_CARTCOUNT = "PRINT_CARTCOUNT";
	public static final String PREF_KEY_NOTICECOUNT = "PRINT_NOTICECOUNT";
	/**
	 * PREF_KEY_PRINT_SESSIONID and PREF_KEY_SESSIONKEY are two distinct keys, "PRINT_SESSIONID"
	 * and "PRINT_SESSIONKEY", so they name separate stored values.
	 */
	public static final String PREF_KEY_PRINT_SESSIONID = "PRINT_SESSIONID";
	public static final String PREF_KEY_SESSIONKEY = "PRINT_SESSIONKEY";

	public static final String PREF_KEY_START_MAINACTIVITY = "START_MAINACTVITY";	
	public static final String PREF_KEY_USER_KEY = "key_user_key_";
	public static final String PREF_KEY_USER_EXP_DAY= "key_user_exp_day_";
	/**
	 * The USER_INFO_ codes are six consecutive ints from 0 to 5, so they line up with positions 0
	 * to 5 of a six-element sequence.
	 */
	public static final int USER_INFO_USERID = 0;
	public static final int USER_INFO_USERKEY = 1;
	public static final int USER_INFO_USER_EXP_DAY = 2;
	public static final int USER_INFO_SESSIONID = 3;
	public static final int USER_INFO_LOGINTYPE = 4;
	public static final int USER_INFO_EMAIL = 5;
	
	public static final String PREF_KEY_LOGINTYPE ="key_user_logintype_";
	public static final String PREF_KEY_DESIGN_BOOK_LIST="DESIGN_BOOK_LIST";
	public static final String PREF_KEY_SIMPLE_BOOK_LIST="SIMPLE_BOOK_LIST";
	public static final String PREF_KEY_DESIGN_ALBUM_UPDATE= "DESIGN_ALBUM_UPDATE";
	public static final String PREF_KEY_SIMPLE_ALBUM_UPDATE= "SIMPLE_ALBUM_UPDATE";
	public static final String PREF_KEY_FLIPBOOK_UPDATE= "FLIPBOOK_UPDATE";
	public static final String PREF_KEY_FLIPBOOK_SIZEINFO= "PRINT_FLIP_BOOK_SIZE_INFO";
	public static final String PREF_KEY_PHOTOBOOK_SIZEINFO= "PHOTOBOOK_SIZEINFO";
	public static final String PREF_KEY_FLIPBOOK_TEMPLATE_CONFIGURE = "TEMPLATE_CONFIGURE_FILE";
	public static final String PREF_KEY_ICON_INIT = "key_flipbook_icon";
	public static final String PREF_KEY_LOGIN_AUTO = "ubox_login_auto_";
	public static final String PREF_KEY_ALBUMS = "Albums";
	public static final String PREF_KEY_ALBUM_FILES = "AlbumFiles";
	public static final String PREF_KEY_IMPORTED_ALBUMS = "ImportedAlbums";
	public static final String PREF_KEY_UBOX_PHOTOFOLDER_ID ="UBOX_PHOTOFOLDER_ID";


	public static final String PREF_KEY_ALBUM_RECT = "Rect_";
	public static final String PREF_KEY_UCAMERA_IMAGE = "ucamera_select_images";
	public static final String	PREF_KEY_EXIST_SHORTCUT	= "ExistShortcut";							// 첫실행시 숏컷 생성 여부 
	public static final String PREF_KEY_MAINACTIVITY_START = "main_activity_state";
	
	public static final String PREF_KEY_PUSH_RECEIVE = "push_receive_state";
	
	
	/**
	 * PUSH_RECEIVE_NONE is 0, the same as Java's default for an int field, so an int field that
	 * was never assigned reads as NONE rather than as agree or disagree.
	 */
	public static final int PUSH_RECEIVE_NONE = 0;
	public static final int PUSH_RECEIVE_AGREE = 1;
	public static final int PUSH_RECEIVE_DISAGREE = 2;
	
	public static final String PREF_KEY_NONACCOUNT_NAME = "PRINT_NONACCOUNT_NAMEKEY";
	public static final String PREF_KEY_NONACCOUNT_EMAIL = "PRINT_NONACCOUNT_EMAILKEY";
	public static final String PREF_KEY_DATABASE_VERSION = "DATABASE_CURRENT_VERSION";
	public static final String PREF_KEY_GCM_REGID = "gcm_reg_id";
	public static final String PREF_KEY_GCM_CHECK = "gcm_register_check";
	
	/**
	 * The art and light filter keys form two parallel sets of four, each set holding a name, a
	 * thumbnail URL, an image URL and a count, told apart only by "Art" or "Light" in the value.
	 */
	public static final String PREF_KEY_UPDATE_FILTER_ART_NAME = "Update_Filter_Art_Name";
	public static final String PREF_KEY_UPDATE_FILTER_ART_THUMBURL = "Update_Filter_Art_ThumbUrl";
	public static final String PREF_KEY_UPDATE_FILTER_ART_IMAGEURL = "Update_Filter_Art_ImageUrl";
	public static final String PREF_KEY_UPDATE_FILTER_ART_COUNT = "Update_Filter_Art_Count";
	
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_NAME = "Update_Filter_Light_Name";
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_THUMBURL = "Update_Filter_Light_ThumbUrl";
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_IMAGEURL = "Update_Filter_Light_ImageUrl";
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_COUNT = "Update_Filter_Light_Count";
	/**
	 * PREF_KEY_NOSHOW_DATE and PREF_KEY_NOSHOW_DATE_START are separate keys, and
	 * PREF_KEY_TODAY_NOSHOW below is a third, distinct one.
	 */
	public static final String PREF_KEY_NOSHOW_WIFI_ALERT  = "noshow_wifi_alert";
	public static final String PREF_KEY_NOSHOW_DATE  = "noshow_date";
	public static final String PREF_KEY_NOSHOW_DATE_START  = "noshow_date_start";
	
	
	public static final String PREF_KEY_TODAY_NOSHOW = "today_noshow";
	
	/**
	 * Orderer mobile numbers, and destination mobile and telephone numbers, are each stored as
	 * three separate keys, suffixed _1 to _3.
	 */
	public static final String PREF_KEY_ORDERER_NAME = "ordererName";
	public static final String PREF_KEY_ORDERER_MOBILE_1 = "ordererMobile_1";
	public static final String PREF_KEY_ORDERER_MOBILE_2 = "ordererMobile_2";
	public static final String PREF_KEY_ORDERER_MOBILE_3 = "ordererMobile_3";
	
	public static final String PREF_KEY_ORDER_DEST_ADDR_MAIN = "orderDestAddrMain";
	public static final String PREF_KEY_ORDER_DEST_ADDR_DETAIL = "orderDestAddrDetail";
	public static final String PREF_KEY_ORDER_DEST_POSTNUM  = "orderDestPostNum";
	public static final String PREF_KEY_ORDER_DEST_EMAIL  = "orderDestEmail";
	public static final String PREF_KEY_ORDER_DEST_NAME  = "orderDestName";
	public static final String PREF_KEY_ORDER_DEST_MOBILE_1  = "orderDestMobile_1";
	public static final String PREF_KEY_ORDER_DEST_MOBILE_2  = "orderDestMobile_2";
	public static final String PREF_KEY_ORDER_DEST_MOBILE_3  = "orderDestMobile_3";
	public static final String PREF_KEY_ORDER_DEST_TEL_1  = "orderDestTel_1";
	public static final String PREF_KEY_ORDER_DEST_TEL_2  = "orderDestTel_2";
	public static final String PREF_KEY_ORDER_DEST_TEL_3  = "orderDestTel_3";
	
	/**
	 * PREF_KEY_ORDER_DEST_ISSAVE is the only destination key that does not hold a part of the
	 * address, name, email or phone number.
	 */
	public static final String PREF_KEY_ORDER_DEST_ISSAVE  = "orderDestIsSave";
	
	
	/**
	 * The USER_LOGIN_ codes are 0 to 2, with 0 for no login, matching the int default in the same
	 * way as PUSH_RECEIVE_NONE.
	 */
	public static final int USER_LOGIN_NONE = 0;
	public static final int USER_LOGIN_USERID = 1;
	public static final int USER_LOGIN_NONACCOUNT = 2;
	
	/**
	 * The MSG_ values are Korean dialog and progress texts held as constants.
	 */
	public static final String MSG_ADD_PAGE = "사진을 더 선택하시려면 페이지가 추가됩니다. 추가하시겠습니까?";
	public static final String MSG_CANCEL_EDIT ="편집하신 내용을 취소 하시겠습니까?";
	public static final String MSG_UPLOADING= "업로딩중입니다...";
	public static final String MSG_CANCELING= "취소중입니다...";
	public static final String MSG_SELECT_COUPON= "쿠폰을 선택하시겠습니까?";
	public static final String MSG_LOADING = "로딩중입니다...";
	public static final String MSG_DOWNLOADING= "다운로딩중입니다...";
	public static final String MSG_WAITING= "잠시만 기다려주세요..";
	public static final String MSG_CALENDAR_PROCESSING = "포토달력 적용중입니다..";
	public static final String MSG_FRAME_PROCESSING = "사진액자 적용중입니다..";
	public static final String MSG_DELETE = "삭제하시겠습니까?";
	/**
	 * This message contains a "\n", so it is shown as two lines wherever the text view honours
	 * line breaks.
	 */
	public static final String MSG_CANCEL_ALBUMBUNHAL_EDIT = "저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?"; 
	public static final String MSG_CANCEL_ORDER = "주문을 취소하시겠습니까?";
	public static final String MSG_CANCEL_CASE = "폰케이스주문을 취소하시겠습니까?";
	public static final String MSG_CANCEL_FRAME = "액자주문을 취소하시겠습니까?";
	public static final String MSG_CANCEL_PRINT = "사진인화를 취소하시겠습니까?";
	
	public static final String MSG_CANCEL_CASE_EDIT = "폰케이스편집을 취소하시겠습니까?";
	public static final String MSG_DELETE_PAGE = "페이지를 삭제하시겠습니까?";
	/**
	 * Unlike MSG_ADD_PAGE, this text states outright that two pages will be added.
	 */
	public static final String MSG_ADD_2_PAGE = "사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?";	
	public static final String MSG_TEMPLATE_WAITING = "템플릿  다운로드중입니다. 다운로드는 몇분정도 걸릴수 있습니다.";
	public static final String MSG_WAITING_MEMBER_INFO = "회원정보 다운로딩중입니다...";
	public static final String MSG_DELETE_CART = "장바구니를 삭제하시겠습니까?";
	/**
	 * BTN_OK and BTN_CANCEL hold the Korean words for yes and no.
	 */
	public static final String BTN_OK = "네";
	public static final String BTN_CANCEL="아니요";
	
	/**
	 * _SUCCESS_ and RT_SUCCESS hold the same "success" text, and _FAIL_ holds "fail"; since these
	 * are Strings, checks against them need equals, because == compares references and can miss
	 * equal text from another source.
	 */
	public static final String _SUCCESS_ = "success";
	public static final String _FAIL_ = "fail";
	
	public static final int PHOTO_SIZE_0 = 0;
	public static final int PHOTO_SIZE_128 = 128;
	public static final int PHOTO_SIZE_256 = 256;
	public static final int PHOTO_SIZE_512 = 512;
	public static final int PHOTO_SIZE_1024 = 1024;
	public static final int PHOTO_SIZE_2048= 2048;
	
	/**
	 * UBOX_SEVICE_CD, UBOX_AUTH_ID and UBOX_AUTH_KEY are fixed strings here; the UBOX_APIID_
	 * constants are command names passed as plain text.
	 */
	public static final String UBOX_SEVICE_CD = "A03";
	public static final String UBOX_AUTH_ID = "YOUR_UBOX_AUTH_ID";
	public static final String UBOX_AUTH_KEY = "YOUR_UBOX_AUTH_KEY";
	/**
	 * The UBOX_ suffixes begin with a slash, because UBOX_DOMAIN_URL has no trailing slash, which
	 * is the opposite of the SERVER_ADDR convention.
	 */
	public static final String UBOX_UPLOAD_URL_SUFFIX	= "/restapi/file";//  유박스 파일 전송
	public static final String UBOX_DOWNLOAD_URL_SUFFIX	= "/openapi/download";// 유박스 파일 다운로드
	public static final String UBOX_APIID_UPLOAD			= "Upload";//  파일 전송 명령어
	public static final String UBOX_APIID_DOWNLOAD	= "Download";// 파일 다운로드 명령어
	public static final String UBOX_DEVELOPMENT_DOMAIN_URL	= "http://203.0.113.20";	
	public static final String UBOX_CHECK_DOMAIN_URL			= "http://203.0.113.30";	
	/**
	 * UBOX_LOGIN_URL, UBOX_SERVER_URL, UBOX_URL_USAGE and the delete, folder and rename URLs are
	 * all built from UBOX_DOMAIN_URL; UBOX_DEVELOPMENT_DOMAIN_URL and UBOX_CHECK_DOMAIN_URL feed
	 * none of them.
	 */
	public static final String UBOX_DOMAIN_URL					= "https://openapi.uplusbox.co.kr";
	public static final String UBOX_LOGIN_URL						= UBOX_DOMAIN_URL + "/restapi/user/login";// 유박스 로그인
	public static final String UBOX_SERVER_URL	= UBOX_DOMAIN_URL + "/openapi/service";
	public static final String UBOX_APIID_UPLOAD_SERVER_INFO = "UploadServerInfo";
	public static final String UBOX_APIID_LOGIN = "Login";
	public static final String UBOX_APIID_DOWNLOAD_SERVER_INFO = "DownloadServerInfo";
	public static final String UBOX_APIID_LOGOUT = "Logout";	
	public static final String UBOX_URL_USAGE = UBOX_DOMAIN_URL + "/restapi/user/usage";
	/**
	 * URL_CHECK_VERION shares the separate host of the push URLs, on a different port, and is not
	 * built from UBOX_DOMAIN_URL despite its position in this block.
	 */
	public static final String URL_CHECK_VERION = "http://203.0.113.10:8888/lguplusprint_version.php";
	public static final String UBOX_APIID_FILELIST = "FileList";
	public static final String UBOX_URL_DELETE = UBOX_DOMAIN_URL+ "/restapi/filesystem";
	public static final String UBOX_URL_FOLDER_CREATE	= UBOX_DOMAIN_URL + "/restapi/folder";
	public static final String UBOX_URL_FOLDER_RENAME	= UBOX_DOMAIN_URL + "/restapi/folder/name";	
	public static final String UBOX_URL_FILE_RENAME= UBOX_DOMAIN_URL + "/restapi/file/name";
	public static final String UBOX_APIID_FILE_DELETE = "FileDelete";
	public static final String UBOX_APIID_FOLDER_DELETE = "FolderDelete";
	/**
	 * UBOX_FOLDER is 0 and UBOX_FILE is 1, a two-value code.
	 */
	public static final int UBOX_FOLDER = 0;
	public static final int UBOX_FILE = 1;

	/**
	 * The PHOTO_BOOK_PAGE_ codes run 1 to 9 in one block, and LEFT_PAGE and RIGHT_PAGE jump to 101
	 * and 102, so the two groups cannot collide.
	 */
	public static final int PHOTO_BOOK_PAGE_COVER = 1;
	public static final int PHOTO_BOOK_PAGE_PROLOGUE = 2;
	public static final int PHOTO_BOOK_PAGE_PAGE = 3;
	public static final int PHOTO_BOOK_PAGE_EPILOGUE= 4;
	public static final int PHOTO_BOOK_PAGE_COVER_BACK= 5;
	public static final int PHOTO_BOOK_PAGE_COVER_BLANK= 6;
	public static final int PHOTO_BOOK_PAGE_COVER_BACK_BLANK= 7;
	
	public static final int PHOTO_BOOK_PAGE_PROLOGUE_BLANK = 8;
	public static final int PHOTO_BOOK_PAGE_EPILOGUE_BLANK= 9;
	public static final int PHOTO_BOOK_PAGE_LEFT_PAGE = 101;
	public static final int PHOTO_BOOK_PAGE_RIGHT_PAGE = 102;
	/**
	 * The BUNHAL_ page numbers are 1000, 1100 and 1200, spaced 100 apart and above every
	 * PHOTO_BOOK_PAGE_ value.
	 */
	public static final int BUNHAL_COVER_PAGENUM = 1000;
	public static final int BUNHAL_PROLOGUE_PAGENUM = 1100;
	public static final int BUNHAL_EPILOGUE_PAGENUM = 1200;
	/**
	 * The four KEY_BUNHAL_TEMP_ tags are short, distinct strings without the "key_" prefix; "prol"
	 * and "epil" differ in every letter, so no tag is a prefix of another.
	 */
	public static final String KEY_BUNHAL_TEMP_COVER_STR = "cover";
	public static final String KEY_BUNHAL_TEMP_PROLOGUE_STR = "prol";
	public static final String KEY_BUNHAL_TEMP_PAGE_STR = "page";
	public static final String KEY_BUNHAL_TEMP_EPILOGUE_STR = "epil";
	
	
	/**
	 * FACE_BEFORE, FACE_SUCCESS and FACE_FAIL run 0 to 2, with 0 for the state before any result.
	 */
	public static final int FACE_BEFORE = 0;
	public static final int FACE_SUCCESS =1;
	public static final int FACE_FAIL =2;
	

	/**
	 * The BUNHAL_POS_ codes run 0 to 3, with ONE separate from FIRST, OTHER and LAST.
	 */
	public static final int BUNHAL_POS_ONE = 0;
	public static final int BUNHAL_POS_FIRST = 1;
	public static final int BUNHAL_POS_OTHER = 2;
	public static final int BUNHAL_POS_LAST = 3;
	
	/**
	 * The reference is final, but the elements are not: any code can overwrite an entry, and every
	 * reader sees the change. Each entry lies between 1 and 7.
	 */
	public static final int [] ALBUM_PAGE_KIND_ORDER = {3, 2, 1, 4, 5, 7, 3, 2, 6, 1, 3, 2, 6, 2, 4,1, 2, 3, 5, 2, 6, 7
		, 3, 2, 4, 1, 2, 5, 1, 3, 6, 7, 1, 3, 1, 2, 2, 5, 3, 3, 2, 4, 1, 4,3, 4, 5, 6, 3, 4, 4, 5, 3, 2, 4, 7
		, 3, 2,2, 4, 3, 3, 2, 2, 5, 6, 3, 5, 4, 1, 2, 3, 4, 5, 6, 3, 4, 4, 5, 1, 2, 5, 1, 2,
		5,3, 5, 6, 3, 2,3, 5, 7, 4, 3, 6, 2, 2, 1, 4, 7, 4, 3, 3, 2, 3, 4, 6,3, 2, 1, 6, 3, 2, 5, 3,
		2, 6,2, 3, 1, 5, 3, 1, 3, 7, 4, 5,3, 2,3, 4,4, 2,3, 2,3, 2,3} ;
	
	/**
	 * This second table is built the same way, with a final reference, writable elements and every
	 * entry between 1 and 7, but it is a separate array with its own starting sequence, so edits
	 * to one leave the other as it was.
	 */
	public static final int [] ALBUM_PAGE_KIND_ORDER_30 = {2, 2, 3, 3, 4, 2, 2, 3, 2, 2, 3, 2, 5, 2, 6,1, 7, 3, 4, 2, 1, 2,3, 2, 3, 6, 2, 2,
		1, 3, 2, 5, 1, 3, 1, 2, 2, 2, 3, 3, 2, 4, 1, 2,
		3, 4, 5, 6, 3, 4, 4, 5, 1, 2, 2, 1, 3, 2, 2, 1, 3, 1,2, 2, 5, 6, 3, 2, 4, 1, 2, 3,
		4, 5, 6, 3, 4, 4, 5, 1, 2, 5, 1, 2, 5, 3, 5, 6, 3, 2,3, 5, 7, 4, 3, 6, 2,
		2, 1, 4, 7, 4, 3, 3, 2, 3, 4, 6,3, 2, 1, 6, 3, 2, 5, 3, 2, 6,2, 3, 1, 5,
		3, 1, 3, 7, 4, 5,3, 2, 3, 4,4, 2,3, 2,
		3, 2, 3} ;
	
	
	
	
	
	/**
	 * ALBUM_PAGE_NUMBERS has 301 slots, indexes 0 to 300, which is the same count as
	 * ALBUM_PHOTO_MAX_CNT_300, and Java starts every slot as false. The field is static and
	 * non-final, so whatever one screen sets stays for the rest of the process until some code
	 * resets it.
	 */
	public static boolean [] ALBUM_PAGE_NUMBERS  = new boolean[301];
	/**
	 * SKIN_DIR_FULL ends with a slash, unlike the other directory constants.
	 * ALBUM_COLLAGE_FULL_PATH_PREFIX and CALENDAR_FULL_PATH_PREFIX are file-name stems placed
	 * directly in CACHE_DIR, not folders.
	 */
	public static final String SKIN_DIR_FULL= CACHE_DIR + "/skin/";
	public static final String ALBUM_COLLAGE_FULL_PATH_PREFIX = CACHE_DIR + "/album_collage_";
	public static final String CALENDAR_FULL_PATH_PREFIX = CACHE_DIR + "/calendar_image";
	/**
	 * TEMPLATE_DIR, PRINT_CALENDAR_DIR and CALENDARTEMP_DIR are three different calendar-related
	 * folders under CACHE_DIR, with the values "Calendar_Template", "calendar" and "calendarTemp".
	 */
	public static final String TEMPLATE_DIR = CACHE_DIR + "/Calendar_Template";
	public static final String PROPERTY_ID_FOR_TRACKING = "UA-XXXXXXXX-X";
	/**
	 * CALENDAR_PAGE_NUMBERS has 13 slots, the same as CALENDAR_PHOTO_CNT; it starts all false and,
	 * like ALBUM_PAGE_NUMBERS, is shared, non-final state.
	 */
	public static boolean[] CALENDAR_PAGE_NUMBERS = new boolean[13];
	/**
	 * These two roots are built from ROOT_DIR, not CACHE_DIR, and point into other applications'
	 * cache folders under Android/data.
	 */
	public static final String KAKAOTALK_IMAGES_ROOT =
	        ROOT_DIR + "/Android/data/com.kakao.talk/cache";
	public static final String KAKAOSTORY_IMAGES_ROOT =
	        ROOT_DIR + "/Android/data/com.kakao.story/cache";
	
	/**
	 * DIR_ codes 10001 and 10002 sit far above the WHERE_, ACTION_ and TAB_ ranges, so they don't
	 * clash with them.
	 */
	public static final int DIR_KAKAO_TALK = 10001;
	public static final int DIR_KAKAO_STORY = 10002;
	
	/**
	 * ROTATION_ values are plain degrees in steps of 90.
	 */
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 90;
	public static final int ROTATION_180 = 180;
	public static final int ROTATION_270 = 270;
	
	/**
	 * PRINT_OPTIONS lists every pairing of PRINT_TYPE_OPTIONS with PRINT_BORDER_OPTIONS, type
	 * first. The OPT_ codes match these positions as type times 2 plus border; for example,
	 * paper-full (1) with border (1) gives 1*2+1 = 3, which is OPT_PAPERFULL_YESBORDER and the
	 * fourth label.
	 */
	public static final String PRINT_OPTIONS[] = {
		"이미지풀/무테"		
		, "이미지풀/유테"		
		, "페이퍼풀/무테"
		, "페이퍼풀/유테"
	};
	public static final String PRINT_BORDER_OPTIONS[] = {"무테", "유테" };
	public static final String PRINT_TYPE_OPTIONS[] = {"이미지풀", "페이퍼풀"};
	/**
	 * LIGHT_OPTIONS holds the Korean labels for glossy and matte, in that order, so LIGHT_YES (0)
	 * lines up with the glossy entry.
	 */
	public static final String LIGHT_OPTIONS[] = {"유광", "무광"};
	
	public static final int OPT_IMAGEFULL_NOBORDER = 0;
	public static final int OPT_IMAGEFULL_YESBORDER= 1;
	public static final int OPT_PAPERFULL_NOBORDER =2;
	public static final int OPT_PAPERFULL_YESBORDER =3;
	/**
	 * For both LIGHT_ and RETOUCH_, YES is 0 and NO is 1, the reverse of a 1-means-yes flag, so a
	 * check for 1 selects the "no" case.
	 */
	public static final int LIGHT_YES =0;
	public static final int LIGHT_NO=1;
	public static final int RETOUCH_YES =0;
	public static final int RETOUCH_NO=1;
	
	
	
	/**
	 * MAX_UPLOAD_CNT is 2000, the same number as ALBUM_FLICKING_LENGTH, but the two fields are
	 * independent.
	 */
	public static final int MAX_UPLOAD_CNT = 2000;
	/**
	 * Album page and cover layout numbers share a height of 655 but differ in width, 917 for pages
	 * and 685 for covers; the simple-book variants use their own smaller bottom values of 16 and
	 * 8.
	 */
	public static  final int ALBUM_PAGE_LEFT_RIGHT = 21;
	public static  final int ALBUM_PAGE_TOP = 16;
	public static  final int ALBUM_PAGE_BOTTOM = 47;
	public static  final int ALBUM_SIMPLE_PAGE_BOTTOM = 16;
	public static  final int ALBUM_SIMPLE_COVER_BOTTOM = 8;
	public static  final int ALBUM_PAGE_WIDTH = 917;
	public static  final int ALBUM_PAGE_HEIGHT = 655;
	/**
	 * ALBUM_SIZE_ codes are 1 and 2, while ALBUM_TYPE_ codes step by 100 from 100 to 300, so a
	 * size code can't be mistaken for a type code.
	 */
	public static  final int ALBUM_SIZE_6X6 = 1;
	public static  final int ALBUM_SIZE_8X8 = 2;
	public static  final int ALBUM_TYPE_SIMPLE = 100;
	public static  final int ALBUM_TYPE_DESIGN = 200;
	public static  final int ALBUM_TYPE_FLIP = 300;
	
	
	public static  final int ALBUM_COVER_LEFT_RIGHT = 22;
	public static  final int ALBUM_COVER_TOP	= 8;
	public static  final int ALBUM_COVER_BOTTOM	= 37;
	public static  final int ALBUM_COVER_WIDTH = 685;
	public static  final int ALBUM_COVER_HEIGHT = 655;
	/**
	 * ALBUM_COVER_SIZE, at 348, is a separate figure from the cover width and height above.
	 */
	public static  final int ALBUM_COVER_SIZE = 348;
	
	/**
	 * ALBUM_FLICKING_START_POSITION is exactly half of ALBUM_FLICKING_LENGTH, 1000 of 2000,
	 * leaving equal room on both sides of the start.
	 */
	public static  final int ALBUM_FLICKING_LENGTH = 2000;
	public static  final int ALBUM_FLICKING_START_POSITION = 1000;

	/**
	 * The photo-count limits rise from ALBUM_PHOTO_MIN_CNT (25) through ALBUM_PHOTO_MAX_CNT (81)
	 * to ALBUM_PHOTO_MAX_CNT_300 (301); the last matches the length of ALBUM_PAGE_NUMBERS.
	 */
	public static  final int ALBUM_PHOTO_MAX_CNT = 81;
	public static  final int ALBUM_PHOTO_MAX_CNT_300 = 301;
	public static  final int ALBUM_PHOTO_MIN_CNT = 25;
	public static  final int CALENDAR_PHOTO_CNT = 13;
	public static  final int CASE_PHOTO_CNT = 8;
	
	/**
	 * STRING_CURRENT_VERSION and STRING_MARKET_VERSION are Korean display labels, while
	 * KEY_CURRENT_VERSION and KEY_MARKET_VERSION are the matching "key_" strings.
	 */
	public static  final String STRING_CURRENT_VERSION = "사용자버전";
	public static  final String STRING_MARKET_VERSION = "현재버전";
	public static  final String KEY_CURRENT_VERSION = "key_current_version";
	public static  final String KEY_MARKET_VERSION = "key_market_version";
	
	public static  final String RT_SUCCESS = "success";
	public static  final String RT_OK_UBOX = "0000";

	/**
	 * The PAY_ codes are four distinct one-letter strings, so they compare by value only through
	 * equals.
	 */
	public static final String PAY_CARD = "C";
	public static final String PAY_ACCOUNTMOVE = "A";
	public static final String PAY_NOBANK = "B";
	public static final String PAY_PHONE = "M";
	
	/**
	 * SAVE_SCALE_UP and SAVE_SCALE_DOWN are 2 and 3, with no 0 or 1. ALBUM_SIZE_66_WIDTH (864) is
	 * exactly twice ALBUM_SIZE_66_HEIGHT (432).
	 */
	public static final int SAVE_SCALE_UP = 2;
	public static final int SAVE_SCALE_DOWN = 3;
	public static final int ALBUM_SIZE_66_WIDTH = 864;
	public static final int ALBUM_SIZE_66_HEIGHT = 432;
	/**
	 * The EFFECT_ codes run 0 to 11 without gaps, with EFFECT_NONE as 0, the int default.
	 */
	public final static int EFFECT_NONE = 0;
	public final static int EFFECT_INSTAFIX = 1;
	public final static int EFFECT_ANSEL = 2;
	public final static int EFFECT_TESTINO = 3;
	public final static int EFFECT_XPRO =4;
	public final static int EFFECT_RETRO =5;
	public final static int EFFECT_BLACKWHITE=6;
	public final static int EFFECT_SEPIA =7;
	public final static int EFFECT_CYANO = 8;
	public final static int EFFECT_GEORGIA = 9;
	public final static int EFFECT_SAHARA = 10;
	public final static int EFFECT_HDR =11; 
	
	/**
	 * The LIMIT_TYPE_ codes run 0 to 3, with LIMIT_TYPE_NO as 0.
	 */
	public final static int LIMIT_TYPE_NO= 0;
	public final static int LIMIT_TYPE_ATLEAST= 1;
	public final static int LIMIT_TYPE_EQUAL= 2;
	public final static int LIMIT_TYPE_LESS= 3;
	
	/**
	 * UCAMERA_PACKAGENAME is final, unlike FONT_PACKAGE and UBOX_PACKAGE_NAME, so it cannot be
	 * reassigned at run time.
	 */
	public final static String UCAMERA_PACKAGENAME = "com.lguplus.pluscamera";
	/**
	 * 5000L is five seconds, and as a long literal it fits parameters typed long without a cast.
	 */
	public static final long SLIDE_CYCLE_S                 					= 5000L;						//  자동 슬라이딩 시간 [MILLI SECOND]

	
	
	
	/**
	 * The ACTION_ codes run 10 to 37 without gaps, then ACTION_BOOK_UCAMERA jumps to 50, leaving
	 * 38 to 49 unused.
	 */
	public static final int ACTION_MAIN = 10;
	public static final int ACTION_PRINT_MAIN = 11;
	
	public static final int ACTION_PRINT_35 = 12;
	public static final int ACTION_PRINT_46 = 13;
	public static final int ACTION_PRINT_57 = 14;
	public static final int ACTION_PRINT_810 = 15;
	
	public static final int ACTION_BOOK_MAIN = 16;
	public static final int ACTION_BOOK_ONECLICK = 17;
	public static final int ACTION_BOOK_DISIGNBOOK = 18;
	public static final int ACTION_BOOK_PREMIUM = 19;
	public static final int ACTION_CALENDAR = 20;
	public static final int ACTION_CASE_MAIN = 21;
	public static final int ACTION_CASE_HARD = 22;
	public static final int ACTION_CASE_BUMPER = 23;
	public static final int ACTION_CASE_SILICON = 24;
	public static final int ACTION_CASE_LEATHER = 25;
	public static final int ACTION_FREE_PRINTMAIN = 26;
	public static final int ACTION_FRAME_MAIN = 27;
	public static final int ACTION_ACCESSORY_MAIN = 28;
	public static final int ACTION_HELP_MAIN = 29;
	public static final int ACTION_HELP_PRODUCTINFO = 30;
	public static final int ACTION_HELP_PRICEINFO = 31;
	public static final int ACTION_QUESTION_MAIN = 32;
	public static final int ACTION_QUESTION_CUSTOMER = 33;
	public static final int ACTION_QUESTION_QUESTION = 34;
	public static final int ACTION_ORDER_MAIN = 35;
	public static final int ACTION_CART_MAIN = 36;
	public static final int ACTION_SETTING_MAIN = 37;
	public static final int ACTION_BOOK_UCAMERA = 50;
	
	/**
	 * CROP_THRESHOLD, at 1280, lies between IMG_SIZE_1024 and IMG_SIZE_2048 and is not one of the
	 * size-ladder values.
	 */
	public static final int 	CROP_THRESHOLD = 1280;

}
