package app.archive;

import android.content.Context;

/**
 * What a drag or swipe on the bookmark list does to the rows it shows.
 */
public interface BookmarkCallback
{
	/**
	 * Both positions index the list as it stands before the move.
	 */
	void onItemMoved(int fromPosition, int toPosition);

	void onFolderReleased(Context context);

	void onMoveRequested(int position);

	void onItemRemoved(int position);
}
