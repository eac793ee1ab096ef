/*
 * The app theme's style resource ID, held as a public static int.
 */
package app.archive;

public abstract class StyleIds {

    public static int themePf2eArchiveAndroidApp = 2131623936;
}
