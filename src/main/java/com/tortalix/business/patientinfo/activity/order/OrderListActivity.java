/*
 * Lists a patient's orders for a date passed in the intent. A two-tab bar sets the lsbz flag, and
 * a title bar picks the endpoint and the yzlx filter. Each tab or type change calls doRefresh,
 * which rebuilds the URL from the current state, parses the data and merges groups through
 * OrderAdapter, then binds the rows. Tapping a row opens OrderContentActivity with the same
 * patient, state and lsbz. The first load starts from initData once the intent values pass the
 * check.
 */
package com.tortalix.business.patientinfo.activity.order;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.Order;
import com.tortalix.business.patientinfo.widget.order.OrderTitleBar;
import com.tortalix.business.patientinfo.widget.order.ScrollTopBottomView;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.util.WaterMarkHelper;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.widget.DataListView;
import com.tortalix.common.widget.WaterMarkView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class OrderListActivity extends BaseActivity {

    /**
     * Indexed by titleBar.getCurrentType()[0], so that value must be 0 or 1. Index 0 is the
     * date-list endpoint.
     */
    private static final String[] urlPaths = new String[]{
            "/api/data/corder/date-list",
            "/api/data/corder/list",
    };

    /**
     * Tabs are added in this order: position 0 sends lsbz=1 and position 1 sends lsbz=0.
     */
    private static final String[] tabTitles = new String[]{
            "临时",
            "长期",
    };

    private String patientId;

    private int patientState;

    private String date;

    private TabLayout tabLayout;
    private OrderTitleBar titleBar;

    private DataListView<Order, OrderAdapter.OrderViewHolder> orderList;

    private OrderAdapter orderAdapter;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_order_list;
    }

    @Override
    protected void initView() {
        orderAdapter = new OrderAdapter();
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String groupId) {
                Intent intent = new Intent(activity, OrderContentActivity.class);
                intent.putExtra("patid", patientId);
                intent.putExtra("brzt", patientState);
                // Computed the same way as in onGenerateRequestUrl, so the detail screen queries
                // the kind of list the row came from.
                intent.putExtra("lsbz", tabLayout.getSelectedTabPosition() == 0 ? 1 : 0);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
            }
        });

        titleBar = findViewById(R.id.v_title_bar);
        titleBar.setTypeSelectListener(new OrderTitleBar.OnTypeSelectListener() {
            @Override
            public void onTypeSelected() {
                orderList.doRefresh();
            }
        });
        tabLayout = findViewById(R.id.v_tab);
        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Only selecting a different tab reloads. Tapping the current tab again does nothing.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                orderList.doRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        WaterMarkHelper.enable(this, (WaterMarkView) findViewById(R.id.v_watermark));

        orderList = findViewById(R.id.v_data_list);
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
                // Type 0, the date-list endpoint, shows MM-dd above the time. Other types show
                // HH:mm only.
                if (titleBar.getCurrentType()[0] == 0) {
                    orderAdapter.bindItem(orderViewHolder, order, true);
                } else {
                    orderAdapter.bindItem(orderViewHolder, order, false);
                }
            }

            @Override
            public String onGenerateRequestUrl() {
                // Example: type {0, 3} on tab 1 with patid P, date D and brzt 2 gives host +
                // /api/data/corder/date-list?patid=P&date=D&brzt=2&lsbz=0&yzlx=3.
                return GlobalCache.getHost(activity)
                        + urlPaths[titleBar.getCurrentType()[0]]
                        + "?patid=" + patientId
                        + "&date=" + date
                        + "&brzt=" + patientState
                        + "&lsbz=" + (tabLayout.getSelectedTabPosition() == 0 ? 1 : 0)
                        + "&yzlx=" + titleBar.getCurrentType()[1];
            }

            @Override
            public List<Order> onJsonParse(JSONObject rootJson) {
                List<Order> items = JSON.parseArray(rootJson, "data", Order.class);
                return orderAdapter.mergeGroups(items);
            }
        });

        ScrollTopBottomView scrollTopBottomView = findViewById(R.id.iv_top_bottom);
        scrollTopBottomView.setUpWithRecyclerView(orderList.getRecyclerView());


    }

    @SneakyThrows
    @Override
    protected void initData() {

        patientId = getIntent().getStringExtra("patid");
        patientState = getIntent().getIntExtra("brzt", -1);
        date = getIntent().getStringExtra("date");
        // A missing patid or date, or an absent brzt (read as -1), throws IntentDataException
        // instead of loading. Otherwise this doRefresh is the screen's first load.
        if (TextUtils.isEmpty(patientId) || patientState == -1 || TextUtils.isEmpty(date)) {
            throw new IntentDataException();
        } else {
            orderList.doRefresh();
        }
    }
}
