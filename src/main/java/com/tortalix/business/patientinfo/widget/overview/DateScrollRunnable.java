/*
 * Scrolls the date list of a DateSelectView to its selected index, doing nothing while the index
 * is out of range, such as the initial -1.
 */
package com.tortalix.business.patientinfo.widget.overview;

final class DateScrollRunnable implements Runnable {
    final DateSelectView dateSelectView;

    DateScrollRunnable(DateSelectView dateSelectView) {
        this.dateSelectView = dateSelectView;
    }

    @Override
    public void run() {
        if (dateSelectView.selectedIndex < 0 || dateSelectView.selectedIndex > dateSelectView.dateItems.size() - 1)
            return;
        dateSelectView.recyclerView.scrollToPosition(dateSelectView.selectedIndex);
    }
}
