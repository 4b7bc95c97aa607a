/*
 * Drives the cloud-key "plug in device" screen: the user types an account, the certificate IDs for
 * it are listed, and one certificate is saved and handed to a PluginCertListener. A ViewFlipper
 * holds two pages, child 0 for account entry with a history list and child 1 for choosing among
 * several certificates, while a shared CKHeaderViewHolder shows the titles and routes back presses
 * here. Listing and saving go through CertificateTaskPresenter, which answers through
 * ThreadCallback objects and posts error codes to the Handler field. The fields account and
 * certificate are shared between the click handler and those callbacks, and the listener must be
 * set through setDevicePlugInCallBack before results or back presses arrive.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.CertListAdapter;
import net.belrerix.pki.cloudkey.ui.CertificateTaskPresenter;
import net.belrerix.pki.cloudkey.ui.PluginCertListener;
import net.belrerix.pki.cloudkey.ui.widget.CloudKeyDomainSettingDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 插入设备 View Holder
 */
public final class CKDevicePlugInViewHolder implements View.OnClickListener {
    private View accountGroup;
    private View certSelectGroup;

    /**
     * Shared header; the constructor sets its title, its option click and its back callback,
     * replacing any callback set earlier.
     */
    CKHeaderViewHolder headerHolder;
    CertificateTaskPresenter certDownloader;

    private Button downloadButton;
    private RecyclerView historyList;
    private Dialog bindDialog;
    private Button doBindButton;
    private Button denyBindButton;
    private TextView bindContentText;
    private TextView bindAccountText;
    private TextView contentText;
    EditText accountInput;
    TextView certSelectAccountText;

    /**
     * Receives the account plus the Base64 DER of the saved certificate, or onCancel when back is
     * pressed on page 0; the result and back paths use it without a null check.
     */
    public PluginCertListener mCallBack;

    AppCompatActivity activity;
    private View rootView;

    private ImageView cancelImage;
    private TextView cleanText;
    RecyclerView certList;
    /**
     * Child 0 is account entry and child 1 is certificate selection; onBack uses the displayed
     * index to decide whether to go back a page or cancel.
     */
    public ViewFlipper mFlipper;

    private HistoryAdapter historyAdapter;
    CertListAdapter certAdapter;

    /**
     * The certificate currently chosen for saving; a list click frees and replaces it, and the
     * single-certificate path reads it again when its save succeeds.
     */
    Certificate certificate;
    /**
     * Last submitted account; the list callback copies it only when the result arrives, so a
     * second submit before the first returns changes which account the first result is saved
     * under.
     */
    String account;

    /**
     * Receives failure codes posted by the presenter: -1, -2, -4, -6, -8 and -10 all end in
     * showInternalErrorMsg, and any other what value, for example -3 or 0, is ignored. The payload
     * is read from the "param1" key of the message data.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            switch (msg.what) {
                case -1: {
                    // For -1 the payload must be a non-null ErrorMessage, since it is cast and
                    // then dereferenced.
                    ErrorMessage error = (ErrorMessage) msg.getData().getSerializable("param1");
                    error.getServerCode();
                    showInternalErrorMsg();
                    break;
                }
                case -2:
                case -4:
                case -6:
                case -8:
                case -10: {
                    msg.getData().getSerializable("param1");
                    showInternalErrorMsg();
                    break;
                }
            }
        }
    };

    /**
     * Jumps straight to page 0 with whatever animations were last set, without restoring the
     * header the way the onBack callback does.
     */
    public void onBackPress() {
        this.mFlipper.setDisplayedChild(0);
    }

    /**
     * Uses the same status view as showHint, but in the warn color; each call overwrites the
     * other's text.
     */
    void showWarning(String content) {
        this.contentText.setText(content);
        this.contentText.setTextColor(activity.getResources().getColor(R.color.warn));
    }

