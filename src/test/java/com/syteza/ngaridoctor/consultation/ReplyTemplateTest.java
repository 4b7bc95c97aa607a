package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 102 saves his opinion's text as a template (an empty one is refused) and picks it from
 * 选择模板 into an empty opinion.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTemplateTest {

    @Test
    public void savedTemplateIsChosen() throws Exception {
        Host host = Doctors.launch(Doctors.LOGIN_102 + ";click 会诊;click Transient ischaemic attack;click 接受会诊;click 回复会诊意见;click 存为模板");
        assertTrue(host.screen(), host.screen().contains("toast: 请输入模板内容"));

        Doctors.steps(host, "type comment_content 先做头颅CT;click 存为模板;type comment_content;click 选择模板");
        assertTrue(host.screen(), host.screenWith("先做头颅CT").contains("选择模板\n  会诊\n"));
        host.step("click 先做头颅CT");
        assertTrue(host.screen(), host.screen().startsWith("[ConsultationReplyActivity]") && host.screen().contains("先做头颅CT"));
    }
}
