/*
 * Holds a fixed table of 545 named int values as public static final fields of one class, with no
 * methods and no mutable state. The values run from 2131230720 to 2131231264 with no gaps and no
 * repeats, each field exactly one greater than the field before it. The fields appear in ascending
 * character-code order of their names, so a name's position in the list fixes its value. Of the
 * 545 fields, 543 are compile-time constants; the other two are blank finals that get their values
 * in the static initializer at the end.
 */
package app.resources;

/**
 * Because the class is final it can't be subclassed, so no subclass can hide any of these static
 * fields. It declares no constructor, so Java supplies a public no-argument one, and an instance
 * carries no state because every field is static. Callers read the fields directly, for example
 * ViewIds.ALT, which yields 2131230720.
 */
public final class ViewIds {
	/**
	 * This is the base of the run: each field's value is 2131230720 plus its zero-based position
	 * in this list. For example, TOP_START is at position 10, so its value is 2131230720 + 10 =
	 * 2131230730, and wrapper is at position 544, so its value is 2131231264.
	 */
	public static final int ALT = 2131230720;
	/**
	 * Like every field here that has an initializer, this is a constant variable. The compiler
	 * copies 2131230721 into any class that reads it, and such a read does not trigger
	 * initialization of this class, so a changed value reaches other classes only after they are
	 * recompiled.
	 */
	public static final int BOTTOM_END = 2131230721;
	public static final int BOTTOM_START = 2131230722;
	/**
	 * Each value is exactly one above its predecessor, so no two fields share a value. Any set of
	 * the inline-initialized fields can therefore appear together as case labels of one switch
	 * without a duplicate-label compile error.
	 */
	public static final int CTRL = 2131230723;
	/**
	 * Sorting compares raw character codes, not letters with case ignored, so this mixed-case name
	 * falls between CTRL and FUNCTION because 'E' follows 'C' and precedes 'F'. Every name
	 * starting with a capital comes before every name starting with a lowercase letter, since
	 * capitals have smaller codes.
	 */
	public static final int Et_KM = 2131230724;
	public static final int FUNCTION = 2131230725;
	public static final int META = 2131230726;
	public static final int SHIFT = 2131230727;
	public static final int SYM = 2131230728;
	public static final int TOP_END = 2131230729;
	public static final int TOP_START = 2131230730;
	/**
	 * This is the first lowercase name, at 2131230731. Names sharing a prefix are ordered by their
	 * first differing character, so this one precedes the custom action family because 'a' in
	 * action sorts before 'c' in custom.
	 */
	public static final int accessibility_action_clickable_span = 2131230731;
	/**
	 * The 32 entries with suffixes 0 to 31 take the values 2131230732 to 2131230763, but the
	 * suffix is not an offset from this field. Adding 10 to 2131230732 gives 2131230742, which
	 * belongs to suffix 18, while suffix 10 is at 2131230734, so the value for a suffix can't be
	 * computed by adding the suffix to this value.
	 */
	public static final int accessibility_custom_action_0 = 2131230732;
	public static final int accessibility_custom_action_1 = 2131230733;
	public static final int accessibility_custom_action_10 = 2131230734;
	public static final int accessibility_custom_action_11 = 2131230735;
	public static final int accessibility_custom_action_12 = 2131230736;
	public static final int accessibility_custom_action_13 = 2131230737;
	public static final int accessibility_custom_action_14 = 2131230738;
	public static final int accessibility_custom_action_15 = 2131230739;
	public static final int accessibility_custom_action_16 = 2131230740;
	public static final int accessibility_custom_action_17 = 2131230741;
	public static final int accessibility_custom_action_18 = 2131230742;
	public static final int accessibility_custom_action_19 = 2131230743;
	/**
	 * Because of string ordering, _2 comes after _19 and is followed by _20 to _29, then _3, _30,
	 * _31 and _4 to _9. The last of the run, _9 at 2131230763, is not the highest numbered action.
	 */
	public static final int accessibility_custom_action_2 = 2131230744;
	public static final int accessibility_custom_action_20 = 2131230745;
	public static final int accessibility_custom_action_21 = 2131230746;
	public static final int accessibility_custom_action_22 = 2131230747;
	public static final int accessibility_custom_action_23 = 2131230748;
	public static final int accessibility_custom_action_24 = 2131230749;
	public static final int accessibility_custom_action_25 = 2131230750;
	public static final int accessibility_custom_action_26 = 2131230751;
	public static final int accessibility_custom_action_27 = 2131230752;
	public static final int accessibility_custom_action_28 = 2131230753;
	public static final int accessibility_custom_action_29 = 2131230754;
	public static final int accessibility_custom_action_3 = 2131230755;
	public static final int accessibility_custom_action_30 = 2131230756;
	public static final int accessibility_custom_action_31 = 2131230757;
	public static final int accessibility_custom_action_4 = 2131230758;
	public static final int accessibility_custom_action_5 = 2131230759;
	public static final int accessibility_custom_action_6 = 2131230760;
	public static final int accessibility_custom_action_7 = 2131230761;
	public static final int accessibility_custom_action_8 = 2131230762;
	public static final int accessibility_custom_action_9 = 2131230763;
	/**
	 * Digits sort before the underscore, so action0 at 2131230764 comes before action_bar. The
	 * underscore sorts before lowercase letters, so the action_ group ends at action_text
	 * (2131230781) and is followed by actions (2131230782).
	 */
	public static final int action0 = 2131230764;
	public static final int action_bar = 2131230765;
	public static final int action_bar_activity_content = 2131230766;
	public static final int action_bar_container = 2131230767;
	public static final int action_bar_root = 2131230768;
	public static final int action_bar_spinner = 2131230769;
	public static final int action_bar_subtitle = 2131230770;
	public static final int action_bar_title = 2131230771;
	public static final int action_container = 2131230772;
	public static final int action_context_bar = 2131230773;
	public static final int action_divider = 2131230774;
	public static final int action_image = 2131230775;
	public static final int action_menu_divider = 2131230776;
	public static final int action_menu_presenter = 2131230777;
	public static final int action_mode_bar = 2131230778;
	public static final int action_mode_bar_stub = 2131230779;
	public static final int action_mode_close_button = 2131230780;
	public static final int action_text = 2131230781;
	public static final int actions = 2131230782;
	public static final int activity_chooser_view_content = 2131230783;
	public static final int actv_bus_num = 2131230784;
	public static final int add = 2131230785;
	public static final int adjust_height = 2131230786;
	public static final int adjust_width = 2131230787;
	public static final int alertTitle = 2131230788;
	public static final int all = 2131230789;
	public static final int always = 2131230790;
	public static final int async = 2131230791;
	public static final int atv_places = 2131230792;
	public static final int auto = 2131230793;
	public static final int avatar = 2131230794;
	public static final int back = 2131230795;
	public static final int back_btn = 2131230796;
	public static final int barrier = 2131230797;
	public static final int beginning = 2131230798;
	public static final int blocking = 2131230799;
	public static final int bottom = 2131230800;
	/**
	 * Among the btn names, capitals come before the underscore, which comes before lowercase
	 * letters. That puts btnFeedBack, btnNegative and btnPositive first (2131230801 to
	 * 2131230803), then btn_Retry and btn_Submit, then btn_cancel onward. Between btnPositive and
	 * btn_Retry, the fourth characters 'P' (80) and '_' (95) decide the order.
	 */
	public static final int btnFeedBack = 2131230801;
	public static final int btnNegative = 2131230802;
	public static final int btnPositive = 2131230803;
	public static final int btn_Retry = 2131230804;
	public static final int btn_Submit = 2131230805;
	public static final int btn_cancel = 2131230806;
	public static final int btn_load_chart = 2131230807;
	/**
	 * This blank final gets 2131230808 in the static initializer, the one value that keeps the run
	 * unbroken between btn_load_chart at 2131230807 and btn_login at 2131230809. It is not a
	 * compile-time constant, so the compiler does not copy its value into other classes. It cannot
	 * serve as a switch case label or an annotation element value, and reading it from another
	 * class first runs this class's static initialization.
	 */
	public static final int btn_load_report;
	public static final int btn_login = 2131230809;
	public static final int btn_nearby = 2131230810;
	public static final int btn_ok = 2131230811;
	public static final int btn_recenter = 2131230812;
	public static final int btn_refresh = 2131230813;
	public static final int btn_search = 2131230814;
	public static final int bus_number = 2131230815;
	public static final int buttonPanel = 2131230816;
	public static final int cancel_action = 2131230817;
	public static final int cancel_button = 2131230818;
	public static final int center = 2131230819;
	public static final int center_horizontal = 2131230820;
	public static final int center_vertical = 2131230821;
	public static final int chains = 2131230822;
	public static final int checkbox = 2131230823;
	public static final int checked = 2131230824;
	public static final int chip = 2131230825;
	public static final int chip_group = 2131230826;
	public static final int chkRememberMe = 2131230827;
	public static final int chkSelectNotification = 2131230828;
	public static final int chk_show_password = 2131230829;
	public static final int chronometer = 2131230830;
	public static final int city_search = 2131230831;
	public static final int clear_text = 2131230832;
	public static final int clip_horizontal = 2131230833;
	public static final int clip_vertical = 2131230834;
	public static final int collapseActionView = 2131230835;
	public static final int confirm_button = 2131230836;
	public static final int container = 2131230837;
	public static final int content = 2131230838;
	public static final int contentPanel = 2131230839;
	public static final int coordinator = 2131230840;
	public static final int custom = 2131230841;
	public static final int customPanel = 2131230842;
	public static final int cut = 2131230843;
	public static final int dark = 2131230844;
	public static final int date_picker_actions = 2131230845;
	public static final int decor_content_parent = 2131230846;
	public static final int default_activity_button = 2131230847;
	public static final int design_bottom_sheet = 2131230848;
	public static final int design_menu_item_action_area = 2131230849;
	public static final int design_menu_item_action_area_stub = 2131230850;
	public static final int design_menu_item_text = 2131230851;
	public static final int design_navigation_view = 2131230852;
	public static final int detLin = 2131230853;
	public static final int dialog_button = 2131230854;
	public static final int dimensions = 2131230855;
	public static final int direct = 2131230856;
	public static final int disableHome = 2131230857;
	public static final int distance = 2131230858;
	public static final int drawer_layout = 2131230859;
	public static final int dropdown_menu = 2131230860;
	public static final int edit_query = 2131230861;
	public static final int edt_HaltMinute = 2131230862;
	public static final int edt_Kilometer = 2131230863;
	public static final int edt_search = 2131230864;
	public static final int end = 2131230865;
	public static final int end_padder = 2131230866;
	public static final int enterAlways = 2131230867;
	public static final int enterAlwaysCollapsed = 2131230868;
	public static final int exitUntilCollapsed = 2131230869;
	public static final int expand_activities_button = 2131230870;
	public static final int expanded_menu = 2131230871;
	public static final int fade = 2131230872;
	public static final int fb_et_comment = 2131230873;
	public static final int fb_et_email = 2131230874;
	public static final int fb_et_name = 2131230875;
	public static final int fb_et_phone = 2131230876;
	/**
	 * fill_horizontal and fill_vertical (2131230878 and 2131230879) fall between fill and filled
	 * because '_' (code 95) sorts below 'e' (code 101). A name that is a whole prefix of another,
	 * such as fill, precedes all its longer forms.
	 */
	public static final int fill = 2131230877;
	public static final int fill_horizontal = 2131230878;
	public static final int fill_vertical = 2131230879;
	public static final int filled = 2131230880;
	public static final int filter_chip = 2131230881;
	public static final int fitToContents = 2131230882;
	public static final int fixed = 2131230883;
	public static final int footer = 2131230884;
	public static final int forever = 2131230885;
	public static final int fragment_container_view_tag = 2131230886;
	public static final int ghost_view = 2131230887;
	public static final int ghost_view_holder = 2131230888;
	public static final int gone = 2131230889;
	public static final int group_divider = 2131230890;
	public static final int groups = 2131230891;
	public static final int halt_txt = 2131230892;
	public static final int header_logo = 2131230893;
	public static final int hideable = 2131230894;
	public static final int home = 2131230895;
	public static final int homeAsUp = 2131230896;
	public static final int hybrid = 2131230897;
	public static final int icon = 2131230898;
	public static final int icon_frame = 2131230899;
	public static final int icon_group = 2131230900;
	public static final int icon_only = 2131230901;
	public static final int idle_txt = 2131230902;
	public static final int ifRoom = 2131230903;
	public static final int image = 2131230904;
	public static final int imgClose = 2131230905;
	/**
	 * The capitalized img names, imgClose through imgSearchClose_Trip, take 2131230905 to
	 * 2131230908, ahead of the img_ group that starts at img_ac (2131230909). imgSearchClose
	 * precedes imgSearchClose_Trip because it is a prefix of it.
	 */
	public static final int imgLogo = 2131230906;
	public static final int imgSearchClose = 2131230907;
	public static final int imgSearchClose_Trip = 2131230908;
	public static final int img_ac = 2131230909;
	public static final int img_acengine = 2131230910;
	public static final int img_aclocation = 2131230911;
	public static final int img_bus = 2131230912;
	public static final int img_bus_marker = 2131230913;
	public static final int img_clear = 2131230914;
	public static final int img_filter = 2131230915;
	public static final int img_graph = 2131230916;
	public static final int img_loc_off = 2131230917;
	public static final int img_options_menu = 2131230918;
	public static final int img_reload = 2131230919;
	public static final int img_share = 2131230920;
	public static final int img_status = 2131230921;
	public static final int img_trip_status = 2131230922;
	public static final int img_trips = 2131230923;
	public static final int inactive_txt = 2131230924;
	public static final int info = 2131230925;
	public static final int invisible = 2131230926;
	public static final int italic = 2131230927;
	public static final int item_touch_helper_previous_elevation = 2131230928;
	public static final int ivMenuExit = 2131230929;
	public static final int ivMenuLogout = 2131230930;
	public static final int ivMenuUpdate = 2131230931;
	public static final int labeled = 2131230932;
	public static final int largeLabel = 2131230933;
	public static final int lbtn_nearby = 2131230934;
	public static final int left = 2131230935;
	public static final int light = 2131230936;
	public static final int limg_acengine = 2131230937;
	public static final int limg_aclocation = 2131230938;
	public static final int limg_bus = 2131230939;
	public static final int limg_graph = 2131230940;
	public static final int limg_reload = 2131230941;
	/**
	 * Digits have lower codes than capitals, so line1 and line3 (2131230942 and 2131230943)
	 * precede lineChart at 2131230944. lineChart in turn precedes linearFAQ because 'C' (67) sorts
	 * before 'a' (97).
	 */
	public static final int line1 = 2131230942;
	public static final int line3 = 2131230943;
	public static final int lineChart = 2131230944;
	public static final int linearFAQ = 2131230945;
	public static final int linearFeedback = 2131230946;
	public static final int linearHalt = 2131230947;
	public static final int linearHome = 2131230948;
	public static final int linearHomeSearch = 2131230949;
	public static final int linearHomeSearch_Trip = 2131230950;
	public static final int linearIdle = 2131230951;
	public static final int linearInActive = 2131230952;
	public static final int linearNoBattery = 2131230953;
	public static final int linearNoSchedule = 2131230954;
	public static final int linearNotificationSetting = 2131230955;
	public static final int linearPaging = 2131230956;
	public static final int linearRate = 2131230957;
	public static final int linearRoad = 2131230958;
	public static final int linearShare = 2131230959;
	public static final int linearStoppage_Report = 2131230960;
	public static final int linearTotalBus = 2131230961;
	public static final int linearTotalBusSearch = 2131230962;
	/**
	 * 'V' (86) sorts below '_' (95), so this capitalized name at 2131230963 comes directly before
	 * the linear_ group, which starts at 2131230964.
	 */
	public static final int linearViewNotification = 2131230963;
	public static final int linear_bus_near_by = 2131230964;
	public static final int linear_live_bus_tracking = 2131230965;
	public static final int linear_near_by = 2131230966;
	public static final int linear_show_all_bus = 2131230967;
	public static final int linear_speed_chart = 2131230968;
	public static final int listMode = 2131230969;
	public static final int list_item = 2131230970;
	public static final int ll_bus_running_report = 2131230971;
	public static final int ll_header = 2131230972;
	public static final int ll_main = 2131230973;
	public static final int ll_recycler_container = 2131230974;
	public static final int ll_route = 2131230975;
	public static final int ll_schedule_pickup_report = 2131230976;
	/**
	 * This name follows every ll_ name, the last of which is ll_schedule_pickup_report at
	 * 2131230976, because '_' sorts before 'l'. ltv_busno then follows at 2131230978 because 'l'
	 * precedes 't'.
	 */
	public static final int lll_locationdetail = 2131230977;
	public static final int ltv_busno = 2131230978;
	public static final int ltv_drivercontact = 2131230979;
	public static final int ltv_drivername = 2131230980;
	public static final int ltv_entrytime = 2131230981;
	public static final int ltv_laststatustime = 2131230982;
	public static final int ltv_location = 2131230983;
	public static final int ltv_odoMeterReading = 2131230984;
	public static final int ltv_routename = 2131230985;
	public static final int ltv_speed = 2131230986;
	public static final int map = 2131230987;
	public static final int map_boarding = 2131230988;
	public static final int masked = 2131230989;
	public static final int media_actions = 2131230990;
	public static final int menu_battery_off = 2131230991;
	public static final int menu_halt = 2131230992;
	public static final int menu_idle = 2131230993;
	public static final int menu_inactive = 2131230994;
	public static final int menu_on_road = 2131230995;
	public static final int message = 2131230996;
	public static final int middle = 2131230997;
	public static final int mini = 2131230998;
	public static final int month_grid = 2131230999;
	public static final int month_navigation_bar = 2131231000;
	public static final int month_navigation_fragment_toggle = 2131231001;
	public static final int month_navigation_next = 2131231002;
	public static final int month_navigation_previous = 2131231003;
	public static final int month_title = 2131231004;
	public static final int mtrl_calendar_day_selector_frame = 2131231005;
	public static final int mtrl_calendar_days_of_week = 2131231006;
	public static final int mtrl_calendar_frame = 2131231007;
	public static final int mtrl_calendar_main_pane = 2131231008;
	public static final int mtrl_calendar_months = 2131231009;
	public static final int mtrl_calendar_selection_frame = 2131231010;
	public static final int mtrl_calendar_text_input_frame = 2131231011;
	public static final int mtrl_calendar_year_selector_frame = 2131231012;
	public static final int mtrl_card_checked_layer_id = 2131231013;
	public static final int mtrl_child_content_container = 2131231014;
	public static final int mtrl_internal_children_alpha_tag = 2131231015;
	public static final int mtrl_picker_fullscreen = 2131231016;
	public static final int mtrl_picker_header = 2131231017;
	public static final int mtrl_picker_header_selection_text = 2131231018;
	public static final int mtrl_picker_header_title_and_selection = 2131231019;
	public static final int mtrl_picker_header_toggle = 2131231020;
	public static final int mtrl_picker_text_input_date = 2131231021;
	public static final int mtrl_picker_text_input_range_end = 2131231022;
	public static final int mtrl_picker_text_input_range_start = 2131231023;
	public static final int mtrl_picker_title_text = 2131231024;
	public static final int multiply = 2131231025;
	public static final int nav_view = 2131231026;
	public static final int navigation_header_container = 2131231027;
	public static final int never = 2131231028;
	/**
	 * Capital 'S' sorts before lowercase 'n', so noScroll (2131231029) precedes none (2131231030),
	 * even though 's' would follow 'n' if case were ignored.
	 */
	public static final int noScroll = 2131231029;
	public static final int none = 2131231030;
	public static final int normal = 2131231031;
	public static final int notification_background = 2131231032;
	public static final int notification_main_column = 2131231033;
	public static final int notification_main_column_container = 2131231034;
	public static final int off = 2131231035;
	public static final int on = 2131231036;
	public static final int onroad_txt = 2131231037;
	public static final int onwardGoogleMap = 2131231038;
	public static final int outline = 2131231039;
	public static final int packed = 2131231040;
	public static final int parallax = 2131231041;
	public static final int parent = 2131231042;
	public static final int parentPanel = 2131231043;
	public static final int parent_matrix = 2131231044;
	public static final int password_toggle = 2131231045;
	public static final int peekHeight = 2131231046;
	public static final int percent = 2131231047;
	public static final int pin = 2131231048;
	public static final int progress_circular = 2131231049;
	public static final int progress_horizontal = 2131231050;
	public static final int radio = 2131231051;
	public static final int rdb_bus_number = 2131231052;
	public static final int rdb_bus_trip = 2131231053;
	public static final int rdg_bus_number_trip = 2131231054;
	public static final int recycler_stoppage_report = 2131231055;
	public static final int recycler_trips = 2131231056;
	public static final int recycler_view = 2131231057;
	public static final int relative_toolbar = 2131231058;
	public static final int rg_et_branchcode = 2131231059;
	public static final int rg_et_password = 2131231060;
	public static final int rg_et_username = 2131231061;
	public static final int right = 2131231062;
	public static final int right_icon = 2131231063;
	public static final int right_side = 2131231064;
	public static final int rounded = 2131231065;
	public static final int rv_bus_running = 2131231066;
	public static final int rv_busdata = 2131231067;
	public static final int rv_faq = 2131231068;
	public static final int rv_near_by = 2131231069;
	public static final int rv_notification = 2131231070;
	public static final int rv_pickup_wise_report = 2131231071;
	public static final int rv_pickupdata = 2131231072;
	public static final int rv_settings = 2131231073;
	public static final int satellite = 2131231074;
	public static final int save_non_transition_alpha = 2131231075;
	public static final int save_overlay_view = 2131231076;
	public static final int scale = 2131231077;
	public static final int screen = 2131231078;
	public static final int scroll = 2131231079;
	public static final int scrollIndicatorDown = 2131231080;
	public static final int scrollIndicatorUp = 2131231081;
	/**
	 * Three names extend the prefix scroll and differ at the seventh character: the two
	 * scrollIndicator names have 'I', this one has 'V' and scrollable has 'a'. That order gives
	 * them 2131231080, 2131231081, 2131231082 and 2131231083, all after scroll itself at
	 * 2131231079.
	 */
	public static final int scrollView = 2131231082;
	public static final int scrollable = 2131231083;
	public static final int search_badge = 2131231084;
	public static final int search_bar = 2131231085;
	public static final int search_button = 2131231086;
	public static final int search_close_btn = 2131231087;
	public static final int search_edit_frame = 2131231088;
	public static final int search_go_btn = 2131231089;
	public static final int search_mag_icon = 2131231090;
	public static final int search_plate = 2131231091;
	public static final int search_src_text = 2131231092;
	public static final int search_voice_btn = 2131231093;
	public static final int seekbar = 2131231094;
	public static final int seekbar_value = 2131231095;
	public static final int select_dialog_listview = 2131231096;
	public static final int selected = 2131231097;
	public static final int shortcut = 2131231098;
	public static final int showCustom = 2131231099;
	public static final int showHome = 2131231100;
	public static final int showTitle = 2131231101;
	public static final int skipCollapsed = 2131231102;
	public static final int slide = 2131231103;
	public static final int smallLabel = 2131231104;
	public static final int snackbar_action = 2131231105;
	public static final int snackbar_text = 2131231106;
	public static final int snap = 2131231107;
	public static final int snapMargins = 2131231108;
	public static final int sp_bus_status = 2131231109;
	public static final int sp_feedbackType = 2131231110;
	public static final int sp_subject = 2131231111;
	public static final int spacer = 2131231112;
	public static final int spinner = 2131231113;
	/**
	 * This is the second blank final. It follows spinner because a whole-prefix name sorts first,
	 * and it precedes split_action_bar because at the third character 'i' comes before 'l'. Like
	 * btn_load_report, other classes read its value from this class at run time instead of having
	 * it copied in.
	 */
	public static final int spinner_bustype;
	public static final int split_action_bar = 2131231115;
	public static final int spnDisplayRecord = 2131231116;
	public static final int spn_speed = 2131231117;
	public static final int spread = 2131231118;
	public static final int spread_inside = 2131231119;
	public static final int src_atop = 2131231120;
	public static final int src_in = 2131231121;
	public static final int src_over = 2131231122;
	/**
	 * st_add (2131231123) falls between src_over and standard because, after the shared 's' and
	 * 't', '_' sorts before 'a'.
	 */
	public static final int st_add = 2131231123;
	public static final int standard = 2131231124;
	public static final int start = 2131231125;
	public static final int status_bar_latest_event_content = 2131231126;
	public static final int stretch = 2131231127;
	public static final int submenuarrow = 2131231128;
	public static final int submit_area = 2131231129;
	public static final int swipeRefreshHomeScreen = 2131231130;
	public static final int swipeRefreshNearByBus = 2131231131;
	public static final int swipeRefreshPickup = 2131231132;
	public static final int swipeRefreshTotalBusScreen = 2131231133;
	public static final int switchWidget = 2131231134;
	/**
	 * tab1 and tabMode fall between tab (2131231135) and tabs (2131231138) because '1' (49) and
	 * 'M' (77) both sort below 's' (115).
	 */
	public static final int tab = 2131231135;
	public static final int tab1 = 2131231136;
	public static final int tabMode = 2131231137;
	public static final int tabs = 2131231138;
	public static final int tag_accessibility_actions = 2131231139;
	public static final int tag_accessibility_clickable_spans = 2131231140;
	public static final int tag_accessibility_heading = 2131231141;
	public static final int tag_accessibility_pane_title = 2131231142;
	public static final int tag_screen_reader_focusable = 2131231143;
	public static final int tag_transition_group = 2131231144;
	public static final int tag_unhandled_key_event_manager = 2131231145;
	public static final int tag_unhandled_key_listeners = 2131231146;
	public static final int terrain = 2131231147;
	public static final int test_checkbox_android_button_tint = 2131231148;
	public static final int test_checkbox_app_button_tint = 2131231149;
	public static final int text = 2131231150;
	public static final int text2 = 2131231151;
	public static final int textEnd = 2131231152;
	public static final int textSpacerNoButtons = 2131231153;
	public static final int textSpacerNoTitle = 2131231154;
	public static final int textStart = 2131231155;
	/**
	 * The text names form three bands at the fifth character. Capitals come first (textEnd through
	 * textStart), then the underscore (text_input_end_icon at 2131231156 and
	 * text_input_start_icon), then lowercase (textinput_counter from 2131231158 on).
	 */
	public static final int text_input_end_icon = 2131231156;
	public static final int text_input_start_icon = 2131231157;
	public static final int textinput_counter = 2131231158;
	public static final int textinput_error = 2131231159;
	public static final int textinput_helper_text = 2131231160;
	public static final int tgl_map_pause = 2131231161;
	public static final int tgl_map_play = 2131231162;
	public static final int time = 2131231163;
	public static final int title = 2131231164;
	public static final int titleDividerNoCustom = 2131231165;
	public static final int title_template = 2131231166;
	public static final int toggleNotificationSettings = 2131231167;
	public static final int top = 2131231168;
	public static final int topPanel = 2131231169;
	public static final int touch_outside = 2131231170;
	public static final int transition_current_scene = 2131231171;
	public static final int transition_layout_save = 2131231172;
	public static final int transition_position = 2131231173;
	public static final int transition_scene_layoutid_cache = 2131231174;
	public static final int transition_transform = 2131231175;
	/**
	 * 'C' precedes '_' at the third character, so tvContent (2131231176) comes before every tv_
	 * name. Within tv_, the capitalized names from tv_ActualTime to tv_TimeVariation precede
	 * tv_busno at 2131231182.
	 */
	public static final int tvContent = 2131231176;
	public static final int tv_ActualTime = 2131231177;
	public static final int tv_ErrorMsg = 2131231178;
	public static final int tv_PickupName = 2131231179;
	public static final int tv_PickupTime = 2131231180;
	public static final int tv_TimeVariation = 2131231181;
	public static final int tv_busno = 2131231182;
	public static final int tv_busno_list = 2131231183;
	public static final int tv_currentVersion = 2131231184;
	public static final int tv_dateday = 2131231185;
	public static final int tv_detail = 2131231186;
	public static final int tv_drivercontact = 2131231187;
	public static final int tv_drivername = 2131231188;
	public static final int tv_entrytime = 2131231189;
	public static final int tv_laststatustime = 2131231190;
	public static final int tv_location = 2131231191;
	public static final int tv_mobile = 2131231192;
	public static final int tv_odoMeterReading = 2131231193;
	public static final int tv_routename = 2131231194;
	public static final int tv_speed = 2131231195;
	public static final int tv_userName = 2131231196;
	public static final int txtBranchName = 2131231197;
	public static final int txtClearAll = 2131231198;
	public static final int txtContactNo1 = 2131231199;
	public static final int txtContactNo2 = 2131231200;
	public static final int txtContactNo3 = 2131231201;
	public static final int txtDescription = 2131231202;
	public static final int txtHalt = 2131231203;
	public static final int txtIdle = 2131231204;
	public static final int txtInActive = 2131231205;
	public static final int txtNoSchedule = 2131231206;
	public static final int txtNotificationDetail = 2131231207;
	public static final int txtOnRoad = 2131231208;
	public static final int txtSearchHome = 2131231209;
	public static final int txtSearchHome_Trip = 2131231210;
	public static final int txtTitle = 2131231211;
	public static final int txtTotalBus = 2131231212;
	public static final int txt_battery_status = 2131231213;
	public static final int txt_bus_no = 2131231214;
	public static final int txt_bus_number = 2131231215;
	public static final int txt_bus_status = 2131231216;
	public static final int txt_date = 2131231217;
	public static final int txt_distance = 2131231218;
	public static final int txt_distnace_km = 2131231219;
	public static final int txt_driver_name = 2131231220;
	public static final int txt_duration = 2131231221;
	public static final int txt_end_time = 2131231222;
	public static final int txt_from_date = 2131231223;
	public static final int txt_halt_location = 2131231224;
	public static final int txt_halt_time = 2131231225;
	public static final int txt_journey_date = 2131231226;
	public static final int txt_latlong = 2131231227;
	public static final int txt_location = 2131231228;
	public static final int txt_map_pause = 2131231229;
	public static final int txt_map_play = 2131231230;
	public static final int txt_map_title = 2131231231;
	public static final int txt_phone = 2131231232;
	public static final int txt_present_location_time = 2131231233;
	public static final int txt_route_id = 2131231234;
	public static final int txt_route_name = 2131231235;
	public static final int txt_schedule = 2131231236;
	public static final int txt_schedule_id = 2131231237;
	public static final int txt_speed = 2131231238;
	public static final int txt_status = 2131231239;
	public static final int txt_time = 2131231240;
	public static final int txt_time_id = 2131231241;
	public static final int txt_timer = 2131231242;
	public static final int txt_to_date = 2131231243;
	public static final int txt_to_time = 2131231244;
	public static final int txt_total_idle_time = 2131231245;
	public static final int txt_total_run = 2131231246;
	public static final int txt_total_run_time = 2131231247;
	/**
	 * Every txt_ name, ending with txt_total_run_time at 2131231247, sorts before this one because
	 * '_' (95) is below 'b' (98). That makes this field the last of the txt names at 2131231248,
	 * after the capitalized txt names that begin at 2131231197.
	 */
	public static final int txtbattery_off = 2131231248;
	public static final int unchecked = 2131231249;
	public static final int uniform = 2131231250;
	public static final int unlabeled = 2131231251;
	public static final int up = 2131231252;
	public static final int useLogo = 2131231253;
	public static final int view_list = 2131231254;
	public static final int view_map = 2131231255;
	public static final int view_offset_helper = 2131231256;
	public static final int viewpager = 2131231257;
	public static final int visible = 2131231258;
	public static final int visible_removing_fragment_view_tag = 2131231259;
	public static final int wide = 2131231260;
	public static final int withText = 2131231261;
	public static final int wrap = 2131231262;
	public static final int wrap_content = 2131231263;
	/**
	 * This is the last and highest value, 2131231264, which is 544 above ALT, giving 545 fields in
	 * all. It lies 16252383 below Integer.MAX_VALUE (2147483647), so the run is far from int
	 * overflow.
	 */
	public static final int wrapper = 2131231264;

	static {
		// The static initializer runs once, during class initialization, and assigns the two blank
		// finals. The compiler requires each of them to be definitely assigned exactly once here,
		// so removing either statement or adding a second assignment fails to compile. Neither
		// assignment reads the other field, so their order doesn't matter.
		btn_load_report = 2131230808;
		// 2131231114 fills the step between spinner at 2131231113 and split_action_bar at
		// 2131231115, so the one-apart rule holds here as well, even though this value is set at
		// run time rather than in the declaration.
		spinner_bustype = 2131231114;
	}
}
