/*
 * Lets the user switch professional consultation on or off and edit its fee on a ConsultSet passed
 * in through the Intent. When the fee is editable, a layout listener detects the soft keyboard and
 * shows a cancel/confirm bar above it. Confirm sends the new price at once through ConsultSetApi
 * and sets priceChanged on success, while a failure rolls the price back. Leaving through back or
 * the top-bar left button runs saveAndExit, which copies the field into the object only after such
 * a success, then posts the whole object, switch state included, through SaveConsultSetRequest.
 * Either callback of that request closes the screen.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonMapUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetRequest;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;

/**
 * 开启会诊
 *
 */

@Route(path = "/settings/editprofession")
public class EditProfessionConsultationActivity extends SysFragmentActivity {
    private LinearLayout priceLayout;//会诊价格
    private ConsultSet consultSet;
    private TextView introduceText;//会诊简介
    private PopupWindow priceInputPopup;
    private ToggleButton adviceToggle;//开启会诊总开关
    private EditText priceText;//会诊诊金
    /**
     * Whole-number fee captured when the keyboard opens; cancel restores it to the field.
     */
    private int savedPrice;
    /**
     * Becomes true only after a confirmed price save succeeds, and saveAndExit uses it to decide
     * whether to read the field.
     */
    private boolean priceChanged = false;
    /**
     * On request failure the generic failure toast is shown and the screen still closes.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorNum, String msg) {
            ToastHolder.ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
            finish();
        }
    };
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> objectResponseInfo) {
            // The body is checked by substring. Without "code":200, a body with "code":609 shows
            // the server's msg field and any other body shows the generic failure toast. The
            // screen closes in every case.
            if (objectResponseInfo.result.indexOf("\"code\":200") == -1) {
                if (objectResponseInfo.result.indexOf("\"code\":609") != -1) {
                    ToastHolder.ToastUtil.show(JsonMapUtils.toMap(objectResponseInfo.result).get("msg").toString(), Config.shortDelay);
                } else {
                    ToastHolder.ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
                }
            }
            finish();
        }
    };

    public static void start(Context context, ConsultSet cs) {
        Intent intent = new Intent(context, EditProfessionConsultationActivity.class);
        intent.putExtra("consultSet", cs);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, SettingsResIds.ResLayout.ngr_settings_activity_profesion_consultation, SettingsResIds.ResId.topbar_fragment, -1);
        priceText = (EditText) findViewById(SettingsResIds.ResId.price);
        adviceToggle = (ToggleButton) findViewById(SettingsResIds.ResId.adviceonline);
        priceLayout = (LinearLayout) findViewById(SettingsResIds.ResId.layout_price);
        priceText.setText(AppUtils.formatPrice(consultSet.professorConsultPrice));
        introduceText = (TextView) findViewById(SettingsResIds.ResId.introduce_hint);
        introduceText.setText(consultSet.professorConsultDesc);
        refreshStatus();
        setClickableItems(new int[]{SettingsResIds.ResId.adviceonline});
        // A locked price disables the field and shows the notice. No keyboard listener is added
        // then, so the confirm bar never appears.
        priceText.setEnabled(consultSet.canModifyProfessorConsultPrice);
        if (!consultSet.canModifyProfessorConsultPrice) {
            findViewById(SettingsResIds.ResId.tvCant).setVisibility(View.VISIBLE);
        } else {
            watchKeyboard();
        }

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
                // Same leading-zero stripping as the clinic screen: "05" becomes "5", a lone "0"
                // is kept, and the cursor moves to the end.
                if (!StringUtils.isEmpty(s) && s.length() > 1 && s.charAt(0) == '0') {
                    priceText.setText(s.substring(1, s.length()));
                    priceText.setSelection(priceText.getText().toString().length());
                }
            }
        });
    }

    /**
     * 监听软键盘布局变化
     */
    private void watchKeyboard() {
        // This listener runs on every global layout pass of the window, not once, so each branch
        // below must tolerate repeated calls.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // The keyboard counts as open when the visible frame's bottom is more than
                        // a fifth of the screen height above the screen bottom. For example, on a
                        // 1920 px screen a bottom of 1100 gives 820, which is more than 384.
                        int screenHeight = DensityUtils.getScreenHeight();
                        //键盘弹出时
                        if (Math.abs(screenHeight - r.bottom) > screenHeight / 5) {
                            //载入输入金额对话框
                            if (TextUtils.isEmpty(priceText.getText().toString())) {
                                // Fills an empty field with "0" so the parse below has a number to
                                // read.
                                priceText.setText("0");
                                priceText.setSelection(1);
                            }
                            // The snapshot is taken only while the bar is hidden, so later layout
                            // passes during editing do not overwrite it with half-typed text. The
                            // cast truncates, so "99.9" is saved as 99.
                            if (priceInputPopup == null || !priceInputPopup.isShowing()) {
                                savedPrice = (int) Double.parseDouble(priceText.getText().toString());
                            }
                            // The bar and its listeners are built on the first keyboard opening
                            // and reused afterwards.
                            if (priceInputPopup == null) {
                                View view = getLayoutInflater().inflate(SettingsResIds.ResLayout.ngr_settings_popwindow_toolbar, null);
                                TextView cancel = (TextView) view.findViewById(SettingsResIds.ResId.tvCancel);
                                TextView confirm = (TextView) view.findViewById(SettingsResIds.ResId.tvConfirm);

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel restores only the field text; consultSet is left
                                        // unchanged.
                                        priceText.setText(savedPrice + "");
                                        priceInputPopup.dismiss();
                                        hideSoftKeyBoard();
                                    }
                                });

                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitPrice();
                                    }
                                });

                                // The bar is full width and 40 dp high.
                                priceInputPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40.0F), true);
                                priceInputPopup.setTouchable(true);
                                priceInputPopup.setOutsideTouchable(false);
                                // The bar does not take focus, so the keyboard stays attached to
                                // the price field. The input-method mode lets the bar sit
                                // alongside the keyboard.
                                priceInputPopup.setFocusable(false);
                                priceInputPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            }

                            priceInputPopup.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
                        } else {
                            // When the keyboard closes the bar is hidden, and savedPrice keeps its
                            // last snapshot.
                            if (null != priceInputPopup && priceInputPopup.isShowing()) {
                                priceInputPopup.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * 提交诊金修改
     */
    private void submitPrice() {
        // The old price is kept so that a failed save can restore both the field and the object.
        double originPrice = consultSet.professorConsultPrice;
        // The same sub-type is set on both save paths before sending.
        consultSet.revenueSubBusType = 6;
        // A blank field is sent as 0; otherwise the text is parsed as a double.
        consultSet.professorConsultPrice = StringUtils.isEmpty(priceText.getText().toString()) ? 0 : Double.parseDouble(priceText.getText().toString());
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultSetApi.class).saveConsultSet(consultSet).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {

            @Override
            public void onNext(@NonNull Object o) {
                onSuccess((String) o);
            }

            public void onSuccess(@NonNull String result) {
                LoadingDialog.dismiss();
                priceText.clearFocus();
                priceChanged = true;
                // Closing the bar and the keyboard after success also clears the price-edit state
                // until the keyboard opens again.
                priceInputPopup.dismiss();
                hideSoftKeyBoard();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                // The rollback shows a whole number, so an original fee of 150.5 appears as "150".
                priceText.setText("" + (int) originPrice);
                consultSet.professorConsultPrice = originPrice;
                // Reopens the keyboard on the price field so the user can try again.
                showSoftKeyBoard(priceText, 100);
                // Only server-side errors show their message; other failures give no toast.
                if (e instanceof ExceptionHandle.ResponeThrowable) {

                    ToastHolder.ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SettingsResIds.ResId.adviceonline) {//开启会诊总开关
            // Any status other than 1 becomes 1.
            consultSet.professorConsultStatus = consultSet.professorConsultStatus == 1 ? 0 : 1;
            refreshStatus();
            return;
        }

    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * 保存并退出
     */
    private void saveAndExit() {
        // Without a successful confirm, the field text is ignored and the object keeps its
        // original or rolled-back price, so unconfirmed edits are not sent.
        if (priceChanged)
            consultSet.professorConsultPrice = StringUtils.isEmpty(priceText.getText().toString()) ? 0 : Double.parseDouble(priceText.getText().toString());
        submitConsult();
    }

    @Override
    public void handle(View v, Object target) {
        // Only the top bar's left button triggers the save-and-close path.
        if (v != null && v.getId() == SettingsResIds.ResId.left) {
            saveAndExit();
        }
    }

    /**
     * 刷新状态
     */
    private void refreshStatus() {
        if (consultSet.professorConsultStatus == 1) {//开启会诊总开关
            priceLayout.setVisibility(View.VISIBLE);//显示会诊诊金
            adviceToggle.setChecked(true);
            adviceToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);

        } else {//关闭会诊总开关
            priceLayout.setVisibility(View.GONE);//隐藏会诊诊金
            adviceToggle.setChecked(false);
            adviceToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);

        }
    }

    private void submitConsult() {
        // This save sends the switch state too, and it is the only place the switch state is sent.
        consultSet.revenueSubBusType = 6;
        SaveConsultSetRequest consultSetRequest = new SaveConsultSetRequest(this, consultSet);
        consultSetRequest.setSuccessListener(successCallback);
        consultSetRequest.setFailCallback(failCallback);
        // Both the success and the fail callback call finish, so the screen closes whatever the
        // result.
        consultSetRequest.send();
    }

    @Override
    public void resloveIntent(Intent intent) {
        // The extra key must match the one start writes.
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    @Override
    public Object getInstanceParam(Object id) {
        // Supplies the top bar's layout, back icon and title; any other fragment gets null.
        if (id.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(SettingsResIds.ResLayout.fragment_bar_top_1);
            param.setLeftId(SettingsResIds.ResDrawable.ngr_entrysource_back_white);
            param.setText(getString(SettingsResIds.ResString.ngr_settings_personal_setting_profession_consult));
            return param;
        }
        return null;
    }
}
