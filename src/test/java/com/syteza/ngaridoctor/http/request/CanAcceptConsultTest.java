/*
 * Checks how a request object reaches the server. A handler registered on StandinServer for the
 * service and method records the call it gets, the request goes out through RequestHelper, and the
 * test polls the main looper until one of the callbacks answers. It then compares the recorded
 * arguments. The request URL in Config and the token in AppSession must be set before the request
 * is sent, because the request is built from them.
 */
package com.syteza.ngaridoctor.http.request;

import android.os.Looper;

import com.android.sys.component.request.RequestHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A request class is posted as its service id, method and its fields, in order, as arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class CanAcceptConsultTest {

    @Test
    public void postsServiceMethodAndFieldsInOrder() throws Exception {
        final AtomicReference<StandinServer.Call> received = new AtomicReference<>();
        // The handler answers with an empty JSON object, which counts as a success. The call it
        // receives is kept in an AtomicReference, so the test thread can read it later.
        StandinServer.register("consult.consultService", "canAcceptConsult", new StandinServer.Handler() {
            @Override
            public Object handle(StandinServer.Call call) {
                received.set(call);
                return new JsonObject();
            }
        });
        Config.jsonRequestUrl = StandinServer.start() + "*.jsonRequest";
        // Opens a session for doctor 101 on the server and stores its token where outgoing
        // requests read it.
        AppSession.accessToken = StandinServer.openSession(101);
        CanAcceptConsult request = new CanAcceptConsult();
        request.doctorID = "101";
        request.inquireId = 7;
        final AtomicReference<Object> answered = new AtomicReference<>();

        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                answered.set("ok");
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                answered.set(msg);
            }
        });
        // Polls at most 200 times, 20 ms apart, which is about four seconds. Each pass runs the
        // main looper's queued work so callbacks posted to it can fire. If no callback fires,
        // answered stays null and the assertion below fails.
        for (int n = 0; n < 200 && answered.get() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("ok", answered.get());
        JsonElement args = received.get().args;
        // The arguments are the fields in declaration order: doctorID as the string "101", then
        // inquireId as the number 7.
        assertEquals("[\"101\",7]", args.toString());
    }
}
