/*
 * Shows a patient's third-party medical record as HTML in a WebView, fetched the first time the
 * fragment becomes visible. initView configures the WebView for zoomable, wide-viewport display
 * and wires the full-screen button, while onFragmentVisibleChange sends the request.
 * patientContext must be set beforehand or nothing loads. The response carries a JSON string that
 * is parsed a second time into EMRContent_Third before its HTML is rendered.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EMRContent_Third;
import com.tortalix.common.base.LazyLoadFragment;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

/**
 * 第三方病历
 */
public class FragmentEMR_Third extends LazyLoadFragment{
    WebView webView;
    /**
     * Set only after a successful response, so a failed or never-sent request is retried on the
     * next visible change. An empty HTML body still counts as loaded.
     */
    boolean loaded;
    public PatientInfoProvider patientContext;

    @Override
    protected void initArguments() {
    }

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_fragment_emr_third;
    }

    @Override
    protected void initView(final View inflateView) {
        webView = inflateView.findViewById(R.id.wv_third);
        webView.setInitialScale(0);
        //设置此属性，可任意比例缩放。
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置内置的缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);

        //其他细节操作
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webView.getSettings().setJavaScriptEnabled(true);

        inflateView.findViewById(R.id.iv_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patientContext == null) return; // 页面未完成初始化不作处理
                // The full-screen activity receives only the patient id, not the HTML already
                // loaded here.
                Intent intent = new Intent(getActivity(), EMRContentActivity_Third.class);
                intent.putExtra("patid", patientContext.getPatientInfo().getPatid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Loads only when the fragment is visible, not yet loaded and has a patient attached. Each
        // visible change before a success sends a new request.
        if (isVisible && !loaded && patientContext != null) {
            String url = GlobalCache.getHost(getActivity()) + "/api/data/emr/model?patid=" + patientContext.getPatientInfo().getPatid() + "&id=1";
            HttpRequestManager.get(getActivity(), url, new DResponseHandler(this, true, "正在加载") {
                @Override
                protected void onSuccessContentParse(JSONObject data) {
                    ContentWrapper contentWrapper = JSON.parse(data, "data", ContentWrapper.class);
                    // contentJson is itself a JSON string, which is why it is parsed a second
                    // time.
                    EMRContent_Third content = JSON.parse(contentWrapper.contentJson, EMRContent_Third.class);
                    if (!TextUtils.isEmpty(content.getHtml())) {
                        webView.loadDataWithBaseURL(null, content.getHtml(), "text/html", "UTF-8", null);
                    }
                    loaded = true;
                }
            });
        }
    }

    /**
     * Matches the "data" object, whose contentJson field holds the record content as a nested JSON
     * string.
     */
    static class ContentWrapper {

        String contentJson;
    }
}
