package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Intent;

import com.syteza.ngaridoctor.host.Host;

import eh.entity.mpi.PatientIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From a patient's blood glucose indicator doctor 101 opens all treatment plans and adds one: the
 * plan is saved for that patient and indicator and listed when the plans are opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TreatmentPlanTest {

    @Test
    public void addedPlanIsListedForTheIndicator() throws Exception {
        Host host = LoggedIn.open(null);
        PatientIndicator glucose = new PatientIndicator();
        glucose.indicatorType = 2;
        glucose.indicatorTypeText = "Blood glucose";
        // what the patient's indicator list hands over for the indicator picked
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), IndicatorsDetailActivity.class)
                .putExtra("mpid", "p001").putExtra("patientIndicator", glucose).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle(1000);
        host.step("click tv_allplan");
        assertEquals(TreatmentProjectActivity.class, host.current().getClass());
        host.step("click lblright");
        assertEquals(AddTreatmentProjectActivity.class, host.current().getClass());
        host.step("type edt_treatmentname Metformin");
        host.step("type edtcontent 500 mg twice a day with meals");
        Activity closing = host.current();
        host.step("click llrigtht");
        host.until(closing::isFinishing);
        assertTrue(host.screen(), closing.isFinishing());

        Activity plans = host.current();
        TreatmentProjectActivity.start(plans);
        host.until(() -> host.current() != plans);
        assertEquals(TreatmentProjectActivity.class, host.current().getClass());
        host.find("Metformin");
    }
}
