/*
 * Fills the applicant fields of the apply form with the operator details loaded for the current
 * certificate. After dismissing the wait dialog, a null CKServiceOprInfo counts as failure and the
 * presenter's last error is toasted. Otherwise uid, name, phone and memo are copied into the
 * holder's edit texts, and applyInfo is left alone until submit.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import net.belrerix.pki.cloudkey.model.pojo.CKServiceOprInfo;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

final class AuthUserInfoCallback implements ThreadCallback {
    final AuthApplyViewHolder holder;
    final WaitDialog dialog;
    AuthUserInfoCallback(final AuthApplyViewHolder h, final WaitDialog d) {
        holder = h;
        dialog = d;
    }
    @Override
    public void onFinished() {}
    @Override
    public void onResult(boolean result, Object data) {
        CKServiceOprInfo oprInfo = (CKServiceOprInfo) data;
        dialog.dismissWaitDialog();

        if(oprInfo == null){
            String msg = ErrorMessage.getErrorMsg(holder.loader.getLastError());
            holder.showToast(msg);
            return;
        }

        holder.applyIdEdit.setText(oprInfo.getUid());
        holder.applyNameEdit.setText(oprInfo.getName());
        holder.phoneEdit.setText(oprInfo.getPhone());
        holder.memoEdit.setText(oprInfo.getMemo());

    }
}
