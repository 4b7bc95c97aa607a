/*
 * Shows one patient's order list in a lazily loaded fragment, filtered by the type bar, and opens
 * OrderContentActivity when a row is tapped. The host supplies patientInfo, and the list callback
 * reads it together with the bar's current type to build each request URL. Parsed rows pass
 * through OrderAdapter.mergeGroups before binding. Changing the type refreshes the list, and the
 * first load waits until the fragment becomes visible.
 */
package com.tortalix.business.patientinfo.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.Order;
import com.tortalix.business.patientinfo.widget.order.ScrollTopBottomView;
import com.tortalix.business.patientinfo.widget.order.TypeSelectBar;
import com.tortalix.common.base.LazyLoadFragment;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.widget.DataListView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

public class FragmentOrder extends LazyLoadFragment {
    /**
     * Set by the host. While it is null, or its patient reports unable(), no request URL is
     * produced.
     */
    public PatientInfoProvider patientInfo;

    private TypeSelectBar typeSelectBar;

    private DataListView<Order, OrderAdapter.OrderViewHolder> orderList;

    private OrderAdapter orderAdapter;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_fragment_order;
    }

    @Override
    protected void initView(View view) {
        orderAdapter = new OrderAdapter();
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String groupId) {
                Intent intent = new Intent(getActivity(), OrderContentActivity.class);
                intent.putExtra("patid", patientInfo.getPatientInfo().getPatid());
                intent.putExtra("brzt", patientInfo.getPatientInfo().getBrzt());
                // Index 0 of the bar's type sends lsbz=1 and any other index sends 0. This matches
                // onGenerateRequestUrl, so the detail screen queries the same list type.
                intent.putExtra("lsbz", typeSelectBar.getCurrentType()[0] == 0 ? 1 : 0);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
            }
        });
        typeSelectBar = view.findViewById(R.id.v_type_select);
        orderList = view.findViewById(R.id.v_data_list);

        typeSelectBar.setTypeSelectListener(new TypeSelectBar.TypeSelectListener() {
            @Override
            public void onTypeSelected() {
                // The URL is rebuilt from the selected type, so every type change must refresh the
                // list.
                orderList.doRefresh();
            }
        });
        orderList.setLoadOptions(20, true, new DoctorHttpClient());
        orderList.setCallback(new DataListView.Callback() {
            @Override
            public Object onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new OrderAdapter.OrderViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_order, parent, false));
            }

            @Override
            public void onBindItemViewHolder(Object holder, Object o) {
                OrderAdapter.OrderViewHolder orderViewHolder = (OrderAdapter.OrderViewHolder) holder;
                Order order = (Order) o;
                // Rows are always bound with longOrder false here, so only HH:mm is shown.
                orderAdapter.bindItem(orderViewHolder, order, false);
            }

            @Override
            public String onGenerateRequestUrl() {
                // Example: type {0, 2} with patid P and brzt 1 gives host +
                // /api/data/corder/list?patid=P&lsbz=1&yzlx=2&brzt=1.
                if (patientInfo != null && !patientInfo.getPatientInfo().unable()) {
                    int[] currentType = typeSelectBar.getCurrentType();
                    return GlobalCache.getHost(getActivity()) + "/api/data/corder/list?patid=" + patientInfo.getPatientInfo().getPatid()
                            + "&lsbz=" + (currentType[0] == 0 ? 1 : 0)
                            + "&yzlx=" + currentType[1]
                            + "&brzt=" + patientInfo.getPatientInfo().getBrzt();
                }
                return null;
            }

            @Override
            public List<Order> onJsonParse(JSONObject rootJson) {
                List<Order> items = JSON.parseArray(rootJson, "data", Order.class);
                // Follow-up rows of a group are folded into their leading row, so the list can
                // hold fewer items than the server's array.
                return orderAdapter.mergeGroups(items);
            }
        });

        ScrollTopBottomView scrollTopBottomView = view.findViewById(R.id.iv_top_bottom);
        scrollTopBottomView.setUpWithRecyclerView(orderList.getRecyclerView());

    }

    @Override
    protected void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Writes the bar's fields directly instead of going through its listener, so no
            // refresh is triggered. It needs typeSelectBar to have been found in initView already.
            if (arguments.getBoolean("showLongOrder")) {
                // select the long-term order type
                TypeSelectBar selectBar = this.typeSelectBar;
                selectBar.type = 1;
                selectBar.tempTab.setSelected(false);
                selectBar.longTab.setSelected(true);
            }
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Loads only the first time the fragment becomes visible. Later visibility changes keep
        // the loaded data.
        if (!orderList.hasLoadData() && isVisible) {
            orderList.doRefresh();
        }
    }

}
