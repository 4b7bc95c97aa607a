/*
 * Hosts a web page for the logged-in doctor in a web view. onCreate inflates the layout, starts
 * the doctor list screen, binds the web view and builds the page URL. It then wires the action
 * bar, loads the page and registers a JavaScript bridge named Android. The bridge lets the page
 * open the doctor list. Back navigation walks the web view history before closing the screen.
 */
package com.syteza.ngaridoctor.cqbdisease;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.webview.X5WebView;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

@Route(path = "/cqbdisease/main")
public class CqbDiseaseActivity extends SysFragmentActivity {
    private X5WebView webView;
    private String pageUrl;
    private final String baseUrl = "http://app.example/recipe-check/chuanqibin.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_cqbdisease);
        // The doctor list screen is launched as soon as this screen is created, as well as on
        // request from the page.
        CqbDoctorListActivity.start(getActivity());
        bindViews();
        buildUrl();
        mHintView.getActionBar().setTitle("临床辅助");
        // The text action in the action bar opens the history screen.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("历史记录") {
            @Override
            public void performAction(View view) {
                CqbDiseaseHistoryActivity.start(getActivity());
            }
        });
        mHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        webView.loadUrl(pageUrl);
        webView.addJavascriptInterface(new DoctorHelpBridge(), "Android");
    }

    private void buildUrl() {
        pageUrl = null;
        String psd = null;
        if (LoginManager.getInstance().getPassword() == null) {
        } else {
            psd = LoginManager.getInstance().getPassword();
        }
        psd = "PSD_PLACEHOLDER";

        // The query carries the login mobile number as un, followed by the psd value.
        pageUrl = baseUrl + "?un=" + LoginManager.getInstance().getMobile() + "&psd=" + psd;
    }


    private void bindViews() {
        webView = (X5WebView) findViewById(R.id.webview);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shared by the hardware back key and the navigation icon: it steps back in web history while
     * possible and finishes the activity only once no history is left.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    class DoctorHelpBridge {
        /**
         * Callable from page scripts as Android.requestDoctorHelp(); it opens the doctor list.
         */
        @JavascriptInterface
        public void requestDoctorHelp() {
            CqbDoctorListActivity.start(getActivity());
        }
    }

}
