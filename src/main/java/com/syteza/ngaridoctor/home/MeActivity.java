/*
 * Shows the signed-in doctor's own profile tab: certification state, name, department and
 * organisation, follower and follow counts, rating, groups, opened-service count and several
 * red-dot markers. Each onResume calls loadDoctorInfo, which replaces the session's doctor and
 * employment, redraws the certification views and then chains loadUserInfo, whose response fills
 * the counts, groups and labels. In parallel, onResume requests an evaluation status for the red
 * dots and a consult-service summary for the opened-services label. A TextFlagEvent stored under
 * "MeActivity"/"settingtag" records whether the settings red dot is still pending; initViews seeds
 * it, onStatus reads it and the settings click rewrites it. The fields doctor, groups,
 * groupNumber, singleGroup and bodyLoaded are shared between the network callbacks and onClick.
 */
package com.syteza.ngaridoctor.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragment;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.GetLoginUserInfoAction;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.action.GetDoctorInfoWithAuthAction;
import com.syteza.ngaridoctor.event.TextFlagEvent;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdOnlyDoctorResponse;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.DoctorDetailActivity;
import com.syteza.ngaridoctor.me.GroupDetailNewActivity;
import com.syteza.ngaridoctor.me.GroupListActivity;
import com.syteza.ngaridoctor.me.GuanzhuActivity;
import com.syteza.ngaridoctor.me.MyRelationDoctorActivity;
import com.syteza.ngaridoctor.me.SettingsActivity;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.update.UpdateManager;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSetSetting;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeActivity extends SysFragment {
    /**
     * Starts empty and is replaced by each parsed user-info response; it is passed to
     * GroupListActivity and DoctorDetailActivity.
     */
    private List<GetLoginUserInfoResponse.Groups> groups = new ArrayList<>();
    private TextView pointsLabel;
    private CircleImageView photoView;
    private TextView nameView;
    private TextView professionView;
    private TextView organView;
    private TextView fansCount;
    private TextView focusCount;
    private TextView groupCount;
    private TextView certificateText;
    private TextView certContentText;
    /**
     * Taken from the session in onCreate, then replaced by loadDoctorInfo and openDoctorDetail
     * responses; the user-info callback and refreshCertificateViews read whichever value is
     * current.
     */
    private Doctor doctor;
    private HomeActivity homeActivity;
    private LinearLayout successLayout, notCertificateLayout;
    private String photoUrl;
    private TextView markView;
    private TextView dredgeText;
    private SimpleRatingBar ratingBar;
    private LinearLayout estimateLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a HomeActivity, or this cast throws ClassCastException; the red-dot
        // logic later calls setNewSettingInfoVisibility on it.
        homeActivity = (HomeActivity) getActivity();
        mRootView = inflater.inflate(R.layout.activity_me, container, false);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so doctor is available to the first callbacks. The
        // session's login info must already be populated, because every step of this chain is
        // dereferenced.
        doctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the visibility toggles below, because estimateLayout is bound inside
        // initViews.
        initViews();
        // The isZlys variant shows the evaluation entry and its divider and hides the function
        // row; every other variant does the reverse.
        if (AppKey.isZlys()) {
            estimateLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_function).setVisibility(View.GONE);
            findViewById(R.id.img_estiamteline).setVisibility(View.VISIBLE);
        } else {
            estimateLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_function).setVisibility(View.VISIBLE);
            findViewById(R.id.img_estiamteline).setVisibility(View.GONE);
        }
        // Every id listed here is dispatched through onClick; ll_patientestimate and
        // ll_estimatenew lead to the same route.
        setClickableItems(R.id.layout_guanzhu, R.id.layout_fensi, R.id.my_revenue, R.id.settings,R.id.ll_patientestimate,R.id.ll_regard,R.id.feedback,R.id.issue_setting, R.id.ll_group, R.id.rl_me, R.id.iv_scan_me, R.id.ll_estimatenew);

    }

    private void initViews() {

        estimateLayout = (LinearLayout) findViewById(R.id.ll_estimatenew);
        fansCount = (TextView) findViewById(R.id.tv_fans);
        pointsLabel = (TextView) findViewById(R.id.tv_nami);
        dredgeText = (TextView) findViewById(R.id.tv_dredge);
        focusCount = (TextView) findViewById(R.id.tv_attention);
        groupCount = (TextView) findViewById(R.id.tv_group_number);
        certificateText = (TextView) findViewById(R.id.tv_certificate);
        certContentText = (TextView) findViewById(R.id.tv_cert_content);
        photoView = (CircleImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        professionView = (TextView) findViewById(R.id.profession);
        organView = (TextView) findViewById(R.id.organ);
        markView = (TextView) findViewById(R.id.tv_mark);
        successLayout = (LinearLayout) findViewById(R.id.ll_success);
        notCertificateLayout = (LinearLayout) findViewById(R.id.ll_not_certificate);
        ratingBar = (SimpleRatingBar) findViewById(R.id.rb_mark);
        // In the stored record, flag set means the settings red dot is still pending, and text
        // holds the version the record was last written with.
        TextFlagEvent textFlagEvent = (TextFlagEvent) PrefsWriter.get("MeActivity", "settingtag", TextFlagEvent.class);
        // On first run, or when the stored text is empty, a record with flag true and the
        // installed version is saved. The dot then shows until settings is opened, and onStatus
        // can rely on the record existing.
        if (textFlagEvent == null || StringUtils.isEmpty(textFlagEvent.text)) {
            textFlagEvent = new TextFlagEvent();
            textFlagEvent.flag = true;
            textFlagEvent.text = AppUtils.getVersionName();
            PrefsWriter.put("MeActivity", "settingtag", textFlagEvent);
        }

        // The dot shows when flag is set, or when compareVersions returns -1 for the latest known
        // version (the installed version if none is known) against the stored text. The else
        // branch hides only the local dot and leaves the home screen's marker untouched.
        if (textFlagEvent.flag || UpdateManager.compareVersions(StringUtils.isEmpty(UpdateManager.latestVersion) ? AppUtils.getVersionName() : UpdateManager.latestVersion, textFlagEvent.text) == -1) {
            findViewById(R.id.img_redtag).setVisibility(View.VISIBLE);
            homeActivity.setNewSettingInfoVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_redtag).setVisibility(View.GONE);
        }

        if (AppKey.isZlys()) {
            // The isZlys variant replaces the points label text.
            pointsLabel.setText("我的积分");
        }
    }

    private void loadUserInfo() {
        // AppSession.doctorId must be numeric; Integer.parseInt throws NumberFormatException
        // otherwise.
        GetLoginUserInfoAction userInfoAction = new GetLoginUserInfoAction(getActivity(), Integer.parseInt(AppSession.doctorId));
        userInfoAction.setSuccessListener(successCallback);
        userInfoAction.setFailCallback(failCallback);
        userInfoAction.execute();
    }

    /**
     * A failed user-info request leaves every view and field as it was, so bodyLoaded stays false
     * and the group entry keeps showing the loading toast.
     */
    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int actionId, String msg) {

        }
    };
    /**
     * Becomes true as soon as a successful response is being parsed, even if parsing then fails or
     * the body is null. In that case groupNumber stays at its previous value (0 on first load) and
     * groups is not replaced.
     */
    private boolean bodyLoaded = false;
    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            LogUtils.e(responseInfo.result + "result111");
            try {
                bodyLoaded = true;
                // Parses with the shared Config.jsonMapper; an IOException is printed, and the
                // avatar below is then skipped.
                GetLoginUserInfoResponse getLoginUserInfoResponse = objectMapper.readValue(responseInfo.result, GetLoginUserInfoResponse.class);
                if (getLoginUserInfoResponse.getBody() == null) {
                    return;
                }
                // Counts, rating, groups and trimmed labels are filled only for status 1; the
                // avatar below still loads for any other status.
                if (doctor.getStatus() == 1) {
                    String markText = getLoginUserInfoResponse.getBody().rating;
                    markView.setText(markText + "分");

                    // Followers are relationDocNum plus relationPatientNum, capped for display.
                    // For example, 600 + 450 = 1050 shows "999+", while 300 + 200 shows "500".
                    fansCount.setText((getLoginUserInfoResponse.getBody().relationDocNum + getLoginUserInfoResponse.getBody().relationPatientNum) > 999 ? "999+" : String.valueOf(getLoginUserInfoResponse.getBody().relationDocNum + getLoginUserInfoResponse.getBody().relationPatientNum));
                    focusCount.setText(getLoginUserInfoResponse.getBody().focusNumber > 999 ? "999+" : String.valueOf(getLoginUserInfoResponse.getBody().focusNumber));
                    ratingBar.setStar(getLoginUserInfoResponse.getBody().virtualStar);
                    groups = getLoginUserInfoResponse.getBody().getGroups();
                    // getGroups must be non-null here, or the NullPointerException escapes this
                    // callback, because only IOException is caught.
                    groupNumber = getLoginUserInfoResponse.getBody().getGroups().size();
                    groupCount.setText("" + groupNumber);
                    // With exactly one group, it is cached so that the group click can open that
                    // group's detail directly.
                    if (groupNumber == 1) {
                        singleGroup = getLoginUserInfoResponse.getBody().getGroups().get(0);
                    }
                    String doctorName = doctor.getName();
                    // Names longer than 4 characters are cut to their first 4 plus "...", so a
                    // 5-character name shows 4 characters and the ellipsis. Department text is cut
                    // at 6 characters and the organisation at 10 in the same way.
                    doctorName = doctorName.length() > 4 ? doctorName.substring(0, 4) + "..." : doctor.getName();
                    String departmentText = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartmentText();
                    departmentText = departmentText.length() > 6 ? departmentText.substring(0, 6) + "..." : departmentText;
                    String organName = doctor.getOrganText();
                    organName = organName.length() > 10 ? organName.substring(0, 10) + "..." : doctor.getOrganText();
                    nameView.setText(doctorName);
                    professionView.setText(departmentText);
                    organView.setText(organName);
                    photoUrl = doctor.photo;
                }
                // Runs for every parsed response with a non-null body, whatever the certification
                // status.
                DoctorUiHelper.loadDoctorAvatar(doctor, photoView);
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        loadDoctorInfo(0);

        // A status value of 0 hides both evaluation red dots; any other value, including null,
        // shows them and lights the home screen's marker.
        HttpClient.getInstance().create(MainHttpService.class).getDoctorNewEvaluationStatus(AppSession.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The stream is expected to emit an Integer; any other type throws
                        // ClassCastException here.
                        onStatus((Integer) (o));
                    }

                    public void onStatus(Integer value) {
                        LoadingDialog.dismiss();
                        if (value != null && value == 0) {
                            findViewById(R.id.img_redtag_estimate).setVisibility(View.GONE);
                            findViewById(R.id.img_redtag_estimatenew).setVisibility(View.GONE);
                            // The record exists because initViews stored one before onResume first
                            // runs. The home marker is cleared only when flag is false and
                            // compareVersions does not return -1, which is the negation of the
                            // initViews test.
                            TextFlagEvent textFlagEvent = (TextFlagEvent) PrefsWriter.get("MeActivity", "settingtag", TextFlagEvent.class);
                            if (!textFlagEvent.flag && UpdateManager.compareVersions(StringUtils.isEmpty(UpdateManager.latestVersion) ? AppUtils.getVersionName(): UpdateManager.latestVersion, textFlagEvent.text)!=-1) {

                                homeActivity.setNewSettingInfoVisibility(View.GONE);
                            }else {
                                findViewById(R.id.img_redtag).setVisibility(View.VISIBLE);
                                homeActivity.setNewSettingInfoVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.img_redtag_estimate).setVisibility(View.VISIBLE);
                            findViewById(R.id.img_redtag_estimatenew).setVisibility(View.VISIBLE);
                            homeActivity.setNewSettingInfoVisibility(View.VISIBLE);
                        }
                    }

                });

        // Fills the opened-services label; the zero case in every branch shows the same prompt
        // text instead of a count.
        HttpClient.getInstance().create(MainHttpService.class).getNumInfoOfConsultSet(AppSession.doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(@NonNull Object o) {
                        onSetting((ConsultSetSetting) (o));
                    }

                    public void onSetting(@NonNull ConsultSetSetting setting) {
                        LoadingDialog.dismiss();
                        try {
                            if (AppKey.isZlys()) {
                                // For user types 5 and 2, only the online and appointment statuses
                                // are summed, out of 2. For example, online 1 and appointment 0
                                // gives "已开通1/2".
                                if (setting.getUserType() == 5 || setting.getUserType() == 2) {
                                    if (setting.getConsultSet().getOnLineStatus()+setting.getConsultSet().getAppointStatus()==0){
                                        dredgeText.setText("开通服务获取更多权益机会");
                                    }else {
                                        dredgeText.setText("已开通"+(setting.getConsultSet().getOnLineStatus()+setting.getConsultSet().getAppointStatus())+"/2");
                                    }

                                } else {
                                    ConsultSetSetting.ConsultSetBean consultSet = setting.getConsultSet();
                                    // When the professor-consult flag is set, seven statuses are
                                    // summed out of 7; otherwise the same sum without the
                                    // professor status is shown out of 6. For example, three
                                    // statuses at 1 gives "已开通3/7" or "已开通3/6".
                                    if (setting.getConsultSet().isProfessorConsultShowFlag()) {
                                        int total = consultSet.getAppointStatus()
                                                + consultSet.getMeetClinicStatus()
                                                + consultSet.getOnLineStatus()
                                                + consultSet.getRecipeConsultStatus()
                                                + consultSet.getTransferStatus()
                                                + consultSet.getProfessorConsultStatus()
                                                + consultSet.getNormalNcClinicStatus();
                                        if (total == 0) {
                                            dredgeText.setText("开通服务获取更多权益机会");
                                        } else {
                                            dredgeText.setText("已开通" + total + "/7");
                                        }
                                    } else {
                                        int total = consultSet.getAppointStatus()
                                                + consultSet.getMeetClinicStatus()
                                                + consultSet.getOnLineStatus()
                                                + consultSet.getRecipeConsultStatus()
                                                + consultSet.getTransferStatus()
                                                + consultSet.getNormalNcClinicStatus();
                                        if (total == 0) {
                                            dredgeText.setText("开通服务获取更多权益机会");
                                        } else {
                                            dredgeText.setText("已开通" + total + "/6");
                                        }
                                    }
                                }

                            } else {
                                // Outside isZlys, the server's own openNum and totalNum are used
                                // directly, for example 2 and 5 gives "已开通2/5".
                                if (setting.getOpenNum() > 0) {
                                    dredgeText.setText("已开通" + setting.getOpenNum() + "/" + setting.getTotalNum());
                                } else {
                                    dredgeText.setText("开通服务获取更多权益机会");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every click except settings, feedback and the profile header first requires
        // DoctorUiHelper.checkCertificate to pass; a failed check ends the click here.
        if ((v.getId() != R.id.settings) && (v.getId() != R.id.feedback) && v.getId() != R.id.rl_me && !DoctorUiHelper.checkCertificate(getActivity())) {
            return;
        }
        switch (v.getId()) {

            case R.id.rl_me:
                // In the Nnzhys environment the detail screen is opened through openDoctorDetail.
                // Elsewhere the doctor is reloaded with src 1, which opens the same screen after
                // the refresh.
                if (EnvironmentConfig.environment == DevelopmentEnvironment.Nnzhys) {
                    openDoctorDetail();
                } else {
                    loadDoctorInfo(1);
                }

                break;
            case R.id.iv_scan_me:
                if (!DoctorUiHelper.checkCertificate(getActivity())) {
                    return;
                } else {
                    AllQrCodeActivity.start(getActivity());
                }
                break;
            case R.id.layout_fensi:
                GuanzhuActivity.start(getActivity());
                break;
            case R.id.layout_guanzhu:
                // Reads the doctor id from the session rather than the doctor field;
                // loadDoctorInfo keeps the two in step.
                MyRelationDoctorActivity.start(getActivity(), AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId());
                break;
            case R.id.my_revenue:
                ARouter.getInstance().build("/settings/revenue").navigation();
                break;
            case R.id.ll_regard:
                ARouter.getInstance().build("/settings/mymindgiftlist").navigation();
                break;
            case R.id.settings:
                // Writes flag false with the version that initViews and onStatus compare against,
                // marking the settings dot as seen; the local dot is hidden at once.
                TextFlagEvent textFlagEvent1 = new TextFlagEvent();
                textFlagEvent1.flag = false;
                textFlagEvent1.text = StringUtils.isEmpty(UpdateManager.latestVersion) ? AppUtils.getVersionName() : UpdateManager.latestVersion;

                PrefsWriter.put("MeActivity", "settingtag", textFlagEvent1);
                findViewById(R.id.img_redtag).setVisibility(View.GONE);
                SettingsActivity.start(getActivity());
                break;
            case R.id.feedback:
                ARouter.getInstance().build("/patient/feedback").navigation();
                break;
            case R.id.issue_setting:
                BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);
                // The service lookup can return null, in which case the click does nothing.
                if (bussSettingService != null) {
                    bussSettingService.startActivity(getActivity(), AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor(), -1);
                }
                break;
            case R.id.ll_group:
                // groups, groupNumber and singleGroup are valid only after a user-info response,
                // so the click is refused with a toast until then.
                if (!bodyLoaded) {
                    ToastUtil.show("正在加载中请稍后再试", Toast.LENGTH_SHORT);
                    return;
                }
                // Exactly one group opens its detail via the group's doctor id. Zero or several
                // groups open the list, which may be empty.
                if (groupNumber == 1) {
                    showGroupDetail(singleGroup.getDoctorGroup().getDoctorId());
                } else {
                    GroupListActivity.start(getActivity(), groups);
                }

                break;
            case R.id.ll_patientestimate:
            case R.id.ll_estimatenew:
                ARouter.getInstance().build("/settings/patientestimate").navigation();
                break;
            default:
                break;
        }
    }

    /**
     * Set from the size of the last parsed group list; it is 0 until then.
     */
    private int groupNumber;
    /**
     * Set only when groupNumber is 1, and read only in that case.
     */
    private GetLoginUserInfoResponse.Groups singleGroup;

    /**
     * src 0 only refreshes; src 1 also opens DoctorDetailActivity afterwards. The dialog shown
     * here is dismissed by either callback.
     */
    private void loadDoctorInfo(final int src) {
        LoadingDialog.show(getActivity());

        DoctorCertificateRequest getDoctorInfoRequestService = new DoctorCertificateRequest(getActivity(), Integer.parseInt(AppSession.doctorId));
        getDoctorInfoRequestService.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                ObjectMapper objectMapper = Config.jsonMapper;
                // Captured before the session doctor is overwritten below, so that its idNumber
                // and mobile can be copied onto the new record for the detail screen.
                Doctor sessionDoctor = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor();
                try {
                    GetByDoctorIdResponse response = objectMapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                    doctor = response.getBody().doctor;
                    doctor.setOrganText(response.getBody().employment.getOrganIdText());
                    doctor.setDepartment(AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().department);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setEmployment(response.getBody().employment);
                    AppSession.getInstance().getLoginInfo().getBody().getProperties().setDoctor(doctor);
                    refreshCertificateViews();
                    // loadUserInfo is chained after the session update, so the labels it builds
                    // use the new employment and doctor.
                    loadUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also runs when parsing threw; doctor then still holds its previous value and the
                // detail screen opens with that.
                if (src == 1) {
                    if (doctor != null) {
                        doctor.idNumber = sessionDoctor.getIdNumber();
                        doctor.mobile = sessionDoctor.getMobile();
                        DoctorDetailActivity.start(getActivity(), doctor, groups);
                    }
                }

            }
        });
        getDoctorInfoRequestService.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int actionId, String msg) {
                LoadingDialog.dismiss();
            }
        });
        getDoctorInfoRequestService.execute();
    }

    private void refreshCertificateViews() {
        // Status 1 refreshes the department and organisation labels with the same trimming as the
        // user-info callback, and shows the success layout. Statuses 2 and 3, and -1 or 0, each
        // pick their own pair of string resources for the other layout. Any other value shows that
        // layout with its texts unchanged.
        if (doctor.getStatus() == 1) {
            String departmentText = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getDepartmentText();
            departmentText = departmentText.length() > 6 ? departmentText.substring(0, 6) + "..." : departmentText;
            String organName = doctor.getOrganText();
            organName = organName.length() > 10 ? organName.substring(0, 10) + "..." : doctor.getOrganText();

            professionView.setText(departmentText);
            organView.setText(organName);

            successLayout.setVisibility(View.VISIBLE);
            notCertificateLayout.setVisibility(View.GONE);
        } else {
            successLayout.setVisibility(View.GONE);
            notCertificateLayout.setVisibility(View.VISIBLE);
            if (doctor.getStatus() == 2) {
                certificateText.setText(getResources().getString(com.hyphenate.easeui.R.string.certificate_ing_me));
                certContentText.setText(getResources().getString(com.hyphenate.easeui.R.string.certificate_ing_waiting));
            } else if (doctor.getStatus() == 3) {
                certificateText.setText(getResources().getString(com.hyphenate.easeui.R.string.certificate_failed_me));
                certContentText.setText(getResources().getString(com.hyphenate.easeui.R.string.certificate_reset));
            } else if (doctor.getStatus() == -1 || doctor.getStatus() == 0) {
                certificateText.setText(getResources().getString(com.hyphenate.easeui.R.string.certificate_not_me));
                certContentText.setText(getResources().getString(com.hyphenate.easeui.R.string.certificate_goto));
            }
        }
    }

    /**
     * Used for the Nnzhys environment. A parsed response replaces the doctor field, but unlike
     * loadDoctorInfo it does not touch the session.
     */
    private void openDoctorDetail() {
        LoadingDialog.show(getActivity());

        GetDoctorInfoWithAuthAction getDoctorInfoWithAuthAction = new GetDoctorInfoWithAuthAction(getActivity(), Integer.parseInt(AppSession.doctorId));
        getDoctorInfoWithAuthAction.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                ObjectMapper objectMapper = Config.jsonMapper;
                try {
                    GetByDoctorIdOnlyDoctorResponse response = objectMapper.readValue(responseInfo.result, GetByDoctorIdOnlyDoctorResponse.class);
                    doctor = response.getBody();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, in which case the detail screen receives the
                // previous doctor.
                DoctorDetailActivity.start(getActivity(), doctor, groups);
            }
        });
        getDoctorInfoWithAuthAction.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int actionId, String msg) {
                LoadingDialog.dismiss();
            }
        });
        getDoctorInfoWithAuthAction.execute();
    }

    //通过无需登录的接口获取医生信息，再按是否专家打开组详情
    private void showGroupDetail(int doctorId) {
        LoadingDialog.show(getActivity());
        // The dialog shown just before is dismissed in onDoctor or onError. The subscription is
        // bound until the fragment's DESTROY event.
        HttpClient.getInstance().create(MainHttpService.class).getByDoctorIdInUnLogin(doctorId)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                    @Override
                    public void onNext(@NonNull Object o) {
                        onDoctor((Doctor) (o));
                    }

                    // This parameter shadows the doctor field, which is left unchanged. Only its
                    // expert flag is read, and the cached singleGroup is what gets opened.
                    public void onDoctor(@NonNull Doctor doctor) {
                        LoadingDialog.dismiss();
                        if (doctor.getExpert()) {
                            GroupDetailNewActivity.start(getActivity(), singleGroup, true);
                        } else {
                            GroupDetailNewActivity.start(getActivity(), singleGroup);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Compares with event.equals, so a null event would throw. The matching string triggers a
     * silent refresh with src 0.
     */
    public void onEventMainThread(String event) {
        if (event.equals("isRefreshDoctorInfo")) {
            loadDoctorInfo(0);
        }
    }
}
