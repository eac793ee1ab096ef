/*
 * Robolectric tests for the main screen's floating buttons, long presses, start intents and url
 * parsing. Each test builds a MainActivity and loads one page, then presses the static buttons the
 * activity exposes. It checks what the web view loaded or evaluated, which intents started, and
 * which dialogs and toasts showed. Some behaviour is reached through shadows: the looper clock for
 * the menu timeout, a faked hit-test result with a proxied ContextMenu for long presses, and
 * reflection into SwipeRefreshLayout for pull-to-refresh.
 */
package com.dorbenix.pf2earchive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.archive.ViewIds;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String PAGE = "https://2e.aonprd.com/Spells.aspx?ID=1";

    MainActivity main;

    @Before
    public void start() {
        main = Robolectric.setupActivity(MainActivity.class);
        main.webView.loadUrl(PAGE);
    }

    @Test
    public void menuOpensAndClosesByHandAndAfterTenSeconds() {
        MainActivity.menuFab.performClick();
        assertEquals(View.VISIBLE, MainActivity.fabMenuLayout.getVisibility());
        // With no folder stored, the bookmarks button stays hidden in the open menu.
        assertEquals(View.GONE, MainActivity.bookmarksFab.getVisibility());
        MainActivity.menuFab.performClick();
        assertEquals(View.GONE, MainActivity.fabMenuLayout.getVisibility());

        main.bookmarkStore.getOrCreateFolder("Spells");
        MainActivity.menuFab.performClick();
        assertEquals(View.VISIBLE, MainActivity.bookmarksFab.getVisibility());
        // Advancing the looper 11 seconds with no input closes the menu and clears menuOpen.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, MainActivity.fabMenuLayout.getVisibility());
        assertFalse(main.menuOpen);
    }

    @Test
    public void portraitPutsTheRowAboveTheMenuButtonLandscapeBeside() {
        RelativeLayout.LayoutParams above = (RelativeLayout.LayoutParams) MainActivity.fabMenuLayout.getLayoutParams();
        // In portrait the button row sits above the menu button; after a landscape configuration
        // change it aligns with that button's top and runs horizontally.
        assertEquals(ViewIds.menu_fab, above.getRule(RelativeLayout.ABOVE));
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(landscape);
        RelativeLayout.LayoutParams beside = (RelativeLayout.LayoutParams) MainActivity.fabMenuLayout.getLayoutParams();
        assertEquals(ViewIds.menu_fab, beside.getRule(RelativeLayout.ALIGN_TOP));
        assertEquals(LinearLayout.HORIZONTAL, MainActivity.fabMenuLayout.getOrientation());
    }

    @Test
    public void shareSendsTheUrlWithItsScrollAndLogsIt() {
        main.webView.scrollTo(0, 120);
        MainActivity.shareFab.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the url plus "#@" and the vertical scroll, 120 here, inside a chooser
        // intent; a log line under the FirebaseAnalytics tag starting with "share" records it.
        assertEquals(PAGE + "#@120", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("share")));
    }

    @Test
    public void reloadPullToRefreshAndHome() throws Exception {
        main.webView.loadUrl("https://2e.aonprd.com/Feats.aspx?ID=2");
        MainActivity.reloadFab.performClick();
        // Reload leaves the current page as the last loaded url.
        assertEquals("https://2e.aonprd.com/Feats.aspx?ID=2", shadowOf(main.webView).getLastLoadedUrl());

        // Scrolling down to 300 turns pull-to-refresh off, and scrolling back to 0 turns it on
        // again.
        main.onPageScrollChanged(main.webView, 0, 300, 0, 0);
        assertFalse(MainActivity.swipeRefresh.isEnabled());
        main.onPageScrollChanged(main.webView, 0, 0, 0, 300);
        assertTrue(MainActivity.swipeRefresh.isEnabled());
        // The refresh listener is a private field, so it is read by reflection and called as a
        // pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(MainActivity.swipeRefresh)).onRefresh();
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());

        MainActivity.homeFab.performClick();
        // Home loads the site root.
        assertEquals("https://2e.aonprd.com/", shadowOf(main.webView).getLastLoadedUrl());
    }

    MenuItem longPress(int type, String extra) {
        // Fakes what the web view reports under the long press, then lets the activity build its
        // context menu.
        shadowOf(main.webView).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(type, extra));
        RoboMenu menu = new RoboMenu(main);
        // ContextMenu is an interface, so a proxy forwards only add calls to a RoboMenu and
        // returns null for all others; the first added item, if any, is returned.
        main.onCreateContextMenu((ContextMenu) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) -> method.getName().equals("add") ? menu.add((int) args[0], (int) args[1], (int) args[2], (CharSequence) args[3]) : null),
                main.webView, null);
        return menu.size() > 0 ? menu.getItem(0) : null;
    }

    @Test
    public void longPressOnAnImageSavesItIntoDownloads() {
        MenuItem save = longPress(WebView.HitTestResult.IMAGE_TYPE, "https://2e.aonprd.com/Images/a.png");
        assertEquals("Save", save.getTitle().toString());
        ((org.robolectric.fakes.RoboMenuItem) save).click();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // One download request for the image's uri, followed by a toast.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse("https://2e.aonprd.com/Images/a.png"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        assertEquals("Download started", BookmarkSaveTest.toastText());

        // Text that is not a url gives an error toast instead.
        save = longPress(WebView.HitTestResult.IMAGE_TYPE, "not a url");
        ((org.robolectric.fakes.RoboMenuItem) save).click();
        assertEquals("Invalid image URL", BookmarkSaveTest.toastText());
    }

    @Test
    public void longPressOnALinkOpensItsPreview() {
        // With forcePwl set, the monster link gains "&PWL=true" and the feat link does not.
        // Slashes come out escaped as \/ in the script argument, followed by the page kind and its
        // ID.
        main.prefs.putBoolean("forcePwl", true);
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://2e.aonprd.com/Monsters.aspx?ID=7");
        assertEquals("openWindowCustom(\"https:\\/\\/2e.aonprd.com\\/Monsters.aspx?ID=7&PWL=true\", \"creature\", \"7\")",
                shadowOf(main.webView).getLastEvaluatedJavascript());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://2e.aonprd.com/Feats.aspx?ID=5&Name=Champion's");
        assertEquals("openWindowCustom(\"https:\\/\\/2e.aonprd.com\\/Feats.aspx?ID=5&Name=Champion's\", \"feats\", \"5\")",
                shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    MainActivity startWith(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void viewAndSendIntentsOpenTheirLinkOthersAreIgnored() {
        ActivityController<MainActivity> viewed = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup();
        assertEquals(PAGE, shadowOf(viewed.get().webView).getLastLoadedUrl());
        viewed.get().webView.loadUrl("https://2e.aonprd.com/Feats.aspx?ID=2");
        // Pausing and resuming does not load the starting intent's link again.
        viewed.pause().resume();
        assertEquals("https://2e.aonprd.com/Feats.aspx?ID=2", shadowOf(viewed.get().webView).getLastLoadedUrl());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PAGE);
        // A plain text send intent loads the shared url after create alone.
        assertEquals(PAGE, shadowOf(Robolectric.buildActivity(MainActivity.class, send).create().get().webView).getLastLoadedUrl());

        // A view intent whose data is not a site link leaves the home page loaded.
        MainActivity mail = startWith(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.org")));
        assertEquals("https://2e.aonprd.com/", shadowOf(mail.webView).getLastLoadedUrl());
    }

    @Test
    public void noNetworkShowsADialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows a dialog as it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection available", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void parseAonUrlRules() {
        // parseAonUrl gives a type key, the ID or other query value, and a title-cased label. NPCs
        // map to creature, MonsterFamilies to creature-family labelled Creature Family, and a
        // Tradition query gives its value. A page with no query or on another host gives three
        // nulls.
        assertArrayEquals(new String[]{"spell", "1", "Spell"}, main.parseAonUrl(PAGE));
        assertArrayEquals(new String[]{"creature", "3", "Creature"}, main.parseAonUrl("https://2e.aonprd.com/NPCs.aspx?ID=3"));
        assertArrayEquals(new String[]{"creature-family", "9", "Creature Family"}, main.parseAonUrl("https://2e.aonprd.com/MonsterFamilies.aspx?ID=9"));
        assertArrayEquals(new String[]{"feats", "5", "Feats"}, main.parseAonUrl("https://2e.aonprd.com/Feats.aspx?ID=5"));
        assertArrayEquals(new String[]{"tradition", "Arcane", "Tradition"}, main.parseAonUrl("https://2e.aonprd.com/Spells.aspx?Tradition=Arcane"));
        assertArrayEquals(new String[3], main.parseAonUrl("https://2e.aonprd.com/Spells.aspx"));
        assertArrayEquals(new String[3], main.parseAonUrl("https://example.org/Spells.aspx?ID=1"));
    }
}
