/*
 * Close-button handler for the edit-success dialog. It navigates back through the edit panel's
 * navigator when that navigator is set.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.content.DialogInterface;

final class EditCloseDialogListener implements DialogInterface.OnClickListener {

  final AuthUserEditPanel panel;
  EditCloseDialogListener(AuthUserEditPanel panel) {
    this.panel = panel;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    if (panel.callback != null)
      panel.callback.back();

  }
}
