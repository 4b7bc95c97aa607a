/*
 * Tests of the patient profile screen, opened for a given mpiId through the route-registered
 * StartPatientInfoService rather than by clicking through lists. profile() logs in with
 * LoggedIn.open, looks the service up by its ARouter route, starts the profile and lets it settle
 * before returning the Host. Each test then waits on a condition and asserts the same thing,
 * sometimes also checking what StandinServer stored for labels and patients.
 */
package com.syteza.ngaridoctor.patientnew;

import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.moduleservice.StartPatientInfoService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.LoggedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 opens a patient's profile the way other screens do (the patient-info service by its
 * route): the profile shows the patient's note and labels, and the doctor changes the note and moves
 * the patient from one group into a new one there. The check menu, closed, leaves the profile
 * lit again. An unknown patient opens no profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class PatientProfileTest {

    /**
     * Returns the Host after a fixed two-second settle, so callers still wait with host.until for
     * their own conditions.
     */
    private static Host profile(String mpiId) {
        Host host = LoggedIn.open(null);
        // navigation() with no context returns the route's provider as an Object, so it is cast to
        // the service interface.
        StartPatientInfoService service = (StartPatientInfoService) ARouter.getInstance().build("/patient/startpatientinfosevice").navigation();
        service.startPatientInfo(RuntimeEnvironment.getApplication(), mpiId);
        host.settle(2000);
        return host;
    }

    @Test
    public void profileShowsNoteAndLabels() {
        Host host = profile("p001");
        // The note is read from R.id.tv_note by id and compared exactly, while the label only has
        // to appear somewhere on the screen.
        host.until(() -> host.current() instanceof PatientInfoNewActivity
                && "Penicillin allergy".equals(((TextView) host.current().findViewById(R.id.tv_note)).getText().toString())
                && host.screen().contains("Hypertension"));
        assertEquals(PatientInfoNewActivity.class, host.current().getClass());
        assertEquals("Penicillin allergy", ((TextView) host.current().findViewById(R.id.tv_note)).getText().toString());
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }

    @Test
    public void noteAndGroupsAreChangedFromTheProfile() throws Exception {
        Host host = profile("p001");
        // The group dialog starts at (1) group; clicking Hypertension unselects it, and a new
        // group, Diabetes, is made and chosen before 确定.
        for (String step : new String[]{"click 备注", "type edtcontent Allergic to sulfa", "click 保存", "click 所在分组 (1)",
                "click Hypertension", "click 新建分组", "type edt_name Diabetes", "click 保存", "click 确定"}) {
            host.step(step);
        }
        // The wait also covers the server's label record, so the assertions below see the removal
        // already stored.
        host.until(() -> host.current() instanceof PatientInfoNewActivity
                && host.screen().contains("Allergic to sulfa") && host.screen().contains("Diabetes (1)")
                && !StandinServer.find("labels", "labelName", "Hypertension").getAsJsonArray("mpiIds").contains(new JsonPrimitive("p001")));
        assertEquals(PatientInfoNewActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Allergic to sulfa") && host.screen().contains("Diabetes (1)"));
        JsonArray hypertension = StandinServer.find("labels", "labelName", "Hypertension").getAsJsonArray("mpiIds");
        assertFalse(hypertension.toString(), hypertension.contains(new JsonPrimitive("p001")));
        // The edited note is stored on the patient's own record, not only shown.
        assertEquals("Allergic to sulfa", StandinServer.find("patients", "mpiId", "p001").get("note").getAsString());
    }

    @Test
    public void closedCheckMenuLeavesTheProfileLit() throws Exception {
        Host host = profile("p001");
        // ll_4 opens the check menu (开检查单), and tv_cancel closes it.
        host.step("click ll_4");
        host.step("click tv_cancel");
        host.until(() -> !host.screen().contains("开检查单"));
        // The window alpha must be exactly 1 once the menu is closed, since the tolerance is 0.
        assertEquals(host.screen(), 1f, host.current().getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void unknownPatientOpensNoProfile() {
        // For p999 no activity is open after profile() settles, so current() is null.
        assertEquals(null, profile("p999").current());
    }
}
