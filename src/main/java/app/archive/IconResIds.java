package app.archive;

import com.dorbenix.pf2earchive.R;

/**
 * Exposes the bookmark state icons outside the app package.
 */
public abstract class IconResIds
{
	/**
	 * Drawable ids. The tests check the add button's icon against addbookmark and removebookmark.
	 */
	static public int bookmarked = R.drawable.bookmarked;
	static public int notBookmarked = R.drawable.not_bookmarked;
	static public int addbookmark = R.drawable.addbookmark;
	static public int removebookmark = R.drawable.removebookmark;
}
