package com.syteza.ngaridoctor.examine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.CheckRequest;

import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Check request: the logged-in doctor 101 picks a head MRI among the hospital's check items for
 * Zhao Min, adds a complaint and a history to the diagnosis the request carries, submits it and is
 * taken to the new request's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ExamRequestTest {

    @Test
    public void doctorRequestsACheck() throws Exception {
        Host host = Host.loggedIn();
        CheckRequest check = new CheckRequest();
        check.setOrganId(1);
        check.diseaseCode = "G43";
        check.setDisease("Migraine");
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        patient.certificate = "330100198003120021";
        SelectExaminationType.start(host.current(), patient, check);
        host.step("click Head MRI");
        host.step("type ed_zhushu Headache");
        host.step("type ed_dis_history None");
        host.step("click tv_submit");
        host.step("click accpet_submit");
        // the new request's detail opens with the server's answer
        host.until(() -> host.current() instanceof ExaminationDetailActivity);

        JsonArray checks = StandinServer.data().getAsJsonArray("checkRequests");
        JsonObject saved = checks.get(checks.size() - 1).getAsJsonObject();
        assertEquals(host.screen(), 2, saved.get("checkRequestId").getAsInt());
        assertEquals("Head MRI", saved.get("checkItemName").getAsString());
        assertEquals("MR", saved.get("checkType").getAsString());
        assertEquals("Migraine", saved.get("disease").getAsString());
        assertEquals(101, saved.get("requestDoctorId").getAsInt());
        assertEquals(ExaminationDetailActivity.class, host.current().getClass());
    }
}
