/*
 * Shows a patient's allergy entries as a vertical list, or a text view instead of the list when
 * there are none. The view owns one list that it hands to the adapter once, in initView. After
 * that, setData only refills that same list and tells the adapter to redraw. Each row puts two
 * text fields of a GmxxInfo into the two text views of the row layout.
 */
package com.tortalix.business.patientinfo.widget.basic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientBasicInfo;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/* 过敏信息控件 */
public class AllergyInfoView extends FrameLayout {

    /**
     * The adapter holds this same list object, so it must be changed in place (clear and addAll)
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<PatientBasicInfo.GmxxInfo> allergyList;

    private RecyclerView recyclerView;
    private TextView emptyView;

    private AllergyAdapter allergyAdapter;


    public AllergyInfoView(Context context) {
        super(context);

        allergyList = new ArrayList<>();
        initView(context);
    }

    public AllergyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        allergyList = new ArrayList<>();
        initView(context);
    }

    public AllergyInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        allergyList = new ArrayList<>();
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_allergy_info, this);

        recyclerView = (RecyclerView)findViewById(R.id.rv_allergy_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is given allergyList itself, so every constructor creates the list before
        // calling initView; otherwise the adapter would start with a null list.
        allergyAdapter = new AllergyAdapter(context, allergyList);
        recyclerView.setAdapter(allergyAdapter);

        emptyView = (TextView)findViewById(R.id.tv_empty_allergy);
    }

    public void setData(List<PatientBasicInfo.GmxxInfo> allergyList) {
        // A null list and a list with size 0 are handled alike: the empty text is shown and the
        // RecyclerView is hidden.
        if (allergyList == null || allergyList.size() <= 0) {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            // Clearing and refilling keeps the reference the adapter holds valid;
            // notifyDataSetChanged then redraws every row, since no changed range is tracked.
            this.allergyList.clear();
            this.allergyList.addAll(allergyList);
            allergyAdapter.notifyDataSetChanged();
        }
    }


    /* 过敏信息适配器 */
    final class AllergyAdapter extends SimpleRecyclerViewAdapter<PatientBasicInfo.GmxxInfo, AllergyAdapter.AllergyViewHolder> {

        AllergyAdapter(Context context, List<PatientBasicInfo.GmxxInfo> mDatas) {
            super(context, mDatas);
        }


        @Override
        protected final AllergyViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches the row itself; parent is
            // still passed so the row's layout params are resolved against it.
            return new AllergyViewHolder(layoutInflater.inflate(R.layout.patientinfo_layout_allergy_info_item, parent, false));
        }

        @Override
        protected final void onBindViewHolderData(@NonNull AllergyViewHolder viewHolder, PatientBasicInfo.GmxxInfo gmxxInfo, int position) {
            AllergyViewHolder holder = (AllergyViewHolder) viewHolder;
            // getYpmc fills the drug name view and getGmlx fills the indicator view, one entry per
            // row.
            holder.drugNameView.setText(gmxxInfo.getYpmc());
            holder.indicatorView.setText(gmxxInfo.getGmlx());
        }


        /* 过敏信息条目 */
        final class AllergyViewHolder extends RecyclerView.ViewHolder {

            private TextView drugNameView;
            private TextView indicatorView;

            AllergyViewHolder(View itemView) {
                super(itemView);

                drugNameView = (TextView) itemView.findViewById(R.id.tv_allergic_drugs);
                indicatorView = (TextView) itemView.findViewById(R.id.tv_allergic_indicators);
            }
        }
    }
}
