package com.syteza.ngaridoctor.recipe;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 writes from 电子处方 for a patient picked from her followed patients, and saves a
 * common recipe there, reading the drug's instructions while she sets its usage, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeCommonTest {

    @Test
    public void commonRecipeIsSavedWithItsDrug() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 电子处方", "click ngr_entrysource_addblack", "click 请选择患者", "click Zhao Min"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AddRecipeActivity && host.screen().contains("Zhao Min"));
        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Zhao Min"));
        for (String step : new String[]{"click 常用方", "click 新建常用方", "type edittext_content 支气管炎常用方", "click + 添加药品",
                "type edittext_content 阿莫西林", "click 阿莫仙", "click tvDrugName"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("用于敏感菌所致的呼吸道、泌尿生殖道、皮肤软组织感染。").contains("用于敏感菌所致的呼吸道、泌尿生殖道、皮肤软组织感染。"));
        for (String step : new String[]{"back", "click btnConfirm", "click 保存"}) {
            host.step(step);
        }
        // the saved recipe is listed once the server has kept it
        host.until(() -> host.current() instanceof CommonSideActivity && host.screen().contains("支气管炎常用方"));

        assertEquals(host.screen(), CommonSideActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("支气管炎常用方"));
        JsonObject common = StandinServer.data().getAsJsonArray("commonRecipes").get(0).getAsJsonObject();
        assertEquals(101, common.getAsJsonArray("drugs").get(0).getAsJsonObject().get("drugId").getAsInt());
    }

    @Test
    public void typedDoseStaysAfterReadingTheInstructions() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 电子处方", "click ngr_entrysource_addblack", "click 请选择患者", "click Zhao Min",
                "click + 添加药品", "type edittext_content 阿莫西林", "click 阿莫仙", "type etEachDose 1", "click tvDrugName", "back", "click btnConfirm"}) {
            host.step(step);
        }
        // the recipe takes the dose she typed before reading the drug's instructions, not the drug's 0.5 g
        host.until(() -> host.current() instanceof AddRecipeActivity && host.screen().contains("阿莫西林胶囊"));
        assertTrue(host.screen(), host.screen().contains("每次1g"));
    }
}
