package com.syteza.ngaridoctor.settings;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * 图文咨询's daily limit: switched on with a count typed and confirmed on the keyboard's toolbar,
 * it shows again when the screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class DailyLimitTest {

    @Test
    public void theDailyLimitIsKeptAfterReopening() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说"
                + ";click 我的;click 服务设置;click 图文咨询;click consultNum;click et_consult_num;type et_consult_num 30;click 确定"
                + ";back;back;click 图文咨询").split(";")) {
            host.step(step);
        }

        String reopened = host.screenWith("每日最多接诊");
        assertTrue(reopened, reopened.contains("每日最多接诊（人）\n  30"));
    }
}
