/*
 * Points both the legacy request settings and HttpClient at the server as doctor 101, then checks
 * withdrawals against the account's payOut. The screen tests fill in BankCardBindActivity and
 * WithdrawDepositActivity and poll until they finish. account() reads the account through
 * GetDoctorAccountById, and withdraw() sends a TixianAction directly and returns its raw answer.
 * Every wait sleeps in steps of 20 ms and idles the main looper for at most about 4 seconds. The
 * test with cents seeds a bank card and puts the server's data back afterwards.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.request.RequestHelper;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;
import com.syteza.ngaridoctor.action.TixianAction;
import com.syteza.ngaridoctor.http.request.GetDoctorAccountById;

import eh.entity.base.DoctorAccount;
import eh.entity.base.Tixian;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Revenue: a bound bank card takes a withdrawal, which the account books as paid out; a
 * withdrawal above the balance is refused by the server and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Host.App.class)
public class WithdrawTest {

    /**
     * Both request paths get the same URL and token, so whichever one a screen or helper uses
     * reaches the server as doctor 101.
     */
    @Before
    public void setUp() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        Config.jsonRequestUrl = StandinServer.start() + "*.jsonRequest";
        AppSession.accessToken = StandinServer.openSession(101);
        AppSession.doctorId = "101";
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
    }

    @Test
    public void bindCardAndWithdraw() throws Exception {
        // The card is bound through the screen, and the withdrawal screen later reads it back from
        // the server.
        BankCardBindActivity bind = Robolectric.buildActivity(BankCardBindActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.edt_card_name)).setText("Wang Lin");
        ((EditText) bind.findViewById(R.id.edt_bank_name)).setText("Riverside Bank");
        ((EditText) bind.findViewById(R.id.edt_card_no)).setText("6222 0212 3456 7890");
        bind.findViewById(R.id.btn_submit).performClick();
        for (int n = 0; n < 200 && !bind.isFinishing(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The baseline is read before the withdrawal screen opens, so it excludes this withdrawal.
        BigDecimal before = account().getPayOut();
        WithdrawDepositActivity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
        TextView balance = withdraw.findViewById(R.id.tv_account_balance);
        TextView bank = withdraw.findViewById(R.id.tv_bankName);
        // The amount is entered only after both the balance and the bound card's bank name have
        // loaded.
        for (int n = 0; n < 200 && (balance.getText().length() == 0 || bank.getText().length() == 0); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Riverside Bank", bank.getText().toString());
        ((EditText) withdraw.findViewById(R.id.edtmoney)).setText("100");
        withdraw.findViewById(R.id.btntixian).performClick();
        for (int n = 0; n < 200 && !withdraw.isFinishing(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // getNextStartedActivity returns the first intent the screen started, which must be the
        // withdrawal record screen.
        assertEquals(TixianRecordActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
        // compareTo is used rather than equals, because BigDecimal equals also compares scale: 100
        // and 100.00 compare as 0 but are not equal.
        assertEquals(0, before.add(new BigDecimal("100")).compareTo(account().getPayOut()));
    }

    @Test
    public void withdrawalWithCentsIsBooked() throws Exception {
        // The card is written straight into the server's data, and the assertion on the bank name
        // shows that the screen picked it up.
        com.google.gson.JsonArray cards = StandinServer.data().getAsJsonArray("bankCards");
        com.google.gson.JsonObject card = new com.google.gson.JsonObject();
        card.addProperty("id", 90);
        card.addProperty("doctorId", 101);
        card.addProperty("cardName", "Wang Lin");
        card.addProperty("bankName", "Lakeside Bank");
        card.addProperty("cardNo", "6222021234560090");
        cards.add(card);
        // kept is the server's live record, so writing payOut back into it in finally restores the
        // account.
        com.google.gson.JsonObject kept = StandinServer.find("doctorAccounts", "doctorId", 101);
        BigDecimal before = account().getPayOut();
        com.google.gson.JsonElement payOut = kept.get("payOut");
        // The length of the account details list is saved, so the rows this withdrawal books can
        // be trimmed off afterwards.
        int details = StandinServer.data().getAsJsonArray("accountDetails").size();
        try {
            WithdrawDepositActivity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
            TextView bank = withdraw.findViewById(R.id.tv_bankName);
            TextView balance = withdraw.findViewById(R.id.tv_account_balance);
            Host.idleUntil(() -> balance.getText().length() > 0 && bank.getText().length() > 0);
            assertEquals("Lakeside Bank", bank.getText().toString());
            ((EditText) withdraw.findViewById(R.id.edtmoney)).setText("100.50");
            withdraw.findViewById(R.id.btntixian).performClick();
            Host.idleUntil(withdraw::isFinishing);

            // The cents must survive the whole trip; for example, a baseline of 300 must become
            // exactly 400.50.
            assertEquals(0, before.add(new BigDecimal("100.50")).compareTo(account().getPayOut()));
        } finally {
            // The cleanup runs even when an assertion fails, so the tests that follow start from
            // the seeded card, payOut and account details.
            cards.remove(card);
            kept.add("payOut", payOut);
            com.google.gson.JsonArray booked = StandinServer.data().getAsJsonArray("accountDetails");
            // Rows are removed from the end until the list is back to its earlier length.
            while (booked.size() > details) {
                booked.remove(booked.size() - 1);
            }
        }
    }

    @Test
    public void withdrawalAboveBalanceIsRefused() throws Exception {
        BigDecimal before = account().getPayOut();

        // The amount is far above any balance, so the server must refuse it.
        String result = withdraw(1, "100000");

        // result is the response body as text, so the error code and the message are matched as
        // substrings of the JSON.
        assertTrue(result, result.contains("\"code\":609") && result.contains("超出账户余额"));
        // The refusal must leave payOut exactly as it was.
        assertEquals(0, before.compareTo(account().getPayOut()));
    }

    /**
     * Builds a withdrawal for doctor 101 from the given card and amount, and sends it without any
     * screen. Only the success listener stores the body; if nothing arrives within the wait, the
     * method returns null.
     */
    private String withdraw(int cardId, String money) throws Exception {
        Tixian tixian = new Tixian();
        tixian.setBankCardId(cardId);
        tixian.setDoctorId(101);
        tixian.setMoney(new BigDecimal(money));
        tixian.setPayMode("3");
        final AtomicReference<String> result = new AtomicReference<>();
        TixianAction action = new TixianAction(null, tixian);
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                result.set(info.result);
            }
        });
        // execute only starts the request, and waitFor then idles the looper until the listener
        // has stored the body.
        action.execute();
        waitFor(result);
        return result.get();
    }

    /**
     * Fetches the doctor's account through the legacy RequestHelper and casts the answer to
     * DoctorAccount. No failure callback is given, so a failed request leaves the result null
     * after the wait.
     */
    private DoctorAccount account() throws Exception {
        GetDoctorAccountById request = new GetDoctorAccountById();
        request.doctorId = "101";
        final AtomicReference<DoctorAccount> account = new AtomicReference<>();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                account.set((DoctorAccount) response);
            }
        }, null);
        waitFor(account);
        return account.get();
    }

    /**
     * Polls until the reference is set or 200 rounds of 20 ms have passed, and never throws on
     * timeout; the caller sees null instead.
     */
    private static void waitFor(AtomicReference<?> value) throws InterruptedException {
        for (int n = 0; n < 200 && value.get() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
