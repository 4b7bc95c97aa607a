/*
 * Shows a modal agreement prompt that the user cannot close until they tick a checkbox and press
 * the positive button, which stores a true flag in preferences and dismisses the dialog. The
 * constructor inflates the layout, makes the dialog non-cancelable, and registers one shared click
 * listener on the checkbox panel and the title text. It does not register that listener on the
 * positive button. The listener flips the agreed field together with the button's listener, color
 * and icon. isAgreementPending reads the same preference key that the button writes, so callers
 * can check it before constructing the dialog and calling show.
 */
package com.syteza.ngaridoctor.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

public class AgreementDialog {
    private Dialog dialog;
    View rootView;

    private ImageView selectableIcon;
    private Button positiveButton;
    private TextView messageView;
    boolean agreed;
    /**
     * Returns true until the positive button has written the flag; a missing value defaults to
     * false, so a user who has never accepted counts as pending.
     */
    public static boolean isAgreementPending() {
        return !PrefsWriter.getBoolean(PrefKeys.KEY_AGREEMENT, PrefKeys.KEY_AGREEMENT, false);
    }

    public AgreementDialog(Context context) {

        dialog = new Dialog(context, AppResources.ResStyle.update_fancy_dialog);
        rootView = LayoutInflater.from(context).inflate(SettingsResIds.ResLayout.ngr_settings_view_dialog_account_point, null);
        if(AppKey.isZlys()){
            ((TextView)(rootView.findViewById(SettingsResIds.ResId.tv_content))).setText("浙里医生服务协议");
        }
        dialog.setContentView(rootView);
        // Both cancel paths are turned off, so back presses and taps outside leave the dialog
        // open; in this class it closes through the positive button's click or a call to
        // dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        selectableIcon = (ImageView) rootView.findViewById(SettingsResIds.ResId.iv_selectable);
        rootView.findViewById(SettingsResIds.ResId.contentPanel).setOnClickListener(clickListener);
        // No listener is set on the button here, so pressing it does nothing until the first
        // checkbox-panel tap attaches clickListener.
        positiveButton = (Button)rootView.findViewById(AppResources.ResId.mBtnPositive);

        messageView = (TextView) rootView.findViewById(AppResources.ResId.message);
        rootView.findViewById(SettingsResIds.ResId.tv_content).setOnClickListener(clickListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it on the panel and the title text.
     */
    InternalClickListener clickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View view) {
            int i = view.getId();
            if (i == SettingsResIds.ResId.contentPanel) {
                if (!agreed) {
                    positiveButton.setOnClickListener(clickListener);
                    positiveButton.setTextColor(view.getResources().getColor(SettingsResIds.ResColor.textColorBlue));
                    selectableIcon.setImageResource(SettingsResIds.ResDrawable.ngr_settings_yuan_big);
                } else {
                    positiveButton.setOnClickListener(null);
                    positiveButton.setTextColor(view.getResources().getColor(SettingsResIds.ResColor.horizontalDivider));
                    selectableIcon.setImageResource(SettingsResIds.ResDrawable.ngr_settings_circle_blue_border);
                }
                agreed = !agreed;

            } else if (i == SettingsResIds.ResId.mBtnPositive) {//确定按钮
                // Once true is stored, isAgreementPending returns false on later checks.
                PrefsWriter.put(PrefKeys.KEY_AGREEMENT, PrefKeys.KEY_AGREEMENT, Boolean.valueOf(true));
                AgreementDialog.this.dismiss();
            } else if (i == SettingsResIds.ResId.tv_content) {
                // Picks the agreement page and title to match the variant whose title text the
                // constructor replaced.
                if(AppKey.isZlys()) {
                    WebViewActivity.start(view.getContext(),"http://portal.example/service-agreement-doctor.html", view.getContext().getResources().getString(SettingsResIds.ResString.ngr_settings_xieyititle_zlys));

                }else {
                    WebViewActivity.start(view.getContext(),"http://slides.example/doctor/service_agreement/", view.getContext().getResources().getString(SettingsResIds.ResString.ngr_settings_xieyititle));

                }
            }
        }

    };


    public void show() {

        // Skips show() when the dialog is already visible, so repeated calls do not show it again.
        if ((dialog != null) && !dialog.isShowing())
            dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
