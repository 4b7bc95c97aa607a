/*
 * Hosts a tabbed pager of service-pack order audit lists. start opens it from any Context, and
 * onCreate checks login, sets the title and builds the pager. Three tabs each use
 * OrderAuditListFragment, paired by position with three titles. The sliding tab strip is bound to
 * the pager last.
 */
package com.syteza.ngaridoctor.servicepack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.servicepack.fragment.OrderAuditListFragment;

import java.util.ArrayList;

/**
 * 审核订单列表
 */

public class ServicepackOrderAuditListActivity extends SysFragmentActivity {
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;

    /**
     * Starts the activity with a plain intent carrying no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ServicepackOrderAuditListActivity.class);
        context.startActivity(intent);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_servicepack_order_audit_list);
        // When the login check fails, the title and pager are never set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        this.mHintView.getActionBar().setTitle("服务包审核订单");

        setupViews();
    }

    private void setupViews() {
        tabLayout = (SlidingTabLayout) findViewById(AppResources.IdRes2.pagerStrip);
        viewPager = (CustomViewPager) findViewById(AppResources.IdRes2.vp);
        //设置Paper
        ArrayList fgclazzs = new ArrayList<>();
        fgclazzs.add(OrderAuditListFragment.class);
        fgclazzs.add(OrderAuditListFragment.class);
        fgclazzs.add(OrderAuditListFragment.class);
        ArrayList<String> tabList = new ArrayList<String>();
        tabList.add("全部");
        tabList.add("待审核");
        tabList.add("已审核");
        // The adapter receives the fragment manager, the pager, the classes and the titles
        // together.
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fgclazzs, tabList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Opens on the first tab.
        viewPager.setCurrentItem(0);
        // The custom tab layout and the transparent indicator are set before setViewPager, which
        // builds the tabs from the pager's adapter.
        tabLayout.setCustomTabView(AppResources.LayoutRes.ngr_appoint_sub_tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(Color.TRANSPARENT);
        tabLayout.setViewPager(viewPager);
    }
}
