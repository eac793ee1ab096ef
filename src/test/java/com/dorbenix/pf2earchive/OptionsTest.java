/*
 * Robolectric tests for the options screen. Before each test, start() opens it by starting
 * MainActivity, clicking the view FAB and then the add-bookmark button, and taking the
 * AddBookmarkFragment left in the fragment container. The tests drive the screen only through its
 * views. They check the results in PrefStore, BookmarkStore, log output, toasts, cookies and
 * started intents. Export is read back from MediaStore Downloads and import is answered through
 * the ACTION_OPEN_DOCUMENT result, so the two helpers let one test round-trip bookmarks through
 * JSON.
 */
package com.dorbenix.pf2earchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;

import androidx.appcompat.widget.SwitchCompat;

import app.archive.AddBookmarkFragment;
import app.archive.BookmarkStore;
import app.archive.PrefStore;
import app.archive.ViewIds;

import java.io.InputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Set afresh by start() before every test; options is reassigned whenever a test leaves the
     * screen and opens it again.
     */
    MainActivity main;
    BookmarkStore store;
    PrefStore prefs;
    AddBookmarkFragment options;

    @Before
    public void start() {
        // Static fields are not reset by building a new activity, so both folder ids are put back
        // to their unset values first.
        BookmarkAdapter.currentFolderId = -1;
        MainActivity.currentFolderId = null;
        main = Robolectric.setupActivity(MainActivity.class);
        store = main.bookmarkStore;
        prefs = main.prefs;
        // Each click queues a fragment transaction, so the looper is idled before the next view is
        // looked up.
        MainActivity.viewFab.performClick();
        BookmarksScreenTest.idle();
        BookmarksFragment.addBookmarkButton.performClick();
        BookmarksScreenTest.idle();
        // The cast fails the test if the second click led anywhere but the options fragment.
        options = (AddBookmarkFragment) main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /**
     * Looks the switch up in the current fragment's view on every call, so it keeps working after
     * options is reassigned.
     */
    SwitchCompat toggle(int id) {
        return options.getView().findViewById(id);
    }

    @Test
    public void switchesShowStoreAndLogTheirValues() {
        // ids and keys are parallel arrays: the switch at index i is saved under the key at index
        // i, so both must keep the same order and length.
        int[] ids = {ViewIds.previewWindowsSwitch, ViewIds.forcePwlSwitch, ViewIds.legacyModeSwitch, ViewIds.loadingCoverSwitch,
                ViewIds.enableAverageSwitch, ViewIds.convertMetricSwitch, ViewIds.squareDisplaySwitch, ViewIds.diceRollsSwitch,
                ViewIds.showIconsSwitch, ViewIds.floatingFiltersSwitch, ViewIds.rightMenuSwitch};
        String[] keys = {"usePreviewWindows", "forcePwl", "legacyMode", "loadingCover", "enableAverage", "convertMetric",
                "squareDisplay", "diceRolls", "showIcons", "floatingFilters", "rightMenu"};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat sw = toggle(ids[i]);
            boolean stored = prefs.getBoolean(keys[i]);
            assertEquals(keys[i], stored, sw.isChecked());
            // Clearing the log before the flip makes entry 0 of the FirebaseAnalytics tag the
            // event from this flip, not one left by an earlier switch.
            ShadowLog.clear();
            // Setting the opposite of the stored value always changes the switch, so its listener
            // fires whatever the stored default was.
            sw.setChecked(!stored);
            assertEquals(keys[i], !stored, prefs.getBoolean(keys[i]));
            assertTrue(keys[i], ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("options_saved"));
        }
    }

    @Test
    public void averageOffTurnsDiceOff() {
        // Turning averages off must also uncheck the dice-rolls switch and store false for it.
        toggle(ViewIds.enableAverageSwitch).setChecked(false);
        assertFalse(toggle(ViewIds.diceRollsSwitch).isChecked());
        assertFalse(prefs.getBoolean("diceRolls"));
    }

    @Test
    public void legacySwitchSetsTheCookieAndTintsBothScreens() {
        toggle(ViewIds.legacyModeSwitch).setChecked(true);
        // The legacy switch writes its state as the LegacyMode cookie for the home URL and
        // recolours both the main menu FAB and the bookmarks screen's add-folder button with
        // legacyTint.
        assertTrue(CookieManager.getInstance().getCookie(MainActivity.homeUrl).contains("LegacyMode=1"));
        assertEquals(MainActivity.legacyTint, MainActivity.menuFab.getBackgroundTintList().getDefaultColor());
        assertEquals(MainActivity.legacyTint, BookmarksFragment.addFolderButton.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void loadingCoverSwitchHidesTheCover() {
        // The cover is forced visible first, so GONE afterwards can only come from turning the
        // switch off.
        MainActivity.loadingView.setVisibility(View.VISIBLE);
        toggle(ViewIds.loadingCoverSwitch).setChecked(false);
        assertEquals(View.GONE, MainActivity.loadingView.getVisibility());
    }

    @Test
    public void ggFromTheFifteenthTapOnce() {
        // Fourteen taps leave the gg flag false; the fifteenth stores true and shows an OK toast.
        View gg = options.getView().findViewById(ViewIds.ggButton);
        for (int i = 0; i < 14; i++) gg.performClick();
        assertFalse(prefs.getBoolean("gg"));
        gg.performClick();
        assertTrue(prefs.getBoolean("gg"));
        assertEquals("OK", BookmarkSaveTest.toastText());
        // With the toast record reset, a null latest toast proves that the sixteenth tap shows no
        // toast.
        ShadowToast.reset();
        gg.performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void donateImageAndOpenByDefaultRowStartTheirScreens() {
        // getNextStartedActivity hands back started intents in order, so each click is checked
        // before the next one.
        options.getView().findViewById(ViewIds.donateImage).performClick();
        Intent donate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https", donate.getData().getScheme());

        options.getView().findViewById(ViewIds.filePickerRow).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The file-picker row opens the system open-by-default settings, addressed by this app's
        // package URI.
        assertEquals(Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS, settings.getAction());
        assertEquals("package:com.dorbenix.pf2earchive", settings.getData().toString());
    }

    @Test
    public void backAndBookmarksButtonReturnToTheBookmarksScreen() {
        // Back from options must return to BookmarksFragment.
        main.getOnBackPressedDispatcher().onBackPressed();
        BookmarksScreenTest.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof BookmarksFragment);

        BookmarksFragment.addBookmarkButton.performClick();
        BookmarksScreenTest.idle();
        // The options fragment is looked up again after reopening the screen, and its sub-fragment
        // button must also lead to BookmarksFragment.
        options = (AddBookmarkFragment) main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        options.getView().findViewById(ViewIds.openSubFragmentButton).performClick();
        BookmarksScreenTest.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof BookmarksFragment);
    }

    /**
     * Clicks export and reads back the last row in MediaStore Downloads, taken as the file just
     * written; moveToLast fails the test if Downloads is empty. The bytes are decoded with the
     * platform default charset.
     */
    String export() throws Exception {
        options.getView().findViewById(ViewIds.exportButton).performClick();
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToLast());
            Uri file = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            try (InputStream in = main.getContentResolver().openInputStream(file)) {
                return new String(in.readAllBytes());
            }
        }
    }

    /**
     * Writes json to a temporary file, clicks import, checks that an ACTION_OPEN_DOCUMENT picker
     * was started for a result, then answers it with RESULT_OK and the file's Uri, as if a user
     * had picked the file.
     */
    void importJson(String json) throws Exception {
        File file = File.createTempFile("bookmarks", ".json");
        Files.writeString(file.toPath(), json);
        options.getView().findViewById(ViewIds.importButton).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void exportThenImportGivesTheSameRows() throws Exception {
        // One folder holding one bookmark exports as a JSON array of two entries.
        int folder = store.getOrCreateFolder("Spells");
        store.insertBookmark("Fireball", "https://2e.aonprd.com/Spells.aspx?ID=119", 300, 1, folder, "Spell", 0);
        String json = export();
        assertEquals("Bookmarks exported to Downloads", BookmarkSaveTest.toastText());
        assertEquals(2, new JSONArray(json).length());

        // With the database deleted, every row must come back from the JSON; the parent is checked
        // through getTitle rather than by comparing ids.
        main.deleteDatabase("bookmarks.db");
        importJson(json);
        assertEquals("1 bookmarks imported, 0 updated", BookmarkSaveTest.toastText());
        HashMap<String, String> row = store.getBookmarkByUrl("https://2e.aonprd.com/Spells.aspx?ID=119");
        assertEquals("Spells", store.getTitle(row.get("Parent")));
        // Scroll returns as the string "300", the value passed as the third insertBookmark
        // argument.
        assertEquals("300", row.get("Scroll"));
    }

    @Test
    public void importMergesFoldersByTitleNestsAndUpdates() throws Exception {
        // The store already holds Spells and Fireball with scroll 10. In the JSON, folder 4
        // matches Spells by title and is merged, and Fire is created under it. Fireball's URL
        // exists, so that entry is updated, moved to Fire and given scroll 50. Heal's parent 9 is
        // absent, so Heal is added with an empty parent. The result is one imported, one updated
        // and two folders.
        int spells = store.getOrCreateFolder("Spells");
        store.insertBookmark("Fireball", "https://2e.aonprd.com/Spells.aspx?ID=119", 10, null, null, null, null);
        importJson("[{\"Id\":\"4\",\"Title\":\"Spells\",\"Url\":\"\",\"Parent\":\"\"},"
                + "{\"Id\":\"5\",\"Title\":\"Fire\",\"Url\":\"\",\"Parent\":\"4\"},"
                + "{\"Id\":\"6\",\"Title\":\"Fireball\",\"Url\":\"https://2e.aonprd.com/Spells.aspx?ID=119\",\"Scroll\":\"50\",\"Parent\":\"5\"},"
                + "{\"Id\":\"7\",\"Title\":\"Heal\",\"Url\":\"https://2e.aonprd.com/Spells.aspx?ID=2\",\"Parent\":\"9\"}]");
        assertEquals("1 bookmarks imported, 1 updated", BookmarkSaveTest.toastText());
        assertEquals(2, store.loadFolders().size());
        // Fire's id is read from the store as the first subfolder of the existing Spells folder,
        // and Fireball's Parent must equal it.
        String fire = store.loadSubfolders(String.valueOf(spells)).get(0).get("Id");
        HashMap<String, String> fireball = store.getBookmarkByUrl("https://2e.aonprd.com/Spells.aspx?ID=119");
        assertEquals(fire, fireball.get("Parent"));
        assertEquals("50", fireball.get("Scroll"));
        assertEquals("", store.getBookmarkByUrl("https://2e.aonprd.com/Spells.aspx?ID=2").get("Parent"));
    }

    @Test
    public void importStopsAtABadNumberWithoutAToastAndACancelledPickDoesNothing() throws Exception {
        // Sort "x" is not a number, so the import stops with no toast and the bookmark is not
        // added.
        importJson("[{\"Title\":\"A\",\"Url\":\"https://2e.aonprd.com/A\",\"Sort\":\"x\"}]");
        assertNull(ShadowToast.getLatestToast());
        assertFalse(store.urlExists("https://2e.aonprd.com/A"));

        options.getView().findViewById(ViewIds.importButton).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick comes back with null data and must be ignored without a toast.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
    }
}
