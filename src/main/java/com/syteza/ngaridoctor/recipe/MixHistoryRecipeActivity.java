/*
 * Shows a patient's prescription history as two swipeable tabs, online and offline prescriptions,
 * under the title 历史处方. start puts the patient into the "mPatient" extra. onCreate sets the
 * layout, then setupViewPager styles the tab strip, builds the pager adapter from the page classes
 * and titles, and finally binds the strip to the pager.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DensityUtils;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * @description：整合历史处方
 */
public class MixHistoryRecipeActivity extends SysFragmentActivity{
    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    public static void start(Context context, Patient patient){
        Intent intent=new Intent(context,MixHistoryRecipeActivity.class);
        intent.putExtra("mPatient",patient);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_mix_recipe);
        mHintView.getActionBar().setTitle("历史处方");
        setupViewPager();
    }
    private void setupViewPager() {
        setupTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The page classes and the titles are matched by index: the first tab, 线上处方, shows
        // HistoryRecipeFragment, and the second, 线下处方, shows HistoryRecipeNewActivity.
        ArrayList<Class> pageClassList = new ArrayList<Class>();
        pageClassList.add(HistoryRecipeFragment.class);
        pageClassList.add(HistoryRecipeNewActivity.class);
        ArrayList<String> titles=new ArrayList<>();
        titles.add("线上处方");
        titles.add("线下处方");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, pageClassList, titles);
        viewPager.setAdapter(pagerAdapter);
        // The online tab is selected when the page opens.
        viewPager.setCurrentItem(0);
        // The strip is bound only after the pager has its adapter, so it attaches to a pager that
        // already holds both pages.
        tabStrip.setViewPager(viewPager);
    }
    private void setupTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        // Tabs keep their original letter case, use the secondary text colour when idle and blue
        // when selected, and stretch across the strip's full width (setShouldExpand).
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        //设置字体颜色
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        //设置下划线高度和分隔线颜色
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        // A colour int of 0 is fully transparent in Android's ARGB format, so no dividers are
        // visible between tabs.
        tabStrip.setDividerColor(0);
        //设置指示框高度 宽度处理
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(R.dimen.space_130));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.divider_list));
        tabStrip.setShouldExpand(true);
    }
}
