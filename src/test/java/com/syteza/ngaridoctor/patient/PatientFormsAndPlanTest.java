package com.syteza.ngaridoctor.patient;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.response.GetHistoryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A search inside doctor 101's group Hypertension finds Zhao Min; on her page 填写表单 opens the
 * forms to fill, a form she filled is deleted from 表单资料 and stays deleted when opened again, and
 * a deleted treatment plan leaves her blood pressure's plans. Each tab of a patient's 表单资料 lists the forms of
 * its own type.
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

    @Test
    public void eachFormTabListsTheFormsOfItsType() throws Exception {
        // Liu Qiang filled a questionnaire and a scale for doctor 101
        JsonArray filled = StandinServer.data().getAsJsonArray("assessHistories");
        filled.add(form("h21", 1, "Questionnaire", "Liver self-check"));
        filled.add(form("h22", 2, "Scale", "Mood scale"));
        Host host = Host.loggedIn();
        WriteFormlistHistoryActivity.start(host.current(), "p002", "Liu Qiang", "13900000002", 0, false, 0);
        host.until(() -> host.current() instanceof WriteFormlistHistoryActivity && names(host, 0).size() > 0 && names(host, 1).size() > 0);

        assertEquals(host.screen(), Arrays.asList("Liver self-check"), names(host, 0));
        assertEquals(host.screen(), Arrays.asList("Mood scale"), names(host, 1));
        // left, so that the page takes none of the other case's events
        host.step("back");
    }

    private static JsonObject form(String id, int type, String typeName, String name) {
        JsonObject form = new JsonObject();
        form.addProperty("assessHisId", id);
        form.addProperty("assessId", "a1");
        form.addProperty("userId", "p002");
        form.addProperty("docId", "101");
        form.addProperty("assessName", name);
        form.addProperty("assessType", type);
        form.addProperty("typeName", typeName);
        form.addProperty("htmlAddress", "form/history/" + id);
        return form;
    }

    /** The names of the forms that the tab's page lists. */
    private static List<String> names(Host host, int tab) {
        List<String> names = new ArrayList<>();
        for (Fragment page : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (page instanceof WriteFormlistHistoryFragment && page.getView() != null && page.getArguments().getInt("position") == tab) {
                for (Object row : Host.rows(page.getView())) {
                    names.add(((GetHistoryList) row).assessName);
                }
            }
        }
        return names;
    }
}
