/*
 * Binds patient rows whose layout has a generate button instead of a collect toggle. Generate
 * clicks go only to the listener's onGenerate. Content clicks go to onItemClick first and
 * otherwise open the patient info activity with the row's patid. Positions are read from the
 * holder at click time.
 */
package com.tortalix.common.doctor.widget.patient_list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.common.doctor.R;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.module.ModuleManager;

public class PatientListHelper2 {
    private Context context;
    /**
     * May be null; in that case generate clicks do nothing and content clicks always navigate.
     */
    private OnActionListener actionListener;

    public PatientListHelper2(Context context, OnActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    public Holder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.doctor_rv_item_patient_2, parent, false));
    }

    public void onBindItemViewHolder(Holder holder, PatientInfo info) {
        holder.patientItemView.setData(info);

        // Position is read at click time and passed to both callbacks.
        final Holder finalHolder = holder;
        final PatientInfo finalInfo = info;

        holder.generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The position is passed unchecked, so it can be RecyclerView.NO_POSITION (-1)
                    // when the holder is no longer bound to an item.
                    actionListener.onGenerate(finalHolder.getAdapterPosition());
                }
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // A true result consumes the click and skips navigation; here too the position
                    // may be NO_POSITION.
                    if (actionListener.onItemClick(finalHolder.getAdapterPosition())) {
                        return;
                    }
                }

                // Uses the PatientInfo captured at bind time, so a rebound holder uses its latest
                // data.
                Bundle extras = new Bundle();
                extras.putString("patid", finalInfo.getPatid());
                ModuleManager.get("/patientinfo/PatientInfoModule").startActivity(context, "/patientinfo/activity/PatientInfoActivity", extras);
            }
        });
    }

    /**
     * Looks up the content frame, item view and generate button by id once per inflated row.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private FrameLayout contentLayout;
        private PatientListItemView patientItemView;
        private TextView generateButton;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.contentLayout = (FrameLayout) itemView.findViewById(R.id.fl_content);
            this.patientItemView = (PatientListItemView) itemView.findViewById(R.id.v_patient_item);
            this.generateButton = (TextView) itemView.findViewById(R.id.tv_generate);
        }
    }

    public interface OnActionListener {
        boolean onItemClick(int position);

        void onGenerate(int position);
    }

    /**
     * Default listener that ignores generate clicks and returns false from onItemClick, so the
     * default navigation runs.
     */
    public static class OnActionListenerImpl implements OnActionListener {
        @Override
        public boolean onItemClick(int position) {
            return false;
        }

        @Override
        public void onGenerate(int position) {

        }
    }
}
