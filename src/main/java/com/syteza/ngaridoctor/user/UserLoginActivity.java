/*
 * Login screen that signs a user in with phone number and password, gated by a slider check that
 * runs in an embedded web page. The page passes its result (token, session id, signature) to Java
 * through a JavaScript bridge. doLogin validates the inputs and stops until a token exists, then
 * login sends the credentials with those three values and routes to the launching intent's data
 * URI, or to the home route if there is none. A failed login or an empty bridge result clears the
 * values and reloads the page, so each attempt needs a new slide. A separate button requests a
 * verification code and runs a countdown, and a protocol dialog is shown while a stored flag is
 * still true; declining it finishes the activity.
 */
package com.syteza.ngaridoctor.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.LogcatUtil;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.request_legency.UserLoginWithSlideRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Description :用户登录界面
 */
@Route(path = "/logon/login")
public class UserLoginActivity extends SysFragmentActivity {
    private ZpPhoneEditText phoneEditText;
    private EditText pwdEditText;
    private EditText verifyCodeEditText;
    private ImageView logoView;
    private boolean protocolAgreed;
    private TextView validateCodeButton;
    /**
     * Filled from the web page's slide result in SlideJsInterface and reset to empty by reloadH5;
     * doLogin shows a hint and does not log in while it is empty.
     */
    private String token;
    /**
     * Sent together with token and sig in the login request's slide parameters; all three are
     * written and cleared together.
     */
    private String sessionId;
    private String sig;
    private WebView webView;
    private TextView errorView;

    private String loginName = "";
    private boolean needAutoLogin = false;
    /**
     * Uptime stamps of the last five logo taps, oldest first; onClick shifts them left on each
     * tap.
     */
    private long[] clickTimestamps = new long[5];
    private String pendingPhone = "";
    private int countdownSeconds = 60;
    /**
     * Set only while a countdown subscription is live: onSubscribe stores it, onComplete nulls it,
     * and onDestroy disposes it. The phone watcher checks it for null before re-enabling the code
     * button.
     */
    private Disposable countdownDisposable;
    /**
     * Cached so a second showProtocolDialog call only re-shows the existing dialog; the confirm
     * button nulls it after dismissing.
     */
    private AlertDialog protocolDialog = null;
    /**
     * Address of the slider page, also used by isH5Origin as the only scheme, host and port the
     * WebView may navigate to.
     */
    private String h5Url = Config.baseHost + "nc_login_h5.html";


