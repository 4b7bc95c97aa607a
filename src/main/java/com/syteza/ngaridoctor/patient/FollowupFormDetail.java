/*
 * Shows a follow-up form web page in a WebView fragment and adds one action-bar item that depends
 * on the intent extras: share a PDF of a transferred form, call the patient, or post the send
 * event and close. The page talks back through a JavaScript bridge. A file-input request from the
 * page goes through a photo picker, whose result comes back as an EventBus event and is passed to
 * the stored filePathCallback. The call flow shows a dialog that a Timer closes after three
 * seconds through a main-thread Handler, asks the server to place the call through one of two
 * RPCs, and records the call when it succeeds. EventBus registration in onCreate is paired with
 * unregistration in onDestroy, which also cancels the pending dismiss timer.
 */
package com.syteza.ngaridoctor.patient;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoNoImageEvent;
import com.android.sys.component.webview.SysWebChromeClient;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.FollowupPhoneEvent;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.bus.FormTitleUrl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reachable through this router path as well as the static start helpers; onCreate gives missing
 * extras the defaults 0, -1, false or null.
 */
@Route(path = "/patient/followupformdetail")
public class FollowupFormDetail extends SysFragmentActivity {

    private SysWebViewFragment webViewFragment;
    private String title;
    /**
     * Read from the "info" extra and posted unchanged when the send action is tapped.
     */
    SendFollowupEvent sendFollowupEvent;

    /**
     * Pending WebView file-chooser callback, set in onShowFileChooser and cleared once a photo
     * event has answered it.
     */
    ValueCallback filePathCallback;
    private String url;
    private String patientName;
    private CustomDialog dialog;
    /**
     * Identifies the patient for callBackPatient and in the chat record; when it is empty,
     * saveChatRecord sends the name and mobile instead.
     */
    private String mpid;
    private String assessId;
    private String mobile;
    /**
     * When true the screen offers only the share action, and only if transferFormId is non-zero,
     * instead of call or send.
     */
    private boolean transfer = false;
    /**
     * 0 means no transferred form, so no share action is added.
     */
    private int transferFormId;
    /**
     * The page's own title, kept for the share text even when an explicit title overrides the
     * action bar.
     */
    private String pageTitle;
    private ShareHelper shareHelper;
    FollowupPhoneEvent followupPhoneEvent;
    /**
     * Chooses the RPC in dialPhone: doctorCallthird with the mobile number when true,
     * callBackPatient with mpid when false.
     */
    private boolean isPhoneFollow = false;
    /**
     * -1 when the extra is absent, in which case saveChatRecord leaves out teamId.
     */
    private Integer followgroupId;

