/*
 * Shows a single image URL inside a web view and, below it, a button whose label and destination
 * follow the logged-in doctor's certification status. launch passes url, title and index as
 * extras, resloveIntent reads them back into fields, and onCreate builds the page from url and
 * title. Each onResume asks the server for the doctor again through DoctorCertificateRequest,
 * updates the session's copy and rewires the button. Downloads started in the page are handed to
 * another app through an ACTION_VIEW intent.
 */
package com.syteza.ngaridoctor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.DensityUtils;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

@Route(path = "/lib/functionweb")
public class FunctionWebActivity extends SysFragmentActivity {
    protected SysWebViewFragment webViewFragment;
    /**
     * Read from the intent extras in resloveIntent; onCreate uses both.
     */
    protected String url, title;
    /**
     * Replaced after each successful status request and written back into the session's login
     * info.
     */
    protected Doctor doctor;
    protected Button certButton;
    protected MainIndex index;

    /**
     * Extras use the keys url, title and index, which resloveIntent reads back; index goes through
     * the Serializable extra and is cast back to MainIndex.
     */
    public static void launch(Context context, String url, String title, MainIndex index) {
        Intent intent = new Intent(context, FunctionWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.layout.activity_introduce_web);
        mHintView.getActionBar().setTitle(title);
        webViewFragment = ((SysWebViewFragment) mFragmentManager.findFragmentById(AppResources.id.webview_fragment));
        certButton=(Button)findViewById(AppResources.id.button);
        // The button is 200 dp wide and placed by pixel margins: the left margin is half the
        // screen width minus 100 dp, so if dp2px(100) is 300 px on a 1080 px screen, left is 540 -
        // 300 = 240 and the button spans 240 to 840, centred. The top margin puts its top edge 150
        // dp above the screen's bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(200), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 按钮水平居中，距底部150dp
        layoutParams.setMargins((DensityUtils.getScreenWidth(this) / 2) - DensityUtils.dp2px(100), DensityUtils.getScreenHeight(this) - DensityUtils.dp2px(150), 0, 0);
        certButton.setLayoutParams(layoutParams);
        // Both listener callbacks are empty, so page loads and URL changes trigger nothing here.
        webViewFragment.setWebViewListener(new SysWebViewFragment.WebViewListener() {
            @Override
            public void onPageLoaded() {
            }

            @Override
            public void onUrlChanged(String url) {
            }
        });
        // Replaces whatever client the fragment installed, since a WebView holds one
        // WebViewClient.
        webViewFragment.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the web view load the requested link itself in the
                // request-based callback used on newer API levels.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The url is HTML-escaped so a quote in it can't end the src attribute, e.g. a&b becomes
        // a&amp;b; a null url yields src="null".
        String html = "<img src=\"" + (url == null ? null : TextUtils.htmlEncode(url)) + "\"" + " style=\"max-width:100%;height:auto\" " + "/>";
        // A null base URL makes the page load with an about:blank origin.
        webViewFragment.getWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        webViewFragment.getWebView().setDownloadListener(new ExternalDownloadListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the certification screens refreshes the button.
        loadDoctorStatus();
    }

    private void loadDoctorStatus() {
        LoadingDialog.show(FunctionWebActivity.this);
        // AppSession.doctorId must hold a decimal integer or parseInt throws NumberFormatException
        // here.
        DoctorCertificateRequest certificateRequest = new DoctorCertificateRequest(getActivity(), Integer.parseInt(AppSession.doctorId));

        certificateRequest.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                LoadingDialog.dismiss();
                GetByDoctorIdResponse responseDoctor;
                try {
                    responseDoctor = Config.jsonMapper.readValue(info.result, GetByDoctorIdResponse.class);
                    // When the response body carries no doctor, the one already in the login info
                    // is used instead, so the switch below still runs.
                    doctor = responseDoctor.getBody().doctor;
                    if (doctor == null) {
                        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
                    }
                    // The department is always taken from the session's current doctor,
                    // overwriting whatever the response held, before the merged doctor replaces it
                    // in the session.
                    doctor.setDepartment(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().department);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);

                    // Status 3 and 2 both open the certificate view page, 0 and -1 open the
                    // certification form, and any other value hides the button; nothing here makes
                    // it visible again, so a hidden button stays hidden on later resumes.
                    switch (doctor.getStatus()) {
                        case 3:
                            certButton.setText("审核不通过");
                            certButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance().build("/user/certificatelook")
                                            .navigation(FunctionWebActivity.this.getActivity());
                                }
                            });
                            break;
                        case 2:
                            certButton.setText("资料审核中");
                            certButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance().build("/user/certificatelook")
                                            .navigation(FunctionWebActivity.this.getActivity());
                                }
                            });
                            break;
                        case 0:
                        case -1:
                            certButton.setText("马上认证");
                            certButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance().build("/user/certificate")
                                            .navigation(FunctionWebActivity.this.getActivity());
                                }
                            });
                            break;
                        default:
                            certButton.setVisibility(View.GONE);
                    }

                } catch (Exception e1) {
                    // Any parse failure or null along the chain lands here after the dialog is
                    // already dismissed, leaving the button as it was.
                    e1.printStackTrace();
                }
            }

        });


        certificateRequest.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int errorCode, String msg) {
                // On failure only the dialog closes; the button keeps its previous label and
                // listener.
                LoadingDialog.dismiss();
            }

        });
        certificateRequest.execute();
    }

    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    public void resloveIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        index = (MainIndex) intent.getSerializableExtra("index");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Object getInstanceParam(Object data) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment's goBack without calling super, so leaving the activity
        // depends on what goBack does.
        webViewFragment.goBack();
    }

    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // The download is not handled in-app; the URL goes to whichever activity resolves
            // ACTION_VIEW, and when none exists the exception is printed and nothing happens.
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
