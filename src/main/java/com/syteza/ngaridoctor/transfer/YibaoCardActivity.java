/*
 * Edits a patient's insurance area and card number and hands them back over EventBus rather than
 * as an activity result. The caller passes the current values in the extras patienttypestr and
 * cardnumber, and the patient type in patienttype. The type is never shown; it is only carried
 * through to the posted JSON.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The patient's medical-insurance card: area and number. Saving posts them as the JSON text
 * {"number", "yibaoquyu", "patienttype"} that the patient form reads.
 */
@Route(path = "/transfer/cartevital")
public class YibaoCardActivity extends SysFragmentActivity {

    /**
     * Kept only so it can be echoed back as patienttype on save.
     */
    private String patientType;
    private EditText areaEdit;
    private EditText numberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_yibaocard);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_yibaocard_transfer));
        Intent intent = getIntent();
        patientType = intent.getStringExtra("patienttype");
        areaEdit = (EditText) findViewById(R.id.et_area);
        numberEdit = (EditText) findViewById(R.id.et_number);
        // The area field starts with the patienttypestr extra, so a start with no extras shows two
        // empty fields.
        areaEdit.setText(intent.getStringExtra("patienttypestr"));
        numberEdit.setText(intent.getStringExtra("cardnumber"));
        setClickableItems(R.id.btn_save);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            try {
                // Both fields are trimmed, and a missing patient type is written as JSON null so
                // the key is still present.
                JSONObject card = new JSONObject().put("number", numberEdit.getText().toString().trim())
                        .put("yibaoquyu", areaEdit.getText().toString().trim())
                        .put("patienttype", patientType == null ? JSONObject.NULL : patientType);
                // The card is posted as a String, so only EventBus subscribers that take a String
                // receive it.
                EventBus.getDefault().post(card.toString());
            } catch (JSONException e) {
                // On a JSON error nothing is posted and the screen stays open; finish runs only
                // after a post.
                return;
            }
            finish();
        }
    }
}
