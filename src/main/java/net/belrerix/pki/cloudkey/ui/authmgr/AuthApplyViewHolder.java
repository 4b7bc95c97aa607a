/*
 * Drives the authorization application page: picking an authorizer by work number, setting
 * validity dates and a count, and submitting the applicant's details. showAuthorizeDialog asks for
 * the work number, loads that authorizer's configuration through AuthUserPresenter, and prefills
 * the dates, the count and the authorizer's name. The date labels open pickers, the fill button
 * loads the operator's own details, and the apply button validates the form before sending
 * applyInfo. applyInfo is the one request object shared by all these paths. Dates are written into
 * it as they change, while applicant fields are written only at submit.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserConfig;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserInfoApply;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.AuthUserPresenter;
import net.belrerix.pki.cloudkey.ui.authmgr.dialog.DatePickerCallback;
import net.belrerix.pki.cloudkey.ui.authmgr.dialog.DatePikerDialog;
import net.belrerix.pki.cloudkey.ui.authmgr.dialog.InputEditDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class AuthApplyViewHolder {
    /**
     * Null until the owner assigns one through setCertificate or wakeUp; both the fill request and
     * the apply request pass it on.
     */
    Certificate certificate;
    AuthUserPresenter loader;
    /**
     * Starts as the cloud-key account and is replaced by the work number confirmed in the dialog;
     * the application is sent with this value.
     */
    String workNumber;
    /**
     * A single request object reused by every application, so values from an earlier pass stay
     * until they are overwritten.
     */
    CKServiceAuthUserInfoApply applyInfo = new CKServiceAuthUserInfoApply();
    /**
     * The same pattern formats dates for display and parses them back at submit, so both sides
     * always agree on the string form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * May be null; every use checks it before calling back.
     */
    AuthMgrNavigator listener;


    View view;
    TextView userIdText;
    TextView userNameText;
    TextView startDateText;
    TextView endDateText;
    EditText countEdit;
    EditText applyIdEdit;
    EditText applyNameEdit;
    EditText phoneEdit;
    EditText memoEdit;
    Button fillMyInfoButton;
    Button applyButton;

    AppCompatActivity activity;

    /**
     * Keeps the stored start value and the visible label equal; the dialog prefill and the date
     * picker both go through here.
     */
    void setStartDate(String startDate) {
        applyInfo.setValidStart(startDate);
        startDateText.setText(startDate);
    }

    public void setEndDate(String endDate) {
        applyInfo.setValidEnd(endDate);
        endDateText.setText(endDate);
    }

    /**
     * The edit text is parsed again at submit, so any later edit by the user overrides the count
     * stored here.
     */
    void setCount(int count) {
        countEdit.setText(String.valueOf(count));
        applyInfo.setValidCount(count);
    }

    /**
     * Clears the applicant fields and the count text but not the dates; the dates are reset only
     * when the config load succeeds.
     */
    public void showAuthorizeDialog() {
        applyInfo.setMemo("");
        applyInfo.setPhone("");
        applyInfo.setName("");
        applyInfo.setUid("");
        countEdit.setText("");
        applyIdEdit.setText("");
        applyNameEdit.setText("");
        phoneEdit.setText("");
        memoEdit.setText("");

        final InputEditDialog inputDialog = new InputEditDialog(activity);
        inputDialog.setCancelable(false);
        inputDialog.mTvTitle.setText("授权人工号");
        inputDialog.mTvSubTitle.setText("如需要使用其他证书请输入对应工号");
        // Prefilled with the current work number, so confirming keeps the same authorizer.
        inputDialog.mEditText.setText(workNumber);
        inputDialog.mOnCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog leaves the apply page through the navigator.
                if(listener != null) listener.back();
            }
        };
        inputDialog.mOnOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final WaitDialog dialogg = WaitDialog.newInstance(activity);
                dialogg.showWaitDialog("提示", "加载中");

                // The typed text is what gets looked up; workNumber itself changes only after the
                // lookup succeeds.
                loader.getAuthUserConfig(activity, inputDialog.getEditText(), new ThreadCallback() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onResult(boolean result, Object data) {
                        CKServiceAuthUserConfig config = (CKServiceAuthUserConfig) data;
                        dialogg.dismissWaitDialog();

                        // The failure alert can't be dismissed except by its close button, which
                        // goes back, so the form is never left open without a loaded config.
                        if (config == null) {
                            String msg = ErrorMessage.getErrorMsg(loader.getLastError());

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("提示");
                            builder.setCancelable(false);
                            builder.setMessage(msg);
                            builder.setNegativeButton("关闭", new BackClickListener(AuthApplyViewHolder.this));
                            builder.create().show();
                            return;
                        }

                        workNumber = inputDialog.getEditText();
                        userIdText.setText(inputDialog.getEditText());
                        // Start is the current hour with minutes and seconds zeroed, e.g. 14:37:52
                        // becomes 14:00:00.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        setStartDate(dateFormat.format(calendar.getTime()));

                        // Null or -1 means no default interval, so end equals start. Otherwise end
                        // is start plus that many days: with an interval of 7, day N at 14:00:00
                        // gives day N+7 at 14:00:00.
                        if(config.getDefaultAuthorizeInterval() == null || config.getDefaultAuthorizeInterval() == -1){
                            calendar.add(Calendar.DAY_OF_YEAR, 0);
                        } else{
                            calendar.add(Calendar.DAY_OF_YEAR, config.getDefaultAuthorizeInterval());
                        }
                        setEndDate(dateFormat.format(calendar.getTime()));

                        // Null or -1 sets the count to 0, which submit rejects, so the user must
                        // then type a count of at least 1.
                        if(config.getDefaultAuthorizeCount() == null || config.getDefaultAuthorizeCount() == -1){
                            setCount(0);
                        } else{
                            setCount(config.getDefaultAuthorizeCount());
                        }

                        userNameText.setText(config.getName());
                    }
                });
            }
        };

        inputDialog.show();
    }

    void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public AuthApplyViewHolder(@NonNull AppCompatActivity activity, @NonNull View view, AuthMgrNavigator navigator) {
        this.activity = activity;
        this.view = view;
        this.listener = navigator;
        // Each holder has its own presenter; failure messages are read from this same instance
        // through getLastError.
        this.loader = new AuthUserPresenter();

        fillMyInfoButton = view.findViewById(R.id.btn_fill_my_info);

        userIdText = view.findViewById(R.id.tv_auth_user_id);
        userNameText = view.findViewById(R.id.tv_auth_user_name);
        startDateText = view.findViewById(R.id.tv_auth_user_start_date);
        endDateText = view.findViewById(R.id.tv_auth_user_end_date);
        countEdit = view.findViewById(R.id.edt_auth_user_count);

        applyNameEdit = view.findViewById(R.id.edt_apply_user_name);
        applyIdEdit = view.findViewById(R.id.edt_apply_user_id);
        memoEdit = view.findViewById(R.id.edt_apply_user_memo);
        phoneEdit = view.findViewById(R.id.edt_apply_user_phone);
        applyButton = view.findViewById(R.id.btn_apply);


        // Until a work number is confirmed, both the start and end dates show the current hour.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        setStartDate(dateFormat.format(calendar.getTime()));
        setEndDate(dateFormat.format(calendar.getTime()));

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh picker is created on each click; the chosen Date goes through
                // dateFormat, so it is stored in the same string form that submit parses.
                final DatePikerDialog dialog = new DatePikerDialog(activity);
                dialog.mListener = new DatePickerCallback() {
                    @Override
                    public void onDateSelected(Date date) {
                        setStartDate(dateFormat.format(date));
                    }
                };

                dialog.show();
            }
        });

        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePikerDialog dialog = new DatePikerDialog(activity);
                dialog.mListener = new DatePickerCallback() {
                    @Override
                    public void onDateSelected(Date date) {
                        setEndDate(dateFormat.format(date));
                    }
                };

                dialog.show();
            }
        });

        fillMyInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WaitDialog dialog = WaitDialog.newInstance(activity);
                dialog.showWaitDialog("提示", "加载中");
                // Loads the operator details for the current certificate; AuthUserInfoCallback
                // fills only the applicant edit texts.
                loader.getOperationInfo(activity, certificate, new AuthUserInfoCallback(AuthApplyViewHolder.this, dialog));
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer catch turns any other failure, such as a stored date string that does
                // not parse, into a toast of its message.
                try{
                    int count = 0;
                    try{
                        // Empty or non-numeric text ends here, before any date is checked.
                        count = Integer.parseInt(countEdit.getText().toString());
                    } catch (Exception exp){
                        exp.printStackTrace();
                        showToast("次数只能填入数字");
                        return;
                    }

                    // Zero and negative counts are refused, so the smallest count accepted is 1.
                    if(count <= 0){
                        showToast("次数不能小于1");
                        return;
                    }
                    applyInfo.setValidCount(count);

                    if(applyInfo.getValidStart() == null){
                        showToast("开始时间不能为空");
                        return;
                    }
                    if(applyInfo.getValidEnd() == null){
                        showToast("结束时间不能为空");
                        return;
                    }

                    Date start = dateFormat.parse(applyInfo.getValidStart());
                    Date end = dateFormat.parse(applyInfo.getValidEnd());

                    // Equal start and end pass; only a start strictly later than the end is
                    // refused.
                    if(start.after(end)){
                        showToast("开始时间不能晚于结束时间");
                        return;
                    }

                    String phone = phoneEdit.getText().toString();

                    // Phone is checked only for emptiness, not for format.
                    if(TextUtils.isEmpty(phone)){
                        showToast("手机号不能为空");
                        return;
                    }

                    String name = applyNameEdit.getText().toString();
                    if(TextUtils.isEmpty(name)){
                        showToast("姓名不能为空");
                        return;
                    }

                    applyInfo.setMemo(memoEdit.getText().toString());
                    applyInfo.setPhone(phone);
                    applyInfo.setName(name);
                    // The applicant id is taken as typed and may be empty; only phone and name are
                    // required.
                    applyInfo.setUid(applyIdEdit.getText().toString());

                    final WaitDialog dialog = WaitDialog.newInstance(activity);
                    dialog.showWaitDialog("提示", "加载中");

                    // Sends the work number confirmed in the dialog, or the account default if
                    // none was confirmed.
                    loader.applyUserInfo(activity, workNumber, certificate, applyInfo, new AuthApplyResultCallback(AuthApplyViewHolder.this, dialog));

                } catch (Exception exp){
                    exp.printStackTrace();
                    showToast(exp.getMessage());
                }
            }
        });

    }
}
