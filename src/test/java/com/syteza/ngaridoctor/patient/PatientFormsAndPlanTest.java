package com.syteza.ngaridoctor.patient;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A search inside doctor 101's group Hypertension finds Zhao Min; on her page 填写表单 opens the
 * forms to fill, a form she filled is deleted from 表单资料 and stays deleted when opened again, and
 * a deleted treatment plan leaves her blood pressure's plans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class PatientFormsAndPlanTest {

    @Test
    public void groupSearchFindsThePatientWhoseFormAndPlanAreDeleted() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 患者;click 我的患者;click Hypertension;click 搜索患者;type edtsearchcontent Zhao;enter edtsearchcontent;click Zhao Min;click 填写表单").split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof WriteFormlistActivity);
        assertTrue(host.screen(), host.screenWith("Sleep quality scale").contains("Diabetes self-check"));

        for (String step : "back;click 表单资料;click Diabetes self-check;click 删除;click 删除".split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof WriteFormlistHistoryActivity);
        for (String step : "back;click 表单资料".split(";")) {
            host.step(step);
        }
        assertFalse(host.screen(), host.screen().contains("Diabetes self-check"));

        for (String step : "back;click 健康指标;click Blood pressure;click Blood pressure 苯磺酸氨氯地平片;click llrigtht;click 删除;click 删除".split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof IndicatorsDetailActivity);
        assertEquals(host.screen(), IndicatorsDetailActivity.class, host.current().getClass());
        assertFalse(host.screen(), host.screen().contains("苯磺酸氨氯地平片"));
    }
}
