/*
 * Shows the radiology reports of one patient on one date, taking "patid" and a yyyy-MM-dd "date"
 * from the intent. Unlike the all-reports list, it builds its own DataListView callback: the
 * callback supplies the date-report URL, parses the "data" array into RIS objects, creates
 * DateItemViewHolder rows and binds them. initView must run before initData, since initData uses
 * the title bar and list view that initView assigns. The title bar's right action switches to
 * AllRISListActivity for the same patient.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.RIS;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.widget.DataListView;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.List;

import org.json.JSONObject;

public class DateRISListActivity extends BaseActivity
{
	String patId;
	String date;

	private TitleBar titleBar;
	TextView stateText;
	private DataListView<RIS, DateItemViewHolder> dataList;

	/**
	 * Row holder caching the clickable content frame and the name and time text views of one list
	 * item.
	 */
	final class DateItemViewHolder extends RecyclerView.ViewHolder
	{
		FrameLayout contentLayout;
		TextView nameView, timeView;

		DateItemViewHolder(@NonNull View itemView)
		{
			super(itemView);
			contentLayout = itemView.findViewById(R.id.fl_content);
			nameView = itemView.findViewById(R.id.tv_name);
			timeView = itemView.findViewById(R.id.tv_time);
		}
	}

	@Override
	protected int layoutResource()
	{
		return R.layout.patientinfo_activity_date_lis_or_ris_list;
	}

	@Override
	protected void initView()
	{
		titleBar = findViewById(R.id.v_title_bar);
		titleBar.setActionListener(new TitleBar.ActionListenerImpl()
		{
			@Override
			public void rightClick()
			{
				Intent intent = new Intent(activity, AllRISListActivity.class);
				intent.putExtra("patid", patId);
				startActivity(intent);
			}
		});
		stateText = this.findViewById(R.id.tv_state);
		stateText.setText("检查报告");

		dataList = this.findViewById(R.id.v_data_list);
		dataList.setLoadOptions(-1, false, new DoctorHttpClient());
		dataList.setCallback(new DataListView.Callback()
		{
			@Nullable
			@Override
			public List onJsonParse(@NonNull JSONObject jsonResult)
			{
				//noinspection ConstantConditions
				List<RIS> list = JSON.parseArray(jsonResult, "data", RIS.class);
				// An empty result replaces the state label set in initView with a second fixed
				// text, so the label tells whether any report came back.
				if (list.size() == 0)
					stateText.setText("检查中");
				return list;
			}

			@SuppressWarnings({"unchecked"})
			@Override
			public void onBindItemViewHolder(@NonNull Object itemViewHolder, @NonNull Object o)
			{
				DateItemViewHolder pViewHolder = (DateItemViewHolder) itemViewHolder;
				RIS info = (RIS) o;
				pViewHolder.nameView.setText(info.getName());
				pViewHolder.timeView.setText(info.getRelease_time());
				// The values are copied into finals for the listener, and a new listener is set on
				// every bind, so a recycled row always opens the item it currently shows.
				final String catalog = info.getCatalog();
				// A null id becomes an empty string, which RISDetailActivity's extras check
				// rejects.
				final String id = info.getId() == null ? "" : info.getId();
				pViewHolder.contentLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent_item_detail = new Intent(activity, RISDetailActivity.class);
						intent_item_detail.putExtra("patid", patId);
						intent_item_detail.putExtra("catalog", catalog);
						intent_item_detail.putExtra("id", id);
						startActivity(intent_item_detail);
					}
				});
			}

			@Override
			public String onGenerateRequestUrl()
			{
				String host = GlobalCache.getHost(activity);
				// patId and date are read when the URL is built, so initData must set both before
				// it calls doRefresh.
				return host + "/api/data/cris/date-report?patid=" + patId + "&date=" + date;
			}

			@Nullable
			@Override
			public Object onCreateItemViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup data_list)
			{
				return new DateItemViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_date_lis_or_ris_item, data_list, false));
			}
		});
	}

	@Override
	protected void initData()
	{
		try
		{
			patId = getIntent().getStringExtra("patid");
			date = getIntent().getStringExtra("date");
			if (TextUtils.isEmpty(patId) || TextUtils.isEmpty(date))
				throw new IntentDataException();
			// The title picks one of two fixed texts depending on whether the date, parsed as
			// yyyy-MM-dd, is today.
			titleBar.setTitleText(DateUtil.isToday(date, "yyyy-MM-dd") ? "今日检查" : "当日检查");
			dataList.doRefresh();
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
