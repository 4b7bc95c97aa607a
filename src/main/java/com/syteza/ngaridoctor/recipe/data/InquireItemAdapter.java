/*
 * Binds consultation rows showing the patient, status, appointment window, message, and a line
 * with a time and a consult type, and opens a consultation when a row is clicked. A click first
 * makes sure MessageStore holds an inquiry entry for the consult, then sends a
 * ConsultAcceptRequest while a loading dialog is shown. The consult and executing doctor in the
 * response decide the destination: the detail page, one of three chat screens chosen by request
 * mode, or nothing. Parsing the response also writes the consult's request id into the logged-in
 * doctor held by AppSession, so other code reading that field sees the consult opened last.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.TabUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultAcceptRequest;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.ChatActivityForEprescribing;
import com.syteza.ngaridoctor.recipe.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.controller.MessageStore;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.Doctor;
import eh.entity.bus.Consult;
import eh.entity.bus.ConsultModel;
import eh.entity.cdr.Detail;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InquireItemAdapter extends BaseRecyclerViewAdapter {

    @Override
    public ArrayList bindDataToView(VH holders, int position, Object item) {
        return bindConsultItem(holders, position, (ConsultModel) item);
    }

    private Context context;
    /**
     * This is the same list given to the base class, and both binding and clicks index it by
     * adapter position, so it must stay in step with what the adapter displays.
     */
    private List<ConsultModel> consultModels = null;
    /**
     * Selects the timestamp shown on each row: 1 means the request time, and any other value means
     * the cancel time or the end date.
     */
    private int listType = 0;

    public InquireItemAdapter(List<ConsultModel> TData, Context context, int ItemLayoutId, int listType) {
        super(TData, ItemLayoutId);
        this.consultModels = TData;
        this.context = context;
        this.listType = listType;
    }

    public ArrayList<Integer> bindConsultItem(VH holders, int position, ConsultModel item) {
        ImageView ivHead = (ImageView) holders.getView(R.id.imgPatient);
        TextView tvName = (TextView) holders.getView(R.id.tvName);
        TextView tvGender = (TextView) holders.getView(R.id.tvGender);
        TextView tvStatus = (TextView) holders.getView(R.id.tvStatus);
        TextView tvAppoint = (TextView) holders.getView(R.id.tvAppoint);
        TextView tvContent = (TextView) holders.getView(R.id.tvContent);
        TextView textView = (TextView) holders.getView(R.id.lbltime);
        TextView tvTeams = (TextView) holders.getView(R.id.tvTeams);
        ImageView ivFamous = (ImageView) holders.getView(R.id.ivFamous);

        // The model is read from consultModels at this position rather than from the item
        // argument, so both must refer to the same entry.
        ConsultModel model = consultModels.get(position);
        Consult consult = model.getConsult();
        Patient patient = model.getPatient();

        PatientAvatarLoader.loadPatientAvatar(context, patient, ivHead);
        tvName.setText(patient.getPatientName());

        // Only "1" shows 男 and every other value shows 女; the age is appended with 岁, so sex "1"
        // with age 30 gives "男  30岁".
        tvGender.setText((patient.getPatientSex().equals("1") ? "男  " : "女  ") + patient.getAge() + "岁");
        tvStatus.setText(consult.statusText);//病人状态

        int requesMode = consult.getRequestMode();
        // Mode 1 is a phone consult. Its appointment line joins the start time, formatted by
        // formatDateTime, and the end time, formatted with seconds, using "~". Other modes use
        // GONE, which hides the line and frees its space.
        if (requesMode == 1) {
            //电话咨询展示预约时间
            tvAppoint.setText("预约时间：" + DateUtils.formatDateTime(consult.getAppointTime()) + "~" + DateUtils.format(consult.getAppointEndTime(), "yyyy-MM-dd HH:mm:ss"));
            tvAppoint.setVisibility(View.VISIBLE);
        } else {
            tvAppoint.setVisibility(View.GONE);
        }

        tvContent.setText(consult.getLeaveMess());

        // Stays empty if formatting throws, and then the time line shows only the type label.
        String consultTime = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // With listType 1 the row shows the request time. Otherwise a consult with status 3
            // shows its cancel time and any other status shows its end date, all formatted as
            // yyyy-MM-dd HH:mm.
            if (listType == 1) {
                consultTime = DateUtils.format(consult.getRequestTime(), "yyyy-MM-dd HH:mm");
            } else if (consult.getConsultStatus() == 3) {
                consultTime = DateUtils.format(consult.getCancelTime(), "yyyy-MM-dd HH:mm");
            } else {
                consultTime = DateUtils.format(consult.getEndDate(), "yyyy-MM-dd HH:mm");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String consultType = "";
        // Each label starts with two spaces so it sits apart from the time, and modes other than
        // 1, 2, 4 and 5 add no label. For mode 2 the line reads as the formatted time followed by
        // "  图文咨询".
        switch (consult.getRequestMode()) {
            case 1:
                consultType = "  电话咨询";
                break;
            case 2:
                consultType = "  图文咨询";
                break;
            case 4:
                consultType = "  在线复诊";
                break;
            case 5:
                consultType = "  专家解读";
                break;
        }

        textView.setText(consultTime + consultType);

        // The team label appears only for team consults and gives up its space otherwise.
        tvTeams.setVisibility(consult.getTeams() ? View.VISIBLE : View.GONE);
        // show the configured name in place of the default online follow-up label
        TabUtils.replaceText(textView, new String[]{"在线复诊"},
                new String[]{Config.busCustomName.recipeConsultName});

        // The non-expert case uses INVISIBLE rather than GONE, so the badge keeps its space in the
        // layout.
        if (consult.getExpert() == 1) {//专家标识
            ivFamous.setVisibility(View.VISIBLE);
        } else {
            ivFamous.setVisibility(View.INVISIBLE);
        }
        return null;
    }

    /**
     * A Detail is built and stored only when MessageStore has no entry for this consult id, and an
     * existing entry is left unchanged. In both cases the consult is then opened.
     */
    public void onItemClick(int position) {
        if (MessageStore.getInquireDetail(consultModels.get(position).getConsult().getConsultId()) == null) {
            LogUtils.e("---InquireItemAdapter click: ");
            Detail detail = new Detail();
            // The timestamp is the session start time in milliseconds, and the group name is the
            // patient's name followed by 的咨询.
            detail.timestamp = com.android.sys.utils.DateUtils.toMillis(consultModels.get(position).getConsult().getSessionStartTime());
            detail.setId(consultModels.get(position).getConsult().getConsultId());
            detail.groupName = consultModels.get(position).patient.getPatientName() + "的咨询";
            MessageStore.putInquire(detail);
        }

        openInquire(position);
    }

    /**
     * Passes isFromList false and allowChat true, which make both (!isFromList || allowChat) tests
     * in openConsultDetail true, so routing then depends only on the consult and the executing
     * doctor.
     */
    private void openInquire(int position) {
        int consultId = consultModels.get(position).getConsult().getConsultId();
        int requestMode = consultModels.get(position).getConsult().getRequestMode();
        int status = consultModels.get(position).getConsult().getConsultId();

        ConsultModel model = consultModels.get(position);
        this.openConsultDetail((Activity) context, consultId, false, true);
    }

    /**
     * Shows a loading dialog, fetches the consult through ConsultAcceptRequest and routes to a
     * screen once it answers. The context must be an Activity because the dialog and every
     * navigation call use it. Both callbacks dismiss the dialog; on failure the server message
     * appears as a toast and the user stays on the current screen.
     */
    public void openConsultDetail(final Activity context, final int consultId, final boolean isFromList, final boolean allowChat) {
        LoadingDialog.show(context);
        ConsultAcceptRequest request = new ConsultAcceptRequest(context, consultId);
        request.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                ToastUtil.show(msg);
                LoadingDialog.dismiss();
            }
        });

        request.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                LoadingDialog.dismiss();
                // The success test is a plain substring match on the raw text, so it passes only
                // when the JSON has "code":200 with no space after the colon. Any other answer
                // just closes the dialog.
                if (response.result.contains("\"code\":200")) {
                    Consult consult = null;
                    Doctor exeDoctor = null;
                    try {
                        JSONObject responseObj = new JSONObject(response.result);
                        JSONObject body = responseObj.getJSONObject("body");
                        String consultStr = body.get("consult").toString();
                        consult = JsonUtils.fromJson(consultStr, Consult.class);
                        String pid = consult.getRequestMpi();
                        // Changes shared session state: the logged-in doctor's requestMpid is set
                        // to this consult's requestMpi before the executing doctor is parsed.
                        AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().requestMpid = pid;
                        String exStr = body.get("exeDoctor").toString();
                        exeDoctor = JsonUtils.fromJson(exStr, Doctor.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject responseObj = new JSONObject(response.result);
                            JSONObject body = responseObj.getJSONObject("body");

                            if (body.get("exeDoctor") != null) {
                                exeDoctor = new Doctor();
                                exeDoctor.doctorId = ((JSONObject) body.get("exeDoctor")).optInt("doctorId");
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Without a parsed consult nothing opens; the dialog is already closed by this
                    // point.
                    if (consult == null) {
                        return;
                    }
                    // This is checked first, so phone consults and statuses 3, 9 and 10 always go
                    // to the detail page regardless of team settings. The requestMode extra is
                    // fixed at 1 here.
                    if (consult.getRequestMode() == 1 || consult.getConsultStatus() == 3 || consult.getConsultStatus() == 9 || consult.getConsultStatus() == 10) {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", consultId)
                                .withSerializable("isInquireTo", false)
                                .withSerializable("requestMode", 1).navigation(context);
                        return;
                    }
                    // A team consult in group mode 1. The current doctor counts as the executing
                    // doctor when AppSession.doctorId equals the doctor id as text, so id 42
                    // matches "42".
                    if (consult.getTeams() && 1 == consult.getGroupMode() && (!isFromList || allowChat)) {
                        if (exeDoctor != null && (AppSession.doctorId.equals("" + exeDoctor.doctorId))) {
                            String conversationId = consult.getSessionID();
                            // Fetches the group conversation keyed by the consult's session id. A
                            // chat screen opens only when that conversation has a last message;
                            // otherwise the detail page opens.
                            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true);
                            if (conversation != null && conversation.getLastMessage() != null) {//打开聊天界面
                                // Three independent checks by request mode: 2 opens the inquiry
                                // chat, 5 the expert chat and 4 the e-prescribing chat. Any other
                                // mode opens nothing even though chat history exists.
                                if (consult.getRequestMode() == 2) {
                                    ARouter.getInstance().build("/inquire/inquirechat")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withSerializable("inquireId", consultId).navigation(context);
                                }
                                if (consult.getRequestMode() == 5) {
                                    ARouter.getInstance().build("/inquire/expertchat")
                                            .withSerializable("userId", consult.getSessionID())
                                            .withSerializable("inquireId", consultId).navigation(context);
                                }
                                if (consult.getRequestMode() == 4) {
                                    ChatActivityForEprescribing.start(context, consult.getSessionID(), consultId);
                                }
                            } else {//打开详情
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", consultId).navigation(context);
                            }
                        } else {//其他人打开详情
                            // For a doctor who is not the executor, the same chat-or-detail rule
                            // applies, but only when docHasChat is set; otherwise the detail page
                            // opens.
                            if (consult.docHasChat) {//之前自己有接诊
                                String conversationId = consult.getSessionID();
                                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true);
                                if (conversation != null && conversation.getLastMessage() != null) {//打开聊天界面
                                    if (consult.getRequestMode() == 2) {
                                        ARouter.getInstance().build("/inquire/inquirechat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", consultId).navigation(context);
                                    }
                                    if (consult.getRequestMode() == 5) {
                                        ARouter.getInstance().build("/inquire/expertchat")
                                                .withSerializable("userId", consult.getSessionID())
                                                .withSerializable("inquireId", consultId).navigation(context);
                                    }
                                    if (consult.getRequestMode() == 4) {
                                        ChatActivityForEprescribing.start(context, consult.getSessionID(), consultId);
                                    }
                                } else {//打开详情
                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", consultId).navigation(context);
                                }
                            } else {//自己没处理过
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", consultId).navigation(context);
                            }
                        }
                    } else if (consult.getTeams() && (!isFromList || allowChat)) {
                        ARouter.getInstance().build("/inquire/detail")
                                .withSerializable("ConsultId", consultId).navigation(context);
                    } else {
                        String conversationId = consult.getSessionID();
                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat, true);
                        if (conversation != null && conversation.getLastMessage() != null) {//打开聊天界面
                            if (consult.getRequestMode() == 2) {
                                ARouter.getInstance().build("/inquire/inquirechat")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withSerializable("inquireId", consultId).navigation(context);
                            }
                            if (consult.getRequestMode() == 5) {
                                ARouter.getInstance().build("/inquire/expertchat")
                                        .withSerializable("userId", consult.getSessionID())
                                        .withSerializable("inquireId", consultId).navigation(context);
                            }
                            if (consult.getRequestMode() == 4) {
                                ChatActivityForEprescribing.start(context, consult.getSessionID(), consultId);
                            }

                        } else {//打开详情
                            ARouter.getInstance().build("/inquire/detail")
                                    .withSerializable("ConsultId", consultId)
                                    .withSerializable("isInquireTo", false)
                                    .withSerializable("requestMode", consult.getRequestMode()).navigation(context);
                        }
                    }
                }
            }
        });
        // Both callbacks are attached before execute, so the response is always handled by them.
        request.execute();
    }

}
