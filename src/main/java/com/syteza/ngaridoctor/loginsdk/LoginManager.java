/*
 * Keeps the doctor's login state in one process-wide instance: credentials, access token, client
 * id and third-party app keys, restored from preferences and a user.json file when init runs.
 * Password, slide-verification and third-party logins each call LoginService. On success,
 * handleLoginResponse copies the token and doctor into AppSession, sets the RetrofitClient
 * headers, notifies listeners and starts DataInitService. refreshAccessToken replays whichever
 * stored credentials exist to get a new token string. init must run before getInstance, and
 * notifyListeners always delivers to listeners on the main thread.
 */
package com.syteza.ngaridoctor.loginsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.ErrorReporter;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.JsonMapUtils;
import com.android.sys.utils.StringUtils;
import com.orhanobut.logger.Logger;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.http.request_legency.UserLoginWithSlideRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.loginsdk.entry.LoginInfo;
import com.syteza.ngaridoctor.rx.BaseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.service.DataInitService;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.tencent.android.tpush.XGPushConfig;
import de.greenrobot.event.EventBus;
import com.welveno.http.RetrofitClient;
import com.welveno.http.exception.APIException;
import com.welveno.http.exception.AuthException;
import com.welveno.http.retry.RetryWithDelay;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class LoginManager {
    /**
     * Set only by the first init call; getInstance throws until then.
     */
    private static LoginManager instance;
    /**
     * Sent as the role in every password and slide login request.
     */
    public static String roleId = "doctor";
    /**
     * When true, navigateToLogin posts a LoginRedirectEvent and never checks redirectSuppressed or
     * opens the route itself.
     */
    public static boolean useEventBus = true;
    /** Set once a host app has logged the doctor in through thirdPartyLogin. */
    public static boolean isOtherApp;
    /**
     * Held in memory and mirrored to user.json by saveCredentials; hasCredentials needs both
     * mobile and password non-empty.
     */
    private String mobile;
    private String password;
    private String accessToken;
    /**
     * The three third-party values are set together by thirdPartyLogin and saved under the
     * ngr_thirdpart_auth preferences. refreshAccessToken uses them only when mobile or password is
     * empty.
     */
    String thirdPartAppKey;
    String thirdPartAppSecret;
    String thirdPartTid;
    /**
     * Built from the package name, e.g. package a.b gives /data/data/a.b/persist, where user.json
     * is read and written.
     */
    String persistDir;
    /**
     * String form of the doctor id from the last login response, e.g. 42 becomes "42".
     */
    String doctorId;

    /**
     * Returns the in-memory token, which stays null until restoreSession finds a saved one or a
     * login succeeds.
     */
    public String getAccessToken2() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Volatile because fetchClientId's map step may write it on an io thread while login methods
     * read it on another.
     */
    volatile String clientId = null;
    private Context appContext;

    /**
     * Calling init again does nothing, so a later context never replaces the first one.
     */
    public static void init(Context c) {
        if (instance != null) {
            return;
        }
        instance = new LoginManager(c);
    }

    /**
     * Only the application context is kept, so an Activity passed in is not retained by the
     * singleton.
     */
    private LoginManager(Context c) {
        this.persistDir = "/data/data/" + c.getPackageName() + "/persist";

        this.appContext = c.getApplicationContext();
        initialize();
    }

    /**
     * Saved values are restored first so requests have a client id at once; fetchClientId later
     * overwrites it when the server answers.
     */
    private void initialize() {
        restoreSession();
        fetchClientId();
    }

    /**
     * Fills only fields that are still empty, so values already in memory win; reloginCurrentUser
     * calls it again for this reason. When readFile gives null, mobile and password are left as
     * they are.
     */
    public void restoreSession() {

        if (StringUtils.isEmpty(this.clientId)) {
            this.clientId = PrefsWriter.get("sys_clientid", "sys_key_clientid", "");
        }
        if (StringUtils.isEmpty(this.accessToken)) {
            this.accessToken = (String) PrefsWriter.get("AppSession", "tokenId", String.class);
        }
        if (StringUtils.isEmpty(this.getMobile()) || StringUtils.isEmpty(this.getPassword())) {
            String json = JsonMapUtils.readFile(this.getPersistDir() + "/user.json");
            if (json != null) {
                JsonObject obj = new Gson().fromJson(json, JsonElement.class).getAsJsonObject();
                // A missing name or pwd key sets that credential to null.
                setCredentials(obj.get("name") != null ? obj.get("name").getAsString() : null, obj.get("pwd")!=null? obj.get("pwd").getAsString():null);
            }
        }
        // Secret and tid are read only when a non-empty app key was stored.
        if (StringUtils.isEmpty(this.thirdPartAppKey)) {
            this.thirdPartAppKey = PrefsWriter.get("ngr_thirdpart_auth", "thirdpart_appkey", (String) null);
            if (!StringUtils.isEmpty(thirdPartAppKey)) {
                this.thirdPartAppSecret = PrefsWriter.get("ngr_thirdpart_auth", "thirdpart_appsecret", (String) null);
                this.thirdPartTid = PrefsWriter.get("ngr_thirdpart_auth", "thirdpart_tid", (String) null);
            }

        }
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("你需要在Application.oncreate调用init(Context c)方法");
        }
        return instance;
    }

    public String getPersistDir() {
        return this.persistDir;
    }

    private void setCredentials(String mobile, String password) {
        this.password = password;
        this.mobile = mobile;
    }

    /**
     * Only true when mobile and password are both non-empty.
     */
    public boolean hasCredentials() {
        return !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(password);
    }

    /**
     * Also needs a token, so a session from thirdPartyLogin alone reports false unless a password
     * was loaded earlier.
     */
    public boolean isLoggedIn() {
        return hasCredentials() && !StringUtils.isEmpty(accessToken);
    }

    /**
     * Memory is updated before the file write, so an IOException leaves memory and user.json out
     * of step. The exception is only printed. A null mobile or password is written as a JSON null.
     */
    public void saveCredentials(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
        StringWriter sw = new StringWriter();
        try {
            JsonWriter jsonWriter = new Gson().newJsonWriter(sw);
            jsonWriter.beginObject();

            jsonWriter.name("name");
            if (mobile == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(mobile);
            }

            jsonWriter.name("pwd");
            if (password == null) {
                jsonWriter.nullValue();
            } else {
                jsonWriter.value(password);
            }

            jsonWriter.endObject();
            jsonWriter.flush();
            jsonWriter.close();
            String str = sw.toString();
            JsonMapUtils.writeFile(persistDir + "/", str, "user");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves AppSession.accessToken, not this.accessToken, so callers assign the AppSession field
     * first.
     */
    public void persistToken() {
        AppSession.savePref("tokenId", AppSession.accessToken);
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    /**
     * An empty password shows a toast and returns without calling the callback. Otherwise the
     * request is retried by RetryWithBackoff, and results arrive on the main thread. Error codes
     * given to the callback: -1 unknown account (404), -2 wrong password (501), -3 AuthException
     * with its message, -4 any other non-HTTP error, and -5 for HTTP errors and other API codes.
     */
    public void loginWithPassword(final String mobile, final String password, final LoginCallback callback) {
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show("密码不能为空");
            return;
        }
        UserLoginRequest request = new UserLoginRequest();
        request.setMobile(mobile);
        request.setRid(roleId);
        request.setPwd(password);
        // May still be null if fetchClientId has not finished yet.
        request.setClientId(clientId);
        request.setForAccessToken(true);
        RetrofitClient.getInstance().create(LoginService.class)
                .login(request).compose(new ResponseTransformer())
                .retryWhen(new RetryWithBackoff())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The cast relies on ResponseTransformer emitting the UserInfoResponse.
                        onSuccess((UserInfoResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ErrorReporter.report(httpException.code(), httpException.getMessage());
                            if (callback != null) callback.onError(-5, "发生未知的错误，请重新尝试");
                        } else if (e instanceof APIException) {
                            APIException apiException = (APIException) e;
                            // With no callback, the branch still falls through to resave
                            // credentials and clear AppSession below.
                            if (callback == null) {
                            } else if (apiException.code == 404) {
                                callback.onError(-1, "账户尚未开通");
                            } else if (apiException.code == 501) {
                                callback.onError(-2, "密码错误");
                            } else {
                                callback.onError(-5, "发生未知的错误，请重新尝试");
                            }
                            // Rewrites the credentials already in memory, not the ones just tried,
                            // so a failed attempt does not replace the stored login.
                            LoginManager.this.saveCredentials(getMobile(), getPassword());
                            AppSession.getInstance().clear();
                        } else if (e instanceof AuthException) {
                            AuthException ae = (AuthException) e;
                            if (callback != null) callback.onError(-3, ae.getMessage());
                        } else {
                            e.printStackTrace();
                            Logger.d(e.getMessage());
                            if (callback != null) callback.onError(-4, "网络异常,请检查网络");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onSuccess(UserInfoResponse response) {
                        // Saved before handleLoginResponse, so its empty-credentials branch does
                        // not run for a password login.
                        LoginManager.this.saveCredentials(mobile, password);
                        handleLoginResponse(response);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        // handleLoginResponse already started the init_after_login action, so
                        // DataInitService gets two start requests here.
                        Intent intent = new Intent(appContext, DataInitService.class);
                        intent.putExtra("action", "init_after_get_params");
                        appContext.startService(intent);
                    }
                });
    }

    /**
     * Builds the request once: appKey as userName, secret as password, tid as token, clientId as
     * sessionId. The signature is an md5 of "appkey=k&tid=t&time=1000s" for key k, tid t, time
     * 1000 and secret s. Because the request is built at call time, every resubscription by
     * retryWhen resends the same time and signature. The returned Observable does nothing until
     * subscribed and applies no schedulers. The map step runs handleLoginResponse, stores and
     * persists the keys, sets isOtherApp and fetches remote config.
     */
    public Observable<UserInfoResponse> thirdPartyLogin(final String appKey, final String secret, final String tid) {
        LoginInfo info = new LoginInfo();

        info.userName = appKey;
        info.password = secret;
        info.token = tid;
        info.sessionId = this.clientId;
        info.clientId = StringUtils.md5("appkey=" + appKey + "&tid=" + tid + "&time=" + System.currentTimeMillis() + secret);
        return RetrofitClient.getInstance().create(LoginService.class)
                .thirdPartLogin(info).compose(new ResponseTransformer())
                .map(new Function<UserInfoResponse, UserInfoResponse>() {
                    @Override
                    public UserInfoResponse apply(@io.reactivex.annotations.NonNull UserInfoResponse userInfoResponse) throws Exception {
                        handleLoginResponse(userInfoResponse);
                        thirdPartAppKey = appKey;
                        thirdPartAppSecret = secret;
                        thirdPartTid = tid;
                        isOtherApp = true;
                        saveThirdPartAuth();
                        fetchRemoteConfig(thirdPartAppKey);
                        return userInfoResponse;
                    }
                })
                .retryWhen(new RetryWithBackoff());
    }

    /**
     * Requests the SDK config for the app key, and passes a result to applyRemoteConfig. Failures
     * are ignored, and Config keeps its current values.
     */
    private void fetchRemoteConfig(String appKey) {
        RetrofitClient.getInstance().create(LoginService.class).queryConfigForSDK("APP_SDK", "ngari-doctor", appKey).compose(RxTransformers.applySchedulers()).subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull String s) {
                        applyConfig(s);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void applyConfig(String s) {
                        applyRemoteConfig(s);
                    }
                }
        );
    }

    /**
     * An empty response or one without a props object changes nothing. The first four keys replace
     * Config values only when present. The two push keys also update XGPushConfig, the access id
     * after parsing it as a long.
     */
    private void applyRemoteConfig(String s) {
        Context context = AppBootstrap.getInstance().getAppContext();
        if (StringUtils.isEmpty(s)) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(s);
            JSONObject props = object.optJSONObject("props");
            if (props == null) {
                return;
            }
            String ngariHost = props.optString("jg-android-appkey");
            if (!StringUtils.isEmpty(ngariHost)) {
                Config.ngariHost = ngariHost;
            }
            String ngariPath = props.optString("jg-android-mastersecret");
            if (!StringUtils.isEmpty(ngariPath)) {
                Config.ngariPath = ngariPath;
            }
            String lastSyncTime = props.optString("xg-accessId");
            if (!StringUtils.isEmpty(lastSyncTime)) {
                Config.lastSyncTime = Long.parseLong(lastSyncTime);
                XGPushConfig.setAccessId(context, Config.lastSyncTime);
            }
            String clinicPath = props.optString("xg-accessKey");
            if (!StringUtils.isEmpty(clinicPath)) {
                Config.clinicPath = clinicPath;
                XGPushConfig.setAccessKey(context, Config.clinicPath);
            }
            // Values from here on are assigned without an empty check, so a missing key stores
            // optString's empty default over any earlier value.
            String clinicHost = props.optString("umeng-shareWXAppKey");
            Config.clinicHost = clinicHost;
            Config.registInfoUrl = props.optString("regist_info");
            Config.signInfoUrl = props.optString("sign_info");
            Config.serviceAgreementUrl = props.optString("service_agreement");
            Config.incomeInfoUrl = props.optString("income_info");
            Config.remoteClinicUrl = props.optString("remote_clinic");
            EnvironmentConfig.environment.setChatIdPrefix(props.optString("hx-userprefix"));
            EnvironmentConfig.environment.sethxappKey(props.optString("hx-appKey"));
            // Starts DataInitService only after the props were applied, and not when parsing ended
            // early.
            Intent intent = new Intent(appContext, DataInitService.class);
            intent.putExtra("action", "init_after_get_params");
            appContext.startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Password login comes first. Third-party keys are used only when mobile or password is
     * missing, and all three keys must be non-empty. Otherwise it emits an AuthException instead
     * of making a request. It emits only the new token string and applies no schedulers.
     */
    public Observable<String> refreshAccessToken() {
        if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(password)) {
            return loginWithCredentials();
        } else if (!StringUtils.isEmpty(thirdPartAppKey) && !StringUtils.isEmpty(thirdPartAppSecret) && !StringUtils.isEmpty(thirdPartTid)) {
            return refreshThirdPartToken();
        }

        return Observable.error(new AuthException("用户名密码为空，自动刷新token失败"));
    }

    /**
     * Repeats the password login request but only stores the token: no handleLoginResponse,
     * listener call or credential save, and no retry.
     */
    private Observable<String> loginWithCredentials() {
        UserLoginRequest request = new UserLoginRequest();
        request.setMobile(mobile);
        request.setRid(LoginManager.roleId);
        request.setPwd(password);
        request.setClientId(LoginManager.this.clientId);
        request.setForAccessToken(true);
        return RetrofitClient.getInstance().create(LoginService.class)
                .login(request).compose(new ResponseTransformer())
                .map(new Function<UserInfoResponse, String>() {
                    @Override
                    public String apply(@io.reactivex.annotations.NonNull UserInfoResponse userInfoResponse) throws Exception {
                        return extractToken(userInfoResponse);
                    }

                    public String extractToken(UserInfoResponse response) {
                        // The token comes from the top-level properties when present, otherwise
                        // from the body's properties.
                        LoginManager.this.accessToken = response.getProperties() == null
                                ? response.getBody().getProperties().getAccessToken()
                                : response.getProperties().getAccessToken();
                        AppSession.accessToken = LoginManager.this.accessToken;
                        persistToken();
                        return LoginManager.this.accessToken;
                    }
                });
    }

    private Observable<String> refreshThirdPartToken() {
        // thirdPartyLogin's map step already runs handleLoginResponse, so extractToken below
        // stores the same token a second time and returns it.
        return thirdPartyLogin(thirdPartAppKey, thirdPartAppSecret, thirdPartTid)
                .map(new Function<UserInfoResponse, String>() {
                    @Override
                    public String apply(@io.reactivex.annotations.NonNull UserInfoResponse userInfoResponse) throws Exception {
                        return extractToken(userInfoResponse);
                    }

                    public String extractToken(UserInfoResponse response) {
                        LoginManager.this.accessToken = response.getProperties() == null
                                ? response.getBody().getProperties().getAccessToken()
                                : response.getProperties().getAccessToken();
                        AppSession.accessToken = LoginManager.this.accessToken;
                        persistToken();
                        return LoginManager.this.accessToken;
                    }
                });
    }

    /**
     * Registers a new ClientInfo and stores the returned id in four places: this field, the
     * X-Client-Id header, AppSession and preferences. Retries go through RetryWithDelay(2, 3000L).
     * A final error is only logged, and the restored client id stays in use.
     */
    protected void fetchClientId() {

        Observable<String> observable = RetrofitClient.getInstance().create(LoginService.class)
                .registerClient(new ClientInfo()).map(new Function<String, String>() {
                    @Override
                    public String apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        return storeClientId(s);
                    }

                    public String storeClientId(String s) {
                        LoginManager.this.clientId = s;
                        RetrofitClient.getInstance().setHeader("X-Client-Id",LoginManager.this.clientId);
                        AppSession.clientId = LoginManager.this.clientId;
                        PrefsWriter.put("sys_clientid", "sys_key_clientid", LoginManager.this.clientId);
                        return s;
                    }
                }).retryWhen(new RetryWithDelay(2, 3000L));
        // Moves the request to an io thread only when called on the main thread; from any other
        // thread it runs on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
           observable = observable.subscribeOn(Schedulers.io());
        }

        observable.subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull String s) {
                        onClientId(s);
                    }
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Logger.d("initClientId error"+e.getMessage());
                    }
                    // Empty hook; the id is already stored by the map step before it gets here.
                    public void onClientId(@io.reactivex.annotations.NonNull String s) {}
                });
    }


    /**
     * Uses the same preference file and keys that restoreSession reads back.
     */
    private void saveThirdPartAuth() {
        PrefsWriter.put("ngr_thirdpart_auth", "thirdpart_appkey", thirdPartAppKey);
        PrefsWriter.put("ngr_thirdpart_auth", "thirdpart_appsecret", thirdPartAppSecret);
        PrefsWriter.put("ngr_thirdpart_auth", "thirdpart_tid", thirdPartTid);
    }

    /**
     * Needs a body with properties and a doctor; otherwise the doctor lookups throw a
     * NullPointerException. The token is persisted only when non-empty, but both headers are set
     * even when it or the client id is empty. notifyListeners only schedules work on the main
     * thread, so when called on the main thread, listeners run after this method returns.
     */
    public void handleLoginResponse(UserInfoResponse response) {
        if(response.getProperties()==null){
            accessToken = response.getBody().getProperties().getAccessToken();
        }else {
            accessToken = response.getProperties().getAccessToken();
        }
        // Concatenating with "" turns the numeric id into a string, e.g. 42 gives "42".
        doctorId ="" + response.getBody().getProperties().getDoctor().getDoctorId();
        if (!StringUtils.isEmpty(this.accessToken)) {
            AppSession.accessToken = LoginManager.this.accessToken;
            persistToken();
        }
        AppSession.getInstance().saveUserInfo(response);
        RetrofitClient.getInstance().setHeader("X-Access-Token", this.accessToken);
        RetrofitClient.getInstance().setHeader("X-Client-Id", this.clientId);

        notifyListeners(response);
        AppSession.doctor = response.getBody().getProperties().getDoctor();
        AppSession.doctorId = String.valueOf(AppSession.doctor.doctorId);
        AppSession.savePref("mLoginedDoctor", AppSession.doctor);
        AppSession.savePref("doctorId", AppSession.doctorId);
        Analytics.onEvent(appContext,"NRD_Login_success");

        Intent intent = new Intent(appContext, DataInitService.class);
        intent.putExtra("action", "init_after_login");
        appContext.startService(intent);
        // Both are empty after a third-party login. The mobile is then taken from the doctor
        // record and saved with the existing password, which may be null.
        if (StringUtils.isEmpty(this.mobile) && StringUtils.isEmpty(this.password)) {
            this.mobile = AppSession.doctor.getMobile();
            saveCredentials(this.mobile, this.getPassword());
        }

    }

    /**
     * Calls the logout endpoint and ignores its result and errors. It schedules notifyLogout on
     * the main thread, then clears the saved password but keeps the mobile. After that
     * hasCredentials is false, and refreshAccessToken can use only stored third-party keys. The
     * access token itself is not cleared here.
     */
    public void resumeSession() {
        Observable<Object> subscribe = RetrofitClient.getInstance().create(LoginService.class)
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        subscribe.
                subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object s) {

                    }
                }, new Consumer() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable s) {
                    }
                });

        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                notifyLogout();
            }
        });
        saveCredentials(getMobile(), null);
    }

    public String getClientId() {
        return clientId;
    }


    /**
     * There is no remove method, and listeners are called in the order they were added.
     */
    private LinkedList<LoginListener> listeners = new LinkedList<>();

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    /**
     * Set by notifyListeners until 3 seconds after the main queue next goes idle, so a login
     * redirect right after a login is dropped; only checked when useEventBus is false.
     */
    boolean redirectSuppressed;

    /**
     * Without EventBus, it opens the /logon/login route with flags that clear the task, replacing
     * the current activity stack.
     */
    public void navigateToLogin() {
        if (useEventBus) {
            EventBus.getDefault().post(new LoginRedirectEvent());
            return;
        }
        if (redirectSuppressed) {
            return;
        }
        ARouter.getInstance().build("/logon/login").
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation(appContext);
    }

    /**
     * All work is posted to the main thread, so onLogin and the flag updates happen there.
     */
    public void notifyListeners(final UserInfoResponse response) {
        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                redirectSuppressed = true;
                for (LoginListener listener : listeners) {
                    listener.onLogin(response);
                }
                Looper.getMainLooper();
                // keep login redirects suppressed until 3 seconds after the queue goes idle
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                            @Override
                            public void run() {
                                redirectSuppressed = false;
                            }
                        }, 3, TimeUnit.SECONDS);
                        // Returning false removes the idle handler after its first call, so each
                        // login starts exactly one 3-second timer.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Unlike notifyListeners, this runs on the caller's thread; resumeSession posts it to the main
     * thread.
     */
    public void notifyLogout() {
        for (LoginListener listener : listeners) {
            listener.onLogout();
        }
    }

    /**
     * Asks the server for the current session using the headers already set. There is no
     * ResponseTransformer and no retry. For API errors other than 404 and 501, the server's code
     * and message go to the callback.
     */
    public void reloginCurrentUser(final String mobile, final String password, final LoginCallback callback) {

        RetrofitClient.getInstance().create(LoginService.class)
                .getCurrentUrt()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onSuccess((UserInfoResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ErrorReporter.report(httpException.code(), httpException.getMessage());
                            if (callback != null) callback.onError(-5, "发生未知的错误，请重新尝试");
                        } else if (e instanceof APIException) {
                            APIException apiException = (APIException) e;
                            if (callback == null) {
                            } else if (apiException.code == 404) {
                                callback.onError(-1, "账户尚未开通");
                            } else if (apiException.code == 501) {
                                callback.onError(-2, "密码错误");
                            } else {
                                callback.onError(apiException.code, e.getMessage());
                            }
                            LoginManager.this.saveCredentials(getMobile(), getPassword());
                            AppSession.getInstance().clear();
                        } else if (e instanceof AuthException) {
                            AuthException ae = (AuthException) e;
                            if (callback != null) callback.onError(-3, ae.getMessage());
                        } else {
                            e.printStackTrace();
                            Logger.d(e.getMessage());
                            if (callback != null) callback.onError(-4, "网络异常,请检查网络");
                        }
                    }


                    @Override
                    public void onComplete() {

                    }

                    public void onSuccess(UserInfoResponse response) {
                        // Any code other than 200 is reported to the callback as 500 with a
                        // token-expired message.
                        if (response.code == 200) {
                            LoginManager.getInstance().restoreSession();
                            AppSession.getInstance().refresh();
                            LoginManager.this.saveCredentials(mobile, password);
                            // Uses the login info AppSession holds after refresh, not this
                            // response, to rebuild tokens, headers and listeners.
                            handleLoginResponse(AppSession.getInstance().getLoginInfo());
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                            Intent intent = new Intent(appContext, DataInitService.class);
                            intent.putExtra("action", "init_after_get_params");
                            appContext.startService(intent);
                        } else {
                            if (callback != null) {
                                callback.onError(500, "token过期");
                            }
                        }
                    }
                });

    }

    /**
     * Unlike loginWithPassword, an empty password is not checked here. The request adds the app
     * version and the slide-check parameters. Every API error passes its own code and message to
     * the callback, and AuthException always gets -3 with a fixed wrong-credentials message.
     */
    public void loginWithSlide(final String mobile, final String password, UserLoginWithSlideRequest.AfsParam afsParam, final LoginCallback callback) {
        UserLoginWithSlideRequest request = new UserLoginWithSlideRequest();
        request.mobile = mobile;
        request.pwd = password;
        request.roleId = LoginManager.roleId;
        request.clientId = clientId;
        request.appVersion = AppUtils.getVersionName();
        request.afsParam = afsParam;
        RetrofitClient.getInstance().create(LoginService.class)
                .loginWithSlide(request).compose(new ResponseTransformer())
                .retryWhen(new RetryWithBackoff())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onSuccess((UserInfoResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ErrorReporter.report(httpException.code(), httpException.getMessage());
                            if (callback != null) callback.onError(-5, "发生未知的错误，请重新尝试");
                        } else if (e instanceof APIException) {
                            APIException apiException = (APIException) e;
                            if (callback != null) callback.onError(apiException.code, e.getMessage());
                            LoginManager.this.saveCredentials(getMobile(), getPassword());
                            AppSession.getInstance().clear();
                        } else if (e instanceof AuthException) {
                            if (callback != null) callback.onError(-3, "用户名或密码错误");
                        } else {
                            e.printStackTrace();
                            Logger.d(e.getMessage());
                            if (callback != null) callback.onError(-4, "网络异常,请检查网络");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onSuccess(UserInfoResponse response) {
                        LoginManager.this.saveCredentials(mobile, password);
                        handleLoginResponse(response);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        Intent intent = new Intent(appContext, DataInitService.class);
                        intent.putExtra("action", "init_after_get_params");
                        appContext.startService(intent);
                    }
                });
    }

    /**
     * Carries no data; it is posted on the default EventBus by navigateToLogin when useEventBus is
     * true.
     */
    public static class LoginRedirectEvent {

    }

    /**
     * onLogin is called on the main thread from notifyListeners; onLogout is called from
     * notifyLogout.
     */
    public interface LoginListener {
        void onLogout();

        void onLogin(UserInfoResponse response);
    }

    /**
     * Codes from this class are -1 to -5, 500 from reloginCurrentUser, or a server API code.
     */
    public interface LoginCallback {
        void onError(int code, String msg);

        void onSuccess(UserInfoResponse response);
    }
}
