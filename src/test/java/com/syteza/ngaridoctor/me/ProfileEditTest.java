package com.syteza.ngaridoctor.me;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My profile: doctor 101 writes what he is good at on its edit page (a long text), saves it, and
 * the profile shows it; the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void domainIsSavedAndShown() throws Exception {
        Host host = Host.loggedIn();
        DoctorDetailActivity.start(host.current(), null, null);
        host.settle(1500);
        host.step("click 擅长");
        host.step("type multiline 高血压、冠心病的诊治");
        host.step("click 保存");

        assertTrue(host.screen(), host.current() instanceof DoctorDetailActivity && host.screen().contains("高血压、冠心病的诊治"));
        assertEquals("高血压、冠心病的诊治", StandinServer.find("doctors", "doctorId", 101).get("domain").getAsString());
    }
}
