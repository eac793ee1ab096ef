/*
 * Layout resource IDs held as static ints. fragmentAddBookmark is inflated by the options
 * fragment, and customToast is taken from R.layout rather than a literal.
 */
package app.archive;

import com.dorbenix.pf2earchive.R;

public abstract class LayoutIds {

    public static int activityMain = 2131492892;
    public static int fragmentBookmarks = 2131492910;
    public static int fragmentAddBookmark = 2131492912;
    public static int previewWindow = 2131492916;
    public static int loadingCover = 2131492917;
    public static int rowCell = 2131492998;
    public static int customToast = R.layout.custom_toast;
}
