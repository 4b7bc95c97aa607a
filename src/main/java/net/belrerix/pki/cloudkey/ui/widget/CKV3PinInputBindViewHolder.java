/*
 * Runs a cloud key device-binding screen: it finds its widgets under a root view, loads a
 * certificate and the verification modes the backend accepts for it, then lets the user confirm
 * with a password or an SMS code to fetch the QR data needed for binding. A caller gets an
 * instance from newInstance, which sets mActivity before initView, and then calls prepareToBind,
 * which picks bindMode and shows or hides the SMS input. Button clicks start asynchronous
 * CloudKeyTasks calls whose ThreadCallback shows a wait dialog in onFinished and dismisses it in
 * onResult. Every outcome, whether QR data, an error or the user cancelling, is reported through
 * the replaceable mOperateListener. The shared state is mWork, bindMode, smsTimer and
 * mOperateListener.
 */
package net.belrerix.pki.cloudkey.ui.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.CloudKeyTasks;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

public final class CKV3PinInputBindViewHolder extends CertUserHelper {
    /**
     * Host activity, used for dialogs, toasts, runOnUiThread and preference lookups; it must be
     * set before initView, because initView passes it to bindView.
     */
    public AppCompatActivity mActivity;
    public View mRootView;
    private TextView txtContent;

    /**
     * Container for the account details; prepareToBind makes it visible before loading starts.
     */
    public View mViewGroupAccount;
    /**
     * Operation-choice button; awake hides it, so it stays visible only on the first
     * initialisation.
     */
    public View mViewBtnSelectOperate;
    /**
     * Password entry; in password mode its text goes to getQRForBind, and it must be non-empty
     * before an SMS code can be requested.
     */
    EditText pwdInput;
    ImageView imgPwdShow;
    /**
     * Whether the password is currently shown in plain text; the eye icon click flips it after
     * swapping the transformation method, so the two stay in step.
     */
    boolean pwdVisible;

    Button btnConfirm;
    /**
     * Task runner for all backend calls; initView replaces it with a new CloudKeyTasks each time
     * it runs, and getLastError is read from it after a null result.
     */
    public CloudKeyTasks mWork;

    /**
     * Row that toggles checkToggle when tapped, so the whole row works as the toggle's hit area.
     */
    private View pwdBufOptionGroup;
    ToggleButton checkToggle;

    /**
     * SMS code section, hidden when bindMode is 1 and shown for any other mode.
     */
    View groupSms;
    private EditText smsCodeInput;
    TextView btnSmsSend;

    /**
     * Button that opens the remote-user picker; initView hides it when the customer configuration
     * does not allow choosing a user.
     */
    View btnSelRemoteUser;
    /**
     * Timer for the current SMS resend countdown; a new countdown cancels the one held here before
     * replacing it, so at most one of these timers keeps ticking.
     */
    Timer smsTimer;

    /**
     * Verification mode for the confirm button: 1 sends the password, 2 sends the SMS code, and
     * any other value makes confirm do nothing. It stays 1 until prepareToBind sets it to the
     * lowest accepted mode.
     */
    int bindMode = 1;

    /**
     * Private so that instances come only from newInstance, which sets the activity before the
     * views are bound.
     */
    private CKV3PinInputBindViewHolder() {
    }

