/*
 * Adapter over the editable quick-function list, shared with the caller without copying.
 * DragGridView calls move when an item is dropped elsewhere, and each drawn item gets its fast
 * icon, title and a remove mark. getView restores full opacity because the drag dims the pressed
 * view.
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
 * The quick functions being edited, in their order; each can be taken out.
 */
public class CommonFunctionGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ChatFragment.ExtendItem> items;

    public CommonFunctionGridViewAdapter(Context context, ArrayList<ChatFragment.ExtendItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Moves an item to another place, e.g. when dragged there.
     */
    void move(int from, int to) {
        // Remove then insert at the target index: e.g. [A,B,C,D] with move(0,2) becomes [B,C,D]
        // and then [B,C,A,D].
        items.add(to, items.remove(from));
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ease_item_function, parent, false);
        }
        convertView.setAlpha(1f);
        ChatFragment.ExtendItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.fastDrawable);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.titleId);
        ImageView mark = (ImageView) convertView.findViewById(R.id.iv_mark);
        mark.setImageResource(R.drawable.ease_function_remove);
        // E.g. a list of 1 shows no remove mark, a list of 2 shows it on both items.
        mark.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
