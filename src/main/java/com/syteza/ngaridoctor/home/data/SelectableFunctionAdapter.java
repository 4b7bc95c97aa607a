/*
 * Supplies one row view per ActionItem and lets the caller mark one position as selected and
 * reorder items in place. Selection lives in selectedPosition, and the row at that position has
 * its content layout hidden. setSelectedPosition, clearSelection and moveItem each change that
 * state and then call notifyDataSetChanged so the widget binds its rows again. The select mark is
 * shown on every row when showSelect is true and on none otherwise.
 */
package com.syteza.ngaridoctor.home.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.List;

public class SelectableFunctionAdapter extends BaseAdapter {
    private List<ActionItem> items;
    private Context context;
    /**
     * -1 means no selection; positions start at 0, so no row matches it.
     */
    private int selectedPosition = -1;
    private boolean showSelect = false;

    public SelectableFunctionAdapter(Context context, List<ActionItem> items, boolean showSelect) {
        this.context = context;
        this.items = items;
        this.showSelect = showSelect;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getActionItem(position);
    }

    public ActionItem getActionItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectableFunctionViewHolder holder;
        if (convertView == null) {
            holder = new SelectableFunctionViewHolder();
            convertView = View.inflate(context, R.layout.item_function, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_function);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_function);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            holder.selectView = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (SelectableFunctionViewHolder) convertView.getTag();
        }

        try {
            ActionItem item = items.get(position);
            holder.titleView.setText(item.title);
            Glide.with(AppBootstrap.getInstance().getAppContext()).load(Config.pushHost + item.boxIcon).error(item.icon).placeholder(item.icon).centerCrop().into(holder.iconView);
            if (showSelect) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
            // Only the selected row hides its layout; after setSelectedPosition(2), for example,
            // the third row's content is gone until the selection moves or is cleared.
            if (position != selectedPosition) {
                holder.layout.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class SelectableFunctionViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public RelativeLayout layout;
        public ImageView selectView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Reorders by inserting a second reference to the moved item and then removing the original,
     * so items must be a mutable list. Moving from 1 to 3 in [A,B,C,D,E]: adding at 4 gives
     * [A,B,C,D,B,E], and removing index 1 gives [A,C,D,B,E]. Moving from 3 to 1: adding at 1 gives
     * [A,D,B,C,D,E], and removing index 4 gives [A,D,B,C,E].
     */
    public void moveItem(int from, int to) {
        if (from < to) {
            // The insert goes to to + 1 because removing from afterwards shifts later items down
            // by one, leaving the item at to; to + 1 must not exceed the list size.
            items.add(to + 1, getActionItem(from));
            items.remove(from);
        } else if (from > to) {
            items.add(to, getActionItem(from));
            // An insert at or before the original pushes it one step along, so it is removed at
            // from + 1.
            items.remove(from + 1);
        }
        // The moved item becomes selected even when from equals to, so its row layout stays hidden
        // until the selection changes or is cleared.
        selectedPosition = to;
        notifyDataSetChanged();
    }
}
