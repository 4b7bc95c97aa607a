package com.syteza.ngaridoctor.transfer;

import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Transfer cancel: the logged-in doctor 101 cancels the pending transfer he applied for,
 * giving a reason from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferCancelTest {

    @Test
    public void requestingDoctorCancelsThePendingTransfer() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", 2).navigation(host.current());

        // the cancel button shows once the transfer has loaded
        host.step("click btn_cancel");
        ListView reasons = (ListView) host.find("lv");
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        host.step("click btn_confirm");
        // the server's answer closes the reasons and the detail is in front again
        host.until(() -> host.current() instanceof TransferDetailActivity
                && StandinServer.find("transfers", "transferId", 2).get("transferStatus").getAsInt() == 9);

        JsonObject transfer = StandinServer.find("transfers", "transferId", 2);
        assertEquals(host.screen(), 9, transfer.get("transferStatus").getAsInt());
        assertEquals("患者临时不去了，需要取消", transfer.get("cancelCause").getAsString());
        assertEquals(TransferDetailActivity.class, host.current().getClass());
    }
}
