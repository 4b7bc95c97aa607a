/*
 * Hosts the doctor's appointment screen: it checks login and the doctor's status, then builds two
 * tabbed pages inside a collapsing app bar with a custom top bar. Top-bar clicks arrive through
 * handle and either close the screen, open doctor or patient selection, or show a web intro page.
 * Two app-wide listeners chain the flow: a selected doctor opens source selection, and a selected
 * source opens the submit page. A ClearTopEvent from the transfer date fragment brings this
 * activity back to the top. App-bar scroll state is kept in collapsingState and posted to EventBus
 * as a Boolean.
 */
package com.syteza.ngaridoctor.appointment;

import com.alibaba.android.arouter.launcher.ARouter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.events.listener.DoctorSelectListener;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.transfer.TransferChooseDateFragment;
import com.syteza.ngaridoctor.utils.ViewUtils2;
import com.trello.rxlifecycle2.android.ActivityEvent;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * ARouter resolves the path to this activity, so routes elsewhere must use this exact string.
 */
@Route(path = "/appoint/appointment")
public class AppointmentActivity extends SysFragmentActivity {
    CustomViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    BasePagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout;
    private Patient patient;


    /**
     * Returns the patient from the launch intent; it is null when no "patient" extra was sent.
     */
    public Patient getPatient() {
        return patient;
    }

    public boolean fromPatientInfo = false; //若为true，则从健康档案主页面创建预约

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login check fails, setup stops here: no layout, EventBus registration or
        // listeners are set up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }

        // Any status other than 1 sends the doctor to the service intro page and finishes this
        // screen.
        if (AppSession.doctor.getStatus() != 1) {
            openServiceIntro();
            finish();
        }
        // Needed for onEventMainThread to receive ClearTopEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        fromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        setContentView(AppResources.LayoutRes.ngr_appoint_activity_appointment_main);
        // The top bar is looked up after setContentView because it comes from the inflated layout;
        // initAppBar and addHelpIcon read it, so this must run first.
        mFragmentTopBar = getSupportFragmentManager().findFragmentById(AppResources.IdRes2.topbar_fragment);
        initViewPager();
        initAppBar();
        addHelpIcon();

