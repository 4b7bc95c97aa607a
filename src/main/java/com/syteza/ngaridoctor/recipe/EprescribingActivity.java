/*
 * Hosts the electronic prescribing screen: a top bar fragment, a collapsing app bar and a tab
 * strip over a pager with one history page. getInstanceParam supplies the top bar's layout, icons
 * and title, and handle() routes its clicks: left finishes, right opens AddRecipeActivity, title
 * opens a help web page. onCreate stops before building anything when checkLogin fails; otherwise
 * initViewPager sets up the app bar listener, then the tab strip, then the pager. onResume adds a
 * question icon to the title unless AppKey.isZlys() holds.
 */
package com.syteza.ngaridoctor.recipe;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StatusBarUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.utils.ViewUtils2;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@Route(path = "/recipe/eprescribing")
public class EprescribingActivity extends SysFragmentActivity {
    private AppBarLayout appBarLayout;

    /**
     * Static, so whatever value is set before launch applies to every instance and is read once in
     * initViewPager.
     */
    public static int initialTab = 0;
    BasePagerAdapter pagerAdapter;
    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;

    /**
     * Declared but not read or written in the code shown.
     */
    private boolean scrollEnabled = false;

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Starts null, so the first offset callback always counts as a change and posts an event.
     */
    private CollapsingToolbarLayoutState collapseState;

    private InternalClickListener clickListener = new InternalClickListener() {
        @Override
        public void onClickInternal(View view) {
            AddRecipeActivity.openAddRecipe(EprescribingActivity.this, false);
        }
    };

    @Override
    public Object getInstanceParam(Object target) {
        TopbarFragment.TopbarParam topbarParam = null;
        // Compares exact classes, so only a TopbarFragment itself gets a parameter; any other
        // target receives null.
        if (target.getClass() == TopbarFragment.class) {
            topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParam.setRightId(R.drawable.ngr_entrysource_addblack);
            topbarParam.setText("电子处方");
        }
        return topbarParam;
    }

    @Override
    public void handle(View v, final Object param) {
        if (v != null) {
            if (v.getId() == R.id.left) {
                super.finish();
            } else if (v.getId() == R.id.right) {
                clickListener.onClickInternal(v);
            } else if (v.getId() == R.id.title) {
                FunctionWebActivity.launch(this, "https://help.example/upload/6326149", "电子处方使用帮助", MainIndex.INDEX_ELECTRONIC);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() is called for the back key, and the event is still passed to the superclass
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_recipe_activity_transfer_main, R.id.topbar_fragment, -1);
        // When checkLogin returns false the method returns early, so initViewPager never runs for
        // that instance.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        initViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppKey.isZlys()) {
            // Looks up the title inside the top bar fragment's view, so that fragment must already
            // have a view by the time onResume runs.
            TextView textView = (TextView) getSupportFragmentManager().findFragmentById(R.id.topbar_fragment).getView().findViewById(R.id.title);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ngr_recipe_question);
            // setCompoundDrawables draws using the drawable's own bounds, so without setting them
            // to the intrinsic size the icon would have zero size and not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawablePadding(10);
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void initAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Offset 0 means fully expanded and an offset at or past the total scroll range
                // means fully collapsed; anything in between is intermediate. With a range of 300,
                // i = -150 is intermediate and i = -300 is collapsed.
                if (i == 0) {
                    // The state check makes the status bar change and the EventBus post happen
                    // only on a transition, not on every scroll step.
                    if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {
                        collapseState = CollapsingToolbarLayoutState.EXPANDED;
                        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
                        // true is posted only when the bar is expanded; both other states post
                        // false.
                        EventBus.getDefault().post(new Boolean(true));
                    }
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {
                        collapseState = CollapsingToolbarLayoutState.COLLAPSED;
                        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
                        EventBus.getDefault().post(new Boolean(false));
                    }
                } else {
                    if (collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;
                        StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
                        EventBus.getDefault().post(new Boolean(false));
                    }
                }
            }
        });

        if (mFragmentTopBar != null) {
            ViewUtils2.fitStatusBar(mFragmentTopBar.getView());
        }
    }

    private void initViewPager() {
        // The app bar and tab strip are set up first because the end of this method binds tabStrip
        // to viewPager.
        initAppBar();
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        // Raw lists pair fragment classes with titles by index, so both lists must stay the same
        // length; there is one page now.
        ArrayList views = new ArrayList();
        views.add(HistoricalPrescribingFragment.class);

        ArrayList titles = new ArrayList();

        titles.add(getString(R.string.ngr_recipe_aprescribing_historyEP));
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, views, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialTab);
        // Bound last, after the adapter is set, so the tab strip has the adapter's pages and
        // titles to build tabs from.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(this.getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(this.getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(this.getResources().getDimensionPixelOffset(
                R.dimen.space_40));
        tabStrip.setTextSize(DensityUtils.px2sp(this
                .getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(this.getResources()
                .getDimensionPixelOffset(R.dimen.space_1));
        // A color value of 0 is fully transparent, so no dividers are drawn between tabs.
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(this.getResources()
                .getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorWidthOffset(this
                .getResources()
                .getDimensionPixelOffset(R.dimen.space_130));
        // The second setIndicatorColor call replaces this one, so the indicator ends up blue.
        tabStrip.setIndicatorColor(this.getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.divider_list));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }

}
