package com.alleno.photo;

public final class R {

  public static final class xml {
    public static final int provider_paths = 2131755008;
  }

  public static final class styleable {
    public static final int[] AbsHListView = { 0x010100fb, 0x010100fc, 0x010100fe, 0x01010101, 0x0101012b, 0x01010231, 0x7f03007c, 0x7f030080 };
    // aapt resource value: 0
    public static final int AbsHListView_android_listSelector = 0;
    // aapt resource value: 1
    public static final int AbsHListView_android_drawSelectorOnTop = 1;
    // aapt resource value: 2
    public static final int AbsHListView_android_scrollingCache = 2;
    // aapt resource value: 3
    public static final int AbsHListView_android_cacheColorHint = 3;
    // aapt resource value: 4
    public static final int AbsHListView_android_choiceMode = 4;
    // aapt resource value: 5
    public static final int AbsHListView_android_smoothScrollbar = 5;
    // aapt resource value: 6
    public static final int AbsHListView_stackFromRight = 6;
    // aapt resource value: 7
    public static final int AbsHListView_transcriptMode = 7;
    public static final int[] AdsAttrs = { 0x7f030009, 0x7f03000a, 0x7f03000b };
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;    
    public static final int[] CropImageView = { 0x7f03000c, 0x7f03000d, 0x7f030049, 0x7f03004b };
    public static final int CropImageView_aspectRatioX = 0;
    public static final int CropImageView_aspectRatioY = 1;
    public static final int CropImageView_fixAspectRatio = 2;
    public static final int CropImageView_guidelines = 3;    
    public static final int[] FancyCoverFlow = { 0x7f030008, 0x7f030054, 0x7f030072, 0x7f030081, 0x7f030082, 0x7f030083 };
    // aapt resource value: 0
    public static final int FancyCoverFlow_actionDistance = 0;
    // aapt resource value: 1
    public static final int FancyCoverFlow_maxRotation = 1;
    // aapt resource value: 2
    public static final int FancyCoverFlow_scaleDownGravity = 2;
    // aapt resource value: 3
    public static final int FancyCoverFlow_unselectedAlpha = 3;
    // aapt resource value: 4
    public static final int FancyCoverFlow_unselectedSaturation = 4;
    // aapt resource value: 5
    public static final int FancyCoverFlow_unselectedScale = 5;
    public static final int[] HListView = { 0x010100b2, 0x01010129, 0x7f030047, 0x7f03004a, 0x7f03004d, 0x7f030055, 0x7f030058, 0x7f030059 };
    // aapt resource value: 0
    public static final int HListView_android_entries = 0;
    // aapt resource value: 1
    public static final int HListView_android_divider = 1;
    // aapt resource value: 2
    public static final int HListView_dividerWidth = 2;
    // aapt resource value: 3
    public static final int HListView_footerDividersEnabled = 3;
    // aapt resource value: 4
    public static final int HListView_headerDividersEnabled = 4;
    // aapt resource value: 5
    public static final int HListView_measureWithChild = 5;
    // aapt resource value: 6
    public static final int HListView_overScrollFooter = 6;
    // aapt resource value: 7
    public static final int HListView_overScrollHeader = 7;
    public static final int[] HorizontalListView = { 0x010100e0, 0x01010129, 0x010103a5 };
    // aapt resource value: 0
    public static final int HorizontalListView_android_fadingEdgeLength = 0;
    // aapt resource value: 1
    public static final int HorizontalListView_android_divider = 1;
    // aapt resource value: 2
    public static final int HorizontalListView_android_requiresFadingEdge = 2;    
    public static final int[] LoadingImageView = { 0x7f030015, 0x7f03004e, 0x7f03004f };
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] CircleProgressView = { 0x7f030019, 0x7f03001a, 0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e, 0x7f03001f, 0x7f030020, 0x7f030021, 0x7f030022, 0x7f030023, 0x7f030024, 0x7f030025, 0x7f030026, 0x7f030027, 0x7f030028, 0x7f030029, 0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d, 0x7f03002e, 0x7f03002f, 0x7f030030, 0x7f030031, 0x7f030032, 0x7f030033, 0x7f030034, 0x7f030035, 0x7f030036, 0x7f030037, 0x7f030038, 0x7f030039, 0x7f03003a, 0x7f03003b, 0x7f03003c, 0x7f03003d, 0x7f03003e, 0x7f03003f, 0x7f030040, 0x7f030041, 0x7f030042, 0x7f030043, 0x7f030044, 0x7f030045 };
    public static final int CircleProgressView_cpv_autoTextColor = 0;
    public static final int CircleProgressView_cpv_autoTextSize = 1;
    public static final int CircleProgressView_cpv_barColor = 2;
    public static final int CircleProgressView_cpv_barColor1 = 3;
    public static final int CircleProgressView_cpv_barColor2 = 4;
    public static final int CircleProgressView_cpv_barColor3 = 5;
    public static final int CircleProgressView_cpv_barStartEndLine = 6;
    public static final int CircleProgressView_cpv_barStartEndLineColor = 7;
    public static final int CircleProgressView_cpv_barStartEndLineWidth = 8;
    public static final int CircleProgressView_cpv_barStrokeCap = 9;
    public static final int CircleProgressView_cpv_barWidth = 10;
    public static final int CircleProgressView_cpv_blockCount = 11;
    public static final int CircleProgressView_cpv_blockScale = 12;
    public static final int CircleProgressView_cpv_decimalFormat = 13;
    public static final int CircleProgressView_cpv_direction = 14;
    public static final int CircleProgressView_cpv_fillColor = 15;
    public static final int CircleProgressView_cpv_innerContourColor = 16;
    public static final int CircleProgressView_cpv_innerContourSize = 17;
    public static final int CircleProgressView_cpv_maxValue = 18;
    public static final int CircleProgressView_cpv_outerContourColor = 19;
    public static final int CircleProgressView_cpv_outerContourSize = 20;
    public static final int CircleProgressView_cpv_rimColor = 21;
    public static final int CircleProgressView_cpv_rimWidth = 22;
    public static final int CircleProgressView_cpv_roundToBlock = 23;
    public static final int CircleProgressView_cpv_seekMode = 24;
    public static final int CircleProgressView_cpv_showTextInSpinningMode = 25;
    public static final int CircleProgressView_cpv_showUnit = 26;
    public static final int CircleProgressView_cpv_spinBarLength = 27;
    public static final int CircleProgressView_cpv_spinColor = 28;
    public static final int CircleProgressView_cpv_spinSpeed = 29;
    public static final int CircleProgressView_cpv_startAngle = 30;
    public static final int CircleProgressView_cpv_text = 31;
    public static final int CircleProgressView_cpv_textColor = 32;
    public static final int CircleProgressView_cpv_textMode = 33;
    public static final int CircleProgressView_cpv_textScale = 34;
    public static final int CircleProgressView_cpv_textSize = 35;
    public static final int CircleProgressView_cpv_textTypeface = 36;
    public static final int CircleProgressView_cpv_unit = 37;
    public static final int CircleProgressView_cpv_unitColor = 38;
    public static final int CircleProgressView_cpv_unitPosition = 39;
    public static final int CircleProgressView_cpv_unitScale = 40;
    public static final int CircleProgressView_cpv_unitSize = 41;
    public static final int CircleProgressView_cpv_unitToTextScale = 42;
    public static final int CircleProgressView_cpv_unitTypeface = 43;
    public static final int CircleProgressView_cpv_value = 44;
    public static final int[] ProgressWheel = { 0x7f03000e, 0x7f03000f, 0x7f030010, 0x7f030014, 0x7f030046, 0x7f03006e, 0x7f03006f, 0x7f030078, 0x7f03007d, 0x7f03007e, 0x7f03007f };
    // aapt resource value: 0
    public static final int ProgressWheel_barColor = 0;
    // aapt resource value: 1
    public static final int ProgressWheel_barLength = 1;
    // aapt resource value: 2
    public static final int ProgressWheel_barWidth = 2;
    // aapt resource value: 3
    public static final int ProgressWheel_circleColor = 3;
    // aapt resource value: 4
    public static final int ProgressWheel_delayMillis = 4;
    // aapt resource value: 5
    public static final int ProgressWheel_rimColor = 5;
    // aapt resource value: 6
    public static final int ProgressWheel_rimWidth = 6;
    // aapt resource value: 7
    public static final int ProgressWheel_spinSpeed = 7;
    // aapt resource value: 8
    public static final int ProgressWheel_text = 8;
    // aapt resource value: 9
    public static final int ProgressWheel_textColor = 9;
    // aapt resource value: 10
    public static final int ProgressWheel_textSize = 10;
    public static final int[] PullToRefresh = { 0x7f03005a, 0x7f03005b, 0x7f03005c, 0x7f03005d, 0x7f03005e, 0x7f03005f, 0x7f030060, 0x7f030061, 0x7f030062, 0x7f030063, 0x7f030064, 0x7f030065, 0x7f030066, 0x7f030067, 0x7f030068, 0x7f030069, 0x7f03006a, 0x7f03006b, 0x7f03006c };
    public static final int PullToRefresh_ptrAdapterViewBackground = 0;
    public static final int PullToRefresh_ptrAnimationStyle = 1;
    public static final int PullToRefresh_ptrDrawable = 2;
    public static final int PullToRefresh_ptrDrawableBottom = 3;
    public static final int PullToRefresh_ptrDrawableEnd = 4;
    public static final int PullToRefresh_ptrDrawableStart = 5;
    public static final int PullToRefresh_ptrDrawableTop = 6;
    public static final int PullToRefresh_ptrHeaderBackground = 7;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
    public static final int PullToRefresh_ptrHeaderTextColor = 10;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
    public static final int PullToRefresh_ptrMode = 12;
    public static final int PullToRefresh_ptrOverScroll = 13;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
    public static final int PullToRefresh_ptrShowIndicator = 17;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
    public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f030053, 0x7f03006d, 0x7f030077, 0x7f03007b };
    // aapt resource value: 0
    public static final int RecyclerView_android_orientation = 0;
    // aapt resource value: 1
    public static final int RecyclerView_android_descendantFocusability = 1;
    // aapt resource value: 2
    public static final int RecyclerView_layoutManager = 2;
    // aapt resource value: 3
    public static final int RecyclerView_reverseLayout = 3;
    // aapt resource value: 4
    public static final int RecyclerView_spanCount = 4;
    // aapt resource value: 5
    public static final int RecyclerView_stackFromEnd = 5;  
    public static final int[] RoundedImageView = { 0x0101011d, 0x7f030011, 0x7f030012, 0x7f030018, 0x7f030056, 0x7f030057 };
    // aapt resource value: 0
    public static final int RoundedImageView_android_scaleType = 0;
    // aapt resource value: 1
    public static final int RoundedImageView_border_color = 1;
    // aapt resource value: 2
    public static final int RoundedImageView_border_width = 2;
    // aapt resource value: 3
    public static final int RoundedImageView_corner_radius = 3;
    // aapt resource value: 4
    public static final int RoundedImageView_mutate_background = 4;
    // aapt resource value: 5
    public static final int RoundedImageView_oval = 5;
    public static final int[] SignInButton = { 0x7f030013, 0x7f030017, 0x7f030073 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    public static final int[] TreeViewList = { 0x7f030016, 0x7f03004c, 0x7f030050, 0x7f030051, 0x7f030052, 0x7f030071, 0x7f030079, 0x7f03007a };
    // aapt resource value: 0
    public static final int TreeViewList_collapsible = 0;
    // aapt resource value: 1
    public static final int TreeViewList_handle_trackball_press = 1;
    // aapt resource value: 2
    public static final int TreeViewList_indent_width = 2;
    // aapt resource value: 3
    public static final int TreeViewList_indicator_background = 3;
    // aapt resource value: 4
    public static final int TreeViewList_indicator_gravity = 4;
    // aapt resource value: 5
    public static final int TreeViewList_row_background = 5;
    // aapt resource value: 6
    public static final int TreeViewList_src_collapsed = 6;
    // aapt resource value: 7
    public static final int TreeViewList_src_expanded = 7;    
    public static final int[] com_inity_okfoto_zero_ui_TopActionBar = { 0x7f030000, 0x7f030001, 0x7f030002, 0x7f030003, 0x7f030004, 0x7f030005, 0x7f030006, 0x7f030007 };
    // aapt resource value: 0
    public static final int com_inity_okfoto_zero_ui_TopActionBar_LeftButtonText = 0;
    // aapt resource value: 1
    public static final int com_inity_okfoto_zero_ui_TopActionBar_LeftText = 1;
    // aapt resource value: 2
    public static final int com_inity_okfoto_zero_ui_TopActionBar_RightButtonText = 2;
    // aapt resource value: 3
    public static final int com_inity_okfoto_zero_ui_TopActionBar_TopTitle = 3;
    // aapt resource value: 4
    public static final int com_inity_okfoto_zero_ui_TopActionBar_VisibleLeftButton = 4;
    // aapt resource value: 5
    public static final int com_inity_okfoto_zero_ui_TopActionBar_VisibleLeftText = 5;
    // aapt resource value: 6
    public static final int com_inity_okfoto_zero_ui_TopActionBar_VisibleMenuButton = 6;
    // aapt resource value: 7
    public static final int com_inity_okfoto_zero_ui_TopActionBar_VisibleRightButton = 7;   
  }

  public static final class style {
    public static final int Album_SelInfo_Text = 2131623936;
    public static final int Album_SelInfo_Text1 = 2131623937;
    public static final int AppBaseTheme = 2131623938;
    public static final int AppTheme = 2131623939;
    public static final int CartHeaderText = 2131623940;
    public static final int ContentText = 2131623941;
    public static final int CustomTextAppearance = 2131623942;
    public static final int DarkGreyText = 2131623943;
    public static final int GreyButton = 2131623944;
    public static final int HeaderTitle = 2131623945;
    public static final int HeaderTitle_Album = 2131623946;
    public static final int MPCarryRadio = 2131623947;
    public static final int MPCheckBox = 2131623948;
    public static final int MPGreyText = 2131623949;
    public static final int MPInputBox = 2131623950;
    public static final int MPRadioButton = 2131623951;
    public static final int MPSpinner = 2131623952;
    public static final int OrderCartStatisticsText = 2131623953;
    public static final int OrderCartText_gray = 2131623954;
    public static final int OrderCartText_orange = 2131623955;
    public static final int Popup_Text = 2131623956;
    public static final int PrintInputCarryInfor_Edit1 = 2131623957;
    public static final int PrintInputCarryInfor_Edit2 = 2131623958;
    public static final int PrintInputCarryInfor_Edit3 = 2131623959;
    public static final int PrintInputCarryInfor_Text = 2131623960;
    public static final int PrintInputCarryInfor_Text_black = 2131623961;
    public static final int PrintInputCarryInfor_Text_red = 2131623962;
    public static final int PrintInputCarryInfor_Text_white = 2131623963;
    public static final int PrintInputCarryInfor_right_text = 2131623964;
    public static final int PrintInputCarryInfor_right_text_gray = 2131623965;
    public static final int PrintInputCarryInfor_right_text_red = 2131623966;
    public static final int PrintPriceContentText = 2131623967;
    public static final int PrintPriceHeaderText = 2131623968;
    public static final int Round_Green_Button = 2131623969;
    public static final int Round_Green_Button_3DP = 2131623970;
    public static final int Round_Red_Button_3DP = 2131623971;
    public static final int Round_White_Pink_Button = 2131623972;
    public static final int Round_White_Pink_Gray_Button_Left_Padding = 2131623973;
    public static final int RoundedEditTextStyle = 2131623974;
    public static final int Setting_Item = 2131623975;
    public static final int SkyButton = 2131623976;
    public static final int SpinnerTheme = 2131623977;
    public static final int TabBar = 2131623978;
    public static final int TabButton = 2131623979;
    public static final int TabText = 2131623980;
    public static final int Tab_Edit_subText = 2131623981;
    public static final int Tab_Text = 2131623982;
    public static final int Tab_Text_Black = 2131623983;
    public static final int Tab_TopMenu = 2131623984;
    public static final int Tab_leftcentermenu = 2131623985;
    public static final int Tab_leftmenu = 2131623986;
    public static final int Tab_topcentermenu = 2131623987;
    public static final int Text_LeftMenu = 2131623988;
    public static final int Text_LeftMenuFeedback = 2131623989;
    public static final int Text_RedButton = 2131623990;
    public static final int Text_Shadow_White = 2131623991;
    public static final int Text_Size_Tab = 2131623992;
    public static final int Text_Tab = 2131623993;
    public static final int Text_TopButton = 2131623994;
    public static final int Theme_IAPTheme = 2131623995;
    public static final int TitleText = 2131623996;
    public static final int Title_Text = 2131623997;
    public static final int TopNavBar = 2131623998;
    public static final int TopNavBar1 = 2131623999;
    public static final int TruncateAppTheme = 2131624000;
    public static final int WeekDay_Text = 2131624001;
    public static final int btn_carry_address = 2131624002;
    public static final int content_red_text = 2131624003;
    public static final int content_small_text = 2131624004;
    public static final int content_text = 2131624005;
    public static final int content_text_red = 2131624006;
    public static final int dark_gray_btn_text = 2131624007;
    public static final int grey_btn = 2131624008;
    public static final int label_text = 2131624009;
    public static final int light_red_btn = 2131624010;
    public static final int sub_title_text = 2131624011;
    public static final int text_marquee = 2131624012;
    public static final int text_white_shadow_black = 2131624013;
    public static final int title_text = 2131624014;
    public static final int title_text_marquee = 2131624015;
    public static final int title_textview_style = 2131624016;
    public static final int top_btn_text = 2131624017;
    public static final int white_btn = 2131624018;
    public static final int white_btn_red = 2131624019;
    public static final int zero_OrderCartStatisticsText = 2131624020;
    public static final int zero_OrderCartText_gray = 2131624021;
    public static final int zero_OrderCartText_orange = 2131624022;
    public static final int zero_PrintInputCarryInfor_Edit = 2131624023;
    public static final int zero_PrintInputCarryInfor_Text = 2131624024;
    public static final int zero_title_text = 2131624025;
    public static final int zero_top_btn_text = 2131624026;
  }

  public static final class string {
    public static final int ALBUM_CODE_01 = 2131558400;
    public static final int ALBUM_CODE_02 = 2131558401;
    public static final int ALBUM_CODE_03 = 2131558402;
    public static final int ALBUM_CODE_04 = 2131558403;
    public static final int ALBUM_CODE_05 = 2131558404;
    public static final int ALBUM_CODE_06 = 2131558405;
    public static final int ALBUM_CODE_07 = 2131558406;
    public static final int ALBUM_CODE_08 = 2131558407;
    public static final int ALBUM_CODE_09 = 2131558408;
    public static final int ALBUM_CODE_10 = 2131558409;
    public static final int ALBUM_CODE_11 = 2131558410;
    public static final int ALBUM_CODE_12 = 2131558411;
    public static final int ALBUM_CODE_13 = 2131558412;
    public static final int ALBUM_CODE_14 = 2131558413;
    public static final int ALBUM_ID = 2131558414;
    public static final int ALBUM_NAME = 2131558415;
    public static final int ALBUM_NAME_01 = 2131558416;
    public static final int ALBUM_NAME_02 = 2131558417;
    public static final int ALBUM_NAME_03 = 2131558418;
    public static final int ALBUM_NAME_04 = 2131558419;
    public static final int ALBUM_NAME_05 = 2131558420;
    public static final int ALBUM_NAME_06 = 2131558421;
    public static final int ALBUM_NAME_07 = 2131558422;
    public static final int ALBUM_NAME_08 = 2131558423;
    public static final int ALBUM_NAME_09 = 2131558424;
    public static final int ALBUM_NAME_10 = 2131558425;
    public static final int ALBUM_NAME_11 = 2131558426;
    public static final int ALBUM_NAME_12 = 2131558427;
    public static final int ALBUM_NAME_13 = 2131558428;
    public static final int ALBUM_NAME_14 = 2131558429;
    public static final int ALBUM_TEMPLATE_INDEX = 2131558430;
    public static final int CUSTOMER_CENTER_ADDR = 2131558431;
    public static final int CUSTOMER_CENTER_FAX1 = 2131558432;
    public static final int CUSTOMER_CENTER_FAX2 = 2131558433;
    public static final int CUSTOMER_CENTER_LABEL1 = 2131558434;
    public static final int CUSTOMER_CENTER_LABEL2 = 2131558435;
    public static final int CUSTOMER_CENTER_TEL1 = 2131558436;
    public static final int CUSTOMER_CENTER_TEL2 = 2131558437;
    public static final int TAG_ALBUM_VERSION = 2131558438;
    public static final int TAG_BORDER_ON = 2131558439;
    public static final int TAG_BOTTOM = 2131558440;
    public static final int TAG_CART_NO = 2131558441;
    public static final int TAG_CODE = 2131558442;
    public static final int TAG_COVER_PATH = 2131558443;
    public static final int TAG_EXTERNAL_ID = 2131558444;
    public static final int TAG_EXTERNAL_KIND = 2131558445;
    public static final int TAG_HAVEIMAGE = 2131558446;
    public static final int TAG_IDX = 2131558447;
    public static final int TAG_IMAGE_URL = 2131558448;
    public static final int TAG_IMGNUM = 2131558449;
    public static final int TAG_IMG_UNIQUENUM = 2131558450;
    public static final int TAG_INDEX1 = 2131558451;
    public static final int TAG_INDEX2 = 2131558452;
    public static final int TAG_ISALBUM = 2131558453;
    public static final int TAG_ISRESOURCE = 2131558454;
    public static final int TAG_KIND = 2131558455;
    public static final int TAG_LEFT = 2131558456;
    public static final int TAG_ORDERID = 2131558457;
    public static final int TAG_ORDER_ID = 2131558458;
    public static final int TAG_PIDX = 2131558459;
    public static final int TAG_POSITION = 2131558460;
    public static final int TAG_PRCODE = 2131558461;
    public static final int TAG_RIGHT = 2131558462;
    public static final int TAG_SIZE_ID = 2131558463;
    public static final int TAG_TOP = 2131558464;
    public static final int TAG_URL = 2131558465;
    public static final int accept = 2131558466;
    public static final int action_settings = 2131558467;
    public static final int add_folder_menu = 2131558468;
    public static final int add_folder_menu_condensed = 2131558469;
    public static final int added_photobookpage = 2131558470;
    public static final int alert_network_error = 2131558471;
    public static final int alert_over_available_print = 2131558472;
    public static final int alert_select_move_position = 2131558473;
    public static final int alert_title = 2131558474;
    public static final int amount = 2131558475;
    public static final int app_name_new = 2131558476;
    public static final int auto_ubox_login = 2131558477;
    public static final int autoupdate = 2131558478;
    public static final int back = 2131558479;
    public static final int bottom_notice = 2131558480;
    public static final int btn_add_order = 2131558481;
    public static final int btn_add_photo = 2131558482;
    public static final int btn_add_size = 2131558483;
    public static final int btn_agreement = 2131558484;
    public static final int btn_apply = 2131558485;
    public static final int btn_back = 2131558486;
    public static final int btn_cancel = 2131558487;
    public static final int btn_cancel_pay = 2131558488;
    public static final int btn_carrier_confirm = 2131558489;
    public static final int btn_change = 2131558490;
    public static final int btn_change_color = 2131558491;
    public static final int btn_change_layout = 2131558492;
    public static final int btn_change_option = 2131558493;
    public static final int btn_close = 2131558494;
    public static final int btn_confirm = 2131558495;
  }
}
