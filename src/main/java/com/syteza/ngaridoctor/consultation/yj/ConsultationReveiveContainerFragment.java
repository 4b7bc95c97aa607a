/*
 * Shows three tabbed pages of ConsultationReceiveFragment in a swipeable pager, with tab titles
 * taken from string resources. initView finds the tab strip and the pager in the inflated layout
 * and then calls setupViewPager. setupViewPager gives the pager an adapter built from matching
 * lists of page classes and titles, then attaches the tab strip to the pager. The fragment is
 * retained across configuration changes, so the same instance and its fields outlive a recreated
 * activity.
 */
package com.syteza.ngaridoctor.consultation.yj;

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

public class ConsultationReveiveContainerFragment extends SysFragment {
    // 标题页签
    private SlidingTabLayout tabStrip;
    // 滑动View
    private CustomViewPager viewPager;
    // 适配器
    private BasePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, and so its pager fields, when the
        // host activity is recreated, for example on rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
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
    public void initView(LayoutInflater inflate, ViewGroup group, Bundle savedInstanceState) {
        super.initView(inflate,group,savedInstanceState);
        // Both views come from the layout returned by getLayoutResource, so they exist only after
        // super.initView has run.
        tabStrip = (SlidingTabLayout) findViewById(AppResources.id.pagerStrip);
        viewPager = (CustomViewPager) findViewById(AppResources.id.vp);
        setupViewPager();
    }

    /**
     * The pager must have its adapter before the tab strip is attached, because SlidingTabLayout
     * builds its tabs from the pager's adapter in setViewPager.
     */
    private void setupViewPager() {

        // The same page class appears three times. Its entries match titleList by index: index 0
        // is all, 1 is unprocessed and 2 is completed.
        ArrayList fragmentTypes = new ArrayList<>();
        fragmentTypes.add(ConsultationReceiveFragment.class);
        fragmentTypes.add(ConsultationReceiveFragment.class);
        fragmentTypes.add(ConsultationReceiveFragment.class);

        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add(getText(AppResources.string.ngr_consult_consultation_quanbu).toString());
        titleList.add(getText(AppResources.string.ngr_consult_consultation_weichuli).toString());
        titleList.add(getText(AppResources.string.ngr_consult_consultation_yiwancheng).toString());
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, fragmentTypes, titleList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setCustomTabView(AppResources.layout.ngr_consult_sub_tab_indicator, android.R.id.text1);
        // Colour 0 is a fully transparent ARGB value, so the underline under the selected tab is
        // not visible.
        tabStrip.setSelectedIndicatorColors(0);
        tabStrip.setViewPager(viewPager);
    }

}
