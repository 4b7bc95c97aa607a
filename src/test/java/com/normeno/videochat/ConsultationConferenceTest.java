package com.normeno.videochat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.consultation.ChatActivity;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Video conference of an accepted consultation: from its chat the requesting doctor starts the
 * video, enters the consultation's meeting room on the video screen, and hangs up back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ConsultationConferenceTest {

    @Test
    public void conferenceFromTheChatOpensAndEnds() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click 会诊");
        host.step("click Dizziness on standing");
        host.step("click sms_button");
        host.step("click 视频");
        host.step("click 知道了");
        host.find("挂断");
        assertEquals(host.screen(), NemoVideoActivity.class, host.current().getClass());
        assertEquals("911008", VideoChatManager.getInstance().session.getConnectionInfo().sessionId);

        host.step("click 挂断");
        // the call's end closes the video screen
        host.until(() -> host.current() instanceof ChatActivity);
        assertEquals(host.screen(), ChatActivity.class, host.current().getClass());
    }
}
