/*
 * Runs the doctor home screen, where a five-button radio group switches between fragments that
 * share one container, and ties several background jobs to the activity lifecycle. onCreate reads
 * session data, saves the notification config, starts a screenshot watcher and waits for chat
 * login before it creates the conversation manager that feeds the unread badge. The first onResume
 * checks the signature configuration and every later one calls UpdateManager.checkUpdate, while
 * onStart and onStop add and remove the chat message listener. Radio clicks, onNewIntent and
 * PageIndex events all go through selectTab into showFragment, and other EventBus events drive the
 * gift lookup and the settings red dot.
 */
package com.syteza.ngaridoctor.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog.AlertDialogBuilder;
import com.android.sys.component.popup.MenuPopup;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.event.DoctorStatusChange;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.event.TextFlagEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.model.BlessCard;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.request.MindGiftService_GetLatestBlessCardInfo;
import com.syteza.ngaridoctor.loginsdk.LoginCallback;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.me.MindGiftDialogActivtity;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.other.GiftHelper;
import com.syteza.ngaridoctor.other.ScreenShotActivity;
import com.syteza.ngaridoctor.other.ScreenshotObserver;
import com.syteza.ngaridoctor.patient.IndicatorsDetailActivity;
import com.syteza.ngaridoctor.push.PushRegistry;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.settings.PatientBlessingActivity;
import com.syteza.ngaridoctor.update.UpdateManager;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.xg.HWPushMessageReceiver;
import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ChatAccountManager;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.util.EasyUtils;
import com.lidroid.xutils.util.LogUtils;
import com.ngari.fm.doctor.api.ApiContext;
import com.ngari.fm.doctor.api.ToolCallback;
import com.ngari.fm.doctor.api.ToolManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.base.UserNotifyConfigDTO;
import eh.entity.bus.MindGift;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so other modules can open it by route. It also listens
 * for chat messages so it can refresh the conversation list.
 */
@Route(path = "/main/home")
public class HomeActivity extends SysFragmentActivity implements RadioGroup.OnCheckedChangeListener, EMMessageListener {

    /**
     * Each of the five tab fragments is created on its first visit in showFragment and then kept,
     * so later visits only show it again.
     */
    private MainFragment mainFragment;
    private MessageListActivity messageFragment;
    private PatientHomeActivity patientFragment;
    private ArticleListActivity articleFragment;
    private MeActivity meFragment;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares against it.
     */
    private long lastBackPressTime;



    /**
     * Used only by dismissHandler, which removes overlayView from this window manager.
     */
    private WindowManager windowManager;
    //悬浮窗View
    private View overlayView;



    /**
     * 获取当前标签值
     */
    private int pageIndex = 0;


    /**
     * Menu popup that the touch and back-key dispatchers close first. While it is showing it
     * swallows the event that closes it.
     */
    MenuPopup dialog;
    /**
     * Timer task that sends a message carrying its what value to dismissHandler on its outer
     * activity. The overlay is removed on the main thread, not on the timer thread.
     */
    private class DismissTask extends TimerTask {
        HomeActivity outer;
        private int what;

        @Override
        public void run() {
            Message message = new Message();
            message.what = what;
            outer.dismissHandler.sendMessage(message);

        }
    }

    /**
     * On a message with what 0 it removes the overlay view and then cancels the timer and task, so
     * no further dismiss messages are posted.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 移除窗口,清除计数器
                windowManager.removeView(overlayView);
                cancelTimers();
            }
        }
    };
    /**
     * Both are cleared to null by cancelTimers once the overlay is dismissed.
     */
    private DismissTask dismissTask;
    private Timer timer;


