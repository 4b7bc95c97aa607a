/*
 * Fetches server data and caches it app-wide, as an IntentService whose worker thread runs
 * onHandleIntent for each start intent and picks loaders from the intent's "action" extra. Each
 * loader sends one request, and its success callback writes the result into static Config or
 * AppSession fields. Most results are also mirrored into shared preferences, a local database or a
 * file, so later screens can read them. Most failure handlers are empty, so earlier values stay in
 * place; loadUrls alone retries. Several loaders read AppSession login and doctor data, so the
 * login-time action needs that state to be filled first.
 */
package com.syteza.ngaridoctor.service;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.preference.SharePreferenceUtils;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.action.BannerAction;
import com.syteza.ngaridoctor.action.DescriptionListLoader;
import com.syteza.ngaridoctor.action.RelationLabelLoader;
import com.syteza.ngaridoctor.action.TeachUrlAction;
import com.syteza.ngaridoctor.action.UrlsAction;
import com.syteza.ngaridoctor.action.UserSetupAction;
import com.syteza.ngaridoctor.http.model.OrganAddrArea;
import com.syteza.ngaridoctor.http.request.GetOgranAddrArea;
import com.syteza.ngaridoctor.http.request.GetOrganByOrganId;
import com.syteza.ngaridoctor.http.request.GetPrinceCityListRequest;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.response.AppointSource_QueryDescriptionResponse;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.http.response_legency.FindBannerByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetUrlsResponse;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.loginsdk.entry.ClientInfo;
import com.syteza.ngaridoctor.prefs.DoctorTagStore;
import com.syteza.ngaridoctor.push.PushRegistrar;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.CityAreaSaver;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.welveno.http.HttpClient;

import eh.entity.base.Organ;
import eh.entity.bus.BusCustomName;
import eh.entity.msg.Banner;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化应用数据的服务
 */
public class DataInitService extends IntentService {

