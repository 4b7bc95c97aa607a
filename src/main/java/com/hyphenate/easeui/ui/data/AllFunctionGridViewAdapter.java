/*
 * Adapter over the full list of chat functions, drawing each item's icon, title and a mark: the
 * add sign where select is true and the added sign otherwise. It reads the list passed in without
 * copying it, so the caller changes the items and calls notifyDataSetChanged to refresh.
 */
package com.hyphenate.easeui.ui.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.ChatFragment;

import java.util.ArrayList;

/**
 * All functions; those in the quick row (select false) are marked as taken, the others can be
 * added.
 */
public class AllFunctionGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ChatFragment.ExtendItem> items;

    public AllFunctionGridViewAdapter(Context context, ArrayList<ChatFragment.ExtendItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatFragment.ExtendItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the grid offers one and only inflates otherwise; every field
        // is set again below so no stale icon or mark remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ease_item_function, parent, false);
        }
        ChatFragment.ExtendItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.drawable);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.titleId);
        ((ImageView) convertView.findViewById(R.id.iv_mark)).setImageResource(item.select ? R.drawable.ease_function_add : R.drawable.ease_function_added);
        return convertView;
    }
}
