/*
 * Logs in twice through LoginService against StandinServer with the same request object: first
 * with a wrong password, collected by a TestObserver, then with the right one, read by blocking.
 * The refusal must arrive as an APIException carrying the server's code and message. The accepted
 * login must carry doctor 101 and the same access token at both levels of the response.
 */
package com.syteza.ngaridoctor.loginsdk;

import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.request_legency.UserLoginRequest;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;
import com.welveno.http.exception.APIException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * The server checks the password at login: a wrong one is refused with its message, the right
 * one gives the doctor and a token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest {

    @Test
    public void loginChecksThePassword() throws Exception {
        // The client is global, so it is set up here, before any service is created from it, and
        // pointed at the address StandinServer.start() returns.
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        LoginService service = HttpClient.getInstance().create(LoginService.class);
        UserLoginRequest request = new UserLoginRequest();
        request.setMobile("13800000001");
        request.setPwd("wrong");

        TestObserver<UserInfoResponse> refused = service.login(request).test();
        request.setPwd("doctor101");
        // blockingFirst waits for the first response or throws its error, so a refusal here fails
        // the test.
        UserInfoResponse user = service.login(request).blockingFirst();

        refused.assertError(APIException.class);
        assertEquals(501, ((APIException) refused.errors().get(0)).code);
        assertEquals("密码错误", refused.errors().get(0).getMessage());
        assertEquals(Integer.valueOf(101), user.getBody().getProperties().getDoctor().doctorId);
        assertEquals(user.getBody().getProperties().getAccessToken(), user.getProperties().getAccessToken());
    }
}
