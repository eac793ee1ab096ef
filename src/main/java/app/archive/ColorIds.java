/*
 * Color resource IDs held as public static non-final int fields.
 */
package app.archive;

public abstract class ColorIds {

    public static int background = 2131099709;
    public static int darkGrey = 2131100423;
    public static int pf2eOrange = 2131100433;
    public static int purple200 = 2131100441;
}
