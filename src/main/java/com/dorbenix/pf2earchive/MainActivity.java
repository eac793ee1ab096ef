/*
 * Runs a WebView-based archive browser with a floating button menu for bookmarking, sharing,
 * reloading and going home, plus a bookmark folder fragment shown over the page. onCreate builds
 * the views, picks a start URL from the intent, a "urlkey" extra or the last history entry,
 * configures the WebView and then wires the listeners. Much of the UI state sits in static fields
 * (FABs, animations, swipeRefresh, savedScroll, skipHistoryPop), so static helpers and
 * MenuAutoCollapseTimer can reach it, and initViews must run before any of them. A "history" list
 * in PrefStore holds visited URLs; the last entry may carry an "@scroll" suffix written by
 * saveScrollToHistory and turned back into savedScroll by stripScrollSuffix, and back navigation
 * pops this list. Swipe-to-refresh is enabled only while the gesture start and the page are near
 * the top and no scroll state is reported.
 */
package com.dorbenix.pf2earchive;

import app.archive.AddBookmarkFragment;
import app.archive.AnimResIds;
import app.archive.ArchiveWebClient;
import app.archive.BookmarkBridge;
import app.archive.BookmarkStore;
import app.archive.ColorResIds;
import app.archive.IconResIds;
import app.archive.LayoutIds;
import app.archive.NetworkChecker;
import app.archive.PrefStore;
import app.archive.StringResIds;
import app.archive.ToastHelper;
import app.archive.ViewIds;

