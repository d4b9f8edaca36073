/*
 * Static holder of UI settings: two mutable feature flags, a navigation color of black at alpha
 * 0x88, dip sizes, and integer view IDs set on views built in code so they can be looked up again.
 * The IDs cover 7700 to 7756 with each value used once, though they are declared out of numeric
 * order.
 */
package udk.android.reader.view.pdf.ui;

public class PDFUIViewEnvironment {

    // Flags
    public static boolean USE_NAVIGATION_QUICKBAR = true;

    /**
     * Neither flag is final, so any code can reassign them at runtime, and later reads see the new
     * value.
     */
    public static boolean OPENTIME_SHOW_LAYOUT_MENU = true;

    // Color constant
    public static final int COLOR_NAVIGATION_BACKGROUND = 0x88000000;

    // Size Constants
    public static final int SIZE_DIP_NAV_PAGE_THUMBNAIL_WIDTH = 40;
    /**
     * A thumbnail 50 high with 2 dip padding above and below measures 54, the value of
     * SIZE_DIP_NAVIGATION_THUMBNAIL_HIEHGT.
     */
    public static final int SIZE_DIP_NAV_PAGE_THUMBNAIL_HEIGHT = 50;
    public static final int SIZE_DIP_NAV_PAGE_THUMBNAIL_PADDING = 2;

    /**
     * PDFUITitlebar builds with these same 45 dip and 30 dip values, written there as literals
     * rather than read from these constants.
     */
    public static final int SIZE_DIP_TITLE_HEIGHT = 45;

    public static final int SIZE_DIP_BUTTON = 30;

    public static final int SIZE_DIP_NAVIGATION_BUTTON = 40;
    public static final int SIZE_DIP_NAVIGATION_MENUBAR_HEIGHT = 50;
    public static final int SIZE_DIP_NAVIGATION_THUMBNAIL_HIEHGT = 54;
    public static final int SIZE_DIP_NAVIGATION_QUICKBAR_HEIGHT = 30;
    /**
     * 104 equals the menubar height 50 plus the thumbnail height 54.
     */
    public static final int SIZE_DIP_NAVIGATIONBAR_HEIGHT = 104;

    /**
     * Each _HIT ID is its menu ID plus one, from 7713 and 7714 for search through 7727 and 7728
     * for more.
     */
    public static final int ID_NAV_MENU_HISTORY_BACKWARD = 7719;
    public static final int ID_NAV_MENU_HISTORY_BACKWARD_HIT = 7720;

    public static final int ID_NAV_MENU_HISTORY_FORWARD = 7721;
    public static final int ID_NAV_MENU_HISTORY_FORWARD_HIT = 7722;

    public static final int ID_NAV_MENU_TTS = 7723;
    public static final int ID_NAV_MENU_TTS_HIT = 7724;

    public static final int ID_NAV_MENU_SYNC = 7725;
    public static final int ID_NAV_MENU_SYNC_HIT = 7726;

    public static final int ID_NAV_MENU_MORE = 7727;
    public static final int ID_NAV_MENU_MORE_HIT = 7728;

    public static final int ID_NAV_MENU_TOC_INFO = 7729;

    public static final int ID_NAV_MENU_BOOKMARK_INFO = 7730;

    public static final int ID_NAV_SEARCH_STATE = 7731;

    public static final int ID_NAV_SEARCH_STATE_DETAIL = 7732;

    public static final int ID_NAV_SEARCH_STOP = 7733;

    public static final int ID_NAV_BOOKMARK_ACTION = 7735;

    public static final int ID_NAV_BOOKMARK_STOP = 7736;

    public static final int ID_NAV_BOOKMARK_THUMBS = 7737;

    public static final int ID_NAV_SUBMODE_ZOOM = 7738;

    public static final int ID_NAV_SUBMODE_THUMB = 7739;

    public static final int ID_NAV_ZOOM = 7740;

    public static final int ID_NAV_ZOOM_PROGRESS = 7741;

    public static final int ID_NAV_PAGEMODE = 7742;

    public static final int ID_NAV_GOTO = 7743;

    public static final int ID_NAV_DISP_CURRENT_PAGE = 7744;

    public static final int ID_NAV_DISP_TOTAL_PAGE = 7745;

    public static final int ID_NAV_DISP_ZOOM = 7746;

    public static final int ID_NAV_THUMBS = 7747;

    public static final int ID_NAV_PAGE_THUMBNAIL = 7750;

    public static final int ID_BOTTOMTOOLBAR_CONTAINER = 7753;

    public static final int ID_BOTTOMTOOLBAR = 7754;

    public static final int ID_NAV_INTERACTION_FILTER = 7706;

    public static final int ID_NAV = 7707;

    public static final int ID_NAV_PAGE = 7708;

    public static final int ID_NAV_BOOKMARK = 7709;

    public static final int ID_NAV_SEARCH = 7710;

    public static final int ID_NAV_QUICKBAR = 7711;

    public static final int ID_NAV_MENU = 7712;

    public static final int ID_NAV_MENU_SEARCH = 7713;

    public static final int ID_NAV_MENU_SEARCH_HIT = 7714;

    public static final int ID_NAV_MENU_TOC = 7715;

    public static final int ID_NAV_MENU_TOC_HIT = 7716;

    public static final int ID_NAV_SEARCH_THUMBS = 7734;

    public static final int ID_NAV_MENU_BOOKMARK = 7717;

    public static final int ID_NAV_MENU_BOOKMARK_HIT = 7718;

    /**
     * The six title IDs, 7700 to 7705, are the ones PDFUITitlebar assigns to its views.
     */
    public static final int ID_TITLE_TEXT = 7705;

    public static final int ID_TITLE_MENU_VIEWMODE = 7704;

    public static final int ID_TITLE_MENU_LIST = 7703;

    public static final int ID_TITLE_MAINBAR = 7702;

    public static final int ID_TITLE_BACKGROUND = 7701;

    public static final int ID_TITLE = 7700;

    public static final int ID_NAV_PAGE_DESC = 7751;

    public static final int ID_NAV_BUTTON_TOP = 7748;
    public static final int ID_NAV_BUTTON_BOTTOM = 7749;

    public static final int ID_PDFVIEW = 7755;
    public static final int ID_CONTENTS_VIEW_CONTAINER = 7756;

    public static final int ID_NAV_PAGE_BOOKMARK_RIBON = 7752;
}
