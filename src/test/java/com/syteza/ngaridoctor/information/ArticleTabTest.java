package com.syteza.ngaridoctor.information;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's 资讯 tab (its first page loads once its view exists) lists the articles, and
 * a row opens the article's detail; a search finds one, it is collected and the education centre's
 * collection lists it with the day it was collected. A like made in an article shows on its row
 * back on the list.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Host.App.class)
public class ArticleTabTest {

    @Test
    public void theTabListsArticlesAndOpensOne() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说".split(";")) {
            host.step(step);
        }
        host.step("click 资讯");
        host.step("click 我知道了");
        assertTrue(host.screen(), host.screenWith("冠心病的运动康复").contains("冠心病的运动康复"));

        host.step("click 冠心病的运动康复");
        assertEquals(host.screen(), ArticleDetailWebViewActivity.class, host.current().getClass());
        host.step("back");

        // a search that finds the article shows it, not the "nothing found" hint over it
        for (String step : "click 搜索文章;type search_bar 运动;enter search_bar".split(";")) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("冠心病的运动康复") && !host.screen().contains("未搜索到"));
        assertTrue(host.screen(), host.screen().contains("冠心病的运动康复") && !host.screen().contains("未搜索到"));
        // the day it is collected on (the list shows the server's day of it)
        java.time.LocalDate collecting = java.time.LocalDate.now();
        for (String step : "click 冠心病的运动康复;click 收藏文章".split(";")) {
            host.step(step);
        }
        // the button turns once the server kept the collection
        host.screenWith("取消收藏");
        for (String step : "back;back;click 患教中心".split(";")) {
            host.step(step);
        }
        // the education centre lists the articles under the profession bar, and the collection holds it
        host.until(() -> host.screen().contains("切换专业") && host.screen().contains("高血压患者的日常饮食"));
        assertTrue(host.screen(), host.screen().contains("切换专业") && host.screen().contains("高血压患者的日常饮食"));
        host.step("click 我的收藏");
        assertEquals(host.screen(), CollectionArticleActivity.class, host.current().getClass());
        host.until(() -> host.screen().contains("冠心病的运动康复") && host.screen().contains("收藏于 "));
        assertTrue(host.screen(), host.screen().contains("冠心病的运动康复"));
        assertTrue(host.screen(), host.screen().contains("收藏于 " + collecting) || host.screen().contains("收藏于 " + java.time.LocalDate.now()));
    }

    @Test
    public void theSearchShowsItsHistoryWhenOpenedAgain() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 资讯;click 我知道了;click 搜索文章;type search_bar 运动;enter search_bar".split(";")) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("冠心病的运动康复"));
        while (host.current() instanceof SearchArticleActivity) {
            host.step("back");
        }
        host.step("click 搜索文章");
        // the word searched before is listed under the search bar
        host.until(() -> host.current() instanceof SearchArticleActivity && host.screen().contains("运动"));
        assertTrue(host.screen(), host.screen().contains("运动"));
    }

    @Test
    public void aLikeShowsOnTheLikedArticlesRow() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 资讯;click 我知道了;click 行业资讯;click 胸痛中心建设进展;click bt_dianzan".split(";")) {
            host.step(step);
        }
        host.screenWith("收藏文章\n  2\n  分享");
        host.step("back");
        // the opened and liked article's row counts the view and the like; the other tab's rows keep theirs
        String liked = "胸痛中心建设进展\n  浏览\n  31\n  点赞\n  2";
        String screen = host.screenWith(liked);
        assertTrue(screen, screen.contains(liked) && screen.contains("高血压患者的日常饮食\n  浏览\n  120\n  点赞\n  8"));
    }
}
