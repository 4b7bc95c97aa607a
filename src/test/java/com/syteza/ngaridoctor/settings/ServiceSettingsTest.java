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

import static org.junit.Assert.assertEquals;

/**
 * Service settings: switching the online consult on with a price is kept by the server; a price
 * outside the allowed interval is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsTest {

    private ConsultSetApi api;

    @Before
    public void setUp() throws Exception {
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        api = HttpClient.getInstance().create(ConsultSetApi.class);
    }

    @Test
    public void switchOnlineConsultOnAndSetPrice() {
        ConsultSet set = api.getConsultSet(101).blockingFirst();
        set.setOnLineStatus(1);
        set.setOnLineConsultPrice(30.0);
        api.isInThePriceInterval(set).blockingFirst();
        api.saveConsultSet(set).blockingFirst();

        ConsultSet saved = api.getConsultSet(101).blockingFirst();
        assertEquals(Integer.valueOf(1), saved.getOnLineStatus());
        assertEquals(30.0, saved.getOnLineConsultPrice(), 0);
    }

    @Test
    public void priceOutsideIntervalIsRefused() {
        ConsultSet set = api.getConsultSet(101).blockingFirst();
        set.setOnLineConsultPrice(900.0);
        TestObserver<String> observer = api.isInThePriceInterval(set).test();
        observer.awaitTerminalEvent();
        observer.assertError(Throwable.class);
    }
}
