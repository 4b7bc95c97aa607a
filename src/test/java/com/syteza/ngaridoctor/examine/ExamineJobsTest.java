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
        host.until(() -> chestCtListed(host));

        assertEquals(ExamineRecordActivity.class, host.current().getClass());
        assertTrue(host.screen(), chestCtListed(host));
    }

    /** Whether the lists of the screen hold Liu Qiang's chest CT. */
    private static boolean chestCtListed(Host host) {
        boolean listed = false;
        for (Object row : Host.rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof ExaminationItem && "Liu Qiang".equals(((ExaminationItem) row).patient.getPatientName())
                    && "Chest CT".equals(((ExaminationItem) row).checkRequest.getCheckItemName());
        }
        return listed;
    }

    @Test
    public void requestedLabTestsAreListed() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/examine/main").navigation(host.current());
        host.until(() -> bloodTestListed(host));

        assertTrue(host.screen(), bloodTestListed(host));
    }

    /** Whether the lists of the screen hold Zhao Min's blood test. */
    private static boolean bloodTestListed(Host host) {
        boolean listed = false;
        for (Object row : Host.rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof ExaminationTestItem && "Zhao Min".equals(((ExaminationTestItem) row).patient.getPatientName())
                    && "Blood routine".equals(((ExaminationTestItem) row).labRecordInfo.labItemName);
        }
        return listed;
    }

    /** The rows that the lists of the screen hold. */
}
