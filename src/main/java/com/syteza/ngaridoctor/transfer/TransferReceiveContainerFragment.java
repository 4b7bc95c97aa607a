/*
 * Hosts four transfer list pages in a view pager with a sliding tab strip, one tab per list
 * filter. initView finds the pager and the strip, then initPager builds the pages, the adapter and
 * the tabs. The static selectedPage records the page each time the user switches.
 */
package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.nnzhys.R;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;

public class TransferReceiveContainerFragment extends SysFragment {


    private SlidingTabLayout tabLayout;

    private CustomViewPager viewPager;
    /**
     * Static, so every instance shares it; it starts at 0 and holds the last page reported by
     * onPageSelected.
     */
    public static int selectedPage;
    private BasePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across activity recreation.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResource() {
        return AppResources.LayoutRes.ngr_appoint_fragment_transferlist_container;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        tabLayout = (SlidingTabLayout) findViewById(AppResources.IdRes2.pagerStrip);

        viewPager = (CustomViewPager) findViewById(AppResources.IdRes2.vp);
        initPager();
    }

    private void initPager() {
        ArrayList<Class> fragments = new ArrayList<>();

        // The same class fills all four pages; entries pair with titles by index, so both lists
        // must stay in the same order.
        fragments.add(TransferListFragment.class);
        fragments.add(TransferListFragment.class);
        fragments.add(TransferListFragment.class);
        fragments.add(TransferListFragment.class);

        ArrayList<String> titles = new ArrayList<>();
        // Titles for pages 0 to 3: all, unprocessed, awaiting visit and finished.
        titles.add("全部");
        titles.add("未处理");
        titles.add("待就诊");
        titles.add("已结束");


        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new BasePagerAdapter(this.getChildFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float offset, int arg2) {

            }
        });

        viewPager.setCurrentItem(0);
        // Tabs use a custom indicator layout with the title in android.R.id.text1, and a
        // transparent indicator color hides the sliding underline; setViewPager is called after
        // this styling.
        tabLayout.setCustomTabView(AppResources.LayoutRes.ngr_appoint_sub_tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(Color.TRANSPARENT);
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


}
