/*
 * Exercises the live broadcast screens and LiveInfoService against StandinServer for doctor 101.
 * setUp starts the server, points HttpClient at it, opens a session and puts doctor 101 into
 * AppSession. Tests create or delete broadcasts through the service with blocking calls, then
 * build the list activities and poll with waitForRows until the RecyclerView shows the expected
 * count. waitForRows also measures and lays out the list, so view holders exist for the positions
 * the tests read. One test looks only at the error from deleting broadcast 9999.
 */
package com.syteza.ngaridoctor.live;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.dialog.CustomDialog;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.live.http.request.CreateLiveRequestBean;
import com.syteza.ngaridoctor.live.http.request.LiveInfoService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.observers.TestObserver;

import java.time.LocalDate;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live broadcasts of doctor 101 against the server stand-in: all broadcasts, a new broadcast in
 * "my lives" deleted from the list, and deleting another doctor's broadcast refused.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class LiveJobsTest {

    @Before
    public void setUp() throws Exception {
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        HttpClient.init(HttpClient.newBuilder().baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create()).build());
        // The token goes both into AppSession and into the header of every HttpClient request.
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        AppSession.doctorId = "101";
        // Doctor 101 is mapped from the server's own record, so AppSession holds what the server
        // holds.
        Doctor doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 101).toString(), Doctor.class);
        UserInfoResponse.Properties properties = new UserInfoResponse.Properties();
        properties.setDoctor(doctor);
        UserInfoResponse.Body body = new UserInfoResponse.Body();
        body.setProperties(properties);
        UserInfoResponse info = new UserInfoResponse();
        info.setBody(body);
        AppSession.doctor = doctor;
        AppSession.getInstance().saveUserInfo(info);
    }

    @Test
    public void allBroadcastsAreListed() throws Exception {
        AllLiveListActivity all = Robolectric.buildActivity(AllLiveListActivity.class).setup().get();
        RecyclerView list = waitForRows(all, 1);
        assertEquals("心血管病防治讲座", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void createdBroadcastIsDeletedFromMyLives() throws Exception {
        CreateLiveRequestBean live = new CreateLiveRequestBean();
        live.title = "房颤的规范治疗";
        // Fifteen days ahead keeps the broadcast in the future. LocalDate prints as yyyy-MM-dd,
        // and the times are appended to that.
        String day = LocalDate.now().plusDays(15).toString();
        live.startTime = day + " 19:00:00";
        live.endTime = day + " 20:00:00";
        live.doctorId = 101;
        // blockingFirst waits for the server's reply, so the broadcast exists before the list
        // screen loads.
        HttpClient.getInstance().create(LiveInfoService.class).createLive(live, "127.0.0.1").blockingFirst();

        LiveListActivity mine = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        // Two rows are expected, with the new broadcast at position 1.
        RecyclerView list = waitForRows(mine, 2);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("房颤的规范治疗", ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString());
        row.findViewById(R.id.tv_delete).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(mine, 1);
    }

    @Test
    public void broadcastEndingAfterMidnightIsMarkedNextDay() throws Exception {
        CreateLiveRequestBean live = new CreateLiveRequestBean();
        live.title = "夜间心电监护";
        String day = LocalDate.now().plusDays(15).toString();
        String next = LocalDate.now().plusDays(16).toString();
        live.startTime = day + " 23:00:00";
        // The end falls on the following date. The shown range must give both dates, drop the
        // seconds and add the next-day mark.
        live.endTime = next + " 01:00:00";
        live.doctorId = 101;
        // The id from the reply is kept for the finally block, which deletes the broadcast even
        // when the assertion fails, so later tests start from the same list.
        int id = HttpClient.getInstance().create(LiveInfoService.class).createLive(live, "127.0.0.1").blockingFirst().id;
        try {
            LiveListActivity mine = Robolectric.buildActivity(LiveListActivity.class).setup().get();
            View row = waitForRows(mine, 2).findViewHolderForAdapterPosition(1).itemView;
            assertEquals(day + " 23:00~" + next + " 01:00(次日)", ((TextView) row.findViewById(R.id.tv_live_time_range)).getText().toString());
        } finally {
            HttpClient.getInstance().create(LiveInfoService.class).deleteLive(id).blockingFirst();
        }
    }

    @Test
    public void deletingAnotherDoctorsBroadcastIsRefused() {
        // test() subscribes at once; awaitTerminalEvent blocks until the request ends either way,
        // and only an error passes.
        TestObserver<Boolean> observer = HttpClient.getInstance().create(LiveInfoService.class).deleteLive(9999).test();
        observer.awaitTerminalEvent();
        observer.assertError(Throwable.class);
    }

    private static RecyclerView waitForRows(android.app.Activity activity, int rows) throws InterruptedException {
        RecyclerView list = null;
        // The loop waits for a list, its adapter and the expected count, for up to 150 passes of a
        // 20 ms sleep plus a main looper run.
        for (int n = 0; n < 150 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != rows); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = find(activity.getWindow().getDecorView());
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        // Measuring at 480 by 4000 and laying out makes the RecyclerView bind view holders for its
        // rows. findViewHolderForAdapterPosition needs them, because it returns null for a
        // position with no bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * The search is depth first in child order and returns the first RecyclerView met, or null.
     */
    private static RecyclerView find(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
