/*
 * Turns a colour resource id into a colour value for the context's theme.
 */
package ui;

import android.content.Context;

public abstract class ColorResolver {

    public static int resolve(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