    /**
     * The title goes under the key "tittle", the same spelling onCreate reads back.
     */
    public static void start(Context context, String url, int followgroupId, String title, SendFollowupEvent event) {
        Intent intent = new Intent(context, FollowupFormDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("info", event);
        intent.putExtra("tittle", title);
        intent.putExtra("followgroupId", followgroupId);
        context.startActivity(intent);
    }

    /**
     * Without a title, the action bar shows the page title; without a group, followgroupId reads
     * as -1.
     */
    public static void start(Context context, String url, SendFollowupEvent event) {
        Intent intent = new Intent(context, FollowupFormDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("info", event);
        context.startActivity(intent);
    }

    /**
     * A non-null FollowupPhoneEvent makes onCreate add the call action instead of send, because
     * transfer defaults to false.
     */
    public static void start(Context context, String url, int followgroupId, String title, FollowupPhoneEvent followupPhoneEvent) {
        Intent intent = new Intent(context, FollowupFormDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("tittle", title);
        intent.putExtra("chatInfo", followupPhoneEvent);
        intent.putExtra("followgroupId", followgroupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        transferFormId = getIntent().getIntExtra("transferFormId", 0);
        followupPhoneEvent = (FollowupPhoneEvent) getIntent().getSerializableExtra("chatInfo");
        followgroupId = getIntent().getIntExtra("followgroupId", -1);
        transfer = getIntent().getBooleanExtra("transfer", false);
        title = getIntent().getStringExtra("tittle");
        // Registered before any picker can open, so PhotoEvent and PhotoNoImageEvent reach the
        // onEventMainThread handlers.
        EventBus.getDefault().register(this);
        // The phone event supplies the call and record fields; without it, mobile, mpid and
        // assessId stay null.
        if (followupPhoneEvent != null) {
            mobile = followupPhoneEvent.mobile;
            mpid = followupPhoneEvent.mpid;
            assessId = followupPhoneEvent.assessId;
            patientName = followupPhoneEvent.mPatientName;
            isPhoneFollow = followupPhoneEvent.isPhoneFollow;
        }
        shareHelper = new ShareHelper(FollowupFormDetail.this);
        shareHelper.shareToSession = true;
        shareHelper.shareToTimeline = true;
        shareHelper.init();
        sendFollowupEvent = (SendFollowupEvent) getIntent().getSerializableExtra("info");
        // Must come before findFragmentById, because the WebView fragment is inflated from this
        // layout.
        setContentViewWithHintActionBar(PatientResources.LayoutRes.ngr_patient_activity_followupform_detail);
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(PatientResources.IdRes2.webview_fragment);
        final WebView webView = webViewFragment.getWebView();
        // Page script reaches the JsBridge methods under the name "Android".
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.setWebChromeClient(new SysWebChromeClient(webViewFragment, webView) {

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored for the photo events to answer later; returning true
                // tells WebView the request stays open until then.
                showPhotoChooser();
                FollowupFormDetail.this.filePathCallback = filePathCallback;
                return true;
            }
        });
        webViewFragment.setTitleCallback(new SysWebViewFragment.TitleCallback() {
            @Override
            public void onPageFinished() {
            }

            @Override
            public void onTitleReceived(String title) {
                // A title passed in the "tittle" extra takes priority over the page's title for
                // the action bar.
                if (!TextUtils.isEmpty(FollowupFormDetail.this.title)) {
                    FollowupFormDetail.this.mHintView.getActionBar().setTitle(FollowupFormDetail.this.title);
                } else {
                    FollowupFormDetail.this.mHintView.getActionBar().setTitle(title);
                }
                pageTitle = title;
            }
        });
        webViewFragment.loadUrl(url);


        // At most one action is added: share for a transfer with a form id, call when a phone
        // event is present, otherwise send.
        if (transfer) {
            // For transfers the patient name comes from its own extra and is used in the share
            // title.
            patientName = getIntent().getStringExtra("patientName");
            if (transferFormId != 0) {
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem(PatientResources.DrawableRes2.ngr_patient_share) {
                    @Override
                    public void performAction(View view) {
                        showShareDialog();
                    }
                });
            }

        } else {
            if (followupPhoneEvent != null) {
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem("\u62e8\u6253\u7535\u8bdd") {

                    @Override
                    public void performAction(View view) {
                        showCallDialog();
                    }
                });
            } else {
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem("\u53d1\u9001") {

                    @Override
                    public void performAction(View view) {
                        // Posts the event received at start, then closes both this screen and
                        // WriteFormlistActivity.
                        EventBus.getDefault().post(sendFollowupEvent);
                        ActivityNavigator.finishActivities(WriteFormlistActivity.class, FollowupFormDetail.class);

                    }
                });
            }
        }

    }

    /**
     * Set once a source is picked, so the chooser's dismiss listener does not cancel the page's
     * request while the photo screen is open.
     */
    private boolean awaitingPhoto = false;

    public void onEventMainThread(PhotoEvent event) {
        // Photo results for other screens are ignored by comparing the class name that was passed
        // to PhotoActivity.start.
        if (!event.getClassName().equals(FollowupFormDetail.class.getName())) {
            return;
        }
        awaitingPhoto = false;

        if (filePathCallback != null) {
            String path = event.getMsg();
            Uri uri = Uri.parse(path);
            uri.getPath();
            Uri temp = Uri.fromFile(new File(path));
            filePathCallback.onReceiveValue(new Uri[]{temp});
        }
        // Cleared so a later event cannot answer the same request again.
        filePathCallback = null;
    }

