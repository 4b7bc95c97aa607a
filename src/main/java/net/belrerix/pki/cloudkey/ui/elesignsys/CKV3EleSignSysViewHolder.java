/*
 * Hosts the electronic-signature web page in a WebView and connects it to the cloud-key service.
 * newInstance runs init, which binds the views, turns on JavaScript, registers a
 * CloudKeyJsInterface under the name "CloudKey", and installs the progress and SSL-handling
 * clients. wakeUp loads the user's data by the UID from setCloudKeyUID when no operating
 * certificate is held. It then hands the auth user ID and certificate to the bridge and loads the
 * page from the configured domain, so setCloudKeyUID must come before wakeUp. The header back
 * button and the error dialog both finish through closeAndCallback, which notifies the
 * OperateListener.
 */
package net.belrerix.pki.cloudkey.ui.elesignsys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.ui.CertUserHelper;
import net.belrerix.pki.cloudkey.ui.widget.CKV3HeaderViewHolder;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

public class CKV3EleSignSysViewHolder extends CertUserHelper {

    ProgressWebChromeClient mProgressClient;
    WebView mWebview;
    private AppCompatActivity mActivity;
    ProgressBar mProgressBar;
    /**
     * 0 when the preferred auth user ID is 0, otherwise 1; set only on wakeUp's success path.
     */
    int mUserType;

    private CloudKeyJsInterface mCloudKeyJsInterface;
    private String mUrl;
    /**
     * Passed to refreshUserDataByUID in wakeUp, so it must be set before wakeUp runs.
     */
    private String mCloudKeyUID;
    /**
     * Optional; when null, closing still runs exist() but nobody is notified.
     */
    private OperateListener mOperateListener;

    public void setCloudKeyUID(String cloudKeyUID) {
        mCloudKeyUID = cloudKeyUID;
    }

    public void setOperateListener(OperateListener operateListener) {
        this.mOperateListener = operateListener;
    }

    public interface OperateListener {
        void onEleSignSysOperateDone();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(AppCompatActivity activity, View rootView) {
        super.bindView(rootView,activity);
        mActivity = activity;
        mWebview = (WebView) rootView.findViewById(R.id.webview);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Removes these three bridge names so page script cannot reach objects registered under
        // them; "CloudKey" is added afterwards.
        mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebview.removeJavascriptInterface("accessibility");
        mWebview.removeJavascriptInterface("accessibilityTraversal");

        mProgressClient = new ProgressWebChromeClient(mActivity, mProgressBar);

        WebSettings webSettings = mWebview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Form input typed into the signing page is not stored by the WebView.
        webSettings.setSaveFormData(false);

        mCloudKeyJsInterface = new CloudKeyJsInterface();

        // Remote debugging of WebView content needs API 19+ and follows the app's debuggable flag,
        // so a non-debuggable build keeps it off.
        if (Build.VERSION.SDK_INT >= 19)
            WebView.setWebContentsDebuggingEnabled((mWebview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Page script reaches authentication() as window.CloudKey; the bridge has no auth ID or
        // certificate until wakeUp sets them.
        mWebview.addJavascriptInterface(mCloudKeyJsInterface,"CloudKey");
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setDatabaseEnabled(true);
        mWebview.setWebChromeClient(mProgressClient);
        mWebview.setWebViewClient(new ProgressWebViewClient());
    }

    /**
     * The usable way to build a holder: the default constructor leaves the views and bridge null
     * until init runs.
     */
    public static CKV3EleSignSysViewHolder newInstance(@NonNull AppCompatActivity activity,
                                                @NonNull View rootView){
        CKV3EleSignSysViewHolder ret = new CKV3EleSignSysViewHolder();
        ret.init(activity, rootView);
        return  ret;
    }

    public void setHeaderViewHolder(CKV3HeaderViewHolder headerViewHolder) {
        headerViewHolder.setTitle("电子签名系统");
        headerViewHolder.setBackPressOnClick(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // evaluateJavascript exists only from API 19; older platforms close at once in the
                // else branch.
                if(Build.VERSION.SDK_INT>=19) {
                    mWebview.evaluateJavascript("javascript:back(2000)", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The callback receives the JSON form of the script's result, so a
                            // numeric 0 arrives as "0" and a null or undefined result as "null". 0
                            // shows the press-again toast; 1 or null closes; any other value is
                            // only logged.
                            if("0".equals(s))
                                Toast.makeText(mActivity, "再按一次返回",Toast.LENGTH_SHORT).show();
                            else if("1".equals(s) || "null".equals(s))
                                closeAndCallback();
                            Log.e("JSValue", s);
                        }
                    });
                } else{
                    closeAndCallback();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its close button is the only exit, and that button always
     * closes and notifies the listener.
     */
    private void showNetWorkErrorDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setMessage(content);

        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeAndCallback();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void exist() {
    }

    /**
     * Shared exit for the back button and the error dialog: runs exist(), then notifies the
     * listener if one is set.
     */
    private void closeAndCallback() {
        exist();
        if(mOperateListener != null)
            mOperateListener.onEleSignSysOperateDone();
    }

    /**
     * Shows a wait dialog while user data is fetched; every path through the method dismisses it,
     * including the path where nothing needs fetching.
     */
    public void wakeUp() {
        final WaitDialog waitDialog = WaitDialog.newInstance(mActivity);
        waitDialog.showWaitDialog("提示","正在进行后台处理，请稍候...");
        // When a certificate is already held, the dialog is dismissed and no page load is started
        // here.
        if(getOperatingCert()==null){
            refreshUserDataByUID(mCloudKeyUID, new BelrerixCloudKeyCallBack<TypedValueStore>(){
                @Override
                public void complete(int result, String error, TypedValueStore attachment) {
                    super.complete(result, error, attachment);
                    waitDialog.dismissWaitDialog();
                    // 1 is the success code; any other result shows the returned error text in the
                    // non-cancellable dialog.
                    if (result == 1) {

                        final int authUserID = getPreferredAuthUserID();

                        // For example, authUserID 0 gives user type 0, and authUserID 7 gives 1.
                        mUserType=authUserID == 0?0:1;

                        // Set before loadUrl so the page's first authentication call already uses
                        // this user's ID and certificate.
                        mCloudKeyJsInterface.setAuthUserID(authUserID);
                        mCloudKeyJsInterface.setCert(getOperatingCert());

                        mUrl= BelrerixCloudKeyConfiguration.getCustomerConfig().getESDomain()+"/eleSign/build/index.html";
                        // TextUtils.isEmpty treats null as empty, so a null or empty domain shows
                        // the dialog and nothing is loaded.
                        if (TextUtils.isEmpty(BelrerixCloudKeyConfiguration.getCustomerConfig().getESDomain())) {
                            showNetWorkErrorDialog("提示", "未设置电子签名服务器地址");
                            return;
                        }
                        mWebview.loadUrl(mUrl);

                    } else {
                        showNetWorkErrorDialog("提示", error);
                    }
                }
            });
        } else {
            waitDialog.dismissWaitDialog();
        }
    }

}
