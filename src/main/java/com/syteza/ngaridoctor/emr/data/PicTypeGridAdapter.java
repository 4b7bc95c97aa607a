/*
 * Builds one centred TextView per type name, reusing a recycled TextView when one is given; the
 * grid passed in only supplies the context for new views. The text colour and selected index are
 * plain setters that do not redraw, so notifyDataSetChanged is needed for changes to show.
 */
package com.syteza.ngaridoctor.emr.data;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/**
 * The document types as a grid of names; the selected one is underlined by a lighter background.
 */
public class PicTypeGridAdapter extends BaseAdapter {
    private List<String> types;
    private GridView grid;
    private int textColor = 0xff333333;
    /**
     * -1 means no cell is marked.
     */
    private int selectedIndex = -1;

    public PicTypeGridAdapter(List<String> types, GridView grid) {
        this.types = types;
        this.grid = grid;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(grid.getContext());
        text.setGravity(Gravity.CENTER);
        // Padding values are raw pixels.
        text.setPadding(0, 16, 0, 16);
        text.setTextColor(textColor);
        text.setText(types.get(position));
        // The selected cell gets translucent white at alpha 0x55; every other cell is transparent.
        text.setBackgroundColor(position == selectedIndex ? 0x55ffffff : 0);
        return text;
    }
}