    /**
     * Puts the two extras under the same keys that resloveIntent reads back.
     */
    public static void launch(Context context, String loginName, boolean needAutoLogin) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("loginName", loginName);
        intent.putExtra("needAutoLogin", needAutoLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        logoView = (ImageView) findViewById(R.id.logo);
        phoneEditText = (ZpPhoneEditText) findViewById(R.id.username);
        pwdEditText = (EditText) findViewById(R.id.pwd);
        // Drops an input chunk only when it is exactly one space, so typed spaces are blocked;
        // pasted text that contains spaces alongside other characters is not equal to " " and
        // passes unchanged.
        pwdEditText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        }});


        validateCodeButton = (TextView) findViewById(R.id.get_validate_code);
        verifyCodeEditText = (EditText) findViewById(R.id.et_verify_code);
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty phone field always disables the code button, even in the middle of a
                // countdown.
                if (StringUtils.isEmpty(phoneEditText.getText().toString())) {
                    validateCodeButton.setEnabled(false);
                    validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                } else {
                    // The button is re-enabled only while countdownSeconds holds its starting
                    // value of 60 and no countdown runs.
                    if (countdownSeconds == 60 && countdownDisposable == null) {
                        validateCodeButton.setEnabled(true);
                        validateCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
                    }
                }
            }
        });
        // Prefills the last known mobile number; setText triggers the watcher above, so the button
        // state follows from it.
        if (null != LoginManager.getInstance().getMobile()) {
            phoneEditText.setText(LoginManager.getInstance().getMobile());
        }

        initWebView();


        // Registers these views so their taps reach onClick below.
        setClickableItems(new int[]{R.id.login, R.id.forget_pwd, R.id.register, R.id.logo, R.id.btn_pwd_login, R.id.get_validate_code, R.id.ll_refresh_code});
        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_NNZHYS) {
            findViewById(R.id.register).setVisibility(View.GONE);
        }

        if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_SHCHILD) {
            logoView.setImageResource(R.drawable.icon_login_shetty);
        } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR) {
            logoView.setImageResource(R.drawable.ngr_logon_logo);
        } else if (AppKey.getKey() == AppKey.APP_NGARI_DOCTOR_WUHAN) {
            logoView.setImageResource(R.drawable.icon_logowuhan);
        } else if (AppKey.getKey() == AppKey.APP_ZLYS) {
            logoView.setImageResource(R.drawable.dl_logo);
            findViewById(R.id.register).setVisibility(View.GONE);
        }
        // The flag defaults to true and both agree paths write false, so the dialog shows on every
        // start until the user agrees once.
        protocolAgreed = PrefsWriter.getBoolean(PrefKeys.PROTOCOL_PREF_NAME, PrefKeys.PROTOCOL_PREF_KEY, true);
        if (protocolAgreed) {
            showProtocolDialog();
        }
        // The watcher runs only when the text changes, so the initial button state is set here as
        // well, which covers the case where nothing was prefilled.
        if (!StringUtils.isEmpty(phoneEditText.getText().toString())) {
            validateCodeButton.setEnabled(true);
            validateCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
        } else {
            validateCodeButton.setEnabled(false);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
        }
    }

    @Override
    protected void onDestroy() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    private void showProtocolDialog() {
        if (protocolDialog != null) {
            protocolDialog.show();
            return;
        }
        // The two layouts differ only by app flavour; both must provide the tv_yinsi, tv_protocol,
        // tv_confirm and tv_cancle ids looked up below.
        View view;
        if (AppKey.isZlys()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            view = inflater.inflate(R.layout.view_protocol_dialog_zlys, null);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            view = inflater.inflate(R.layout.view_protocol_dialog, null);
        }
        // Not cancelable, so back and outside taps cannot close it; it closes only through confirm
        // or through the agreement dialog.
        protocolDialog = new CustomDialog.AlertDialogBuilder(this, R.style.Herily_Theme_Dialog_Alert).setCancelable(false).create();
        protocolDialog.setView(view);
        protocolDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        protocolDialog.show();
        RelativeLayout tv_yinsi = (RelativeLayout) view.findViewById(R.id.tv_yinsi);
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean tag = false;
                // Writes false to the "yinsitag" key in the "SettingsActivity" preference file
                // before the privacy page opens.
                PrefsWriter.put("SettingsActivity", "yinsitag", tag);
                if (AppKey.isZlys()) {
                    WebViewActivity.start(getActivity(), "http://portal.example/web/privacy-alt-doctor.html", "惠民医生隐私协议");
                } else {
                    String url = "http://portal.example/web/privacy.html";
                    WebViewActivity.start(getActivity(), url, "安康医生隐私协议");
                }
            }
        });
        RelativeLayout tv_protocol = (RelativeLayout) view.findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppKey.isZlys()) {
                    String url = "http://portal.example/web/service-agreement-alt-doctor.html";
                    WebViewActivity.start(getActivity(), url, getActivity().getResources().getString(R.string.xieyititle_zlys));
                } else {
                    String url = "http://agreements.example/doc/service_agreement/";
                    WebViewActivity.start(getActivity(), url, getActivity().getResources().getString(R.string.xieyititle));
                }
            }
        });
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel does not close the protocol dialog directly; the follow-up dialog makes
                // the user either agree or quit.
                showAgreementDialog(protocolDialog);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Records the agreement so the dialog is skipped on later starts; nulling the
                // field afterwards makes any later call build a fresh dialog.
                PrefsWriter.put(PrefKeys.PROTOCOL_PREF_NAME, PrefKeys.PROTOCOL_PREF_KEY, false);
                protocolDialog.dismiss();
                protocolDialog = null;
            }
        });

        // Sizes the dialog window to 80% of the display in both directions, measured after show().
        // Example: a 1080x1920 display gives 864x1536.
        Window dialogWindow = protocolDialog.getWindow();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.8);
        p.width = (int) (d.getWidth() * 0.8);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(p);
    }

    /**
     * Takes the protocol dialog so both choices can close it together with this dialog. The
     * positive button exits the activity without saving anything, so the protocol dialog appears
     * again on the next start. The negative button saves agreement under the same key as the
     * confirm button.
     */
    private void showAgreementDialog(final AlertDialog dialog) {

        String message;
        if (AppKey.isZlys()) {
            message = "依据现行法规要求，使用惠民医生服务，需要同意隐私协议，我们将确保您的隐私不受侵害";
        } else {
            message = "依据现行法规要求，使用安康医生服务，需要同意隐私协议，我们将确保您的隐私不受侵害";
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton("不同意并退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                dialogInterface.dismiss();
                getActivity().finish();
            }
        });
        builder.setNegativeButton("同意协议", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PrefsWriter.put(PrefKeys.PROTOCOL_PREF_NAME, PrefKeys.PROTOCOL_PREF_KEY, false);
                dialog.dismiss();
                dialogInterface.dismiss();
            }
        });
        final CustomDialog agreementDialog = builder.setCancelable(false).create();
        // Button colours are set in an on-show listener because AlertDialog buttons are only
        // available once the dialog is shown.
        agreementDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                agreementDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                agreementDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        agreementDialog.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate so that the status bar changes apply to the window whose content
        // view is already set.
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.setLightMode(this);
    }

    @Override
    public Object getInstanceParam(Object bindKey) {
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {
        loginName = intent.getStringExtra("loginName");
        needAutoLogin = intent.getBooleanExtra("needAutoLogin", false);
    }

    @Override
    public void handle(View v, Object bindKey) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches taps for the ids registered in onCreate.
        switch (v.getId()) {
            case R.id.login:
                doLogin();
                break;
            case R.id.get_validate_code:
                // The format check here runs on the raw field text, while the request gets the
                // text with spaces removed.
                if (!StringUtils.isMobile(phoneEditText.getText().toString())) {
                    ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
                } else {

                    sendVerifyCode(phoneEditText.getText().toString().replaceAll(" ", ""));
                }


                break;
            case R.id.ll_refresh_code:
                reloadH5();
                break;
            case R.id.forget_pwd:
                ForgetPwdActivity.start(this);
                break;
            case R.id.register:
                Analytics.onEvent(this, "NRD_Regist_click");
                RegisterActivity.start(this);
                break;
            case R.id.btn_pwd_login:
                UserLoginWithPwdActivity.start(this);
                break;
            case R.id.logo:
                //日志拷贝
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimestamps[0] < 5000) {
                    LogUtils.allowI = true;
                    HttpClient.getInstance().enableLog();
                    startService(new Intent(AppBootstrap.getInstance().getAppContext(), LogcatUtil.class));
                    ToastUtil.show("log start!!!!", 5000);
                }
                break;
        }
    }

    /**
     * 登录
     */
    public void doLogin() {
        // Checks run in this order: empty phone, phone format, empty password, password length and
        // characters, then slide token. The first failure shows its toast, moves focus where
        // relevant and returns.
        String phone = phoneEditText.getText().toString().replaceAll(" ", "");
        String password = pwdEditText.getText().toString();
        String verifyCode = verifyCodeEditText.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            ToastUtil.show(this, R.string.phonenumber_error, Config.shortDelay);
            phoneEditText.requestFocus();
            return;
        }
        if (!StringUtils.isMobile(phone)) {
            ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
            phoneEditText.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.pwd_error, Config.shortDelay);
            pwdEditText.requestFocus();
            return;
        }
        if (!StringUtils.isPasswordLengthValid(password) || StringUtils.hasIllegalPasswordChar(password)) {
            ToastUtil.show(this, R.string.pwd_format_error_size, Config.shortDelay);
            pwdEditText.requestFocus();
            return;
        }
        // The token comes only from the slider page's bridge call; without a completed slide,
        // login is never sent.
        if (StringUtils.isEmpty(token)) {
            ToastUtil.show(this, R.string.login_verify_token_empty_hint, Config.shortDelay);
            return;
        }
        // The password is sent as the StringUtils.md5 digest, never as the typed text.
        login(phone, StringUtils.md5(password));

    }

    private void jumpToHome() {
        // finish() runs only in onArrival, so this screen stays open if navigation never arrives.
        ARouter.getInstance().build("/main/home").navigation(getActivity(), new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                finish();
            }
        });
    }

    private void startCountdown() {
        // Ticks start at once and then come every second; take(59) yields 0..58, which map to
        // 60..2, so the button shows 60s down to 2s and completes about 58 seconds after the
        // start.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(59)
                .map(new Function<Long, Long>() {

                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60L - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {

                    @Override
                    public void accept(Disposable aLong) throws Exception {
                        // Disables the button as soon as the subscription is made, before the
                        // first tick, so a second request cannot start a second countdown.
                        validateCodeButton.setEnabled(false);
                        validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                    }
                })
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Runs on the main thread because of the observeOn above, so the view may
                        // be updated here.
                        validateCodeButton.setText(aLong + "s");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Clearing the field lets the phone watcher re-enable the button again;
                        // after onDestroy disposes the subscription, this callback does not run.
                        countdownDisposable = null;
                        validateCodeButton.setEnabled(true);
                        validateCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
                        validateCodeButton.setText(R.string.get_validate_key);
                    }
                });


    }

    /**
     * 请求验证码
     *
     * @param phone
     */
    private void sendVerifyCode(String phone) {

        // The request is bound to the activity lifecycle until DESTROY, so no callback reaches the
        // views after the activity is destroyed.
        HttpClient.getInstance().create(MainHttpService.class).sendVcodeForDLogin(phone)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                            // Server error code 609 gets a blocking dialog that shows the server's
                            // message; every other error, including non-response errors, becomes a
                            // toast of the exception message.
                            if (throwable.code == 609) {
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
                                builder.setMessage(throwable.getMessage());

                                builder.setCancelable(false).setPositiveButton(com.hyphenate.easeui.R.string.got_it, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create().show();
                                return;
                            }
                        }

                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(String result) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button enabled.
                        startCountdown();
                        ToastUtil.show(getString(R.string.send_success));
                    }
                });
    }


    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        errorView = (TextView) findViewById(R.id.tv_error);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each load, including reloadH5, fetch the slider page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps all navigation inside this handler: links on
                // the slider page's own scheme, host and port are reloaded in place, and any other
                // link is dropped.
                if (isH5Origin(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures swap in the error text; a failing sub-resource leaves
                // the page visible.
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, request, error);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // a missing favicon of a sub-resource does not count as a page error
                if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older-API error callback with no request details, so every error it reports
                // hides the page.
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load resets the error state, which is how a tap on the refresh
                // area (reloadH5) clears an earlier failure.
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        // The page calls getSlideData through the object name "testInterface", so the name must
        // match what the slider page uses.
        webView.addJavascriptInterface(new SlideJsInterface(), "testInterface");

        webView.loadUrl(h5Url);
    }

    /**
     * Compares scheme and host without regard to case, and port exactly; Uri.getPort gives -1 when
     * no port is written, so two URLs without explicit ports match. Example: a link on the same
     * host but a different port is rejected.
     */
    private boolean isH5Origin(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(h5Url);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private void reloadH5() {
        // Clears all three slide values before reloading, so doLogin blocks until the reloaded
        // page reports a new result.
        token = "";
        sessionId = "";
        sig = "";
        webView.loadUrl(h5Url);
    }

    /**
     * Bridge object whose annotated method the slider page calls from JavaScript.
     */
    public class SlideJsInterface {

        /**
         * 滑动验证，获取返回数据
         *
         * @param callData
         */

        @JavascriptInterface
        public void getSlideData(String callData) {

            // WebView runs bridge methods on its own background thread, so UI work goes through
            // runOnUiThread; the three fields are written here and read on the UI thread.
            LogUtils.i("callData received");
            // An empty result counts as a failed check: the page is reloaded and the user is told
            // the verification is invalid.
            if (StringUtils.isEmpty(callData)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadH5();
                        ToastUtil.show(getString(R.string.login_verify_token_invalid_hint));
                    }
                });
                return;
            }
            // Each value is read by key from the JSON the page sends.
            token = JsonParse.getInstance().getValue(callData, "nc_token");
            sessionId = JsonParse.getInstance().getValue(callData, "sessionid");
            sig = JsonParse.getInstance().getValue(callData, "sig");

        }


    }

    public void login(final String phone, String pwd) {
        // The loading dialog is dismissed in both callbacks, so every finished login attempt
        // closes it.
        LoadingDialog.show(this);
        UserLoginWithSlideRequest.AfsParam afsParam = new UserLoginWithSlideRequest.AfsParam();
        afsParam.sessionId = sessionId;
        afsParam.sig = sig;
        afsParam.token = token;
        LoginManager.getInstance().loginWithSlide(phone, pwd, afsParam, new LoginManager.LoginCallback() {

            @Override
            public void onSuccess(UserInfoResponse loginInfoResponse) {
                LoadingDialog.dismiss();
                Intent intent = UserLoginActivity.this.getIntent();
                // A data URI on the launching intent routes to that target; the activity closes
                // only when the route arrives.
                if (intent.getData() != null) {
                    ARouter.getInstance().build(intent.getData()).navigation(getActivity(), new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            ActivityNavigator.finishActivity(UserLoginActivity.class);
                            finish();
                        }
                    });
                } else {
                    jumpToHome();
                }

            }

            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismiss();
                ToastUtil.show(msg);
                // A failed login clears the slide values and reloads the page, so the next attempt
                // needs a new slide.
                reloadH5();
            }
        });
    }
}
