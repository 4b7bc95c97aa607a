/*
 * Displays an assessment form page in a SysWebViewFragment and lets the user delete the form
 * record behind it. start packs url, title, assessHisId and, in one overload, two list positions
 * into the Intent, and resloveIntent copies them into the fields that onCreate and deleteForm
 * read. The top-right button opens a confirm dialog whose positive button calls deleteForm.
 * deleteForm sends assessHisId to deleteAnswerInfoForApp and, on a true result, posts two EventBus
 * events and finishes. Page scripts can call Android.postMessage to switch to a patient and open
 * the /emr/main route, and downloads are handed to external apps.
 */
package com.syteza.ngaridoctor.patient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.ChangeSubjectToPatientAction;
import com.syteza.ngaridoctor.http.response.FindMyFormListResponse;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 展示评估表的浏览器
 */
@SuppressWarnings("ALL")
@Route(path = "/patient/webViewForm")
public class WebViewFormActivity extends SysFragmentActivity {

    private SysWebViewFragment webViewFragment;

    private TextView titleView;

    private String formUrl;
    private String formTitle;
    /**
     * Id of the stored form answers; it is the only query parameter of the delete request.
     */
    private String assessHisId;
    private boolean showCloseBtn;
    /**
     * inPosition and outPosition are copied into the FindMyFormListResponse posted after a
     * successful delete, so the list screen can locate the matching row.
     */
    private int inPosition;
    private int outPosition;

    /**
     * Leaves the position extras unset, so resloveIntent reads 0 for both.
     */
    public static void start(Context context, String url, String title, String assessHisId) {
        Intent intent = new Intent(context, WebViewFormActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("assessHisId", assessHisId);
        context.startActivity(intent);
    }

    /**
     * The parameter order is outPosition before inPosition, and each is stored under its own key,
     * so callers must pass them in this order.
     */
    public static void start(Context context, String url, String title, String assessHisId, int outPosition,int inPosition) {
        Intent intent = new Intent(context, WebViewFormActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("assessHisId", assessHisId);
        intent.putExtra("inposition", inPosition);
        intent.putExtra("outposition", outPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.LayoutRes.activity_historyform_webview, -1, -1);

        // formTitle was filled by resloveIntent; if it is null or empty, onReceivedTitle below
        // replaces it with the page title.
        titleView = (TextView) findViewById(AppResources.IdRes.title);
        titleView.setText(formTitle);
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(AppResources.IdRes.webview_fragment);
        // Scripts reach FormJsInterface as the global object Android, and it is added before
        // loadUrl so the first loaded page can see it.
        webViewFragment.getWebView().addJavascriptInterface(new FormJsInterface(), "Android");
        webViewFragment.setOnWebViewListener(new SysWebViewFragment.OnWebViewListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (StringUtils.isEmpty(formTitle)) {
                    //为null，需要设置表单title
                    titleView.setText(title);
                }
            }

            @Override
            public void onHideCloseButton() {
            }
        });
        webViewFragment.loadUrl(formUrl);
        // Only the back arrow and the top-right delete entry are registered, and onClick tells
        // them apart by view id.
        setClickableItems(AppResources.IdRes.left, AppResources.IdRes.ll_top_right);

        webViewFragment.getWebView().setDownloadListener(new FormDownloadListener());
    }


    @Override
    public void resloveIntent(Intent intent) {
        formUrl = intent.getStringExtra("url");
        formTitle = intent.getStringExtra("title");
        assessHisId = intent.getStringExtra("assessHisId");
        showCloseBtn = intent.getBooleanExtra("showCloseBtn", true);
        // getIntExtra returns the default 0 when the shorter start overload launched the activity.
        inPosition = intent.getIntExtra("inposition", 0);
        outPosition = intent.getIntExtra("outposition", 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the fragment's page history instead of finishing the activity
        // directly.
        webViewFragment.goBack();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == AppResources.IdRes.left) {
            webViewFragment.goBack();
        } else if (vId == AppResources.IdRes.ll_top_right) {
            showDeleteDialog();
        }
    }

