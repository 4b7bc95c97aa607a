/*
 * Stacks a four-column grid of menu items above a phrase view in one vertical layout and shows one
 * of the two at a time, starting on the grid. The grid's adapter reads the private item list
 * directly: setItems replaces that list and refreshes the grid, while registerMenuItem only
 * appends to it. itemView builds the cell for each model and is also used by EaseChatInputMenu for
 * its row of quick functions. A tap on a cell calls the model's listener with the model's id.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel under the input bar: a grid of function items ("more"), or the common phrases.
 */
public class EaseChatExtendMenu extends LinearLayout {
    /**
     * Owned by this view; setItems copies the given models into it rather than keeping the
     * caller's list.
     */
    private final List<ChatMenuItemModel> itemModels = new ArrayList<>();
    private final GridView gridView;
    private final EaseChatPhrasebookView phrasebookView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return itemModels.size();
        }

        @Override
        public ChatMenuItemModel getItem(int position) {
            return itemModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // convertView is not reused: every call builds a new cell from the model at that position.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return itemView(getContext(), getItem(position));
        }
    };

    public EaseChatExtendMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        phrasebookView = new EaseChatPhrasebookView(context);
        // Hidden from the start, so a freshly built panel shows the grid.
        phrasebookView.setVisibility(GONE);
        addView(phrasebookView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * An item with its icon over its name; a tap goes to the item's listener with its id.
     */
    static View itemView(Context context, final ChatMenuItemModel model) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(model.name);
        // The image is a drawable resource id drawn above the text; 0 leaves the cell with text
        // only.
        view.setCompoundDrawablesWithIntrinsicBounds(0, model.image, 0, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A model without a listener still gets a cell, but taps on it do nothing.
                if (model.clickListener != null) {
                    model.clickListener.onClick(model.id, v);
                }
            }
        });
        return view;
    }

    void registerMenuItem(ChatMenuItemModel model) {
        itemModels.add(model);
    }

    void setItems(List<ChatMenuItemModel> models) {
        itemModels.clear();
        itemModels.addAll(models);
        adapter.notifyDataSetChanged();
    }

    public void showPhrasebook() {
        gridView.setVisibility(GONE);
        phrasebookView.setVisibility(VISIBLE);
    }

    public void hidePhrasebook() {
        phrasebookView.setVisibility(GONE);
        gridView.setVisibility(VISIBLE);
    }

    /**
     * Closes the phrases and the whole panel; it opens on the grid next time.
     */
    public void hidePhrasebookAndExtand() {
        hidePhrasebook();
        setVisibility(GONE);
    }

    /**
     * Checks only the phrase view's own visibility, so this can be true while the whole panel is
     * GONE.
     */
    public boolean isPhrasebookVisibility() {
        return phrasebookView.getVisibility() == VISIBLE;
    }

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public static class ChatMenuItemModel {
        public String name;
        public int image;
        public int id;
        public EaseChatExtendMenuItemClickListener clickListener;
    }
}
