/*
 * Lets the user type a hospital name by hand. The action bar's confirm action, at index 0, is
 * enabled only while the field holds text. Pressing it builds an Organ with shortName and name
 * both set to the text and posts it on the default EventBus, where any Organ subscriber receives
 * it. It then closes LoginHospistalActivity through ActivityNavigator and finishes itself.
 */
package com.syteza.ngaridoctor.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.nnzhys.R;
import de.greenrobot.event.EventBus;

import eh.entity.base.Organ;

public class HospitalNameActivity extends SysFragmentActivity {
    EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_hospitalname);
        mHintView.getActionBar().setTitle("填写医院");
        ActionbarFrameLayout.TextAction confirmAction = new ActionbarFrameLayout.TextAction("确定") {
            @Override
            public void performAction(View view) {
                // Empty text returns without posting or closing anything.
                if (TextUtils.isEmpty(et_name.getText())) {
                    return;
                }
                // Only shortName and name are filled; no other Organ field is set here.
                Organ organ = new Organ();
                organ.shortName = et_name.getText().toString();
                organ.name = et_name.getText().toString();
                EventBus.getDefault().post(organ);
                // The hospital list screen is closed along with this one, so both leave the back
                // stack.
                ActivityNavigator.finishActivity(LoginHospistalActivity.class);
                HospitalNameActivity.this.finish();
            }
        };
        confirmAction.textColor = getColorBase(R.color.textColorBlue);
        mHintView.getActionBar().addAction(confirmAction);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit toggles action 0, the confirm action added above: empty text disables
                // it and any text enables it.
                if (TextUtils.isEmpty(s)) {
                    mHintView.getActionBar().setActionEnabled(0, false);
                } else {
                    mHintView.getActionBar().setActionEnabled(0, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The action starts disabled because the field starts empty.
        mHintView.getActionBar().setActionEnabled(0, false);
    }
}
