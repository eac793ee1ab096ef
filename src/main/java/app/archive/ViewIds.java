/*
 * Holds the integer view IDs the app passes to findViewById. The first block uses fixed literals,
 * so each must equal the ID the build gives the matching view; otherwise the lookup returns null
 * and the options fragment's next setChecked or setOnClickListener call fails. The later fields
 * read R.id directly and follow the build. Every field is public, static and non-final, so any
 * code can reassign an ID at runtime, and every later lookup sees the new value.
 */
package app.archive;

import com.dorbenix.pf2earchive.R;

public abstract class ViewIds {

    /**
     * Each switch ID here is paired with one preference key in the options fragment, which loads
     * it and saves it back.
     */
    public static int floatingFiltersSwitch = 2131296494;
    public static int viewId7f0900f0 = 2131296496;
    public static int viewId7f0900f2 = 2131296498;
    public static int forcePwlSwitch = 2131296499;
    /**
     * Opens the JSON document picker for importing bookmarks.
     */
    public static int importButton = 2131296531;
    public static int filePickerHint = 2131296539;
    public static int viewId7f090124 = 2131296548;
    public static int legacyModeSwitch = 2131296556;
    public static int viewId7f090150 = 2131296592;
    public static int viewId7f090151 = 2131296593;
    public static int viewId7f090152 = 2131296594;
    public static int viewId7f090153 = 2131296595;
    public static int viewId7f090157 = 2131296599;
    public static int viewId7f09015f = 2131296607;
    public static int viewId7f090182 = 2131296642;
    /**
     * This button and the back press both open the bookmarks screen.
     */
    public static int openSubFragmentButton = 2131296668;
    /**
     * Tapping it 15 times sets the gg preference.
     */
    public static int ggButton = 2131296669;
    public static int previewWindowsSwitch = 2131296693;
    public static int viewId7f0901bc = 2131296700;
    public static int rightMenuSwitch = 2131296706;
    public static int viewId7f0901e1 = 2131296737;
    public static int viewId7f0901e2 = 2131296738;
    public static int showIconsSwitch = 2131296745;
    public static int squareDisplaySwitch = 2131296765;
    public static int viewId7f09020b = 2131296779;
    public static int viewId7f09020f = 2131296783;
    public static int viewId7f09000e = 2131296270;
    public static int viewId7f090226 = 2131296806;
    public static int viewId7f090049 = 2131296329;
    public static int viewId7f090247 = 2131296839;
    public static int viewId7f09004a = 2131296330;
    public static int viewId7f09024b = 2131296843;
    public static int viewId7f09004b = 2131296331;
    public static int viewId7f090254 = 2131296852;
    public static int viewId7f090061 = 2131296353;
    public static int viewId7f090069 = 2131296361;
    /**
     * openSubFragment replaces whatever fragment is in this container with a new
     * BookmarksFragment.
     */
    public static int fragmentContainer = 2131296362;
    public static int viewId7f09006b = 2131296363;
    public static int viewId7f09006e = 2131296366;
    public static int viewId7f09006f = 2131296367;
    public static int viewId7f090070 = 2131296368;
    public static int viewId7f090071 = 2131296369;
    public static int viewId7f090078 = 2131296376;
    public static int viewId7f090079 = 2131296377;
    public static int viewId7f09007a = 2131296378;
    /**
     * Clickable only on Android 12 and later; on older versions this row and filePickerHint are
     * hidden.
     */
    public static int filePickerRow = 2131296380;
    public static int viewId7f09007d = 2131296381;
    public static int donateImage = 2131296383;
    public static int viewId7f090094 = 2131296404;
    public static int convertMetricSwitch = 2131296415;
    public static int viewId7f0900a4 = 2131296420;
    public static int viewId7f0900a5 = 2131296421;
    public static int enableAverageSwitch = 2131296466;
    public static int loadingCoverSwitch = 2131296468;
    public static int diceRollsSwitch = 2131296470;
    /**
     * Exports bookmarks directly, without a picker.
     */
    public static int exportButton = 2131296480;
    /**
     * From here down, the values come from R.id rather than literals.
     */
    public static int toastText = R.id.toastText;
    public static int bookmarkList = R.id.bookmarkList;
    public static int breadcrumb = R.id.breadcrumb;
    public static int emptyView = R.id.emptyView;
    public static int overlay = R.id.overlay;
    public static int addFolderButton = R.id.addFolderButton;
    public static int addBookmarkButton = R.id.addBookmarkButton;
    public static int upButton = R.id.upButton;
    public static int currentFolderButton = R.id.currentFolderButton;
    public static int menu_fab = R.id.menu_fab;
    public static int webView = R.id.webView;
    public static int fab_menu = R.id.fab_menu;
    public static int add_bookmark = R.id.add_bookmark;
    public static int reload = R.id.reload;
    public static int bookmarks = R.id.bookmarks;
    public static int view_bookmarks = R.id.view_bookmarks;
    public static int share = R.id.share;
    public static int home = R.id.home;
    public static int loadingOverlay = R.id.loadingOverlay;
    public static int progress = R.id.progress;
    public static int swipeRefresh = R.id.swipeRefresh;
}
