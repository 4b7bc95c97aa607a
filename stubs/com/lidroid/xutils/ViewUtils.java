// Stand-in for xUtils 2 (not served): view injection. The callers find their views by hand and
// mark no fields or methods for injection, so there is nothing to bind.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {
    public static void inject(Activity activity) {
    }
}
