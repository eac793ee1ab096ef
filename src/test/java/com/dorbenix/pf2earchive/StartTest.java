/*
 * Checks which page MainActivity loads at start: the archive home when there is no saved history,
 * or else the last history entry with its saved scroll. It also checks that the WebView blocks
 * file access and mixed content.
 */
package com.dorbenix.pf2earchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebSettings;


import app.archive.PrefStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutHistoryLoadsHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("https://2e.aonprd.com/", shadowOf(main.webView).getLastLoadedUrl());
        WebSettings settings = main.webView.getSettings();
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    @Test
    public void startWithHistoryLoadsLastPageAndKeepsItsScroll() {
        Context context = RuntimeEnvironment.getApplication();
        // History entries are stored as url@scroll, so this single entry yields the URL
        // Spells.aspx?ID=1 and a saved scroll of 300.
        new PrefStore(context).putList("history", new ArrayList<>(Arrays.asList("https://2e.aonprd.com/Spells.aspx?ID=1@300")));
        // Only create() runs, so the load and the saved scroll must already be set during
        // onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("https://2e.aonprd.com/Spells.aspx?ID=1", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(Integer.valueOf(300), MainActivity.getSavedScroll());
    }
}
