/*
 * Lets the logged-in user split nursing tabs between a shown list and a hidden list and saves that
 * choice to the server. initData loads the personal tab settings of type 1 and splits them on show
 * == "1". Each view's listener adds the chosen item to the other view's list. The title bar's
 * right action serializes both lists with new show and sort values, posts them, and on success
 * returns the shown list as "tabList" with RESULT_OK.
 */
package com.tortalix.business.patientinfo.activity.nis;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.NursingTabItem;
import com.tortalix.business.patientinfo.widget.nis.NISTabSelectView;
import com.tortalix.business.patientinfo.widget.nis.NISTabUnSelectView;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.util.DeviceUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NISTabSelectActivity extends BaseActivity {

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_nis_tab_select;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom navigation is hidden again after returning from
        // another screen.
        DeviceUtil.hideBottomUIMenu(this);
    }

    @Override
    protected void initView() {
        selectView = findViewById(R.id.v_select);
        // The callback reads unSelectView only when it fires, so it works even though that field
        // is assigned a few lines below.
        selectView.setSelectTabChange(new NISTabSelectView.TabSelectListener2() {
            @Override
            public void onTabSelected(NursingTabItem selectItem) {
                NISTabUnSelectView view = unSelectView;
                // The list is changed directly, so the adapter must be notified for the row to
                // appear.
                view.unSelectList.add(selectItem);
                view.unSelectAdapter.notifyDataSetChanged();
            }
        });
        unSelectView = findViewById(R.id.v_un_select);
        unSelectView.setUnSelectTabChangeListener(new NISTabUnSelectView.TabUnSelectListener() {
            @Override
            public void onTabUnSelected(NursingTabItem unSelectItem) {
                NISTabSelectView view = selectView;
                view.selectList.add(unSelectItem);
                view.tabAdapter.notifyDataSetChanged();
            }
        });

        TitleBar titleBar = findViewById(R.id.v_title_bar);
        titleBar.setActionListener(new TitleBar.ActionListenerImpl() {
            @Override
            public void rightClick() {
                final NISTabSelectActivity activity = NISTabSelectActivity.this;
                String url = GlobalCache.getHost(activity) + "/api/data/doctor/save-personaltypeset";
                RequestParams params = new RequestParams();
                // This same list is returned in the result; addProgressIndicatorView, called just
                // below, sets show and sort on its items before the post.
                final List<NursingTabItem> selectList = selectView.getSelectList();
                // ysdm is the logged-in user's id, the same key initData uses to load these
                // settings.
                params.put("ysdm", GlobalCache.getLoginUser(activity).getId());
                // The JSON array of all tabs in their new order, shown tabs first.
                params.put("data", addProgressIndicatorView());
                params.put("type", "1");
                HttpRequestManager.post(activity, url, params, new DResponseHandler() {
                    @Override
                    protected void onSuccessContentParse(JSONObject data) {
                        Intent intent = new Intent();
                        // The cast needs getSelectList to return an actual ArrayList whose items
                        // are Parcelable, or it fails at runtime.
                        intent.putParcelableArrayListExtra("tabList", (ArrayList<? extends Parcelable>) selectList);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        final NISTabSelectActivity activity = NISTabSelectActivity.this;
        String url = GlobalCache.getHost(activity) + "/api/data/doctor/get-personaltypeset?ysdm=" + GlobalCache.getLoginUser(activity).getId() + "&type=1";
        HttpRequestManager.get(activity, url, new DResponseHandler() {
            @Override
            protected void onSuccessContentParse(JSONObject data) {
                List<NursingTabItem> itemList = JSON.parseArray(data, "data", NursingTabItem.class);
                List<NursingTabItem> selectList = new ArrayList<>();
                List<NursingTabItem> unSelectList = new ArrayList<>();
                for (NursingTabItem it : itemList) {
                    // TextUtils.equals accepts null, so a tab with no show value is put in the
                    // hidden list.
                    if (TextUtils.equals("1", it.getShow())) {
                        selectList.add(it);
                    } else {
                        unSelectList.add(it);
                    }
                }
                selectView.setSelectList(selectList);
                unSelectView.setUnSelectList(unSelectList);
            }
        });
    }

    /**
     * Rewrites show and sort on the existing items in place and serializes both lists as one
     * array. Sort numbers run on without a gap: with 3 shown and 2 hidden tabs, shown tabs get
     * show "1" with sorts 0, 1, 2, and hidden tabs get show "0" with sorts 3, 4.
     */
    final String addProgressIndicatorView() {
        List<NursingTabItem> tabList = new ArrayList<>();
        List<NursingTabItem> selectList = selectView.getSelectList();
        List<NursingTabItem> unSelectList = unSelectView.getUnSelectList();
        for (int i = 0; i < selectList.size(); i++) {
            NursingTabItem it = selectList.get(i);
            it.setShow("1");
            it.setSort(String.valueOf(i));
            tabList.add(it);
        }
        int unSelectStart = selectList.size();
        for (int i = 0; i < unSelectList.size(); i++) {
            NursingTabItem it = unSelectList.get(i);
            it.setShow("0");
            it.setSort(String.valueOf(unSelectStart + i));
            tabList.add(it);
        }
        return JSON.create(tabList);
    }

    NISTabSelectView selectView;
    private NISTabUnSelectView unSelectView;
}
