package com.syteza.ngaridoctor.patient;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 adds attachments to a plan row of his own (添加附件): the page opens empty, takes a
 * form and an article, hands them to the row, and the plan saved keeps them for its follow-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpAttachmentTest {

    @Test
    public void attachmentsAddedOnAPlanRowAreSavedWithThePlan() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 患者;click 我的患者;click 全部患者;click Zhao...;click 新建计划;click tv_create;click 添加附件;click 患教文章;back").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screen().matches("(?s)\\[FindMoreAddFujianActivity].*添加附件\n  暂无附件\n.*"));

        for (String step : ("click iv_add_next;click 随访表;click Sleep quality scale;click iv_add_next;click 患教文章;click 高血压患者的日常饮食;click 确定;back;"
                + "click 请选择;click 确定;type fuzhentixingkuang 请按时填写随访表;click 保存;click 请按时填写随访表;click 查看更多").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("高血压患者的日常饮食").matches("(?s)\\[FindMoreActivity]\n  查看更多\n  Sleep quality scale\n  高血压患者的日常饮食(\n.*)?"));
    }
}
