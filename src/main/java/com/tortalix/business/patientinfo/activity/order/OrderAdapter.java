/*
 * Binds Order rows into a shared view holder and prepares server lists for both order screens.
 * mergeGroups runs on parsed data first, so bindItem sees one row per group with the member
 * contents joined. bindItem then shows each row either as a date header or as a content row, and
 * sends taps on content rows to the single OnItemClickListener.
 */
package com.tortalix.business.patientinfo.activity.order;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.Order;
import com.tortalix.lib.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class OrderAdapter {

    /**
     * Read when a click happens, not at bind time, so a listener set after binding still receives
     * taps.
     */
    OnItemClickListener listener;

    static final class OrderViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout titleLayout;
        private TextView titleDate;
        private TextView titleDays;

        private LinearLayoutCompat contentLayout;
        private TextView timeView;
        private TextView contentView;
        private View groupIndicator;
        private TextView doctorView;
        private TextView stateView;

        OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.fl_title);
            titleDate = itemView.findViewById(R.id.tv_title_date);
            titleDays = itemView.findViewById(R.id.tv_title_zyts);
            contentLayout = itemView.findViewById(R.id.ll_content);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            groupIndicator = itemView.findViewById(R.id.v_group_indicator);
            doctorView = itemView.findViewById(R.id.tv_doctor);
            stateView = itemView.findViewById(R.id.tv_state);
        }
    }

    /**
     * Rows whose creator is exactly AUTO_CREATE become date headers, showing the start date as
     * MM-dd and the content in the days view, with the content layout hidden. When longOrder is
     * true, the time reads MM-dd, then a line break, then HH:mm.
     */
    void bindItem(OrderViewHolder orderViewHolder, Order order, boolean longOrder) {
        Date startTime = parseDate(order.getStart_time());
        if (TextUtils.equals(order.getCreator(), "AUTO_CREATE")) {
            orderViewHolder.titleLayout.setVisibility(View.VISIBLE);
            orderViewHolder.contentLayout.setVisibility(View.GONE);

            orderViewHolder.titleDate.setText(DateUtil.dateFormat(startTime, "MM-dd"));
            orderViewHolder.titleDays.setText(order.getContent());
        } else {
            orderViewHolder.titleLayout.setVisibility(View.GONE);
            orderViewHolder.contentLayout.setVisibility(View.VISIBLE);

            String time = DateUtil.dateFormat(startTime, "HH:mm");
            if (longOrder) {
                time = DateUtil.dateFormat(startTime, "MM-dd") + "\n" + time;
            }
            orderViewHolder.timeView.setText(time);
            orderViewHolder.contentView.setText(order.getContent());

            // The indicator shows only when mergeGroups folded other rows into this one.
            orderViewHolder.groupIndicator.setVisibility(order.isHasGroup() ? View.VISIBLE : View.GONE);

            orderViewHolder.doctorView.setText(order.getCreator());
            orderViewHolder.stateView.setText(order.getState_name());

            //设置点击监听
            final String groupId = order.getGroup_id();
            orderViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(groupId);
                    }
                }
            });
        }
    }

    /**
     * Strips the /Date( and )/ wrapper, then the last five characters, so
     * /Date(1500000000000+0800)/ becomes 1500000000000 ms. Null input, or fewer than five
     * characters left, gives null. A non-numeric remainder makes Long.parseLong throw.
     */
    private static Date parseDate(String content) {
        if (content == null) {
            return null;
        }
        String temp = content.replace("/Date(", "").replace(")/", "");
        if (temp.length() < 5) {
            return null;
        }
        temp = temp.substring(0, temp.length() - 5);
        return new Date(Long.parseLong(temp));
    }

    @NonNull
    static List<Order> mergeGroups(List<Order> orders) {
        List<Order> results = new ArrayList<>();
        if (orders == null) {
            return results;
        }
        for (Order order : orders) {
            if (order.getGroup_pos() == 2 || order.getGroup_pos() == 3) {
                if (results.size() > 0) {
                    Order last = results.get(results.size() - 1);
                    last.setContent(last.getContent() + "\n" + order.getContent());
                    last.setHasGroup(true);
                    continue;
                }
            }
            results.add(order);
        }
        return results;
    }

    interface OnItemClickListener {
        void onItemClick(String groupId);
    }

    final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
