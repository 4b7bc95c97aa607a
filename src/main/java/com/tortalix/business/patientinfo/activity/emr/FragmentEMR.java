/*
 * Shows a patient's medical-record categories as a lazily loaded list and routes taps on each
 * category to the right screen. The list base class asks onGenerateRequestUrl for the container
 * endpoint, passes the response through onJsonParse, and binds each EMRCategory via
 * onCreateItemViewHolder and onBindItemViewHolder. patientContext must be set from outside before
 * a URL can be built, and it is read again on every click. Depending on the category's writeable
 * flag and record count, a tap opens the notes list, fetches and opens a single record, or does
 * nothing.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EMR;
import com.tortalix.business.patientinfo.model.EMRCategory;
import com.tortalix.common.base.LazyLoadListFragment;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

public class FragmentEMR extends LazyLoadListFragment {

    /**
     * Supplies the patient id. It stays null until the host assigns it, and while it is null no
     * request URL is produced.
     */
    public PatientInfoProvider patientContext;

    /**
     * Holds the title view of a category row, looked up once per inflated row.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv);
        }
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        // Sets DoctorHttpClient on the data list so its requests use that client. This runs after
        // the base arguments are initialised.
        v_data_list.setHttpClient(new DoctorHttpClient());
    }

    @Override
    protected String onGenerateRequestUrl() {
        // Returns null while no patient is attached or when the patient info reports unable(), so
        // no container URL is built in either case.
        if (patientContext == null || patientContext.getPatientInfo().unable()) return null;
        return GlobalCache.getHost(getActivity()) + "/api/data/cemr/container?patid=" + patientContext.getPatientInfo().getPatid();
    }

    @Override
    protected List<EMRCategory> onJsonParse(JSONObject jo) {
        // Reads the array under the "data" key of the response into category objects.
        return JSON.parseArray(jo, "data", EMRCategory.class);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View itemView = layoutInflater.inflate(R.layout.patientinfo_rvitem_emr_category, viewGroup, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object data) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        final EMRCategory category = (EMRCategory) data;
        // Shows the title and count together. For example, a title "Admission" with num 3 renders
        // as "Admission(3)".
        viewHolder.titleView.setText(TextUtils.concat(category.getTitle(), "(", category.getNum() + ")"));
        // 分类id
        final String categoryId = category.getId();
        final String categoryName = category.getTitle();
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writeable categories always go to the notes list with the new-note button
                // enabled, whatever their count.
                if (category.isWriteable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("patid", patientContext.getPatientInfo().getPatid());
                    bundle.putString("categoryId", categoryId);
                    bundle.putString("categoryName", categoryName);
                    bundle.putBoolean("isShowNewButton", true);
                    ModuleManager.get("/patientinfo/PatientInfoModule").startActivity(getActivity(), "/patientinfo/activity/ProgressNotesListActivity", bundle);
                } else if (category.getNum() == 1) {
                    final String patid = patientContext.getPatientInfo().getPatid();
                    String url = GlobalCache.getHost(getActivity()) + "/api/data/cemr/page-list?patid=" + patid + "&container=" + categoryId + "&type=0&ysdm="
                            + GlobalCache.getLoginUser(getActivity()).getId() + "&index=0&size=20";
                    HttpRequestManager.get(getContext(), url, new DResponseHandler(FragmentEMR.this, false, "") {
                        @Override
                        protected void onSuccessContentParse(JSONObject data) {
                            List<EMR> emrs = JSON.parseArray(data, "data", EMR.class);
                            if (emrs.size() > 0) {
                                Intent intent = new Intent(getActivity(), EMRContentActivity.class);
                                intent.putExtra("patid", patid);
                                intent.putExtra("id", emrs.get(0).getId());
                                intent.putExtra("title", emrs.get(0).getTitle());
                                startActivity(intent);
                            }
                        }
                    });
                } else if (category.getNum() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("patid", patientContext.getPatientInfo().getPatid());
                    bundle.putString("categoryId", categoryId);
                    bundle.putString("categoryName", categoryName);
                    ModuleManager.get("/patientinfo/PatientInfoModule").startActivity(getActivity(), "/patientinfo/activity/ProgressNotesListActivity", bundle);
                }
            }
        });
    }
}
