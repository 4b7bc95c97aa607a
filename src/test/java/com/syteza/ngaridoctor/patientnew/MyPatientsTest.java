package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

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
 * My patients: the doctor's groups are listed with their sizes, a new group made from the list is
 * kept and listed; searching by name finds only the doctor's own patients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class MyPatientsTest {

    private static void open(String path) {
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newGroupIsKeptAndListed() throws Exception {
        Host host = Host.loggedIn();
        open("/patient/mypatientbussactivity");
        host.settle(2000);
        assertTrue(host.screen(), host.screen().contains("Hypertension") && host.screen().contains("共2人"));

        host.step("click 新建分组");
        host.step("type edt_name Asthma");
        Activity closing = host.current();
        host.step("click lblright");
        assertTrue(host.screen(), closing.isFinishing());
        assertEquals("101", StandinServer.find("labels", "labelName", "Asthma").get("doctorId").getAsString());

        open("/patient/mypatientbussactivity");
        host.settle(2000);
        assertTrue(host.screen(), host.screen().contains("全部分组 (2)") && host.screen().contains("Asthma"));
    }

    @Test
    public void searchFindsTheDoctorsPatientsByName() throws Exception {
        Host host = Host.loggedIn();
        open("/patient/searchpatient");
        host.settle(1000);
        host.step("type edtsearchcontent i");
        ((TextView) host.find("edtsearchcontent")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle(2000);
        assertTrue(host.screen(), host.screen().contains("Zhao Min") && host.screen().contains("Liu Qiang"));
        assertFalse(host.screen(), host.screen().contains("Sun Hui"));
    }
}
