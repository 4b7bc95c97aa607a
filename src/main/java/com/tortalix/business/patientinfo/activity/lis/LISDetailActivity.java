/*
 * Shows one patient's lab report items for a selected report date, with a tab to show every item
 * or only the flagged ones. initData checks the patid, catalog and name extras, then fetches the
 * date list into the DateSelectBar. A date selection stores its id in selectedDateId and refreshes
 * the DataListView, whose request URL carries that id. Each response is split into allItems and
 * abnormalItems, and a tab switch copies one of these cached lists into the list view without a
 * new request. initData uses views bound in initView, so initView has to run first.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.LISDate;
import com.tortalix.business.patientinfo.model.LISItem;
import com.tortalix.business.patientinfo.widget.lis.DateSelectBar;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.widget.DoctorHttpClient;
import com.tortalix.common.utils.ResourceUtil;
import com.tortalix.common.widget.DataListView;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.common.widget.tab.TabSelectView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/patientinfo/activity/LISDetailActivity")
public class LISDetailActivity extends BaseActivity {

    /**
     * Tab index 0 shows allItems and index 1 shows abnormalItems. Both the tab listener and
     * onJsonParse compare the index with 1, so the order of these titles matters.
     */
    private static final String[] TAB_TITLES = new String[]{"全部结果", "异常结果"};

    private TitleBar titleBar;
    DateSelectBar dateSelectBar;
    TabSelectView tabSelectView;
    private DataListView<LISItem, LISItemViewHolder> dataListView;

    String patientId;
    String catalog;
    String patientName;
    String initialDate;
    /**
     * Id of the date chosen in dateSelectBar. It stays null until the first selection, and every
     * list request sends it as the id parameter.
     */
    String selectedDateId;

    /**
     * Cached result of the last report request, with abnormalItems holding the subset whose flag
     * is non-empty. Both are refilled on each parse and read on tab switches.
     */
    List<LISItem> allItems = new ArrayList<>();
    List<LISItem> abnormalItems = new ArrayList<>();

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_lis_detail;
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.v_title_bar);
        dateSelectBar = findViewById(R.id.v_date_select);
        tabSelectView = findViewById(R.id.v_tab_select);
        dataListView = findViewById(R.id.v_data_list);

        // Choosing a date starts a new fetch rather than filtering locally, because each date has
        // its own report.
        dateSelectBar.setDateSelectListener(date -> {
            selectedDateId = date.getId();
            dataListView.doRefresh();
        });

        tabSelectView.setTitleList(Arrays.asList(TAB_TITLES));
        tabSelectView.setTabSelectListener(tabIndex -> {
            // The list view's data list is cleared and refilled from the cache, so switching tabs
            // makes no network request. notifyEmptyViewState lets the empty view appear when the
            // chosen list is empty, such as a report with no flagged items.
            dataListView.getDataList().clear();
            dataListView.getDataList().addAll(tabIndex == 1 ? abnormalItems : allItems);
            dataListView.getListAdapter().notifyDataSetChanged();
            dataListView.notifyEmptyViewState();
        });

        dataListView.setLoadOptions(-1, false, new DoctorHttpClient());
        dataListView.setCallback(new DataListView.Callback<LISItem, LISItemViewHolder>() {
            @Override
            public String onGenerateRequestUrl() {
                // All four fields are read at request time, so selectedDateId must be set by a
                // date selection before the list refreshes.
                return GlobalCache.getHost(activity)
                        + "/api/data/clis/report-detail?patid=" + patientId
                        + "&catalog=" + LISDetailActivity.this.catalog
                        + "&name=" + LISDetailActivity.this.patientName
                        + "&id=" + LISDetailActivity.this.selectedDateId;
            }

            @Override
            public List<LISItem> onJsonParse(JSONObject jsonObject) {
                List<LISItem> items = JSON.parseArray(jsonObject, "data", LISItem.class);

                // Both caches are rebuilt from the fresh response. An item counts as abnormal when
                // its flag is non-empty: with flags ↑, empty and ↓, allItems holds three items and
                // abnormalItems holds two.
                allItems.clear();
                allItems.addAll(items);

                abnormalItems.clear();
                for (LISItem item : allItems) {
                    if (!TextUtils.isEmpty(item.getFlag())) {
                        abnormalItems.add(item);
                    }
                }

                // Returning the list for the current tab keeps a refresh on the abnormal tab from
                // showing every item.
                return tabSelectView.getCurTabIndex() == 1 ? abnormalItems : allItems;
            }

            @Override
            public LISItemViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                return new LISItemViewHolder(layoutInflater.inflate(R.layout.patientinfo_rvitem_lis_item, parent, false));
            }

            @Override
            public void onBindItemViewHolder(LISItemViewHolder holder, LISItem item) {
                holder.nameView.setText(item.getName());
                holder.resultView.setText(TextUtils.concat(item.getResult()));

                // -1 means no arrow. Only the ↑ and ↓ flags map to an icon, so any other non-empty
                // flag is listed as abnormal without one.
                int resultIconResId = -1;
                if (TextUtils.equals(item.getFlag(), "↑")) {
                    resultIconResId = R.drawable.patientinfo_ic_arrow_up_red_24dp;
                } else if (TextUtils.equals(item.getFlag(), "↓")) {
                    resultIconResId = R.drawable.patientinfo_ic_arrow_down_blue_24dp;
                }

                Drawable drawable = resultIconResId == -1 ? null : getResources().getDrawable(resultIconResId);
                if (drawable != null) {
                    // setCompoundDrawables draws the drawable using its bounds, so the bounds are
                    // first set to its intrinsic size. The else branch clears the icon because
                    // holders are reused for other items.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    holder.resultView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.resultView.setCompoundDrawables(null, null, null, null);
                }

                // The reference range is shown empty, alone, or followed by the unit in the hint
                // color. For refer 3.5-5.5 and unit mmol/L, the text is 3.5-5.5 mmol/L and the
                // span runs from 7 to 14, covering the space and the unit.
                if (TextUtils.isEmpty(item.getRefer())) {
                    holder.referView.setText("");
                } else if (TextUtils.isEmpty(item.getUnit())) {
                    holder.referView.setText(item.getRefer());
                } else {
                    SpannableStringBuilder referText = new SpannableStringBuilder(TextUtils.concat(item.getRefer(), " ", item.getUnit()));
                    referText.setSpan(new ForegroundColorSpan(ResourceUtil.getTextColor(activity, R.styleable.TextStyle_textColorHint)), item.getRefer().length(), referText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.referView.setText(referText);
                }

                // Captured on each bind so the click opens the trend graph for this row's item.
                // LISTrendGraphActivity requires the patid and code extras and shows title in its
                // title bar.
                String code = item.getCode();
                holder.trendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LISTrendGraphActivity.class);
                        intent.putExtra("patid", patientId);
                        intent.putExtra("code", code);
                        intent.putExtra("title", patientName);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        try {
            // All three extras are required because each one is sent in the list request. date is
            // optional and only chooses which date is preselected.
            patientId = getIntent().getStringExtra("patid");
            catalog = getIntent().getStringExtra("catalog");
            patientName = getIntent().getStringExtra("name");

            if (TextUtils.isEmpty(patientId) || TextUtils.isEmpty(catalog) || TextUtils.isEmpty(patientName)) {
                throw new IntentDataException();
            }

            titleBar.setTitleText(patientName);

            initialDate = getIntent().getStringExtra("date");

            // Fetches the dates with a loading prompt. The success handler refills the bar's date
            // list, picks the matching date, refreshes the bar's adapter and notifies the
            // selection.
            HttpRequestManager.get(this, GlobalCache.getHost(this) + "/api/data/clis/date-list?patid="
                    + patientId + "&catalog=" + catalog, new DResponseHandler(this, true, "正在加载") {
                @Override
                protected void onSuccessContentParse(JSONObject jsonObject) {
                    List<LISDate> dates = JSON.parseArray(jsonObject, "data", LISDate.class);

                    dateSelectBar.dates.clear();
                    dateSelectBar.dates.addAll(dates);
                    // Preselect the date passed in the intent, falling back to the first one
                    dateSelectBar.selectedIndex = 0;
                    for (int i = 0; i < dateSelectBar.dates.size(); i++) {
                        // Matches on each entry's date string, not its id. The id is what the
                        // later report request sends.
                        if (TextUtils.equals(initialDate, dateSelectBar.dates.get(i).getDate())) {
                            dateSelectBar.selectedIndex = i;
                            break;
                        }
                    }
                    dateSelectBar.dateAdapter.notifyDataSetChanged();
                    dateSelectBar.notifyDateSelected();
                }
            });
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. The throw here only lets the compiler see that
            // the catch block ends, and the caught throwable propagates unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the four views of one report row. They are looked up once when the holder is created
     * and reused across binds.
     */
    final class LISItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView resultView;
        TextView referView;
        ImageView trendView;

        LISItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            resultView = itemView.findViewById(R.id.tv_result);
            referView = itemView.findViewById(R.id.tv_refer);
            trendView = itemView.findViewById(R.id.iv_trend);
        }
    }
}
