/*
 * Supplies one row view per ActionItem to an Android list widget, caching each row's child views
 * in a holder stored in the view tag. Each row shows the item's title and an icon that Glide loads
 * from a remote path, with the item's local icon as fallback. A select mark appears only when
 * selection display is on and the item is flagged as used.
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

public class FunctionAdapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor and read directly on every count and bind, so the
     * caller's changes to this list show up the next time rows are bound.
     */
    private List<ActionItem> items;
    private Context context;
    private int selectedPosition = -1;
    /**
     * Fixed at construction; when false, no row shows the select mark whatever its used flag says.
     */
    private boolean showSelect = false;

    public FunctionAdapter(Context context, List<ActionItem> items, boolean showSelect) {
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
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionViewHolder holder;
        // A new view is inflated and its children looked up once, then cached in the tag so later
        // binds of the same view skip the lookups.
        if (convertView == null) {
            holder = new FunctionViewHolder();
            convertView = View.inflate(context, R.layout.item_function, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_function);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_function);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            holder.selectView = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (FunctionViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a position outside the list, is printed and the view
        // is returned with whatever content it last held.
        try {
            ActionItem item = items.get(position);
            holder.titleView.setText(item.title);
            // The remote URL is Config.pushHost followed by boxIcon; item.icon is shown while
            // loading and again if loading fails. Glide is tied to the application context, not
            // the adapter's context.
            Glide.with(AppBootstrap.getInstance().getAppContext()).load(Config.pushHost + item.boxIcon).error(item.icon).placeholder(item.icon).into(holder.iconView);
            if (position != selectedPosition) {
                holder.layout.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setVisibility(View.GONE);
            }

            // When selection is shown, the select mark reflects each item's own used flag.
            if (showSelect && item.used) {
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class FunctionViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public RelativeLayout layout;
        public ImageView selectView;
    }
}