    @Override
    public void onClick(View view) {
        if (view == downloadButton) {
            boolean isValidate = true;
            // Only an empty string fails this check; an account made of spaces passes.
            if (TextUtils.isEmpty(getAccountInput())) {
                this.showWarning("请输入账号");
                this.accountInput.requestFocus();
                isValidate = false;
            }

            if (isValidate) {
                String account = getAccountInput();
                // The account goes into history and the list is rebuilt before the request, so an
                // account whose lookup later fails still stays in history.
                AppPrefs.addAccountRecord(this.activity, account);
                this.initHistoryList();

                // Stored in the field because the callbacks below read this.account rather than
                // the local variable.
                this.account = account;
                this.certDownloader.listCertificateIds(this.activity,
                        this.account,
                        this.handler,
                        new ThreadCallback() {
                            @Override
                            public void onFinished() {
                                showHint("正在下载，请稍候...");
                                accountInput.setEnabled(false);
                            }

                            @Override
                            public void onResult(boolean isSuccess, Object data) {

                                // A list of Base64 certificate strings; null means the lookup
                                // failed and the presenter's last error holds the reason.
                                @SuppressWarnings("unchecked")
                                final List<String> certIds = (List<String>) data;
                                final String account = CKDevicePlugInViewHolder.this.account;

                                showHint("");
                                accountInput.setEnabled(true);
                                // A failed task only reaches showRequestShutDownMsg, which writes
                                // a debug log entry and leaves the screen as it is.
                                if (!isSuccess) {
                                    showRequestShutDownMsg();
                                    return;
                                }

                                if (certIds == null) {
                                    ErrorMessage msg = certDownloader.getLastError();
                                    showWarning("未找到相应记录，错误信息：" + ErrorMessage.getErrorMsg(msg));
                                    return;
                                }
                                else if (certIds.isEmpty()) {
                                    showWarning("账号下未有证书");
                                    return;
                                }
                                else if (certIds.size() == 1) {
                                    try {
                                        // IDs are Base64 without line wraps; NO_WRAP is used both
                                        // to decode here and to encode what goes to the listener.
                                        certificate = new Certificate(Base64.decode(certIds.get(0),
                                                Base64.NO_WRAP));
                                        certDownloader.saveCertificate(activity,
                                                account,
                                                certificate,
                                                handler,
                                                new ThreadCallback() {
                                                    @Override
                                                    public void onFinished() {

                                                    }

                                                    @Override
                                                    public void onResult(boolean isSuccess, Object data) {
                                                        // data is the save status: the listener is called
                                                        // only when isSuccess is true and the value is
                                                        // neither null nor 0, so a status of 1 reports the
                                                        // certificate and 0 shows the warning.
                                                        Integer result = (Integer) data;
                                                        if (isSuccess) {
                                                            if (result == null || result == 0) {
                                                                showWarning("内部错误，插入设备失败");
                                                                return;
                                                            }

                                                            // The listener receives the DER re-encoded from the
                                                            // parsed certificate, not the original Base64 ID.
                                                            String base64Cert = Base64.encodeToString(certificate.derEncode(), Base64.NO_WRAP);
                                                            mCallBack.onPluginCert(account, base64Cert);
                                                        }
                                                        else {
                                                            showInternalErrorMsg();
                                                        }
                                                    }
                                                });
                                        // Returning here keeps the selection page closed; if
                                        // decoding throws PkiException, execution falls through
                                        // and the single ID is offered on the selection page
                                        // instead.
                                        return;
                                    } catch (PkiException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Slides the selection page in with the left animations; onBack
                                // uses the right pair to slide back.
                                Animation animationIn = AnimationUtils.loadAnimation(
                                        activity, R.anim.left_in);
                                Animation animationOut = AnimationUtils.loadAnimation(
                                        activity, R.anim.left_out);
                                mFlipper.setInAnimation(animationIn);
                                mFlipper.setOutAnimation(animationOut);
                                mFlipper.setDisplayedChild(1);
                                certSelectAccountText.setText(account);
                                // The subtitle group is swapped for a top prompt; onBack hides the
                                // prompt and showDownloadTitle brings the subtitle back.
                                headerHolder.subTitleGroupShow(false);
                                headerHolder.topMessageShow(true);
                                headerHolder.setTopMessage("请选择需要使用的证书");

                                // A new adapter is built for every result; IDs that fail to parse
                                // are logged and dropped, so the list can be shorter than certIds
                                // or even empty.
                                certAdapter = new CertListAdapter();
                                CertListAdapter adapter = certAdapter;
                                adapter.mData = new ArrayList<>();
                                for(String certB64 : certIds) {
                                    try {
                                        CertListAdapter.CertItem item = adapter.new CertItem(
                                                Base64.decode(certB64, Base64.NO_WRAP));
                                        adapter.mData.add(item);
                                    } catch (PkiException e) {
                                        e.printStackTrace();
                                    }
                                }
                                certList.setAdapter(adapter);
                                certList.setLayoutManager(new LinearLayoutManager(activity));
                                // A click frees the certificate held so far, checks key usage on a
                                // throwaway instance, and saves a second instance built from the
                                // same bytes.
                                certAdapter.mOnItemClickListener = new CertListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final byte[] cert) {

                                        if (certificate != null) {
                                            certificate.free();
                                        }

                                        // From here until the new instance is built the field is
                                        // null, so a rejected or unparsable certificate leaves no
                                        // certificate held.
                                        certificate = null;
                                        try {
                                            Certificate certTemp = new Certificate(cert);
                                            int keyUsage = certTemp.getKeyUsage();
                                            // The temporary instance is freed as soon as its key
                                            // usage is read; the kept instance is created
                                            // separately below.
                                            certTemp.free();
                                            // 加密证书暂不支持
                                            if ((keyUsage & 4) != 0) {
                                                Toast.makeText(activity,"暂不支持加密证书，请选择签名证书",
                                                        Toast.LENGTH_LONG).show();
                                                return;
                                            }

                                            certificate = new Certificate(cert);
                                        } catch (PkiException e) {
                                            e.printStackTrace();
                                        }

                                        certDownloader.saveCertificate(
                                                activity,
                                                account,
                                                certificate,
                                                handler,
                                                new ThreadCallback() {
                                                    @Override
                                                    public void onFinished() {

                                                    }

                                                    @Override
                                                    public void onResult(boolean isSuccess, Object data) {
                                                        Integer result = (Integer) data;
                                                        if (isSuccess) {
                                                            if (result == null || result == 0) {
                                                                showWarning("内部错误，插入设备失败");
                                                                return;
                                                            }

                                                            // Unlike the single-certificate path, the raw
                                                            // clicked bytes are encoded rather than re-encoding
                                                            // the parsed certificate.
                                                            String base64Cert = Base64.encodeToString(cert, Base64.NO_WRAP);
                                                            mCallBack.onPluginCert(account, base64Cert);
                                                        }
                                                        else {
                                                            showInternalErrorMsg();
                                                        }
                                                    }
                                                });
                                    }
                                };

                            }
                        });
            }
        } else if (view == denyBindButton) {
            // With a listener set, hides the dialog and frees the held certificate, so certificate
            // must be non-null here and must not be used again afterwards.
            if (mCallBack != null) {
                bindDialog.hide();
                String base64Cert = Base64.encodeToString(certificate.derEncode(), Base64.NO_WRAP);
                certificate.free();
            }
        } else if (view == doBindButton) {
            if (mCallBack != null) {
                bindDialog.hide();
            }
        } else if (view == cancelImage) {
            // Hides the dialog whether or not a listener is set.
            bindDialog.hide();
        } else if (view == cleanText) {
            // The adapter is rebuilt because HistoryAdapter reads the stored accounts only in its
            // constructor.
            AppPrefs.clearAccountRecords(activity);
            initHistoryList();
        }
    }

