/*
 * Settings screen for patient management: it shows whether automatic sending is on, and opens
 * further pages from three clickable rows plus an "open" row. The status is reloaded from
 * findByDoctorId on every onStart, and the response is kept in doctorInfo, which the "open" row
 * hands to AutoResponseSettingsActivity. The remaining rows go through onClick: one builds a web
 * URL from login data and the current environment, one opens a fixed introduction page, and one
 * fetches the follow-up trigger list to choose between a single-setting screen and a list screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.intentextra.MainIndex;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.FindByDoctorIdResponse;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTrigger;
import com.syteza.ngaridoctor.patient.http.response.FollowChatTriggerListInfo;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 患者管理设置
 */
@Route(path = "/patient/patientmannagesettingsactivity")
public class PatientMannageSettingsActivity extends SysFragmentActivity {
    private TextView statusView;
    /**
     * Null until the first status request succeeds; it stays null after a failed first load and
     * keeps the previous value after later failures.
     */
    private FindByDoctorIdResponse doctorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PatientResources.LayoutRes.ngr_patient_activity_patientmannagesettings);
        // These three rows are handled in onClick; the back and open rows get their own listeners
        // below.
        setClickableItems(PatientResources.IdRes2.ll_mannage, PatientResources.IdRes2.ll_mannage_service, PatientResources.IdRes2.ll_followseting);
        statusView = (TextView) findViewById(PatientResources.IdRes2.tv_content);

        findViewById(PatientResources.IdRes2.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientMannageSettingsActivity.this.finish();
            }
        });

        findViewById(PatientResources.IdRes2.ll_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks navigation until a status response has arrived, since the auto-response
                // screen is started with this object.
                if (doctorInfo == null) {
                    com.android.sys.component.toast.ToastUtils.show("获取数据失败请稍后再试", Toast.LENGTH_SHORT);
                    return;
                }
                AutoResponseSettingsActivity.start(PatientMannageSettingsActivity.this, doctorInfo);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart rather than onCreate makes the status text current again each time
        // the screen becomes visible, such as after returning from the auto-response settings.
        loadStatus();
    }

    private void loadStatus() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(PatientHttpApi.class)
                .findByDoctorId(AppSession.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<FindByDoctorIdResponse>() {
                    @Override
                    public void onNext(FindByDoctorIdResponse response) {
                        LoadingDialog.dismiss();
                        doctorInfo = response;
                        // Only isOpen equal to 1 counts as switched on; any other value shows the
                        // off text.
                        if (response.isOpen == 1) {
                            statusView.setText("已开启自动发送");
                        } else {
                            // When auto-send is off, the doctor id from the session is written
                            // into the response object before it is passed on; AppSession.doctorId
                            // must parse as an int or this throws NumberFormatException.
                            doctorInfo.doctorId = Integer.parseInt(AppSession.doctorId);
                            statusView.setText("未开启自动发送");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure only closes the dialog; the status text keeps its previous
                        // content and doctorInfo is left unchanged.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PatientResources.IdRes2.ll_mannage) {
            StringBuffer str = null;
            // The page is built only when Config.certPath is set; otherwise str stays null and
            // nothing opens.
            if (Config.certPath != null) {
                String psd = null;
                if (LoginManager.getInstance().getPassword() != null) {
                    psd = LoginManager.getInstance().getPassword();
                }

                String userName = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                // Both the login mobile number and the doctor id are required; if either is empty
                // the click does nothing.
                if (StringUtils.isEmpty(userName)) {
                    return;
                } else if (StringUtils.isEmpty(doctorId)) {
                    return;
                }
                // Produces certPath +
                // "patientflow.html?un=<mobile>&psd=<password>&accessToken=<token>&doctorId=<id>",
                // with psd left out when no password is stored. The user name, password and token
                // are URI-encoded; the doctor id is appended as is.
                str = new StringBuffer(Config.certPath);
                str.append("patientflow.html?");
                str.append("un=");
                str.append(Uri.encode(userName));
                if (psd != null) {
                    str.append("&psd=");
                    str.append(Uri.encode(psd));
                }
                str.append("&accessToken=");
                str.append(Uri.encode(LoginManager.getInstance().getAccessToken2()));
                str.append("&doctorId=");
                str.append(doctorId);

                //发布环境
                if (
                        EnvironmentConfig.environment.equals(
                                DevelopmentEnvironment.Release)) {
                    str.append("&reportCode=");
                    str.append("0001");
                    str.append("&clinicalCode=");
                    str.append("0002");
                }

                //测试环境
                else if (
                        EnvironmentConfig.environment.equals(
                                DevelopmentEnvironment.Test)) {
                    str.append("&reportCode=");
                    str.append("00015");
                    str.append("&clinicalCode=");
                    str.append("00016");
                }

                //预发布
                else if (
                        EnvironmentConfig.environment.equals(
                                DevelopmentEnvironment.PreRelease)) {
                    str.append("&reportCode=");
                    str.append("0001");
                    str.append("&clinicalCode=");
                    str.append("0002");
                }


                else if (
                        EnvironmentConfig.environment.equals(
                                DevelopmentEnvironment.Nnzhys)) {
                    str.append("&reportCode=");
                    str.append("0001");
                    str.append("&clinicalCode=");
                    str.append("0002");
                }
            }
            if (str != null) {
                WebViewActivity.start(
                        PatientMannageSettingsActivity.this.getActivity(), str.toString(), "关于全流程管理");
            }
        }
        if (v.getId() == PatientResources.IdRes2.ll_mannage_service) {
            // Opens a fixed introduction page in FunctionWebActivity, tagged with the
            // patient-manager index.
            FunctionWebActivity.launch(getActivity(), "https://baseapi.vendor.example/ehealth-base/upload/6326166", "患者管理服务功能介绍", MainIndex.INDEX_PATIENTMANAGER);
        }
        if (v.getId() == PatientResources.IdRes2.ll_followseting) {
            // The trigger list is fetched on each click with an empty argument, and the request is
            // bound to the activity lifecycle up to DESTROY.
            HttpClient.getInstance().create(PatientHttpApi.class)
                    .getFollowChatTriggerList("")
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<ArrayList<FollowChatTriggerListInfo>>() {

                        @Override
                        public void onNext(ArrayList<FollowChatTriggerListInfo> triggers) {
                            // Exactly one trigger opens its settings directly; zero or several go
                            // to the list screen, which receives the whole list.
                            if (triggers.size() == 1) {
                                FollowupSettingActivity.startWithInfo(PatientMannageSettingsActivity.this, triggers.get(0));
                            } else {
                                FollowupSettingListActivity.start(PatientMannageSettingsActivity.this, triggers);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only a toast is shown and no screen opens.
                            com.android.sys.component.toast.ToastUtils.show("获取数据失败请稍后再试", Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    @Override
    public Object getInstanceParam(Object tag) {
        return null;
    }

    @Override
    public void handle(View v, Object tag) {

    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        FollowChatTrigger trigger = new FollowChatTrigger();
        // AppSession.doctorId must parse as an int here as well, or this throws
        // NumberFormatException on every resume.
        trigger.doctorId = Integer.parseInt(AppSession.doctorId);
        trigger.sessionId = "";
    }

}
