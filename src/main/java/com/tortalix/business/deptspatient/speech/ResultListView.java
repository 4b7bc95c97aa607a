/*
 * Shows the patients matched by a voice command when there are two or more. SpeechActivity sets
 * the keyword, code and target, refills patients and notifies the adapter. Row views and the
 * follow toggle come from PatientListHelper. Tapping a row routes through VoiceCommandRouter with
 * the stored code and target and that row's patid.
 */
package com.tortalix.business.deptspatient.speech;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.deptspatient.R;
import com.tortalix.business.deptspatient.activity.speech.VoiceCommandRouter;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.widget.patient_list.PatientListHelper;

import java.util.ArrayList;
import java.util.List;

public class ResultListView extends FrameLayout {
    public TextView keywordView;
    public ResultListAdapter adapter;
    /**
     * The adapter is built on this exact list, so callers must mutate it in place rather than
     * assign a new list.
     */
    public List<PatientInfo> patients = new ArrayList<>();

    /**
     * Set together with target before the list is shown, and read on every row tap.
     */
    public String code;
    public String target;

    public ResultListView(Context context) {
        super(context);
        setupView(context);
    }

    public ResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ResultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.deptspatient_layout_speech_result_list, this);
        keywordView = findViewById(R.id.tv_search_keyword);
        RecyclerView recyclerView = findViewById(R.id.rv_result_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ResultListAdapter(context, patients);
        recyclerView.setAdapter(adapter);
    }

    public final class ResultListAdapter extends SimpleRecyclerViewAdapter {
        private PatientListHelper listHelper;

        ResultListAdapter(Context context, List<PatientInfo> dataSet) {
            super(context, dataSet);
            // The view's context must implement ProgressIndicator, otherwise this cast throws
            // ClassCastException when the view is constructed.
            final ProgressIndicator progressIndicator = (ProgressIndicator) ResultListView.this.getContext();
            this.listHelper = new PatientListHelper(progressIndicator, true, new PatientListHelper.OnActionListener() {
                @Override
                public boolean onItemClick(int position) {
                    // Positions outside the list are ignored, but the click is still reported as
                    // handled.
                    if (position < 0 || position > list.size() - 1) {
                        return true;
                    }
                    VoiceCommandRouter.navigate(ResultListView.this.getContext(), code, target, ((PatientInfo) list.get(position)).getPatid());
                    return true;
                }

                @Override
                public void onCollect(int position) {
                    if (position < 0 || position > list.size() - 1) {
                        return;
                    }
                    // Toggles the follow flag on the local model, shows the matching toast, and
                    // then rebinds the whole list to show the new state.
                    if (((PatientInfo) list.get(position)).getGzbz()) {
                        progressIndicator.showShortToast("已取消关注");
                        ((PatientInfo) list.get(position)).setGzbz(false);
                    } else {
                        progressIndicator.showShortToast("关注成功");
                        ((PatientInfo) list.get(position)).setGzbz(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
            return listHelper.onCreateItemViewHolder(layoutInflater, parent);
        }

        @Override
        protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object data, int position) {
            // The cast relies on every holder having been created by listHelper in
            // onCreateViewHolder.
            PatientListHelper.Holder viewHolder = (PatientListHelper.Holder) holder;
            PatientInfo info = (PatientInfo) data;
            listHelper.onBindItemViewHolder(viewHolder, info);
        }
    }
}
