/*
 * Declares the calls an object implements to take a shadow drawable and padding and to report
 * whether shadows are enabled.
 */
package shadow;

import android.graphics.drawable.Drawable;

public interface ShadowTarget {

  void setShadowDrawable(Drawable drawable);

  void setShadowPadding(int left, int top, int right, int bottom);

  boolean isShadowEnabled();
}
