package app.archive;

import android.content.Context;

/**
 * What a drag or swipe on the bookmark list does to the rows it shows.
 */
public interface BookmarkCallback
{
	void onItemMoved(int fromPosition, int toPosition);

	void onContextAttached(Context context);

	void onPageSelected(int position);

	void onItemRemoved(int position);
}
