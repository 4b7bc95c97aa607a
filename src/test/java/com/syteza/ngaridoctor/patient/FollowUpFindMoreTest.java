/*
 * Walks the app through a Host from login to Zhao Min's plans, then to a template's plans. In
 * each, it checks that a follow-up without attachments has no 查看更多. It then opens one that has
 * attachments and matches the listed page. Finally it opens one listed item and checks which page
 * comes up.
 */
package com.syteza.ngaridoctor.patient;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 查看更多 shows only on a follow-up, or a template's plan, that has attachments, and lists them (a
 * form and an article), each of which opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpFindMoreTest {

    /**
     * (?s) lets .* cross newlines. The page must list the title, then the form, then the article,
     * in that order, optionally followed by more lines.
     */
    private static final String LISTED = "(?s)\\[FindMoreActivity]\n  查看更多\n  Sleep quality scale\n  高血压患者的日常饮食(\n.*)?";

    @Test
    public void findMoreShowsOnlyWhereThereAreAttachments() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 患者;click 我的患者;click 全部患者;click Zhao...;click Post-discharge hypertension").split(";")) {
            host.step(step);
        }
        // Waiting for 取消提醒 ensures the follow-up has loaded before checking that 查看更多 is absent.
        assertFalse(host.screen(), host.screenWith("取消提醒").contains("查看更多"));
        for (String step : "back;click 请填写睡眠量表，并阅读饮食文章;click 查看更多".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("高血压患者的日常饮食").matches(LISTED));
        host.step("click Sleep quality scale");
        // The form opens in a WebViewActivity whose screen text includes its assessId.
        assertTrue(host.screen(), host.screenWith("assessId=a2").startsWith("[WebViewActivity]"));

        // a template's plans
        for (String step : "back;back;back;click 新建计划;click 使用模板;click Post-discharge hypertension".split(";")) {
            host.step(step);
        }
        assertFalse(host.screen(), host.screenWith("Medication review").contains("查看更多"));
        for (String step : "back;click 睡眠与饮食随访;click 查看更多".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("高血压患者的日常饮食").matches(LISTED));
        host.step("click 高血压患者的日常饮食");
        // The opened activity is matched by its simple class name.
        host.until(() -> host.current().getClass().getSimpleName().equals("ArticleDetailWebViewActivity"));
        assertTrue(host.screen(), host.screen().startsWith("[ArticleDetailWebViewActivity]\n  资讯详情"));
    }
}
