/*
 * Builds an ItemTouchHelper whose callback passes every drag move and swipe on to the given
 * listener.
 */
package com.tortalix.business.patientinfo.widget.nis.drag;

import android.support.v7.widget.helper.ItemTouchHelper;

public class CustomItemTouchHelper extends ItemTouchHelper {
    public CustomItemTouchHelper(TabItemActionListener listener) {
        super(new NISTabItemTouchHelperCallback(listener));
    }
}