    /**
     * Adds no new-task flag, so callers should pass an Activity context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, HomeActivity.class);
        context.startActivity(starter);
    }

    /**
     * Order matters here: EventBus is registered before any events can be posted to the handlers,
     * and setContentView must run before initViews and the tab lookups that call findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //添加状态栏相关flag
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        GiftHelper.refreshVisitCount();

        loadUserNotifyConfig();

        EventBus.getDefault().register(this);
        // Every argument is read from a long getter chain on the session login info. Any
        // exception, such as a null link in the chain, is printed and ignored so the screen still
        // builds. Both callbacks are empty, so the result is discarded.
        try {
            ToolManager.getInstance().updateCunXinConfig("" + AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId(),
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getOrganId(),
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getMobile(),
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName(), "", "", "", new ToolCallback() {

                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.w("url" + Config.baseHost);
        LogUtils.w("url" + EnvironmentConfig.environment.getHostUrl());

        // Both flags start true here; onStop later sets them from whether the app is still in the
        // foreground.
        inBackground = true;
        canRequestGift = true;
        setContentView(R.layout.activity_home);

        // Caches the logged-in doctor record from the same session login info.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
        initViews();
        startScreenShotWatcher();
        // Push token registration runs only when the device brand string is exactly the one
        // checked here.
        if ("HUAWEI".equals(AppUtils.getDeviceBrand())) {
            PushRegistry.getInstance().register(AppSession.hwPushToken);
        }

        // Hides tab 4 for this app variant. A PageIndex event with index 3 can still call
        // selectTab(3).
        if (AppKey.isZlys()) {
            findViewById(R.id.radio_tab4).setVisibility(View.GONE);
        }

        // conversationListManager stays null until chat login succeeds, which is why the lifecycle
        // methods null-check it. A failed login is ignored and the badge is never fed.
        ChatAccountManager.addChatLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess()
            {
                initConversationList();
            }

            @Override
            public void onLoginFailed(final int errorCode, final String message)
            {

            }
        });
    }

    /**
     * Fetches the user's notification config and saves it to prefs under
     * "HomeActivity"/"UserNotifyConfig". The subscription is disposed on DESTROY, so a late
     * response after the screen closes is dropped.
     */
    private void loadUserNotifyConfig() {
        HttpClient.getInstance().create(MainHttpService.class).getUserNotifyConfig(AppSession.doctor.loginId, "doctor")
                .compose(RxTransformers.<UserNotifyConfigDTO>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<UserNotifyConfigDTO>() {
                    @Override
                    public void onNext(@NonNull UserNotifyConfigDTO dto) {
                        handleConfig(dto);
                    }

                    public void handleConfig(@NonNull UserNotifyConfigDTO dto) {
                        PrefsWriter.put("HomeActivity","UserNotifyConfig",dto);
                    }

                    // On any error a default config is stored: empty start and end times and
                    // status "0". Readers of the pref then find an entry whether or not the
                    // request failed.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        UserNotifyConfigDTO dto = new UserNotifyConfigDTO();
                        dto.endTime = "";
                        dto.startTime = "";
                        dto.status = "0";
                        PrefsWriter.put("HomeActivity","UserNotifyConfig",dto);
                    }
                });
    }

    /**
     * Written in onCreate and onStop only; nothing shown here reads them.
     */
    private boolean inBackground = false;
    private boolean canRequestGift;

    /**
     * Creates the screenshot observer and starts it. onResume starts it again and onPause stops
     * it, so it only reacts while this screen is resumed.
     */
    private void startScreenShotWatcher() {
        screenShotEnabled = true;
        screenShotWatcher = ScreenshotObserver.newInstance(this);
        screenShotWatcher.setListener(new ScreenshotObserver.OnScreenshotListener() {
            @Override
            public void onScreenshot(String path) {
                // 仅当本应用处于前台时才打开截图页
                for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) ApiContext.appContext.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningAppProcesses()) {
                    // All three conditions must hold. The process name is compared with this app's
                    // own, so the loop opens ScreenShotActivity only for the foreground entry of
                    // this app's process.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && info.processName.equals(ApiContext.appContext.getApplicationInfo().processName)
                            && screenShotEnabled) {
                        ScreenShotActivity.start(HomeActivity.this, path);
                    }
                }
            }
        });
        screenShotWatcher.start();
    }

    /**
     * Safe to call repeatedly: each field is cancelled and cleared only when it is non-null.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (dismissTask != null) {
            dismissTask.cancel();
            dismissTask = null;
        }
    }

    /**
     * On API 21 and above the status bar is made transparent. fitsSystemWindows is turned off on
     * the first child of the content view, so the layout draws under the status bar instead of
     * being padded below it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //透明状态栏以及修改有关参数
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setTransparent(this);
            ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).setFitsSystemWindows(false);
        }
    }

    /**
     * Adds the chat listener here; onStop removes it, so received messages refresh the list only
     * while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerMessageListener();
    }

    /**
     * False until the first onResume, which calls checkCertificate. That call ends in
     * UpdateManager.checkUpdate on every path, so later resumes call checkUpdate directly.
     */
    boolean hasResumed = false;

    /**
     * Clears the push counter and, when they exist, resumes the screenshot watcher and the
     * conversation manager before the certificate or update check.
     */
    @Override
    public void onResume() {
        super.onResume();

        //清除Push消息
        HWPushMessageReceiver.pushCount = 0;
        com.huawei.android.hms.agent.a_2.a(HWPushMessageReceiver.pushCount,this);
        com.huawei.android.hms.agent.a_2.d(HWPushMessageReceiver.pushCount,this);

        if (screenShotWatcher != null) {
            screenShotWatcher.start();
        }
        if (conversationListManager!=null){
            conversationListManager.onResume();
        }
        if(hasResumed){
            UpdateManager.checkUpdate(this);
        }else{
            hasResumed = true;
            checkCertificate();
        }

        LoginManager.useEventBus = false;

        // Only logs when IndicatorsDetailActivity is not open or is finishing; nothing else
        // happens.
        Activity activity = ActivityNavigator.findActivity(IndicatorsDetailActivity.class);
        if (activity == null || activity != null && activity.isFinishing()) {
            LogUtils.w("IndicatorsDetailActivity destroy");
        }
    }


    /**
     * 查询最新的祝福卡或心意礼物并弹出展示
     */
    private void checkBlessingGift() {
        // Marks that a gift request was made, then queries the latest card. AppSession.doctorId
        // must be a numeric string, otherwise Integer.parseInt throws before the request is sent.
        canRequestGift = false;
        MindGiftService_GetLatestBlessCardInfo getLatestBlessCardInfo =new MindGiftService_GetLatestBlessCardInfo();
        getLatestBlessCardInfo.doctorId = Integer.parseInt(AppSession.doctorId);
        RequestHelper.request(getLatestBlessCardInfo, new RequestHelper.StringCallback(){
            @Override
            public void onSuccess (final String result){
                // A null body ends quietly with no popup.
                if (result==null)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getBoolean throws JSONException when "isCard" is missing or not a boolean;
                    // the catch below prints it and shows nothing.
                    boolean isCard = jsonObject.getBoolean("isCard");
                    Gson gson = new Gson();
                    if (isCard) {
                        //祝福卡跳转
                        BlessCard blessCard = gson.fromJson(result, BlessCard.class);
                        // Skips the popup when the blessing screen is already open, so repeated
                        // events don't stack copies. The card is built from the parsed mind,
                        // patient and gift name fields.
                        if (!ActivityNavigator.isOpened(PatientBlessingActivity.class)) {
                            WishCard card = new WishCard();
                            card.giftDesc = blessCard.mind.filtText;
                            card.sendDate = blessCard.mind.showDate;
                            card.giftIcon = blessCard.mind.giftIcon;
                            card.giftName = blessCard.giftName;
                            card.patientName = blessCard.patient.getPatientName();
                            card.patientPhoto = blessCard.patient.getPhoto();
                            PatientBlessingActivity.start(HomeActivity.this, card);
                        }
                    }else {
                        //跳转MindGift
                        MindGift mindGift = gson.fromJson(jsonObject.getJSONObject("mindGift").toString(), MindGift.class);
                        // A mindGiftId of 0 is taken to mean there is no gift, so a zero id or an
                        // open gift dialog shows nothing.
                        if (mindGift.mindGiftId != 0 && !ActivityNavigator.isOpened(MindGiftDialogActivtity.class)) {
                            MindGiftDialogActivtity.start(HomeActivity.this, mindGift.mindGiftId, 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new RequestHelper.ObjectFailCallback(){
            // Failures are ignored; no retry or message.
            @Override
            public void onFail (final int code, final String msg){
            }
        });
    }

    /**
     * Stops screenshot watching while paused; onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (screenShotWatcher != null) {
            screenShotWatcher.stop();
        }
    }

    /**
     * Only the conversation manager gets the state bundle, and only once chat login has created
     * it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (conversationListManager!=null){
            conversationListManager.onSaveInstanceState(outState);
        }
    }
    /**
     * Once the listener is removed, messages that arrive while stopped don't trigger a list reload
     * here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterMessageListener();
        // Both flags become true only when the whole app has left the foreground, not when another
        // screen of this app covers this one.
        inBackground = !EasyUtils.isAppRunningForeground(getApplicationContext());
        canRequestGift = !EasyUtils.isAppRunningForeground(getApplicationContext());
    }

    private TextView newInfoText, newSettingInfoText, newMsgText;
    private Doctor doctor;


    private ScreenshotObserver screenShotWatcher;
    private boolean screenShotEnabled;

    /**
     * Sets UpdateManager.canCheckUpdate back to true and unregisters from EventBus, which was
     * registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (conversationListManager!=null){
            conversationListManager.onDestroy();
        }
        UpdateManager.canCheckUpdate = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the "index" extra (default 0, the first tab) so a relaunch can jump to a tab, e.g.
     * index 2 shows the patient fragment.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        pageIndex = intent.getIntExtra("index", 0);
        selectTab(pageIndex);
    }

    private ConversationListManager conversationListManager;
    /**
     * Gets the manager singleton with the application context and routes its unread count into
     * setUnreadCount, which drives the message badge.
     */
    public void initConversationList(){
        conversationListManager=ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext());
        conversationListManager.setOnMessageRefresh(new ConversationListManager.OnMessageRefresh()
        {
            @Override
            public void onLoadMessage(int unreadCount)
            {
                setUnreadCount(unreadCount);

            }
        });
    }

    /**
     * Any touch while the popup shows only closes it. The event is consumed so it doesn't reach
     * the views underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps each radio button id to a tab index from 0 to 4; unknown ids do nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_tab1: {
                selectTab(0);
                break;
            }
            case R.id.radio_tab2: {
                selectTab(1);
                break;
            }
            case R.id.radio_tab3: {
                selectTab(2);
                break;
            }
            case R.id.radio_tab4: {
                selectTab(3);
                break;
            }
            // The break sits after the closing brace, so this case still ends without falling into
            // default.
            case R.id.radio_tab5: {
                selectTab(4);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows tab 0 and checks its button before setting the listener, so the first check doesn't
     * call selectTab a second time.
     */
    private void initViews() {

        showFragment(0);
        ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(true);
        ((RadioGroup) findViewById(R.id.radiogroup))
                .setOnCheckedChangeListener(this);
        newInfoText = (TextView) findViewById(R.id.new_information);
        newSettingInfoText = (TextView) findViewById(R.id.new_setting_info);
        newMsgText = (TextView) findViewById(R.id.new_msg);
    }

    /**
     * Every call hides all created fragments, then either adds the chosen one on its first visit
     * or shows the existing one, all in one committed transaction. Any index outside 0 to 4 leaves
     * every fragment hidden.
     */
    private void showFragment(int currentIndex) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        hideFragments(fragmentTransaction);

        switch (currentIndex) {
            case 0:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    fragmentTransaction.add(com.tortalix.common.R.id.content, mainFragment
                            );
                } else {

                    fragmentTransaction.show(mainFragment);
                }
                // Posts a plain string event each time tab 0 is shown, including the first time,
                // so subscribers can refresh the doctor info.
                EventBus.getDefault().post("isRefreshDoctorInfo");

                break;
            case 1:
                if (messageFragment == null) {
                    messageFragment = new MessageListActivity();
                    fragmentTransaction.add(com.tortalix.common.R.id.content,
                            messageFragment );
                } else {

                    fragmentTransaction.show(
                            messageFragment);
                }
                break;
            case 2:
                if (patientFragment == null) {
                    patientFragment = new PatientHomeActivity();
                    fragmentTransaction.add(com.tortalix.common.R.id.content,
                            patientFragment );
                } else {
                    fragmentTransaction.show(
                            patientFragment);
                }
                break;
            case 3:
                if (articleFragment == null) {
                    articleFragment = new ArticleListActivity();
                    fragmentTransaction.add(com.tortalix.common.R.id.content,
                            articleFragment );
                } else {

                    fragmentTransaction.show(
                            articleFragment);
                }
                break;
            case 4:
                if (meFragment == null) {
                    meFragment = new MeActivity();
                    fragmentTransaction.add(com.tortalix.common.R.id.content,
                            meFragment );
                } else {

                    fragmentTransaction.show(
                            meFragment);
                }
                // Tab 4 posts its own refresh string after it is shown.
                EventBus.getDefault().post("isRefreshDoctorInfoMe");
                break;

            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Hides only fragments that have been created, since a null one was never added to the
     * manager.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (mainFragment != null) {
            fragmentTransaction.hide(mainFragment);
        }
        if (messageFragment != null) {
            fragmentTransaction.hide(messageFragment
                   );
        }
        if (patientFragment != null) {
            fragmentTransaction.hide(patientFragment);
        }
        if (articleFragment != null) {
            fragmentTransaction.hide(articleFragment
                   );
        }
        if (meFragment != null) {
            fragmentTransaction.hide(meFragment);
        }

    }

    /**
     * Visibility of the settings red dot; called from the evaluation-status handler.
     */
    public void setNewSettingInfoVisibility(int visible) {
        newSettingInfoText.setVisibility(visible);
    }

    private int unreadCount = 0;

    /**
     * Values above 0 show the badge with the number, and 0 or less hide it. Counts above 99 use
     * the smaller 16 size so more digits fit: 120 shows "120" at textsize_16, 42 shows "42" at
     * textsize_18.
     */
    public void setUnreadCount(int msgCount) {
        unreadCount = msgCount;
        if(msgCount>0){
        newMsgText.setVisibility(View.VISIBLE);
            if(msgCount>99){
                newMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(com.hyphenate.easeui.R.dimen.textsize_16));
            }else{
                newMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(com.hyphenate.easeui.R.dimen.textsize_18));
            }
        newMsgText.setText(String.valueOf(msgCount));
        }else{
            newMsgText.setVisibility(View.GONE);
        }

    }

    /**
     * Back key with the popup showing closes the popup and consumes the event, so it doesn't reach
     * the normal back handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Two presses within 2000 ms close every activity. A press at 10000 ms shows the toast; one at
     * 11500 ms (1500 ms later) finishes all. A press at 12500 ms instead (2500 ms later) shows the
     * toast again and resets the time.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, com.hyphenate.easeui.R.string.try_again_to_exit_process, Config.shortDelay);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityNavigator.finishAll();
        }
    }

    /**
     * Asks the conversation manager to reload its list. The unread badge is updated only through
     * the refresh callback set in initConversationList.
     */
    @Override
    public void onMessageReceived(List<EMMessage> list)
    {
        LogUtils.e("---"+list.size());
        ConversationListManager.getInstance(AppBootstrap.getInstance().getAppContext()).postLoadConversationList();
    }

    /**
     * The remaining chat listener callbacks are empty.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> list)
    {

    }

    @Override
    public void onMessageRead(List<EMMessage> list)
    {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list)
    {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list)
    {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o)
    {

    }

    /**
     * Syncs the radio buttons to the index, then shows the fragment. Checking a button in the
     * group calls onCheckedChanged, which calls selectTab again. In that nested call the button is
     * already checked, so its setChecked(true) changes nothing and the calls stop.
     */
    private void selectTab(int currentIndex) {

        switch (currentIndex) {
            case 0:
                ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_tab3)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab4)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab5)).setChecked(false);
                break;
            // For index 1 the four buttons shown are unchecked and tab 2's button is not set here.
            case 1:
                ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab3)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab4)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab5)).setChecked(false);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab3)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_tab4)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab5)).setChecked(false);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab3)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab4)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_tab5)).setChecked(false);
                break;
            case 4:
                ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab3)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab4)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_tab5)).setChecked(true);
                break;

            default:
                break;
        }
        showFragment(currentIndex);
    }


    private long lastEventTime = 0;

    /**
     * Re-applies the last stored unread count to the badge when doctor status changes.
     */
    public void onEventMainThread(DoctorStatusChange doctorStatusChange) {
        if (doctorStatusChange != null) {
            setUnreadCount(unreadCount);
        }
    }

    /**
     * Lets any EventBus poster switch tabs by index.
     */
    public void onEventMainThread(PageIndex pageIndex) {
        if (pageIndex != null) {
            selectTab(pageIndex.index);
        }
    }

    private void registerMessageListener() {
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    private void unregisterMessageListener() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /**
     * Empty marker event; posting one runs the evaluation-status query below.
     */
    public static class HomeRefresh implements Serializable {

    }

    /**
     * Empty marker event; posting one runs checkBlessingGift.
     */
    public static class CouldGetGift implements Serializable {

    }

    public void onEventMainThread(CouldGetGift couldGetGift) {
        if (couldGetGift != null) {
            checkBlessingGift();
        }
    }

    /**
     * Queries the new-evaluation status and sets the settings red dot from it. The loading dialog
     * is dismissed on subscribe, next, error and completion.
     */
    public void onEventMainThread(final HomeRefresh refresh) {
        HttpClient.getInstance().create(MainHttpService.class).getDoctorNewEvaluationStatus(AppSession.doctorId)
                .compose(RxTransformers.<Integer>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Integer>() {
                    @Override
                    public void onNext(Integer o) {
                        handleEvaluationStatus(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        LoadingDialog.dismiss();
                    }

                    // A status of 0 leads to a version comparison. Any other value, or null,
                    // always shows the red dot.
                    public void handleEvaluationStatus(Integer s) {
                        LoadingDialog.dismiss();
                        if (s != null && s == 0) {
                            TextFlagEvent textFlag = (TextFlagEvent) PrefsWriter.get("MeActivity", "settingtag", TextFlagEvent.class);
                            // With no saved flag, the current version name is used, so the
                            // comparison below has a text to compare against.
                            if (textFlag == null || textFlag.text == null) {
                                textFlag = new TextFlagEvent();
                                textFlag.text = AppUtils.getVersionName();
                            }
                            // Shows the dot when the saved flag is set, or when compareVersions
                            // returns -1 for the latest known version (or the current one if that
                            // is blank) against the saved text. Otherwise the dot is hidden.
                            if ((textFlag != null && textFlag.flag) || UpdateManager.compareVersions(StringUtils.isBlank(UpdateManager.latestVersion) ? AppUtils.getVersionName() : UpdateManager.latestVersion, textFlag.text) == -1) {
                                setNewSettingInfoVisibility(View.VISIBLE);
                            } else {
                                setNewSettingInfoVisibility(View.GONE);
                            }
                        } else {
                            setNewSettingInfoVisibility(View.VISIBLE);
                        }
                    }
                });

    }


    /**
     * Fetches the "thirdCASign" setting for the doctor's organ. Every branch, including errors,
     * ends in UpdateManager.checkUpdate, so the update check always runs after this check.
     */
    private void checkCertificate() {
        HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(AppSession.doctor.organ, "thirdCASign")
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String o) {
                        handleSign(o);
                    }

                    public void handleSign(String sign) {
                        // 签名配置可能为 "类型|环境码" 的组合形式
                        if (sign.contains("|") && AppSession.doctor.status == 1 && AppSession.doctor.getUserType() != 5
                                && !TextUtils.isEmpty(AppSession.doctor.mobile) && !TextUtils.isEmpty(AppSession.doctor.idNumber)) {
                            // Assumes the type is exactly six characters with the separator at
                            // index 6. For "ABCDEF|2" the type is "ABCDEF" and the envCode is 2. A
                            // string shorter than six characters makes substring throw.
                            Config.esignType = sign.substring(0, 6);

                            // Everything after the separator must be an integer, otherwise
                            // Integer.valueOf throws NumberFormatException.
                            Config.envCode = Integer.valueOf(sign.substring(7));
                        } else {
                            Config.esignType = sign;
                        }

                        if (Config.gdsignType.equals(Config.esignType)) {
                            // The prompt is shown at most once per mobile number. The pref is set
                            // to false before the dialog appears, so closing it either way doesn't
                            // bring it back.
                            if (PrefsWriter.getBoolean("CERT", "NEED_BELRERIX" + AppSession.doctor.getMobile(), true)) {
                                PrefsWriter.put("CERT", "NEED_BELRERIX" + AppSession.doctor.getMobile(), false);
                                AlertDialogBuilder builder = new AlertDialogBuilder(HomeActivity.this);
                                builder.setMessage("您还没有下载证书，请先下载证书");
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        UpdateManager.checkUpdate(HomeActivity.this);
                                    }
                                }).setPositiveButton("下载证书", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        //下载证书
                                        ARouter.getInstance().build("/recipe/applyBelreRix").withString("source", "login").navigation(HomeActivity.this.getActivity());
                                        dialog.dismiss();
                                        UpdateManager.checkUpdate(HomeActivity.this);
                                    }
                                }).show();
                            } else {
                                UpdateManager.checkUpdate(HomeActivity.this);
                            }
                        } else {
                            UpdateManager.checkUpdate(HomeActivity.this);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        UpdateManager.checkUpdate(HomeActivity.this);
                    }
                });
    }
}
