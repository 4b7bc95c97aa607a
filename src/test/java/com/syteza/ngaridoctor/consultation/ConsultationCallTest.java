package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Doctor 101 calls the patient of a 会诊 from its detail's 电话 menu: the call is placed. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationCallTest {

    @Test
    public void theChosenPatientIsCalled() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 会诊;click 我的申请;click Chest pain on exertion;click tel_button;click Zhao Min");
        host.until(() -> host.screen().contains("toast: 呼叫成功，请留意来电"));
        assertTrue(host.screen(), host.screen().contains("toast: 呼叫成功，请留意来电"));
    }
}
