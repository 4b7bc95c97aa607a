/*
 * Shows one tab of patients. It lazily loads from the service path passed in its arguments,
 * filtered by the selected department and ward and the logged-in user, and parses the response's
 * "data" array into PatientInfo items. Row views are built and bound by PatientListHelper. Its
 * follow callback changes the local list and then asks the host PatientListActivity to refresh
 * every tab.
 */
package com.tortalix.business.deptspatient.activity.patient_list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tortalix.common.base.LazyLoadListFragment;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.doctor.widget.patient_list.PatientListHelper;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

// 列表按所选科室病区加载

public class FragmentPatientList extends LazyLoadListFragment<PatientInfo, RecyclerView.ViewHolder> {

    private PatientListHelper helper;

    private String service;
    private boolean collectMode;

    @Override
    protected void initArguments() {
        super.initArguments();
        // Installs the doctor HTTP client on the list view before any load runs, so every request
        // for this tab goes through it.
        v_data_list.setHttpClient(new DoctorHttpClient());
    }

    @Override
    protected void onInitArguments(@NonNull Bundle arguments) {
        // isCollect is true only for the followed-patients tab. In that tab an unfollowed patient
        // is removed from the list instead of being marked.
        collectMode = arguments.getBoolean("isCollect", false);
        service = arguments.getString("service");
        helper = new PatientListHelper(this, true, new PatientListHelper.OnActionListenerImpl() {
            @Override
            public void onCollect(int listViewRow) {
                // List rows are offset by one from data indices, so row 3 maps to item 2. Row 0
                // gives -1 and is ignored by the bounds check below.
                int dataPosition = listViewRow - 1;
                PatientListActivity activity = (PatientListActivity) getActivity();
                if (activity == null
                        || dataPosition < 0 || dataPosition > v_data_list.getDataList().size() - 1) {
                    return;
                }
                // The branch depends on the item's current gzbz flag. When it is true, the item is
                // unfollowed: it is removed in collect mode, or its flag is cleared otherwise.
                if (v_data_list.getDataList().get(dataPosition).getGzbz()) {
                    showShortToast("取消关注成功");
                    if (collectMode) {
                        v_data_list.getDataList().remove(dataPosition);
                    } else {
                        v_data_list.getDataList().get(dataPosition).setGzbz(false);
                    }
                    v_data_list.getListAdapter().notifyDataSetChanged();
                } else {
                    showShortToast("关注成功");
                    // When following in collect mode, nothing changes locally, because the new
                    // item only appears after the refresh.
                    if (!collectMode) {
                        v_data_list.getDataList().get(dataPosition).setGzbz(true);
                        v_data_list.getListAdapter().notifyDataSetChanged();
                    }
                }
                // Passes false, so the other tabs reload less eagerly than after a ward change,
                // which passes true.
                activity.refreshFragments(false);
            }
        });
    }

    @Override
    protected String onGenerateRequestUrl() {
        // Returns null when no service is given. Otherwise it builds, for example, host +
        // "/api/data/cpatient/dr-treat?ksdm=101&bqdm=5&ysdm=" + user id.
        return TextUtils.isEmpty(service) ? null
                : GlobalCache.getHost(getActivity()) + "/api/data/" + service +
                "?ksdm=" + GlobalCache.getSelectDeptWard(getActivity()).getKsdm() +
                "&bqdm=" + GlobalCache.getSelectDeptWard(getActivity()).getBqdm() +
                "&ysdm=" + GlobalCache.getLoginUser(getActivity()).getId();
    }

    @Override
    protected List<PatientInfo> onJsonParse(JSONObject data) {
        // Reads the array under the "data" key of the response object.
        return JSON.parseArray(data, "data", PatientInfo.class);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return helper.onCreateItemViewHolder(inflater, parent);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, PatientInfo item) {
        PatientListHelper.Holder holder = (PatientListHelper.Holder) itemViewHolder;
        helper.onBindItemViewHolder(holder, item);
    }

}
