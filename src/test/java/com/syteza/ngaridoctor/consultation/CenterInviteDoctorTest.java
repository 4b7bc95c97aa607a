package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 101, the 会诊中心's doctor of the seed's "Heart failure with syncope", invites a doctor of a
 * department (选择科室) from its detail; the invited doctor finds it in his list once he logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterInviteDoctorTest {

    @Test
    public void invitedDoctorSeesTheConsultationAfterLogin() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 会诊;click 我的会诊;click Heart failure with syncope;click 邀请医生;click 选择科室;"
                + "click Neurology;click Neurology;click Zhou Jie  副主任医师;click 确认选择;click 确定");
        host.until(() -> host.screen().startsWith("[ConsultationPayDetailActivity]") && host.screen().contains("Zhou Jie") && !host.screen().contains("加载中"));
        assertTrue(host.screen(), host.screen().startsWith("[ConsultationPayDetailActivity]")
                && host.screen().contains("Riverside General Hospital\n  Zhou Jie\n  副主任医师\n  Neurology"));

        host.step("back");
        Doctors.steps(host, "click ngr_entrysource_back_white;click 我的;click 设置;click 退出登录;click 确定;type username 13800000004;type pwd doctor104;slide;click 登录;"
                + "click 残忍拒绝;click 会诊");
        assertTrue(host.screen(), host.screenWith("Heart failure with syncope").contains("会诊中心\n  Heart failure with syncope"));
    }
}
