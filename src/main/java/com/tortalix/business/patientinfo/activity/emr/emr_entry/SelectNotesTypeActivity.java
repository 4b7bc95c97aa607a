/*
 * Fetches the EMR note types once and lets the user pick one, which is returned to the caller as
 * selected_notes_type. initView creates the adapter over the notesTypes list. initData's response
 * handler appends the parsed items to that same list object and then notifies the adapter, so the
 * adapter must exist before the response arrives.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EMRRecordNotesType;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectNotesTypeActivity extends BaseActivity {
    /**
     * This same reference is handed to the adapter. Only the initData response adds to it.
     */
    List<EMRRecordNotesType> notesTypes = new ArrayList<>();
    NotesTypeAdapter adapter;
    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_select_notes_type;
    }

    @Override
    protected void initView() {
        // Built in initView with the list, which is still empty; items come later through
        // notifyDataSetChanged.
        adapter = new NotesTypeAdapter(this, notesTypes);

        RecyclerView recyclerView = findViewById(R.id.rv_data_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String url = GlobalCache.getHost(this) + "/api/data/cemr/doc-type?";
        HttpRequestManager.get(this, url, new DResponseHandler() {
            @Override
            protected void onSuccessContentParse(JSONObject responseParams) {
                List<EMRRecordNotesType> items = JSON.parseArray(responseParams, "data", EMRRecordNotesType.class);
                // Items are appended, not replaced, so each successful response adds to what is
                // already shown.
                notesTypes.addAll(items);
                // If the response has no items, no notify is sent and the list stays as it was.
                if (notesTypes.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * An inner, non-static class, so its click handler can call the enclosing activity's setResult
     * and finish.
     */
    final class NotesTypeAdapter extends SimpleRecyclerViewAdapter {

        NotesTypeAdapter(Context context, List<EMRRecordNotesType> list) {
            super(context, list);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.patientinfo_rvitem_select_notes_type, parent, false);
            return new NotesTypeViewHolder(view);
        }

        @Override
        protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, Object item, int position) {
            NotesTypeViewHolder notesTypeViewHolder = (NotesTypeViewHolder) holder;
            // The cast holds because only items parsed as EMRRecordNotesType are ever added to
            // notesTypes.
            final EMRRecordNotesType type = (EMRRecordNotesType) item;
            notesTypeViewHolder.typeName.setText(type.getName());
            notesTypeViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh intent, so the result carries only selected_notes_type and none of
                    // the launching extras.
                    Intent intent = new Intent();
                    intent.putExtra("selected_notes_type", type);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        final class NotesTypeViewHolder extends RecyclerView.ViewHolder {
            private LinearLayoutCompat container;
            private TextView typeName;

            NotesTypeViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.ll_item);
                typeName = view.findViewById(R.id.tv_notes_type);
            }
        }
    }

}
