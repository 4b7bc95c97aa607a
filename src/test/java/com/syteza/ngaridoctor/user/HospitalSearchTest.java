/*
 * Certification of a newly registered doctor as far as its hospital search: each journey registers
 * through the UI and opens the search from the certification screen, while a third test opens the
 * search with nobody logged in. Unlike the other classes here, this one sets no @Config
 * application. One test adds organs to StandinServer's shared data and puts the array back in a
 * finally block, so later tests see the data as before.
 */
package com.syteza.ngaridoctor.user;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.me.CertificateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A newly registered doctor's certification: 搜索医院 finds the hospital by part of its short name
 * (one that matches none shows the screen's empty hint), and the one chosen fills 医院.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalSearchTest {

    @Test
    public void searchedHospitalFillsTheCertification() throws Exception {
        Host host = new Host();
        host.start();
        // The "sms validate_code" step fills the code field without reading the outbox here; the
        // mobile is not used by the other tests in this class.
        for (String step : new String[]{"click 同意", "click register", "type username 13700000055", "click get_validate_code", "sms validate_code",
                "click next_step", "type pwd newdoc55", "click next_step", "click 以后再说", "click 马上认证", "type name 刘洋", "click hospital", "click 搜索医院",
                "type edtsearchcontent 协和", "enter edtsearchcontent"}) {
            host.step(step);
        }
        // A keyword that matches no short name must bring up the empty hint.
        assertTrue(host.screen(), host.screenWith("没有找到相关医院").contains("没有找到相关医院，请换个关键字试试"));

        host.step("type edtsearchcontent river");
        host.step("enter edtsearchcontent");
        // A matching search lists the hospital and also keeps the customer-service hint under the
        // results.
        assertTrue(host.screen(), host.screenWith("Riverside Hospital").contains("找不到您的医院？联系客服"));
        host.step("click Riverside Hospital");
        host.until(() -> host.current() instanceof CertificateActivity);
        // Back on the certification screen, the chosen hospital's full name must show while the
        // name typed before the search is kept.
        assertTrue(host.screen(), host.screenWith("Riverside General Hospital").contains("刘洋"));
    }

    @Test
    public void searchOpenedWithoutALoginClosesToTheLogin() throws Exception {
        Host host = new Host();
        host.start();
        host.until(() -> host.current() instanceof UserLoginActivity);
        // Kept so the wait below can tell a newly opened login screen from this one.
        Activity login = host.current();

        // with nobody logged in the screen closes itself and the login screen opens anew
        LoginSearchHospitalActivity.start(login, "33");
        // Compares instances, since the class alone can't show that a new login screen opened.
        host.until(() -> host.current() instanceof UserLoginActivity && host.current() != login);
        assertNotSame(login, host.current());
        assertTrue(host.screen(), host.current() instanceof UserLoginActivity);
    }

    @Test
    public void searchLeavesOutEveryOtherOrgan() throws Exception {
        // two "ehother" organs side by side in the area; the organs go back as they were after
        JsonArray organs = StandinServer.data().getAsJsonArray("organs");
        // deepCopy keeps an independent copy, so adding to the live array below does not change
        // it.
        JsonArray saved = organs.deepCopy();
        try {
            for (int id = 91; id <= 92; id++) {
                JsonObject other = new JsonObject();
                // Ids 91 and 92 become two organs whose names contain the search keyword, so only
                // their organizeCode can keep them out of the results.
                other.addProperty("organId", id);
                other.addProperty("name", "Riverside Other " + id);
                other.addProperty("shortName", "Riverside Other " + id);
                other.addProperty("addrArea", "3301");
                other.addProperty("organizeCode", "ehother");
                organs.add(other);
            }
            Host host = new Host();
            host.start();
            for (String step : new String[]{"click 同意", "click register", "type username 13700000057", "click get_validate_code", "sms validate_code",
                    "click next_step", "type pwd newdoc57", "click next_step", "click 以后再说", "click 马上认证", "click hospital", "click 搜索医院",
                    "type edtsearchcontent river", "enter edtsearchcontent"}) {
                host.step(step);
            }

            assertTrue(host.screen(), host.screenWith("Riverside Hospital").contains("Riverside Hospital"));
            // Neither added organ may be listed, although both names match "river".
            assertFalse(host.screen(), host.screen().contains("Riverside Other"));
        } finally {
            // JsonObject.add replaces the existing "organs" member, which restores the array even
            // when an assertion failed.
            StandinServer.data().add("organs", saved);
        }
    }
}
