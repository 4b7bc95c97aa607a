/*
 * Shows one patient's header row above a list of that patient's service-pack orders. The patient
 * passed in the intent is only a seed: loadPatient fetches the patient's relation to the service
 * owner and replaces the field with the returned record. Only then does it fill the header and
 * request the order list, so a failed or non-200 patient lookup leaves both blank. The ListView
 * adapter and the order request share one ArrayList, which the request appends to. The header's
 * chat icon opens the follow-up chat, or offers an invite dialog when no chat session exists.
 */
package com.syteza.ngaridoctor.servicepack;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.Analytics;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.PatientRelationLoader;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagHelper;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.servicepack.adapter.ServicepackAdapter;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.RelationLabel;
import eh.entity.bus.Servicepack;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务包列表
 */
@Route(path = "/servicepack/list")
public class ServicepackListActivity extends SysFragmentActivity {
    private ListView listView;
    /**
     * Created in onCreate and handed to the adapter; loadServicepacks appends to this same list
     * object.
     */
    private ArrayList<Servicepack> servicepacks;
    private ServicepackAdapter adapter;
    private Patient patient;
    /**
     * Inflated in setupListView and added as the list header; fillPatientHeader fills it once the
     * patient record arrives.
     */
    private View patientRowView;
    private int teamId;//被授权的团队id
    private int serviceOwnerId;//服务包所属医生id


    /**
     * Picks the id used for the relation lookup and the chat request. A nonzero teamId wins;
     * teamId 0 gives serviceOwnerId = AppSession.doctor.doctorId. The intent must carry a patient,
     * because loadPatient reads its mpiId without a null check.
     */
    @Override
    public void resloveIntent(Intent intent) {
        patient = (Patient) intent.getSerializableExtra("patient");
        teamId = intent.getIntExtra("teamId", 0);
        if (teamId != 0) {
            serviceOwnerId = teamId;
        } else {
            serviceOwnerId = AppSession.doctor.doctorId;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_servicepack_list);
        // When the login check fails, nothing below runs, so no list, adapter or request is set
        // up.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        this.mHintView.getActionBar().setTitle("服务详情");
        // The list must exist before setupListView passes it to the adapter. The adapter and
        // header view created there are what the patient callback later fills.
        servicepacks = new ArrayList<>();
        loadPatient();
        setupListView();

    }

