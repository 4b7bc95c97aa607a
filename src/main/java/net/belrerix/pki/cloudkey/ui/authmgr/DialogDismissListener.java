/*
 * Close-button handler for the not-authenticated dialog from LoadAuthUsersTask. It notifies the
 * list panel's optional change listener, then dismisses the dialog.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
  final AuthUserListPanel panel;
  DialogDismissListener(AuthUserListPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    if (panel.changeListener != null) {
      panel.changeListener.onAuthOperateDone();
    }
    dialog.dismiss();
  }
}
