/*
 * Handles the result of submitting an authorization application. It first dismisses the wait
 * dialog. When no Integer arrives, it toasts the presenter's last error. Otherwise it shows a
 * non-cancelable success alert whose close button moves the navigator back one page.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.app.AlertDialog;

import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

final class AuthApplyResultCallback implements ThreadCallback {
    final AuthApplyViewHolder holder;
    final WaitDialog dialog;

    AuthApplyResultCallback(final AuthApplyViewHolder h, final WaitDialog d) {
        holder = h;
        dialog = d;
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onResult(boolean result, Object data) {
        // A null payload is the only failure signal here; the boolean result flag is not read.
        Integer res = (Integer) data;
        dialog.dismissWaitDialog();

        if (res == null) {
            String msg = ErrorMessage.getErrorMsg(holder.loader.getLastError());
            holder.showToast(msg);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(holder.activity);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setMessage("申请成功");
        builder.setNegativeButton("关闭", new BackClickListener(holder));
        builder.create().show();
    }
}
