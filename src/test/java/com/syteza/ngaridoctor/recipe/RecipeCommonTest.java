package com.syteza.ngaridoctor.recipe;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 saves a common recipe from the writing screen, reading the drug's instructions while
 * she sets its usage, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeCommonTest {

    @Test
    public void commonRecipeIsSavedWithItsDrug() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/recipe/addrecipe").navigation(host.current());
        host.settle(2000);
        for (String step : new String[]{"click 常用方", "click 新建常用方", "type edittext_content 支气管炎常用方", "click + 添加药品",
                "type edittext_content 阿莫西林", "click 阿莫仙", "click tvDrugName"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screen().contains("用于敏感菌所致的呼吸道、泌尿生殖道、皮肤软组织感染。"));
        for (String step : new String[]{"back", "click btnConfirm", "click 保存"}) {
            host.step(step);
        }

        assertEquals(host.screen(), CommonSideActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("支气管炎常用方"));
        JsonObject common = StandinServer.data().getAsJsonArray("commonRecipes").get(0).getAsJsonObject();
        assertEquals(101, common.getAsJsonArray("drugs").get(0).getAsJsonObject().get("drugId").getAsInt());
    }
}
