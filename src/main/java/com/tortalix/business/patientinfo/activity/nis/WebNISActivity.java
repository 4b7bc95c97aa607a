/*
 * Shows nursing trend charts in a WebView that loads a local HTML page, with a TabLayout holding
 * the user's shown nursing tabs. initData fetches the tab settings, keeps those with show == "1"
 * in tabList, and addProgressIndicatorView rebuilds the tabs and calls the page's loadData with
 * the first tab's id. Selecting a tab calls loadData with that tab's id. The settings icon opens
 * NISTabSelectActivity with request code 1001, and the list it returns replaces tabList.
 */
package com.tortalix.business.patientinfo.activity.nis;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.NursingTabItem;
import com.tortalix.business.patientinfo.widget.nis.sign.SignLayoutUtil;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.utils.WebViewUtil;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.DeviceUtil;
import com.tortalix.lib.common.util.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/patientinfo/activity/WebNursingActivity")
public class WebNISActivity extends BaseActivity {
    /**
     * Tab position i maps to tabList.get(i), so the tabs must always be built from this list in
     * order.
     */
    List<NursingTabItem> tabList = new ArrayList<>();

    @Override
    protected void beforeSetContentView() {
        // Runs before the content view is set, so whatever computeLayout derives from
        // R.dimen.dp_56 is ready before the layout is inflated.
        SignLayoutUtil.computeLayout(this, R.dimen.dp_56);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtil.hideBottomUIMenu(this);
    }

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_web_nursing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code onClick uses to open NISTabSelectActivity.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            if (data == null) {
                return;
            }
            tabList.clear();
            ArrayList<NursingTabItem> tabItems = data.getParcelableArrayListExtra("tabList");
            // The result holds only the shown tabs, already in the user's chosen order.
            tabList.addAll(tabItems);
            addProgressIndicatorView();
        }
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.v_tab);
        webView = findViewById(R.id.wv_nursing);
        WebViewUtil.initSettings(this, webView, new WebViewUtil.PageFinishListener() {
            @Override
            public void onPageFinish() {
                // The page may finish loading before or after the tab list arrives, so both paths
                // call loadData, and this one skips it while tabList is empty.
                if (tabList.size() > 0) {
                    // The tab id is placed inside single quotes as the JavaScript argument.
                    webView.loadUrl("javascript:loadData('" + tabList.get(0).getId() + "')");
                }
            }
        });
        // Exposes the bridge to the page's scripts under the name App.
        webView.addJavascriptInterface(new NisJsBridge(this, webView), "App");
        // Posted so the page starts loading after the current UI work, once initView has returned.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file:///android_asset/trend_nursing.html");
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on addProgressIndicatorView having built one tab per tabList entry in the
                // same order.
                webView.loadUrl("javascript:loadData('" + tabList.get(tab.getPosition()).getId() + "')");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Dispatches on view id; ids other than back and settings do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
            return;
        }
        if (id == R.id.iv_nursing_tab_setting) {
            startActivityForResult(new Intent(this, NISTabSelectActivity.class), 1001);
        }
    }

    @Override
    protected void initData() {
        try {
            Intent intent = getIntent();
            String patid = intent.getStringExtra("patid");
            // A missing or empty patid stops setup before any request is sent.
            if (TextUtils.isEmpty(patid)) {
                throw new IntentDataException();
            }
            // 显示选中的
            String url = GlobalCache.getHost(this) + "/api/data/doctor/get-personaltypeset?ysdm=" + GlobalCache.getLoginUser(this).getId() + "&type=1";
            HttpRequestManager.get(this, url, new DResponseHandler() {
                @Override
                protected void onSuccessContentParse(JSONObject data) {
                    List<NursingTabItem> itemList = JSON.parseArray(data, "data", NursingTabItem.class);
                    tabList.clear();
                    for (NursingTabItem it : itemList) {
                        if (TextUtils.equals("1", it.getShow())) {
                            tabList.add(it);
                        }
                    }
                    addProgressIndicatorView();
                }
            });
        } catch (Throwable thrown) {
            // Rethrows the caught throwable unchanged rather than wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    final void addProgressIndicatorView() {
        // An empty result keeps the tabs that are already showing.
        if (tabList == null || tabList.size() == 0) {
            return;
        }
        // Clears the old tabs first so repeated calls, such as after returning from tab settings,
        // do not add duplicates.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabList.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabList.get(i).getValue());
            if (i == 0) {
                // Only the first tab is added as selected, which matches the first id loaded
                // below.
                tabLayout.addTab(tab, true);
            } else {
                tabLayout.addTab(tab, false);
            }
        }
        // Posted so the JavaScript call runs after the tab changes have been handled.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:loadData('" + tabList.get(0).getId() + "')");
            }
        });
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }

    private TabLayout tabLayout;
    private WebView webView;
}
