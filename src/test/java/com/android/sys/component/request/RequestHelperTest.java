package com.android.sys.component.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * RequestHelper posts a request's fields as the JSON-RPC arguments and hands back the answer's
 * body, or the server's code and message when the call fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    @JsonPropertyOrder({"doctorId", "limit"})
    public static class CountRequest implements BaseRequest {
        public int doctorId;
        public int limit;

        public String getUrl() {
            return null;
        }

        public String getServiceId() {
            return "pm.relationDoctor";
        }

        public String getMethod() {
            return "getAllPatientNumByDoctorId";
        }

        public Type getResponseClass() {
            return Count.class;
        }
    }

    public static class Count implements Serializable {
        public int total;
    }

    private HttpServer server;
    private String posted;
    private String reply;
    private Count result;
    private Integer failCode;
    private String failMsg;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
                posted = exchange.getRequestHeaders().getFirst("X-Service-ID") + "."
                        + exchange.getRequestHeaders().getFirst("X-Service-Method") + " " + body.toString("UTF-8");
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        Config.jsonRequestUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/*.jsonRequest";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send() throws InterruptedException {
        CountRequest request = new CountRequest();
        request.doctorId = 42;
        request.limit = 5;
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Count>() {
            @Override
            public void onSuccess(Count response) {
                result = response;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                failCode = code;
                failMsg = msg;
            }
        });
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> result != null || failCode != null);
    }

    @Test
    public void postsFieldsAsArgumentsAndParsesBody() throws Exception {
        reply = "{\"code\":200,\"msg\":\"\",\"body\":{\"total\":7}}";
        send();
        assertEquals("pm.relationDoctor.getAllPatientNumByDoctorId [42,5]", posted);
        assertEquals(7, result.total);
        assertNull(failCode);
    }

    @Test
    public void serverErrorGoesToFailCallback() throws Exception {
        reply = "{\"code\":403,\"msg\":\"token invalid\"}";
        send();
        assertNull(result);
        assertEquals(Integer.valueOf(403), failCode);
        assertEquals("token invalid", failMsg);
    }
}
