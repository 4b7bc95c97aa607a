/*
 * Loads one radiology report, named by the "patid", "catalog" and "id" extras, and either hands it
 * off to a web viewer or shows its text. The detail request runs once from initData. Its success
 * handler stores the result in detail, which onClick later reads to open the images. When the
 * report carries a view URL, the activity forwards to RISImageActivity_Web and closes itself;
 * otherwise it fills the body part, findings and conclusion views and reveals the scroll view.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.RISDetail;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
@Route(path = "/patientinfo/activity/RISDetailActivity")
public class RISDetailActivity extends BaseActivity
{
	/**
	 * Placeholder shown in any text field whose report value is empty or null.
	 */
	private final String noneText = "(无)";

	private String patId;
	private String catalog;
	private String reportId;

	RISDetail detail;

	NestedScrollView scrollView;
	TitleBar titleBar;

	TextView partView;

	TextView seeView;

	TextView adviceView;

	TextView imageView;

	@Override
	protected int layoutResource()
	{
		return R.layout.patientinfo_activity_ris_detail;
	}

	@Override
	protected void initView()
	{
		scrollView = findViewById(R.id.sv_content);
		titleBar = findViewById(R.id.v_title_bar);
		partView = findViewById(R.id.tv_part);
		seeView = findViewById(R.id.tv_see);
		adviceView = findViewById(R.id.tv_advice);
		imageView = findViewById(R.id.tv_image);
	}

	@Override
	protected void initData()
	{
		try
		{
			patId = getIntent().getStringExtra("patid");
			catalog = getIntent().getStringExtra("catalog");
			reportId = getIntent().getStringExtra("id");
			if (TextUtils.isEmpty(patId) || TextUtils.isEmpty(catalog) || TextUtils.isEmpty(reportId))
				throw new IntentDataException();

			String host = GlobalCache.getHost(this);
			String config_url = host + "/api/data/cris/report-detail?patid=" + patId + "&catalog=" + catalog + "&id=" + reportId;
			HttpRequestManager.get(this, config_url, new DResponseHandler()
			{
				@Override
				public void onStart()
				{
					showProgressIndicator("正在加载");
				}

				@Override
				protected void onSuccessContentParse(JSONObject jsonResult)
				{
					detail = JSON.parse(jsonResult, "data", RISDetail.class);
					// A non-empty view URL means the report is shown as a web page. After 480 ms
					// the web activity is started with that URL and this one finishes, so on this
					// path the progress indicator is not dismissed and the text views are never
					// filled.
					if (!TextUtils.isEmpty(detail.getViewUrl()))
					{
						titleBar.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								Intent intent = new Intent(activity, RISImageActivity_Web.class);
								intent.putExtra("url", detail.getViewUrl());
								startActivity(intent);
								finish();
							}
						}, 480);
						return;
					}
					dismissProgressIndicator();
					titleBar.setTitleText(detail.getName());
					partView.setText(TextUtils.isEmpty(detail.getPart()) ? noneText : detail.getPart());
					seeView.setText(TextUtils.isEmpty(detail.getFind()) ? noneText : detail.getFind());
					adviceView.setText(TextUtils.isEmpty(detail.getResult()) ? noneText : detail.getResult());
					// Only img_mode 1 or 2 makes the image entry visible; any other value leaves
					// its visibility as the layout set it.
					if (detail.getImg_mode() == 1 || detail.getImg_mode() == 2)
						imageView.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
				}

				@Override
				protected void onFailAsReason(int statusCode, String reason)
				{
					showShortToast(reason);
					dismissProgressIndicator();
				}
			});
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_image)
		{
			// detail stays null until the request succeeds, so a tap before then does nothing.
			if (detail == null)
				return;
			if (!TextUtils.isEmpty(detail.getImg_url()))
			{
				Intent intent = new Intent(this, RISImageActivity_Web.class);
				intent.putExtra("url", detail.getImg_url());
				startActivity(intent);
				return;
			}
			// Without an image URL the native gallery is opened; the report's type and report
			// number travel as the "catalog" and "repno" extras, which RISImageActivity requires
			// to be non-empty.
			Intent intent = new Intent(this, RISImageActivity.class);
			intent.putExtra("patid", patId);
			intent.putExtra("catalog", detail.getType());
			intent.putExtra("repno", detail.getReport_no());
			intent.putExtra("title", detail.getName());
			startActivity(intent);
		}
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
