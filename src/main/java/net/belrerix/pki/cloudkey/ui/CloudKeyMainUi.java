/*
 * Drives the cloud key dialogs for device binding, face registration, password change, certificate
 * plug-in and signing or authentication. Each entry point resets one themed main dialog through
 * ensureMainDialog. It then adds one or more shared, pre-inflated input views to the dialog's
 * ViewFlipper, gives each view's holder the certificate and the current callback, and shows the
 * dialog. Flows that need certificate capability flags first fetch them in the background through
 * CertTasks while a wait dialog is up, then re-enter an overload that takes the flags. Holders
 * report back through the callbacks built in ensureMainDialog or through this object's listener
 * methods, which close the dialog and forward the result to the observer notify methods.
 */
package net.belrerix.pki.cloudkey.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyUI;
import net.belrerix.pki.cloudkey.common.IBelrerixCloudKeyV3UI;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKBindingDeviceWithPinInput;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKBindingDeviceWithSms;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKChangePwdViewHolder;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKDevicePlugInViewHolder;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKHeaderViewHolder;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKRegisterFaceWithPinInput;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKRegisterFaceWithSms;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKSignVerifyFaceViewHolder;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKSignVerifyPinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKSignVerifyQrViewHolder;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKSignVerifySmsInputViewHolder;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * One object owns the dialogs, the reused views and their holders. Holders are created lazily on
 * first use and then kept, so later flows rebind them to new certificates and callbacks instead of
 * rebuilding them.
 */
