/*
 * Edits a ConsultSet's patient-transfer switch and price, received as the "consultSet" intent
 * extra. Clicking the toggle flips patientTransferStatus locally, and refreshToggle shows or hides
 * the price row; nothing is sent while editing. Back or the top bar's left button first writes the
 * field into patientTransferPrice when it differs from the stored price, then submits the whole
 * set with SaveConsultSetRequest. The activity finishes in both the success and the fail callback,
 * with a toast when the save did not go through.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetRequest;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.ConsultSet;

/**
 * 预约接受开关和患者转诊价格编辑
 */
public class EditSpecialAppointmentActivity extends SysFragmentActivity {

    private ConsultSet consultSet;
    private EditText priceEdit;
    private ToggleButton specialToggle;
    private LinearLayout priceLayout;

    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditSpecialAppointmentActivity.class);
        intent.putExtra("consultSet", consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, SettingsResIds.ResLayout.ngr_settings_activity_special_appointment, SettingsResIds.ResId.topbar_fragment, -1);
        TextView hint = (TextView) findViewById(SettingsResIds.ResId.introduce_hint);
        SpannableStringBuilder builder = new SpannableStringBuilder(hint.getText());
        // Colours characters 6 to 8 of the layout's hint text with the ARGB colour, because the
        // end index 9 is exclusive. The hint must be at least 9 characters long, or setSpan
        // throws.
        builder.setSpan(new ForegroundColorSpan(0xffff772b), 6, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        hint.setText(builder);
        priceEdit = (EditText) findViewById(SettingsResIds.ResId.price);
        specialToggle = (ToggleButton) findViewById(SettingsResIds.ResId.special_appointment);
        priceLayout = (LinearLayout) findViewById(SettingsResIds.ResId.layout_price);
        // A null price leaves the field as the layout sets it. Otherwise the price is shown
        // truncated, so 120.8 shows as 120.
        if (consultSet.getPatientTransferPrice() != null) {
            Integer price = consultSet.getPatientTransferPrice().intValue();
            priceEdit.setText(String.valueOf(price));
        }
        refreshToggle();
        setClickableItems(new int[]{SettingsResIds.ResId.special_appointment});
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drops one leading zero per change, so "08" becomes "8". The setText call fires
                // the watcher again, so "008" also ends as "8". A lone "0" stays.
                String price = s.toString();
                if (!StringUtils.isEmpty(price)) {
                    if (price.length() > 1) {
                        if (price.charAt(0) == '0') {
                            priceEdit.setText(price.substring(1, price.length()));
                            priceEdit.setSelection(priceEdit.getText().toString().length());

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SettingsResIds.ResId.special_appointment) {
            // Comparing through Integer.valueOf(1).equals tolerates a null status. Null, 0 or any
            // value other than 1 becomes 1, and 1 becomes 0.
            consultSet.setPatientTransferStatus(Integer.valueOf(1).equals(consultSet.getPatientTransferStatus()) ? 0 : 1);
            refreshToggle();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. The activity closes only through the submit callbacks.
        savePriceAndExit();
    }

    private void savePriceAndExit() {
        // The field is written back before submitting unless it still shows the stored price. Empty text is sent as 0.
        String text = priceEdit.getText().toString();
        // For example, a stored 120.8 with text "120" counts as unchanged, so 120.8 is kept
        // exactly. Text "150" replaces it with 150.0, and a null stored price always takes the
        // field's value.
        if (consultSet.getPatientTransferPrice() == null || !text.equals(String.valueOf(consultSet.getPatientTransferPrice().intValue()))) {
            consultSet.setPatientTransferPrice(StringUtils.isEmpty(text) ? 0 : Double.parseDouble(text));
        }
        submitConsult();
    }

    @Override
    public void handle(View v, Object param) {
        if (v != null) {
            if (v.getId() == SettingsResIds.ResId.left) {
                savePriceAndExit();
            }
        }
    }

    private void refreshToggle() {
        // The null check comes first because the status is an Integer. Only 1 counts as on.
        if (consultSet.getPatientTransferStatus() != null && consultSet.getPatientTransferStatus() == 1) {
            priceLayout.setVisibility(View.VISIBLE);
            specialToggle.setChecked(true);
            specialToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);
        } else {
            priceLayout.setVisibility(View.GONE);
            specialToggle.setChecked(false);
            specialToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);
        }
    }

    //提交数据给服务器
    private void submitConsult() {
        // revenueSubBusType is left as received, and the set is sent as it stands.
        SaveConsultSetRequest request = new SaveConsultSetRequest(this, consultSet);
        request.setSuccessListener(successCallback);
        request.setFailCallback(failCallback);
        request.send();
    }

    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String msg) {
            // The screen closes even when the save fails, so the edits are not kept on this
            // screen.
            ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
            finish();
        }

    };

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is judged by a plain text search for "code":200 with no spaces. A reply with
            // a space after the colon, or any other code, shows the failure toast. finish runs
            // either way.
            if (responseInfo.result.indexOf("\"code\":200") == -1) {
                ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
            }
            finish();
        }
    };

    @Override
    public void resloveIntent(Intent intent) {
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    @Override
    public Object getInstanceParam(Object tag) {
        // Only an exact TopbarFragment class gets the bar's layout, back icon and title. Any other
        // tag gets null.
        if (tag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(SettingsResIds.ResLayout.fragment_bar_top_1);
            topbarParam.setLeftId(SettingsResIds.ResDrawable.ngr_entrysource_back_white);
            topbarParam.setText(getText(SettingsResIds.ResString.ngr_settings_gp_accept_special_appointment).toString());
            return topbarParam;
        }

        return null;
    }

}
