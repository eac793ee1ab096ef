/*
 * Robolectric tests for saving a page as a bookmark and for choosing or changing its folder. Each
 * test clears the static BookmarkUtils.bookmarks, builds a fresh MainActivity and loads one page.
 * It then drives the floating buttons and dialogs and checks rows through the activity's own
 * BookmarkStore. openChooser and choose wrap the path from the menu button to a picked folder.
 * toastText reads the text of the latest custom toast and is reused by the other test classes.
 */
package com.dorbenix.pf2earchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.archive.BookmarkStore;
import app.archive.IconResIds;
import app.archive.ViewIds;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSaveTest {
    static final String PAGE = "https://2e.aonprd.com/Spells.aspx?ID=1";

    MainActivity main;
    BookmarkStore store;

    @Before
    public void start() {
        // Static state outlives a single test, so it is cleared before the activity is built.
        BookmarkUtils.bookmarks = null;
        main = Robolectric.setupActivity(MainActivity.class);
        store = main.bookmarkStore;
        main.webView.loadUrl(PAGE);
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.toastText)).getText().toString();
    }

    @Test
    public void addButtonStoresThenRemovesThePage() {
        // The scroll at save time must reach the row, where it reads back as the text "50".
        main.webView.scrollTo(0, 50);
        // The first tap on a page not yet saved stores it at top level with type "Spell"; the
        // second tap removes it. The icon checks compare the drawable's resource id.
        MainActivity.addFab.performClick();
        HashMap<String, String> row = store.getBookmarkByUrl(PAGE);
        assertEquals("50", row.get("Scroll"));
        assertEquals("", row.get("Parent"));
        assertEquals("Spell", row.get("Type"));
        assertEquals("Bookmark added", toastText());
        assertEquals(IconResIds.addbookmark, shadowOf(MainActivity.addFab.getDrawable()).getCreatedFromResId());

        MainActivity.addFab.performClick();
        assertFalse(store.urlExists(PAGE));
        assertEquals("Bookmark removed", toastText());
        assertEquals(IconResIds.removebookmark, shadowOf(MainActivity.addFab.getDrawable()).getCreatedFromResId());
    }

    AlertDialog openChooser() {
        MainActivity.menuFab.performClick();
        // The bookmarks button shows only once a folder exists, so each caller makes one first.
        assertEquals(View.VISIBLE, MainActivity.bookmarksFab.getVisibility());
        MainActivity.bookmarksFab.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so the adapter builds one for that position; idling
        // the looper lets posted work finish before the asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bookmarksButtonSavesIntoTheChosenFolderThenMovesIt() {
        // Folders have null Sort and so come in Id order: Rules, Spells, then a second Spells
        // inserted directly. Position 1 must resolve to the first Spells.
        int rules = store.getOrCreateFolder("Rules");
        int spells = store.getOrCreateFolder("Spells");
        store.insertBookmark("Spells", "", null, null, null, null, null);
        choose(openChooser(), 1);
        HashMap<String, String> row = store.getBookmarkByUrl(PAGE);
        assertEquals(String.valueOf(spells), row.get("Parent"));
        assertTrue(toastText().endsWith(" to Spells"));

        // With the page already saved, a second choice moves it instead of adding a row, leaving
        // one row in Rules.
        choose(openChooser(), 0);
        assertEquals(String.valueOf(rules), store.getBookmarkByUrl(PAGE).get("Parent"));
        assertEquals(1, store.loadBookmarks(String.valueOf(rules)).size());
    }

    @Test
    public void cancelInTheChooserChangesNothing() {
        store.getOrCreateFolder("Spells");
        AlertDialog dialog = openChooser();
        // Cancel closes the dialog and stores nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(store.urlExists(PAGE));
    }

    @Test
    public void aFolderIsNotOfferedForItselfOrBelowItself() {
        int a = store.getOrCreateFolder("A");
        store.insertBookmark("B", "", null, null, a, null, null);
        store.getOrCreateFolder("C");
        // A holds B and C stands apart, so moving A must offer neither A nor B, only C.
        BookmarkUtils.showMoveBookmarkDialog(main, store.getBookmarkById(String.valueOf(a)), null, 0, null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("C", list.getAdapter().getItem(0));
    }

    @Test
    public void noFolderToOfferGivesAToast() {
        int only = store.getOrCreateFolder("Only");
        // When the only folder is the one being moved, a toast shows and no dialog is created.
        BookmarkUtils.showMoveBookmarkDialog(main, store.getBookmarkById(String.valueOf(only)), null, 0, null);
        assertEquals("No folders to choose from", toastText());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void folderTreeLabelsAndSubtreeExclusion() {
        ArrayList<HashMap<String, String>> folders = new ArrayList<>();
        // Each row is Id, Title, Parent. Folder 5 names a parent 9 that is not in the list and
        // must be left out, and the newline and spaces in the second title collapse to one space.
        String[][] rows = {{"1", "Top", ""}, {"2", "First\n child", "1"}, {"3", "Last", "1"}, {"4", "Deep", "2"}, {"5", "Lost", "9"}};
        for (String[] r : rows) {
            HashMap<String, String> row = new HashMap<>();
            row.put("Id", r[0]);
            row.put("Title", r[1]);
            row.put("Parent", r[2]);
            folders.add(row);
        }
        Map<String, String[]> info = new HashMap<>();
        List<String> labels = BookmarkUtils.buildFolderList(folders, info);
        // Children follow their parent depth-first: ├─ marks a sibling with more after it, └─ the
        // last one, and │ carries the line down past Deep under First child.
        assertEquals(List.of("Top", "├─ First child", "│  └─ Deep", "└─ Last"), labels);

        Set<String> excluded = new HashSet<>(Set.of("2"));
        // The set starts with 2 itself, the collection adds its descendants, here 4, and
        // excludeIds drops their labels.
        BookmarkUtils.collectDescendantIds("2", info, excluded);
        assertEquals(Set.of("2", "4"), excluded);
        assertEquals(List.of("Top", "└─ Last"), BookmarkUtils.excludeIds(labels, info, excluded));
    }

    @Test
    public void storeFoldersExistenceAndMoves() {
        int folder = store.getOrCreateFolder("Spells");
        // The same title returns the same id; a new title gets a new id.
        assertEquals(folder, store.getOrCreateFolder("Spells"));
        assertTrue(store.getOrCreateFolder("Feats") != folder);

        int id = store.insertBookmark("Fireball", PAGE, 120, null, null, null, null);
        assertTrue(store.bookmarkExists("Fireball", PAGE));
        assertFalse(store.bookmarkExists("Other", PAGE));
        assertEquals("120", store.getBookmarkById(String.valueOf(id)).get("Scroll"));
        // Two top-level folders; the page is not a folder.
        assertEquals(2, store.loadSubfolders(null).size());

        store.moveBookmark(String.valueOf(id), String.valueOf(folder));
        assertEquals(1, store.loadBookmarks(String.valueOf(folder)).size());
        // After the move, top level holds the two folders but not the page.
        assertEquals(2, store.loadBookmarks(null).size());
    }
}
