/*
 * One run from the launcher takes doctor 101 to the consultation's time picker and types a year
 * into numberpicker_input, first last year and then next year. The year is read from Calendar at
 * run time, so one value is always in the past and the other in the future.
 */
package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertTrue;

/** Doctor 101, the 会诊中心's doctor, moves the expected time of "Heart failure with syncope"; a past time is refused. */
@RunWith(RobolectricTestRunner.class)
public class ExpectedTimeTest {

    @Test
    public void expectedTimeIsMoved() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Host host = Doctors.launch(Doctors.LOGIN_101 + ";click 会诊;click 我的会诊;click Heart failure with syncope;click 修改时间;"
                + "type numberpicker_input " + (year - 1) + ";enter numberpicker_input;click 确定");
        assertTrue(host.screen(), host.screen().contains("会诊时间须晚于当前时间"));

        // The first 确定 closes the refusal prompt so that 修改时间 can be opened again.
        Doctors.steps(host, "click 确定;click 修改时间;type numberpicker_input " + (year + 1) + ";enter numberpicker_input;click 确定;click 知道了");
        // Label and year are joined by two full-width spaces, and the "-" after the year requires
        // the date to start with the year.
        assertTrue(host.screen(), host.screenWith("会诊时间　　" + (year + 1)).contains("会诊时间　　" + (year + 1) + "-"));
    }
}
