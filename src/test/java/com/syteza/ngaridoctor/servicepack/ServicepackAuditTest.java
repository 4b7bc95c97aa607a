package com.syteza.ngaridoctor.servicepack;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Write-off audit: doctor 101 opens the patient's pending request, accepts it, picks his clinic
 * address and confirms; the server keeps the request accepted with that address, and the request's
 * page shows it handled.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicepackAuditTest {

    @Test
    public void pendingRequestIsAccepted() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/servicepack/verity").withString("servicepackAuditId", "w1").navigation(host.current());
        // accept is there at once, and takes a tap once the request has loaded
        host.until(() -> host.current() instanceof ServicepackVerityActivity && host.screen().contains("心脏健康服务包"));
        Activity verity = host.current();
        host.step("click tv_accept");
        Activity accept = host.current();
        host.step("click rl_address");
        host.step("click Riverside General Hospital Building 2, Room 301");
        // the address list has closed and the accept page is in front again
        host.step("click tv_accept");
        // the server's answer closes the accept page, and the request's page loads it again
        host.until(() -> accept.isFinishing() && "已受理".equals(((TextView) verity.findViewById(R.id.tv_status)).getText().toString())
                && StandinServer.find("writeOffLists", "writeOffListId", "w1").get("writeOffListStatus").getAsInt() == 1);

        JsonObject request = StandinServer.find("writeOffLists", "writeOffListId", "w1");
        assertEquals(host.screen(), 1, request.get("writeOffListStatus").getAsInt());
        assertEquals("Building 2, Room 301", request.get("appointmentAddress").getAsString());
        assertEquals(true, accept.isFinishing());
        assertEquals("已受理", ((TextView) verity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, verity.findViewById(R.id.tv_accept).getVisibility());
    }
}
