/*
 * Resolves a theme attribute to a drawable from the Context's theme and loads the defaultResId
 * resource when the attribute is unset; the TypedArray is recycled once the drawable has been
 * read.
 */
package net.belrerix.pki.cloudkey.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public final class ThemeDrawables {
  public static Drawable getThemeDrawable(Context ctx, int resId, int defaultResId) {
    int[] attrs = {resId};
    TypedArray ta = ctx.obtainStyledAttributes(attrs);
    Drawable attrValue = ta.getDrawable(0);
    ta.recycle();
    if (attrValue != null) {
      return attrValue;

    } else {
      return ctx.getResources().getDrawable(defaultResId);

    }
  }
}
