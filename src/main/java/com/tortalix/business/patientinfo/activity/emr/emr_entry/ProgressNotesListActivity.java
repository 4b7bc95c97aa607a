/*
 * Lists one patient's progress notes within one category, page by page, through DataListView. Its
 * callback builds each request URL from patId, categoryId, the filter type and the logged-in
 * doctor's id, and parses the response's data array into ProgressNotes. initData relies on
 * initView having run first, since it uses titleBar and notesList. It checks the extras, asks the
 * server for the doctor's permissions and starts the first load. The visibility of addButton is
 * the one switch the screen shares: the filter toggle works only while it is visible, and every
 * row copies it onto its edit and delete actions.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.ProgressNotes;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.widget.DataListView;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

import java.util.List;

/**
 * 一个病历分类(container)下的病程列表: 分页加载, 点击查看, 有病历录入权限时可新建、编辑、删除,
 * 并可在全部病程与本人病程之间筛选。
 */
@Route(path = "/patientinfo/activity/ProgressNotesListActivity")
public class ProgressNotesListActivity extends BaseActivity {

    /**
     * Both come from the intent and are required; initData throws IntentDataException when either
     * is empty.
     */
    String patId;
    String categoryId;
    /**
     * 分类允许录入(isShowNewButton)
     */
    boolean emrEntryEnabled;
    TitleBar titleBar;
    View addButton;
    DataListView<ProgressNotes, NotesAdapter.NotesViewHolder> notesList;
    /**
     * 0 全部病程, 1 本人病程
     */
    private int type = 0;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_progress_notes_list;
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.v_title_bar);
        addButton = findViewById(R.id.iv_add);
        notesList = findViewById(R.id.v_data_list);
        // One adapter serves the whole screen; the list callback hands it each row to bind.
        final NotesAdapter adapter = new NotesAdapter(this);
        notesList.setLoadOptions(20, true, new DoctorHttpClient());
        notesList.setCallback(new DataListView.Callback<ProgressNotes, NotesAdapter.NotesViewHolder>() {
            @Override
            public NotesAdapter.NotesViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new NotesAdapter.NotesViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_progress_notes, parent, false));
            }

            @Override
            public void onBindItemViewHolder(NotesAdapter.NotesViewHolder holder, ProgressNotes notes) {
                adapter.bindItem(holder, notes);
            }

            @Override
            public String onGenerateRequestUrl() {
                // Rebuilt for every load, so a changed type takes effect on the next refresh; e.g.
                // type 1 sends &type=1.
                return GlobalCache.getHost(activity) + "/api/data/cemr/page-list?patid=" + patId + "&container=" + categoryId
                        + "&type=" + type + "&ysdm=" + GlobalCache.getLoginUser(activity).getId();
            }

            @Override
            public List<ProgressNotes> onJsonParse(JSONObject response) {
                // Only the data array of the response becomes rows.
                return JSON.parseArray(response, "data", ProgressNotes.class);
            }
        });
        titleBar.setActionListener(new TitleBar.ActionListenerImpl() {
            @Override
            public void rightClick() {
                // 只有显示了筛选按钮(有录入权限)时才可切换
                if (addButton.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Flips between 0 and 1: from 0 the label becomes 本人 and the next URL carries
                // type=1; from 1 it goes back to the all label.
                type = type == 0 ? 1 : 0;
                titleBar.setRightText(type == 0 ? getString(R.string.patientinfo_screening_data_all) : "本人");
                notesList.doRefresh();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add page gets the same patid and categoryId that this list was opened with.
                Intent intent = new Intent(activity, AddProgressNotesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("patid", patId);
                bundle.putString("categoryId", categoryId);
                // a new note is saved under its container's model until the server gives it its own id
                bundle.putString("modelId", categoryId);
                bundle.putBoolean("editFlag", false);
                bundle.putBoolean("titleEditedAble", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() throws IntentDataException {
        patId = getIntent().getStringExtra("patid");
        categoryId = getIntent().getStringExtra("categoryId");
        // Checked before any request is sent, so a bad launch never reaches the server.
        if (TextUtils.isEmpty(patId) || TextUtils.isEmpty(categoryId)) {
            throw new IntentDataException();
        }
        String categoryName = getIntent().getStringExtra("categoryName");
        // Falls back to a fixed title when the caller gives no category name.
        titleBar.setTitleText(TextUtils.isEmpty(categoryName) ? "病程记录" : categoryName);
        emrEntryEnabled = getIntent().getBooleanExtra("isShowNewButton", false);
        // 新建按钮与筛选只在权限确认后由DoctorPermissionHandler显示
        HttpRequestManager.get(this, GlobalCache.getHost(this) + "/api/data/doctor/permission?ysdm="
                + GlobalCache.getLoginUser(this).getId(), new DoctorPermissionHandler(this, this, "正在加载"));
        // Runs alongside the permission request, so rows bound before its reply copy whatever
        // visibility addButton has at that moment.
        notesList.doRefresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从新建/编辑页返回后刷新
        notesList.doRefresh();
    }

    /**
     * 病程条目: 标题点击查看; 可录入时显示编辑与删除
     */
    static final class NotesAdapter {
        final ProgressNotesListActivity activity;

        NotesAdapter(ProgressNotesListActivity activity) {
            this.activity = activity;
        }

        /**
         * Called for every row the list shows, including reused ones, so each listener is set
         * afresh for that row's note.
         */
        void bindItem(NotesViewHolder holder, final ProgressNotes notes) {
            holder.titleText.setText(notes.getTitle());
            holder.titleText.setOnClickListener(new OpenNotesClickListener(this, notes));
            // Read at bind time, not stored: a row keeps the visibility it got until it is bound
            // again.
            int actionVisibility = activity.addButton.getVisibility();
            holder.editText.setVisibility(actionVisibility);
            holder.deleteText.setVisibility(actionVisibility);
            holder.editText.setOnClickListener(new EditNotesClickListener(this, notes));
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by the note's id, sent as modelid together with the patient's patid;
                    // the handler receives this adapter and the note.
                    RequestParams params = new RequestParams();
                    params.put("patid", activity.patId);
                    params.put("modelid", notes.getId());
                    HttpRequestManager.post(activity, GlobalCache.getHost(activity) + "/api/data/cemr/del-model?", params,
                            new DeleteNotesResponseHandler(NotesAdapter.this, activity, "正在删除", notes));
                }
            });
        }

        /**
         * Looks up the three TextViews once per row view, so binding does not search the layout
         * again.
         */
        static final class NotesViewHolder extends RecyclerView.ViewHolder {
            final TextView titleText;
            final TextView editText;
            final TextView deleteText;

            NotesViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tv_title);
                editText = itemView.findViewById(R.id.tv_edit);
                deleteText = itemView.findViewById(R.id.tv_delete);
            }
        }
    }
}
