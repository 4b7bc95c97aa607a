package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 102 ends his paid 会诊中心 consultation from its chat with a reason (without one the app asks
 * for it); it then waits for its refund.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterEndAndRefundTest {

    @Test
    public void requesterEndsAndAsksForTheRefund() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_102 + ";click 会诊;click 我的申请;click Heart failure with syncope;click sms_button;click 结束会诊;click btn_confirm");
        assertTrue(host.screen(), host.screen().contains("请选择结束会诊并退款的原因"));

        Doctors.steps(host, "click 知道了;click 临时有事;click btn_confirm;back");
        assertTrue(host.screen(), host.screenWith("状态：退款审核中").contains("结束并退款原因：\n  临时有事"));
    }
}
