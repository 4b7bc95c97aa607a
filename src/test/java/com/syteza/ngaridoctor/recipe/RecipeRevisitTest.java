package com.syteza.ngaridoctor.recipe;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Doctor 101 opens Wu Min's revisit consult from the inquiry workbench's 复诊 tab, answers it in
 * its prescribing chat, where the first tap on 开处方 opens the recipe, and returns it with a common
 * reason, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeRevisitTest {

    @Test
    public void revisitIsReturnedWithAReason() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 咨询", "click 复诊", "click Wu Min", "click 回复", "click 开处方"}) {
            host.step(step);
        }
        // the first tap on 开处方 opens the recipe once the patient's certificate is looked up
        host.until(() -> host.current() instanceof AddRecipeActivity);
        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
        for (String step : new String[]{"back", "type et_sendmessage 请到医院复查胸片", "click btn_send", "click •••", "click 退回咨询",
                "click 患者病情需线下就诊", "click 确定", "click 确定"}) {
            host.step(step);
        }
        host.until(() -> "退回成功".equals(ShadowToast.getTextOfLatestToast())
                && StandinServer.find("consults", "consultId", 46).get("consultStatus").getAsInt() == 10);
        assertEquals(host.screen(), "退回成功", ShadowToast.getTextOfLatestToast());
        JsonObject consult = StandinServer.find("consults", "consultId", 46);
        assertEquals(10, consult.get("consultStatus").getAsInt());
        assertEquals("患者病情需线下就诊", consult.get("cancelCause").getAsString());
    }
}
