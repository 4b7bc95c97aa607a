/*
 * Guards the recipe-writing flow for doctors. If the logged-in doctor's user type is 5,
 * checkAuthorityAndWarn shows a modal alert with the no-authority message and a tappable service
 * phone number, and returns true so the caller can stop. For any other user type it returns false
 * and shows nothing.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;

import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.recipe.R;

public class RecipePermissionChecker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile RecipePermissionChecker instance;

    private RecipePermissionChecker() {
    }

    public static RecipePermissionChecker getInstance() {
        if (instance == null) {
            synchronized (RecipePermissionChecker.class) {
                if (instance == null) {
                    instance = new RecipePermissionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 检查是否有处方权，无则提示用户
     */
    public boolean checkAuthorityAndWarn(final Activity activity) {
        // The whole chain from the session down to the doctor is dereferenced without null checks,
        // so login info must already be loaded.
        if (AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getUserType() == 5) {
            CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(activity);
            String text = activity.getResources().getString(R.string.ngr_recipe_addrecipe_no_authority) + "\n" + Config.servicePhone;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            // The span starts one character after the message, skipping the "\n", and runs to the
            // end. With a 10-character message it covers indices 11 to the end, which is exactly
            // the phone number.
            spannableStringBuilder.setSpan(new ActivityLinkSpan(activity),
                    activity.getResources().getString(R.string.ngr_recipe_addrecipe_no_authority).length() + 1, text.length(), 0);

            alertDialogBuilder.setMessage(spannableStringBuilder);
            alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ngr_recipe_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // A non-cancelable dialog can only be closed with the confirm button.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.create().show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断处方类型是否为西药或中成药
     * 当处方类型为西药(1)或中成药(2)时，返回true
     */
    public boolean isPrescriptionType(int type) {
        if (type == 1 || type == 2) {
            return true;
        }
        return false;
    }

}
