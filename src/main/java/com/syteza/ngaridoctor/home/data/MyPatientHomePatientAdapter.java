/*
 * Binds follow-up patient rows in a recycler list and runs the actions their clicks trigger. For
 * each DatePatient the bind fills in the module name and count, stage text with a percentage
 * progress bar, a tip icon chosen from the reply and crisis flags, the content and the patient's
 * name. It wires two clicks: the name opens the patient's info page, and the chat area asks the
 * server to join the follow-up chat. The server's reply decides whether to open the chat, show a
 * toast or offer to send the patient an invitation.
 */
package com.syteza.ngaridoctor.home.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.Analytics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.base.DatePatient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPatientHomePatientAdapter extends BaseRecyclerViewAdapter {
    /**
     * Overwritten by each join-chat reply, so it holds the session of the most recent request,
     * which may be empty.
     */
    public String sessionId;
    private Context context;

    public MyPatientHomePatientAdapter(Context context, List<DatePatient> datePatients, int id) {
        super(datePatients, id);
        this.context = context;

    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        bindPatient(holder, position, (DatePatient) item);
        return null;
    }

    /***

     @param patient 正在绑定数据的患者信息 */
    public ArrayList<Integer> bindPatient(VH holder, final int position, final DatePatient patient) {
        // Fills a missing doctor id with the signed-in doctor's, so the parseInt calls in the
        // click handlers below never see an empty string; this writes into the shared patient
        // object.
        if (TextUtils.isEmpty(patient.doctorId)) {
            patient.doctorId = AppSession.doctorId;
        }


        ImageView imgTag = (ImageView) holder.findView(R.id.img_tag);
        TextView comeTime = (TextView) holder.findView(R.id.tv_number_count);
        ProgressBar session_progress = (ProgressBar) holder.findView(R.id.progressBar1);
        comeTime.setText("共" + patient.moduleCount + "人");

        TextView tvTimeCount = (TextView) holder.findView(R.id.tv_nametop);

        tvTimeCount.setText(patient.moduleName);
        TextView tvSecond = (TextView) holder.findView(R.id.tv_content);
        TextView tvJieduan = (TextView) holder.findView(R.id.tv_jieduan);
        tvJieduan.setText("随访阶段 " + patient.nowStage + "/" + patient.allStage);

        try {
            // Progress is a whole percentage: stage 2 of 5 gives 2 * 100 / 5 = 40. Non-numeric or
            // null stage text throws NumberFormatException and an allStage of 0 throws
            // ArithmeticException; both are printed and the bar's progress is left as it was.
            int nowStage = Integer.parseInt(patient.nowStage);
            int allStage = Integer.parseInt(patient.allStage);
            session_progress.setProgress(nowStage * 100 / allStage);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        // Exactly one of the three checks below matches: replied without crisis shows icon_tip1,
        // replied with crisis shows icon_tip2, and no reply hides the tag.
        if (patient.replyFlag && !patient.crisisFlag) {
            imgTag.setVisibility(View.VISIBLE);
            imgTag.setBackgroundResource(R.drawable.icon_tip1);
        }

        if (patient.replyFlag && patient.crisisFlag) {
            imgTag.setVisibility(View.VISIBLE);
            imgTag.setBackgroundResource(R.drawable.icon_tip2);
        }

        if (!patient.replyFlag) {
            imgTag.setVisibility(View.GONE);
        }

        tvSecond.setText(patient.content);

        TextView patientName = (TextView) holder.findView(R.id.tvPatient);
        patientName.setText(patient.name);

        patientName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(context, "NRD_Patient_ClickPatient");
                // The context must be an Activity for this cast. A patient under the signed-in
                // doctor passes 0 as the doctor id; for any other doctor the id text is parsed, so
                // "1024" becomes 1024.
                PatientAvatarLoader.startPatientInfoWithFlag((Activity) context, patient.mpiId, false, !patient.doctorId.equals(AppSession.doctorId) ? Integer.parseInt(patient.doctorId) : 0);
            }
        });

        holder.findView(R.id.ll_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doctorId is parsed at click time; bindPatient has already filled it if it was
                // empty, but non-numeric text would still throw here.
                startFollowChat(patient.mpiId, patient.name, patient.photo, Integer.parseInt(patient.doctorId));
            }
        });

        ImageView inImgLeft = (ImageView) holder.findView(R.id.imgleft);
        LinearLayout llTop = (LinearLayout) holder.findView(R.id.lltop);

        // showTopView toggles the header: the left image turns INVISIBLE and keeps its space,
        // while the top layout turns GONE and gives its space up.
        if (patient.showTopView) {
            inImgLeft.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
        } else {
            inImgLeft.setVisibility(View.INVISIBLE);
            llTop.setVisibility(View.GONE);
        }


        return null;

    }

    /**
     * Asks the doctor to confirm before inviting the patient; cancel only closes the dialog, while
     * confirm closes it and hands the mpiId to DoctorUiHelper.sendMessage. Button colors are set
     * from the show listener, once the dialog is on screen.
     */
    private void showInviteDialog(final String mpiId) {
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.ngr_patient_patientinfo_sendsms));
        builder.setTitle("给患者发邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DoctorUiHelper.sendMessage(mpiId);
            }
        });
        final CustomDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    private void startFollowChat(final String mpiId, final String name, final String photo, final int doctorId) {
        // The request carries the doctor and patient ids with toOpen false and an empty session
        // id, and the server's reply supplies the session.
        JoinFollowChat requestBody = new JoinFollowChat();
        requestBody.doctorId = String.valueOf(doctorId);
        requestBody.mpiId = mpiId;
        requestBody.toOpen = false;
        requestBody.sessionId = "";
        RequestHelper.request(requestBody, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                JoinFollowChatResponse res = (JoinFollowChatResponse) response;
                boolean havEnd = res.hasEnd;
                sessionId = res.sessionId;
                if (TextUtils.isEmpty(sessionId)) {
                    //没有会话时提示给患者发送邀请
                    showInviteDialog(mpiId);
                    Analytics.onEvent(context, "NRD_Patient_FailConversation");
                } else {
                    //不能进入会话时给出提示
                    if (!res.enterFlag) {
                        ToastHolder.ToastUtil.show(context.getResources().getString(com.hyphenate.easeui.R.string.exit_group_tips), Toast.LENGTH_SHORT);
                    } else {
                        //进入随访聊天，当前医生自己的会话传0
                        int doctorIdTemp = doctorId == Integer.parseInt(AppSession.doctorId) ? 0 : doctorId;
                        // For example, with AppSession.doctorId "1024" a doctorId of 1024 is
                        // passed as 0 and 2048 passes through unchanged; tipHasEnd from the reply
                        // is forwarded as is.
                        ChatFollowUpActivity.startChatWithTeam(context, sessionId, mpiId, name, photo, res.tipHasEnd, doctorIdTemp);
                    }
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int statusCode, String json) {

            }
        });
    }

}
