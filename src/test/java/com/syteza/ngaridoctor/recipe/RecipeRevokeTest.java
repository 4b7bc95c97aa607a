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
 * Doctor 101's signed recipe for Zhao Min (status 1, 待处理) is revoked from its detail's top-right
 * icon: 撤销处方 asks first, 取消 keeps the recipe, 确定 revokes it, and 电子处方's list and the
 * detail then read 已撤销.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeRevokeTest {

    @Test
    public void signedRecipeIsRevokedFromTheTopRightMenu() throws Exception {
        Host host = new Host();
        host.start();
        JsonObject recipe = StandinServer.data().getAsJsonArray("recipes").get(1).getAsJsonObject().getAsJsonObject("recipe");
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 电子处方;"
                + "click Zhao Min;click ngr_patient_patientlistmore;click 撤销处方").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screen().contains("撤销后处方单将失效，确定撤销吗？"));
        host.step("click 取消");
        assertEquals(1, recipe.get("status").getAsInt());
        assertTrue(host.screen(), host.current() instanceof RecipeDetailActivity && host.screen().contains("待处理"));

        for (String step : "click ngr_patient_patientlistmore;click 撤销处方;click 确定".split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof EprescribingActivity && host.screen().contains("已撤销"));
        String list = host.screen();
        assertEquals(15, recipe.get("status").getAsInt());
        // Zhao Min's row (the newest) reads 已撤销; Liu Qiang's below it still 待审核
        assertTrue(list, list.indexOf("Zhao Min") < list.indexOf("已撤销") && list.indexOf("已撤销") < list.indexOf("Liu Qiang"));
        host.step("click Zhao Min");
        host.until(() -> host.current() instanceof RecipeDetailActivity && host.screen().contains("已撤销"));
        assertTrue(host.screen(), host.screen().contains("已撤销") && host.screen().contains("医生撤销处方"));
    }
}
