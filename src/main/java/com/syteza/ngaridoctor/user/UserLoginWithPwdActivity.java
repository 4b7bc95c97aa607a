/*
 * Password sign-in screen that checks a phone number and password, hashes the password with MD5
 * and sends both together with a token, session id and signature. Those three values come from a
 * slide-verification page in an embedded WebView, which passes them back through a JavaScript
 * bridge into fields that submitLogin and login read. On success it navigates to the router URI
 * carried in the intent data, or to the home route, then closes this screen and UserLoginActivity.
 * On failure it shows the error and reloads the verification page. Some app variants swap the logo
 * or hide the register link.
 */
package com.syteza.ngaridoctor.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.LogcatUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request_legency.UserLoginWithSlideRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.util.LogUtils;
import com.welveno.http.HttpClient;

public class UserLoginWithPwdActivity extends SysFragmentActivity {

    private WebView webView;
    private TextView errorView;

    private ZpPhoneEditText phoneEdit;
    private EditText pwdEdit;
    private String loginName = "";
    private boolean needAutoLogin = false;
    /**
     * Times of the five latest logo taps in uptime milliseconds, oldest first; starts as zeros, so
     * the five-second check cannot pass before five taps unless the device has been up for under
     * five seconds.
     */
    private long[] clickTimes = new long[5];
    private String lastUrl = "";
    /**
     * token, sessionId and sig are filled by SlideDataBridge from the page's JSON keys nc_token,
     * sessionid and sig, and stay null until the page reports a result.
     */
    private String token;
    private String sessionId;
    private String sig;

    /**
     * Slide-verification page on the configured host, loaded at start and again after a failed
     * login or an empty bridge result.
     */
    private String loginUrl = Config.baseHost + "nc_login_h5.html";

