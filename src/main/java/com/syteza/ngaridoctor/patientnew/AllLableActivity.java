/*
 * Shows every group in a LabelGroup that arrives as a Serializable intent extra. The title is
 * formatted with its count, and the groups are listed in a RecyclerView. The shared simple-list
 * layout holds both a ListView and a RecyclerView, so onCreate hides the first and shows the
 * second.
 */
package com.syteza.ngaridoctor.patientnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patientnew.adapter.AllLableAdapter;

import eh.entity.mpi.LabelGroup;

/**
 * All the groups a patient is in, each with its member count.
 */
public class AllLableActivity extends SysFragmentActivity {

    /**
     * The screen must be opened through this method: onCreate reads the "group" extra without a
     * null check.
     */
    public static void start(Context context, LabelGroup group) {
        Intent intent = new Intent(context, AllLableActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        LabelGroup group = (LabelGroup) getIntent().getSerializableExtra("group");
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(getString(PatientResources.StringRes2.ngr_patient_all_labels, group.count));
        setClickableItems(PatientResources.IdRes2.llback);
        // Both views live in the shared layout; only one should show.
        findViewById(PatientResources.IdRes2.listview).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) findViewById(PatientResources.IdRes2.recyclerview);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AllLableAdapter<>(this, group.list, PatientResources.LayoutRes.ngr_patient_item_all_lable));
    }

    @Override
    public void onClick(View v) {
        // The back view is the only id handled here.
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
