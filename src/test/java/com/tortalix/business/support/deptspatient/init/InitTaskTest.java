package com.tortalix.business.support.deptspatient.init;

import android.app.Application;
import android.content.Context;

import com.tortalix.WardRound;
import com.tortalix.envrionment.GlobalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Ward round start: the doctor signs in to the hospital server, which answers login, wards, config
 * and speech commands; the user is stored and the first ward by name (pinyin order) is selected.
 * An unknown job number is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitTaskTest {

    @Test
    public void signInStoresUserAndSelectsFirstWard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("success", WardRound.signIn("13800000000"));
        assertEquals("张医生", GlobalCache.getLoginUser(context).getName());
        assertEquals("儿科", GlobalCache.getSelectDeptWard(context).getKsmc());
    }

    @Test
    public void unknownJobNumberIsRefused() throws Exception {
        assertEquals("未找到数据: login", WardRound.signIn("13900000000"));
    }
}
