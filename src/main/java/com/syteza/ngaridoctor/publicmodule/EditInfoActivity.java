/*
 * Hosts a single text field, either one-line or multi-line, that edits one doctor profile value,
 * an edit template, or a payment account binding, and sends the result to the server. A caller
 * launches it through start or startWithNotUpdate, whose extras resloveIntent reads back into
 * fields. onCreate uses those fields to set up the field and the top-bar button. handle then
 * dispatches on the title string to the matching save or bind method. Each request reports through
 * the shared success and fail callbacks, which post an InfoTextEvent carrying className, the text
 * and the title, then close the screen.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmListener;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.UpdateDoctorAccountAction;
import com.syteza.ngaridoctor.action.UpdateDoctorAction;
import com.syteza.ngaridoctor.action.UpdateDoctorTempAction;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorAccount;
import eh.entity.base.Doctortemp;

import java.io.Serializable;

public class EditInfoActivity extends SysFragmentActivity {
    private String content;
    private String title;
    private String hint;
    private SysEditText singleLineEdit;
    private SysEditText multiLineEdit;
    private boolean showDelIcon;
    private boolean showSingleLine;

    /**
     * Set just before the watcher restores the old text, so that the change this causes is not
     * checked again; onTextChanged clears it on that pass.
     */
    private boolean suppressTextChange;// 抑制文本改变事件标志  
    private int savedSelection;
    private boolean needCompoundEdit;
    private int inputType;
    private int maxLength;
    private String className;
    /**
     * Text as it was before the latest change, used to undo an insertion that contains emoji.
     */
    private String savedText;
    /**
     * Cast to Doctortemp when editing a template and to DoctorAccount when binding payment
     * details, so the caller must pass the type that matches the title.
     */
    private Object otherObj;//用来传递其他的多参数
    /**
     * May arrive null from the intent; the introduce, domain and honour saves then replace it with
     * the session's logged-in doctor and keep that value.
     */
    private Doctor doctor;
    /**
     * When true, the save button is hidden and leaving never asks for confirmation.
     */
    private boolean notUpdate;
    /**
     * Only the multi-line watcher sets this, so typing in the single-line field alone never
     * triggers the leave confirmation.
     */
    private boolean textEdited;
    /**
     * Failure handler for account binding requests: shows the binding-failed toast and keeps the
     * screen open.
     */
    private FailCallback payFailCallback = new FailCallback() {

        @Override
        public void processFail(int actionId, String msg) {
            ToastUtil.show(
                    EditInfoActivity.this,
                    AppResources.string.revenue_bangdingshibai
                            , Config.shortDelay);
        }
    };
    private RequestSuccessListener paySuccessCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // Success is decided by searching the raw response body for "code":200, so any other
            // code shows the failure toast even though the request itself completed.
            if (response.result.indexOf("\"code\":200") != -1) {
                ToastUtil.show(
                        EditInfoActivity.this,
                        AppResources.string.revenue_bangdingchenggong
                                , Config.shortDelay);
                // Always reports the single-line text, because both binding flows read their value
                // from that field.
                EventBus.getDefault().post(new InfoTextEvent(className, singleLineEdit.getText().toString(), title));
                finish();
            } else {
                ToastUtil.show(
                        EditInfoActivity.this,
                        AppResources.string.revenue_bangdingshibai
                                , Config.shortDelay);
            }
        }

    };

    private FailCallback saveFailCallback = new FailCallback() {

        @Override
        public void processFail(int actionId, String msg) {
            ToastUtil.show(
                    EditInfoActivity.this,
                    AppResources.string.save_failed
                            , Config.shortDelay);
        }
    };
    private RequestSuccessListener saveSuccessCallback = new RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // Same substring test as the binding callback; only a body containing "code":200
            // counts as saved.
            if (response.result.indexOf("\"code\":200") != -1) {
                // Whichever field onCreate made visible supplies the reported text; if neither is
                // visible, nothing is posted and the screen stays open.
                if (singleLineEdit.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new InfoTextEvent(className, singleLineEdit.getText().toString(), title));
                    finish();
                } else if (multiLineEdit.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new InfoTextEvent(className, multiLineEdit.getText().toString(), title));
                    finish();
                }
            } else {
                ToastUtil.show(
                        EditInfoActivity.this,
                        AppResources.string.save_failed
                                , Config.shortDelay);
            }
        }

    };

    /**
     * Builds the launch intent without the notUpdate extra, so resloveIntent reads it as false and
     * the save button shows. otherObj must be Serializable or null, otherwise the cast throws
     * ClassCastException before the activity starts.
     */
    public static void start(Context context, String className, boolean showDelIcon, boolean showSingleLine, boolean needCompoundEdit, String content, String title, String hint, int inputType, int maxLength, Doctor doctor, Object otherObj) {
        Intent intent = new Intent(context, EditInfoActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("showDelIcon", showDelIcon);
        intent.putExtra("showSingleLine", showSingleLine);
        // The key spelling must match the one read in resloveIntent, or needCompoundEdit silently
        // falls back to false.
        intent.putExtra("needComponundEdittext", needCompoundEdit);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("inputType", inputType);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("doctor", doctor);
        intent.putExtra("otherObj", (Serializable) otherObj);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, plus notUpdate; passing true gives a view-only screen with no save
     * button.
     */
    public static void startWithNotUpdate(Context context, boolean notUpdate, String className, boolean showDelIcon, boolean showSingleLine, boolean needCompoundEdit, String content, String title, String hint, int inputType, int maxLength, Doctor doctor, Object otherObj) {
        Intent intent = new Intent(context, EditInfoActivity.class);
        intent.putExtra("notUpdate", notUpdate);
        intent.putExtra("className", className);
        intent.putExtra("showDelIcon", showDelIcon);
        intent.putExtra("showSingleLine", showSingleLine);
        intent.putExtra("needComponundEdittext", needCompoundEdit);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("inputType", inputType);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("doctor", doctor);
        intent.putExtra("otherObj", (Serializable) otherObj);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields read below, such as needCompoundEdit, title and className, come from
        // resloveIntent and must already be filled when super.onCreate returns.
        super.onCreate(savedInstanceState, AppResources.layout.activity_editinfo,
                AppResources.id.topbar_fragment, -1);
        AppSession.getInstance().getLoginInfo().getBody().getProperties()
                .getDoctor();
        singleLineEdit = (SysEditText) findViewById(AppResources.id.singleline);
        multiLineEdit = (SysEditText) findViewById(AppResources.id.multiline);
        multiLineEdit.setMaxLengthShow(true);
        // Passes the top-bar right text view to the single-line field so that field can control
        // it.
        if (needCompoundEdit) {
            singleLineEdit.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
        }
        // Exactly one of the two fields is made visible; both save callbacks and the back handling
        // rely on checking which one.
        if (showSingleLine) {
            singleLineEdit.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(hint)) {
                singleLineEdit.setHint(hint);
            }
            if (showDelIcon) {
                singleLineEdit.setDelIconShow(true);
            }
            if (!StringUtils.isEmpty(content)) {
                // Content is set before the text watcher is added further down, so loading the
                // initial value neither marks the text as edited nor runs the emoji check.
                singleLineEdit.setText(content);
                // Puts the cursor after the last character, e.g. at 5 for a five-character value.
                singleLineEdit.setSelection(content.length());
            } else {
                ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(!needCompoundEdit);
            }
            // -1 is the default resloveIntent uses when the extra is missing, meaning keep the
            // field's own setting.
            if (inputType != -1) {
                singleLineEdit.setInputType(inputType);
            }
            if (maxLength != -1) {
                singleLineEdit.setMaxLength(maxLength);
            }

        } else {
            multiLineEdit.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(hint)) {
                multiLineEdit.setHint(hint);
            }
            if (!StringUtils.isEmpty(content)) {
                multiLineEdit.setText(content);
                multiLineEdit.setSelection(content.length());
            } else {
                ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(!needCompoundEdit);
                ((TopbarFragment) mFragmentTopBar).getRightTextView().setTextColor(getResources().getColor(AppResources.ThemeResources.textColorHint));
            }
            if (inputType != -1) {
                multiLineEdit.setInputType(inputType);
            }
            if (maxLength != -1) {
                multiLineEdit.setMaxLength(maxLength);
            }
        }

        // For the phone and Alipay binding titles the right button reads "sure" instead of "save";
        // the action is still chosen by title in handle.
        if (title.equals(getText(AppResources.string.revenue_bangdingshoujihao)) || title.equals(getText(AppResources.string.revenue_bangdingzhifubao))) {
            ((TopbarFragment) mFragmentTopBar).getRightTextView().setText(AppResources.string.sure);
        }

        if (notUpdate) {
            ((TopbarFragment) mFragmentTopBar).getRightTextView().setVisibility(View.GONE);
        }
        // Opened from this caller, the multi-line field is disabled and so read only.
        if (className.equals("com.syteza.ngaridoctor.me.CertificateLookActivity")) {
            multiLineEdit.setEnabled(false);
        }
        multiLineEdit.addTextChangedListener(new TextWatcher() {// 监听多行文本变化事件  

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any change to the multi-line field, including the restore done by the emoji
                // check, marks the text as edited.
                textEdited = true;
                // The snapshot is skipped during the restore pass, so savedText keeps the text
                // from before the rejected insertion.
                if (!suppressTextChange) {
                    savedSelection = multiLineEdit.getSelectionEnd();
                    savedText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                textEdited = true;
                if (!suppressTextChange) {
                    // Only changes that grow the text by two or more characters are checked; one
                    // emoji is two UTF-16 chars, so typing it qualifies, while a single typed
                    // letter does not.
                    if (count - before >= 2) {
                        // Takes the characters from start+before up to start+count. For example,
                        // inserting 2 chars at position 3 with before 0 checks indices 3 and 4.
                        CharSequence words = s.subSequence(
                                before + start, start + count);
                        String str = words.toString();
                        if (containsEmoji(str)) {// 包含Emoji表情  
                            suppressTextChange = true;
                            Toast.makeText(getActivity(),
                                    "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                            // 恢复文本原样  
                            multiLineEdit.setText(savedText);
                            CharSequence text = multiLineEdit.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                            /* setSelection: Sets the cursor or selection 
                             * 设置光标或选择 
                             */
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    // Second pass, caused by the restore: the flag is cleared here so the next
                    // real edit is checked again.
                    suppressTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                textEdited = true;
                String note = multiLineEdit.getText().toString();
                // The save button is disabled and greyed only when both the original content and
                // the current text are empty; once either has text it is enabled with white text.
                if (StringUtils.isEmpty(content) && StringUtils.isEmpty(note)) {
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setTextColor(getResources().getColor(AppResources.ThemeResources.textColorHint));
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
                } else {
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(true);
                    ((TopbarFragment) mFragmentTopBar).getRightTextView().setTextColor(getResources().getColor(AppResources.ThemeResources.white));
                }
            }
        });
        multiLineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Scans UTF-16 chars one by one and returns true at the first one isValidChar rejects; an
     * empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;// 判断到了这里表明，确认有表情字符  
            }
        }
        return false;
    }

    /**
     * Allows NUL, tab, line feed, carriage return and the ranges 0x20 to 0xD7FF and 0xE000 to
     * 0xFFFD. Surrogate chars in 0xD800 to 0xDFFF are rejected, so any character outside the Basic
     * Multilingual Plane, such as most emoji, is rejected. The same goes for other control chars
     * below 0x20 and for 0xFFFE and 0xFFFF.
     */
    private static boolean isValidChar(char codePoint) {
        // 判断字符是否为允许输入的非表情字符
        return (codePoint == 0x0)
                || (codePoint == 0x9)
                || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    @Override
    public void handle(View view, Object data) {
        if (view != null) {
            int id = view.getId();
            // Back button in the top bar.
            if (id == AppResources.id.left) {
                // Hides the soft keyboard before finishing or showing a dialog, so it does not
                // stay over the dialog or the previous screen.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Template editing: closes at once when the text is empty or equals the template's
                // stored text; any other text asks for confirmation.
                if (title.equals(getText(AppResources.string.emr_bianjimoban))) {
                    String content = multiLineEdit.getText().toString();
                    Doctortemp doctortemp = (Doctortemp) otherObj;
                    if (StringUtils.isEmpty(content) || content.equals(doctortemp.getTempText())) {
                        finish();
                    } else {
                        confirmExit();
                    }
                } else {
                    String professionIntroEdit = multiLineEdit.getText().toString();
                    String professionSignEdit = singleLineEdit.getText().toString();
                    // Asks before leaving only when updates are allowed, at least one field has
                    // text, and the multi-line watcher has seen a change.
                    if (!notUpdate && (!StringUtils.isEmpty(professionIntroEdit) || !StringUtils.isEmpty(professionSignEdit)) && textEdited) {
                        // "取消" does nothing and leaves the dialog to close; "退出" finishes the
                        // activity without saving.
                        CustomDialog.showConfirmDialog(getActivity(), getString(AppResources.string.ngr_back_shouldback), "取消", "退出", new ConfirmListener() {
                            @Override
                            public void confirminterface() {

                            }
                        }, new ConfirmListener() {
                            @Override
                            public void confirminterface() {
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }

            } else if (id == AppResources.id.righttext) {
                // The title decides which value is sent and which server field it goes to. Two
                // titles share saveIntroduce and two share saveHonour, and a title that matches
                // none of them does nothing.
                if (title.equals(getText(AppResources.string.dc_detail_youxiang))) {
                    saveEmail();
                } else if (title.equals(getText(AppResources.string.dc_detail_gexingqianming))) {
                    saveSpecificSign();
                } else if (title.equals(getText(AppResources.string.dc_detail_gerenjieshao))) {
                    saveIntroduce();
                } else if (title.equals(getText(AppResources.string.dc_detail_shanchang))) {
                    saveDomain();
                } else if (title.equals(getText(AppResources.string.dc_detail_rongyu))) {
                    saveHonour();
                } else if (title.equals(getText(AppResources.string.revenue_bangdingshoujihao))) {
                    bindPayMobile();
                } else if (title.equals(getText(AppResources.string.revenue_bangdingzhifubao))) {
                    bindAlipay();
                } else if (title.equals(getText(AppResources.string.emr_bianjimoban))) {
                    saveTemplate();
                } else if (title.equals(getText(AppResources.string.dc_detail_tuanduijieshao))) {
                    saveIntroduce();
                } else if (title.equals(getText(AppResources.string.group_detail_tuanduirongyu))) {
                    saveHonour();
                }
            }
        }
    }


    /**
     * Sends the multi-line text as the new body of the template whose id comes from otherObj;
     * success or failure goes through the save callbacks.
     */
    private void saveTemplate() {
        String content = multiLineEdit.getText().toString();
        Doctortemp doctortemp = (Doctortemp) otherObj;
        UpdateDoctorTempAction editTemplateAction = new UpdateDoctorTempAction(this, content, doctortemp.getDoctorTempId());
        editTemplateAction.setSuccessListener(saveSuccessCallback);
        editTemplateAction.setFailCallback(saveFailCallback);
        editTemplateAction.execute();
    }

    private void saveEmail() {
        String email = singleLineEdit.getText().toString();
        // The email format is checked only when inputType is exactly text class plus email
        // variation; any other inputType sends the text unchecked.
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
            if (!StringUtils.isEmail(email)) {
                ToastUtil.show(this, AppResources.string.dc_detail_youxianggeshicuo, Config.shortDelay);
                return;
            }
        }
        // Always uses the session's logged-in doctor, not the doctor passed in the intent.
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        UpdateDoctorAction saveDoctorAction = new UpdateDoctorAction(this, doctor.getDoctorId(), "email", email);
        saveDoctorAction.setSuccessListener(saveSuccessCallback);
        saveDoctorAction.setFailCallback(saveFailCallback);
        saveDoctorAction.execute();
    }

    private void saveIntroduce() {
        String desc = multiLineEdit.getText().toString();
        if (StringUtils.isEmpty(desc)) {
            // An empty text is sent as a single space, so clearing the field still sends a
            // non-empty value.
            desc = " ";
        }
        // Falls back to the session's logged-in doctor and stores it in the field, so later saves
        // reuse it.
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        }
        UpdateDoctorAction saveDoctorAction = new UpdateDoctorAction(this, doctor == null ? doctor.getDoctorId() : doctor.getDoctorId(), "introduce", desc);
        saveDoctorAction.setSuccessListener(saveSuccessCallback);
        saveDoctorAction.setFailCallback(saveFailCallback);
        saveDoctorAction.execute();
    }

    /**
     * Same flow as saveIntroduce, but writes the server's "domain" field.
     */
    private void saveDomain() {
        String description = multiLineEdit.getText().toString();
        if (StringUtils.isEmpty(description)) {
            description = " ";
        }
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        }
        UpdateDoctorAction saveDoctorAction = new UpdateDoctorAction(this,doctor == null? doctor.getDoctorId():doctor.getDoctorId(), "domain", description);
        saveDoctorAction.setSuccessListener(saveSuccessCallback);
        saveDoctorAction.setFailCallback(saveFailCallback);
        saveDoctorAction.execute();
    }

    /**
     * Same flow as saveIntroduce, but writes the server's "honour" field.
     */
    private void saveHonour() {
        String description = multiLineEdit.getText().toString();
        if (StringUtils.isEmpty(description)) {
            description = " ";
        }
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        }
        UpdateDoctorAction saveDoctorAction = new UpdateDoctorAction(this, doctor == null ? doctor.getDoctorId() : doctor.getDoctorId(), "honour", description);
        saveDoctorAction.setSuccessListener(saveSuccessCallback);
        saveDoctorAction.setFailCallback(saveFailCallback);
        saveDoctorAction.execute();
    }

    /**
     * Reads the multi-line field and always takes the session's logged-in doctor, then writes
     * "specificSign" with the same empty-to-space rule.
     */
    private void saveSpecificSign() {
        String desc = multiLineEdit.getText().toString();
        Doctor doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties()
                .getDoctor();
        if (StringUtils.isEmpty(desc)) {
            desc = " ";
        }
        UpdateDoctorAction saveDoctorAction = new UpdateDoctorAction(this, doctor == null ? doctor.getDoctorId() : doctor.getDoctorId(), "specificSign", desc);
        saveDoctorAction.setSuccessListener(saveSuccessCallback);
        saveDoctorAction.setFailCallback(saveFailCallback);
        saveDoctorAction.execute();
    }

    private void bindAlipay() {
        String alipayId = singleLineEdit.getText().toString();
        // An empty id shows the format error. The empty case is tested first, so the email and
        // mobile checks only ever see text.
        if (StringUtils.isEmpty(alipayId)) {
            ToastUtil.show(this,
                    AppResources.string.revenue_zhifubao_format_error,
                    Config.shortDelay);
            singleLineEdit.setText("");
            return;
        }
        // Accepts either an email address or a mobile number. Anything else clears the field and
        // shows the format error.
        if (!StringUtils.isEmail(alipayId) && !StringUtils.isMobile(alipayId)) {
            ToastUtil.show(this,
                    AppResources.string.revenue_zhifubao_format_error,
                    Config.shortDelay);
            singleLineEdit.setText("");
            return;
        }

        final DoctorAccount account = (DoctorAccount) otherObj;
        // The account object carries the new Alipay id from here on, whether or not the user
        // confirms the dialog.
        account.setAlipayId(alipayId);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.revenue_phonenumber_confirm);
        // The dialog cannot be cancelled by touching outside it, so the user must choose ok or
        // cancel.
        builder.setCancelable(false)
                .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request starts only after ok. paySuccessCallback then reports the
                        // single-line text and closes the screen.
                        UpdateDoctorAccountAction bindPayMobileAction = new UpdateDoctorAccountAction(EditInfoActivity.this, account);
                        bindPayMobileAction.setSuccessListener(paySuccessCallback);
                        bindPayMobileAction.setFailCallback(payFailCallback);
                        bindPayMobileAction.execute();
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton(AppResources.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void bindPayMobile() {
        String payMobile = singleLineEdit.getText().toString();
        // The number must pass StringUtils.isMobile. On failure the field is cleared so the user
        // starts over.
        if (!StringUtils.isMobile(payMobile)) {
            ToastUtil.show(this,
                    AppResources.string.revenue_phonenumber_format_error,
                    Config.shortDelay);
            singleLineEdit.setText("");
            return;
        }
        final DoctorAccount account = (DoctorAccount) otherObj;
        // Like bindAlipay, this sets the value on the account before the confirmation dialog is
        // shown.
        account.setPayMobile(payMobile);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.revenue_phonenumber_confirm);
        builder.setCancelable(false)
                .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateDoctorAccountAction bindPayMobileAction = new UpdateDoctorAccountAction(EditInfoActivity.this, account);
                        bindPayMobileAction.setSuccessListener(paySuccessCallback);
                        bindPayMobileAction.setFailCallback(payFailCallback);
                        bindPayMobileAction.execute();
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton(AppResources.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Used only for template editing when the text differs from the stored template.
     */
    private void confirmExit() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(AppResources.string.edit_page_cancel_confirm);
        // The negative button carries the ok label and finishes without saving; the positive one
        // carries cancel and just dismisses, leaving the edit in place.
        builder.setCancelable(false)
                .setNegativeButton(AppResources.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setPositiveButton(AppResources.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Copies every launch extra into fields. A missing boolean gives false, a missing inputType or
     * maxLength gives -1, and missing strings or objects give null. A null title or className
     * would make the equals calls in onCreate and handle throw.
     */
    @Override
    public void resloveIntent(Intent intent) {
        notUpdate = intent.getBooleanExtra("notUpdate", false);
        className = intent.getStringExtra("className");
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        showDelIcon = intent.getBooleanExtra("showDelIcon", false);
        showSingleLine = intent.getBooleanExtra("showSingleLine", false);
        needCompoundEdit = intent.getBooleanExtra("needComponundEdittext", false);
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        otherObj = intent.getSerializableExtra("otherObj");
        inputType = intent.getIntExtra("inputType", -1);
        maxLength = intent.getIntExtra("maxLength", -1);
    }

    @Override
    public Object getInstanceParam(Object tag) {
        // Only an exact TopbarFragment class gets parameters; any other tag, including a subclass,
        // gets null.
        if (tag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParams = new TopbarFragment.TopbarParam();
            topbarParams.setLayoutId(AppResources.layout.fragment_bar_top_1);
            topbarParams.setLeftId(AppResources.drawable.ngr_entrysource_back_white);
            // The top-bar title is the same title string that handle later compares to choose the
            // save action.
            topbarParams.setText(title);
            // The right button starts labelled "save"; onCreate may relabel it, disable it or hide
            // it depending on title, content and notUpdate.
            topbarParams.setRightText(getResources().getText(AppResources.string.save).toString());
            return topbarParams;
        }
        return null;
    }
}
