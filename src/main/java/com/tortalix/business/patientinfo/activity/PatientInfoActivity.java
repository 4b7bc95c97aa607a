/*
 * Shows one patient's records as tabs over a pager. initData reads the patient id and starting tab
 * from the intent and requests the patient summary; only when that request succeeds are the pager
 * built, the title set and the starting tab selected. Every page and the overview read the patient
 * through one shared provider, which returns a placeholder until the summary arrives. The nursing
 * tab opens a separate activity instead of a page, so tab and pager indexes differ after it, and
 * results from that activity and from the notes flow come back through onActivityResult.
 */
package com.tortalix.business.patientinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tortalix.business.patientinfo.PatientInfoProvider;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.activity.basic.FragmentBasicInfo;
import com.tortalix.business.patientinfo.activity.emr.FragmentEMR;
import com.tortalix.business.patientinfo.activity.emr.FragmentEMR_Third;
import com.tortalix.business.patientinfo.activity.lis.FragmentLIS;
import com.tortalix.business.patientinfo.activity.nis.WebNISActivity;
import com.tortalix.business.patientinfo.activity.notes.FragmentNotes;
import com.tortalix.business.patientinfo.activity.order.FragmentOrder;
import com.tortalix.business.patientinfo.activity.ris.FragmentRIS;
import com.tortalix.business.patientinfo.widget.overview.PatientInfoOverView;
import com.tortalix.business.patientinfo.widget.overview.graph.SignGraphHelper;
import com.tortalix.common.base.BaseActivity;
import com.tortalix.common.base.FragmentPagerHelper;
import com.tortalix.common.base.IntentDataException;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.util.WaterMarkHelper;
import com.tortalix.common.doctor.variant.VariantManager;
import com.tortalix.common.widget.LoadFailHintView;
import com.tortalix.common.widget.TitleBar;
import com.tortalix.common.widget.WaterMarkView;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.SYSConfig;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;

@Route(path = "/patientinfo/activity/PatientInfoActivity")
public class PatientInfoActivity extends BaseActivity {

    // fragment对应的tab栏
    private static final String[] NGARI_TAB_TITLES = new String[]{
            "患者", "病历", "医嘱", "检查", "检验", "护理"
    };		// ngari 下
    /**
     * Both title sets put nursing at index 5; this set adds notes as a seventh tab (index 6),
     * which pager page 5 shows.
     */
    private static final String[] FULL_TAB_TITLES = new String[]{
            "患者",  "病历", "医嘱", "检查", "检验", "护理", "便签"
    };		// 其他版本

    private TitleBar titleBar;
    private TabLayout tabLayout;
    private LoadFailHintView loadFailView;
    private PatientInfoOverView overView;

    /**
     * Tab index from the intent extra tabIndex, default 1; it is selected only after the summary
     * loads.
     */
    private int initialTab;
    /**
     * Starts false and is flipped by the title bar's right button, which exists only outside the
     * ngari variant.
     */
    private boolean overViewVisible;
    String patientId;
    /**
     * Read from the intent only when the starting tab is 2, and passed to the orders page as
     * showLongOrder; otherwise it stays false.
     */
    boolean longOrder;
    ViewPager viewPager;

