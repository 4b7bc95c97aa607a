/*
 * Builds the shared HttpClient before each test against StandinServer, with a Jackson converter
 * and a JSON body converter, then calls ConsultRpcApi through it. The first test sends a session
 * token header and reads the answer as the declared String. The second test installs a
 * TokenRefresher that asks for renewal on 403 and whose renewal returns null. It checks that the
 * call, retried through RxRetry's handler, ends in TokenInvalidException.
 */
package com.welveno.http;

import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.exception.TokenInvalidException;
import com.welveno.http.interceptor.TokenRefresher;
import com.welveno.rx.RxRetry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import io.reactivex.observers.TestObserver;
import okhttp3.Response;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * API interface calls go to the stand-in server as JSON-RPC posts and come back as the declared
 * type; a refused token that can't be renewed ends the call with TokenInvalidException.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Runs before each test, so each test starts from a client built by init on the URL
     * StandinServer.start returns.
     */
    @Before
    public void setUp() throws Exception {
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
    }

    @Test
    public void apiCallPostsServiceMethodAndArgumentsAndReadsTheAnswer() {
        // Opens a session for 101 on the server and sends its token as X-Access-Token on the
        // client's later calls.
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));

        String value = HttpClient.getInstance().create(ConsultRpcApi.class).getConfiguration(1, "thirdCASign").blockingFirst();

        // The expected value is the server's answer for thirdCASign, read as the String the
        // interface declares.
        assertEquals("gdsign|3", value);
    }

    @Test
    public void refusedTokenThatCannotBeRenewedEndsWithTokenInvalidException() {
        HttpClient.getInstance().tokenRefresher(new TokenRefresher() {
            @Override
            public String getToken() {
                // A fixed token. shouldRefresh below asks for renewal only when the status is 403.
                return "expired";
            }

            @Override
            public String getHeaderName() {
                return "X-Access-Token";
            }

            @Override
            public HashMap<String, String> getExtraHeaders() {
                // Null means no headers are added beside the token.
                return null;
            }

            @Override
            public boolean shouldRefresh(int statusCode, Response response) {
                return statusCode == 403;
            }

            @Override
            public Object call() {
                // Renewal yields null, so there is no new token to retry with.
                return null;
            }
        });

        // retryWhen hands each failure to RxRetry's handler, which decides whether to try again.
        // test() subscribes a TestObserver.
        TestObserver<String> observer = HttpClient.getInstance().create(ConsultRpcApi.class)
                .getConfiguration(1, "thirdCASign").retryWhen(RxRetry.retryHandler()).test();

        // Blocks until the call errors or completes, so the assertion sees the final event.
        observer.awaitTerminalEvent();
        observer.assertError(TokenInvalidException.class);
    }
}
