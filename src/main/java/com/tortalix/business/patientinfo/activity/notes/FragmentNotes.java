/*
 * Shows all notes of the current patient as a lazily loaded list. The request URL is built from
 * the patient in patientInfoProvider and the logged-in user, and the "data" array of the response
 * becomes Notes rows. Each row shows the date and counts of handwriting, text, photos, recordings
 * and videos; tapping it opens the notes activity of the notes module for that date with request
 * code 5001, and its delete button posts a delete request and removes the row once the server
 * confirms.
 */
package com.tortalix.business.patientinfo.activity.notes;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.Notes;
import com.tortalix.common.base.LazyLoadListFragment;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

/**
 * 病人全部笔记
 */
public class FragmentNotes extends LazyLoadListFragment {
    /**
     * Assigned from outside; the URL builder and both click handlers read the current patient
     * through it.
     */
    public PatientInfoProvider patientInfoProvider;

    @Override
    protected void initArguments() {
        super.initArguments();
        // Sets the HTTP client on the list view before any load is started.
        v_data_list.setHttpClient(new DoctorHttpClient());
    }

    @Override
    protected String onGenerateRequestUrl() {
        // Returns null instead of a URL when no provider is set or the patient reports unable().
        if (patientInfoProvider != null && !patientInfoProvider.getPatientInfo().unable()) {
            return GlobalCache.getHost(getActivity()) + "/api/data/cdailyrecord/all?patid=" + patientInfoProvider.getPatientInfo().getPatid() + "&ysdm=" + GlobalCache.getLoginUser(getActivity()).getId();
        } else {
            return null;
        }
    }

    @Override
    protected List<Notes> onJsonParse(JSONObject jsonValue) {
        // Each element of the response's "data" array becomes one Notes object.
        return JSON.parseArray(jsonValue, "data", Notes.class);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new NotesViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_notes, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, Object model) {
        final NotesViewHolder nvh = (NotesViewHolder) holder;
        final Notes notes = (Notes) model;
        nvh.dateView.setText(notes.getDate());
        // The labels read handwriting, text, photos, recordings and videos, e.g. "手写:1 文本:2 照片:0
        // 录音:0 视频:0".
        String noteStr = "手写:" + notes.getNote() + " 文本:" + notes.getText() + " 照片:" + notes.getImg_num() + " 录音:" + notes.getVoice_num() + " 视频:" + notes.getVideo_num();
        nvh.contentView.setText(noteStr);
        final String date = notes.getDate();
        nvh.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("patid", patientInfoProvider.getPatientInfo().getPatid());
                bundle.putString("date", date);
                bundle.putString("patientInfo", patientInfoProvider.getPatientInfo().getName() + " " + patientInfoProvider.getPatientInfo().getBed() + "床");
                ModuleManager.get("/notes/NotesModule").startActivityForResult("/notes/activity/NotesIndexActivity", bundle, FragmentNotes.this.getActivity(), 5001);
            }
        });

        nvh.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the button is clicked rather than when the row is
                // bound, and lowered by one to index getDataList().
                final int position = nvh.getAdapterPosition() - 1;
                String url = GlobalCache.getHost(getActivity()) + "/api/data/dailyrecord/del-rec?patid=" + patientInfoProvider.getPatientInfo().getPatid() + "&recid=" + notes.getXh();
                // The delete request sends an empty body, with patid and recid in the query, and
                // shows a "正在删除" progress message while it runs.
                HttpRequestManager.post(getActivity(), url, new RequestParams(), new DResponseHandler(FragmentNotes.this, true, "正在删除") {
                    @Override
                    protected void onSuccessContentParse(JSONObject result) {
                        indicator.showShortToast("删除成功");
                        // The row is removed only after the server reports success; the whole
                        // adapter is then refreshed, and the empty state is shown when no notes
                        // are left.
                        FragmentNotes.this.v_data_list.getDataList().remove(position);
                        FragmentNotes.this.v_data_list.getListAdapter().notifyDataSetChanged();
                        if (FragmentNotes.this.v_data_list.getDataList().size() == 0) {
                            FragmentNotes.this.v_data_list.notifyEmptyViewState();
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the row's views, found once when the holder is created, so binding only sets text and
     * listeners.
     */
    final class NotesViewHolder extends RecyclerView.ViewHolder {
        private TextView deleteView, dateView, contentView;
        private LinearLayoutCompat contentLayout;

        NotesViewHolder(@NonNull View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.tv_delete);
            contentLayout = itemView.findViewById(R.id.ll_content);
            dateView = itemView.findViewById(R.id.tv_date);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
