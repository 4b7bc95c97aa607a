/*
 * Receives item drag moves and swipes from the list's touch helper callback.
 */
package com.tortalix.business.patientinfo.widget.nis.drag;

import android.support.v7.widget.RecyclerView;

public interface TabItemActionListener {
    boolean onItemMove(RecyclerView.ViewHolder src, RecyclerView.ViewHolder target);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder);
}
