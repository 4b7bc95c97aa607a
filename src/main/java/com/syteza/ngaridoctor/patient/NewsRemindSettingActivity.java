/*
 * Stores one on/off preference on the device: whether today's management reminds the doctor. The
 * switch starts from the stored value, or true when none has been saved yet. Each toggle writes
 * straight to the PrefKeys.prefsName preferences under KEY_REMIND. There is no save step, and
 * leaving the screen discards nothing.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.PrefKeys;
import com.android.sys.prefs.PrefsWriter;

/**
 * Whether today's management reminds the doctor of the day's follow-ups; kept on this device.
 */
public class NewsRemindSettingActivity extends SysFragmentActivity {
    /**
     * Preference key for the switch; any code reading this setting must use the same key and
     * preferences name.
     */
    private static final String KEY_REMIND = "todayManageRemind";

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewsRemindSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_news_remind);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(PatientResources.StringRes2.ngr_patient_news_remind);
        setClickableItems(PatientResources.IdRes2.llback);
        Switch remind = (Switch) findViewById(PatientResources.IdRes2.sw_remind);
        // Defaults to true, so on a first visit, before any toggle, the switch shows as on.
        remind.setChecked(PrefsWriter.getBoolean(PrefKeys.prefsName, KEY_REMIND, true));
        // The listener is attached after setChecked. A listener attached earlier would fire on
        // that first setChecked and write the default back as if the user had toggled.
        remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every change, so the stored value always matches the switch.
                PrefsWriter.put(PrefKeys.prefsName, KEY_REMIND, Boolean.valueOf(isChecked));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
