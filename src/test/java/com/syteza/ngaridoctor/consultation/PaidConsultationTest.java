/*
 * Two tests open consultation 1003's pay detail directly as doctor 101. The third logs in from the
 * launcher and reaches the unpaid order through 消息 and 待办业务. The payment and picture tests check
 * only the screen; the cancel test also reads meetClinicStatus from StandinServer.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 pays his paid consultation of the seed by QR code, or cancels the unpaid order from
 * his pending business, or adds a picture from the gallery to its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidConsultationTest {

    @Test
    public void requesterPaysByQrCode() throws Exception {
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", 1003));
        host.screenWith("未支付");
        assertTrue(host.screen(), host.screen().contains("未支付"));
        host.step("click 支付");
        host.step("click 微信扫码支付");
        host.step("click 立即支付");

        // The QR screen must show the amount as "¥ 200.00", with a space and two decimals, next to
        // the scan prompt.
        host.until(() -> host.screen().contains("¥ 200.00") && host.screen().contains("请使用微信扫一扫付款"));
        assertTrue(host.screen(), host.screen().contains("¥ 200.00") && host.screen().contains("请使用微信扫一扫付款"));
    }

    @Test
    public void addedPictureStaysOnTheDetail() throws Exception {
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", 1003));
        // Each array entry goes to host.step in turn, as Doctors.steps does after splitting on
        // ";".
        for (String step : new String[]{"click ngr_consult_addphoto", "click 从相册选择", "click checkBox1", "click 完成( 1 )", "click 检查报告", "click 确定"}) {
            host.step(step);
        }
        // The instanceof check requires the gallery screens to be closed and the pay detail back
        // on top before 检查报告 is looked for.
        host.until(() -> host.current() instanceof ConsultationPayDetailActivity && host.screen().contains("检查报告"));

        assertTrue(host.screen(), host.current() instanceof ConsultationPayDetailActivity && host.screen().contains("检查报告"));
    }

    @Test
    public void requesterCancelsTheUnpaidOrder() throws Exception {
        Host host = new Host();
        host.start();
        // The login steps are the same as Doctors.LOGIN_101; 临时有事 is the cancel reason that gets
        // picked.
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 消息", "click 待办业务",
                "click 付费会诊待支付", "click 取消订单", "click 临时有事", "click 提交"}) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("提交成功") && host.screen().contains("状态：取消"));
        assertTrue(host.screen(), host.screen().contains("提交成功") && host.screen().contains("状态：取消"));
        // Cancelling the unpaid order is expected to leave consultation 1003 with meetClinicStatus
        // 9.
        assertEquals(9, Doctors.meetClinic(1003).getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt());
    }
}
