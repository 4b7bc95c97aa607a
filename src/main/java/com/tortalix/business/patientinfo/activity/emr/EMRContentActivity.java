/*
 * Shows one medical record in a WebView and lets the doctor capture it for editing. initData
 * checks the "patid" and "id" extras, sets the title and loads a local HTML page. When that page
 * finishes loading, the listener set in initView fetches the record content, adds the "EMR01"
 * config value and the screen width, and hands the result as JSON to the page's loadContent script
 * function. Tapping the clip button captures the WebView on a single background thread through
 * ScreenshotTask. On success it opens EditEMRActivity with both ids and the captured file name.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import android.text.TextUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EMRContent;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.util.WaterMarkHelper;
import com.tortalix.common.utils.WebViewUtil;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.common.widget.WaterMarkView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.SYSConfig;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

/**
 * 病历详情
 */
@Route(path = "/patientinfo/activity/EMRContentActivity")
public class EMRContentActivity extends BaseActivity {
    private TitleBar titleBar;
    WebView webView;

    private String patientId;  // 患者id
    private String recordId;  // 病历id
    /**
     * Single-thread executor, so screenshot tasks run one after another off the UI thread;
     * onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // 允许绘制整个页面，以便截图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) WebView.enableSlowWholeDocumentDraw();
    }

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_emr_content;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.v_title_bar);
        WaterMarkHelper.enable(this, (WaterMarkView) findViewById(R.id.wmv));
        webView = (WebView) findViewById(R.id.wv);
        // The fetch starts only once the asset page has finished loading, so loadContent exists
        // when it is called; patientId and recordId are read at that moment and were set in
        // initData before the page load began.
        WebViewUtil.initSettings(this, webView, new WebViewUtil.PageFinishListener() {
            @Override
            public void onPageFinish() {
                String url = GlobalCache.getHost(EMRContentActivity.this) + "/api/data/cemr/model-content?" +
                        "patid=" + patientId + "&id=" + recordId;
                HttpRequestManager.get(EMRContentActivity.this, url,
                        new DResponseHandler(EMRContentActivity.this, true, "正在加载") {
                            @Override
                            protected void onSuccessContentParse(JSONObject content) {
                                // Only the "data" member of the response body is mapped onto
                                // EMRContent.
                                EMRContent emrContent = JSON.parse(
                                        content, "data", EMRContent.class);
                                emrContent.setConfig(
                                        SYSConfig.getConfigValue(EMRContentActivity.this.activity, "EMR01"));
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                // The screen width in physical pixels goes to the page, for
                                // example 1080 on a 1080-wide display.
                                emrContent.setDeviceWidth(metrics.widthPixels);
                                // The serialized object becomes the literal argument of the page's
                                // loadContent call, which renders the record.
                                webView.loadUrl("javascript:loadContent(" + JSON.create(emrContent) + ")");
                            }
                        });
            }
        });
        // Scale 0 leaves the initial zoom to the WebView; wide viewport plus overview mode fit the
        // page to the screen width, and pinch zoom stays on while the on-screen zoom buttons are
        // hidden.
        webView.setInitialScale(0);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @SneakyThrows
    @Override
    protected void initData() {
        patientId = getIntent().getStringExtra("patid");
        recordId = getIntent().getStringExtra("id");
        // Both ids are needed for the content request; @SneakyThrows lets the checked
        // IntentDataException escape without a throws clause.
        if (TextUtils.isEmpty(patientId) || TextUtils.isEmpty(recordId)) throw new IntentDataException();

        String title = getIntent().getStringExtra("title");
        // Falls back to "病历" when no title extra is given.
        titleBar.setTitleText(TextUtils.isEmpty(title) ? "病历" : title);
        webView.loadUrl("file:///android_asset/emr_content.html");
    }

    public void onClick(View v) {
        if (v.getId() == com.tortalix.business.patientinfo.R.id.iv_clip) {
            showProgressIndicator("正在处理");
            // Both callbacks dismiss the progress indicator shown just above.
            executor.execute(new ScreenshotTask(this, webView, new ScreenshotTask.Callback() {
                @Override
                public void onSuccess(String fileName) {
                    // EditEMRActivity refuses to start unless all three of these extras are
                    // non-empty.
                    Intent intent = new Intent(activity, EditEMRActivity.class);
                    intent.putExtra("patid", patientId);
                    intent.putExtra("id", recordId);
                    intent.putExtra("file_name", fileName);
                    startActivity(intent);
                    dismissProgressIndicator();
                }

                @Override
                public void onFailure() {
                    showShortToast("获取图片失败");
                    dismissProgressIndicator();
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a capture still in progress and drops any queued ones.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
    }
}
