/*
 * Holds a listener interface told the position of a selected item.
 */
package com.android.sys.component.popup;

public final class MorePopItemListener {
    private MorePopItemListener() {
    }

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }
}
