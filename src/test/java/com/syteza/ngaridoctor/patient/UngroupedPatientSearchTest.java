package com.syteza.ngaridoctor.patient;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * 未分组患者's search of doctor 101 finds Qian Hua, her patient in no group, by a part of the name,
 * and says that it finds nobody for Zhao, whose Zhao Min is in a group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class UngroupedPatientSearchTest {

    @Test
    public void aTypedNameFindsTheUngroupedPatientOnly() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 患者;click 我的患者;click 未分组患者;click 搜索患者;type edtsearchcontent Zhao;enter edtsearchcontent").split(";")) {
            host.step(step);
        }
        String none = host.screenWith("未搜索到相关患者");
        assertTrue(none, none.contains("Zhao\n  未搜索到相关患者"));

        host.step("type edtsearchcontent ian H");
        host.step("enter edtsearchcontent");
        String found = host.screenWith("Qian Hua");
        assertTrue(found, found.contains("ian H\n  Qian Hua") && !found.contains("未搜索到相关患者"));
    }
}
