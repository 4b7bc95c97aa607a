/*
 * Shows a fixed screen whose only behaviour is its top bar. getInstanceParam supplies the top
 * bar's layout, white back icon and title text, and handle closes the activity when the view with
 * id left is clicked.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;

public class QuestionsActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_list_revenue_question,
                R.id.topbar_fragment, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handle(View view, Object object) {
        if (view != null && view.getId() == R.id.left) {
            super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent itIntent) {
    }

    @Override
    public Object getInstanceParam(Object instance) {
        // The class is compared exactly, so a subclass of TopbarFragment falls through to null
        // rather than getting these parameters.
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParams = new TopbarFragment.TopbarParam();
            topbarParams.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParams.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParams.setText(getResources().getText(R.string.ngr_settings_revenve_frequently).toString());
            return topbarParams;
        }
        // Any other fragment instance gets null as its parameter.
        return null;
    }
}
