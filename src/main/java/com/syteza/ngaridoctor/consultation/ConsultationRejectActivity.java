/*
 * Starts this subclass of the medical-technology reject page, putting the consultation id, result
 * id, session id and payment type into the Intent extras.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.content.Intent;

/**
 * 拒绝会诊：与医技会诊的拒绝页相同，另可指明付费会诊（paymentType 1 走付费会诊的拒绝）。
 */
public class ConsultationRejectActivity extends com.syteza.ngaridoctor.consultation.yj.ConsultationRejectActivity {

    public static void start(Context context, int meetClinicId, int meetClinicResultId, String sessionId) {
        // Passes paymentType 0, so callers that name no payment type get the ordinary reject path.
        start(context, meetClinicId, meetClinicResultId, sessionId, 0);
    }

    public static void start(Context context, int meetClinicId, int meetClinicResultId, String sessionId, int paymentType) {
        Intent intent = new Intent(context, ConsultationRejectActivity.class);
        intent.putExtra("meetclinicId", meetClinicId);
        intent.putExtra("meetclinicResultId", meetClinicResultId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("paymentType", paymentType);
        context.startActivity(intent);
    }
}
