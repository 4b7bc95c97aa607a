/*
 * Shows the all-reports lab list for the current patient in a lazily loaded fragment. Like
 * AllLISListActivity, it uses LISGroupAdapter for parsing, binding and taps. The patient comes
 * from the public patientSession field, which onGenerateRequestUrl reads on every request, so the
 * host must set it before a load is wanted.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LIS;
import com.tortalix.common.base.LazyLoadListFragment;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.envrionment.GlobalCache;

import java.util.List;

import org.json.JSONObject;

public class FragmentLIS extends LazyLoadListFragment {
    private LISGroupAdapter adapter;
    /**
     * Public so the host can set it. If it is null or its patient is unable(),
     * onGenerateRequestUrl returns null instead of a URL.
     */
    public PatientInfoProvider patientSession;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object item) {
        LISGroupAdapter.LISGroupViewHolder vh = (LISGroupAdapter.LISGroupViewHolder) holder;
        LIS bean = (LIS) item;
        adapter.bindItem(vh, bean);
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        // The HTTP client is given to the list here, through setHttpClient, rather than through
        // setLoadOptions as the activities do.
        v_data_list.setHttpClient(new DoctorHttpClient());
    }

    @Override
    protected String onGenerateRequestUrl() {
        // Checked in this order so getPatientInfo is never called on a null session. In either
        // case no patid is read.
        if (patientSession == null || patientSession.getPatientInfo().unable()) {
            return null;
        }
        return GlobalCache.getHost(getActivity()) + "/api/data/clis/all-report" + "?patid=" + patientSession.getPatientInfo().getPatid();
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Created after super.onInitView so that v_data_list exists when the adapter receives it.
        adapter = new LISGroupAdapter(v_data_list);

        // set item click listener
        adapter.setOnItemClickListener(new LISGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String catalog, String name, String date) {
                Intent intent = new Intent(getActivity(), LISDetailActivity.class);
                // patid is read from the session when the row is tapped, so it is the patient
                // current at that moment, not when the list loaded.
                intent.putExtra("patid", patientSession.getPatientInfo().getPatid());
                intent.putExtra("catalog", catalog);
                intent.putExtra("name", name);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
    }

    @Override
    protected List<LIS> onJsonParse(JSONObject response) {
        // The adapter must already exist here, and onInitView creates it, so parsing depends on
        // the view being set up first.
        return adapter.parseItems(response);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.patientinfo_rvitem_lis, parent, false);
        return new LISGroupAdapter.LISGroupViewHolder(view);
    }
}
