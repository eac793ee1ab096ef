/*
 * Turns the stored folder rows into an indented tree of display labels and uses it to let the user
 * pick a target folder. reloadBookmarks fills three static fields that the other methods share:
 * the store, the labels in tree order, and pathInfoById. pathInfoById maps each label to
 * {connector prefix, folder id, parent id}, with "root" as the parent of top-level folders.
 * showMoveBookmarkDialog loads that cache if it is empty and removes a moved folder and its
 * subtree from the choices. It then hands the chosen folder id to a FolderChoiceListener rather
 * than changing anything itself.
 */
package com.dorbenix.pf2earchive;

import app.archive.BookmarkStore;
import app.archive.FolderListAdapter;
import app.archive.StringResIds;
import app.archive.ThemeResIds;
import app.archive.ToastHelper;

import util.TitleSanitizer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class BookmarkUtils {
    public interface FolderChoiceListener {
        void onFolderChosen(String newParentId, String displayName, Integer position);
    }

    public static BookmarkStore database;
    /**
     * Keyed by reference, not by string content, so a lookup succeeds only with the very String
     * objects stored by appendTreeItems, such as the entries of bookmarks or of a list copied from
     * it.
     */
    public static Map<String, String[]> pathInfoById = new IdentityHashMap<>();
    public static List<String> bookmarks;

    /**
     * Scans every entry whose parent id equals parentId, adds its id and recurses into it. The add
     * check stops recursion on an id already collected, so a repeated id or a parent cycle cannot
     * loop forever. Example: folders 1 (parent root), 2 (parent 1) and 3 (parent 2); starting from
     * "1" adds 2, then 3.
     */
    public static void collectDescendantIds(String parentId, Map<String, String[]> pathInfoById, Set<String> ids) {
        for (String[] info : pathInfoById.values()) {
            String parentOfInfo = info[2];
            String thisId = info[1];
            if (parentId.equals(parentOfInfo)) {
                if (ids.add(thisId)) {
                    collectDescendantIds(thisId, pathInfoById, ids);
                }
            }
        }
    }

    public static List<String> excludeIds(List<String> paths, Map<String, String[]> pathInfoById, Set<String> excludedIds) {
        List<String> filtered = new ArrayList<>();
        for (String path : paths) {
            String[] bookmarkInfo = pathInfoById.get(path);
            // Labels with no entry in the map are dropped along with the excluded ids.
            if (bookmarkInfo != null && !excludedIds.contains(bookmarkInfo[1])) {
                filtered.add(path);
            }
        }
        return filtered;
    }

    public static List<String> buildFolderList(ArrayList<HashMap<String, String>> allFolders, Map<String, String[]> pathInfoById) {
        List<String> folderPaths = new ArrayList<>();
        Map<String, List<String>> childrenById = new HashMap<>();

        // Build parent-child map
        for (HashMap<String, String> folder : allFolders) {
            String parentId = folder.get("Parent");
            // Folders without a parent are grouped under "root", where appendTreeItems starts. A
            // folder whose parent id has no row is never reached from there, so it is never
            // listed.
            if (parentId == null || parentId.isEmpty()) parentId = "root";
            if (!childrenById.containsKey(parentId)) {
                childrenById.put(parentId, new ArrayList<>());
            }
            childrenById.get(parentId).add(folder.get("Id"));
        }

        // Recursively add all folders under "root"
        appendTreeItems("root", 0, childrenById, folderPaths, allFolders, "", pathInfoById);
        return folderPaths;
    }

    /**
     * Works depth-first: each label is added just before its subtree, so folderPaths comes out in
     * display order, and siblings keep their order from allFolders.
     */
    public static void appendTreeItems(String parentId, int level, Map<String, List<String>> childrenById, List<String> folderPaths, ArrayList<HashMap<String, String>> allFolders, String prefix, Map<String, String[]> pathInfoById) {
        if (!childrenById.containsKey(parentId)) return;

        List<String> children = childrenById.get(parentId);
        for (int i = 0; i < children.size(); i++) {
            String childId = children.get(i);
            HashMap<String, String> childFolder = null;

            for (HashMap<String, String> folder : allFolders) {
                if (Objects.equals(folder.get("Id"), childId)) {
                    childFolder = folder;
                    break;
                }
            }

            if (childFolder != null) {
                String currentPrefix = "";

                if (level > 0) {
                    if (i == children.size() - 1) {
                        currentPrefix = prefix + "└─ ";
                    } else {
                        currentPrefix = prefix + "├─ ";
                    }
                }

                String folderPath = currentPrefix + TitleSanitizer.sanitize(childFolder.get("Title"));
                folderPaths.add(folderPath);
                // The label is the map key; reloadBookmarks keys by identity, so two folders with
                // the same prefix and sanitized title keep an entry each.
                pathInfoById.put(folderPath, new String[] {currentPrefix, childId, parentId});

                // Top-level folders get no connector. Deeper ones get "├─ ", or "└─ " for the last
                // sibling. The prefix passed down continues a bar under a non-last sibling and
                // blank space under the last one. Example: root holds A, A holds B then C, and B
                // holds D; the labels are "A", "├─ B", "│  └─ D", "└─ C".
                String newPrefix = prefix;
                if (level > 0) {
                    if (i == children.size() - 1) {
                        newPrefix += "   ";
                    } else {
                        newPrefix += "│  ";
                    }
                }

                appendTreeItems(childId, level + 1, childrenById, folderPaths, allFolders, newPrefix, pathInfoById);
            }
        }
    }

    public static void reloadBookmarks(Context context) {
        database = new BookmarkStore(context);
        ArrayList<HashMap<String, String>> allFolders = database.loadFolders();
        // A fresh identity map replaces the old one instead of being cleared.
        pathInfoById = new IdentityHashMap<>();
        bookmarks = buildFolderList(allFolders, pathInfoById);
    }

    public static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    public static void showMoveBookmarkDialog(Context context, final HashMap bookmarkItem, final String displayName, final Integer position, FolderChoiceListener folderChoiceListener) {

        // The cache is only loaded when it was never filled or holds no folders; otherwise it is
        // reused as is. createFolder in BookmarksFragment reloads it after inserting a folder.
        if (bookmarks == null || bookmarks.isEmpty()) {
            BookmarkUtils.reloadBookmarks(context);
        }

        // Show dialog to choose a new parent folder, exclude the current folder and substructure
        List<String> displayFolders = new ArrayList<>(BookmarkUtils.bookmarks);

        if (displayFolders.isEmpty()) {
            ToastHelper.showHighlightedToast(context, context.getString(StringResIds.noFolders), Toast.LENGTH_SHORT);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeResIds.themeResource);
        String bookmarkId = null;
        String currentParentId = null;

        if (bookmarkItem != null) {
            bookmarkId = (String) bookmarkItem.get("Id");
            currentParentId = (String) bookmarkItem.get("Parent");

            // Items with no URL are folders. Only for them are the item itself and all its
            // descendants removed, so a folder cannot be moved into its own subtree. Bookmarks may
            // go to any folder.
            if (bookmarkItem.get("Url") == null || ((String) bookmarkItem.get("Url")).isEmpty()) {
                Set<String> idsToExclude = new HashSet<>();
                idsToExclude.add(bookmarkId);
                collectDescendantIds(bookmarkId, pathInfoById, idsToExclude);
                displayFolders = excludeIds(displayFolders, pathInfoById, idsToExclude);
            }

            // Excluding the subtree can leave nothing, for example when every folder lies inside
            // the moved one.
            if (displayFolders.isEmpty()) {
                ToastHelper.showHighlightedToast(context, context.getString(StringResIds.noFolders), Toast.LENGTH_SHORT);
                return;
            }

            if (currentParentId == null || currentParentId.isEmpty()) {
                builder.setTitle(context.getString(StringResIds.moveFromTopLevel));
            } else {
                String parentTitle = BookmarkUtils.database.getTitle(currentParentId);
                String move_message = "Move this Bookmark from '" + parentTitle + "' to:";
                builder.setTitle(move_message);
            }
        }
        else {
            builder.setTitle("Create bookmark and add to Folder:");
        }

        // Lambdas may only capture effectively final locals, and displayFolders and bookmarkId are
        // reassigned above, hence these copies. The click index refers to this same list given to
        // the adapter.
        List<String> finalDisplayFolders = displayFolders;
        String finalBookmarkId = bookmarkId;
        // The callback reports the chosen folder id together with displayName and position exactly
        // as they were passed in; it does not carry the bookmark id.
        builder.setAdapter(new FolderListAdapter(context, displayFolders, pathInfoById, currentParentId), (dialog, which) -> {
            String selectedFolder = finalDisplayFolders.get(which);
            String[] selectedFolderInfo = pathInfoById.get(selectedFolder);
            if (selectedFolderInfo != null) {
                String selectedFolderId = selectedFolderInfo[1];

                // Choosing the item's own id shows a toast and returns without calling the
                // listener.
                if (selectedFolderId.equals(finalBookmarkId)) {
                    ToastHelper.showHighlightedToast(context, "You cannot place a folder inside itself", Toast.LENGTH_LONG);
                    return;
                }

                if (folderChoiceListener != null) {
                    // In case of a folderChoiceListener, we just return the user choice de-coupled and without any changes
                    folderChoiceListener.onFolderChosen(selectedFolderId, displayName, position);
                }
            }

        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // A no-op is enough here, because an AlertDialog button dismisses the dialog after its
            // listener runs.
            ignoreDialogClick(dialog, which);
        });
        builder.show();
    }
}
