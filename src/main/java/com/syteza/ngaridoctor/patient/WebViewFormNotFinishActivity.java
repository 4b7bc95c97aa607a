/*
 * Displays an unfinished assessment form for one patient and lets the doctor ask the server to
 * call that patient. start packs url, title and a Patient into the Intent, resloveIntent restores
 * them, and onCreate loads the page with a JavaScript bridge named Android. The top-right button
 * opens a confirm dialog whose positive button runs callPhone. callPhone shows a sized dialog held
 * in the dialog field, arms a timer that closes it after 3 seconds and sends callBackPatient. The
 * timer's thread hands the dismissal to dismissHandler, and onDestroy cancels the timer.
 */
package com.syteza.ngaridoctor.patient;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ChangeSubjectToPatientAction;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.lidroid.xutils.http.ResponseInfo;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 展示评估表的浏览器
 */
@SuppressWarnings("ALL")
@Route(path = "/patient/webViewFormNotFinish")
public class WebViewFormNotFinishActivity extends SysFragmentActivity {

    private SysWebViewFragment webViewFragment;

    private TextView titleView;

    private String url;
    private String title;
    private String assessHisId;
    /**
     * start stores it as a serializable extra; callPhone reads patient.getMpiId(), so it must be
     * non-null when the call button is used.
     */
    private Patient patient;
    private boolean showCloseBtn;

