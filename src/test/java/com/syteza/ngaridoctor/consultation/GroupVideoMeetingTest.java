package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Doctor 101 starts his case-discussion group's video meeting; once he has left, 视频问诊 offers to join it. */
@RunWith(RobolectricTestRunner.class)
public class GroupVideoMeetingTest {

    @Test
    public void meetingStartsThenIsOffered() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 更多;click 讨论组;click Cardiology case talk;click 视频问诊;click btn_confirm");
        assertTrue(host.screen(), host.screen().startsWith("[NemoVideoActivity]"));

        Doctors.steps(host, "click 挂断;click 视频问诊");
        assertTrue(host.screen(), host.screenWith("是否加入视频会议？").contains("是否加入视频会议？\n  取消\n  加入"));
    }
}