    /**
     * @method showDeleteDialog
     */
    private void showDeleteDialog() {
        // Nothing is deleted until the user confirms: only the positive button reaches deleteForm,
        // and cancel just dismisses.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage("确定删除该表单吗？");
        builder.setNegativeButton(AppResources.StringRes.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteForm();
            }
        });
        final CustomDialog dialog = builder.create();
        // Button colors are applied when the dialog is shown; the positive delete button gets the
        // primary text color and the negative cancel button red.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(WebViewFormActivity.this, AppResources.ThemeResources.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(WebViewFormActivity.this, AppResources.ThemeResources.red));
            }
        });
        dialog.show();
    }

    /**
     * @method deleteForm
     * @description 调用删除接口
     */
    private void deleteForm() {
        // The loading dialog opened here is dismissed on both the error path and the handleResult
        // path of the observer below.
        LoadingDialog.show(this);
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("assessHisId", assessHisId);
        // The request is bound to this activity's lifecycle until DESTROY through
        // RxTransformers.bindLifecycle.
        HttpClient.getInstance().create(PatientHttpApi.class).deleteAnswerInfoForApp(queryMap)
                .compose(RxTransformers.bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The response object is treated as a Boolean, and handleResult decides
                        // success from it.
                        handleResult(((Boolean) o));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Network and parsing errors get the same toast as a false result, and the
                        // activity stays open so the user can try again.
                        ToastHolder.ToastUtil.show("删除失败,请稍后再试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResult(Boolean result) {
                        LoadingDialog.dismiss();
                        // Only Boolean.TRUE counts as success; false or null falls through to the
                        // failure toast.
                        if (result != null && result) {
                            //删除成功
                            EventBus.getDefault().post("updateform");
                            //通知列表页对应项需要删除
                            FindMyFormListResponse f = new FindMyFormListResponse();
                            // For example, a form opened with outPosition 2 and inPosition 0 posts
                            // an event carrying those two values with isdelete set to true.
                            f.inposition = inPosition;
                            f.outposition = outPosition;
                            f.isdelete = true;
                            EventBus.getDefault().post(f);
                            // The screen closes only on success, after both events have been
                            // posted.
                            finish();
                        } else {
                            //删除失败
                            ToastHolder.ToastUtil.show("删除失败,请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }
                });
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
    public class FormJsInterface {

        @JavascriptInterface
        public void postMessage(String url) {
            ChangeSubjectToPatientAction changeSubjectToPatientAction = new ChangeSubjectToPatientAction(WebViewFormActivity.this, url);
            changeSubjectToPatientAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject js = new JSONObject(responseInfo.result);
                        // A code of 200 means body holds a Patient, which is passed to the
                        // /emr/main route. A code of 609 shows the server's msg as a toast. Any
                        // other code is ignored, and malformed JSON only prints a stack trace.
                        int code = js.getInt("code");
                        if (code == 200) {
                            Patient patient = JsonUtils.fromJson(js.getJSONObject("body").toString(), Patient.class);
                            ARouter.getInstance().build("/emr/main")
                                    .withSerializable("patient", patient)
                                    .navigation(WebViewFormActivity.this.getActivity());
                        }
                        if (code == 609) {
                            ToastHolder.ToastUtil.show(js.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Failures reported by the action produce no message on this screen.
            changeSubjectToPatientAction.setFailCallback(new ActionCallbacks.FailCallback() {
                @Override
                public void processFail(int errorCode, String errorMesage) {
                }
            });
            changeSubjectToPatientAction.execute();
        }
    }

    /**
     * Each download URL is opened in an external app through ACTION_VIEW; if no app can handle it
     * the exception is only printed.
     */
    private class FormDownloadListener implements DownloadListener {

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
