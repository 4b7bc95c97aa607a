/*
 * Dialog button listener that asks the holder's navigator, when one is set, to go back one page.
 */
package net.belrerix.pki.cloudkey.ui.authmgr;

import android.content.DialogInterface;

final class BackClickListener implements DialogInterface.OnClickListener {
    final AuthApplyViewHolder holder;

    BackClickListener(final AuthApplyViewHolder h) {
        holder = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (holder.listener != null) holder.listener.back();
    }
}
