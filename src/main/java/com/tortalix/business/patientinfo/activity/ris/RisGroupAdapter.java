package com.tortalix.business.patientinfo.activity.ris;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.RIS;
import com.tortalix.common.widget.DataListView;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns report rows into a flat list for a DataListView: each group is a synthetic title row
 * followed by its members, and a click on a title inserts or removes the members in place.
 */
final class RisGroupAdapter {
    //变量定义区
    ItemClickListener itemClickListener;
    DataListView<RIS, RisViewHolder> dataListView;         //数据展示区域
    /**
     * Keyed by report name and catalog. Index 0 of each list is the title row and members follow, so
     * group counts are size - 1. Insertion order makes groups display in the order they were first
     * stored.
     */
    LinkedHashMap<String, List<RIS>> groups = new LinkedHashMap<>();     //  groupName: childElements  分组名以及各组元素

    //构造方法定义区
    RisGroupAdapter(DataListView<RIS, RisViewHolder> dataListView) {
        this.dataListView = dataListView;
    }

    // ListView数据项点击回调接口
    interface ItemClickListener {
        void onItemClick(String catalog, String id);
    }

    // 解析接口返回数据项，返回解析的数据集合
    final List<RIS> parseResponse(JSONObject data) {
        groupItems(JSON.parseArray(data, "data", RIS.class));  // 对数据进行分组
        return flattenItems();  // 将分层次的列表结构转换为一维的展示形式
    }

    /**
     * 对数据进行分组，分组依据：组名和报告类型项目相等
     *
     * @param data 服务端返回的原始数据
     */
    private void groupItems(List<RIS> data) {
        int len = data.size();
        List<RIS> group = new ArrayList<>();
        groups.clear(); // 清空上一次的分组数据
        for (int i = 0; i < len; i++) {
            if (group.size() > 0 && TextUtils.equals(group.get(0).getName(), data.get(i).getName()) && TextUtils.equals(group.get(0).getCatalog(), data.get(i).getCatalog())) {
                group.add(data.get(i)); // 与所选组名称相同 且 报告类型项目相同，则将该元素加入列表
            } else {
                if (groups.containsKey(groupKey(data.get(i)))) {
                    // 不同组，但该组已存在于groups中，则直接取出并添加
                    List<RIS> listRIS = groups.get(groupKey(data.get(i)));
                    if (listRIS != null) {
                        listRIS.add(data.get(i));
                        // Keeps the title's count in step each time a row joins an already stored
                        // group.
                        listRIS.get(0).setNum(listRIS.size() - 1);
                    }
                } else {
                    // 不同组，且该组不存在于groups中，则创建新分组并添加
                    if (group.size() > 0) {  // 排除第一次的空列表
                        group.get(0).setNum(group.size() - 1);
                        groups.put(groupKey(group.get(0)), group);
                        group = new ArrayList<>(); // 创建新的
                    }
                    // 添加分组Title
                    RIS groupTitle = new RIS();
                    groupTitle.setName(data.get(i).getName());
                    groupTitle.setCatalog(data.get(i).getCatalog());
                    groupTitle.setGroupItem(true);
                    // Only the group opened by the very first row starts expanded; all others
                    // start collapsed.
                    groupTitle.setExpand(i == 0);
                    group.add(groupTitle);
                    // 添加组元素
                    group.add(data.get(i));
                }

            }
        }
        // Stores the last open group. With an empty response nothing is stored and the flattened
        // list is empty.
        if (group.size() > 0) {
            group.get(0).setNum(group.size() - 1);
            groups.put(groupKey(group.get(0)), group);
        }
    }

    private static String groupKey(RIS r) {
        return r.getName() + "\u0001" + r.getCatalog();
    }

    /**
     * 将分层次的的列表结构转换为一维的展示形式
     *
     * @return 一维的数据形式
     */
    private List<RIS> flattenItems() {
        List<RIS> list = new ArrayList<>();
        for (String k : groups.keySet()) {
            List<RIS> group = groups.get(k);
            if (group != null && group.size() != 0) {
                if (group.get(0).isExpand()) {
                    list.addAll(group);
                } else {
                    list.add(group.get(0)); // 仅返回GroupTitle
                }
            }
        }
        return list;
    }

    /**
     * 绑定数据
     *
     * @param holder ViewHolder实例，用于填充数据
     * @param item   待填充的数据Model
     */
    final void bindItem(final RisViewHolder holder, final RIS item) {
        // Holders are recycled, so both layouts get their visibility set on every bind, never just
        // the one being shown.
        if (item.isGroupItem()) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.groupNameView.setText(item.getName());
            // Shows the member count with the unit, e.g. num 3 shows as "3项".
            holder.groupNumView.setText(TextUtils.concat(String.valueOf(item.getNum()), "项"));
            // The arrow turns 90 degrees when expanded and stays at 0 when collapsed.
            holder.expandIcon.setRotation(item.isExpand() ? 90 : 0);
            // 组内数据折叠 / 展开
            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips even when the early return below leaves the shown list
                    // unchanged.
                    item.setExpand(!item.isExpand());
                    List<RIS> list = groups.get(groupKey(item));
                    // The title sits at index 0, so fewer than two entries means there are no
                    // members to insert or remove.
                    if (list == null || list.size() < 2) {
                        return;
                    }
                    if (item.isExpand()) {
                        dataListView.getDataList().addAll(holder.getAdapterPosition(), list.subList(1, list.size()));
                    } else {
                        // RIS does not override equals, so this removes exactly the member
                        // instances stored in the group.
                        dataListView.getDataList().removeAll(list.subList(1, list.size()));
                    }
                    // Refreshes the whole list, because the insert or removal can shift many
                    // positions.
                    dataListView.getListAdapter().notifyDataSetChanged();
                }
            });
        } else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            // When a specimen is present the row reads "name-specimen"; otherwise it shows the
            // name alone.
            if (TextUtils.isEmpty(item.getSpecimen())) {
                holder.nameView.setText(item.getName());
            } else {
                holder.nameView.setText(TextUtils.concat(item.getName(), "-", item.getSpecimen()));
            }
            holder.dateView.setText(item.getRelease_time());

            // 查看详情
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and clicks on a detail row do nothing until one is
                    // set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item.getCatalog(), item.getId());
                    }
                }
            });
        }
    }

    //设置数据项点击监听
    final void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * ListView 数据项 ViewHolder 定义
     */
    static final class RisViewHolder extends RecyclerView.ViewHolder {
        // ViewHolder 变量定义
        private TextView groupNameView;     // 报告名分组
        private TextView groupNumView;      // 报告分组项目数量
        private ImageView expandIcon;       // 分组展开 / 折叠 标识
        private FrameLayout groupLayout;

        private TextView nameView;          // 报告名
        private TextView dateView;          // 报告日期
        private FrameLayout contentLayout;

        // ViewHolder 构造方法
        RisViewHolder(@NonNull View itemView) {
            super(itemView);
            groupLayout = itemView.findViewById(R.id.fl_group);
            groupNameView = itemView.findViewById(R.id.tv_group_name);
            groupNumView = itemView.findViewById(R.id.tv_group_num);
            expandIcon = itemView.findViewById(R.id.iv_expand);

            contentLayout = itemView.findViewById(R.id.fl_content);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }
}
