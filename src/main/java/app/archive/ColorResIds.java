package app.archive;

import com.dorbenix.pf2earchive.R;

/**
 * Exposes the app colours outside the app package.
 */
public abstract class ColorResIds
{
	/**
	 * These are resource ids, not colours. Pass them to ColorResolver.resolve to get a colour.
	 */
	static public int toastHighlight = R.color.toast_highlight;
	static public int highlight = R.color.highlight;
	static public int fab_tint = R.color.fab_tint;
	static public int fab_tint_legacy = R.color.fab_tint_legacy;
}
