/*
 * Hosts a tabbed ViewPager whose pages depend on the position argument: 0 gives four
 * ContentInquireFragment tabs, 1 four ContentFuzhenFragment tabs and 2 three
 * ContentNetClinicFragment tabs, each tab repeating the same fragment class under its own title.
 * The layout comes from getLayoutResource, and the pager is wired in initView once the views are
 * found. position is static, so the value set by the most recent setup is what every reader sees.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;

import java.util.ArrayList;

public class ContainerFragment extends SysFragment {

    private BasePagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Shared across all instances and overwritten by each setupPages call.
     */
    public static int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_inquire_fragment_container;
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
    public void initView(final LayoutInflater inflater, final ViewGroup container,
                         final Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        tabLayout = (SlidingTabLayout) findViewById(R.id.pagerStrip);
        viewPager = (CustomViewPager) findViewById(R.id.vp);
        setupPages();
    }

    private void setupPages() {
        // A missing argument defaults to 0; a value other than 0, 1 or 2 leaves both lists empty
        // and the pager without pages.
        position = getArguments().getInt("position", 0);
        ArrayList pages = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<String>();
        int mPageCount = 0;

        if (position == 0) {
            mPageCount = 4;
            titles.add("全部");
            titles.add("待接收");
            titles.add("处理中");
            titles.add("已结束");
        } else if (position == 1) {//复诊
            mPageCount = 4;
            titles.add("全部");
            titles.add("待接收");
            titles.add("处理中");
            titles.add("已结束");
        } else if (position == 2) {//线上诊疗
            mPageCount = 3;
            titles.add("全部");
            titles.add("未完成");
            titles.add("已结束");
        }
        // Adds the class once per tab so pages and titles have equal length, e.g. position 2 gives
        // three ContentNetClinicFragment entries for 全部, 未完成 and 已结束.
        for (int i = 0; i < mPageCount; i++) {
            switch (position) {
                case 0:
                    pages.add(ContentInquireFragment.class);
                    break;
                case 1:
                    pages.add(ContentFuzhenFragment.class);
                    break;
                case 2:
                    pages.add(ContentNetClinicFragment.class);
                    break;
                default:
                    break;
            }
        }
        pagerAdapter = new BasePagerAdapter(this.getChildFragmentManager(), viewPager, pages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setCustomTabView(R.layout.ngr_inquire_netclicnic_sub_tab_indicator, android.R.id.text1);
        // Colour value 0, which as ARGB is fully transparent.
        tabLayout.setSelectedIndicatorColors(0);
        // Called last, after the adapter is set and the custom tab view and colours are
        // configured.
        tabLayout.setViewPager(viewPager);

    }


}
