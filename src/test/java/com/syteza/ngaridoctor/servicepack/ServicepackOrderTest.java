package com.syteza.ngaridoctor.servicepack;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Service-pack orders: doctor 101 opens his orders and the 心脏健康服务包 order bought by
 * Zhao Min, whose detail shows the order, its price and the pack's services with what is left;
 * its home nursing is started (once for two quick taps) and ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicepackOrderTest {

    @Test
    public void orderOpensFromTheList() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/servicepack/orderlist").navigation(host.current());
        // the step waits for the order's row
        host.step("click 心脏健康服务包");
        host.until(() -> host.current() instanceof ServicepackOrderDetailActivity && host.screen().contains("* 3 (剩余3次)"));

        assertEquals(ServicepackOrderDetailActivity.class, host.current().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Zhao Min") && screen.contains("o1") && screen.contains("￥199.00"));
        assertTrue(screen, screen.contains("* 3 (剩余3次)") && screen.contains("不限次"));
    }

    /** A home nursing of the order is started and then ended; the server keeps it ended. */
    @Test
    public void nursingIsStartedAndEnded() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/servicepack/orderlist").navigation(host.current());
        // the step waits for the order's row
        host.step("click 心脏健康服务包");
        host.step("click 上门护理* 不限次");
        host.step("click 开始护理");
        assertTrue(host.screen(), host.screenWith("护理中").contains("护理中"));
        host.step("click 结束护理");
        host.step("click 结束护理");
        host.until(() -> StandinServer.find("nursings", "spOrderId", "o1").get("status").getAsInt() == 2);

        assertEquals(host.screen(), 2, StandinServer.find("nursings", "spOrderId", "o1").get("status").getAsInt());
    }

    /** Two quick taps on 开始护理, before the phone has its position, start one nursing. */
    @Test
    public void twoQuickTapsStartOneNursing() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/servicepack/orderlist").navigation(host.current());
        host.step("click 心脏健康服务包");
        host.step("click 上门护理* 不限次");
        int before = nursings("o1");
        View start = host.find("开始护理");
        start.performClick();
        start.performClick();
        host.until(() -> nursings("o1") > before && host.screen().contains("护理中"));
        // the location client's fixes, a second apart
        host.step("wait 3");

        assertEquals(host.screen(), before + 1, nursings("o1"));
    }

    /** The nursings of the order that the server keeps. */
    private static int nursings(String orderId) {
        int count = 0;
        JsonArray all = StandinServer.data().getAsJsonArray("nursings");
        for (JsonElement e : all == null ? new JsonArray() : all) {
            if (orderId.equals(e.getAsJsonObject().get("spOrderId").getAsString())) {
                count++;
            }
        }
        return count;
    }
}