    /**
     * Lets a caller choose the worker thread name that IntentService passes to its background
     * thread.
     */
    public DataInitService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels and this foreground start are only done on Android 8.0 (API 26)
        // and later. stopForeground(true) then runs on every version, leaving foreground state and
        // removing the notification right after it was posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundChannel();
        }
        stopForeground(true);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createForegroundChannel() {
        // Registers a high-importance channel "Ngari_notify" and posts a blank notification on it
        // through startForeground. The AppResources.Strings.app_name value is the notification id,
        // and startForeground needs that id to be non-zero.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "Ngari_notify";
        CharSequence name = "通知栏消息";
        String description = "";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        notificationManager.createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(DataInitService.this, id).build();
        startForeground(AppResources.Strings.app_name,notification);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Clears Config.cdnHost on every start request, before the queued intent is handled.
        super.onStart(intent, startId);
        Config.cdnHost = null;
    }

    /**
     * The system creates services through a public no-argument constructor; "DataInitService"
     * becomes the worker thread name.
     */
    public DataInitService() {
        super("DataInitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped.
        if (intent == null)
            return;
        Bundle extras = intent.getExtras();
        // Without extras, only the URL list and the province/city list are loaded. With extras but
        // no "action" key, or an unknown action, nothing is loaded at all. Example: an intent
        // carrying only some other key does nothing, while an intent with no extras loads both
        // lists.
        if (extras == null) {
            this.loadUrls();
            this.loadCityAreaList();
            return;
        }
        String action = extras.getString("action");
        LogUtils.d("DataInitService intent action： " + action);
        if (action != null) {
            // "init_after_login" runs the full initAll sequence. "init_after_get_params" only
            // registers push.
            if (action.equals("init_after_login")) {
                this.initAll();
            } else if (action.equals("init_after_get_params")) {
                this.initAfterParams();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 省市区
     */

    private void loadCityAreaList() {

        // On success, casts the result to CityAreaAddressListPost and hands it to CityAreaSaver
        // for storage. Failures are dropped with no retry.
        RequestHelper.request(new GetPrinceCityListRequest(), new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                CityAreaAddressListPost city= (CityAreaAddressListPost) result;
                CityAreaSaver cityAreaSaver=new CityAreaSaver();
                cityAreaSaver.save(city);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }


    /**
     * Starts every loader in a fixed order on the worker thread, with no loader's result checked
     * before the next one starts. ensureUserSetup, loadOrganAddrArea and loadOrgan dereference the
     * login info chain. loadBanners and loadBooleanConfig parse AppSession.doctorId, and
     * loadCloudClinicCenter reads AppSession.doctor. All of these need login state to be present.
     */
    public void initAll() {
        loadUrls();
        loadTeachUrl();
        ensureUserSetup();
        cacheDoctorArray();
        loadOrganAddrArea();
        loadOrgan();
        loadEmploymentAddress();
        loadBanners();
        initNothing();
        syncAppointDescriptions();
        loadBooleanConfig();
        loadEntranceConfig();
        loadConsultNameConfig();
        loadCloudClinicCenter();
    }
    /**
     * Set in syncAppointDescriptions and read by its success callback. The callback uses the
     * field, not a local, so it works on whichever instance the latest call created.
     */
    private DbUtils database;

    /**
     * Asks for the consult naming config for this client's entrance.
     */
    private void loadConsultNameConfig() {
        ClientInfo clientInfo = new ClientInfo();
        HttpClient.getInstance().create(LoginService.class)
                .getConsultNameConfig(clientInfo.entrance)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<BusCustomName>() {
                    @Override
                    public void onNext(@NonNull BusCustomName busCustomName) {
                        // A null response leaves Config.busCustomName unchanged. An empty
                        // platformMode is filled with "1" before storing, so readers always see a
                        // value.
                        if (busCustomName != null) {
                            if (StringUtils.isEmpty(busCustomName.platformMode)) {
                                busCustomName.platformMode = "1";
                            }
                            Config.busCustomName = busCustomName;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.e("getConsultNameConfig  error");
                    }
                });
    }

    private void loadEntranceConfig() {
        ClientInfo clientInfo = new ClientInfo();
        // Stores the returned string as Config.ngariToken. The empty error handler keeps the
        // previous token.
        HttpClient.getInstance().create(LoginService.class)
                .getNgariToken(clientInfo.entrance)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(@NonNull String busCustomName) {
                        Config.ngariToken = busCustomName;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    private void loadBooleanConfig() {
        // Integer.parseInt needs AppSession.doctorId to be decimal digits; otherwise it throws
        // NumberFormatException. The result flag goes to AppSession.showServicePackage, and errors
        // keep the old value.
        HttpClient.getInstance().create(LoginService.class)
                .showServicePack(Integer.parseInt(AppSession.doctorId))
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean busCustomName) {
                        AppSession.showServicePackage = busCustomName;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    private void syncAppointDescriptions() {

        // Needs both external storage permissions, otherwise it returns without touching the
        // database or sending the request.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(DataInitService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        // Transactions are enabled before the callback's deleteAll/saveAll replace the stored
        // descriptions.
        database = DbUtils.create(Config.dbConfig);
        database.configAllowTransaction(true);
        DescriptionListLoader load = new DescriptionListLoader(null);
        load.setSuccessListener(new RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // A plain substring test for "code":200 filters out error responses before Jackson
                // parsing.
                if (responseInfo.result.contains("\"code\":200")) {
                    ObjectMapper mapper = com.syteza.ngaridoctor.Config.jsonMapper;
                    try {
                        AppointSource_QueryDescriptionResponse response = mapper.readValue(responseInfo.result, AppointSource_QueryDescriptionResponse.class);
                        try {
                            // Clears old BodyBean rows first so the table holds only this
                            // response. A delete failure is logged, and the save still runs.
                            database.deleteAll(BodyBean.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (response.body != null)
                            database.saveAll(response.body);
                        // Closes the database after saving. This close is skipped if parsing or
                        // saving throws first.
                        if (database.getDatabase().isOpen())
                            database.close();
                    } catch (IOException | DbException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        load.setFailCallback(new FailCallback() {
            @Override
            public void processFail(int errorType, String message) {

            }
        });
        load.load();
    }

    public void loadBanners() {
        // Only banners for this doctor are requested, with "0" as the third argument, and no UI
        // since the action is silent. Integer.parseInt requires a numeric doctorId.
        BannerAction action = new BannerAction(null, Integer.parseInt(AppSession.doctorId), "0");
        action.setSilent(true);
        action.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    FindBannerByDoctorIdResponse root = mapper.readValue(responseInfo.result, FindBannerByDoctorIdResponse.class);
                    List<Banner> banners = root.getBody();
                    // Only the first banner is used. An empty or null list writes 0 for both start
                    // and end time.
                    if (banners != null && banners.size() != 0) {
                        Banner banner = banners.get(0);
                        // Builds the local image path from the export dir and the photo name. For
                        // photo "a.jpg" it is <exportDir>/event/event_pic_a.jpg. The same
                        // expression is rebuilt as the download target below.
                        String path = AppBootstrap.getInstance().getExportDir() + "/event/" + "event_pic_" + (banner.getPhoto());
                        File file = new File(path);
                        // Downloads only when the file is missing, from Config.pushHost plus the
                        // photo name. pushHost is the imgUrl value that loadUrls stores. 180000 is
                        // the timeout in milliseconds (three minutes), and both download callbacks
                        // are empty.
                        if (!file.exists()) {
                            HttpUtils http = new HttpUtils(180000);
                            http.download(Config.pushHost + banner.getPhoto(), AppBootstrap.getInstance().getExportDir() + "/event/" + "event_pic_" + banner.getPhoto(), true, true, new RequestCallBack<File>() {

                                @Override
                                public void onFailure(HttpException error, String msg) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> fileInfo) {

                                }
                            });
                        }
                        // The banner fields are written right after the download is started,
                        // without waiting for it to finish. Start and end dates are stored as
                        // millisecond timestamps.
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_PHOTO, banner.getPhoto());
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_LINK, banner.getLink());
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_CONTENT, banner.getContent());
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_START_TIME, DateUtils.toMillis(banner.getStartDate()));
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_END_TIME, DateUtils.toMillis(banner.getEndDate()));
                    } else {
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_START_TIME, 0);
                        SharePreferenceUtils.putValue(PrefKeys.APP_PREFS, PrefKeys.EVENT_END_TIME, 0);
                    }
                } catch (JsonParseException e1) {
                    e1.printStackTrace();
                } catch (JsonMappingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        });
        action.load();
    }

    private void loadEmploymentAddress() {
        // Requests the doctor's employment addresses and keeps one as the default in AppSession
        // and the "defaultEmploymentAddrEntity" preference.
        GetUnEmptyEmployment request = new GetUnEmptyEmployment();
        request.doctorId = AppSession.doctorId;

        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {

                EmploymentAddressList employmentAddressList = (EmploymentAddressList) result;
                // A null result still stores an empty entity, so the session field and preference
                // always hold an object after success.
                if (employmentAddressList == null) {
                    AppSession.getInstance().employmentAddress = new EmploymentAddressList.AddressListEntity();
                    AppSession.savePref("defaultEmploymentAddrEntity", AppSession.getInstance().employmentAddress);
                    return;
                }
                // With a non-empty list the first entry becomes the default and keeps a reference
                // back to the whole list. Example: addresses [A, B] give A, with
                // A.employmentAddressList holding both.
                if (CollectionUtils.isNotEmpty(employmentAddressList.getAddressList())) {
                    EmploymentAddressList.AddressListEntity defaultEntity = employmentAddressList.getAddressList().get(0);

                    defaultEntity.employmentAddressList = employmentAddressList;
                    AppSession.getInstance().employmentAddress = defaultEntity;
                } else {
                    // An empty list gives a blank entity that still carries the list object.
                    AppSession.getInstance().employmentAddress = new EmploymentAddressList.AddressListEntity();
                    AppSession.getInstance().employmentAddress.employmentAddressList = employmentAddressList;
                }

                AppSession.savePref("defaultEmploymentAddrEntity", AppSession.getInstance().employmentAddress);


            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    private void loadOrganAddrArea() {


        // The organ id comes from the login body's doctor properties. On success the area object
        // goes to AppSession.organAddrArea and the "defaultAddrArea" preference; on failure both
        // are left as they were.
        final GetOgranAddrArea request = new GetOgranAddrArea();
        request.organId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan();

        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                AppSession.getInstance().organAddrArea = (OrganAddrArea) result;
                AppSession.savePref("defaultAddrArea", AppSession.getInstance().organAddrArea);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });


    }

    private void loadOrgan() {
        // Uses the same organ id as loadOrganAddrArea. The returned Organ is stored in
        // AppSession.organ and the "mOrgan" preference.
        final GetOrganByOrganId requst = new GetOrganByOrganId();
        requst.organId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getOrgan();

        RequestHelper.request(requst, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                AppSession.getInstance().organ = (Organ) result;
                AppSession.savePref("mOrgan", AppSession.getInstance().organ);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });

    }

    public void cacheDoctorArray() {
        RelationLabelLoader load = new RelationLabelLoader(null, AppSession.doctorId);
        load.setSilent(true);
        load.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Only responses containing "code":200 are parsed. If the body array is missing,
                // JSONException is caught and nothing is saved.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject rootJson = new JSONObject(responseInfo.result);
                        JSONArray bodyArray = rootJson.getJSONArray("body");
                        DoctorTagStore tagStore = new DoctorTagStore(getApplicationContext());
                        // Saves the body array as JSON text through DoctorTagStore.
                        tagStore.saveDoctorTag(bodyArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        load.load();
    }


    /**
     * Sends the setup request at most once per user id, tracked in USER_SETUP_PREFS with the user
     * id as both key and value.
     */
    public void ensureUserSetup() {
        String userId = AppSession.getInstance().getLoginInfo().getBody().getUserId();
        SharedPreferences sp = getSharedPreferences(PrefKeys.USER_SETUP_PREFS, Context.MODE_PRIVATE);
        String mark = sp.getString(userId, null);
        // The mark is written right after load() is called, without waiting for the outcome. A
        // later call for the same user therefore skips the request even if it failed. commit()
        // writes to disk synchronously on this worker thread.
        if (StringUtils.isEmpty(mark)) {
            new UserSetupAction(null, userId, 1).load();
            SharedPreferences.Editor editor = sp.edit();  //获取编辑器
            editor.putString(userId, userId);
            editor.commit();
        }
    }

    public void loadUrls() {
        UrlsAction action = new UrlsAction(null);
        action.setSilent(true);
        action.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    GetUrlsResponse urlsResponse = mapper.readValue(responseInfo.result,
                            GetUrlsResponse.class);
                    GetUrlsResponse.GetUrlsResponseBody body = urlsResponse.getBody();
                    // A null body leaves all Config values unchanged. imgUrl fills pushHost,
                    // imHost and chatHost alike. Each stored value is then mirrored under its own
                    // preference key.
                    if (body != null) {
                        Config.servicePhone = body.customerTel;
                        Config.signType = body.pacsUrl;
                        Config.certHost = body.videoUrl;
                        Config.pushHost = body.imgUrl;
                        Config.imHost = body.imgUrl;
                        Config.chatHost = body.imgUrl;
                        Config.certPath = body.recipeCheckUrl;
                        Config.backupHost = body.assessUrl;
                        Config.reportHost = body.fetalHeartReadUrl;
                        Config.reportPath = body.vsUrl;
                        Config.reportToken = body.xiaoNaWechat;
                        Config.websiteUrl = body.urlOfArticle;
                        Config.serverName = body.familyDoctorHealthTarget;
                        AppSession.savePref("HostPhotoUrl", Config.pushHost);
                        AppSession.savePref("FileUploadUrl", Config.imHost);
                        AppSession.savePref("FileViewUrl", Config.chatHost);
                        AppSession.savePref("CustomerTel", Config.servicePhone);
                        AppSession.savePref("HostEMRUrl", Config.signType);
                        AppSession.savePref("VideoUrl", Config.certHost);
                        AppSession.savePref("RecipeCheckUrl", Config.certPath);
                        AppSession.savePref("BaseAssessUrl", Config.backupHost);
                        AppSession.savePref("fetalHeartReadUrl", Config.reportHost);
                        AppSession.savePref("vsUrl", Config.reportPath);
                        AppSession.savePref("xiaoNaWechat", Config.reportToken);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });
        action.setFailCallback(new FailCallback() {

            // Each failure starts a new thread that sleeps 3000 ms and then calls loadUrls again.
            // This repeats on every failure with no attempt limit.
            @Override
            public void processFail(int errorType, String message) {
                // 请求失败时 3 秒后重试
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadUrls();

                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();


            }
        });
        action.load();
    }

    private void loadTeachUrl() {
        // An empty doctorId is replaced by "0", so parseInt gets 0 instead of throwing. A
        // non-numeric doctorId still throws.
        TeachUrlAction action = new TeachUrlAction(null, Integer
                .parseInt(StringUtils.isEmpty(AppSession.doctorId) ? "0" : AppSession.doctorId));
        action.setSilent(true);
        action.setSuccessListener(new RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    BaseResponseBody mBaseResponseBody = mapper.readValue(responseInfo.result,
                            BaseResponseBody.class);
                    // The body string becomes Config.signMode and the "TeachUrl" preference. The
                    // log line after the try runs even when parsing failed, showing the old value.
                    Config.signMode = mBaseResponseBody.getBody();
                    AppSession.savePref("TeachUrl",
                            Config.signMode);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtils.d("Config.TeachUrl" + Config.signMode);


            }
        });
        action.load();
    }

    private void initAfterParams() {
        // The action for "init_after_get_params", which only registers the device for push.
        PushRegistrar.registerPush();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through start intents.
        return null;
    }

    private void   loadCloudClinicCenter(){
        // Queries by AppSession.doctor's id and organ. Unlike the other Rx loaders, an error
        // explicitly sets cloudClinicCenter to false instead of keeping the previous value.
        HttpClient.getInstance().create(com.syteza.ngaridoctor.http.DoctorApiService.class)
                .isCloudClinicCenter(AppSession.doctor.doctorId, AppSession.doctor.organ)
                .compose(RxTransformers.applySchedulers())
                .subscribe(new ResponseObserver<Boolean>(){

                    @Override
                    public void onNext(Boolean o) {
                        AppSession.doctor.cloudClinicCenter = o;
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppSession.doctor.cloudClinicCenter = false;
                    }
                });
    }

    private void initNothing(){
    }
}
