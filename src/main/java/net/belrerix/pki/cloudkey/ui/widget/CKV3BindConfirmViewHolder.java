/*
 * A view holder for a device-binding confirmation screen. setQrData takes a decoded QR payload and
 * asks CloudKeyTasks to load the account and binding state. It then picks a default bindType from
 * the payload's bit mask and fills in the button and message text. When btnBind is clicked, the
 * current bindType selects one of four flows: fingerprint authentication (32), face upload with
 * the account certificate (8), face signature verification (64), or a direct credential check
 * (16). Each flow reports back through OperateListener. The click listener, the bindType field and
 * the loaded account are shared by all of these paths.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import net.belrerix.netcafingerprintauth.AuthCallback;
import net.belrerix.netcafingerprintauth.FingerprintAuthManager;
import net.belrerix.netcafingerprintauth.bean.AuthRequest;
import net.belrerix.netcafingerprintauth.support.FingerprintSupport;
import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CloudKeyTasks;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

/**
 * Create instances only through newInstance, which wires the views to the shared click listener.
 * The plain constructor builds the listener but finds no views, so btnBind and btnCancel stay
 * null.
 */
public final class CKV3BindConfirmViewHolder {
    public AppCompatActivity mActivity;
    private View rootView;
    Button btnBind;
    Button btnCancel;
    TextView txtContent;
    private ImageView completeImage;
    private ImageView unknownImage;
    private ImageView failImage;
    /**
     * Runs the background work: account loading, image upload, signature verification and
     * credential checks. Each finished task reports through a ThreadCallback, and getLastError
     * supplies the error when a task fails.
     */
    public CloudKeyTasks mBindWork;
    private RadioButton faceRadio;
    private RadioButton fpRadio;
    private View.OnClickListener clickListener;
    /**
     * Set by setQrData. The click branches read getL(), getQ() and getU() from it without a null
     * check, so setQrData must run before any button click.
     */
    public CloudKeyQRV2 mQRData;
    /**
     * Filled in from index 1 of the data returned by loadAccount. The bind flows and
     * bindSuccessAndGetBindAccount dereference or return it, so it is null until that load has
     * finished.
     */
    CloudKeyAccount account;
    /**
     * Holds the selected binding mode as a single flag value (8, 16, 32 or 64), or 0 when none is
     * chosen yet. It is written by setQrData, by the option dialog actions and by the fallback at
     * the start of a bind click.
     */
    Integer bindType =0;
    /**
     * Hidden in newInstance. setQrData makes it visible only when the payload's getL() mask splits
     * into more than one flag.
     */
    public View mBtnOptionChoose;
    public CKV3HeaderViewHolder mHeaderViewHolder;

