package com.syteza.ngaridoctor.examine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.ExaminationItem;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);

        ARouter.getInstance().build("/examine/main").navigation(host.current());
        host.settle(3000);

        assertEquals(ExamineRecordActivity.class, host.current().getClass());
        boolean listed = false;
        for (Object row : rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof ExaminationItem && "Liu Qiang".equals(((ExaminationItem) row).patient.getPatientName())
                    && "Chest CT".equals(((ExaminationItem) row).checkRequest.getCheckItemName());
        }
        assertTrue(host.screen(), listed);
    }

    @Test
    public void requestedLabTestsAreListed() throws Exception {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);

        ARouter.getInstance().build("/examine/main").navigation(host.current());
        host.settle(3000);

        boolean listed = false;
        for (Object row : rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof ExaminationTestItem && "Zhao Min".equals(((ExaminationTestItem) row).patient.getPatientName())
                    && "Blood routine".equals(((ExaminationTestItem) row).labRecordInfo.labItemName);
        }
        assertTrue(host.screen(), listed);
    }

    /** The rows that the lists of the screen hold. */
    private static List<Object> rows(View view) {
        List<Object> rows = new ArrayList<>();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                rows.add(adapter.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }
}
