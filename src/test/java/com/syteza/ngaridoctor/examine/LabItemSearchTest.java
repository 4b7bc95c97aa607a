package com.syteza.ngaridoctor.examine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 requests a lab test for Zhao Min from her inquiry chat: in the hospital's lab items he
 * searches for 血 (an empty search is refused), the blood items are listed and the urine one not, and
 * the one he picks is on the request he sends with a diagnosis, complaint and history, and on its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LabItemSearchTest {

    @Test
    public void labItemFoundBySearchIsRequested() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消",
                "click 以后再说", "click 咨询", "click Cough for three days", "click 回复", "click 更多", "click 检验检查", "click 是",
                "click 开检验单", "click Riverside General Hospital", "click 搜索检验项目", "enter edtsearchcontent"}) {
            host.step(step);
        }
        assertEquals("输入条件不能为空", ShadowToast.getTextOfLatestToast());
        host.step("type edtsearchcontent 血");
        host.step("enter edtsearchcontent");
        assertTrue(host.screen(), host.screenWith("血液检验-空腹血糖").contains("血液检验-空腹血糖"));
        assertFalse(host.screen(), host.screen().contains("尿常规"));

        for (String step : new String[]{"click 血液检验-血常规", "click ll_to_tentative_diagnosis", "type edtsearchcontent 支气管", "click 急性支气管炎", "type ed_complain 乏力一周", "type ed_diseasehistory 无", "click 提交"}) {
            host.step(step);
        }
        // the new request's detail opens with the server's answer
        host.until(() -> host.current() instanceof ExaminationTestDetailActivity);
        JsonArray labs = StandinServer.data().getAsJsonArray("labRecords");
        JsonObject saved = labs.get(labs.size() - 1).getAsJsonObject();
        assertEquals(host.screen(), "血常规", saved.get("labItemName").getAsString());
        assertEquals("p001", saved.get("mpiId").getAsString());
        assertEquals(ExaminationTestDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screenWith("状态：待预约").contains("血常规"));
    }
}
