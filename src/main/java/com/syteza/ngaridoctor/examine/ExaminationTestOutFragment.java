/*
 * Hosts five tabs of ExamineTestFragment under the titles All, Awaiting test, Awaiting report,
 * Report issued and Finished, inside a view pager tied to a sliding tab strip. The fragment
 * instance is kept across configuration changes, and the tabs are built once the base class has
 * inflated the layout.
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

public class ExaminationTestOutFragment extends SysFragment {
    private SlidingTabLayout tabLayout;
    private CustomViewPager  viewPager;

    private BasePagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment, and the adapter it holds, across configuration changes instead of
        // rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        tabLayout = (SlidingTabLayout) findViewById(R.id.pagerStrip);
        viewPager = (CustomViewPager) findViewById(R.id.vp);

        setupPages();
    }

    private void setupPages() {
        // The class list and title list are matched by position, so both must keep the same order
        // and length.
        ArrayList fragments = new ArrayList();
        fragments.add(ExamineTestFragment.class);
        fragments.add(ExamineTestFragment.class);
        fragments.add(ExamineTestFragment.class);
        fragments.add(ExamineTestFragment.class);
        fragments.add(ExamineTestFragment.class);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("待检验");
        titles.add("待出报告");
        titles.add("已出报告");
        titles.add("已结束");

        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, fragments, titles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The custom tab layout must be set before setViewPager, which builds the tabs from the
        // adapter's titles; the indicator colour 0 is fully transparent.
        tabLayout.setCustomTabView(R.layout.ngr_examine_sub_tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(0);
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
