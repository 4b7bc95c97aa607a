package com.syteza.ngaridoctor.message;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The logged-in doctor 101's system messages against the server stand-in: the message tab lists
 * the doctor's system-message session, and its message about a transfer opens that transfer; an
 * article shared with two patients is listed in 群发记录 with its words, title and count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SysMessageListTest {

    @Test
    public void transferMessageOpensTheTransfer() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click 消息");
        host.step("click 系统消息");
        assertTrue(host.screen(), host.screenWith("Sun Hui asks for a transfer to your clinic").contains("Sun Hui asks for a transfer to your clinic"));

        host.step("click 转诊申请");

        host.until(() -> host.current() instanceof TransferDetailActivity && host.screen().contains("Hypertension"));
        assertEquals(host.screen(), TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }

    @Test
    public void sharedArticleIsListedInTheRecords() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 资讯;click 我知道了;"
                + "click 患教中心;click 高血压患者的日常饮食;click 分享;click mypatient;click Zhao Min;click Liu Qiang;click 确定;"
                + "type et_want_to_say 请按文中建议控制饮食;click 发送;back;back;click 消息;click 群发消息").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("已发送给2位患者").startsWith("[SendMessageRecordListActivity]\n  群发记录\n  发送时间："));
        assertTrue(host.screen(), host.screen().contains("\n  请按文中建议控制饮食\n  高血压患者的日常饮食\n  已发送给2位患者"));
    }
}
