/*
 * Shows articles in tabs, one tab page per article type. Views are set up when the view is
 * created, and a guide dialog appears on first use. Once the activity exists, the search and
 * "患教中心" actions are wired up and the config for the doctor's organ is requested over HTTP.
 * handleConfig turns the config's type list into the tabs. The onlyOrganDoc value it parses is the
 * one later passed to search, and the selected page is recorded in the static currentPage.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.information.http.ArticleConfigService;
import com.syteza.ngaridoctor.information.http.response.ArticleConfig;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.coverter.ResponseConverterFactory;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@Route(path = "/article/articlelist")
public class ArticleListFragment extends SysFragment {
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    /**
     * Parsed from the config's onlyorgandoc string, with empty treated as 0. It stays 0 until
     * handleConfig runs, so a search opened before the config arrives gets 0.
     */
    private int onlyOrganDoc;

    @Override
    public String getTitle() {
        return "资讯";
    }

    /**
     * Static, so every instance shares it. It is updated only by the tab strip's page listener and
     * is not reset when new tabs are built.
     */
    public static int currentPage = 0;

    @Override
    public int getLayoutResource() {
        return AppResources.LayoutRes.ngr_article_activity_articlelist;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The flag defaults to true when nothing is stored yet. It is written false before the
        // dialog is built, so the guide shows at most once even if the user never taps the button.
        if (PrefsWriter.getBoolean("ArticleListFragment", "NewFuctionGuide", true)) {
            PrefsWriter.put("ArticleListFragment", "NewFuctionGuide", Boolean.valueOf(false));
            final Dialog dialog = new Dialog(getActivity(), AppResources.StyleRes.Dialog_Fullscreen);
            dialog.show();
            View guideView = LayoutInflater.from(getActivity()).inflate((AppResources.LayoutRes.ngr_article_dialog_articlelistguide), null);
            guideView.findViewById(AppResources.IdRes.img_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The guide's layout params take the display's pixel width and height so the guide
            // fills the full-screen dialog.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            dialog.setContentView(guideView, layoutParams);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(AppResources.IdRes.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchArticleActivity.start(getActivity(), BottomType.Share, null, onlyOrganDoc);
            }
        });
        // Reads the doctor's profession from the session's login info and opens the select-article
        // route with it and the Share bottom type. refreshActions afterwards makes the new action
        // appear.
        mRootHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("患教中心") {
            @Override
            public void performAction(View v) {
                String profession = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().profession;
                ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", profession)
                        .withSerializable("bottomeType", BottomType.Share)
                        .navigation(getActivity());
            }
        });
        mRootHintView.getActionBar().refreshActions();
        // From Lollipop on, the action bar grows by the status bar height and pads its top by that
        // same amount so its content sits below the status bar. For example, a 24px status bar and
        // a 48px top bar give a 72px bar with 24px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusH = DensityUtils.getStatusBarHeight(getActivity()) + (int) getResources().getDimension(AppResources.DimenRes.top_bar_height);
            mRootHintView.setActionBarHeight(statusH);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusH);
            mRootHintView.getActionBar().setLayoutParams(lp);
            mRootHintView.getActionBar().setPadding(0, DensityUtils.getStatusBarHeight(getActivity()),
                    0, 0);
        }
        loadArticleConfig();
    }


    /**
     * Called from onViewCreated, so tabStrip and viewPager are assigned before loadArticleConfig,
     * which runs later in onActivityCreated, can reach handleConfig.
     */
    private void initViews() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(AppResources.IdRes.viewpager);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(AppResources.IdRes.pagerStrip);

        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(AppResources.ColorRes.ngr_textColorSecondary));

        tabStrip.setTextSelectedColor(getResources().getColor(AppResources.ColorRes.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(AppResources.DimenRes.space_40));
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(AppResources.DimenRes.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(AppResources.DimenRes.space_2));
        tabStrip.setDividerColor(0);

        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(AppResources.DimenRes.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(AppResources.ColorRes.transparent));
        tabStrip.setIndicatorColor(getColorBase(AppResources.ColorRes.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(AppResources.ColorRes.horizontalDivider));

        tabStrip.setShouldExpand(true);

        tabStrip.setRightDrawableResId(-1);
        tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(AppResources.DimenRes.space_130));
        // The listener is registered on the tab strip rather than the pager and only records the
        // selected index into currentPage.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Serializable marker type with no fields.
     */
    public static class RefreshArticleList implements Serializable {
    }

    /**
     * 获取资讯配置;
     */
    private void loadArticleConfig() {
        // Loading stays visible until handleConfig finishes or onError hides it.
        mRootHintView.showLoading();
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // A fresh OkHttp client and Retrofit instance are built on every call, pointed at
        // Config.websiteUrl with the project's response converter and the RxJava2 call adapter.
        // The organ id comes from AppSession.doctor.
        new Retrofit.Builder().baseUrl(Config.websiteUrl)
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpBuilder.build())
                .build()
                .create(ArticleConfigService.class)
                .getOrganConfig(AppSession.doctor.getOrgan())
                .compose(RxTransformers.<ArticleConfig>applySchedulers()).subscribe(new ResponseObserver<ArticleConfig>() {
            @Override
            public void onNext(ArticleConfig articleConfig) {
                handleConfig(articleConfig);
            }

            @Override
            public void onError(Throwable e) {
                mRootHintView.hideLoading();
            }
        });


    }

    public void handleConfig(ArticleConfig response) {
        // The response can arrive after the fragment is detached. Returning here skips building
        // pages with the child fragment manager, and the loading view is not hidden on this path.
        if (!isAdded())
            return;
        if (response != null && response.config != null) {
            // An empty onlyorgandoc becomes "0"; for example, "1" gives 1 and "" gives 0.
            onlyOrganDoc = Integer.parseInt(StringUtils.isEmpty(response.config.onlyorgandoc) ? "0" : response.config.onlyorgandoc);
        }
        // Three parallel lists that stay aligned by index: entry i holds the title, fragment class
        // and arguments for the i-th type.
        ArrayList<String> titles = new ArrayList();
        ArrayList<Bundle> bundles = new ArrayList();
        ArrayList<Class<? extends Fragment>> clses = new ArrayList();
        for (ArticleConfig.TypesEntity typesEntity : response.getTypes()) {
            titles.add(typesEntity.typename);

            // Catid "9" selects HealthEducateArticleFragment and every other catid selects
            // IndustryArticleFragment. For example, types with catids "9" and "3" give a
            // health-education tab followed by an industry tab.
            switch (typesEntity.catid) {
                case "9":
                    clses.add(HealthEducateArticleFragment.class);
                    break;

                default:
                    clses.add(IndustryArticleFragment.class);
                    break;
            }
            // Every page gets its own bundle holding its TypesEntity plus the shared config, under
            // the keys "TypesEntity" and "ConfigEntity".
            Bundle bundle=new Bundle();
            bundle.putSerializable("TypesEntity",typesEntity);
            bundle.putSerializable("ConfigEntity",response.config);
            bundles.add(bundle);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The adapter is set on the pager before the tab strip is bound, so the strip can read the
        // titles from it.
        pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager,
                clses, titles);
        pagerAdapter.setFragmentArguments(bundles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        mRootHintView.hideLoading();

    }


}
