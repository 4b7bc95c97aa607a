package com.syteza.ngaridoctor.xg;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.information.ArticleDetailWebViewActivity;
import com.syteza.ngaridoctor.settings.PatientBlessingActivity;

import java.time.LocalDate;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tapped notification opens the business it names (a transfer of doctor 101); without a session
 * it leads to the login screen instead. A news notification opens its page, and a blessing card's shows
 * the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the login leaves its session in the app's statics
public class PushJobsTest {
    private static final String TRANSFER = "{\"action_type\":1,\"activity\":\"TRANSFER_DETAIL\","
            + "\"aty_attr\":\"{\\\"busid\\\":1,\\\"teams\\\":false,\\\"patientRequest\\\":false,\\\"to\\\":\\\"REQUEST\\\"}\"}";

    /** The notification's tap as the push SDK hands it to the app: NotifyTransferActivity with the custom content. */
    private void tap(Host host) {
        tap(TRANSFER);
    }

    private void tap(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyTransferActivity.class)
                .setData(Uri.parse("ngari://notify?custom_content=" + Uri.encode(content)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
    }

    @Test
    public void tappedNotificationOpensTheTransfer() {
        Host host = Host.loggedIn();

        tap(host);

        host.until(() -> "com.syteza.ngaridoctor.transfer.TransferDetailActivity".equals(host.current().getClass().getName())
                && host.screen().contains("Sun Hui"));
        assertEquals(host.screen(), "com.syteza.ngaridoctor.transfer.TransferDetailActivity", host.current().getClass().getName());
        assertTrue(host.screen(), host.screen().contains("Sun Hui"));
    }

    @Test
    public void atFirstWithoutSessionATappedNotificationOpensTheLogin() {
        Host host = new Host();
        host.start();

        tap(host);
        // the login screen is already there: the tap runs, and nothing else opens
        host.settle(3000);

        host.until(() -> "com.syteza.ngaridoctor.user.UserLoginActivity".equals(host.current().getClass().getName()));
        assertEquals(host.screen(), "com.syteza.ngaridoctor.user.UserLoginActivity", host.current().getClass().getName());
    }

    /** A push's custom content: the page to open and its attributes. */
    private static String push(String activity, JsonObject attr) {
        JsonObject action = new JsonObject();
        action.addProperty("action_type", 1);
        action.addProperty("activity", activity);
        action.addProperty("aty_attr", attr.toString());
        return action.toString();
    }

    @Test
    public void tappedNewsNotificationOpensItsPage() {
        Host host = Host.loggedIn();
        String url = System.getProperty(StandinServer.URL_PROPERTY) + "files/teach.html";
        JsonObject attr = new JsonObject();
        attr.addProperty("url", url);

        tap(push("INFORMATION_DETAIL", attr));

        // The page's own scripts follow its load at once, so the page is named by what the screen was handed.
        host.until(() -> host.current() instanceof ArticleDetailWebViewActivity && host.screen().contains("page: "));
        assertEquals(host.screen(), url, host.current().getIntent().getStringExtra("articleUrl"));
    }

    @Test
    public void tappedBlessingNotificationShowsTheCard() {
        Host host = Host.loggedIn();
        JsonObject card = new JsonObject();
        card.addProperty("mindGiftId", "5");
        card.addProperty("giftName", "鲜花");
        card.addProperty("patientName", "Zhao Min");
        card.addProperty("sendDate", LocalDate.now().minusDays(13) + " 09:00:00");
        JsonObject attr = new JsonObject();
        attr.addProperty("wishCard", card.toString());

        tap(push("WISH_CARD", attr));

        host.until(() -> host.current() instanceof PatientBlessingActivity && host.screen().contains("鲜花"));
        assertTrue(host.screen(), host.screen().contains("Zhao Min送于"));
    }
}
