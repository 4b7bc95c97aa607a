package com.syteza.ngaridoctor.examine;


import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.ExaminationItem;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Examination records: the logged-in doctor 101 opens his check requests and finds the chest CT
 * he requested for Liu Qiang among them, and the blood test for Zhao Min among his lab records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ExamineJobsTest {

    @Test
    public void requestedChecksAreListed() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/examine/main").navigation(host.current());
        host.settle(3000);

        assertEquals(ExamineRecordActivity.class, host.current().getClass());
        boolean listed = false;
        for (Object row : Host.rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof ExaminationItem && "Liu Qiang".equals(((ExaminationItem) row).patient.getPatientName())
                    && "Chest CT".equals(((ExaminationItem) row).checkRequest.getCheckItemName());
        }
        assertTrue(host.screen(), listed);
    }

    @Test
    public void requestedLabTestsAreListed() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/examine/main").navigation(host.current());
        host.settle(3000);

        boolean listed = false;
        for (Object row : Host.rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof ExaminationTestItem && "Zhao Min".equals(((ExaminationTestItem) row).patient.getPatientName())
                    && "Blood routine".equals(((ExaminationTestItem) row).labRecordInfo.labItemName);
        }
        assertTrue(host.screen(), listed);
    }

    /** The rows that the lists of the screen hold. */
}
