package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Doctor 101 looks at the doctors that the patient of "Heart failure with syncope" expects, to invite from. */
@RunWith(RobolectricTestRunner.class)
public class ExpectedDoctorListTest {

    @Test
    public void expectedDoctorsAreListed() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 会诊;click 我的会诊;click Heart failure with syncope;click 查看期望医生");
        assertTrue(host.screen(), host.screenWith("Zhou Jie").contains("期望医生\n  Zhou Jie\n  副主任医师\n  Neurology  Riverside General Hospital\n  擅长:头痛、眩晕\n  邀请"));
    }
}
