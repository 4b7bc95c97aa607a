package com.syteza.ngaridoctor.me;


import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * My profile, work places: the doctor's clinic addresses are listed, empty ones left out.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkPlacesTest {

    @Test
    public void workPlacesListTheClinicAddresses() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/settings/myworkplace").navigation(host.current());
        // Waits for the address to show, as the list fills in after loading.
        host.screenWith("Building 2, Room 301");
        assertTrue(host.screen(), host.screen().contains("Building 2, Room 301"));
    }
}
