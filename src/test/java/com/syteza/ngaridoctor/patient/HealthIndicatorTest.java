package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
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
 * Zhao Min's health indicators: the doctor records a blood pressure value with its date and time;
 * it is listed as her newest reading and its detail shows the value and her treatment plan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HealthIndicatorTest {

    @Test
    public void recordedValueIsListedAndShown() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/patient/healthindicator").withString("mpiId", "p001").navigation(RuntimeEnvironment.getApplication());
        // the list is open before the recording screen opens over it
        host.until(() -> host.current() instanceof PatientHealthIndicatorActivity);
        PatientIndicator pressure = new PatientIndicator();
        pressure.indicatorType = 1;
        pressure.indicatorTypeText = "Blood pressure";
        pressure.unit = "mmHg";
        ARouter.getInstance().build("/patient/addhealthindicator").withSerializable("patientIndicator", pressure)
                .navigation(RuntimeEnvironment.getApplication());
        host.step("type edt_number 128");
        host.step("click rl_date");
        host.step("click 完成");
        host.step("click rl_time");
        host.step("click 完成");
        Activity closing = host.current();
        host.step("click llrigtht");
        host.until(closing::isFinishing);
        assertTrue(host.screen(), closing.isFinishing());

        Activity first = host.current();
        ARouter.getInstance().build("/patient/healthindicator").withString("mpiId", "p001").navigation(RuntimeEnvironment.getApplication());
        // the list opened again, not the one under the recording screen
        host.until(() -> host.current() != first);
        View row = host.find("Blood pressure");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.until(() -> host.current() instanceof IndicatorsDetailActivity);
        assertEquals(host.screen(), IndicatorsDetailActivity.class, host.current().getClass());
        // the chart marks the newest day once it is drawn, as on a device's screen
        host.screenshot("indicator detail");
        host.screenWith("128mmHg");
        assertTrue(host.screen(), host.screen().contains("128mmHg") && host.screen().contains("苯磺酸氨氯地平片"));
    }
}
