package com.syteza.ngaridoctor.information;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's 资讯 tab (its first page loads once its view exists) lists the articles, and
 * a row opens the article's detail.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Host.App.class)
public class ArticleTabTest {

    @Test
    public void theTabListsArticlesAndOpensOne() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录".split(";")) {
            host.step(step);
        }
        // the address the server's getUrls gives (the start service that asks for it doesn't run here)
        Config.websiteUrl = System.getProperty(StandinServer.URL_PROPERTY);
        host.step("click 资讯");
        host.step("click 我知道了");
        assertTrue(host.screen(), host.screen().contains("冠心病的运动康复"));

        host.step("click 冠心病的运动康复");
        assertEquals(host.screen(), ArticleDetailWebViewActivity.class, host.current().getClass());
    }
}
