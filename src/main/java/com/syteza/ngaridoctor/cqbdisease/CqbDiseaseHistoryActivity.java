/*
 * Shows the history view of the same web page. start launches the screen, and onCreate binds the
 * web view, builds the URL and loads it. The URL matches the main page's but adds type=history,
 * and no JavaScript bridge is registered here.
 */
package com.syteza.ngaridoctor.cqbdisease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.X5WebView;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

public class CqbDiseaseHistoryActivity extends SysFragmentActivity {
    private X5WebView webView;
    private String pageUrl;
    private final String baseUrl = "http://app.example/recipe-check/chuanqibin.html";

    public static void start(Context cxt) {
        cxt.startActivity(new Intent(cxt, CqbDiseaseHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_cqbdisease);
        bindViews();
        buildUrl();
        mHintView.getActionBar().setTitle("历史记录");
        webView.loadUrl(pageUrl);
    }

    private void buildUrl() {
        pageUrl = null;
        String psd = null;
        if (LoginManager.getInstance().getPassword() == null) {
        } else {
            psd = LoginManager.getInstance().getPassword();
        }
        psd = "PSD_PLACEHOLDER";

        // type=history is appended last, after the same un and psd parameters the main page sends.
        pageUrl = baseUrl + "?un=" + LoginManager.getInstance().getMobile() + "&psd=" + psd + "&type=history";
    }


    private void bindViews() {
        webView = (X5WebView) findViewById(R.id.webview);
    }

    /**
     * Defers to the base activity's back handling, so web history is not walked here, unlike on
     * the main page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
