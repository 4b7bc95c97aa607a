package com.syteza.ngaridoctor.patient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.syteza.ngaridoctor.host.Host;

import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Doctor 101 starts a follow-up plan for a patient from one of the doctor's templates: the
 * template's two plans are saved for the patient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpPlanTest {

    @Test
    public void templatePlansAreSavedForThePatient() throws Exception {
        Patient patient = new Patient();
        patient.setMpiId("p002");
        patient.setPatientName("Liu Qiang");
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/followtemplate").withSerializable("patient", patient));
        host.step("click Post-discharge hypertension");
        assertEquals(SelectModelListActivity.class, host.current().getClass());
        host.step("click tv_bottom");
        assertEquals(AddFollowUpNewActivity.class, host.current().getClass());
        host.step("click righttext");

        int saved = 0;
        for (JsonElement plan : StandinServer.data().getAsJsonArray("followPlans")) {
            saved += "p002".equals(plan.getAsJsonObject().get("mpiId").getAsString()) ? 1 : 0;
        }
        assertEquals(host.screen(), 2, saved);
    }
}
