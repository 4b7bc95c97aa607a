/*
 * Builds a ViewPager of Fragments from a list of titles and links it to either a TabLayout or a
 * TabSelector. Titles are copied at construction. Each page's Fragment is created on demand
 * through onInstanceFragment and cached by title, so obtainFragment returns null for a page the
 * adapter has not yet asked for. Tab selection first goes to onTabSelect, and the pager only moves
 * when that hook returns false.
 */
package com.tortalix.common.base;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortalix.common.widget.tab.TabSelectListener;
import com.tortalix.common.widget.tab.TabSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快捷使用Fragment组成的分页标签
 */
public abstract class FragmentPagerHelper {
    
    /**
     * Keys are page titles. Entries are added by the adapter's getItem and never removed here.
     */
    private Map<String, Fragment> fragmentCache;
    private List<String>          titles;
    private ViewPager             viewPager;
    
    public FragmentPagerHelper(@NonNull List<String> titleList) {
        fragmentCache = new HashMap<>();
        titles = new ArrayList<>();
        // Copies the list, so later changes to the caller's list do not change the pages or tabs.
        titles.addAll(titleList);
    }
    
    public FragmentPagerHelper(@NonNull String[] titles) {
        fragmentCache = new HashMap<>();
        this.titles = new ArrayList<>();
        this.titles.addAll(Arrays.asList(titles));
    }
    
    /**
     * 等于设置ViewPager的Adapter、TabLayout的Tabs和ViewPager与TabLayout的绑定响应
     */
    public void setupWith(BaseActivity activity, ViewPager v_view_pager, TabLayout v_tab_layout) {
        viewPager = v_view_pager;
        // Uses the activity's support FragmentManager, so the page fragments are added to the
        // activity itself.
        viewPager.setAdapter(new HelperPagerAdapter(activity.getSupportFragmentManager()));
        // Clears existing tabs so that calling setupWith again does not duplicate them.
        v_tab_layout.removeAllTabs();
        for (String title : titles) {
            v_tab_layout.addTab(v_tab_layout.newTab().setText(title));
        }
        // A swipe selects the page's tab only while pages and tabs match one to one; a subclass
        // that changes the page count maps them itself.
        if (getFragmentCount() == titles.size()) {
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(v_tab_layout));
        }
        v_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Returning true from onTabSelect leaves the pager on its current page. Returning
                // false, the default, moves it to the tab's position.
                if (!onTabSelect(tab.getPosition())) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }
    
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
    
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }
    
    /**
     * 等于设置ViewPager的Adapter、TabSelector的Titles和ViewPager与TabSelector的绑定响应
     */
    public void setupWith(BaseActivity activity, ViewPager v_view_pager, TabSelector v_tab_selector) {
        viewPager = v_view_pager;
        viewPager.setAdapter(new HelperPagerAdapter(activity.getSupportFragmentManager()));
        // The selector receives the copied title list. No pager-to-selector listener is added
        // here, so a swipe does not update the selector through this method.
        v_tab_selector.setTitleList(titles);
        // 切换Tab时ViewPager同步切换
        v_tab_selector.setTabSelectListener(new TabSelectListener() {
            @Override
            public void tabSelected(int tabIndex) {
                if (!onTabSelect(tabIndex)) {
                    viewPager.setCurrentItem(tabIndex);
                }
            }
        });
    }
    
    /**
     * 获取Fragment的总数
     */
    public int getFragmentCount() {
        // A subclass may override this to change the page count. The adapter's getCount uses this
        // value while getItem still indexes titles, so every position below the count needs a
        // matching title.
        return titles.size();
    }
    
    /**
     * 创建Fragment对象
     * 创建的Fragment对象会被缓存，可通过 obtainFragment 获取该对象
     */
    @NonNull
    public abstract Fragment onInstanceFragment(int index);
    
    /**
     * Tab标签被选中, 返回值表示是否由调用者来设置ViewPager当前显示内容
     */
    public boolean onTabSelect(int position) {
        return false;
    }
    
    /**
     * 获取缓存的Fragment对象
     */
    public Fragment obtainFragment(int index) {
        // Throws IndexOutOfBoundsException for an index outside the title list. Returns null when
        // that page's Fragment has not been created yet.
        return obtainFragment(titles.get(index));
    }
    
    /**
     * 获取缓存的Fragment对象
     */
    public Fragment obtainFragment(String title) {
        return fragmentCache.get(title);
    }
    
    final class HelperPagerAdapter extends FragmentPagerAdapter {
        
        HelperPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
            // for the position. Because the cache is never cleared, onInstanceFragment runs at
            // most once per title here.
            String title = titles.get(position);
            Fragment fragment = fragmentCache.get(title);
            if (null == fragment) {
                fragment = onInstanceFragment(position);
                fragmentCache.put(title, fragment);
            }
            return fragment;
        }
        
        @Override
        public int getCount() {
            return getFragmentCount();
        }
    }
}
