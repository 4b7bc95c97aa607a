/*
 * Shows a web page in a SysWebViewFragment with a title bar, a close button and a JavaScript
 * bridge named ele_health_card. start packs url, title and a health string into the Intent,
 * resloveIntent copies them into fields, and onCreate uses those fields to set the title, wire the
 * listeners and load the page. Links whose host matches the starting url's host stay in the
 * WebView. Other links and all downloads are handed to external apps through ACTION_VIEW. Back and
 * the left button step back in the page history, while the close button also finishes the
 * activity.
 */
package com.syteza.ngaridoctor.patient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;

public class WebViewForHealthActivity extends SysFragmentActivity {

    private SysWebViewFragment webViewFragment;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView closeButton;
    private TextView titleView;

    private LinearLayout lookLayout;
    private RelativeLayout webViewLayout;
    private String title;
    private String url;
    /**
     * Handed to the page unchanged through getUserInfo on the JavaScript bridge.
     */
    private String healthString;

    public static void start(Context context, String url, String title, String healthString) {
        Intent intent = new Intent(context, WebViewForHealthActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("healthstring", healthString);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_health_webview);
        closeButton = (TextView) findViewById(R.id.close_page);
        titleView = (TextView) findViewById(R.id.title);
        lookLayout = (LinearLayout) findViewById(R.id.ll_look);
        webViewLayout = (RelativeLayout) findViewById(R.id.ll_webview);

        // title may be null here, in which case the onReceivedTitle callback below fills the bar
        // from the page's own title.
        titleView.setText(title);
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);

        layoutParams = (RelativeLayout.LayoutParams) webViewLayout.getLayoutParams();

        // Page scripts reach HealthJsInterface under the global name ele_health_card, and it is
        // added before loadUrl because a new interface only becomes visible on the next page load.
        webViewFragment.getWebView().addJavascriptInterface(new HealthJsInterface(), "ele_health_card");
        webViewFragment.setOnWebViewListener(new SysWebViewFragment.OnWebViewListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (StringUtils.isEmpty(WebViewForHealthActivity.this.title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onHideCloseButton() {
                closeButton.setVisibility(View.GONE);
            }
        });

        // The client installed here decides link routing and certificate-error handling for every
        // page loaded below.
        webViewFragment.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtils.e("---onPageFinished: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Older WebView versions call this String overload and newer ones the
            // WebResourceRequest one, and both delegate to openOutside so they route links the
            // same way.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回false，意味着请求过程里，不管有多少次的跳转请求，均交给webView自己处理,这也是此方法的默认处理
                //返回true,说明你自己想根据URL，做跳转控制；比如具体DOM结构的解析等（此时WebView加载网页过程中所有的跳转请求都被限制被此处）
                return openOutside(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return openOutside(request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                Log.e("---onReceivedSslError ", error.toString());
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        // url is read from the Intent by resloveIntent; openOutside also parses it each time to
        // get the home host.
        webViewFragment.loadUrl(url);
        // Clicks on these views arrive in onClick below.
        setClickableItems(R.id.close_page, R.id.left, R.id.ll_look);

        webViewFragment.getWebView().setDownloadListener(new HealthDownloadListener());
    }


    @Override
    public void resloveIntent(Intent intent) {
        // Keys must match those written by start, and any missing extra leaves its field null.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        healthString = intent.getStringExtra("healthstring");
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the fragment, which walks the page history instead of this activity
        // finishing directly.
        webViewFragment.goBack();
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.left) {
            webViewFragment.goBack();
        } else if (vId == R.id.close_page) {
            // goBack runs first, and finish then closes the activity whatever the history holds.
            webViewFragment.goBack();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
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
     * Returns false to keep a link in the WebView when its host equals the starting url's host,
     * ignoring case, so the same host written in upper case stays. A different host, or a link
     * with no host such as a tel: URI, is launched with ACTION_VIEW and returns true. If the
     * starting url has no host, every link goes outside. When no app can handle the link it is
     * only logged, and true is still returned so the WebView does not load it either.
     */
    private boolean openOutside(String target) {
        String host = Uri.parse(url).getHost();
        if (host != null && host.equalsIgnoreCase(Uri.parse(target).getHost())) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            LogUtils.e("---open url failed: " + target);
        }
        return true;
    }

    public class  HealthJsInterface{

        @JavascriptInterface
        public String getUserInfo(){
            LogUtils.e("HealthRecord getUserInfo:"+ healthString);
            // Null if start was given a null health string.
            return healthString;
        }

        @JavascriptInterface
        public void toHome(){
            LogUtils.e("HealthRecord tohomemethod: ");
            // Closes the activity regardless of the page history.
            finish();
        }

        @JavascriptInterface
        public void changeTitleBar(int isfoctor){
            LogUtils.e("HealthRecord TitleBar: "+isfoctor);
        }

        @JavascriptInterface
        public void controlBackButton(boolean open){
            LogUtils.e("HealthRecord BackButton:"+open);
        }

        @JavascriptInterface
        public void changeTitle(String title){
            LogUtils.e("HealthRecord BackButton:"+title);
        }
    }

    /**
     * Each download URL is opened in an external app through ACTION_VIEW; the user agent, MIME
     * type and length are ignored, and if no app handles it the exception is only printed.
     */
    private class HealthDownloadListener implements DownloadListener {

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
