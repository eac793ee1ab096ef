/*
 * Attribute resource IDs for shadow and image offset attributes, held as public static non-final
 * ints.
 */
package app.archive;

public abstract class AttrIds {

    public static int imageXOffset = 2130771997;
    public static int imageYOffset = 2130771999;
    public static int shadowSize = 2130772015;
    public static int cornerRadius = 2130772016;
    public static int shadowOffset = 2130772018;
}
