/*
 * Shows how to report a problem: a phone line and a report token, both as HTML text. Tapping the
 * phone text opens a dialog that can dial Config.servicePhone. Tapping the token text copies
 * Config.reportToken to the clipboard at once, then opens a dialog that can launch a messaging app
 * through an explicit launcher component. onPostCreate makes the status bar transparent on
 * Lollipop and above and lets the layout extend under it.
 */
package com.syteza.ngaridoctor.patient;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StatusBarUtils;
import com.syteza.ngaridoctor.Config;

public class PatientFeedbackIntroduceActivity extends SysFragmentActivity {

    private TextView phoneView;
    private TextView copyView;

    public static void start(Context context){
        Intent intent = new Intent(context, PatientFeedbackIntroduceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(PatientResources.LayoutRes.ngr_patient_activity_feedback_introduce);

        copyView = (TextView) findViewById(PatientResources.IdRes2.tv_copy);
        phoneView = (TextView) findViewById(PatientResources.IdRes2.tv_phone);

        String phonePrefix = getString(PatientResources.StringRes2
                .ngr_patient_feedback_phone);
        StringBuilder sb = new StringBuilder();
        sb.append(phonePrefix);
        // The highlighted phone text is fixed in this markup, apart from the Config.servicePhone
        // value the call dialog dials.
        String phoneContent = "<font color='#476df7'>  400 555 0100</font>";
        sb.append(phoneContent);
        // The prefix string and the font-tagged number are joined first and rendered once through
        // Html.fromHtml, so the whole line is styled in one span set.
        phoneView.setText(Html.fromHtml(sb.toString()));

        String copyPrefix = getString(PatientResources.StringRes2.ngr_patient_feedback_copy);
        StringBuilder sb2= new StringBuilder();
        sb2.append(copyPrefix);
        // The report token is wrapped in a font tag between the copy prefix and the suffix
        // strings.
        String copyContent = "<font color='#476df7'>"+" "+Config.reportToken+"</font>";
        sb2.append(copyContent);
        String copySuffix = getString(PatientResources.StringRes2.ngr_patient_feedback_solove);
        sb2.append(copySuffix);
        copyView.setText(Html.fromHtml(sb2.toString()));

        // Registers the close button and both text views with the base class's click handling,
        // which dispatches to onClick.
        setClickableItems(new int[]{
                PatientResources.IdRes2.ivClose,PatientResources.IdRes2.tv_copy,PatientResources.IdRes2.tv_phone
        });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; this method then acts on the three ids it registered.
        super.onClick(v);

        int id = v.getId();
        if(id == PatientResources.IdRes2.ivClose){
            finish();
        }else if(id==PatientResources.IdRes2.tv_phone){
            showCallDialog();
        }else if(id== PatientResources.IdRes2.tv_copy){
            showCopyDialog();
        }
    }

    private void showCopyDialog(){
        // The token is copied before the dialog is built, so it stays on the clipboard even if the
        // user cancels.
        copyToClipboard(Config.reportToken);

        String negative = getString(PatientResources.StringRes2.cancel);
        String positive = getString(PatientResources.StringRes2.patient_goto_wechat);
        String content = Config.reportToken;
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(content);
        builder.setTitle(getString(PatientResources.StringRes2.patient_copy_success));
        builder.setNegativeButton(negative, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();//关闭dialog
            }
        });
        builder.setPositiveButton(positive, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The messaging app is launched before the dialog is dismissed; if it is not
                // installed, openWechat shows a toast instead.
                openWechat();
                dialog.dismiss();//关闭dialog
            }
        });
        final CustomDialog dialog = builder.create();
        // Button colours are applied in onShow, once the dialog is displayed; the same styling is
        // used in showCallDialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor
                        (PatientFeedbackIntroduceActivity.this,PatientResources.Color2.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor
                        (PatientFeedbackIntroduceActivity.this, PatientResources
                                .Color2.textColorBlue));
            }
        });

        dialog.show();
    }

    private void openWechat(){
        try {
            // A MAIN/LAUNCHER intent aimed at one explicit component starts the app's launcher
            // screen. If that component is absent, startActivity throws ActivityNotFoundException,
            // which becomes a long toast.
            Intent intent= new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the other app in its own task instead of on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    private void copyToClipboard(String text){
        ClipboardManager clipboardManager = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and carries only the plain text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * The message text shown is fixed, while the positive button dials Config.servicePhone through
     * AppUtils.callPhone; the dialog closes after the call request.
     */
    private void showCallDialog() {
        String negative = getString(PatientResources.StringRes2.cancel);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage("400 555 0100");
        builder.setNegativeButton(negative, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();//关闭dialog
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.callPhone(PatientFeedbackIntroduceActivity.this, Config.servicePhone);
                dialog.dismiss();//关闭dialog
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor
                        (PatientFeedbackIntroduceActivity.this,
                                PatientResources.Color2.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor
                        (PatientFeedbackIntroduceActivity.this, PatientResources
                                .Color2.textColorBlue));
            }
        });

        dialog.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the content view set there already exists when its first child
        // is looked up.
        super.onPostCreate(savedInstanceState);
        //状态栏透明和间距处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the status bar is left unchanged.
            StatusBarUtils.setTransparent(this);
            ViewGroup mContentView = (ViewGroup) findViewById
                    (Window.ID_ANDROID_CONTENT);
            ViewGroup childView = (ViewGroup) mContentView.getChildAt(0);
            // The first child of the content frame stops reserving space for system bars, so the
            // layout draws under the now transparent status bar.
            childView.setFitsSystemWindows(false);
        }
    }
}
