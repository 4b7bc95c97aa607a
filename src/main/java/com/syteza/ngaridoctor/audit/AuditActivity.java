/*
 * Sets up a two-page pager in onCreate, with the pending-review container first and the reviewed
 * container second, each under its matching tab title.
 */
package com.syteza.ngaridoctor.audit;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.google.SlidingTabLayout;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.audit.fragment.TransferAuditePendingContainerFragment;
import com.syteza.ngaridoctor.audit.fragment.TransferAuditedContainerFragment;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;

/**
 * Transfer review: the transfers waiting for review and those reviewed, one tab each.
 */
@Route(path = "/audit/audit")
public class AuditActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_fragment_audit_container);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_audit_transfer));
        CustomViewPager pager = (CustomViewPager) findViewById(R.id.vp);
        // Pages and titles are matched by index, so both lists need the same length and order.
        ArrayList<Class> pages = new ArrayList<>();
        pages.add(TransferAuditePendingContainerFragment.class);
        pages.add(TransferAuditedContainerFragment.class);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("待审核");
        titles.add("已审核");
        // Uses the activity's fragment manager, where the fragment-hosted ReceiveContainerFragment
        // uses its child manager.
        pager.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), pager, pages, titles));
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.pagerStrip);
        tabs.setCustomTabView(R.layout.ngr_appoint_sub_tab_indicator, android.R.id.text1);
        // Bound after the adapter so the tab titles come from it; unlike ReceiveContainerFragment,
        // the selected indicator colors keep their default.
        tabs.setViewPager(pager);
    }
}
