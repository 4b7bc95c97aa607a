package net.belrerix.pki.cloudkey.ui.widget;

import android.view.View;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Header back of the device-bind page: ends the bind flow with local error -5 (cancelled).
 */
public final class CKV3PinInputBindViewHolderBackListener implements View.OnClickListener {
    private final CKV3PinInputBindViewHolder holder;

    public CKV3PinInputBindViewHolderBackListener(CKV3PinInputBindViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.mOperateListener.onPrepareDone(null, ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
    }
}
