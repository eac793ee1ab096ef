/*
 * Adapts RecyclerView drag and swipe gestures on the bookmark list to a BookmarkCallback, which
 * BookmarksFragment supplies as its BookmarkAdapter. Vertical drags report each step as a source
 * and target adapter position. A swipe reports the swiped position as a move request or a removal.
 * Releasing a folder row resets its background and notifies the listener.
 */
package com.dorbenix.pf2earchive;

import app.archive.BookmarkCallback;

import ui.ColorResolver;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class BookmarkTouchCallback extends ItemTouchHelper.Callback {
    public final BookmarkCallback listener;

    public BookmarkTouchCallback(BookmarkCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only the flags passed here are enabled; any direction not included never reaches onSwiped.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                     RecyclerView.ViewHolder viewHolder,
                     RecyclerView.ViewHolder target) {
        target.getLayoutPosition();
        // Returning true tells ItemTouchHelper the move took place, so the drag carries on from
        // the target position.
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // ItemTouchHelper calls clearView when a drag or swipe ends. Only folder rows get their
        // background reset to transparent and trigger onFolderReleased.
        if (viewHolder instanceof BookmarkAdapter.FolderViewHolder) {
            viewHolder.itemView.setBackgroundColor(ColorResolver.resolve(viewHolder.itemView.getContext(), android.R.color.transparent));

            if (listener != null) {
                listener.onFolderReleased(recyclerView.getContext());
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // END is a swipe to the right in a left-to-right layout
        if (direction == ItemTouchHelper.END) {
            listener.onMoveRequested(viewHolder.getAdapterPosition());
        }
        else {
            listener.onItemRemoved(viewHolder.getAdapterPosition());
        }
    }
}
