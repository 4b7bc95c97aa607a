/*
 * Shows a patient's diagnoses, allergies, costs and personal details, switching among four views
 * with a horizontal tab bar. The first time the fragment becomes visible, it takes the patid from
 * the provider the activity assigned, requests the detail record and fills all four views from one
 * response. Later visibility changes send nothing.
 */
package com.tortalix.business.patientinfo.activity.basic;

import android.view.View;

import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientBasicInfo;
import com.tortalix.business.patientinfo.model.PatientCost;
import com.tortalix.business.patientinfo.model.PatientDiagnose;
import com.tortalix.business.patientinfo.widget.basic.AllergyInfoView;
import com.tortalix.business.patientinfo.widget.basic.CostInfoView;
import com.tortalix.business.patientinfo.widget.basic.HorizontalTabBar;
import com.tortalix.business.patientinfo.widget.basic.PersonInfoView;
import com.tortalix.business.patientinfo.widget.basic.diagnose.DiagnosisInfoView;
import com.tortalix.common.base.LazyLoadFragment;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 病人基本信息
 */
public class FragmentBasicInfo extends LazyLoadFragment {
    /**
     * Order matters: the listener shows view 0 diagnosis, 1 allergy, 2 cost and 3 personal.
     */
    private static final String[] TAB_TITLES = new String[]{
            "诊断", "过敏", "费用", "个人"
    };

    DiagnosisInfoView diagnosisView;
    AllergyInfoView allergyView;
    CostInfoView costView;
    PersonInfoView personView;

    /**
     * Must be assigned before the fragment first becomes visible, since it is read there without a
     * null check.
     */
    public PatientInfoProvider patientInfoProvider;
    /**
     * Guards the one-time detail request.
     */
    private boolean dataLoaded = false;

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_fragment_basic_info;
    }

    @Override
    protected void initArguments() {
    }

    @Override
    protected void initView(View rootView) {
        diagnosisView = (DiagnosisInfoView) rootView.findViewById(R.id.v_diagnosis_info);
        allergyView = (AllergyInfoView) rootView.findViewById(R.id.v_allergy_info);
        costView = (CostInfoView) rootView.findViewById(R.id.v_cost_info);
        personView = (PersonInfoView) rootView.findViewById(R.id.v_person_info);
        HorizontalTabBar horTab = (HorizontalTabBar) rootView.findViewById(R.id.v_tab_select);

        horTab.setTitleList(Arrays.asList(TAB_TITLES));
        horTab.setTabSelectListener(new HorizontalTabBar.OnTabSelectListener() {
            @Override
            public final void onTabSelected(int position) {
                // Exactly one view is shown for each position from 0 to 3; any other position
                // hides all four.
                diagnosisView.setVisibility(position == 0 ? View.VISIBLE :View.GONE);
                allergyView.setVisibility(position == 1 ? View.VISIBLE :View.GONE);
                costView.setVisibility(position == 2 ? View.VISIBLE :View.GONE);
                personView.setVisibility(position == 3 ? View.VISIBLE :View.GONE);
            }
        });

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible && !dataLoaded) {
            // 查询患者基本信息
            final PatientInfo pageScopeData = patientInfoProvider.getPatientInfo();
            // The detail URL is the cached host plus /api/data/patient/detail, with the patid
            // taken from the provider.
            final String url = GlobalCache.getHost(getContext()) + "/api/data/patient/detail?patid=" + pageScopeData.getPatid();
            HttpRequestManager.get(getContext(), url, new DResponseHandler(this, true, "正在加载") {
                @Override
                protected final void onSuccessContentParse(JSONObject response) {
                    try {
                        // getJSONObject throws the checked JSONException when data is missing,
                        // which is why the block catches everything and rethrows it unchecked.
                        JSONObject data = response.getJSONObject("data");

                        PatientBasicInfo info = JSON.parse(data, "info", PatientBasicInfo.class);
                        PatientCost cost = JSON.parse(data, "cost", PatientCost.class);
                        List<PatientDiagnose> diagnoses = JSON.parseArray(data, "diagnoses", PatientDiagnose.class);

                        diagnosisView.setDiagnoseData(diagnoses);
                        // The allergy list comes from the info object, not from a key of its own.
                        allergyView.setData(info.getGmxxList());
                        costView.setData(cost);
                        personView.setData(info);
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                }
            });
            // Set right after the request is sent, before any response, so becoming visible again
            // never repeats the request, whatever its outcome.
            dataLoaded = true;
        }
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so any caught Throwable is rethrown
        // unchanged without a throws clause.
        throw (T) thrown;
    }
}
