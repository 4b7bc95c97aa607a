/*
 * Runs the live-course screens as Robolectric activities against StandinServer for doctor 101 and
 * checks their lists, started intents, dialogs, toasts and the server's data. setUp boots the app,
 * points HttpClient and Config.jsonRequestUrl at the server and opens a session. It stores doctor
 * 101's record, read from the server's data, in AppSession both directly and through a saved
 * UserInfoResponse. The tests never block on a reply: they repeat idle, a 20 ms sleep plus a main
 * looper run, until a condition holds or a pass limit is reached, and then assert. waitForList,
 * count and find locate the first ListView under a window and count its data rows without header
 * views.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.lightlive.bean.ShareBean;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live courses of doctor 101 against the server stand-in: the course room opening a course's
 * preview, the offline courses, sharing a course into a patient's chat, adding an assistant, and
 * a course that does not exist.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CourseJobsTest {

    @Before
    public void setUp() throws Exception {
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder().baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create()).build());
        Config.jsonRequestUrl = server + "*.jsonRequest";
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        // doctorId is kept as a string next to the doctor object set below.
        AppSession.doctorId = "101";
        // The doctor comes from mapping the server's JSON record with the app's own mapper, so it
        // carries the fields the app itself would parse.
        Doctor doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 101).toString(), Doctor.class);
        // saveUserInfo takes a UserInfoResponse, so the doctor is wrapped as its body's
        // properties.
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
    public void courseRoomOpensTheCoursePreview() throws Exception {
        LiveRoomAcitivty room = Robolectric.buildActivity(LiveRoomAcitivty.class).setup().get();
        ListView list = waitForList(room.getWindow().getDecorView(), 1);
        list.performItemClick(null, 1, 1);
        // The click does not start the activity itself. Robolectric records the intent, which must
        // name CoursePreviewActivity and carry courseId 901.
        Intent preview = shadowOf(room).getNextStartedActivity();
        assertEquals(CoursePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(901, preview.getIntExtra("courseId", 0));

        MyLineLiveActivity offline = Robolectric.buildActivity(MyLineLiveActivity.class).setup().get();
        ListView courses = waitForList(offline.getWindow().getDecorView(), 1);
        // The first row is built by calling the adapter's getView directly, so the check does not
        // depend on the ListView having laid out its children.
        assertEquals("社区心肺复苏培训", ((TextView) courses.getAdapter().getView(0, null, courses).findViewById(R.id.tv_course_name)).getText().toString());
    }

    @Test
    public void shareCourseIntoAPatientsChat() throws Exception {
        CoursePreviewActivity preview = Robolectric.buildActivity(CoursePreviewActivity.class,
                new Intent().putExtra("courseId", 901)).setup().get();
        waitForText((TextView) preview.findViewById(R.id.tv_course_name), "高血压的长期管理");
        preview.findViewById(R.id.btn_share).performClick();
        // This waits up to 100 passes, about 2 seconds of sleeps, for the patient chooser dialog
        // opened by the share click.
        for (int n = 0; n < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); n++) {
            idle();
        }
        ListView patients = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        patients.performItemClick(null, 0, 0);
        // The loop stops at the success toast. The server side is then checked by its single entry
        // in courseShares.
        for (int n = 0; n < 100 && !"分享成功".equals(ShadowToast.getTextOfLatestToast()); n++) {
            idle();
        }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandinServer.data().getAsJsonArray("courseShares").size());
    }

    @Test
    public void addACourseAssistant() throws Exception {
        SearchPatientActivity search = Robolectric.buildActivity(SearchPatientActivity.class,
                new Intent().putExtra("courseId", 902)).setup().get();
        // Three results are expected. The loop picks the row whose ShareBean names Liu Qiang, so
        // his place in the list does not matter, and rows of any other type are skipped.
        ListView found = waitForList(search.getWindow().getDecorView(), 3);
        for (int i = 0; i < found.getCount(); i++) {
            Object row = found.getItemAtPosition(i);
            if (row instanceof ShareBean && "Liu Qiang".equals(((ShareBean) row).patientName)) {
                found.performItemClick(null, i, i);
                break;
            }
        }
        // the search closes once the server added the assistant
        for (int n = 0; n < 150 && !search.isFinishing(); n++) {
            idle();
        }
        ChooseAssistantActivity assistants = Robolectric.buildActivity(ChooseAssistantActivity.class,
                new Intent().putExtra("courseId", 902)).setup().get();
        // patients is the activity's own field, which stays empty until the assistant list
        // arrives.
        for (int n = 0; n < 150 && assistants.patients.isEmpty(); n++) {
            idle();
        }
        assertEquals("Liu Qiang", assistants.patients.get(0).getPatientName());
    }

    @Test
    public void fifteenAssistantsAreListedOnceAfterScrollingToTheEnd() throws Exception {
        // Course 901's record is edited in place: the mpiId of each of the first 15 patients is
        // appended to its assistants before the screen loads them.
        com.google.gson.JsonArray assistants = StandinServer.find("courses", "courseId", 901).getAsJsonArray("assistants");
        for (int i = 0; i < 15; i++) {
            assistants.add(StandinServer.data().getAsJsonArray("patients").get(i).getAsJsonObject().get("mpiId"));
        }
        ChooseAssistantActivity activity = Robolectric.buildActivity(ChooseAssistantActivity.class,
                new Intent().putExtra("courseId", 901)).setup().get();
        ListView list = waitForList(activity.getWindow().getDecorView(), 15);
        // Selecting the last row scrolls to the end. After 50 more passes the data count must
        // still be 15, so no row may be added a second time by the scroll.
        list.setSelection(list.getCount() - 1);
        for (int n = 0; n < 50; n++) {
            idle();
        }
        assertEquals(15, count(list));
    }

    @Test
    public void offlineCourseIsFoundAmongTheOfflineCourses() throws Exception {
        // With type 2 the preview resolves course 902 to the offline course named below.
        CoursePreviewActivity preview = Robolectric.buildActivity(CoursePreviewActivity.class,
                new Intent().putExtra("courseId", 902).putExtra("type", 2)).setup().get();
        waitForText((TextView) preview.findViewById(R.id.tv_course_name), "社区心肺复苏培训");
    }

    @Test
    public void unknownCourseIsReported() throws Exception {
        CoursePreviewActivity preview = Robolectric.buildActivity(CoursePreviewActivity.class,
                new Intent().putExtra("courseId", 999)).setup().get();
        // For an id the server does not hold, the name field shows the not-found text in place of
        // a title.
        waitForText((TextView) preview.findViewById(R.id.tv_course_name), "课程不存在");
    }

    private static ListView waitForList(View root, int rows) throws InterruptedException {
        ListView list = null;
        // Each pass idles and then searches again, because the list may not exist yet or may be
        // replaced. The limit is 150 passes, about 3 seconds of sleeps.
        for (int n = 0; n < 150 && (list == null || count(list) != rows); n++) {
            idle();
            list = find(root);
        }
        // Past the limit the count is asserted anyway, so a timeout shows up as a row-count
        // mismatch.
        assertEquals(rows, count(list));
        return list;
    }

    private static int count(ListView list) {
        if (list.getAdapter() == null) {
            // Returning -1 for a list without an adapter never equals an expected row count, so
            // the waits keep going.
            return -1;
        }
        // Counting the wrapped adapter leaves header and footer views out, so "rows" means data
        // rows only.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        // contentEquals compares the characters of the CharSequence with no conversion to String
        // first.
        for (int n = 0; n < 150 && !text.contentEquals(view.getText()); n++) {
            idle();
        }
        assertEquals(text, view.getText().toString());
    }

    /**
     * The search is depth first in child order and returns the first ListView met, or null.
     */
    private static ListView find(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        // The 20 ms sleep lets background replies arrive; idle then runs what they posted to the
        // main thread.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
