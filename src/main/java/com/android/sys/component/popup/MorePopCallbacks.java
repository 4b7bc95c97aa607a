/*
 * Holds a single-method callback reporting the selected item's position.
 */
package com.android.sys.component.popup;

public final class MorePopCallbacks {
    private MorePopCallbacks() {
    }

    public interface OnItemSelected {
        void onItemSelected(int position);
    }
}
