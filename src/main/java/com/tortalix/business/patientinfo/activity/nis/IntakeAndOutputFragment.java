/*
 * On first becoming visible, fetches a patient's body-sign records over HTTP and shows each record
 * as one column of a horizontally scrolling list. initArguments reads the patient id, and initView
 * builds the RecyclerView with an adapter that shares the signs list. onFragmentVisibleChange
 * refills that list from the response, pads it with blank records up to seven, refreshes the
 * adapter and scrolls to the last column. NisSignAdapter flattens each NISSign into an ordered
 * list of strings for a SignItemView.
 */
package com.tortalix.business.patientinfo.activity.nis;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.NISSign;
import com.tortalix.business.patientinfo.widget.nis.sign.SignItemView;
import com.tortalix.business.patientinfo.widget.nis.sign.SignLayoutUtil;
import com.tortalix.common.base.LazyLoadFragment;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.DeviceUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 出入量
 */

public class IntakeAndOutputFragment extends LazyLoadFragment {
    RecyclerView recyclerView;
    NisSignAdapter adapter;
    /**
     * Set only inside the success callback, so a failed or unfinished request is sent again the
     * next time the fragment becomes visible.
     */
    boolean loaded = false;
    /**
     * The adapter holds this same list instance, so clearing and refilling it and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    List<NISSign> signs = new ArrayList<>();
    private String patientId;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_fragment_intake_out_put;
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_sign_list);
        // Horizontal and not reversed, so the records appear as columns from left to right in list
        // order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new NisSignAdapter(getActivity(), signs);
        recyclerView.setAdapter(adapter);
        if (DeviceUtil.isWaterDrop(getActivity())) {
            LinearLayoutCompat layoutCompat = rootView.findViewById(R.id.ll_content);
            layoutCompat.setPadding(DeviceUtil.getStatusBarHeight(getActivity()), 0, 0, 0);
        }
    }

    @Override
    protected void initArguments() {
        // Without arguments patientId stays null and the request is still sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientId = bundle.getString("patid");
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Requests only when the fragment becomes visible and no load has succeeded yet.
        if (isVisible && !loaded) {
            String url = GlobalCache.getHost(getActivity()) + "/api/data/cnursing/body-signs?patid=" + patientId;
            HttpRequestManager.get(getActivity(), url, new DResponseHandler(this, true, "正在加载") {

                @Override
                protected final void onSuccessContentParse(JSONObject data) {
                    List<NISSign> signList = JSON.parseArray(data, "data", NISSign.class);
                    signs.clear();
                    signs.addAll(signList);
                    // The size is read once before the loop because each add grows signs; for
                    // example 3 records give 7 - 3 = 4 blank NISSign objects and 7 columns in all,
                    // while 9 records add none.
                    int size = signs.size();
                    for (int i = 0; i < 7 - size; i++) {
                        signs.add(new NISSign());
                    }
                    adapter.notifyDataSetChanged();
                    loaded = true;
                    // Posted to the UI thread to run 240 ms after the refreshed data reaches the
                    // adapter, then jumps to the last column.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against scrolling to position -1 when the list is empty.
                            if (adapter.getItemCount() == 0) {
                                return;
                            }
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }, 240);
                }
            });
        }
    }

    /**
     * Renders the shared signs list; items arrive as Object and are cast to NISSign.
     */
    final class NisSignAdapter extends SimpleRecyclerViewAdapter {
        NisSignAdapter(Context context, List<NISSign> datas) {
            super(context, datas);
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new SignViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_nis_sign, parent, false));
        }

        @Override
        protected final void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object data, int position) {
            SignViewHolder signViewHolder = (SignViewHolder) holder;
            NISSign sign = (NISSign) data;
            List<String> items = new ArrayList<>();
            if (sign != null) {
                items.add(sign.getDate());
                items.add(sign.getZyts() == 0 ? "" : String.valueOf(sign.getZyts()));
                items.add(SignLayoutUtil.removeDashSegments(sign.getShts()));
                List<NISSign.Other> others = sign.getOther();
                if (others != null && others.size() != 0) {
                    // The calls below take value indexes 2, 3, 12, 13, 14, 1, 0, then 4 through
                    // 10, in that order; index 11 is not requested.
                    List<String> values = SignLayoutUtil.toStringValues(others);
                    // column order of the sign grid
                    SignLayoutUtil.addValueOrEmpty(values, 2, items);
                    SignLayoutUtil.addValueOrEmpty(values, 3, items);
                    SignLayoutUtil.addValueOrEmpty(values, 12, items);
                    SignLayoutUtil.addValueOrEmpty(values, 13, items);
                    SignLayoutUtil.addValueOrEmpty(values, 14, items);
                    SignLayoutUtil.addValueOrEmpty(values, 1, items);
                    SignLayoutUtil.addValueOrEmpty(values, 0, items);
                    SignLayoutUtil.addValueOrEmpty(values, 4, items);
                    SignLayoutUtil.addValueOrEmpty(values, 5, items);
                    SignLayoutUtil.addValueOrEmpty(values, 6, items);
                    SignLayoutUtil.addValueOrEmpty(values, 7, items);
                    SignLayoutUtil.addValueOrEmpty(values, 8, items);
                    SignLayoutUtil.addValueOrEmpty(values, 9, items);
                    SignLayoutUtil.addValueOrEmpty(values, 10, items);
                }
            }
            // The list is passed even when sign is null, in which case it is empty.
            signViewHolder.signItemView.setData(items);
        }

        /**
         * Looks up the SignItemView once per inflated row so binding can reuse it.
         */
        final class SignViewHolder extends RecyclerView.ViewHolder {
            private SignItemView signItemView;

            SignViewHolder(@NonNull View itemView) {
                super(itemView);
                signItemView = itemView.findViewById(R.id.v_sign_item);
            }
        }
    }

    private SignLayoutUtil signFormatter = new SignLayoutUtil();
}
