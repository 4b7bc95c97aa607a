/*
 * Hosts the patient tabs: one page for the doctor's own patients plus one per doctor team.
 * initTabs requests the doctor's teams and builds the pager from the result, with a failed request
 * treated as an empty team list. The team list is posted as a sticky EventBus event, so pages that
 * subscribe later still receive it. Each page change posts a RefreshFragmentEvent with the new
 * index so the matching page reloads, and the first move away from page 0 shows a one-time guide
 * dialog.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.event.RefreshFragmentEvent;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import de.greenrobot.event.EventBus;
import com.welveno.http.HttpClient;

import eh.entity.mpi.TeamInfo;
import eh.entity.mpi.TeamInfoList;

import java.util.ArrayList;

public class MyPatientInnerFragment extends SysFragment {

    private CustomViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private BasePagerAdapter pagerAdapter;

    private ArrayList<Class<? extends Fragment>> pageClasses;
    /**
     * Replaced with the server list only when it is non-empty; otherwise it stays the empty list
     * created in initTabs.
     */
    private ArrayList<TeamInfo> teams;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(PatientResources.LayoutRes.ngr_patient_fragment_mypatient_group, container, false);

        // The team request starts here, during view creation, and the pager is filled only when it
        // answers.
        initTabs();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void init(Object data) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initTabs() {
        tabLayout = (SlidingTabLayout) findViewById(PatientResources.IdRes2.pagerStrip);
        viewPager = (CustomViewPager) findViewById(PatientResources.IdRes2.vp);

        teams = new ArrayList<>();
        HttpClient.getInstance().create(PatientHttpApi.class)
                .findDoctorGroupByDoctorId(String.valueOf(AppSession.doctor.doctorId))
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver<ArrayList<TeamInfo>>() {
                    @Override
                    public void onNext(ArrayList<TeamInfo> teamInfos) {
                        renderTeams(teamInfos);
                    }

                    // The parameter shadows the field of the same name; the field is assigned
                    // explicitly in the non-empty branch.
                    void renderTeams(ArrayList<TeamInfo> teams) {
                        EventBus.getDefault().postSticky(new TeamInfoList(teams));
                        pageClasses = new ArrayList<>();
                        ArrayList<String> titles = new ArrayList<>();
                        // With no teams, only the own-patients page exists and the tab strip is
                        // hidden. Example: two teams give three pages, titled "我的患者" followed by
                        // each team's name.
                        if (teams.size() == 0) {
                            pageClasses.add(MyPatientFragment.class);
                            titles.add("我的患者");
                            tabLayout.setVisibility(View.GONE);
                        } else {
                            MyPatientInnerFragment.this.teams = teams;
                            pageClasses.add(MyPatientFragment.class);
                            titles.add("我的患者");
                            for (int i = 0; i < teams.size(); i++) {
                                pageClasses.add(MyPatientForTeamFragment.class);
                                titles.add(teams.get(i).name);
                            }
                        }
                        // pageClasses and titles are parallel lists, so index i of each describes
                        // the same page.
                        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, pageClasses, titles);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                        tabLayout.setCustomTabView(PatientResources.LayoutRes.ngr_patient_sub_tab_indicator_noedge, android.R.id.text1);
                        // Passing 0 as the colour makes the selected indicator fully transparent.
                        tabLayout.setSelectedIndicatorColors(0);
                        tabLayout.setViewPager(viewPager);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request renders the same single-page layout as an empty team
                        // list.
                        renderTeams(new ArrayList<TeamInfo>());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The listener is attached synchronously, before the team response arrives, so it is
        // already in place when the pager gets its adapter.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The preference defaults to true, so the guide shows until the user confirms the
                // dialog.
                boolean isFirst = PrefsWriter.getBoolean(PrefKeys.prefsName, PrefKeys.showMyPatientGuide, true);
                if (position != 0 && isFirst) {
                    showGuideNotice();
                }
                // The index matches the "position" argument that MyPatientFragment compares
                // against before reloading.
                EventBus.getDefault().post(new RefreshFragmentEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showGuideNotice() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
        builder.setTitle("提示")
                .setMessage(getActivity().getResources().getString(PatientResources.StringRes2.mypatient_guid_notice))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing false stops the guide from appearing on later page changes;
                        // closing the dialog another way leaves the preference true.
                        PrefsWriter.put(PrefKeys.prefsName, PrefKeys.showMyPatientGuide, Boolean.valueOf(false));
                        dialog.dismiss();
                    }
                }).show();
    }

}