    private ImageView logoView;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserLoginWithPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_user_login_with_pwd);
        mHintView.getActionBar().setTitle(getString(R.string.pwd_login));
        logoView = (ImageView) findViewById(R.id.logo);
        phoneEdit = (ZpPhoneEditText) findViewById(R.id.username);
        pwdEdit = (EditText) findViewById(R.id.pwd);

        // Replaces inserted text equal to exactly one space with nothing and keeps anything else
        // (null means keep); typing " " is dropped, but pasting "a b" is not equal to " " and
        // passes through.
        pwdEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) return "";
                return null;
            }
        }});
        initWebView();
        // Prefills the phone field with the mobile number LoginManager holds, when there is one.
        if (LoginManager.getInstance().getMobile() != null) {
            phoneEdit.setText(LoginManager.getInstance().getMobile());
        }
        setClickableItems(R.id.login, R.id.forget_pwd, R.id.register, R.id.logo);

        // This variant hides registration; the APP_ZLYS branch below does the same while also
        // setting its logo.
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
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        errorView = (TextView) findViewById(R.id.tv_error);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Always fetches the verification page from the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation inside this WebView instead of handing the link to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load failure of the page itself (not of an image or script in it) swaps the page
                // for the error text. onPageStarted swaps them back, so a later reload recovers the view.
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Same swap to the error text as the newer callback above.
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new load, including reloadLoginPage, hides the error text and shows the
                // page again.
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // 启用js
        webView.getSettings().setJavaScriptEnabled(true);
        // 将js接口暴露给窗口对象，在H5页面中可以直接使用testInterface来调用客户端过来的js接口
        webView.addJavascriptInterface(new SlideDataBridge(), "testInterface");
        // Loaded only after the bridge is added, because an interface added with
        // addJavascriptInterface becomes visible to a page only on its next load.
        webView.loadUrl(loginUrl);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void resloveIntent(Intent intent) {
        loginName = intent.getStringExtra("loginName");
        needAutoLogin = intent.getBooleanExtra("needAutoLogin", false);
    }

    @Override
    public void handle(View v, Object param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                ForgetPwdActivity.start(this);
                break;
            case R.id.login:
                submitLogin();
                break;
            case R.id.register:
                Analytics.onEvent(this, "NRD_Regist_click");
                RegisterActivity.start(this);
                break;
            case R.id.logo:
                // 5 taps on the logo within 5 seconds turn on logging
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimes[0] < 5000) {
                    LogUtils.allowI = true;
                    HttpClient.getInstance().enableLog();
                    // Also starts LogcatUtil as a service, bound to the application context.
                    startService(new Intent(AppBootstrap.getInstance().getAppContext(), LogcatUtil.class));
                    ToastHolder.ToastUtil.show("log start!!!!", 5000);
                }
                break;
            default:
                break;
        }
    }

    public void submitLogin() {
        // Removes every space before checking, e.g. "138 0000 0000" becomes "13800000000".
        String phone = phoneEdit.getText().toString().replaceAll(" ", "");
        String password = pwdEdit.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            ToastHolder.ToastUtil.show(this, R.string.phonenumber_error, Config.shortDelay);
            phoneEdit.requestFocus();
            return;

        }
        if (!StringUtils.isMobile(phone)) {
            ToastHolder.ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
            phoneEdit.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            ToastHolder.ToastUtil.show(this, R.string.pwd_error, Config.shortDelay);
            pwdEdit.requestFocus();
            return;
        }
        if (!StringUtils.isPasswordLengthValid(password) || StringUtils.hasIllegalPasswordChar(password)) {
            ToastHolder.ToastUtil.show(this, R.string.pwd_format_error_size, Config.shortDelay);
            pwdEdit.requestFocus();
            return;
        }
        // Checked last so field errors come first; an empty token means no slide result with
        // nc_token has been stored.
        if (StringUtils.isEmpty(token)) {
            ToastHolder.ToastUtil.show(this, R.string.login_verify_token_empty_hint, Config.shortDelay);

            return;
        }
        // From here on only the MD5 of the password is used.
        password = StringUtils.md5(password);
        login(phone, password);
    }

    /**
     * Expects mPwd already hashed by submitLogin; the slide values are read from the fields at the
     * moment of the call.
     */
    public void login(String name, String mPwd) {
        LoadingDialog.show(this);

        UserLoginWithSlideRequest.AfsParam param = new UserLoginWithSlideRequest.AfsParam();
        param.sessionId = sessionId;
        param.sig = sig;
        param.token = token;
        LoginManager.getInstance().loginWithSlide(name, mPwd, param, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(UserInfoResponse userInfoResponse) {
                LoadingDialog.dismiss();
                // Intent data holds a router URI to open after sign-in; arrival there closes both
                // login screens instead of going home.
                if (getIntent().getData() != null) {
                    //手动跳转
                    ARouter.getInstance().build(getIntent().getData())
                            .navigation(getActivity(), new NavCallback() {
                                @Override
                                public void onArrival(Postcard postcard) {
                                    ActivityNavigator.finishActivity(com.syteza.ngaridoctor.user.UserLoginActivity.class);
                                    finish();
                                }
                            });
                } else {
                    goHome();
                }


            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show(errorMsg);
                // Reloads the verification page; the stored token is left as is until the page
                // sends new data.
                reloadLoginPage();
            }


        });

    }


    private void goHome() {
        ARouter.getInstance().build("/main/home")
                .navigation(getActivity(), new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        // Closes the UserLoginActivity screen as well as this one only once the
                        // home screen has been reached.
                        ActivityNavigator.finishActivity(com.syteza.ngaridoctor.user.UserLoginActivity.class);
                        finish();
                    }
                });

    }

    private AlertDialog alertDialog = null;


    private void reloadLoginPage() {
        webView.loadUrl(loginUrl);
    }

    /**
     * 滑动验证码js桥
     */
    public class SlideDataBridge {

        /**
         * Page script calls this on a WebView background thread, so UI work goes through
         * runOnUiThread, while the three field writes happen on that thread. An empty result
         * reloads the page and shows a warning.
         */
        @JavascriptInterface
        public void getSlideData(String str) {
            if (StringUtils.isEmpty(str)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadLoginPage();
                        ToastHolder.ToastUtil.show(getString(R.string.login_verify_token_invalid_hint));
                    }
                });
            } else {
                // Each value is pulled from the JSON string by key through JsonParse.
                token = JsonParse.getInstance().getValue(str, "nc_token");
                sessionId = JsonParse.getInstance().getValue(str, "sessionid");
                sig = JsonParse.getInstance().getValue(str, "sig");
            }
        }
    }

    @Override
    public Object getInstanceParam(Object objEvent) {
        return null;
    }
}
