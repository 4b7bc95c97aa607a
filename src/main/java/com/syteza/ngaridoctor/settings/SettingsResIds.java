package com.syteza.ngaridoctor.settings;

/**
 * Resource ids under the names that the code uses; each takes its value from the generated R.
 */
public final class SettingsResIds {
    private SettingsResIds() {
    }

    public static final class ResColor {
        private ResColor() {
        }


    }

    public static final class ResDrawable {
        private ResDrawable() {
        }


    }

    public static final class ResId {
        private ResId() {
        }

        public static final int contentPanel = R.id.contentPanel;
        public static final int left = R.id.left;
        public static final int tv_content = R.id.tv_content;
    }

    public static final class ResLayout {
        private ResLayout() {
        }


    }

    public static final class ResString {
        private ResString() {
        }


    }
}
