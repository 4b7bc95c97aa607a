/*
 * Doctor 101 logs in with Doctors.LOGIN_101, reaches the group through 更多 and 讨论组, and clicks the
 * avatar view iv_userhead.
 */
package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Doctor 101 opens a colleague's page from his avatar in their case-discussion group. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatAvatarTest {

    @Test
    public void avatarOpensTheDoctorsPage() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 更多;click 讨论组;click Cardiology case talk;click iv_userhead");
        // startsWith requires the screen text to open with the bracketed activity name, so it also
        // checks which activity is on top.
        assertTrue(host.screen(), host.screenWith("Chen Yu").startsWith("[DoctorIntroduce2Activity]\n  Chen Yu\n  主治医师"));
    }
}
