package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.ui.ActionCallback;
import net.belrerix.pki.cloudkey.ui.BaseSmsViewHolder;
import net.belrerix.pki.cloudkey.ui.DeviceBindingPresenter;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Registers a face image after SMS verification.
 */
public final class CKRegisterFaceWithSms extends BaseSmsViewHolder {

    DeviceBindingPresenter faceHelper;
    public ActionCallback mBindingCallBack;
    /**
     * Used only to fill in user data when no operating certificate is selected. The SMS, QR and
     * upload steps all read getOperatingCert().
     */
    public Certificate mBindingCert;

    public void setBindingCallBack(ActionCallback bindingCallBack) {
        this.mBindingCallBack = bindingCallBack;
    }

    public void setBindingCert(Certificate mOperatingCert){
        this.mBindingCert = mOperatingCert;
    }

    /**
     * Falls back to the binding certificate only when no operating certificate is selected.
     */
    public void wakeUp(){    //激活登录方式
        Certificate openingCert = getOperatingCert();
        if(openingCert == null) {
            super.refreshUserDataByCert(mBindingCert, null);
        }
    }

    @Override
    public void exist(){
    }

    /**
     * mActivity and mRootView are reassigned after the base constructor, and the password buffer
     * toggle is hidden from the start.
     */
    public CKRegisterFaceWithSms(AppCompatActivity activity, View rootview) throws Exception {
        super(activity, rootview);
        mActivity = activity;
        mRootView = rootview;

        Activity mActivity = this.mActivity;
        ModelManager.init();
        int theme = AppPrefs.getThemeId(this.mActivity);
        Dialog dialog = new Dialog(mActivity, theme);
        dialog.requestWindowFeature(1);
        dialog.setOwnerActivity(this.mActivity);
        dialog.setContentView(R.layout.qr_dialog);

        super.showPWDBufToggleBtn(false);
        // clickListener is already set here, because field initializers run after super() and
        // before the rest of the constructor body.
        super.setOnClickListener(clickListener);

        faceHelper = new DeviceBindingPresenter();
    }

    /*------------------------------------------事件监听---------------------------------------------*/

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("belrerix_debug", "Btn Click ");
            // This flow has two steps. mBtnSend checks the password and asks bindDevice to send an
            // SMS. mBtnOk then checks the SMS code and requests the QR. The else-if chain handles
            // exactly one button per click.
            if (v == mBtnOk && verifySmsInput()) {  //确认按钮
                Log.d("belrerix_debug", "Show QR And Wait Scan");
                String sms = getSms();
                final Certificate cert = getOperatingCert();
                final int preferredAuthUserID = getPreferredAuthUserID();
                // The SMS code is passed where the PIN flow passes the password.
                faceHelper.requestFingerprintBindingQr(mActivity, cert, sms, preferredAuthUserID, mHandler,
                        new CKRegisterFaceWithSms$2(CKRegisterFaceWithSms.this, cert));
            }

            else if(v == mBtnSend && verifyPwdInput()){
                    Log.d("belrerix_debug", "Send SMS");
                    final String pwd = getPwd();
                    final Certificate cert = getOperatingCert();
                    int preferredAuthUserID = getPreferredAuthUserID();
                    // bindDevice takes preferredAuthUserID before pwd, unlike the QR request
                    // calls.
                    faceHelper.bindDevice(mActivity, cert, preferredAuthUserID, pwd, mHandler,
                            new CKRegisterFaceWithSms$6(CKRegisterFaceWithSms.this, cert));
            }

            else if (v == mTxtBtnSelectUser) {
                showPWDBufToggleBtn(false);
                showUserSelectDialog(getOperatingCert());
            }
        }
    };

    @Override
    public void onBackPress() {
        super.onBackPress();
        if(mBindingCallBack != null)
            mBindingCallBack.onError(ErrorMessage.genLocalErrorMessage(-5));
        exist();
        // Here the callback is notified and exist() runs before the presenter is cancelled. The
        // PIN variant cancels first.
        faceHelper.cancel();
    }
}
