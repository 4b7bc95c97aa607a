/*
 * Builds an HttpClient on the server's URL with a Jackson converter and the JSON body converter,
 * signs in as doctor 101 by a header, and creates ConsultSetApi from it. The test loads the
 * doctor's consult set, raises its online consult price to 900 and expects the price-interval
 * check to end in an error.
 */
package com.syteza.ngaridoctor.settings;

import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import eh.entity.bus.ConsultSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;
import standin.server.StandinServer;


/**
 * Service settings: a price outside the allowed interval is refused (the screen's path is in
 * ServiceSettingsScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {

    private ConsultSetApi api;

    @Before
    public void setUp() throws Exception {
        // init must run before getInstance is used on the next two lines, which add the token and
        // create the API.
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        api = HttpClient.getInstance().create(ConsultSetApi.class);
    }

    @Test
    public void priceOutsideIntervalIsRefused() {
        // blockingFirst waits for the first emitted set, so the price is changed on the server's
        // current values.
        ConsultSet set = api.getConsultSet(101).blockingFirst();
        set.setOnLineConsultPrice(900.0);
        TestObserver<String> observer = api.isInThePriceInterval(set).test();
        // awaitTerminalEvent blocks until the call completes or fails, so the assertion that
        // follows sees the final outcome.
        observer.awaitTerminalEvent();
        observer.assertError(Throwable.class);
    }
}
