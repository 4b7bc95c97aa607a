/*
 * Starts a local HttpServer before each test and stops it after. One path answers 200 with a JSON
 * body and the other answers 500 with no body. The test calls HttpUtil against both paths, and
 * base holds the server's URL.
 */
package com.tortalix.lib.common.http;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The ward round's synchronous requests: a body is returned as text, and a server error reaches the
 * caller as an IOException (callers such as InitTask turn it into their failure message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below for base. Only the
        // loopback address is bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/data/ok", exchange -> {
            byte[] body = "{\"code\":200}".getBytes("UTF-8");
            // The declared length matches the body, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/api/data/broken", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The server is bound to the loopback address, which localhost resolves to.
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 closes the server at once, so the next test can start its own.
        server.stop(0);
    }

    @Test
    public void serverErrorIsReportedAsIOException() throws Exception {
        // The call returns the body text itself, so it only returns once the answer has been read.
        assertEquals("{\"code\":200}", HttpUtil.asyncGetAsString(null, base + "/api/data/ok"));
        try {
            HttpUtil.asyncGetAsString(null, base + "/api/data/broken");
            // Reached only if the 500 answer is returned as text instead of thrown.
            fail("a 500 answer must not read as a body");
        } catch (IOException e) {
            // The message carries the status code, 500 here.
            assertEquals("响应未成功, 请求返回码为500", e.getMessage());
        }
    }
}
