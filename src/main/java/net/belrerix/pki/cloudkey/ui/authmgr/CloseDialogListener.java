/*
 * Close-button handler for the delete-success dialog. It goes back through the detail panel's
 * navigator when one was given.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

  final AuthUserDetailPanel panel;
  CloseDialogListener(AuthUserDetailPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    if (panel.callback != null)
      panel.callback.back();
  }
}
