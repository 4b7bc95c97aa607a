/*
 * Shows the reviewed transfers as a pager with two tabs. The container layout provides the tab
 * strip and the pager. initView finds both views and then calls setupPager, which creates the
 * adapter, selects the first page and binds the strip to the pager. Both tabs are built from
 * AuditedFragment, under the titles "全部" and "医生未处理". The lifecycle overrides other than onCreate
 * and initView only call the superclass.
 */
package com.syteza.ngaridoctor.audit.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.appoint.R;

import java.util.ArrayList;

/**
 * 转诊审核-已审核
 */
public class TransferAuditedContainerFragment extends SysFragment {
    private SlidingTabLayout tabStrip;
    private CustomViewPager contentPager;
    private BasePagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, the same fragment object and its fields survive activity
        // recreation.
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
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_audit_container;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        // The casts throw if pagerStrip or vp resolve to views of other types.
        tabStrip = (SlidingTabLayout) findViewById(R.id.pagerStrip);
        contentPager = (CustomViewPager) findViewById(R.id.vp);
        setupPager();
    }

    private void setupPager() {
        // Titles and fragment classes are paired by index: title 0 goes with class 0 and title 1
        // with class 1. Adding a tab means adding to both lists.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("医生未处理");
        //如果各个Fragment需要不同的操作界面则需要将FragmentList按类型修改
        ArrayList<Class> allFragmentClass = new ArrayList<>();
        // Both pages are built from the same class, so in this method only their titles tell them
        // apart.
        allFragmentClass.add(AuditedFragment.class);
        allFragmentClass.add(AuditedFragment.class);
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), contentPager, allFragmentClass, titles);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setCurrentItem(0);
        tabStrip.setCustomTabView(R.layout.ngr_appoint_sub_tab_indicator, android.R.id.text1);
        tabStrip.setSelectedIndicatorColors(0);
        // The strip is bound last, once the adapter and the tab view layout are in place, so its
        // tabs are built from the adapter that was just set.
        tabStrip.setViewPager(contentPager);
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