    private final int maxOptions = 4;
    /**
     * Besides storing the header, this sets a fixed title and routes the header's back press into
     * the same user-cancel result that btnCancel produces.
     */
    public final void setHeaderViewHolder(CKV3HeaderViewHolder mHeaderViewHolder) {
        this.mHeaderViewHolder = mHeaderViewHolder;
        this.mHeaderViewHolder.setTitle("绑定手机设备");
        this.mHeaderViewHolder.setBackPressOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation counts as a failed bind carrying the user-cancel local code, so
                // the listener can tell it apart from a server or device error.
                ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
                mOperateListener.onBindConfirmDone(false,errorMessage);
            }
        });
    }

    /**
     * Receives the outcome of each flow. The face-upload flow (bindType 8) reports through
     * onRegisterDone; the fingerprint, face-verify, direct-bind and cancel paths report through
     * onBindConfirmDone.
     */
    public interface OperateListener {
        void onRegisterDone(boolean success, ErrorMessage errorMessage);

        void onBindConfirmDone(boolean success, ErrorMessage errorMessage);
    }

    /**
     * The default implementation only logs. Results are dropped until setOperateListener installs
     * a real listener.
     */
    public OperateListener mOperateListener = new OperateListener() {
        @Override
        public void onRegisterDone(boolean success, ErrorMessage errorMessage) {
            CKLog.d("abc","CKV3BindConfirmViewHolder onRegisterDone");
        }

        @Override
        public void onBindConfirmDone(boolean success, ErrorMessage errorMessage) {
            CKLog.d("abc","CKV3BindConfirmViewHolder onBindConfirmDone");
        }
    };

    /**
     * No null check is done here. Passing null would cause a NullPointerException on the next
     * result callback.
     */
    public final void setOperateListener(OperateListener listener) {
        mOperateListener = listener;
    }

    /**
     * A single OnClickListener handles btnBind, btnCancel, both radio buttons and the option
     * button. It tells them apart by comparing the view reference against each field.
     */
    public CKV3BindConfirmViewHolder() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new upper-case random UUID is made on every click. The chosen flow sends it as
                // the device ID and, on success, stores it on the account as the bound device ID.
                final String uuid = UUID.randomUUID().toString().toUpperCase();
                if (view == btnBind) {

                    // This fallback runs only when nothing has set bindType yet. It checks the
                    // bits in the order 32, 8, 64, 16. For example, getL() = 40 (32|8) selects 32.
                    // If none of the four bits is set, bindType stays 0 and no branch below runs.
                    if(bindType ==0){
            if ((mQRData.getL() & 32) != 0) {
                                bindType = 32;
                            } else if ((mQRData.getL() & 8) != 0) {
                                bindType = 8;
                            }else if ((mQRData.getL() & 64) != 0) {
                                bindType = 64;
                            }else if((mQRData.getL() & 16) != 0){
                                bindType = 16;
                            }
                        }
                    //绑定
                    if (bindType == 32) {
                        final String nonce = mQRData.getQ();
                        final String url = mQRData.getU();
                        FingerprintAuthManager manager = FingerprintAuthManager.getInstance(mActivity);
                        // The callback is installed on the shared manager instance before any
                        // message is sent, so the result of this request reaches this holder's
                        // account and listener.
                        manager.callback = new AuthCallback() {
                            @Override
                            public void onResult(boolean result, String deviceId, ErrorMessage errorMessage) {
                                CKLog.d("abc", "Fp Auth result:" + result);
                                if (result) {
                                    // The account is marked only when authentication succeeds. The
                                    // listener is told the result either way, along with whatever
                                    // error the manager supplied.
                                    account.setHasBoundModel(32);
                                    account.setBoundDeviceID(uuid);
                                }
                                mOperateListener.onBindConfirmDone(result,errorMessage);
                            }
                        };

                        // The request is built field by field on the manager before the handler
                        // message is sent, so the handler sees the nonce, host, BIND operation
                        // type, scheme, sign algorithm and the device UUID created for this click.
                        manager.authRequest = new AuthRequest();
                        manager.authRequest.mHost = url;
                        manager.authRequest.mNonces = nonce;
                        manager.authRequest.mOperateType = AuthRequest.OperateType.BIND;
                        manager.authRequest.mScheme = "netcack1";
                        manager.authRequest.mSignAlgo = 4;
                        manager.authRequest.deviceId = uuid;
                        // report the fingerprint availability check to the manager's handler
                        Message message = manager.handler.obtainMessage();
                        try {
                            // This runs against the activity held in the manager's activityRef. If
                            // the check throws, message what=2 is sent with the exception text and
                            // the click returns early. Otherwise message what=1 is sent.
                            FingerprintSupport.checkFingerprintSupported(manager.activityRef.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                            message.what = 2;
                            message.obj = e.getMessage();
                            manager.handler.sendMessage(message);
                            return;
                        }
                        message.what = 1;
                        manager.handler.sendMessage(message);
                    } else if (bindType == 8) {
                        final String nonce = mQRData.getQ();
                        final String url = mQRData.getU();
                        TakeFacePicDialog picDialog = TakeFacePicDialog.newInstance(mActivity);
                        picDialog.needFaceSelect = true;
                        // Permission is requested first, and then the detection callback is
                        // assigned. Nothing in this branch calls show, so the dialog's own code
                        // decides when detection runs.
                        picDialog.requestPermission();
                        picDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                            @Override
                            public void onFaceDetected(Bitmap originalBitmap) {
                                // A null bitmap means nothing was captured. The method then
                                // returns silently, with no listener call.
                                if(originalBitmap != null){
                                    final WaitDialog waitDialog = WaitDialog.newInstance(mActivity);
                                    String certBase64 = account.getCertBase64();
                                    if(certBase64 != null) {
                                        // The stored certificate string is decoded with NO_WRAP
                                        // into DER bytes for the Certificate constructor.
                                        byte[] certData = Base64.decode(certBase64, Base64.NO_WRAP);

                                        try {
                                            final Certificate cert = new Certificate(certData);
                                            // The wait dialog is shown from onFinished and
                                            // dismissed in onResult, so it is visible only while
                                            // the task's result is being delivered.
                                            mBindWork.uploadSignImage(mActivity, nonce, url, originalBitmap, cert, new ThreadCallback() {
                                                @Override
                                                public void onFinished() {
                                                    waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                                }

                                                @Override
                                                public void onResult(boolean success, Object data) {
                                                    Boolean valid = (Boolean) data;
                                                    waitDialog.dismissWaitDialog();
                                                    // The native certificate is freed once the upload
                                                    // result arrives, on both the success and failure
                                                    // paths. It is not used after this point.
                                                    cert.free();
                                                    // Both the task success flag and a Boolean true
                                                    // payload are needed. If the task reports success
                                                    // but the payload is false or null, the result is a
                                                    // failure carrying getLastError.
                                                    if (success) {
                                                        if (valid != null && valid) {
                                                           mOperateListener.onRegisterDone(true,null);
                                                        } else {
                                                            ErrorMessage message = mBindWork.getLastError();
                                                            mOperateListener.onRegisterDone(false,message);
                                                        }
                                                    } else {
                                                        mOperateListener.onRegisterDone(false,mBindWork.getLastError());
                                                    }
                                                }
                                            });
                                        } catch (PkiException e) {
                                            e.printStackTrace();
                                            ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
                                            errorMessage.localMsg = errorMessage.localMsg+"，遇到错误："+e.getMessage();
                                            e.printStackTrace();
                                            mOperateListener.onRegisterDone(false,errorMessage);
                                        }
                                    }else {
                                        ErrorMessage errorMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_FAIL);
                                        errorMessage.localMsg = errorMessage.localMsg+"，遇到错误："+"证书未找到";
                                        mOperateListener.onRegisterDone(false,errorMessage);
                                    }
                                }
                            }
                        };
                    } else if (bindType == 64) {

                        final String nonce = mQRData.getQ();
                        final String url = mQRData.getU();
                        TakeFacePicDialog picDialog = TakeFacePicDialog.newInstance(mActivity);
                        picDialog.needFaceSelect = true;
                        picDialog.requestPermission();
                        picDialog.mFaceDetectCallBack = new FaceDetectCallback() {
                            @Override
                            public void onFaceDetected(Bitmap originalBitmap) {
                                if (originalBitmap == null) {
                                    return;
                                }
                                // The bitmap is compressed to JPEG at quality 100 into an
                                // in-memory byte array, which is the form verifySignature takes.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] img = baos.toByteArray();
                                final WaitDialog waitDialog = WaitDialog.newInstance(mActivity);
                                mBindWork.verifySignature(mActivity, nonce, uuid, url, img, new ThreadCallback() {
                                    @Override
                                    public void onFinished() {
                                        waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                                    }

                                    @Override
                                    public void onResult(boolean success, Object data) {
                                        Boolean valid = (Boolean) data;
                                        waitDialog.dismissWaitDialog();
                                        if (success) {
                                            if (valid != null && valid) {
                                                // On verified success, both the device ID and bound
                                                // model 64 are written to the account before the
                                                // listener is told.
                                                account.setBoundDeviceID(uuid);
                                                account.setHasBoundModel(64);
                                                mOperateListener.onBindConfirmDone(valid,null);


                                            } else {
                                                ErrorMessage message = mBindWork.getLastError();
                                                mOperateListener.onBindConfirmDone(false,message);
                                            }
                                        } else {
                                            mOperateListener.onBindConfirmDone(false,mBindWork.getLastError());
                                        }
                                    }
                                });
                            }
                        };

                    } else if (bindType == 16) {

                        final String nonce = mQRData.getQ();
                        final String url = mQRData.getU();

                        final WaitDialog waitDialog = WaitDialog.newInstance(mActivity);
                        mBindWork.checkCredentials(mActivity, nonce, uuid, url, new ThreadCallback() {
                            @Override
                            public void onFinished() {
                                waitDialog.showWaitDialog("提示", "正在进行后台处理...");
                            }

                            @Override
                            public void onResult(boolean success, Object data) {
                                Boolean valid = (Boolean) data;
                                waitDialog.dismissWaitDialog();
                                // A task-level failure here reports a fresh ErrorMessage with
                                // local code -6, not getLastError. A false payload after a
                                // successful task does use getLastError.
                                if(!success){
                                    ErrorMessage message = new ErrorMessage();
                                    message.setLocalCode(-6);
                                    mOperateListener.onBindConfirmDone(false,message);
                                }else {
                                    if (valid != null && valid) {
                                        // This flow sets the bound device ID but does not call
                                        // setHasBoundModel. The model is applied later by
                                        // bindSuccessAndGetBindAccount from bindType.
                                        account.setBoundDeviceID(uuid);
                                        mOperateListener.onBindConfirmDone(valid,null);
                                    } else {
                                        ErrorMessage message = mBindWork.getLastError();
                                        mOperateListener.onBindConfirmDone(false,message);
                                    }
                                }
                            }
                        });
                    }
                    // Returning here keeps a bind click from reaching the cancel and option checks
                    // below.
                    return;
                }

                // Cancel reports the same user-cancel error as the header's back press.
                if (view == btnCancel) {

                    ErrorMessage message = new ErrorMessage();
                    message.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
                    mOperateListener.onBindConfirmDone(false,message);
                    return;
                }

                //select bindType.
                if(view == mBtnOptionChoose){
                    final AuthModelDialog authModel = AuthModelDialog.create(mActivity);
                    // splitFlags may return null or an empty array. In that case no dialog is
                    // shown and the click just returns.
                    Integer[] flags = BitFlags.splitFlags(mQRData.getL());
                    if(flags != null && flags.length>0){
                        AuthModelDialog.OptionItem option = new AuthModelDialog.OptionItem();
                        // index counts only the entries actually added, so skipped flags leave no
                        // gaps in the dialog's option slots.
                        int index = 0;
                        for (Integer flag: flags) {
                            //未选中的项目，排除当前项
                            if (bindType.intValue() != flag.intValue()) {
                                switch (flag) {
                                    // The face entry prefers mode 8 and falls back to 64 when bit
                                    // 8 is absent. If neither bit is set, bindType keeps its
                                    // previous value.
                                    case 8:
                                        option.text = "刷脸绑定";
                                        option.action = new Runnable() {
                                            @Override
                                            public void run() {
                                                btnBind.setText("刷脸绑定");
                                                authModel.dismiss();
                                                int lifeTime = mQRData.getL();
                                                if (BitFlags.hasFlag(lifeTime, 8)) {
                                                    bindType = 8;
                                                } else if (BitFlags.hasFlag(lifeTime, 64)) {
                                                    bindType = 64;
                                                }
                                            }
                                        };
                                        authModel.setOption(index++, option);
                                        break;
                                    // The direct-bind entry is offered only when the fingerprint
                                    // bit 32 is absent from getL(). When 32 is present, flag 16
                                    // adds no entry.
                                    case 16:
                                        if (!BitFlags.hasFlag(mQRData.getL(), 32)) {
                                            option.text = "直接绑定手机";
                                            option.action = new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnBind.setText("直接绑定手机");
                                                    authModel.dismiss();
                                                    bindType = 16;
                                                }
                                            };
                                            authModel.setOption(index++, option);
                                        }
                                        break;
                                    case 32:
                                        option.text = "指纹绑定";
                                        option.action = new Runnable() {
                                            @Override
                                            public void run() {
                                                btnBind.setText("指纹绑定");
                                                authModel.dismiss();
                                                bindType = 32;

                                            }
                                        };
                                        authModel.setOption(index++, option);
                                        break;
                                }
                            }

                        }
                        // Flags other than 8, 16 and 32, such as 64 on its own, match no case and
                        // add no entry. The dialog is still shown.
                        authModel.show();
                    }
                    // Clicks on any other view, including the two radio buttons, reach the end of
                    // the handler without action.
                    return;
                }
            }
        };
    }

    /**
     * Returns null instead of throwing when any lookup, cast or listener step fails, because every
     * exception is caught. Callers must check for null.
     */
    public static CKV3BindConfirmViewHolder newInstance(@NonNull AppCompatActivity context, @NonNull View rootView) {
        CKV3BindConfirmViewHolder holder = new CKV3BindConfirmViewHolder();
        try {
            holder.mActivity = context;
            holder.rootView = rootView;
            holder.btnBind = (Button) holder.rootView.findViewById(R.id.btn_bind);
            holder.btnCancel = (Button) holder.rootView.findViewById(R.id.btn_cancel);
            holder.txtContent = (TextView) holder.rootView.findViewById(R.id.txt_content);
            holder.completeImage = (ImageView) holder.rootView.findViewById(R.id.img_bind_complete);
            holder.unknownImage = (ImageView) holder.rootView.findViewById(R.id.img_bind_unknow);
            holder.failImage = (ImageView) holder.rootView.findViewById(R.id.img_fail_bind);
            holder.mBtnOptionChoose = holder.rootView.findViewById(R.id.btn_choose_operation);
            holder.faceRadio = (RadioButton) holder.rootView.findViewById(R.id.radio_bind_face);
            holder.fpRadio = (RadioButton) holder.rootView.findViewById(R.id.radio_bind_fp);
            // Only the activity, the two buttons, the content text and the complete image are
            // checked explicitly. A missing radio or option view shows up as an exception in the
            // listener calls below, which also leads to null.
            if (holder.mActivity == null || holder.btnCancel == null || holder.btnBind == null || holder.txtContent == null || holder.completeImage == null) {
                throw new Exception("Invalid Param");
            }
            holder.btnBind.setOnClickListener(holder.clickListener);
            holder.btnCancel.setOnClickListener(holder.clickListener);
            holder.faceRadio.setOnClickListener(holder.clickListener);
            holder.fpRadio.setOnClickListener(holder.clickListener);
            holder.mBtnOptionChoose.setOnClickListener(holder.clickListener);
            // Hidden by default. Only setQrData can reveal it, and it does so only for a
            // multi-flag payload.
            holder.mBtnOptionChoose.setVisibility(View.GONE);
            holder.mBindWork = new CloudKeyTasks();
            // The screen starts in the unknown state until a result is known.
            holder.updateState(ViewState.STATE_UNKNOWN);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return holder;
    }

    /**
     * All three images are hidden first, so at most one is visible afterwards. A state value
     * outside the three constants leaves all three hidden.
     */
    private void updateState(int state) {
        completeImage.setVisibility(View.GONE);
        failImage.setVisibility(View.GONE);
        unknownImage.setVisibility(View.GONE);
        if (state == ViewState.STATE_SUCCESS) {
            completeImage.setVisibility(View.VISIBLE);
        } else if (state == ViewState.STATE_FAILURE) {
            failImage.setVisibility(View.VISIBLE);
        } else if (state == ViewState.STATE_UNKNOWN) {
            unknownImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the current bindType into the account as its bound model and returns the same account
     * object. It returns null if loading never produced an account.
     */
    public final CloudKeyAccount bindSuccessAndGetBindAccount() {
        if (account == null) {
            return null;
        } else {
            account.setHasBoundModel(bindType);

            return account;
        }
    }

    public final void setBtnDoBindText(@NonNull String text) {
        btnBind.setText(text);
    }

    /**
     * Before starting the async load, this shows the option button when the mask splits into more
     * than one flag. For example, getL() = 48 (16|32) gives two flags. The returned array is read
     * without a null check.
     */
    public final void setQrData(CloudKeyQRV2 data) {
        mQRData = data;
        Integer[] flags = BitFlags.splitFlags(mQRData.getL());
        if(flags.length>1) {
            mBtnOptionChoose.setVisibility(View.VISIBLE);
        }
        final int lifeTime = mQRData.getL();
        final String nonce = mQRData.getQ();
        final String url = mQRData.getU();
        final WaitDialog waitDialog = WaitDialog.newInstance(mActivity);
        // All UI updates happen in the callback. The button text and bindType stay unchanged until
        // loadAccount returns.
        mBindWork.loadAccount(lifeTime, nonce, url, mActivity, new ThreadCallback() {
            @Override
            public void onFinished() {
                waitDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
            }

            @Override
            public void onResult(boolean success, Object data) {
                // The payload is expected to be a TypedValueStore, or null. Any other type would
                // make this cast throw.
                TypedValueStore datas = (TypedValueStore) data;
                waitDialog.dismissWaitDialog();
                // On task failure, an error dialog is shown. Only its close button passes the last
                // error to onBindConfirmDone, so the listener hears nothing until the user
                // dismisses the dialog.
                if (!success) {
                    final ErrorMessage cancelErr = mBindWork.getLastError();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("错误");
                    builder.setMessage("操作被中断" + ",Error:" + ErrorMessage.getErrorMsg(cancelErr));
                    builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mOperateListener.onBindConfirmDone(false, cancelErr);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return;
                } else {

                    // A successful task with no payload is handled as an unexpected internal
                    // error, reported the same deferred way as above.
                    if (datas == null) {
                        final ErrorMessage cancelErr = mBindWork.getLastError();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("错误");
                        builder.setMessage("非预期的内部处理情况" + ",Error:" + ErrorMessage.getErrorMsg(cancelErr));
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mOperateListener.onBindConfirmDone(false, cancelErr);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // Index 0 holds the binding state and index 1 the account. The account
                        // field is assigned before the state is checked, so it may be set even
                        // when the state is missing.
                        Integer bindState = datas.get(0, Integer.class);
                        CloudKeyAccount account = datas.get(1, CloudKeyAccount.class);
                        CKV3BindConfirmViewHolder.this.account = account;
                        if (null == bindState) {
                            final ErrorMessage cancelErr = mBindWork.getLastError();
                            // Server code -7 gets its own dialog message. Any other error, or a
                            // null error, gets the generic query-failure message.
                            if (cancelErr != null && cancelErr.getServerCode() == -7) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("错误");
                                builder.setMessage("二维码已过期" + ",Error:" + ErrorMessage.getErrorMsg(cancelErr));
                                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mOperateListener.onBindConfirmDone(false, cancelErr);
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle("错误");
                                builder.setMessage("查询设备状态失败" + ",Error:" + ErrorMessage.getErrorMsg(cancelErr));
                                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mOperateListener.onBindConfirmDone(false, cancelErr);
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                            return;
                        } else {
                            // The default mode here is checked in the order 16, 32, 8. That
                            // differs from the click fallback's order of 32, 8, 64, 16. For
                            // example, getL() = 24 (16|8) gives bindType 16 and the device-bind
                            // label. If none of the three bits is set, bindType is left as it was
                            // and the generic label is shown.
                            String bindText = "立刻绑定";
                            if(BitFlags.hasFlag(lifeTime, 16)){
                                bindText = "绑定设备";
                                CKV3BindConfirmViewHolder.this.bindType = 16;
                            }else if(BitFlags.hasFlag(lifeTime, 32)){
                                bindText = "绑定指纹";
                                CKV3BindConfirmViewHolder.this.bindType = 32;
                            }else if(BitFlags.hasFlag(lifeTime, 8)){
                                bindText = "人脸注册";
                                CKV3BindConfirmViewHolder.this.bindType = 8;
                            }
                            setBtnDoBindText(bindText);
                            // Only states 0, 1 and 2 set the message text. Any other value leaves
                            // txtContent unchanged. State 2 uses the warning colour, and states 0
                            // and 1 use the normal colour.
                            if (bindState == 1) { //已绑定指定用户
                                showContent("当前设备已经绑定了二维码里的指定用户");
                            } else if (bindState == 2) { //已绑定其他用户
                                showWarn("当前设备已经绑定了其他用户");
                            } else if (bindState == 0) {
                                showContent("请确认绑定当前设备");
                            }
                        }
                    }
                }
            }
        });


    }


    /**
     * Shows a normal message in the dark_gay colour resource, through the deprecated
     * Resources.getColor(int).
     */
    public final void showContent(@NonNull String content) {
        txtContent.setText(content);
        txtContent.setTextColor(mActivity.getResources().getColor(R.color.dark_gay));
    }

    /**
     * Shows a warning using the warn colour resource. It replaces any earlier message instead of
     * adding to it.
     */
    public final void showWarn(String warnContent) {
        txtContent.setText(warnContent);
        txtContent.setTextColor(mActivity.getResources().getColor(R.color.warn));
    }


    /**
     * Integer constants for updateState. They are plain ints, not an enum, so updateState also
     * accepts values outside this set.
     */
    static final class ViewState {
        public static final int STATE_SUCCESS = 1;
        public static final int STATE_FAILURE = 2;
        public static final int STATE_UNKNOWN = 3;

        protected ViewState() { }

        private static final int[] allStates = {STATE_SUCCESS, STATE_FAILURE, STATE_UNKNOWN};
    }
}
