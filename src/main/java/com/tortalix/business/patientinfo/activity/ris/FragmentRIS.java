/*
 * Fragment version of the all-reports list, loaded lazily and fed from the public patient field
 * rather than from intent extras. It shares RisGroupAdapter with AllRISListActivity for parsing
 * and binding. Its item clicks open RISDetailActivity with the patient's id and the item's catalog
 * and id.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.RIS;
import com.tortalix.common.base.LazyLoadListFragment;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.envrionment.GlobalCache;

import java.util.List;

import org.json.JSONObject;

public class FragmentRIS extends LazyLoadListFragment
{
	private RisGroupAdapter adapter;

	/**
	 * Must be assigned by the host before the request URL is built, and it is read again on every
	 * item click.
	 */
	public PatientInfoProvider patient;

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup data_list)
	{
		return new RisGroupAdapter.RisViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_ris, data_list, false));
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object o)
	{
		RisGroupAdapter.RisViewHolder ris_holder = (RisGroupAdapter.RisViewHolder) holder;
		RIS ris = (RIS) o;
		adapter.bindItem(ris_holder, ris);
	}

	@Override
	protected void initArguments()
	{
		super.initArguments();
		// The list view's HTTP client is replaced with a DoctorHttpClient while the arguments are
		// set up.
		v_data_list.setHttpClient(new DoctorHttpClient());
	}

	@Override
	protected void onInitView()
	{
		super.onInitView();
		adapter = new RisGroupAdapter(v_data_list);
		// 点击了这一项
		adapter.setOnItemClickListener(new RisGroupAdapter.ItemClickListener()
		{
			@Override
			public void onItemClick(String catalog, String id)
			{
				Intent intent_item_detail = new Intent(getActivity(), RISDetailActivity.class);
				intent_item_detail.putExtra("patid", patient.getPatientInfo().getPatid());
				intent_item_detail.putExtra("catalog", catalog);
				intent_item_detail.putExtra("id", id);
				startActivity(intent_item_detail);
			}
		});
	}

	@Override
	protected String onGenerateRequestUrl()
	{
		// No URL is produced while no patient is attached or its info reports unable(), instead of
		// building a request with an invalid id.
		if (patient == null || patient.getPatientInfo().unable())
			return null;
		String host = GlobalCache.getHost(getActivity());
		return host + "/api/data/cris/all-report?patid=" + patient.getPatientInfo().getPatid();
	}

	@Override
	protected List<RIS> onJsonParse(JSONObject response)
	{
		return adapter.parseResponse(response);
	}
}
