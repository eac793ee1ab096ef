/*
 * Exposes the app theme's style resource id as one reassignable static field.
 */
package app.archive;

import com.dorbenix.pf2earchive.R;

public abstract class ThemeResIds
{
	static public int themeResource = R.style.Theme_PF2E_Archive;
}
