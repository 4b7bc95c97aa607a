/*
 * Shows a web page and exposes health card data to it through a JavaScript object named
 * "ele_health_card". resloveIntent fills url, title and healthString from the intent extras.
 * onPageStarted records the last started page in currentPageUrl. getUserInfo returns healthString
 * only when that page's host equals the host of the start url. toHome closes the screen, while
 * changeTitleBar and controlBackButton only log. Downloads go to an external app and SSL errors
 * cancel the load.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.content.ActivityNotFoundException;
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
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.lidroid.xutils.util.LogUtils;

public class WebViewForHealthActivity extends SysFragmentActivity {

	private String url;

	private String title;

	private String healthString;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while getUserInfo reads it on the
	 * WebView's JavaScript thread.
	 */
	private volatile String currentPageUrl;
	private SysWebViewFragment webViewFragment;
	private TextView titleView;
	private TextView closeButton;

	private LinearLayout lookLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_webview);
		closeButton = (TextView) findViewById(R.id.close_page);
		titleView = (TextView) findViewById(R.id.title);
		lookLayout = (LinearLayout) findViewById(R.id.ll_look);

		titleView.setText(title);
		webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);
		webViewFragment.getWebView().addJavascriptInterface(new HealthJsBridge(), "ele_health_card");
		webViewFragment.setCallback(new SysWebViewFragment.Callback() {
			@Override
			public void onReceivedTitle(String newTitle) {
				if (StringUtils.isEmpty(title)) {
					WebViewForHealthActivity.this.titleView.setText(newTitle);
				}
			}

			@Override
			public void onNavigationChanged() {
				// Runs on every navigation change, so the close button never becomes visible here.
				closeButton.setVisibility(View.GONE);

			}
		});
		webViewFragment.getWebView().setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				LogUtils.e("---onPageFinished: " + url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Keeps the host check in getUserInfo aligned with the page that most recently
				// started loading.
				currentPageUrl = url;
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.e("---onReceivedSslError ", error.toString());
				handler.cancel();
			}

			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning false lets the WebView load every request itself, with no
				// interception.
				return false;
			}
		});
		webViewFragment.loadUrl(url);
		setClickableItems(new int[]{R.id.close_page, R.id.left, R.id.ll_look});

		//设置DownloadListener,监听到下载请求，进行外部浏览器下载操作
		webViewFragment.getWebView().setDownloadListener(new HealthDownloadListener());
	}


	@Override
	public void resloveIntent(Intent intent) {
		this.url = intent.getStringExtra("url");
		this.title = intent.getStringExtra("title");
		this.healthString = intent.getStringExtra("healthstring");
	}

	@Override
	public void onBackPressed() {
		webViewFragment.goBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			webViewFragment.goBack();
		} else if (id == R.id.close_page) {
			webViewFragment.goBack();
			this.finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Object getInstanceParam(Object param) {
		return null;
	}

	@Override
	public void handle(View view, Object param) {
	}

	/**
	 * Compares only hosts, not scheme or port. A start host "a" with a page host "a" gives true,
	 * while page host "b" gives false. A null url, page or start host gives false.
	 */
	private boolean isTrustedPage(String pageUrl) {
		if (pageUrl == null || url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equals(Uri.parse(pageUrl).getHost());
	}


	public class HealthJsBridge {

		@JavascriptInterface
		public String getUserInfo() {
			if (!isTrustedPage(currentPageUrl)) {
				// Scripts on other hosts receive null instead of the health data.
				return null;
			}
			LogUtils.e("HealthRecord getUserInfo:" + healthString);
			return healthString;
		}

		@JavascriptInterface
		public void toHome() {
			LogUtils.e("HealthRecord tohomemethod: ");
			WebViewForHealthActivity.this.finish();
		}

		@JavascriptInterface
		public void changeTitleBar(int type) {
			LogUtils.e("HealthRecord TitleBar: " + type);
		}

		@JavascriptInterface
		public void controlBackButton(boolean show) {
			// The flag is logged only; no button visibility changes.
			LogUtils.e("HealthRecord BackButton:" + show);
		}
	}

	//外部浏览器下载监听器
	private class HealthDownloadListener implements DownloadListener {
		/**
		 * As in WebViewActivity, the download URL goes to an ACTION_VIEW intent, and a missing
		 * handler is only logged.
		 */
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("---onDownloadStart ", e.toString());
			}
		}
	}
}
