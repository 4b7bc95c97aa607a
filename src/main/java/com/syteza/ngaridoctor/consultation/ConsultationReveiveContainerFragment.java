/*
 * Shows three tabbed pages that are all instances of ConsultationReceiveFragment, each labelled by
 * its own string resource. initView looks up the tab strip and the view pager in the inflated
 * layout, then setupTabs builds a BasePagerAdapter from parallel lists of page classes and titles,
 * opens the first page and binds the tab strip to the pager.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;

/**
 * 描   述: 会诊管理容器Fragment
 */
public class ConsultationReveiveContainerFragment extends SysFragment {

    /**
     * Both views are assigned only in initView, so setupTabs must run after those two lookups or
     * it will dereference null.
     */
    private CustomViewPager viewPager;
    private SlidingTabLayout tabStrip;

    private BasePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保留Fragment实例，避免重新创建
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResource() {
        return AppResources.layout.ngr_consult_fragment_consultlist_container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        tabStrip = (SlidingTabLayout) findViewById(AppResources.id.pagerStrip);
        viewPager = (CustomViewPager) findViewById(AppResources.id.vp);
        setupTabs();
    }

    private void setupTabs() {
        // The class list and the title list are parallel: entry i of each describes page i, so
        // both must keep the same length and order (the second class entry is shown under the
        // second title).
        ArrayList<Class> clazzlist = new ArrayList<>();
        clazzlist.add(ConsultationReceiveFragment.class);
        clazzlist.add(ConsultationReceiveFragment.class);
        clazzlist.add(ConsultationReceiveFragment.class);

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getText(AppResources.string.ngr_consult_consultation_quanbu).toString());
        titleList.add(getText(AppResources.string.ngr_consult_consultation_weichuli).toString());
        titleList.add(getText(AppResources.string.ngr_consult_consultation_yiwancheng).toString());

        // The child fragment manager nests the page fragments inside this fragment's lifecycle
        // rather than the activity's.
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, clazzlist,
                titleList);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // The tab strip is bound last, after the pager already has its adapter, so it can build
        // one tab per page, putting each title into android.R.id.text1 of the custom layout.
        tabStrip.setCustomTabView(AppResources.layout.ngr_consult_sub_tab_indicator, android.R.id.text1);
        tabStrip.setSelectedIndicatorColors(0);
        tabStrip.setViewPager(viewPager);
    }

}
