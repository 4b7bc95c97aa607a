/*
 * Holds an item-select listener interface that receives the chosen position.
 */
package com.android.sys.component.popup;

public final class MorePopWindowListener {
    private MorePopWindowListener() {
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
