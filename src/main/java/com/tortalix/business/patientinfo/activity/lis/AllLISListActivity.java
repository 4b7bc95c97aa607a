/*
 * Shows all lab reports for one patient through a LISGroupAdapter and opens LISDetailActivity when
 * a report is tapped. onInitView builds the adapter around v_data_list. initData reads and checks
 * patid, sets the title and then refreshes the list. The overridden list hooks build the URL from
 * patid and pass parsing and binding to the adapter, so both the adapter and patid must be in
 * place before doRefresh.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LIS;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.base.ListActivity;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.envrionment.GlobalCache;

import java.util.List;

import org.json.JSONObject;

/**
 * 汇总显示的检验列表
 */
public class AllLISListActivity extends ListActivity {
    private LISGroupAdapter adapter;
    /**
     * Set in initData. Both the request URL and the detail intent read it.
     */
    private String patid;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, Object item) {
        LISGroupAdapter.LISGroupViewHolder vh = (LISGroupAdapter.LISGroupViewHolder) holder;
        LIS bean = (LIS) item;
        adapter.bindItem(vh, bean);
    }

    @Override
    protected String onGenerateRequestUrl() {
        return GlobalCache.getHost(this) + "/api/data/clis/all-report" + "?patid=" + patid;
    }

    @Override
    protected List<LIS> onJsonParse(JSONObject response) {
        // Parsing is done by the same adapter that binds the rows, so the item type produced here
        // matches the LIS cast in onBindItemViewHolder.
        return adapter.parseItems(response);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        adapter = new LISGroupAdapter(v_data_list);

        // set item click listener
        adapter.setOnItemClickListener(new LISGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String catalog, String name, String date) {
                // catalog, name and date come from the adapter's tapped item. patid comes from
                // this activity's field.
                Intent intent = new Intent(activity, LISDetailActivity.class);
                intent.putExtra("patid", patid);
                intent.putExtra("catalog", catalog);
                intent.putExtra("name", name);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() throws IntentDataException {
        patid = getIntent().getStringExtra("patid");

        // A missing or empty patid throws IntentDataException instead of sending a URL that ends
        // in patid=null or patid=.
        if (TextUtils.isEmpty(patid)) {
            throw new IntentDataException();
        }

        // 设置标题
        v_title_bar.setTitleText("全部检验");

        v_data_list.setLoadOptions(-1, false, new DoctorHttpClient());
        // Called only after patid is checked and the load options are set, because the URL depends
        // on patid.
        v_data_list.doRefresh();    // load data
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.patientinfo_rvitem_lis, parent, false);
        return new LISGroupAdapter.LISGroupViewHolder(view);
    }
}
