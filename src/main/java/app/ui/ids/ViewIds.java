/*
 * Defines 990 named int constants and nothing else: there are no methods and no state that can
 * change, so callers only read fields such as ViewIds.ALT. The names are declared in
 * character-code order, with uppercase-initial names first. The values climb by exactly one in
 * that same order, from 2131230720 to 2131231709, so no two constants share a value. Each field is
 * a static final int set from a literal, so Java treats it as a constant expression. It can
 * therefore be a switch case label, and its value is copied into each class that references it, so
 * those classes must be recompiled if a value here changes.
 */
package app.ui.ids;

/**
 * Being final, the class cannot be extended. It declares no constructor, so Java supplies a public
 * no-argument one. An instance would carry nothing useful, because each member is a static field
 * reached through the class name.
 */
public final class ViewIds {
    /**
     * Position 0 of the sequence, and the base value. A constant's value equals 2131230720 plus
     * its zero-based position in declaration order, which lets the rule be checked anywhere. For
     * example, accelerate is the 34th declared constant, so it sits at position 33 and holds
     * 2131230720 + 33 = 2131230753. Keeping names and values in step means a name inserted in its
     * sorted place would push each later value up by one.
     */
    public static final int ALT = 2131230720;
    /**
     * Position 1, hence 2131230721. Because the values are distinct, any mix of these constants
     * can sit together as case labels in one switch statement without a duplicate-label compile
     * error. A value read back at run time also matches exactly one field here. A repeated value
     * would break both of these properties.
     */
    public static final int BLOCK = 2131230721;
    public static final int BOTH = 2131230722;
    /**
     * Differs from bottom, declared much later, only in letter case. Java identifiers are
     * case-sensitive, so the two are separate fields with separate values: BOTTOM is at position 3
     * (2131230723) and bottom is at position 120 (2131230840), 117 apart. Typing the wrong case
     * still compiles and silently yields the other number.
     */
    public static final int BOTTOM = 2131230723;
    public static final int BOTTOM_END = 2131230724;
    public static final int BOTTOM_START = 2131230725;
    /**
     * Follows BOTTOM_START because names are compared one character code at a time. Both begin
     * with B, and at the second character uppercase O (79) is below lowercase a (97), so the
     * all-capital name wins. This name therefore lands at position 6, with value 2131230726, and
     * its three siblings take the next three values.
     */
    public static final int BaseQuickAdapter_databinding_support = 2131230726;
    public static final int BaseQuickAdapter_dragging_support = 2131230727;
    public static final int BaseQuickAdapter_swiping_support = 2131230728;
    public static final int BaseQuickAdapter_viewholder_support = 2131230729;
    public static final int CTRL = 2131230730;
    public static final int FUNCTION = 2131230731;
    /**
     * Sits after FUNCTION rather than where a dictionary would put it. The second characters are U
     * (85) and i (105), and the smaller code sorts first. Position 12 gives 2131230732. FixedFront
     * follows at 2131230733, since B (66) precedes F (70) at the sixth character.
     */
    public static final int FixedBehind = 2131230732;
    public static final int FixedFront = 2131230733;
    public static final int LEFT = 2131230734;
    public static final int META = 2131230735;
    public static final int MatchLayout = 2131230736;
    /**
     * NONE and NORMAL (positions 17 and 18, values 2131230737 and 2131230738) have lowercase
     * twins, none and normal, at positions 636 and 637. Each pair is 619 apart. A twin's value
     * comes from its own place in the overall order, not from any fixed offset relative to its
     * uppercase counterpart.
     */
    public static final int NONE = 2131230737;
    public static final int NORMAL = 2131230738;
    public static final int NO_DEBUG = 2131230739;
    public static final int RIGHT = 2131230740;
    public static final int SELECT = 2131230741;
    public static final int SHIFT = 2131230742;
    public static final int SHOW_ALL = 2131230743;
    public static final int SHOW_PATH = 2131230744;
    public static final int SHOW_PROGRESS = 2131230745;
    public static final int SYM = 2131230746;
    /**
     * Comes after SYM because their second characters are Y (89) and c (99). Its lowercase twin
     * scale is at position 692, so the values are 2131230747 here and 2131231427 there, a gap of
     * 680. Code that compares these ids must use the exact spelling, since the two never match.
     */
    public static final int Scale = 2131230747;
    public static final int TOP = 2131230748;
    public static final int TOP_END = 2131230749;
    public static final int TOP_START = 2131230750;
    public static final int TRIANGLE = 2131230751;
    /**
     * Last of the 33 constants whose names start with an uppercase letter, which occupy positions
     * 0 to 32. It follows TRIANGLE because, after the shared T, uppercase R (82) is below
     * lowercase r (114). The constant declared next opens the lowercase-initial run at position
     * 33.
     */
    public static final int Translate = 2131230752;
    /**
     * Opens the lowercase-initial run. Lowercase a (97) is above each uppercase letter (65 to 90),
     * so no lowercase-initial name can sort among the first 33. Position 33 yields 2131230753,
     * matching the base-plus-position rule.
     */
    public static final int accelerate = 2131230753;
    /**
     * Precedes the custom-action names because, after the shared accessibility_ prefix, a (97) is
     * below c (99). Position 34, value 2131230754.
     */
    public static final int accessibility_action_clickable_span = 2131230754;
    /**
     * The suffixes 0 to 31 occupy positions 35 to 66 (2131230755 to 2131230786), 32 constants in
     * all. They follow character order rather than numeric order: the first digit is compared
     * first, so _1 is followed by _10 through _19 before _2 appears.
     */
    public static final int accessibility_custom_action_0 = 2131230755;
    public static final int accessibility_custom_action_1 = 2131230756;
    /**
     * A worked case of the digit ordering. The _10 name holds 2131230757, two above _0, while _2
     * holds 2131230767, twelve above _0. Code that tried to reach one of these by adding a numeric
     * suffix to the _0 value would land on the wrong field for any suffix above 1.
     */
    public static final int accessibility_custom_action_10 = 2131230757;
    public static final int accessibility_custom_action_11 = 2131230758;
    public static final int accessibility_custom_action_12 = 2131230759;
    public static final int accessibility_custom_action_13 = 2131230760;
    public static final int accessibility_custom_action_14 = 2131230761;
    public static final int accessibility_custom_action_15 = 2131230762;
    public static final int accessibility_custom_action_16 = 2131230763;
    public static final int accessibility_custom_action_17 = 2131230764;
    public static final int accessibility_custom_action_18 = 2131230765;
    public static final int accessibility_custom_action_19 = 2131230766;
    /**
     * Once the names starting with _1 are used up, the comparison moves on to digit 2. So _2 lands
     * at position 47 (2131230767), followed by _20 through _29, and only then _3, _30 and _31.
     */
    public static final int accessibility_custom_action_2 = 2131230767;
    public static final int accessibility_custom_action_20 = 2131230768;
    public static final int accessibility_custom_action_21 = 2131230769;
    public static final int accessibility_custom_action_22 = 2131230770;
    public static final int accessibility_custom_action_23 = 2131230771;
    public static final int accessibility_custom_action_24 = 2131230772;
    public static final int accessibility_custom_action_25 = 2131230773;
    public static final int accessibility_custom_action_26 = 2131230774;
    public static final int accessibility_custom_action_27 = 2131230775;
    public static final int accessibility_custom_action_28 = 2131230776;
    public static final int accessibility_custom_action_29 = 2131230777;
    public static final int accessibility_custom_action_3 = 2131230778;
    public static final int accessibility_custom_action_30 = 2131230779;
    public static final int accessibility_custom_action_31 = 2131230780;
    public static final int accessibility_custom_action_4 = 2131230781;
    public static final int accessibility_custom_action_5 = 2131230782;
    public static final int accessibility_custom_action_6 = 2131230783;
    public static final int accessibility_custom_action_7 = 2131230784;
    public static final int accessibility_custom_action_8 = 2131230785;
    /**
     * Closes the suffix group at position 66 (2131230786). The _9 name comes last because 9 is the
     * largest digit and no suffix in the group has two digits starting with 9.
     */
    public static final int accessibility_custom_action_9 = 2131230786;
    /**
     * Sorts after the accessibility names because their third characters are c (99) and t (116).
     * It sorts before action_bar because the digit 0 (48) is below the underscore (95). Position
     * 67, value 2131230787.
     */
    public static final int action0 = 2131230787;
    public static final int action_bar = 2131230788;
    public static final int action_bar_activity_content = 2131230789;
    public static final int action_bar_container = 2131230790;
    public static final int action_bar_root = 2131230791;
    public static final int action_bar_spinner = 2131230792;
    public static final int action_bar_subtitle = 2131230793;
    public static final int action_bar_title = 2131230794;
    public static final int action_container = 2131230795;
    public static final int action_context_bar = 2131230796;
    public static final int action_divider = 2131230797;
    public static final int action_image = 2131230798;
    public static final int action_menu_divider = 2131230799;
    public static final int action_menu_presenter = 2131230800;
    public static final int action_mode_bar = 2131230801;
    public static final int action_mode_bar_stub = 2131230802;
    public static final int action_mode_close_button = 2131230803;
    public static final int action_text = 2131230804;
    /**
     * Placed after action_text, not next to action0. After the shared prefix action, the
     * underscore (95) ranks below s (115), so each action_ name comes first. Position 85, value
     * 2131230805.
     */
    public static final int actions = 2131230805;
    public static final int activity_chooser_view_content = 2131230806;
    public static final int add = 2131230807;
    public static final int addAssets = 2131230808;
    public static final int addeng = 2131230809;
    public static final int addparent = 2131230810;
    public static final int album_cover = 2131230811;
    public static final int album_media_count = 2131230812;
    public static final int album_name = 2131230813;
    public static final int alertTitle = 2131230814;
    public static final int aligned = 2131230815;
    public static final int all = 2131230816;
    public static final int always = 2131230817;
    public static final int animateToEnd = 2131230818;
    public static final int animateToStart = 2131230819;
    public static final int appbarLayout = 2131230820;
    public static final int arc = 2131230821;
    public static final int asConfigured = 2131230822;
    public static final int assetsList = 2131230823;
    public static final int async = 2131230824;
    public static final int author = 2131230825;
    public static final int auto = 2131230826;
    public static final int autoComplete = 2131230827;
    public static final int autoCompleteToEnd = 2131230828;
    public static final int autoCompleteToStart = 2131230829;
    /**
     * A name that is a prefix of another sorts first. So back (position 110, 2131230830) comes
     * just before back2 (2131230831). The same rule puts btn before btn0 and wrap before
     * wrap_content.
     */
    public static final int back = 2131230830;
    public static final int back2 = 2131230831;
    public static final int banner = 2131230832;
    public static final int barrier = 2131230833;
    public static final int base_floor = 2131230834;
    public static final int baseline = 2131230835;
    public static final int batch_engine_sign = 2131230836;
    public static final int beginOnFirstDraw = 2131230837;
    public static final int beginning = 2131230838;
    public static final int blocking = 2131230839;
    public static final int bottom = 2131230840;
    public static final int bottom_toolbar = 2131230841;
    public static final int bounce = 2131230842;
    public static final int boxbox = 2131230843;
    public static final int browser = 2131230844;
    public static final int browser_nav = 2131230845;
    public static final int browser_nav2 = 2131230846;
    public static final int browser_pageframe = 2131230847;
    public static final int bt1 = 2131230848;
    public static final int bt2 = 2131230849;
    public static final int bt3 = 2131230850;
    public static final int bt4 = 2131230851;
    public static final int btJump = 2131230852;
    public static final int btMlog = 2131230853;
    public static final int btNext = 2131230854;
    public static final int btPrev = 2131230855;
    public static final int btReturn = 2131230856;
    /**
     * Starts the btn run at position 137 (2131230857). Digits (48 to 57) rank below uppercase
     * letters (65 to 90), so btn0 and btn1 come before btnAdd. The capitalized suffixes then run
     * through btnYes at position 227 (2131230947).
     */
    public static final int btn = 2131230857;
    public static final int btn0 = 2131230858;
    public static final int btn1 = 2131230859;
    public static final int btnAdd = 2131230860;
    public static final int btnAddEngine = 2131230861;
    public static final int btnAddMore = 2131230862;
    public static final int btnAddMou = 2131230863;
    public static final int btnAddVal = 2131230864;
    public static final int btnAddValue = 2131230865;
    /**
     * Follows btnAddValue because, at the fifth character, d (100) is below t (116). That is also
     * why the btnAdd names stay together. Position 146 gives 2131230866, and btnAttrHide takes
     * 2131230867 because A (65) precedes H (72).
     */
    public static final int btnAttrAdd = 2131230866;
    public static final int btnAttrHide = 2131230867;
    public static final int btnBack = 2131230868;
    public static final int btnBackups = 2131230869;
    public static final int btnBookmark = 2131230870;
    public static final int btnCancel = 2131230871;
    public static final int btnClear = 2131230872;
    public static final int btnClearKeyword = 2131230873;
    public static final int btnClearRetrieval = 2131230874;
    public static final int btnClose = 2131230875;
    public static final int btnCloseSearch = 2131230876;
    public static final int btnComplete = 2131230877;
    public static final int btnCopy = 2131230878;
    public static final int btnDebug = 2131230879;
    public static final int btnDelete = 2131230880;
    public static final int btnDirection = 2131230881;
    public static final int btnDlna = 2131230882;
    public static final int btnDownload = 2131230883;
    public static final int btnEdit = 2131230884;
    public static final int btnEditNrz = 2131230885;
    public static final int btnElementck = 2131230886;
    public static final int btnEvent = 2131230887;
    public static final int btnEventAdd = 2131230888;
    public static final int btnEventHide = 2131230889;
    public static final int btnExit = 2131230890;
    public static final int btnFloat = 2131230891;
    public static final int btnFormat = 2131230892;
    public static final int btnFullScreen = 2131230893;
    public static final int btnHelp = 2131230894;
    public static final int btnHide = 2131230895;
    public static final int btnHideAttr = 2131230896;
    public static final int btnHideHost = 2131230897;
    public static final int btnHideInfo = 2131230898;
    public static final int btnHideInterface = 2131230899;
    public static final int btnHost = 2131230900;
    public static final int btnIcon = 2131230901;
    public static final int btnInfo = 2131230902;
    public static final int btnInputback = 2131230903;
    public static final int btnLashen = 2131230904;
    public static final int btnLocalPic = 2131230905;
    public static final int btnLock = 2131230906;
    public static final int btnLog = 2131230907;
    public static final int btnLogo = 2131230908;
    public static final int btnMenu = 2131230909;
    public static final int btnMergeFloccus = 2131230910;
    public static final int btnMlog = 2131230911;
    public static final int btnMode = 2131230912;
    public static final int btnMore = 2131230913;
    public static final int btnMusic = 2131230914;
    public static final int btnName = 2131230915;
    public static final int btnNet = 2131230916;
    public static final int btnNo = 2131230917;
    public static final int btnParserClose = 2131230918;
    public static final int btnPatent = 2131230919;
    public static final int btnPlay = 2131230920;
    public static final int btnQmEngine = 2131230921;
    public static final int btnReFloccus = 2131230922;
    public static final int btnReplay = 2131230923;
    public static final int btnResume = 2131230924;
    public static final int btnRule = 2131230925;
    public static final int btnRun = 2131230926;
    public static final int btnSave = 2131230927;
    public static final int btnScan = 2131230928;
    public static final int btnSearch = 2131230929;
    public static final int btnSelect = 2131230930;
    public static final int btnSend = 2131230931;
    public static final int btnSetup = 2131230932;
    public static final int btnShare = 2131230933;
    public static final int btnSign = 2131230934;
    public static final int btnSort = 2131230935;
    public static final int btnSpeed = 2131230936;
    public static final int btnStart = 2131230937;
    public static final int btnText = 2131230938;
    public static final int btnTo = 2131230939;
    public static final int btnTouchSort = 2131230940;
    public static final int btnType = 2131230941;
    public static final int btnUpFloccus = 2131230942;
    public static final int btnVarAdd = 2131230943;
    public static final int btnVarHide = 2131230944;
    public static final int btnWebdavDown = 2131230945;
    public static final int btnWebdavSave = 2131230946;
    public static final int btnYes = 2131230947;
    /**
     * This name and the two after it use non-ASCII letters, which Java accepts in identifiers.
     * They sort after btnYes because their code points are far above any ASCII character. The
     * source must be compiled with an encoding that represents them, such as UTF-8. Otherwise the
     * compiler can reject the characters, or references to these fields from other files may not
     * match.
     */
    public static final int btn后台 = 2131230948;
    public static final int btn画面 = 2131230949;
    public static final int btn解码 = 2131230950;
    /**
     * Follows the btn run because the second characters are t (116) and u (117). That puts each
     * button name after the non-ASCII btn names. Position 231, value 2131230951.
     */
    public static final int button = 2131230951;
    public static final int buttonAd = 2131230952;
    public static final int buttonBack = 2131230953;
    public static final int buttonCancel = 2131230954;
    public static final int buttonCatalog = 2131230955;
    public static final int buttonClear = 2131230956;
    public static final int buttonFrame = 2131230957;
    public static final int buttonFullScreen = 2131230958;
    public static final int buttonMoreCustom = 2131230959;
    public static final int buttonOpen = 2131230960;
    public static final int buttonPanel = 2131230961;
    public static final int buttonPatent = 2131230962;
    public static final int buttonSave = 2131230963;
    public static final int buttonSelete = 2131230964;
    public static final int buttonType = 2131230965;
    public static final int button_apply = 2131230966;
    public static final int button_back = 2131230967;
    public static final int button_preview = 2131230968;
    public static final int bvp_layout_indicator = 2131230969;
    public static final int cache = 2131230970;
    public static final int cancel = 2131230971;
    public static final int cancel_action = 2131230972;
    public static final int cancel_button = 2131230973;
    public static final int canplugin = 2131230974;
    public static final int ccookie = 2131230975;
    /**
     * Three names share the prefix center. The bare name comes first. centerVertical comes next,
     * because uppercase V (86) is below the underscore (95). Then come center_container,
     * center_horizontal and center_vertical in underscore order. Values 2131230976 to 2131230980.
     */
    public static final int center = 2131230976;
    public static final int centerVertical = 2131230977;
    public static final int center_container = 2131230978;
    public static final int center_horizontal = 2131230979;
    public static final int center_vertical = 2131230980;
    public static final int chain = 2131230981;
    public static final int chains = 2131230982;
    public static final int check = 2131230983;
    public static final int check_view = 2131230984;
    /**
     * Comes after check_view because the underscore (95) is below b (98). The names with a bare
     * underscore after a shared stem therefore precede those that continue the word. Position 265,
     * value 2131230985.
     */
    public static final int checkbox = 2131230985;
    public static final int checked = 2131230986;
    public static final int chip = 2131230987;
    public static final int chip1 = 2131230988;
    public static final int chip2 = 2131230989;
    public static final int chip3 = 2131230990;
    public static final int chip_group = 2131230991;
    public static final int chronometer = 2131230992;
    public static final int circle = 2131230993;
    public static final int circle_center = 2131230994;
    public static final int clearButton = 2131230995;
    public static final int clear_text = 2131230996;
    public static final int clip_horizontal = 2131230997;
    public static final int clip_vertical = 2131230998;
    public static final int clockwise = 2131230999;
    public static final int codeformatView = 2131231000;
    public static final int collapseActionView = 2131231001;
    public static final int color = 2131231002;
    public static final int colorHex = 2131231003;
    public static final int colorIndicator = 2131231004;
    public static final int colorPickerView = 2131231005;
    public static final int complete = 2131231006;
    public static final int completediv = 2131231007;
    public static final int compress = 2131231008;
    public static final int confirm_button = 2131231009;
    public static final int container = 2131231010;
    public static final int content = 2131231011;
    public static final int contentPanel = 2131231012;
    public static final int contiguous = 2131231013;
    public static final int coordinator = 2131231014;
    public static final int cos = 2131231015;
    public static final int counterclockwise = 2131231016;
    public static final int custom = 2131231017;
    public static final int customList = 2131231018;
    public static final int customPanel = 2131231019;
    public static final int cut = 2131231020;
    public static final int dash = 2131231021;
    public static final int date_picker_actions = 2131231022;
    public static final int decelerate = 2131231023;
    public static final int decelerateAndComplete = 2131231024;
    public static final int decor_content_parent = 2131231025;
    public static final int default_activity_button = 2131231026;
    public static final int deltaRelative = 2131231027;
    public static final int design_bottom_sheet = 2131231028;
    public static final int design_menu_item_action_area = 2131231029;
    public static final int design_menu_item_action_area_stub = 2131231030;
    public static final int design_menu_item_text = 2131231031;
    public static final int design_navigation_view = 2131231032;
    public static final int device = 2131231033;
    public static final int dialog_button = 2131231034;
    public static final int dimensions = 2131231035;
    public static final int direct = 2131231036;
    public static final int disableHome = 2131231037;
    public static final int disablePostScroll = 2131231038;
    public static final int disableScroll = 2131231039;
    public static final int disjoint = 2131231040;
    public static final int divBottomNav = 2131231041;
    public static final int divChind = 2131231042;
    public static final int divEditor = 2131231043;
    public static final int divHead = 2131231044;
    public static final int divResult = 2131231045;
    public static final int divSearch = 2131231046;
    public static final int divTopNav = 2131231047;
    public static final int downCancel = 2131231048;
    public static final int downCopyUrl = 2131231049;
    public static final int downName = 2131231050;
    public static final int downSize = 2131231051;
    public static final int downStart = 2131231052;
    public static final int downUrl = 2131231053;
    public static final int dragDown = 2131231054;
    public static final int dragEnd = 2131231055;
    public static final int dragLeft = 2131231056;
    public static final int dragRight = 2131231057;
    public static final int dragStart = 2131231058;
    public static final int dragUp = 2131231059;
    /**
     * Precedes drbk because, at the third character, a (97) is below b (98). dropdown_menu then
     * follows drbk because b is below o (111). Position 340, value 2131231060.
     */
    public static final int drawerExtensionsEditing = 2131231060;
    public static final int drbk = 2131231061;
    public static final int dropdown_menu = 2131231062;
    public static final int easeIn = 2131231063;
    public static final int easeInOut = 2131231064;
    public static final int easeOut = 2131231065;
    public static final int editRetrieval = 2131231066;
    public static final int edit_query = 2131231067;
    public static final int editor = 2131231068;
    public static final int elastic = 2131231069;
    public static final int elemView = 2131231070;
    public static final int elementCode = 2131231071;
    public static final int elementList = 2131231072;
    public static final int elementNopic = 2131231073;
    public static final int elementPatent = 2131231074;
    public static final int elementSelect = 2131231075;
    public static final int elementType = 2131231076;
    public static final int elementView = 2131231077;
    public static final int empty_view = 2131231078;
    public static final int empty_view_content = 2131231079;
    /**
     * Shows both tie-breaks at once. end itself comes first as a prefix. endToStart follows
     * because T (84) is below the underscore (95), and end_padder comes last. Values 2131231080 to
     * 2131231082.
     */
    public static final int end = 2131231080;
    public static final int endToStart = 2131231081;
    public static final int end_padder = 2131231082;
    public static final int engineViewPager = 2131231083;
    public static final int engineViewPagerTab = 2131231084;
    public static final int enter = 2131231085;
    public static final int enterAlways = 2131231086;
    public static final int enterAlwaysCollapsed = 2131231087;
    public static final int exit = 2131231088;
    public static final int exitUntilCollapsed = 2131231089;
    public static final int expand_activities_button = 2131231090;
    public static final int expanded_menu = 2131231091;
    public static final int f0 = 2131231092;
    public static final int f1 = 2131231093;
    public static final int f2 = 2131231094;
    public static final int f3 = 2131231095;
    public static final int f4 = 2131231096;
    public static final int fBottom = 2131231097;
    public static final int fHead = 2131231098;
    public static final int fade = 2131231099;
    public static final int fd = 2131231100;
    /**
     * filled comes after fill_horizontal and fill_vertical because the underscore (95) is below e
     * (101). So fill, fill_horizontal, fill_vertical and filled hold 2131231101 to 2131231104.
     */
    public static final int fill = 2131231101;
    public static final int fill_horizontal = 2131231102;
    public static final int fill_vertical = 2131231103;
    public static final int filled = 2131231104;
    public static final int fitToContents = 2131231105;
    public static final int fixed = 2131231106;
    public static final int flip = 2131231107;
    public static final int floatEditText = 2131231108;
    public static final int floating = 2131231109;
    public static final int forever = 2131231110;
    public static final int form = 2131231111;
    public static final int frame = 2131231112;
    public static final int frameAttr = 2131231113;
    public static final int frameAttrDiv = 2131231114;
    public static final int frameBack = 2131231115;
    public static final int frameBottom = 2131231116;
    public static final int frameBottomRightBtns = 2131231117;
    public static final int frameCCC = 2131231118;
    public static final int frameContent = 2131231119;
    public static final int frameDfPlayer = 2131231120;
    public static final int frameElement = 2131231121;
    public static final int frameEngine = 2131231122;
    public static final int frameFrame = 2131231123;
    public static final int frameHead = 2131231124;
    public static final int frameHeadDefaultDisplay = 2131231125;
    public static final int frameHeadFullDisplay = 2131231126;
    public static final int frameHost = 2131231127;
    public static final int frameInfo = 2131231128;
    public static final int frameInputTips = 2131231129;
    public static final int frameInterfacel = 2131231130;
    public static final int frameNav = 2131231131;
    public static final int frameNrz = 2131231132;
    public static final int frameOther = 2131231133;
    public static final int framePlayCode = 2131231134;
    public static final int framePlayMode = 2131231135;
    public static final int framePn = 2131231136;
    public static final int frameRoot = 2131231137;
    /**
     * An uppercase letter inside a name still sorts below a lowercase one. After frameSearch, I
     * (73) is below d (100), so this field precedes frameSearchdiv. Position 418, value
     * 2131231138.
     */
    public static final int frameSearchInput = 2131231138;
    public static final int frameSearchdiv = 2131231139;
    public static final int frameValue = 2131231140;
    public static final int frameVar = 2131231141;
    public static final int frameWebParser = 2131231142;
    public static final int frameWebview = 2131231143;
    public static final int front = 2131231144;
    public static final int ft0 = 2131231145;
    public static final int ft1 = 2131231146;
    public static final int ft2 = 2131231147;
    public static final int ft3 = 2131231148;
    public static final int ghost_view = 2131231149;
    public static final int ghost_view_holder = 2131231150;
    public static final int gif = 2131231151;
    public static final int glide_custom_view_target_tag = 2131231152;
    public static final int gone = 2131231153;
    public static final int graph = 2131231154;
    public static final int graph_wrap = 2131231155;
    public static final int group_divider = 2131231156;
    public static final int groups = 2131231157;
    public static final int guideline = 2131231158;
    public static final int head = 2131231159;
    public static final int headBtns = 2131231160;
    public static final int headIcon = 2131231161;
    public static final int headList = 2131231162;
    public static final int headView = 2131231163;
    /**
     * Precedes header_title because, after the shared head, b (98) is below e (101). The head
     * names with capitals (headBtns through headView) come earlier still. Position 444, value
     * 2131231164.
     */
    public static final int headbar = 2131231164;
    public static final int header_title = 2131231165;
    public static final int hideable = 2131231166;
    public static final int hidebt = 2131231167;
    public static final int hidediv = 2131231168;
    public static final int hint = 2131231169;
    public static final int home = 2131231170;
    public static final int homeAsUp = 2131231171;
    public static final int homeRelative = 2131231172;
    public static final int honorRequest = 2131231173;
    public static final int horizontal = 2131231174;
    public static final int icon = 2131231175;
    public static final int icon2 = 2131231176;
    public static final int iconList = 2131231177;
    public static final int icon_group = 2131231178;
    public static final int ifRoom = 2131231179;
    public static final int ignore = 2131231180;
    public static final int ignoreRequest = 2131231181;
    public static final int image = 2131231182;
    public static final int imageBack = 2131231183;
    public static final int image_view = 2131231184;
    public static final int img = 2131231185;
    public static final int imgBattery = 2131231186;
    public static final int imgEngine = 2131231187;
    public static final int imgLogo = 2131231188;
    public static final int imgPic = 2131231189;
    public static final int imgPlayCode = 2131231190;
    public static final int imgPlayCodeIcon = 2131231191;
    public static final int imgback = 2131231192;
    public static final int immersion_fits_layout_overlap = 2131231193;
    public static final int immersion_navigation_bar_view = 2131231194;
    public static final int immersion_status_bar_view = 2131231195;
    public static final int inAdd = 2131231196;
    public static final int indicatorFrame = 2131231197;
    public static final int info = 2131231198;
    public static final int input = 2131231199;
    public static final int input_send = 2131231200;
    public static final int inputtips_icon = 2131231201;
    public static final int inputtips_name = 2131231202;
    public static final int install = 2131231203;
    public static final int installProgress = 2131231204;
    public static final int interfaceList = 2131231205;
    public static final int invisible = 2131231206;
    public static final int inward = 2131231207;
    public static final int italic = 2131231208;
    public static final int item_touch_helper_previous_elevation = 2131231209;
    public static final int itemname = 2131231210;
    public static final int iv_icon = 2131231211;
    public static final int iv_tab_icon = 2131231212;
    public static final int jumpToEnd = 2131231213;
    public static final int jumpToStart = 2131231214;
    /**
     * The midpoint of the 990 constants. It sits at position 495, so it holds 2131230720 + 495 =
     * 2131231215, and 494 constants follow it.
     */
    public static final int labeled = 2131231215;
    public static final int layout = 2131231216;
    /**
     * Has an all-capital twin, LEFT, at position 14 (2131230734). This field is at position 497
     * (2131231217), 483 higher. leftImage and leftToRight follow because I (73) and T (84) are
     * both below the underscore-free end of the name.
     */
    public static final int left = 2131231217;
    public static final int leftImage = 2131231218;
    public static final int leftToRight = 2131231219;
    public static final int lightView = 2131231220;
    public static final int light_img = 2131231221;
    public static final int light_text = 2131231222;
    public static final int line1 = 2131231223;
    public static final int line3 = 2131231224;
    public static final int linear = 2131231225;
    public static final int link = 2131231226;
    public static final int list = 2131231227;
    public static final int listAttr = 2131231228;
    public static final int listBtn = 2131231229;
    public static final int listData = 2131231230;
    public static final int listDownloadComplete = 2131231231;
    public static final int listDownloading = 2131231232;
    public static final int listElem = 2131231233;
    public static final int listEngine = 2131231234;
    public static final int listEvent = 2131231235;
    public static final int listFileList = 2131231236;
    public static final int listFloccus = 2131231237;
    public static final int listHost = 2131231238;
    public static final int listInterface = 2131231239;
    public static final int listItemCode = 2131231240;
    public static final int listLeft = 2131231241;
    public static final int listLocal = 2131231242;
    public static final int listMode = 2131231243;
    public static final int listMou = 2131231244;
    public static final int listPlayCode = 2131231245;
    public static final int listPlayList = 2131231246;
    public static final int listRefreshLayout = 2131231247;
    public static final int listResults = 2131231248;
    public static final int listSearch = 2131231249;
    public static final int listSelectElement = 2131231250;
    public static final int listTag = 2131231251;
    public static final int listTips = 2131231252;
    public static final int listUrlTips = 2131231253;
    public static final int listValue = 2131231254;
    public static final int listVar = 2131231255;
    public static final int listVars = 2131231256;
    public static final int listView = 2131231257;
    public static final int listWebdav = 2131231258;
    /**
     * Placed after listWebdav because W (87) is below the underscore (95). So the long listX run,
     * from listAttr through listWebdav, ends before this name. Position 539, value 2131231259.
     */
    public static final int list_item = 2131231259;
    public static final int ll_tap = 2131231260;
    public static final int loadTips = 2131231261;
    public static final int load_more_load_end_view = 2131231262;
    public static final int load_more_load_fail_view = 2131231263;
    public static final int load_more_loading_view = 2131231264;
    public static final int loading = 2131231265;
    public static final int loading_progress = 2131231266;
    public static final int loading_text = 2131231267;
    public static final int locView = 2131231268;
    public static final int main_search_history_tablist = 2131231269;
    public static final int masked = 2131231270;
    public static final int material_clock_display = 2131231271;
    public static final int material_clock_face = 2131231272;
    public static final int material_clock_hand = 2131231273;
    public static final int material_clock_period_am_button = 2131231274;
    public static final int material_clock_period_pm_button = 2131231275;
    public static final int material_clock_period_toggle = 2131231276;
    public static final int material_hour_text_input = 2131231277;
    public static final int material_hour_tv = 2131231278;
    public static final int material_label = 2131231279;
    public static final int material_minute_text_input = 2131231280;
    public static final int material_minute_tv = 2131231281;
    public static final int material_textinput_timepicker = 2131231282;
    public static final int material_timepicker_cancel_button = 2131231283;
    public static final int material_timepicker_container = 2131231284;
    public static final int material_timepicker_edit_text = 2131231285;
    public static final int material_timepicker_mode_button = 2131231286;
    public static final int material_timepicker_ok_button = 2131231287;
    public static final int material_timepicker_view = 2131231288;
    public static final int material_value_index = 2131231289;
    public static final int media_actions = 2131231290;
    public static final int media_thumbnail = 2131231291;
    public static final int message = 2131231292;
    public static final int middle = 2131231293;
    public static final int mini = 2131231294;
    public static final int modeApp = 2131231295;
    public static final int modeDefault = 2131231296;
    public static final int modeDlna = 2131231297;
    public static final int modeDownload = 2131231298;
    public static final int modeFloat = 2131231299;
    public static final int modeIdm = 2131231300;
    public static final int modeMx = 2131231301;
    public static final int modeX5 = 2131231302;
    /**
     * Follows modeX5 because, at the third character, d (100) is below n (110). The month names
     * take positions 583 to 588 (2131231303 to 2131231308).
     */
    public static final int month_grid = 2131231303;
    public static final int month_navigation_bar = 2131231304;
    public static final int month_navigation_fragment_toggle = 2131231305;
    public static final int month_navigation_next = 2131231306;
    public static final int month_navigation_previous = 2131231307;
    public static final int month_title = 2131231308;
    public static final int more = 2131231309;
    public static final int motion_base = 2131231310;
    public static final int msg = 2131231311;
    public static final int msg2 = 2131231312;
    public static final int mtrl_anchor_parent = 2131231313;
    public static final int mtrl_calendar_day_selector_frame = 2131231314;
    public static final int mtrl_calendar_days_of_week = 2131231315;
    public static final int mtrl_calendar_frame = 2131231316;
    public static final int mtrl_calendar_main_pane = 2131231317;
    public static final int mtrl_calendar_months = 2131231318;
    public static final int mtrl_calendar_selection_frame = 2131231319;
    public static final int mtrl_calendar_text_input_frame = 2131231320;
    public static final int mtrl_calendar_year_selector_frame = 2131231321;
    public static final int mtrl_card_checked_layer_id = 2131231322;
    public static final int mtrl_child_content_container = 2131231323;
    public static final int mtrl_internal_children_alpha_tag = 2131231324;
    public static final int mtrl_motion_snapshot_view = 2131231325;
    public static final int mtrl_picker_fullscreen = 2131231326;
    public static final int mtrl_picker_header = 2131231327;
    public static final int mtrl_picker_header_selection_text = 2131231328;
    public static final int mtrl_picker_header_title_and_selection = 2131231329;
    public static final int mtrl_picker_header_toggle = 2131231330;
    public static final int mtrl_picker_text_input_date = 2131231331;
    public static final int mtrl_picker_text_input_range_end = 2131231332;
    public static final int mtrl_picker_text_input_range_start = 2131231333;
    public static final int mtrl_picker_title_text = 2131231334;
    public static final int mtrl_view_tag_bottom_padding = 2131231335;
    public static final int multi_page = 2131231336;
    public static final int multi_page_overlap = 2131231337;
    public static final int multi_page_scale = 2131231338;
    /**
     * Comes after the three multi_page names because the underscore (95) is below p (112). Those
     * names, multi_page, multi_page_overlap and multi_page_scale, keep the prefix rule among
     * themselves. Position 619, value 2131231339.
     */
    public static final int multiply = 2131231339;
    public static final int name = 2131231340;
    public static final int navAdSign = 2131231341;
    public static final int navName = 2131231342;
    public static final int navProgress = 2131231343;
    public static final int navSearchBox = 2131231344;
    public static final int navXian = 2131231345;
    public static final int navigation_bar_item_active_indicator_view = 2131231346;
    public static final int navigation_bar_item_icon_container = 2131231347;
    public static final int navigation_bar_item_icon_view = 2131231348;
    public static final int navigation_bar_item_labels_group = 2131231349;
    public static final int navigation_bar_item_large_label_view = 2131231350;
    public static final int navigation_bar_item_small_label_view = 2131231351;
    public static final int navigation_header_container = 2131231352;
    public static final int netbug = 2131231353;
    /**
     * Follows netbug because, at the third character, t (116) is below v (118). The lowercase none
     * and normal after it are separate from the uppercase NONE and NORMAL near the start. Position
     * 634, value 2131231354.
     */
    public static final int never = 2131231354;
    public static final int noScroll = 2131231355;
    public static final int none = 2131231356;
    public static final int normal = 2131231357;
    public static final int notification_background = 2131231358;
    public static final int notification_main_column = 2131231359;
    public static final int notification_main_column_container = 2131231360;
    public static final int nrz_var_add = 2131231361;
    public static final int nrz_var_elementTools = 2131231362;
    public static final int nrz_var_frame = 2131231363;
    public static final int nrz_var_list = 2131231364;
    public static final int off = 2131231365;
    public static final int ok = 2131231366;
    public static final int on = 2131231367;
    public static final int openappTipsView = 2131231368;
    public static final int original = 2131231369;
    public static final int originalLayout = 2131231370;
    public static final int outline = 2131231371;
    public static final int outward = 2131231372;
    public static final int packed = 2131231373;
    public static final int pager = 2131231374;
    public static final int parallax = 2131231375;
    public static final int parent = 2131231376;
    public static final int parentPanel = 2131231377;
    public static final int parentRelative = 2131231378;
    public static final int parent_matrix = 2131231379;
    public static final int password_toggle = 2131231380;
    public static final int path = 2131231381;
    public static final int pathRelative = 2131231382;
    public static final int pause = 2131231383;
    public static final int peekHeight = 2131231384;
    public static final int percent = 2131231385;
    public static final int pin = 2131231386;
    public static final int position = 2131231387;
    public static final int postLayout = 2131231388;
    public static final int preFrame = 2131231389;
    public static final int pro_percent = 2131231390;
    /**
     * Comes directly after pro_percent because, after pro, the underscore (95) is below g (103).
     * So pro_percent holds 2131231390 and this field 2131231391. progressBar, progressBar2 and the
     * progress_ names follow in prefix, then capital, then underscore order.
     */
    public static final int progress = 2131231391;
    public static final int progressBar = 2131231392;
    public static final int progressBar2 = 2131231393;
    public static final int progress_circular = 2131231394;
    public static final int progress_horizontal = 2131231395;
    public static final int provideViewId = 2131231396;
    public static final int qm_editor_drawer = 2131231397;
    public static final int qn_pager = 2131231398;
    public static final int qn_tab = 2131231399;
    public static final int qzInfoList = 2131231400;
    public static final int radio = 2131231401;
    public static final int radioE2 = 2131231402;
    public static final int radioRegex = 2131231403;
    public static final int ratio = 2131231404;
    public static final int rectangles = 2131231405;
    public static final int recyclerview = 2131231406;
    public static final int redEye = 2131231407;
    public static final int refreshdevice = 2131231408;
    public static final int refreshdeviceing = 2131231409;
    public static final int result = 2131231410;
    public static final int reverseSawtooth = 2131231411;
    public static final int right = 2131231412;
    public static final int rightImage = 2131231413;
    public static final int rightToLeft = 2131231414;
    public static final int right_icon = 2131231415;
    public static final int right_side = 2131231416;
    public static final int root = 2131231417;
    public static final int round_rect = 2131231418;
    public static final int rounded = 2131231419;
    public static final int row_index_key = 2131231420;
    public static final int rss = 2131231421;
    public static final int rtl = 2131231422;
    public static final int rtv_msg_tip = 2131231423;
    public static final int save_non_transition_alpha = 2131231424;
    public static final int save_overlay_view = 2131231425;
    public static final int sawtooth = 2131231426;
    /**
     * The lowercase counterpart of Scale. Position 692, value 2131231427, which is 680 above
     * Scale's 2131230747.
     */
    public static final int scale = 2131231427;
    public static final int scanBarView = 2131231428;
    public static final int scanRectView = 2131231429;
    public static final int screen = 2131231430;
    public static final int scripter_code = 2131231431;
    public static final int scripter_match = 2131231432;
    public static final int scripter_require = 2131231433;
    public static final int scripter_resource = 2131231434;
    public static final int scripter_runat = 2131231435;
    public static final int scripter_title = 2131231436;
    public static final int scroll = 2131231437;
    public static final int scrollIndicatorDown = 2131231438;
    public static final int scrollIndicatorUp = 2131231439;
    public static final int scrollView = 2131231440;
    /**
     * This name, scroll_handle and scrollable show an underscore beating a letter by only two
     * codes (95 against 97). So scroll_bar holds 2131231441, scroll_handle 2131231442 and
     * scrollable 2131231443. The capitalized scrollIndicator and scrollView names precede all
     * three.
     */
    public static final int scroll_bar = 2131231441;
    public static final int scroll_handle = 2131231442;
    public static final int scrollable = 2131231443;
    public static final int search_badge = 2131231444;
    public static final int search_bar = 2131231445;
    public static final int search_button = 2131231446;
    public static final int search_close_btn = 2131231447;
    public static final int search_copytips = 2131231448;
    public static final int search_edit_frame = 2131231449;
    public static final int search_go_btn = 2131231450;
    public static final int search_history = 2131231451;
    public static final int search_mag_icon = 2131231452;
    public static final int search_plate = 2131231453;
    public static final int search_src_text = 2131231454;
    public static final int search_voice_btn = 2131231455;
    public static final int searchtextDown = 2131231456;
    public static final int searchtextExit = 2131231457;
    public static final int searchtextInputTd = 2131231458;
    public static final int searchtextTtmsg = 2131231459;
    public static final int searchtextUp = 2131231460;
    public static final int section_indicator_text = 2131231461;
    public static final int section_title_popup = 2131231462;
    public static final int seekBar = 2131231463;
    /**
     * An uppercase letter, the underscore and a lowercase letter decide the order of three names
     * here. E (69), _ (95) and e (101) give selectEdAll, select_dialog_listview and selected, with
     * values 2131231464 to 2131231466.
     */
    public static final int selectEdAll = 2131231464;
    public static final int select_dialog_listview = 2131231465;
    public static final int selected = 2131231466;
    public static final int selected_album = 2131231467;
    public static final int selection_type = 2131231468;
    public static final int send = 2131231469;
    public static final int shortcut = 2131231470;
    public static final int showCustom = 2131231471;
    public static final int showHome = 2131231472;
    public static final int showTitle = 2131231473;
    public static final int sin = 2131231474;
    public static final int size = 2131231475;
    public static final int skipCollapsed = 2131231476;
    public static final int slide = 2131231477;
    public static final int slidingTab = 2131231478;
    public static final int smooth = 2131231479;
    public static final int snackbar_action = 2131231480;
    public static final int snackbar_text = 2131231481;
    public static final int snap = 2131231482;
    public static final int snapMargins = 2131231483;
    public static final int spacer = 2131231484;
    public static final int spline = 2131231485;
    public static final int split_action_bar = 2131231486;
    public static final int spread = 2131231487;
    public static final int spread_inside = 2131231488;
    public static final int square = 2131231489;
    public static final int src_atop = 2131231490;
    public static final int src_in = 2131231491;
    public static final int src_over = 2131231492;
    public static final int srl_classics_arrow = 2131231493;
    public static final int srl_classics_center = 2131231494;
    public static final int srl_classics_progress = 2131231495;
    public static final int srl_classics_title = 2131231496;
    public static final int srl_classics_update = 2131231497;
    public static final int ssl = 2131231498;
    public static final int standard = 2131231499;
    public static final int start = 2131231500;
    public static final int startHorizontal = 2131231501;
    public static final int startToEnd = 2131231502;
    public static final int startVertical = 2131231503;
    public static final int statebar = 2131231504;
    public static final int staticLayout = 2131231505;
    public static final int staticPostLayout = 2131231506;
    public static final int status_bar_latest_event_content = 2131231507;
    public static final int stop = 2131231508;
    public static final int stretch = 2131231509;
    public static final int submenuarrow = 2131231510;
    public static final int submit_area = 2131231511;
    public static final int surface_view = 2131231512;
    public static final int swipe = 2131231513;
    public static final int swipeRefreshLayout = 2131231514;
    public static final int switch1 = 2131231515;
    /**
     * These twelve names keep a fixed two-digit width after the letter, so their character order
     * matches their numeric order. They hold 2131231516 to 2131231527 with no interleaving, unlike
     * the unpadded accessibility suffixes near the start.
     */
    public static final int t05 = 2131231516;
    public static final int t08 = 2131231517;
    public static final int t10 = 2131231518;
    public static final int t12 = 2131231519;
    public static final int t13 = 2131231520;
    public static final int t15 = 2131231521;
    public static final int t17 = 2131231522;
    public static final int t20 = 2131231523;
    public static final int t23 = 2131231524;
    public static final int t25 = 2131231525;
    public static final int t30 = 2131231526;
    public static final int t40 = 2131231527;
    public static final int tab = 2131231528;
    public static final int tabMode = 2131231529;
    public static final int tag_accessibility_actions = 2131231530;
    public static final int tag_accessibility_clickable_spans = 2131231531;
    public static final int tag_accessibility_heading = 2131231532;
    public static final int tag_accessibility_pane_title = 2131231533;
    public static final int tag_on_apply_window_listener = 2131231534;
    public static final int tag_on_receive_content_listener = 2131231535;
    public static final int tag_on_receive_content_mime_types = 2131231536;
    public static final int tag_screen_reader_focusable = 2131231537;
    public static final int tag_state_description = 2131231538;
    public static final int tag_transition_group = 2131231539;
    public static final int tag_unhandled_key_event_manager = 2131231540;
    public static final int tag_unhandled_key_listeners = 2131231541;
    public static final int tag_window_insets_animation_callback = 2131231542;
    public static final int td = 2131231543;
    public static final int td0 = 2131231544;
    public static final int td1 = 2131231545;
    public static final int td2 = 2131231546;
    public static final int td3 = 2131231547;
    public static final int tdBe = 2131231548;
    public static final int tdIcon = 2131231549;
    public static final int tdKeyword = 2131231550;
    public static final int tdName = 2131231551;
    public static final int tdPnRaise = 2131231552;
    public static final int tdPnStart = 2131231553;
    public static final int tdSearch = 2131231554;
    public static final int tdUrl = 2131231555;
    public static final int tdValue = 2131231556;
    public static final int tdVersion = 2131231557;
    public static final int test_checkbox_android_button_tint = 2131231558;
    public static final int test_checkbox_app_button_tint = 2131231559;
    public static final int test_radiobutton_android_button_tint = 2131231560;
    public static final int test_radiobutton_app_button_tint = 2131231561;
    public static final int text = 2131231562;
    public static final int text2 = 2131231563;
    public static final int textCatalog = 2131231564;
    public static final int textElem = 2131231565;
    public static final int textEnd = 2131231566;
    public static final int textSpacerNoButtons = 2131231567;
    public static final int textSpacerNoTitle = 2131231568;
    public static final int textStart = 2131231569;
    public static final int textTop = 2131231570;
    public static final int textType = 2131231571;
    public static final int text_input_end_icon = 2131231572;
    public static final int text_input_error_icon = 2131231573;
    public static final int text_input_start_icon = 2131231574;
    public static final int textimg = 2131231575;
    public static final int textinput_counter = 2131231576;
    public static final int textinput_error = 2131231577;
    public static final int textinput_helper_text = 2131231578;
    public static final int textinput_placeholder = 2131231579;
    public static final int textinput_prefix_text = 2131231580;
    public static final int textinput_suffix_text = 2131231581;
    public static final int texture_view = 2131231582;
    public static final int time = 2131231583;
    public static final int tips = 2131231584;
    public static final int tipsViewPager = 2131231585;
    public static final int tipsbox = 2131231586;
    public static final int tipstext = 2131231587;
    public static final int title = 2131231588;
    public static final int title1 = 2131231589;
    public static final int titleDividerNoCustom = 2131231590;
    public static final int title_template = 2131231591;
    public static final int toggle = 2131231592;
    public static final int toolbar = 2131231593;
    /**
     * The lowercase counterpart of TOP. TOP sits at position 28 (2131230748) and this field at
     * position 874 (2131231594), a gap of 846. topPanel and top_toolbar follow by the
     * capital-before-underscore rule.
     */
    public static final int top = 2131231594;
    public static final int topPanel = 2131231595;
    public static final int top_toolbar = 2131231596;
    public static final int torch = 2131231597;
    public static final int touchButton = 2131231598;
    public static final int touch_outside = 2131231599;
    public static final int transitionToEnd = 2131231600;
    public static final int transitionToStart = 2131231601;
    public static final int transition_current_scene = 2131231602;
    public static final int transition_layout_save = 2131231603;
    public static final int transition_position = 2131231604;
    public static final int transition_scene_layoutid_cache = 2131231605;
    public static final int transition_transform = 2131231606;
    /**
     * The lowercase counterpart of TRIANGLE. TRIANGLE sits at position 31 (2131230751) and this
     * field at position 887 (2131231607), 856 apart.
     */
    public static final int triangle = 2131231607;
    public static final int ttBookmark = 2131231608;
    public static final int ttCode = 2131231609;
    public static final int ttCurTime = 2131231610;
    public static final int ttDownloadComplete = 2131231611;
    public static final int ttEvent = 2131231612;
    public static final int ttFormat = 2131231613;
    public static final int ttInfo = 2131231614;
    public static final int ttItem = 2131231615;
    public static final int ttLink = 2131231616;
    public static final int ttName = 2131231617;
    public static final int ttParserMsg = 2131231618;
    public static final int ttParserTitle = 2131231619;
    public static final int ttPlayCodeUrl = 2131231620;
    public static final int ttRule = 2131231621;
    public static final int ttSelectCode = 2131231622;
    public static final int ttSign = 2131231623;
    public static final int ttText = 2131231624;
    public static final int ttTime = 2131231625;
    public static final int ttTips = 2131231626;
    public static final int ttTitle = 2131231627;
    public static final int ttTo = 2131231628;
    public static final int ttTotalTime = 2131231629;
    public static final int ttType = 2131231630;
    public static final int ttUpTouch = 2131231631;
    public static final int ttValue = 2131231632;
    /**
     * Follows the whole ttX run, which ends with ttValue, because each uppercase second letter (65
     * to 90) is below the underscore (95). Position 913, value 2131231633.
     */
    public static final int tt_name_frame = 2131231633;
    public static final int tv_percent = 2131231634;
    public static final int tv_prompt = 2131231635;
    public static final int tv_tab_title = 2131231636;
    public static final int tx = 2131231637;
    public static final int type_16_9 = 2131231638;
    public static final int type_4_3 = 2131231639;
    public static final int type_center_crop = 2131231640;
    public static final int type_default = 2131231641;
    public static final int type_match_parent = 2131231642;
    public static final int type_original = 2131231643;
    public static final int u0 = 2131231644;
    public static final int u1 = 2131231645;
    public static final int u2 = 2131231646;
    public static final int u3 = 2131231647;
    public static final int u4 = 2131231648;
    public static final int unchecked = 2131231649;
    public static final int uniform = 2131231650;
    public static final int unlabeled = 2131231651;
    public static final int up = 2131231652;
    public static final int url = 2131231653;
    public static final int useLogo = 2131231654;
    public static final int utvBottomIconView = 2131231655;
    public static final int utvLeftIconView = 2131231656;
    public static final int utvRightIconView = 2131231657;
    public static final int utvTopIconView = 2131231658;
    public static final int v1 = 2131231659;
    public static final int v1s = 2131231660;
    public static final int v1x = 2131231661;
    public static final int v2 = 2131231662;
    public static final int v2x = 2131231663;
    public static final int v3 = 2131231664;
    public static final int v3s = 2131231665;
    public static final int v3x = 2131231666;
    public static final int v4 = 2131231667;
    public static final int v4s = 2131231668;
    public static final int v4x = 2131231669;
    public static final int v5 = 2131231670;
    public static final int v5s = 2131231671;
    public static final int v5x = 2131231672;
    /**
     * Precedes valList because C (67) is below a (97) at the second character. So vColor, vHead
     * and vStatebar (2131231673 to 2131231675) come before valList, value and vertical.
     */
    public static final int vColor = 2131231673;
    public static final int vHead = 2131231674;
    public static final int vStatebar = 2131231675;
    public static final int valList = 2131231676;
    public static final int value = 2131231677;
    public static final int vertical = 2131231678;
    public static final int video_duration = 2131231679;
    public static final int video_play_button = 2131231680;
    public static final int viewImg = 2131231681;
    public static final int viewLongSpeed = 2131231682;
    public static final int viewPager = 2131231683;
    public static final int viewTag = 2131231684;
    public static final int view_offset_helper = 2131231685;
    public static final int visible = 2131231686;
    public static final int volume = 2131231687;
    public static final int vp = 2131231688;
    public static final int vp_main = 2131231689;
    public static final int webview = 2131231690;
    public static final int withText = 2131231691;
    public static final int withinBounds = 2131231692;
    public static final int worm = 2131231693;
    public static final int wrap = 2131231694;
    /**
     * Follows wrap by the prefix rule. It is position 975, value 2131231695.
     */
    public static final int wrap_content = 2131231695;
    public static final int x0 = 2131231696;
    public static final int x1 = 2131231697;
    public static final int x2 = 2131231698;
    public static final int x3 = 2131231699;
    public static final int x4 = 2131231700;
    public static final int yi = 2131231701;
    public static final int yi1 = 2131231702;
    public static final int yi2 = 2131231703;
    public static final int ylist = 2131231704;
    public static final int ys = 2131231705;
    /**
     * The remaining z names are ordered by their second characters, e (101), h (104), s (115) and
     * x (120). That gives this field 2131231706, and the three after it 2131231707 to 2131231709.
     */
    public static final int zero_corner_chip = 2131231706;
    public static final int zhanwei = 2131231707;
    public static final int zs = 2131231708;
    /**
     * The last constant, at position 989, so it holds the largest value, 2131230720 + 989 =
     * 2131231709. That leaves 2147483647 - 2131231709 = 16251938 below Integer.MAX_VALUE.
     * Arithmetic that adds more than that to this value overflows into negative int values.
     */
    public static final int zxingview = 2131231709;
}
