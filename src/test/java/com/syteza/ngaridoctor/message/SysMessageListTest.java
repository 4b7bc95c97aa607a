package com.syteza.ngaridoctor.message;

import com.google.gson.Gson;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import eh.entity.msg.SessionAndMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The logged-in doctor 101's system messages against the server stand-in: a message about a
 * transfer opens that transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SysMessageListTest {

    @Test
    public void transferMessageOpensTheTransfer() throws Exception {
        Host host = Host.loggedIn();
        SysMessageList.start(host.current(), new Gson().fromJson(
                "{session: {sessionId: 1}, sessionMember: {memberId: 101, memberType: 1, sessionName: '系统消息'}}", SessionAndMember.class));
        host.settle(2000);
        assertTrue(host.screen(), host.screen().contains("Sun Hui asks for a transfer to your clinic"));

        host.step("click 转诊申请");

        assertEquals(host.screen(), TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }
}
