/*
 * Builds a three-tab pager in initView, with every page backed by the same AppointmentListFragment
 * class and the tabs titled all, waiting and visited. The container only fixes the order of pages
 * and titles; which list each page shows is left to the adapter and the fragment.
 */
package com.syteza.ngaridoctor.appointment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.os.Bundle;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;

/**
 * The appointments the doctor receives, in three tabs (all, waiting, visited); each page is an
 * AppointmentListFragment filtered by its position.
 */
public class ReceiveContainerFragment extends SysFragment {

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_transferlist_container;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.pagerStrip);
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.vp);
        // Pages and titles are matched by index, so both lists need the same length and order.
        ArrayList<Class> pages = new ArrayList<>();
        pages.add(AppointmentListFragment.class);
        pages.add(AppointmentListFragment.class);
        pages.add(AppointmentListFragment.class);
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add("全部");
        tabs.add("待就诊");
        tabs.add("已就诊");
        // The child fragment manager is used because these pages live inside a fragment.
        viewPager.setAdapter(new BasePagerAdapter(getChildFragmentManager(), viewPager, pages, tabs));
        tabLayout.setCustomTabView(R.layout.ngr_appoint_sub_tab_indicator, android.R.id.text1);
        // Color 0 is fully transparent, which hides the selection bar under the tabs.
        tabLayout.setSelectedIndicatorColors(0);
        // Bound last, after the adapter and the custom tab view are set, so the tabs are built
        // from the pager's titles.
        tabLayout.setViewPager(viewPager);
    }
}
