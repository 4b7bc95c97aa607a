package com.tortalix.business.deptspatient.activity.speech;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.syteza.ngaridoctor.host.Host;
import com.tortalix.WardRound;
import com.tortalix.lib.speech.Speech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ward round: a spoken command naming a patient opens that patient's orders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class VoiceCommandTest {

    @Test
    public void spokenCommandOpensThePatientsOrders() throws Exception {
        WardRound.signIn("13800000000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechActivity activity = WardRound.open(SpeechActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeechActivity.class).putExtra("scope", "dr"));

        // the microphone's part: the recognizer hears the doctor's words
        Speech.startVoice();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("查看李小明的医嘱。")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        WardRound.waitFor(activity, "never shown");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tortalix.business.patientinfo.activity.PatientInfoActivity", opened.getComponent().getClassName());
        assertEquals("P1", opened.getStringExtra("patid"));
        assertEquals(2, opened.getIntExtra("tabIndex", -1));
    }
}
