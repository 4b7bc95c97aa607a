/*
 * Hosts a sliding tab strip over a view pager with four tabs, each an instance of the class
 * returned by listFragment(), titled in order from four string resources. The pager adapter is
 * built on the child fragment manager, and the tab strip is bound to the pager once the adapter is
 * set. setRetainInstance keeps this fragment instance across configuration changes.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.content.Context;
import android.graphics.Color;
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

public class ConsultationApplyContainerFragment extends SysFragment{
	private SlidingTabLayout tabLayout;
	private CustomViewPager viewPager;
	private BasePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		tabLayout = (SlidingTabLayout) findViewById(AppResources.id.pagerStrip);
		viewPager = (CustomViewPager) findViewById(AppResources.id.vp);
		setupViewPager();
	}

	/** The list each tab shows (the other package's container shows its own). */
	protected Class<?> listFragment() {
		return ConsultationApplyFragment.class;
	}

	private void setupViewPager() {
		// Four copies of the same class pair by position with the four titles below, so the two
		// lists must stay the same length and in the same order.
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		classes.add(listFragment());
		classes.add(listFragment());
		classes.add(listFragment());
		classes.add(listFragment());

		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getText(AppResources.string.ngr_consult_consultation_quanbu).toString());
		titles.add(getText(AppResources.string.ngr_consult_consultation_weichuli).toString());
		titles.add(getText(AppResources.string.ngr_consult_consultation_huizhenzhong).toString());
		titles.add(getText(AppResources.string.ngr_consult_consultation_yiwancheng).toString());

		pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, classes, titles);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setCurrentItem(0);

		// Tab titles are drawn into android.R.id.text1 of the custom layout. The transparent
		// indicator colour hides the selection bar, and setViewPager comes last so the strip reads
		// the adapter's titles.
		tabLayout.setCustomTabView(AppResources.layout.ngr_consult_sub_tab_indicator, android.R.id.text1);
		tabLayout.setSelectedIndicatorColors(Color.TRANSPARENT);
		tabLayout.setViewPager(viewPager);

	}

}
