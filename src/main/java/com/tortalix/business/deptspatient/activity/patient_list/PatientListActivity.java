/*
 * Hosts four patient-list tabs. Each tab is a FragmentPatientList whose service path comes from
 * SERVICE_PATHS at the same index as its title in TAB_TITLES. The title bar shows the selected
 * ward: tapping it opens the ward picker (request 1), and its right button opens the code scanner
 * (request 2). Choosing a different ward stores it in GlobalCache and resets all tabs. A scanned
 * code is looked up on the server and opens that patient's info page. Fragments call
 * refreshFragments after follow changes.
 */
package com.tortalix.business.deptspatient.activity.patient_list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.deptspatient.R;
import com.tortalix.business.support.environment.deptwardselect.DeptWardSelectActivity;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.FragmentPagerHelper;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.util.WaterMarkHelper;
import com.tortalix.common.doctor.variant.VariantManager;
import com.tortalix.common.module.ModuleManager;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.common.widget.WaterMarkView;
import com.tortalix.envrionment.Function;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.model.DeptWard;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

// 病人列表，内含多个Fragment
@Route(path = "/checkroom/activity/PatientListActivity")
public class PatientListActivity extends BaseActivity {

    /**
     * The indices must line up with SERVICE_PATHS. The titles are also the keys that
     * refreshFragments uses to find each fragment.
     */
    private static final String[] TAB_TITLES = {"全部", "分管", "危重", "关注"};
    private static final String[] SERVICE_PATHS = {
            "cpatient/all-inpatient",
            "cpatient/dr-treat",
            "cpatient/critical-list",
            "cpatient/dr-focused"
    };

    private TitleBar titleBar;

    @Override
    protected int layoutResource() {
        return R.layout.deptspatient_activity_patient_list;
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.v_title_bar);
        titleBar.setActionListener(new TitleBar.ActionListenerImpl() {
            @Override
            public void titleClick() {
                startActivityForResult(new Intent(activity, DeptWardSelectActivity.class), 1);
            }

            @Override
            public void rightClick() {
                ModuleManager.get("/scancode/ScanCodeModule").startActivityForResult(
                        "/scancode/activity/ScanCodeActivity", activity, 2);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.v_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp);
        // pagerHelper is a field initialized when the activity is constructed, so it already
        // exists when initView runs.
        pagerHelper.setupWith(this, viewPager, tabLayout);

        WaterMarkHelper.enable(this, (WaterMarkView) findViewById(R.id.v_watermark));

        // The voice button is only shown when the VOICE_HOT_KEY function is enabled.
        if (Function.contains(this, Function.Phone.VOICE_HOT_KEY)) {
            findViewById(R.id.iv_voice).setVisibility(View.VISIBLE);
        }
        // The scan button and search bar are shown for every variant except "ngari".
        if (!VariantManager.matches(this, "ngari")) {
            titleBar.setRightImageResource(R.drawable.doctor_ic_scan_code_white_36dp);
            findViewById(R.id.fl_search_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        DeptWard selectDeptWard = GlobalCache.getSelectDeptWard(this);
        // An empty ward name shows the placeholder title "请选择" instead.
        titleBar.setTitleText(TextUtils.isEmpty(selectDeptWard.getBqmc()) ? "请选择" : selectDeptWard.getBqmc());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results without an Intent, are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1) {
            DeptWard selected = data.getParcelableExtra("selectedItem");
            // Picking the ward that is already selected changes nothing and avoids reloading every
            // tab.
            if (selected != null && !selected.sameAs(GlobalCache.getSelectDeptWard(this))) {
                GlobalCache.updateSelectDeptWard(this, selected);
                titleBar.setTitleText(GlobalCache.getSelectDeptWard(activity).getBqmc());
                // Passes true, unlike the follow callback in FragmentPatientList, which passes
                // false.
                refreshFragments(true);
            }
        } else if (requestCode == 2) {
            String code = data.getStringExtra("scanResult");
            if (!TextUtils.isEmpty(code)) {
                // The scanned code is URL-encoded before it is appended to the URL.
                HttpRequestManager.get(this, GlobalCache.getHost(this) + "/api/data/cpatient/scan-code?code=" + Uri.encode(code),
                        new DResponseHandler(this, true, "正在加载") {
                            @Override
                            protected void onSuccessContentParse(JSONObject data) {
                                // The patient's patid from the lookup response is the only value
                                // passed on to the patient info page.
                                PatientInfo patientInfo = JSON.parse(data, "data", PatientInfo.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("patid", patientInfo.getPatid());
                                ModuleManager.get("/patientinfo/PatientInfoModule")
                                        .startActivity(activity, "/patientinfo/activity/PatientInfoActivity", bundle);
                            }
                        });
            }
        }
    }

    /**
     * Handles clicks by view id: the search text opens patient search with searchType 1, and the
     * voice icon opens speech input.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            Bundle bundle = new Bundle();
            bundle.putInt("searchType", 1);
            ModuleManager.get("/query/QueryModule")
                    .startActivity(this, "/query/activity/PatientSearchActivity", bundle);
        } else if (v.getId() == R.id.iv_voice) {
            Bundle bundle = new Bundle();
            bundle.putString("scope", "dr"); // 医生级别
            // %3D is the URL-encoded "=", so department 101 and ward 5 give "ksdm%3D101,bqdm%3D5".
            bundle.putString("speechArgs", "ksdm%3D" + GlobalCache.getSelectDeptWard(this).getKsdm() +
                    ",bqdm%3D" + GlobalCache.getSelectDeptWard(this).getBqdm());
            ModuleManager.get("/deptspatient/DeptsPatientModule")
                    .startActivity(this, "/speech/activity/SpeechActivity", bundle);
        }
    }

    // ------------------- PagerFragments -----------------------------------------------------

    private FragmentPagerHelper pagerHelper = new FragmentPagerHelper(TAB_TITLES) {
        @NonNull
        @Override
        public Fragment onInstanceFragment(int position) {
            Fragment fragment = new FragmentPatientList();
            Bundle bundle = new Bundle();

            // Only the first tab ("全部", all inpatients) sets pageSize 20; the other tabs keep the
            // list's default.
            if (position == 0) {
                bundle.putInt("pageSize", 20);
            }
            bundle.putBoolean("abnormalPageOrder", true);
            // The position picks the service path, so tab 1 loads "cpatient/dr-treat".
            bundle.putString("service", SERVICE_PATHS[position]);
            // Only the fourth tab, the followed list, runs in collect mode.
            bundle.putBoolean("isCollect", position == 3);
            fragment.setArguments(bundle);

            return fragment;
        }
    };

    /**
     * Finds each tab's fragment by its title. A null result means that fragment does not exist yet
     * and is skipped.
     */
    final void refreshFragments(boolean doEnsure) {
        for (String title : TAB_TITLES) {
            FragmentPatientList list = (FragmentPatientList) pagerHelper.obtainFragment(title);
            if (list != null) {
                list.resetDataLoadState(doEnsure);
            }
        }
    }

}
