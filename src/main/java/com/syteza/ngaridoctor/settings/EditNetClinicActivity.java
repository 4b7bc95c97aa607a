/*
 * Lets the user switch an online text-consultation clinic on or off and set its fee, editing a
 * ConsultSet taken from the launching Intent. onCreate reads consultSet, which resloveIntent fills
 * from the "consultSet" extra that start puts in the Intent. The toggle only flips the status in
 * memory, and refreshStatus shows or hides the price row to match. Nothing is sent until the user
 * leaves through back or the top-bar left button. savePrice then parses the fee into the object,
 * and submitConsultSet posts the whole object and closes the screen only when the request
 * succeeds.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;

/**
 * 开启图文门诊
 *
 */

@Route(path = "/settings/editnetclinic")
public class EditNetClinicActivity extends SysFragmentActivity {
    private TextView introduceText;//图文门诊简介
    private ToggleButton adviceToggle;//图文门诊总开关
    private EditText priceText;//图文门诊诊金
    private LinearLayout priceLayout;//图文门诊价格
    /**
     * Single shared state for the screen: the toggle and the save path both change it, and it is
     * sent to the server as one object.
     */
    private ConsultSet consultSet;

    /**
     * The extra key must match the one resloveIntent reads, or consultSet stays null and onCreate
     * fails.
     */
    public static void start(Context context, ConsultSet cs) {
        Intent intent = new Intent(context, EditNetClinicActivity.class);
        intent.putExtra("consultSet", cs);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, SettingsResIds.ResLayout.ngr_settings_activity_netclinic, SettingsResIds.ResId.topbar_fragment, -1);
        priceText = (EditText) findViewById(SettingsResIds.ResId.price);
        adviceToggle = (ToggleButton) findViewById(SettingsResIds.ResId.adviceonline);
        priceLayout = (LinearLayout) findViewById(SettingsResIds.ResId.layout_price);
        // A missing fee leaves the field blank, and savePrice later turns a blank field into 0.
        if (consultSet.normalNcClinicPrice != null) {
            priceText.setText(AppUtils.formatPrice(consultSet.normalNcClinicPrice));
        }
        introduceText = (TextView) findViewById(SettingsResIds.ResId.introduce_hint);
        introduceText.setText(consultSet.normalNcClinicDesc);
        refreshStatus();
        setClickableItems(new int[]{SettingsResIds.ResId.adviceonline});
        priceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Drops one leading zero per edit, so "05" becomes "5" while a lone "0" stays
                // because the length must exceed 1. The setText call fires this watcher again, so
                // "005" is reduced to "5" over two passes.
                if (!StringUtils.isEmpty(s) && s.length() > 1 && s.charAt(0) == '0') {
                    priceText.setText(s.substring(1, s.length()));
                    // setText resets the cursor, so it is moved back to the end of the text to let
                    // typing continue there.
                    priceText.setSelection(priceText.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SettingsResIds.ResId.adviceonline) {//开启图文门诊总开关
            // Any status other than 1 becomes 1, so a status of 2 would turn the switch on.
            consultSet.normalNcClinicStatus = consultSet.normalNcClinicStatus == 1 ? 0 : 1;
            refreshStatus();
            return;
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only closes the screen after the save succeeds; on failure
        // the user stays here.
        savePrice();
    }

    /**
     * 保存
     */
    private void savePrice() {
        // A blank field stores 0; otherwise the text is parsed as a double, so "120" gives 120.0.
        consultSet.normalNcClinicPrice = StringUtils.isEmpty(priceText.getText().toString()) ? 0 : Double.parseDouble(priceText.getText().toString());
        submitConsultSet();
    }

    @Override
    public void handle(View v, Object target) {
        // Only the top bar's left button saves; taps on other views are ignored.
        if (v != null && v.getId() == SettingsResIds.ResId.left) {
            savePrice();
        }
    }


    private void refreshStatus() {
        if (consultSet.normalNcClinicStatus == 1) {//图文门诊总开关开启
            priceLayout.setVisibility(View.VISIBLE);//显示图文门诊价格设置
            adviceToggle.setChecked(true);
            adviceToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);

        } else {//图文门诊总开关关闭
            priceLayout.setVisibility(View.GONE);//隐藏图文门诊价格设置项
            adviceToggle.setChecked(false);
            adviceToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);

        }
    }

    private void submitConsultSet() {
        // Sends the whole object, including the current switch state, and binds the request to the
        // activity so it stops on DESTROY.
        HttpClient.getInstance().create(ConsultSetApi.class).saveConsultSetForNcClinic(consultSet).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(@NonNull Object o) {
                // The response body is handled as a String, and success just closes the screen.
                onSuccess((String) o);
            }

            public void onSuccess(@NonNull String result) {
                finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Server code 609 shows its message; any other error shows a generic failure toast.
                // The screen stays open either way.
                LoadingDialog.dismiss();
                if (e instanceof ExceptionHandle.ResponeThrowable) {
                    if (((ExceptionHandle.ResponeThrowable) e).code == 609) {
                        ToastHolder.ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                ToastHolder.ToastUtil.show("保存失败", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    @Override
    public Object getInstanceParam(Object id) {
        if (id.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(SettingsResIds.ResLayout.fragment_bar_top_1);
            param.setLeftId(SettingsResIds.ResDrawable.ngr_entrysource_back_white);
            param.setText("网络图文门诊");
            return param;
        }
        return null;
    }
}
