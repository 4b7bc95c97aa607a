/*
 * Configures a WebView for in-app pages. JavaScript and DOM storage are on, caching and zoom are
 * off, file URLs are kept from reading other files or crossing origins, and a Chrome client grants
 * database quota. The three-argument initSettings also installs a WebViewClient that shows the
 * ProgressIndicator while a page loads, hides it when done, and then notifies the
 * PageFinishListener; the two-argument form leaves the WebViewClient unchanged. indicator must be
 * non-null in both forms, since its context supplies the debug flag and the database directory.
 */
package com.tortalix.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortalix.common.base.ProgressIndicator;

public class WebViewUtil {
    public static void initSettings(ProgressIndicator indicator, WebView webView) {
        applySettings(indicator, webView);
    }

    public static void initSettings(ProgressIndicator indicator,
                                    WebView webView,
                                    PageFinishListener listener) {
        applySettings(indicator, webView);
        webView.setWebViewClient(new ProgressWebViewClient(indicator, listener));
    }

    private static void applySettings(ProgressIndicator indicator, WebView webView) {
        // Remote debugging is a static switch covering every WebView in the process, and it is
        // turned on only when the app's manifest is marked debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (indicator.asContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings webSettings = webView.getSettings();
        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置编码
        webSettings.setDefaultTextEncodingName("GBK");
        //设置数据库缓存
        webSettings.setDatabaseEnabled(true);
        // 打开本地存储
        webSettings.setDomStorageEnabled(true);
        //设置记住浏览过的密码
        webSettings.setSavePassword(true);
        //设置不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许访问文件
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        //设置不支持放大缩小
        webSettings.setBuiltInZoomControls(false);
        //设置不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        //设置自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setAllowFileAccessFromFileURLs(false);   // 不允许file协议下的脚本访问其他本地文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);  // 不允许通过file协议访问跨域资源
        // The third-party cookie and mixed-content settings exist only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  // 允许混合访问http与https资源
        }
        // 设置数据库存储路径
        webSettings.setDatabasePath(indicator.asContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // 设置初始大小
        webView.setInitialScale(25);
        webView.setWebChromeClient(new DatabaseQuotaChromeClient());
    }

    public interface PageFinishListener {
        void onPageFinish();
    }

    static final class DatabaseQuotaChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for, so an estimated 5 MB gives a 10 MB quota,
            // leaving room before the next request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    static final class ProgressWebViewClient extends WebViewClient {
        private ProgressIndicator indicator;
        private PageFinishListener listener;

        ProgressWebViewClient(ProgressIndicator indicator, PageFinishListener listener) {
            this.indicator = indicator;
            this.listener = listener;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (indicator != null) {
                indicator.showProgressIndicator();  // 显示加载进度
            }
            view.setEnabled(true);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (indicator != null) {
                indicator.dismissProgressIndicator();
            }

            if (listener != null) {
                // The listener runs after the indicator is dismissed, and either of them may be
                // null.
                listener.onPageFinish();
            }
        }
    }
}
