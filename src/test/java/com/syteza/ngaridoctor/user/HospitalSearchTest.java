package com.syteza.ngaridoctor.user;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.me.CertificateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (String step : new String[]{"click 同意", "click register", "type username 13700000055", "click get_validate_code", "sms validate_code",
                "click next_step", "type pwd newdoc55", "click next_step", "click 以后再说", "click 马上认证", "type name 刘洋", "click hospital", "click 搜索医院",
                "type edtsearchcontent 协和", "enter edtsearchcontent"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("没有找到相关医院").contains("没有找到相关医院，请换个关键字试试"));

        host.step("type edtsearchcontent river");
        host.step("enter edtsearchcontent");
        assertTrue(host.screen(), host.screenWith("Riverside Hospital").contains("找不到您的医院？联系客服"));
        host.step("click Riverside Hospital");
        host.until(() -> host.current() instanceof CertificateActivity);
        assertTrue(host.screen(), host.screenWith("Riverside General Hospital").contains("刘洋"));
    }
}
