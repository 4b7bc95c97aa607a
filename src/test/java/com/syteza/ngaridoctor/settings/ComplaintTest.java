/*
 * Sets up a session against the server as doctor 101 without the login screens, then opens the
 * complaint screen with an evaluation detail whose id is ev7, types an appeal and submits it. Once
 * that activity finishes, it opens the appeal's detail screen for the same id and checks the text
 * and the status that come back. Each wait alternates a short sleep, which lets the request
 * complete, with idling the main looper, which runs whatever the answer posted to the main thread.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Evaluations: the doctor appeals against an evaluation, and the appeal's detail then shows what
 * was written and that it is under review.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Host.App.class)
public class ComplaintTest {

    @Test
    public void appealIsSubmittedAndShown() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        // Requests built from Config.jsonRequestUrl now go to the server that was just started.
        Config.jsonRequestUrl = StandinServer.start() + "*.jsonRequest";
        // The session token and the doctor id must name the same doctor, 101, or the server would
        // file the appeal under another account.
        AppSession.accessToken = StandinServer.openSession(101);
        AppSession.doctorId = "101";
        // Only the evaluation id is filled in; it ties the appeal to ev7, which the detail screen
        // later loads by that same id.
        GetEvaluationDetailByIdResponse detail = new GetEvaluationDetailByIdResponse();
        detail.evaluation = new GetEvaluationDetailByIdResponse.EvaluationBean();
        detail.evaluation.id = "ev7";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class).putExtra("detail", detail);
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, intent).setup().get();
        ((EditText) complain.findViewById(R.id.edt_content)).setText("The patient never attended");
        complain.findViewById(R.id.btn_submit).performClick();
        // At most 200 rounds of 20 ms, about 4 seconds; the loop ends early once the activity
        // finishes after a successful submit. If it never finishes, the loop simply ends and the
        // later assertions fail.
        for (int n = 0; n < 200 && !complain.isFinishing(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        intent = new Intent(RuntimeEnvironment.getApplication(), ComplainDetailActivity.class).putExtra("id", "ev7");
        ComplainDetailActivity shown = Robolectric.buildActivity(ComplainDetailActivity.class, intent).setup().get();
        TextView content = shown.findViewById(R.id.tv_content);
        // The content field stays empty until the detail answer arrives, so its length serves as
        // the signal that loading is done.
        for (int n = 0; n < 200 && content.getText().length() == 0; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("The patient never attended", content.getText().toString());
        assertEquals("申诉审核中", ((TextView) shown.findViewById(R.id.tv_status)).getText().toString());
    }
}
