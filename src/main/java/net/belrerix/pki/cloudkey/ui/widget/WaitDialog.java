/*
 * Shows a progress dialog with a title and message for an activity held only weakly. The Dialog is
 * built lazily on the first showWaitDialog call and reused after that. dismissWaitDialog hides it
 * but keeps it for the next show.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.belrerix.pki.cloudkey.R;

public class WaitDialog {
    private Dialog mWaitingDlg;
    private WeakReference<Activity> mRefActivity;

    private WaitDialog() {
    }

    public static WaitDialog newInstance(@NonNull Activity activity) {
        WaitDialog wd = new WaitDialog();
        wd.setActivity(activity);

        return wd;
    }

    private void setActivity(Activity activity) {
        mRefActivity = new WeakReference<Activity>(activity);
    }

    ///region public Operate

    /**
     * 关闭等待框
     */
    public void dismissWaitDialog() {
        if(null == mWaitingDlg) {
            return;
        }

        if(mWaitingDlg.isShowing()) {
            mWaitingDlg.dismiss();
        }
    }

    /**
     * 显示等待框
     */
    public void showWaitDialog(String title, String message) {
        if (null == mWaitingDlg) {
            // If the activity has already been collected, nothing is shown and no error is raised.
            Activity activity = mRefActivity.get();
            if (null == activity) {
                return;
            }
            mWaitingDlg = new Dialog(activity, R.style.DialogWithFadeAnimation);
            // Outside taps do not close it, but the back key is not blocked here.
            mWaitingDlg.setCanceledOnTouchOutside(false);
        }

        // The layout is set again on every call, so the title and content views are looked up
        // fresh each time before their text is set.
        mWaitingDlg.setContentView(R.layout.dialog_wait_progress);
        if (!mWaitingDlg.isShowing()) {
            mWaitingDlg.show();
        }

        TextView txt_title = (TextView) mWaitingDlg.findViewById(R.id.txt_title);
        TextView txt_content = (TextView) mWaitingDlg.findViewById(R.id.txt_content);

        txt_title.setText(title);
        txt_content.setText(message);
    }
}
