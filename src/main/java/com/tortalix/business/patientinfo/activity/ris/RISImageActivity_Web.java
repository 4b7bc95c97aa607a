/*
 * Displays one page, given by the required "url" extra, in a WebView set up for zoomable,
 * fit-to-width viewing. When WebViewUtil reports that a page has finished, it calls the page's
 * JavaScript loadData() function.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.utils.WebViewUtil;

@SuppressWarnings("deprecation")
public class RISImageActivity_Web extends BaseActivity
{
	private WebView webView;

	@Override
	protected int layoutResource()
	{
		return R.layout.patientinfo_activity_ris_image_web;
	}

	@Override
	protected void initView()
	{
		webView = findViewById(R.id.wv);
		WebViewUtil.initSettings(this, webView, new WebViewUtil.PageFinishListener()
		{
			@Override
			public void onPageFinish()
			{
				webView.loadUrl("javascript:loadData()");
			}
		});
		// Scale 0 leaves the initial zoom to the WebView, and wide viewport plus overview mode fit
		// the page to the screen width.
		webView.setInitialScale(0);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	protected void initData()
	{
		try
		{
			String url = getIntent().getStringExtra("url");
			if (TextUtils.isEmpty(url))
				throw new IntentDataException();
			webView.loadUrl(url);
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
