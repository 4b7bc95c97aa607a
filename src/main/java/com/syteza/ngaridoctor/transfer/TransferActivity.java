/*
 * Shows a doctor's transfer screen: two tabs, one for received transfers and one for the doctor's
 * own applications, under a collapsing app bar with a top bar. onCreate builds the top bar from
 * getInstanceParam, then builds the pager, adds the help icon and subscribes to doctor-selection
 * events. A selected doctor is forwarded, with the patient taken from the launch intent, to
 * TransferChooseDateActivity. Top-bar clicks arrive in handle, which closes the screen, opens the
 * intro page or shows a popup that starts a new transfer request. The right button is enabled
 * while the pager is built and re-checked on resume and on every tab change.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.component.popup.MorePopWindow;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StatusBarUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.utils.ViewUtils2;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

@Route(path = "/transfer/transfer")
public class TransferActivity extends SysFragmentActivity {
    /**
     * Has paging turned off in onCreate, so pages change only through the tab strip.
     */
    CustomViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    /**
     * Read from the "isFromPatientInfoActivity" extra, defaulting to false.
     */
    public boolean isFromPatientInfo;
    BasePagerAdapter pagerAdapter;
    /**
     * Comes from the "patient" extra in initViewPager and is passed on unchanged to the
     * date-choice screen.
     */
    private Patient patient;
    /**
     * Holds the last doctor delivered through DoctorSelectListener.
     */
    private Doctor selectedDoctor = null;
    /**
     * Index of the tab shown first, from the "type" extra: 0 is the received tab, 1 the
     * applications tab.
     */
    private int initialType = 0;
    private AppBarLayout appBarLayout;
    /**
     * Starts as null, so the first offset callback always counts as a change and sets the status
     * bar once.
     */
    private CollapsingToolbarLayoutState collapsingState;
    /**
     * Replaced on each showConsultationOptions call; the option listeners dismiss whichever popup
     * this field holds when they run.
     */
    private MorePopWindow consultationPopup;

    public Patient getPatient() {
        return patient;
    }

    /**
     * Three app bar positions, so that status bar changes and events happen only when the position
     * changes.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    ;

    public static class TransferActivityParam implements Serializable {

    }


    //标题
    @Override
    public Object getInstanceParam(Object o) {
        // Stays null for any fragment other than TopbarFragment, so only the top bar gets a
        // configuration.
        TopbarFragment.TopbarParam param = null;
        if (o.getClass() == TopbarFragment.class) {

            param = new TopbarFragment.TopbarParam();
            // The configuration sets a back icon on the left, an add icon on the right and the
            // transfer title text.
            param.setLayoutId(AppResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(AppResources.DrawableRes2.ngr_entrysource_back_white);
            param.setRightId(AppResources.DrawableRes2.ngr_entrysource_addblack);
            param.setText(getResources().getText(AppResources.Strings.ngr_appoint_transfer).toString());
        }
        return param;
    }

    @Override
    public void handle(View v, Object param) {
        if (v != null) {
            // The ids are matched against the top bar's views; imageView2 is matched but does
            // nothing.
            int vId = v.getId();
            if (vId == AppResources.IdRes2.left) {
                super.finish();
            } else if (vId == AppResources.IdRes2.imageView2) {

            } else if (vId == AppResources.IdRes2.right) {
                // The popup is anchored to the top bar's right view, which is looked up again
                // rather than taken from v.
                showConsultationOptions(findView(AppResources.IdRes2.right));
            } else if (vId == AppResources.IdRes2.title) {
                // Tapping the title opens the same introduction page as the help icon.
                openTransferIntro();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has enabled the right button, so the disable for the matching app
        // key wins on every resume.
        updateRightButton();
    }

    private void updateRightButton() {
        // Only for this app key is the right button turned off; otherwise it keeps whatever state
        // it already has.
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            ((TopbarFragment) mFragmentTopBar).setViewEnabled(AppResources.IdRes2.right, false);

        }
    }

    public void openChooseDate(Doctor doctor) {
        // Stored in the field before it is put into the intent.
        selectedDoctor = doctor;
        //直接进预约日期选择界面
        Intent intent = new Intent(getApplicationContext(), TransferChooseDateActivity.class);
        intent.putExtra("doctor", selectedDoctor);
        intent.putExtra("patient", patient);
        // Gives the date screen this class's name as an extra, under the key "clearTopClassName".
        intent.putExtra("clearTopClassName", TransferActivity.class.getName());
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The test reads the key code from the event rather than the keyCode argument; the call to
        // super runs for every key, including back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //region activity生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.LayoutRes.ngr_appoint_activity_transfer_main, AppResources.IdRes2.topbar_fragment, -1);
        // A doctor status other than 1 opens the introduction page and finishes this screen, but
        // the rest of onCreate still runs, since finish does not return early.
        if (AppSession.doctor.getStatus() != 1) {
            openTransferIntro();
            finish();
        }
        initViewPager();
        addHelpIcon();
        viewPager.setPagingEnabled(false);

        isFromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        // The subscription lasts until the DESTROY lifecycle event, so a doctor chosen elsewhere
        // opens the date screen only while this activity exists.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {

            @Override
            public void onDoctorSelected(Doctor doctor) {
                openChooseDate(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    private void addHelpIcon() {
        //添加帮助按钮
        ImageView helpIcon = new ImageView(getActivity());
        helpIcon.setImageResource(AppResources.DrawableRes2.ngr_entrysource_question_white);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 5dp left margin, vertical centring and RIGHT_OF rule place the icon just after the
        // title text inside the top bar's RelativeLayout.
        lp.setMargins(DensityUtils.dp2px(5.0F), 0, 0, 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.RIGHT_OF, AppResources.IdRes2.title);


        helpIcon.setLayoutParams(lp);

        // Only when isZlys is false is the icon added to the top bar; the click listener below is
        // set in both cases.
        if (!AppKey.isZlys()) {
            ((RelativeLayout) ((TopbarFragment) mFragmentTopBar).container).addView(helpIcon);
        }
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransferIntro();
            }
        });
    }


    private void openTransferIntro() {
        // Opens the transfer introduction in FunctionWebActivity, tagged with the transfer index
        // from MainIndex.
        FunctionWebActivity.launch(getActivity(), "https://api.example/base/upload/6326181", "转诊服务功能介绍", MainIndex.INDEX_TRANSFER);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //endregion

    private void initViewPager() {
        // The app bar and tab strip are set up before the adapter is built, and the tab strip is
        // bound only after the pager has its adapter and current item.
        initAppBar();
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(AppResources.IdRes2.viewpager);
        // Raw list of fragment classes; its order sets the page order, so index 0 is received
        // transfers and index 1 is applications.
        ArrayList aClass = new ArrayList<>();
        //我的转诊
        aClass.add(TransferReceiveContainerFragment.class);
        //我的申请
        aClass.add(TransferApplyContainerFragment.class);

        // Titles are added in the same order as the classes, one per page.
        ArrayList<String> aName = new ArrayList<>();
        aName.add(getString(AppResources.Strings.ngr_appoint_zhuanzhen_wodezhuanzhen));
        aName.add(getString(AppResources.Strings.ngr_appoint_consultation_wodeshenqing));

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, aClass, aName);
        viewPager.setAdapter(pagerAdapter);
        initialType = getIntent().getIntExtra("type", 0);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        ((TopbarFragment) mFragmentTopBar).setViewEnabled(AppResources.IdRes2.right, true);
        // An out-of-range type extra is passed straight to the pager; 0 and 1 are the only pages.
        viewPager.setCurrentItem(initialType);

        tabStrip.setViewPager(viewPager);
    }

    /**
     * 导航栏
     */
    private void initAppBar() {
        appBarLayout = (AppBarLayout) findViewById(AppResources.IdRes2.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                {
                    // Offset 0 means fully expanded; for example, with a total scroll range of
                    // 200, an offset of -200 or below counts as collapsed and -50 as intermediate.
                    if (verticalOffset == 0)
                    {
                        if (collapsingState != TransferActivity.CollapsingToolbarLayoutState.EXPANDED){
                            collapsingState = TransferActivity.CollapsingToolbarLayoutState.EXPANDED;
                            // Expanded clears status bar dark mode and posts true on the default
                            // EventBus.
                            StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
                            EventBus.getDefault().post(new Boolean(true));
                        }
                    }
                    else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
                    {
                        if (collapsingState != TransferActivity.CollapsingToolbarLayoutState.COLLAPSED){
                            collapsingState = TransferActivity.CollapsingToolbarLayoutState.COLLAPSED;
                            // Collapsed and intermediate both turn on status bar dark mode and
                            // post false, so a move between them changes the state field but gives
                            // subscribers the same value.
                            StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
                            EventBus.getDefault().post(new Boolean(false));
                        }
                    }
                    else
                    {
                        if (collapsingState != TransferActivity.CollapsingToolbarLayoutState.INTERNEDIATE){
                            collapsingState = TransferActivity.CollapsingToolbarLayoutState.INTERNEDIATE;
                            StatusBarUtils.setStatusBarDarkMode(getActivity(), true);
                            EventBus.getDefault().post(new Boolean(false));
                        }
                    }
                }
            }
        });
        // Padding the top bar for the status bar is skipped when no top bar fragment exists.
        if (mFragmentTopBar != null) {
            ViewUtils2.fitStatusBar(mFragmentTopBar.getView());
        }
    }


    /**
     * 加载滑动指示控件
     */
    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(AppResources.IdRes2.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(AppResources.Colors.ngr_textColorPrimary));
        tabStrip.setTextSelectedColor(getResources().getColor(AppResources.Colors.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(AppResources.Dimens.space_40));
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(AppResources.Dimens.textsize_30)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(AppResources.Dimens.space_2));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(AppResources.Dimens.space_6));

        // Both indicator colour calls run in order, so the blue colour set by the second is the
        // one that stays.
        tabStrip.setIndicatorColor(getResources().getColor(AppResources.Colors.transparent));
        tabStrip.setIndicatorColor(getColorBase(AppResources.Colors.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(AppResources.Colors.horizontalDivider));
        tabStrip.setShouldExpand(true);

        // -1 is passed as the tab strip's right drawable id.
        tabStrip.setRightDrawableResId(-1);
        tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(AppResources.Dimens.space_130));
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A tab change re-applies the app-key rule for the right button.
                updateRightButton();
            }
        });
    }

    public void showConsultationOptions(View v) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup view is inflated again on each call, so the listeners below belong to this
        // popup only.
        View myView = mLayoutInflater.inflate(AppResources.LayoutRes.ngr_appoint_view_pop_transfer_options_layout, null);
        consultationPopup = new MorePopWindow(this, myView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        consultationPopup.show(v, AppResources.Dimens.space_20);
        myView.findViewById(AppResources.IdRes2.ll_roll_call_transfer).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                consultationPopup.dismiss();
                // The popup is dismissed before routing to the "/select/main" screen with
                // KEY_DATA_INTEGER set to 1.
                ARouter.getInstance().build("/select/main")
                        .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                        .navigation(getActivity());
            }
        });
        myView.findViewById(AppResources.IdRes2.ll_transfer_center).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                Intent intent = new Intent(getActivity(), TransferApplicationActivity.class);
                // Starts TransferApplicationActivity with transferType 2, then dismisses the popup
                // after the start.
                intent.putExtra("transferType", 2);
                getActivity().startActivity(intent);
                consultationPopup.dismiss();
            }
        });
    }
}
