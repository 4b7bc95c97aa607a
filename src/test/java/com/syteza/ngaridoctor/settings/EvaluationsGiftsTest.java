package com.syteza.ngaridoctor.settings;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.WishCard;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Patient evaluations, praise, gifts and blessing cards: the received evaluations with their
 * count, the praise count behind "被赞", the gifts with their total, and a blessing card that once
 * seen leaves its gift read.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsGiftsTest {

    @Test
    public void evaluationsPraiseGiftsAndBlessingCard() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/settings/patientestimate").navigation(host.current());
        // the count and the list load apart
        host.until(() -> host.screen().contains("2人") && host.screen().contains("医生解答清楚，很有耐心"));
        assertTrue(host.screen(), host.screen().contains("2人") && host.screen().contains("医生解答清楚，很有耐心"));
        host.step("click 被赞");
        host.until(() -> "2".equals(((android.widget.TextView) host.find("beizanshu")).getText().toString()));
        assertEquals("2", ((android.widget.TextView) host.find("beizanshu")).getText().toString());

        ARouter.getInstance().build("/settings/mymindgiftlist").navigation(host.current());
        // the list's own first load, then a pull
        host.screenWith("感谢医生的悉心照顾");
        pullToRefresh(host);
        host.until(() -> host.screen().contains("您总共收到1个礼物") && host.screen().contains("感谢医生的悉心照顾"));
        assertTrue(host.screen(), host.screen().contains("您总共收到1个礼物") && host.screen().contains("感谢医生的悉心照顾"));
        assertTrue(unread(host));

        WishCard card = new WishCard();
        card.mindGiftId = "5";
        card.giftName = "鲜花";
        card.patientName = "Zhao Min";
        card.sendDate = LocalDate.now().minusDays(13) + " 09:00:00";
        PatientBlessingActivity.start(host.current(), card);
        assertTrue(host.screen(), host.screenWith("鲜花").contains("鲜花"));
        // the card, once shown, is marked read on the server, which the list then reads
        host.until(() -> {
            JsonObject gift = StandinServer.find("mindGifts", "mindGiftId", "5");
            return gift != null && gift.has("readFlag") && gift.get("readFlag").getAsInt() == 1;
        });

        ARouter.getInstance().build("/settings/mymindgiftlist").navigation(host.current());
        host.screenWith("感谢医生的悉心照顾");
        pullToRefresh(host);
        host.screenWith("感谢医生的悉心照顾");
        assertTrue(host.screen(), host.screen().contains("感谢医生的悉心照顾"));
        assertFalse(unread(host));
    }

    /** The gift row's unread mark. */
    private static boolean unread(Host host) {
        View row = host.find("感谢医生的悉心照顾");
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.iv_Read).isShown();
    }

    /**
     * A person pulls the list down. (The pull's animation posts itself without delay, which never
     * ends on a paused looper, so the release is handed to the list's refresh handler directly.)
     */
    private static void pullToRefresh(Host host) throws Exception {
        PtrFrameLayout frame = (PtrFrameLayout) host.find("rotate_header_list_view_frame");
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        // the refresh empties the list and the answer fills it again
        host.until(() -> Host.rows(frame).stream().anyMatch(java.util.Objects::nonNull));
    }
}
