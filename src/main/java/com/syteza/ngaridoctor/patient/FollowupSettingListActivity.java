/*
 * Shows a list of follow-up chat trigger settings handed in by the caller; nothing is fetched
 * here. start() packs the list into the intent under "triggers", and onCreate reads it back.
 * onCreate then swaps the shared layout's ListView for its RecyclerView, which is driven by
 * PatientMannageListAdapter.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.data.PatientMannageListAdapter;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTriggerListInfo;

import java.util.ArrayList;

/**
 * The follow-up chat settings of the doctor and of each team; a row opens its setting.
 */
@Route(path = "/patient/followupsettinglist")
public class FollowupSettingListActivity extends SysFragmentActivity {

    /**
     * The list travels as a Serializable intent extra, so each FollowChatTriggerListInfo must
     * itself be serializable. The key must match the one read in onCreate.
     */
    public static void start(Context context, ArrayList<FollowChatTriggerListInfo> triggers) {
        Intent intent = new Intent(context, FollowupSettingListActivity.class);
        intent.putExtra("triggers", triggers);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_followup_setting);
        setClickableItems(PatientResources.IdRes2.llback);
        // Unchecked cast of the extra; it is null if the activity was started without start() and
        // without a "triggers" extra.
        ArrayList<FollowChatTriggerListInfo> triggers = (ArrayList<FollowChatTriggerListInfo>) getIntent().getSerializableExtra("triggers");
        // The shared layout holds both list kinds; the ListView is hidden so that only the
        // RecyclerView shows.
        findViewById(PatientResources.IdRes2.listview).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) findViewById(PatientResources.IdRes2.recyclerview);
        list.setVisibility(View.VISIBLE);
        // A RecyclerView lays out nothing without a LayoutManager, so this is set before the
        // adapter.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PatientMannageListAdapter(this, triggers));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
