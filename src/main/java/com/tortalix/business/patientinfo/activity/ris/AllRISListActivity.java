/*
 * Lists all radiology reports for one patient, whose id comes from the "patid" intent extra. The
 * inherited list view fetches the URL built from that id through a DoctorHttpClient. The shared
 * RisGroupAdapter both parses the JSON response and binds each item, so parsing and rendering
 * match FragmentRIS. Tapping an item opens RISDetailActivity with the patient id plus the item's
 * catalog and id.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.RIS;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.base.ListActivity;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.envrionment.GlobalCache;

import java.util.List;

import org.json.JSONObject;

public class AllRISListActivity extends ListActivity
{
	private String patId;
	private RisGroupAdapter adapter;

	@Override
	protected void onInitView()
	{
		super.onInitView();
		// The adapter is created here from the list view and is then used by onJsonParse and
		// onBindItemViewHolder, so this must run before the first response is parsed.
		adapter = new RisGroupAdapter(v_data_list);
		// 点击了这一项
		adapter.setOnItemClickListener(new RisGroupAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(String catalog, String id)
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
	protected void initData()
	{
		try
		{
			patId = getIntent().getStringExtra("patid");
			// A missing or empty patid aborts with IntentDataException, which sneakyThrow passes
			// on unchanged; the refresh below only starts once the id is known.
			if (TextUtils.isEmpty(patId))
				throw new IntentDataException();
			v_title_bar.setTitleText("全部检查");
			v_data_list.setLoadOptions(-1, false, new DoctorHttpClient());
			v_data_list.doRefresh();
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	@Override
	protected String onGenerateRequestUrl()
	{
		String host = GlobalCache.getHost(this);
		return host + "/api/data/cris/all-report?patid=" + patId;
	}

	@Override
	protected List<RIS> onJsonParse(JSONObject response)
	{
		return adapter.parseResponse(response);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup p_data_list)
	{
		return new RisGroupAdapter.RisViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_ris, p_data_list, false));
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object o)
	{
		RisGroupAdapter.RisViewHolder ris_holder = (RisGroupAdapter.RisViewHolder) holder;
		RIS ris = (RIS) o;
		adapter.bindItem(ris_holder, ris);
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
