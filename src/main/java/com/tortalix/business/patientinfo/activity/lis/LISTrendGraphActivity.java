/*
 * Shows the trend graph for one lab item of a patient in a WebView. initData checks the patid and
 * code extras, sets the title and loads a local HTML page. Once that page finishes loading, the
 * listener set in initView requests the item's graph data and hands the whole response to the
 * page's findData script function. The data request starts only after the page finishes, so the
 * script call reaches a loaded page.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LISGraph;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.utils.WebViewUtil;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

public class LISTrendGraphActivity extends BaseActivity {

    private TitleBar titleBar;
    WebView webView;

    private String patientId;
    private String itemCode;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_lis_trend_graph;
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.v_title_bar);
        webView = findViewById(R.id.wv);
        WebViewUtil.initSettings(this, webView, new WebViewUtil.PageFinishListener() {
            @Override
            public void onPageFinish() {
                // patientId and itemCode are read when the page finishes loading. By then initData
                // has already set them, since it does so before loading the page.
                HttpRequestManager.get(LISTrendGraphActivity.this, GlobalCache.getHost(activity) + "/api/data/lis/item-graph?patid=" + patientId + "&code=" + itemCode + "&xtbz=1&history=0", new DResponseHandler(LISTrendGraphActivity.this, true, "正在加载") {
                    @Override
                    protected void onSuccessContentParse(JSONObject object) {
                        JSON.parseArray(object, "data", LISGraph.class);
                        // The full response object, not only its data array, is written into the
                        // script call as a JSON literal.
                        webView.loadUrl("javascript:findData(" + object.toString() + ")");
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        try {
            patientId = getIntent().getStringExtra("patid");
            itemCode = getIntent().getStringExtra("code");

            if (TextUtils.isEmpty(patientId) || TextUtils.isEmpty(itemCode)) {
                throw new IntentDataException();
            }

            // The title extra is optional. LISDetailActivity sends the patient name here.
            String title = getIntent().getStringExtra("title");
            titleBar.setTitleText(title);

            webView.loadUrl("file:///android_asset/lis_trend.html");
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. The throw only ends the catch block for the
            // compiler, and the original throwable propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
