/*
 * Shows the bookmark tree one folder at a time, with a breadcrumb path, an up button and buttons
 * to add folders or bookmarks. The folder shown is read back from
 * BookmarkAdapter.getCurrentFolderId(), where -1 means the top level; the currentFolderId field
 * only seeds the first load. Folder ids must be numeric strings, since several steps pass them to
 * Integer.parseInt. Rows with an empty Url are folders and open in place. Other rows go, with
 * their saved scroll position, to the host activity, which must implement OnBookmarkClickListener.
 */
package com.dorbenix.pf2earchive;

import app.archive.AddBookmarkFragment;
import app.archive.BookmarkStore;
import app.archive.ColorResIds;
import app.archive.LayoutIds;
import app.archive.PrefStore;
import app.archive.StringResIds;
import app.archive.ToastHelper;
import app.archive.ViewIds;

import ui.ColorResolver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookmarksFragment extends Fragment {

    public interface OnBookmarkClickListener {
        void openUrl(String url, int scrollposition);
    }

    public String currentFolderId;
    public RecyclerView recyclerView;
    public OnBookmarkClickListener bookmarkClickListener;
    public BookmarkAdapter adapter;
    public BookmarkStore database;
    public TextView breadcrumbView;
    public LinearLayout emptyView;
    /**
     * These are static so that the static applyFabTint can reach them. They hold the views of the
     * most recently created fragment view.
     */
    public static FloatingActionButton addFolderButton;
    public static FloatingActionButton addBookmarkButton;
    public View overlayView;
    public AddBookmarkFragment addBookmarkFragment;
    public static View currentFolderView;
    public AppCompatImageButton upButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBookmarkClickListener) {
            bookmarkClickListener = (OnBookmarkClickListener) context;
        } else {
            // Fails at attach time, so later code can use bookmarkClickListener without a type
            // check.
            throw new RuntimeException(context + " must implement OnBookmarkClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments, so a folder the user navigated to survives a
        // configuration change.
        if (savedInstanceState != null) {
            // During configuration changes
            currentFolderId = savedInstanceState.getString("current_folder_id");
        } else if (getArguments() != null) {
            // From fragment arguments
            currentFolderId = getArguments().getString("current_folder_id");
        }

        // Initialize database
        database = new BookmarkStore(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current folder rather than the currentFolderId field, so it records
        // where the user navigated. At the top level this is "-1".
        outState.putString("current_folder_id", getCurrentFolderIdText());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        bookmarkClickListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentBookmarks, container, false);
        recyclerView = view.findViewById(ViewIds.bookmarkList);
        breadcrumbView = view.findViewById(ViewIds.breadcrumb);
        emptyView = view.findViewById(ViewIds.emptyView);
        emptyView.setVisibility(View.GONE);
        addBookmarkFragment = new AddBookmarkFragment();

        overlayView = view.findViewById(ViewIds.overlay);
        addFolderButton = view.findViewById(ViewIds.addFolderButton);
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderNameDialog();
            }
        });

        addBookmarkButton = view.findViewById(ViewIds.addBookmarkButton);
        addBookmarkButton.setOnClickListener(this::showAddBookmarkFragment);

        upButton = view.findViewById(ViewIds.upButton);
        upButton.setOnClickListener(this::onUpClick);

        currentFolderView = view.findViewById(ViewIds.currentFolderButton);
        currentFolderView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remember the current folder and close this fragment
                    Bundle args = new Bundle();
                    // Both the arguments and MainActivity.currentFolderId receive the folder shown
                    // now as text, which is "-1" at the top level.
                    args.putString("current_folder_id", String.valueOf(BookmarkAdapter.getCurrentFolderId()));
                    MainActivity.currentFolderId = String.valueOf(BookmarkAdapter.getCurrentFolderId());
                    BookmarksFragment.this.setArguments(args);
                    BookmarksFragment.closeFragment(BookmarksFragment.this);
                }
            }
        );

        // Must come after the findViewById calls above, because applyFabTint reads the static
        // views they set.
        applyFabTint();

        // The callback is bound to the view lifecycle, so it is removed together with this
        // fragment's view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });

        // Load folder or root
        if (currentFolderId != null && !currentFolderId.isEmpty() && Integer.parseInt(currentFolderId) != -1) {
            loadFolder(currentFolderId);
        } else {
            loadFolder(null); // root
        }

        return view;
    }

    public static void openFolderNameDialog(BookmarksFragment fragment) {
        fragment.showFolderNameDialog();
    }

    public static void closeFragment(BookmarksFragment fragment) {
        fragment.removeThisFragment();
    }

    public static BookmarkStore getDatabase(BookmarksFragment fragment) {
        return fragment.database;
    }

    public static BookmarkAdapter getAdapter(BookmarksFragment fragment) {
        return fragment.adapter;
    }

    public static OnBookmarkClickListener getBookmarkClickListener(BookmarksFragment fragment) {
        return fragment.bookmarkClickListener;
    }

    public static void applyFabTint() {
        int defaultTint;
        // Requires onCreateView to have set currentFolderView and both buttons, otherwise these
        // fields are null.
        PrefStore prefStore = new PrefStore(currentFolderView.getContext());
        boolean legacyMode = prefStore.getBoolean("legacyMode");

        // Set tint color based on legacyMode value
        defaultTint = legacyMode ? MainActivity.legacyTint : MainActivity.normalTint;

        currentFolderView.setBackgroundTintList(ColorStateList.valueOf(defaultTint));
        addFolderButton.setBackgroundTintList(ColorStateList.valueOf(defaultTint));
        addBookmarkButton.setBackgroundTintList(ColorStateList.valueOf(defaultTint));
    }

    private void removeThisFragment() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.remove(this); // 'this' refers to the current BookmarksFragment instance
        // commit() only schedules the removal on the main thread, so code after removeThisFragment
        // still runs first.
        transaction.commit();
    }

    public void createFolder(String folderName) {
        // This local shadows the field. The top level (-1) becomes a null parent; otherwise the
        // adapter's current folder id is used.
        Integer currentFolderId = BookmarkAdapter.getCurrentFolderId() > -1 ? BookmarkAdapter.getCurrentFolderId() : null;

        // An empty URL marks the new row as a folder, and a result above -1 counts as success.
        if (database != null && database.insertBookmark(folderName, "", null, 0, currentFolderId, null, null) > -1) {
            if (currentFolderId != null) {
                ToastHelper.showPlainToast(getContext(), getResources().getString(StringResIds.folderCreatedInFolder), Toast.LENGTH_SHORT);
            }
            else {
                ToastHelper.showPlainToast(getContext(), getResources().getString(StringResIds.folderCreated), Toast.LENGTH_SHORT);
            }

            // Refreshes the static folder tree so that the move dialog in BookmarkUtils lists the
            // new folder.
            BookmarkUtils.reloadBookmarks(getContext());
            if (adapter != null) {
                // The bookmark list is already present for the given parent, so we just reload it
                adapter.setItems(database.loadBookmarks(currentFolderId != null ? String.valueOf(currentFolderId) : null));
                adapter.refresh();

                // The empty view is only shown after loading an empty top level, and there
                // loadFolder skips the click, highlight and touch handling. Loading the top level
                // again now that it holds a folder wires them up.
                if (emptyView.isShown()) {
                    emptyView.setVisibility(View.GONE);
                    loadFolder(null);
                }
            }
            else {
                loadFolder(null);
            }
        }
        else {
            ToastHelper.showHighlightedToast(getContext(), getResources().getString(StringResIds.folderCreateFailed), Toast.LENGTH_SHORT);
        }
    }

    public void handleBack() {
        if (addBookmarkFragment != null && addBookmarkFragment.isAdded()) {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.remove(addBookmarkFragment);
            transaction.commit();
            // The folder shown before, as the breadcrumb still names it; -1 is the top level.
            String folderId = BookmarkAdapter.getCurrentFolderId() > -1 ? getCurrentFolderIdText() : null;
            if (adapter != null) {
                adapter.setItems(database.loadBookmarks(folderId));
                adapter.refresh();
            }
            else {
                loadFolder(folderId);
            }
            // showAddBookmarkFragment hid the overlay, so it is shown again once the add form is
            // gone.
            overlayView.setVisibility(View.VISIBLE);
        }
        else {
            navigateUp();
        }
    }

    public String getCurrentFolderIdText() {
        return String.valueOf(BookmarkAdapter.getCurrentFolderId());
    }

    public void navigateUp() {
        HashMap currentBookmarkItem = null;
        String currentFolderIdText = getCurrentFolderIdText();

        // A folder ID of -1 means we are on the top level
        if (Integer.parseInt(currentFolderIdText) == -1) {
            // Clear the stored current_folder_id and close this fragment
            Bundle args = new Bundle();
            // An empty id in the arguments makes onCreateView load the top level the next time.
            args.putString("current_folder_id", "");
            MainActivity.currentFolderId = null;
            this.setArguments(args);
            removeThisFragment();
        }

        ArrayList<HashMap<String, String>> items = null;

        // For a folder, its Parent value decides the target, and an empty value means its parent
        // is the top level. Parent must be non-null here, since it is cast and checked with
        // isEmpty.
        boolean hasParentId = (Integer.parseInt(currentFolderIdText) > -1);
        if (hasParentId) {
            currentBookmarkItem = database.getBookmarkById(currentFolderIdText);
            hasParentId = !((String) currentBookmarkItem.get("Parent")).isEmpty();
        }
        if (hasParentId) {
            // Example: inside folder 7 whose Parent is "3", the list shows folder 3's items and
            // the breadcrumb shows the path up to folder 3.
            items = database.loadBookmarks((String) currentBookmarkItem.get("Parent"));
            setBreadcrumb((String) currentBookmarkItem.get("Parent"));
        }
        else {
            items = database.loadBookmarks(null);
            // If we are on the top level, we don't show the up button
            upButton.setVisibility(View.GONE);
            String top_level = getResources().getString(StringResIds.topLevel);
            breadcrumbView.setText(top_level);
        }
        // When no adapter exists yet, only the breadcrumb and the up button change.
        if (items != null) {
            if (adapter != null) {
                adapter.setItems(items);
                adapter.refresh();
            }
        }
    }

    /**
     * Each call builds a fresh adapter for the items of parentId, where null means the top level.
     * The breadcrumb is set only for an id above -1, so for the top level the breadcrumb text and
     * up button keep their current state.
     */
    public void loadFolder(String parentId) {
        ArrayList<HashMap<String, String>> items = database.loadBookmarks(parentId);
        if (parentId != null && !parentId.isEmpty() && Integer.parseInt(parentId) > -1) {
            setBreadcrumb(parentId);
        }

        adapter = new BookmarkAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // An empty top level shows the empty view and gets no click, highlight or touch handling.
        // An empty subfolder still gets all three.
        if (items.isEmpty() && parentId == null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            adapter.setOnItemClickListener(new BookmarkAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Map item) {
                    // Url must be non-null, and an empty string marks a folder.
                    if (((String)item.get("Url")).isEmpty()) {
                        // folder -> show entries of this folder
                        String folderId = (String) item.get("Id");
                        // Opening a folder reuses the current adapter in place instead of calling
                        // loadFolder.
                        getAdapter(BookmarksFragment.this).setItems(getDatabase(BookmarksFragment.this).loadBookmarks( folderId));
                        getAdapter(BookmarksFragment.this).refresh();
                        setBreadcrumb(folderId);
                    } else {
                        // bookmark -> open URL

                        // Use the saved scroll position if it exists, otherwise 0
                        String url = (String) item.get("Url");
                        // Scroll is stored as text and must parse as an integer.
                        int scrollposition = item.get("Scroll") != null ? Integer.parseInt((String) item.get("Scroll")) : 0;

                        getBookmarkClickListener(BookmarksFragment.this).openUrl(url, scrollposition);
                    }
                }
            });

            adapter.setOnItemHighlightListener(new BookmarkAdapter.OnItemHighlightListener() {
                @Override
                public void onItemHighlight(Map item, View holder) {
                    holder.setBackgroundColor(ColorResolver.resolve(getContext(), ColorResIds.highlight));
                }
            });

            // The adapter is the BookmarkCallback, so drags and swipes reported by
            // BookmarkTouchCallback go straight to it.
            BookmarkTouchCallback callback = new BookmarkTouchCallback(adapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public final void showAddBookmarkFragment(View target) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(ViewIds.fragmentContainer, addBookmarkFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // The overlay stays hidden while the add form fills the container, until handleBack
        // removes the form and shows it again.
        overlayView.setVisibility(View.GONE);
    }

    public final void onUpClick(View view) {
        navigateUp();
    }

    /**
     * Recurses up the Parent chain, putting each ancestor's title in front with " / ". Example: C
     * inside B inside top-level A gives "A / B / C". Every item on the chain needs a non-null
     * Parent, and each ancestor id must exist in the store.
     */
    public String buildFolderPath(HashMap item, String path) {
        String parentId = (String) item.get("Parent");

        if (!parentId.isEmpty()) {
            HashMap parentItem = database.getBookmarkById(parentId);
            path = buildFolderPath(parentItem, (String)parentItem.get("Title")) + " / " + path;
        }

        return path;
    }

    public final void showFolderNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(StringResIds.newFolderTitle));

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(getResources().getString(StringResIds.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = input.getText().toString().trim();
                // Names are trimmed, and a blank name closes the dialog without creating anything.
                if (!folderName.isEmpty()) {
                    createFolder(folderName);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(StringResIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Every caller passes an open folder's id, which is why the up button is shown here and the
     * breadcrumb gets that folder's full path.
     */
    public void setBreadcrumb(String currentParent) {
        HashMap currentBookmarkItem = database.getBookmarkById(currentParent);

        // Show Up Button
        upButton.setVisibility(View.VISIBLE);
        String breadcrumb = buildFolderPath(currentBookmarkItem, (String)currentBookmarkItem.get("Title"));
        breadcrumbView.setText(breadcrumb);
    }
}
