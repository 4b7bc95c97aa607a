/*
 * Drops a single-choice list of labels below an anchor view, with one item pre-checked. Each call
 * to show builds a new ListView as the content, so the window can be reused with different labels.
 * A tap closes the popup first and then reports the index and text of the label picked.
 */
package com.syteza.ngaridoctor.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A list of labels dropped below a title, the current one checked; the label tapped is reported
 * and the list closes.
 */
public class LabelPopupWindow extends PopupWindow {
    private final Activity activity;

    public interface OnLabelSelectedListener {
        void onLabelSelected(int index, String labelName);
    }

    public LabelPopupWindow(Activity activity) {
        // Full width, with height fitting the list.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable and outside-touchable with a background set, so a touch outside closes the
        // popup without a choice and no callback.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    /** Shows the labels below anchor with the one at selectedIndex checked. */
    public void show(View anchor, final List<String> labels, final OnLabelSelectedListener listener, int selectedIndex) {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, labels));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Only the check mark is set here; nothing is reported until the user taps.
        list.setItemChecked(selectedIndex, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before the callback lets the listener open another popup or screen
                // without this one still showing.
                dismiss();
                if (listener != null) {
                    // position indexes the same labels list the adapter shows, so index and name
                    // always match.
                    listener.onLabelSelected(position, labels.get(position));
                }
            }
        });
        setContentView(list);
        showAsDropDown(anchor);
    }
}
