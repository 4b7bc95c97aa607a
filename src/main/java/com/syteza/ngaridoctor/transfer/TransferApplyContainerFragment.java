/*
 * Fills the applications tab of the transfer screen with its own tabbed pager of four pages, all
 * using TransferApplyFragment. initView looks up the tab layout and pager from the container
 * layout, then initPages builds the adapter through the child fragment manager and binds the tabs
 * to the pager.
 */
package com.syteza.ngaridoctor.transfer;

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
import com.syteza.ngaridoctor.res.AppResources;

import java.util.ArrayList;

public class TransferApplyContainerFragment extends SysFragment {
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the built pager fields
        // survive with it.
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
        // The views come from the layout named in getLayoutResource, so both ids must exist in
        // that layout.
        tabLayout = (SlidingTabLayout) findViewById(AppResources.IdRes2.pagerStrip);
        viewPager = (CustomViewPager) findViewById(AppResources.IdRes2.vp);
        // Must run after both views are found, since initPages uses them at once.
        initPages();
    }

    private void initPages() {

        // The same fragment class is listed four times, one entry per tab, in the order of the
        // titles below.
        ArrayList aClass = new ArrayList<>();
        aClass.add(TransferApplyFragment.class);
        aClass.add(TransferApplyFragment.class);
        aClass.add(TransferApplyFragment.class);
        aClass.add(TransferApplyFragment.class);


        // Four tab titles, added in the same order as the four class entries.
        ArrayList<String> aName = new ArrayList<>();
        aName.add("全部");
        aName.add("未处理");
        aName.add("待就诊");
        aName.add("已结束");
        // The child fragment manager is used because these pages are nested inside this fragment.
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, aClass, aName);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Each tab is drawn from a custom layout, with android.R.id.text1 as its title view.
        tabLayout.setCustomTabView(AppResources.LayoutRes.ngr_appoint_sub_tab_indicator, android.R.id.text1);
        // A colour value of 0 is fully transparent, so the selected-tab indicator does not show.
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
        return AppResources.LayoutRes.ngr_appoint_fragment_transferlist_container;
    }

}
