/*
 * Hosts two pages of examination records, titled 检查 and 检验 and backed by
 * ExaminationCheckOutFragment and ExaminationTestOutFragment, under a collapsing app bar with a
 * configurable top bar. onCreate stops unless the login check passes, then sets up the pager and
 * tabs, the help icon, the app-bar listener and the popup menu in that order. Top-bar taps arrive
 * in handle, which closes the screen, opens the help page or toggles the popup menu; popup entry
 * taps arrive in onClick and open a hospital-selection screen for the chosen kind. The app-bar
 * listener tracks the bar's state and, on each change, switches the status bar style and posts a
 * Boolean over EventBus.
 */
package com.syteza.ngaridoctor.examine;

import com.syteza.ngaridoctor.nnzhys.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.popup.MorePopWindow;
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

/**
 * Registered with ARouter under this path so the screen can be opened by route rather than by
 * class.
 */
@Route(path = "/examine/main")
public class ExamineRecordActivity extends SysFragmentActivity {

    /**
     * The three app-bar states the offset listener tells apart.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    private MorePopWindow popupMenu;
    private AppBarLayout appBarLayout;
    /**
     * Last state seen by the offset listener, so the status bar and the Boolean event are updated
     * only when the state changes, not on every scroll step; null until the first callback.
     */
    private CollapsingToolbarLayoutState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login check fails nothing is inflated or set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentView(R.layout.ngr_examine_activity_check_record);
        // mFragmentTopBar must be found before addHelpIcon and setupAppBarListener, which both use
        // it.
        mFragmentTopBar = getSupportFragmentManager().findFragmentById(R.id.topbar_fragment);
        setupViewPager();
        addHelpIcon();
        setupAppBarListener();
        setupPopupMenu();
    }

    /**
     * 设置帮助图标
     */
    private void addHelpIcon() {
        ImageView questionIv = new ImageView(this);
        questionIv.setImageResource(R.drawable.ngr_entrysource_question_white);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DensityUtils.dp2px(5.0F), 0, 0, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.title);
        questionIv.setLayoutParams(lp);
        // The icon is attached to the top bar only when AppKey.isZlys() is false, though its click
        // listener is set either way.
        if (!AppKey.isZlys()) {
            TopbarFragment topbarFragment = (TopbarFragment) mFragmentTopBar;
            ((RelativeLayout) topbarFragment.container).addView(questionIv);
        }
        questionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same help page that tapping the title opens in handle.
                FunctionWebActivity.launch(getActivity(), "https://api.clinic.example/base/upload/6326175", "检验检查服务功能说明", MainIndex.INDEX_EXAMINATION);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object getInstanceParam(Object object) {
        // The TopbarFragment gets its layout, back and add icons and the title 检验检查; any other
        // requester gets null.
        if (object.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setRightId(R.drawable.ngr_entrysource_addblack);
            param.setText("检验检查");
            return param;
        }
        return null;
    }

    @Override
    public void handle(View view, Object object) {
        // Receives top-bar taps: left closes the screen, title opens the help page, right toggles
        // the popup menu.
        if (view == null) {
            return;
        }
        int ctrlId = view.getId();
        if (ctrlId == R.id.left) {
            super.finish();
        } else if (ctrlId == R.id.title) {
            FunctionWebActivity.launch(this, "https://api.clinic.example/base/upload/6326175", "检验检查服务功能说明", MainIndex.INDEX_EXAMINATION);
        } else if (ctrlId == R.id.right) {
            // A showing menu is dismissed; otherwise it opens anchored to the tapped right icon.
            if (popupMenu == null || popupMenu.isShowing()) popupMenu.dismiss();
            else popupMenu.showPopupWindow(view);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    private void setupTabStrip() {

        // Tab text is secondary-colored and turns blue when selected; there is no divider, and the
        // indicator is blue with its width offset by space_130.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);

        //设置Tab 标题文字的颜色
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.textsize_30)));
        //设置Tab底部线的高度
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_2));

        //设置Tab Indicator的高度
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));

        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));

        tabStrip.setUnderlineColor(getResources().getColor(R.color.horizontalDivider));
        tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(R.dimen.space_130));
        // Tabs share the strip's width instead of keeping their natural widths.
        tabStrip.setShouldExpand(true);
        tabStrip.setRightDrawableResId(-1);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupViewPager() {
        // setupTabStrip must run first so tabStrip exists when it is bound to the pager at the end
        // of this method.
        setupTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Fragment classes, not instances, are passed; the titles list is paired with them by
        // index, so both lists must keep the same order and length.
        ArrayList fragments = new ArrayList<>();
        fragments.add(ExaminationCheckOutFragment.class);
        fragments.add(ExaminationTestOutFragment.class);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("检查");
        titles.add("检验");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);

    }

    private void setupPopupMenu() {
        // The menu has two entries sharing mNoDoubleClickListener; onClick below matches their
        // ids.
        View contentView = LayoutInflater.from(this).inflate(R.layout.ngr_examine_view_pop_select, null, false);
        popupMenu = new MorePopWindow(this, contentView);
        popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.update();

        contentView.findViewById(R.id.tv_jiancha).setOnClickListener(mNoDoubleClickListener);
        contentView.findViewById(R.id.tv_jianyan).setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int ctrlId = v.getId();
        // After the superclass handling, the examination entry or the test entry opens its
        // hospital-selection screen with no preset values and then closes the menu.
        if (ctrlId == R.id.tv_jiancha) {
            SelectHospistalExaminationActivity.start(this, null, null);
            popupMenu.dismiss();
        } else if (ctrlId == R.id.tv_jianyan) {
            SelectHospistalExaminationTestActivity.start(this, null, null);
            popupMenu.dismiss();
        }
    }

    private void setupAppBarListener() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offsets are 0 when fully expanded and grow negative as the bar scrolls up; e.g.
                // with a total range of 200, -200 counts as collapsed and -80 as in-between.
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;//修改状态标记为展开
                        StatusBarUtils.setStatusBarDarkMode(ExamineRecordActivity.this, false);
                        // Posting true lets subscribers such as ExamineCheckFragment turn
                        // pull-to-refresh back on once the bar is fully open.
                        EventBus.getDefault().post(new Boolean(true));
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        state = CollapsingToolbarLayoutState.COLLAPSED;//修改状态标记为折叠
                        StatusBarUtils.setStatusBarDarkMode(ExamineRecordActivity.this, true);
                        EventBus.getDefault().post(new Boolean(false));
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间
                        // In-between uses the same dark status bar and the same false event as
                        // collapsed, so pull-to-refresh stays off until the bar is fully expanded.
                        StatusBarUtils.setStatusBarDarkMode(ExamineRecordActivity.this, true);
                        EventBus.getDefault().post(new Boolean(false));
                    }
                }
            }
        });
        // Only done when the top-bar fragment was found in onCreate.
        if (mFragmentTopBar != null) {
            ViewUtils2.fitStatusBar(mFragmentTopBar.getView());
        }
    }
}
