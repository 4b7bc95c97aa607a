package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.ui.ActionCallback;
import net.belrerix.pki.cloudkey.ui.BasePinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.DeviceBindingPresenter;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Registers a face image after the certificate password has been verified.
 */
public final class CKRegisterFaceWithPinInput extends BasePinInputViewHolder{

    DeviceBindingPresenter faceHelper;
    public ActionCallback mBindingCallBack;
    /**
     * Certificate whose password is checked, and for which the face image is uploaded. Set it
     * before the OK button can be pressed.
     */
    public Certificate mBindingCert;

    public void setBindingCallBack(ActionCallback bindingCallBack) {
        this.mBindingCallBack = bindingCallBack;
    }

    public void setBindingCert(Certificate cert){
        this.mBindingCert = cert;
    }

    /**
     * Only when no operating certificate is selected does this fall back to the binding
     * certificate for the user data shown. The password buffer toggle is hidden in that case.
     */
    public void wakeUp(){    //激活登录方式
        Certificate openingCert = getOperatingCert();
        if(openingCert == null) {
            super.showPWDBufToggleBtn(false);
            super.refreshUserDataByCert(mBindingCert, null);
        }
    }

    /**
     * Left empty. It is called after a successful upload, and by onBackPress after the error has
     * been reported.
     */
    @Override
    public void exist(){
    }

    public CKRegisterFaceWithPinInput(@NonNull AppCompatActivity activity, @NonNull View rootview) throws Exception {
        super(activity, rootview);
        Activity mActivity = this.mActivity;
        ModelManager.init();
        int theme = AppPrefs.getThemeId(this.mActivity);
        Dialog dialog = new Dialog(mActivity, theme);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.qr_dialog);
        dialog.setOwnerActivity(this.mActivity);
        super.showContentText("\u8bf7\u786e\u8ba4\u767b\u9646\u8bc1\u4e66\u7528\u6237\u540d\uff0c\u5e76\u8f93\u5165\u8bc1\u4e66\u5bc6\u7801");
        faceHelper = new DeviceBindingPresenter();
        // clickListener is already set here, because field initializers run after super() and
        // before the rest of the constructor body.
        super.setButtonsOnClickListener(clickListener);
    }

    /*--------------------------------------------事件监听-----------------------------------------*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // verifyInput() runs only for the OK button because of the short-circuit. The chain
            // is: request the binding QR, decode it in the background, capture a face, then upload
            // it.
            if (v == mBtnOk && verifyInput()) {  //确认按钮
                final String pwd = getPwd();
                final Certificate cert = mBindingCert;
                int preferredAuthUserID = getPreferredAuthUserID();
                faceHelper.requestBindingQr(mActivity, cert, pwd, preferredAuthUserID, mHandler,
                        new CKRegisterFaceWithPinInput$5(CKRegisterFaceWithPinInput.this, cert));
            }

            if (v == mTxtBtnSelectUser) {
                showPWDBufToggleBtn(false);
                showUserSelectDialog(mBindingCert);
            }
        }
    };


    @Override
    public void onBackPress() {
        super.onBackPress();
        // The presenter's pending request is cancelled first. Then local error -5 goes to the
        // binding callback, if one is set.
        faceHelper.cancel();
        if(mBindingCallBack != null)
            mBindingCallBack.onError(ErrorMessage.genLocalErrorMessage(-5));
        exist();
    }

}