    public static void start(Context context, String url, String title, Patient patient) {
        Intent intent = new Intent(context, WebViewFormNotFinishActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.LayoutRes.activity_historyform_notfinishwebview, -1, -1);

        titleView = (TextView) findViewById(AppResources.IdRes.title);
        // title comes from resloveIntent; if it is null or empty, onReceivedTitle below shows the
        // page's own title instead.
        titleView.setText(title);
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(AppResources.IdRes.webview_fragment);
        // Scripts reach NotFinishJsInterface as the global object Android, added before loadUrl so
        // the first page sees it.
        webViewFragment.getWebView().addJavascriptInterface(new NotFinishJsInterface(), "Android");
        webViewFragment.setOnWebViewListener(new SysWebViewFragment.OnWebViewListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (StringUtils.isEmpty(WebViewFormNotFinishActivity.this.title)) {
                    //为null，需要设置表单title
                    titleView.setText(title);
                }
            }

            @Override
            public void onHideCloseButton() {
            }
        });
        webViewFragment.loadUrl(url);
        setClickableItems(AppResources.IdRes.left, AppResources.IdRes.ll_top_right);

        webViewFragment.getWebView().setDownloadListener(new NotFinishDownloadListener());
    }


    @Override
    public void resloveIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        assessHisId = intent.getStringExtra("assessHisId");
        patient = (Patient) intent.getSerializableExtra("patient");
        showCloseBtn = intent.getBooleanExtra("showCloseBtn", true);
    }

    @Override
    public void onBackPressed() {
        // Back walks the fragment's page history rather than finishing the activity directly.
        webViewFragment.goBack();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == AppResources.IdRes.left) {
            webViewFragment.goBack();
        } else if (vId == AppResources.IdRes.ll_top_right) {
            showCallDialog();
        }
    }

    /**
     * Holds the dialog created in callPhone and is shared with dismissHandler and the request
     * callbacks, any of which may close it. The confirm dialog in showCallDialog is a separate
     * local variable and is not stored here.
     */
    private CustomDialog dialog;

    /**
     * First step of calling the patient: the layout R.layout.ngr_patient_dialog_inquire_phone is
     * shown, and only the positive button goes on to callPhone.
     */
    private void showCallDialog() {
        CustomDialog.AlertDialogBuilder addBuilder = new CustomDialog.AlertDialogBuilder(this);
        View content = View.inflate(this, R.layout.ngr_patient_dialog_inquire_phone, null);
        addBuilder.setView(content);
        addBuilder.setNegativeButton(this.getString(R.string.ngr_patient_inquire_quxiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        addBuilder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callPhone();
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = addBuilder.create();
        dialog.show();
    }

    private void callPhone() {
        // A new dialog is built only when none is showing, so a repeated call reuses the open one;
        // the request below is still sent on every call.
        if (dialog == null || !dialog.isShowing()) {
            CustomDialog.AlertDialogBuilder addBuilder = new CustomDialog.AlertDialogBuilder(this);
            View contentPhone = View.inflate(this, R.layout.ngr_patient_dialog_phone, null);
            addBuilder.setView(contentPhone);
            dialog = addBuilder.create();
            dialog.show();
            // Display sizes are in pixels, so on a 1080 by 1920 screen the dialog becomes 864 wide
            // and 768 high. The attributes are set after show so they apply to the window that now
            // exists.
            Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.height = (int) (d.getHeight() * 0.4); //高度设置为屏幕的0.4
            p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
            dialog.getWindow().setAttributes(p);     //设置生效

            // A TimerTask can be scheduled only once, so the old Timer is cancelled, which also
            // drops any dismissal still pending from an earlier call. A fresh task with its own
            // Timer then sends message 0 after 3000 ms.
            dismissTask.timer.cancel();
            dismissTask = new DismissTimerTask();
            dismissTask.setMessageCode(0);
            dismissTask.timer.schedule(dismissTask, 3000);
        }
        // The doctor id is read from the logged-in session held by AppSession.
        int doctorId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().doctorId;
        // The call runs on the io scheduler and delivers on the main thread, so the callbacks can
        // touch the dialog and show a toast.
        HttpClient.getInstance().create(ConsultRpcApi.class).callBackPatient(doctorId, patient.getMpiId(), 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The reply is treated as a String, but its content is not examined: any
                        // onNext leads to the success toast.
                        handleResult((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only closes the dialog, with no message to the user.
                        if (dialog != null) dialog.dismiss();
                    }

                    public void handleResult(String s) {
                        // The timer may already have closed the dialog by now, in which case
                        // dismiss has no visible effect.
                        if (dialog != null) dialog.dismiss();
                        ToastHolder.ToastUtil.show(WebViewFormNotFinishActivity.this.getString(R.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. Only what == 0 closes the dialog, and only if it is still showing.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        }
    };

    /**
     * Each instance owns its own Timer, and run executes on that Timer's thread, so it forwards
     * messageCode to dismissHandler instead of touching the dialog itself.
     */
    private class DismissTimerTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = messageCode;
            dismissHandler.sendMessage(msg);
        }

        public void setMessageCode(int messgeCode) {
            this.messageCode = messgeCode;
        }

        Timer timer = new Timer();
        int messageCode;
    }

    /**
     * Starts with an idle task and Timer so callPhone and onDestroy can cancel dismissTask.timer
     * without a null check.
     */
    private DismissTimerTask dismissTask = new DismissTimerTask();

    @Override
    protected void onDestroy() {
        // Cancelling the Timer before teardown keeps a pending dismissal from firing after
        // destruction and lets the Timer thread end.
        dismissTask.timer.cancel();
        super.onDestroy();
    }

    @Override
    public void handle(View v, Object result) {

    }

    @Override
    public Object getInstanceParam(Object instance) {
        return null;
    }

    /**
     * @desc js回调参数对象
     */
    public class NotFinishJsInterface {

        @JavascriptInterface
        public void postMessage(String url) {
            ChangeSubjectToPatientAction changeSubjectToPatientAction = new ChangeSubjectToPatientAction(WebViewFormNotFinishActivity.this, url);
            changeSubjectToPatientAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject js = new JSONObject(responseInfo.result);
                        // Codes other than 200 and 609 are ignored, and malformed JSON only prints
                        // a stack trace.
                        int code = js.getInt("code");
                        if (code == 200) {
                            Patient patient = JsonUtils.fromJson(js.getJSONObject("body").toString(), Patient.class);
                            ARouter.getInstance().build("/emr/main")
                                    .withSerializable("patient", patient)
                                    .navigation(WebViewFormNotFinishActivity.this.getActivity());
                        }
                        if (code == 609) {
                            ToastHolder.ToastUtil.show(js.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            changeSubjectToPatientAction.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int errorCode, String errorMesage) {
                }
            });
            changeSubjectToPatientAction.execute();
        }

        @JavascriptInterface
        public void backToPre() {
            finish();
        }
    }

    /**
     * Each download URL is opened in an external app through ACTION_VIEW; if no app can handle it
     * the exception is only printed.
     */
    private class NotFinishDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
