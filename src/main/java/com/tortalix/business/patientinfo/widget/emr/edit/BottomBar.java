/*
 * Shows a row of five mode tabs, tracks which one is selected and reports each change to one
 * listener as an old and a new mode number. Inflation in init finds the five tab views in a fixed
 * order, stores them, and gives each a click listener keyed by its view id. A click maps that id
 * to a mode from 1 to 5, marks only that tab as selected, and updates selectedMode before calling
 * the listener. The bar starts with the fifth tab selected and mode 5, and the listener is not
 * told about that starting state.
 */
package com.tortalix.business.patientinfo.widget.emr.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tortalix.business.patientinfo.R;

public class BottomBar extends LinearLayout {
    /**
     * Holds the tab views in the order of tabIds from init, so index i belongs to mode i + 1.
     */
    private View[] tabViews = new View[5];
    private int selectedMode = -1;
    private ModeSelectListener modeListener;

    public interface ModeSelectListener {
        /**
         * Called on every tab click, including a click on the tab that is already selected, in
         * which case oldMode equals newMode; before the first click oldMode is 5.
         */
        void onModeSelected(int oldMode, int newMode);
    }

    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_edit_emr_bottom, this);
        int[] tabIds = new int[]{R.id.tv_history, R.id.tv_area, R.id.tv_arrow, R.id.tv_text, R.id.tv_paint};
        bindTabClicks(tabIds);
        tabViews[4].setSelected(true);
        selectedMode = 5;
    }

    private void bindTabClicks(int[] tabIds) {
        // Reads exactly five ids, so tabIds needs at least five entries. Each id must exist in the
        // inflated layout, because a null from findViewById would make setOnClickListener throw.
        for (int i = 0; i < 5; i++) {
            int tabId = tabIds[i];
            View tabView = findViewById(tabId);
            tabView.setOnClickListener(new TabClickListener(tabId));
            tabViews[i] = tabView;
        }
    }

    public void setModeSelectListener(ModeSelectListener modeListener) {
        this.modeListener = modeListener;
    }

    final class TabClickListener implements View.OnClickListener {
        private int tabId;

        TabClickListener(int tabId) {
            this.tabId = tabId;
        }

        @Override
        public final void onClick(View v) {
            // Modes: 1 history, 2 area, 3 arrow, 4 text, 5 paint
            int newMode = -1;
            if (tabId == R.id.tv_history) {
                newMode = 1;
            } else if (tabId == R.id.tv_area) {
                newMode = 2;
            } else if (tabId == R.id.tv_arrow) {
                newMode = 3;
            } else if (tabId == R.id.tv_text) {
                newMode = 4;
            } else if (tabId == R.id.tv_paint) {
                newMode = 5;
            }
            for (View tab : tabViews) {
                if (tab.getId() == tabId) {
                    tab.setSelected(true);
                } else {
                    tab.setSelected(false);
                }
            }
            // selectedMode is updated before the callback runs, so the listener already sees the
            // new mode if it reads the bar's state.
            int oldMode = selectedMode;
            selectedMode = newMode;
            if (modeListener != null) {
                modeListener.onModeSelected(oldMode, selectedMode);
            }
        }
    }
}