        // initViewPager assigns viewPager, so this call has to come after it.
        viewPager.setPagingEnabled(false);
        // Both subscriptions end at ActivityEvent.DESTROY through bindUntilEvent, so they stop
        // when this screen is destroyed.
        AppEventBus.getInstance().subscribe(DoctorSelectListener.class, new DoctorSelectListener() {
            @Override
            public void onDoctorSelected(Doctor doctor) {
                // The chosen doctor is passed as a serializable extra with the integer 4, the same
                // integer the top-bar routes in handle send.
                ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(AppointmentActivity.this.getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent appointSourceEvent) {
                // A chosen source goes straight to openSubmit, completing doctor, then source,
                // then submit.
                openSubmit(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }

    private void initAppBar() {
        this.appBarLayout = (AppBarLayout) findViewById(AppResources.IdRes2.appbarlayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and negative while scrolling; with a
                // total scroll range of 300, an offset of -300 counts as collapsed and -120 as
                // intermediate.
                if (verticalOffset == 0) {
                    // Each branch acts only on a state change, so the status bar and EventBus are
                    // touched once per transition, not on every scroll pixel; since
                    // collapsingState starts null, the first callback always fires one branch.
                    if (AppointmentActivity.this.collapsingState != CollapsingToolbarLayoutState.EXPANDED) {
                        AppointmentActivity.this.collapsingState = CollapsingToolbarLayoutState.EXPANDED;
                        StatusBarUtils.setStatusBarDarkMode(AppointmentActivity.this.getActivity(), false);
                        // Posts true when expanded and false in the other two states, alongside a
                        // light status bar only when expanded.
                        EventBus.getDefault().post(new Boolean(true));
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (AppointmentActivity.this.collapsingState != AppointmentActivity.CollapsingToolbarLayoutState.COLLAPSED) {
                        AppointmentActivity.this.collapsingState = AppointmentActivity.CollapsingToolbarLayoutState.COLLAPSED;
                        StatusBarUtils.setStatusBarDarkMode(AppointmentActivity.this.getActivity(), true);
                        EventBus.getDefault().post(new Boolean(false));
                    }
                } else {
                    if (AppointmentActivity.this.collapsingState != AppointmentActivity.CollapsingToolbarLayoutState.INTERNEDIATE) {
                        AppointmentActivity.this.collapsingState = AppointmentActivity.CollapsingToolbarLayoutState.INTERNEDIATE;
                        StatusBarUtils.setStatusBarDarkMode(AppointmentActivity.this.getActivity(), true);
                        EventBus.getDefault().post(new Boolean(false));
                    }
                }
            }
        });
        // Guards only the next line; the status bar fit is skipped when no top bar fragment was
        // found.
        if(mFragmentTopBar!=null)
        ViewUtils2.fitStatusBar(mFragmentTopBar.getView());
    }

    public void openSubmit(AppointSourceEvent appointSourceEvent) {
        // Sends this class's name as "clearTopAcitivity" together with the selected source event.
        ARouter.getInstance().build("/appoint/appointsubmit").withString("clearTopAcitivity", AppointmentActivity.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent).navigation(getActivity());
    }

    private void initViewPager() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(AppResources.IdRes2.viewpager);
        // Classes and titles pair up by index: page 0 with the first title, page 1 with the
        // second.
        ArrayList clazz = new ArrayList<>();
        clazz.add(ReceiveContainerFragment.class);
        clazz.add(ApplyContainerFragment.class);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add("发给我的");
        titles.add("我发起的");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, clazz, titles);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the first page.
        viewPager.setCurrentItem(0);
        // Runs after setAdapter, so the pager already holds both pages and titles when the strip
        // is attached.
        tabStrip.setViewPager(viewPager);
    }


    @Override
    public Object getInstanceParam(Object clazz) {
        // Compares the argument's runtime class exactly, so a TopbarFragment instance gets the
        // top-bar parameters; subclasses and every other object get null.
        if (clazz.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(AppResources.LayoutRes.fragment_bar_top_1);
            param.setLeftId(AppResources.DrawableRes2.ngr_entrysource_back_white);
            param.setRightId(AppResources.DrawableRes2.ngr_entrysource_addblack);
            param.setText(getResources().getText(AppResources.Strings.ngr_appoint_appointment).toString());
            return param;
        }
        return null;
    }

    @Override
    public void handle(View v, Object o) {

        // A null view is ignored.
        if (v != null) {
            int id = v.getId();
            if (id == AppResources.IdRes2.left) {
                super.finish();
            } else if (id == AppResources.IdRes2.imageView2) {
                // no action for this view
            } else if (id == AppResources.IdRes2.right) {
                // When opened from the patient record, the stored patient goes to the bridge
                // route; otherwise the general selection route opens without a patient.
                if (fromPatientInfo) {
                    ARouter.getInstance().build("/appoint/createappointbridge").withSerializable("patient", patient).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(this);
                } else {
                    ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(AppointmentActivity.this.getActivity());
                }
            } else if (id == AppResources.IdRes2.title) {
                openServiceIntro();
            }
        }
    }

    private void openServiceIntro() {
        // Shared by the status check in onCreate, the title click and the help icon.
        FunctionWebActivity.launch(getActivity(), "https://baseapi.clinic.example/ehealth-base/upload/6347081", "预约服务功能介绍", MainIndex.INDEX_APPOINMENT);
    }

    private void addHelpIcon() {
        ImageView helpIcon = new ImageView(this.getActivity());
        helpIcon.setImageResource(AppResources.DrawableRes2.ngr_entrysource_question_white);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dp2px(5.0F), 0, 0, 0);
        // -1 is RelativeLayout.TRUE, which turns on vertical centering.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // Places the icon just right of the title view, 5 dp away because of the left margin set
        // above.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, AppResources.IdRes2.title);

        helpIcon.setLayoutParams(layoutParams);
        // The icon is added to the top bar only when isZlys is false; the click listener is still
        // set on it either way.
        if (!AppKey.isZlys()) {
            ((RelativeLayout) ((TopbarFragment) mFragmentTopBar).container).addView(helpIcon);
        }
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openServiceIntro();
            }
        });

    }


    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(AppResources.IdRes2.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(AppResources.Dimens.space_40));
        // The text size dimension is read in pixels and converted with px2sp before it is passed
        // on.
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(AppResources.Dimens.textsize_30)));
        tabStrip.setTextColor(getResources().getColor(AppResources.Colors.ngr_textColorPrimary));
        tabStrip.setTextSelectedColor(getResources().getColor(AppResources.Colors.textColorBlue));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(AppResources.Dimens.space_1));
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(AppResources.Dimens.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(AppResources.Colors.transparent));
        tabStrip.setIndicatorColor(getColorBase(AppResources.Colors.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(AppResources.Colors.horizontalDivider));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(AppResources.Dimens.space_130));
        tabStrip.setRightDrawableResId(-1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bar colour is applied again each time the screen comes
        // back.
        updateTopBar();
    }

    private void updateTopBar() {
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            ((TopbarFragment) mFragmentTopBar).setBarColor(-1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because of greenrobot EventBus naming, this runs on the main thread for each ClearTopEvent
     * posted while this activity is registered.
     */
    public void onEventMainThread(TransferChooseDateFragment.ClearTopEvent event) {
        restartSelf();
    }

    /**
     * 重启自己
     */
    private void restartSelf() {
        if (!StringUtils.isEmpty(AppointmentActivity.class.getName())) {
            // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance and
            // hands it this intent instead of making a new one; the extra marks the restart as a
            // clear-top.
            Intent i = new Intent();
            i.setClassName(this, AppointmentActivity.class.getName());
            i.putExtra("ngr_flag_clear_top", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    /**
     * Starts as null and changes only in the offset listener from initAppBar.
     */
    private AppointmentActivity.CollapsingToolbarLayoutState collapsingState;

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }
}