    void showHint(String content) {
        this.contentText.setText(content);
        this.contentText.setTextColor(activity.getResources().getColor(R.color.light_gay));
    }

    /**
     * Takes a snapshot of the stored account records when constructed, so later changes show only
     * after initHistoryList builds a new adapter. Tapping a row copies its account into the input
     * field.
     */
    final class HistoryAdapter extends RecyclerView.Adapter {
        private List<String> history;
        private HistoryAdapter() {
            this.history = AppPrefs.getAccountRecords(CKDevicePlugInViewHolder.this.activity);
        }

        @Override
        public int getItemCount() {
            return this.history.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HistoryItemHolder itemHolder = (HistoryItemHolder) holder;
            // Final so the row's click listener captures the account bound at this position.
            final String record = this.history.get(position);
            itemHolder.contentText.setText(record);
            itemHolder.contentText.setTag(position);
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountInput.setText(record);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.histroy_item, null, false);
            return new HistoryItemHolder(itemView);
        }
    }

    /**
     * Holds the row root, which takes clicks, and the text view showing the account.
     */
    final class HistoryItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView contentText;
        public HistoryItemHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.contentText = (TextView) itemView.findViewById(R.id.txt_item_content);
        }
    }

    /**
     * Replaces the adapter and layout manager on every call; it runs from the constructor, after
     * each submit and after clearing.
     */
    private void initHistoryList() {
        this.historyAdapter = new HistoryAdapter();
        this.historyList.setLayoutManager(new LinearLayoutManager(this.activity));
        this.historyList.setAdapter(this.historyAdapter);
        this.historyList.invalidate();
    }

    /**
     * Looks up page views from rootView and bind dialog views from the dialog's own layout, points
     * all click handlers at this object, sets the header texts, and installs the domain dialog
     * opener and the back handling.
     */
    public CKDevicePlugInViewHolder(final AppCompatActivity activity, View rootView, CKHeaderViewHolder headerHolder) {
        this.activity = activity;
        this.rootView = rootView;
        this.headerHolder = headerHolder;

        this.mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_root);
        this.cleanText = (TextView) rootView.findViewById(R.id.txt_btn_clean);

        // Created once; requestWindowFeature is called before setContentView, as Android requires
        // for window features.
        this.bindDialog = new Dialog(this.activity, R.style.empty_dialog);
        bindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bindDialog.setContentView(R.layout.dialog_bind_confirm);
        this.doBindButton = bindDialog.findViewById(R.id.btn_do_bind);
        this.denyBindButton = bindDialog.findViewById(R.id.btn_deny_bind);
        this.bindContentText = bindDialog.findViewById(R.id.txt_content);
        this.bindAccountText = bindDialog.findViewById(R.id.txt_account);
        this.cancelImage = bindDialog.findViewById(R.id.btn_cancel);

        this.contentText = rootView.findViewById(R.id.txt_content);
        this.certSelectAccountText = rootView.findViewById(R.id.txt_cert_select_account);
        this.accountInput = rootView.findViewById(R.id.edit_account_input);
        this.downloadButton = rootView.findViewById(R.id.btn_down_load_cert);
        this.certList = rootView.findViewById(R.id.list_cert);
        this.historyList = rootView.findViewById(R.id.list_input_history);
        this.accountGroup = rootView.findViewById(R.id.group_account);
        this.certSelectGroup = rootView.findViewById(R.id.group_cert_select);

        cleanText.setOnClickListener(this);
        this.cancelImage.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.denyBindButton.setOnClickListener(this);
        this.doBindButton.setOnClickListener(this);
        this.certDownloader = new CertificateTaskPresenter();

        // Touching outside the dialog does not close it.
        bindDialog.setCanceledOnTouchOutside(false);


        headerHolder.setMainTitle("云密钥");
        this.initHistoryList();

        // Puts the page 0 subtitle in place; onBack calls it again when returning from the
        // selection page.
        this.showDownloadTitle();

        // Builds a CloudKeyDomainSettingDialog by assigning its fields directly, shows it, and
        // writes the configured domain into its content when one is set.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatActivity activity = CKDevicePlugInViewHolder.this.activity;
                CloudKeyDomainSettingDialog dialog = new CloudKeyDomainSettingDialog();
                dialog.mActivity = activity;
                ModelManager.getInstance();
                // The dialog uses the theme stored in AppPrefs, and again requests no title before
                // its content is set.
                dialog.mDialog = new Dialog(dialog.mActivity, AppPrefs.getThemeId(dialog.mActivity));
                Window window = dialog.mDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
                dialog.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.mDialog.setContentView(R.layout.dialog_domain_setting);
                dialog.mDialog.setCanceledOnTouchOutside(true);
                dialog.mBtnOk = (Button) dialog.mDialog.findViewById(R.id.btn_ok);
                dialog.mBtnClose = (Button) dialog.mDialog.findViewById(R.id.btn_close);
                dialog.mBtnReset = (Button) dialog.mDialog.findViewById(R.id.btn_reset);
                dialog.mViewBtnCancel = dialog.mDialog.findViewById(R.id.btn_cancel);
                dialog.mEditHost = (EditText) dialog.mDialog.findViewById(R.id.edit_host);
                dialog.mEditPort = (EditText) dialog.mDialog.findViewById(R.id.edit_port);
                dialog.mViewHoldHost = dialog.mDialog.findViewById(R.id.layout_holder_host);
                dialog.mViewHoldPort = dialog.mDialog.findViewById(R.id.layout_holder_port);
                dialog.mTxtContent = (TextView) dialog.mDialog.findViewById(R.id.txt_content);
                // All four controls share the dialog's mClick listener, which tells them apart.
                dialog.mBtnClose.setOnClickListener(dialog.mClick);
                dialog.mBtnOk.setOnClickListener(dialog.mClick);
                dialog.mViewBtnCancel.setOnClickListener(dialog.mClick);
                dialog.mBtnReset.setOnClickListener(dialog.mClick);
                dialog.mDialog.show();

                // A null or empty domain leaves the dialog's content text as inflated.
                String domain = BelrerixCloudKeyConfiguration.getCustomerConfig().getCKDomain();
                if (!TextUtils.isEmpty(domain)) {
                    dialog.showContent("当前服务地址:\n" + domain);
                }
            }
        };

        // Shows the header's option area and makes it open the domain setting dialog.
        headerHolder.optionLayout.setVisibility(View.VISIBLE);
        headerHolder.optionLayout.setOnClickListener(listener);

        headerHolder.setClickCallBack(new CKHeaderViewHolder.HeaderCallBack() {
            @Override
            public void onBack() {
                // On the selection page, back slides right to page 0 and restores the download
                // header; only on page 0 does back reach the listener's onCancel.
                if (mFlipper.getDisplayedChild() != 0) {
                    Animation animationIn = AnimationUtils.loadAnimation(
                            activity, R.anim.right_in);
                    Animation animationOut = AnimationUtils.loadAnimation(
                            activity, R.anim.right_out);
                    mFlipper.setInAnimation(animationIn);
                    mFlipper.setOutAnimation(animationOut);
                    CKDevicePlugInViewHolder.this.headerHolder.topMessageShow(false);
                    mFlipper.setDisplayedChild(0);
                    showDownloadTitle();
                    return;
                }

                // Not null-checked, so setDevicePlugInCallBack must have been called before back
                // is pressed on page 0.
                mCallBack.onCancel();
            }

            @Override
            public void onMenuSelected() {}
        });
    }

    /**
     * Restores the subtitle group that the selection page hides.
     */
    private void showDownloadTitle() {
        this.headerHolder.subTitleGroupShow(true);
        this.headerHolder.setSubTitle("下载证书/");
        this.headerHolder.setSubTitleDesc("下载云密钥证书");
    }

    public void setDevicePlugInCallBack(PluginCertListener callBack) {
        this.mCallBack = callBack;
    }

    private String getAccountInput() {
        return this.accountInput.getText().toString();
    }

    /**
     * Only writes a debug log entry; nothing on screen changes.
     */
    private void showRequestShutDownMsg() {
        Log.d("belrerix_debug", "showRequestShutDownMsg");
    }

    /**
     * Also only logs; every handled Handler code and every failed save ends here.
     */
    private void showInternalErrorMsg() {
        Log.d("belrerix_debug", "showInternalErrorMsg");
    }

    /**
     * Only sets the right-slide animations for the next page change; the displayed child stays as
     * it is.
     */
    public void showPreviewWithAnimation() {
        Animation animationIn = AnimationUtils.loadAnimation(this.activity, R.anim.right_in);
        Animation animationOut = AnimationUtils.loadAnimation(this.activity, R.anim.right_out);
        mFlipper.setInAnimation(animationIn);
        mFlipper.setOutAnimation(animationOut);
    }
}
