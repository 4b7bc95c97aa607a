/*
 * Shows the selected day's medical records for the current patient as a list, and collapses the
 * list to four rows with an expand/collapse label when there are more than four. update(Calendar)
 * reads the provider without a null check, so setDataShareBus must be called first. The hosting
 * context must implement ProgressIndicator, because it is cast to that type for the request. Three
 * lists share the state: emrList is what the adapter shows, allEmrs holds every record and
 * previewEmrs the first four. The response handler and the toggle refill emrList from the other
 * two and then notify the adapter; tapping a row opens the record's content screen.
 */
package com.tortalix.business.patientinfo.widget.overview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.activity.emr.EMRContentActivity;
import com.tortalix.business.patientinfo.model.EMR;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class EMRView extends LinearLayoutCompat {
    /**
     * Passed to the adapter at construction and afterwards only cleared and refilled, never
     * reassigned.
     */
    List<EMR> emrList = new ArrayList<>();
    /**
     * allEmrs and previewEmrs are filled only when a response has more than four records;
     * otherwise both stay empty.
     */
    List<EMR> allEmrs = new ArrayList<>();
    List<EMR> previewEmrs = new ArrayList<>();
    EMRView.EMRAdapter adapter;

    TextView bottomText;
    TextView emptyText;

    PatientInfoProvider dataShareBus;

    public EMRView(Context context) {
        super(context);
        initView(context);
    }

    public EMRView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EMRView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this view as the parent, so the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_overview_emr, this);

        RecyclerView recyclerView = findViewById(R.id.rv_emr_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter = new EMRView.EMRAdapter(context, emrList));

        bottomText = findViewById(R.id.tv_list_bottom);
        emptyText = findViewById(R.id.tv_emr_empty);
        emptyText.setText(String.format("<%s>","无"));

        // The toggle reads its state from the adapter's current count: more than four rows means
        // expanded, so it collapses. Example with 7 records: the list starts at 4 rows with the
        // label "(3)". A tap finds 4, which is not more than 4, so it shows all 7. The next tap
        // finds 7, so it goes back to 4. The label is only visible when there are more than four
        // records, so expanding always adds rows.
        bottomText.setOnClickListener((v) -> {
            if (adapter.getItemCount() > 4) {
                bottomText.setText(TextUtils.concat(String.format("%s", "展开"),"(", String.valueOf(allEmrs.size() - previewEmrs.size()), ")"));
                emrList.clear();
                emrList.addAll(previewEmrs);
            } else {
                bottomText.setText(String.format("%s", "收起"));
                emrList.clear();
                emrList.addAll(allEmrs);
            }
            adapter.notifyDataSetChanged();
        });

    }

    /**
     * Requests the records for one yyyy-MM-dd date, using the patient id from the provider.
     */
    void update(Calendar calendar) {
        String date = DateUtil.dateFormat(calendar, "yyyy-MM-dd");
        String url = GlobalCache.getHost(getContext()) + "/api/data/cemr/date-model?patid="
                + dataShareBus.getPatientInfo().getPatid() + "&date=" + date;
        HttpRequestManager.get(getContext(), url, new DResponseHandler((ProgressIndicator) getContext(), true, "正在加载") {
            @Override
            protected final void onSuccessContentParse(JSONObject object) {
                List<EMR> list = JSON.parseArray(object, "data", EMR.class);
                // All three lists are cleared first so records from a previously selected date
                // never remain.
                allEmrs.clear();
                previewEmrs.clear();
                emrList.clear();
                // With no records, the empty label replaces the list and the toggle is hidden.
                if (list.size() == 0) {
                    adapter.notifyDataSetChanged();
                    bottomText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                // Four or fewer records are shown directly; no toggle is needed, so the preview
                // lists stay empty.
                if (list.size() <= 4) {
                    emrList.addAll(list);
                    adapter.notifyDataSetChanged();
                    bottomText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    return;
                }
                // 超过4条时先只显示前4条，可展开查看全部
                allEmrs.addAll(list);
                // Copies the first four elements into previewEmrs; the list starts in the
                // collapsed state.
                previewEmrs.addAll(list.subList(0, 4));
                emrList.addAll(previewEmrs);
                adapter.notifyDataSetChanged();
                bottomText.setVisibility(View.VISIBLE);
                // The count in brackets is the number of hidden records; for example, 6 records
                // give 6 - 4 = 2.
                bottomText.setText(TextUtils.concat("展开", "(", String.valueOf(allEmrs.size() - previewEmrs.size()), ")"));
                emptyText.setVisibility(View.GONE);
            }
        });
    }

    void setDataShareBus(PatientInfoProvider dataShareBus) {
        this.dataShareBus = dataShareBus;
    }

    final class EMRAdapter extends SimpleRecyclerViewAdapter {

        EMRAdapter(Context context, List<EMR> data) {
            super(context, data);
        }

        @Override
        protected final RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
            return new EMRItemHolder(inflater.inflate(R.layout.patientinfo_rvitem_overview_emr, parent, false));
        }

        @Override
        protected final void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object data, int position) {
            EMRItemHolder emrHolder = (EMRItemHolder) holder;
            // The row is read from the adapter's list by position; the data parameter is not used.
            EMR emr = (EMR) list.get(position);
            emrHolder.titleText.setText(emr.getTitle());
            emrHolder.doctorText.setText(emr.getCreator());

            // Id and title are copied into finals so the click listener opens this row's record,
            // even after the holder is rebound to another row.
            final String emrId = emr.getId();
            final String title = emr.getTitle();
            emrHolder.contentLayout.setOnClickListener((v) -> {
                // A record is only opened when a provider is set and unable() is false for its
                // patient.
                if (dataShareBus != null && !dataShareBus.getPatientInfo().unable()) {
                    Intent intent = new Intent(EMRView.this.getContext(), EMRContentActivity.class);
                    intent.putExtra("patid", dataShareBus.getPatientInfo().getPatid());
                    intent.putExtra("id", emrId);
                    intent.putExtra("title", title);
                    EMRView.this.getContext().startActivity(intent);
                }
            });
        }

        final class EMRItemHolder extends RecyclerView.ViewHolder {

            private FrameLayout contentLayout;
            private TextView titleText;
            private TextView doctorText;

            EMRItemHolder(@NonNull View itemView) {
                super(itemView);

                contentLayout = itemView.findViewById(R.id.fl_content);
                titleText = itemView.findViewById(R.id.tv_title);
                doctorText = itemView.findViewById(R.id.tv_doctor);
            }
        }
    }


}
