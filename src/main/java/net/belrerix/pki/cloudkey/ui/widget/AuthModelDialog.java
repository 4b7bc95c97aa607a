/*
 * Builds a non-cancelable, untitled dialog with a cancel button and two option buttons, holding
 * its activity only through a weak reference. The private constructor forces callers through
 * create(), which stores the activity before initDialog reads it. setOption binds an OptionItem to
 * button index 0 or 1, giving that button its text and making it visible. A click on a bound
 * option runs the item's action, and cancel dismisses. Choosing an option does not close the
 * dialog by itself, so the action or the caller must call dismiss().
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.lang.ref.WeakReference;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.utility.AppPrefs;

public final class AuthModelDialog {
    private Dialog dialog;
    private WeakReference<Activity> refActivity;

    private AuthModelDialog() {

    }

    public static AuthModelDialog create(@NonNull Activity activity) {
        AuthModelDialog dlg = new AuthModelDialog();
        dlg.setActivity(activity);
        dlg.initDialog();
        return dlg;
    }

    private void setActivity(Activity activity) {
        refActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Runs inside create() while the activity argument is still strongly held, so
     * refActivity.get() cannot be null here; setCancelable(false) means the back key does not
     * close the dialog.
     */
    private void initDialog() {
        dialog = new Dialog(refActivity.get(), R.style.OptionDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.select_auth_model);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //选择取消退出
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        select1Button = (Button) dialog.findViewById(R.id.btn_select1);
        select2Button = (Button) dialog.findViewById(R.id.btn_select2);

        // 设置主题的文字颜色
        if(AppPrefs.getThemeId(refActivity.get()) != R.style.CKTheme_LightBlue) {
            cancelButton.setTextColor(Color.parseColor("#8B3B46"));
            select1Button.setTextColor(Color.parseColor("#8B3B46"));
            select2Button.setTextColor(Color.parseColor("#8B3B46"));
        }

        // clickListener is a field initializer, so it already exists when the constructor finishes
        // and before initDialog attaches it here.
        cancelButton.setOnClickListener(clickListener);
        select1Button.setOnClickListener(clickListener);
        select2Button.setOnClickListener(clickListener);
    }
    ///region Event Implement

    OptionItem option1, option2;
    Button cancelButton;
    Button select1Button;
    Button select2Button;

    /**
     * Fields are package-private with no setters, so only code in this package can fill text and
     * action.
     */
    public final static class OptionItem {
        String text;
        Runnable action;

        final void invoke() {
            if (action != null)
                action.run();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch compares the clicked view by identity; an option button with no item
            // bound does nothing.
            if (v == select1Button && option1 != null) {
                option1.invoke();
            }
            if(v == select2Button && option2 != null) {
                option2.invoke();
            }
            if (v == cancelButton) {
                dismiss();
            }
        }
    };

    ///endregion End Event

    ///region Public Operate
    public final void show() {
        if (dialog == null) {
            return;
        }
        // The isShowing check makes repeated show() calls harmless.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Only indices 0 and 1 are used; others are ignored. For example, setOption(1, item) stores
     * item as option2 and shows item.text on the second option button.
     */
    public final void setOption(int index, OptionItem option) {
        switch (index) {
            case 0:
                option1 = option;
                select1Button.setText(option1.text);
                select1Button.setVisibility(View.VISIBLE);
                break;
            case 1:
                option2 = option;
                select2Button.setText(option2.text);
                select2Button.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public final void dismiss() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }
    ///endregion
}
