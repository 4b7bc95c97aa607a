/*
 * Turns a flat list of lab reports into an expandable list of groups keyed by name. parseItems
 * builds groupMap, where each list starts with a synthetic header LIS holding the name, catalog,
 * expanded state and child count. It then returns the headers plus the children of expanded groups
 * for the DataListView. bindItem draws headers and children with one row layout, and a header
 * click inserts or removes that group's children directly in the list view's data list. Because
 * parsing and clicks share groupMap, parseItems has to run before any row is bound.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LIS;
import com.tortalix.common.widget.DataListView;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

final class LISGroupAdapter {

    interface OnItemClickListener {
        void onItemClick(String catalog, String id, String date);
    }

    OnItemClickListener itemClickListener;

    /**
     * Insertion-ordered, so groups appear in the order their names first occur. The map is rebuilt
     * on every parse.
     */
    LinkedHashMap<String, List<LIS>> groupMap = new LinkedHashMap<>();

    DataListView<LIS, LISGroupViewHolder> dataListView;

    LISGroupAdapter(DataListView<LIS, LISGroupViewHolder> dataListView) {
        this.dataListView = dataListView;
    }

    final void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    final List<LIS> parseItems(JSONObject jsonObject) {
        List<LIS> all = JSON.parseArray(jsonObject, "data", LIS.class);
        groupItems(all);
        return flattenVisibleItems();
    }

    /**
     * Consecutive items with the same name join the open group, whatever their catalog. A name that is already
     * in the map is appended to that earlier group even when it is not adjacent. For names A, A,
     * B, A this gives A with 3 children and B with 1.
     */
    private void groupItems(List<LIS> items) {
        groupMap.clear();

        List<LIS> group = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            // group.get(0) is the header, whose name was copied from the group's first child, so
            // this compares the item with the open group's name.
            if (group.size() > 0 && TextUtils.equals(group.get(0).getName(), items.get(index).getName())) {
                group.add(items.get(index));
            } else if (!groupMap.containsKey(items.get(index).getName())) {
                if (group.size() > 0) {
                    // num excludes the header: a header plus two children gives 2.
                    group.get(0).setNum(group.size() - 1);
                    groupMap.put(group.get(0).getName(), group);

                    group = new ArrayList<>();
                }

                LIS parent = new LIS();
                parent.setName(items.get(index).getName());
                parent.setCatalog(items.get(index).getCatalog());
                parent.setGroupItem(true);
                // Only the header built for the first item starts expanded, so the first group's
                // children are visible after a load.
                parent.setExpand(index == 0);
                group.add(parent);

                group.add(items.get(index));
            } else {
                // The name is already stored, so the item is appended to that earlier group and
                // its header count is refreshed.
                List<LIS> sameGroup = groupMap.get(items.get(index).getName());
                if (sameGroup != null) {
                    sameGroup.add(items.get(index));
                    sameGroup.get(0).setNum(sameGroup.size() - 1);
                }
            }
        }

        // Stores the last open group, since the loop stores a group only when a new name starts.
        // An empty input leaves groupMap empty.
        if (group.size() > 0) {
            group.get(0).setNum(group.size() - 1);
            groupMap.put(group.get(0).getName(), group);
        }
    }

    /**
     * Walks the groups in map order. An expanded group adds its header and all children, and any
     * other group adds only its header. With A expanded holding 3 children and B collapsed holding
     * 1, the result is A, its 3 children, then B: 5 rows.
     */
    private List<LIS> flattenVisibleItems() {
        List<LIS> items = new ArrayList<>();

        for (String key : groupMap.keySet()) {
            List<LIS> group = groupMap.get(key);
            if (group == null || group.size() == 0) {
                continue;
            }

            if (group.get(0).isExpand()) {
                items.addAll(group);
            } else {
                items.add(group.get(0));
            }
        }

        return items;
    }

    final void bindItem(LISGroupViewHolder holder, LIS item) {
        if (item.isGroupItem()) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);

            holder.groupName.setText(item.getName());
            holder.groupNum.setText(TextUtils.concat(String.valueOf(item.getNum()), "项"));
            // The arrow icon is rotated 90 degrees for an expanded group.
            holder.expandIcon.setRotation(item.isExpand() ? 90 : 0);

            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setExpand(!item.isExpand());
                    List<LIS> list = groupMap.get(item.getName());
                    // A group holding only its header has nothing to insert or remove, so the
                    // click stops after the flag change.
                    if (list == null || list.size() < 2) {
                        return;
                    }

                    if (item.isExpand()) {
                        // Children are taken from groupMap rather than from the row, and the whole
                        // list is redrawn after the change. removeAll drops every data-list
                        // element that equals one of the children.
                        dataListView.getDataList().addAll(holder.getAdapterPosition(), list.subList(1, list.size()));
                    } else {
                        dataListView.getDataList().removeAll(list.subList(1, list.size()));
                    }
                    dataListView.getListAdapter().notifyDataSetChanged();
                }
            });
        } else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // Adds the specimen after a dash when one is present.
            if (TextUtils.isEmpty(item.getSpecimen())) {
                holder.itemName.setText(item.getName());
            } else {
                holder.itemName.setText(TextUtils.concat(item.getName(), "-", item.getSpecimen()));
            }
            holder.itemDate.setText(item.getRelease_time());

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The item's name is passed as the id argument, alongside its catalog and
                        // release time.
                        itemClickListener.onItemClick(item.getCatalog(), item.getName(), item.getRelease_time());
                    }
                }
            });
        }
    }

    /**
     * One holder serves both row kinds. bindItem shows groupLayout for headers and contentLayout
     * for children, and hides the other.
     */
    static final class LISGroupViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout groupLayout;
        private TextView groupName;
        private TextView groupNum;
        private ImageView expandIcon;

        private FrameLayout contentLayout;
        private TextView itemName;
        private TextView itemDate;

        LISGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            groupLayout = itemView.findViewById(R.id.fl_group);
            groupName = itemView.findViewById(R.id.tv_group_name);
            groupNum = itemView.findViewById(R.id.tv_group_num);
            expandIcon = itemView.findViewById(R.id.iv_expand);

            contentLayout = itemView.findViewById(R.id.fl_content);
            itemName = itemView.findViewById(R.id.tv_name);
            itemDate = itemView.findViewById(R.id.tv_date);
        }

    }
}
