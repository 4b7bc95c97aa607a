/*
 * Hosts the patient business screens behind a row of five tabs built in code, and opens the one at
 * the intent's "position". Tabs 0, 2 and 4 swap a fragment into the container and mark their tab
 * as current. Tabs 1 and 3 only start another activity, leaving `shown` unchanged. If onCreate's
 * first choice was one of those, it falls back to tab 0, so a fragment always sits under the
 * launched screen.
 */
package com.syteza.ngaridoctor.patientnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.MyPatientFollowupActivity;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.RandomModelActivity;

/**
 * The patient business screen opened from the patient tab, at the tab "position" that was
 * tapped: my patients, my follow-up, add a patient, create a plan, phone follow-up. My patients,
 * adding and phone follow-up show here; my follow-up and a new plan open their own screens.
 */
@Route(path = "/patient/mypatientbussactivity")
public class MyPatientBussActivity extends SysFragmentActivity {
    /**
     * Index equals tab position; showTab uses it for both the tab text and the screen title.
     */
    private static final int[] TITLES = {PatientResources.StringRes2.ngr_patient_my_patient, PatientResources.StringRes2.ngr_patient_my_followup,
            PatientResources.StringRes2.ngr_patient_add_patient, PatientResources.StringRes2.ngr_patient_create_plan, PatientResources.StringRes2.ngr_patient_phone_followup};
    private LinearLayout tabs;
    /**
     * -1 means no fragment is shown yet; otherwise it is the index of the tab whose fragment is in
     * the container.
     */
    private int shown = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        setClickableItems(PatientResources.IdRes2.llback);
        findViewById(PatientResources.IdRes2.listview).setVisibility(View.GONE);
        findViewById(PatientResources.IdRes2.fragment_container).setVisibility(View.VISIBLE);
        tabs = (LinearLayout) findViewById(PatientResources.IdRes2.ll_top);
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(TITLES[i]);
            // Weight 1 with width 0 (below) makes the five tabs share the row equally.
            tab.setPadding(0, 24, 0, 24);
            tab.setGravity(android.view.Gravity.CENTER);
            // The index tag is how onClick maps a tapped tab back to showTab.
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        int position = getIntent().getIntExtra("position", 0);
        showTab(position);
        // For position 3, showTab starts the plan screen and returns with shown still -1, so tab
        // 0's fragment is loaded behind it.
        if (shown == -1) {
            showTab(0);
        }
    }

    private void showTab(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                // Returns before updating shown or the highlight, so the current tab stays marked
                // and tapping tab 1 again starts the activity again.
                startActivity(new android.content.Intent(this, MyPatientFollowupActivity.class));
                return;
            case 3:
                RandomModelActivity.start(this, (eh.entity.mpi.Patient) null);
                return;
            case 2:
                fragment = new MyPatientAddFragment();
                break;
            case 4:
                fragment = new MyPatientPhoneFollowupFragment();
                break;
            default:
                fragment = new MyPatientInnerFragment();
                break;
        }
        shown = position;
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(TITLES[position]);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xff4a90e2 : 0xff333333);
        }
        // Replace discards the previous tab's fragment. Allowing state loss lets the commit run
        // even after the activity's state is saved, at the cost of losing the change on restore.
        getSupportFragmentManager().beginTransaction().replace(PatientResources.IdRes2.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        } else if (v.getTag() instanceof Integer && (Integer) v.getTag() != shown) {
            showTab((Integer) v.getTag());
        }
    }
}
