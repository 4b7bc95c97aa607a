package com.syteza.ngaridoctor.recipe;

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
 * The actions of a signed prescription's detail, chosen by the words on its left button: the
 * seed's recipe of doctor 101 sent to the HIS again after it was refused, revoked and written
 * again with its drug, and confirmed once more with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest {

    /**
     * Returns the inner recipe object of the first row, not a copy. Gson hands back the live
     * element, so later reads of this object see the status the app writes through the server.
     */
    private static JsonObject seedRecipe(int status) {
        JsonObject recipe = StandinServer.data().getAsJsonArray("recipes").get(0).getAsJsonObject().getAsJsonObject("recipe");
        recipe.addProperty("status", status);
        return recipe;
    }

    /**
     * Starts the detail for recipe 1 from whatever screen the login left current and returns at
     * once. The callers' steps and screenWith calls look for the loaded words.
     */
    private static Host detail() {
        Host host = Host.loggedIn();
        // its left button shows, with its words, once the recipe has loaded
        RecipeDetailActivity.startRecipeDetail(host.current(), 1);
        return host;
    }

    @Test
    public void recipeTheHisRefusedIsSentAgain() throws Exception {
        // The wait below needs both the toast and the row's status changing to 2. The assertions
        // after it then read the state once the server has answered.
        JsonObject recipe = seedRecipe(11);
        Host host = detail();
        host.step("click 重试");
        host.until(() -> "已重新提交医院系统".equals(ShadowToast.getTextOfLatestToast()) && recipe.get("status").getAsInt() == 2);
        assertEquals(host.screen(), "已重新提交医院系统", ShadowToast.getTextOfLatestToast());
        assertEquals(2, recipe.get("status").getAsInt());
    }

    @Test
    public void revokedRecipeIsWrittenAgain() throws Exception {
        JsonObject recipe = seedRecipe(2);
        Host host = detail();
        // The first click opens the confirmation and the second confirms it. The revoked row then
        // reads 15, the same value RecipeRevokeTest checks.
        host.step("click 撤销处方");
        host.step("click 撤销");
        host.until(() -> recipe.get("status").getAsInt() == 15);
        assertEquals(15, recipe.get("status").getAsInt());
        host.step("click 重新开具");
        host.step("click 确定");
        host.step("click 确定");
        // The rewritten recipe opens with the seed's drug, so finding its name shows the drug was
        // carried over.
        host.until(() -> host.current() instanceof AddRecipeActivity && host.screen().contains("苯磺酸氨氯地平片"));
        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("苯磺酸氨氯地平片"));
    }

    @Test
    public void flaggedRecipeIsConfirmedOnceMoreWithAReason() throws Exception {
        // the seed's recipe, which the pharmacist asked the doctor to confirm once more
        JsonObject row = StandinServer.data().getAsJsonArray("recipes").get(0).getAsJsonObject();
        Host host = detail();
        host.step("click 再次确认");
        host.step("type edittext_content 患者长期服用此药，血压控制平稳");
        host.step("click 确定");
        // The flag lives on the outer row, while the memo the app saves sits on its inner recipe
        // object.
        host.until(() -> !row.get("secondSignFlag").getAsBoolean());
        assertEquals("患者长期服用此药，血压控制平稳", row.getAsJsonObject("recipe").get("supplementaryMemo").getAsString());
    }

    @Test
    public void usageTypedWithoutADiagnosisLeavesTheButtonsOff() throws Exception {
        // the seed's recipe as an unsigned Chinese-medicine one, put back as it was afterwards
        JsonObject recipe = StandinServer.data().getAsJsonArray("recipes").get(0).getAsJsonObject().getAsJsonObject("recipe");
        // The original values are kept so the finally block can restore them for the tests that
        // run after this one.
        int status = recipe.get("status").getAsInt();
        int type = recipe.get("recipeType").getAsInt();
        recipe.addProperty("status", 0);
        recipe.addProperty("recipeType", 3);
        try {
            Host host = detail();
            host.step("click ×");
            // The sign button is read from the activity's field. It must stay disabled both before
            // and after the usage is typed, so typing alone may not enable it.
            android.widget.Button sign = ((RecipeDetailActivity) host.current()).rightButton;
            assertFalse(host.screen(), sign.isEnabled());
            // typed as the host's type step does: the grid lays out no row for the footer with the usage fields here
            for (android.support.v4.app.Fragment page : ((RecipeDetailActivity) host.current()).getSupportFragmentManager().getFragments()) {
                if (page instanceof RecipedetailCanEditFragment) {
                    ((RecipedetailCanEditFragment) page).useNumEdit.setText("每日两次");
                }
            }
            assertFalse(host.screen(), sign.isEnabled());
        } finally {
            recipe.addProperty("status", status);
            recipe.addProperty("recipeType", type);
        }
    }

    @Test
    public void unsignedPasteRecipeOpensForEditing() throws Exception {
        // Status 0 and type 4 are what make the detail open in its editable form. The 金额 label is
        // the sign that it did.
        seedRecipe(0).addProperty("recipeType", 4);
        Host host = detail();
        assertTrue(host.screen(), host.screenWith("金额").contains("金额"));
    }

    @Test
    public void laterDiagnosisIsRemovedAfterAnEarlierOne() throws Exception {
        JsonObject recipe = seedRecipe(2);
        String names = recipe.get("organDiseaseName").getAsString();
        String ids = recipe.get("organDiseaseId").getAsString();
        recipe.addProperty("status", 0);
        // Names and ids are joined by the same full-width semicolon and kept in the same order, so
        // the two lists pair up item by item.
        recipe.addProperty("organDiseaseName", "原发性高血压；稳定型心绞痛");
        recipe.addProperty("organDiseaseId", "I10.X00；I20.800");
        try {
            Host host = detail();
            // Waits until the second diagnosis has rendered, so the two × clicks find their
            // targets.
            host.screenWith("稳定型心绞痛");
            host.step("click ×#1");
            host.step("click ×");
            assertFalse(host.screen(), host.screen().contains("稳定型心绞痛"));
        } finally {
            // Status is set back to 2, the value seedRecipe gave it before this test switched it
            // to 0.
            recipe.addProperty("status", 2);
            recipe.addProperty("organDiseaseName", names);
            recipe.addProperty("organDiseaseId", ids);
        }
    }

    @Test
    public void herbalRecipeShowsItsWholeAmount() throws Exception {
        JsonObject recipe = seedRecipe(0);
        int type = recipe.get("recipeType").getAsInt();
        recipe.addProperty("recipeType", 3);
        try {
            // the seed's drug: 28.0 a dose of 5; read from the footer, for which the grid lays out no row here
            Host host = detail();
            host.screenWith("苯磺酸氨氯地平片");
            for (android.support.v4.app.Fragment page : ((RecipeDetailActivity) host.current()).getSupportFragmentManager().getFragments()) {
                if (page instanceof RecipedetailCanEditFragment) {
                    // The root view lets findViewById search the whole window instead of only the
                    // fragment's own views.
                    android.widget.TextView price = (android.widget.TextView) ((RecipedetailCanEditFragment) page).copyNumText.getRootView().findViewById(R.id.textview_price);
                    // Worked number: 28.0 for each dose times 5 doses is 140, shown with two
                    // decimals as 金额：140.00元.
                    assertEquals("金额：140.00元", price.getText().toString());
                }
            }
        } finally {
            recipe.addProperty("status", 2);
            recipe.addProperty("recipeType", type);
        }
    }

    @Test
    public void notPassedRecipeShowsTheReason() throws Exception {
        seedRecipe(2);
        Host host = detail();
        // screenWith waits for the bare reason, and the assertion then requires its numbered form,
        // prefixed 1.
        assertTrue(host.screen(), host.screenWith("用药天数超过4周").contains("1.用药天数超过4周"));
    }
}
