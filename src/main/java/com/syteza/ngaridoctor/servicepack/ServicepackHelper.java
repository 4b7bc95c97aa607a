package com.syteza.ngaridoctor.servicepack;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.http.request.JoinFollowChat;
import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;

import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * Shared bits of the service-pack screens: the shortened service alias, and the follow-up chat
 * with the patient of a pack.
 */
public class ServicepackHelper {

    private static final int ALIAS_MAX = 10;

    /**
     * Aliases longer than ten characters keep the first ten and end with "..."; null gives "".
     */
    public static String truncateAlias(String alias) {
        if (alias == null) {
            return "";
        }
        return alias.length() > ALIAS_MAX ? alias.substring(0, ALIAS_MAX) + "..." : alias;
    }

    /**
     * Joins the pack doctor's follow-up chat with the patient and opens it.
     */
    public static void startFollowupChat(final Patient patient, final Activity activity, Integer doctorId) {
        JoinFollowChat request = new JoinFollowChat();
        request.doctorId = String.valueOf(doctorId);
        request.mpiId = patient.getMpiId();
        request.toOpen = true;
        request.sessionId = "";
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                JoinFollowChatResponse response = (JoinFollowChatResponse) result;
                ARouter.getInstance().build("/patient/followupchat")
                        .withSerializable("userId", response.sessionId)
                        .withSerializable("mpiId", patient.getMpiId())
                        .withSerializable("patientName", patient.getPatientName())
                        .withSerializable("patientPhoto", patient.getPhoto())
                        .withSerializable("bussType", "6")
                        .withBoolean("tipHasEnd", response.tipHasEnd)
                        .navigation(activity);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
