/*
 * Receives the full list of rows and a start index through intent extras, gives the list to a
 * ViewPager adapter and jumps to that index. The back bar finishes the activity when tapped.
 * setBarVisibility lets other code hide or show the same bar.
 */
package com.syteza.ngaridoctor.emr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.emr.data.EMRDetailAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;

/**
 * Pages through the documents of one record tab, starting at the tapped one. Tapping an image
 * toggles the title bar.
 */
public class EMRDetailActivity extends SysFragmentActivity {
    private View titleBar;

    public static void start(Context context, ArrayList<EMRFragment.Content> contents, int position) {
        Intent intent = new Intent(context, EMRDetailActivity.class);
        // Content is Serializable, so the whole list goes as one extra; onCreate reads it back
        // under the same key.
        intent.putExtra("contents", contents);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_emr_detail);
        titleBar = findViewById(PatientResources.IdRes2.llback);
        // The activity itself handles this click in onClick.
        titleBar.setOnClickListener(this);
        // The cast is unchecked; it relies on start having put an ArrayList of Content under this
        // key.
        ArrayList<EMRFragment.Content> contents = (ArrayList<EMRFragment.Content>) getIntent().getSerializableExtra("contents");
        ViewPager pager = (ViewPager) findViewById(PatientResources.IdRes2.viewpager);
        pager.setAdapter(new EMRDetailAdapter(this, contents, 0));
        // Set after the adapter so the index falls within the loaded pages; a missing extra opens
        // the first page.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    public void setBarVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
