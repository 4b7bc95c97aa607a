/*
 * Checks that FinishConsultAction passes a server refusal to its fail callback. The test registers
 * a StandinServer handler that answers every finishConsult call with RpcException 409. It points
 * Config at the server's jsonRequest URL with a session token, executes the action and polls the
 * main looper until the fail callback records a code.
 */
package com.syteza.ngaridoctor.action;

import android.os.Looper;

import com.android.sys.action.ActionCallbacks;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An action whose call the server refuses reports the error code to its fail callback, and never
 * to its success callback.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishConsultActionTest {

    @Test
    public void refusedCallReachesFailCallback() throws Exception {
        StandinServer.register("consult.consultService", "finishConsult", new StandinServer.Handler() {
            @Override
            public Object handle(StandinServer.Call call) throws StandinServer.RpcException {
                // Each call is refused with 409, and the message quotes whatever first argument
                // arrived.
                throw new StandinServer.RpcException(409, "consult " + call.args.getAsJsonArray().get(0) + " is finished");
            }
        });
        // A JSON factory is set only when none exists, which keeps one that another test has
        // already set.
        if (Config.jsonFactory == null) {
            Config.jsonFactory = new ObjectMapper().getFactory();
        }
        Config.jsonRequestUrl = StandinServer.start() + "*.jsonRequest";
        AppSession.accessToken = StandinServer.openSession(101);
        final AtomicInteger failed = new AtomicInteger();
        // The handler refuses whatever the 5 passed here would select.
        FinishConsultAction action = new FinishConsultAction(null, 5);
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // A success response fails the test with the response text.
                throw new AssertionError(responseInfo.result);
            }
        });
        action.setFailCallback(new ActionCallbacks.FailCallback() {
            @Override
            public void processFail(int code, String msg) {
                failed.set(code);
            }
        });

        action.execute();
        // Zero means no failure yet. The loop polls up to 200 × 20 ms while draining the main
        // looper, and then the recorded code must be 409.
        for (int n = 0; n < 200 && failed.get() == 0; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(409, failed.get());
    }
}
