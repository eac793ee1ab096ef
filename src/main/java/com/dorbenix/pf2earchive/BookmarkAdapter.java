/*
 * Binds one folder's rows from BookmarkStore to a RecyclerView and carries out the drag, swipe and
 * release actions of BookmarkCallback by writing to that store. Folders, which are rows whose Url
 * is null or empty, get view type 1 and bold text; pages get type 0, and both use the same row
 * layout. The static currentFolderId is shared with any reader: setItems sets it from the first
 * row's Parent, and tapping a folder sets it to that folder's Id before the click listener runs.
 */
package com.dorbenix.pf2earchive;

import app.archive.BookmarkCallback;
import app.archive.BookmarkStore;
import app.archive.LayoutIds;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the rows of one folder. Folder rows (empty Url) use FolderViewHolder.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BookmarkCallback {

    public interface OnItemClickListener {
        void onItemClick(Map item);
    }

    public interface OnItemHighlightListener {
        void onItemHighlight(Map item, View holder);
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FolderViewHolder extends RowViewHolder {
        public FolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The folder the list shows, -1 at top level. */
    public static int currentFolderId = -1;

    public final Context context;
    public final BookmarkStore database;
    public ArrayList<HashMap<String, String>> items;
    public OnItemClickListener clickListener;
    public OnItemHighlightListener highlightListener;

    public BookmarkAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.database = new BookmarkStore(context);
        setItems(items);
    }

    public static int getCurrentFolderId() {
        return currentFolderId;
    }

    public static boolean isFolder(Map<String, String> item) {
        // A null Url counts as a folder as well as an empty one.
        return item.get("Url") == null || item.get("Url").isEmpty();
    }

    /** The rows of one folder; an empty list keeps the folder id it had. */
    public void setItems(ArrayList<HashMap<String, String>> items) {
        // Keeps the given list itself, not a copy, so edits made here also change the caller's
        // list.
        this.items = items;
        if (!items.isEmpty()) {
            String parent = items.get(0).get("Parent");
            // Only the first row's Parent is read: empty means top level and gives -1, and "12"
            // gives 12.
            currentFolderId = parent.isEmpty() ? -1 : Integer.parseInt(parent);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemHighlightListener(OnItemHighlightListener listener) {
        highlightListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return isFolder(items.get(position)) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.rowCell, parent, false);
        // Both holder kinds wrap the same layout; the subclass only marks folder rows for the bind
        // and long-press checks.
        return viewType == 1 ? new FolderViewHolder(row) : new RowViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        // The cast needs the root view of the row layout to be a TextView.
        TextView title = (TextView) holder.itemView;
        title.setText(item.get("Title"));
        title.setTypeface(null, holder instanceof FolderViewHolder ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            // Set before the listener runs, so a listener that reloads sees the new folder id.
            if (isFolder(item)) currentFolderId = Integer.parseInt(item.get("Id"));
            if (clickListener != null) clickListener.onItemClick(item);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (holder instanceof FolderViewHolder && highlightListener != null) highlightListener.onItemHighlight(item, v);
            // Returning false leaves the long click unhandled after the highlight listener has
            // been told.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moves one row: from 0 to 2 in [One, Two, Three] gives [Two, Three, One].
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // Every row's Sort is rewritten to its new index, counting from 0, so the order holds on
        // reload; this writes once per row.
        for (int i = 0; i < items.size(); i++) {
            database.updateSort(items.get(i).get("Id"), i);
        }
    }

    @Override
    public void onFolderReleased(Context context) {
        BookmarkUtils.reloadBookmarks(context);
    }

    @Override
    public void onMoveRequested(int position) {
        HashMap<String, String> item = items.get(position);
        // Rebinds the swiped row so it is drawn in place again while the chooser is open.
        notifyItemChanged(position);
        // The store, the list and the screen change only inside the chooser's callback, after a
        // folder is picked.
        BookmarkUtils.showMoveBookmarkDialog(context, item, null, position, (newParentId, displayName, pos) -> {
            database.moveBookmark(item.get("Id"), newParentId);
            // Removed by object rather than by index.
            items.remove(item);
            notifyItemRemoved(pos);
            BookmarkUtils.reloadBookmarks(context);
        });
    }

    @Override
    public void onItemRemoved(int position) {
        // The row leaves the list first, and the removed row supplies the Id to delete.
        database.deleteBookmark(items.remove(position).get("Id"));
        notifyItemRemoved(position);
    }
}
