/*
 * Builds two chained dialogs. showCallDialog says the job number or address is not maintained, and
 * its positive button opens callService. callService asks whether to call customer service and, on
 * confirm, dials Config.servicePhone through AppUtils. Both dialogs colour their buttons the same
 * way once shown.
 */
package com.syteza.ngaridoctor.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;

import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.Config;
import com.hyphenate.easeui.R;

public class ServiceCallDialogs {
    public static void showCallDialog(final Activity activity){
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        builder.setMessage("您的工号或者地址没维护，\n请联系客服咨询");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The call dialog is created and shown on the same activity before this one is
                // dismissed, which leaves only the call dialog open.
                callService(activity);
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        // Colours are applied from the show listener, after the dialog is displayed: the positive
        // button gets ngr_textColorPrimary and the negative button gets textColorBlue.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, com.syteza.ngaridoctor.nnzhys.R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    private static void callService(final Activity activity){
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        // This is only the displayed text; the number actually dialled comes from
        // Config.servicePhone.
        builder.setMessage("400 000 0000");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AppUtils.callPhone receives the activity and Config.servicePhone, and the dialog
                // is dismissed after that request.
                AppUtils.callPhone(activity,Config.servicePhone);
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, com.syteza.ngaridoctor.nnzhys.R.color.textColorBlue));
            }
        });
        dialog.show();
    }
}
