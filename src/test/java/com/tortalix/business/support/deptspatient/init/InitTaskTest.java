package com.tortalix.business.support.deptspatient.init;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tortalix.envrionment.GlobalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ward round start: the doctor signs in to the hospital server, which answers login, wards, config
 * and speech commands; the user is stored and the first ward by name (pinyin order) is selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitTaskTest {

    private HttpServer server;

    @Before
    public void startHospitalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/api/data/login", "{\"success\":true,\"data\":{\"id\":\"D01\",\"name\":\"张医生\",\"yxdl\":true,"
                + "\"functions\":[{\"code\":\"X001\",\"name\":\"查房\"}]}}");
        answer("/api/data/dept/dr-map", "{\"success\":true,\"data\":["
                + "{\"ksdm\":\"K2\",\"ksmc\":\"内科\",\"bqdm\":\"B2\",\"bqmc\":\"二病区\"},"
                + "{\"ksdm\":\"K1\",\"ksmc\":\"儿科\",\"bqdm\":\"B1\",\"bqmc\":\"一病区\"}]}");
        answer("/api/data/config/used", "{\"success\":true,\"data\":[{\"id\":\"SYS04\",\"json\":\"{}\"}]}");
        answer("/api/data/speech/instruction-list", "{\"success\":true,\"data\":[{\"name\":\"打开病人\",\"demo\":\"打开3床\"}]}");
        server.start();
    }

    private void answer(String path, final String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopHospitalServer() {
        server.stop(0);
    }

    @Test
    public void signInStoresUserAndSelectsFirstWard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] result = new String[1];
        InitHandler handler = new InitHandler(new InitListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }

            @Override
            public void onFinish() {
            }
        });
        GlobalCache.updateHost(context, "http://localhost", String.valueOf(server.getAddress().getPort()));
        new InitTask(context, handler, "13800000000").run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("success", result[0]);
        assertEquals("张医生", GlobalCache.getLoginUser(context).getName());
        assertEquals("儿科", GlobalCache.getSelectDeptWard(context).getKsmc());
    }
}
