/*
 * Hosts the consultation list screen reached through the route /consult/main_yj. The intent extra
 * "type" picks the content. 0, or a missing extra, shows the received-consultation container and
 * hides the top bar's right text. Any other value shows the apply container and shows the right
 * text, which opens the request screen. onResume shows a resume-video bar only while a
 * meeting-clinic video call is in progress, and tapping the bar resumes that call.
 */
package com.syteza.ngaridoctor.consultation.yj;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoChatManager;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;

/**
 *@description 医疗会诊容器类
 */
@Route(path = "/consult/main_yj")
public class ConsultationYjActivity extends SysFragmentActivity {

    private int consultType;
    private View resumeVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, AppResources.layout.ngr_consult_activity_consultation_main_yj  , AppResources.id.topbar_fragment, -1);
        // If the login check fails, onCreate returns before the intent is read or any view or
        // fragment is set up.
        if (!AppSession.getInstance().checkLogin(ConsultationYjActivity.this))
            return;

        readIntentType();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both conditions must hold: a call is active and its business type is meeting clinic. Any
        // other call, or no call at all, hides the bar.
        if (VideoChatManager.getInstance().session.isInCall() && VideoChatManager.getInstance().session.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            resumeVideoView.setVisibility(View.VISIBLE);
        } else {
            resumeVideoView.setVisibility(View.GONE);
        }



    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Supplies the top bar's layout, back icon, right text and title when asked for
     * TopbarFragment. Any other class gets null.
     */
    @Override
    public Object getInstanceParam(Object args) {
        if (args.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(AppResources.layout.fragment_bar_top_1);
            param.setLeftId(AppResources.drawable.ngr_entrysource_back_white);

            param.setRightText("发起会诊");

            param.setText(getResources().getText(AppResources.string.ngr_consult_consultation_title).toString());
            // The larger title text size is applied only in landscape. In portrait the layout's
            // own size is kept.
            if (OrientationUtils.isLandscape(this)) {
                param.setTitleTextSize(getResources().getDimensionPixelOffset(AppResources.dimen.textsize_48));
            }
            return param;
        }
        return null;
    }

    @Override
    public void handle(View v, Object args) {
        // A null view is ignored. Otherwise the top bar view's id decides the action.
        if(v == null){
            return;
        }
        int id = v.getId();
        if (id == AppResources.id.left) {
            super.finish();
        }
        else if (id == AppResources.id.righttext) {
            // Opens the request screen with meetclinicId -1 and requestType 1.
            ARouter.getInstance().build("/consult/request_yj").withInt("meetclinicId",-1).withInt("requestType",1).navigation();
        }
        else if (id == AppResources.id.title) {
        }
    }

    private void readIntentType() {
        // A missing "type" extra gives 0, which selects the received-consultation container.
        consultType = getIntent().getIntExtra("type", 0);
    }

    private void initViews() {
        resumeVideoView = findViewById(AppResources.id.rl_resume_video);
        // The no-double-click listener ignores quick repeated taps, so resume is not triggered
        // twice in a row.
        resumeVideoView.setOnClickListener(new BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                NemoVideoActivity.resume();
            }
        });
        // Starts hidden. onResume then decides whether an ongoing meeting-clinic call should show
        // it.
        resumeVideoView.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        SysFragment f;
        // Type 0 hides the right-hand action on the top bar, because the received view offers no
        // way to start a consultation.
        if (consultType == 0) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(AppResources.id.righttext,false);
            f = new ConsultationReveiveContainerFragment();
        } else {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(AppResources.id.righttext,true);
            f = new ConsultationApplyContainerFragment();
        }
        fm.beginTransaction().replace(AppResources.id.fragment_container, f).commit();
        // Runs the replace at once rather than later on the main thread, so the container fragment
        // is attached before onCreate returns.
        fm.executePendingTransactions();
    }
}
