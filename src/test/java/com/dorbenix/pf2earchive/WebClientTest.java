/*
 * Tests the ArchiveWebClient attached to MainActivity's WebView by calling its callbacks directly
 * with hand-built requests. The tests check loaded URLs, started intents, the history list in
 * PrefStore, cookies, evaluated JavaScript and intercepted responses. A loopback HttpServer runs
 * for each test and answers site-file requests with a body numbered by a shared counter, so a test
 * can tell a fresh fetch from a cached one and count the fetches. Back handling and the JavaScript
 * bridge are tested through the same activity.
 */
package com.dorbenix.pf2earchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.archive.ArchiveWebClient;
import app.archive.BookmarkBridge;
import app.archive.IconResIds;
import app.archive.PrefStore;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {
    static final String HOME = "https://2e.aonprd.com/";

    MainActivity main;
    WebView web;
    ArchiveWebClient client;
    PrefStore prefs;
    HttpServer server;
    /**
     * Counts requests to both server contexts; the handlers run on the server's own threads, hence
     * an AtomicInteger.
     */
    AtomicInteger fetches = new AtomicInteger();

    @Before
    public void start() throws Exception {
        // skipHistoryPop is static and outlives the activity, so it is reset before the activity
        // is built.
        MainActivity.skipHistoryPop = false;
        main = Robolectric.setupActivity(MainActivity.class);
        web = main.webView;
        client = (ArchiveWebClient) shadowOf(web).getWebViewClient();
        prefs = main.prefs;
        // Port 0 lets the system pick a free port, which local() reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("/* site " + fetches.incrementAndGet() + " */").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // HttpServer routes to the longest matching context, so any path under /fail lands here:
        // it is counted and answered 500 with no body.
        server.createContext("/fail", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static String body(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void archiveLinksStayOthersGoOutAndPwlIsForced() {
        // Archive URLs load in the same WebView and the call returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, request(HOME + "Feats.aspx?ID=5")));
        assertEquals(HOME + "Feats.aspx?ID=5", shadowOf(web).getLastLoadedUrl());

        // Any other host goes to the system as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.org/x")));
        Intent out = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/x", out.getDataString());

        // With forcePwl on, NPCs.aspx?ID=3 loads as NPCs.aspx?ID=3&PWL=true. The loop lists URLs
        // that are left alone: ones already carrying Normal or PWL, a page with no query, and a
        // Spells page.
        prefs.putBoolean("forcePwl", true);
        client.shouldOverrideUrlLoading(web, request(HOME + "NPCs.aspx?ID=3"));
        assertEquals(HOME + "NPCs.aspx?ID=3&PWL=true", shadowOf(web).getLastLoadedUrl());
        for (String kept : new String[]{"Monsters.aspx?ID=3&Normal=true", "Monsters.aspx?ID=3&PWL=false", "Monsters.aspx", "Spells.aspx?ID=3"}) {
            client.shouldOverrideUrlLoading(web, request(HOME + kept));
            assertEquals(HOME + kept, shadowOf(web).getLastLoadedUrl());
        }
    }

    List<String> history() {
        return prefs.getList("history");
    }

    @Test
    public void visitsAreRecordedWithTheScrollOfThePageLeftAndRestored() {
        web.loadUrl(HOME + "A");
        client.doUpdateVisitedHistory(web, HOME + "A", false);
        // A second update for the same URL adds no duplicate.
        client.doUpdateVisitedHistory(web, HOME + "A", false);
        assertEquals(List.of(HOME + "A"), history());
        // Leaving A after scrolling to 400 rewrites A's entry as A@400.
        web.scrollTo(0, 400);
        client.shouldOverrideUrlLoading(web, request(HOME + "B"));
        assertEquals(List.of(HOME + "A@400"), history());

        // lastHistoryTime is zeroed to get past the client's minimum gap between records, so B is
        // appended.
        client.lastHistoryTime = 0;
        client.doUpdateVisitedHistory(web, HOME + "B", false);
        assertEquals(List.of(HOME + "A@400", HOME + "B"), history());

        // The saved scroll is applied only once the looper runs after onPageFinished, hence idle()
        // before reading scrollY.
        MainActivity.setSavedScroll(300);
        web.scrollTo(0, 0);
        client.onPageFinished(web, HOME + "B");
        BookmarksScreenTest.idle();
        assertEquals(300, web.getScrollY());
    }

    @Test
    public void historyRulesRepeatsLimitAndThreeSeconds() {
        // Adding to a full list of 150 drops the oldest entry, HOME+0, so HOME+1 moves to index 0
        // and the new URL is last.
        ArrayList<String> full = new ArrayList<>();
        for (int i = 0; i < 150; i++) full.add(HOME + i);
        prefs.putList("history", full);
        client.lastHistoryTime = 0;
        client.doUpdateVisitedHistory(web, HOME + "new", false);
        assertEquals(150, history().size());
        assertEquals(HOME + "1", history().get(0));
        assertEquals(HOME + "new", history().get(149));

        // A record right after the last one is ignored; so is a reload, even after the gap is
        // cleared.
        client.doUpdateVisitedHistory(web, HOME + "soon", false);
        assertEquals(HOME + "new", history().get(149));
        client.lastHistoryTime = 0;
        client.doUpdateVisitedHistory(web, HOME + "soon", true);
        assertEquals(HOME + "new", history().get(149));
    }

    @Test
    public void pageStartSetsCoverIconCookieAndLocalStorage() {
        // All on, bookmarked URL: the cover shows, the FAB gets the bookmarked icon, the cookie is
        // LegacyMode=1 and rightMenu sets the move-menu localStorage item.
        prefs.putBoolean("loadingCover", true);
        prefs.putBoolean("legacyMode", true);
        prefs.putBoolean("rightMenu", true);
        main.bookmarkStore.insertBookmark("A", HOME + "A", null, null, null, null, null);
        client.onPageStarted(web, HOME + "A", null);
        assertEquals(View.VISIBLE, MainActivity.loadingView.getVisibility());
        assertEquals(IconResIds.bookmarked, shadowOf(MainActivity.addFab.getDrawable()).getCreatedFromResId());
        assertTrue(CookieManager.getInstance().getCookie(HOME + "A").contains("LegacyMode=1"));
        assertEquals("localStorage.setItem('move-menu', '1');", shadowOf(web).getLastEvaluatedJavascript());

        prefs.putBoolean("loadingCover", false);
        prefs.putBoolean("legacyMode", false);
        // Legacy is turned back on afterwards to show the cookie is rewritten on every page start.
        client.onPageStarted(web, HOME + "B", null);
        assertEquals(View.GONE, MainActivity.loadingView.getVisibility());
        assertEquals(IconResIds.notBookmarked, shadowOf(MainActivity.addFab.getDrawable()).getCreatedFromResId());
        assertTrue(CookieManager.getInstance().getCookie(HOME + "B").contains("LegacyMode=0"));
        prefs.putBoolean("legacyMode", true);
        client.onPageStarted(web, HOME + "B", null);
        assertTrue(CookieManager.getInstance().getCookie(HOME + "B").contains("LegacyMode=1"));
    }

    @Test
    public void siteFilesAreFetchedCachedForAWeekAndServedWithAssets() throws Exception {
        // The font CSS is fetched once and then served from cache, each body gaining a newline.
        // Moving its timestamp key back eight days makes the next call fetch again and get site 2.
        String css = local("/css?family=Julee");
        assertEquals("/* site 1 */\n", body(client.shouldInterceptRequest(web, request(css))));
        assertEquals("/* site 1 */\n", body(client.shouldInterceptRequest(web, request(css))));
        prefs.putLong("cached_css" + css + "_timestamp", System.currentTimeMillis() - 8 * 86400000L);
        assertEquals("/* site 2 */\n", body(client.shouldInterceptRequest(web, request(css))));

        // previewModal.js comes from the server as fetch 3, with an openWindowCustom function
        // added.
        String js = body(client.shouldInterceptRequest(web, request(local("/js/previewModal.js"))));
        assertTrue(js.startsWith("/* site 3 */"));
        assertTrue(js.contains("function openWindowCustom(url, type, id)"));

        // aon/_mget gets a local 404 while preview windows are on and is passed through as null
        // when they are off.
        assertEquals(404, client.shouldInterceptRequest(web, request(HOME + "aon/_mget")).getStatusCode());
        prefs.putBoolean("usePreviewWindows", false);
        assertNull(client.shouldInterceptRequest(web, request(HOME + "aon/_mget")));

        // The injection URL is served by the app as JavaScript without a fetch, so the count stays
        // at 3.
        WebResourceResponse injected = client.shouldInterceptRequest(web, request(HOME + "**injection_js**custom_scripts.js"));
        assertEquals("application/javascript", injected.getMimeType());
        assertTrue(body(injected).contains("openWindowCustom"));
        assertEquals(3, fetches.get());

        // Failures are not cached: both calls reach the server, taking the count from 3 to 5.
        String failing = local("/fail/css?family=Julee");
        client.shouldInterceptRequest(web, request(failing));
        assertEquals("/* Error fetching CSS content: 500 */", body(client.shouldInterceptRequest(web, request(failing))));
        assertEquals(5, fetches.get());
    }

    @Test
    public void backWalksTheHistoryAndAsksToExitOnTheLast() {
        // B is the current page. The first back loads A and restores its scroll of 250, and the
        // second loads HOME. A third back, with HOME as the last entry, opens the exit dialog
        // instead.
        prefs.putList("history", new ArrayList<>(Arrays.asList(HOME, HOME + "A@250", HOME + "B")));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(HOME + "A", shadowOf(web).getLastLoadedUrl());
        assertEquals(Integer.valueOf(250), MainActivity.getSavedScroll());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bridgeGivesThePageItsCallsIntoTheApp() {
        // After postLoadingState(1) and idle(), the activity counts as scrolling and
        // pull-to-refresh is disabled.
        BookmarkBridge bridge = (BookmarkBridge) shadowOf(web).getJavascriptInterface("AndroidInterface");
        bridge.postLoadingState(1);
        BookmarksScreenTest.idle();
        assertTrue(main.isScrolling);
        assertFalse(MainActivity.swipeRefresh.isEnabled());
        bridge.setSelectedIndex(4);
        assertEquals(4, MainActivity.selectedIndex);
    }
}
