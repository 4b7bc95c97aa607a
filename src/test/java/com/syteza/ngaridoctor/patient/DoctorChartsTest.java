package com.syteza.ngaridoctor.patient;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * 病人特征's 医生排行榜 ranks doctor 101's colleagues by their likes; Chen Yu's page counts his likes,
 * one more after 点赞, and the count opens 点赞的人 with Wang Lin among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class DoctorChartsTest {

    @Test
    public void theRankingOpensADoctorsLikesAndWhoGaveThem() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 更多;click 病人特征".split(";")) {
            host.step(step);
        }
        String ranking = host.screenWith("3  Zhou Jie");
        assertTrue(ranking, ranking.contains("1  Wang Lin\n  获赞 3\n  2  Chen Yu\n  获赞 2\n  3  Zhou Jie\n  获赞 1"));
        for (String step : "click 2  Chen Yu;click 点赞".split(";")) {
            host.step(step);
        }
        host.step("click 获赞 3");
        String likes = host.screenWith("Wang Lin");
        assertTrue(likes, likes.contains("点赞的人\n  Wang Lin") && likes.contains("Liu Fang") && likes.contains("Zhou Jie"));
    }
}