    /**
     * Shows a loading dialog and starts the relation lookup for serviceOwnerId and the patient's
     * mpiId. Both callbacks close the dialog, but only the success path continues on to the header
     * and the order list.
     */
    private void loadPatient() {
        LoadingDialog.show(getActivity());
        PatientRelationLoader loader = new PatientRelationLoader(this, serviceOwnerId, patient.getMpiId());
        loader.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int httpStatusCode, String errMessage) {
                LoadingDialog.dismiss();
            }
        });
        loader.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> info) {
                LoadingDialog.dismiss();
                // Success is judged by searching the raw response text for the "code":200
                // substring, not by parsing. Any other body leaves the header and list empty.
                if (info.result.indexOf("\"code\":200") != -1) {
                    JSONObject json;
                    try {
                        json = new JSONObject(info.result);
                        JSONObject body = json.getJSONObject("body");
                        // Replaces the intent's patient with the server copy, so the header, the
                        // chat button and the order request all use the fresh record.
                        patient = JsonUtils.fromJson(body.toString(), Patient.class);
                        fillPatientHeader();
                        // The order list is requested only after the patient is parsed. An
                        // exception in either catch skips both the header and the list.
                        loadServicepacks();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        loader.load();
    }

    /**
     * Fills the header views from the current patient field. It needs patientRowView, so
     * setupListView must have inflated it first.
     */
    private void fillPatientHeader() {
        LinearLayout llitem = (LinearLayout) patientRowView.findViewById(AppResources.IdRes2.llitem);
        ImageView imgPatient = (ImageView) patientRowView.findViewById(AppResources.IdRes2.imgPatient);
        TextView lblPatientName = (TextView) patientRowView.findViewById(AppResources.IdRes2.lblpatientname);
        TextView lblPatientType = (TextView) patientRowView.findViewById(AppResources.IdRes2.lblpatientType);
        TextView lblsign = (TextView) patientRowView.findViewById(AppResources.IdRes2.lblsign);
        TextView lblRemaintime = (TextView) patientRowView.findViewById(AppResources.IdRes2.lblremaintime);
        TextView lblSexage = (TextView) patientRowView.findViewById(AppResources.IdRes2.lblsexage);
        ImageView imgConversation = (ImageView) patientRowView.findViewById(AppResources.IdRes2.img_chat);
        imgConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the patient field at click time, so the chat uses the server record set in
                // loadPatient.
                startChat(patient);
            }
        });
        TagFlowLayout lltag = (TagFlowLayout) patientRowView.findViewById(AppResources.IdRes2.lltag);

        String mpiid = patient.getMpiId();
        String patientname = patient.getPatientName();
        // The name is shortened by AppUtils.truncate with a limit of 4 before display.
        patientname = AppUtils.truncate(patientname, 4);
        patient.getPatientType();
        String remaintime = patient.getRemainDates();
        patient.getPatientSex();
        // Signed patients get a visible sign tag with the remaining-dates text in parentheses.
        // lblRemaintime receives the same text and a colour, but it stays GONE in both branches.
        if (patient.getSignFlag()) {
            lblsign.setVisibility(View.VISIBLE);
            lblsign.setText("签约"+"("+patient.getRemainDates()+")");
            lblRemaintime.setText(patient.getRemainDates());
            lblRemaintime.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(remaintime)) {
                // Red when the remaining text contains 天, primary text colour otherwise; an empty
                // value keeps the layout's default colour.
                if (remaintime.contains("天")) {
                    lblRemaintime.setTextColor(mContext.getResources().getColor(AppResources.Colors.red));
                } else {
                    lblRemaintime.setTextColor(mContext.getResources().getColor(AppResources.Colors.ngr_textColorPrimary));
                }
            }
        } else {
            lblsign.setVisibility(View.GONE);
            lblRemaintime.setVisibility(View.GONE);
        }
        // Holds the age string from DateUtils.calculateAge. It stays "0" when the birthday is
        // missing or not in yyyy-MM-dd form, and a "0" here means only the sex text is shown.
        String patientsex = "0";
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            patientsex = DateUtils.calculateAge(df.parse(patient.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        patient.getPhoto();
        //姓名
        lblPatientName.setText(patientname);
        //类型
        lblPatientType.setText(AppUtils.truncate(patient.getPatientTypeString(), 4));
        //性别和年龄
        if (patientsex.equals("0")) {
            lblSexage.setText("" + patient.patientSexText);
        } else {
            // For example, an age of "35" shows the sex text, a space, then 35 followed by 岁.
            lblSexage.setText("" + patient.patientSexText + " " + patientsex + "岁");
        }
        List<String> labelnames = patient.getLabelNames();
        List<RelationLabel> labels = patient.getLabels();
        // Plain label names take priority. RelationLabel objects are shown only when there are no
        // names, and with neither the tag layout is cleared.
        if (labelnames == null || labelnames.size() == 0) {
            if (labels != null && labels.size() != 0) {
                PublicTagHelper.showRelationLabels(lltag, labels);
            } else {
                lltag.removeAllViews();
            }
        } else {
            PublicTagHelper.showStringTags(lltag, labelnames);
        }
        PatientAvatarLoader.loadPatientAvatar(mContext, patient, imgPatient);
    }

    /**
     * Requests this patient's orders under the logged-in doctor's id rather than serviceOwnerId.
     * The subscription is bound until the DESTROY event, so a reply after the activity is
     * destroyed is not delivered to this observer.
     */
    private void loadServicepacks() {
        LoadingDialog.show(this);
        HttpClient.getInstance().create(DoctorRpcApi.class).packOrderListDoctor(patient.getMpiId(), AppSession.doctor.doctorId, 0, 0).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
            @Override
            public void onNext(Object object) {
                // The response object is cast unchecked to an ArrayList of Servicepack.
                showServicepacks((ArrayList<Servicepack>) object);
            }

            @Override
            public void onError(Throwable throwable) {
                LoadingDialog.dismiss();
            }

            public void showServicepacks(ArrayList<Servicepack> packs) {
                // Appends rather than replaces, so a second call would add to the rows already
                // shown. The adapter holds this same list object, so notifyDataSetChanged is
                // enough to redraw.
                servicepacks.addAll(packs);
                adapter.notifyDataSetChanged();
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * Finds the ListView, inflates the patient row with no parent, and attaches it as a header.
     * Each order row opens its detail screen.
     */
    private void setupListView() {
        listView = (ListView) this.findViewById(AppResources.IdRes2.lv_servicepack_list);
        patientRowView = getLayoutInflater().inflate(AppResources.LayoutRes.ngr_appoint_item_patient_row, null);
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        listView.addHeaderView(patientRowView);
        adapter = new ServicepackAdapter(servicepacks);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<Servicepack>() {
            @Override
            public void onItemClick(View view, int position, Servicepack pack) {
                //跳转到详情
                ServicepackOrderDetailActivity.start(getActivity(), pack.orderId);
            }
        });
        listView.setAdapter(adapter);

    }

    /**
     * 获取会话信息后启动
     */
    private void startChat(final Patient patient) {
        // Logs an analytics event and asks the server to join the follow-up chat without opening
        // it, passing an empty session id. The reply decides between the invite dialog, a toast,
        // or navigation to the chat screen.
        LoadingDialog.show(getActivity());
        Analytics.onEvent(mContext, "NRD_Patient_LabelConversation");
        JoinFollowChat chat = new JoinFollowChat();
        // The chat is joined as the service owner, so a team-authorised view uses the team id
        // instead of the doctor's own id.
        chat.doctorId = String.valueOf(serviceOwnerId);
        chat.mpiId = patient.getMpiId();
        chat.toOpen = false;
        chat.sessionId = "";
        RequestHelper.request(chat, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                LoadingDialog.dismiss();
                JoinFollowChatResponse response = (JoinFollowChatResponse) object;
                boolean hasEnd = response.hasEnd;
                String sessionId = response.sessionId;
                // An empty session id sends the doctor to the invite dialog and records a failure
                // event instead of opening a chat.
                if (TextUtils.isEmpty(sessionId)) {
                    //未进入群聊
                    showInviteDialog(patient.getMpiId());
                    Analytics.onEvent(mContext, "NRD_Patient_FailConversation");
                } else {
                    // A session that exists but has enterFlag false only shows a toast and stops.
                    // Navigation happens only when both checks pass.
                    if (!response.enterFlag) {
                        //已退群
                        ToastUtil.show(mContext.getResources().getString(AppResources.Strings.exit_group_tips), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Passes the session id under the key userId, together with the patient's
                    // mpiId, name and photo.
                    ARouter.getInstance().build("/patient/followupchat").
                            withSerializable("userId", sessionId).
                            withSerializable("mpiId", patient.getMpiId()).
                            withSerializable("patientName", patient.getPatientName()).
                            withSerializable("patientPhoto", patient.getPhoto()).
                            withSerializable("bussType","6").
                            navigation(getActivity());
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int dialogType, String errorMsg) {
                // On failure only the loading dialog is closed; no message is shown here.
                LoadingDialog.dismiss();
            }
        });


    }

    /**
     * Builds a two-button confirmation dialog. Only the positive button sends the invite, calling
     * DoctorUiHelper.sendMessage with the patient's mpiId after dismissing.
     */
    private void showInviteDialog(final String mpiId) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(mContext);
        builder.setTitle(mContext.getResources().getString(AppResources.Strings.patientinfo_sendsms));
        builder.setMessage("给患者发送邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DoctorUiHelper.sendMessage(mpiId);
            }
        });
        final CustomDialog dialog = builder.create();
        // Button colours are set in the show listener, once the dialog has been shown and its
        // buttons are available.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("NewApi")
            @Override
            public void onShow(DialogInterface dialog1) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(mContext,
                                AppResources.Colors.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(mContext,
                                AppResources.Colors.textColorBlue));
            }
        });
        dialog.show();

    }
}
