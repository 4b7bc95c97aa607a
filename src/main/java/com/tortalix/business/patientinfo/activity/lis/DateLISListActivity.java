/*
 * Lists the lab reports for one patient on one date. The title bar's right action opens
 * AllLISListActivity for the same patient. initView sets up the title bar, a status label and a
 * DataListView callback that builds the date-report URL, parses the data array and binds each
 * report's name and release time. Tapping a row opens LISDetailActivity with that report's
 * catalog, name and release time. initData must run after initView: it reads patid and date from
 * the intent, uses titleBar to set the title, and calls doRefresh on the list that initView set
 * up.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LIS;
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

public class DateLISListActivity extends BaseActivity {
    /**
     * patid and date both come from the intent in initData. The URL builder and the click handlers
     * read them later.
     */
    String patid;
    String date;
    /**
     * Starts as 检验报告 and changes to 检验中 when a load returns no reports. A later load that does
     * return reports does not set it back.
     */
    TextView stateText;
    private TitleBar titleBar;
    final class DateLISViewHolder extends RecyclerView.ViewHolder {
        FrameLayout contentLayout;
        TextView nameText;
        TextView timeText;

        DateLISViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.fl_content);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    private DataListView<LIS, DateLISViewHolder> dataList;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_date_lis_or_ris_list;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.v_title_bar);
        titleBar.setActionListener(new TitleBar.ActionListenerImpl() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(activity, AllLISListActivity.class);
                intent.putExtra("patid", patid);
                startActivity(intent);
            }
        });

        stateText = (TextView) findViewById(R.id.tv_state);
        stateText.setText("检验报告");

        // The raw DataListView cast is assigned to the generic field without a type check, so the
        // layout's v_data_list must be a DataListView.
        dataList = (DataListView) findViewById(R.id.v_data_list);
        dataList.setLoadOptions(-1, false, new DoctorHttpClient());
        dataList.setCallback(new DataListView.Callback<LIS, DateLISViewHolder>() {
            @Override
            public DateLISViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new DateLISViewHolder(inflater.inflate(R.layout.patientinfo_rvitem_date_lis_or_ris_item, parent, false));
            }

            @Override
            public void onBindItemViewHolder(DateLISViewHolder holder, LIS bean) {
                holder.nameText.setText(bean.getName());
                holder.timeText.setText(bean.getRelease_time());

                // Captured as final locals for the anonymous listener. This local date hides the
                // activity's date field, so the detail screen gets the report's release time, not
                // the date that was asked for.
                final String catalog = bean.getCatalog();
                final String name = bean.getName();
                final String date = bean.getRelease_time();

                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
            public String onGenerateRequestUrl() {
                // Unlike the doctor search, patid and date are added without encoding, so they
                // need to be URL-safe already, for example a date like 2020-01-31.
                return GlobalCache.getHost(activity) + "/api/data/clis/date-report" + "?patid=" + patid + "&date=" + date;
            }

            @Override
            public List<LIS> onJsonParse(JSONObject response) {
                List<LIS> reports = JSON.parseArray(response, "data", LIS.class );
                // An empty result is shown as testing still in progress, not as having no reports.
                // The empty list is still returned to the view.
                if (reports.size() == 0) {
                    stateText.setText("检验中");
                }
                return reports;
            }

        });
    }

    @Override
    protected void initData() throws IntentDataException {
        patid = getIntent().getStringExtra("patid");
        date = getIntent().getStringExtra("date");

        // If either extra is missing, setup stops with IntentDataException before any request is
        // made.
        if (TextUtils.isEmpty(patid) || TextUtils.isEmpty(date)) {
            throw new IntentDataException();
        }

        // 设置标题
        titleBar.setTitleText(DateUtil.isToday(date, "yyyy-MM-dd") ? "今日检验" : "当日检验");

        // Runs last, so patid and date are set before the callback builds the URL.
        dataList.doRefresh();    // load data
    }
}
