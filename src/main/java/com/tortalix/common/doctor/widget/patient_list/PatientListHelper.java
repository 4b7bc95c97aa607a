/*
 * Binds patient rows for a RecyclerView adapter that hands view creation and binding to this
 * helper. Each row shows a PatientListItemView and an optional collect toggle that posts add-focus
 * or cancel-focus to the server. A content click is offered to the listener first and otherwise
 * opens the patient info activity through ModuleManager. Adapter positions are read at click time
 * and reported through OnActionListener, so the host can update its own data.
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
import android.widget.ImageView;

import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.R;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.RequestParams;

import org.json.JSONObject;

public class PatientListHelper {
    private Context context;
    private boolean collectEnabled;
    /**
     * May be null; every callback site checks it before use.
     */
    OnActionListener actionListener;
    private ProgressIndicator indicator;

    public PatientListHelper(ProgressIndicator indicator, boolean collectEnabled, OnActionListener actionListener) {
        this.indicator = indicator;
        // This context serves the requests, the GlobalCache lookups and the activity launch.
        this.context = indicator.asContext();
        this.collectEnabled = collectEnabled;
        this.actionListener = actionListener;
    }

    public Holder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.doctor_rv_item_patient, parent, false));
    }

    public void onBindItemViewHolder(Holder holder, PatientInfo info) {
        holder.patientItemView.setData(info);

        // Position is read at click time and passed to both callbacks.
        final Holder finalHolder = holder;
        final PatientInfo finalInfo = info;
        // When collection is disabled, the button's visibility is left as the layout sets it.
        if (collectEnabled) {
            holder.collectButton.setVisibility(View.VISIBLE);
            // A red icon marks rows whose getGzbz flag is true.
            holder.collectButton.setImageResource(finalInfo.getGzbz()
                    ? R.drawable.doctor_ic_collect_red_24dp
                    : R.drawable.doctor_ic_collect_black_24dp);
            holder.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = finalHolder.getAdapterPosition();
                    // NO_POSITION means the holder is no longer bound to an adapter item, so the
                    // click is ignored instead of reporting a stale index.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Object host = GlobalCache.getHost(context);
                    // The endpoint follows the flag at click time: flagged rows cancel focus and
                    // others add it. Neither the flag nor the icon is changed here; only onCollect
                    // is called on success.
                    String path = finalInfo.getGzbz() ? "patient/cancel-focus" : "patient/add-focus";
                    String id = GlobalCache.getLoginUser(context).getId();
                    // Example: host H, doctor id 7, patid 42 and flag false give
                    // H/api/data/patient/add-focus?ysdm=7&patid=42; the body params stay empty.
                    String url = host + "/api/data/" + path + "?ysdm=" + id + "&patid=" + finalInfo.getPatid();

                    HttpRequestManager.post(context, url, new RequestParams(), new DResponseHandler(indicator, true, "正在处理") {
                        @Override
                        protected void onSuccessContentParse(JSONObject contentObject) {
                            if (actionListener != null) {
                                // Reports the position captured before the request, even if the
                                // list changed while the request was in flight.
                                actionListener.onCollect(position);
                            }
                        }
                    });
                }
            });
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = finalHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (actionListener != null) {
                    // A true result consumes the click and skips the default navigation.
                    if (actionListener.onItemClick(position)) {
                        return;
                    }
                }

                Bundle extras = new Bundle();
                extras.putString("patid", finalInfo.getPatid());
                // The patient info screen gets the row's patid under the key "patid".
                ModuleManager.get("/patientinfo/PatientInfoModule").startActivity(context, "/patientinfo/activity/PatientInfoActivity", extras);
            }
        });
    }

    /**
     * Caches the three child views looked up by id from the inflated row layout.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private FrameLayout contentLayout;
        private PatientListItemView patientItemView;
        private ImageView collectButton;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.contentLayout = (FrameLayout) itemView.findViewById(R.id.fl_content);
            this.patientItemView = (PatientListItemView) itemView.findViewById(R.id.v_patient_item);
            this.collectButton = (ImageView) itemView.findViewById(R.id.iv_collect);
        }
    }

    public interface OnActionListener {
        boolean onItemClick(int position);

        void onCollect(int position);
    }

    /**
     * Default no-op listener: onItemClick returns false, so the default navigation still happens.
     */
    public static class OnActionListenerImpl implements OnActionListener {
        @Override
        public boolean onItemClick(int position) {
            return false;
        }

        @Override
        public void onCollect(int position) {

        }
    }
}
