package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile: an edited introduction is kept by the server; my QR card shows me and my QR code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ProfileCardTest {

    private Host host;
    // the screen that opens the job's screens (the "me" tab)
    private Activity me;

    @Before
    public void logIn() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.concurrent.atomic.AtomicBoolean loggedIn = Host.logIn("13800000001", "doctor101");
        host = new Host();
        host.until(loggedIn::get);
        me = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void editIntroductionIsKept() throws Exception {
        DoctorDetailActivity.start(me, AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor(), null);
        host.settle(1000);

        host.step("click self_all");
        assertEquals(EditInfoActivity.class, host.current().getClass());
        host.step("type multiline 心血管介入治疗二十年");
        Activity closing = host.current();
        host.step("click righttext");

        host.until(() -> "心血管介入治疗二十年".equals(kept("introduce")) && closing.isFinishing());
        assertEquals("心血管介入治疗二十年", StandinServer.find("doctors", "doctorId", 101).get("introduce").getAsString());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void qrCardShowsMeAndMyQrCode() throws Exception {
        // the QR picture is served under the image host, which comes with the data the login starts
        // loading (DataInitService, run once a screen shows), as it has before a person reaches the card
        AllQrCodeActivity.start(me);
        host.until(() -> !com.syteza.ngaridoctor.Config.pushHost.isEmpty());
        host.step("back");
        AllQrCodeActivity.start(me);
        host.until(() -> host.current() instanceof AllQrCodeActivity && host.current().findViewById(R.id.qrcode) != null
                && ((ImageView) host.current().findViewById(R.id.qrcode)).getDrawable() instanceof BitmapDrawable
                && host.screen().contains("Wang Lin") && host.screen().contains("Riverside General Hospital"));

        assertTrue(host.screen().contains("Wang Lin"));
        assertTrue(host.screen().contains("Riverside General Hospital"));
        ImageView qrcode = (ImageView) host.current().findViewById(R.id.qrcode);
        assertTrue(qrcode.getDrawable() instanceof BitmapDrawable);
        assertFalse(host.screen().contains(me.getString(R.string.qrcode_fail_hint)));
    }

    /** A field of doctor 101 as the server keeps it, or null. */
    private static String kept(String field) {
        com.google.gson.JsonElement value = StandinServer.find("doctors", "doctorId", 101).get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
