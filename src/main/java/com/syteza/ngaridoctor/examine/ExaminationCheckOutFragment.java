/*
 * Shows examination records under five tabs titled by status: all, awaiting check, awaiting
 * report, report issued, and ended. Every tab is backed by ExamineCheckFragment. The tab strip and
 * the pager are linked through a BasePagerAdapter that receives the fragment classes and the
 * titles as parallel lists.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;

import java.util.ArrayList;

public class ExaminationCheckOutFragment extends SysFragment {

    private SlidingTabLayout tabLayout;

    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object across configuration changes instead
        // of recreating it.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        // Both views come from the layout returned by getLayoutResource, and setupTabs must run
        // after they are found.
        tabLayout = (SlidingTabLayout) findViewById(R.id.pagerStrip);

        viewPager = (CustomViewPager) findViewById(R.id.vp);
        setupTabs();
    }


    // 填充子模块内容，包括tab栏和对应的fragment
    private void setupTabs() {
        // The same fragment class is listed five times, once per title, so index i in this list
        // pairs with title i below.
        ArrayList list = new ArrayList<>();
        list.add(ExamineCheckFragment.class);
        list.add(ExamineCheckFragment.class);
        list.add(ExamineCheckFragment.class);
        list.add(ExamineCheckFragment.class);
        list.add(ExamineCheckFragment.class);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("待检查");
        titles.add("待出报告");
        titles.add("已出报告");
        titles.add("已结束");
        // Child fragment manager, because the tab pages are nested inside this fragment.
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(),
                viewPager, list, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setCustomTabView(R.layout.ngr_examine_sub_tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(0);
        // Linked last, after the adapter and the custom tab layout are set, so the strip builds
        // its tabs from the adapter's titles.
        tabLayout.setViewPager(viewPager);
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

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutResource() {

        return R.layout.ngr_examine_fragment_all_check_record;

    }
}
