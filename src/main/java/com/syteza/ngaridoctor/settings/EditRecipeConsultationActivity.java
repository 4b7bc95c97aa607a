/*
 * Edits the online-consultation part of a ConsultSet that arrives as the "consultSet" intent
 * extra: an on/off toggle and a price. When the price may be changed, a global layout listener
 * watches for the soft keyboard and shows a Cancel/Confirm bar above it. Confirm saves the price
 * at once through ConsultSetApi, and Cancel writes savedPrice back into the field. Leaving by back
 * or by the top bar's left button sends the whole set with SaveConsultSetRequest, and the activity
 * finishes in both the success and the fail callback. The fields consultSet, savedPrice and
 * priceChanged are shared by these paths, and priceChanged decides whether the field's text is
 * copied into the set on exit.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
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
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.AppKey;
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

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/settings/editrecipe")
public class EditRecipeConsultationActivity extends SysFragmentActivity {
    /**
     * The set being edited. Toggling, confirming a price and exiting all change this one object,
     * and each save sends it whole.
     */
    private ConsultSet consultSet;
    private EditText priceEdit;
    private ToggleButton adviceToggle;
    private LinearLayout priceLayout;
    private TextView introduceHint;
    private TextView hintText;
    /**
     * Set only after a Confirm save succeeds. saveAndExit then copies the field's current text
     * into recipeConsultPrice, which picks up edits typed after that Confirm. While it is false,
     * unconfirmed edits are dropped, because onError has already put the old price back into the
     * set.
     */
    private boolean priceChanged = false;

    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditRecipeConsultationActivity.class);
        intent.putExtra("consultSet", consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // consultSet is read right after this call, and resloveIntent is the only place in this
        // class that assigns it.
        super.onCreate(savedInstanceState, SettingsResIds.ResLayout.ngr_settings_activity_recipe_consultation, SettingsResIds.ResId.topbar_fragment, -1);

        priceEdit = (EditText) findViewById(SettingsResIds.ResId.price);
        adviceToggle = (ToggleButton) findViewById(SettingsResIds.ResId.adviceonline);
        priceLayout = (LinearLayout) findViewById(SettingsResIds.ResId.layout_price);
        // The same formatted string sets the text and the caret position, so the caret ends after
        // the last character.
        priceEdit.setText(AppUtils.formatNumber(consultSet.recipeConsultPrice));
        priceEdit.setSelection(AppUtils.formatNumber(consultSet.recipeConsultPrice).length());
        refreshToggle();
        introduceHint = (TextView) findViewById(SettingsResIds.ResId.introduce_hint);
        introduceHint.setText(consultSet.recipeConsultDesc);
        hintText = (TextView) findViewById(SettingsResIds.ResId.tvTextHint);
        setClickableItems(new int[]{SettingsResIds.ResId.adviceonline});
        // In the isZlys case the tip row is shown only when the price is locked. Otherwise it
        // keeps the visibility the layout gives it.
        if (AppKey.isZlys()) {
            LinearLayout textview= (LinearLayout) findViewById(SettingsResIds.ResId.textview_tip);
            if (consultSet.canModifyRecipeConsultPrice) {
                textview.setVisibility(View.GONE);
            } else {
                textview.setVisibility(View.VISIBLE);
            }
        }
        // A locked price leaves the field disabled and shows tvCant. It also never installs the
        // keyboard listener, so the Cancel/Confirm bar is never built and savedPrice stays 0.
        priceEdit.setEnabled(consultSet.canModifyRecipeConsultPrice);
        if (!consultSet.canModifyRecipeConsultPrice) {
            findViewById(SettingsResIds.ResId.tvCant).setVisibility(View.VISIBLE);
        } else {
            listenKeyboard();
            // savedPrice is the value Cancel restores, as a whole number: "30.5" gives 30.
            savedPrice = (int) Double.parseDouble(priceEdit.getText().toString());
        }
        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String price = s.toString();
                // Strips one leading zero per change. For example, typing 5 after the placeholder
                // 0 gives "05", which becomes "5". The setText call fires this watcher again, so
                // "007" loses one zero per pass until it is "7". A lone "0" is kept because the
                // length must be above 1.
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

        //用自定义的业务名称替换界面文字
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        TabUtils.replaceText(contentView.getChildAt(0), new String[]{"在线复诊"}, new String[]{Config.busCustomName.recipeConsultName});
        TabUtils.replaceText(hintText, new String[]{"咨询"}, new String[]{Config.busCustomName.consultName});


    }

    /**
     * Runs on every global layout pass and compares the visible frame with the screen height. More
     * than a fifth of the screen hidden below r.bottom counts as an open keyboard. For example,
     * with a 1920 px screen and a frame bottom of 1100, 820 > 384, so the keyboard is open; a
     * bottom of 1920 gives 0, so it is closed.
     */
    private void listenKeyboard() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int kh = DensityUtils.getScreenHeight();
                int kpH = kh - r.bottom;//软键盘高度
                boolean v = (Math.abs(kpH) > kh / 5);
                if (v) {
                    // An empty field gets "0" when the keyboard opens, so Confirm never parses an
                    // empty string. The first typed digit then replaces that 0 through the
                    // watcher.
                    if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                        priceEdit.setText("0");
                        priceEdit.setSelection(1);
                    }
                    // The bar is built once and reused. Later layout passes only show or dismiss
                    // it.
                    if (popupWindow == null) {
                        View toolbarPop = getLayoutInflater().inflate(SettingsResIds.ResLayout.ngr_settings_popwindow_toolbar, null);
                        TextView tvCancel = (TextView) toolbarPop.findViewById(SettingsResIds.ResId.tvCancel);
                        TextView tvConfirm = (TextView) toolbarPop.findViewById(SettingsResIds.ResId.tvConfirm);
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel changes only the field and leaves consultSet as it is, so
                                // nothing is sent.
                                priceEdit.setText(savedPrice + "");
                                popupWindow.dismiss();
                                hideSoftKeyBoard();
                            }
                        });
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commitPrice();
                            }
                        });
                        // Creation passes focusable true, but setFocusable(false) below overrides
                        // it. Together with INPUT_METHOD_NEEDED, the field keeps focus and the
                        // keyboard stays up while the bar is shown. The 40 dp height is converted
                        // to pixels.
                        popupWindow = new PopupWindow(toolbarPop, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40.0F), true);
                        popupWindow.setTouchable(true);
                        popupWindow.setOutsideTouchable(false);
                        popupWindow.setFocusable(false);
                        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    }
                    popupWindow.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
                } else {
                    // Closing the keyboard also hides the bar.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Stays null until the keyboard first opens. Because Confirm sits on this bar, it already
     * exists when commitPrice's success path dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Updated in onCreate and after each successful Confirm. Cancel restores it into the field.
     */
    private int savedPrice;

    /**
     * Saves the price at once. It remembers the old price, writes the parsed field (empty gives 0)
     * into consultSet, and sends the whole set with a loading dialog. The subscription is bound to
     * the DESTROY event, so its callbacks end when the activity is destroyed.
     */
    private void commitPrice() {
        final double originalPrice = consultSet.recipeConsultPrice;
        consultSet.revenueSubBusType = 7;
        consultSet.recipeConsultPrice = StringUtils.isEmpty(priceEdit.getText().toString()) ? 0 : Double.parseDouble(priceEdit.getText().toString());
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(ConsultSetApi.class)
                .saveConsultSet(consultSet)
                .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(@NonNull Object value) {
                        String result = (String) value;
                        LoadingDialog.dismiss();
                        // The new saved value is truncated, so "30.5" gives 30. Setting
                        // priceChanged makes the exit submit copy the field again.
                        savedPrice = (int) Double.parseDouble(StringUtils.isEmpty(priceEdit.getText().toString()) ? "0" : priceEdit.getText().toString());
                        priceEdit.clearFocus();
                        priceChanged = true;
                        popupWindow.dismiss();
                        hideSoftKeyBoard();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Reverts both the set and the field. The field shows the old price as a
                        // whole number, so 30.5 shows as 30. The keyboard is reopened, and a toast
                        // appears only for ResponeThrowable errors.
                        consultSet.recipeConsultPrice = originalPrice;
                        priceEdit.setText((int) originalPrice + "");
                        showSoftKeyBoard(priceEdit, 100L);
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ToastUtil.show(e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Two checks refuse the toggle. The first fires when platformMode is "2" and
        // recipeConsultHasFiling is false. The second fires when the status is 0 and
        // canModifyRecipeConsultStatus is false, so it blocks only switching on. Otherwise the
        // status flips locally and is sent only on exit.
        if (v.getId() == SettingsResIds.ResId.adviceonline) {
            if (Config.busCustomName.platformMode.equals("2") && !consultSet.recipeConsultHasFiling) {
                CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(getActivity());
                alertDialogBuilder.setMessage("抱歉，您未在监管平台备案，\n暂时无法使用。");
                alertDialogBuilder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                        .show();

                return;
            }

            if (consultSet.recipeConsultStatus == 0 && !consultSet.canModifyRecipeConsultStatus) {
                CustomDialog.showConfirm(EditRecipeConsultationActivity.this, "您没有相关权限，请咨询客服 400-000-0000", null);
                return;
            }

            // Any status other than 1, including 0, becomes 1.
            consultSet.recipeConsultStatus = consultSet.recipeConsultStatus == 1 ? 0 : 1;
            refreshToggle();
        } else if (v.getId() == SettingsResIds.ResId.relativelayout) {
            priceEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * super is not called. The activity closes only when a submit callback calls finish.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * The final submit carries the toggle status. The price is the field's text after a confirmed
     * save, and otherwise whatever consultSet already holds.
     */
    private void saveAndExit() {
        if (priceChanged) {
            consultSet.recipeConsultPrice = StringUtils.isEmpty(priceEdit.getText().toString()) ? 0 : Double.parseDouble(priceEdit.getText().toString());
        }
        submitConsult();
    }

    /**
     * Only the top bar's left button leads to the exit save. A null view is ignored.
     */
    @Override
    public void handle(View v, Object param) {
        if (v != null) {
            if (v.getId() == SettingsResIds.ResId.left) {
                saveAndExit();
            }
        }
    }

    /**
     * Only status 1 counts as on. It shows the price row and sets both the checked state and the
     * matching background.
     */
    private void refreshToggle() {
        if (consultSet.recipeConsultStatus == 1) {
            priceLayout.setVisibility(View.VISIBLE);
            adviceToggle.setChecked(true);
            adviceToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_kai);
        } else {
            priceLayout.setVisibility(View.GONE);
            adviceToggle.setChecked(false);
            adviceToggle.setBackgroundResource(SettingsResIds.ResDrawable.ngr_settings_guan);
        }
    }

    //提交数据给服务器
    private void submitConsult() {
        // Set to 7 here as in commitPrice, so both save paths send the same value.
        consultSet.revenueSubBusType = 7;
        SaveConsultSetRequest request = new SaveConsultSetRequest(this, consultSet);
        request.setSuccessListener(successCallback);
        request.setFailCallback(failCallback);
        request.send();
    }

    /**
     * The screen closes even when the save fails, after a generic failure toast.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String msg) {
            ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
            finish();
        }

    };

    /**
     * Parses the reply's "code". A code of 200 closes quietly, 609 shows the server's "msg", and
     * any other code shows the generic failure toast. finish runs in every case, including when
     * the JSON cannot be parsed.
     */
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseInfo.result);
                int code = jsonObject.getInt("code");
                if (code != 200) {
                    if (code == 609) {
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show(msg);
                    } else {
                        ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
                    }
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(getText(SettingsResIds.ResString.ngr_settings_commit_fail), Config.shortDelay);
                finish();
            }
        }
    };

    @Override
    public void resloveIntent(Intent intent) {
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    @Override
    public Object getInstanceParam(Object tag) {
        // Supplies the top bar's layout, back icon and title only when the tag's class is exactly
        // TopbarFragment, so subclasses don't match. Any other tag gets null.
        if (tag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(SettingsResIds.ResLayout.fragment_bar_top_1);
            topbarParam.setLeftId(SettingsResIds.ResDrawable.ngr_entrysource_back_white);
            topbarParam.setText(getString(SettingsResIds.ResString.ngr_settings_personal_setting_recipe_consult));
            return topbarParam;
        }

        return null;
    }
}
