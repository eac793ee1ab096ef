/*
 * Robolectric tests for the bookmarks screen shown in the activity's fragment container. start
 * resets the static state shared between screens before building the activity, then idles so
 * posted work is done: BookmarkUtils.bookmarks and the current folder of the adapter and of the
 * activity. The helpers open the screen from the view button, lay the RecyclerView out at a fixed
 * size so view holders exist, and tap rows; titles reads the adapter's current list. The tests
 * cover browsing with breadcrumb and up, folder creation, drag order, swipe moves and how the
 * screen returns to the last folder.
 */
package com.dorbenix.pf2earchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.archive.AddBookmarkFragment;
import app.archive.BookmarkStore;
import app.archive.ViewIds;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {
    MainActivity main;
    BookmarkStore store;

    @Before
    public void start() {
        BookmarkUtils.bookmarks = null;
        // Static folder ids would otherwise carry over from an earlier test.
        BookmarkAdapter.currentFolderId = -1;
        MainActivity.currentFolderId = null;
        main = Robolectric.setupActivity(MainActivity.class);
        store = main.bookmarkStore;
        idle();
    }

    static void idle() {
        // Runs main-thread work posted or delayed within the next half second, such as fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    BookmarksFragment open() {
        MainActivity.viewFab.performClick();
        idle();
        return (BookmarksFragment) shown();
    }

    static List<String> titles(BookmarksFragment screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getItemCount(); i++) titles.add(screen.adapter.items.get(i).get("Title"));
        return titles;
    }

    static RecyclerView.ViewHolder row(BookmarksFragment screen, int position) {
        RecyclerView list = screen.recyclerView;
        // Without a measure and layout pass no holders are bound, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static void tap(BookmarksFragment screen, int position) {
        row(screen, position).itemView.performClick();
        idle();
    }

    String nest(String title, int parent) {
        // Makes a folder, a row with an empty Url, under the given parent and returns its id as
        // text.
        return String.valueOf(store.insertBookmark(title, "", null, null, parent, null, null));
    }

    @Test
    public void browseFoldersWithBreadcrumbAndUp() {
        int a = store.getOrCreateFolder("A");
        nest("B", a);
        store.insertBookmark("Page", "https://2e.aonprd.com/Feats.aspx?ID=2", null, null, null, null, null);
        BookmarksFragment screen = open();
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.fragmentContainer).getVisibility());
        assertEquals(List.of("A", "Page"), titles(screen));

        // The first tap opens A; the second opens B inside it, which is empty.
        tap(screen, 0);
        tap(screen, 0);
        assertEquals("A / B", screen.breadcrumbView.getText().toString());
        assertEquals(View.VISIBLE, screen.upButton.getVisibility());
        assertTrue(titles(screen).isEmpty());

        // Up goes one level at a time: from B to A, then from A to top level, where the button
        // hides.
        screen.upButton.performClick();
        assertEquals(List.of("B"), titles(screen));
        assertEquals("A", screen.breadcrumbView.getText().toString());
        screen.upButton.performClick();
        assertEquals(List.of("A", "Page"), titles(screen));
        assertEquals(View.GONE, screen.upButton.getVisibility());
        // At top level the hidden button still takes the click, and it closes the screen.
        screen.upButton.performClick();
        idle();
        assertNull(shown());
    }

    @Test
    public void emptyTopLevelShowsTheEmptyView() {
        BookmarksFragment screen = open();
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
    }

    @Test
    public void tapOnABookmarkOpensItAtItsScroll() {
        store.insertBookmark("Fireball", "https://2e.aonprd.com/Spells.aspx?ID=119", 480, null, null, null, null);
        BookmarksFragment screen = open();
        // Tapping a page loads its url, makes 480 the saved scroll and closes the screen.
        tap(screen, 0);
        assertEquals("https://2e.aonprd.com/Spells.aspx?ID=119", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(Integer.valueOf(480), MainActivity.getSavedScroll());
        assertNull(shown());
    }

    void newFolder(String name) {
        // addFolderButton is static on the fragment, so it belongs to whichever screen is open
        // now.
        BookmarksFragment.addFolderButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newFolderIsMadeInTheFolderShown() {
        int a = store.getOrCreateFolder("A");
        BookmarksFragment screen = open();
        // A name of only spaces makes no folder, so the count stays at the one folder A.
        newFolder("   ");
        assertEquals(1, store.loadFolders().size());

        tap(screen, 0);
        newFolder("Inner");
        // Inside A the new folder gets A as its parent and shows in the list at once, with its own
        // toast.
        assertEquals("Inner", store.loadSubfolders(String.valueOf(a)).get(0).get("Title"));
        assertEquals(List.of("Inner"), titles(screen));
        assertEquals("Folder created in this folder", BookmarkSaveTest.toastText());
    }

    @Test
    public void dragReordersAndTheOrderHolds() {
        for (String t : new String[]{"One", "Two", "Three"}) store.insertBookmark(t, "https://2e.aonprd.com/" + t, null, null, null, null, null);
        BookmarksFragment screen = open();
        BookmarkTouchCallback drag = new BookmarkTouchCallback(screen.adapter);
        // Dragging row 0 to row 2 rewrites every Sort, so reopening from the store shows the same
        // order.
        drag.onMove(screen.recyclerView, row(screen, 0), row(screen, 2));
        assertEquals(List.of("Two", "Three", "One"), titles(screen));

        // The current-folder view closes the screen; open() then loads the rows again.
        screen.currentFolderView.performClick();
        idle();
        assertEquals(List.of("Two", "Three", "One"), titles(open()));
    }

    @Test
    public void swipeMovesARowIntoTheChosenFolder() {
        int a = store.getOrCreateFolder("A");
        // Sort 5 puts the page after A, whose null Sort comes first, so the page is row 1.
        store.insertBookmark("Page", "https://2e.aonprd.com/Feats.aspx?ID=2", null, 5, null, null, null);
        BookmarksFragment screen = open();
        // The swipe opens the folder chooser; picking position 0, folder A, moves the page there
        // and drops it from the list.
        new BookmarkTouchCallback(screen.adapter).onSwiped(row(screen, 1), 32);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        BookmarkSaveTest.choose(dialog, 0);
        assertEquals(String.valueOf(a), store.getBookmarkByUrl("https://2e.aonprd.com/Feats.aspx?ID=2").get("Parent"));
        assertEquals(List.of("A"), titles(screen));
    }

    @Test
    public void currentFolderButtonClosesAndTheNextOpeningShowsThatFolder() {
        int a = store.getOrCreateFolder("A");
        nest("Inside", a);
        BookmarksFragment screen = open();
        tap(screen, 0);
        screen.currentFolderView.performClick();
        idle();
        // Tapping the current-folder view closes the screen.
        assertFalse(shown() instanceof BookmarksFragment && shown().isAdded());

        // Reopening starts in the folder shown last, with its breadcrumb.
        screen = open();
        assertEquals(List.of("Inside"), titles(screen));
        assertEquals("A", screen.breadcrumbView.getText().toString());

        // Going to options and handling back keeps the same folder's rows.
        BookmarksFragment.addBookmarkButton.performClick();
        idle();
        screen.handleBack();
        assertEquals(List.of("Inside"), titles(screen));
    }

    @Test
    public void optionsButtonOpensOptionsAndBackReturns() {
        BookmarksFragment screen = open();
        BookmarksFragment.addBookmarkButton.performClick();
        idle();
        assertTrue(shown() instanceof AddBookmarkFragment);

        // System back from options returns to the bookmarks screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof BookmarksFragment);
    }

    @Test
    public void adapterFollowsTheFolderItShows() {
        int a = store.getOrCreateFolder("A");
        nest("B", a);
        // The adapter takes its folder from the first row's Parent, and a top-level list sets it
        // back to -1.
        BookmarkAdapter adapter = new BookmarkAdapter(main, store.loadBookmarks(String.valueOf(a)));
        assertEquals(a, BookmarkAdapter.getCurrentFolderId());
        adapter.setItems(store.loadBookmarks(null));
        assertEquals(-1, BookmarkAdapter.getCurrentFolderId());
        BookmarksFragment screen = open();
        RecyclerView.ViewHolder folder = row(screen, 0);
        assertTrue(folder instanceof BookmarkAdapter.FolderViewHolder);
        // A long press on a folder row highlights its background, and clearView after a drag
        // resets the colour to 0.
        folder.itemView.performLongClick();
        assertEquals(main.getColor(app.archive.ColorResIds.highlight), ((android.graphics.drawable.ColorDrawable) folder.itemView.getBackground()).getColor());
        new BookmarkTouchCallback(screen.adapter).clearView(screen.recyclerView, folder);
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) folder.itemView.getBackground()).getColor());
    }
}