final class CloudKeyMainUi extends ObserverDispatcher
        implements DialogInterface.OnKeyListener, IBelrerixCloudKeyUI, ResultCallback, PluginCertListener, CKHeaderViewHolder.HeaderCallBack {

    /**
     * Held weakly so this UI does not keep the activity alive, which means get() can return null.
     * showWaitDialog is the only method here that checks for that, and it does so before building
     * its dialog.
     */
    WeakReference<AppCompatActivity> activityRef;
    /**
     * Set from the fetchCertInfo result in startAuth. The bind callbacks, onCancel and the V3
     * observer free it.
     */
    Certificate mCertificate;
    /**
     * Rebuilt whenever it is null, and dismissMainDialog nulls it, so each flow after a dismissal
     * gets a fresh dialog.
     */
    private Dialog mainDialog;
    private Dialog waitDialog;
    /**
     * Inflated once in the constructor and moved between dialogs. pinView and facePinView come
     * from the same layout but are separate instances, so the PIN holders and the face holder each
     * own their own view.
     */
    private View facePinView, pinView, smsView, qrView, accountView,changePwdView;
    /**
     * A new instance is made on every ensureMainDialog call. onKey compares each holder's stored
     * callback to this instance by identity to find the holders of the current flow, then clears
     * the field after a back press.
     */
    private CertResultListener signCallback;
    /**
     * Plays the same identity role as signCallback, but for the binding and face-registration
     * holders.
     */
    private ActionCallback bindCallback;
    private ViewFlipper contentFlipper;
    private CKSignVerifyPinInputViewHolder pinInputHolder;
    private CKSignVerifySmsInputViewHolder smsInputHolder;
    private CKSignVerifyQrViewHolder qrVerifyHolder;
    private CKSignVerifyFaceViewHolder faceVerifyHolder;
    private CKBindingDeviceWithSms bindingSmsHolder;
    private CKBindingDeviceWithPinInput bindingPinHolder;
    private CKRegisterFaceWithPinInput registerFacePinHolder;
    private CKRegisterFaceWithSms registerFaceSmsHolder;
    private CKHeaderViewHolder headerHolder;
    private CKDevicePlugInViewHolder devicePlugInHolder;
    private CKChangePwdViewHolder changePwdHolder;
    /**
     * Runs the background certificate requests (flags, load, save, info) and keeps the last error
     * that the result handlers report.
     */
    CertTasks bindingManager;

    /**
     * Does nothing when no wait dialog has been built or it is already hidden. The dialog object
     * is kept for reuse.
     */
    final void dismissWaitDialog() {
        if (waitDialog == null)
            return;
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }


    /**
     * Shows only an existing dialog that is not yet visible, so calling it again within a flow has
     * no effect.
     */
    private void showMainDialog() {
        if (mainDialog != null && !mainDialog.isShowing()) {
            Log.d("belrerix_debug", "Show Main Dialog");
            mainDialog.show();
        }
    }

    /**
     * Nulling the field is what makes the next ensureMainDialog build a new dialog.
     */
    private void dismissMainDialog() {
        if (mainDialog != null)
            mainDialog.dismiss();
        mainDialog = null;
    }

    /**
     * When a new dialog must be built, the shared views are first removed from the old flipper,
     * because a view can have only one parent and adding it to the new flipper would otherwise
     * throw. In every case the header is reset, the flipper emptied, and new signCallback and
     * bindCallback instances are made. As a result, holders bound during an earlier flow no longer
     * match in onKey.
     */
    private void ensureMainDialog() {
        if (mainDialog == null) {
            if (contentFlipper != null)
                contentFlipper.removeAllViews();
            Context context = activityRef.get();
            ModelManager.getInstance();
            int theme = AppPrefs.getThemeId(activityRef.get());
            // Uses the theme from AppPrefs, the same one the constructor used to inflate the
            // shared views.
            mainDialog = new Dialog(context, theme);
            mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mainDialog.setContentView(R.layout.root_container);
            // Sends key presses, mainly the back key, to onKey.
            mainDialog.setOnKeyListener(this);
            contentFlipper = mainDialog.findViewById(R.id.flipper_root);
            View v = mainDialog.findViewById(R.id.main_title);
            headerHolder = new CKHeaderViewHolder(v);
        }
        // Also runs for a reused dialog, so the previous flow's submenu, menu and top message are
        // hidden again.
        headerHolder.subTitleGroupShow(false);
        headerHolder.menuShow(false);
        headerHolder.topMessageShow(false);
        contentFlipper.removeAllViews();
        // Dismisses the dialog before notifying, so observers see the UI closed by the time the
        // verification result or the signed certificate bytes arrive.
        signCallback = new CertResultListener() {
            @Override
            public void onVerifyDone(boolean isSuccess, String countDownTime, ErrorMessage error) {
                dismissMainDialog();
                notifyVerifyDone(isSuccess, countDownTime, error);
            }

            @Override
            public void onCertReceived(byte[] cert, ErrorMessage message) {
                dismissMainDialog();
                Log.d("belrerix_debug", "sign done");
                notifyCertResult(cert, message);
            }
        };
        // Shared by device binding and face registration. Both outcomes close the dialog, free the
        // current certificate if one is held, and report through notifyFingerprintDone.
        bindCallback = new ActionCallback() {

            @Override
            public void onDone() {
                dismissMainDialog();
                if (mCertificate != null)
                    mCertificate.free();
                notifyFingerprintDone(true, null);
                Log.d("belrerix_debug", "binding Done");
            }

            @Override
            public void onError(ErrorMessage error) {
                dismissMainDialog();
                if (mCertificate != null)
                    mCertificate.free();
                notifyFingerprintDone(false, error);
                Log.d("belrerix_debug", "binding Fail");
            }
        };

    }

    /**
     * Inflates every input view once, using a theme-wrapped inflater and a null parent. The flows
     * attach the views to the flipper later.
     */
    CloudKeyMainUi(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        Context context = activityRef.get();
        ModelManager.getInstance();
        int theme = AppPrefs.getThemeId(activityRef.get());
        LayoutInflater li = LayoutInflater.from(new ContextThemeWrapper(context, theme));
        facePinView = li.inflate(R.layout.input_pin, null);
        pinView = li.inflate(R.layout.input_pin, null);
        smsView = li.inflate(R.layout.input_sms, null);
        qrView = li.inflate(R.layout.qr_componemt, null);
        accountView = li.inflate(R.layout.account_input, null);
        changePwdView = li.inflate(R.layout.input_pin_confirm,null);
        bindingManager = new CertTasks();
    }


    /**
     * The change-password holder reports here because changePwd sets its callback to this object.
     * The dialog is closed and the result forwarded.
     */
    @Override
    public void onSuccess() {
        dismissMainDialog();
        notifyChangePwdDone(true,null);
    }

    @Override
    public void onFailure(ErrorMessage error) {
        dismissMainDialog();
        notifyChangePwdDone(false,error);
    }

    /**
     * Closes the dialog, frees the held certificate and reports a plug-in result with a null
     * account and a null error.
     */
    @Override
    public void onCancel() {
        dismissMainDialog();
        if (mCertificate != null) {
            mCertificate.free();
        }
        notifyPluginCert(null, null);
        Log.d("belrerix_debug", "User cancel");
    }

    /**
     * Builds the wait dialog once and reuses it. If the activity is gone and no dialog exists yet,
     * it returns without showing anything. The content view is set on every call and the texts are
     * written after show, so calling it while the dialog is already visible replaces its title and
     * message. Being non-cancelable, it is not closed by touches outside it or by its own back
     * key.
     */
    final void showWaitDialog(String title, String content) {
        if (waitDialog == null) {
            Context context = activityRef.get();
            if (null == context) {
                return;
            }
            waitDialog = new Dialog(context);
        }
        waitDialog.setCancelable(false);
        waitDialog.setContentView(R.layout.dialog_wait_progress);
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
        TextView txtTitle = waitDialog.findViewById(R.id.txt_title);
        TextView txtContent = waitDialog.findViewById(R.id.txt_content);
        txtTitle.setText(title);
        txtContent.setText(content);
    }


    /**
     * The menu indices match the showDiv values: 0 is the PIN view, 1 the QR view, 2 the SMS view
     * and 3 the face view. Moving to a lower index slides in with the right animations, and moving
     * to a higher one with the left animations. For example, going from SMS (2) to PIN (0) uses
     * right_in and right_out and then displays pinView. If the index is unchanged, nothing
     * happens.
     */
    @Override
    public void onMenuSelected() {
        Animation inAnim = null;
        Animation outAnim = null;
        int indexShowing = headerHolder.getMenuShowingIndex();
        int oldIndexShow = headerHolder.getMenuLastShowIndex();
        if (indexShowing < oldIndexShow) {
            inAnim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.right_in);
            outAnim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.right_out);
            contentFlipper.setInAnimation(inAnim);
            contentFlipper.setOutAnimation(outAnim);
        } else if (indexShowing > oldIndexShow) {
            inAnim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.left_in);
            outAnim = AnimationUtils.loadAnimation(activityRef.get(), R.anim.left_out);
            contentFlipper.setInAnimation(inAnim);
            contentFlipper.setOutAnimation(outAnim);
        }
        // Holders survive across flows, so every non-null holder tied to the chosen view is woken,
        // including any that was set up by an earlier flow.
        if (indexShowing != oldIndexShow) {
            switch (indexShowing) {
                case 0:
                    contentFlipper.setDisplayedChild(contentFlipper.indexOfChild(pinView));
                    if (bindingPinHolder != null)
                        bindingPinHolder.wakeUp();
                    if (registerFacePinHolder != null)
                        registerFacePinHolder.wakeUp();
                    if (pinInputHolder != null)
                        pinInputHolder.wakeUp();
                    break;
                case 1:
                    contentFlipper.setDisplayedChild(contentFlipper.indexOfChild(qrView));
                    if (qrVerifyHolder != null)
                        qrVerifyHolder.wakeUp();
                    break;
                case 2:
                    contentFlipper.setDisplayedChild(contentFlipper.indexOfChild(smsView));
                    if (bindingSmsHolder != null)
                        bindingSmsHolder.wakeUp();
                    // The SMS view can have three holders. The face-registration holder takes
                    // precedence over the sign holder, while the binding holder is woken
                    // regardless.
                    if (registerFaceSmsHolder != null) {
                        registerFaceSmsHolder.wakeUp();
                    } else if (smsInputHolder != null)
                        smsInputHolder.wakeUp();
                    break;
                case 3:
                    contentFlipper.setDisplayedChild(contentFlipper.indexOfChild(facePinView));
                    if (faceVerifyHolder != null)
                        faceVerifyHolder.wakeUp();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Notifies first and closes the dialog afterwards, the reverse of the other result handlers.
     */
    @Override
    public void onPluginCert(String account, String errorMsg) {
        Log.d("belrerix_debug", "Plug In Device done, Account =" + account);
        notifyPluginCert(account, errorMsg);
        dismissMainDialog();
    }

    /**
     * Returns 1 once the view is set up; the outcome arrives later through onSuccess or onFailure.
     * If building the holder throws, the error is printed and the dialog is still shown.
     */
    @Override
    public int changePwd(@NonNull String account, @NonNull String oldPwd) {
        Log.e("abc", "start changePwd");
        ensureMainDialog();
        contentFlipper.addView(changePwdView);
        try {
            if (changePwdHolder == null)
                changePwdHolder = new CKChangePwdViewHolder(activityRef.get(), changePwdView,headerHolder);
            changePwdHolder.mCallBack = this;
            changePwdHolder.setOperateAccount(account);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        headerHolder.setMainTitle("修改密码");
        showMainDialog();
        return 1;
    }

    /**
     * Reuses the hardware back handling for the header's back action. onKey reads only keyCode, so
     * a null dialog and null event are acceptable here.
     */
    @Override
    public void onBack() {
        onKey(null, KeyEvent.KEYCODE_BACK, null);
    }

    /**
     * The holder is created once and its callback set to this object, so plug-in results come back
     * through the listener methods of this class.
     */
    @Override
    public void doPlugInCert() {
        ensureMainDialog();
        contentFlipper.addView(accountView);
        try {
            if (devicePlugInHolder == null) {
                devicePlugInHolder = new CKDevicePlugInViewHolder(activityRef.get(), accountView,headerHolder);
                devicePlugInHolder.mCallBack = this;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        headerHolder.initMenu();
        showMainDialog();
    }

    /**
     * Dismisses the wait dialog, then calls onBackPress on the sign holder and the bind holder
     * whose stored callback is the current one. Clearing the callback field after the first match
     * makes the later checks fail, so at most one sign holder and one bind holder react per call.
     * A repeat call, such as the key-up event that dialog key listeners also receive, finds
     * nothing to match. Returns false in every case, so the event is not reported as consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("belrerix_debug", "BackPress");

            dismissWaitDialog();
            if(qrVerifyHolder != null&&signCallback != null&&qrVerifyHolder.mSignCallBack == signCallback){
                qrVerifyHolder.onBackPress();
                signCallback = null;
            }
            if (pinInputHolder != null && this.signCallback != null && pinInputHolder.mSignCallBack == signCallback) {
                pinInputHolder.onBackPress();
                signCallback = null;
            }
            if (smsInputHolder != null && this.signCallback != null && smsInputHolder.mSignCallBack == signCallback) {
                smsInputHolder.onBackPress();
                signCallback = null;
            }
            if (faceVerifyHolder != null && this.signCallback != null && faceVerifyHolder.mSignCallBack == signCallback) {
                faceVerifyHolder.onBackPress();
                signCallback = null;
            }
            if (bindingPinHolder != null && this.bindCallback != null && bindingPinHolder.mBindingCallBack == bindCallback) {
                bindingPinHolder.onBackPress();
                bindCallback = null;
            }
            if (bindingSmsHolder != null && this.bindCallback != null && bindingSmsHolder.mBindingCallBack == bindCallback) {
                bindingSmsHolder.onBackPress();
                bindCallback = null;
            }
            // Runs on every back press whenever a plug-in holder exists, resetting its flipper to
            // the first child.
            if(devicePlugInHolder != null){
                devicePlugInHolder.mFlipper.setDisplayedChild(0);
            }
            if (registerFacePinHolder != null && this.bindCallback != null && registerFacePinHolder.mBindingCallBack == bindCallback) {
                registerFacePinHolder.onBackPress();
                bindCallback = null;
            }
            if (registerFaceSmsHolder != null && this.bindCallback != null && registerFaceSmsHolder.mBindingCallBack == bindCallback) {
                registerFaceSmsHolder.onBackPress();
                bindCallback = null;
            }
        }
        return handled;
    }


    /**
     * Fetches the certificate flags in the background and, on success, continues in the overload
     * that takes them. The value returned is whatever getCertFlags gives; the real outcome arrives
     * through notifyFingerprintDone.
     */
    @Override
    public int registerFace(@NonNull final Certificate bindingCert) {
        return bindingManager.getCertFlags(activityRef.get(), bindingCert, new ThreadCallback() {
            @Override
            public void onFinished() {
                showWaitDialog("请稍候", "正在后台处理...");
            }

            @Override
            public void onResult(boolean result, Object response) {
                Integer flag = (Integer) response;
                dismissWaitDialog();
                // A false result is treated as cancellation. A true result with a null flag means
                // the request did not yield flags, and bindingManager holds the error.
                if (!result) {
                    Toast.makeText(activityRef.get(), "操作被中断", Toast.LENGTH_SHORT).show();
                    notifyFingerprintDone(false,
                            ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL));
                } else if (flag == null) {
                    ErrorMessage error = bindingManager.getLastError();
                    Toast.makeText(activityRef.get(), ErrorMessage.getErrorMsg(error), Toast.LENGTH_SHORT).show();
                    notifyFingerprintDone(false, error);
                } else {
                    registerFace(bindingCert, flag);
                }
            }
        });
    }

    /**
     * Requires bit 8 in flags; without it a toast is shown and 0 returned. Bit 1 adds the PIN view
     * and bit 2 the SMS view. If both are set, the PIN holder is woken and selected, and the SMS
     * view waits until the user picks it from the menu. For example, with bits 8, 2 and 1 set,
     * both views are shown with PIN first; with only bits 8 and 2, just the SMS view is shown and
     * woken.
     */
    @Override
    public int registerFace(Certificate bindingCert, Integer flags) {
        if(bindingCert == null)return 0;
        Log.d("belrerix_debug", "start register");
        boolean showPwd = false;
        if (flags == null || !BitFlags.hasFlag(flags, 8)) {
            Toast.makeText(activityRef.get(), "不支持注册人脸", Toast.LENGTH_LONG).show();
            return 0;
        }
        ensureMainDialog();
        headerHolder.initMenu();
        headerHolder.setClickCallBack(this);
        headerHolder.setMainTitle("云密钥人脸注册");
        if (BitFlags.hasFlag(flags, 1)) {
            showPwd = true;
            contentFlipper.addView(pinView);
            headerHolder.showMenuItemPwdAccount();
            if (registerFacePinHolder == null)
                try {
                    registerFacePinHolder = new CKRegisterFaceWithPinInput(activityRef.get(), pinView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            // Each call rebinds the shared holder to this certificate and the current
            // bindCallback, so that onKey can match it.
            registerFacePinHolder.mBindingCert = bindingCert;
            registerFacePinHolder.mBindingCallBack = this.bindCallback;
            registerFacePinHolder.setHeaderHolder(headerHolder);
            headerHolder.showDiv(0);
            registerFacePinHolder.wakeUp();
        }
        if (BitFlags.hasFlag(flags, 2)) {
            contentFlipper.addView(smsView);
            headerHolder.showMenuItemSMS();
            if (registerFaceSmsHolder == null)
                try {
                    registerFaceSmsHolder = new CKRegisterFaceWithSms(activityRef.get(), smsView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            registerFaceSmsHolder.mBindingCert = bindingCert;
            registerFaceSmsHolder.mBindingCallBack = this.bindCallback;
            if (!showPwd) {
                registerFaceSmsHolder.wakeUp();
                headerHolder.showDiv(2);
            }
        }
        showMainDialog();
        return 1;
    }

    @Override
    public int shareDeviceDoBind(Certificate bindingCert) {
        // A null certificate returns 0 before any background request or UI is started.
        if (bindingCert==null)return 0;
        return bindingManager.getCertFlags(activityRef.get(), bindingCert, new ThreadCallback() {
            @Override
            public void onFinished() {
                showWaitDialog("请稍候", "正在后台处理...");
            }

            @Override
            public void onResult(boolean result, Object response) {
                Integer flag = (Integer) response;
                dismissWaitDialog();
                if (!result) {
                    Toast.makeText(activityRef.get(), "操作被中断", Toast.LENGTH_SHORT).show();
                    notifyFingerprintDone(false,
                            ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL));
                } else if (flag == null) {
                    ErrorMessage error = bindingManager.getLastError();
                    Toast.makeText(activityRef.get(), ErrorMessage.getErrorMsg(error), Toast.LENGTH_SHORT).show();
                    notifyFingerprintDone(false, error);
                } else {
                    shareDeviceDoBind(bindingCert, flag);
                }
            }
        });
    }

    /**
     * A null flags value is rejected with a toast, and there is no bit 8 requirement. Bit 1 adds
     * and wakes the PIN view; bit 2 adds the SMS view and wakes it only when bit 1 is absent.
     * Returns 1 once the dialog is shown.
     */
    @Override
    public int shareDeviceDoBind(Certificate bindingCert, Integer flags) {
        if(bindingCert == null)return 0;
        Log.d("belrerix_debug", "start binding");
        boolean showPwd = false;
        if (flags == null) {
            Toast.makeText(activityRef.get(), "不支持设备绑定", Toast.LENGTH_LONG).show();
            return 0;
        }
        ensureMainDialog();
        headerHolder.initMenu();
        headerHolder.setClickCallBack(this);
        headerHolder.setMainTitle("云密钥绑定设备");
        if (BitFlags.hasFlag(flags, 1)) {
            showPwd = true;
            contentFlipper.addView(pinView);
            headerHolder.showMenuItemPwdAccount();
            if (bindingPinHolder == null)
                try {
                    bindingPinHolder = new CKBindingDeviceWithPinInput(activityRef.get(), pinView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            bindingPinHolder.mBindingCert = bindingCert;
            bindingPinHolder.mBindingCallBack = this.bindCallback;
            bindingPinHolder.setHeaderHolder(headerHolder);
            headerHolder.showDiv(0);
            bindingPinHolder.wakeUp();
        }
        if (BitFlags.hasFlag(flags, 2)) {
            contentFlipper.addView(smsView);
            headerHolder.showMenuItemSMS();
            if (bindingSmsHolder == null)
                try {
                    bindingSmsHolder = new CKBindingDeviceWithSms(activityRef.get(), smsView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            bindingSmsHolder.mBindingCert = bindingCert;
            bindingSmsHolder.mBindingCallBack = this.bindCallback;
            if (!showPwd) {
                headerHolder.showDiv(2);
                bindingSmsHolder.wakeUp();
            }
        }

        showMainDialog();
        return 1;
    }

    /**
     * Loads the certificate for the device id in the background, then saves it. A positive save
     * result reports success without opening any dialog; any other result falls back to the
     * certificate overload, with lifeTime passed as its login bits. A missing certificate reports
     * failure with the last error.
     */
    @Override
    public int startAuth(final int lifeTime, @NonNull final String targetDeviceId, final String detail) {
        showWaitDialog("请稍候", "正在后台处理...");
        final int authType = lifeTime;
        return bindingManager.loadCertificate(activityRef.get(), targetDeviceId, new ThreadCallback() {

            @Override
            public void onFinished() {
            }

            @Override
            public void onResult(boolean result, Object response) {
                final Certificate certificate = (Certificate) response;
                if (certificate == null) {
                    dismissWaitDialog();
                    ErrorMessage error = bindingManager.getLastError();
                    notifyVerifyDone(false, null, error);
                    return;
                } else {

                    // The wait dialog from the start of this method is still showing, so this call
                    // only rewrites its text.
                    showWaitDialog("请稍候", "正在后台处理...");
                    bindingManager.saveCertificate(activityRef.get(), certificate, new ThreadCallback() {
                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onResult(boolean result, Object response) {
                            Integer flag = (Integer) response;
                            dismissWaitDialog();
                            if (flag != null && flag > 0) {
                                notifyVerifyDone(true, null, null);
                                return;
                            } else {
                                startAuth(authType, certificate, detail);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Fetches certificate info holding a CloudKeyQRV2 in slot 0 and a Boolean in slot 1. When both
     * are present and the Boolean is true, verification goes to a separate V3 UI whose observer
     * forwards the result and frees the certificate. Otherwise the flow falls back to signing with
     * no hash, data or password.
     */
    @Override
    public int startAuth(final int loginBitVal, @NonNull final Certificate certificate,String detail) {
        showWaitDialog("请稍候", "正在后台处理...");
        return bindingManager.fetchCertInfo(activityRef.get(), certificate, new ThreadCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onResult(boolean result, Object response) {
                TypedValueStore store = (TypedValueStore) response;
                dismissWaitDialog();
                if (store == null) {
                    notifyVerifyDone(false, null, bindingManager.getLastError());
                } else {
                    CloudKeyQRV2 qrV2 = store.get(0, CloudKeyQRV2.class);
                    Boolean support = store.get(1, Boolean.class);
                    mCertificate = certificate;
                    // Boolean.TRUE.equals treats a missing slot-1 value as false.
                    if (qrV2 != null && Boolean.TRUE.equals(support)) {
                        IBelrerixCloudKeyV3UI ui = CloudKeyUiFactory.createCloudKeyV3Ui(activityRef.get());
                        ui.setCloudKeyUIObserver(new CloudKeyUiObserver() {
                            @Override
                            protected void verifyDone(boolean isSuccess, String accountMsg, ErrorMessage error) {
                                super.verifyDone(isSuccess, accountMsg, error);
                                notifyVerifyDone(isSuccess, null, error);
                                mCertificate.free();
                            }
                        });
                        // Login bits of 8, 16 or 32 replace the QR data's value. Any other value,
                        // including 0, keeps the value that came with the fetched info.
                        switch (loginBitVal) {
                            case 8:
                                qrV2.setL(8);
                                break;
                            case 16:
                                qrV2.setL(16);
                                break;
                            case 32:
                                qrV2.setL(32);
                                break;
                            default:
                                break;
                        }
                        ui.startVerify(qrV2.getL(), qrV2.getQ(), qrV2.getU(), null);
                    } else {
                        // With no login bits, the four-argument startSign fetches the flags
                        // itself; otherwise the given bits are used directly.
                        if (loginBitVal == 0)
                            startSign(mCertificate, null, null, null);
                        else
                            startSign(mCertificate, null, null, null, loginBitVal);
                    }

                }
            }
        });
    }

    /**
     * Fetches the capability flags, then continues in the overload that takes them. A false result
     * counts as cancellation and a null or zero flag as failure, and both are reported through
     * notifyCertResult. Always returns 1, whatever getCertFlags returns.
     */
    @Override
    public int startSign(@NonNull final Certificate signCert, @NonNull final Integer hashAlgorithm, @NonNull final byte[] tbs, @NonNull final String oldPwd) {
        bindingManager.getCertFlags(activityRef.get(), signCert, new ThreadCallback() {
            @Override
            public void onFinished() {
                showWaitDialog("请稍候", "正在后台处理...");
            }

            @Override
            public void onResult(boolean result, Object response) {
                Integer flag = (Integer) response;
                dismissWaitDialog();
                if (!result) {
                    Toast.makeText(activityRef.get(), "操作被中断", Toast.LENGTH_SHORT).show();
                    notifyCertResult(null,
                            ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL));
                } else if (flag == null || flag == 0) {
                    ErrorMessage error = bindingManager.getLastError();
                    Toast.makeText(activityRef.get(), ErrorMessage.getErrorMsg(error), Toast.LENGTH_SHORT).show();
                    notifyCertResult(null, error);
                } else {
                    startSign(signCert, hashAlgorithm, tbs, oldPwd, flag);
                }
            }
        });
        return 1;
    }

    /**
     * Builds the signing or authentication dialog for the methods in loginBitVal. The dialog is
     * reset before the zero check, so a value of 0 leaves it reset but unshown and returns 0. The
     * data to be signed is Base64 encoded without line breaks and handed to every holder. Returns
     * 1 once the dialog is shown.
     */
    @Override
    public int startSign(Certificate signCert, Integer hashAlgorithm, byte[] tbs, String oldPwd, Integer loginBitVal) {
        String tbsHashB64 = null;
        ensureMainDialog();
        if (loginBitVal == 0)
            return 0;
        if (tbs != null) {
            tbsHashB64 = Base64.encodeToString(tbs, Base64.NO_WRAP);
        }
        headerHolder.initMenu();
        headerHolder.setClickCallBack(this);
        headerHolder.setMainTitle("云密钥身份认证");
        Integer[] flags = BitFlags.splitFlags(loginBitVal);

        // A stored non-zero value narrows the methods offered; 0 means nothing was stored.
        int lastSelection = AppPrefs.getSuitableLoginType(activityRef.get()); //获取上次选择的验证方式

        // With no stored selection, every split flag is kept. Otherwise only the flag equal to the
        // stored one is kept and the loop stops. For example, flags 1, 2 and 16 with a stored 2
        // leave just 2, so only the SMS view is shown. If the stored value matches none of the
        // flags, the list stays empty and all flags are kept.
        List<Integer> selectFlags = new LinkedList<>();
        for (Integer flag : flags) {
            int mBitCode = flag;
            if (lastSelection == 0) {
                selectFlags.add(mBitCode);
            } else if (mBitCode == lastSelection) {
                selectFlags.add(mBitCode);
                break;
            }
        }
        if (selectFlags.isEmpty()) {
            selectFlags = null;
        }
        if (selectFlags != null)
            flags = selectFlags.toArray(new Integer[0]);
        // The first kept flag decides which header tab starts selected, using the indices
        // onMenuSelected reads: 8 selects face (3), 16, 32 or 64 select QR (1), 2 selects SMS (2)
        // and 1 selects PIN (0).
        if (flags[0] == 8) {
            headerHolder.showDiv(3);
        } else if (flags[0] == 16 || flags[0] == 32 || flags[0] == 64) {
            headerHolder.showDiv(1);
        } else if (flags[0] == 2) {
            headerHolder.showDiv(2);
        } else if (flags[0] == 1) {
            headerHolder.showDiv(0);
        }

        for (Integer flag : flags) {
            int mBitCode = flag;
            switch (mBitCode) {
                case 1:
                    contentFlipper.addView(pinView);
                    headerHolder.showMenuItemPwdAccount();
                    if (pinInputHolder == null)
                        try {
                            pinInputHolder = new CKSignVerifyPinInputViewHolder(activityRef.get(), pinView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    pinInputHolder.setHeaderHolder(headerHolder);
                    pinInputHolder.mSigningCert = signCert;
                    pinInputHolder.mSignCallBack = this.signCallback;
                    pinInputHolder.mHashAlgo = hashAlgorithm;
                    pinInputHolder.mTbsHashB64 = tbsHashB64;
                    pinInputHolder.setPresetPwd(oldPwd);
                    // Only the holder for the first flag is woken, matching the header tab chosen
                    // above.
                    if (flag.equals(flags[0])) {
                        pinInputHolder.wakeUp();
                    }
                    break;
                // Bits 16, 32 and 64 share one QR view. The index check adds the view and binds
                // its holder only for the first of these bits found, and the holder keeps the
                // whole loginBitVal. Unlike the other cases, the holder is not woken here.
                case 16:
                case 64:
                case 32:
                    if (contentFlipper.indexOfChild(qrView) < 0) {
                        contentFlipper.addView(qrView);
                        headerHolder.showMenuItemFP();
                        if (qrVerifyHolder == null)
                            try {
                                qrVerifyHolder = new CKSignVerifyQrViewHolder(activityRef.get(), qrView);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        qrVerifyHolder.mLoginBitVal = loginBitVal;
                        qrVerifyHolder.mSignCert = signCert;
                        qrVerifyHolder.mSignCallBack = this.signCallback;
                        qrVerifyHolder.mHashAlgo = hashAlgorithm;
                        qrVerifyHolder.mTbsHashB64 = tbsHashB64;
                        qrVerifyHolder.mOldPwd = oldPwd;
                    }

                    break;
                case 8:
                    contentFlipper.addView(facePinView);
                    headerHolder.showMenuItemFace();
                    if (faceVerifyHolder == null) {
                        try {
                            faceVerifyHolder = new CKSignVerifyFaceViewHolder(activityRef.get(), facePinView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    faceVerifyHolder.setHeaderHolder(headerHolder);
                    faceVerifyHolder.mSigningCert = signCert;
                    faceVerifyHolder.mSignCallBack = this.signCallback;
                    faceVerifyHolder.mHashAlgo = hashAlgorithm;
                    faceVerifyHolder.mTbsHashB64 = tbsHashB64;
                    faceVerifyHolder.setPresetPwd(oldPwd);
                    if (flag.equals(flags[0]))
                        faceVerifyHolder.wakeUp();
                    break;
                case 2:
                    contentFlipper.addView(smsView);
                    headerHolder.showMenuItemSMS();
                    if (smsInputHolder == null)
                        try {
                            smsInputHolder = new CKSignVerifySmsInputViewHolder(activityRef.get(), smsView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    smsInputHolder.mSigningCert = signCert;
                    smsInputHolder.mSignCallBack = this.signCallback;
                    smsInputHolder.mHashAlgo = hashAlgorithm;
                    smsInputHolder.mTbsHashB64 = tbsHashB64;
                    smsInputHolder.setPresetPwd(oldPwd);
                    if (flag.equals(flags[0])) {
                        smsInputHolder.wakeUp();
                    }
                    break;
                default:
                    break;
            }
        }
        // The QR holder is woken only when its view is the flipper's first child, which happens
        // when a QR flag came first.
        if (contentFlipper.indexOfChild(qrView) == 0 && qrVerifyHolder != null)
            qrVerifyHolder.wakeUp();
        showMainDialog();
        // When an account is bound and the last background error carries a server message, that
        // message is logged.
        CloudKeyAccount account = AppPrefs.getBindAccount(activityRef.get());
        if (account != null) {
            ErrorMessage error = this.bindingManager.getLastError();
            if (account != null && error != null && error.serverMsg != null) {
                Log.e("abc", "尊敬的用户" +
                        "," + "服务器拒绝采用您的设备进行认证，拒绝原因：" + error.serverMsg);
            }
        }
        return 1;
    }
}
