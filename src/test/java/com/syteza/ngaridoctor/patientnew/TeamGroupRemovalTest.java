package com.syteza.ngaridoctor.patientnew;

import com.google.gson.JsonPrimitive;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * A patient taken out of a team's group by its leader leaves another doctor's group of the same name
 * as it was, and leaves the team's group also after a look at his page, whose group row opens the
 * leader's own list. (A class of its own: the app asks its questions after the first login of a run.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TeamGroupRemovalTest {

    @Test
    public void removalFromATeamGroupLeavesAnotherDoctorsGroup() throws Exception {
        Host host = new Host();
        host.start();
        // doctor 101 follows the team's 郑浩 into his own Hypertension; the team's leader puts him into the team's Hypertension
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说",
                "click 患者", "click 添加患者", "type et_card 330102196805230017", "click 郑浩", "click 保存", "click Hypertension", "click 确定", "click llback",
                "click 我的", "click 设置", "click 退出登录", "click 确定",
                "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 残忍拒绝", "click 关闭",
                "click 患者", "click 我的患者", "click Heart Team", "click 确定"}) {
            host.step(step);
        }
        host.until(() -> TeamGroupTest.teamPageShown(host));
        for (String step : new String[]{"click 新建分组", "type edt_name Hypertension", "click 添加成员", "click 郑浩", "click 确定", "click 保存",
                "click Hypertension", "hold 郑浩", "click 移除"}) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("Hypertension (0)"));
        assertTrue(host.screen(), host.screen().contains("Hypertension (0)"));
        assertTrue(StandinServer.find("labels", "labelId", "l1").getAsJsonArray("mpiIds").contains(new JsonPrimitive("p007")));
        // from the team's 心力衰竭 he looks at 郑浩's page and its group row (his own list), comes back and takes him out
        for (String step : new String[]{"back", "click 心力衰竭", "click 郑浩", "click ll_lable1", "back", "back", "hold 郑浩", "click 移除"}) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("心力衰竭 (0)"));
        assertTrue(host.screen(), host.screen().contains("心力衰竭 (0)"));
        assertTrue(StandinServer.find("labels", "labelId", "l1").getAsJsonArray("mpiIds").contains(new JsonPrimitive("p007")));
    }
}
