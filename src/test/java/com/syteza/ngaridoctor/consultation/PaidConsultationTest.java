package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 pays his paid consultation of the seed by QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidConsultationTest {

    @Test
    public void requesterPaysByQrCode() throws Exception {
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", 1003));
        assertTrue(host.screen(), host.screen().contains("未支付"));
        host.step("click 支付");
        host.step("click 微信扫码支付");
        host.step("click 立即支付");

        assertTrue(host.screen(), host.screen().contains("¥ 200.00") && host.screen().contains("请使用微信扫一扫付款"));
    }
}