import util.TitleSanitizer;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements BookmarksFragment.OnBookmarkClickListener {

    // Core UI components
    public WebView webView;
    /**
     * Holds the secondary FABs; static so that showFloatingMenu and hideFloatingMenu can animate
     * it without an instance. Assigned in initViews.
     */
    public static LinearLayout fabMenuLayout;


    // FABs
    public static FloatingActionButton addFab, menuFab, bookmarksFab, viewFab, shareFab, reloadFab, homeFab;
    /**
     * Colors resolved in initViews; applyFabTint chooses one of them from the "legacyMode"
     * preference.
     */
    public static int normalTint, legacyTint;
    /**
     * Delay timer from hideFloatingMenu; each call cancels the previous one first, so at most one
     * pending hideAllFabs is left from this field.
     */
    public static CountDownTimer menuTimer;
    public static Animation slideUpAnim, slideDownAnim, menuShowAnim, menuHideAnim, pulseAnim;
    /**
     * Folder the BookmarksFragment showed when it was last closed; closeFolderFragment records it
     * and showFolderFragment passes it back as "current_folder_id", so reopening resumes in that
     * folder.
     */
    public static String currentFolderId;
    public static Integer savedScroll = 0;
    public static SwipeRefreshLayout swipeRefresh;
    /**
     * Set by handleBack just before a previous entry is loaded; consumeSkipFlag reads it and
     * clears it in one step.
     */
    public static boolean skipHistoryPop = false;
    public static View loadingView,progressView;
    public static FirebaseAnalytics analytics;
    /**
     * Auto-collapse timer created when the menu opens; the button handlers restart it, so the menu
     * stays open for ten seconds after the last tap. Null until the menu is first opened.
     */
    public CountDownTimer clickResetTimer = null;
    /**
     * Also changed from MenuAutoCollapseTimer through setMenuOpen.
     */
    public boolean menuOpen = false;

    // Logic components
    public BookmarkStore bookmarkStore;
    public PrefStore prefs;

    // State vars
    public static String currentUrl, homeUrl;
    public String pageTitle;
    /**
     * The "urlkey" extra of the launching intent, read by openUri when no web URI came with the
     * intent.
     */
    public String pendingUrl;
    public HashMap pendingParams = null;
    public CountDownTimer idleTimer = null;

    /**
     * Passed as the last argument of insertBookmark when a bookmark is added; set through
     * setSelectedIndex.
     */
    public static int selectedIndex;

    // Handles the result of a launched activity: restores the scroll position and opens the returned URL
    public androidx.activity.result.ActivityResultLauncher historyLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback() {
        // The callback is a raw type, so the result arrives as Object and is cast before handling.
        @Override
        public void onActivityResult(Object result) { handleResult((androidx.activity.result.ActivityResult) result);}

        public void handleResult(androidx.activity.result.ActivityResult activityResult) {

            // Results other than RESULT_OK, or ones without data, leave the page and the saved
            // scroll untouched.
            if (activityResult.getResultCode() == RESULT_OK) {
                Intent data = activityResult.getData();
                if (data == null) return;

                String urlKey = data.getStringExtra("urlkey");
                int scroll = data.getIntExtra("scroll", 0);
                // The offset is stored even when no URL comes back.
                storeScroll(scroll);

                // The bookmark-move button is shown only while loadSubfolders(null) returns a
                // non-empty list; this check is repeated wherever folders may have changed.
                if (getBookmarkStore(MainActivity.this).loadSubfolders(null).isEmpty()) {
                    bookmarksFab.setVisibility(View.GONE);
                } else {
                    bookmarksFab.setVisibility(View.VISIBLE);
                }

                // A page is loaded only when the result carries a "urlkey" extra.
                if (urlKey != null)
                    loadUrl(urlKey);
            }
        }

    });

    // References
    public static WebView getWebView(MainActivity main) {
        // Static accessors take the activity because webView and bookmarkStore are instance
        // fields.
        return main.webView;
    }

    public static BookmarkStore getBookmarkStore(MainActivity main) {
        return main.bookmarkStore;
    }

    /**
     * Same effect as storeScroll, without returning the value.
     */
    public static void setSavedScroll(Integer scrollPos) {
        savedScroll = scrollPos;
    }

    public static Integer getSavedScroll() { return savedScroll; }

    public static SwipeRefreshLayout getSwipeRefresh() { return swipeRefresh; }

    /**
     * Needs initViews to have assigned swipeRefresh.
     */
    public static void setSwipeRefreshing(boolean refreshing) { swipeRefresh.setRefreshing(refreshing); }

    /**
     * Logs the given bundle under the "options_saved" analytics event.
     */
    public static void logOptionsEvent(Bundle bundle) { analytics.logEvent("options_saved", bundle); }

    /**
     * Holds the WebView's vertical scroll offset when a gesture began (set in
     * PageGestureListener.onDown), not a touch coordinate.
     */
    public float touchDownY = 0f;

    /**
     * Returns the value it stores so callers can use it inline.
     */
    public static float setTouchDownY(MainActivity main, float y) {
        main.touchDownY = y;
        return y;
    }

    public static float getTouchDownY(MainActivity main) { return main.touchDownY; }

    public static boolean setMenuOpen(MainActivity main, boolean state) {
        main.menuOpen = state;
        return state;
    }

    /**
     * Last vertical scroll offset reported by onPageScrollChanged.
     */
    public float scrollYPosition = 0f;

    /**
     * Set by setScrollState; true while a positive state was last posted.
     */
    public boolean isScrolling = false;


    /**
     * Returns its argument so the call can be used inside an expression.
     */
    public static Integer storeScroll(Integer scroll) {
        savedScroll = scroll;
        return scroll;
    }

    /**
     * Called last in onCreate, after initViews and setupWebView have created the views, stores and
     * WebView that these listeners use.
     */
    public void setupListeners() {
        addFab.setOnClickListener(this::onAddBookmarkClick);
        bookmarksFab.setOnClickListener(this::onEditBookmarkClick);

        // Wrapped in an AtomicReference so the menu lambda below can keep one mutable holder that
        // onMenuToggleClick refills each time the menu opens.
        AtomicReference<ArrayList> subfolders = new AtomicReference<>(bookmarkStore.loadSubfolders(null));
        if (subfolders.get().isEmpty()) {
            bookmarksFab.setVisibility(View.GONE);
        } else {
            bookmarksFab.setVisibility(View.VISIBLE);
        }

        viewFab.setOnClickListener(this::onViewBookmarksClick);
        shareFab.setOnClickListener(this::onShareClick);
        reloadFab.setOnClickListener(this::onReloadClick);
        homeFab.setOnClickListener(this::onHomeClick);
        menuFab.setOnClickListener(v -> onMenuToggleClick(subfolders, v));

        // Every scroll of the page updates scrollYPosition and re-evaluates whether
        // pull-to-refresh is allowed.
        webView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onPageScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
        // Touches on the WebView are forwarded to the activity's gesture detector; see onWebTouch.
        webView.setOnTouchListener((v, e)  -> onWebTouch(v, e));

        swipeRefresh.setEnabled(true);
        // Rechecks the refresh condition on any scroll change in swipeRefresh's view tree, adding
        // the isScrolling test.
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(this::updateRefreshEnabled);
        swipeRefresh.setOnRefreshListener(this::reloadPage);

        // Posted to the view's queue so the spinner is switched on after the view is attached; it
        // stays on until setSwipeRefreshing(false) is called.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                if (getSwipeRefresh() != null)
                    getSwipeRefresh().setRefreshing(true);
            }
        });

        // onTouchEvent uses this detector, so it must exist before touches arrive from the
        // WebView.
        gestureDetector = new GestureDetector(webView.getContext(), new PageGestureListener());
        applyFabTint();
    }

    /**
     * Toggles a bookmark for the current page at its current scroll offset, updates the icon and
     * restarts the auto-collapse timer.
     */
    public final void onAddBookmarkClick(View v) {
        // Null isRemove is treated as false and a null parent is passed through to insertBookmark.
        boolean result = toggleBookmark(webView.getUrl(), webView.getTitle(), webView.getScrollY(), null, null);
        updateBookmarkIcon(result);
        if(clickResetTimer != null) {
            clickResetTimer.start();
        }
    }

    /**
     * When the page is not bookmarked, the looked-up map is passed on as is; onBookmarkSaved then
     * adds a new bookmark in the chosen folder instead of moving one.
     */
    public final void onEditBookmarkClick(View v) {
        String url = webView.getUrl();
        String title = webView.getTitle();
        Integer scrollPos = webView.getScrollY();
        HashMap bookmark = bookmarkStore.getBookmarkByUrl(url);
        showBookmarkDialog(this, url, bookmark, title, scrollPos);
        if(clickResetTimer != null) {
            clickResetTimer.start();
        }
    }

    /**
     * Refresh listener for the swipe gesture.
     */
    public final void reloadPage() {
        webView.reload();
    }

    public final void onViewBookmarksClick(View v) {
        showFolderFragment();
        if(clickResetTimer != null) {
            clickResetTimer.start();
        }
    }

    public final void onShareClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        int scroll = webView.getScrollY();
        String urlWithScroll = webView.getUrl();
        // Offsets of 20 or less count as the top and add no suffix.
        if (scroll > 20) urlWithScroll += "#@" + scroll;
        share.putExtra(Intent.EXTRA_TEXT, urlWithScroll);
        startActivity(Intent.createChooser(share, webView.getTitle()));
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "page");
        bundle.putString("method", "share_button");
        // Analytics receive the bare URL without the scroll suffix.
        bundle.putString("shared_url", webView.getUrl());
        analytics.logEvent("share", bundle);
        if(clickResetTimer != null) {
            clickResetTimer.start();
        }
    }

    /**
     * Reloads by loading the WebView's current URL again and records it in the static currentUrl;
     * nothing happens when the WebView has no URL yet.
     */
    public final void onReloadClick(View v) {
        currentUrl = webView.getUrl();
        if (currentUrl != null) webView.loadUrl(currentUrl);
    }

    public final void onHomeClick(View v) {
        loadUrl(homeUrl);
        if(clickResetTimer != null) {
            clickResetTimer.start();
        }
    }

    /**
     * Opening refreshes the folder list, shows the menu, turns menuFab by 180 degrees and starts a
     * fresh auto-collapse timer; closing hides the menu, turns it back and cancels the timer.
     */
    public final void onMenuToggleClick(AtomicReference subfolders, View v) {
        if (menuOpen) {
            menuOpen = false;
            setMenuExpanded(false);
            menuFab.setRotation(0);
            if(clickResetTimer != null) {
                clickResetTimer.cancel();
            }
        } else {
            menuOpen = true;
            // Re-read on every open because bookmarks may have been moved since setupListeners
            // ran.
            subfolders.set(bookmarkStore.loadSubfolders(null));
            if (((ArrayList<?>) subfolders.get()).isEmpty()) {
                bookmarksFab.setVisibility(View.GONE);
            } else {
                bookmarksFab.setVisibility(View.VISIBLE);
            }
            setMenuExpanded(true);
            menuFab.setRotation(180);
            if(clickResetTimer != null) {
                clickResetTimer.cancel();
            }
            // Ten seconds with 100 ms ticks; MenuAutoCollapseTimer ignores the ticks and collapses
            // the menu at the end.
            clickResetTimer = new MenuAutoCollapseTimer(this, 10000, 100).start();
        }
    }

    /**
     * True shows the addbookmark icon and false the removebookmark icon.
     */
    public void updateBookmarkIcon(Boolean exists) {
        if (exists) addFab.setImageResource(IconResIds.addbookmark);
        else addFab.setImageResource(IconResIds.removebookmark);
    }

    // REFRESH ENABLER MECHANISM
    public final boolean onWebTouch(View v, MotionEvent e) {
        // Returns false so the WebView still receives and handles the touch itself.
        onTouchEvent(e);
        return false;
    }

    /**
     * Refresh is allowed only when both the scroll at gesture start and the current scroll are
     * below 10 px.
     */
    public final void onPageScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrollYPosition = scrollY;
        boolean isAtTop = (touchDownY < 10 && scrollYPosition < 10);
        swipeRefresh.setEnabled(isAtTop);
    }

    /**
     * Same test plus !isScrolling; for example touchDownY 0, scrollY 5 and isScrolling false
     * enable refresh, while scrollY 12 disables it.
     */
    public final void updateRefreshEnabled() {
        boolean isAtTop = (touchDownY < 10 && scrollYPosition < 10 && !isScrolling);
        swipeRefresh.setEnabled(isAtTop);
    }

    /**
     * Decides, during a gesture, whether pull-to-refresh may start.
     */
    public class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (e != null) {
                // Records the page's scroll offset at the start of the gesture for the top-of-page
                // checks.
                setTouchDownY(MainActivity.this, webView.getScrollY());
            }
            // Returning true makes gestureDetector.onTouchEvent report the event as handled, so
            // onTouchEvent skips the superclass for down events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A positive distanceY means the finger moved up and the content moves down.
            if (distanceY > 0) {
                // User is scrolling down, disable refresh
                getSwipeRefresh().setEnabled(false);
            } else {
                // Only enable if at top
                boolean isAtTop = (getTouchDownY(MainActivity.this) < 10 &&
                        getWebView(MainActivity.this).getScrollY() < 10 && !isScrolling);
                getSwipeRefresh().setEnabled(isAtTop);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    // GESTURE DETECTOR
    public GestureDetector gestureDetector;

    // Context menu methods
    public final void checkStoragePermissionAndDownload(Context ctx, String imageUrl) {
        // The write permission is requested only below Android Q (API 29) and only when not yet
        // granted; otherwise the download is queued at once. Request code 1 is matched in
        // onRequestPermissionsResult.
        int writePerm = androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePerm != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        } else {
            enqueueDownload(ctx, imageUrl);
        }
    }

    /**
     * Returns false so the menu's normal item handling still runs.
     */
    public final boolean onSaveImageClicked(WebView.HitTestResult result, MenuItem item) {
        String imageUrl = result.getExtra();
        // Anything URLUtil does not accept, including null, shows an error toast instead of
        // downloading.
        if (URLUtil.isValidUrl(imageUrl)) {
            requestDownload(this, imageUrl);
        } else {
            ToastHelper.showPlainToast(this, getString(StringResIds.invalid_image_url), Toast.LENGTH_LONG);
        }

        return false;
    }

    /**
     * Hold the last requested download while the permission dialog is up, so
     * onRequestPermissionsResult can resume it.
     */
    public Context pendingContext = null;
    public String pendingDownloadUrl = "";

    public final void requestDownload(Context ctx, String imageUrl) {
        pendingContext = ctx;
        pendingDownloadUrl = imageUrl;
        checkStoragePermissionAndDownload(ctx, imageUrl);
    }

    /**
     * Queues the image in DownloadManager for Wi-Fi or mobile data, not while roaming, into the
     * public Downloads folder as "image_" plus the current time in milliseconds plus ".jpg".
     */
    public final void enqueueDownload(Context ctx, String imageUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle("Downloading Image");
        request.setDescription("Image download in progress");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "image_" + System.currentTimeMillis() + ".jpg");

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a DownloadManager service nothing is queued and no toast appears.
        if (dm != null) {
            dm.enqueue(request);
            ToastHelper.showPlainToast(ctx, getString(StringResIds.download_started), Toast.LENGTH_LONG);
        }
    }

    /**
     * Landscape layout: the menu row sits level with the top of menu_fab, on its start side.
     */
    public final void setHorizontalMenuLayout() {
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p1.addRule(RelativeLayout.ALIGN_TOP, ViewIds.menu_fab);
        p1.addRule(RelativeLayout.START_OF, ViewIds.menu_fab);

        fabMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabMenuLayout.setLayoutParams(p1);
    }

    /**
     * Portrait layout: the menu is stacked vertically above menu_fab and aligned to the parent's
     * end.
     */
    public final void setVerticalMenuLayout() {
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        p1.removeRule(RelativeLayout.ALIGN_TOP);
        p1.removeRule(RelativeLayout.START_OF);

        p1.addRule(RelativeLayout.ABOVE, ViewIds.menu_fab);
        p1.addRule(RelativeLayout.ALIGN_PARENT_END);

        fabMenuLayout.setOrientation(LinearLayout.VERTICAL);
        fabMenuLayout.setLayoutParams(p1);
    }

    // Button actions
    public static void showFloatingMenu(boolean showMainTrigger) {
        // bookmarksFab is not shown here; its visibility is set by the caller from the folder
        // list.
        addFab.setVisibility(View.VISIBLE);
        viewFab.setVisibility(View.VISIBLE);
        shareFab.setVisibility(View.VISIBLE);
        homeFab.setVisibility(View.VISIBLE);
        reloadFab.setVisibility(View.VISIBLE);

        fabMenuLayout.setVisibility(View.VISIBLE);
        fabMenuLayout.setEnabled(true);
        fabMenuLayout.startAnimation(menuShowAnim);

        // setMenuExpanded passes false, so menuFab's own state is left alone during a normal
        // toggle.
        if (showMainTrigger) {
            menuFab.setVisibility(View.VISIBLE);
            menuFab.setEnabled(true);
        }
    }

    public static void hideFloatingMenu(boolean hideMainTrigger) {
        // The animation is started before the layout is set to GONE.
        fabMenuLayout.startAnimation(menuHideAnim);
        fabMenuLayout.setVisibility(View.GONE);
        fabMenuLayout.setEnabled(false);

        if (menuTimer != null) menuTimer.cancel();
        // The individual FABs are hidden 300 ms later, after the hide animation has had time to
        // run.
        menuTimer = new CountDownTimer(300, 100) {
            @Override public void onTick(long l) {}
            @Override public void onFinish() { hideAllFabs(); }
        }.start();

        // setMenuExpanded passes false, so only a direct caller can hide menuFab itself.
        if (hideMainTrigger) {
            menuFab.setVisibility(View.GONE);
            menuFab.setEnabled(false);
        }
    }
    /**
     * Unlike showFloatingMenu, this also hides bookmarksFab.
     */
    public static void hideAllFabs() {
        addFab.setVisibility(View.GONE);
        viewFab.setVisibility(View.GONE);
        shareFab.setVisibility(View.GONE);
        homeFab.setVisibility(View.GONE);
        reloadFab.setVisibility(View.GONE);
        bookmarksFab.setVisibility(View.GONE);
    }

    /**
     * Bridge from the menu state to the static show and hide helpers, leaving menuFab visible
     * either way.
     */
    public final void setMenuExpanded(Boolean expand) {
        if (expand) {
            showFloatingMenu(false);
        } else {
            hideFloatingMenu(false);
        }
    }

    /**
     * Only "add" and "view" are known; any other key throws IllegalStateException, and a null key
     * throws NullPointerException from the string switch.
     */
    public static FloatingActionButton getFabForKey(String tintKey) {
        switch (tintKey) {
            case "add":
                return addFab;
            case "view":
                return viewFab;
            default:
                throw new IllegalStateException("Unexpected value: " + tintKey);
        }
    }

    /**
     * Reads "legacyMode" anew on each call, so a changed setting takes effect on the next call;
     * needs normalTint and legacyTint from initViews.
     */
    public static void applyFabTint() {

        PrefStore settingsStore = new PrefStore(homeFab.getContext());
        ColorStateList tint;

        // initViews seeds "legacyMode" to false on first run, so the normal tint is the starting
        // choice.
        if (!settingsStore.getBoolean("legacyMode")) tint = ColorStateList.valueOf(normalTint);
        else tint = ColorStateList.valueOf(legacyTint);

        addFab.setBackgroundTintList(tint);
        menuFab.setBackgroundTintList(tint);
        bookmarksFab.setBackgroundTintList(tint);
        viewFab.setBackgroundTintList(tint);
        reloadFab.setBackgroundTintList(tint);
        shareFab.setBackgroundTintList(tint);
        homeFab.setBackgroundTintList(tint);
    }

    // URL helper methods
    public static boolean consumeSkipFlag() {
        // One-shot check: it returns true at most once per handleBack that set the flag.
        if (skipHistoryPop) {
            skipHistoryPop = false;
            return true;
        }
        return false;
    }

    /**
     * Rewrites the last history entry as "url@scrollY" when the page is scrolled more than 20 px
     * and the last entry, without any suffix, is the current URL; for example last entry "X@100",
     * URL X and scrollY 450 give "X@450". Called from onPause, onStop, onDestroy and
     * onWindowFocusChanged.
     */
    public static void saveScrollToHistory(WebView view, PrefStore prefs) {
        int scrollY = view.getScrollY();
        String url = view.getUrl();

        // Returns quietly when called before prefs exists.
        if (prefs == null) return;

        ArrayList<String> history = prefs.getList("history");

        // With no history there is no entry to attach the offset to.
        if (history.isEmpty()) return;

        // Comparing with the stripped entry lets a later save replace an earlier offset on the
        // same page.
        if (scrollY > 20 && Objects.equals(url, stripScrollSuffix(history.get(history.size() - 1), false))) {
            // History uses a bare "@" suffix, unlike the "#@" form used when sharing.
            url += "@" + scrollY;
            history.set(history.size() - 1, url);
            prefs.putList("history", history);
        }
    }

    public String getLastHistoryUrl() {
        String home = homeUrl;

        ArrayList<String> history = prefs.getList("history");

        if (!history.isEmpty()) {
            home = history.get(history.size() - 1);
        }

        return home;
    }

    /**
     * Splits at the first '@' and strips only when the rest is non-empty and all digits;
     * "page@450" gives "page" and scroll 450, while "a@b" is returned unchanged with scroll 0.
     * With setGlobalScroll, savedScroll is set even when there is no suffix, resetting it to 0. A
     * digit run too long for an int makes parseInt throw NumberFormatException.
     */
    public static String stripScrollSuffix(String url, boolean setGlobalScroll) {
        int scrollPos = 0;
        if (url.contains("@")) {
            int atIndex = url.indexOf('@');
            if (atIndex != -1) {
                String scrollPart = url.substring(atIndex + 1);
                if (!scrollPart.isEmpty() && TextUtils.isDigitsOnly(scrollPart)) {
                    scrollPos = Integer.parseInt(scrollPart);
                    url = url.substring(0, atIndex); // Cut off @xxx
                }
            }
        }
        if (setGlobalScroll) {
            savedScroll = scrollPos;
        }
        return url;
    }

    /**
     * Static entry point used by MenuAutoCollapseTimer to collapse or expand the menu.
     */
    public static void applyMenuState(MainActivity mainActivity, Boolean expand) {
        mainActivity.setMenuExpanded(expand);
    }


    /**
     * The steps run in order: initViews assigns webView, prefs and analytics, which openUri then
     * uses; the listeners come last because they use the fully set-up views.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(LayoutIds.activityMain);
        initViews();
        openUri(handleIntentUri(getIntent()));
        // Only shows a dialog; onCreate carries on loading while it is open.
        checkInternet();
        setupWebView();
        setupListeners();

        // Always enabled, so every back press goes to handleBack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /**
     * When NetworkChecker reports no connection, the dialog's Ok button finishes the activity and
     * ends the process.
     */
    public final void checkInternet(){

        if (!NetworkChecker.isConnected(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("No internet connection available")
                    .setMessage("Please Check your Mobile data or Wifi network.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    }).show();
        }
    }

    /**
     * Binds all views, loads animations, creates the stores, seeds default preferences, resolves
     * the tint colors and picks the menu layout for the current orientation.
     */
    public final void initViews() {

        // The base context supplies the home URL string and backs PrefStore; BookmarkStore is
        // given the activity itself.
        Context context = getBaseContext();
        homeUrl = context.getString(StringResIds.home_url);

        analytics = FirebaseAnalytics.getInstance(this);

        analytics.logEvent("app_open", null);

        webView = findViewById(ViewIds.webView);

        fabMenuLayout = findViewById(ViewIds.fab_menu);
        addFab = findViewById(ViewIds.add_bookmark);
        reloadFab = findViewById(ViewIds.reload);
        bookmarksFab = findViewById(ViewIds.bookmarks);
        viewFab = findViewById(ViewIds.view_bookmarks);
        shareFab = findViewById(ViewIds.share);
        homeFab = findViewById(ViewIds.home);
        menuFab = findViewById(ViewIds.menu_fab);
        loadingView = findViewById(ViewIds.loadingOverlay);
        progressView = findViewById(ViewIds.progress);
        swipeRefresh = findViewById(ViewIds.swipeRefresh);

        slideUpAnim = AnimationUtils.loadAnimation(this, AnimResIds.fab_open_anim);
        slideDownAnim = AnimationUtils.loadAnimation(this, AnimResIds.fab_close_anim);
        menuShowAnim = AnimationUtils.loadAnimation(this, AnimResIds.menu_show_anim);
        menuHideAnim = AnimationUtils.loadAnimation(this, AnimResIds.menu_hide_anim);

        pulseAnim = AnimationUtils.loadAnimation(this, AnimResIds.loading_animation);
        // The pulse animation on the progress view starts here, before any page is loaded.
        progressView.startAnimation(pulseAnim);

        bookmarkStore = new BookmarkStore(this);
        prefs = new PrefStore(context);

        // Each default is written only when its key is missing, so values the user has changed
        // survive restarts.
        if (!prefs.contains("usePreviewWindows")) {
            prefs.putBoolean("usePreviewWindows", true);
        }
        if (!prefs.contains("legacyMode")) {
            prefs.putBoolean("legacyMode", false);
        }
        if (!prefs.contains("forcePwl")) {
            prefs.putBoolean("forcePwl", false);
        }

        if (!prefs.contains("loadingCover")) {
            prefs.putBoolean("loadingCover", true);
        }

        if (!prefs.contains("enableAverage")) {
            prefs.putBoolean("enableAverage", true);
        }

        if (!prefs.contains("convertMetric")) {
            prefs.putBoolean("convertMetric", false);
        }

        if (!prefs.contains("squareDisplay")) {
            prefs.putBoolean("squareDisplay", true);
        }

        if (!prefs.contains("diceRolls")) {
            prefs.putBoolean("diceRolls", true);
        }

        if (!prefs.contains("showIcons")) {
            prefs.putBoolean("showIcons", true);
        }

        if (!prefs.contains("floatingFilters")) {
            prefs.putBoolean("floatingFilters", true);
        }

        if (!prefs.contains("rightMenu")) {
            prefs.putBoolean("rightMenu", false);
        }

        if (!prefs.contains("gg")) {
            prefs.putBoolean("gg", false);
        }

        // application colors
        normalTint = getResources().getColor(ColorResIds.fab_tint, getTheme());
        // Both colors must be set before applyFabTint runs on the next line.
        legacyTint = getResources().getColor(ColorResIds.fab_tint_legacy, getTheme());

        applyFabTint();

        // An undefined orientation matches neither case and keeps the layout from the XML.
        final int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setVerticalMenuLayout();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setHorizontalMenuLayout();
                break;
        }

    }

    /**
     * Installs the chrome and archive web clients, scrolling and zoom behaviour, context-menu
     * support, the JavaScript bridge and storage and caching settings.
     */
    public final void setupWebView() {

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new ArchiveWebClient());

        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.zoomBy(1.0f);
        webView.setLongClickable(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollbarFadingEnabled(false);

        // Lets a long press on the page open onCreateContextMenu.
        registerForContextMenu(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Pages loaded from file URLs get no access to other origins or files, and file access as
        // a whole is turned off further down.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);

        // Pages can call BookmarkBridge through the JavaScript name "AndroidInterface"; the bridge
        // gets this activity.
        webView.addJavascriptInterface(new BookmarkBridge(getBaseContext(), this), "AndroidInterface");

        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // Prefer cached content, even if expired
        // HTTPS pages may not load any HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);

        // Remote WebView debugging is switched on only for debuggable builds.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }



    /**
     * Re-applies the menu layout for the new orientation before passing the change on to the
     * superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        webView.zoomBy(1.0f);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setVerticalMenuLayout();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setHorizontalMenuLayout();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    // Returns {type, id, title} for an aonprd.com entry link, or an array of nulls for any other link
    public String[] parseAonUrl(String url) {

        Uri uri = Uri.parse(url);
        String typeFile, idParam, type = "";

        // All of "aonprd.com/", ".aspx" and either "ID=" or "?Tradition=" must be present;
        // otherwise three nulls are returned.
        if (!url.contains("aonprd.com/") || !url.contains(".aspx") ||
                !((url.contains("ID=") || url.contains("?Tradition=")))) {

            return new String[3];

        }

        // Tradition links get type "tradition"; if the URL also has "ID=", the branch below
        // overwrites both values.
        if(url.contains("?Tradition=")) {

            idParam = uri.getQueryParameter("Tradition");
            type = "tradition";

        } else {
            idParam = "";
        }

        if(url.contains("ID=")) {

            // Skips the 11 characters of "aonprd.com/" to reach the page name; for example
            // ".../Spells.aspx?ID=5" gives "spells", then type "spell" and ID "5".
            typeFile = url.substring(url.indexOf("aonprd.com/") + 11);

            typeFile = typeFile.substring(0, typeFile.indexOf(".aspx")).toLowerCase();

            // Pages without a known mapping keep their file name as type
            type = typeFile;

            idParam = uri.getQueryParameter("ID");

            // Several page names ("monsters", "npc", "monster", "npcs") all map to "creature".
            switch (typeFile) {
                case "spells":
                    type = "spell";
                    break;
                case "monsters":
                    type = "creature";
                    break;
                case "classes":
                    type = "class";
                    break;
                case "actions":
                    type = "action";
                    break;
                case "skills":
                    type = "skill";
                    break;
                case "conditions":
                    type = "condition";
                    break;
                case "traits":
                    type = "trait";
                    break;
                case "diseases":
                    type = "disease";
                    break;
                case "weapongroups":
                    type = "weapon-group";
                    break;
                case "weapons":
                    type = "weapon";
                    break;
                case "deities":
                    type = "deity";
                    break;
                case "languages":
                    type = "language";
                    break;
                case "monsterfamilies":
                    type = "creature-family";
                    break;
                case "monsterabilities":
                    type = "creature-ability";
                    break;
                case "sources":
                    type = "source";
                    break;
                case "vehicles":
                    type = "vehicle";
                    break;
                case "npc":
                case "monster":
                case "npcs":
                    type = "creature";
                    break;
            }
        }

        // Covers an empty page name, for example "aonprd.com/.aspx?ID=1", which would otherwise
        // give an empty type.
        if(type.isEmpty()) {
            return new String[3];
        }

        // Hyphens become spaces before title-casing, so "weapon-group" is passed as "weapon
        // group".
        String title = TitleSanitizer.toTitle(type.replace("-", " "));

        return new String[]{type, idParam, title};
    }

    /**
     * The dialog's result goes to onBookmarkSaved together with the original bookmark map, URL and
     * title.
     */
    public void showBookmarkDialog(Context ctx, String url, HashMap bookmarkData, String pageTitle, Integer scrollPos) {
        BookmarkUtils.showMoveBookmarkDialog(this, bookmarkData, pageTitle, scrollPos, (folderId, displayName, scroll) -> onBookmarkSaved(bookmarkData, url, pageTitle, folderId, displayName, scroll));
    }

    /**
     * An existing bookmark is moved; otherwise a new one is added in the chosen folder. In both
     * cases a toast names the page and the folder's title.
     */
    public final void onBookmarkSaved(HashMap bmData, String url, String pageTitle, String folderId, String displayName, Integer scrollPos) {
        if (bmData != null) {
            String bookmarkId = (String) bmData.get("Id");
            // A bookmark map without an "Id" fails here with NullPointerException instead of
            // moving anything.
            Objects.requireNonNull(bookmarkId);
            bookmarkStore.moveBookmark(bookmarkId, folderId);
        } else {
            // Passing true for isRemove skips the delete branch of toggleBookmark, so this always
            // adds. The folder id must parse as an integer or Integer.valueOf throws.
            toggleBookmark(url, displayName, scrollPos, true, Integer.valueOf(folderId));
        }
        ToastHelper.showPlainToast(
                this,
                getString(StringResIds.bookmark_moved)      + " " +
                        pageTitle                          + " " +
                        getString(StringResIds.to_folder)   + " " +
                        bookmarkStore.getTitle(folderId),
                Toast.LENGTH_LONG
        );
    }

    /**
     * Stores the page with the label from parseAonUrl (null for other sites) and the current
     * selectedIndex; a row id of -1 or less shows a failure toast. The analytics event is logged
     * whatever the outcome.
     */
    public void addBookmark(String url, String pageTitle, Integer scrollPos, Integer parentId) {
        String[] parsed = parseAonUrl(url);
        String linkType = parsed[2];

        Integer rowId = bookmarkStore.insertBookmark(pageTitle, url, scrollPos, null, parentId, linkType, selectedIndex);
        if (rowId <= -1) {
            ToastHelper.showHighlightedToast(this, getString(StringResIds.bookmark_save_failed), Toast.LENGTH_SHORT);
        }
        Bundle params = new Bundle();
        params.putString("bookmark_url", url);
        params.putString("bookmark_title", pageTitle);
        analytics.logEvent("add_bookmark", params);
    }

    /**
     * With isRemove false or null, an already stored URL is deleted and false is returned; in
     * every other case the page is added and true is returned. The icon is updated to match.
     */
    public boolean toggleBookmark(String url, String pageTitle, Integer scrollPos, Boolean isRemove, Integer parentId) {
        boolean isBookmarked;
        if (isRemove == null)
            isRemove = false;

        boolean isBookmarkedBydbCheck = bookmarkStore.urlExists(url);

        if (!isRemove && isBookmarkedBydbCheck) {
            // Only the bookmark that getBookmarkByUrl returns for this URL is deleted.
            HashMap removedBm = bookmarkStore.getBookmarkByUrl(url);
            bookmarkStore.deleteBookmark((String) removedBm.get("Id"));
            ToastHelper.showPlainToast(this, getString(StringResIds.bookmark_removed), Toast.LENGTH_SHORT);
            isBookmarked = false;
            updateBookmarkIcon(isBookmarked);
        } else {
            addBookmark(url, pageTitle, scrollPos, parentId);
            ToastHelper.showPlainToast(this, getString(StringResIds.bookmark_added), Toast.LENGTH_SHORT);
            isBookmarked = true;
            updateBookmarkIcon(isBookmarked);
        }
        return isBookmarked;
    }

    public void handleBack() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        // An open bookmarks fragment or add-bookmark fragment takes the back press first; only
        // otherwise is page history popped.
        if (fragment instanceof BookmarksFragment && fragment.isAdded()) {
            ((BookmarksFragment) fragment).handleBack();
        } else if(fragment instanceof AddBookmarkFragment && fragment.isAdded()) {
            ((AddBookmarkFragment) fragment).openSubFragment();
        } else {
            // Set even when the history is too short and the exit dialog is shown instead.
            skipHistoryPop = true;
            ArrayList<String> history = prefs.getList("history");
            // With one entry or none, the current page has nothing before it, so the user is asked
            // whether to leave.
            if (history.size() <= 1) {
                confirmExit();
                return;
            }
            // Drops the current page and saves the list; for example [A, B@300, C] becomes [A,
            // B@300], and B is loaded with savedScroll 300. The list keeps at least one entry
            // here, so the getLastHistoryUrl fallback is not reached.
            history.remove(history.size() - 1);
            prefs.putList("history", history);

            String lastEntry = !history.isEmpty() ? history.get(history.size() - 1) : getLastHistoryUrl();
            lastEntry = stripScrollSuffix(lastEntry, true);

            loadUrl(lastEntry);
        }
    }

    /**
     * Returning true consumes the back key so the default back handling does not run as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Yes finishes the activity and ends the process; No just closes the dialog.
     */
    public final void confirmExit() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("EXIT").setMessage("Are you sure. You want to close this app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton("No", null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, still using the WebView's current URL and offset.
        saveScrollToHistory(webView, prefs);
    }

    @Override
    public void onStop() {
        super.onStop();
        saveScrollToHistory(webView, prefs);
    }

    /**
     * Receives the WebView's touches through onWebTouch as well as the activity's own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Saves before each focus change, so dialogs and other windows taking focus also record
        // the offset.
        saveScrollToHistory(webView, prefs);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        // The offset is saved before the WebView is paused.
        saveScrollToHistory(webView, prefs);
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        Uri fromIntent = handleIntentUri(getIntent());
        // Replacing the intent afterwards keeps the same link from being opened again on a later
        // resume.
        if (fromIntent != null) { openUri(fromIntent); setIntent(new Intent()); }
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        WebView.HitTestResult result = webView.getHitTestResult();

        // Image hits get a "Save" item with id 1.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            menu.setHeaderTitle("Download Image");

            menu.add(0, 1, 0, "Save").setOnMenuItemClickListener(item -> onSaveImageClicked(result, item));
        }

        // With "usePreviewWindows" on, a long press on a plain link opens it through the page's
        // own openWindowCustom function instead of navigating.
        if (prefs.getBoolean("usePreviewWindows")) {
            if(result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                String newUrl = result.getExtra();
                if(newUrl != null) {
                    String[] parsed = parseAonUrl(newUrl);
                    String type = parsed[0];
                    String idVal = parsed[1];
                    String linkLabel = parsed[2];

                    ToastHelper.showPlainToast(this, "Opening: " + linkLabel, 800);

                    boolean forcePwl = prefs.getBoolean("forcePwl");
                    // Creature links get "&PWL=true" appended when "forcePwl" is set, unless the
                    // URL already contains "&Normal".
                    if (Objects.equals(type, "creature") && forcePwl && !newUrl.contains("&Normal")) {
                        newUrl += "&PWL=true";
                    }
                    // JSONObject.quote escapes each value into a string literal so the URL, type
                    // and ID can be placed inside the JavaScript call.
                    webView.evaluateJavascript("openWindowCustom(" + JSONObject.quote(newUrl) + ", " + JSONObject.quote(type) + ", " + JSONObject.quote(idVal) + ")", null);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The URI found here is not used directly; onResume, which runs after onNewIntent, reads
        // the stored intent again and opens it.
        setIntent(intent);
        handleIntentUri(intent);
    }

    /**
     * Returns a VIEW intent's data only when it is an http or https URL; for SEND with text/plain,
     * the shared text must be a whole http or https URL. Otherwise null comes back.
     */
    public final Uri handleIntentUri(Intent activeIntent) {
        String intentAction = activeIntent.getAction();
        Uri data = activeIntent.getData();
        if (data != null && !isWebUrl(data.toString())) {
            data = null;
        }
        if (Intent.ACTION_VIEW.equals(intentAction) && data != null) {
            return data;
        }
        if (Intent.ACTION_SEND.equals(activeIntent.getAction()) && activeIntent.getType() != null) {
            if ("text/plain".equals(activeIntent.getType())) {
                String sharedUrl = activeIntent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedUrl != null && isWebUrl(sharedUrl)) data = Uri.parse(sharedUrl);
            }
        }

        return data;
    }

    /**
     * Only http and https schemes count as web URLs.
     */
    private static boolean isWebUrl(String url) {
        return URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
    }

    public void openUri(Uri incomingUri) {
        // pendingUrl is refreshed only when the current intent has extras, so otherwise an earlier
        // value is kept.
        if (incomingUri == null && getIntent().getExtras() != null) {
            pendingUrl = getIntent().getStringExtra("urlkey");
        }
        String finalUrl = incomingUri != null ? incomingUri.toString() : (pendingUrl == null || pendingUrl.trim().isEmpty()) ? getLastHistoryUrl() : pendingUrl;
        boolean isAboutBlank = Objects.equals(finalUrl, "about:blank");
        if (isAboutBlank) {
            finalUrl = getLastHistoryUrl();
        }
        finalUrl = stripScrollSuffix(finalUrl, true);

        loadUrl(finalUrl);

        currentUrl = webView.getUrl();
        pageTitle = webView.getTitle();

        Bundle params = new Bundle();
        params.putString("page_title", pageTitle);
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Main Activity");

        analytics.logEvent("screen_view", params);

    }

    /**
     * Every navigation in this class goes through this method.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request from checkStoragePermissionAndDownload; on a grant the
        // download saved by requestDownload is queued.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingContext != null && !pendingDownloadUrl.isEmpty()) {
                    enqueueDownload(pendingContext, pendingDownloadUrl);
                }
            } else {
                android.widget.Toast.makeText(this, "Permission denied",
                        android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void postLoadingState(int state, MainActivity activity) {
        // May be called from another thread; the state change is moved onto the UI thread.
        activity.runOnUiThread(() -> setScrollState(state));
    }

    /**
     * A positive state disables refresh; zero or less re-enables it without checking the scroll
     * position, until the next scroll or touch check narrows it again.
     */
    public final void setScrollState(int state) {
        isScrolling = state > 0;
        swipeRefresh.setEnabled(!isScrolling);
    }

    /**
     * Replaces the container's contents with a new BookmarksFragment, opened in the last folder
     * when one is known.
     */
    public void showFolderFragment() {
        FrameLayout container = findViewById(ViewIds.fragmentContainer);

        BookmarksFragment folderFragment = new BookmarksFragment();

        if (currentFolderId != null) {
            Bundle args = new Bundle();
            args.putString("current_folder_id", currentFolderId);
            folderFragment.setArguments(args);
        }

        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        );

        ft.replace(ViewIds.fragmentContainer, folderFragment);

        ft.commit();

        // The container becomes visible on the first draw pass after the commit, and the listener
        // removes itself so this runs only once.
        container.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        container.getViewTreeObserver().removeOnPreDrawListener(this);
                        container.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
        );


    }

    /**
     * Called by BookmarksFragment when a bookmark is chosen: loads it, stores its offset,
     * refreshes the move button and closes the fragment.
     */
    @Override
    public void openUrl(String url, int scrollPos) {
        loadUrl(url);
        setSavedScroll(scrollPos);
        if(bookmarkStore.loadSubfolders(null).isEmpty()) {
            bookmarksFab.setVisibility(View.GONE);
        } else {
            bookmarksFab.setVisibility(View.VISIBLE);
        }
        closeFolderFragment();
    }

    /**
     * The fragment found in the container is cast to BookmarksFragment, so this expects that type
     * to be the one shown there.
     */
    public void closeFolderFragment() {
        FragmentManager fm = getSupportFragmentManager();
        BookmarksFragment folderFrag = (BookmarksFragment) fm
                .findFragmentById(ViewIds.fragmentContainer);

        if (folderFrag != null) {
            // Remembered before removal so showFolderFragment can reopen the same folder.
            currentFolderId = folderFrag.getCurrentFolderIdText();
            fm.beginTransaction().remove(folderFrag).commit();
        }
    }

    public void setSelectedIndex(int selected) {
        selectedIndex = selected;
    }
}
