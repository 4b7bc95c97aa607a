package com.syteza.ngaridoctor.consultation;

import android.graphics.Color;
import android.widget.TextView;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 102 opens a pending consultation from 医技会诊 and taps 拒绝: the form's 确定 is dimmed
 * while the reason is empty and turns white once he types one.
 */
@RunWith(RobolectricTestRunner.class)
public class RefusalFormTest {

    @Test
    public void confirmIsDimmedUntilAReasonIsTyped() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 医技会诊", "click Headache after a fall", "click 拒绝"}) {
            host.step(step);
        }
        TextView confirm = (TextView) host.find("righttext");
        assertFalse(confirm.isEnabled());
        assertNotEquals(Color.WHITE, confirm.getCurrentTextColor());

        host.step("type comment_content Please ask neurosurgery");
        assertTrue(confirm.isEnabled());
        assertEquals(Color.WHITE, confirm.getCurrentTextColor());
    }
}
