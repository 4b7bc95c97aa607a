package com.syteza.ngaridoctor.remoteclinic;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 云门诊's 在线门诊 lists the other doctors who are online, and one opens his page; a hospital chosen
 * from the page's row narrows the list, and its search box finds a doctor by name and keeps the names
 * searched as its history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class OnlineClinicDoctorsTest {

    @Test
    public void onlineClinicListsNarrowsAndSearchesTheOnlineDoctors() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 云门诊;click ＋;click 在线门诊".split(";")) {
            host.step(step);
        }
        String list = host.screenWith("Zhou Jie  副主任医师");
        assertTrue(list, list.contains("在线医生\n  搜索医生姓名\n  选择医院\n  切换医院\n  Chen Yu  主治医师\n  Neurology  Riverside General Hospital\n  擅长:头痛、眩晕、脑卒中康复\n  Xu Ning  主任医师"));
        assertFalse(list, list.contains("Wang Lin"));

        host.step("click Chen Yu  主治医师");
        host.until(() -> host.current() instanceof OnlineDoctorInfoActivity);
        assertEquals(host.screen(), OnlineDoctorInfoActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Chen Yu  主治医师"));

        // a hospital chosen from the row narrows the list
        for (String step : "back;click 切换医院;click Lakeside Central Hospital".split(";")) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("当前：Lakeside Central Hospital") && !host.screen().contains("Chen Yu"));
        assertTrue(host.screen(), host.screen().contains("Xu Ning  主任医师\n  Cardiology  Lakeside Central Hospital"));
        assertFalse(host.screen(), host.screen().contains("Zhou Jie"));

        // the search box: a name that matches nobody, then a doctor's name
        for (String step : "click 搜索医生姓名;type edtsearchcontent Nobody;enter edtsearchcontent".split(";")) {
            host.step(step);
        }
        host.screenWith("没有找到医生");
        for (String step : "type edtsearchcontent Chen;enter edtsearchcontent".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("Chen Yu  主治医师").contains("Neurology  Riverside General Hospital"));

        // the emptied box shows both names under 搜索历史: a row searches its name again, its icon
        // deletes it, 清除 clears the rest, and 取消 closes the page
        host.step("type edtsearchcontent ");
        assertTrue(host.screen(), host.screenWith("搜索历史").contains("搜索历史\n  清除\n  Nobody\n  Chen"));
        host.step("click Nobody");
        assertTrue(host.screen(), host.screenWith("没有找到医生").contains("Nobody\n  取消\n  没有找到医生"));
        for (String step : "type edtsearchcontent ;click del_icon".split(";")) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("toast: 清除成功") && !host.screen().contains("Nobody"));
        assertTrue(host.screen(), host.screen().contains("搜索历史\n  清除\n  Chen"));
        host.step("click 清除");
        host.until(() -> !host.screen().contains("搜索历史"));
        assertFalse(host.screen(), host.screen().contains("搜索历史"));
        host.step("click 取消");
        host.until(() -> host.current() instanceof DoctorListForOnlineClinicActivity);
        assertEquals(host.screen(), DoctorListForOnlineClinicActivity.class, host.current().getClass());
    }
}
