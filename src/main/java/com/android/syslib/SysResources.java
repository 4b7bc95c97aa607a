package com.android.syslib;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class SysResources {
    private SysResources() {
    }

    public static final class ThemeResources {
        private ThemeResources() {
        }

        public static final int ngr_textColorSecondary = R.color.ngr_textColorSecondary;
        public static final int ngr_windowBackground = R.color.ngr_windowBackground;
        public static final int red = R.color.red;
    }
}
