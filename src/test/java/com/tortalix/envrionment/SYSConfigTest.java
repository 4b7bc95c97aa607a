/*
 * Parses a server answer into SystemConfig entries with the JSON helper and stores them with
 * updateSystemConfigMap. It then reads values back through SYSConfig by item and through
 * GlobalCache's behavior host.
 */
package com.tortalix.envrionment;

import android.app.Application;
import android.content.Context;

import com.tortalix.envrionment.model.SystemConfig;
import com.tortalix.lib.common.util.JSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The ward round's login stores the hospital server's configuration list; each entry is then read
 * back by its id from the entry's own JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SYSConfigTest {

    @Test
    public void storedServerConfigIsReadBackById() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each entry's json field is itself a JSON string, escaped inside the outer one. SPE01
        // carries a configvalue and SYS10 an externalvalue.
        JSONObject response = new JSONObject("{\"code\":200,\"data\":["
                + "{\"id\":\"SPE01\",\"json\":\"{\\\"configvalue\\\":\\\"speech-key\\\"}\"},"
                + "{\"id\":\"SYS10\",\"json\":\"{\\\"externalvalue\\\":\\\"http://behavior.test/\\\"}\"}]}");

        // The entries are taken from the answer's data array.
        SYSConfig.updateSystemConfigMap(context, JSON.parseArray(response, "data", SystemConfig.class));

        assertEquals("speech-key", SYSConfig.getConfigValue(context, SYSConfig.Item.SPE01));
        // The behavior host is read from SYS10's externalvalue.
        assertEquals("http://behavior.test/", GlobalCache.getBehaviorHost(context));
        // SYS20 is not in the stored list, so its value reads as an empty string.
        assertEquals("", SYSConfig.getConfigValue(context, SYSConfig.Item.SYS20));
    }
}
