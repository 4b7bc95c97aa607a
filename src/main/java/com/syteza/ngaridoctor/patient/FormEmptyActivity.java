/*
 * Shows a form title with a fixed empty-state note, for a form that has no content to display. It
 * reuses the simple-list layout only for its title bar and empty text, with no adapter. start()
 * passes the title in the intent under "title", which onCreate reads back.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

/**
 * A form the patient has not filled in yet: its title and a note that there is nothing to show.
 */
@Route(path = "/patient/webViewFormEmpty")
public class FormEmptyActivity extends SysFragmentActivity {

    /**
     * The title is the only input; it becomes the title-bar text.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, FormEmptyActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_simple_list);
        ((TextView) findViewById(PatientResources.IdRes2.lblcenter)).setText(getIntent().getStringExtra("title"));
        // The empty-text view of the shared layout is filled and made visible here, since no list
        // will ever load on this screen.
        TextView empty = (TextView) findViewById(PatientResources.IdRes2.tv_empty);
        empty.setText(PatientResources.StringRes2.ngr_patient_form_empty);
        empty.setVisibility(View.VISIBLE);
        setClickableItems(PatientResources.IdRes2.llback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.llback) {
            finish();
        }
    }
}