    private PatientInfo patientInfo;
    private FragmentPagerHelper pagerHelper;
    PatientInfoProvider patientInfoProvider = new PatientInfoProvider() {
        @Override
        @NonNull
        public final PatientInfo getPatientInfo() {
            // Until the summary request succeeds this returns the placeholder from
            // newUnableInstance, so callers never receive null; afterwards it returns the loaded
            // object.
            if (patientInfo == null) {
                return PatientInfo.newUnableInstance();
            }
            return patientInfo;
        }
    };

    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        // Called before the content view is set, ahead of any view inflation for this layout.
        SignGraphHelper.initDimens(this);
    }

    @Override
    protected int layoutResource() {
        return R.layout.patientinfo_activity_patientinfo;
    }

    @Override
    protected void initView() {
        // The variant decides both the tab set and whether the title bar gets the overview toggle.
        final boolean ngariFlag = VariantManager.matches(this, "ngari");
        //标题栏
        titleBar = (TitleBar) findViewById(R.id.v_titlebar);
        if (!ngariFlag) {
            // 非 ngari 版本可通过标题栏右侧按钮切换概览的显示
            titleBar.setRightImageResource(R.drawable.patientinfo_ic_list_close_white_24dp);
            titleBar.setActionListener(new TitleBar.ActionListenerImpl() {
                @Override
                public final void rightClick() {
                    // The icon follows the state: the open icon while the overview is visible, the
                    // close icon while it is gone.
                    overViewVisible = !overViewVisible;
                    overView.setVisibility(overViewVisible ? View.VISIBLE : View.GONE);
                    titleBar.setRightImageResource(
                            overViewVisible
                                    ? R.drawable.patientinfo_ic_list_open_white_24dp
                                    : R.drawable.patientinfo_ic_list_close_white_24dp
                    );
                }
            });
        }

        //加载错误提示
        loadFailView = (LoadFailHintView) findViewById(R.id.v_load_fail);
        loadFailView.setOnRetryClickListener(new LoadFailHintView.OnRetryClickListener() {
            @Override
            public final void onRetryClick() {
                // Retry repeats the summary request; the failure view stays shown until a later
                // success hides it.
                addProgressIndicatorView();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.v_tab);
        final String[] tabTitles = ngariFlag ? NGARI_TAB_TITLES : FULL_TAB_TITLES;
        //初始化 viewpager
        pagerHelper = new FragmentPagerHelper(tabTitles) {
            @Override
            @NonNull
            public final Fragment onInstanceFragment(int position) {
                Fragment fragment;
                if (position == 0) {
                    fragment = new FragmentBasicInfo();
                    ((FragmentBasicInfo) fragment).patientInfoProvider = patientInfoProvider;
                } else if (position == 1) {
                    // The EMR page uses the third variant only when config EMR01 equals "4"; any
                    // other value, including a missing one, gives the standard page.
                    if (TextUtils.equals(SYSConfig.getConfigValue(PatientInfoActivity.this, "EMR01"), "4")) {
                        fragment = new FragmentEMR_Third();
                        ((FragmentEMR_Third)fragment).patientContext = patientInfoProvider;
                    } else {
                        fragment = new FragmentEMR();
                        ((FragmentEMR)fragment).patientContext = patientInfoProvider;
                    }
                } else if (position == 2) {
                    fragment = new FragmentOrder();
                    Bundle args = new Bundle();
                    // Carries the intent's long-order flag, which can only be true when the
                    // activity was opened on tab 2 with orderLong set.
                    args.putBoolean("showLongOrder", longOrder);
                    fragment.setArguments(args);
                    ((FragmentOrder)fragment).patientInfo = patientInfoProvider;
                } else if (position == 3) {
                    fragment = new FragmentRIS();
                    ((FragmentRIS)fragment).patient = patientInfoProvider;
                } else if (position == 4) {
                    fragment = new FragmentLIS();
                    ((FragmentLIS)fragment).patientSession = patientInfoProvider;
                } else {
                    // Every position above 4 builds the notes page, with a page size of 20 and
                    // abnormalPageOrder set.
                    fragment = new FragmentNotes();
                    ((FragmentNotes)fragment).patientInfoProvider = patientInfoProvider;
                    Bundle args = new Bundle();
                    args.putInt("pageSize", 20);
                    args.putBoolean("abnormalPageOrder", true);
                    fragment.setArguments(args);
                }
                return fragment;
            }

            @Override
            public final int getFragmentCount() {
                // One page fewer than tabs, since the nursing tab has no page: the full set gives
                // 7 tabs and 6 pages (0 to 5), and the ngari set gives 6 tabs and 5 pages.
                return tabTitles.length - 1;
            }

            @Override
            public final boolean onTabSelect(int position) {
                // Tab 5 never changes the page; it starts the nursing activity with the patient id
                // under request code 1, which onActivityResult handles.
                if (position == 5) {
                    Intent nursingIntent = new Intent(PatientInfoActivity.this.activity, WebNISActivity.class);//护理
                    nursingIntent.putExtra("patid", patientId);
                    startActivityForResult(nursingIntent, 1);
                } else {
                    viewPager.setCurrentItem(position);
                }
                return true;
            }
        };

        overView = (PatientInfoOverView) findViewById(R.id.v_overview);
        overView.setDataShareBus(patientInfoProvider);

        WaterMarkHelper.enable(this, (WaterMarkView) findViewById(R.id.v_watermark));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // After nursing closes, the tab of the page still shown is reselected, moving the
            // selection off the nursing tab. Page 5 maps to tab 6: notes showing selects tab 6,
            // while page 2 selects tab 2.
            final int selectedTabPosition = viewPager.getCurrentItem() == 5 ? 6 : viewPager.getCurrentItem();
            final TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);
            if (tab != null) {
                tab.select();
            }
        } else if (requestCode == 5001) {
            // Request 5001 makes the notes page (pager page 5) reset its load state; when no
            // fragment is returned, nothing is reset.
            final FragmentNotes fragment = (FragmentNotes) pagerHelper.obtainFragment(5);
            if (fragment != null) {
                // 重置便签页的加载状态
                fragment.resetDataLoadState(true);
            }
        }
    }

    @Override
    protected void initData() {
        try {
            Bundle b = getIntent().getExtras();
            // Missing extras or an empty patid throw IntentDataException, which the catch rethrows
            // unchanged through sneakyThrow.
            if (b == null) {
                throw new IntentDataException();
            }
            patientId = b.getString("patid");
            if (TextUtils.isEmpty(patientId)) {
                throw new IntentDataException();
            }
            initialTab = b.getInt("tabIndex", 1);
            if (initialTab == 2) {
                longOrder = b.getBoolean("orderLong", false);
            }
            addProgressIndicatorView();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void addProgressIndicatorView() {
        // The summary URL is the cached host plus /api/data/cpatient/info with patid as the query;
        // initData sets patientId before the first call.
        final String url = GlobalCache.getHost(this) + "/api/data/cpatient/info?patid=" + patientId;
        HttpRequestManager.get(this, url, new DResponseHandler(this, true, "正在加载") {
            @Override
            protected final void onSuccessContentParse(JSONObject jo) {
                // From here on, the provider returns this object instead of the placeholder, for
                // the pages and the overview alike.
                patientInfo = JSON.parse(jo, "data", PatientInfo.class);

                // 将病人信息设置到 RuntimeInfoManager
                RuntimeInfoManager.set(PatientInfoActivity.this.activity, patientInfo);

                loadFailView.setVisibility(View.GONE);

                // For example, a name N with bed 12 gives the title "N (12床)".
                String title = patientInfo.getName() + " (" + patientInfo.getBed() + "床)";
                titleBar.setTitleText(title);

                // The pager and tabs are set up only here, after a successful load, and again on
                // each later success.
                pagerHelper.setupWith(PatientInfoActivity.this.activity, viewPager, tabLayout);
                // A swipe selects the page's tab; pager item 5 is notes, which sits at tab 6.
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        TabLayout.Tab tab = tabLayout.getTabAt(position == 5 ? 6 : position);
                        if (tab != null && !tab.isSelected()) {
                            tab.select();
                        }
                    }
                });

                // Selects the intent's starting tab; an index with no tab returns null and is
                // ignored.
                TabLayout.Tab tab = tabLayout.getTabAt(initialTab);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            protected final void onFailAsReason(int code, String reason) {
                // Failure only shows the reason on the failure view; the pager stays unset, and
                // retry repeats the request.
                loadFailView.setVisibility(View.VISIBLE);
                loadFailView.setFailText(reason);
            }
        });
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T, inferred as RuntimeException at each call site, lets any
        // Throwable, checked ones included, leave without a throws clause. It always throws; the
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
