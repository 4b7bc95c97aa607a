/*
 * Seeds the server's followSchedules with 21 copies of its first entry, each dated today at 08:00:
 * 12 of type 1, 5 of type 2 and 4 of type 3. It then opens today's management screen by route and
 * scrolls the list to its end three times. Each scroll waits for more rows until 24 are shown, 21
 * patients plus one header per type; after that a scroll only settles. The final count must be
 * exactly 24, so a repeated or missing page fails the test.
 */
package com.syteza.ngaridoctor.patient;

import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Today's management loads ten rows a page across its groups: with 12 manual, 5 pre-diagnosis and
 * 4 visit follow-ups today, scrolling to the end shows all 21 patients under the 3 headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TodayManagementPagingTest {

    @Test
    public void scrollingLoadsEveryGroupToTheEnd() {
        JsonArray schedules = StandinServer.data().getAsJsonArray("followSchedules");
        int[] counts = {12, 5, 4};
        for (int type = 1; type <= 3; type++) {
            for (int i = 0; i < counts[type - 1]; i++) {
                // deepCopy keeps the template's other fields while date and type are overwritten;
                // adding one shared object repeatedly would leave every entry with the last
                // values.
                JsonObject check = schedules.get(0).getAsJsonObject().deepCopy();
                // Formatted in the default time zone, so the copies fall on today as the app sees
                // it.
                check.addProperty("date", new SimpleDateFormat("yyyy-MM-dd 08:00:00").format(new Date()));
                check.addProperty("type", type);
                schedules.add(check);
            }
        }
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/todaymanagementpatient"));
        // The ListView is the first child of the pull-to-refresh frame's content view.
        ListView list = (ListView) ((ViewGroup) ((PtrFrameLayout) host.find("rotate_header_list_view_frame")).getContentView()).getChildAt(0);
        // the first page
        host.screenWith("手动随访12人");
        // With ten patients a page, the loads after the first page bring the count to 20 and then
        // 21, so three scrolls reach the end with one to spare.
        for (int page = 0; page < 3; page++) {
            int shown = list.getAdapter().getCount();
            list.setSelection(list.getCount() - 1);
            // 21 + 3 counts the patients plus the three headers. Below that, the scroll must add
            // rows or until times out.
            if (shown < 21 + 3) {
                // the next page
                host.until(() -> list.getAdapter().getCount() > shown);
            } else {
                // nothing more loads at the end
                host.settle(1500);
            }
        }

        assertEquals(21 + 3, list.getAdapter().getCount());
    }
}