    /**
     * Builds a holder and binds its views. It returns null instead of throwing when initView
     * fails, for example when a required view is missing and initView throws or a later
     * findViewById result is dereferenced as null, so callers must check the result.
     */
    public static CKV3PinInputBindViewHolder newInstance(@NonNull AppCompatActivity activity, @NonNull View rootView) {
        CKV3PinInputBindViewHolder ckv3PinInputBindViewHolder = new CKV3PinInputBindViewHolder();
        try {
            ckv3PinInputBindViewHolder.mActivity = activity;
            ckv3PinInputBindViewHolder.initView(rootView);
            return ckv3PinInputBindViewHolder;
        } catch (Exception ex) {
            // Every exception from initView lands here, including NullPointerExceptions from views
            // that the explicit check does not cover.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Static and empty; back navigation is handled instead by the listener that
     * setHeaderViewHolder installs.
     */
    public static void onBackPress() {

    }

    /**
     * Callback for the end of a binding attempt: it receives the QR data with a null error on
     * success, or null QR data with the error (which may be null) on failure or cancel.
     */
    public interface OperateListener {
        void onPrepareDone(CloudKeyQRV2 qrInfo, ErrorMessage err);
    }

    /**
     * Default listener until setOperateListener replaces it; it logs and then calls the overridden
     * exist, ignoring the error argument.
     */
    public OperateListener mOperateListener = new OperateListener() {
        @Override
        public void onPrepareDone(CloudKeyQRV2 qrInfo, ErrorMessage err) {
            CKLog.d("abc", "CKV3PinInputBindViewHolder onPwdBindPrepareDone");
            this.onPrepareDone(qrInfo);
        }

        // Private helper of the default listener; it drops the QR data and only delegates to the
        // enclosing holder's exist.
        private void onPrepareDone(CloudKeyQRV2 qrInfo) {
            CKV3PinInputBindViewHolder.this.exist();
        }
    };


    /**
     * The dialog buttons and callbacks read mOperateListener when they fire, not when they are
     * created, so a listener set after a request starts still gets that request's result.
     */
    public final void setOperateListener(OperateListener listener) {
        this.mOperateListener = listener;
    }

    /**
     * Re-binds the views under the stored root, which also re-attaches every click listener and
     * creates a fresh mWork. It can only run after newInstance has stored mRootView. Failures are
     * logged and swallowed, leaving the holder partly re-bound.
     */
    public final void awake() {
        try {
            initView(mRootView);
            //除了最开始，之后都不能显示选择操作的地方
            mViewBtnSelectOperate.setVisibility(View.GONE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the raw field text with no trimming, so leading or trailing spaces are sent as part of
     * the password.
     */
    final String getPassword() {
        return pwdInput.getText().toString();
    }

    final String getSmsCode() {
        return smsCodeInput.getText().toString();
    }

    /**
     * Shared click handler for the confirm, SMS-send and remote-user buttons; it tells them apart
     * by comparing view identity against the bound fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The certificate is looked up on every click, so a change of operating certificate
            // takes effect on the next click.
            Certificate cert = getOperatingCert();
            if (v == btnConfirm) {
                // In mode 1 an empty password is not rejected here; it is passed straight to
                // getQRForBind and the backend decides.
                if (bindMode == 1) {
                    //密码模式
                    if (cert == null) {
                        CKLog.e("abc", "Invalid Certificate");
                        return;
                    }
                    //验证一下密码
                    String pwd = getPassword();
                    // The password flow lives in getQRForBind, which uses fetchEncryptedQrCode,
                    // while the SMS flow below calls fetchQrCode inline.
                    getQRForBind(cert, pwd);
                    return;
                } else if (bindMode == 2) {
                    //短信验证码
                    if (TextUtils.isEmpty(getSmsCode())) {
                        // The empty SMS code is rejected before the certificate check, so a user
                        // with no code sees this message even if no certificate is available.
                        showErrorMessage("请输入短信验证码");
                        return;
                    }
                    if (cert == null) {
                        CKLog.e("abc", "Invalid Certificate");
                        return;
                    }
                    // In SMS mode the code fills the password argument of fetchQrCode.
                    String pwd = getSmsCode();
                    final WaitDialog progressDialog = WaitDialog.newInstance(mActivity);
                    // The preferred auth user comes from the inherited helper and may have been
                    // changed through the remote-user picker.
                    mWork.fetchQrCode(mActivity, cert, pwd, getPreferredAuthUserID(),
                            new ThreadCallback() {
                                @Override
                                public void onFinished() {
                                    progressDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
                                }

                                @Override
                                public void onResult(boolean fine, Object result) {
                                    // The result is cast before fine is checked; a failed call may
                                    // carry a null result, and that cast is harmless.
                                    CloudKeyQRV2 qrInfo = (CloudKeyQRV2) result;
                                    progressDialog.dismissWaitDialog();
                                    // When fine is false the call is reported as a network
                                    // operation cancel: a dialog that cannot be cancelled is
                                    // shown, and its close button passes the local error to the
                                    // listener.
                                    if (!fine) {
                                        CKLog.d("abc", "BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL");
                                        final ErrorMessage finalError = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL);
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                                        dialog.setTitle("错误");
                                        if (finalError != null) {
                                            dialog.setMessage("网络操作中断" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                                        } else {
                                            dialog.setMessage("网络操作中断");
                                        }
                                        dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                mOperateListener.onPrepareDone(null, finalError);
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        // Making the dialog non-cancelable forces the user through
                                        // the close button, so the listener is always notified on
                                        // this path.
                                        dialog.setCancelable(false);
                                        dialog.create().show();
                                        return;
                                    }
                                    // A null result with fine set means the backend refused; the
                                    // cause is read from mWork.getLastError.
                                    if (qrInfo == null) {
                                        ErrorMessage error = mWork.getLastError();
                                        CKLog.d("abc", "Get QrData Fail,Error:" +
                                                ErrorMessage.getErrorMsg(error));
                                        // Server code -3 is sent to showPwdError and ends without
                                        // notifying the listener, so the user stays on the screen
                                        // and can retry.
                                        if (error != null && error.getServerCode() == -3) {
                                            showPwdError(cert);
                                            return;
                                        } else if (error != null && (error.getServerCode() == -6 ||
                                                error.getServerCode() == -13)) {
                                            // Codes -6 and -13 only show the server's message and
                                            // keep the screen open. getQRForBind has no branch for
                                            // these codes and treats them as terminal errors.
                                            showErrorMessage(error.serverMsg);
                                            return;
                                        } else {
                                            // A missing last error is replaced with local error
                                            // 18, so the listener gets a non-null error on this
                                            // path.
                                            if (error == null) {
                                                error = ErrorMessage.genLocalErrorMessage(18);
                                            }
                                            final ErrorMessage finalError = error;
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                                            dialog.setTitle("错误");
                                            if (finalError != null) {
                                                dialog.setMessage("操作被禁止" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                                            } else {
                                                dialog.setMessage("操作被禁止");
                                            }
                                            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    mOperateListener.onPrepareDone(null, finalError);
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            dialog.setCancelable(false);
                                            dialog.create().show();
                                            return;
                                        }

                                    } else {
                                        // On success the QR data goes to the listener, and this
                                        // holder takes no further action.
                                        mOperateListener.onPrepareDone(qrInfo, null);
                                    }
                                }
                            });
                }
            }

            // The picker uses the certificate read at the top of the click, which may be null.
            if (v == btnSelRemoteUser) {
                CKV3PinInputBindViewHolder.this.showUserSelectDialog(cert);
                return;
            }

            if (v == btnSmsSend) {
                // An SMS code is requested only with a non-empty password, which is sent along
                // with the request.
                if (TextUtils.isEmpty(getPassword())) {
                    showErrorMessage("请输入密码");
                    return;
                }
                String pwd = getPassword();
                final WaitDialog progressDialog = WaitDialog.newInstance(mActivity);
                // The result is expected to be an Integer: the number of seconds before another
                // SMS may be requested.
                mWork.submitEncryptedRequest(mActivity, cert, pwd, getPreferredAuthUserID(), new ThreadCallback() {
                    @Override
                    public void onFinished() {
                        progressDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
                    }

                    @Override
                    public void onResult(boolean fine, Object result) {
                        // A null or non-positive value counts as failure; a positive one starts
                        // the resend countdown.
                        Integer sec = (Integer) result;
                        progressDialog.dismissWaitDialog();
                        if (!fine) {
                            CKLog.d("abc", "BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL");
                            final ErrorMessage finalError = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                            dialog.setTitle("错误");
                            if (finalError != null) {
                                dialog.setMessage("网络操作中断" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                            } else {
                                dialog.setMessage("网络操作中断");
                            }
                            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mOperateListener.onPrepareDone(null, finalError);
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.create().show();
                            return;
                        }
                        if (sec == null || sec <= 0) {
                            //失败
                            ErrorMessage error = mWork.getLastError();
                            // Server code -3 again goes to showPwdError; other failures only show
                            // a short toast and do not notify the listener.
                            if (error != null && error.getServerCode() == -3) {
                                showPwdError(cert);
                            } else {
                                Toast.makeText(mActivity, "操作失败，错误信息" + ErrorMessage.getErrorMsg(error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //显示验证短信已发送
                            showContent("验证短信已发送，请注意查收");
                            // Copied into a final local so the anonymous TimerTask can start its
                            // own counter from it.
                            final int loginSeconds = sec;
                            // A countdown from an earlier request is stopped, so two tasks never
                            // write to the button.
                            if (smsTimer != null) {
                                smsTimer.cancel();
                            }
                            //安排时间
                            final Timer timer = new Timer();
                            // The field keeps the newest timer for later cancellation, while the
                            // task below holds the local timer, so each task cancels its own Timer
                            // even after the field changes.
                            smsTimer = timer;
                            // Fires immediately and then every 1000 ms on the Timer's thread; each
                            // tick hands the UI update to the main thread, because views may only
                            // be touched there.
                            smsTimer.schedule(new TimerTask() {
                                                  // Only read and written inside the UI-thread
                                                  // runnables, so the decrements run one after another
                                                  // in posting order.
                                                  int secondsLeft = loginSeconds;

                                                  @Override
                                                  public void run() {
                                                      mActivity.runOnUiThread(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              //不能再继续点击
                                                              btnSmsSend.setEnabled(false);
                                                              // Post-decrement shows the value before counting
                                                              // down. With 3 seconds the ticks show 3, 2, 1 and 0,
                                                              // and the fourth tick drops the counter to -1, so
                                                              // the button resets about 3 seconds after the
                                                              // request returns.
                                                              btnSmsSend.setText("(" + (secondsLeft--) + "秒)");
                                                              // The check runs after the decrement, so the tick
                                                              // that shows 0 is also the one that re-enables the
                                                              // button.
                                                              if (secondsLeft < 0) {
                                                                  btnSmsSend.setText("发送短信");
                                                                  btnSmsSend.setEnabled(true);
                                                                  // Cancelling this countdown's Timer stops further
                                                                  // ticks and ends its thread.
                                                                  timer.cancel();
                                                              }
                                                          }
                                                      });
                                                  }
                                              }
                                    , 0, 1000
                            );

                        }
                    }
                });
            }
        }
    };

    /**
     * After a successful bind the account is taken from the inherited preferred-account lookup;
     * nothing in this class stores it.
     */
    public final CloudKeyAccount bindSuccessAndGetBindAccount() {
        return this.getPreferredCloudKeyAccount();
    }

    /**
     * Overrides the inherited hook with no action; the default listener calls it when a prepare
     * step finishes.
     */
    @Override
    public final void exist() {
    }

    /**
     * Password-mode QR request; it works like the SMS branch of the click handler but calls
     * fetchEncryptedQrCode and gives no special handling to server codes -6 and -13.
     */
    public final void getQRForBind(Certificate cert, final String pwd) {
        final WaitDialog progressDialog = WaitDialog.newInstance(mActivity);
        // The wait dialog is created before the request and shown from onFinished, and onResult
        // dismisses it before handling the result.
        mWork.fetchEncryptedQrCode(mActivity, cert, pwd, getPreferredAuthUserID(),
                new ThreadCallback() {
                    @Override
                    public void onFinished() {
                        progressDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
                    }

                    @Override
                    public void onResult(boolean fine, Object result) {
                        // The result is cast before fine is checked, as in the SMS branch; a null
                        // result casts without error.
                        CloudKeyQRV2 qrInfo = (CloudKeyQRV2) result;
                        progressDialog.dismissWaitDialog();
                        if (!fine) {
                            CKLog.d("abc", "BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL");
                            final ErrorMessage finalError = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                            dialog.setTitle("错误");
                            if (finalError != null) {
                                dialog.setMessage("网络操作中断" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                            } else {
                                dialog.setMessage("网络操作中断");
                            }
                            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mOperateListener.onPrepareDone(null, finalError);
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.create().show();
                            return;
                        }

                        // When the call succeeded but returned no QR data, the cause comes from
                        // mWork.getLastError.
                        if (qrInfo == null) {
                            ErrorMessage error = mWork.getLastError();
                            CKLog.d("abc", "Get QrData Fail,Error:" +
                                    ErrorMessage.getErrorMsg(error));
                            // Code -3 keeps the screen open through showPwdError; every other
                            // failure ends in a dialog whose close button notifies the listener.
                            if (error != null && error.getServerCode() == -3) {
                                showPwdError(cert);
                            } else {
                                // Local error 18 is used when the task recorded no error, so the
                                // listener still gets a non-null error.
                                if (error == null) {
                                    error = ErrorMessage.genLocalErrorMessage(18);
                                }
                                final ErrorMessage finalError = error;
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                                dialog.setTitle("错误");
                                if (finalError != null) {
                                    dialog.setMessage("操作被禁止" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                                } else {
                                    dialog.setMessage("操作被禁止");
                                }
                                dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mOperateListener.onPrepareDone(null, finalError);
                                        dialogInterface.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.create().show();
                            }
                        } else {
                            // Success hands the QR data to the listener with no error.
                            mOperateListener.onPrepareDone(qrInfo, null);
                        }
                    }
                });
    }

    /**
     * Binds every widget under view and attaches the listeners. It must run after mActivity is
     * set, and it throws when a required view is missing.
     */
    public final void initView(View view) throws Exception {
        mRootView = view;
        // The superclass binds its own views from the same root, including the inherited
        // mTxtPwdMask assigned below.
        super.bindView(mRootView, mActivity);
        btnConfirm = (Button) mRootView.findViewById(R.id.btn_ok);
        mViewBtnSelectOperate = mRootView.findViewById(R.id.btn_choose_operation);
        txtContent = (TextView) mRootView.findViewById(R.id.txt_content);
        pwdInput = (EditText) mRootView.findViewById(R.id.edit_pwd_input);
        mViewGroupAccount = mRootView.findViewById(R.id.group_account);
        imgPwdShow = (ImageView) mRootView.findViewById(R.id.img_pwd_show);
        groupSms = mRootView.findViewById(R.id.group_sms);
        smsCodeInput = (EditText) mRootView.findViewById(R.id.edit_msgcode_input);
        btnSmsSend = (TextView) mRootView.findViewById(R.id.btn_sms_send);
        mTxtPwdMask = (TextView) mRootView.findViewById(R.id.txt_pwd_mask);
        pwdBufOptionGroup = mRootView.findViewById(R.id.pwd_buf_option_group);
        checkToggle = (ToggleButton) mRootView.findViewById(R.id.togbtn_check);
        btnSelRemoteUser = mRootView.findViewById(R.id.btn_sel_remote_user);
        // Made visible before the null check; if this view is missing, the NullPointerException
        // goes to the caller like the explicit exception does.
        btnSelRemoteUser.setVisibility(View.VISIBLE);

        // Only these four views are checked explicitly; the rest are used without checks and throw
        // a NullPointerException when missing.
        if (txtContent == null ||
                mViewBtnSelectOperate == null || btnConfirm == null
                || pwdInput == null) {
            throw new Exception("Invalid View");
        }
        // All three buttons share clickListener, which dispatches by view identity.
        btnSelRemoteUser.setOnClickListener(clickListener);
        btnConfirm.setOnClickListener(clickListener);
        btnSmsSend.setOnClickListener(clickListener);
        // The whole option row flips the toggle, so a tap anywhere on the row changes it.
        pwdBufOptionGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToggle.setChecked(!checkToggle.isChecked());
            }
        });
        // Swaps between plain and masked text and the matching icon, then flips pwdVisible so the
        // next tap reverses the change.
        imgPwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击切换为 是否是密文
                if (!pwdVisible) {
                    imgPwdShow.setImageResource(R.drawable.btn_display);
                    //设置可以看到
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    imgPwdShow.setImageResource(R.drawable.btn_hide);
                    //设置不可以看到（密文）
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Flipped after the swap, so the branch above tests the state from before this
                // tap.
                pwdVisible = !pwdVisible;
            }
        });

        //显示多种操作的按钮
        mViewBtnSelectOperate.setOnClickListener(clickListener);

        //创建工作类
        mWork = new CloudKeyTasks();

        // Read on every initView call, so awake also applies the customer setting again.
        if(!BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser()){
            btnSelRemoteUser.setVisibility(View.GONE);
        }


    }

    /**
     * Loads the certificate at index, decides which verification mode the confirm button uses, and
     * shows the matching inputs. The desc argument is not used here.
     */
    public final void prepareToBind(String index, String desc) {
        //设置账户的可见
        mViewGroupAccount.setVisibility(View.VISIBLE);

        //设置绑定账号的相关信息,1.选中证书，2.可支持的验证方式，3.可操作的remoteUser;
        final WaitDialog progressDialog = WaitDialog.newInstance(mActivity);
        // The return value says whether the background work was accepted; anything other than 1
        // means it was not queued, and only a toast is shown.
        int accepted = mWork.loadCertificate2(mActivity, index, new ThreadCallback() {
            @Override
            public void onFinished() {
                progressDialog.showWaitDialog("提示", "正在与后台通信，请稍候...");
            }

            @Override
            public void onResult(boolean fine, Object result) {
                // Index 0 of the returned store holds the certificate and index 1 holds the
                // backend's accepted verification modes.
                TypedValueStore tvs = (TypedValueStore) result;
                progressDialog.dismissWaitDialog();
                if (!fine) {
                    final ErrorMessage finalError = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_NETWORK_OPERATE_CANCEL);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setTitle("错误");
                    if (finalError != null) {
                        dialog.setMessage("网络操作中断" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                    } else {
                        dialog.setMessage("网络操作中断");
                    }
                    dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mOperateListener.onPrepareDone(null, finalError);
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.create().show();
                } else {
                    // A null store with fine set is a server-side failure; the dialog shows
                    // mWork.getLastError, which may be null.
                    if (tvs == null) {
                        final ErrorMessage finalError = mWork.getLastError();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                        dialog.setTitle("错误");
                        if (finalError != null) {
                            dialog.setMessage("请求服务器时发生错误情况" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                        } else {
                            dialog.setMessage("请求服务器时发生错误情况");
                        }
                        dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mOperateListener.onPrepareDone(null, finalError);
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.create().show();
                    } else {
                        // Both lookups use the positions the backend call fills, so the
                        // certificate and the mode array come from the same response.
                        Certificate cert = tvs.get(0, Certificate.class);
                        Integer[] bindArrays = tvs.get(1, Integer[].class);
                        // Starts at Integer.MAX_VALUE so the first mode seen becomes the minimum;
                        // the mode array is non-empty by the time this value is used.
                        int minMod = Integer.MAX_VALUE;
                        if (cert == null) {
                            final ErrorMessage finalError = mWork.getLastError();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                            dialog.setTitle("错误");
                            if (finalError != null) {
                                dialog.setMessage("未能获取相应证书" + ",ERROR:" + ErrorMessage.getErrorMsg(finalError));
                            } else {
                                dialog.setMessage("未能获取相应证书");
                            }
                            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mOperateListener.onPrepareDone(null, finalError);
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.create().show();
                            return;
                        }
                        // With no modes the listener gets null for both arguments, unlike the
                        // other failures, which pass an error; the task's last error is only
                        // logged.
                        if (bindArrays == null || bindArrays.length == 0) {
                            final ErrorMessage finalError = mWork.getLastError();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                            dialog.setTitle("错误");
                            dialog.setMessage("未能取得绑定认证模式");
                            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mOperateListener.onPrepareDone(null, null);
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.create().show();
                            Log.e("abc", ErrorMessage.getErrorMsg(finalError));
                        } else {
                            // A stored login type of 0 accepts every backend mode; any other type
                            // keeps only the first mode equal to it and stops searching.
                            int authType = AppPrefs.getSuitableLoginType(mActivity);
                            List<Integer> acceptedModes = new LinkedList<>();
                            for (int mode : bindArrays) {
                                if (authType == 0) {
                                    acceptedModes.add(mode);
                                } else {
                                    if (mode == authType) {
                                        acceptedModes.add(mode);
                                        break;
                                    }
                                }
                            }
                            // When the stored type matches none of the backend modes, the full
                            // backend list is kept. For modes [2, 1, 3]: type 0 gives mode 1, type
                            // 2 gives mode 2, and type 4 keeps the list and also gives mode 1.
                            if (!acceptedModes.isEmpty()) {
                                bindArrays = acceptedModes.toArray(new Integer[0]);
                            }
                            // The lowest remaining mode wins, so when several modes are accepted,
                            // mode 1 (password) is chosen over mode 2 (SMS).
                            for (int m : bindArrays) {
                                if (m < minMod) {
                                    minMod = m;
                                }
                            }
                            // Setting bindMode here decides which branch the confirm button takes
                            // until the next prepareToBind.
                            bindMode = minMod;
                            //设置输入框的显示问题
                            if (bindMode == 1) {
                                groupSms.setVisibility(View.GONE);
                            } else {
                                groupSms.setVisibility(View.VISIBLE);
                            }

                            // The option toggle is hidden, and the user data is refreshed from the
                            // loaded certificate through the inherited helpers.
                            showPWDBufToggleBtn(false);
                            refreshUserDataByCert(cert, null);
                        }
                    }
                }
            }
        });
        // Runs right after the request is handed off, not after it completes, so this toast and
        // the callback's dialogs are independent.
        if (accepted != 1) {
            Toast.makeText(mActivity, "后台线程忙，请稍候再试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the header title and makes its back button end the flow by reporting a user-cancel
     * error to the current listener.
     */
    public final void setHeaderViewHolder(CKV3HeaderViewHolder headerViewHolder) {
        headerViewHolder.setTitle("云密钥设备绑定");
        headerViewHolder.setBackPressOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog comes first here; the listener decides what happens after a cancel.
                mOperateListener.onPrepareDone(null,
                        ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
            }
        });
    }
}
