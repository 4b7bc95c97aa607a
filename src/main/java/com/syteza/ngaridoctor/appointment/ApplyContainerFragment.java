/*
 * Shows appointment applications as a sliding tab strip over a pager of three ApplyFragment list
 * pages. initView looks up the tab strip and the pager in the container layout, then calls
 * setupPager, which needs both views to exist already. setupPager builds the pager adapter from a
 * list of page classes and a list of tab titles, selects the first page, and binds the tab strip
 * to the pager.
 */
package com.syteza.ngaridoctor.appointment;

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

public class ApplyContainerFragment extends SysFragment {

	private SlidingTabLayout tabLayout;
	private CustomViewPager viewPager;
	private BasePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes, so the fields holding the tab
		// strip, pager and adapter are kept on this same instance.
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
		return AppResources.LayoutRes.ngr_appoint_fragment_transferlist_container;
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		tabLayout = (SlidingTabLayout)findViewById(AppResources.IdRes.pagerStrip);
		viewPager = (CustomViewPager)findViewById(AppResources.IdRes.vp);
		setupPager();
	}

	private void setupPager() {
		// one list page per tab: all, waiting, visited
		ArrayList pagerList = new ArrayList<>();
		pagerList.add(ApplyFragment.class);
		pagerList.add(ApplyFragment.class);
		pagerList.add(ApplyFragment.class);

		ArrayList<String> tabList = new ArrayList<>();
		tabList.add("全部");
		tabList.add("待就诊");
		tabList.add("已就诊");

		pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, pagerList, tabList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// Each tab is drawn from the sub-tab indicator layout, with its title in the view
		// android.R.id.text1; the strip is bound only after the pager already has its adapter.
		tabLayout.setCustomTabView(AppResources.LayoutRes.ngr_appoint_sub_tab_indicator, android.R.id.text1);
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


}
