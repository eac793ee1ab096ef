/*
 * Drawable resource IDs held as public static non-final ints.
 */
package app.archive;

public abstract class DrawableIds {

    public static int icLauncherForeground = 2131230843;
    public static int roundedBack = 2131230988;
}
