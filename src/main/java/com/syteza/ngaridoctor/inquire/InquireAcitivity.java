/*
 * Runs the consultation home screen: a tab strip bound to a pager of ContainerFragment pages (two
 * tabs when AppKey.isZlys() is true, three otherwise), plus back, question and settings buttons in
 * the title bar. The activity is registered on EventBus from onCreate to onDestroy; while
 * registered it posts a Boolean whenever the app bar moves, and it opens a consultation when a
 * SearchInuqireActivity.ConsultIdEvent arrives. The static startConsultPage loads a consultation
 * through ConsultAcceptRequest. It then opens either a chat route or the detail route, choosing by
 * request mode, status, team settings, whether the signed-in doctor is the executing doctor, and
 * whether the chat conversation already has a message.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.DensityUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.action.ConsultAcceptRequest;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.http.ResponseInfo;
import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页-问诊 主活动
 */
@Route(path = "/inquire/main")
public class InquireAcitivity extends SysFragmentActivity {
    PagerSlidingTabStrip tabStrip;

    CustomViewPager viewPager;

    BasePagerAdapter pagerAdapter;

    /**
     * Static, so a value set by any caller stays for every later instance; initViews reads it once
     * to choose the starting page, so it should index a built tab: 0 or 1, plus 2 when
     * AppKey.isZlys() is false.
     */
    public static int defaultTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_inquire_activity_inquire_main);
        // Registration is needed for onEventMainThread to receive ConsultIdEvent; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        Analytics.onEvent(this, "NRD_Consult_ListView");
        initViews();
    }

    /**
     * Intent extras are ignored here, so the starting tab comes only from defaultTab.
     */
    @Override
    public void resloveIntent(Intent intent) {
    }

    private AppBarLayout appBarLayout;

    private void initViews() {
        // initTabStrip must run before tabStrip.setViewPager further down, because it is what
        // assigns tabStrip.
        initTabStrip();
        initAppBar();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The adapter pairs pages and titles by index, so the fragment list and the title list
        // must keep the same length and order under the same AppKey.isZlys() test.
        ArrayList<Class> fragments = new ArrayList<>();
        fragments.add(ContainerFragment.class);
        fragments.add(ContainerFragment.class);
        if (!AppKey.isZlys())//zlys版本屏蔽 网络门诊的功能
            fragments.add(ContainerFragment.class);

        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add("咨询");
        tabTitles.add("复诊");
        if (!AppKey.isZlys())
            tabTitles.add("网络门诊");

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // The current page is chosen before the strip is attached to the pager.
        viewPager.setCurrentItem(defaultTab);
        tabStrip.setViewPager(viewPager);
        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        questionButton = (ImageView) findViewById(R.id.ivQuestion);
        if (AppKey.isZlys()){
            questionButton.setVisibility(View.GONE);
        }
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showServiceIntro();
            }
        });

        settingView = (TextView) findViewById(R.id.tvSet);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleSetActivity.start(InquireAcitivity.this);
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        // The title text goes to TabUtils with one search and replacement pair: "问诊" and
        // Config.busCustomName.consultName.
        TabUtils.replaceText(
                titleView,
                new String[]{"问诊"},
                new String[]{Config.busCustomName.consultName});
    }

    private ImageView backButton;

    private ImageView questionButton;

    private TextView settingView;

    private TextView titleView;



    @Override
    protected void onResume() {
        super.onResume();
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Posts a Boolean on every offset change: false while verticalOffset is negative (the bar is
     * scrolled up at least partly) and true when it is 0 (the bar is fully shown), so subscribers
     * get repeated values while it scrolls.
     */
    private void initAppBar() {
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset < 0) {
                    EventBus.getDefault().post(new Boolean(false));
                } else {
                    EventBus.getDefault().post(new Boolean(true));

                }
            }
        });
    }

    private void showServiceIntro() {
        FunctionWebActivity.launch(this, "https://portal.example/ehealth-base/upload/6326193", "咨询服务功能介绍", MainIndex.INDEX_INQUERY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens on whatever activity ActivityNavigator reports as current, not necessarily this one.
     * It passes isFromList false and forceOpen true, so the team gate in startConsultPage is
     * always open for this path.
     */
    public void onEventMainThread(SearchInuqireActivity.ConsultIdEvent event) {
        startConsultPage(ActivityNavigator.getCurrentActivity(), event.consultId, false, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时作活动销毁处理
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        // The dimension is read in pixels and converted to sp, because the strip takes its text
        // size in sp.
        tabStrip.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelOffset(R.dimen.textsize_32)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));

        tabStrip.setIndicatorWidthOffset(getResources().getDimensionPixelOffset(R.dimen.space_130));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        // This second setIndicatorColor call replaces the transparent color set just before, so
        // the indicator ends up textColorBlue.
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.divider_list));
        // Makes the tabs share the strip's full width.
        tabStrip.setShouldExpand(true);
    }

    /**
     * Shows the loading dialog, and each callback dismisses it. isFromList and forceOpen are used
     * only in the team branches: (!isFromList || forceOpen) is false only when the call comes from
     * a list without forcing.
     */
    public static void startConsultPage(Activity activity, final int consultId, final boolean isFromList, final boolean forceOpen) {
        LoadingDialog.show(activity);
        ConsultAcceptRequest action = new ConsultAcceptRequest(activity, consultId);
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String errorMsg) {
                ToastUtil.show(errorMsg);
                LoadingDialog.dismiss();
            }
        });
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();

                // The raw response text is searched for "\"code\":200". If it is not there,
                // nothing is opened and only the dialog is dismissed.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {

                    Consult consult = null;
                    Doctor exeDoctor = null;
                    JSONObject jo = null;
                    // org.json get throws when a key is missing. If either parse fails, consult
                    // keeps whatever was set before the failure, and the fallback rebuilds
                    // exeDoctor holding only doctorId from the raw JSON object.
                    try {
                        jo = new JSONObject(responseInfo.result).getJSONObject("body");
                        consult = JsonUtils.fromJson(jo.get("consult").toString(), Consult.class);
                        exeDoctor = JsonUtils.fromJson(jo.get("exeDoctor").toString(), Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            jo = new JSONObject(responseInfo.result).getJSONObject("body");
                            if (jo.get("exeDoctor") != null) {
                                exeDoctor = new Doctor();
                                exeDoctor.doctorId = ((JSONObject) jo.get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Without a parsed consultation there is no session id or mode to route on, so
                    // the detail page opens with only ConsultId.
                    if (consult == null) {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).navigation(activity);
                        return;
                    }

                    // Passing true to getConversation creates an empty group conversation if none
                    // exists, so "no chat yet" shows up as a null getLastMessage() more often than
                    // as a null conversation.
                    final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);

                    // Request mode 1, or status 3 or 9, skips all chat routing and opens the
                    // detail page at the final else with requestMode forced to 1. For example,
                    // mode 2 with status 9 still sends requestMode 1.
                    if (consult.getRequestMode() != 1 && consult.getConsultStatus() != 3 && consult.getConsultStatus() != 9) {
                        // Team consultations in group mode 1 with the gate open are first split by
                        // whether the signed-in doctor is the executing doctor.
                        if (consult.getTeams() && 1 == consult.getGroupMode() && (!isFromList || forceOpen)) {
                            // Compares as strings: AppSession.doctorId "15" matches
                            // exeDoctor.doctorId 15 because "" + 15 gives "15".
                            if (exeDoctor != null && (AppSession.doctorId.equals("" + exeDoctor.doctorId))) {
                                if (conversation != null && conversation.getLastMessage() != null) {
                                    // Picks the chat screen by request mode: 2 opens inquirechat,
                                    // 5 opens expertchat, 4 opens the recipe chat with chatType 2
                                    // and bussType "3". Any other mode opens nothing, and the
                                    // dialog is already closed.
                                    if (consult.getRequestMode() == 2) {
                                        ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", consultId).navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", consultId).navigation(activity);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", consultId).navigation(activity);
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).navigation(activity);
                                }
                            } else {
                                // A team member who is not the executing doctor gets chat only
                                // when consult.docHasChat is set and the conversation has a
                                // message; otherwise the detail page opens.
                                if (consult.docHasChat) {
                                    if (conversation != null && conversation.getLastMessage() != null) {
                                        if (consult.getRequestMode() == 2) {
                                            ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", consultId).navigation(activity);
                                        }
                                        if (consult.getRequestMode() == 5) {
                                            ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", consultId).navigation(activity);
                                        }
                                        if (consult.getRequestMode() == 4) {
                                            ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", consultId).navigation(activity);
                                        }
                                    } else
                                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).navigation(activity);
                                } else {
                                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).navigation(activity);
                                }
                            }
                        } else if (consult.getTeams() && (!isFromList || forceOpen)) {
                            // Team consultations in another group mode open the detail page when
                            // the gate is open.
                            ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).navigation(activity);
                        } else if (conversation != null && conversation.getLastMessage() != null) {
                            if (consult.getRequestMode() == 2) {
                                ARouter.getInstance().build("/inquire/inquirechat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", consultId).navigation(activity);
                            }
                            if (consult.getRequestMode() == 5) {
                                ARouter.getInstance().build("/inquire/expertchat").withSerializable("userId", consult.getSessionID()).withSerializable("inquireId", consultId).navigation(activity);
                            }
                            if (consult.getRequestMode() == 4) {
                                ARouter.getInstance().build("/recipe/chatforrecipe").withSerializable("userId", consult.getSessionID()).withInt("chatType", 2).withString("bussType", "3").withSerializable("inquireId", consultId).navigation(activity);
                            }
                        } else {
                            // With no message yet, the detail page gets the real request mode and
                            // isInquireTo false.
                            ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).withSerializable("isInquireTo", false).withSerializable("requestMode",consult.getRequestMode()).navigation(activity);
                        }
                    }
                    else {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", consultId).withSerializable("isInquireTo", false).withSerializable("requestMode",1).navigation(activity);
                    }
                }
            }
        });
        // Runs the request; routing happens later in the callbacks, after this method has
        // returned.
        action.execute();
    }

}
