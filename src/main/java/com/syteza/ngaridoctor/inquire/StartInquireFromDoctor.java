/*
 * Opens a follow-up chat with a patient from the doctor side, exposed as an ARouter service.
 * startActivity first saves or updates the patient on the server, then joins the follow-up chat
 * for the patient the server returned. A session id leads to the chat screen, and an empty one
 * leads to a dialog offering to send the patient an invitation. The callback receives only the
 * error message of the first request, wrapped in a one-item Flowable.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;
import com.syteza.ngaridoctor.inquire.http.ConsultApi;
import com.syteza.ngaridoctor.inquire.moduleservice.StartInquireFromDoctorService;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/inquire/StartInquireFromDoctorService")
public class StartInquireFromDoctor implements StartInquireFromDoctorService {
    /**
     * No setup is needed; the service keeps no state.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(final Activity activity, final Patient patient, final Subscriber<String> callback) {
        List<Patient> patientslist = new ArrayList<>();
        patientslist.add(patient);
        // The id card number, when present, is copied into certificate before the patient is sent.
        if (!StringUtils.isEmpty(patient.idcard)) {
            patient.certificate = patient.idcard;
        }
        // The signed-in doctor's id and the trailing 1 are sent with the patient; the patient
        // object emitted on success, not the one passed in, supplies the mpiId used from here on.
        HttpClient.getInstance().create(ConsultApi.class).getOrUpdatePatient(patient, AppSession.doctor.getDoctorId(), 1)
                   .compose(RxTransformers.applySchedulers())
                   .subscribe(new ResponseObserver() {
                       @Override
                       public void onNext(Object patient) {
                           gotoChatFollowup((Patient) patient);
                       }

                       @Override
                       public void onError(Throwable e) {
                           // The caller's subscriber gets the message as a single onNext followed
                           // by onComplete.
                           Flowable.just(e.getMessage())
                           .subscribe(callback);
                       }

                       public void gotoChatFollowup(Patient patient) {
                           gotoChatFollowupActivity(activity, patient);
                       }
                   });
    }


    private void gotoChatFollowupActivity(final Context context, final Patient patient) {
        // The false and the empty string are fixed arguments of the join request; the doctor id
        // comes from the session.
        HttpClient.getInstance().create(ConsultApi.class).joinFollowChat(AppSession.doctorId, patient.getMpiId(), false, "")
                   .compose(RxTransformers.applySchedulers())
                   .subscribe(new ResponseObserver() {
                       @Override
                       public void onNext(Object joinResponse) {
                           handleChatJoin((JoinFollowChatResponse) joinResponse);
                       }

                       public void handleChatJoin(JoinFollowChatResponse joinResponse) {
                           boolean hasEnd = joinResponse.hasEnd;
                           String conversationId = joinResponse.sessionId;
                           // An empty session id means no conversation exists yet, so the doctor
                           // is offered an invitation instead of the chat.
                           if (TextUtils.isEmpty(conversationId)) {
                               showSendSmsDialog(context, patient.getMpiId());
                           } else {
                               // The chat route gets the session id as userId, along with the
                               // patient's mpiId, name and photo, and bussType "6".
                               ARouter.getInstance().build("/patient/followupchat").withSerializable("userId", conversationId).withSerializable("mpiId", patient.getMpiId()).withSerializable("patientName", patient.getPatientName()).withSerializable("patientPhoto", patient.getPhoto()).withSerializable(
                                       "bussType", (Serializable) "6").navigation(context);
                           }
                       }

                       @Override
                       public void onError(Throwable e) {

                       }
                   });
    }

    private void showSendSmsDialog(final Context context, final String patientId) {
        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.patientinfo_sendsms));
        builder.setTitle("给患者发送邀请通知");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        // The positive button dismisses the dialog first and then sends the invitation for the
        // patient's mpiId.
        builder.setPositiveButton("发送邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                DoctorUiHelper.sendMessage(patientId);
            }
        }).create().show();
    }
}
