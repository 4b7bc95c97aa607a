package com.syteza.ngaridoctor.servicepack;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.DoctorRpcApi;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.servicepack.event.ServicepackAuditListRefresh;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

import eh.entity.bus.WriteOffList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Write-off audit: a patient's pending request shows with its accept button; once accepted the
 * screen shows it handled, and accepting it again is refused.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Host.App.class)
public class ServicepackAuditTest {

    @Test
    public void pendingRequestIsAcceptedOnce() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicepackVerityActivity.class).putExtra("servicepackAuditId", "w1");
        ServicepackVerityActivity verity = Robolectric.buildActivity(ServicepackVerityActivity.class, intent).setup().get();
        TextView status = verity.findViewById(R.id.tv_status);
        waitForText(status, "待受理");
        assertEquals("Zhao Min", ((TextView) verity.findViewById(R.id.tv_patient)).getText().toString());
        assertEquals(View.VISIBLE, verity.findViewById(R.id.tv_accept).getVisibility());

        WriteOffList accept = new WriteOffList();
        accept.writeOffListId = "w1";
        HttpClient.getInstance().create(DoctorRpcApi.class).acceptWriteOffList(accept).blockingFirst();
        EventBus.getDefault().post(new ServicepackAuditListRefresh());
        waitForText(status, "已受理");
        assertEquals(View.GONE, verity.findViewById(R.id.tv_accept).getVisibility());

        TestObserver<Boolean> again = HttpClient.getInstance().create(DoctorRpcApi.class).acceptWriteOffList(accept).test();
        again.awaitTerminalEvent();
        again.assertError(Throwable.class);
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        for (int n = 0; n < 200 && !text.contentEquals(view.getText()); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }
}
