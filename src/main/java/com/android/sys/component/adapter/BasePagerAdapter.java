/*
 * Builds each ViewPager page by reflection from its class, gives page i either the i-th Bundle
 * from setFragmentArguments or a Bundle holding only its position, and returns titles by index,
 * with null where none is given.
 */
package com.android.sys.component.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页一个 Fragment 类，翻到时才创建；页标题来自 titles，可为各页设置参数。
 * 所有页都保留在内存中(离屏页数为页数)。
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Class> pageClasses;
    private final List<String> titles;
    private List<Bundle> arguments;

    public BasePagerAdapter(FragmentManager fm, ViewPager viewPager, List<? extends Class> pageClasses, List<String> titles) {
        super(fm);
        this.pageClasses = pageClasses;
        this.titles = titles;
        // Example: 3 pages give a limit of 3, and an empty list still gives 1, the least a
        // ViewPager accepts.
        viewPager.setOffscreenPageLimit(Math.max(1, pageClasses.size()));
    }

    /**
     * 第 i 个参数给第 i 页。
     */
    public void setFragmentArguments(ArrayList<Bundle> arguments) {
        this.arguments = arguments;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // newInstance needs a public no-argument constructor; any failure is rethrown as an
            // IllegalStateException naming the class.
            Fragment fragment = (Fragment) pageClasses.get(position).newInstance();
            // Example: with 2 bundles and 4 pages, pages 0 and 1 get their bundles, while pages 2
            // and 3 get a Bundle holding only their position.
            if (arguments != null && position < arguments.size()) {
                fragment.setArguments(arguments.get(position));
            } else {
                // 没有给参数的页，拿到它的位置 "position"。
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
            }
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create page " + pageClasses.get(position), e);
        }
    }

    @Override
    public int getCount() {
        return pageClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
