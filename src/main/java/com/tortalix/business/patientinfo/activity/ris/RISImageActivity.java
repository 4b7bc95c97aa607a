/*
 * Shows a report's images in a swipeable pager with a "current/total" counter. initData checks the
 * "patid", "catalog" and "repno" extras and requests the list of image ids for that report. It
 * turns each id into a download URL and appends it to imageUrls. The inner ImagePagerAdapter reads
 * imageUrls for both its page count and each page's image, so the list must be filled before
 * notifyDataSetChanged is called.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.widget.HackyViewPager;
import com.tortalix.common.widget.UrlPhotoView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RISImageActivity extends BaseActivity
{
	String patId;
	String catalog;
	String repNo;

	List<String> imageUrls = new ArrayList<>();
	ImagePagerAdapter adapter;

	private TextView titleView;
	TextView indexView;

	@Override
	protected int layoutResource()
	{
		return R.layout.patientinfo_activity_ris_image;
	}

	@Override
	protected void initView()
	{
		ViewPager viewPager = (HackyViewPager) findViewById(R.id.vp);
		titleView = findViewById(R.id.tv_title);
		indexView = findViewById(R.id.tv_index);
		viewPager.setAdapter(adapter = new ImagePagerAdapter());
		// Up to three pages on each side of the current one are kept alive, so swiping back soon
		// does not recreate and reload them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i1)
			{

			}

			@Override
			public void onPageSelected(int i)
			{
				// Pager positions start at 0 while the counter starts at 1: with 5 images,
				// selecting position 2 shows "3/5".
				int index = i + 1;
				int size = imageUrls.size();
				String text = index + "/" + size;
				indexView.setText(text);
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{

			}
		});
	}

	@Override
	protected void initData()
	{
		try
		{
			patId = getIntent().getStringExtra("patid");
			catalog = getIntent().getStringExtra("catalog");
			repNo = getIntent().getStringExtra("repno");
			if (TextUtils.isEmpty(patId) || TextUtils.isEmpty(catalog) || TextUtils.isEmpty(repNo))
				throw new IntentDataException();

			String title = getIntent().getStringExtra("title");
			titleView.setText(title);

			String host = GlobalCache.getHost(this);
			String config_url = host + "/api/data/cris/report-image?patid=" + patId + "&catalog=" + catalog + "&repno=" + repNo;
			HttpRequestManager.get(this, config_url, new DResponseHandler(this, true, "正在加载")
			{
				@Override
				protected void onSuccessContentParse(JSONObject jsonResult)
				{
					List<String> ids = JSON.parseArray(jsonResult, "data", String.class);
					for (String id : ids)
					{
						// Each id becomes an attachment download URL on the same host, built from
						// the three checked extras plus that id.
						String url = GlobalCache.getHost(activity) + "/attatchment/download?$name=ris&patid=" + patId + "&catalog=" + catalog + "&repno=" + repNo + "&id=" + id;
						imageUrls.add(url);
					}
					adapter.notifyDataSetChanged();
					// After loading, the first page is current, so the counter shows 1 over the
					// new total, for example "1/4" for four ids.
					int index = 0 + 1;
					int size = imageUrls.size();
					String text = index + "/" + size;
					indexView.setText(text);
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
		// Only the back icon is handled; any other view id is ignored.
		if (v.getId() == R.id.iv_back)
			finish();
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	final class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return imageUrls.size();
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public @NonNull
		Object instantiateItem(@NonNull final ViewGroup container, final int position)
		{
			// Each page is a fresh photo view returned as its own page key, which is why
			// isViewFromObject compares by identity and destroyItem removes the object directly.
			final UrlPhotoView iv = new UrlPhotoView(activity);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(iv, 0);
			// The URL is set 240 ms after the view is added, and imageUrls is read at that moment
			// for this position.
			iv.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					iv.setUrl(imageUrls.get(position));
				}
			}, 240);
			return iv;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
		{
			return view == o;
		}
	}
}
