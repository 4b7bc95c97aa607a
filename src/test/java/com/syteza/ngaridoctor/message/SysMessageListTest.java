package com.syteza.ngaridoctor.message;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.settings.PersonalitySettingActivity;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The logged-in doctor 101's system messages against the server stand-in: the message tab lists
 * the doctor's system-message session, and its message about a transfer opens that transfer; an
 * article shared with two patients is listed in 群发记录 with its words, title and count. A 推荐开通
 * notice in 待办业务 that names no service opens the service settings, as does a 价格设置 notice in
 * 系统消息 that names none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SysMessageListTest {

    @Test
    public void transferMessageOpensTheTransfer() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click 消息");
        host.step("click 系统消息");
        assertTrue(host.screen(), host.screenWith("Sun Hui asks for a transfer to your clinic").contains("Sun Hui asks for a transfer to your clinic"));

        host.step("click 转诊申请");

        host.until(() -> host.current() instanceof TransferDetailActivity && host.screen().contains("Hypertension"));
        assertEquals(host.screen(), TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }

    @Test
    public void sharedArticleIsListedInTheRecords() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 资讯;click 我知道了;"
                + "click 患教中心;click 高血压患者的日常饮食;click 分享;click mypatient;click Zhao Min;click Liu Qiang;click 确定;"
                + "type et_want_to_say 请按文中建议控制饮食;click 发送;back;back;click 消息;click 群发消息").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("已发送给2位患者").startsWith("[SendMessageRecordListActivity]\n  群发记录\n  发送时间："));
        assertTrue(host.screen(), host.screen().contains("\n  请按文中建议控制饮食\n  高血压患者的日常饮食\n  已发送给2位患者"));
    }

    @Test
    public void recommendNoticeWithoutItsServiceOpensTheSettings() throws Exception {
        JsonObject article = new JsonObject();
        article.addProperty("title", "推荐开通图文咨询");
        article.addProperty("content", "开通后患者可向您发起图文咨询");
        article.addProperty("bussType", 6);
        article.addProperty("doctorId", 101);
        assertNoticeOpensTheSettings(2, article, "待办业务");
    }

    @Test
    public void priceNoticeWithoutItsServiceOpensTheSettings() throws Exception {
        JsonObject article = new JsonObject();
        article.addProperty("title", "价格设置提醒");
        article.addProperty("content", "请设置您的服务价格");
        article.addProperty("bussType", 6);
        article.addProperty("bussId", 101);
        article.addProperty("doctorId", 101);
        assertNoticeOpensTheSettings(1, article, "系统消息");
    }

    /** The article, as the newest notice of the session, tapped in that list opens the service settings. */
    private void assertNoticeOpensTheSettings(int sessionId, JsonObject article, String list) throws Exception {
        JsonObject notice = StandinServer.find("sessionDetails", "sessionId", sessionId).deepCopy();
        JsonArray articles = new JsonArray();
        articles.add(article);
        notice.getAsJsonObject("sessionMessage").add("articles", articles);
        // the newest, at the top of the list
        JsonArray saved = StandinServer.data().getAsJsonArray("sessionDetails");
        JsonArray details = new JsonArray();
        details.add(notice);
        details.addAll(saved);
        StandinServer.data().add("sessionDetails", details);
        try {
            Host host = new Host();
            host.start();
            for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                    + "click 消息;click " + list + ";click " + article.get("title").getAsString()).split(";")) {
                host.step(step);
            }
            host.until(() -> host.current() instanceof PersonalitySettingActivity);
            assertEquals(host.screen(), PersonalitySettingActivity.class, host.current().getClass());
        } finally {
            StandinServer.data().add("sessionDetails", saved);
        }
    }
}
