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
 * the doctor's system-message session, and its message about a transfer opens that transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SysMessageListTest {

    @Test
    public void transferMessageOpensTheTransfer() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 消息");
        host.step("click 系统消息");
        assertTrue(host.screen(), host.screenWith("Sun Hui asks for a transfer to your clinic").contains("Sun Hui asks for a transfer to your clinic"));

        host.step("click 转诊申请");

        host.until(() -> host.current() instanceof TransferDetailActivity && host.screen().contains("Hypertension"));
        assertEquals(host.screen(), TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }
}
