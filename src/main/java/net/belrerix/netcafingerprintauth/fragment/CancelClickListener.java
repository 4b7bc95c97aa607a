/*
 * Click handler for the dialog's cancel view; it forwards each click to the fragment
 * authenticator's onStart(), the same call onCancel makes.
 */
package net.belrerix.netcafingerprintauth.fragment;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final FingerprintAuthFragment fragment;

    CancelClickListener(FingerprintAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.authenticator.onStart();
    }
}
