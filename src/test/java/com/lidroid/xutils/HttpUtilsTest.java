/*
 * Sends one raw POST through HttpUtils to the server's *.jsonRequest path. The JSON body names a
 * service, a method and a positional argument list. The answer arrives asynchronously, so the test
 * polls until the AtomicReference is filled. It then checks the HTTP code and passes the string
 * response to ResponseConverter to read the wrapped body.
 */
package com.lidroid.xutils;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.callback.ResponseConverter;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syteza.ngaridoctor.http.response.ResponseWraper;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request path of the action classes: a posted {serviceId, method, body} reaches the stand-in
 * server, and ResponseConverter reads its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void postedRequestIsAnsweredAndConverted() throws Exception {
        RequestParams params = new RequestParams();
        // The body is the RPC envelope, where serviceId and method pick the handler and the body
        // array holds the positional arguments.
        params.setBodyEntity(new StringEntity("{\"serviceId\":\"eh.configurationCenterUtils\",\"method\":\"getConfiguration\",\"body\":[1,\"thirdCASign\"]}", "UTF-8"));
        params.addHeader("Content-Type", "application/json");
        // The token comes from a session opened for doctor 102 and is sent next to the JSON
        // content type header.
        params.addHeader("X-Access-Token", StandinServer.openSession(102));
        // The callback writes it and the polling loop and asserts read it, and AtomicReference
        // makes that write visible across threads.
        final AtomicReference<ResponseInfo<String>> answer = new AtomicReference<>();

        // The URL is the server base followed by the literal path "*.jsonRequest".
        new HttpUtils().send(HttpRequest.HttpMethod.POST, StandinServer.start() + "*.jsonRequest", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                answer.set(responseInfo);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any failure becomes an assertion error that carries the failure message.
                throw new AssertionError(msg);
            }
        });
        // Polls up to 200 × 20 ms and drains the main looper each round so a posted callback can
        // run.
        for (int n = 0; n < 200 && answer.get() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Maps the string result into ResponseWraper, whose body must equal the value the server
        // holds for these arguments.
        ResponseWraper<?> converted = (ResponseWraper<?>) ResponseConverter.convert(answer.get(), ResponseWraper.class);
        assertEquals(200, answer.get().code);
        assertEquals("gdsign|3", converted.body);
    }
}
