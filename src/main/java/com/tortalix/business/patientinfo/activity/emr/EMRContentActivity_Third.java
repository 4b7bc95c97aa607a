/*
 * Shows a record's HTML fetched from the server in a WebView. initData requires the "patid" extra
 * and requests the record model with a fixed id of 1. The response's "data" object carries an html
 * string that is itself JSON; that string is parsed again into EMRContent_Third, and the html it
 * holds is loaded. The back button closes the screen.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.EMRContent_Third;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * 病历详情
 */
public class EMRContentActivity_Third extends BaseActivity {
    WebView webView;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_emr_content_third;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.wv);
        webView.setInitialScale(0);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Pages loaded through loadDataWithBaseURL run scripts only with this flag set.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @SneakyThrows
    @Override
    protected void initData() {
        String patientId = getIntent().getStringExtra("patid");
        if (TextUtils.isEmpty(patientId)) throw new IntentDataException();

        // The record id is always 1 here; only the patient id comes from the intent.
        String url = GlobalCache.getHost(this) + "/api/data/emr/model?patid=" + patientId + "&id=1";
        HttpRequestManager.get(this, url, new DResponseHandler(this, true, "正在加载") {
            @Override
            protected void onSuccessContentParse(JSONObject content) {
                HtmlHolder html = JSON.parse(content, "data", HtmlHolder.class);
                // Second parse: the html string from the first step is decoded as JSON into
                // EMRContent_Third.
                EMRContent_Third emrContent = JSON.parse(html.html, EMRContent_Third.class);
                // An empty or missing html value leaves the WebView blank.
                if (!TextUtils.isEmpty(emrContent.getHtml()))
                    webView.loadDataWithBaseURL(null, emrContent.getHtml(), "text/html", "UTF-8", null);
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) finish();
    }

    /**
     * Target for the first parse; its one field receives the html value of the response's "data"
     * object.
     */
    static class HtmlHolder {
        String html;
    }
}