    public void onEventMainThread(PhotoNoImageEvent event) {
        if (filePathCallback != null) {
            // Answering null releases the page's file input with no file chosen.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = null;
        awaitingPhoto = false;
    }

    private void showPhotoChooser() {
        // Item 0 starts PhotoActivity in mode 1 and item 1 in mode 2. Each is tagged with this
        // class name so the result event comes back here.
        String[] temp = getResources().getStringArray(AppResources.ArrayRes.source);
        CustomDialog dialog = new CustomDialog.AlertDialogBuilder(getActivity()).setTitle(AppResources.StringRes.photo_select_title).setItems(temp, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set inside the click handler, before the dialog is dismissed, so the dismiss
                // listener sees it.
                awaitingPhoto = true;
                switch (which) {
                    case 0:
                        PhotoActivity.start(getActivity(), 1, FollowupFormDetail.class.getName());
                        break;
                    case 1:
                        PhotoActivity.start(getActivity(), 2, FollowupFormDetail.class.getName());
                        break;
                }
            }
        }).create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancel the web page's pending file request when nothing was picked
                if (!awaitingPhoto) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        });
    }

    /**
     * Asks for confirmation only; the call request is sent from dialPhone once the positive button
     * is pressed.
     */
    private void showCallDialog() {
        Analytics.onEvent(getActivity(), "NRD_FollowUp_TelephoneFollowUpPhone");

        CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(this);
        View view = View.inflate(this, PatientResources.LayoutRes.ngr_patient_dialog_inquire_phone, null);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setNegativeButton(this.getString(PatientResources.StringRes2.ngr_patient_inquire_quxiao), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton("\u547c\u53eb", new DialogInterface.OnClickListener() {

            @TargetApi(21)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialPhone();
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Shows a dialog that closes itself, unless one is already showing, then asks the server to
     * place the call.
     */
    private void dialPhone() {
        // A second tap while the dialog is showing does not stack a new dialog or restart the
        // timer, but it still sends another call request.
        if (dialog == null || !dialog.isShowing()) {
            CustomDialog.AlertDialogBuilder alertDialogBuilder = new CustomDialog.AlertDialogBuilder(this);
            View view = View.inflate(this, PatientResources.LayoutRes.ngr_patient_dialog_phone, null);
            alertDialogBuilder.setView(view);
            dialog = alertDialogBuilder.create();
            dialog.show();
            Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
            // On a 1080 x 1920 display this gives a dialog 864 wide and 768 high.
            p.height = (int) (d.getHeight() * 0.4); //高度设置为屏幕的0.4
            p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
            dialog.getWindow().setAttributes(p); //设置生效
            // A TimerTask can be scheduled only once, so each call gets a fresh one.
            dismissTask.timer.cancel();
            dismissTask = new DismissTimerTask();
            dismissTask.setWhat(0);
            // Each DismissTimerTask owns its own Timer. After 3000 ms the new task posts what=0,
            // and dismissHandler closes the dialog if it is still showing.
            dismissTask.timer.schedule(dismissTask, 3000);
        }
        if (isPhoneFollow) {
            HttpClient.getInstance().create(ConsultRpcApi.class).doctorCallthird(mobile)
                    //电话跟进 传入手机号
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<String>() {

                // Either outcome closes the dialog; only success saves the chat record and shows
                // the toast.
                @Override
                public void onError(Throwable e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }

                @Override
                public void onNext(String s) {
                    if (dialog != null) {
                        saveChatRecord();
                        dialog.dismiss();
                    }
                    ToastHolder.ToastUtil.show(getString(PatientResources.StringRes2.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                }
            });
        } else {
            // The doctor id comes from the current login session, and the patient is identified by
            // mpid rather than by phone number.
            HttpClient.getInstance().create(ConsultRpcApi.class).callBackPatient(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId, mpid, 0, 0)
                    //咨询跟进 不传入手机号直接传mpiid
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<String>() {

                @Override
                public void onError(Throwable e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }

                @Override
                public void onNext(String s) {
                    if (dialog != null) {
                        saveChatRecord();
                        dialog.dismiss();
                    }
                    ToastHolder.ToastUtil.show(getString(PatientResources.StringRes2.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Builds the phone follow-up record. With an mpid the patient is sent as mpiId, otherwise as
     * patientName and patientMobile; assessId goes in message and assessWay is always 1. For
     * example, with no mpid and followgroupId -1 the map holds the three doctor fields,
     * patientName, patientMobile, message and assessWay, with no teamId.
     */
    private void saveChatRecord() {
        Map<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(mpid)) {
            map.put("mpiId", mpid);
        }
        AppSession.getInstance();
        map.put("chatDoctorOrgan", AppSession.doctor.getOrgan());
        map.put("chatDoctorDepart", AppSession.doctor.department);
        map.put("chatDoctor", AppSession.doctor.doctorId);
        if (StringUtils.isEmpty(mpid)) {
            map.put("patientName", patientName);
            map.put("patientMobile", mobile);
        }
        map.put("message", assessId);
        map.put("assessWay", 1);
        if (followgroupId != -1) {
            map.put("teamId", followgroupId);
        }
        // Bound to DESTROY so a late response is dropped once the activity is gone; both outcomes
        // only dismiss LoadingDialog.
        HttpClient.getInstance().create(PatientHttpApi.class).saveFollowPhoneChat(map).compose(RxTransformers.<Boolean>bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    // Exposed to the page's JavaScript as "Android"
    public class JsBridge {

        @JavascriptInterface
        public void backToPre() {
            FollowupFormDetail.this.finish();
        }

        @JavascriptInterface
        public void commitForm(String title) {
            FormTitleUrl event = JsonParse.getInstance().getObjectFromJson(title, FormTitleUrl.class);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops a pending three-second dismiss from reaching the handler after the activity is
        // destroyed.
        dismissTask.timer.cancel();
        super.onDestroy();
    }

    /**
     * Never scheduled itself; it lets dialPhone and onDestroy cancel dismissTask.timer before any
     * call has been made.
     */
    private DismissTimerTask dismissTask = new DismissTimerTask();
    /**
     * Built on the main thread when the activity is constructed, so messages sent from the Timer
     * thread are handled on the main thread, where the dialog can be changed.
     */
    private Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog may already be closed by the RPC callback, so the isShowing check
                    // avoids dismissing it twice.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * run executes on the task's own Timer thread and only forwards what to dismissHandler.
     */
    private class DismissTimerTask extends TimerTask {

        private Timer timer = new Timer();
        private int what = 0;

        public void setWhat(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = what;
            dismissHandler.sendMessage(message);
        }

    }

    /**
     * Shows a full-width sheet pinned to the bottom. Tapping its share row fetches a token for
     * transferFormId and shares a download link through shareHelper.shareToWeixin.
     */
    private void showShareDialog() {

        final View contentView = LayoutInflater.from(this).inflate(PatientResources.LayoutRes.ngr_patient_view_sharetowechat, null);
        final AlertDialog sshareDialog = new AlertDialog.Builder(this).create();
        sshareDialog.setView(contentView);
        sshareDialog.show();

        // Layout attributes are changed after show(), once the dialog window exists; zero decor
        // padding lets the sheet reach the screen edges.
        Window dialogWindow = sshareDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        dialogWindow.setBackgroundDrawableResource(PatientResources.Color2.transparent);

        dialogWindow.setAttributes(lp);

        final LinearLayout ll_share = (LinearLayout) contentView.findViewById(PatientResources.IdRes2.ll_share);

        final View cancel = contentView.findViewById(PatientResources.IdRes2.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sshareDialog.dismiss();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // LoadingDialog stays up until either callback dismisses it, and the share sheet
                // stays open if the request fails.
                LoadingDialog.show(getActivity());
                HttpClient.getInstance().create(PatientHttpApi.class).getPdfOssId(transferFormId)
                        .compose(RxTransformers.<String>bindLifecycle(getActivity().bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver<String>() {

                            @Override
                            public void onError(Throwable e) {
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onNext(String token) {
                                // The link is the environment host URL followed by "download/" and
                                // the token, so token abc gives host + "download/abc".
                                String url = EnvironmentConfig.environment.getHostUrl() + "download/" + token;
                                LoadingDialog.dismiss();
                                sshareDialog.dismiss();
                                // The share title is patientName followed by a fixed suffix, and
                                // the description wraps pageTitle in fixed brackets, with the PDF
                                // icon as the thumbnail.
                                shareHelper.shareToWeixin(url, patientName + "\u7684\u8868\u5355", BitmapFactory.decodeResource(getApplicationContext().getResources(), PatientResources.DrawableRes2.icon_pdf), "\u300a" + pageTitle + "\u300b", false);

                            }
                        });
            }
        });
    }
}
